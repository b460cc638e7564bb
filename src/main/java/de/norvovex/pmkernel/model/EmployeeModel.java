package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateListImpl;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.CostCenter;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EmployeeContract;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Unit;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.Set;
import java.util.SortedMap;

/**
 * Employee of the planning kernel with the rules that don't depend on where its data is kept:
 * contracts, calendar, jobs, units and cost center are loaded by the subclass on first use.
 */
public abstract class EmployeeModel implements Employee {

	protected boolean active;
	protected String id;
	protected String filiale;
	protected double workTime;
	protected Calendar calendar;

	private EntityList<EmployeeContract> contracts;
	private Set<Job> jobs;
	private EntityList<Unit> units;
	private CostCenter costCenterDocument;

	/** Equal to the employee of the same id (its Employee value). */
	@Override
	public boolean equals( Object other ) {
		// A null id equals only the same object, which matches the identity hash in hashCode.
		return this == other || other instanceof EmployeeModel && getId() != null && getId().equals( ( (EmployeeModel) other ).getId() );
	}

	/**
	 * Planned hours of the date: without contracts the calendar's working day on Monday to Friday
	 * times the work time share (8 h at 80 % gives 6.4); with contracts the contract's hours of the
	 * weekday, or the calendar's working day on Monday to Friday, times the contract's share; 0 when
	 * no contract counts for the date or there is no calendar.
	 */
	@Override
	public double findPlannedWorkingTime( Projectile projectile, Date date, ComputationCache cache,
			FindContract findContract, SortedMap<DateTime, Document> projectsCache ) {
		Calendar calendar = getCalendar();
		// java.util.Calendar numbering is used, so Saturday and Sunday are weekend whatever the
		// employee's calendar says.
		int dayOfWeek = new DateTime( date ).get( java.util.Calendar.DAY_OF_WEEK );
		boolean weekend = dayOfWeek == java.util.Calendar.SATURDAY || dayOfWeek == java.util.Calendar.SUNDAY;
		if( getContracts() == null || getContracts().isEmpty() ) {
			// Work time is a percentage: 8 h at 80 gives 8 * 80 / 100 = 6.4.
			return calendar == null || weekend ? 0 : calendar.getWorkingHoursDay() * getWorkTime() / 100.0;
		}
		// With LAST_BEFORE or FIRST_AFTER, a contract whose period does not hold the date can
		// count here.
		EmployeeContract contract = getContract( date, findContract );
		if( contract == null ) {
			return 0;
		}
		double hours;
		if( contract.getHasWeekdayCapacities() ) {
			// Weekday capacities apply on weekends too and need no calendar. They are looked up by
			// the java.util.Calendar day number.
			hours = contract.getWeekdayCapacity( dayOfWeek );
		} else if( weekend || calendar == null ) {
			hours = 0;
		} else {
			hours = calendar.getWorkingHoursDay();
		}
		// For example, 8 h at a contract share of 50 gives 4.
		return hours * contract.getWorkTime() / 100.0;
	}

	@Override
	public double findPlannedWorkingTime( Projectile projectile, Date date, ComputationCache cache, boolean considerHolidays,
			boolean considerAbsences, FindContract findContract, SortedMap<DateTime, Document> projectsCache ) {
		// Holidays are looked up for the employee's branch (filiale) and absences for this single
		// day. Either one gives 0 before any contract is looked up.
		if( considerHolidays && projectile.getHoliday( getFiliale(), new PureDate( date ) ) != null
				|| considerAbsences && !findAbsences( date, date ).isEmpty() ) {
			return 0;
		}
		return findPlannedWorkingTime( projectile, date, cache, findContract, projectsCache );
	}

	@Override
	public DateList<Double> findPlannedWorkingTimes( Projectile projectile, Date start, Date end, ComputationCache cache,
			FindContract findContract ) {
		DateList<Double> result = new DateListImpl<>( start, end );
		// Computed once for the whole range. Days with no contract under the rule are left out of
		// the result, not set to 0.
		boolean contracted = getContracts() != null && !getContracts().isEmpty();
		for( Date date : DateUtils.dates( start, end ) ) {
			if( !contracted || getContract( date, findContract ) != null ) {
				result.put( date, findPlannedWorkingTime( projectile, date, cache, findContract, null ) );
			}
		}
		// Absences only zero days already in the result, so an absent day without a contract stays
		// missing.
		for( Date date : findAbsences( start, end ).keySet() ) {
			if( result.containsKey( date ) ) {
				result.put( date, 0.0 );
			}
		}
		return result;
	}

