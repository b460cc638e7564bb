// Stand-in for the host framework (com.infodesire), which can't be had: the host's password rules,
// set in the configuration document "Password"/"Default".
package com.infodesire.v20.access.password;

import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;

public class PasswordManager {

	private static final PasswordManager INSTANCE = new PasswordManager();

	/** Whether logins are told apart by case: the setting "LoginCaseSensitive", off while unset. */
	public static boolean isLoginCaseSensitive() {
		Document config = ConfigDatastore.readConfigDocument( "Password", "Default" );
		return !config.getValue( "LoginCaseSensitive" ).isNull() && config.booleanValue( "LoginCaseSensitive" );
	}

	/** The password rules for the user; the stand-in has one set for all. */
	public PasswordManagerConfig getConfig( com.infodesire.v20.access.User user ) {
		return new PasswordManagerConfig( ConfigDatastore.readConfigDocument( "Password", "Default" ) );
	}

	/** The password manager of the server. */
	public static PasswordManager getInstance() {
		return INSTANCE;
	}

	/**
	 * A new random password meeting the rules: at least the digits, lower and upper case letters,
	 * blanks and special characters they ask for, and at least their length (8 at least), shuffled.
	 */
	public String newRandomPassword( PasswordManagerConfig config ) {
		java.security.SecureRandom random = new java.security.SecureRandom();
		String[] kinds = { "0123456789", "abcdefghijkmnopqrstuvwxyz", "ABCDEFGHJKLMNPQRSTUVWXYZ", " ", "!$%&/()=?*+#-_.:,;" };
		int[] least = { config.getPWMinDigits(), config.getPWMinLowerCase(), config.getPWMinUpperCase(), config.getPWMinSpace(),
			config.getPWMinSpecialChar() };
		java.util.List<Character> chars = new java.util.ArrayList<>();
		for( int k = 0; k < kinds.length; k++ ) {
			for( int i = 0; i < least[k]; i++ ) {
				chars.add( kinds[k].charAt( random.nextInt( kinds[k].length() ) ) );
			}
		}
		String letters = kinds[0] + kinds[1] + kinds[2];
		while( chars.size() < Math.max( 8, config.getPWMinLength() ) ) {
			chars.add( letters.charAt( random.nextInt( letters.length() ) ) );
		}
		java.util.Collections.shuffle( chars, random );
		StringBuilder password = new StringBuilder();
		chars.forEach( password::append );
		return password.toString();
	}

	/** Gives the user the password, changed at the time; the former ones (history) are the host's. */
	public void setPassword( com.infodesire.v20.access.User user, String password, java.util.List<String> history, java.util.Date changed )
		throws com.infodesire.v20.datastore.DatastoreException {
		user.setPassword( password, changed );
	}
}
