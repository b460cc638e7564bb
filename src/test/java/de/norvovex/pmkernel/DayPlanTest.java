package de.norvovex.pmkernel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DayPlanTest {

	/**
	 * With the default strategy (3 jobs a day, at least 2 h each) an 8 h day goes 3 h, 3 h and
	 * the 2 h left to the first three jobs, a fourth gets nothing; with 1.5 h left no job that
	 * needs more is started.
	 */
	@Test
	void dayIsSharedByMaxJobsAndMinHours() throws Exception {
		Application application = TestServer.application();
		DayPlan dayPlan = new DayPlan();
		dayPlan.setStrategy( application.getComponentOfType( Projectile.class ).getSettings() );
		List<Job> jobs = new ArrayList<Job>();
		Map<Job, Double> remaining = new HashMap<Job, Double>();
		Map<Job, Double> starts = new HashMap<Job, Double>();
		for( int i = 0; i < 4; i++ ) {
			Document document = application.createDocument( "Job" );
			application.getDefaultDatastore().store( document );
			Job job = new Job( document );
			jobs.add( job );
			remaining.put( job, 3.0 );
			starts.put( job, 0.0 );
		}
		// Sorted by id, the order in which the planned map is expected to list the jobs.
		jobs.sort( ( a, b ) -> a.getId().compareTo( b.getId() ) );
		ComputationCache cache = ComputationCache.getInstance( application );

		// An 8 h day with 3 h left on each job gives 3, 3 and the remaining 2 h, which is still
		// the minimum. The fourth job gets nothing once 3 jobs are planned.
		Map<Job, Double> planned = dayPlan.plan( remaining, starts, 8, cache, true, 8 );
		assertEquals( List.of( jobs.get( 0 ), jobs.get( 1 ), jobs.get( 2 ) ), new ArrayList<Job>( planned.keySet() ) );
		assertEquals( List.of( 3.0, 3.0, 2.0 ), new ArrayList<Double>( planned.values() ) );

		// 1.5 h is below the 2 h minimum, so no job is started.
		assertEquals( 0, dayPlan.plan( remaining, starts, 1.5, cache, true, 8 ).size() );
	}
}
