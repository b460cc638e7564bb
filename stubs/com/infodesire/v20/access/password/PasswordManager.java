// Stand-in for the host framework (com.infodesire), which can't be had: the host's password rules,
// set in the configuration document "Password"/"Default".
package com.infodesire.v20.access.password;

import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;

public class PasswordManager {

	/** Whether logins are told apart by case: the setting "LoginCaseSensitive", off while unset. */
	public static boolean isLoginCaseSensitive() {
		Document config = ConfigDatastore.readConfigDocument( "Password", "Default" );
		return !config.getValue( "LoginCaseSensitive" ).isNull() && config.booleanValue( "LoginCaseSensitive" );
	}
}
