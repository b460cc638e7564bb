package de.norvovex.mail;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Address book of the employees' external mail addresses.
 */
public class EmployeeExternalAddressbook implements ServerComponent {
}
