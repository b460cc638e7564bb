// Stand-in for the host framework (com.infodesire), which can't be had: the password rules of the
// configuration document "Password"/"Default": what a password must hold and how a new one is mailed.
package com.infodesire.v20.access.password;

import com.infodesire.v20.document.Document;

public class PasswordManagerConfig {

	private final Document config;

	public PasswordManagerConfig( Document config ) {
		this.config = config;
	}

	public boolean getChangePasswordAtFirstLogin() {
		return flag( "ChangePasswordAtFirstLogin" );
	}

	public boolean getCheckPasswordQuality() {
		return flag( "CheckPasswordQuality" );
	}

	public String getMailMessage() {
		return config.stringValue( "MailMessage" );
	}

	public String getMailSubject() {
		return config.stringValue( "MailSubject" );
	}

	public boolean getNewRandomPassword() {
		return flag( "NewRandomPassword" );
	}

	public int getPWMinDigits() {
		return config.intValue( "PWMinDigits" );
	}

	public int getPWMinLength() {
		return config.intValue( "PWMinLength" );
	}

	public int getPWMinLowerCase() {
		return config.intValue( "PWMinLowerCase" );
	}

	public int getPWMinSpace() {
		return config.intValue( "PWMinSpace" );
	}

	public int getPWMinSpecialChar() {
		return config.intValue( "PWMinSpecialChar" );
	}

	public int getPWMinUpperCase() {
		return config.intValue( "PWMinUpperCase" );
	}

	private boolean flag( String name ) {
		return !config.getValue( name ).isNull() && config.booleanValue( name );
	}
}
