package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;

/**
 * The default listener for view FrontendListener/ProjectSample.
 * 
 */
public class FrontendListener_ProjectSample 
        extends DefaultViewActionListener {

}
