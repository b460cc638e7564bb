package de.norvovex.projectPlanning.gui5;

import com.infodesire.bsm.api.document.SubType;
import com.infodesire.bsm.api.document.ValueType;
import com.infodesire.bsm.api.gui.FieldDescription;
import com.infodesire.v20.J;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.cgi.list.ColumnType;
import com.infodesire.v20.gui.cgi.list.EditorType;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.pojo.Pojos;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.calendar.Holiday;
import de.norvovex.gantt.Gantt;
import de.norvovex.gantt.chart.ProcessTimeLine;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.projectile.Projectile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Gui5ProjectPlanning extends TreeView
{

	/**
	 * Refs.
	 */
	public static Gui5Ref REF = new Gui5Ref( "ProjectPlanning" );

	/**
	 * Timings, mapped by successor and predecessor ref.
	 */
	private Map<Gui5Ref, Map<Gui5Ref, Timing>> timings =
			new HashMap<Gui5Ref, Map<Gui5Ref, Timing>>();

	/**
	 * Removed timings.
	 */
	private Map<Gui5Ref, Map<Gui5Ref, Timing>> removedTimings =
			new HashMap<Gui5Ref, Map<Gui5Ref, Timing>>();

	/**
	 * Field in value list that can be ignored.
	 */
	private List<String> ignoreFields = new ArrayList<String>();

	/**
	 * Projectile instance.
	 */
	private Projectile projectile;

	/**
	 * Assigned Customization Document, if any
	 */
	private Document oldConfig;

	private Config config;

	private NumberComparator comparator;

	/**
	 * see setMode( byte )
	 */
	private byte saveMode = 0;

	private Undo undo;

	private TimePeriod rangeLoaded;

	private int viewMode = 0;

	private Set<String> specialFields = new HashSet<String>();

	/**
	 * Column config of the tree field.
	 */
	private SimpleColumnConfig columnConfig;

	public Gui5ProjectPlanning( Gui5Application application, Document... projects )
	{
		// The projects array must not be empty; the first project provides the ref of this view.
		super( application, new Gui5Ref( REF.getEntity(), projects[0] ),
		       "ID", "projectile.projectTable.", projects );

		setRefPrefix( "PP/" );

		setType( "p-projectplanning" );
		setJavascriptBaseClass( "projectile.pp.ProjectPlanning" );
		setIcon( "projectplanning" );
		setRecreatable( true );

		setActionListener( new ActionListenerHelper( this ) );

		projectile = (Projectile) application.getComponentOfType( Projectile.class );
		oldConfig = projectile.getCustomization( "ProjectPlanning" );
		undo = new Undo();

		config = new Config( application );
		if ( config.getNumberSorting() )
		{
			comparator = new NumberComparator();
		}

		String caption = application.getCaption( "Document", "ProjectPlanning" );
		DateTime minStart = null;
		DateTime maxEnd = null;

		// Every project needs both planning dates; the loop widens the range to the earliest start
		// and the latest end.
		for ( Document project : projects )
		{
			caption += " " + application.getCaption( project.createDocumentLink(), false );

			DateTime start = project.dateValue( "ProjectBeginDatePlanning" );
			DateTime end = project.dateValue( "ProjectEndDatePlanning" );

			if ( minStart == null || start.compare( minStart ) < 0 )
			{
				minStart = start;
			}
			if ( maxEnd == null || end.compare( maxEnd ) > 0 )
			{
				maxEnd = end;
			}
		}

		setCaption( caption );

		boolean isPeriodic = isUserPrefConfig( "mode", "periodic", false );

		// The range is padded on both sides of the projects' planned span before it is stored in
		// the tree field.
		minStart.add( 6, -2 );
		maxEnd.add( 6, 3 );

		// Tree field values are set up before fetchColumnConfig, which reads the duration format
		// stored here.
		getDocument().set( treeFieldName, new Value( (byte) 7 ) );
		getDocument().set( treeFieldName + "_start", new Value( minStart, (byte) 4 ) );
		getDocument().set( treeFieldName + "_end", new Value( maxEnd, (byte) 4 ) );
		getDocument().set( treeFieldName + "_daywidth", new Value( 10 ) );
		getDocument().addValue( treeFieldName + "_timings", (byte) 7 );
		// Fields in specialFields are kept apart from the ordinary row values.
		specialFields.add( treeFieldName + "_timings" );

		getDocument().addValue( treeFieldName + "_zones", (byte) 7 );
		specialFields.add( treeFieldName + "_zones" );

		getDocument().addValue( treeFieldName + "_modeperiodic", new Value( isPeriodic ) );

		ValueList formatCollection = application.getCollectionManager().getCollection(
				"Gui5ProjectPlanning_DurationFormat" );
		// The shared collection is cleared first so repeated opens do not add the options twice;
		// option 4 is offered only with person-month support.
		formatCollection.clear();
		formatCollection.add( "0" );
		formatCollection.add( "2" );

		if ( config.getPersonMonth() ) {
			formatCollection.add( "4" );
		}
		String fieldName = treeFieldName + "_durationFormat";

		String format = getUserPref( null, "durationFormat" );
		// Without a stored preference the duration format defaults to "2", the days format in
		// getColumnConfig.
		if ( format == null ) {
			format = "2";
		}
		
		getDocument().addValue(fieldName, format);
		getDocument().setProperty( fieldName, "Null", false );
		getDocument().setProperty( fieldName, "CaptionsCategory", "Value.ProjectPlanning.DurationFormat" );
		getDocument().setProperty( fieldName, "Collection", "Gui5ProjectPlanning_DurationFormat" );

		String viewModePref = getUserPref( null, "_config_viewMode" );
		// A stored user preference for the view mode wins over the configured one and is written
		// back into the config.
		if ( viewModePref != null ) {
			viewMode = Value.toInt( viewModePref );
			config.setViewMode( viewMode );
		} else {
			viewMode = config.getViewMode();
		}

		updateStateId( viewMode, isPeriodic );

		fetchColumnConfig();

		// These row fields are managed by the view itself and are ignored when value lists are
		// compared.
		ignoreFields.add( "type" );
		ignoreFields.add( "link" );
		ignoreFields.add( "pre" );
		ignoreFields.add( "preIdx" );
		ignoreFields.add( "Number" );

		// Loading comes last because it needs the column config and the tree field values set
		// above.
		load( getDocument() );
	}

	public Projectile getProjectile()
	{
		return projectile;
	}

	/**
	 * @return the undo
	 */
	public Undo getUndo()
	{
		return undo;
	}

	private void setMode( byte mode )
	{
		this.saveMode = mode;
	}

	private void updateStateId( int viewMode, boolean isPeriodic ) {
		// The state id differs per view mode and periodic mode, so each combination keeps its own
		// tree state.
		String stateId = "gui_tree_projectplanning_" + viewMode;
		if ( isPeriodic ) {
			stateId += "_periodic";
		}
		getDocument().setProperty( treeFieldName, "StateId", stateId );
	}

	private void fetchColumnConfig()
	{
		ValueFormatContainer valueFormatContainer = (ValueFormatContainer) application.getComponentOfType( ValueFormatContainer.class );
		DocumentTemplate[] templates =
				new DocumentTemplate[] {application.getTemplate( "Project" ),
		                                application.getTemplate( "Job" ),
		                                application.getTemplate( "Process" ),
		                                application.getTemplate( "Milestone" ),
		                                new DocumentBasedTemplate(
		                                		new JobEntry( new Document( application ), this ).getNonPersistentDocument(),
		                                                          null, false )};
		String durationFormat = getDocument().getValue( treeFieldName + "_durationFormat" ).stringValue();
		columnConfig = new SimpleColumnConfig( application );
		for ( Config.Column column : config.getColumns() )
		{
			DocumentTemplate template = null;
			DocumentField field = null;
			ValueBasedFormats valueBasedFormats = null;
			String name = column.field;
			// Templates are searched in order and the first one that has the field wins; the last
			// template is built from a job entry for fields that exist only in the planning view.
			if( showColumn( name ) ) {
				for ( int i = 0; field == null && i < templates.length; i++ )
				{
					template = templates[i];
					field = template.getField( name );
				}

				if ( field != null )
				{
					valueBasedFormats =
							valueFormatContainer.getVisualFormat(
									application, template, field.getName() );
					// A found field's type overrides the type set in the config.
					column.type = field.getType();
				}

				ListColumn listColumn = getColumnConfig( column, field, valueBasedFormats, durationFormat );
				columnConfig.add( listColumn );
			}
		}
		FieldComponent cmp = addField( new Geometry(), treeFieldName );
		cmp.setColumnConfig( columnConfig );
	}

	private ListColumn getColumnConfig(
		Config.Column col,
		DocumentField field,
		ValueBasedFormats valueBasedFormats,
		String durationFormat  )
	{
		String name = col.field;

		LocalizedString caption = null;
		ValueFormat valueFormat = null;
		boolean showSum = false;
		ValueType valueType = null;
		EditorType editorType = EditorType.None;

		FieldDescription fieldDescription = new FieldDescription();
		fieldDescription.setName( name );

		if ( col.type != null )
		{
			valueType = ValueType.forLegacy( col.type );
			editorType = EditorType.forType( ValueType.forLegacy( col.type ) );
		}

		// A template field takes precedence over the config type for value type, editor and
		// caption.
		if ( field != null )
		{
			valueType = ValueType.forLegacy( field.getType() );
			caption = field.getCaption();
			valueFormat = field;

			if ( field.getType() == 8 )
			{
				editorType = EditorType.DocumentLink;
				if ( field.hasValueSelection() )
				{
					String allowedDocumentType = field.getAllowedDocumentType();
					if ( allowedDocumentType != null )
					{
						String datastore = "Default";
						// An allowed type of the form "store.Type" names its datastore; without a
						// dot "Default" is used.
						if ( allowedDocumentType.indexOf( '.' ) != -1 )
						{
							datastore = J.beforeFirst( allowedDocumentType, "." );
							allowedDocumentType = J.afterFirst( allowedDocumentType, "." );
						}
						fieldDescription.setStateId( "gui_options_" + datastore + "_" + allowedDocumentType );
					}
				}
			}
			else
			{
				editorType = EditorType.forField( field, true );
			}

			Value subType = field.getProperty( "SubType" );
			if ( subType != null && subType.stringValue().equals( "DURATION" ) )
			{
				fieldDescription.setSubType( SubType.DURATION );
				// A null format shows days, the same as the default "2"; "0" shows hours and "4"
				// months with two decimals.
				fieldDescription.setShowDays( durationFormat == null || durationFormat.equals( "2" ) );
				fieldDescription.setShowHours( durationFormat != null && durationFormat.equals( "0" ) );
				fieldDescription.setShowMonths( durationFormat != null && durationFormat.equals( "4" ) );

				if ( fieldDescription.showMonths() )
					fieldDescription.setPrecision( 2 );

				// Hours per day come from the standard calendar when configured, otherwise from
				// the user's setting.
				if ( config.getUseStandardCalendar() )
				{
					fieldDescription.setHoursPerDay( projectile.getStandardCalendar().getWorkingHoursDay() );
				}
				else
				{
					fieldDescription.setHoursPerDay( application.getUserHoursPerDay() );
				}
			}

		}

		// A configured caption replaces the field caption; with neither, the column caption comes
		// from a null name.
		if ( col.caption != null || caption == null )
		{
			caption = Loc.name( col.caption );
		}

		fieldDescription.setValueType( valueType );

		ListColumn column = new ListColumn( name, caption, null, valueFormat, valueBasedFormats,
		                                    ColumnType.VALUE, null, showSum, editorType, null );
		column.setSortable( config.getColumnsSortable() );
		column.setVisible( !col.hidden );
		column.setHideable( col.hideable );
		column.setFieldDescription( fieldDescription );
		return column;
	}

	public boolean hasColumn( String name )
	{
		// False before the column config is built as well as for unknown columns.
		return columnConfig != null && columnConfig.getColumn( name ) != null;
	}

	private boolean showColumn( String name )
	{
		// Only the "planned" column depends on the detail plan mode; every other column is always
		// shown.
		if ( !"planned".equals( name ) )
		{
			return true;
		}

		DetailPlanMode showDetailPlan = config.getDetailPlanMode();
		if ( showDetailPlan == DetailPlanMode.Always )
		{
			return true;
		}
		else if ( showDetailPlan == DetailPlanMode.Never )
		{
			return false;
		}

		// In the remaining mode the column shows only when the configured mode matches the current
		// periodic or Gantt display.
		if ( isPeriodicMode() )
		{
			return showDetailPlan == DetailPlanMode.Periodic ? true : false;
		}
		else
		{
			return showDetailPlan == DetailPlanMode.Gantt ? true : false;
		}
	}

	protected void load( Document document )
	{
		// Undo is suspended so the field changes made while loading are not recorded as user
		// actions.
		undo.suspend();

		// A pending save mode of 1 is reset before reloading.
		if ( saveMode == 1 )
		{
			setMode( (byte) 0 );
		}

		load( document, (byte) 2 );

		// Timings load after the rows, because they look up views by ref and read their "preIdx".
		loadTimings();

		loadZones();

		loadTrackedTime();

		loadPlannedTime();

		undo.resume();
	}

	private void loadZones()
	{
		DateTime start = getDocument().dateValue( treeFieldName + "_start" );
		DateTime end = getDocument().dateValue( treeFieldName + "_end" );

		// Zones are rebuilt only when the visible range grows beyond what was loaded; scrolling
		// inside the loaded range reuses them.
		if ( rangeLoaded == null
		     || start.compare( rangeLoaded.getStart() ) < 0
		     || end.compare( rangeLoaded.getEnd() ) > 0 )
		{
			Date startDate = start.getTime();
			Date endDate = end.getTime();
			List<Zone> zones = new ArrayList<Zone>();

			zones.addAll( getWeekend( startDate, endDate ) );

			zones.addAll( getHoliday( startDate, endDate ) );

			zones.addAll( getAbsences( startDate, endDate ) );

			ValueList jsonZones = new ValueList();
			for ( Zone zone : zones )
			{
				jsonZones.add( new Value( zone.toString() ) );
			}
			getDocument().set( treeFieldName + "_zones", jsonZones );

			// Remembers the range the zones cover so the check above can skip reloading.
			rangeLoaded = new TimePeriod( start, end );
		}

	}

	private List<Zone> getWeekend( Date start, Date end )
	{
		List<Zone> zones = new ArrayList<Zone>();

		Iterator<Date> iterator = DateUtils.dates( start, end ).iterator();
		for ( ; iterator.hasNext() ; )
		{
			Date date = iterator.next();

			DateTime dateTime = new DateTime( date );
			// day of week: 7 = saturday, 1 = sunday
			if ( dateTime.get( 7 ) == 7 )
			{
				Zone zone = new Zone();
				zone.start = new Value( dateTime, (byte) 4 );

				// A Saturday zone consumes the next date as its end, so a full weekend gives one
				// zone; a Sunday is only reached on its own when the range starts on it.
				if ( iterator.hasNext() )
				{
					zone.end = new Value( new DateTime( iterator.next() ), (byte) 4 );
				}
				zones.add( zone );
			}
			else if ( dateTime.get( 7 ) == 1 )
			{
				Zone zone = new Zone();
				zone.start = new Value( dateTime, (byte) 4 );
				zones.add( zone );
			}
		}

		return zones;
	}

	private List<Zone> getHoliday( Date start, Date end )
	{
		List<Zone> zones = new ArrayList<Zone>();

		Query query = Query.create( false, "Holyday" );
		// Only holidays of the standard branch whose begin date lies in the range are shown.
		query.add( Query.exp( "Filiale", "=", new Value( projectile.getStandardFiliale() ) ) ); //$NON-NLS-1$
		query.add( Query.exp( "DateBegin", ">=", new Value( start ) ) ); //$NON-NLS-1$
		query.add( Query.exp( "DateBegin", "<=", new Value( end ) ) ); //$NON-NLS-1$
		CollectionDocument result = application.perform( query );

		for ( Document document : result )
		{
			Holiday holiday = new Holiday( document );

			Zone zone = new Zone();
			zone.start = new Value( holiday.getDate() );
			zone.text = holiday.getDescription();

			Color color = Gantt.HOLIDAY_COLOR;
			// Mode 1 marks a half holiday and gets its own color.
			if ( holiday.getMode() == 1 )
			{
				color = Gantt.HALF_HOLIDAY_COLOR;
			}
			zone.color = "#" + Value.toHex( color );

			zones.add( zone );
		}

		return zones;
	}

	private List<Zone> getAbsences( Date start, Date end )
	{
		List<Zone> zones = new ArrayList<Zone>();
		// The user's menu preference overrides the configured default for hiding absences.
		boolean hideAbsences = isUserPrefConfig( "menu", "hideAbsences", config.getHideAbsences() );
		if ( hideAbsences )
		{
			return zones;
		}

		Employee currentEmployee = projectile.getCurrentEmployee();
		boolean absencesManager = false;
		boolean absencesTeam = false;
		boolean absencesCaption = false;

		absencesManager = config.getAbsencesManager();
		absencesTeam = config.getAbsencesTeam();
		absencesCaption = config.getAbsencesCaption();

		Project project = (Project) ( getProject().getEntity() );
		EntityList<Employee> employees = project.getProjectTeam();
		for ( Employee employee : employees )
		{
			DateList<WorkingTime> absences = employee.findAbsences( start, end );

			for ( Iterator<WorkingTime> iterator = absences.values().iterator(); iterator.hasNext(); )
			{
				WorkingTime absence = iterator.next();
				WorkingTimeMode mode = absence.getMode();
				Value date = new Value( new DateTime( absence.getDate() ), (byte) 4 );

				for ( Gui5EnabledView view : getViewList() )
				{
					// Rows not yet persisted have no entity in the store and get no absence zones.
					if ( view.getDocument().getChangeState().notPersistent() )
					{
						continue;
					}

					Entry entry = (Entry) view;

					Job job = null;
					if ( entry instanceof ProcessEntry )
					{
						de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entry.getEntity();
						// A process shows an absence only when it has exactly one job, since only
						// then is there a single employee to match.
						if ( process.getJobs().size() == 1 )
						{
							job = (Job) process.getJobs().get( 0 );
						}
					}
					else if ( entry instanceof JobEntry )
					{
						job = (Job) entry.getEntity();
					}
					else
					{
						continue;
					}

					if ( job != null && employee.equals( job.getEmployee() ) )
					{
						if ( job.getProject() == null )
						{
							// A job without a project is logged and skipped, since the manager and
							// team checks need its project.
							application.log( "job without project detected: " + job );
							continue;
						}

						EntityList<Employee> projectManagers = job.getProject().getProjectManagers();
						EntityList<Employee> projectTeam = job.getProject().getProjectTeam();
						// With the manager or team option on, absences are shown only to users who
						// are managers or team members of the job's project.
						if ( ( absencesManager && !projectManagers.contains( currentEmployee ) ) || ( absencesTeam && !projectTeam.contains( currentEmployee ) ) )
						{
							continue;
						}

						Zone zone = new Zone();
						zone.start = date;
						zone.entry = view.getRef().toString();

						if ( absencesCaption )
						{
							zone.text = absence.getCaption( false );
						}
						else
						{
							zone.text = Loc.name( "Away" ).toString( application );
						}

						Color color = ProcessTimeLine.getValueBasedAbsenceColor( absence, projectile );
						// Half-day absences use the partial color regardless of the value-based
						// color.
						if ( mode == WorkingTimeMode.HALF_DAY )
						{
							color = Gantt.PARTIAL_ABSENCE_COLOR;
						}
						zone.color = "#" + Value.toHex( color );

						zones.add( zone );
					}
				}
			}
		}
		return zones;
	}

	private void loadTimings()
	{
		// Timings are rebuilt from scratch; a shared cache avoids loading the same entities once
		// per row.
		timings.clear();
		EntityCache cache = new EntityCache();
		for ( Gui5EnabledView view : getViewList() )
		{
			Entity entity = ( (Entry) view ).getEntity();
			if ( entity instanceof Linkable )
			{
				addTimings( ( (Linkable) entity ).getIncomingTimings( cache ) );
			}
		}
		fetchPredecessors();
		fetchTimings();
	}

	private void fetchPredecessors()
	{
		// Removed timings are included so a row whose last predecessor was removed still gets its
		// "pre" text reset to empty.
		Set<Gui5Ref> nextRefs =
				new HashSet<Gui5Ref>( removedTimings.size() + timings.size() );

		nextRefs.addAll( removedTimings.keySet() );
		nextRefs.addAll( timings.keySet() );

		for ( Gui5Ref next : nextRefs )
		{
			Gui5EnabledView view = getView( next );
			if ( view != null )
			{
				StringList prevs = new StringList( ", " );
				Map<Gui5Ref, Timing> map = timings.get( next );
				if ( map != null )
				{
					for ( Timing timing : map.values() )
					{
						Gui5EnabledView prev = getView( timing.prev );
						// End-start is the default link type and is shown as the bare index; other
						// types append their caption, e.g. "3" versus "3" plus the start-start
						// caption.
						String type = timing.type == ProjectOrder.EndStart ? "" : timing.type.getCaption( application );
						prevs.add( prev.getFieldValue( "preIdx" ).stringValue() + type );
					}
				}

				view.setFieldValue( "pre", new Value( prevs.toString() ) );
				// Marked unchanged because this text is derived from the timings, not an edit to
				// be saved.
				view.getFieldValue( "pre" ).setUnchanged();
			}
		}
	}

	private void fetchTimings()
	{
		ValueList value = new ValueList();
		for ( Map<Gui5Ref, Timing> list : timings.values() )
		{
			for ( Timing timing : list.values() )
			{
				Gui5EnabledView next = getVisible( timing.next );
				Gui5EnabledView prev = getVisible( timing.prev );

				// Only when an end sits under a collapsed node is the timing redrawn between the
				// visible ancestors; if both ends fold into the same ancestor it would link a row
				// to itself, so it is dropped.
				if ( next != null || prev != null )
				{
					if ( J.equal( next, prev ) )
					{
						timing = null;
					}
					else
					{
						// A missing visible ancestor falls back to the real view, so an end that
						// is not hidden keeps its own row.
						timing =
								new Timing( Integer.valueOf( timing.id ),
								            timing.entity,
								            (Gui5EnabledView) J.onNull( prev, getView( timing.prev ) ),
								            (Gui5EnabledView) J.onNull( next, getView( timing.next ) ) );
					}
				}

				if ( timing != null )
				{
					value.add( new Value( timing.toString() ), (byte) 1 );
				}
			}
		}
		setFieldValue( treeFieldName + "_timings", new Value( value ) );
	}

	/**
	 * Returns the topmost collapsed ancestor of the given ref, or null if all ancestors are expanded.
	 */
	private Gui5EnabledView getVisible( Gui5Ref ref )
	{
		List<Gui5EnabledView> parents = new ArrayList<Gui5EnabledView>();

		Gui5EnabledView parent;
		while ( ( parent = getParentView( ref ) ) != null )
		{
			parents.add( parent );
			ref = parent.getRef();
		}

		// The null entry makes the loop below look up the root structure for the outermost
		// ancestor.
		parents.add( null );

		// Walks from the root down: index i is an ancestor and i-1 its child, so the first
		// collapsed node found is the topmost one; the null added last stands for the root level.
		for ( int i = parents.size() - 1; i > 0; --i )
		{
			Gui5EnabledView view = parents.get( i );
			parent = parents.get( i - 1 );

			for ( StructureInfo info : getStructure( view != null ? view.getRef() : null ) )
			{
				if ( info.getRef().equals( parent.getRef() ) )
				{
					if ( !info.getExpanded() )
					{
						return parent;
					}
					else
					{
						break;
					}
				}
			}
		}
		return null;
	}

	private void addTimings( EntityList<ProjectTiming> list )
	{
		for ( ProjectTiming timing : list )
		{
			addTiming( timing );
		}
	}

	/**
	 * Adds the timing without explicit predecessor and successor views.
	 */
	private Timing addTiming( ProjectTiming timing )
	{
		return addTiming( timing, null, null );
	}

	/**
	 * One colored band in the chart; serialized to JSON for the client, with end left null for
	 * single-day zones and entry set only for absences tied to a row.
	 */
	class Zone
	{
		public Value start;
		public Value end;
		public String text;
		public String color;
		public String entry;

		@Override
		public String toString()
		{
			return Pojos.createJson( this ).toString();
		}
	}
}
