package de.norvovex.views;

import com.infodesire.v20.application.ExtendedActionListener;

import de.norvovex.templates.application.DefaultActionListener;

import java.awt.event.ActionEvent;

/**
 * The default listener for view FrontendListener/ProjectTiming.
 * 
 */
public class FrontendListener_ProjectTiming 
        extends DefaultActionListener 
        implements ExtendedActionListener {

    
    /**
     * Only forwards to the inherited handler.
     */
    public void actionPerformed( ActionEvent e ) 
            throws Exception {
        super.actionPerformed( e );
    }
    
}
