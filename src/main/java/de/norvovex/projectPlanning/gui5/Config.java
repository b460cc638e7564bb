package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.locale.LocalizedString;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The configuration of the project planning views. Each view mode has its own ProjectPlanning
 * document in the "Clients" datastore, its id the number of the mode ("0" the default one); it
 * holds the options of the view and the columns shown (links to ProjectPlanningColumn documents).
 */
public class Config {

	/**
	 * A column of the planning tree, as its ProjectPlanningColumn document describes it.
	 */
	public static class Column {

		/** The field shown. */
		public String field;

		/** The caption configured; null for the caption of the field. */
		public String caption;

		/** The value type of the field; the type of the template field, when one has it. */
		public Byte type;

		/** Whether the column starts hidden. */
		public boolean hidden;

		/** Whether the user may hide the column. */
		public boolean hideable;

		/** Whether the column shows the field in the rows of projects. */
		public boolean visibleProject;

		/** Whether the column shows the field in the rows of processes. */
		public boolean visibleProcess;

		/** Whether the column shows the field in the rows of jobs. */
		public boolean visibleJob;

		/** Whether the column shows the field in the rows of milestones. */
		public boolean visibleMilestone;

		/** Whether the field can be edited in the rows of projects. */
		public boolean editableProject;

		/** Whether the field can be edited in the rows of processes. */
		public boolean editableProcess;

		/** Whether the field can be edited in the rows of jobs. */
		public boolean editableJob;

		/** Whether the field can be edited in the rows of milestones. */
		public boolean editableMilestone;
	}

	/**
	 * A view mode the user can switch to: the id of its configuration, its caption and whether it
	 * is the mode in use.
	 */
	public static class ViewMode {

		/**
		 * The number the configuration's id holds; getViewModes lists the modes ascending by it.
		 */
		public int id;

		public LocalizedString caption;

		/**
		 * True only for the mode whose id equals the one given to getViewModes; when no id
		 * matches, no mode is checked.
		 */
		public boolean checked;
	}

	private static final String STORE = "Clients";

	private static final String TYPE = "ProjectPlanning";

	/**
	 * The mode used when the one asked for has no configuration document.
	 */
	private static final int DEFAULT_ID = 0;

	private final Application application;

	private Document document;

	private List<Column> columns;

	/** The configuration of the default view mode. */
	public Config( Gui5Application application ) {
		// The cast throws ClassCastException for a Gui5Application that is not also an
		// Application.
		this.application = (Application) application;
		// With create on, a store without a default configuration still yields a document, so the
		// getters fall back to their defaults; it is not stored here.
		setDocument( getConfigDocument( DEFAULT_ID, true ) );
	}

	/** Whether the absences in the chart are captioned with their kind instead of "Away". */
	public boolean getAbsencesCaption() {
		return getBoolean( "AbsencesCaption", false );
	}

	/** Whether absences are shown only to the managers of the job's project. */
	public boolean getAbsencesManager() {
		return getBoolean( "AbsencesManager", false );
	}

	/** Whether absences are shown only to the team of the job's project. */
	public boolean getAbsencesTeam() {
		return getBoolean( "AbsencesTeam", false );
	}

	/** Whether the end dates are calculated from the employee's working time by default. */
	public boolean getCalcEndDates() {
		return getBoolean( "CalcEndDates", false );
	}

	/** Whether the time of a process is split over its jobs by default. */
	public boolean getCalculateJobPT() {
		return getBoolean( "CalculateJobPT", false );
	}

	/** The column of the field in the view mode in use; null when it shows none. */
	public Column getColumn( String field ) {
		// A null field throws NullPointerException. When two columns show the same field, the
		// first one wins.
		for ( Column column : getColumns() ) {
			if ( field.equals( column.field ) ) {
				return column;
			}
		}
		return null;
	}

	/** The columns of the view mode in use, in their order (see getCustomColumns). */
	public List<Column> getColumns() {
		// Read once per document, since each column costs a load; setDocument clears the cache so
		// that a new view mode reads its own columns.
		if ( columns == null ) {
			columns = getCustomColumns( document );
		}
		return columns;
	}

	/** Whether the user may sort the tree by a column. */
	public boolean getColumnsSortable() {
		return getBoolean( "ColumnsSortable", true );
	}

