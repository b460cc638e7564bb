package de.norvovex.pmkernel;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.awt.Color;
import java.util.Date;
import java.util.Set;
import java.util.SortedMap;

/**
 * An employee of the planning kernel.
 */
public interface Employee extends Entity {

	/** Which contract counts for a date. */
	enum FindContract {
		/** Only the contract whose period holds the date. */
		ONLY_SUITABLE,
		/** The contract that began last before the date. */
		LAST_BEFORE,
		/** The contract that begins first after the date. */
		FIRST_AFTER
	}

	/**
	 * The vacation days the employee has left at the day: the vacation account (Holiday, as of
	 * DateEntryHoliday) with the days due less those taken since; less the vacations applied for
	 * after the day with subtractAppliedFor, less the day's own tracked vacation with subtractBooked
	 * (the later ones are the caller's to subtract).
	 */
	double calculateRemainingHoliday( DateTime date, boolean subtractAppliedFor, boolean subtractBooked ) throws DatastoreException;

	/**
	 * Records the absence on each day from start to end the employee is planned to work: a
	 * WorkingTime of the absence type with the day's planned hours (half of them for a half day
	 * type) and the comment as its note.
	 */
	void createAbsences( Projectile projectile, Date start, Date end, WorkingTimeType type, String comment, EntityFactory factory )
			throws ApplicationException, DatastoreException;

	/**
	 * A link to the employee's document, as written into a planning's Employee field.
	 */
	DocumentLink createLink();

	/** The employee of the id; null when there is none or it can't be read. */
	Entity find( String id );

	/** The absences of the type from the start to the end day; open on a null side. */
	DateList<WorkingTime> findAbsences( Date start, Date end, WorkingTimeType type );

	/** All records of the range that are no presence. */
	DateList<WorkingTime> findAbsences( Date start, Date end );

	DateList<WorkingTime> findAllWorkingTimes( Date start, Date end );

	/**
	 * Applied-for absences of the type; denied ones come from findDeniedAbsences.
	 */
	DateList<WorkingTime> findAppliedForAbsences( Date start, Date end, WorkingTimeType absenceType );

	/**
	 * Applied-for spare time compensations; denied ones come from
	 * findDeniedSparetimeCompensations.
	 */
	DateList<WorkingTime> findAppliedForSparetimeCompensations( Date start, Date end );

	/**
	 * Applied-for vacations; denied ones come from findDeniedVacations.
	 */
	DateList<WorkingTime> findAppliedForVacations( Date start, Date end );

	/**
	 * May hold several employees with the same number, or none.
	 */
	Set<Employee> findByPersonalNumber( String personalNumber );

	DateList<WorkingTime> findDeniedAbsences( Date start, Date end, WorkingTimeType absenceType );

	DateList<WorkingTime> findDeniedSparetimeCompensations( Date start, Date end );

	DateList<WorkingTime> findDeniedVacations( Date start, Date end );

	/** The hours the employee is planned to work on the date. */
	double findPlannedWorkingTime( Projectile projectile, Date date, ComputationCache cache, FindContract findContract,
			SortedMap<DateTime, Document> projectsCache );

	/**
	 * The hours the employee is planned to work on the date; 0 on a holiday of the employee's
	 * branch with considerHolidays, and on a day of absence with considerAbsences.
	 */
	double findPlannedWorkingTime( Projectile projectile, Date date, ComputationCache cache, boolean considerHolidays,
			boolean considerAbsences, FindContract findContract, SortedMap<DateTime, Document> projectsCache );

	/**
	 * Per day from start to end, the hours the employee is planned to work; a day without a
	 * contract that counts is left out, a day of absence counts 0.
	 */
	DateList<Double> findPlannedWorkingTimes( Projectile projectile, Date start, Date end, ComputationCache cache,
			FindContract findContract );

	/**
	 * As above; without usePassiveEmployees an inactive employee has no planned time on any day,
	 * with considerHolidays a holiday of the employee's branch counts 0 (half of it on a half one).
	 */
	DateList<Double> findPlannedWorkingTimes( Projectile projectile, Date start, Date end, ComputationCache cache,
			boolean usePassiveEmployees, boolean considerHolidays, FindContract findContract );

	/**
	 * Spare time compensations of the range; applied-for and denied ones have their own finders.
	 */
	DateList<WorkingTime> findSparetimeCompensations( Date start, Date end );

	/**
	 * Vacations of the range; applied-for and denied ones have their own finders.
	 */
	DateList<WorkingTime> findVacations( Date start, Date end );

	/** Per day, the records of the presence as parts of a working day (1 or 0.5). */
	DateList<Double> findWorkingTimesInDays( Projectile projectile, Date start, Date end, String presence );

	/** The days of the presence from start to end: the parts of a working day findWorkingTimesInDays gives, summed. */
	default double sumWorkingTimesInDays( Projectile projectile, Date start, Date end, String presence ) {
		// A day with a null value counts 0: 1, 0.5 and null sum to 1.5.
		double sum = 0;
		for( Double day : findWorkingTimesInDays( projectile, start, end, presence ).values() ) {
			sum += day == null ? 0 : day;
		}
		return sum;
	}

	/**
	 * An inactive employee gets no planned time unless usePassiveEmployees is set.
	 */
	boolean getActive();

	String getAddress();

	/** The working calendar of the employee's branch; null when there is none. */
	Calendar getCalendar();

	String getCaption( boolean includeType );

	String getCity();

	/** The contract that counts for the date; null when there is none. */
	EmployeeContract getContract( Date date, FindContract findContract );

	String getCostCenter();

	String getCountry();

	String getDepartment();

	String getEmail();

	String getFiliale();

	String getFirstName();

	String getFunction();

	String getHandy();

	String getHomePhone();

	String getId();

	/** The jobs the employee works on. */
	Set<Job> getJobs();

	Date getLastHolidayBookingDate();

	double getMaxCapability();

	String getName();

	String getPersonalNumber();

	String getPostalCode();

	Color getStateColor();

	LocalizedString getStateValue();

	String getStatus();

	/**
	 * The day time tracking ends with; restrictTimeTracking sets it and keeps the one before.
	 */
	Date getTrackingRestriction();

	/**
	 * The restriction before the last restrictTimeTracking, which unrestrictTimeTracking returns
	 * to. A second restriction overwrites it, so only one step can be undone.
	 */
	Date getTrackingRestrictionPrev();

	/** The units the employee belongs to. */
	EntityList<Unit> getUnits();

	boolean getUnlimitedPlanable();

	String getWorkPhone();

	/** The share of a full working time, in percent. */
	double getWorkTime();

	boolean recalculateFigures( FigureAgeDefinition age, boolean onlyVisible, boolean recalculateOutdated );

	void reload() throws DatastoreException;

	void remove() throws ApplicationException, DatastoreException;

	/** Deletes the employee's working times of the absence type, applied for, denied or recorded, from start to end. */
	void removeAbsence( Date start, Date end, WorkingTimeType type ) throws DatastoreException;

	void save() throws ApplicationException, DatastoreException;

	/** Time tracking ends with the day: the restriction so far is kept as the previous one. The caller saves. */
	void restrictTimeTracking( Date date );

	void setId( String id );

	void setTrackingRestriction( Date trackingRestriction );

	void setTrackingRestrictionPrev( Date trackingRestrictionPrev );

	/** Time tracking is restricted as before the last restrictTimeTracking. The caller saves. */
	void unrestrictTimeTracking();
}
