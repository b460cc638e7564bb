package de.norvovex.modules.employeeContractBonus;

import com.infodesire.v20.J;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.awt.event.ActionEvent;

/**
 * Re-saves the linked employee contract whenever an individual goal changes, so the contract
 * reflects its goals.
 */
public class BackendListener_IndividualGoal
        extends DefaultTemplateActionListener {

    @Override
    public void afterUpdate( ActionEvent event, Document doc ) throws Exception {
        View view = doc.getApplication().getCurrentView();
        Document current = view != null ? view.getDocument() : null;
        // Only when the updated goal is the document open in the current view; background updates
        // of other goals do not trigger a contract save.
        if( J.notNull( doc.getValue( "EmployeeContract" ) ) && current != null && current.equals( doc ) ) {
            Document contract = doc.followLink("EmployeeContract", false);
            contract.save( true, false );
        }
    }

    @Override
    public void afterDelete( ActionEvent event, Document doc ) throws Exception {
        // Unlike afterUpdate, deletion always re-saves the contract, whatever view is current.
        if( J.notNull( doc.getValue( "EmployeeContract" ) ) ) {
            Document contract = doc.followLink("EmployeeContract", false);
            contract.save( true, false );
        }
    }
}
