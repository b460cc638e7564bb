package de.norvovex.projectile.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.entity.base.AbstractEntityRealm;

import de.norvovex.projectile.TestServer;
import de.norvovex.projectile.TimeTracker;

import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * Tests that a TimeTrackerSnapshot is independent of later changes to its tracker.
 */
class TimeTrackerSnapshotTest {

	/** A snapshot keeps the settings as they were when it was taken. */
	@Test
	void snapshotKeepsTheSettingsOfItsMoment() throws Exception {
		Application application = TestServer.application();
		Document document = application.createDocument( "TimeTrackerConfig" );
		document.setValue( "Name", new Value( "Snapshot" ) );
		document.setValue( "AllowFutureTracking", new Value( false ) );
		// Set empty so the record has the field and setOrderOfColumns is accepted.
		document.setValue( "OrderOfColumns", new Value() );
		document.save();
		TimeTracker tracker = new TimeTrackerImpl( new AbstractEntityRealm() {
		}, application.getDocument( document.createDocumentLink() ) );
		tracker.setOrderOfColumns( List.of( new Value( "Date" ), new Value( "Time" ) ) );

		TimeTracker snapshot = new TimeTrackerSnapshot( tracker );
		// These changes come after the snapshot and must not show in it.
		tracker.setAllowFutureTracking( true );
		tracker.setOrderOfColumns( List.of( new Value( "Time" ) ) );

		assertEquals( "Snapshot", snapshot.getName() );
		assertFalse( snapshot.getAllowFutureTracking() );
		assertEquals( List.of( new Value( "Date" ), new Value( "Time" ) ), List.copyOf( snapshot.getOrderOfColumns() ) );
		// a setting the record lacks is taken with its default
		assertEquals( TimeTracker.DEFAULT_ConfigurationScript, snapshot.getConfigurationScript() );
	}
}
