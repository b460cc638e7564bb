// Stand-in for the host framework (com.infodesire), which can't be had: a client (tenant) of the
// installation; client "0" is the standard client.
package com.infodesire.v20.multiclient;

public class Client {

	private final String id;

	public Client( String id ) {
		this.id = id;
	}

	/** The client's configuration of its default SMTP server, made when it has none yet. */
	public com.infodesire.v20.document.Document getDefaultSmtpServer( com.infodesire.v20.application.Application application ) {
		return application.getComponentOfType( com.infodesire.v20.application.config.ClientsDatastore.class ).getConfigDocument( id, "SmtpServer",
			"Default" );
	}

	public String getId() {
		return id;
	}

	public boolean isStandardClient() {
		return "0".equals( id );
	}
}
