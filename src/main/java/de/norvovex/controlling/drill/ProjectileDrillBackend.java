package de.norvovex.controlling.drill;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.controlling.drill.DrillBackend;
import com.infodesire.v20.controlling.drill.DrillDimension;
import com.infodesire.v20.controlling.drill.DrillEntity;
import com.infodesire.v20.controlling.drill.DrillInstance;
import com.infodesire.v20.controlling.drill.DrillInstances;
import com.infodesire.v20.controlling.drill.Drilling;
import com.infodesire.v20.controlling.drill.EntityRestriction;
import com.infodesire.v20.controlling.drill.FigureRequest;
import com.infodesire.v20.controlling.drill.Restriction;
import com.infodesire.v20.controlling.drill.gui.DrillNode;
import com.infodesire.v20.controlling.drill.impl.StandardDrilling;
import com.infodesire.v20.controlling.drill.impl.TimePeriod;
import com.infodesire.v20.controlling.drill.impl.TimePeriodDimension;
import com.infodesire.v20.controlling.drill.impl.TimePeriods;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.figures.exceptions.InvalidIdException;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateUtils;

import de.norvovex.controlling.drill.entities.Customers;
import de.norvovex.controlling.drill.entities.Employees;
import de.norvovex.controlling.drill.entities.Jobs;
import de.norvovex.controlling.drill.entities.ProjectStates;
import de.norvovex.controlling.drill.entities.Projects;
import de.norvovex.controlling.drill.gui.CustomersNode;
import de.norvovex.controlling.drill.gui.EmployeesNode;
import de.norvovex.controlling.drill.gui.JobsNode;
import de.norvovex.controlling.drill.gui.ProjectStatesNode;
import de.norvovex.controlling.drill.gui.ProjectsNode;
import de.norvovex.controlling.drill.restrictions.JobRestriction;
import de.norvovex.controlling.drill.restrictions.ProjectRestriction;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Maps drill dimensions onto restrictions of projects or jobs. A restriction is expected to be
 * null, a ProjectRestriction or a JobRestriction. Any other type fails the casts in the helper
 * methods.
 */
