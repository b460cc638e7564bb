package de.norvovex.conditions;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Condition: all of a customer invoice is cancelled.
 */
public class CustomerInvoiceAllCancelled implements ServerComponent {
}
