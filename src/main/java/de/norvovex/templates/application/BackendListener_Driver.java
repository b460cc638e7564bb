package de.norvovex.templates.application;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

/**
 * Backend listener for drivers.
 */

public class BackendListener_Driver implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        // Only validity checking and accept change are handled; all other commands are ignored.
        Document document = (Document)e.getSource();

        if (e.getActionCommand().equals("ValidityChecking")) {
            this.valid(document);
        } else if (e.getActionCommand().equals("AcceptChange")) {
            this.acceptChange(document);
        }
    }

    /**
     * Validate the changes to be made.
     *
     * @param document
     * @return If true, this document is valid, else not
     */
    protected boolean valid(Document document) {
        // Merges validator findings with the validity already on the document; a non-null result
        // is written back and marks the driver invalid.
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate(document);
        this.acceptChange(document);

        if (validity == null) {
            validity = document.getValidity();
        } else {
            validity.add(document.getValidity());
        }

        if (validity != null) {
            document.setValidity(validity);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inform user that her modifications will be accepted.
     *
     * @param document
     * @return If true, this document is valid, else not
     */
    protected boolean acceptChange(Document document) {
        // Validity is always null here, so this always returns true.
        DocumentValidity validity = null;

        if (validity != null) {
            document.setValidity(validity);
            return false;
        } else {
            return true;
        }
    }
}
