package de.norvovex.templates.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.modules.mailmerge.MailMerge_View;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_MailMergeConfigTest {

	/** A new mail merge config shows up in the open mail merge view, which is redrawn. */
	@Test
	void newConfigIsListedInTheOpenView() throws Exception {
		Application application = TestServer.application();
		MailMerge_View view = new MailMerge_View( application );
		// The listener finds the open view under this key; without it there is no view to update.
		application.setData( "MailMergeConfigView", view );
		Document config = application.createDocument( "MailMergeConfig" );
		config.setValue( "Name", new Value( "Letters" ) );
		config.save();
		assertTrue( view.getDocument().collectionValue( "MailMergeConfigs" ).contains( new Value( config.createDocumentLink() ) ) );
		// One redraw for the one new config.
		assertEquals( 1, view.getRedisplays() );
	}
}
