package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.StopEvents;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.modules.consulting.ConsultingModule;
import de.norvovex.modules.consulting.DocumentBasedConsultingConfig;
import de.norvovex.modules.groupingPositions.GroupingPositionsUtils;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.modules.ilv.ILVUtils;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.Position;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Projectile action listener for invoice lines
 * 
 */
public class ActionListener_InvoiceLine implements ExtendedActionListener {

  @Override
  public void actionPerformed( ActionEvent e ) throws Exception {
    
    Document invoiceLine = (Document) e.getSource();
    Application application = invoiceLine.getApplication();

    if ( e.getActionCommand().equals( "AfterCreate" ) ) 
    {
        
    }
    else if ( e.getActionCommand().equals( "OnChange_Invoice" ) ) 
    {
      // Only for lines that come from a job: the unit is set to Hours when the invoice's project
      // is billed by effort ("Aufwand").
      if ( invoiceLine.hasValue( "PositionUnit" ) 
        && !invoiceLine.getValue( "Source" ).isNull() )      
      {
        DocumentLink sourceLink = invoiceLine.documentLinkValue( "Source" );
        
        if ( sourceLink != null 
          && sourceLink.getType().equals( "Job" ) )
        {
          try
          {
            DocumentLink invoiceLink = 
              invoiceLine.documentLinkValue( "Invoice" );
            // The invoice is read with access control off, so the unit can still be set when the
            // user cannot read the invoice.
            invoiceLink.setAccessControl( false );
            Document invoice =
              application.getDocument( invoiceLink );
            
            if ( invoice.getValue( "Project" )
              .documentLinkValue() != null)
            {
              Document project = invoice
                .followLink( "Project", false);
              if ( project != null 
                && !project.getValue( "TypeCommision" ).isNull()
                && project.stringValue( "TypeCommision" )
                .equals( "Aufwand" ) )
              {
                invoiceLine.setValue( "PositionUnit", "Hours" );
              }
            }
          }
          catch ( DatastoreException ex )
          {
            application.log(ex);
          } catch (AccessException ex) {}
        }
      }
        
      if ( invoiceLine.hasValue( "EarningsAccount" ) )
      {
        // The earnings account is copied from the invoice's VAT document only when its
        // PresetFromVat property is set on this field.
        Value presetFromVAT = invoiceLine.getProperty(
          "EarningsAccount", "PresetFromVat" );
                
        if ( presetFromVAT != null 
          && presetFromVAT.booleanValue() )
        {
          try
          {
            Document vat = invoiceLine
              .followLinks( "Invoice.ValueAddedTax", false, false, true, false );
                
            if ( vat != null
              && !vat.getValue( "EarningsAccount" ).isNull() )
            {
              invoiceLine.setValue( "EarningsAccount", 
                vat.getValue( "EarningsAccount" ) );
            }
          }
          catch ( DatastoreException ex )
          {
            application.log(ex);
          }
          catch ( AccessException ex )
          {
            // ignore, do not set linked earnings account
          }
        }
      }
            
      if ( invoiceLine.hasValue( "Job" ) 
        && !invoiceLine.getValue( "Source" ).isNull() )
      {
        DocumentLink sourceLink = invoiceLine
          .documentLinkValue( "Source" );
            
        if ( sourceLink != null 
          && sourceLink.getType().equals( "Job" ) )
        {
          // For a job source the Job field holds the same link as Source.
          invoiceLine.setValue( "Job", sourceLink );
        }
      }
    }
    else if ( e.getActionCommand().equals( "OnChange_TradeDiscount" ) ) 
    {
      InvoiceLine.calculateTradeDiscount( invoiceLine, true );
    }
    else if ( e.getActionCommand().equals( "OnChange_SourceState" ) ) 
    {
      if( J.notNull( invoiceLine.getValue( "SourceState" ) ) )
      {
        Document state = 
          invoiceLine.followLink( "SourceState" );
        DocumentLink projectLink = null;
        Document projectDoc = null;
        
        // Performed and AdditionalPerformed of the state are added to form the amount set on
        // UnitPrice and both amount fields.
        double performed = state.doubleValue( "Performed" );
        double additionalPerformed = 
          state.doubleValue( "AdditionalPerformed" );
        
        double amount = performed + additionalPerformed;
        
        if ( J.notNull( state.documentLinkValue( "Project" ) ) )
        {
          projectLink = 
            state.documentLinkValue( "Project" );
          projectDoc = 				
            application.load( projectLink );
        }
        
        
        // projectDoc stays null when the state has no Project link, and the description is then
        // left as it was.
        if ( projectDoc != null )
        {
          invoiceLine.setValue( "Description", 
            projectDoc.getDescription(false).toString() );
        }
        
        invoiceLine.setValue( "ProvidedPerformance",
          state.doubleValue( "ProvidedPerformance" ) );
        invoiceLine.setValue( "FeePerformed", 
          state.getValue( "Performed" ) );
        invoiceLine.setValue( "AdditionalPerformed", 
          state.getValue( "AdditionalPerformed" ) );
        invoiceLine.setValue( "StatePercent", 
          state.getValue( "State" ) );
        invoiceLine.setValue( "AlreadyInvoicedPercent", 
          state.getValue( "AlreadyInvoicedPercent" ) );
        invoiceLine.setValue( "BilledPercent", 
          state.getValue( "BilledPercent" ) );
    		
        // Source is pointed at the project of the state, or cleared when the state has none, and
        // the trade discount is reset to 0.
        invoiceLine.setValue( "Source", projectLink );
        invoiceLine.setValue( "TradeDiscount", "0" );
    
        invoiceLine.setValue( "UnitPrice", amount);
        invoiceLine.setValue( "AmountExternal" , amount );
        invoiceLine
          .setValue( "AmountExternalOriginal", amount );
      }
    }
    else if ( e.getActionCommand().equals( "OnChange_StatePercent" ) )
    {
      if( J.notNull( invoiceLine.getValue( "SourceState" ) ) )
      {
        Document state = invoiceLine.followLink( "SourceState" );
        Document project = 
          application.load( state.documentLinkValue( "Project" ) );
        
        // Events stay stopped while the dependent fields are written, so these setValue calls do
        // not start further OnChange handlers; the finally block always restarts them, even after
        // an exception.
        StopEvents events = invoiceLine.getDatastore().stopEvents();
        try {

	        if ( application.hasModule(HOAIModule.MODULE_NAME)
	          && HOAIUtils.isWorkStageProject( application, project ) )
	        {
            double additionalPerformed = 0D;
            double performed = 0D;
            
            // delta is the share not yet invoiced. Example: StatePercent 60,
            // AlreadyInvoicedPercent 40 gives 20, so a Fee of 10000 gives FeePerformed 2000.
            double delta = 
              invoiceLine.doubleValue( "StatePercent" ) - 
              state.doubleValue( "AlreadyInvoicedPercent" );
            
            // With a delta of zero both parts stay 0, so the line amount becomes 0.
            if ( delta != 0D )
            {
              additionalPerformed = 
                state.doubleValue( "AdditionalCosts" ) 
                  * ( delta / 100D );
			        performed = 
                state.doubleValue( "Fee" ) * ( delta / 100D );
            }
            
            double amount = performed + additionalPerformed;
            
            invoiceLine.setValue( "AdditionalPerformed", 
              additionalPerformed );      
            invoiceLine.setValue( "FeePerformed", performed );
            invoiceLine.setValue( "UnitPrice", amount );
            invoiceLine.setValue( "BilledPercent", delta );
            invoiceLine.setValue( "AmountExternal" , amount );
            
            if ( invoiceLine.hasValue( "AmountExternalOriginal" ) )
            {
            	// For HOAI lines AmountExternalOriginal receives only the fee part, without the
            	// additional costs.
            	invoiceLine.setValue( "AmountExternalOriginal", performed );
            }
            
            InvoiceLine.updateAmountExternalOriginal( invoiceLine );
        	}
        	else // no HOAI Project
        	{
	          // Here only FullAmount is scaled by delta; there is no additional-cost part.
	          double performed = 0D;
	          double delta = invoiceLine.doubleValue( "StatePercent" ) 
	            - state.doubleValue( "AlreadyInvoicedPercent" );
	          
	          if ( delta != 0D )
	          {
	            performed = 
	              state.doubleValue( "FullAmount" ) * ( delta / 100D );
	          }
	          
	          invoiceLine.setValue ( "FeePerformed", performed );
	          invoiceLine.setValue ( "UnitPrice", performed );
	          invoiceLine.setValue( "BilledPercent", delta );
	          invoiceLine.setValue( "AmountExternal" , performed );
	          
	          if ( invoiceLine.hasValue( "AmountExternalOriginal" ) )
	          {
	          	invoiceLine.setValue( "AmountExternalOriginal", performed );
	          }
	          
	          InvoiceLine.updateAmountExternalOriginal( invoiceLine );
        	}
        }
        finally {
        	events.restart();
        }
      }
    }
    else  if ( e.getActionCommand().equals( "OnChange_AmountExternal" ) )
    {
      boolean tradeDiscountCalculated = false;
      
      // State 0 is taken as a line that has no stored version yet; only stored lines are compared
      // with their reloaded copy.
      if ( invoiceLine.getState() != 0 )
      {
        try
        {
          // The copy is reloaded with notifications off, so it shows the stored values without
          // firing change events back into this listener.
          Document oldLine = new Document( invoiceLine, true, false );
          oldLine.setNotifyOn( false );
          oldLine.reload();

          double amountNow = invoiceLine.doubleValue( "AmountExternal" );
          double amountThen = oldLine.doubleValue( "AmountExternal" );

          // Both amounts are rounded to 6 decimals before comparing, so a value that only differs
          // in floating-point noise from the stored one counts as unchanged.
          amountNow = Value.round( amountNow, 6 );
          amountThen = Value.round( amountThen, 6 );

          // A line that already carries the ChangeAmountExternalOriginal property is left out of
          // the recalculation here.
          if ( amountNow != amountThen
            && invoiceLine.getProperty( 
              "ChangeAmountExternalOriginal" ) == null )
          {
            Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
            ComputationCache recalculateCache = projectile.getComputationCache();

            InvoiceLine invoiceLineUtil = new InvoiceLine( invoiceLine);
            invoiceLineUtil.calculateSelf( recalculateCache, false ); // recaclulates amountExternal Original

            // A line with a Source already had its trade discount handled by calculateSelf, so the
            // flag stops calculateTradeDiscount below from running a second time.
            if ( !invoiceLine.getValue( "Source" ).isNull() )
            {
              tradeDiscountCalculated = true;
            }
          }
        }
        catch ( DatastoreException ex ) {}
      }

      if ( !tradeDiscountCalculated )
      {
        InvoiceLine.calculateTradeDiscount( invoiceLine , false );
      }
      
      if ( invoiceLine.hasValue( "FullAmount" )
        && invoiceLine.hasValue( "AmountExternal" ) 
        && invoiceLine.hasValue( "StatePercent" )
        && J.notNull( invoiceLine.getValue( "SourceState" ) ) )
      {
        double performance = 0D;
        Document sourceState = 
          invoiceLine.followLink( "SourceState", false );

        // For HOAI projects the percentage is taken against ProvidedPerformance; for every other
        // source it is taken against FullAmount.
        if ( application.hasModule(HOAIModule.MODULE_NAME)
          && HOAIUtils.isHOAIProjectORLinkToProject( sourceState ) )
        {
          performance = invoiceLine.doubleValue( "ProvidedPerformance" );
        }
        else
        {
          performance = invoiceLine.doubleValue( "FullAmount" );
        }
        
        double amountExternal = invoiceLine.doubleValue( "AmountExternal" );
        
        // Both values must be non-zero: a zero performance would divide by zero, and a zero amount
        // leaves StatePercent as it was.
        if ( ( performance != 0D ) 
          && 
          ( amountExternal != 0D ) )
        {
          // StatePercent is worked back from the amount. Example: performance 20000, amount 5000,
          // already invoiced 25 gives 5000 / 200 + 25 = 50.
          invoiceLine.setValue( "StatePercent", 
            ( amountExternal / ( performance / 100D ) ) + 
              invoiceLine.doubleValue( "AlreadyInvoicedPercent" ) );
        }
      }
    }
    else  if ( e.getActionCommand().equals( "OnChange_Hours" ) )
    {
      if ( invoiceLine.getState() != 0 )
      {
        Document oldLine = new Document( invoiceLine, true, false );
        oldLine.setNotifyOn( false );
        oldLine.reload();

        // Hours are compared after rounding both sides to 6 decimals, so a bare floating-point
        // difference from storage does not start a recalculation; only a real edit in Hours does.
        double hoursNow = invoiceLine.doubleValue( "Hours" );
        double hoursThen = oldLine.doubleValue( "Hours" );

        hoursNow = Value.round( hoursNow, 6 );
        hoursThen = Value.round( hoursThen, 6 );

        if ( hoursNow != hoursThen )
        {
          Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
          ComputationCache recalculateCache = projectile.getComputationCache();

          InvoiceLine invoiceLineUtil = new InvoiceLine( invoiceLine);
          invoiceLineUtil.calculateSelf( recalculateCache, true );
        }
      }
    }
    else  if ( e.getActionCommand().equals( "OnChange_ForeignCurrencyAmount"))
    {
      InvoiceLine.applyForeignCurrencyAmount( invoiceLine );
    }
    else if ( e.getActionCommand().equals( "ValidityChecking" ) )
    {
      MultiCurrency multiCurrency = MultiCurrency.getInstance( application );
      
      try
      {               
    	if ( invoiceLine.has( "ProjectCurrency" ) )
    	{
	    	// When the project currency is missing but an invoice is linked, the Invoice change is
	    	// fired again first, so the currency can be filled before the recalculation.
	    	if ( invoiceLine.get( "ProjectCurrency" ).isNull() && !invoiceLine.get( "Invoice" ).isNull() )
	    	{
	    		invoiceLine.notifyChange( "Invoice" );
	    	}
    	}
        multiCurrency.recalculate( invoiceLine );
      }
      catch ( DataNotFoundException ex )
      {
        application.getCurrentView().show( ex );
      }
      catch ( NoExchangeRateException ex )
      {
        application.getCurrentView().showError( ex.getMessage() );
      }
      
      valid( invoiceLine );
      
    }
    else if ( e.getActionCommand().equals( "AcceptChange" ) )
    {
      acceptChange( invoiceLine );
    }
    else if ( e.getActionCommand().equals( "AfterInsert" ) ) 
    {
     
    }    
    else if ( e.getActionCommand().equals( "BeforeUpdate" ) )
    {
      // The copy is made and reloaded before the edits below, so it holds the stored values to
      // compare with.
      Document oldLine = new Document( invoiceLine, true, false );
      oldLine.setNotifyOn( false );
      oldLine.reload();
      
      if ( invoiceLine.hasValue( "Percent" ) )
      {
      	String msg = null;
      	Document invoiceHeader = application.getDocument( 
      		invoiceLine.documentLinkValue( "Invoice" ) );
      	
      	Value invoiceLinesFromConfirmation = invoiceHeader.getProperty(
      		"BillingPeriod", "CreateInvoiceLinesFromConfirmationLinesSpecifiedByBilling" );
      	
      	if ( invoiceLinesFromConfirmation != null && invoiceLinesFromConfirmation.booleanValue() )
      	{
			 	// Partial billing from confirmation lines: the new percent is accepted only if the
			 	// partial amount fits in what the confirmation line has not yet invoiced. Example:
			 	// amount 10000, invoiced 7000, 20 % asks for 2000 and fits, 40 % asks for 4000 and
			 	// is turned back.
			 	Document confirmationLine = application.getDocument( 
			 		invoiceLine.documentLinkValue( "ConfirmationLine" ) );
		      

	      if ( invoiceHeader.stringValue( "BillingPeriod" ).equals( "Partial" ) 
	        && invoiceLine.hasValue( "Percent" ) )
	      {
	      
	        double remainingAmount = confirmationLine.doubleValue( "AmountExternal" ) -
	        	confirmationLine.doubleValue( "InvoiceAmount" );
	        double percent = invoiceLine.doubleValue( "Percent" );
	        double partialAmount = confirmationLine.doubleValue( "AmountExternal" ) * percent / 100D; 
	        
	        if ( remainingAmount >= partialAmount )
	        {
	          invoiceLine.setValue( "Percent", percent );
	          invoiceLine.setValue( "AmountExternal", partialAmount );
	        }
	        else
	        {
	          // Problem: Amount exceeds 100%
	          
	          invoiceLine.setValue( "Percent", oldLine.getValue( "Percent" ) );
	
	          if ( application.hasGui() )
	          {
	            msg = invoiceLine.getValue( "Description" ) + ": "
	              + application.getCaption( "Warning", 
	                  "invoice line amount exceeds 100%" );
	            application.getCurrentView().showDialog( new ViewDialog( 
	              (byte) 1, msg , null ) );
	          }
	        }
	      }
      	}
      }
      
      InvoiceLine.calculateUnitPrice( invoiceLine, false );

      InvoiceLine.manageEditFields( invoiceLine, oldLine, false );
      
      // A changed amount is flagged through putData so AfterUpdate recalculates and saves the
      // header.
      if ( oldLine.doubleValue( "AmountExternal" ) != 
        invoiceLine.doubleValue( "AmountExternal" ) )
      {
        application.putData( invoiceLine, invoiceLine );
      }

      try
      {
        DocumentLink invoiceLink = 
          invoiceLine.documentLinkValue( "Invoice" );
        // The invoice is read with access control off so rights can be set from it whatever the
        // user may read.
        invoiceLink.setAccessControl( false );
        Document invoice =
          application.getDocument( invoiceLink );

        if ( invoice.getValue( "Project" )
          .documentLinkValue() != null)
        {
          new InvoiceLine( invoiceLine).createRights( false );
        }
        
        new InvoiceLine( invoiceLine).adoptHeaderRights( false );
      }
      catch ( DataNotFoundException ex )
      {
        // ignore
      }
      catch ( DatastoreException ex )
      {
        application.log(ex);
      }
      catch ( AccessException e2 )
      {
      	application.log(e2);
      }
      
      ExternalJobPricing.setProjectCurrencyAmount( invoiceLine, false );
      
      setActivePosition( invoiceLine );
    }
    else  if ( e.getActionCommand().equals( "AfterUpdate" ) )
    {
      // The header work runs only when BeforeUpdate flagged a changed amount; the flag is removed
      // first so it fires once per change.
      if ( application.getData( invoiceLine ) != null )
      {
        application.removeData( invoiceLine );
        
        DocumentLink headerLink = invoiceLine.getValue( "Invoice" ).documentLinkValue();
        // Clearing the cached document makes getDocument fetch the header fresh instead of using a
        // stale copy.
        headerLink.setDocument( null );
        headerLink.setAccessControl( false );
        Document invoiceHeader = application.getDocument( headerLink );
        
        if ( !invoiceLine.getValue( "Source" ).isNull()
          && invoiceLine.documentLinkValue( "Source" ).getType().equals( "Project" )
          && invoiceHeader.stringValue( "BillingPeriod" ).equals( "Partial" ) )
        {
        	double partAmount = invoiceLine.doubleValue( "AmountExternal" );
        	double projectBudget = InvoiceHeader.getProjectBudget( invoiceHeader );
        	
        	// Only a positive budget is used, which avoids division by zero. Example: 2500 of a
        	// 10000 budget sets header Percent to 25.
        	if ( projectBudget > 0D )
        	{
        		double partPercent = partAmount / projectBudget * 100D;
        		
        		invoiceHeader.setValue( "Percent", new Value( partPercent ) );  
        	}       	
        }
        
        invoiceHeader.save( true );
      }
      
      GroupingPositionsUtils.updateGroupingDocs( invoiceLine );
    }
    else if ( e.getActionCommand().equals( "AfterDelete" ) )
    {
      if ( invoiceLine.getValue( "Invoice" ).documentLinkValue() != null )
      {
        try
        {
          String invoiceHeaderPropertyName = "InvoiceStatus";

          DocumentLink headerLink =
            invoiceLine.getValue( "Invoice" ).
            documentLinkValue();
          headerLink.setDocument( null );
          Document invoiceHeader = application.getDocument( headerLink );

          if ( invoiceHeader.hasValue ( invoiceHeaderPropertyName )
            && invoiceHeader.getValue ( invoiceHeaderPropertyName ) != null
            && !invoiceHeader.getValue ( invoiceHeaderPropertyName ).isNull()
            && !invoiceHeader.getValue( "BillingPeriod" ).isNull() )
          {
            // For these four billing periods the header totals are worked out again here from the
            // remaining lines; for all other periods the header is only reloaded and saved.
            if ( !invoiceHeader.stringValue( "BillingPeriod" ).equals( "Fixed" )
              && !invoiceHeader.stringValue( "BillingPeriod" ).equals( "Partial" )
              && !invoiceHeader.stringValue( "BillingPeriod" ).equals( "AmountInvoice" )
              && !invoiceHeader.stringValue( "BillingPeriod" ).equals( "Closing" ) ) 
            {
              invoiceHeader.reload();
              invoiceHeader.save ( true );
            }
            else
            {
              try
              {
                // Datastore actions are switched off while the header is saved and switched on
                // again on both paths, the error path included, so the save does not run the
                // header's own actions.
                application.getDatastore ( "Default" )
                .activateActions( false );

                DocumentLink vatLink = 
                  invoiceHeader.documentLinkValue( "ValueAddedTax" );

                Document vat = null;

                try
                {
                  vat = application.getDocument( vatLink );
                }
                catch ( DatastoreException ex )
                {
                  application.log( ex );
                }
                catch ( AccessException ex )
                {
                	application.log( ex );
                }
                
                double taxAmountDouble = 0D;
                
                // Without a readable VAT document the tax rate stays 0, so the total equals the
                // net sum.
                if ( vat != null )
                {
                    Value taxAmount = vat.getValue ( "TaxAmount" );
                    taxAmountDouble = taxAmount.doubleValue();
                }
                
                double invoiceLineSumDouble = 0D;
                double invoiceTotalDouble = 0D;

                ValueList invoiceLines = invoiceHeader.collectionValue 
                        ( "InvoiceLines" );

                for(int i = 0; i < invoiceLines.size(); i++)
                {
                	
                  Value lineKey = new Value(invoiceLines.get ( i )
                    .documentLinkValue() );

                  DocumentLink link = lineKey.documentLinkValue();
                  
                  
                  Document invoiceLineDoc = null;
                  try
                  {
                    invoiceLineDoc = application.getDocument( link );
                  }
                  catch ( DatastoreException ex )
                  {
                    application.log( ex );
                  }
                  catch ( AccessException ex )
                  {
                	application.log( ex );
                  }

                  // Lines that cannot be read are left out of the sum instead of stopping it.
                  if ( invoiceLineDoc != null )
                  {
                	    
                    double amount = invoiceLineDoc
                     .getValue ( "AmountExternal" ).doubleValue();

                    invoiceLineSumDouble = invoiceLineSumDouble + amount;
                	
                  }
                }      
                
                invoiceHeader.getValue ( "InvoiceAmount" )
                .setValue( new Value ( invoiceLineSumDouble ) );

                // TaxAmount is used as a percent rate. Example: net 1000 at 19 gives 1000 * 119 /
                // 100 = 1190.
                invoiceTotalDouble = invoiceLineSumDouble * 
                (  100 + taxAmountDouble ) / 100;

               invoiceHeader.getValue ( "InvoiceTotal" )
               .setValue( new Value ( invoiceTotalDouble ) );
 
               
               invoiceHeader.save ( true );

                application.getDatastore ( "Default" )
                 .activateActions( true );
              }
              catch ( Exception ex )
              {
                application.getDatastore ( "Default" )
                .activateActions( true );
                throw ( ex );
              }
            }
          }

          if ( invoiceHeader != null )
          {
        	  
            BillingUtils.markUnmarkTimes( invoiceLine, invoiceHeader, 
              false, true, false, false );
            
            
            
            BillingUtils.markUnmarkTimePeriods( invoiceLine, invoiceHeader, 
              false, true, false );

            
            BillingUtils.logBilling ( application, ActionListener_InvoiceLine.class
              .getSimpleName() + " Deleted " + invoiceLine.getDisplayName() );
          }
        }
        catch ( DataNotFoundException ex )
        {
          // ignore
        }
        catch ( DatastoreException ex )
        {
          application.log(ex);
        }
        catch ( AccessException ex )
        {
        	application.log(ex);
        }
      }
      
        if ( !invoiceLine.getValue( "Source" ).isNull() )
        {
          try
          {
            Document source = invoiceLine.followLink( "Source", false );          
            
            if ( source != null )
            {
              // The deleted line's reference is removed from its source.
              Position.setInvoiceInSource( source, null, true, invoiceLine );
            }
          }
          catch ( DatastoreException ex )
          {
            application.log( ex );
          }
        }

      // Unlink time tracking entries still referring to the deleted invoice line
        Query ttq = Query.create( false, DocumentType.TIME_BIT );
	    ttq.add( "InvoiceLine", "=",new Value( invoiceLine.createDocumentLink()) );
	    CollectionDocument faultyTTs = application.performQuery( ttq );
	    for (int t=0; t<faultyTTs.getDocumentCount(); ++t) {
	      Document ttDoc = faultyTTs.getDocument(t);
	      try  {
	        // Time entries still pointing at the deleted line lose their invoice links and are
	        // marked unbilled again; each one is handled alone, so one failed save does not stop
	        // the rest.
	        ttDoc.setValue( "InvoiceHeader", new Value( (byte) 8 ) );
	        ttDoc.setValue( "InvoiceLine", new Value( (byte) 8 ) );
	        ttDoc.setValue( "Billed", false );
	        ttDoc.save(true,false);
	        BillingUtils.logBilling ( application, BillingUtils.class.getSimpleName() 
            + "  >>> Corrected " + invoiceLine.getDisplayName() + " / " + ttDoc.getDisplayName() +"  <<<<");
	      }
	      catch( Exception ex ) {
	    	  application.log( ex );
	      }
	    }
    }
    else if ( e.getActionCommand().equals( "BeforeInsert" ) )
    {
      InvoiceLine.calculateUnitPrice( invoiceLine, true );
      
      InvoiceLine.setCostCenter( invoiceLine );
      InvoiceLine.setEmployee( invoiceLine );
      InvoiceLine.applyForeignCurrencyAmount( invoiceLine );

      try
      {
        DocumentLink invoiceLink = 
          invoiceLine.documentLinkValue( "Invoice" );
        Document invoice =
          application.getDocument( invoiceLink );

        if ( invoice.getValue( "Project" )
          .documentLinkValue() != null)
        {
          new InvoiceLine( invoiceLine).createRights( false );
        }
        
        new InvoiceLine( invoiceLine).adoptHeaderRights( false );
      }
      catch ( DataNotFoundException ex )
      {
        // ignore
      }
      catch ( DatastoreException ex )
      {
        application.log(ex);
      }
      catch ( AccessException e2 )
      {
      	application.log(e2);
      }
      
      Position.copyNote( invoiceLine );

      ExternalJobPricing.setProjectCurrencyAmount( invoiceLine, true );

      ILVUtils.setEffortKey( invoiceLine );
      
      PrintOutUtils.setPositionUnit( invoiceLine );
      InvoiceLine.manageEditFields( invoiceLine, null, true );
      
      // An empty customer position is filled from the confirmation line; a failure here is only
      // logged and does not block the insert.
      if ( invoiceLine.hasValue( "ConfirmationLine" )
      	&& !( invoiceLine.getValue( "ConfirmationLine" ).isNull())
      	
        && invoiceLine.hasValue( "CustomerPosition" )
        && invoiceLine.getValue( "CustomerPosition" ).isNull() )
      {
	        try
	        {
	          Document confLine = invoiceLine.followLink( "ConfirmationLine", false);
	          if ( confLine != null && !confLine.getValue( "CustomerPosition" ).isNull())
	        	{
	  			  invoiceLine.setValue( "CustomerPosition", 
	  				confLine.getValue( "CustomerPosition" ));
	        	}
	        }
	        catch( Exception ex )
	        {
	          application.log( ex );
	        }
      	}
      
      if( invoiceLine.hasValue( "BilledEffort" ) )
      {
    	  boolean billedEffort = false;
    	  // BilledEffort is true for lines without a source or with a job as source, and false for
    	  // every other kind of source.
    	  if( invoiceLine.getValue( "Source" ).isNull() )
    	  {
    		  billedEffort = true;
    	  }else
    	  {
    		  Value source = invoiceLine.get( "Source" );
    		  DocumentLink link = source.documentLinkValue();
    		  if( link != null && link.getType() != null && link.getType().equals( "Job" ) )
    		  {
    			  billedEffort = true;
    		  }
    	  }	    	  
    	  invoiceLine.setValue( "BilledEffort", billedEffort);
      }
      
      setActivePosition( invoiceLine );
    }
  }

