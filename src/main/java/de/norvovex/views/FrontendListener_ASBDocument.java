package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;

/**
 * Carries no code of its own; every action is handled by DefaultViewActionListener.
 */
public class FrontendListener_ASBDocument extends DefaultViewActionListener {
}
