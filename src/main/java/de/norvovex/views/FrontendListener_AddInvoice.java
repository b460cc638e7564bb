package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;

import de.norvovex.modules.datev.DatevEarningsAccounts;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.DeliveryNoteLine;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.Position;
import de.norvovex.project.Project;
import de.norvovex.project.State;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class FrontendListener_AddInvoice implements ExtendedActionListener {

  @Override
  public void actionPerformed( ActionEvent e ) throws Exception {
    View view = (View) e.getSource();
    Application application = view.getApplication();
    // The view stored under "CurrentInvoice" is the invoice or delivery note that opened this
    // selection view, so it must be set before this action runs.
    View original = (View) application.getData( "CurrentInvoice" );
    Document callingDocument = original.getDocument();
    Document selectDocument = view.getDocument();
    ValueList selected = selectDocument.collectionValue( "Entries" );
    String headerType = callingDocument.getType();
    ValueList lines = new ValueListImpl( application );
    // Only these two header types have line collections; for any other type `lines` stays empty
    // and the duplicate-job check below finds nothing.
    if( headerType.equals( "InvoiceHeader" ) ) {
      lines = callingDocument.collectionValue( "InvoiceLines" );
    } else if( headerType.equals( "DeliveryNote" ) ) {
      lines = callingDocument.collectionValue( "DeliveryNoteLines" );
    }
    StringList errorMsg = new StringList( "\n" );
    boolean error = false;
    // The open view of the calling document is closed before positions are saved. It is shown
    // again after the reload at the end, so it picks up the new lines.
    View invoiceView = application.getViewManager().getViewForDocument( new DocumentLink( callingDocument ) );
    if( invoiceView != null ) {
      application.close( invoiceView );
    }
    Hashtable timeTrackings = null;
    Hashtable timeTrackingsDuringPeriod = null;
    Map timeTrackingResourceMap = new HashMap();
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    // Only "IncludeJobs" and "IncludeResources" load time trackings; every other command leaves
    // these maps empty or null.
    if( e.getActionCommand().equals( "IncludeJobs" ) ) {
      // Element 0 is the start and element 1 is the end of the invoice period. Either may be null,
      // which leaves that side of the period open.
      DateTime[] timeFrame = InvoiceHeader.getInvoiceDateFrame( callingDocument );
      DateTime start = timeFrame[ 0 ];
      DateTime end = timeFrame[ 1 ];
      Query ttQuery = new Query();
      // Access control is turned off on both the query and the project link, so all time trackings
      // of the project's jobs are loaded whatever the current user may see.
      ttQuery.setAccessControl( false );
      ttQuery.setDocumentType( DocumentType.TIME_TRACKING_DONE );
      ttQuery.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
      ttQuery.setAccessControl( false );
      DocumentLink projectLink = callingDocument.documentLinkValue( "Project" );
      if( projectLink != null ) {
        projectLink.setAccessControl( false );
        try {
          Document project = application.getDocument( projectLink );
          CollectionDocument jobs = new Project( project ).getJobs( true, false );
          Vector<DocumentLink> jobVector = new Vector<>();
          for( int jobIndex = 0; jobIndex < jobs.getDocumentCount(); jobIndex++ ) {
            jobVector.addElement( jobs.getDocument( jobIndex ).createDocumentLink() );
          }
          // The first load has no date condition and covers every time tracking of the project's
          // jobs.
          CollectionDocument allTTs = projectile.bulkLoad( ttQuery, projectile.getQueryPackages( "Job", "=", jobVector ) );
          timeTrackings = sortTTs( allTTs );
          // With no period bounds, the period map is the same object as the full map.
          if( start == null && end == null )
            timeTrackingsDuringPeriod = timeTrackings;
          else {
            if( start != null ) {
              // The date conditions are added to the same query after the first load, so only the
              // second load is restricted to the period.
              ttQuery.add( Query.exp( "Date", ">=", new Value( start ) ) );
            }
            if( end != null ) {
              ttQuery.add( Query.exp( "Date", "<=", new Value( end ) ) );
            }
            allTTs = projectile.bulkLoad( ttQuery, projectile.getQueryPackages( "Job", "=", jobVector ) );
            timeTrackingsDuringPeriod = sortTTs( allTTs );
          }
        } catch (com.infodesire.v20.access.AccessException ex) {}
      }
    } else if( e.getActionCommand().equals( "IncludeResources" ) ) {
      Map jobResourceMap = new HashMap();
      DateTime start = callingDocument.dateTimeValue( "DateBegin" );
      DateTime end = callingDocument.dateTimeValue( "DateEnd" );
      Query ttQuery = new Query();
      ttQuery.setAccessControl( false );
      ttQuery.setDocumentType( DocumentType.TIME_TRACKING_DONE );
      ttQuery.setSpecialProperty( "SQL_LoadAll", new Value( true ) );
      ttQuery.setAccessControl( false );
      DocumentLink projectLink = callingDocument.documentLinkValue( "Project" );
      if( projectLink != null ) {
        projectLink.setAccessControl( false );
        try {
          Document project = application.getDocument( projectLink );
          CollectionDocument jobs = new Project( project ).getJobs( true, false );
          Vector<DocumentLink> jobVector = new Vector<>();
          for( int jobIndex = 0; jobIndex < jobs.getDocumentCount(); jobIndex++ ) {
            Document jobDoc = jobs.getDocument( jobIndex );
            // Only jobs with a non-null ResourceItem take part, and each is mapped to that
            // resource for `sortTTResources`.
            if( jobDoc.hasValue( "ResourceItem" ) && !jobDoc.getValue( "ResourceItem" ).isNull() ) {
              DocumentLink jobKey = jobDoc.createDocumentLink();
              jobVector.addElement( jobDoc.createDocumentLink() );
              jobResourceMap.put( jobKey, jobDoc.documentLinkValue( "ResourceItem" ) );
            }
          }
          if( start != null ) {
            ttQuery.add( Query.exp( "Date", ">=", new Value( start ) ) );
          }
          if( end != null ) {
            ttQuery.add( Query.exp( "Date", "<=", new Value( end ) ) );
          }
          // This condition further restricts the resource time trackings by their InternalNote
          // field.
          ttQuery.add( Query.exp( "InternalNote", "~", new Value( "1" ) ) );
          CollectionDocument allTTs = projectile.bulkLoad( ttQuery, projectile.getQueryPackages( "Job", "=", jobVector ) );
          timeTrackingResourceMap = InvoiceLine.sortTTResources( allTTs, jobResourceMap );
        } catch (com.infodesire.v20.access.AccessException ex) {}
      }
    }
    // This default is written to the header at the end unless "IncludeJobsCustomerTime" replaces
    // it with the job's own TimeBilledForCustomer value. When several jobs are selected, the last
    // one that has the field wins.
    Value timesForCustomerLink = new Value( (byte) 8 );
    // Only entries marked as selected in the selection view produce positions.
    for( int entryIndex = 0; entryIndex < selected.size(); entryIndex++ ) {
      if( selected.isSelected( entryIndex ) ) {
        DocumentLink link = selected.get( entryIndex ).documentLinkValue();
        Document document = null;
          document = link.getDocument();
          Position line = null;
          CollectionDocument positions = new CollectionDocument( application );
          // Each command fills either `line`, for a single position, or `positions`, where the
          // helper creates several. A command or document type not matched here adds nothing for
          // that entry.
          try {
            if( e.getActionCommand().equals( "IncludeJobs" ) ) {
              positions = Position.addJobData( document, callingDocument, projectile.getComputationCache() );
            } else if( e.getActionCommand().equals( "IncludeJobsPlan" ) ) {
              // The byte passed to the line constructor selects the kind of source document.
              // Receipts, drives, item sheets, items, foreign invoices and direct costs use the
              // same code for invoice and delivery note lines. Commands without a header-type
              // check always build invoice lines.
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 14 );
            } else if( e.getActionCommand().equals( "IncludeJobsCustomerTime" ) ) {
              positions = Position.addJobData( document, callingDocument, projectile.getComputationCache() );
              if( document.hasValue( "TimeBilledForCustomer" ) )
                timesForCustomerLink = document.getValue( "TimeBilledForCustomer" );
            } else if( e.getActionCommand().equals( "IncludeReceipts" ) ) {
              if( headerType.equals( "InvoiceHeader" ) ) {
                line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 3 );
              } else {
                line = new DeliveryNoteLine( callingDocument, document, (byte) 3 );
              }
            } else if( e.getActionCommand().equals( "IncludeDrives" ) ) {
              if( headerType.equals( "InvoiceHeader" ) ) {
                line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 4 );
              } else {
                line = new DeliveryNoteLine( callingDocument, document, (byte) 4 );
              }
            } else if( e.getActionCommand().equals( "IncludeTravels" ) ) {
              positions = Position.addTravelData( document, callingDocument );
            } else if( e.getActionCommand().equals( "IncludeItemSheets" ) ) {
              if( headerType.equals( "InvoiceHeader" ) ) {
                line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 6 );
              } else {
                line = new DeliveryNoteLine( callingDocument, document, (byte) 6 );
              }
            } else if( e.getActionCommand().equals( "IncludeItems" ) ) {
              if( headerType.equals( "InvoiceHeader" ) ) {
                line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 11 );
              } else {
                line = new DeliveryNoteLine( callingDocument, document, (byte) 11 );
              }
            } else if( e.getActionCommand().equals( "IncludeForeignInvoices" ) ) {
              if( headerType.equals( "InvoiceHeader" ) ) {
                line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 7 );
              } else {
                line = new DeliveryNoteLine( callingDocument, document, (byte) 7 );
              }
            } else if( e.getActionCommand().equals( "IncludeDirectCosts" ) ) {
              if( headerType.equals( "InvoiceHeader" ) ) {
                line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 8 );
              } else {
                line = new DeliveryNoteLine( callingDocument, document, (byte) 8 );
              }
            } else if( e.getActionCommand().equals( "IncludeAllCosts" ) ) {
              // Here the source kind comes from the type of each selected document rather than
              // from the command. This lets one selection mix cost types.
              if( document.getType().equals( "Receipt" ) ) {
                if( headerType.equals( "InvoiceHeader" ) ) {
                  line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 3 );
                } else {
                  line = new DeliveryNoteLine( callingDocument, document, (byte) 3 );
                }
              } else if( document.getType().equals( "Drive" ) ) {
                if( headerType.equals( "InvoiceHeader" ) ) {
                  line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 4 );
                } else {
                  line = new DeliveryNoteLine( callingDocument, document, (byte) 4 );
                }
              } else if( document.getType().equals( "Travel" ) ) {
                positions = Position.addTravelData( document, callingDocument );
              } else if( document.getType().equals( "ItemSheet" ) ) {
                if( headerType.equals( "InvoiceHeader" ) ) {
                  line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 6 );
                } else {
                  line = new DeliveryNoteLine( callingDocument, document, (byte) 6 );
                }
              } else if( document.getType().equals( "ForeignInvoiceLine" ) ) {
                if( headerType.equals( "InvoiceHeader" ) ) {
                  line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 7 );
                } else {
                  line = new DeliveryNoteLine( callingDocument, document, (byte) 7 );
                }
              } else if( document.getType().equals( "DirectCost" ) ) {
                if( headerType.equals( "InvoiceHeader" ) ) {
                  line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 8 );
                } else {
                  line = new DeliveryNoteLine( callingDocument, document, (byte) 8 );
                }
              } else if( document.getType().equals( "ResourceUsage" ) ) {
                line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 10 );
              }
            } else if( e.getActionCommand().equals( "IncludeBudgets" ) ) {
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 9 );
            } else if( e.getActionCommand().equals( "IncludeResourceUsagesIntoInvoice" ) ) {
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 10 );
            } else if( e.getActionCommand().equals( "IncludeResources" ) ) {
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, timeTrackingResourceMap );
            } else if(e.getActionCommand().equals( "IncludeFixPriceProjects") ) {
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 20 );
            } else if(e.getActionCommand().equals( "IncludeAnticipatedInvoices") ) {
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 15 );
            } else if(e.getActionCommand().equals( "IncludeTickets") ) {
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 18 );
            } else if(e.getActionCommand().equals( "IncludeStates") ) {
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 19 );
            } else if( e.getActionCommand().equals( "IncludeHOAIProjects" ) ) {
              // For HOAI projects the newest billable state is invoiced. If there is none, a
              // zero-valued line is created only when the Hoai module config enables
              // CreateZeroPositions.
              Document newestState = State.getBillableState( application, document );
              if(newestState != null){
                line = new de.norvovex.project.InvoiceLine( callingDocument, newestState, (byte) 19 );
              } else {
                ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType( ConfigDatastore.class );
                Document hoaiModule = configDatastore.getConfigDocument( "Module" , "Hoai" );
                if(hoaiModule.hasValue( "CreateZeroPositions" ) && hoaiModule.booleanValue( "CreateZeroPositions" )){
                  line = createZeroStateLine(application, callingDocument, document);
                }
              }
            } else if( e.getActionCommand().equals( "IncludeProjects" ) ) {
              Document newestState = State.getBillableState( application, document );
              if(newestState != null){
                line = new de.norvovex.project.InvoiceLine( callingDocument, newestState, (byte) 19 );
              }
            } else if( e.getActionCommand().equals( "IncludeProjectStates" ) ) {
              line = new de.norvovex.project.InvoiceLine( callingDocument, document, (byte) 19 );
            }
          } catch( Exception ex ) {
            application.handleException( ex );
            view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "Unable to generate new InvoiceLine" ) + ": " + document.getDisplayName( true ), "" ) );
            return;
          }
          if( line != null ) {
            positions.addDocument( line.getDocument() );
          }
          for( int p = 0; p < positions.getDocumentCount(); p++ ) {
            Document position = positions.getDocument( p );
            // Only positions in state 0 get a new position number. Positions already numbered keep
            // theirs.
            if( position.getState() == 0 )
              position.autoNumber( "Position" );
            if( position.getType().equals( "InvoiceLine" ) && position.hasValue( "EarningsAccount" ) ) {
              // The computed earnings account replaces the line's value only when one is found;
              // otherwise the default set by the line constructor stays.
              Value account = DatevEarningsAccounts.getEarningsAccount( document, callingDocument, application );
              if( account != null )
                position.setValue( "EarningsAccount", account );
            }
            Value sourceLink = position.getValue( "Source" );
            boolean localError = false;
            // jobs the new position refers to, directly or through a foreign invoice line
            Set jobSet = new HashSet();
            // The set holds `Value` objects, so the duplicate check below relies on `Value`
            // equality of the job links.
            if( sourceLink.documentLinkValue().getType().equals( "Job" ) ) {
              jobSet.add( sourceLink );
            } else if( sourceLink.documentLinkValue().getType().equals( "ForeignInvoiceLine" ) ) {
              try {
                Document sourceDoc = application.getDocument( sourceLink.documentLinkValue(), false );
                if( sourceDoc != null ) {
                  if( sourceDoc.hasValue( "Jobs" ) ) {
                    Value visible = sourceDoc.getProperty( "Jobs", "Visible" );
                    // A missing Visible property counts as visible. Jobs on a hidden field are
                    // ignored.
                    if( visible == null || visible.booleanValue() ) {
                      ValueList jobs = sourceDoc.collectionValue( "Jobs" );
                      for( int j = 0; j < jobs.size(); j++ ) {
                        jobSet.add( jobs.get( j ) );
                      }
                    }
                  }
                  if( sourceDoc.hasValue( "Job" ) ) {
                    Value visible = sourceDoc.getProperty( "Job", "Visible" );
                    if( visible == null || visible.booleanValue() ) {
                      if( !sourceDoc.getValue( "Job" ).isNull() ) {
                        jobSet.add( sourceDoc.getValue( "Job" ) );
                      }
                    }
                  }
                }
              } catch (DatastoreException ex) {
                application.log( ex );
              } catch (AccessException ex) {}
            }
            // Each new position is checked against every line already on the header. A job reached
            // directly, or through a foreign invoice line's Jobs or Job field, on both sides adds
            // a message for each match. The position is still saved.
            for( int positionIndex = 0; positionIndex < lines.size(); positionIndex++ ) {
              DocumentLink oldLineLink = lines.get( positionIndex ).documentLinkValue();
              // Existing lines are read without access control, so the check sees every line on
              // the header.
              oldLineLink.setAccessControl( false );
              try {
                Document oldLine = application.getDocument( oldLineLink );
                Value oldSource = oldLine.getValue( "Source" );
                if( oldSource != null && !oldSource.isNull() && oldSource.documentLinkValue().getType().equals( "Job" ) && jobSet.contains( oldSource ) ) {
                  errorMsg.add( new String( application.getCaption( "Job has already been (indirectly) included in a foreign invoice line" ) + ": " + application.getCaption( oldSource.documentLinkValue() ) ) );
                  error = true;
                }
                if( oldSource != null && !oldSource.isNull() && oldSource.documentLinkValue().getType().equals( "ForeignInvoiceLine" ) ) {
                  Document sourceDoc = application.getDocument( oldSource.documentLinkValue(), false );
                  if( sourceDoc != null && sourceDoc.hasValue( "Jobs" ) ) {
                    ValueList jobs = sourceDoc.collectionValue( "Jobs" );
                    Value visible = sourceDoc.getProperty( "Jobs", "Visible" );
                    if( visible == null || visible.booleanValue() ) {
                      for( int j = 0; j < jobs.size(); j++ ) {
                        if( jobSet.contains( jobs.get( j ) ) ) {
                          errorMsg.add( new String( application.getCaption( "Job has already been (indirectly) included in a foreign invoice line" ) + ": " + application.getCaption( jobs.get( j ).documentLinkValue() ) ) );
                          error = true;
                        }
                      }
                    }
                  }
                  if( sourceDoc != null && sourceDoc.hasValue( "Job" ) ) {
                    Value visible = sourceDoc.getProperty( "Job", "Visible" );
                    if( visible == null || visible.booleanValue() ) {
                      if( !sourceDoc.getValue( "Job" ).isNull() ) {
                        if( jobSet.contains( sourceDoc.getValue( "Job" ) ) ) {
                          errorMsg.add( new String( application.getCaption( "Job has already been (indirectly) included in a foreign invoice line" ) + ": " + application.getCaption( sourceDoc.getValue( "Job" ).documentLinkValue() ) ) );
                          error = true;
                        }
                      }
                    }
                  }
                }
              } catch (Exception ex) {
                application.handleException( ex );
              }
            }
            if( !localError ) {
              position.save( true );
            }
          }
        }
      }
    // The lines were saved as separate documents, so the header is reloaded before it is shown.
    // Otherwise it would show its old line collection.
    callingDocument.reload();
    application.show( callingDocument );
    application.show( view );
    // This is set after the reload so the reload does not drop it, and it is then saved with the
    // header.
    if( callingDocument.hasValue( "TimeBilledForCustomer" ) && timesForCustomerLink != null && !timesForCustomerLink.isNull() )
      callingDocument.setValue( "TimeBilledForCustomer", timesForCustomerLink );
    callingDocument.save( true );
    // The selection view closes only when no duplicate job was found. Otherwise it stays open and
    // shows all collected messages, one per line.
    if( !error )
      application.close( view );
    else
      view.showDialog( new ViewDialog( (byte) 1, errorMsg.toString(), "" ) );
  }
  /**
   * Builds a state line with no source state for a project that has no billable state. All amounts
   * and the percentage are zero, the project's cost is used, and both Project and Source point at
   * the project. Exceptions are logged, not thrown. If the constructor fails the result is null
   * and no position is added.
   */
  private Position createZeroStateLine( Application application, Document callingDocument, Document document ) {
    Position line = null;
    try {
      line = new de.norvovex.project.InvoiceLine( callingDocument, null, (byte) 19 );
      line.getDocument().setValue( "Project", document.createDocumentLink() );
      line.getDocument().setValue( "Description", document.getValue( "Description" ) );
      line.getDocument().setValue( "AmountExternal", new Value( 0.0 ) );
      line.getDocument().setValue( "AmountInternal", new Value( 0.0 ) );
      line.getDocument().setValue( "StatePercent", new Value( 0.0 ) );
      line.getDocument().setValue( "Cost", CostManager.getInstance().getProjectCost( application ) );
      HOAIUtils.createHistoryTab( application, line.getDocument(), document );
      line.getDocument().setValue( "Source", document.createDocumentLink() );
    } catch( Exception e ) {
      application.log( e );
    }
    return line;
  }
  /**
   * Groups time trackings by the first key of their Job link. Each key maps to a collection in
   * load order. A time tracking whose job key cannot be found is logged and left out.
   */
  private Hashtable sortTTs( CollectionDocument allTTs ) {
    Hashtable data = new Hashtable();
    for( int ttIndex = 0; ttIndex < allTTs.getDocumentCount(); ttIndex++ ) {
      Document tt = allTTs.getDocument( ttIndex );
      Application application = allTTs.getApplication();
      try {
        String jobName = Links.getFirstKey(application, tt.documentLinkValue( "Job" ) );
        CollectionDocument jobTTs = (CollectionDocument) data.get( jobName );
        if( jobTTs == null ) {
          jobTTs = new CollectionDocument( allTTs.getApplication(), "" );
          data.put( jobName, jobTTs );
        }
        jobTTs.addDocument( tt );
      } catch( DataNotFoundException ex ) {
        application.log( ex );
      }
    }
    return data;
  }
}
