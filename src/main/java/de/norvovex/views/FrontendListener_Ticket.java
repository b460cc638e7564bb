package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.ajax.ActionReply;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.util.NavigatorMenuPlugin;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.productManagement.DocumentBasedProductManagementConfig;
import de.norvovex.modules.productManagement.ProductManagementModule;
import de.norvovex.modules.productManagement.ProductUtils;
import de.norvovex.pmkernel.document.ModuleHeadDocument;
import de.norvovex.pmkernel.util.TicketUtils;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.EscalationDaemon;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.tracking_2.overwrite.Overwrites;
import de.norvovex.views.comments.CommentView;

import java.awt.event.ActionEvent;

public class FrontendListener_Ticket extends AbstractFrontendListener {

	private ProductManagementModule productManagementModule;


	@Override
	public void actionPerformed( ActionEvent e )
		throws Exception {

		View view = (View) e.getSource();
		// Dispatches on the action command; the command must be non-null. Every branch that
		// doesn't return early falls through to super.actionPerformed at the end.
		Application application = view.getApplication();

		// The field is reassigned on every event, so it always reflects the application of the
		// latest event rather than the first one.
		productManagementModule = (ProductManagementModule) application.getModule("ProductManagement");

		Document document = view.getDocument();

		// These three events rebuild the version dropdown collections, so a newly assigned
		// ModuleHead or a toolbar action shows current versions.
		if( e.getActionCommand().equals( "AfterCreate" ) ||
		    e.getActionCommand().equals( "OnInit" ) ||
		    e.getActionCommand().equals( "AfterToolbarAction" )
		  )
		{
			buildVersionsCollection( document );
		}

		// Removes the same collections that buildVersionsCollection filled. Unsaved tickets (state
		// 0) share fixed names, saved tickets use names keyed by Id, so both name schemes must
		// stay in step with that method.
		if( e.getActionCommand().equals( "OnExit" ) )
		{
			if( document.getState() == 0 )
			{
				if( document.hasValue( "FixedVersionColl" ) )
				{
					application.getCollectionManager().remove( "Ticket_VersionsNoFinished" );
				}
				application.getCollectionManager().remove( "Ticket_Versions" );
			}
			else
			{
				String key = document.stringValue( "Id" );
				if( document.hasValue( "FixedVersionColl" ) )
				{
				   String collectionNameNoFinished = "Ticket_" + key + "_VersionsNoFinished";
					application.getCollectionManager().remove( collectionNameNoFinished );
				}
				String collectionName = "Ticket_" + key + "_Versions";
                application.getCollectionManager().remove( collectionName );
			}
		}

		// An unsaved ticket has no Id yet, so state changes and new versions are refused until the
		// ticket is saved.
		if( document.getState() == 0 )
		{
			if( e.getActionCommand().equals( "SetState" ) ||
			    e.getActionCommand().equals( "NewVersion" )
			  )
			{
				view.showDialog( new ViewDialog(
				  (byte) 2,
				  application.getCaption( "Error", "Please save the document first" ),
				  null ) );
				return;
			}
		}

		if( e.getActionCommand().equals( "SetState" ) )
		{
			// Ließt die Tabelle ProductManagement_Ticket_State
			ValueList productManagementTicketState =
			  application.getCollectionManager().getCollection(
				 "ProductManagement_Ticket_State" );

			// Ließt die Tabelle ProductManagement_Ticket_State_Comment
			ValueList productManagementTicketStateComment =
			  application.getCollectionManager().getCollection(
				 "ProductManagement_Ticket_State_Comment" );
			// The comment collection is cleared before copying, so states from an earlier call
			// never pile up.
			productManagementTicketStateComment.clear();

			// Setzt in die Tabelle ProductManagement_Ticket_State_Comment die Daten von der Tabelle ProductManagement_Ticket_State
			productManagementTicketStateComment.add( productManagementTicketState, true );

			// Initialisiert den String für die Abbruchbedingte
			String message = null;
			// Prüft die Abruchbedingte des Tickets
			document.validate();
			// Holt das DocumentValidity Objekt
			DocumentValidity v = document.getValidity();
			// Null = keine Abruchbedingute. Prüft ob das FixedVersion Feld gefüllt ist und ob es Abruchbedingte gibt
			if( ! productManagementModule.getDisableModuleVersionControl())
			{
				// The FixedVersion validation comment is passed on only when version control is
				// enabled. A validity above 0 counts as a failure, and its text becomes the dialog
				// message.
				if( v != null && v.hasValidity( "FixedVersion" ) )
				{

					// Schreibt den Kommentar der Abbruchbedingung für FixedVersion in die message
					if( v.getValidity( "FixedVersion" ) > 0 )
					{
						message = v.getComment( "FixedVersion" );
					}
				}
			}

			// Dialog für den Statuswechsel mit Kommentar
			new CommentView(
			    // Document
			  document,
			    // Command
			  "SetState",
			    // Result
			  "ProductManagement_Ticket_State_Comment",
			  message
			  );
			// The page reload makes the state change made through the dialog visible on the
			// ticket.
			application.setActionReply( ActionReply.RELOAD_PAGE );
		}
		
		
		// This starts a separate if chain, so an earlier SetState match does not stop the else-if
		// branches below from being tested.
		if( e.getActionCommand().equals( "SetStateICD" ) )
		{
	        ServerCollectionManager collectionManager = Server.getServerCollectionManager();
			ValueList state = new ValueListImpl();
			// die tabelle die alle STatuses enthält aus der die möglichen Statuses ausgesucht werden.
			state = collectionManager.getCollection( null, "ProductManagement_Ticket_State" );
			// Projectile module wird geholt
			ProductManagementModule module = (ProductManagementModule) application.getModule( "ProductManagement" );
			// Konfigurationsdokument des Moduls
			Document config = ((DocumentBasedProductManagementConfig) module.getConfig()).getDocument();
			// Standardstatus "01", falls das Ticket keinen Status hat
			String status = "01";
			//prüft ob ein Status vorhanden
			if( ! document.getValue("Status").isNull() )
			{
				// A ticket with no Status is treated as "01". For example, status "03" looks up
				// the config value "Successors03".
				status = document.stringValue( "Status" );
			}
			
			//schaut ob es einen im Config einen altenativen Status gibt. Wenn es vohanden ist wird dieser genommen.
			if ( config != null && config.hasValue( "Successors" + status ))
			{
				// When the config defines successors for the current status, only those are
				// offered instead of the full state table.
				state = config.collectionValue("Successors" + status);
			}
			
			
			ValueList productManagementTicketStateComment = application.getCollectionManager().getCollection( "ProductManagement_Ticket_State_CommentICD" );
			// Cleared before the add so that only the states chosen for this call are shown.
			productManagementTicketStateComment.clear();
			// Fügt die Tabelle ein
			productManagementTicketStateComment.add( state, true );	
			// Zeigt auf dem Schirm 
			new CommentView(
				   // Document
				document,
				  // Command
				"SetState",
				  // Result
				"ProductManagement_Ticket_State_CommentICD", null);
		}
		else if( e.getActionCommand().equals( "NewVersion" ) )
		{
			// The dialog buttons raise NewVersion_Yes or NewVersion_No as new events on this
			// listener.
			String[] options = new String[2];
			options[0] = "actionEvent:NewVersion_Yes";
			options[1] = "actionEvent:NewVersion_No";

			view.showDialog( new ViewDialog(
			  (byte) 4,
			  application.getCaption( "Question", "Create new version" ),
			  null,
			  options,
			  ViewDialog.yesNoCaptions( application ) ) );
		}
		else if( e.getActionCommand().equals( "NewVersion_Yes" ) )
		{
			Document version =
			  application.createDocument( "ModuleVersion" );

			// The new version inherits the ticket's ModuleHead and gets the current local time as
			// its version date.
			version.setValue( "ModuleHead", document.getValue("ModuleHead") );
			version.setValue( "VersionDate", application.getLocalTime().now() );

			application.show( version );

			// The ticket view is closed after the version is opened, so the user continues in the
			// version document.
			application.close( view );
		}
		else if( e.getActionCommand().equals( "NavigateJobs" ) )
		{
			navigateJobs( e, view );
		}
		else if( e.getActionCommand().equals( "CreateJob" ) )
		{
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			Document config = projectile.getCustomization( "Projectile" );
			// The customization value may be absent (null). In that case the status check below
			// applies.
			Value notConsiderTicketStatusByJobCreation = config.getValue( "NotConsiderTicketStatusByJobCreation" );

			// -> Nur Tickets mit Status 01 bis 04 dürfen Aufgaben bekommen
			if( (notConsiderTicketStatusByJobCreation == null || notConsiderTicketStatusByJobCreation.booleanValue() == false) &&
			    (document.getValue( "Status" ).isNull() ||
		       ! ( document.stringValue( "Status" ).equals( "01" ) ||
			         document.stringValue( "Status" ).equals( "02" ) ||
			         document.stringValue( "Status" ).equals( "03" ) ||
			         document.stringValue( "Status" ).equals( "04" )
			       )
		     )
		    )
			{
				// Unless the customization turns the check off, a job may only be created when
				// Status is one of "01" to "04". A null Status is rejected too.
				view.showDialog(new ViewDialog(
				  (byte) 1,
				  application.getCaption( "ProductManagement", "Jobs may only created for approved tickets" ),
				  null));
				return;
			}

			TicketUtils.createJob(document, view);
		}
		else if( e.getActionCommand().equals( "CreateInvoice" ) )
		{
			// An invoice needs the status "Ready for invoicing" and an InvoiceHeader field that
			// exists but is still empty. Any other combination shows the dialog and stops.
			if( ! document.stringValue( "Status" ).equals( "Ready for invoicing" ) ||
			    ! document.hasValue( "InvoiceHeader" ) ||
			    ! J.isNull( document.getValue( "InvoiceHeader" ) ) )
			{
				view.showDialog( new ViewDialog(
				  (byte) 1,
				  application.getCaption( "ProductManagement", "Invoice may only created for 'ready for invoicing' tickets and still have no bill" ),
				  null));
				return;
			}

			TicketUtils.createInvoice( document, view);
		}
		else if( e.getActionCommand().equals( "OnConfirm_ModuleHead" ) )
		{
			// Initialization runs only for unsaved tickets, so confirming ModuleHead on a saved
			// ticket leaves its values unchanged.
			if( document.getState() == 0 ) {
				ProductUtils.initializeTicket( document );
			}
		}
		else if( e.getActionCommand().equals( "ShowTicketsTheCustomer" ) )
		{
			Query query = new Query();
			query.setDocumentType( "Ticket" );
			// Access control is turned off, so the result lists all tickets of this customer, not
			// only those the user may see.
			query.setAccessControl( false );
			QueryExpression qExp1 = new QueryExpression( "Customer", (byte) 0, new Value(document.documentLinkValue( "Customer" )));
			query.addQueryExpression( qExp1 );
			CollectionDocument tickets = application.performQuery( query );
			tickets.setValue( "Name", application.getCaption( "Tickets for the customer" ));
			application.showDocument( tickets );
			// Returns before super.actionPerformed, so the base listener never sees this command.
			return;
		}
		else if( e.getActionCommand().equals( "StartEscalation" ) )
		{
			DateTime now = application.getLocalTime().now();
			EscalationDaemon.raiseEscalationLevel( document, now );
		}
		//Price aus den Customer synchronisieren
		else if( e.getActionCommand().equals( "OnConfirm_Customer" ) )
		{
			// ExternalPrice is taken from the customer's ExternalPriceForTickets. If the customer
			// has no such price, ExternalPrice is reset to its initial value rather than keeping
			// the old customer's price.
			if (  document.hasValue( "ExternalPrice" ) &&
				 document.hasValue( "Customer" ) && J.notNull( document.getValue( "Customer" ) ) )
			{
				Document customer = application.load( document.documentLinkValue( "Customer" ) );
				if ( customer.hasValue( "ExternalPriceForTickets" ) &&
					 !customer.getValue( "ExternalPriceForTickets" ).isNull() )
				{
					document.setValue( "ExternalPrice", customer.getValue( "ExternalPriceForTickets" ) );
				}
				else
				{
					document.initialize( "ExternalPrice" );
				}

			}
			view.redisplay();
		}
		else if( e.getActionCommand().equals( "CreateComment" ) )
		{
			Projectile projectile = ProjectileImpl.getInstance( application );
			Document newComment = application.createDocument("Comment");
			newComment.setValue( "CreatedBy", new DocumentLink(projectile.getUser()));
			newComment.setValue( "Document", new DocumentLink(document)  );
			try
			{
				application.show( newComment );
			}
			catch( ApplicationException ex )
			{
				application.log( ex );
			}
		}
		else if( e.getActionCommand().equals( "SaveAndNewDocument" ) )
		{
			MemoryLog log = new MemoryLog( application );
			// When the save fails, the validity log is shown and the view stays open with the
			// input intact.
			if( document.save( false, true ) )
			{
				application.close( view );
				application.show( application.createDocument( "Ticket" ) );
			}
			else
			{
				DocumentValidity validity = document.getValidity();
				if( validity != null && validity.getValidity() != 0 )
				{
					log.logAll( validity.createLog( document ) );
					view.showLog( log, false );
				}
			}
		}
		else if( e.getActionCommand().equals( "StartTimeTracking" ) )
		{
			// Time tracking needs all of the following: the user is a developer of the ticket,
			// exactly one assigned job can be resolved, the ticket status is allowed, and that job
			// is in the employee's job list.
			boolean ticketIsAllowedForTracking = false;
			Projectile projectile = ProjectileImpl.getInstance( application );
			Document currentEmployee = projectile.getEmployee();
			if( document.hasValue( "Developers" ) &&
				 J.notNull( document.getValue( "Developers" ) ) )
			{
				ValueList developers = document.collectionValue( "Developers" );
				ValueList ticketJobsOfThisEmployee = new ValueListImpl();

				// Der Anlass der Zeiterfassung ist ein Auftrag
				String jobForTracking = null;
				// Workflow-Action nur erlaubt, wenn der Projektmitarbeiter ein Entwickler des Tickets ist.
            if( ! developers.contains( new Value(currentEmployee.createDocumentLink()) ) )
            {
					/// Dialog das sagt das man den Statuswechsel ZeitErfasung nicht durchführen kann, wenn der aktuelle User in der Entwicklerliste des Tickets nicht vorhanden ist
					view.showDialog( new ViewDialog(
					  (byte) 2,
					  application.getCaption( "Error", "You are not a Developer of this Ticket. So you cannot track times on it!" ),
					  null ) ) ;
					return;
				}
				// Only jobs assigned to the current employee are collected.
				if( document.hasValue( "Jobs" ) && J.notNull( document.getValue("Jobs") ) )
            {

					ValueList ticketJobs = document.collectionValue( "Jobs" );
					for( Value jobLink : ticketJobs )
					{
						Document job = application.load( jobLink.documentLinkValue() );
						if( job.hasValue( "Employee" ) && J.notNull( job.getValue( "Employee" ) ) &&
							 job.getValue( "Employee" ).equals( new Value( currentEmployee.createDocumentLink() ) ) )
						{
							ticketJobsOfThisEmployee.add( jobLink );
						}
					}
				}
				// Ohne Aufträge am Ticket: Auftrag aus den aktiven Projekten des Kunden auswählen
				else if( document.hasValue( "Jobs" ) && J.isNull( document.getValue( "Jobs" ) ) &&
					 		document.hasValue( "Customer" ) && J.notNull( document.getValue( "Customer" ) ))
				{
					Value customer = document.getValue( "Customer" );
					Query projectsOfThisCustomerQuery = Query.create( false, "Project" );
					projectsOfThisCustomerQuery.add( Query.exp( "Customer", "=", customer ) );
					// ProjectWorkflowConfig aus dem kontext holen
	                ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)( application.getComponentOfType( ProjectWorkflowConfig.class ) );
	                ValueList projectActiveStates = new ValueList( projectWorkflowConfig.getActiveStates() );
	                
	                // One OR term per active state. With no active states the filter is left out
	                // entirely, because an empty OR would be added otherwise.
	                QueryExpression[] projectActiveStatesExp = new QueryExpression[projectActiveStates.size()];
	                
	                for( int s = 0; s < projectActiveStates.size(); s++ )
	                {
						projectActiveStatesExp[s] = new QueryExpression( "Active", (byte) 0, projectActiveStates.get(s).getValue() );
					}
	                
	                if ( projectActiveStates.size() > 0 )
					{
						projectsOfThisCustomerQuery.add( Query.or( projectActiveStatesExp ) );
					}
	                
	                
					ValueList projectsOfThisCustomer = application.perform( projectsOfThisCustomerQuery ).getCollection();
					ValueList jobsForThisTicket = new ValueList();
					Query jobsForThisTicketQuery = Query.create( false, "Job" );
					jobsForThisTicketQuery.add( "Employee", "=", new Value( currentEmployee.createDocumentLink() ) );
					QueryExpression[] projectExp = new QueryExpression[projectsOfThisCustomer.size()];
					for( int p = 0; p < projectsOfThisCustomer.size(); p++ )
					{
						projectExp[p] = new QueryExpression( "Project", (byte) 0, projectsOfThisCustomer.get(p).getValue() );
					}
					// With no matching projects the query is never run, and the dialog shows an
					// empty list.
					if ( projectsOfThisCustomer.size() > 0 )
					{
						jobsForThisTicketQuery.add( Query.or( projectExp ) );
						// hier werden jetzt alle relevanten Aufträge zum Ticket geholt
						jobsForThisTicket = application.perform( jobsForThisTicketQuery ).getCollection();
					}
					// Dialog zum Auswählen für diesem Einsatzzweck
					View jobSelectionView = new View( application );
					application.getCollectionManager().setCollection( "JobSelectionDoc_JobsForTicket", jobsForThisTicket );
					// The dialog's buttons send applyJobForTicket and cancelJobForTicket back to
					// this listener.
					jobSelectionView.setActionListener( this );
					jobSelectionView.getDocument().addValue( "JobsForTicket", (byte) 8, false );
					jobSelectionView.getDocument().getField( "JobsForTicket" ).setProperty( "AllowedDocumentType", new Value( "Job" ) );
					jobSelectionView.getDocument().getField( "JobsForTicket" ).setProperty( "Collection", new Value( "JobSelectionDoc_JobsForTicket" ) );
					jobSelectionView.getDocument().getField( "JobsForTicket" ).setProperty( "Width", new Value( 700 ) );
					jobSelectionView.getDocument().getField( "JobsForTicket" ).setProperty( "Height", new Value( 300 ) );
					jobSelectionView.getDocument().getField( "JobsForTicket" ).setProperty( "ShowNew", new Value( false ) );
					jobSelectionView.getDocument().getField( "JobsForTicket" ).setProperty( "ShowFind", new Value( false ) );
					Geometry geometry = new Geometry();
					jobSelectionView.addLabel( geometry, "Job" );
					jobSelectionView.addField( geometry.next(), "JobsForTicket" );
					geometry = geometry.newLine();
					jobSelectionView.addButton(
						   // Geometry
						 geometry,
						   // label
						 new LocalizedString( "Document", "Apply" ).toString( application ),
						   // icon
						 null,
						   // tool tip text
						 null,
						   // action event
						 "actionEvent:applyJobForTicket");
					geometry = geometry.next();
					jobSelectionView.addButton(
						   // Geometry
						 geometry,
						   // label
						 new LocalizedString( "Document", "Cancel" ).toString( application ),
						   // icon
						 null,
						   // tool tip text
						 null,
						   // action event
						 "actionEvent:cancelJobForTicket");
					// The parent view is set so that applyJobForTicket can reach the ticket.
					jobSelectionView.setParentView( view );
					application.showDialog( jobSelectionView );
				}
				// Tracking starts only when exactly one job qualifies. With two or more,
				// jobForTracking stays null and nothing happens.
				if( ticketJobsOfThisEmployee.size() > 0 &&
					 ticketJobsOfThisEmployee.size() == 1 )
				{
					try
					{
						// If the job cannot be found, the error is logged and tracking is skipped.
						jobForTracking = Links.getFirstKey(
              application,
              ticketJobsOfThisEmployee.get(0).documentLinkValue() );
					}
					catch( DataNotFoundException ex )
					{
						application.log( ex );
					}
				}
				if( jobForTracking != null )
				{

					TimeTrackerBase base = new TimeTrackerBase(
              application,
              currentEmployee,
              new DateTime(),
              new DateTime(),
              true,
              (TTConfigAdapter) application.getComponentOfType( TTConfigAdapter.class ),
              projectile );
					// Prüfung ob man Zeiten mit Ticket machen darf.
					if( document.hasValue( "Status" ) &&
						J.notNull( document.getValue( "Status" ) ))
					{
						Value ticketState = document.getValue( "Status" );
						ValueList allowedTicketStates = new ValueList( base.getConfig().getTicketStatusJob() );
						if( allowedTicketStates.contains( ticketState ) )
						{
							ValueList jobListJobs = new ValueListImpl();
							// Nur die Aufträge des Mitarbeiters
							jobListJobs.add( base.getJobsForEmployee().getCollection(), false );
							// The chosen job must be among the employee's own jobs, compared as a
							// Job link built from its key.
							if( jobListJobs.contains( new Value(new DocumentLink("Default", "Job", new Value(jobForTracking) )) ) )
							{
								ticketIsAllowedForTracking = true;
							}
							else
							{
								ticketIsAllowedForTracking = false;
								/// Dialog, wenn der Auftrag nicht in der Auftragsliste des Mitarbeiters ist
								view.showDialog( new ViewDialog(
								  (byte) 2,
								  application.getCaption( "Error", "The Job is not in the JobList" ),
								  null ) ) ;
							}
						}
						else
						{
							ticketIsAllowedForTracking = false;
							/// Dialog, wenn mit dem Ticketstatus keine Zeiterfassung erlaubt ist
							view.showDialog( new ViewDialog(
							  (byte) 2,
							  application.getCaption( "Error", "With this Ticket state you cannot track times on this Ticket" ),
							  null ) ) ;
						}
					}
					if(ticketIsAllowedForTracking)
					{
						// The first date of the tracker is combined with the current hour, minute
						// and second. The fields 11, 12 and 13 are the Calendar hour-of-day,
						// minute and second.
						DateTime date = base.getDate( 0 );
						DateTime now = application.getLocalTime().now();
						date.set( 11, now.get( 11 ) );
						date.set( 12, now.get( 12 ) );
						date.set( 13, now.get( 13 ) );
						boolean runningEntry = base.isRunning( TTType.JOB, jobForTracking );
						// A job that is already running is not started again, and no comment or
						// status change is made.
						if( runningEntry == false )
						{
							base.start(
                  // type
								TTType.JOB,
                  // key
                jobForTracking,
                  // date
                date,
                  // time of day
                null,
                  // document Link - hier wird das Ticket im Zeiterfassungseintrag gemacht
								new DocumentLink(document)
              );

							boolean savingIsOk = base.plausibilityCheck();
							base.checkProjectTime();
							// The entry is saved only when the plausibility check passes and there
							// are no overwrites.
							if(savingIsOk)
							{
								Overwrites overwrites = base.getOverwrites( false );
								if( overwrites != null && overwrites.size() != 0 )
								{

									if( overwrites != null && overwrites.size() > 0 )
									{
									}

								}
								else
								{
									try
									{
										base.save( false );

									}
									catch( Exception ex )
									{
										ex.printStackTrace();
										view.showDialog( new ViewDialog(
										  (byte) 2,
										  application.getCaption( "Error", "Started Tracking could not be saved" ),
										  null ) ) ;
										return;
									}
								}
							}
							else
							{
								/// Dialog, wenn die gestartete Zeiterfassung nicht gespeichert werden konnte
								view.showDialog( new ViewDialog(
								  (byte) 2,
								  application.getCaption( "Error", "Started Tracking could not be saved" ),
								  null ) ) ;
							}
							// After starting, a comment of type "02" is saved and the ticket's
							// Status becomes "02". This happens even when the plausibility
							// check failed.
							Document comment =
							  application.createDocument( "Comment" );
							comment.setValue( "Document", new DocumentLink(document) );
							comment.setValue( "Type", "02" );
							comment.setValue( "CreationDate", application.now() );
							comment.setValue(
							  "CreatedBy", new DocumentLink(projectile.getUser()));
							comment.save( false );
							document.setValue( "Status", "02" );
							document.save( false );
						}
					}
				}
			}
			else
			{
				/// Dialog, wenn dem Ticket kein Entwickler zugeordnet ist
				LocalizedString message = new LocalizedString( "Error", "At least one developer must be associated with ticket $0", document.getDisplayName() );
				view.showDialog( new ViewDialog(
				   // ViewDialog  Type
				 (byte) 2,
				   // Message
				 message.toString( "German" ),
				   //Button Text
				 null ) ) ;
			}
		}
		else if( e.getActionCommand().equals( "applyJobForTicket" ) )
		{
			View dialog = (View)e.getSource();
			dialog.setCaption( new LocalizedString( "Menu", "OccupationSkillLevelRelation" ) );
			Document jobSelectionDoc = dialog.getDocument();
			Value selectedJob = jobSelectionDoc.getValue( "JobsForTicket" );
			Gui5EnabledView ticketView = dialog.getParentView();
			Document ticket = ticketView.getDocument();
			// The selection is stored and the dialog closed only when the ticket has a Jobs field.
			// Otherwise the dialog stays open.
			if( ticket.hasValue( "Jobs" ) ) {
				ValueList ticketsJobs = ticket.collectionValue( "Jobs" );
				ticketsJobs.add( selectedJob, (byte) 1 );
				ticket.save( false );
				dialog.close();
			}

		}
		else if( e.getActionCommand().equals( "cancelJobForTicket" ) )
		{
			View dialog = (View)e.getSource();
			dialog.close();
		}
		else if( e.getActionCommand().equals( "OnConfirm_Type" ) )
		{
			// A bug-type ticket with an empty BugCategory gets a default category. A category that
			// is already set is kept.
			if( J.notEmpty(document.stringValue( "Type" ))
				 && document.stringValue( "Type" ).equals( "Fehler" )
				 && document.hasValue( "BugCategory" )
				 && J.isEmpty(document.stringValue( "BugCategory" ) ))
			{
				document.setValue( "BugCategory", new Value("3. Minor"));
			}
		}

