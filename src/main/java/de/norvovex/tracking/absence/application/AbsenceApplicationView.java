package de.norvovex.tracking.absence.application;

import com.infodesire.bsmcommons.StringList;
import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.components.InstantiatingComponent;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.RapidView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.BaseIOException;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateListImpl;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.calendar.Calendar;
import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.gantt.GanttRow;
import de.norvovex.gantt.dialog.GanttDialog;
import de.norvovex.gantt.dialog.GanttDialogController;
import de.norvovex.gantt.dialog.GanttImage;
import de.norvovex.gantt.impl.SimpleGanttConfiguration;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.CalendarDocument;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.model.IncludeWorkingTimes;
import de.norvovex.pmkernel.util.CompensationUtils;
import de.norvovex.pmkernel.util.EmployeeUtils;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.CurrentEmployeeAdapter;
import de.norvovex.projectile.Projectile;
import de.norvovex.workflow.access.ProjectileWorkflowAcl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class AbsenceApplicationView extends View
	implements ProjectileWorkflowAcl, ApplicationComponent, InstantiatingComponent,
	GanttDialog {

	private GanttImage holidayImage;
	private AbsenceGanttDialogModel model;
	private GanttDialogController controller;

	public static final Gui5Ref REF = new Gui5Ref( AbsenceApplicationView.class );

	public AbsenceApplicationView( final WebBasedApplication application,
		final CurrentEmployeeAdapter employeeAdapter ) throws BaseIOException {

		this( application, employeeAdapter, null, null );

	}

	public AbsenceApplicationView( final WebBasedApplication application,
		final CurrentEmployeeAdapter employeeAdapter, final Employee employeeConcerned,
		Document document )
		throws BaseIOException {

		super( application, REF );

		Employee employee = employeeAdapter.getEmployee();
		if ( employeeConcerned != null ) {
			employee = employeeConcerned;
		}

		final ProjectWorkflowConfig projectWorkflowConfig =
			(ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );

		final ConfigDatastore configDatastore =
			(ConfigDatastore) application.getComponentOfType( ConfigDatastore.class );
		final Document visual = configDatastore.getConfigDocument( "Visual", "Default" );

		final CollectionManager collectionManager = application.getCollectionManager();

		final Projectile projectile = (Projectile) application
			.getComponentOfType( Projectile.class );

		final Set<String> ravDefinitions = new HashSet<String>();

		Collection relevantAbsences = projectWorkflowConfig.getRelevantAbsences();

		boolean absenceApplicationStarted = false;
		boolean deletionStarted = false;

		DateTime startDTApply = application.getLocalTime().now();
		DateTime endDTApply = application.getLocalTime().now();

		DateTime startDTDelete = null;
		DateTime endDTDelete = null;

		String choice = null;

		if ( document != null && document.hasValue( "AppliedHasStarted" ) ) {
			absenceApplicationStarted = document.booleanValue( "AppliedHasStarted" );
		}
		
		if ( document != null && document.hasValue( "DeletionHasStarted" ) ) {
			deletionStarted = document.booleanValue( "DeletionHasStarted" );
		}

		if ( document != null && document.hasValue( "ApplyFrom" ) ) {
			startDTApply = document.dateValue( "ApplyFrom" );
		}

		if ( document != null && document.hasValue( "ApplyTo" ) ) {
			endDTApply = document.dateValue( "ApplyTo" );
		}

		if ( document != null && document.hasValue( "RemoveFrom" ) ) {
			startDTDelete = document.dateValue( "RemoveFrom" );
		}

		if ( document != null && document.hasValue( "RemoveTo" ) ) {
			endDTDelete = document.dateValue( "RemoveTo" );
		}

		if ( document != null && document.hasValue( "ChoiceOfAbsence" ) &&
			!document.getValue( "ChoiceOfAbsence" ).isNull() ) {
			choice = document.stringValue( "ChoiceOfAbsence" );
		}

		// The incoming document has been read into locals above, and from here on the view's own
		// document replaces it. All later addValue and setValue calls write to this view document.
		document = getDocument();

		if ( projectWorkflowConfig.getShowButtonAbsentTimesSheet() && absenceApplicationStarted ) {
			ravDefinitions.add( "SHOW_BUTTON_ABSENT_TIMES" );
		}
		else {
			ravDefinitions.add( "DO_NOT_SHOW_BUTTON_ABSENT_TIMES" );
		}
		
		if ( projectWorkflowConfig.getShowButtonAbsentTimesSheet() && deletionStarted ) {
			ravDefinitions.add( "SHOW_BUTTON_ABSENT_TIMES_DELETE" );
		}
		else {
			ravDefinitions.add( "DO_NOT_SHOW_BUTTON_ABSENT_TIMES_DELETE" );
		}

		if ( relevantAbsences.contains( new Value( WorkingTimeType.SCHEDULED_VACATION.getName() ) ) ) {
			ravDefinitions.add( "USE_SCHEDULED_VACATION" );
		}

		final boolean useExtraField1 = projectWorkflowConfig.getApplicationExtraField1();

		final boolean useExtraField2 = projectWorkflowConfig.getApplicationExtraField2();

		final boolean useExtraField3 = projectWorkflowConfig.getApplicationExtraField3();

		if ( useExtraField1 ) {
			ravDefinitions.add( "USE_EXTRA_FIELD1" );
		}

		if ( useExtraField2 ) {
			ravDefinitions.add( "USE_EXTRA_FIELD2" );
		}

		if ( useExtraField3 ) {
			ravDefinitions.add( "USE_EXTRA_FIELD3" );
		}

		if ( projectWorkflowConfig.getMandatoryLeaveDays() > 0 ) {
			ravDefinitions.add( "USE_MANDATORY_LEAVE" );
			// The MandatoryLeave field is added only when mandatory leave days are configured, so
			// that the RAV definition USE_MANDATORY_LEAVE and the field appear together.
			document.addValue( "MandatoryLeave", new Value( (byte) 3 ), false );
		}

		if ( projectWorkflowConfig.getShowBookings() ) {
			ravDefinitions.add( "SHOW_BOOKINGS" );
		}
		
		
		final String selectToDeleteAbsences = projectWorkflowConfig.getSelectToDeleteAbsences();
		
		// Deletion by selection is enabled only when the setting equals the string "1"; any other
		// value, including null, leaves it off.
		if ( J.equal( selectToDeleteAbsences, "1" ) ) {
			
			ravDefinitions.add( "SELECT_TO_DELETE_ABSENCES" );
			
			document.addValue( "ToDeleteAbsences", 
				new Value( (byte) 0 ) );
			
			// Only holidays from now on are offered for deletion, and each merged period becomes
			// one entry of the shared ToDeleteAbsences collection.
			final DateList<WorkingTime> absences = employee.findAbsences( 
				application.now().getTime(), null, 
				WorkingTimeType.HOLIDAY );
			
			final SortedSet<TimePeriod> periods = createTimePeriods( absences, employee, projectile );
			
			final String collectionName = "ToDeleteAbsences";
			final ValueList collection = collectionManager
				.getCollection( collectionName );
			// The collection comes from the shared collection manager, so it is cleared first to
			// drop entries left by an earlier employee or an earlier opening of the view.
			collection.clear();
			
			for ( final TimePeriod period : periods ) {
				collection.add( period.toString( (byte) 5 ) );
			}
			
			document.setProperty( "ToDeleteAbsences", "Collection",
				new Value( collectionName ) );
		}

		final String ravFile = projectWorkflowConfig.getAbsenceApplicationRav();

		try {
			final RapidView rapidView = new RapidView( application,
				AbsenceApplicationView.class, ravFile, ravDefinitions );
			// The view layout has to be installed before the get(...) lookups of named components
			// further down. An IOException is only logged, and later get calls may then find no
			// component.
			rapidView.install( this );
		}
		catch ( final IOException ex ) {
			application.log( ex );
		}

		final String collectionName = "ApplyForAbsences";
		final ValueList absences = collectionManager.getCollection( collectionName );
		absences.clear();

		for ( final Object absenceType : relevantAbsences ) {
			absences.add( (Value) absenceType );
		}

		document.addValue( "ChoiceOfAbsence", new Value( choice == null ? 
			WorkingTimeType.HOLIDAY.toString() :
			choice), false );
		document.setProperty( "ChoiceOfAbsence", "Collection", new Value( collectionName ) );
		document.setProperty( "ChoiceOfAbsence", "CaptionsCategory",
			new Value( "Value.Presence" ) );
		// With one absence type or none there is nothing to choose, so the selector is disabled.
		if ( absences.size() <= 1 ) {
			document.setProperty( "ChoiceOfAbsence", "Enabled", new Value( false ) );
		}

		final String absenceComment = projectWorkflowConfig.getAbsenceComment();
		if ( !J.isNull( absenceComment ) ) {
			document.addValue( "Comment", new Value( absenceComment ), false );
		}
		else {
			document.addValue( "Comment", new Value( "" ), false );
		}
		
		final String commentsListName = "AbsenceApplicationComment";
		final ValueList commentsLists = collectionManager.getCollection(commentsListName);
		
		if ( commentsLists != null && commentsLists.size() > 0 ) {
			document.setProperty( "Comment", "Collection",
				new Value( commentsListName ) );
		}

		// addValue with false presumably keeps a value that already exists, while setValue then
		// applies the dates restored from the incoming document. The dates to delete stay empty
		// unless they were restored.
		document.addValue( "ApplyFrom", new Value( (byte) 4 ), false );
		if ( startDTApply != null ) {
			document.setValue( "ApplyFrom", startDTApply );
		}

		document.addValue( "ApplyTo", new Value( (byte) 4 ), false );
		if ( endDTApply != null ) {
			document.setValue( "ApplyTo", endDTApply );
		}

		document.addValue( "RemoveFrom", new Value( (byte) 4 ), false );
		if ( startDTDelete != null ) {
			document.setValue( "RemoveFrom", startDTDelete );
		}

		document.addValue( "RemoveTo", new Value( (byte) 4 ), false );
		if ( endDTDelete != null ) {
			document.setValue( "RemoveTo", endDTDelete );
		}

		document.addValue( "Employee",
			new Value( ( (EmployeeDocument) employee ).getDocument().createDocumentLink() ),
			false );

		if ( useExtraField1 ) {
			document.addValue( "EF1", new Value( (byte) 0 ), false );
			document.setProperty( "EF1", "Size", new Value( "100" ) );
		}
		if ( useExtraField2 ) {
			document.addValue( "EF2", new Value( (byte) 4 ), false );
		}
		if ( useExtraField3 ) {
			document.addValue( "EF3", new Value( (byte) 0 ), false );
			document.setProperty( "EF3", "Size", new Value( "100" ) );
		}
		
		// Must run after the Employee link and the date fields are in place, since calculateDays
		// fills the holiday totals into this same document.
		AbsenceApplicationView.calculateDays( document, employee );

		DateTime start = application.getLocalTime().now();
		DateTime end = application.getLocalTime().now();
		// six months ahead
		end.add( 2, 6 );

		final List<GanttRow> rows = listAbsences( relevantAbsences, employee, start, end,
			application );

		DateTime today = application.getLocalTime().now();
		// Today is set back to midnight so the Gantt marker falls on the start of the day.
		today.setMidnight( false );

		final GanttConfiguration ganttConfiguration = new SimpleGanttConfiguration();

		model = new AbsenceGanttDialogModel(
			document,
			ganttConfiguration,
			rows,
			today.getTime(),
			employee );
		model.setStart( start.getTime() );
		model.setEnd( end.getTime() );
		
		// Width priority: the configured AbsencesAppWidth from the Visual config first, otherwise
		// 800 under gui5, otherwise 1245.
		int absencesApplicationWidth = 1245;
		
		if ( visual != null && visual.hasValue( "AbsencesAppWidth" ) && 
			J.notNull( visual.getValue( "AbsencesAppWidth" ) ) ) {
			absencesApplicationWidth = visual.intValue( "AbsencesAppWidth" );
		}
		else if ( application.gui5() ) {
			absencesApplicationWidth = 800;
		}
		
		model.setWidth( absencesApplicationWidth );
		model.setLineHeight( 16 );

		holidayImage = new AbsenceImage( projectile, application, model, rows );
		// The image is drawn before update(), which registers the image file and points the label
		// at it.
		holidayImage.drawGantt();

		controller = new AbsenceGanttDialogController( application, model, this );

		setActionListener( controller );
		
		final boolean useDelegation = projectile.getSettings().getAbsenceApplicationNeedsDelegation();
		
		get( "ManageDelegations" ).setVisible( useDelegation );
		
		if ( application.gui5() ) {
			get("CreateDelegation").setVisible(
				useDelegation &&
				application.getUser().getCreatableDocuments(
					application.getAccessManager() ).contains("Delegation") );
		}

		// update() also re-shows the view under gui5, and the show call that follows displays it
		// once more.
		update();

		application.show( this );

	}
	
	private SortedSet<TimePeriod> createTimePeriods( DateList<WorkingTime> absences,
		Employee employee, Projectile projectile ) {

		Document calendarDoc = ( (CalendarDocument) employee.getCalendar() )
			.getDocument();
		Calendar calUtil = new Calendar( calendarDoc );
		Document employeeDoc = ((EmployeeDocument) employee).getDocument();
		
		final SortedSet<TimePeriod> result = new TreeSet<>();

		TimePeriod currentPeriod = null;
		WorkingTime lastWorkingTime = null;

		for ( final Date date : absences.keySet() ) {

			WorkingTime workingTime = absences.get( date );

			if ( currentPeriod == null ) {

				currentPeriod = new TimePeriod( date, date );
				result.add( currentPeriod );

			}
			else {

				boolean summarize = false;

				// Consecutive absence days merge into one period only when presence type and
				// workflow id both match the previous entry; a change in either starts a new
				// period.
				if ( J.equal( workingTime.getPresence(), lastWorkingTime.getPresence() ) ) {
					if ( J.equal( workingTime.getWorkflowId(), lastWorkingTime.getWorkflowId() ) ) {

						// merge when there are no working days in between
						DateTime nextAfterEnd = new DateTime( currentPeriod.getEnd() );
						// Starts counting from the day after the current end, so the end day
						// itself never counts as a gap; for an end on a Friday and a next absence
						// on the following Monday, only Saturday and Sunday lie between, which
						// gives zero working days and the two periods merge.
						nextAfterEnd.add( 5, 1 );
						double workingDays = calUtil.getWorkingDays( projectile, 
							employeeDoc, nextAfterEnd, new DateTime( date ) );
						
						// Any working day in between, even a half one, keeps the periods apart,
						// because only an exact zero merges them.
						summarize = workingDays == 0;

					}
				}

				if ( summarize ) {
					currentPeriod.setEnd( new DateTime( date ) );
				}
				else {
					currentPeriod = new TimePeriod( date, date );
					result.add( currentPeriod );
				}

			}
			lastWorkingTime = workingTime;

		}

		return result;
	}

	private void update() {

		final long fileId = application.registerFile( holidayImage.getFile() );
		// The image is served through the application's registered-file URL, built from the
		// registered id and the file name, and then passed through rewrite() for the web session.
		String imageUrl = FileUtils.getUrlBase( application, true ) +
			"?f=$APPREG_" + fileId + "_" + holidayImage.getFile().getName();
		imageUrl = ((WebBasedApplication) application).rewrite( imageUrl );

		final LabelComponent ganttComponent =
			(LabelComponent) get( "lblGanttImage" );
		ganttComponent.setImage( imageUrl );
		ganttComponent.setIsLocalImage( false );

		if ( application.gui5() ) {
			final Reply reply =
				( (Gui5Application) application ).getCurrentTransaction();
			// Under gui5 the view's reply in the current transaction is closed and its cached JSON
			// is dropped, so that show() sends the view fresh with the new image.
			reply.close( getRef() );
			setGui5Json( null );
			application.show( this );
		}

	}

	public GanttImage getGanttImage()
	{
		return holidayImage;
	}

	public void close()
	{
		application.close( this );
	}

	public void showLog()
	{
	}

	/**
	 * Fills the read-only holiday and compensation summary fields of the document for the given
	 * employee. Each field is created once with precision 1, a day unit and Enabled "0", and its
	 * value is refreshed on every call.
	 */
	public static void calculateDays( final Document document, final Employee employee ) {

		final Application application = document.getApplication();
		final Projectile projectile = (Projectile) application
			.getComponentOfType( Projectile.class );
		final ProjectWorkflowConfig projectWorkflowConfig =
			(ProjectWorkflowConfig) application.getComponentOfType( ProjectWorkflowConfig.class );
		Collection relevantAbsences = projectWorkflowConfig.getRelevantAbsences();

		final DateTime now = application.getLocalTime().now();

		final DateTime tomorrow = new DateTime( now );
		// Future taken holidays begin at the next midnight, so today's holiday is not subtracted a
		// second time from the remaining balance that is computed at now.
		tomorrow.setMidnight( true );

		final DateTime beginYear = new DateTime();
		beginYear.set( 6, 1 );
		beginYear.setMidnight( false );

		final double availableDays = employee.calculateRemainingHoliday( now, false, true );
		final double takenHolidaysFuture = findRemainingVacation( tomorrow, employee,
			false );
		if ( !document.hasValue( "RemainingHolidays" ) ) {
			document.addValue( "RemainingHolidays", new Value( (byte) 2 ), false );
			document.setProperty( "RemainingHolidays", "Precision", new Value( "1" ) );
			document.setProperty( "RemainingHolidays", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "RemainingHolidays", "Enabled",
				new Value( "0" ) );
		}
		// Remaining holidays are the available days minus the holidays already recorded from
		// tomorrow to the year end. For example, 12 available with 3 recorded ahead gives 9.
		document.setValue( "RemainingHolidays", availableDays - takenHolidaysFuture );

		// beginYear is built from new DateTime() and not from the local time, so near the turn of
		// the year it can differ from now.
		final double appliedForDays = findRemainingVacation( beginYear, employee, true );
		if ( !document.hasValue( "AppliedForHolidays" ) ) {
			document.addValue( "AppliedForHolidays", new Value( (byte) 2 ),
				false );
			document.setProperty( "AppliedForHolidays", "Precision", new Value( "1" ) );
			document.setProperty( "AppliedForHolidays", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "AppliedForHolidays", "Enabled", new Value( "0" ) );
		}
		document.setValue( "AppliedForHolidays", appliedForDays );

		// Final holidays also subtract the days that are applied for but not yet granted.
		// Continuing the example, 4 applied for gives 9 - 4 = 5.
		final double diff = availableDays - takenHolidaysFuture - appliedForDays;
		if ( !document.hasValue( "FinalHolidays" ) ) {
			document.addValue( "FinalHolidays", new Value( (byte) 2 ), false );
			document.setProperty( "FinalHolidays", "Precision", new Value( "1" ) );
			document.setProperty( "FinalHolidays", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "FinalHolidays", "Enabled", new Value( "0" ) );
		}
		document.setValue( "FinalHolidays", diff );

		final DateTime beginNextYear = application.getLocalTime().now();

		beginNextYear.add( 1, 1 );
		beginNextYear.set( 6, 1 );
		beginNextYear.setMidnight( false );

		final double appliedForHolidaysNextYear = findRemainingVacation( beginNextYear, employee,
			true );
		if ( !document.hasValue( "AppliedForHolidaysNextYear" ) ) {
			document.addValue( "AppliedForHolidaysNextYear", new Value( (byte) 2 ),
				false );
			document.setProperty( "AppliedForHolidaysNextYear", "Precision", new Value( "1" ) );
			document.setProperty( "AppliedForHolidaysNextYear", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "AppliedForHolidaysNextYear", "Enabled", new Value( "0" ) );
		}
		document.setValue( "AppliedForHolidaysNextYear", appliedForHolidaysNextYear );

		final double takenHolidaysNextYear = findRemainingVacation( beginNextYear, employee,
			false );
		if ( !document.hasValue( "ApprovedHolidaysNextYear" ) ) {
			document.addValue( "ApprovedHolidaysNextYear", new Value( (byte) 2 ),
				false );
			document.setProperty( "ApprovedHolidaysNextYear", "Precision", new Value( "1" ) );
			document.setProperty( "ApprovedHolidaysNextYear", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "ApprovedHolidaysNextYear", "Enabled", new Value( "0" ) );
		}
		document.setValue( "ApprovedHolidaysNextYear", takenHolidaysNextYear );

		double totalEntitlement = 0;

		double vacationEntitlementThisYear = 0;

		final DateTime today = new DateTime();
		final Document employeeDoc = ( (EmployeeDocument) employee ).getDocument();

		final DateTime yearBegin = new DateTime( today );
		yearBegin.set( 6, 1 );
		yearBegin.setMidnight( false );

		double vacationEntitlementNextYear = 0.0;

		final DateTime endNextYear = new DateTime( beginNextYear );
		endNextYear.add( 1, 1 );
		// The next year ends on the last day of that year: one year is added to the start of next
		// year, and then one day is taken away.
		endNextYear.add( 5, -1 );
		endNextYear.setMidnight( false );

		try {

			final de.norvovex.project.Employee employeeUtil = new de.norvovex.project.Employee(
				employeeDoc );

			vacationEntitlementThisYear = employeeUtil.getYearlyVacation( yearBegin, today,
				application );
			vacationEntitlementNextYear = employeeUtil.getYearlyVacation( beginNextYear,
				endNextYear, application );

		}
		catch ( final DatastoreException e ) {
			application.log( e );
		}

		double bookingYear = 0.0;
		if ( !document.hasValue( "BookingYear" ) ) {
			document.addValue( "BookingYear", new Value( (byte) 2 ), false );
			document.setProperty( "BookingYear", "Precision", new Value( "1" ) );
			document.setProperty( "BookingYear", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "BookingYear", "Enabled", new Value( "0" ) );
		}
		
		DateTime yearEnd = new DateTime( yearBegin );
		yearEnd.add( 1, 1 );
		
		final Query query = Query.create( false, "EmployeeTimeAccountChange" );
		query.add( "EmployeeTimeAccountChangeType", "=", new Value( "Vacation" ) );
		query.add( "BookingDate", ">=", new Value( yearBegin ) );
		query.add( "BookingDate", "<", new Value( yearEnd ) );
		query.add( "SystemGenerated", "=", new Value( false ) );
		query.add( "Employee", "=", 
			new Value(employeeDoc.createDocumentLink()) );
		
		final CollectionDocument bookings = application.performQuery( query );
		
		for (int b=0; b < bookings.getDocumentCount(); b++) {
			
			// Adds up the manual vacation account bookings, meaning those not generated by the
			// system, that fall inside the current calendar year, start included and end excluded.
			bookingYear += bookings.getDocument( b ).doubleValue("Amount");
			
		}

		document.setValue( "BookingYear", bookingYear );

		// Resturlaub setzt sich zusammen aus aktuellem Jahr und den Urlaubstage,
		// die noch von friueher uebrig sind.
		final double vacationFromPriorYear = EmployeeUtils.getVacationFromPreviousYears(
			employeeDoc, today );
		
		final boolean onlyCurrentYear = projectWorkflowConfig.
			getVacationEntitlementOnlyCurrentYear();
		// With the only-current-year setting, leave carried over from earlier years is left out of
		// the yearly entitlement.
		if ( onlyCurrentYear ) {
			totalEntitlement += vacationEntitlementThisYear;
		}
		else {
			totalEntitlement += vacationFromPriorYear + vacationEntitlementThisYear;
		}

		if ( !document.hasValue( "YearlyEntitlement" ) ) {
			document.addValue( "YearlyEntitlement", new Value( (byte) 2 ), false );
			document.setProperty( "YearlyEntitlement", "Precision", new Value( "1" ) );
			document.setProperty( "YearlyEntitlement", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "YearlyEntitlement", "Enabled", new Value( "0" ) );
		}

		document.setValue( "YearlyEntitlement", totalEntitlement );

		if ( !document.hasValue( "YearlyEntitlementNextYear" ) ) {
			document
				.addValue( "YearlyEntitlementNextYear", new Value( (byte) 2 ),
					false );
			document.setProperty( "YearlyEntitlementNextYear", "Precision", new Value( "1" ) );
			document.setProperty( "YearlyEntitlementNextYear", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "YearlyEntitlementNextYear", "Enabled", new Value( "0" ) );
		}
		document.setValue( "YearlyEntitlementNextYear", vacationEntitlementNextYear );

		final double availableDaysNextYear = employee.calculateRemainingHoliday( endNextYear,
			false, false );
		if ( !document.hasValue( "RemainingHolidaysNextYear" ) ) {
			document.addValue( "RemainingHolidaysNextYear", new Value( (byte) 2 ),
				false );
			document.setProperty( "RemainingHolidaysNextYear", "Precision", new Value( "1" ) );
			document.setProperty( "RemainingHolidaysNextYear", "Unit",
				new Value( application.getCaption( "Holiday", "Days" ) ) );
			document.setProperty( "RemainingHolidaysNextYear", "Enabled", new Value( "0" ) );
		}
		document.setValue( "RemainingHolidaysNextYear", availableDaysNextYear );

		// Opening the view through calculateDays always resets both started flags to false. The
		// constructor reads them from the incoming document before it calls this.
		if ( !document.hasValue( "AppliedHasStarted" ) ) {
			document.addValue( "AppliedHasStarted", new Value( (byte) 3 ), false );
			document.setProperty( "AppliedHasStarted", "Visible", new Value( "0" ) );
		}
		else {
			document.setValue( "AppliedHasStarted", false );
		}
		
		if ( !document.hasValue( "DeletionHasStarted" ) ) {
			
			document.addValue( "DeletionHasStarted", 
				new Value( (byte) 3 ), false );
			
			document.setProperty( "DeletionHasStarted", 
				"Visible", new Value( "0" ) );
			
		}
		else {
			document.setValue( "DeletionHasStarted", false );
		}
		
		if ( relevantAbsences.contains( new 
			Value(WorkingTimeType.SCHEDULED_VACATION.getName()) ) ) {
			
			final ValueList scheduledVacations = new ValueList();
			
			DateList<WorkingTime> absences = 
				employee.findAbsences( null, null, WorkingTimeType.SCHEDULED_VACATION );
			
			List<TimePeriod> periods = DateUtils.findPeriods( absences, 
				new IncludeWorkingTimes(projectile, employee, 
				absences,
				ComputationCache.getInstance( application ) ) );
			
			DateList<WorkingTime> halfAbsences = 
				employee.findAbsences( null, null, WorkingTimeType.HALF_SCHEDULED_VACATION );
			List<TimePeriod> halfPeriods = DateUtils.findPeriods( halfAbsences, 
				new IncludeWorkingTimes(projectile, employee, 
				halfAbsences,
				ComputationCache.getInstance( application ) ) );
			
			for ( TimePeriod period : periods ) {
				
				StringList comment = new StringList( "; " );
				
				for (WorkingTime absence : absences.values()) {
					
					String note = absence.getNote();
					// A note is added once per period, and only when the absence date lies inside
					// that period; duplicate notes are joined only once, separated by "; ".
					if ( note != null && !comment.contains( note ) && period.isInside( absence.getDate() ) ) {
						comment.add( note );
					}
				}
				
				scheduledVacations.add( new Value(
					period.getStart().getDateString() + " - " +
					period.getEnd().getDateString() + " - " +
					comment ) );
				
			}
			
			// Half-day entries carry this caption and ": " as a prefix, which
			// sortScheduledVacationsList depends on to find the start date.
			String halfVacationText = new LocalizedString( 
				"Holiday", "HalfTime" ).toStringThis( application.getLanguage() );
			
			for ( TimePeriod halfPeriod : halfPeriods ) {
				
				StringList comment = new StringList( "; " );
				
				for (WorkingTime halfAbsence : halfAbsences.values()) {
					
					String note = halfAbsence.getNote();
					if ( note != null && !comment.contains( note ) && halfPeriod.isInside( halfAbsence.getDate() ) ) {
						comment.add( note );
					}
				}
				
				scheduledVacations.add( new Value(
					halfVacationText + ": " +
					halfPeriod.getStart().getDateString() + " - " +
					halfPeriod.getEnd().getDateString() + " - " +
					comment ) );
				
			}
			
			final ValueList scheduledVacationsCollection =  
				application.getCollectionManager().get( "SheduledVacations" );
			// The collection is cleared even when no scheduled vacation is found, so that entries
			// of an earlier employee do not remain.
			if ( scheduledVacationsCollection != null ) {
				scheduledVacationsCollection.clear();
			}
			if ( scheduledVacationsCollection != null && scheduledVacations.size() > 0 ) {
				
				scheduledVacationsCollection.addAll( sortScheduledVacationsList(scheduledVacations.toList()) );
				
			}
			
			if ( !document.hasValue( "SheduledVacation" ) ) {
			
				document.addValue( "SheduledVacation", new Value( (byte) 0 ), false );
				document.setProperty( "SheduledVacation", "Sorting", "No" );
				document.setProperty( "SheduledVacation", "AutoTranslate", new Value( "0" ) );
				document.setProperty( "SheduledVacation", "Collection", "SheduledVacations" );
				
			}
			
			// This condition is always true here, since the enclosing block already requires
			// SCHEDULED_VACATION.
			if ( relevantAbsences.contains( new Value(WorkingTimeType.HALF_SCHEDULED_VACATION.getName() ) ) ||
				 relevantAbsences.contains( new Value(WorkingTimeType.SCHEDULED_VACATION.getName() ) ) ) {
				
				if ( !document.hasValue( "FinalScheduledVacation" ) ) {
					
					document.addValue( "FinalScheduledVacation", new Value( (byte) 2 ), false );
					document.setProperty( "FinalScheduledVacation", "Precision", new Value( "1" ) );
					document.setProperty( "FinalScheduledVacation", "Unit",
						new Value( application.getCaption( "Holiday", "Days" ) ) );
					document.setProperty( "FinalScheduledVacation", "Enabled", new Value( "0" ) );
					
				}
				
				Employee employeeEntity = new EmployeeDocument(employeeDoc);
				
				double sumScheduledVaction = getAbsences( application,projectile, 
					employeeDoc, employeeEntity, yearBegin, yearEnd, WorkingTimeType.SCHEDULED_VACATION );
				double halfSumScheduledVaction = getAbsences( application, projectile, 
					employeeDoc, employeeEntity, yearBegin, yearEnd, WorkingTimeType.HALF_SCHEDULED_VACATION );
				
				document.setValue( "FinalScheduledVacation", sumScheduledVaction + halfSumScheduledVaction );
				
			}
			
		}
		
		if ( employeeDoc.hasValue("Compensation") ) {
		
			// Compensation figures cover the calendar year that starts at beginYear.
			DateTime endOfYear = new DateTime( beginYear );
			endOfYear.add( 1, 1 );
			
			double compensationEntitlementYear = CompensationUtils.getCompensationEntitlement( 
				employeeDoc, beginYear ) + CompensationUtils.sumCompensationBookings(
				employeeDoc, beginYear );
			
			if ( !document.hasValue( "CompEntYear" ) ) {
				document.addValue( "CompEntYear", new Value( (byte) 2 ),
					false );
				document.setProperty( "CompEntYear", "Precision", new Value( "1" ) );
				document.setProperty( "CompEntYear", "Unit",
					new Value( application.getCaption( "Holiday", "Days" ) ) );
				document.setProperty( "CompEntYear", "Enabled", new Value( "0" ) );
			}
			document.setValue( "CompEntYear", compensationEntitlementYear );
		
			if ( !document.hasValue( "CompRemYear" ) ) {
				document.addValue( "CompRemYear", new Value( (byte) 2 ),
					false );
				document.setProperty( "CompRemYear", "Precision", new Value( "1" ) );
				document.setProperty( "CompRemYear", "Unit",
					new Value( application.getCaption( "Holiday", "Days" ) ) );
				document.setProperty( "CompRemYear", "Enabled", new Value( "0" ) );
			}
			
			double compAccount = CompensationUtils.calculateCompensationAccount( employeeDoc, endOfYear );			
			document.setValue( "CompRemYear", compAccount );
			
			double compensationAppliedYear = 0;
			
			final String appliedFor = "AppliedFor_" + WorkingTimeType.COMPENSATION.toString();
			final DateList<Double> appliedCompensations = 
				employee.findWorkingTimesInDays( projectile, beginYear.getTime(), endOfYear.getTime(), appliedFor );
			
			for ( Date key : appliedCompensations.keySet() ) {
						
				final Double ac = appliedCompensations.get( key );
				if ( ac != null ) {
					compensationAppliedYear += ac;
				}
				
			}
			 
			if ( !document.hasValue( "CompAppYear" ) ) {
				document.addValue( "CompAppYear", new Value( (byte) 2 ),
					false );
				document.setProperty( "CompAppYear", "Precision", new Value( "1" ) );
				document.setProperty( "CompAppYear", "Unit",
					new Value( application.getCaption( "Holiday", "Days" ) ) );
				document.setProperty( "CompAppYear", "Enabled", new Value( "0" ) );
			}
			document.setValue( "CompAppYear", compensationAppliedYear );
			
			// The compensation difference is the account balance at the year end minus the
			// compensation applied for in the year.
			double compensationDiff = compAccount - compensationAppliedYear;
			
			if ( !document.hasValue( "CompDiff" ) ) {
				document.addValue( "CompDiff", new Value( (byte) 2 ),
					false );
				document.setProperty( "CompDiff", "Precision", new Value( "1" ) );
				document.setProperty( "CompDiff", "Unit",
					new Value( application.getCaption( "Holiday", "Days" ) ) );
				document.setProperty( "CompDiff", "Enabled", new Value( "0" ) );
			}
			document.setValue( "CompDiff", compensationDiff );
			
			double compensationAppliedNextYear = 0;
			
			DateTime bny = new DateTime ( beginYear );
			bny.add( 1, 1 );
			
			DateTime eny = new DateTime ( beginNextYear );
			// The end of next year is set to December 31 of beginNextYear's year.
			eny.set( 2, 11 );
			eny.set( 5, 31 );
			
			final DateList<Double> appliedCompensations2 = 
				employee.findWorkingTimesInDays( projectile, 
					bny.getTime(), eny.getTime(), appliedFor );
			
			for ( final Date key : appliedCompensations2.keySet() ) {
						
				final Double ac = appliedCompensations2.get( key );
				if ( ac != null ) {
					compensationAppliedNextYear += ac;
				}
				
			}
			
			if ( !document.hasValue( "CompAppNextYear" ) ) {
				document.addValue( "CompAppNextYear", new Value( (byte) 2 ),
					false );
				document.setProperty( "CompAppNextYear", "Precision", new Value( "1" ) );
				document.setProperty( "CompAppNextYear", "Unit",
					new Value( application.getCaption( "Holiday", "Days" ) ) );
				document.setProperty( "CompAppNextYear", "Enabled", new Value( "0" ) );
			}
			document.setValue( "CompAppNextYear", compensationAppliedNextYear );
			
		}
			
	}
	
	private static List<Value> sortScheduledVacationsList(List<Value> values) {
		
		// Returns null, not an empty list, for no entries; the caller adds the result only when
		// there is at least one entry.
		if ( values == null || values.size() == 0 ) {
			return null;
		}
		else {
			
			Value value = new Value( (byte) 0 );
			
			// The sort swaps the first out-of-order neighbouring pair and then restarts from the
			// head, because the increment after i = -1 brings i back to 0. It ends only after a
			// full pass with no swap, so n entries can take on the order of n cubed comparisons.
			for ( int i = 0; i < values.size()-1; i++ ) {
			
				final String scheduledVacationsDateString1 = values.get(i).toString();
				final String scheduledVacationsDateString2 = values.get(i+1).toString();
				
				// The start date ends one character before the first "-", which assumes the entry
				// text has the form "start - end - notes" from the builder in calculateDays. A
				// date string that itself holds a "-" would cut the start date short.
				final int dateEnd1 = scheduledVacationsDateString1.indexOf("-")-1;
				final int dateEnd2 = scheduledVacationsDateString2.indexOf("-")-1;

				String scheduledVacationsDateString1Trunc2;
				String scheduledVacationsDateString2Trunc2;
				
				// entries of half vacations are prefixed with a caption followed by ": "
				if ( scheduledVacationsDateString1.indexOf(":") >= 0 &&
					scheduledVacationsDateString1.indexOf(":") < dateEnd1 ) {
					
					// Skips the caption and the ": " that follows it; for "Caption: 01.02.2024 -
					// ..." the date begins right after the colon and its space.
					final int half1 = scheduledVacationsDateString1.indexOf(":")+2;
					scheduledVacationsDateString1Trunc2 = scheduledVacationsDateString1.substring(half1,dateEnd1);
					
				}
				else {
				
					scheduledVacationsDateString1Trunc2 = scheduledVacationsDateString1.substring(0,dateEnd1);
					
				}
				
				if ( scheduledVacationsDateString2.indexOf(":") >= 0 &&
					scheduledVacationsDateString2.indexOf(":") < dateEnd2 ) {
					
					final int half2 = scheduledVacationsDateString2.indexOf(":")+2;
					scheduledVacationsDateString2Trunc2 = scheduledVacationsDateString2.substring(half2,dateEnd2);
					
				}
				else {
				
					scheduledVacationsDateString2Trunc2 = scheduledVacationsDateString2.substring(0,dateEnd2);
					
				}
				
				final DateTime scheduledVacationsDate1 = new Value( 
					scheduledVacationsDateString1Trunc2 ).dateValue();
				final DateTime scheduledVacationsDate2 = new Value( 
					scheduledVacationsDateString2Trunc2 ).dateValue();
				
				if ( scheduledVacationsDate1.compare( scheduledVacationsDate2) > 0 ) {
					
					value = values.get(i);
					values.set(i, values.get(i+1));
					values.set(i+1, value);
					// Restarts the scan at index 0 after a swap, since the loop increment runs
					// before the next comparison.
					i = -1;
					
				}
				
			}
			
			return values;
			
		}
		
	}

	/**
	 * Counts absence days from the given date to December 31 of that year. Half-day mode counts
	 * 0.5 and any other mode counts 1. With appliedFor set, only holidays applied for are counted;
	 * otherwise granted holidays and half vacations are both counted.
	 */
	public static double findRemainingVacation( final DateTime now, final Employee employee,
		final boolean appliedFor ) {

		double days = 0;

		final DateTime start = new DateTime( now );
		// The iteration starts at midnight of the given date, while the non-applied lookups use
		// the exact time passed in.
		start.setMidnight( false );
		final DateTime endOfYear = new DateTime( start );
		endOfYear.set( 2, 11 );
		endOfYear.set( 5, 31 );

		DateList<WorkingTime> dateList = new DateListImpl<>();
		DateList<WorkingTime> dateList2 = new DateListImpl<>();
		
		if ( appliedFor ) {
			dateList = employee.findAppliedForAbsences( start.getTime(), endOfYear.getTime(),
				WorkingTimeType.HOLIDAY );
		}
		else {
			dateList = employee.findAbsences( now.getTime(), endOfYear.getTime(),
				WorkingTimeType.HOLIDAY );
			dateList2 = employee.findAbsences( now.getTime(), endOfYear.getTime(), 
					WorkingTimeType.HALF_VACATION );
		}

		final Iterator i = DateUtils
			.iterator( start.getTime(), endOfYear.getTime(), 5, 1 );

		while ( i.hasNext() ) {

			final Date date = (Date) i.next();
			WorkingTime appliedAbsence = dateList.get( date );
			if ( appliedAbsence != null ) {
				// Each day is counted from both lists, so a day found in both adds up to 2.
				if ( appliedAbsence.getMode() == WorkingTimeMode.HALF_DAY ) {
					days += 0.5;
				}
				else {
					days += 1;
				}
			}
			
			appliedAbsence = dateList2.get( date );
			if ( appliedAbsence != null ) {
				if ( appliedAbsence.getMode() == WorkingTimeMode.HALF_DAY ) {
					days += 0.5;
				}
				else {
					days += 1;
				}
			}

		}

		return days;

	}

	/**
	 * Stores the flag, then closes the given view and opens a new one on the same document, so
	 * that the constructor rebuilds the layout with the matching button definitions.
	 */
	public static void setAbsenceApplicationStarted( final Document document, final Employee employee, 
		final boolean started, View view ) {

		document.setValue( "AppliedHasStarted", started );

		final Application application = document.getApplication();
		// The old view is closed before the new one is built, and if the build fails the exception
		// is shown in its place.
		application.close( view );

		final CurrentEmployeeAdapter ttEmployeeAdapter =
			(CurrentEmployeeAdapter) application
				.getComponentOfType( CurrentEmployeeAdapter.class );
		try {
			view = new AbsenceApplicationView( (WebBasedApplication) application,
				ttEmployeeAdapter, employee, document );
			application.show( view );
		}
		catch ( final BaseIOException ex ) {
			application.show( ex );
		}

	}
	
	public static void setAbsenceDeletionStarted( final Document document, 
		final Employee employee, final boolean started, View view ) {

		document.setValue( "DeletionHasStarted", started );

		final Application application = document.getApplication();
		application.close( view );

		final CurrentEmployeeAdapter ttEmployeeAdapter =
			(CurrentEmployeeAdapter) application
				.getComponentOfType( CurrentEmployeeAdapter.class );
		try {
			view = new AbsenceApplicationView( (WebBasedApplication) application,
				ttEmployeeAdapter, employee, document );
			application.show( view );
		}
		catch ( final BaseIOException ex ) {
			application.show( ex );
		}

	}

	@Override
	public void updateImage() {
		update();
	}

	/**
	 * Builds one Gantt row per configured absence type, in a fixed order. All special vacation
	 * types share one SPECIAL_VACATION row.
	 */
	public static List<GanttRow> listAbsences( final Collection relevantAbsences,
		final Employee employee, final DateTime start, final DateTime end,
		final Application application ) {

		final List<GanttRow> absences = new ArrayList<GanttRow>();

		if ( relevantAbsences.contains(
			new Value( WorkingTimeType.HOLIDAY.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.HOLIDAY ) );
		}

		if ( relevantAbsences.contains(
			new Value( WorkingTimeType.UNPAID_VACATION.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.UNPAID_VACATION ) );
		}

		boolean includesSpecialVacations = false;
		for ( final Object absenceType : relevantAbsences ) {
			try {
				// Entries whose name does not resolve to a WorkingTimeType are skipped without
				// notice.
				final WorkingTimeType wtType = WorkingTimeType
					.forName( ( (Value) absenceType ).stringValue() );
				if ( WorkingTimeType.isSpecialVacation( wtType ) ) {
					includesSpecialVacations = true;
				}
			}
			catch ( final ClassNotFoundException ex ) {
			}
		}
		if ( includesSpecialVacations ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.SPECIAL_VACATION ) );
		}

		if ( relevantAbsences.contains(
			new Value( WorkingTimeType.SPARE_TIME_COMPENSATION.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.SPARE_TIME_COMPENSATION ) );
		}

		if ( relevantAbsences.contains(
			new Value( WorkingTimeType.TRAINING.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.TRAINING ) );
		}

		if ( relevantAbsences.contains(
			new Value( WorkingTimeType.SPECIAL_TIME.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.SPECIAL_TIME ) );
		}

		if ( relevantAbsences.contains(
			new Value( WorkingTimeType.COMPENSATION.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.COMPENSATION ) );
		}

		if ( relevantAbsences.contains(
			new Value( WorkingTimeType.MILITARY_SERVICE.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.MILITARY_SERVICE ) );
		}
		
		if ( relevantAbsences.contains(
			new Value( WorkingTimeType.PARENTAL_LEAVE.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(),
				application, WorkingTimeType.PARENTAL_LEAVE ) );
		}
		
		if ( relevantAbsences.contains(
			new Value ( WorkingTimeType.SICKNESS.getName() ) ) ) {
				absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(), 
					application, WorkingTimeType.SICKNESS ) );
		}

		if ( relevantAbsences.contains(
			new Value ( WorkingTimeType.ACCIDENT.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(), 
				application, WorkingTimeType.ACCIDENT ) );
		}
		
		if ( relevantAbsences.contains(
			new Value ( WorkingTimeType.MATERNITY.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(), 
				application, WorkingTimeType.MATERNITY ) );
		}

		if ( relevantAbsences.contains(
			new Value ( WorkingTimeType.MISC_PAID.getName() ) ) ) {
			absences.add( new AbsenceGanttRow( employee, start.getTime(), end.getTime(), 
				application, WorkingTimeType.MISC_PAID ) );
		}
		
		return absences;

	}
	
	/**
	 * Sums the absence days of one type in the range from start, included, to end, excluded. Mode
	 * 2 counts a full day, mode 1 counts half a day, and any other mode counts Duration divided by
	 * the planned hours of that day.
	 */
	private static double getAbsences( Application application, 
		Projectile projectile, Document employee, Employee employeeEntity, 
		DateTime start, DateTime end, WorkingTimeType type ) {
		ComputationCache computationCache = 
			ComputationCache.getInstance( application );
		// The projects cache is shared across the loop, so planned-time lookups for this employee
		// can reuse it.
		SortedMap<DateTime, Document> projectsCache = new TreeMap<>();
		
		Query query = Query.create( false, "WorkingTime" );
		query.add( "Employee", "=", new Value(
			employee.createDocumentLink() ) );
		query.add( "Date", ">=", 
			new Value( start ) );
		query.add( "Date", "<", new Value( end ) );
		query.add ( "Presence", "=",
			new Value( type.toString() ) );

		CollectionDocument scheds = application.performQuery( query );
		double sumAbsence = 0;
		
		for ( int s = 0; s < scheds.getDocumentCount(); s++ ) {
			
			Document wt = scheds.getDocument( s );
			
			int mode = wt.intValue( "Mode" );		
			
			Date wtDate = wt.dateValue("Date").getTime();
			double hoursPerDay = 8;
			
			hoursPerDay = employeeEntity.findPlannedWorkingTime( projectile, 
				wtDate, computationCache, Employee.FindContract.ONLY_SUITABLE, projectsCache );

			if ( mode == 2 ) {
				sumAbsence += 1.0;
			} else if ( mode == 1 ) {
				sumAbsence += 0.5;
			} else { 
				double hours = wt.doubleValue("Duration");
				// A day with no planned hours falls back to 8 hours, which avoids dividing by
				// zero; for example, 4 hours of Duration then count as 0.5 days.
				if (hoursPerDay == 0) hoursPerDay= 8;
				
				double day = hours / hoursPerDay;
				
				sumAbsence += day ;
			}	
		}	
		
		return sumAbsence;
		
	}

}