  // ----------------------------------------------------------------------
  
  protected boolean valid( Document invoiceLine )
  {             
    InvoiceLine.manageEditFields( invoiceLine, null, true );
    
    if ( invoiceLine.getValue( "AmountExternalOriginal" ).isNull() ) 
    {
    	invoiceLine.setValue( "AmountExternalOriginal", 
    		invoiceLine.getValue( "AmountExternal" ));
    }
    
    Application application = invoiceLine.getApplication();

    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = validator.validate( invoiceLine );
    
    // acceptChange never sets a validity and always returns true, so this call has no effect on
    // the result.
    acceptChange( invoiceLine );

    if ( validity == null )
    {
      validity = invoiceLine.getValidity();
    }
    else
    {
      validity.add( invoiceLine.getValidity() );
    }
    
    // Check if costcentre of line is equal to costcentre of source (= foreignInvoiceLine) 
    if ( invoiceLine.isVisible( "CostCenter" )
    	&& !invoiceLine.getValue( "Source" ).isNull() 
        && !invoiceLine.getValue( "CostCenter" ).isNull() )
    {
    	DocumentLink sourceLink =
    		invoiceLine.documentLinkValue( "Source" );
    	
    	sourceLink.setAccessControl( false );
    	// Only foreign invoice lines as source are checked; a cost center that differs gives a
    	// warning at level 1.
    	if ( sourceLink.getDocumentType().equals( "ForeignInvoiceLine" ) )
    	{
	        try
	        {
	        	Document sourceDoc = application.getDocument( sourceLink );
	        	if ( sourceDoc != null 
	        		&& sourceDoc.isVisible( "CostCenter" ) 
	        		&& !sourceDoc.getValue( "CostCenter" ).isNull() 
	        		&& invoiceLine.getValue( "CostCenter" ).compareTo( 
	        			(byte) 1, sourceDoc.getValue( "CostCenter" ) ) )
	        	{
	        		if ( validity == null )
	                {
	                  validity = new DocumentValidity( invoiceLine, (byte) 1, null );
	                }
	                else
	                {
	                  validity.add( invoiceLine.getValidity() );
	                }
	        		validity.invalidateField( "CostCenter", (byte) 1, 
	        			"Cost center differs from that of foreign invoice line");
	        	}
	        }
	        catch ( DatastoreException ex )
	        {
	          application.log(ex);
	        }
	        catch ( AccessException e )
	        {
	          // Sourcelink not accessible, no Warning is displayed
	        }
    	}    	
    }

    if ( invoiceLine.getState() != 0 )
    {
      ConsultingModule consultingModule = 
        (ConsultingModule) application.getModule( "Consulting" );

      if ( consultingModule != null )
      {
        Document consultingConfig = 
          ( (DocumentBasedConsultingConfig) consultingModule.getConfig() ).getDocument();

        if ( consultingConfig.hasValue( "WarnExternalPriceAltering" )
          && consultingConfig.booleanValue( "WarnExternalPriceAltering" )
          && !invoiceLine.getValue( "Source" ).isNull() )
        {
          DocumentLink sourceLink = invoiceLine.documentLinkValue( "Source" );
          // Warns about a manual edit of a job line's amount only when Hours stayed the same; when
          // hours change, the amount was already recalculated. Both are compared after rounding to
          // 2 decimals.
          if ( sourceLink.getType().equals( "Job" ) )
          {
            Document original = new Document( invoiceLine );
            original.setNotifyOn( false );
            try
            {
              original.cloneFrom( invoiceLine, true, false );
              original.reload();
            }
            catch ( DatastoreException ex )
            {
              invoiceLine.getApplication().log( ex );
            }

            Value v0 = new Value( original.getValue( "AmountExternal" ) );
            v0.round( 2 ); 
            double amount0 = v0.doubleValue();
            
            Value v1 = new Value( invoiceLine.getValue( "AmountExternal" ) );
            v1.round ( 2 );
            double amount1 = v1.doubleValue();
            
            Value v2 = new Value ( original.getValue( "Hours" ) );
            v2.round ( 2 );
            double hours0 = v2.doubleValue();

            Value v3 = new Value( invoiceLine.getValue( "Hours" ) );
            v3.round ( 2 );
            double hours1 = v3.doubleValue();
                                    
            // warning: only if hours where not changed! Otherwise external price has already been recalculateCache automatically
            if ( amount0 != amount1 
            	&& 
            	hours0 == hours1 )
            {
              if ( validity == null )
                validity = new DocumentValidity( invoiceLine, (byte) 1, null );
              else
                validity.add( invoiceLine.getValidity() );
              validity.invalidateField( "AmountExternal", (byte) 1
                , "External amounts af positions based on jobs should not be edited" );
            }
          }
        }
      }      
    }

    // A negative amount on a manual line that is not rebate, preliminary-charge or rounding is set
    // back to 0 and reported at level 2.
    if ( invoiceLine.hasValue( "RebatePosition" )
      && !invoiceLine.booleanValue( "RebatePosition" ) 
      && invoiceLine.getValue( "Source" ).isNull()
      && !( invoiceLine.hasValue( "ChargingPreliminaryInvoice" ) 
        && invoiceLine.booleanValue( "ChargingPreliminaryInvoice" ) )
      && invoiceLine.doubleValue( "AmountExternal" ) < 0 
      && !( invoiceLine.hasValue( "RoundingPosition" )
        && invoiceLine.booleanValue( "RoundingPosition" ) ) )
    {
      if ( validity == null )
      {
        validity = new DocumentValidity( invoiceLine, 
          (byte) 2, null );
      }
      else
      {
        validity.add( invoiceLine.getValidity() );
      }
      invoiceLine.setValue( "AmountExternal", 0D );
      validity.invalidateField( "AmountExternal", (byte) 2,
        "Manually created postions must not be negative. Please create rebate position instead" );
    }
    
    // The check against the confirmation amount runs only while the invoice status is NO_INVOICE.
    Value state = invoiceLine.getLinked( "Invoice.InvoiceStatus" );
    if ( J.notNull( state ) && state.stringValue().equals( InvoiceStatus.NO_INVOICE.getName() ) )
    {
      // error message if invoiceline amount exceeds related confirmationline amount
      Projectile projectile = 
        (Projectile) application.getComponentOfType( Projectile.class );
      
      Document config = projectile.getCustomization( "Projectile" );
      
      if ( invoiceLine.hasValue( "ConfirmationLine" )
        && invoiceLine.hasValue( "AmountExternal" )         
        && J.notNull( invoiceLine.getValue( "ConfirmationLine" ) )
        && config.hasValue( "ShowWarningInvoiceLineAmountExceedsConfirmationLineAmount" )
        && config.booleanValue( "ShowWarningInvoiceLineAmountExceedsConfirmationLineAmount" ) )
      {
        try 
        {
          Document confirmationLine = 
            application.load( invoiceLine.getValue( "ConfirmationLine" )
            .documentLinkValue() );

          if ( confirmationLine.hasValue( "AmountExternal" ) 
            && J.notNull( confirmationLine.getValue( "AmountExternal" ) ) )
          {
            double invoiceLineAmountExternal = 
              invoiceLine.doubleValue( "AmountExternal" );

            double confirmationLineAmountExternal = 
              confirmationLine.doubleValue( "RemainingAmount" );
            
            // A RemainingAmount of 0 is treated as unset, and the full confirmation amount is used
            // instead.
            if ( confirmationLineAmountExternal == 0d )
            {
              confirmationLineAmountExternal = 
                confirmationLine.doubleValue( "AmountExternal" );
            }

            if ( invoiceLineAmountExternal > confirmationLineAmountExternal )
              invoiceLine.markError( "AmountExternal", new LocalizedString( "Validity" , 
                "The InvoiceLine Amount exceeds the Commission") );     
          }
        }
        catch ( DataNotFoundException e )
        {
          application.log( e );
        }
      }
    }

    // A validity was collected, so it is stored on the line and the line is reported as not valid.
    if ( validity != null )
    {
      invoiceLine.setValidity( validity );
      return false;
    }

    return true;
  }
  
