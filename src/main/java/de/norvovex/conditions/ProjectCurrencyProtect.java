package de.norvovex.conditions;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Condition: a project's currency is protected from change.
 */
public class ProjectCurrencyProtect implements ServerComponent {
}
