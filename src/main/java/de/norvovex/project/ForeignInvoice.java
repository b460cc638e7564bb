package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.agenda.ForeignInvoiceUtil;
import de.norvovex.modules.datev.DatevException;
import de.norvovex.modules.datev.DatevExport;
import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.util.OrderHeaderUtils;
import de.norvovex.projectile.Projectile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A supplier's invoice; its lines are linked in "ForeignInvoiceLines".
 */
public class ForeignInvoice extends BusinessObjectImpl implements Header {

  public ForeignInvoice( Document bobData ){
    super( bobData );
  }

  /**
   * Bills the invoice: status billed, booking date today where none is set, then booked to the
   * Agenda export and, where DATEV is used, its grouped positions to DATEV (negative amounts as
   * cancellations) with its lines marked included; finally the anticipated invoices are mapped
   * and the order's invoiced hours updated. A failed DATEV booking is shown in the view (logged
   * without one).
   */
  public static void billInvoice( Application application, View view, Document foreignInvoice, ValueList invoiceLines ){
    // The status is saved before any export. A failed DATEV booking below therefore leaves the
    // invoice billed.
    foreignInvoice.setValue( "InvoiceStatus", new Value( InvoiceStatus.BILLED.toString() ) );
    // Only where the template has a BookingDate and it is empty; a date already set is kept.
    if( foreignInvoice.has( "BookingDate" ) && foreignInvoice.getValue( "BookingDate" ).isNull() ){
      foreignInvoice.setValue( "BookingDate", new DateTime().today() );
    }
    foreignInvoice.save( true );
    foreignInvoice.rightsChanged();
    Projectile projectile = application.getComponentOfType( Projectile.class );
    if( projectile.getCustomization( "Agenda" ) != null ){
      ForeignInvoiceUtil.bookInvoice( foreignInvoice );
    }
    // DATEV needs both the setting and its customization.
    if( DatevUtils.useDatev( projectile ) && projectile.getCustomization( "Datev" ) != null ){
      try{
        for( Document position : groupedPositions( application, foreignInvoice ) ){
          // The sign is taken before the amount is made positive. A group of -120.50 is booked as
          // 120.50 with cancellation set. The positions are the in-memory groups, so the stored
          // lines keep their sign.
          double amount = position.doubleValue( "AmountExternal" );
          position.setValue( "AmountExternal", Math.abs( amount ) );
          DatevExport.dokumentBuchen( position, amount < 0, true );
        }
        // Lines are marked only after every group is booked. A DatevException from any booking
        // skips the marking of all lines.
        for( Value line : invoiceLines ){
          Document lineDocument = application.getDocument( line.documentLinkValue() );
          // Only line templates that have a Status field are marked.
          if( lineDocument.has( "Status" ) ){
            lineDocument.setValue( "Status", new Value( "Included" ) );
            lineDocument.save( true );
          }
        }
      }
      catch( DatevException ex ){
        if( view != null ){
          view.showError( ex.toString( application ) );
        }
        else{
          application.log( ex );
        }
      }
    }
    // Runs whether or not the DATEV booking failed. The view is null here, so the mapped count is
    // only shown when mapAnticipatedInvoices is called with a view.
    mapAnticipatedInvoices( foreignInvoice, null, view );
    OrderHeaderUtils.updateInvoicedHours( foreignInvoice );
  }

  /**
   * Whether the line keeps the project's budgets of the external employee ("Employee") of the
   * line: as checkSupplierBudgets, with the budgets and lines of that employee.
   */
  public static boolean checkExternalEmployeeBudgets( Document line ){
    // A line without employee has no budget to keep.
    return line.getValue( "Employee" ).isNull() || withinBudgets( line, "Employee", line.getValue( "Employee" ) );
  }

  /**
   * Whether the line keeps the project's budgets of its invoice's supplier: the net amounts
   * (AmountInternal) of all supplier invoice lines of the project and supplier, this one as it is
   * now, reach at most the sum of the budgets' BudgetIntern. A project without such budgets sets
   * no limit.
   */
  public static boolean checkSupplierBudgets( Document line ){
    // The supplier is read through the line's invoice. A line without invoice or supplier sets no
    // limit.
    Value supplier = line.getLinked( "Invoice.Supplier", false );
    return supplier == null || supplier.isNull() || withinBudgets( line, "Supplier", supplier );
  }

  /**
   * Undoes the mapping of the anticipated invoices to this invoice (those of the line only, if
   * given): they are no longer collected.
   */
  public static void deMapAnticipatedInvoices( Document foreignInvoice, Document line ){
    Application application = foreignInvoice.getApplication();
    Query query = Query.create( false, "AnticipatedInvoice" );
    query.add( Query.exp( "ForeignInvoice", "=", new Value( foreignInvoice.createDocumentLink() ) ) );
    // Without a line, every anticipated invoice mapped to this invoice is undone. With a line,
    // only those of its project and cost are undone.
    if( line != null ){
      query.add( Query.exp( "Project", "=", line.getValue( "Project" ) ) );
      query.add( Query.exp( "Cost", "=", line.getValue( "Cost" ) ) );
    }
    for( Document anticipated : application.performQuery( query ) ){
      anticipated.setValue( "CashUp", new Value( false ) );
      anticipated.setValue( "ForeignInvoice", new Value( (byte) 8 ) );
      anticipated.save( true );
    }
  }

