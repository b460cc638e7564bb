package de.norvovex.tracking_2.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.Chart;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.TimeTrackerView;

import java.util.Calendar;

/**
 * The time tracker in the web client: its entries of each day as rows (DayList: Date, What, Start,
 * End, Time, Note). Its static members are the dialogs of the time tracker: requesting more
 * planned time on a job, confirming the hours of a period, closing tracking up to a date, and the
 * input of the charts started from it.
 */
public class Gui5TimeTrackerView extends View {

	private final TimeTrackerBase model;

	public Gui5TimeTrackerView( Application application, TimeTrackerBase model ) {
		super( application );
		this.model = model;
		setCaption( application.getCaption( "Document", "TimeTracker" ) + " " + model.getEmployee().getDisplayName( false ) );
		Document document = getDocument();
		document.addValue( "DayList", (byte) 7 );
		for( int d = 0; d < model.getDayCount(); d++ ) {
			for( DependentTimePeriod period : model.getDay( d ).getPeriods( true, true, true ) ) {
				Document row = new Document( application );
				row.setValue( "Date", model.getDate( d ) );
				row.setValue( "What", period.getName() );
				if( !period.isHoursOnly() ) {
					row.setValue( "Start", period.getStart() );
					row.setValue( "End", period.getEnd() );
				}
				row.setValue( "Time", period.getHours() );
				row.setValue( "Note", period.getNote() );
				document.collectionValue( "DayList" ).add( new Value( row ) );
			}
		}
	}

	/** Saves the hours confirmed in the dialog as a TimeTrackingConfirmation and closes it. */
	public static void confirmHours( Application application, View view ) throws Exception {
		Document confirmation = application.create( "TimeTrackingConfirmation" );
		Document values = view.getDocument();
		for( String field : values.names() ) {
			confirmation.setValue( field, values.getValue( field ) );
		}
		confirmation.save();
		application.close( view );
	}

	/** Closes the employee's tracking up to the date the view's NextTrackingRestriction names. */
	public static void continueWorkflow( Document document, Document employee, Application application ) throws Exception {
		DateTime next = document.dateTimeValue( "NextTrackingRestriction" );
		if( next != null ) {
			employee.setValue( "TrackingRestriction", next );
			employee.save();
		}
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
		document.setValue( "AdditionalPlan", 0.0 );
		return dialog;
	}

	/**
	 * The input of the chart: the employee and the period from the first of the month up to today,
	 * or yesterday.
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
		begin.set( Calendar.DAY_OF_MONTH, 1 );
		Document document = dialog.getDocument();
		document.setValue( "Chart", chartName );
		document.setValue( "Employee", new DocumentLink( employee ) );
		document.setValue( "Begin", begin );
		document.setValue( "End", end );
		return dialog;
	}

	/** The choices of periods to confirm (collection TimeTrackerConfirmationAction). */
	public static void prepareActionCollection( Application application ) {
		ValueListImpl actions = new ValueListImpl( application );
		actions.add( new Value( "LastCalendarMonth" ) );
		actions.add( new Value( "ActualMonth" ) );
		application.getCollectionManager().setCollection( "TimeTrackerConfirmationAction", actions );
	}

	/**
	 * Saves the request for the additional planned time of the dialog (AdditionalPlanRequest) and
	 * closes it; false when no hours were asked for.
	 */
	public static boolean requestAdditionalPlan( Application application, View view, TimeTrackerBase model ) throws Exception {
		Document document = view.getDocument();
		if( document.doubleValue( "AdditionalPlan" ) <= 0 ) {
			return false;
		}
		Document request = application.create( "AdditionalPlanRequest" );
		request.setValue( "Job", document.documentLinkValue( "Job" ) );
		request.setValue( "Employee", new DocumentLink( model.getEmployee() ) );
		request.setValue( "Hours", document.doubleValue( "AdditionalPlan" ) );
		request.setValue( "Date", new DateTime() );
		request.save();
		application.close( view );
		return true;
	}

	/**
	 * Runs the chart (a class of the charts package with a constructor taking the application) on
	 * the input of the source view and shows its result.
	 */
	public static void startChart( View source, String chartName, TimeTrackerBase model, Application application,
			TimeTrackerView timeTrackerView ) throws Exception {
		Chart chart = (Chart) Class.forName( "de.norvovex.charts." + chartName ).getConstructor( Application.class )
				.newInstance( application );
		chart.setPerformingSource( "TimeTracker" );
		DocumentBasedChartParameters parameters = new DocumentBasedChartParameters( source.getDocument() );
		if( chart instanceof ReportBasedChart ) {
			( (ReportBasedChart<DocumentBasedChartParameters>) chart ).doChart( parameters, source );
			return;
		}
		ChartResult result = chart.execute( parameters, true );
		if( result != null ) {
			if( result.getValid() ) {
				application.show( result.getView() );
			} else {
				source.showError( result.getErrorMessage() );
			}
		}
	}
}
