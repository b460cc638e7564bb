// Stand-in for the host framework (com.infodesire), which can't be had: the report layouts; the
// designer's selection view shows the sample data a layout is designed on.
package com.infodesire.v20.report;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.report.selection.ReportSelection;

public class ReportManager {

	private final Application application;

	public ReportManager( Application application ) {
		this.application = application;
	}

	public static ReportManager getInstance( Application application ) {
		return application.getComponentOfType( ReportManager.class );
	}

	public View createReportSelectionView( ReportSelection selection, CollectionDocument data ) {
		View view = new View( application );
		view.setDocument( data );
		return view;
	}

	/** The view of the selection's reports for the data, as createReportSelectionView( selection, data ); the chart's parameters are kept as the view's data "Parameters". */
	public View createReportSelectionView( ReportSelection selection, CollectionDocument data, com.infodesire.v20.chart.base.DocumentBasedChartParameters parameters ) {
		View view = createReportSelectionView( selection, data );
		view.putData( "Parameters", parameters );
		return view;
	}

	/**
	 * The stored report of the name: a document of template "ReportDefinition" with its Name, the
	 * DocumentType it reports on and whether it is Full.
	 */
	public ReportDefinition load( String name, boolean checkAccess ) throws DatastoreException, AccessException {
		Query query = Query.create( false, "ReportDefinition" );
		query.add( Query.exp( "Name", "=", new Value( name ) ) );
		CollectionDocument found = application.performQuery( query );
		if( found.getDocumentCount() == 0 ) {
			throw new DataNotFoundException( "No report " + name );
		}
		Document report = found.getDocument( 0 );
		return new ReportDefinition( name, report.stringValue( "DocumentType" ), report.booleanValue( "Full" ) );
	}
}
