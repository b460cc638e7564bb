package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.pmkernel.ContractStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.DocumentStatus;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Static helpers that build the selection lists offered when adding travels, receipts, payment
 * plans and jobs to an invoice header document.
 */
public class InvoiceHeader extends DirectProjectDependant implements Header {

    /**
     * Returns a CollectionDocument with the travels that could be included in the
     * invoice.
     *
     * @param deep                             searches also in subprojects when this
     *                                         value is true.
     * @param ignoreToBeBilled                 if this value is true, all travels are
     *                                         shown independent from their
     *                                         ToBeBilled value
     * @param ignoreCheckState                 if this flag is true travels
     *                                         will be included regardless of their
     *                                         checked state
     * @param ignoreBillingType                also return travels if they are set to
     *                                         use the BillingType "none" by the user
     * @return CollectionDocument with the invoiceable travels
     */
    public static CollectionDocument showInvoiceableTravels(Document invoiceHeader, boolean deep,
                                                            boolean ignoreToBeBilled, boolean ignoreCheckState,
                                                            boolean ignoreBillingType) {
        if (invoiceHeader == null)
            return null;
        Application application = invoiceHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project(project);

        // The frame holds start at index 0 and end at index 1. Either may be null, and each
        // combination below gets its own query.
        DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];

        // Build beginning/ending date expression
        Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
        // Every travel query starts by requiring CashUp to be false.
        QueryExpression queryExpression1 = new QueryExpression("CashUp", (byte) 0,
                new Value(false));
        queryExpressions.addElement(queryExpression1);

        // With both bounds set, three AND-ed pairs are combined into one compound expression. The
        // first pair tests against start, the second against end, and the third spans both.
        if (start != null && end != null) {
            QueryExpression[] qes1 = new QueryExpression[2];
            QueryExpression[] qes2 = new QueryExpression[2];
            QueryExpression[] qes3 = new QueryExpression[2];
            QueryExpression[] qesCompound = new QueryExpression[3];

            qes1[0] = new QueryExpression("TimeEnd",
                    (byte) 5, new Value(start));
            qes1[1] = new QueryExpression("TimeBegin",
                    (byte) 3, new Value(start));
            qesCompound[0] = new QueryExpression(true, qes1);

            qes2[0] = new QueryExpression("TimeEnd",
                    (byte) 5, new Value(end));
            qes2[1] = new QueryExpression("TimeBegin",
                    (byte) 3, new Value(end));
            qesCompound[1] = new QueryExpression(true, qes2);

            // look for travels which are inbetween start and end
            qes3[0] = new QueryExpression("TimeEnd",
                    (byte) 3, new Value(end));
            qes3[1] = new QueryExpression("TimeBegin",
                    (byte) 5, new Value(start));
            qesCompound[2] = new QueryExpression(true, qes3);

            QueryExpression queryExpression = new QueryExpression(false,
                    qesCompound);
            queryExpressions.addElement(queryExpression);
        } else if (start != null) {
            QueryExpression queryExpression = new QueryExpression("TimeEnd",
                    (byte) 5, new Value(start));
            queryExpressions.addElement(queryExpression);
        } else if (end != null) {
            QueryExpression queryExpression = new QueryExpression("TimeBegin",
                    (byte) 3, new Value(end));
            queryExpressions.addElement(queryExpression);
        }

        QueryExpression queryExpression2 = null;
        DocumentTemplate travelTemplate = application.getTemplate("Travel");
        // The ToBeBilled filter is applied only when the caller does not ignore it and the Travel
        // template has ToBeBilled, BillAmount and Report. If any of those fields is missing,
        // travels are not filtered on ToBeBilled.
        if (travelTemplate.hasValue("ToBeBilled") && !ignoreToBeBilled) {
            // ToBeBilled field exists
            if (travelTemplate.hasValue("BillAmount") && travelTemplate.hasValue("Report")) {
                queryExpression2 = Query.exp("ToBeBilled", "=", new Value(true));
            }
        }

        if (queryExpression2 != null) {
            queryExpressions.addElement(queryExpression2);
        }

        // only travels with empty InvoiceHeader field:
        if (travelTemplate.hasValue("InvoiceHeader"))
            queryExpressions.add(Query.exp("InvoiceHeader", "=", new Value("")));

