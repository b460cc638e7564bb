package de.norvovex.access.defaults;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The default access role of invoicing staff, registered at the start.
 */
public class InvoiceRole implements ServerComponent {
}
