package de.norvovex.figures.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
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
import com.infodesire.v20.figures.base.ResultType;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.Project;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.Date;

/**
 * Figure for a project: sums AmountInternal of all non-cancelled foreign invoice lines booked on
 * the project, optionally on its subprojects too, within the requested date window.
 */
public class IncomingInvoiceNetTrackedProject extends AbstractProjectFigure {

  public final static FigureType TYPE = ProjectileFigureType.INCOMING_INVOICE_NET;
  public final static FigureSource SOURCE = ProjectileFigureSource.TRACKED;
  public final static FigureId ID = new SimpleFigureId( TYPE, SOURCE, "Project" );

  @Override
  public Result create( String clientId, FigureParam figureParam, FiguresManager figuresManager,
      FigureAgeDefinition maxAge ) {
    ResultId resultId = new SimpleResultId( ID, figureParam.getId() );
    Document document = figureParam.getDocument();
    Application application = document.getApplication();
    boolean deep = !figureParam.isFlat();
    try {
      DateTime start = null;
      DateTime end = null;
      // For a total figure both bounds stay null, so every invoice date counts; a single missing
      // date leaves that side of the window open.
      if ( !figureParam.isTotal() ) {
        if ( figureParam.getDate1() != null ) {
          start = new DateTime( figureParam.getDate1() );
        }
        if ( figureParam.getDate2() != null ) {
          end = new DateTime( figureParam.getDate2() );
        }
      }
      
      double forInvoiceAmount = 0;
      
      // ForeignInvoiceLines
      
      Query query = new Query();
      // Access control is off, so the sum covers every matching line, not just those visible to
      // the current user.
      query.setAccessControl( false );
      query.setDocumentType( "ForeignInvoiceLine" );
      // The "->" expression joins each line to its ForeignInvoice, which the status and date
      // filters below refer to.
      query.add( Query.exp( "ForeignInvoiceLine.Invoice", "->",
          "ForeignInvoice" ) );
      query
          .add( Query.exp( "ForeignInvoice.InvoiceStatus", "!=", new Value( InvoiceStatus.CANCELLED.toString() ) ) );
      
      if ( deep ) {
        Project projectUtil = new Project( document );
        CollectionDocument subProjects = projectUtil.getSubprojects( true, false );
        if ( subProjects.getDocumentCount() < 1 ) {
          query.add( Query.exp( "ForeignInvoiceLine.Project", "=", new Value( document.createDocumentLink() ) ) );
        } else {
          // One slot per subproject plus one for the project itself, filled last; with 3
          // subprojects the OR group holds 4 terms.
          int max = subProjects.getDocumentCount() + 1;
          
          QueryExpression[] exp = new QueryExpression[max];
          int p = 0;
          for ( Document sub : subProjects ) {
            exp[p] = Query.exp( "ForeignInvoiceLine.Project", "=", new Value( sub.createDocumentLink() ) );
            p++;
          }
          exp[p] = Query.exp( "ForeignInvoiceLine.Project", "=", new Value( document.createDocumentLink() ) );
          // The false flag builds the terms as alternatives, so a line on any listed project
          // matches.
          query.add( new QueryExpression( false, exp ) );
        }
      } else {
        query.add( Query.exp( "ForeignInvoiceLine.Project", "=", new Value( document.createDocumentLink() ) ) );
      }
      
      if ( start != null ) {
        query.add( Query.exp( "ForeignInvoice.InvoiceDate", ">=", new Value( start ) ) );
      }
      if ( end != null ) {
        query.add( Query.exp( "ForeignInvoice.InvoiceDate", "<=", new Value( end ) ) );
      }
      
      CollectionDocument forInvoiceLines = application.performQuery( query );
      for ( int i = 0; i < forInvoiceLines.getDocumentCount(); i++ ) {
        Document orderLine = forInvoiceLines.getDocument( i );
        // AmountInternal is summed here, where the gross figure sums AmountExternal; a line
        // without a value adds whatever doubleValue returns for it.
        forInvoiceAmount += orderLine.doubleValue( "AmountInternal" );
      }
      
      BasicResult result = new BasicResult( resultId, new SimpleDatedValue( new Value( forInvoiceAmount ), new Date() ) );
      if ( figureParam.isAccumulated() ) {
        
        Date firstInvoice = new DateTime("1.1.2000", true).getTime();
        
        // Accumulation adds the previous period's figure, fetched recursively through the manager,
        // until the period starts on or before 1.1.2000. This reads getDate1 even when the start
        // bound above was skipped.
        if ( firstInvoice != null && firstInvoice.before( figureParam.getDate1() ) ) {
          FigureParam previousPeriod = BasicParam.previousPeriod( figureParam );
          Result previousResult = figuresManager.getFigure( clientId, new SimpleFigureId( TYPE, SOURCE, "Project" ),
                                                            previousPeriod, maxAge, true );
          result.add( previousResult );
        }
      }
      
      return result;
    } catch ( DatastoreException ex ) {
      application.log( ex );
      // Any failure is logged and reported as an error result with no value, never rethrown.
      return new BasicResult( resultId, null, ResultType.Error );
    } catch ( Exception ex ) {
      application.log( ex );
      return new BasicResult( resultId, null, ResultType.Error );
    }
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
