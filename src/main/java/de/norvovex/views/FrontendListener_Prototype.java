package de.norvovex.views;

/**
 * Has no handlers of its own; all behaviour is inherited.
 */
public class FrontendListener_Prototype extends AbstractFrontendListener {
    
}
