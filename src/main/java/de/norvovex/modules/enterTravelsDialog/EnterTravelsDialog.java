package de.norvovex.modules.enterTravelsDialog;

/**
 * The add-on module for entering several travels at once, handed out by the host as
 * getModule( "EnterTravels" ) when it is installed.
 */
public class EnterTravelsDialog {

	private final DocumentBasedEnterTravelsConfig config;

	public EnterTravelsDialog( DocumentBasedEnterTravelsConfig config ) {
		this.config = config;
	}

	/**
	 * Answers the config handed to the constructor, as Object; the field is final and never
	 * replaced.
	 */
	public Object getConfig() {
		return config;
	}
}
