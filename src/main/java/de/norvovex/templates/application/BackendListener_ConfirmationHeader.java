package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.common.Comparator;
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
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.util.ConfirmationUtils;
import de.norvovex.pmkernel.util.OrderUtils;
import de.norvovex.project.Action;
import de.norvovex.project.ConfirmationHeader;
import de.norvovex.project.ConfirmationLine;
import de.norvovex.project.Project;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Calendar;

/**
 * Backend listener for <code>ConfirmationHeader</code> documents
 *
 */
public class BackendListener_ConfirmationHeader implements ExtendedActionListener{
  
  public void actionPerformed(ActionEvent e) throws Exception {
        
    Document document = (Document)e.getSource();
    Application application = document.getApplication();
    
    if (e.getActionCommand().equals("AfterCreate")) {
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        Document user = projectile.getUser();
        if (user != null) {
                document.setValue("Employee", new DocumentLink(user));
        }
        
        // The "SetTodayAtCreation" property on the ConfirmationDate field defaults to true, so
        // today's date is filled in unless the template turns it off; a date already present is
        // never overwritten.
        if (document.get("ConfirmationDate").isNull() && document.getProperty("ConfirmationDate", "SetTodayAtCreation", new Value(
                        true)).booleanValue())
        {
                document.setValue("ConfirmationDate", application.getLocalTime().today());
        }

        // hasValue checks that the template has the field, not that it is filled; every new header
        // starts as NO_CONFIRMATION whatever value it was created with.
        if (document.hasValue("ConfirmationStatus")) {
                document.setValue("ConfirmationStatus", (ConfirmationStatus.NO_CONFIRMATION).toString());
        }

        // The default VAT comes from the configured country's tax valid now; it stays empty when
        // there is no config, no country or no matching tax, and a VAT already set is kept.
        if (document.get("ValueAddedTax").isNull()) {
                ConfigDocument config = projectile.getConfig();
                if (config != null) {
                        String country = config.getCountry();
                        if (country != null) {
                                DocumentLink tax = projectile.getTax(country, new DateTime(), document);
                                if (tax != null)
                                        document.setValue("ValueAddedTax", tax);
                        }
                }
        }
        
        Document projectileConfig = projectile.getCustomization("Projectile");
        // Only a positive OfferValidityInDays sets ValidUntilDate; with 30 days the date becomes
        // today plus 30 calendar days, crossing year ends through Calendar.
        if (projectileConfig != null && projectileConfig.hasValue("OfferValidityInDays") && projectileConfig.intValue("OfferValidityInDays") > 0) {
                  DateTime now = new DateTime();
                  int addDays = projectileConfig.intValue("OfferValidityInDays");
                  now.add(Calendar.DAY_OF_YEAR, addDays);
                  if (document.hasValue("ValidUntilDate")) {
                        document.setValue("ValidUntilDate", now);
                  }
        }
        
        //DeliveryDate
        //if not set => use enddatePlanning from project
        if (!document.getValue("Project").isNull() && document.hasValue("DeliveryDate") && document.getValue("DeliveryDate").isNull() ) {
                // Copies the linked project's planned end date, and only when the project is set
                // and DeliveryDate is still empty.
                document.setValue("DeliveryDate", document.getLinked("Project.ProjectEndDatePlanning"));
        }
    }
    else if (e.getActionCommand().equals("BeforeInsert")) {
          // Rights are derived from the project, so a header without a project gets none; a
          // missing linked record is ignored on purpose, other datastore errors are only logged
          // and do not stop the insert.
          if (document.getValue("Project").documentLinkValue() != null)
          try {
                    //set Rights
                    new ConfirmationHeader(document).createRights(false);
          } catch (DataNotFoundException ex) {
          } catch (DatastoreException ex) {
              application.log(ex);
          }
    }else if (e.getActionCommand().equals("BeforeUpdate")) {
        if (document.getValue("Project").documentLinkValue() != null)
          try {
                    //set Rights
                    new ConfirmationHeader(document).createRights(false);
          } catch (DataNotFoundException ex) {
          } catch (DatastoreException ex) {
              application.log(ex);
          }

          if (document.hasValue("LastChangeCRM"))
            document.setValue("LastChangeCRM", new Value(application.getLocalTime().now()));
          
          // The compensation position is rebuilt on every update when the template has
          // NegotiatedAmount, even if that field is empty.
          if (document.hasValue("NegotiatedAmount")){
              ConfirmationUtils.createCompPosition(document);
          }
    }else if (e.getActionCommand().equals("OnChange_Project")) {

      Value vat = null;
      
      //set Rate depending on Project
      if (document.getValue("Project").documentLinkValue() != null)
      {
        Document project = null;
        try {
          DocumentLink projectLink = document.getValue("Project").documentLinkValue();
          // Access control is switched off so the VAT and rate still come through when the user
          // cannot read the project or customer.
          projectLink.setAccessControl(false);
          project = application.getDocument(projectLink);
        } catch (DatastoreException ex) {
          application.log(ex);
        } catch (AccessException ex) {
          application.log(ex);
        }

        // The customer's VAT overrides the current one only when it is set; otherwise the header
        // keeps its existing VAT.
        if (project != null && project.getValue("Customer") != null && !project.getValue("Customer").isNull())
        {      
            Document customer = null;
            try {
              DocumentLink customerLink = project.getValue("Customer").documentLinkValue();
              customerLink.setAccessControl(false);
              customer = application.getDocument(customerLink);
            } catch (DatastoreException ex) {
              application.log(ex);
            } catch (AccessException ex) {
              application.log(ex);
            }
            
            if (customer != null && customer.hasValue("ValueAddedTax") && !customer.getValue("ValueAddedTax").isNull()){
              vat = customer.getValue("ValueAddedTax");
              document.setValue("ValueAddedTax", vat);
            }
        }
        
        // State 0 is skipped, so rights are only written here for a header that is not in that
        // state; BeforeInsert handles new headers.
        if (document.getState() != 0) {
          try {
            //set Rights
            new ConfirmationHeader(document).createRights(false);
          } catch (DataNotFoundException ex) {
          } catch (DatastoreException ex) {
              application.log(ex);
          }
        }
        
        boolean multiCurrency2 = application.hasModule("MultiCurrency2");

        // A rate stored on the project wins; otherwise it is the exchange of one unit from the
        // default currency, or from the project currency under MultiCurrency2, into the project's
        // Currency, e.g. 1 EUR to 1.08 USD gives 1.08. If no rate exists the logged failure leaves
        // 1.0.
        double rate = 1.0;
        // If the project lookup failed, project is null here and this throws.
        if (!project.getValue("Rate").isNull())
        {
          rate = project.doubleValue("Rate");
        }
        else
        {
          Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
          Currency documentCurrency = projectile.getCurrencyByLink(project.getValue("Currency").documentLinkValue());
          Currency fromCurrency = projectile.getDefaultCurrency();
          if(multiCurrency2 && project.hasValue("ProjectCurrency") && !project.getValue("ProjectCurrency").isNull()) {
            DocumentLink projectCurrencyLink = project.documentLinkValue("ProjectCurrency");
            projectCurrencyLink.setAccessControl(false);
            fromCurrency = projectile.getCurrencyByLink(projectCurrencyLink);
          }

          String fromPrintConstant = fromCurrency.getPrintConstant();
          String toPrintConstant = documentCurrency.getPrintConstant();

          MoneyExchange moneyExchange = projectile.getMoneyExchange();

          try {
                  rate = moneyExchange.convert(1.0, fromPrintConstant, toPrintConstant, new DateTime());
          } catch (NoExchangeRateException ex) {
              application.log(ex);
          }
                }

                document.setValue("Rate", rate);              
      }
      
      //set ValueAddedTax from customer
      if (vat != null)
        document.setValue("ValueAddedTax", vat);
      
    }else if (e.getActionCommand().startsWith("OnChange_InterestRate")) {
      // Every command starting with OnChange_InterestRate is handled here, so field variants with
      // suffixes pass their own name, e.g. "OnChange_InterestRate2" inherits "InterestRate2".
      String fieldName = e.getActionCommand();
      fieldName = J.after(fieldName, "OnChange_");
      inheritInSubDocuments(document, fieldName, "ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_DayRate")) {
      inheritInSubDocuments(document, "DayRate","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_CareDayRate")) {
      inheritInSubDocuments(document, "CareDayRate","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_SurchargeInternalCost")) {
      inheritInSubDocuments(document, "SurchargeInternalCost","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_Margin")) {
      inheritInSubDocuments(document, "Margin","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_TradeDiscount")) {
      inheritInSubDocuments(document, "TradeDiscount","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_EffortOnceEstSur")) {
      inheritInSubDocuments(document, "EffortOnceEstSur","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_EffortYearSur")) {
      inheritInSubDocuments(document, "EffortYearSur","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_CostOnceSur")) {
      inheritInSubDocuments(document, "CostOnceSur","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_CostYearSur")) {
      inheritInSubDocuments(document, "CostYearSur","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_TermContract3")) {
      inheritInSubDocuments(document, "TermContract3","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_TermContract4")) {
      inheritInSubDocuments(document, "TermContract4","ConfirmationLines");
    }else if (e.getActionCommand().equals("OnChange_CycleMaintenancePayments")) {
      inheritInSubDocuments(document, "CycleMaintenancePayments","ConfirmationLines");
    }else if (e.getActionCommand().equals("ValidityChecking")) {
          valid(document);
    }else if (e.getActionCommand().equals("AcceptChange")) {
          acceptChange(document);
    }else if (e.getActionCommand().equals("BeforeDelete")) {
      // Deletion is refused while checkExistInvoice returns false; the message states that an
      // invoice header already exists.
      if (!ConfirmationUtils.checkExistInvoice(document)) {
        throw new RuntimeException(Phrase.alreadyExists(Loc.name("InvoiceHeader")).toString(application));
      }
    }else if (e.getActionCommand().equals("AfterInsert") || e.getActionCommand().equals("AfterUpdate") || e.getActionCommand().equals("AfterDelete")) {
      if (e.getActionCommand().equals("AfterDelete"))
      {
          // After deletion each invoice header pointing at this confirmation has its link cleared
          // and is saved, so no invoice keeps a dangling reference.
          Query invoiceHeaderQuery = Query.create(false, "InvoiceHeader");
          invoiceHeaderQuery.add(Query.exp("ConfirmationHeader", Comparator.Type.Equal, new Value(document)));
          CollectionDocument invoiceHeaders = application.perform(invoiceHeaderQuery);
          for (int i = 0; i < invoiceHeaders.getDocumentCount(); i++) 
          {
           Document invoiceHeader = application.getDocument(new DocumentLink(invoiceHeaders.get(i)));
           if (invoiceHeader != null) 
           {
            invoiceHeader.setValue("ConfirmationHeader", "");
            invoiceHeader.save(false);
            }
          }
      Action.removeOfferOrConfirmationReferences(document);
      }
      
      if (e.getActionCommand().equals("AfterUpdate"))
      {
        try
        {
          Document before = document.getDocumentBeforeUpdate();
          // Assessment data is only recomputed when ConfirmationStatus differs from the stored
          // version; any failure here is logged so the remaining update steps still run.
          if (before != null && 
              document.getValue("ConfirmationStatus").compareTo((byte) 1, before.getValue("ConfirmationStatus")))
          {
            Project.updateAssessmentData(document.documentLinkValue("Project"), document.getApplication());
          }
        }
        catch (Exception x)
        {
          application.log(x);
        }          
          
        ConfirmationHeader confUtil = new ConfirmationHeader(document);
        CollectionDocument lines = confUtil.getLines();
        // Each line first takes over the header's rights, then builds its own, so header changes
        // reach every line after each update.
        for (int i=0; i<lines.getDocumentCount(); i++) {
            new ConfirmationLine(lines.getDocument(i)).adoptHeaderRights(true);
            new ConfirmationLine(lines.getDocument(i)).createRights(true);
        }
      }
    }
    
    // Runs for every command, including OnChange events; only AfterDelete removes the header from
    // the project, all others add it.
    OrderUtils.addRemoveFromProject(document, !e.getActionCommand().equals("AfterDelete"));
    
    if(e.getActionCommand().equals("OnChange_ConfirmationStatus") && !document.getValue("ConfirmationStatus").isNull()){
      String temp = document.stringValue("ConfirmationStatus");
      ConfirmationStatus confirmationStatus = ConfirmationStatus.forName(temp);
              
      // Only a change to BILLED stamps ActivityChangeToBilled; leaving BILLED does not clear it.
      if (confirmationStatus == ConfirmationStatus.BILLED) {         
          document.setValue("ActivityChangeToBilled", new DateTime());         
      }
    }
  }