        // Project-level filter that leaves out passive projects. It is shared by the travel query
        // and the travel project part query.
        Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression = new QueryExpression("Active",
                (byte) 1,
                new Value(ProjectActivity.PASSIVE.toString()));
        queryProjectExpressions.addElement(queryExpression);

        // Travels in excluded clearance states are always filtered out, whatever the caller flags
        // say.
        queryExpressions.add(TravelUtils.getExcludeClearanceStates());

        CollectionDocument travels = projectUtil.getActualOfType(deep, true, "Travel",
                queryProjectExpressions, queryExpressions);
        // The first sort orders the query result. Travels merged in from project parts below are
        // appended afterwards, so the list is sorted again once the merge is done.
        travels.getCollection().sort(application);

        // travel project parts
        CollectionDocument travelParts = projectUtil.getActualOfType(true, true,
                "TravelProjectPart", queryProjectExpressions, new Vector<QueryExpression>());

        // merge the travels referenced by travel project parts into the travel list
        Map<DocumentLink, Double> travelPercentage = new HashMap<DocumentLink, Double>();
        for (int i = 0; i < travelParts.getDocumentCount(); i++) {
            Document part = travelParts.getDocument(i);

            double percentage = 0.0;
            // A part with a null Percentage or a null Travel link is skipped entirely.
            if (!part.getValue("Percentage").isNull()) {
                percentage = part.doubleValue("Percentage");

                if (!part.getValue("Travel").isNull()) {
                    DocumentLink travelLink = part.documentLinkValue("Travel");
                    Document travelDoc = null;

                    // Access control is switched off on the link before fetching, so travels the
                    // current user cannot normally open can still be pulled in through a project
                    // part.
                    travelLink.setAccessControl(false);
                    try {
                        travelDoc = application.getDocument(travelLink);
                    } catch (AccessException ex) {
                        // not ready, just ignore this document
                    } catch (DatastoreException ex) {
                        application.log(ex);
                    }

                    if (travelDoc != null) {
                        // A cash-up part removes its travel from the list even if the query
                        // returned it. Otherwise the travel is added only if its link is not
                        // already present, which keeps it from appearing twice.
                        if (part.booleanValue("CashUp")) {
                            // travel is cashup, remove invoiceable
                            travels.removeDocument(travelDoc);
                        } else if (!travels.getCollection().contains(new Value(travelDoc.createDocumentLink())))
                            travels.addDocument(travelDoc, (byte) 1);

                        travelPercentage.put(travelLink, new Double(percentage));
                    }
                }
            }
        }
        // Second sort, needed because documents may have been appended out of order by the merge
        // above.
        travels.getCollection().sort(application);

        /*
         * Modify the travels caption to contain the billing amount
         */
        Document projectileConfig = projectile.getCustomization("Projectile");

        // A new collection is built for display. The filtered travels are added to it as links
        // with rewritten captions, and the travels collection itself is left unchanged.
        CollectionDocument showTravels = new CollectionDocument(application,
                application.getCaption("Document", "AddInvoiceTravels"), false);

