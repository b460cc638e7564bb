package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.modules.profitFields.ProjectProfitFields;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HOAIPrintOut implements HOAIConstants {
  
  public static void invoicePrintOut(Application application, TemplateReplacer template, Document invoice) {

    if (!invoice.getType().equals("InvoiceHeader")) {
      return;
    }

    Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
    NumberFormat userNumberFormat = NumberFormat.getNumberInstance (application.getLocale());
    //Währung Papier
    String printWaehrung = projectile.getDefaultCurrency().getPrintConstant();
    //Anzahl Nachkommastellen
    int printPrecision = projectile.getDefaultCurrency().getPrecision();

    // Rechnungspositionen
    ValueList invoiceLines = invoice.collectionValue("InvoiceLines");

    // HOAI-Daten
    Map<String, Map<String, Value>> hoaiData = new HashMap<String, Map<String, Value>>();

    // Key Liste für die HOAI-Daten
    ValueList keyList = new ValueList();

    // Projekte der Positionen
    ValueList projects = new ValueList();

    // Honorare der Leistungsstände
    double sumFee = 0;

    // sonstige Kosten der Leistungsstände
    double sumAdditionalCosts = 0;

    // Abgerechnete Honorare
    double sumPerformed = 0;

    // Abgerechnete sonstige Kosten
    double sumAdditionalPerformed = 0;

    // Weitere Kosten
    double otherCosts = 0;

    double topSumPerformed = 0;

    double topSumFeeTax = 0;

    double topSumFeeTotal = 0;

    double hoaiTotal = 0;

    double vatBilled = 0;

    double billed = 0;

    double sumTotal = 0;

    double sumPerformedTotal = 0;

    double taxSum = 0;

    double taxBilled = 0;

    double vatHOAITotal = 0;

    double sumFeeTax = 0;

    double sumAdditionalCostsTax = 0;

    double otherCostsTax = 0;

    double sumFeeTotal = 0;

    double sumAdditionalCostsTotal = 0;

    double otherCostsTotal = 0;

    Document scopeOfServiceProject = null;

    // Top-Projekt
    CollectionDocument topProjects = new CollectionDocument(application);

    // Mehrwertsteuer des Projekts
    double tax = getTax(application, invoice);
    Document project = null;

    try {
      // An invoice without a project prints no positions or sums at all.
      if (!J.notNull(invoice.getValue("Project"))) {
        return;
      }
      project = invoice.followLink("Project", false);
      // This check always holds after the early return above. A scope-of-service project is used
      // as its own top project.
      if (J.notNull(invoice.getValue("Project"))) {

        if (HOAIUtils.isScopeOfServiceProject(application, project)) {
          topProjects.addDocument(project);
        } else {
          topProjects = HOAIUtils.getTopProjects(project, true, false);
        }
      }

      for (Value invoiceLineValue : invoiceLines) {
        Document invoiceLineDoc = application.load(invoiceLineValue.documentLinkValue());

        // Leistungsbild des Projekts
        Value scopeOfServiceValue = getFigure(application, invoiceLineDoc, "ScopeOfService");

        if (scopeOfServiceValue != null && !scopeOfServiceValue.isNull()) {

          // Leistungsbild-Projekt
          scopeOfServiceProject = application.load(scopeOfServiceValue.documentLinkValue());

          if (scopeOfServiceProject != null) {
            String projectKey = Links.getFirstKey(application, scopeOfServiceProject.createDocumentLink());

            // Only the first line per scope-of-service project collects HOAI data. Later lines
            // with the same key are skipped, so the first line's figures stand for the whole
            // table.
            if (!hoaiData.containsKey(projectKey)) {
              // Key in die Liste für die Sortierung hinzufügen
              keyList.add(projectKey);

              if (J.notNull(invoiceLineDoc.getValue("HistoryDocuments"))) {
                hoaiData = getHOAIData(application, hoaiData, invoiceLineDoc, projectKey, scopeOfServiceValue);
              } else if (J.notNull(invoiceLineDoc.getValue("Source"))) {
                Document sourceDoc = invoiceLineDoc.followLink("Source", false);
                if (HOAIUtils.isWorkStageProject(application, sourceDoc)) {
                  HOAIUtils.createHistoryTab(application, invoiceLineDoc, sourceDoc);

                  // The save runs quietly, and its errors are only logged, so one line that fails
                  // to save does not stop the printout.
                  try {
                    invoiceLineDoc.saveQuietly();
                  } catch (DatastoreException e) {
                    application.log(e);
                  } catch (ApplicationException e) {
                    application.log(e);
                  }
                  hoaiData = getHOAIData(application, hoaiData, invoiceLineDoc, projectKey, scopeOfServiceValue);
                }
              }
            }
          }
        }

        // Positionsbeschreibung
        String lineDecription = invoiceLineDoc.stringValue("Description");

        // PL Ansatz
        String pLAdduce = "";

        // Source
        String lineSource = "";

        // Leistungsbild des Projekts
        String scopeOfServiceDescription = "";

        // Typ des Projekts
        String lineType = null;

        // Honorare
        double stateFee = 0;

        // sonstige Kosten
        double stateAdditionalCosts = 0;

        // abgerechnet
        double linePerformed = 0;

        // sonstige Bauwerkskosten
        double lineAdditionalCosts = 0;

        // weitere Kosten
        double lineOtherCost = 0;

        double linePercent = invoiceLineDoc.doubleValue("BilledPercent");

        // Leistungsstand
        Document state = null;

        // Source-Projekt
        Document source = null;

        // Ein Leistungsbild des Projekts
        if (scopeOfServiceValue != null && !scopeOfServiceValue.isNull()) {
          // This relies on scopeOfServiceProject having been loaded above in this same iteration,
          // under the same condition.
          scopeOfServiceDescription = scopeOfServiceProject.stringValue("Description");
        }

        if (J.notNull(invoiceLineDoc.getValue("PLAdduce"))) {
          pLAdduce = application.getCaption("Value.PLAdduce", invoiceLineDoc.stringValue("PLAdduce"));
        }

        // Leistungsstand
        if (J.notNull(invoiceLineDoc.getValue("SourceState"))) {

          // Leistungsstand auf Position
          state = invoiceLineDoc.followLink("SourceState");

          if (state != null) {
            stateFee = state.doubleValue("Fee");
            stateAdditionalCosts = state.doubleValue("AdditionalCosts");
          }

          if (J.notNull(invoiceLineDoc.getValue("Source"))) {

            // Source-Projekt
            source = invoiceLineDoc.followLink("Source");

            // Name des Source-Projekts
            lineSource = source.getDisplayName(false);
          }
        }

        // Source-Projekt
        if (J.notNull(invoiceLineDoc.getValue("Source"))) {

          Document sourceDoc = invoiceLineDoc.followLink("Source", false);
          if (sourceDoc.getType().equals("Project")) {
            projects.add(invoiceLineDoc.getValue("Source"), (byte) 1);
            lineType = HOAIUtils.getTypeOfProject(application, sourceDoc);
          }
        }

        // A line without a project source counts as "other cost" with its external amount. A
        // project line uses FeePerformed/AdditionalPerformed when a work state is linked, and
        // otherwise uses the external amount as performed.
        if (lineType == null) {
          lineOtherCost = invoiceLineDoc.doubleValue("AmountExternal");

        } else if ((J.notNull(invoiceLineDoc.getValue("SourceState")))) {
          linePerformed = invoiceLineDoc.doubleValue("FeePerformed");
          lineAdditionalCosts = invoiceLineDoc.doubleValue("AdditionalPerformed");

        } else if (J.isNull(invoiceLineDoc.getValue("SourceState"))) {
          linePerformed = invoiceLineDoc.doubleValue("AmountExternal");
        }

        // Honorarsumme der Stände
        sumFee += stateFee;

        // weitere Kosten summieren
        otherCosts += lineOtherCost;

        // sonstige Kosten der Stände summieren
        sumAdditionalCosts += stateAdditionalCosts;

        // sonstige Kosten der Positionen summieren
        sumAdditionalPerformed += lineAdditionalCosts;

        // Abgerechnete Gesamtkosten
        sumPerformed += linePerformed;

        // Rechnungspositionen auf die Rechnung drucken
        template.replacePosition("Positionen", "LineSource", lineSource);
        template.replacePosition("Positionen", "LineDescription", lineDecription);
        template.replacePosition("Positionen", "PLAdduce", pLAdduce);
        template.replacePosition("Positionen", "LineOtherCost", StringUtils.printPrecision(lineOtherCost, printPrecision, null, userNumberFormat)
            + printWaehrung);

        // For lines that are not project lines, the state's FullAmount is printed without a
        // currency suffix. For project lines, the state's Fee is printed with the currency.
        if (state != null) {

          if (lineType != null) {
            template.replacePosition("Positionen", "StateFee", StringUtils.printPrecision(stateFee, printPrecision, null, userNumberFormat)
                + printWaehrung);
          } else {
            template.replacePosition("Positionen", "StateFee", StringUtils.printPrecision(state.doubleValue("FullAmount"), printPrecision, null,
                userNumberFormat));
          }
        } else {
          template.replacePosition("Positionen", "StateFee", "");
        }

        if (scopeOfServiceValue != null && !scopeOfServiceValue.isNull()) {
          template.replacePosition("Positionen", "ScopeOfService", scopeOfServiceDescription);
        } else {
          template.replacePosition("Positionen", "ScopeOfService", "");
        }

        if (J.notNull(invoiceLineDoc.getValue("BilledPercent"))) {
          template.replacePosition("Positionen", "LinePercent", new Value(linePercent).toString());
        } else {
          template.replacePosition("Positionen", "LinePercent", "");
        }

        if (lineType != null) {
          template.replacePosition("Positionen", "LinePerformed", StringUtils.printPrecision(linePerformed, printPrecision, null, userNumberFormat)
              + printWaehrung);
        } else {
          template.replacePosition("Positionen", "LinePerformed", "");
        }

        if (state != null && J.notNull(state.getValue("AdditionalCosts"))) {
          template.replacePosition("Positionen", "StateAdditional", StringUtils.printPrecision(stateAdditionalCosts, printPrecision, null,
              userNumberFormat)
              + printWaehrung);
          template.replacePosition("Positionen", "LineAdditional", StringUtils.printPrecision(lineAdditionalCosts, printPrecision, null,
              userNumberFormat)
              + printWaehrung);

        } else {
          template.replacePosition("Positionen", "StateAdditional", "");
          template.replacePosition("Positionen", "LineAdditional", "");
        }
      }

      // Rechnungssumme
      CollectionDocument invoices = new CollectionDocument(application);

      // Bei einer aus Abschlag erzeugten Rechnung müssen die schon gestellten Rechnungen des Abschlags berechnet werden
      if (J.notNull(invoice.getValue("ConfirmationHeader"))) {
        invoices.add(getConfirmationInvoices(application, invoice, false), false);
      } else {
        invoices.add(getAllInvoices(application, invoice, false), false);
      }

      // billed includes every invoice with status "Billed" dated on or before this invoice's date.
      // This can include the invoice itself when its status is already "Billed".
      for (Document invoiceDoc : invoices) {
        billed += invoiceDoc.doubleValue("InvoiceAmount");
      }

      sumPerformedTotal = sumPerformed + sumAdditionalPerformed + otherCosts;

      // The reference total comes from the confirmation's Amount when the invoice stems from a
      // confirmation. Otherwise it comes from the project's RevenueTotalFinal, which is
      // recalculated first so the value is current.
      if (J.notNull(invoice.getValue("ConfirmationHeader"))) {
        topSumPerformed = invoice.followLink("ConfirmationHeader", false).doubleValue("Amount");
      } else {
        ProjectProfitFields.recalculate(project);
        topSumPerformed = project.doubleValue("RevenueTotalFinal");
      }

      // Mehrwertsteuer Calculation
      if (tax != 0) {
        // The tax rate is a percentage. For example, 19 on 1000.00 gives 190.00.
        taxSum = sumPerformedTotal * (tax / 100);
        taxBilled = billed * (tax / 100);
        sumFeeTax = sumPerformed * (tax / 100);
        sumAdditionalCostsTax = sumAdditionalPerformed * (tax / 100);
        otherCostsTax = otherCosts * (tax / 100);
        topSumFeeTax = topSumPerformed * (tax / 100);
      }

      vatHOAITotal = sumPerformedTotal + taxSum;
      vatBilled = billed + taxBilled;
      sumFeeTotal = sumPerformed + sumFeeTax;
      sumAdditionalCostsTotal = sumAdditionalPerformed + sumAdditionalCostsTax;
      // sumTotal is net performance minus net billed. hoaiTotal is the same difference taken
      // gross: the top project's gross total minus the gross billed amount.
      sumTotal = topSumPerformed - billed;
      topSumFeeTotal = topSumPerformed + topSumFeeTax;
      hoaiTotal = topSumFeeTotal - vatBilled;
      otherCostsTotal = otherCostsTax + otherCosts;

      // OtherCostsTotal is replaced twice with the same value, so the template gets two
      // occurrences filled.
      template.replace("OtherCostsTotal", new Value(StringUtils.printPrecision(otherCostsTotal, printPrecision, null, userNumberFormat)));
      template.replace("OtherCostsTotal", new Value(StringUtils.printPrecision(otherCostsTotal, printPrecision, null, userNumberFormat)));
      template.replace("OtherCostsTax", new Value(StringUtils.printPrecision(otherCostsTax, printPrecision, null, userNumberFormat)));
      template.replace("OtherCosts", new Value(StringUtils.printPrecision(otherCosts, printPrecision, null, userNumberFormat)));
      template.replace("MwStProject", new Value(tax).stringValue());
      template.replace("TopSumPerformed", new Value(StringUtils.printPrecision(topSumPerformed, printPrecision, null, userNumberFormat)));
      template.replace("TopSumFeeTax", new Value(StringUtils.printPrecision(topSumFeeTax, printPrecision, null, userNumberFormat)));
      template.replace("TopSumFeeTotal", new Value(StringUtils.printPrecision(topSumFeeTotal, printPrecision, null, userNumberFormat)));

      template.replace("SumFee", new Value(StringUtils.printPrecision(sumFee, printPrecision, null, userNumberFormat)));
      template.replace("SumAdditionalCosts", new Value(StringUtils.printPrecision(sumAdditionalCosts, printPrecision, null, userNumberFormat)));
      template.replace("SumPerformed", new Value(StringUtils.printPrecision(sumPerformed, printPrecision, null, userNumberFormat)));
      template.replace("SumAdditionalPerformed",
          new Value(StringUtils.printPrecision(sumAdditionalPerformed, printPrecision, null, userNumberFormat)));
      template.replace("SumTotal", new Value(StringUtils.printPrecision(sumTotal, printPrecision, null, userNumberFormat)));
      template.replace("SumPerformedTotal", new Value(StringUtils.printPrecision(sumPerformedTotal, printPrecision, null, userNumberFormat)));
      template.replace("ValueAddedTaxD", new Value(StringUtils.printPrecision(taxSum, printPrecision, null, userNumberFormat)));
      template.replace("VATHOAITotal", new Value(StringUtils.printPrecision(vatHOAITotal, printPrecision, null, userNumberFormat)));
      template.replace("HOAIBilled", new Value(StringUtils.printPrecision(billed, printPrecision, null, userNumberFormat)));
      template.replace("ValueAddedTaxB", new Value(StringUtils.printPrecision(taxBilled, printPrecision, null, userNumberFormat)));
      template.replace("VATBilled", new Value(StringUtils.printPrecision(vatBilled, printPrecision, null, userNumberFormat)));
      template.replace("HOAITotal", new Value(StringUtils.printPrecision(hoaiTotal, printPrecision, null, userNumberFormat)));

      template.replace("SumFeeTax", new Value(StringUtils.printPrecision(sumFeeTax, printPrecision, null, userNumberFormat)));
      template.replace("SumAdditionalCostsTax", new Value(StringUtils.printPrecision(sumAdditionalCostsTax, printPrecision, null, userNumberFormat)));
      template.replace("SumFeeTotal", new Value(StringUtils.printPrecision(sumFeeTotal, printPrecision, null, userNumberFormat)));
      template.replace("SumAdditionalCostsTotal",
          new Value(StringUtils.printPrecision(sumAdditionalCostsTotal, printPrecision, null, userNumberFormat)));

      // The overview tables are only printed when at least one line produced HOAI data.
      // topProjects is never null here.
      if (hoaiData.size() > 0 && topProjects != null) {

        printInvoiceOverview(application, template, project, invoice, printPrecision, userNumberFormat, topSumPerformed, topSumFeeTax, topSumFeeTotal,
            vatBilled);
        printOverviews(application, template, hoaiData, keyList, printPrecision, userNumberFormat);
      }

    } catch (DataNotFoundException e) {
      application.log(e);
    } catch (AccessException e) {
      application.log(e);
    }
  }

  // --------------Invoice-------------------------------------------------
  private static void printInvoiceOverview(Application application, 
                                           TemplateReplacer template, 
                                           Document topProject, 
                                           Document invoiceDoc, 
                                           int printPrecision, 
                                           NumberFormat userNumberFormat, 
                                           double topSumPerformed, 
                                           double topSumFeeTax, 
                                           double topSumFeeTotal, 
                                           double vatBilled) {
    
    double invoiceNetSum = 0;
    double invoiceMwStSum = 0;
    double invoiceTotalSum = 0;
    double invoicePaymentSum = 0;
    double differenceSum = 0;
    String topProjectDescription = topProject.stringValue("Description");
    CollectionDocument invoices = new CollectionDocument(application);

    if (J.notNull(invoiceDoc.getValue("ConfirmationHeader"))) {
      invoices.add(getConfirmationInvoices(application, invoiceDoc, false), false);
    } else {
      invoices.add(getAllInvoices(application, invoiceDoc, false), false);
    }

    // keine Rechnungen auf dem Projekt vorhanden
    if (invoices.getDocumentCount() == 0) {
      template.replacePosition("OverviewInvoice", "InvoiceDescription", new Value((byte) 0));
      template.replacePosition("OverviewInvoice", "InvoiceMwSt", new Value((byte) 0));
      template.replacePosition("OverviewInvoice", "InvoiceNet", new Value("0"));
      template.replacePosition("OverviewInvoice", "InvoiceTotalCalc", new Value("0"));
      template.replacePosition("OverviewInvoice", "InvoiceMwStCalc", new Value("0"));
      template.replacePosition("OverviewInvoice", "InvoicePayment", new Value("0"));
      template.replacePosition("OverviewInvoice", "Difference", new Value("0"));
    }

    for (Document invoice : invoices) {
      String invoiceDescription = invoice.getDescription( false ).toString();
      double invoiceNet = invoice.doubleValue("InvoiceAmount");
      double invoiceTotalCalc = invoice.doubleValue("InvoiceTotal");
      double invoiceMwStCalc = 0;
      double invoicePayment = 0;
      double difference = 0;

      try {

        if (J.notNull(invoice.getValue("Payments"))) {
          ValueList payments = invoice.collectionValue("Payments");

          for (Value paymantValue : payments) {
            Document payment = application.load(paymantValue.documentLinkValue());
            invoicePayment += payment.doubleValue("Receipt");
          }
        }
      } catch (DataNotFoundException e) {
        application.log(e);
      }

      // Mehrwertsteuer Calculation
      double tax = getTax(application, invoice);
      if (tax != 0) {
        invoiceMwStCalc = invoiceNet * (tax / 100);
      }

      difference = invoiceTotalCalc - invoicePayment;

      // Summen berechnen
      invoiceNetSum += invoiceNet;
      invoiceMwStSum += invoiceMwStCalc;
      invoiceTotalSum += invoiceTotalCalc;
      invoicePaymentSum += invoicePayment;
      differenceSum += difference;

      template.replacePosition("OverviewInvoice", "InvoiceDescription", invoiceDescription);
      template.replacePosition("OverviewInvoice", "InvoiceMwSt", new Value(tax).stringValue());
      // getSign and convert print the magnitude with an inverted sign: a net of 1200.00 prints as
      // "-1200.00", and a net of -50.00 (a credit) prints as "+50.00". Zero gets no sign.
      template.replacePosition("OverviewInvoice", "InvoiceNet", new Value(getSign(invoiceNet) + StringUtils.printPrecision(convert(invoiceNet), printPrecision, null, userNumberFormat)));
      template.replacePosition("OverviewInvoice", "InvoiceTotalCalc", new Value(getSign(invoiceTotalCalc) + StringUtils.printPrecision(convert(invoiceTotalCalc), printPrecision, null, userNumberFormat)));
      template.replacePosition("OverviewInvoice", "InvoiceMwStCalc", new Value(getSign(invoiceMwStCalc) + StringUtils.printPrecision(convert(invoiceMwStCalc), printPrecision, null, userNumberFormat)));
      template.replacePosition("OverviewInvoice", "InvoicePayment", new Value(getSign(invoicePayment) + StringUtils.printPrecision(convert(invoicePayment), printPrecision, null, userNumberFormat)));
      template.replacePosition("OverviewInvoice", "Difference", new Value(getSign(difference) + StringUtils.printPrecision(convert(difference), printPrecision, null, userNumberFormat)));
    }

    // The overview totals are remainders, not sums: what is still open on the top project after
    // all billed invoices up to this date. For example, 10000 performed minus 6000 invoiced prints
    // 4000 as InvoiceNetSum.
    double invoiceNetSumCalc = topSumPerformed - invoiceNetSum;
    double invoiceMwStSumCalc = topSumFeeTax - invoiceMwStSum;
    double invoiceTotalSumCalc = topSumFeeTotal - invoiceTotalSum;
    // The open payment is measured against the gross billed amount (vatBilled) from
    // invoicePrintOut. It is not measured against invoiceTotalSum computed here.
    double hoaiTotalPayment = vatBilled - invoicePaymentSum;

    template.replace("TopProjectDescription", topProjectDescription);
    template.replace("InvoiceNetSum", new Value(StringUtils.printPrecision(invoiceNetSumCalc, printPrecision, null, userNumberFormat)));
    template.replace("InvoiceMwStSum", new Value(StringUtils.printPrecision(invoiceMwStSumCalc, printPrecision, null, userNumberFormat)));
    template.replace("InvoiceTotalSum", new Value(StringUtils.printPrecision(invoiceTotalSumCalc, printPrecision, null, userNumberFormat)));
    template.replace("InvoicePaymentSum", new Value(StringUtils.printPrecision(invoicePaymentSum, printPrecision, null, userNumberFormat)));
    template.replace("DifferenceSum", new Value(StringUtils.printPrecision(differenceSum, printPrecision, null, userNumberFormat)));
    template.replace("HOAITotalPayment", new Value(StringUtils.printPrecision(hoaiTotalPayment, printPrecision, null, userNumberFormat)));
  }

  /**
   * get All Invoices from the Project of the invoice and its Subprojects
   * 
   *@param  application Application
   *@param  invoice     Rechnungsdokument
   *@param  all         <code>true</code> alle Rechnungen <br>
   *         <code>false</code> nur gestellte Rechnungen
   *@return             Collection der Rechnungsdokumente
   */
  private static CollectionDocument getAllInvoices(Application application, Document invoice, boolean all) {

    CollectionDocument result = new CollectionDocument(application);

    // Rechnungsdatum
    DateTime date = invoice.dateTimeValue("InvoiceDate");
    try {

      // Projekt
      Document project = invoice.followLink("Project", false);

      // Projekt-Util
      Project projectUtil = new Project(project);

      // alle Projekte (Projekt + Teilprojekte)
      CollectionDocument allProjects = projectUtil.getSubprojects(true, false);
      // The project itself is added after the subprojects, so its own invoices are searched as
      // well.
      allProjects.addDocument(project);

      for (Document projectDoc : allProjects) {
        // Rechnungssuche
        Query query = Query.create(false, "InvoiceHeader");

        // Einschränkung aufs Datum
        query.add(Query.exp("InvoiceDate", "<=", new Value(date)));

        // Einschränkung auf das Projekt
        query.add(Query.exp("Project", "=", new Value(projectDoc.createDocumentLink())));

        // With all == false, only invoices with status "Billed" are returned. Every caller here
        // passes false.
        if (!all) {
          query.add(Query.exp("InvoiceStatus", "=", new Value("Billed")));
        }

        // Ergebnis der Suche auf dem Projekt
        CollectionDocument queryResult = application.perform(query);
        result.add(queryResult, false, (byte) 1);
      }
    } catch (DataNotFoundException e) {
      application.log(e);
    } catch (AccessException e) {
      application.log(e);
    }
    return result;

  }

  /**
   * get all invoices of the confirmation of the invoice up to the invoice date
   * 
   *@param  application Application
   *@param  invoice     Rechnungsdokument
   *@param  all         <code>true</code> alle Rechnungen <br>
   *         <code>false</code> nur gestellte Rechnungen
   *@return             Collection der Rechnungsdokumente
   */
  private static CollectionDocument getConfirmationInvoices(Application application, Document invoice, boolean all) {

    CollectionDocument result = new CollectionDocument(application);

    // Rechnungsdatum
    DateTime date = invoice.dateTimeValue("InvoiceDate");

    // Rechnungssuche
    Query query = Query.create(false, "InvoiceHeader");

    // Einschränkung aufs Datum
    query.add(Query.exp("InvoiceDate", "<=", new Value(date)));

    // Einschränkung auf den Abschlag
    query.add(Query.exp("ConfirmationHeader", "=", invoice.getValue("ConfirmationHeader")));

    if (!all) {
      query.add(Query.exp("InvoiceStatus", "=", new Value("Billed")));
    }

    // Ergebnis der Suche auf dem Abschlag
    CollectionDocument queryResult = application.perform(query);
    result.add(queryResult, false, (byte) 1);

    return result;
  }

  // Vorzeichen für die Anzeige: positive Werte mit "-", negative Werte mit "+"
  private static String getSign(double value) {
    String result = "";
    if (value > 0) {
      result = "-";
    } else if (value < 0) {
      result = "+";
    }
    return result;
  }

  // Negative Zahlen in positive Zahlen umrechnen
  private static double convert(double value) {
    if (value < 0) {
      value = Math.abs(value);
    }
    return value;
  }

  // Werte eines Feldes aller sonstigen Kosten mit Komma als Trennzeichen in einer Zelle anzeigen
  private static String getAdditionalCostFields(Application application, Document project, String field, int printPrecision, NumberFormat userNumberFormat) {
    // sonstige Kostenliste
    ValueList additionalCosts = project.collectionValue("AdditionalCostsHistory");
    String text;
    String result = "";
    int count = 1;

    for (Value additionalCostValue : additionalCosts) {
      try {

        Document additionalCostDoc = application.load(additionalCostValue.documentLinkValue());
        text = "";

        if (field.equals("AdditionalCostsTyp") && J.notNull(additionalCostDoc.getValue("AdditionalCostsTyp"))) {
          if (additionalCostDoc.stringValue("AdditionalCostsTyp").equals("Inclusive")) {
            text = "P";
          } else if (additionalCostDoc.stringValue("AdditionalCostsTyp").equals("Percentage of the adjusted fee")) {
            text = "%";
          }
        } else if (field.equals("AdditionalCostsPercent") && J.notNull(additionalCostDoc.getValue("AdditionalCostsPercent"))) {
          text = StringUtils.printPrecision(additionalCostDoc.doubleValue("AdditionalCostsPercent"), printPrecision, null, userNumberFormat);
          if (text.equals("") || text == null) {
            text = "0";
          }
        } else if (field.equals("Amount") && J.notNull(additionalCostDoc.getValue("Amount"))) {
          text = StringUtils.printPrecision(additionalCostDoc.doubleValue("Amount"), printPrecision, null, userNumberFormat);
          if (text.equals("") || text == null) {
            text = "0";
          }
        }

        // count is only advanced after an entry loads, so an entry that fails to load adds no
        // separator.
        if (count == 1) {
          result = text;
        } else {
          result += ", " + text;
        }
        count++;

      } catch (DataNotFoundException e) {
        application.log(e);
      }
    }
    return result;
  }

  /**
   * 
   * @param application Application
   * @param hoaiData Sammlung aller Daten der Leistungsbilder-Projekte
   * @param invoiceLineDoc Rechnungspositionsdokument
   * @param projectKey Key des Leistungsbild-Projekts
   * @param scopeOfService Feldwert 'ScopeOfService'
   * @return hoaiData mit den Daten des Leistungsbild-Projekts
   */
  private static Map<String, Map<String, Value>> getHOAIData(Application application, Map<String, Map<String, Value>> hoaiData, Document invoiceLineDoc, String projectKey, Value scopeOfService) {

    if (J.notNull(invoiceLineDoc) && J.notNull(scopeOfService) && !scopeOfService.isNull()) {

      // Die Daten von einem Leistungsbild-Projekt
      Map<String, Value> data = new HashMap<String, Value>();
      data.put("ScopeOfService", scopeOfService);

      putIn(data, invoiceLineDoc, "FeeRange");
      putIn(data, invoiceLineDoc, "FeeRate");
      putIn(data, invoiceLineDoc, "FeeRatePercent");
      putIn(data, invoiceLineDoc, "FlatRateFee");
      putIn(data, invoiceLineDoc, "FeeCalculationAmount");
      putIn(data, invoiceLineDoc, "Adoption");
      putIn(data, invoiceLineDoc, "AdoptionFee");
      putIn(data, invoiceLineDoc, "AdoptionValidFrom");
      putIn(data, invoiceLineDoc, "Estimation");
      putIn(data, invoiceLineDoc, "EstimationFee");
      putIn(data, invoiceLineDoc, "EstimationValidFrom");
      putIn(data, invoiceLineDoc, "Calculation");
      putIn(data, invoiceLineDoc, "CalculationFee");
      putIn(data, invoiceLineDoc, "CalculationValidFrom");
      putIn(data, invoiceLineDoc, "Agreement");
      putIn(data, invoiceLineDoc, "AgreementFee");
      putIn(data, invoiceLineDoc, "AgreementValidFrom");
      putIn(data, invoiceLineDoc, "Determining");
      putIn(data, invoiceLineDoc, "DeterminingFee");
      putIn(data, invoiceLineDoc, "DeterminingValidFrom");
      putIn(data, invoiceLineDoc, "HistoryDocuments");
      putIn(data, invoiceLineDoc, "SurfaceValidFrom");
      putIn(data, invoiceLineDoc, "Hectare");
      putIn(data, invoiceLineDoc, "HectareFee");

      hoaiData.put(projectKey, data);
    }
    return hoaiData;
  }

  /**
   * wird nicht immer auf die gleichen Felder zugegriffen, bekommt das Value im Fehlerfall ein Null statt zu error, da sonst die Tabelle nicht korrekt angezeigt
   * wird.
   * 
   * @param data Map des Leistungsbild-Projekts
   * @param state Leistungsstand-Dokument oder Position einer Rechnung, Angebot, oder Abschlag
   * @param field Feld, welches nicht immer da ist
   */
  private static void putIn(Map<String, Value> data, Document state, String field) {

    if (state.hasValue(field) && J.notNull(state.getValue(field))) {
      data.put(field, state.getValue(field));
    } else {
      data.put(field, new Value((byte) 0));
    }
  }

  /**
   * get Value Added Tax
   * 
   *@param  application Application
   *@param  document    Dokument
   *@return             double Value Added Tax
   */
  private static double getTax(Application application, Document document) {

    Document taxDocument = null;
    double taxAmount = 0;

    // prüft ob ein Mitwertstuerdokument am Dokument hängt
    if (J.notNull(document.getValue("ValueAddedTax"))) {

      // DocumentLink auf das Mehrwertsteuerdokument
      DocumentLink taxLink = document.documentLinkValue("ValueAddedTax");
      // Access control is switched off on the link, so the tax rate is read even when the user may
      // not open the tax document.
      taxLink.setAccessControl(false);
      try {

        // Mehrwertsteuerdokument
        taxDocument = application.getDocument(taxLink);

      } catch (AccessException ex) {

        application.log(ex);

      } catch (DataNotFoundException ex) {

        application.log(ex);
      }
    }

    if (taxDocument != null) {
      // Mehrwertsteuer
      taxAmount = taxDocument.doubleValue("TaxAmount");
    }

    return taxAmount;
  }

  /**
   * 
   * @param application Application
   * @param template Template
   * @param scopeOfServiceProjects Sammlung aller Daten der Leistungsbilder-Projekte
   * @param keyList Liste der Key's, um scopeOfServiceProjects zu sortieren
   * @param printPrecision Anzahl Nachkommastellen
   * @param userNumberFormat Zahlenformat des Benutzers
   */
  private static void printOverviews(Application application, TemplateReplacer template, Map<String, Map<String, Value>> scopeOfServiceProjects, ValueList keyList, int printPrecision, NumberFormat userNumberFormat) {

    String language = application.getLanguage();

    // HOAI-Daten
    Map<String, Value> overviewProject = null;

    for (int j = 0; j < keyList.size(); j++) {
      overviewProject = scopeOfServiceProjects.get(keyList.get(j).stringValue());

      // Suffix für die Templatefelder am Namensende
      String tableNr = "_" + (j + 1);

      // Tabelle erstes Venster Leistungsbilder
      String overviewTable = "OverviewCost" + tableNr;

      // Tabelle zweites Venster Honorare
      String overviewFeeTable = "OverviewFee" + tableNr;

      // Tabelle für Abrechnung der Projekte je Leistungsbild
      String overviewProjectTable = "OverviewProjects" + tableNr;

      if (overviewProject != null) {

        // LeistungsbezeichnungProjekt
        String overviewProjectDes = "";
        Document scopeOfService = null;

        // Honorartafel
        Document feeConfiguration = null;
        
        try {

          if( overviewProject.get("ScopeOfService") != null )
            {
            
          scopeOfService = application.load(overviewProject.get("ScopeOfService").documentLinkValue());

          if (scopeOfService != null) {

            overviewProjectDes = scopeOfService.getDisplayName(false);

            // Honorartafel abfragen
            if (J.notNull(scopeOfService.getValue("FeeConfiguration"))) {
              feeConfiguration = scopeOfService.followLink("FeeConfiguration", false);
            }
          }
            }
          
        } catch (DataNotFoundException e) {
          application.log(e);
        } catch (AccessException e) {
          application.log(e);
        }

        // HOAI-Honorarzone
        String feeRange = new LocalizedString("Value.FeeRange", overviewProject.get("FeeRange").stringValue()).toStringThis(language);

        // HOAI-Honorarsatz
        String fee = new LocalizedString("Value.Fee", overviewProject.get("FeeRate").stringValue()).toStringThis(language);

        // HOAI Prozentsatz
        double feeRatePercent = overviewProject.get("FeeRatePercent").doubleValue();

        // Ebenpauschale boolean
        if (overviewProject.get("FlatRateFee").booleanValue()) {
          // Kostengegrundeit
          String costBasis = new LocalizedString("Document", "FlatRateFee").toStringThis(language);
          // Honorarausgangsbasis
          double FlatRateFee = overviewProject.get("FeeCalculationAmount").doubleValue();

          // Erste Tabelle mit den Daten aus dem Leistungsbild-Projekt füllen
          template.replacePosition(overviewTable, "CostDescription", costBasis);
          template.replacePosition(overviewTable, "ValidFromCost", "");
          template.replacePosition(overviewTable, "HOAICost", "");
          template.replacePosition(overviewTable, "HOAIFeeCost", StringUtils.printPrecision(FlatRateFee, printPrecision, null, userNumberFormat));
          // Qadrat boolean
        } else if (feeConfiguration != null && feeConfiguration.booleanValue("Surface")) {
          // Kostengegrundeit
          String costBasis = new LocalizedString("Document", "Hectare").toStringThis(language);
          // gültig Ab
          DateTime surfaceValidFrom = overviewProject.get("SurfaceValidFrom").dateTimeValue();
          // HOAI Hektar
          double hectare = overviewProject.get("Hectare").doubleValue();
          // HOAI Hektarhonorar
          double hectareFee = overviewProject.get("HectareFee").doubleValue();

          // Erste Tabelle mit den Daten aus dem Leistungsbild-Projekt füllen
          template.replacePosition(overviewTable, "CostDescription", costBasis);
          if (surfaceValidFrom != null) {
            template.replacePosition(overviewTable, "ValidFromCost", surfaceValidFrom.getDateString());
          } else {
            template.replacePosition(overviewTable, "ValidFromCost", "");
          }

          template.replacePosition(overviewTable, "HOAICost", StringUtils.printPrecision(hectare, printPrecision, null, userNumberFormat));
          template.replacePosition(overviewTable, "HOAIFeeCost", StringUtils.printPrecision(hectareFee, printPrecision, null, userNumberFormat));
          // Anrechenbare Kosten
        } else if (feeConfiguration != null) {

          // anrechenbare Kostenfelder
          List<String> compensableCostsFields = new ArrayList<String>();

          // Anrechenbare Kosten
          compensableCostsFields.add("Adoption");
          compensableCostsFields.add("Estimation");
          compensableCostsFields.add("Calculation");
          compensableCostsFields.add("Agreement");
          compensableCostsFields.add("Determining");

          // Erste Tabelle mit den Daten aus dem Leistungsbild-Projekt füllen
          for (int i = 0; i < compensableCostsFields.size(); i++) {

            String index = compensableCostsFields.get(i);
            String costBasis = new LocalizedString("Value.CostBasis", index).toStringThis(language);
            DateTime dateValidFrom = overviewProject.get(index + "ValidFrom").dateTimeValue(); // gültig Ab
            double hectare = overviewProject.get(index).doubleValue(); // HOAI Hektar
            double hectareFee = overviewProject.get(index + "Fee").doubleValue(); // HOAI Hektarhonorar

            // anrechenbare Kosten
            template.replacePosition(overviewTable, "CostDescription", costBasis);
            if (dateValidFrom != null) {
              template.replacePosition(overviewTable, "ValidFromCost", dateValidFrom.getDateString());
            } else {
              template.replacePosition(overviewTable, "ValidFromCost", "");
            }
            template.replacePosition(overviewTable, "HOAICost", StringUtils.printPrecision(hectare, printPrecision, null, userNumberFormat));
            template.replacePosition(overviewTable, "HOAIFeeCost", StringUtils.printPrecision(hectareFee, printPrecision, null, userNumberFormat));
          }
        }

        // HOAI Historytab
        Value historyDocumentsValue = overviewProject.get("HistoryDocuments");

        // Prozentsatz HOAI (Summe)
        double percentageHOAISum = 0;

        // Leistung gemäß Zeitplan (Summe)
        double workProportionServiceSum = 0;

        // Honorar Budget (Summe)
        double workFeeBudgetSum = 0;

        // Nebenkosten + Zuschläge (Summe)
        double workBillableCostsSurchargesSum = 0;

        // Nebenkosten + Zuschläge (sonstige Kosten)
        double additionalCostsAmountSum = 0;

        // Without history documents, all sums stay 0 and are still printed.
        if (historyDocumentsValue != null && !historyDocumentsValue.isNull()) {

          // Historytab Wert als Collection
          ValueList historyDocuments = historyDocumentsValue.collectionValue();

          try {
            for (Value overviewLineValue : historyDocuments) {
              Document projectHOAIHistory = application.load(overviewLineValue.documentLinkValue());

              // Bezeichnung Projekt
              String workProject = projectHOAIHistory.stringValue("ProjectDescription");

              // Honorrbudget
              double workFeeBudget = projectHOAIHistory.doubleValue("Fee2");

              // sonstige Kosten (Prozent vom Honorar)
              String additionalCostsPercents = getAdditionalCostFields(application, projectHOAIHistory, "AdditionalCostsPercent", printPrecision, userNumberFormat);
              // Amount
              String additionalCostsAmounts = getAdditionalCostFields(application, projectHOAIHistory, "Amount", printPrecision, userNumberFormat);

              // Kostengrundlage (bei Teilprojekt)
              String costBasisProject = new LocalizedString("Value.CostBasis", projectHOAIHistory.stringValue("CostBasis")).toStringThis(language);

              // Prozentsatz HOAI
              double percentageHOAI = projectHOAIHistory.doubleValue("PercentageHOAI");

              // Leistung gemäß Zeitplan
              double workProportionService = projectHOAIHistory.doubleValue("ProportionService");

              // sonstige Kosten
              double additionalCostsSum = projectHOAIHistory.doubleValue("AdditionalCostsSum");

              // Summe Prozentsatz HOAI
              percentageHOAISum += percentageHOAI;

              // Summe Leistung gemäß Zeitplan
              workProportionServiceSum += workProportionService;

              // Summe Honorar-Budget
              workFeeBudgetSum += workFeeBudget;

              // Summe sonstige Kosten
              additionalCostsAmountSum += additionalCostsSum;

              // Daten werden in die Tabelle eingefügt
              template.replacePosition(overviewProjectTable, "WorkProject", workProject);
              template.replacePosition(overviewProjectTable, "CostBasisProject", costBasisProject);
              template.replacePosition(overviewProjectTable, "PercentageHOAI", new Value(percentageHOAI).toString());
              template.replacePosition(overviewProjectTable, "WorkProportionService", new Value(workProportionService).toString());
              template.replacePosition(overviewProjectTable, "WorkFeeBudget", StringUtils.printPrecision(workFeeBudget, printPrecision, null, userNumberFormat));
              template.replacePosition(overviewProjectTable, "AdditionalCostsPercent", additionalCostsPercents);
              template.replacePosition(overviewProjectTable, "AdditionalCostsAmount", additionalCostsAmounts);

              // nebenkosten und zuschläge
              double workBillableCostsSurcharges = projectHOAIHistory.doubleValue("FeeSurcharge");

              // summe nebenkosten und zuschläge
              workBillableCostsSurchargesSum += workBillableCostsSurcharges;

              // Daten werden in die zweite Tabelle eingefügt
              template.replacePosition(overviewFeeTable, "WorkProject2", workProject);
              template.replacePosition(overviewFeeTable, "WorkFeeBudget2", StringUtils.printPrecision(workFeeBudget, printPrecision, null, userNumberFormat));
              template.replacePosition(overviewFeeTable, "WorkBillableCostsSurcharges", StringUtils.printPrecision(workBillableCostsSurcharges, printPrecision, null, userNumberFormat));
              template.replacePosition(overviewFeeTable, "CostsAmountSum", StringUtils.printPrecision(workBillableCostsSurcharges + additionalCostsSum, printPrecision, null, userNumberFormat));

              // Leere sonstige Kosten werden als "0" ausgegeben
              if (additionalCostsAmounts.equals("") && additionalCostsAmounts.isEmpty()) {
                template.replacePosition(overviewFeeTable, "AdditionalCostsAmount", "0");
              } else {
                template.replacePosition(overviewFeeTable, "AdditionalCostsAmount", additionalCostsAmounts);
              }
            }

          } catch (DataNotFoundException e) {

            application.log(e);
          }
        }

        // Summen in den Tabellen einfügen
        template.replace("PercentageHOAISum" + tableNr, new Value(StringUtils.printPrecision(percentageHOAISum, printPrecision, null, userNumberFormat)));
        template.replace("WorkProportionServiceSum" + tableNr, new Value(StringUtils.printPrecision(workProportionServiceSum, printPrecision, null, userNumberFormat)));
        template.replace("FeeBudgetSum" + tableNr, new Value(StringUtils.printPrecision(workFeeBudgetSum, printPrecision, null, userNumberFormat)));
        template.replace("WorkBillableCostsSurchargesSum" + tableNr,
            new Value(StringUtils.printPrecision(workBillableCostsSurchargesSum, printPrecision, null, userNumberFormat)));
        template.replace("AdditionalCostsAmountSum" + tableNr,
            new Value(StringUtils.printPrecision(additionalCostsAmountSum, printPrecision, null, userNumberFormat)));
        template.replace("CostsAmountTotal" + tableNr,
            new Value(StringUtils.printPrecision(workBillableCostsSurchargesSum + additionalCostsAmountSum, printPrecision, null, userNumberFormat)));

        // Projektbezeichnung für die erste Tabelle
        template.replace("OverviewProject" + tableNr, new Value(overviewProjectDes));

        // Honorarzone
        template.replace("FeeRange" + tableNr, new Value(feeRange));
        // Honorarsatz
        template.replace("Fee" + tableNr, new Value(fee));
        // Prozentsatz
        template.replace("FeeRatePercent" + tableNr, new Value(feeRatePercent));
      }

    }
  }

  public static void offerPrintOut(Application application, TemplateReplacer template, Document offer) {

    if (!offer.getType().equals("OfferHeader")) {
      return;
    }

    // Angebotspositionen
    ValueList offerLines;

    Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
    NumberFormat userNumberFormat = NumberFormat.getNumberInstance (application.getLocale());
    //Anzahl Nachkommastellen
    int printPrecision = projectile.getDefaultCurrency().getPrecision();

    // HOAI-Daten
    Map<String, Map<String, Value>> hoaiData = new HashMap<String, Map<String, Value>>();

    // Leistungsbild-Project
    Document scopeOfServiceProject = null;

    // Key Liste für die HOAI-Daten
    ValueList keyList = new ValueList();

    // DruckMethode der Angebotspositionen
    printLinesAndHead(application, template, offer, "OfferLines");

    try {

      if (J.notNull(offer.getValue("Project"))) {

        offerLines = offer.collectionValue("OfferLines");

        for (Value offerLineValue : offerLines) {

          Document offerLineDoc = application.load(offerLineValue.documentLinkValue());

          // Leistungsbild des Projekts
          Value scopeOfServiceValue = getFigure(application, offerLineDoc, "ScopeOfService");

          if (scopeOfServiceValue != null && !scopeOfServiceValue.isNull()) {

            // Leistungsbild-Projekt
            scopeOfServiceProject = application.load(scopeOfServiceValue.documentLinkValue());

            if (scopeOfServiceProject != null) {

              String projectKey = Links.getFirstKey(application, scopeOfServiceProject.createDocumentLink());

              if (!hoaiData.containsKey(projectKey)) {

                // Key in die Liste für die Sortierung hinzufügen
                keyList.add(projectKey);

                hoaiData = getHOAIData(application, hoaiData, offerLineDoc, projectKey, scopeOfServiceValue);
              }
            }
          }
        }
      }

    } catch (DataNotFoundException e) {
      application.log(e);
    }

    // The overviews are printed even when no line carried a scope of service. In that case keyList
    // is empty and nothing is filled.
    printOverviews(application, template, hoaiData, keyList, printPrecision, userNumberFormat);
  }

  public static void confirmationPrintOut(Application application, TemplateReplacer template, Document confirmation) {

    if (!confirmation.getType().equals("ConfirmationHeader")) {
      return;
    }

    printLinesAndHead(application, template, confirmation, "ConfirmationLines");
  }

  /**
   * Shared by offers and confirmations. lineField names the collection that holds the positions.
   */
  private static void printLinesAndHead(Application application, TemplateReplacer template, Document document, String lineField) {

    Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
    NumberFormat userNumberFormat = NumberFormat.getNumberInstance(application.getLocale());

    // Anzahl Nachkommastellen
    int printPrecision = projectile.getDefaultCurrency().getPrecision();

    // Positionen
    ValueList documentLines = document.collectionValue(lineField);

    // Honorare (Summe)
    double sumFee = 0;

    // sonstige Kosten (Summe)
    double sumAdditionalCosts = 0;

    // abgerechnete Gesamtkosten (Summe)
    double sumPerformedTotal = 0;

    double sumFeeTax = 0;

    double sumAdditionalCostsTax = 0;

    double sumFeeTotal = 0;

    double sumAdditionalCostsTotal = 0;

    // Quelle der Position
    Document project = null;

    // Mehrwertsteuer auf dem Dokument
    double tax = getTax(application, document);

    try {

      for (Value documentLineValue : documentLines) {

        Document documentLineDoc = application.load(documentLineValue.documentLinkValue());

        // Positionsbeschreibung
        String lineDecription = documentLineDoc.stringValue("Description");

        // Planlicher Einsatz
        String pLAdduce = "";

        // Quelle (Bezug auf ein Objekt)
        String lineSource = "";

        // Prüfen, ob ein PL gesetzt wurde
        if (J.notNull(documentLineDoc.getValue("PLAdduce"))) {
          pLAdduce = application.getCaption("Value.PLAdduce", documentLineDoc.stringValue("PLAdduce"));
        }

        // anteilige Leistung
        double linePercent = documentLineDoc.doubleValue("ProportionService");

        // Honorar auf Position
        double lineFee = documentLineDoc.doubleValue("Fee");

        // sonstige Kosten auf Position
        double lineAdditionalCosts = documentLineDoc.doubleValue("AdditionalCosts");

        // abgerechnete Gesamtkosten
        double linePerformed = documentLineDoc.doubleValue("AmountExternal");

        String scopeOfService = "";
        Value scopeOfServiceValue =	getFigure(application, documentLineDoc, "ScopeOfService");

        if( scopeOfServiceValue != null && !scopeOfServiceValue.isNull() )
          scopeOfService = application.load(scopeOfServiceValue.documentLinkValue()).stringValue("Description");

        // project ends up as the source of the last line that has one. It is only used for the
        // display name of that line.
        if (J.notNull(documentLineDoc.getValue("Source"))) {

          // Quelle (Projekt getDisplayName)
          project = documentLineDoc.followLink("Source");
          lineSource = project.getDisplayName(false);
        }

        // Honorarsumme aus den Positionen
        sumFee += lineFee;

        // sonstige Kosten aus den Positionen
        sumAdditionalCosts += lineAdditionalCosts;

        // abgerechnete Gesamtkosten
        sumPerformedTotal += linePerformed;

        // Tabelle mit den Wert aus den Positionen füllen
        template.replacePosition("Positionen", "LineSource", lineSource);
        template.replacePosition("Positionen", "LineDescription", lineDecription);
        template.replacePosition("Positionen", "PLAdduce", pLAdduce);
        template.replacePosition("Positionen", "ScopeOfService", scopeOfService);
        template.replacePosition("Positionen", "LineFee", StringUtils.printPrecision(lineFee, printPrecision, null, userNumberFormat));
        template.replacePosition("Positionen", "LinePercent", new Value(linePercent).toString());
        template.replacePosition("Positionen", "LineAdditional",
            StringUtils.printPrecision(lineAdditionalCosts, printPrecision, null, userNumberFormat));
        template.replacePosition("Positionen", "LinePerformed", StringUtils.printPrecision(linePerformed, printPrecision, null, userNumberFormat));
      }

      // Calculation of Value Added Tax
      if (tax != 0) {
        sumFeeTax = sumFee * (tax / 100);
        sumAdditionalCostsTax = sumAdditionalCosts * (tax / 100);
      }

      sumFeeTotal = sumFee + sumFeeTax;

      sumAdditionalCostsTotal = sumAdditionalCosts + sumAdditionalCostsTax;

      // Summen drucken
      template.replace("SumFee", new Value(StringUtils.printPrecision(sumFee, printPrecision, null, userNumberFormat)));
      template.replace("SumAdditionalCosts", new Value(StringUtils.printPrecision(sumAdditionalCosts, printPrecision, null, userNumberFormat)));
      template.replace("SumPerformedTotal", new Value(StringUtils.printPrecision(sumPerformedTotal, printPrecision, null, userNumberFormat)));
      template.replace("SumFeeTax", new Value(StringUtils.printPrecision(sumFeeTax, printPrecision, null, userNumberFormat)));
      template.replace("SumAdditionalCostsTax", new Value(StringUtils.printPrecision(sumAdditionalCostsTax, printPrecision, null, userNumberFormat)));
      template.replace("SumFeeTotal", new Value(StringUtils.printPrecision(sumFeeTotal, printPrecision, null, userNumberFormat)));
      template.replace("SumAdditionalCostsTotal",
          new Value(StringUtils.printPrecision(sumAdditionalCostsTotal, printPrecision, null, userNumberFormat)));

    } catch (DataNotFoundException e) {

      application.log(e);
    } catch (AccessException e) {

      application.log(e);
    }
  }

  /**
   * Reads the figure value computed over the document's whole total. A maximum age of 0 asks for a
   * freshly computed figure.
   */
  private static Value getFigure(Application application, Document document, String field) {

    Value result = null;

    // Figure-Age
    FigureAgeDefinition maxAge = new FigureAgeDefinition(0.0d);

    // FigureParam erzeugen
    FigureParam figureParam = BasicParam.total(document, true);

    // erste Result neben dem Value
    Result resultFigure = document.getFigure(application.getFiguresManager(), document.getIndex(field), figureParam, maxAge, true);

    result = resultFigure.getValue().getValue();

    return result;

  }
}
