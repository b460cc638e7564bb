package de.norvovex.tracking_2;

import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one day in one table of the time tracker, ordered by their start. Timed entries
 * of one table do not overlap: adding time frees it in the entries beneath. Hours-only entries
 * only count to the table's total; the day keeps them apart.
 */
public class Table {

	private final Day day;
	private final TableTemplate template;
	private final List<DependentTimePeriod> entries = new ArrayList<DependentTimePeriod>();
	private final List<DependentTimePeriod> hours = new ArrayList<DependentTimePeriod>();

	public Table( Day day, TableTemplate template ) {
		this.day = day;
		this.template = template;
	}

	/** Inserts the entry in the order of starts; with unite it is joined with an entry it touches. */
	public void add( DependentTimePeriod period, boolean unite ) {
		// Hours-only entries have no place in time, so they skip uniting and ordering and only add
		// to the total.
		if( period.isHoursOnly() ) {
			hours.add( period );
			return;
		}
		// Only the first entry able to unite takes the period; nothing is inserted then.
		if( unite ) {
			for( DependentTimePeriod entry : entries ) {
				if( entry.isUniteAble( period ) ) {
					entry.uniteWith( period );
					return;
				}
			}
		}
		int index = 0;
		// With <= 0 the period goes after entries that have an equal start, so equal starts keep
		// the order they were added in.
		while( index < entries.size() && compareStart( entries.get( index ), period ) <= 0 ) {
			index++;
		}
		entries.add( index, period );
	}

	private static int compareStart( DependentTimePeriod a, DependentTimePeriod b ) {
		return a.getStartObject().compare( b.getStartObject() );
	}

	/** The index of the entry of the same kind with the same start and end; -1 if none. */
	public int find( DependentTimePeriod period ) {
		for( int i = 0; i < entries.size(); i++ ) {
			DependentTimePeriod entry = entries.get( i );
			if( entry.getType() == period.getType() && entry.getName().equals( period.getName() )
					&& same( entry.getStart(), period.getStart() ) && same( entry.getEnd(), period.getEnd() ) ) {
				return i;
			}
		}
		return -1;
	}

	private static boolean same( DateTime a, DateTime b ) {
		// Two missing times count as the same; one missing and one set do not.
		return a == null ? b == null : b != null && a.compare( b ) == 0;
	}

	/**
	 * Cuts the time of the added period out of the timed entries and answers the pieces of time
	 * taken from them.
	 */
	public List<TimePeriod> free( DependentTimePeriod added ) {
		List<TimePeriod> removed = new ArrayList<TimePeriod>();
		List<DependentTimePeriod> kept = new ArrayList<DependentTimePeriod>();
		for( DependentTimePeriod entry : entries ) {
			// Running and hours-only entries are kept whole; only closed timed entries that share
			// time lose it.
			if( entry.isHoursOnly() || entry.isOpen() || !overlap( entry, added ) ) {
				kept.add( entry );
				continue;
			}
			// The cut is the shared part: entry 8:00-12:00 and added 10:00-14:00 give 10:00-12:00,
			// and the entry keeps 8:00-10:00.
			DateTime cutStart = later( entry.getStart(), added.getStart() );
			DateTime cutEnd = earlier( entry.getEnd(), added.getEnd() );
			removed.add( new TimePeriod( cutStart, cutEnd ) );
			// An entry reaching past both sides splits in two: 8:00-12:00 minus 9:00-10:00 keeps
			// 8:00-9:00 and 10:00-12:00.
			if( entry.getStart().before( added.getStart() ) ) {
				DependentTimePeriod before = new DependentTimePeriod( entry );
				before.setEnd( new DateTime( added.getStart() ) );
				kept.add( before );
			}
			if( entry.getEnd().after( added.getEnd() ) ) {
				DependentTimePeriod after = new DependentTimePeriod( entry );
				after.setStart( new DateTime( added.getEnd() ) );
				kept.add( after );
			}
		}
		// Rebuilt through add without uniting, so the pieces land in start order and are not
		// joined back together.
		entries.clear();
		for( DependentTimePeriod entry : kept ) {
			add( entry, false );
		}
		return removed;
	}

	private static DateTime later( DateTime a, DateTime b ) {
		return a.after( b ) ? a : b;
	}

	private static DateTime earlier( DateTime a, DateTime b ) {
		return a.before( b ) ? a : b;
	}

	/** Whether the two timed periods share time (touching is no overlap). */
	private static boolean overlap( DependentTimePeriod a, DependentTimePeriod b ) {
		// Strict before on both sides: 8:00-10:00 and 10:00-12:00 touch but do not overlap.
		return a.getStart().before( b.getEnd() ) && b.getStart().before( a.getEnd() );
	}

