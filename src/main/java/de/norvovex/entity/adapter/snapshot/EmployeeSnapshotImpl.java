package de.norvovex.entity.adapter.snapshot;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.entity.entities.EmployeeContractLink;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.UnitLink;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The snapshot of an employee read from its Employee document: its units (Unit), the unit it
 * represents (the Unit whose RepresentingEmployee it is) and its contracts (Contracts), as they are
 * now; its name and work load are read through the document.
 */
public class EmployeeSnapshotImpl extends EmployeeSnapshot {

	private final EmployeeDocument employee;

	public EmployeeSnapshotImpl( Document employee ) {
		this( new EmployeeDocument( employee ) );
	}

	public EmployeeSnapshotImpl( EmployeeDocument employee ) {
		// The units, the represented unit and the contracts are read and queried once, here. Later
		// changes to the document are not seen by the snapshot.
		super( units( employee.getDocument() ), representedUnit( employee.getDocument() ), contracts( employee.getDocument() ) );
		this.employee = employee;
	}

	/**
	 * Day by day from start to end: the hours the employee is planned to work, the hours of its
	 * plannings (JobPlanning records, or ProjectPlanning while job plannings are not used) and the
	 * hours its open jobs' estimated times come to, each job's spread over its days in the measure
	 * of the employee's working time.
	 */
	@Override
	public WorkLoadInfo calculateWorkLoad( Projectile projectile, Date start, Date end, ComputationCache cache ) {
		// Start and end are turned into PureDate times so they equal the day keys of the maps
		// below.
		Date first = new PureDate( start ).getTime();
		Date last = new PureDate( end ).getTime();
		Map<Date, Double> planned = findPlannedTimes( first, last );
		Map<Date, Double> estimated = new HashMap<Date, Double>();
		List<Job> jobs = new ArrayList<Job>();
		// The range is widened to the full spans of the counted jobs. Each job's estimate is
		// shared out over all of its days, including those outside start and end.
		Date from = first;
		Date to = last;
		for( Job job : employee.getJobs() ) {
			Date begin = job.getBeginDatePlanning();
			Date finish = job.getEndDatePlanning();
			// Only open jobs with both planning dates are counted, and only if their span overlaps
			// first to last, both ends included.
			if( job.getClosed() == null && begin != null && finish != null && !begin.after( last ) && !finish.before( first ) ) {
				jobs.add( job );
				from = DateUtils.getMin( from, begin );
				to = DateUtils.getMax( to, finish );
			}
		}
		// Working times are fetched once, for the widened range.
		DateList<Double> workingTimes = employee.findPlannedWorkingTimes( projectile, from, to, cache, Employee.FindContract.ONLY_SUITABLE );
		for( Job job : jobs ) {
			List<Date> days = DateUtils.dates( job.getBeginDatePlanning(), job.getEndDatePlanning() );
			// Worked example: 10 h estimated over three days with 8, 8 and 4 working hours gives a
			// total of 20 and shares of 4, 4 and 2 h.
			double total = 0;
			for( Date day : days ) {
				total += hours( workingTimes, day );
			}
			// With no working time on any of its days, a job adds no estimated hours.
			if( total > 0 ) {
				for( Date day : days ) {
					// Shares of days outside first to last are dropped, not moved to the days
					// inside.
					if( !day.before( first ) && !day.after( last ) ) {
						estimated.merge( day, job.getEstimatedTime() * hours( workingTimes, day ) / total, Double::sum );
					}
				}
			}
		}
		WorkLoadInfo info = new WorkLoadInfo();
		// One entry per day from first to last. A day without a value counts as 0.
		for( Date day : DateUtils.dates( first, last ) ) {
			info.add( day, hours( workingTimes, day ), hours( planned, day ), hours( estimated, day ) );
		}
		return info;
	}

	@Override
	public String getCaption() {
		return employee.getCaption( false );
	}

	@Override
	public String getId() {
		return employee.getId();
	}

	/** Per day from first to last, the hours of the employee's planning records. */
	private Map<Date, Double> findPlannedTimes( Date first, Date last ) {
		Document document = employee.getDocument();
		// Whether JobPlanning or ProjectPlanning records are read depends on
		// Job.getUseJobPlannings.
		Query query = Query.create( false, Job.getUseJobPlannings( document.getApplication() ) ? "JobPlanning" : "ProjectPlanning" );
		query.add( Query.exp( "Employee", "=", new Value( document.createDocumentLink() ) ) );
		Map<Date, Double> planned = new HashMap<Date, Double>();
		for( Document planning : document.getApplication().perform( query ) ) {
			// Plannings without a date are skipped.
			if( !planning.getValue( "Date" ).isNull() ) {
				Date day = new PureDate( planning.dateValue( "Date" ) ).getTime();
				if( !day.before( first ) && !day.after( last ) ) {
					// Several plannings on the same day add up.
					planned.merge( day, planning.doubleValue( "Time" ), Double::sum );
				}
			}
		}
		return planned;
	}

	private static double hours( Map<Date, Double> hours, Date day ) {
		Double value = hours.get( day );
		return value == null ? 0 : value;
	}

	private static List<EmployeeContractLink> contracts( Document employee ) {
		List<EmployeeContractLink> contracts = new ArrayList<EmployeeContractLink>();
		// Without Contracts the list is empty, never null.
		if( employee.hasValue( "Contracts" ) ) {
			for( Value contract : employee.collectionValue( "Contracts" ) ) {
				contracts.add( new EmployeeContractLink( contract.documentLinkValue() ) );
			}
		}
		return contracts;
	}

	/** The (last found) unit whose RepresentingEmployee the employee is; null if none. */
	private static UnitLink representedUnit( Document employee ) {
		Query query = Query.create( false, "Unit" );
		query.add( Query.exp( "RepresentingEmployee", "=", new Value( employee.createDocumentLink() ) ) );
		UnitLink represented = null;
		for( Document unit : employee.getApplication().perform( query ) ) {
			// If several units name the employee, the one the query returns last is kept.
			represented = new UnitLink( unit.createDocumentLink() );
		}
		return represented;
	}

	private static List<UnitLink> units( Document employee ) {
		List<UnitLink> units = new ArrayList<UnitLink>();
		if( employee.hasValue( "Unit" ) ) {
			for( Value unit : employee.collectionValue( "Unit" ) ) {
				units.add( new UnitLink( unit.documentLinkValue() ) );
			}
		}
		return units;
	}
}