        // skip every travel whose cost is flagged as unproductive
        {
            // This starts as an empty list, so when there is no ProjectControlling customization
            // or no UnproductiveCosts field, no travel is skipped for its cost.
            ValueList unproductiveCosts = new ValueListImpl(application);
            Document projectControllingConfig = projectile.getCustomization("ProjectControlling");
            if (projectControllingConfig != null && projectControllingConfig.hasValue("UnproductiveCosts")) {
                unproductiveCosts = projectControllingConfig.collectionValue("UnproductiveCosts");
            }
            boolean billReceiptsIndependently = projectile.getProjectileDefault().getBillReceiptsIndependently();
            // Iterate over travels and filter unproductiveCosts
            for (int i = 0; i < travels.getDocumentCount(); i++) {
                DocumentLink travelLink = travels.getDocumentLink(i);
                // The travel is loaded here only to read Cost, and only when unproductive costs
                // are configured. It is loaded again below through the link with access control
                // off.
                if (unproductiveCosts.size() > 0) {
                    // find out if travel is flagged as non productive
                    Document travelDoc = travels.getDocument(i);
                    if (!travelDoc.getValue("Cost").isNull()) {
                        Value costValue = travelDoc.getValue("Cost");
                        if (unproductiveCosts.contains(costValue))
                            continue; // this travel goes against the costmodes
                        // for preselection
                    }
                }

                // Access control is turned off so the travel loads no matter what rights the
                // current user has. If loading fails, travelDoc stays null and the travel is
                // skipped further down.
                travelLink.setAccessControl(false);
                String purpose = "";
                Document travelDoc = null;

                try {
                    travelDoc = application.getDocument(travelLink);
                } catch (DatastoreException ex) {
                    application.log(ex);
                } catch (AccessException ex) {
                }

                // test if there are exclude modes that apply to travelDoc
                boolean flagAndTestIsAcceptable = true;
                {
                    // optionally filter travels that have no selectable billing
                    // type
                    if (!ignoreBillingType) {
                        // A travel is excluded when its BillingType is the "none" billing type,
                        // unless ignoreBillingType is set. A missing or null BillingType never
                        // excludes it.
                        if (travelDoc != null && travelDoc.hasValue("BillingType")
                                && !travelDoc.getValue("BillingType").isNull()
                                && travelDoc.stringValue("BillingType").equals(TravelUtils.BILLING_NONE))
                            flagAndTestIsAcceptable = false;
                    }

                    // filter travels by checked state
                    if (projectileConfig != null && projectileConfig.hasValue("IncludeOnlyCheckedTravels")
                            && projectileConfig.booleanValue("IncludeOnlyCheckedTravels")) {
                        // The checked-state test runs only when the Projectile customization sets
                        // IncludeOnlyCheckedTravels, the travel has a TravelChecked field, and
                        // ignoreCheckState is false. A null TravelChecked value counts as not
                        // billable.
                        if (travelDoc != null && travelDoc.hasValue("TravelChecked") && !ignoreCheckState) {
                            // set flagAndTestIsAcceptable to false only when we want respect the travel checked
                            // state and when the checked value is null or cannot be billed
                            if (travelDoc.getValue("TravelChecked").isNull()) {
                                flagAndTestIsAcceptable = false;
                            } else {
                                if (!TravelUtils.travelCanBeBilled(travelDoc.stringValue("TravelChecked")))
                                    flagAndTestIsAcceptable = false;
                            }
                        }
                    }
                }

                // flagAndTestIsAcceptable is false only if one of the checks above
                // has detected flags that disqualify the document
                if (travelDoc == null || flagAndTestIsAcceptable == false) {
                    // A travel that failed to load, or that failed any of the checks above, is
                    // dropped from the selection.
                    continue;
                }

                // The purpose is appended to the caption only when the Purpose field is not marked
                // Descriptive. A non-blank purpose gets a leading space, while a null one becomes
                // the empty string.
                if (travelDoc.getProperty("Purpose", "Descriptive") == null
                        || !travelDoc.getProperty("Purpose", "Descriptive").booleanValue()) {
                    purpose = travelDoc.stringValue("Purpose");

                    if (purpose != null) {
                        if (!purpose.trim().equals(""))
                            purpose = " " + purpose;
                    } else
                        purpose = "";
                }

                // When the IgnorePassengerCostsBilling customization is on, passenger costs are
                // left out of the billed amount.
                boolean ignorePassengerCosts = false;

                if (projectileConfig != null && projectileConfig.hasValue("IgnorePassengerCostsBilling")
                        && projectileConfig.booleanValue("IgnorePassengerCostsBilling"))
                    ignorePassengerCosts = true;
                // the amount to be billed is at index 0
                double sum = Travel.getAmountToBeBilled(application, travelDoc, invoiceHeader,
                        ignorePassengerCosts, true, billReceiptsIndependently)
                        [0];

                // The computed amount is written onto the loaded travel document under
                // BillingAmount.
                travelDoc.setValue("BillingAmount", sum);

                // when the setting is on, travels with a billing amount of zero
                // are left out of the selection
                if (projectile.getSettings().getIncludeTravelsWhenBillingAmountLargerNull() && sum == 0.0) {
                    // this travel goes against the costmodes for preselection
                } else {
                    // The caption is the link caption, then the purpose, then the amount with
                    // precision 2. For a purpose of "Visit" and a sum of 12.5, the text " Visit
                    // 12.50" is appended.
                    String caption = application.getCaption(travelLink, false) + purpose + " "
                            + StringUtils.printPrecision(sum, 2);
                    travelLink.setCaption(caption);

                    showTravels.addDocumentLink(travelLink);
                }
            }
        }

