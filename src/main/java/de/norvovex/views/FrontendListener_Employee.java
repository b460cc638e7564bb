package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.Directories;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.access.password.PasswordManager;
import com.infodesire.v20.access.password.PasswordManagerConfig;
import com.infodesire.v20.access.password.PasswordQuality;
import com.infodesire.v20.access.password.util.PasswordUtils;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.DocumentList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.BorderView;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.parser.report.ParseException;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.report.ReportMaker;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.definition.StandardReport;
import com.infodesire.v20.report.selection.ReportResult;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.HtmlUtils;
import com.infodesire.v20.util.NumberUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.workflow.gui.UserInitiatedWorkflows;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.util.CompensationUtils;
import de.norvovex.pmkernel.util.EmployeeUtils;
import de.norvovex.pmkernel.util.OnCallDutyUtils;
import de.norvovex.project.Employee;
import de.norvovex.project.printing.PlaceholderCalculation;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.project.printing.SimplePrinter;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileDirectoryService;
import de.norvovex.util.InvalidDateException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Listener for employee-specific actions.
 */
public class FrontendListener_Employee extends DefaultViewActionListener {
	
	/**
	 * Sets the password.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 */
	public void setPassword(ActionEvent actionEvent, View view) {
		if (checkNotNew(view)) {
			
			Application application = view.getApplication();
			Document employee = view.getDocument();
			
			com.infodesire.v20.access.User user = de.norvovex.projectile.ProjectileDirectoryService.getUserIdForEmployee(employee);
			PasswordManager passwordManager = PasswordManager.getInstance();
			PasswordManagerConfig config = passwordManager.getConfig(user);
			
			String message = "";
			String newPassword = "";
			// The proposed password is shown in the dialog and also used as the prefilled value.
			// When the quality check is on, this message is replaced by one that includes the
			// quality rules.
			if( config.getNewRandomPassword() ) {
				newPassword = passwordManager.newRandomPassword( config );
				message = 
					application.getCaption("Document", "Proposal")
						+ ": " + HtmlUtils.filterHtml( newPassword ) + "\n\n";
			}
			if( config.getCheckPasswordQuality() ) {
				// This also shows a proposal line when no random password was generated, in which
				// case the proposal is empty.
				message = 
						application.getCaption("Document", "Proposal")
							+ ": " + HtmlUtils.filterHtml( newPassword ) + "\n\n"
							+ application.getCaption("Document", "PWMinLength") + ": " + config.getPWMinLength() + "\n"
							+ application.getCaption("Document", "PWMinDigits") + ": " + config.getPWMinDigits() + "\n"
							+ application.getCaption("Document", "PWMinSpace") + ": " + config.getPWMinSpace() + "\n"
							+ application.getCaption("Document", "PWMinSpecialChar") + ": " + config.getPWMinSpecialChar() + "\n"
							+ application.getCaption("Document", "PWMinLowerCase") + ": " + config.getPWMinLowerCase() + "\n"
							+ application.getCaption("Document", "PWMinUpperCase") + ": " + config.getPWMinUpperCase();					
			}
			
			view.showDialog( new ViewDialog(
				application.getCaption("Please enter new Password") + "\n" + message, 
				"actionEvent:NewPassword", new Value(newPassword), true ) );
			
		}
	}
	
	/**
	 * Adds the contract.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @throws ApplicationException the application exception
	 */
	public void addContract(ActionEvent actionEvent, View view) throws ApplicationException {
		if (checkSaved(view)) {
			
			Application application = view.getApplication();
			Document employee = view.getDocument();
			
			Document contract = employee.createNew("Contracts");
			application.showDocument( contract );
			
		}
	}
	
	/**
	 * Recalculate times.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @throws ApplicationException the application exception
	 */
	public void recalculateTimes(ActionEvent actionEvent, View view) throws ApplicationException {
		if (checkSaved(view)) {	
			recalculate( view );
		}
	}
	
