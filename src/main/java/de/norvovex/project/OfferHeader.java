package de.norvovex.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.flyer.Flyer;
import com.infodesire.v20.flyer.Folder;
import com.infodesire.v20.flyer2.LockException;
import com.infodesire.v20.flyer2.QuotaException;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.exception.ExceptionFormatter;

import de.norvovex.modules.groupingPositions.GroupingPositionsUtils;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.ContractStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;
import de.norvovex.templates.application.BackendListener_ConfirmationHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OfferHeader extends DirectProjectDependant implements Header {
    public final static String CONTRACT = "Contract";
    public final static String INCOMING_ORDER = "Incoming order";
    public final static String REMINDER_OFFER = "Reminder offer";

    private final static String[] ANALYSIS_FIELDS = new String[]{
        "StrategicRelevance",   // Strategische Bedeutung
        "Complexity",           // Komplexität
        "TechnicalRisk",        // Technisches Risiko
        "Effort",               // Aufwand
        "CommercialRisk",       // Geschäftlich
        "LegalDemands",         // Rechtliche Anforderungen
        "StrategicRelevanceEval",   // Strategische Bedeutung
        "ComplexityEval",           // Komplexität
        "TechnicalRiskEval",        // Technisches Risiko
        "EffortEval",               // Aufwand
        "CommercialRiskEval",       // Geschäftlich
        "LegalDemandsEval",         // Rechtliche Anforderungen
        "StrategicRelevanceRecommend",   // Strategische Bedeutung
        "ComplexityRecommend",           // Komplexität
        "TechnicalRiskRecommend",        // Technisches Risiko
        "EffortRecommend",               // Aufwand
        "CommercialRiskRecommend",       // Geschäftlich
        "LegalDemandsRecommend",         // Rechtliche Anforderungen
        "AllRecommend",                  // Gesamteinschätzung
        "GroundsAnalyse",
        "OfferIsPlaced",
        "FreeCoarseProjectPlanning",
        "AnalysisTeam"
    };

    public OfferHeader(Document offerHeader) {
        super(offerHeader);
    }

    public Document getProjectDocument() {
        Value v = bobData.getValue("Project");
        if (null == v || v.isNull()) return null;

        DocumentLink link = v.documentLinkValue();
        Document document = null;
        Application application = bobData.getApplication();
        try {
            document = application.getDocument(link);
        } catch (AccessException ex) {
            application.handleException(ex);
        } catch (DataNotFoundException ex) {
            application.handleException(ex);
        }
        return document;
    }

    public Document getEmployee() {
        Value v = bobData.getValue("Employee");
        if (null == v || v.isNull()) return null;

        DocumentLink link = v.documentLinkValue();
        Document document = null;
        Application application = bobData.getApplication();
        try {
            document = application.getDocument(link);
        } catch (AccessException ex) {
            application.handleException(ex);
        } catch (DataNotFoundException ex) {
            application.handleException(ex);
        }
        return document;
    }
    
    @Override
    public CollectionDocument getLines() {
        Application application = bobData.getApplication();
        CollectionDocument lines = new CollectionDocument(application, "lines");
        ValueList allLines = bobData.collectionValue("OfferLines");
        for (int i = 0; i < allLines.size(); i++) {
            DocumentLink link = allLines.get(i).documentLinkValue();
            // Access control is off, so every line is loaded; a line that fails to load is still
            // added as null.
            link.setAccessControl(false);
            Document temp = null;
            try {
                temp = application.getDocument(link);
            } catch (AccessException ex) {
                application.handleException(ex);
            } catch (DataNotFoundException ex) {
                application.handleException(ex);
            }
            lines.addDocument(temp);
        }
        return lines;
    }

    public de.norvovex.projectile.Cost getCosts() {
        de.norvovex.projectile.Cost cost = null;
        double internal = 0.0;
        double nettoExternal = 0.0;
        double bruttoExternal = 0.0;
        Application application = bobData.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        Value value = new Value(0.0);
        ValueList lines = getLines().getCollection();
        for (int i = 0; i < lines.size(); i++) {
            DocumentLink link = lines.get(i).documentLinkValue();
            Document offerLine = null;
            try {
                offerLine = application.getDocument(link);
                // Internal cost is summed from the lines, while the external amounts come from the
                // header's stored totals and are not recomputed.
                internal += offerLine.doubleValue("AmountInternal");
            } catch (AccessException ex) {
                application.handleException(ex);
            } catch (DataNotFoundException ex) {
                application.handleException(ex);
            }
        }
        nettoExternal = bobData.doubleValue("Amount");
        bruttoExternal = bobData.doubleValue("OfferTotal");
        // Only internal, net external and gross external are filled; every other slot shares the
        // same zero Value.
        cost = new de.norvovex.projectile.Cost(value, new Value(internal), value, new Value(bruttoExternal),
                value, new Value(nettoExternal), projectile);
        return cost;
    }

    public Document getCustomer() {
        Document customer = null;
        Application application = bobData.getApplication();
        // Assumes Project is present; a project without a Customer gives null.
        if (!bobData.getValue("Project").isNull()) {
            try {
                DocumentLink projectLink = bobData.documentLinkValue("Project");
                projectLink.setAccessControl(false);
                Document project = application.getDocument(projectLink);
                if (!project.getValue("Customer").isNull()) {
                    DocumentLink customerLink = project.documentLinkValue("Customer");
                    customerLink.setAccessControl(false);
                    customer = application.getDocument(customerLink);
                }
            } catch (AccessException ex) {
                application.handleException(ex);
            } catch (DataNotFoundException ex) {
                application.handleException(ex);
            }
        }
        return customer;
    }

    /**
     * Returns three maps sharing the same keys: [0] the group display name, [1] the summed
     * AmountExternal as a Value, [2] the lines keyed by position name and link. Lines whose
     * source or project cannot be loaded are skipped.
     */
    public static TreeMap[] groupPositionByProjects(Document offerHeader, Application application) {
        TreeMap<String, Object> projectNames = new TreeMap<String, Object>();
        TreeMap<String, Object> projectPrices = new TreeMap<String, Object>();
        TreeMap<String, TreeMap<String, Document>> projectPositions = new TreeMap<String, TreeMap<String, Document>>();
        TreeMap[] result = new TreeMap[3];
        ValueList offerLines = offerHeader.collectionValue("OfferLines");
        for (int i = 0; i < offerLines.size(); i++) {
            Value linkVal = new Value(offerLines.get(i).documentLinkValue());
            DocumentLink link = linkVal.documentLinkValue();
            link.setAccessControl(false);
            Document offLine = null;
            try {
                offLine = application.getDocument(link);
            } catch (DatastoreException ex) {
                application.handleException(ex);
            } catch (AccessException ex) {
                application.handleException(ex);
            }
            if (null != offLine) {
                Document source = null;
                if (offLine.hasValue("Source") && !offLine.getValue("Source").isNull()) {
                    // This link keeps access control on, unlike the others, so a source the user
                    // cannot read skips the whole line.
                    link = offLine.documentLinkValue("Source");
                    try {
                        source = application.getDocument(link);
                    } catch (AccessException ex) {
                        application.handleException(ex);
                        continue;
                    } catch (DataNotFoundException ex) {
                        application.handleException(ex);
                        continue;
                    }
                }
                String posName = offLine.getDisplayName(false);
                if (offLine.hasValue("Description") && !offLine.getValue("Description").isNull()) {
                    posName = offLine.stringValue("Description");
                }
                posName = posName + " " + new Value(new DocumentLink(offLine)).stringValue();
                if (null != source) {
                    if (source.hasValue("Project")) {
                        Document project = null;
                        if (source.hasValue("Project") && !source.getValue("Project").isNull()) {
                            link = source.documentLinkValue("Project");
                            link.setAccessControl(false);
                            try {
                                project = application.getDocument(link);
                            } catch (AccessException ex) {
                                application.handleException(ex);
                                continue;
                            } catch (DataNotFoundException ex) {
                                application.handleException(ex);
                                continue;
                            }
                        }
                        if (null != project) {
                            String projectName = "";
                            Value projectPrice = new Value(0.0);
                            if (project.hasValue("Description") && !project.getValue("Description").isNull()) {
                                projectName = project.stringValue("Description");
                            }
                            if (offLine.hasValue("AmountExternal") && !offLine.getValue("AmountExternal").isNull()) {
                                projectPrice = offLine.getValue("AmountExternal");
                            }
                            linkVal = new Value(new DocumentLink(project));
                            // Project groups are keyed by project key plus link text, so two lines
                            // from the same project merge and their prices add up.
                            String pname = project.stringValue("Project") + " " + linkVal.stringValue();
                            if (!projectNames.containsKey(pname)) {
                                projectNames.put(pname, projectName);
                                projectPrices.put(pname, projectPrice);
                                TreeMap<String, Document> pPos = new TreeMap<String, Document>();
                                // Positions are keyed by name plus the line's link, so two
                                // lines with the same description in one group both stay.
                                pPos.put(posName, offLine);
                                projectPositions.put(pname, pPos);
                            } else {
                                double price = 0.0;
                                Value priceVal = (Value) projectPrices.get(pname);
                                price = priceVal.doubleValue();
                                projectPrices.remove(pname);
                                price = price + projectPrice.doubleValue();
                                projectPrices.put(pname, new Value(price));
                                TreeMap pPos = projectPositions.get(pname);
                                pPos.put(posName, offLine);
                                projectPositions.put(pname, pPos);
                            }
                        }
                    } else {
                        String projectName = "";
                        Value projectPrice = new Value(0.0);
                        if (source.hasValue("Description") && !source.getValue("Description").isNull()) {
                            projectName = source.stringValue("Description");
                        }
                        if (offLine.hasValue("AmountExternal") && !offLine.getValue("AmountExternal").isNull()) {
                            projectPrice = offLine.getValue("AmountExternal");
                        }
                        linkVal = new Value(new DocumentLink(source));
                        String pname = linkVal.stringValue();
                        if (!projectNames.containsKey(pname)) {
                            projectNames.put(pname, projectName);
                            projectPrices.put(pname, projectPrice);
                            TreeMap pPos = new TreeMap<String, Document>();
                            pPos.put(posName, offLine);
                            projectPositions.put(pname, pPos);
                        } else {
                            double price = 0.0;
                            Value priceVal = (Value) projectPrices.get(pname);
                            price = priceVal.doubleValue();
                            projectPrices.remove(pname);
                            price = price + projectPrice.doubleValue();
                            projectPrices.put(pname, new Value(price));
                            TreeMap pPos = projectPositions.get(pname);
                            pPos.put(posName, offLine);
                            projectPositions.put(pname, pPos);
                        }
                    }
                } else {
                    // A line without a source forms its own group, keyed by its own link.
                    String projectName = "";
                    Value projectPrice = new Value(0.0);
                    if (offLine.hasValue("Description") && !offLine.getValue("Description").isNull()) {
                        projectName = offLine.stringValue("Description");
                    }
                    if (offLine.hasValue("AmountExternal") && !offLine.getValue("AmountExternal").isNull()) {
                        projectPrice = offLine.getValue("AmountExternal");
                    }
                    linkVal = new Value(new DocumentLink(offLine));
                    String pname = linkVal.stringValue();
                    if (!projectNames.containsKey(pname)) {
                        projectNames.put(pname, projectName);
                        projectPrices.put(pname, projectPrice);
                        TreeMap pPos = new TreeMap<String, Document>();
                        pPos.put(posName, offLine);
                        projectPositions.put(pname, pPos);
                    } else {
                        double price = 0.0;
                        Value priceVal = (Value) projectPrices.get(pname);
                        price = priceVal.doubleValue();
                        projectPrices.remove(pname);
                        price = price + projectPrice.doubleValue();
                        projectPrices.put(pname, new Value(price));
                        TreeMap pPos = projectPositions.get(pname);
                        pPos.put(posName, offLine);
                        projectPositions.put(pname, pPos);
                    }
                }
            }
        }
        result[0] = projectNames;
        result[1] = projectPrices;
        result[2] = projectPositions;
        return result;
    }

    /**
     * prints out a cover letter or a cover sheet
     */
    public void printSheetsRealtech(Map addressFieldMap, String type) {
        Document offerHeader = bobData;
        Application application = offerHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        PrintingSettings settings = projectile.getPrintingSettings();
        String sheetTemplate = "";
        // "Letter" selects the letter template; any other type uses the cover template and names
        // the file after the type.
        if (type.equals("Letter")) {
            sheetTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("LetterTemplate").stringValue();
        } else {
            sheetTemplate = Fullname.fullname(".") + File.separatorChar + application.getSystemProperty("CoverTemplate").stringValue();
        }
        TemplateReplacer template = new TemplateReplacer(sheetTemplate);
        Document project = getProjectDocument();
        Iterator addressFieldIterator = addressFieldMap.keySet().iterator();
        // add the selected address fields into the print file
        while (addressFieldIterator.hasNext()) {
            String addressFieldKey = (String) addressFieldIterator.next();
            String addressField = (String) addressFieldMap.get(addressFieldKey);
            template.replace(addressFieldKey, addressField);
        }
        String offerKey = offerHeader.stringValue("Offer");
        String offerDescription = "";
        String offerDate = "";
        if (!offerHeader.getValue("Description").isNull()) {
            offerDescription = offerHeader.stringValue("Description");
        }
        if (!offerHeader.getValue("OfferDate").isNull()) {
            offerDate = offerHeader.stringValue("OfferDate");
        }
        String letterText = "";
        // A project without a LetterText field leaves the text empty. A null value falls back to
        // the cover text from the printing settings.
        if (project.hasValue("LetterText")) {
            if (project.getValue("LetterText").isNull()) {
                letterText = settings.getLetterCover();
            } else {
                letterText = project.stringValue("LetterText");
            }
        }
        template.replace("AngebotsBezeichnung", offerDescription);
        DateTime today = application.getLocalTime().now();
        template.replace("Heute", today.getDateString());
        template.replace("Datum", offerDate);
        Document user = projectile.getUser();
        if (null != user) {
            String userName = "";
            if (!user.getValue("FirstName").isNull()) {
                userName += user.stringValue("FirstName") + " ";
            }
            userName += user.stringValue("Name");
            template.replace("Bearbeiter", userName);
            if (!user.getValue("Email").isNull()) {
                template.replace("Email", user.stringValue("Email"));
            }
            if (!user.getValue("WorkPhone").isNull()) {
                template.replace("Telefon", user.stringValue("WorkPhone"));
            }
        }
        if (null != project) {
            if (project.hasValue("BusinessDevelopmentManager")) {
                if (!project.getValue("BusinessDevelopmentManager").isNull()) {
                    DocumentLink link = project.documentLinkValue("BusinessDevelopmentManager");
                    link.setAccessControl(false);
                    try {
                        Document bdmEmp = application.getDocument(link);
                        String bdmName = "";
                        if (!bdmEmp.getValue("FirstName").isNull()) {
                            bdmName += bdmEmp.stringValue("FirstName") + " ";
                        }
                        bdmName += bdmEmp.stringValue("Name");
                        template.replace("BDM", bdmName);
                        String bdmFunction = "";
                        if (!bdmEmp.getValue("Function").isNull()) {
                            bdmFunction += bdmEmp.stringValue("Function") + " ";
                        }
                        template.replace("BDMFunktion", bdmFunction);
                    } catch (AccessException ex) {
                    } catch (DatastoreException ex) {
                        application.log(ex);
                    }
                }
            }
            if (!project.getValue("Description").isNull()) {
                template.replace("ProjektBezeichnung", project.stringValue("Description"));
            }
            if (project.hasValue("ShortDescription")) {
                if (!project.getValue("ShortDescription").isNull()) {
                    // A project ShortDescription replaces the offer description set earlier,
                    // because the placeholder is replaced again here.
                    template.replace("AngebotsBezeichnung", project.stringValue("ShortDescription"));
                }
            }
        }
        template.replace("AngebotsSchluessel", offerKey);
        template.replace("AngebotsDatum", offerDate);
        template.replace("AnschreibenText", letterText);

        String name = StringUtils.purifyFileName(offerKey);
        String printFileName = projectile.getInvoicePath();
        String fileServlet = FileUtils.getUrlBase(application, true);
        new File(printFileName).mkdirs();

        // These reads, like the LetterText check above, require a project and fail without one.
        String projectNumber = project.stringValue("Project");
        if (!project.getValue("Number").isNull()) {
            projectNumber = project.stringValue("Number");
        }
        String date = "";
        if (!offerHeader.getValue("OfferDate").isNull()) {
            DateTime temp = offerHeader.dateValue("OfferDate");
            int day = temp.get(Calendar.DAY_OF_MONTH);
            int month = temp.get(Calendar.MONTH);
            String dayStr = "" + day;
            // Builds a sortable date. Calendar months count from 0, so month 0 is printed as "01"
            // and the month is padded when it is below 9. Example: 5 March 2021 gives 2021-03-05.
            if (day < 10) {
                dayStr = "0" + dayStr;
            }
            String monthStr = "" + (month + 1);
            if (month < 9) {
                monthStr = "0" + monthStr;
            }
            date = "" + temp.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr;
        }
        String letterName = "Anschreiben_Angebot_PT" + StringUtils.purifyFileName(projectNumber) + "_"
                + StringUtils.purifyFileName(offerDescription) + "_" + date;
        if (type.equals("Letter")) {
            printFileName += File.separator + letterName + ".rtf";
            template.print(printFileName, fileServlet + "?f=" + "$invoices/" + letterName);
        } else {
            printFileName += File.separator + type + "_" + name + ".rtf";
            template.print(printFileName, fileServlet + "?f=" + "$invoices/" + type + "_" + name);
        }
        template.finalize();
        String offerFolderName = settings.getOfferFolder();
        if (!offerFolderName.trim().equals("")) {
            try {
                Flyer flyer = (Flyer) application.getModule("Flyer");
                if (null != flyer) {
                    Folder folder = flyer.getFolder(project);
                    // The printed file is stored in the offer folder, which is created if missing.
                    // This happens only when a folder name is configured and the Flyer module is
                    // present.
                    if (null != folder.getFolders(false)) {
                        Folder offerFolder = folder.getFolder(offerFolderName, true);
                        java.io.File file = new java.io.File(printFileName);
                        offerFolder.addFile((type.equals("Letter") ? letterName : type + "_" + name) + ".rtf",
                                new FileInputStream(file), application.getUser(), null);
                    }
                }
            } catch (AccessException ex) {
                application.log(ex);
            } catch (ApplicationException ex) {
                application.log(ex);
            } catch (DatastoreException ex) {
                application.log(ex);
            } catch (FileNotFoundException ex) {
                application.log(ex);
            } catch (IOException ex) {
                application.log(ex);
            } catch (QuotaException ex) {
                application.log(ex);
            } catch (LockException ex) {
                application.log(ex);
            }
        }
        DownloadableFileset fileset = new DownloadableFileset("$invoices/", (ServletApplication) application, false);
        if (type.equals("Letter")) {
            fileset.add(letterName + ".rtf");
        } else {
            fileset.add(type + "_" + name + ".rtf");
        }
        FilesetView filesetView = new FilesetView((ServletApplication) application,
                application.getCaption("Application", "Anschreiben"), fileset, "_new");
        application.show(filesetView);
    }

    public static int findOtherIncludedOffers(Document offerHeader) {
        Application application            = offerHeader.getApplication();

        Query query = new Query();
        query.setAccessControl(false);
        query.setDocumentType("OfferHeader");
        // Counts included offers of the same project, excluding any with this offer's key. Access
        // control is off, so offers the user cannot see are counted too.
        query.add(OfferStatus.getInludedClause());
        query.add(Query.exp("Project", "=", offerHeader.getValue("Project")));
        query.add(Query.exp("Offer", "!=", offerHeader.getValue("Offer")));

        CollectionDocument result = application.performQuery(query);
        return result.getDocumentCount();
    }
    
    public static void createOfferAction(Document offer) {
        if (null == offer) return;
        
        Application application            = offer.getApplication();
        Projectile projectile              = (Projectile) application.getComponentOfType(Projectile.class);
        Document config = projectile.getCustomization("Projectile");
        
        if ( !config.hasValue("CreateActionWithOffer")
          || !config.booleanValue("CreateActionWithOffer")) return;
        
        int days = 0;
        if (config.hasValue("PredateOfferInfoByDays")) {
            days = config.intValue("PredateOfferInfoByDays");
        }

            // The reminder action is created only if the offer has a project and a ValidUntilDate.
            // It is dated PredateOfferInfoByDays days before that date; for example, valid until
            // the 20th with 5 days gives the 15th.
            if ( !offer.getValue("Project").isNull()
                && !offer.getValue("ValidUntilDate").isNull()) {
                try {
                    Document project = offer.followLink("Project", false);
                    if (null != project) {
                        DocumentLink contactLink = null;
                        // The project's Contact is preferred. Failing that, the customer's first
                        // contact is used; with no contact at all, no action is created.
                        if (!project.getValue("Contact").isNull()) {
                            contactLink = project.documentLinkValue("Contact");
                        } else if (!project.getValue("Customer").isNull()) {
                            Document customer = project.followLink("Customer");
                            if (null != customer) {
                                ValueList contacts = customer.collectionValue("Contacts");
                                if (contacts.size() > 0) {
                                    contactLink = contacts.get(0).documentLinkValue();
                                }
                            }
                        }
                        if (null != contactLink) {
                            DateTime validUntil = offer.dateValue("ValidUntilDate");
                            validUntil.add(Calendar.DAY_OF_MONTH, 0 - days);
                            Document action = application.create("Action");
                            action.setValue("Date", validUntil);
                            action.setValue("Employee", projectile.getUser().createDocumentLink());
                            // Templates with a Contacts collection get the contact added there;
                            // otherwise the single Contact field is set.
                            if (action.hasValue("Contacts")) {
                                action.collectionValue("Contacts").add(contactLink);
                            } else {
                                action.setValue("Contact", contactLink);
                            }
                            action.setValue("ToDo", REMINDER_OFFER);
                            if (action.hasValue("OfferHeader")) {
                                action.setValue("OfferHeader", offer.createDocumentLink());
                            }
                            action.save(true, false);
                        }
                    }
                } catch (DatastoreException ex) {
                    application.log(ex);
                } catch (AccessException ex) {

                } catch (ApplicationException ex) {
                    application.log(ex);
                }
            }
    }
    
    public static void alterOfferAction(Document offer) {
        if (null == offer) return;
        
        Application application = offer.getApplication();
        Projectile projectile   = (Projectile) application.getComponentOfType(Projectile.class);
        Document config         = projectile.getCustomization("Projectile");
        
        if ( !config.hasValue("CreateActionWithOffer")
          || !config.booleanValue("CreateActionWithOffer")) return;
        
        try {
            Query query = Query.create(false, "Action");
            // Only unchecked actions linked to this offer are affected; checked ones are left as
            // they are.
            query.add("OfferHeader", "=", new Value(offer.createDocumentLink()) );
            query.add("Checked", "=", new Value(0) );
            CollectionDocument actions = application.perform(query);
            for (int o = 0; o < actions.getDocumentCount(); o++) {
                Document act = actions.getDocument(o);
                act.setValue("Checked", true);
                act.save(true, false);
            }
        } catch (DatastoreException ex) {
            application.log(ex);
        } catch (ApplicationException ex) {
            application.log(ex);
        }
    }
    
    public static void createConfirmationAction(Document confirmation) {
        if (null == confirmation) return;
        
        Application application                 = confirmation.getApplication();
        Projectile projectile                   = (Projectile) application.getComponentOfType(Projectile.class);
        Document config = projectile.getCustomization("Projectile");
        
        if ( !config.hasValue("CreateActionWithOffer")
          || !config.booleanValue("CreateActionWithOffer")) return;
        
        
            if ( !confirmation.getValue("Project").isNull()
                 && !confirmation.getValue("ValidUntilDate").isNull()) {
                try {
                    Document project = confirmation.followLink("Project", false);
                    if (null != project) {
                        DocumentLink contactLink = null;
                        if (!project.getValue("Contact").isNull()) {
                            contactLink = project.documentLinkValue("Contact");
                        } else if (!project.getValue("Customer").isNull()) {
                            Document customer = project.followLink("Customer");
                            if (null != customer) {
                                ValueList contacts = customer.collectionValue("Contacts");
                                if (contacts.size() > 0) {
                                    contactLink = contacts.get(0).documentLinkValue();
                                }
                            }
                        }
                        if (null != contactLink) {
                            Document action = application.create("Action");
                            DateTime now = application.getLocalTime().now();
                            // Seconds are zeroed so that the action time has minute precision.
                            now.set(Calendar.SECOND, 0);
                            action.setValue("Date", now);
                            action.setValue("Employee", projectile.getUser().createDocumentLink());
                            if (action.hasValue("Contacts")) {
                                action.collectionValue("Contacts").add(contactLink);
                            } else {
                                action.setValue("Contact", contactLink);
                            }
                            action.setValue("ToDo", INCOMING_ORDER);
                            if (action.hasValue("ConfirmationHeader")) {
                                action.setValue("ConfirmationHeader", confirmation.createDocumentLink());
                            }
                            action.save(true, false);
                            
                            // Reminder actions of the originating offer that are still open are
                            // checked off once the incoming-order action exists.
                            if (   action.hasValue("OfferHeader")
                                && !confirmation.getValue("OriginalOffer").isNull()) {
                                Query query = Query.create(false, "Action");
                                query.add("OfferHeader", "=", confirmation.getValue("OriginalOffer") );
                                query.add("Checked", "=", new Value(0) );
                                CollectionDocument actions = application.perform(query);
                                for (int o = 0; o < actions.getDocumentCount(); o++) {
                                    Document act = actions.getDocument(o);
                                    act.setValue("Checked", true);
                                    act.save(true, false);
                                }
                            }
                        }
                    }
                } catch (DatastoreException ex) {
                    application.log(ex);
                } catch (AccessException ex) {

                } catch (ApplicationException ex) {
                    application.log(ex);
                }
            }
    }

    public static CollectionDocument findJobs(Document offerHeader, Application application) {
        boolean showEmployee = true;
        DocumentTemplate jobTemplate = application.getTemplate("Job");
        Value descriptiveProperty = jobTemplate.getField("Employee").getProperty("Descriptive");
        if (descriptiveProperty != null
                && descriptiveProperty.booleanValue())
        {
            showEmployee = false;
        }
        OfferHeader offUtil = new OfferHeader(offerHeader);
        Document project = offUtil.getProjectDocument();
        Project projectUtil = new Project(project);
        CollectionDocument jobs = projectUtil.getJobs(true, true);
        CollectionDocument tempJobs = new CollectionDocument(application);
        Projectile projectile                  = (Projectile) application.getComponentOfType(Projectile.class);
        ComputationCache recalculateCache = projectile.getComputationCache();

        for (int i = 0; i < jobs.getDocumentCount(); i++) {
            DocumentLink jobLink = jobs.getDocumentLink(i);

            boolean skipJob = false;
            // With the zero-amount option set, jobs with no positive EstimatedTime are dropped
            // from the choices.
            if (projectile.getSettings().getPreventZeroAmountPositions()) {
                Document jobDoc = jobLink.checkDocument();
                if (null != jobDoc) {
                    double estTime = jobDoc.doubleValue("EstimatedTime");
                    if (estTime <= 0.0) {
                        skipJob = true;
                    }
                }
            }

            if (!skipJob) {
                String caption = application.getCaption(jobLink, false);
                jobLink.setTempCaption(caption);
                tempJobs.addDocumentLink(jobLink);
            }
        }
        jobs = tempJobs;

        Document projectileConfig = projectile.getCustomization("Projectile");
        if (   projectileConfig.hasValue("SortIncludeJobs_ProcessNumber")
            && projectileConfig.booleanValue("SortIncludeJobs_ProcessNumber") ) {
            Sorting sorting = new Sorting(application);
            sorting.sort("ProcessNumber", true);
            jobs.getCollection().sort(sorting.getComparator(application));
        } else {
            jobs.getCollection().sort(application);
        }

        // setting to bill resource cost separately
        Document config = projectile.getCustomization("Projectile");
        // When resource cost is billed separately, it is left out of the estimated external cost
        // shown for each job.
        boolean ignoreResourceCost = false;
        if (   null != config
            && config.hasValue("BillResourceCostSeparately")
            && config.booleanValue("BillResourceCostSeparately")) {
            ignoreResourceCost = true;
        }
        
        CollectionDocument selection = new CollectionDocument(application, application.getCaption("Document", "AddOfferJobs"), false);
        for (int i = 0; i < jobs.getDocumentCount(); i++) {
            DocumentLink jobLink = jobs.getDocumentLink(i);
            String caption = application.getCaption(jobLink, false);
            Document job   = null;
            job   = jobLink.checkDocument();
            if (null != job) {
                Job jobUtil         = new Job(job);

                String estimatedTime = application.getCaption("System", "n/a");
                if (!job.get("EstimatedTime").isNull()) {
                    estimatedTime = job.stringValue("EstimatedTime") + " h";
                }
                // Unless the Employee field is descriptive, and therefore already part of the
                // caption, the employee name is appended.
                if (showEmployee) {
                    caption += " " + jobUtil.getEmployee().getDisplayName();
                }
                caption += " " + estimatedTime;
                jobLink.setTempCaption(caption);

                selection.addDocumentLink(jobLink);
                
                try {
                    double costs[] = ExternalJobPricing.getEstimatedExternalCost(job, projectile.getSettings(),
                                                                                 null, null, recalculateCache, ignoreResourceCost);
                    // CurrentAssessableCost is marked unchanged, so this display value does not
                    // leave the job marked as modified.
                    job.setValue("CurrentAssessableCost", costs[0]);
                    job.getValue("CurrentAssessableCost").setUnchanged();
                } catch (Exception ex) {
                    application.log(ex);
                }
            }
        }
        return selection;
    }

    public static CollectionDocument findBudgets(Document offerHeader, Application application) {
        OfferHeader offUtil = new OfferHeader(offerHeader);
        Document project = offUtil.getProjectDocument();
        Project projectUtil = new Project(project);
        CollectionDocument budgets = projectUtil.getActualBudgets(true);
        Sorting s = new Sorting(application);
        s.sort("Project", true);
        s.sort("Budget", true);
        budgets.sort(s.getComparator(application));
        CollectionDocument selection = new CollectionDocument(application, application.getCaption("Document", "AddOfferBudgets"));
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        for (int i = 0; i < budgets.getDocumentCount(); i++) {
            DocumentLink budgetLink = budgets.getDocumentLink(i);
            boolean skipBudget = false;
            if (projectile.getSettings().getPreventZeroAmountPositions()) {
                Document budgetDoc = budgetLink.checkDocument();
                if (null != budgetDoc) {
                    double amount = budgetDoc.doubleValue("BudgetExtern");
                    if (amount <= 0.0) {
                        skipBudget = true;
                    }
                }
            }
            if (!skipBudget) {
                String caption = application.getCaption(budgetLink, false);
                budgetLink.setTempCaption(caption);
                selection.addDocumentLink(budgetLink);
            }
        }
        return selection;
    }

    public static CollectionDocument findResourceItems(Document offerHeader, Application application) {
        OfferHeader offUtil = new OfferHeader(offerHeader);
        Document project = offUtil.getProjectDocument();
        Project projectUtil = new Project(project);
        CollectionDocument jobs = projectUtil.getJobs(true, true);
        CollectionDocument selection = new CollectionDocument(application, application.getCaption("Document", "AddInvoiceResources"));

        Map<DocumentLink, Double> resourceMap = new HashMap<DocumentLink, Double>();
        for (int i = 0; i < jobs.getDocumentCount(); i++) {
            Document job = jobs.getDocument(i);
            if (   job.hasValue("ResourceItem")
                && !job.get("ResourceItem").isNull()) {
                DocumentLink resourceLink = job.documentLinkValue("ResourceItem");
                double estimatedTime = job.doubleValue("EstimatedTime");
                // Estimated hours are summed per resource item across all jobs. Example: two jobs
                // of 3 h and 2 h on one item give 5 h times PriceExternal.
                if (resourceMap.containsKey(resourceLink)) {
                    double estimatedSum = resourceMap.get(resourceLink).doubleValue();
                    estimatedSum += estimatedTime;
                    resourceMap.put(resourceLink, new Double(estimatedSum));
                } else {
                    resourceMap.put(resourceLink, new Double(estimatedTime));
                }
            }
        }
        Iterator iterator = resourceMap.keySet().iterator();
        while (iterator.hasNext()) {
            DocumentLink resourceLink = (DocumentLink) iterator.next();
            resourceLink.setAccessControl(false);
            Document resourceDoc = null;
            try {
                resourceDoc = application.getDocument(resourceLink);
            } catch (AccessException ex) {

            } catch (DatastoreException ex) {
                application.log(ex);
            }
            if (null != resourceDoc) {
                double estimatedTime = resourceMap.get(resourceLink).doubleValue();
                DocumentLink resLink = new DocumentLink(resourceDoc);
                String caption = application.getCaption(resLink, false);
                caption += " " + StringUtils.printPrecision(estimatedTime, 2) + " h ";
                resLink.setTempCaption(caption);
                selection.addDocumentLink(resLink);
                resourceDoc.setValue("CurrentAssessableCost", estimatedTime * resourceDoc.doubleValue("PriceExternal"));
                resourceDoc.getValue("CurrentAssessableCost").setUnchanged();
            }
        }
        selection.getCollection().sort(application);
        return selection;
    }

    public static CollectionDocument findResourceUsages(Document offerHeader, Application application) {
        OfferHeader offUtil = new OfferHeader(offerHeader);
        Document project = offUtil.getProjectDocument();
        Project projectUtil = new Project(project);
        CollectionDocument selection = new CollectionDocument(application, application.getCaption("Document", "AddOfferResourceUsages"));
        selection = projectUtil.getActualResourceUsages(true);
        Query query = new Query();
        // Keeps only resource usages that pass the ActualTime filter against "0".
        query.addQueryExpression(new QueryExpression("ActualTime", (byte) 3, new Value("0")));
        selection = selection.filterDocuments(query);
        return selection;
    }

    public static CollectionDocument findItems(Document offerHeader, Application application) {
        Query query = new Query();
        query.setDocumentType("Item");
        CollectionDocument selection = new CollectionDocument(application, (application.getCaption("Document", "AddOfferItems")));
        selection.add(application.performQuery(query), false);
        selection.sort(application.getDescriptiveSorting());

        DateTime offerDate = offerHeader.dateValue("OfferDate");

        Document project = null;
        try {
            project = offerHeader.followLink("Project", false);
        } catch (Exception ex) {
            application.log(ex);
        }

        for (int i = 0; i < selection.getDocumentCount(); i++) {
            Document item = selection.getDocument(i);
            Item.ItemPriceUtil ipu = Item.getItemPrice(item, offerDate);
            double hours = 1.0;
            double sellingPrice = ipu.getSellingPrice();
            double conversionRate = 1.0;
            boolean multiCurrency2 = application.hasModule("MultiCurrency2");
            if (multiCurrency2 && (project != null)) {
                conversionRate = MultiCurrencyUtils.getConversionRate(project,
                                   item, offerDate, false);
            }
            // Items are valued for one hour at the selling price valid on the offer date. They are
            // converted into the project currency only when MultiCurrency2 is active and the
            // project loads.
            double externalCost = hours * sellingPrice * conversionRate;
            item.setValue("CurrentAssessableCost", externalCost);
            item.getValue("CurrentAssessableCost").setUnchanged();
        }
        return selection;
    }

    public static CollectionDocument findContracts(Document offerHeader, Application application) {
        Query query = Query.create("Contract");
        query.add(Query.exp("Project", "=", offerHeader.getValue("Project")));
        query.add(Query.or(Query.exp("Status", "=", new Value("Active")), Query.exp("Status", "=", new Value(ContractStatus.ACCEPTED.toString()))));
        CollectionDocument selection = new CollectionDocument(application, (application.getCaption("Document", "AddOfferContracts")));
        selection.add(application.performQuery(query), false);
        selection.sort(application.getDescriptiveSorting());

        for (int i = 0; i < selection.getDocumentCount(); i++) {
            Document contract = selection.getDocument(i);
            int periods = Contract.calculatePeriods(contract);
            // A contract with no counted periods is valued as one period, and its payment plan
            // invoice amounts are added to the result.
            double external = contract.doubleValue("Amount") * (periods > 0 ? periods : 1);
            for (Value link: contract.collectionValue("PaymentPlans")) {
                try {
                    Document paymentPlan = application.load(link.documentLinkValue());
                    external += paymentPlan.doubleValue("InvoiceAmount");
                } catch (DataNotFoundException ex) {
                    application.log(ex);
                }
            }
            contract.setValue("CurrentAssessableCost", external);
            contract.getValue("CurrentAssessableCost").setUnchanged();
        }
        return selection;
    }

    public static CollectionDocument findTickets(Document offerHeader, Application application) {
        Document project = null;
        try {
            project = offerHeader.followLink("Project", false);
        } catch (DataNotFoundException e) {
                application.log(e);
        } catch (AccessException e) {
                // Ok, then we don't have the rights
        }
        DocumentTemplate ticketTemplate = application.getTemplate("Ticket");
        CollectionDocument selection = new CollectionDocument(application,
                Loc.name("AddOfferTickets").toString(application), false);
        
        if (null != ticketTemplate && null != project) {
            Query query = Query.create(false, "Ticket");
            // Runs only when the project is loaded; otherwise no tickets are offered.
            query.add(Query.exp("Customer", "=", project.getValue("Customer")));
            query.add(Query.exp("Status", "=", new Value("20")));
            CollectionDocument queryResult = application.perform(query);
            
            for (Document ticket: queryResult) {
                boolean included = false;
                
                // Tickets already used as the source of a line on this offer are not offered
                // again.
                for (Value value: offerHeader.collectionValue("OfferLines")) {
                    try {
                        Document offerLine = application.load(value.documentLinkValue());
                    
                        if (   !offerLine.getValue("Source").isNull()
                            && offerLine.getValue("Source").equals(new Value(ticket))) {
                            included = true;
                            break;
                        }
                    } catch (DataNotFoundException e) {
                        application.log(e);
                    }
                }
                
                if ( !included ) {
                    selection.addDocument(ticket);
                }
            }
        }
        
        return selection;
    }

    /**
     * Prüft, ob die Analysefelder im Projekt ausgefüllt sind
     */
    public static boolean checkAnalysisFields(Document project, boolean showProject, List<String> exclude) {
        boolean valid   = true;
        boolean hasFields = true;
        
        // Subprojects are always treated as valid; only top-level projects are checked.
        if (J.notNull(project.getValue("ParentProject"))) {
            return valid;
        }

        // If the template lacks any non-excluded analysis field, nothing is validated and true is
        // returned.
        for (int f = 0; f < ANALYSIS_FIELDS.length; f++) {
            String field = ANALYSIS_FIELDS[f];
            
            if (   (exclude == null || !exclude.contains(field))
                && !project.hasValue(field)) {
                hasFields = false;
            }
        }

        if ( hasFields ) {
            // Only projects classified as "Project" are validated. Every empty non-excluded field
            // is marked invalid and makes the result false.
            if (   project.hasValue("ProjectClassification")
                && !project.getValue("ProjectClassification").isNull()
                && project.stringValue("ProjectClassification").equals("Project")) {
                
                DocumentValidity validity = new DocumentValidity(project);
                
                for (int f = 0; f < ANALYSIS_FIELDS.length; f++) {
                    String field = ANALYSIS_FIELDS[f];
                    
                    if (    (exclude == null || !exclude.contains(field))
                        && project.getValue(field).isNull()) {
                        valid = false;
                        
                        validity.invalidateField(field, (byte) 2, "NotNull");
                    }
                }
                
                // Showing the project is best effort; any error while displaying it is ignored.
                if (showProject && (validity != null)) {
                    project.setValidity(validity);
                    
                    try {
                        Application application = project.getApplication();
                        
                        project.getApplication().show(project);
                        
                        View pv = application.getCurrentView();

                        if (pv != null) {
                            pv.setViewValidity(validity);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        
        return valid;
    }
    
    /**
     * Aktualisiert Summen im Angebotskopf
     */
    public static void updateOffer(Document offer) {
        if (offer != null) {
            Application application           = offer.getApplication();
            CollectionDocument lines = new CollectionDocument(application);

            // If the lines cannot be read, the empty collection stays in place, so Amount and
            // OfferTotal are written as 0.
            try {
                OfferHeader offerUtil = new OfferHeader(offer);
                lines = offerUtil.getLines();
            } catch (Exception ignore) {}

            double sumNet  = 0.0;
            // gross = net * (100. + tax)/100
            for (int l = 0; l < lines.getDocumentCount(); l++) {
                Document line = lines.getDocument(l);
                sumNet  += line.doubleValue("AmountExternal");
            }

            offer.setValue("Amount", sumNet);

            double taxAmountDouble = 0.0;
            if ( !offer.getValue("ValueAddedTax").isNull() ) {
                DocumentLink vatLink = offer.documentLinkValue("ValueAddedTax");
                vatLink.setAccessControl(false);
                Document vat = null;
                try {
                    vat = application.getDocument(vatLink);
                } catch (DatastoreException ex) {
                    application.handleException(ex);
                } catch (AccessException ex) {
                    application.handleException(ex);
                }
                if (null != vat) {
                    Value taxAmount = vat.getValue("TaxAmount");
                    taxAmountDouble = taxAmount.doubleValue();
                }
            }

            // Gross is net times (100 + rate) / 100. Example: a net of 1000 at a TaxAmount of 19
            // gives 1190. With no VAT link or an unreadable one, the rate stays 0 and gross equals
            // net.
            double sumGros = sumNet * ((100. + taxAmountDouble) / 100.);
            // OfferTotal is rounded to 6 decimals; Amount is stored unrounded.
            offer.setValue("OfferTotal", Value.round(sumGros, 6));
            try {
                offer.save(true, false);
            } catch (Exception ex) {
                application.log(ex);
            }

        }
    }

    public static Document CreateInvoiceFromOffer(Application application, Document offer, ValueList offerLines, boolean stateInvoicing) {
        Document newInvoice = null;
        if (offer != null) {
            String headerType = offer.getType();
            if (headerType.equals("OfferHeader")) {
                newInvoice = application.createDocument("InvoiceHeader");

                try {
                    Value generateDescriptionOnBilling = newInvoice.getProperty("Description", "GenerateDescriptionOnBilling");
                    if ( generateDescriptionOnBilling == null
                      || !generateDescriptionOnBilling.booleanValue() ) {
                        newInvoice.setValue("Description", offer.get("Description") );
                    }
                    newInvoice.setValue("Project", offer.get("Project") );
                    newInvoice.setValue("InvoiceAmount", offer.get("Amount") );
                    newInvoice.setValue("ValueAddedTax", offer.get("ValueAddedTax") );
                    newInvoice.setValue("InvoiceTotal", offer.get("OfferTotal") );
                    newInvoice.setValue("Employee", offer.get("Employee") );
                    newInvoice.setValue("Offer", new Value( new DocumentLink(offer) ));
                    newInvoice.setValue("InvoiceDate", new Value( new DateTime() ) );
                    newInvoice.setValue("Rate", offer.get("Rate"));
                    newInvoice.setValue("Note", offer.get("Note"));
                    if (stateInvoicing) {
                        newInvoice.setValue("BillingPeriod", new Value("Service"));
                    } else {
                        newInvoice.setValue("BillingPeriod", new Value("Fixed Price based on Offer"));
                    }

                    if (offer.hasValue("Project") &&
                        J.notNull(offer.getValue("Project"))) {
                        Document project = null;
                        try {
                            project = offer.followLink("Project", false);
                        } catch (AccessException e) {
                            application.log(e);
                        }
                        if (project != null) {
                            if (J.notNull(project.getValue("Customer"))) {
                                Value customer = project.getValue("Customer");
                                if (newInvoice.hasValue("Customer")) {
                                    newInvoice.setValue("Customer", customer);
                                }
                                if (newInvoice.hasValue("InvoiceAddress")) {
                                    CollectionDocument address = new CollectionDocument(application);
                                    Query query = new Query();
                                    query.setDocumentType("Address");
                                    query.add(Query.exp("Customer", "=", customer));
                                    // The first customer address of type "Fakturaanschrift"
                                    // becomes the invoice address; with none, the field stays
                                    // empty.
                                    query.add(Query.exp("AddressType", "=", new Value("Fakturaanschrift")));
                                    address = application.perform(query);
                                    if (address.getDocumentCount() > 0) {
                                        newInvoice.setValue("InvoiceAddress", address.getDocumentLink(0));
                                    }
                                }
                            }
                        }
                    }

                    // The invoice is saved once before any lines are created, so it can be linked
                    // from them, and saved again at the end with the collected InvoiceLines.
                    newInvoice.save(true);
                } catch (DataNotFoundException ex) {
                    application.log(ex);
                } catch (DatastoreException ex) {
                    application.handleException(ex);
                } catch (ApplicationException e) {
                    application.log(e);
                }

                ValueList allLines;
                // A given line list restricts invoicing to those lines; null means all of the
                // offer's lines.
                if (offerLines != null) {
                    allLines = offerLines;
                } else {
                    allLines = offer.collectionValue("OfferLines");
                }
                
                for (int i = 0; i < allLines.size(); i++) {
                    Document newInvoiceLine = application.createDocument("InvoiceLine");
                    Value oldLineKey = new Value(allLines.get(i).documentLinkValue());
                    DocumentLink link = oldLineKey.documentLinkValue();
                    Document oldLineDoc = null;
                    boolean save = true;
                    try {
                        oldLineDoc = application.getDocument(link);
                    } catch (DatastoreException ex) {
                        application.handleException(ex);
                    } catch (AccessException ex) {
                        application.handleException(ex);
                    }
                    if (oldLineDoc != null) {
                        try {
                            Document source = null;
                            if (J.notNull(oldLineDoc.getValue("Source"))) {
                                source = oldLineDoc.followLink("Source", false);
                            }
                                
                            if (stateInvoicing && source != null && source.getType().equals("Project")) {
                                Document newestState = State.getBillableState(application, source);
                                if (newestState != null) {
                                    // For project sources under state invoicing, the invoice line
                                    // is built from the newest billable state; if there is none,
                                    // save is cleared and the line is left out of the invoice.
                                    newInvoiceLine = new InvoiceLine(newInvoice, newestState, (byte) 19).getDocument();
                                    newInvoiceLine.setValue("Invoice", new Value(new DocumentLink(newInvoice)));
                                    newInvoiceLine.setValue("Description", oldLineDoc.getValue("Description"));
                                    newInvoiceLine.setValue("Cost", oldLineDoc.getValue("Cost"));
                                    newInvoiceLine.setValue("Note", oldLineDoc.getValue("Note"));
                                    newInvoiceLine.setValue("Source", source.createDocumentLink());
                                } else {
                                    save = false;
                                }
                            } else {
                                newInvoiceLine.setValue("Invoice", new Value(new DocumentLink(newInvoice)));
                                newInvoiceLine.setValue("Description", new Value( oldLineDoc.get("Description") ) );
                                newInvoiceLine.setValue("AmountExternalOriginal", new Value( oldLineDoc.get("AmountExternalOriginal")));
                                newInvoiceLine.setValue("TradeDiscount", new Value( oldLineDoc.get("TradeDiscount")));
                                newInvoiceLine.setValue("AmountExternal", new Value( oldLineDoc.get("AmountExternal") ) );
                                newInvoiceLine.setValue("Hours", new Value( oldLineDoc.get("Hours") ) );
                                newInvoiceLine.setValue("AmountInternal", new Value( oldLineDoc.get("AmountInternal") ) );
                                newInvoiceLine.setValue("Cost", new Value( oldLineDoc.get("Cost") ) );
                                newInvoiceLine.setValue("Note", new Value(oldLineDoc.get("Note")));
                                if (!oldLineDoc.get("Source").isNull()) {
                                    newInvoiceLine.setValue("Source", new Value(oldLineDoc.get("Source")));
                                }
                            }
                        } catch (DataNotFoundException e) {
                            application.log(e);
                        } catch (AccessException e) {
                            application.log(e);
                        } catch (Exception e) {
                            application.log(e);
                        }

                        if (save) {
                            if (   newInvoiceLine.hasValue("AdditionalCostPos")
                                && oldLineDoc.hasValue("AdditionalCostPos")) {
                                newInvoiceLine.setValue("AdditionalCostPos", oldLineDoc.getValue("AdditionalCostPos"));
                            }
                            
                            try {
                                // The offer line is linked back to the invoice line it produced.
                                // This is saved before the invoice line itself.
                                if (oldLineDoc.hasValue("OfferBillingDocument")) {
                                    oldLineDoc.setValue("OfferBillingDocument", newInvoiceLine.createDocumentLink());
                                    oldLineDoc.save(true);
                                }
                                newInvoiceLine.save(true);
                                newInvoice.collectionValue("InvoiceLines").add(new Value(new DocumentLink(newInvoiceLine)));
                            } catch (DataNotFoundException ex) {
                            } catch (DatastoreException ex) {
                                application.handleException(ex);
                            } catch (ApplicationException e) {
                                application.log(e);
                            }
                        }
                    }
                }

                try {
                    newInvoice.save(true);
                } catch (DataNotFoundException ex) {
                    application.log(ex);
                } catch (DatastoreException ex) {
                    application.handleException(ex);
                } catch (ApplicationException e) {
                    application.log(e);
                }
            }
        }

        return newInvoice;
    }
    
    public static void duplicateOffer(Document offerHeader, Application application) throws Exception {
        Document newOffer   = new Document(offerHeader, false , false);
        
        // The AfterCreate action runs on the copy before it is numbered and saved; a failure there
        // is reported and duplication goes on.
        Value afterCreate = newOffer.getProperty("AfterCreate");
        if (afterCreate != null) {
            try {
                application.performDocumentAction(newOffer, afterCreate.stringValue());
            } catch (Exception ex) {
                ExceptionFormatter.handle(application, ex);
            }
        }
        
        try {
            newOffer.autoNumber("Offer");
            
            newOffer.autoNumber("Description");
            // reset the line collection; the lines are copied below
            newOffer.setValue("OfferLines", new Value((byte)7));
            
            // copy subdocument fields from the original offer
            String[] subDocFields = {"Milestones", "ReferencedDocuments", "CollaborationDuties", "EffectedServices"};
            for (String subDocField : subDocFields) {
                if (newOffer.hasValue(subDocField)) {
                    newOffer.setValue(subDocField, offerHeader.getValue(subDocField));
                }
            }

            Value addLettersOnCancel = offerHeader.getProperty("Description", "AddLettersOnCancel");
            Value addVersionOnCancel = offerHeader.getProperty("Description", "AddVersionOnCancel");
            if (   addLettersOnCancel != null
                && addLettersOnCancel.booleanValue()
                && !offerHeader.getValue("Description").isNull()) {
                
                String descr = offerHeader.stringValue("Description").trim();
                String lastCharacter = "";
                if (descr != null && !descr.equals("")) {
                    // For a description ending in a letter, that letter is bumped by one, so
                    // "Offer A" becomes "Offer B"; any other ending gets " B" appended. A final
                    // "z" steps to the next character code, not back to "a".
                    lastCharacter = descr.substring(descr.length()-1);
                    char ch = lastCharacter.charAt(0);
                    if ( Character.isLetter(ch) ) {
                        ch++;
                        descr = descr.substring(0, descr.length()-1) + ch;
                    } else {
                        descr = descr + " B";
                    }
                }
                newOffer.setValue("Description", descr);
            }

            if (   addVersionOnCancel != null
                && addVersionOnCancel.booleanValue()
                && !offerHeader.getValue("Description").isNull()) {
                
                String descr = offerHeader.stringValue("Description").trim();
                String lastCharacter = "";
                if (descr != null && !descr.equals("")) {
                    lastCharacter = descr.substring(descr.length()-1);
                    char ch = lastCharacter.charAt(0);
                    // Only a trailing digit is bumped, so "Offer 2" becomes "Offer 3"; a final "9"
                    // becomes the next character code, ':', not "10". When both letter and version
                    // flags are set, this block runs second and wins.
                    if ( Character.isDigit(ch) ) {
                        ch++;
                        descr = descr.substring(0, descr.length()-1) + ch;
                    }
                }
                newOffer.setValue("Description", descr);
            }

            if (   offerHeader.hasValue("OriginalOffer")
                && offerHeader.getProperty("OriginalOffer", "SetAtDuplicateOffer", new Value(true)).booleanValue()
                ) {
                newOffer.setValue("OriginalOffer", new Value(new DocumentLink(offerHeader)));
            }

            // Any field flagged CopyFromCancelledToNew is copied last and overrides values set
            // above, including the bumped description.
            for (String name : offerHeader.names()){
                Value copyProperty = offerHeader.getProperty(name, "CopyFromCancelledToNew");
                if ( copyProperty != null
                  && copyProperty.booleanValue()) {
                    newOffer.setValue(name, offerHeader.getValue(name));
                }
            }

            newOffer.save(true);
            
        } catch (DataNotFoundException ex) {
        } catch (DatastoreException ex) {
            application.handleException(ex);
        }

        // duplicate grouping positions
        Map<Value, Value>[] groupings = GroupingPositionsUtils.copyGroupingDocs(offerHeader, newOffer);
        Map<Value, Value> newOfferBlocks = groupings[0];
        Map<Value, Value> newOfferGroupingPositions = groupings[1];

        // copy offer lines to the new offer
        ValueList offerLines = offerHeader.collectionValue("OfferLines");
        for (int i = 0; i < offerLines.size(); i++) {
            Value linkVal = new Value(offerLines.get(i).documentLinkValue());
            DocumentLink link = linkVal.documentLinkValue();
            link.setAccessControl(false);
            Document oldLineDoc = null;
            try {
                oldLineDoc = application.getDocument(link);
            } catch (DatastoreException ex) {
                application.handleException(ex);
            } catch (AccessException ex) {
                application.handleException(ex);
            }
            if (oldLineDoc != null) {
                Document newOfferLine = new Document(oldLineDoc, false, false);

                // clear the grouping links until the copied groupings are assigned below
                if (newOfferLine.hasValue(DocumentType.OFFER_BLOCK)) {
                    newOfferLine.setValue(DocumentType.OFFER_BLOCK, new Value((byte) 8));
                }
                if (newOfferLine.hasValue(DocumentType.OFFER_GROUPING_POSITION)) {
                    newOfferLine.setValue(DocumentType.OFFER_GROUPING_POSITION, new Value((byte) 8));
                }
                // Notifications are switched off while the line is re-parented to the new offer,
                // so assigning the link fires no change handlers against a line that is not yet
                // saved.
                newOfferLine.setNotifyOn(false);
                newOfferLine.setValue("Offer", new Value(new DocumentLink(newOffer)));
                newOfferLine.setNotifyOn(true);

                try {

                    // The first save persists the copied line before amounts and groupings are
                    // set; the amounts are then written again, so values altered by the save are
                    // overwritten with the original line's amounts.
                    newOfferLine.save(true);

                    newOfferLine.setValue("AmountExternal", new Value(oldLineDoc.get("AmountExternal")));
                    newOfferLine.setValue("AmountInternal", new Value(oldLineDoc.get("AmountInternal")));

                    if (J.isNull(oldLineDoc.getValue("TradeDiscount"))) {
                        newOfferLine.setNotifyOn(false);
                        newOfferLine.setValue("TradeDiscount",
                                new Value((byte) 2));
                         newOfferLine.setNotifyOn(true);
                    }
                    
                    
                    if ( newOfferLine.hasValue(DocumentType.OFFER_BLOCK) ) {
                        // Maps the old block link to the copied block; a line whose block has no
                        // entry in the map gets the null that get() returns.
                        newOfferLine.setValue(DocumentType.OFFER_BLOCK,
                                newOfferBlocks.get(oldLineDoc.getValue(DocumentType.OFFER_BLOCK)) );
                    }

                    if ( newOfferLine.hasValue(DocumentType.OFFER_GROUPING_POSITION) ) {
                        newOfferLine.setValue(DocumentType.OFFER_GROUPING_POSITION,
                                newOfferGroupingPositions.get(oldLineDoc.getValue(DocumentType.OFFER_GROUPING_POSITION)));
                    }

                    if ( newOfferLine.hasValue("SurchargePosition") ) {
                        newOfferLine.setValue("SurchargePosition", oldLineDoc.getValue("SurchargePosition"));
                    }

                    if ( newOfferLine.hasValue("CompOfferLine") ) {
                        newOfferLine.setValue("CompOfferLine", oldLineDoc.getValue("CompOfferLine"));
                    }

                    for (String name : oldLineDoc.names()) {
                        Value copyProperty = oldLineDoc.getProperty(name, "CopyFromCancelledToNew");
                        if (copyProperty != null
                                && copyProperty.booleanValue()) {
                            newOfferLine.setValue(name, oldLineDoc.getValue(name));
                        }
                    }

                    newOfferLine.save(true);

                } catch (DataNotFoundException ex) {
                } catch (DatastoreException ex) {
                    application.handleException(ex);
                }
            }
        }
        
        if (offerHeader.hasValue("ServicesOffer")) {
            ValueList serviceLines = offerHeader.collectionValue("ServicesOffer");
            for (int i = 0; i < serviceLines.size(); i++) {
                Value linkVal = new Value(serviceLines.get(i).documentLinkValue());
                DocumentLink link = linkVal.documentLinkValue();
                link.setAccessControl(false);
                Document oldLineDoc = null;
                try {
                    oldLineDoc = application.getDocument(link);
                } catch (DatastoreException ex) {
                    application.handleException(ex);
                } catch (AccessException ex) {
                    application.handleException(ex);
                }
                if (oldLineDoc != null) {
                    Document newServiceLine = new Document(oldLineDoc, false, false);
                    newServiceLine.setNotifyOn(false);
                    newServiceLine.autoNumber("ID");
                    newServiceLine.setValue("OfferHeader", new Value(new DocumentLink(newOffer)));
                    newServiceLine.setNotifyOn(true);

                    try {
                        newServiceLine.save(true);
                    } catch (DataNotFoundException ex) {
                    } catch (DatastoreException ex) {
                        application.handleException(ex);
                    }
                }
            }
        }

        if (offerHeader.hasValue("DateOfferCreation")) {
            // Set only after the line copies, so the new offer's creation date is the moment of
            // duplication rather than the copied value; the offer is saved a second time for this.
            newOffer.set("DateOfferCreation", new DateTime());
            newOffer.save(true);
        }

        newOffer.reload();
        application.showDocument(newOffer);
    }
    
    /**
     * Erstellt eine Ausgleichsposition
     */
    public static void createCompPosition(Document offerHeader, View view) {
        Application application = view.getApplication();
        // Both figures are recalculated with age 0, so the sums read below are current and not
        // cached values.
        offerHeader.recalculateFigure("OfferValue", new FigureAgeDefinition(0.0), false, true, true);
        offerHeader.recalculateFigure("OfferLinesSum", new FigureAgeDefinition(0.0), false, true, true);

        double sumServices  = Value.round(offerHeader.doubleValue("OfferValue"), 2);
        double sumPositions = Value.round(offerHeader.doubleValue("OfferLinesSum"), 2);
        
        ValueList services = offerHeader.collectionValue("ServicesOffer");
        
        // With no service lines, the target sum equals the position sum, so no compensation is
        // created and any existing one is removed.
        if (services.size() < 1) {
            sumServices = sumPositions;
        }
        
        Query query = Query.create(false, "OfferLine");
        query.add("Offer", "=", new Value(offerHeader.createDocumentLink()));
        query.add("CompOfferLine", "=", new Value(true) );

        Document compensationPosition   = null;
        CollectionDocument result       = application.performQuery(query);

        if (result.getDocumentCount() > 0) {
            compensationPosition = result.getDocument(0);
        }
        
        boolean actionsActivated = offerHeader.getDatastore().actionsActivated();
            
        // Values within 0.005 count as equal, which matches the 2-decimal rounding above. A
        // difference creates or updates the compensation line; no difference deletes an existing
        // one.
        if (!MathUtils.equal(sumServices, sumPositions, 0.005)) {
            // Example: services 1000.00 and positions 950.00 give a compensation amount of 50.00;
            // a negative result lowers the total.
            double diff = sumServices-sumPositions;    
            
            if (compensationPosition != null) {
                compensationPosition.setValue("AmountExternal", diff);
                compensationPosition.setValue("AmountExternalOriginal", diff);
            
                try {
                    compensationPosition.save(true, false);
                } catch (Exception ex) {
                    application.log(ex);
                }
                
                OfferHeader.updateOffer(offerHeader);
            } else {
                CostManager costManager = CostManager.getInstance();
                
                compensationPosition = application.create("OfferLine");

                compensationPosition.setValue("Offer", offerHeader.createDocumentLink());
                compensationPosition.setValue("CompOfferLine", true);
                compensationPosition.setValue("Hours", 1.0);
                compensationPosition.setValue("Description", 
                        application.getCaption("Application", "Position to compensate for offer differences"));
                compensationPosition.setValue("AmountExternal", diff);
                compensationPosition.setValue("AmountExternalOriginal", diff);

                compensationPosition.setValue("AmountInternal", 0.0);
                compensationPosition.setValue("Cost", new Value(costManager.getProjectCost(application)));
                
                // Datastore actions are switched off while the compensation line is saved and
                // linked, so that backend actions do not fire in between. The previous state is
                // restored on both the error path and the normal path.
                offerHeader.getDatastore().activateActions(false);
            
                try {
                    compensationPosition.save(true, false);
                    // Adds the link only if it is not already present, so calling this again never
                    // lists the compensation line twice.
                    if (!offerHeader.collectionValue("OfferLines").contains(new Value(compensationPosition.createDocumentLink()))) {
                        offerHeader.collectionValue("OfferLines").add(new Value(compensationPosition.createDocumentLink()));
                        offerHeader.save(true, false);
                    }
                    OfferHeader.updateOffer(offerHeader);
                } catch (Exception ex) {
                    application.log(ex);
                    offerHeader.getDatastore().activateActions(actionsActivated);
                }
                offerHeader.getDatastore().activateActions(actionsActivated);
            }
        } else {
            if (compensationPosition != null) {
                offerHeader.getDatastore().activateActions(false);

                try {
                    offerHeader.collectionValue("OfferLines").remove(new Value(compensationPosition.createDocumentLink()));
                    offerHeader.save(true, false);
                    compensationPosition.delete(true, true, "Shredder");
                    OfferHeader.updateOffer(offerHeader);
                } catch (Exception ex) {
                    application.log(ex);
                    offerHeader.getDatastore().activateActions(actionsActivated);
                }
                offerHeader.getDatastore().activateActions(actionsActivated);
            }
        }
    }
    public static void createSurchargePosition(Application application, Document offerLine, boolean update) {
        DocumentTemplate offerLineTemplate = application.getTemplate("OfferLine");
        if ( offerLineTemplate.hasValue("SurchargeLine") ) {

            Document offer = null;
            try {
                offer = offerLine.followLink("Offer", false);
            } catch (Exception ex) {
                application.log(ex);
            }

            if ( null != offer
              && !offer.getValue("Project").isNull()) {
                try {
                    Document project = offer.followLink("Project", false);

                    if (  null != project
                       && project.hasValue("SurchargeFixedPrice")
                       && !project.getValue("SurchargeFixedPrice").isNull()) {
                        Datastore ds = application.getDatastore("Default");
                        boolean activate = ds.actionsActivated();

                        double offerSum = 0.0; 
                        Document surchargePosition = null;
                        double surcharge = project.doubleValue("SurchargeFixedPrice"); // prozentual
                        Query query = Query.create(false, "OfferLine");
                        query.add("Offer", "=", new Value(offer.createDocumentLink()));

                        CollectionDocument allLines = application.performQuery(query);
                        for (Document line : allLines) {
                            // If several lines are flagged SurchargeLine, the last one found is
                            // the one treated as the surcharge position.
                            if (line.booleanValue("SurchargeLine")) {
                                surchargePosition = line;
                            } else {
                                offerSum += line.doubleValue("AmountExternal");
                            }
                        }

                        boolean create = true;
                        // SurchargeFixedPrice is a percentage of the non-surcharge line amounts.
                        // Example: lines totalling 2000 with a surcharge of 5 give 100.00 after
                        // rounding to 2 decimals.
                        double surchargeAmount = offerSum * (surcharge / 100.0);
                        surchargeAmount = Value.round(surchargeAmount, 2);

                        // In update mode the existing surcharge line is edited in place. Otherwise
                        // it is deleted and recreated only when the amount changed; an unchanged
                        // amount leaves it as is.
                        if ( update && surchargePosition != null ) {
                            surchargePosition.setValue("AmountExternal", surchargeAmount);
                            surchargePosition.setValue("AmountInternal", surchargeAmount);
                            try {
                                ds.activateActions(false);
                                surchargePosition.save(true, false);
                            } catch (Exception ex) {
                                application.log(ex);
                            } finally {
                                ds.activateActions(activate);
                            }
                        } else {
                            if ( surchargePosition != null ) {
                                double surchargeAmountOld = surchargePosition.doubleValue("AmountExternal");
                                // The exact double comparison is valid here because both sides are
                                // rounded to 2 decimals by the same routine.
                                if ( surchargeAmountOld != surchargeAmount ) {
                                    try {
                                        ds.activateActions(false);
                                        try {
                                            surchargePosition.delete(true, true, "Shredder");
                                        } catch (Exception ex) {
                                            application.log(ex);
                                        }
                                    } finally {
                                        ds.activateActions(activate);
                                    }
                                } else {
                                    // Keine Änderung
                                    create = false;
                                }
                            }
                            if ( create ) {
                                // A new surcharge line is created only for a positive amount, so a
                                // zero or negative sum leaves the offer with no surcharge line.
                                if ( surchargeAmount > 0.0 ) {
                                    surchargePosition = application.create("OfferLine");
                                    surchargePosition.setValue("Offer", offer.createDocumentLink());
                                    surchargePosition.setValue("Description", 
                                            application.getCaption("Application", "Surcharge"));
                                    surchargePosition.setValue("AmountExternal", surchargeAmount);
                                    surchargePosition.setValue("AmountInternal", surchargeAmount);
                                    surchargePosition.setValue("Cost", 
                                            CostManager.getInstance().getProjectCost(application));
                                    surchargePosition.setValue("SurchargeLine", true);
                                    
                                    try {
                                        surchargePosition.save(true, false);
                                    } catch (Exception ex) {
                                        application.log(ex);
                                    }
                                }
                            }
                        }
                        
                        // Redisplays an open view of the offer so that the changed lines show up.
                        View viewOffer = application.getViewManager().getViewForDocument(offer.createDocumentLink());
                        if (viewOffer != null) {
                            viewOffer.redisplay(true);
                        }
                    }
                } catch (Exception ex) {
                    application.log(ex);
                }
            }
        }
    }
    
    public static Document createConfirmation(Document offerHeader, final String state) throws ApplicationException, DatastoreException {
        //Create confirmation (document type: ConfirmationHeader)
        Application application                         = offerHeader.getApplication();
        DocumentTemplate confirmationTemplate           = application.getTemplate("ConfirmationHeader");
        
        // When only one confirmation per project is allowed and another already exists, a warning
        // is logged and null is returned; nothing is created and the offer is left unchanged.
        Value oneConfirmationPerProject                 = confirmationTemplate.getField("Confirmation").getProperty("OneDocumentPerProject");
        if ( oneConfirmationPerProject != null && oneConfirmationPerProject.booleanValue() ) {
            
            boolean hasOtherConfirmations               = BackendListener_ConfirmationHeader.checkForOtherConfirmations(offerHeader);
            if ( hasOtherConfirmations ) {
                String message =  application.getCaption("Validity", "There is already one confirmation which belongs to this project");
                application.logWarn(message);
                return null;
            }
        }
        
        boolean blockAfterCreation = false;
        Value blockAccess = confirmationTemplate.getField("ConfirmationStatus").getProperty("BlockAccess");
        if ( blockAccess != null && blockAccess.booleanValue() ) {
            blockAfterCreation = true;
        }

        Document newConfirmation = application.createDocument("ConfirmationHeader");
        try {
            newConfirmation.setValue("Description", offerHeader.get("Description") );
            newConfirmation.setValue("Project", offerHeader.get("Project") );
            newConfirmation.setValue("Amount", offerHeader.get("Amount") );
            newConfirmation.setValue("ValueAddedTax", offerHeader.get("ValueAddedTax") );
            newConfirmation.setValue("ConfirmationTotal", offerHeader.get("OfferTotal") );

            if (offerHeader.hasValue("Amount2") && newConfirmation.hasValue("Amount2")) {
                newConfirmation.setValue("Amount2", offerHeader.get("Amount2") );
            }
            if (offerHeader.hasValue("OfferTotal2") && newConfirmation.hasValue("ConfirmationTotal2")) {
                newConfirmation.setValue("ConfirmationTotal2", offerHeader.get("OfferTotal2") );
            }

            if (newConfirmation.getValue("Employee").isNull()) {
                newConfirmation.setValue("Employee", offerHeader.get("Employee") );
            }
            if (newConfirmation.getProperty("ConfirmationDate", "SetTodayAtCreation", new Value(true)).booleanValue()) {
                newConfirmation.setValue("ConfirmationDate", application.getLocalTime().now() );
            }
            newConfirmation.setValue("Rate", offerHeader.get("Rate") );
            newConfirmation.setValue("Note", offerHeader.get("Note"));
            if ( newConfirmation.hasValue("OriginalOffer") ) {
                newConfirmation.setValue("OriginalOffer", new Value(new DocumentLink(offerHeader)));
            }

            if ( blockAfterCreation ) {
                newConfirmation.setValue("ConfirmationStatus", ConfirmationStatus.NO_CONFIRMATION_BLOCKED.toString());
            }
         
            if (offerHeader.hasValue("PaymentTerms")) {
                DocumentTemplate template = application.getTemplate("OfferHeader");
                if (template != null) {
                    DocumentField field = template.getField("PaymentTerms");
                    if (field != null) {
                        Value paymentTermsProperty = field.getProperty("InitializeConfirmationPaymentTerms");
                        if (paymentTermsProperty != null
                                && (!paymentTermsProperty.isNull())
                                && paymentTermsProperty.booleanValue()
                                && newConfirmation.hasValue("PaymentTerms")) {
                            newConfirmation.setValue("PaymentTerms", offerHeader.getValue("PaymentTerms"));
                        }
                    }
                }
            }

            // Offer fields flagged CopyToConfirmation are copied only into persistent fields that
            // the confirmation has. This runs after the explicit assignments, so it can override
            // them.
            for (String name : offerHeader.names()) {
                Value copyToConfirmationProperty = offerHeader.getProperty(name, "CopyToConfirmation");
                boolean copyToConfirmation = ((copyToConfirmationProperty != null) && (copyToConfirmationProperty.booleanValue()));
                int index = newConfirmation.getIndex(name);
                if ( copyToConfirmation
                  && newConfirmation.hasValue(name)
                  && newConfirmation.isPersistent(index)) {
                    newConfirmation.setValue(name, offerHeader.getValue(name));
                }
            }

            newConfirmation.save(true);

        } catch (DataNotFoundException ex) {
        } catch (DatastoreException ex) {
            application.handleException(ex);
        }
        
        Map<Value, Value> confirmationGroupings = new HashMap<Value, Value>();
        if (offerHeader.hasValue("OfferGroupingPositions")) {
            ValueList offerGroupingPositions = offerHeader.collectionValue("OfferGroupingPositions");
            for (Value offerGroupingPositionLink : offerGroupingPositions) {
                Document offerGroupingPosition    = application.load(offerGroupingPositionLink.documentLinkValue());
                Document newConfirmationGroupingPosition = application.createDocument(DocumentType.CONFIRMATION_GROUPING_POSITION);
                newConfirmationGroupingPosition.setValue("Confirmation", new Value(newConfirmation));
                
                for (String name : offerGroupingPosition.names()) {
                    Value copyToConfirmationProperty = offerGroupingPosition.getProperty(name, "CopyToConfirmation");
                    boolean copyToConfirmation = ((copyToConfirmationProperty != null) && (copyToConfirmationProperty.booleanValue()));
                    int index = newConfirmationGroupingPosition.getIndex(name);
                    if ( copyToConfirmation
                      && newConfirmationGroupingPosition.hasValue(name)
                      && newConfirmationGroupingPosition.isPersistent(index)) {
                        newConfirmationGroupingPosition.setValue(name, offerGroupingPosition.getValue(name));
                    }
                }

                newConfirmationGroupingPosition.save(true);
                // Keys are the offer grouping position links, so lines below find their copied
                // grouping through the offer line's OFFER_GROUPING_POSITION value.
                confirmationGroupings.put(offerGroupingPositionLink, new Value(newConfirmationGroupingPosition));
            }
        }

        //copy offer lines to new confirmation
        ValueList offerLines = offerHeader.collectionValue("OfferLines");
        for (int i = 0; i < offerLines.size(); i++) {
            Document newConfirmationLine = application.createDocument("ConfirmationLine");
            Value oldLineKey = new Value(offerLines.get(i).documentLinkValue());
            DocumentLink link = oldLineKey.documentLinkValue();
            link.setAccessControl(false);
            Document oldLineDoc = null;
            try {
                oldLineDoc = application.getDocument(link);
            } catch (DatastoreException ex) {
                    application.handleException(ex);
            } catch (AccessException ex) {
                    application.handleException(ex);
            }
            if (oldLineDoc != null) {
                newConfirmationLine.setValue("Confirmation", new Value(new DocumentLink(newConfirmation)));

                // A Budget that is the source of a line is re-pointed to the new confirmation; a
                // missing access right is silently skipped.
                if (oldLineDoc.get("Source").documentLinkValue() != null) {
                    newConfirmationLine.setValue("Source", new Value(oldLineDoc.get("Source")));
                    try {
                        Document sourceDoc = oldLineDoc.followLink("Source", false);
                        if ( null!= sourceDoc
                                && sourceDoc.getType().equals("Budget")
                                && sourceDoc.hasValue("ConfirmationHeader")) {
                            sourceDoc.setValue("ConfirmationHeader", newConfirmation.createDocumentLink());
                            sourceDoc.save(true, false);
                        }
                    } catch (DatastoreException ex) {
                        application.log(ex);
                    } catch (AccessException ex) {
                    }
                }

                newConfirmationLine.setValue("Description", new Value(oldLineDoc.get("Description")));
                newConfirmationLine.setValue("AmountExternal", new Value(oldLineDoc.get("AmountExternal") ) );
                newConfirmationLine.setValue("Hours", new Value(oldLineDoc.get("Hours")));
                newConfirmationLine.setValue("AmountInternal", new Value(oldLineDoc.get("AmountInternal")));
                newConfirmationLine.setValue("Cost", new Value(oldLineDoc.get("Cost")));
                newConfirmationLine.setValue("Note", new Value(oldLineDoc.get("Note")));
                if (application.hasModule(HOAIModule.MODULE_NAME)) {
                    newConfirmationLine.setValue("AdditionalCosts", new Value(oldLineDoc.get("AdditionalCosts")));
                    newConfirmationLine.setValue("Fee", new Value(oldLineDoc.get("Fee")));
                    newConfirmationLine.setValue("ProportionService", new Value(oldLineDoc.get("ProportionService")));
                    newConfirmationLine.setValue("PLAdduce", new Value(oldLineDoc.get("PLAdduce")));
                }
                if (oldLineDoc.hasValue("AmountExternal2") && newConfirmationLine.hasValue("AmountExternal2")) {
                    newConfirmationLine.setValue("AmountExternal2", new Value(oldLineDoc.get("AmountExternal2")));
                }

                for (String name : oldLineDoc.names()) {
                    Value copyToConfirmationProperty = oldLineDoc.getProperty(name, "CopyToConfirmation");
                    boolean copyToConfirmation = ((copyToConfirmationProperty != null) && (copyToConfirmationProperty.booleanValue()));
                    int index = newConfirmationLine.getIndex(name);
                    if ( copyToConfirmation
                      && newConfirmationLine.hasValue(name)
                      && newConfirmationLine.isPersistent(index)) {
                        newConfirmationLine.setValue(name, oldLineDoc.getValue(name));
                    }
                }

                try {
                    newConfirmationLine.save(true);

                    // Amounts are written again after the first save, so values changed by the
                    // save do not replace the offer line's amounts.
                    newConfirmationLine.setValue("AmountExternal", new Value(oldLineDoc.get("AmountExternal")));
                    newConfirmationLine.setValue("AmountInternal", new Value(oldLineDoc.get("AmountInternal")));
                    if (newConfirmationLine.hasValue("OriginalOfferLine") ) {
                        newConfirmationLine.setValue("OriginalOfferLine", new Value(new DocumentLink(oldLineDoc)));
                    }
                    if (newConfirmationLine.hasValue(DocumentType.CONFIRMATION_GROUPING_POSITION)) {
                        newConfirmationLine.setValue(DocumentType.CONFIRMATION_GROUPING_POSITION,
                                confirmationGroupings.get(oldLineDoc.getValue(DocumentType.OFFER_GROUPING_POSITION)));
                    }

                    newConfirmationLine.save(true);

                } catch (DataNotFoundException ex) {
                } catch (DatastoreException ex) {
                    application.handleException(ex);
                }
            }
        }

        // HoursManual is copied in a second pass, after all lines are linked, so that line changes
        // made while saving do not overwrite it.
        if (offerHeader.hasValue("OfferGroupingPositions")) {
            for (Map.Entry<Value, Value> entry : confirmationGroupings.entrySet()) {
                Document offerGroupingPosition = application.load(entry.getKey().documentLinkValue());
                Document confirmationGroupingPosition = application.load(entry.getValue().documentLinkValue());
                Value copyToConfirmationProperty = offerGroupingPosition.getProperty("HoursManual", "CopyToConfirmation");
                boolean copyToConfirmation = ((copyToConfirmationProperty != null) && (copyToConfirmationProperty.booleanValue()));
                if (copyToConfirmation) {
                    confirmationGroupingPosition.setValue("HoursManual", offerGroupingPosition.getValue("HoursManual"));
                    confirmationGroupingPosition.save(true, false);
                }
            }
        }


        // A null state leaves OfferStatus unchanged. Open reminder actions of the offer are
        // checked off in every case.
        if ( state != null ) {
            offerHeader.setValue("OfferStatus", state);
            offerHeader.save(true, false);
        }

        // Marks all open reminder actions of this offer as done, now that it is confirmed.
        OfferHeader.alterOfferAction(offerHeader);
        
        return newConfirmation;
    }
}
