// Stand-in for the host framework (com.infodesire), which can't be had: the generations of the user
// interface an employee can work with.
package com.infodesire.v20.application;

public enum GuiLevel {
	THREE, FOUR, FIVE
}
