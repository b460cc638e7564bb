package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.User;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DatedValue;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.util.DocumentUtils;
import com.infodesire.v20.figures.constants.FigureAgeMode;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.Mail;
import com.infodesire.v20.mail.mail2.MailEnvelope;
import com.infodesire.v20.mail.mail2.base.SimpleMail;
import com.infodesire.v20.mail.mail2.base.SimpleMailEnvelope;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.recipient.EMailRecipient;
import com.infodesire.v20.mail.mail2.recipient.InternalMailRecpient;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.exception.ExceptionFormatter;

import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.modules.export.util.CRMExportUtils;
import de.norvovex.modules.externalDayRate.ExternalDayRateModule;
import de.norvovex.modules.externalDayRate.ExternalDayRateModuleConfig;
import de.norvovex.modules.hoai.FeeCalculation;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIProjectUtils;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.modules.profitFields.ProjectProfitFields;
import de.norvovex.modules.projectCurrency.ProjectCurrencyModule;
import de.norvovex.modules.projectStateHistory.ProjectStateHistoryModule;
import de.norvovex.modules.staffTransfer.StaffTransferUtils;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.ProjectManagerChangeUtil;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.pmkernel.util.SolutionUtils;
import de.norvovex.project.Project;
import de.norvovex.project.State;
import de.norvovex.project.Status;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectWorkflow.ProjectWorkflowManager;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.resolve.PeriodOutOfRange;
import de.norvovex.timedAction.event.JobActivatedEvent;
import de.norvovex.timedAction.event.NewProjectTeamMemberEvent;
import de.norvovex.tracking.invoice.AssetChangeDialog;
import de.norvovex.workflow.workflows.AdditionalManager;
import de.norvovex.workflow.workflows.OtherUnitResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;

/**
 * Action listener for the "Project" document type. Handlers are looked up by name: afterCreate,
 * beforeInsert, afterInsert, beforeUpdate, afterUpdate, beforeDelete and afterDelete are lifecycle
 * hooks, and each onChange_<Field> runs when that field is edited. Most field writes first check
 * hasValue, so the listener works with templates that lack some of the fields.
 */
public class ActionListener_Project extends DefaultTemplateActionListener {



	/**
	 * Fills defaults on a new project. A top project takes its presets from the "Projectile"
	 * customization and the current user. A subproject copies the manager list of its parent.
	 */
	public void afterCreate(java.awt.event.ActionEvent event, Document project)
			throws Exception {

		Application app = project.getApplication();

		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);
		Project projectUtil = new Project(project);
		boolean typeCommisionDefault = true;

		// A null parent link means this is a top project, so only top projects get the activity,
		// priority, manager and commission presets below.
		if (project.getValue("ParentProject").isNull()) {
			Document configProjectile = projectile
					.getCustomization("Projectile");
			// Commission defaults to effort-based unless the customization explicitly sets
			// TypeCommisionDefault to false. A missing flag counts as true.
			if (configProjectile != null
					&& configProjectile.hasValue("TypeCommisionDefault")
					&& !configProjectile.booleanValue("TypeCommisionDefault")) {
				typeCommisionDefault = false;
			}

			// A project starts passive unless ProjectActivePreset is set and true.
			if (configProjectile != null
					&& configProjectile.hasValue("ProjectActivePreset")
					&& configProjectile.booleanValue("ProjectActivePreset")) {
				project.setValue("Active",
						ProjectActivity.ACTIVE.toString());
			} else {
				// default new Project: passive
				project.setValue("Active",
						ProjectActivity.PASSIVE.toString());
			}

			if (project.getValue("Priority").isNull()) {
				project.setValue("Priority", "Priority:3");
			}

			// CostUnit is always cleared on create, even if it was filled before this hook ran.
			project.setValue("CostUnit", "");

			Document user = projectile.getUser();
			ValueList projectManagers = project
					.collectionValue("ProjectManagers");

			// The creating user becomes a manager unless NoProjectManagerPreset is set and true.
			// With no user logged in, nothing is added.
			if ((configProjectile == null || !configProjectile
					.hasValue("NoProjectManagerPreset")
					|| !configProjectile.booleanValue("NoProjectManagerPreset"))
					&& (user != null)) {
				DocumentLink managerLink = new DocumentLink(user);
				projectManagers.add(new Value(managerLink),
						(byte) 1);
			}
			if (project.hasValue("SalesPerson") && (user != null)) {
				project.setValue("SalesPerson",
						new Value(new DocumentLink(user)));
			}
			// Only runs when TypeCommisionDefault is not false, and overwrites any value already
			// in the field.
			if (typeCommisionDefault && project.hasValue("TypeCommision")) {
				project.setValue("TypeCommision", new Value("Aufwand"));
			}
		} else {
			Document parentProject = null;
			parentProject = projectUtil.getParent(true);
			if (parentProject != null) {

				ValueList projectParentManagers = project
						.collectionValue("ProjectManagers");
				// The existing list is cleared and then replaced with a copy of the parent's
				// managers, so the subproject ends up with exactly the parent's managers.
				projectParentManagers.clear();
				ValueList parentManagers = parentProject
						.collectionValue("ProjectManagers");
				projectParentManagers = new ValueListImpl(
						parentManagers);
				project.setValue("ProjectManagers", new Value(
						projectParentManagers));

			}
		}

		if (project.hasValue("DocumentCreator")) {
			Document user = projectile.getUser();
			if (user != null) {
				project.setValue("DocumentCreator", new Value(new DocumentLink(
						user)));
			}
		}
		if (project.hasValue("Created")) {
			project.setValue("Created", app.now());
		}
		if (project.hasValue("InquiryDate")) {
			project.setValue("InquiryDate", app.now());
		}
		// VAT is preset from the configured country only when the field carries the
		// InitialValueVATfromConfig property and that property is true. The tax lookup uses the
		// current time, so it picks the rate valid today.
		if (project.hasValue("ValueAddedTax")
				&& project
						.getProperty("ValueAddedTax", "InitialValueVATfromConfig") != null
				&& !project.getProperty("ValueAddedTax",
						"InitialValueVATfromConfig").isNull()
				&& project.getProperty("ValueAddedTax",
						"InitialValueVATfromConfig").booleanValue()) {
			ConfigDocument config = projectile.getConfig();
			String country = config.getCountry();
			if (country != null) {
				DocumentLink tax = projectile.getTax(country, app.now(), project);
				if (tax != null) {
					project.setValue("ValueAddedTax", tax);
				}
			}
		}

