package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.tracking_2.config.TTScriptConfig;

/**
 * Decides whether the employee may add, change or delete an entry: not on or before the
 * employee's TrackingRestriction date (2) and not further back than the configuration allows (2),
 * unless the time restrictions are ignored. New entries go only on jobs that exist (6) and are open
 * on the day (9), and on presences the employee may track (5); entries are changed and deleted
 * only with write access (access 9) to their job (4) or to presences (5). Answers 0 when allowed.
 */
public class TimeRestrictions {

	private final Application application;
	private final Document employee;
	private final JobAccessProvider jobAccess;
	private final PresenceAccessProvider presenceAccess;
	private final TTScriptConfig config;
	private boolean ignoreTimeRestrictions;

	/** Without a rule configuration given (no TTScriptConfig component) the stored one is read. */
	public TimeRestrictions( Application application, Document employee, JobAccessProvider jobAccess,
			PresenceAccessProvider presenceAccess, TTScriptConfig config ) {
		this.application = application;
		this.employee = employee;
		this.jobAccess = jobAccess;
		this.presenceAccess = presenceAccess;
		this.config = config != null ? config : new TimeTrackerScriptConfigurator( application );
	}

	/**
	 * The attribute of the restriction definition of the entry's kind (e.g. AutoOverwrite); null when
	 * no definition or no such attribute is set.
	 */
	public Value getAttribute( DependentTimePeriod period, String attributeName ) {
		ValueList restrictions = config.getRestrictions();
		for( int i = 0; i < restrictions.size(); i++ ) {
			DocumentLink link = restrictions.get( i ).documentLinkValue();
			if( link == null ) {
				continue;
			}
			// The definition is read with access control off, so the rules apply whatever the
			// employee may read.
			link.setAccessControl( false );
			Document restriction = null;
			try {
				restriction = link.getDocument();
			} catch( Exception ex ) {
				application.log( ex );
			}
			// Only the first definition matching type and item answers; a period without a name
			// never matches.
			if( restriction != null && TTType.forName( restriction.stringValue( "Type" ) ) == period.getType()
					&& period.getName() != null && period.getName().equals( restriction.stringValue( "Item" ) ) ) {
				Value value = restriction.getValue( attributeName );
				return value.isNull() ? null : value;
			}
		}
		return null;
	}

	public ValueList getColors() {
		return config.getColors();
	}

	public ValueList getRestrictions() {
		return config.getRestrictions();
	}

	public ValueList getTables() {
		return config.getTables();
	}

	public boolean ignoreTimeRestrictions() {
		return ignoreTimeRestrictions;
	}

	public byte isAddAble( DependentTimePeriod period ) {
		// The day check comes first, so a closed day answers 2 even for a job that does not exist.
		byte result = checkDay( period );
		if( result != 0 ) {
			return result;
		}
		if( period.getType() == TTType.JOB ) {
			// Existence is checked before closing: a missing job answers 6, never 9.
			if( !jobAccess.jobExists( period.getName(), null ) ) {
				return 6;
			}
			if( jobAccess.isJobClosed( period.getName(), period.getDay() ) ) {
				return 9;
			}
		} else if( period.getType() == TTType.PRESENCE && !presenceAccess.checkAllowTrackingOfPresence( period.getName() ) ) {
			return 5;
		}
		return 0;
	}

	public byte isDeleteAble( DependentTimePeriod period ) {
		byte result = checkDay( period );
		return result != 0 ? result : checkAccess( period );
	}

	public byte isModifyAble( DependentTimePeriod period ) {
		// Changing is allowed exactly when deleting is.
		return isDeleteAble( period );
	}

	/** 2 when the day lies on or before the TrackingRestriction date or further back than allowed. */
	private byte checkDay( DependentTimePeriod period ) {
		// Ignoring time restrictions skips only the day check; the access checks still apply.
		if( ignoreTimeRestrictions ) {
			return 0;
		}
		// Without a day the start is used; with neither, the day check passes.
		DateTime day = period.getDay() != null ? period.getDay() : period.getStartObject();
		if( day == null ) {
			return 0;
		}
		if( employee != null && employee.hasValue( "TrackingRestriction" ) ) {
			DateTime restriction = employee.dateTimeValue( "TrackingRestriction" );
			// Only dates are compared, so the restriction day itself is closed as well.
			if( restriction != null && day.dateOnly().compare( restriction.dateOnly() ) <= 0 ) {
				return 2;
			}
		}
		int maxDaysInPast = config.getMaxDaysInPast();
		// A day more than MaxDaysInPast days before now answers 2; a negative value, as when none
		// is configured, sets no limit.
		if( maxDaysInPast >= 0 && day.daysTill( new DateTime() ) > maxDaysInPast ) {
			return 2;
		}
		return 0;
	}

	/** 4 for a job, 5 for a presence the employee may not write; access 9 writes. */
	private byte checkAccess( DependentTimePeriod period ) {
		// Only access 9 writes; any other level refuses.
		if( period.getType() == TTType.JOB && jobAccess.getJobAccess( period.getName() ) != 9 ) {
			return 4;
		}
		if( period.getType() == TTType.PRESENCE && presenceAccess.getPresenceAccess() != 9 ) {
			return 5;
		}
		return 0;
	}

	public void setIgnoreTimeRestrictions( boolean ignoreTimeRestrictions ) {
		this.ignoreTimeRestrictions = ignoreTimeRestrictions;
	}
}
