package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.MathUtils;

import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.project.pricing.Turnover;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;

import java.util.StringTokenizer;

/**
 * Die Klasse für eine Position auf einer Offer bzw. einer OfferConfirmation.
 */
public class ConfirmationLine extends ProjectDependantImpl implements HeaderDependant {

    public static final byte JOB = 0;
    public static final byte BUDGET = 1;
    public static final byte ITEM = 2;
    public static final byte CONTRACT = 3;
    public static final byte HOAIPROJECT = 4;
    public static final byte PROJECT = 5;

    /**
     * Controller Konstruktor
     *
     * @param bobData BobData einer OfferLine
     */
    public ConfirmationLine(Document bobData) {
        super(bobData);
    }

    /**
     * Das Projekt, zu dem dieses Document gehört.
     *
     * @return Src Document des zugehörigen Projekts
     */
    @Override
    public Project getProject() {
        try {
            // An access error yields null, while a link pointing to a missing document is reported
            // as an unchecked error.
            Document project = bobData.followLinks("Confirmation.Project", false, false, true, false);
            return project != null ? new Project(project) : null;
        } catch (AccessException ex) {
            return null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "' via" + " Confirmation.Project");
        }
    }

    /**
     * Liefert den Header zu dieser Position.
     *
     * @return Die Offer zu dieser Line
     */
    @Override
    public Header getHeader() {
        Document confirmation = getConfirmation();
        if (confirmation == null) {
            return null;
        }

        return new ConfirmationHeader(confirmation);
    }

    /**
     * Liefert das Document des zugehörigen Angebots
     *
     * @return Quell Document des zugehörigen Angebots
     */
    public Document getConfirmation() {
        Value value = bobData.getValue("Confirmation");
        if (value != null && !value.isNull()) {
            DocumentLink documentLink = value.documentLinkValue();
            // Access control is switched off on this link so the header can be loaded even when
            // the current user could not read it directly. A failure is passed to the application
            // handler, and the method then returns null.
            documentLink.setAccessControl(false);
            Document document = null;
            Application application = bobData.getApplication();
            try {
                document = application.getDocument(documentLink);
            } catch (AccessException ex) {
                application.handleException(ex);
            } catch (DataNotFoundException ex) {
                application.handleException(ex);
            }

            return document;
        }

        return null;
    }

    /**
     * Erzeugt eine neue Position aus den angegebenen Daten; wird nicht gespeichert.
     *
     * @param confirmationHeader Offer Header Document
     * @param data Document projectModel als DataDocument
     * @param type Type des zu referenzierenden Documents
     * @param recalculateCache Cache für Berechnungen
     * @throws java.lang.Exception Fehler bei der Angebotserzeugung
     */
    public ConfirmationLine(Document confirmationHeader, Document data, byte type, ComputationCache recalculateCache)
            throws Exception {
        // The document passed to super is replaced right below by a second newly created
        // ConfirmationLine document; only that second one receives the header link and data.
        super(confirmationHeader.getApplication().createDocument("ConfirmationLine"));
        Application application = confirmationHeader.getApplication();
        bobData = application.createDocument("ConfirmationLine");
        bobData.setValue("Confirmation", new DocumentLink(confirmationHeader));

        // Exactly one of the add methods runs for a known type constant; any other type value
        // leaves the line with only its header link.
        if (type == JOB) {
            addJobData(data, recalculateCache);
        }
        if (type == BUDGET) {
            addBudgetData(data);
        }
        if (type == ITEM) {
            addItemData(data);
        }
        if (type == CONTRACT) {
            addContractData(data);
        }
        if (type == HOAIPROJECT) {
            addHOAIProjectData(data);
        }
        if (type == PROJECT) {
            addProjectData(data);
        }
    }

    protected void addJobData(Document job, ComputationCache recalculateCache) {
        Application application = bobData.getApplication();

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        Document config = projectile.getCustomization("Projectile");
        try {
            // The price date defaults to now and is replaced by the header's ConfirmationDate. If
            // the header cannot be read for access reasons, the current date is kept silently.
            DateTime date = new DateTime();
            Document headerDocument = null;
            try {
                headerDocument = bobData.followLink("Confirmation", false);
                date = headerDocument.dateValue("ConfirmationDate");
            } catch (AccessException ex) {
            }

            // interne Verrechnung
            double hourlyPriceInternal = JobPricing.getHourlySalary(application, job, date, recalculateCache, true).doubleValue();
            double internalCost = job.doubleValue("EstimatedTime") * hourlyPriceInternal;

            // The header's Rate is copied into the job before the external cost is computed, so
            // the pricing below already sees the document currency rate.
            if (job.hasValue("DocumentCurrencyRate")
                    && headerDocument != null
                    && !headerDocument.getValue("Rate").isNull()) {
                job.setValue("DocumentCurrencyRate", headerDocument.getValue("Rate"));
            }

            // externe Verrechnung
            double[] costs = ExternalJobPricing.getEstimatedExternalCost(job, projectile.getSettings(), null, null,
                    recalculateCache, false);
            // The first element is the external cost, and the second is the same cost in project
            // currency, which is stored in AmountExternal2 when that field exists.
            double externalCost = costs[0];
            double externalCostProjectCurrency = costs[1];

            // Line description
            String displayName = job.getDisplayName();
            // The configured field list takes precedence. Each comma-separated field is resolved
            // through links, empty values are dropped, and the rest are joined by single spaces.
            // Without a list, the type caption and key are prefixed only when at least one of the
            // LineWithout flags is set.
            if (config != null) {
                String descriptionConfig = config.stringValue("OfferLineDescriptionConfig");

                if (descriptionConfig != null) {
                    StringTokenizer fields = new StringTokenizer(descriptionConfig, ",");
                    displayName = "";
                    String sep = "";
                    while (fields.hasMoreTokens()) {
                        String field = fields.nextToken().trim();
                        Value value = job.getLinked(field);
                        if (value != null && value.stringValue().trim().length() > 0) {
                            displayName = displayName + sep + value.stringValue();
                            sep = " ";
                        }
                    }
                } else if ((config.hasValue("LineWithoutDocumentType") && config.booleanValue("LineWithoutDocumentType"))
                        || (config.hasValue("LineWithoutKey") && config.booleanValue("LineWithoutKey"))) {
                    displayName = "";
                    if (!(config.hasValue("LineWithoutDocumentType") && config.booleanValue("LineWithoutDocumentType"))) {
                        displayName = application.getCaption("Document", job.getType()) + " ";
                    }
                    if (!(config.hasValue("LineWithoutKey") && config.booleanValue("LineWithoutKey"))) {
                        displayName = displayName + job.getValue("Job") + " ";
                    }

                    if (config.hasValue("LineWithOccupation") && config.booleanValue("LineWithOccupation")) {
                        if (!job.getValue("Occupation").isNull()) {
                            String occupationKey = null;
                            try {
                                occupationKey = Links.getFirstKey(application, job.documentLinkValue("Occupation"));
                            } catch (DataNotFoundException ex) {
                                application.log(ex);
                            }
                            // If the occupation key cannot be resolved, the exception is logged
                            // and null is appended to the description as text.
                            displayName = displayName + occupationKey;
                        }
                    } else if (!job.getValue("Description").isNull()) {
                        displayName = displayName + job.getValue("Description");
                    }
                }
            }

            bobData.getValue("Description").setValue(displayName);

            // fill all fields
            bobData.getValue("Hours").setValue(job.doubleValue("EstimatedTime"));
            bobData.getValue("AmountInternal").setValue(internalCost);
            bobData.getValue("AmountExternal").setValue(externalCost);
            if (bobData.hasValue("AmountExternal2")) {
                bobData.setValue("AmountExternal2", externalCostProjectCurrency);
            }
            ConfigDocument configDocument = projectile.getConfig();
            // A configured standard job cost overrides the project cost from the CostManager.
            if (configDocument.getStandardJobCost() != null) {
                bobData.setValue("Cost", configDocument.getStandardJobCost());
            } else {
                bobData.getValue("Cost").setValue(CostManager.getInstance().
                        getProjectCost(application));
            }
            bobData.setValue("Source", new DocumentLink(job));

            // CalculatedHours and CalculatedPrice keep the values derived from the job, so later
            // manual edits of Hours or AmountExternal can be compared against them.
            if (bobData.hasValue("CalculatedHours")) {
                bobData.setValue("CalculatedHours", bobData.getValue("Hours"));
            }
            if (bobData.hasValue("CalculatedPrice")) {
                bobData.setValue("CalculatedPrice", bobData.getValue("AmountExternal"));
            }
            if (bobData.hasValue("Employee") && job.hasValue("Employee")) {
                bobData.setValue("Employee", job.getValue("Employee"));
            }
            if (bobData.hasValue("Employer") && job.hasValue("Employer")) {
                bobData.setValue("Employer", job.getValue("Employer"));
            }

        } catch (DatastoreException ex) {
            application.handleException(ex);
        }

    }

    protected void addBudgetData(Document budget) {
        Application application = bobData.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        Document config = projectile.getCustomization("Projectile");

        // Line description
        String displayName = budget.getDisplayName();
        if (config != null) {

            String descriptionConfig = config.stringValue("OfferLineDescriptionConfig");

            if (descriptionConfig != null) {
                StringTokenizer fields = new StringTokenizer(descriptionConfig, ",");
                displayName = "";
                String sep = "";
                while (fields.hasMoreTokens()) {
                    String field = fields.nextToken().trim();
                    Value value = budget.getLinked(field);
                    if (value != null && value.stringValue().trim().length() > 0) {
                        displayName = displayName + sep + value.stringValue();
                        sep = " ";
                    }
                }
            } else if ((config.hasValue("LineWithoutDocumentType") && config.booleanValue("LineWithoutDocumentType"))
                    || (config.hasValue("LineWithoutKey") && config.booleanValue("LineWithoutKey"))) {
                displayName = "";
                if (!(config.hasValue("LineWithoutDocumentType") && config.booleanValue("LineWithoutDocumentType"))) {
                    displayName = application.getCaption("Document", budget.getType()) + " ";
                }
                if (!(config.hasValue("LineWithoutKey") && config.booleanValue("LineWithoutKey"))) {
                    displayName = displayName + budget.getValue("Budget") + " ";
                }

                // Unlike job lines, a budget's Description is always appended in the flag branch;
                // there is no occupation variant.
                if (budget.getValue("Description") != null
                        && !budget.getValue("Description").isNull()) {
                    displayName = displayName + budget.getValue("Description");
                }
            }
        }
        bobData.getValue("Description").setValue(displayName);

        // fill all fields
        if (bobData.hasValue("Item")
                && budget.hasValue("Item")
                && !budget.getValue("Item").isNull()) {
            bobData.setValue("Item", budget.getValue("Item"));
        }

        // Type "Anlage"
        double number = 1;
        if (!budget.getValue("Amount").isNull()
                && (!budget.getValue("Item").isNull()
                || budget.hasValue("Product") && !budget.getValue("Product").isNull())) {
            number = budget.doubleValue("Amount");
        }

        if (!budget.getValue("Amount").isNull()
                && budget.hasValue("ModuleHead")
                && !budget.getValue("ModuleHead").isNull()) {
            number = budget.doubleValue("Amount");
        }

        // Hours
        bobData.getValue("Hours").setValue(number);
        bobData.getValue("AmountInternal").setValue(budget.getValue("BudgetIntern"));
        bobData.getValue("AmountExternal").setValue(budget.getValue("BudgetExtern"));

        bobData.getValue("Cost").setValue(budget.getValue("Cost"));
        bobData.getValue("Source").setValue(new DocumentLink(budget));

        // Platform
        if (bobData.hasValue("EffortYearOne")
                && budget.hasValue("YearlyExp1")) {
            bobData.setValue("EffortYearOne", budget.getValue("YearlyExp1"));
        }
        if (bobData.hasValue("CostOnceHWOne")
                && budget.hasValue("OneTimeCostsH1")) {
            bobData.setValue("CostOnceHWOne", budget.getValue("OneTimeCostsH1"));
        }
        if (bobData.hasValue("CostOnceSWOne")
                && budget.hasValue("OneTimeCostsS1")) {
            bobData.setValue("CostOnceSWOne", budget.getValue("OneTimeCostsS1"));
        }
        if (bobData.hasValue("CostOnceMiscOne")
                && budget.hasValue("OneTimeOtherCosts1")) {
            bobData.setValue("CostOnceMiscOne", budget.getValue("OneTimeOtherCosts1"));
        }
        if (bobData.hasValue("CostYearMaintOne")
                && budget.hasValue("YearMaintCosts1")) {
            bobData.setValue("CostYearMaintOne", budget.getValue("YearMaintCosts1"));
        }
        if (bobData.hasValue("CostYearMiscOne")
                && budget.hasValue("YearOtherCosts1")) {
            bobData.setValue("CostYearMiscOne", budget.getValue("YearOtherCosts1"));
        }
        if (bobData.hasValue("CostMonthOne")
                && budget.hasValue("MonthMaintCosts1")) {
            bobData.setValue("CostMonthOne", budget.getValue("MonthMaintCosts1"));
        }

        if (bobData.hasValue("NeededDate")
                && budget.hasValue("NeededDate")) {
            bobData.setValue("NeededDate", budget.getValue("NeededDate"));
        }
        if (bobData.hasValue("EffectedService") && budget.hasValue("EffectedService")) {
            bobData.setValue("EffectedService", budget.getValue("EffectedService"));
        }

    }

    protected void addItemData(Document item) {
        Application application = bobData.getApplication();
        // fill all fields
        bobData.getValue("Description").setValue(item.getValue("Description"));

        bobData.getValue("Hours").setValue(1);
        if (bobData.hasValue("Item")) {
            bobData.setValue("Item", new DocumentLink(item));
            // When the line has an Item field, the item's Name replaces the Description set above.
            bobData.setValue("Description", item.getValue("Name"));
        }

        try {
            Query q = new Query();
            q.setAccessControl(false);
            q.setDocumentType("Cost");
            // The cost type is looked up by its fixed name. If it is not found, the various cost
            // is used, and if that is also missing, the project cost.
            q.addQueryExpression(Query.exp("Cost", "=", new Value("Fremdleistungen")));
            CollectionDocument result = application.performQuery(q);
            if (result.getDocumentCount() > 0) {
                bobData.getValue("Cost").setValue(new DocumentLink(result.getDocument(0)));
            } else {
                CostManager costManager = CostManager.getInstance();
                DocumentLink variousCost = costManager.getVariousCost(application);
                if (variousCost != null) {
                    bobData.getValue("Cost").setValue(variousCost);
                } else {
                    bobData.getValue("Cost").setValue(costManager.getProjectCost(application));
                }
            }
        } catch (Exception ex) {
            application.log(ex);
        }

        bobData.getValue("Source").setValue(new DocumentLink(item));
    }

    /**
     * Fügt Angebots-Daten aus einem Contract hinzu
     *
     * @param contract Quell-Contract
     */
    protected void addContractData(Document contract) {

        Application application = bobData.getApplication();
        int periods = Contract.calculatePeriods(contract);
        // Only the contract's first amount is multiplied by the period count; a count of zero or
        // less is treated as one period, so 500 over 0 periods gives 500. Every payment plan's
        // InvoiceAmount is then added once on top of that.
        double external = contract.doubleValue("Amount") * (periods > 0 ? periods : 1);
        for (Value link : contract.collectionValue("PaymentPlans")) {
            try {
                // A payment plan whose link cannot be resolved is logged and skipped, so its
                // amount is simply missing from the external total instead of aborting the line.
                Document paymentPlan = application.load(link.documentLinkValue());
                external += paymentPlan.doubleValue("InvoiceAmount");
            } catch (DataNotFoundException ex) {
                application.log(ex);
            }
        }

        // fill all fields
        bobData.getValue("Description").setValue(contract.getValue("Description"));

        bobData.getValue("AmountExternal").setValue(external);

        bobData.getValue("Cost").setValue(CostManager.getInstance().
                getProjectCost(application));
        bobData.getValue("Source").setValue(new DocumentLink(contract));
    }

    /**
     * Fügt Angebots-Daten aus einem HOAI-Projekt hinzu
     *
     * @param project Quell-HOAIProject
     */
    protected void addHOAIProjectData(Document project) {
        Application application = bobData.getApplication();

        // fill all fields
        bobData.getValue("Description").setValue(project.getValue("Description"));
        bobData.getValue("AdditionalCosts").setValue(project.getValue("AdditionalCostsSum"));
        bobData.getValue("Fee").setValue(project.getValue("FeeSurcharge1"));
        bobData.getValue("AmountExternal").setValue(project.getValue("CostsAmount"));
        bobData.getValue("ProportionService").setValue(project.getValue("Category4"));
        bobData.getValue("Cost").setValue(
                CostManager.getInstance().getProjectCost(application));
        bobData.getValue("PLAdduce").setValue(project.getValue("PLAdduce"));
        // The original values are recorded as amount, quantity 1, and amount, presumably so later
        // changes to the position can be compared against them.
        Position.storeOriginalValues(bobData, project.doubleValue("CostsAmount"), 1, project.doubleValue("CostsAmount"));
        bobData.getValue("Source").setValue(new DocumentLink(project));
    }

    /**
     * Fügt Angebots-Daten aus einem Projekt hinzu
     *
     * @param project Quell-Project
     */
    protected void addProjectData(Document project) {
        Application application = bobData.getApplication();

        // fill all fields
        bobData.getValue("Description").setValue(project.getValue("Description"));
        bobData.getValue("Hours").setValue(1);

        double amount = Turnover.getPlannedAmountWithProjectLines(project, false);
        // With the HOAI module present, the project's CostsAmount is added to the planned
        // turnover.
        if (application.hasModule(HOAIModule.MODULE_NAME)) {
            amount += project.doubleValue("CostsAmount");
        }

        bobData.getValue("AmountInternal").setValue(amount);

        Position.storeOriginalValues(bobData, amount, 1, amount);

        bobData.getValue("Cost").setValue(CostManager.getInstance().
                getProjectCost(application));
        bobData.getValue("Source").setValue(new DocumentLink(project));
    }

    /**
     * Berechnet den Preis dieser Position neu, basierend auf dem Datensatz, auf den in Source verwiesen wird.
     */
    public void calculateSelf(ComputationCache recalculateCache) {
        Application application = bobData.getApplication();
        Value source = bobData.getValue("Source");
        if (source == null || source.isNull()) {
            return;
        }

        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

        Document confirmationDoc = null;
        // Item prices are looked up at the confirmation date when the header has one, and at the
        // current local time otherwise.
        DateTime confirmationDate = application.getLocalTime().now();
        if (!bobData.getValue("Confirmation").isNull()) {
            try {
                confirmationDoc = bobData.followLink("Confirmation", false);
                if (confirmationDoc != null
                        && !confirmationDoc.getValue("ConfirmationDate").isNull()) {
                    confirmationDate = confirmationDoc.dateValue("ConfirmationDate");
                }
            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (AccessException ex) {
            }
        }

        Document sourceDocument = null;
        try {
            sourceDocument = application.getDocument(source.documentLinkValue());
        } catch (DatastoreException ex) {
            application.log(ex);
        } catch (AccessException ex) {
            application.log(ex);
        }

        if (sourceDocument != null) {
            if (sourceDocument.getType().equals("Job")) {
                Value reclaculate = bobData.getProperty("Hours", "RecalculateHours");
                // Hours are recalculated unless the Hours field carries a RecalculateHours
                // property explicitly set to false; a missing property counts as true.
                if (reclaculate == null || reclaculate.booleanValue()) {
                    try {
                        double hours = bobData.doubleValue("Hours");

                        // The header's Rate is written into the source job before pricing so the
                        // external cost is computed in the document currency of this confirmation.
                        // Note that this modifies the job document itself.
                        if (sourceDocument.hasValue("DocumentCurrencyRate") && confirmationDoc != null
                                && !confirmationDoc.getValue("Rate").isNull()) {
                            sourceDocument.setValue("DocumentCurrencyRate", confirmationDoc.getValue("Rate"));
                        }

                        double costs[] = ExternalJobPricing.
                                getEstimatedExternalCost(sourceDocument, projectile.getSettings(), null, null,
                                        recalculateCache, false);
                        double externalCost = costs[0];
                        double externalCostProjectCurrency = costs[1];

                        // wenn die Stunden der Position abweichen, dann umrechnen
                        double jobEstimatedTime = sourceDocument.doubleValue("EstimatedTime");
                        // If the line's hours differ from the job's estimate, the external price
                        // is scaled to match. For example, a job estimated at 10 hours costing
                        // 1000 on a line of 5 hours gives a factor of 0.5 and an external amount
                        // of 500. An estimate of zero leaves the factor at 1 so the division is
                        // avoided.
                        double factor = 1;
                        if (jobEstimatedTime != 0) {
                            factor = hours / jobEstimatedTime;
                        }
                        externalCost = externalCost * factor;
                        externalCostProjectCurrency = externalCostProjectCurrency * factor;
                        bobData.getValue("AmountExternal").setValue(externalCost);
                        if (bobData.hasValue("AmountExternal2")) {
                            bobData.setValue("AmountExternal2", externalCostProjectCurrency);
                        }
                    } catch (DatastoreException ex) {
                        application.log(ex);
                    }
                }
            } else if (sourceDocument.getType().equals("Item")) {
                // Hours acts as a quantity for items: quantity times purchase price gives the
                // internal amount, and quantity times selling price gives the external amount.
                Item.ItemPriceUtil ipu = Item.getItemPrice(sourceDocument, confirmationDate);
                double hours = bobData.doubleValue("Hours");
                double purchasePrice = ipu.getPurchasePrice();
                double sellingPrice = ipu.getSellingPrice();
                double internalCost = hours * purchasePrice;
                double externalCost = hours * sellingPrice;
                bobData.getValue("AmountExternal").setValue(externalCost);
                bobData.getValue("AmountInternal").setValue(internalCost);
            } else if (sourceDocument.getType().equals("Budget")) {
                // case "Anlage" or "Platform"
                if (!sourceDocument.getValue("Amount").isNull()
                        && (!sourceDocument.getValue("Item").isNull()
                        || sourceDocument.hasValue("Product") && !sourceDocument.getValue("Product").isNull())) {

                    double amountInBudget = sourceDocument.doubleValue("Amount");
                    double amountInPosition = bobData.doubleValue("Hours");
                    // Budget amounts are only rescaled when both quantities are positive and
                    // differ by more than 0.001. Otherwise the stored amounts stay untouched,
                    // which also keeps the per-unit division away from zero. For example,
                    // BudgetExtern 300 for Amount 3 on a line of 5 gives 100 per unit and 500 in
                    // total.
                    if (amountInPosition > 0 && amountInBudget > 0) {
                        if (!MathUtils.equal(amountInPosition, amountInBudget, 0.001)) {
                            double internalPerUnit = sourceDocument.doubleValue("BudgetIntern") / amountInBudget;
                            bobData.setValue("AmountInternal", internalPerUnit * amountInPosition);
                            double externalPerUnit = sourceDocument.doubleValue("BudgetExtern") / amountInBudget;
                            bobData.setValue("AmountExternal", externalPerUnit * amountInPosition);
                        }
                    }
                }
                // Case Moduleconcept
                if (!sourceDocument.getValue("Amount").isNull()
                        && sourceDocument.hasValue("ModuleHead")
                        && !sourceDocument.getValue("ModuleHead").isNull()) {
                    double amountInBudget = sourceDocument.doubleValue("Amount");
                    double amountInPosition = bobData.doubleValue("Hours");
                    if (amountInPosition > 0 && amountInBudget > 0) {
                        if (!MathUtils.equal(amountInPosition, amountInBudget, 0.001)) {
                            double internalPerUnit = sourceDocument.doubleValue("BudgetIntern") / amountInBudget;
                            bobData.setValue("AmountInternal", internalPerUnit * amountInPosition);
                            double externalPerUnit = sourceDocument.doubleValue("BudgetExtern") / amountInBudget;
                            bobData.setValue("AmountExternal", externalPerUnit * amountInPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recalculates the unit price of a position
     *
     * @param confirmationLine the position
     */
    public static void calculateUnitPrice(Document confirmationLine) {
        // The unit price is only derived while its field is disabled, which means it is not
        // entered by hand. Zero hours yield a unit price of 0 instead of a division by zero.
        if (confirmationLine.hasValue("UnitPrice")
                && !confirmationLine.getField("UnitPrice").isEnabled()) {
            double unitPrice = 0;
            double hours = confirmationLine.doubleValue("Hours");
            double externalPrice = confirmationLine.doubleValue("AmountExternal");
            if (hours != 0) {
                unitPrice = externalPrice / hours;
            }
            confirmationLine.setValue("UnitPrice", unitPrice);
        }
    }

    /**
     * Returns the Document this class decorates
     *
     * @return the line Document
     */
    @Override
    public Document getDocument() {
        return bobData;
    }

    @Override
    public void adoptHeaderRights(boolean save) throws DatastoreException, ApplicationException {
        HeaderUtils.adoptHeaderRights(this, save);
    }

}