		super.actionPerformed( e );
	}

	/**
	 * Fills the version dropdown collections. Unsaved tickets use the shared names Ticket_Versions
	 * and Ticket_VersionsNoFinished. Saved tickets use names keyed by Id, for example Id 42 gives
	 * Ticket_42_Versions, and the fields are pointed at those names.
	 */
	private void buildVersionsCollection( Document document )
		throws DatastoreException, AccessException
	{
		Application application = document.getApplication();
		if( document.getState() == 0 )
		{
			ValueList versions =
			  application.getCollectionManager().getCollection( "Ticket_Versions" );
			versions.clear();

			ValueList versionsNoFinished = new ValueListImpl( application );
			if( document.hasValue( "FixedVersionColl" ) )
			{
				versionsNoFinished =
					application.getCollectionManager().getCollection( "Ticket_VersionsNoFinished" );
				versionsNoFinished.clear();
			}


			DocumentLink moduleHeadLink = document.documentLinkValue( "ModuleHead" );

			if( moduleHeadLink != null )
			{
				// Access control is switched off on the link, so the ModuleHead loads even when
				// the user has no read access to it.
				moduleHeadLink.setAccessControl( false );

				Document moduleHead = application.getDocument( moduleHeadLink );
				ModuleHeadDocument.addVersionDocuments( moduleHead, versions );
				Value queryName = document.getProperty( "FixedVersion", "Query" );

				// Nur eine Auswahl der Versions-Dokumente erzeugen, dazu wird eine Query evaluiert
				if( queryName != null )
				{
					// The list is copied first, then the original is cleared and refilled, so only
					// versions that match the FixedVersion query remain in place.
					ValueList versionsTemp = new ValueListImpl();
					versionsTemp.addAll( versions );
					versions.clear();

					QueryManager queryManager = application.getQueryManager();
					Query query =
					  queryManager.getQuery( application.getClientId(), queryName.stringValue() );

					/**
					 * Jetzt alle Versionen-Dokumente holen, um zu prüfen ob sie die Query erfüllen.
					 * Nur solche Version-Dokumente werden als Version in das Dropdown aufgenommen
					 */
					for( Value link : versionsTemp )
					{
						try
						{
							Document versionDocument = application.load( link.documentLinkValue() );
							if( query.evaluateDocument( versionDocument ) )
							{
								versions.add( link );
							}
						}
						catch( DataNotFoundException ex1 )
						{
							// nicht gefundene Versionen werden übersprungen
						}
					}
				}

				// Mit Feld FixedVersionColl
				if( document.hasValue( "FixedVersionColl" ) )
				{
					versionsNoFinished.add( moduleHead.collectionValue( "Versions" ), true );
				}
			}
			// Wenn das Ticket ein FixedVersionColl hat, werden abgeschlossene Versionen daraus entfernt
			if( document.hasValue( "FixedVersionColl" ) ) {
				// Finished versions are removed only from the NoFinished list. The plain list
				// keeps all versions.
				removeFinishedVersions( application, versions, versionsNoFinished );
			}
		}
		else
		{
			String key = document.stringValue( "Id" );
			String collectionName = "Ticket_" + key + "_Versions";
			ValueList versions =
			  application.getCollectionManager().getCollection( collectionName );
			versions.clear();

			ValueList versionsNoFinished = new ValueListImpl( application );
			String collectionNameNoFinished = "";
			if( document.hasValue( "FixedVersionColl" ) )
			{
				collectionNameNoFinished = "Ticket_" + key + "_VersionsNoFinished";
				versionsNoFinished = application.getCollectionManager().getCollection( collectionNameNoFinished );
				versionsNoFinished.clear();
			}

			DocumentLink moduleHeadLink = document.documentLinkValue( "ModuleHead" );

			if( moduleHeadLink != null )
			{
				moduleHeadLink.setAccessControl( false );

				Document moduleHead = application.getDocument( moduleHeadLink );
				ModuleHeadDocument.addVersionDocuments( moduleHead, versions );

				if( document.hasValue( "FixedVersionColl" ) )
				{
					versionsNoFinished.add( moduleHead.collectionValue( "Versions" ), true );
				}
			}
			// Wenn das Ticket ein FixedVersionColl hat, werden abgeschlossene Versionen daraus entfernt
			if( document.hasValue( "FixedVersionColl" ) ) {
				removeFinishedVersions( application, versions, versionsNoFinished );
				// With FixedVersionColl, the field is bound to the NoFinished collection.
				// Otherwise FixedVersion uses the full list.
				document.setProperty( "FixedVersionColl", "Collection", new Value( collectionNameNoFinished ) );
			}
			else {
				document.setProperty( "FixedVersion", "Collection", new Value( collectionName ) );
			}
			document.setProperty( "OfficialVersion", "Collection", new Value( collectionName ) );
			document.setProperty( "FoundVersion", "Collection", new Value( collectionName) );
			document.setProperty( "FirstOccurrenceVersion", "Collection", new Value( collectionName ) );
		}
	}

	/**
	 * Navigate jobs
	 */
	public void navigateJobs( ActionEvent e, View view ) {
		Document document = view.getDocument();
		Application application = document.getApplication();
		ValueList projects = document.collectionValue( "Projects" );
		// With no linked projects, the Projects field's query is run instead. This needs that
		// query property to be set.
		if ( projects.size() == 0 ) {
			String queryName = document.getProperty( "Projects", "Query" ).stringValue();
			CollectionDocument collectionDocument = application.getQueryManager().
				  getQueryResult( application, queryName, true, document );
			if ( collectionDocument != null ) {
				navigate( view, collectionDocument.getCollection() );
			}
		} else {
			navigate( view, projects );
		}

	}

	private void navigate( View view, ValueList collection )
	{
		Application application = view.getApplication();
		Document document = view.getDocument();
		NavigatorMenuPlugin navigatorMenuPlugin =
			  (NavigatorMenuPlugin)application.getComponentOfType( NavigatorMenuPlugin.class );
		// Nothing is shown when no navigator plugin is registered.
		if(  navigatorMenuPlugin != null )
		{
			navigatorMenuPlugin.showCollection(
                view,
                document.getCaption( "Jobs" ),
                new PastableFromNavigator( view, "Jobs" ),
                collection
            );
		}
	}

	// Entfernt abgeschlossene Versionen aus versionsNoFinished
	private void removeFinishedVersions(
      Application application, ValueList versions, ValueList versionsNoFinished )
  {
    // Only versions whose VersionState is "abgeschlossen" are removed. Versions that cannot be
    // loaded stay in the list.
    for( int i=0 ; i<versions.size() ; i++ )
    {
      DocumentLink versionLink = versions.get(i).documentLinkValue();
      Document versionDoc= null;
      try {
        versionDoc = application.getDocument( versionLink );
      }
      catch( AccessException ex ) {
      }
      catch( DatastoreException ex ) {
				application.log( ex );
      }
		if( versionDoc != null && ! versionDoc.getValue( "VersionState" ).isNull() && versionDoc.stringValue( "VersionState" ).equals( "abgeschlossen" ) )
      {
        versionsNoFinished.remove( new Value(versionLink) );
      }
    }
  }
}
