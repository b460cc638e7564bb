package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;

import de.norvovex.pmkernel.util.TravelApplicationUtils;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.TravelApplicationStatus;
import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.project.Employee;

import java.awt.event.ActionEvent;

/**
 * Provides actions for TravelApplication
 * 
 */
public class FrontendListener_TravelApplicationDraft extends AbstractFrontendListener {	
	
	public void onConfirm_Employee( ActionEvent actionEvent, View view ) throws Exception {
		Document doc = view.getDocument();
		if ( J.isNull( doc.getProperty( "Project", "Collection" ) ) ) {
			Employee.loadProjects( view );
		}
	}
	
	// ************************************************************************
	// Specific actions
	// ************************************************************************
	
	public void setState( ActionEvent actionEvent, View callingView ) throws Exception {
		// Nothing is offered for an unsaved document, since the state change is written to the
		// stored document.
		if ( checkSaved( callingView ) == false ) return;
		
		Application application = callingView.getApplication();
		Document draft = callingView.getDocument();

		TravelApplicationStatus currentState = TravelApplicationStatus.UNCHECKED;
		
		if ( !draft.getValue( "TravelApplicationChecked" ).isNull() ) {
			try {
				currentState = TravelApplicationStatus.forName( draft.stringValue( "TravelApplicationChecked" ) );
			} catch ( ClassNotFoundException e ) {
				// ignore
			}
		}
		
		// The same stored value is parsed as both status types because which type applies is only
		// known after reading SimpleStateChange below.
		TravelStatus currStateStatus = TravelStatus.UNCHECKED;
		
		if ( !draft.getValue( "TravelApplicationChecked" ).isNull() ) {
			try {
				currStateStatus = TravelStatus.forName( draft.stringValue( "TravelApplicationChecked" ) );
			} catch ( ClassNotFoundException e ) {
				// ignore
			}
		}
		
		Document popupDocument = new Document( application );
				
		// create document for popup
		try {
			// The new state starts empty so that OK without a selection changes nothing.
			popupDocument.addValue( "TravelApplicationChecked", new Value( (byte)0 ), false );
			// The link lets oK find the travel application from the popup document alone.
			popupDocument.addValue( "TravelApplication", new Value( draft.createDocumentLink() ), false );
			// hide the link to the travel application in the popup
			popupDocument.setProperty( "TravelApplication", "Visible", new Value( "0" ) );				
		} catch ( DuplicateValueException e ) {
			// ignore
		}
		
		// collect only the states reachable from the current state
		ValueList possibilities = application.getCollectionManager().getCollection( "TravelApplicationState" );
		ValueList possibilitiesNew = new ValueListImpl( application );
		
		boolean calledFromProject = false;

		// The SimpleStateChange property switches between the TravelStatus transition rules and
		// the TravelApplicationStatus rules for the same field.
		Value isCalledFromDocument = draft.getProperty( "TravelApplicationChecked", "SimpleStateChange" );
		if ( isCalledFromDocument!= null && !isCalledFromDocument.isNull() ) {
			calledFromProject = isCalledFromDocument.booleanValue();
		}
		
			
		// Only states reachable from the current state are offered; an unparsable entry falls back
		// to DEFAULT and is offered only if that transition is allowed.
		for ( int i = 0; i < possibilities.size(); i++ ) {
			Value state = possibilities.get( i );
			if ( state == null || state.isNull() ) continue;
			
			if ( calledFromProject ) {
				TravelStatus state_it = TravelStatus.DEFAULT;
				try {
					state_it = TravelStatus.forName( state.stringValue() );
				} catch ( ClassNotFoundException e ) {
					// ignore
				}
			
				if ( TravelUtils.isTransitionPossible( currStateStatus, state_it, application ) ) {
				
					// The parsed name is added rather than the raw collection value, so an
					// unparsable entry appears as the DEFAULT name.
					possibilitiesNew.add( state_it.getName() );
				}
			}
			else {
				TravelApplicationStatus state_it = TravelApplicationStatus.DEFAULT;
				try {
					state_it = TravelApplicationStatus.forName( state.stringValue() );
				} catch ( ClassNotFoundException e ) {
					// ignore
				}
				if ( TravelApplicationUtils.isTransitionPossible( currentState,  state_it ) ) {
				
					possibilitiesNew.add( state_it.getName() );
				}
			}
		}
		// The filtered list is published under the shared collection name CheckedNew, which the
		// popup field reads through its Collection property; a later popup overwrites it.
		application.getCollectionManager().setCollection( "CheckedNew", possibilitiesNew );
		popupDocument.setProperty( "TravelApplicationChecked", "Collection", new Value( "CheckedNew" ) );
		popupDocument.setProperty( "TravelApplicationChecked", "CaptionsCategory", new Value( "Value.TravelApplicationChecked" ));
		
		// build view
		View popupView = application.getViewManager().createView();
		popupView.setDocument( popupDocument );
		popupView.setCaption( application.getCaption( "Application", "Set check state" ) );
		
		ViewComponent vc = popupView.createViewComponent( (byte)1, "Label_CheckedOld", 0, 2, 1, 1 );
		((LabelComponent)vc).setCaption( application.getCaption( "Application", "Old State" ) + ": " );
		popupView.install( vc );
		vc = popupView.createViewComponent( (byte)1, "Label_CheckedOld2", 1, 2, 1, 1 );		
		((LabelComponent)vc).setCaption( application.getCaption( "Value.TravelApplicationChecked",  currentState.getName() ) );		
		popupView.install( vc );
		
		vc = popupView.createViewComponent( (byte)1, "Label_Checked", 0, 4, 1, 1 );
		((LabelComponent)vc).setCaption( application.getCaption( "Application", "New State" ) + ": " );
		popupView.install( vc );
		vc = popupView.createViewComponent( (byte)3, "TravelApplicationChecked", 1, 4, 1, 1 );
		popupView.install( vc );

		vc = popupView.createViewComponent( (byte)1, "Label_Comment", 0, 6, 1, 1 );
		((LabelComponent)vc).setCaption( application.getCaption( "Application", "Comment" ) + ": " );
		popupView.install( vc );
		vc = popupView.createViewComponent( (byte)3, "Comment", 1, 6, 1, 1 );
		((FieldComponent)vc).setTextRows( 20 );
		((FieldComponent)vc).setTextColumns( 80 );
		popupView.install( vc );
		
		// The button action routes back to oK on this listener, set as the popup's action listener
		// below.
		vc = popupView.createViewComponent( (byte)2, "OK", 1, 7, 1, 1 );
		((LabelComponent)vc).setCaption( "OK" );
		((ButtonComponent)vc).setOnAction( "actionEvent:OK" );
		popupView.install( vc );
		
		popupView.setActionListener( this );
		application.showView( popupView );
	}

