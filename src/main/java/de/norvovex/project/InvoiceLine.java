package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.calendar.Calendar;
import de.norvovex.modules.datev.DatevEarningsAccounts;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Position of an {@link InvoiceHeader invoice header document}.
 */
public class InvoiceLine extends Position implements HeaderDependant {

    public static final String HOURS = "Hours";

    public static final String UNIT_PRICE = "UnitPrice";

    public static final String AMOUNT_EXTERNAL = "AmountExternal";

    public static final String AMOUNT_EXTERNAL2 = "AmountExternal2";

    public static final String TRADE_DISCOUNT = "TradeDiscount";

    public static final String ORIGINAL_AMOUNT_EXTERNAL = "AmountExternalOriginal";

    public static final String ORIGINAL_AMOUNT_EXTERNAL2 = "AmountExternalOriginal2";

    public static final String ORIGINAL_HOURS = "HoursOriginal";

    public static final String ORIGINAL_UNIT_PRICE = "UnitPriceOriginal";

    public static final String SUM_WITHOUT_TRADE_DISCOUNT = "SumWOTradeDiscount";

    public static final String UNIT_PRICE_DISCOUNT = "UnitPriceDiscount";


    /**
     * Creates a new instance, representing the given document.
     */
    public InvoiceLine(Document bobData) {
        super(bobData);
    }

    @Override
    public Header getHeader() {
        Document invoiceHeader = this.getInvoice();
        return invoiceHeader == null
               ? null
               : new InvoiceHeader(invoiceHeader);
    }

    public Document getInvoice() {
        Value value = this.bobData.getValue("Invoice");
        if (value == null || value.isNull()) {
            return null;
        }
        else {
            DocumentLink documentLink = value.documentLinkValue();
            Document document = null;
            Application application = this.bobData.getApplication();
            try {
                // Access control is switched off so the invoice header loads regardless of the
                // user's rights; lookup failures are handed to the application and yield null.
                documentLink.setAccessControl(false);
                document = application.getDocument(documentLink);
            }
            catch (AccessException ex) {
                application.handleException(ex);
            }
            catch (DataNotFoundException ex) {
                application.handleException(ex);
            }
            return document;
        }
    }

    /**
     * Creates an InvoiceLine linked to the given invoice header and fills it
     * with the data of the given resource item.
     *
     * @param data                    The resource item from which data is
     *                                to be copied
     * @param timeTrackingResourceMap Map of resources to their time
     *                                trackings or null
     */
    public InvoiceLine(Document invoiceHeader, Document data, Map timeTrackingResourceMap)
                                                                           throws Exception {
        // Creates a new line linked to the header and fills it from a resource item, reusing the
        // given time-tracking map when one is passed.
        super(invoiceHeader.getApplication().createDocument("InvoiceLine"));
        this.bobData.setValue("Invoice",
                              new DocumentLink(invoiceHeader));
        addResourceData(invoiceHeader,
                        data,
                        timeTrackingResourceMap);
    }

    public InvoiceLine(Document invoiceHeader, Document data, byte type) throws Exception {
        super(invoiceHeader.getApplication().createDocument("InvoiceLine"));
        Application application = invoiceHeader.getApplication();
        //TODO: add Document -> DocumentLink method -> always as param 2
        if (invoiceHeader.getChangeState().isPersistent()) {
            this.bobData.setValue("Invoice",
                                  new DocumentLink(invoiceHeader));
        }
        Projectile projectile = (Projectile)application.getComponentOfType(
                Projectile.class);

        // The type code selects which kind of source document fills the line; unknown codes leave
        // the line empty apart from the invoice link.
        if (type == 14) {
            addJobPlanData(data,
                           invoiceHeader,
                           projectile.getComputationCache());
        } else if (type == 3) {
            addReceiptData(data,
                           invoiceHeader);
        } else if (type == 6) {
            addItemSheetData(data,
                             invoiceHeader);
        } else if (type == 7) {
            addForeignInvoiceData(data,
                                  invoiceHeader);
        } else if (type == 4) {
            addDriveData(data,
                         invoiceHeader);
        } else if (type == 8) {
            addDirectCostData(data);
        } else if (type == 9) {
            addBudgetData(data,
                          invoiceHeader);
        } else if (type == 10) {
            addResourceUsageData(data);
        } else if (type == 11) {
            addItemData(data);
        } else if (type == 12) {
            addResourceData(invoiceHeader,
                            data,
                            null);
        } else if (type == 20) {
            addFIXProjectData(data);
        } else if (type == 15) {
            addAnticipatedInvoiceData(data);
        } else if (type == 16) {
            addReceiptOfGoodsData(data);
        } else if (type == 17) {
            addPaymentPlanData(data,
                               invoiceHeader);
        }
        else if (type == 18) {
            addTicketData(data,
                          invoiceHeader);
        }
        else if (type == 19) {
            addStateData(data,
                         invoiceHeader);
        }
        else if (type == 13) {
            addProjectData(data);
        }

        // The earnings account is only filled when the field exists and is still empty after the
        // data was copied.
        if (this.bobData.hasValue("EarningsAccount")) {
            Value account = DatevEarningsAccounts.
                               getEarningsAccount(data, invoiceHeader,
                                                  application);
            if (account != null) {
                if (this.bobData.getValue("EarningsAccount").isNull()) {
                    this.bobData.setValue("EarningsAccount", account);
                }
            }
        }

    }

