// Stand-in for the host framework (com.infodesire), which can't be had: how a collection field is
// shown.
package com.infodesire.v20.gui;

public enum ListStyle {
	EditorGrid
}