	/**
	 * Like setState, but always uses the TravelCheckState collection and TravelStatus rules, has
	 * no comment field and does not hide the link.
	 */
	public void setStateSimple( ActionEvent actionEvent, View callingView ) throws Exception {
		if ( checkSaved( callingView ) == false ) return;
		
		Application application = callingView.getApplication();
		Document draft = callingView.getDocument();

		TravelStatus currentState = TravelStatus.UNCHECKED;
		
		if ( !draft.getValue( "TravelApplicationChecked" ).isNull() ) {
			try {
				currentState = TravelStatus.forName( draft.stringValue( "TravelApplicationChecked" ) );
			} catch ( ClassNotFoundException e ) {
				// ignore
			}
		}
		
		Document popupDocument = new Document( application );
				
		// create document for popup
		try {
			popupDocument.addValue( "TravelApplicationChecked", new Value( (byte)0 ), false );
			popupDocument.addValue( "TravelApplication", new Value( draft.createDocumentLink() ), false );
		} catch ( DuplicateValueException e ) {
			// ignore
		}
		
		// collect only the states reachable from the current state
		ValueList possibilities = application.getCollectionManager().getCollection( "TravelCheckState" );
		ValueList possibilitiesNew = new ValueListImpl( application );
		
		for ( int i = 0; i < possibilities.size(); i++ ) {
			Value state = possibilities.get( i );
			if ( state == null || state.isNull() ) continue;
			
			TravelStatus state_it = TravelStatus.DEFAULT;
			try {
				state_it = TravelStatus.forName( state.stringValue() );
			} catch ( ClassNotFoundException e ) {
				// ignore
			}
			
			if ( TravelUtils.isTransitionPossible( currentState, state_it, application ) ) {
				// Unlike setState, the original collection value is added, not the parsed name.
				possibilitiesNew.add( state );
			}
				
		}
		application.getCollectionManager().setCollection( "CheckedNew", possibilitiesNew );
		popupDocument.setProperty( "TravelApplicationChecked", "Collection", new Value( "CheckedNew" ) );
		popupDocument.setProperty( "TravelApplicationChecked", "CaptionsCategory", new Value( "Value.TravelChecked" ));
		
		// build view
		View popupView = application.getViewManager().createView();
		popupView.setDocument( popupDocument );
		popupView.setCaption( application.getCaption( "Application", "Set check state" ) );
		
		ViewComponent vc = popupView.createViewComponent( (byte)1, "Label_CheckedOld", 0, 2, 1, 1 );
		((LabelComponent)vc).setCaption( application.getCaption( "Application", "Old check State" ) + ": " );
		popupView.install( vc );
		vc = popupView.createViewComponent( (byte)1, "Label_CheckedOld2", 1, 2, 1, 1 );		
		((LabelComponent)vc).setCaption( application.getCaption( "Value.TravelChecked",  currentState.getName() ) );		
		popupView.install( vc );
		
		vc = popupView.createViewComponent( (byte)1, "Label_Checked", 0, 4, 1, 1 );
		((LabelComponent)vc).setCaption( application.getCaption( "Application", "New check State" ) + ": " );
		popupView.install( vc );
		vc = popupView.createViewComponent( (byte)3, "TravelApplicationChecked", 1, 4, 1, 1 );
		popupView.install( vc );
		
		vc = popupView.createViewComponent( (byte)2, "OK", 1, 5, 1, 1 );
		((LabelComponent)vc).setCaption( "OK" );
		((ButtonComponent)vc).setOnAction( "actionEvent:OK" );
		popupView.install( vc );
		
		popupView.setActionListener( this );
		application.showView( popupView );
	}
	
