package de.norvovex.templates.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.config.ProjectileSettings;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.InvoicePeriodLimitUtils;
import de.norvovex.project.Payment;
import de.norvovex.project.Project;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendListener_InvoiceHeader
    implements ExtendedActionListener {
  @Override
  public void actionPerformed(ActionEvent e)
      throws Exception {
    Document document = (Document) e.getSource();
    Application application = document.getApplication();
    if (e.getActionCommand().equals("AfterCreate")) {
      Projectile projectile
          = (Projectile) application
              .getComponentOfType(
               Projectile.class);
      if (document.getValue("BillingPeriod").isNull()) {
        document.setValue("BillingPeriod", new Value("Expense"));
      }
      document.setValue("InvoiceStatus",
                        new Value(InvoiceStatus.NO_INVOICE.toString()));
      if (document.getValue("ValueAddedTax").isNull() &&
          J.isNull(document
                   .getProperty("ValueAddedTax", "InitialValue"))) {
        ConfigDocument config = projectile.getConfig();
        String country = config.getCountry();
        if (country != null) {
          DocumentLink tax = projectile.getTax(country, application.now(),
                                               document);
          if (tax != null) {
            document.setValue("ValueAddedTax", tax);
          }
        }
      }
      if (document.hasValue("Project") &&
          !document.getValue("Project").isNull()) {
        Document project = null;
        DocumentLink projectLink = document
            .documentLinkValue("Project");
        projectLink.setAccessControl(false);
        try {
          project = application.getDocument(projectLink);
        }
        catch (DatastoreException ex) {
          application.handleException(ex);
        }
        catch (com.infodesire.v20.access.AccessException ex) {
          application.handleException(ex);
        }
        if (project != null) {
          if (project.hasValue("Customer") &&
              !project.getValue("Customer").isNull()) {
            Document customer = null;
            try {
              DocumentLink customerLink = project
                  .getValue("Customer").documentLinkValue();
              customerLink.setAccessControl(false);
              customer = application.getDocument(customerLink);
            }
            catch (DatastoreException ex) {
              application.handleException(ex);
            }
            catch (com.infodesire.v20.access.AccessException ex) {
              application.handleException(ex);
            }

            if (customer != null &&
                customer.hasValue("ValueAddedTax") &&
                !customer.getValue("ValueAddedTax").isNull()) {
              Value vat = customer.getValue("ValueAddedTax");
              document.setValue("ValueAddedTax", vat);
            }

          }
          if (project.hasValue("FakturaFiliale")) {
            document.setValue("FakturaFiliale", project.
                              getValue("FakturaFiliale"));
          }
        }
      }
    }
    else if (e.getActionCommand().equals("BeforeInsert")) {
      if (document.getValue("Project").documentLinkValue() != null) {
        try {
          new InvoiceHeader(document).createRights(false);
        }
        catch (DataNotFoundException ex) {

        }
        catch (DatastoreException ex) {
          application.handleException(ex);
        }
      }
      if (document.hasValue("EditEmployee")) {
        Projectile projectile
            = (Projectile) application
                .getComponentOfType(
                 Projectile.class);
        Document user = projectile.getUser();
        document.setValue("EditEmployee", user.createDocumentLink());
      }
      setPaymentDate(application, document);
      updateOrderValue(application, document);
      truncateNote(document);
    }

    else if (e.getActionCommand().equals("BeforeUpdate")) {
      Payment.updatePaymentPercentage(document, false);
      if (document.getValue("Project").documentLinkValue() != null) {
        try {
          new InvoiceHeader(document).createRights(false);
        }
        catch (DataNotFoundException ex) {

        }
        catch (DatastoreException ex) {
          application.handleException(ex);
        }
      }
      if (document.hasValue("TimeBilledForCustomer") &&
          document.collectionValue("InvoiceLines").size() < 1) {
        document.setValue("TimeBilledForCustomer",
                          new Value( (byte) 8));
      }
      if (document.hasValue("EditEmployee")) {
        Projectile projectile
            = (Projectile) application
                .getComponentOfType(
                 Projectile.class);
        Document user = projectile.getUser();
        if (user != null)
          document.setValue("EditEmployee", user.createDocumentLink());
      }
      setPaymentDate(application, document);
      updateOrderValue(application, document);
      truncateNote(document);
    }
    else if (e.getActionCommand().equals("OnChange_Project")) {
      Projectile projectile
          = (Projectile) application
              .getComponentOfType(
               Projectile.class);
      if (!document.getValue("Project").isNull()) {
        Document project = null;
        try {
          DocumentLink projectLink = document
              .getValue("Project").documentLinkValue();
          projectLink.setAccessControl(false);
          project = application.getDocument(projectLink);
        }
        catch (DatastoreException ex) {
          application.handleException(ex);
        }
        catch (com.infodesire.v20.access.AccessException ex) {
          application.handleException(ex);
        }
        if (project != null) {

          Currency currency = projectile.getCurrencyByLink(
              (DocumentLink) project.
              getValue("Currency").
              documentLinkValue());

          // check if we're changing project in invoice
          Query query = new Query();
          query.setDocumentType("InvoiceHeader");
          query.addQueryExpression( (new QueryExpression(
              "Invoice",
              (byte) 0, document.getValue("Invoice"))));
          CollectionDocument result = (CollectionDocument) application.
              performQuery(query);
          Value newProject = document.getValue("Project");
          Value oldProject = null;
          if (result.getDocumentCount() > 0) {
            // if same invoiceid exists, there is an old
            // invoiceheader
            Document oldInvoice = (Document) result.getDocument(0);
            oldProject = oldInvoice.getValue("Project");
          }
          else {
            // if same invoiceid does not exist, there is no
            // old invoiceheader, so use a value that matches no project
            oldProject = new Value("&%$\u00c2\u00a7");
          }

          if (!oldProject.compareTo( (byte) 0, newProject)) {
            if (currency != null) {
              double rate = 0d;
              boolean calculatConversionRate = project
                  .hasValue("Budget2") ||
                  document.hasValue("InvoiceAmount2") ||
                  project.getValue("Rate").isNull();

              if (calculatConversionRate) {

                Currency defaultCurrency = projectile
                    .getDefaultCurrency();
                // Currency for MultiCurrency2
                boolean multiCurrency2 = application.hasModule(
                    "MultiCurrency2");
                if (multiCurrency2 &&
                    project.hasValue("ProjectCurrency") &&
                    !project.getValue("ProjectCurrency").isNull()) {
                  DocumentLink currencyLink = project
                      .documentLinkValue("ProjectCurrency");
                  currencyLink.setAccessControl(false);
                  defaultCurrency = projectile
                      .getCurrencyByLink(currencyLink);
                }
                String fromCurrency = defaultCurrency
                    .getPrintConstant();
                String toCurrency = currency.getPrintConstant();
                MoneyExchange moneyExchange = projectile.
                    getMoneyExchange();
                try {
                  rate = moneyExchange.convert(1.0, fromCurrency,
                                               toCurrency,
                                               new DateTime());
                }
                catch (NoExchangeRateException ex) {
                  application.log(ex);
                }

                // Rate for MultiCurrency2
                if (multiCurrency2 &&
                    !project.getValue("Rate").isNull()) {
                  document
                      .setValue("Rate", project.getValue("Rate"));
                }
                else {
                  document.setValue("Rate", rate);
                }

                if (document.hasValue("InvoiceAmount2") &&
                    !newProject.isNull()) {
                  Document newProjectDoc = (Document) document.
                      followLink("Project", false);
                  if (newProjectDoc != null) {
                    double projectRate = newProjectDoc.doubleValue(
                        "Rate");

                    if (!MathUtils.equal(rate, projectRate, 0.02) &&
                        application.hasGui()) {
                      Set<View> views = application.
                          getViewManager().getViewsForDocument(
                              document.
                              createDocumentLink());
                      View view = null;
                      if (views == null) {
                        try {
                          application.show(document);
                          view = application.getCurrentView();
                        }
                        catch (Exception ex) {
                          application.log(ex);
                        }
                      }
                      else {
                        Iterator i = views.iterator();
                        while (i.hasNext()) {
                          View v = (View) i.next();
                          if (v != null && v.getDocument() != null &&
                              v.getDocument().getType().
                              equals("InvoiceHeader")) {
                            view = v;
                          }
                        }
                      }

                      if (view != null) {
                        String message = new LocalizedString(
                            "Application",
                            "Invoice currency rate"
                            + " $0 differs from "
                            + "project currency rate $1",
                            StringUtils.
                            printPrecision(rate, 2),
                            StringUtils.
                            printPrecision(projectRate, 2)).
                            toString(application);

                        view.showDialog(new ViewDialog(
                            ( (byte) 1),
                            application.getCaption("Warning",
                            message), null));
                      }
                    }
                  }
                }
              }
              else {
                document.setValue("Rate",
                                  project.getValue("Rate"));
              }
            }
            if (document.hasValue("ConfirmationHeader")) {
              document.setValue("ConfirmationHeader",
                                new Value( (byte) 8));
            }

            if (document.hasValue("Offer")) {
              document.setValue("Offer",
                                new Value( (byte) 8));
            }
          }

          if (project.hasValue("Customer") &&
              !project.getValue("Customer").isNull()) {
            Document customer = null;
            try {
              DocumentLink customerLink = project
                  .getValue("Customer").documentLinkValue();
              customerLink.setAccessControl(false);
              customer = application.getDocument(customerLink);
            }
            catch (DatastoreException ex) {
              application.handleException(ex);
            }
            catch (com.infodesire.v20.access.AccessException ex) {
              application.handleException(ex);
            }

            if (customer != null &&
                customer.hasValue("ValueAddedTax") &&
                !customer.getValue("ValueAddedTax").isNull()) {
              Value vat = customer.getValue("ValueAddedTax");
              document.setValue("ValueAddedTax", vat);
            }

          }
          if (project.hasValue("Orders")) {
            ValueList orders = new ValueListImpl(application);
            if (!project.getValue("Orders").isNull()) {
              orders = project.collectionValue("Orders");
              orders.sort();
            }
            int orderSize = orders.size();
            if (orderSize > 0) {
              Value lastOrder = orders.get(orderSize - 1);
              if (document.hasValue("Order") && lastOrder != null) {
                document.setValue("Order", lastOrder);
              }
            }
          }
          if (project.hasValue("TradeDiscount") && document.hasValue("TradeDiscount")) {
            document.setValue("TradeDiscount", project.getValue("TradeDiscount"));
          }

          if (project.hasValue("PaymentTerms") && document.hasValue("PaymentTerms") &&
              document.getValue("PaymentTerms").isNull() &&
              !project.getValue("PaymentTerms").isNull()) {
            document.setValue("PaymentTerms", project.getValue("PaymentTerms"));
          }

          if (project.hasValue("InvoiceTemplate") && !project.getValue("InvoiceTemplate").isNull() &&
              document.hasValue("InvoiceTemplate")) {
            document.setValue("InvoiceTemplate", project.getValue("InvoiceTemplate"));
          }
        }

        Value offerGroupingPreset = document.getProperty("GroupingOption", "OfferPreset");
        // the offer preset applies by default (when the property is missing or 'true')
        if (offerGroupingPreset == null || offerGroupingPreset.booleanValue()) {
          // create sorting object
          Sorting sorting = new Sorting();
          sorting.sort("OfferDate", false);

          Query query = new Query();
          query.setAccessControl(false);
          query.setDocumentType("OfferHeader");
          query.add(Query.exp("OfferStatus", "!=", new Value(OfferStatus.CANCELLED.toString())));
          query.add(Query.exp("OfferStatus", "!=", new Value(OfferStatus.LOST.toString())));
          query.add("Project", "=", document.getValue("Project"));
          query.setSorting(sorting); // apply sorting to query
          CollectionDocument offers = (CollectionDocument) application.performQuery(query);
          if (offers.getDocumentCount() > 0) { // if we have offers open
            Document lastOffer = offers.getDocument(0);
            document.setValue("GroupingOption", lastOffer.getValue("GroupingOption"));
          }
        }
        if (document.getState() != 0 &&
            document.getValue("Project").documentLinkValue() != null) {

          try {
            new InvoiceHeader(document).createRights(false);
          }
          catch (DataNotFoundException ex) {
          }
          catch (DatastoreException ex) {
            application.handleException(ex);
          }
        }
      }

      if (document.hasValue("Prebilled")) {
        boolean prebilled = false;
        try {
          Document project = (Document) document.followLink("Project", false);
          if (project != null) {
            if (!project.getValue("Active").isNull() &&
                project.stringValue("Active").equals(ProjectActivity.ADVANCE.toString())) {
              prebilled = true;
            }
          }
        }
        catch (DatastoreException ex) {
        }
        document.setValue("Prebilled", new Value(prebilled));
      }

      setPaymentDate(application, document);
    }
    else if (e.getActionCommand().equals("BeforeDelete")) {
      // delete references in milestones
      DocumentTemplate mst = application.getTemplate("Milestone");
      if (mst.hasValue("Invoice")) {
        com.infodesire.v20.datastore.Query query = com.infodesire.v20.datastore.
            Query.
            create(false, "Milestone");
        query.add(com.infodesire.v20.datastore.Query.exp("Invoice",
            "=", new Value(document.createDocumentLink())));

        com.infodesire.v20.document.CollectionDocument mss
            = (
            com.infodesire.v20.document.CollectionDocument)
            application.performQuery(query);
        for (int i = 0; i < mss.getDocumentCount(); i++) {
          Document ms = mss.getDocument(i);
          ms.setValue("Invoice", new Value(""));
          ms.save(true, false);
        }
      }
    }
    else if (e.getActionCommand().equals("ValidityChecking")) {
      MultiCurrency multiCurrency = MultiCurrency.getInstance(
          application);
      try {
        if (document.has("ProjectCurrency") &&
            document.get("ProjectCurrency")
            .isNull() &&
            !document.get("Project").isNull()) {
          document.notifyChange("Project");
        }
        multiCurrency.recalculate(document);
      }
      catch (DataNotFoundException ex) {
        application.getCurrentView().show(ex);
      }
      catch (NoExchangeRateException ex) {
        application.getCurrentView().showError(
            ex.getMessage());
      }

      valid(document);
    }
    else if (e.getActionCommand().equals("AcceptChange")) {
      acceptChange(document);
    }
    else if (e.getActionCommand().equals("AfterInsert") ||
             e.getActionCommand().equals("AfterUpdate") ||
             e.getActionCommand().equals("AfterDelete")) {
      String status = InvoiceStatus.NO_INVOICE.toString();
      if (!document.getValue("InvoiceStatus").isNull()) {
        status = document.stringValue("InvoiceStatus");
      }
      if (status.equals(InvoiceStatus.BILLED.toString()) ||
          status.equals(InvoiceStatus.CANCELLED.toString())) {
        Project.updateAssessmentData(
            document.documentLinkValue("Project"),
            application);
      }

      if (e.getActionCommand().equals("AfterUpdate")) {
        Document oldInvoice = document.getDocumentBeforeUpdate();

        if (document.hasValue("DateBilled")) {
          if (document.getValue("DateBilled").isNull()) {
            if (oldInvoice.stringValue("InvoiceStatus").equals(InvoiceStatus.NO_INVOICE.toString()) &&
                document.stringValue("InvoiceStatus").equals(InvoiceStatus.BILLED.toString())) {
              document.setValue("DateBilled", Server.getServer().now());
              document.save(true);
            }
          }
        }

        if (document.hasValue("DateCancelled")) {
          if (document.getValue("DateCancelled").isNull()) {
            if (oldInvoice.stringValue("InvoiceStatus").equals(InvoiceStatus.BILLED.toString()) &&
                document.stringValue("InvoiceStatus").equals(InvoiceStatus.CANCELLED.toString())) {
              document.setValue("DateCancelled", Server.getServer().now());
              document.save(true);
            }
          }
        }

        // compensate for rounding differences
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        ProjectileDefault projectileDefault = projectile.getDefault();
        if (projectileDefault.getCompensateForRoundingDifferences()) {
          BillingUtils.compensateRoundingDiffs(document);
        }

        // add rounding difference to invoice if the MultiCurrency2 module is present
        boolean multiCurrency2 = application.hasModule("MultiCurrency2");
        if (multiCurrency2) {
          MultiCurrencyUtils.addRoundingPosition(application, document);
        }

        if (document.hasValue("CustomerInvoice") &&
            !document.getValue("CustomerInvoice").isNull()) {
          try {
            View cv = application.getViewManager().getViewForDocument(
                document.
                documentLinkValue("CustomerInvoice"));
            if (cv != null) {
              cv.redisplay();
              application.performViewAction(cv,
                  "actionEvent:AfterToolbarAction");
            }
          }
          catch (Exception ex) {}
        }
        if (! (document.getValue("ConfirmationHeader")).isNull() &&
            ! (oldInvoice.getValue("ConfirmationHeader").isNull()) &&
            (oldInvoice.getValue("ConfirmationHeader").compareTo( (byte) 1,
                                                                 document.
                                                                 getValue("ConfirmationHeader")))) {
          InvoiceHeader invUtil;
          invUtil = new InvoiceHeader(document);
          CollectionDocument lines = invUtil.getLines();
          for (int i = 0; i < lines.getDocumentCount(); i++) {
            Document line = lines.getDocument(i);
            if (line.hasValue("ActivePosition") &&
                line.hasValue("Confirmations")) {
              boolean activated = line.getDatastore().actionsActivated();
              if (line.booleanValue("ActivePosition")) {
                line.setValue("Confirmations",
                              document.getValue("ConfirmationHeader"));
                // save without triggering actions
                line.getDatastore().activateActions(false);
                line.save(true, false);
                line.getDatastore().activateActions(activated);
              }
            }
          }

        }

        if (document.hasValue("InvoiceGroupingPositions") && J.notNull(document.getValue(
            "InvoiceGroupingPositions")) &&
            document.getProperty("InvoiceGroupingPositions",
                                 "CheckGroupingPositions", new Value("0")).booleanValue()) {
          // compare groupingposition sum with invoiceamount sum

          // read precision of default currency
          int currencyPrecision = projectile.getDefaultCurrency().getPrecision();
          double invoiceAmount = document.doubleValue("InvoiceAmount");
          // calc sum over grouping positions
          double amountExternalOriginalSum = 0;
          for (Value groupingPositionValue: document.collectionValue("InvoiceGroupingPositions")) {
            Document groupingPositionDoc = application.load(groupingPositionValue.documentLinkValue());
            amountExternalOriginalSum += groupingPositionDoc.doubleValue("AmountExternal");

          }

          for (Value positionValue: document.collectionValue("InvoiceLines")) {
            Document positionDoc = application.load(positionValue.documentLinkValue());
            // sum up prebilling positions:
            if (positionDoc.hasValue("ChargingPreliminaryInvoice") && positionDoc.booleanValue("ChargingPreliminaryInvoice")) {
              invoiceAmount += Math.abs(positionDoc.doubleValue("AmountExternal"));
            }
          }

          invoiceAmount = Value.round(invoiceAmount, currencyPrecision);
          amountExternalOriginalSum = Value.round(amountExternalOriginalSum, currencyPrecision);

          if (!MathUtils.equal(invoiceAmount, amountExternalOriginalSum, 0d)) {
            LocalizedString locMessage = new LocalizedString("Error", "The sum of all groupingpositions is not identical to the net amount. Please update the groupingpositions.");
            String message = locMessage.toString(application.getLanguage());
            application.getCurrentView().showDialog(new ViewDialog((byte) 1, message, null));
          }
        }

      }

      if (e.getActionCommand().equals("AfterDelete")) {
        // delete references in contract when invoice is deleted
        Value link = new Value(document.createDocumentLink());
        Query query = new Query();
        query.setAccessControl(false);
        query.setDocumentType("Contract");
        query.add(Query.exp("Invoices", "contains", link));
        com.infodesire.v20.document.CollectionDocument result
            = (
            com.infodesire.v20.document.CollectionDocument)
            application.performQuery(query);

        for (int i = 0; i < result.getDocumentCount(); i++) {
          Document contractDoc = result.getDocument(i);
          ValueList invoices = contractDoc.collectionValue("Invoices");
          int index = invoices.getIndex(link);
          if (index > -1) {
            invoices.remove(index);
          }
          try {
            contractDoc.setValue("Invoices", invoices);
            contractDoc.save(true);
          }
          catch (DatastoreException ex) {
            application.log(ex);
          }
        }

        // set time tracks still linked to the deleted invoice to not billed
        Query ttq = com.infodesire.v20.datastore.Query.create(false, DocumentType.TIME_BIT);
        ttq.add("InvoiceHeader", "=", new Value(link));
        com.infodesire.v20.document.CollectionDocument faultyTTs =
            (com.infodesire.v20.document.CollectionDocument)
            application.performQuery(ttq);

        for (int t = 0; t < faultyTTs.getDocumentCount(); t++) {
          Document ttDoc = faultyTTs.getDocument(t);
          try {
            ttDoc.setValue("InvoiceHeader", new Value( (byte) 8));
            ttDoc.setValue("InvoiceLine", new Value( (byte) 8));
            ttDoc.setValue("Billed", false);
            ttDoc.save(true, false);

            BillingUtils.logBilling(application, BillingUtils.class.getSimpleName() +
                                    "  >>> Corrected " + document.getDisplayName() + " / " + ttDoc.getDisplayName() +
                                    "  <<<<");

          }
          catch (Exception ex) {
            application.log(ex);
          }
        }

        // remove still refered lines
        Query ql = com.infodesire.v20.datastore.Query.create(false, "InvoiceLine");
        ql.add("Invoice", "=", new Value(link));
        CollectionDocument lostLines = (CollectionDocument)application.performQuery(ql);
        for (Document line : lostLines) {
          try {
            line.delete(true, true, "Shredder");
          }
          catch (Exception ex) {
            application.log(ex);
          }
        }
      }
    }
  }

  private void truncateNote(Document document) {
    Value maxCountValue = document.getProperty("Note", "MaxColumnsPerRow");
    if (!J.isNull(maxCountValue)) {
      int maxCount = maxCountValue.intValue();
      // the line break also counts as a column
      maxCount--;
      Value note = document.getValue("Note");
      if (maxCount > 0 && !J.isNull(note) && note.stringValue().length() > maxCount) {
        //this replaces all tabs with four spaces so they will not be cut mid
        // word but are visible, and removes characters outside Latin-1.
        String orig = note.stringValue().replaceAll("\t", "    ").replaceAll("[^\\u0000-\\u00ff]+", "");
        StringTokenizer st = new StringTokenizer(orig, "\n\r", true); //important to include
                                                                      // returns as tokens
        //splits each line into chunks of at most maxCount chars without cutting words
        String pattern = "(.{1," + maxCount + "}(?:\\s|$))|(.{0," + maxCount + "})";
        StringBuilder builder = new StringBuilder();
        builder.ensureCapacity(orig.length() + orig.length() / maxCount + 1);
        while (st.hasMoreTokens()) {
          String str = st.nextToken();
          if (J.isNull(str)) {
            builder.append("\n");
            continue;
          }
          Pattern regex = Pattern.compile(pattern, Pattern.DOTALL);
          Matcher regexMatcher = regex.matcher(str);
          boolean first = true;
          while (regexMatcher.find()) {
            String match = regexMatcher.group();
            if (match.length() > 0) {
              if (!first) {
                builder.append("\n");
              }
              else {
                first = false;
              }
            }
            builder.append(match);
          }
        }
        document.setValue("Note", new Value(builder.toString()));
      }
    }
  }

  protected boolean valid(Document document) {
    /*
     Invoices with a non-includeable status are not validated, unless
     validation is configured independent of status or the invoice is
     applied for
     */
    if (!document.getValue("InvoiceStatus").isNull() &&
        !InvoiceStatus.isIncludeable(document.stringValue(
        "InvoiceStatus"))) {
      if (document.getProperty("ValidityCheckingIndependentOfStatus") ==
          null) {
        if (!document.stringValue("InvoiceStatus").equals(InvoiceStatus.
            APPLIED_FOR.toString())) {
          return true;
        }
      }
    }

    Application application = document.getApplication();
    Projectile projectile
        = (Projectile) application
            .getComponentOfType(
             Projectile.class);

    Document project;
    double totalDouble;
    double taxAmountDouble = 0;

    if (!document.getValue("ValueAddedTax").isNull()) {
      DocumentLink vatLink = (DocumentLink)
          document.
          documentLinkValue("ValueAddedTax");

      vatLink.setAccessControl(false);
      Document vat = null;
      try {
        vat = application.getDocument(vatLink);
      }
      catch (DatastoreException ex) {
        application.handleException(ex);
      }
      catch (com.infodesire.v20.access.AccessException ex) {
        application.handleException(ex);
      }
      if (vat != null) {
        Value taxAmount = vat.getValue("TaxAmount");
        taxAmountDouble = taxAmount.doubleValue();
      }
    }

    int currencyPrecision = projectile.getDefaultCurrency().getPrecision();

    double invoiceLineSum = 0d;
    boolean useLinesCollection = false;
    View view = application.getViewManager().getViewForDocument(new
        DocumentLink(document));
    try {
      View currentView = application.getCurrentView();
      if (view != currentView) {
        useLinesCollection = true;
      }
    }
    catch (EmptyStackException ex) {
      useLinesCollection = true;
    }

    Double nettoAmoutProjectCurrency = null;
    double foreignCurrencyAmount = 0d;

    if (view == null) {
      useLinesCollection = true;
    }
    else if (!useLinesCollection) {
      ViewComponent c = view
          .get("InvoiceLines");
      if (c == null) {
        useLinesCollection = true;
      }
      else if (c instanceof ParentComponent) {
        View subView = ( (ParentComponent) c)
            .getSubView();
        // Check the subView to ensure it is an EditListView
        if (!(subView instanceof EditListView)) {
          useLinesCollection = true;
        }
        else {
          EditListView listView = (EditListView) subView;
          listView.redisplaying(false, true, false);
          if (listView.size() < 1) {
            useLinesCollection = true;
          }
          for (int i = 0; i < listView.size(); i++) {
            try {

              Document line = ( (EditListView) subView)
                  .getDocument(i);
              double amount = line.doubleValue("AmountExternal");
              invoiceLineSum +=
                  Value.round(amount, currencyPrecision);

              if (line.hasValue("AmountExternal2") &&
                  !line.getValue("AmountExternal2").isNull()) {
                double amount2 = line.doubleValue(
                    "AmountExternal2");
                if (nettoAmoutProjectCurrency == null) {
                  nettoAmoutProjectCurrency = new Double(0.0);
                }
                nettoAmoutProjectCurrency += Value.round(amount2,
                    currencyPrecision);
              }
              if (line.hasValue("ForeignCurrencyAmount") &&
                  !line.getValue("ForeignCurrencyAmount").isNull()) {
                double fca = line.doubleValue(
                    "ForeignCurrencyAmount");
                foreignCurrencyAmount += Value.round(fca, currencyPrecision);
              }
            }
            catch (DatastoreException ex) {
              application.log(ex);
            }
            catch (com.infodesire.v20.access.AccessException ex) {
              application.log(ex);
            }

          }
        }
      }
    }

    if (useLinesCollection) {
      ValueList invoiceLines = document.collectionValue("InvoiceLines");
      for (int i = 0; i < invoiceLines.size(); i++) {
        Value lineKey = new Value((DocumentLink) invoiceLines.get(i).documentLinkValue());
        DocumentLink link = lineKey.documentLinkValue();
        link.setAccessControl(false);
        Document invoiceLineDoc = null;
        try {
          invoiceLineDoc = application.getDocument(link);
        }
        catch (DatastoreException ex) {
          application.handleException(ex);
        }
        catch (com.infodesire.v20.access.AccessException ex) {
          application.handleException(ex);
        }
        if (invoiceLineDoc != null) {
          double amount = invoiceLineDoc.doubleValue("AmountExternal");
          invoiceLineSum += Value.round(amount, currencyPrecision);

          if (invoiceLineDoc.hasValue("AmountExternal2") &&
              !invoiceLineDoc.getValue("AmountExternal2").isNull()) {
            if (nettoAmoutProjectCurrency == null) {
              nettoAmoutProjectCurrency = new Double(0.0);
            }
            nettoAmoutProjectCurrency +=
                Value.round(invoiceLineDoc.doubleValue("AmountExternal2"), currencyPrecision);
          }
          if (invoiceLineDoc.hasValue("ForeignCurrencyAmount") &&
              !invoiceLineDoc.getValue("ForeignCurrencyAmount").isNull()) {
            double fca = invoiceLineDoc.doubleValue("ForeignCurrencyAmount");
            foreignCurrencyAmount += Value.round(fca, currencyPrecision);
          }
        }
      }
    }

    document.getValue("InvoiceAmount").setValue
        (
            Value.round(invoiceLineSum, 6)
    );

    double nettoAmount = 0;
    nettoAmount = document.getValue("InvoiceAmount").doubleValue();
    totalDouble = (nettoAmount) * (100d + taxAmountDouble) / 100d;
    document.setValue("InvoiceTotal", Value
        .round(totalDouble, 6));
    if (document.hasValue("InvoiceAmount2")) {
      if (nettoAmoutProjectCurrency != null) {
        document
            .get("InvoiceAmount2")
            .setValue(Value.round(nettoAmoutProjectCurrency.doubleValue(), 6));
      }
      else {
        document.get("InvoiceAmount2").setValue(new Value( (byte) 2));
      }
    }
    if (document.hasValue("InvoiceTotal2")) {
      if (nettoAmoutProjectCurrency != null) {
        double totalProjectCurrency =
            (nettoAmoutProjectCurrency) * (100d + taxAmountDouble) / 100d;
        document
            .get("InvoiceTotal2")
            .setValue(Value
                      .round(totalProjectCurrency, 6));
      }
      else {
        document.get("InvoiceTotal2").setValue(new Value( (byte) 2));
      }
    }

    if (document.stringValue("InvoiceStatus").equals(InvoiceStatus.
        APPLIED_FOR.toString())) {
      return true;
    }

    DocumentValidator validator
        = new DocumentValidator();
    DocumentValidity validity = validator.validate(document);

    acceptChange(document);

    if (validity == null) {
      validity = document.getValidity();
    }
    else {
      validity.add(document.getValidity());
    }

    Value billingPeriod = document.getValue("BillingPeriod");
    if (billingPeriod.compareTo( (byte) 0, new Value("Fixed"))) {
      // set percent to 100
      document.setValue("Percent", new Value(100d));
    }
    if (billingPeriod.compareTo( (byte) 0, new Value("Partial")) ||
        billingPeriod.compareTo( (byte) 0, new Value("Fixed"))) {
      double partPercent = 0d;
      partPercent = document.getValue("Percent").doubleValue();
      if (partPercent <= 0d) {
        if (validity == null) {
          validity = new DocumentValidity(document,
                                          (byte) 2, null);
        }
        else {
          validity.add(document.getValidity());
        }
        validity.invalidateField("Percent",
                                 (byte) 2,
                                 "In case of a partial invoice the " +
                                 "percent field must not be zero");
      }

    } // checked start < end
    DateTime begin = null;
    DateTime end = null;
    if (!document.getValue("DateBegin").isNull()) {
      begin = new DateTime(
                           document.getValue("DateBegin").
                           dateValue());
    }
    if (!document.getValue("DateEnd").isNull()) {
      end = new DateTime(
                         document.getValue("DateEnd").dateValue());
    }
    if (begin != null && end != null) {
      if (begin.compare(end) > 0) {
        if (validity == null) {
          validity = new DocumentValidity(document,
                                          (byte) 2, null);
        }
        else {
          validity.add(document.getValidity());
        }
        validity.invalidateField("DateEnd",
            (byte) 2,
            "Dates of begin and end of invoice in wrong order");
      }
    }

    // Detect project
    if (!document.getValue("Project").isNull()) {
      Document extraConfig = projectile.getCustomization("Projectile");
      boolean checkInvoiceOrderNumber = false;
      if (extraConfig != null && extraConfig.hasValue("CheckInvoiceOrderNumber") &&
          extraConfig.booleanValue("CheckInvoiceOrderNumber")) {
        checkInvoiceOrderNumber = true;
      }
      project = null;
      try {
        DocumentLink pl = document.getValue("Project").
            documentLinkValue();
        pl.setAccessControl(false);
        project = application.getDocument(pl);
      }
      catch
      (
          com.infodesire.v20.datastore.DataNotFoundException ex) {}
      catch (com.infodesire.v20.access.AccessException ex) {
        application.handleException(ex);
      }

      // Detect other billed invoices of the project
      Query query = new Query();
      query.setDocumentType("InvoiceHeader");
      query.addQueryExpression( (new QueryExpression(
           "Project",
           (byte) 0, new Value(new DocumentLink(project)))));
      query.addQueryExpression( (new QueryExpression(
           "Invoice",
           (byte) 1, document.getValue("Invoice"))));
      query.addQueryExpression(
          new QueryExpression(
          "InvoiceStatus",
          (byte) 1, new Value(InvoiceStatus.CANCELLED.toString())));
      query.addQueryExpression(
          new QueryExpression(
          "InvoiceStatus",
          (byte) 0, new Value(InvoiceStatus.BILLED.toString())));
      CollectionDocument allInvoices = (CollectionDocument)
          application.performQuery(query);

      double allInvoicesSum = 0; // sum up over all invoices
      double allPercentsSum = 0; // sum up percentages for a project
      // add the values from the current invoice
      allInvoicesSum += document.doubleValue("InvoiceAmount");
      if (billingPeriod.compareTo( (byte) 0, new Value("Partial")) ||
          billingPeriod.compareTo( (byte) 0, new Value("Fixed"))) {
        allPercentsSum += document.doubleValue("Percent");
      }

      // add all other values (invoices)
      for (int i = 0; i < allInvoices.getCollection().size(); i++) {
        Document invoiceDoc = (Document) allInvoices.getDocument(i);
        allInvoicesSum += invoiceDoc.doubleValue("InvoiceAmount");
        Value invoiceBilling = invoiceDoc.getValue("BillingPeriod");

        if (invoiceBilling.compareTo( (byte) 0, new Value("Partial")) ||
            invoiceBilling.compareTo( (byte) 0, new Value("Fixed"))) {
          allPercentsSum += invoiceDoc.doubleValue("Percent");
        }
      }

      String showAmountExceedsBudget = document.getPropertyString("ShowAmountExceedsBudget", "1");
      if (!J.equal(showAmountExceedsBudget, "0") &&
          ( !application.hasModule(HOAIModule.MODULE_NAME) ||
           !HOAIUtils.isHOAIProjectORLinkToProject(document) )) {
        double projectBudget = InvoiceHeader.getProjectBudget(document);
        // do the check...
        if (allInvoicesSum > projectBudget) {
          if (validity == null) {
            validity = new DocumentValidity(document,
                                            (byte) 1, null);
          }
          else {
            validity.add(document.getValidity());
          }
          validity.invalidateField("InvoiceAmount",
                                   (byte) 1,
                                   "Amount of sum over all invoices of the" +
                                   " project exceeds the budget of the project");
        }
      }

      // check if partial percentages are over 100%
      if (allPercentsSum > 100 && !projectile.getSettings().getIsRealtechVersion()) {
        if (validity == null) {
          validity = new DocumentValidity(document,
                                          (byte) 1, null);
        }
        else {
          validity.add(document.getValidity());
        }
        validity.invalidateField("Percent",
                                 (byte) 1,
                                 "Percentage of partial invoices of the" +
                                 " project exceeds 100%");
      }

      // Detect order number
      if (checkInvoiceOrderNumber) {
        if (project.getValue("OrderNumber").isNull()) {
          if (validity == null) {
            validity = new DocumentValidity(document,
                                            (byte) 1, null);
          }
          else {
            validity.add(document.getValidity());
          }
          validity.invalidateField("Project",
                                   (byte) 1,
                                   "There is no ordernumber for invoice");
        }
      }

      // Check if a project is selected and dates are missing
      if (project != null) {

        ProjectileSettings projectileSettings = projectile.getSettings();
        if (projectileSettings.getRequiredDatesForExpenseInvoices() &&
            !document.getValue("BillingPeriod").isNull() &&
            document.stringValue("BillingPeriod").equals("Expense")) {
          // Dates have to be set!
          if (begin == null) {
            if (validity == null) {
              validity = new DocumentValidity(document, (byte) 2, null);
            }
            else {
              validity.add(document.getValidity());
            }

            validity.invalidateField("DateBegin",
                                     (byte) 2,
                                     "Field has to be set:");

          }
          if (end == null) {
            if (validity == null) {
              validity = new DocumentValidity(document, (byte) 2, null);
            }
            else {
              validity.add(document.getValidity());
            }
            validity.invalidateField("DateEnd",
                                     (byte) 2,
                                     "Field has to be set:");
          }
        }
      }

    }

    // complete intervall must be set, if begindate is set
    DateTime beginDate = null;
    DateTime endDate = null;
    if (!document.getValue("DateBegin").isNull()) {
      beginDate = document.dateValue("DateBegin");
    }
    if (!document.getValue("DateEnd").isNull()) {
      endDate = document.dateValue("DateEnd");
    }
    if (beginDate != null && endDate == null) {
      if (validity == null) {
        validity = new DocumentValidity(document,
                                        (byte) 2, null);
      }
      else {
        validity.add(document.getValidity());
      }
      validity.invalidateField("DateBegin",
                               (byte) 2,
                               application.getCaption("Error",
          "Either end date must or complete invoice interval must be set"));
    }

    // check for invoices of the same project with overlapping time spans
    Document[] overlapInvoices = checkForInvoiceOverlap(document);
    Document overlapInvoice = (Document) overlapInvoices[0];
    if (!projectile.getSettings().getAllowPartiallyOverlappingInvoices() &&
        (Document) overlapInvoices[1] != null) {
      if (validity == null) {
        validity = new DocumentValidity(document, (byte) 1,
                                        null);
      }
      else {
        validity.add(document.getValidity());
      }
      validity.invalidateField("DateBegin", (byte) 2,
                               new LocalizedString("Error",
          "The time span of this invoice overlaps partially with another invoice previously created: " +
          "'$0'", overlapInvoice.getDisplayName())
      );
    }
    else if (overlapInvoice != null) {
      if (validity == null) {
        validity = new DocumentValidity(document, (byte) 1,
                                        null);
      }
      else {
        validity.add(document.getValidity());
      }
      validity.invalidateField("DateBegin", (byte) 1,
                               new LocalizedString("Error",
          "The time span of this invoice overlaps with another invoice previously created: " +
          "'$0'", overlapInvoice.getDisplayName())
      );
    }

    // validity warning within an existing invoice period?
    List invoicePeriodAmountExcesses = InvoicePeriodLimitUtils.findPeriodAmountExccesses(document);
    String totalMessage = "";
    for (int i = 0; i < invoicePeriodAmountExcesses.size(); i++) {
      if (i == 0)
        totalMessage += "<br>";

      totalMessage += ( (LocalizedString) invoicePeriodAmountExcesses.get(i)).toString(application) + "<br>";
    }
    if (!totalMessage.equals("")) {
      if (validity == null) {
        validity = new DocumentValidity(document, (byte) 1,
                                        null);
      }
      else {
        validity.add(document.getValidity());
      }
      validity.invalidateField("InvoiceAmount", (byte) 1,
                               totalMessage);
    }

    if (document.hasValue("ConfirmationHeader")) {
      // document has a field "ConfirmationHeader", check if it has missing value
      Value missing = document.getProperty("ConfirmationHeader", "WarningMissingConfirmation");
      if (missing != null && missing.booleanValue() && document.getValue("ConfirmationHeader").isNull()) {
        // ConfirmationHeader is empty
        if (validity == null) {
          validity = new DocumentValidity(document, (byte) 1, null);
        }
        else {
          validity.add(document.getValidity());
        }
        validity.invalidateField("ConfirmationHeader", (byte) 1,
                                 application.getCaption("Validity",
            "Confirmation header missing"));
      }

      if (document.hasValue("ConfirmationHeader") && !document.getValue("ConfirmationHeader").isNull()) {
        try {
          Document confirmationHeader = application.getDocument(document.documentLinkValue("ConfirmationHeader"));
          ValueList confirmationLines = confirmationHeader.collectionValue("ConfirmationLines");

          ValueList invoiceLines = document.collectionValue("InvoiceLines");
          for (int i = 0; i < invoiceLines.size(); i++) {
            Document invoiceLine = application.getDocument(invoiceLines.get(i).documentLinkValue());
            if (invoiceLine.hasValue("ConfirmationLine") && invoiceLine.getValue("ConfirmationLine") != null &&
                !invoiceLine.getValue("ConfirmationLine").isNull()) {
              if (!confirmationLines.contains(invoiceLine.getValue("ConfirmationLine"))) {
                // ConfirmationLine in InvoiceHeader not part of ConfirmationHeader
                if (validity == null) {
                  validity = new DocumentValidity(document, (byte) 2, null);
                }
                else {
                  validity.add(document.getValidity());
                }
                validity.invalidateField("ConfirmationHeader", (byte) 2,
                                         application.getCaption("Validity",
                    "invoice contains lines corresponding to another confirmation"));

                break;
              }
            }
          }
        }
        catch (DataNotFoundException e) {
          application.log(e);
        }
        catch (AccessException e) {
          application.log(e);
        }
      }
    }

    if (validity != null) {
      document.setValidity(validity);
      return false;
    }
    else {
      return true;
    }
  }

  protected boolean acceptChange(Document document) {
    DocumentValidity validity = null;

    if (validity != null) {
      document.setValidity(validity);
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Checks if the given invoice overlaps with another invoice on the same project.
   * The first field in the result array contains an overlapping invoice.
   * The second array field contains `null` if the invoice doesn't overlap partially
   * or the partially overlapping invoice if it does.
   *
   * @param invoiceHeader Document
   * @return Document[] index 0: The overlapping invoice, 1: Reference to the invoice when the overlapping is partially
   */
  public static Document[] checkForInvoiceOverlap(Document invoiceHeader) {
    Application application = invoiceHeader.getApplication();
    DateTime begin = null;
    DateTime end = null;
    Document[] overlapInvoice = new Document[2];

    if (!invoiceHeader.getValue("DateBegin").isNull()) {
      begin = invoiceHeader.dateValue("DateBegin");
    }
    if (!invoiceHeader.getValue("DateEnd").isNull()) {
      end = invoiceHeader.dateValue("DateEnd");
    }

    // create new query to find other, not cancelled invoiceheaders
    // of the same project in datastore
    Query query = new Query();
    query.setAccessControl(false);
    query.setDocumentType("InvoiceHeader");
    query.addQueryExpression(
        (new QueryExpression(
         "Invoice",
         (byte) 1, invoiceHeader.getValue("Invoice"))));
    query.addQueryExpression(
        new QueryExpression(
        "Project",
        (byte) 0, invoiceHeader.getValue("Project")));
    query.addQueryExpression(
        new QueryExpression(
        "InvoiceStatus",
        (byte) 1, new Value(InvoiceStatus.CANCELLED.toString())));
    if (!invoiceHeader.getValue("CollectiveInvoice").isNull()) {
      query.add(Query.exp("CollectiveInvoice", "!=", invoiceHeader.getValue("CollectiveInvoice")));
    }

    // If the given invoice header has neither begin nor end date, stop here
    if ((begin == null) && (end == null)) {
      return overlapInvoice;
    }

    // query based on the dates of the invoice header
    if (end == null) {
      query.add(Query.exp("DateEnd", ">=", new Value(begin)));
    }
    else if (begin == null) {
      query.add(Query.exp("DateBegin", "<=", new Value(end)));
    }
    else {
      QueryExpression[] qes1 = new QueryExpression[2];
      QueryExpression[] qes2 = new QueryExpression[2];
      QueryExpression[] qes3 = new QueryExpression[2];
      QueryExpression[] qesCompound = new QueryExpression[3];

      qes1[0] = new QueryExpression("DateEnd",
                                    (byte) 5,
                                    new Value(begin));
      qes1[1] = new QueryExpression("DateBegin",
                                    (byte) 3,
                                    new Value(begin));

      qesCompound[0] = new QueryExpression(true, qes1);

      qes2[0] = new QueryExpression("DateEnd",
                                    (byte) 5,
                                    new Value(end));
      qes2[1] = new QueryExpression("DateBegin",
                                    (byte) 3,
                                    new Value(end));

      qesCompound[1] = new QueryExpression(true, qes2);

      qes3[0] = new QueryExpression("DateEnd",
                                    (byte) 3,
                                    new Value(end));
      qes3[1] = new QueryExpression("DateBegin",
                                    (byte) 5,
                                    new Value(begin));

      qesCompound[2] = new QueryExpression(true, qes3);

      query.addQueryExpression(new QueryExpression(false, qesCompound));
    }

    // execute query
    CollectionDocument result = (CollectionDocument)
        application.performQuery(query);

    // if found, then return
    if (result.getDocumentCount() > 0) {
      overlapInvoice[0] = (Document) result.getDocument(0);
      for (int i = 0; i < result.getDocumentCount(); i++) {
        Document currentInvoice = (Document) result.getDocument(i);
        if (invoiceHeader.getValue("DateBegin").compareTo( (byte) 1, currentInvoice.getValue("DateBegin")) ||
            invoiceHeader.getValue("DateEnd").compareTo( (byte) 1, currentInvoice.getValue("DateEnd"))) {
          overlapInvoice[1] = currentInvoice;
        }
      }
    }
    return overlapInvoice;
  }

  private void setPaymentDate(Application application, Document document) {
    if (!document.getValue("Project").isNull()) {
      boolean invoiceDateChanged = false;
      boolean paymentDateChanged = false;
      try {
        // check, if the invoicedate has been changed
        Document oldInvoice = application.load(document.createDocumentLink());
        if (oldInvoice != null) {
          if (document.getValue("InvoiceDate").compareTo( (byte) 1, oldInvoice.getValue("InvoiceDate"))) {
            invoiceDateChanged = true;
          }
          if (oldInvoice.hasValue("PaymentDate") &&
              document.getValue("PaymentDate").compareTo( (byte) 1, oldInvoice.getValue("PaymentDate"))) {
            paymentDateChanged = true;
          }
        }
        else {
          invoiceDateChanged = true;
        }
      }
      catch (Exception ex) {
        invoiceDateChanged = true;
      }

      try {
        if (invoiceDateChanged && !paymentDateChanged) {
          Document project = (Document) document.followLink("Project", false);
          if (project.hasValue("Customer") && !project.getValue("Customer").isNull()) {
            Document customer = null;
            try {
              // get the customer
              DocumentLink customerLink = project
                  .getValue("Customer").documentLinkValue();
              customerLink.setAccessControl(false);
              customer = application.getDocument(customerLink);
            }
            catch (DatastoreException ex) {
              application.handleException(ex);
            }
            catch (com.infodesire.v20.access.AccessException ex) {
              application.handleException(ex);
            }

            // now set the payment date according to the paymentperiod
            if (customer != null && document.hasValue("PaymentDate")) {
              if (customer.hasValue("PaymentPeriod") &&
                  !customer.getValue("PaymentPeriod").isNull()) {
                DateTime paymentDate = document.dateValue("InvoiceDate");
                int addDays = customer.intValue("PaymentPeriod");
                paymentDate.add(Calendar.DAY_OF_MONTH, addDays);
                document.setValue("PaymentDate", paymentDate);
              }
            }
          }
          if (document.hasValue("PaymentDate")) {
            // the project's payment period takes precedence over the customer's
            if (project.hasValue("PaymentPeriod") && !project.getValue("PaymentPeriod").isNull()) {
              DateTime paymentDate = document.dateValue("InvoiceDate");
              int addDays = project.intValue("PaymentPeriod");
              paymentDate.add(Calendar.DAY_OF_MONTH, addDays);
              document.setValue("PaymentDate", paymentDate);
            }
          }
        }
      }
      catch (Exception ex) {
        application.log(ex);
      }
    }
  }

  private void updateOrderValue(Application application, Document invoice) {
    if (invoice != null && invoice.hasValue("OrderValue") && !invoice.getValue("ConfirmationHeader").isNull()) {
      try {
        Document conf = (Document) invoice.followLink("ConfirmationHeader", false);
        if (conf != null) {
          if (conf.hasValue("NegotiatedAmount")) {
            invoice.setValue("OrderValue", conf.getValue("NegotiatedAmount"));
          }
        }
      }
      catch (Exception ex) {
        application.log(ex);
      }

    }
  }

}