	@Override
	public DateList<Double> findPlannedWorkingTimes( Projectile projectile, Date start, Date end, ComputationCache cache,
			boolean usePassiveEmployees, boolean considerHolidays, FindContract findContract ) {
		// A passive employee gets an empty list over the range, not zeros.
		if( !usePassiveEmployees && !getActive() ) {
			return new DateListImpl<>( start, end );
		}
		DateList<Double> result = findPlannedWorkingTimes( projectile, start, end, cache, findContract );
		Calendar calendar = getCalendar();
		if( considerHolidays && calendar != null ) {
			for( Date date : DateUtils.dates( start, end ) ) {
				if( result.containsKey( date ) ) {
					// Only days present are scaled. For example, 8 h with a working share of 0.5
					// gives 4.
					result.put( date, result.get( date ) * calendar.getWorkingShare( projectile, date ) );
				}
			}
		}
		return result;
	}

	public Calendar getCalendar() {
		// Loaded on first use. If loadCalendar leaves the field null, every call loads again. The
		// same holds for the other lazy getters.
		if( calendar == null ) {
			loadCalendar();
		}
		return calendar;
	}

	/**
	 * ONLY_SUITABLE: the contract whose period holds the day; LAST_BEFORE: the one that began
	 * last up to the day; FIRST_AFTER: the one that begins first after the day.
	 */
	@Override
	public EmployeeContract getContract( Date date, FindContract findContract ) {
		PureDate day = new PureDate( date );
		EmployeeContract found = null;
		// Needs a contract list. The planned-time methods check for a missing or empty one before
		// getting here.
		for( EmployeeContract contract : getContracts() ) {
			// Compared as PureDate, so the time of day is dropped. Both bounds count inclusively,
			// and a missing bound leaves that side open.
			PureDate begin = contract.getBegin() == null ? null : new PureDate( contract.getBegin() );
			PureDate end = contract.getEnd() == null ? null : new PureDate( contract.getEnd() );
			switch( findContract ) {
				case ONLY_SUITABLE:
					if( ( begin == null || !begin.after( day ) ) && ( end == null || !day.after( end ) ) ) {
						// When periods overlap, the first contract in list order wins.
						return contract;
					}
					break;
				case LAST_BEFORE:
					// Contracts without a begin are ignored. On equal begins the earlier one in
					// the list stays, because the test is strictly after.
					if( begin != null && !begin.after( day )
							&& ( found == null || begin.after( new PureDate( found.getBegin() ) ) ) ) {
						found = contract;
					}
					break;
				case FIRST_AFTER:
					// Only contracts beginning strictly after the day count. The earliest of them
					// wins, and ties keep the earlier one in the list.
					if( begin != null && begin.after( day )
							&& ( found == null || new PureDate( found.getBegin() ).after( begin ) ) ) {
						found = contract;
					}
					break;
			}
		}
		return found;
	}

	public EntityList<EmployeeContract> getContracts() {
		if( contracts == null ) {
			loadContracts();
		}
		return contracts;
	}

	public CostCenter getCostCenterDocument() {
		if( costCenterDocument == null ) {
			loadCostCenterDocument();
		}
		return costCenterDocument;
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.EMPLOYEE;
	}

	public Set<Job> getJobs() {
		if( jobs == null ) {
			// Unlike the other loaders, loadJobs returns the set, which is cached here.
			jobs = loadJobs();
		}
		return jobs;
	}

	public EntityList<Unit> getUnits() {
		if( units == null ) {
			loadUnits();
		}
		return units;
	}

	@Override
	public void restrictTimeTracking( Date date ) {
		// Only one level is saved. A second restrict before unrestrict overwrites the saved value,
		// so the earlier restriction is not restored.
		setTrackingRestrictionPrev( getTrackingRestriction() );
		setTrackingRestriction( date );
	}

	@Override
	public void unrestrictTimeTracking() {
		setTrackingRestriction( getTrackingRestrictionPrev() );
	}

	protected abstract void loadCalendar();

	protected abstract void loadContracts();

	protected abstract void loadCostCenterDocument();

	protected abstract Set<Job> loadJobs();

	/** The jobs planned within the range. */
	protected abstract Set<Job> loadJobs( PureDate start, PureDate end );

	protected abstract void loadUnits();

	protected void setContracts( EntityList<EmployeeContract> contracts ) {
		this.contracts = contracts;
	}

	protected void setCostCenterDocument( CostCenter costCenterDocument ) {
		this.costCenterDocument = costCenterDocument;
	}

	protected void setJobs( Set<Job> jobs ) {
		this.jobs = jobs;
	}

	protected void setUnits( EntityList<Unit> units ) {
		this.units = units;
	}

	@Override
	public int hashCode() {
		return getId() == null ? System.identityHashCode( this ) : getId().hashCode();
	}
}
