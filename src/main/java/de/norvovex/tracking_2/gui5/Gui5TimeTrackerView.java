package de.norvovex.tracking_2.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.chart.Chart;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.TimeTrackerView;
import de.norvovex.util.TimeTrackerUtils;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.TimetrackingConfirmation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.Calendar;

/**
 * The time tracker in the web client: its entries of each day as rows (DayList: Date, What, Start,
 * End, Time, Note). Its static members are the dialogs of the time tracker: requesting more
 * planned time on a job, confirming the hours of a period, closing tracking up to a date, and the
 * input of the charts started from it.
 */
public class Gui5TimeTrackerView extends View {

	private final TimeTrackerBase model;
	/**
	 * Job id to job caption. It is filled for every job in the constructor and read by the day
	 * list.
	 */
	private final Map<String, String> captions = new HashMap<String, String>();
	/**
	 * Job caption to job id, the reverse of captions, filled by DayList.getJobCaption.
	 */
	private final Map<String, String> jobIds = new HashMap<String, String>();
	private final MemorySensitiveCache<String, ValueList> occupationsCache = new MemorySensitiveCache<String, ValueList>();
	private final SimpleColumnConfig columnConfig;
	private final List<DayListRow> rows = new ArrayList<DayListRow>();

	/** The rows of the tracker's entries, each shown as a DayListRow. */
	public Gui5TimeTrackerView( Application application, TimeTrackerBase model ) {
		super( application );
		this.model = model;
		setCaption( application.getCaption( "Document", "TimeTracker" ) + " " + model.getEmployee().getDisplayName( false ) );
		// Fills captions and jobIds for every job up front, so later lookups find them cached.
		for( int j = 0; j < model.jobCount(); j++ ) {
			String job = model.getJob( j ).stringValue( "Job" );
			DayList.getJobCaption( job, captions, jobIds, model, application );
		}
		columnConfig = new SimpleColumnConfig( application );
		// model must already be set here, because getSelectionValues reads its jobs and other
		// names.
		DayList.createColumnConfig( 0, 0, columnConfig, model, application, occupationsCache, getSelectionValues(), null );
		Document document = getDocument();
		// DayList must exist on the document before reloadDayListRows clears and fills its
		// collection.
		document.addValue( "DayList", (byte) 7 );
		reloadDayListRows();
	}

	/** The captions of the jobs by their ids. */
	public Map<String, String> getCaptions() {
		return captions;
	}

	/** The customer the job's project is for, as the one choice of the row. */
	public ValueList getCustomers( String what ) {
		return TimeTrackerUtils.getCustomers( what, getApplication(), null );
	}

	public SimpleColumnConfig getDayListColumnConfig() {
		return columnConfig;
	}

	/** Whether a row's ticket and occupation are cleared when its job changes to one they don't fit. */
	public boolean getDayListRowClearValues() {
		return model.getConfig().getDayListRowClearValues();
	}

	/** The first of the employee's jobs the ticket is for (the ticket's Jobs); a null value if none. */
	public Value getJobForTicket( Value ticket ) {
		try {
			// A missing ticket link or document ends in the catch, and the null value is returned.
			Document document = getApplication().getDocument( ticket.documentLinkValue() );
			for( Value job : document.collectionValue( "Jobs" ) ) {
				// Jobs without a link are skipped. The first match in the order of the ticket's
				// Jobs wins.
				if( job.documentLinkValue() != null && isJob( job.documentLinkValue().getId() ) ) {
					return new Value( job.documentLinkValue().getId() );
				}
			}
		} catch( Exception ex ) {
			getApplication().log( ex );
		}
		return new Value( Value.STRING );
	}

	/** The tickets for the job (whose Jobs hold it); for no job the tickets of all the employee's jobs. */
	public ValueList getJobTickets( String what ) {
		ValueList tickets = new ValueList( getApplication() );
		// All tickets are loaded and filtered here, so the cost grows with the number of tickets.
		Query query = Query.create( false, "Ticket" );
		for( Document ticket : getApplication().performQuery( query ) ) {
			for( Value job : ticket.collectionValue( "Jobs" ) ) {
				String id = job.documentLinkValue() == null ? null : job.documentLinkValue().getId();
				if( id != null && ( what == null ? isJob( id ) : what.equals( id ) ) ) {
					tickets.add( new Value( new DocumentLink( ticket ) ) );
					// One match is enough; the break keeps a ticket from being added twice.
					break;
				}
			}
		}
		return tickets;
	}

