package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;

/**
 * Frontend listener for objectives, using the default view behaviour.
 */
public class FrontendListener_Objective
extends DefaultViewActionListener {

}

/* vim: set et ts=2 ft=java fdm=marker : */
