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

import de.norvovex.calendar.Calendar;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.project.pricing.Turnover;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.util.Map;
import java.util.StringTokenizer;

/**
 * A line in an offer. It can be generated from a Job, Budget, Item,
 * ResourceUsage, ResourceItem, Ticket, Contract or Project.
 * 
 */
public class OfferLine extends ProjectDependantImpl implements HeaderDependant {

	/**
	 * Line type codes; the constructor picks the matching add method by these values. RESOURCE
	 * lines are created only through the constructor that takes a resource map.
	 */
	public static final byte JOB = 0, BUDGET = 1, ITEM = 2, RESOURCEUSAGE = 3,
			RESOURCE = 4, TICKET = 5, CONTRACT = 6, HOAIPROJECT = 7,
			PROJECT = 8;

	public OfferLine(Document bobData) {
		super(bobData);
	}

	/**
	 * Return the offer header for this offer line.
	 */
	@Override
	public Header getHeader() {

		Document offerHeader = getOffer();

		if (offerHeader == null)
			return null;
		else
			return new OfferHeader(offerHeader);

	}

	/**
	 * Return the offer header for this offer line.
	 */
	public Document getOffer() {

		// Returns null when there is no link, and also when access fails or the offer is gone;
		// both of those failures are logged.
		Value value = bobData.getValue("Offer");

		if (value == null
				|| value.isNull())
			return null;

		DocumentLink documentLink = value.documentLinkValue();
		Document document = null;
		Application application = bobData.getApplication();
		try {
			// Access control is turned off on the link, so the header is loaded even without read
			// rights.
			documentLink.setAccessControl(false);
			document = application.getDocument(documentLink);
		} catch (AccessException ex) {
			application.log(ex);
		} catch (DataNotFoundException ex) {
			application.log(ex);
		}

		return document;

	}

	/**
	 * Initialize an offer line from a resource item.
	 * 
	 * @param offerHeader
	 *            The header for this offer
	 * @param data
	 *            The resource item data
	 * @param resourceMap
	 *            The map with the resource consumptions
	 */
	public OfferLine(Document offerHeader, Document data, Map resourceMap)
			throws Exception {

		super(offerHeader.getApplication().createDocument("OfferLine"));

		bobData.setValue("Offer", new DocumentLink(offerHeader));
		addResourceData(data, resourceMap);

	}

	/**
	 * Initialize an offer line.
	 * 
	 * @param jobReportHeader
	 *            The header for this offer
	 * @param data
	 *            The data
	 * @param type
	 *            Type of source data (line type)
	 */
	public OfferLine(Document jobReportHeader, Document data, byte type,
			ComputationCache recalculateCache) throws Exception {

		super(jobReportHeader.getApplication().createDocument("OfferLine"));

		bobData.setValue("Offer", new DocumentLink(jobReportHeader));

		if (type == OfferLine.JOB)
			addJobData(data, recalculateCache);

		if (type == OfferLine.BUDGET)
			addBudgetData(data);

		if (type == OfferLine.ITEM)
			addItemData(data);

		if (type == OfferLine.RESOURCEUSAGE)
			addResourceUsageData(data);

		if (type == OfferLine.TICKET)
			addTicketData(data);

		if (type == OfferLine.CONTRACT)
			addContractData(data);

		if (type == OfferLine.HOAIPROJECT)
			addHOAIProjectData(data);

		if (type == OfferLine.PROJECT)
			addProjectData(data);

		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);

		Document config = projectile.getCustomization("Projectile");

