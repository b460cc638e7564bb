package de.norvovex.charts.monthlyTravelCostSheet;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

/**
 * Travel cost sheet of the project of an invoice: the project's travels that overlap the
 * invoice's period (DateBegin to DateEnd, either open), shown as a list.
 */
public class MonthlyTravelCostSheetProjectStarter {

	private final Document invoiceHeader;

	public MonthlyTravelCostSheetProjectStarter( Document invoiceHeader ) {
		this.invoiceHeader = invoiceHeader;
	}

	public void perform( View view ) throws Exception {
		Query query = Query.create( false, "Travel" );
		query.add( Query.exp( "Project", "=", invoiceHeader.getValue( "Project" ) ) );
		// A null bound is left out, so that side stays open. With both null, every travel of the
		// project is shown.
		if( !invoiceHeader.getValue( "DateEnd" ).isNull() ) {
			query.add( Query.exp( "TimeBegin", "<=", invoiceHeader.getValue( "DateEnd" ) ) );
		}
		if( !invoiceHeader.getValue( "DateBegin" ).isNull() ) {
			query.add( Query.exp( "TimeEnd", ">=", invoiceHeader.getValue( "DateBegin" ) ) );
		}
		invoiceHeader.getApplication().show( invoiceHeader.getApplication().performQuery( query ) );
	}
}
