package de.norvovex.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.ContractStatus;

import java.util.Calendar;

/**
 * Rules of contracts: their billing periods and the one valid contract of a project.
 */
public final class Contract {

	private Contract() {
	}

	/**
	 * The whole billing periods ("Period": Daily, Weekly, Monthly, Quartal, Halfyearly, Yearly)
	 * from DateBegin to DateEnd, both days counted; 0 without period or dates.
	 */
	public static int calculatePeriods( Document contract ) {
		DateTime begin = contract.dateTimeValue( "DateBegin" );
		DateTime end = contract.dateTimeValue( "DateEnd" );
		String period = contract.stringValue( "Period" );
		if( begin == null || end == null || period == null ) {
			return 0;
		}
		// The end day is counted by measuring up to the day after it: 1 Jan to 31 Jan gives 31
		// days.
		DateTime after = new DateTime( end );
		after.add( Calendar.DAY_OF_MONTH, 1 );
		int days = (int) begin.daysTill( after );
		// A month counts only once its day of month is reached: 15 Jan to 14 Feb (after: 15 Feb)
		// gives 1, 15 Jan to 13 Feb (after: 14 Feb) gives 0.
		int months = ( after.get( Calendar.YEAR ) - begin.get( Calendar.YEAR ) ) * 12 + after.get( Calendar.MONTH ) - begin.get( Calendar.MONTH )
			- ( after.get( Calendar.DAY_OF_MONTH ) < begin.get( Calendar.DAY_OF_MONTH ) ? 1 : 0 );
		switch( period ) {
			case "Daily": return days;
			// Partial weeks are dropped: 10 days give 1.
			case "Weekly": return days / 7;
			case "Monthly": return months;
			case "Quartal": return months / 3;
			case "Halfyearly": return months / 6;
			case "Yearly": return months / 12;
			// Any other period, such as "Quarterly", gives 0.
			default: return 0;
		}
	}

	/**
	 * Another contract of the contract's project that is valid beside it: not closed and running
	 * in the same time (no DateEnd: open); null when there is none.
	 */
	public static Document checkOtherContractsForProject( Document contract ) {
		Query query = Query.create( false, "Contract" );
		query.add( Query.exp( "Project", "=", contract.getValue( "Project" ) ) );
		query.add( Query.exp( "ContractStatus", "!=", new Value( ContractStatus.CLOSED.toString() ) ) );
		DateTime begin = contract.dateTimeValue( "DateBegin" );
		DateTime end = contract.dateTimeValue( "DateEnd" );
		for( Document other : contract.getApplication().performQuery( query ) ) {
			DateTime otherBegin = other.dateTimeValue( "DateBegin" );
			DateTime otherEnd = other.dateTimeValue( "DateEnd" );
			// Compared by link, so only the contract itself is skipped.
			if( !other.createDocumentLink().equals( contract.createDocumentLink() )
				&& ( end == null || otherBegin == null || !otherBegin.after( end ) )
				&& ( otherEnd == null || begin == null || !otherEnd.before( begin ) ) ) {
				return other;
			}
		}
		return null;
	}
}
