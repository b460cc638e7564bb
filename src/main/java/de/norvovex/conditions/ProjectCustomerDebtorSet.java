package de.norvovex.conditions;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Condition: a project's customer has a debtor set.
 */
public class ProjectCustomerDebtorSet implements ServerComponent {
}