		if (config != null) {

			// OfferLineIncludeModifierHours is a percentage applied after the source data is
			// copied. E.g. 120 turns an external amount of 1000 into 1200; job hours are scaled
			// the same way.
			if (config.hasValue("OfferLineIncludeModifierHours")) {
				double modifier = config
						.doubleValue("OfferLineIncludeModifierHours");

				// Goes through setExternalAmount, so the original and base amounts are scaled
				// together with AmountExternal.
				setExternalAmount(bobData, bobData
						.doubleValue("AmountExternal")
						* modifier / 100.0d);

				// Only job lines have their hours scaled; other line types keep their hours and
				// get only the external amount adjusted.
				if (type == OfferLine.JOB)
					bobData.getValue("Hours").setValue(
							bobData.doubleValue("Hours") * modifier / 100.0d);

			}

		}

	}

	/**
	 * Add data from the job to the offer line
	 * 
	 * @param job
	 *            The job data
	 */
	protected void addJobData(Document job, ComputationCache recalculateCache) {

		Application application = bobData.getApplication();

		bobData.setValue("Source", new DocumentLink(job));

		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);

		Document config = projectile.getCustomization("Projectile");

		try {
			DateTime date = new DateTime();
			Document headerDocument = null;
			try {
				// Without access to the offer the current date is used for pricing, and
				// headerDocument stays null, so the offer's currency rate is not applied.
				headerDocument = bobData.followLink("Offer", false);
				date = headerDocument.dateValue("OfferDate");
			} catch (AccessException ex) {
				// ignore
			}

			double hourlyPriceInternal = JobPricing.getHourlySalary(
					application, job, date, recalculateCache, true, true)
					.doubleValue();

			// With BillResourceCostSeparately set, the job's external cost leaves out resource
			// cost, since that is billed on its own lines.
			boolean ignoreResourceCost = false;
			if (config != null) {
				// Projectile configuration exists
				// If BillResourceCostSeparately is set, resource cost are not billed within jobs
				if (config.hasValue("BillResourceCostSeparately") && config.booleanValue("BillResourceCostSeparately")) {
					ignoreResourceCost = true;
				}
			} 

			// if the job has a document currency rate, use the currency rate of the offer
			if (job.hasValue("DocumentCurrencyRate") && headerDocument!=null && !headerDocument.getValue("Rate").isNull()) {
				// Copies the offer's currency rate into the job before the external cost is
				// computed, so costs[1] is in the offer's rate. Only done when the job carries the
				// field and the offer has a rate.
				job.setValue("DocumentCurrencyRate", headerDocument.getValue("Rate"));
			}

			// now, get the external cost from the job
			double costs[] = ExternalJobPricing.getEstimatedExternalCost(job,
					projectile.getSettings(), null, null, recalculateCache, ignoreResourceCost);

			if (bobData.hasValue("AmountExternal2"))
				bobData.setValue("AmountExternal2", costs[1] /* projectCurrency */);

			if (bobData.hasValue("HoursPlan"))
				bobData.setValue("HoursPlan", job.getValue("EstimatedTime"));
			
			if (bobData.hasValue("UnitPriceInternal"))
				bobData.setValue("UnitPriceInternal", hourlyPriceInternal);
			
			
			double externalCostDefaultCurrency = costs[0]; // defaultCurrency

			double internalCost = job.doubleValue("EstimatedTime")
					* hourlyPriceInternal;

			
			// see if JobDocument has a description configuration

			String displayName = job.getDisplayName();

			if (config != null) {

				// now finally generate a display name according to
				// configuration
				// Projectile Configuration (Setup internal). If it exists,
				// take format from there.

				String descriptionConfig = config.stringValue("OfferLineDescriptionConfig");

				// OfferLineDescriptionConfig is a comma-separated list of fields. Each non-blank
				// linked value is joined with single spaces; empty fields are skipped without
				// adding a separator.
				if (descriptionConfig != null) {

					StringTokenizer fields = new StringTokenizer(
							descriptionConfig, ",");
					displayName = "";
					String sep = "";

					while (fields.hasMoreTokens()) {

						String field = fields.nextToken().trim();
						Value value = job.getLinked(field);

						if (value != null
								&& value.stringValue().trim().length() > 0) {
							displayName += sep + value.stringValue();
							sep = " ";
						}

					}

				} else if (config.hasValue("LineWithoutDocumentType")
						&& config.booleanValue("LineWithoutDocumentType")
						|| config.hasValue("LineWithoutKey")
						&& config.booleanValue("LineWithoutKey")) {

					// now compose the caption in a way, so as current
					// customizing says
					// allow compositions of
					// - document type
					// - document key
					// - caption

					displayName = "";

					// first, include documenttype
					if (!config.hasValue("LineWithoutDocumentType")
							|| !config.booleanValue("LineWithoutDocumentType"))
						displayName += application.getCaption("Document",
								job.getType())
								+ " ";

					// next, include document key
					if (!config.hasValue("LineWithoutKey")
							|| !config.booleanValue("LineWithoutKey"))
						displayName += job.getValue("Job") + " ";

					// next, is caption must be generated from occupation link
					// in data object,
					// do this (Currently only used for some customer) ...
                    if (config.hasValue("LineWithOccupation")
                        && config.booleanValue("LineWithOccupation")) {

                        if (!job.getValue("Occupation").isNull()) {

                            String occupationKey = null;

                            // try to
                            // load
                            // occupation
                            // object
                            // and
                            // add
                            // first
                            // display
                            // string
                            try {
                                occupationKey = Links.getFirstKey(application, job.documentLinkValue("Occupation"));
                            } catch (DataNotFoundException ex) {
                                application.log(ex);
                            }

                            // finally append
                            // occupation
                            // caption
                            displayName += occupationKey;

                        }

                        // ... in all other cases, simply retrieve
                        // description from
                        // job
                    } else if (!job.getValue("Description").isNull())
                        displayName += job.getValue("Description");
                    
				}

			}

			bobData.getValue("Description").setValue(displayName);
			bobData.getValue("Hours").setValue(job.doubleValue("EstimatedTime"));
			bobData.getValue("AmountInternal").setValue(internalCost);

			setExternalAmount(bobData, externalCostDefaultCurrency);

			Document agendaConfig = projectile.getCustomization("Agenda");

			String konto = "3107"; // todo: push to global

			Document fundingConfig = projectile.getCustomization("Funding");
			String cost = "0831";

			// Prio: Agenda, Funding, global, default

			ConfigDocument configDocument = projectile.getConfig();

			if (agendaConfig != null && agendaConfig.hasValue("STANDARD_KONTO")) { 
				// get account from Agenda customization and set to OfferLine
				konto = agendaConfig.stringValue("STANDARD_KONTO");

				bobData.getValue("Cost").setValue(
						new DocumentLink("Default", "Cost", new Value(konto)));
				
			} else if (fundingConfig != null
					&& fundingConfig.hasValue("Standard_Kostenart")) {
				// get account from Funding customization and set to OfferLine
				cost = fundingConfig.stringValue("Standard_Kostenart");

				DocumentLink costLink = new DocumentLink("Default", "Cost",
						new Value(cost));

				bobData.getValue("Cost").setValue(costLink);
				
			} else if (configDocument.getStandardJobCost() != null) {
				// get account from globale customization and set to OfferLine
				
				bobData.setValue("Cost", configDocument.getStandardJobCost());
				
			} else {
				// fall back to the project cost
				bobData.getValue("Cost").setValue(CostManager.getInstance().getProjectCost(application));

			}

			// CalculatedHours and CalculatedPrice keep the values computed here, after hours and
			// the external amount are set.
			if (bobData.hasValue("CalculatedHours"))
				bobData.setValue("CalculatedHours", bobData.getValue("Hours"));

			if (bobData.hasValue("CalculatedPrice"))
				bobData.setValue("CalculatedPrice", bobData
						.getValue("AmountExternal"));

			if (bobData.hasValue("Employee") && job.hasValue("Employee"))
				bobData.setValue("Employee", job.getValue("Employee"));

			if (bobData.hasValue("Employer") && job.hasValue("Employer"))
				bobData.setValue("Employer", job.getValue("Employer"));
			
			

		} catch (DatastoreException ex) {
			application.log(ex);
		}
	}

	/**
	 * Add data from a budget document
	 * 
	 * @param budget
	 *            The budget data
	 */
	protected void addBudgetData(Document budget) {

		Application application = bobData.getApplication();
		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);

		Document config = projectile.getCustomization("Projectile");

		bobData.setValue("Source", new DocumentLink(budget));

		String displayName = budget.getDisplayName();

		if (config != null) {

			// now finally generate a display name according to
			// configuration
			// Projectile Configuration (Setup internal). If it exists,
			// take format from there.

			String descriptionConfig = config.stringValue("OfferLineDescriptionConfig");

			if (descriptionConfig != null) {

				StringTokenizer fields = new StringTokenizer(descriptionConfig, ",");
				displayName = "";
				String sep = "";

				while (fields.hasMoreTokens()) {

					String field = fields.nextToken().trim();
					Value v = budget.getLinked(field);

					if (v != null && v.stringValue().trim().length() > 0) {
						displayName += sep + v.stringValue();
						sep = " ";
					}

				}

			} else if (config.hasValue("LineWithoutDocumentType")
					&& config.booleanValue("LineWithoutDocumentType")
					|| config.hasValue("LineWithoutKey")
					&& config.booleanValue("LineWithoutKey")) {

				// now compose the caption in a way, so as current customizing
				// says
				// allow compositions of
				// - document type
				// - document key
				// - caption

				displayName = "";

				// first, include documenttype
				if (!config.hasValue("LineWithoutDocumentType")
						|| !config.booleanValue("LineWithoutDocumentType"))
					displayName += application.getCaption("Document", budget
							.getType())
							+ " ";

				// next, include document key
				if (!config.hasValue("LineWithoutKey")
						|| !config.booleanValue("LineWithoutKey"))
					displayName += budget.getValue("Budget") + " ";

				if (budget.getValue("Description") != null
						&& !budget.getValue("Description").isNull())
					displayName += budget.getValue("Description");

			}

		}
		
		// This property replaces any configured description with the budget's plain description.
		Value onlyBudgetDescriptionInclude = bobData.getProperty("OnlyDescription_OfferInclude");
		
		if (onlyBudgetDescriptionInclude != null && onlyBudgetDescriptionInclude.booleanValue()) {
			displayName = budget.stringValue("Description");
		}
		
		
		bobData.getValue("Description").setValue(displayName);

		if (bobData.hasValue("Item") && budget.hasValue("Item")
				&& !budget.getValue("Item").isNull())
			bobData.setValue("Item", budget.getValue("Item"));

		// The budget quantity is used only for item, product or ModuleHead budgets; any other
		// budget counts as one unit, so its hours stay at 1.
		double number = 1;
		if (!budget.getValue("Amount").isNull()
				&& (!budget.getValue("Item").isNull() || (budget
						.hasValue("Product") && !budget.getValue("Product").isNull())))
			number = budget.doubleValue("Amount"); // not elegant but clean

		// A ModuleHead budget also takes its quantity from Amount, like item and product budgets
		// above.
		if (!budget.getValue("Amount").isNull()
				&& budget.hasValue("ModuleHead")
				&& !budget.getValue("ModuleHead").isNull())
			number = budget.doubleValue("Amount"); // not elegant but clean

		bobData.getValue("Hours").setValue(number);

		bobData.getValue("AmountInternal")
				.setValue(budget.getValue("BudgetIntern"));

		setExternalAmount(bobData, budget.doubleValue("BudgetExtern"));

		bobData.getValue("Cost").setValue(budget.getValue("Cost"));

		if (bobData.hasValue("EffortYearOne")
				&& budget.hasValue("YearlyExp1"))
			bobData.setValue("EffortYearOne", budget
					.getValue("YearlyExp1"));

		if (bobData.hasValue("CostOnceHWOne")
				&& budget.hasValue("OneTimeCostsH1"))
			bobData.setValue("CostOnceHWOne", budget
					.getValue("OneTimeCostsH1"));

		if (bobData.hasValue("CostOnceSWOne")
				&& budget.hasValue("OneTimeCostsS1"))
			bobData.setValue("CostOnceSWOne", budget
					.getValue("OneTimeCostsS1"));

		if (bobData.hasValue("CostOnceMiscOne")
				&& budget.hasValue("OneTimeOtherCosts1"))
			bobData.setValue("CostOnceMiscOne", budget
					.getValue("OneTimeOtherCosts1"));

		if (bobData.hasValue("CostYearMaintOne")
				&& budget.hasValue("YearMaintCosts1"))
			bobData.setValue("CostYearMaintOne", budget
					.getValue("YearMaintCosts1"));

		if (bobData.hasValue("CostYearMiscOne")
				&& budget.hasValue("YearOtherCosts1"))
			bobData.setValue("CostYearMiscOne", budget
					.getValue("YearOtherCosts1"));

		if (bobData.hasValue("CostMonthOne")
				&& budget.hasValue("MonthMaintCosts1"))
			bobData.setValue("CostMonthOne", budget
					.getValue("MonthMaintCosts1"));

		if (bobData.hasValue("NeededDate")
				&& budget.hasValue("NeededDate"))
			bobData.setValue("NeededDate", budget
					.getValue("NeededDate"));

		// Field for machine name
		if (bobData.hasValue("EffectedService")
				&& budget.hasValue("EffectedService"))
			bobData.setValue("EffectedService", budget
					.getValue("EffectedService"));

		// Field for supporter
		if (bobData.hasValue("ModuleHead")
				&& budget.hasValue("ModuleHead"))
			bobData.setValue("ModuleHead", budget
					.getValue("ModuleHead"));

	}

	/**
	 * Add data from an item document
	 * 
	 * @param item
	 *            The item data
	 */
	protected void addItemData(Document item) {

		Application application = bobData.getApplication();

		bobData.setValue("Source", new DocumentLink(item));
		bobData.getValue("Description").setValue(item.getValue("Description"));
		bobData.getValue("Hours").setValue(1);

		// When the line has an Item field, the item's name replaces the description set just
		// above.
		if (bobData.hasValue("Item")) {

			bobData.setValue("Item", new DocumentLink(item));
			bobData.setValue("Description", item.getValue("Name"));

		}

		// now intelligently search for
		// external services account nr
		try {

			// Looks for a Cost named Fremdleistungen and uses the first match. Any failure is
			// logged, and Cost may then stay unset.
			Query q = new Query();
			q.setAccessControl(false);
			q.setDocumentType("Cost");
			q.add(Query.exp("Cost", "=", new Value("Fremdleistungen")));

			CollectionDocument result = application.performQuery(q);

			// do we have previously created
			// this specific account?
			if (result.getDocumentCount() > 0) {
				bobData.getValue("Cost").setValue(
						new DocumentLink(result.getDocument(0)));
			}

			// no! fallback to various cost or system project cost
			else {

				CostManager costManager = CostManager.getInstance();
				DocumentLink variousCost = costManager
						.getVariousCost(application);
				if (variousCost != null)
					bobData.getValue("Cost").setValue(variousCost);
				else {
					bobData.getValue("Cost").setValue(
							costManager.getProjectCost(application));
				}
			}

		} catch (Exception ex) {
			application.log(ex);

		}

		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);

		Document projectileConfig = projectile.getCustomization("Projectile");

		// ItemNameToOffer applies only to documents of type Item with a name; the description then
		// moves to Note.
		if (projectileConfig != null
				&& projectileConfig.hasValue("ItemNameToOffer")
				&& projectileConfig.getValue("ItemNameToOffer").booleanValue()
				&& item.getType().equals("Item")) {

			if (!item.getValue("Name").isNull()) {

				bobData.setValue("Description", item.getValue("Name"));
				bobData.setValue("Note", item.getValue("Description"));

			}

		}

	}

	/**
	 * Add data from a trouble ticket
	 * 
	 * @param ticket
	 *            The ticket data
	 */
	protected void addTicketData(Document ticket) {

		bobData.setValue("Source", new DocumentLink(ticket));

		String description1 = "";
		String description2 = ticket.stringValue("NameLong");

		Projectile projectile = ProjectileImpl.getInstance(application);
		Document config = projectile.getCustomization("Projectile");

		if (config != null) {

			String descriptionConfig = config.stringValue("OfferLineDescriptionConfig");

			if (descriptionConfig != null) {

				StringTokenizer fields = new StringTokenizer(descriptionConfig, ",");
				String sep = "";

				while (fields.hasMoreTokens()) {

					String field = fields.nextToken().trim();
					Value v = ticket.getLinked(field);
					if (v != null && v.stringValue().trim().length() > 0) {
						description1 += sep + v.stringValue();
						sep = " ";
					}

				}

			} else if (config.hasValue("LineWithoutDocumentType")
					&& !config.booleanValue("LineWithoutDocumentType")
					|| config.hasValue("LineWithoutKey")
					&& !config.booleanValue("LineWithoutKey")) {

				// first, include documenttype
				if (!config.hasValue("LineWithoutDocumentType")
						|| !config.booleanValue("LineWithoutDocumentType"))
					description1 = ticket.getTypeCaption();

				// next, include document key
				if (!config.hasValue("LineWithoutKey")
						|| !config.booleanValue("LineWithoutKey")) {

					if (!description1.isEmpty())
						description1 += " ";

					description1 += ticket.getValue("Id");

				}

				description1 += " - ";

			}

		}

		bobData.getValue("Description").setValue(description1 + description2);
		
		// HQEffort takes priority over EstimatedEffort whenever the field exists, even if it is
		// empty.
		if (ticket.hasValue("HQEffort"))
			bobData.getValue("Hours").setValue(ticket.getValue("HQEffort"));
		else
			bobData.getValue("Hours").setValue(
					ticket.getValue("EstimatedEffort"));

		// set external amount, but first look if there's a totaltime value
		if (ticket.hasValue("TotalTime"))
			setExternalAmount(bobData, ticket.doubleValue("TotalTime"));
		else
			setExternalAmount(bobData, ticket.doubleValue("ActualCosts"));

	}

	protected void addResourceUsageData(Document resourceUsage) {

		Application application = bobData.getApplication();

		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);

		bobData.setValue("Source", new DocumentLink(resourceUsage));

		double hours = 0.0;
		bobData.getValue("Description").setValue(
				resourceUsage.getValue("Description"));

		// Without a DurationOfUse, hours stay 0, so both amounts come out 0 and Hours is left
		// unset.
		if (resourceUsage.getValue("DurationOfUse") != null
				&& !resourceUsage.getValue("DurationOfUse").isNull()) {

			hours = resourceUsage.doubleValue("DurationOfUse");
			bobData.getValue("Hours").setValue(hours);

		}

		Document resourceItem = null;

		try {

			if (resourceUsage.getValue("Type") != null
					&& !resourceUsage.getValue("Type").isNull())

				resourceItem = application.getDocument(resourceUsage
						.documentLinkValue("Type"));

		} catch (AccessException ex) {
			application.log(ex);
		} catch (DataNotFoundException ex) {
			application.log(ex);
		}

		double intern = 0.0;
		double extern = 0.0;

		if (resourceItem != null) {

			if (resourceItem.getValue("PriceInternal") != null
					&& !resourceItem.getValue("PriceInternal").isNull())
				intern = resourceItem.doubleValue("PriceInternal");

			if (resourceItem.getValue("PriceExternal") != null
					&& !resourceItem.getValue("PriceExternal").isNull())
				extern = resourceItem.doubleValue("PriceExternal");

		}

		bobData.getValue("AmountInternal").setValue(intern * hours);
		setExternalAmount(bobData, extern * hours);

		Document agendaConfig = projectile.getCustomization("Agenda");

		String konto = "3107"; // todo: push

		if (agendaConfig != null && agendaConfig.hasValue("STANDARD_KONTO")) { //$NON-NLS-1$
			// get account from customization and set to OfferLine
			konto = agendaConfig.stringValue("STANDARD_KONTO"); //$NON-NLS-1$ 

			bobData.getValue("Cost").setValue(
					new DocumentLink("Default", "Cost", new Value(konto)));

		} else {

			// fall back to the project cost
			bobData.getValue("Cost").setValue(
					CostManager.getInstance().getProjectCost(application));

		}

	}

	// Adds a resource (document of type ResourceItem) with the hours
	// consumed according to the resource map
	protected void addResourceData(Document resourceItem, Map resourceMap) {

		Application application = bobData.getApplication();

		bobData.setValue("Source", new DocumentLink(resourceItem));

		double hours = 0.0;

		DocumentLink resourceLink = new DocumentLink(resourceItem);
		// A resource missing from the map gets 0 hours, so both amounts are 0. The map keys are
		// links to the resource items, and the values are Doubles.
		if (resourceMap.containsKey(resourceLink)) {
			hours = ((Double) resourceMap.get(resourceLink)).doubleValue();
		}
		bobData.getValue("Description").setValue(
				resourceItem.getValue("Description"));
		bobData.getValue("Hours").setValue(hours);

		double intern = 0.0;
		double extern = 0.0;

		if (resourceItem != null) {

			if (resourceItem.getValue("PriceInternal") != null
					&& !resourceItem.getValue("PriceInternal").isNull())
				intern = resourceItem.doubleValue("PriceInternal");

			if (resourceItem.getValue("PriceExternal") != null
					&& !resourceItem.getValue("PriceExternal").isNull())
				extern = resourceItem.doubleValue("PriceExternal");

		}

		bobData.getValue("AmountInternal").setValue(intern * hours);
		setExternalAmount(bobData, extern * hours);

		bobData.getValue("Cost").setValue(
				CostManager.getInstance().getProjectCost(application));

	}

	protected void addContractData(Document contract) {

		Application application = bobData.getApplication();

		bobData.setValue("Source", new DocumentLink(contract));

		int periods = Contract.calculatePeriods(contract);

		// if periods doesnt apply, it may be due to a contract without Period
		double externalAmount = contract.doubleValue("Amount")
				* (periods > 0 ? periods : 1);

		// add all payment plans
		for (Value link : contract.collectionValue("PaymentPlans")) {
			// A payment plan that cannot be loaded is logged and skipped, so the total leaves out
			// that plan's amount.
			try {
				Document paymentPlan = application.load(link
						.documentLinkValue());
				externalAmount += paymentPlan.doubleValue("InvoiceAmount");
			} catch (DataNotFoundException ex) {
				application.log(ex);
			}
		}

		bobData.getValue("Description").setValue(
				contract.getValue("Description"));

		// Sets AmountExternal directly, not through setExternalAmount, so the original and base
		// amounts are not updated here.
		bobData.getValue("AmountExternal").setValue(externalAmount);

		bobData.getValue("Cost").setValue(
				CostManager.getInstance().getProjectCost(application));

	}

	protected void addHOAIProjectData(Document project) {

		Application application = bobData.getApplication();

		bobData.getValue("Description").setValue(project.getValue("Description"));

		bobData.getValue("AdditionalCosts").setValue(
				project.getValue("AdditionalCostsSum"));

		bobData.getValue("Fee")
				.setValue(project.getValue("FeeSurcharge1"));
		
		bobData.getValue("AmountExternalOriginal").setValue(project.getValue("CostsAmount"));
		bobData.getValue("AmountExternal").setValue(project.getValue("CostsAmount"));

		bobData.getValue("ProportionService").setValue(project.getValue("Category4"));
                

		bobData.getValue("Cost").setValue(
				CostManager.getInstance().getProjectCost(application));
		
		bobData.getValue("PLAdduce").setValue(project.getValue("PLAdduce"));

		// Stores the cost amount as both the original total and the unit price, with quantity 1.
		Position.storeOriginalValues(bobData, project.doubleValue("CostsAmount"), 1d, project.doubleValue("CostsAmount"));

		HOAIUtils.createHistoryTab(application, bobData, project);

		// Source is set last, after the history tab is created from the project.
		bobData.setValue("Source", new DocumentLink(project));

	}

	protected void addProjectData(Document project) {

		Application application = bobData.getApplication();

		bobData.getValue("Description").setValue(project.getValue("Description"));
		bobData.getValue("Hours").setValue(1);
		
		// The project's planned amount goes into AmountInternal, and storeOriginalValues sets
		// AmountExternal to it as well.
		double amount = Turnover.getPlannedAmountWithProjectLines(project, false);
		bobData.getValue("AmountInternal").setValue(amount);
		
		Position.storeOriginalValues(bobData, amount, 1d, amount);

		bobData.getValue("Cost").setValue(
				CostManager.getInstance().getProjectCost(application));
		
		bobData.getValue("Source").setValue(new DocumentLink(project));
	}

	/**
	 * recalculate at least the external amount if 'source' is of correct type.
	 * 
	 * @param recalculateCache
	 *            The cache of already recalculated values
	 */
	
	public void calculateSelf(ComputationCache recalculateCache) {

		Application application = bobData.getApplication();
		Value source = bobData.getValue("Source");

		// Lines without a source are not recalculated, but they also skip the trade discount
		// calculation at the end.
		if (source == null || source.isNull()) {
			return;
		}

		Document offerDoc = null;
		Document project = null;
		// When the offer has no date or cannot be read, prices are looked up for the current local
		// time.
		DateTime offerDate = application.getLocalTime().now();
		if (!bobData.getValue("Offer").isNull()) {
			try {
				offerDoc = bobData.followLink("Offer", false);
				if (offerDoc!=null) {
					if (!offerDoc.getValue("OfferDate").isNull()) {
						offerDate = offerDoc.dateValue("OfferDate");
					}
					if (!offerDoc.getValue("Project").isNull()) {
						project = offerDoc.followLink("Project", false);
					}
				}
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ex) {
				// ignore
			}
		}

		Document sourceDocument = null;
		try {
			sourceDocument = application.getDocument(source
					.documentLinkValue());
		} catch (DatastoreException ex) {
			application.log(ex);
		} catch (AccessException ex) {
			application.log(ex);
		}

		if (sourceDocument != null) {

			if (sourceDocument.getType().equals("Job")) {
				try {
					double hours = bobData
							.doubleValue("Hours");

					boolean ignoreResourceCost = false;
					
					Projectile projectile = (Projectile) application
							.getComponentOfType(Projectile.class);
					Document config = projectile
							.getCustomization("Projectile");
					if (config != null) {
						if (config.hasValue("BillResourceCostSeparately")
								&& config
										.booleanValue("BillResourceCostSeparately")) {
							// offer needs to be manipulated in order to simulate
							// job without resource cost
							ignoreResourceCost = true;
						}
					} 
					

					// if the job has a document currency rate, use the currency rate of the offer
					if (sourceDocument.hasValue("DocumentCurrencyRate") && offerDoc!=null && !offerDoc.getValue("Rate").isNull()) {
						// Writes the offer's rate into the source job before pricing it, so the
						// external cost is converted with the offer's rate rather than the job's
						// own rate. This changes the job document in memory.
						sourceDocument.setValue("DocumentCurrencyRate", offerDoc.getValue("Rate"));
					}
					
					
					
					double[] costs = ExternalJobPricing
							.getEstimatedExternalCost(sourceDocument, projectile.getSettings(), null, null,
									recalculateCache, ignoreResourceCost);
					double externalCost = costs[0];
					double externalCostProjectCurrency = costs[1]; // same like
																	// above
																	// converted
																	// into
																	// project
																	// currency
					double jobEstimatedTime = sourceDocument
							.doubleValue("EstimatedTime");
					// Scales the job's full estimated cost to this line's own hours; e.g. a job
					// estimated at 40 h costing 4000, with the line at 10 h, gives factor 0.25 and
					// an external amount of 1000. A job with zero estimated time keeps factor 1,
					// so the full cost is used instead of dividing by zero.
					double factor = 1d;
					if (jobEstimatedTime != 0.0d) {
						factor = hours / jobEstimatedTime;
					}
					externalCost = externalCost * factor;
					externalCostProjectCurrency = externalCostProjectCurrency
							* factor;

					if (bobData.hasValue("AmountExternal2"))
						bobData.setValue("AmountExternal2",
								externalCostProjectCurrency);

					setExternalAmount(bobData, externalCost);
					
					double hourlyPriceInternal = JobPricing.getHourlySalary(
							application, sourceDocument, offerDate, recalculateCache, true, true)
							.doubleValue();

					// Internal cost is based on the planned hours when HoursPlan is set, not on
					// the billed hours, so the internal and external amounts can use different
					// hour counts.
					double hoursInt = hours;
					
					if (bobData.hasValue("HoursPlan") && !bobData.getValue("HoursPlan").isNull())
						hoursInt = bobData.doubleValue("HoursPlan");
					
					double internalCost = hoursInt * hourlyPriceInternal;

					bobData.setValue("AmountInternal", internalCost);

				}

				catch (DatastoreException ex) {
					application.log(ex);
				}
				
			} else if (sourceDocument.getType().equals("Item")) {
				
				Item.ItemPriceUtil ipu = Item.getItemPrice(sourceDocument, offerDate);
				
				double hours = bobData.doubleValue("Hours");
				double purchasePrice = ipu.getPurchasePrice();
				double sellingPrice = ipu.getSellingPrice();
				double conversionRate = 1d;

				// for offer checks, use the currency rate of its project if Multicurrency2 is active
				boolean multiCurrency2 = application.hasModule("MultiCurrency2");
				
				// The project's conversion rate is applied only with MultiCurrency2 active and a
				// project found; otherwise the rate stays 1.
				if (multiCurrency2 && project != null) {
					conversionRate = MultiCurrencyUtils.getConversionRate(project, sourceDocument, offerDate, false); 
				}
				
				double internalCost = hours * purchasePrice * conversionRate;
				double externalCost = hours * sellingPrice * conversionRate;

				setExternalAmount(bobData, externalCost);
				bobData.getValue("AmountInternal").setValue(internalCost);

			} else if (sourceDocument.getType().equals("Budget")) {

				if (!sourceDocument.getValue("Amount").isNull()
						&& (!sourceDocument.getValue("Item").isNull() || 
								(sourceDocument.hasValue("Product") && !sourceDocument.getValue("Product").isNull()))
								) {

					double amountInBudget = sourceDocument.doubleValue("Amount");
					double amountInPosition = bobData.doubleValue("Hours");


					// Rescales the budget prices only when both quantities are positive and differ
					// by more than 0.001; otherwise the amounts stay as they are. E.g.
					// BudgetExtern 500 for Amount 5 with Hours 3 gives 100 per unit and an
					// external amount of 300.
					if (amountInPosition > 0.0 && amountInBudget > 0.0
							&& !MathUtils.equal(amountInPosition,
									amountInBudget, 0.001)) {

						double internalPerUnit = sourceDocument
								.doubleValue("BudgetIntern")
								/ amountInBudget;

						bobData.setValue("AmountInternal", internalPerUnit
								* amountInPosition);

						double externalPerUnit = sourceDocument
								.doubleValue("BudgetExtern")
								/ amountInBudget;
						setExternalAmount(bobData,
								externalPerUnit * amountInPosition);

					}

				}

				// This second block can run after the first one for the same budget. Its result is
				// the same because both read the same source values.
				if (!sourceDocument.getValue("Amount").isNull()
						&& sourceDocument.hasValue("ModuleHead")
						&& !sourceDocument.getValue("ModuleHead").isNull()) {

					double amountInBudget = sourceDocument.doubleValue("Amount");
					double amountInPosition = bobData.doubleValue("Hours");


					if (amountInPosition > 0.0 && amountInBudget > 0.0
							&& !MathUtils.equal(amountInPosition,
									amountInBudget, 0.001)) {

						double internalPerUnit = sourceDocument
								.doubleValue("BudgetIntern")
								/ amountInBudget;

						bobData.setValue("AmountInternal", internalPerUnit
								* amountInPosition);

						double externalPerUnit = sourceDocument
								.doubleValue("BudgetExtern")
								/ amountInBudget;
						setExternalAmount(bobData,
								externalPerUnit * amountInPosition);

					}

				}

			} else if (sourceDocument.getType().equals("ResourceUsage")) {
				
				
				double hours = bobData.doubleValue("Hours");
				ResourceUsage resUtil = null;

				resUtil = new ResourceUsage(sourceDocument);

				double[] prices = new double[2];
				prices[0] = 0.0;
				prices[1] = 0.0;
				if (resUtil != null)
					prices = resUtil.getPrices(true, true);

				setExternalAmount(bobData, prices[1] * hours);
				bobData.getValue("AmountInternal").setValue(prices[0] * hours);

			} else if (sourceDocument.getType().equals("ResourceItem")) {


				double hours = bobData.doubleValue("Hours");

				double intern = 0.0;
				double extern = 0.0;

				// Load the ResourceItem price

				if (!sourceDocument.getValue("PriceInternal").isNull())
					intern = sourceDocument.doubleValue("PriceInternal");

				if (!sourceDocument.getValue("PriceExternal").isNull())
					extern = sourceDocument.doubleValue("PriceExternal");

				bobData.getValue("AmountInternal").setValue(intern * hours);
				setExternalAmount(bobData, extern * hours);

			}

		}
		
		// Runs for every source type, including unknown ones and sources that could not be loaded.
		InvoiceLine.calculateTradeDiscount(bobData);

	}

	/**
	 * Return current document
	 */
	@Override
	public Document getDocument() {
		return bobData;
	}

	/**
	 * Return project for this offer.
	 */
	@Override
	public Project getProject() {
		// A missing access right yields null; a broken Offer.Project link is reported as a runtime
		// error.
		try {
			Document project = bobData.followLinks("Offer.Project", false, false,
					true, false);
			return project != null ? new Project(project) : null;
		} catch (AccessException ex) {
			return null;
		} catch (DataNotFoundException ex) {
			throw new RuntimeException("Broken link from '" + bobData + "' via"
					+ " Offer.Project");
		}
	}


	/**
	 * Derives UnitPrice from AmountExternal divided by Hours. This is skipped when the field is
	 * missing, editable, or marked fixed, so an entered price is never overwritten. Zero hours
	 * gives a unit price of 0.
	 */
	public static void  calculateUnitPrice (Document offerLine) {
	
		if ( !offerLine.hasValue("UnitPrice") )
			return;
		
		if (offerLine.getField("UnitPrice").isEnabled()) 
			return;

		if ( offerLine.hasValue("UnitPriceFixed") && offerLine.booleanValue("UnitPriceFixed"))
			return;

		double unitPrice = 0d;
		
		double hours = offerLine.doubleValue("Hours");
		double externalPrice = offerLine.doubleValue("AmountExternal");
		if (hours != 0) {
			unitPrice = externalPrice / hours;
		}
		
		offerLine.setValue("UnitPrice", unitPrice);
	
		// same for daily price, calculated from the unit price and the working hours per day
		// this way you can see on the position what the daily price was 
		
		if (offerLine.hasValue("DailyPrice")) {
			// Falls back to 8 hours per day when no branch calendar is found or the calendar
			// reports zero or fewer hours. E.g. a unit price of 90 gives a daily price of 720.
			double workingHoursDay = 8.0;
			Projectile projectile = (Projectile) offerLine.getApplication().getComponentOfType(Projectile.class);
			ConfigDocument configDoc = projectile.getConfig();
			String branch = configDoc.getFiliale();
			Calendar calendar = projectile.getCalendar(branch);
			if (calendar!=null) {
				workingHoursDay = calendar.getWorkingHoursDay();
			} 
			if (workingHoursDay <= 0d) {
				workingHoursDay = 8.0;
			}
			offerLine.setValue("DailyPrice", unitPrice * workingHoursDay); 
		}

		if (offerLine.hasValue("AmountExternal2") && !offerLine.getValue("AmountExternal2").isNull()
				&& offerLine.hasValue("UnitPrice2")) {
			
			double externalPrice2 = offerLine.doubleValue("AmountExternal2");
			double unitPrice2 = 0d;
			// With zero hours UnitPrice2 keeps its old value, unlike UnitPrice, which is reset to
			// 0.
			if (hours != 0) {
				unitPrice2 = externalPrice2 / hours;
				offerLine.setValue("UnitPrice2", unitPrice2);
			}

		}

		
	}

	/**
	 * Keeps AmountExternalOriginal, AmountExternal and AmountExternalBase (when the field exists)
	 * equal. Callers that write only AmountExternal, such as contract and HOAI lines, leave the
	 * other two untouched.
	 */
	private void setExternalAmount(Document position, double amount) {
		position.setValue("AmountExternalOriginal", amount);
		position.setValue("AmountExternal", amount);
		if (position.hasValue("AmountExternalBase")) position.setValue("AmountExternalBase", amount);
	}


	@Override
	public void adoptHeaderRights(boolean save) throws DatastoreException,
			ApplicationException {
		HeaderUtils.adoptHeaderRights(this, save);
	}

	
}
