package de.norvovex.timedAction;

import com.infodesire.v20.J;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.SystemConfig;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.parser.query.ParseException;
import com.infodesire.v20.timedaction.CollectedMails;
import com.infodesire.v20.timedaction.PlannedAction;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimedActionPlugins;

import de.norvovex.projectile.EmployeeExternalMailRecipient;
import de.norvovex.projectile.EmployeeInternalMailRecipient;
import de.norvovex.timedAction.base.AbstractPlugin;

import java.util.Calendar;

/**
 * Reminds employees and their unit managers to confirm time tracking.
 */
@SuppressWarnings( "rawtypes" )
public class Plugin_ReminderTimetrackingConfirmation extends AbstractPlugin
{

	@SuppressWarnings( "unchecked" )
	public Plugin_ReminderTimetrackingConfirmation( TimedActionPlugins timedActions )
	{
		super( timedActions, "Reminder TimetrackingConfirmation", NO_RECIPIENTS );
	}

	/**
	 * Collects reminder mails for employees whose time tracking is open before the previous month
	 * ends, and copies them to their unit managers.
	 */
	public void performAction( Application application, PlannedAction plannedAction, Document notification, MailRecipient[] recipients, CollectedMails collectedMails )
	{
		SystemConfig systemConfig = (SystemConfig) application.getComponentOfType( SystemConfig.class );
		boolean internalMail = systemConfig.getTimedActionAsInternalMail();
		boolean externalMail = systemConfig.getTimedActionAsEmail();
		DirectoryService directoryService = (DirectoryService) application.getComponentOfType( DirectoryService.class );


		// employees from the configured query, otherwise all active employees
		String queryName = plannedAction.getProfiquery();
		// Empty fallback: if the query fails to parse or is not an Employee query, nobody is
		// reminded.
		CollectionDocument employees = new CollectionDocument( application, false );
		if( queryName != null )
		{
			try
			{
				String idql = QueryManager.getIdqlQuery( application, queryName );
				Query query = QueryManager.parse( idql, Server.getServer(), false );
				query.replaceDefaultParameters( application.createQueryDefaultInputs() );
				// Queries of any other type are ignored, so employees stays empty.
				if( query.getType().equals( "Employee" ) )
				{
					employees = application.performQuery( query );
				}
			}
			catch( ParseException ex )
			{
				application.log( ex );
			}
		}
		else
		{
			Query query = Query.create( false, "Employee" );
			query.add( Query.exp( "Active", "=", new Value( true ) ) );
			SQLDatastore.earlyLoad( query, "Active" );
			employees = application.performQuery( query );
		}

	
		// Example: on March 15 this becomes Feb 28; first day of the month minus one day.
		DateTime lastDayOfPrevMonth = new DateTime();
		lastDayOfPrevMonth.set( Calendar.DATE, 1 );
		lastDayOfPrevMonth.add( Calendar.DATE, -1 );
		lastDayOfPrevMonth.setMidnight( false );
		
		for( Document employee : employees )
		{
			boolean isReminderRecipient = false;
			
			// remind when there is no tracking restriction or it lies before the end of the previous month
			if( employee.hasValue( "TrackingRestriction" ) && J.isNull( employee.getValue( "TrackingRestriction" ) ) )
			{
				isReminderRecipient = true;
			}
			else if( employee.hasValue( "TrackingRestriction" ) && J.notNull( employee.getValue( "TrackingRestriction" ) ))
			{
				DateTime trackingRestrictionDate = employee.dateValue( "TrackingRestriction" );
				// Only restrictions strictly before that date are reminded; the same day counts as
				// confirmed.
				if( trackingRestrictionDate.compare( lastDayOfPrevMonth ) == -1 ) 
				{
					isReminderRecipient = true;
				}
			}
				
			if( isReminderRecipient )
			{
				String mailSubject = "";
				String mailText = "";
				String firstName = "";
				String surName = "";
				if( employee.hasValue( "FirstName" ) && J.notNull( employee.getValue( "FirstName" ) ) )
				{
					firstName = employee.stringValue( "FirstName" );
				};
				if( employee.hasValue( "Name" ) && J.notNull( employee.getValue( "Name" ) )  )
				{
					surName = employee.stringValue( "Name" );
				};

				
				if( plannedAction.getMailSubject() != null  )
				{
					mailSubject = plannedAction.getMailSubject();
				};
				if( plannedAction.getMailMessage() != null  )
				{
					mailText = plannedAction.getMailMessage();
					// The ${Vorname} and ${Nachname} placeholders are replaced by first name and
					// surname; missing names become empty strings.
					mailText = mailText.replace( "${Vorname}", firstName );
					mailText = mailText.replace( "${Nachname}", surName );
				};
				
				if( internalMail )
				{
					EmployeeInternalMailRecipient mailRecipient = 
						new EmployeeInternalMailRecipient( 
							application.getClientId(), directoryService, application.getAccessManager(),
								employee.createDocumentLink() );
					collectedMails.add( mailRecipient, mailSubject, "", mailText );
				}
				if( externalMail )
				{
					// External mail is sent only to employees with an Email value.
					if( J.notNull( employee.getValue( "Email" ) ) )
					{
						EmployeeExternalMailRecipient mailRecipient = 
							new EmployeeExternalMailRecipient( directoryService, application.getClientId(),
								employee.createDocumentLink() );
						collectedMails.add( mailRecipient, mailSubject, "", mailText );
					}
				}		
			
				// unit manager should get reminder too
				if( employee.hasValue( "Unit" ) && J.notNull( employee.getValue( "Unit" ) ) )
				{
					ValueList unitMangers = new ValueListImpl();
					ValueList units = employee.collectionValue( "Unit" );
					for( Value unit : units )
					{
						try
						{
							Document unitDoc = application.load( unit.documentLinkValue() );
							if( unitDoc.hasValue( "UnitManagers" ) && J.notNull( unitDoc.getValue( "UnitManagers" ) ) )
							{				
								// Collects managers from all units; the false and (byte) 1
								// arguments are passed as they stand.
								unitMangers.add(unitDoc.collectionValue( "UnitManagers" ), false, (byte) 1 );
							}
						}
						catch( DataNotFoundException ex )
						{
							application.log( ex );
						}
					}
					
					for( Value unitManager : unitMangers )
					{
						// exclude recipient we handled above which is both manager and somewhere employee
						if( !employee.createDocumentLink().toString().equals( 
								unitManager.documentLinkValue().toString() ) )
						{
							if( internalMail )
							{
								EmployeeInternalMailRecipient mailRecipient = 
									new EmployeeInternalMailRecipient( 
											application.getClientId(), directoryService, application.getAccessManager(),
												unitManager.documentLinkValue() );
								collectedMails.add( mailRecipient, mailSubject, "", mailText );
							}
							if( externalMail )
							{
								try
								{
									Document unitManagerDoc = application.load( unitManager.documentLinkValue() );
									if( J.notNull( unitManagerDoc.getValue( "Email" ) ) )
									{
										EmployeeExternalMailRecipient mailRecipient = 
												new EmployeeExternalMailRecipient( directoryService, application.getClientId(),
													unitManager.documentLinkValue() );
											collectedMails.add( mailRecipient, mailSubject, "", mailText );
									}
								}
								catch( DataNotFoundException ex )
								{
									application.log( ex );
								}
							}
						}
					}
				}				
			}
		}	

	}
	

	/**
	 * Per-user invocation is intentionally empty; all work happens in the batch overload.
	 */
	public void performAction( Application application, PlannedAction plannedAction, Document notification, User recipient, CollectedMails collectedMails )
	{

		
	}


}
