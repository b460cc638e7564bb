package com.infodesire.v20.gui.view;

public class ContainerComponent {
}
