package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.project.Action;
import de.norvovex.project.OfferHeader;
import de.norvovex.project.OfferLine;
import de.norvovex.project.Project;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Calendar;

//////////////////////////////////////////////////////////////////////////////

/**
 * This class is delegated to react on events on a document of type
 * OfferHeader.
 */
public class BackendListener_OfferHeader implements ExtendedActionListener
{

   //---------------------------------------------------------------------------
   //  actionPerformed
   //---------------------------------------------------------------------------
   /**
    * This listener is called, if an action of this document is performed.
    *
    */
   public void actionPerformed( ActionEvent e )
      throws Exception
   {
      Document document = (Document) e.getSource();
      Application application = document.getApplication();

      if (e.getActionCommand().equals( "AfterCreate" )) {

         Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
         Document user = projectile.getUser();
         //user could be null
         if(user != null) {
            // Without a logged-in user the employee field stays as created.
            document.setValue("Employee", new DocumentLink(user));
         }

         // created offers are by default no offers
         document.setValue( "OfferStatus", new Value( OfferStatus.NO_OFFER.toString() ) );

         //set offer date to today
         if (document.get("OfferDate").isNull()) {
            document.setValue("OfferDate", application.getLocalTime().today());
         }
         // if value added tax is null. set it to default vat
         if (document.get("ValueAddedTax").isNull()) {
            // get COntext Config Doc
            ConfigDocument config = projectile.getConfig();
            if (config != null) {
               // get country code of config
               String country = config.getCountry();
               if (country != null) {
                  // get default VAT for country of config
                  DocumentLink tax = projectile.getTax(country, application.now(), document);
                  if (tax != null) {
                     // if not null set VAT Default
                     document.setValue("ValueAddedTax", tax);
                  }
               }
            }
         }

         Document projectileConfig = projectile.getCustomization( "Projectile" );
         // A value of 0 or less leaves ValidUntilDate untouched.
         if ( projectileConfig !=null
              && projectileConfig.hasValue( "OfferValidityInDays" )
              && projectileConfig.intValue( "OfferValidityInDays" )>0  )
         {
                DateTime now = new DateTime();
                int addDays = projectileConfig.intValue( "OfferValidityInDays" );
                // The validity is counted from the current time, not from OfferDate. With 30
                // configured days, an offer created now is valid for 30 days from now.
                now.add(Calendar.DAY_OF_YEAR , addDays);

                if( document.hasValue( "ValidUntilDate" ) )
                   document.setValue( "ValidUntilDate", now );
         }

         // pre-fill dates from the planned project end
         if (!document.getValue("Project").isNull()) {
            // DeliveryDate
            if (document.hasValue("DeliveryDate")) {
               if (document.getValue("DeliveryDate").isNull()) {
                  // A delivery date that is already set is kept. Only an empty one takes the
                  // planned project end.
                  document.setValue("DeliveryDate", document.getLinked("Project.ProjectEndDatePlanning"));
               }
            }

            // Accounting
            if (document.hasValue("AccountingBegin")) {
               if (document.getValue("AccountingBegin").isNull()) {
                  document.setValue("AccountingBegin", document.getLinked("Project.ProjectEndDatePlanning"));
               }
            }
         }

      }

      else if (e.getActionCommand().equals( "BeforeInsert" )) {

         if (document.get("Project").documentLinkValue() != null) {
            try {
               // Rights are rebuilt only when a project is linked. A missing document is ignored
               // silently, and other datastore errors are logged without stopping the insert.
               new OfferHeader( document ).createRights( false );
            }
            catch (DataNotFoundException ex) {
            }
            catch (DatastoreException ex) {
               application.log( ex );
            }
            Value autoNumberBeforeInsert = document.getProperty("Description", "AutoNumberBeforeInsert");
            // Numbering runs only when the Description field explicitly asks for it before insert.
            // A missing property means no numbering.
            if (!J.isNull(autoNumberBeforeInsert) && autoNumberBeforeInsert.booleanValue()) {
                document.autoNumber("Description");
            }
         }
      }
      else if (e.getActionCommand().equals( "BeforeUpdate" )) {
         if (document.get("Project").documentLinkValue() != null) {
            try {
               // Rights are rebuilt on every update with a project, so a changed project link is
               // reflected before saving.
               new OfferHeader( document ).createRights( false );
            }
            catch (DataNotFoundException ex) {
            }
            catch (DatastoreException ex) {
               application.log( ex );
            }
         }
         if(document.hasValue("LastChangeCRM")) {
            document.setValue("LastChangeCRM", new Value(application.getLocalTime().now() ));
         }
      }

      else if (e.getActionCommand().equals( "OnChange_Project" ))
      {
         Value vat = null;
         if (document.get("Project").documentLinkValue() != null) {

            //
            // 1. Set ValueAddedTax
            //
            Document project = null;
            try {
               DocumentLink projectLink = (DocumentLink)document.get("Project").documentLinkValue();
               // Access control is switched off on the link so the project loads even when the
               // current user has no right to read it.
               projectLink.setAccessControl(false);
               project = application.getDocument( projectLink);
            }
            catch (DatastoreException ex) {
               application.log( ex );
            } catch (AccessException ex) {
               application.log( ex );
            }
            if (project != null) {
               //get the value added tax related to customer, if there is one
               if (project.get("Customer")!= null && !project.get("Customer").isNull()) {
                  Document customer = null;
                  try {
                     DocumentLink projectLink = (DocumentLink)project.get("Customer").documentLinkValue();
                     // This uses the same access bypass as for the project, so a customer VAT is
                     // found regardless of the user's rights.
                     projectLink.setAccessControl(false);
                     customer = application.getDocument( projectLink);
                  }
                  catch (DatastoreException ex) {
                     application.log( ex );                  } catch (AccessException ex) {
                     application.log( ex );
                  }
                  //there is a customer with a vat, take it over
                  if(customer != null && customer.hasValue("ValueAddedTax") && !customer.get("ValueAddedTax").isNull()){
                     vat = customer.get("ValueAddedTax");
                     document.setValue("ValueAddedTax",vat);
                  }
               }

               //
               // 2. Take over TradeDiscount
               //
               if (project.hasValue("TradeDiscount") && document.hasValue("TradeDiscount"))
                  document.setValue( "TradeDiscount", project.getValue("TradeDiscount" ));

               //
               // 3. SumProjectSurcharges pre-occupation
               //
               if( document.hasValue("SumProjectSurcharges"))
                  if( project.hasValue("SurchargeProjectManagement") && project.hasValue("SurchargeRisk") && project.hasValue("SurchargeFixedPrice")) {
                     // Guaranty is added only when the project has that field. Example: 5 + 3 + 2
                     // plus a guaranty of 1 gives 11.
                     double sumSurcharges = project.doubleValue("SurchargeProjectManagement") + project.doubleValue("SurchargeRisk") + project.doubleValue("SurchargeFixedPrice");
                     if (project.hasValue("SurchargeGuaranty"))
                        sumSurcharges += project.doubleValue("SurchargeGuaranty");
                     document.setValue("SumProjectSurcharges",sumSurcharges);
                  }

               //
               // 4. ValidUntilDate - pre-occupation
               //
               if (project.hasValue("OfferValidForWeeks") && !project.getValue("OfferValidForWeeks").isNull()) {
                  DateTime now = new DateTime();
                  int addWeeks = project.intValue( "OfferValidForWeeks" );
                  // Weeks are counted from the current time, not from OfferDate. This overwrites
                  // any ValidUntilDate that was set on creation from OfferValidityInDays.
                  now.add(Calendar.WEEK_OF_YEAR , addWeeks);
                  if( document.hasValue("ValidUntilDate") )
                     document.setValue("ValidUntilDate", now );

               }

                /*
                 * 5. Rate - pre-occupation
                 */
                double rate;
                boolean multiCurrency2 = application.hasModule( "MultiCurrency2");
                // A rate stored on the project wins. Only without one is a rate derived from the
                // currencies.
                if( !project.getValue("Rate").isNull()) {
                    rate = project.doubleValue("Rate");
                }
                else {
                    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
                    Currency currency = projectile.getCurrencyByLink(project.getValue( "Currency" ).documentLinkValue());  // Rechnung Currency
                    Currency defaultCurrency = projectile.getDefaultCurrency();
                    // MultiCurrency2: get Default Currency of Project
                    if(multiCurrency2 && project.hasValue("ProjectCurrency") && !project.getValue("ProjectCurrency").isNull()) {
                        DocumentLink currencyLink = project.documentLinkValue("ProjectCurrency");
                        currencyLink.setAccessControl(false);
                        defaultCurrency = projectile.getCurrencyByLink(currencyLink);
                    }
                    String fromCurrency = defaultCurrency.getPrintConstant(); //zb. "EUR";
                    String toCurrency = currency.getPrintConstant();
                    MoneyExchange moneyExchange = projectile.getMoneyExchange();
                    // If no exchange rate exists, the rate falls back to 1.0 and the failure is
                    // only logged.
                    rate = 1.0;
                    try {
                        rate = moneyExchange.convert( 1.0, fromCurrency, toCurrency, new DateTime() );
                    } catch (NoExchangeRateException ex) {
                        application.log( ex );
                    }
                }
                document.setValue("Rate", rate);
            }
         }
         // The customer VAT is written again here so it is the last value stored after steps 2 to
         // 5, whatever those writes set off. It stays null when there is no project, no customer
         // or no customer VAT, and then the field is left as it was.
         if (vat != null)
            document.setValue("ValueAddedTax",vat);
      }

      //
      // distribute change to sub documents
      //
      else if (e.getActionCommand().startsWith( "OnChange_InterestRate" ))
      {
         String fieldName = e.getActionCommand();
         // Any command starting with "OnChange_InterestRate" lands here. The field name is what
         // follows "OnChange_", so "OnChange_InterestRate" distributes "InterestRate".
         fieldName = J.after( fieldName, "OnChange_" );
         inheritInSubDocuments( document, fieldName, "OfferLines" );

      } else if (e.getActionCommand().equals( "OnChange_SurchargeInternalCost" ))
         inheritInSubDocuments( document, "SurchargeInternalCost", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_Margin" ))
         inheritInSubDocuments( document, "Margin", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_TradeDiscount" ))
         inheritInSubDocuments( document, "TradeDiscount", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_DayRate" ))
         inheritInSubDocuments( document, "DayRate", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CareDayRate" ))
         inheritInSubDocuments( document, "CareDayRate", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_AddEffortToCosts" ))
         inheritInSubDocuments( document, "AddEffortToCosts", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CostOnceHWSur" ))
         inheritInSubDocuments( document, "CostOnceHWSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CostOnceSWSur" ))
         inheritInSubDocuments( document, "CostOnceSWSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CostYearMaintSur" ))
         inheritInSubDocuments( document, "CostYearMaintSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CostMonthMaintSur" ))
         inheritInSubDocuments( document, "CostMonthMaintSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_EffortOnceEstSur" ))
         inheritInSubDocuments( document, "EffortOnceEstSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_EffortYearSur" ))
         inheritInSubDocuments( document, "EffortYearSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CostOnceMiscSur" ))
         inheritInSubDocuments( document, "CostOnceMiscSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CostYearMiscSur" ))
         inheritInSubDocuments( document, "CostYearMiscSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CostOnceSur" ))
         inheritInSubDocuments( document, "CostOnceSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CostYearSur" ))
         inheritInSubDocuments( document, "CostYearSur", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_TermContract4" ))
         inheritInSubDocuments( document, "TermContract4", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_TermContract3" ))
         inheritInSubDocuments( document, "TermContract3", "OfferLines" );

      else if (e.getActionCommand().equals( "OnChange_CycleMaintenancePayments" ))
         inheritInSubDocuments( document, "CycleMaintenancePayments", "OfferLines" );

      ////////////////////////////////////
      // other events                    /
      ////////////////////////////////////

      else if (e.getActionCommand().equals( "BeforeDelete" )) {
         // never do anything:
         // The associated OfferLines are not deleted.
      }

      else if (e.getActionCommand().equals( "ValidityChecking" )) {
         valid( document );
      }

      else if (e.getActionCommand().equals( "AcceptChange" )) {
         acceptChange( document );
      }

      else if (e.getActionCommand().equals( "AfterInsert" ) ||
               e.getActionCommand().equals( "AfterUpdate" ))
      {
         // Project assessment data is refreshed after both insert and update, so the project
         // figures follow every offer change.
         Project.updateAssessmentData( document.documentLinkValue( "Project" ), document.getApplication() );

         if (e.getActionCommand().equals( "AfterUpdate"))
         {
            // after changing an offer: the fine rights of lines and collections depend mainly on
            // the offer
            OfferHeader offerUtil = new OfferHeader( document );

             //get offer lines
            CollectionDocument lines = offerUtil.getLines();

            // Each line first takes over the header rights and then builds its own. Both calls are
            // made with true and run once for every line in the collection.
            for( int i=0; i<lines.getDocumentCount(); i++ ) {
               new OfferLine( lines.getDocument( i ) ).adoptHeaderRights( true );
               new OfferLine( lines.getDocument( i ) ).createRights( true );
            }
         } else {
             // Create Service offer only if there is a linked Project description
             if( document.hasValue( "ServicesOffer" ) && application.hasTemplate( "ServiceOffer" )){
                 Value description = document.getLinked("Project.Description");
                 if(J.notNull( description )){
                     boolean create = true;
                     // An offer with an OriginalOffer link is a copy, and copies never get a
                     // service offer of their own.
                     if(document.hasValue( "OriginalOffer" ) && ! document.getValue( "OriginalOffer" ).isNull()){
                         // do not create service offer if it is not an original but a copied offer
                         create = false;
                     }
                     //does not need saveOnInsert check because we are already in "AfterInsert"
                     if(create) {
                         // The service offer starts with the project description and a price of 0.
                         // It is saved straight away because the header already exists at this
                         // point.
                         Document serviceOffer = document.createNew( "ServicesOffer" );
                         serviceOffer.setValue( "Description", description );
                         serviceOffer.setValue( "Price", 0 );
                         serviceOffer.save( true, false );
                     }
                 }
             }
         }
      }

      //
      // RemoveOfferHeader from Action
      //
      else if (e.getActionCommand().equals( "AfterDelete" )) {
         Project.updateAssessmentData( document.documentLinkValue( "Project" ), document.getApplication() );
         // On delete, references to this offer are removed from actions. Its offer lines are left
         // in place, as BeforeDelete does nothing.
         Action.removeOfferOrConfirmationReferences( document );
      }

      else if (e.getActionCommand().equals( "OnChange_Movex" )) {
         // Setting Movex records who set it and when. Clearing it writes fixed values into both
         // fields instead.
         if (document.booleanValue("Movex")) {
            if (document.hasValue("MovexBy")) {
               Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
               document.setValue("MovexBy",projectile.getUser().createDocumentLink());
            }
            if (document.hasValue("MovexWhen")) {
               document.setValue("MovexWhen",application.now() );
            }
         } else {
            if (document.hasValue("MovexBy")) {
               Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
               document.setValue("MovexBy",new Value( (byte) 8));
            }
            if (document.hasValue("MovexWhen")) {
               document.setValue("MovexWhen",new Value( (byte) 4));
            }
         }
      }

      //
      // record the date of the status change
      //
      if (e.getActionCommand().equals( "OnChange_OfferStatus" ))
      {
         if (!document.getValue( "OfferStatus" ).isNull()) {

            String temp = document.stringValue( "OfferStatus" );
            // A null status value is skipped above, so forName is only given a stored status
            // string.
            OfferStatus offerStatus = OfferStatus.forName( temp );
            if (offerStatus == OfferStatus.INCLUDED)
            {
               document.setValue("ActivityChangeToIncludeOffer", new DateTime() );
            }
            else if (offerStatus == OfferStatus.CANCELLED)
            {
               document.setValue("ActivityChangeToCancelOffer", new DateTime() );
            }
         }
      }
   }

   //---------------------------------------------------------------------------
   //  inheritInSubDocuments
   //---------------------------------------------------------------------------
   /**
    * This method takes over the value of the given field to all sub documents.
    *
    * @param document      The source document
    * @param field         The field which is to distribute
    * @param subDocumentsField   Iterate over all documents in this field, which is of type collection
    */
   private void inheritInSubDocuments( Document document, String field, String subDocumentsField )
   {
      Application application = document.getApplication();

      // Nothing is distributed when the header field is null, or when the header has no line
      // collection.
      if (document.hasValue( field )
          && document.hasValue( subDocumentsField )
          && !document.getValue( field ).isNull()
          && !document.getValue( subDocumentsField ).isNull())
      {
         Value value = document.getValue( field );
         // Every sub document is loaded and saved on its own. A failure on one line is logged and
         // the loop goes on, so some lines can be updated while others are not.
         for (Value v: document.collectionValue( subDocumentsField ))
         {
            try {
               Document subDoc = application.load( v.documentLinkValue() );
               // Lines without the field are skipped rather than failing.
               if (subDoc.hasValue( field )) {
                  subDoc.setValue( field, value );
                  subDoc.save( true, false );
               }
            }
            catch (Exception exception) {
               application.log( exception );
            }
         }
      }
   }

   //---------------------------------------------------------------------------
   //  valid
   //---------------------------------------------------------------------------
   /**
    * This validator is called, if the value of this document changes within
    * the datastore and this document is valid.
    *
    * @param document The Document
    * @return          boolean value
    */
   protected boolean valid( Document document )
   {
      Application application = document.getApplication();
      DocumentValidity validity = new DocumentValidator().validate( document );
      // acceptChange never sets a validity, so this call changes nothing. The validator result is
      // then merged with the validity the document already carries.
      acceptChange( document );
      if (validity == null)
         validity = document.getValidity();
      else
         validity.add( document.getValidity() );

      double internalAmountSum = 0;
      double nettoAmount = 0;
      double taxAmountDouble = 0;
      Double nettoAmoutProjectCurrency = null;
      Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
      int currencyPrecision = projectile.getDefaultCurrency().getPrecision();


      //calculate the sum of the lines by summing all lines
      ValueList offerLines = document.collectionValue("OfferLines");

      //sum lines
      for (int i=0; i<offerLines.size(); i++ )
      {
         Value lineKey = new Value(offerLines.get( i ).documentLinkValue());
         DocumentLink link = lineKey.documentLinkValue();
         Document offerLineDoc = null;
         try {
            offerLineDoc = (Document) application.load( link );
         }
         catch (DatastoreException ex) {
            application.log( ex );
         }
         if (offerLineDoc != null)
         {
            double intAmount = offerLineDoc.get( "AmountInternal" ).doubleValue();
            // Each line is rounded to the default currency precision before it is summed, so the
            // header total matches the sum of the printed line amounts. With precision 2, lines of
            // 3.333 and 1.111 give 3.33 + 1.11 = 4.44.
            internalAmountSum += Value.round(intAmount,currencyPrecision);

            double amount = offerLineDoc.get( "AmountExternal" ).doubleValue();
            nettoAmount += Value.round(amount,currencyPrecision);

            // The project-currency sum stays null until at least one line has AmountExternal2.
            // Null means "not available" rather than zero and decides what Amount2 and OfferTotal2
            // receive below.
            if(offerLineDoc.hasValue("AmountExternal2") && ! offerLineDoc.getValue("AmountExternal2").isNull()) {
               if(nettoAmoutProjectCurrency == null)
                  nettoAmoutProjectCurrency = new Double( 0 );
               nettoAmoutProjectCurrency = nettoAmoutProjectCurrency + Value.round(offerLineDoc.doubleValue("AmountExternal2"),currencyPrecision);
            }
         }
      }
      document.get( "Amount" ).setValue(Value.round(nettoAmount, 6));

      //set coverAmount if there is a field CoverAmount
      double cover = 0;
      // This guard avoids dividing by zero. With no net amount the cover is 0. Example: net 200
      // and internal 150 give (200-150)/200 = 0.25, stored as 25.
      if (nettoAmount != 0)
         cover = (nettoAmount - internalAmountSum) / nettoAmount;
      if (document.hasValue("CoverAmount"))
         document.setValue( "CoverAmount", cover * 100 );

      //set total
      DocumentLink link = document.documentLinkValue( "ValueAddedTax" );
      Document vat = null;
      try {
         vat = application.getDocument( link );
      }
      catch (DatastoreException ex) {
         application.log( ex );
      } catch (AccessException ex) {
         application.log( ex );
      }
      if (vat != null) {
         Value taxAmount = vat.get( "TaxAmount" );
         taxAmountDouble = taxAmount.doubleValue();
      }
      // With no VAT document, taxAmountDouble stays 0 and the total equals the net amount.
      // Example: net 100 at a tax amount of 19 gives 100*119/100 = 119.
      double totalDouble = nettoAmount * (100+taxAmountDouble)/100;
      document.get( "OfferTotal").setValue(Value.round(totalDouble, 6));

      if(document.hasValue("Amount2")) {
         if(nettoAmoutProjectCurrency != null)
            document.get("Amount2").setValue(Value.round(nettoAmoutProjectCurrency, 6));
         else
            document.get("Amount2").setValue(new Value( (byte) 2));
      }

      if(document.hasValue("OfferTotal2")) {
         if(nettoAmoutProjectCurrency != null) {
            // The project-currency total uses the same tax amount as the default-currency total.
            double totalProjectCurrency = nettoAmoutProjectCurrency * (100+taxAmountDouble)/100;
            document.get("OfferTotal2").setValue(Value.round(totalProjectCurrency, 6));
         } else
            document.get("OfferTotal2").setValue(new Value( (byte) 2));
      }



      DocumentTemplate offerTemplate = application.getTemplate( "OfferHeader" );
      Value oneOfferPerProject = offerTemplate.getField( "Offer" ).getProperty( "OneDocumentPerProject" );
      if (oneOfferPerProject!=null && oneOfferPerProject.booleanValue())
      {
         boolean hasOtherConfirmations = checkForOtherOffers( document );

         if (hasOtherConfirmations)
         {
            String message = application.getCaption( "Validity",
                                                     "There is already one offer which belongs to this project" );
            // A new validity is created only when no earlier check produced one. Otherwise the
            // document's own validity is merged in again before the field is marked.
            if (validity == null)
               validity = new DocumentValidity( document, (byte) 2, null );
            else
                validity.add( document.getValidity() );

            validity.invalidateField( "Project", (byte) 2, message );
         }
      }

      //show error if employee and responsible employee are identical
      if (document.hasValue("ResponsibleEmployee1") && document.hasValue("ResponsibleEmployee2") && ! document.get("ResponsibleEmployee1").isNull() && ! document.get("ResponsibleEmployee2").isNull()){
          // When both responsible employees are set and compare as equal, the first field is
          // marked invalid.
          if (document.get("ResponsibleEmployee1").compareTo((byte) 0,document.get("ResponsibleEmployee2"))){
              String message = application.getCaption( "Validity", "ResponsibleEmployee1 and ResponsibleEmployee2 must be different" );
              if (validity == null)
                  validity = new DocumentValidity( document, (byte) 2, null );
              else
                  validity.add( document.getValidity() );
              validity.invalidateField( "ResponsibleEmployee1", (byte) 2, message );
          }
      }
      if(!document.getValue("Project").isNull()) {
         try {
            Document project = document.followLink("Project", false);
            if (project != null) {
               // Any failure while following the project link or checking its fields is logged
               // only, so it never makes the offer invalid.
               boolean valid = OfferHeader.checkAnalysisFields(project,false,null);
               if (!valid) {
                  if (validity == null)
                     validity = new DocumentValidity( document, (byte) 2, null );
                  else
                     validity.add( document.getValidity() );
                  // This message is marked on the Project field, the same field used by the
                  // one-offer rule, so both messages can be added to it.
                  String message = new LocalizedString("Validity","Classification = project: fields on analysis tab have to be filled first").toString(application);
                  validity.invalidateField( "Project", (byte) 2, message );

               }
            }
         }
         catch (Exception ex) {
            application.log(ex);
         }
      }

      // One or more failed checks store the combined validity and report false. The document keeps
      // its previous validity only when every check passed.
      if (validity != null)
      {
         document.setValidity( validity );
         return false;
      }
      else
         return true;
   }

   //---------------------------------------------------------------------------
   //  acceptChange
   //---------------------------------------------------------------------------
   /**
    * This validator is called, if the value of this document has changed within
    * the GUI but was not saved yet.
    * If not valid, the value may not be set.
    *
    * @param document        The Document
    * @return                boolean value
    */
   protected boolean acceptChange( Document document )
   {
      DocumentValidity validity = null;

      // Nothing in this method sets a validity, so it always returns true.
      if (validity != null)
      {
         document.setValidity( validity );
         return false;
      }
      else
         return true;
   }

   //---------------------------------------------------------------------------
   //  checkForOtherOffers
   //---------------------------------------------------------------------------
   /**
    * Checks whether another OfferHeader, which is not cancelled, lost or
    * rejected, belongs to the project of the given OfferHeader or to the
    * given Project.
    */
   public static boolean checkForOtherOffers(Document document)
   {
      boolean hasOtherOffers = false;

      Query query = new Query();
      query.setDocumentType( "OfferHeader" );
      // Access control is off so that offers the current user cannot see still count against the
      // one-offer-per-project rule.
      query.setAccessControl( false );

      if (document.getType().equals( "OfferHeader" ))
      {
         // The offer is excluded from the search through its own "Offer" value, so it never counts
         // itself as another offer on the project.
         query.add( Query.exp( "Offer", "!=", document.getValue( "Offer" ) ) );
         query.add( Query.exp( "Project", "=", document.getValue( "Project" ) ) );
      }
      else if (document.getType().equals( "Project" ))
      {
         query.add( Query.exp( "Project", "=", new Value( document.createDocumentLink() ) ) );
      }

      // Don't count offers which are canceled, lost or rejected
      query.add( Query.exp( "OfferStatus", "!=", new Value( OfferStatus.CANCELLED.toString() ) ) );
      query.add( Query.exp( "OfferStatus", "!=", new Value( OfferStatus.LOST.toString() ) ) );
      query.add( Query.exp( "OfferStatus", "!=", new Value( OfferStatus.REJECTED.toString() ) ) );

      CollectionDocument result = document.getApplication().performQuery( query );
      // Any non-cancelled, non-lost, non-rejected match counts, so a single other offer is enough
      // to return true.
      if (result.getDocumentCount() > 0)
         return true;
      else
         return hasOtherOffers;
   }
}

//////////////////////////////////////////////////////////////////////////////
