// Stand-in for the host framework (com.infodesire), which can't be had: the start page that shows
// the portlets of a user.
package com.infodesire.v20.gui.portal;

public class PortalView {
}
