package de.norvovex.projectile.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.projectile.TestServer;
import de.norvovex.projectile.TimeTracker;

import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * Tests of TimeTrackerImpl over a TimeTrackerConfig document stored through the datastore.
 */
class TimeTrackerImplTest {

	/**
	 * An empty realm; the tests need one only to construct trackers.
	 */
	private static final AbstractEntityRealm REALM = new AbstractEntityRealm() {
	};

	/**
	 * ShowCopyButton is never set, so the record lacks it. ExcludePresenceFromFlexTime is set
	 * empty so the field exists and can be written.
	 */
	private Document storedConfig( Application application ) throws Exception {
		Document document = application.createDocument( "TimeTrackerConfig" );
		document.setValue( "Name", new Value( "Weekly" ) );
		document.setValue( "NewFieldCount", new Value( 2 ) );
		document.setValue( "AllowFutureTracking", new Value( false ) );
		document.setValue( "ExcludePresenceFromFlexTime", new Value() );
		document.save();
		// The document is loaded anew, so the tracker works on what was stored, not on the
		// document in memory.
		return application.getDocument( document.createDocumentLink() );
	}

	/** The tracker reads and writes its settings in the stored config document. */
	@Test
	void settingsAreReadAndSavedThroughTheDatastore() throws Exception {
		Application application = TestServer.application();
		Document document = storedConfig( application );
		TimeTracker tracker = new TimeTrackerImpl( REALM, document );
		assertEquals( "Weekly", tracker.getId() );
		assertEquals( 2, tracker.getNewFieldCount() );

		tracker.setAllowFutureTracking( true );
		tracker.setExcludePresenceFromFlexTime( List.of( new Value( "Holiday" ), new Value( "Illness" ) ) );
		tracker.save();

		// A new tracker over a freshly loaded document shows that save reached the datastore.
		TimeTracker reloaded = new TimeTrackerImpl( REALM, application.getDocument( document.createDocumentLink() ) );
		assertTrue( reloaded.getAllowFutureTracking() );
		// The getter's collection is copied into a List, so equality compares the elements in
		// order.
		assertEquals( List.of( new Value( "Holiday" ), new Value( "Illness" ) ), List.copyOf( reloaded.getExcludePresenceFromFlexTime() ) );
	}

	/** A field the record lacks reads as its default, is null, and can't be set. */
	@Test
	void absentFieldsFallBackAndRefuseWrites() throws Exception {
		TimeTracker tracker = new TimeTrackerImpl( REALM, storedConfig( TestServer.application() ) );
		assertTrue( tracker.getNull_ShowCopyButton() );
		assertFalse( tracker.getShowCopyButton() );
		RuntimeException refused = assertThrows( RuntimeException.class, () -> tracker.setShowCopyButton( true ) );
		assertTrue( refused.getMessage().contains( "ShowCopyButton" ) );
	}

	/** A tracker wrapped over a standard config takes changes without touching the standard. */
	@Test
	void wrappedConfigLeavesTheStandardAsItIs() throws Exception {
		TimeTracker standard = new TimeTrackerImpl( REALM, storedConfig( TestServer.application() ) );
		TimeTracker modified = new TimeTrackerImpl( standard,
			new TimeTrackerImpl( standard.getRealm(), new SimpleNamedDataSupport() ) );
		assertEquals( 2, modified.getNewFieldCount() );
		modified.setNewFieldCount( 5 );
		assertEquals( 5, modified.getNewFieldCount() );
		assertEquals( 2, standard.getNewFieldCount() );
	}
}
