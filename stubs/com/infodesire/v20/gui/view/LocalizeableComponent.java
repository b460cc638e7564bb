// Stand-in for the host framework (com.infodesire), which can't be had: a component whose caption
// the host may translate.
package com.infodesire.v20.gui.view;

public interface LocalizeableComponent {

	void setAutoTranslate( boolean autoTranslate );
}
