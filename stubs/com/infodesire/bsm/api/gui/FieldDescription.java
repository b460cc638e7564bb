package com.infodesire.bsm.api.gui;

public class FieldDescription {
}
