// Stand-in for the host framework (com.infodesire), which can't be had: helpers of the chart
// configuration views.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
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

	/** Adds the sheet telling which chart made the page and when. */
	public static void addDefaultParameterInfo( Chart chart, DocumentWriter doc ) {
		addRows( doc, createDefaultParameterInfo( chart ).getRows( "default" ) );
	}

	/** The stand-in has no parser for the host's query language: Inputdata stays as it is. */
	public static void addIDQL( Document document ) {
	}

	/** Adds the title (when not empty) and the rows of the chart's worksheet of the name. */
	public static void addWorksheet( Chart chart, DocumentWriter doc, String title, String worksheet ) {
		if( !title.isEmpty() ) {
			doc.add( title );
		}
		addRows( doc, chart.getSpreadSheet().getRows( worksheet ) );
	}

	private static void addRows( DocumentWriter doc, java.util.List<Cell[]> rows ) {
		for( Cell[] row : rows ) {
			doc.add( SpreadSheet.line( row ) );
		}
	}

	/** The sheet telling which chart made a report and when. */
	public static SpreadSheet createDefaultParameterInfo( Chart chart ) {
		SpreadSheet sheet = new SpreadSheet( null );
		sheet.addRow( "Chart", chart.getClass().getSimpleName() );
		sheet.addRow( "Created", new java.util.Date().toString() );
		return sheet;
	}

	/** The file the chart of the parameters draws its image into: in the downloadable charts directory. */
	public static String getDefaultImageFileName( Application application, DocumentBasedChartParameters parameters ) {
		Document document = parameters.getDocument();
		String directory = application.getDownloadableDirectories( "./charts", "$charts", true )[0];
		return new java.io.File( directory, document.getType() + "_" + document.getId() + ".png" ).getPath();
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
