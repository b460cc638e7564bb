package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.calendar.Calendar;
import de.norvovex.entity.entities.EmployeeContractSnapshot;
import de.norvovex.entity.entities.EmployeeContracts;
import de.norvovex.modules.employeeContractBonus.EmployeeContractBonus;
import de.norvovex.pmkernel.util.EmployeeUtils;
import de.norvovex.project.EmployeeContract;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Lifecycle listener for employee contract documents. It fills defaults when an employee is
 * chosen, derives salary and planned-time fields before saving, and validates overlaps, vacation,
 * bonus and revenue rules. After each change it keeps the linked employee in step with the latest
 * contract.
 */
public class BackendListener_EmployeeContract extends DefaultTemplateActionListener {

    @Override
    public void actionPerformed(ActionEvent actionEvent) throws Exception {
        super.actionPerformed(actionEvent);
    }

    /**
     * acceptChange
     *
     * @param actionEvent The event
     * @param employeeContract The Document
     * @return success
     */
    public boolean acceptChange(ActionEvent actionEvent, Document employeeContract) {
        return acceptChange(employeeContract);
    }


    public void afterCreate(ActionEvent actionEvent, Document employeeContract) throws Exception {
        EmployeeContract.setFieldEnabled(employeeContract);
    }

    public void afterInsert(ActionEvent actionEvent, Document document) throws Exception {
        Application application = document.getApplication();
        enableFields(document);

        // The employee record is updated from a snapshot of the stored contract before rights are
        // refreshed and the warning is shown.
        EmployeeContractSnapshot employeeContract =
            EmployeeContracts.createSnapshot( document );
        EmployeeContracts.copyContractToEmployee( application, employeeContract );
        document.rightsChanged();
        
        showWarnings(application, document);
	    // Locking or unlocking contracts runs only when the template has an EmployeeContractState
	    // field. Its errors are logged so that an insert that already succeeded is not reported as
	    // failed.
	    if (document.hasValue("EmployeeContractState")) {
	        try {
	           if(!document.getValue("Employee").isNull()){
		            Document employee = document.followLink("Employee", false);
		            EmployeeContract.lockUnlockEmployeeContracts(application, employee);
	           }
	        }
	        catch(Exception ex) {
	            application.log(ex);
	        }
        }
    }
    
    
    private void showWarnings(Application application, Document document) {
       // Check only when user is working on UI
       if (!application.hasGui()) {
          return;
       }
       
       // Check if employee has other contracts before this one
       if (J.notNull(document.getValue("Employee"))) {
          Query query = Query.create(false, "EmployeeContract");
          query.addQueryExpression(
             new QueryExpression("EmployeeContract", (byte) 1, new Value(document.getValue("EmployeeContract")))
          );
          query.addQueryExpression(new QueryExpression("Employee", (byte) 0, new Value(document.getValue("Employee"))));
          
          CollectionDocument employeeContracts = application.performQuery(query);
          // The warning concerns only employees who already have another contract.
          if (employeeContracts.getDocumentCount() > 0) {
             DateTime dateBegin = document.dateTimeValue("ContractBegin");
             DateTime beginMonth = new DateTime(dateBegin);
             // first day of the month
             beginMonth.set(5, 1);
             // Both dates are moved to midnight so that the time of day cannot make a
             // first-of-month begin look later than the first of the month.
             beginMonth.setMidnight(false);
             dateBegin.setMidnight(false);
             
             // A begin after the first of the month, with earlier contracts present, leaves
             // account balances to be checked by hand. The insert is not blocked.
             if (beginMonth.compare(dateBegin) == -1) {
                String language = application.getLanguage();
                
                application.getCurrentView().showWarning(
                   new LocalizedString("Warning", "The start of the contract is not equal to the first day of the month and there are preliminary contracts - please check the account balances of the employee").
                   toStringThis(language)
                );
             }
          }
       }
    }


    public void afterUpdate(ActionEvent actionEvent, Document document) throws Exception {
        enableFields(document);
        Application application = document.getApplication();
        EmployeeContractSnapshot employeeContract =
            EmployeeContracts.createSnapshot( document );
        EmployeeContracts.copyContractToEmployee( application, employeeContract );      
    }

    public void afterReload(ActionEvent actionEvent, Document employeeContract) throws Exception {
        enableFields(employeeContract);
    }

