package de.norvovex.modules.hoai;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

/**
 * Hands an additional costs document of a project down to the project's sub projects, as
 * surcharges and discounts are handed down.
 */
public class TransferredAdditionalCosts extends TransferredSurchargesDiscounts {

    /**
     * All the work is done by the superclass constructor. It works on the document's own type, so
     * the copies made are additional costs documents too.
     */
    public TransferredAdditionalCosts( Application app, Document document ) throws Exception {
        super( app, document );
    }
}
