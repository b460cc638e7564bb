// Stand-in for the host framework (com.infodesire), which can't be had: a view the web front end
// shows.
package com.infodesire.v20.gui.gui5.views;

public interface Gui5EnabledView {
}
