package de.norvovex.util.sapexport;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The states of an SAP export; registered at the start.
 */
public class SAPExportStatus implements ServerComponent {
}
