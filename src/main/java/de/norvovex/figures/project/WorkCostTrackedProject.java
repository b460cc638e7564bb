package de.norvovex.figures.project;

import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.BulkKey;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.ResultId;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.InitialTotalResult;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.Job;
import de.norvovex.project.Project;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Calculates the work cost of a project by adding up the costs of its jobs.
 * 
 * 
 */
public class WorkCostTrackedProject extends AbstractProjectFigure {

    public static final FigureType TYPE = ProjectileFigureType.WORK_COST;

    public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;

    public static final FigureId ID = new SimpleFigureId( TYPE,
            SOURCE, "Project" );

    @Override
    public Result create( String clientId,
                          FigureParam figureParam,
                          FiguresManager figuresManager,
                          FigureAgeDefinition maxAge ) {

        Document document = figureParam.getDocument();

        ResultId resultId = new SimpleResultId( ID, figureParam.getId() );

        // Starts at zero, so a project without jobs yields 0.0.
        BasicResult result = new BasicResult( resultId, new SimpleDatedValue(
                new Value( 0.0 ), new Date() ) );

        boolean deep = !figureParam.isFlat();

        Project projectUtil = new Project( document );
        // Deep also collects jobs of subprojects; the second argument is passed as false in both
        // methods.
        CollectionDocument jobs = projectUtil.getJobs( deep, false );
        for( int j = 0; j < jobs.getDocumentCount(); j++) {

            Document jobDoc = jobs.getDocument( j );
            Job jobEntity = new Job( jobDoc );
            // Each job figure reuses the project's param, including its period, retargeted to the
            // job document.
            FigureParam jobParam = figureParam.forDocument( jobEntity.getDocument() );

            Result jobsResult = figuresManager.getFigure( clientId,
                    new SimpleFigureId( ProjectileFigureType.COST, SOURCE, "Job" ),
                    jobParam, maxAge, true );
            result.add(jobsResult);

        }

        return result;

    }
    
    /**
     * Only warms the Job COST figures for all jobs of all given projects in one bulk call; the
     * returned collection is always empty, so project results are built later by create from the
     * cached job figures.
     */
    @Override
    public Collection<Result> createBulk( String clientId,
            FigureRange range,
            TimeInterval interval,
            Collection<Document> documents,
            Collection<TimePeriod> timePeriods,
            FiguresManager figuresManager,
            FigureAgeDefinition maxAge,
            boolean isFlat ) {
        
        Collection<Result> results = new ArrayList<Result>();

        Collection<BulkKey> figures = new ArrayList<BulkKey>();
        // Jobs from every project are gathered into one list so the manager gets a single bulk
        // request.
        Collection<Document> jobDocs = new ArrayList<Document>();

        for( Document project : documents ) {
            Project projectUtil = new Project( project );
            CollectionDocument jobs = projectUtil.getJobs( !isFlat, false );
            for( int j = 0; j < jobs.getDocumentCount(); j++) {
    
                Document jobDoc = jobs.getDocument( j );
                jobDocs.add(jobDoc);
            }
        }
        
        figures.add(new BulkKey(    
           new SimpleFigureId( ProjectileFigureType.COST, SOURCE, "Job" ),
           range,
           interval,
           isFlat)
        );
        figuresManager.createBulk( clientId, figures, timePeriods, jobDocs );
        
        return results;
        
    }

    public FigureId getFigureId() {

        return ID;

    }

    @Override
    public Result createInitialTotal( DocumentId documentId, Document document ) {

        return new InitialTotalResult( ID, documentId, new Value(0) );

    }

}
