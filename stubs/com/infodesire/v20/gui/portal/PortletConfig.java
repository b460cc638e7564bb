// Stand-in for the host framework (com.infodesire), which can't be had: the settings of one portlet
// on the start page.
package com.infodesire.v20.gui.portal;

public class PortletConfig {
}
