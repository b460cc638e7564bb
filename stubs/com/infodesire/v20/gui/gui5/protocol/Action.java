// Stand-in for the host framework (com.infodesire), which can't be had: a button of a toolbar or an
// entry of a menu of the web front end; pressed, it sends its action string (ActionString) back.
package com.infodesire.v20.gui.gui5.protocol;

public class Action {

	private final String action;
	private String caption;
	private boolean disabled;
	private String icon;
	private boolean iconOnly;

	/** The button sending the action string. */
	public Action( String action ) {
		this.action = action;
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}

	/** Whether the button is shown but can't be pressed. */
	public void setDisabled( boolean disabled ) {
		this.disabled = disabled;
	}

	/** The URL of the icon shown (GUI5.iconUrl). */
	public void setIcon( String icon ) {
		this.icon = icon;
	}

	public void setIconOnly( boolean iconOnly ) {
		this.iconOnly = iconOnly;
	}
}
