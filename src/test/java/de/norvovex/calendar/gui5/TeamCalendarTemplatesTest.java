package de.norvovex.calendar.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.TemplateFactory;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Checks how the team calendar's Entry template is built from the templates of the types
 * configured for it.
 */
class TeamCalendarTemplatesTest {

	/** A "Meeting" template as another factory of the host makes it. */
	static class MeetingTemplates extends TemplateFactory {
		MeetingTemplates() {
			super( "Meeting" );
		}

		@Override
		public Collection<DocumentTemplate> create() {
			// Made without an application, as a plain template source for the Meeting type.
			Document meeting = new Document( (Application) null, "Meeting" );
			meeting.setProperty( "DefaultTypeTeamCalendar", "true" );
			meeting.addValue( "Begin", (byte) 4 );
			meeting.setProperty( "Begin", "Required", new Value( true ) );
			meeting.addValue( "Room", (byte) 2 );
			meeting.setProperty( "Room", "ShowInTeamCalendar", new Value( true ) );
			meeting.setProperty( "Room", "Caption", new Value( "Room no" ) );
			meeting.addValue( "Agenda", (byte) 2 );
			meeting.setProperty( "Agenda", "Required", new Value( true ) );
			meeting.addValue( "Notes", (byte) 2 );
			List<DocumentTemplate> templates = new ArrayList<>();
			templates.add( new DocumentBasedTemplate( meeting, "Default", false ) );
			return templates;
		}
	}

	/**
	 * Field names of the template in field order, so a position found with indexOf can be used
	 * with getField.
	 */
	private static List<String> fields( DocumentTemplate template ) {
		List<String> names = new ArrayList<>();
		for( int i = 0; i < template.size(); i++ ) {
			names.add( template.getField( i ).getName() );
		}
		return names;
	}

	@Test
	void entryTemplateTakesRequiredAndShownFieldsOfConfiguredTypes() throws Exception {
		Application application = TestServer.application();
		Document config = new Document( application, "TeamCalendar2Type" );
		// Begin is named as the type's Start field, so it maps onto the Entry's own Start and is
		// not copied with a prefix.
		config.setValue( "Type", "Meeting" );
		config.setValue( "Start", "Begin" );
		config.save();

		Templates.addFactory( new MeetingTemplates() );
		TeamCalendarTemplates.getInstance();
		// the Entry template is made from the types' templates as loaded before (the team calendar's
		// factory may be registered ahead of the Meeting factory)
		Templates.load();
		Templates.load();

		DocumentTemplate entry = application.getTemplate( "Entry" );
		List<String> names = fields( entry );
		assertTrue( names.contains( "Start" ) && names.contains( "Plannings" ) );
		// shown and required fields come over with the type as prefix, the Start field does not
		assertTrue( names.contains( "Meeting_Room" ) );
		assertTrue( names.contains( "Meeting_Agenda" ) );
		// Notes is neither required nor shown in the team calendar, so it stays out.
		assertFalse( names.contains( "Meeting_Notes" ) );
		// Begin is required, but it serves as Start.
		assertFalse( names.contains( "Meeting_Begin" ) );
		assertEquals( "Room no", entry.getField( names.indexOf( "Meeting_Room" ) ).getProperty( "Caption" ).stringValue() );
		// Agenda has no Caption of its own, so its field name is expected as the caption.
		assertEquals( "Agenda", entry.getField( names.indexOf( "Meeting_Agenda" ) ).getProperty( "Caption" ).stringValue() );
	}
}
