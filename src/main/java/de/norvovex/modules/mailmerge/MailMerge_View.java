package de.norvovex.modules.mailmerge;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

/**
 * The view of the mail merge configurations; its document lists the stored MailMergeConfig
 * documents in "MailMergeConfigs".
 */
public class MailMerge_View extends View {

	public MailMerge_View( Application application ) {
		super( application );
		setDocument( new Document( application, "MailMerge" ) );
	}

	/** Reads the stored mail merge configurations anew, so that new ones are listed. */
	public void reloadMailMergeConfigs() {
		ValueList configs = getDocument().collectionValue( "MailMergeConfigs" );
		// The list is cleared first, so a reload replaces it and no configuration is listed twice.
		configs.clear();
		for( Document config : getApplication().getDefaultDatastore().perform( Query.create( false, "MailMergeConfig" ) ) ) {
			configs.add( config.createDocumentLink() );
		}
	}
}
