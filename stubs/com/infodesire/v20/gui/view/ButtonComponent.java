// Stand-in for the host framework (com.infodesire), which can't be had: a button of a view; pressing
// it runs its action ("actionEvent:Command") on the view.
package com.infodesire.v20.gui.view;

public class ButtonComponent extends LabelComponent {

	private String onAction;

	public ButtonComponent( String name ) {
		super( name );
	}

	public String getOnAction() {
		return onAction;
	}

	public void setOnAction( String onAction ) {
		this.onAction = onAction;
	}
}
