package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.SelectAndIncludeUtil;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Utility class for document "InvoiceHeader". Provides methods for retrieving
 * invoice relevant jobs.
 */
public class InvoiceHeader extends DirectProjectDependant implements Header {

    /**
     * Find jobs of a project which shall be chargeable using the currently
     * opened invoice.
     *
     * @param invoiceHeader Invoice Header BOB.
     * @param includeAllJobs Command which jobs shall be retrieved: all or only
     * jobs with unbilled time.
     * @param includeOnlyExpenseJobs Include only jobs which are not of
     * commission type "Festpreis".
     * @param view View for job selection.
     * @param selectedEmployee Select a specific Employee for job selection.
     * @param timeMode Time mode for the assessable time and cost.
     * @return Collection of job links.
     */
    public static CollectionDocument findInvoiceableJobs(Document invoiceHeader, boolean includeAllJobs,
            boolean includeOnlyExpenseJobs, View view, Value selectedEmployee, byte timeMode) {

        if (invoiceHeader == null && view != null) {
            return new CollectionDocument(view.getApplication());
        }

        Application application = invoiceHeader.getApplication();

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        // without over-billing, only billing periods "Expense" and "Service" yield jobs
        if (!projectile.getSettings().getAllowOverBilling()
                && !invoiceHeader.getValue("BillingPeriod").compareTo((byte) 0, new Value("Expense"))
                && !invoiceHeader.getValue("BillingPeriod").compareTo((byte) 0, new Value("Service"))) {
            return new CollectionDocument(application);
        }

        boolean useForeignInvoiceHours
                = projectile.getSettings().getIncludeJobHoursFromForeignInvoiceLine();

        Document config = projectile.getCustomization("Projectile");

        // the employee is only appended to the caption if it is not shown descriptively already
        boolean showEmployee = true;
        DocumentTemplate jobTemplate = application.getTemplate("Job");
        Value descriptiveProperty = jobTemplate.getField("Employee").getProperty("Descriptive");
        if (descriptiveProperty != null && descriptiveProperty.booleanValue()) {
            showEmployee = false;
        }

        // general setting: only jobs with a "Closed" value will be considered during invoice creation
        boolean includeOnlyClosedJobs = projectile.getSettings().getIncludeOnlyClosedJobs();

        InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project(project);

        Vector<QueryExpression> queryProjectExpressions = new Vector();
        QueryExpression queryExpression = new QueryExpression("Active", (byte) 1, new Value(ProjectActivity.PASSIVE.toString()));
        queryProjectExpressions.addElement(queryExpression);

        if (includeOnlyExpenseJobs) {
            QueryExpression queryExpression2
                    = Query.exp("TypeCommision", "!=", new Value("Festpreis"));
            queryProjectExpressions.addElement(queryExpression2);
        }

        // get all non-passive jobs of the project
        CollectionDocument jobs
                = projectUtil.getActualOfType(true, true, "Job", queryProjectExpressions, null);

        // keep relevant jobs only
        CollectionDocument tempJobs = new CollectionDocument(application, false);
        for (int i = 0; i < jobs.getDocumentCount(); i++) {
            Document jobDoc = jobs.getDocument(i);

            if (selectedEmployee != null) {
                if (!jobDoc.getValue("Employee").compareTo((byte) 0, selectedEmployee)) {
                    continue;
                }
            }

            if (!includeOnlyClosedJobs || !(jobDoc.getValue("Closed")).isNull()) {
                DocumentLink jobLink = jobs.getDocumentLink(i);
                String caption = application.getCaption(jobLink, false);
                jobLink.setCaption(caption);
                tempJobs.addDocumentLink(jobLink);
            }
        }

        jobs = tempJobs;

        Document projectileConfig = projectile.getCustomization("Projectile");
        if (projectileConfig.hasValue("SortIncludeJobs_ProcessNumber") && projectileConfig.booleanValue("SortIncludeJobs_ProcessNumber")) {
            Sorting sorting = new Sorting();
            sorting.sort("ProcessNumber", true);
            jobs.getCollection().sort(sorting.getComparator(application));
        } else {
            jobs.getCollection().sort(application);
        }

        boolean ignoreResourceCost = false;
        if (config != null
                && config.hasValue("BillResourceCostSeparately")) {
            if (config.booleanValue("BillResourceCostSeparately")) {
                ignoreResourceCost = true;
            }
        }

        CollectionDocument selection
                = new CollectionDocument(application, application.getCaption("Document",
                                "AddInvoiceJobs"), false);

        ComputationCache recalculateCache = projectile.getComputationCache();

        for (int i = 0; i < jobs.getDocumentCount(); i++) {

            boolean chargeJob = true;
            // "1": hide jobs without unbilled time, "2": hide jobs without tracked time
            String chargeJobOption = "0";
            if (projectileConfig != null
                    && projectileConfig.hasValue("ShowChargeableJobsOnly")
                    && projectileConfig.booleanValue("ShowChargeableJobsOnly")) {
                chargeJobOption = "1";
            }
            if (projectileConfig != null
                    && projectileConfig.hasValue("ChargeJobs")
                    && !projectileConfig.getValue("ChargeJobs").isNull()) {
                chargeJobOption = projectileConfig.stringValue("ChargeJobs");
            }

            DocumentLink jobLink = jobs.getDocumentLink(i);
            String caption = application.getCaption(jobLink, false);

            // load the job without access control so that its computed values can be set
            jobLink.setAccessControl(false);

            Document job = null;
            try {
                job = application.getDocument(jobLink);
            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (AccessException ex) {
                //can be ignored here.
            }

            if (job != null) {

                Job jobUtil = new Job(job);

                // estimated time and billed time are added to the caption
                String estimatedTime = application.getCaption("System", "n/a");
                Value estTimeValue = job.getValue("EstimatedTime");
                if (estTimeValue != null && !estTimeValue.isNull()) {
                    Value temp = new Value(estTimeValue);
                    temp.round(2);
                    estimatedTime = temp.stringValue() + " h";
                }

                DateTime[] timeFrame = InvoiceHeader.getInvoiceDateFrame(invoiceHeader);
                DateTime start = timeFrame[0];
                DateTime end = timeFrame[1];
                double billedTime = 0.0;

                if (job.hasValue("BilledTime") && !job.getValue("BilledTime").isNull()) {
                    billedTime = job.doubleValue("BilledTime");
                }

                boolean allowOverbilling = projectile.getSettings().getAllowOverBilling();
                // general setting: only checked time tuples will be considered
                boolean includeOnlyCheckedTime
                        = projectile.getSettings().getIncludeOnlyCheckedTimes();

                Boolean onlyToBeBilled = null;
                if (application.getTemplate(DocumentType.TIME_BIT).hasValue("ToBeBilled")) {
                    onlyToBeBilled = true;
                }

                double unBilledTime = 0.0;

                double externalCost = 0.0;

                CollectionDocument forInvLines = BillingUtils.getJobLines(invoiceHeader, job, false);

                if (useForeignInvoiceHours && forInvLines.getDocumentCount() > 0) {

                    DateTime date = invoiceHeader.dateValue("InvoiceDate");

                    double hourlyPriceExternalJob = 0.0;
                    try {
                        hourlyPriceExternalJob
                                = ExternalJobPricing.getExternalPrice(job, projectile.getSettings(), date,
                                        recalculateCache, ignoreResourceCost);
                    } catch (DatastoreException ex) {
                        application.log(ex);
                    }

                    for (int f = 0; f < forInvLines.getDocumentCount(); f++) {

                        Document foreignInvJobLine = forInvLines.get(f);

                        double temp = foreignInvJobLine.doubleValue("Hours");
                        unBilledTime += temp;
                        externalCost += temp * hourlyPriceExternalJob;
                    }
                } else if (allowOverbilling) {
                    unBilledTime = BillingUtils.getUnbilledTimeUsingOverbilling(invoiceHeader, job, start, end);
                } else {
                    unBilledTime = BillingUtils.getUnbilledTime(job, null, start, end, false, null, includeOnlyCheckedTime, onlyToBeBilled, timeMode);
                }

                if (!includeAllJobs
                        && Math.abs(unBilledTime) <= 0.05 && // tolerance for (hidden) rounding errors
                        chargeJobOption.equals("1")) {
                    chargeJob = false;
                }

                if (showEmployee) {
                    caption += " " + jobUtil.getEmployee().getDisplayName(false);
                }

                caption += " "
                        + StringUtils.printPrecision(unBilledTime, 2) + " h"
                        + " | " + estimatedTime
                        + " | " + StringUtils.printPrecision(billedTime, 2) + " h";

                jobLink.setCaption(caption);

                //set job property CurrentAssessableTime
                if (timeMode != 2) {
                    job.setValue("CurrentAssessableTime", unBilledTime);
                } else {
                    job.setValue("CurrentAssessableTimeBooked", unBilledTime);
                }

                // tracked time of the job within the invoice time frame
                double trackedTime = jobUtil.getWorkingTime(start, true, end, true, null, false);
                job.setValue("CurrentTrackedTime", trackedTime);

                if (trackedTime <= 0.0
                        && chargeJobOption.equals("2")) {
                    chargeJob = false;
                }

                //set job property CurrentAssessableCost
                try {
                    DateTime invStart = timeFrame[0];
                    DateTime invEnd = timeFrame[1];
                    DateTime invoiceDate = application.getLocalTime().now();

                    // use the document date as pricing date if set, otherwise the current time
                    if (invoiceHeader.getType().equals("InvoiceHeader")) {
                        if (!invoiceHeader.getValue("InvoiceDate").isNull()) {
                            invoiceDate = invoiceHeader.dateValue("InvoiceDate");
                        }
                    } else if (invoiceHeader.getType().equals("DeliveryNote")) {
                        if (!invoiceHeader.getValue("DeliveryNoteDate").isNull()) {
                            invoiceDate = invoiceHeader.dateValue("DeliveryNoteDate");
                        }
                    }

                    if (allowOverbilling && invStart == null) {
                        externalCost = ExternalJobPricing.getExternalCost(job, invoiceHeader, projectile.getSettings(), invStart, invEnd, invoiceDate, projectile.getComputationCache(), ignoreResourceCost, ExternalJobPricing.PricingMode.ASSESSABLE_TIME_JOB, false);

                    } else if (useForeignInvoiceHours && forInvLines.getDocumentCount() > 0) {
                        //do nothing: leave externalCost from above untouched.
                    } else {
                        ExternalJobPricing.PricingMode pricingMode = ExternalJobPricing.PricingMode.ASSESSABLE_TIME_TT;
                        if (timeMode == 1) {
                            pricingMode = ExternalJobPricing.PricingMode.ASSESSABLE_TIME_TT_TRACKED;
                        } else if (timeMode == 2) {
                            pricingMode = ExternalJobPricing.PricingMode.ASSESSABLE_TIME_TT_BOOKED;
                        }
                        externalCost = ExternalJobPricing.getExternalCost(job, invoiceHeader, projectile.getSettings(), start, end, invoiceDate, projectile.getComputationCache(), ignoreResourceCost, pricingMode, false);
                    }

                    if (timeMode != 2) {
                        job.setValue("CurrentAssessableCost", externalCost);
                    } else {
                        job.setValue("CurrentAssessableCostBooked", externalCost);
                    }

                } catch (DatastoreException ex) {
                    application.log(ex);
                }

                // push the computed values into the job view without changing its change state
                if (application.hasGui() && application.gui5()) {
                    try {
                        Gui5EnabledView jobView
                                = ((Gui5Application) application).getView(new Gui5Ref(job), true);
                        ChangeState oldState = jobView.getDocument().getChangeState();
                        jobView.setFieldValue("CurrentAssessableTime",
                                job.getValue("CurrentAssessableTime"));
                        jobView.setFieldValue("CurrentTrackedTime",
                                job.getValue("CurrentTrackedTime"));
                        jobView.setFieldValue("CurrentAssessableCost",
                                job.getValue("CurrentAssessableCost"));

                        if (job.hasValue("CurrentAssessableTimeBooked")) {
                            jobView.setFieldValue("CurrentAssessableTimeBooked",
                                    job.getValue("CurrentAssessableTimeBooked"));
                        }
                        if (job.hasValue("CurrentAssessableCostBooked")) {
                            jobView.setFieldValue("CurrentAssessableCostBooked",
                                    job.getValue("CurrentAssessableCostBooked"));
                        }

                        jobView.getDocument().setChangeState(oldState);
                    } catch (BsmException ex) {
                        application.log(ex);
                    }
                }

                if (chargeJob) {
                    selection.addDocumentLink(jobLink);
                }
            }

        }

        return selection;
    }

    public static void showJobs(View view, Document invoiceHeader, CollectionDocument selection,
            boolean putView) {

        Application application = view.getApplication();

        if (putView) {
            application.putData("CurrentInvoice", view);
        }
        selection.setType("AddInvoice");

        // take any global target settings ...
        Value columnConfig = invoiceHeader.getProperty("ColumnConfig_IncludeJobs");

        // ... and put them as target settings for the dialogs, so that they can be
        // considered
        Map listProperties = new HashMap();
        if (columnConfig != null) {
            listProperties.put("AllowedDocumentType", new Value("Job"));
            listProperties.put("ColumnConfig", columnConfig);
        }

        SelectAndIncludeUtil.show(application, "actionEvent:IncludeJobs", selection, listProperties);

    }

    public static void showEmployeeSelection(Document headerDocument,
            boolean includeAllJobs, boolean includeOnlyExpenseJobs, View view) {

        Application application = headerDocument.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        InvoiceHeader invUtil = new InvoiceHeader(headerDocument);

        Document project = invUtil.getProjectDocument();

        Document config = projectile.getCustomization("Projectile");

        if (!config.hasValue("ProjectCategoryForEmployeeSelection")) {
            CollectionDocument selection
                    = findInvoiceableJobs(headerDocument, includeAllJobs, includeOnlyExpenseJobs, view, null);
            showJobs(view, headerDocument, selection, true);
            return;
        } else {
            if (config.collectionValue("ProjectCategoryForEmployeeSelection").size() < 1) {
                CollectionDocument selection
                        = findInvoiceableJobs(headerDocument, includeAllJobs, includeOnlyExpenseJobs, view, null);
                showJobs(view, headerDocument, selection, true);
                return;
            } else {
                ValueList relevantCategories = config.collectionValue("ProjectCategoryForEmployeeSelection");
                if (!project.getValue("Category").isNull()
                        && !relevantCategories.contains(project.getValue("Category"))) {
                    CollectionDocument selection
                            = findInvoiceableJobs(headerDocument, includeAllJobs, includeOnlyExpenseJobs, view, null);
                    showJobs(view, headerDocument, selection, true);
                    return;
                }
            }
        }

        Project projectUtil = new Project(project);

        Vector<QueryExpression> queryProjectExpressions = new Vector();

        QueryExpression queryExpression = Query.exp("Active", "!=", new Value(ProjectActivity.PASSIVE.toString()));
        queryProjectExpressions.addElement(queryExpression);

        if (includeOnlyExpenseJobs) {
            QueryExpression queryExpression2
                    = Query.exp("TypeCommision", "!=", new Value("Festpreis"));
            queryProjectExpressions.addElement(queryExpression2);
        }

        CollectionDocument jobs
                = projectUtil.getActualOfType(true, true, "Job", queryProjectExpressions, null);

        ValueList employees = new ValueListImpl(application);

        for (int j = 0;
                j < jobs.getDocumentCount();
                j++) {
            Document jobDoc = jobs.getDocument(j);
            if (!jobDoc.getValue("Employee").isNull()) {
                employees.add(jobDoc.getValue("Employee"), (byte) 1);
            }
        }
        String collectionName = "Employees_for_";
        if (headerDocument.getType().equals("InvoiceHeader")) {
            collectionName += headerDocument.stringValue("Invoice");
        } else if (headerDocument.getType().equals("DeliveryNote")) {
            collectionName += headerDocument.stringValue("DeliveryNote");
        }
        application.putData("CurrentInvoice", view);
        application.getCollectionManager().setCollection(collectionName, employees);
        Document dialogData = new Document(application);

        try {
            dialogData.addValue("Employee", Value.create((byte) 8), false);
            dialogData.setProperty("Employee", "Collection", new Value(collectionName));
            dialogData.setProperty("Employee", "CaptionsCategory", new Value("Document"));

            dialogData.setProperty("Employee", "ShowCut", new Value("0"));
            dialogData.setProperty("Employee", "ShowPaste", new Value("0"));

            dialogData.addValue("Invoice", new Value(headerDocument.createDocumentLink()), false);
            dialogData.setProperty("Invoice", "Visible", new Value("0"));

            dialogData.addValue("IncludeAllJobs", new Value(includeAllJobs), false);
            dialogData.setProperty("IncludeAllJobs", "Visible", new Value("0"));

            String caption = application.getCaption("Application", "Select employee");
            String caption2 = application.getCaption("Application",
                    "Select employee for whom jobs shall be included into invoice");
            SimpleInputDialog dialog
                    = new SimpleInputDialog("<STRONG>" + caption + "</STRONG><BR>"
                            + caption2,
                            dialogData, new ExtendedActionListener() {
                                public void actionPerformed(ActionEvent e) throws Exception {
                                    View view = (View) e.getSource();

                                    Document data = view.getDocument();
                                    Application application = data.getApplication();

                                    if (e.getActionCommand().equals("OK")) {

                                        Value selectedEmployee = null;
                                        if (!data.getValue("Employee").isNull()) {
                                            selectedEmployee = data.getValue("Employee");
                                        }
                                        Document headerDocument = data.followLink("Invoice");
                                        boolean includeAllJobs = data.booleanValue("IncludeAllJobs");

                                        View invoiceView
                                                = application.getViewManager().getViewForDocument(new DocumentLink(headerDocument));
                                        CollectionDocument selection
                                                = InvoiceHeader.findInvoiceableJobs(headerDocument, includeAllJobs, false, invoiceView, selectedEmployee);
                                        InvoiceHeader.showJobs(view, headerDocument, selection, false);
                                        application.close(view);
                                    } else {
                                        application.close(view);
                                    }
                                }

                            });

            application.show(dialog);
        } catch (DuplicateValueException ex) {
        }

    }

}
