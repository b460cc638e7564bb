// Stand-in for the host framework (com.infodesire), which can't be had: the toolbar a web front end
// view shows above its grid: a row of the items a menu holds.
package com.infodesire.v20.gui.gui5.protocol;

public class Toolbar extends Menu {
}