    /**
     * @param budget The Budget document
     */
    protected void addBudgetData(Document budget, Document invoice) {
        Application application = this.bobData.getApplication();
        Projectile projectile =
            (Projectile) application.getComponentOfType(Projectile.class);
        Document config = projectile.getCustomization("Projectile");
        String displayName = budget.getDisplayName();
        if (config != null) {
            // With a configuration present, the text is rebuilt from document type, budget key and
            // description, each type or key part dropped when its flag is set.
            displayName = "";

            if (!config.hasValue("LineWithoutDocumentType") ||
                !config.booleanValue("LineWithoutDocumentType")) {
                displayName += application.getCaption("Document",
                    budget.getType()) + " ";
            }
            if (!config.hasValue("LineWithoutKey") ||
                !config.booleanValue("LineWithoutKey")) {
                displayName += budget.getValue("Budget") + " ";
            }
            if (budget.getValue("Description") != null &&
                !budget.getValue("Description").isNull()) {
                displayName += budget.getValue("Description");
            }
        }

        this.bobData.getValue("Description").setValue(displayName);
        double amount;
        // Budgets without amount or item count as one unit; the unit price is the external budget
        // divided by the amount, 0 when the amount is 0.
        if (budget.getValue("Amount").isNull()
            || budget.getValue("Item").isNull()) {
            amount = 1;
        }
        else {
            amount = budget.doubleValue("Amount");
        }
        double unitPrice = budget.doubleValue("BudgetExtern");
        double unitPriceWithoutExtra = 0;
        if (amount != 0) {
            unitPriceWithoutExtra = unitPrice / amount;
        }
        this.bobData.getValue(HOURS).setValue(amount);
        this.bobData.getValue("AmountInternal").setValue(budget.getValue("BudgetIntern"));
        this.bobData.getValue(AMOUNT_EXTERNAL).setValue(unitPrice);
        if (budget.getValue("Cost") != null
            && !budget.getValue("Cost").isNull()) {
            this.bobData.getValue("Cost").setValue(budget.getValue("Cost"));
        }
        else {
            // Without a budget cost, a null cost value is set.
            this.bobData.getValue("Cost").setValue(new Value((byte) 8));
        }
        this.bobData.getValue("Source").setValue(new DocumentLink(budget));
        if (this.bobData.hasValue("Item")
            && budget.hasValue("Item")
            && !budget.getValue("Item").isNull()) {
            this.bobData.setValue("Item",
                                  budget.getValue("Item"));
        }
        if (this.bobData.hasValue("CostCenter")
            && budget.hasValue("CostCenter")
            && !budget.getValue("CostCenter").isNull()) {
            this.bobData.setValue("CostCenter",
                                  budget.getValue("CostCenter"));
        }
        storeOriginalValues(this.bobData,
                            unitPrice,
                            amount,
                            unitPriceWithoutExtra);
        setInvoiceInSource(budget,
                           invoice,
                           false,
                           this.bobData);
    }

    /**
     * @param resourceUsage The Resource Usage document
     */
    protected void addResourceUsageData(Document resourceUsage) {
        Application application = this.bobData.getApplication();
        Projectile projectile =
            (Projectile) application.getComponentOfType(Projectile.class);
        double quanity = 0;
        double time = 0;
        double billedTime = 0;
        this.bobData.getValue("Description").setValue(resourceUsage.getValue("Description"));

        if (resourceUsage.getValue("ActualTime") != null
            && !resourceUsage.getValue("ActualTime").isNull()) {
            time = resourceUsage.doubleValue("ActualTime");
        }
        if (resourceUsage.getValue("BilledTime") != null
            && !resourceUsage.getValue("BilledTime").isNull()) {
            billedTime = resourceUsage.doubleValue("BilledTime");
        }
        // Only time not yet billed is invoiced; billed time above actual time gives 0 rather than
        // a negative quantity.
        quanity = time - billedTime;
        if (quanity < 0) {
            quanity = 0;
        }
        this.bobData.getValue(HOURS).setValue(quanity);
        Document resourceItem = null;
        try {
            if (resourceUsage.getValue("Type") != null
                && !resourceUsage.getValue("Type").isNull()) {
                resourceItem = application.getDocument(resourceUsage.
                    documentLinkValue("Type"));
            }
        }
        catch (AccessException ex) {
            application.handleException(ex);
        }
        catch (DataNotFoundException ex) {
            application.handleException(ex);
        }
        double pInt = 0;
        double pExt = 0;
        if (resourceItem != null) {
            if (resourceItem.getValue("PriceInternal") != null &&
                !resourceItem.getValue("PriceInternal").isNull()) {
                pInt = resourceItem.doubleValue("PriceInternal");
            }
            if (resourceItem.getValue("PriceExternal") != null &&
                !resourceItem.getValue("PriceExternal").isNull()) {
                pExt = resourceItem.doubleValue("PriceExternal");
            }
        }
        this.bobData.getValue("AmountInternal").setValue(pInt * quanity);
        this.bobData.getValue(AMOUNT_EXTERNAL).setValue(pExt * quanity);
        Document config = projectile.getCustomization("Agenda");
        // An Agenda default account takes precedence over the project cost.
        if (config != null && config.hasValue("STANDARD_KONTO")) {
            String konto = config.stringValue("STANDARD_KONTO");
            this.bobData.getValue("Cost").setValue(new DocumentLink("Default",
                "Cost", new Value(konto)));
        }
        else {
            this.bobData.getValue("Cost").setValue(CostManager.
                getInstance().getProjectCost(application));
        }
        this.bobData.getValue("Source").setValue(new DocumentLink(resourceUsage));
    }

