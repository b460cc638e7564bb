package de.norvovex.mail;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Address book of the customers for mails.
 */
public class CustomerAddressbook implements ServerComponent {
}
