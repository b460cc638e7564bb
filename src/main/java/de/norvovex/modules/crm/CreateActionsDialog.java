package de.norvovex.modules.crm;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog creating the actions (to-dos) of a campaign's contacts: the user picks the employees
 * who get them (selectEmployees, command "Select"), then the date and what to do (createActions,
 * command "OK"); processActions makes one action a contact and employee.
 */
public final class CreateActionsDialog {

	private CreateActionsDialog() {
	}

	/**
	 * Lays the dialog out on the view: the contacts and their campaign states hidden, the given
	 * employees, else one employee to pick, the date (today) and the to-do.
	 */
	public static void createActions( View view, Application app, ValueList contacts, ValueList contactStates, ValueList employees ) {
		Document dialog = new Document( app );
		dialog.setValue( "Contacts", new ValueList( contacts ) );
		// Hidden fields carry the contacts and their states through to processActions without
		// showing them.
		dialog.setProperty( "Contacts", "Visible", false );
		if( contactStates != null ) {
			dialog.setValue( "ContactCampaignStates", new ValueList( contactStates ) );
			dialog.setProperty( "ContactCampaignStates", "Visible", false );
		}
		// Employees picked before are carried hidden. Otherwise a single empty Employee field lets
		// the user choose one. employees() tells the two layouts apart by whether "Employees"
		// exists.
		if( employees != null ) {
			dialog.setValue( "Employees", new ValueList( employees ) );
			dialog.setProperty( "Employees", "Visible", false );
		} else {
			dialog.addValue( "Employee", new Value( (DocumentLink) null ) );
			dialog.setProperty( "Employee", "AllowedDocumentType", "Employee" );
		}
		dialog.addValue( "Date", new Value( new DateTime() ) );
		dialog.addValue( "ToDo", new Value( "" ) );
		view.setDocument( dialog );
	}

	/** The employees of the dialog: those picked before, else the one chosen. */
	private static List<Value> employees( Document dialog ) {
		List<Value> employees = new ArrayList<>();
		// "Employees" wins over "Employee". An empty Employee yields an empty list, which
		// validateDialogData reports.
		if( dialog.has( "Employees" ) ) {
			for( Value employee : dialog.collectionValue( "Employees" ) ) {
				employees.add( employee );
			}
		} else if( !dialog.getValue( "Employee" ).isNull() ) {
			employees.add( dialog.getValue( "Employee" ) );
		}
		return employees;
	}

	/**
	 * Stores an action for each contact and employee, with the date, the to-do and, where the
	 * action has the field, the campaign of the contact's campaign state; the stored actions.
	 */
	public static CollectionDocument processActions( Document dialog, Application app ) throws DatastoreException, ApplicationException {
		List<Document> actions = new ArrayList<>();
		// One action for each employee and contact pair, so 2 employees and 3 contacts give 6
		// actions.
		for( Value employee : employees( dialog ) ) {
			for( Value contact : dialog.collectionValue( "Contacts" ) ) {
				Document action = app.create( "Action" );
				action.setValue( "Date", dialog.getValue( "Date" ) );
				action.setValue( "ToDo", dialog.getValue( "ToDo" ) );
				action.setValue( "Employee", employee.documentLinkValue() );
				// The Action may hold a list "Contacts" or a single "Contact"; whichever it has
				// gets this contact.
				if( action.hasValue( "Contacts" ) ) {
					action.collectionValue( "Contacts" ).add( contact.documentLinkValue() );
				} else {
					action.setValue( "Contact", contact.documentLinkValue() );
				}
				if( action.hasValue( "Campaign" ) && dialog.has( "ContactCampaignStates" ) ) {
					// Every state is loaded again for each action. When several states belong to
					// the contact, the last match sets Campaign.
					for( Value state : dialog.collectionValue( "ContactCampaignStates" ) ) {
						Document stateDocument = app.load( state.documentLinkValue() );
						if( contact.documentLinkValue().equals( stateDocument.documentLinkValue( "Contact" ) ) ) {
							action.setValue( "Campaign", stateDocument.getValue( "Campaign" ) );
						}
					}
				}
				action.save( true, false );
				actions.add( action );
			}
		}
		return new CollectionDocument( app, actions );
	}

	/** Lays the dialog out on the view where the user picks the employees for the contacts. */
	public static void selectEmployees( View view, Application app, ValueList contacts ) {
		Document dialog = new Document( app );
		dialog.setValue( "Contacts", new ValueList( contacts ) );
		dialog.setProperty( "Contacts", "Visible", false );
		// Left empty and visible so the user picks the employees; createActions later carries them
		// hidden.
		dialog.setValue( "Employees", new ValueList() );
		dialog.setProperty( "Employees", "AllowedDocumentType", "Employee" );
		view.setDocument( dialog );
	}

	/** What is missing for the actions, one line each; empty when the dialog is complete. */
	public static String validateDialogData( Document dialog, Application app ) {
		StringBuilder errors = new StringBuilder();
		if( employees( dialog ).isEmpty() ) {
			errors.append( app.getCaption( "Warning", "At least one employee has to be selected" ) ).append( '\n' );
		}
		if( dialog.getValue( "Date" ).isNull() ) {
			errors.append( app.getCaption( "Validity", "No date selected" ) ).append( '\n' );
		}
		// A to-do of blanks only counts as missing.
		if( dialog.getValue( "ToDo" ).isNull() || dialog.stringValue( "ToDo" ).trim().isEmpty() ) {
			errors.append( app.getCaption( "Validity", "No to-do stated" ) ).append( '\n' );
		}
		// Each message ends in a newline. An empty string means the dialog is complete.
		return errors.toString();
	}
}