    /**
     * After a delete, the employee is synced again from the contract that is now last in its list.
     * When no contracts remain, the employee keeps its previous values.
     */
    public void afterDelete(ActionEvent actionEvent,
                            Document document) throws Exception {
        enableFields(document);
        Application application = document.getApplication();
        Document employee = null;
        if (!document.getValue("Employee").isNull()) {
           try {
              employee = document.followLink("Employee",
                                             false);
              if (employee!=null) {
                  ValueList contracts = employee.collectionValue("Contracts");
                  int max = contracts.size();
                  if (max>0) {
                      // Access control is switched off so that the remaining contract is read
                      // regardless of the current user's rights.
                      DocumentLink link = contracts.get(max-1).documentLinkValue();
                      link.setAccessControl(false);
                      Document lastContract = application.getDocument(link);
                      if (lastContract!=null) {
                         EmployeeContractSnapshot employeeContract =
                            EmployeeContracts.createSnapshot( lastContract );
                         EmployeeContracts.copyContractToEmployee( application, employeeContract ); 
                      }
                  }
              }
              if (document.hasValue("EmployeeContractState")) {
                  try {
                      EmployeeContract.lockUnlockEmployeeContracts(application, employee);      
                  }
                  catch(Exception ex) {
                      application.log(ex);
                  }
              }
           }
           catch(DatastoreException ex) {
              application.log(ex);
           }
           catch(AccessException ex) {
           }
        }
    }

    /**
     * Rights and derived salary fields are set before the insert so that they are stored with the
     * first save.
     */
    public void beforeInsert(ActionEvent actionEvent,
                             Document employeeContract) throws Exception {
        EmployeeContract.createRights(employeeContract);
        calculateSalaryData(employeeContract);
    }

    public void beforeUpdate(ActionEvent actionEvent,
                             Document employeeContract) throws Exception {
        EmployeeContract.createRights(employeeContract);
        calculateSalaryData(employeeContract);
        // Bonus calculation runs only when the template has both bonus fields. It runs after the
        // salary fields are recalculated.
        if ( (employeeContract.hasValue("CollectiveBonusIs")                                                                                                                                    )
            && (employeeContract.hasValue("IndividualBonusIs")                                                                                                                              )
        ) {
            EmployeeContractBonus.bonusCalculation(employeeContract.getApplication(), employeeContract);
        }
    }

