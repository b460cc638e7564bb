package de.norvovex.workflow.workflows;

import java.util.Map;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;

/**
 * Checks a workflow configuration for the document and the arguments the workflow is to be started
 * with.
 */
public class WorkflowConfigVerifierImpl implements WorkflowConfigVerifier {

    /**
     * The document and the start arguments are fixed at construction; the check is made against
     * these.
     */
    private final Document document;
    private final Map<String, Object> args;

    public WorkflowConfigVerifierImpl( Document document, Map<String, Object> args ) {
        this.document = document;
        this.args = args;
    }
}