	/** The color rows of jobs on funded projects are marked with (system setting MarkFundedJobs); null for no marking. */
	public Color getMarkFundedJobs() {
		Value color = getApplication().getSystemProperty( "MarkFundedJobs" );
		// An unset property gives null, so no rows are marked.
		return color.isNull() ? null : color.colorValue();
	}

	public boolean getOnlyOccupationsUsedInProject() {
		return model.getConfig().getOnlyOccupationsUsedInProject();
	}

	public boolean getOnlySubOccupationsJob() {
		return model.getConfig().getOnlySubOccupationsJob();
	}

	/** The occupations the job's project prices. */
	public ValueList getProjectOccupations( String what ) {
		return TimeTrackerUtils.getProjectOccupations( what, getApplication(), occupationsCache );
	}

	/** What a row may be: the employee's jobs (by id) and the presences and other names of the tracker. */
	public ValueList getSelectionValues() {
		ValueList values = new ValueList( getApplication() );
		for( int j = 0; j < model.jobCount(); j++ ) {
			values.add( new Value( model.getJob( j ).stringValue( "Job" ) ) );
		}
		for( Value name : model.getOtherNames() ) {
			values.add( new Value( name ) );
		}
		return values;
	}

	/** The customers the job's project is served for. */
	public ValueList getServiceCustomers( String what ) {
		return TimeTrackerUtils.getServiceCustomers( what, getApplication(), null );
	}

	/** The occupations below the job's occupation (its SubOccupations). */
	public ValueList getSubOccupations( String what ) {
		ValueList occupations = new ValueList( getApplication() );
		try {
			Document job = model.getJobInternal( model.getJobIndexInternal( what ) );
			if( job != null && job.documentLinkValue( "Occupation" ) != null ) {
				for( Value occupation : getApplication().getDocument( job.documentLinkValue( "Occupation" ) ).collectionValue( "SubOccupations" ) ) {
					occupations.add( occupation );
				}
			}
		} catch( Exception ex ) {
			// Any failure is logged, and the list is returned as far as it was filled by then.
			getApplication().log( ex );
		}
		return occupations;
	}

	/** The sum a row counts to: the time of jobs, of presences or of other entries. */
	public Value getSumGroup( TTType type, String what ) {
		// Rows of the same type share one group name, so their times sum together. A null type
		// gives a null string value.
		return type == null ? new Value( Value.STRING ) : new Value( type.name() );
	}

	public TTType getType( String what ) {
		return model.getModel().getType( what );
	}

	/** Whether the day list shows the column (any case). */
	public boolean hasDayListColumn( String column ) {
		for( Value shown : DayList.getOrderOfColumns( getApplication(), model.getConfig() ) ) {
			if( shown.stringValue().equalsIgnoreCase( column ) ) {
				return true;
			}
		}
		return false;
	}

	public boolean isJob( String what ) {
		// A null what is never a job, and the model is not asked.
		return what != null && getType( what ) == TTType.JOB;
	}

	/** The caption of the row's day (Caption_ and its date): the hours of the day's job rows. */
	public void updateDayCaption( DayListRow row ) {
		Value date = row.getDocument().getValue( "Date" );
		// Sums the Time of every row on the same date whose What is a job, including the given
		// row. Presences and other entries don't count. For example, job rows of 2.5 and 3.0 h
		// plus a presence of 8.0 h make "...: 5.5 h".
		double hours = 0;
		for( DayListRow other : rows ) {
			Document document = other.getDocument();
			if( document.getValue( "Date" ).equals( date ) && isJob( document.stringValue( "What" ) ) ) {
				hours += document.doubleValue( "Time" );
			}
		}
		String day = date.isNull() ? "" : date.dateTimeValue().getDateString();
		// The double is appended as it is, so 5 hours shows as "5.0 h". A row without a date
		// writes the key "Caption_" with an empty day.
		getDocument().setValue( "Caption_" + day, day + ": " + hours + " h" );
	}
	/**
	 * Saves the hours confirmed in the dialog as the user's TimeTrackingConfirmation, starts the
	 * TimetrackingConfirmation workflow over the dialog's period (Selection) with its hours and
	 * closes it.
	 */
	public static void confirmHours( Application application, View view ) throws Exception {
		Document confirmation = application.create( "TimeTrackingConfirmation" );
		Document values = view.getDocument();
		Map<String, Object> args = new HashMap<String, Object>();
		for( String field : values.names() ) {
			// Every field of the dialog goes both into the record and into the workflow arguments.
			confirmation.setValue( field, values.getValue( field ) );
			args.put( field, values.getValue( field ) );
		}
		// Set after the copy, so an Employee field of the dialog is replaced by the current user.
		confirmation.setValue( "Employee", new DocumentLink( application.getComponentOfType( Projectile.class ).getUser() ) );
		// Saved before the workflow starts. If starting throws, the record stays and the dialog
		// remains open.
		confirmation.save();
		// Put after the copy, so these keys win over dialog fields of the same name.
		args.put( TimetrackingConfirmation.RESTRICT_PERIOD, values.stringValue( "Selection" ) );
		args.put( "overtime", values.getValue( "OverTimeMonth" ) );
		args.put( "overtime sum", values.getValue( "OverTimeSum" ) );
		args.put( "transfer time", values.getValue( "TransferHours" ) );
		args.put( "payout time", values.getValue( "PayOutHours" ) );
		args.put( "forfeit time", values.getValue( "ForfeitHours" ) );
		startConfirmation( application, args );
		application.close( view );
	}

