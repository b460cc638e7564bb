package com.infodesire.v20.gui.gui5.protocol;

public class Action {
}