    public void onChange_Employee(ActionEvent actionEvent, 
                                  Document employeeContract) throws Exception {
      Application application = employeeContract.getApplication();
        Projectile projectile = (Projectile)application.
                                getComponentOfType(Projectile.class);
        // Nothing is filled when no employee is linked. Any failure while reading the employee or
        // calendar is logged and not rethrown, so the change itself still goes through.
        if ( employeeContract.documentLinkValue("Employee") != null ) {
            DocumentLink employeeLink = employeeContract.documentLinkValue("Employee");
            employeeLink.setAccessControl(false);

            try {
                Document employee = application.
                                    getDocument(employeeLink);
                ValueList contracts = employee.collectionValue("Contracts");

                // An employee without contracts gets defaults from the calendar of the employee's
                // Filiale. Otherwise the previous contract is duplicated.
                if ( contracts.size() == 0 ) {
                    Calendar calendar = projectile.
                                        getCalendar(employee.stringValue("Filiale"));

                    employeeContract.setValue("MaxSpecialTime", calendar.getMaxSpecialTime());
                    employeeContract.setValue("MinSpecialTime", calendar.getMinSpecialTime());
                    // The maximum flexible hours come from the calendar only when the field's
                    // SetFlexibleWorkingHours property is true, with "1" as the default when the
                    // property is absent.
                    if ( (! calendar.getMaxFlexibleWorkingHours().isNull()      )
                      && (                                      employeeContract.getProperty("MaxFlexibleWorkingHours",
                                                                                             "SetFlexibleWorkingHours",
                                                                                             new Value("1")).booleanValue()
                         ) )  {
                        employeeContract.setValue("MaxFlexibleWorkingHours", calendar.getMaxFlexibleWorkingHours());
                    }
                    if ( ! calendar.getMinFlexibleWorkingHours().isNull() ) {
                        employeeContract.setValue("MinFlexibleWorkingHours", calendar.getMinFlexibleWorkingHours());
                    }
                    employeeContract.setValue("Period", calendar.getPeriod());
                    // A calendar without a period leaves null or blanks, and Monthly is used then.
                    if (  (employeeContract.stringValue("Period") == null         )
                        ||(employeeContract.stringValue("Period").trim().equals(""))) {
                        employeeContract.setValue("Period", "Monthly");
                    }

                    if ( (calendar.hasFlexibleTimeRequirement())
                       &&(employeeContract.hasValue("FlexibleTimeRequirement"))) {
                        // The calendar's flexible time requirement is spread over the working days
                        // of a week. Example: 40 over 5 days gives 8 per day. Without a
                        // working-day value 5 is assumed, and a count of 0 keeps the undivided
                        // figure.
                        int days = 5;
                        if(!calendar.getWorkingDaysWeek().isNull()) {
                            days = calendar.getWorkingDaysWeek().intValue();
                        }
                        double flexTimeDay = calendar.getFlexibleTimeRequirement().doubleValue();
                        if(days>0) {
                            flexTimeDay = flexTimeDay / ((double)days);
                        }
                        employeeContract.setValue("FlexibleTimeRequirement",new Value(flexTimeDay));
                    }
                

                    if (employee != null) {
                        employeeContract.setValue( "WorkTime",
                                                   employee.getValue("WorkTime") );
                        if (employeeContract.hasValue("MaxCapability")) {
                            if(employee.hasValue("MaxCapability")){
                                employeeContract.setValue( "MaxCapability",
                                                         employee.getValue("MaxCapability") );
                            }
                        }
                        double hours = calendar.getWorkingHoursDay();
                        // Without a calendar value, all 7 days are filled. The checks below fill
                        // days from Monday upward. Example: days 5 fills Monday to Friday. A
                        // fractional 5.5 also fills Saturday because it is greater than 5.
                        double days = 7;
                        if(!calendar.getWorkingDaysWeek().isNull()){
                            days = calendar.getWorkingDaysWeek().doubleValue();
                        }

                        if ( (days > 6)  &&   employeeContract.hasValue("PlannedTimeSunday" ) ) {
                            employeeContract.setValue("PlannedTimeSunday", new Value(hours));
                        }
                        if ( (days > 5)  &&   employeeContract.hasValue("PlannedTimeSaturday" ) ) {
                            employeeContract.setValue("PlannedTimeSaturday", new Value(hours));
                        }
                        if ( (days > 4)  &&   employeeContract.hasValue("PlannedTimeFriday" ) ) {
                            employeeContract.setValue("PlannedTimeFriday", new Value(hours));
                        }
                        if ( (days > 3)  &&   employeeContract.hasValue("PlannedTimeThursday" ) ) {
                            employeeContract.setValue("PlannedTimeThursday", new Value(hours));
                        }
                        if ( (days > 2)  &&   employeeContract.hasValue("PlannedTimeWednesday" ) ) {
                            employeeContract.setValue("PlannedTimeWednesday", new Value(hours));
                        }
                        if ( (days > 1)  &&   employeeContract.hasValue("PlannedTimeTuesday" ) ) {
                            employeeContract.setValue("PlannedTimeTuesday", new Value(hours));
                        }
                        if ( (days > 0)  &&   employeeContract.hasValue("PlannedTimeMonday" ) ) {
                            employeeContract.setValue("PlannedTimeMonday", new Value(hours));
                        }
                    }
                }
                else {
                    // The last entry in the employee's Contracts list is treated as the most
                    // recent contract.
                    DocumentLink lastContractLink = contracts.get(contracts.size()-1).
                                                    documentLinkValue();
                    // Access control is switched off on the link so the previous contract is read
                    // even when the current user may not open it.
                    lastContractLink.setAccessControl(false);
                    Document lastContract = application.
                                            getDocument(lastContractLink);
                    String fieldName = "";

                    // Every field is copied from the latest existing contract except the key and
                    // the two contract dates. A field is skipped only when its CopyToDuplicate
                    // property is set and false; a missing or null property means copy.
                    for ( int fieldIndex = 0; fieldIndex < employeeContract.size(); fieldIndex++ ) {
                      fieldName = employeeContract.getName( fieldIndex );
                      if (         ( !employeeContract.getName(fieldIndex).equals("EmployeeContract") )
                                && ( !employeeContract.getName(fieldIndex).equals("ContractBegin")    )
                                && ( !employeeContract.getName(fieldIndex).equals("ContractEnd")      ) ) {

                        Value copy = employeeContract.getProperty(fieldIndex,
                                                                  "CopyToDuplicate");
                        if ( copy == null
                           ||copy.isNull()
                           ||copy.booleanValue() ) {
                            employeeContract.setValue( fieldName, lastContract.getValue(fieldName) );
                        }
                      }
                    }

                    // This runs after the copy loop, so the employee's own MaxCapability overrides
                    // the value taken from the previous contract.
                    if (employeeContract.hasValue("MaxCapability")) {
                        if(employee.hasValue("MaxCapability")){
                            employeeContract.setValue( "MaxCapability",
                                                     employee.getValue("MaxCapability") );
                        }
                    }
                }
            }
            catch( Exception ex ) {
                application.log( ex );
            }
        }
    }