	/**
	 * Handles OK from either popup; the event source is the popup view, whose document replaces
	 * the calling view's document.
	 */
	public void oK( ActionEvent actionEvent, View callingView ) throws DatastoreException, AccessException, ApplicationException {
		
		Document doc = callingView.getDocument();
		Application application = callingView.getApplication();
		View composeView = (View)actionEvent.getSource();
		Document mainDoc = null;
		
		Document document = composeView.getDocument();
		doc = document;
		String newStatus = null;
		
		if ( !doc.getValue( "TravelApplicationChecked" ).isNull() ) {
			newStatus = doc.stringValue( "TravelApplicationChecked" );
		}
		String comment = null;
		
		// The Comment field exists only in the setState popup, so hasValue guards the
		// setStateSimple case.
		if ( doc.hasValue( "Comment" ) && !doc.getValue( "Comment" ).isNull() ) {
			comment = doc.stringValue( "Comment" );
		}

		if ( newStatus != null ) {
			mainDoc = doc.followLink( "TravelApplication" );
			
			try {
				// The old value is read before the hasValue check, so it is taken even when the
				// field is absent; a null field defaults to the UNCHECKED state name.
				String oldState = mainDoc.stringValue( "TravelApplicationChecked" );
				if ( oldState == null || oldState.length() == 0 ) {
					oldState = TravelApplicationStatus.UNCHECKED.getName();
				}
				
				if ( mainDoc.hasValue( "TravelApplicationChecked" ) ) {
					if ( mainDoc.getValue( "TravelApplicationChecked" ).isNull()
						|| !mainDoc.stringValue( "TravelApplicationChecked" ).equals( newStatus ) ) {
						
						// An unknown old or new state name throws ClassNotFoundException, which is
						// logged below; the popup is then still closed without saving.
						TravelApplicationStatus oldStatus = TravelApplicationStatus.forName( oldState );
						TravelApplicationStatus newStatus_ = TravelApplicationStatus.forName( newStatus );
						
						if ( TravelApplicationUtils.isCommentRequired( oldStatus, newStatus_ ) ) {
							if (  comment==null  || comment.trim().length()<1 ) {
								String message = application.getCaption( "Warning", "Comment is required" );
								callingView.showDialog( new ViewDialog( (byte)1, message, null ) );
								
								// Returning here leaves the popup open so the user can add a
								// comment and press OK again; nothing is saved and no mail is
								// sent.
								return;
							}
						}
						
						mainDoc.setValue( "TravelApplicationChecked", newStatus );		
						// Save, rights refresh and reload happen before the mail so the link and
						// employee read below reflect the stored document.
						mainDoc.save( true );
					
						mainDoc.rightsChanged();
						mainDoc.reload();
						
						DocumentLink travelApplicationDocLink = mainDoc.createDocumentLink();
						DocumentLink employeeDocLink = mainDoc.getValue( "Employee" ).documentLinkValue();
						sendMail( application, oldState, newStatus, travelApplicationDocLink, employeeDocLink, comment );
					}					
				}							
			} catch ( DatastoreException e ) {
				application.log( e );
				String message = application.getCaption( "Warning", "State could not be saved" );
				callingView.showDialog( new ViewDialog( (byte)1, message, null ) );
				return;
			} catch ( ClassNotFoundException e ) {
				application.log( e );
			}
		}
		
		application.close( composeView );
		
		// mainDoc is only set when a new state was chosen; otherwise only the popup closes.
		if ( mainDoc != null ) {
			 // An open view of the travel application is closed and reopened so it shows the newly
			 // saved state.
			 View projectView = application.getViewManager().getViewForDocument( new DocumentLink( mainDoc ) );			
			 if ( projectView != null ) {
				 application.close( projectView );
				 application.show( mainDoc );
			 }				
		}
	}

