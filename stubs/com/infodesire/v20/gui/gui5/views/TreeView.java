package com.infodesire.v20.gui.gui5.views;

public class TreeView {
}
