package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

public class BackendListener_CostDistribution extends DefaultTemplateActionListener {

    @Override
    public void actionPerformed( ActionEvent actionEvent ) throws Exception {

        super.actionPerformed( actionEvent );
    }

    /**
     * Always returns true; the local validity is always null.
     */
    private boolean acceptChange( Document document ) {

        DocumentValidity val = null;
        if ( val != null ) {
            document.setValidity( val );
            return false;
        }
        return true;
    }

    @Override
    public boolean validityChecking( ActionEvent actionEvent, Document document ) {

        DocumentValidator documentValidator = new DocumentValidator();

        DocumentValidity validity = documentValidator.validate( document );

        acceptChange( document );

        if ( validity == null ) {
            validity = document.getValidity();
        } else {
            validity.add( document.getValidity() );
        }

        // Only the generic validator and the document's own validity decide here; there are no
        // extra rules.
        if ( validity != null ) {
            document.setValidity( validity );
            return false;
        }

        return true;
    }
}
