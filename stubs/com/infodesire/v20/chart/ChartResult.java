// Stand-in for the host framework (com.infodesire), which can't be had: what a chart run gives, the
// view showing the chart or the error that stopped it.
package com.infodesire.v20.chart;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartResult {

	private final View view;
	private String errorMessage;
	private final List<String> files = new ArrayList<>();

	public ChartResult( View view ) {
		this.view = view;
		this.errorMessage = null;
	}

	public ChartResult( String errorMessage ) {
		this.view = null;
		this.errorMessage = errorMessage;
	}

	/** Adds files the chart wrote. */
	public void addFiles( String[] written ) {
		files.addAll( Arrays.asList( written ) );
	}

	/** Why the run failed, shown as it is; null when it did not. */
	public LocalizedString getErrorMessage() {
		return errorMessage == null ? null : com.infodesire.v20.locale.Loc.untranslated( errorMessage );
	}

	public boolean getValid() {
		return errorMessage == null;
	}

	/** The files the chart wrote. */
	public List<String> getFiles() {
		return files;
	}

	public View getView() {
		return view;
	}

	public void setErrorMessage( LocalizedString message ) {
		errorMessage = message.toString();
	}

	/** Marks the run failed (with an empty message until one is set) or, with true, successful. */
	public void setValid( boolean valid ) {
		errorMessage = valid ? null : errorMessage == null ? "" : errorMessage;
	}
}
