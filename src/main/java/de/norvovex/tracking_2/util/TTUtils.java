package de.norvovex.tracking_2.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.CustomerPlausiCheck;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.UseAssessableTimeOptions;

import java.util.Calendar;

/**
 * Helpers of the time tracker: reading its options, the installation's plausibility check,
 * creating jobs and the warning on too much flex time.
 */
public class TTUtils {

	/**
	 * Creates a new job of the employee, on the project given or none, with the employee's
	 * occupation when the configuration presets it, and shows it for editing.
	 */
	public static Document createJob( Application application, TimeTracker config, Document employee, Document project ) {
		// Any failure in creating, filling or showing the job is logged and gives null, so callers
		// must check the result.
		try {
			Document job = application.create( "Job" );
			job.setValue( "Employee", new DocumentLink( employee ) );
			if( project != null ) {
				job.setValue( "Project", new DocumentLink( project ) );
			}
			// The occupation is copied only when the configuration presets it and the employee has
			// one; otherwise the job keeps none.
			if( config.getCreateJob_DefaultOccupation() && employee.documentLinkValue( "Occupation" ) != null ) {
				job.setValue( "Occupation", employee.documentLinkValue( "Occupation" ) );
			}
			application.show( job );
			return job;
		} catch( Exception ex ) {
			application.log( ex );
			return null;
		}
	}

	/** Whether the configured value names the option; with nullIsDefault no value means the default option. */
	public static boolean equals( String value, UseAssessableTimeOptions option, boolean nullIsDefault ) {
		// With no configured value, only DEFAULT can match, and only when nullIsDefault is set.
		if( value == null ) {
			return nullIsDefault && option == UseAssessableTimeOptions.DEFAULT;
		}
		// The value must match the option's toString exactly, case included.
		return option.toString().equals( value );
	}

	/** The installation's plausibility check named in the configuration; null if none is named or it can't be made. */
	public static CustomerPlausiCheck getCustomerPlausiCheck( TimeTrackerBase base ) {
		String className = base.getConfig().getCustomerPlausiCheck();
		// A blank name counts as none; the trim lets spaces around the class name in the
		// configuration be ignored.
		if( className == null || className.trim().isEmpty() ) {
			return null;
		}
		try {
			// The class needs a no-argument constructor and must be a CustomerPlausiCheck; a
			// failed lookup, construction or cast lands in the catch.
			return (CustomerPlausiCheck) Class.forName( className.trim() ).getDeclaredConstructor().newInstance();
		} catch( Exception ex ) {
			base.getApplication().log( ex, "Plausibility check " + className + " can't be used" );
			return null;
		}
	}

	/** The assessable time mode named; an unknown or missing name gives NONE when useDefault is set. */
	public static AssessableTimeMode parseAssessableTimeMode( String name, boolean useDefault ) {
		try {
			return AssessableTimeMode.forName( name );
		} catch( ClassNotFoundException ex ) {
			if( !useDefault ) {
				// Without useDefault, the failed lookup becomes an unchecked exception carrying
				// its message.
				throw new IllegalArgumentException( ex.getMessage() );
			}
			return AssessableTimeMode.NONE;
		}
	}

	/** Shows the projects of the employee's unit (field Projects), to create a job on one of them. */
	public static void showUnitProjects( Document employee ) {
		Application application = employee.getApplication();
		Query query = new Query();
		query.setDocumentType( "Project" );
		query.add( Query.exp( "Unit", "=", employee.getValue( "Unit" ) ) );
		CollectionDocument projects = application.performQuery( query );
		ValueListImpl links = new ValueListImpl( application );
		for( Document project : projects ) {
			links.add( new Value( new DocumentLink( project ) ) );
		}
		View view = new View( application );
		view.setCaption( application.getCaption( "TimeTracker", "Projects of the unit" ) );
		view.getDocument().setValue( "Projects", links );
		application.showView( view );
	}

	/**
	 * A warning when the employee's flex time from the first of the month up to the day (the
	 * presences tracked minus the working time due) exceeds the maximum; null otherwise.
	 */
	public static LocalizedString warnFlexTimeExcess( TimeTrackerBase model, DateTime day, double maxFlex ) {
		// Counts on a copy so the caller's day stays unchanged, starting from the first of the
		// day's month.
		DateTime date = new DateTime( day );
		date.setMidnight( false );
		date.set( Calendar.DAY_OF_MONTH, 1 );
		double flex = 0;
		// The day itself is included: for the 10th, ten days of due working time are subtracted.
		for( ; !date.after( day ); date.add( Calendar.DAY_OF_MONTH, 1 ) ) {
			flex -= model.getWorkingTimeDay( date );
		}
		Query query = new Query();
		// Every working time of the employee counts, not only those the current user may read.
		query.setAccessControl( false );
		query.setDocumentType( "WorkingTime" );
		query.add( Query.exp( "Employee", "=", new Value( new DocumentLink( model.getEmployee() ) ) ) );
		for( Document workingTime : model.getApplication().performQuery( query ) ) {
			DateTime workDay = workingTime.dateTimeValue( "Date" );
			// Only entries with a date in the day's year and month, up to and including the day,
			// count.
			if( workDay != null && workDay.get( Calendar.YEAR ) == day.get( Calendar.YEAR )
					&& workDay.get( Calendar.MONTH ) == day.get( Calendar.MONTH ) && !workDay.after( day ) ) {
				flex += workingTime.doubleValue( "Duration" );
			}
		}
		// Reaching the maximum exactly gives no warning. With 80 h due and 86 h tracked the flex
		// is 6, so a maximum of 5 warns.
		if( flex <= maxFlex ) {
			return null;
		}
		return new LocalizedString( "TimeTracker", "The flex time of this month ($0 h) exceeds $1 h",
				String.valueOf( Value.round( flex, 2 ) ), String.valueOf( maxFlex ) );
	}
}
