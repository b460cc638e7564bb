package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class
        BackendListener_Cost
        implements ExtendedActionListener {

    public void actionPerformed(
            ActionEvent e )
            throws Exception {

        Document cost = (Document) e.getSource();
        if ( e.getActionCommand().equals( "AfterCreate" ) ) {
            Application application = cost.getApplication();
            Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

            ConfigDocument config = projectile.getConfig();

            if ( config != null ) {

                String country = config.getCountry();
                if ( country != null ) {

                    // The tax is looked up for the configured country at the creation time;
                    // without a config, a country or a matching tax, ValueAddedTax stays empty.
                    DocumentLink tax = projectile.getTax( country, application.now(), cost );
                    if ( tax != null ) {
                        cost.setValue( "ValueAddedTax", tax );
                    }
                }
            }

        } else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            valid( cost );
        } else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
            // The cost type named "Projektkosten" is protected from deletion by throwing, which
            // aborts the delete.
            if ( cost.stringValue( "Cost" ).equals( "Projektkosten" ) ) {
                throw new ApplicationException(
                        new LocalizedString( "Error",
                                             "This cost type is vital for the function of projectile and must not be deleted" ) );
            }
        }
    }

    /**
     * Returns false whenever the validator or the document reports any validity entry.
     */
    protected boolean valid( Document document ) {
        DocumentValidator documentValidator = new DocumentValidator();

        DocumentValidity documentValidity = documentValidator.validate( document );

        // This runs before the document's own validity is read, so anything it sets would be
        // merged in.
        acceptChange( document );

        if ( documentValidity == null ) {
            documentValidity = document.getValidity();
        } else {
            documentValidity.add( document.getValidity() );
        }

        if ( documentValidity != null ) {
            document.setValidity( documentValidity );

            return false;
        }

        return true;
    }

    /**
     * Always returns true; the local validity is always null.
     */
    protected boolean acceptChange( Document document ) {

        DocumentValidity documentValidity = null;
        if ( documentValidity != null ) {
            document.setValidity( documentValidity );

            return false;
        }

        return true;
    }

}
