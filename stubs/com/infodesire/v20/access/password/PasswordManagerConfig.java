// Stand-in for the host framework (com.infodesire), which can't be had: the password rules of the
// configuration document "Password"/"Default".
package com.infodesire.v20.access.password;

import com.infodesire.v20.document.Document;

public class PasswordManagerConfig {

	private final Document config;

	public PasswordManagerConfig( Document config ) {
		this.config = config;
	}

	/** Whether a new password must be changed at the first login: "ChangePasswordAtFirstLogin", off while unset. */
	public boolean getChangePasswordAtFirstLogin() {
		return !config.getValue( "ChangePasswordAtFirstLogin" ).isNull() && config.booleanValue( "ChangePasswordAtFirstLogin" );
	}

	/** The text of the mail telling a new password ("MailMessage"), a template of $login and $password. */
	public String getMailMessage() {
		return config.stringValue( "MailMessage" );
	}

	/** The subject of the mail telling a new password ("MailSubject"). */
	public String getMailSubject() {
		return config.stringValue( "MailSubject" );
	}

	/** The least length of a password: "MinLength", 8 while unset. */
	public int getMinLength() {
		return config.getValue( "MinLength" ).isNull() ? 8 : config.intValue( "MinLength" );
	}
}
