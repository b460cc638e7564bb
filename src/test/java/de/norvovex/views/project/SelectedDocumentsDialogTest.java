package de.norvovex.views.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class SelectedDocumentsDialogTest {

	/** The master data transfer asks for a main project and copies the fields of the master data tabs into it, passive. */
	@Test
	void theMasterDataGoesToTheChosenProject() throws Exception {
		Application application = TestServer.application();
		Document target = application.createDocument( "Project" );
		target.setValue( "Project", new Value( "P-2" ) );
		// The target holds an old Segment so the check can show that it is overwritten.
		target.setValue( "Segment", new Value( "Old" ) );
		target.setValue( "ParentProject", new Value( TestServer.topProject( application ).createDocumentLink() ) );
		TestServer.save( target );
		Document source = application.createDocument( "Project" );
		source.setValue( "Project", new Value( "P-1" ) );
		source.setValue( "Segment", new Value( "Retail" ) );
		source.setValue( "Material", new Value( "Steel" ) );
		source.setValue( "Note", new Value( "Own" ) );
		// Segment and Material are marked with master data tabs and get copied. Note has no tab
		// and must stay out of the target.
		source.setProperty( "Segment", "MainProject.Tab", "CustomerBasicsSales" );
		source.setProperty( "Material", "MainProject.Tab", "TechMasterdata" );
		TestServer.save( source );
		View view = new View( application );
		view.setDocument( source );

		SelectedDocumentsDialog.show( view, "MasterDataTransferToOtherProjects" );
		View dialog = application.getCurrentView();
		// OK with no project chosen shows the message and keeps the dialog open for a second try.
		dialog.fireAction( "OK" );
		assertEquals( "Project must not be empty", dialog.getDialogs().get( 0 ).getMessage() );
		assertFalse( dialog.isClosed() );

		dialog.getDocument().setValue( "Project", new Value( target.createDocumentLink() ) );
		dialog.fireAction( "OK" );

		assertTrue( dialog.isClosed() );
		Document stored = application.getDocument( target.createDocumentLink() );
		assertEquals( "Retail", stored.stringValue( "Segment" ) );
		assertEquals( "Steel", stored.stringValue( "Material" ) );
		assertFalse( stored.hasValue( "Note" ) );
		// After the transfer, the target project is passive.
		assertEquals( ProjectActivity.PASSIVE.getName(), stored.stringValue( "Active" ) );
	}
}
