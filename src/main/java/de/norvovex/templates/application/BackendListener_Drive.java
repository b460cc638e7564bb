package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.project.Drive;
import de.norvovex.project.Employee;
import de.norvovex.projectile.ClientSettingsDocument;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.awt.event.ActionEvent;

/**
 * Backend listener for drives.
 */

public class BackendListener_Drive implements ExtendedActionListener {

    /**
     * Dispatches on the action command string; commands with no matching branch are ignored, and
     * "AfterInsert" and "BeforeDelete" deliberately do nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        Document drive = (Document)e.getSource();
        Application application = drive.getApplication();

        if (e.getActionCommand().equals("AfterCreate")) {
            Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
            // fill "Employee" from current user

            if (drive.getValue("CarCharacteristic").isNull()) {
                // The employee is preset only while no vehicle is chosen; with no logged-in user
                // the field stays empty.
                Document user = projectile.getUser();

                if (user != null) {
                    drive.setValue("Employee", new DocumentLink(user));
                }
            }

            // One "now" is taken so that begin, end and receipt date all get the same instant.
            DateTime today = application.getLocalTime().now();
            if (drive.getValue("DriveBegin").isNull()) {
                // The byte argument selects how the date is stored; begin and end use 5, while the
                // receipt date below uses 4.
                drive.setValue("DriveBegin", new Value(today, (byte) 5));
            }

            if (drive.getValue("DriveEnd").isNull()) {
                drive.setValue("DriveEnd", new Value(today, (byte) 5));
            }

            // also set alternative
            drive.setValue("Alternative", new Value("Miles"));

            // set "CashUp" to false
            if (drive.hasValue("CashUp")) {
                drive.setValue("CashUp", new Value(false));
            }

            // Receipt date and status are set only when Datev is in use and its customization
            // document exists.
            if (DatevUtils.useDatev(projectile)) {
                // fill Datev related fields
                Document datevConfig = projectile.getCustomization("Datev");

                if (datevConfig != null) {
                    // fill "ReceiptDate" with today
                    if (drive.hasValue("ReceiptDate")) {
                        drive.setValue("ReceiptDate", new Value(today, (byte) 4));
                    }

                    if (drive.hasValue("Status")) {
                        drive.setValue("Status", new Value("Not Included"));
                    }
                }
            }

            // The standard cost is applied only if the template has a "Cost" field that is still
            // empty, so an existing choice is kept.
            if (drive.hasValue("Cost") && drive.getValue("Cost").isNull()) {
                // if available, preset 'Cost' with standard drive cost
                ConfigDocument config = projectile.getConfig();
                if (config.getStandardDriveCost() != null) {
                    drive.setValue("Cost", config.getStandardDriveCost());
                }
            }

        } else if (e.getActionCommand().equals("OnChange_Travel")) {
            // The get() null check covers templates without a "Travel" field; the inner check
            // covers an empty link.
            if (drive.get("Travel") != null) {
                if (drive.get("Travel").isNull() == false && drive.get("Travel").documentLinkValue()
                        != null) {
                    try {
                        DocumentLink tl = (DocumentLink)drive.get("Travel").documentLinkValue();
                        // Access control is switched off on this link so that a travel the user
                        // cannot read still supplies its values.
                        tl.setAccessControl(false);

                        // Copying project, dates, purpose and route from the travel overwrites
                        // whatever the user has already entered for them.
                        Document travel = application.getDocument(tl);

                        if (travel != null) {
                            drive.setValue("Project", new Value(travel.get("Project")));
                            drive.setValue("DriveBegin", new Value(travel.get("TimeBegin")));
                            drive.setValue("DriveEnd", new Value(travel.get("TimeEnd")));
                            drive.setValue("Purpose", new Value(travel.get("Purpose")));
                            drive.setValue("Route", new Value(travel.get("Destination")));

                            if (travel.hasValue("BillingType")) {
                                if (!travel.getValue("BillingType").isNull()) {
                                    // Billing type "none" clears ToBeBilled and "according to
                                    // effort" sets it; any other type leaves it unchanged.
                                    if (travel.stringValue("BillingType")
                                            .equals(TravelUtils.BILLING_NONE)
                                            && drive.hasValue("ToBeBilled")) {
                                        drive.setValue("ToBeBilled", false);
                                    }

                                    if (travel.stringValue("BillingType").equals(TravelUtils
                                            .BILLING_ACCORDING_EFFORT)
                                            && drive.hasValue("ToBeBilled")) {
                                        drive.setValue("ToBeBilled", true);
                                    }
                                }
                            }
                        }
                    } catch (DataNotFoundException ex) {
                        // ignore it
                    } catch (AccessException ex) {
                        // ignore it
                    }

                    // Presetting the vehicle happens only for a drive with state 0 and only if the
                    // field property allows it, which it does by default.
                    if (drive.getState() == 0) {
                        if (drive.getProperty("CarCharacteristic", "PresetFromCurrentUser",
                                new Value(true)).booleanValue()) {
                            Projectile projectile = (Projectile)application.getComponentOfType(
                                    Projectile.class);
                            // fill with cars of current user
                            Document user = projectile.getUser();
                            Query query = new Query();
                            // The vehicle query runs without access control and is restricted to
                            // vehicles of the current user.
                            query.setAccessControl(false);
                            query.setDocumentType("Vehicle");
                            query.addQueryExpression(new QueryExpression("Employee", (byte) 0,
                                    new Value(new DocumentLink(user))));

                            DocumentTemplate vehicleTemplate = application.getTemplate("Vehicle");
                            // The travel type filter applies only when the vehicle template has
                            // that field and a travel is linked.
                            if (vehicleTemplate.hasValue("TravelType") && !drive.getValue("Travel")
                                    .isNull()) {
                                Document travel = drive.followLink("Travel", false);
                                if (!travel.getValue("TravelType").isNull()) {
                                    query.add(Query.exp("TravelType", "=",
                                            travel.getValue("TravelType")));
                                }
                            }

                            CollectionDocument vehicles = application.performQuery(query);

                            // When several vehicles match, the first one in the result is taken;
                            // with none, the field is left as it is.
                            if (vehicles.getDocumentCount() > 0) {
                                Document vehicleDoc = vehicles.getDocument(0);
                                drive.setValue("CarCharacteristic", new DocumentLink(vehicleDoc));
                            }
                        }
                    }
                }
            }
            // This runs even when no travel is linked, so a changed project or cost still updates
            // ToBeBilled.
            updateToBeBilled(application, drive);
        } else if (e.getActionCommand().equals("ValidityChecking")) {
            if (drive.has("LocalCurrency")) {
                if (drive.get("LocalCurrency").isNull()) {
                    // The local currency is derived from the employee only while it is empty, so a
                    // value the user set is kept.
                    drive.setValue("LocalCurrency", MultiCurrency.getLocalCurrency(application,
                            drive.documentLinkValue("Employee")));
                }
            }

            valid(drive);
        } else if (e.getActionCommand().equals("AcceptChange")) {
            acceptChange(drive);
        } else if (e.getActionCommand().equals("AfterInsert")) {

        } else if (e.getActionCommand().equals("AfterUpdate")) {
            // The linked travel is saved again after the drive is updated; storage and access
            // errors are logged and do not stop the update.
            if (drive.get("Travel").documentLinkValue() != null) {
                try {
                    DocumentLink travelLink = (DocumentLink)drive.get("Travel")
                            .documentLinkValue();
                    travelLink.setAccessControl(false);
                    Document travel = application.getDocument(travelLink, true);
                    travel.save(true);
                } catch (DatastoreException ex) {
                    application.log(ex);
                } catch (AccessException ex) {
                    application.log(ex);
                }
            }
        } else if (e.getActionCommand().equals("BeforeDelete")) {

        } else if (e.getActionCommand().equals("BeforeInsert")) {
            if (drive.get("Project").documentLinkValue() != null) {
                try {
                    // Rights are created only when a project is linked; a missing referenced
                    // document is silently skipped.
                    Drive driveUtil = new Drive(drive);
                    driveUtil.createRights(false);
                } catch (DataNotFoundException ex) {
                    // ignore it
                } catch (DatastoreException ex) {
                    application.log(ex);
                }
            }

            // The amount is computed before insert so that a stored drive always carries it,
            // unless it is fixed for recalculation.
            this.setAmount(drive);

            if (!drive.getValue("Travel").isNull()) {
                try {
                    Document travel = drive.followLink("Travel", false);

                    // Do we have a travel cost center?
                    if (travel.hasValue("EmployeeCostCenter")) {
                        // The cost center comes from the employee contract that is valid at the
                        // travel's begin; any failure is only logged.
                        if (travel != null && travel.getValue("Employee").isNull() == false) {
                            // find cost center from contract
                            try {
                                Document employee = travel.followLink("Employee", false);
                                if (employee != null) {
                                    DateTime travelBegin = travel.dateValue("TimeBegin");
                                    Employee empUtil = new Employee(employee);
                                    Document contract = empUtil.getContract(travelBegin);
                                    if (contract != null && contract.hasValue("CostCenter") &&
                                            !contract.getValue("CostCenter").isNull()) {
                                        drive.setValue("EmployeeCostCenter",
                                                contract.getValue("CostCenter"));
                                    }
                                }
                            } catch (Exception ex) {
                                application.log(ex);
                            }
                        }
                    }
                } catch (Exception ex) {
                    application.log(ex);
                }
            }
        } else if (e.getActionCommand().equals("BeforeUpdate")) {
            this.setAmount(drive);
        } else if (e.getActionCommand().equals("OnChange_Project")) {
            // ToBeBilled is updated before the rights, so the rights step sees the new billing
            // state.
            updateToBeBilled(application, drive);
            if (drive.get("Project").documentLinkValue() != null) {
                try {
                    Drive driveUtil = new Drive(drive);
                    driveUtil.createRights(false);
                } catch (DataNotFoundException ex) {
                    // ignore it
                } catch (DatastoreException ex) {
                    application.log(ex);
                }
            }
        } else if (e.getActionCommand().equals("OnChange_Cost")) {
            updateToBeBilled(application, drive);
        } else if (e.getActionCommand().equals("OnChange_LocalCurrency")) {
            // Recalculate amount
            this.setAmount(drive);
        } else if (e.getActionCommand().equals("OnChange_Employee")) {
            if (drive.has("LocalCurrency")) {
                // Unlike validity checking, a changed employee always overwrites the local
                // currency.
                drive.setValue("LocalCurrency", MultiCurrency.getLocalCurrency(application,
                        drive.documentLinkValue("Employee")));
            }
        }
    }

    /**
     * Validate the changes to be made.
     *
     * @param document
     * @return If true, this document is valid, else not
     */
    protected boolean valid(Document document) {
        // Combines validator findings with the validity already on the document; a non-null result
        // means invalid and is written back.
        Application application = document.getApplication();
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate(document);
        acceptChange(document);

        if (validity == null) {
            validity = document.getValidity();
        } else {
            validity.add(document.getValidity());
        }

        DateTime begin = null;
        if (!document.getValue("DriveBegin").isNull()) {
            begin = new DateTime(document.get("DriveBegin").dateTimeValue());
        }

        DateTime end = null;
        if (!document.getValue("DriveEnd").isNull()) {
            end = new DateTime(document.get("DriveEnd").dateTimeValue());
        }

        // compare begin and end of drive
        if (begin != null && end != null && begin.compare(end) > 0 && validity == null) {
            // The date order and mileage checks only raise an error when nothing else is invalid
            // yet; for example, begin 10:00 and end 09:00 marks DriveEnd.
            validity = new DocumentValidity(document, (byte) 2, null);
            validity.invalidateField("DriveEnd", (byte) 2, "Dates of begin and end "
                    + "of drive in wrong order");
        }

        double levelOld = 0.0d;
        double levelNew = 0.0d;
        levelOld = document.get("LevelOld").doubleValue();
        levelNew = document.get("LevelNew").doubleValue();

        // Mileage: for example, LevelOld 1200 with LevelNew 1150 is rejected.
        if (levelOld > levelNew && validity == null) {
            String message = application.getCaption("Error",
                    "Mileage at the end of drive cannot be "
                            + "smaller than that at begin of drive");

            validity = new DocumentValidity(document, (byte) 2, null);
            validity.invalidateField("LevelNew", (byte) 2, message);
        }

        // Only saved drives (state not 0) are compared against their stored version.
        if (document.getState() != 0) {
            // check if modification is allowed
            Document original = null;
            // The copy is reloaded from storage so that "Amount" is the stored amount, not the
            // edited one; if loading fails, the comparison uses the unsaved copy.
            original = new DocumentImpl(document);

            try {
                original.cloneFrom(document, true, false, false);
                original.reload();
            } catch (DatastoreException ex) {
                application.log(ex);
            }

            Value originalAmount = original.get("Amount");
            Value amount = document.get("Amount");

            if (!amount.compareTo((byte) 0, originalAmount)) {
                // amount changed, determine if it may be changed
                boolean isBilled = false;

                if (document.get("CashUp") != null) {
                    if (document.get("CashUp").isNull() == false) {
                        isBilled = document.booleanValue("CashUp");
                    }
                }

                // A changed amount is rejected once CashUp is true; null or missing CashUp counts
                // as not invoiced.
                if (isBilled) {
                    String message = application.getCaption("Error",
                            "This drive has already been invoiced and "
                                    + "may not be altered");

                    if (validity == null) {
                        validity = new DocumentValidity(document, (byte) 2, null);
                    } else {
                        validity.add(document.getValidity());
                    }

                    validity.invalidateField("Amount", (byte) 2, message);
                }
            }
        }

        // The project currency check can add to the validity or create one.
        validity = MultiCurrencyUtils.checkProjectCurrencyChange(document, validity);

        if (validity != null) {
            document.setValidity(validity);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inform user that her modifications will be accepted.
     *
     * @param document
     * @return If true, this document is valid, else not
     */
    protected boolean acceptChange(Document document) {
        // Validity is always null here, so this always returns true and leaves the document
        // unchanged.
        DocumentValidity validity = null;

        if (validity != null) {
            document.setValidity(validity);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Calculate the amount for a given drive.
     */
    protected void setAmount(Document drive) throws DatastoreException, ApplicationException {
        Application application = drive.getApplication();
        MultiCurrency multiCurrency = MultiCurrency.getInstance(application);

        // drives fixed for recalculation keep their amount
        if (multiCurrency.isFixedForRecalculation(drive)) {
            return;
        }

        // determine begin and end dates
        DateTime begin = null;
        if (!drive.getValue("DriveBegin").isNull()) {
            begin = new DateTime(drive.get("DriveBegin").dateTimeValue());
        }

        DateTime end = null;
        if (!drive.getValue("DriveEnd").isNull()) {
            end = new DateTime(drive.get("DriveEnd").dateTimeValue());
        }

        // The amount is computed only when begin, end and project are all set; otherwise it is
        // left untouched.
        if (begin != null && end != null) {
            Drive driveUtil = new Drive(drive);

            if (!drive.getValue("Project").isNull()) {
                DateTime conversionDate = end;

                // By default, we use the end date,
                // however, if there is a travel document linked, we'll use its end date
                if (!drive.get("Travel").isNull()) {
                    try {
                        DocumentLink travelLink = (DocumentLink)drive.documentLinkValue("Travel");
                        Document travel = application.load(travelLink);
                        // When a travel is linked, its end date is the exchange rate date; if the
                        // travel is missing, the drive end date is used.
                        conversionDate = travel.dateValue("TimeEnd");
                    } catch (DataNotFoundException e) {
                        // We'll accept this, simply use the drive's end
                    }
                }

                Currency localCurrency = null;
                // The local currency is resolved only for templates that store a local amount;
                // otherwise null is passed on.
                if (drive.has("LocalAmount")) {
                    Projectile projectile = ProjectileImpl.getInstance(application);

                    DocumentLink localCurrencyLink = MultiCurrency.getLocalCurrency(application,
                            drive.documentLinkValue("Employee"));
                    localCurrency = projectile.getCurrencyByLink(localCurrencyLink);
                }

                double amount = 0;
                double localAmount = 0;
                try {
                    double[][] driveCost = driveUtil.driveCost(drive.stringValue("Alternative"),
                            null, localCurrency, conversionDate);
                    // Row 0 of the result holds the amount and row 1 the local amount, each in
                    // column 0.
                    amount = (driveCost[0][0]);
                    localAmount = (driveCost[1][0]);
                } catch (NoExchangeRateException ex) {
                    // No exchange rate for this date available
                    double driveCostInternal = (driveUtil.driveCost(
                            drive.stringValue("Alternative"))[0]);
                    // Without an exchange rate the internal cost is used and the local amount
                    // stays 0.
                    amount = driveCostInternal;
                }

                // Set drive cost
                drive.setValue("Amount", amount);

                if (drive.has("LocalAmount")) {
                    drive.setValue("LocalAmount", localAmount);
                }
            }
        }
    }

    /**
     * Set "ToBeBilled" value, given billing type.
     */
    private void updateToBeBilled(Application application, Document travel) {
        // The parameter is the drive; nothing changes unless both project and cost are set.
        if (travel.getValue("Project").isNull() == false && travel.getValue("Cost").isNull()
                == false) {
            Document project = null;
            DocumentLink projectLink = travel.documentLinkValue("Project");
            // The project is read without access control; if it cannot be loaded, ToBeBilled is
            // not touched.
            projectLink.setAccessControl(false);

            try {
                project = application.getDocument(projectLink);
            } catch (AccessException ex) {
                // ignore it
            } catch (DatastoreException ex) {
                application.log(ex);
            }

            Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
            ClientSettingsDocument settings = projectile.getClientSettings();

            if (project != null && settings != null) {
                // Applies only to effort-billed projects that have the vehicle flag; the drive is
                // billed only if its cost is in the client's vehicle cost list.
                if (TravelUtils.isBillingTypeX(project, TravelUtils.BILLING_ACCORDING_EFFORT) &&
                        travel.hasValue("ToBeBilled") && project.hasValue("TravelCostVehicleYes")) {
                    if (project.booleanValue("TravelCostVehicleYes")) {
                        Value costValue = travel.getValue("Cost");
                        ValueList l = settings.getTravelCostVehicle();

                        if (l != null && l.contains(costValue)) {
                            travel.setValue("ToBeBilled", new Value(true));
                        } else {
                            travel.setValue("ToBeBilled", new Value(false));
                        }
                    } else {
                        // vehicle travel costs are not billed for this project
                        travel.setValue("ToBeBilled", new Value(false));
                    }
                }
            }
        }
    }
}
