package de.norvovex.mail;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * Address book of the contacts for mails.
 */
public class ContactAddressbook implements ServerComponent {
}
