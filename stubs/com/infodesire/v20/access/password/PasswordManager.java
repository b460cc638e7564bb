// Stand-in for the host framework (com.infodesire), which can't be had: the host's password rules,
// set in the configuration document "Password"/"Default".
package com.infodesire.v20.access.password;

import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;

public class PasswordManager {

	private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

	private final java.security.SecureRandom random = new java.security.SecureRandom();

	/** The rules the user's password keeps; the stand-in has the same for all users. */
	public PasswordManagerConfig getConfig( com.infodesire.v20.access.User user ) {
		return new PasswordManagerConfig( ConfigDatastore.readConfigDocument( "Password", "Default" ) );
	}

	/** Whether logins are told apart by case: the setting "LoginCaseSensitive", off while unset. */
	public static boolean isLoginCaseSensitive() {
		Document config = ConfigDatastore.readConfigDocument( "Password", "Default" );
		return !config.getValue( "LoginCaseSensitive" ).isNull() && config.booleanValue( "LoginCaseSensitive" );
	}

	/** A random password of the least length the rules ask, of letters and digits that can't be mistaken. */
	public String newRandomPassword( PasswordManagerConfig config ) {
		StringBuilder password = new StringBuilder();
		while( password.length() < config.getMinLength() ) {
			password.append( CHARACTERS.charAt( random.nextInt( CHARACTERS.length() ) ) );
		}
		return password.toString();
	}

	/**
	 * Gives the user the password, changed at the time; the stand-in keeps it in the user's
	 * document and no history of earlier ones.
	 */
	public void setPassword( com.infodesire.v20.access.User user, String password, java.util.List<?> history, java.util.Date changed )
		throws com.infodesire.v20.datastore.DatastoreException {
		user.getDocument().setValue( "Password", password );
		user.setPasswordChanged( changed );
	}
}
