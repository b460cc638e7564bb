package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;

/**
 * Credit note lines need no handling of their own beyond the default view actions.
 */
public class FrontendListener_CreditNoteLine extends DefaultViewActionListener {

}
