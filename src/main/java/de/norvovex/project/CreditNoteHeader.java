package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * Credit note header that holds its project directly in "Project"; its lines are the
 * "CreditNoteLines" like those of a {@link CreditNote}.
 */
public class CreditNoteHeader extends CreditNote {

    public CreditNoteHeader(Document bobData) {
        super(bobData);
    }

    @Override
    public Project getProject() {
        // The project is read from this document's own "Project" field instead of the way
        // CreditNote finds it.
        return new DirectProjectDependant(bobData).getProject();
    }

}
