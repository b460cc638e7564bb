package de.norvovex.tracking_2.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.LoadContext;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.ListConfig;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking.access.TTActionKey;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * The grid of the time tracker's day list: its columns in their order, their captions, and the
 * values shown for the job of an entry (its project and category).
 */
public class DayList {

	/**
	 * Used when the configuration has no column order or an empty one.
	 */
	private static final String[] DEFAULT_COLUMNS = { "delete", "name", "fromTo", "duration", "assessable",
			"normalized", "customer", "contract", "costUnit", "ticket", "occupation", "location", "internalNote", "note" };

	public static String captionTT( String message, Application application ) {
		return application.getCaption( "TimeTracker", message );
	}

	/** A column of the grid for each column in the configured order. */
	public static void createColumnConfig( int x, int y, SimpleColumnConfig columnConfig, TimeTrackerBase model,
			Application application, MemorySensitiveCache<String, ValueList> occupationsCache, ValueList allJobsDropdown,
			LoadContext currentRowContext ) {
		for( Value column : getOrderOfColumns( application, model.getConfig() ) ) {
			String name = column.stringValue();
			// The eighth argument is true only for the time columns duration, assessable and
			// normalized. The caption is the column name localized in TimeTracker.
			columnConfig.add( new ListColumn( name, localTT( name ), null, null, null, null, null,
					name.equals( "duration" ) || name.equals( "assessable" ) || name.equals( "normalized" ), null, null ) );
		}
	}

	/** Rows may be added and checked; the days sum up their rows, new ones included. */
	public static void createListConfig( ListConfig listConfig, TimeTracker config ) {
		listConfig.setAllowAddRow( true );
		listConfig.setShowCheckBox( true );
		listConfig.setGroupSummary( true );
		listConfig.setSumNewRows( true );
	}

	/** The category of the project of the entry's job; a null value for other entries. */
	public static Value getCategory( DependentTimePeriod entry, Application application ) {
		Document project = project( entry, application );
		return project != null ? new Value( project.getValue( "Category" ) ) : new Value( Value.STRING );
	}

	/**
	 * The caption of the job, made once and kept in jobNames (by job id); jobIds keeps the id by the
	 * caption.
	 */
	public static String getJobCaption( String jobId, Map<String, String> jobNames, Map<String, String> jobIds,
			TimeTrackerBase model, Application application ) {
		// jobNames is keyed by the id exactly as given, untrimmed.
		String caption = jobNames.get( jobId );
		if( caption == null ) {
			Document job = model.getJobInternal( model.getJobIndexInternal( jobId ) );
			// jobIds is handed over before this job's own entry is added to it.
			caption = TimeTrackerBase.createJobCaption( model.getConfig(), application, job, jobIds );
			jobNames.put( jobId, caption );
			// Caption and id are stored passed through trimAll, so lookups in jobIds must use the
			// same form.
			jobIds.put( StringUtils.trimAll( caption, " " ), StringUtils.trimAll( jobId, " " ) );
		}
		return caption;
	}

	/** The configured order of the columns; without one, the standard order. */
	public static Collection<Value> getOrderOfColumns( Application application, TimeTracker config ) {
		Collection<Value> columns = new ArrayList<Value>();
		Collection<?> configured = config.getOrderOfColumns();
		// Entries that are not Values become string Values of their toString().
		for( Object column : configured != null && !configured.isEmpty() ? configured : Arrays.asList( DEFAULT_COLUMNS ) ) {
			columns.add( column instanceof Value ? (Value) column : new Value( column.toString() ) );
		}
		return columns;
	}

	/** The link to the project of the entry's job; a null value for other entries. */
	public static Value getProject( DependentTimePeriod entry, Application application ) {
		Document project = project( entry, application );
		return project != null ? new Value( new DocumentLink( project ) ) : new Value( Value.DOCUMENT_LINK );
	}

	/** Whether the user may use the field of the grid; a field is allowed unless the rights deny it. */
	public static boolean isFieldUserEnabled( Application application, String field ) {
		return application.getAcl().enabledOrNull( new TTActionKey( "Field_" + field ), true );
	}

	public static LocalizedString localApp( String caption ) {
		return new LocalizedString( "Application", caption );
	}

	public static LocalizedString localTT( String caption, Object... replacements ) {
		return new LocalizedString( "TimeTracker", caption, replacements );
	}

	private static Document project( DependentTimePeriod entry, Application application ) {
		// Only job entries with a name have a project, and the name is used as the Job's id.
		if( entry.getType() != TTType.JOB || entry.getName() == null ) {
			return null;
		}
		try {
			Document job = new DocumentLink( "Default", "Job", new Value( entry.getName() ) ).getDocument();
			return job != null && job.documentLinkValue( "Project" ) != null ? job.followLink( "Project" ) : null;
		} catch( Exception ex ) {
			// A failing lookup is logged and treated as no project, so the getters return a typed
			// null value.
			application.log( ex );
			return null;
		}
	}
}