    /**
     * @param resourceItem The Resource item (also valid for a resource budget)
     * @param timeTrackingResourceMap Map (DocumentLink of the Resource ->
     *                                CollectionDocument of the matching
     *                                time trackings) or null in which
     *                                case the map is computed in this method.
     */
    protected void addResourceData(Document invoiceHeader, Document
                                   resourceItem,
                                   Map timeTrackingResourceMap) {
        Application application = this.bobData.getApplication();
        Projectile projectile =
            (Projectile) application.getComponentOfType(Projectile.class);
        Document projectWiseResource = null;

        double quanity = 0;
        DocumentLink resourceLink = new DocumentLink(resourceItem);
        // Without a supplied map, time trackings are loaded for all project jobs with a resource
        // item within the invoice date frame and grouped by resource.
        if (timeTrackingResourceMap == null) {
            Map<DocumentLink, DocumentLink> jobResourceMap = new HashMap();

            //Get Time Frame
            DateTime[] timeFrame =
                InvoiceHeader.getInvoiceDateFrame(invoiceHeader);
            DateTime start = timeFrame[ 0 ];
            DateTime end = timeFrame[ 1 ];

            Query ttQuery = new Query();
            ttQuery.setAccessControl(false);
            ttQuery.setDocumentType(DocumentType.TIME_TRACKING_DONE);
            ttQuery.setSpecialProperty("SQL_LoadAll",
                                       new Value(true));
            ttQuery.setAccessControl(false);
            DocumentLink projectLink = invoiceHeader.documentLinkValue("Project");
            if (projectLink != null) {
                projectLink.setAccessControl(false);
                try {
                    Document project = application.getDocument(projectLink);
                    if (project != null) {
                        CollectionDocument jobs = new Project(project).
                                                     getJobs(true,
                                                              false);
                        Vector<DocumentLink> jobVector = new Vector();
                        for (int jobIndex = 0; jobIndex < jobs.getDocumentCount(); jobIndex++) {
                            Document jobDoc = jobs.getDocument(jobIndex);
                            if (jobDoc.hasValue("ResourceItem") &&
                                !jobDoc.getValue("ResourceItem").isNull()) {
                                DocumentLink jobLink = jobDoc.
                                                          createDocumentLink();
                                jobVector.addElement(jobLink);
                                jobResourceMap.put(jobLink,
                                                jobDoc.
                                                 documentLinkValue(
                                                "ResourceItem"));
                            }
                        }

                        ComputationCache recalculateCache = projectile.
                                getComputationCache();
                        Project projectUtil = new Project(project);
                        // A project-specific resource item, when found, overrides the prices of
                        // the general resource item below.
                        projectWiseResource = projectUtil.
                                getProjectWiseResourceItem(
                                        resourceItem.stringValue("Resource"),
                                        recalculateCache);


                        if (start != null) {
                            ttQuery.add(Query.exp("Date",
                                                  ">=",
                                                  new Value(start)));
                        }
                        if (end != null) {
                            ttQuery.add(Query.exp("Date",
                                                  "<=",
                                                  new Value(end)));
                        }
                        // Only trackings whose internal note matches "1" are loaded; the loop
                        // below checks each period for exactly "1" again.
                        ttQuery.add(Query.exp("InternalNote",
                                              "~",
                                              new Value("1")));
                        CollectionDocument allTTs =
                            projectile.bulkLoad(ttQuery,
                                             projectile.getQueryPackages("Job",
                                "=",
                                jobVector));
                        timeTrackingResourceMap = sortTTResources(allTTs,
                                                                  jobResourceMap);
                    }
                }
                catch (AccessException ex) {
                }
                catch (DatastoreException ex) {
                    application.log(ex);
                }
            }
        }

        if (timeTrackingResourceMap != null
            && timeTrackingResourceMap.containsKey(resourceLink)) {
            CollectionDocument resourceTTs = (CollectionDocument)
                                             timeTrackingResourceMap.get(
                                                     resourceLink);
            Collection<TimeTracking> timeTrackingUtils =
                TimeTracking.getTimeTrackings(resourceTTs);
            // Hours are the sum of the assessable time of all periods whose internal note is "1".
            for (TimeTracking ttUtil : timeTrackingUtils) {
                for (int period = 0; period < ttUtil.getPeriodCount(); period++) {
                    if (ttUtil.getInternalNote(period) != null &&
                        ttUtil.getInternalNote(period).equals("1")) {
                        quanity += ttUtil.getAssessableTime(period);
                    }
                }
            }
        }

        this.bobData.getValue("Description").setValue(resourceItem.getValue("Description"));
        this.bobData.getValue(HOURS).setValue(quanity);
        double pInt = 0;
        double pExt = 0;
        if (resourceItem != null) {
            if (resourceItem.getValue("PriceInternal") != null &&
                !resourceItem.getValue("PriceInternal").isNull()) {
                pInt = resourceItem.doubleValue("PriceInternal");
            }
            if (resourceItem.getValue("PriceExternal") != null &&
                !resourceItem.getValue("PriceExternal").isNull()) {
                pExt = resourceItem.doubleValue("PriceExternal");
            }
        }
        if (projectWiseResource != null) {
            if (projectWiseResource.getValue("PriceInternal") != null &&
                !projectWiseResource.getValue("PriceInternal").isNull()) {
                pInt = projectWiseResource.doubleValue("PriceInternal");
            }
            if (projectWiseResource.getValue("PriceExternal") != null &&
                !projectWiseResource.getValue("PriceExternal").isNull()) {
                pExt = projectWiseResource.doubleValue("PriceExternal");
            }
        }
        this.bobData.getValue("AmountInternal").setValue(pInt * quanity);
        this.bobData.getValue(AMOUNT_EXTERNAL).setValue(pExt * quanity);
        this.bobData.setValue(UNIT_PRICE, pExt);
        this.bobData.getValue("Cost").setValue(CostManager.
                getInstance().getProjectCost(application));
        this.bobData.getValue("Source").setValue(new DocumentLink(resourceItem));
    }

    @Override
    public Document getDocument() {
        return this.bobData;
    }

