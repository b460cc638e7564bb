// Stand-in for the host framework (com.infodesire), which can't be had: what a tracking view (an
// editable grid of rows) is made of: its row template and rows, captions, buttons and the handling
// of its actions.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.cgi.list.ListConfig;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Toolbar;

import java.util.List;

public interface TrackingViewConfig {

	Iterable<Document> createRows();

	Toolbar createToolbar();

	List<ButtonConfig> getActionButtons();

	String getCaption();

	ColumnConfig getColumnConfig();

	String getGridCaption();

	Gui5Ref getGui5Ref();

	ListConfig getListConfig();

	DocumentTemplate getRowTemplate();

	/** Handles the action on the rows; true when it is done. */
	boolean handleAction( View view, Application application, String action, List<Document> rows );

	boolean isSortable( String column );

	/** Saves the rows; true when they are saved. */
	boolean save( View view, Application application, List<Document> rows );
}
