package de.norvovex.mail;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Address book of the employees' internal mail addresses.
 */
public class EmployeeInternalAddressbook implements ServerComponent {
}