  protected boolean acceptChange( Document invoiceLine )
  {
    DocumentValidity validity = null;
   
    if ( validity != null )
    {
      invoiceLine.setValidity( validity );
      return false;
    }
  
    return true;
  }
   
  /**
   * Works out ActivePosition: true when the line's confirmation has the same first key as the
   * header's. An unchanged confirmation keeps the stored flag.
   */
  private void setActivePosition( Document line )
  {
	  
	  // Lines without both fields are left unchanged.
	  if ( !line.hasValue( "Confirmations" )
  		|| !line.hasValue( "ActivePosition" ) )
  	  {      
  	    return;
  	  }
	  Application application = line.getApplication();
		  
	  try
	  {
		  
	    boolean active = false;
	      
	    if( !line.getValue( "Confirmations" ).isNull() )
	    {
	  	  DocumentLink lineConfirmationLink = 
	  		line.documentLinkValue( "Confirmations" );  
	  	  
	  	  boolean confirmationsChanged = true;
	  	  if ( line.getState() != 0 )
	        {
	          Document oldLine = new Document( line, true, false );
	          oldLine.setNotifyOn( false );
	          oldLine.reload();
	          
	          if ( !oldLine.getValue( "Confirmations" ).isNull() )
	          {
	        	DocumentLink lineConfirmationLinkOld = 
	        	 oldLine.documentLinkValue( "Confirmations" );
	        	
	        	String lineConfKey = Links.getFirstKey( 
	                  application, lineConfirmationLink );
	        	
	        	String lineConfKeyOld = Links.getFirstKey( 
	  	                  application, lineConfirmationLinkOld );
	        	
	        	// if confirmation did not alter
	        	if ( lineConfKey.trim().equals( lineConfKeyOld.trim() ) )
	        	{
	        		confirmationsChanged = false;
	        	}
	          }
	          
	          active = line.booleanValue( "ActivePosition" );
	        }
		        
	        if ( confirmationsChanged )
	        {
	          Document header = line.followLink( "Invoice", false );
	      
	          if ( header != null
		        && !header.getValue( "ConfirmationHeader" ).isNull() )
		      {
		      	
	        	DocumentLink headerConfirmationLink = header.documentLinkValue ( 
	              "ConfirmationHeader" );
	        	
	        	try 
	            {
	        		String lineConfKey = Links.getFirstKey( 
		                  application, lineConfirmationLink );
	        		
	        		String headerConfKey = Links.getFirstKey( 
			                  application, headerConfirmationLink );
	        		
	        		// When either key is null, active keeps its earlier value.
	        		if( !(lineConfKey == null) && !(headerConfKey == null) )
	        		{
	        			if ( lineConfKey.trim().equals( headerConfKey.trim() ) )
		        		{
		        			active = true;
		        		}
		        		else
		        		{
		        			active = false;
		        		}
	        		}
	            }
	            catch ( DataNotFoundException ex )
	            {
	              application.log(ex);
	            }
	        }
	      }
	  	 
	  	}
	    
	      
	     // Errors in the steps above are only logged; ActivePosition is then left as it was.
	     line.setValue( "ActivePosition", active );
	        
	    }
	    catch ( Exception ex )
	    {
	    	application.log(ex);
	    }        
	  }
   }
