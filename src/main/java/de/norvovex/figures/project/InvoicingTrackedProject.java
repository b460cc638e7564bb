package de.norvovex.figures.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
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
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.range.SimpleRange;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;
import de.norvovex.project.periodic.PeriodicProjectDataLoader;
import de.norvovex.project.periodic.PluginType;
import de.norvovex.projectile.EmergencyFlags;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Invoiced amount of a project: external line amounts of bills booked in the period minus those of
 * cancellations booked in it, excluding lines flagged ChargingPreliminaryInvoice.
 */
public class InvoicingTrackedProject extends AbstractProjectFigure {

  public final static FigureType TYPE = ProjectileFigureType.INVOICING;
  public final static FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public final static FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public Result create( String clientId, FigureParam param, FiguresManager figuresManager,
      FigureAgeDefinition maxAge ) {
    Document document = param.getDocument();
    ResultId resultId = new SimpleResultId( ID, param.getId() );
    Application application = document.getApplication();
    
    double billedAmount = 0;
    
    DateTime start = null;
    DateTime end = null;
    if ( !param.isTotal() ) {
      if ( param.getDate1() != null ) {
        start = new DateTime( param.getDate1() );
      }
      if ( param.getDate2() != null ) {
        end = new DateTime( param.getDate2() );
      }
    }
    
    boolean deep = !param.isFlat();
    
    CollectionDocument billedInvoices = new CollectionDocument( application );
    CollectionDocument cancelledInvoices = new CollectionDocument( application );
    
    // The periodic loader is used only for period figures while the emergency flag allows it;
    // total figures and the flagged case query the datastore directly below.
    if ( !EmergencyFlags.deactivatePeriodicProjectDataLoader && !param.isTotal() ) {
      PeriodicProjectDataLoader loader = PeriodicProjectDataLoader.getInstance( application.currentTransaction(),
                                                                               application );
      
      Collection<Document> projects = PeriodicProjectDataLoader.getProjects( document, deep );
      
      PureDate startDate = null;
      PureDate endDate = null;
      
      if ( start != null ) {
        startDate = new PureDate( start );
      }
      if ( end != null ) {
        endDate = new PureDate( end );
      }
      
      // Both ends inclusive; a null bound from a missing date leaves that side open.
      Range<PureDate> period = new SimpleRange<PureDate>( startDate, true, endDate, true );
      
      // Documents come from the loader, which createBulk fills beforehand for all projects and
      // periods in one pass.
      billedInvoices.add( loader.getDocuments( PluginType.INVOICING_BILL, projects, period ), false );
      cancelledInvoices.add( loader.getDocuments( PluginType.INVOICING_CANCEL, projects, period ), false );
      
    } else {
      if ( deep ) {
        Project projectUtil = new Project( document );
        List<QueryExpression> queryExpressions = new ArrayList<QueryExpression>();
        // These two expressions are shared by the bill and the cancel lists to keep out
        // preliminary billing periods.
        QueryExpression preliminaryInvoiceExp = new QueryExpression( "BillingPeriod", (byte) 1,
            new Value( "PreliminaryInvoice" ) );
        queryExpressions.add( preliminaryInvoiceExp );
        QueryExpression preliminaryMoveExp = new QueryExpression( "BillingPeriod", (byte) 1,
            new Value( "PreliminaryMove" ) );
        queryExpressions.add( preliminaryMoveExp );
        if ( start != null ) {
          queryExpressions.add( Query.exp( "BookingDateBill", ">=", new Value( start ) ) );
        }
        if ( end != null ) {
          queryExpressions.add( Query.exp( "BookingDateBill", "<=", new Value( end ) ) );
        }
        // With no date bound at all, only headers whose booking date differs from the byte 4 value
        // are taken, for bills and for cancellations alike.
        if ( start == null && end == null ) {
          queryExpressions
              .add( Query.exp( "BookingDateBill", "!=", new Value( (byte) 4 ) ) );
        }
        // getActualOfType collects InvoiceHeaders for the project and its subprojects, filtered by
        // the expressions.
        billedInvoices = projectUtil.getActualOfType( true, false, "InvoiceHeader", new ArrayList<Document>(),
            queryExpressions );
        
        queryExpressions = new ArrayList<QueryExpression>();
        queryExpressions.add( preliminaryInvoiceExp );
        queryExpressions.add( preliminaryMoveExp );
        if ( start != null ) {
          queryExpressions.add( Query.exp( "BookingDateCancel", ">=", new Value( start ) ) );
        }
        if ( end != null ) {
          queryExpressions.add( Query.exp( "BookingDateCancel", "<=", new Value( end ) ) );
        }
        if ( start == null && end == null ) {
          queryExpressions
              .add( Query.exp( "BookingDateCancel", "!=", new Value( (byte) 4 ) ) );
        }
        cancelledInvoices = projectUtil.getActualOfType( true, false, "InvoiceHeader", new ArrayList<Document>(),
            queryExpressions );
        
      } else {
        Query query = new Query();
        // Access control is off so the amount covers every invoice of the project.
        query.setAccessControl( false );
        query.setDocumentType( "InvoiceHeader" );
        query.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryInvoice" ) ) );
        query.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryMove" ) ) );
        if ( start != null ) {
          query.add( Query.exp( "BookingDateBill", ">=", new Value( start ) ) );
        }
        if ( end != null ) {
          query.add( Query.exp( "BookingDateBill", "<=", new Value( end ) ) );
        }
        if ( start == null && end == null ) {
          query.add( Query.exp( "BookingDateBill", "!=", new Value( (byte) 4 ) ) );
        }
        // The flat branch restricts to headers linked directly to this project, without
        // subprojects.
        query.add( Query.exp( "Project", "=", new Value( document.createDocumentLink() ) ) );
        
        billedInvoices = application.performQuery( query );
        
        // A fresh query, since the bill conditions on BookingDateBill must not carry over to the
        // cancellation query.
        query = new Query();
        query.setAccessControl( false );
        query.setDocumentType( "InvoiceHeader" );
        query.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryInvoice" ) ) );
        query.add( Query.exp( "BillingPeriod", "!=", new Value( "PreliminaryMove" ) ) );
        if ( start != null ) {
          query.add( Query.exp( "BookingDateCancel", ">=", new Value( start ) ) );
        }
        if ( end != null ) {
          query.add( Query.exp( "BookingDateCancel", "<=", new Value( end ) ) );
        }
        if ( start == null && end == null ) {
          query.add( Query.exp( "BookingDateCancel", "!=", new Value( (byte) 4 ) ) );
        }
        query.add( Query.exp( "Project", "=", new Value( document.createDocumentLink() ) ) );
        
        cancelledInvoices = application.performQuery( query );
      }
    }
    
    for ( int i = 0; i < billedInvoices.getDocumentCount(); i++ ) {
      Document invoice = billedInvoices.getDocument( i );
      InvoiceHeader invUtil = new InvoiceHeader( invoice );
      CollectionDocument lines = invUtil.getLines();
      for ( int l = 0; l < lines.getDocumentCount(); l++ ) {
        Document line = lines.getDocument( l );
        boolean skipLine = false;
        // Lines marked ChargingPreliminaryInvoice are left out of both sums; a missing flag counts
        // as false.
        if ( line.hasValue( "ChargingPreliminaryInvoice" ) ) {
          if ( line.booleanValue( "ChargingPreliminaryInvoice" ) ) {
            skipLine = true;
          }
        }
        if ( !skipLine ) {
          billedAmount += line.doubleValue( "AmountExternal" );
        }
      }
    }
    
    for ( int i = 0; i < cancelledInvoices.getDocumentCount(); i++ ) {
      Document invoice = cancelledInvoices.getDocument( i );
      InvoiceHeader invUtil = new InvoiceHeader( invoice );
      CollectionDocument lines = invUtil.getLines();
      for ( int l = 0; l < lines.getDocumentCount(); l++ ) {
        Document line = lines.getDocument( l );
        boolean skipLine = false;
        if ( line.hasValue( "ChargingPreliminaryInvoice" ) ) {
          if ( line.booleanValue( "ChargingPreliminaryInvoice" ) ) {
            skipLine = true;
          }
        }
        if ( !skipLine ) {
          // Cancellations booked in the period reduce the figure, so a bill and its cancellation
          // in the same period net to zero.
          billedAmount -= line.doubleValue( "AmountExternal" );
        }
      }
    }
    
    BasicResult result = new BasicResult( resultId, new SimpleDatedValue( new Value( billedAmount ), new Date() ) );
    if ( param.isAccumulated() ) {
      // Date(int, int, int) counts years from 1900 and months from 0
      Date trackingStart = new Date( 2005 - 1900, 0, 1 );
      // The accumulated figure chains back through previous periods until date1 is no longer after
      // 1 Jan 2005.
      if ( trackingStart != null && trackingStart.before( param.getDate1() ) ) {
        FigureParam previousPeriod = BasicParam.previousPeriod( param );
        Result previousResult = figuresManager.getFigure( clientId, new SimpleFigureId( TYPE, SOURCE, "Project" ),
                                                          previousPeriod, maxAge, true );
        result.add( previousResult );
      }
    }
    return result;
  }