	/**
	 * Starts the TimetrackingConfirmation workflow, which restricts the tracking: from the view's
	 * TrackingRestriction to its NextTrackingRestriction where that is set, else over the period
	 * its TimeTrackerConfirmationAction names.
	 */
	public static void continueWorkflow( Document document, Document employee, Application application ) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		DateTime next = document.dateTimeValue( "NextTrackingRestriction" );
		// With a next restriction the workflow gets an explicit begin and end; otherwise it gets
		// only the named period.
		if( next != null ) {
			args.put( TimetrackingConfirmation.BEGIN_VAR, document.dateTimeValue( "TrackingRestriction" ) );
			args.put( TimetrackingConfirmation.END_VAR, next );
		} else {
			args.put( TimetrackingConfirmation.RESTRICT_PERIOD, document.stringValue( "TimeTrackerConfirmationAction" ) );
		}
		startConfirmation( application, args );
	}

	/** Starts the TimetrackingConfirmation workflow with the arguments. */
	private static void startConfirmation( Application application, Map<String, Object> args ) {
		// The config is found by client id and by the enum constant's name.
		WorkflowConfig config = (WorkflowConfig) application.getComponentOfType( WorkflowConfigRealm.class ).find( application.getClientId(),
				WorkflowConfigRealmType.WORKFLOW_CONFIG, ProjectileWorkflow.Type.TimetrackingConfirmation.name() );
		application.getComponentOfType( WorkflowStarting.class ).startWorkflow( application, config, args, AfterWorkflowStart.NO_ACTION );
	}

	/**
	 * The dialog asking for more planned time on the job: the job, the employee, the planned time
	 * left (RemainingPlan) and the hours asked for (AdditionalPlan).
	 */
	public static View creatAdditionalPlanRequestDialog( Document job, Document employee, double remainingPlan,
			Application application ) {
		View dialog = new View( application );
		dialog.setCaption( application.getCaption( "TimeTracker", "Request additional planned time" ) );
		Document document = dialog.getDocument();
		document.setValue( "Job", new DocumentLink( job ) );
		document.setValue( "Employee", new DocumentLink( employee ) );
		document.setValue( "RemainingPlan", remainingPlan );
		// Starts at 0, so requestAdditionalPlan refuses a dialog left unchanged.
		document.setValue( "AdditionalPlan", 0.0 );
		return dialog;
	}

	/**
	 * The input of the chart: the employee (Inputdata) and the period (Start, End) from the first of
	 * the month up to today, or yesterday.
	 */
	public static View createChartInputDialog( String chartName, boolean yesterdayAsEnd, Document employee,
			Application application ) {
		View dialog = new View( application );
		dialog.setCaption( application.getCaption( "Chart", chartName ) );
		DateTime end = new DateTime();
		end.setMidnight( false );
		if( yesterdayAsEnd ) {
			end.add( Calendar.DAY_OF_MONTH, -1 );
		}
		DateTime begin = new DateTime( end );
		// begin copies end, so both always lie in one month. On the 1st with yesterdayAsEnd, end
		// is the last day of the previous month and begin is that month's 1st. Without it, begin
		// and end are both today.
		begin.set( Calendar.DAY_OF_MONTH, 1 );
		Document document = dialog.getDocument();
		document.setValue( "Chart", chartName );
		// Inputdata must exist before the employee link is added to its collection.
		document.addValue( "Inputdata", (byte) 7 );
		document.collectionValue( "Inputdata" ).add( new Value( new DocumentLink( employee ) ) );
		document.setValue( "Start", begin );
		document.setValue( "End", end );
		return dialog;
	}

	/** The choices of periods to confirm (collection AllowedConfirmationActions, the time tracker's TimeTrackerConfirmationAction offers). */
	public static void prepareActionCollection( Application application ) {
		ValueListImpl actions = new ValueListImpl( application );
		actions.add( new Value( "LastCalendarMonth" ) );
		actions.add( new Value( "ActualMonth" ) );
		application.getCollectionManager().setCollection( "AllowedConfirmationActions", actions );
	}

	/**
	 * Reads the tracker anew (only its times with timesOnly, its day list with reloadDayList) and,
	 * with redisplay, shows it again.
	 */
	public void reload( boolean timesOnly, boolean reloadDayList, boolean redisplay ) {
		model.reload( timesOnly, reloadDayList );
		// Without reloadDayList the rows keep their old documents.
		if( reloadDayList ) {
			reloadDayListRows();
		}
		if( redisplay ) {
			redisplay( true );
		}
	}

	/** Builds the DayList rows (anew) from the tracker's entries. */
	private void reloadDayListRows() {
		Document document = getDocument();
		// Both are cleared and filled together, so rows matches the DayList collection one to one.
		// updateDayCaption sums over rows.
		document.collectionValue( "DayList" ).clear();
		rows.clear();
		for( int d = 0; d < model.getDayCount(); d++ ) {
			for( DependentTimePeriod period : model.getDay( d ).getPeriods( true, true, true ) ) {
				Document row = new Document( getApplication() );
				row.setValue( "Date", model.getDate( d ) );
				row.setValue( "What", period.getName() );
				// Hours-only periods get no Start and End, while Time is set on every row.
				if( !period.isHoursOnly() ) {
					row.setValue( "Start", period.getStart() );
					row.setValue( "End", period.getEnd() );
				}
				row.setValue( "Time", period.getHours() );
				row.setValue( "Note", period.getNote() );
				row.setValue( "SumGroup", getSumGroup( period.getType(), period.getName() ) );
				document.collectionValue( "DayList" ).add( new Value( row ) );
				rows.add( new DayListRow( row, this ) );
			}
		}
	}

	/**
	 * Saves the request for the additional planned time of the dialog (AdditionalPlanRequest) and
	 * closes it; false when no hours were asked for.
	 */
	public static boolean requestAdditionalPlan( Application application, View view, TimeTrackerBase model ) throws Exception {
		Document document = view.getDocument();
		// Zero or negative hours are refused, nothing is saved and the dialog stays open.
		if( document.doubleValue( "AdditionalPlan" ) <= 0 ) {
			return false;
		}
		Document request = application.create( "AdditionalPlanRequest" );
		request.setValue( "Job", document.documentLinkValue( "Job" ) );
		request.setValue( "Employee", new DocumentLink( model.getEmployee() ) );
		request.setValue( "Hours", document.doubleValue( "AdditionalPlan" ) );
		// The request is dated at the moment of saving.
		request.setValue( "Date", new DateTime() );
		request.save();
		application.close( view );
		return true;
	}

	/**
	 * Runs the chart (a class of the charts package with a constructor taking the application) on
	 * the input of the source view and shows its result; a chart of no such class is an error message.
	 */
	public static void startChart( View source, String chartName, TimeTrackerBase model, Application application,
			TimeTrackerView timeTrackerView ) throws Exception {
		Class<?> chartClass;
		try {
			// chartName is appended to this package, so only classes in it can be run.
			chartClass = Class.forName( "de.norvovex.charts." + chartName );
		} catch( ClassNotFoundException ex ) {
			source.showError( new LocalizedString( "Error", "Cannot find specified Chart '$0'", chartName ) );
			return;
		}
		// A class without a constructor taking Application, or one that is not a Chart, throws
		// here instead of showing the message.
		Chart chart = (Chart) chartClass.getConstructor( Application.class ).newInstance( application );
		chart.setPerformingSource( "TimeTracker" );
		DocumentBasedChartParameters parameters = new DocumentBasedChartParameters( source.getDocument() );
		// Report-based charts show their own result, and execute is not called for them.
		if( chart instanceof ReportBasedChart ) {
			( (ReportBasedChart<DocumentBasedChartParameters>) chart ).doChart( parameters, source );
			return;
		}
		ChartResult result = chart.execute( parameters, true );
		// A null result shows nothing.
		if( result != null ) {
			if( result.getValid() ) {
				application.show( result.getView() );
			} else {
				source.showError( result.getErrorMessage() );
			}
		}
	}
}
