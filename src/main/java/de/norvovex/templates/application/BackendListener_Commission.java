package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;

import de.norvovex.project.DirectProjectDependant;

import java.awt.event.ActionEvent;

/**
 * Rebuilds project-dependent rights on both insert and update so rights follow changes to the
 * commission.
 */
public class BackendListener_Commission extends DefaultTemplateActionListener {



    

    @Override
    public void beforeUpdate( ActionEvent actionEvent, Document doc ) throws Exception {
        DirectProjectDependant dDep = new DirectProjectDependant( doc );
        dDep.createRights( true );
    }
    
    
    @Override
    public void beforeInsert( ActionEvent actionEvent, Document doc ) throws Exception {
        DirectProjectDependant dDep = new DirectProjectDependant( doc );
        dDep.createRights( true );
    }
    
    
    
    
    
    

}
