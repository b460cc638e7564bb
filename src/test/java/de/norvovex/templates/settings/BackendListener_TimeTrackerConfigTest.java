package de.norvovex.templates.settings;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_TimeTrackerConfigTest {

	/** Shift periods without overlapping job times would lose periods: the config is not stored. */
	@Test
	void shiftPeriodsNeedOverlappingJobTimes() throws Exception {
		Application application = TestServer.application();
		Document config = application.createDocument( "TimeTrackerConfig" );
		config.setValue( "ShiftPeriods", new Value( true ) );
		config.setValue( "JobTimesOverlap", new Value( false ) );
		// Refused while shift periods are on and job times may not overlap.
		assertThrows( DatastoreException.class, config::save );
		// A refused save leaves nothing stored, and the finding sits on JobTimesOverlap.
		assertFalse( application.getDefaultDatastore().contains( config.createDocumentLink() ) );
		assertTrue( config.getValidity().getInvalidFields().containsKey( "JobTimesOverlap" ) );

		// Allowing overlapping job times alone is enough for the same config to be stored.
		config.setValue( "JobTimesOverlap", new Value( true ) );
		config.save();
		assertTrue( application.getDefaultDatastore().contains( config.createDocumentLink() ) );
	}
}
