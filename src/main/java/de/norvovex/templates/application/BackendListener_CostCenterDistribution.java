package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.util.TravelUtils;

import java.awt.event.ActionEvent;

public class BackendListener_CostCenterDistribution extends DefaultTemplateActionListener {

    @Override
    public void actionPerformed( ActionEvent actionEvent ) throws Exception {

        super.actionPerformed( actionEvent );
    }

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

        Application application = document.getApplication();

        // The new percentage is added to the sum of the other distributions; for example 60 plus
        // 50 gives 110, which exceeds 100 and is rejected.
        double sum = TravelUtils.getSumOfCostCenterDistributions( document, application );
        // An empty percentage adds nothing, so the existing sum alone is checked.
        if ( !document.getValue( "Percentage" ).isNull() ) {
            sum = sum + document.doubleValue( "Percentage" );
        }
        if ( sum > 100.0 ) {
            if ( validity == null ) {
                validity = new DocumentValidity( document, (byte) 2, null );
            }
            validity.invalidateField(
                    "Percentage", (byte) 2, new LocalizedString( "Error",
                            "The sum of percentages for the travel parts may not exceed 100%" ) );
        }

        // A second distribution with the same cost center is rejected even when the percentages
        // fit.
        boolean hasDoubleCostCenters = TravelUtils.haveDoubleCostCenters( document, application );
        if ( hasDoubleCostCenters ) {
            if ( validity == null ) {
                validity = new DocumentValidity( document, (byte) 2, null );
            }
            validity.invalidateField(
                    "CostCenter", (byte) 2, new LocalizedString( "Error",
                            "More than one document with the same cost center is not allowed" ) );
        }

        // Either failed check, or any validator or document finding, makes the check return false.
        if ( validity != null ) {
            document.setValidity( validity );
            return false;
        }
        return true;
    }
}
