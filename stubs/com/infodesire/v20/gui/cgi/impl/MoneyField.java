package com.infodesire.v20.gui.cgi.impl;

public class MoneyField {
}
