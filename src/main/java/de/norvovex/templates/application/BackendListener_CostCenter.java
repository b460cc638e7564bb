package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 *
 * A listener for an action on the CostCenter document
 *
 *
 */
public class BackendListener_CostCenter
        implements
        ExtendedActionListener {

    public void actionPerformed(
            ActionEvent e )
            throws
            Exception {
        Document document = (Document) e.getSource();
        Application application = document.getApplication();

        if ( e.getActionCommand().equals( "AfterCreate" ) ) {
            ;
        } else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            valid( document );
        } else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
            acceptChange( document );
        } else if ( e.getActionCommand().equals( "AfterInsert" )
                || e.getActionCommand().equals( "BeforeDelete" ) ) {
            ;
        }
    }

    /**
     * Returns false if any validity exists after merging validator, document and date findings.
     */
    protected boolean valid( Document document ) {
        Application application = document.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        DocumentValidator documentValidator = new DocumentValidator();
        DocumentValidity documentValidity = documentValidator.validate( document );
        acceptChange( document );
        if ( documentValidity == null ) {
            documentValidity = document.getValidity();
        } else {
            documentValidity.add( document.getValidity() );
        }

        if ( document.getValue( "ValidBeginDate" ).isNull() == false
                && document.getValue( "ValidEndDate" ).isNull() == false ) {
            // Check dates
            DateTime begin = new DateTime( document.getValue( "ValidBeginDate" ).dateValue() );
            DateTime end = new DateTime( document.getValue( "ValidEndDate" ).dateValue() );
            // Only a begin date after the end date is rejected; equal dates pass, and the check is
            // skipped if either date is empty.
            if ( begin.compare( end ) > 0 ) {
                if ( documentValidity == null ) {
                    // A fresh validity of level 2 is created only when neither the validator nor
                    // the document reported one.
                    documentValidity = new DocumentValidity( document, (byte) 2, null );
                }
                // The error is attached to the end date, so that field is the one marked.
                documentValidity.invalidateField( "ValidEndDate", (byte) 2,
                                                  "Dates of begin and end of cost center in wrong order" );
            }
        }

        if ( documentValidity != null ) {
            document.setValidity( documentValidity );

            return false;
        }
        return true;
    }

    protected boolean acceptChange( Document document ) {
        DocumentValidity documentValidity = null;
        if ( documentValidity != null ) {
            document.setValidity( documentValidity );

            return false;
        }

        return true;
    }

}
