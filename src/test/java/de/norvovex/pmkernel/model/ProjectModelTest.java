package de.norvovex.pmkernel.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.projectPlanning.CalculationProtocol;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ProjectModelTest {

	private static Document store( Datastore datastore, Document document ) throws Exception {
		datastore.store( document );
		return document;
	}

	private static Document job( Application application, Document project, Document employee, double estimated ) throws Exception {
		Document job = application.createDocument( "Job" );
		// Random job names and process ids give each job a process of its own, so only the timing
		// links them.
		job.setValue( "Job", UUID.randomUUID().toString() );
		job.setValue( "ProcessId", UUID.randomUUID().toString() );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.setValue( "Employee", new Value( employee.createDocumentLink() ) );
		job.setValue( "EstimatedTime", estimated );
		// Both jobs begin 7.1.2030, a Monday and the first day planned.
		job.setValue( "BeginDatePlanning", new DateTime( "7.1.2030", true ) );
		return store( application.getDefaultDatastore(), job );
	}

	/**
	 * Planning a project forward fills the employee's 8 h days in turn: a 12 h job takes Monday
	 * and half of Tuesday, and its EndStart successor of 4 h the rest of Tuesday. By default job
	 * starts stay where they were (no planning in the past, starts kept).
	 */
	@Test
	void jobsArePlannedDayByDayAfterTheirPredecessors() throws Exception {
		Application application = TestServer.application();
		Datastore datastore = application.getDefaultDatastore();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		Document employee = TestServer.branchEmployee( application, UUID.randomUUID().toString() );
		employee.setValue( "Employee", UUID.randomUUID().toString() );
		employee.setValue( "Active", true );
		employee.setValue( "WorkTime", 100.0 );
		store( datastore, employee );
		Document project = store( datastore, application.createDocument( "Project" ) );
		Document first = job( application, project, employee, 12 );
		Document second = job( application, project, employee, 4 );
		Document timing = application.createDocument( "ProjectTiming" );
		timing.setValue( "JobA", new Value( first.createDocumentLink() ) );
		timing.setValue( "JobB", new Value( second.createDocumentLink() ) );
		timing.setValue( "ProjectOrder", "EndStart" );
		store( datastore, timing );

		ProjectDocument planned = new ProjectDocument( project );
		planned.calculate( projectile, new DateTime( "7.1.2030", true ).getTime(), projectile.getSettings(),
				true, new CalculationProtocol( new MemoryLog( application ) ), false, false, false, 8 );

		Job a = planned.getJobs().find( first.getId() );
		Job b = planned.getJobs().find( second.getId() );
		// 12 h fill Monday's 8 h and 4 h of Tuesday, so the job ends on 8.1. at 0.5.
		assertEquals( "2030-01-08 0.5", a.getEndTimepoint().getDate() + " " + a.getEndTimepoint().getTime() );
		// The successor keeps its earlier start, as starts are kept.
		assertEquals( "2030-01-07 0.0", b.getStartTimepoint().getDate() + " " + b.getStartTimepoint().getTime() );
		// Its 4 h take the rest of Tuesday after its predecessor, so it ends on 8.1. at 1.0.
		assertEquals( "2030-01-08 1.0", b.getEndTimepoint().getDate() + " " + b.getEndTimepoint().getTime() );
	}
}