    @Override
    public boolean validityChecking(ActionEvent actionEvent,
                                    Document employeeContract) {

        Application application = employeeContract.getApplication();
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate(employeeContract);

        // The result is not used; validity is decided only by the checks below.
        acceptChange(employeeContract);

        Query query = new Query();
        query.setAccessControl(false);
        query.setDocumentType("EmployeeContract");
        query.addQueryExpression(new QueryExpression("Employee",
                                                     (byte) 0,
                                                     employeeContract.
                                                     getValue("Employee")));
        QueryExpression q1,q2;
        // A stored contract adds a condition on its own EmployeeContract key, so it is kept out of
        // its own overlap result. A new contract has no stored copy to exclude.
        if ( employeeContract.getState() != 0 ) {
           query.addQueryExpression(
              new QueryExpression(
                 "EmployeeContract",
                 (byte) 1,
                 employeeContract.getValue("EmployeeContract")
              )
           );
        }
        // For a contract without end, any other contract of the employee that begins at or after
        // this one, or that is itself open-ended or still running at this begin, counts as
        // overlapping.
        if (employeeContract.dateTimeValue("ContractEnd") == null ) {

            QueryExpression begin = new QueryExpression("ContractBegin",
                                                         (byte) 5,
                                                         employeeContract.
                                                         getValue("ContractBegin"));
            q1 = new QueryExpression("ContractBegin",
                                                         (byte) 3,
                                                         employeeContract.
                                                         getValue("ContractBegin"));
            // contract without end
            q2 = new QueryExpression("ContractEnd",
                                                         (byte) 0,
                                                        new Value( (byte) 8 ));
            QueryExpression q12 = new QueryExpression(
               true,
                 q1,
                 q2
            );
            q1 = new QueryExpression("ContractBegin",
                                                         (byte) 5,
                                                         employeeContract.
                                                         getValue("ContractBegin"));
            q2 = new QueryExpression("ContractEnd",
                                                         (byte) 5,
                                                         employeeContract.
                                                         getValue("ContractBegin"));
            QueryExpression q34 = new QueryExpression(
               false,
                 q1,
                 q2
            );
            QueryExpression timeRestriction = new QueryExpression(
            false,
               begin,
               new QueryExpression(
                  false,
                  q12,
                  q34
            ));
            query.addQueryExpression(timeRestriction);
        }
        else {
            // For a bounded contract the overlap cases are: another begin inside this period,
            // another end inside it, or another contract spanning the whole period. Open-ended
            // contracts starting before this one are added separately below.
            q1 = new QueryExpression("ContractBegin",
                                                 (byte) 5,
                                                 employeeContract.
                                                 getValue("ContractBegin"));
            q2 = new QueryExpression("ContractBegin",
                                                 (byte) 3,
                                                 employeeContract.
                                                 getValue("ContractEnd"));
            QueryExpression beginInPeriod = new QueryExpression(
             true,
             q1,q2);
            q1 = new QueryExpression("ContractEnd",
                                                 (byte) 5,
                                                 employeeContract.
                                                 getValue("ContractBegin"));
            q2 = new QueryExpression("ContractEnd",
                                                 (byte) 3,
                                                 employeeContract.
                                                 getValue("ContractEnd"));
            QueryExpression endInPeriod = new QueryExpression(
             true,
             q1,q2);
            q1 = new QueryExpression("ContractBegin",
                                                 (byte) 3,
                                                 employeeContract.
                                                 getValue("ContractBegin"));
            q2 = new QueryExpression("ContractEnd",
                                                 (byte) 5,
                                                 employeeContract.
                                                 getValue("ContractEnd"));

            QueryExpression exceedsPeriod = new QueryExpression(true, q1, q2);
            QueryExpression overlapsPeriod[] = new QueryExpression[] {
               beginInPeriod, endInPeriod, exceedsPeriod
            };
            q1 = new QueryExpression("ContractBegin",
                                     (byte) 3,
                                     employeeContract.
                                     getValue("ContractBegin"));
            // contract without end
            q2 = new QueryExpression("ContractEnd",
                                     (byte) 0,
                                     new Value((byte) 8));
            QueryExpression timeRestriction = new QueryExpression(
               false,
               new QueryExpression(true, q1, q2),
               new QueryExpression(false, overlapsPeriod));
            query.addQueryExpression(timeRestriction);
        }

        CollectionDocument allOverlapping = application.
                                            performQuery(query);
        // Any overlapping contract marks ContractBegin invalid. The validity object is created
        // only when a first problem is found, and each later check adds to the same object.
        if (allOverlapping.getDocumentCount() != 0) {
            if (validity == null) {
                validity = new DocumentValidity(employeeContract,
                                                (byte) 0, "");
            }
            validity.invalidateField("ContractBegin",
                                     (byte) 2,
                                     application.getCaption("Error",
                "Contract overlaps with other Contract(s) for this employee"));
        }
        
        if ((!employeeContract.getValue("ContractEnd").isNull())&&(!employeeContract.getValue("ContractBegin").isNull())) {
            // Equal begin and end dates are accepted; only a begin after the end is rejected.
            if (employeeContract.dateTimeValue("ContractBegin").compare(employeeContract.dateTimeValue("ContractEnd"))>0) {
                if (validity == null) {
                    validity = new DocumentValidity(employeeContract, (byte) 0, "");
                }
                validity.invalidateField("ContractBegin", (byte) 2,application.getCaption("Error", "Begin and End of Contract in wrong order"));
            }
        }
        
        if ( employeeContract.hasValue("TotalVacation")) {
           // The XOR is true only when exactly one of TotalVacation and YearlyVacation is null.
           // Both set or both empty marks TotalVacation invalid.
           if ( !(employeeContract.getValue("TotalVacation").isNull() ^
                     employeeContract.getValue("YearlyVacation").isNull()) ) {
               if (validity == null) {
                   validity = new DocumentValidity(employeeContract,(byte) 0, "");
               }
               validity.invalidateField("TotalVacation", (byte) 2,application.getCaption("Error", "One and only one of the following fields must be set: TotalVacation, YearlyVacation"));
           }
           // TotalVacation is tied to a fixed period, so it requires a contract end.
           if ( (!employeeContract.getValue("TotalVacation").isNull())
                    &&employeeContract.getValue("ContractEnd").isNull()) {
                  if (validity == null) {
                     validity = new DocumentValidity(employeeContract,(byte) 0, "");
                  }
                  validity.invalidateField("ContractEnd", (byte) 2,application.getCaption("Error", "If TotalVacation is used, ContractEnd may not be null"));
           }
        }
        
        // The field may be missing from the template, hence the existence check before reading it.
        // The value 365 itself is still allowed.
        if (    (employeeContract.hasValue("YearlyVacation")) // field may not exist
           && (!employeeContract.getValue("YearlyVacation").isNull())
            && employeeContract.doubleValue("YearlyVacation")>365) {
           if (validity == null) {
              validity = new DocumentValidity(employeeContract,
                                              (byte) 0, "");
           }
           validity.invalidateField("YearlyVacation",
                                    (byte) 2,
                                    application.getCaption("Error",
                "No values greater then 365 are allowed for a year"));
        }
        
        if ( (employeeContract.hasValue("Bonus25"))
           &&(employeeContract.hasValue("Bonus50"))
           &&(employeeContract.hasValue("Bonus75")) ) {
            String message = null;
            // Bonus tiers must be filled from the lowest percentage upward. Bonus75 needs Bonus50,
            // and either of them needs Bonus25.
            if (    (employeeContract.getValue("Bonus50").isNull())
                && (!employeeContract.getValue("Bonus75").isNull()) ) {
                message = application.getCaption("Validity",
                              "Bonus hours must also be set for "
                    + "lower percentages");
                if (validity == null) {
                    validity = new DocumentValidity(employeeContract,
                                                    (byte) 2, null);
                }
                else {
                    validity.add(employeeContract.getValidity());
                }
                validity.invalidateField("Bonus50",
                                         (byte) 2,
                                         message);
            }
            if (employeeContract.getValue("Bonus25").isNull()) {
                if ((!employeeContract.getValue("Bonus50").isNull())) {
                    message = application.getCaption("Validity",
                                  "Bonus hours must also be set for "
                        + "lower percentages");
                    if (validity == null) {
                        validity = new DocumentValidity(employeeContract,
                                                        (byte) 2, null);
                    }
                    else {
                        validity.add(employeeContract.getValidity());
                    }
                    validity.invalidateField("Bonus25",
                                             (byte) 2,
                                             message);
                }
                if ((!employeeContract.getValue("Bonus75").isNull())) {
                    message = application.getCaption("Validity",
                                  "Bonus hours must also be set for "
                        + "lower percentages");
                    if (validity == null) {
                        validity = new DocumentValidity(employeeContract,
                                                        (byte) 2, null);
                    }
                    else {
                        validity.add(employeeContract.getValidity());
                    }
                    validity.invalidateField("Bonus25",
                                             (byte) 2,
                                             message);
                }
            }
            if (   (!employeeContract.getValue("Bonus25").isNull())
                 &&(!employeeContract.getValue("Bonus50").isNull())) {
                double bonus25 = employeeContract.doubleValue("Bonus25");
                double bonus50 = employeeContract.doubleValue("Bonus50");
                // Hours may stay equal across tiers, but a lower tier may not exceed the next
                // higher one.
                if (bonus25 > bonus50) {
                    message = application.getCaption("Validity",
                        "Bonus hours for higher percentages may not be "
                        + "lower than those for lower percentages");
                    if (validity == null) {
                        validity = new DocumentValidity(employeeContract,
                                                       (byte) 2, null);
                   }
                   else {
                       validity.add(employeeContract.getValidity());
                   }
                   validity.invalidateField("Bonus25",
                                            (byte) 2,
                                            message);
                }
            }
            if (   (!employeeContract.getValue("Bonus50").isNull())
                 &&(!employeeContract.getValue("Bonus75").isNull())) {
                double bonus50 = employeeContract.doubleValue("Bonus50");
                double bonus75 = employeeContract.doubleValue("Bonus75");
                if (bonus50 > bonus75) {
                    message = application.getCaption("Validity",
                        "Bonus hours for higher percentages may not be "
                        + "lower than those for lower percentages");
                    if (validity == null) {
                        validity = new DocumentValidity(employeeContract,
                                                        (byte) 2, null);
                    }
                    else {
                        validity.add(employeeContract.getValidity());
                    }
                    validity.invalidateField("Bonus50",
                                             (byte) 2,
                                             message);
                }
            }
        }
        String caption = null;
        // The EmployeeUtils contract check runs only for new, unsaved contracts. Its message and
        // reason are joined with a colon as the error text.
        if ( employeeContract.getState() == 0 ) {
            EmployeeUtils.EmployeeContractCheck ecc = EmployeeUtils.checkContract( employeeContract, "create");
            if (!ecc.getOK()) {
               String message = ecc.getMessage();
               String reason = ecc.getReason();
               caption = message+":"+reason;
            }
        }
        if ( caption != null) {
            if (validity == null) {
               validity = new DocumentValidity(employeeContract,
                                               (byte) 2, null);
           }
           else {
               validity.add(employeeContract.getValidity());
           }
           validity.invalidateField("EmployeeContract",
                                    (byte) 2,
                                    caption);
        }
        
        if ( !employeeContract.getValue("ContractBegin").isNull() ) {
           DateTime begin = employeeContract.dateValue("ContractBegin");
           // day of month
           int firstDay = begin.get(5);
           // The vacation comparison applies only to contracts that do not start on the first of a
           // month. A differing YearlyVacation is then reported with a lower severity than the
           // other errors.
           if ( firstDay != 1              
               && employeeContract.documentLinkValue("Employee") != null ) {
               DocumentLink employeeLink = employeeContract.documentLinkValue("Employee");
               employeeLink.setAccessControl(false);
               try {
                  Document employee = application.getDocument(employeeLink);
                  if (employee != null) {
                     ValueList contracts = employee.collectionValue("Contracts");
                     if ( contracts.size() > 0 ) {
                        // On a new contract (state 0) the last entry of the employee's Contracts
                        // list is the predecessor. On a stored contract with more than one entry,
                        // the contract itself is taken to be the last entry, so the one before it
                        // is used. Example: 3 contracts, state not 0, gives index 2, which reads
                        // contracts.get(1).
                        int index = 1;
                        // on create/insert, take previous contract, else take this contracts predecessor
                        if (contracts.size() > 1 && employeeContract.getState() != 0) {
                           index++;
                        }
                        DocumentLink lastContractLink = contracts.get(contracts.size() - index).
                                                        documentLinkValue();
                        lastContractLink.setAccessControl(false);
                        Document lastContract = application.getDocument(lastContractLink);
                        if (lastContract != null) {
                           // A missing YearlyVacation on either contract is read through
                           // doubleValue, so it is compared as whatever that call returns for an
                           // empty field.
                           double entitlementNow = employeeContract.doubleValue("YearlyVacation");
                           double entitlementThen = lastContract.doubleValue("YearlyVacation");
                           if (entitlementNow != entitlementThen) {
                              String message =
                                 "Vacation entitlement differs from that " +
                                 "in previous contract. A change like this " + 
                                 "should be made with a contract starting " +
                                 "at the first day of month. The " + 
                                 "entitlement is therefore valid for the " +
                                 "whole of the first month";
                              if (validity == null) {
                                 validity = new DocumentValidity(employeeContract,
                                                                 (byte) 1, null);
                              }
                              else {
                                 validity.add(employeeContract.getValidity());
                              }
                              validity.invalidateField("YearlyVacation",
                                                       (byte) 1,
                                                       application.getCaption("Validity",
                                                                              message));
                           }
                        }
                     }
                  }
               }
               catch(DatastoreException ex) {
                  application.log(ex);
               }
               catch(AccessException ex) {
               }
           }
        }
        
        // Revenue is checked only when all thirteen amount fields exist. A yearly amount together
        // with any monthly amount is rejected.
        if (    (employeeContract.hasValue("AmountYear"))
            &&  (employeeContract.hasValue("AmountMonth1"))
            &&  (employeeContract.hasValue("AmountMonth2"))
            &&  (employeeContract.hasValue("AmountMonth3"))
            &&  (employeeContract.hasValue("AmountMonth4"))
            &&  (employeeContract.hasValue("AmountMonth5"))
            &&  (employeeContract.hasValue("AmountMonth6"))
            &&  (employeeContract.hasValue("AmountMonth7"))
            &&  (employeeContract.hasValue("AmountMonth8"))
            &&  (employeeContract.hasValue("AmountMonth9"))
            &&  (employeeContract.hasValue("AmountMonth10"))
            &&  (employeeContract.hasValue("AmountMonth11"))
            &&  (employeeContract.hasValue("AmountMonth12"))
            && !employeeContract.getValue("AmountYear").isNull()
            && (   (!employeeContract.getValue("AmountMonth1").isNull())
                || (!employeeContract.getValue("AmountMonth2").isNull())
                || (!employeeContract.getValue("AmountMonth3").isNull())
                || (!employeeContract.getValue("AmountMonth4").isNull())
                || (!employeeContract.getValue("AmountMonth5").isNull())
                || (!employeeContract.getValue("AmountMonth6").isNull())
                || (!employeeContract.getValue("AmountMonth7").isNull())
                || (!employeeContract.getValue("AmountMonth8").isNull())
                || (!employeeContract.getValue("AmountMonth9").isNull())
                || (!employeeContract.getValue("AmountMonth10").isNull())
                || (!employeeContract.getValue("AmountMonth11").isNull())
                || (!employeeContract.getValue("AmountMonth12").isNull()))
        ) {
           String message = "Revenue must either be stated in a yearly or in a monthly fashion. Not both";
           if (validity == null) {
              validity = new DocumentValidity(employeeContract,
                                              (byte) 2, null);
           }
           else {
              validity.add(employeeContract.getValidity());
           }
           validity.invalidateField("AmountYear",
                                    (byte) 2,
                                    application.getCaption("Validity",
                                                           message));
        }
        
        // Returning false together with the attached validity blocks the save; true means every
        // check passed.
        if (validity != null) {
            employeeContract.setValidity(validity);
            return false;
        }
        else {
            return true;
        }
    }

