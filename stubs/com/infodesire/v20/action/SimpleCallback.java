// Stand-in for the host framework (com.infodesire), which can't be had: what runs when the user
// picks an option of a dialog, with the option picked.
package com.infodesire.v20.action;

public interface SimpleCallback {

	void callback( String value );
}
