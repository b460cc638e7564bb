// Stand-in for the host framework (com.infodesire), which can't be had: an action offered to the user.
// The stand-in keeps its caption; the host's other arguments (command, icon, flags, keys, kind) only
// change how it is drawn and dispatched by the host.
package com.infodesire.v20.application;

import com.infodesire.v20.locale.LocalizedString;

public class Action {

	private LocalizedString caption;

	public Action( String command, LocalizedString caption, Object icon, boolean enabled, boolean visible,
			Object a, Object b, Object c, Object d, Object e, Object f, byte kind ) {
		this.caption = caption;
	}

	/** As the other form; the further flag is the host's too. */
	public Action( String command, LocalizedString caption, Object icon, boolean enabled, boolean visible, boolean flag,
			Object a, Object b, Object c, Object d, Object e, Object f, byte kind ) {
		this( command, caption, icon, enabled, visible, a, b, c, d, e, f, kind );
	}

	public LocalizedString getCaption() {
		return caption;
	}
}
