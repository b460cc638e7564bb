package de.norvovex.templates.application;

/**
 * Takes all behaviour from DefaultActionListener.
 */
public class BackendListener_CRMSupplierContact extends DefaultActionListener {
}
