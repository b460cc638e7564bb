package com.infodesire.v20.gui.cgi.html;

public class Pane {
}
