// Stand-in for the host framework (com.infodesire), which can't be had: a button a configured view
// offers: its caption, icon, tooltip and the command it fires.
package com.infodesire.v20.gui;

import com.infodesire.v20.locale.LocalizedString;

public class ButtonConfig {

	private final LocalizedString caption;
	private final String command;
	private final String icon;
	private final String toolTip;

	public ButtonConfig( LocalizedString caption, String icon, String toolTip, String command ) {
		this.caption = caption;
		this.icon = icon;
		this.toolTip = toolTip;
		this.command = command;
	}

	public LocalizedString getCaption() {
		return caption;
	}

	public String getCommand() {
		return command;
	}

	public String getIcon() {
		return icon;
	}

	public String getToolTip() {
		return toolTip;
	}
}
