// Stand-in for the host framework (com.infodesire), which can't be had: a label of a view.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.ViewComponent;

public class LabelComponent extends ViewComponent implements LocalizeableComponent {

	private boolean bold;
	private String caption;
	private int fontSize;
	private boolean autoTranslate = true;
	private String image;
	private boolean localImage = true;
	private String toolTip;

	public LabelComponent( String name ) {
		super( name );
	}

	public String getCaption() {
		return caption;
	}

	@Override
	public void setAutoTranslate( boolean autoTranslate ) {
		this.autoTranslate = autoTranslate;
	}

	public void setBold( boolean bold ) {
		this.bold = bold;
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}

	public void setFontSize( int fontSize ) {
		this.fontSize = fontSize;
	}

	public void setImage( String image ) {
		this.image = image;
	}

	/** Whether the image is a file of the server or else an address of the web. */
	public void setIsLocalImage( boolean localImage ) {
		this.localImage = localImage;
	}

	public void setToolTip( String toolTip ) {
		this.toolTip = toolTip;
	}
}