    @Override
    public Project getProject() {
        // No access to the project yields null, whereas a broken link raises a runtime exception.
        try {
            Document project = bobData.followLinks("Invoice.Project",
                                                   false,
                                                   false,
                                                   true,
                                                   false);
            return project != null
                   ? new Project(project)
                   : null;
        }
        catch (AccessException ex) {
            return null;
        }
        catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData +
                                       "' via"
                                       + " Invoice.Project");
        }
    }

    /**
     * Derives either the unit price or the external amount of a line depending on which field is
     * editable; lines without a unit price field are ignored.
     */
    public static void calculateUnitPrice(Document invoiceLine,
                                          boolean insert) {
        if (!invoiceLine.hasValue(UNIT_PRICE)) {
            return;
        }
        boolean priceEnabled = false;
        // On insert both flags stay false; otherwise a missing Enabled property counts as enabled.
        if (!insert) {
            if (invoiceLine.getProperty(UNIT_PRICE,
                                        "Enabled") == null) {
                priceEnabled = true;
            }
            else {
                Value property = invoiceLine.getProperty(UNIT_PRICE,
                        "Enabled");
                priceEnabled = property.booleanValue();
            }
        }
        boolean hoursEnabled = false;
        if (!insert) {
            if (invoiceLine.getProperty(HOURS,
                                        "Enabled") == null) {
                hoursEnabled = true;
            }
            else {
                Value property = invoiceLine.getProperty(HOURS,
                        "Enabled");
                hoursEnabled = property.booleanValue();
            }
        }
        // When both hours and unit price are locked and the line stems from a job, the stored
        // values are kept as they are.
        if (!hoursEnabled && !priceEnabled) {
            DocumentLink sourceLink = null;
            if (!invoiceLine.getValue("Source").isNull()) {
                sourceLink = invoiceLine.documentLinkValue("Source");
            }
            if (sourceLink != null) {
                // lines created from a job keep their values
                if (sourceLink.getType().equals("Job")) {
                    return;
                }
            }
        }
        Projectile projectile = (Projectile)invoiceLine.getApplication().
                                getComponentOfType(
                Projectile.class);

		// With the unit price not editable and no rounding compensation, the unit price follows
		// the amount: e.g. 500.00 over 4 hours gives 125.00.
		if (!priceEnabled
		    && !projectile.getDefault().getCompensateForRoundingDifferences()) {
            double unitPrice = 0;
            double hours = invoiceLine.doubleValue(HOURS);
            double externalPrice = invoiceLine.doubleValue(
                    AMOUNT_EXTERNAL);
            if (hours != 0) {
                unitPrice = externalPrice / hours;
            }
            invoiceLine.setValue(UNIT_PRICE,
                                 unitPrice);
            if (invoiceLine.hasValue("DailyPrice")) {
                // The daily price uses the branch calendar's working hours, falling back to 8 when
                // no calendar exists or it reports zero or less; e.g. 125.00 × 8 = 1000.00.
                double workingHoursDay = 8; //Default
                ConfigDocument configDoc = projectile.getConfig();
                String branch = configDoc.getFiliale();
                Calendar calendar = projectile.getCalendar(branch);
                if (calendar != null) {
                    workingHoursDay = calendar.getWorkingHoursDay();
                }
                if (workingHoursDay <= 0) {
                    workingHoursDay = 8; //Default
                }
                invoiceLine.setValue("DailyPrice",
                                     unitPrice * workingHoursDay);
            }
        }
        else {
			// While an original-amount change is in progress nothing is recalculated here.
			if (invoiceLine.getProperty("ChangeAmountExternalOriginal")
			    == null) {
				// An empty unit price is derived from amount / hours; a set unit price instead
				// drives the amount as hours × unit price.
				if (J.isNull(invoiceLine.getValue(UNIT_PRICE))) {
                    double unitPrice = 0;
                    double amount = invoiceLine.doubleValue(
                            AMOUNT_EXTERNAL);
                    double hours = invoiceLine.doubleValue(HOURS);
                    if (hours != 0) {
                        unitPrice = amount / hours;
                    }
					invoiceLine.setValue(UNIT_PRICE,
					                     new Value(unitPrice));
                }
                else {
                    double unitPrice = invoiceLine.doubleValue(
                            UNIT_PRICE);
                    double hours = invoiceLine.doubleValue(HOURS);
                    double externalPrice = hours * unitPrice;
					invoiceLine.setValue(AMOUNT_EXTERNAL,
					                     externalPrice);
                }
            }
        }
    }

    public static void calculateTradeDiscount(Document line) {
        calculateTradeDiscount(line,
                               true);
    }

    public static void calculateTradeDiscount(Document line,
                                              boolean percentChanged) {
        calculateTradeDiscount(line,
                               percentChanged,
                               true);
    }

    /**
     * Keeps trade discount percent and external amount in step; percentChanged selects which of
     * the two drives the other, and save persists the line.
     */
    public static void calculateTradeDiscount(Document line,
                                              boolean percentChanged,
                                              boolean save) {
        Application application = line.getApplication();
        //links und rechts sichtbar sinnvoll?
        if (!line.hasValue(ORIGINAL_AMOUNT_EXTERNAL) &&
            !line.hasValue(TRADE_DISCOUNT)) {
            return;
        }
        if (!line.isVisible(ORIGINAL_AMOUNT_EXTERNAL) &&
            !line.isVisible(TRADE_DISCOUNT)) {
            return;
        }
        if (line.getProperty("ChangeAmountExternalOriginal") ==
            null) {
            if (percentChanged) {
                double tradeDiscountPercent = line.doubleValue(
                        TRADE_DISCOUNT);
                // The original amount is captured on first use, so the percent is always applied
                // to the undiscounted figure, e.g. 10 percent of 1000.00 leaves 900.00.
                if (line.getValue(ORIGINAL_AMOUNT_EXTERNAL).isNull()) {
                    line.setValue(ORIGINAL_AMOUNT_EXTERNAL,
                                  line.getValue(AMOUNT_EXTERNAL));
                }

                double externalAmount =
                        line.doubleValue(ORIGINAL_AMOUNT_EXTERNAL);
                double tradeDiscount = (externalAmount *
                                        tradeDiscountPercent) / 100;
                externalAmount = externalAmount - tradeDiscount;
                try {
                    // Notifications are suppressed while writing the derived amount so the change
                    // does not trigger this calculation again; they stay off if save throws, since
                    // re-enabling is inside the try.
                    line.setNotifyOn(false);
                    line.setValue(AMOUNT_EXTERNAL,
                                  externalAmount);
                    if (save) {
                        line.save(false);
                    }
                    line.setNotifyOn(true);
                }
                catch (DatastoreException e) {
                    application.log(e);
                }
                catch (ApplicationException e) {
                    application.log(e);
                }
            }
            else {
                //Nicht im creation state
                if (line.getState() != 0) {
                    double externalAmountOri =
                            line.doubleValue(ORIGINAL_AMOUNT_EXTERNAL);
                    double externalAmount = line.doubleValue(AMOUNT_EXTERNAL);
                    double percent = 0;
                    if (externalAmountOri != 0) {
                        percent =
                                ((externalAmountOri - externalAmount) / externalAmountOri)
                                * 100;
                    }
                    try {
                        line.setNotifyOn(false);
                        line.setValue(TRADE_DISCOUNT,
                                      percent);
                        if (save) {
                            line.save(false);
                        }
                        line.setNotifyOn(true);
                    }
                    catch (DatastoreException e) {
                        application.log(e);
                    }
                    catch (ApplicationException e) {
                        application.log(e);
                    }
                }
                // The absolute discount is reset to a null value once the percent has been
                // derived.
                if (line.hasValue("TradeDiscountAbs")) {
                    line.setValue("TradeDiscountAbs",
                                  new Value((byte) 2));
                }
            }
        }
        else {
            // During an original-amount change, an amount edit becomes the new original amount.
            if (!percentChanged) {
                line.setValue(ORIGINAL_AMOUNT_EXTERNAL,
                              line.getValue(AMOUNT_EXTERNAL));
            }
        }
    }

    /**
     * Takes the current amount as the new original, reapplies the discount percent and derives the
     * unit price, both rounded to six places; actions stay disabled until the save completes or
     * fails.
     */
    public static void changeAmountExternalOriginal(Document line) throws
            DatastoreException,
            ApplicationException {
        double externalAmount = line.doubleValue(AMOUNT_EXTERNAL);
        double externalAmountOri = externalAmount;
        Datastore datastore = line.getDatastore();
        datastore.activateActions(false);
        try {
        line.setValue(ORIGINAL_AMOUNT_EXTERNAL,
                      externalAmountOri);
        if (!line.getValue(TRADE_DISCOUNT).isNull()) {
            double tradeDiscountPercent = line.doubleValue(
                    TRADE_DISCOUNT);
            double tradeDiscount = (externalAmountOri *
                                    tradeDiscountPercent) / 100;
            externalAmount = externalAmount - tradeDiscount;
            // The discount is computed from the original amount, e.g. 1000.00 at 5 percent gives
            // 950.000000.
            externalAmount = Value.round(externalAmount, 6);
            line.setValue(AMOUNT_EXTERNAL,
                          externalAmount);
        }
        double unitPrice = 0;
        double hours = line.doubleValue(HOURS);
        if (hours != 0) {
            // Zero hours leaves the unit price at 0.
            unitPrice = externalAmount / hours;
        }
        unitPrice = Value.round(unitPrice, 6);
        line.setValue(UNIT_PRICE,
                      unitPrice);
        line.save(true, false);
        }
        finally {
            datastore.activateActions(true);
        }
    }

    /**
     * Sorts time trackings by resources
     *
     * @return Map DocumentLink of the resource -> CollectionDocument of all
     *         time trackings for this resource
     */
    public static Map<DocumentLink, CollectionDocument> sortTTResources(CollectionDocument allTTs,
            Map<DocumentLink, DocumentLink> jobResourceMap) {
        // Time trackings whose job is not in the map are skipped; every resource gets one
        // collection gathering the trackings of all its jobs.
        Map<DocumentLink, CollectionDocument> data = new HashMap();
        for (int ttIndex = 0; ttIndex < allTTs.getDocumentCount(); ttIndex++) {
            Document tt = allTTs.getDocument(ttIndex);
            DocumentLink jobLink = tt.documentLinkValue("Job");
            if (jobResourceMap.containsKey(jobLink)) {
                DocumentLink resourceLink = jobResourceMap.get(jobLink);
                CollectionDocument resourceTTs = data.get(resourceLink);
                if (resourceTTs == null) {
                    resourceTTs = new CollectionDocument(allTTs.
                            getApplication(),
                            "");
                    data.put(resourceLink,
                             resourceTTs);
                }
                resourceTTs.addDocument(tt);
            }
        }
        return data;
    }


    @Override
    public void adoptHeaderRights(boolean save) throws DatastoreException,
            ApplicationException {
        HeaderUtils.adoptHeaderRights(this,
                                      save);
    }

    /**
     * set the costCenter
     */
    public static void setCostCenter(Document line) {
        if (line == null) {
            return;
        }
        // An already set cost center is never replaced; otherwise it is taken from the document
        // the source leads to and written even when still null.
        Value costCenter = line.getValue("CostCenter");
        if (costCenter.isNull()) {
            Application application = line.getApplication();
            Document document = null;
            if (!line.getValue("Source").isNull()) {
                DocumentLink sourceLink = line.documentLinkValue("Source");
                sourceLink.setAccessControl(false);
                try {
                    Document sourceDoc = line.followLink("Source",
                                                         false);
                    if (sourceDoc != null) {
                        // Job lines take the cost center of the job's employee.
                        if (sourceLink.getType().equals("Job")) {
                            //CC vom Mitarbeiter
                            if (!sourceDoc.getValue("Employee").isNull()) {
                                document = sourceDoc.followLink("Employee",
                                        false);
                            }
                        }
                        else if (sourceLink.getType().equals("ForeignInvoiceLine") ||
                                 sourceLink.getType().equals("Drive") ||
                                 sourceLink.getType().equals("Travel") ||
                                 sourceLink.getType().equals("Receipt")) {
                            Value useEmployeeCostCenter =
                                    line.getProperty("CostCenter",
                                    "UseEmployeeCostCenter");
                            Value useForeignInvoiceLineCostCenter =
                                    line.getProperty("CostCenter",
                                    "UseForeignInvoiceLineCostCenter");
                            // Per-field properties choose between employee, foreign invoice line
                            // and, by default, project cost center.
                            if (useEmployeeCostCenter != null &&
                                !useEmployeeCostCenter.isNull() &&
                                useEmployeeCostCenter.booleanValue()) {
                                if (!sourceDoc.getValue("Employee").isNull()) {
                                    document = sourceDoc.followLink(
                                            "Employee",
                                            false);
                                }
                            }
                            else if (useForeignInvoiceLineCostCenter != null &&
                                     !useForeignInvoiceLineCostCenter.isNull() &&
                                     useForeignInvoiceLineCostCenter.
                                     booleanValue() &&
                                     sourceDoc.getType().equals(
                                    "ForeignInvoiceLine") &&
                                     sourceDoc.hasValue("CostCenter")) {
                                document = sourceDoc;
                            }
                            else {
                                if (!sourceDoc.getValue("Project").
                                    isNull()) {
                                    document = sourceDoc.
                                               followLink("Project",
                                            false);
                                }
                            }
                            // For drives, travels and receipts the cost center of the employee
                            // contract valid at travel begin overrides the choice above when the
                            // source asks for it.
                            if (sourceLink.getType().equals("Drive") ||
                                sourceLink.getType().equals("Travel") ||
                                sourceLink.getType().equals("Receipt")) {
                                Value useEmployeeContractCC =
                                        sourceDoc.getProperty(
                                        "UseEmployeeContractCC");
                                if (useEmployeeContractCC != null &&
                                    !useEmployeeContractCC.isNull() &&
                                    useEmployeeContractCC.booleanValue()) {
                                    Document travel = null;
                                    if (sourceDoc.getType().equals("Travel")) {
                                        travel = sourceDoc;
                                    }
                                    else if (sourceDoc.getType().equals("Drive")) {
                                        if (!sourceDoc.getValue("Travel").
                                            isNull()) {
                                            try {
                                                travel =
                                                        sourceDoc.followLink(
                                                        "Travel",
                                                        false);
                                            }
                                            catch (Exception ex) {
                                                application.log(ex);
                                            }
                                        }
                                    }
                                    else if (sourceDoc.getType().equals("Receipt")) {
                                        if (!sourceDoc.getValue("Travel").
                                            isNull()) {
                                            try {
                                                travel =
                                                        sourceDoc.followLink(
                                                        "Travel",
                                                        false);
                                            }
                                            catch (Exception ex) {
                                                application.log(ex);
                                            }
                                        }
                                    }

                                    // cost center of the employee contract valid at travel begin
                                    if (travel != null &&
                                        !sourceDoc.getValue("Employee").
                                        isNull()) {
                                        try {
                                            Document employee = sourceDoc.
                                                    followLink(
                                                    "Employee",
                                                    false);
                                            if (employee != null) {
                                                DateTime travelBegin =
                                                        travel.dateValue(
                                                        "TimeBegin");
                                                Employee empUtil = new Employee(
                                                        employee);
                                                Document contract =
                                                        empUtil.getContract(
                                                        travelBegin);
                                                if (contract != null &&
                                                    contract.hasValue("CostCenter") &&
                                                    !contract.getValue(
                                                        "CostCenter").isNull()) {
                                                    document = contract;
                                                }
                                            }
                                        }
                                        catch (Exception ex) {
                                            application.log(ex);
                                        }
                                    }
                                }

                            }
                        }
                        else if (sourceLink.getType().equals("ItemSheet")) {
                            document = sourceDoc;
                        }
                        else if (sourceLink.getType().equals("Project")) { //Direkte Buchung
                            document = sourceDoc;
                        }
                    }
                }
                catch (DatastoreException ex) {
                    application.log(ex);
                }
                catch (AccessException ex1) {
                }

                if (document != null) {
                    costCenter = document.getValue("CostCenter");
                }

            }
            line.setValue("CostCenter",
                          costCenter);

        }
    }

    /**
     * set the employee
     */
    public static void setEmployee(Document line) {
        if (line == null) {
            return;
        }
        if (!line.hasValue("Employee")) {
            return;
        }
        Value employee = line.getValue("Employee");
        if (employee.isNull()) {
            Application application = line.getApplication();
            Document employeeDoc = null;
            if (!line.getValue("Source").isNull()) {
                DocumentLink sourceLink = line.documentLinkValue("Source");
                sourceLink.setAccessControl(false);
                try {
                    Document sourceDoc = line.followLink("Source",
                                                         false);
                    if (sourceDoc != null) {
                        if (sourceLink.getType().equals("Job")) {
                            if (!sourceDoc.getValue("Employee").isNull()) {
                                employeeDoc = sourceDoc.followLink("Employee",
                                        false);
                            }
                        }
                        else if (sourceLink.getType().equals("ForeignInvoiceLine") ||
                                 sourceLink.getType().equals("ItemSheet") ||
                                 sourceLink.getType().equals("Drive") ||
                                 sourceLink.getType().equals("Travel") ||
                                 sourceLink.getType().equals("Receipt")) {
                            if (!sourceDoc.getValue("Employee").
                                isNull()) {
                                employeeDoc = sourceDoc.followLink(
                                        "Employee",
                                        false);
                            }
                        }
                    }
                }
                catch (DatastoreException ex) {
                    application.log(ex);
                }
                catch (AccessException ex1) {
                }

                if (employeeDoc != null) {
                    line.setValue("Employee",
                                  employeeDoc.createDocumentLink());
                }

            }
        }
    }

    /**
     * Keeps hours, unit price, amounts and trade discount of the line
     * consistent with the values that were changed.
     *
     * @param originalInvoiveLine original invoice line
     */
    public static void manageEditFields(Document invoiceLine,
                                        Document originalInvoiveLine,
                                        boolean insert) {
        if (invoiceLine == null) {
            return;
        }
        // Compensation lines keep their values untouched.
        if (invoiceLine.hasValue("Compensation") &&
            invoiceLine.booleanValue("Compensation")) {
            return;
        }
        // Lines lacking the discount fields are not managed by this method.
        if (!invoiceLine.hasValue(SUM_WITHOUT_TRADE_DISCOUNT) ||
            !invoiceLine.hasValue(UNIT_PRICE_DISCOUNT)) {
            return;
        }
        if (insert) {
            double hours = 0;
            double externalAmount = 0;
            double unitPrice = 0;
            double tradeDiscountAbs = 0;

            hours = invoiceLine.doubleValue(HOURS);
            externalAmount = invoiceLine.doubleValue(AMOUNT_EXTERNAL);
            unitPrice = invoiceLine.doubleValue(UNIT_PRICE);
            tradeDiscountAbs = invoiceLine.doubleValue("TradeDiscountAbs");

            // Original values are only filled while still null, so a later insert pass does not
            // overwrite the first captured figures.
            if (invoiceLine.getValue(ORIGINAL_HOURS).isNull()) {
                invoiceLine.setValue(ORIGINAL_HOURS,
                                     hours);
            }
            if (invoiceLine.getValue(ORIGINAL_UNIT_PRICE).isNull()) {
                invoiceLine.setValue(ORIGINAL_UNIT_PRICE,
                                     unitPrice);
            }
			// A zero unit price keeps the entered external amount; otherwise the amount is rebuilt
			// as hours × unit price rounded to cents, e.g. 3 × 33.333 = 100.00.
			if (unitPrice != 0) {
				externalAmount = Value.round(hours * unitPrice,
				                             2);
			}
            if (invoiceLine.getValue(AMOUNT_EXTERNAL).isNull()) {
                invoiceLine.setValue(AMOUNT_EXTERNAL,
                                     externalAmount);
            }

            if (invoiceLine.getValue(ORIGINAL_AMOUNT_EXTERNAL2).isNull()) {
                invoiceLine.setValue(ORIGINAL_AMOUNT_EXTERNAL2,
                                     externalAmount);
            }

            invoiceLine.setValue(SUM_WITHOUT_TRADE_DISCOUNT,
                                 externalAmount);
            // The absolute discount is taken off first; the percent discount is applied only when
            // no absolute discount is present, so the two never stack.
            externalAmount = externalAmount - tradeDiscountAbs;

            if (tradeDiscountAbs == 0) {
                double tradeDiscountPercent = invoiceLine.doubleValue(TRADE_DISCOUNT);
                double tradeDiscount = (externalAmount *
                                        tradeDiscountPercent) / 100;
                externalAmount = externalAmount - tradeDiscount;
                double unitPriceDiscount = unitPrice;
                if (hours != 0) {
                    unitPriceDiscount =
                            Value.round(externalAmount / hours,
                                        2);
                }
                invoiceLine.setValue(UNIT_PRICE_DISCOUNT,
                                     unitPriceDiscount);
            }

        }
        else {
            // Each of the four fields is compared with the stored original; with no original line
            // nothing is recalculated.
            boolean hoursChanged = false;
            boolean unitPriceChanged = false;
            boolean externalAmountChanged = false;
            boolean tradeDiscountChanged = false;
            boolean changed = false;
            if (originalInvoiveLine != null) {
                if (originalInvoiveLine.getValue(HOURS).
                    compareTo((byte) 1,
                              invoiceLine.getValue(HOURS))) {
                    hoursChanged = true;
                    changed = true;
                }
                if (originalInvoiveLine.getValue(AMOUNT_EXTERNAL).
                    compareTo((byte) 1,
                              invoiceLine.getValue(AMOUNT_EXTERNAL))) {
                    externalAmountChanged = true;
                    changed = true;
                }
                if (originalInvoiveLine.getValue(UNIT_PRICE).
                    compareTo((byte) 1,
                              invoiceLine.getValue(UNIT_PRICE))) {
                    unitPriceChanged = true;
                    changed = true;
                }
                if (originalInvoiveLine.getValue(TRADE_DISCOUNT).
                    compareTo((byte) 1,
                              invoiceLine.getValue(TRADE_DISCOUNT))) {
                    tradeDiscountChanged = true;
                    changed = true;
                }

                if (changed) {
                    double hours = 0;
                    double externalAmount = 0;
                    double unitPrice = 0;

                    // Hours are rounded to two places before any derived value uses them, so
                    // amounts and unit prices below are computed from the rounded figure.
                    hours = Value.round(invoiceLine.doubleValue(HOURS),
                                        2);
                    unitPrice = invoiceLine.doubleValue(UNIT_PRICE);
                    externalAmount = invoiceLine.doubleValue(AMOUNT_EXTERNAL);

                    // An edited amount with an unchanged percent is read as an implied discount:
                    // e.g. hours × price = 200.00 and amount 180.00 give diff 20.00 and 10
                    // percent.
                    if (externalAmountChanged && !tradeDiscountChanged) {
                        double oldAmountExternal =
                                Value.round(hours * unitPrice,
                                            2);
                        double diff = oldAmountExternal - externalAmount;
                        double tradeDiscount = 0;
                        if (oldAmountExternal != 0) {
                            tradeDiscount = (diff * 100) / oldAmountExternal;
                        }
                        invoiceLine.setValue(TRADE_DISCOUNT,
                                             tradeDiscount);
                        invoiceLine.setValue("TradeDiscountAbs",
                                             diff);
                        double unitPriceDiscount = unitPrice;
                        if (hours != 0) {
                            unitPriceDiscount =
                                    Value.round(externalAmount / hours,
                                                2);
                        }
                        invoiceLine.setValue(UNIT_PRICE_DISCOUNT,
                                             unitPriceDiscount);
                    }
                    else {
                        // External amount is recomputed as hours × unit price whenever hours or
                        // unit price changed without a competing amount edit, or only the discount
                        // percent changed; e.g. 2.5 h at 80.00 gives 200.00 before the discount is
                        // taken off below.
                        if (hoursChanged && unitPriceChanged ||
                            hoursChanged && !unitPriceChanged &&
                            !externalAmountChanged ||
                            !hoursChanged && unitPriceChanged &&
                            !externalAmountChanged ||
                            !hoursChanged && !unitPriceChanged &&
                            !externalAmountChanged && tradeDiscountChanged) {
                            externalAmount = hours * unitPrice;
                            externalAmount =
                                    Value.round(externalAmount,
                                                2);
                        }
                        else {
                            // When the amount was typed (alone or with hours), the unit price is
                            // derived from it instead; zero hours yields a unit price of 0 rather
                            // than a division by zero.
                            if (hoursChanged && externalAmountChanged &&
                                !tradeDiscountChanged ||
                                !hoursChanged && !unitPriceChanged &&
                                externalAmountChanged &&
                                !tradeDiscountChanged) {
                                if (hours == 0) {
                                    unitPrice = 0;
                                }
                                else {
                                    unitPrice = externalAmount / hours;
                                }
                            }
                            else {
                                // When both unit price and amount changed, hours are derived as
                                // amount / unit price, e.g. 300.00 / 75.00 = 4 hours; a zero unit
                                // price forces hours to 0.
                                if (unitPriceChanged && externalAmountChanged &&
                                    !tradeDiscountChanged) {
                                    if (unitPrice == 0) {
                                        hours = 0;
                                    }
                                    else {
                                        hours = externalAmount / unitPrice;
                                    }
                                }
                                else {
                                    // If both amount and discount changed, the amount edit is
                                    // discarded and the gross amount rebuilt from hours and unit
                                    // price so the new percent applies to it.
                                    if (externalAmountChanged &&
                                        tradeDiscountChanged) {
                                        externalAmount = hours * unitPrice;
                                        externalAmount =
                                                Value.round(externalAmount,
                                                2);
                                    }
                                }
                            }
                        }

                        // Hours and unit price are written back even in branches that left them
                        // unchanged, so the stored hours end up rounded to two places.
                        invoiceLine.setValue(HOURS,
                                             hours);
                        invoiceLine.setValue(UNIT_PRICE,
                                             unitPrice);

                        // The gross amount is kept before the discount so the percent can be
                        // reapplied later; the stored discount amount is then gross × percent /
                        // 100.
                        invoiceLine.setValue(SUM_WITHOUT_TRADE_DISCOUNT,
                                             externalAmount);
                        double tradeDiscountPercent = invoiceLine.
                                doubleValue(TRADE_DISCOUNT);
                        double tradeDiscount = (externalAmount *
                                                tradeDiscountPercent) / 100;
                        invoiceLine.setValue("TradeDiscountAbs",
                                             tradeDiscount);
                        externalAmount = externalAmount - tradeDiscount;

                        invoiceLine.setValue(AMOUNT_EXTERNAL,
                                             externalAmount);

                        double unitPriceDiscount = unitPrice;
                        if (hours != 0) {
                            unitPriceDiscount =
                                    Value.round(externalAmount / hours,
                                                2);
                        }
                        invoiceLine.setValue(UNIT_PRICE_DISCOUNT,
                                             unitPriceDiscount);
                    }
                }
            }
        }
    }

    public static void applyForeignCurrencyAmount(Document invoiceLine) {
        if (!invoiceLine.hasValue("ForeignCurrencyAmount")) {
            return;
        }
        if (J.isNull(invoiceLine.getValue("ForeignCurrencyAmount"))) {
            return;
        }
        double inversRate = 1;
        // The amount is the foreign amount divided by the invoice rate, rounded to cents, e.g.
        // 110.00 at rate 1.1 gives 100.00; a zero rate leaves the amount unconverted.
        Value rate = invoiceLine.getLinked("Invoice.Rate",
                                           false);
        if (rate.doubleValue() != 0) {
            inversRate = 1 / rate.doubleValue();
        }
        invoiceLine.setValue(AMOUNT_EXTERNAL,
                             new Value(Value.round(inversRate *
                                invoiceLine.doubleValue("ForeignCurrencyAmount"),
                2)));
    }

    /**
     * The current amount becomes the new original and the discount percent is cleared, so no
     * discount is applied twice.
     */
    public static void updateAmountExternalOriginal(Document invoiceLine) {
        boolean amountExternalOriginal = invoiceLine.hasValue(ORIGINAL_AMOUNT_EXTERNAL);
        boolean tradeDiscount = invoiceLine.hasValue(TRADE_DISCOUNT);
        Value amountExternal = invoiceLine.getValue(AMOUNT_EXTERNAL);
        if (amountExternalOriginal && tradeDiscount && amountExternal != null) {
            invoiceLine.setValue(ORIGINAL_AMOUNT_EXTERNAL,
                                 amountExternal);
            invoiceLine.setValue(TRADE_DISCOUNT,
                                 new Value((byte) 2));
        }
    }
}
