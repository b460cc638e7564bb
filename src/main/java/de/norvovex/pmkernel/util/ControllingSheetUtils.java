package de.norvovex.pmkernel.util;

import com.infodesire.bsmcommons.StringList;
import com.infodesire.v20.BSM;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.common.constants.NotificationType;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.dialog.AnswerListener;
import com.infodesire.v20.gui.velocity.util.VelocityUtils;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.base.Log4JLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.base.SimpleMail;
import com.infodesire.v20.mail.mail2.base.SimpleMailEnvelope;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.recipient.EMailRecipient;
import com.infodesire.v20.mail.mail2.recipient.InternalMailRecpient;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.ExecutionContext;
import com.infodesire.v20.workflow.Voter;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.osworkflow.util.OsWorkflowUtils;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.calendar.Calendar;
import de.norvovex.projectile.Projectile;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.WorkflowConfigVerifierImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ControllingSheetUtils {

    private static ControllingSheetUtils utils;

    public final static String COMMERCIAL_FIELDNAME = "CommercialFPA";
    public final static String TECHNICAL_FIELDNAME = "TechnicalFPA";

    public final static String DOCUMENT_LINK_VAR = "document";

    /**
     * Diese Methode liefert alle Nutzer, die in der ControllingSheet
     * definiert werden und für einen spezifischen Workflowstep gesondert
     * behandelt werden müssen.
     */
    public static Set<Voter> getVoters(
            ExecutionContext context,
            DirectoryService directoryService,
            Application application,
            String fieldName) {

        Set<Voter> result = new HashSet<Voter>();

        try {
            // OperatingMD voters come from the ControllingSheet configuration rather than from the
            // document. A configuration error is only logged, and the document-based lookup below
            // still runs.
            if (fieldName != null && fieldName.equals("OperatingMD")) {
                try {
                    Document config = ConfigDatastore.readConfigDocument(
                            "ControllingSheet", "Default");
                    for (Value value : config.collectionValue(fieldName)) {
                        User user = directoryService.getUser(
                                application.getClientId(),
                                value.documentLinkValue());
                        result.add(new BsmWorkflowUser(user));
                    }
                } catch (Exception ex) {
                    application.log(ex);
                }
            }

            // The workflow may store the document under either variable name; "document" is tried
            // first.
            Value link = context.unpersist(DOCUMENT_LINK_VAR);
            if (link == null) {
                link = context.unpersist("genericDocument");
            }
            if (link != null) {
                try {
                    Document document = application.load(link.documentLinkValue());
                    // Nothing is added when the document has no value for the field.
                    if (fieldName != null && document.hasValue(fieldName)) {
                        if (fieldName.equals(COMMERCIAL_FIELDNAME)
                                || fieldName.equals(TECHNICAL_FIELDNAME)) {
                            for (Document voteResult : getVoteResults(document, fieldName)) {
                                if (!voteResult.getValue("Employee").isNull()) {
                                    User user = directoryService.getUser(
                                            application.getClientId(),
                                            voteResult.documentLinkValue("Employee"));
                                    result.add(new BsmWorkflowUser(user));
                                }
                            }
                        } else if (fieldName.equals("OfferValidations")
                                || fieldName.equals("OrderValidations")) {
                            // For offer and order validation only the voter of the highest turn is
                            // returned.
                            Document voteResult = getLastVoteResult(document, fieldName);
                            if (voteResult != null) {
                                if (!voteResult.getValue("Employee").isNull()) {
                                    User user = directoryService.getUser(
                                            application.getClientId(),
                                            voteResult.documentLinkValue("Employee"));
                                    result.add(new BsmWorkflowUser(user));
                                }
                            }
                        } else if (fieldName.equals("UnitLeader")
                                && !document.getValue("UnitLeader").isNull()) {
                            User user = directoryService.getUser(
                                    application.getClientId(),
                                    document.documentLinkValue("UnitLeader"));
                            result.add(new BsmWorkflowUser(user));
                        } else if (fieldName.equals("ProjectResponsibility")
                                && !document.getValue("ProjectResponsibility").isNull()) {
                            User user = directoryService.getUser(
                                    application.getClientId(),
                                    document.documentLinkValue("ProjectResponsibility"));
                            result.add(new BsmWorkflowUser(user));
                        }else if (fieldName.equals("OfferProjectLeader")
                                && !document.getValue("OfferProjectLeader").isNull()) {
                            User user = directoryService.getUser(
                                    application.getClientId(),
                                    document.documentLinkValue("OfferProjectLeader"));
                            result.add(new BsmWorkflowUser(user));
                        }
                    }
                } catch (DataNotFoundException ex) {
                    application.log(ex);
                }
            }

        } catch (WorkflowException e) {
            application.log(e);
        }

        return result;
    }

    public static void startWorkflow(Document document) {
        Application application = document.getApplication();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put(DOCUMENT_LINK_VAR, document.createDocumentLink());
        WorkflowConfigVerifier verifier = new WorkflowConfigVerifierImpl(document, args);

        WorkflowStarting workflowStarting = application.getComponentOfType(WorkflowStarting.class);
        WorkflowConfigRealm workflowConfigRealm = application.getComponentOfType(WorkflowConfigRealm.class);

        // An unset Status would make this null, and the equals calls below would then throw.
        String status = document.stringValue("Status");

        // The sheet status decides which workflow is started. Any other status starts nothing.
        if (status.equals("Y10") || status.equals("Y11")) {
            WorkflowConfig workflowConfig = workflowConfigRealm.find(application.getClientId(),
                    WorkflowConfigRealmType.WORKFLOW_CONFIG,
                    ProjectileWorkflow.Type.SalesPipelineConfirmation.name(), verifier);

            workflowStarting.startWorkflow(application, workflowConfig, args, AfterWorkflowStart.NO_ACTION);
        } else if (status.equals("Y12")) {
            WorkflowConfig workflowConfig = workflowConfigRealm.find(application.getClientId(),
                    WorkflowConfigRealmType.WORKFLOW_CONFIG,
                    ProjectileWorkflow.Type.SalesPipelineConfirmationManagementDecision.name(), verifier);

            workflowStarting.startWorkflow(application, workflowConfig, args, AfterWorkflowStart.NO_ACTION);
        } else if (status.equals("Y2")) {
            WorkflowConfig workflowConfig = workflowConfigRealm.find(application.getClientId(),
                    WorkflowConfigRealmType.WORKFLOW_CONFIG,
                    ProjectileWorkflow.Type.OfferValidation.name(), verifier);

            workflowStarting.startWorkflow(application, workflowConfig, args, AfterWorkflowStart.NO_ACTION);
        } else if (status.equals("Y3")) {
            WorkflowConfig workflowConfig = workflowConfigRealm.find(application.getClientId(),
                    WorkflowConfigRealmType.WORKFLOW_CONFIG,
                    ProjectileWorkflow.Type.OrderValidation.name(),
                    verifier);

            workflowStarting.startWorkflow(application, workflowConfig,
                    args, AfterWorkflowStart.NO_ACTION);
        } else if (status.equals("Y40")) {
            WorkflowConfig workflowConfig = workflowConfigRealm.find(application.getClientId(),
                    WorkflowConfigRealmType.WORKFLOW_CONFIG,
                    ProjectileWorkflow.Type.ProjectHandoverDecision.name(), verifier);

            workflowStarting.startWorkflow(application, workflowConfig, args, AfterWorkflowStart.NO_ACTION);
        } else if (status.equals("Y41")) {
            WorkflowConfig workflowConfig = workflowConfigRealm.find(application.getClientId(),
                    WorkflowConfigRealmType.WORKFLOW_CONFIG,
                    ProjectileWorkflow.Type.ProjectHandoverConfirmation.name(), verifier);

            workflowStarting.startWorkflow(application, workflowConfig, args, AfterWorkflowStart.NO_ACTION);
        }
    }

    public static void deleteControllingSheet(Document sheet) {
        Application application = sheet.getApplication();

        try {
            // The sales pipeline link is set to an empty link value before the workflows and the
            // sheet are deleted. Any failure is logged, and the steps after it are not carried
            // out.
            Document salesPipeline = sheet.followLink("SalesPipeline", false);
            salesPipeline.setValue("ControllingSheet", new Value((byte) 8));
            salesPipeline.save(true, false);

            deleteWorkflow(sheet);
            sheet.delete(ArchiveManagerContainer.DEFAULT);
        } catch (Exception ex) {
            application.log(ex);
        }
    }

    public static void deleteWorkflow(Document document) {
        Application application = document.getApplication();

        try {
            Collection<String> workflows = OsWorkflowUtils.getWorkflows(document);
            // Ballots are deleted before their workflow. The workflow id must parse as a long, or
            // the remaining workflows are left as they are.
            for (String workflow : workflows) {
                OsWorkflowUtils.deleteBallots(application, workflow);
                OsWorkflowUtils.deleteWorkflow(application, Long.parseLong(workflow));
            }
        } catch (Exception ex) {
            application.log(ex);
        }
    }

    public static Document getVoteResult(Document document, User user, String fieldName) {
        Application application = document.getApplication();

        DirectoryService directoryService = application.getComponentOfType(DirectoryService.class);
        Document employee = directoryService.remapUser(user);

        // Null is returned when the user maps to no employee document or fieldName is null. A
        // broken Employee link is logged and the search goes on.
        if (employee != null && fieldName != null) {
            for (Document voteResult : getVoteResults(document, fieldName)) {
                try {
                    Document employeeDoc = voteResult.followLink("Employee");

                    if (employeeDoc != null && employeeDoc.equalKeys(employee)) {
                        return voteResult;
                    }
                } catch (Exception ex) {
                    application.log(ex);
                }
            }
        }

        return null;
    }

    public static Document getLastVoteResult(Document document, String fieldName) {
        Document result = null;

        for (Document voteResult : getVoteResults(document, fieldName)) {
            // The strict greater-than keeps the first result found when two results share the
            // highest Turn. Null is returned when there are no results.
            if (result == null || voteResult.intValue("Turn") > result.intValue("Turn")) {
                result = voteResult;
            }
        }

        return result;
    }

    public static Collection<Document> getVoteResults(Document document, String fieldName) {
        Application application = document.getApplication();
        Collection<Document> result = new ArrayList<Document>();

        ValueList lines = new ValueList();
        // A null fieldName merges the commercial and technical lists, commercial entries first.
        if (fieldName == null) {
            lines.addAll(document.collectionValue(COMMERCIAL_FIELDNAME));
            lines.addAll(document.collectionValue(TECHNICAL_FIELDNAME));
        } else {
            lines.addAll(document.collectionValue(fieldName));
        }

        // A line that fails to load is logged and skipped, so the result can be shorter than the
        // stored list.
        for (Value line : lines) {
            try {
                Document voteResult = application.load(line.documentLinkValue());
                result.add(voteResult);
            } catch (Exception ex) {
                application.log(ex);
            }
        }
        return result;
    }

    public static ValueList getAgreedCommercial(Document document) {
        return getAgreed(document, COMMERCIAL_FIELDNAME);
    }

    public static ValueList getAgreedTechnical(Document document) {
        return getAgreed(document, TECHNICAL_FIELDNAME);
    }

    public static ValueList getAgreed(Document document, String fieldName) {
        ValueList result = new ValueList();

        for (Document voteResult : getVoteResults(document, fieldName)) {
            // For the commercial and technical lists, an employee counts as agreed only through
            // the vote field that matches their current turn. Turn 0 or above 2 never counts.
            if (fieldName.equals(COMMERCIAL_FIELDNAME) || fieldName.equals(TECHNICAL_FIELDNAME)) {
                int turn = voteResult.intValue("Turn");
                if (turn == 1) {
                    if (voteResult.booleanValue("FirstVote")) {
                        result.add(voteResult.getValue("Employee"));
                    }
                } else if (turn == 2) {
                    if (voteResult.booleanValue("SecondVote")) {
                        result.add(voteResult.getValue("Employee"));
                    }
                }
            } else {
                // Only OfferValidations counts Reply as agreement; any other field name adds
                // nobody.
                if (fieldName.equals("OfferValidations")) if (voteResult.booleanValue("Reply")) {
                    result.add(voteResult.getValue("Employee"));
                }
            }

        }

        return result;
    }

    public static Document createVoteResultCommercial(Document document, Value employee) {
        return createVoteResult(document, employee, COMMERCIAL_FIELDNAME);
    }

    public static Document createVoteResultTechnical(Document document, Value employee) {
        return createVoteResult(document, employee, TECHNICAL_FIELDNAME);
    }

    private static Document createVoteResult(Document document, Value employee, String fieldName) {
        Application application = document.getApplication();

        Document voteResult = application.createDocument("VoteResult");
        voteResult.setValue("ControllingSheet", new Value(document));
        voteResult.setValue("Type", new Value(fieldName));
        // Turn 0 marks a commercial or technical vote that has not been cast yet.
        voteResult.setValue("Turn", new Value(0));
        if (employee != null) {
            voteResult.setValue("Employee", employee);
        }
        // The new VoteResult is marked untouched and is not saved here, so the caller decides
        // whether it is stored.
        voteResult.setUntouched();

        return voteResult;
    }

    public static Document createNextVoteResultOffer(Document document) throws Exception {
        return createNextVoteResult(document, "OfferValidations");
    }

    public static Document createNextVoteResultOrder(Document document) throws Exception {
        return createNextVoteResult(document,"OrderValidations");
    }

    private static Document createNextVoteResult(Document document, String fieldName) throws Exception {
        Application application = document.getApplication();
        Document lastVoteResult = getLastVoteResult(document, fieldName);

        // A last vote that is flagged for resubmission is handed back as it is, so no new turn
        // begins until that vote is answered.
        if (lastVoteResult != null && lastVoteResult.booleanValue("Resubmit")) {
            return lastVoteResult;
        }

        int turn = getTurn(document, fieldName);
        Value employee = null;
        String role = null;
        String mail = null;
        // Turns run 0 to 4. Each branch picks the next voter and sets the turn the new VoteResult
        // is saved with. For example, the highest saved turn is 1, so the next voter is
        // SaleResponsibility with turn 2.
        if (turn == 0) {
            employee = document.getLinked("SalesPipeline.OfferProjectLeader", false);
            role = Loc.name("OfferProjectLeader").toString(application);
            mail = fieldName + "_OPL";
            turn = 1;
        } else if (turn == 1) {
            employee = document.getValue("SaleResponsibility");
            role = Loc.name("SaleResponsibility").toString(application);
            mail = fieldName + "_Sales";
            turn = 2;
        } else if (turn == 2) {
            employee = document.getValue("FinalTFP");
            role = Loc.name("UnitManager").toString(application);
            mail = fieldName + "_Unit";
            turn = 3;
        } else if (turn == 3) {
            String category = document.stringValue("ProjectCategory");
            // A fourth vote by the OperatingMD is needed only for an offer price above 300000,
            // project category A or B, or a CalcExpReturn below 8. If none of these holds,
            // employee stays null and nothing is created.
            if (document.doubleValue("OfferPrice") > 300000 ||
                    (category != null && (category.equals("A") || category.equals("B"))) ||
                    document.doubleValue("CalcExpReturn") < 8) {
                Value value = getConfigValue("OperatingMD");
                if (value != null && !value.isNull()) {
                    // Only the first entry of the configured OperatingMD list becomes the voter.
                    employee = new Value(value.collectionValue().get(0));
                    role = "OperatingMD";
                    mail = fieldName + "_CEO";
                    turn = 4;
                }
            }
        }

        Document voteResult = null;
        // Null is returned and no mail goes out when there is no next voter. That covers turn 4
        // and above, an empty voter field, and turn 3 without the escalation condition.
        if (employee != null && !employee.isNull()) {
            voteResult = application.create("VoteResult");
            voteResult.setValue("ControllingSheet", new Value(document));
            voteResult.setValue("Employee", employee);
            voteResult.setValue("Role", role);
            voteResult.setValue("Type", fieldName);
            voteResult.setValue("Turn", turn);
            voteResult.save(true, false);

            // The mail is sent only after the VoteResult is saved, so the templates already see
            // the new vote.
            createAndSendMail(document, mail);
        }

        return voteResult;
    }

    /**
     * Returns the highest Turn among the vote results for the field, or 0 when there are none.
     */
    public static int getTurn(Document document, String fieldName) {
        int result = 0;

        for (Document voteResult : getVoteResults(document, fieldName)) {
            int turn = voteResult.intValue("Turn");
            if (turn > result) {
                result = turn;
            }
        }

        return result;
    }

    public static DateTime addHours(Application application, DateTime start, int hours) {
        DateTime end = new DateTime(start);
        // Seconds are cleared on the copy, so the returned time always has zero seconds, even when
        // hours is zero or negative and no step is taken.
        end.set(java.util.Calendar.SECOND, 0);

        // A zero or negative hours value, or a null start time, returns the copied start unchanged
        // and never touches the calendar.
        if (hours > 0 && !end.isNull()) {
            Projectile projectile = application.getComponentOfType(Projectile.class);
            Calendar calendar = projectile.getStandardCalendar();
            double workingHoursDay = calendar.getWorkingHoursDay();

            // The loop only ends once hours drops to zero or below, and hours goes down only when
            // end lands on a work day. A whole working day is taken off even for a partial step,
            // so with 8 working hours per day, 10 hours moves one day (10 to 2), then adds 2 hours
            // and ends at -6.
            while (hours > 0) {
                // With at least a full working day left, a calendar day is added and the time of
                // day is kept; non-work days are stepped over without using up any hours.
                if (hours >= workingHoursDay) {
                    end.add(java.util.Calendar.DAY_OF_MONTH, 1);
                } else {
                    end.add(java.util.Calendar.HOUR_OF_DAY, hours);
                }

                if (calendar.isWorkDay(end)) {
                    // The int is narrowed from a double here, so a fractional workingHoursDay
                    // drops its fraction after each subtraction.
                    hours -= workingHoursDay;
                }
            }
        }

        return end;
    }

    public static void createAndSendMail(Document document, String configFieldName) throws Exception {
        createAndSendMail(document, configFieldName, null);
    }

    public static void createAndSendMail(Document document, String configFieldName, String comment) throws Exception {
        Application application = document.getApplication();
        Document config = ConfigDatastore.readConfigDocument("ControllingSheet", "Default");
        String subject = config.stringValue(configFieldName + "_Subject");
        String message = config.stringValue(configFieldName + "_Message");
        String notificationType = config.stringValue(configFieldName + "_NotificationType");
        ValueList recipients = config.collectionValue(configFieldName + "_Recipients");

        // A missing notification type or NONE sends nothing, so the templates are not merged at
        // all.
        if (notificationType == null || notificationType.equals(NotificationType.NONE.getName())) {
            return;
        }

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("application", application);
        data.put("document", document);
        // The templates can reach this class through the shared instance under the name "utils".
        data.put("utils", getInstance());

        Collection<String> cfpa = new ArrayList<String>();
        for (Document voteResult : getVoteResults(document, COMMERCIAL_FIELDNAME)) {
            cfpa.add(voteResultToString(voteResult, false));
        }
        data.put("cfpa", CollectionUtils.toString(cfpa, "\n"));

        Collection<String> tfpa = new ArrayList<String>();
        for (Document voteResult : getVoteResults(document, TECHNICAL_FIELDNAME)) {
            tfpa.add(voteResultToString(voteResult, false));
        }
        data.put("tfpa", CollectionUtils.toString(tfpa, "\n"));

        Collection<String> offerresults = new ArrayList<String>();
        for (Document voteResult : getVoteResults(document, "OfferValidations")) {
            offerresults.add(voteResultToString(voteResult, true));
        }
        data.put("offerresults", CollectionUtils.toString(offerresults, "\n"));

        Collection<String> orderresults = new ArrayList<String>();
        for (Document voteResult : getVoteResults(document, "OrderValidations")) {
            orderresults.add(voteResultToString(voteResult, true));
        }
        data.put("orderresults", CollectionUtils.toString(orderresults, "\n"));

        // The comment key is left out entirely when there is no comment, so the templates have to
        // cope with it being absent.
        if (comment != null) {
            data.put("comment", comment);
        }

        subject = VelocityUtils.mergeString(application, subject, data);
        message = VelocityUtils.mergeString(application, message, data);
        Collection<User> users = getUsers(document, recipients);

        BsmMailer mailer = BsmMailer.getInstance();
        MailRecipient sender = new InternalMailRecpient(AccessManager.getInstance(), application.getUser());
        SimpleMailEnvelope envelope = new SimpleMailEnvelope(sender);
        // Recipients are chosen per notification type. ALL adds both the internal mail and the
        // e-mail address; users without an address get internal mail only.
        for (User user : users) {
            if (notificationType.equals(NotificationType.ALL.getName())) {
                envelope.addRecipient(new InternalMailRecpient(AccessManager.getInstance(), user));
                if (user.getEmail() != null) {
                    envelope.addRecipient(new EMailRecipient(user.getEmail()));
                }
            } else if (notificationType.equals(NotificationType.INTERNAL_MAIL.getName())) {
                envelope.addRecipient(new InternalMailRecpient(AccessManager.getInstance(), user));
            } else if (notificationType.equals(NotificationType.EXTERNAL_MAIL.getName())) {
                if (user.getEmail() != null) {
                    envelope.addRecipient(new EMailRecipient(user.getEmail()));
                }
            }
        }

        SimpleMail mail = new SimpleMail(application, envelope, subject, (byte) 1);

        mail.addPart(new SimpleMailPart(message));
        mail.addPart(new SimpleMailPart(new DocumentLink(document)));

        // The project and all of its confirmation headers are attached only when the sheet links a
        // project.
        DocumentLink project = document.documentLinkValue("Project");
        if (project != null) {
            mail.addPart(new SimpleMailPart(project));

            Query query = Query.create(false, "ConfirmationHeader");
            query.add(Query.exp("Project", "=", new Value(project)));
            for (Document confirmation : application.perform(query)) {
                mail.addPart(new SimpleMailPart(confirmation.createDocumentLink()));
            }
        }

        Log4JLog log = application.getComponentOfType(Log4JLog.class);
        mailer.send(mail, log);
    }

    /**
     * Returns <code>null</code> for a value that is NULL, otherwise the value itself.
     */
    public static Value preventNull(Value value) {
        if (value != null && value.isNull()) {
            return null;
        }
        return value;
    }

    private static Collection<User> getUsers(Document document, ValueList recipients) {
        Collection<User> users = new ArrayList<User>();
        Application application = document.getApplication();
        String clientId = application.getClientId();
        DirectoryService directoryService = application.getComponentOfType(DirectoryService.class);

        for (Value recipient : recipients) {
            ValueList employees = new ValueList();

            // A recipient entry names either a vote list, a configuration field, or a linked field
            // of the document.
            if (recipient.stringValue().equals(COMMERCIAL_FIELDNAME)
                    || recipient.stringValue().equals(TECHNICAL_FIELDNAME)) {
                for (Document voteResult : getVoteResults(document, recipient.stringValue())) {
                    DocumentLink employee = voteResult.documentLinkValue("Employee");
                    employees.add(employee);
                }
            } else if (recipient.stringValue().equals("OperatingMD")
                    || recipient.stringValue().equals("SalesBackoffice")
                    || recipient.stringValue().equals("SalesDept")) {
                Value value = getConfigValue(recipient.stringValue());
                if (value != null) {
                    employees.addAll(value.collectionValue());
                }
            } else {
                Value value = document.getLinked(recipient.stringValue(), false);
                if (value != null && !value.isNull()) {
                    // 8: single document link, 7: list of document links
                    if (value.getType() == 8) {
                        employees.add(value);
                    } else if (value.getType() == 7) {
                        employees = value.collectionValue();
                    }
                }
            }

            for (Value employee : employees) {
                User user = directoryService.getUser(clientId, employee);
                // Users are deduplicated, so someone named by several recipient entries is only
                // mailed once.
                if (user != null && !users.contains(user)) {
                    users.add(user);
                }
            }
        }

        return users;
    }

    private static String voteResultToString(Document voteResult, boolean reply) {
        Application application = voteResult.getApplication();

        StringList text = new StringList(", ");

        text.add(application.getCaption(voteResult.documentLinkValue("Employee"), false));

        String note;

        if (reply) {
            text.add(voteResult.stringValue("Role"));
            text.add(voteResult.getLocalizedValue("Reply"));
            note = voteResult.stringValue("Note");
            if (note != null) {
                text.add(note);
            }
        } else {
            int turn = voteResult.intValue("Turn");
            // Turn 2 shows both the first and the second vote, turn 1 only the first. Other turns
            // show just the employee.
            if (turn == 1 || turn == 2) {
                text.add("\n1. " + voteResult.getLocalizedValue("FirstVote"));
                note = voteResult.stringValue("Note");
                if (note != null) {
                    text.add(note);
                }
            }

            if (turn == 2) {
                text.add("\n2. " + voteResult.getLocalizedValue("SecondVote"));
                String note1 = voteResult.stringValue("Note1");
                if (note1 != null) {
                    text.add(note1);
                }
            }
        }

        return text.toString();
    }

    public static Value getConfigValue(String fieldName) {
        Value value = null;
        try {
            Document config = ConfigDatastore.readConfigDocument("ControllingSheet", "Default");
            if (config != null) {
                if (config.hasValue(fieldName)) {
                    value = config.getValue(fieldName);
                }
            }
        } catch (Exception ex) {}

        return value;
    }


    public static Document createProjectFromSalesPipeline(Document document) throws Exception {
        Application application = document.getApplication();

        Document newProject = application.create("Project");

        newProject.setValue("ProjectManagers", document.collectionValue("ProjectManagers"));
        newProject.setValue("Description", document.stringValue("Description"));
        newProject.setValue("ProjectBeginDatePlanning", document.dateValue("ProjectBegin"));
        newProject.setValue("ProjectEndDatePlanning", document.dateValue("ProjectEnd"));

        if (document.hasValue("Unit")) {
            newProject.setValue("Unit", document.getValue("Unit"));
        }

        if (document.hasValue("Priority")) {
            newProject.setValue("Priority", document.getValue("Priority"));
        }

        if (document.hasValue("Category")) {
            newProject.setValue("Category", document.getValue("Category"));
        }

        if (document.hasValue("Category2")) {
            newProject.setValue("Category2", document.getValue("Category2"));
        }

        if (document.hasValue("Category3")) {
            newProject.setValue("Category3", document.getValue("Category3"));
        }

        if (document.hasValue("CommercialFocalPoint")) {
            // These fields are copied only when the new project already has a value for them, so a
            // field left empty on creation stays empty.
            if (newProject.hasValue("SaleResponsibility")) {
                newProject.setValue("SaleResponsibility", document.getValue("CommercialFocalPoint"));
            }
        }

        if (document.hasValue("OrderResponsible")) {
            if (newProject.hasValue("OrderResponsible")) {
                newProject.setValue("OrderResponsible", document.getValue("OrderResponsible"));
            }
        }

        if (document.hasValue("ProjectTopic")) {
            if (newProject.hasValue("ProjectTopic")) {
                newProject.setValue("ProjectTopic", document.getValue("ProjectTopic"));
            }
        }

        if (document.hasValue("Technology")) {
            if (newProject.hasValue("Technology")) {
                newProject.setValue("Technology", document.getValue("Technology"));
            }
        }

        if (document.hasValue("MustProject")) {
            if (newProject.hasValue("MustProject")) {
                newProject.setValue("MustProject", document.getValue("MustProject"));
            }
        }

        if (document.hasValue("RevenueCollection")) {
            if (newProject.hasValue("RevenueCollection")) {
                newProject.setValue("RevenueCollection", document.getValue("RevenueCollection"));
            }
        }

        if (document.hasValue("Risk")) {
            if (newProject.hasValue("Risk")) {
                newProject.setValue("Risk", document.getValue("Risk"));
            }
        }

        if (document.hasValue("Customer")) {
            if (newProject.hasValue("Customer")) {
                newProject.setValue("Customer", document.getValue("Customer"));
            }
        }

        if (document.hasValue("ReferenceCustomer")) {
            if (newProject.hasValue("ReferenceCustomer")) {
                newProject.setValue("ReferenceCustomer", document.getValue("ReferenceCustomer"));
            }
        }

        if (document.hasValue("CustomerSalesFocalPoint")) {
            if (newProject.hasValue("Contact")) {
                newProject.setValue("Contact", document.getValue("CustomerSalesFocalPoint"));
            }
        }

        if (document.hasValue("CustomerTechFocalPoint")) {
            if (newProject.hasValue("Contact2")) {
                newProject.setValue("Contact2", document.getValue("CustomerTechFocalPoint"));
            }
        }

        if (document.hasValue("Note")) {
            if (newProject.hasValue("Note")) {
                newProject.setValue("Note", document.getValue("Note"));
            }
        }

        if (document.hasValue("External")) {
            if (newProject.hasValue("External")) {
                newProject.setValue("External", document.getValue("External"));
            }
        }

        if (document.hasValue("SalesProbability")) {
            if (newProject.hasValue("Probability")) {
                newProject.setValue("Probability", document.getValue("SalesProbability"));
            }
        }

        if (document.hasValue("CostCenter")) {
            if (newProject.hasValue("CostCenter")) {
                newProject.setValue("CostCenter", document.getValue("CostCenter"));
            }
        }

        if (document.hasValue("ParentProject")) {
            newProject.setValue("ParentProject", document.getValue("ParentProject"));
        }

        // The pipeline link is set only when the field has a value and the
        // SetProjectInSalesPipelineByCreation property is enabled, which defaults to "0".
        if (newProject.hasValue("SalesPipeline") && (newProject.getProperty("SalesPipeline",
                "SetProjectInSalesPipelineByCreation", new Value("0"))).booleanValue()) {
            newProject.setValue("SalesPipeline", document.createDocumentLink());
        }

        // The project is returned unsaved.
        return newProject;
    }

    public static void startProjectHandover(final Document project, final Document sheet) {
        Application application = project.getApplication();

        // The user is asked before an existing project responsible is overwritten. The handover
        // runs only on YES.
        if (!project.getValue("ProjectResponsibility").isNull()) {
            BSM.answer(application, Phrase.existsOverwrite(Loc.name("ProjectResponsibility").toString(application)),
                    new AnswerListener() {
                        public void afterAnswer(BSM.Answer answer) {
                            if (answer == BSM.Answer.YES) {
                                projectHandover(sheet);
                            }
                        }
                    },
                    BSM.Answer.YES, BSM.Answer.NO);
        } else {
            projectHandover(sheet);
        }
    }

    public static void projectHandover(Document sheet) {
        Application application = sheet.getApplication();

        try {
            sheet.setValue("Status", "P");
            // The final technical voter becomes unit leader, and the project responsible is reset
            // so it is chosen again.
            sheet.setValue("UnitLeader", sheet.getValue("FinalTFP"));
            sheet.setValue("ProjectResponsibility", new Value((byte) 8));
            sheet.setValue("ProjectResponsibilityState", new Value((byte) 0));
            sheet.setValue("UnitLeaderState", new Value((byte) 0));
            sheet.setValue("OfferProjectLeaderState", "Waiting");

            Document project = sheet.followLink("Project", false);
            sheet.setValue("OrderValue", project.getValue("Budget"));
            sheet.setValue("OrderIncoming", project.getValue("OrderIncoming"));
            sheet.setValue("OrderIntervalBegin", project.getValue("OrderIntervalBegin"));
            sheet.setValue("OrderIntervalEnd", project.getValue("OrderIntervalEnd"));
            sheet.setValue("Notes", project.getValue("Note"));
            sheet.setValue("ProjectFolderPath", project.getValue("ProjectFolderPath"));

            ValueList lines = new ValueList();

            Query query = Query.create(false, "ConfirmationHeader");
            query.add(Query.exp("Project", "=", new Value(project)));
            for (Document confirmation : application.perform(query)) {
                lines.addAll(confirmation.collectionValue("ConfirmationLines"));
            }

            sheet.setValue("ConfirmationLines", lines);
            sheet.save(true, false);
            application.show(sheet);

            // The WF4_Start mail is sent only when the offer project leader differs from the
            // project's sales responsible. A mail failure is logged after the sheet has already
            // been saved.
            if (!sheet.getValue("OfferProjectLeader").equals(project.getValue("SaleResponsibility"))) {
                createAndSendMail(sheet, "WF4_Start");
            }
        } catch (Exception ex) {
            application.log(ex);
        }
    }

    /**
     * Lazy creation is not synchronized, so concurrent first calls can create more than one
     * instance.
     */
    public static ControllingSheetUtils getInstance() {
        if (utils == null) {
            utils = new ControllingSheetUtils();
        }
        return utils;
    }

}
