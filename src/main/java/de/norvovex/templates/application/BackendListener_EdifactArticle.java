package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

public class BackendListener_EdifactArticle extends DefaultTemplateActionListener {

    @Override public void actionPerformed(ActionEvent actionEvent) throws Exception {
        super.actionPerformed( actionEvent );
    }


    /**
     * Validity is always null here, so this always returns true and leaves the document unchanged.
     */
    private boolean acceptChange(Document document) {
        DocumentValidity validity = null;

        if (validity != null) {
            document.setValidity(validity);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean validityChecking(ActionEvent actionEvent, Document document) {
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
}
