package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.Day;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerBase;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Rules of the time tracker over a day's entries, the confirmation periods and the choices a
 * tracked entry offers (customers, occupations).
 */
public class TimeTrackerUtils {

	/**
	 * Whether the day's job hours stay within the tracker's most hours a day (MaxActualTime), those
	 * on jobs of external projects within MaxActualTimeExternalProject and, for an external
	 * employee, all within MaxActualTimeExternalEmployee; 0 sets no limit. Each limit passed is
	 * logged as an error of the day.
	 */
	public static boolean actualTimeOK( TimeTrackerBase base, List<DependentTimePeriod> periods, Day day, int dayIndex ) {
		TimeTracker config = base.getConfig();
		double all = 0;
		double externalProject = 0;
		for( DependentTimePeriod period : periods ) {
			// Only job entries count towards the limits.
			if( period.getType() == TTType.JOB ) {
				all += period.getHours();
				// An entry whose job can't be found counts in all hours but never as external.
				Document job = base.getJobInternal( base.getJobIndexInternal( period.getName() ) );
				Value external = job == null ? null : job.getLinked( "Project.External", false );
				// A missing or empty External flag on the project counts as internal.
				if( external != null && !external.isNull() && external.booleanValue() ) {
					externalProject += period.getHours();
				}
			}
		}
		// &= rather than && makes every limit get checked, so each one passed logs its own error.
		boolean ok = within( base, dayIndex, all, config.getMaxActualTime() );
		ok &= within( base, dayIndex, externalProject, config.getMaxActualTimeExternalProject() );
		// The external employee's limit applies to all job hours, not only those on external
		// projects.
		if( base.getEmployee().booleanValue( "External" ) ) {
			ok &= within( base, dayIndex, all, config.getMaxActualTimeExternalEmployee() );
		}
		return ok;
	}

	/**
	 * With the tracker capping assessable to actual time (CapAssessableToActualTime), lowers the
	 * assessable time of each of the day's job entries to the hours tracked on it.
	 */
	public static void capDayTimes( TimeTrackerBase base, List<DependentTimePeriod> periods, Day day ) {
		// With capping off, nothing is changed.
		if( !base.getConfig().getCapAssessableToActualTime() ) {
			return;
		}
		for( DependentTimePeriod period : periods ) {
			Value assessable = period.getAssessableTime();
			// Entries without assessable time are left alone. Assessable time is only lowered,
			// never raised.
			if( period.getType() == TTType.JOB && assessable != null && !assessable.isNull()
					&& assessable.doubleValue() > period.getHours() ) {
				period.setAssessableTime( new Value( period.getHours() ) );
				// Only changed entries are written back to the day.
				day.updatePeriod( period );
			}
		}
	}

	/**
	 * Keeps the assessable time of the job within the hours ordered for it (Hours of the order
	 * lines whose Jobs hold it): of the new time bits, those past the ordered hours, counted after
	 * the job's other time bits, get the rest (none below 0) and are saved. True when one was
	 * lowered; a job on no order line is not capped.
	 */
	public static boolean capCommissionedTimes( CollectionDocument newTimeBits, DocumentLink jobLink ) throws DatastoreException {
		Application application = newTimeBits.getApplication();
		Query orders = Query.create( false, "OrderLine" );
		orders.add( Query.exp( "Jobs", "=", new Value( jobLink ) ) );
		CollectionDocument orderLines = application.performQuery( orders );
		// A job on no order line has no ordered hours and is not capped.
		if( orderLines.getDocumentCount() == 0 ) {
			return false;
		}
		double rest = 0;
		// Hours of all order lines holding the job are summed: lines of 10 and 5 give 15.
		for( Document orderLine : orderLines ) {
			rest += orderLine.doubleValue( "Hours" );
		}
		Query others = Query.create( false, DocumentType.TIME_BIT );
		others.add( Query.exp( "Job", "=", new Value( jobLink ) ) );
		for( Document timeBit : application.performQuery( others ) ) {
			// New time bits are skipped here so they are not counted twice.
			if( !newTimeBits.getDocuments().contains( timeBit ) ) {
				rest -= timeBit.doubleValue( "AssessableTime" );
			}
		}
		boolean capped = false;
		for( Document timeBit : newTimeBits ) {
			double assessable = timeBit.doubleValue( "AssessableTime" );
			// Ordered 15, others 12: rest 3. New bits of 2 and 2 keep 2, then get lowered to 1;
			// any further bits get 0.
			if( assessable > Math.max( rest, 0 ) ) {
				timeBit.setValue( "AssessableTime", new Value( Math.max( rest, 0 ) ) );
				timeBit.save( true );
				capped = true;
			}
			// The capped value is subtracted, so rest reaches 0 once the ordered hours are used.
			rest -= timeBit.doubleValue( "AssessableTime" );
		}
		return capped;
	}

	/** The customer of the job's project, as the one choice; none for a job without. */
	public static ValueList getCustomers( String jobId, Application application, Map<String, ValueList> cache ) {
		return projectValues( jobId, application, "Customer" );
	}

	/**
	 * The confirmation period of the selection ("LastCalendarMonth" the last one, else the
	 * current one) and the length the settings give ("Weekly", else a month).
	 */
	public static NamedPeriod getNamedPeriod( String selection, String confirmationPeriod ) {
		// Anything but "LastCalendarMonth", null included, means the current period.
		boolean last = "LastCalendarMonth".equals( selection );
		if( "Weekly".equals( confirmationPeriod ) ) {
			return last ? NamedPeriod.LAST_CALENDAR_WEEK : NamedPeriod.THIS_WEEK;
		}
		return last ? NamedPeriod.LAST_CALENDAR_MONTH : NamedPeriod.THIS_MONTH;
	}

