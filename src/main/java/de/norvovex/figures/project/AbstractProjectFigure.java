package de.norvovex.figures.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.Figure;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.ResultId;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.InitialTotalResult;
import com.infodesire.v20.figures.base.ResultType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.figures.AbstractFigure;
import de.norvovex.figures.job.AbstractJobFigure;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.project.Drive;
import de.norvovex.project.ItemSheet;
import de.norvovex.project.Project;
import de.norvovex.project.Travel;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Base of the figures of a project. Unless a figure computes in bulk itself, the bulk run asks
 * create for each project: once for a total, else once per time period. Figures that only name
 * their value answer value(); create wraps it in a result. A period figure counts what is dated
 * in the period, an accumulated one all up to its end, a total one all; unless flat, the
 * subprojects count too.
 */
public abstract class AbstractProjectFigure implements Figure {

  /** The start of the figure's window: none for a total or an accumulated figure. */
  protected static DateTime begin( FigureParam param ) {
    return param.isTotal() || param.isAccumulated() || param.getDate1() == null ? null : new DateTime( param.getDate1() );
  }

  /** The billed invoices of the project meeting the expressions, dated by their InvoiceDate. */
  protected static CollectionDocument billed( FigureParam param, QueryExpression... expressions ) {
    List<QueryExpression> list = new ArrayList<QueryExpression>();
    list.add( Query.exp( "InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) );
    for ( QueryExpression expression : expressions ) {
      list.add( expression );
    }
    return booked( param, "InvoiceHeader", "InvoiceDate", list.toArray( new QueryExpression[0] ) );
  }

  /** Documents of the type booked on the project (and its subprojects unless flat), dated in the figure's window. */
  protected static CollectionDocument booked( FigureParam param, String type, String dateField,
      QueryExpression... expressions ) {
    List<QueryExpression> list = dated( dateField, param );
    for ( QueryExpression expression : expressions ) {
      list.add( expression );
    }
    return new Project( param.getDocument() ).getActualOfType( deep( param ), false, type, null, list );
  }

  /** The amount of each budget of the project, times the share of its time span within the window. */
  protected static double budget( FigureParam param, ToDoubleFunction<Document> amount ) {
    double sum = 0;
    for ( Document budget : booked( param, "Budget", null ) ) {
      sum += amount.applyAsDouble( budget ) * share( budget, "DateBegin", "DateEnd", param );
    }
    return sum;
  }

  /** BudgetIntern of the budgets of the cost types, by their share of the window. */
  protected static double budget( FigureParam param, ValueList costTypes ) {
    return budget( param, budget -> costIn( budget.getValue( "Cost" ), costTypes ) ? budget.doubleValue( "BudgetIntern" ) : 0 );
  }

  /** The confirmations of the project neither cancelled nor rejected, dated by their ConfirmationDate. */
  protected static CollectionDocument confirmed( FigureParam param, QueryExpression... expressions ) {
    List<QueryExpression> list = new ArrayList<QueryExpression>();
    list.add( Query.exp( "ConfirmationStatus", "!=", new Value( ConfirmationStatus.CANCELLED.toString() ) ) );
    list.add( Query.exp( "ConfirmationStatus", "!=", new Value( ConfirmationStatus.REJECTED.toString() ) ) );
    for ( QueryExpression expression : expressions ) {
      list.add( expression );
    }
    return booked( param, "ConfirmationHeader", "ConfirmationDate", list.toArray( new QueryExpression[0] ) );
  }

  /** Whether the cost type (a link) is one of the list of cost types. */
  protected static boolean costIn( Value costType, ValueList costTypes ) {
    if ( costTypes == null || costType == null || costType.isNull() ) {
      return false;
    }
    for ( Value listed : costTypes ) {
      if ( listed.documentLinkValue() != null && listed.documentLinkValue().equals( costType.documentLinkValue() ) ) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Result create( String clientId, FigureParam param, FiguresManager figuresManager, FigureAgeDefinition maxAge ) {
    ResultId resultId = new SimpleResultId( getFigureId(), param.getId() );
    try {
      return new BasicResult( resultId, new SimpleDatedValue( value( clientId, param, figuresManager, maxAge ), new Date() ) );
    } catch ( DatastoreException ex ) {
      param.getDocument().getApplication().log( ex );
      return new BasicResult( resultId, null, ResultType.Error );
    }
  }

  @Override
  public Collection<Result> createBulk( String clientId, FigureRange range, TimeInterval interval,
      Collection<Document> documents, Collection<TimePeriod> timePeriods, FiguresManager figuresManager,
      FigureAgeDefinition maxAge, boolean isFlat ) {
    Collection<Result> results = new ArrayList<Result>();
    for ( Document document : documents ) {
      if ( range == FigureRange.TOTAL ) {
        results.add( create( clientId, BasicParam.total( document, isFlat ), figuresManager, maxAge ) );
        continue;
      }
      for ( TimePeriod period : timePeriods ) {
        results.add( create( clientId, new BasicParam( document, range, interval, period.getStart().getTime(),
            period.getEnd().getTime(), isFlat ), figuresManager, maxAge ) );
      }
    }
    return results;
  }

  @Override
  public Result createInitialTotal( DocumentId documentId, Document document ) {
    return new InitialTotalResult( getFigureId(), documentId, new Value( 0 ) );
  }

  /** Expressions bounding the date field to the figure's window; none without a field. */
  protected static List<QueryExpression> dated( String dateField, FigureParam param ) {
    List<QueryExpression> expressions = new ArrayList<QueryExpression>();
    if ( dateField != null && begin( param ) != null ) {
      expressions.add( Query.exp( dateField, ">=", new Value( begin( param ) ) ) );
    }
    if ( dateField != null && end( param ) != null ) {
      expressions.add( Query.exp( dateField, "<=", new Value( end( param ) ) ) );
    }
    return expressions;
  }

  /** Whether subprojects count: unless the figure is flat. */
  protected static boolean deep( FigureParam param ) {
    return !param.isFlat();
  }

  /** The end of the figure's window: none for a total figure. */
  protected static DateTime end( FigureParam param ) {
    return param.isTotal() || param.getDate2() == null ? null : new DateTime( param.getDate2() );
  }

  /** The number of the figure of the document (the project or one of its jobs) for the same question; 0 without one. */
  protected static double figure( String clientId, FigureParam param, FiguresManager figuresManager,
      FigureAgeDefinition maxAge, FigureId id, Document document ) {
    Result result = figuresManager.getFigure( clientId, id, param.forDocument( document ), maxAge, true );
    return result == null || result.getValue() == null || result.getValue().getValue().isNull() ? 0
        : result.getValue().getValue().doubleValue();
  }

  /** The earliest date in the field of the documents, or first where that is earlier; null without any. */
  protected static DateTime firstDate( Iterable<Document> documents, String field, DateTime first ) {
    for ( Document document : documents ) {
      DateTime date = document.dateTimeValue( field );
      if ( date != null && !date.isNull() && ( first == null || date.before( first ) ) ) {
        first = date;
      }
    }
    return first;
  }

  /** The foreign invoice lines of the project, of invoices meeting the expressions and dated by the invoice's field. */
  protected static CollectionDocument foreignInvoiceLines( FigureParam param, String dateField, QueryExpression... expressions ) {
    Query query = Query.create( false, "ForeignInvoiceLine" );
    query.add( Query.exp( "ForeignInvoiceLine.Invoice", "->", "ForeignInvoice" ) );
    query.add( ofProjects( "ForeignInvoiceLine.Project", param ) );
    for ( QueryExpression expression : dated( "ForeignInvoice." + dateField, param ) ) {
      query.add( expression );
    }
    for ( QueryExpression expression : expressions ) {
      query.add( expression );
    }
    return param.getDocument().getApplication().performQuery( query );
  }

  /** The field of the foreign invoice lines of the project not cancelled whose Status is (operator "=") or isn't ("!=") Included. */
  protected static double incomingInvoices( FigureParam param, String operator, String field ) {
    return sum( foreignInvoiceLines( param, "InvoiceDate",
        Query.exp( "ForeignInvoice.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) ),
        Query.exp( "ForeignInvoiceLine.Status", operator, new Value( "Included" ) ) ), field );
  }

  /** Whether the date lies in the figure's window; an empty date doesn't. */
  protected static boolean inWindow( DateTime date, FigureParam param ) {
    return date != null && ( begin( param ) == null || !date.before( begin( param ) ) )
        && ( end( param ) == null || !date.after( end( param ) ) );
  }

  /** The figure's result of the other figure of the type and source for each job, summed. */
  protected static double jobFigures( String clientId, FigureParam param, FiguresManager figuresManager,
      FigureAgeDefinition maxAge, FigureType type, FigureSource source ) {
    double sum = 0;
    for ( Document job : jobs( param ) ) {
      Result result = figuresManager.getFigure( clientId, new SimpleFigureId( type, source, "Job" ),
          param.forDocument( job ), maxAge, true );
      if ( result != null && result.getValue() != null && !result.getValue().getValue().isNull() ) {
        sum += result.getValue().getValue().doubleValue();
      }
    }
    return sum;
  }

  /** The jobs of the project, and of its subprojects unless flat. */
  protected static CollectionDocument jobs( FigureParam param ) {
    return new Project( param.getDocument() ).getJobs( deep( param ), false );
  }

  /** The sum of the function over the jobs of the project. */
  protected static double jobSum( FigureParam param, ToDoubleFunction<Document> function ) {
    double sum = 0;
    for ( Document job : jobs( param ) ) {
      sum += function.applyAsDouble( job );
    }
    return sum;
  }

  /** The document the field links, loaded without access rights; null when empty or missing. */
  protected static Document linked( Document document, String field ) {
    try {
      return document.followLink( field, false );
    } catch ( DataNotFoundException | AccessException ex ) {
      document.getApplication().log( ex );
      return null;
    }
  }

  /** The lines its collection field lists, loaded without access rights; missing ones are left out. */
  protected static List<Document> lines( Document header, String collection ) {
    Application application = header.getApplication();
    List<Document> lines = new ArrayList<Document>();
    for ( Value link : header.collectionValue( collection ) ) {
      try {
        lines.add( application.load( link.documentLinkValue() ) );
      } catch ( DataNotFoundException ex ) {
        application.log( ex );
      }
    }
    return lines;
  }

  /** The field summed over the lines of the headers that pass the filter. */
  protected static double lineSum( Iterable<Document> headers, String collection, String field, Predicate<Document> filter ) {
    double sum = 0;
    for ( Document header : headers ) {
      for ( Document line : lines( header, collection ) ) {
        if ( filter.test( line ) ) {
          sum += line.doubleValue( field );
        }
      }
    }
    return sum;
  }

  /**
   * The tracked costs besides work: receipts, direct costs, item sheets and foreign invoice lines
   * whose cost type passes the filter, with travels and the drives of no travel when asked:
   * { internal, external }.
   */
  protected static double[] miscCost( FigureParam param, Predicate<Document> costType, boolean travels ) {
    double[] cost = new double[2];
    String[][] types = { { "Receipt", "Amount", "AmountTotal" }, { "DirectCost", "AmountNetto", "AmountNetto" },
        { "ItemSheet", null, null }, { "ForeignInvoiceLine", "AmountInternal", "AmountExternal" } };
    for ( String[] type : types ) {
      for ( Document document : booked( param, type[0], "Date" ) ) {
        if ( !costType.test( document ) ) {
          continue;
        }
        if ( type[1] != null ) {
          cost[0] += document.doubleValue( type[1] );
          cost[1] += document.doubleValue( type[2] );
          continue;
        }
        try {
          Document item = document.followLink( "Item", false );
          cost[0] += item == null ? 0 : item.doubleValue( "PurchasePrice" ) * document.doubleValue( "Number" );
        } catch ( DataNotFoundException | AccessException ex ) {
          document.getApplication().log( ex );
        }
        cost[1] += new ItemSheet( document ).getAmountTotal();
      }
    }
    if ( travels ) {
      Project project = new Project( param.getDocument() );
      for ( Document travel : project.getActualTravels( deep( param ), false, begin( param ), end( param ) ) ) {
        double[] travelCost = new Travel( travel ).travelCost();
        cost[0] += travelCost[0];
        cost[1] += travelCost[1];
      }
      for ( Document drive : booked( param, "Drive", "DriveBegin", Query.exp( "Travel", "=", new Value( Value.DOCUMENT_LINK ) ) ) ) {
        double[] driveCost = new Drive( drive ).driveCost();
        cost[0] += driveCost[0];
        cost[1] += driveCost[1];
      }
    }
    return cost;
  }

  /** The internal tracked misc cost of the cost types, with travels and drives when asked. */
  protected static double miscCost( FigureParam param, ValueList costTypes, boolean travels ) {
    return miscCost( param, document -> costIn( document.getValue( "Cost" ), costTypes ), travels )[0];
  }

  /** An expression that the field links to the project or, unless flat, one of its subprojects. */
  protected static QueryExpression ofProjects( String field, FigureParam param ) {
    List<QueryExpression> expressions = new ArrayList<QueryExpression>();
    for ( Document project : projects( param ) ) {
      expressions.add( Query.exp( field, "=", new Value( project.createDocumentLink() ) ) );
    }
    return new QueryExpression( false, expressions );
  }

  /** The offers of the project dated in the window and not yet included in a confirmation. */
  protected static CollectionDocument openOffers( FigureParam param ) {
    return booked( param, "OfferHeader", "OfferDate", Query.exp( "OfferStatus", "!=", new Value( OfferStatus.INCLUDED.toString() ) ) );
  }

  /** The payments received on the invoices of the project meeting the expressions, dated in the window. */
  protected static CollectionDocument payments( FigureParam param, QueryExpression... expressions ) {
    Query query = Query.create( false, "Payment" );
    query.add( Query.exp( "Payment.Invoice", "->", "InvoiceHeader" ) );
    query.add( ofProjects( "InvoiceHeader.Project", param ) );
    for ( QueryExpression expression : dated( "Payment.Date", param ) ) {
      query.add( expression );
    }
    for ( QueryExpression expression : expressions ) {
      query.add( expression );
    }
    return param.getDocument().getApplication().performQuery( query );
  }

  /** The job's EstimatedTime by the share of its planned span (BeginDatePlanning to EndDatePlanning) within the window. */
  protected static double plannedTime( Document job, FigureParam param ) {
    return job.doubleValue( "EstimatedTime" ) * share( job, "BeginDatePlanning", "EndDatePlanning", param );
  }

  /** The time field of the jobs times their ExternalPrice, by the share of their time span (two date fields) within the window. */
  protected static double plannedTurnover( FigureParam param, String timeField, String beginField, String endField ) {
    return jobSum( param, job -> job.doubleValue( timeField ) * job.doubleValue( "ExternalPrice" )
        * share( job, beginField, endField, param ) );
  }

  /** The job's external hourly price at the window's end (else today), in its currency (0) or the project's (1); 0 if it can't be read. */
  protected static double price( FigureParam param, Document job, int currency ) {
    Projectile projectile = param.getDocument().getApplication().getComponentOfType( Projectile.class );
    try {
      return AbstractJobFigure.externalPrice( projectile, job, end( param ) != null ? end( param ) : new DateTime(), currency );
    } catch ( DatastoreException ex ) {
      job.getApplication().log( ex );
      return 0;
    }
  }

  /** The project and, unless flat, all its subprojects. */
  protected static List<Document> projects( FigureParam param ) {
    List<Document> projects = new ArrayList<Document>();
    projects.add( param.getDocument() );
    if ( deep( param ) ) {
      try {
        projects.addAll( new Project( param.getDocument() ).getSubprojects( true, false ).getDocuments() );
      } catch ( DataNotFoundException | AccessException ex ) {
        param.getDocument().getApplication().log( ex );
      }
    }
    return projects;
  }

  /** Whether the account the field links counts for figures: not flagged NotRelevantForFigures (no account counts). */
  protected static boolean relevant( Document document, String field ) {
    Document account = document.getValue( field ).isNull() ? null : linked( document, field );
    return account == null || !account.booleanValue( "NotRelevantForFigures" );
  }

  /** The settings of the program. */
  protected static ProjectileDefault settings( FigureParam param ) {
    return param.getDocument().getApplication().getComponentOfType( Projectile.class ).getSettings();
  }

  /**
   * The share of the document's time span (between its two date fields) within the window, 0 to
   * 1: all of it without a window; none of an undated one in a window.
   */
  protected static double share( Document document, String beginField, String endField, FigureParam param ) {
    DateTime from = document.dateTimeValue( beginField );
    DateTime to = document.dateTimeValue( endField );
    if ( begin( param ) == null && end( param ) == null ) {
      return 1;
    }
    if ( from == null || to == null ) {
      return 0;
    }
    long start = Math.max( from.getTime().getTime(), begin( param ) == null ? Long.MIN_VALUE : begin( param ).getTime().getTime() );
    long stop = Math.min( to.getTime().getTime(), end( param ) == null ? Long.MAX_VALUE : end( param ).getTime().getTime() );
    long span = to.getTime().getTime() - from.getTime().getTime();
    if ( span <= 0 ) {
      return start <= stop ? 1 : 0;
    }
    return Math.max( 0, stop - start ) / (double) span;
  }

  /** The field summed over the documents. */
  protected static double sum( Iterable<Document> documents, String field ) {
    double sum = 0;
    for ( Document document : documents ) {
      sum += document.doubleValue( field );
    }
    return sum;
  }

  /** The job's TargetTime, its EstimatedTime where it has none, by the share of its planned span within the window. */
  protected static double targetTime( Document job, FigureParam param ) {
    return job.getValue( "TargetTime" ).isNull() ? plannedTime( job, param )
        : job.doubleValue( "TargetTime" ) * share( job, "BeginDatePlanning", "EndDatePlanning", param );
  }

  /** The time entries booked on the jobs of the project in the window. */
  protected static List<Document> timeEntries( FigureParam param ) {
    List<Document> entries = new ArrayList<Document>();
    for ( Document job : jobs( param ) ) {
      entries.addAll( timeEntries( param, job ).getDocuments() );
    }
    return entries;
  }

  /** The time entries booked on the job in the window. */
  protected static CollectionDocument timeEntries( FigureParam param, Document job ) {
    Query query = Query.create( false, DocumentType.TIME_TRACKING );
    query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
    for ( QueryExpression expression : dated( "Date", param ) ) {
      query.add( expression );
    }
    return job.getApplication().performQuery( query );
  }

  /** The time field of the time entries of each job in the window, times the job's factor, summed. */
  protected static double timeSum( FigureParam param, String field, ToDoubleFunction<Document> jobFactor ) {
    return jobSum( param, job -> sum( timeEntries( param, job ), field ) * jobFactor.applyAsDouble( job ) );
  }

  /** The same question over all time up to the window's end. */
  protected static FigureParam untilEnd( FigureParam param ) {
    return param.isTotal() ? param : new BasicParam( param.getDocument(), FigureRange.ACCUMULATED, null, param.getDate1(),
        param.getDate2(), param.isFlat() );
  }

  /** The figure's value for the parameter; figures that override create don't answer it. */
  protected Value value( String clientId, FigureParam param, FiguresManager figuresManager, FigureAgeDefinition maxAge )
      throws DatastoreException {
    throw new UnsupportedOperationException( "The figure " + getFigureId() + " computes its results itself" );
  }

  /**
   * The working days (Monday to Friday) within the window from the jobs' earliest BeginDatePlanning
   * to their latest EndDatePlanning; with passed only those up to today.
   */
  protected static int workingDays( FigureParam param, boolean passed ) {
    DateTime first = firstDate( jobs( param ), "BeginDatePlanning", null );
    DateTime last = null;
    for ( Document job : jobs( param ) ) {
      DateTime date = job.dateTimeValue( "EndDatePlanning" );
      last = date == null || date.isNull() || ( last != null && last.after( date ) ) ? last : date;
    }
    if ( first == null || last == null ) {
      return 0;
    }
    first = begin( param ) != null && begin( param ).after( first ) ? begin( param ) : first;
    last = end( param ) != null && end( param ).before( last ) ? end( param ) : last;
    last = passed && new DateTime().before( last ) ? new DateTime() : last;
    return last.before( first ) ? 0 : AbstractFigure.workingDays( first.getTime(), last.getTime() );
  }

}
