package de.norvovex.workflow.workflows;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Action;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.SimpleDocumentField;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.Ballot;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowProperties;
import com.infodesire.v20.workflow.WorkflowUser;
import com.infodesire.v20.workflow.base.AbstractWorkflowClass;
import com.infodesire.v20.workflow.base.SimpleWorkflowField;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The class that represents the Workflow 'TravelHeader'
 *
 */
public class TravelHeaderApplication extends AbstractWorkflowClass implements ProjectileWorkflowStandards {

    /**
     * These names must match the workflow field names registered in the constructor, because
     * initActions persists variables under the same keys.
     */
    public static final String COST_NET_VAR = "TravelCostNetTotal";
    public static final String COST_ASS_VAR = "TravelCostAssessableTotal";
    public static final String COST_GROS_VAR = "TravelCostGrosTotal";
    public static final String COST_ALL_VAR = "DailyAllowancesTotal";
    public static final String DIST_ALLOW = "DistanceAllowances";
    public static final String REC_COST_NET = "ReceiptCostNet";
    public static final String REC_COST_GROS = "ReceiptCostGros";
    public static final String CASH_UP = "CashUp";

    static final String SHOW_EMPLOYEE_TRAVELS = "ShowEmployeeTravels";

    public TravelHeaderApplication(Application application) {

        // The voters come from the application's Voters component, and the type name is passed so
        // the framework can find this workflow by its enum name.
        super((Voters) application.getComponentOfType(Voters.class), application, ProjectileWorkflow.Type.TravelHeaderApplication.name());

        Action action = new Action(
                SHOW_EMPLOYEE_TRAVELS,
                new LocalizedString("Action", SHOW_EMPLOYEE_TRAVELS),
                null,
                true,
                true,
                null,
                null,
                null,
                null,
                null,
                null,
                (byte) 5);
        // This is the only extra action, and getActions returns this list as it is.
        extraActions.add(action);

        SimpleDocumentField documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "Travel" ).getField( "TravelHeader" ) );
        // Each field is disabled so the values show read-only in the ballot and messages. The
        // approver sees them but cannot edit them here.
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        SimpleWorkflowField workflowField = new SimpleWorkflowField("TravelHeader", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "Employee" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("employeeLink", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "TimeBegin" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("startDate", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "TimeEnd" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("endDate", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "TravelCostNet" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("TravelCostNetTotal", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "TravelCostAssessable" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("TravelCostAssessableTotal", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "TravelCostGros" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("TravelCostGrosTotal", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "DailyAllowancesTotal" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("DailyAllowancesTotal", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "DistanceAllowances" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("DistanceAllowances", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "ReceiptCostNet" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("ReceiptCostNet", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "ReceiptCostGros" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("ReceiptCostGros", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        documentField = new SimpleDocumentField(
                application.getTemplate( "Default", "TravelHeader" ).getField( "CashUp" ) );
        documentField.getPropertiesMap().put( "Enabled", new Value( false ) );
        workflowField = new SimpleWorkflowField("CashUp", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);

        // The placeholders refer to the workflow field names employeeLink, startDate and endDate.
        // Renaming any of those fields breaks the message.
        setMessagePattern(new LocalizedString("Workflow", "for $employeeLink from $startDate to $endDate"));
    }

    /**
     * This is the field that links a workflow instance to its header document. It matches the key
     * read back with unpersist("TravelHeader").
     */
    protected String getRelatedDocumentFieldName() {
        return "TravelHeader";
    }

    /**
     * Actions and fields are fixed in the constructor, so there is nothing to reload per user.
     */
    public void reloadActionsAndFields(Application application, WorkflowUser delegator) {
    }

    public List<Action> getActions() {
        return extraActions;
    }

    public void performExtraAction(Action action, Ballot ballot, ContextData contextData) {

        try {

            Application application = contextData.getApplication();
            // The header link is read before the caption check, so a missing TravelHeader variable
            // ends up in the catch block even for unknown actions.
            DocumentLink thl = contextData.unpersist("TravelHeader").documentLinkValue();

            // The action caption was built from SHOW_EMPLOYEE_TRAVELS, so its string form is
            // compared against that key.
            if(action.getCaption().toString().equals(SHOW_EMPLOYEE_TRAVELS)){
                Query query = new Query();
                query.setDocumentType("Travel");
                // Access control is switched off so every travel under the header is listed,
                // whatever the viewer's own rights are.
                query.setAccessControl(false);
                query.add(Query.exp("TravelHeader", "=", new Value(thl)));
                CollectionDocument travels = application.performQuery(query);
                application.show(travels);
            }

        } catch (Exception e) {
            // Failures are only logged. The user then sees no travel list and gets no error.
            BsmLogger.logger.error("Error while performing extra action", e);
        }
    }

    public WorkflowProperties getWorkflowProperties() {
        return workflowProperties;
    }

    public void initActions(ContextData contextData, int level) throws WorkflowException {
        // Variables are persisted only at level 1. Later levels reuse what was stored then.
        if (level == 1) {
            try {

                Application application = contextData.getApplication();
                DocumentTemplate travelHeaderTemplate = application.getTemplate("Default", "TravelHeader");
                Date startDate = (Date) contextData.getTransientVars().get("startDate");
                Date endDate = (Date) contextData.getTransientVars().get("endDate");

                // These persisted variables are what approvalActions and rejectionActions later
                // read back with unpersist. If any are dropped here, those steps lose their data.
                contextData.persistVar("employeeLink");

                //Ballotansicht ist nur Datum
                if (travelHeaderTemplate != null
                        && (J.isNull(travelHeaderTemplate.getProperty("UseOnlyDateInBallot")) || travelHeaderTemplate.getProperty("UseOnlyDateInBallot").booleanValue())) {
                    // The date-only form differs from the else branch only by the extra byte
                    // argument to Value.
                    contextData.persist("startDate", new Value(new DateTime(startDate), (byte) 4));
                    contextData.persist("endDate", new Value(new DateTime(endDate), (byte) 4));
                } else {
                    contextData.persist("startDate", new Value(new DateTime(startDate)));
                    contextData.persist("endDate", new Value(new DateTime(endDate)));
                }

                contextData.persistVar("TravelHeader");
                contextData.persistVar(COST_NET_VAR);
                contextData.persistVar(COST_ASS_VAR);
                contextData.persistVar(COST_GROS_VAR);
                contextData.persistVar(COST_ALL_VAR);
                contextData.persistVar(DIST_ALLOW);
                contextData.persistVar(REC_COST_NET);
                contextData.persistVar(REC_COST_GROS);
                contextData.persistVar(CASH_UP);

            } catch (Exception ex) {
                // Any failure during persisting aborts the transition with a WorkflowException.
                throw new WorkflowException("Error applying for travel confirmation", ex);
            }
        }
    }

    public void approvalActions(ContextData contextData) throws WorkflowException {

        Application application = contextData.getApplication();

        // The caption is looked up before the try block so the localized message is available for
        // the wrapped exception.
        String exceptionMessage = application.getCaption("Workflow", "Cannot approve travel header document");

        try {

            Document travelHeader = null;
            // A header that cannot be unpersisted or loaded is not treated as an error. Approval
            // then completes without touching any travel.
            try {
                DocumentLink thl = contextData.unpersist("TravelHeader").documentLinkValue();
                // Access control is switched off so the approver can load the header even without
                // read rights on it.
                thl.setAccessControl(false);
                travelHeader = application.getDocument(thl);
            } catch (Exception dex) {
                // header stays null, so there is nothing to update
            }

            if (travelHeader != null) {

                //Gültigkeitsintervall für Reisedokumente bestimmen
                com.infodesire.v20.util.DateTime begin = contextData.unpersist("startDate").dateTimeValue();
                com.infodesire.v20.util.DateTime end = contextData.unpersist("endDate").dateTimeValue();

                begin.add(Calendar.SECOND, -1);

                CollectionDocument travels = getTravels(travelHeader, begin, end, application);

                // Every travel linked to the header is marked, and an empty result changes
                // nothing.
                for (int i = 0; i < travels.getDocumentCount(); i++) {

                    Document travelDoc = travels.getDocument(i);
                    travelDoc.setValue("TravelChecked", TravelStatus.CHECKED_AND_CONFIRMED.getName());
                    // Each travel is saved before the header status is derived from it, so
                    // setHeaderStatus works on the stored state.
                    travelDoc.save(true);

                    // The header status is set once per travel, so with several travels the header
                    // is updated several times with the same status.
                    TravelUtils.setHeaderStatus(application, travelDoc, TravelStatus.CHECKED_AND_CONFIRMED.getName());

                }
            }

        } catch (Exception ex) {
            // Any failure while marking travels aborts approval. Travels saved before the failure
            // keep their new status.
            throw new WorkflowException(exceptionMessage, ex);
        }
    }

    public void rejectionActions(ContextData contextData) throws WorkflowException {

        // Rejection mirrors approvalActions but marks travels CHECKED_BUT_REJECTED.
        Application application = contextData.getApplication();

        // The caption is fetched up front so it can be used for the wrapped exception.
        String exceptionMessage = application.getCaption("Workflow", "Cannot reject travel header document");

        try {

            Document travelHeader = null;
            // A header that cannot be loaded leaves travelHeader null, and rejection then succeeds
            // without changes.
            try {
                DocumentLink thl = contextData.unpersist("TravelHeader").documentLinkValue();
                // Access control is off so the header loads regardless of the current user's
                // rights.
                thl.setAccessControl(false);
                travelHeader = application.getDocument(thl);
            } catch (Exception dex) {
                // header stays null, so there is nothing to update
            }

            if (travelHeader != null) {

                //Gültigkeitsintervall für Reisedokumente bestimmen
                com.infodesire.v20.util.DateTime begin = contextData.unpersist("startDate").dateTimeValue();
                com.infodesire.v20.util.DateTime end = contextData.unpersist("endDate").dateTimeValue();

                begin.add(Calendar.SECOND, -1);

                CollectionDocument travels = getTravels(travelHeader, begin, end, application);

                // All travels linked to the header get the rejected status, and none are updated
                // when the query returns nothing.
                for (int i = 0; i < travels.getDocumentCount(); i++) {

                    Document travelDoc = travels.getDocument(i);
                    travelDoc.setValue("TravelChecked", TravelStatus.CHECKED_BUT_REJECTED.getName());
                    // The travel is saved before setHeaderStatus reads it.
                    travelDoc.save(true);

                    TravelUtils.setHeaderStatus(application, travelDoc, TravelStatus.CHECKED_BUT_REJECTED.getName());

                }
            }

        } catch (Exception ex) {
            // A failure part-way leaves the travels already saved as rejected.
            throw new WorkflowException(exceptionMessage, ex);
        }
    }

    /**
     * This returns every Travel document whose TravelHeader field links to the given header.
     */
    private CollectionDocument getTravels(Document travelHeader, com.infodesire.v20.util.DateTime begin, com.infodesire.v20.util.DateTime end, Application application) {

        CollectionDocument travels = new CollectionDocument(application);

        Query query = new Query();
        query.setDocumentType("Travel");
        // Matching is by document link, so only travels attached to this exact header are
        // returned.
        query.add(Query.exp("TravelHeader", "=", new Value(travelHeader.createDocumentLink())));

        travels = application.performQuery(query);

        return travels;
    }

    /**
     * Cancelling leaves travels and header unchanged.
     */
    public void cancelActions(ContextData contextData) throws WorkflowException {
    }

    /**
     * This always returns false, regardless of the application or the arguments.
     */
    public boolean hasStarted(Application application, Map<String, Object> argsMap) {
        return false;
    }
}
