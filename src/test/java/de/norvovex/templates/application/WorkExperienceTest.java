package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

import de.norvovex.projectile.TestServer;
import de.norvovex.util.intro.SkillEditorView;

import org.junit.jupiter.api.Test;

class WorkExperienceTest {

	/**
	 * The marker interface is all that sets this view apart from a plain View.
	 */
	static class SkillView extends View implements SkillEditorView {
		SkillView( Application application ) {
			super( application );
		}
	}

	/** A stored work experience shows up in the user's open skill editors, not in other views. */
	@Test
	void newExperienceReachesOpenSkillEditors() throws Exception {
		ServletApplication application = new ServletApplication( TestServer.application(), null );
		View editor = new SkillView( application );
		editor.setDocument( new Document( application, "Employee" ) );
		application.showView( editor );
		// The other view shows an Employee too, so only the view's type decides which view gets
		// the experience.
		View other = new View( application );
		other.setDocument( new Document( application, "Employee" ) );
		application.showView( other );
		Document experience = application.createDocument( "WorkExperience" );
		experience.save();
		assertTrue( editor.getDocument().collectionValue( "WorkExperiences" ).contains( new Value( experience.createDocumentLink() ) ) );
		// The editor is redrawn exactly once for the one stored experience.
		assertEquals( 1, editor.getRedisplays() );
		assertTrue( other.getDocument().collectionValue( "WorkExperiences" ).isEmpty() );
	}
}
