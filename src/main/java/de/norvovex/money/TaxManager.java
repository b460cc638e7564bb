package de.norvovex.money;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Manages the tax rates; registered at the start.
 */
public class TaxManager implements ServerComponent {
}
