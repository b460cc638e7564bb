package de.norvovex.conditions;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Condition: all of a customer invoice is billed.
 */
public class CustomerInvoiceAllBilled implements ServerComponent {
}