    /**
     * Inherit field value into sub documents
     * @param document Document to inherit from
     * @param field Field whose value is to be inherited
     * @param subDocumentsField Field which contains the sub documents to inherit into
     */
    private void inheritInSubDocuments(Document document, String field, String subDocumentsField) {
        Application application = document.getApplication();

        // Nothing is copied when either field is absent from the template or empty, so an empty
        // header value never clears the lines.
        if (
            document.hasValue(field) &&
            document.hasValue(subDocumentsField) &&
            !document.getValue(field).isNull() &&
            !document.getValue(subDocumentsField).isNull()) {

            Value value = document.getValue(field);
            ValueList subDocuments = document.collectionValue(subDocumentsField);

            for (Value v : subDocuments) {
                try {
                    // A line that cannot be loaded or saved is logged and skipped, so the
                    // remaining lines are still updated.
                    Document subDoc = application.load(v.documentLinkValue());

                    // Lines whose template lacks the field are left unchanged.
                    if (subDoc.hasValue(field)) {
                        subDoc.setValue(field, value);
                        subDoc.save(true, false);
                    }
                }
                catch (Exception ignore) {
                    application.log(ignore);
                }
            }
        }
    }
  
    /**
     * Collects errors from the validator and from the rules below into one validity; returns false
     * and stores it on the document when any check failed.
     */
    protected boolean valid(Document document) {
        Application application = document.getApplication();
        DocumentValidity validity = null;

        DocumentValidator validator = new DocumentValidator();
        validity = validator.validate(document);
        
        acceptChange(document);

        if (validity == null) 
        {
          validity = document.getValidity();
        }  
        else 
        {
          validity.add(document.getValidity());
        }

        // Calculations for netto and netto with VAT
        double nettoAmount = 0;
        double taxAmountDouble = 0;
        Double nettoAmoutProjectCurrency = null;
        
        //Sum of lines
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        int currencyPrecision = projectile.getDefaultCurrency().getPrecision();
        
        ValueList lines = document.collectionValue("ConfirmationLines");
        for (int i = 0; i < lines.size(); i++)
        {
            // Lines the user may not read are still summed because access control is off; a line
            // that still fails to load is left out of the totals.
            Value lineKey = new Value(lines.get(i).documentLinkValue());
            DocumentLink link = lineKey.documentLinkValue();
            link.setAccessControl(false);
            Document lineDoc = null;
            try
            {
                lineDoc = application.getDocument(link);
            }
            catch (AccessException ex)
            {
                ;
            }
            catch (DatastoreException ex)
            {
                application.log(ex);
            }

            if (lineDoc != null)
            {
                double amount = lineDoc.getValue("AmountExternal").doubleValue();
                // Each line is rounded to the default currency precision before summing, e.g. with
                // precision 2, 10.005 and 0.004 give 10.01 + 0.00 = 10.01.
                nettoAmount += Value.round(amount, currencyPrecision);
                
                if(lineDoc.hasValue("AmountExternal2") && !lineDoc.getValue("AmountExternal2").isNull()){
                  // nettoAmoutProjectCurrency stays null until a line has AmountExternal2, which
                  // marks that project currency totals are present at all.
                  if(nettoAmoutProjectCurrency == null){
                    nettoAmoutProjectCurrency = Double.valueOf(0.0);
                  }
                  
                  nettoAmoutProjectCurrency = nettoAmoutProjectCurrency + Value.round(lineDoc.doubleValue("AmountExternal2"), currencyPrecision);
                }
            }
        }
        
        // set netto amount
        document.getValue("Amount").setValue(Value.round(nettoAmount, 6));
        
        // calculate taxAmount
        DocumentLink link = document.documentLinkValue("ValueAddedTax");
        Document vat = null;
        try {
            vat = application.getDocument(link);
        } catch (DatastoreException ex) {
            application.log(ex);
        } catch (AccessException ex) {
            application.log(ex);
        }
        // Without a readable VAT document the tax rate is 0, so the total equals the net amount.
        if(vat != null){
          Value taxAmount = vat.getValue("TaxAmount");
          taxAmountDouble = taxAmount.doubleValue();
        }
        
        // set net amount with vat
        document.getValue("ConfirmationTotal").setValue(Value.round(nettoAmount * (100.0 + taxAmountDouble) / 100.0, 6));

        // all amount values in project currency
        if(document.hasValue("Amount2")){
          if(nettoAmoutProjectCurrency != null){
            document.get("Amount2").setValue(Value.round(nettoAmoutProjectCurrency.doubleValue(), 6));
          }else{
            //set default value
            document.get("Amount2").setValue(new Value((byte) 2));
          }
        }
        
        if(document.hasValue("ConfirmationTotal2")){
          if(nettoAmoutProjectCurrency != null){
            double totalProjectCurrency = nettoAmoutProjectCurrency * (100.0 + taxAmountDouble) / 100.0;
            document.get("ConfirmationTotal2").setValue(Value.round(totalProjectCurrency, 6));
          }else{
            //set default value
            document.get("ConfirmationTotal2").setValue(new Value((byte) 2));
          }
        }

      DocumentTemplate confirmationTemplate = application.getTemplate("ConfirmationHeader");
      Value oneConfirmationPerProject = confirmationTemplate.getField("Confirmation").getProperty("OneDocumentPerProject");
      // The one-confirmation-per-project rule only applies when the Confirmation field carries
      // OneDocumentPerProject = true.
      if (oneConfirmationPerProject != null && oneConfirmationPerProject.booleanValue()) {
        boolean hasOtherConfirmations = checkForOtherConfirmations(document);
        
        if (hasOtherConfirmations) 
        {
          String message = application.getCaption("Validity", "There is already one confirmation which belongs to this project");
          if (validity == null) 
          {
            validity = new DocumentValidity(document, (byte) 2, null);
          } 
          else 
          {
            validity.add(document.getValidity());
          }
          validity.invalidateField("Project", (byte) 2, message);
        }
        
      }
      
      if (document.hasValue("ResponsibleEmployee1") && document.hasValue("ResponsibleEmployee2") && 
          !document.get("ResponsibleEmployee1").isNull() && !document.get("ResponsibleEmployee2").isNull() && 
          document.get("ResponsibleEmployee1").compareTo((byte) 0, document.get("ResponsibleEmployee2"))) {

          String message = application.getCaption("Validity", "ResponsibleEmployee1 and ResponsibleEmployee2 must be different");
          if (validity == null) {
              validity = new DocumentValidity(document, (byte) 2, null);
          }else {
              validity.add(document.getValidity());
          }
          validity.invalidateField("ResponsibleEmployee1", (byte) 2, message);
      }
      
      // exactly one of StandardAGB or SpecialAGB must be set, AGBText is required for SpecialAGB
      if (document.hasValue("StandardAGB") && document.hasValue("SpecialAGB") && document.hasValue("AGBText")) {
        // Both unchecked or both checked is invalid, so exactly one of the two must be set.
        if ((!document.booleanValue("StandardAGB") && !document.booleanValue("SpecialAGB")) || (document.booleanValue("StandardAGB") && document.booleanValue("SpecialAGB"))) {

            if (validity == null) {
                validity = new DocumentValidity(document, (byte) 2, null);
            } else {
                validity.add(document.getValidity());
            }
            validity.invalidateField("StandardAGB", (byte) 2, application.getCaption("Validity", "Either standard or special AGB has to be set"));        
        }
        if(document.booleanValue("SpecialAGB") && document.getValue("AGBText").isNull()) {

            if (validity == null) {
                validity = new DocumentValidity(document, (byte) 2, null);
            } else {
                validity.add(document.getValidity());
            }
            validity.invalidateField("AGBText", (byte) 2, application.getCaption("Validity", "AGBText has be filled in case special AGB has been selected"));
        }
      }

        if (validity != null) 
        {
          document.setValidity(validity);
          return false;
        }
      return (true);
    }
    
