package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Backend-Listener für Dokumente des Templates "Present".
 */
public class BackendListener_Present implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        // The event source is expected to be the Document; any other source fails the cast.
        Document current = (Document) e.getSource();

        // Dispatches on the action command text; unknown commands are ignored.
        if (e.getActionCommand().equals("AfterCreate")) {
            Application app = current.getApplication();
            DateTime now = app.now();
            // The creation timestamp is stored as a value of type 4.
            current.setValue("Date", new Value(now, (byte) 4));
        } else if (e.getActionCommand().equals("ValidityChecking")) {
            valid(current);
        } else if (e.getActionCommand().equals("AcceptChange")) {
            acceptChange(current);
        } else if (e.getActionCommand().equals("AfterInsert") || e.getActionCommand().equals("BeforeDelete")) {
        }
    }

    /**
     * Runs the generic validator and merges any validity already on the document; returns false
     * when either reports a problem.
     */
    protected boolean valid(Document document) {
        Application app = document.getApplication();
        Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);

        DocumentValidator docValidator = new DocumentValidator();
        DocumentValidity docValidity = docValidator.validate(document);

        this.acceptChange(document);
        if (docValidity == null) {
            docValidity = document.getValidity();
        } else {
            docValidity.add(document.getValidity());
        }


        if (docValidity != null) {
            document.setValidity(docValidity);
            return false;
        }


        return true;
    }

    protected boolean acceptChange(Document document) {
        DocumentValidity docValidity = null;


        if (docValidity != null) {
            document.setValidity(docValidity);
            return false;
        }

        return true;
    }

}
