package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

/**
 * Listener for ARF documents; only overrides validity checking, everything else is left to the
 * default template listener.
 */
public class BackendListener_ARFDocument
    extends DefaultTemplateActionListener
{


    public void actionPerformed( ActionEvent e )
    throws Exception
    {
        super.actionPerformed( e );
    }



    @SuppressWarnings( "unused" )
    private boolean acceptChange( Document document )
    {

        DocumentValidity validity = null;

        if( validity != null )
        {
            document.setValidity( validity );
            return false;
        }

        return true;

    }

    /**
     * Merges validator results with any validity already on the document; returns false and stores
     * the merged validity when either exists, true only when both are null.
     */
    public boolean validityChecking( ActionEvent e, Document document )
    {
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate( document );
        // Return value is ignored; acceptChange always returns true because its validity is always
        // null.
        acceptChange( document );

        if( validity == null ) {
            validity = document.getValidity();
        } else {
            validity.add( document.getValidity() );
        }

        if( validity != null ) {
            document.setValidity( validity );
            return false;
        }

        return true;
    }

}