	/**
	 * The configuration document of the view mode; when there is none, with create a new one of
	 * that id, else null.
	 */
	public Document getConfigDocument( int viewMode, boolean create ) {
		// The id is the mode number as text, e.g. mode 3 is looked up as "3".
		DocumentLink link = new DocumentLink( STORE, TYPE, new Value( String.valueOf( viewMode ) ) );
		try {
			return application.load( link );
		}
		catch ( DataNotFoundException ex ) {
			if ( !create ) {
				return null;
			}
			Document created = new Document( application, TYPE );
			// The id is set so that getViewMode reports the mode even for this unsaved document.
			created.setId( String.valueOf( viewMode ) );
			return created;
		}
	}

	/** Whether removing projects must be confirmed. */
	public boolean getConfirmRemoveProjects() {
		return getBoolean( "ConfirmRemoveProjects", true );
	}

	/** Whether additional (passive) projects can be created. */
	public boolean getCreateAdditionalProject() {
		return getBoolean( "CreateAdditionalProject", false );
	}

	/** Whether the detail plan can be created from the tracked time. */
	public boolean getCreateDetailPlanFromTracked() {
		return getBoolean( "CreateDetailPlanFromTracked", false );
	}

	/**
	 * The columns the configuration document shows, in their order, as their ProjectPlanningColumn
	 * documents describe them; columns whose document cannot be read are left out.
	 */
	public List<Column> getCustomColumns( Document config ) {
		List<Column> custom = new ArrayList<>();
		// A configuration without columns gives an empty list, never null.
		if ( !config.has( "Columns" ) ) {
			return custom;
		}
		for ( Value value : config.collectionValue( "Columns" ) ) {
			try {
				Document columnDocument = application.load( value.documentLinkValue() );
				Column column = new Column();
				column.field = columnDocument.stringValue( "Field" );
				if ( column.field == null ) {
					// Older column documents name the field in "Name".
					column.field = columnDocument.stringValue( "Name" );
				}
				String caption = columnDocument.stringValue( "Caption" );
				// An empty caption counts as none, so the caption of the field is used.
				column.caption = caption == null || caption.isEmpty() ? null : caption;
				column.type = columnDocument.getValue( "Type" ).isNull() ? Value.STRING
						: (byte) columnDocument.intValue( "Type" );
				column.hidden = columnDocument.booleanValue( "Hidden" );
				column.hideable = columnDocument.booleanValue( "Hideable" );
				column.visibleProject = columnDocument.booleanValue( "VisibleProject" );
				column.visibleProcess = columnDocument.booleanValue( "VisibleProcess" );
				column.visibleJob = columnDocument.booleanValue( "VisibleJob" );
				column.visibleMilestone = columnDocument.booleanValue( "VisibleMilestone" );
				column.editableProject = columnDocument.booleanValue( "EditableProject" );
				column.editableProcess = columnDocument.booleanValue( "EditableProcess" );
				column.editableJob = columnDocument.booleanValue( "EditableJob" );
				column.editableMilestone = columnDocument.booleanValue( "EditableMilestone" );
				custom.add( column );
			}
			catch ( DataNotFoundException ex ) {
				// A column whose document is gone is logged and left out; the other columns are
				// still read.
				application.log( ex );
			}
		}
		return custom;
	}

	/** Whether the tree is sorted in the standard order by default. */
	public boolean getDefaultSorting() {
		return getBoolean( "DefaultSorting", true );
	}

	/**
	 * When the column of the detail planned time is shown; an unset or unknown mode shows it in the
	 * periodic display.
	 */
	public DetailPlanMode getDetailPlanMode() {
		String mode = getString( "DetailPlanMode" );
		for ( DetailPlanMode planMode : DetailPlanMode.values() ) {
			// Ignoring case, "gantt" matches Gantt. A null setting matches nothing and falls
			// through to Periodic.
			if ( planMode.name().equalsIgnoreCase( mode ) ) {
				return planMode;
			}
		}
		return DetailPlanMode.Periodic;
	}

	/** Whether a project hierarchy can be duplicated. */
	public boolean getDuplicateProject() {
		return getBoolean( "DuplicateProject", false );
	}

	/** Whether "expand all" also expands the processes by default. */
	public boolean getExpandAll() {
		return getBoolean( "ExpandAll", false );
	}

