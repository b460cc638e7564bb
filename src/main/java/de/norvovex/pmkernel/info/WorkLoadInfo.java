package de.norvovex.pmkernel.info;

import com.infodesire.v20.util.math.Quotient;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The work load of an employee (or of several, added up) over a period, day by day: the hours the
 * employee is to work, the hours the plannings give him and the hours his jobs' estimated times
 * come to on the day. A load is a share of the working time: 1 is fully loaded.
 */
public class WorkLoadInfo {

	/** Per day: working hours, planned hours, estimated hours. */
	private final Map<Date, double[]> days = new TreeMap<Date, double[]>();

	/** Adds the other load's hours to this one's, day by day. */
	public void add( WorkLoadInfo other ) {
		// When other is this, the loop only updates existing entries and adds no keys, so each
		// day's hours end up doubled.
		for( Map.Entry<Date, double[]> day : other.days.entrySet() ) {
			double[] hours = day.getValue();
			add( day.getKey(), hours[0], hours[1], hours[2] );
		}
	}

	/** Adds the working, planned and estimated hours of the day. */
	public void add( Date day, double workingTime, double plannedTime, double estimatedTime ) {
		// A day seen for the first time gets a zeroed triple, so repeated adds for the same day
		// add up. Days are keyed by the full Date, so two times on one day are separate entries.
		double[] hours = days.computeIfAbsent( day, key -> new double[3] );
		hours[0] += workingTime;
		hours[1] += plannedTime;
		hours[2] += estimatedTime;
	}

	/** The estimated hours over the working hours; 0 without working time. */
	public double getEstimatedLoad() {
		return share( sum( 2 ), sum( 0 ) );
	}

	/** The planned hours over the working hours; 0 without working time. */
	public double getLoad() {
		return share( sum( 1 ), sum( 0 ) );
	}

	/** The planned hours over the working hours. */
	public Quotient getLoadQuotient() {
		// Unlike getLoad, a working time of 0 is passed to the Quotient as it is.
		return new Quotient( sum( 1 ), sum( 0 ) );
	}

	/** The highest load of a day with working time, planned hours over working hours. */
	public double getMaxLoad() {
		// Stays 0 when no day has working time.
		double max = 0;
		for( double[] hours : days.values() ) {
			// Days without working time are skipped, so their planned hours never raise the
			// maximum and nothing is divided by 0.
			if( hours[0] > 0 ) {
				max = Math.max( max, hours[1] / hours[0] );
			}
		}
		return max;
	}

	private static double share( double part, double whole ) {
		return whole > 0 ? part / whole : 0;
	}

	private double sum( int index ) {
		double sum = 0;
		for( double[] hours : days.values() ) {
			sum += hours[index];
		}
		return sum;
	}
}
