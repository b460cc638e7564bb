package de.norvovex.figures.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureSource;
import com.infodesire.v20.figures.FigureType;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.AbstractFigure;
import de.norvovex.figures.job.AbstractJobFigure;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.project.Drive;
import de.norvovex.project.ItemSheet;
import de.norvovex.project.Project;
import de.norvovex.project.Travel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Base of the figures of a project: what is booked on the project in the figure's window and,
 * unless flat, on its subprojects too.
 */
public abstract class AbstractProjectFigure extends AbstractFigure {

  /** The billed invoices of the project meeting the expressions, dated by their InvoiceDate. */
  protected static CollectionDocument billed( Ask ask, QueryExpression... expressions ) {
    // The billed status is added to the caller's expressions, so callers cannot widen it to other
    // statuses.
    return booked( ask, "InvoiceHeader", "InvoiceDate", and( expressions,
        Query.exp( "InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) ) );
  }

  /** Documents of the type booked on the project (and its subprojects unless flat), dated in the figure's window. */
  protected static CollectionDocument booked( Ask ask, String type, String dateField, QueryExpression... expressions ) {
    // The window's date expressions come first and the caller's are appended. A null dateField is
    // passed on as it is, as budget() does.
    List<QueryExpression> list = dated( dateField, ask.from, ask.to );
    list.addAll( Arrays.asList( expressions ) );
    return new Project( ask.document ).getActualOfType( deep( ask ), false, type, null, list );
  }

  /** The amount of each budget of the project, times the share of its time span within the window. */
  protected static double budget( Ask ask, ToDoubleFunction<Document> amount ) {
    // Budgets are passed no date field, and share() applies the window instead. A 10-day budget of
    // 1000 with 4 days inside the window counts 400.
    return sum( booked( ask, "Budget", null ), budget -> amount.applyAsDouble( budget ) * share( budget, "DateBegin", "DateEnd", ask ) );
  }

  /** BudgetIntern of the budgets of the cost types, by their share of the window. */
  protected static double budget( Ask ask, ValueList costTypes ) {
    // Budgets whose cost type is not listed add 0.
    return budget( ask, budget -> costIn( budget.getValue( "Cost" ), costTypes ) ? budget.doubleValue( "BudgetIntern" ) : 0 );
  }

  /** The confirmations of the project neither cancelled nor rejected, dated by their ConfirmationDate. */
  protected static CollectionDocument confirmed( Ask ask, QueryExpression... expressions ) {
    return booked( ask, "ConfirmationHeader", "ConfirmationDate", and( expressions,
        Query.exp( "ConfirmationStatus", "!=", new Value( ConfirmationStatus.CANCELLED.toString() ) ),
        Query.exp( "ConfirmationStatus", "!=", new Value( ConfirmationStatus.REJECTED.toString() ) ) ) );
  }

  /** Whether the cost type (a link) is one of the list of cost types. */
  protected static boolean costIn( Value costType, ValueList costTypes ) {
    // A missing list or an unlinked cost type never matches.
    if ( costTypes == null || costType == null || costType.isNull() ) {
      return false;
    }
    for ( Value listed : costTypes ) {
      // Listed entries without a link are skipped and never match.
      if ( listed.documentLinkValue() != null && listed.documentLinkValue().equals( costType.documentLinkValue() ) ) {
        return true;
      }
    }
    return false;
  }

  /** Whether subprojects count: unless the figure is flat. */
  protected static boolean deep( Ask ask ) {
    return !ask.param.isFlat();
  }

  /** The field of the foreign invoice lines of the project not cancelled whose Status is (operator "=") or isn't ("!=") Included. */
  protected static double incomingInvoices( Ask ask, String operator, String field ) {
    // The project links are matched by ofProjects, so subprojects count unless the figure is flat.
    return sum( foreignInvoiceLines( ask, "InvoiceDate", ofProjects( "ForeignInvoiceLine.Project", ask ),
        Query.exp( "ForeignInvoiceLine.Status", operator, new Value( "Included" ) ) ), field );
  }

  /** The job figure of the type and source for each job, summed. */
  protected static double jobFigures( Ask ask, FigureType type, FigureSource source ) {
    return sumFigures( ask, jobs( ask ), new SimpleFigureId( type, source, "Job" ) );
  }

  /** The jobs of the project, and of its subprojects unless flat. */
  protected static CollectionDocument jobs( Ask ask ) {
    return new Project( ask.document ).getJobs( deep( ask ), false );
  }

  /** The field summed over the lines of the headers that pass the filter. */
  protected static double lineSum( Iterable<Document> headers, String collection, String field, Predicate<Document> filter ) {
    return sum( headers, header -> sum( lines( header, collection ), line -> filter.test( line ) ? line.doubleValue( field ) : 0 ) );
  }

  /**
   * The tracked costs besides work: receipts, direct costs, item sheets and foreign invoice lines
   * whose cost type passes the filter, with travels and the drives of no travel when asked:
   * { internal, external }.
   */
  protected static double[] miscCost( Ask ask, Predicate<Document> costType, boolean travels ) {
    // Index 0 holds the internal cost and index 1 the external cost.
    double[] cost = new double[2];
    // Each row gives the type, its internal field and its external field. Null marks item sheets,
    // which are priced from their item below.
    String[][] types = { { "Receipt", "Amount", "AmountTotal" }, { "DirectCost", "AmountNetto", "AmountNetto" },
        { "ItemSheet", null, null }, { "ForeignInvoiceLine", "AmountInternal", "AmountExternal" } };
    for ( String[] type : types ) {
      for ( Document document : booked( ask, type[0], "Date" ) ) {
        if ( !costType.test( document ) ) {
          continue;
        }
        if ( type[1] != null ) {
          cost[0] += document.doubleValue( type[1] );
          cost[1] += document.doubleValue( type[2] );
          continue;
        }
        Document item = linked( document, "Item" );
        // An item sheet with no item adds 0 internally, but its external total still counts.
        cost[0] += item == null ? 0 : item.doubleValue( "PurchasePrice" ) * document.doubleValue( "Number" );
        cost[1] += new ItemSheet( document ).getAmountTotal();
      }
    }
    if ( travels ) {
      for ( Document travel : travels( ask ) ) {
        double[] travelCost = new Travel( travel ).travelCost();
        cost[0] += travelCost[0];
        cost[1] += travelCost[1];
      }
      // Only drives with an empty Travel link are added, so drives that belong to a travel are
      // left out here.
      for ( Document drive : booked( ask, "Drive", "DriveBegin", Query.exp( "Travel", "=", new Value( Value.DOCUMENT_LINK ) ) ) ) {
        double[] driveCost = new Drive( drive ).driveCost();
        cost[0] += driveCost[0];
        cost[1] += driveCost[1];
      }
    }
    return cost;
  }

  /** The internal tracked misc cost of the cost types, with travels and drives when asked. */
  protected static double miscCost( Ask ask, ValueList costTypes, boolean travels ) {
    // Only the internal half is returned.
    return miscCost( ask, document -> costIn( document.getValue( "Cost" ), costTypes ), travels )[0];
  }

  /** An expression that the field links to the project or, unless flat, one of its subprojects. */
  protected static QueryExpression ofProjects( String field, Ask ask ) {
    List<QueryExpression> expressions = new ArrayList<QueryExpression>();
    for ( Document project : projects( ask ) ) {
      expressions.add( is( field, project ) );
    }
    // The expressions are joined so that a link to any one of the projects matches.
    return new QueryExpression( false, expressions );
  }

  /** The offers of the project dated in the window and not yet included in a confirmation. */
  protected static CollectionDocument openOffers( Ask ask ) {
    return booked( ask, "OfferHeader", "OfferDate", Query.exp( "OfferStatus", "!=", new Value( OfferStatus.INCLUDED.toString() ) ) );
  }

  /** The payments received on the invoices of the project meeting the expressions, dated in the window. */
  protected static CollectionDocument payments( Ask ask, QueryExpression... expressions ) {
    // Payments are dated by their own Date and reach the project through their invoice's Project
    // link.
    return documents( ask, "Payment", "Payment.Date", and( expressions, Query.exp( "Payment.Invoice", "->", "InvoiceHeader" ),
        ofProjects( "InvoiceHeader.Project", ask ) ) );
  }

  /** The job's EstimatedTime by the share of its planned span (BeginDatePlanning to EndDatePlanning) within the window. */
  protected static double plannedTime( Document job, Ask ask ) {
    return job.doubleValue( "EstimatedTime" ) * share( job, "BeginDatePlanning", "EndDatePlanning", ask );
  }

  /** The time field of the jobs times their ExternalPrice, by the share of their time span (two date fields) within the window. */
  protected static double plannedTurnover( Ask ask, String timeField, String beginField, String endField ) {
    // A job with 20 h, a price of 80 and half its span inside the window adds 800.
    return sum( jobs( ask ), job -> job.doubleValue( timeField ) * job.doubleValue( "ExternalPrice" )
        * share( job, beginField, endField, ask ) );
  }

  /** The job's external hourly price at the day asked for, in its currency (0) or the project's (1); 0 if it can't be read. */
  protected static double price( Ask ask, Document job, int currency ) {
    try {
      return AbstractJobFigure.externalPrice( ask.projectile(), job, ask.day(), currency );
    } catch ( DatastoreException ex ) {
      job.getApplication().log( ex );
      return 0;
    }
  }

  /** The project and, unless flat, all its subprojects. */
  protected static List<Document> projects( Ask ask ) {
    List<Document> projects = new ArrayList<Document>();
    projects.add( ask.document );
    if ( deep( ask ) ) {
      try {
        projects.addAll( new Project( ask.document ).getSubprojects( true, false ).getDocuments() );
      } catch ( DataNotFoundException | AccessException ex ) {
        ask.application.log( ex );
      }
    }
    return projects;
  }

  /** Whether the account the field links counts for figures: not flagged NotRelevantForFigures (no account counts). */
  protected static boolean relevant( Document document, String field ) {
    Document account = linked( document, field );
    // A document without an account counts.
    return account == null || !account.booleanValue( "NotRelevantForFigures" );
  }

  /**
   * The share of the document's time span (between its two date fields) within the window, 0 to
   * 1: all of it without a window; none of an undated one in a window.
   */
  protected static double share( Document document, String beginField, String endField, Ask ask ) {
    DateTime from = document.dateTimeValue( beginField );
    DateTime to = document.dateTimeValue( endField );
    // Without a window everything counts fully, even undated documents.
    if ( ask.from == null && ask.to == null ) {
      return 1;
    }
    if ( from == null || to == null ) {
      return 0;
    }
    // The span is clipped to the window, and an open end of the window is unbounded.
    long start = Math.max( from.getTime().getTime(), ask.from == null ? Long.MIN_VALUE : ask.from.getTime().getTime() );
    long stop = Math.min( to.getTime().getTime(), ask.to == null ? Long.MAX_VALUE : ask.to.getTime().getTime() );
    long span = to.getTime().getTime() - from.getTime().getTime();
    // A one-instant span counts fully if it lies inside the window. A reversed span gives start >
    // stop and so counts 0.
    if ( span <= 0 ) {
      return start <= stop ? 1 : 0;
    }
    // A 10-day span with 4 days inside the window gives 0.4. No overlap gives 0.
    return Math.max( 0, stop - start ) / (double) span;
  }

  /** The job's TargetTime, its EstimatedTime where it has none, by the share of its planned span within the window. */
  protected static double targetTime( Document job, Ask ask ) {
    // Only a null TargetTime falls back to EstimatedTime. A TargetTime of 0 stays 0.
    return job.getValue( "TargetTime" ).isNull() ? plannedTime( job, ask )
        : job.doubleValue( "TargetTime" ) * share( job, "BeginDatePlanning", "EndDatePlanning", ask );
  }

  /** The time entries booked on the jobs of the project in the window. */
  protected static List<Document> timeEntries( Ask ask ) {
    List<Document> entries = new ArrayList<Document>();
    for ( Document job : jobs( ask ) ) {
      entries.addAll( timeBits( job, ask.from, ask.to ).getDocuments() );
    }
    return entries;
  }

  /** The time field of the time entries of each job in the window, times the job's factor, summed. */
  protected static double timeSum( Ask ask, String field, ToDoubleFunction<Document> jobFactor ) {
    // A job with 6 h in the window and a factor of 50 adds 300.
    return sum( jobs( ask ), job -> sum( timeBits( job, ask.from, ask.to ), field ) * jobFactor.applyAsDouble( job ) );
  }

  /** The travels of the project (and its subprojects unless flat) in the window. */
  protected static CollectionDocument travels( Ask ask ) {
    return new Project( ask.document ).getActualTravels( deep( ask ), false, ask.from, ask.to );
  }

  /** The same question over all time up to the window's end. */
  protected static Ask untilEnd( Ask ask ) {
    // A total figure already covers all time. Otherwise the figure is asked for again as
    // ACCUMULATED with the same dates and flatness.
    return ask.param.isTotal() ? ask : ask.with( new BasicParam( ask.document, FigureRange.ACCUMULATED, null,
        ask.param.getDate1(), ask.param.getDate2(), ask.param.isFlat() ) );
  }

  /**
   * The working days (Monday to Friday) within the window from the jobs' earliest BeginDatePlanning
   * to their latest EndDatePlanning; with passed only those up to now.
   */
  protected static int workingDays( Ask ask, boolean passed ) {
    DateTime now = new DateTime();
    CollectionDocument jobs = jobs( ask );
    // With passed, the end is cut to now only if now lies before the window's end or the window
    // has no end.
    return workingDays( outerDate( jobs, "BeginDatePlanning", false, null ), outerDate( jobs, "EndDatePlanning", true, null ),
        ask.from, passed && ( ask.to == null || now.before( ask.to ) ) ? now : ask.to );
  }

}