        // This action entry and the AddInvoice type tie the collection to the IncludeTravels
        // action.
        showTravels.setProperty("Entries", "Action_IncludeTravels", new Value("actionEvent:IncludeTravels"));
        showTravels.setType("AddInvoice");
        return showTravels;
    }

    /**
     * Returns a CollectionDocument with the receipts that could be included in the
     * invoice.
     *
     * @return CollectionDocument with the invoiceable receipts
     */
    public static CollectionDocument showInvoiceableReceipts(Document invoiceHeader) {
        // Convenience overload that always searches subprojects as well.
        return showInvoiceableReceipts(invoiceHeader, true);
    }

    /**
     * Returns a CollectionDocument with the receipts that could be included in the
     * invoice.
     *
     * @param deep bool
     * @return CollectionDocument with the invoiceable receipts
     */
    public static CollectionDocument showInvoiceableReceipts(Document invoiceHeader, boolean deep) {
        if (invoiceHeader == null)
            return null;
        Application application = invoiceHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
        Document project = invUtil.getProjectDocument();
        Project projectUtil = new Project(project);

        DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
        DateTime start = timeFrame[0];
        DateTime end = timeFrame[1];

        // Build beginning/ending date expression
        Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression1 = new QueryExpression("CashUp", (byte) 0,
                new Value(false));
        // The Travel condition is added only when receipts are not billed independently of
        // travels.
        QueryExpression queryExpression2 = new QueryExpression("Travel", (byte) 0,
                new Value((byte) 8));
        QueryExpression queryExpression3 = null;
        QueryExpression queryExpression4 = null;

        // Each date bound is applied only when it is set. With neither bound set, receipts of any
        // date qualify.
        if (start != null)
            queryExpression3 = new QueryExpression("Date",
                    (byte) 5, new Value(start));

        if (end != null)
            queryExpression4 = new QueryExpression("Date",
                    (byte) 3, new Value(end));

        // Add queries to queryExpressions
        queryExpressions.addElement(queryExpression1);
        // When receipts are billed independently, the Travel condition is left out, so receipts
        // are not filtered by it.
        if (!projectile.getProjectileDefault().getBillReceiptsIndependently())
            queryExpressions.addElement(queryExpression2); // filter by travel unless receipts are
        // billed independently

        if (queryExpression3 != null)
            queryExpressions.addElement(queryExpression3);

        if (queryExpression4 != null)
            queryExpressions.addElement(queryExpression4);

        QueryExpression queryExpression5 = null;
        DocumentTemplate receiptTemplate = application.getTemplate("Receipt");

        // If the Receipt template has a ToBeBilled field, ToBeBilled must be true. Otherwise
        // ReceiptBillingType must be "complete". One of the two conditions is always added.
        if (receiptTemplate.hasValue("ToBeBilled"))
            queryExpression5 = new QueryExpression("ToBeBilled", (byte) 0,
                    new Value(true));
        else
            queryExpression5 = new QueryExpression("ReceiptBillingType",
                    (byte) 0, new Value("complete"));

        if (queryExpression5 != null)
            queryExpressions.addElement(queryExpression5);

        // only receipts with empty InvoiceHeader field:
        if (receiptTemplate.hasValue("InvoiceHeader"))
            queryExpressions.add(Query.exp("InvoiceHeader", "=", new Value("")));

        // optionally filter out receipts that are not checked
        boolean includeOnlyCheckedReceipts = projectile.getSettings().getIncludeOnlyCheckedReceipts();
        // The checked filter needs both the setting and a DocumentChecked field on the template.
        // Only CHECKED_AND_CONFIRMED receipts then pass.
        if (includeOnlyCheckedReceipts && receiptTemplate.hasValue("DocumentChecked")) {
            queryExpressions.add(Query.exp("DocumentChecked", "=",
                    new Value(DocumentStatus.CHECKED_AND_CONFIRMED.toString())));
        }

        Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();

        // restrict to active projects if the "ActiveOnly" flag is set,
        // otherwise exclude passive projects
        Value prop = receiptTemplate.getField("Project").getProperty("ActiveOnly");
        // If the Project field is marked ActiveOnly, only active projects are searched. Otherwise
        // every project except passive ones is searched.
        if (prop != null && !prop.isNull() && prop.booleanValue() == true) {
            QueryExpression exp = new QueryExpression("Active", (byte) 0,
                    new Value(ProjectActivity.ACTIVE.toString()));
            queryProjectExpressions.addElement(exp);
        } else {
            QueryExpression exp = new QueryExpression("Active", (byte) 1,
                    new Value(ProjectActivity.PASSIVE.toString()));
            queryProjectExpressions.addElement(exp);
        }

        CollectionDocument receipts = projectUtil.getActualOfType(deep, true, "Receipt",
                queryProjectExpressions, queryExpressions);
        receipts.getCollection().sort(application);

        CollectionDocument showReceipts = new CollectionDocument(application,
                application.getCaption("Document", "AddInvoiceReceipts"), false);

        // skip receipts with unproductive costs

        ValueList unproductiveCosts = new ValueListImpl(application);
        Document projectControllingConfig = projectile.getCustomization("ProjectControlling");
        if (projectControllingConfig != null && projectControllingConfig.hasValue("UnproductiveCosts")) {
            unproductiveCosts = projectControllingConfig.collectionValue("UnproductiveCosts");
        }

        for (int i = 0; i < receipts.getDocumentCount(); i++) {
            Document receiptDoc = receipts.getDocument(i);

            // A receipt with a null Cost is never skipped here.
            if (unproductiveCosts.size() > 0) {
                // find out if receipt is flagged as non productive
                if (!receiptDoc.getValue("Cost").isNull()) {
                    Value costValue = receiptDoc.getValue("Cost");
                    if (unproductiveCosts.contains(costValue))
                        continue; // this receipt goes against the costmodes for
                    // preselection
                }
            }

            DocumentLink receiptLink = receipts.getDocumentLink(i);
            receiptLink.setAccessControl(false);
            // The caption gets the Amount formatted with precision 2, so an amount of 7 shows as
            // the link caption followed by " 7.00".
            String amount = StringUtils.printPrecision(receiptDoc.doubleValue("Amount"), 2);
            String caption = application.getCaption(receiptLink, false) + " " + amount;

            receiptLink.setCaption(caption);

            showReceipts.addDocumentLink(receiptLink);
        }

        showReceipts.setProperty("Entries", "Action_IncludeReceipts", new Value("actionEvent:IncludeReceipts"));
        showReceipts.setType("AddInvoice");
        return showReceipts;
    }

    /**
     * This method uses the date range of an invoice header document and shows
     * invoiceable payment plans.
     *
     * @param invoiceHeader document
     * @param ignoreToBeBilled bool
     * @return CollectionDocument with all of the payment plans
     */
    public static CollectionDocument showInvoiceablePaymentPlans(Document invoiceHeader, boolean ignoreToBeBilled) {
        if (invoiceHeader == null)
            return null;
        Application application = invoiceHeader.getApplication();

        CollectionDocument paymentPlans = new CollectionDocument(application);
        DocumentTemplate contractTemplate = application.getTemplate("Contract");
        DocumentTemplate paymentPlaTemplate = application.getTemplate("PaymentPlan");

        Query query = Query.create(false, "PaymentPlan");

        // Payment plans are joined to their contract, and the contract must belong to the invoice
        // header's project.
        query.add("PaymentPlan.Contract", "->", "Contract");
        query.add("Contract.Project", "=", invoiceHeader.getValue("Project"));

        // Closed contracts are excluded only when the Contract template has a ContractStatus
        // field.
        if (contractTemplate.hasValue("ContractStatus"))
            query.add("Contract.ContractStatus", "!=", new Value(ContractStatus.CLOSED.toString()));

        // Filtering on the Periodic payment mode is used only when there is no ToBeBilled field on
        // PaymentPlan.
        if (!paymentPlaTemplate.hasValue("ToBeBilled") && paymentPlaTemplate.hasValue("PaymentMode"))
            query.add("PaymentPlan.PaymentMode", "=", new Value("Periodic"));

        query.add("PaymentPlan.InvoiceHeader", "=", new Value((byte) 8));

        // Both date bounds are inclusive, and each one applies only when it is set on the invoice
        // header.
        if (!invoiceHeader.getValue("DateBegin").isNull())
            query.add("PaymentPlan.Date", ">=", invoiceHeader.getValue("DateBegin"));

        if (!invoiceHeader.getValue("DateEnd").isNull())
            query.add("PaymentPlan.Date", "<=", invoiceHeader.getValue("DateEnd"));

        // The ToBeBilled filter needs the field to exist on PaymentPlan and ignoreToBeBilled to be
        // false.
        if (paymentPlaTemplate.hasValue("ToBeBilled") && !ignoreToBeBilled)
            query.add("PaymentPlan.ToBeBilled", "=", new Value(true));

        paymentPlans = application.performQuery(query);

        return paymentPlans;
    }

    /**
     * This method shows the jobs in a collectionDocument which doesn't have been
     * calculated. It is take with the EstimatedTime from the job document itself.
     *
     * @param invoiceHeader Document
     * @return CollectionDocument - jobs as they are planned
     */
    public static CollectionDocument showJobsAsPlanned(Document invoiceHeader, View view) {
        // Unlike the other helpers, this one does not check for a null header, so invoiceHeader
        // must not be null.
        Application application = invoiceHeader.getApplication();

        InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
        Document project = invUtil.getProjectDocument();

        Project projectUtil = new Project(project);

        Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();
        QueryExpression queryExpression = new QueryExpression("Active",
                (byte) 1,
                new Value(ProjectActivity.PASSIVE.toString()));

        queryProjectExpressions.addElement(queryExpression);

        // Jobs are searched deep, in projects that are not passive, with no extra job-level
        // expressions.
        CollectionDocument jobs = projectUtil.getActualOfType(true, true, "Job", queryProjectExpressions, null);

        CollectionDocument selection = new CollectionDocument(application,
                application.getCaption("Document", "AddInvoiceJobs"), false);

        for (int i = 0; i < jobs.getDocumentCount(); i++) {
            DocumentLink jobLink = jobs.getDocumentLink(i);
            String caption = application.getCaption(jobLink, false);
            jobLink.setAccessControl(false);
            Document job = null;

            // If loading fails on access or on the datastore, job stays null and the job is left
            // out of the selection.
            try {
                job = application.getDocument(jobLink);
            } catch (AccessException ex) {
                // the job is probably not ready yet (missing fields), so
                // ignore it for now
            } catch (DatastoreException ex) {
                application.log(ex);
            }

            if (job != null) {
                Job jobUtil = new Job(job);

                // When EstimatedTime is null, the localized "n/a" caption is shown. Otherwise the
                // value is shown with an " h" suffix, for example "8 h".
                String estimatedTime = application.getCaption("System", "n/a");
                Value estTimeValue = job.getValue("EstimatedTime");
                if (estTimeValue != null && !estTimeValue.isNull())
                    estimatedTime = estTimeValue.stringValue() + " h";
                caption = caption + " " + jobUtil.getEmployee().stringValue("Employee") + " " + estimatedTime;
                jobLink.setCaption(caption);
                selection.addDocumentLink(jobLink);

                // The estimated time is copied into CurrentAssessableTime so the job is assessed
                // as planned. The fields are set on the loaded document.
                Value currentAssessableTime = job.getValue("EstimatedTime");
                job.setValue("CurrentAssessableTime", currentAssessableTime);

                try {
                    Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
                    DateTime jobBegin = job.dateValue("BeginDatePlanning");
                    DateTime jobEnd = job.dateValue("EndDatePlanning");
                    // The estimated external cost over the planned begin and end dates is read
                    // from index 0. A datastore error only gets logged, and the job stays in the
                    // selection without a cost.
                    double hourlyPriceExternal = ExternalJobPricing.getEstimatedExternalCost(job,
                            projectile.getSettings(), jobBegin, jobEnd, projectile.getComputationCache(), true)
                            [0];
                    job.setValue("CurrentAssessableCost", hourlyPriceExternal);
                } catch (DatastoreException ex) {
                    application.log(ex);
                }
            }
        }
        return selection;
    }

    /**
     * This method shows the jobs in a collectionDocument which doesn't have been
     * calculated in the invoice header document itself.
     *
     * @param invoiceHeader          Document
     * @param includeAllJobs         boolean
     * @param includeOnlyExpenseJobs boolean
     * @param view                   View
     * @param selectedEmployee       Value
     */
    public static CollectionDocument findInvoiceableJobs(Document invoiceHeader, boolean includeAllJobs,
                                                         boolean includeOnlyExpenseJobs, View view, Value selectedEmployee) {
        // Delegates to the full overload with a trailing argument of 0.
        return findInvoiceableJobs(invoiceHeader, includeAllJobs, includeOnlyExpenseJobs, view, selectedEmployee,
                (byte) 0);
    }
}
