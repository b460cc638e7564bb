package de.norvovex.calendar.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.gui5.teamcalendar.StaffingData;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.Job;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The time planned for jobs day by day in the period of a team calendar query: a job's estimated
 * time spread evenly over its planning days, unless a day's planning was set.
 */
public class Staffing {

	private final DateTime start;
	private final DateTime end;
	/** The planned hours set by setPlanning, by job and day. */
	private final Map<String, Map<PureDate, Double>> plannings = new HashMap<>();

	public Staffing( Application application, DateTime start, DateTime end ) {
		this.start = start;
		this.end = end;
	}

	public DateTime getEnd() {
		return end;
	}

	public DateTime getStart() {
		return start;
	}

	/** The job's planned hours on each day from start to end; null on days outside its planning. */
	public List<StaffingData> getStaffingData( Job job, DateTime from, DateTime to ) {
		List<StaffingData> data = new ArrayList<>();
		Date begin = job.getBeginDatePlanning();
		Date last = job.getEndDatePlanning();
		// Without from or to, the list is empty.
		if( from == null || to == null ) {
			return data;
		}
		// Days counts the dates DateUtils lists from begin to last; a job lacking either date has
		// none, so only set plannings show.
		int days = begin == null || last == null ? 0 : DateUtils.dates( begin, last ).size();
		// The immutable empty map is only read, never written to.
		Map<PureDate, Double> set = plannings.getOrDefault( key( job ), Map.of() );
		for( Date date : DateUtils.dates( from.getTime(), to.getTime() ) ) {
			PureDate day = new PureDate( date );
			// A day set by setPlanning wins, even outside the job's planning days.
			Double planned = set.get( day );
			if( planned == null && days > 0 && !day.after( new PureDate( last ) ) && !new PureDate( begin ).after( day ) ) {
				// Even spread: an estimate of 16 hours over 4 planning days gives 4 hours a day.
				planned = job.getEstimatedTime() / days;
			}
			data.add( new StaffingData( day.getTime(), planned ) );
		}
		return data;
	}

	/** Plans the share (relative planned time) of the job's estimated time for the date's day. */
	public void setPlanning( Job job, DateTime date, double relativePlannedTime ) {
		plannings.computeIfAbsent( key( job ), k -> new HashMap<>() )
			.put( new PureDate( date ), relativePlannedTime * job.getEstimatedTime() );
	}

	private static String key( Job job ) {
		// Jobs are told apart by their link's text.
		return job.getDocument().createDocumentLink().toString();
	}
}
