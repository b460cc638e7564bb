package de.norvovex.access.defaults;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The default access role of employees, registered at the start.
 */
public class EmployeeRole implements ServerComponent {
}