		// With PresetUnit set, the project takes the first entry of the user's Unit collection.
		// Any further units of the user are ignored.
		if (project.hasValue("Unit")
				&& project.getProperty("Unit", "PresetUnit") != null
				&& !project.getProperty("Unit", "PresetUnit").isNull()
				&& project.getProperty("Unit", "PresetUnit").booleanValue()) {
			Document employee = projectile.getUser();
			if (employee != null) {
				if (employee.hasValue("Unit")
						&& !employee.getValue("Unit").isNull()) {
					Value unit = employee.getValue("Unit").collectionValue()
							.get(0);
					project.setValue("Unit", unit);
				}
			}
		}

	}

	/**
	 * Copies commercial defaults from the selected customer. The customer is read with access
	 * control disabled, so a user who cannot see the customer still gets the defaults. Load
	 * failures are logged and the copy is skipped.
	 */
	public void onChange_Customer(java.awt.event.ActionEvent event,
			Document project) throws Exception {
		Application app = project.getApplication();
		// A blank or whitespace-only link string counts as no customer.
		if (!project.getValue("Customer").isNull()
				&& !project.stringValue("Customer").trim().equals("")) {

			Document customer = null;
			try {
				DocumentLink link = project.getValue("Customer")
						.documentLinkValue();
				link.setAccessControl(false);
				customer = app.getDocument(link);
			} catch (DatastoreException ex) {
				app.log(ex);
			} catch (AccessException ex) {
				app.log(ex);
			}

			if (customer != null) {
				Value currency = customer.getValue("Currency");
				// The customer currency is only taken when the Unit template has no Currency field
				// and the ProjectCurrency module is not installed. In those setups the currency
				// comes from the unit instead (see onChange_Unit).
				if (!app.getTemplate("Unit").hasValue("Currency")
						&& !app.hasModule(ProjectCurrencyModule.MODULE_NAME)
						&& (currency != null) && !currency.isNull()) {
					project.setValue("Currency", currency);
				}
				if (project.hasValue("TradeDiscount")
						&& customer.hasValue("TradeDiscount")) {
					project.setValue("TradeDiscount",
							customer.getValue("TradeDiscount"));
				}
				if (project.hasValue("PaymentPeriod")
						&& customer.hasValue("PaymentPeriod")) {
					project.setValue("PaymentPeriod",
							customer.getValue("PaymentPeriod"));
				}
				if (project.hasValue("SurchargeForWorkCost")
						&& customer.hasValue("SurchargeForWorkCost")) {
					project.setValue("SurchargeForWorkCost",
							customer.getValue("SurchargeForWorkCost"));
				}
				if (project.hasValue("TimeUnit")
						&& customer.hasValue("TimeUnit")) {
					project.setValue("TimeUnit", customer.getValue("TimeUnit"));
				}
				if (project.hasValue("PaymentTerms")
						&& customer.hasValue("PaymentTerms")) {
					DocumentTemplate template = app.getTemplate("Project");
					Value visibleProperty = template
							.getField("PaymentTerms").getProperty("Visible");
					
					// PaymentTerms is copied only while that field is visible in the Project
					// template. A missing Visible property counts as visible. A null customer
					// value never overwrites existing terms.
					if ((visibleProperty == null || visibleProperty.booleanValue()) && 
							!customer.getValue("PaymentTerms").isNull()){
						project.setValue("PaymentTerms",
								customer.getValue("PaymentTerms"));
					}
				}
			}
		}
		
		// Runs whether or not a customer was found, so PaymentPeriod is re-derived from the
		// financial document even when the customer was cleared.
		ProjectUtils.presetFieldFromFinancialDocument(project, "PaymentPeriod");
	}

	public void onChange_Client(java.awt.event.ActionEvent event,
			Document project) throws Exception {
		ProjectUtils.presetFieldFromFinancialDocument(project, "PaymentPeriod");
	}

	/**
	 * Keeps Year in step with the planned begin date. DateTime.get(1) is used here as the calendar
	 * year.
	 */
	public void onChange_ProjectBeginDatePlanning(java.awt.event.ActionEvent event,
			Document project) throws Exception {
		if (project.hasValue("Year")) {
			if (!project.getValue("ProjectBeginDatePlanning").isNull()) {
				DateTime beginDate = project
						.dateTimeValue("ProjectBeginDatePlanning");
				// A cleared begin date leaves Year unchanged.
				project.setValue("Year", new Value(beginDate.get(1)));
			}
		}
	}

	/**
	 * Derives DayPrice from HourlyPrice assuming an 8-hour day: 12.5 per hour gives 100 per day.
	 * onChange_DayPrice does the reverse.
	 */
	public void onChange_HourlyPrice(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		Application app = project.getApplication();
		if (project.hasValue("DayPrice")) {
			// Actions are turned off around the save so that setting DayPrice does not fire
			// onChange_DayPrice, which would write HourlyPrice back and loop. If save throws,
			// actions stay off, because nothing restores them on that path.
			app.getDatastore("Default").activateActions(false);

			if (!project.getValue("HourlyPrice").isNull()) {
				project.setValue("DayPrice", project.doubleValue("HourlyPrice") * 8.0);
			} else {
				// A cleared hourly price clears the day price too. Value((byte)2) is used here as
				// the empty value.
				project.setValue("DayPrice", new Value((byte) 2));
			}

			project.save(false);
			app.getDatastore("Default").activateActions(true);
		}

	}

	/**
	 * Pushes descriptive and planning fields from the project into its linked SalesPipeline
	 * record. This only happens when the SalesPipeline field's SetSalesPipelineValues property is
	 * true; it defaults to "0", i.e. off.
	 */
	public void onChange_SalesPipelineTransfer(java.awt.event.ActionEvent event,
			Document document) throws Exception {

		Application app = document.getApplication();

		if (document.hasValue("SalesPipeline")
				&& !document.getValue("SalesPipeline").isNull()) {
			if (document
					.getProperty("SalesPipeline", "SetSalesPipelineValues",
							new Value("0")).booleanValue()) {
				try {
					Document salesPipeline = app.load(document
							.documentLinkValue("SalesPipeline"));
					salesPipeline.setValue("Description",
							document.getValue("Description"));
					// Field names differ between the two documents: LossReason goes to
					// EventualLossOfferReason, ProjectCategory to Category, and Note to Notes.
					salesPipeline.setValue("EventualLossOfferReason",
							document.getValue("LossReason"));
					salesPipeline.setValue("Category",
							document.getValue("ProjectCategory"));
					salesPipeline.setValue("ProjectBegin",
							document.getValue("ProjectBeginDatePlanning"));
					salesPipeline.setValue("ProjectEnd",
							document.getValue("ProjectEndDatePlanning"));
					salesPipeline.setValue("Notes", document.getValue("Note"));
					salesPipeline.setValue("ProjectTimePlanning",
							document.getValue("ProjectTimePlanning"));
					salesPipeline.setValue("Unit", document.getValue("Unit"));
					salesPipeline.setValue("ProjectManagers",
							document.getValue("ProjectManagers"));
					salesPipeline.setValue("ProjectFolderPath",
							document.getValue("ProjectFolderPath"));

					// Load and save errors are only logged, so the project edit still succeeds
					// when the pipeline record cannot be updated.
					salesPipeline.save(true, false);
				} catch (DataNotFoundException e) {
					app.log(e);
				} catch (DatastoreException e) {
					app.log(e);
				} catch (ApplicationException e) {
					app.log(e);
				}
			}
		}
	}

	/**
	 * Reverse of onChange_HourlyPrice, using the same 8-hour day: 100 per day gives 12.5 per hour.
	 * Actions are disabled for the same reason, to stop the two handlers triggering each other.
	 */
	public void onChange_DayPrice(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		Application app = project.getApplication();
		if (project.hasValue("HourlyPrice")) {
			app.getDatastore("Default").activateActions(false);

			if (!project.getValue("DayPrice").isNull()) {
				project.setValue("HourlyPrice", project.doubleValue("DayPrice") / 8.0);
			} else {
				project.setValue("HourlyPrice", new Value((byte) 2));
			}

			project.save(false);
			app.getDatastore("Default").activateActions(true);
		}
	}

	public void onChange_Subcontractor(java.awt.event.ActionEvent event,
			Document project) throws Exception {
	}

	/**
	 * Derives cost center, profit center, content manager and currency from the selected unit.
	 */
	public void onChange_Unit(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		// CostCenter and ProfitCenter are copied only when the unit defines both fields. Null
		// values on the unit never clear the project's values.
		if (project.hasValue("ProfitCenter") && !project.getValue("Unit").isNull()) {
			Document unitDoc = project.followLink("Unit", false);
			if (unitDoc.hasValue("CostCenter") && unitDoc.hasValue("ProfitCenter")) {
				if (!unitDoc.getValue("CostCenter").isNull()) {
					project.setValue("CostCenter", unitDoc.getValue("CostCenter"));
				}

				if (!unitDoc.getValue("ProfitCenter").isNull()) {
					project.setValue("ProfitCenter", unitDoc.getValue("ProfitCenter"));
				}
			}
		}

		// SetManagerFromUnit defaults to true. The first unit manager becomes ContentManager; an
		// empty manager list leaves the field unchanged.
		if (project.hasValue("ContentManager")
				&& project.getProperty("ContentManager", "SetManagerFromUnit",
						new Value(true)).booleanValue()
				&& !project.getValue("Unit").isNull()) {
			Document unitDoc = project.followLink("Unit", false);
			if (unitDoc.hasValue("UnitManagers")) {
				ValueList managers = unitDoc.collectionValue("UnitManagers");
				Value manager = null;
				if (managers.size() > 0) {
					manager = managers.get(0);
				}
				if (manager != null) {
					project.setValue("ContentManager", manager);
				}
			}
		}
		Application app = project.getApplication();
		if (app.getTemplate("Unit").hasValue("Currency")) {
			// Fills the unit currency only into an empty Currency field, so an existing currency
			// is kept. A unit that cannot be loaded is silently ignored.
			if (!project.get("Unit").isNull() && project.get("Currency").isNull()) {
				try {
					Document unit = app.load(project.documentLinkValue("Unit"));
					project.set("Currency", unit.get("Currency"));
				} catch (DataNotFoundException ex) {
					// do nothing
				}
			}
		}

		boolean multiCurrency2 = app.hasModule("MultiCurrency2");
		if (multiCurrency2) {
			if (app.getTemplate("Unit").hasValue("Currency")) {
				if (!project.get("Unit").isNull()) {
					try {
						Document unit = app.load(project.documentLinkValue("Unit"));
						// Under MultiCurrency2 both currencies are overwritten from the unit, but
						// only before the first save. After that, changing the unit no longer
						// changes currencies.
						if (project.getChangeState().notPersistent()) {
							project.set("ProjectCurrency", unit.get("Currency"));
							project.set("Currency", unit.get("Currency"));
						}

					} catch (DataNotFoundException ex) {
						// do nothing
					}
				}
			}
		}
	}

	/**
	 * When the billing type of a saved project changes, InclArrAndDepDay is reset: true for "flat
	 * price", false for any other type. New projects and unchanged values leave the flag alone.
	 */
	public void onChange_BillingType(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		Boolean inclusiveArrAndDepDay = null;
		Document oldProject = null;
		if (project.getChangeState().isPersistent()) {
			oldProject = this.loadOldVersion(project);
			if (oldProject != null) {
				Value oldRate = oldProject.getValue("BillingType");
				Value newRate = project.getValue("BillingType");

				// compareTo with mode 1 is used here as "differs from".
				if (oldRate.compareTo((byte) 1, newRate)) {
					if (newRate.toString().equals("flat price")) {
						inclusiveArrAndDepDay = new Boolean(true);
					} else {
						inclusiveArrAndDepDay = new Boolean(false);
					}
				}
			}
		}

		if ((inclusiveArrAndDepDay != null)
		&& project.hasValue("InclArrAndDepDay")) {
			project.setValue("InclArrAndDepDay",
					inclusiveArrAndDepDay.booleanValue());
		}
	}

	/**
	 * Recomputes the exchange Rate after a currency change, unless the user edited the rate by
	 * hand in the same change. A hand-edited rate is kept.
	 */
	public void onChange_Currency(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		Application app = project.getApplication();
		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);

		boolean rateChanged = false;
		Document oldProject = null;
		// For a saved project, a manual edit is detected by comparing the rate with the stored
		// version. A new project counts as manually edited when its rate is anything but 1.0.
		if (project.getChangeState().isPersistent()) {
			// remember whether rate was set manually to keep it after currency
			// has changed
			oldProject = this.loadOldVersion(project);
			if (oldProject != null) {
				Value oldRate = oldProject.getValue("Rate");
				Value newRate = project.getValue("Rate");

				if (oldRate.compareTo((byte) 1, newRate)) {
					rateChanged = true;
				}
			}
		} else if (project.doubleValue("Rate") != 1.0) {
			rateChanged = true;
		}

		boolean calculateRate = true;

		Document customConfig = projectile.getCustomization("Projectile");
		// The customization value "dontCalculate" turns automatic rate calculation off.
		if (customConfig != null
				&& customConfig.hasValue("CalculateProjectCurrencyRate")
				&& !customConfig.getValue("CalculateProjectCurrencyRate")
						.isNull()
				&& customConfig.stringValue("CalculateProjectCurrencyRate")
						.equals("dontCalculate")) {
			calculateRate = false;
		}

		if (calculateRate && !rateChanged) {

			if (project.getValue("Currency").documentLinkValue() != null) {

				// get printconstant of project currency
				Currency currency = projectile
						.getCurrencyByLink(project.getValue("Currency")
								.documentLinkValue());

				if (currency != null) {
					double rate = 0.0;
					// The rate converts 1 unit of the source currency into the project currency,
					// using today's exchange table. The source is the default currency, or the
					// ProjectCurrency under MultiCurrency2.
					String fromCurrency = projectile.getDefaultCurrency()
							.getPrintConstant();
					
					boolean multiCurrency2 = app.hasModule("MultiCurrency2");
					if (multiCurrency2 && project.hasValue("ProjectCurrency")
							&& !project.getValue("ProjectCurrency").isNull()) {

						Currency projectCurrency =  projectile
								.getCurrencyByLink(project
										.getValue("ProjectCurrency")
										.documentLinkValue());
						
						if (projectCurrency != null){
							fromCurrency = projectCurrency.getPrintConstant();
						}
						
					}
					// Under MultiCurrency2, an empty rate is left empty rather than calculated.
					if (!multiCurrency2 || (!project.getValue("Rate").isNull())) {
						String toCurrency = currency.getPrintConstant();

						MoneyExchange moneyExchange = projectile
								.getMoneyExchange();

						// If no exchange rate exists, the error is logged and the rate is set to
						// 0.0.
						try {
							rate = moneyExchange.convert(1.0, fromCurrency,
									toCurrency, new DateTime());
						} catch (NoExchangeRateException ex) {
							app.log(ex);
						}

						if (currency != null) {
							project.setValue("Rate", rate);
						}
					}
				}

				// set rates & currency of subprojects
				if ((customConfig != null)
						&& customConfig.hasValue("CommerzbankRelease")
						&& customConfig.booleanValue("CommerzbankRelease")) {

					Project projectUtil = new Project(project);
					CollectionDocument subprojects = projectUtil.getSubprojects(
							true, false);
					for (int i = 0; i < subprojects.getDocumentCount(); i++) {
						Document subproject = subprojects.getDocument(i);
						// set currency of subproject to currency of parent
						subproject.reload();
						try {
							subproject.setValue("Currency",
									project.getValue("Currency"));
							// Actions are off around each subproject save so that the nested
							// listeners do not cascade; they are switched back on also when the
							// save throws.
							app.getDatastore("Default").activateActions(false);
							subproject.save(true);
							app.getDatastore("Default").activateActions(true);

						} catch (DatastoreException ex) {
							app.log(ex);
							app.getDatastore("Default").activateActions(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Under MultiCurrency2, Rate is forced to 1.0 when the project currency equals the currency.
	 * In every case the resulting rate is then copied into all subprojects.
	 */
	public void onChange_Rate(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		Application app = project.getApplication();

		// rate is 1 if project currency and currency are the same
		boolean multiCurrency2 = app.hasModule("MultiCurrency2");
		if (multiCurrency2) {
			if (!project.getValue("Currency").isNull()
					&& !project.getValue("ProjectCurrency").isNull()) {
			Projectile projectile = (Projectile) app
					.getComponentOfType(Projectile.class);
			Currency currency = projectile.getCurrencyByLink(project
					.getValue("Currency").documentLinkValue());

			Currency defaultCurrency = projectile.getDefaultCurrency();

			// ProjectCurrency replaces the default currency as the source. Access control is
			// disabled so that the lookup works regardless of the user's rights.
			if (project.hasValue("ProjectCurrency")) {
				DocumentLink currencyLink = project
						.documentLinkValue("ProjectCurrency");
				currencyLink.setAccessControl(false);
				defaultCurrency = projectile.getCurrencyByLink(currencyLink);

			}

			String fromCurrency = defaultCurrency.getPrintConstant();
			String toCurrency = currency.getPrintConstant();

			if (!J.isNull(fromCurrency) && !J.isNull(toCurrency)) {
				if (fromCurrency.equals(toCurrency)) {
					project.setValue("Rate", 1.0);
				}
			}
			}
		}
		// set rates & currency of subprojects
		Project projectUtil = new Project(project);
		CollectionDocument subprojects = projectUtil.getSubprojects(true, false);
		for (int i = 0; i < subprojects.getDocumentCount(); i++) {
			Document subproject = subprojects.getDocument(i);
			// set rate of subproject to rate of parent
			subproject.reload();
			try {
				subproject.setValue("Rate", project.getValue("Rate"));
				app.getDatastore("Default").activateActions(false);
				subproject.save(true);
				app.getDatastore("Default").activateActions(true);

			} catch (DatastoreException ex) {
				app.log(ex);
				app.getDatastore("Default").activateActions(true);
			}
		}
	}

	/**
	 * When a new project gets a parent, a large set of fields is copied from the parent. Planning
	 * dates and Subcontractor are only filled if empty; most other fields are overwritten. Saved
	 * projects skip the copy, but still refresh level, decision board and surcharge below.
	 */
	public void onChange_ParentProject(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		Application app = project.getApplication();
		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);
		Project projectUtil = new Project(project);
		// The parent is read here, before the persistence check, because the TypeCommissionEffort
		// step near the end uses it for saved projects too. If there is no parent, that step
		// is skipped.
		Document parentProject = projectUtil.getParent(true);

		if (project.getChangeState().notPersistent()) {
			if (project.getValue("ParentProject").documentLinkValue() != null) {

				projectUtil = new Project(project);
				parentProject = projectUtil.getParent(true);

				Value active = parentProject.getValue("Active");

				Value external = parentProject.getValue("External");

				Value begin = parentProject.getValue("ProjectBeginDatePlanning");

				Value end = parentProject.getValue("ProjectEndDatePlanning");

				Value costCenter = parentProject.getValue("CostCenter");

				Value category = parentProject.getValue("Category");

				Value priority = parentProject.getValue("Priority");

				Value customer = parentProject.getValue("Customer");

				Value contact = parentProject.getValue("Contact");

				Value contact2 = parentProject.getValue("Contact2");

				Value currency = parentProject.getValue("Currency");

				if (project.hasValue("Active")) {
					project.setValue("Active", active);
				}
				project.setValue("External", external);

				if (project.getValue("ProjectBeginDatePlanning").isNull()) {
					project.setValue("ProjectBeginDatePlanning", begin);
				}

				if (project.getValue("ProjectEndDatePlanning").isNull()) {
					project.setValue("ProjectEndDatePlanning", end);
				}

				project.setValue("CostCenter", costCenter);

				project.setValue("Category", category);

				project.setValue("Priority", priority);

				project.setValue("Customer", customer);
				project.setValue("Contact", contact);
				project.setValue("Contact2", contact2);

				project.setValue("Currency", currency);

				if (project.hasValue("Unit")) {
					project.setValue("Unit", parentProject.getValue("Unit"));
				}

				if (project.hasValue("OrderNumber")) {
					// OrderNumber is inherited unless its CopyToDuplicate property is set to
					// false.
					Value copy = project.getProperty("OrderNumber",
							"CopyToDuplicate");
					if ((copy == null) || copy.booleanValue()) {
						project.setValue("OrderNumber",
								parentProject.getValue("OrderNumber"));
					}
				}

				if (project.hasValue("PartnerCustomer")
						&& project.hasValue("PartnerContact")) {
					project.setValue("PartnerCustomer",
							parentProject.getValue("PartnerCustomer"));
					project.setValue("PartnerContact",
							parentProject.getValue("PartnerContact"));
				}

				project.setValue("Rate", parentProject.getValue("Rate"));

				project.setValue("Category2",
						parentProject.getValue("Category2"));

				project.setValue("Category3",
						parentProject.getValue("Category3"));

				// In HOAI installations, work-stage projects keep their own Category4. Every other
				// project inherits it from the parent.
				if (app.hasModule(HOAIModule.MODULE_NAME)) {
					if (!HOAIUtils.isWorkStageProject(app, project)) {
						project.setValue("Category4",
								parentProject.getValue("Category4"));
					}
				} else {
					project.setValue("Category4",
							parentProject.getValue("Category4"));
				}

				project.setValue("Category5",
						parentProject.getValue("Category5"));

				// Probability is inherited unless the template sets DontInheritProbability to
				// true.
				if ((project.getProperty("DontInheritProbability") == null)
						|| !project.getProperty("DontInheritProbability")
								.booleanValue()) {
					project.setValue("Probability",
							parentProject.getValue("Probability"));
				}

				if (app.hasModule(ExternalDayRateModule.MODULE_NAME)) {
					project.setValue("ExternalDayRateType",
							parentProject.getValue("ExternalDayRateType"));
					project.setValue("ExternalDayRate",
							parentProject.getValue("ExternalDayRate"));
					project.setValue("ExternalDayRateHours",
							parentProject.getValue("ExternalDayRateHours"));
				}

				Document configProjectile = projectile
						.getCustomization("Projectile");
				if ((configProjectile != null)
						&& configProjectile.hasValue("CommerzbankRelease")
						&& configProjectile.booleanValue("CommerzbankRelease")) {
					if (parentProject.hasValue("Account")
							&& !parentProject.getValue("Account").isNull()) {
						project.setValue("Account",
								parentProject.getValue("Account"));
					}
					if (parentProject.hasValue("Branch")
							&& !parentProject.getValue("Branch").isNull()) {
						project.setValue("Branch",
								parentProject.getValue("Branch"));
					}
					if (parentProject.hasValue("Filiale")
							&& !parentProject.getValue("Filiale").isNull()) {
						project.setValue("Filiale",
								parentProject.getValue("Filiale"));
					}
					if (parentProject.hasValue("Country")
							&& !parentProject.getValue("Country").isNull()) {
						project.setValue("Country",
								parentProject.getValue("Country"));
					}
				}
				if (project.hasValue("CostUnit")
						&& !parentProject.getValue("CostUnit").isNull()) {
					Value costUnit = parentProject.getValue("CostUnit");
					project.setValue("CostUnit", costUnit);
				}

				if (project.hasValue("EarningsAccount")
						&& !parentProject.getValue("EarningsAccount").isNull()) {
					project.setValue("EarningsAccount",
							parentProject.getValue("EarningsAccount"));
				}

				if (project.hasValue("ProjectAttribute")) {
					project.setValue("ProjectAttribute",
							parentProject.getValue("ProjectAttribute"));
				}

				ValueList projectParentManagers = project
						.collectionValue("ProjectManagers");
				projectParentManagers.clear();
				ValueList parentManagers = parentProject
						.collectionValue("ProjectManagers");
				// The project's managers are replaced with a copy of the parent's managers, so the
				// child ends up with exactly the parent's list.
				projectParentManagers = new ValueListImpl(parentManagers);
				project.setValue("ProjectManagers", new Value(
						projectParentManagers));

				if (project.hasValue("Employer")) {
					if (!parentProject.getValue("Employer").isNull()) {

						Value employer = parentProject.getValue("Employer");
						project.setValue("Employer", employer);
					}
					// When an Employer field exists, Category is copied again here. That is the
					// same value already written a few lines above.
					project.setValue("Category",
							parentProject.getValue("Category"));
				}
				if (parentProject.hasValue("Subcontractor")
						&& !parentProject.getValue("Subcontractor").isNull()
						&& project.getValue("Subcontractor").isNull()) {
					project.setValue("Subcontractor",
							parentProject.getValue("Subcontractor"));
				}

				if (parentProject.hasValue("ContractCategory")
						&& !parentProject.getValue("ContractCategory")
								.isNull()) {
					project.setValue("ContractCategory",
							parentProject.getValue("ContractCategory"));
				}
				if (parentProject.hasValue("ContractType")
						&& !parentProject.getValue("ContractType").isNull()) {
					project.setValue("ContractType",
							parentProject.getValue("ContractType"));
				}
				if (parentProject.hasValue("PaymentPeriod")
						&& !parentProject.getValue("PaymentPeriod").isNull()) {
					project.setValue("PaymentPeriod",
							parentProject.getValue("PaymentPeriod"));
				}
				if (parentProject.hasValue("LimitTimeTracking")) {
					project.setValue("LimitTimeTracking",
							parentProject.getValue("LimitTimeTracking"));
				}

				if (parentProject.hasValue("LimitTimeProcess")) {
					project.setValue("LimitTimeProcess",
							parentProject.getValue("LimitTimeProcess"));
				}
				if (parentProject.hasValue("LimitTimeProject")) {
					project.setValue("LimitTimeProject",
							parentProject.getValue("LimitTimeProject"));
				}
				if (parentProject.hasValue("PaymentTerms")
						&& !parentProject.getValue("PaymentTerms").isNull()) {
					project.setValue("PaymentTerms",
							parentProject.getValue("PaymentTerms"));
				}
				if (parentProject.hasValue("ContentManager")
						&& !parentProject.getValue("ContentManager").isNull()) {
					project.setValue("ContentManager",
							parentProject.getValue("ContentManager"));
				}

				if (parentProject.hasValue("BillingType")
						&& !parentProject.getValue("BillingType").isNull()) {
					project.setValue("BillingType",
							parentProject.getValue("BillingType"));
				}

				if (parentProject.hasValue("BillingFlatAmount")
						&& !parentProject.getValue("BillingFlatAmount")
								.isNull()) {
					project.setValue("BillingFlatAmount",
							parentProject.getValue("BillingFlatAmount"));
				}

				if (parentProject.hasValue("Type")
						&& !parentProject.getValue("Type").isNull()) {
					project.setValue("Type", parentProject.getValue("Type"));
				}

				if (parentProject.hasValue("TypeOfProject")
						&& !parentProject.getValue("TypeOfProject")
						.isNull()) {
					project.setValue("TypeOfProject", parentProject.getValue("TypeOfProject"));
				}
				
				if (parentProject.hasValue("ValueAddedTax")
						&& !parentProject.getValue("ValueAddedTax").isNull()) {
					project.setValue("ValueAddedTax",
							parentProject.getValue("ValueAddedTax"));
				}

			}

		}

		// The level is recomputed on every parent change, including changes to saved projects.
		if (project.hasValue("ProjectLevel")) {
			int level = projectUtil.getProjectLevel();
			project.setValue("ProjectLevel", level);
		}

		// The decision board is only copied from the parent while the project's own board is still
		// empty.
		if (project.hasValue("DecisionBoard")
				&& project.getValue("DecisionBoard").isNull()) {
			if (project.hasValue("ParentProject")
					&& !project.getValue("ParentProject").isNull()) {
				insertDecisionBoard(project);
			}
		}

		// Only runs when a surcharge is already set on a new project. The DefaultProjectSurcharge
		// flag then replaces it with Value((byte)8), which is used here as the empty value.
		if (project.hasValue("ProjectSurcharge")
				&& !project.getValue("ProjectSurcharge").isNull()) {
			if (project.getChangeState().notPersistent()) {
				Document configProjectile = projectile
						.getCustomization("Projectile");
				// getCustomization can return null, so it is tested first.
				if (configProjectile != null
						&& configProjectile.hasValue("DefaultProjectSurcharge")) {
					project.setValue("ProjectSurcharge", new Value(
							(byte) 8));
				}
			}
		}

		// For effort-based commission ("Aufwand"), TypeCommissionEffort comes from the parent,
		// unless the parent's value is null.
		if (project.hasValue("TypeCommissionEffort")) {
			if (!project.getValue("TypeCommision").isNull()
					&& project.stringValue("TypeCommision").equals("Aufwand")) {
				if (parentProject != null
						&& !parentProject.getValue("TypeCommissionEffort").isNull()) {
					project.setValue("TypeCommissionEffort",
							parentProject.getValue("TypeCommissionEffort"));
				}
			}
		}
		update(project);
	}

	/**
	 * Keeps the TopProject link pointing at the root of the hierarchy. If no top project is found,
	 * the field is left unchanged.
	 */
	public void onChange_Project(java.awt.event.ActionEvent event,
			Document project) throws Exception {
		Project projectUtil = new Project(project);
		Document topProject = projectUtil.getTopProject(false);

		if (topProject != null) {
			if (project.hasValue("TopProject")) {
				if (topProject != null) {
					project.setValue("TopProject", new Value(
							new DocumentLink(topProject)));
				}
			}
		}
	}

	// hands the risk percentages down to all subprojects
	public void onChange_RiskPercent(java.awt.event.ActionEvent event,
			Document project) throws Exception {
		Application app = project.getApplication();
		Project projectUtil = new Project(project);
		CollectionDocument subprojects = projectUtil
				.getSubprojects(true, false);
		for (int i = 0; i < subprojects.getDocumentCount(); i++) {
			Document subproject = subprojects.getDocument(i);
			// set risk field of subproject to risk field of parent
			subproject.reload();
			try {
				subproject.setValue("RiskJobEstimationPercent",
						project.getValue("RiskJobEstimationPercent"));
				subproject.setValue("RiskBudgetPercent",
						project.getValue("RiskBudgetPercent"));
				app.getDatastore("Default").activateActions(false);
				subproject.save(true);
				app.getDatastore("Default").activateActions(true);

			} catch (DatastoreException ex) {
				app.log(ex);
				app.getDatastore("Default").activateActions(true);
			}

		}

	}

	/**
	 * The HOAI fee handlers all delegate to HOAIProjectUtils. The string tells the calculation
	 * which input field changed; "All" recalculates every fee field.
	 */
	public void onChange_Adoption(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.feeCostFieldsCalculation(project, "Adoption");
	}

	public void onChange_Estimation(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.feeCostFieldsCalculation(project, "Estimation");
	}

	public void onChange_Calculation(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.feeCostFieldsCalculation(project, "Calculation");
	}

	public void onChange_Agreement(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.feeCostFieldsCalculation(project, "Agreement");
	}

	public void onChange_Determining(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.feeCostFieldsCalculation(project, "Determining");
	}

	public void onChange_Hectare(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.feeCostFieldsCalculation(project, "Hectare");
	}

	public void onChange_FeeCalculateAllFields(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.feeCostFieldsCalculation(project, "All");
	}

	public void onChange_FeeBudgetCalculation(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.onlyObjectGroupCalculation(project);
	}

	public void onChange_ObjectGroup(java.awt.event.ActionEvent event,
			Document project) {
		HOAIProjectUtils.onlyObjectGroupCalculation(project);
	}

	/**
	 * onChange Operation inherit the field EarningsAccount henceforth to sub
	 * and job
	 * 
	 * @param project
	 */
	public void onChange_Account(java.awt.event.ActionEvent event,
			Document project) throws Exception {
		Project projectUtil = new Project(project);
		CollectionDocument subprojects = projectUtil.getSubprojects(true, false);
		for (int i = 0; i < subprojects.getDocumentCount(); i++) {
			Document subproject = subprojects.getDocument(i);
			subproject.setValue("EarningsAccount",
					project.getValue("EarningsAccount"));
			subproject.save(true, false);
		}

		CollectionDocument jobs = projectUtil.getJobs(true, false);
		for (int ii = 0; ii < jobs.getDocumentCount(); ii++) {
			Document job = jobs.getDocument(ii);
			job.setValue("EarningsAccount", project.getValue("EarningsAccount"));
			job.save(true, false);
		}

	}

	/**
	 * onChange Operation inherit the field ValueAddedTax to the subprojects
	 * 
	 * @param project
	 */
	public void onChange_VAT(java.awt.event.ActionEvent event,
			Document project) throws Exception {
		Project projectUtil = new Project(project);
		CollectionDocument subprojects = projectUtil.getSubprojects(true, false);
		for (int i = 0; i < subprojects.getDocumentCount(); i++) {
			Document subproject = subprojects.getDocument(i);
			subproject.setValue("ValueAddedTax",
					project.getValue("ValueAddedTax"));
			subproject.save(true, false);
		}
	}

	/**
	 * Validates the project before save. Checks are collected into a single DocumentValidity,
	 * which starts as null and means "valid". The method also has side effects: it sets
	 * Description, sums risks, runs the parent check and recalculates currencies.
	 */
	@Override
	public boolean validityChecking(java.awt.event.ActionEvent event,
			Document project) {

		Application app = project.getApplication();
		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);

		if (project.hasValue("DevelopmentPlace")
				&& project.hasValue("MethodTitle")) {
			if (!project.getValue("DevelopmentPlace").isNull()
					&& !project.getValue("MethodTitle").isNull()) {
				// Only a top project gets its Description built as "DevelopmentPlace MethodTitle".
				// For example, "Berlin" and "Survey" give "Berlin Survey".
				if ((project.getValue("ParentProject").isNull())) {
					String projectDescription = project
							.stringValue("DevelopmentPlace")
							+ " "
							+ project.stringValue("MethodTitle");
					project.setValue("Description", projectDescription);
				}
			}
		}

		DocumentValidator checker = new DocumentValidator();

		DocumentValidity validity = checker.validate(project);

		// acceptChange may reset ParentProject, so it must run before the validity of the project
		// is merged in below.
		acceptChange(event, project);

		if (validity == null) {
			validity = project.getValidity();
		} else {
			validity.add(project.getValidity());
		}

		summarizeRisks(project);

		Document oldProject = null;

		// RCContext must parse as an int. For example, "12" passes and "12a" is marked as an
		// error.
		if (project.hasValue("RCContext")
				&& !J.isNull(project.getValue("RCContext"))) {
			try {
				Integer.parseInt(project.getValue("RCContext").stringValue());
			} catch (NumberFormatException e) {
				project.markError("RCContext",
						Loc.error("Only Integer Values allowed "));
			}
		}

		// A saved project may only go back from a non-passive state to passive if the workflow
		// allows it, or if both its recorded time and its state figure are 0. Otherwise Active is
		// reset to the stored value.
		if (project.getChangeState().isPersistent()) {
			oldProject = this.loadOldVersion(project);
			if (oldProject != null) {
				Value oldActivity = oldProject.getValue("Active");
				Value newActivity = project.getValue("Active");

				if (!oldActivity.compareTo(
						(byte) 0,
						new Value(ProjectActivity.PASSIVE.toString()))) {
					if (newActivity.compareTo((byte) 0, new Value(
							ProjectActivity.PASSIVE.toString()))) {
						ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) app
								.getComponentOfType(ProjectWorkflowConfig.class);

						boolean allow = false;

						if (projectWorkflowConfig.getAllowBackToPassive()) {
							allow = true;
						} else {
							Status status = new Project(project).getTime(
									true,
									false,
									new Hashtable(),
									false);

							double actualTime = 0;
							actualTime = status.getTime().doubleValue();

							double state = 0;
							state = status.getState().doubleValue();

							if ((actualTime == 0) && (state == 0)) {
								allow = true;
							}
						}
						
						if (!allow) {
							project.setValue("Active", oldActivity);
							// Several checks below only add their message when no validity exists
							// yet. Once an earlier check has failed, these later messages are
							// dropped.
							if (validity == null) {
								validity = new DocumentValidity(project,
										(byte) 2, null);

								validity.invalidateField(
										"Active",
										(byte) 2,
										app.getCaption("Validity",
												"Activity of project cannot be changed back to passiv since project time has already been recorded"));

							}
						}
					}
				}
			}
		}

		int countManagers = 0;

		boolean managerMustBeSet = true;

		// A "Null" property of true on ProjectManagers allows a top project without managers.
		// Subprojects never need one.
		Value mustProperty = project.getProperty("ProjectManagers", "Null");

		if (mustProperty != null) {
			managerMustBeSet = !mustProperty.booleanValue();
		}

		countManagers = project.collectionValue("ProjectManagers").size();
		if ((project.getValue("ParentProject").documentLinkValue() == null)) {
			if ((countManagers < 1) && managerMustBeSet) {
				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 2, null);

					validity.invalidateField("ProjectManagers",
							(byte) 2,
							app.getCaption("Validity",
									"Project must have at least one manager"));

				}
			}
		}

		DateTime begin = new DateTime(project.getValue(
				"ProjectBeginDatePlanning").dateValue());
		DateTime end = new DateTime(project.getValue(
				"ProjectEndDatePlanning").dateValue());

		Value priority = project.getValue("Priority");

		// compare returns a positive number when begin lies after end.
		if ((begin.compare(end)) > 0) {

			if (validity == null) {
				validity = new DocumentValidity(project,
						(byte) 2, null);

				validity.invalidateField("ProjectEndDatePlanning",
						(byte) 2,
						app.getCaption("Validity",
								"Dates of begin and end of project in wrong order"));

			}
		}

		DateTime targetBegin = null;

		if (project.hasValue("TargetBegin")
				&& !project.getValue("TargetBegin").isNull()) {
			targetBegin = new DateTime(project.getValue("TargetBegin")
					.dateValue());
		}

		DateTime targetEnd = null;

		if (project.hasValue("TargetEnd")
				&& !project.getValue("TargetEnd").isNull()) {
			targetEnd = new DateTime(project.getValue("TargetEnd")
					.dateValue());
		}

		if ((targetBegin != null) && (targetEnd != null)) {
			if ((targetBegin.compare(targetEnd)) > 0) {
				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 2, null);

				} else {
					validity.add(project.getValidity());
				}
				validity.invalidateField("TargetEnd",
						(byte) 2,
						"Dates of target begin and target end in wrong order");
			}
		}

		DateTime contractStartDate = null;

		if (project.hasValue("ContractStartDate")
				&& !project.getValue("ContractStartDate").isNull()) {
			contractStartDate = new DateTime(project.getValue(
					"ContractStartDate").dateValue());
		}

		DateTime contractEndDate = null;

		if (project.hasValue("ContractEndDate")
				&& !project.getValue("ContractEndDate").isNull()) {
			contractEndDate = new DateTime(project.getValue(
					"ContractEndDate").dateValue());
		}

		if ((contractStartDate != null) && (contractEndDate != null)) {
			if ((contractStartDate.compare(contractEndDate)) > 0) {
				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 2, null);

				} else {
					validity.add(project.getValidity());
				}

				validity.invalidateField("ContractEndDate",
						(byte) 2,
						"Dates of begin and end in wrong order");
			}
		}

		// The InternalProject field, when present, overrides External. It is the inverse:
		// InternalProject true means not external.
		boolean external = project.booleanValue("External");
		if (project.hasValue("InternalProject")) {
			external = !project.booleanValue("InternalProject");
		}

		if (external) {
			// NullByExternalNotAllowed defaults to "1", so an external project needs a customer
			// unless the template says otherwise.
			boolean nullByExternalNotAllowed = project.getProperty(
					"Customer", "NullByExternalNotAllowed",
					new Value("1")).booleanValue();

			if ((project.getValue("Customer").documentLinkValue() == null)
					&& nullByExternalNotAllowed) {
				if (validity == null) {
					String message = app
							.getCaption("Validity",
									"External projects must have a reference to a customer");
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);

					} else {
						validity.add(project.getValidity());
					}
					validity.invalidateField("Customer",
							(byte) 2, message);
				}
			}

			if (project.hasValue("PaymentPeriod")) {
				if (project.getValue("PaymentPeriod").isNull()) {
					ProjectActivity projectActivity = ProjectActivity
							.forName(project.stringValue("Active"));
					
					boolean mustBeSetByActiveExternalProjects = false;
					// The PaymentPeriod check only runs when the MustBeSetByActiveExternalProjects
					// property exists. If the property is false, every external project needs a
					// payment period. If it is true, only active ones do.
					if(project.getProperty("PaymentPeriod", "MustBeSetByActiveExternalProjects")!=null){
						mustBeSetByActiveExternalProjects = project.getProperty("PaymentPeriod", "MustBeSetByActiveExternalProjects").booleanValue();
						if(!mustBeSetByActiveExternalProjects){
							if (validity == null) {
								String message = app
										.getCaption("Validity",
												"For external projects the payment period must be set");
								if (validity == null) {
									validity = new DocumentValidity(project,
											(byte) 2, null);

								} else {
									validity.add(project.getValidity());
								}
								validity.invalidateField("PaymentPeriod",
										(byte) 2, message);
							}
						} else if(projectActivity == ProjectActivity.ACTIVE){
							if (validity == null) {
								String message = app
										.getCaption("Validity",
												"For active external projects the payment period must be set");
								if (validity == null) {
									validity = new DocumentValidity(project,
											(byte) 2, null);

								} else {
									validity.add(project.getValidity());
								}
								validity.invalidateField("PaymentPeriod",
										(byte) 2, message);
							}
						}
						
					}
				}
			}
		}

		if (project.getChangeState().isPersistent()) {

			// Passes the stored version so that checkParent need not reload it.
			validity = checkParent(project, oldProject, validity);

		}

		DocumentTemplate template = app.getTemplate("Project");

		DocumentLink parentLink = project.documentLinkValue("ParentProject");

		Document parent = null;

		if (parentLink != null) {
			// The parent is loaded with access control disabled, so these checks also run for
			// users who cannot see the parent. Load errors are logged, and the parent checks are
			// skipped.
			try {
				parentLink.setAccessControl(false);
				parent = app.getDocument(parentLink);
			} catch (DatastoreException ex) {
				app.log(ex);
			} catch (AccessException ex) {
				app.log(ex);
			}

			boolean checkPriority = true;

			Value checkProperty = template.getField("Priority").getProperty(
					"CheckPriority");

			// CheckPriority defaults to true. The same flag also controls the PeriodOutOfRange
			// date check.
			if (checkProperty != null) {
				checkPriority = checkProperty.booleanValue();
			}

			if ((parent != null) && checkPriority) {

				DateTime parentStart = new DateTime(parent.getValue(
						"ProjectBeginDatePlanning").dateValue());
				DateTime parentEnd = new DateTime(parent.getValue(
						"ProjectEndDatePlanning").dateValue());

				Value topPriority = parent.getValue("Priority");

				validity = PeriodOutOfRange.check(project, validity, begin,
						end, parentStart, parentEnd);

				// compareTo with mode 0 is used here as "equals". A subproject must have the same
				// priority and the same currency as its direct parent.
				if (!(priority
						.compareTo((byte) 0, topPriority))) {
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);

						validity.invalidateField(
								"Priority",
								(byte) 2,
								app.getCaption("Validity",
										"Priorities of project and its parent project must be the same"));

					}
				}
			}

			if (parent != null) {
				Value currency = project.getValue("Currency");

				Value topCurrency = parent.getValue("Currency");

				if (!(currency
						.compareTo((byte) 0, topCurrency))) {
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);

						validity.invalidateField(
								"Currency",
								(byte) 2,
								app.getCaption("Validity",
										"Currencies of project and its parent project must be the same"));
					}
				}
			}
		}

		// BillingCategory may only be filled on subprojects.
		if (project.hasValue("BillingCategory")) {

			if (project.getValue("ParentProject").documentLinkValue() == null) {
				if (!project.getValue("BillingCategory").isNull()) {
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);
					}
					validity.invalidateField(
							"BillingCategory",
							(byte) 2,
							app.getCaption("Validity",
									"The Field Billing Category is only for subprojects"));
				}
			}
		}
		// These category checks depend on the template caption texts: "Bereich", "Teilbereich" and
		// "TypeProject". Renaming a caption turns the check off.
		if (template.getField(template.getIndex("Category3")).getProperty(
				"Caption") != null) {
			Value caption = template.getField(template.getIndex("Category3"))
					.getProperty("Caption");
			if ((caption.stringValue().equals("Bereich") && project.booleanValue("External"))) {

				if (project.getValue("Category3").isNull()) {
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);

						validity.invalidateField("Category3",
								(byte) 2, app.getCaption(
										"Validity",
										"Field must be set for external projects"));
					}
				}
			}
		}

		if (template.getField(template.getIndex("Category4")).getProperty(
				"Caption") != null) {
			Value caption = template.getField(template.getIndex("Category4"))
					.getProperty("Caption");
			if ((caption.stringValue().equals("Teilbereich") && project.booleanValue("External"))) {
				if (project.getValue("Category4").isNull()) {
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);

						validity.invalidateField("Category4",
								(byte) 2, app.getCaption(
										"Validity",
										"Field must be set for external projects"));
					}
				}
			}
		}

		if (template.getField(template.getIndex("Category5")).getProperty(
				"Caption") != null) {
			Value caption = template.getField(template.getIndex("Category5"))
					.getProperty("Caption");
			if ((caption.stringValue().equals("TypeProject"))) {
				if (!project.getValue("Category5").isNull()) {

					String typeProject = project.stringValue("Category5");

					if (external) {
						// With TypeProject, the value "P" is required for external projects and
						// forbidden for internal ones.
						if (!typeProject.equals("P")) {
							if (validity == null) {
								validity = new DocumentValidity(project,
										(byte) 2, null);

							} else {
								validity.add(project.getValidity());
							}

							String message = app
									.getCaption(
											"Valididity",
											"This project type is not allowed in external projects");

							validity.invalidateField("Category5",
									(byte) 2, message);
						}
					}

					if (!external) {
						if (typeProject.equals("P")) {
							if (validity == null) {
								validity = new DocumentValidity(project,
										(byte) 2, null);

							} else {
								validity.add(project.getValidity());
							}

							String message = app
									.getCaption(
											"Valididity",
											"This project type is not allowed in internal projects");

							validity.invalidateField("Category5",
									(byte) 2, message);
						}

					}
				}
			}
		}

		// With the KHK cost-unit feature on, a top project without a CostUnit gets a level-1
		// entry. Every other check here uses level 2.
		Document khk = projectile.getCustomization("KHK");
		if ((khk != null) && khk.hasValue("UseFeature")
				&& khk.booleanValue("UseFeature") && khk.hasValue("CreateCostUnit") && khk.booleanValue("CreateCostUnit")) {

			if (project.getValue("ParentProject").isNull() && project.getValue("CostUnit").isNull()) {

				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 1, null);
				}
				validity.invalidateField("CostUnit",
						(byte) 1,
						app.getCaption("Validity",
										"The project needs to have a cost unit, please generate one"));
			}
		}

		
		
		if (project.hasValue("ContractCategory")
				&& project.hasValue("ContractType")) {
			String category = "";
			String type = "";

			if (!project.getValue("ContractCategory").isNull()
					&& !project.getValue("ContractType").isNull()) {
				category = project.stringValue("ContractCategory");
				type = project.stringValue("ContractType");

				boolean invalid = false;

				// Allowed contract combinations: VER with GK or GKE, ZKA with GK, any type
				// starting with "Verband" with EK or GKE, and Andere with ED. Other types are not
				// checked.
				if (type.equals("VER")) {
					if ((!category.equals("GK"))
							&& (!category.equals("GKE")))
						invalid = true;
				}

				if (type.equals("ZKA")) {
					if (!category.equals("GK"))
						invalid = true;
				}

				if (type.startsWith("Verband")) {
					if ((!category.equals("EK"))
							&& (!category.equals("GKE")))
						invalid = true;
				}

				if (type.equals("Andere")) {
					if (!category.equals("ED"))
						invalid = true;
				}

				if (invalid) {
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);

					} else {
						validity.add(project.getValidity());
					}
					validity.invalidateField("ContractType",
							(byte) 2,
							app.getCaption("Validity",
											"Combination of contract category and type is not valid"));
				}
			}
		}

		// When the template has ProjectAttribute, external projects need that field. Otherwise,
		// external projects under DATEV need EarningsAccount directly.
		if (project.hasValue("EarningsAccount")) {
			if (!project.hasValue("ProjectAttribute")) {
				if ((project.booleanValue("External"))
						&& (DatevUtils.useDatev(projectile))) {
					if (project.getValue("EarningsAccount").isNull()) {
						if (validity == null) {
							validity = new DocumentValidity(project,
									(byte) 2, null);

						} else {
							validity.add(project.getValidity());
						}

						validity.invalidateField(
								"EarningsAccount",
								(byte) 2,
								app.getCaption("Validity",
									"External projects require an earnings account"));

					}

				}
			} else {
				if (project.booleanValue("External")) {
					if (project.getValue("ProjectAttribute").isNull()) {
						if (validity == null) {
							validity = new DocumentValidity(project,
									(byte) 2, null);

						} else {
							validity.add(project.getValidity());
						}

						validity.invalidateField(
								"ProjectAttribute",
								(byte) 2,
								app.getCaption("Validity",
									"External projects require an earnings account which is contained in project attribute"));

					}

				}
			}
		}

		// With IsNumber set, any letter makes Number invalid. Digits, spaces and punctuation are
		// accepted, so "12-3" passes and "12a" fails.
		Value isNumber = project.getProperty("Number", "IsNumber");

		if ((isNumber != null) && isNumber.booleanValue()) {
			if (!project.getValue("Number").isNull()) {
				String numberField = project.stringValue("Number");
				char x;
				for (int i = 0; i < numberField.length(); i++) {
					x = numberField.charAt(i);
					if (Character.isLetter(x)) {
						// x ist ein Buchstabe!
						if (validity == null) {
							validity = new DocumentValidity(project,
									(byte) 2, null);
						} else {
							validity.add(project.getValidity());
						}

						validity.invalidateField(
								"Number",
								(byte) 2,
								app.getCaption("Validity",
										"Contents of field must be a number"));
						break;
					}
				}
			}
		}

		// Each message from the staff transfer check is reported on the ProjectTeam field.
		String[] messages = StaffTransferUtils.checkProjectValidity(project);

		if (messages != null) {
			int max = messages.length;
			for (int i = 0; i < max; i++) {
				String message = messages[i];

				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 2, null);
				} else {
					validity.add(project.getValidity());
				}

				validity.invalidateField("ProjectTeam",
						(byte) 2, message);
			}
		}
		// If either interval date is null, the date built from it is used here without a null
		// check.
		if (project.hasValue("OfferIntervalBegin")
				&& project.hasValue("OfferIntervalEnd")) {
			DateTime oib = new DateTime(project.getValue(
					"OfferIntervalBegin").dateValue());
			DateTime oie = new DateTime(project.getValue(
					"OfferIntervalEnd").dateValue());
			if ((oib.compare(oie)) > 0) {
				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 2, null);

				} else {
					validity.add(project.getValidity());
				}
				validity.invalidateField("OfferIntervalBegin",
						(byte) 2, app.getCaption(
										"Validity",
										"Dates of begin and end of offer interval in wrong order"));
			}
		}

		if (project.hasValue("OrderIntervalBegin")
				&& project.hasValue("OrderIntervalEnd")) {
			DateTime oib = new DateTime(project.getValue(
					"OrderIntervalBegin").dateValue());
			DateTime oie = new DateTime(project.getValue(
					"OrderIntervalEnd").dateValue());
			if ((oib.compare(oie)) > 0) {
				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 2, null);

				} else {
					validity.add(project.getValidity());
				}
				validity.invalidateField("OrderIntervalBegin",
						(byte) 2, app.getCaption(
										"Validity",
										"Dates of begin and end of order interval in wrong order"));
			}
		}

		if (app.hasModule(ExternalDayRateModule.MODULE_NAME)) {
			Value type = project.getValue("ExternalDayRateType");
			if ((type != null) && !type.isNull()
					&& !type.stringValue().equals("none")) {
				// When the external day rate type is anything but "none", a day rate must be
				// entered.
				if ((project.getValue("ExternalDayRate") == null)
						|| project.getValue("ExternalDayRate").isNull()) {
					if (validity == null) {
						validity = new DocumentValidity(project);
					}
					validity.invalidateField("ExternalDayRate",
							(byte) 2,
							app.getCaption("System", "NotNull"));
				}
			}
		}

		if (project.hasValue("BudgetLimit")
				&& project.hasValue("ProjectTimePlanning")) {
			if (!project.getValue("BudgetLimit").isNull()
					&& !project.getValue("ProjectTimePlanning").isNull()) {
				double budgetLimit = project.doubleValue("BudgetLimit");
				double projectTimePlanning = project
						.doubleValue("ProjectTimePlanning");
				if (projectTimePlanning > budgetLimit) {
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);
					} else {
						validity.add(project.getValidity());
					}
					validity.invalidateField("ProjectTimePlanning",
							(byte) 2,
							app.getCaption("Validity",
									"ProjectTimePlanning may not exceed BudgetLimit"));
				}
			}
		}

		if (project.hasValue("ProjectSign1") || project.hasValue("ProjectSign2")
				|| project.hasValue("ProjectSign3")
				|| project.hasValue("ProjectSign4")
				|| project.hasValue("ProjectSign5")) {
			// find duplicate project signs
			ArrayList<String> projectSignsFields = new ArrayList<String>();

			// fill array with only filled fields
			if (!project.getValue("ProjectSign1").isNull()) {
				projectSignsFields.add("ProjectSign1");
			}
			if (!project.getValue("ProjectSign2").isNull()) {
				projectSignsFields.add("ProjectSign2");
			}
			if (!project.getValue("ProjectSign3").isNull()) {
				projectSignsFields.add("ProjectSign3");
			}
			if (!project.getValue("ProjectSign4").isNull()) {
				projectSignsFields.add("ProjectSign4");
			}
			if (!project.getValue("ProjectSign5").isNull()) {
				projectSignsFields.add("ProjectSign5");
			}

			// Every filled ProjectSign field whose value equals another filled sign is marked. For
			// example, Sign1="A", Sign2="B", Sign3="A" marks Sign1 and Sign3. Fewer than two
			// filled signs skips the check.
			if (projectSignsFields.size() > 1) {
				// saves fields with duplicate project sign
				ArrayList<String> duplicateProjectSigns = new ArrayList<String>();

				for (int comparedFieldIndex = 0; comparedFieldIndex < projectSignsFields
						.size(); comparedFieldIndex++) {
					// string of project sign
					String comparedFieldName = projectSignsFields
							.get(comparedFieldIndex);
					String comparedFieldValue = project
							.stringValue(comparedFieldName);

					// compare to others
					for (int otherFieldsIndex = 0; otherFieldsIndex < projectSignsFields
							.size(); otherFieldsIndex++) {
						if (otherFieldsIndex != comparedFieldIndex) {
							String otherFieldName = projectSignsFields
									.get(otherFieldsIndex);
							String otherFieldValue = project
									.stringValue(otherFieldName);
							// duplicate?
							if (otherFieldValue.equals(comparedFieldValue) && !duplicateProjectSigns.contains(comparedFieldName)) {
								duplicateProjectSigns.add(comparedFieldName);

							}
						}
					}
				}

				if (duplicateProjectSigns.size() > 0) {
					if (validity == null) {
						validity = new DocumentValidity(project,
								(byte) 2, null);
					} else {
						validity.add(project.getValidity());
					}

					// mark fields with duplicate project signs
					for (int i = 0; i < duplicateProjectSigns.size(); i++) {
						validity.invalidateField(duplicateProjectSigns
								.get(i), (byte) 2, app
								.getCaption("Validity",
										"A project-sign may only be used once"));
					}
					validity.invalidateDocument((byte) 2,
							new LocalizedString("Validity",
									"A project-sign may only be used once"));
				}
			}
		}

		// at most one of the flags External, Akquise and KAM may be set
		if (project.hasValue("Akquise") && project.hasValue("KAM")) {
			int trueFlags = 0;
			if (project.booleanValue("External")) {
				trueFlags = trueFlags + 1;
			}
			if (project.booleanValue("Akquise")) {
				trueFlags = trueFlags + 1;
			}
			if (project.booleanValue("KAM")) {
				trueFlags = trueFlags + 1;
			}

			if (trueFlags > 1) {
				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 2,
							app.getCaption("Error",
											"A maximum of only one of the fields External, Akquise or KAM can be set"));
				} else {
					validity.add(project.getValidity());
				}
				validity.add(new DocumentValidity(project,
								(byte) 2, app.getCaption(
										"Error",
										"A maximum of only one of the fields External, Akquise or KAM can be set")));

			}
		}

		// budget must not exceed the fixed budget
		if (project.hasValue("ChangeStateWF")
				&& project.booleanValue("ChangeStateWF")) {
			if (project.hasValue("BudgetFixed")) {

				ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) app
						.getComponentOfType(ProjectWorkflowConfig.class);
				Collection activeStatesPlus = projectWorkflowConfig
						.getActiveStates();
				Collection designStates = projectWorkflowConfig
						.getDesignStates();
				// addAll is called on the collection returned by the workflow config. If that is
				// the config's own list, design states are added to it for later callers too.
				activeStatesPlus.addAll(designStates);

				if (project.hasValue("Active")) {
					Value active = project.getValue("Active");

					if (activeStatesPlus.contains(active)) {
						if (project.floatValue("Budget") > project
								.floatValue("BudgetFixed")) {
							if (validity == null) {
								validity = new DocumentValidity(project,
										(byte) 2, null);
							} else {
								validity.add(project.getValidity());
							}
							validity.invalidateField("Budget",
											(byte) 2,
											"Budget exceeds fixed budget");

						}
					}
				}

				boolean projectIsActive = false;
				// check wether project-statuses is active
				Collection activeStates = projectWorkflowConfig.getActiveStates();
				Value projectActive = project.getValue("Active");
				if (activeStates.contains(projectActive)) {
					projectIsActive = true;
				}

				// If the project itself is active, its planned time is checked against its target
				// time. Otherwise the check walks up the parents to the first active ancestor and,
				// if there is one, checks this project's own times. The same error is also raised
				// on Subprojects and Jobs.
				if (projectIsActive) {
					//check if planned time exceeds target time of current project
					if (project.hasValue("ProjectTimePlanning")
							&& !project.getValue("ProjectTimePlanning")
									.isNull()
							&& project.hasValue("TargetTime")
							&& !project.getValue("TargetTime").isNull()) {

						if (project.floatValue("ProjectTimePlanning") > project
								.floatValue("TargetTime")) {
							if (validity == null) {
								validity = new DocumentValidity(project,
										(byte) 2, null);
							} else {
								validity.add(project.getValidity());
							}
							validity.invalidateField("ProjectTimePlanning",
											(byte) 2,
											"Planned time exceeds target time");
							//add same Errormessage for subprojects and jobs to trigger errorSolver
							validity.invalidateField("Subprojects",
									(byte) 2,
									"Planned time exceeds target time");
							validity.invalidateField("Jobs",
									(byte) 2,
									"Planned time exceeds target time");
						}
					}
				} else {
					if (project.hasValue("ParentProject")
							&& !project.getValue("ParentProject").isNull()) {
						Document targetProject = project;

						boolean search = true;

						do {
							try {
								boolean pProjectIsActive = false;

								Document parentProject = targetProject
										.followLink("ParentProject");
								if (parentProject.hasValue("Active")) {
									Value pProjectActive = parentProject
											.getValue("Active");
									if (activeStates.contains(pProjectActive)) {
										pProjectIsActive = true;
									}
									
									if (pProjectIsActive) {
										if (project.hasValue("ProjectTimePlanning")
												&& !project.getValue(
														"ProjectTimePlanning")
														.isNull()
												&& project.hasValue("TargetTime")
												&& !project.getValue(
														"TargetTime").isNull()) {
											// These two getValue calls discard their result.
											project.getValue("ProjectTimePlanning");
											project.getValue("TargetTime");
											if (project
													.floatValue("ProjectTimePlanning") > project.floatValue("TargetTime")) {
												if (validity == null) {
													validity = new DocumentValidity(
															project,
															(byte) 2,
															null);
												} else {
													validity.add(project
															.getValidity());
												}
												validity
														.invalidateField(
																"ProjectTimePlanning",
																(byte) 2,
																"Planned time exceeds target time");
												//add same Errormessage for subprojects and jobs to trigger errorSolver
												validity.invalidateField("Subprojects",
														(byte) 2,
														"Planned time exceeds target time");
												validity.invalidateField("Jobs",
														(byte) 2,
														"Planned time exceeds target time");

											}
										}
										search = false;
									} else {
										targetProject = parentProject;

										// The walk stops at the top project. It also stops on any
										// load error, which is logged.
										if (targetProject
												.hasValue("ParentProject")
												&& !targetProject.getValue(
														"ParentProject")
														.isNull()) {
											search = true;
										} else if (!targetProject
												.hasValue("ParentProject")) {
											search = false;
										} else {
											search = false;
										}
									}
								}
							} catch (AccessException ex) {
								search = false;
								app.log(ex);
							} catch (DatastoreException ex) {
								search = false;
								app.log(ex);
							}
						} while (search);
					}
				}
			}
		}

		// The contact check only adds a warning; it never sets an error.
		validity = validContact(validity, project);

		// recalculate prices in other currencies
		MultiCurrency multiCurrency = MultiCurrency.getInstance(app);

		try {
			// An empty LocalCurrency together with a set Unit triggers the Unit change
			// notification, so the local currency is derived before the recalculation.
			if (project.has("LocalCurrency")
					&& project.get("LocalCurrency").isNull()
					&& !project.get("Unit").isNull()) {
				project.notifyChange("Unit");
			}
			multiCurrency.recalculate(project);
		} catch (DataNotFoundException ex) {
			View v = app.getCurrentView();
			if (v != null) {
				v.showError(ex.getMessage());
			} else {
				app.log(ex.getMessage());
			}
		} catch (NoExchangeRateException ex) {
			View v = app.getCurrentView();
			if (v != null) {
				v.showError(ex.getMessage());
			} else {
				app.log(ex.getMessage());
			}
		}

		// an external top project with preliminary invoices or assets must
		// not be set back to internal
		if (oldProject != null) {
			if ((project.hasValue("PreliminaryInvoiceAmount"))
					&& (project.hasValue("SumAssetAmount"))) {
				if ((project.hasValue("External"))
						&& (project.hasValue("ParentProject"))) {
					// A top project that was external cannot become internal while its preliminary
					// invoice amount or its asset sum is non-zero.
					if ((oldProject.hasValue("External"))
							&& (J.notNull(project
									.getValue("PreliminaryInvoiceAmount")))
							&& (J.notNull(project.getValue("SumAssetAmount")))
							&& (J.isNull(project.getValue("ParentProject")))
							&& (J.notNull(project.getValue("External")))
							&& (J.notNull(oldProject.getValue("External")))
							&& /* old project is external */
							oldProject.getValue("External").booleanValue()
							&& /* newProject should be External set to false */
							!project.getValue("External").booleanValue()
							&& /* PreliminaryInvoiceAmount != 0 */
							((project.getValue("PreliminaryInvoiceAmount")
									.doubleValue() != 0) || /*
															 * SumAssetAmount
															 * !=0
															 */
							(project.getValue("SumAssetAmount").doubleValue() != 0))) {

						if (validity == null) {
							validity = new DocumentValidity(project,
									(byte) 2, null);
						} else {
							validity.add(project.getValidity());
						}
						validity.invalidateField("External",
								(byte) 2,
								"Project cannot be set back to an internal project, please refer to your administrator");

					}
				}

			}

			// an active top project must not be converted to a sub project
			if (template.getProperty("DoNotSetActiveTopProjectToSubProject") != null) {

				// subprojects exists?
				if ((oldProject.hasValue("Subprojects"))
						&& (project.hasValue("Subprojects"))
						&& (J.notNull(project.getValue("Subprojects")))) {

					ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) app
							.getComponentOfType(ProjectWorkflowConfig.class);
					Collection activeStates = projectWorkflowConfig
							.getActiveStates();

					ValueList oldSubProjects = new ValueListImpl();
					ValueList newSubProjects = new ValueListImpl();
					Value newSubProjectState = null;
					Document newSubProjectDoc = null;

					// old subproject exists?
					if (J.notNull(oldProject.getValue("Subprojects"))) {
						oldSubProjects = oldProject
								.collectionValue("Subprojects");
					}
					ValueList subProjects = project
							.collectionValue("Subprojects");

					// Fill the array with new subprojects
					for (Value subProjectValue : subProjects) {
						if (!oldSubProjects.contains(subProjectValue)) {
							newSubProjects.add(subProjectValue);
						}
					}

					// search for the state of the new subproject and compare
					// with active states
					for (Value newSubProjectValue : newSubProjects) {
						try {
							newSubProjectDoc = app.load(newSubProjectValue
									.documentLinkValue());
							newSubProjectState = newSubProjectDoc
									.getValue("Active");
							// The added project still counts as a top project when its own
							// ParentProject link is empty.
							if ((activeStates.contains(newSubProjectState))
									&& (J.isNull(newSubProjectDoc
											.getValue("ParentProject")))) {
								if (validity == null) {
									validity = new DocumentValidity(project,
											(byte) 2,
											null);
								} else {
									validity.add(project.getValidity());
								}
								String msg = new LocalizedString(
										"Error",
										"The project $0 is an active top project and cannot be converted to a sub project",
										newSubProjectDoc.getDisplayName(false))
										.toString(app);

								validity.invalidateField("SubProject",
										(byte) 2, msg);
							}
						} catch (DataNotFoundException e) {
							app.log(e);
						}
					}
				}
			}
		}

		if (project.hasValue("ProductTechnologies")) {
			ValueList prodList = project.collectionValue("ProductTechnologies");

			double sum = 0;
			for (int c = 0; c < prodList.size(); c++) {
				try {
					DocumentLink dl = prodList.get(c).documentLinkValue();
					dl.setAccessControl(false);
					Document prod = app.getDocument(dl);
					if (prod != null) {
						sum += prod.doubleValue("Percentage");
					}
				} catch (Exception ex) {
					app.log(ex);
				}
			}

			// Shares are rounded to 3 decimals, and the total must then be exactly 0 or 100. For
			// example, 60+40 passes, while 60+30 or 70+40 fails. Percentages of unreadable
			// products count as 0.
			sum = Value.round(sum, 3);

			if ((sum > 0 && sum < 100) || (sum > 100)) {
				if (validity == null) {
					validity = new DocumentValidity(project,
							(byte) 2, null);
				} else {
					validity.add(project.getValidity());
				}
				validity.invalidateField("ProductTechnologies",
						(byte) 2,
						"Product technologies must be distributed to 0% or 100%");

			}
		}

		// Validity level 0 means valid. Any other level blocks the save.
		if (validity != null) {
			project.setValidity(validity);
			if (validity.getValidity() == 0)
				return true;

			return false;
		}

		return true;
	}

	/**
	 * Rejects a save where the project is its own parent. checkParent restores the stored parent
	 * link.
	 */
	public boolean acceptChange(java.awt.event.ActionEvent event, Document project) {
		DocumentValidity validity = null;
		if (project.getChangeState().isPersistent()) {

			validity = checkParent(project, null, validity);

		}

		if (validity != null) {
			project.setValidity(validity);
			return false;
		}

		return true;
	}

	/**
	 * Keeps InternalProject the inverse of External while the user has not touched InternalProject
	 * in this edit.
	 */
	public void onChange_External(java.awt.event.ActionEvent event, Document project) {

		if (project.hasValue("InternalProject")) {
			Value external = project.getValue("External");
			Value internal = project.getValue("InternalProject");

			if (!internal.hasChanged()
					&& external.equals(internal)) {
				project.setValue("InternalProject", !external.booleanValue());
			}
		}
	}

	/**
	 * Runs before a change is stored. It syncs flags, adds managers, cascades changes into the
	 * hierarchy, asks the hand-down questions and recalculates derived prices.
	 */
	public void beforeUpdate(java.awt.event.ActionEvent event, Document project)
			throws Exception {

		if (project.hasValue("InternalProject")) {
			Value internal = project.getValue("InternalProject");
			Value external = project.getValue("External");

			// The reverse sync of onChange_External: a user edit of InternalProject wins over
			// External.
			if (internal.hasChanged()
					&& internal.equals(external)) {
				project.setValue("External", !internal.booleanValue());
			}
		}

		// The cost unit is saved here because setPriority below may change it. Under KHK it is
		// written back afterwards.
		Value costCenterKHK = new Value(project.getValue("CostUnit"));

		Application app = project.getApplication();
		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);

		if (project.hasValue("ProjectLeader")
				&& project.hasValue("ProjectManagers")) {
			if (J.notNull(project.getValue("ProjectLeader"))) {

				ValueList projectManagers = project
						.collectionValue("ProjectManagers");
				Value projectLeader = project.getValue("ProjectLeader");
				// The project leader, the main project leader, the sales representative and the
				// project responsible are added to the managers when set. The last two only when
				// the property for that is on.
				projectManagers.add(projectLeader, (byte) 1);

				if (project.hasValue("MainProjectLeader")) {
					if (J.notNull(project.getValue("MainProjectLeader"))) {
						Value mainProjectLeader = project
								.getValue("MainProjectLeader");
						projectManagers.add(mainProjectLeader,
								(byte) 1);
					}
				}

			}

		}

		if (project.hasValue("SalesRepresentative")
				&& project.hasValue("ProjectManagers")) {
			if (J.notNull(project.getValue("SalesRepresentative"))) {
				if (project.getProperty("SalesRepresentative",
						"AddToProjectManagers", new Value(false))
						.booleanValue()) {
					Value salesRepresentative = project
							.getValue("SalesRepresentative");
					ValueList projectManagers = project
							.collectionValue("ProjectManagers");
					projectManagers.add(salesRepresentative,
							(byte) 1);
				}
			}
		}

		if (project.hasValue("ProjectResponsible")) {

			if (!J.isNull(project.getValue("ProjectResponsible"))) {
				Value addToManagers = project.getProperty("ProjectResponsible",
						"AddToManagers", new Value(false));
				if (addToManagers.booleanValue()) {
					ValueList projectManagers = project
							.collectionValue("ProjectManagers");
					projectManagers.add(
							new Value(project.getValue("ProjectResponsible")),
							(byte) 1);
				}
			}
		}

		// A second copy reloaded from the store holds the state before this edit. If the reload
		// fails, the hook returns early, and every later step is skipped, including the price and
		// currency updates.
		Document oldProject = new Document(project, true, false);
		oldProject.setNotifyOn(false);
		try {
			oldProject.reload();
		} catch (DatastoreException ex) {
			app.log(ex);
			return;
		}

		Project projectUtil = new Project(project);

		if (project.getChangeState().isPersistent()) {
			AdditionalManager.copyAPLZPL(project, oldProject, true);
			// Must run against oldProject so that only fields that really changed are pushed down
			// the hierarchy.
			setFieldsBelowProjectHierarchy(oldProject, project);
			if (app.hasModule(HOAIModule.MODULE_NAME)) {
				HOAIProjectUtils.calculateCustomFeeFields(oldProject, project);
				// auto type of project
				updateHOAIType(project, app);
			}

			if (project.hasValue("PerformanceLevel")) {
				State.createStateFromProject(app, oldProject, project);
			}
		}

		try {

			// Access groups are rebuilt from the old and the new parent link, so moving a project
			// between parents updates its rights.
			projectUtil.generateAccessGroups(oldProject
					.documentLinkValue("ParentProject"), project
					.documentLinkValue("ParentProject"), true);
		} catch (DatastoreException ex) {
			app.log(ex);
		}

		if (project.getChangeState().isPersistent()) {

			Value oldPriority = oldProject.getValue("Priority");
			Value newPriority = project.getValue("Priority");


			boolean forceUpdate = false;
			Document khk = projectile.getCustomization("KHK");
			if ((khk != null) && khk.hasValue("UseFeature")
					&& khk.booleanValue("UseFeature")
					&& khk.hasValue("CreateCostUnit")
					&& khk.booleanValue("CreateCostUnit")) {
				Value oldCostCenter = oldProject.getValue("CostUnit");
				Value newCostCenter = project.getValue("CostUnit");
				// Under KHK, a changed cost unit forces setPriority even when the priority did not
				// change.
				if (!oldCostCenter.compareTo((byte) 0, newCostCenter)) {
					forceUpdate = true;
				}
			}

			if (!oldPriority.compareTo((byte) 0, newPriority) || forceUpdate) {
				projectUtil.setPriority();
			}


			DocumentLink parent = project.documentLinkValue("ParentProject");
			
			if (parent != null) {

				try {
					parent.setAccessControl(false);
					// New team members and managers of this project are added to the parent's
					// team. The parent is changed in memory only; nothing here saves it. Any error
					// is logged.
					Document parentProject = app.getDocument(parent, true);

					ValueList parentTeam = parentProject
							.collectionValue("ProjectTeam");

					Vector parentTeamVector = parentTeam.asVector();
					Collection team = project.collectionValue("ProjectTeam")
							.asVector();
					Collection newMembers = CollectionUtils.subtract(team,
							parentTeamVector);
					if(newMembers.size() > 0){
						Iterator i = newMembers.iterator();
						while(i.hasNext()){
							parentTeam.add((Value)i.next());
						}
					}
					Collection managers = project
							.collectionValue("ProjectManagers").asVector();
					newMembers = CollectionUtils.subtract(managers,
							parentTeamVector);
					if(newMembers.size() > 0){
						Iterator i = newMembers.iterator();
						while(i.hasNext()){
							parentTeam.add((Value)i.next());
						}
					}
				} catch (Exception ex) {
					app.log(ex);
				}
			}

			if ((khk!= null) && khk.hasValue("UseFeature") && khk.booleanValue("UseFeature")
					&& khk.hasValue("CreateCostUnit")
					&& khk.booleanValue("CreateCostUnit")) {
				project.setValue("CostUnit", costCenterKHK);
			}
			project.setValue("Priority", newPriority);
			boolean inheritSubDocuments = false;
			// Only asks the inherit question when at least one changed field carries
			// InheritSubDocuments, and only when there are subprojects or jobs to pass it on to.
			for (int i = 0; i < project.size(); i++) {

				if (project.getProperty(i, "InheritSubDocuments",
						new Value(false)).booleanValue()
						&& project.getValue(i).hasChanged()) {
					inheritSubDocuments = true;
					break;
				}
			}

			if (app.hasGui()
					&& inheritSubDocuments
					&& (project.collectionValue("Subprojects").size() > 0 || project
							.collectionValue("Jobs").size() > 0)) {
				View view = app.getCurrentView();

				if (view != null && view.getType().equals("document")) {

					String message = app.getCaption("Application",
							"Shall the changes be handed down to all sub projects and jobs?");
					String[] options = new String[2];
					options[0] = "actionEvent:SubProjectsInheritValues";
					options[1] = "";
					view.showDialog(new ViewDialog((byte) 4,
							message, null, options, ViewDialog
									.yesNoCaptions(app)));

				}
			}

			// A customer or contact change is queued in the application data
			// "ProjectChangedCustomer". It is asked about later, after the field dialog. Fields
			// marked HandDownDialog or ProjectHierarchyField are handled elsewhere, so they do not
			// queue it.
			if ((oldProject.getValue("Customer").compareTo((byte) 1,
					project.getValue("Customer")) || oldProject.getValue(
					"Contact").compareTo((byte) 1,
					project.getValue("Contact")))
					&& project.collectionValue("Subprojects").size() > 0) {
				if (app.hasGui()) {

					View view = app.getCurrentView();

					boolean showDialogForCustomer = true;
					boolean showDialogForContact = true;

					DocumentTemplate projectTemplate = app.getTemplate("Project");
					if ((!J.isNull(projectTemplate.getField("Customer").getProperty(
							"HandDownDialog")) && projectTemplate.getField("Customer").getProperty(
							"HandDownDialog").booleanValue())
							|| (!J.isNull(projectTemplate.getField("Customer").getProperty(
									"ProjectHierarchyField")) && projectTemplate.getField("Customer").getProperty(
									"ProjectHierarchyField").booleanValue())) {
						showDialogForCustomer = false;
					}

					if ((!J.isNull(projectTemplate.getField("Contact").getProperty(
							"HandDownDialog")) && projectTemplate.getField("Contact").getProperty(
							"HandDownDialog").booleanValue())
							|| (!J.isNull(projectTemplate.getField("Contact").getProperty(
									"ProjectHierarchyField")) && projectTemplate.getField("Contact").getProperty(
									"ProjectHierarchyField").booleanValue())) {
						showDialogForContact = false;
					}

					if (view != null && view.getType().equals("document") && (showDialogForCustomer || showDialogForContact)) {
						CollectionDocument putProjects = new CollectionDocument(app);
						if (app.getData("ProjectChangedCustomer") != null) {
							putProjects = (CollectionDocument) app.getData("ProjectChangedCustomer");
						}
						putProjects.addDocument(project);
						app.putData("ProjectChangedCustomer", putProjects);
					}
				}
			}

			if (oldProject.getValue("External").compareTo((byte) 1,
					project.getValue("External"))) {
				if (app.hasGui()
						&& (project.collectionValue("Subprojects").size() > 0 || project
								.collectionValue("Jobs").size() > 0)) {
					View view = app.getCurrentView();
					boolean doNotShowExternalHandDownDialog = project
							.getProperty("External", "DoNotShowHandDownDialog",
									new Value(false)).booleanValue();
					boolean useExternalHandDownDialog = project.getProperty(
							"External", "UseExternalHandDownDialog", new Value(true)).booleanValue();
					// With DoNotShowHandDownDialog set, the External flag is handed down right
					// away without asking. The queued entry is removed afterwards.
					if (useExternalHandDownDialog) {
						if (view != null && view.getType().equals("document") && !doNotShowExternalHandDownDialog) {
							String message = app.getCaption("Application",
									"Shall the change of the external flag be handed down to all sub projects and jobs?");
							String[] options = new String[2];
							options[0] = "actionEvent:SubprojectsInheritExternal";
							options[1] = "";
							CollectionDocument putProjects = new CollectionDocument(app);
							if (app.getData("ProjectChangedExternal") != null) {
								putProjects = (CollectionDocument) app.getData("ProjectChangedExternal");
							}
							putProjects.addDocument(project);
							app.putData("ProjectChangedExternal", putProjects);
							view.showDialog(new ViewDialog(
									(byte) 4, message, null,
									options, ViewDialog.yesNoCaptions(app)));
						} else if (view != null && doNotShowExternalHandDownDialog) {
							// Wert des Änderungsdokuments holen
							CollectionDocument putProjects = new CollectionDocument(app);
							if (app.getData("ProjectChangedExternal") != null) {
								putProjects = (CollectionDocument) app.getData("ProjectChangedExternal");
							}
							putProjects.addDocument(project);
							app.putData("ProjectChangedExternal", putProjects);
							ProjectUtils.inheritExternalFlag(project, view);
							view.getApplication().removeData("ProjectChangedExternal");

						}
					}
				}
			}

			// currency change handed down to subprojects?
			if (oldProject.getValue("Currency").compareTo((byte) 1,
					project.getValue("Currency"))
					&& project.collectionValue("Subprojects").size() > 0) {
						
				// Without a GUI, or with the ProjectCurrency or MultiCurrency2 modules, the
				// currency is passed down without asking.
				if (app.hasGui() && !app.hasModule(ProjectCurrencyModule.MODULE_NAME) && !app.hasModule("MultiCurrency2")) {
					View view = app.getCurrentView();
					if (view != null && view.getType().equals("document")) {

						String message = app.getCaption("Application",
								"Shall the currency change be handed down to all sub projects?");
						String[] options = new String[2];
						options[0] = "actionEvent:SubprojectsInheritCurrency";
						options[1] = "";
						CollectionDocument putProjects = new CollectionDocument(app);
						if (app.getData("ProjectChangedCurrency") != null) {
							putProjects = (CollectionDocument) app.getData("ProjectChangedCurrency");
						}
						putProjects.addDocument(project);
						app.putData("ProjectChangedCurrency", putProjects);
						view.showDialog(new ViewDialog(
								(byte) 4, message, null,
								options, ViewDialog.yesNoCaptions(app)));
					}
				} else {
					ProjectUtils.inheritCurrency(project);
				}
			}

			// fire an event for members newly added to the project team
			ValueList oldTeam = oldProject
					.collectionValue("ProjectTeam");

			ValueList newTeam = project
					.collectionValue("ProjectTeam");

			// Team members not in the stored version trigger one NewProjectTeamMemberEvent, which
			// carries the project and the list of added employees.
			ValueList addedMembers = new ValueListImpl(app);
			for (int i = 0; i < newTeam.size(); i++) {
				Value member = newTeam.get(i);
				if (!oldTeam.contains(member)) {
					addedMembers.add(member, (byte) 1);
				}
			}
			Document eventDoc = new Document(app);
			if (addedMembers.size() > 0) {
				eventDoc.addValue("Project", new Value(project
						.createDocumentLink()), false);
				eventDoc.addValue("Employees", new Value(
						addedMembers), false);
				Server.getServer().getTimedActionManager().performEvent(eventDoc,
						new NewProjectTeamMemberEvent());
			}

			// update hourly price from the external day rate
			if (app.hasModule(ExternalDayRateModule.MODULE_NAME)) {
				if ((oldProject.getValue("ExternalDayRateType").compareTo(
					(byte) 1,
					project.getValue("ExternalDayRateType"))
					|| oldProject.getValue("ExternalDayRate").compareTo(
						(byte) 1,
						project.getValue("ExternalDayRate"))
					|| oldProject.getValue("ExternalDayRateHours").compareTo(
						(byte) 1,
						project.getValue("ExternalDayRateHours")))) {

					// The hourly price is the day rate divided by the hours per day, defaulting to
					// the module's whole-day hours. For example, 800 at 8 hours gives 100. If the
					// day rate is empty, the hourly price is cleared.
					Value eDRH = project.getValue("ExternalDayRateHours");
					if (eDRH == null || eDRH.isNull()) {
						ExternalDayRateModuleConfig cfg = (ExternalDayRateModuleConfig) ((ExternalDayRateModule)app.getModule(ExternalDayRateModule.MODULE_NAME)).getConfig();
						eDRH = new Value(cfg.getDefaultWholeDayHours());
					}
					Value eDR  = project.getValue("ExternalDayRate");
					Value externalPrice = new Value((byte) 2);

					// both values must be set
					if ((eDRH != null) && !eDRH.isNull()
							&& (eDR != null) && !eDR.isNull()) {
						externalPrice = new Value(eDR.doubleValue()
								/ eDRH.doubleValue());
					}

					if (project.getValue("HourlyPrice").compareTo(
							(byte) 1, externalPrice)) {
						project.setValue("HourlyPrice", externalPrice);
					}

					if (app.hasGui()
							&& (project.collectionValue("Subprojects").size() > 0 || project
									.collectionValue("Jobs").size() > 0)) {
						View view = app.getCurrentView();

						if (view != null
								&& view.getType().equals("document")) {

							String message = app
									.getCaption("Application",
												"Shall the change of the day rate type be handed down to all sub projects and jobs?");
							String[] options = new String[2];
							options[0] = "actionEvent:SubprojectsInheritExternalDayRate";
							options[1] = "";
							view.showDialog(new ViewDialog(
									(byte) 4, message, null,
									options, ViewDialog.yesNoCaptions(app)));
						}
					}
				}
			}

			
			// The profit percent fields follow the surcharge. Clearing it restores the fields, or
			// retrieves them if an old surcharge was set. Moving to a software surcharge clears
			// them, leaving one retrieves them, and any other non-software surcharge restores
			// them.
			if (project.hasValue("ProjectSurcharge")) {
				Document oldPS = null;
				try {
					if (!oldProject.getValue("ProjectSurcharge").isNull()) {
						oldPS = oldProject.followLink("ProjectSurcharge", false);
					}
					
				} catch (Exception ex) {
					app.log(ex);
				}
				if (project.getValue("ProjectSurcharge").isNull()) {

					// no new surcharge selected: either retrieve or restore fields
					if (oldPS == null) {
						// no old surcharge selected: restore fields silently
						ProjectProfitFields.setResetPercentFields(project, "restore");
					} else {
						// old surcharge selected: retrieve fields
						ProjectProfitFields.setResetPercentFields(project, "retrieve");
					}

				} else {

					try {
						
						Document newPS = project.followLink(
								"ProjectSurcharge", false);

						boolean softwareThen = false;
						boolean softwareNow = false;
						
						if (oldPS != null && oldPS.hasValue("Software")) {
							softwareThen = oldPS.booleanValue("Software");
						}
						
						if (newPS != null && newPS.hasValue("Software")) {
							softwareNow = newPS.booleanValue("Software");
						}
						
						if (softwareThen && !softwareNow) {
							// old project surcharge with software, new one without software
						
							ProjectProfitFields.setResetPercentFields(project, "retrieve");

							
						} else if (!softwareThen && softwareNow) {
							// old project surcharge without software, new one with software
						
							ProjectProfitFields.setResetPercentFields(project, "clear");

							
						} else if (!softwareNow) {
							// no change, no software key in new surcharge
							ProjectProfitFields.setResetPercentFields(project, "restore");
							
						}
						
					} catch (Exception ex) {
						app.log(ex);
					}

				}

			}

		}

		// Raises an exception when the licensed number of top projects is already reached, which
		// aborts the update.
		checkLicenses(app, projectile, project);

		ProjectWorkflowManager projectWorkflowManager = (ProjectWorkflowManager) app
				.getComponentOfType(ProjectWorkflowManager.class);

		projectWorkflowManager.stateChanged(project);

		// A change of WareGroupNr or of the linked sample is written into the ProjectSamples2
		// document.
		if (project.hasValue("ProjectSamples2")
				&& !(project.get("ProjectSamples2").isNull())
				&& oldProject.hasValue("WareGroupNr")) {
			if (!oldProject.getValue("WareGroupNr").equals(
					project.getValue("WareGroupNr"))
					|| !oldProject.getValue("ProjectSamples2").equals(
							project.getValue("ProjectSamples2"))) {
				DocumentLink projectSamples2Link = project
						.documentLinkValue("ProjectSamples2");
				Document projectSamples2 = app.getDocument(projectSamples2Link);
				projectSamples2.setValue("WareGroupNr", project
						.stringValue("WareGroupNr"));
				projectSamples2.save(true);
			}
		}

		MultiCurrency multiCurrency = MultiCurrency.getInstance(app);
		if (!multiCurrency.getActive()) {
		ExternalJobPricing.convertChangedPrice(project, "HourlyPrice");
			if (project.hasValue("Budget2")) {
		ExternalJobPricing.convertChangedPrice(project, "Budget");
			}
		}
		// Outside the active states, the target dates follow the planned dates.
		if (project.hasValue("TargetBegin") && project.hasValue("TargetEnd")) {
			Value active = project.getValue("Active");
			ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) app
					.getComponentOfType(ProjectWorkflowConfig.class);
			Collection activeStates = projectWorkflowConfig.getActiveStates();
			if (!activeStates.contains(active)) {
				project.setValue("TargetBegin", project
						.getValue("ProjectBeginDatePlanning"));
				project
						.setValue("TargetEnd", project
								.getValue("ProjectEndDatePlanning"));
			}
		}

		setRiskDimension(project);

		if (project.hasValue("InnerOrderId")
				&& project.hasValue("InnerOrderId2")) {

			if (!project.getValue("InnerOrderId").isNull()) {
				project.setValue("InnerOrderId2", project
						.getValue("InnerOrderId"));
			}
		}

		boolean handDown = false;

		View view = app.getCurrentView();

		// Fields marked HandDownDialog that changed are offered in one checkbox dialog. A field is
		// offered if the first job has it, or else if there are subprojects. The External, Akquise
		// and KAM flags are mutually exclusive, so the partner flags are copied onto oldProject
		// first; they then do not show as changed.
		if (view != null && view.getType().equals("document") && (project.collectionValue("Subprojects").size() > 0
						|| project.collectionValue("Processes").size() > 0 || project.collectionValue("Jobs").size() > 0)) {

			ValueList fieldsDial = new ValueList();

			for (DocumentField docField : project.getFields()) {

				Value dialogProp = docField.getProperty("HandDownDialog");
				if (dialogProp != null && dialogProp.booleanValue()) {

					String fieldStr = docField.getName();

					if (project.hasValue("Akquise")
							&& project.hasValue("KAM")) {
						if (fieldStr.equals("External")
								&& project.booleanValue("External")) {
							oldProject.setValue("Akquise", project
									.getValue("Akquise"));

							oldProject.setValue("KAM", project
									.getValue("KAM"));

						} else if (fieldStr.equals("Akquise")
								&& project.booleanValue("Akquise")) {
							oldProject.setValue("KAM", project.getValue("KAM"));

						} else if (fieldStr.equals("KAM")
								&& project.booleanValue("KAM")) {
							oldProject.setValue("Akquise", project
									.getValue("Akquise"));
							// fieldsDial only holds plain field name strings, so removing a Value
							// wrapper here may not match any entry.
							fieldsDial.remove(new Value("Akquise"));
						}
					}

					if ((oldProject.getValue(fieldStr).compareTo(
							(byte) 1, project.getValue(fieldStr)))) {

						boolean addField = false;
						if (project.collectionValue("Jobs").size() > 0) {
							DocumentLink jobLink = project.collectionValue(
									"Jobs").get(0).documentLinkValue();
							Document job = app.getDocument(jobLink);

							if (job.hasValue(fieldStr)) {
								fieldsDial.add(fieldStr);
								addField = true;
							}
						}
						if (!addField) {
							if (project.collectionValue("Subprojects").size() > 0) {
								fieldsDial.add(fieldStr);
							}
						}
					}
				}
			}

			if (fieldsDial.size() > 0) {
				showInheritDialog(project, fieldsDial);
				handDown = true;
			}

		}

		// The customer question is shown here only if the field dialog was not shown. Otherwise
		// the dialog's listener asks it once the dialog closes.
		if (!handDown && app.getData("ProjectChangedCustomer") != null) {

			String message = app.getCaption("Application",
					"Shall the customer change be handed down to all sub projects?");

			String[] options = new String[2];
			options[0] = "actionEvent:SubprojectsInheritCustomer";
			options[1] = "";
			view.showDialog(new ViewDialog((byte) 4, message,
					null, options, ViewDialog.yesNoCaptions(app)));
		}

		if (project.hasValue("SumAssetAmount")) {
			project.setValue("SumAssetAmount",
					AssetChangeDialog.sumAssetChanges(project));
		}

		// Budget is replaced by the calculated OrderValueSum when the two differ.
		if (project.hasValue("OrderValueSum")) {

			Value persistentValue = project.getValue("Budget");
			Value calculatedValue = project.getValueForView(project
					.getIndex("OrderValueSum"));
			if (persistentValue.compareTo(calculatedValue) != 0) {
				project.setValue("Budget", calculatedValue);
			}
		}

		// hourly price <-> daily rate if both fields exist in the project
		if (project.hasValue("DailyRate") && project.hasValue("HourlyPrice")) {
			double hoursPerDay = projectile.getStandardCalendar().getWorkingHoursDay();
			if (project.getValue("HourlyPrice").hasChanged()
					&& !project.getValue("DailyRate").hasChanged()) {
				double daily = project.doubleValue("HourlyPrice") * hoursPerDay;
				project.setValue("DailyRate", daily);
			}
			if (project.getValue("DailyRate").hasChanged()) {
				double hourly = project.doubleValue("DailyRate") / hoursPerDay;
				project.setValue("HourlyPrice", hourly);
				for (Value link: project.collectionValue("Jobs")) {
					Document job = app.load(link.documentLinkValue());
					job.setValue("ExternalPrice", project.getValue("HourlyPrice"));
					job.save(true, false);
				}
				for (Value value: project.collectionValue("Subprojects")) {
					Document subProject = app.load(value.documentLinkValue());
					subProject.setValue("DailyRate", project.getValue("DailyRate"));
					subProject.setValue("HourlyPrice", project.getValue("HourlyPrice"));
					subProject.save(true, false);
				}
			}
		}

		update(project);

		CRMExportUtils.markDocumentsAsChanged(project, app);

	}

	/**
	 * After the first save: creates the initial solution and state history, copies the parent's
	 * decision board, sends role mails, and creates ILV data for top projects.
	 */
	public void afterInsert(java.awt.event.ActionEvent event, Document project)
			throws Exception {

		Application app = project.getApplication();

		SolutionUtils.createInitialSolution(project);

		ProjectUtils.createInitalProjectStateHistory(project);

		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);

		Document projectileConfig = projectile.getCustomization("Projectile");

		if (project.hasValue("DecisionBoard")
				&& project.getValue("DecisionBoard").isNull()) {
			if (project.hasValue("ParentProject")
					&& !project.getValue("ParentProject").isNull()) {
				insertDecisionBoard(project);
			}
		}

		if (app.hasModule(ProjectStateHistoryModule.MODULE_NAME)) {
			if (app.hasGui()) {
				Document currentDocument = app.getCurrentDocument();
				// Reloads the project on screen so that the new state history shows up. Reload
				// errors are ignored.
				if (currentDocument != null
						&& currentDocument.equalKeys(project)) {
					try {
						project.reload();
					} catch (DatastoreException ex) {
						// do nothing
					}
				}
			}
		}

		/*
		 * if a new project manager is set a mail will be send to him
		 */
		if (projectileConfig != null
						&& projectileConfig.hasValue("SendMailToProjectEmployees")
						&& J.notNull(projectileConfig.getValue("SendMailToProjectEmployees"))
						&& projectileConfig.booleanValue("SendMailToProjectEmployees")
						&& project.hasValue("ProjectLeader")
				&& J.notNull(project.getValue("ProjectLeader"))) {
			DocumentLink projectLeader = project.getValue("ProjectLeader").documentLinkValue();
				ProjectManagerChangeUtil.sendMail(projectLeader, project,
						"ProjectLeader");

			}
		if (projectileConfig != null
				&& projectileConfig.hasValue("SendMailToProjectEmployees")
				&& J.notNull(projectileConfig.getValue("SendMailToProjectEmployees"))
				&& projectileConfig.booleanValue("SendMailToProjectEmployees")
				&& project.hasValue("SalesRepresentative")
				&& J.notNull(project.getValue("SalesRepresentative"))) {
			DocumentLink salesRepresentative = project.getValue("SalesRepresentative").documentLinkValue();
				ProjectManagerChangeUtil.sendMail(salesRepresentative,
						project, "SalesRepresentative");

			}

		// create new ProjectUnitILVData, if there are no ILV-Data and project
		// is top-project
		if (project.hasValue("ILVData")) {
			if (project.getValue("ParentProject").isNull()) {
				ValueList ilvData = project
						.collectionValue("ILVData");
				if (ilvData.size() < 1) {
					Document ilvDoc = app.create("ProjectUnitILVData");
					ilvDoc.setValue("Project", project.createDocumentLink());
					ilvDoc.setValue("BeginDate", project.getValue("ProjectBeginDatePlanning"));
					ilvDoc.setValue("Unit", project.getValue("Unit"));
					ilvDoc.setValue("IncludeInILV", project.getValue("IncludeInILV"));
	
					try {
						ilvDoc.save(true, false);
					} catch (Exception ex) {
						app.log(ex);
					}
				}
			}
		}
	}


	/**
	 * After a change is stored, compares against getDocumentBeforeUpdate and propagates the
	 * changes to team, managers, numbers, jobs, figures and linked records.
	 */
	public void afterUpdate(java.awt.event.ActionEvent event, Document project)
			throws Exception {
		Application app = project.getApplication();
		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);

		ComputationCache recalculateCache = projectile
				.getComputationCache();

		Document projectileConfig = projectile.getCustomization("Projectile");

		Value inheritTopManagersInHierarchy = project
				.getProperty("InheritTopManagersInHierarchy");

		Document beforeUpdate = project.getDocumentBeforeUpdate();

		// When the subproject list changed, the team and (unless managers are inherited from the
		// top) the managers of every direct subproject are added to this team. Subprojects that
		// fail to load are skipped silently.
		if (!beforeUpdate.getValue("Subprojects").equals(
				project.getValue("Subprojects"))) {

			ValueList subProjects = project.collectionValue("Subprojects");

			for (int i = 0; i < subProjects.size(); i++) {
				DocumentLink subProjectLink = subProjects.get(i)
						.documentLinkValue();
				subProjectLink.setAccessControl(false);
				try {
					Document subProject = app.getDocument(subProjectLink);
					ValueList team = subProject
							.collectionValue("ProjectTeam");
					for (int j = 0; j < team.size(); j++) {
						Project p = new Project(project);
						p.addTeamMember(team.get(j).documentLinkValue(), true);
					}
					if ((inheritTopManagersInHierarchy == null)
							|| inheritTopManagersInHierarchy.isNull()
							|| !inheritTopManagersInHierarchy.booleanValue()) {
						ValueList managers = subProject
								.collectionValue("ProjectManagers");
						for (int j = 0; j < managers.size(); j++) {
							Project p = new Project(project);
							p.addTeamMember(managers.get(j).documentLinkValue(),
									true);
						}
					}

				} catch (DatastoreException ex) {

				}
				// With InheritTopManagersInHierarchy, every subproject at any depth gets exactly
				// the top project's managers. This runs once per direct subproject, so a deep tree
				// is rewritten several times.
				if ((inheritTopManagersInHierarchy != null)
						&& !inheritTopManagersInHierarchy.isNull()
						&& inheritTopManagersInHierarchy.booleanValue()) {
					Document subProject;
					Project projectUtil = new Project(project);
					ValueList topManagers = project
							.collectionValue("ProjectManagers");
					CollectionDocument subProjectsDeep = projectUtil
							.getSubprojects(true, false);
					for (int si = 0; si < subProjectsDeep.getDocumentCount(); si++) {
						try {
							subProject = subProjectsDeep.getDocument(si);

							subProject.collectionValue("ProjectManagers").clear();
							subProject.setValue("ProjectManagers", topManagers);
							subProject.save(true, false);

						} catch (DatastoreException ex) {
						}

					}

				}

			}

			if (projectile.getSettings()
					.getCleanUpProjectTeam())

			{
				Project.cleanupProjectTeam(project);
			}
		}

		// A change of managers under InheritTopManagersInHierarchy rewrites only the direct
		// subprojects here.
		if ((inheritTopManagersInHierarchy != null)
				&& !inheritTopManagersInHierarchy.isNull()
				&& inheritTopManagersInHierarchy.booleanValue()
				&& !beforeUpdate.getValue("ProjectManagers").equals(
						project.getValue("ProjectManagers"))) {
			Document subProject;
			ValueList topManagers = project
					.collectionValue("ProjectManagers");
			ValueList subProjects = project.collectionValue("Subprojects");

			for (int i = 0; i < subProjects.size(); i++) {
				DocumentLink subProjectLink = subProjects.get(i)
				.documentLinkValue();
				subProjectLink.setAccessControl(false);
				try {
					subProject = app.getDocument(subProjectLink);
					subProject.collectionValue("ProjectManagers").clear();
					subProject.setValue("ProjectManagers", topManagers);
					subProject.save(true, false);
				} catch (DatastoreException ex) {

				}
			}
		}

		// Employees of a changed job list who are not yet on the team are added to it.
		if (!beforeUpdate.getValue("Jobs").equals(
				project.getValue("Jobs"))) {

			ValueList jobs = project.collectionValue("Jobs");
			DocumentLink jobLink;
			Value employee;
			Document job;

			ValueList team = project.collectionValue("ProjectTeam");

			for (int i = 0; i < jobs.size(); i++) {
				jobLink = jobs.get(i).documentLinkValue();
				if (jobLink != null) {
					jobLink.setAccessControl(false);
					try {
						job = app.getDocument(jobLink);
						employee = job.getValue("Employee");
						if (!team.contains(employee)) {
							Project p = new Project(project);
							p.addTeamMember(employee.documentLinkValue(), true);
						}
					} catch (DatastoreException ex) {
					}
				}

			}
		}

		if (!beforeUpdate.getValue("Budget").equals(
				project.getValue("Budget"))
				|| !beforeUpdate.getValue("Subprojects").equals(
						project.getValue("Subprojects"))
				|| !beforeUpdate.getValue("Jobs").equals(
						project.getValue("Jobs"))
				|| !beforeUpdate.getValue("ParentProject").equals(
						project.getValue("ParentProject"))) {
			// Changes to budget, hierarchy or jobs mark the project's cached figures for
			// recalculation.
			new Project(project).hasChanged(false, true, recalculateCache, true,
					true);

		}

		if (!beforeUpdate.getValue("ParentProject").equals(
				project.getValue("ParentProject"))
				|| !beforeUpdate.getValue("Number").equals(
						project.getValue("Number"))) {

			// changeTopNumber is false when only Number changed and the parent stayed the same.
			boolean changeTopNumber = true;

			if (beforeUpdate.getValue("ParentProject").equals(
					project.getValue("ParentProject"))
					&& !beforeUpdate.getValue("Number").equals(
							project.getValue("Number"))) {
				changeTopNumber = false;
			}

			// Numbers are recalculated at once, unless settings demand confirmation. In that case
			// the project is queued in the view's "UpdateNumbers" list and a dialog is shown. With
			// no matching view, nothing is recalculated.
			if (!projectile.getSettings().getNumberChangesWithConfirmationOnly()) {
				Project projectUtil = new Project(project);
				projectUtil.changeHierarchy(project, changeTopNumber);
			} else {
				if (app.hasGui()) {
					View view = app.getCurrentView();
					if (view != null) {
						Document currentDoc = view.getDocument();
						if ((currentDoc != null)
								&& "Project".equals(currentDoc.getType())) {
							String key = project.stringValue("Project");

							ValueList otherSubProjects = new ValueListImpl(app);

							otherSubProjects
									.add(new Value(project.createDocumentLink()));
							Value temp = new Value(otherSubProjects);

							if (view.getData("UpdateNumbers") == null
									|| J.isNull(view.getData("UpdateNumbers"))) {
								view.putData("UpdateNumbers", temp);
							} else {
								temp = (Value)view.getData("UpdateNumbers");
								temp.collectionValue().add(new Value(project.createDocumentLink()));
							}
							
							String message = null;

							if (changeTopNumber) {
								message = new LocalizedString(
										"Application",
										"Parent project of $0 changed: shall the project numbers be recalculted?",
										project.getDisplayName(false))
										.toString(app);
							} else {
								message = new LocalizedString(
										"Application",
										"Autonumbers will be recalculated")
										.toString(app);
							}

							String[] options = new String[2];

							if (changeTopNumber) {
								options[0] = "actionEvent:ConfirmNumberChange_"
										+ key;
							} else {
								options[0] = "actionEvent:ConfirmNumberReset_"
										+ key;
							}

							options[1] = "actionEvent:ConfirmNumberReset_"
									+ key;

							String[] caption = new String[2];
							caption[0] = Loc.system("YES").toString(app);
							caption[1] = "";

							// If both options are the same reset command, a single-button notice
							// is shown instead of a yes/no question.
							if (options[0].equalsIgnoreCase(options[1])) {
								view.showDialog(new ViewDialog(
										(byte) 0, message, null,
										options, caption));
							} else {
								view.showDialog(new ViewDialog(
										(byte) 4, message, null,
										options, ViewDialog.yesNoCaptions(app)));
							}
						}
					}
				}
			}
		}
		
		// After a move, every job re-reads its TopProject through the Project link.
		if (!beforeUpdate.getValue("ParentProject").equals(
				project.getValue("ParentProject"))) {
			Project projectUtil = new Project(project);
			CollectionDocument jobs = projectUtil.getJobs(true, false);
			for (int ji = 0; ji < jobs.getDocumentCount(); ji++) {
				Document job = jobs.getDocument(ji);
				if (!job.getValue("Project").isNull()) {
					DatedValue dv = job.getLinkedValue(null, "Project.TopProject", false, false, null, null, false);
					if (dv != null && dv.getValue() != null && !dv.getValue().isNull()) {
						job.getValue("TopProject").setValue(dv.getValue());
						job.save(true, false);
					}
				}
			}
		}


		if (!beforeUpdate.getValue("Subprojects").equals(
				project.getValue("Subprojects"))) {

			Project.updateAssessmentData(project, app);
		}

		if (!beforeUpdate.getValue("TopProject").equals(
				project.getValue("TopProject"))) {
			ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) app
					.getComponentOfType(ProjectWorkflowConfig.class);
			Collection activeStates = projectWorkflowConfig.getActiveStates();

			Document topProject = project.followLink("TopProject", false);
			Value active = project.getValue("Active");
			if (topProject != null) {
				active = topProject.getValue("Active");
			}
			// When the top project changes and the top project is active, TargetTime is zeroed on
			// this project, all subprojects and all jobs. Actions are off during this. An
			// exception leaves them off.
			if (activeStates.contains(active)) {

				Project projectUtil = new Project(project);

				project.getDatastore().activateActions(false);

				project.setValue("TargetTime", 0.0);
				project.save(true);
				CollectionDocument subProjects = projectUtil.getSubprojects(
						true, false);

				for (int si = 0; si < subProjects.getDocumentCount(); si++) {
					Document subDoc = subProjects.getDocument(si);
					subDoc.setValue("TargetTime", 0.0);
					subDoc.save(true);
				}

				CollectionDocument jobs = projectUtil.getJobs(true, false);

				for (int ji = 0; ji < jobs.getDocumentCount(); ji++) {
					Document jobDoc = jobs.getDocument(ji);
					jobDoc.setValue("TargetTime", 0.0);
					jobDoc.save(true);
				}

				project.getDatastore().activateActions(true);
			}

		}

		
		// FPDifference = gross order − net external budget × (1 + tax/100). For example, 1190 −
		// 1000 × 1.19 = 0. The tax is 19% unless an FPTax record is linked. Budgets that fail to
		// load count as 0.
		if (project.hasValue("FPGrossOrder")) {
			project.getDatastore().activateActions(false);
			if (!project.getValue("FPGrossOrder").isNull()) {
				double fPTaxAmount = 19.0;
				if (project.hasValue("FPTax") && !project.getValue("FPTax").isNull()) {
					DocumentLink fPTaxLink = project.documentLinkValue("FPTax");
					fPTaxLink.setAccessControl(false);
					Document fPTaxDocument = null;
					try {
						fPTaxDocument = app.getDocument(fPTaxLink);
					} catch (AccessException ex) {
						app.log(ex);
					} catch (DataNotFoundException ex) {
						app.log(ex);
					}
					if (fPTaxDocument != null) {
						fPTaxAmount = fPTaxDocument.doubleValue("TaxAmount");
					}
				}

				Double fPDifference = project.doubleValue("FPGrossOrder");
				ValueList budgets = project.collectionValue("Budgets");
				Double budgetExternSum = 0.0;
				for (int i = 0; i < budgets.size(); i++) {
					try {
						Document budget = app.getDocument(budgets.get(i).documentLinkValue());
						budgetExternSum += budget.doubleValue("BudgetExtern");
					} catch (DataNotFoundException e) {
						app.log(e);
					} catch (AccessException e) {
						app.log(e);
					}
				}

				fPDifference = fPDifference - budgetExternSum * ((100.0 + fPTaxAmount) / 100.0);
				project.setValue("FPDifference", fPDifference.doubleValue());
			} else {
				project.setValue("FPDifference", new Value((byte) 2));
			}
			// Saved with actions off so that this write does not trigger afterUpdate again.
			project.save(true);
			project.getDatastore().activateActions(true);
		}

		SolutionUtils.createInitialSolution(project);

		if (project.hasValue("HourlyPrice2") && project.hasValue("Budget2")) {  // check all relevant price values: "Hourlyprice2", "Budget2"
					
			if (!beforeUpdate.getValue("Currency").equals(project.getValue("Currency")) ||
				!beforeUpdate.getValue("Rate").equals(project.getValue("Rate"))) {
				ExternalJobPricing.inheritCurrencyChange(project);
			}
		}

		/*
		 * if a new project manager is set a mail will be send to him
		 */
		if (projectileConfig != null
				&& projectileConfig.hasValue("SendMailToProjectEmployees")
				&& J.notNull(projectileConfig.getValue("SendMailToProjectEmployees"))
				&& projectileConfig.booleanValue("SendMailToProjectEmployees")
				&& project.hasValue("ProjectLeader")
				&& J.notNull(project.getValue("ProjectLeader"))) {
			if (!beforeUpdate.getValue("ProjectLeader").equals(
					project.getValue("ProjectLeader"))) {
				DocumentLink projectLeader = project.getValue(
						"ProjectLeader").documentLinkValue();
				ProjectManagerChangeUtil.sendMail(projectLeader, project,
						"ProjectLeader");
			}
		}
		if (projectileConfig != null
				&& projectileConfig.hasValue("SendMailToProjectEmployees")
				&& J.notNull(projectileConfig.getValue("SendMailToProjectEmployees"))
				&& projectileConfig.booleanValue("SendMailToProjectEmployees")
				&& project.hasValue("SalesRepresentative")
				&& J.notNull(project.getValue("SalesRepresentative"))) {
			if (!beforeUpdate.getValue("SalesRepresentative").equals(
					project.getValue("SalesRepresentative"))) {
				DocumentLink salesRepresentative = project.getValue(
						"SalesRepresentative").documentLinkValue();
				ProjectManagerChangeUtil.sendMail(salesRepresentative,
						project, "SalesRepresentative");
			}
		}

		if (app.hasModule(HOAIModule.MODULE_NAME)) {
			FeeCalculation.hoaiCalculations(project);
		}
		// A customer change is copied into every retail total contour.
		if (!beforeUpdate.getValue("Customer").equals(
				project.getValue("Customer"))) {
			if (project.hasValue("RetailTotalContours")
					&& !project.getValue("RetailTotalContours")
							.isNull()) {
				ValueList retails = project
						.collectionValue("RetailTotalContours");
				for (int i = 0; i < retails.size(); i++) {
					Document retail = app.load(retails.get(i)
							.documentLinkValue());
					retail.setValue("Customer", project.getValue("Customer"));
					retail.save(true);
				}
			}
		}

		if (!beforeUpdate.getValue("TopProject").equals(
				project.getValue("TopProject"))) {
			if (project.hasValue("OrdersInAdvance")
					&& !project.getValue("OrdersInAdvance").isNull()) {
				ValueList ordersInAdvance = project
						.collectionValue("OrdersInAdvance");
				for (int i = 0; i < ordersInAdvance.size(); i++) {
					Document orderInAdvance = app.load(ordersInAdvance.get(i)
							.documentLinkValue());
					orderInAdvance.set("TopProject", project
							.getValue("TopProject"));
					orderInAdvance.save(true);
				}
			}
		}
		// reopen the project view when the project category has changed
		if (beforeUpdate != null) {
			if (project.hasValue("CategoryProject")) {
				if (project.getProperty("CategoryProject",
						"CloseAndReOpenProject", new Value(false)).booleanValue()) {
					if (!beforeUpdate.getValue("CategoryProject").equals(
							project.getValue("CategoryProject"))) {
						View view = app.getCurrentView();
						if (view != null) {
							if (J.notNull(view)) {
								view.close();
								app.showDocument(project);
							}
						}
					}
				}
			}

		}
		if (beforeUpdate != null) {
			Value v = project.getProperty("UseOtherUnitResources");
			if ((v != null) && !v.isNull() && v.booleanValue()) {
				OtherUnitResources.startWorkflowOtherResources(project, beforeUpdate);
			}
		}

		// renumber the archive records when the archive number has changed
		if (project.hasValue("ArchiveRecords")
				&& project.hasValue("ArchiveNumber")) {
			if ((beforeUpdate != null) && J.notNull(project.getValue("ArchiveRecords"))) {
				if (!beforeUpdate.getValue("ArchiveNumber").equals(project.getValue("ArchiveNumber"))) {
					ValueList archiveRecordList = project.collectionValue("ArchiveRecords");
					for (Value archiveRecordValue : archiveRecordList) {
						Document archiveRecord;
						try {
							archiveRecord = app.load(archiveRecordValue.documentLinkValue());
							archiveRecord.autoNumber("Number");
							try {
								archiveRecord.save(true, false);
							} catch (ApplicationException e) {
								app.log(e);
							}
						} catch (DataNotFoundException e) {
							app.log(e);
						} catch (DatastoreException e) {
							app.log(e);
						}
					}
				}
			}
		}

	}

	/**
	 * Before the first save: sets up access groups and rights, fires activation events, promotes
	 * the parent's state, checks the licence and derives prices.
	 */
	public void beforeInsert(java.awt.event.ActionEvent event, Document project)
			throws Exception {

		Application app = project.getApplication();

		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);

		AdditionalManager.copyAPLZPL(project, null, true);

		try {

			Project projectUtil = new Project(project);

			projectUtil.generateAccessGroups(null, project
					.documentLinkValue("ParentProject"), false);

			IndividualAccessRights accessRights = AccessManager.getRights(
					project, true);

			Integer[] access = projectile.getAccessIDs(project);

			// getAccessIDs gives two IDs: index 0 is for relatives and index 1 for friends.
			accessRights.setRelatives(access[0]);
			accessRights.setFriends(access[1]);

		} catch (DatastoreException ex) {
			app.log(ex);
		}

		String active = ProjectActivity.ACTIVE.toString();
		String advance = ProjectActivity.ADVANCE.toString();

		if (project.stringValue("Active").equals(active)
				|| project.stringValue("Active").equals(advance)) {

			Server.getServer().getTimedActionManager().performEvent(project,
					new JobActivatedEvent());
		}

		ProjectWorkflowManager projectWorkflowManager = (ProjectWorkflowManager) app
				.getComponentOfType(ProjectWorkflowManager.class);

		projectWorkflowManager.stateChanged(project);

		DocumentLink parent = project.documentLinkValue("ParentProject");
		if (parent != null) {

			parent.setAccessControl(false);
			Document parentProject = app.getDocument(parent,
					true);

			// An active child makes its parent active. A child in ADVANCE moves a passive or
			// design-state parent to ADVANCE. Either way the parent is saved right away.
			if (project.stringValue("Active").equals(active)
					&& !parentProject.stringValue("Active").equals(active)) {
				parentProject.setValue("Active", active);
				parentProject.save(true);
			}

			if (project.stringValue("Active").equals(advance)) {
				if (!(project.getValue("Active")
						.compareTo((byte) 0, parentProject
								.getValue("Active")))) {

					ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) app
							.getComponentOfType(ProjectWorkflowConfig.class);
					Collection passiveStates = projectWorkflowConfig
							.getPassiveStates();
					Collection plannedStates = projectWorkflowConfig
							.getDesignStates();
					Value parentActivity = parentProject.getValue("Active");

					if (passiveStates.contains(parentActivity)
							|| plannedStates.contains(parentActivity)) {

						parentProject.setValue("Active", advance);
						parentProject.save(true);
					}
				}
			}
			// An empty ProjectResponsibility is taken from the parent.
			if (project.hasValue("ProjectResponsibility")) {
				if (project.getValue("ProjectResponsibility").isNull()) {
					if (!parentProject.getValue("ProjectResponsibility")
							.isNull()) {

						project.setValue("ProjectResponsibility",
								parentProject.getValue("ProjectResponsibility"));
					}
				}
			}
		}

		// Throws when the licensed number of top projects is already reached, which blocks the
		// insert.
		checkLicenses(app, projectile, project);

		MultiCurrency multiCurrency = MultiCurrency.getInstance(app);

		if (!multiCurrency.getActive()) {
			// initial currency conversion
			ExternalJobPricing.convertChangedPrice(project, "HourlyPrice");
			if (project.hasValue("Budget2")) {
				ExternalJobPricing.convertChangedPrice(project, "Budget");
			}
		}

		setRiskDimension(project);

		if (app.hasModule(ExternalDayRateModule.MODULE_NAME)) {

			Value eDRH = project.getValue("ExternalDayRateHours");

			if (eDRH == null || eDRH.isNull()) {
				ExternalDayRateModuleConfig cfg = (ExternalDayRateModuleConfig) ((ExternalDayRateModule)app.getModule(ExternalDayRateModule.MODULE_NAME)).getConfig();
				eDRH = new Value(cfg.getDefaultWholeDayHours());
			}
			Value eDR  = project.getValue("ExternalDayRate");
			Value externalPrice = new Value((byte) 2);

			// both values must be set
			if ((eDRH != null) && !eDRH.isNull() &&
				(eDR != null) && !eDR.isNull()) {
				externalPrice = new Value(
							eDR.doubleValue()
							/ eDRH.doubleValue());
			}

			if (project.getValue("HourlyPrice").compareTo(
					(byte) 1, externalPrice)) {
				project.setValue("HourlyPrice", externalPrice );
			}

		}

		// auto type of project
		this.updateHOAIType(project, app);
	}

	/**
	 * Throws ApplicationException to block deletion of active projects, or of passive projects
	 * with recorded time, each when its customization flag is on. Also deletes the first linked
	 * ProjectCostCenter record.
	 */
	public void beforeDelete(java.awt.event.ActionEvent event, Document project)
			throws Exception {
		Application app = project.getApplication();

		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);

		Document config = projectile.getCustomization("Projectile");

		if (config != null && config.hasValue("DisallowDeleteActiveProjects")
				&& config.booleanValue("DisallowDeleteActiveProjects")) {

			ProjectWorkflowConfig projectWorkflowConfig =
				(ProjectWorkflowConfig) app.getComponentOfType(ProjectWorkflowConfig.class);
			Collection activeStates = projectWorkflowConfig.getActiveStates();

			// check wether project-statuses is active
			if (activeStates.contains(project.getValue("Active"))) {
				throw new ApplicationException(app.getCaption(
						"Error",
						"It is not allowed to delete active Projects"));
			}
		}

		if (config != null && config.hasValue("DisallowDeletePassiveProjectsWithTimes")
				&& config.booleanValue("DisallowDeletePassiveProjectsWithTimes")) {

			ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) app
					.getComponentOfType(ProjectWorkflowConfig.class);
			Collection passiveStates = projectWorkflowConfig.getPassiveStates();

			// check wether project-statuses is passive
			if (passiveStates.contains(project.getValue("Active"))) {
				// get actual time
				Value actualTime = project.getValueFor(project.getIndex("ActualTime"),
						FigureAgeMode.CURRENT, true);
				if (!J.isNull(actualTime)
						&& (actualTime).doubleValue() > 0) {
					// project has times - must not be deleted
					throw new ApplicationException(app.getCaption(
							"Error",
					"It is not allowed to delete passive projects with times"));
				}
			}
		}

		if (Templates.getTemplate(app,
				"Default",
				"ProjectCostCenter") != null) {

			Query q = Query.create(true, "ProjectCostCenter");
			q.add(Query.exp("Project", "=", new Value(
							new DocumentLink(project))));

			CollectionDocument actions = app.performQuery(q);

			if (actions.getDocumentCount() != 0) {
				try {
					// Only the first match is deleted. A failure is logged and does not stop the
					// project deletion.
					actions.getDocument(0).delete(true, true, null);
				} catch (Exception ex) {
					app.log(ex);
				}

			}
		}
	}

	public void afterDelete(java.awt.event.ActionEvent event, Document project)
			throws Exception {

		Application app = project.getApplication();
		try {
			Project.removeRightsGroups(project);
		} catch (DatastoreException ex) {
			app.log(ex);
		}
		// Clears FollowUpProject on every project that pointed at the deleted one. Failures are
		// ignored. Value((byte)8) is used here as an empty link.
		if (project.hasValue("FollowUpProject")) {
			// clear the references of other projects to the deleted project
			Query query = Query.create(false, "Project");
			query.add(Query.exp("FollowUpProject", "=", new Value(
					project.createDocumentLink())));

			CollectionDocument originals = app.performQuery(query);
			for (int o = 0; o < originals.getDocumentCount(); o++) {
				try {
					Document ori = originals.getDocument(o);
					ori.setValue("FollowUpProject", new Value((byte) 8));
					ori.save(true, false);
				} catch (Exception ex) {

				}

			}

		}
	}

	/**
	 * With WarningSubProjectContact on, a subproject whose contact differs from its parent's gets
	 * a warning. If the parent is not readable, the check is skipped.
	 */
	private DocumentValidity validContact(DocumentValidity validity,
			Document project) {

		Application app = project.getApplication();

		Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);

		Document config = projectile.getCustomization("Projectile");

		if ((config != null) && config.hasValue("WarningSubProjectContact")
				&& config.booleanValue("WarningSubProjectContact")) {

			// warn only if the contact differs from the contact of the
			// parent project

			if (project.documentLinkValue("ParentProject") != null) {
				DocumentLink parentProjectLink = project
						.documentLinkValue("ParentProject");
				parentProjectLink.setAccessControl(false);

				try {
					Document parentProject = app.getDocument(parentProjectLink);
					if (parentProject.getValue("Contact").equals(
							project.getValue("Contact"))) {
						return validity;
					}
					return warn(
							project,
							validity,
							"Contact",
							new LocalizedString("Validity",
									"Contact of Project differs from Contact of ParentProject"));
				} catch (DatastoreException ex) {
					app.log(ex);
				} catch (AccessException ex) {
					return validity;
				}
			}
		}

		return validity;
	}

	/**
	 * Counts all projects with an empty parent. The current project is not in the store yet on
	 * insert, so with max 10 and 10 existing, the 11th is refused. Only applies to top projects,
	 * and only when the limit is above 0.
	 */
	private void checkLicenses(Application app, Projectile projectile,
			Document project) throws ApplicationException {

		int maxProjects = projectile.getAmountTopProjects();
		if (maxProjects > 0) {
			if (project.getValue("ParentProject").isNull()) {
				// count all top projects
				Query query = Query.create(false, "Project");
				query.add(Query.exp("ParentProject", "=", 
									new Value((byte) 8)));

				CollectionDocument allTopProjects = app.performQuery(query);
				int actualProjects = allTopProjects.getDocumentCount();

				if (actualProjects >= maxProjects) {
					throw new ApplicationException(
							new LocalizedString(
									"Error",
									"Number of TopProjects exceeds maximum number as stated in product licence"));
				}
			}
		}
	}

	/**
	 * Returns a fresh copy reloaded from the store, with notifications off, or null if the reload
	 * fails.
	 */
	private Document loadOldVersion(Document current) {

		Document old = new Document(current, true, false);

		old.setNotifyOn(false);

		try {
			old.reload();
		} catch (DatastoreException ex) {
			current.getApplication().log(ex);
			return null;
		}

		return old;
	}

	/**
	 * If the project links to itself as parent, the parent is reset to the stored value and an
	 * error is reported. The error is shown on the Customer field.
	 */
	private DocumentValidity checkParent(Document project,
			Document oldProject, DocumentValidity validity) {

		if (oldProject == null) {
			oldProject = this.loadOldVersion(project);
		}

		if (oldProject == null) {
			return validity;
		}

		if ((project.createDocumentLink()).equals(project
				.documentLinkValue("ParentProject"))) {

			if (validity == null) {
				validity = new DocumentValidity(project,
						(byte) 2, null);

				validity.invalidateField(
						"Customer",
						(byte) 2,
						project.getApplication().getCaption(
								"Validity",
								"Parent project must not be this project"));

			}

			project.setValue("ParentProject", oldProject
					.getValue("ParentProject"));

		}
		return validity;
	}

	/**
	 *
	 * Setting all time-fields:
	 * FirstActivityChange<activity> und LastActivityChange<activity>
	 *
	 */
	public void onChange_Active(java.awt.event.ActionEvent event, Document document)
			throws Exception {

		// store last change
		document.setValue("LastActivityChange", new DateTime());

		if (!document.getValue("Active").isNull()) {

			ProjectActivity projectActivity;
			String temp = document.stringValue("Active");
			projectActivity = ProjectActivity.forName(temp);

			if (projectActivity == ProjectActivity.PASSIVE) {
				// set all fields if they are empty
				if (document.hasValue("FirstActivityChangePassive")) {
					if (document.getValue("FirstActivityChangePassive").isNull() && document.getValue("LastActivityChangePassive").isNull()) {
						document.setValue("FirstActivityChangePassive",	new DateTime());
					}
				}
				// in any case update the change to be latest
				document.setValue("LastActivityChangePassive", new DateTime());
			} else if (projectActivity == ProjectActivity.OPEN) {
				// set all fields if they are empty
				if (document.hasValue("FirstActivityChangeOpen")) {
					if (document.getValue("FirstActivityChangeOpen").isNull() && document.hasValue("LastActivityChangeOpen") && document
							.getValue("LastActivityChangeOpen").isNull()) {
						document.setValue("FirstActivityChangeOpen", new DateTime());
					}
				}
				// in any case update the change to be latest
				if (document.hasValue("LastActivityChangeOpen")) {
					document.setValue("LastActivityChangeOpen", new DateTime());
				}
			} else if (projectActivity == ProjectActivity.ADVANCE) {
				// set all fields if they are empty
				if (document.hasValue("FirstActivityChangeAdvance")) {
					if (document.getValue("FirstActivityChangeAdvance").isNull() && document.hasValue("LastActivityChangeAdvance") && document
							.getValue("LastActivityChangeAdvance").isNull()) {
						document.setValue("FirstActivityChangeAdvance", new DateTime());
					}
				}
				// in any case update the change to be latest
				if (document.hasValue("LastActivityChangeAdvance")) {
					document.setValue("LastActivityChangeAdvance", new DateTime());
				}
			} else if (projectActivity == ProjectActivity.ACTIVE) {
				// set all fields if they are empty
				if (document.hasValue("FirstActivityChangeActive")) {
					if (document.getValue("FirstActivityChangeActive").isNull() && document.getValue("LastActivityChangeActive").isNull()) {
						document.setValue("FirstActivityChangeActive", new DateTime());
					}
				}
				// in any case update the change to be latest
				document.setValue("LastActivityChangeActive", new DateTime());
			} else if (projectActivity == ProjectActivity.ARCHIVED) {
				// in any case update the change to be latest
				if (document.hasValue("LastActivityChangeArchived")) {
					document.setValue("LastActivityChangeArchived", new DateTime());
				} else {
					// Rueckwaertskompatibilitaet: wenn Field nicht vorhanden
					document.setValue("LastActivityChangeClosed", new DateTime());
				}
			} else {
				// For custom states, the field names come from the state name with spaces removed.
				// For example, "On Hold" uses FirstActivityChangeOnHold and
				// LastActivityChangeOnHold.
				String state = temp.replaceAll(" ", "");
				String test = "FirstActivityChange" + state;
				// check if such a field exists
				// set all fields if they are empty
				if (document.hasValue("FirstActivityChange" + state)) {
					if (document.getValue("FirstActivityChange" + state).isNull() && document.hasValue("LastActivityChange" + state) && document.getValue("LastActivityChange" + state).isNull()) {
						document.setValue("FirstActivityChange" + state, new DateTime());
					}
				}
				// in any case update the change to be latest
				if (document.hasValue("LastActivityChange" + state)) {
					document.setValue("LastActivityChange" + state, new DateTime());
				}
			}

			// Every closed state also updates LastActivityChangeClosed.
			if (projectActivity.isClosed()) {
				document.setValue("LastActivityChangeClosed", new DateTime());
			}
		}
	}

	/**
	 * Copies the earnings account, commission, Category2 and Type from the chosen project
	 * attribute. If the attribute is not accessible, this is silently skipped.
	 */
	public void onChange_ProjectAttribute(java.awt.event.ActionEvent event, Document document)
	throws Exception{
		Application app = document.getApplication();
		if (document.hasValue("ProjectAttribute")
					&& !document.getValue("ProjectAttribute").isNull()){
			try {
				Document att = document.followLink("ProjectAttribute", false);
				if (att!=null){
					document.setValue("EarningsAccount", att.getValue("EarningsAccount"));
					document.setValue("TypeCommision", att.getValue("TypeCommision"));
					document.setValue("Category2", att.getValue("Category2"));
					document.setValue("Type", att.getValue("Type"));
				}
			} catch (DatastoreException ex) {
				app.log(ex);
			} catch (AccessException ex) {
				// do nothing
			}
		}
	}

	/**
	 * Setting remaining time fields for confirmation of WKZ for PM management
	 *
	 */
	public void onChange_WKZNoticedPM(java.awt.event.ActionEvent event, Document project)
			throws Exception {

		Application app = project.getApplication();

		if (project.booleanValue("WKZNoticedPM")) {
			if (project.hasValue("WKZNoticedPMBy")) {

				Projectile projectile = (Projectile) app
						.getComponentOfType(Projectile.class);
						project.setValue("WKZNoticedPMBy", projectile.getUser()
						.createDocumentLink());
			}

			if (project.hasValue("WKZNoticedPMOn")) {
				project.setValue("WKZNoticedPMOn", app.now());
			}

		} else {
			if (project.hasValue("WKZNoticedPMBy")) {

				Projectile projectile = (Projectile) app
						.getComponentOfType(Projectile.class);
						project.setValue("WKZNoticedPMBy", new Value((byte) 8));
			}

			if (project.hasValue("WKZNoticedPMOn")) {
				project.setValue("WKZNoticedPMOn", new Value((byte) 4));
			}
		}

		// record the field change in the event log
		DocumentUtils.addFieldChangeToEventLog(project, "WKZNoticedPM");

	}

	public void onChange_D3InfoCust2(java.awt.event.ActionEvent event, Document project)
			throws Exception {

		// record the field change in the event log
		DocumentUtils.addFieldChangeToEventLog(project, "D3InfoCust2");

	}

	public void onChange_ToolingChartEntryCreated2(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		// record the field change in the event log
		DocumentUtils.addFieldChangeToEventLog(project,
				"ToolingChartEntryCreated2");

	}

	public void onChange_PuttingIntoSeriesProductionHappened2(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		// record the field change in the event log
		DocumentUtils.addFieldChangeToEventLog(project,
				"PuttingIntoSeriesProductionHappened2");

	}

	public void onChange_CustomersAssignmentFirstSerieInMovexEntered2(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		// record the field change in the event log
		DocumentUtils.addFieldChangeToEventLog(project,
				"CustomersAssignmentFirstSerieInMovexEntered2");

	}

	public void onChange_ConfirmedDeliveryDateFirstSerie2(java.awt.event.ActionEvent event,
			Document project) throws Exception {

		// record the field change in the event log
		DocumentUtils.addFieldChangeToEventLog(project,
				"ConfirmedDeliveryDateFirstSerie2");

	}

	/**
	 * Setting remaining time fields for confirmation of WKZ for Production
	 *
	 */
	public void onChange_WKZNoticedProd(java.awt.event.ActionEvent event, Document project)
			throws Exception {

		Application app = project.getApplication();

		if (project.booleanValue("WKZNoticedProd")) {
			if (project.hasValue("WKZNoticedProdBy")) {

				Projectile projectile = (Projectile) app
						.getComponentOfType(Projectile.class);
						project.setValue("WKZNoticedProdBy", projectile.getUser()
						.createDocumentLink());
			}

			if (project.hasValue("WKZNoticedProdOn")) {
				project.setValue("WKZNoticedProdOn", app.now());
			}
		} else {
			if (project.hasValue("WKZNoticedProdBy")) {

				Projectile projectile = (Projectile) app
						.getComponentOfType(Projectile.class);
						project.setValue("WKZNoticedProdBy", new Value((byte) 8));
			}

			if (project.hasValue("WKZNoticedProdOn")) {
				project.setValue("WKZNoticedProdOn", new Value((byte) 4));
			}
		}

		// record the field change in the event log
		DocumentUtils.addFieldChangeToEventLog(project, "WKZNoticedProd");
	}

	/**
	 * Sums fields named "Risk" + 3-character group + 3 more characters, 10 characters in total,
	 * that do not end in "Sum". Each group total goes to "Risk<group>Sum" and the overall total to
	 * RiskTotalSum. For example, RiskABC001=2 and RiskABC002=3 give RiskABCSum=5.
	 */
	protected void summarizeRisks(Document project) {
		if (project.hasValue("RiskTotalSum")) {
			// calulates sum of all risk fields and sum of risk group
			String prefix = "Risk";
			String suffix = "Sum";
			int riskFieldLength = 10;
			Map<String, Integer> riskSumMap = new HashMap<String, Integer>();
			int riskTotalSum = 0;
			for (int i = 0; i < project.size(); i++) {
				String name = project.getName(i);
				if (name.startsWith(prefix) && name.length() == riskFieldLength) {
					String group = name.substring(prefix.length(), prefix.length() + 3);
					if (!name.endsWith(suffix)) {
						int riskFigure = project.intValue(name);
						riskTotalSum += riskFigure;

						int groupSum = riskFigure;
						if (riskSumMap.containsKey(group)) {
							groupSum += riskSumMap.get(group).intValue(); // get previous sum
						}
						riskSumMap.put(group, new Integer(groupSum));
					}
				}
			}
			for (Map.Entry<String, Integer> entry : riskSumMap.entrySet()) {
				String riskGroupSumField = prefix + entry.getKey() + suffix;
				if (project.hasValue(riskGroupSumField)) {
					project.setValue(riskGroupSumField, entry.getValue().intValue());
				}
			}
			project.setValue("RiskTotalSum", new Value(riskTotalSum));
	    }
	}

	/**
	 * Recomputes PeriodOfTime as calendar months, inclusive of both ends, and runs the opportunity
	 * and surcharge recalculations.
	 */
	private void update(Document project) {

		DateTime begin = null;

		DateTime end = null;

		if (project != null) {

			if (project.hasValue("PeriodOfTime")) {

				if (!project.getValue("ProjectBeginDatePlanning")
						.isNull()) {
					begin = project.dateTimeValue("ProjectBeginDatePlanning");
				}

				if (!project.getValue("ProjectEndDatePlanning").isNull()) {
					end = project.dateTimeValue("ProjectEndDatePlanning");
				}

				if ((begin != null) && (end != null)) {
					// Example: Jan 2024 to Mar 2025 gives (2025−2024)×12 + (3−1+1) = 15 months.
					// Day of month is ignored.
					double month = (end.get(1) - begin
							.get(1)) * 12;
					month = month + (end.get(2) - begin
							.get(2) + 1);
					project.set("PeriodOfTime", new Value(month));
				}
			}
		}

		if (project != null) {

			if (project.hasValue("OpportunityTypeCommision")
					&& project.hasValue("OpportunityTypeContract")) {

				try {
					if (project.getChangeState().isPersistent()) {
						ProjectUtils.recalculate(project);
					}
				} catch (ApplicationException ex) {
					project.getApplication().log(ex);
				}

			}
			ProjectProfitFields.calculateSurchargeFields(project);
		}
	}

	// risk dimension: sum of all results divided by 27

	private void setRiskDimension(Document project) {

		if (project.hasValue("RiskDimension")) {

			if (project.hasValue("Probability01")
					&& !project.getValue("Probability01").isNull()
					&& project.hasValue("Probability02")
					&& !project.getValue("Probability02").isNull()
					&& project.hasValue("Probability03")
					&& !project.getValue("Probability03").isNull()
					&& project.hasValue("Probability04")
					&& !project.getValue("Probability04").isNull()
					&& project.hasValue("Probability05")
					&& !project.getValue("Probability05").isNull()
					&& project.hasValue("Probability06")
					&& !project.getValue("Probability06").isNull()
					&& project.hasValue("Probability07")
					&& !project.getValue("Probability07").isNull()
					&& project.hasValue("Probability08")
					&& !project.getValue("Probability08").isNull()
					&& project.hasValue("Probability09")
					&& !project.getValue("Probability09").isNull()
					&& project.hasValue("Probability10")
					&& !project.getValue("Probability10").isNull()

					&& project.hasValue("Consequences01")
					&& !project.getValue("Consequences01").isNull()
					&& project.hasValue("Consequences02")
					&& !project.getValue("Consequences02").isNull()
					&& project.hasValue("Consequences03")
					&& !project.getValue("Consequences03").isNull()
					&& project.hasValue("Consequences04")
					&& !project.getValue("Consequences04").isNull()
					&& project.hasValue("Consequences05")
					&& !project.getValue("Consequences05").isNull()
					&& project.hasValue("Consequences06")
					&& !project.getValue("Consequences06").isNull()
					&& project.hasValue("Consequences07")
					&& !project.getValue("Consequences07").isNull()
					&& project.hasValue("Consequences08")
					&& !project.getValue("Consequences08").isNull()
					&& project.hasValue("Consequences09")
					&& !project.getValue("Consequences09").isNull()
					&& project.hasValue("Consequences10")
					&& !project.getValue("Consequences10").isNull()

					&& project.hasValue("Result01")
					&& !project.getValue("Result01").isNull()
					&& project.hasValue("Result02")
					&& !project.getValue("Result02").isNull()
					&& project.hasValue("Result03")
					&& !project.getValue("Result03").isNull()
					&& project.hasValue("Result04")
					&& !project.getValue("Result04").isNull()
					&& project.hasValue("Result05")
					&& !project.getValue("Result05").isNull()
					&& project.hasValue("Result06")
					&& !project.getValue("Result06").isNull()
					&& project.hasValue("Result07")
					&& !project.getValue("Result07").isNull()
					&& project.hasValue("Result08")
					&& !project.getValue("Result08").isNull()
					&& project.hasValue("Result09")
					&& !project.getValue("Result09").isNull()
					&& project.hasValue("Result10")
					&& !project.getValue("Result10").isNull()) {

				// The division by 27 needs all 30 risk fields filled; otherwise RiskDimension is
				// cleared. Only the Result fields enter the sum.
				double riskDimension = ((project.doubleValue("Result01")
						+ project.doubleValue("Result02")
						+ project.doubleValue("Result03")
						+ project.doubleValue("Result04")
						+ project.doubleValue("Result05")
						+ project.doubleValue("Result06")
						+ project.doubleValue("Result07")
						+ project.doubleValue("Result08")
						+ project.doubleValue("Result09")
						+ project.doubleValue("Result10")))/27;
				project.setValue("RiskDimension", riskDimension);
			}
			else{
				project.setValue("RiskDimension", new Value((byte) 2));
			}
		}
	}

	/**
	 * Pushes changed fields marked ProjectHierarchyField to all subprojects. By default this only
	 * happens for top projects; subprojects only take part when they are configured by property.
	 */
	private void setFieldsBelowProjectHierarchy(Document oldProject, Document project) {

		Map<String, Value> changedFields = new HashMap<String, Value>();

		boolean setFieldsBelowHierarchy = project.getValue("ParentProject").isNull();
		boolean subProperty = false;

		Value forSubProjects = project.getProperty("ProjectHierarchyForSubProjects");
		Value forSubProjectsProperty = project.getProperty("ProjectHierarchyForSubProjectsWithProperty");

		// subprojects use the hierarchy only if configured by property
		if (!setFieldsBelowHierarchy && !J.isNull(forSubProjects)) {
			setFieldsBelowHierarchy = forSubProjects.booleanValue();
		}
		if (!setFieldsBelowHierarchy && J.notNull(forSubProjectsProperty)) {
			subProperty = forSubProjectsProperty.booleanValue();
		}
	
		if ((setFieldsBelowHierarchy || subProperty) && oldProject != null) {
			// if top project or with property for subprojects

			for (int fieldIndex = 0; fieldIndex < project.size(); fieldIndex++) {

				Value projectHierarchyField = null;
				Value projectHierarchyFieldClient = null;
				if (!subProperty) {
					// get properties if no subfields
					projectHierarchyField = project.getProperty(fieldIndex, "ProjectHierarchyField", new Value("0"));
					projectHierarchyFieldClient = project.getProperty(fieldIndex, "ProjectHierarchyField_" + 
							project.getApplication().getClientId());
				} else {
					// test for both properties
					if (project.getProperty(fieldIndex, "ProjectHierarchySubField", new Value("0")).booleanValue() && 
						project.getProperty(fieldIndex, "ProjectHierarchyField", new Value("0")).booleanValue()) {
						projectHierarchyField = new Value("1");
					}
				}
				// override generic property by ClientSpecific one
				if (J.notNull(projectHierarchyFieldClient)) {
					projectHierarchyField = projectHierarchyFieldClient;
				}

				if (projectHierarchyField != null && projectHierarchyField.booleanValue()) {
					// field has changed
					if (!project.getValue(fieldIndex).compareTo((byte) 0, oldProject.getValue(fieldIndex))) {
						changedFields.put(project.getName(fieldIndex), project.getValue(fieldIndex));
					}
				}
			}
		}

		if (changedFields.size() > 0) {
			// get projects
			Project projectUtil = new Project(project);
			Application application = project.getApplication();

			CollectionDocument hierarchyProjects = projectUtil.getSubprojects(true, false);

			for (Document hierarchyProject : hierarchyProjects) {

				// set all changed fields
				for (String fieldName : changedFields.keySet()) {
					hierarchyProject.setValue(fieldName, changedFields.get(fieldName));
				}

				// save field changes without triggering any actions
				boolean actionsActivated = application.getDefaultDatastore().actionsActivated();
				application.getDefaultDatastore().activateActions(false);
				try {
					hierarchyProject.save(true, false);
				} catch (DatastoreException e) {
					application.log(e);
				} catch (ApplicationException e) {
					// changes are not defined as illegal - should never appear
					application.log(e);
				}
				application.getDefaultDatastore().activateActions(actionsActivated);

			}
		}

	}

	/**
	 * Creates one new decision-board document per entry of the parent's board, copying Contact and
	 * SalesRole. The new documents are linked to this project. The document type comes from the
	 * AllowedDocumentType property.
	 */
	private void insertDecisionBoard(Document project) {
		Application application = project.getApplication();
		DocumentLink linkPProject = project
				.documentLinkValue("ParentProject");
		try {
			Document pProject = application
					.getDocument(linkPProject);
			if (pProject.hasValue("DecisionBoard")
					&& !pProject.getValue("DecisionBoard")
							.isNull()) {
				String decBoardString = "";
				Value docTypeVal = pProject.getField(
						"DecisionBoard").getProperty(
						"AllowedDocumentType");
				if (docTypeVal != null && !docTypeVal.isNull()) {
					decBoardString = docTypeVal
							.stringValue();
				}
				// This compares string identity, not content, so it only matches the literal ""
				// assigned above.
				if (decBoardString != "") {
					ValueList linkParDecBoards = pProject
							.collectionValue("DecisionBoard");
					ValueList listDecBoard = new ValueList();
					for (int i = 0; i < linkParDecBoards
							.size(); i++) {
						DocumentLink linkPDecisionBoard = linkParDecBoards
								.get(i).documentLinkValue();
						Document pDecBoard = application
								.getDocument(linkPDecisionBoard);
						Document decBoard = application
								.createDocument(decBoardString);
						if (decBoard != null) {
							decBoard.setValue(
									"Project",
									project
											.createDocumentLink());
							if (pDecBoard.hasValue("Contact")
									&& !pDecBoard
											.getValue(
													"Contact")
											.isNull()) {
								decBoard
										.setValue(
												"Contact",
												pDecBoard
														.documentLinkValue("Contact"));
							}
							if (pDecBoard.hasValue("SalesRole")
									&& !pDecBoard
											.getValue(
													"SalesRole")
											.isNull()) {
								decBoard
										.setValue(
												"SalesRole",
												pDecBoard
														.stringValue("SalesRole"));
							}
							decBoard.save(true);
						}
						// If createDocument returned null, decBoard is null here.
						DocumentLink linkDecBoard = decBoard
								.createDocumentLink();
						listDecBoard.add(linkDecBoard);

					}
					project.setValue("DecisionBoard",
							listDecBoard);
				}
			}
		} catch (DatastoreException ex) {
			application.log(ex);
		} catch (AccessException ex) {
			application.log(ex);
		} catch (ApplicationException ex) {
			application.log(ex);
		}
	}

	/**
	 * Writes the cost center into every subproject, recursively down the tree. Each level is saved
	 * with actions on.
	 */
	public void onChange_CostCenter(java.awt.event.ActionEvent event, Document project) {
		Application application = project.getApplication();

		if (project.hasValue("CostCenter")
				&& !project.getValue("CostCenter").isNull()
				&& (project.hasValue("Subprojects") && !project
						.getValue("Subprojects").isNull())) {
			String strCostCenter = project.stringValue("CostCenter");

			ValueList listSubprojects = project
					.collectionValue("Subprojects");
			for (int i = 0; i < listSubprojects.size(); i++) {

				setCostCenter(application, strCostCenter, listSubprojects
						.get(i).documentLinkValue());

			}
		}

	}

	private void setCostCenter(Application application, String strCostCenter,
			DocumentLink linkSubproject) {
		try {
			Document subProj = application.getDocument(linkSubproject);
			if (subProj.hasValue("CostCenter")) {

				subProj.setValue("CostCenter", strCostCenter);
				subProj.save(true);
			}
			if (subProj.hasValue("Subprojects")
					&& !subProj.getValue("Subprojects").isNull()) {

				ValueList listSubprojects = subProj
						.collectionValue("Subprojects");
				for (int j = 0; j < listSubprojects.size(); j++) {

					setCostCenter(application, strCostCenter, listSubprojects
							.get(j).documentLinkValue());

				}

			}
		} catch (AccessException ex) {
			application.log(ex);
		} catch (DatastoreException ex) {
			application.log(ex);
		} catch (ApplicationException ex) {
			application.log(ex);
		}
	}

	/**
	 * Opens a checkbox per field. On OK, only the ticked fields are handed down. Afterwards any
	 * queued customer question is asked.
	 */
	private void showInheritDialog(Document project, ValueList fieldsList) {

		Application application = project.getApplication();

		Document dialogData = new Document(application);

		dialogData.addValue("ProjectLink", new Value(
				project.createDocumentLink()), false);

		dialogData.setProperty("ProjectLink", "Visible", "0");

		String message = "Please confirm the fields which should be handed down to all sub projects, processes and jobs!";

		LocalizedString locMess = new LocalizedString("Application", message);

		boolean extraMessageField = false;
		if (extraMessageField) {
		dialogData.addValue("Caption", locMess.toStringThis(application.getLanguage()),
				false);
		dialogData.setProperty("Caption", "Type", "BOOLEAN");
		dialogData.setProperty("Caption", "Enabled", "0");
		dialogData.setProperty("Caption", "Caption", "");
		dialogData.setProperty("Caption", "TextColumns", "120");
		}

		Iterator it = fieldsList.iterator();

		while (it.hasNext()) {
			String fieldName = ((Value) it.next()).stringValue();

			String caption = fieldName;

			Value capVal = project.getProperty(fieldName, "Caption");
			if (capVal != null && !capVal.isNull()
					&& capVal.stringValue().length() > 0) {
				caption = project.getProperty(fieldName, "Caption").stringValue();

			}

			LocalizedString locCaption = new LocalizedString("Document", caption);
			// Value((byte)3) is the checkbox type. On OK, the listener picks fields back out by
			// testing getType == 3.
			dialogData.addValue(fieldName, new Value((byte) 3), false);
			dialogData.setProperty(fieldName, "Caption", locCaption.toStringThis(
					application.getLanguage()));
		}

		String text = project.stringValue("Description");
		if (!extraMessageField) {
			text = project + ": " + locMess.toString(application);
		}

		SimpleInputDialog dialog = new SimpleInputDialog(text, dialogData,
				new ExtendedActionListener() {

					@Override
					public void actionPerformed(java.awt.event.ActionEvent event) {

						View view = (View) event.getSource();

						Document data = view.getDocument();

						Application application = data.getApplication();

						if (data.hasValue("ProjectLink")
								&& !data.getValue("ProjectLink").isNull()) {

							try {
								Document project = application.getDocument(data
										.documentLinkValue("ProjectLink"));

								if (event.getActionCommand().equals("OK")) {
									// hand down the fields that were checked

									ValueList fieldNamesList = new ValueList();

									Iterator<String> itFieldNames = data.getNames();

									while (itFieldNames.hasNext()) {

										String fieldNameStr = itFieldNames.next();
										if (!data.getValue(fieldNameStr)
												.isNull()
												&& data.getType(fieldNameStr) == 3) {
											if (data.booleanValue(fieldNameStr)) {
												fieldNamesList.add(fieldNameStr);
											}
										}

									}

									ProjectUtils.inheritParticularFields(project,
											fieldNamesList);

									application.close(view);

								} else {
									application.close(view);
								}

								view = application.getCurrentView();

								if (application.getData("ProjectChangedCustomer") != null) {

									String message = application.getCaption("Application",
											"Shall the customer change be handed down to all sub projects?");

									String[] options = new String[2];
									options[0] = "actionEvent:SubprojectsInheritCustomer";
									options[1] = "";
									view.showDialog(new ViewDialog(
											(byte) 4, message,
											null, options, ViewDialog
													.yesNoCaptions(application)));
								}

							} catch (AccessException ex) {
								application.log(ex);
							} catch (DatastoreException ex) {
								application.log(ex);
							}

						} else {
							application.close(view);
						}
					}
				});

		project.getApplication().showDialog(dialog);

	}

	/**
	 * Mails the reviewer, then the project managers, about the assignment. Both mails go out as
	 * e-mail only (externalMail true, internalMail false).
	 */
	public void onChange_ReviewedBy(java.awt.event.ActionEvent event,
			Document project) {

		Application application = project.getApplication();

		// MailSending
		if (project.hasValue("ReviewedBy")
				&& !project.getValue("ReviewedBy").isNull()) {
				// send mail to assigned person
			DocumentLink reviewerLink = project
			.documentLinkValue("ReviewedBy");
			MailEnvelope envelope1 = createEnvelope(reviewerLink,
						application, true, false);

			String subject = "Projekt "
					+ project.stringValue("Number") + ' '
					+ project.stringValue("Description");
				Mail mail1 = new SimpleMail(application, envelope1, subject,
						(byte) 1);
			LocalizedString messageLoc1 = new LocalizedString("Mail",
					"Please check $0.", subject);
			LocalizedString messageLoc2 = new LocalizedString("Mail",
					"You have been enregistered as reviewer.");
				String message1 = messageLoc1.toStringThis(application.getLanguage()) + " "
					+ messageLoc2.toStringThis(application.getLanguage());
			mail1.addPart(new SimpleMailPart(message1));
			mail1.addPart(new SimpleMailPart(project.createDocumentLink()));
				BsmMailer mailSender = (BsmMailer) application
						.getComponentOfType(BsmMailer.class);
			Log log = new MemoryLog(application);
				mailSender.send(mail1, log);
			application.log(log.toString());

				// send mail to ProjectManager
			if (project.hasValue("ProjectManagers")
					&& !project.getValue("ProjectManagers")
							.isNull()) {
				ValueList managerList = project
						.collectionValue("ProjectManagers");
				Document reviewerDoc = null;
				String reviewerStr = "";
				try {
					reviewerDoc = application
							.getDocument(reviewerLink);
					if (reviewerDoc.hasValue("FirstName")
							&& !reviewerDoc.getValue("FirstName")
									.isNull()) {
						reviewerStr = reviewerDoc
								.stringValue("FirstName")
								+ " ";
					}
					if (reviewerDoc.hasValue("Name")
							&& !reviewerDoc.getValue("Name")
									.isNull()) {
						reviewerStr = reviewerStr
								+ reviewerDoc.stringValue("Name");
					}
				} catch (DatastoreException ex) {
					application.log(ex);
				} catch (AccessException ex) {
					application.log(ex);
				}

				MailEnvelope envelope2 = createEnvelope(managerList,
							application, true, false);
				Mail mail2 = new SimpleMail(application, envelope2, subject,
							(byte) 1);
					LocalizedString messageLoc = new LocalizedString("Mail",
							"$0 has been enregistered as reviewer for $1.",
							reviewerStr, subject);
				String message2 = messageLoc.toStringThis(application.getLanguage());
				mail2.addPart(new SimpleMailPart(message2));
				mail2.addPart(new SimpleMailPart(project.createDocumentLink()));
					log = new MemoryLog(application);
				mailSender.send(mail2, log);
				application.log(log.toString());
				}

			}
	}

	/**
	 * Builds an envelope for one employee. The envelope's first argument is the current user.
	 * Lookup failures are logged and leave the envelope null.
	 */
	private MailEnvelope createEnvelope(DocumentLink employeeLink,
			Application application, boolean externalMail,
			boolean internalMail) {
		MailEnvelope envelope = null;
		AccessManager accessManager = application.getAccessManager();
		Document employee = null;


		employeeLink.setAccessControl(false);
		try {
			employee = application.getDocument(employeeLink);

			if (envelope == null) {
				envelope = new SimpleMailEnvelope(new InternalMailRecpient(
						application.getAccessManager(), application.getUser()));
			}

			String clientId = employee.getClientId();
			String userName = employee.stringValue("Employee");
			User user = accessManager.getUserByName(clientId, userName);

			if (externalMail) {

				envelope.addRecipient(new EMailRecipient(user.getEmail()));
			}
			if (internalMail) {
				envelope.addRecipient(new InternalMailRecpient(accessManager,
						user));
			}

		} catch (AccessException ex) {
			application.log(ex);
		} catch (DatastoreException ex) {
			application.log(ex);
		}

		return envelope;
	}

	/**
	 * Returns null when no recipient could be loaded. Inaccessible employees are skipped without a
	 * log entry.
	 */
	private MailEnvelope createEnvelope(ValueList recipients,
			Application application, boolean externalMail, boolean internalMail) {
		MailEnvelope envelope = null;
		AccessManager accessManager = application.getAccessManager();
		Document employee = null;

		for (int i = 0; i < recipients.size(); i++) {

			DocumentLink employeeLink = recipients.get(i)
					.documentLinkValue();

			employeeLink.setAccessControl(false);
			try {
				employee = application.getDocument(employeeLink);

				if (envelope == null) {
					envelope = new SimpleMailEnvelope(new InternalMailRecpient(
							application.getAccessManager(), application
									.getUser()));
				}

				String clientId = employee.getClientId();
				String userName = employee.stringValue("Employee");

				User user = accessManager.getUserByName(clientId, userName);

				if (externalMail) {

					envelope.addRecipient(new EMailRecipient(user.getEmail()));
				}
				if (internalMail) {
					envelope.addRecipient(new InternalMailRecpient(
							accessManager, user));
				}

			} catch (AccessException ex) {
				// do nothing
			} catch (DatastoreException ex) {
				application.log(ex);
			}
		}

		return envelope;
	}
	/**
	 * A probability of exactly 100 marks the project as won today. Any other value clears Won and
	 * WonDate.
	 */
	public void onChange_Probability(java.awt.event.ActionEvent event,
			Document project) {
		Application application = project.getApplication();
		if (project.hasValue("Won") && project.hasValue("WonDate")) {
			double probability = project.doubleValue("Probability");
			if (probability == 100) {
				project.setValue("Won", true);
				project.setValue("WonDate", application.getLocalTime()
						.today());
			} else {
				project.setValue("Won", false);
				project.setValue("WonDate", new Value((byte) 5));

			}

		}
	}

	/**
	 * For autonumbering of top projects with changed unit.
	 * @param event
	 * @param document
	 */
	public void onChange_AutoNumberOnChangeUnit(java.awt.event.ActionEvent event,
			Document document) {
		Application application = document.getApplication();
		if (document.hasValue("ParentProject") && J.isNull(document.getValue("ParentProject"))) {
			try {
				document.autoNumber("Number");
			} catch (Exception ex) {
				ExceptionFormatter.handle(application, ex);
			}
		}
	}
	
	/**
	 * Maps the HOAI type code: LB to ScopeOfService, LP to WorkStage and HP to TopProject. An
	 * unknown or null code sets the field to null.
	 */
	private void updateHOAIType(Document project, Application application) {
		if (project.hasValue("HOAIType")) {

			String type = HOAIUtils.getTypeOfProject(application, project);
			Value oldValue =  project.getValue("HOAIType");	
			Value newValue = null;
			
    		if (type != null) {
				if (type.equals("LB")) {
					newValue = new Value("ScopeOfService");
				} else if (type.equals("LP")) {
	    			newValue = new Value("WorkStage"); 					
    			} else if (type.equals("HP")) {
	    			newValue = new Value("TopProject");
    			}
    		}
    		
    		if (!oldValue.equals(newValue)) {
    			project.setValue("HOAIType", newValue);
    		}
		}
	}
}
