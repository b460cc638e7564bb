package de.norvovex.figures.project;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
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
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;
import de.norvovex.project.pricing.Turnover;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Calculates the invoiced amount for a project for a given period.
 * 
 * 
 */
public class TurnoverAccountTrackedInvoiceProject extends AbstractProjectFigure {

    public static final FigureType TYPE = ProjectileFigureType.TURNOVER_INVOICE_ACCOUNT;

    public static final FigureSource SOURCE = ProjectileFigureSource.TRACKED;

    public static final FigureId ID = new SimpleFigureId( TYPE, SOURCE,
            "Project" );

    @Override
    public Result create( String clientId, FigureParam param,
            FiguresManager figuresManager, FigureAgeDefinition maxAge ) {

        Document document = param.getDocument();
        Application application = document.getApplication();

        ResultId resultId = new SimpleResultId( ID, param.getId() );

        DateTime start = null;
        DateTime end = null;

        // A total figure leaves start and end null, so no date filter is applied and all billed
        // invoices count; a null date on one side leaves that side open.
        if( !param.isTotal() ) {
            if( param.getDate1() != null
                    ) {
                start = new DateTime( param.getDate1() );
            }
            if( param.getDate2() != null) {
                end = new DateTime( param.getDate2() );
            }
        }

        // Deep includes subprojects through getActualOfType; flat queries only invoices linked
        // directly to this project.
        boolean deep = !param.isFlat();

        double turnover = 0.0;
        CollectionDocument billedInvoices = new CollectionDocument(
                application );

        if( deep ) {
            Project projectUtil = new Project( document );
            
            List<QueryExpression> queryExpressions = new ArrayList<QueryExpression>();
            // Byte 0 is passed as the comparison code here, while the other filters use operator
            // strings; both select InvoiceStatus equal to BILLED.
            QueryExpression exp = new QueryExpression("InvoiceStatus", //field
    				(byte)0, //comparision
    				new Value(InvoiceStatus.BILLED.toString())); //value
    		queryExpressions.add(exp);
    		
    		if(start!=null){
    			queryExpressions.add(Query.exp( "InvoiceDate", ">=", new Value(start) ));
    		}
    		if(end!=null){
    			queryExpressions.add(Query.exp( "InvoiceDate", "<=", new Value(end) ));
    		}

    		// The start and end filters go into the last list, so the date range applies in the
    		// deep path as well.
    		billedInvoices = projectUtil.getActualOfType(
    				true, false, "InvoiceHeader", new ArrayList<QueryExpression>(), queryExpressions);
        }
        else {
            Query query = Query.create( false, "InvoiceHeader" );
            query.add( Query
                    .exp( "InvoiceStatus", "=", new Value( InvoiceStatus.BILLED
                            .toString() ) ) );
            if( start != null
                    )
                query.add( Query.exp( "InvoiceDate", ">=", new Value( start ) ) );
            if( end != null
                    )
                query.add( Query.exp( "InvoiceDate", "<=", new Value( end ) ) );
            // Restricts the flat query to invoices whose Project link is this document.
            query.add( Query.exp( "Project", "=", new Value(
            		document.createDocumentLink() )));
            billedInvoices = application.performQuery( query );
        } 

        for( int i = 0; i < billedInvoices.getDocumentCount(); i++ ) {

            Document invoice = billedInvoices.getDocument( i );
            InvoiceHeader invUtil = new InvoiceHeader( invoice );

            CollectionDocument lines = invUtil.getLines();

            // A missing or inaccessible account is logged and leaves out its line only; the
            // other lines of the invoice and later invoices are still counted.
            for( int l = 0; l < lines.getDocumentCount(); l++ ) {
                try {
                    Document line = lines.getDocument( l );
                    if( line != null ) {

                        // Lines without an earnings account never add to the turnover.
                        if( J.notNull( line.getValue( "EarningsAccount" ) ) ) {
                            Document earningsAccount = line.followLink( "EarningsAccount" );
                            // lines on accounts flagged as not relevant are skipped
                            if( !earningsAccount.booleanValue( "NotRelevantForFigures" ) ) {
                                turnover += line.doubleValue( "AmountExternal" );
                            }
                        }
                    }
                }
                catch ( DataNotFoundException e ) {
                    application.log( e );
                }
                catch ( AccessException e ) {
                    application.log( e );
                }
            }

        }
        

        // The value is stamped with the current time as its computation date.
        BasicResult result = new BasicResult( resultId, new SimpleDatedValue(
                new Value( turnover ), new Date() ) ); 
        
        // Accumulation chains backwards: each previous period asks the manager for its own figure,
        // which again adds its predecessor, until the period start is no longer after the first
        // billed date.
        if( param.isAccumulated() ) {

            Date trackingStart = null;
            DateTime firstBilledDate = Turnover.getFirstBilledDate(
                    application, document, deep, false );
            if( firstBilledDate != null ) {
                trackingStart = firstBilledDate.getTime();
            }

            // With no billed invoice at all there is nothing earlier to add, so only this period's
            // sum is returned.
            if( trackingStart != null )
                if( trackingStart.before( param.getDate1() ) ) {

                    FigureParam previousPeriod = BasicParam
                            .previousPeriod( param );
                    // The final true argument and maxAge are passed through unchanged so the
                    // previous period follows the same caching rules as this call.
                    Result previousResult = figuresManager.getFigure( clientId,
                            new SimpleFigureId( TYPE, SOURCE, "Project" ),
                            previousPeriod, maxAge, true );

                    result.add( previousResult );

                }

        }

        return result;

    }

    /**
     * A project starts with a total of zero before any invoice is tracked.
     */
    public Result createInitialTotal( DocumentId documentId, Document document ) {

        return new InitialTotalResult( ID, documentId, new Value( 0 ) );

    }

    public FigureId getFigureId() {

        return ID;

    }

}
