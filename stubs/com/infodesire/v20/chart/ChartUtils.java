// Stand-in for the host framework (com.infodesire), which can't be had: helpers of the chart
// configuration views.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;

public final class ChartUtils {

	private ChartUtils() {
	}

	/** The stand-in has no parser for the host's query language: Inputdata stays as it is. */
	public static void addIDQL( Document document ) {
	}

	/** The sheet telling which chart made a report and when. */
	public static SpreadSheet createDefaultParameterInfo( Chart chart ) {
		SpreadSheet sheet = new SpreadSheet( null );
		sheet.addRow( "Chart", chart.getClass().getSimpleName() );
		sheet.addRow( "Created", new java.util.Date().toString() );
		return sheet;
	}

	/**
	 * The view's ReportSelection field offers the names of the stored report selections of the
	 * chart chosen in ChartAction.
	 */
	public static void loadReportSelection( View view ) {
		Document document = view.getDocument();
		Application application = view.getApplication();
		String chart = document.stringValue( "ChartAction" );
		String collectionName = "ReportSelections_" + chart;
		ValueList names = new ValueList();
		Query query = Query.create( false, "ReportSelection" );
		query.add( Query.exp( "Chart", "=", new Value( chart ) ) );
		CollectionDocument selections = application.performQuery( query );
		for( int i = 0; i < selections.getDocumentCount(); i++ ) {
			names.add( selections.getDocument( i ).getValue( "Name" ) );
		}
		application.getCollectionManager().setCollection( collectionName, names );
		if( view.get( "ReportSelection" ) instanceof FieldComponent ) {
			( (FieldComponent) view.get( "ReportSelection" ) ).setCollection( collectionName );
		}
	}

	/** The stand-in's chart templates declare no sortable fields, so there is nothing to offer. */
	public static void updateSortableFields( Document document ) {
	}
}
