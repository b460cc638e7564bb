package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Encodings;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.report.OutputFormat;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.access.ReportAcl;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.Log;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.poi.XlsTemplate;

import de.norvovex.charts.InvoiceBinz_TimeSheet;
import de.norvovex.charts.InvoiceQMC_TimeSheet;
import de.norvovex.charts.Invoice_TimeSheet;
import de.norvovex.charts.invoice.InvoiceMZ_TimeSheet;
import de.norvovex.charts.invoice.InvoiceSicnum_CostSheet;
import de.norvovex.charts.invoice.InvoiceSicnum_TimeSheet;
import de.norvovex.charts.invoice.ReportTimeSheet;
import de.norvovex.charts.invoice.ReportTimeSheetDSK;
import de.norvovex.charts.invoice.ReportTimeSheetEnglishCS;
import de.norvovex.charts.monthlyTravelCostSheet.MonthlyTravelCostSheetProjectStarter;
import de.norvovex.config.ProjectileDefault;
import de.norvovex.modules.KHK.KHK;
import de.norvovex.modules.agenda.InvoiceHeaderUtil;
import de.norvovex.modules.billex.BillexUtils;
import de.norvovex.modules.billingPreparation.BillingPreparationSelect;
import de.norvovex.modules.billingPreparation.BillingPreparationView;
import de.norvovex.modules.counterInvoice.CounterInvoice;
import de.norvovex.modules.datev.DatevException;
import de.norvovex.modules.datev.DatevExport;
import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.modules.export.util.ExportUtils;
import de.norvovex.modules.exportDaedalus.ExportDaedalusModule;
import de.norvovex.modules.groupingPositions.GroupingPositionsUtils;
import de.norvovex.modules.hoai.HOAIProjectUtils;
import de.norvovex.modules.ilv.ILVUtils;
import de.norvovex.modules.mailmerge.MailMerge_Invoice;
import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.modules.warehouseManagement.WarehouseManagementModule;
import de.norvovex.modules.warehouseManagement.WarehouseManagementUtils;
import de.norvovex.modules.warehouseManagement.createChangeInStock.CreateChangeInStockView;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.CreditNoteStatus;
import de.norvovex.pmkernel.DeliveryNoteStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.pmkernel.util.ConfirmationUtils;
import de.norvovex.pmkernel.util.CreditNoteHeaderUtils;
import de.norvovex.pmkernel.util.InvoiceAllIncludeablesDialog;
import de.norvovex.pmkernel.util.MaintenanceInvoiceUtils;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.InvoiceCustomerTimes;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.InvoiceUtilsRT;
import de.norvovex.project.Job;
import de.norvovex.project.Payment;
import de.norvovex.project.Position;
import de.norvovex.project.Project;
import de.norvovex.project.State;
import de.norvovex.project.Travel;
import de.norvovex.project.printing.InvoicePrintOut;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;
import de.norvovex.templates.application.BackendListener_InvoiceHeader;
import de.norvovex.tracking.invoice.AssetChangeDialog;
import de.norvovex.tracking.invoice.AssetChangeInvoiceDialog;
import de.norvovex.util.EnterEmployeeShares_Dialog;
import de.norvovex.util.eloexport.EloExport;
import de.norvovex.views.invoice.PrintInvoice_Address;
import de.norvovex.views.invoice.PrintInvoice_OEW;
import de.norvovex.views.invoice.Print_FundingCharts;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Handles the action events of an invoice header view: it loads related data, runs the
 * billing, printing, export and cancellation steps, and opens the dialogs that go with them.
 */
public class FrontendListener_InvoiceHeader implements ExtendedActionListener {