	/** Removes the hours-only entries like old: the added entry takes their place. */
	public void freeHours( DependentTimePeriod old, DependentTimePeriod added ) {
		// Walks backwards so that removing at i does not shift the entries still to visit.
		for( int i = hours.size() - 1; i >= 0; i-- ) {
			DependentTimePeriod entry = hours.get( i );
			if( entry.getType() == old.getType() && entry.getName().equals( old.getName() ) && entry.compareUnfixed( old ) ) {
				hours.remove( i );
			}
		}
	}

	/**
	 * Indexes count timed entries only, as find answers them; hours-only entries have none.
	 */
	public DependentTimePeriod get( int index ) {
		return entries.get( index );
	}

	/**
	 * The entries that share time with the period. A running entry counts when it started within
	 * the period (the period closes it), and with removeOverlappingRunning also when it started
	 * before.
	 */
	public List<DependentTimePeriod> getEntriesDuringPeriod( DependentTimePeriod period, boolean removeOverlappingRunning ) {
		List<DependentTimePeriod> result = new ArrayList<DependentTimePeriod>();
		if( period.isHoursOnly() ) {
			return result;
		}
		for( DependentTimePeriod entry : entries ) {
			if( entry.isHoursOnly() ) {
				continue;
			}
			if( entry.isOpen() ) {
				// Starting inside means at or after the period's start and, for a closed period,
				// not after its end; a running period has no end to bound it.
				boolean startsInside = !entry.getStart().before( period.getStart() )
						&& ( period.isOpen() || !entry.getStart().after( period.getEnd() ) );
				// && binds tighter than ||: an entry that started earlier counts only with
				// removeOverlappingRunning, and only if it started before the period's end or the
				// period runs.
				if( startsInside || removeOverlappingRunning && ( period.isOpen() || entry.getStart().before( period.getEnd() ) ) ) {
					result.add( entry );
				}
			} else if( period.isOpen() ? !entry.getEnd().before( period.getStart() ) && entry.getEnd().after( period.getStart() )
					: overlap( entry, period ) || entry.equals( period ) ) {
				result.add( entry );
			}
		}
		return result;
	}

	/** The last closed entry of the kind that starts before the time; null if none. */
	public DependentTimePeriod getLastEntryOfTypeBefore( TTType type, String name, DateTime time ) {
		DependentTimePeriod last = null;
		for( DependentTimePeriod entry : entries ) {
			// Entries are in start order, so the last match is the one with the latest start
			// before the time.
			if( !entry.isOpen() && !entry.isHoursOnly() && entry.getType() == type && entry.getName().equals( name )
					&& entry.getStart().before( time ) ) {
				last = entry;
			}
		}
		return last;
	}

	/** The latest time taken in the table: the end of the last entry, or the start of a running one; null if empty. */
	public DateTime getLatest() {
		DateTime latest = null;
		for( DependentTimePeriod entry : entries ) {
			if( entry.isHoursOnly() ) {
				continue;
			}
			// A running entry has no end yet, so its start stands for the time taken.
			DateTime time = entry.isOpen() ? entry.getStart() : entry.getEnd();
			if( latest == null || time.after( latest ) ) {
				latest = time;
			}
		}
		return latest;
	}

	public String getName() {
		return template.getName();
	}

	/** The running entry of the table; null if none runs. */
	public DependentTimePeriod getOpenPeriod() {
		// Only the first running entry in start order is answered.
		for( DependentTimePeriod entry : entries ) {
			if( entry.isOpen() ) {
				return entry;
			}
		}
		return null;
	}

	/** The hours of all entries, hours-only ones included. */
	public double getTotal() {
		double total = 0;
		for( DependentTimePeriod entry : entries ) {
			total += entry.getHours();
		}
		for( DependentTimePeriod entry : hours ) {
			total += entry.getHours();
		}
		return total;
	}

	public void remove( int index ) {
		entries.remove( index );
	}

	/** Removes the running entry of the kind of the given one. */
	public void removeOpen( DependentTimePeriod period ) {
		// Every running entry of that type and name is removed, walking backwards so removals do
		// not shift the rest.
		for( int i = entries.size() - 1; i >= 0; i-- ) {
			DependentTimePeriod entry = entries.get( i );
			if( entry.isOpen() && entry.getType() == period.getType() && entry.getName().equals( period.getName() ) ) {
				entries.remove( i );
			}
		}
	}

	public int size() {
		return entries.size();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder( getName() + " (" + day.getDay().getDateString() + "):" );
		for( DependentTimePeriod entry : entries ) {
			result.append( "\n  " ).append( entry.debug() );
		}
		return result.toString();
	}
}