  /**
   * The lines grouped for the bookkeeping: one in-memory line a DATEV cost account (of the line's
   * cost) and pre-tax (of its value added tax), carrying the first line's values and the sum of
   * the group's "AmountExternal".
   */
  public static Vector<Document> groupedPositions( Application application, Document foreignInvoice ){
    // A LinkedHashMap keeps the groups in the order of each group's first line.
    Map<String, Document> groups = new LinkedHashMap<String, Document>();
    for( Document line : new ForeignInvoice( foreignInvoice ).getLines() ){
      // Key example: cost account 4900 and pre-tax 19 give "4900-19". A line whose cost or tax is
      // missing or can't be read gets "" on that side, so such lines share a group.
      String key = linkedValue( application, line, "Cost", "DatevCostAccount" ) + "-"
        + linkedValue( application, line, "ValueAddedTax", "PreTax" );
      Document group = groups.get( key );
      if( group == null ){
        // A new document that isn't saved. It takes all values of the group's first line; only
        // AmountExternal changes when later lines are added.
        group = application.createDocument( "ForeignInvoiceLine" );
        group.cloneFrom( line, false, false );
        groups.put( key, group );
      }
      else{
        group.setValue( "AmountExternal", group.doubleValue( "AmountExternal" ) + line.doubleValue( "AmountExternal" ) );
      }
    }
    return new Vector<Document>( groups.values() );
  }

  /** The value of the linked document's field, "" when there is no link or value. */
  private static String linkedValue( Application application, Document line, String link, String field ){
    if( line.getValue( link ).isNull() ){
      return "";
    }
    try{
      Document linked = application.getDocument( line.documentLinkValue( link ) );
      return !linked.getValue( field ).isNull() ? linked.stringValue( field ) : "";
    }
    catch( DatastoreException | AccessException ex ){
      application.log( ex );
      return "";
    }
  }

  /**
   * Maps the anticipated invoices that this billed invoice settles: those of each line's (or the
   * given line's) project and cost not yet collected are marked collected by this invoice. The
   * view, if given, tells how many were mapped.
   */
  public static void mapAnticipatedInvoices( Document foreignInvoice, Document line, View view ){
    Application application = foreignInvoice.getApplication();
    int mapped = 0;
    for( Document invoiceLine : new ForeignInvoice( foreignInvoice ).getLines() ){
      // && binds before ||. A given line skips all other lines, and any line without project or
      // cost is always skipped.
      if( line != null && !line.equalKeys( invoiceLine ) || invoiceLine.getValue( "Project" ).isNull() || invoiceLine.getValue( "Cost" ).isNull() ){
        continue;
      }
      Query query = Query.create( false, "AnticipatedInvoice" );
      query.add( Query.exp( "Project", "=", invoiceLine.getValue( "Project" ) ) );
      query.add( Query.exp( "Cost", "=", invoiceLine.getValue( "Cost" ) ) );
      // All anticipated invoices of the project and cost are queried, but only those not yet
      // collected are taken. One already mapped elsewhere is not moved.
      for( Document anticipated : application.performQuery( query ) ){
        if( !new AnticipatedInvoice( anticipated ).isCashUp() ){
          anticipated.setValue( "CashUp", new Value( true ) );
          anticipated.setValue( "ForeignInvoice", new Value( foreignInvoice.createDocumentLink() ) );
          anticipated.save( true );
          mapped++;
        }
      }
    }
    if( view != null ){
      view.showInfo( "Application", mapped + " " + application.getCaption( "Application", "anticipated invoices mapped" ) );
    }
  }

  /** The lines in their order; a line that can't be loaded is logged and left out. */
  @Override
  public CollectionDocument getLines(){
    CollectionDocument lines = new CollectionDocument( application );
    ValueList allLines = bobData.collectionValue( "ForeignInvoiceLines" );
    // The index order keeps the order of ForeignInvoiceLines. A line that is refused or missing is
    // logged and skipped, so the result may be shorter than the list.
    for( int i = 0; i < allLines.size(); i++ ){
      DocumentLink link = allLines.get( i ).documentLinkValue();
      try{
        lines.addDocument( application.getDocument( link ) );
      }
      catch( AccessException ex ){
        application.log( ex );
      }
      catch( DataNotFoundException ex ){
        application.log( ex );
      }
    }
    return lines;
  }


  /**
   * Whether the project's budgets of the owner (field "Supplier" or "Employee") cover the
   * AmountInternal of the project's lines of that owner, this one included. Always true without
   * project or without budgets.
   */
  private static boolean withinBudgets( Document line, String field, Value owner ){
    if( line.getValue( "Project" ).isNull() ){
      return true;
    }
    Application application = line.getApplication();
    Value project = new Value( line.documentLinkValue( "Project" ) );
    Query budgets = Query.create( false, "Budget" );
    budgets.add( Query.exp( "Project", "=", project ) );
    budgets.add( Query.exp( field, "=", owner ) );
    CollectionDocument found = application.performQuery( budgets );
    // No budgets means no limit. Budgets whose BudgetIntern sums to 0 allow nothing above 0.
    if( found.getDocumentCount() == 0 ){
      return true;
    }
    double limit = 0;
    for( Document budget : found ){
      limit += budget.doubleValue( "BudgetIntern" );
    }
    // This line counts with its current, unsaved amount. Its stored copy is skipped by link in the
    // loop.
    double sum = line.doubleValue( "AmountInternal" );
    Query lines = Query.create( false, "ForeignInvoiceLine" );
    lines.add( Query.exp( "Project", "=", project ) );
    for( Document other : application.performQuery( lines ) ){
      // "Employee" compares the other line's own Employee field; any other field compares the
      // supplier of the other line's invoice.
      if( !other.createDocumentLink().equals( line.createDocumentLink() )
          && ( "Employee".equals( field ) ? owner.equals( other.getValue( "Employee" ) )
              : owner.equals( other.getLinked( "Invoice.Supplier", false ) ) ) ){
        sum += other.doubleValue( "AmountInternal" );
      }
    }
    // A tolerance of 0.001 for summed doubles: 1000.0004 against a limit of 1000 still passes.
    return sum <= limit + 0.001;
  }
}
