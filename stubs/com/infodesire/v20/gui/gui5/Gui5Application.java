// Stand-in for the host framework (com.infodesire), which can't be had: the application of the web
// front end. The stand-in's application is one (its gui5() answers true).
package com.infodesire.v20.gui.gui5;

public interface Gui5Application {
}