  /**
   * Dispatches on the action command; most branches end the method, and the string match decides
   * which branch runs, so two branches that accept the same command (for example "IncludeJobs" or
   * "DeleteInvoice") are told apart only by the invoice status tested with them.
   */
  @Override
  public void actionPerformed( ActionEvent e ) throws Exception {
    View view = (View) e.getSource();
    Application application = view.getApplication();
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    Document projectileConfig = projectile.getCustomization( "Projectile" );
    
    Document invoiceHeader = view.getDocument();
    InvoiceHeader invUtil = new InvoiceHeader( invoiceHeader );
    
    // Status defaults to NO_INVOICE when the field is null, so every later status comparison works
    // on a non-null string.
    String invoiceStatus = InvoiceStatus.NO_INVOICE.toString();
    if( !invoiceHeader.getValue( "InvoiceStatus" ).isNull() ){
      invoiceStatus = invoiceHeader.stringValue( "InvoiceStatus" );
    }
    String actionCommand = e.getActionCommand();

    if( actionCommand.equals( "AfterViewCreation" )
    ||  actionCommand.equals( "AfterTabChange" ) 
    ||  actionCommand.equals( "OnConfirm_Offer" ) 
    ||  actionCommand.equals( "OnConfirm_Project" ) ) {
      loadOffers( view );

      // The address list is reloaded except when the offer changes, so confirming an offer keeps
      // the addresses already loaded.
      if( !actionCommand.equals( "OnConfirm_Offer" ) ) { 
        InvoiceHeader.loadInvoiceAdresses( view ); 
      }
      
      if( invoiceHeader.hasValue( "Order" ) ) {
        loadOrders( view );
      }
      
      if( invoiceHeader.hasValue( "DeliveryNote" ) ) {
        loadDocuments( view, "DeliveryNote" );
      }
      
      if( invoiceHeader.hasValue( "ConfirmationHeader" ) ) {
        loadDocuments( view, "ConfirmationHeader" );
      }
      
      // Project confirmation presets branch, prebilled flag and date span from the project before
      // the interval is preset.
      if( actionCommand.equals( "OnConfirm_Project" ) ) {
        // Warning if invoice overlap already existing invoices
        Document overlapInvoice 
          = BackendListener_InvoiceHeader.checkForInvoiceOverlap( 
            invoiceHeader )[ 0 ];
            
        if( overlapInvoice != null ) {
          LocalizedString message 
            = new LocalizedString( "Error", "The time span of this invoice overlaps with another invoice previously created: '$0'",
              overlapInvoice.getDisplayName() );
          
          view.showDialog( new ViewDialog( (byte) 1, 
            message.toString( application ), null ) );
        }
        
        Document project = null;
        
        // A project that cannot be read is treated as absent; the presets below then keep their
        // defaults.
        try {
          project = invoiceHeader.followLink( "Project", false );
        } catch( DatastoreException ex ) {}
        
        if( invoiceHeader.hasValue( "FakturaFiliale" ) 
        && project != null ) {
          invoiceHeader.setValue( "FakturaFiliale",
            project.getValue( "FakturaFiliale" ) );
        }
        
        // Prebilled is always written here: true only for a project whose activity is ADVANCE,
        // false otherwise, including when there is no project.
        if( invoiceHeader.hasValue( "Prebilled" ) ) {
          boolean prebilled = false;
          
          if( project != null ) {
            if( !project.getValue( "Active" ).isNull() ) {
              if( project.stringValue( "Active" ).equals( 
                ProjectActivity.ADVANCE.toString() ) ) {
                prebilled = true;
              }
            }
          }
          
          invoiceHeader.setValue( "Prebilled", prebilled );
        }
        
        if( project != null && project.hasValue( "InvoicePeriod" )
        && !project.getValue( "InvoicePeriod" ).isNull() ) {
          final String period = project.stringValue( "InvoicePeriod" );
          NamedPeriod np = null;
          
          // Period names not in this list leave np null, and then DateBegin and DateEnd stay
          // unchanged.
          if( period.equals( "Daily" ) ) {
            np = NamedPeriod.TODAY;
          } else if( period.equals( "Weekly" ) ) {
            np = NamedPeriod.THIS_WEEK;
          } else if( period.equals( "Monthly" ) ) {
            np = NamedPeriod.THIS_MONTH;
          } else if( period.equals( "Quartal" ) ) {
            np = NamedPeriod.THIS_QUARTER;
          } else if( period.equals( "Halfyearly" ) ) {
            np = NamedPeriod.THIS_HALFYEAR;
          } else if( period.equals( "Yearly" ) ) {
            np = NamedPeriod.THIS_YEAR;
          }
          
          if( np != null ) {
            // The period is built around the current local time, so "Monthly" gives the start and
            // end of the current month.
            TimePeriod tp = DateUtils.createPeriod( 
              np, application.getLocalTime().now() );
              
            if( tp != null ) {
              DateTime start = tp.getStart();
              DateTime end = tp.getEnd();
              
              invoiceHeader.setValue( "DateBegin", start );
              invoiceHeader.setValue( "DateEnd", end );
            }
          }
        }
        
        // Runs after the period preset, so it sees the dates set above.
        InvoiceHeader.presetInvoiceInterval( invoiceHeader );
      }

      if( actionCommand.equals( "AfterViewCreation" ) ) {
        // A freshly opened stored document is marked unchanged so loading data into the view does
        // not cause an unsaved-data warning.
        if( view.getDocument().getState() != 0 ) {
          view.getDocument().setUnchanged();
          view.getDocument().setState( (byte) 1 );
            
          // Fixed-price billing periods lock the BillingPeriod field, because positions are
          // derived from the offer or confirmation.
          if( !invoiceHeader.getValue( "BillingPeriod" ).isNull() 
          && ( invoiceHeader.stringValue( "BillingPeriod" ).equals( "Fixed Price based on Offer" )  
          ||   invoiceHeader.stringValue( "BillingPeriod" ).equals( "Fixed Price based on Confirmationheader" )  ) ) {
            view.getDocument().setProperty( "BillingPeriod", "Enabled", new Value( "0" ) );
          }
        }
      }
      
      ProjectileDefault pd = projectile.getDefault();
      
      // With rounding compensation on, grouping is locked once the invoice has any line.
      if( pd.getCompensateForRoundingDifferences() ) {
        ValueList lines = invoiceHeader.collectionValue( "InvoiceLines" );

        if(lines.size() > 0) {
          invoiceHeader.setProperty("GroupingOption", "Enabled", new Value("0"));
        }
      }

      view.redisplay();
    }

    // Toggles the send status: any non-null value other than "versendet" becomes "versendet"; null
    // or "versendet" becomes "Versandfreigabe".
    if( actionCommand.equals("ChangeTopalisInvoiceSendStatus") ) {
      if( invoiceHeader.hasValue( "TopalisInvoiceSendStatus" ) ){
        Value tissValue = invoiceHeader.getValue( "TopalisInvoiceSendStatus" );

        if ( tissValue != null
                && ! tissValue.isNull() 
                && ! tissValue.stringValue().equals("versendet") ){
          
          invoiceHeader.setValue( "TopalisInvoiceSendStatus", new Value( "versendet" ));
        }else{
          invoiceHeader.setValue( "TopalisInvoiceSendStatus", new Value( "Versandfreigabe" ));
        }

        invoiceHeader.save(false);        
      }
    }

    // After a toolbar action on a stored invoice, creates or updates the automatic positions that
    // belong to the billing period.
    if( actionCommand.equals( "AfterToolbarAction" ) ) {
      if( invoiceHeader.getState() != 0 ) {
        final Document document = invoiceHeader;
        // A reloaded copy with notifications off holds the stored state, so the status before this
        // edit can be compared with the current one.
        Document oldHeader = new Document( invoiceHeader, true, false );

        oldHeader.setNotifyOn( false );
        oldHeader.reload();

        boolean canCreatePosition = true;

        Value billingPeriod = document.getValue( "BillingPeriod" );
        Document offer = null;

        if( !document.getValue( "Offer" ).isNull() ) {
          try {
            DocumentLink link = document.documentLinkValue( "Offer" );
            // (switch off) access control to find linked documents also in other groups
            link.setAccessControl( false );
            offer = application.getDocument( link );
          } catch( DatastoreException ex ) {
            application.log( ex );
          } catch( AccessException ex ) {
            application.log( ex );
          }
        }

        // If this is a fix price project calculate the data
        // in the invoice now
        if( offer != null
        && billingPeriod.stringValue().equals( "Fixed Price based on Offer" ) ) {
          ValueList invoiceLines = document.collectionValue( "InvoiceLines" );
          if ( invoiceLines.size() == 0 ) {
            ValueList offerLines = offer.collectionValue( "OfferLines" );
        
            for ( int i = 0 ; i < offerLines.size() ; i++ ) {
              Document newInvoiceLine = application.createDocument( "InvoiceLine" );
              Value oldLineKey = new Value( offerLines.get( i ).documentLinkValue() );
              DocumentLink link = oldLineKey.documentLinkValue();
              Document oldLineDoc = null ;
              
              try {
                oldLineDoc = application.getDocument( link );
              } catch( DatastoreException ex ) {
                application.log( ex );
              } catch( AccessException ex ) {
                application.log( ex );
              }
              
              if( oldLineDoc != null ){
                newInvoiceLine.setValue( "Invoice", new Value( new DocumentLink( document ) ) );
                // Each copied field is wrapped in a new Value, so the invoice line does not share
                // value objects with the offer line.
                newInvoiceLine.setValue( "Description", new Value( oldLineDoc.getValue( "Description" ) ) );

                newInvoiceLine.setValue( "AmountExternalOriginal", new Value( oldLineDoc.getValue( "AmountExternalOriginal" ) ) );
                newInvoiceLine.setValue( "TradeDiscount", new Value( oldLineDoc.getValue( "TradeDiscount" ) ) );
                newInvoiceLine.setValue( "AmountExternal", new Value( oldLineDoc.getValue( "AmountExternal" ) ) );

                newInvoiceLine.setValue("Hours", new Value( oldLineDoc.getValue( "Hours" ) ) );
                newInvoiceLine.setValue( "AmountInternal", new Value( oldLineDoc.getValue( "AmountInternal" ) ) );
                newInvoiceLine.setValue( "Cost", new Value( oldLineDoc.getValue( "Cost" ) ) );
                newInvoiceLine.setValue( "Note", new Value( oldLineDoc.getValue( "Note" ) ) );
                if( !oldLineDoc.getValue( "Source" ).isNull() ) {
                  newInvoiceLine.setValue( "Source", new Value( oldLineDoc.getValue( "Source" ) ) );
                }

                try {
                  // A line whose data cannot be found is skipped silently; other datastore errors
                  // are logged, and copying continues with the next line.
                  newInvoiceLine.save( true );
                } catch ( DataNotFoundException ex ) {
                } catch ( DatastoreException ex ) {
                  application.log( ex );
                }
              }
            }
          }
        }

        if( offer != null
        && billingPeriod.stringValue().equals( "Final Account based on Offer" ) ) {
          ComputationCache recalculateCache = projectile.getComputationCache();
          String message = InvoiceHeader.createFinalAccountOnOffer( application, projectile, document, recalculateCache );
          
          // An empty message means success; otherwise the billing period falls back to "Expense"
          // and is saved so the failed final-account setup is not retried.
          if( !message.equals( "" ) ) {
            view.showDialog( new ViewDialog( (byte) 2, 
              application.getCaption( "Error", message ), null ) );
            invoiceHeader.setValue( "BillingPeriod", new Value( "Expense" ) );
            invoiceHeader.save( true );
            return;
          }
        }

        // No automatic position is created once the current status is no longer includeable, e.g.
        // billed or cancelled.
        if( oldHeader.stringValue( "InvoiceStatus" ) != null
        && !InvoiceStatus.isIncludeable(
          invoiceHeader.stringValue( "InvoiceStatus" ) ) ) {
          canCreatePosition = false;
        }

        // Billing periods listed in ExcludeCostsInNewInvoice get no automatic position.
        if( canCreatePosition 
        && projectileConfig.hasValue( "ExcludeCostsInNewInvoice" )
        && projectileConfig.collectionValue( "ExcludeCostsInNewInvoice" )
          .contains( billingPeriod ) ) {
          canCreatePosition = false;
        }

        // Automatic positions need a VAT entry; without one this whole block is skipped.
        if( canCreatePosition && !document.getValue( "ValueAddedTax" ).isNull() ) {
          DocumentLink link = document.documentLinkValue( "ValueAddedTax" );
          // (switch off) access control to find linked documents also in other groups
          link.setAccessControl( false );
          
          // projectBudget is in the default currency and projectBudget2 in the project currency;
          // the rate converts between them.
          double projectBudget = InvoiceHeader.getProjectBudget( document );
          double projectBudget2 = 0;
          Document project = null;
          
          if( !document.getValue( "Project" ).isNull() ) {
            project = document.followLink( "Project", false );
          }
        
          // apply order currency rate if possible
          if( project != null ) {
            // Rate lookup order: the invoice's own Rate, then the project's Rate, then the
            // exchange rate at the invoice date; 1.0 if none applies.
            double projectCurrencyRate = 1.0;
            
            // order currency rate has precedence, if set
            if( document.hasValue( "Rate" )
            && !document.getValue( "Rate" ).isNull() ){
              projectCurrencyRate = document.doubleValue( "Rate" );
            }else{
              // as an alternative apply project currency rate - if set
              if( project.hasValue( "Rate" )
              && !project.getValue( "Rate" ).isNull() ){
                projectCurrencyRate = project.doubleValue( "Rate" );
              }else{
                // otherwise derive the rate from the project currency, if it differs
                // from the default currency and an exchange rate is available
                if( project.hasValue( "Currency" ) 
                && !project.getValue( "Currency" ).isNull() ) {
                  final DateTime today = new DateTime();
                  
                  today.setMidnight( false );
                  
                  final String printConstantDef = projectile.getDefaultCurrency().getPrintConstant();
                  DocumentLink currencyLink = project.documentLinkValue( "Currency" );
                  
                  // (switch off) access control to find linked documents also in other groups
                  currencyLink.setAccessControl( false );
                  final Currency projectCurrency = projectile.getCurrencyByLink( currencyLink );
                  final String printConstantPro = projectCurrency.getPrintConstant();

                  if( !printConstantDef.equals( printConstantPro ) ) {
                    final DateTime invoiceDate = document.dateValue( "InvoiceDate" );
                    final MoneyExchange moneyExchange = projectile.getMoneyExchange();

                    try {
                      // Converts one unit of default currency into project currency, so the result
                      // is used directly as the rate; if no rate exists, 1.0 stays.
                      projectCurrencyRate = moneyExchange.convert( 
                        1.0, printConstantDef, printConstantPro, invoiceDate );
                    } catch( NoExchangeRateException ex ){
                      application.log( ex );
                    }
                  }
                }
              }
            }
            
            // finally apply project currency rate if present
            if( project.hasValue( "Budget2" ) ) {
              if( ! project.getValue( "Budget2" ).isNull() ) {
                projectBudget2 = project.doubleValue( "Budget2" );
                // A zero rate would divide by zero, so projectBudget is kept unchanged in that
                // case.
                if( projectCurrencyRate != 0d ){
                  projectBudget = projectBudget2 / projectCurrencyRate;
                }
              }else{
                projectBudget2 = projectBudget * projectCurrencyRate;
              }
            }else{
              projectBudget2 = projectBudget * projectCurrencyRate;
            }
          }
          
          // Partial or fixed billing: one position for a share of the budget, e.g. budget 10000 at
          // 0.3 gives 3000.00.
          if( !projectile.getSettings().getIsRealtechVersion() 
          && ( billingPeriod.compareTo( (byte) 0, new Value( "Partial" ) )
            || billingPeriod.compareTo( (byte) 0, new Value( "Fixed" ) ) ) ) {
            double partPercent = InvoiceHeader.getInvoiceSplitPercentage( invoiceHeader);
            double nettoAmount=0,nettoAmount2=0;
            
            // The split percentage is a fraction here (0.3 means 30 %); zero or less leaves both
            // amounts at 0.
            if( partPercent > 0 ) {
              nettoAmount = projectBudget * partPercent;
              nettoAmount = Value.round( nettoAmount, 2 );
              nettoAmount2 = projectBudget2 * partPercent;
              nettoAmount2 = Value.round( nettoAmount2, 2 );
            }
            
            Document fixedPricePosition = null;
            
            // An existing position sourced from the project marks the fixed-price position as
            // already created, so it is not added twice.
            Query query = new Query();
            query.setAccessControl(false);
            query.setDocumentType( "InvoiceLine" );
            query.addQueryExpression( new QueryExpression( "Invoice",
              (byte) 0, new Value( new DocumentLink( document ) ) ) );
            query.addQueryExpression( new QueryExpression( "Source",
              (byte) 0, document.getValue( "Project" ) ) );
            CollectionDocument result = application.performQuery( query );

            if( result.getDocumentCount() > 0 ) {
              fixedPricePosition = result.getDocument( 0 );
            }
            
            try {
              if( fixedPricePosition == null ) {
                Document invoiceLine = application.createDocument( "InvoiceLine" );

                invoiceLine.setValue( "Invoice", new Value( new DocumentLink( document ) ) );
                // Hours carry the fraction billed, so a 30 % part gives 0.3 hours.
                invoiceLine.setValue( "Hours", new Value( 1 * partPercent ) );
                invoiceLine.setValue( "AmountInternal", 0 );
                invoiceLine.setValue( "AmountExternalOriginal", nettoAmount );
                invoiceLine.setValue( "AmountExternal", nettoAmount );
                if( invoiceLine.hasValue( "AmountExternal2" ) ) {
                  invoiceLine.setValue( "AmountExternal2", nettoAmount2 );
                }
                if( invoiceLine.hasValue( "UnitPrice2" ) ) {
                  invoiceLine.setValue( "UnitPrice2", nettoAmount2 );
                }
                
                String description = 
                  document.getLocalizedValue("BillingPeriod");
                  
                // With detailed text enabled the description names the percentage, the budget and
                // the project, plus the offer when one is linked.
                if( invoiceLine.getProperty( "Description", 
                  "SetDetailedText", new Value( false )).booleanValue() ){
                                  
                  String projectName = 
                    application.getCaption(invoiceHeader.documentLinkValue( "Project" ));
                  String offerName = "";
                    
                  if( !invoiceHeader.getValue( "Offer" ).isNull() ){
                    offerName 
                      = application.getCaption(invoiceHeader.documentLinkValue( "Offer" ));
                  }
                  
                  // partPercent is a fraction, so it is multiplied by 100 for the text: 0.3 prints
                  // as 30.
                  LocalizedString details = new LocalizedString( "Printing", 
                    "$0% of the order value of $1 for $2", 
                    ( partPercent * 100 ), 
                    StringUtils.printPrecision( projectBudget, 2 ),
                    projectName );
                  
                  if( !offerName.equals("") ){
                    details.append( new LocalizedString( "Printing", 
                      "according to $0", offerName ) );
                  }
                  
                  description = details.toString(application);
                }
                
                invoiceLine.setValue("Description", description);
                
                invoiceLine.getValue( "Cost" ).setValue(
                  CostManager.getInstance().getProjectCost( application ) );
                
                if( document.hasValue( "Project" ) 
                && !document.getValue( "Project" ).isNull() ) {
                  invoiceLine.getValue( "Source" )
                    .setValue( document.getValue( "Project" ) );
                }

                invoiceLine.save( true );
              }
            } catch( DataNotFoundException ex ) {
            } catch( DatastoreException ex ) {
              application.log( ex );
            }
          } else if( billingPeriod
            .compareTo( (byte) 0, new Value( "Closing" ) ) ) {
            // SkipClosingPosition ends the whole action, so the BillingPeriod lock at the end of
            // this branch is skipped as well.
            if( projectileConfig != null 
            && projectileConfig.hasValue( "SkipClosingPosition" ) 
            && projectileConfig.booleanValue( "SkipClosingPosition" ) ) {
              return;
            }
            
            double invoicesMaxAmount = 0;
            double previousInvoicesSum = 0;
            double nettoAmount = 0;
            // On this branch partPercent is a percentage (100 means all), unlike the fraction used
            // for partial billing.
            double partPercent = 100;
            
            CollectionDocument previousInvoices;

            // For a collective invoice the recipient's share reduces the percentage, e.g. a 40 %
            // recipient gives 40.
            if( document.hasValue( "CollectiveInvoice" )
            && !document.getValue( "CollectiveInvoice" ).isNull() ) {
              Query queryTwo = new Query();
              queryTwo.setAccessControl( false );
              queryTwo.setDocumentType( "InvoiceRecipient" );
              queryTwo.addQueryExpression( new QueryExpression("Project", (byte) 0,
                document.getValue( "Project" ) ) );
              queryTwo.addQueryExpression( new QueryExpression("Customer", (byte) 0,
                document.getValue( "Customer" ) ) );
              CollectionDocument resultTwo = application.performQuery( queryTwo );
            
              if( resultTwo.getDocumentCount() > 0 ) {
                Document recipient = resultTwo.getDocument( 0 );
                if( recipient.hasValue( "Percentage" ) 
                && !recipient.getValue( "Percentage" ).isNull() ) {
                  double recipientPercent = 0;
                  recipientPercent = recipient.doubleValue( "Percentage" );
                
                  if( recipientPercent > 0 ) {
                    partPercent = partPercent * ( recipientPercent / 100 );
                  }
                }
              }
            }
            
            Document fixedPricePosition = null;
            
            Query query = new Query();
            query.setAccessControl(false);
            query.setDocumentType( "InvoiceLine" );
            query.addQueryExpression( new QueryExpression( "Invoice",
              (byte) 0, new Value( new DocumentLink( document ) ) ) );
              
            // With confirmation-based positions enabled, a position sourced from the confirmation
            // also counts as the existing one.
            if( projectileConfig.hasValue( "CreateFixedPositionFromConfirmation" )
            && projectileConfig.booleanValue("CreateFixedPositionFromConfirmation")
            && document.hasValue("ConfirmationHeader")
            && J.notNull( document.getValue( "ConfirmationHeader" ) ) ){
              query.add( Query.or(
                new QueryExpression( 
                  "Source", 
                  (byte) 0, 
                  document.getValue( "Project" ) 
                ),
                new QueryExpression( 
                  "Source", 
                  (byte) 0, 
                  document.getValue( "ConfirmationHeader" ) 
                ) ) 
              );
            }else{
              query.addQueryExpression( new QueryExpression( "Source",
                (byte) 0, document.getValue( "Project" ) ) );
            }
            
            CollectionDocument result = application.performQuery( query );

            if( result.getDocumentCount() > 0 ) {
              fixedPricePosition = result.getDocument( 0 );
            }
            
            previousInvoices = null;
            
            // The remaining amount needs the project; without one no closing position is created
            // or updated.
            if( project != null ) {
              try {
                // (switch off) access control to find linked documents also in other groups
                DocumentLink projectLink = document.getValue( "Project" ).documentLinkValue();
                projectLink.setAccessControl( false );
                project = application.getDocument( projectLink );
              } catch( DataNotFoundException ex ) {
              } catch( AccessException ex ) {
                application.log( ex );
              }
              
              invoicesMaxAmount = projectBudget;
                              
              // calculate sum of all billed invoices of the project
              query = new Query();
              query.setDocumentType( "InvoiceHeader" );
              // Earlier invoices are billed invoices of the same project, excluding this invoice
              // number and cancelled ones.
              query.addQueryExpression( new QueryExpression( "Project",
                (byte) 0, new Value( new DocumentLink( project ) ) ) );
                
              query.addQueryExpression( new QueryExpression( "Invoice",
                (byte) 1, document.getValue( "Invoice" ) ) );
                
              query.addQueryExpression( new QueryExpression( "InvoiceStatus",
                (byte) 1,
                new Value( InvoiceStatus.CANCELLED.toString() ) ) );
                
              query.addQueryExpression( new QueryExpression( "InvoiceStatus",
                (byte) 0,
                new Value( InvoiceStatus.BILLED.toString() ) ) );
                
              previousInvoices = application.performQuery( query );
              
              for( int i = 0; i < previousInvoices.getCollection().size(); i++ ) {
                Document prevInvoice = previousInvoices.getDocument( i );
                previousInvoicesSum += prevInvoice.doubleValue( "InvoiceAmount" );
              }
              
              // Remaining = budget minus what was billed before, e.g. 10000 - 7000 = 3000, then
              // scaled by the share: 40 % gives 1200.
              nettoAmount = invoicesMaxAmount - previousInvoicesSum;
              
              // The confirmation variant uses the confirmation amount as the total and is not
              // scaled by the recipient share.
              double confirmationNettoAmount 
                = InvoiceHeader.getConfirmationAmount( document ) - previousInvoicesSum;

              if( partPercent > 0 ) {
                nettoAmount = nettoAmount * ( partPercent / 100 );
              }
              
              // No position yet: create one sourced from the confirmation or from the project,
              // depending on the setting.
              if( fixedPricePosition == null ) {
                if( projectileConfig.hasValue( "CreateFixedPositionFromConfirmation" )
                && projectileConfig.booleanValue("CreateFixedPositionFromConfirmation")
                && document.hasValue("ConfirmationHeader")
                && J.notNull( document.getValue( "ConfirmationHeader" ) ) ){
                  Document invoiceLine = application.createDocument( "InvoiceLine" );
                  invoiceLine.setValue( "Invoice", new Value( new DocumentLink( document ) ) );
                  // Hours hold the share as a fraction: 40 gives 0.4.
                  invoiceLine.setValue( "Hours", new Value( 1 * ( partPercent / 100 ) ) );
                  invoiceLine.setValue( "AmountInternal", 0 );
                  invoiceLine.setValue( "AmountExternalOriginal", confirmationNettoAmount );
                  invoiceLine.setValue( "AmountExternal", confirmationNettoAmount );
                
                  invoiceLine.setValue( "Description", 
                    document.getLocalizedValue( "BillingPeriod" ));

                  invoiceLine.getValue( "Cost" ).setValue(
                    CostManager.getInstance().getProjectCost( application ) );

                  invoiceLine.getValue( "Source" ).setValue( 
                    document.getValue( "ConfirmationHeader" ) );
                    
                  invoiceLine.save( true );
                }else{
                  Document invoiceLine = application.createDocument( "InvoiceLine" );
                  invoiceLine.setValue( "Invoice", new Value( new DocumentLink( document ) ) );
                  invoiceLine.setValue( "Hours", new Value( 1 * ( partPercent / 100 ) ) );
                  invoiceLine.setValue( "AmountInternal", 0 );
                  invoiceLine.setValue( "AmountExternalOriginal", nettoAmount );
                  invoiceLine.setValue( "AmountExternal", nettoAmount );
                
                  invoiceLine.setValue( "Description", 
                    document.getLocalizedValue( "BillingPeriod" ));

                  invoiceLine.getValue( "Cost" ).setValue(
                    CostManager.getInstance().getProjectCost( application ) );

                  if( document.hasValue( "Project" ) 
                  && !document.getValue( "Project" ).isNull() ) {
                    invoiceLine.getValue( "Source" ).setValue( 
                      document.getValue( "Project" ) );
                  }

                  invoiceLine.save( true );
                }
              }else{
                if( projectileConfig.hasValue( "CreateFixedPositionFromConfirmation" )
                && projectileConfig.booleanValue("CreateFixedPositionFromConfirmation")
                && document.hasValue("ConfirmationHeader")
                && J.notNull( document.getValue( "ConfirmationHeader" ) ) ){
                  if( fixedPricePosition.hasValue( "AmountExternal" ) 
                  && !fixedPricePosition.getValue( "AmountExternal" ).isNull() ) {
                    // The comparison is made against nettoAmount in both cases, while the
                    // confirmation variant writes confirmationNettoAmount.
                    if ( ! fixedPricePosition.getValue( "AmountExternal" )
                      .compareTo( (byte) 0, new Value( nettoAmount ) ) ) {
                      
                      fixedPricePosition.setValue( "AmountExternalOriginal", confirmationNettoAmount );
                      fixedPricePosition.setValue( "AmountExternal", confirmationNettoAmount );

                      fixedPricePosition.save(true);
                    }
                  }
                }else{
                  if( fixedPricePosition.hasValue( "AmountExternal" ) 
                  && !fixedPricePosition.getValue( "AmountExternal" ).isNull() ) {
                    if ( ! fixedPricePosition.getValue( "AmountExternal" )
                      .compareTo( (byte) 0, new Value( nettoAmount ) ) ) {
                      fixedPricePosition.setValue( "AmountExternalOriginal", nettoAmount );
                      fixedPricePosition.setValue( "AmountExternal", nettoAmount );

                      fixedPricePosition.save(true);
                    }
                  }
                }
              }
            }

          } else if (billingPeriod.compareTo((byte) 0,
                                              new Value("DownPayment"))) {
            // A down payment starts with one zero-amount placeholder line, added only while the
            // invoice has no lines.
            if (document.collectionValue("InvoiceLines").size() < 1) {
              Document invoiceLine = application.createDocument("InvoiceLine");

              invoiceLine.setValue("Invoice", new Value(new DocumentLink(document)));
              invoiceLine.setValue("Hours", 1.0);
              invoiceLine.setValue("AmountInternal", 0.0);
              invoiceLine.setValue("AmountExternalOriginal", 0.0);
              invoiceLine.setValue("AmountExternal", 0.0);
            
              invoiceLine.setValue( "Description", 
                document.getLocalizedValue( "BillingPeriod" ));
              invoiceLine.getValue( "Cost" ).setValue(
                CostManager.getInstance().getProjectCost( application ) );

              invoiceLine.save( true );
            }
          }else if( billingPeriod.compareTo( (byte) 0, new Value( "AmountInvoice" ) )
                    && document.hasValue( "InputInvoiceAmount" )
                    && !document.getValue( "InputInvoiceAmount" ).isNull() ) {
            Document confirmationHeader = null;

            if( !document.getValue( "ConfirmationHeader" ).isNull() ){
              try{
                confirmationHeader = document.followLink("ConfirmationHeader" );
              }catch( Exception ex ){
                application.log( ex );
              }
            }
            
            double amount = document.doubleValue( "InputInvoiceAmount" );
            
            if( amount != 0 && confirmationHeader != null ){
              ConfirmationUtils.distributeAmountAmongPositions( 
                application, confirmationHeader, document, amount );
            }
          }
        }

        // Fixed-price periods lock BillingPeriod again after the positions are built.
        if( !invoiceHeader.getValue("BillingPeriod").isNull() && (invoiceHeader.stringValue("BillingPeriod").equals("Fixed Price based on Offer") 
        || invoiceHeader.stringValue("BillingPeriod").equals("Fixed Price based on Confirmationheader") ) ) {
          view.getDocument().setProperty("BillingPeriod", "Enabled", new Value("0"));
        }
      }

    }else if( actionCommand.equals( "ModifyEmployeeShare" ) ) {
      // Employee shares are allowed only on billed, non-expense invoices.
      if( invoiceHeader.stringValue("InvoiceStatus") != null 
      && invoiceHeader.stringValue("InvoiceStatus")
        .equals( InvoiceStatus.BILLED.toString() ) ) {
        if( !invoiceHeader.getValue("BillingPeriod").isNull() 
        && !invoiceHeader.stringValue("BillingPeriod").equals("Expense") ) {
          application.showView( new EnterEmployeeShares_Dialog( 
            application, invoiceHeader ) );
        }else{
          String message = application.getCaption( "Warning", 
            "Only billed invoices which are not Expense or Service may be " +
            "modified" );
          
          view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        }
      } else {
        String message = application.getCaption( "Warning", 
          "Employee shares may only be defined for billed invoices" );
          
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
      }
    }else if( actionCommand.equals( "OnConfirm_InvoiceAllocation") ){
      if( invoiceHeader.hasValue( "InvoiceAllocation" )
      && !invoiceHeader.getValue( "InvoiceAllocation").isNull() ){
        // Allocations "UA" and "MA" force the DownPayment billing period.
        if( invoiceHeader.stringValue( "InvoiceAllocation")
            .equals("UA") || invoiceHeader.stringValue( "InvoiceAllocation").equals("MA")){
          invoiceHeader.setValue("BillingPeriod", "DownPayment");
        }
      }
    } else if( actionCommand.equals("RemoveLinkToOriginalInvoice") ){
      if( invoiceHeader.hasValue( "OriginalInvoice" ) ){
        // Clears the link by setting an empty link-type value, then saves and refreshes.
        invoiceHeader.setValue( "OriginalInvoice", new Value((byte) 8) );
        invoiceHeader.save( true );
        view.redisplay();
      }
    }else if( actionCommand.equals( "ShowAllIncludeablesDialog" ) ){
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      final String message 
        = application.getCaption( "Warning","Billed or cancelled invoices may not be modified" );
      
      // Only includeable invoices may open the dialog; billed or cancelled ones get a warning.
      if( !InvoiceStatus.isIncludeable( invoiceStatus ) ) {
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
      } else {
        InvoiceAllIncludeablesDialog.show( application, view, invoiceHeader, false );
      }
    } else if( actionCommand.equals( "BillingPreparation" ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      final String message 
        = application.getCaption( "Warning","Billed or cancelled invoices may not be modified" );
      
      if( !InvoiceStatus.isIncludeable( invoiceStatus ) ) {
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
      } else {
        Document project = null;
        
        if( !invoiceHeader.getValue("Project").isNull() ) {
          try {
            project = invoiceHeader.followLink( "Project", false );
            
            if( project != null ) {
              // The project's planned dates are the defaults; the invoice's own begin and end
              // dates take precedence when set.
              DateTime start = project.dateValue( "ProjectBeginDatePlanning" );
              DateTime end = project.dateValue( "ProjectEndDatePlanning" );
              
              if( !invoiceHeader.getValue( "DateBegin" ).isNull() ) {
                start = invoiceHeader.dateValue( "DateBegin" );
              }
              
              if( !invoiceHeader.getValue( "DateEnd" ).isNull() ) {
                end = invoiceHeader.dateValue( "DateEnd" );
              }
              
              String checkState = "all";
              String billState = "all";
              String displayOption = "DisplayTime";
              
              BillingPreparationSelect.createTemplate( application );
              
              // Opens billing preparation on the whole project with all check and bill states
              // shown.
              application.show( new BillingPreparationView( 
                application, project, invoiceHeader, new ValueList( application ),
                start, end, checkState, billState, displayOption,
                0, null, 3 ) );
            }
          } catch( Exception ex ) {
            application.log( ex );
          }
        }
      }
    } else if( (  actionCommand.equals("IncludeJobs")
              ||  actionCommand.equals("IncludeJobsCustomerTime")
              ||  actionCommand.equals("IncludeReceipts")
              ||  actionCommand.equals("IncludeDrives")
              ||  actionCommand.equals("IncludeDirectCosts")
              ||  actionCommand.equals("IncludeItems")
              ||  actionCommand.equals("IncludeItemSheets")
              ||  actionCommand.equals("IncludeTravels")
              ||  actionCommand.equals("IncludeForeignInvoices")
              ||  actionCommand.equals("IncludeBudgets")
              ||  actionCommand.equals("IncludeResourceUsagesIntoInvoice")
              ||  actionCommand.equals("IncludeJobsPlan")
              ||  actionCommand.equals("IncludeInvoice")
              ||  actionCommand.equals("IncludeTickets")
              ||  actionCommand.equals("IncludePreliminaryInvoice")
              ||  actionCommand.equals("IncludeStates") 
              ||  actionCommand.equals("IncludeProject")
              ||  actionCommand.equals("IncludeHOAIProjects") )
    && !InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      String message = 
        application.getCaption("Warning", 
         "Billed or cancelled invoices may not be modified");
      
      view.showDialog( new ViewDialog( (byte) 1, message, null ) );
    } else if( (  actionCommand.equals("IncludeJobs")
              ||  actionCommand.equals("IncludeAllJobs")
              ||  actionCommand.equals("IncludeJobsExpenseProjects")
              ||  actionCommand.equals("IncludeJustJobsWithTime") )
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      boolean includeAllJobs = false;
      
      if( actionCommand.equals("IncludeAllJobs") ){
        includeAllJobs = true;
      }
      
      boolean includeOnlyExpenseJobs = false;
      
      if( actionCommand.equals("IncludeJobsExpenseProjects") ){
        includeOnlyExpenseJobs = true;
      }

      InvoiceHeader.showEmployeeSelection
        ( invoiceHeader, includeAllJobs, includeOnlyExpenseJobs, view );
    } else if( actionCommand.equals("IncludeResources")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableResources( invoiceHeader );
        
      selection.setType("AddInvoice");

      // The current view is stored under "CurrentInvoice" so the selection dialog can find the
      // invoice it adds to.
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeResources", selection, null );
    }else if( actionCommand.equals("IncludeTickets")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableTickets( invoiceHeader );

      final Value columnConfig
        = invoiceHeader.getProperty( "ColumnConfig_IncludeTickets" );
      Map<String, Value> listProperties = null;
        
      // Column settings are passed on only when the invoice defines them; otherwise the list uses
      // its defaults.
      if( J.notNull(columnConfig) ){
        listProperties = new HashMap<String, Value>();
        
        listProperties.put( "AllowedDocumentType", new Value("Ticket") );
        
        listProperties.put( "ColumnConfig", columnConfig );
      }

      selection.setType("AddInvoice");
      application.putData("CurrentInvoice", view);
              
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeTickets", selection, listProperties );
    }else if( actionCommand.equals("IncludeStates")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        State.showInvoiceableStates( invoiceHeader );

      final Value columnConfig
        = invoiceHeader.getProperty( "ColumnConfig_IncludeStates" );
      Map<String, Value> listProperties = null;
        
      if( J.notNull(columnConfig) ){
        listProperties = new HashMap<String, Value>();
        
        listProperties.put( "AllowedDocumentType", new Value("State") );
        
        listProperties.put( "ColumnConfig", columnConfig );
      }

      selection.setType("AddInvoice");
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeStates", selection, listProperties );
    }else if( actionCommand.equals("IncludeHOAIProjects")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      CollectionDocument selection = 
        HOAIProjectUtils.getInvoiceableProjects( invoiceHeader );

      final Value columnConfig
        = invoiceHeader.getProperty( "ColumnConfig_IncludeHOAIProjects" );
      Map<String, Value> listProperties = null;
        
      if( J.notNull(columnConfig) ){
        listProperties = new HashMap<String, Value>();
        
        listProperties.put( "AllowedDocumentType", new Value("Project") );
        
        listProperties.put( "ColumnConfig", columnConfig );
      }

      selection.setType("AddInvoice");
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeHOAIProjects", selection, listProperties );
    }else if( actionCommand.equals("IncludeProjectStates")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      CollectionDocument selection = InvoiceHeader
        .getInvoiceableStateProjects( invoiceHeader );
      
      final Value columnConfig
        = invoiceHeader.getProperty( "ColumnConfig_IncludeProjectStates" );
      Map<String, Value> listProperties = null;
        
      if( J.notNull(columnConfig) ){
        listProperties = new HashMap<String, Value>();
        
        listProperties.put( "AllowedDocumentType", new Value("State") );
        
        listProperties.put( "ColumnConfig", columnConfig );
      }

      selection.setType("AddInvoice");
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeProjectStates", selection, listProperties );
    }else if( actionCommand.equals("IncludeProjects")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        ProjectUtils.getInvoiceableProjects( invoiceHeader );
      
      final Value columnConfig
        = invoiceHeader.getProperty( "ColumnConfig_IncludeProjects2" );
      Map<String, Value> listProperties = null;
        
      if( J.notNull(columnConfig) ){
        listProperties = new HashMap<String, Value>();
        
        listProperties.put( "AllowedDocumentType", new Value("Project") );
        
        listProperties.put( "ColumnConfig", columnConfig );
      }

      selection.setType("AddInvoice");
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeProjects", selection, listProperties );
    }else if( actionCommand.equals("IncludeJobsPlan")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        InvoiceHeader.showJobsAsPlanned( invoiceHeader, view );
        
      selection.setType("AddInvoice");
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeJobsPlan", selection, null );
    } else if( actionCommand.equals( "IncludeJobsCustomerTime" ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      // Including customer-tracked times is refused while overbilling is allowed.
      if( projectile.getSettings().getAllowOverBilling() ) {
        String message 
          = application.getCaption( "Warning", 
            "Inclusion of times tracked for customers cannot be used " +
            "in case overbilling is allowed" );

        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
      } else {
        InvoiceCustomerTimes.showRelevantCustomers( invoiceHeader );
      }
    } else if( actionCommand.equals( "IncludeReceipts" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableReceipts( invoiceHeader );
        
      application.putData( "CurrentInvoice", view );
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeReceipts", selection, null );
    } else if( actionCommand.equals( "IncludeDirectCosts" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableDirectCosts( invoiceHeader );
        
      application.putData( "CurrentInvoice", view );
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeDirectCosts", selection, null );
    } else if( actionCommand.equals( "IncludeDrives" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableDrives( invoiceHeader );
        
      application.putData( "CurrentInvoice", view );
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeDrives", selection, null );
    } else if( actionCommand.equals( "IncludeTravels" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      // "CurrentInvoice" is stored both before and after the selection is built.
      application.putData( "CurrentInvoice", view );
      
      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableTravels( invoiceHeader );
        
      application.putData( "CurrentInvoice", view );
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeTravels", selection, null );
    } else if( actionCommand.equals( "IncludeItems" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      // Offers all items with no filter.
      Query query = new Query();
      query.setDocumentType( "Item" );
      CollectionDocument selection = new CollectionDocument
        ( application, application.getCaption( "Document", "AddInvoiceItems" ) );
      selection.add( application.performQuery( query ), false );

      selection.setType("AddInvoice");
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeItems", selection, null );
    } else if( actionCommand.equals( "IncludeItemSheets" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableItemSheets( invoiceHeader );
        
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeItemSheets", selection, null );
    } else if( actionCommand.equals( "IncludeForeignInvoices" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableForeignInvoiceLines( invoiceHeader );
        
      application.putData( "CurrentInvoice", view );
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeForeignInvoices", selection, null );
    } else if( actionCommand.equals( "IncludeBudgetsIntoInvoice" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      CollectionDocument selection =
        InvoiceHeader.showInvoiceableBudgets( invoiceHeader, true );
      
      application.putData( "CurrentInvoice", view );
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeBudgets", selection, null );
    } else if( actionCommand.equals( "IncludeResourceUsagesIntoInvoice" ) 
               && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      CollectionDocument selection;
      Document project = invUtil.getProjectDocument();
      
      Project projectUtil = new Project( project );
      
      DateTime[] timeFrame = 
        InvoiceHeader.getInvoiceDateFrame( invoiceHeader );
        
      DateTime start = timeFrame[ 0 ];
      DateTime end = timeFrame[ 1 ];
      
      CollectionDocument resourceUsages = new CollectionDocument
        ( application, 
          application.getCaption( "Document", "AddInvoiceResourceUsages" ) );

      // Replaces the empty collection created just above with the project's actual resource
      // usages.
      resourceUsages = projectUtil.getActualResourceUsages( true );

      Query query = new Query();
      // Only usages with some actual time pass the filter.
      query.addQueryExpression( new QueryExpression(
        "ActualTime", (byte) 4, new Value("0") ) );
      
      // With both dates the filter keeps usages that contain the start, contain the end, or lie
      // fully inside [start, end]; with one date it is an open-ended bound.
      if( start != null && end != null ) {
        QueryExpression[] qes1 = new QueryExpression[ 2 ];
        QueryExpression[] qes2 = new QueryExpression[ 2 ];
        QueryExpression[] qes3 = new QueryExpression[ 2 ];
        QueryExpression[] qesCompound = new QueryExpression[ 3 ];
        
        qes1[ 0 ] = new QueryExpression( "DateEnd", 
          (byte) 5, new Value( start ) );
        qes1[ 1 ] = new QueryExpression( "DateStart", 
          (byte) 3, new Value( start ) );
        qesCompound[ 0 ] = new QueryExpression( true, qes1 );
        
        qes2[ 0 ] = new QueryExpression( "DateEnd", 
          (byte) 5, new Value( end ) );
        qes2[ 1 ] = new QueryExpression( "DateStart", 
          (byte) 3, new Value( end ) );
        qesCompound[ 1 ] = new QueryExpression( true, qes2 );

        qes3[ 0 ] = new QueryExpression( "DateEnd", 
          (byte) 3, new Value( end ) );
        qes3[ 1 ] = new QueryExpression( "DateStart", 
          (byte) 5, new Value( start ) );
        qesCompound[ 2 ] = new QueryExpression( true, qes3 );
        
        query.addQueryExpression(
          new QueryExpression( false, qesCompound ) );
        
      } else if( start != null ) {
        // all things ended after start date
        QueryExpression queryExpression = new QueryExpression( "DateEnd", 
          (byte) 5, new Value( start ) );
        
        query.add( queryExpression );
      } else if( end != null ) {
        // all things started before end date
        QueryExpression queryExpression = new QueryExpression( "DateStart", 
          (byte) 3, new Value( end ) );
        
        query.add( queryExpression );
      }
      
      resourceUsages = resourceUsages.filterDocuments( query );
      
      resourceUsages.setValue
        ( "Name", 
        application.getCaption( "Document", "AddInvoiceResourceUsages" ) );
        
      application.putData( "CurrentInvoice", view );
      selection = new CollectionDocument
        ( application,
          application.getCaption( "Document", "AddInvoiceResourceUsages" ) );

      for( int i = 0 ; i < resourceUsages.getDocumentCount() ; i++ ) {
        DocumentLink link = resourceUsages.getDocumentLink( i );
        // (switch off) access control to find linked documents also in other groups
        link.setAccessControl( false );
        String caption = application.getCaption( link, false );
        Document resourceUsage = link.getDocument();
        
        double estimatedTime = 0;
        double actualTime = 0;
        double billedTime = 0;
        
        if( resourceUsage.hasValue( "DurationOfUse" )
        && !resourceUsage.getValue( "DurationOfUse" ).isNull() ) {
          estimatedTime = resourceUsage.doubleValue( "DurationOfUse" );
        }
        
        if( resourceUsage.hasValue( "ActualTime" )
        && !resourceUsage.getValue( "ActualTime" ).isNull() ) {
          actualTime = resourceUsage.doubleValue( "ActualTime" );
        }
        
        if( resourceUsage.hasValue( "BilledTime" )
        && !resourceUsage.getValue( "BilledTime" ).isNull() ) {
          billedTime = resourceUsage.doubleValue( "BilledTime" );
        }
        
        // Caption shows planned, open (actual minus billed) and billed hours, e.g. actual 8 and
        // billed 3 show 5 h open.
        caption = caption
          + " " + StringUtils.printPrecision( estimatedTime, 2 ) + " h | "
          + " | " + StringUtils.printPrecision( actualTime - billedTime, 2 ) + " h"
          + " | " + StringUtils.printPrecision( billedTime, 2 ) + " h";
          
        link.setCaption( caption );
        
        selection.addDocumentLink( link );
      }
      
      selection.setType( "AddInvoice" );

      SelectAndIncludeUtil.show( 
        application, "actionEvent:IncludeResourceUsagesIntoInvoice",
        selection, null );

    } else if( actionCommand.equals( "IncludeAllCosts" ) 
      && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      // Collects every kind of includeable cost in one selection, each sorted and captioned with
      // its amount.
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      String caption;
      
      CollectionDocument selection = new CollectionDocument
        ( application,
          application.getCaption( "Document", "AddInvoiceAllCosts" ) );

      CollectionDocument receipts = 
        InvoiceHeader.showInvoiceableReceipts( invoiceHeader );
      
      receipts.getCollection().sort( application );
      
      for( int i = 0 ; i < receipts.getDocumentCount() ; i++ ) {
        DocumentLink receiptLink = receipts.getDocumentLink( i );
        // (switch off) access control to find linked documents also in other groups
        receiptLink.setAccessControl( false );
        caption = application.getCaption( receiptLink, true ) + " "
          + StringUtils.printPrecision
          ( receiptLink.getDocument().doubleValue( "Amount" ), 2 );
        receiptLink.setCaption( caption );
        
        selection.addDocumentLink( receiptLink );
      }        

      CollectionDocument dirCosts = 
        InvoiceHeader.showInvoiceableDirectCosts( invoiceHeader );
        
      dirCosts.getCollection().sort( application );
        
      for( int i = 0 ; i < dirCosts.getDocumentCount() ; i++ ) {
        DocumentLink dirLink = dirCosts.getDocumentLink( i );
        // (switch off) access control to find linked documents also in other groups
        dirLink.setAccessControl( false );
        caption = application.getCaption( dirLink, true ) + " "
          + StringUtils.printPrecision( 
              dirLink.getDocument().doubleValue( "Amount" ), 2 );
        dirLink.setCaption( caption );
        
        selection.addDocumentLink( dirLink );
      }        

      CollectionDocument drives = 
        InvoiceHeader.showInvoiceableDrives( invoiceHeader );
      
      drives.getCollection().sort( application );

      for( int i = 0 ; i < drives.getDocumentCount() ; i++ ) {
        DocumentLink driveLink = drives.getDocumentLink( i );
        // (switch off) access control to find linked documents also in other groups
        driveLink.setAccessControl( false );
        caption = 
          application.getCaption( driveLink, true ) + " "
          + StringUtils.printPrecision( 
              driveLink.getDocument().doubleValue( "Amount" ), 2 );
        driveLink.setCaption( caption );
        
        selection.addDocumentLink( driveLink );
      }        

      CollectionDocument travels = 
        InvoiceHeader.showInvoiceableTravels( invoiceHeader );
        
      travels.getCollection().sort( application );
        
      for( int i = 0 ; i < travels.getDocumentCount() ; i++ ) {
        DocumentLink travelLink = travels.getDocumentLink( i );
        // Travels are captioned without an amount and without turning access control off.
        caption = application.getCaption( travelLink, true );
        travelLink.setCaption( caption );
        
        selection.addDocumentLink( travelLink );
      }        

      CollectionDocument itemSheets = 
        InvoiceHeader.showInvoiceableItemSheets( invoiceHeader );
        
      itemSheets.getCollection().sort( application );
        
      for( int i = 0 ; i < itemSheets.getDocumentCount() ; i++ ) {
        DocumentLink itemLink = itemSheets.getDocumentLink( i );
        // (switch off) access control to find linked documents also in other groups
        itemLink.setAccessControl( false );
        
        caption = application.getCaption( itemLink, true ) + " "
          + StringUtils.printPrecision(
            itemLink.getDocument().doubleValue( "AmountTotal" ), 2 );
        itemLink.setCaption( caption );
        
        selection.addDocumentLink( itemLink );
      }     
      
      CollectionDocument foreignInvoiceLines = 
        InvoiceHeader.showInvoiceableForeignInvoiceLines( invoiceHeader );
        
      foreignInvoiceLines.getCollection().sort( application );
        
      for( int i = 0 ; i < foreignInvoiceLines.getDocumentCount() ; i++ ) {
        DocumentLink filLink = foreignInvoiceLines.getDocumentLink( i );
        // (switch off) access control to find linked documents also in other groups
        filLink.setAccessControl( false );
        
        caption = application.getCaption( filLink, true ) + " "
          + StringUtils.printPrecision(
            filLink.getDocument().doubleValue( "AmountInternal" ), 2 );
        filLink.setCaption( caption );
        
        selection.addDocumentLink( filLink );
      }
      
      CollectionDocument receiptOfGoodsLines = null;
      
      // Goods-receipt lines are offered only when that module is present.
      if( application.hasModule( ReceiptOfGoodsModule.MODULE_NAME ) ){
        receiptOfGoodsLines = 
          InvoiceHeader.showInvoiceableReceiptOfGoodsLines( invoiceHeader, true );
      
        receiptOfGoodsLines.getCollection().sort( application );
        
        for( int i = 0 ; i < receiptOfGoodsLines.getDocumentCount() ; i++ ) {
          DocumentLink roglLink = receiptOfGoodsLines.getDocumentLink( i );
          // (switch off) access control to find linked documents also in other groups
          roglLink.setAccessControl( false );
          
          caption = application.getCaption( roglLink, true ) + " "
            + StringUtils.printPrecision(
              roglLink.getDocument().doubleValue( "AmountInternal" ), 2 );
          roglLink.setCaption( caption );
        
          selection.addDocumentLink( roglLink );
        }
      }
       
      selection.setType("AddInvoice");
      application.putData("CurrentInvoice", view);
      
      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeAllCosts", selection, null );
    } else if( actionCommand.equals( "IncludeFixPriceProjects" ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      final CollectionDocument selection
        = InvoiceHeader.showFixPriceProjects( invoiceHeader );

      selection.setType( "AddInvoice" );
      application.putData( "CurrentInvoice", view );

      final Log currentLog = new Log();

      for( int i = 0; i < selection.getDocumentCount(); i++ ) {
        final Document fixPriceProject = selection.getDocument( i );

        // Warns about fixed-price projects whose parent is not the invoice's project, meaning they
        // sit deeper than one level.
        if( !fixPriceProject.getValue( "ParentProject" ).isNull()
        && !fixPriceProject.getValue( "ParentProject" )
          .compareTo( (byte) 0, invoiceHeader.getValue( "Project" ) ) ) {
          currentLog.log( Log.WARNING,
            new LocalizedString ( "Application", 
              "Sub project $0 is not a direct sub project but of a deeper hierarchy level",
              fixPriceProject.getDisplayName() ) );
        }
      }

      SelectAndIncludeUtil.show( application,
        "actionEvent:IncludeFixPriceProjects", selection, null );

      // The warning log is shown after the selection opens, and only when it has entries.
      if( currentLog != null && currentLog.size() > 0 ) {
        application.getCurrentView().showLog( currentLog, false );
      }
    } else if( actionCommand.equals( "UpdateAllAmountExternalOriginal" ) ) {
      if( J.notNull( invoiceHeader.getValue( "InvoiceLines" ) ) ) {
        final ValueList invoiceLines 
          = invoiceHeader.collectionValue( "InvoiceLines" );
        
        // Every line is loaded, recalculated and saved one by one.
        for( final Value invoiceLineValue : invoiceLines ) {
          final Document invoiceLine 
            = application.load( invoiceLineValue.documentLinkValue() );
          InvoiceLine.updateAmountExternalOriginal( invoiceLine );
          invoiceLine.save( true, false );
        }
      }
    } else if( actionCommand.equals( "IncludeAnticipatedInvoices" ) 
    && InvoiceStatus.isIncludeable( invoiceStatus ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      CollectionDocument selection = 
        InvoiceHeader.showInvoiceableAnticipatedInvoices( invoiceHeader );

      application.putData( "CurrentInvoice", view );

      SelectAndIncludeUtil.show( application, 
        "actionEvent:IncludeAnticipatedInvoices", selection, null );
    } else if( actionCommand.equals( "TimeSheet" ) ) {
     
      Invoice_TimeSheet ts = new Invoice_TimeSheet(application);
      ts.timeSheet(invoiceHeader, projectile, application, false);

    } else if( actionCommand.equals( "TimeSheetInternational" ) ) {
     
      Invoice_TimeSheet ts = new Invoice_TimeSheet(application);
      ts.timeSheet(invoiceHeader, projectile, application, true);
      
    } else if( actionCommand.equals( "TimeSheetQMC" ) ) {
     
      InvoiceQMC_TimeSheet ts = new InvoiceQMC_TimeSheet( application, projectile );
      ts.timeSheet(invoiceHeader);
      
    } else if( actionCommand.equals( "TimeSheetSicnum" ) ) {
        
      boolean jobPositionAltered;
      ComputationCache recalculateCache = projectile.getComputationCache();
      jobPositionAltered = InvoicePrintOut.jobPositionAltered( application, 
        invoiceHeader, recalculateCache );
      
      // Job positions whose amounts were edited by hand need confirmation; "Yes" comes back as
      // "TimeSheetSicnumYes".
      if( jobPositionAltered ){
        String message = application.getCaption( "Warning", 
          "The external amount of one ore several invoice positions based " +
          "on jobs has been altered, perform action anyway?" );
          
        view.showDialog( new ViewDialog( 
          (byte) 4, message, "actionEvent:TimeSheetSicnum",
          ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions( application ) ) );
      }else{
        InvoiceSicnum_TimeSheet ts = new InvoiceSicnum_TimeSheet( application );
        ts.timeSheet( invoiceHeader, projectile, application ); 
      }
    } else if( actionCommand.equals( "TimeSheetSicnumYes" ) ) {
        
      InvoiceSicnum_TimeSheet ts = new InvoiceSicnum_TimeSheet( application );
      ts.timeSheet( invoiceHeader, projectile, application ); 

    } else if( actionCommand.equals( "TimeSheetMZ" ) ) {
     
      InvoiceMZ_TimeSheet ts = new InvoiceMZ_TimeSheet( application, projectile );
      ts.timeSheet(invoiceHeader);

    } else if( actionCommand.equals( "TimeSheetBinz" ) ) {
     
      InvoiceBinz_TimeSheet ts = new InvoiceBinz_TimeSheet( application );
      ts.timeSheet(invoiceHeader, projectile, application);
        
    } else if( actionCommand.equals( "CostSheetSicnum" ) ) {
     
      InvoiceSicnum_CostSheet ts = new InvoiceSicnum_CostSheet( application );
      ts.costSheet( invoiceHeader, projectile, application );
        
    } else if( actionCommand.equals( "PrintCSV" ) ) {     
      if( invoiceHeader.collectionValue( "InvoiceLines" ).size() < 1 ) {
        String message = "Invoice contains no positions";
        view.showDialog( new ViewDialog
          ( (byte) 2, application.getCaption( "Error", message ), null ) );
      } else {
        MailMerge_Invoice mailMerge = new MailMerge_Invoice( application );
        mailMerge.createLetterSourceCSV("PrintCSV", invoiceHeader, view );
      }
    } else if( InvoicePrintOut.isPrintInvoiceAction( actionCommand ) ){
      if( isSaved( invoiceHeader, view, application ) ) {
        InvoicePrintOut.readAction( view, invoiceHeader, e );
      }
    } else if( actionCommand.equals( "PrintGroupingDialog" ) 
    || actionCommand.equals( "PrintInvoiceInternational" )
    || actionCommand.equals( "PrintGroupingDialog1702" )
    || actionCommand.equals( "PrintGroupingDialog1667" ) ) {
      if( isSaved( invoiceHeader, view, application ) ) {
        if( actionCommand.equals( "PrintGroupingDialog" ) ){
          PrintOutUtils.showGroupingSelection( invoiceHeader, view, false, null );
        } else if( actionCommand.equals( "PrintInvoiceInternational" ) )  {
          PrintOutUtils.showGroupingSelection( invoiceHeader, view, true, null );
        } else if( actionCommand.equals( "PrintGroupingDialog1702" ) ) {
          PrintOutUtils.showGroupingSelection( invoiceHeader, view, false, (byte) 48, null );
        } else if( actionCommand.equals( "PrintGroupingDialog1667" ) ) {
          PrintOutUtils.showGroupingSelection( invoiceHeader, view, false, (byte) 50, null );
        }
      }
    } else if( actionCommand.equals( "Print957_XLS" ) ) {
        
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      // The XLS download works only in the servlet application, where a downloadable fileset
      // exists.
      if( ! ( application instanceof ServletApplication ) ) { return; }
      
      Document project = invUtil.getProjectDocument();
      Project projectUtil = new Project( project );
      
      String name = invoiceHeader.stringValue( "Invoice" );
      // The invoice number is cleaned before use in a file name.
      name = StringUtils.purifyFileName( name );
      
      String printFileName = projectile.getInvoicePath();
      new File( printFileName ).mkdirs();
      printFileName += File.separator + "Invoice_" + name + ".xls";
      
      String filesetName = "Invoice_" + name + ".xls";
      
      String invoiceTemplate = 
        Fullname.fullname(".") + File.separatorChar
        + application.getSystemProperty("InvoiceTemplateXLS").stringValue();
      
      XlsTemplate template = XlsTemplate.load( new FileInputStream( invoiceTemplate ) );

      Map context = new HashMap();
      byte outputType = 6;
      
      Map addressFieldMap = PrintInvoice_Address.
        writeAddress( invoiceHeader, projectUtil, application, outputType, false );
      
      Iterator addressFieldIterator = addressFieldMap.keySet().iterator();
      
      while(addressFieldIterator.hasNext()){
        String addressFieldKey = (String) addressFieldIterator.next();
        String addressField = (String) addressFieldMap.get(addressFieldKey);
        
        if( addressField instanceof String ){
          String fieldString = addressField;
          
          // RTF paragraph marks in the address fields become spaces for the spreadsheet cells.
          fieldString = StringUtils.change("\\par ", " ", fieldString);
          
          context.put( addressFieldKey, fieldString );
        } else {
          context.put( addressFieldKey, addressField );
        }
      }

      Map infosMap = PrintInvoice_Address.writeInfoLine( invoiceHeader );
              
      Iterator infoFieldIterator = infosMap.keySet().iterator();
      
      while(infoFieldIterator.hasNext()){
        String infoFieldKey = (String) infoFieldIterator.next();
        String infoField = (String) infosMap.get(infoFieldKey);
        
        context.put( infoFieldKey, infoField );
      }
            
      Map dataMap = PrintInvoice_OEW.writeData( null, invoiceHeader );

      Iterator dataIterator = dataMap.keySet().iterator();
        
      while(dataIterator.hasNext()){
        String key = (String) dataIterator.next();
        Object field = dataMap.get(key);

        context.put( key, field );
      }

      // The stream is closed only after a successful merge; an exception in merge leaves it open.
      FileOutputStream outFile = new FileOutputStream( printFileName );
      template.merge( context, outFile );
      outFile.close();
        
      String purpose = "Invoice";
      
      DownloadableFileset fileset
        = new DownloadableFileset( "$invoices/", 
          (ServletApplication) application, false );
      
      fileset.add( filesetName );
      
      FilesetView filesetView 
        = new FilesetView
        ( 
          (ServletApplication) application, 
          application.getCaption( "Application", purpose ),
          fileset,
          "_new"
        );
        
      application.show( filesetView );  
    } else if( actionCommand.equals("IncludePreliminaryInvoice")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ){
      if (!isSaved( invoiceHeader, view, application )) { return; }
      
      // The preliminary-invoice check runs before any offsetting dialog.
      final boolean ok = BillingUtils.checkInvoiceBeforeBilling
        ( invoiceHeader, view, application, projectile, true );
      
      if( ok ) {
        if (invoiceHeader.hasValue("OriginInvoiceDate")) {
          invoiceHeader.setValue("OriginInvoiceDate", invoiceHeader.getValue("InvoiceDate"));
          invoiceHeader.save(false);
        }
        double preliminaryInvoiceAmount = 0.0;
        Document projectDoc = null;
        
        try {
          Document tmp = invoiceHeader.followLink("Project", false);
          projectDoc = tmp.followLink("TopProject", false);
          
          if (projectDoc.hasValue("PreliminaryInvoiceAmount") 
            && !projectDoc.getValue("PreliminaryInvoiceAmount").isNull()) {
            preliminaryInvoiceAmount = projectDoc.doubleValue("PreliminaryInvoiceAmount");
            preliminaryInvoiceAmount = Value.round(preliminaryInvoiceAmount, 2);
          }
        } catch (DataNotFoundException ex) {
          application.log(ex);
        } catch (AccessException ex) {
          application.log(ex);
        }
        
        double netAmount = invoiceHeader.doubleValue("InvoiceAmount");
        netAmount = Value.round(netAmount, 2);
        
        // Offsetting is offered only when the top project has preliminary amounts and this
        // invoice's net amount is positive; otherwise it goes straight to inclusion.
        if (projectDoc != null && projectDoc.hasValue("PreliminaryInvoiceAmount") && 
          preliminaryInvoiceAmount != 0.0 && netAmount > 0.0) {
          ValueList invoiceLines = invoiceHeader.collectionValue("InvoiceLines");
          double amountSum = 0.0;
          
          for (int i = 0; i < invoiceLines.size(); i++) {
            DocumentLink link = invoiceLines.get(i).documentLinkValue();
            // (switch off) access control to find linked documents also in other groups
            link.setAccessControl(false);
            Document invoiceLineDoc = null;
            
            invoiceLineDoc = application.getDocument(link);
            
            // Lines that already offset a preliminary invoice (negative amounts) are added to the
            // available preliminary amount; ordinary lines sum to amountSum.
            if (invoiceLineDoc.booleanValue("PreliminaryInvoice") 
              || invoiceLineDoc.booleanValue("ChargingPreliminaryInvoice")) {
              if (!invoiceLineDoc.booleanValue("PreliminaryInvoice") && 
                invoiceLineDoc.booleanValue("ChargingPreliminaryInvoice")) {
                preliminaryInvoiceAmount += invoiceLineDoc.doubleValue("AmountExternal");
              }
            } else {
              amountSum += invoiceLineDoc.doubleValue("AmountExternal");
            }
          }
          
          View dialogView = application.getViewManager().createView();
          Document dialogData = new Document(application);
          dialogData.setProperty("CurrencySource", new Value("Invoice.Project.ProjectCurrency"));
          
          try {
            preliminaryInvoiceAmount = Value.round(preliminaryInvoiceAmount, 2);
            amountSum = Value.round(amountSum, 2);

            dialogData.addValue("Invoice", new Value((byte) 8), false);
            dialogData.setValue("Invoice", invoiceHeader.createDocumentLink());
            dialogData.setProperty("Invoice", "Visble", new Value("0"));
            dialogData.addValue("MaxAmount", new Value(preliminaryInvoiceAmount), false);
            // The default offset is the negative of the smaller of the two, e.g. preliminary 500
            // and invoice 300 give -300.
            dialogData.addValue("AmountExternal", 
              new Value(-1.0 * (preliminaryInvoiceAmount > amountSum ? amountSum : preliminaryInvoiceAmount)), false);
            dialogData.setProperty("AmountExternal", "SubType", new Value("MONEY"));
          } catch (DuplicateValueException ex) {
          }
          
          dialogView.setDocument(dialogData);
          dialogView.setCaption(application.getCaption("Application", "Offsetting of preliminary invoice"));
          int row = 2;
          ViewComponent component = dialogView.createViewComponent((byte) 1, "Label_Reason", 0, row, 3, 1);
          LocalizedString message = new LocalizedString("Application", 
            "The amount of $0 can be offset with preliminary invoices. Please enter the amount.", 
            StringUtils.printPrecision(preliminaryInvoiceAmount > amountSum ? amountSum : preliminaryInvoiceAmount, 2));

          ((LabelComponent) component).setCaption(message.toString(application));
          dialogView.install(component);
          row++;
          component = dialogView.createViewComponent((byte) 1, "Label_AmountExternal", 0, row, 3, 1);
          ((LabelComponent) component).setCaption(application.getCaption("Application", 
            "Current invoice amount without preliminary positions") +": " + StringUtils.printPrecision(amountSum, 2));
          dialogView.install(component);
          row++;
          component = dialogView.createViewComponent((byte) 1, "Label_AmountExternal1", 0, row, 3, 1);
          ((LabelComponent) component).setCaption(application.getCaption("Application", 
            "Current amount of preliminary invoices in the project")+": " + StringUtils.printPrecision(preliminaryInvoiceAmount, 2));

          dialogView.install(component);
          row++;
          component = dialogView.createViewComponent((byte) 1, "Label_AmountExternal2", 0, row, 1, 1);
          ((LabelComponent) component).setCaption(application.getCaption("Document", "AmountItem")+": ");
          dialogView.install( component );
          component = dialogView.createViewComponent( (byte) 3, "AmountExternal", 1, row, 2, 1 );
          dialogView.install( component );
          row++;
          component = dialogView.createViewComponent((byte) 2, "OK", 1, row, 1, 1);
          ((LabelComponent) component).setCaption("OK");
          ((ButtonComponent) component).setOnAction("actionEvent:AddInvoiceLine");
          dialogView.install( component );
          component = dialogView.createViewComponent((byte) 2, "Cancel", 2, row, 1, 1);
          ((LabelComponent) component).setCaption("Cancel");
          ((ButtonComponent) component).setOnAction("actionEvent:Cancel");
          dialogView.install( component );
          application.showView(dialogView, false);
          // The invoice view is stored under its number, so the dialog can find and refresh it
          // later.
          application.putData("ViewInstance_" + invoiceHeader.stringValue("Invoice"), view);
          dialogView.setActionListener(new ExtendedActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) throws Exception {
              View view = (View) e.getSource();
              Document document = view.getDocument();
              Application application = view.getApplication();
              
              if (e.getActionCommand().equals("AddInvoiceLine")) {
                Document invoice = document.followLink("Invoice", false);
                double amount = 0.0;
                Value amountExternal = new Value(Value.round(document.doubleValue("AmountExternal"), 2));
                Value maxAmount = new Value(Value.round(document.doubleValue("MaxAmount"), 2));
                
                final boolean useAssets 
                  = AssetChangeDialog.useAssets(invoice);
                final boolean hasAssetTemplate = 
                  Server.getServer().getTemplate("AssetChange") != null;
                  
                // Accepted input: an amount from -max to 0; with an asset template, zero or empty
                // also passes and just continues.
                if (!amountExternal.isNull() && !maxAmount.isNull() && 
                  amountExternal.doubleValue() <= 0.0 && 
                  Math.abs(amountExternal.doubleValue()) <= maxAmount.doubleValue() || 
                  hasAssetTemplate && (amountExternal.isNull() || amountExternal.doubleValue() == 0.0)) {
                  amount = document.doubleValue("AmountExternal");
                  
                  // A zero amount adds no line but still goes on to reopen and include the
                  // invoice.
                  if (amount != 0.0) {
                    Document newInvoiceLine = application.createDocument("InvoiceLine");
                    newInvoiceLine.setValue("Invoice", invoice.createDocumentLink());
                    newInvoiceLine.setValue("Description", new Value(Loc.name("ChargingPreliminaryInvoice").toString(application)));
                    newInvoiceLine.setValue("PreliminaryInvoice", new Value(false));
                    newInvoiceLine.setValue("ChargingPreliminaryInvoice", new Value(true));
                    newInvoiceLine.setValue("AmountExternal", new Value(amount));
                    newInvoiceLine.setValue("Cost", CostManager.getInstance().getProjectCost(application));
                    newInvoiceLine.save(true);
                    ValueList lines = invoice.collectionValue("InvoiceLines");
                    lines.add(new Value(newInvoiceLine.createDocumentLink()), ((byte) 1));
                    invoice.setValue("InvoiceLines", lines);
                    invoice.save(true);
                  }

                  application.close(view);
                  // All open views of the invoice are closed and one is reopened, so none shows
                  // stale lines.
                  Set invoiceViews = application.getViewManager().getViewsForDocument(invoice.createDocumentLink());
                  Iterator i = invoiceViews.iterator();
                  
                  while (i.hasNext()) {
                    application.close((View) i.next());
                  }
                  
                  final View invoiceView = application.createDocumentView(invoice);
                  application.show(invoiceView);
                  invoice.save( true );

                  // Both branches include the invoice; with assets an asset change is recorded
                  // first.
                  if( useAssets ){                   
                    AssetChangeInvoiceDialog.createAssetChange
                      ( invoice, invoice.doubleValue("InvoiceAmount"), false );

                    if( invoiceView != null ){
                      application.performViewAction( invoiceView,
                        "actionEvent:IncludeInvoice" );
                    }
                  }else{
                    if( invoiceView != null ){
                      application.performViewAction( invoiceView,
                        "actionEvent:IncludeInvoice" );
                    }
                  }

                } else {
                  String max = StringUtils.printPrecision(-1.0 * maxAmount.doubleValue(), 2);
                  String message = new LocalizedString("Application", "Please enter a amount between $0 and $1", max, "0,00").toString(application);
                  view.showDialog(new ViewDialog((byte) 2, message, null));
                }
              } else {
                application.close(view);
              }
            }
          });
        } else {

          final boolean useAssets 
            = AssetChangeDialog.useAssets(invoiceHeader);

          if( useAssets ){                   
            AssetChangeInvoiceDialog.createAssetChange
              ( invoiceHeader, invoiceHeader.doubleValue("InvoiceAmount"), false );
            application.performViewAction( view, "actionEvent:IncludeInvoice" );
          }else{
            application.performViewAction( view, "actionEvent:IncludeInvoice" );
          }
        }
      }
    } else if( actionCommand.equals("IncludeInvoice")
    && InvoiceStatus.isIncludeable( invoiceStatus ) ){

      if (!isSaved( invoiceHeader, view, application )) { return; }

      // Reload first, so the status check sees changes made by other users.
      invoiceHeader.reload();
      
      if( !invoiceHeader.getValue("InvoiceStatus").isNull() ){
        invoiceStatus = invoiceHeader.stringValue("InvoiceStatus");
      }

      if( invoiceStatus.equals(InvoiceStatus.BILLED.toString()) ){
        String message 
          = application.getCaption( "Warning", "Invoice has already been billed" );
          
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        
        invoiceHeader.rightsChanged();

        view.redisplay();
        
        return;
      }
      
      if( invoiceStatus.equals(InvoiceStatus.APPLIED_FOR.toString() ) ) {
        String message 
          = application.getCaption
            ( 
              "Warning", 
              "Invoice workflow has already been started or approved upon" 
            );
            
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        
        invoiceHeader.rightsChanged();
        
        view.redisplay();
        
        return;
      }

      ValueList invoiceLines = invoiceHeader.collectionValue("InvoiceLines");
      
      if( invoiceLines.size() < 1 ) {
        LocalizedString locMessage = new LocalizedString( 
          "Error", 
          "Invoices without lines cannot be included");
          
        String message 
          = locMessage.toString( application.getLanguage() );
          
        view.showDialog(
          new ViewDialog( (byte) 2, message, null ) );
      } else {
        
        if ( ! BillingUtils.checkDebtor( application, invoiceHeader, new Log() ) ) {
          return;
        }
        
        // When enabled, grouping positions must add up to the net amount plus the magnitude of
        // offset lines, rounded to currency precision.
        if( invoiceHeader.hasValue( "InvoiceGroupingPositions" )
            && J.notNull( invoiceHeader.getValue( "InvoiceGroupingPositions" ) ) ){
          
          if( invoiceHeader.getProperty( 
              "InvoiceGroupingPositions", 
              "CheckGroupingPositions", 
              new Value( "0" ) ).booleanValue() ){
            
            final int currencyPrecision = projectile.getDefaultCurrency().getPrecision();
            double invoiceAmount = invoiceHeader.doubleValue( "InvoiceAmount" );
            double amountExternalOriginalSum = 0.0;
            
            for( final Value groupingPositionValue : invoiceHeader.collectionValue( "InvoiceGroupingPositions" ) ) {
              final Document groupingPositionDoc = application.load( groupingPositionValue.documentLinkValue() );
              amountExternalOriginalSum += groupingPositionDoc.doubleValue( "AmountExternal" );
            }
            
            for( final Value positionValue : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
              final Document positionDoc = application.load( positionValue.documentLinkValue() );
              if( positionDoc.hasValue( "ChargingPreliminaryInvoice" )
              && positionDoc.booleanValue( "ChargingPreliminaryInvoice" ) ) {
                // Offset lines are negative, so their absolute value is added back to compare
                // against the grouping sums.
                invoiceAmount += Math.abs( positionDoc.doubleValue( "AmountExternal" ) );
              }
            }
            
            invoiceAmount = Value.round( invoiceAmount, currencyPrecision );
            amountExternalOriginalSum = Value.round( amountExternalOriginalSum, currencyPrecision );
            
            if( !MathUtils.equal( 
                invoiceAmount, amountExternalOriginalSum, 0.00 ) ) {
              final LocalizedString locMessage 
                = new LocalizedString( 
                    "Error", 
                    "The sum of all groupingpositions is not identical to the net amount. " +
                    "Please update the groupingpositions." );
                    
              final String message = locMessage.toString( application.getLanguage() );
              view.showDialog( new ViewDialog( (byte) 2, message, null ) );
              return;
            }
          }
        }
        
        // Check the invoice cost center allocation
        if( invoiceHeader.hasValue( "InvoiceCostCenterDistributions" )
            && invoiceHeader.getValue( "InvoiceCostCenterDistributions" ).isNull() ) {
          view.showError(Phrase.mustNotBeEmpty(2, invoiceHeader.getCaption("InvoiceCostCenterDistributions")));
          return;
        }

        // the invoice date must not lie in a closed booking period
        final Query q = Query.create( false, "BookingPeriod" );
        q.sort( "DateEnd", false );
        final CollectionDocument result = application.performQuery( q );
        
        if ( result != null && result.getDocumentCount() > 0 ) {
          final Document bookingPeriod = result.get( 0 );
          final DateTime bookingDate = bookingPeriod.dateValue( "DateEnd" );
          
          bookingDate.set( 5, 1 );
          
          if ( bookingDate.compare( invoiceHeader.dateValue( "InvoiceDate" ) ) > 0 ) {
            String msg = application.getCaption( "Error", "booking period closed" );
            view.showDialog( new ViewDialog
                ( (byte) 2, msg, null ) );
            return;
          }
        }
        
        final Value checkRemainingAmount = invoiceHeader.getProperty( "CheckRemainingAmountBeforeIncludingInvoice" );
        
        if( checkRemainingAmount != null && checkRemainingAmount.booleanValue() ) {
          for ( int i = 0; i < invoiceLines.size(); i++ ) {
            Document invoiceLine = application.getDocument(invoiceLines.get(i).documentLinkValue());
            
            if ( !invoiceLine.getValue( "ConfirmationLine" ).isNull() ) {
              Document confirmationLine = application.getDocument( 
                invoiceLine.documentLinkValue( "ConfirmationLine" ) );
              // Remaining = confirmation amount - already invoiced - this line; a shortfall over
              // 0.01 blocks inclusion.
              double buffer = 
                confirmationLine.doubleValue( "AmountExternal" )- 
                  confirmationLine.doubleValue( "InvoiceAmount" )  - 
                    invoiceLine.doubleValue( "AmountExternal" );
              
              if ( MathUtils.greater( 0d, buffer, 0.01 ) ){
                String msg = application.getCaption( "Error", "invoice amount exceeds remaining amount" );
                view.showDialog( new ViewDialog( (byte) 2, msg, null ) );
                return;
              }
            }
          }
        }
        
        final DocumentLink cl = projectile.getDefaultCurrency().createLink();
        cl.setAccessControl( false );
        Document currency = application.getDocument( cl );
        // The rounding position is added before the final check, so the check sees it.
        BillingUtils.addRoundingPosition( application, invoiceHeader, currency );

        boolean ok = BillingUtils.checkInvoiceBeforeBilling
                        ( invoiceHeader, view, application, projectile, false );
        boolean deviatingRecipientWarning = false;
        
        // The ELO export runs even when the check below fails.
        if (invoiceHeader.getProperty("ExportToElo") != null && invoiceHeader.getProperty("ExportToElo").booleanValue()) {
          exportToElo(application, projectile, invoiceHeader, actionCommand);
        }
        
        if (ok) {
          if (   ( invoiceHeader.getProperty( "UseDeviatingRecipientWarning" ) != null )
              && ( invoiceHeader.getProperty( "UseDeviatingRecipientWarning" ).booleanValue() == true )
              && ( J.notNull(invoiceHeader.getValue("Project")) )) {

            final Document project = application.load(invoiceHeader.documentLinkValue("Project"));

            // A project with invoice recipients but no customer on the invoice suggests a split;
            // the user must confirm.
            if (    project != null
               && project.hasValue("InvoiceRecipients")
                && J.notNull(project.getValue("InvoiceRecipients"))
                && invoiceHeader.getValue("Customer").isNull() ) {
              deviatingRecipientWarning = true;
            }
          }
          
          if( deviatingRecipientWarning ){
            view.showDialog( 
              new ViewDialog( 
                (byte) 1,
                application.getCaption( "Question",
                  "Attention, deviating invoice recipient deposited. " +
                  "If this is to be selected, please action 'invoice split' use. " +
                  "Do you want to proceed anyway?" ),  
                  "actionEvent:BillingUtilsBillInvoice", 
                  ViewDialog.yesNoOptions(), 
                  ViewDialog.yesNoCaptions( application ) ) );
          }else{

            // With warehouse management, positions that affect stock are saved and handed to the
            // stock-change view, which bills afterwards through "IncludeAfterCISCreation".
            if( application.hasModule( WarehouseManagementModule.MODULE_NAME ) ) {
              ValueList list = WarehouseManagementUtils.getAffectedPositions( invoiceHeader, true );
              
              if( list.size() > 0 ) {
                invoiceHeader.save( true, false );
                application.close( view );
                (new CreateChangeInStockView( application, invoiceHeader, "IncludeAfterCISCreation", true ) ).show();
              } else {
                BillingUtils.billInvoice( application, invoiceHeader, view );
              }
            } else {
              BillingUtils.billInvoice( application, invoiceHeader, view );
            }
          }
        }
      }
    } else if (actionCommand.equals("IncludeConfirmation")) {
      Value invoiceLinesFromConfirmation = invoiceHeader.getProperty(
          "BillingPeriod", "CreateInvoiceLinesFromConfirmationLinesSpecifiedByBilling");
      
      if (invoiceLinesFromConfirmation != null && invoiceLinesFromConfirmation.booleanValue()) {
        if (invoiceHeader.hasValue("BillingPeriod") && !invoiceHeader.getValue("BillingPeriod").isNull()) {
          // State 1 is required here, i.e. the invoice must be saved first.
          if (invoiceHeader.getState() != 1){
            view.showDialog(new ViewDialog((byte) 1, application.getCaption("System", 
                "Please save the Document before performing Actions with it"), null));
          } else {
            Document confirmationHeader = 
                application.getDocument(invoiceHeader.getValue("ConfirmationHeader").documentLinkValue());
            String billingPeriod = invoiceHeader.stringValue("BillingPeriod");
            
            if (billingPeriod.equals("Partial") || billingPeriod.equals("Closing")) {
              List<String> warnings = ConfirmationUtils.createInvoiceLinesFromConfirmationLines(
                  confirmationHeader, invoiceHeader, false);
              
              // Saved, reloaded and saved again so the new lines are stored and shown.
              invoiceHeader.save(false);
              invoiceHeader.reload();
              application.showDocument(invoiceHeader);
              invoiceHeader.save(false);
              
              if (!warnings.isEmpty()) {
                String msg = "";
              
                for (int i = 0; i < warnings.size(); i++){
                  msg = msg.concat("\n" + warnings.get(i));
                }
              
                view.showDialog(new ViewDialog((byte) 1, msg, null));
              }
            } else {
              if (billingPeriod.equals("AmountInvoice")) {
                ConfirmationUtils.showAmountInvoiceDialog(confirmationHeader, invoiceHeader);
              }
            }
          }
        }
      }
    } else if( actionCommand.equals( "IncludeAfterCISCreation" ) ){
      // Bills the document of the view that raised the event, which is the stock-change view's
      // invoice.
      View currentView = (View) e.getSource();
      Document temp = currentView.getDocument();
      BillingUtils.billInvoice( application, temp, currentView );
    } else if( actionCommand.equals("IncludeInvoiceWorkflow") ){
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      invoiceHeader.reload();
      
      if( !invoiceHeader.getValue("InvoiceStatus").isNull() ){
        invoiceStatus = invoiceHeader.stringValue("InvoiceStatus");
      }
      
      if( invoiceStatus.equals(InvoiceStatus.APPLIED_FOR.toString())
      ||  invoiceStatus.equals(InvoiceStatus.BILLED.toString()) ){
        String message 
          = application.getCaption( 
            "Warning", 
            "Invoice workflow has already been started or approved upon" );
            
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        
        invoiceHeader.rightsChanged();

        view.redisplay();
        
        return;
      }
      
      if( invoiceStatus.equals(InvoiceStatus.CANCELLED.toString() ) ) {
        String message 
          = application.getCaption( "Warning", "Invoice has already been canceled" );
          
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );

        return;
      }

      if( invoiceHeader.hasValue( "InvoiceCostCenterDistributions" )
          && invoiceHeader.getValue( "InvoiceCostCenterDistributions" ).isNull() ) {
        view.showError(Phrase.mustNotBeEmpty(2, invoiceHeader.getCaption("InvoiceCostCenterDistributions")));
        return;
      }

      boolean ok = BillingUtils.checkInvoiceBeforeBilling
                       ( invoiceHeader, view, application, projectile, true );
      boolean deviatingRecipientWarning = false;

      if( invoiceHeader.hasValue( "PURCH_DATE" )
              && J.isNull(invoiceHeader.getValue("PURCH_DATE")) ){
        view.showError(Phrase.mustNotBeEmpty(Loc.name("PURCH_DATE")));
        ok = false;
      }

      if( invoiceHeader.hasValue( "PURCH_NO_C" )
              && J.isNull(invoiceHeader.getValue("PURCH_NO_C")) ){
        view.showError(Phrase.mustNotBeEmpty(Loc.name("PURCH_NO_C")));
        ok = false;
      }

      if( ok ) {
        if(    invoiceHeader.getProperty( "UseDeviatingRecipientWarning" ) != null 
           && invoiceHeader.getProperty( "UseDeviatingRecipientWarning" ).booleanValue()
           && J.notNull(invoiceHeader.getValue("Project")) ) {

          final Document project = application.load(invoiceHeader.documentLinkValue("Project"));
          if( project != null && project.hasValue("InvoiceRecipients")
              && J.notNull(project.getValue("InvoiceRecipients"))
              && invoiceHeader.getValue("Customer").isNull() ) {
            deviatingRecipientWarning = true;
          }
        }

        if( deviatingRecipientWarning ){
          view.showDialog( new ViewDialog( (byte) 1,
                  application.getCaption( "Question",
                  "Attention, deviating invoice recipient deposited. " +
                  "If this is to be selected, please action 'invoice split' use. " +
                  "Do you want to proceed anyway?" ),
                  "actionEvent:BillingUtilsWorkflow", 
                  ViewDialog.yesNoOptions(), 
                  ViewDialog.yesNoCaptions( application ) ) );
        } else {
          BillingUtils.startWorkflow( invoiceHeader, view );
        }
      }
    } else if( actionCommand.equals( "BillingUtilsWorkflowYes" ) ) {
      BillingUtils.startWorkflow( invoiceHeader, view );
    } else if( actionCommand.equals( "BillingUtilsBillInvoiceYes" ) ) {
      if( application.hasModule( WarehouseManagementModule.MODULE_NAME ) ) {
        ValueList list = WarehouseManagementUtils.getAffectedPositions( invoiceHeader, true );

        if( list.size() > 0 ) {
          invoiceHeader.save( true, false );
          application.close( view );
          new CreateChangeInStockView( application, invoiceHeader, "IncludeAfterCISCreation", true ).show();
        } else {
          BillingUtils.billInvoice( application, invoiceHeader, view );
        }
      } else {
        BillingUtils.billInvoice( application, invoiceHeader, view );
      }
    } else if( actionCommand.equals( "ILVCounterBooking" ) ) {
      if (!isSaved( invoiceHeader, view, application )) { return; }

      ILVUtils.generateCounterBooking( view, invoiceHeader );
    } else if( actionCommand.startsWith("CancelInvoice")
               && !invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      final String message = application.getCaption( "Warning", "Only billed invoices may be cancelled" );
      view.showDialog( new ViewDialog( (byte) 1, message, null ) );
    } else if( actionCommand.equals( "ResetInvoice" ) 
               && !invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {

      if( !isSaved( invoiceHeader, view, application ) ){ return; }

      final String message = application.getCaption("Warning", "Only billed invoices may be reset");
      view.showDialog(new ViewDialog((byte) 1, message, null));
    } else if( actionCommand.equals( "CancelInvoiceReason" ) 
               && invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {

      // The original invoice date is kept before the dialog may change it.
      if (invoiceHeader.hasValue("OriginDateCancel")) {
        invoiceHeader.setValue("OriginDateCancel", invoiceHeader.getValue("InvoiceDate"));
        invoiceHeader.save(false);
      }
      if( invoiceHeader.hasValue( "ReasonCancel" ) ) {
        CollectionDocument result = new CollectionDocument( application );
        DocumentTemplate invoiceLineTemplate = application.getTemplate("InvoiceLine");
        // Cancellation is blocked while a later billed invoice of the project offsets preliminary
        // amounts.
        if (invoiceLineTemplate.hasValue("ChargingPreliminaryInvoice")) {
          final Query q = Query.create( false, "InvoiceLine" );
          q.add( Query.exp( "ChargingPreliminaryInvoice", "=", new Value(true) ) );
          q.add( Query.exp( "Invoice", "->", "InvoiceHeader" ) );

          q.add( Query.exp( "InvoiceHeader.InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) );
          q.add( Query.exp( "InvoiceHeader.Invoice", "!=", invoiceHeader.getValue("Invoice") ) );
          q.add( Query.exp( "InvoiceHeader.Project", "=", invoiceHeader.getValue("Project") ) );
          q.add( Query.exp( "InvoiceHeader.DateBilled", ">", invoiceHeader.getValue("DateBilled") ) );

          result = application.performQuery( q );
        }
        if( result.getDocumentCount() > 0 ) {
          InvoiceUtilsRT.showCancelationImpossibleDalog( result );
        } else {
          Document dialogData = new Document( application );

          try {
            dialogData.addValue( "Invoice", new Value( (byte) 8 ), false );
            dialogData.setValue( "Invoice", 
              invoiceHeader.createDocumentLink() );
            dialogData.setProperty( "Invoice", "Visble", new Value( "0" ) );
            dialogData.addValue( "Reason", new Value( (byte) 0 ), false );
            dialogData.setProperty( "Reason", "Size", new Value( "255" ) );
            dialogData.addValue( "InvoiceDate", new Value( (byte) 4 ) );
            dialogData.setValue( "InvoiceDate", 
              invoiceHeader.getValue( "InvoiceDate" ));
            dialogData.setProperty( "InvoiceDate", "IsNull", 
              new Value( "0" ) );
              
          } catch ( DuplicateValueException ex ) {
          }
          
          View dialogView = application.getViewManager().createView();
          
          dialogView.setDocument( dialogData );
          dialogView.setCaption( application.getCaption( "Application",
            "State reason for cancelling" ) );
          
          ViewComponent component = dialogView.createViewComponent
            ( (byte) 1, "Label_Reason", 0, 2, 1, 1 );
          
          ( (LabelComponent) component ).setCaption( application.getCaption
            ( "Document", "ReasonCancel" ) + ": " );
          
          dialogView.install( component );
          
          component = dialogView.createViewComponent( (byte) 3,
            "Reason", 1, 2, 1, 1 );
          
          dialogView.install( component );

          component = dialogView.createViewComponent( (byte) 1, "Label_InvoiceDate", 0, 3, 1, 1 );
          
          ( (LabelComponent) component ).setCaption( application.getCaption
            ( "Document", "InvoiceDate" ) + ": " );
          
          dialogView.install( component );
          
          component = dialogView.createViewComponent( (byte) 3,
            "InvoiceDate", 1, 3, 1, 1 );
          
          dialogView.install( component );

          component = dialogView.createViewComponent
            ( (byte) 2, "OK", 1, 5, 1, 1 );
          
          ( (LabelComponent) component ).setCaption( "OK" );
          
          ( (ButtonComponent) component ).setOnAction
            ( "actionEvent:SetReason" );
          
          dialogView.install( component );
          application.showView( dialogView, false );
          
          application.putData( 
            "ViewInstance_" + invoiceHeader.stringValue( "Invoice" ), view );
          
          dialogView.setActionListener( new ExtendedActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) throws Exception {
              final View view = (View) e.getSource();
              final Document document = view.getDocument();
              final Application application = view.getApplication();
              
              if( e.getActionCommand().equals( "SetReason" ) ) {
                final Document invoice = document.followLink( "Invoice", false );
                String reason = null;
                DateTime invoiceDate = null;
                boolean ok = true;
                
                if( !document.getValue( "Reason" ).isNull() ) {
                  reason = document.stringValue( "Reason" );
                } else {
                  String message = application.getCaption( "Warning", 
                    "Reason for cancelling has to be stated" );
                  view.showDialog( new ViewDialog( (byte) 1,
                    message, null ) );
                  ok = false;
                }
                
                if( !document.getValue( "InvoiceDate" ).isNull() ) {
                  invoiceDate = document.dateValue( "InvoiceDate" );
                } else {
                  String message = application.getCaption( "Warning",
                    "Invoice date should not be null" );
                  view.showDialog( new ViewDialog( (byte) 1,
                    message, null ) );
                  ok = false;
                }
                
                if( ok ) {
                  invoice.setValue( "ReasonCancel", reason );
                  invoice.setValue( "InvoiceDate", invoiceDate );

                  // Saves the reason and new date, then sends "CancelInvoice" to the stored
                  // invoice view.
                  invoice.save( true, false );
                  application.close( view );
                  final View invoiceView = (View) application.getData( "ViewInstance_" 
                    + invoice.stringValue( "Invoice" ) );
                  if( invoiceView != null ) {
                    application.performViewAction( invoiceView, "actionEvent:CancelInvoice" );
                  }
                }
              }
            }});
        }
      }
    } else if( actionCommand.equals( "CancelInvoiceCreditDate" ) 
               && invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {
      if( invoiceHeader.hasValue( "CreditDate" ) ) {
        Document dialogData = new Document( application );

        try {
          dialogData.addValue( "Invoice", new Value( (byte) 8 ), false );
          dialogData.setValue( "Invoice", invoiceHeader.createDocumentLink() );
          dialogData.setProperty( "Invoice", "Visble", new Value( "0" ) );

          dialogData.addValue( "CreditDate", new Value( (byte) 4 ), false );
          dialogData.setValue( "CreditDate", 
            invoiceHeader.getValue( "InvoiceDate" ));

          dialogData.addValue( "InvoiceDate", new Value( (byte) 4 ) );
          dialogData.setValue( "InvoiceDate", 
            invoiceHeader.getValue( "InvoiceDate" ));
          dialogData.setProperty( "InvoiceDate", "Enabled", 
            new Value( "0" ) );
          dialogData.setProperty( "InvoiceDate", "IsNull", 
            new Value( "0" ) );

        } catch ( DuplicateValueException ex ) {
        }
        
        View dialogView = application.getViewManager().createView();
        
        dialogView.setDocument( dialogData );
        dialogView.setCaption( application.getCaption( "Application",
          "State credit date" ) );
        
        ViewComponent component = dialogView.createViewComponent
          ( (byte) 1, "Label_CreditDate", 0, 2, 1, 1 );
        
        ( (LabelComponent) component ).setCaption( application.getCaption
          ( "Document", "CreditDate" ) + ": " );
        
        dialogView.install( component );
        
        component = dialogView.createViewComponent
          ( (byte) 3, "CreditDate", 1, 2, 1, 1 );
        
        dialogView.install( component );

        component = dialogView.createViewComponent( (byte) 1, "Label_InvoiceDate", 0, 3, 1, 1 );
        
        ( (LabelComponent) component ).setCaption( application.getCaption
          ( "Document", "InvoiceDate" ) + ": " );
        
        dialogView.install( component );
        
        component = dialogView.createViewComponent( (byte) 3,
          "InvoiceDate", 1, 3, 1, 1 );
        
        dialogView.install( component );
        
        component = dialogView.createViewComponent
          ( (byte) 2, "OK", 1, 5, 1, 1 );
        
        ( (LabelComponent) component ).setCaption( "OK" );
        
        ( (ButtonComponent) component ).setOnAction
          ( "actionEvent:SetCreditDate" );
        
        dialogView.install( component );
        application.showView( dialogView, false );
        
        application.putData( 
          "ViewInstance_" + invoiceHeader.stringValue( "Invoice" ), view );
        
        dialogView.setActionListener( new ExtendedActionListener() {
          @Override
          public void actionPerformed( ActionEvent e ) throws Exception {
            final View view = (View) e.getSource();
            final Document document = view.getDocument();
            final Application application = view.getApplication();
            
            if( e.getActionCommand().equals( "SetCreditDate" ) ) {
              final Document invoice = document.followLink( "Invoice", false );
              DateTime creditDate = null;
              boolean ok = true;
              
              if( !document.getValue( "CreditDate" ).isNull() ) {
                creditDate = document.dateValue( "CreditDate" );
              } else {
                String message = application.getCaption( "Warning", 
                  "Credit date has to be stated" );
                view.showDialog( new ViewDialog( (byte) 1,
                  message, null ) );
                ok = false;
              }
              
              if( ok ) {
                invoice.setValue( "CreditDate", creditDate );
                
                final Datastore datastore = application.getDefaultDatastore();
                final boolean actionsActivated = datastore.actionsActivated();
                
                // Datastore actions are off during this save and then restored to their earlier
                // state.
                datastore.activateActions( false );
                invoice.save( true, false );
                datastore.activateActions( actionsActivated );
                
                application.close( view );
                
                final View invoiceView = (View) application.getData( "ViewInstance_" 
                            + invoice.stringValue( "Invoice" ) );
                
                if( invoiceView != null ) {
                  application.performViewAction( invoiceView, "actionEvent:CancelInvoice" );
                }
                
              }
            }
          }});
      }
        
    } else if( ( actionCommand.equals( "CancelInvoice" ) 
      || actionCommand.equals( "ResetInvoice" ) )
      && invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {
      // Cancel and reset share the reopening of sources; only cancel runs the checks and exports
      // first.
      final boolean cancel 
        = actionCommand.equals( "CancelInvoice" );
      
      if( cancel ){
        if( !BillingUtils.checkDebtor( application, invoiceHeader, new Log() ) ) {
          return;
        }
        
        if( !CounterInvoice.checkAlreadyCountered( invoiceHeader, view ) ) {
          return;
        }

        if( invoiceHeader.hasValue( "ExportNumberCancel" ) ) {
          CreditNoteHeaderUtils.setDescriptionOnInclusion( invoiceHeader, true );
        }

        if( invoiceHeader.hasValue( "CanceledNumber" ) && invoiceHeader.hasValue( "Prebilled" )
        && !invoiceHeader.getValue( "Prebilled" ).isNull()
        && !invoiceHeader.booleanValue( "Prebilled" ) ) {
          // A cancellation number is drawn only for invoices that are explicitly not prebilled.
          invoiceHeader.autoNumber( "CanceledNumber" );
        }

        if( invoiceHeader.hasValue( "DateCancelled" )
        && invoiceHeader.getValue( "DateCancelled" ).isNull() ) {
          invoiceHeader.setValue( "DateCancelled", Server.getServer().now() );
        }

        boolean ok = true;

        if( invoiceHeader.getProperty( "BillexType" ) != null ) {
          ok = BillexUtils.exportToBillex( invoiceHeader, true,
            invoiceHeader.getProperty( "BillexType" ).stringValue(), view );
        }

        if( invoiceHeader.getProperty( "ExportType" ) != null ) {
          Map<Document, List<LocalizeableObject>> failedDocuments = ExportUtils.export( invoiceHeader,
            true, invoiceHeader.getProperty( "ExportType" ).stringValue() );

          if( failedDocuments != null && failedDocuments.size() > 0 ) {
            ok = false;
            ExportUtils.showFailedExported( view, failedDocuments );
          }
        }

        if( invoiceHeader.getProperty( "ExportToElo" ) != null
        && invoiceHeader.getProperty( "ExportToElo" ).booleanValue() ) {
          exportToElo( application, projectile, invoiceHeader, actionCommand );
        }

        // A failed export aborts cancellation and resets the cancel export number.
        if( !ok ) {
          if( invoiceHeader.hasValue( "ExportNumberCancel" ) ) {
            invoiceHeader.setValue( "ExportNumberCancel", new Value( (byte) 0 ) );
            invoiceHeader.save( true );
          }
          return;
        }

        if( DatevUtils.useDatev( projectile ) ) {
          Document datevConfig = projectile.getCustomization( "Datev" );

          if( datevConfig != null ) {
            String message = "";

            try {
              // The DATEV cancellation booking must succeed, otherwise the status stays unchanged.
              DatevExport.dokumentBuchen( invoiceHeader, true, true );
            } catch( DatevException ex ) {
              message = ex.toString();
            }

            if( !message.equals( "" ) ) {
              view.showDialog( new ViewDialog( (byte) 2,
                application.getCaption( "Error", message ), null ) );
              return;
            }
          }
        }
      }

      // The status is set here and again after the line loop; the reset path also saves here.
      if( cancel ) {
        invoiceHeader.setValue( "InvoiceStatus", 
          new Value( InvoiceStatus.CANCELLED.toString() ) );
      } else {
        invoiceHeader.setValue
          ( "InvoiceStatus",  
          new Value( InvoiceStatus.NO_INVOICE.toString() ) );
          
        invoiceHeader.save( true );
        
        invoiceHeader.rightsChanged();
        
        BillingUtils.rightsChangePositions( view, "InvoiceLines" );
      }

      if( cancel ) {
        InvoiceUtilsRT.cancelInvoice( invoiceHeader );
      }
      
      final boolean billReceiptsIndependently 
        = projectile.getProjectileDefault().getBillReceiptsIndependently();
      
      ValueList invoiceLines = invoiceHeader.collectionValue( "InvoiceLines" );
      
      for( int i = 0 ; i < invoiceLines.size() ; i++ ) {
        Value lineKey = new Value( invoiceLines.get( i ).documentLinkValue() );
        DocumentLink link = lineKey.documentLinkValue();
        // (switch off) access control to find linked documents also in other groups
        link.setAccessControl( false );
        Document invoiceLineDoc = null;
        
        try{
          invoiceLineDoc = application.getDocument( link );
        }catch( DatastoreException ex ){
          application.log( ex );
        }catch( AccessException ex ){
          application.log( ex );
        }

        if( invoiceLineDoc != null ) {
          Document sourceDoc = null;
          Document sourceState = null;
          
          try{
            DocumentLink sourceLink 
              = invoiceLineDoc.getValue( "Source" ).documentLinkValue();
              
            if( sourceLink != null ){
              // (switch off) access control to find linked documents also in other groups
              sourceLink.setAccessControl( false );
              sourceDoc = application.getDocument( sourceLink, true );
            }
            
            if( invoiceLineDoc.hasValue( "SourceState" ) 
            && J.notNull( invoiceLineDoc.getValue( "SourceState" ) ) ) {
              sourceState = invoiceLineDoc.followLink( "SourceState", false );
            }
          }catch( DatastoreException ex ){
            application.log( ex );
          }catch( AccessException ex ){
            application.log( ex );
          }

          if( sourceDoc != null ) {
            // The linked state document is marked unbilled and detached.
            if( sourceState != null && sourceState.getType().equals( "State" ) ) {
              sourceState.setValue( "Billed", "0" );
              sourceState.setValue( "InvoiceLine", new Value( (byte) 8 ) );

              sourceState.save( true );
            }
            
            if( sourceDoc.getType().equals( "Ticket" ) ){
              if( projectileConfig.hasValue( "TicketInvoiceCanceled" ) ){
                sourceDoc.setValue
                  ( "Status", projectileConfig.getValue( "TicketInvoiceCanceled" ) );
              }
              
              sourceDoc.setValue( "Deducted", "0" );
              sourceDoc.setValue( "InvoiceHeader", new Value( (byte) 8 ) );

              sourceDoc.save( true );
            }
            
            if( sourceDoc.getType().equals( "Job" ) ) {
              // A cancelled job's billed time is recomputed from the other billed lines of other
              // invoices, excluding this line.
              final Query query = Query.create(false, "InvoiceLine");
              query.add("Source", "=", new Value(sourceDoc.createDocumentLink()));
              query.add("Hours", ">", new Value(0d));
              query.add(Query.exp("InvoiceLine.Invoice", "->", "InvoiceHeader"));
              query.add(Query.exp("InvoiceHeader.InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString())));
              query.add("Position", "!=", invoiceLineDoc.getValue("Position"));
              query.add("Invoice", "!=", invoiceLineDoc.getValue("Invoice"));
              final CollectionDocument billedLines = application.performQuery(query);
              double billedHours = 0;
              for( int l=0; l < billedLines.getDocumentCount(); l++ ){
                billedHours += billedLines.getDocument(l).doubleValue("Hours");
              }
              Value billNow = invoiceLineDoc.getValue( "Hours" );
              Value initialBilled = null;
              Value jobRealBilled = null;
              if( invoiceLineDoc.hasValue("InitialHours") && sourceDoc.hasValue("JobBilledTime") ){
                initialBilled = invoiceLineDoc.getValue("InitialHours");
                jobRealBilled = sourceDoc.getValue("JobBilledTime");
              }

              double addHours = billNow.doubleValue();

              sourceDoc.setValue( "BilledTime", new Value(billedHours) );
              if( initialBilled != null && jobRealBilled != null ) {
                final double initialBilledHours = initialBilled.doubleValue();
                final double jobRealBilledHours = jobRealBilled.doubleValue();
                // JobBilledTime is reduced by the smaller of this line's hours and its initial
                // hours, e.g. 5 hours with initial 3 subtract 3.
                if( addHours < initialBilledHours ) {
                  sourceDoc.setValue( "JobBilledTime", new Value( jobRealBilledHours - addHours ) );
                } else {
                  sourceDoc.setValue( "JobBilledTime", new Value( jobRealBilledHours - initialBilledHours ) );
                }
              }

              if( cancel ){
                BillingUtils.markUnmarkTimes( invoiceLineDoc, invoiceHeader, false, true, false, false );
                BillingUtils.logBilling( application,
                    FrontendListener_InvoiceHeader.class.getSimpleName() + " Cancelled " + invoiceHeader.getDisplayName()
                        + " / " + invoiceLineDoc.getDisplayName() );
              }else{
                BillingUtils.markUnmarkTimes( invoiceLineDoc, invoiceHeader, false, false, false, false );
              }
              BillingUtils.markUnmarkTimePeriods( invoiceLineDoc, invoiceHeader, false, true, false );

              try {
                sourceDoc.save(true);
                Job.updateWorkflowInformation(sourceDoc);
              } catch ( DatastoreException ex ) { }
            }else if( sourceDoc.getType().equals( "ResourceUsage" ) ) {
              final Value billed 
                = sourceDoc.getValue( "BilledTime" );
              final Value billNow 
                = invoiceLineDoc.getValue( "Hours" );
    
              final double billedHours = billed.doubleValue();
              final double addHours = billNow.doubleValue();
      
              sourceDoc.setValue( "BilledTime", new Value(billedHours - addHours) );

              try {
                sourceDoc.save(true);
              } catch ( DatastoreException ex ) { }
            } else if( sourceDoc.hasValue("CashUp") ){
              if( ! sourceDoc.getType().equals("Travel") ){
                // Actions are switched off for this save and switched back on even if the save
                // fails.
                sourceDoc.getDatastore().activateActions( false );
                
                try{
                  sourceDoc.setValue( "CashUp", new Value( false ) );
                  sourceDoc.save( true ); 

                  sourceDoc.getDatastore().activateActions( true ); 
                }catch ( DatastoreException ex ) {
                  sourceDoc.getDatastore().activateActions( true ); 
                }
              }else if( sourceDoc.hasValue( "TravelProjectParts" )
              && sourceDoc.collectionValue( "TravelProjectParts" ).size() >= 1 ){
                Query query = new Query();
                query.setAccessControl( false );
                query.setDocumentType( "TravelProjectPart" );
                query.add( Query.exp( "Travel", "=", 
                  new Value( new DocumentLink( sourceDoc ) ) ) );
                
                query.add( Query.exp( "Project", "=", 
                  invoiceHeader.getValue( "Project" ) ) );
                  
                CollectionDocument parts = application.performQuery( query );
                
                if( parts.getDocumentCount() > 0 ){
                  Document partDoc = parts.getDocument( 0 );
                  
                  partDoc.setValue( "CashUp", new Value( false ) );
                  
                  try{
                    partDoc.save( true );
                  }catch( DatastoreException ex ){
                  }
                }
              }else{
                sourceDoc.setValue( "CashUp", new Value( false ) );

                try{
                  sourceDoc.save( true );
                }catch( DatastoreException ex ){
                }

                // for travels also the single receipts and drives are reopened
                final Travel travelUtil = new Travel( sourceDoc );
                final ValueList receipts = travelUtil.getReceipts();
                final ValueList drives = travelUtil.getDrives();
                
                for( int d = 0 ; d < drives.size() ; d++ ) {
                  final Value driveKey 
                    = new Value( drives.get(d).documentLinkValue() );
                  final DocumentLink driveLink = driveKey.documentLinkValue();
                  // (switch off) access control to find linked documents also in other groups
                  driveLink.setAccessControl( false );
                  Document driveDoc = null;
                  
                  try{
                    driveDoc = application.getDocument( driveLink, true );
                    driveDoc.setValue( "CashUp", new Value( false ) );
                    driveDoc.save( true );
                  }catch( DatastoreException ex ){
                    application.log( ex );
                  }catch( AccessException ex ){
                    application.log( ex );
                  }
                }
                
                // Receipts billed independently keep their state.
                if( ! billReceiptsIndependently ){
                  for( int r = 0 ; r < receipts.size() ; r++ ) {
                    final Value receiptKey 
                      = new Value( receipts.get(r).documentLinkValue() );
                    final DocumentLink receiptLink = receiptKey.documentLinkValue();
                    // (switch off) access control to find linked documents also in other groups
                    receiptLink.setAccessControl( false );
                    Document receiptDoc = null;
                    
                    try{
                      receiptDoc = application.getDocument( receiptLink, true );
                      receiptDoc.setValue( "CashUp", new Value( false ) );
                      receiptDoc.save( true );
                    }catch( DatastoreException ex ){
                      application.log( ex );
                    }catch( AccessException ex ){
                      application.log( ex );
                    }
                  }
                }
              }
            }

            if( sourceDoc.hasValue( "InvoiceHeader" ) ) {
              Position.setInvoiceInSource( sourceDoc, null, true, invoiceLineDoc );
            }

            if ( sourceDoc.getType().equals("ItemSheet")
              && sourceDoc.hasValue("PercentageBilled")
              && sourceDoc.hasValue("BilledAmount")
              && sourceDoc.hasValue("UnbilledAmount")
            ) {
              // subtract the position amount from the billed amount of the item sheet
              double sourceAmount          = sourceDoc.doubleValue("AmountTotal");
              double positionAmount        = invoiceLineDoc.doubleValue("AmountExternal");
              sourceDoc.setValue(
                "BilledAmount",
                sourceDoc.doubleValue("BilledAmount") - positionAmount
              );

              // Unbilled amount is floored at 0; the percentage is 0 when the total is 0.
              double unbilledAmount        = sourceAmount - sourceDoc.doubleValue("BilledAmount");

              if (unbilledAmount < 0)
                sourceDoc.setValue("UnbilledAmount", 0.0);
              else
                sourceDoc.setValue("UnbilledAmount", unbilledAmount);

              double percentageBilled      = 0.0;
              double billedAmount          = sourceDoc.doubleValue("BilledAmount");

              if (sourceAmount != 0.0)
                percentageBilled           = (billedAmount / sourceAmount) * 100;

              sourceDoc.setValue("PercentageBilled",percentageBilled);

              if( percentageBilled >= 100.0 ) {
                sourceDoc.setValue( "CashUp", false );
              }

              sourceDoc.save( true );
            }
          }
        }
      }

      if( cancel ) {
        invoiceHeader.setValue( "InvoiceStatus", 
          new Value( InvoiceStatus.CANCELLED.toString() ) );
      } else {
        invoiceHeader.setValue( "InvoiceStatus",  
          new Value( InvoiceStatus.NO_INVOICE.toString() ) );
      }

      if( invoiceHeader.hasValue( "Cancelled" ) ) {
        invoiceHeader.setValue( "Cancelled", true );
      }
      
      try{
        invoiceHeader.save( true );
      }catch( DatastoreException ex ){
        application.log( ex );
      }
      
      // release time bits that still point to the cancelled invoice
      if( cancel ){
        // Time bits still pointing to the cancelled invoice are released one by one; failures are
        // logged.
        final Query ttq 
          = Query.create( false, DocumentType.TIME_BIT );
      
        ttq.add( "InvoiceHeader", "=", new Value( invoiceHeader.createDocumentLink() ) );
        CollectionDocument faultyTTs = application.performQuery( ttq );
        
        for( int t = 0 ; t < faultyTTs.getDocumentCount() ; t++ ){
          Document ttDoc = faultyTTs.getDocument( t );

          try {
            ttDoc.setValue( "InvoiceHeader", new Value( (byte) 8 ) );
            ttDoc.setValue( "InvoiceLine", new Value( (byte) 8 ) );
            ttDoc.setValue( "Billed", false );
            ttDoc.save( true, false);
            BillingUtils.logBilling( application,
                BillingUtils.class.getSimpleName() + "  >>> Corrected " + invoiceHeader.getDisplayName()
                    + " / " + ttDoc.getDisplayName() + "  <<<<" );
          } catch ( Exception ex ) {
            application.log(ex);
          }
        }
      }
      
      KHK khk = projectile.getKHK();
      
      if( cancel && khk != null && khk.allowExportInvoices() ) {
        try{
          khk.writeInvoiceData( invoiceHeader, true );
        }catch ( DatastoreException ex ){
          application.log( ex );
        }catch ( IOException ex ){
          application.log( ex );
        }
      }
      
      Document agendaConfig = projectile.getCustomization("Agenda");
      
      if( cancel && agendaConfig != null ) {
        InvoiceHeaderUtil.bookInvoice( invoiceHeader );
      }
      
      Document project = invUtil.getProjectDocument();
      
      boolean showDeletePaymentDialogue = false;
      
      final ValueList payments 
        = invoiceHeader.collectionValue( "Payments" );

      for( int p = 0 ; p < payments.size() ; p++ ) {
        final DocumentLink link = payments.get( p ).documentLinkValue();
        
        // (switch off) access control to find linked documents also in other groups
        link.setAccessControl( false );
        Document paymentDoc = null;
        
        try{
          paymentDoc = application.getDocument( link );
        }catch( DatastoreException ex ){
          application.log( ex );
        }catch( AccessException ex ){
          application.log( ex );
        }

        if( cancel
        && paymentDoc != null ) {
          // Open payments with no date and no receipt are deleted; others need confirmation.
          if (paymentDoc.getValue("Date").isNull() &&
          (paymentDoc.getValue("Receipt").isNull() || paymentDoc.doubleValue("Receipt") == 0.)){
            try{
              paymentDoc.delete( ArchiveManagerContainer.DEFAULT );
            }catch( DatastoreException ex ){
              application.log( ex );
            }catch( AccessException ex ){
              application.log( ex );
            }
          }
          else{
            showDeletePaymentDialogue = true;
            view.showDialog(
                new ViewDialog(
                    (byte) 4,
                    application.getCaption( "Question",
                                            "Delete the payment belonging to this invoice" ),
                    "actionEvent:DeletePayment",
                    ViewDialog.yesNoOptions(), 
                    ViewDialog.yesNoCaptions( application ) ) );
          }
          
        }
      }

      // The credit-note question appears only when no payment question was raised; otherwise the
      // payment flow asks it.
      if (!showDeletePaymentDialogue) {
        ValueList creditNotes = new ValueListImpl(application);

        if (invoiceHeader.hasValue("CreditNotes")) {
          creditNotes = invoiceHeader.collectionValue("CreditNotes");

          if (creditNotes.size() > 0) {
            view.showDialog(new ViewDialog((byte) 4,
                    application.getCaption("Question",
                    "Delete the credit notes belonging to this invoice"),
                    "actionEvent:DeleteCreditNotes",
                    ViewDialog.yesNoOptions(),
                    ViewDialog.yesNoCaptions(application)));
          }
        }
      }
      
      // The project's billed total is recomputed from its billed invoices, and saved with actions
      // off.
      if( project != null && project.hasValue("BilledAmounts") ){
        double billedAmounts = 0d;
        Vector queryProjectExpressions = new Vector();
        
        QueryExpression queryExpression = new QueryExpression( 
          "InvoiceStatus", (byte) 0, 
          new Value( InvoiceStatus.BILLED.toString() ) ); 

        queryProjectExpressions.addElement( queryExpression );
      
        Project projectUtil = new Project( project );

        CollectionDocument billedInvoices =  
          projectUtil.getActualOfType( false, false, "InvoiceHeader", 
            queryProjectExpressions, null );
            
        for( int ii = 0 ; ii < billedInvoices.getDocumentCount() ; ii++ ){
          billedAmounts += billedInvoices.getDocument( ii ).doubleValue( "InvoiceAmount" );
        }
        
        project.setValue( "BilledAmounts", new Value( billedAmounts ) ); 
      
        try{
          application.getDatastore( "Default" ).activateActions( false );

          project.save( true );
          application.getDatastore( "Default" ).activateActions( true );
        }catch( DatastoreException ex ){
          application.log( ex );
        }
      }
      
      if( cancel ) {
        ILVUtils.exportILVData( invoiceHeader, (byte) 2 );
        
        final DocumentTemplate mst
          = application.getTemplate( "Milestone" );
        
        if( mst.hasValue( "Invoice" ) ){
          // delete the relation between a milestone and an invoice if the 
          // latter is cancelled
          final Query query = Query.create( false, "Milestone" );
          
          query.add( Query.exp( "Invoice", "=", 
            new Value( invoiceHeader.createDocumentLink() ) ) );
            
          final CollectionDocument mss = application.performQuery( query );
          
          for( int i = 0 ; i < mss.getDocumentCount() ; i++ ){
            final Document ms = mss.getDocument( i );
            
            // An empty string is set to detach milestones from the cancelled invoice.
            ms.setValue( "Invoice", new Value( "" ) );
            ms.save( true, false );
          }
        }
      }

      if( cancel ) {
        BillingUtils.calculateInvoiceAmountsForConfirmation(application, 
          invoiceHeader, false);
      
        final boolean useAssets 
          = AssetChangeDialog.useAssets(invoiceHeader);
          
        if( useAssets ){
          Query assetsQuery = Query.create( "AssetChange" );
          assetsQuery.setAccessControl( false );
          assetsQuery.add( Query.exp( "InvoiceHeader", "=", 
            new Value( invoiceHeader.createDocumentLink() ) ) );              
              
          CollectionDocument assets = application.perform( assetsQuery );
    
          // Each asset change is reversed by adding its negated amount.
          for( Document asset : assets ){
            AssetChangeInvoiceDialog.createAssetChange
              ( invoiceHeader, asset.doubleValue
                ( "AssetAmount" ) * -1,true );
          }
          
          if( application.hasModule( "ExportDaedalus" ) ){
            ExportDaedalusModule module = (ExportDaedalusModule) 
              Server.getServer().getModule( "ExportDaedalus" );
            
            module.exportDocument( invoiceHeader, true );

            if( ! invoiceHeader.getValue("BillingPeriod").isNull()
            &&  invoiceHeader.stringValue("BillingPeriod").equals( "Maintenance" ) ){
              module.exportDocument( invoiceHeader, true, 
                                     "INVOICE_MAINTENANCE" );
  
              DateTime today = application.getLocalTime().today();
              CollectionDocument lines = invUtil.getLines();
              
              for( int l = 0 ; l < lines.getDocumentCount() ; l++ ){
                Document line = lines.getDocument( l );
                
                if( line.hasValue( "MaintenancePosBooked" )
                && ! line.getValue( "MaintenancePosBooked" ).isNull() ){
                  module.exportDocument( line, true );
                  
                  line.setValue( "MaintenancePosCancelled", today );
                  line.save( true, false );
                }
              }
            }
          }
        }
      }
    } else if( actionCommand.equals( "DeletePaymentYes" ) ) {
      ValueList payments = invoiceHeader.collectionValue( "Payments" );
      Document paymentDoc = null;
      Value paymentKey = null;

      // Only the last payment in the list ends up in paymentDoc and gets deleted.
      for( int p = 0 ; p < payments.size() ; p++ ) {
        paymentKey = new Value( payments.get( p ).documentLinkValue() );
        DocumentLink link = paymentKey.documentLinkValue();
        // (switch off) access control to find linked documents also in other groups
        link.setAccessControl( false );

        try{
          paymentDoc = application.getDocument( link );
        }catch( DatastoreException ex ){
          application.log( ex );
        }catch( AccessException ex ){
          application.log( ex );
        }
      }

      try{
        paymentDoc.delete( ArchiveManagerContainer.DEFAULT );
      }catch( DatastoreException ex ){
        application.log( ex );
      }catch( AccessException ex ){
        application.log( ex );
      }

      invoiceHeader.setValue( "InvoiceStatus", 
                              new Value( InvoiceStatus.CANCELLED.toString() ) );

      try{
        invoiceHeader.save( true );
      }catch( DatastoreException ex ){
        application.log( ex );
      }

      ValueList creditNotes = new ValueListImpl( application );

      if( invoiceHeader.hasValue( "CreditNotes" ) ) {
        creditNotes = invoiceHeader.collectionValue( "CreditNotes" );

        if( creditNotes.size() > 0 ) {
          view.showDialog( new ViewDialog( (byte) 4,
                  application.getCaption( "Question",
                  "Delete the credit notes belonging to this invoice" ),
                  "actionEvent:DeleteCreditNotes",
                  ViewDialog.yesNoOptions(),
                  ViewDialog.yesNoCaptions( application ) ) );
        }
      }
    } else if( actionCommand.equals( "DeleteCreditNotesYes" ) ) {
      final ValueList creditNotes 
        = invoiceHeader.collectionValue( "CreditNotes" );
      Document creditNoteDoc = null;
      
      for( int i = 0 ; i < creditNotes.size() ; i++ ) {
        DocumentLink link = creditNotes.get(i).documentLinkValue();
        // (switch off) access control to find linked documents also in other groups
        link.setAccessControl( false );
        
        try {
          creditNoteDoc = application.getDocument( link );
          // Each credit note is reset to not included before it is deleted.
          creditNoteDoc.setValue( "CreditNoteStatus", 
            CreditNoteStatus.NOT_INCLUDED.toString() );
          creditNoteDoc.save( true );
          creditNoteDoc.rightsChanged();
          creditNoteDoc.delete( true, true, ArchiveManagerContainer.DEFAULT );
        } catch ( DatastoreException ex ) {
          application.log( ex );
        } catch ( AccessException ex ) {
          application.log( ex );
        }
      }
      
      invoiceHeader.setValue( "InvoiceStatus", 
                              new Value( InvoiceStatus.CANCELLED.toString() ) );
        
      try{
        invoiceHeader.save( true );
      }catch( DatastoreException ex ){
        application.log( ex );
      }
    } else if( actionCommand.equals( "NewFromCancelledInvoice" ) 
            && invoiceStatus.equals( InvoiceStatus.CANCELLED.toString() ) ) {

      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      final Document newInvoice 
        = InvoiceHeaderUtil.newInvoiceFromCancelled( 
          invoiceHeader, application );

      application.showDocument( newInvoice );
    } else if( actionCommand.equals( "DeleteInvoice" ) 
            && invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {

      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      String message 
        = application.getCaption( "Warning", "Only cancelled invoices may be deleted" );
      message += ". " + application.getCaption( 
        "Warning", "Cancel this invoice first" );
        
      view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        
    } else if( actionCommand.equals( "DeleteInvoice" ) 
            && ( invoiceStatus.equals( InvoiceStatus.CANCELLED.toString() ) 
              || InvoiceStatus.isIncludeable( invoiceStatus ) ) ) {

      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      view.showDialog( 
        new ViewDialog( (byte) 4, 
          application.getCaption( "Application", "Really delete the invoice" ),
          "actionEvent:DeleteInvoice", 
          ViewDialog.yesNoOptions(), 
          ViewDialog.yesNoCaptions( application ) ) );
    } else if( actionCommand.equals( "DeleteInvoiceYes" ) ) {

      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      try {
        // The status is reset first so the delete below is allowed.
        invoiceHeader.setValue( "InvoiceStatus", new Value(InvoiceStatus.NO_INVOICE.toString() ) );
        invoiceHeader.save( true );
        invoiceHeader.rightsChanged();
        
        if( invoiceHeader.hasValue( "CreditNotes" ) ){
          ValueList creditNotes 
            = invoiceHeader.collectionValue( "CreditNotes" );

          for( int i = 0 ; i < creditNotes.size() ; i++ ) {
            DocumentLink link = creditNotes.get(i).documentLinkValue();
            // (switch off) access control to find linked documents also in other groups
            link.setAccessControl( false );
            
            try{
              Document creditNoteDoc = application.getDocument( link );
              creditNoteDoc.delete( true, true, ArchiveManagerContainer.DEFAULT );
            }catch( DatastoreException ex ){
              application.log( ex );
            }catch( AccessException ex ){
            }
          }
        }
        
        invoiceHeader.setUnchanged();
        
        view.setWarnUnsavedData( false );
        
        invoiceHeader.delete( true, true, ArchiveManagerContainer.DEFAULT );
        
        application.close( view );
      }catch( DatastoreException ex ){
        application.log( ex );
      }catch( AccessException ex ){
      }
    } else if( actionCommand.equals( "SplitInvoice" ) ) {      
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }

      String message = 
        InvoiceHeader.splitInvoice( invoiceHeader, application, new Vector() );

      if( !message.equals( "" ) ) {
        view.showDialog( new ViewDialog( (byte) 2,
          application.getCaption( "Error", message ), null ) );
        return;
      }
    } else if( actionCommand.equals( "PrintRequirement" ) ) {
      Print_FundingCharts.printReimbursement( view, invoiceHeader );
    } else if( actionCommand.equals( "PrintProofOfUsage" ) ) {
      Print_FundingCharts.printProof( view, invoiceHeader );
    } else if( actionCommand.equals( "SetDeliveryState" ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      if( invoiceStatus.equals( InvoiceStatus.BILLED.toString() )
      ||  invoiceStatus.equals( InvoiceStatus.CANCELLED.toString() ) ) {
        String message 
          = application.getCaption( "Warning", "Billed or cancelled invoices may not be modified" );

        view.showDialog( new ViewDialog(
          (byte) 1, message, null ) );

      } else if( invoiceStatus.equals( InvoiceStatus.DELIVERY_NOTE.toString() ) ) {
        String message = application.getCaption( "Warning",
          "State delivery note has already been set" );

        view.showDialog( new ViewDialog
          ( (byte) 1, message, null ) );

      } else {
        invoiceHeader.setValue( "InvoiceStatus", 
          new Value( InvoiceStatus.DELIVERY_NOTE.toString() ) );
        invoiceHeader.save( true );
      }
    } else if( actionCommand.equals( "AddCreditNote" ) ) {
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      if( ! invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {
        String message 
          = application.getCaption( "Warning", "Credit notes may only be created for billed invoices" );

        view.showDialog( new ViewDialog
          ( (byte) 1, message, null ) );

      } else {
        Document creditNote = application.createDocument( "CreditNote" );
        creditNote.setValue( "Invoice", new Value( new DocumentLink( invoiceHeader ) ) );
        creditNote.setValue( "ValueAddedTax", invoiceHeader.getValue( "ValueAddedTax" ) );
        application.showDocument( creditNote );
      }
    } else if(    actionCommand.equals( "AddTradeDiscountPosition" )
    || actionCommand.equals( "AddSurchargePosition" )
    || actionCommand.equals( "AddSurchargePositionOffice" )
    || actionCommand.equals( "AddAdditionalCostPosition" ) ) {
      final boolean isRebate 
        = actionCommand.equals( "AddTradeDiscountPosition" );
        
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      if( ! InvoiceStatus.isIncludeable( invoiceStatus ) ) {
        String message 
          = application.getCaption("Warning", "Billed or cancelled invoices may not be modified");
          
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        
        return;
      }
      
      boolean ok = true;
    
      if( !invoiceHeader.getValue("Project").isNull() ) {
        Document project = null;
        
        try {
          // (switch off) access control to find linked documents also in other groups
          DocumentLink link = invoiceHeader.getValue("Project").documentLinkValue();
          link.setAccessControl( false );
          project = application.getDocument( link );
        } catch ( DataNotFoundException ex ) {
          application.log( ex );
        } catch ( AccessException ex ) {
        }

        // Extra positions need an external project with a customer.
        if ( !project.booleanValue( "External" ) ) {ok = false; }

        if ( project.getValue( "Customer" ).isNull() ) { ok = false; }
      }else{
        ok = false;
      }
      
      if( !ok ) { // no trade discount for internal
        String message 
          = application.getCaption( "Error", "Discount positions may only be created for when projects are external and a customer exist" );

        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        return;
      }
      
      if( actionCommand.equals( "AddSurchargePositionOffice" ) ){
        InvoiceHeader.createTradeDiscountPosition( 
          invoiceHeader, isRebate, false, "Project.SurchargeRisk" );
      }else if( actionCommand.equals( "AddAdditionalCostPosition" ) ){
        InvoiceHeader.createAdditionalCostPosition(invoiceHeader);
      }else{
        InvoiceHeader.createTradeDiscountPosition( invoiceHeader, isRebate );
      }
    }else if( actionCommand.equals( "AddTradeDiscountToAllPositions" ) ){
      if( ! isSaved( invoiceHeader, view, application ) ) { return; }
      
      if( ! InvoiceStatus.isIncludeable( invoiceStatus ) ) {
        String message 
          = application.getCaption("Warning", "Billed or cancelled invoices may not be modified");
          
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        
        return;
      }
      
      InvoiceHeader.addTradeDiscoutToAllPositions( invoiceHeader );  
    } else if (actionCommand.equals("AlterBookingDate")) {
      DateTime bookingDate = null;

      if (!invoiceHeader.getValue("BookingDate").isNull()) {
        bookingDate = invoiceHeader.dateValue("BookingDate");
      }

      Document dialogData = new Document(application);

      try {
        dialogData.addValue("Date", new Value((byte) 4), false);
        dialogData.setValue("Date", new Value(bookingDate));
        dialogData.addValue("Invoice",
          new Value(invoiceHeader.createDocumentLink()), false);
      } catch (DuplicateValueException ex) {
      }

      View dateView = application.getViewManager().createView();

      dateView.setDocument(dialogData);
      dateView.setCaption(application.getCaption("Application", "Alter Date"));

      ViewComponent component = dateView.createViewComponent((byte) 1,
        "Label_Date", 0, 1, 1, 1);

      ((LabelComponent) component).setCaption
        (application.getCaption("Document", "BookingDate"));
      dateView.install(component);

      component = dateView.createViewComponent((byte) 3,
        "Date", 1, 1, 1, 1);
      dateView.install(component);
      
      component = dateView.createViewComponent
        ((byte) 2, "OK", 1, 3, 1, 1);
      ((LabelComponent) component).setCaption("OK");
      ((ButtonComponent) component).setOnAction("actionEvent:OK");
      dateView.install(component);
      
      dateView.setActionListener(new ExtendedActionListener() {

        @Override
        public void actionPerformed( ActionEvent e ) throws Exception {
          final String actionCommand = e.getActionCommand();
          final View view = (View) e.getSource();
          final Document viewDocument = view.getDocument();
          final Application application = viewDocument.getApplication();

          if (actionCommand.equals("OK")) {
            DateTime date = null;
            
            if (!viewDocument.getValue("Date").isNull()) {
              date = viewDocument.dateValue("Date");
              Document invoiceHeader = (viewDocument.documentLinkValue("Invoice")).getDocument();
              invoiceHeader.setValue("BookingDate", new Value(date));
              try {
                invoiceHeader.save(true);
              } catch (DatastoreException ex) {
                application.handleException(ex);
              } catch (ApplicationException ex) {
                application.handleException(ex);
              }              
            }
            
            application.close(view);
          }          
        }        
      });

      application.showView(dateView);
    } else if (actionCommand.equals("AlterInvoiceDescription")) {
      String description = null;

      if (!invoiceHeader.getValue("Description").isNull()) {
        description = invoiceHeader.stringValue("Description");
      }

      Document dialogData = new Document(application);

      try {
        dialogData.addValue("Description", new Value((byte) 0), false);
        dialogData.setValue("Description", new Value(description));
        dialogData.addValue("Invoice",
          new Value(invoiceHeader.createDocumentLink()), false);
      } catch (DuplicateValueException ex) {
      }

      View dataView = application.getViewManager().createView();

      dataView.setDocument(dialogData);
      dataView.setCaption(application.getCaption("Alter Description"));

      ViewComponent component = dataView.createViewComponent
        ((byte) 1, "Label_Description", 0, 1, 1, 1);

      ((LabelComponent) component).setCaption
        (application.getCaption("Document", "Description"));
      dataView.install(component);

      component = dataView.createViewComponent(
        (byte) 3, "Description", 1, 1, 1, 1);
      dataView.install(component);

      component = dataView.createViewComponent
        ((byte) 2, "OK", 1, 3, 1, 1);
      ((LabelComponent) component).setCaption("OK");
      ((ButtonComponent) component).setOnAction("actionEvent:OK");
      dataView.install(component);
      
      dataView.setActionListener(new ExtendedActionListener() {

        @Override
        public void actionPerformed( ActionEvent e ) throws Exception {
          final String actionCommand = e.getActionCommand();
          final View view = (View) e.getSource();
          final Document viewDocument = view.getDocument();
          final Application application = viewDocument.getApplication();

          if (actionCommand.equals("OK")) {
            String description = null;
            
            if (!viewDocument.getValue("Description").isNull()) {
              description = viewDocument.stringValue("Description");
              Document invoiceHeader = (viewDocument.documentLinkValue("Invoice")).getDocument();
              invoiceHeader.setValue("Description", new Value(description));
              try {
                invoiceHeader.save(true);
              } catch (DatastoreException ex) {
                application.handleException(ex);
              } catch (ApplicationException ex) {
                application.handleException(ex);
              }              
            }
            
            application.close(view);
          }          
        }        
      });

      application.showView(dataView);
    } else if(    e.getActionCommand().equals( "ReportTimeSheet" )
    || e.getActionCommand().equals( "ReportTimeSheetInternational" )
    || e.getActionCommand().equals( "ReportTimeSheetEnglish" )
    || e.getActionCommand().equals( "ReportDSKTimeSheet" )
    || e.getActionCommand().equals( "ReportTimeSheetAddTrackedTime" ) ) {

      final View dialog = application.getViewManager().createView();
      dialog.setCaption( application.getCaption( "Application", "TimeSheet" ) );

      PrintingSettings printingSettings = projectile.getPrintingSettings();

      final Document invoice = view.getDocument();

      try {
        final Document document = dialog.getDocument();

        if( J.notEmpty( printingSettings.getReportTimeSheetDisplay() ) ) {
          document.addValue( "Display",
            new Value( printingSettings.getReportTimeSheetDisplay(), (byte) 0 ) );
        }
        if( J.notEmpty( printingSettings.getReportSelectionTimeSheet() ) ) {
          document.addValue( "ReportSelection",
            new Value( printingSettings.getReportSelectionTimeSheet(), (byte) 0 ) );
        }
        if( e.getActionCommand().equals( "ReportDSKTimeSheet" ) ){
          document.setType("ProjectChart");
          document.addValue( "ChartAction", new Value( "PerformReportDSKTimeSheet", (byte) 0 ), false );
          // Charts use the invoiceHeader
          if( invoice.hasValue( "ReportSelectionTimeSheet" )
          && !invoice.getValue( "ReportSelectionTimeSheet" ).isNull() ){
            if( !document.hasValue("ReportSelection") ){
              document.addValue("ReportSelection", invoice.getValue( "ReportSelectionTimeSheet" ) );
            }
            document.setValue( "ReportSelection", invoice.getValue( "ReportSelectionTimeSheet" ) );
          }
        } else if( e.getActionCommand().equals( "ReportTimeSheetEnglish" ) ) {
          document.setType( "AssessmentChart" );
          document.addValue( "ChartAction", new Value( "ReportTimeSheetEnglish", (byte) 0 ), false );
        } else {
          document.setType( "AssessmentChart" );
          document.addValue( "ChartAction", new Value( "ReportTimeSheet", (byte) 0 ), false );
        }
        
        if( ! document.hasValue( "Display" ) ){
          document.addValue( "Display", new Value( "RTF", (byte) 0 ), false );
        }
        document.setProperty( "Display", "Collection", new Value ( "Chart_DisplayMode" ) );

        document.addValue( "Inputdata", new Value( (byte) 7 ), false );
        document.collectionValue( "Inputdata" ).add( new Value( invoiceHeader.createDocumentLink() ) );
        if( ! document.hasValue( "ReportSelection" ) ){
          document.addValue( "ReportSelection", new Value( (byte) 0 ), false );
        }
      } catch( DuplicateValueException ex ) {
        application.log( ex );
      }

      ViewComponent c = dialog.createViewComponent(
        (byte) 1, "DisplayLabel", 0, 0, 1, 1 );

      ( (LabelComponent) c ).setCaption(
        application.getCaption( "Display" ) );

      c = dialog.createViewComponent(
          (byte) 3, "Display", 2, 0, 1, 1 );

      boolean showDesigner = application.getAcl().enabledOrNull( ReportAcl.DESIGNER, true );

      if( showDesigner ) {
        c = dialog.createViewComponent(
          (byte) 2, "ReportDesigner", 4, 0, 1, 1 );

        ( (LabelComponent) c ).setImage( "reportdesigner_b1_lightgray_22.gif" );
        ( (LabelComponent) c ).setToolTip( "ReportDesigner" );
        ( (ButtonComponent) c ).setOnAction( "actionEvent:reportDesigner" );
      }

      c = dialog.createViewComponent( (byte) 1,
              "ReportLabel", 0, 1, 1, 1 );
      ( (LabelComponent) c ).setCaption(
              application.getCaption( "Document", "ReportSelection" ) );

      c = dialog.createViewComponent(
          (byte) 3, "ReportSelection", 2, 1, 1, 1 );

      c = dialog.createViewComponent(
          (byte) 2, "Confirm chart", 4, 1, 1, 1 );
      ( (LabelComponent) c ).setImage( "ok_b1_green_22.gif" );
      ( (LabelComponent) c ).setToolTip( "Confirm value in this field" );
      ( (ButtonComponent) c ).setOnAction( "actionEvent:confirmChart" );

      c = dialog.createViewComponent(
        (byte) 2, "Perform", 0, 3, 1, 1 );

      ( (LabelComponent) c ).setCaption(
        application.getCaption( "Perform" ) );

      if( actionCommand.equals( "ReportTimeSheet" ) ) {
        ( (ButtonComponent) c ).setOnAction( "actionEvent:performReport" );
      } else if( e.getActionCommand().equals( "ReportTimeSheetInternational" ) ) {
        ( (ButtonComponent) c ).setOnAction( "actionEvent:performReportInternational" );
      } else if( e.getActionCommand().equals( "ReportTimeSheetEnglish" ) ) {
        ( (ButtonComponent) c ).setOnAction( "actionEvent:performReportEnglish" );
      } else if( e.getActionCommand().equals( "ReportTimeSheetAddTrackedTime" ) ) {
        ( (ButtonComponent) c ).setOnAction( "actionEvent:performReportAddTrackedTime" );
      } else if( e.getActionCommand().equals( "ReportDSKTimeSheet" ) ) {
        ( (ButtonComponent) c ).setOnAction( "actionEvent:performReportDSK" );
      }

      dialog.setCaption( application.getCaption( "Application", "TimeSheet" ) );

      ChartUtils.loadReportSelection(dialog);

      application.showView( dialog );

      dialog.setActionListener( new ExtendedActionListener() {
        @Override
        public void actionPerformed( ActionEvent e ) throws Exception {
          final String actionCommand = e.getActionCommand();
          final View view = (View) e.getSource();
          final Document document = view.getDocument();
          final Application application = document.getApplication();

          Document parameters = application.createDocument( "AssessmentChart" );
          if( document.stringValue( "ChartAction" ).equals( "PerformReportDSKTimeSheet" ) ) {
            parameters = application.createDocument( "ProjectChart" );
          }

          Value display = document.getValue("Display");
          Value reportSelection = document.getValue("ReportSelection");

          // use different Report Path for OPENOFFICE output
          if( printingSettings.getVersion2183()
                  && J.notNull(display)
                  && display.stringValue().equals( OutputFormat.OPENOFFICE.getName() ) ) {
            reportSelection = new Value("ReportTimeSheet_OPENOFFICE");
          }

          parameters.setValue("ChartAction", document.getValue("ChartAction"));
          parameters.setValue("Inputdata", document.getValue("Inputdata"));
          parameters.setValue("Start", new DateTime());
          parameters.setValue("Display", display);
          parameters.setValue("ReportSelection", reportSelection);

          if( actionCommand.equals("performReport") ) {
            ReportTimeSheet chart = new ReportTimeSheet( application );
            chart.doChart(new DocumentBasedChartParameters(parameters), view);
          }
          if (e.getActionCommand().equals("performReportInternational")) {
            ReportTimeSheet chart = new ReportTimeSheet( application, true, false );
            chart.doChart(new DocumentBasedChartParameters(parameters), view);
          }
          if (e.getActionCommand().equals("performReportEnglish")) {
            ReportTimeSheetEnglishCS chart = new ReportTimeSheetEnglishCS( application, true );
            chart.doChart(new DocumentBasedChartParameters(parameters), view);
          }
          if (e.getActionCommand().equals("performReportAddTrackedTime")) {
            ReportTimeSheet chart = new ReportTimeSheet( application, false, true );
            chart.doChart(new DocumentBasedChartParameters(parameters), view);
          }
          if (e.getActionCommand().equals("performReportDSK")) {
            ReportTimeSheetDSK chart = new ReportTimeSheetDSK( application );
            chart.doChart(new DocumentBasedChartParameters(parameters), view);
          } else if (e.getActionCommand().equals("confirmChart")) {
            ChartUtils.loadReportSelection(view);
            view.redisplay();
          } else if( actionCommand.equals( "reportDesigner" ) ) {

            ReportBasedChart rbc = null;

            final CollectionDocument data = new CollectionDocument( application );
            if( parameters.stringValue( "ChartAction" ).equals( "ReportTimeSheet" ) ) {
              ReportTimeSheet chart = new ReportTimeSheet( application );
              DocumentTemplate[] reportSamples = ( (ReportBasedChart) chart ).createReportSamples();
              for( int i = 0; i < reportSamples.length; i++ ) {
                data.addDocument( reportSamples[ i ].createQuietly( application, null ) );
              }
              rbc = chart;
            } else if( parameters.stringValue( "ChartAction" ).equals( "ReportTimeSheetEnglish" ) ) {
              ReportTimeSheetEnglishCS chart = new ReportTimeSheetEnglishCS( application );
              DocumentTemplate[] reportSamples = ( (ReportBasedChart) chart ).createReportSamples();
              for( int i = 0; i < reportSamples.length; i++ ) {
                data.addDocument( reportSamples[ i ].createQuietly( application, null ) );
              }
              rbc = chart;
            } else if( parameters.stringValue( "ChartAction" ).equals( "PerformReportDSKTimeSheet" ) ) {
              ReportTimeSheetDSK chart = new ReportTimeSheetDSK( application );
              DocumentTemplate[] reportSamples = ( (ReportBasedChart) chart ).createReportSamples();
              for( int i = 0; i < reportSamples.length; i++ ) {
                data.addDocument( reportSamples[ i ].createQuietly( application, null ) );
              }
              rbc = chart;
            }

            final String chartType = parameters.stringValue( "ChartAction" );
            if( chartType != null ) {
              try {
                if( rbc instanceof ReportBasedChart ) {
                  final ReportSelection selection = rbc.getReportSelection( parameters );
                  final ReportManager reportManager = (ReportManager)
                    application.getComponentOfType( ReportManager.class );
                  application.show( reportManager.createReportSelectionView( selection, data ) );
                }
              } catch( Exception ex ) {
                application.log( ex );
                application.show( ex );
              }
            }
          }
        }
      });
    } else if( actionCommand.equals( "ResetBillexExportDate" ) ) {
      if( invoiceHeader.hasValue( "BillexExportDate" )
      && !invoiceHeader.getValue( "BillexExportDate" ).isNull() ) {
        try {
          invoiceHeader.setValue( "BillexExportDate", new Value( (byte) 4 ) );
          invoiceHeader.save( true, false );
        } catch( DatastoreException ex ) {
          application.log( ex );
        }
      }
    } else if( actionCommand.startsWith( "Design" ) ){

      final PrintingSettings settings = projectile.getPrintingSettings();
      String templateName = settings.getOOInvoiceTemplate(); // default invoice
      
      if( actionCommand.indexOf( "CreditTemplate" ) > -1 ) {
        templateName = settings.getOOCreditTemplate();
      } else if( actionCommand.indexOf( "DeliveryNoteTemplate" ) > -1 ) {
        templateName = settings.getOODeliveryTemplate();
      }
      
      InvoicePrintOut.designTemplate( application, 
        projectile, view, templateName, actionCommand );
    } else if( actionCommand.equals( "CompareTravelsAndTimes" ) ) {        
      BillingUtils.displayDateCheckView( invoiceHeader, view );
    } else if( actionCommand.equals( "ResetEditState" ) ){
      if( invoiceHeader.hasValue( "EditEmployee" )
      && invoiceHeader.stringValue( "InvoiceStatus" ).equals( InvoiceStatus.BEING_EDITED.toString() ) ){
        invoiceHeader.setValue( "EditEmployee", new Value((byte) 8 ) );
        invoiceHeader.setValue( "InvoiceStatus", InvoiceStatus.NO_INVOICE.toString() );
        invoiceHeader.save( true, false );
        invoiceHeader.rightsChanged();
      }  
    } else if( actionCommand.equals("CreateCreditNoteHeader") ){
      CreditNoteHeaderUtils.createCreditNoteHeader( invoiceHeader, view );
    } else if (actionCommand.startsWith("CreatePayment")) {
      if (!isSaved( invoiceHeader, view, application )) { return; }
          
      if( !invoiceStatus.equals(InvoiceStatus.BILLED.toString())) {
        String message 
          = application.getCaption( "Warning", "Payments may only be created for billed invoices" );
        
        view.showDialog( new ViewDialog ( (byte) 1, message, null ) );
      } else {
        Payment.showPaymentCreationView(invoiceHeader, view);
      }
    } else if( actionCommand.equals("MonthlyTravelCostSheetExternal") ) {
      if (!isSaved( invoiceHeader, view, application )) { return; }
      MonthlyTravelCostSheetProjectStarter monthTravCostStarter = new MonthlyTravelCostSheetProjectStarter(invoiceHeader);
      monthTravCostStarter.perform(null);
    } else if( actionCommand.equals("RecalculateExpenses") ){
      if (!isSaved( invoiceHeader, view, application )) { return; }
      
      BillingUtils.manageExpensePositions( invoiceHeader );
    } else if( actionCommand.equals("DocumentStructureEditor") ){
      if (!isSaved( invoiceHeader, view, application )) { return; }
      
      GroupingPositionsUtils.showStructureEditor( invoiceHeader );            
    } else if( actionCommand.equals("GroupPositions") ){
      if (!isSaved( invoiceHeader, view, application )) { return; }

      GroupingPositionsUtils.createGroupingDocs( invoiceHeader );            
    } else if ( actionCommand.equals("OnConfirm_BillingPeriod") ){
      if( ( invoiceHeader.getValue("InvoiceStatus").isNull()
      ||    invoiceHeader.stringValue("InvoiceStatus").equals( InvoiceStatus.NO_INVOICE.toString() ) )
      && !invoiceHeader.getValue("BillingPeriod").isNull() ) {
        if( invoiceHeader.stringValue("BillingPeriod").equals("PreliminaryInvoice") ){
          if( invoiceHeader.getValue("Description").isNull()
          || invoiceHeader.stringValue("Description").trim().equals("")  ){
            try{
              invoiceHeader.autoNumber( "Description" );
            } catch( Exception ex ){
              application.log( ex );
            }
          }
        }else if( !invoiceHeader.getValue("Description").isNull() ){
          invoiceHeader.setValue("Description", new Value( (byte) 0 ) );
        }
        
        if( invoiceHeader.stringValue("BillingPeriod").equals("Maintenance") ){
          invoiceHeader.setValue("Note", 
            application.getCaption("Application", "Maintenance invoice according to invoice interval")); 
          // Maintenance invoices get a fixed note and payment terms.
          invoiceHeader.setValue("PaymentTerms", "innerhalb 30 Tagen");
        }
      }
    } else if (e.getActionCommand().equals("CreateLine")) {
      Document invoiceLine = application.create("InvoiceLine");
      
      invoiceLine.setValue("Invoice", invoiceHeader.createDocumentLink());
      
      Value presetFromProject 
        = invoiceLine.getProperty( "EarningsAccount", "PresetFromProject" );
        
      if( presetFromProject != null
      && presetFromProject.booleanValue() ){
        
        try {
          // The earnings account is copied from the project only when the property enables it.
          Document project = invoiceLine.followLinks( "Invoice.Project", false, false, true, false );

          if( project != null && !project.getValue("EarningsAccount").isNull() ){
            invoiceLine.setValue( "EarningsAccount", project.getValue( "EarningsAccount" ) );
          }
        } catch (DatastoreException ex) {
          application.log(ex);
        } catch (AccessException ex) {
        }
      }
      try {
        application.show(invoiceLine);
      } catch (ApplicationException ex) {
        application.log(ex);
      }
    } else if( actionCommand.equals( "SplitMaintenancePositions" ) )  {
      if( invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {
        String message 
          = application.getCaption( "Warning", 
            "Invoice has already been billed" );
        view.showDialog( new ViewDialog( 
          (byte) 1, message, null ) );
        
        return;
      }
      
      if( invoiceStatus.equals( InvoiceStatus.CANCELLED.toString() ) ){
        String message = application.getCaption( "Warning", "Invoice has already been cancelled" );
        view.showDialog( new ViewDialog( (byte) 1, message, null ) );
        return;
      }
      
      MaintenanceInvoiceUtils.splitMaintenancePositions( application, invoiceHeader, view );
    } else if( actionCommand.equals( "OnConfirm_Contact4" ) ){
      Document invoice = view.getDocument();
      ProjectUtils.setContactAddress( view, "Contact4",  invoice );
    } else if( actionCommand.equals( "OnConfirm_Contact5" ) ){
      Document invoice = view.getDocument();
      ProjectUtils.setContactAddress( view, "Contact5",  invoice );
    } else if( actionCommand.equals( "CreateCounterInvoice" ) 
    && invoiceStatus.equals( InvoiceStatus.BILLED.toString() ) ) {
      if( !isSaved( invoiceHeader, view, application ) ){ return; }
      Document invoice = view.getDocument();
      CounterInvoice.createCounterInvoice( invoice, view );
    } else if( e.getActionCommand().equals( "CreateMonthlyRevenues" ) ){
      if( !isSaved( invoiceHeader, view, application ) ){ return; }
      
      boolean oldData 
        = MaintenanceInvoiceUtils.createMonthlyRevenues
        ( application, invoiceHeader, view, false );
      
      // Existing revenues are overwritten only after the "Yes" answer.
      if( oldData ){
        view.showDialog( new ViewDialog( 
          (byte) 4, 
          application.getCaption( "Application",
            "Overwrite existing data" ), 
          "actionEvent:CreateMonthlyRevenues", 
          ViewDialog.yesNoOptions(),
          ViewDialog.yesNoCaptions( application ) ) );
      }
    } else if( e.getActionCommand().equals( "CreateMonthlyRevenuesYes" ) ){
      MaintenanceInvoiceUtils.createMonthlyRevenues
        ( application, invoiceHeader, view, true );
    }
  }

    private static void loadOffers( View view ) {
        Application application = view.getApplication();
        Document document = view.getDocument();

        Document project = null;

        try {

            DocumentLink projectLink = document.getValue("Project").documentLinkValue();
            if( projectLink != null ) {
                // Access control is switched off on the link so the project can be loaded for the
                // selection list even when the user cannot open it; an AccessException still
                // leaves project null and the list empty.
                projectLink.setAccessControl(false);
                project = application.getDocument(projectLink);
            }

        }
        catch( DatastoreException ex ) {
            application.log(ex);
        } catch (AccessException ex) {
        }

        if( project == null ) {

            CollectionManager collectionManager = application.getCollectionManager();
            ValueList coll = collectionManager.getCollection("EmptyOffers");
            // The shared empty collection is cleared on every call, so the field shows no choices
            // while no project is set.
            coll.clear();

            if(view.get("Offer") != null){
                ((FieldComponent) view.get("Offer")).setQuery(null);
                ((FieldComponent) view.get("Offer")).setCollection("EmptyOffers");
            }
            if( J.notNull(document.getValue("Offer")) ) {
                // Value (byte) 8 is written to reset the offer once the project no longer yields
                // offers.
                document.setValue("Offer", new Value( (byte) 8 ));
            }

        } else {

            // The collection name is built from the project's string form, so every project gets
            // its own named collection in the collection manager and later calls for the same
            // project overwrite it.
            String collectionName =  "Offers_Of_" + project;
            if(view.get("Offer") != null){
                ((FieldComponent) view.get("Offer")).setQuery(null);
                ((FieldComponent) view.get("Offer")).setCollection(collectionName);
            }

            Project projectUtil = new Project( project );
            Document topProject = projectUtil.getTopProject();
            Project topProjectUtil = new Project( topProject );

            Vector queryExpressions = new Vector();

            QueryExpression queryExpression1 = new QueryExpression(
                "OfferStatus", (byte) 0, new Value("Offer Included") );
            queryExpressions.addElement(queryExpression1);

            Vector queryProjectExpressions = new Vector();
            // Option to ignore closed projects in the offerselect box
            
            QueryExpression expPro1;
            QueryExpression expPro2;
            // The property may be absent, so it is checked for null before booleanValue is read;
            // absent means closed projects stay in the list.
            if ((document.getProperty("Offer", "IgnoreClosedProjects") != null) && (document.getProperty("Offer", "IgnoreClosedProjects").booleanValue())){
                /*
                 * 
                    OfferHeader:
                    Project -> Project
                    
                    Project: Active != 'Closed'
                 */
                expPro1 = Query.exp("OfferHeader.Project", "->", "Project");
                // The trailing true is passed with the "~*" operator on "Closed"; together with
                // the join above, this limits offers to those whose project is not closed, per the
                // comment on the block.
                expPro2 = Query.exp("Project.Active", "~*", new Value("Closed"), true);
                queryExpressions.add(expPro1);
                queryExpressions.add(expPro2);
            }
            
            // Offers are gathered from the top project, so offers of sibling and parent projects
            // in the same tree are listed as well; only the status and closed-project filters
            // narrow them.
            CollectionDocument offerCollection = topProjectUtil.getActualOfType(
                true, false, "OfferHeader", queryProjectExpressions, queryExpressions);
            ValueList collection = offerCollection.getCollection();
            application.getCollectionManager().setCollection(
                collectionName, collection );

            // This tests the literal string "Offer", not the field value, so only the contains
            // check decides whether the current offer is reset.
            if( J.notNull("Offer") && !collection.contains(document.getValue("Offer")) ) {
                document.setValue("Offer", new Value( (byte) 8 ));
            }

        }
    }

    private static void loadOrders( View view ) {
        Application application = view.getApplication();
        Document document = view.getDocument();

        Document project = null;

        try {

            DocumentLink projectLink = document.getValue("Project").documentLinkValue();
            if( projectLink != null ) {
                projectLink.setAccessControl(false);
                project = application.getDocument(projectLink);
            }

        } catch( DatastoreException ex ) {
            application.log(ex);
        } catch (AccessException e) {
        }

        if( project == null ) {

            if(view.get("Order") != null){
                ((FieldComponent) view.get("Order")).setQuery(null);
                ((FieldComponent) view.get("Order")).setCollection("EmptyOrders");
            }
            // Unlike offers, the order is reset unconditionally when there is no project, even if
            // it was already empty.
            document.setValue("Order", new Value( (byte) 8 ));

        } else {

            String collectionName = "Orders_Of_" + project;
            if(view.get("Order") != null){
                ((FieldComponent) view.get("Order")).setQuery(null);
                ((FieldComponent) view.get("Order")).setCollection(collectionName);
            }

            // Without an "Orders" value the collection name is registered on the field but never
            // filled, and the current order is kept.
            if( project.hasValue("Orders") ) {
                ValueList collection = project.collectionValue("Orders");
                application.getCollectionManager().setCollection(collectionName, collection);
                if( !collection.contains( document.getValue("Order") ) ) {
                    document.setValue("Order", new Value( (byte) 8 ));
                }
            }

        }
    }

    private static void loadDocuments( View view, String type ) {
        Application application = view.getApplication();
        Document document = view.getDocument();

        Document project = null;

        try {

            DocumentLink projectLink = document.getValue("Project").documentLinkValue();
            if( projectLink != null ) {
                projectLink.setAccessControl(false);
                project = application.getDocument(projectLink);
            }

        } catch( DatastoreException ex ) {
            application.log(ex);
        } catch (AccessException e) {
        }

        if( project == null ) {

            if(view.get(type) != null){
                ((FieldComponent) view.get(type)).setQuery(null);
                ((FieldComponent) view.get(type)).setCollection("EmptyOrders");
                // The reset happens only when the view has a field for the type; documents without
                // that field keep their value. Every type shares the "EmptyOrders" collection
                // here.
                document.setValue( type, new Value( (byte) 8 ));
            }

        } else {

            // With type "DeliveryNote" this gives "DeliveryNotes_Of_" followed by the project.
            String collectionName = type + "s_Of_" + project;
            if(view.get(type) != null){
                ((FieldComponent) view.get(type)).setQuery(null);
                ((FieldComponent) view.get(type)).setCollection(collectionName);
            }

            Project projectUtil = new Project( project );
            Document topProject = projectUtil.getTopProject();
            Project topProjectUtil = new Project( topProject );

            Vector queryExpressions = new Vector();

            if (type.equals("DeliveryNote")) {
                QueryExpression queryExpression1 = new QueryExpression(
                        "DeliveryNoteStatus", (byte) 0, new Value(DeliveryNoteStatus.BILLED.toString()));
                queryExpressions.addElement(queryExpression1);
            } else if( type.equals("ConfirmationHeader") ) {

                QueryExpression queryExpression1 = ConfirmationUtils.billedExpression();

                // A missing property, a null value or false all fall back to billed confirmations
                // only; true widens the filter with an OR to confirmations that have no
                // confirmation status.
                Value useUnbilled = document.getProperty("ConfirmationHeader", "UseUnbilledConfirmations");

                if( useUnbilled != null ) {
                    if( !useUnbilled.isNull() && useUnbilled.booleanValue() ) {
                    QueryExpression exp = Query.exp("ConfirmationStatus", "=", new Value(ConfirmationStatus.NO_CONFIRMATION.toString()));
                        // The false flag here combines the two expressions as alternatives,
                        // matching the OR described above.
                        QueryExpression or = new QueryExpression(false, queryExpression1, exp);

                        queryExpressions.addElement(or);
                    } else {
                        queryExpressions.addElement(queryExpression1);
                    }
                } else {
                    queryExpressions.addElement(queryExpression1);
                }
            }
            // No project-level expressions are passed; any type other than the two handled above
            // gets no status filter at all.
            Vector queryProjectExpressions = new Vector();
            CollectionDocument offerCollection = topProjectUtil.getActualOfType(
                true, false, type, queryProjectExpressions, queryExpressions);
            ValueList collection = offerCollection.getCollection();

            application.getCollectionManager().setCollection(
                collectionName, collection );
        }
    }

    protected boolean isSaved(Document document, View view, Application application) {
        // State 1 is treated as saved; any other state shows the dialog and returns false so the
        // caller can stop the action.
        boolean isSaved = (document.getState() == 1);

        if (!isSaved) {
            view.showDialog(new ViewDialog(
                    (byte) 1,
                    application.getCaption("System","Please save the Document before performing Actions with it"),
                    null));
        }
        return isSaved;
    }
    
    private void exportToElo(Application application, Projectile projectile, Document invoiceHeader, String actionCommand) {
		try {
			PrintingSettings settings = projectile.getPrintingSettings();
			String invoicePath = settings.getInvoiceFolder();

			File file;
			String xmlPathName = invoicePath;

			file = new File(xmlPathName);
			// Creates the invoice folder if needed; an existing folder is left as is.
			file.mkdirs();

			String description = "";
			Writer writer;
			boolean canc = false;
			if (invoiceHeader.hasValue("Description") && !invoiceHeader.getValue("Description").isNull()) {
				description = invoiceHeader.stringValue("Description");
			}
			if (actionCommand.equalsIgnoreCase("CancelInvoice")) {
				// The "_ST" suffix keeps a cancellation export from overwriting the file of the
				// original invoice with the same description.
				description += "_ST";
				canc = true;
			}
			// The canonical folder plus the containment check on the next lines keep a description
			// containing path separators or ".." from placing the file outside the invoice folder;
			// the check fails with an IOException, which is logged and no file is written.
			File folder = new File(file.getPath() + File.separator).getCanonicalFile();
			file = new File(file.getPath() + File.separator + "Rechnung " + description + ".xml");
			if (!file.getCanonicalFile().toPath().startsWith(folder.toPath())) {
				throw new IOException("Invoice file is outside of the invoice folder: " + file.getPath());
			}
			writer = Encodings.createWriter(file, Encodings.UTF_8);
			EloExport projectExport = new EloExport(invoiceHeader, application);
			// The writer is only null-checked before content is written; the close below runs
			// either way.
			if(writer != null){
				writer = projectExport.getContent(writer, canc);
			}
			
			writer.close();

		} catch (UnsupportedEncodingException e) {
			application.log(e);
		} catch (IOException e) {
			application.log(e);
		}
	}
}
