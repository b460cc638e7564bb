package de.norvovex.pmkernel.cache;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.TimePeriod;

import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.project.SurchargeInternalCostCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Results of the planning computations kept for reuse, one cache an application.
 */
public class ComputationCache {

	/**
	 * Weak keys let an application's cache be collected once nothing else holds the application.
	 * This plain map is guarded by getInstance's lock.
	 */
	private static final Map<Application, ComputationCache> INSTANCES = new WeakHashMap<>();

	/**
	 * The synchronized maps make single gets and puts thread-safe. A get followed by a put is
	 * still not atomic.
	 */
	private final Map<Employee, DateList<WorkingTime>> absences = Collections.synchronizedMap( new HashMap<>() );

	private final Map<String, Calendar> calendars = Collections.synchronizedMap( new HashMap<>() );

	private final EmployeeContractCache contracts = EmployeeContractCache.createInstance();

	/**
	 * Keyed by job id. A null value records a job without tracking, which hasTrackingPeriod tells
	 * apart from a job never looked up.
	 */
	private final Map<String, TimePeriod> trackingPeriods = Collections.synchronizedMap( new HashMap<>() );

	/** While true, the changes of projects are kept in bufferedProjectChanges instead of run. */
	private boolean projectHasChangedBuffered;

	/** The last change kept for each project (by id), in the order the projects came. */
	private final Map<String, Runnable> bufferedProjectChanges = new LinkedHashMap<>();

	/**
	 * While the changes of projects are buffered, keeps the change of the project to run on
	 * unbufferProjectHasChanged, once for the project (a later change replaces an earlier one), and
	 * tells true; else false, and the caller runs the change itself.
	 */
	public synchronized boolean bufferProjectHasChanged( String projectId, Runnable change ) {
		// Not buffering: the caller must run the change itself.
		if( !projectHasChangedBuffered ) {
			return false;
		}
		// Removing first moves the project to the end, so changes run in the order of each
		// project's latest change.
		bufferedProjectChanges.remove( projectId );
		bufferedProjectChanges.put( projectId, change );
		return true;
	}

	/** The absences kept for the employee; null when none were put. */
	public DateList<WorkingTime> getAbsences( Employee employee ) {
		return absences.get( employee );
	}

	/** The calendar kept for the branch; null when none was put. */
	public Calendar getCalendar( String filiale ) {
		return calendars.get( filiale );
	}

	/**
	 * The linked document, read anew each time (the cache lives as long as the application, and
	 * documents change meanwhile); null for no link or a document the user may not read.
	 */
	public Document getDocument( Application application, DocumentLink link, boolean accessControl ) throws DatastoreException {
		if( link == null ) {
			return null;
		}
		// Sets access control on the caller's link object itself.
		link.setAccessControl( accessControl );
		try {
			return application.getDocument( link );
		} catch( AccessException ex ) {
			// An unreadable document is logged and read as null rather than thrown;
			// DatastoreException still reaches the caller.
			application.log( ex );
			return null;
		}
	}

	/** The employees' contracts read for the computations. */
	public EmployeeContractCache getEmployeeContractsCache() {
		return contracts;
	}

	/** The entities of one computation: a cache of its own each time, so entities changed since are built anew. */
	public EntityCache getEntityCache() {
		return new EntityCache();
	}

	/** The cache of the application, created on first use. */
	public static synchronized ComputationCache getInstance( Application application ) {
		// Runs under the static lock, so concurrent first calls get the same cache.
		return INSTANCES.computeIfAbsent( application, key -> new ComputationCache() );
	}

	/** Where the job starts; with tracked at the start of its first tracked day if that is earlier. */
	public PersonDayTime getStartTimepoint( Job job, boolean tracked ) {
		// Not cached: the job is asked anew each time.
		return job.getStartTimepoint( tracked );
	}

	/** The surcharges for one computation: a cache of its own each time, so surcharges changed since are read anew. */
	public SurchargeInternalCostCache getSurchargeInternalCostCache() {
		return new SurchargeInternalCostCache();
	}

	/** The period from the first to the last tracked day of the job, as put; null when it has none. */
	public TimePeriod getTrackingPeriod( String job ) {
		return trackingPeriods.get( job );
	}

	public boolean hasTrackingPeriod( String job ) {
		return trackingPeriods.containsKey( job );
	}

	public void putAbsences( Employee employee, DateList<WorkingTime> employeeAbsences ) {
		absences.put( employee, employeeAbsences );
	}

	public void putCalendar( String filiale, Calendar calendar ) {
		calendars.put( filiale, calendar );
	}

	public void putTrackingPeriod( String job, TimePeriod period ) {
		trackingPeriods.put( job, period );
	}

	/** Whether the changes of projects are kept until unbufferProjectHasChanged instead of run at once. */
	public synchronized void setProjectHasChangedIsBuffered( boolean buffered ) {
		// Turning buffering off here does not run kept changes; only unbufferProjectHasChanged
		// runs them.
		projectHasChangedBuffered = buffered;
	}

	/** Ends the buffering and runs the kept change of each project, once, in the order they came. */
	public void unbufferProjectHasChanged() {
		List<Runnable> changes;
		synchronized( this ) {
			// Copied and cleared under the lock, then run outside it. A change that calls
			// bufferProjectHasChanged then gets false and runs its change itself.
			projectHasChangedBuffered = false;
			changes = new ArrayList<>( bufferedProjectChanges.values() );
			bufferedProjectChanges.clear();
		}
		// If one change throws, the rest are not run, and they are already gone from the buffer.
		for( Runnable change : changes ) {
			change.run();
		}
	}
}
