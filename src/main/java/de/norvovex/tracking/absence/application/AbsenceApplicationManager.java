package de.norvovex.tracking.absence.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.User;
import com.infodesire.v20.access.UserId;
import com.infodesire.v20.access.delegation.DelegationManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.file.EasyFile;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.config.ProjectileSettings;
import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.DayMode;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EntityFactory;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.util.CompensationUtils;
import de.norvovex.pmkernel.util.EmployeeUtils;
import de.norvovex.pmkernel.util.EntityUtils;
import de.norvovex.pmkernel.util.WorkingTimeUtils;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeRestrictions;
import de.norvovex.tracking_2.config.TTScriptConfig;
import de.norvovex.workflow.access.ProjectileWorkflowAcl;
import de.norvovex.workflow.workflows.AbsenceApplication;
import de.norvovex.workflow.workflows.AbsenceApplicationPast;
import de.norvovex.workflow.workflows.AbsenceRemovalApplication;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class AbsenceApplicationManager
	{

	/**
	 *
	 * Checks various aspects of the dates and adds check reports to the reply.
	 *
	 */
	public static AbsenceApplicationReply applyForAbsenceStep1( AbsenceApplicationRequest request, Projectile projectile )
		{

		Application application = projectile.getApplication();

		// collect parameters
		DateTime start = request.start;
		DateTime end = request.end;

		AbsenceApplicationReply reply = checkDates( request, false, true, projectile );
		if (!reply.ok)
			{
			return reply;
			}

		WorkingTimeType absenceType = request.absenceType;
		Employee employee = request.employee;
		String actionIfNoDelegate = projectile.getSettings().getActionIfNoDelegate();

		// is comment rqeuired?
		if (J.isEmpty( request.comment )
			&& (application.hasFeature( "2294" ) || application.hasFeature( "1917" ))
			&& absenceType != WorkingTimeType.SCHEDULED_VACATION
			&& absenceType != WorkingTimeType.HALF_SCHEDULED_VACATION)
			{
			reply.ok = false;
			LogLevel level = LogLevel.ERROR;
			reply.log( level, new LocalizedString("Holiday", "A comment has to be added.") );
			return reply;
			}

		// first check whether a delegate is available
		if (projectile.getSettings().getAbsenceApplicationNeedsDelegation()
			&& !J.isEmpty(actionIfNoDelegate)
			&& !actionIfNoDelegate.equals( "Ignore" )
			)
			{
			DelegationManager delegationManager = (DelegationManager)application.getComponentOfType( DelegationManager.class );
			DirectoryService directoryService = (DirectoryService)application.getComponentOfType( DirectoryService.class );

			// check if no delegate availabe in period
			List<Range<PureDate>> missingDelegations = EmployeeUtils.findMissingDelegations(
				employee,
				start,
				end,
				delegationManager,
				directoryService );

			if (missingDelegations.size() > 0)
				{
				reply.ok = false;
				LogLevel level = LogLevel.ERROR;

				// A missing delegate first makes the reply fail. The "Warning" setting turns that
				// back into success and logs warnings instead of errors. Any other non-empty value
				// except "Ignore" leaves it as an error.
				if (actionIfNoDelegate.equals( "Warning" ))
					{
					reply.ok = true;
					level = LogLevel.WARNING;
					}

				for (Range<PureDate> range : missingDelegations)
					{
					String rangeName = new DateTime( range.getLowValue() ).getDateString()
							+ " - "
							+ new DateTime( range.getHighValue() ).getDateString();
					LocalizedString message = new LocalizedString("Delegation", "No delegation available for time period $0",
								rangeName);

					reply.log( level, message );

					}
				}

			Document employeeDocument = ((EmployeeDocument)employee).getDocument();
			User user = directoryService.getUser( employeeDocument.getClientId(), employeeDocument );

			// determine periods for which one of the
			// delegates of the user is absent
			if (projectile.getSettings().getActionIfDelegateAbsent() != 0)
				{
				LogLevel level = LogLevel.WARNING;
				if (projectile.getSettings().getActionIfDelegateAbsent() == 2)
					{
					level = LogLevel.ERROR;
					}

				Map<Document, CollectionDocument> absentDelegators = getAbsentDelegates(
					application, user, start, end, delegationManager, directoryService );

				if ((absentDelegators != null) && (absentDelegators.size() > 0))
					{
					// report to reply..
					if (level == LogLevel.ERROR)
						{
						reply.ok = false;
						}

					for (Document absentDelegator : absentDelegators.keySet())
						{
						CollectionDocument absences = absentDelegators.get( absentDelegator );
						String userCaption = absentDelegator.getCaption(false);

						for (int i = 0; i < absences.getDocumentCount(); i++)
							{
							Document absence = absences.get( i );
							String dateString = absence.dateTimeValue( "Date" ).getDateString();

							LocalizedString message = new LocalizedString("Delegation", "Delegate $0 is absent on $1",
										userCaption,
										dateString);
							reply.log( level, message );
							}
						}
					}
				}

			// determine periods for which
			// this user is absent for any of his delegators
			if (projectile.getSettings().getActionIfDelegatorAbsent() != 0)
				{
				LogLevel level = LogLevel.WARNING;
				if (projectile.getSettings().getActionIfDelegatorAbsent() == 2)
					{
					level = LogLevel.ERROR;
					}

				for (Date day : DateUtils.dates( start.getTime(), end.getTime() ) )
					{
					for (User delegator : (Collection<User>)delegationManager.getDelegators( user, new PureDate( day ) ) )
						{
						String userCaption = directoryService.remapUser( delegator ).getCaption(false);

						LocalizedString message = new LocalizedString("Delegation", "Delegator $0 is absent on $1",
									userCaption,
									new DateTime( day ).getDateString());
						reply.log( level, message );
						// Once the reply has failed it stays failed. Warnings never turn it back
						// to success.
						if (reply.ok)
							{
							if (level == LogLevel.ERROR)
								{
								reply.ok = false;
								}
							}
						}
					}
				}
			}

		// All delegation messages are collected first, so a single reply lists every conflict
		// before it returns.
		if (!reply.ok)
			{
			return reply;
			}

		Document employeeDoc = ((EmployeeDocument)employee).getDocument();

		// stop if workflow or holidays already exist
		checkExistingAbsences( application, employeeDoc, start, end, reply );

		// checkExistingAbsences only clears ok, so a failure here always means a blocking absence
		// or workflow was found.
		if (!reply.ok)
			{
			LocalizedString message = new LocalizedString("Holiday", "Another workflow has already been started");
			reply.log( LogLevel.ERROR, message );
			return reply;
			}

		if (absenceType == WorkingTimeType.HOLIDAY)
			{
			double applyForDays = calculateDaysToBeAppliedFor( projectile, employee, start.getTime(), end.getTime() );

			Document defaultConfig = projectile.getCustomization("Projectile");
			double remainingDays = request.remainingHoliday;
			// With RemainingHolidayWOApplied set, days already applied for are subtracted from the
			// remaining holiday before the comparison.
			if (defaultConfig.hasValue( "RemainingHolidayWOApplied" ) && defaultConfig.booleanValue("RemainingHolidayWOApplied"))
				{
				remainingDays -= request.appliedForHoliday;
				}

			// determine if the vacation time period starts in the actual year, start in the past or overlaps both years
			DateTime endThisYear = application.getLocalTime().now();
			// Sets the date to the last moment of 31 December of the current year. Periods are
			// then split at this moment into this year and next year.
			endThisYear.set( java.util.Calendar.MONTH, java.util.Calendar.DECEMBER );
			endThisYear.set( java.util.Calendar.DAY_OF_MONTH, 31 );
			endThisYear.setMidnight( false );

			// period contains only this year
			if (end.compareTo( endThisYear ) <= 0)
				{
				logError( application, reply, defaultConfig, applyForDays, remainingDays, start );
				}
			// period contains only the next year
			else if (endThisYear.compareTo( start ) < 0)
				{
				remainingDays = request.remainingHolidayNextYear;
				if (defaultConfig.hasValue( "RemainingHolidayWOApplied" ) && defaultConfig.booleanValue("RemainingHolidayWOApplied"))
					{
					remainingDays -= request.appliedForHolidayNextYear;
					}
				logError( application, reply, defaultConfig, applyForDays, remainingDays, start );
				}
			// period contains both years
			else if ((start.compareTo( endThisYear ) <= 0) && (endThisYear.compareTo( end ) < 0))
				{
				// part of the period of this year
				double applyForDaysThisYear = calculateDaysToBeAppliedFor(
					projectile, employee, start.getTime(), endThisYear.getTime() );
				// part of the period of next year
				DateTime beginNextYear = new DateTime( endThisYear );
				// Moving to the start of the next day turns 31 December into 1 January of the next
				// year. The next-year part is counted from there.
				beginNextYear.setMidnight( true );	// 01.01.[nextYear]
				double applyForDaysNextYear = calculateDaysToBeAppliedFor(
					projectile, employee, beginNextYear.getTime(), end.getTime() );

				double remainingDaysThisYear = request.remainingHoliday;
				if (defaultConfig.hasValue( "RemainingHolidayWOApplied" ) && defaultConfig.booleanValue("RemainingHolidayWOApplied"))
					{
					remainingDaysThisYear -= request.appliedForHoliday;
					}
				logError( application, reply, defaultConfig, applyForDaysThisYear, remainingDaysThisYear, start );

				double remainingDaysNextYear = request.remainingHolidayNextYear;
				if (defaultConfig.hasValue( "RemainingHolidayWOApplied" ) && defaultConfig.booleanValue("RemainingHolidayWOApplied"))
					{
					remainingDaysNextYear -= request.appliedForHolidayNextYear;
					}
				logError( application, reply, defaultConfig, applyForDaysNextYear, remainingDaysNextYear, end );
				}
			}

		return reply;
		}

	/**
	 * DateTime interval is checked if the amount of holy days is still available to be chosen and if the start
	 * date is before the end date..
	 *
	 * @param request							holds the absence type to be checked along with employee and the period
	 */
	public static AbsenceApplicationReply checkDates( AbsenceApplicationRequest request, boolean delete, boolean limit, Projectile projectile )
		{
		Application application = projectile.getApplication();

		// collect parameters
		DateTime start = request.start;
		DateTime end = request.end;
		Employee employee = request.employee;

		AbsenceApplicationReply reply = new AbsenceApplicationReply();
		reply.ok = true;

		// A missing start or end date stops every other check.
		if ((start == null) || (end == null))
			{
			reply.ok = false;
			reply.message = new LocalizedString( "Holiday", "Please enter start and end date" );
			return reply;
			}

		// start after end?
		if (start.getTime().after( end.getTime()))
			{
			reply.ok = false;
			reply.message =  new LocalizedString( "Holiday", "Start date is after end date" );
			return reply;
			}

		// end too far in future?
		if (projectile.getProjectileDefault().getFutureLimit() > 0)
			{
			DateTime futureLimit = application.getLocalTime().today();
			// The future limit is added in units of field 1 of java.util.Calendar, which is YEAR,
			// counted from today.
			futureLimit.add( 1, projectile.getProjectileDefault().getFutureLimit() );
			if (end.compare( futureLimit ) > 0)
				{
				reply.ok = false;
				reply.message =  new LocalizedString( "Holiday", "Absence is too far in the future" );
				return reply;
				}
			}

		WorkingTimeType absenceType = request.absenceType;

		if (absenceType == null)
			{
			reply.ok = false;
			reply.message = new LocalizedString( "Holiday", "Please enter absence type" );
			return reply;
			}

		double exceedsLimit;

		if (limit)
			{
			exceedsLimit = getVacationLimitExceeded(
				projectile,
				absenceType,
				employee,
				start,
				end );
			if (exceedsLimit > 0)
				{
				String presence = application.getCaption( "Value.Presence", absenceType.getName() );
				// The amount is shown with its decimal fraction, but the unit word is chosen from
				// the integer part.
				LocalizedString amount = (LocalizedString)Loc.name( exceedsLimit + "" );
				amount.append( " ", Loc.name( (int) exceedsLimit, "Day" ) );

				reply.ok = false;
				reply.message = Phrase.limitExceededBy( presence, amount );
				return reply;
				}
			}

		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType( ProjectWorkflowConfig.class );

		String commentRequiredAbsenceType = projectWorkflowConfig.getCommentRequiredAbsenceType();

		if ((commentRequiredAbsenceType != null)
			&& (absenceType != null)
			&& absenceType.getName().equals( commentRequiredAbsenceType )
			&& J.isNull( request.comment ))
			{
			reply.ok = false;
			reply.message =  new LocalizedString( "Holiday", "Comment required for $0",
				new LocalizedString( "Value.Presence", commentRequiredAbsenceType ) );
			return reply;
			}

		// absence longer than configured absence duration?
		int maxDays = projectWorkflowConfig.getAbsenceApplicationMaxDays();
		// daysUntil does not count the start day, so 1 is added: a request from the 3rd to the 7th
		// with maxDays 3 is 5 days long and exceeds by 2.
		int exceedDays = (int)(start.daysUntil( end ) + 1 - maxDays);
		if (exceedDays > 0)
			{
			reply.ok = false;
			reply.message =  Phrase.limitExceededBy( Loc.name( "TimeFrame" ), exceedDays
				+ " " + Loc.name( "Days" ).toString( application ) );
			return reply;
			}

		// absence specified as mandatory leave?
		if ((request.mandatoryLeave != null)
			&& request.mandatoryLeave)
			{
			// The end is moved to the start of the next day, so the duration covers the whole last
			// day. A request for Monday through Friday gives 5 days.
			DateTime endInclusive = new DateTime( end );
			endInclusive.setMidnight( true );
			TimePeriod timePeriod = new TimePeriod( start, endInclusive );
			int days = (int)timePeriod.getDuration().getDays();
			int mandatoryDays = projectWorkflowConfig.getMandatoryLeaveDays();
			if (days < mandatoryDays)
				{
				LocalizedString minimumDuration =  (LocalizedString)Phrase.of( Loc.name( "Minimum duration" ),
					Loc.name( "Mandatory leave" ) );
				LocalizedString amount = Loc.untranslated(mandatoryDays + "");
				amount.append( Loc.name( mandatoryDays, "Day" ) );

				reply.ok = false;
				reply.message = minimumDuration.append( ": ", amount );
				return reply;
				}
			}

		Document employeeDoc = ((EmployeeDocument)employee).getDocument();

		DateTime employeeRestrictionDate = new DateTime( employee.getTrackingRestriction() );
		DateTime bookingDate = new DateTime( employee.getLastHolidayBookingDate() );

		// restricted by employee setting?
		if ((employeeRestrictionDate != null) && (start.compare( employeeRestrictionDate ) < 0))
			{
			LocalizedString message = null;
			if (delete)
				{
				message = new LocalizedString( "Holiday",
					"Deleting holiday before restriction as set in employee ($0) is not allowed",
					employeeRestrictionDate.getDateString() );
				}
			else
				{
				message = new LocalizedString( "Holiday",
					"Holiday before restriction as set in employee ($0) is not allowed",
					employeeRestrictionDate.getDateString() );
				}

			reply.ok = false;
			reply.message = message;
			return reply;
			}

		// restricted by last booking date (event if no job time has ever been booked on
		// that employee..
		if ((bookingDate != null) && (start.compare( bookingDate ) < 0))
			{
			LocalizedString message = null;
			if (delete)
				{
				message = new LocalizedString( "Holiday",
					"Deleting holiday before last booking date as set in employee ($0) is not allowed",
					bookingDate.getDateString() );
				}
			else
				{
				message = new LocalizedString( "Holiday",
					"Holiday before last booking date as set in employee ($0) is not allowed",
					bookingDate.getDateString() );
				}

			reply.ok = false;
			reply.message = message;
			return reply;
			}

		// Check if time tracking script forbids booking of vacation days a specific time into the past
		try
			{
			TTScriptConfig ttScriptConfig = (TTScriptConfig)application.getComponentOfType(
				TTScriptConfig.class );
			TimeRestrictions timeRestrictions = new TimeRestrictions(
				application,
				employeeDoc,
				request.jobAccessProvider,
				request.presenceAccessProvider,
				ttScriptConfig );

			double workTimeOnDay = employee.findPlannedWorkingTime(
				projectile,
				start.getTime(),
				ComputationCache.getInstance(application),
				Employee.FindContract.ONLY_SUITABLE,
				null );
			// A single holiday entry on the start day stands in for the whole request. The time
			// script only checks whether that first day may be added or deleted.
			DependentTimePeriod period =
				new DependentTimePeriod(
					start,
					null, //stop
					null, // job
					new Double(
						workTimeOnDay ), // presenceTime
					TTType.PRESENCE,
					WorkingTimeType.HOLIDAY.toString(), // presence
					null, // overtimeFlexAdd
					null, // overtimeComp
					null, // overtimePayment
					null, // projectUser
					null, // compensation
					null, // comment,
					null, // projectPriceSuggestion,
					null, // randomTimeTransfer
					null, // billedAmount
					null, // projectStatus
					null, // publishID
					null, // recordingTime
					null, // timeWindow
					null, // jobContractor
					null, // presenceWorkingTime
					null, // yearMonth
					null,
                    (byte) 2,
                    null,
                    false,
                    null );
					
			if (delete)
				{
				if (timeRestrictions.isDeleteAble( period ) != 0)
					{
					reply.ok = false;
					reply.message =  new LocalizedString( "Holiday",
						"Configuration of TimeTracker does not permit deleting of holiday that far back into the past" );
					return reply;
					}
				}
			else
				{
				if (timeRestrictions.isAddAble( period ) != 0)
					{
					reply.ok = false;
					reply.message = new LocalizedString( "Holiday",
						"Configuration of TimeTracker does not permit modification of holiday that far back into the past" );
					return reply;
					}
				}
			}
		catch (Exception ex)
			{
			application.log( "Error in time tracker configuration script: " + ex );
			application.log( ex );
			throw new RuntimeException( "Error in time tracker configuration script: " + ex.getMessage() );
			}

		// Check if attempt is made to start an absence that lies in the past
		// and configured to warn in that case
		DateTime today = application.getLocalTime().now();
		// Midnight at the start of today. An absence starting earlier today does not count as
		// past.
		today.setMidnight( false );
		if ((start.compare( today ) < 0)
			&& projectWorkflowConfig.getAbsenceApplicationInPastWarning())
			{
			LocalizedString message = null;
			if (delete)
				{
				message = new LocalizedString( "Holiday", "Start of holiday removal application begin in the past" );
				}
			else
				{
				message = new LocalizedString( "Holiday", "Start of holiday application begin in the past" );
				}

			reply.log( Log.WARNING, message );
			}

		// The employee should be working within this absence range. Otherwise the absence is meaningless or
		// mistake
		boolean estTimeFound = false;
		DateTime loopDate = new DateTime( start.getTime() );
		DateTime endInclusive = new DateTime( end.getTime() );
		// Moving the end one day forward makes the loop's strict before() test include the end day
		// itself, so a one-day request still checks one day.
		endInclusive.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		ComputationCache computationCache = ComputationCache.getInstance( EntityUtils.getApplication( employee ) );
		SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();
		while (loopDate.getTime().before( endInclusive.getTime() ))
			{
			double estimatedWorkTime = employee.findPlannedWorkingTime(
				projectile,
				loopDate.getTime(),
				computationCache,
				Employee.FindContract.ONLY_SUITABLE,
				projectsCache );

			if (estimatedWorkTime > 0)
				{
				estTimeFound = true;
				}

			loopDate.add( java.util.Calendar.DAY_OF_MONTH, 1 );
			}

		// The request fails only if no day in the period has planned working time. A single
		// working day is enough to pass.
		if (!estTimeFound)
			{
			LocalizedString message =  new LocalizedString( "Holiday",
				"Employee is no longer working in given time frame, absence application can therefore not be started" );

			reply.ok = false;
			reply.message = message;
			}

		return reply;
		}

	/**
	 * For the given time period the delegates of <b>user</b> are retrieved and their absences relevant
	 * for delegations are collected in the map, keyed by delegate.
	 */
	private static Map<Document, CollectionDocument> getAbsentDelegates( Application application, User user,
		DateTime start, DateTime end, DelegationManager delegationManager, DirectoryService directoryService )
		{
		Map<Document, CollectionDocument> result = new HashMap<Document, CollectionDocument>();
		AccessManager accessManager = application.getAccessManager();

		// as we have to query once for each day we put all different
		// delegates for all elements in the resultset
		Map<UserId, SortedSet<PureDate>> delegations = new HashMap<UserId, SortedSet<PureDate>>();

		// create new start and end date (reset DateFlag of the DateTimes)
		for (Date date : DateUtils.dates( new DateTime( start ).getTime(), new DateTime( end ).getTime()))
			{

			// add to result of other users
			for (UserId delegationUser : (Collection<UserId>)delegationManager.getDelegations( user, new PureDate( date ) ))
				{
				SortedSet<PureDate> dates = delegations.get( delegationUser );
				if (dates == null)
					{
					dates = new TreeSet<PureDate>();
					delegations.put( delegationUser, dates );
					}
				dates.add( new PureDate( date ));
				}
			}

		// fill the result map
		for (UserId delegationUser : delegations.keySet())
			{
			// find the user
			User delegateUser = accessManager.getUserById( delegationUser.getClientId(), delegationUser.getId() );
			Document delegate = directoryService.remapUser( delegateUser );

			CollectionDocument absencesForDelegate = new CollectionDocument( application );

			// The sorted dates are merged into ranges of consecutive days, which keeps the number
			// of queries small.
			for (Range<PureDate> range : DateUtils.createRanges( delegations.get( delegationUser ) ) )
				{
				// query with this delegate
				CollectionDocument absences = EmployeeUtils.getAbsenceRelevantForDelegations( application,
					delegate, new DateTime( range.getLowValue() ), new DateTime( range.getHighValue() ) );
				absencesForDelegate.add( absences, false );
				}
			// Delegates without relevant absences are left out of the result, so an empty map
			// means no conflicts.
			if (absencesForDelegate.getDocumentCount() > 0)
				{
				result.put( delegate, absencesForDelegate );
				}
			}

		return result;
		}

	/**
	 * Query existence of other workflow as well as existence of absence and jobtime
	 */
	private static void checkExistingAbsences( Application application, Document employee, DateTime start,
		DateTime end, AbsenceApplicationReply reply )
		{

		//
		// check if other workflow exist
		//
		Query query = new Query();
		query.setDocumentType( "WorkingTime" );
		query.setAccessControl( false );

		query.add( Query.exp( "Date", ">=", new Value( start ) ) );
		query.add( Query.exp( "Date", "<=", new Value( end ) ) );

		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );

		// Denied and scheduled entries do not count as existing absences.
		query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.DENIED_HOLIDAY.toString() ) ) );
		query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.DENIED_SPARE_TIME_COMPENSATION.toString() ) ) );
		query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.DENIED_SPECIAL_VACATION.toString() ) ) );
		query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.SCHEDULED_VACATION.toString() ) ) );
		query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.HALF_SCHEDULED_VACATION.toString() ) ) );

		CollectionDocument absences = (CollectionDocument)application.performQuery( query );

		// inform of existing holiday applications
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)
			application.getComponentOfType( ProjectWorkflowConfig.class );
		boolean applyAgain = projectWorkflowConfig.getAbsenceApplicationAgain();

		for (int i = 0; i < absences.getDocumentCount(); i++)
			{
			Document absence = absences.getDocument( i );
			LocalizedString message = new LocalizedString("Holiday", "Absence has already been recorded: $0",
						absence.getDisplayName(false));

			reply.log( Log.WARNING, message );

			// With AbsenceApplicationAgain enabled, existing absences only produce warnings.
			// Otherwise pending "AppliedFor" entries and configured relevant absences block the
			// request.
			if (!applyAgain)
				{
				if (absence.stringValue( "Presence" ).startsWith( "AppliedFor" ) ||
					projectWorkflowConfig.getRelevantAbsences().contains( absence.getValue( "Presence" ) ) )
					{
					reply.ok = false;
					}
				}
			}

		//
		// check manual job time
		//
		query = new Query();
		query.setDocumentType( "TimeBit" );
		query.setAccessControl( false );

		query.add( Query.exp( "Date", ">=", new Value( start ) ) );
		query.add( Query.exp( "Date", "<=", new Value( end ) ) );

		query.add( Query.exp( "TimeBit.Job", "->", "Job" ) );
		query.add( Query.exp( "Job.Employee", "=", new Value( new DocumentLink( employee ) ) ) );
		// Only job time with a positive duration is reported. Job time is reported as a warning
		// and never blocks.
		query.add( Query.exp( "TimeBit.Time", ">", new Value( 0.0 ) ) );

		CollectionDocument jobTimes = (CollectionDocument)application.performQuery( query );

		// inform of existing job times
		for (int i = 0; i < jobTimes.getDocumentCount(); i++)
			{
			Document tt = jobTimes.getDocument( i );
			LocalizedString message = new LocalizedString( "Holiday",
					"Job time has already been recorded: $0", tt.getDisplayName(false) );

			reply.log( Log.WARNING, message );
			}
		}

	/**
	 * Calculates by how many days the requested absence exceeds the special vacation limit
	 * or the compensation account.
	 * @return	the amount exceeded; zero or negative if the limit is not exceeded
	 */
	private static double getVacationLimitExceeded( Projectile projectile, WorkingTimeType absenceType,
		Employee employee, DateTime start, DateTime end )
		{
		double exceeded = 0;

		//
		// Special vacations are limited by configuration
		//

		if (WorkingTimeType.isSpecialVacation( absenceType ))
			{
			// sum already existing workingTimes of this absence type
			// for this year since jan 1st plus workingTimes of current application
			// check that sum is less than maximum available vacation

			// check limit from calendar
			Calendar calendar = employee.getCalendar();
			Double limit = calendar.getVacationLimit( absenceType );

			// no limit configured: nothing is exceeded
			if (limit != null)
				{
				DateTime date = new DateTime( start );
				double sumDays = 0;
				while (date.compare( end ) <= 0)
					{
					ComputationCache computationCache = ComputationCache.getInstance( EntityUtils.getApplication( employee ) );
					double durationDay = 0;
					double workingTimeDay = employee.findPlannedWorkingTime(
						projectile,
						date.getTime(),
						computationCache,
						Employee.FindContract.ONLY_SUITABLE,
						null );

					double workingHoursDay = 8.0;
					if (calendar != null)
						{
						workingHoursDay = calendar.getWorkingHoursDay();
						}
					if (workingHoursDay <= 0.0)
						{
						workingHoursDay = 8.0;
						}

					if (workingTimeDay > 0.0)
						{
						// This is the ratio of the calendar's day hours to the planned hours,
						// snapped to 1.0 or 0.5. With 8 calendar hours and 8 planned hours it is
						// 1.0. With 8 and 16 it is exactly 0.5 and stays 0.5. With 8 and 4 it is
						// 2.0 and becomes 1.0.
						durationDay = workingHoursDay / workingTimeDay;
						if (durationDay > 0.5)
							{
							durationDay = 1.0;
							}
						else if (durationDay < 0.5)
							{
							durationDay = 0.5;
							}
						}
					// durationDay = 0 --> Wochenende, Fenstertage, Feiertage
					sumDays += durationDay;

					date.add( java.util.Calendar.DAY_OF_MONTH, 1 );
					}

				// start
				DateTime startOfYear = new DateTime( start );
				// The year is taken from the start date, so a request in next year is checked
				// against next year's absences.
				startOfYear.set( java.util.Calendar.MONTH, java.util.Calendar.JANUARY );
				startOfYear.set( java.util.Calendar.DATE, 1 );
				startOfYear.setMidnight( false );

				// end
				DateTime endOfYear = new DateTime( startOfYear );
				endOfYear.add( java.util.Calendar.YEAR, 1 );

				// Read all workingTimes between 01.01 and 31.12 of the year of the start date
				// and find single occurrence of ABSENCE_TYPE_X
				DateList<Double> absences = employee.findWorkingTimesInDays( projectile,
					startOfYear.getTime(), endOfYear.getTime(), absenceType.getName() );

				// days inside the requested period are already counted above
				for (java.util.Date key : absences.keySet())
					{
					// Existing entries inside the requested period are skipped, because the loop
					// above has already counted those days. Counting them here as well would count
					// them twice.
					if (!key.before( start.getTime() ) && !key.after( end.getTime() ))
						{
						continue;
						}
					Double temp = (Double)absences.get( key );
					if (temp != null)
						{
						sumDays += temp.doubleValue();
						}
					}

				// A positive result is the number of days over the limit. For example, with 2 days
				// requested, 3 days already taken this year and a limit of 4, the result is 1.
				exceeded = sumDays - limit.doubleValue();
				}
			}
		//
		// Compensation is limited by compensation account
		//
		else if (absenceType == WorkingTimeType.COMPENSATION)
			{
			Document employeeDoc = ((EmployeeDocument)employee).getDocument();
			Calendar calendar = employee.getCalendar();

			// start
			DateTime startOfYear = new DateTime( start );
			startOfYear.set( java.util.Calendar.MONTH, java.util.Calendar.JANUARY );
			startOfYear.set( java.util.Calendar.DATE, 1 );
			startOfYear.setMidnight( false );

			// end
			DateTime endOfYear = new DateTime( startOfYear );
			endOfYear.add( java.util.Calendar.YEAR, 1 );

			// sum all days of the absence application
			double sumDays = 0;
			// The account balance is taken at the start of the following year, so the limit covers
			// the whole year of the start date.
			double limit = CompensationUtils.calculateCompensationAccount( employeeDoc, endOfYear );

			DateTime date = new DateTime( start );
			while (date.compare( end ) <= 0)
				{
				ComputationCache computationCache = ComputationCache.getInstance( EntityUtils.getApplication( employee ) );
				double durationDay = 0;
				double workingTimeDay = employee.findPlannedWorkingTime(
					projectile,
					date.getTime(),
					computationCache,
					Employee.FindContract.ONLY_SUITABLE,
					null );

				double workingHoursDay = 8.0;
				if (calendar != null)
					{
					workingHoursDay = calendar.getWorkingHoursDay();
					}
				if (workingHoursDay <= 0.0)
					{
					workingHoursDay = 8.0;
					}

				if (workingTimeDay > 0.0)
					{
					durationDay = workingHoursDay / workingTimeDay;
					if (durationDay > 0.5)
						{
						durationDay = 1.0;
						}
					else if (durationDay < 0.5)
						{
						durationDay = 0.5;
						}
					}
				// durationDay = 0 --> Wochenende, Fenstertage, Feiertage
				sumDays += durationDay;

				date.add( java.util.Calendar.DAY_OF_MONTH, 1 );
				}

			// Read all workingTimes of the year of the start date
			// and find the applied-for compensations
			WorkingTimeType type = WorkingTimeType.COMPENSATION;
			String appliedFor = "AppliedFor_" + type.toString();
			DateList<Double> absences = employee.findWorkingTimesInDays( projectile, startOfYear.getTime(),
				endOfYear.getTime(), appliedFor );

			// days inside the requested period are already counted above
			for (java.util.Date key : absences.keySet())
				{
				if (!key.before( start.getTime() ) && !key.after( end.getTime() ))
					{
					continue;
					}
				Double temp = (Double)absences.get( key );
				if (temp != null)
					{
					sumDays += temp.doubleValue();
					}
				}

			// A positive result is the number of days over the compensation account. Zero or below
			// means the request fits.
			exceeded = sumDays - limit;
			}
		return exceeded;
		}

	/**
	 * Counts the days to be applied for in the interval. Half holidays count as half a day.
	 */
	private static double calculateDaysToBeAppliedFor( Projectile projectile, Employee employee, Date startDate,
		Date endDate )
		{
		double days = 0;

		DateList<WorkingTime> allWorkingTimes = employee.findAllWorkingTimes( startDate, endDate );
		DateTime loopDate = new DateTime( startDate.getTime() );
		DateTime endInclusive = new DateTime( endDate.getTime() );
		endInclusive.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		Calendar calendar = employee.getCalendar();
		ComputationCache computationCache = ComputationCache.getInstance( EntityUtils.getApplication( employee ) );
		SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();
		while (loopDate.getTime().before( endInclusive.getTime() ))
			{
			double estimatedWorkTime = employee.findPlannedWorkingTime(
				projectile,
				loopDate.getTime(),
				computationCache,
				Employee.FindContract.ONLY_SUITABLE,
				projectsCache );

			if (estimatedWorkTime > 0)
				{
				WorkingTime otherWorkingTime = (WorkingTime)allWorkingTimes.get( loopDate.getTime() );
				// A day counts only if it has planned work and either no existing entry or only a
				// denied holiday there. Days that already carry other absences are not counted
				// again.
				if ((otherWorkingTime == null) ||
					otherWorkingTime.getPresence().equals( WorkingTimeType.DENIED_HOLIDAY.getName() ))
					{
					DayMode mode = calendar.getDayMode( projectile, loopDate.getTime() );
					if (mode == DayMode.HALF_HOLIDAY)
						{
						days = days + 0.5;
						}
					else
						{
						days = days + 1;
						}
					}
				}

			loopDate.add( java.util.Calendar.DAY_OF_MONTH, 1 );
			}

		return days;
		}

	/**
	 * Starts the absence application workflow, or creates scheduled vacations directly.
	 */
	public static AbsenceApplicationReply applyForAbsenceStep2( AbsenceApplicationRequest request,
		Projectile projectile )
		{
		AbsenceApplicationReply reply = new AbsenceApplicationReply();
		reply.ok = true;

		Application application = projectile.getApplication();
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType( ProjectWorkflowConfig.class );

		// Is the option to apply for absence in the past activated?
		boolean applicationInPast = false;
		boolean specialWorkflowApplicationPast = projectWorkflowConfig.getAbsenceApplicationInPast();
		if (specialWorkflowApplicationPast)
			{
			DateTime now = application.getLocalTime().now();
			// The past workflow is used only when the option is enabled and the start lies before
			// the current moment.
			if (request.start.compare( now ) < 0)
				{
				applicationInPast = true;
				}
			}

		if ((request.absenceType == WorkingTimeType.SCHEDULED_VACATION) || (request.absenceType == WorkingTimeType.HALF_SCHEDULED_VACATION))
			{
			EntityFactory entityFactory = new DocumentEntityFactory( application.getDefaultDatastore() );
			request.employee.getCalendar();
			try
				{
				request.employee.createAbsences(
					projectile,
					request.start.getTime(),
					request.end.getTime(),
					request.absenceType,
					request.comment,
					entityFactory );
				}
			catch (ApplicationException ex)
				{
				reply.log( LogLevel.ERROR, ex );
				}
			catch (DatastoreException ex)
				{
				reply.log( LogLevel.ERROR, ex );
				}

			// Scheduled vacations skip the approval workflow. The afterStart callback runs even if
			// creating them logged an error, and reply.ok stays true.
			request.afterStart.wasStarted();
			}
		// Absence application in the past
		else if (applicationInPast)
			{
			AbsenceApplicationPast.start( application,
				request.start.getTime(),
				request.end.getTime(),
				request.employee,
				request.absenceType,
				request.comment,
				request.extraField1,
				request.extraDate,
				request.extraField3,
				true,
				request.mandatoryLeave,
				request.afterStart );
			}
		// Normal workflow approval procedure.
		else
			{
			AbsenceApplication.start( application,
				request.start.getTime(),
				request.end.getTime(),
				request.employee,
				request.absenceType,
				request.comment,
				request.extraField1,
				request.extraDate,
				request.extraField3,
				false,
				request.mandatoryLeave,
				request.afterStart );
			}

		return reply;
		}

	/**
	 * There are two possible ways to remove absence - by workflow or simply remove it.
	 * The preconditions to start a workflow are checked and evaluated. The workflow is used
	 * if APPLY_REMOVAL_HOLIDAY is enabled but REMOVE_HOLIDAY is not.
	 */
	public static AbsenceApplicationReply removeAbsenceStep1( AbsenceApplicationRequest request, Projectile projectile )
		{
		AbsenceApplicationReply reply = checkDates( request, true, false, projectile );

		if (!reply.ok)
			{
			return reply;
			}

		// collect parameters
		WorkingTimeType absenceType = request.absenceType;

		if (absenceType == null)
			{
			reply.ok = false;
			reply.message =  new LocalizedString( "Holiday", "Please enter absence type" );
			return reply;
			}

		Application application = projectile.getApplication();
		// check ACLs
		boolean remove = application.getAcl().enabledOrNull( ProjectileWorkflowAcl.REMOVE_HOLIDAY, true );
		boolean apply = application.getAcl().enabledOrNull( ProjectileWorkflowAcl.APPLY_REMOVAL_HOLIDAY, true );
		// The removal workflow is used only when applying for removal is allowed and direct
		// removal is not. Scheduled vacations are always removed directly.
		reply.workflow = apply && !remove;

		// is workflow possible
		if (reply.workflow && (absenceType == WorkingTimeType.SCHEDULED_VACATION))
			{
			reply.workflow = false;
			}

		if (reply.workflow && (absenceType == WorkingTimeType.HALF_SCHEDULED_VACATION))
			{
			reply.workflow = false;
			}

		Employee employee = request.employee;
		// compensation: no pending application may exist
		if (absenceType == WorkingTimeType.COMPENSATION)
			{
			DateList<WorkingTime> appliedForWTs = employee.findAppliedForAbsences( request.start.getTime(),
				request.end.getTime(), absenceType );
			if (appliedForWTs.size() > 0)
				{
				reply.ok = false;
				reply.message =  new LocalizedString( "Holiday",
					"Workflow for absence removal cannot be started. At least one other workflow "
					+ "concerning the application of absence ist still pending." );
				return reply;
				}
			}

		// is workflow possible
		if (reply.workflow)
			{
			// no other workflows or applications concerning the
			// same absence type should exist during removal

			// check other workflows for absence application
			DateList<WorkingTime> appliedForWTs = employee.findAppliedForAbsences( request.start.getTime(), request.end.getTime(), absenceType );
			if (appliedForWTs.size() > 0)
				{
				reply.ok = false;
				reply.message = new LocalizedString( "Holiday",
					"Workflow for absence removal cannot be started. At least one other workflow "
					+ "concerning the application of absence ist still pending." );
				return reply;
				}
			}

		// are there deleteable absences?
		if (!findDeleteableAbsences( application, employee, request.start, request.end, request.absenceType, reply ))
			{
			reply.ok = false;
			return reply;
			}

		return reply;
		}

	/**
	 * Checks whether deletable absences of the given type exist in a time interval.
	 * @return							false if no absences are found
	 */
	private static boolean findDeleteableAbsences( Application application, Employee employee,
		DateTime start, DateTime end, WorkingTimeType workingTimeType, AbsenceApplicationReply reply )
		{

		// query deletable presences are in the time interval for this employee
		Query query = new Query();
		query.setDocumentType( "WorkingTime" );
		query.setAccessControl( false );

		query.add( Query.exp( "Date", ">=", new Value( start ) ) );
		query.add( Query.exp( "Date", "<=", new Value( end ) ) );
		query.add( Query.exp( "Employee", "=", new Value( new DocumentLink( "Default", "Employee", new Value( employee.getId() ) ) ) ) );

		if ((workingTimeType == WorkingTimeType.HOLIDAY)
			|| (workingTimeType == WorkingTimeType.SCHEDULED_VACATION)
			|| (workingTimeType == WorkingTimeType.HALF_SCHEDULED_VACATION))
			{
			// The array of expressions is combined with OR, so every state of holiday (taken,
			// applied for, denied, scheduled) can be deleted together. For other types that are
			// not listed, no presence filter is added.
			query.add( new QueryExpression( false, new QueryExpression[] {
				Query.exp( "Presence", "=", new Value( WorkingTimeType.HOLIDAY.toString() ) ),
				Query.exp( "Presence", "=", new Value( WorkingTimeType.APPLIED_FOR_HOLIDAY.toString() ) ),
				Query.exp( "Presence", "=", new Value( WorkingTimeType.DENIED_HOLIDAY.toString() ) ),
				Query.exp( "Presence", "=", new Value( WorkingTimeType.SCHEDULED_VACATION.toString() ) ),
				Query.exp( "Presence", "=", new Value( WorkingTimeType.HALF_SCHEDULED_VACATION.toString() ) ) } )
				);
			}
		else if (workingTimeType == WorkingTimeType.SPARE_TIME_COMPENSATION)
			{
			query.add( new QueryExpression( false, new QueryExpression[] {
				Query.exp( "Presence", "=", new Value( WorkingTimeType.SPARE_TIME_COMPENSATION.toString() ) ),
				Query.exp( "Presence", "=", new Value( WorkingTimeType.APPLIED_FOR_SPARE_TIME_COMPENSATION.toString() ) ),
				Query.exp( "Presence", "=", new Value( WorkingTimeType.DENIED_SPARE_TIME_COMPENSATION.toString() ) ) } )
				);
			}
		else if (workingTimeType == WorkingTimeType.SPECIAL_VACATION)
			{
			query.add( Query.exp( "Presence", "=", new Value( WorkingTimeType.SPECIAL_VACATION.toString() ) ) );
			}

		CollectionDocument absences = (CollectionDocument)application.performQuery( query );

		boolean absencesFound = true;

		if (absences.getDocumentCount() < 1)
			{

			LocalizedString message = new LocalizedString("Holiday",
						"No deleteable absences have been found in interval from $0 to $1",
						start.getDateString(),
						end.getDateString());

			reply.log( Log.WARNING, message );
			absencesFound = false;
			}

		return absencesFound;
		}

	/**
	 * 1) Back up the applied-for vacations in the period.<br>
	 * 2) Delete the existing absences.<br>
	 * 3) Send mail to inform about deleted vacation requests.<br>
	 */
	public static AbsenceApplicationReply removeAbsenceStep2_noWorkflow( AbsenceApplicationRequest request, Projectile projectile )
		{
		AbsenceApplicationReply reply = new AbsenceApplicationReply();
		reply.ok = true;

		Application application = projectile.getApplication();

		Employee employee = request.employee;
		DateTime start = request.start;
		DateTime end = request.end;
		WorkingTimeType absenceType = request.absenceType;

		// backup applied for holidays before deleting
		DateList<WorkingTime> appliedForHolidays = employee.findAppliedForVacations( start.getTime(), end.getTime() );

		// delete WorkingTimes in the table
		try
			{
			employee.removeAbsence( start.getTime(), end.getTime(), absenceType );
			}
		catch (Exception ex)
			{
			reply.ok = false;
			reply.log( LogLevel.ERROR, ex );
			return reply;
			}

		// send an eMail if applied-for holidays were deleted
		ProjectileSettings projectileSettings = projectile.getSettings();
		if (projectileSettings.getMailDeleteAppliedHoliday()
			&& (appliedForHolidays.size() > 0))
			{
			WorkingTimeUtils.informOnDeletingAbsence( application, employee,
				WorkingTimeType.APPLIED_FOR_HOLIDAY, start, end, absenceType );
			}

		// check if the print option with subsequent sending is activated
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType( ProjectWorkflowConfig.class );
		String sendGroup = projectWorkflowConfig.getSendAbsentSheetToGroup();
		if (sendGroup != null)
			{
			printAbsentTimesSheet( request, false, sendGroup, reply );
			}

		return reply;
		}


	/**
	 * Print absence sheet and store as rtf-file either:
	 * 1) in an e-mail send it to a certain sendGroup,
	 * 2) in the user invoice path for download.
	 * The compenstion hours are not filled in.
	 * @param	request					request the containing the data
	 * @param	wasCreation				was absence created or deleted
	 * @param	sendToGroup				the group to send the data, otherwise the invoices folder is used
	 */
	public static void printAbsentTimesSheet( AbsenceApplicationRequest request, boolean wasCreation, String sendToGroup,
		AbsenceApplicationReply reply )
		{
		Employee employee = request.employee;
		Document employeeDoc = ((EmployeeDocument)employee).getDocument();
		Application application = employeeDoc.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );

		String employeeKey = employeeDoc.stringValue( "Employee" );
		employeeKey =  StringUtils.purifyFileName( employeeKey );

		// prepare the file name
		String printFileName = projectile.getInvoicePath();
		String fileServlet = FileUtils.getUrlBase( application, true );

		// ensure the output folder exists
		new File( printFileName ).mkdirs();

		// create name of file to store the print
		printFileName = printFileName + File.separator + "Fehlzeitenmeldung_" + employeeKey + ".rtf";


		// collect data
		String sheetTemplate = Fullname.fullname( "config/templates/AbsentTimesSheetTemplate.rtf" );
		TemplateReplacer template = new TemplateReplacer( sheetTemplate );

		// personnel number
		// the length of the array with its content should allow for
		// automatically filling an array of cells, e.g. in an Excel-sheet.
		int maxPN = 7;
		// A personnel number longer than 7 characters is cut off. Shorter numbers leave the
		// remaining cells empty.
		String[] personellNumberArray = new String[maxPN];
		String personellNumber = "";
		if (!employeeDoc.getValue( "PersonalNumber" ).isNull())
			{
			personellNumber = employeeDoc.stringValue( "PersonalNumber" );
			}
		int lengthPN = personellNumber.length();
		for (int i = 0; i < maxPN; i++)
			{
			if (i < lengthPN)
				{
				personellNumberArray[i] = personellNumber.substring( i, i + 1 );
				}
			else
				{
				personellNumberArray[i] = "";
				}
			}

		String year = "" + application.getLocalTime().now().get( java.util.Calendar.YEAR );
		String name = "";
		String unit = "";
		String phoneNumber = "";
		String restVacationThenStr = "";
		String takenVacationStr = "";
		String appliedForVacationStr = "";
		String restVacationNowStr = "";
		if (!employeeDoc.getValue( "Name" ).isNull())
			{
			name = employeeDoc.stringValue( "Name" );
			}
		if (!employeeDoc.getValue( "FirstName" ).isNull())
			{
			name += (", " + employeeDoc.stringValue( "FirstName" ));
			}
		ValueList units = employeeDoc.collectionValue( "Unit" );
		if (units.size() > 0)
			{
			unit = application.getCaption( units.get( 0 ).documentLinkValue(), false );
			}
		if (!employeeDoc.getValue( "WorkPhone" ).isNull())
			{
			phoneNumber = employeeDoc.stringValue( "WorkPhone" );
			}

		// calculate holiday remaining vacation
		// before (now)
		DateTime beginInclusive = new DateTime( request.start );
		// The remaining holiday is computed one day after the start date of the request.
		beginInclusive.add( java.util.Calendar.DAY_OF_MONTH, 1 );
		double vacationEntilementDbl = employee.calculateRemainingHoliday( beginInclusive, false, false );
		double vacationTakenDbl = 0d;
		double vacationTakenPastDbl = 0d;
		double vacationAppliedForDbl = 0d;

		DateTime compPast = new DateTime( request.start );
		compPast.setMidnight( false );
		// Days before start plus two days count as already taken in the past. That line sits one
		// day after the remaining-holiday date.
		compPast.add( java.util.Calendar.DAY_OF_MONTH, 2 );

		ComputationCache computationCache = ComputationCache.getInstance( application );

		DateTime beginYear = new DateTime( request.start );
		beginYear.set( java.util.Calendar.DAY_OF_MONTH, 1 );
		beginYear.set( java.util.Calendar.MONTH, java.util.Calendar.JANUARY );
		beginYear.setMidnight( false );
		DateTime endYear = new DateTime( beginYear );
		endYear.add( java.util.Calendar.YEAR, 1 );

		DateList<WorkingTime> dateList = employee.findAbsences( beginYear.getTime(), endYear.getTime(), WorkingTimeType.HOLIDAY );
		SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();

		Iterator<Date> iterator = DateUtils.iterator( beginYear.getTime(), endYear.getTime(), java.util.Calendar.DAY_OF_MONTH, 1 );
		while (iterator.hasNext())
			{
			Date date = iterator.next();
			double hoursPerDay = 8.0;

			hoursPerDay = employee.findPlannedWorkingTime(
				projectile,
				date,
				computationCache,
				Employee.FindContract.ONLY_SUITABLE,
				projectsCache );

			WorkingTime absence = (WorkingTime)dateList.get( date );

			if (absence != null)
				{
				double day = 0d;

				if (absence.getMode() == WorkingTimeMode.FULL_DAY)
					{
					day = 1;
					}
				else if (absence.getMode() == WorkingTimeMode.HALF_DAY)
					{
					// Half-day entries count as a full day here, the same as full-day entries.
					day = 1;
					}
				else
					{
					double hours = absence.getDuration();
					// A day without planned hours falls back to 8 hours, which avoids dividing by
					// zero.
					if (hoursPerDay == 0.0)
						{
						hoursPerDay = 8.0;
						}
					day = hours / hoursPerDay;
					}

				vacationTakenDbl += day;

				if (date.before( compPast.getTime() ))
					{
					vacationTakenPastDbl += day;
					}
				}
			}
		restVacationThenStr = StringUtils.printPrecision(vacationEntilementDbl + vacationTakenPastDbl, 1);


		// running calendar year
		DateTime beginPrevYear = new DateTime( beginYear );
		beginPrevYear.add( java.util.Calendar.YEAR, -1 );
		// Applied-for holidays are counted from the start of the previous year. Only those inside
		// the request count as applied for. All others count as taken.
		DateList<WorkingTime> dateList2 = employee.findAbsences( beginPrevYear.getTime(), endYear.getTime(),
			WorkingTimeType.APPLIED_FOR_HOLIDAY );
		Iterator<Date> iterator2 = DateUtils.iterator( beginPrevYear.getTime(), endYear.getTime(), java.util.Calendar.DAY_OF_MONTH, 1 );
		while (iterator2.hasNext())
			{
			Date date = iterator2.next();
			double hoursPerDay = 8.0;

			hoursPerDay = employee.findPlannedWorkingTime(
				projectile,
				date,
				computationCache,
				Employee.FindContract.ONLY_SUITABLE,
				projectsCache );
			WorkingTime absence = (WorkingTime)dateList2.get( date );
			if (absence != null)
				{
				double day = 0d;

				if (absence.getMode() == WorkingTimeMode.FULL_DAY)
					{
					day = 1;
					}
				else if (absence.getMode() == WorkingTimeMode.HALF_DAY)
					{
					day = 1;
					}
				else
					{
					double hours = absence.getDuration();
					if (hoursPerDay == 0.0)
						{
						hoursPerDay = 8.0;
						}
					day = hours / hoursPerDay;
					}

				if (request.start.getTime().compareTo( date ) <= 0 && date.compareTo( request.end.getTime() ) <= 0)
					{
					vacationAppliedForDbl += day;
					}
				else
					{
					vacationTakenDbl += day;
					}
				}
			}

		takenVacationStr = StringUtils.printPrecision(vacationTakenDbl, 1);
		appliedForVacationStr = StringUtils.printPrecision(vacationAppliedForDbl, 1);
		// The balance now is the balance at the start date, less the days taken outside the past
		// part, less the days applied for. Past days are added back because the balance at the
		// start date already excludes them.
		restVacationNowStr = StringUtils.printPrecision(vacationEntilementDbl - vacationTakenDbl
			+ vacationTakenPastDbl - vacationAppliedForDbl, 1);

		WorkingTimeUtils.SpecialVacations sv = WorkingTimeUtils.fetchSpecialVacations( employeeDoc, request.start, request.end );


		// fill in template
		boolean isHoliday = (request.absenceType == WorkingTimeType.HOLIDAY)
			|| (request.absenceType == WorkingTimeType.HALF_VACATION);
		if (isHoliday)
			{
			template.replace( "Urlaub", "X" );
			}

		if (wasCreation && isHoliday)
			{
			template.replace( "NeueingabeUrlaub", "X" );
			}
		else if (wasCreation && request.absenceType.toString().startsWith( "SpecialVacation" ))
			{
			template.replace( "NeueingabeSonder", "X" );
			}

		if (!wasCreation && isHoliday)
			{
			template.replace( "LoeschUrlaub", "X" );
			}
		else if (!wasCreation && request.absenceType.toString().startsWith( "SpecialVacation" ))
			{
			template.replace( "LoeschSonder", "X" );
			}

		template.replace( "Jahr", year );

		if (request.absenceType.toString().startsWith( "SpecialVacation" ))
			{
			template.replace( "FehlBeginn", request.start.getDateString() );
			template.replace( "FehlEnde", request.end.getDateString() );
			}
		else
			{
			template.replace( "Beginn", request.start.getDateString() );
			template.replace( "Ende", request.end.getDateString() );
			}
		template.replace( "Name", name );
		template.replace( "Unit", unit );

		if (sv.getSpecialVacation_Birth() > 0)
			{
			template.replace( "SonderUrlaub_Geburt", "X" );
			}

		if (sv.getSpecialVacation_DeathRelation() > 0)
			{
			template.replace( "SonderUrlaub_TodAngeh", "X" );
			}

		if (sv.getSpecialVacation_DeathSpouse() > 0)
			{
			template.replace( "SonderUrlaub_TodGatte", "X" );
			}

		if (sv.getSpecialVacation_EmployeeAnniversary() > 0)
			{
			template.replace( "SonderUrlaub_Jubilaeum", "X" );
			}

		if (sv.getSpecialVacation_GoldenWeddingParents() > 0)
			{
			template.replace( "SonderUrlaub_GoldHZ", "X" );
			}

		if (sv.getSpecialVacation_Move() > 0)
			{
			template.replace( "SonderUrlaub_Umzug", "X" );
			}

		if (sv.getSpecialVacation_MoveJobReasons() > 0)
			{
			template.replace( "SonderUrlaub_UmzugBeruf", "X" );
			}

		if (sv.getSpecialVacation_SicknessRelations() > 0)
			{
			template.replace( "SonderUrlaub_KrankAngeh", "X" );
			}

		if (sv.getSpecialVacation_Wedding() > 0)
			{
			template.replace( "SonderUrlaub_Hochzeit", "X" );
			}

		if (sv.getSpecialVacation_WeddingChildren() > 0)
			{
			template.replace( "SonderUrlaub_HochzeitKinder", "X" );
			}

		// set from request
		if ((request.mandatoryLeave != null) && request.mandatoryLeave)
			{
			template.replace( "MandatoryLeave", "X" );
			}

		// set from absence type
		if (!wasCreation)
			{
			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_BIRTH)
				{
				template.replace( "SonderUrlaub_Geburt", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_DEATH_RELATION)
				{
				template.replace( "SonderUrlaub_TodAngeh", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_DEATH_SPOUSE)
				{
				template.replace( "SonderUrlaub_TodGatte", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_EMPLOYEE_ANNIVERSARY)
				{
				template.replace( "SonderUrlaub_Jubilaeum", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_GOLDEN_WEDDING_PARENTS)
				{
				template.replace( "SonderUrlaub_GoldHZ", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_MOVE)
				{
				template.replace( "SonderUrlaub_Umzug", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_MOVE_JOBREASONS)
				{
				template.replace( "SonderUrlaub_UmzugBeruf", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_SICKNESS_RELATIONS)
				{
				template.replace( "SonderUrlaub_KrankAngeh", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_WEDDING)
				{
				template.replace( "SonderUrlaub_Hochzeit", "X" );
				}

			if (request.absenceType == WorkingTimeType.SPECIAL_VACATION_WEDDING_CHILDREN)
				{
				template.replace( "SonderUrlaub_HochzeitKinder", "X" );
				}
			}

		// fill the cells of personnelnumber
		for (int i = 0; i < maxPN; i++)
			{
			// digit exists
			if (i < lengthPN)
				{
				template.replace( "PN" + (i + 1), personellNumberArray[i] );
				}
			}
		template.replace( "PhoneNumber", phoneNumber );
		template.replace( "RestUrlaubDamals", restVacationThenStr );
		template.replace( "GenommenerUrlaub", takenVacationStr );
		template.replace( "BeantragterUrlaub", appliedForVacationStr );
		template.replace( "RestUrlaubNun", restVacationNowStr );

		// store to filesystem
		template.print( new EasyFile( new File( printFileName ) ), fileServlet + "?f=" + "$invoices/Fehlzeitenmeldung_" + employeeKey );
		template.finalize();

		// prompt for download OR send eMail to defined group
		if (sendToGroup == null)
			{
			// provide for download
			DownloadableFileset fileset = new DownloadableFileset( "$invoices/", application, false );
			fileset.add( "Fehlzeitenmeldung_" + employeeKey + ".rtf" );
			reply.fileset = fileset;
			}
		else
			{
			// send rtf in an email to certain group

			PersistentMail mail = PersistentMail.createNew( application, (byte) 1,
				"DRAFTS" );
			mail.setScheduled( application.getLocalTime().now() );

			String subject = new LocalizedString( "Holiday", "Absence sheet for $0 from $1 to $2",
				name,
				request.start.getDateString(),
				request.end.getDateString() ).toString( application );

			String text = "";
			if (wasCreation)
				{
				text += application.getCaption( "Holiday", "New absence entry" ) + ": ";
				}
			else
				{
				text += application.getCaption( "Holiday", "Delete absence entry" ) + ": ";
				}
			text += application.getCaption( "Value.Presence", request.absenceType.toString() ) + "\n\n";
			text += application.getCaption( "Application", "From" ) + " " + request.start.getDateString() + "\n";
			text += application.getCaption( "Application", "To" ) + " " + request.end.getDateString() + "\n";
			text += "\n\n\n" + application.getCaption("Holiday", "Absence sheet enclosed");

			DocumentLink groupLink = null;
			try
				{
				// A group link that cannot be parsed is logged in the reply, and no mail is sent.
				groupLink = new DocumentLink( sendToGroup );
				}
			catch (MalformedDocumentLinkException ex)
				{
				reply.log( LogLevel.ERROR, ex );
				}

			if (groupLink != null)
				{
				DirectoryService directoryService = (DirectoryService)application
						.getComponentOfType( DirectoryService.class );

				// find the group
				try
					{
					String groupKey = Links.getFirstKey( application, groupLink );
					Integer roleId =  new Value(groupKey).intValue();

					// add the group members as recipients
					AccessManager am = application.getAccessManager();
					String clientId = projectile.getUser().getClientId();
					Group group = am.getGroupById( clientId, roleId );
					Set<Integer> users = group.getUsers();
					Iterator<Integer> iteratorUsers = users.iterator();
					while (iteratorUsers.hasNext())
						{
						Integer id = iteratorUsers.next();
						User user = am.getUserById( clientId, id );
						Document emp = directoryService.remapUser( user );

						// Group members without a matching employee document get no mail.
						if (emp != null)
							{
							mail.addRecipient( new EntityBasedInternalRecipient( application.getClientId(),
								directoryService, application.getAccessManager(), emp.createDocumentLink() ) );
							}
						}
					}
				catch (DataNotFoundException ex)
					{
					application.log( ex );
					}

				// write body text and rtf attachment to mail
				mail.setText( text );
				try
					{
					mail.addAttachment( new File( printFileName ) );
					mail.setSubject( subject );

					// send to internal mail server
					BsmMailer internalMailServer = (BsmMailer) application.getComponentOfType(BsmMailer.class);
					internalMailServer.send(mail, reply.getLog(true));
					}
				catch (IOException ex)
					{
					application.log( ex );
					reply.log( LogLevel.ERROR, ex );
					}
				}
			}
		}

	/**
	 * Start the absence removal workflow.
	 */
	public static void removeAbsenceStep2_withWorkflow( AbsenceApplicationRequest request, Projectile projectile )
		{

		Application application = projectile.getApplication();

		// collect parameters
		DateTime start = request.start;
		DateTime end = request.end;

		AbsenceRemovalApplication.start( application,
			start.getTime(),
			end.getTime(),
			request.employee,
			request.absenceType,
			request.mandatoryLeave,
			request.comment );
		}

	/**
	 * Summarises the informational output of the logging..
	 * @param defaultConfig						a document with the field "NotExceedRemainingHoliday" will cause
	 * 											the not exceeding of remaining holidays - exceeding will result with an ERROR-log
	 */
	public static void logError( Application application, AbsenceApplicationReply reply, Document defaultConfig,
		double applyForDays, double remainingDays, DateTime date )
		{

		// takes care that neither workflows nor applications exceed remaining holidays.
		if ((applyForDays > remainingDays) && !application.hasFeature( "2294" ))
			{

			NumberFormat userNumberFormat = NumberFormat.getNumberInstance( application.getLocale() );

			String year = "" + date.get( java.util.Calendar.YEAR );
			if (defaultConfig.hasValue( "NotExceedRemainingHoliday" ) &&
				defaultConfig.booleanValue("NotExceedRemainingHoliday") )
				{

				reply.log( LogLevel.ERROR,
					new LocalizedString("Holiday",
						"Number of days applied-for days ($0 d) exceed remaining holidays ($1 d) in $2",
						StringUtils.printPrecision(applyForDays, 1, null, userNumberFormat),
						StringUtils.printPrecision(remainingDays, 1, null, userNumberFormat),
						year) );

				reply.ok = false;
				}
			else
				{
				reply.log( LogLevel.WARNING,
					new LocalizedString("Holiday",
						"Number of days applied-for days ($0 d) exceed remaining holidays ($1 d) in $2",
						StringUtils.printPrecision(applyForDays, 1, null, userNumberFormat),
						StringUtils.printPrecision(remainingDays, 1, null, userNumberFormat),
						year) );
				}
			}
		}

	}
