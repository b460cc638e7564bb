package de.norvovex.templates.application;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.BaseException;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.modules.datev.DatevUtils;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.util.CurrencyUtils;
import de.norvovex.pmkernel.util.RealtechUtil;
import de.norvovex.pmkernel.util.ReceiptUtils;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.project.Receipt;
import de.norvovex.projectile.ClientSettingsDocument;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.SortedMap;
import java.util.TreeMap;

public class BackendListener_Receipt extends DefaultTemplateActionListener {


  //----------------------------------------------------------------------------
  /**
   * Presets employee, date, tax, currency, cash-up and DATEV fields of a
   * newly created receipt.
   *
   * @param actionEvent
   *        The event containing information about the triggered action.
   * @param document
   *        The current document.
   *
   * @throws Exception
   */
  public void afterCreate (ActionEvent actionEvent, Document document) throws Exception {

    Application application   = document.getApplication ();
    Projectile projectile     = (Projectile) application.getComponentOfType (Projectile.class);
    Document   user           = projectile.getUser ();
    if (user != null) {
      // The employee is preset to the current user only without multi-currency.
      MultiCurrency multiCurrency = MultiCurrency.getInstance (application);
      if (!multiCurrency.getActive ()) {
        document.setValue ("Employee", new DocumentLink (user));
      }
    }

    DateTime today            = application.now ();
    Document projectileDefault= projectile.getCustomization ("Projectile");
    if (projectileDefault != null &&
        projectileDefault.hasValue ("PresetLastDayOfMonth") &&
        projectileDefault.booleanValue ("PresetLastDayOfMonth")
        ) {
      // Last day of the current month
      DateTime last = new DateTime ();
      // The day is set to 1 before adding a month so the month step never lands on a short month.
      // For example, 31 January becomes 1 January, then 1 February, then minus one day gives 31
      // January.
      last.set (Calendar.DAY_OF_MONTH, 1);
      last.add (Calendar.MONTH, 1);
      last.add (Calendar.DAY_OF_MONTH, -1);
      document.setValue ("Date", last);
    }

    MultiCurrency multiCurrency = MultiCurrency.getInstance (application);
    if (!multiCurrency.getActive ()) {
      ConfigDocument       config  = projectile.getConfig ();
      if (config != null) {
        String  country = config.getCountry ();
        if (country != null) {
          boolean init    = true;
          // The ValueAddedTax field property DoNotInitialize set to true suppresses the tax
          // preset; an absent property allows it.
          if (document.getProperty ("ValueAddedTax", "DoNotInitialize") != null) {
            init = !document.getProperty ("ValueAddedTax", "DoNotInitialize").booleanValue ();
          }
          if (init) {
            DocumentLink tax     = projectile.getTax (country, application.now (), document);
            if (tax != null) {
              document.setValue ("ValueAddedTax", tax);
              try {
                tax.setAccessControl (false);
                // The tax is read without access control. Any failure here is logged and leaves
                // Amount as it was, but the tax link already set above is kept.
                Document vatDoc = application.getDocument (tax);
                // Amount is preset differently depending on whether the tax uses split VAT. A tax
                // without a SplitVAT field leaves Amount untouched.
                if (vatDoc != null && vatDoc.hasValue ("SplitVAT")) {
                  if (vatDoc.booleanValue ("SplitVAT")) {
                    document.setValue ("Amount", new Value ((byte)2));
                  } else {
                    document.setValue ("Amount", 0.0);
                  }
                }
              } catch (Exception ex) {
                application.log (ex);
              }
            }
          }
        }

        // The configured currency is preset even when no country is configured.
        DocumentLink currency = config.getCurrency ();
        if (currency != null) {
          document.setValue ("Currency", currency);
        }
      }
    }


    // Set default value for field CashUp
    if (document.hasValue ("CashUp")) {
      // CashUp defaults to false only on receipts that have the field.
      document.setValue ("CashUp", new Value (false));
    }

    if (DatevUtils.useDatev (projectile)) {
      Document datevConfig = projectile.getCustomization ("Datev");
      if (datevConfig != null) {
        // With DATEV active and configured, ReceiptDate and Status are preset where those fields
        // exist.
        if (document.hasValue ("ReceiptDate")) {
          document.setValue ("ReceiptDate", new Value (today, (byte) 4));
        }
        if (document.hasValue ("Status")) {
          document.setValue ("Status", new Value ("Not Included"));
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  public void onChange_LocalCurrency (ActionEvent actionEvent, Document document) throws Exception {
    recalculateAmounts (document);
  }

  //----------------------------------------------------------------------------
  public void onChange_Employee (ActionEvent actionEvent, Document document) throws Exception {
    Application application = document.getApplication ();
    MultiCurrency multiCurrency = MultiCurrency.getInstance (application);
    // The local currency of the employee is filled in only while Currency is still empty, so a
    // chosen currency is never replaced.
    if (multiCurrency.getActive () &&
        document.get ("Currency").isNull ()) {
      DocumentLink localCurrency = MultiCurrency.getLocalCurrency (application, document.documentLinkValue ("Employee"));
      document.setValue ("Currency", localCurrency);
    }
  }

  //----------------------------------------------------------------------------
  public void onChange_Cost (ActionEvent actionEvent, Document document) throws Exception {
    Application application = document.getApplication ();
    Projectile projectile   = (Projectile) application.getComponentOfType (Projectile.class);

    // The shared cost-change handling runs first. The DATEV account, ToBeBilled and VAT are
    // derived afterwards.
    ReceiptUtils.costChanged (document, application, null);

    if (document.hasValue ("Cost") && !document.getValue ("Cost").isNull ()) {
      if (projectile.getSettings().getCostTypeForDatevCostAccount () != null) {
        DocumentLink costLink = null;
        // For the Spain variant, a billable receipt takes its DATEV account from the configured
        // cost type instead of its own cost.
        boolean spainClient = RealtechUtil.isRealtechSpainVersion (document);
        if(spainClient && document.hasValue ("ToBeBilled") && document.booleanValue ("ToBeBilled") ){
          costLink = projectile.getSettings().getCostTypeForDatevCostAccount ();
        }else{
          costLink = document.documentLinkValue ("Cost");
        }
        Document costDoc = null;
        try {
          // The cost document is read without access control. Access errors are ignored silently,
          // while datastore errors are logged, and either way the DATEV account is left unchanged.
          costLink.setAccessControl (false);
          costDoc = application.getDocument (costLink);
        } catch (AccessException ex) {
        } catch (DatastoreException ex) {
          application.log (ex);
        }
        if (costDoc != null && document.hasValue ("DatevCostAccount") && costDoc.hasValue ("DatevCostAccount")) {
          document.setValue ("DatevCostAccount", costDoc.getValue ("DatevCostAccount"));
        }
      }
    }

    // ToBeBilled is recomputed only when the cost value itself changed.
    if (document.hasValue ("Cost") && !document.getValue ("Cost").isNull () && document.getValue ("Cost").hasChanged ()) {
      updateToBeBilled (application, document);
    }

    if (application.hasGui ()) {
      MultiCurrency multiCurrency = MultiCurrency.getInstance (application);
      // The VAT is copied from the cost only in the GUI, with multi-currency active, and only into
      // an empty VAT field. A cost that cannot be loaded is ignored.
      if (multiCurrency.getActive () &&
          !document.get ("Cost").isNull () &&
          document.get ("ValueAddedTax").isNull ()) {
        try {
          Document costDocument = application.load (document.documentLinkValue ("Cost"));
          document.set ("ValueAddedTax", costDocument.get ("ValueAddedTax"));
        } catch (DataNotFoundException ex) {
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  public void onChange_Travel (ActionEvent actionEvent, Document document) throws Exception {
    Application application = document.getApplication ();
    if (document.getValue ("Travel") != null &&
        !document.getValue ("Travel").isNull ()) {
      Document travel = null;
      try {
        DocumentLink tl = document.getValue ("Travel").documentLinkValue ();
        tl.setAccessControl (false);
        travel = application.getDocument (tl);
        if (travel != null) {
          // The project is copied from the travel before the cost is preset, so the receipt
          // follows its travel.
          document.setValue ("Project", new Value (travel.getValue ("Project")));
        }
      } catch (DataNotFoundException ex) {
      } catch (AccessException ex) {
      }

      boolean presetCost = true;
      // A missing DoNotPresetCost property also disables the preset. Cost is set only when the
      // property exists and is false.
      if ( // Preset the Cost field only if DoNotPresetCost is set to false.
          (document.getProperty ("Cost", "DoNotPresetCost") == null) ||
          document.getProperty ("Cost", "DoNotPresetCost").booleanValue ()
          ) {
        presetCost = false;
      }
      if (presetCost) {
        // set the Cost Type for Travel Cost
        CostManager costManager = CostManager.getInstance ();
        // The general travel cost type is written first. The travel's own Cost then overwrites it
        // unless PresetTravelCost is true.
        DocumentLink travelCost = costManager.getTravelCost (application);
        if (travelCost != null) {
          document.getValue ("Cost").setValue (travelCost);
        }
        // Unless "PresetTravelCost" is set, the travel's own cost takes precedence.
        if ((document.getProperty ("Cost", "PresetTravelCost") == null) ||
            !document.getProperty ("Cost", "PresetTravelCost").booleanValue ()) {
          if (travel != null && travel.hasValue ("Cost") && !travel.getValue ("Cost").isNull ()) {
            document.setValue ("Cost", travel.getValue ("Cost"));
          }
        }
      }

      //Travel > BillingType >> ReceiptDetail > ToBeBilled
      if (travel != null && travel.hasValue ("BillingType") && !travel.getValue ("BillingType").isNull ()) {
        // Travel billing type NONE clears ToBeBilled and ACCORDING_EFFORT sets it. Any other
        // billing type leaves the field unchanged.
        if (travel.stringValue ("BillingType").equals (TravelUtils.BILLING_NONE)) {
          if (document.hasValue ("ToBeBilled")) {
            document.setValue ("ToBeBilled", false);
          }
        }
        if (travel.stringValue ("BillingType").equals (TravelUtils.BILLING_ACCORDING_EFFORT)) {
          if (document.hasValue ("ToBeBilled")) {
            document.setValue ("ToBeBilled", true);
          }
        }
      }
    }
  }

  //------------------------------------------------------------
  public void onChange_Project (ActionEvent actionEvent, Document document) throws Exception {
    onChange_Project_Or_Description2 (document, true);
  }

  //------------------------------------------------------------
  public void onChange_Description2 (ActionEvent actionEvent, Document document) throws Exception {
    onChange_Project_Or_Description2 (document, false);
  }

  //------------------------------------------------------------
  public void onChange_Project_Or_Description2 (
      Document document, boolean projectWasChanged) throws Exception {
    Application application = document.getApplication ();
    if (
        (document.getValue ("Project") != null) &&
            !document.getValue ("Project").isNull ()
            ) {
      updateToBeBilled (application, document);

      if (document.hasValue ("Description2")) {
        Document projectDoc = null;
        try {
          projectDoc = document.followLink ("Project", false);
        } catch (DataNotFoundException ex) {
        } catch (AccessException ex) {
        }
        if (projectDoc != null && projectDoc.hasValue ("ReceiptDescription")) {
          // Switching project replaces Description2 with the new project's receipt description.
          // Choosing only a new description can clear ToBeBilled but never sets it.
          if (projectWasChanged) {
            // The current project was changed and the receipt has old values
            // from the old project.
            String receiptDescription = document.stringValue ("Description2");
            String projectReceiptDescription = projectDoc.stringValue ("ReceiptDescription");
            String projectBillingType = projectDoc.stringValue ("BillingType");
            if (projectReceiptDescription != null) {
              document.setValue ("Description2", projectDoc.getValue ("ReceiptDescription"));
              receiptDescription = projectReceiptDescription;
            }
            // After the overwrite above, receiptDescription equals the project's description
            // whenever that description is non-null. ToBeBilled then always follows whether the
            // project bills according to effort.
            if (projectReceiptDescription != null &&
                StringUtils.equal (
                    projectReceiptDescription, receiptDescription,
                    true, true, false
                    )
                ) {
              boolean toBeBilled = StringUtils.equal (
                  projectBillingType,
                  TravelUtils.BILLING_ACCORDING_EFFORT,
                  true, true, false);
              document.setValue ("ToBeBilled", toBeBilled);
            }
          } else {
            // A new description2 was selected
            if (!projectDoc.getValue ("ReceiptDescription").isNull ()) {
              // ToBeBilled is cleared only when this comparison of the chosen Description2 with
              // the project's ReceiptDescription holds.
              if (document.getValue ("Description2").compareTo (
                  (byte) 1,
                  projectDoc.getValue ("ReceiptDescription")
                  )
                  ) {
                if (document.hasValue ("ToBeBilled")) {
                  document.setValue ("ToBeBilled", false);
                }
              }
            }
          }
        }
      }
    }
  }

  //------------------------------------------------------------------------------
  /**
   * Copies the VAT of the receipt's cost type to the receipt.
   */
  private void changeTaxOnSave (Application application, Document document) {

    if (document.hasValue ("Cost") && !document.getValue ("Cost").isNull ()) {
      // get the document from the document link
      DocumentLink costLink = document.documentLinkValue ("Cost");
      Document costDoc = null;
      try {
        costLink.setAccessControl (false);
        costDoc = application.getDocument (costLink);
      } catch (AccessException ex) {
      } catch (DatastoreException ex) {
        application.log (ex);
      }

      if (costDoc != null) {
        // The receipt keeps its current tax when the cost type has none.
        if (!costDoc.getValue ("ValueAddedTax").isNull ()) {
          // set the tax documentlink from the cost to the receipt
          Value tax = costDoc.getValue ("ValueAddedTax");
          document.setValue ("ValueAddedTax", tax);
        }

        // The view is redisplayed because the tax was changed during saving and would not
        // otherwise be shown.
        if (application.hasGui ()) {
          View view = application.getCurrentView ();
          if (view != null) {
            // Redisplay so the changed tax is shown in the dialog
            view.redisplay ();
          }
        }

      }
    }


  }

  //------------------------------------------------------------------------------
  /**
   * Updates the "ToBeBilled" field on the receipt depending on the actual project.
   */
  private void updateToBeBilled (Application application, Document receipt) {
    if (
        receipt.hasValue ("ToBeBilled") &&
            !receipt.getValue ("Project").isNull () &&
            receipt.hasValue ("Cost") &&
            !receipt.getValue ("Cost").isNull ()
            ) {
      Document project = null;
      DocumentLink projectLink = receipt.documentLinkValue ("Project");
      // Access control is switched off so the project is read even when the current user has no
      // right to see it. An access failure leaves project null and is silently ignored.
      projectLink.setAccessControl (false);
      try {
        project = application.getDocument (projectLink);
      } catch (AccessException ex) {
      } catch (DatastoreException ex) {
        application.log (ex);
      }
      boolean tbb = false;
      Projectile          projectile= (Projectile) application.getComponentOfType (Projectile.class);
      ClientSettingsDocument settings = projectile.getClientSettings ();
      if (
          project != null &&
              settings != null &&
              TravelUtils.isBillingTypeX (
                  project, TravelUtils.BILLING_ACCORDING_EFFORT
              ) &&
              (
                  project.hasValue ("TravelCostFlightYes") ||
                      project.hasValue ("TravelCostHotelYes") ||
                      project.hasValue ("TravelCostTaxiYes") ||
                      project.hasValue ("TravelCostTrainYes") ||
                      project.hasValue ("TravelCostVehicleYes")
              )
          ) {
        // The cost kinds are tried in order (flight, hotel, taxi, train, vehicle), and the first
        // included one makes the receipt billable.
        tbb = TravelUtils.isCostIncluded ("TravelCostFlightYes",  settings.getTravelCostFlight (),  project, receipt, application);
        if (!tbb) {
          tbb = tbb || TravelUtils.isCostIncluded ("TravelCostHotelYes",   settings.getTravelCostHotel (),   project, receipt, application);
        }
        if (!tbb) {
          tbb = tbb || TravelUtils.isCostIncluded ("TravelCostTaxiYes",    settings.getTravelCostTaxi (),    project, receipt, application);
        }
        if (!tbb) {
          tbb = tbb || TravelUtils.isCostIncluded ("TravelCostTrainYes",   settings.getTravelCostTrain (),   project, receipt, application);
        }
        if (!tbb) {
          tbb = tbb || TravelUtils.isCostIncluded ("TravelCostVehicleYes", settings.getTravelCostVehicle (), project, receipt, application);
        }

        // ToBeBilled is written only when the project bills according to effort and has at least
        // one travel-cost flag. Otherwise the field keeps its value.
        receipt.setValue ("ToBeBilled", new Value (tbb));
      }
    }
  }

  //------------------------------------------------------------------------------
  /**
   * Overwritten to check for ValidityChecking
   */
  @Override
  public boolean validityChecking (ActionEvent actionEvent, Document document) {
    DocumentValidator    validator   = new DocumentValidator ();
    DocumentValidity     validity    = null;
    document.setValidity (null);
    Application          application = document.getApplication ();
    Projectile           projectile  = (Projectile) application.getComponentOfType (Projectile.class);

    MultiCurrency        multiCurrency   = MultiCurrency.getInstance (application);

    // Receipts whose access level is below 3 are treated as blocked. Blocked receipts skip the
    // currency and restaurant-ticket checks here and the field changes on save.
    boolean blocked = document.getAccess () < 3;

    // If MultiCurrency is NOT active, do some special checks on the receipt.
    // Skip these checks if the receipt is blocked.
    if (!multiCurrency.getActive () && !blocked) {
      // Currency must be one that can be converted over and back
      if (!document.getValue ("Currency").isNull ()) {
        // With no receipt date, the rate lookup uses the current time.
        DateTime receiptDate = new DateTime ();         // default "now"
        if (!document.getValue ("Date").isNull ()) {
          receiptDate = document.dateValue ("Date");    // receipt date
        }
        Currency currency = projectile.getCurrencyByLink (document.documentLinkValue ("Currency"));
        if (currency != null) {
          String fromCurrency = currency.getPrintConstant ();
          String toCurrency   = projectile.getDefaultCurrency ().getPrintConstant ();
          MoneyExchange moneyExchange = projectile.getMoneyExchange ();
          try {
            // Converting 1.0 only checks that a rate exists on the receipt date; the result is
            // thrown away. Both directions must resolve, and the first missing rate returns false
            // at once, so none of the later checks run.
            moneyExchange.convert (
                1.0, fromCurrency, toCurrency, receiptDate
                );
          } catch (NoExchangeRateException ex) {
            application.log (ex);
            if (validity == null) {
              validity = new DocumentValidity (document, (byte) 2, null);
            } else {
              validity.add (document.getValidity ());
            }
            LocalizedString message = new LocalizedString ("System", "No ExchangeRates for $0 to $1", fromCurrency, toCurrency);
            validity.invalidateField ("Currency", (byte) 2, message.toString (application));
            document.setValidity (validity);
            return false;
          }
          try {
            moneyExchange.convert (
                1.0, toCurrency, fromCurrency, receiptDate
                );
          } catch (NoExchangeRateException ex) {
            application.log (ex);
            if (validity == null) {
              validity = new DocumentValidity (document, (byte) 2, null);
            } else {
              validity.add (document.getValidity ());
            }
            LocalizedString message = new LocalizedString ("System", "No ExchangeRates for $0 to $1", toCurrency, fromCurrency);
            validity.invalidateField ("Currency", (byte) 2, message.toString (application));
            document.setValidity (validity);
            return false;
          }
        }
      }

      if (projectile.getSettings ().getCostTypeForRestaurantTickets () != null) {
        DocumentLink costTypeLink = projectile.getSettings ().getCostTypeForRestaurantTickets ();
        if (document.hasValue ("Cost") &&
            !document.getValue ("Cost").isNull () &&
            costTypeLink.equals (document.documentLinkValue ("Cost"))) {
          DocumentLink emplDocLink = document.documentLinkValue ("Employee");
          try {
            Document emplDoc = application.load (emplDocLink);
            String filiale = emplDoc.stringValue ("Filiale");
            DateTime day = document.dateValue ("Date");
            EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache (application.currentTransaction ());
            SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document> ();
            byte workingDay = projectile.isWorkingDay (projectile.getCalendar (filiale), emplDoc, new PureDate (day), contractsCache, projectsCache);
            // 2: weekend or bank holiday
            if (workingDay == 2) {
              if (validity == null) {
                validity = new DocumentValidity (document, (byte) 2, null);
              }
              String message = application.getCaption ("Error", "The entry is not allowed on a weekend or on a bank holiday");
              validity.invalidateField ("Date", (byte) 2, message);
              document.setValidity (validity);
            }

          } catch (DataNotFoundException e) {
            application.log (e);
          }

        }
      }
    }


    if(document.hasValue ("Budget")){
      DocumentLink budgetLink = document.documentLinkValue ("Budget");
      if(J.notNull (budgetLink)){
        try {
          Document budget = application.getDocument (budgetLink);
          if (J.notNull (budget)) {
            ValueList receiptList = budget.collectionValue ("Receipts");
            double sum = 0d;
            // The total covers every receipt in the budget's Receipts collection, with the amounts
            // as stored. For example, 300 + 250 against a BudgetIntern of 500 gives only a warning
            // and does not make the receipt invalid.
            for (Value value : receiptList) {
              Document receipt = application.getDocument (value.documentLinkValue ());
              sum += receipt.doubleValue ("Amount");
            }
            if (sum > budget.doubleValue ("BudgetIntern")) {
              document.markWarning (new LocalizedString ("Validity", "Receipt amounts exceed budget amount"));
            }
          }
        } catch (DataNotFoundException e) {
          application.log (e);
        } catch (AccessException e) {
          application.log (e);
        }
      }
    }

    // The description rules run only for documents that have an IsEnmoreReceipt field. A cost
    // named "Reisekosten" or "Sonstige Ausgaben" (case ignored) requires a Description from the
    // matching collection. An empty or missing collection always rejects.
    if(document.hasValue ("IsEnmoreReceipt")){
      try {
        DocumentLink costLink = null;
        Document costDoc = null;
        if (document.hasValue ("Cost") && !document.getValue ("Cost").isNull ()) {
          costLink = document.documentLinkValue ("Cost");
          costDoc = application.getDocument (costLink);
          Value costDesc = null;
          if (document.hasValue ("Description")) {
            costDesc = document.getValue ("Description");

            if (costDesc != null && !costDesc.isNull ()) {
              if (costDoc.hasValue ("Cost") && !costDoc.getValue ("Cost").isNull ()) {
                String cost1 = costDoc.stringValue ("Cost");
                if (cost1.equalsIgnoreCase ("Reisekosten")) {
                  ValueList travelCost = application.getCollectionManager ().getCollection ("ReceiptDescriptionsTravelCosts");
                  if (travelCost.isNull () || travelCost.isEmpty () || !travelCost.contains (costDesc)) {
                    if (validity == null) {
                      validity = new DocumentValidity (document, (byte) 2, null);
                    } else {
                      validity.add (document.getValidity ());
                    }
                    validity.invalidateField ("Description", (byte) 2, "Please choose another entry for Description");
                    document.setValidity (validity);
                  }
                } else {
                  if (cost1.equalsIgnoreCase ("Sonstige Ausgaben")) {
                    ValueList othCost = application.getCollectionManager ().getCollection ("ReceiptDescriptionsOtherExpenses");
                    if (othCost.isNull () || othCost.isEmpty () || !othCost.contains (costDesc)) {
                      if (validity == null) {
                        validity = new DocumentValidity (document, (byte) 2, null);
                      } else {
                        validity.add (document.getValidity ());
                      }
                      validity.invalidateField ("Description", (byte) 2, "Please choose another entry for Description");
                      document.setValidity (validity);
                    }
                  }
                }
              }
            } else {
              // A receipt that has a cost but no usable Description is rejected here.
              if (validity == null) {
                validity = new DocumentValidity (document, (byte) 2, null);
              } else {
                validity.add (document.getValidity ());
              }
              validity.invalidateField ("Description", (byte) 2, "Please choose an entry for Description");
              document.setValidity (validity);
            }
          }
        }
      } catch (AccessException e) {
        application.log (e);
      } catch (DataNotFoundException e) {
        application.log (e);
      }
    }

    // If the VAT document cannot be read, the failure is logged and calculateVAT stays true. The
    // net/gross check below then does not run.
    boolean calculateVAT = true;
    try {
      Document    vatDocument = application.getDocument (document.documentLinkValue ("ValueAddedTax"));
      if (vatDocument != null && vatDocument.hasValue ("SplitVAT") && vatDocument.booleanValue ("SplitVAT")) {
        calculateVAT = false;
      }
    }catch (Exception ex) {
      application.log (ex);
    }

    // This check applies only to split-VAT taxes. The 0.001 tolerance means a net of 100.0005
    // against a gross of 100 is not flagged.
    if(!calculateVAT && !document.getValue ("Amount").isNull () && !document.getValue ("AmountTotal").isNull ()){
      double net = document.doubleValue ("Amount");
      double gros = document.doubleValue ("AmountTotal");
      if(MathUtils.greater (net,gros,0.001)){
        if (validity == null) {
          validity = new DocumentValidity (document, (byte) 2, null);
        } else {
          validity.add (document.getValidity ());
        }
        LocalizedString message = new LocalizedString ("Validity", "Net amount must not exceed gros amount");
        validity.invalidateField ("Amount", (byte) 2, message.toString (application));
        document.setValidity (validity);
      }
    }


    validity = validator.validate (document);

    // check if the project is an intercompany project and has the same currency like the receipt
    validity = MultiCurrencyUtils.checkProjectCurrencyChange (document, validity);

    // Validity from the validator and the project-currency check is merged with whatever is
    // already set on the document. Any non-null result fails validation.
    if (validity == null) {
      validity = document.getValidity ();
    } else {
      validity.add (document.getValidity ());
    }
    if (validity != null) {
      document.setValidity (validity);
      return false;
    } else {
      return true;
    }

  }

  //------------------------------------------------------------------------------
  /**
   * Changes Values in Fields that are not Mandatory
   * @param document
   */
  private void changeFieldsOnSave (Document document) {
    Application application = document.getApplication ();
    Projectile  projectile  = (Projectile) application.getComponentOfType (Projectile.class);

    // Store the current Localcurrency from the Employee document into an (hidden) field
    MultiCurrency multiCurrency = MultiCurrency.getInstance (application);
    // The employee's local currency is stored only for receipts not linked to a travel, and only
    // with multi-currency active.
    if ( multiCurrency.getActive () &&
         document.get ("Travel").isNull () &&
         document.has ("LocalCurrency") &&
         !document.get ("Employee").isNull ()) {
      DocumentLink localCurrencyLink = MultiCurrency.getLocalCurrency (application, document.documentLinkValue ("Employee"));
      document.setValue ("LocalCurrency", localCurrencyLink);
    }


    boolean blocked = document.getAccess () < 3;

    // Do the fields changes only, if MultiCurrency is NOT active AND the receipt is NOT set to blocked
    if (!multiCurrency.getActive () && !blocked) {
      // If the configuration is set to "ChangeTaxOnSaveReceipt", get the VAT from the cost of the receipt
      // and set it (overwrite it) if it is not null.
      boolean changeTaxOnSaveReceipt = false;
      Document config  = projectile.getCustomization ("Projectile");
      if (config != null) {
        // Any non-null ChangeTaxOnSaveReceipt value enables the tax copy; the value itself is not
        // read.
        if (config.hasValue ("ChangeTaxOnSaveReceipt") && !config.getValue ("ChangeTaxOnSaveReceipt").isNull ()) {
          changeTaxOnSaveReceipt =  true;
        }
      }
      if (changeTaxOnSaveReceipt) {
        changeTaxOnSave (application, document);
      }

      // make sure the net/total amount fields, or any other fields which belong to the tax are set correctly
      // even if the user forgot to set the correct amount
      CurrencyUtils.calculateNetGros (application, document, "Amount", "AmountTotal","Date");
    }
  }

  //------------------------------------------------------------------------------
  /**
   * Saves the linked travel again after the receipt was updated.
   **/
  public void afterUpdate (ActionEvent actionEvent, Document document) throws Exception {
    Application application = document.getApplication ();
    // After each update, the linked travel is loaded and saved again. Datastore errors are only
    // logged, so the receipt update still stands.
    if (document.getValue ("Travel").documentLinkValue () != null) {
      try {
        Document travel = application.load (document.getValue ("Travel").documentLinkValue ());
        travel.save (true);
      } catch (DatastoreException ex) {
        application.log (ex);
      }
    }
  }

  //------------------------------------------------------------------------------
  /**
   * Interface Implementation.
   */
  public void beforeInsert (ActionEvent actionEvent,
                            Document    document) throws Exception {
    // Access rights are created before the field changes on save.
    createRights (document);
    changeFieldsOnSave (document);
    Application application = document.getApplication ();
    // Set the receipt's cost center from the contract of the travel's employee.
    if (!document.getValue ("Travel").isNull ()) {
      try {
        // The cost center comes from the employee contract valid at the travel's begin. Any
        // failure is logged and does not stop the insert.
        Document travel = document.followLink ("Travel", false);
        if (travel.hasValue ("EmployeeCostCenter") &&
            travel     != null                         &&
            !travel.getValue ("Employee").isNull ()
            ) {
          try {
            Document employee = travel.followLink ("Employee", false);
            if (employee != null) {
              DateTime travelBegin = travel.dateValue ("TimeBegin");

              Employee empUtil = new Employee (employee);
              Document contract = empUtil.getContract (travelBegin);
              if (contract != null && contract.hasValue ("CostCenter") && !contract.getValue ("CostCenter").isNull ()) {
                document.setValue ("EmployeeCostCenter", contract.getValue ("CostCenter"));
              }
            }
          } catch (Exception ex) {
            application.log (ex);
          }
        }
      } catch (Exception ex) {
        application.log (ex);
      }
    }
  }

  //------------------------------------------------------------------------------
  public void afterInsert (ActionEvent actionEvent, Document document) throws Exception{
    // Breakfast handling runs after insert and again before each update.
    ReceiptUtils.insertBreakfast (document);
  }

  //------------------------------------------------------------------------------
  public void beforeUpdate (ActionEvent actionEvent, Document document) throws Exception{
    ReceiptUtils.insertBreakfast (document);
    createRights (document);
    changeFieldsOnSave (document);
  }

  //------------------------------------------------------------------------------
  private void createRights (Document document) {
    // if the saved receipt has a project document link
    // create the rights for the access to the projects document.
    if (document.getValue ("Project").documentLinkValue () != null) {
      try {
        Receipt r = new Receipt (document);
        r.createRights (false);
      } catch (DataNotFoundException ex) {
        // Ignore
      } catch (Exception ex) {
        BSM.fatal  (ex, "Error creating access rights for receipt");
      }
    }
  }

  //------------------------------------------------------------------------------
  public void onChange_Currency (ActionEvent actionEvent, Document document) throws Exception {
    recalculateAmounts (document);
    if ( ! document.getValue ("Currency").isNull () ) {
      Application application = document.getApplication ();
      try {
        Document currency   = document.followLink ("Currency", false);
        // A VAT stored on the currency replaces the receipt's VAT after the amounts are
        // recalculated.
        if (currency != null && currency.hasValue ("ValueAddedTax") && !currency.getValue ("ValueAddedTax").isNull ()) {
          document.setValue ("ValueAddedTax", currency.getValue ("ValueAddedTax"));
        }
      } catch (Exception ex) {
        application.log (ex);
      }
    }
  }

  //------------------------------------------------------------------------------
  public void onChange_Date (ActionEvent actionEvent, Document document) throws Exception {
    recalculateAmounts (document);
  }

  //------------------------------------------------------------------------------
  public void onChange_ValueAddedTax (ActionEvent actionEvent, Document document) throws Exception {
    recalculateAmounts (document);
  }

  //------------------------------------------------------------------------------
  public void onChange_CurrencyAmountTotal (ActionEvent actionEvent, Document document) throws Exception {
    recalculateAmounts (document);
  }

  //------------------------------------------------------------------------------
  private void recalculateAmounts (Document document) {
    Application application = document.getApplication ();
    // Without a GUI nothing is recalculated. Errors are shown in the current view instead of being
    // thrown.
    if (application.hasGui ()) {
      MultiCurrency multiCurrency = MultiCurrency.getInstance (application);
      try {
        multiCurrency.recalculate (document);
      } catch (BaseException ex) {
        application.getCurrentView ().show (ex);
      } catch (NoExchangeRateException ex) {
        application.getCurrentView ().showError (ex.getMessage ());
      }
    }
  }

}