	/** Whether absences are hidden by default. */
	public boolean getHideAbsences() {
		return getBoolean( "HideAbsences", false );
	}

	/** Whether an estimated time may exceed the working time within the employee's tolerance. */
	public boolean getIgnoreTimeExceeding() {
		return getBoolean( "IgnoreTimeExceeding", false );
	}

	/** Whether the occupation of a job can be edited. */
	public boolean getJobOccupationEditable() {
		return getBoolean( "JobOccupationEditable", false );
	}

	/** Whether the workload of abstract employees is calculated by default. */
	public boolean getLoadAbstract() {
		return getBoolean( "LoadAbstract", false );
	}

	/** Whether the planned time moves with the entry by default. */
	public boolean getMovePlanning() {
		return getBoolean( "MovePlanning", false );
	}

	/** Whether the entries are sorted by their numbers. */
	public boolean getNumberSorting() {
		return getBoolean( "NumberSorting", false );
	}

	/** Whether durations can be shown in person months. */
	public boolean getPersonMonth() {
		return getBoolean( "PersonMonth", false );
	}

	/** Whether every request of the view reloads it. */
	public boolean getRequestReload() {
		return getBoolean( "RequestReload", false );
	}

	/** Whether the tracked time is shown by default. */
	public boolean getShowTrackings() {
		return getBoolean( "ShowTrackings", false );
	}

	/** Whether only the suitable employees are offered by default. */
	public boolean getSuitableEmployees() {
		return getBoolean( "SuitableEmployees", false );
	}

	/** Whether the capacity (workload) of the employees can be shown. */
	public boolean getUseCapacity() {
		return getBoolean( "UseCapacity", true );
	}

	/** Whether durations count in the hours of the standard calendar instead of the user's. */
	public boolean getUseStandardCalendar() {
		return getBoolean( "UseStandardCalendar", false );
	}

	/** The id of the view mode in use. */
	public int getViewMode() {
		// No document or no id gives 0. A non-numeric id throws NumberFormatException.
		return document == null || document.getId() == null ? 0 : Integer.parseInt( document.getId() );
	}

	/**
	 * The view modes there are configurations for, by their ids; the one of the given id is
	 * checked.
	 */
	public List<ViewMode> getViewModes( int viewMode ) {
		Query query = Query.create( false, TYPE );
		query.setDatastore( STORE );
		// Sorted by number, so "10" follows "9". When two documents parse to the same id, the
		// later one replaces the earlier.
		TreeMap<Integer, ViewMode> modes = new TreeMap<>();
		for ( Document config : application.perform( query ) ) {
			ViewMode mode = new ViewMode();
			// A configuration whose id is not a number throws NumberFormatException here.
			mode.id = Integer.parseInt( config.getId() );
			String name = config.stringValue( "Name" );
			mode.caption = new LocalizedString( "Value.ProjectPlanningViewMode",
					name == null || name.isEmpty() ? config.getId() : name );
			mode.checked = mode.id == viewMode;
			modes.put( mode.id, mode );
		}
		return new ArrayList<>( modes.values() );
	}

	/** Whether the workload of the employees is calculated by default. */
	public boolean getWorkload() {
		return getBoolean( "Workload", false );
	}

	/** Whether the view mode in use shows a column of the field. */
	public boolean hasColumn( String name ) {
		return getColumn( name ) != null;
	}

	/** Uses the configuration document; its columns are read anew. */
	public void setDocument( Document document ) {
		this.document = document;
		// Drops the cached columns of the previous document.
		this.columns = null;
	}

	/** Uses the configuration of the view mode; without one, that of the default mode. */
	public void setViewMode( int viewMode ) {
		Document config = getConfigDocument( viewMode, false );
		if ( config == null ) {
			// The fallback makes getViewMode report 0, not the mode asked for.
			config = getConfigDocument( DEFAULT_ID, true );
		}
		setDocument( config );
	}

	private boolean getBoolean( String field, boolean defaultValue ) {
		// A field that is present but null counts as unset, so the default applies.
		if ( document == null || !document.has( field ) || document.getValue( field ).isNull() ) {
			return defaultValue;
		}
		return document.booleanValue( field );
	}

	private String getString( String field ) {
		return document == null || !document.has( field ) ? null : document.stringValue( field );
	}
}
