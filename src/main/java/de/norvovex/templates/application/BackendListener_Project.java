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

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;

/**
 * Template action listener for the Project document type; the framework calls its
 * afterCreate/beforeInsert/beforeUpdate/afterUpdate/beforeDelete/afterDelete hooks,
 * validityChecking and the onChange_<Field> handlers by name when the matching field changes.
 */
public class BackendListener_Project extends DefaultTemplateActionListener {

    /**
     * Presets a freshly created project. A top-level project (no ParentProject) gets configured
     * defaults and the current user as manager; a subproject instead takes a copy of the parent's
     * manager list. Creator, creation date, inquiry date, VAT and unit are set for both kinds.
     */
    public void afterCreate(ActionEvent action, Document project) throws Exception {
        Application application = project.getApplication();
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);
        Project proj = new Project(project);
        boolean TypeCommisionDefault = true;
        // A null ParentProject marks a top-level project; only those get the configuration-driven
        // presets below.
        boolean masterCreation = project.getValue("ParentProject")
                .isNull();
        if ( masterCreation ) { // Vorbelegungen
            // nur einmalig für create und isMaster
            Document config = modul.getCustomization("Projectile");
            // TypeCommisionDefault is on unless the Projectile customization explicitly switches
            // it off.
            TypeCommisionDefault = true;
            if ( config != null &&
                    config.hasValue("TypeCommisionDefault") ) {
                TypeCommisionDefault = config.booleanValue("TypeCommisionDefault");
            }
            // ProjectActivePreset: 0=passiv, 1=aktiv
            if ( config != null &&
                    config.hasValue("ProjectActivePreset") &&
                    config.booleanValue("ProjectActivePreset") ) {
                project.setValue("Active", ProjectActivity.ACTIVE.toString());
            } else {
                // With no customization, or with ProjectActivePreset missing or false, a new
                // project starts passive.
                project.setValue("Active", ProjectActivity.PASSIVE.toString());
            }
            if ( project.getValue("Priority").isNull() ) {
                // A priority that is already set is kept; only an empty one is preset.
                project.setValue("Priority", "Priority:3");
            }
            //Default auf leer setzen
            project.setValue("CostUnit", "");
            Document user = modul.getUser();
            boolean setProjectManager = true;
            ValueList projectManagers = project.collectionValue("ProjectManagers");
            if ( config != null
                    && config.hasValue("NoProjectManagerPreset")
                    && config.booleanValue("NoProjectManagerPreset") ) {
                // NoProjectManagerPreset suppresses adding the creating user as the first project
                // manager.
                setProjectManager = false;
            }
            // With no logged-in user the manager list stays empty, and validityChecking will then
            // reject a top-level project that has no manager (unless the ProjectManagers field
            // allows null).
            if ( setProjectManager && user != null ) {
                DocumentLink userlink = new DocumentLink(user);
                Value projectManager = new Value(userlink);
                projectManagers.add(projectManager, (byte) 1);
            }
            if ( project.hasValue("SalesPerson") && user != null ) {
                DocumentLink salesPersonLink = new DocumentLink(user);
                Value salesPerson = new Value(salesPersonLink);
                project.setValue("SalesPerson", salesPerson);
            }
            if ( TypeCommisionDefault && project.hasValue("TypeCommision") ) {
                // Presets the commission type to "Aufwand" only when TypeCommisionDefault is on
                // and the template has the field.
                project.setValue("TypeCommision", new Value("Aufwand"));
            }
        } else {
            Document parent = null;
            // The argument true is passed on to getParent; the result may be null, in which case
            // the manager list is left untouched.
            parent = proj.getParent(true);
            if ( parent != null ) {
                ValueList projectManagers = project
                        .collectionValue("ProjectManagers");
                // Clearing the project's own list is not enough on its own: a fresh ValueListImpl
                // built from the parent's list replaces it. Any manager added before this point is
                // therefore dropped.
                projectManagers.clear();
                ValueList projMansParent = parent
                        .collectionValue("ProjectManagers");
                projectManagers = new ValueListImpl(projMansParent);
                project.setValue("ProjectManagers", new Value(projectManagers));
            }
        }
        if ( project.hasValue("DocumentCreator") ) {
            Document user = modul.getUser();
            if ( user != null ) {
                project.setValue("DocumentCreator", new Value(
                                         new DocumentLink(user)));
            }
        }
        if ( project.hasValue("Created") ) {
            project.setValue("Created", application.now());
        }
        if ( project.hasValue("InquiryDate") ) {
            project.setValue("InquiryDate", application.now());
        }
        // The tax is preset only when the field's InitialValueVATfromConfig property exists, is
        // non-null and is true. The tax is looked up by the configured country for the current
        // moment.
        if ( project.hasValue("ValueAddedTax") &&
                project.getProperty("ValueAddedTax", "InitialValueVATfromConfig") != null
                && !project.getProperty("ValueAddedTax", "InitialValueVATfromConfig").isNull()
                && project.getProperty("ValueAddedTax", "InitialValueVATfromConfig").booleanValue() ) {
            ConfigDocument config = modul.getConfig();
            String ikz = config.getCountry();
            // With no country configured, ValueAddedTax keeps its template default.
            if ( ikz != null ) {
                DocumentLink link = modul.getTax(ikz, application.now(), project);
                if ( link != null ) {
                    project.setValue("ValueAddedTax", link);
                }
            }
        }
        // PresetUnit defaults to false, so the unit is copied from the user only when the template
        // opts in. Only the first entry of the employee's Unit collection is used.
        if ( project.hasValue("Unit") &&
                project.getProperty("Unit", "PresetUnit",
                                    new Value(false)).booleanValue() ) {
            Document employee = modul.getUser();
            if ( employee != null &&
                    employee.hasValue("Unit") && J.notNull(employee.getValue("Unit")) ) {
                project.setValue("Unit", employee.collectionValue("Unit").get(0));
            }
        }
    }

    /**
     * Copies billing defaults from the newly chosen customer into the project. An empty or blank
     * customer skips the copy, but the payment period preset at the end still runs.
     */
    public void onChange_Customer(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        if ( project.getValue("Customer").isNull() ||
                project.stringValue("Customer").trim().equals("") ) {
        } else {
            Document customer = null;
            try {
                DocumentLink customerLink = project.getValue("Customer")
                                            .documentLinkValue();
                // Access control is switched off on the link so that customer defaults are applied
                // even when the current user may not read the customer document.
                customerLink.setAccessControl(false);
                customer = application.getDocument(customerLink);
            } catch (DatastoreException e) {
                application.log(e);
            } catch (AccessException e) {
                application.log(e);
            }
            if ( customer != null ) {
                Value currency = customer.getValue("Currency");
                DocumentTemplate template = application.getTemplate("Unit");
                boolean projectCurrency = application.hasModule(ProjectCurrencyModule.MODULE_NAME);
                // The currency is copied from the customer only when neither a unit-level currency
                // nor the project currency module decides it.
                if ( !template.hasValue("Currency") && !projectCurrency ) {
                    if ( currency != null && !currency.isNull() ) {
                        project.setValue("Currency", currency);
                    }
                }
                if ( project.hasValue("TradeDiscount")
                        && customer.hasValue("TradeDiscount") ) {
                    project.setValue("TradeDiscount",
                                     customer.getValue("TradeDiscount"));
                }
                if ( project.hasValue("PaymentPeriod")
                        && customer.hasValue("PaymentPeriod") ) {
                    project.setValue("PaymentPeriod",
                                     customer.getValue("PaymentPeriod"));
                }
                if ( project.hasValue("SurchargeForWorkCost")
                        && customer.hasValue("SurchargeForWorkCost") ) {
                    project.setValue("SurchargeForWorkCost",
                                     customer.getValue("SurchargeForWorkCost"));
                }
                if ( project.hasValue("TimeUnit")
                        && customer.hasValue("TimeUnit") ) {
                    project.setValue("TimeUnit",
                                     customer.getValue("TimeUnit"));
                }
                if ( project.hasValue("PaymentTerms") &&
                        customer.hasValue("PaymentTerms") ) {
                    DocumentTemplate templ = application
                                             .getTemplate("Project");
                    Value vsibleProperty = templ.getField("PaymentTerms")
                                           .getProperty("Visible");
                    // Payment terms are copied only while the field is visible (a missing Visible
                    // property counts as visible) and the customer actually has terms, so an empty
                    // customer value never clears terms already on the project.
                    if (( vsibleProperty == null ||
                            vsibleProperty.booleanValue() ) &&
                            !customer.getValue("PaymentTerms").isNull() ) {
                        project.setValue("PaymentTerms",
                                         customer.getValue("PaymentTerms"));
                    }
                }
            }
        }
        // Zahlungsmodalitäten vorbelegen
        ProjectUtils.presetFieldFromFinancialDocument(project,
                "PaymentPeriod");
    }

    /**
     * A change of client may alter the financial document, so the payment period preset is run
     * again.
     */
    public void onChange_Client(ActionEvent action, Document project)
    throws Exception {
        // Zahlungsmodalitäten vorbelegen
        ProjectUtils.presetFieldFromFinancialDocument(project,
                "PaymentPeriod");
    }

    /**
     * Derives Year from the planned begin date; get(1) is the year part, the same numbering that
     * update() uses.
     */
    public void onChange_ProjectBeginDatePlanning(ActionEvent action,
            Document project) throws Exception {
        if ( project.hasValue("Year") &&
                !project.getValue("ProjectBeginDatePlanning").isNull() ) {
            DateTime beginDate = project.dateTimeValue("ProjectBeginDatePlanning");
            project.setValue("Year", new Value(beginDate.get(1)));
        }
    }

    /**
     * Keeps DayPrice at a fixed 8 × HourlyPrice; for example, 95 per hour gives a day price of
     * 760.
     */
    public void onChange_HourlyPrice(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        if ( project.hasValue("DayPrice") ) {
            // Tagessatz bilden
            application.getDatastore("Default").activateActions(false);
            if ( !project.getValue("HourlyPrice").isNull() ) {
                project.setValue("DayPrice",
                                 project.doubleValue("HourlyPrice") * 8);
            } else {
                // A null hourly price clears the day price; (byte) 2 is the same empty value used
                // for HourlyPrice in onChange_DayPrice.
                project.setValue("DayPrice", new Value((byte) 2));
            }
            // Actions on the Default datastore are switched back on even if save throws.
            try {
                project.save(false);
            } finally {
                application.getDatastore("Default").activateActions(true);
            }
        }
    }

    /**
     * Pushes a fixed set of project fields into the linked sales pipeline document. This runs only
     * when the field property SetSalesPipelineValues is true; it defaults to "0", meaning off.
     */
    public void onChange_SalesPipelineTransfer(ActionEvent action, Document document)
    throws Exception {
        Application application = document.getApplication();
        if ( document.hasValue("SalesPipeline") &&
                !document.getValue("SalesPipeline").isNull() &&
                document.getProperty("SalesPipeline", "SetSalesPipelineValues", new Value("0")).booleanValue() ) {
            try {
                Document salesPipeline = application.load(document.documentLinkValue("SalesPipeline") );
                salesPipeline.setValue("Description", document.getValue("Description"));
                salesPipeline.setValue("EventualLossOfferReason", document.getValue("LossReason"));
                salesPipeline.setValue("Category", document.getValue("ProjectCategory"));
                salesPipeline.setValue("ProjectBegin", document.getValue("ProjectBeginDatePlanning"));
                salesPipeline.setValue("ProjectEnd", document.getValue("ProjectEndDatePlanning"));
                salesPipeline.setValue("Notes", document.getValue("Note"));
                salesPipeline.setValue("ProjectTimePlanning", document.getValue("ProjectTimePlanning"));
                salesPipeline.setValue("Unit", document.getValue("Unit"));
                salesPipeline.setValue("ProjectManagers", document.getValue("ProjectManagers"));
                salesPipeline.setValue("ProjectFolderPath", document.getValue("ProjectFolderPath"));
                // Load and save failures are logged and swallowed, so a failed transfer never
                // blocks the project change.
                salesPipeline.save( true, false);
            } catch(DataNotFoundException e) {
                application.log(e);
            } catch(DatastoreException e) {
                application.log(e);
            } catch(ApplicationException e) {
                application.log(e);
            }
        }
    }

    /**
     * Inverse of onChange_HourlyPrice with the same 8-hour day: a day price of 760 gives 95 per
     * hour.
     */
    public void onChange_DayPrice(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        if ( project.hasValue("HourlyPrice") ) {
            // Stundensatz bilden
            application.getDatastore("Default").activateActions(false);
            if ( !project.getValue("DayPrice").isNull() ) {
                project.setValue("HourlyPrice",
                                 project.doubleValue("DayPrice") / 8);
            } else {
                project.setValue("HourlyPrice", new Value((byte) 2));
            }
            try {
                project.save(false);
            } finally {
                application.getDatastore("Default").activateActions(true);
            }
        }
    }

    /**
     * Intentionally empty hook.
     */
    public void onChange_Subcontractor(ActionEvent action, Document project)
    throws Exception {
    }

    /**
     * Takes cost center, profit center, content manager and currency from the newly chosen unit.
     */
    public void onChange_Unit(ActionEvent action, Document project)
    throws Exception {
        // Kostenstelle und Profitcenter aus der Einheit übernehmen
        if (project.hasValue("ProfitCenter") && !project.getValue("Unit").isNull() ) {
            // The unit is followed with false, so unitDoc is used without a null check; a dangling
            // unit link is not caught here.
            Document unitDoc = project.followLink("Unit", false);
            // Both fields must exist on the unit template. Each value is then copied only if it is
            // non-null, so an empty unit field never clears the project's value.
            if (unitDoc.hasValue("CostCenter") && unitDoc.hasValue("ProfitCenter")) {
                if (!unitDoc.getValue("CostCenter").isNull())
                    project.setValue("CostCenter", unitDoc.getValue("CostCenter"));
                if (!unitDoc.getValue("ProfitCenter").isNull())
                    project.setValue("ProfitCenter", unitDoc.getValue("ProfitCenter"));
            }
        }
        if ( project.hasValue("ContentManager") &&
                project.getProperty("ContentManager", "SetManagerFromUnit",
                                    new Value(true)).booleanValue() &&
                !project.getValue("Unit").isNull() ) {
            Document unitDoc = project.followLink("Unit", false);
            if ( unitDoc.hasValue("UnitManagers") ) {
                ValueList liste = unitDoc.collectionValue("UnitManagers");
                Value manager = null;
                // Only the first unit manager becomes content manager; with an empty list the
                // field is left as it is.
                if ( liste.size() > 0 ) {
                    manager = liste.get(0);
                }
                if ( manager != null ) {
                    project.setValue("ContentManager", manager);
                }
            }
        }

        // A unit-level currency fills an empty project currency. A currency that is already set is
        // kept here.
        Application app = project.getApplication();
        if (app.getTemplate("Unit").hasValue("Currency") &&
                !project.get("Unit").isNull() && project.get("Currency").isNull())
        {
            try{
                Document unit = app.load (project.documentLinkValue("Unit"));
                project.set( "Currency", unit.get("Currency"));
            }
            catch (DataNotFoundException e){}
        }
        boolean inheritCurrency = app.hasModule("MultiCurrency2");

        // With MultiCurrency2, an unsaved project always takes the unit's currency as both
        // ProjectCurrency and Currency, overwriting what was set. Saved projects are not touched.
        if (inheritCurrency && app.getTemplate("Unit").hasValue("Currency") &&
                !project.get("Unit").isNull())
        {

            try{
                Document unit = app.load (project.documentLinkValue("Unit"));
                if (project.getChangeState().notPersistent())
                {
                    project.set( "ProjectCurrency", unit.get("Currency"));
                    project.set( "Currency", unit.get("Currency"));
                }
            }
            catch (DataNotFoundException e){}
        }
    }

    /**
     * Only when BillingType differs from the stored version is InclArrAndDepDay set: true for
     * "flat price", false for any other type. New projects and unchanged types leave it as it is.
     */
    public void onChange_BillingType(ActionEvent action, Document project)
    throws Exception {
        Boolean flatPrice = null;
        Document old = null;
        if ( project.getChangeState().isPersistent() ) {
            old = loadOldVersion(project);
            if ( old != null ) {
                Value oldValue = old.getValue("BillingType");
                Value newValue = project.getValue("BillingType");
                // compareTo with mode 1 is used here and elsewhere as the "value has changed" test
                // between the stored and the current value.
                if ( oldValue.compareTo((byte) 1, newValue) ) {
                    if ( newValue.toString().equals("flat price") ) {
                        flatPrice = new Boolean(true);
                    } else {
                        flatPrice = new Boolean(false);
                    }
                }
            }
        }
        if ( flatPrice != null && project.hasValue("InclArrAndDepDay") ) {
            project.setValue("InclArrAndDepDay", flatPrice.booleanValue());
        }
    }

    /**
     * Recomputes the exchange rate when the currency changes. A rate the user has edited in this
     * change is kept; on a new project, any rate other than 1.0 counts as edited.
     */
    public void onChange_Currency(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);
        boolean rateChanged = false;
        Document old = null;
        if ( project.getChangeState().isPersistent() ) {
            old = loadOldVersion(project);
            if ( old != null ) {
                Value oldValue = old.getValue("Rate");
                Value newValue = project.getValue("Rate");
                if ( oldValue.compareTo((byte) 1, newValue) ) {
                    rateChanged = true;
                }
            }
        } else { // Anlage
            // On a new project, an unset rate of 1.0 is recomputed and anything else counts as a
            // manual entry.
            if (project.doubleValue("Rate") != 1.0 )
                rateChanged = true;
        }
        boolean changeRate = true;
        // keine Rate berechnen, wenn in der Konfiguration abgeschaltet
        Document dokument = modul.getCustomization("Projectile");
        if ( dokument != null &&
                dokument.hasValue("CalculateProjectCurrencyRate") && !dokument.getValue("CalculateProjectCurrencyRate").isNull() ) {
            // Setting CalculateProjectCurrencyRate to "dontCalculate" in the configuration
            // disables automatic rate calculation.
            if ( dokument.stringValue("CalculateProjectCurrencyRate")
                    .equals("dontCalculate") ) {
                changeRate = false;
            }
        }
        if ( changeRate && !rateChanged && project.getValue("Currency").
                documentLinkValue() != null ) {
            Currency currency =
                modul.getCurrencyByLink(project.getValue("Currency")
                                        .documentLinkValue());
            if ( currency != null ) {
                double rate = 0;
                // By default the rate converts from the system default currency. With
                // MultiCurrency2 it converts from the project currency instead, so the rate reads
                // as one unit of project currency in the chosen currency.
                String scrWC = modul.getDefaultCurrency().getPrintConstant();
                // die Umrechnung der Rate muss gegen die Project-Currency
                //und nicht gegen die FirstMain durchgeführt werden.
                boolean prjCurrency = application.hasModule("MultiCurrency2");
                if ( prjCurrency && project.hasValue("ProjectCurrency") &&
                        !project.getValue("ProjectCurrency").isNull() ) {
                    Currency pCurrency =
                        modul.getCurrencyByLink(
                            project.getValue("ProjectCurrency")
                            .documentLinkValue());
                    if ( pCurrency != null ) {
                        scrWC = pCurrency.getPrintConstant();
                    }
                }
                // With MultiCurrency2 a null rate is left null; without the module a rate is
                // always computed.
                if ( !prjCurrency || !project.getValue("Rate").isNull() ) {
                    String priWC = currency.getPrintConstant();
                    MoneyExchange moneyExchange = modul.getMoneyExchange();
                    try {
                        // The rate is the converted amount of 1.0 at the current time. If no rate
                        // exists the exception is logged and rate stays 0, and 0 is then written
                        // to Rate.
                        rate = moneyExchange.convert(1.0, scrWC, priWC,
                                                     new DateTime());
                    } catch (NoExchangeRateException ex) {
                        application.log(ex);
                        //Wechselkurs loggen
                    }
                    if ( currency != null ) {
                        project.setValue("Rate", rate);
                    }
                }
            }
            // Under the CommerzbankRelease customization the new currency is pushed into every
            // subproject right away, with actions off so that their own change handlers do not
            // run.
            if ( dokument != null &&
                    dokument.hasValue("CommerzbankRelease") &&
                    dokument.booleanValue("CommerzbankRelease") ) {
                Project proj = new Project(project);
                CollectionDocument allSubprojects = proj
                                                    .getSubprojects(true,
                                                            false);
                for (int i = 0; i < allSubprojects.getDocumentCount(); i++) {
                    Document subproject = allSubprojects.getDocument(i);
                    // Dokument neu laden für evtl. Änderungen
                    subproject.reload();
                    // Änderung setzen & Datenbank aktualisieren
                    try {
                        subproject.setValue("Currency",
                                            project.getValue("Currency"));
                        application.getDatastore("Default").activateActions(false);
                        subproject.save(true);
                    } catch (DatastoreException e) {
                        application.log(e);
                    } finally {
                        // Actions are switched back on even when save fails.
                        application.getDatastore("Default").activateActions(true);
                    }
                }
            }
        }
    }

    /**
     * Forces the rate to 1.0 when project currency and currency are the same (MultiCurrency2
     * only). The resulting rate is then copied into all subprojects.
     */
    public void onChange_Rate(ActionEvent action, Document project)
    throws Exception {
        // keine Rate bei gleicher Währung
        Application application = project.getApplication();
        boolean prjCurrency = application.hasModule("MultiCurrency2");

        if ( prjCurrency && !project.getValue("Currency").isNull() &&
                !project.getValue("ProjectCurrency").isNull() ) {
            Projectile modul = (Projectile)
                               application.getComponentOfType(Projectile.class);
            Currency currency =
                modul.getCurrencyByLink(project.getValue("Currency").documentLinkValue());
            Currency pCurrency = modul.getDefaultCurrency();
            if ( project.hasValue("ProjectCurrency") ) {
            	// The access check is turned off so that the project currency is resolved whatever
            	// the user's rights.
            	DocumentLink currencyLink = project.documentLinkValue("ProjectCurrency");
            	currencyLink.setAccessControl(false);
                pCurrency = modul.getCurrencyByLink(currencyLink);
            }
            // pCurrency and currency may come back null from getCurrencyByLink; they are used here
            // without a check.
            String pWC = pCurrency.getPrintConstant();
            String cWC = currency.getPrintConstant();
            if ( !J.isNull(pWC) && !J.isNull(cWC) &&
                    pWC.equals(cWC) ) {
                project.setValue("Rate", 1.0);
            }
        }

        // Subprojects receive the rate whether or not it was changed above, each reloaded and
        // saved with actions off.
        Project proj = new Project(project);
        CollectionDocument allSubprojects = proj.getSubprojects(true, false);
        for (int i = 0; i < allSubprojects.getDocumentCount(); i++) {
            Document subproject = allSubprojects.getDocument(i);
            // Dokument neu laden für evtl. Änderungen
            subproject.reload();
            // Änderung setzen & Datenbank aktualisieren
            try {
                subproject.setValue("Rate", project.getValue("Rate"));
                application.getDatastore("Default")
                .activateActions(false);
                subproject.save(true);
            } catch (DatastoreException e) {
                application.log(e);
            } finally {
                // As in onChange_Currency, actions are switched back on even when save fails.
                application.getDatastore("Default").activateActions(true);
            }
        }
    }

    /**
     * When a new project is placed under a parent, it inherits the parent's master data: status,
     * dates, customer, categories, billing, limits, managers, tax and more. Its level, decision
     * board and surcharge are then refreshed, and update() recomputes the derived fields.
     */
    public void onChange_ParentProject(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);
        Project proj = new Project(project);
        Document topProject = proj.getParent(true);
        // Inheritance happens only for an unsaved project with a real parent link; moving a saved
        // project keeps its own values.
        if ( project.getChangeState().notPersistent() &&
                project.getValue("ParentProject").documentLinkValue() != null ) {
            //Anlage eines weiteren Projektes (mit einem ParentProject)
            proj = new Project(project);
            topProject = proj.getParent(true);
            Value active = topProject.getValue("Active");
            Value external = topProject.getValue("External");
            Value begin = topProject.getValue("ProjectBeginDatePlanning");
            Value end = topProject.getValue("ProjectEndDatePlanning");
            Value costCenter = topProject.getValue("CostCenter");
            Value category = topProject.getValue("Category");
            Value priority = topProject.getValue("Priority");
            Value customer = topProject.getValue("Customer");
            Value contact = topProject.getValue("Contact");
            Value contact2 = topProject.getValue("Contact2");
            Value currency = topProject.getValue("Currency");
            if ( project.hasValue("Active") ) {
                project.setValue("Active", active);
            }
            project.setValue("External", external);
            // Planned dates are inherited only when empty. Most other fields below are overwritten
            // unconditionally, even with null parent values.
            if ( project.getValue("ProjectBeginDatePlanning").isNull() ) {
                project.setValue("ProjectBeginDatePlanning", begin);
            }
            if ( project.getValue("ProjectEndDatePlanning").isNull() ) {
                project.setValue("ProjectEndDatePlanning", end);
            }
            project.setValue("CostCenter", costCenter);
            project.setValue("Category", category);
            project.setValue("Priority", priority);
            project.setValue("Customer", customer);
            project.setValue("Contact", contact);
            project.setValue("Contact2", contact2);
            project.setValue("Currency", currency);
            if ( project.hasValue("Unit") ) {
                project.setValue("Unit", topProject.getValue("Unit"));
            }
            if ( project.hasValue("OrderNumber") ) {
                // A missing CopyToDuplicate property counts as true, so the order number is
                // inherited.
                Value copy = project.getProperty("OrderNumber", "CopyToDuplicate");
                if ( copy == null || copy.booleanValue() ) {
                    project.setValue("OrderNumber", topProject
                                     .getValue("OrderNumber"));
                }
            }
            if ( project.hasValue("PartnerCustomer")
                    && project.hasValue("PartnerContact") ) {
                project.setValue("PartnerCustomer", topProject
                                 .getValue("PartnerCustomer"));
                project.setValue("PartnerContact", topProject
                                 .getValue("PartnerContact"));
            }
            project.setValue("Rate", topProject.getValue("Rate"));
            project.setValue("Category2", topProject.getValue("Category2"));
            project.setValue("Category3", topProject.getValue("Category3"));
            if ( application.hasModule( HOAIModule.MODULE_NAME ) ) {
                // With HOAI, work-stage projects keep their own Category4.
                if ( !HOAIUtils.isWorkStageProject( application, project ) ) {
                    project.setValue("Category4", topProject.getValue("Category4"));
                }
            } else {
                project.setValue("Category4", topProject.getValue("Category4"));
            }
            project.setValue("Category5", topProject.getValue("Category5"));
            // Probability is inherited unless the field property DontInheritProbability is true.
            if ( (project.getProperty("DontInheritProbability") == null) ||
                    !project.getProperty("DontInheritProbability").booleanValue() ) {
                project.setValue("Probability", topProject.getValue("Probability"));
            }
            // ExternalDayRate
            if ( application.hasModule( ExternalDayRateModule.MODULE_NAME ) ) {
                project.setValue("ExternalDayRateType", topProject.getValue("ExternalDayRateType"));
                project.setValue("ExternalDayRate", topProject.getValue("ExternalDayRate"));
                project.setValue("ExternalDayRateHours", topProject.getValue("ExternalDayRateHours"));
            }
            Document config = modul.getCustomization("Projectile");
            if ( config != null &&
                    config.hasValue("CommerzbankRelease") &&
                    config.booleanValue("CommerzbankRelease") ) {
                if ( topProject.hasValue("Account") && !topProject.getValue("Account").isNull() ) {
                    project.setValue("Account", topProject.getValue("Account"));
                }
                if ( topProject.hasValue("Branch") && !topProject.getValue("Branch").isNull() ) {
                    project.setValue("Branch", topProject.getValue("Branch"));
                }
                if ( topProject.hasValue("Filiale") && !topProject.getValue("Filiale").isNull() ) {
                    project.setValue("Filiale", topProject.getValue("Filiale"));
                }
                if ( topProject.hasValue("Country") && !topProject.getValue("Country").isNull() ) {
                    project.setValue("Country", topProject.getValue("Country"));
                }
            }
            // Fields from here on are copied only when the parent holds a non-null value, so empty
            // parent fields do not wipe values already entered.
            if ( project.hasValue("CostUnit")
                    && !topProject.getValue("CostUnit").isNull() ) {
                Value costUnit = topProject.getValue("CostUnit");
                project.setValue("CostUnit", costUnit);
            }
            // DATEV
            if ( project.hasValue("EarningsAccount")
                    && !topProject.getValue("EarningsAccount").isNull() ) {
                project.setValue("EarningsAccount", topProject.getValue("EarningsAccount"));
            }
            // Projekt-Attribut
            if ( project.hasValue("ProjectAttribute") ) {
                project.setValue("ProjectAttribute", topProject.getValue("ProjectAttribute"));
            }
            ValueList projectManagers = project.collectionValue("ProjectManagers");
            // As in afterCreate, the project's managers are replaced by a copy of the parent's
            // list, not merged with it.
            projectManagers.clear();
            ValueList topProjectManagers = topProject.collectionValue("ProjectManagers");
            projectManagers = new ValueListImpl(topProjectManagers);
            project.setValue("ProjectManagers", new Value(projectManagers));
            if ( project.hasValue("Employer") ) {
                // Arbeitgeber vorbelegen bei Bedarf
                if ( !topProject.getValue("Employer").isNull() ) {
                    Value employer = topProject.getValue("Employer");
                    project.setValue("Employer", employer);
                }
                // Category is copied a second time when an Employer field exists, with the same
                // effect as line 598.
                project.setValue("Category", topProject.getValue("Category"));
            }
            // Subcontractor übernehmen, falls noch nicht gesetzt
            if ( topProject.hasValue("Subcontractor") && !topProject.getValue("Subcontractor").isNull() && project.getValue("Subcontractor").isNull() ) {
                project.setValue("Subcontractor", topProject.getValue("Subcontractor"));
            }
            // Vertragsart übernehmen
            if (topProject.hasValue("ContractCategory") && !topProject.getValue("ContractCategory").isNull()) {
            	project.setValue("ContractCategory", topProject.getValue("ContractCategory"));
            }
            if (topProject.hasValue("ContractType") && !topProject.getValue("ContractType").isNull()) {
            	project.setValue("ContractType", topProject.getValue("ContractType"));
            }
            if (topProject.hasValue("PaymentPeriod") && !topProject.getValue("PaymentPeriod").isNull()) {
            	project.setValue("PaymentPeriod", topProject.getValue("PaymentPeriod"));
            }

            // ebenso Bearbeitungsgrenzen übernehmen
            if (topProject.hasValue("LimitTimeTracking")) {
                project.setValue("LimitTimeTracking", topProject.getValue("LimitTimeTracking"));
            }
            if (topProject.hasValue("LimitTimeProcess")) {
            	project.setValue("LimitTimeProcess", topProject.getValue("LimitTimeProcess"));
            }
            if (topProject.hasValue("LimitTimeProject")) {
            	project.setValue("LimitTimeProject", topProject.getValue("LimitTimeProject"));
            }

            // Zahlungsbedingungen übernehmen (falls schon eingetragen)
            if (topProject.hasValue("PaymentTerms") && !topProject.getValue("PaymentTerms").isNull()) {
            	project.setValue("PaymentTerms", topProject.getValue("PaymentTerms"));
            }
            // Verantwortlichkeiten übernehmen (falls schon eingetragen)
            if (topProject.hasValue("ContentManager") && !topProject.getValue("ContentManager").isNull()) {
            	project.setValue("ContentManager", topProject.getValue("ContentManager"));
            }
            // Abrechnungsart übernehmen (falls schon eingetragen)
            if (topProject.hasValue("BillingType") && !topProject.getValue("BillingType").isNull()) {
            	project.setValue("BillingType", topProject.getValue("BillingType"));

            }
            // Pauschalbetrag übernehmen (falls schon eingetragen)
            if (topProject.hasValue("BillingFlatAmount") && !topProject.getValue("BillingFlatAmount").isNull()) {
            	project.setValue("BillingFlatAmount", topProject.getValue("BillingFlatAmount"));
            }
            // Typ übernehmen (falls schon eingetragen)
            if (topProject.hasValue("Type") && !topProject.getValue("Type").isNull()) {
            	project.setValue("Type", topProject.getValue("Type"));
            }
            // ProjektTyp übernehmen (falls schon eingetragen)
            if (topProject.hasValue("TypeOfProject") && !topProject.getValue("TypeOfProject").isNull()) {
            	project.setValue("TypeOfProject", topProject.getValue("TypeOfProject"));
            }
             // MWSt übernehmen (falls schon eingetragen)
             if (topProject.hasValue("ValueAddedTax") && !topProject.getValue("ValueAddedTax").isNull()) {
            	project.setValue("ValueAddedTax", topProject.getValue("ValueAddedTax"));
            }
        }

        if ( project.hasValue("ProjectLevel") ) {
            // Recomputed on every parent change, so moving a project refreshes its depth in the
            // hierarchy.
            int level = proj.getProjectLevel();
            project.setValue("ProjectLevel", level);
        }

        if ( project.hasValue("DecisionBoard")
                && project.getValue("DecisionBoard").isNull()
                && project.hasValue("ParentProject")
                && !project.getValue("ParentProject").isNull() ) {
            insertDecisionBoard(project);
        }
        if ( project.hasValue("ProjectSurcharge")
                && !project.getValue("ProjectSurcharge").isNull()
                && project.getChangeState().notPersistent() ) {
            Document config = modul.getCustomization("Projectile");
            // The presence of DefaultProjectSurcharge alone triggers the reset, whatever value it
            // has.
            if ( config != null && config.hasValue("DefaultProjectSurcharge") ) {
                project.setValue("ProjectSurcharge", new Value((byte) 8));
            }
        }

        // topProject may be null for a top-level project; the effort type is then left as it is.
        if ( project.hasValue("TypeCommissionEffort")
                && topProject != null
                && !project.getValue("TypeCommision").isNull()
                && project.stringValue("TypeCommision")
                .equals("Aufwand")
                && !topProject.getValue("TypeCommissionEffort").isNull() ) {
            project.setValue("TypeCommissionEffort", topProject.getValue("TypeCommissionEffort"));
        }
        update(project);
    }

    /**
     * Keeps TopProject pointing at the root of the hierarchy; it is left unchanged when no top
     * project is found.
     */
    public void onChange_Project(ActionEvent action, Document project)
    throws Exception {
        Project proj = new Project(project);
        Document topProject = proj.getTopProject(false);
        if ( topProject != null &&
                project.hasValue("TopProject") ) {
            if ( topProject != null ) {
                project.setValue("TopProject", new Value(
                                         new DocumentLink(topProject)));
            }
        }
    }

    /**
     * Copies both risk percentages into every subproject, saving with actions off. On a save
     * failure actions are switched back on in the catch block.
     */
    public void onChange_RiskPercent(ActionEvent action, Document project)
    throws Exception {
        Application application =
            project.getApplication();

        Project proj = new Project(project);
        CollectionDocument allSubprojects = proj.getSubprojects(true,
                                            false);
        for (int i = 0; i < allSubprojects.getDocumentCount(); i++) {
            Document subproject = allSubprojects.getDocument(i);
            // Dokument neu laden für evtl. Änderungen
            subproject.reload();
            // Änderung setzen & Datenbank aktualisieren
            try {
                subproject.setValue("RiskJobEstimationPercent",
                                    project.getValue("RiskJobEstimationPercent"));
                subproject.setValue("RiskBudgetPercent",
                                    project.getValue("RiskBudgetPercent"));
                application.getDatastore("Default").activateActions(false);
                subproject.save(true);
                application.getDatastore("Default").activateActions(true);
            } catch (DatastoreException e) {
                application.log(e);
                application.getDatastore("Default").activateActions(true);
            }
        }
    }

    /**
     * The HOAI fee handlers below all recalculate fee and cost fields; the string names which
     * input field changed, with "All" recomputing everything.
     */
    public void onChange_Adoption(ActionEvent action, final Document project) {
        HOAIProjectUtils.feeCostFieldsCalculation(project, "Adoption");
    }

    public void onChange_Estimation(ActionEvent action, final Document project) {
        HOAIProjectUtils.feeCostFieldsCalculation(project, "Estimation");
    }

    public void onChange_Calculation(ActionEvent action, final Document project) {
        HOAIProjectUtils.feeCostFieldsCalculation(project, "Calculation");
    }

    public void onChange_Agreement(ActionEvent action, final Document project) {
        HOAIProjectUtils.feeCostFieldsCalculation(project, "Agreement");
    }

    public void onChange_Determining(ActionEvent action, final Document project) {
        HOAIProjectUtils.feeCostFieldsCalculation(project, "Determining");
    }

    public void onChange_Hectare(ActionEvent action, final Document project) {
        HOAIProjectUtils.feeCostFieldsCalculation(project, "Hectare");
    }

    public void onChange_FeeCalculateAllFields(ActionEvent action, final Document project) {
        HOAIProjectUtils.feeCostFieldsCalculation(project, "All");
    }

    public void onChange_FeeBudgetCalculation(ActionEvent action, final Document project) {
        HOAIProjectUtils.onlyObjectGroupCalculation(project);
    }

    public void onChange_ObjectGroup(ActionEvent action, final Document project) {
        HOAIProjectUtils.onlyObjectGroupCalculation(project);
    }

    /**
     * Pushes EarningsAccount into all subprojects and jobs. This runs on an Account change but
     * copies EarningsAccount, not Account. Save failures propagate and abort the rest of the loop.
     */
    public void onChange_Account(ActionEvent action, Document project)
    throws Exception {
        Project projectUtil = new Project(project);
        CollectionDocument subprojects =
            projectUtil.getSubprojects(true, false);
        for (int i = 0; i < subprojects.getDocumentCount(); i++) {
            Document subproject = subprojects.getDocument(i);
            subproject.setValue("EarningsAccount", project.getValue("EarningsAccount"));
            subproject.save(true, false);
        }
        CollectionDocument jobs = projectUtil.getJobs(true, false);
        for (int i = 0; i < jobs.getDocumentCount(); i++) {
            Document job = jobs.getDocument(i);
            job.setValue("EarningsAccount", project.getValue("EarningsAccount"));
            job.save(true, false);
        }
    }

    /**
     * Pushes the VAT link into all subprojects; a failing save aborts the remaining ones.
     */
    public void onChange_VAT(ActionEvent action, Document project)
    throws Exception {
        Project projectUtil = new Project(project);
        CollectionDocument subprojects =
            projectUtil.getSubprojects(true, false);
        for (int i = 0; i < subprojects.getDocumentCount(); i++) {
            Document subproject = subprojects.getDocument(i);
            subproject.setValue("ValueAddedTax", project.getValue("ValueAddedTax"));
            subproject.save(true, false);
        }
    }

    /**
     * Runs the standard document validation, then the project-specific checks. Most checks report
     * only while no earlier error exists (validity == null), so usually only the first failure of
     * those is shown. Returns true when there is no error or the combined validity level is 0.
     */
    @Override
    public boolean validityChecking(ActionEvent action, final Document prodocument) {
        Application application = prodocument.getApplication();
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);
        if ( prodocument.hasValue("DevelopmentPlace")
                && prodocument.hasValue("MethodTitle") && !prodocument
                .getValue("DevelopmentPlace").isNull()
                && !prodocument.getValue("MethodTitle").isNull()
                && prodocument.getValue("ParentProject").isNull() ) {
            // For top-level projects with both fields set, the description is built as
            // "<DevelopmentPlace> <MethodTitle>", overwriting any description entered.
            String projectDescription = prodocument.stringValue("DevelopmentPlace")
                                        + " " + prodocument.stringValue("MethodTitle");
            prodocument.setValue("Description", projectDescription);
        }
        // Standard-Validierung, danach eigene Zusatz-Checks
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate(prodocument);
        // acceptChange may reset a self-referencing ParentProject before the checks below read it;
        // its result is ignored and its validity is picked up through getValidity.
        acceptChange(action, prodocument);
        if ( validity == null ) {
            validity = prodocument.getValidity();
        } else {
            validity.add(prodocument.getValidity());
        }
        // Risk sums are refreshed on every validation so that stored totals match the single risk
        // fields.
        summarizeRisks(prodocument);

        Document old = null;
        if ( prodocument.hasValue("RCContext") && !J.isNull(prodocument.getValue("RCContext")) ) {
            try {
                // RCContext must parse as an int; a value such as "12a" is marked as an error on
                // the field.
                Integer.parseInt(prodocument.getValue("RCContext").stringValue());
            } catch (NumberFormatException ex) {
                prodocument.markError("RCContext", Loc.error("Only Integer Values allowed "));
            }
        }
        if ( prodocument.getChangeState().isPersistent() ) {
            old = loadOldVersion(prodocument);
            if ( old != null ) {
                //Aktivität des Projektes nicht auf Passiv zurücksetzen,
                //solange Projektzeiten vorhanden sind
                Value oldActivity = old.getValue("Active");
                Value newActivity = prodocument.getValue("Active");
                // Rule: an already saved project may go back to passive only if the workflow
                // allows it, or if no project time and no time balance have been booked.
                if ( !oldActivity.compareTo((byte) 0, new Value(
                                                ProjectActivity.PASSIVE.toString())) &&
                        newActivity.compareTo((byte) 0, new Value(
                                                  ProjectActivity.PASSIVE.toString())) ) {
                    ProjectWorkflowConfig state = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
                    boolean setActivity = false;
                    if(state.getAllowBackToPassive()){
                    	setActivity = true;
                    }
                    else{
	                    // Project time is computed on the fly; both the actual time and the
	                    // balance must be exactly 0.
	                    Status status = new Project(prodocument ).getTime(true, false, new Hashtable(), false);
	                    double actualTime = 0.0;
	                    actualTime = status.getTime().doubleValue();
	                    double zSaldo = 0.0;
	                    zSaldo = status.getState().doubleValue();
	                    if ( actualTime == 0 && zSaldo == 0) {
	                        setActivity = true;
	                    }
                    }
                    if (!setActivity) {
                        // The old activity is restored in the document itself. The error message
                        // is added only if no earlier error exists.
                        prodocument.setValue("Active", oldActivity);
                        if ( validity == null ) {
                            validity = new DocumentValidity(prodocument,
                                                            (byte) 2, null);
                            validity.invalidateField("Active",
                                                     (byte) 2, application
                                                     .getCaption("Validity",
                                                                 "Activity of project cannot be changed back to passiv"
                                                                 + " since project time has already been recorded"));
                        }
                    }
                }
            }
        }
        int managersCount = 0;
        boolean mustBeSetCount = true;
        Value vknull = prodocument.getProperty("ProjectManagers", "Null");
        if ( vknull != null ) {
            // ProjectManagers may be empty only when its Null property is true; top-level projects
            // otherwise need at least one manager.
            mustBeSetCount = !vknull.booleanValue();
        }
        managersCount = prodocument.collectionValue("ProjectManagers").size();
        if ( prodocument.getValue("ParentProject").
            documentLinkValue() == null
            && managersCount < 1 && mustBeSetCount ) {
            if ( validity == null ) {
                validity = new DocumentValidity(prodocument,
                                                (byte) 2, null);
                validity.invalidateField("ProjectManagers",
                                         (byte) 2, application
                                         .getCaption("Validity",
                                                     "Project must have at least one manager"));
            }
        }
        // Planned begin and end are read without a null check; the DateTime built from a null date
        // is compared as it stands.
        DateTime begin =
            new DateTime(prodocument.getValue("ProjectBeginDatePlanning").
                         dateValue());
        DateTime end =
            new DateTime(prodocument.getValue("ProjectEndDatePlanning").
                         dateValue());
        Value priority = prodocument.getValue("Priority");
        if ( begin.compare(end) > 0 && validity == null ) {
            validity = new DocumentValidity(prodocument, (byte) 2,
                                            null);
            validity.invalidateField("ProjectEndDatePlanning",
                                     (byte) 2, application
                                     .getCaption("Validity",
                                                 "Dates of begin and end of project in wrong order"));
        }
        DateTime targetBegin = null;
        if ( prodocument.hasValue("TargetBegin")
                && !prodocument.getValue("TargetBegin").isNull() ) {
            targetBegin = new DateTime(prodocument.getValue("TargetBegin")
                                       .dateValue());
        }
        DateTime targetEnd = null;
        if ( prodocument.hasValue("TargetEnd")
                && !prodocument.getValue("TargetEnd").isNull() ) {
            targetEnd = new DateTime(prodocument.getValue("TargetEnd")
                                     .dateValue());
        }
        if ( targetBegin != null && targetEnd != null ) {
            if ( targetBegin.compare(targetEnd) > 0 ) {
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument,
                                                    (byte) 2, null);
                } else {
                    // This and the similar add calls merge the document's own validity again when
                    // an error object already exists.
                    validity.add(prodocument.getValidity());
                }
                validity.invalidateField("TargetEnd", (byte) 2,
                                         "Dates of target begin and target end in wrong order");
            }
        }
        //Vertragsdauer überprüfen
        DateTime contractStartDate = null;
        if ( prodocument.hasValue("ContractStartDate")
                && !prodocument.getValue("ContractStartDate").isNull() ) {
            contractStartDate = new DateTime(prodocument.getValue("ContractStartDate")
                                             .dateValue());
        }
        DateTime contractEndDate = null;
        if ( prodocument.hasValue("ContractEndDate")
                && !prodocument.getValue("ContractEndDate").isNull() ) {
            contractEndDate = new DateTime(prodocument.getValue("ContractEndDate")
                                           .dateValue());
        }
        if ( contractStartDate != null && contractEndDate != null ) {
            if ( contractStartDate.compare(contractEndDate) > 0 ) {
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument,
                                                    (byte) 2, null);
                } else {
                    validity.add(prodocument.getValidity());
                }
                validity.invalidateField("ContractEndDate", (byte) 2,
                                         "Dates of begin and end in wrong order");
            }
        }
        // InternalProject, where present, overrides External: the project is external exactly when
        // it is not internal.
        boolean external = prodocument.booleanValue("External");
        if ( prodocument.hasValue("InternalProject") ) {
            external = !prodocument.booleanValue("InternalProject");
        }
        if ( external ) {
            boolean nullByExternalNotAllowed = true;
            // NullByExternalNotAllowed defaults to "1", so external projects need a customer
            // unless the template relaxes this.
            nullByExternalNotAllowed = prodocument.getProperty(
                                           "Customer", "NullByExternalNotAllowed",
                                           new Value("1")).booleanValue();
            if ( prodocument.getValue("Customer").
                    documentLinkValue() == null
                    && nullByExternalNotAllowed
                    && validity == null ) {
                String message = application.
                                 getCaption(
                                     "Validity",
                                     "External projects must have a reference to a customer");
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument,
                                                    (byte) 2, null);
                } else {
                    validity.add(prodocument.getValidity());
                }
                validity.invalidateField("Customer", (byte) 2,
                                         message);
            }
            if( prodocument.hasValue("PaymentPeriod") &&
                    prodocument.getValue("PaymentPeriod").isNull() )
            {
                ProjectActivity projectActivity =
                    ProjectActivity.forName(prodocument.stringValue("Active"));
                boolean activePPNecessary = false; // Normalfall
                // Without the MustBeSetByActiveExternalProjects property, an empty payment period
                // is accepted. When the property is false, every external project needs a payment
                // period; when it is true, only active ones do.
                if ( prodocument.getProperty("PaymentPeriod",
                                             "MustBeSetByActiveExternalProjects") != null )
                {
                    activePPNecessary = prodocument.getProperty("PaymentPeriod",
                            "MustBeSetByActiveExternalProjects").booleanValue();
                    if ( !activePPNecessary ) {
                        if ( validity == null ) {
                            String message = application.getCaption("Validity",
                                    "For external projects the payment period must be set");
                            if ( validity == null ) {
                                validity = new DocumentValidity(prodocument,
                                        (byte) 2, null);
                            } else {
                                validity.add(prodocument.getValidity());
                            }
                            validity.invalidateField("PaymentPeriod",
                                                     (byte) 2, message);
                        }
                    } else if ( projectActivity == ProjectActivity.ACTIVE &&
                                validity == null ) {
                        String message = application.getCaption("Validity",
                                "For active external projects the payment period must be set");
                        if ( validity == null ) {
                            validity = new DocumentValidity(prodocument,
                                    (byte) 2, null);
                        } else {
                            validity.add(prodocument.getValidity());
                        }
                        validity.invalidateField("PaymentPeriod",
                                                 (byte) 2, message);
                    }
                }
            }
        }
        if ( prodocument.getChangeState().isPersistent() ) {
            // checkParent reuses the old version already loaded for the activity check.
            validity = checkParent(prodocument, old, validity);
        }
        //Prinzipiell interessieren aktuelle bzw. beabsichtigte Werte
        DocumentTemplate template = application.getTemplate("Project");
        DocumentLink parentLink = prodocument.documentLinkValue("ParentProject");
        Document parent = null;
        if ( parentLink != null ) {
            try {
                parentLink.setAccessControl(false);
                // The parent is loaded with access control off, so the checks below work even
                // without read rights on the parent.
                parent = application.getDocument(parentLink);
            } catch (DatastoreException e) {
                application.log(e);
            } catch (AccessException e) {
                application.log(e);
            }
            boolean leaveLowerPrioritiesUntouched = true;
            DocumentField priorityField = template.getField("Priority");
            Value checkPriorityValue = priorityField
                                       .getProperty("CheckPriority");
            // CheckPriority defaults to true; when true, the period range and priority are checked
            // against the parent.
            if ( checkPriorityValue != null ) {
                leaveLowerPrioritiesUntouched = checkPriorityValue
                                                .booleanValue();
            }
            if ( parent != null && leaveLowerPrioritiesUntouched ) {
                begin =
                    new DateTime(
                        prodocument.getValue("ProjectBeginDatePlanning")
                        .dateValue());
                end =
                    new DateTime(prodocument.getValue("ProjectEndDatePlanning")
                                 .dateValue());
                DateTime topBegin =
                    new DateTime(parent.getValue("ProjectBeginDatePlanning")
                                 .dateValue());
                DateTime topEnd =
                    new DateTime(parent.getValue("ProjectEndDatePlanning")
                                 .dateValue());
                Value topPriority = parent.getValue("Priority");
                // PeriodOutOfRange returns the validity updated when the project's planned period
                // lies outside the parent's.
                validity = PeriodOutOfRange.check(prodocument,
                                                  validity, begin, end,
                                                  topBegin, topEnd);
                if ( !priority.compareTo((byte) 0, topPriority) && validity == null ) {
                    validity = new DocumentValidity(prodocument,
                                                    (byte) 2, null);
                    validity.invalidateField("Priority", (byte) 2,
                                             application.getCaption("Validity",
                                                                    "Priorities of project and its parent project must be the same"));
                }
            }
            if ( parent != null ) {
                Value currency = prodocument.getValue("Currency");
                Value topCurrency = parent.getValue("Currency");
                // Currency must always equal the parent's, independent of CheckPriority.
                if ( !currency.compareTo((byte) 0, topCurrency) &&
                        validity == null ) {
                    validity = new DocumentValidity(prodocument,
                                                    (byte) 2, null);
                    validity.invalidateField("Currency", (byte) 2,
                                             application.getCaption("Validity",
                                                                    "Currencies of project and its parent project must be the same"));
                }
            }
        }
        // BillingCategory is reserved for subprojects; setting it on a top-level project is an
        // error.
        if ( prodocument.hasValue("BillingCategory") &&
                prodocument.getValue("ParentProject").
                documentLinkValue() == null ) {
            if ( !prodocument.getValue("BillingCategory").isNull() ) {
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument,
                                                    (byte) 2, null);
                }
                validity.invalidateField("BillingCategory",
                                         (byte) 2,
                                         application.getCaption("Validity",
                                                                "The Field Billing Category is only for subprojects"));
            }
        }
        //  Category3
        if ( template.getField(template.getIndex("Category3"))
                .getProperty("Caption") != null ) {
            Value caption = template.getField(
                                template.getIndex("Category3"))
                            .getProperty(
                                "Caption");
            // The Category3 and Category4 checks apply only when the template captions match the
            // literal texts, so renaming a caption disables them.
            if ( caption.stringValue().equals("Bereich") &&
                    prodocument.booleanValue("External") &&
                    prodocument.getValue("Category3")
                    .isNull() && validity == null ) {
                validity = new DocumentValidity(prodocument,
                                                (byte) 2, null);
                validity.invalidateField("Category3",
                                         (byte) 2,
                                         application.getCaption("Validity",
                                                                "Field must be set for external projects"));
            }
        }
        //Category4
        if ( template.getField(template.getIndex("Category4"))
                .getProperty("Caption") != null ) {
            Value caption = template.getField(
                                template.getIndex("Category4"))
                            .getProperty(
                                "Caption");
            if ( caption.stringValue().equals("Teilbereich") &&
                    prodocument.booleanValue("External") &&
                    prodocument.getValue("Category4")
                    .isNull() && validity == null ) {
                validity = new DocumentValidity(prodocument,
                                                (byte) 2, null);
                validity.invalidateField("Category4",
                                         (byte) 2,
                                         application.getCaption("Validity",
                                                                "Field must be set for external projects"));
            }
        }
        //  Category5
        if ( template.getField(template.getIndex("Category5"))
                .getProperty("Caption") != null ) {
            Value caption = template.getField(
                                template.getIndex("Category5"))
                            .getProperty(
                                "Caption");
            if ( caption.stringValue().equals("TypeProject") &&
                    !prodocument.getValue("Category5").isNull() ) {
                String typeProject = prodocument.stringValue("Category5");
                // With caption "TypeProject", Category5 "P" is required for external projects and
                // forbidden for internal ones.
                if ( external && !typeProject.equals("P") ) {
                    if ( validity == null ) {
                        validity = new DocumentValidity(prodocument,
                                                        (byte) 2, null);
                    } else {
                        validity.add(prodocument.getValidity());
                    }
                    // The caption group is spelt "Valididity" here, unlike the "Validity" group
                    // used elsewhere.
                    String message = application.getCaption("Valididity",
                                     "This project type is not allowed in external projects");
                    validity
                    .invalidateField("Category5", (byte) 2,
                                     message);
                }
                if ( !external && typeProject.equals("P") ) {
                    if ( validity == null ) {
                        validity = new DocumentValidity(prodocument,
                                                        (byte) 2, null);
                    } else {
                        validity.add(prodocument.getValidity());
                    }
                    String message = application.getCaption("Valididity",
                                     "This project type is not allowed in internal projects");
                    validity
                    .invalidateField("Category5", (byte) 2,
                                     message);
                }
            }
        }
        // With the KHK cost unit feature, a top-level project without a cost unit is flagged at
        // level 1, which gives a lower level than the level-2 errors elsewhere.
        Document config = modul.getCustomization("KHK");
        if ( config != null
                && config.hasValue("UseFeature")
                && config.booleanValue("UseFeature")
                && config.hasValue("CreateCostUnit")
                && config.booleanValue("CreateCostUnit")
                && prodocument.getValue("ParentProject").
                isNull() && prodocument.getValue("CostUnit").isNull() ) {
            if ( validity == null ) {
                validity = new DocumentValidity(prodocument,
                                                (byte) 1, null);
            }
            validity.invalidateField("CostUnit", (byte) 1, application.getCaption("Validity", "The project needs to have a cost unit, please generate one"));
        }
        //Korrektheit der Kombination von ContractCategory und ContractType
        if ( prodocument.hasValue("ContractCategory") &&
                prodocument.hasValue("ContractType") ) {
            String category = "";
            String type = "";
            if ( !prodocument.getValue("ContractCategory").isNull()
                    && !prodocument.getValue("ContractType").isNull() ) {
                category = prodocument.stringValue("ContractCategory");
                type = prodocument.stringValue("ContractType");
                boolean invalid = false;
                // Allowed pairings: VER needs GK or GKE, ZKA needs GK, Verband* needs EK or GKE,
                // Andere needs ED. Other types are not restricted.
                if ( type.equals("VER") &&
                        !category.equals("GK") &&
                        !category.equals("GKE") ) {
                    invalid = true;
                }
                if ( type.equals("ZKA") &&
                        !category.equals("GK") ) {
                    invalid = true;
                }
                if ( type.startsWith("Verband") &&
                        (!category.equals("EK") && !category.equals("GKE")) ) {
                    invalid = true;
                }
                if ( type.equals("Andere") &&
                        !category.equals("ED") ) {
                    invalid = true;
                }
                if ( invalid ) {
                    if ( validity == null ) {
                        validity = new DocumentValidity(prodocument,
                                                        (byte) 2, null);
                    } else {
                        validity.add(prodocument.getValidity());
                    }
                    validity.invalidateField("ContractType",
                                             (byte) 2,
                                             application.getCaption("Validity",
                                                                    "Combination of contract category and type is not valid"));
                }
            }
        }
        // Validity-Prüfung für das Feld EarningsAccount
        if ( prodocument.hasValue("EarningsAccount") ) {
            // Without a ProjectAttribute field, external projects need an EarningsAccount only
            // when DATEV is in use. With the field, they need a ProjectAttribute instead.
            if ( !prodocument.hasValue("ProjectAttribute") ) {
                if ( prodocument.booleanValue("External") ) {
                    if ( DatevUtils.useDatev(modul) &&
                            prodocument.getValue("EarningsAccount").isNull() ) {
                        if ( validity == null ) {
                            validity = new DocumentValidity(prodocument,
                                                            (byte) 2, null);
                        } else {
                            validity.add(prodocument.getValidity());
                        }
                        validity.invalidateField("EarningsAccount",
                                                 (byte) 2,
                                                 application.getCaption("Validity",
                                                                        "External projects require an earnings account"));
                    }
                }
            } else {
                if ( prodocument.booleanValue("External") &&
                        prodocument.getValue("ProjectAttribute").isNull() ) {
                    if ( validity == null ) {
                        validity = new DocumentValidity(prodocument,
                                                        (byte) 2, null);
                    } else {
                        validity.add(prodocument.getValidity());
                    }
                    validity.invalidateField("ProjectAttribute",
                                             (byte) 2,
                                             application.getCaption("Validity",
                                                                    "External projects require an earnings account which is contained in project attribute"));
                }
            }
        }
        // With IsNumber, any letter in Number is an error; digits, punctuation and spaces pass, so
        // "12-3" is accepted and "12a" is not.
        Value isNumberValue = prodocument.getProperty("Number", "IsNumber");
        if ( isNumberValue != null &&
                isNumberValue.booleanValue() &&
                !prodocument.getValue("Number").isNull() ) {
            String number = prodocument.stringValue("Number");
            int i = 0;
            while (i < number.length()) {
                char x = number.charAt(i);
                if ( Character.isLetter(x) ) {
                    if ( validity == null ) {
                        validity = new DocumentValidity(prodocument,
                                                        (byte) 2, null);
                    } else {
                        validity.add(prodocument.getValidity());
                    }
                    validity.invalidateField("Number", (byte) 2,
                                             application.getCaption("Validity",
                                                                    "Contents of field must be a number"));
                    break;
                }
                i++;
            }
        }
        // Mitarbeiterversetzungen im Projektteam prüfen
        String message[] = StaffTransferUtils.checkProjectValidity(prodocument);
        // Every staff-transfer message from the team check becomes its own error on ProjectTeam.
        if ( message != null ) {
            int max = message.length;
            for ( int activityIndex = 0; activityIndex < max; activityIndex++ ) {
                String emessage = message[activityIndex];
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument, (byte) 2, null);
                } else {
                    validity.add(prodocument.getValidity());
                }
                validity.invalidateField("ProjectTeam", (byte) 2, emessage);
            }
        }
        // Angebotsintervall prüfen
        if ( prodocument.hasValue("OfferIntervalBegin") && prodocument.hasValue("OfferIntervalEnd") ) {
            // Interval dates are read without a null check.
            DateTime oib = new DateTime(prodocument.getValue("OfferIntervalBegin").dateValue());
            DateTime oie = new DateTime(prodocument.getValue("OfferIntervalEnd").dateValue());
            if ( oib.compare(oie) > 0 ) {
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument, (byte) 2, null);
                } else {
                    validity.add(prodocument.getValidity());
                }
                validity.invalidateField("OfferIntervalBegin", (byte) 2,
                                         application.getCaption("Validity", "Dates of begin and end of offer interval in wrong order"));
            }
        }
        // Bestellintervall prüfen
        if ( prodocument.hasValue("OrderIntervalBegin") && prodocument.hasValue("OrderIntervalEnd") ) {
            DateTime oib = new DateTime(prodocument.getValue("OrderIntervalBegin").dateValue());
            DateTime oie = new DateTime(prodocument.getValue("OrderIntervalEnd").dateValue());
            if ( oib.compare(oie) > 0 ) {
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument, (byte) 2, null);
                } else {
                    validity.add(prodocument.getValidity());
                }
                validity.invalidateField("OrderIntervalBegin", (byte) 2,
                                         application.getCaption("Validity", "Dates of begin and end of order interval in wrong order"));
            }
        }
        if ( application.hasModule( ExternalDayRateModule.MODULE_NAME ) ) {
            Value type = prodocument.getValue("ExternalDayRateType");
            // Any day-rate type other than "none" requires a day rate.
            if ( type != null &&
                    !type.isNull() &&
                    !type.stringValue().equals("none")
                    && (prodocument.getValue("ExternalDayRate") == null ||
                        prodocument.getValue("ExternalDayRate").isNull())) {
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument);
                }
                validity.invalidateField("ExternalDayRate",
                                         (byte) 2,
                                         application.getCaption("System","NotNull"));
            }
        }
        if ( prodocument.hasValue("BudgetLimit") && prodocument.hasValue("ProjectTimePlanning") &&
                !prodocument.getValue("BudgetLimit").isNull() && !prodocument.getValue("ProjectTimePlanning").isNull() ) {
            double budgetLimit = prodocument.doubleValue("BudgetLimit");
            double projectTimePlanning = prodocument.doubleValue("ProjectTimePlanning");

            // Planned time may not exceed the budget limit; equal values pass.
            if ( projectTimePlanning > budgetLimit ) {
                if ( validity == null ) {
                    validity = new DocumentValidity(prodocument, (byte) 2, null);
                } else {
                    validity.add(prodocument.getValidity());
                }
                validity.invalidateField("ProjectTimePlanning", (byte) 2,
                                         application.getCaption("Validity", "ProjectTimePlanning may not exceed BudgetLimit"));
            }
        }


        //Projektkennzeichen dürfen nur einmal verwendet werden.
		if (prodocument.hasValue("ProjectSign1") || prodocument.hasValue("ProjectSign2") || prodocument.hasValue("ProjectSign3")
				|| prodocument.hasValue("ProjectSign4") || prodocument.hasValue("ProjectSign5")) {
			ArrayList<String> permittedFields = new ArrayList<String>();
			// The ProjectSign fields are read even when only one of them exists in the template.
			if (!prodocument.getValue("ProjectSign1").isNull())
				permittedFields.add("ProjectSign1");

			if (!prodocument.getValue("ProjectSign2").isNull())
				permittedFields.add("ProjectSign2");

			if (!prodocument.getValue("ProjectSign3").isNull())
				permittedFields.add("ProjectSign3");

			if (!prodocument.getValue("ProjectSign4").isNull())
				permittedFields.add("ProjectSign4");

			if (!prodocument.getValue("ProjectSign5").isNull())
				permittedFields.add("ProjectSign5");

			if (permittedFields.size() > 1) {
				ArrayList<String> invalidList = new ArrayList<String>();
				for (int l1 = 0; l1 < permittedFields.size(); l1++) {
					String name1 = permittedFields.get(l1);
					String value1 = prodocument.stringValue(name1);

					for (int l2 = 0; l2 < permittedFields.size(); l2++) {
						if (l2 != l1) {
							String name2 = permittedFields.get(l2);
							String value2 = prodocument.stringValue(name2);

							if (value2.equals(value1) && !invalidList.contains(name1)) {
								invalidList.add(name1);
							}
						}
					}
				}
				if (invalidList.size() > 0) {
					if (validity == null) {
						validity = new DocumentValidity(prodocument, (byte) 2, null);
					} else {
						validity.add(prodocument.getValidity());
					}
					for (int l = 0; l < invalidList.size(); l++) {
						validity.invalidateField(invalidList.get(l), (byte) 2,
								application.getCaption("Validity", "A project-sign may only be used once"));
					}
					validity.invalidateDocument((byte) 2,
							new LocalizedString("Validity", "A project-sign may only be used once"));
				}
			}
		}

		// At most one of External, Akquise and KAM may be true; two or more true flags give an
		// error.
		if (prodocument.hasValue("Akquise") && prodocument.hasValue("KAM")){
			int trueFlags = 0;
			if (prodocument.booleanValue("External"))
				trueFlags++;
			if (prodocument.booleanValue("Akquise"))
				trueFlags++;
			if (prodocument.booleanValue("KAM"))
				trueFlags++;
			if (trueFlags > 1){
				if (validity == null) {
					validity = new DocumentValidity(prodocument, (byte) 2,
							application.getCaption("Error", "A maximum of only one of the fields External, Akquise or KAM can be set"));				
				} else {
					validity.add(prodocument.getValidity());				
				}
				// The same message is added a second time when validity was created with it on the
				// line above.
				validity.add(new DocumentValidity(prodocument, (byte) 2,
						application.getCaption("Error", "A maximum of only one of the fields External, Akquise or KAM can be set")));
			}
		}
		
		
		if(prodocument.hasValue("ChangeStateWF") && prodocument.booleanValue("ChangeStateWF") 
				&& prodocument.hasValue("BudgetFixed")){
			ProjectWorkflowConfig state = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
			Collection CAActiveStatesPlus = state.getActiveStates();
			Collection CADesignStates = state.getDesignStates();
			// addAll changes the collection returned by getActiveStates; whether that also alters
			// the config depends on whether a copy is returned.
			CAActiveStatesPlus.addAll(CADesignStates);
			if (prodocument.hasValue("Active")){
	 	 		Value active = prodocument.getValue("Active");
	 	 		// In active or design states, Budget may not exceed BudgetFixed.
	 	 		if((CAActiveStatesPlus).contains(active) && prodocument.floatValue("Budget") > prodocument.floatValue("BudgetFixed") ){
	 	 			if(validity == null){
						validity = new DocumentValidity(prodocument, (byte) 2, null);
					} else {
						validity.add(prodocument.getValidity());
					}
	 	 			validity.invalidateField("Budget", (byte) 2,
	                        "Budget exceeds fixed budget");
	 	 		}				
			}

			//Ist das Projekt oder ein Oberprojekt aktiv, darf die geplante Zeit die Zielzeit nicht überschreiten
			boolean projectIsActive = false;
			Collection CAActiveStates = state.getActiveStates();
			Value projectActive = prodocument.getValue("Active");
			if((CAActiveStates).contains(projectActive))
				projectIsActive = true;

			// If the project is active, planned time may not exceed target time.
			if(projectIsActive){
				if(prodocument.hasValue("ProjectTimePlanning") && !prodocument.getValue("ProjectTimePlanning").isNull()
						&& prodocument.hasValue("TargetTime") && !prodocument.getValue("TargetTime").isNull()){

					if (prodocument.floatValue("ProjectTimePlanning") > prodocument.floatValue("TargetTime")) {
						if(validity == null)
							validity = new DocumentValidity(prodocument, (byte) 2, null);
						else
							validity.add(prodocument.getValidity());		
						
						validity.invalidateField("ProjectTimePlanning", (byte) 2,
								"Planned time exceeds target time");
						
						validity.invalidateField("Subprojects", (byte) 2,
								"Planned time exceeds target time");
						
						validity.invalidateField("Jobs", (byte) 2,
								"Planned time exceeds target time");
					}
				}
			}
			
			else if(prodocument.hasValue("ParentProject") && !prodocument.getValue("ParentProject").isNull()){
				// Oberprojekte aufwärts nach einem aktiven Projekt durchsuchen
				Document targetProject = prodocument;
				boolean searchInNextProject = true;
				Document parentProject;
				// Otherwise each ancestor is checked in turn until an active one is found, the top
				// is reached, or a load fails. If an ancestor lacks the Active field,
				// searchInNextProject stays true and targetProject does not advance, so the loop
				// repeats on the same parent.
				do{
					try {
						boolean pProjectIsActive = false;
						parentProject =  targetProject.followLink("ParentProject");
						if(parentProject.hasValue("Active")){
							Value pProjectActive = parentProject.getValue("Active");
							if((CAActiveStates).contains(pProjectActive))
								pProjectIsActive = true;
							if(pProjectIsActive){
								if(prodocument.hasValue("ProjectTimePlanning") && !prodocument.getValue("ProjectTimePlanning").isNull()
										&& prodocument.hasValue("TargetTime") && !prodocument.getValue("TargetTime").isNull()){

									if (prodocument.floatValue("ProjectTimePlanning") > prodocument.floatValue("TargetTime")) {
										if(validity == null)
											validity = new DocumentValidity(prodocument, (byte) 2, null);
										else
											validity.add(prodocument.getValidity());		
										
										validity.invalidateField("ProjectTimePlanning", (byte) 2,
												"Planned time exceeds target time");
										
										validity.invalidateField("Subprojects", (byte) 2,
												"Planned time exceeds target time");
										
										validity.invalidateField("Jobs", (byte) 2,
												"Planned time exceeds target time");
									}
								}
								searchInNextProject = false;
							}
							else{
								targetProject = parentProject;
								if(targetProject.hasValue("ParentProject") && targetProject.getValue("ParentProject").isNull()
										|| !targetProject.hasValue("ParentProject")){
									searchInNextProject = false;
								}
							}
						}
					} catch (AccessException e) {
						searchInNextProject = false;
						application.log(e);
					} catch (DatastoreException e) {
						searchInNextProject = false;
						application.log(e);
					}
				}
				while(searchInNextProject);
			}
		}
		
		
		//Ansprechpartner gegen den des Oberprojekts prüfen
		validity = validContact(validity, prodocument);

        MultiCurrency multiCurrency = MultiCurrency.getInstance(application);

        try {
        // Notifying a Unit change first lets an empty LocalCurrency be filled before
        // recalculation.
        if( prodocument.has("LocalCurrency") && prodocument.get("LocalCurrency").isNull() &&
            !prodocument.get("Unit").isNull())
            prodocument.notifyChange("Unit");

            // Recalculation failures are shown in the current view, or logged when there is no
            // GUI; they never fail validation.
            multiCurrency.recalculate(prodocument);
        }
        catch (DataNotFoundException e)
    	{
			View view = application.getCurrentView();
			if (view != null) {
	    		view.showError(e.getMessage());
			} else {
				application.log(e.getMessage());
			}
    	}
        catch (NoExchangeRateException e)
    	{
			View view = application.getCurrentView();
			if (view != null) {
	    		view.showError(e.getMessage());
			} else {
				application.log(e.getMessage());
			}
    	}
        
        //Projekt darf nicht von extern auf intern zurückgesetzt werden
        if (old != null){
	        // A saved top-level project that has invoice or asset amounts may not go from external
	        // back to internal.
	        if (prodocument.hasValue("PreliminaryInvoiceAmount") 
	        		&& prodocument.hasValue("SumAssetAmount")
	        		&& prodocument.hasValue("External")
	        		&& prodocument.hasValue("ParentProject")
	        		&& old.hasValue("External")
	        		&& J.notNull(prodocument.getValue("PreliminaryInvoiceAmount"))
	        		&& J.notNull(prodocument.getValue("SumAssetAmount"))
	        		&& J.isNull(prodocument.getValue("ParentProject"))
	        		&& J.notNull(prodocument.getValue("External"))
	        		&& J.notNull(old.getValue("External"))
	        		&& old.getValue("External").booleanValue()
	        		&& !prodocument.getValue("External").booleanValue()
	        		&& ((prodocument.getValue("PreliminaryInvoiceAmount").doubleValue() != 0) ||
	        			(prodocument.getValue("SumAssetAmount").doubleValue() != 0))){
	        	
				if (validity == null) {
					validity = new DocumentValidity(prodocument, (byte) 2, null);
				} else {
					validity.add(prodocument.getValidity());
				}
				validity.invalidateField("External", (byte) 2,
				"Project cannot be set back to an internal project, please refer to your administrator");
	        }
        }
        
		/* neu hinzugefügte Unterprojekte prüfen: aktive Hauptprojekte dürfen nicht zu Unterprojekten werden */
		if (old != null) {
			// Newly attached subprojects may not be active top projects, when the template sets
			// DoNotSetActiveTopProjectToSubProject.
			if( template.getProperty("DoNotSetActiveTopProjectToSubProject") != null) {
				if (old.hasValue("Subprojects") && prodocument.hasValue("Subprojects") && J.notNull(prodocument.getValue("Subprojects"))) {
					ProjectWorkflowConfig state = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
					Collection CAActiveStatesPlus = state.getActiveStates();				
					ValueList oldList = new ValueListImpl();
					ValueList changedSubprojects = new ValueListImpl();
					Value getState = null;
					if (J.notNull(old.getValue("Subprojects")))
						oldList = old.collectionValue("Subprojects");
					ValueList subProjectList = prodocument.collectionValue("Subprojects");
					// Only entries absent from the stored list count as newly added.
					for (Value value : subProjectList) {
						if (!oldList.contains(value)) {
							changedSubprojects.add(value);
						}
							
					}
					for (Value value : changedSubprojects) {
						try {
							Document subProject = application.load(value.documentLinkValue());
							getState = subProject.getValue("Active");
							if ((CAActiveStatesPlus).contains(getState) && J.isNull(subProject.getValue("ParentProject"))) {
								if (validity == null) {
									validity = new DocumentValidity(prodocument, (byte) 2, null);
								} else {
									validity.add(prodocument.getValidity());
								}
								// The error is placed on field "SubProject", not "Subprojects".
								validity.invalidateField("SubProject", (byte) 2,
								new LocalizedString("Error", "The project $0 is an active top project and cannot be converted to a sub project", subProject.getDisplayName(false)).toString(application));
							}
						} catch (DataNotFoundException e) { application.log(e); }
					}
				}
			}
		}
		if(prodocument.hasValue("ProductTechnologies")){
			ValueList prodList = prodocument.collectionValue("ProductTechnologies");
			double sum = 0;
			// Product technology percentages must add up to exactly 0 or 100 after rounding to 3
			// places, so 33.3333 × 3 = 99.9999 is flagged. Entries that fail to load are logged
			// and count as 0.
			for(int c = 0; c < prodList.size(); c ++){
				try
		    	{
		       		DocumentLink dl = prodList.get(c).documentLinkValue();
		       		dl.setAccessControl(false);
		    		Document prod = application.getDocument(dl);
		    		if (prod != null)
		    			sum += prod.doubleValue("Percentage");
				} 	catch (Exception ex) {
					application.log(ex);
				}
			}
			sum = Value.round(sum, 3);
			if ((sum > 0 && sum < 100) || sum > 100){
				if (validity == null) {
					validity = new DocumentValidity(prodocument, (byte) 2, null);
				} else {
					validity.add(prodocument.getValidity());
				}
				validity.invalidateField("ProductTechnologies", (byte) 2,
						"Product technologies must be distributed to 0% or 100%");
			}
		}
		// External projects need an SD number (level 1), and an SD number requires an SD position
		// (level 2).
		if (prodocument.hasValue("SDPosition") && prodocument.hasValue("SDNumber")) {
			
			if (prodocument.booleanValue("External") && prodocument.getValue("SDNumber").isNull()) {
				if (validity == null) {
					validity = new DocumentValidity(prodocument, (byte) 1, null);
				} else {
					validity.add(prodocument.getValidity());
				}
				validity.invalidateField("SDNumber", (byte) 1, "External project require a SD number");
			}
			
			if(!prodocument.getValue("SDNumber").isNull() && prodocument.getValue("SDPosition").isNull()) {
				if (validity == null) {
					validity = new DocumentValidity(prodocument, (byte) 2, null);
				} else {
					validity.add(prodocument.getValidity());
				}
				validity.invalidateField("SDPosition", (byte) 2, "SD position has to be set in case SD number is set");
			}
		}
			
        if ( validity != null ) {
            prodocument.setValidity(validity);
            if ( validity.getValidity() == 0 ) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks and reverts a project made its own parent. Returns false when that happened.
     */
    public boolean acceptChange(ActionEvent action, final Document prodocument) {
        DocumentValidity validity = null;
        if ( prodocument.getChangeState().isPersistent() ) {
            validity = checkParent(prodocument, null, validity);
        }
        //auf semantisch unkorrekte Umstände prüfen
        if ( validity != null ) {
            prodocument.setValidity(validity);
            return false;
        }
        return true;
    }

    /**
     * Keeps InternalProject the inverse of External unless the user changed InternalProject
     * directly.
     */
    public void onChange_External(ActionEvent action, Document document) {
        if ( document.hasValue("InternalProject") ) {
            Value externalProject = document.getValue("External");
            Value internal = document.getValue("InternalProject");
            if ( !internal.hasChanged() && externalProject
                    .equals(internal) ) {
                document.setValue("InternalProject", !externalProject
                                  .booleanValue());
            }
        }
    }

    /**
     * Sums the fields whose names are exactly 10 characters, begin with "Risk" and do not end in
     * "Sum". The 3 characters after "Risk" give the group: Risk001A01 and Risk001B02 are totalled
     * into Risk001Sum when that field exists. All of them together go into RiskTotalSum.
     */
    protected void summarizeRisks(Document project) {
        if ( project.hasValue("RiskTotalSum") ) {
            String prefix = "Risk";
            String suffix = "Sum";
            int riskFieldLength = 10;
            Map<String,Integer> riskSumMap = new HashMap<String,Integer>();
            int riskTotalSum = 0;
            for ( int idx = 0; idx < project.size(); idx++ ) {
                String name = project.getName(idx);
                if ( name.startsWith(prefix) && (name.length() == riskFieldLength) ) {
                    String group = name.substring(prefix.length(), prefix.length() + 3);
                    if ( !name.endsWith(suffix) ) {
                        int riskFigure = project.intValue(name);
                        riskTotalSum += riskFigure;
                        int groupSum = riskFigure;
                        if ( riskSumMap.containsKey(group) ) {
                            groupSum += riskSumMap.get(group);
                        }
                        riskSumMap.put(group, new Integer(groupSum));
                    }
                }
            }
            for ( Map.Entry<String,Integer> entry : riskSumMap.entrySet() ) {
                String riskGroupSumField = prefix + entry.getKey() + suffix;
                if ( project.hasValue(riskGroupSumField) ) {
                    project.setValue(riskGroupSumField, (int)entry.getValue());
                }
            }
            project.setValue("RiskTotalSum", new Value(riskTotalSum));
        }
    }

    /**
     * Prepares a project before it is stored. It syncs the internal/external flags, adds leaders
     * to the managers, propagates hierarchy fields, and builds access groups. It then raises the
     * inheritance dialogs and pushes price and day-rate data to children.
     */
    public void beforeUpdate(ActionEvent action, Document project)
    throws Exception {
        // geändertes Intern-Flag auf das Feld External spiegeln
        if ( project.hasValue("InternalProject") ) {
            Value internalProject = project.getValue("InternalProject");
            if ( internalProject.hasChanged() &&
                    internalProject.equals(project.getValue("External")) ) {
                // The mirror of onChange_External: an InternalProject changed by the user sets
                // External to its inverse.
                project.setValue("External",
                                 !internalProject.booleanValue());
            }
        }
        // A copy of the cost unit is taken before the KHK priority handling, so the value can be
        // restored afterwards.
        Value oldUnit = new Value(project.getValue("CostUnit"));
        Application application = project.getApplication();
        Projectile modul =
            (Projectile) application.getComponentOfType(Projectile.class);

        // Projektleiter zu den Projektmanagern hinzufügen
        if ( project.hasValue("ProjectLeader")
                && project.hasValue("ProjectManagers")
                && J.notNull(project.getValue("ProjectLeader")) ) {
            ValueList listVal = project.collectionValue("ProjectManagers");
            Value proLeader = project.getValue("ProjectLeader");
            // add with mode 1 is used for every manager addition here.
            listVal.add(proLeader, (byte) 1);
            // zweiter Projektleiter auch zu den Mitarbeitern hinzufügen
            if ( project.hasValue("MainProjectLeader")
                    && J.notNull(project.getValue("MainProjectLeader")) ) {
                Value proLeader2 = project.getValue("MainProjectLeader");
                listVal.add(proLeader2, (byte) 1);
            }
        }
        if ( project.hasValue("SalesRepresentative")
                && project.hasValue("ProjectManagers")
                && J.notNull(project.getValue("SalesRepresentative"))
                && project.getProperty("SalesRepresentative", "AddToProjectManagers", new Value(false)).booleanValue() ) {
            Value salesRep = project.getValue("SalesRepresentative");
            ValueList listVal = project.collectionValue("ProjectManagers");
            listVal.add(salesRep, (byte) 1);
        }
        // Verantwortlicher für Projekt hinzufügen zu den Projektmanagers
        if ( project.hasValue("ProjectResponsible")
                && !J.isNull(project.getValue("ProjectResponsible")) ) {
            Value addManagers = project.getProperty("ProjectResponsible", "AddToManagers", new Value(false));
            if ( addManagers.booleanValue() ) {
                ValueList listVal = project.collectionValue("ProjectManagers");
                listVal.add(new Value(project.getValue("ProjectResponsible")), (byte) 1);
            }
        }

        // The stored state is loaded with notifications off, so comparing against it fires no
        // change handlers. If it cannot be loaded, the whole update preparation is skipped.
        Document old = new Document(project, true, false);
        old.setNotifyOn(false);
        try {
            old.reload();
        } catch (DatastoreException ex) {
            application.log(ex);
            return;
        }
        Project proj = new Project(project);
        if ( project.getChangeState().isPersistent() ) {
            AdditionalManager.copyAPLZPL(project, old, true);
            setFieldsBelowProjectHierarchy(old, project);
            if ( application.hasModule( HOAIModule.MODULE_NAME ) ) {
                // HOAI-Felder kalkulieren
                HOAIProjectUtils.calculateCustomFeeFields(old, project);
                updateHOAIType(project, application);
            }
            if ( project.hasValue("PerformanceLevel") ) {
                State.createStateFromProject(application, old, project);
            }
        }
        try {
            // Access groups are rebuilt from the old and the new parent, so moving a project
            // changes who inherits rights.
            proj.generateAccessGroups(old
                                      .documentLinkValue("ParentProject"), project
                                      .documentLinkValue("ParentProject"), true);
        } catch (DatastoreException e) {
            application.log(e);
        }
        if ( project.getChangeState().isPersistent() ) {
            Value oldPriority = old.getValue("Priority");
            Value newPriority = project.getValue("Priority");
            boolean khkUpdate = false;
            Document config = modul.getCustomization("KHK");
            if ( config != null
                    && config.hasValue("UseFeature")
                    && config.booleanValue("UseFeature")
                    && config.hasValue("CreateCostUnit")
                    && config.booleanValue("CreateCostUnit") ) {
                Value oldCostUnit = old.getValue("CostUnit");
                Value costUnit = project.getValue("CostUnit");
                if ( !oldCostUnit.compareTo((byte) 0, costUnit) ) {
                    khkUpdate = true;
                }
            }
            // A changed priority, or a changed KHK cost unit, recomputes priorities in the
            // hierarchy.
            if ( !oldPriority.compareTo((byte) 0, newPriority) || khkUpdate ) {
                proj.setPriority();
            }
            DocumentLink topProjectLink =
                project.documentLinkValue("ParentProject");
            if ( topProjectLink != null ) {
                try {
                    topProjectLink.setAccessControl(false);
                    Document topProject =
                        application.getDocument(topProjectLink, true);
                    // die Teammitglieder der Unterprojekte müssen dem
                    // Oberprojekt hinzugefügt werden
                    ValueList topList =
                        topProject
                        .collectionValue("ProjectTeam");
                    Vector topVector = topList.asVector();
                    Collection teamVector =
                        project
                        .collectionValue("ProjectTeam").asVector();
                    // Team members and managers of this subproject that are missing from the
                    // parent team are added to it. The parent is not saved here.
                    Collection added =
                        CollectionUtils.subtract(teamVector, topVector);
                    if ( added.size() > 0 ) {
                        Iterator it = added.iterator();
                        while (it.hasNext()) {
                            topList.add((Value) it.next());
                        }
                    }
                    // Dasselbe für die Projektmanager des Projektes
                    teamVector =
                        project
                        .collectionValue("ProjectManagers")
                        .asVector();
                    added =
                        CollectionUtils.subtract(teamVector, topVector);
                    if ( added.size() > 0 ) {
                        Iterator it = added.iterator();
                        while (it.hasNext()) {
                            topList.add((Value) it.next());
                        }
                    }
                } catch (Exception e) {
                    application.log(e);
                }
            }
            if ( config != null
                    && config.hasValue("UseFeature")
                    && config.booleanValue("UseFeature")
                    && config.hasValue("CreateCostUnit")
                    && config.booleanValue("CreateCostUnit") ) {
                // After setPriority, the cost unit and priority saved before are written back in
                // case the hierarchy update changed them.
                project.setValue("CostUnit", oldUnit);
            }
            project.setValue("Priority", newPriority);
            boolean subDocuments = false;
            // The inherit dialog is offered when any field flagged InheritSubDocuments has
            // changed.
            for (int i = 0; i < project.size(); i++) {
                if ( project.getProperty(i, "InheritSubDocuments", new Value(false)).booleanValue() ) {
                    if ( project.getValue(i).hasChanged() ) {
                        subDocuments = true;
                        break;
                    }
                }
            }
            if ( application.hasGui() && subDocuments
                    && (project.collectionValue("Subprojects").size() > 0
                        || project.collectionValue("Jobs").size() > 0) ) {
                        View viewHC = application.getCurrentView();
                        if ( viewHC != null &&
                                viewHC.getType().equals("document") ) {
                            String message = application
                                             .getCaption(
                                                 "Application",
                                                 "Shall the changes be handed down"
                                                 +" to all sub projects and jobs?");
                            String command[] = new String[2];
                            command[0] = "actionEvent:SubProjectsInheritValues";
                            command[1] = "";
                            viewHC.showDialog(new ViewDialog(
                                                  (byte) 4, message, null, command, ViewDialog.yesNoCaptions(application)));
                        }
                    }

            // The changed project is collected under "ProjectChangedCustomer"; the dialog for it
            // is shown at the end of this method or after the field inheritance dialog.
            if ( (old.getValue("Customer").compareTo((byte) 1, project
                    .getValue("Customer")) ||
                    old.getValue("Contact").compareTo((byte) 1, project
                                                      .getValue("Contact"))) &&
                    project.collectionValue("Subprojects").size() > 0 && application.hasGui() ) {
                View view = application.getCurrentView();
                boolean customerChange = true;
                boolean contactChange = true;
                DocumentTemplate pTemplate = application.getTemplate("Project");
                if ( !J.isNull(pTemplate.getField("Customer").getProperty("HandDownDialog")) &&
                        pTemplate.getField("Customer").getProperty("HandDownDialog").booleanValue() ||
                        !J.isNull(pTemplate.getField("Customer").getProperty("ProjectHierarchyField")) &&
                        pTemplate.getField("Customer").getProperty("ProjectHierarchyField").booleanValue() ) {
                    customerChange = false;
                }
                if ( !J.isNull(pTemplate.getField("Contact").getProperty("HandDownDialog")) &&
                        pTemplate.getField("Contact").getProperty("HandDownDialog").booleanValue() ||
                        !J.isNull(pTemplate.getField("Contact").getProperty("ProjectHierarchyField")) &&
                        pTemplate.getField("Contact").getProperty("ProjectHierarchyField").booleanValue() ) {
                    contactChange = false;
                }
                if ( view != null && view.getType().equals("document") && (customerChange || contactChange) ) {
                    CollectionDocument oldProjects = new CollectionDocument(application);
                    if ( application.getData("ProjectChangedCustomer") != null ) {
                        oldProjects = (CollectionDocument) application.getData("ProjectChangedCustomer");
                    }
                    oldProjects.addDocument(project);
                    application.putData("ProjectChangedCustomer", oldProjects);
                }
            }
            if ( old.getValue("External").compareTo((byte) 1, project
                    .getValue("External")) &&
                    application.hasGui() &&
                    (project.collectionValue("Subprojects").size() > 0 ||
                     project.collectionValue("Jobs").size() > 0 ) ) {

                View view = application.getCurrentView();
                // With DoNotShowHandDownDialog, the external flag is handed down directly without
                // asking.
                boolean doNotShowDialog = project.getProperty("External", "DoNotShowHandDownDialog", new Value(false)).booleanValue();
                boolean useExternalDialog = project.getProperty("External", "UseExternalHandDownDialog", new Value(true)).booleanValue();
                if ( useExternalDialog ) {
                    if ( view != null && view.getType().equals("document") && !doNotShowDialog ) {
                        String message = application.getCaption("Application", "Shall the change of the external flag be handed down to all sub projects and jobs?");
                        String command[] = new String[2];
                        command[0] = "actionEvent:SubprojectsInheritExternal";
                        command[1] = "";
                        CollectionDocument oldProjects = new CollectionDocument(application);
                        if ( application.getData("ProjectChangedExternal") != null ) {
                            oldProjects = (CollectionDocument) application.getData("ProjectChangedExternal");
                        }
                        oldProjects.addDocument(project);
                        application.putData("ProjectChangedExternal", oldProjects);
                        view.showDialog(new ViewDialog((byte) 4, message, null, command, ViewDialog.yesNoCaptions(application)));
                    } else if ( view != null && doNotShowDialog ) {
                        CollectionDocument oldProjects = new CollectionDocument(application);
                        if ( application.getData("ProjectChangedExternal") != null ) {
                            oldProjects = (CollectionDocument) application.getData("ProjectChangedExternal");
                        }
                        oldProjects.addDocument(project);
                        application.putData("ProjectChangedExternal", oldProjects);
                        ProjectUtils.inheritExternalFlag(project, view);
                        view.getApplication().removeData("ProjectChangedExternal");
                    }
                }
            }
            if ( old.getValue("Currency").compareTo((byte) 1, project
                    .getValue("Currency")) &&
                    project.collectionValue("Subprojects").size()
                    > 0 ) {
                boolean multicurrencyModule = application.hasModule(ProjectCurrencyModule.MODULE_NAME);
                boolean multicurrency2 = application.hasModule("MultiCurrency2");
                // Without a GUI, or with a currency module, subprojects take the new currency at
                // once; otherwise the user is asked.
                if ( !application.hasGui() || multicurrencyModule || multicurrency2 ) {
                    ProjectUtils.inheritCurrency(project);
                } else {
                    View view = application.getCurrentView();
                    if ( view != null && view.getType().equals("document") ) {
                        String message = application
                                         .getCaption("Application",	"Shall the currency change be handed down to all sub projects?");
                        String command[] = new String[2];
                        command[0] = "actionEvent:SubprojectsInheritCurrency";
                        command[1] = "";
                        CollectionDocument oldProjects = new CollectionDocument(application);
                        if ( application.getData("ProjectChangedCurrency") != null ) {
                            oldProjects = (CollectionDocument) application.getData("ProjectChangedCurrency");
                        }
                        oldProjects.addDocument(project);
                        application.putData("ProjectChangedCurrency", oldProjects);
                        view.showDialog(new ViewDialog((byte) 4, message, null, command,
                                                       ViewDialog.yesNoCaptions(application)));
                    }
                }
            }
            // neue Teammitglieder melden
            ValueList oldTeam = old.collectionValue("ProjectTeam");
            ValueList newTeam = project.collectionValue("ProjectTeam");
            ValueList changedTeam = new ValueListImpl(application);
            for (int i = 0; i < newTeam.size(); i++) {
                Value vl = newTeam.get(i);
                // Team members not in the stored team trigger a NewProjectTeamMemberEvent.
                if ( !oldTeam.contains(vl) ) {
                    changedTeam.add(vl, (byte) 1);
                }
            }
            Document ereignis = new Document(application);
            if ( changedTeam.size() > 0 ) {
                ereignis.addValue("Project", new Value(project.createDocumentLink()), false);
                ereignis.addValue("Employees", new Value(changedTeam), false);
                Server.getServer().getTimedActionManager().performEvent(ereignis,
                        new NewProjectTeamMemberEvent());
            }
            // ExternalDayRate
            if ( application.hasModule( ExternalDayRateModule.MODULE_NAME ) ) {
                if ( old.getValue("ExternalDayRateType").compareTo((byte) 1, project.getValue("ExternalDayRateType"))
                        || old.getValue("ExternalDayRate").compareTo((byte) 1, project.getValue("ExternalDayRate"))
                        || old.getValue("ExternalDayRateHours").compareTo((byte) 1, project.getValue("ExternalDayRateHours")) ) {
                    Value eDRH = project.getValue("ExternalDayRateHours");
                    if ( eDRH == null || eDRH.isNull() ) {
                        ExternalDayRateModuleConfig cfg =
                            (ExternalDayRateModuleConfig)
                            ((ExternalDayRateModule) application.getModule( ExternalDayRateModule.MODULE_NAME ))
                            .getConfig();
                        eDRH = new Value( cfg.getDefaultWholeDayHours() );
                    }
                    Value eDR = project.getValue("ExternalDayRate");
                    Value externalPrice = new Value((byte) 2);
                    if ( eDRH != null && !eDRH.isNull() &&
                            eDR != null && !eDR.isNull() ) {
                        // The hourly price is derived as day rate / hours; with no hours set, the
                        // configured whole-day hours are used. For example, 800 / 8 = 100. A null
                        // rate clears the price.
                        externalPrice = new Value(eDR.doubleValue() / eDRH.doubleValue());
                    }
                    if ( project.getValue("HourlyPrice").compareTo((byte) 1, externalPrice) ) {
                        project.setValue("HourlyPrice", externalPrice);
                    }
                    if ( application.hasGui() && (project.collectionValue("Subprojects").size() > 0 || project.collectionValue("Jobs").size() > 0) ) {
                        View viewHC = application.getCurrentView();
                        if ( viewHC != null && viewHC.getType().equals("document") ) {
                            String message = application
                                             .getCaption(
                                                 "Application",
                                                 "Shall the change of the day rate type be handed down"
                                                 + " to all sub projects and jobs?");
                            String command[] = new String[2];
                            command[0] = "actionEvent:SubprojectsInheritExternalDayRate";
                            command[1] = "";
                            viewHC.showDialog(new ViewDialog(
                                                  (byte) 4, message, null, command, ViewDialog.yesNoCaptions(application)));
                        }
                    }
                }
            }
            // Beträge direkt setzen
            if ( project.hasValue("ProjectSurcharge") ) {
                Document oldWeight = null;
                try {
                    if ( !old.getValue("ProjectSurcharge").isNull() ) {
                        oldWeight = old.followLink("ProjectSurcharge", false);
                    }
                } catch (Exception e) {
                    application.log(e);
                }
                // Surcharge presets: a change from a software to a non-software surcharge
                // retrieves the saved percentages; the reverse change clears them; with no
                // surcharge they are restored or retrieved.
                if ( project.getValue("ProjectSurcharge").isNull() ) {
                    if ( oldWeight == null ) {
                        ProjectProfitFields.setResetPercentFields(project, "restore");
                    } else {
                        ProjectProfitFields.setResetPercentFields(project, "retrieve");
                    }
                } else {
                    try {
                        Document newWeight = project.followLink("ProjectSurcharge", false);
                        boolean wasSoftware = false;
                        boolean isSoftware = false;
                        if ( oldWeight != null && oldWeight.hasValue("Software") ) {
                            wasSoftware = oldWeight.booleanValue("Software");
                        }
                        if ( newWeight != null && newWeight.hasValue("Software") ) {
                            isSoftware = newWeight.booleanValue("Software");
                        }
                        if ( wasSoftware && !isSoftware ) {
                            ProjectProfitFields.setResetPercentFields(project, "retrieve");
                        } else if ( !wasSoftware && isSoftware ) {
                            ProjectProfitFields.setResetPercentFields(project, "clear");
                        } else if ( !isSoftware ) {
                            ProjectProfitFields.setResetPercentFields(project, "restore");
                        }
                    } catch (Exception e) {
                        application.log(e);
                    }
                }
            }
        }
        checkLicenses(application, modul, project);
        ProjectWorkflowManager workflowManager = (ProjectWorkflowManager) application
                .getComponentOfType(ProjectWorkflowManager.class);
        // The workflow must see the state before it is saved.
        workflowManager.stateChanged(project);
        // Warengruppe an das Probendokument übergeben
        if (project.hasValue("ProjectSamples2") && !project.get("ProjectSamples2").isNull()
                && old.hasValue("WareGroupNr") && (!old.getValue("WareGroupNr")
                                                   .equals(project.getValue("WareGroupNr"))
                                                   || !old.getValue("ProjectSamples2")
                                                   .equals(project.getValue("ProjectSamples2")))) {
            DocumentLink linkProjectSamples2 = project.documentLinkValue("ProjectSamples2");
            Document projectSamples2 = application.getDocument(linkProjectSamples2);
            projectSamples2.setValue("WareGroupNr", project.stringValue("WareGroupNr"));
            projectSamples2.save(true);
        }
        MultiCurrency multiCurrency = MultiCurrency.getInstance(application);
        if ( !multiCurrency.getActive() ) {
            ExternalJobPricing.convertChangedPrice(project, "HourlyPrice");

            if ( project.hasValue("Budget2") )
                ExternalJobPricing.convertChangedPrice(project, "Budget");
        }
        if ( project.hasValue("TargetBegin") && project.hasValue(("TargetEnd")) ) {
            Value active = project.getValue("Active");
            ProjectWorkflowConfig projectState = (ProjectWorkflowConfig) application
                                                 .getComponentOfType(ProjectWorkflowConfig.class);
            Collection active_active = projectState.getActiveStates();
            // Outside active states, the target dates follow the planned dates.
            if (!active_active.contains(active) ) {
                project.setValue("TargetBegin",project.getValue("ProjectBeginDatePlanning"));
                project.setValue("TargetEnd", project.getValue("ProjectEndDatePlanning"));
            }
        }
        setRiskDimension(project);
        if (project.hasValue("InnerOrderId") && project.hasValue("InnerOrderId2") && !project.getValue("InnerOrderId").isNull())
        	project.setValue("InnerOrderId2",project.getValue("InnerOrderId"));
        
        // Felder mit HandDownDialog ermitteln, deren Übernahme abgefragt werden soll
    	boolean handDown = false;
        View view = application.getCurrentView();
        // Only fields flagged HandDownDialog that changed are offered. If there are jobs, a field
        // must exist on the first job; if it does not, it is still offered when subprojects exist.
        if ( view != null && view.getType().equals("document") &&
                (project.collectionValue("Subprojects").size() > 0 ||
                project.collectionValue("Processes").size() > 0 ||
                project.collectionValue("Jobs").size() > 0)
                ) {
			ValueList fieldsDial = new ValueList();
			Iterator<DocumentField> allFieldsIter = project.getFields().iterator();
			while (allFieldsIter.hasNext()) {
				DocumentField docField = (DocumentField) allFieldsIter.next();
				
				Value dialogProp = docField.getProperty("HandDownDialog");
				
				// this field should be displayed in handdown dialog
				if (dialogProp != null && dialogProp.booleanValue()) {
					String fieldStr = docField.getName();
					if (project.hasValue("Akquise") && project.hasValue("KAM")){
						if (fieldStr.equals("External") && project.booleanValue("External")){
							// Akquise, External and KAM exclude each other, so the related flags
							// are written into old; that stops them from showing as changed and
							// being offered as well.
							old.setValue("Akquise", project.getValue("Akquise"));
							old.setValue("KAM", project.getValue("KAM"));
						}
						else if (fieldStr.equals("Akquise") && project.booleanValue("Akquise")){
							old.setValue("KAM", project.getValue("KAM"));
						}
						else if (fieldStr.equals("KAM") && project.booleanValue("KAM")){
							old.setValue("Akquise", project.getValue("Akquise"));
							fieldsDial.remove(new Value("Akquise"));
						}
					}
					if (old.getValue(fieldStr).compareTo((byte) 1, project.getValue(fieldStr)) ) {
						boolean actualFieldOk = false;
						if ( project.collectionValue("Jobs").size() > 0 ) {
							DocumentLink jobKey = project.collectionValue("Jobs").get(0).documentLinkValue();
							Document jobDoc = application.getDocument(jobKey);
							if ( jobDoc.hasValue(fieldStr) ) {
								fieldsDial.add(fieldStr);
								actualFieldOk = true;
							}
						}
						if ( !actualFieldOk &&
								project.collectionValue("Subprojects").size() > 0) {
							fieldsDial.add(fieldStr);
						}
					}
				}
			}
            if ( fieldsDial.size() > 0 ) {
                showInheritDialog(project, fieldsDial);
                handDown = true;
            }
        }
        //old customer & contact handDown dialog
        if (!handDown && application.getData("ProjectChangedCustomer") != null) {
            String message = application
                             .getCaption(
                                 "Application",
                                 "Shall the customer change be handed down to all sub projects?");
            String command[] = new String[2];
            command[0] = "actionEvent:SubprojectsInheritCustomer";
            command[1] = "";
            view.showDialog(new ViewDialog((byte) 4, message, null, command,
                                           ViewDialog.yesNoCaptions(application)));
        }
        
        if (project.hasValue("SumAssetAmount")) {
			project.setValue("SumAssetAmount", AssetChangeDialog.sumAssetChanges(project));
		}
		if (project.hasValue("OrderValueSum")) {
			Value persistentValue = project.getValue("Budget");
			Value calculatedValue = project.getValueForView(project.getIndex("OrderValueSum"));
			// Budget follows the computed order value sum.
			if (persistentValue.compareTo(calculatedValue) != 0){
				project.setValue("Budget",calculatedValue);
			}
		}
		if (project.hasValue("DailyRate") && project.hasValue("HourlyPrice")) {
			// Daily and hourly rates are tied by the calendar's hours per day. A changed DailyRate
			// wins and is pushed as ExternalPrice to jobs and as rates to subprojects.
			double hoursPerDay = modul.getStandardCalendar().getWorkingHoursDay();	
			if (project.getValue("HourlyPrice").hasChanged() && !project.getValue("DailyRate").hasChanged()) {
				double daily = (project.doubleValue("HourlyPrice") * hoursPerDay);
				project.setValue("DailyRate", daily);
			}
			if (project.getValue("DailyRate").hasChanged()) {
				double hourly = (project.doubleValue("DailyRate") / hoursPerDay);
				project.setValue("HourlyPrice", hourly);
				for (Value link : project.collectionValue("Jobs")) {
					Document job = application.load(link.documentLinkValue());
					job.setValue("ExternalPrice", project
							.getValue("HourlyPrice"));
					job.save(true, false);
				}
				for (Value value : project.collectionValue("Subprojects")) {
					Document subProject = application.load(value
							.documentLinkValue());
					subProject.setValue("DailyRate", project
							.getValue("DailyRate"));
					subProject.setValue("HourlyPrice", project
							.getValue("HourlyPrice"));
					subProject.save(true, false);
				}
			}
		}
		
        update(project);
		CRMExportUtils.markDocumentsAsChanged(project, application);
    }

    /**
     * After the first save: creates the initial solution and state history, copies the decision
     * board, sends assignment mails and adds a default ILV entry to top projects.
     */
    public void afterInsert(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        SolutionUtils.createInitialSolution(project);
        ProjectUtils.createInitalProjectStateHistory(project);
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);

        if ( project.hasValue("DecisionBoard")
                && project.getValue("DecisionBoard").isNull()
                && project.hasValue("ParentProject")
                && !project.getValue("ParentProject").isNull() ) {
            insertDecisionBoard(project);
        }
	    if (application.hasModule(ProjectStateHistoryModule.MODULE_NAME) && application.hasGui()) {
			Document currentDoc = application.getCurrentDocument();
			if (currentDoc != null && currentDoc.equalKeys(project)) {
				try {
					// The reload shows the stored state in the open form; a failure is ignored.
					project.reload();
				} catch (DatastoreException ex) { 
				}
			}
	    }
        
        Document config = modul.getCustomization("Projectile");
        // Mail an Projektleiter bzw. Vertriebsbeauftragten bei neuer Zuordnung
        if ( config != null 
        		&& config.hasValue("SendMailToProjectEmployees") 
        		&& J.notNull(config.getValue("SendMailToProjectEmployees")) 
        		&& config.booleanValue("SendMailToProjectEmployees") 
        		&& project.hasValue("ProjectLeader") 
        		&& J.notNull(project.getValue("ProjectLeader"))){
        	
        		DocumentLink leaderLink = project.getValue("ProjectLeader").documentLinkValue();
        		ProjectManagerChangeUtil.sendMail(leaderLink, project, "ProjectLeader");        	
        }
        if (config != null 
        		&& config.hasValue("SendMailToProjectEmployees") 
        		&& J.notNull(config.getValue("SendMailToProjectEmployees")) 
        		&& config.booleanValue("SendMailToProjectEmployees") 
        		&& project.hasValue("SalesRepresentative") 
        		&& J.notNull(project.getValue("SalesRepresentative"))){
        	
        		DocumentLink leaderLink = project.getValue("SalesRepresentative").documentLinkValue();
        		ProjectManagerChangeUtil.sendMail(leaderLink, project, "SalesRepresentative");        	
        }
 
		// Feld ILVData beim Hauptprojekt mit Standardwerten befüllen
		if(project.hasValue("ILVData")&& project.getValue("ParentProject").isNull()){
			ValueList ild = project.collectionValue("ILVData");
			if(ild.size() < 1){
				Document ildDoc = application.create("ProjectUnitILVData");
				ildDoc.setValue("Project", project.createDocumentLink());
				ildDoc.setValue("BeginDate", project.getValue("ProjectBeginDatePlanning"));
				ildDoc.setValue("Unit", project.getValue("Unit"));
				ildDoc.setValue("IncludeInILV", project.getValue("IncludeInILV"));
				try{
					ildDoc.save(true, false);
				}
				catch(Exception e){
					application.log(e);
				}
			}
		}
    }

    /**
     * After saving: updates team memberships, hierarchy numbers, target times, flat-price
     * difference, mails and dependent records whenever the relevant fields changed compared with
     * the version before the update.
     */
    public void afterUpdate(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);
        ComputationCache cache = modul.getComputationCache();
        Document config = modul.getCustomization("Projectile");
        
        Value inheritTopManagers = project.getProperty("InheritTopManagersInHierarchy");
        Document oldDoc = project.getDocumentBeforeUpdate();
        // A changed Subprojects list pulls every subproject's team into this team. Managers are
        // pulled in too, unless top managers are inherited downward.
        if (!oldDoc.getValue("Subprojects").equals(project.getValue("Subprojects"))) {
            ValueList subprojects = project.collectionValue("Subprojects");
            for(int i = 0; i < subprojects.size(); i ++) {
                DocumentLink link = subprojects.get(i).documentLinkValue();
                link.setAccessControl(false);
                try {
                	Document sSubprojects = application.getDocument(link);
                	ValueList team = sSubprojects.collectionValue("ProjectTeam");
                	for(int j = 0; j < team.size(); j++) {
                		new Project(project).addTeamMember(team.get(j).documentLinkValue(), true);
                	}
					if (inheritTopManagers == null || inheritTopManagers.isNull()
							|| !inheritTopManagers.booleanValue()) {
						ValueList managers = sSubprojects.collectionValue("ProjectManagers");
						for (int j = 0; j < managers.size(); j++) {
							new Project(project).addTeamMember(managers.get(j).documentLinkValue(),
									true);
						}
					}
                }
                catch (DatastoreException e){
                }
            if ( inheritTopManagers != null && !inheritTopManagers.isNull() && inheritTopManagers.booleanValue()) {
            	Project proj = new Project(project);
				ValueList missingManagers = project.collectionValue("ProjectManagers");
				CollectionDocument subprojects1 = proj.getSubprojects(true, false);
				for (int j = 0; j < subprojects1.getDocumentCount(); j++) {
					try {
						Document subDoc = subprojects1.getDocument(j);
						subDoc.collectionValue("ProjectManagers").clear();
						subDoc.setValue("ProjectManagers", missingManagers);
						subDoc.save(true, false);
					} catch (DatastoreException e) {
					}
				}
			}
            }
            if (modul.getSettings().getCleanUpProjectTeam()) {
            	Project.cleanupProjectTeam(project);
            }
        }
        
        // With InheritTopManagersInHierarchy, changed managers replace those of the direct
        // subprojects.
        if ( inheritTopManagers != null && !inheritTopManagers.isNull() && inheritTopManagers.booleanValue()) {
        	if (!oldDoc.getValue("ProjectManagers").equals(project.getValue("ProjectManagers"))) {
        		ValueList missingManagers = project.collectionValue("ProjectManagers");
        		ValueList subprojects = project.collectionValue("Subprojects");
        		for (int i = 0; i < subprojects.size(); i++) {
        			DocumentLink link = subprojects.get(i).documentLinkValue();
					link.setAccessControl(false);
					try {
						Document sSubprojects = application.getDocument(link);
						sSubprojects.collectionValue("ProjectManagers").clear();
						sSubprojects.setValue("ProjectManagers", missingManagers);
						sSubprojects.save(true, false);
					} catch (DatastoreException e) {
					}
				}
			}
        }
        
        if (!oldDoc.getValue("Jobs").equals(project.getValue("Jobs"))) {
            ValueList jobs = project.collectionValue("Jobs");
            ValueList newMembers = project.collectionValue("ProjectTeam");
            for(int i = 0; i < jobs.size(); i ++) {
            	DocumentLink link = jobs.get(i).documentLinkValue();
            	if (link != null) {
                link.setAccessControl(false);
                try {
                Document job = application.getDocument(link);
                Value employee = job.getValue("Employee");
                if(!newMembers.contains(employee))
                	new Project(project).addTeamMember(employee.documentLinkValue(), true);
                }
                catch (DatastoreException e) {}
            }
            	}
            }
        // Any of these changes marks the computed figures of the hierarchy as changed.
        if (!oldDoc.getValue("Budget").equals(project.getValue("Budget")) 
        		|| !oldDoc.getValue("Subprojects").equals(project.getValue("Subprojects"))
        		|| !oldDoc.getValue("Jobs").equals(project.getValue("Jobs"))
        		|| !oldDoc.getValue("ParentProject").equals(project.getValue("ParentProject"))) {
            new Project(project).hasChanged(false, true, cache, true, true);
        }
        if (!oldDoc.getValue("ParentProject").equals(project.getValue("ParentProject"))
        		|| !oldDoc.getValue("Number").equals(project.getValue("Number"))) {
        	// Nummern neu vergeben bei Wechsel des Oberprojekts oder der Nummer
        	boolean changeTopProjectNumber = true;
        	// A pure Number change only resets the auto numbers; a changed parent renumbers the
        	// top project as well.
        	if (oldDoc.getValue("ParentProject").equals(project.getValue("ParentProject"))
            		&& !oldDoc.getValue("Number").equals(project.getValue("Number"))) {
            	changeTopProjectNumber = false;
            }
        	if (!modul.getSettings().getNumberChangesWithConfirmationOnly()){
        		new Project(project).changeHierarchy(project, changeTopProjectNumber);
        	}
            // in der GUI erst nach Bestätigung im Dialog
            else if(application.hasGui()){
            	View view = application.getCurrentView();
         	 if (view != null && view.getDocument() != null && "Project".equals(view.getDocument().getType())) {
         		 String projectKey = project.stringValue("Project");
         		 ValueList data = new ValueListImpl(application);
         		 data.add(new Value(project.createDocumentLink()));
         		 Value v = new Value(data);
         		 
         		 // Projects waiting for a number confirmation are collected in the view under
         		 // "UpdateNumbers".
         		 if(view.getData("UpdateNumbers") != null && !J.isNull(view.getData("UpdateNumbers"))){
         			 v = (Value)view.getData("UpdateNumbers");
         			 v.collectionValue().add(new Value(project.createDocumentLink()));
         		 }
         		 else{
         			 view.putData("UpdateNumbers", v);
         		 }
         		
         		String caption = null;
                if(changeTopProjectNumber)
                	caption = new LocalizedString("Application","Parent project of $0 changed: shall the project numbers be recalculted?",project.getDisplayName(false)).toString(application);
                else
                	caption = new LocalizedString("Application","Autonumbers will be recalculated").toString(application);
                String commands[] = new String[2];
                if(changeTopProjectNumber)
                	commands[0] = "actionEvent:ConfirmNumberChange"+"_"+projectKey;
	       		else
	       			commands[0] = "actionEvent:ConfirmNumberReset" + "_" + projectKey;
                commands[1] = "actionEvent:ConfirmNumberReset" + "_" + projectKey;
                String[] buttonCaptions = new String[2];
                buttonCaptions[0] = Loc.system("YES").toString(application);
                buttonCaptions[1] = "";
                // When both commands are the same (reset only), a single YES button is shown.
                if(commands[0].equalsIgnoreCase(commands[1]))
                	view.showDialog(new ViewDialog((byte) 0, caption, null, commands, buttonCaptions));
                else
                	view.showDialog(new ViewDialog((byte) 4, caption , null, commands, ViewDialog.yesNoCaptions(application)));
         	 }
            }
        }
        
        if(!oldDoc.getValue("ParentProject").equals(project.getValue("ParentProject"))){
        	Project proj = new Project(project);
			CollectionDocument allJobs = proj.getJobs(true, false);
			for (int j = 0; j < allJobs.getDocumentCount(); j++) {
				Document job = allJobs.getDocument(j);
				if (!job.getValue("Project").isNull()){
					DatedValue dv = job.getLinkedValue(null,"Project.TopProject", false, false, null, null, false);
					if(dv != null && dv.getValue() != null && !dv.getValue().isNull()){
						job.getValue("TopProject").setValue(dv.getValue());
					job.save(true, false);
				}			
			}
        }
        }
        //Bei geänderten Unterprojekten die Bewertungsdaten neu berechnen
        if(!oldDoc.getValue("Subprojects").equals(project.getValue("Subprojects"))){
        	Project.updateAssessmentData(project, application);
 		}
        
        // When the project lands under an active top project, TargetTime is set to 0 on the
        // project, all its subprojects and all its jobs, with actions off.
        if(!oldDoc.getValue("TopProject").equals(project.getValue("TopProject"))){
            ProjectWorkflowConfig state = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
			Collection CAActiveStates = state.getActiveStates();
			Document topProject = project.followLink("TopProject",false);
			Value active = project.getValue("Active");
			if(topProject != null)
				active = topProject.getValue("Active");
			if(CAActiveStates.contains(active)){
	        	Project projList = new Project(project);
	    		project.getDatastore().activateActions( false);
	        	project.setValue("TargetTime", 0.0);            
	        	project.save(true);
	        	CollectionDocument all = projList.getSubprojects(true, false);
				for (int j = 0; j < all.getDocumentCount(); j++) {
					Document invDo = all.getDocument(j);
					invDo.setValue("TargetTime", 0.0);
					invDo.save(true);
				}
				CollectionDocument allJobs = projList.getJobs(true, false);
				for (int j = 0; j < allJobs.getDocumentCount(); j++) {
					Document job = allJobs.getDocument(j);
					job.setValue("TargetTime", 0.0);
					job.save(true);
				}
	    		project.getDatastore().activateActions(true);
			}
        }
		if (project.hasValue("FPGrossOrder")){
			boolean setData = false;
			if (!project.getValue("FPGrossOrder").isNull()){
				// Without a linked tax, 19 percent is used. Worked example: gross order 11900,
				// external budgets 10000: difference = 11900 − 10000 × 1.19 = 0.
				double taxAmount = 19;
				if (project.hasValue("FPTax") && !project.getValue("FPTax").isNull()){
					DocumentLink fPTax = project.documentLinkValue("FPTax");
					fPTax.setAccessControl(false);
					Document fPTaxDocument = null;
					try{
						fPTaxDocument = application.getDocument(fPTax);
					}
					catch (AccessException ex){
						application.log(ex);
					}
					catch (DataNotFoundException ex){
						application.log(ex);
					}
					if (fPTaxDocument != null)
						taxAmount = fPTaxDocument.doubleValue("TaxAmount");
				}
	        	Double fPDifference = project.doubleValue("FPGrossOrder");
	        	ValueList CADBudgets = project.collectionValue("Budgets");
	    		Double sumBudgetExtern = 0.0;
				for(int i = 0; i < CADBudgets.size(); i ++){				
					try{
	    				Document budgetDocument = application.getDocument(CADBudgets.get(i).documentLinkValue());
	    				sumBudgetExtern += budgetDocument.doubleValue("BudgetExtern");
					}
					catch(DataNotFoundException e){
						application.log(e);
					} catch (AccessException e) {
						application.log(e);
					}
				}
				fPDifference = fPDifference - sumBudgetExtern*((100 + taxAmount)/100);
	        	project.setValue("FPDifference", fPDifference.doubleValue());	
	        	setData = true;
	        }
	        else if (!project.getValue("FPDifference").isNull()){
	        	project.setValue("FPDifference", new Value((byte)2));
	        	setData = true;
	        }  
			if (setData){				
				// The previous action state is restored in finally even when the save fails.
				boolean restoreActions = project.getDatastore().actionsActivated();
				try {
					application.getDatastore("Default").activateActions( false);
					project.save(true);
				}
				finally {
					application.getDatastore("Default").activateActions(restoreActions);
				}
	        }
		}
		
        SolutionUtils.createInitialSolution(project);
		
		// Preisfelder neu berechnen
		if(project.hasValue("HourlyPrice2") && project.hasValue("Budget2")) {
			if(	!oldDoc.getValue("Currency").equals(project.getValue("Currency")) || 
				!oldDoc.getValue("Rate").equals(project.getValue("Rate")))
				ExternalJobPricing.inheritCurrencyChange( project );
		}
			
        if ( config != null && config.hasValue("SendMailToProjectEmployees") 
        		&& J.notNull(config.getValue("SendMailToProjectEmployees")) 
        		&& config.booleanValue("SendMailToProjectEmployees") 
        		&& project.hasValue("ProjectLeader") 
        		&& J.notNull(project.getValue("ProjectLeader"))
        		&& !oldDoc.getValue("ProjectLeader").equals(project.getValue("ProjectLeader"))) {        		
        		DocumentLink leaderLink = project.getValue("ProjectLeader").documentLinkValue();
        		ProjectManagerChangeUtil.sendMail(leaderLink, project, "ProjectLeader");        	
        }
        if (config != null && config.hasValue("SendMailToProjectEmployees") 
        		&& J.notNull(config.getValue("SendMailToProjectEmployees")) 
        		&& config.booleanValue("SendMailToProjectEmployees") 
        		&& project.hasValue("SalesRepresentative") 
        		&& J.notNull(project.getValue("SalesRepresentative"))
        		&& !oldDoc.getValue("SalesRepresentative").equals(project.getValue("SalesRepresentative"))) {
        		DocumentLink leaderLink = project.getValue("SalesRepresentative").documentLinkValue();
        		ProjectManagerChangeUtil.sendMail(leaderLink, project, "SalesRepresentative");
        }
        // Aktualisierung der HOAI-Felder
        if ( application.hasModule( HOAIModule.MODULE_NAME) ) {
        	FeeCalculation.hoaiCalculations(project);
        }

        if ( !oldDoc.getValue("Customer").equals(project.getValue("Customer"))) {
        	if(project.hasValue("RetailTotalContours") &&  !project.getValue("RetailTotalContours").isNull()){
            	ValueList list = project.collectionValue("RetailTotalContours");
            	for(int i = 0; i < list.size(); i ++){
            		Document retail = application.load(list.get(i).documentLinkValue());
            		retail.setValue("Customer",project.getValue("Customer"));
                    retail.save(true);
            	}
        	}
        }

	if ( !oldDoc.getValue("TopProject").equals(project.getValue("TopProject")) ) {
            if(project.hasValue("OrdersInAdvance") &&  !project.getValue("OrdersInAdvance").isNull()){
		ValueList list = project.collectionValue("OrdersInAdvance");
		for(int i = 0; i < list.size(); i ++){
	        	Document orderInAdvance = application.load(list.get(i).documentLinkValue());
	        	orderInAdvance.set("TopProject",project.getValue("TopProject"));
	        	orderInAdvance.save(true);
		}
          }
        }        
        // Formularansicht schließen und neu öffnen, wenn CategoryProject geändert wurde
       	if ( oldDoc != null ) {
       		if ( project.hasValue("CategoryProject")
       				&& project.getProperty("CategoryProject","CloseAndReOpenProject",new Value(false)).booleanValue() ) {
       			if ( !oldDoc.getValue("CategoryProject").equals(project.getValue("CategoryProject")) ) {
       				View view = application.getCurrentView();
       				if(view != null && J.notNull(view)){
       					view.close();
       					application.showDocument(project);
       				}
       			}
       		}
       		
       	}
       	if ( oldDoc != null ) {
			Value v = project.getProperty("UseOtherUnitResources");
			if (v != null && !v.isNull() && v.booleanValue()){
				OtherUnitResources.startWorkflowOtherResources(project, oldDoc);
			}
       	}
       	// bei geänderter Archivnummer die Nummern der Archivdatensätze neu vergeben
       	if (project.hasValue("ArchiveRecords") && project.hasValue("ArchiveNumber") && oldDoc != null && J.notNull(project.getValue("ArchiveRecords")) 
       			&& !oldDoc.getValue("ArchiveNumber").equals(project.getValue("ArchiveNumber"))){
       		
       		ValueList archiveRecords = project.collectionValue("ArchiveRecords");
       		
       		for(Value archiveRecordValue : archiveRecords){
       			try {
					Document archiveRecord = application.load(archiveRecordValue.documentLinkValue());
					archiveRecord.autoNumber("Number");

					try {
						archiveRecord.save(true, false);
					} catch (ApplicationException e) {
						application.log(e);
					}
				} catch (DataNotFoundException e) {
					application.log(e);
				} catch (DatastoreException e) {
					application.log(e);
				}
       		}
       	}
    	
       // If the user changes project complexity we set the values of the tailoringlist
       if(project.hasValue("Tailoring") && J.notNull(project.getValue("Tailoring"))) {
    	  // We check if the old value ProjectComplexity is different from the new one. Only then we set the tailoring values
    	  if(oldDoc.hasValue("Tailoring_ProjectComplexity") && J.notNull(oldDoc.getValue("Tailoring_ProjectComplexity"))) {
    		  // Tailoring data is rebuilt when the complexity changes, or when no earlier
    		  // complexity exists.
    		  double before = oldDoc.doubleValue("Tailoring_ProjectComplexity");
    		  double now = project.doubleValue("Tailoring_ProjectComplexity");
    		  if(now != before) {
				 Document tailoringDoc = project.followLink("Tailoring");
				 ProjectUtils.setTailoringData(tailoringDoc); 
    		  }
    	  } else {
    		  Document tailoringDoc = project.followLink("Tailoring");
    		  ProjectUtils.setTailoringData(tailoringDoc); 
    	  }
       }
    }
    
    /**
     * Before the first save: sets up access groups and rights, fires the activation event and
     * workflow, raises the parent's activity where needed, checks licences and derives prices.
     */
    public void beforeInsert(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);
        
        AdditionalManager.copyAPLZPL(project, null, true);
        try {
            Project proj = new Project(project);
            proj.generateAccessGroups(null, project
                                      .documentLinkValue("ParentProject"), false);
            IndividualAccessRights accessRights =
                AccessManager.getRights(project, true);
            Integer[] numbers =
                modul.getAccessIDs(project);
            // getAccessIDs gives relatives first and friends second.
            accessRights.setRelatives(numbers[0].intValue());
            accessRights.setFriends(numbers[1].intValue());
        } catch (DatastoreException e) {
            application.log(e);
        }

        String active = ProjectActivity.ACTIVE.toString();
        String future = ProjectActivity.ADVANCE.toString();
        if ( project.stringValue("Active").equals(active)
                || project.stringValue("Active").equals(future) ) {
            Server.getServer().getTimedActionManager().performEvent(
                project, new JobActivatedEvent());
        }
        // Workflow Initialisieren
        ProjectWorkflowManager workflowManager =
            (ProjectWorkflowManager) application
            .getComponentOfType(ProjectWorkflowManager.class);
        workflowManager.stateChanged(project);
        // Aktivität des Oberprojekts an die des neuen Projekts anpassen
        DocumentLink topProjectLink = project.documentLinkValue("ParentProject");
        if ( topProjectLink != null ) {
            topProjectLink.setAccessControl(false);
            Document topProject =
                application.getDocument(topProjectLink, true);
            // An active child makes its parent active. An "advance" child lifts a passive or
            // design-state parent to advance.
            if ( project.stringValue("Active").equals(active) &&
                    !topProject.stringValue("Active").equals(active) ) {
                topProject.setValue("Active", active);
                topProject.save(true);
            }
            if ( project.stringValue("Active").equals(future) &&
                    !project.getValue("Active").compareTo((byte) 0,topProject.getValue("Active"))) {
                // Falls das Oberprojekt passiv oder in Planung ist
            	ProjectWorkflowConfig prodWF = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
        		Collection passiveState = prodWF.getPassiveStates();
        		Collection planedState = prodWF.getDesignStates();
        		Value topAcive = topProject.getValue("Active");
                if( passiveState.contains(topAcive) || planedState.contains(topAcive) ) {
                    topProject.setValue("Active", future);
                    topProject.save(true);
                }                
            }
            //Verantwortlichen vom Oberprojekt übernehmen
            if(project.hasValue("ProjectResponsibility") 
            		&& project.getValue("ProjectResponsibility").isNull()
            		&& !topProject.getValue("ProjectResponsibility").isNull()){
                		project.setValue("ProjectResponsibility",topProject.getValue("ProjectResponsibility"));
                	}
                
        }
        // A licence excess throws, which stops the insert.
        checkLicenses(application, modul, project);

        MultiCurrency multiCurrency = MultiCurrency.getInstance(application);
        if( !multiCurrency.getActive() )
        {
            ExternalJobPricing.convertChangedPrice(project, "HourlyPrice");

            if ( project.hasValue("Budget2") )
                ExternalJobPricing.convertChangedPrice(project, "Budget");
        }
        setRiskDimension(project);
        if( application.hasModule( ExternalDayRateModule.MODULE_NAME )) {
            Value eDRH = project.getValue("ExternalDayRateHours");
            if( eDRH == null || eDRH.isNull() ) {
                ExternalDayRateModuleConfig cfg =
                        (ExternalDayRateModuleConfig)
                        ((ExternalDayRateModule) application.getModule( ExternalDayRateModule.MODULE_NAME ))
                        .getConfig();
                eDRH = new Value( cfg.getDefaultWholeDayHours() );
            }
            Value eDR = project.getValue("ExternalDayRate");
            Value externalPrice = new Value((byte) 2);
            if ( eDRH != null && !eDRH.isNull() &&
                    eDR != null && !eDR.isNull() ) {
                externalPrice = new Value(eDR.doubleValue() / eDRH.doubleValue());
            }
            if ( project.getValue("HourlyPrice").compareTo((byte) 1, externalPrice) ) {
                project.setValue("HourlyPrice", externalPrice);
            }
        }

        updateHOAIType(project, application);
    }

    /**
     * Blocks deleting active projects, and passive ones with booked time, when configured. It then
     * deletes the project's cost center record.
     */
    public void beforeDelete(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);
        Document config = modul.getCustomization("Projectile");
        if ( config != null && config.hasValue("DisallowDeleteActiveProjects") && config.booleanValue("DisallowDeleteActiveProjects") ){
        	ProjectWorkflowConfig state = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
        	Collection activeStates = state.getActiveStates();
        	if (activeStates.contains(project.getValue("Active")))
        		throw new ApplicationException(application.getCaption("Error","It is not allowed to delete active Projects"));
        }
        if( config != null && config.hasValue("DisallowDeletePassiveProjectsWithTimes") && config.booleanValue("DisallowDeletePassiveProjectsWithTimes") ){
        	ProjectWorkflowConfig state = (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
        	Collection passiveStates = state.getPassiveStates();
        	if(passiveStates.contains(project.getValue("Active"))){
        		Value actualTime = project.getValueFor(project.getIndex("ActualTime"),FigureAgeMode.CURRENT,true);
        		if(!J.isNull(actualTime) && actualTime.doubleValue() > 0)
        			throw new ApplicationException(application.getCaption("Error","It is not allowed to delete passive projects with times"));
        	}        	
        }

        if ( Templates.getTemplate(application, "Default",
                                   "ProjectCostCenter") != null ) {
            Query query = Query.create(true, "ProjectCostCenter");
            query.add(Query.exp("Project", "=", new Value(new DocumentLink(project))));
            CollectionDocument allVersions =
                application.performQuery(query);
            if ( allVersions.getDocumentCount() != 0 ) {
                try {
                    // Only the first matching ProjectCostCenter record is deleted.
                    allVersions.getDocument(0).delete(true, true, null);
                } catch (Exception e) {
                    application.log(e);
                }
            }
        }
    }

    /**
     * Removes rights groups and clears FollowUpProject links that point at the deleted project;
     * save failures are silently skipped.
     */
    public void afterDelete(ActionEvent action, Document project)
    throws Exception {
        Application application = project.getApplication();
        
        try {
            Project.removeRightsGroups(project);
        } catch (DatastoreException e) {
            application.log(e);
        }
        if ( project.hasValue("FollowUpProject") ) {
            // Verweise anderer Projekte auf das gelöschte Folgeprojekt entfernen
            Query query = Query.create(false, "Project");
            query.add(Query.exp("FollowUpProject", "=", new Value(
                                    project.createDocumentLink())));
            CollectionDocument originalProjects =
                application.performQuery(query);
            for (int i = 0; i < originalProjects.getDocumentCount(); i++) {
                try {
                    Document origin = originalProjects.getDocument(i);
                    origin.setValue("FollowUpProject", new Value((byte) 8));
                    origin.save(true, false);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * With WarningSubProjectContact, a subproject whose contact differs from the parent's gets a
     * warning.
     */
    private DocumentValidity validContact(DocumentValidity validity,
                                          Document project) {
        Application application = project.getApplication();
        Projectile modul = (Projectile)
                           application.getComponentOfType(Projectile.class);
        Document config = modul.getCustomization("Projectile");
        if ( config != null
                && config.hasValue("WarningSubProjectContact")
                && config.booleanValue("WarningSubProjectContact")
                && project.documentLinkValue("ParentProject") != null ) {
            DocumentLink parentLink = project.documentLinkValue("ParentProject");
            parentLink.setAccessControl(false);
            try {
                Document parentProject =
                    application.getDocument(parentLink);
                if ( parentProject.getValue("Contact")
                        .equals(project.getValue("Contact")) ) {
                    return validity;
                }
                return warn(
                           project,
                           validity,
                           "Contact",
                           new LocalizedString("Validity",
                                               "Contact of Project differs from Contact of ParentProject"));
            } catch (DatastoreException e) {
                application.log(e);
            } catch (AccessException e) {
            }
            return validity;
        }
        return validity;
    }

    private void checkLicenses(Application application,
                               Projectile modul, Document prodocument)
    throws ApplicationException {

        // A value of 0 or less means no limit. Otherwise, creating another top project once the
        // count has reached the limit throws. It also runs on updates of top projects, so the
        // count includes existing ones.
        int amountTopProjects = modul.getAmountTopProjects();
        if ( amountTopProjects > 0 &&
                prodocument.getValue("ParentProject").isNull() ) {
            Query query = Query.create(false, "Project");
            query.add(Query.exp("ParentProject", "=", new Value((byte) 8)));
            CollectionDocument allTopProjects =
                application.performQuery(query);
            int numberOfTopProjects = allTopProjects.getDocumentCount();
            if ( numberOfTopProjects >= amountTopProjects ) {
                throw new ApplicationException(
                    new LocalizedString("Error",
                                        "Number of TopProjects exceeds maximum number as stated in product licence"));
            }
        }
    }

    /**
     * Returns the stored state with notifications off, or null when it cannot be loaded.
     */
    private Document loadOldVersion(Document prodocument) {
        Document old = new Document(prodocument, true, false);
        old.setNotifyOn(false);
        try {
            old.reload();
            return old;
        } catch (DatastoreException e) {
            Application application = prodocument.getApplication();
            application.log(e);
            return null;
        }
    }

    private DocumentValidity checkParent(Document prodocument,
                                         Document old,
                                         DocumentValidity validity) {
        if ( old == null ) {
            old = loadOldVersion(prodocument);
        }
        if ( old == null ) {
            return validity;
        }
        // A project may not be its own parent; the stored parent is written back and the error is
        // put on Customer.
        if ( prodocument.createDocumentLink().equals(prodocument
                .documentLinkValue("ParentProject")) ) {
            if ( validity == null ) {
                validity = new DocumentValidity(prodocument, (byte) 2, null);
                validity.invalidateField("Customer", (byte) 2,
                                         prodocument.getApplication().getCaption("Validity",
                                                 "Parent project must not be this project"));
            }
            prodocument.setValue("ParentProject", old
                                 .getValue("ParentProject"));
        }
        return validity;
    }

    // Zeitpunkte der Aktivitätswechsel festhalten
    public void onChange_Active(ActionEvent event, Document document) throws Exception {
    	document.setValue("LastActivityChange", new DateTime());
        if ( !document.getValue("Active").isNull() ) {
        	String temp = document.stringValue("Active");
        	ProjectActivity activity = ProjectActivity.forName(temp);        	
        	if ( activity == ProjectActivity.PASSIVE) {
        		if (document.hasValue("FirstActivityChangePassive") && document.getValue("FirstActivityChangePassive").isNull()
        				&& document.getValue("LastActivityChangePassive").isNull())
        				document.setValue("FirstActivityChangePassive",new DateTime());
        		document.setValue("LastActivityChangePassive", new DateTime());
        	}
        	else if ( activity == ProjectActivity.OPEN ) {
        		if (document.hasValue("FirstActivityChangeOpen") && document.getValue("FirstActivityChangeOpen").isNull()
        				&& document.hasValue("LastActivityChangeOpen") && document.getValue("LastActivityChangeOpen").isNull())
        			document.setValue("FirstActivityChangeOpen", new DateTime());
        		if (document.hasValue("LastActivityChangeOpen"))
        			document.setValue("LastActivityChangeOpen", new DateTime());
        	}
        	else if ( activity == ProjectActivity.ADVANCE) {
        		if (document.hasValue("FirstActivityChangeAdvance") && document.getValue("FirstActivityChangeAdvance").isNull()
        				&& document.hasValue("LastActivityChangeAdvance") && document.getValue("LastActivityChangeAdvance").isNull())
        			document.setValue("FirstActivityChangeAdvance", new DateTime());
        		if (document.hasValue("LastActivityChangeAdvance"))
        			document.setValue("LastActivityChangeAdvance", new DateTime());
        		
        	}        	
        	else if ( activity == ProjectActivity.ACTIVE) {
        		if (document.hasValue("FirstActivityChangeActive") && document.getValue("FirstActivityChangeActive").isNull()
        				&& document.getValue("LastActivityChangeActive").isNull())
        			document.setValue("FirstActivityChangeActive", new DateTime());
        		document.setValue("LastActivityChangeActive", new DateTime());
        	}        	
        	else if ( activity == ProjectActivity.ARCHIVED) {
        		// Templates without LastActivityChangeArchived record the archiving as a close.
        		if(document.hasValue("LastActivityChangeArchived"))
        			document.setValue("LastActivityChangeArchived", new DateTime());
        		else
        			document.setValue("LastActivityChangeClosed", new DateTime());
        	}
        	else {
        		// Other states map to fields named after the state with spaces removed, such as
        		// "On Hold" → FirstActivityChangeOnHold.
        		String active = temp.replaceAll(" ", "");
        		String possibleField = "FirstActivityChange" +	 active;
        		if (document.hasValue("FirstActivityChange" + active) 
        					&& document.getValue("FirstActivityChange" + active).isNull() 
        					&& document.hasValue("LastActivityChange" + active) 
        					&& document.getValue("LastActivityChange" + active).isNull())
        				document.setValue("FirstActivityChange" + active, new DateTime());
        		if (document.hasValue("LastActivityChange" + active))
        			document.setValue("LastActivityChange" + active, new DateTime());
        	}
        	if ( activity.isClosed() )
        		document.setValue("LastActivityChangeClosed", new DateTime());
        }
    }
    
    // Felder wie EarningsAccount aus dem Projektattribut übernehmen
    public void onChange_ProjectAttribute(ActionEvent event, Document document) throws Exception {
     Application application = document.getApplication();
	 if( document.hasValue("ProjectAttribute") && !document.getValue("ProjectAttribute").isNull()){
		 try{
			  Document attribute = document.followLink("ProjectAttribute",false);
			  if(attribute != null){			 		
			 		document.setValue("EarningsAccount",attribute.getValue("EarningsAccount"));
			 		document.setValue("TypeCommision",attribute.getValue("TypeCommision"));
			 		document.setValue("Category2",attribute.getValue("Category2"));
			 		document.setValue("Type",attribute.getValue("Type"));
			  }
		 } 
		 catch ( DatastoreException e ) {
			    application.log(e);
			   }
		  catch ( AccessException e ) {
		 }		 
	 }
	 	          
    }
    
	public void onChange_WKZNoticedPM (ActionEvent action, Document project)
	            throws Exception {
				Application application = project.getApplication();
				if(project.booleanValue("WKZNoticedPM")){
					if(project.hasValue("WKZNoticedPMBy")){
						Projectile modul = (Projectile) application.getComponentOfType(Projectile.class);
						project.setValue("WKZNoticedPMBy", modul.getUser().createDocumentLink());
					}
					if(project.hasValue("WKZNoticedPMOn")){
						project.setValue("WKZNoticedPMOn", application.now());
					}
				}
				else {
					if(project.hasValue("WKZNoticedPMBy")){
						Projectile modul = (Projectile) application.getComponentOfType(Projectile.class);
						// Clearing the flag clears who and when, so re-ticking records a fresh
						// entry.
						project.setValue("WKZNoticedPMBy", new Value((byte)8));					
					}
					if(project.hasValue("WKZNoticedPMOn")){
						project.setValue("WKZNoticedPMOn", new Value((byte)4));
					}
				}
				DocumentUtils.addFieldChangeToEventLog(project,"WKZNoticedPM");
	}
	public void onChange_D3InfoCust2 (ActionEvent action, Document project)
	            throws Exception {
	        DocumentUtils.addFieldChangeToEventLog(project,"D3InfoCust2");
	}
	public void onChange_ToolingChartEntryCreated2 (ActionEvent action, Document project)
	            throws Exception {
	        DocumentUtils.addFieldChangeToEventLog(project,"ToolingChartEntryCreated2");
	}
	public void onChange_PuttingIntoSeriesProductionHappened2 (ActionEvent action, Document project)
	            throws Exception {
	        DocumentUtils.addFieldChangeToEventLog(project,"PuttingIntoSeriesProductionHappened2");
	}
	public void onChange_CustomersAssignmentFirstSerieInMovexEntered2 (ActionEvent action, Document project)
	            throws Exception {
	        DocumentUtils.addFieldChangeToEventLog(project,"CustomersAssignmentFirstSerieInMovexEntered2");
	}
	public void onChange_ConfirmedDeliveryDateFirstSerie2 (ActionEvent action, Document project)
    			throws Exception {
		DocumentUtils.addFieldChangeToEventLog(project,"ConfirmedDeliveryDateFirstSerie2");
	}
	
	public void onChange_WKZNoticedProd (ActionEvent action, Document project)
		        throws Exception {
				Application application = project.getApplication();
				if(project.booleanValue("WKZNoticedProd")){
					if(project.hasValue("WKZNoticedProdBy")){
						Projectile modul = (Projectile) application.getComponentOfType(Projectile.class);
						project.setValue("WKZNoticedProdBy", modul.getUser().createDocumentLink());
					}
					if(project.hasValue("WKZNoticedProdOn")){
						project.setValue("WKZNoticedProdOn", application.now());
					}
				}
				else {
					if(project.hasValue("WKZNoticedProdBy")){
						Projectile modul = (Projectile) application.getComponentOfType(Projectile.class);
						project.setValue("WKZNoticedProdBy", new Value((byte)8));					
					}
					if(project.hasValue("WKZNoticedProdOn")){
						project.setValue("WKZNoticedProdOn", new Value((byte)4));
					}
				}
				DocumentUtils.addFieldChangeToEventLog(project,"WKZNoticedProd");
	}

    /**
     * Recomputes PeriodOfTime as whole months, counting both ends; Jan to Mar of the same year
     * gives 3. It then recalculates the opportunity fields and surcharges.
     */
    private void update(Document prodocument) {
        DateTime beginWork = null;
        DateTime endWork = null;
        if ( prodocument != null ) {
            if ( prodocument.hasValue("PeriodOfTime") ) {
                if ( !prodocument.getValue("ProjectBeginDatePlanning")
                        .isNull() ) {
                    beginWork =
                        prodocument
                        .dateTimeValue("ProjectBeginDatePlanning");
                }
                if ( !prodocument.getValue("ProjectEndDatePlanning")
                        .isNull() ) {
                    endWork =
                        prodocument
                        .dateTimeValue("ProjectEndDatePlanning");
                }
                if ( beginWork != null
                        && endWork != null ) {
                    // Projektdauer in Monaten (Jahr = 1, Monat = 2)
                    double dauerReal =
                        (endWork.get(1) - beginWork
                         .get(1)) * 12;
                    dauerReal =
                        dauerReal +
                        (endWork.get(2) -
                         beginWork.get(2) + 1);
                    prodocument.set("PeriodOfTime", new Value(
                                             dauerReal));
                }
            }
        }
        if ( prodocument != null ) {
            if ( prodocument
                    .hasValue("OpportunityTypeCommision")
                    && prodocument
                    .hasValue("OpportunityTypeContract") ) {
                try {
                    if ( prodocument.getChangeState().isPersistent() ) {
                        ProjectUtils.recalculate(prodocument);
                    }
                } catch (ApplicationException e) {
                    Application application = prodocument.getApplication();
                    application.log(e);
                }
            }
            ProjectProfitFields.calculateSurchargeFields(prodocument);
        }
    }

    /**
     * RiskDimension is the sum of Result01–Result10 divided by 27, but only when all thirty risk
     * fields are set; otherwise it is cleared.
     */
    private void setRiskDimension(Document document) {
        if (document.hasValue("RiskDimension")) {
        	if(document.hasValue("Probability01") && !document.getValue("Probability01").isNull() &&
               document.hasValue("Probability02") && !document.getValue("Probability02").isNull() &&
               document.hasValue("Probability03") && !document.getValue("Probability03").isNull() &&
               document.hasValue("Probability04") && !document.getValue("Probability04").isNull() &&
               document.hasValue("Probability05") && !document.getValue("Probability05").isNull() &&
               document.hasValue("Probability06") && !document.getValue("Probability06").isNull() &&
               document.hasValue("Probability07") && !document.getValue("Probability07").isNull() &&
               document.hasValue("Probability08") && !document.getValue("Probability08").isNull() &&
               document.hasValue("Probability09") && !document.getValue("Probability09").isNull() &&
               document.hasValue("Probability10") && !document.getValue("Probability10").isNull() &&
               document.hasValue("Consequences01") && !document.getValue("Consequences01").isNull() &&
               document.hasValue("Consequences02") && !document.getValue("Consequences02").isNull() &&
               document.hasValue("Consequences03") && !document.getValue("Consequences03").isNull() &&
               document.hasValue("Consequences04") && !document.getValue("Consequences04").isNull() &&
               document.hasValue("Consequences05") && !document.getValue("Consequences05").isNull() &&
               document.hasValue("Consequences06") && !document.getValue("Consequences06").isNull() &&
               document.hasValue("Consequences07") && !document.getValue("Consequences07").isNull() &&
               document.hasValue("Consequences08") && !document.getValue("Consequences08").isNull() &&
               document.hasValue("Consequences09") && !document.getValue("Consequences09").isNull() &&
               document.hasValue("Consequences10") && !document.getValue("Consequences10").isNull() &&
               document.hasValue("Result01") && !document.getValue("Result01").isNull() &&
               document.hasValue("Result02") && !document.getValue("Result02").isNull() &&
               document.hasValue("Result03") && !document.getValue("Result03").isNull() &&
               document.hasValue("Result04") && !document.getValue("Result04").isNull() &&
               document.hasValue("Result05") && !document.getValue("Result05").isNull() &&
               document.hasValue("Result06") && !document.getValue("Result06").isNull() &&
               document.hasValue("Result07") && !document.getValue("Result07").isNull() &&
               document.hasValue("Result08") && !document.getValue("Result08").isNull() &&
               document.hasValue("Result09") && !document.getValue("Result09").isNull() &&
               document.hasValue("Result10") && !document.getValue("Result10").isNull()){
                   double result = (double)((document.doubleValue("Result01")+
                                             document.doubleValue("Result02")+
                                             document.doubleValue("Result03")+
                                             document.doubleValue("Result04")+
                                             document.doubleValue("Result05")+
                                             document.doubleValue("Result06")+
                                             document.doubleValue("Result07")+
                                             document.doubleValue("Result08")+
                                             document.doubleValue("Result09")+
                                             document.doubleValue("Result10"))
                                             /27);
                   document.setValue("RiskDimension", result);
               }           
            else
                document.setValue("RiskDimension", new Value((byte)2));                
        }       
     }    
    
    /**
     * Übergibt geänderte Hierarchiefelder des Projekts an alle Unterprojekte.
     * 
     * @param oldDoc
     * 		altes Projektdokument
     *
     * @param document
     * 		Projekt, dessen Daten an die Unterprojekte weitergegeben werden sollen
     */
	private void setFieldsBelowProjectHierarchy(Document oldDoc, Document document) {
		Map<String,Value> hashMapFields = new HashMap<String,Value>();
		boolean setFields = document.getValue("ParentProject").isNull();	
		boolean setFieldsProp = false;

		Value vl = document.getProperty("ProjectHierarchyForSubProjects");
		Value vlProp = document.getProperty("ProjectHierarchyForSubProjectsWithProperty");

		// Unterprojekte dürfen per Eigenschaft ebenfalls weitergeben
 		if (!setFields && !J.isNull(vl)) {
			setFields = vl.booleanValue();
		}
 		if (!setFields && J.notNull(vlProp)) {
			setFieldsProp = vlProp.booleanValue();
		}
 			
		if(setFields || setFieldsProp){
			if (oldDoc != null) {
				for (int i = 0; i < document.size(); i++) {
					Value val = null;
					Value val0 = null;
					if (!setFieldsProp) {
						val = document.getProperty(i, "ProjectHierarchyField", new Value("0"));
						// A client-specific ProjectHierarchyField_<clientId> overrides the general
						// flag.
						val0 = document.getProperty(i, "ProjectHierarchyField_" + document.getApplication().getClientId());							
					} else if (document.getProperty(i, "ProjectHierarchySubField", new Value("0")).booleanValue()) {
						if (document.getProperty(i, "ProjectHierarchyField", new Value("0")).booleanValue())
							val = new Value("1");
					}
					if (J.notNull(val0))
						val = val0;
					if (val != null && val.booleanValue()) {
						if (!document.getValue(i).compareTo((byte) 0, oldDoc.getValue(i))) {
							hashMapFields.put(document.getName(i), document.getValue(i));
						}
					}
				}
			}
		}
		if (hashMapFields.size()>0){
			Project proj = new Project(document);
			Application application = document.getApplication();
			CollectionDocument allProj = proj.getSubprojects(true, false);
			for (Document subproject : allProj) {
				for (Iterator itMap = hashMapFields.keySet().iterator(); itMap.hasNext();) {
					String keyName = (String) itMap.next();
					Value value2 = hashMapFields.get(keyName);
					subproject.setValue(keyName,value2);
				}
				// The previous action state is restored after each subproject save.
				boolean actions = application.getDefaultDatastore().actionsActivated();
				application.getDefaultDatastore().activateActions(false);
				try {
					subproject.save(true,false);
				}
				catch (DatastoreException e) {
					application.log(e);
				} catch (ApplicationException e) {
					application.log(e);
				}
				application.getDefaultDatastore().activateActions(actions);
			}
		}
	}
				

    /**
     * Copies the parent's decision board entries as new documents for this project. This needs the
     * field's AllowedDocumentType.
     */
    private void insertDecisionBoard(Document project){
    	Application application = project.getApplication();
    	DocumentLink linkPProject = project.documentLinkValue("ParentProject");
    	try {
			Document pProject = application.getDocument(linkPProject);
	    	if(pProject.hasValue("DecisionBoard") && !pProject.getValue("DecisionBoard").isNull()){
	    		String decBoardString = "";
		    	Value docType = pProject.getField("DecisionBoard").getProperty("AllowedDocumentType");
		    	if(docType != null && !docType.isNull()){
        			decBoardString = docType.stringValue();
	    		}
		    	if (!decBoardString.equals("")){
		    		ValueList linkParDecBoards = pProject.collectionValue("DecisionBoard");
		    		ValueList listDecBoard = new ValueList();
		    		for(int i=0; i < linkParDecBoards.size() ; i++){
		    			DocumentLink linkPDecisionBoard = linkParDecBoards.get(i).documentLinkValue();
		    			Document pDecBoard = application.getDocument(linkPDecisionBoard);
		    			Document decBoard = application.createDocument(decBoardString);
		    			if (decBoard != null){
		    				decBoard.setValue("Project", project.createDocumentLink());
				    		if(pDecBoard.hasValue("Contact") && !pDecBoard.getValue("Contact").isNull())
				    			decBoard.setValue("Contact", pDecBoard.documentLinkValue("Contact"));
				    		if(pDecBoard.hasValue("SalesRole") && !pDecBoard.getValue("SalesRole").isNull())
				    			decBoard.setValue("SalesRole", pDecBoard.stringValue("SalesRole"));
		    				decBoard.save(true);
		    			}
		    			// decBoard is used here even if createDocument returned null.
		    			DocumentLink linkDecBoard = decBoard.createDocumentLink();
		    			listDecBoard.add(linkDecBoard);
		    		}
		    		project.setValue("DecisionBoard", listDecBoard);
		    	}
	    	}	    	
		} catch (DatastoreException e) {
			application.log(e);
		} catch (AccessException e) {
			application.log(e);
		} catch (ApplicationException e) {
			application.log(e);
		}
    	
    }

    public void onChange_CostCenter(ActionEvent action, Document project) {
    	Application application = project.getApplication();
        if ( project.hasValue("CostCenter") && 
        		!project.getValue("CostCenter").isNull() && 
        				project.hasValue("Subprojects") && 
        				!project.getValue("Subprojects").isNull() ) {
    	String strCostCenter = project.stringValue("CostCenter");
    	ValueList listSubprojects = project.collectionValue("Subprojects");
    	for (int i=0; i < listSubprojects.size(); i++)
    		setCostCenter(application, strCostCenter, listSubprojects.get(i).documentLinkValue());
        }
    }

    // Kostenstelle rekursiv an alle Unterprojekte weitergeben
    private void setCostCenter(Application application, String strCostCenter, DocumentLink linkSubproject){
    	try {
    		Document subProj =  application.getDocument(linkSubproject);
    		if (subProj.hasValue("CostCenter")){
    			subProj.setValue("CostCenter",strCostCenter);
    			subProj.save(true);
    		}
    		if (subProj.hasValue("Subprojects") && !subProj.getValue("Subprojects").isNull() ) {
    			ValueList listSubprojects = subProj.collectionValue("Subprojects");
    			for (int j=0; j < listSubprojects.size(); j++)
    	    		setCostCenter(application, strCostCenter, listSubprojects.get(j).documentLinkValue());
    		}
		} catch (AccessException e) {
			application.log(e);
		} catch (DatastoreException e) {
			application.log(e);
		} catch (ApplicationException e) {
			application.log(e);
		}
    }
    /**
     * Shows a checkbox dialog of changed fields. On OK, the ticked fields are handed down, and
     * then a pending customer dialog follows.
     */
    private void showInheritDialog(final Document project,
            					   final ValueList fieldsList) {
		Application application = project.getApplication();
    	/* Userdialog */
			Document config = new Document(application);
			config
					.addValue("ProjectLink", new Value(
							project.createDocumentLink()), false);
			config.setProperty("ProjectLink", "Visible", "0");
			String message = "Please confirm the fields which should be handed down"
				+ " to all sub projects, processes and jobs!";
			LocalizedString lCaption = new LocalizedString("Application", message);
			// Always false, so the message goes into the dialog title.
			boolean extraMessageField = false;
			if (extraMessageField) {
				// kleines Satz-Feld als Text-Label nachbauen, da nicht vorhanden
				config.addValue("Caption", lCaption.toStringThis(application.getLanguage()) ,
						false);
				config.setProperty("Caption", "Type", "BOOLEAN");
				config.setProperty("Caption", "Enabled", "0");
				config.setProperty("Caption", "Caption", "");
				config.setProperty("Caption", "TextColumns", "120");
			}
			Iterator it = fieldsList.iterator();
			while (it.hasNext()) {
				String fieldName = ((Value) it.next()).stringValue();
                String caption = fieldName;
                Value capVal = project.getProperty(fieldName, "Caption");
                if (capVal != null && !capVal.isNull()
                        && capVal.stringValue().length() > 0) {
                    caption = project.getProperty(fieldName, "Caption")
                            .stringValue();
                }
				LocalizedString lCap = new LocalizedString("Document", caption);
				config.addValue(fieldName, new Value(
						(byte) 3/* BOOLEAN */), false);
				config.setProperty(fieldName,
						"Caption", lCap.toStringThis(application.getLanguage()));
			}
			String description = project.stringValue("Description");
			if (!extraMessageField) {
				description = project + ": " + lCaption.toString(application);
			}
			SimpleInputDialog iDialog = new SimpleInputDialog(description,
					config, new ExtendedActionListener() {
						@Override
						public void actionPerformed(ActionEvent event) {
						    View viewHC = (View) event.getSource();
						    Document config = viewHC.getDocument();
							Application app = config.getApplication();
                            if (config.hasValue("ProjectLink")
                                    && !config.getValue("ProjectLink")
                                            .isNull()) {
                            	try {
                                    Document proj = app
                                            .getDocument(config
                                                    .documentLinkValue("ProjectLink"));
                                    if (event.getActionCommand().equals("OK")) {
                                        ValueList fieldNamesList = new ValueList();
                                        Iterator<String> namesIt = config.getNames();
                                        while (namesIt.hasNext()) {
                                            String fieldNameStr = namesIt.next();
                                            if (!config.getValue(fieldNameStr)
                                                    .isNull()
                                                    && config
                                                            .getType(fieldNameStr) == 3/* BOOLEAN */) {
                                                if (config
                                                        .booleanValue(fieldNameStr)) {
                                                    fieldNamesList.add(fieldNameStr);
                                                }
                                            }
                                        }
                                        ProjectUtils.inheritParticularFields(
                                                proj, fieldNamesList);
                                        app.close(viewHC);
                                    } else {
                                    	app.close(viewHC);
                                    }
                                    /* Old customer and/or contact change dialog: */
                                    viewHC = app.getCurrentView();
                                    if (app.getData("ProjectChangedCustomer") != null) {
                                        String message = app.getCaption("Application", "Shall the customer change be handed down"
                                                        + " to all sub projects?");
                                        String command[] = new String[2];
                                        command[0] = "actionEvent:SubprojectsInheritCustomer";
                                        command[1] = "";
                                        viewHC.showDialog(new ViewDialog((byte) 4, message, null, command,
                                        				ViewDialog.yesNoCaptions(app)));
                                    }
								} catch (AccessException e) {
									app.log(e);
								} catch (DatastoreException e) {
									app.log(e);
								}
                            } else {
								app.close(viewHC);
                            }
						}
					});
			project.getApplication().showDialog(iDialog);
    }

    public void onChange_ReviewedBy(ActionEvent action, Document document) {
		Application application = document.getApplication();
							
		if (document.hasValue("ReviewedBy") && !document.getValue("ReviewedBy").isNull()){
				DocumentLink reviewedBy = document.documentLinkValue("ReviewedBy");
				MailEnvelope mEnvelope1 = createEnvelope(reviewedBy, application, true, false);
				String subject = "Projekt " + document.stringValue("Number") + " " + document.stringValue("Description");
				Mail mail1 = new SimpleMail(application, mEnvelope1, subject, (byte) 1);
				LocalizedString lString1 = new LocalizedString("Mail", "Please check $0.", subject);
				LocalizedString lString2 = new LocalizedString("Mail", "You have been enregistered as reviewer.");
				String mailText1 = lString1.toStringThis(application.getLanguage()) + " " + lString2.toStringThis(application.getLanguage());
				mail1.addPart(new SimpleMailPart(mailText1));
				mail1.addPart(new SimpleMailPart(document.createDocumentLink()));
				BsmMailer mailSender = (BsmMailer) application.getComponentOfType(BsmMailer.class);
				Log log;
				log = new MemoryLog(application);
				mailSender.send(mail1, log);
				application.log(log.toString());
				if (document.hasValue("ProjectManagers") && !document.getValue("ProjectManagers").isNull()){
					ValueList projectManagers = document.collectionValue("ProjectManagers");
					Document reviewerDoc = null;
					String fName = "";
					try {
						reviewerDoc = application.getDocument(reviewedBy);
						if (reviewerDoc.hasValue("FirstName") && !reviewerDoc.getValue("FirstName").isNull())
							fName = reviewerDoc.stringValue("FirstName") + " ";
						if (reviewerDoc.hasValue("Name") && !reviewerDoc.getValue("Name").isNull())
							fName += reviewerDoc.stringValue("Name");
					} catch (DatastoreException e) {
						application.log(e);
					} catch (AccessException e) {
						application.log(e);
					}
					MailEnvelope mEnvelope2 = createEnvelope(projectManagers, application, true, false);
					Mail mail2 = new SimpleMail(application, mEnvelope2, subject, (byte) 1);
					LocalizedString lString = new LocalizedString("Mail", "$0 has been enregistered as reviewer for $1.", fName, subject);
					String mailText2 = lString.toStringThis(application.getLanguage());
					mail2.addPart(new SimpleMailPart(mailText2));
					mail2.addPart(new SimpleMailPart(document.createDocumentLink()));
					log = new MemoryLog(application);
					mailSender.send(mail2, log);
					application.log(log.toString());
				}
		}
    }
    
    /**
     * The sender is the current user. Failures are logged and can leave the envelope null.
     */
    private MailEnvelope createEnvelope(DocumentLink receipientLink, Application application, boolean eMail, boolean intMail){
		MailEnvelope envelope = null;
    	AccessManager accessManager = application.getAccessManager();
    	Document receipient = null;
		receipientLink.setAccessControl(false);
		try {
			receipient = application.getDocument(receipientLink);
			if (envelope == null)
				envelope = new SimpleMailEnvelope(new InternalMailRecpient(application.getAccessManager(),application.getUser()));
			String clientID = receipient.getClientId();
			String employee = receipient.stringValue("Employee");
			User receipientEmployee = accessManager.getUserByName(clientID, employee);
			if (eMail)
				envelope.addRecipient(new EMailRecipient(receipientEmployee.getEmail()));
			if (intMail)
				envelope.addRecipient(new InternalMailRecpient(accessManager,receipientEmployee));			
		} catch (AccessException e){
    		application.log(e);
    	} catch (DatastoreException e) {
			application.log(e);
		}
    	return envelope;
    }
    
    /**
     * Access failures for single recipients are skipped silently; with none found the envelope
     * stays null.
     */
    private MailEnvelope createEnvelope(ValueList receipient, Application application, boolean eMail, boolean intMail){
		MailEnvelope envelope = null;
    	AccessManager accessManager = application.getAccessManager();
    	for (int i = 0; i< receipient.size(); i++){
    		DocumentLink receipientLink = receipient.get(i).documentLinkValue();
    		Document reper = null;
    		receipientLink.setAccessControl(false);
    		try {
    			reper = application.getDocument(receipientLink);
    			if (envelope == null)
    				envelope = new SimpleMailEnvelope(new InternalMailRecpient(application.getAccessManager(),application.getUser()));
    			String clientID = reper.getClientId();
    			String employee = reper.stringValue("Employee");
    			User receipientEmployee = accessManager.getUserByName(clientID, employee);
    			if (eMail)
    				envelope.addRecipient(new EMailRecipient(receipientEmployee.getEmail()));
    			if (intMail)
    				envelope.addRecipient(new InternalMailRecpient(accessManager,receipientEmployee));			
    		} catch (AccessException e){
    		} catch (DatastoreException e) {
    			application.log(e);
    		}
    	}
    	return envelope;
    }

    public void onChange_Probability(ActionEvent action, Document document) {
    	Application application = document.getApplication();
    	
		// Bei 100% Wahrscheinlichkeit als gewonnen markieren
    	if(document.hasValue("Won") && document.hasValue("WonDate")) {
    		 double probability = document.doubleValue("Probability");
    		 // Only exactly 100 marks the project as won with today's date; any other value clears
    		 // it.
    		 if(probability == 100) {
    	    	document.setValue("Won", true);
    			document.setValue("WonDate", application.getLocalTime().today());
    		} else {
    	    	document.setValue("Won", false);
    			document.setValue("WonDate", new Value((byte)5));
    		}
    	}
    }	

    public void onChange_AutoNumberOnChangeUnit(ActionEvent action, final Document document) {
    	Application application = document.getApplication();
    	// Only top projects are renumbered on a unit change.
    	if (document.hasValue("ParentProject") && J.isNull(document.getValue("ParentProject"))) {
			try {
				document.autoNumber("Number");
			} catch (Exception ex) {
				ExceptionFormatter.handle(application, ex);
			}
		}
	}
    
    /* HOAI-Stufe des Projekts aus dem Projekttyp ableiten */
	private void updateHOAIType (Document project, Application app){
		if ( project.hasValue("HOAIType") ) {
			String hoaiType = HOAIUtils.getTypeOfProject(app, project);
			Value before = project.getValue("HOAIType");
			Value now = null;
			if (hoaiType != null)
			{
				// HOAI type codes map LB → ScopeOfService, LP → WorkStage, HP → TopProject;
				// unknown codes set null.
				if (hoaiType.equals("LB"))
					now = new Value("ScopeOfService");
				else if (hoaiType.equals("LP"))
					now = new Value("WorkStage");
				else if (hoaiType.equals("HP"))
					now = new Value("TopProject");
			}
			if (!before.equals(now))
				project.setValue("HOAIType", now);
		}
	}
}
