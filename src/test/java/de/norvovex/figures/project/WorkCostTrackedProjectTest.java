package de.norvovex.figures.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.Figure;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.projectile.TestServer;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class WorkCostTrackedProjectTest {

	/** The tracked cost of a job, here its "Cost" field, standing in for the job's cost figure. */
	static class JobCost implements Figure {

		static final FigureId ID = new SimpleFigureId( ProjectileFigureType.COST, ProjectileFigureSource.TRACKED, "Job" );

		@Override
		public Result create( String clientId, FigureParam param, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
			return new BasicResult( new SimpleResultId( ID, param.getId() ),
				new SimpleDatedValue( new Value( param.getDocument().doubleValue( "Cost" ) ), new Date() ) );
		}

		@Override
		public Collection<Result> createBulk( String clientId, FigureRange range, TimeInterval interval,
			Collection<Document> documents, Collection<TimePeriod> timePeriods, FiguresManager figuresManager,
			FigureAgeDefinition maxAge, boolean isFlat ) {
			// Gives no bulk results, so the values here come from create alone.
			return List.of();
		}

		@Override
		public Result createInitialTotal( DocumentId documentId, Document document ) {
			// No initial total.
			return null;
		}

		@Override
		public FigureId getFigureId() {
			return ID;
		}
	}

	/**
	 * Saves a job of the project with its "Cost" set, which JobCost reads.
	 */
	private static Document job( Application application, Document project, double cost ) throws Exception {
		Document job = application.createDocument( "Job" );
		job.setValue( "Project", new Value( project.createDocumentLink() ) );
		job.setValue( "Cost", new Value( cost ) );
		TestServer.save( job );
		return job;
	}

	/** The work cost of a project adds up the cost figures of its jobs, deep ones with those of its subprojects. */
	@Test
	void workCostAddsTheJobCosts() throws Exception {
		Application application = TestServer.application();
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		figures.register( new JobCost() );
		figures.register( new WorkCostTrackedProject() );
		Document project = application.createDocument( "Project" );
		TestServer.save( project );
		Document subproject = application.createDocument( "Project" );
		subproject.setValue( "ParentProject", new Value( project.createDocumentLink() ) );
		TestServer.save( subproject );
		job( application, project, 100.0 );
		job( application, project, 20.0 );
		job( application, subproject, 50.0 );
		// One yearly period covering all of 2026; the jobs carry no dates.
		Date start = new DateTime( 2026, 1, 1 ).getTime();
		Date end = new DateTime( 2026, 12, 31 ).getTime();
		for( boolean flat : new boolean[] { false, true } ) {
			BasicParam param = new BasicParam( project, FigureRange.PERIOD, TimeInterval.YEARLY, start, end, flat );
			// Flat: 100 + 20 = 120; deep adds the subproject's 50 for 170.
			assertEquals( flat ? 120.0 : 170.0, figures.getFigure( "0", WorkCostTrackedProject.ID, param,
				new FigureAgeDefinition( 0 ), true ).getValue().getValue().doubleValue(), 1e-9 );
		}
	}
}
