package de.norvovex.pmkernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.info.ProgressImpl;
import de.norvovex.projectile.TestServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ProcessTest {

	/** A job of the process, stored as is, without the template's listener. */
	private static Document job( Application application, String processId, double estimated, String begin, String end ) throws Exception {
		Document job = application.createDocument( "Job" );
		job.setValue( "ProcessId", processId );
		job.setValue( "EstimatedTime", estimated );
		job.setValue( "BeginDatePlanning", new DateTime( begin, true ) );
		job.setValue( "EndDatePlanning", new DateTime( end, true ) );
		application.getDefaultDatastore().store( job );
		return job;
	}

	/**
	 * A process is the jobs sharing its id; an EndStart timing lets the successor start only once
	 * the predecessor is closed, and no earlier than its closing day plus the buffer.
	 */
	@Test
	void timingGatesSuccessorUntilPredecessorClosed() throws Exception {
		Application application = TestServer.application();
		Datastore datastore = application.getDefaultDatastore();
		// A fresh process id keeps this process to the jobs created here.
		String a = UUID.randomUUID().toString();
		String b = UUID.randomUUID().toString();
		Document a1 = job( application, a, 3, "2.3.2026", "4.3.2026" );
		job( application, a, 5, "5.3.2026", "6.3.2026" );
		Document b1 = job( application, b, 2, "9.3.2026", "10.3.2026" );
		Document timing = application.createDocument( "ProjectTiming" );
		timing.setValue( "JobA", new Value( a1.createDocumentLink() ) );
		timing.setValue( "JobB", new Value( b1.createDocumentLink() ) );
		timing.setValue( "ProjectOrder", "EndStart" );
		timing.setValue( "MinTime", 2.0 );
		datastore.store( timing );

		Process predecessor = new Process( datastore, a );
		// 8.0 is the sum of the estimates of both jobs of process a: 3 + 5.
		assertEquals( 8.0, predecessor.getEstimatedTime(), 1e-9 );
		// Process a is not closed yet, so the EndStart timing keeps b from starting.
		assertFalse( new Process( datastore, b ).findStartAllowed() );
		// b follows a through one timing, so its depth is 1.
		assertEquals( 1, new Process( datastore, b ).getGanttDepth( new HashMap(), null ) );

		// Closed on 6.3.; together with MinTime 2.0 this sets b's earliest start.
		predecessor.setClosed( new DateTime( "6.3.2026", true ).getTime() );
		predecessor.save();
		Process successor = new Process( datastore, b );
		assertTrue( successor.findStartAllowed() );
		// 6.3. plus the buffer of 2 days gives 8.3.; the lower bound of 1.3. is earlier, so it has
		// no effect.
		assertEquals( new DateTime( "8.3.2026", true ).getTime(),
			successor.findEarliest( new DateTime( "1.3.2026", true ).getTime(), new HashMap<>(), false, false ).getStart().getTime() );
	}

	/** The days between the jobs' planned periods are the process's break, whole days. */
	@Test
	void breaksAreTheDaysBetweenTheJobs() throws Exception {
		Application application = TestServer.application();
		String id = UUID.randomUUID().toString();
		job( application, id, 3, "2.3.2026", "4.3.2026" );
		job( application, id, 5, "9.3.2026", "11.3.2026" );
		Iterator<Range<PersonDayTime>> breaks = new Process( application.getDefaultDatastore(), id ).getBreaks().iterator();
		// Jobs end 4.3. and the next begins 9.3., so the single break runs from 5.3. to 8.3.
		Range<PersonDayTime> gap = breaks.next();
		// 0 is the start of the break's first day.
		assertEquals( new PersonDayTime( new DateTime( "5.3.2026", true ).getTime(), 0 ), gap.getLowValue() );
		// 1 is the end of the break's last day, so the break covers whole days.
		assertEquals( new PersonDayTime( new DateTime( "8.3.2026", true ).getTime(), 1 ), gap.getHighValue() );
		assertFalse( breaks.hasNext() );
	}

	/**
	 * A time to completion entered for the process is split among its running jobs by their
	 * estimated time while none has tracked time, and read back as the process's progress.
	 */
	@Test
	void progressSplitsTimeToCompletionByEstimate() throws Exception {
		Application application = TestServer.application();
		String id = UUID.randomUUID().toString();
		Document first = job( application, id, 3, "2.3.2026", "4.3.2026" );
		job( application, id, 9, "5.3.2026", "6.3.2026" );
		Process process = new Process( application.getDefaultDatastore(), id );
		// 8 h is split by estimate 3 : 9, so the first job gets 8 * 3 / 12 = 2 and the second 6.
		process.saveProgress( new ProgressImpl( null, 8.0 ), new DateTime( "3.3.2026", true ).getTime(), false );
		assertEquals( 2.0, new Job( first ).findProgress( new DateTime( "3.3.2026", true ).getTime(), TimeTrackingCache.NO_CACHE )
			.getTimeToCompletion(), 1e-9 );
		// Read back as a process, the jobs' shares add up again: 2 + 6 = 8.
		assertEquals( 8.0, process.findProgress( new DateTime( "3.3.2026", true ).getTime(), TimeTrackingCache.NO_CACHE )
			.getTimeToCompletion(), 1e-9 );
	}

	/** A progress saved with neither state nor time to completion leaves the running jobs none to do. */
	@Test
	void progressWithoutEntriesIsSaved() throws Exception {
		Application application = TestServer.application();
		String id = UUID.randomUUID().toString();
		Document first = job( application, id, 3, "2.3.2026", "4.3.2026" );
		job( application, id, 9, "5.3.2026", "6.3.2026" );
		Process process = new Process( application.getDefaultDatastore(), id );
		// Neither a state nor a time to completion is given; this must still be saved and not
		// skipped.
		process.saveProgress( new ProgressImpl( null, null ), new DateTime( "3.3.2026", true ).getTime(), false );
		// With nothing entered, the running job is left with 0 h to do rather than its estimate.
		assertEquals( 0.0, new Job( first ).findProgress( new DateTime( "3.3.2026", true ).getTime(), TimeTrackingCache.NO_CACHE )
			.getTimeToCompletion(), 1e-9 );
	}
}