  /**
   * Preloads the periodic loader for many projects and periods so later create calls can read from
   * it; no results are built here, and the returned list is always empty.
   */
  @Override
  public Collection<Result> createBulk( String clientId, FigureRange range, TimeInterval interval,
      Collection<Document> documents, Collection<TimePeriod> timePeriods, FiguresManager figuresManager,
      FigureAgeDefinition maxAge, boolean isFlat ) {
    Collection<Result> results = new ArrayList<Result>();
 
    if ( range == FigureRange.PERIOD ) {
      if ( !EmergencyFlags.deactivatePeriodicProjectDataLoader && !documents.isEmpty() ) {
        // All documents are taken to share the application of the first one.
        Application application = documents.iterator().next().getApplication();
        PeriodicProjectDataLoader travelLoader = PeriodicProjectDataLoader.getInstance( application.currentTransaction(),
                                                                                        application );
        
        Collection<Range<PureDate>> periods = new ArrayList<Range<PureDate>>();
        
        for ( TimePeriod period : timePeriods ) {
          periods.add( new SimpleRange<PureDate>( new PureDate( period.getStart() ), true, new PureDate( period.getEnd() ),
              true ) );
        }
        
        List<Document> projectsAndSubs = new ArrayList<Document>();
        
        for ( Document project : documents ) {
          // The project list includes subprojects unless isFlat, matching what create asks the
          // loader for.
          projectsAndSubs.addAll( PeriodicProjectDataLoader.getProjects( project, !isFlat ) );
        }
        
        // Bills and cancellations are loaded separately, matching the two plugin types create
        // reads.
        travelLoader.load( PluginType.INVOICING_BILL, projectsAndSubs, periods );
        travelLoader.load( PluginType.INVOICING_CANCEL, projectsAndSubs, periods );
        
      }
    } else
      if ( range == FigureRange.TOTAL ) {
    }
    
    return results;
  }



  @Override
  public FigureId getFigureId() {
    return ID;
  }



  @Override
  public Result createInitialTotal(DocumentId documentId, Document document) {
    return new InitialTotalResult(ID, documentId, new Value(0));
  }

}
