package de.norvovex.util;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;

import de.norvovex.project.Employee;
import de.norvovex.tracking.access.TrackingAcl;

import java.awt.event.ActionEvent;

/**
 * Shows a view to book the time accounts of the selected employees, of the
 * members of a unit, or of all active employees up to an end date.
 */
public class EmployeeTimeAccounts_BookingViewStarter
		extends GeneralAction
		implements TrackingAcl {

	/**
	 * Opens the booking form and registers one listener for the Perform button and for both
	 * answers of the confirmation dialog.
	 */
	public void perform(Object source) {
		View view = application.getViewManager().createView();
		view.setCaption(
				application.getCaption( "Application", "Book time accounts" ) );
		view.setRef( new Gui5Ref(
				"BookTimeAccounts",
				View.createUidRef().getEntity() ) );

		// last day of the previous month
		DateTime date = new DateTime();
		date.set( 5, 1 );
		date.add( 5, -1 );
		try {
			Document document = view.getDocument( true );
			document.addValue( "End", new Value( date, (byte) 4 ), false );
			document.addValue( "Employees", new Value( new ValueListImpl() ), false );
			document.addValue( "Unit", new Value( (byte) 8 ), false );
			document.setProperty( "Employees", "Query", new Value( "Employees" ) );
			document.setProperty( "Employees", "DefaultType", new Value( "DOCUMENT_LINK" ) );
			document.setProperty( "Employees", "IsSelectBox", new Value( true ) );
			document.setProperty( "Employees", "AllowDuplicates", new Value( false ) );
			document.setProperty( "Employees", "ShowNew", new Value( false ) );
			document.setProperty( "Employees", "AutoTranslate", new Value( false ) );
			document.setProperty( "Employees", "AllowedDocumentType", new Value( "Employee" ) );
			document.setProperty( "Unit", "ShowNew", new Value( false ) );
			document.setProperty( "Unit", "ShowPaste", new Value( false ) );
		} catch( DuplicateValueException ex ) {
		}

		ViewComponent c = view.createViewComponent( (byte) 1, "EndLabel", 0, 0, 1, 1 );
		((LabelComponent) c).setCaption( application.getCaption( "End" ) );
		c = view.createViewComponent( (byte) 3, "End", 2, 0, 1, 1 );
		c = view.createViewComponent( (byte) 1, "EmployeesLabel", 0, 1, 1, 1 );
		((LabelComponent) c).setCaption( application.getCaption( "Employees" ) );
		c = view.createViewComponent( (byte) 3, "Employees", 2, 1, 1, 1 );
		c = view.createViewComponent( (byte) 1, "UnitLabel", 0, 2, 2, 1 );
		((LabelComponent) c).setCaption( application.getCaption( "Unit" ) );
		c = view.createViewComponent( (byte) 3, "Unit", 2, 2, 1, 1 );
		((FieldComponent) c).setCollection( "EmployeeTimeAccounts_BookingViewStarter_Units" );
		Query q = new Query();
		q.setType( "Unit" );
		ValueList units =
				application.getCollectionManager().getCollection(
						"EmployeeTimeAccounts_BookingViewStarter_Units" );
		// The named collection is shared, so it is emptied before refilling; otherwise every
		// opening would add the units again.
		units.clear();
		units.add( application.performQuery( q ).getCollection(), false );
		c = view.createViewComponent( (byte) 2, "Perform", 4, 0, 1, 1 );
		((LabelComponent) c).setCaption( application.getCaption( "Perform" ) );
		((ButtonComponent) c).setOnAction( "actionEvent:perform" );
		application.showView( view );
		view.setActionListener( new ExtendedActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) throws Exception {
				View view = (View) e.getSource();
				Document document = view.getDocument();
				// Every event, including the dialog answers, repeats all checks below from the
				// start.
				if( document.dateTimeValue( "End" ) == null ) {
					view.showDialog( new ViewDialog(
							(byte) 2,
							application.getCaption( "Error", "End date must be set" ),
							null ) );
					return;
				}
				// With no Unit and no Employees, all active employees are booked, which needs the
				// general booking right.
				if( document.documentLinkValue( "Unit" ) == null &&
						document.collectionValue( "Employees" ).size() == 0 &&
						!allowGeneralTimeAccountBooking() ) {
					view.showDialog( new ViewDialog(
							(byte) 2,
							application.getCaption(
									"Error",
									"Insufficient rights to perform booking on all Employees" ),
							null ) );
					return;
				}
				// The selected employees are checked here, before any unit is expanded.
				if( document.collectionValue( "Employees" ).size() > 0 &&
						!allowGeneralTimeAccountBooking() ) {
					ValueList employees = document.collectionValue( "Employees" );
					for( int i = 0; i < employees.size(); i++ ) {
						DocumentLink link = employees.get( i ).documentLinkValue();
						Document employee = application.getDocument( link );
						if( employee == null ||
								employee.getAccess() < 2 ) {
							view.showDialog( new ViewDialog(
									(byte) 2,
									application.getCaption(
											"Error",
											"Insufficient rights to perform booking on all selected Employees" ),
									null ) );
							return;
						}
					}
				}
				CollectionDocument employees = null;
				if( document.collectionValue( "Employees" ).size() > 0 ) {
					employees = new CollectionDocumentImpl( application, "", false );
					ValueList employeesCollection = document.collectionValue( "Employees" );
					for( int i = 0; i < employeesCollection.size(); i++ ) {
						DocumentLink link = employeesCollection.get( i ).documentLinkValue();
						Document employee = application.getDocument( link );
						employees.addDocument( employee );
					}
					// When both are given, the unit's people are added to the selected employees.
					if( document.documentLinkValue( "Unit" ) != null )
						addUnit( employees, document.documentLinkValue( "Unit" ) );
				} else if( document.documentLinkValue( "Unit" ) != null ) {
					employees = new CollectionDocumentImpl( application, "", false );
					addUnit( employees, document.documentLinkValue( "Unit" ) );
				} else {
					// Reached only with the general booking right, since the empty selection was
					// rejected above otherwise. Access control is off, so every active employee is
					// loaded.
					Query employeeQuery = new Query();
					employeeQuery.setAccessControl( false );
					employeeQuery.setDocumentType( "Employee" );
					employeeQuery.add( Query.exp( "Active", "=", new Value( true ) ) );
					employeeQuery.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
					employees = application.performQuery( employeeQuery );
				}
				// addUnit loads with access control off, so the expanded set is checked again. A
				// single inaccessible or missing employee aborts the whole booking.
				if( !allowGeneralTimeAccountBooking() ) {
					for( int i = 0; i < employees.getDocumentCount(); i++ ) {
						Document employee = employees.getDocument( i );
						if( employee == null ||
								employee.getAccess() < 2 ) {
							view.showDialog( new ViewDialog(
									(byte) 2,
									application.getCaption(
											"Error",
											"Insufficient rights to perform booking on all selected Employees" ),
									null ) );
							return;
						}
					}
				}
				application.log( 1, "Start booking time accounts of " +
						employees.getDocumentCount() + " employees" );
				DateTime bookingDate = document.dateValue( "End" );
				// Checks and booking use the date one step after End, shifted with the same field
				// constant that derives the default End.
				bookingDate.add( 5, 1 );
				boolean yearAllCovered = true;
				// All employees are checked first. If any year is not fully covered by contracts,
				// the user is asked before anything is booked.
				for( int i = 0; i < employees.getDocumentCount(); i++ ) {
					Document employee = employees.getDocument( i );
					Employee employeeUtil = new Employee( employee );
					boolean yearCovered =
							employeeUtil.checkYearContracts( application, employee, bookingDate );
					if( !yearCovered )
						yearAllCovered = false;
				}

				// "Close" shuts the view without booking. "RecalculateYes" skips the question on
				// its second pass.
				if( !yearAllCovered && !e.getActionCommand().equals( "RecalculateYes" ) ) {
					if( e.getActionCommand().equals( "Close" ) )
						application.close( view );
					else {
						String[] options = new String[2];
						options[0] = "actionEvent:RecalculateYes";
						options[1] = "actionEvent:Close";
						String message =
								"The year in question is not completely covered by employee contracts. ";
						message +=
								"Booking of time accounts regardless might therefore lead to incorrect data. ";
						message += "Book account anyway ?";
						view.showDialog( new ViewDialog(
								(byte) 4,
								application.getCaption( message ),
								null,
								options,
								ViewDialog.yesNoCaptions( application ) ) );
					}
				} else {
					bookEmployees( employees, bookingDate );
					application.close( view );
				}
			}
		} );
	}


	/**
	 * enabledOrNull is called with true as its second argument for this right.
	 */
	protected boolean allowGeneralTimeAccountBooking() {
		return application
				.getAcl()
				.enabledOrNull(
						TrackingAcl.ALLOW_GENERAL_TIME_ACCOUNT_BOOKING,
						true );
	}


	/**
	 * Adds the members and managers of a unit and, recursively, of all its subunits. Links are
	 * loaded with access control off.
	 */
	private void addUnit(CollectionDocument employees,
			DocumentLink unitLink) {
		unitLink.setAccessControl( false );
		try {
			Document unit = application.getDocument( unitLink );
			ValueList members = unit.collectionValue( "UnitMembers" );
			for( int i = 0; i < members.size(); i++ ) {
				DocumentLink employeeLink = members.get( i ).documentLinkValue();
				employeeLink.setAccessControl( false );
				try {
					Document employee = application.getDocument( employeeLink );
					employees.addDocument( employee, (byte) 1 );
				} catch( Exception ex ) {
					application.handleException( ex );
				}
			}
			ValueList managers = unit.collectionValue( "UnitManagers" );
			for( int i = 0; i < managers.size(); i++ ) {
				DocumentLink employeeLink = managers.get( i ).documentLinkValue();
				employeeLink.setAccessControl( false );
				try {
					Document employee = application.getDocument( employeeLink );
					employees.addDocument( employee, (byte) 1 );
				} catch( Exception ex ) {
					application.handleException( ex );
				}
			}
			ValueList subUnits = unit.collectionValue( "Subunits" );
			for( int i = 0; i < subUnits.size(); i++ ) {
				DocumentLink subLink = subUnits.get( i ).documentLinkValue();
				addUnit( employees, subLink );
			}
		} catch( Exception ex ) {
			application.handleException( ex );
		}
	}


	private void bookEmployees(CollectionDocument employees, DateTime bookingDate) {
		StringList result = new StringList( "\n" );
		for( int i = 0; i < employees.getDocumentCount(); i++ ) {
			Document employee = employees.getDocument( i );
			Employee employeeUtil = new Employee( employee );
			// Employees without a contract on bookingDate are skipped and get no result line.
			if( employeeUtil.getContract( bookingDate ) != null ) {
				application.log( 1, "Book time accounts of " +
						(i + 1) + ". employee of " +
						employees.getDocumentCount() );
				try {
					employeeUtil.calculateAndSetTimes( bookingDate );
					result.add( application.getCaption( "OK:" ) +
							" " + employee.getDisplayName() );
				} catch( InvalidDateException ex ) {
					result.add( application.getCaption( "Failed" ) +
							" " + employee.getDisplayName() +
							": " + ex.getMessage() );
				} catch( DatastoreException ex ) {
					application.handleException( ex );
					result.add( application.getCaption( "Failed" ) +
							" " + employee.getDisplayName() +
							": " + ex.getMessage() );
				} catch( ApplicationException ex ) {
					application.handleException( ex );
					result.add( application.getCaption( "Failed" ) +
							" " + employee.getDisplayName() +
							": " + ex.getMessage() );
				}
			}
		}
		application.log( 1, "Completed booking time accounts of " +
				employees.getDocumentCount() + " employees" );

		String message = result.toString();
		// Results are shown only when the text is non-empty; lines exist only for employees that
		// had a contract.
		if( message.length() > 0 ) {
			View messageView = application.getViewManager().createView();
			messageView.setRef( new Gui5Ref(
					"Message",
					View.createUidRef().getEntity() ) );
			messageView.setCaption( Loc.name( "Message" ) );
			ViewComponent c =
					messageView.createViewComponent(
							(byte) 1,
							"Message",
							0,
							0,
							1,
							1 );
			((LabelComponent) c).setCaption( message );
			application.showView( messageView );
		}
	}
}