  protected boolean acceptChange(Document document) {

        DocumentValidity validity = null;

        if (validity != null) {
            document.setValidity(validity);
            return false;
        }

        return (true);
    }
    
  /**
   * Returns true when another non-cancelled confirmation exists for the same project, excluding
   * this one by its Confirmation value; for an OfferHeader every confirmation of the project
   * counts. Access control is off so confirmations the user cannot see still count.
   */
  public static boolean checkForOtherConfirmations(Document document) {
    boolean hasOtherConfirmations = false;

    //check if there is already one confirmation in this project
    Query query = new Query();
    query.setDocumentType("ConfirmationHeader");
    query.setAccessControl(false);
      
    if (document.getType().equals("ConfirmationHeader")) {
      query.add(Query.exp("Confirmation", "!=", document.getValue("Confirmation"))); 
      query.add(Query.exp("Project", "=", document.getValue("Project")));
    }
    else if (document.getType().equals("OfferHeader")) {
      query.add(Query.exp("Project", "=", document.getValue("Project")));
    }
      
    query.add(Query.exp("ConfirmationStatus", "!=", new Value((ConfirmationStatus.CANCELLED).toString())));

    CollectionDocument result = document.getApplication().performQuery(query);

    if (result.getDocumentCount() > 0) {
      hasOtherConfirmations = true;
    }
      
    return hasOtherConfirmations;
    
  }

}