	/**
	 * The occupations the job's project prices (its ProjectwiseOccupation documents), kept by
	 * project in the cache.
	 */
	public static ValueList getProjectOccupations( String jobKey, Application application, MemorySensitiveCache<String, ValueList> cache ) {
		ValueList projects = projectValues( jobKey, application, null );
		// Jobs without a project share the key "" and its empty list.
		String project = projects.size() == 0 ? "" : projects.get( 0 ).documentLinkValue().getId();
		ValueList occupations = cache.get( project );
		if( occupations == null ) {
			occupations = new ValueList( application );
			if( projects.size() > 0 ) {
				Query query = Query.create( false, "ProjectwiseOccupation" );
				query.add( Query.exp( "Project", "=", projects.get( 0 ) ) );
				for( Document priced : application.performQuery( query ) ) {
					// Empty occupations and duplicates are left out.
					if( !priced.getValue( "Occupation" ).isNull() && !occupations.contains( priced.getValue( "Occupation" ) ) ) {
						occupations.add( priced.getValue( "Occupation" ) );
					}
				}
			}
			// Empty lists are cached too, so a project without occupations isn't queried again
			// while cached.
			cache.put( project, occupations );
		}
		return occupations;
	}

	/** The customers the job's project is served for (its ServiceCustomers). */
	public static ValueList getServiceCustomers( String jobId, Application application, Map<String, ValueList> cache ) {
		return projectValues( jobId, application, "ServiceCustomers" );
	}

	/**
	 * The days of the confirmation period of the selection (see getNamedPeriod) around today, by
	 * the settings' period (a month when not set); null for no selection.
	 */
	public static TimePeriod getTimePeriodForTTConfirmation( String selection, Application application ) {
		if( selection == null ) {
			return null;
		}
		// A settings period other than "Weekly", or none, means a month.
		String confirmationPeriod = application.getComponentOfType( Projectile.class ).getSettings().getTimeTrackerConfirmationPeriod();
		return DateUtils.createPeriod( getNamedPeriod( selection, confirmationPeriod ), application.getLocalTime().today() );
	}

	/**
	 * A month long period moved to begin on the settings' day of the month the confirmation period
	 * begins (TimeTrackerConfirmationPeriodBegin) of the month before: with 16, May becomes 16 April
	 * to 15 May. Null when the period is not a calendar month or no such day is set.
	 */
	public static TimePeriod shiftPeriod( TimePeriod period, Application application ) {
		int begin = application.getComponentOfType( Projectile.class ).getSettings().getTimeTrackerConfirmationPeriodBegin();
		DateTime start = period.getStart();
		DateTime monthEnd = new DateTime( start );
		monthEnd.add( Calendar.MONTH, 1 );
		// From 1 May: one month on gives 1 June, one day back gives 31 May, the month's last day.
		monthEnd.add( Calendar.DAY_OF_MONTH, -1 );
		// A begin of 2 to 28 exists in every month, February included; 1 would leave the period
		// unshifted.
		if( begin <= 1 || begin > 28 || start.get( Calendar.DAY_OF_MONTH ) != 1 || !monthEnd.dateOnly().equals( period.getEnd().dateOnly() ) ) {
			return null;
		}
		DateTime shiftedStart = new DateTime( start );
		shiftedStart.add( Calendar.MONTH, -1 );
		// With 16 and May, the period starts 16 April.
		shiftedStart.set( Calendar.DAY_OF_MONTH, begin );
		DateTime shiftedEnd = new DateTime( start );
		// and ends 15 May, the day before begin in the period's own month.
		shiftedEnd.set( Calendar.DAY_OF_MONTH, begin - 1 );
		return new TimePeriod( shiftedStart, shiftedEnd );
	}

	/** The value(s) of the field of the job's project (the project's link for none); empty for a job without project. */
	private static ValueList projectValues( String jobId, Application application, String field ) {
		ValueList values = new ValueList( application );
		try {
			DocumentLink jobLink = new DocumentLink( "Job", jobId );
			// Job and project are read whatever the current user's rights.
			jobLink.setAccessControl( false );
			Document job = application.getDocument( jobLink );
			DocumentLink projectLink = job.documentLinkValue( "Project" );
			if( projectLink == null ) {
				return values;
			}
			// Without a field, the project's link itself is the one value.
			if( field == null ) {
				values.add( new Value( projectLink ) );
				return values;
			}
			projectLink.setAccessControl( false );
			Value value = application.getDocument( projectLink ).getValue( field );
			// A list field adds all its values, a single value adds itself, and an empty field
			// adds nothing.
			if( value.getValue() instanceof ValueList ) {
				values.addAll( value.collectionValue() );
			} else if( !value.isNull() ) {
				values.add( value );
			}
		} catch( DatastoreException | AccessException ex ) {
			application.log( ex );
		}
		return values;
	}

	private static boolean within( TimeTrackerBase base, int dayIndex, double hours, double limit ) {
		// A limit of 0 or below sets no limit, and hours equal to it pass: 10.5 h against 10 logs
		// an error, 10 h does not.
		if( limit > 0 && hours > limit ) {
			base.addMessage( dayIndex, LogLevel.ERROR, new LocalizedString( "TimeTracker", "Tracked time of $0 h exceeds the maximum of $1 h",
				String.valueOf( hours ), String.valueOf( limit ) ) );
			return false;
		}
		return true;
	}
}