	/**
	 * Shows a dialog to book time between the time accounts of the employee.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @throws ApplicationException the application exception
	 */
	@SuppressWarnings ("deprecation")
	public void createBooking(ActionEvent actionEvent, View view) throws ApplicationException {
		if (checkSaved(view)) {	
			
			Application application = view.getApplication();
			Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class );
			ProjectileDefault projectileDefault = projectile.getSettings();
			
			Document employee = view.getDocument();
			
			//retrieve ValueList with Accounts the employee has to display them in the dialog
			ValueList presence = new ValueListImpl(application);
			// This replaces the empty list made on the line above. If the collection is missing,
			// the overtime and special time accounts are treated as absent.
			presence = 	application.getCollectionManager().getCollection("Presence");
			boolean hasOverTime = false;
			boolean hasSpecialTime = false;
			boolean hasCompensation = false;
			boolean hasOnCallDuty = false;
			if( presence != null ) {
				if (presence.contains(new Value("OverTime"))) {
					hasOverTime = true;
				}
				if (presence.contains(new Value("SpecialTime"))) {
					hasSpecialTime = true;
				}
			}
			hasCompensation = employee.hasValue("Compensation");
			hasOnCallDuty = application.getTemplate("Occupation").hasValue("OnCallDuty");
			
			Employee employeeUtil = new Employee(employee);

			//determine the times that must be added until now
			DateTime today = application.getLocalTime().now();
			today.setMidnight(true);
			double flexTimeToday = 0.0;
			double vacationToday = 0.0;
			double overTimeToday = 0.0;
			double specialTimeToday = 0.0;
			double compensationToday = 0.0;
			double onCallDutyToday = 0.0;
			
			//get contract and see if booking is necessary
			Document contract = employeeUtil.getContract( today );
			
			if (contract != null) {
			
				//check if there are flexibleTime Adjustments
				if (employee.dateTimeValue("DateEntryFlexibleTime") != null) {
					DateTime lastBooking = employee.dateTimeValue("DateEntryFlexibleTime");
					// When the last flexible-time entry is today or later, the zero stays in
					// place. The calculation below still runs for union contracts and may add to
					// it.
					if (lastBooking.compare(today) >= 0) {
						flexTimeToday = 0.0; //no booking necessary
					}
				}

				//time account booking
				try {
					// The flexible, overtime and special time totals are only calculated for union
					// contracts. Otherwise they stay at 0 and the dialog shows 0 h.
					if (employeeUtil.isUnionContract(today)) {
						try {
							Vector<?> taChanges = employeeUtil.calculateFlexibleTime( today, true, false );
							for (int i = 0; i < taChanges.size(); i++) {
								Document taChange = (Document)taChanges.elementAt(i);

								flexTimeToday = flexTimeToday + taChange.doubleValue("Amount");
							}
						}
						catch (InvalidDateException e) {
						}
					}	
				} catch (DatastoreException datastoreException) {
					application.log(datastoreException);
					// continue
				}
	
				//day account booking
				{
					try {
						Vector<?> taChanges = employeeUtil.calculateHoliday( today, true);
						for (int i = 0; i < taChanges.size(); i++) {
							Document taChange = (Document)taChanges.elementAt(i);
	
							vacationToday = vacationToday + taChange.doubleValue("Amount");
						}
					}
					catch (InvalidDateException e) {
					} catch (DatastoreException datastoreException) {
						application.log(datastoreException);
						// continue
					}
				}
				
			}

			if (hasOverTime) {
				//overTime account booking
				if (employee.dateTimeValue("DateEntryOvertime") != null) {
					DateTime lastBooking = employee.dateTimeValue("DateEntryOvertime");
					if (lastBooking.compare(today) >= 0) {
						overTimeToday = 0.0; //no booking necessary
					}
				}
				try {
					if (employeeUtil.isUnionContract(today)) {
						try {
							Vector taChanges = employeeUtil.calculateOvertime( today, true);
							for (int i = 0; i < taChanges.size(); i++) {
								Document taChange = (Document)taChanges.elementAt(i);
								overTimeToday = overTimeToday + taChange.doubleValue("Amount");
							}
						}
						catch (InvalidDateException e) {
							application.log(e);
						}
					}	
				} catch (DatastoreException datastoreException) {
					application.log(datastoreException);
					// continue
				}
			}

			if (hasSpecialTime) {
				//specialTime account booking
				if (employee.dateTimeValue("DateEntrySpecialTime") != null) {
					DateTime lastBooking = employee.dateTimeValue("DateEntrySpecialTime");
					if (lastBooking.compare(today) >= 0) {
						specialTimeToday =  0.0; //no booking necessary
					}
				}
				
				try {
					if (employeeUtil.isUnionContract(today)) {
						try {
							Vector taChanges = employeeUtil.calculateSpecialTime( today, true);
							for (int i = 0; i < taChanges.size(); i++) {
								Document taChange = (Document)taChanges.elementAt(i);
								specialTimeToday = specialTimeToday + taChange.doubleValue("Amount");
							}
						}
						catch (InvalidDateException e) {
							application.log(e);
						}
					}	
				} catch (DatastoreException datastoreException) {
					application.log(datastoreException);
					// continue
				}
			}
			
			if (hasCompensation) {
				compensationToday = CompensationUtils.calculateCompensationAccount(employee, today);
			}
			
			if (hasOnCallDuty) {
				onCallDutyToday = OnCallDutyUtils.calculateOnCallDutyAccount(employee, today);
			
			}
			
			//retrieve and modify EmployeeTimes collection
			ValueList employeeTimes = application.getCollectionManager().getCollection("EmployeeTimes");
			ValueList employeeTimesNew = new ValueListImpl(application);
			//get values from Employee to say whether to show the accounts
			boolean hasTimeStorage = employee.hasValue("TimeStorage") && employee.getProperty("TimeStorage", "Visible") != null && employee.getProperty("TimeStorage", "Visible").booleanValue();
			
			for( int i = 0; i < employeeTimes.size(); i++ ) {
				Value entry = employeeTimes.get(i);
				// In vacation-only mode the only choice offered is Vacation. Otherwise every entry
				// is offered except account types the employee does not have. Null entries are
				// always skipped.
				if( 	entry != null
						&&
						! entry.isNull()
						&&
						(
							projectileDefault.onlyVacationForEmployeeTimeAccountChanges()
							?
							entry.stringValue().equals("Vacation")
							:
							(
								(
									!entry.stringValue().equals("SpecialTime")
									||						//does not write SpecialTime if not necessary
									hasSpecialTime
								)
								&&
								(
									!entry.stringValue().equals("Overtime")
									||						//does not write Overtime if not necessary
									hasOverTime
								)
								&&
								(
									!entry.stringValue().equals("TimeStorage")
									||						//does not write TimeStorage if not necessary
									hasTimeStorage
								)
								&&
								(
									!entry.stringValue().equals("Compensation")
									||						//does not write Compensation if not necessary
									hasCompensation
								)
								&&
								(
									! entry.stringValue().equals("OnCallDuty")
									|| //does not write OnCallDuty if not necessary
									hasOnCallDuty
								)
							)
						)
					) {
					employeeTimesNew.add(entry);

				}
			}
			// Both account fields of the dialog take their choices from this filtered collection
			// through their Collection property.
			application.getCollectionManager().setCollection("EmployeeTimesNew", employeeTimesNew);
			
			//create the new document
			Document payOffDocument = new Document( application );
			try {
				payOffDocument.addValue("BookingDate", new Value( (byte)4 ), false );
				// Without a flexible-time entry date the booking date is set to now. Otherwise it
				// stays empty, and an empty booking date is refused when the dialog is confirmed.
				if (employee.dateTimeValue("DateEntryFlexibleTime") == null) {
					payOffDocument.setValue("BookingDate", new DateTime());
				}
				payOffDocument.addValue("AmountTime", new Value( 0.0 ), false );
				payOffDocument.setProperty("AmountTime", "Type", new Value( "FLOAT" ));
				payOffDocument.setProperty("AmountTime", "Unit", new Value( "h" ));
				payOffDocument.addValue("AmountTimeDays", new Value( 0.0 ), false );
				payOffDocument.setProperty("AmountTimeDays", "Type", new Value( "FLOAT" ));
				payOffDocument.setProperty("AmountTimeDays", "Unit", new Value( "d" ));
				payOffDocument.addValue("From-Account", new Value( "" ), false );
				payOffDocument.setProperty("From-Account", "Collection", new Value( "EmployeeTimesNew" ));
				if (projectileDefault.onlyVacationForEmployeeTimeAccountChanges()) {
					payOffDocument.addValue("To-Account", new Value( "" ), false );
				}
				else {
					// The target account starts on "Flexible Time" when that type exists in
					// EmployeeTimes and is left empty when it does not.
					Value initialValue = new Value( "Flexible Time" );
					if (!employeeTimes.contains(initialValue)) {
						initialValue = new Value((byte)0);
					}
					payOffDocument.addValue("To-Account", initialValue, false );
				}						
				payOffDocument.setProperty("To-Account", "Collection", new Value( "EmployeeTimesNew" ));
				payOffDocument.addValue("Employee", new Value( new DocumentLink(employee) ), false);
				payOffDocument.setProperty("Employee", "Enabled", new Value(false));
				DocumentField fieldIncl = application.getTemplate("EmployeeTimeAccountChange").getField("InclusiveTimeBooking");
				// InclusiveTimeBooking is only offered when the EmployeeTimeAccountChange template
				// defines that field. Later it is copied only onto changes that carry it.
				if (fieldIncl != null) {
					payOffDocument.addValue("InclusiveTimeBooking", new Value( true ), false);
				}
				payOffDocument.addValue("Note", new Value( "" ), false);
				payOffDocument.setProperty("Note", "Size", new Value( 255 ));
				
				}catch ( Exception ex) {
				}
			
			//create the view
			int row = 4;
			if (hasSpecialTime) {
				row++;
			}
			if (hasOverTime) {
				row++;
			}
			if (hasTimeStorage) {
				row++;
			}
			if (hasCompensation) {
				row++;
			}
			
			BorderView payOffView = new BorderView (application, new Gui5Ref ("EmployeeTimeAccountChange", employee));
			payOffView.setDocument(payOffDocument);
			payOffView.install ((byte)0, false, row, false);
			payOffView.setType("custom");
			payOffView.setGui5Json(null);
			payOffView.setCaption(application.getCaption("EmployeeTimeAccountChange"));
			
			ViewComponent component = payOffView.createViewComponent( (byte)2, "Perform", 0, 13, 1, 1 );
			((LabelComponent)component).setCaption( application.getCaption("Perform") );
			((ButtonComponent)component).setOnAction("actionEvent:Booking");
					
			component = payOffView.createViewComponent( (byte)2, "Cancel", 2, 13, 1, 1 );
			((LabelComponent)component).setCaption( application.getCaption("Cancel") );
			((ButtonComponent)component).setOnAction("actionEvent:Cancel");
			// The label and value rows start at 1, and each optional account moves the following
			// rows down by one. The buttons are placed on fixed row 13.
			row = 1;

			if (hasSpecialTime) {
				component = payOffView.createViewComponent( (byte)1, "Label_SpecialTime", 0, row, 1, 1 );
				((LabelComponent)component).setCaption(application.getCaption("Value.EmployeeTimeAccountChangeType", "SpecialTime"));
			
				component = payOffView.createViewComponent( (byte)1, "SpecialTime", 2, row, 1, 1 );
				((LabelComponent)component).setCaption(""+Value.round( specialTimeToday, 2) + " h");
				row++;
			}
			
			if (hasCompensation) {
				component = payOffView.createViewComponent( (byte)1, "Label_Compensation", 0, row, 1, 1 );
				((LabelComponent)component).setCaption(application.getCaption("Value.EmployeeTimeAccountChangeType", "Compensation"));
			
				component = payOffView.createViewComponent( (byte)1, "Compensation", 2, row, 1, 1 );
				((LabelComponent)component).setCaption(""+Value.round( compensationToday, 2) + " h");
				row++;
			}			
			
			component = payOffView.createViewComponent( (byte)1, "Label_FlexibleTime", 0, row, 1, 1 );
			((LabelComponent)component).setCaption(application.getCaption("Value.EmployeeTimeAccountChangeType", "Flexible Time"));
		
			component = payOffView.createViewComponent( (byte)1, "FlexibleTime", 2, row, 1, 1 );
			((LabelComponent)component).setCaption(""+Value.round( flexTimeToday, 2) + " h");
			row++;
			if (hasOverTime) {
				component = payOffView.createViewComponent( (byte)1, "Label_OverTime", 0, row, 1, 1 );
				((LabelComponent)component).setCaption(application.getCaption("Value.EmployeeTimeAccountChangeType", "Overtime"));
						
				component = payOffView.createViewComponent( (byte)1, "OverTime", 2, row, 1, 1 );
				((LabelComponent)component).setCaption(""+Value.round( overTimeToday, 2) + " h");
				row++;
			}
			if (hasTimeStorage) {
				component = payOffView.createViewComponent( (byte)1, "Label_TimeStorage", 0, row, 1, 1 );
				((LabelComponent)component).setCaption(application.getCaption("Value.EmployeeTimeAccountChangeType", "TimeStorage"));
				component = payOffView.createViewComponent( (byte)1, "TimeStorage", 2, row, 1, 1 );
				((LabelComponent)component).setCaption(""+Value.round( employee.doubleValue("TimeStorage"), 2) + " h");
				row++;
			}
			if (hasOnCallDuty) {
				component = payOffView.createViewComponent( (byte)1, "Label_OnCallDuty", 0, row, 1, 1 );
				((LabelComponent)component).setCaption(application.getCaption("Value.EmployeeTimeAccountChangeType", "OnCallDuty"));
				
				component = payOffView.createViewComponent( (byte)1, "OnCallDuty", 2, row, 1, 1 );
				((LabelComponent)component).setCaption(""+Value.round( onCallDutyToday, 2) + " h");
				row++;
			}
			component = payOffView.createViewComponent( (byte)1, "Label_Vacation", 0, row, 1, 1 );
			((LabelComponent)component).setCaption(application.getCaption("Value.EmployeeTimeAccountChangeType", "Vacation"));
		
			component = payOffView.createViewComponent( (byte)1, "Vacation", 2, row, 1, 1 );
			((LabelComponent)component).setCaption(""+Value.round( vacationToday, 2) + " d");
			
			application.showView(payOffView);
			payOffView.setActionListener( new ExtendedActionListener() {
				
				public void actionPerformed(ActionEvent e) throws Exception {
					
					View view = (View)e.getSource();
					Application application = view.getApplication();
					
					if (e.getActionCommand().equals("Cancel")) {
						application.close(view);
						return;
					}
					Document document = view.getDocument();
					Document employee = application.getDocument(document.documentLinkValue( "Employee" ));
					String from = document.stringValue("From-Account");
					String to = document.stringValue("To-Account");
					// for external booking accounts
					if(from == null)
						from = "External";
					if(to == null)
						to = "External";
					
					// check if anything needs to happen
					boolean isVacationBooking = false;
					// If either side is a day account, AmountTimeDays is the amount checked and
					// booked, and AmountTime is ignored. Otherwise only AmountTime counts.
					if (Employee.isDayAccount(from) || Employee.isDayAccount(to)) {
						isVacationBooking = true;
					}
					if (!isVacationBooking && document.doubleValue("AmountTime") <= 0.0) {
						String message =  application.getCaption("Error", "Amount of hours must be > 0");

						view.showDialog(new ViewDialog ((byte)2, message, null));
						return;
					}
					if (isVacationBooking && document.doubleValue("AmountTimeDays") <= 0.0) {
						String message =  application.getCaption("Error", "Amount of days must be > 0");

						view.showDialog(new ViewDialog ((byte)2, message, null));
						return;
					}
					// A booking in days may only pair two day accounts, or one day account with
					// External. Mixing a day account with an hour account is refused because the
					// two amounts use different units.
					if (	isVacationBooking	&&	(!to.equals("External") && !from.equals("External") && (!Employee.isDayAccount(from) || !Employee.isDayAccount(to)))) {
						String message =  application.getCaption("Error", "Time may not be booked between tome accounts in days and time accounts in hours");

						view.showDialog(new ViewDialog ((byte)2, message, null));
						return;
					}
					
					if (document.dateValue("BookingDate") == null) {
						view.showDialog(new ViewDialog ((byte)2, application.getCaption("Error", "Booking date may not be null"), null));
						return;
					}
					
					// Each account that takes part in the booking must not be booked earlier than
					// that account's last entry date on the employee. TimeStorage uses the
					// flexible-time entry date.
					if( !checkBookingDate("Vacation", "DateEntryHoliday", document, employee, view) )
						return;

					if( !checkBookingDate("SpecialTime", "DateEntrySpecialTime", document, employee, view) )
						return;	
				
					if( !checkBookingDate("Flexible Time", "DateEntryFlexibleTime", document, employee, view) )
						return;	
					
					if( !checkBookingDate("Overtime", "DateEntryOvertime", document, employee, view) )
						return;	
				
					// TimeStorage shares DateEntryFlexibleTime because the employee has no
					// separate entry date for it.
					if( !checkBookingDate("TimeStorage", "DateEntryFlexibleTime", document, employee, view) )
						return;	
				
					if( !checkBookingDate("Compensation", "DateEntryCompensation", document, employee, view) )
						return;	
					
					double days = document.doubleValue("AmountTimeDays");
					int fullDays = new Value(days).intValue();
					double rest = days;
					if (fullDays != 0) {
						// Whole days come from intValue and rest is days modulo the whole part,
						// rounded to 4 places: 2.5 gives fullDays 2 and rest 0.5, 3.0 gives rest
						// 0.0. With fewer than one day fullDays is 0 and rest keeps the full
						// amount, so 0.5 passes and 0.25 is refused further down.
						rest = Value.round(days%fullDays, 4);
					}
					String note = document.stringValue("Note");
					
					Value mandatory = null;
					
					if (application.getTemplate("EmployeeTimeAccountChange") != null) {
						DocumentField fieldNote = application.getTemplate("EmployeeTimeAccountChange").getField("Note");
						if (fieldNote != null) {
							mandatory = fieldNote.getProperty("Mandatory");
						}
					}
						
					if(	mandatory != null &&
						!mandatory.isNull() &&
						mandatory.booleanValue() &&
						(note == null || note.isEmpty() ) ) {
							
						LocalizedString locMessage = new LocalizedString("Error", "Please add a note to the appropriate field.");
	
						view.showDialog(new ViewDialog ((byte)2, locMessage.toString(application), null));
						return;
					}
						
					

					if (	Employee.isDayAccount(from) || Employee.isDayAccount(to)	 )
					{
						// Only whole or half days may move to or from a day account. The rest
						// comes from the split above, so 1.75 has rest 0.75 and is refused here.
						if (	rest != 0.0 && rest != 0.5)
						{
							String message =  application.getCaption("Error", "Only full or half days may be booked to or from vacation time account");

							view.showDialog(new ViewDialog ((byte)2, message, null));
							return;
						}
					
						// Taking days out of the compensation account is blocked while any
						// compensation request for the booking year is still pending. The year is
						// January 1 to December 31 of the booking date.
						if (from.equals (WorkingTimeType.COMPENSATION.toString())) {
							Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class );
							com.infodesire.v20.util.DateTime startOfYear = new DateTime (document.dateValue("BookingDate"));
							startOfYear.set (Calendar.MONTH, Calendar.JANUARY);
							startOfYear.set (Calendar.DAY_OF_MONTH, 1);
							startOfYear.setMidnight (false);
							
							DateTime endOfYear = new DateTime (startOfYear);
							endOfYear.set (Calendar.MONTH, Calendar.DECEMBER);
							endOfYear.set (Calendar.DAY_OF_MONTH, 31);
							
							de.norvovex.pmkernel.Employee employeeEntity = new EmployeeDocument (employee);
							String appliedFor = "AppliedFor_" +WorkingTimeType.COMPENSATION.toString();
							DateList<Double /* days */> appliedCompensations = 
									employeeEntity.findWorkingTimesInDays( 
										projectile, startOfYear.getTime(), endOfYear.getTime(), 
										appliedFor );
							if (appliedCompensations.size() > 0) {
								// can't diminish account, workflow pending
								String message =  application.getCaption("Error", "Cannot dimish account, compensation workflow pending");
								
								view.showDialog(new ViewDialog ((byte)2, message, null));
								return;
							}
						}
					}
					
					// This check runs after the vacation checks, so a same-account day booking
					// that also fails those checks gets the earlier message instead. External to
					// External also lands here, because both null accounts become "External".
					if (from.equals(to)) {
						String message =  application.getCaption("Error", "From-Account may not equal To-Account");

						view.showDialog(new ViewDialog ((byte)2, message, null));
						return;
					}
					
					Employee employeeUtil = new Employee(employee);

					Document fromDocument = null;
					if(!from.equals("External")) {
					
						// The source account is debited, so the amount is negated. It is taken in
						// days when the source is a day account and in hours otherwise.
						double amount = -1.0*document.doubleValue("AmountTime");
						if( Employee.isDayAccount(from) )
							amount = -1.0*document.doubleValue("AmountTimeDays");
						
						fromDocument =	employeeUtil.createTimeAccountChange (
											document.dateValue("BookingDate"), 
											amount, 
											from, 
											application.getCaption("Booking") + " " + 
											application.getCaption("Value.EmployeeTimeAccountChangeType", from) + " - " + 
											application.getCaption("Value.EmployeeTimeAccountChangeType", to) + " " + 
											document.dateValue("BookingDate").getDateString(), 
											note, false);
						
						employeeUtil.saveTimeAccountChange (fromDocument, true);
					}
					
					Document toDocument = null;
					if(!to.equals("External")) {
						
						double amount = document.doubleValue("AmountTime");
						if( Employee.isDayAccount(to) )
							amount = document.doubleValue("AmountTimeDays");
						
						toDocument = 	employeeUtil.createTimeAccountChange (
											document.dateValue("BookingDate"), 
											amount, 
											to, 
											application.getCaption("Booking") + " " + 
												application.getCaption("Value.EmployeeTimeAccountChangeType", from) +
												" - " + application.getCaption("Value.EmployeeTimeAccountChangeType", to) + " " + 
												document.dateValue("BookingDate").getDateString(), 
											note, 
											false);
						
						employeeUtil.saveTimeAccountChange (toDocument, true);
					}
	
					// The first save in saveTimeAccountChange happens before the flag is copied,
					// so the document must be saved a second time to keep InclusiveTimeBooking. A
					// failure here is only logged and the booking stays in place.
					if(fromDocument != null && fromDocument.hasValue("InclusiveTimeBooking")) {
						fromDocument.setValue("InclusiveTimeBooking", document.getValue("InclusiveTimeBooking"));
						try {
							fromDocument.save(true, false);
						} catch (Exception ex) {
							application.log(ex);
						}
					}
					
					if(toDocument != null && toDocument.hasValue("InclusiveTimeBooking")) {
						toDocument.setValue("InclusiveTimeBooking", document.getValue("InclusiveTimeBooking"));
						try {
							toDocument.save(true, false);
						} catch (Exception ex) {
							application.log(ex);
						}
					}
					
					// Both sides exist only for an internal transfer. Each change is linked to the
					// other and then saved again so the pair can be traced in both directions.
					if(fromDocument != null && toDocument != null) {
						fromDocument.setValue("LinkedDocument", new DocumentLink(toDocument));
						toDocument.setValue("LinkedDocument", new DocumentLink(fromDocument));
						fromDocument.save(true);
						toDocument.save(true);
					}
					
					application.close(view);
					
				}
				
			});
			
		}
	}
	
	/**
	 * New password.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @throws ApplicationException the application exception
	 */
	public void newPassword(ActionEvent actionEvent, View view) throws ApplicationException {
		Document employee = view.getDocument();
		Application application = view.getApplication();
		List<PasswordQuality> passwordProblems = new ArrayList<PasswordQuality>();
		// If the password is rejected, setPassword fills passwordProblems. Those problems are then
		// shown as a log against the rules that apply to this user.
		if( ! ((Projectile)application.getComponentOfType(Projectile.class)).setPassword( employee.stringValue("Employee"), view.getDialogValue().stringValue(), passwordProblems ) ) {
			PasswordManager passwordManager = PasswordManager.getInstance();
			
			com.infodesire.v20.access.User user = de.norvovex.projectile.ProjectileDirectoryService.getUserIdForEmployee(employee);
			
			PasswordManagerConfig config = passwordManager.getConfig(user);
			
			view.showLog( (MemoryLog)PasswordUtils.createLog( passwordProblems, config, application ), true, true );
		}
	}
	
	/**
	 * Show bookings.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @throws ApplicationException the application exception
	 */
	public void showBookings(ActionEvent actionEvent, View view) throws ApplicationException {
		if (checkSaved(view)) {
			Document employee = view.getDocument(true);
			
			Application application = view.getApplication();
			// A state other than 1 means the document has unsaved changes, and bookings are only
			// listed for a saved employee.
			if( employee.getState() != 1 ) {
				view.showDialog( new ViewDialog ((byte)1, application.getCaption("System", "Please save the Document before performing Actions with it"), null ));
				return;
			}
			
			Query query = new Query();
			query.setDocumentType("EmployeeTimeAccountChange");
			// Access control is turned off, so every booking linked to this employee is listed
			// whatever the current user's rights.
			query.setAccessControl( false );
			query.addQueryExpression( new QueryExpression("Employee", (byte)0, new Value( new DocumentLink( employee ))));
			query.sort( "BookingDate", true );
			
			
			CollectionDocument bookings = application.performQuery(query);
			bookings.setValue("Name", application.getCaption("EmployeeTimeAccountChanges for") + " " + employee);
			application.showDocument(bookings);
		}
	}
	
	/**
	 * Generates the XLS report for the selected employee.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @throws ApplicationException the application exception
	 * @throws ParseException the parse exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void generateReportData(ActionEvent actionEvent, View view) throws ApplicationException, ParseException, IOException {
		if (checkSaved(view)) {
			Document employee = view.getDocument(true);
			
			Application application = view.getApplication();
			
			String name = "EmployeeXLS";
			DocumentList data = new DocumentList();
			data.add(employee);
			ReportManager reportManager = 
				(ReportManager)application.getComponentOfType( ReportManager.class );
			ReportDefinition reportDefinition = 
				new StandardReport(application, 
					application.getCaption( "Document", employee.getDocumentType() ),
					application.getTemplate( employee.getType() ));
			// If the stored "EmployeeXLS" definition cannot be loaded, the error is logged and a
			// standard report built from the employee's template is used instead.
			try {
				reportDefinition = reportManager.load(name, false);
			}
			catch( AccessException ex ) {
				application.log(ex);
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			
			ReportResult reportResult = ReportMaker.createReportResult(application, reportDefinition, data, OutputFormat.XLS, null);
			application.show(reportResult.getView());
		}
	}
	
	/**
	 * Prints a Letter for the Employee.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @throws Exception the exception
	 */
	public void printLetter(ActionEvent actionEvent, View view) throws Exception {
		printLetterFax(actionEvent, view, "Letter");
	}
	
	/**
	 * Prints a Fax for the Employee.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @throws Exception the exception
	 */
	public void printFax(ActionEvent actionEvent, View view) throws Exception {
		printLetterFax(actionEvent, view, "Fax");
	}
	
	/**
	 * Prints a Letter/Fax for the Employee.
	 *
	 * @param actionEvent the action event
	 * @param view the view
	 * @param type the type
	 * @throws Exception the exception
	 */
	private void printLetterFax(ActionEvent actionEvent, View view, String type) throws Exception {
		if (checkSaved(view)) {
			Document employee = view.getDocument(true);
			Application application = view.getApplication();
			
			Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class );

			// Printing needs a servlet application to deliver the file. In any other application
			// nothing happens.
			if( ! (application instanceof ServletApplication) ) {
				return;
			}

			String name = employee.stringValue("Employee");
			name = StringUtils.purifyFileName(name);
			
			String openOfficeTemplateFileName = "";
			PrintingSettings settings = projectile.getPrintingSettings();
			
			boolean useOpenOffice = settings.getEnableOpenOffice();
			if( useOpenOffice ) {
				File openOfficeTemplate = null;
				if( useOpenOffice ) {
					openOfficeTemplateFileName = settings.getOOEmployeeLetterTemplate();
					if( ! StringUtils.isEmpty(openOfficeTemplateFileName) ) {
						openOfficeTemplate = new File(Fullname.fullname(settings.getOOTemplateDir() + "/" + openOfficeTemplateFileName));
						// OpenOffice is only used when a template name is set and the file exists.
						// Otherwise it falls back to the RTF letter.
						useOpenOffice = openOfficeTemplate.exists();
					}
				}
			}
			TemplateReplacer template = null;
			String outputName = application.getCaption("Printing", "Letter");
			outputName += "_" + name;
			String extension = "rtf";
			if( useOpenOffice ) {
				
				OOFilters.Format outputFormat;
				
				if (settings.getOutputFormatLetter() != null) {
					outputFormat = settings.getOutputFormatLetter();
				}
				else {
					outputFormat = settings.getOutputFormat(); 
				}
				
				template = new TemplateReplacer(view.getDocument());
				SimplePrinter printer = new SimplePrinter(view);
				printer.setOOTemplateName(J.beforeLast(openOfficeTemplateFileName, "."));
				printer.setOutputName(outputName);
				printer.setOutputFormat(outputFormat);
				printer.setTemplateReplacer(template);
				printer.setPlaceholderCalculation(new EmployeePlaceholderCalculation(employee));
				printer.print();
				
			} else {
				
				String printFileName = projectile.getInvoicePath();
				String fileServlet = FileUtils.getUrlBase(application, true);
				new File( printFileName).mkdirs();

				// The RTF file name always starts with "Letter_", even for a fax. The download
				// entry uses the same file name.
				printFileName = printFileName + File.separator + "Letter_" + name + ".rtf";

				String letterTemplate = "";
		
				if( type.equals("Letter") ) {
					letterTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("LetterTemplate").stringValue();
				} else if( type.equals("Fax") ) {
					letterTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("FaxTemplate").stringValue();
				}
	
				template = new TemplateReplacer( letterTemplate );
				writeData( (Document)view.getDocument(), template );
				template.print( 
						printFileName, 
						fileServlet + "?f=" + "$invoices/Letter_" + name);
				
				template.finalize();
				
				DownloadableFileset fileset = new DownloadableFileset("$invoices/", (ServletApplication)application, false);
				fileset.add("Letter_" + name + "." + extension);
				FilesetView filesetView = 
						new FilesetView( (ServletApplication)application, application.getCaption("Application", type), fileset, "_new");
				
				application.show(filesetView);
			}
		}		
	}

	private class EmployeePlaceholderCalculation implements PlaceholderCalculation {

		private Document document;
		
		public EmployeePlaceholderCalculation(Document document) {
			this.document = document;
		}
		
		@Override
		public void calculate(TemplateReplacer templateReplacer) {
			writeData(document, templateReplacer);
		}
		
	}

	
	public void designTemplate( ActionEvent actionEvent, View view ) throws Exception {
		
		Document document = view.getDocument();
		Application application = view.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class );
		PrintingSettings settings = projectile.getPrintingSettings();
		String openOfficeTemplateFileName = settings.getOOEmployeeLetterTemplate();
		
		TemplateReplacer template = new TemplateReplacer(document);
		writeData(document, template);

		SimplePrinter printer = new SimplePrinter(view);
		printer.setTemplateReplacer(template);
		printer.setOOTemplateName(J.beforeLast(openOfficeTemplateFileName, "."));
		printer.designTemplate();
		
	}

	private boolean checkBookingDate( 
										String bookingName, 
										String field, 
										Document change, 
										Document employee, 
										View view ) {
		String from = change.stringValue("From-Account");
		String to = change.stringValue("To-Account");
		
		if(from == null)
			from = "External";
		if(to == null)
			to = "External";

		if (from.equals(bookingName) || to.equals(bookingName)) {
			DateTime dateEntry = employee.dateTimeValue(field);
			if (dateEntry != null && change.dateValue("BookingDate").compare(dateEntry) < 0) {
				Application application = change.getApplication();
				view.showDialog( new ViewDialog ((byte)2, application.getCaption("Error", "can't insert booking before account booking date"), null));
				return false;
			} 
		}
		
		return true;	
	}
	
	protected void writeData(Document employee, TemplateReplacer template) {
		Application application = employee.getApplication();
		
		// define variables for letter
		String nameLine = null;
		String streetLine = null;
		String cityLine = null;
		String postalLine = null;
		String abteilung = null;
		String fax = null;
		String zusatzHerr = "";
		String hausPostCode = "";
		String academicGrade = "";
		String title = "";
		String surName = "";

		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class );
		Document config = projectile.getCustomization("Projectile");
				
		if(employee != null ) {

			if( ! employee.getValue("Gender").isNull() && ! J.equal(employee.stringValue("Gender"), "None") ) {
				nameLine = application.getCaption("Value.Gender", employee.stringValue("Gender"));
			}
			else if( ! employee.getValue("Title").isNull() ) {
				// nameLine is still null at this point, so this branch always starts from an empty
				// string before the title is added.
				if( nameLine != null && nameLine.length() > 1)
					nameLine = " ";
				else
					nameLine = "";
				nameLine += application.getCaption("Value.Title", employee.stringValue("Title"));
			}
			
			Value temp = employee.getValue( "Address" );

			if(temp != null && ! temp.isNull() ) {
				if(!temp.stringValue().trim().equals("")) {
					streetLine = temp.stringValue();
				
					temp = employee.getValue("PostalCode");
					if (temp != null && ! temp.isNull() ) {
						if(!temp.stringValue().trim().equals("")) {
							postalLine = temp.stringValue().trim();
						}
					}
									
					temp = employee.getValue("City");
					if (temp != null && ! temp.isNull() ) {
						if(!temp.stringValue().trim().equals("")) {
							cityLine = temp.stringValue();
						}
					} else {
						cityLine = null;
					}
					
					// Without a FaxNumber field, temp still holds City, so the city value ends up
					// in the fax placeholder.
					if (employee.hasValue("FaxNumber")) {
						temp = employee.getValue("FaxNumber");
					}
					
					if (temp != null && ! temp.isNull() ) {
						if(!temp.stringValue().trim().equals("")) {
							fax = temp.stringValue();
						}
					} else {
						fax = null;
					}
				}
				
				if( employee.hasValue("Gender") && ! employee.getValue("Gender").isNull() && ! J.equal(employee.stringValue("Gender"), "None") ) {
					if( employee.stringValue("Gender").equals("Male") ) {
						// ZusatzHerr is "r" only for a male employee with an address. It is used
						// to inflect the salutation in the template.
						zusatzHerr = "r";
					}
				}
				else if( employee.hasValue("Title") && ! employee.getValue("Title").isNull() ) {
					if( employee.stringValue("Title").startsWith("Mister") ) {
						zusatzHerr = "r";
					}
				}
			}
			
			if( ! J.equal(employee.stringValue("Gender"), "None") ) {
				title = application.getCaption("Value.Gender", employee.stringValue("Gender"));
			}
			
			// neither gender nor title set
			if( nameLine == null ) {
				nameLine = "";
			}
			
			// The academic title is added to the name line only when the customization turns on
			// PrintAcademicTitle. It may then appear twice if the title also made up the
			// salutation.
			if (		config != null 
					&& 	config.hasValue("PrintAcademicTitle") 
					&& 	config.booleanValue("PrintAcademicTitle") 
					&& 	! employee.getValue("Title").isNull() ) {
				nameLine += " " + application.getCaption("Value.Title", employee.stringValue("Title")); 
			}
			if( ! employee.getValue("Title").isNull() ) {
				academicGrade = application.getCaption("Value.Title", employee.stringValue("Title")); 
			}
			
			temp = employee.getValue("FirstName");
			if(temp != null && ! temp.isNull() ) {
				if(!temp.stringValue().trim().equals("")) {
					nameLine += " " + temp.stringValue();
				}
			}
			nameLine += " " + employee.stringValue("Name");
			surName = employee.stringValue("Name");
			
			temp = employee.getValue("Department");
			if (temp != null && ! temp.isNull() ) {
				if(!temp.stringValue().trim().equals("")) {
					abteilung = temp.stringValue();
				}
			}
			else {
				abteilung = null;
			}
			
			if( employee.hasValue("PostBox") && ! employee.getValue("PostBox").isNull() ) {
				hausPostCode = employee.stringValue("PostBox");
			}
		}
		
		template.replace("Datum", application.now().getDateString());			
	
		// Placeholders with no value are left out, so they stay unreplaced in the template. The
		// ones below are always replaced, with an empty string if there is no value.
		if( nameLine != null ) {
			template.replace("Name", nameLine);
		}
	
		if( streetLine != null ) {
			template.replace("Strasse", streetLine);
		}
	
		if( postalLine != null ) {
			template.replace("PLZ", postalLine);
		}
	
		if( cityLine != null ) {
			template.replace("Ort", cityLine);
		}
	
		if( abteilung != null ) {
			template.replace("Abteilung", abteilung);
		}
	
		if( fax != null ) {
			template.replace("Fax", fax);
		}
	
		template.replace("ZusatzHerr", zusatzHerr);
		template.replace("Titel", title);
		template.replace("AkademischGrad", academicGrade);
		template.replace("Nachname", surName);
		template.replace("HPC", hausPostCode);

		// The Mitarbeiter placeholders describe the current user, not the employee the letter is
		// about.
		Document user = projectile.getUser();
		String function = "";

		if( user != null ) {		
			template.replace("Mitarbeiter", user.getDisplayName(false) );

			String fullName = "";
			if( ! user.getValue("FirstName").isNull() ) {
				fullName += user.stringValue("FirstName") + " ";
			}
			fullName += user.stringValue("Name");
			
			template.replace("MitarbeiterVorNameName", fullName);
			Value temp = user.hasValue("ShortSign") ? user.getValue("ShortSign") : null;
			if( temp != null && ! temp.isNull() ) {
				template.replace("MitarbeiterKuerzel", temp.stringValue() );
			}
			if( user.hasValue("Function") && ! user.getValue("Function").isNull() ) {
				function = user.stringValue("Function");
			}
		}
		
		template.replace("Funktion", function );
	}
	
	public void showUserPrefs( ActionEvent actionEvent, View view ) throws Exception {
		
		Application application = view.getApplication();
		DirectoryService directoryService = Directories.getInstance(application);
		
		Document employee = view.getDocument();
		User user = directoryService.getUser(employee.getClientId(), employee);
		if (user != null) {
			application.show( QueryManager.perform(application, "UserPref.UserPref : ( UserId = " + NumberUtils.formatInt(user.getId()) + " )", false));
		}
		else {
			application.log("Cannot find user for employee " + employee);
		}
		
	}

	public void showInitiatedWorkflows( ActionEvent actionEvent, View view ) throws Exception {
		
		Application application = view.getApplication();
		DirectoryService directoryService = Directories.getInstance(application);
		
		Document employee = view.getDocument();
		User user = directoryService.getUser(employee.getClientId(), employee);
		if (user != null) {
			UserInitiatedWorkflows.show(application, user);
		}
		else {
			application.log("Cannot find user for employee " + employee);
		}
		
	}

	public void newRandomPasswordAndMail( ActionEvent actionEvent, View view ) {
		
		Application application = view.getApplication();		
		Document employee = view.getDocument();

		EmployeeUtils.newRandomPasswordAndMail(application, employee, true);
		
	}

	public void createAssignment( ActionEvent e, View view ) {

		Application application = view.getApplication();
		
		Document document = view.getDocument();
		application.getViewManager().registerViewForDocument( view, new DocumentLink( document ));

		Document teamAssignment = application.create("TeamAssignment");
		teamAssignment.setValue("AbstractEmployee", document.createDocumentLink());
	
		// preset the capacity of the new assignment with 100 minus the capacity 
		// of the employee's other assignments
		Query query = Query.create(false, "TeamAssignment");
		query.add("AbstractEmployee", "=", teamAssignment.getValue("AbstractEmployee"));
		// The new assignment is left out of the sum by its own Id, so only the employee's other
		// assignments count.
		query.add("Id", "!=", teamAssignment.getValue("Id"));
		CollectionDocument assignments = (CollectionDocument) application.performQuery(query);

		double sumCapa = 0;
		for (int a = 0; a < assignments.getDocumentCount(); a++) {
			Document assignment = assignments.getDocument(a);
			sumCapa += assignment.doubleValue("Capacity");
		}

		// The new assignment gets whatever capacity is still free, never below 0. For example, 60
		// and 30 already used gives 10, and 120 used gives 0.
		double preset = 100 - sumCapa;
		if (preset < 0)
			preset = 0;
		teamAssignment.setValue("Capacity", preset);
		
		try {
			application.show(teamAssignment);
		} catch (ApplicationException ex) {
			application.log(ex);
		}

	}

		
	public void setTrackingRestriction( ActionEvent e, View view ) {
		Document document = view.getDocument();
		if( document != null && document.hasValue("TrackingRestriction") ) {
			Application application = document.getApplication();
			Document dialogData = new Document( application );
			try {
				dialogData.addValue("TrackingRestriction", document.get("TrackingRestriction"), false );
			} catch (DuplicateValueException ex) { }
			class TrackingRestrictionListener implements ExtendedActionListener {

				private Document employee;
				
				public TrackingRestrictionListener( Document project ) {
					employee = project;
				}
				
				public void actionPerformed(ActionEvent actionEvent) throws Exception {

					View view = (View)actionEvent.getSource();
					Application application = view.getApplication();
					
					if( actionEvent.getActionCommand().equals( "OK" ) ) {
						Document dialogData = view.getDocument();
						Value trackingRestriction = dialogData.getValue("TrackingRestriction");
						// OK with an empty restriction leaves the dialog open and changes nothing.
						if( ! trackingRestriction.isNull() ) {
							employee.setValue("TrackingRestriction", trackingRestriction);
							employee.save( true );
							application.close( view );
						}
					}
					else {
						application.close( view );
					}
					
				}
				
			}
			application.show( new SimpleInputDialog( application.getCaption("Action", "SetTrackingRestriction"), dialogData, new TrackingRestrictionListener( document ) ));
		}
	}

	public void onConfirm_Status( ActionEvent e, View view ) {

		Application application = view.getApplication();		
		Document document = view.getDocument();
	
		try {
			// The unsaved-data warning is turned off so the view closes without a prompt before
			// the document is shown again. Any failure is ignored.
			view.setWarnUnsavedData(false);
			application.close( view );
			application.show(document);
		} catch( Exception ex ) {
		}

	}
	

	public void createOccupationSkillLevel( ActionEvent actionEvent, View view ) throws Exception {
		if( ! checkSaved(view) ) {
			return;
		}
		
		Document document = view.getDocument();
		Application application = document.getApplication();
		
		DocumentLink employeeLink = document.createDocumentLink();
		ValueList employeeList = new ValueList();
		employeeList.add( employeeLink );
		
		Document occupationSkillLevel = application.createDocument( "OccupationSkillLevel" );
		occupationSkillLevel.setValue( "Employee", employeeList );
		// The state is set to New so the shown document is treated as unsaved.
		occupationSkillLevel.setChangeState( ChangeState.New );
		
		application.show( occupationSkillLevel );
		
	}

	/**
	 * Recalculate.
	 *
	 * @param view the view
	 */
	private void recalculate( View view ) {
		
		Application application = view.getApplication();
		Document employee = view.getDocument();
		
		Document recalculateTimes = new Document( application );
		
		try {
			// This is the last day of the previous month. For example, a current date of March 15
			// gives February 28 or 29.
			DateTime endOfLastMonth = new DateTime();
			endOfLastMonth.set(Calendar.DATE, 1);
			endOfLastMonth.add(Calendar.DATE, -1);
			recalculateTimes.addValue("Date", new Value( endOfLastMonth, (byte) 4 ), false );
			recalculateTimes.addValue("Employee", new Value( new DocumentLink(employee) ), false);
			recalculateTimes.setProperty("Employee", "Visible", new Value(false));
		} catch (Exception ex) {
		}
		
		BorderView recalculateTimesView = new BorderView (application, new Gui5Ref ("RecalculateTimes", employee));
		recalculateTimesView.setDocument(recalculateTimes);
		recalculateTimesView.install((byte)0, false, false);
		recalculateTimesView.setType("custom");
		recalculateTimesView.setGui5Json( null );
		
		ViewComponent component = recalculateTimesView.createViewComponent( (byte)2, "Perform", 0, 7, 1, 1 );
		((LabelComponent)component).setCaption( application.getCaption("Perform") );
		((ButtonComponent)component).setOnAction("actionEvent:Recalculate");
		
		recalculateTimesView.setCaption(application.getCaption("RecalculateTimes"));
		application.showView(recalculateTimesView);	
		
		recalculateTimesView.setActionListener( new ExtendedActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) throws Exception {
				
				View view = (View)e.getSource();
				Document document = view.getDocument();
				Application application = document.getApplication();
				
				Document employee = application.getDocument(document.documentLinkValue("Employee"));
				
				if( document.dateTimeValue("Date") == null ) {
					view.showDialog(new ViewDialog ((byte)2, "Date must not be null", null));
					return;
				}
				
				Employee employeeUtil = new Employee ( employee );
				DateTime runDate = document.dateTimeValue("Date");
				
				try {
					// One day is added so the run date is the day after the chosen date.
					runDate.add(Calendar.DAY_OF_YEAR, 1);
					if (e.getActionCommand().equals("Recalculate")) {
						// If contracts do not cover the whole year, the user must confirm first.
						// RecalculateYes then runs the same calculation without the check.
						if ( employeeUtil.checkYearContracts (application, employee, runDate) ) {
							employeeUtil.calculateAndSetTimes( runDate );
							application.close(view);
						}
						else {
							String[] options = new String[2];
							options[0] = "actionEvent:RecalculateYes";
							options[1] = "actionEvent:Close";
							String message = "The year in question is not completely covered by employee contracts. ";
							message += "Booking of time accounts regardless might therefore lead to incorrect data. ";
							message += "Book account anyway ?";
							
							view.showDialog (new ViewDialog ((byte)4, application.getCaption (message), null, options, ViewDialog.yesNoCaptions(application)));
						}
					}
					else if( e.getActionCommand().equals("RecalculateYes") ) {
						employeeUtil.calculateAndSetTimes( runDate );
						application.close(view);
					}
					else if( e.getActionCommand().equals( "Close" ) ) {
						application.close(view);
					}
				}
				catch(InvalidDateException ex) {
					view.showError( application.getCaption("Error", "InvalidDateException") + "<br>" + ex.getMessage());
				}
				
			}
			
		});
		
	}

}
