// Stand-in for the host framework (com.infodesire), which can't be had: the host's mailer, an
// application component; its configuration is the configuration document "Mail"/"Default".
package com.infodesire.v20.mail;

import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.application.components.ConfigDatastore;

public class BsmMailer implements ApplicationComponent {

	/** The mailer of the booted server's application. */
	public static BsmMailer getInstance() {
		return Server.getServer().getApplication().getComponentOfType( BsmMailer.class );
	}

	/** The mailer's configuration. */
	public MailConfig getConfig() {
		return new MailConfig( ConfigDatastore.readConfigDocument( "Mail", "Default" ) );
	}
}
