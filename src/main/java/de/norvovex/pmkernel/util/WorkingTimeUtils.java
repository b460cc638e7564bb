package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.base.SimpleMail;
import com.infodesire.v20.mail.mail2.base.SimpleMailEnvelope;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.recipient.InternalMailRecpient;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Unit;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.UnitDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileDirectoryService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for the working times (presences and absences) an employee tracks.
 */
public class WorkingTimeUtils {

	/** The days of each special vacation the employee tracked from start to end (both days included). */
	public static SpecialVacations fetchSpecialVacations( Document employee, DateTime start, DateTime end ) {
		SpecialVacations vacations = new SpecialVacations();
		Projectile projectile = employee.getApplication().getComponentOfType( Projectile.class );
		Employee entity = new EmployeeDocument( employee );
		for( WorkingTimeType type : WorkingTimeType.all() ) {
			// Every special vacation type gets an entry, even when nothing was tracked.
			if( WorkingTimeType.isSpecialVacation( type ) ) {
				vacations.days.put( type.getName(), entity.sumWorkingTimesInDays( projectile, start.getTime(), end.getTime(), type.getName() ) );
			}
		}
		return vacations;
	}

	/**
	 * Tells the employee's unit managers by mail that the employee's absences of the applied type
	 * from start to end were deleted together with the absence removed.
	 */
	public static void informOnDeletingAbsence( Application application, Employee employee, WorkingTimeType appliedType,
			DateTime start, DateTime end, WorkingTimeType absenceType ) {
		// The employee must be an EmployeeDocument; any other Employee fails the cast.
		Document employeeDocument = ( (EmployeeDocument) employee ).getDocument();
		String subject = new LocalizedString( "Holiday", "$0 of $1 from $2 to $3 deleted", application.getCaption( "Value.Presence", appliedType.getName() ),
			employeeDocument.getDisplayName(), start.getDateString(), end.getDateString() ).toString( application );
		SimpleMailEnvelope envelope = new SimpleMailEnvelope( new InternalMailRecpient( application.getAccessManager(), application.getUser() ) );
		boolean anyone = false;
		for( Unit unit : employee.getUnits() ) {
			// Units must be UnitDocuments for the same reason.
			for( Value manager : ( (UnitDocument) unit ).getDocument().collectionValue( "UnitManagers" ) ) {
				DocumentLink link = manager.documentLinkValue();
				// Access control is off for the link, so managers are found even when the user may
				// not read their records.
				link.setAccessControl( false );
				try {
					User user = ProjectileDirectoryService.getUserIdForEmployee( application.getDocument( link ) );
					// Managers without a user get no mail.
					if( user != null ) {
						envelope.addRecipient( new InternalMailRecpient( application.getAccessManager(), user ) );
						anyone = true;
					}
				} catch( DatastoreException | AccessException ex ) {
					application.log( ex );
				}
			}
		}
		// No mail is sent when no manager has a user.
		if( anyone ) {
			SimpleMail mail = new SimpleMail( application, envelope, subject, (byte) 1 );
			// The body puts the type of the absence removed before the subject.
			mail.addPart( new SimpleMailPart( application.getCaption( "Value.Presence", absenceType.getName() ) + ": " + subject ) );
			( (BsmMailer) application.getComponentOfType( BsmMailer.class ) ).send( mail, new MemoryLog( application ) );
		}
	}

	/**
	 * Whether tracking the hours of the presence on the day takes a special vacation beyond the
	 * days its calendar allows a year: the days of it tracked this year on other days, plus this
	 * day (its hours against the planned hours of the day, half a day at most half, else a whole
	 * one), more than the limit. Other presences and a calendar without a limit are never
	 * exceeded.
	 */
	public static boolean vacationLimitExceeded( Projectile projectile, Employee employee, String presence, Date day, double hours ) {
		WorkingTimeType type;
		try {
			// A presence that isn't a known type never exceeds a limit.
			type = WorkingTimeType.forName( presence );
		} catch( ClassNotFoundException ex ) {
			return false;
		}
		Calendar calendar = employee.getCalendar();
		// Only special vacations of an employee with a calendar have a limit.
		Double limit = !WorkingTimeType.isSpecialVacation( type ) || calendar == null ? null : calendar.getVacationLimit( type );
		// Zero or negative hours add nothing, so they can't exceed the limit.
		if( limit == null || hours <= 0 ) {
			return false;
		}
		double planned = employee.findPlannedWorkingTime( projectile, day, ComputationCache.getInstance( projectile.getApplication() ),
			Employee.FindContract.ONLY_SUITABLE, null );
		// Up to half the planned hours counts 0.5 day and more counts 1, e.g. 4 of 8 hours is 0.5
		// and 5 of 8 is 1. Without planned hours the day counts 0.
		double days = planned <= 0 ? 0 : hours / planned > 0.5 ? 1 : 0.5;
		// The calendar year of the day, from its first day to its last.
		DateTime yearBegin = new DateTime( day );
		yearBegin.set( java.util.Calendar.DAY_OF_YEAR, 1 );
		DateTime yearEnd = new DateTime( yearBegin );
		yearEnd.add( java.util.Calendar.YEAR, 1 );
		yearEnd.add( java.util.Calendar.DAY_OF_MONTH, -1 );
		PureDate thisDay = new PureDate( day );
		for( Map.Entry<Date, Double> tracked : employee.findWorkingTimesInDays( projectile, new PureDate( yearBegin ).getTime(),
				new PureDate( yearEnd ).getTime(), presence ).entrySet() ) {
			// The day itself is left out because its hours are counted anew above; a stored entry
			// for it would otherwise count twice.
			if( tracked.getValue() != null && !new PureDate( tracked.getKey() ).equals( thisDay ) ) {
				days += tracked.getValue();
			}
		}
		// Strictly more, so reaching the limit exactly is allowed: a limit of 2 with 1.5 days
		// tracked plus 0.5 is not exceeded.
		return days > limit;
	}

	/** The days of each special vacation an employee tracked in a period (WorkingTime Duration against the planned hours: half or whole days). */
	public static class SpecialVacations {

		/**
		 * Filled by fetchSpecialVacations and keyed by presence name.
		 */
		private final Map<String, Double> days = new HashMap<>();

		private double days( String presence ) {
			// A type that wasn't filled reads as 0 days.
			return days.getOrDefault( presence, 0.0 );
		}

		/**
		 * The key must match the WorkingTimeType name; a name no type carries reads 0.
		 */
		public double getSpecialVacation_Birth() {
			return days( "SpecialVacation_Birth" );
		}

		public double getSpecialVacation_DeathRelation() {
			return days( "SpecialVacation_DeathRelation" );
		}

		public double getSpecialVacation_DeathSpouse() {
			return days( "SpecialVacation_DeathSpouse" );
		}

		public double getSpecialVacation_EmployeeAnniversary() {
			return days( "SpecialVacation_EmployeeAnniversary" );
		}

		public double getSpecialVacation_GoldenWeddingParents() {
			return days( "SpecialVacation_GoldenWeddingParents" );
		}

		public double getSpecialVacation_Move() {
			return days( "SpecialVacation_Move" );
		}

		public double getSpecialVacation_MoveJobReasons() {
			return days( "SpecialVacation_MoveJobReasons" );
		}

		public double getSpecialVacation_SicknessRelations() {
			return days( "SpecialVacation_SicknessRelations" );
		}

		public double getSpecialVacation_Wedding() {
			return days( "SpecialVacation_Wedding" );
		}

		public double getSpecialVacation_WeddingChildren() {
			return days( "SpecialVacation_WeddingChildren" );
		}
	}
}