public class ProjectileDrillBackend implements DrillBackend,
ApplicationComponent {

  private FiguresManager figuresManager;
  private Application application;

  public ProjectileDrillBackend( Application application,
          FiguresManager figuresManager ) {
    this.application = application;
    this.figuresManager = figuresManager;
    Server.getServerCollectionManager().getCollection( null, "FigureRequests" );
  }

  @Override
  public Collection getAll( Application application, Drilling context,
          Restriction restriction, DrillDimension dimension )
          throws DataNotFoundException {
    if( dimension == ProjectileDrillDimension.CUSTOMER ) {
      return getCustomers( application, restriction ).getInstances();
    }
    else if( dimension == ProjectileDrillDimension.EMPLOYEE ) {
      return getEmployees( application, restriction ).getInstances();
    }
    else if( dimension == ProjectileDrillDimension.PROJECT ) {
      return getProjects( application, restriction ).getInstances();
    }
    else if( dimension == ProjectileDrillDimension.JOB ) {
      return getJobs( application, restriction ).getInstances();
    }
    else if( dimension == ProjectileDrillDimension.PROJECT_STATE ) {
      return getProjectStates( application, restriction ).getInstances();
    }
    else if( dimension == TimePeriodDimension.TIME_PERIOD ) {
      // Open bounds of the drill context are replaced by the first and last dates found by the
      // context, so the time periods always have both ends.
      Date start = context.getStart();
      if( start == null ) {
        start = context.findFirst();
      }
      Date end = context.getEnd();
      if( end == null ) {
        end = context.findLast();
      }
      return new TimePeriods( context.getTimeInterval(),
              start, end ).getInstances();
    }
    else {
      // An unknown dimension is only logged and yields an empty collection.
      BsmLogger.logger.fatal( "Unsupported dimension '" + dimension + "'" );
    }

    return Collections.emptySet();
  }

  @Override
  public Restriction restrict( Drilling context, Restriction restriction,
          DrillDimension dimension, Collection values ) {
    Application application = context.getApplication();
    if( dimension == ProjectileDrillDimension.CUSTOMER ) {
      return restrict( context, restriction, new Customers( application,
              values ) );
    }
    else if( dimension == ProjectileDrillDimension.EMPLOYEE ) {
      return restrict( context, restriction, new Employees( application,
              values ) );
    }
    else if( dimension == ProjectileDrillDimension.PROJECT ) {
      return restrict( context, restriction, new Projects( application,
              values ) );
    }
    else if( dimension == ProjectileDrillDimension.JOB ) {
      return restrict( context, restriction, new Jobs( application, values ) );
    }
    else if( dimension == ProjectileDrillDimension.PROJECT_STATE ) {
      return restrict( context, restriction, new ProjectStates( values ) );
    }
    else if( dimension == TimePeriodDimension.TIME_PERIOD ) {
      return restrict( context, restriction, new TimePeriods(
              context.getTimeInterval(), values ) );
    }
    else {
      BsmLogger.logger.fatal( "Unsupported dimension '" + dimension.getName()
              + "'" );
      return restriction;
    }
  }

  /**
   * Customer, project and project state narrow the set of projects. Employee and job narrow the
   * set of jobs. Time periods do not narrow anything: they are stored on the context and the
   * restriction is returned unchanged.
   */
  private Restriction restrict( Drilling context, Restriction restriction,
          DrillInstances drillInstances ) {
    Application application = context.getApplication();
    DrillDimension dimension = drillInstances.getDimension();
    if( dimension == ProjectileDrillDimension.CUSTOMER ) {
      return restrictCustomer( application, restriction,
              (Customers) drillInstances );
    }
    else if( dimension == ProjectileDrillDimension.EMPLOYEE ) {
      return restrictEmployee( application, restriction,
              (Employees) drillInstances );
    }
    else if( dimension == ProjectileDrillDimension.PROJECT ) {
      return restrictProject( application, restriction,
              (Projects) drillInstances );
    }
    else if( dimension == ProjectileDrillDimension.JOB ) {
      return restrictJob( application, restriction, (Jobs) drillInstances );
    }
    else if( dimension == ProjectileDrillDimension.PROJECT_STATE ) {
      return restrictProjectState( application, restriction,
              (ProjectStates) drillInstances );
    }
    else if( dimension == TimePeriodDimension.TIME_PERIOD ) {
      context.setTimePeriods( (TimePeriods) drillInstances );
    }
    else {
      BsmLogger.logger.fatal( "Unsupported dimension '" + dimension.getName()
              + "'" );
    }

    return restriction;
  }

  @Override
  public Value getFigure( Restriction restriction, FigureRequest request,
          FigureRange range, TimeInterval interval, Date start, Date end,
          FigureAgeDefinition age ) throws DataNotFoundException,
          InvalidIdException {
    String documentType = null;
    // Without a restriction the figure is computed over all projects, and the figure id is looked
    // up for the "Project" document type.
    if( restriction == null ) {
      documentType = "Project";
      restriction = new ProjectRestriction( application, new Projects(
              application ) );
    }
    else if( restriction instanceof JobRestriction ) {
      documentType = "Job";
    }
    else if( restriction instanceof ProjectRestriction ) {
      documentType = "Project";
    }
    else {
      // After this log documentType stays null. The cast below then throws unless the restriction
      // is an EntityRestriction.
      BsmLogger.logger.fatal( "Unsupported restriction '" + restriction
              + "'" );
    }
    EntityRestriction entityRestriction = (EntityRestriction) restriction;
    FigureId figureId = figuresManager.getIdManager().getId(
            request.getFigureType().getName(),
            request.getFigureSource().getName(), documentType );

    // The results of every resolved entity are added up into one value that starts at 0.0. An
    // empty resolution therefore returns 0.0. The dates of a start or end figure are not added:
    // the earliest start and the latest end are taken.
    FigureType figureType = request.getFigureType();
    Value value = new Value( 0.0 );
    Value date = null;
    for( Iterator iterator = entityRestriction.resolve().getInstances()
            .iterator(); iterator.hasNext(); ) {
      DrillEntity entity = (DrillEntity) iterator.next();
      FigureParam param = new BasicParam(
              entity.getDocument(), range, interval, start, end,
              true );
      Result result = figuresManager.getFigure(
              application.getClientId(), figureId, param, age, true );
      Value figure = result.getValue().getValue();
      if( figureType == ProjectileFigureType.START
              || figureType == ProjectileFigureType.END ) {
        if( !figure.isNull() && ( date == null || ( figureType == ProjectileFigureType.START
                ? figure.compareTo( date ) < 0 : figure.compareTo( date ) > 0 ) ) ) {
          date = figure;
        }
      }
      else {
        value.apply( (byte) 0, figure );
      }
    }
    return date != null ? date : value;
  }

  /**
   * A job restriction is first turned into a project restriction. The listed customers, employees,
   * jobs and project states therefore derive from the matching projects.
   */
  private Customers getCustomers( Application application,
          Restriction restriction ) throws DataNotFoundException {
    if( restriction == null ) {
      return new Customers( application );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new Customers( application, (ProjectRestriction) restriction );
    }
    else {
      return new Customers( application, new ProjectRestriction( application,
              (JobRestriction) restriction ) );
    }
  }

  private Employees getEmployees( Application application,
          Restriction restriction ) throws DataNotFoundException {
    if( restriction == null ) {
      return new Employees( application );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new Employees( (Projects) ((ProjectRestriction) restriction)
              .resolve() );
    }
    else {
      return new Employees( (Projects) (new ProjectRestriction(
              application, (JobRestriction) restriction )).resolve() );
    }
  }

  private Projects getProjects( Application application,
          Restriction restriction ) throws DataNotFoundException {
    if( restriction == null ) {
      return new Projects( application );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return (Projects) ((ProjectRestriction) restriction).resolve();
    }
    else {
      return (Projects) (new ProjectRestriction( application,
              (JobRestriction) restriction )).resolve();
    }
  }

  private Jobs getJobs( Application application, Restriction restriction )
          throws DataNotFoundException {
    if( restriction == null ) {
      return new Jobs( new Projects( application ) );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new Jobs( (Projects) ((ProjectRestriction) restriction)
              .resolve() );
    }
    else {
      return new Jobs( (Projects) (new ProjectRestriction( application,
              (JobRestriction) restriction )).resolve() );
    }
  }

  private ProjectStates getProjectStates( Application application,
          Restriction restriction ) throws DataNotFoundException {
    if( restriction == null ) {
      return new ProjectStates( application );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new ProjectStates( (Projects) ((ProjectRestriction) restriction)
              .resolve() );
    }
    else {
      return new ProjectStates( (Projects) (new ProjectRestriction(
              application, (JobRestriction) restriction )).resolve() );
    }
  }

  /**
   * Once a JobRestriction exists, project-level filters are wrapped into it, so job-level
   * narrowing already applied is kept.
   */
  private Restriction restrictCustomer( Application application,
          Restriction restriction, Customers customers ) {
    if( restriction == null ) {
      return new ProjectRestriction( application, customers );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new ProjectRestriction( application, customers,
              (ProjectRestriction) restriction );
    }
    else {
      return new JobRestriction( application, new ProjectRestriction(
              application, customers ), (JobRestriction) restriction );
    }
  }

  /**
   * Employee filtering always produces a JobRestriction, combined with any existing project or job
   * restriction.
   */
  private Restriction restrictEmployee( Application application,
          Restriction restriction, Employees employees ) {
    if( restriction == null ) {
      return new JobRestriction( application, employees );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new JobRestriction( application, employees,
              (ProjectRestriction) restriction );
    }
    else {
      return new JobRestriction( application, employees,
              (JobRestriction) restriction );
    }
  }

  private Restriction restrictProject( Application application,
          Restriction restriction, Projects projects ) {
    if( restriction == null ) {
      return new ProjectRestriction( application, projects );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new ProjectRestriction( application, projects,
              (ProjectRestriction) restriction );
    }
    else {
      return new JobRestriction( application, new ProjectRestriction(
              application, projects ), (JobRestriction) restriction );
    }
  }

  private Restriction restrictJob( Application application,
          Restriction restriction, Jobs jobs ) {
    if( restriction == null ) {
      return new JobRestriction( application, jobs );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new JobRestriction( application, jobs,
              (ProjectRestriction) restriction );
    }
    else {
      return new JobRestriction( application, jobs,
              (JobRestriction) restriction );
    }
  }

  private Restriction restrictProjectState( Application application,
          Restriction restriction, ProjectStates projectStates ) {
    if( restriction == null ) {
      return new ProjectRestriction( application, projectStates );
    }
    else if( restriction instanceof ProjectRestriction ) {
      return new ProjectRestriction( application, projectStates,
              (ProjectRestriction) restriction );
    }
    else {
      return new JobRestriction( application, new ProjectRestriction(
              application, projectStates ), (JobRestriction) restriction );
    }
  }

  @Override
  public void print( Drilling context, Restriction restriction, List figures )
          throws Exception {
    Application application = context.getApplication();
    Date start = context.getStart();
    Date end = context.getEnd();
    FigureAgeDefinition age = context.getFigureAge();
    DrillDimension dimension = context.getCurrentDimension();
    System.out.println( dimension.getName() );
    // The TreeSet orders the rows by the natural order of the instances, so every instance
    // returned by getAll must be Comparable.
    for(Iterator iterator = new TreeSet( getAll( application, context, restriction, dimension ) ).iterator(); iterator.hasNext();) {
      DrillInstance instance = (DrillInstance) iterator.next();
      List row = new ArrayList();
      row.add( instance.toString() );
      if( dimension == TimePeriodDimension.TIME_PERIOD ) {
        TimePeriod timePeriod = (TimePeriod) instance;
        for(Iterator iterator2 = figures.iterator(); iterator2.hasNext();) {
          FigureRequest figureRequest = (FigureRequest) iterator2.next();
          try {
          // Time-period rows use each period's own bounds and interval instead of the overall
          // drill range.
          start = timePeriod.getPeriod().getStart().getTime();
          end = timePeriod.getPeriod().getEnd().getTime();
          Value value = getFigure( restriction, figureRequest,
                  FigureRange.PERIOD, timePeriod.getInterval(), start, end, age );
          row.add( value );
          }
          catch( InvalidIdException ex ) {
            row.add( ex.getMessage() );
          }
        }
      }
      else {
        // The restriction is built on a copy of the context. A time-period restriction sets
        // periods on the context it is given, and this keeps the caller's context unchanged.
        Drilling context2 = new StandardDrilling( context );
        Restriction restriction2 = restrict( context2, restriction,
                instance.getDimension(), Collections.singleton(
                instance.getValue() ) );
        for(Iterator iterator2 = figures.iterator(); iterator2.hasNext();) {
          FigureRequest figureRequest = (FigureRequest) iterator2.next();
          try {
          Value value = getFigure( restriction2, figureRequest,
                  FigureRange.PERIOD, DateUtils.findInterval( start, end ),
                  start, end, age );
          row.add( value );
          }
          catch( InvalidIdException ex ) {
            row.add( ex.getMessage() );
          }
        }
      }
      System.out.println( CollectionUtils.toString( row, " " ) );
    }
  }

  @Override
  public byte getFigureType( FigureRequest request ) {
    FigureType type = request.getFigureType();
    if( type == ProjectileFigureType.START
            || type == ProjectileFigureType.END ) {
      return 4;
    }
    return 2;
  }

  @Override
  public void addDimensions( DrillNode rootNode ) {
    // Dimension nodes appear under the root in the order they are added here.
    rootNode.add( new CustomersNode( application, rootNode ));
    rootNode.add( new EmployeesNode( application, rootNode ));
    rootNode.add( new ProjectStatesNode( application, rootNode ));
    rootNode.add( new JobsNode( application, rootNode ));
    rootNode.add( new ProjectsNode( application, rootNode ));
  }

  @Override
  public byte getDimensionType( DrillDimension dimension ) {
    if( dimension == ProjectileDrillDimension.CUSTOMER
            || dimension == ProjectileDrillDimension.EMPLOYEE
            || dimension == ProjectileDrillDimension.JOB
            || dimension == ProjectileDrillDimension.PROJECT ) {
      return 8;
    }
    else if( dimension == ProjectileDrillDimension.PROJECT_STATE ) {
      return 0;
    }
    return 0;
  }

}
