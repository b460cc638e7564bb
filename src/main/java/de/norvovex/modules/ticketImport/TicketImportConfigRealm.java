package de.norvovex.modules.ticketImport;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Configuration realm of the ticket import module.
 */
public class TicketImportConfigRealm implements ServerComponent {
}