    protected boolean acceptChange(Document employeeContract) {
        DocumentValidity validity = null;

        if (validity != null) {
            employeeContract.setValidity(validity);
            return false;
        }
        else {
            return true;
        }
   }
   
   private void enableFields(Document employeeContract)
   {
      EmployeeContract.setFieldEnabled(employeeContract);
      // This applies only to stored contracts, and only when all three fields exist. It must run
      // after setFieldEnabled, because removing the Enabled property afterwards undoes any lock
      // set there for ExternalPrice, SalaryMonth and SalaryMonthAdd.
      if(employeeContract.hasValue("ExternalPrice")
         && employeeContract.hasValue("SalaryMonth")
         && employeeContract.hasValue("SalaryMonthAdd")
         && employeeContract.getState()!=0){
         for(int i=0;i<employeeContract.size();i++){
            if(employeeContract.getName(i).equals("ExternalPrice") || employeeContract.getName(i).equals("SalaryMonth") || employeeContract.getName(i).equals("SalaryMonthAdd")){
               employeeContract.removeProperty(i,"Enabled");
            }
         }
      }
   }


   /**
    * calculate various salary-data fields
    *
    * @param   employeeContract
    */
   private void calculateSalaryData(Document employeeContract)
   {
      // yearly salary
      if ( ( employeeContract.hasValue("BaseSalary")            )
                  && ( employeeContract.hasValue("Royalty")             )
                  && ( employeeContract.hasValue("ExtraGrant")          )
                  && ( employeeContract.hasValue("Insurances")          )
                  && ( employeeContract.hasValue("CompanyCar")          )
                  && ( employeeContract.hasValue("SocialSecurity") ) ) {
         double baseSalary = employeeContract.doubleValue("BaseSalary");
         double royalty = employeeContract.doubleValue("Royalty");
         double extraGrant = employeeContract.doubleValue("ExtraGrant");
         double insurances = employeeContract.doubleValue("Insurances");
         double companyCar = employeeContract.doubleValue("CompanyCar");
         double socialSecurity = employeeContract.doubleValue("SocialSecurity");
         
         double yearlySalary = baseSalary + royalty + extraGrant + insurances +
                               companyCar + socialSecurity;
         employeeContract.setValue( "YearlySalary", yearlySalary );
         
         double numberPayments = employeeContract.doubleValue(
               "NumberYearlySalaries"
         );
         
         // A count of 0 would divide by zero, so MonthlySalary is cleared to an empty string
         // instead.
         if ( numberPayments != 0 ) {
            double monthlySalary = yearlySalary / numberPayments;
            employeeContract.setValue( "MonthlySalary", monthlySalary );
         }
         else {
            employeeContract.setValue( "MonthlySalary", "" );
         }
      }
      
      // planned time sum
      if ( employeeContract.hasValue("PlannedTimeSum") ) {
          double sum = 0.0;
          sum += getPlannedTimeOn(employeeContract, "PlannedTimeSunday"   );
          sum += getPlannedTimeOn(employeeContract, "PlannedTimeSaturday" );
          sum += getPlannedTimeOn(employeeContract, "PlannedTimeFriday"   );
          sum += getPlannedTimeOn(employeeContract, "PlannedTimeThursday" );
          sum += getPlannedTimeOn(employeeContract, "PlannedTimeWednesday");
          sum += getPlannedTimeOn(employeeContract, "PlannedTimeTuesday"  );
          sum += getPlannedTimeOn(employeeContract, "PlannedTimeMonday"   );

          employeeContract.setValue( "PlannedTimeSum", new Value(sum) );
      }
      
      // if 2 of 3 fields 'YearlySalary', 'MonthlySalary' and
      // 'NumberYearlySalaries' are non-zero, calculate third one
      if ( ( employeeContract.hasValue("YearlySalary")           )
        && ( employeeContract.hasValue("MonthlySalary")          )
        && ( employeeContract.hasValue("NumberYearlySalaries")) ) {
         double yearlySalary = employeeContract.doubleValue("YearlySalary");
         double monthlySalary = employeeContract.doubleValue("MonthlySalary");
         double numberPayments = employeeContract.doubleValue("NumberYearlySalaries");

         // The branches run in a fixed order. With yearly and count present, monthly is
         // recalculated from them, so yearly wins over a typed monthly value. Example: 60000 / 12
         // = 5000.00, rounded to 2 decimals. Only when yearly is 0 is yearly derived from monthly:
         // 5000 * 12 = 60000. With no count, the count is yearly / monthly: 60000 / 5000 = 12.00.
         if ( (numberPayments != 0) && ( yearlySalary != 0 ) ) {
            monthlySalary = Value.round( yearlySalary / numberPayments, 2 );
            // The tolerance keeps a value that already equals the rounded result from being set
            // again.
            if ( Math.abs( monthlySalary -
                            employeeContract.doubleValue("MonthlySalary") )
                > 0.00001
            ) {
               employeeContract.setValue( "MonthlySalary", monthlySalary );
            }
         } else if ( (numberPayments != 0) && ( monthlySalary != 0 ) ) {
            yearlySalary = monthlySalary * numberPayments;
            employeeContract.setValue("YearlySalary", yearlySalary);
         } else if ( (yearlySalary != 0) && ( monthlySalary != 0 ) ) {
            numberPayments = yearlySalary / monthlySalary;
            employeeContract.setValue(
               "NumberYearlySalaries",
               Value.round( numberPayments, 2 )
            );
         }
      }
   }
   
   /** Get planned time on
    *
    * @param      employeeContract
    * @param      dayFieldName name of field containing the time that was planned
    *                          for the day to get.
    * @return     Time planned for the given day.
    */
   private double getPlannedTimeOn(
      Document employeeContract,
      String dayFieldName
   )
   {
      // A day field that is missing or empty counts as 0, so the weekly sum never fails on an
      // incomplete template.
      double time = 0.0;

      if (    employeeContract.hasValue(dayFieldName)
         && !employeeContract.getValue(dayFieldName).isNull() ) {
         time = employeeContract.doubleValue(dayFieldName);
      }

      return time;
   }
}
