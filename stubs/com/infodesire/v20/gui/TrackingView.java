// Stand-in for the host framework (com.infodesire), which can't be had: a view showing the rows its
// config makes, with the config's buttons; an action of the view goes to the config with the rows.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.util.ArrayList;
import java.util.List;

public class TrackingView extends View {

	private final TrackingViewConfig config;
	private final List<Document> rows = new ArrayList<>();

	public TrackingView( Application application, TrackingViewConfig config ) {
		super( application, config.getGui5Ref() );
		this.config = config;
		for( Document row : config.createRows() ) {
			rows.add( row );
		}
		for( ButtonConfig button : config.getActionButtons() ) {
			addButton( new Geometry(), button.getCaption().toString( application ), button.getIcon(), button.getToolTip(),
				button.getCommand() );
		}
	}

	/** Hands the action ("actionEvent:create" as "create") to the config with the view's rows. */
	@Override
	public void fireAction( String command ) throws Exception {
		config.handleAction( this, getApplication(), command.substring( command.indexOf( ':' ) + 1 ), rows );
	}
}