	/**
	 * Sets the state straight to UNCHECKED without checking whether that transition is allowed and
	 * without sending mail.
	 */
	public void resetState( ActionEvent actionEvent, View callingView ) throws Exception {
		if ( checkSaved( callingView ) == false ) return;
		
		Application application = callingView.getApplication();
		Document doc = callingView.getDocument();
		String newTravelCheckedValue = TravelApplicationStatus.UNCHECKED.getName();		
		// Documents without the field are left untouched.
		if ( doc.hasValue( "TravelApplicationChecked" ) ) {
			try {				
				doc.setValue( "TravelApplicationChecked", newTravelCheckedValue );				
				doc.save( true );
			
				doc.rightsChanged();
				callingView.redisplay( true );
			} catch ( ApplicationException e ) {
				application.log( e );
			} catch ( DatastoreException e ) {
				application.log( e );
			}
		}				
	}
	
	/**
	 * Sends a notice of the state change to the employee linked on the travel application, with a
	 * reference back to it.
	 */
	private void sendMail( Application application, 
						   String oldState, 
						   String newState, 
						   DocumentLink travelApplicationDocLink, 
						   DocumentLink employeeDocLink,
						   String comment ) {
		
		String subject = application.getCaption( "Application", "State of the travel application has changed" );
		String text = "";
				
		String oldStateString = application.getCaption( "Value.TravelApplicationChecked", oldState );
		String newStateString = application.getCaption( "Value.TravelApplicationChecked", newState );
		
		LocalizedString ls = new LocalizedString(
				"Application", "State of the travel application has changed from '$0' to '$1'",
				oldStateString, newStateString );
		text = ls.toString( application ) + ".";
		
		// The comment is appended after a blank line only when one was entered.
		if ( comment != null ) {
			text = text + "\n\n" + comment;
		}
		
		// The mail is scheduled for now and sent immediately through the mailer below.
		PersistentMail mail = PersistentMail.createNew( application, (byte)1, "DRAFTS" );
		mail.setScheduled( application.getLocalTime().now() );
		
		DirectoryService ds = (DirectoryService)application.getComponentOfType( DirectoryService.class );
		
		MailRecipient mr = new EntityBasedInternalRecipient(
				application.getClientId(),
				ds,
				application.getAccessManager(),
				employeeDocLink );
		
		mail.addRecipient( mr );
		mail.addReference( travelApplicationDocLink );
		
		mail.setSubject( subject );
		mail.setText( text );
		
		MemoryLog mailLog = new MemoryLog( application );
		
		BsmMailer.getInstance().send( mail, mailLog );
		// Send errors are only logged; the state change is already saved and is not rolled back.
		if ( mailLog.hasErrors() ) {
			application.log( mailLog.toString( application ) );
		}
	}
}
