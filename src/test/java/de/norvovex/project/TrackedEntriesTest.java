package de.norvovex.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;
import de.norvovex.tracking_2.DependentTimePeriod;

import org.junit.jupiter.api.Test;

class TrackedEntriesTest {

	/** A day's presence: periods from-to, an hours-only entry, each with its note, its rest in an extended note. */
	@Test
	void workingTimeBecomesTheTrackersEntries() throws Exception {
		Application application = TestServer.application();
		Document workingTime = application.createDocument( "WorkingTime" );
		workingTime.setValue( "Date", new Value( new DateTime( "2.3.2026", true ) ) );
		workingTime.setValue( "Presence", new Value( "Present" ) );
		workingTime.setValue( "Mode", new Value( 0 ) );
		// Two periods of 4 and 4.5 hours, then 1.5 hours after the semicolon, give three entries.
		workingTime.setValue( "Times", new Value( "08:00-12:00,13:00-17:30;1.5>" ) );
		// The escaped \n stays a line break inside the morning's note. Each real line break starts
		// the next entry's note, so "second" goes to the afternoon and "re" to the hours entry.
		workingTime.setValue( "Note", new Value( "two\\nlines\nsecond\nre" ) );
		workingTime.save();
		// The extended note holds the rest of the last entry's note, so "re" and "st" read "rest".
		ExtendedNote.createNote( application, workingTime, null, "st", "ExtendedNote", "FurtherNote" );
		// Read back through its link, so the entries are built from the stored document with its
		// extended note.
		WorkingTime entries = new WorkingTime( application.getDocument( workingTime.createDocumentLink() ) );
		assertEquals( 3, entries.getPeriodCount() );
		DependentTimePeriod morning = entries.getDependentPeriod( 0 );
		// The start joins the document's date with the 8:00 from Times.
		assertEquals( new DateTime( "2.3.2026 8:00", false ), morning.getStart() );
		assertEquals( 4.0, morning.getHours(), 1e-9 );
		assertEquals( "two\nlines", morning.getNote() );
		assertEquals( 4.5, entries.getDependentPeriod( 1 ).getHours(), 1e-9 );
		DependentTimePeriod hours = entries.getDependentPeriod( 2 );
		assertTrue( hours.isHoursOnly() );
		assertEquals( 1.5, hours.getHours(), 1e-9 );
		assertEquals( "rest", hours.getNote() );
	}

	/** A whole day is one entry of its Duration. */
	@Test
	void wholeDayIsOneEntry() throws Exception {
		Application application = TestServer.application();
		Document workingTime = application.createDocument( "WorkingTime" );
		workingTime.setValue( "Date", new Value( new DateTime( "3.3.2026", true ) ) );
		workingTime.setValue( "Presence", new Value( "Vacation" ) );
		// Mode 1 without Times gives a single entry of the Duration's 8 hours, and that entry
		// keeps mode 1.
		workingTime.setValue( "Mode", new Value( 1 ) );
		workingTime.setValue( "Duration", new Value( 8.0 ) );
		WorkingTime entries = new WorkingTime( workingTime );
		assertEquals( 1, entries.getPeriodCount() );
		assertEquals( 8.0, entries.getDependentPeriod( 0 ).getHours(), 1e-9 );
		assertEquals( 1, entries.getDependentPeriod( 0 ).getMode() );
	}

	/** A time bit dated with a time of day is a period from then; one dated by day only is hours. */
	@Test
	void timeBitsBecomeJobEntries() throws Exception {
		Application application = TestServer.application();
		Document job = application.createDocument( "Job" );
		job.save();
		Document timed = application.createDocument( DocumentType.TIME_BIT );
		timed.setValue( "Job", new Value( job.createDocumentLink() ) );
		// Dated at 9:00, so the bit is a period, and its 2 hours end it at 11:00.
		timed.setValue( "Date", new Value( new DateTime( "4.3.2026 9:00", false ) ) );
		timed.setValue( "Time", new Value( 2.0 ) );
		Document hours = application.createDocument( DocumentType.TIME_BIT );
		hours.setValue( "Job", new Value( job.createDocumentLink() ) );
		// Dated by day only, so the 1.5 hours become an hours-only entry that carries the note.
		hours.setValue( "Date", new Value( new DateTime( "5.3.2026", true ) ) );
		hours.setValue( "Time", new Value( 1.5 ) );
		hours.setValue( "Note", new Value( "review" ) );
		com.infodesire.v20.document.CollectionDocument bits = new com.infodesire.v20.document.CollectionDocument( application );
		bits.addDocument( timed );
		bits.addDocument( hours );
		// Listed so the trackings can be read by index; the test expects them in the order the
		// bits were added.
		java.util.List<TimeTracking> trackings = new java.util.ArrayList<>( TimeTracking.getTimeTrackings( bits ) );
		DependentTimePeriod first = trackings.get( 0 ).getDependentPeriod( 0 );
		assertEquals( new DateTime( "4.3.2026 11:00", false ), first.getEnd() );
		// The period's name is the job's id.
		assertEquals( job.getId(), first.getName() );
		DependentTimePeriod second = trackings.get( 1 ).getDependentPeriod( 0 );
		assertTrue( second.isHoursOnly() );
		assertEquals( "review", second.getNote() );
	}

	/** A job's estimation of a day is stored, updated and deleted once empty. */
	@Test
	void estimationIsStoredAndDeletedWhenEmpty() throws Exception {
		Application application = TestServer.application();
		Document job = application.createDocument( "Job" );
		job.save();
		DateTime day = new DateTime( "6.3.2026", true );
		DocumentLink link = job.createDocumentLink();
		TimeTracking.updateEstimation( application, day, link, new Value( 40.0 ), new Value( 6.0 ) );
		// Same job and day, so the stored estimation is updated rather than added: one document,
		// State 60.
		TimeTracking.updateEstimation( application, day, link, new Value( 60.0 ), new Value( 4.0 ) );
		Query query = Query.create( false, DocumentType.ESTIMATION );
		query.add( Query.exp( "Job", "=", new Value( link ) ) );
		assertEquals( 1, application.performQuery( query ).getDocumentCount() );
		assertEquals( 60.0, application.performQuery( query ).getDocument( 0 ).doubleValue( "State" ), 1e-9 );
		// With both values null, the estimation is deleted.
		TimeTracking.updateEstimation( application, day, link, null, null );
		assertEquals( 0, application.performQuery( query ).getDocumentCount() );
	}
}
