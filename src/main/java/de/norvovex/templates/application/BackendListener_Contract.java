package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.pmkernel.ContractStatus;
import de.norvovex.project.Contract;
import de.norvovex.project.DirectProjectDependant;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class BackendListener_Contract
                extends DefaultTemplateActionListener {


  public void afterCreate( ActionEvent event, Document contract )
                  throws Exception {

    Application application = contract.getApplication();
    Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
    MultiCurrency multiCurrency = MultiCurrency.getInstance( application );

    ConfigDocument config = projectile.getConfig();
    if( config != null ) {


      String country = config.getCountry();
      if( !multiCurrency.getActive() && country != null ) {

        DocumentLink tax = projectile.getTax( country, new DateTime(), contract );
        if( tax != null ) {
          contract.setValue( "ValueAddedTax", tax );
        }
      }

      DocumentLink link = config.getCurrency();
      if( link != null ) {
        contract.setValue( "Currency", link );
      }

      // The status is only defaulted when the field exists and is empty.
      if( contract.hasValue( "ContractStatus" ) && contract.getValue( "ContractStatus" ).isNull() ) {
        contract.setValue( "ContractStatus", ContractStatus.NO_CONTRACT.toString() );
      }
    }

    if( !contract.getValue( "Customer" ).isNull() ) {

      Document customer = null;

      try {
        DocumentLink customerLink = contract.getValue( "Customer" ).documentLinkValue();
        customerLink.setAccessControl( false );
        customer = application.getDocument( customerLink );
      } catch( DatastoreException ex ) {
        application.handleException( ex );
      } catch( AccessException ex ) {
        application.handleException( ex );
      }

      // The customer's VAT overrides the country-based VAT set above.
      if( customer != null && customer.hasValue( "ValueAddedTax" ) && !customer.getValue( "ValueAddedTax" ).isNull() ) {
        Value vat = customer.getValue( "ValueAddedTax" );
        contract.setValue( "ValueAddedTax", vat );
      }

    }

  }



  public void onChange_Project( ActionEvent event, Document contract )
                  throws Exception {

    Application application = contract.getApplication();

    if( !contract.getValue( "Project" ).isNull() ) {
      Document project = null;
      DocumentLink projectLink = contract.getValue( "Project" ).documentLinkValue();
      projectLink.setAccessControl( false );
      try {
        project = application.getDocument( projectLink );
      } catch( DatastoreException ex ) {
        application.handleException( ex );
      } catch( AccessException ex ) {
        application.handleException( ex );
      }

      // Customer, Contact and OrderNumber are copied from the project only while the contract is
      // new. VAT and PaymentMode below are copied on every project change.
      if( contract.getState() == 0 ) {

        if( project != null ) {

          Value customer = project.getValue( "Customer" );
          Value orderNumber = null;
          if( project.hasValue( "OrderNumber" ) ) {
            orderNumber = project.getValue( "OrderNumber" );
          }

          // This overwrites the Customer even if the project's Customer is null.
          contract.setValue( "Customer", customer );

          // The property defaults to true, so the Contact is copied unless it is switched off.
          if( contract.getProperty( "Contact", "SetContactFromProject", new Value( true ) ).booleanValue() ) {
            contract.setValue( "Contact", project.getValue( "Contact" ) );
          }

          if( orderNumber != null && contract.hasValue( "OrderNumber" ) ) {
            contract.setValue( "OrderNumber", orderNumber );
          }

        }
      }

      if( project != null && !project.getValue( "Customer" ).isNull() ) {

        Document customerDoc = null;

        try {
          DocumentLink customerLink = project.getValue( "Customer" ).documentLinkValue();
          customerLink.setAccessControl( false );
          customerDoc = application.getDocument( customerLink );
        } catch( DatastoreException ex ) {
          application.handleException( ex );
        } catch( AccessException ex ) {
          application.handleException( ex );
        }

        if( customerDoc != null ) {
          if( customerDoc.hasValue( "ValueAddedTax" ) && !customerDoc.getValue( "ValueAddedTax" ).isNull() ) {
            Value vat = customerDoc.getValue( "ValueAddedTax" );
            contract.setValue( "ValueAddedTax", vat );
          }

          if( customerDoc.hasValue( "PaymentMode" ) && !customerDoc.getValue( "PaymentMode" ).isNull() ) {
            contract.setValue( "PaymentMode", customerDoc.getValue( "PaymentMode" ) );
          }
        }

      }

    }

    // LocalCurrency follows the project. recalculate runs after it so the amounts use the new
    // currency.
    if( contract.has( "LocalCurrency" ) ) {
      contract.setValue( "LocalCurrency", MultiCurrency.getLocalCurrency( application, contract.documentLinkValue( "Project" ) ) );
    }

    MultiCurrency multiCurrency = MultiCurrency.getInstance( application );

    multiCurrency.recalculate( contract );

  }



  public void alterProjects( Document contract )
                  throws Exception {

    Application application = contract.getApplication();

    if( contract.hasValue( "Projects" ) ) {

      Document alterProject = null;

      // A stored contract pushes values to the project only when a tracked field or the Project
      // link changed. A new contract always pushes them.
      if( contract.getState() != 0 ) {

        Document oldContract = contract.getDocumentBeforeUpdate();

        if( oldContract != null ) {
          if( hasChanged( contract, oldContract ) ) {
            alterProject = contract.followLink( "Project", false );
          } else {

            Value oldProject = oldContract.getValue( "Project" );
            Value project = contract.getValue( "Project" );

            if( !oldProject.compareTo( (byte) 0, project ) ) {
              alterProject = contract.followLink( "Project", false );
            }

          }
        } else {
          alterProject = contract.followLink( "Project", false );

        }
      } else {
        alterProject = contract.followLink( "Project", false );
      }

      if( alterProject != null ) {

        try {

          boolean changed = false;
          // ValueAddedTax is always overwritten on the project. InvoicePeriod is only filled when
          // it is empty.
          if( alterProject != null && alterProject.hasValue( "InvoicePeriod" ) && !contract.getValue( "Period" ).isNull()
                          && !contract.getValue( "ValueAddedTax" ).isNull() ) {
            Value period = contract.getValue( "Period" );
            Value tax = contract.getValue( "ValueAddedTax" );

            if( alterProject.getValue( "InvoicePeriod" ).isNull() ) {
              alterProject.setValue( "InvoicePeriod", period );
            }

            alterProject.setValue( "ValueAddedTax", tax );
            changed = true;
          }

          if( alterProject.hasValue( "DateFirstInvoice" ) && contract.hasValue( "DateFirstInvoice" ) && !contract.getValue( "DateFirstInvoice" ).isNull() ) {
            alterProject.setValue( "DateFirstInvoice", contract.getValue( "DateFirstInvoice" ) );
            changed = true;
          }

          if( contract.hasValue( "ExpensePercentTime" ) && alterProject.hasValue( "ExpensePercentTime" ) ) {
            alterProject.setValue( "ExpensePercentTime", contract.getValue( "ExpensePercentTime" ) );
            alterProject.setValue( "ExpenseTimeYes", contract.getValue( "ExpenseTimeYes" ) );
            alterProject.setValue( "ExpensePercentFI", contract.getValue( "ExpensePercentFI" ) );
            alterProject.setValue( "ExpenseFIYes", contract.getValue( "ExpenseFIYes" ) );
            alterProject.setValue( "ExpensePercentContract", contract.getValue( "ExpensePercentContract" ) );
            alterProject.setValue( "ExpenseContractYes", contract.getValue( "ExpenseContractYes" ) );
            changed = true;
          }

          if( changed ) {
            // The project is saved only when something was copied. Failures are logged and not
            // rethrown, so the contract save goes on.
            alterProject.save( true, false );
          }

        } catch( Exception ex ) {
          application.log( ex );
        }

      }

    }

  }



  public void copyLinesFromOffer( Document contract ) {

    Application application = contract.getApplication();
    Document oldContract = contract.getDocumentBeforeUpdate();

    // Lines are copied only when an Offer is set, no lines exist yet, and the Offer is new or was
    // changed. This keeps a repeated update from making duplicates.
    if( J.notNull( contract.getValue( "Offer" ) )
          && J.isNull( contract.getValue( "ContractOfferLines" ) )
          && ( oldContract == null || !oldContract.getValue( "Offer" ).equals( contract.getValue( "Offer" ) ) ) ) {

      try {

        Document offer = contract.followLink( "Offer", false );
        if( offer != null && J.notNull( offer.getValue( "OfferLines" ) ) ) {

          ValueList offerLinesValues = offer.collectionValue( "OfferLines" );

          for( Value offerLinesValue : offerLinesValues ) {

            Document offerLine = application.load( offerLinesValue.documentLinkValue() );
            Document contractOfferLine = application.createDocument( "ContractOfferLine" );

            for( int i = 0; i < offerLine.size(); i++ ) {
              String fieldName = offerLine.getName( i );
              // Key fields are skipped, so each copy keeps its own identity. Contract is set after
              // the loop so an offer field cannot override it.
              if( contractOfferLine.hasValue( fieldName ) && !contractOfferLine.isKey( fieldName ) ) {
                contractOfferLine.setValue( fieldName, offerLine.getValue( fieldName ) );
              }
            }

            contractOfferLine.setValue( "Contract", contract.createDocumentLink() );
            contractOfferLine.save( true, false );
          }
        }
      } catch( DataNotFoundException e ) {
        application.log( e );
      } catch( AccessException e ) {
        application.log( e );
      } catch( DatastoreException e ) {
        application.log( e );
      } catch( ApplicationException e ) {
        application.log( e );
      }

    }
  }



  public void onChange_ValueAddedTax( ActionEvent event, Document document )
                  throws Exception {

    MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );

    multiCurrency.recalculate( document );

  }



  public void onChange_NetContractAmount( ActionEvent event, Document document )
                  throws Exception {

    MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );

    multiCurrency.recalculate( document );

  }



  public void onChange_ContractCurrency( ActionEvent event, Document document )
                  throws Exception {

    MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );

    multiCurrency.recalculate( document );

  }



  public void onChange_Amount( ActionEvent event, Document contract )
                  throws Exception {
    normalizeByYear( contract );
  }



  public void onChange_NormalizedByYear( ActionEvent event, Document contract )
                  throws Exception {
    normalizeByYear( contract );
  }



  public void beforeInsert( ActionEvent event, Document contract )
                  throws Exception {
    normalizeByYear( contract );
    updateContractPeriods( contract );

    if( J.notNull( contract.getValue( "Project" ) ) ) {
      new DirectProjectDependant( contract ).createRights( true );
    }

  }



  public void afterInsert( ActionEvent event, Document contract )
                  throws Exception {
    alterProjects( contract );
  }



  public void beforeUpdate( ActionEvent event, Document contract )
                  throws Exception {

    normalizeByYear( contract );
    updateContractPeriods( contract );

    if( J.notNull( contract.getValue( "Project" ) ) ) {
      new DirectProjectDependant( contract ).createRights( true );
    }

  }



  public void afterUpdate( ActionEvent event, Document contract )
                  throws Exception {

    alterProjects( contract );

    if( contract.hasValue( "ContractOfferLines" ) && contract.getProperty( "ContractOfferLines", "CopyLinesFromOffer", new Value( false ) ).booleanValue() ) {
      copyLinesFromOffer( contract );
    }

    Value protect = contract.getProperty( "Status", "ProtectClosedContracts" );
    if( protect != null && !protect.isNull() && protect.booleanValue() ) {

      if( contract.stringValue( "Status" ).equals( "Closed" ) ) {
        contract.rightsChanged();
      }

    }

  }



  public void onChange_Period( ActionEvent event, Document contract )
                  throws Exception {
    normalizeByYear( contract );
  }


  public void onChange_Duration( ActionEvent event, Document contract ) {

    // DateEnd is only derived when it was not edited in the same change. Example: begin Jan 15
    // plus 12 months minus 1 day gives Jan 14 of the next year.
    if( !contract.getValue( "DateEnd" ).hasChanged() ) {

      DateTime date = contract.dateValue( "DateBegin" );
      if( date != null ) {
        int duration = contract.intValue( "Duration" );
        date.add( 2, duration );
        date.add( 5, -1 );
        contract.setValue( "DateEnd", new Value( date ) );
      }

    }

  }



  @Override
  public boolean validityChecking( ActionEvent event, Document document ) {

    Application application = document.getApplication();

    DocumentValidator validator = new DocumentValidator();
    DocumentValidity validity = validator.validate( document );

    // look, if there are other valid contracts for the containing
    // project
    //
    if( document.getState() == 0 && !document.getValue( "Project" ).isNull() ) {

      Document otherContract = Contract.checkOtherContractsForProject( document );
      if( otherContract != null ) {

        DocumentLink projectLink = document.documentLinkValue( "Project" );
        // A new validity starts at level 2 here. Otherwise the document's own validity is merged
        // in before the Project field is marked.
        if( validity == null ) {
          validity = new DocumentValidity( document, (byte) 2, null );
        } else {
          validity.add( document.getValidity() );
        }

        String message = new LocalizedString( "Validity", "There is already another valid contract for project $0 : $1", application.getCaption( projectLink ),
                        otherContract.getDisplayName() ).toString( application );
        validity.invalidateField( "Project", (byte) 2, message );

      }

    }

    // get position values
    //
    if( document.collectionValue( "Positions" ).size() != 0 ) {

      // With positions, Amount is always the sum of their AmountExternal values. Positions that
      // cannot be read for access reasons add nothing and raise no message.
      double amount = 0;
      ValueList positions = document.collectionValue( "Positions" );
      for( int i = 0; i < positions.size(); i++ ) {
        DocumentLink position = positions.get( i ).documentLinkValue();
        position.setAccessControl( false );
        try {
          Document positionDoc = application.getDocument( position );
          amount += positionDoc.doubleValue( "AmountExternal" );
        } catch( AccessException ex ) {

        } catch( DatastoreException ex ) {
          application.log( ex );
        }
      }

      document.setValue( "Amount", amount );

      double taxAmountDouble = 0;
      DocumentLink link = document.documentLinkValue( "ValueAddedTax" );
      Document vat = null;
      try {
        vat = application.getDocument( link );

        Value taxAmount = vat.getValue( "TaxAmount" );

        taxAmountDouble = taxAmount.doubleValue();

        // Example: amount 200 at TaxAmount 19 gives 200 * 1.19 = 238. The result is rounded to 6
        // decimals.
        double sum = amount * ( ( 100.0 + taxAmountDouble ) / 100 );
        sum = Value.round( sum, 6 );

        document.setValue( "AmountTotal", sum );
      } catch( DatastoreException ex ) {
        application.handleException( ex );
      } catch( AccessException ex ) {
        application.handleException( ex );
      }

    } else {

      double net = document.doubleValue( "Amount" );
      double gros = document.doubleValue( "AmountTotal" );
      double vat = 0.0;
      Value vatNow = document.getValue( "ValueAddedTax" );
      // vatOriginal starts as the current value. It is only replaced by the stored value when the
      // document is already in the database.
      Value vatOriginal = document.getValue( "ValueAddedTax" );

      // get the tax rate
      try {
        Document vatDocument = application.getDocument( document.documentLinkValue( "ValueAddedTax" ) );
        if( vatDocument != null ) {
          vat = vatDocument.doubleValue( "TaxAmount" );
        }
      } catch( Exception ex ) {
        application.handleException( ex );
      }

      // For a stored document these defaults are replaced from the database below. If the reload
      // fails, they stay equal to the current values, so no change is seen.
      double netOld = net;
      double grosOld = gros;

      // get old values from DB
      try {
        if( document.getState() != 0 ) {
          // A fresh Document is cloned from the current one and reloaded, so its Amount,
          // AmountTotal and ValueAddedTax hold the stored values, not the edited ones.
          Document olddocument = new Document( document );
          olddocument.cloneFrom( document, true, false, false );
          olddocument.reload();
          netOld = olddocument.doubleValue( "Amount" );
          grosOld = olddocument.doubleValue( "AmountTotal" );
          vatOriginal = olddocument.getValue( "ValueAddedTax" );
        } else {
          // A new document counts as changed whenever its amounts are non-zero.
          netOld = 0.0;
          grosOld = 0.0;
        }
      } catch( DatastoreException ex ) {
        application.log( ex );
      }

      // Exact double comparison. Any difference, even in the last bit, counts as a change and
      // picks the branch below.
      boolean netChanged = !( net == netOld );
      boolean grosChanged = !( gros == grosOld );
      boolean vatChanged = !vatOriginal.compareTo( (byte) 0, vatNow );

      // Net wins when both net and gross changed. Example: net 100 at 19 gives AmountTotal 119.
      // The net > 0 guard lets a zero or negative net fall through, so gross drives net.
      if( ( netChanged == true || vatChanged == true ) && net > 0 ) {
        double sum = net * ( 100.0 + vat ) / 100.0;
        sum = Value.round( sum, 6 );
        document.setValue( "AmountTotal", sum );
      } else if( grosChanged == true || vatChanged == true ) {

        // Backward calculation from gross. Example: gross 119 at 19 gives Amount 100. If vat is
        // -100, this divides by zero.
        double sum = gros * 100.0 / ( 100.0 + vat );
        sum = Value.round( sum, 6 );

        document.setValue( "Amount", sum );

      }

    }

    // multicurrency check
    validity = MultiCurrencyUtils.checkProjectCurrencyChange( document, validity );

    if( document.hasValue( "ExtraodinaryDismissal" ) && document.booleanValue( "ExtraodinaryDismissal" ) ) {

      if( validity == null ) {
        validity = new DocumentValidity( document, (byte) 1, null );
      } else {
        validity.add( document.getValidity() );
      }

      String message = new LocalizedString( "Validity", "Please check whether renewal contract end matches contract in case of extraordinary termination" ).toString( application );
      validity.invalidateField( "ContractEnd", (byte) 1, message );

    }

    // This result is ignored. Only the validity gathered so far decides the return value.
    acceptChange( event, document );

    // Any non-null validity, even one holding only a level 1 hint, makes this method return false.
    if( validity == null ) {
      validity = document.getValidity();
    } else {
      validity.add( document.getValidity() );
    }

    if( validity != null ) {
      document.setValidity( validity );
      return false;
    }

    return true;

  }



  /**
   * validity is never set here, so this always returns true.
   */
  public boolean acceptChange( ActionEvent event, Document document ) {

    DocumentValidity validity = null;

    if( validity != null ) {
      document.setValidity( validity );
      return false;
    }

    return true;

  }



  protected void normalizeByYear( Document contract )
                  throws DataNotFoundException, NoExchangeRateException {

    Application application = contract.getApplication();

    if( !contract.getValue( "Period" ).isNull() ) {

      DateTime today = application.now();
      today.setMidnight( false );

      // Calendar field 2 is month and field 5 is day-of-month, as in java.util.Calendar. Together
      // they set the span from January 1 to December 31 of the current year.
      DateTime beginYear = new DateTime( today );
      beginYear.set( 2, 0 );
      beginYear.set( 5, 1 );

      DateTime endYear = new DateTime( today );
      endYear.set( 2, 11 );
      endYear.set( 5, 31 );
      endYear.setMidnight( true );

      // Actions are off while the temporary Contract is created, so its creation does not fire
      // listeners such as this class's afterCreate. They must be switched back on before anything
      // can throw, or they stay off.
      application.getDatastore( "Default" ).activateActions( false );

      Document tempContract = application.create( "Contract" );
      tempContract.setValue( "Period", contract.getValue( "Period" ) );
      tempContract.setValue( "DateBegin", beginYear );
      tempContract.setValue( "DateEnd", endYear );

      application.getDatastore( "Default" ).activateActions( true );

      double periods = 0.0;

      // Weekly periods are counted from days. Example: 364 days / 7 = 52.0 periods per year.
      if( tempContract.stringValue( "Period" ).equals( "Weekly" ) ) {

        int days = (int) beginYear.daysTill( endYear );

        periods = days / 7.0;

      } else {
        periods = Contract.calculatePeriods( tempContract );
      }

      boolean yearlyAmountEnabled = false;
      Value enabled = contract.getProperty( "NormalizedByYear", "Enabled" );
      if( enabled != null ) {
        yearlyAmountEnabled = enabled.booleanValue();
      }

      // Without the Enabled property, NormalizedByYear is always derived from Amount and never the
      // other way round.
      if( !yearlyAmountEnabled ) {
        
        double amount = contract.doubleValue( "Amount" );
        contract.setValue( "NormalizedByYear", amount * periods );
      
      } else {

        Document beforeUpdate = null;
        if( contract.getState() != 0 ) {
          beforeUpdate = new Document( contract );
          beforeUpdate.cloneFrom( contract, true, false, false );
          try {
            beforeUpdate.reload();
          } catch( DatastoreException ex ) {}
        }

        
        boolean amountChanged = false;
        // A new contract, or a stored one whose reload failed, is treated as new here. Amount wins
        // over NormalizedByYear when both are set.
        if( beforeUpdate == null ) {

          if( !contract.getValue( "Amount" ).isNull() ) {
            double amount = contract.doubleValue( "Amount" );
            contract.setValue( "NormalizedByYear", amount * periods );
          } else if( !contract.getValue( "NormalizedByYear" ).isNull() ) {
            double yearlyAmount = contract.doubleValue( "NormalizedByYear" );
            if( periods > 0 ) {
              // Reverse direction, rounded to 2 decimals. Example: yearly 1200 over 12 periods
              // gives 100.00. With zero periods, Amount is left as it is.
              contract.setValue( "Amount", Value.round( yearlyAmount / periods, 2 ) );
              amountChanged = true;
            }
          }

        } else {

          Value amountNow = contract.getValue( "Amount" );
          Value yearlyAmountNow = contract.getValue( "NormalizedByYear" );
          Value periodNow = contract.getValue( "Period" );

          Value amountThen = beforeUpdate.getValue( "Amount" );
          Value yearlyAmountThen = beforeUpdate.getValue( "NormalizedByYear" );
          Value periodThen = beforeUpdate.getValue( "Period" );

          // Amount drives the yearly value only if it is positive and either Amount or Period
          // changed. Otherwise a change in the yearly value or Period drives Amount.
          if( amountNow.doubleValue() > 0 && ( amountNow.compareTo( (byte) 1, amountThen ) || periodNow.compareTo( (byte) 1, periodThen ) ) ) {
            double amount = contract.doubleValue( "Amount" );
            contract.setValue( "NormalizedByYear", amount * periods );
          } else if( yearlyAmountNow.compareTo( (byte) 1, yearlyAmountThen ) || periodNow.compareTo( (byte) 1, periodThen ) ) {

            double yearlyAmount = contract.doubleValue( "NormalizedByYear" );

            if( periods > 0 ) {
              contract.setValue( "Amount", Value.round( yearlyAmount / periods, 2 ) );
              amountChanged = true;
            }

          }

        }

        // AmountTotal is recomputed only when Amount was derived here. A missing tax document
        // falls to handleException, and AmountTotal keeps its value.
        if( amountChanged ) {

          double amount = contract.doubleValue( "Amount" );

          double taxAmountDouble = 0;
          DocumentLink link = contract.documentLinkValue( "ValueAddedTax" );
          Document vat = null;
          try {
            vat = application.getDocument( link );

            Value taxAmount = vat.getValue( "TaxAmount" );

            taxAmountDouble = taxAmount.doubleValue();

            double sum = amount * ( ( 100.0 + taxAmountDouble ) / 100 );
            sum = Value.round( sum, 6 );

            contract.setValue( "AmountTotal", sum );
          } catch( DatastoreException ex ) {
            application.handleException( ex );
          } catch( AccessException ex ) {
            application.handleException( ex );
          }

        }

      }

      // recalculate runs first, so NetContractAmount and LocalAmount are current before they are
      // multiplied by periods.
      if( contract.has( "YearlyContractAmount" ) && contract.has( "NetContractAmount" ) && contract.has( "YearlyLocalAmount" ) && contract.has( "LocalAmount" ) ) {

        MultiCurrency multiCurrency = MultiCurrency.getInstance( application );

        multiCurrency.recalculate( contract );

        contract.setValue( "YearlyContractAmount", periods * contract.doubleValue( "NetContractAmount" ) );
        contract.setValue( "YearlyLocalAmount", periods * contract.doubleValue( "LocalAmount" ) );

      }

    }

    if( contract.hasValue( "OverAllAmount" ) ) {

      // Integer periods over the contract's own dates, not the calendar year used above.
      int periods = Contract.calculatePeriods( contract );
      double result = periods * contract.doubleValue( "Amount" );
      if( contract.hasValue( "InvoiceVolume" ) ) {
        result += contract.doubleValue( "InvoiceVolume" );
      }
      contract.setValue( "OverAllAmount", result );

    }

  }



  /**
   * updates dates for contract periods if all needed numbers are inserted.
   */
  private void updateContractPeriods( Document contract ) {

    // in renewal setup
    if( contract.hasValue( "InitialPeriod" ) && contract.hasValue( "RenewalPeriod" ) && contract.hasValue( "ExtraodinaryDismissal" ) ) {

      // calculate initial period end
      if( !contract.getValue( "InitialPeriod" ).isNull() && !contract.getValue( "ContractBegin" ).isNull() && contract.getValue( "ExtendPeriodBy" ).isNull() ) {

        // An ExtendPeriodBy value blocks this step, so an extended contract keeps its
        // InitialPeriodEnd.
        int initPeriodMonths = contract.intValue( "InitialPeriod" );
        DateTime contractBegin = contract.dateValue( "ContractBegin" );

        DateTime initialPeriodEnd = new DateTime( contractBegin );
        initialPeriodEnd.add( 2, initPeriodMonths );
        initialPeriodEnd.add( 5, -1 );

        contract.setValue( "InitialPeriodEnd", initialPeriodEnd );

        if( !contract.booleanValue( "ExtraodinaryDismissal" ) ) {
          contract.setValue( "DateEnd", initialPeriodEnd );
          contract.setValue( "ContractEnd", initialPeriodEnd );
        }

      }

      // calculate renewal period end
      if( !contract.getValue( "RenewalPeriod" ).isNull() && !contract.getValue( "InitialPeriodEnd" ).isNull() ) {
        int renewalPeriodMonths = contract.intValue( "RenewalPeriod" );
        DateTime initialPeriodEnd = contract.dateValue( "InitialPeriodEnd" );

        DateTime renewalPeriodDate = new DateTime( initialPeriodEnd );
        renewalPeriodDate.add( 5, 1 );

        if( contract.hasValue( "ExtendPeriodBy" ) && ( !contract.getValue( "ExtendPeriodBy" ).isNull() ) ) {
          int extendedBy = contract.intValue( "ExtendPeriodBy" );
          // Example: a renewal of 12 months with ExtendPeriodBy 2 gives 12 + 24 = 36. The result
          // is not used below.
          renewalPeriodMonths = renewalPeriodMonths + renewalPeriodMonths * extendedBy;

        }

        contract.setValue( "RenewalPeriodDate", renewalPeriodDate );

        // With extraordinary dismissal, the end falls back to the initial period end only if no
        // ContractEnd was entered.
        if( contract.getValue( "ContractEnd" ).isNull() ) {
          if( contract.booleanValue( "ExtraodinaryDismissal" ) ) {
            contract.setValue( "ContractEnd", initialPeriodEnd );
            contract.setValue( "DateEnd", initialPeriodEnd );
          }
        }

      } else {
        // ContractEnd is set to a Value built from byte 4 whenever RenewalPeriod or
        // InitialPeriodEnd is empty.
        contract.setValue( "ContractEnd", new Value( (byte) 4 ) );
      }

    }

    // in figures setup
    if( contract.hasValue( "TotalNet" ) && contract.hasValue( "MigrationpiBU" ) && contract.hasValue( "TotalCapacity" ) && contract.hasValue( "CMRR" ) ) {

      contract.recalculateFigure( "TotalNet", new FigureAgeDefinition( 0.0 ), false, true, true );

      double totalNet = contract.doubleValue( "TotalNet" );
      double migra = contract.doubleValue( "MigrationpiBU" );

      double total = ( totalNet + migra );

      contract.setValue( "TotalCapacity", total );

      double yearly = contract.doubleValue( "NormalizedByYear" );

      // Example: a NormalizedByYear of 24000 gives CMRR 2000 per month.
      contract.setValue( "CMRR", yearly / 12 );

    }

  }



  /**
   * Fields are checked only when the contract has them. Any difference sets the result, even if
   * the field was not copied to the project.
   */
  private boolean hasChanged( Document contract, Document oldContract ) {

    boolean changed = false;

    List<String> changeFields = new ArrayList<String>();
    changeFields.add( "Period" );
    changeFields.add( "ValueAddedTax" );
    changeFields.add( "ExpensePercentTime" );
    changeFields.add( "ExpenseTimeYes" );
    changeFields.add( "ExpensePercentFI" );
    changeFields.add( "ExpenseFIYes" );
    changeFields.add( "ExpensePercentContract" );
    changeFields.add( "ExpenseContractYes" );

    for( String field : changeFields ) {

      if( contract.hasValue( field ) ) {

        Value oldValue = oldContract.getValue( field );
        Value newValue = contract.getValue( field );

        if( !oldValue.compareTo( (byte) 0, newValue ) ) {
          changed = true;
        }
      }
    }

    return changed;

  }

}
