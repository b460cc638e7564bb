package de.norvovex.figures.employee;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectile.Projectile;

import java.util.Collection;
import java.util.Collections;

/**
 * Base of the figures of an employee: its jobs, time trackings, working times, contracts and
 * time accounts.
 */
public abstract class AbstractEmployeeFigure extends AbstractFigure {

	/** Balance of the employee's time account of the type (e.g. "Vacation") at the end of the window, or before its beginning. */
	protected static double account( Ask ask, String type, boolean atEnd ) {
		// Before the beginning of an open window nothing counts, which also keeps until() from
		// reading a null from. The lower bound is null, so all changes up to then are summed,
		// giving a balance rather than the change in the window.
		return !atEnd && ask.from == null ? 0 : sum( documents( ask.application, "EmployeeTimeAccountChange", "BookingDate", null,
				until( ask, atEnd ), is( "Employee", ask.document ), Query.exp( "EmployeeTimeAccountChangeType", "=", new Value( type ) ) ),
				"Amount" );
	}

	/** The contract found for the end of the window (or now); null when none. */
	protected static Document contract( Ask ask, Employee.FindContract find ) {
		EmployeeContract contract = new EmployeeDocument( ask.document ).getContract( ask.day().getTime(), find );
		return contract == null ? null : ( (DocumentBasedEntity) contract ).getDocument();
	}

	/** The cost center of the contract found, or the employee's where the contract names none. */
	protected static Value costCenter( Ask ask, Employee.FindContract find ) {
		Document contract = contract( ask, find );
		// A contract whose CostCenter field is absent or empty falls back to the employee's own
		// cost center.
		if( contract != null && contract.hasValue( "CostCenter" ) && !contract.getValue( "CostCenter" ).isNull() ) {
			return new Value( contract.getValue( "CostCenter" ) );
		}
		return new Value( ask.document.getValue( "CostCenter" ) );
	}

	/** The supplier the employee is as a creditor: the customer of the employee's creditor number; empty when none. */
	protected static Value creditorSupplier( Ask ask ) {
		Value creditor = ask.document.getValue( "Creditor" );
		// Without a creditor number no query is made.
		CollectionDocument suppliers = creditor.isNull() ? null
				: documents( ask, "Customer", null, Query.exp( "Creditor", "=", creditor ) );
		// If several customers share the number, the first one is taken. None gives an empty
		// document link.
		return suppliers == null || suppliers.getDocumentCount() == 0 ? new Value( Value.DOCUMENT_LINK )
				: new Value( suppliers.getDocument( 0 ).createDocumentLink() );
	}

	/** The employee's jobs. */
	protected static CollectionDocument jobs( Ask ask ) {
		return documents( ask, "Job", null, is( "Employee", ask.document ) );
	}

	/** Planned working hours per day of the window, absences as 0; an open start counts from the date of entry. */
	protected static Collection<Double> plannedHours( Ask ask ) {
		// With no window start and no DateEntry there is no first day, so the list is empty.
		DateTime start = ask.from != null ? ask.from : ask.document.dateTimeValue( "DateEntry" );
		if( start == null ) {
			return Collections.emptyList();
		}
		return new EmployeeDocument( ask.document ).findPlannedWorkingTimes(
				ask.application.getComponentOfType( Projectile.class ), start.getTime(), ask.day().getTime(),
				ComputationCache.getInstance( ask.application ), Employee.FindContract.ONLY_SUITABLE ).values();
	}

	/** The job figure of type and source summed over the employee's jobs. */
	protected static Value sumJobs( Ask ask, FigureType type, FigureSource source ) {
		return new Value( sumFigures( ask, jobs( ask ), new SimpleFigureId( type, source, "Job" ) ) );
	}

	/** Date of the first or last time tracking of the employee in the window; null when none. */
	protected static Value trackingDate( Ask ask, boolean last ) {
		DateTime found = outerDate( trackings( ask ), "Date", last, null );
		// None found gives an empty date value, never a null Value.
		return found == null ? new Value( Value.DATE ) : new Value( found );
	}

	/** The time trackings on the employee's jobs in the window. */
	protected static CollectionDocument trackings( Ask ask ) {
		// Trackings are reached through their TimeBit's job, so only trackings on this employee's
		// jobs count.
		return documents( ask, DocumentType.TIME_TRACKING_DONE, "Date", Query.exp( "TimeBit.Job", "->", "Job" ),
				is( "Job.Employee", ask.document ) );
	}

	/** The last moment counted: the end of the window (null: open), or just before its beginning. */
	private static DateTime until( Ask ask, boolean atEnd ) {
		// One millisecond before from, so a booking at the very first moment of the window counts
		// as in the window, not before it. Callers check from for null when atEnd is false.
		return atEnd ? ask.to : new DateTime( ask.from.getTime().getTime() - 1 );
	}

	/** Vacation days left at the end of the window, or before its beginning: the vacation account less the days taken. */
	protected static double vacationLeft( Ask ask, boolean atEnd ) {
		// As in account(): before an open window nothing counts, and until() needs a from.
		if( !atEnd && ask.from == null ) {
			return 0;
		}
		// A half vacation, or any of these types in half-day mode, counts 0.5 days, and all else
		// counts 1. For example, two holidays and one half vacation give 2.5.
		double taken = sum( documents( ask.application, "WorkingTime", "Date", null, until( ask, atEnd ), is( "Employee", ask.document ), Query.or(
				Query.exp( "Presence", "=", new Value( WorkingTimeType.HOLIDAY.toString() ) ),
				Query.exp( "Presence", "=", new Value( WorkingTimeType.HALF_VACATION.toString() ) ),
				Query.exp( "Presence", "=", new Value( WorkingTimeType.SPECIAL_VACATION.toString() ) ) ) ),
				day -> day.stringValue( "Presence" ).equals( WorkingTimeType.HALF_VACATION.toString() )
						|| day.intValue( "Mode" ) == WorkingTimeMode.toInt( WorkingTimeMode.HALF_DAY ) ? 0.5 : 1 );
		// Both the account and the days taken run up to the same moment from until().
		return account( ask, "Vacation", atEnd ) - taken;
	}
}
