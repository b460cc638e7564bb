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
 * Same query as the net figure, but sums AmountExternal of the non-cancelled foreign invoice lines
 * of the project and, unless flat, its subprojects.
 */
public class IncomingInvoiceTrackedProject extends AbstractProjectFigure {

  public final static FigureType TYPE = ProjectileFigureType.INCOMING_INVOICE;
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
      // Total figures ignore both dates; otherwise each given date closes one side of the
      // inclusive InvoiceDate window.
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
      // Access control is switched off so the figure does not depend on who asks.
      query.setAccessControl( false );
      query.setDocumentType( "ForeignInvoiceLine" );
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
          // Array length is subprojects plus one; the project's own link goes into the final slot
          // after the loop.
          int max = subProjects.getDocumentCount() + 1;
          
          QueryExpression[] exp = new QueryExpression[max];
          int p = 0;
          for ( Document sub : subProjects ) {
            exp[p] = Query.exp( "ForeignInvoiceLine.Project", "=", new Value( sub.createDocumentLink() ) );
            p++;
          }
          exp[p] = Query.exp( "ForeignInvoiceLine.Project", "=", new Value( document.createDocumentLink() ) );
          // Terms combined with the false flag act as an OR, matching lines of any project in the
          // tree.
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
        // External amount, the counterpart of AmountInternal in the net figure.
        forInvoiceAmount += orderLine.doubleValue( "AmountExternal" );
      }
      
      BasicResult result = new BasicResult( resultId, new SimpleDatedValue( new Value( forInvoiceAmount ), new Date() ) );
      if ( figureParam.isAccumulated() ) {

        Date firstInvoice = new DateTime("1.1.2000", true).getTime();
        
        // Each accumulated period pulls in the one before it via the figures manager, stopping
        // once date1 is no longer after 1.1.2000.
        if ( firstInvoice != null && firstInvoice.before( figureParam.getDate1() ) ) {
          FigureParam previousPeriod = BasicParam.previousPeriod( figureParam );
          Result previousResult = figuresManager.getFigure( clientId, new SimpleFigureId( TYPE, SOURCE, "Project" ),
                                                            previousPeriod, maxAge, true );
          result.add( previousResult );
        }
      }
      
      return result;
    } catch ( DatastoreException ex ) {
      // Errors become an Error result after logging, so callers get a result object either way.
      application.log( ex );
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
