package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.access.ReportAcl;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.DateTime;

import de.norvovex.charts.invoice.ReportTimeSheet;
import de.norvovex.modules.agenda.InvoiceHeaderUtil;
import de.norvovex.pmkernel.util.CustomerInvoiceUtils;
import de.norvovex.project.Customer;

import java.awt.event.ActionEvent;

/**
 * Frontend listener for a customer invoice that groups sub-invoices under "Invoices"; handler
 * methods are bound by name to view actions.
 */
public class FrontendListener_CustomerInvoice extends DefaultViewActionListener {


  /**
   * Mode keys passed to alterInvoices; they pick which per-invoice action runs for every linked
   * invoice.
   */
  private static final String NEW = "new";

  private static final String CANCEL = "cancel";

  private static final String BILL = "bill";


  public void includeAllInvoices(ActionEvent actionEvent, View view)
      throws ApplicationException, DatastoreException {
    alterInvoices(view, BILL);
  }


  public void cancelAllInvoices(ActionEvent actionEvent, View view)
      throws ApplicationException, DatastoreException {
    alterInvoices(view, CANCEL);
  }


  public void newFromCancelledInvoices(ActionEvent actionEvent, View view)
      throws ApplicationException, DatastoreException {
    alterInvoices(view, NEW);
  }


  /**
   * Applies one mode to every linked sub-invoice. A null or empty "Invoices" value skips the loop,
   * but the view is still closed, reloaded and reshown, and in NEW mode an empty copy is still
   * saved.
   */
  private void alterInvoices(View view, String mode)
      throws ApplicationException, DatastoreException {
    Document document = view.getDocument();
    Application application = document.getApplication();

    ValueList subInvoices = null;
    if (document.getValue("Invoices") != null) {
      if (!document.getValue("Invoices").isNull()) {
        subInvoices = document.collectionValue("Invoices");
      }
    }
    CollectionDocument newInvoices = new CollectionDocument(application);
    if (subInvoices != null) {
      if (subInvoices.size() > 0) {
        for (int i = 0; i < subInvoices.size(); i++) {
          Value invoiceValue = subInvoices.get(i);
          DocumentLink link = invoiceValue.documentLinkValue();
          // Access control is switched on for the link so each sub-invoice loads only with the
          // rights the user has on it.
          link.setAccessControl(true);
          Document doc = null;
          try {
            doc = application.getDocument(link);
            if (doc != null) {
              // The invoice is shown first so a view exists for it; performViewAction needs that
              // view, which is closed again after the action.
              application.showDocument(doc);
              View invoiceView = application.getViewManager().getViewForDocument(
                  new DocumentLink(doc));
              try {
                if (mode.equals(BILL)) {
                  application.performViewAction(invoiceView, "actionEvent:IncludeInvoice");
                } else if (mode.equals(CANCEL)) {
                  application.performViewAction(invoiceView, "actionEvent:CancelInvoice");
                } else if (mode.equals(NEW)) {
                  Document newInvoice = InvoiceHeaderUtil.newInvoiceFromCancelled(doc, application);
                  newInvoices.addDocument(newInvoice);
                }
              } catch (Exception ex) {
                application.log(ex);
              }
              application.close(invoiceView);
            }
          } catch (DatastoreException ex) {
            application.handleException(ex);
          } catch (AccessException ex) {
            application.handleException(ex);
          }
        }
      }
    }
    // NEW saves a copy of this document holding only the invoices created from cancelled ones,
    // then shows the copy instead of the original.
    if (mode.equals(NEW)) {
      Document newCustomerInvoice = new Document(document);
      newCustomerInvoice.setValue("Invoices", newInvoices.getCollection());
      newCustomerInvoice.save(true, false);

      try {
        // Closing before reload makes the reshown view pick up the states the per-invoice actions
        // just wrote.
        application.close(view);
        document.reload();
        application.show(newCustomerInvoice);
      } catch (Exception e) {
      }
    } else {
      try {
        application.close(view);
        document.reload();
        application.show(document);
      } catch (Exception e) {
      }
    }
  }


  public void printCustomerInvoice(ActionEvent actionEvent, View view)
      throws ApplicationException {
    Document document = view.getDocument();

    CustomerInvoiceUtils.printCustomerInvoice(document);
  }


  /**
   * Builds a time sheet report dialog over this invoice's sub-invoices; the action command picks
   * which perform action the button fires.
   */
  public void reportTimeSheet(ActionEvent actionEvent, View view)
      throws ApplicationException {

    Document document = view.getDocument();
    Application application = document.getApplication();

    View dialog = application.getViewManager().createView();
    dialog.setCaption(application.getCaption("Application", "TimeSheet"));


    // if there is no document, an empty one is created
    try {
      // The three addValue calls throw DuplicateValueException if the value already exists; that
      // is ignored, so values after it in the block are not added.
      Document parameters = dialog.getDocument(true);
      parameters.setType("AssessmentChart");
      parameters.addValue("ChartAction", new Value("ReportTimeSheet", (byte) 0), false);
      parameters.addValue("Display", new Value("RTF", (byte) 0), false);
      parameters.setProperty("Display", "Collection", new Value("Chart_DisplayMode"));
      parameters.addValue("Inputdata", new Value((byte) 7), false);
      // The dialog's input data is this document's whole "Invoices" collection.
      parameters.collectionValue("Inputdata").add(document.collectionValue("Invoices"), false);
      parameters.addValue("ReportSelection", new Value((byte) 0), false);
    } catch (DuplicateValueException ex) {
    }

    // Display
    ViewComponent c = dialog.createViewComponent((byte) 1, "DisplayLabel", 0, 0, 1,
        1);
    ((LabelComponent)c).setCaption(application.getCaption("Display"));

    c = dialog.createViewComponent((byte) 3, "Display", 2, 0, 1, 1);

    // The designer button only appears when the ACL allows the report designer.
    boolean showDesigner = application.getAcl().enabledOrNull(ReportAcl.DESIGNER, true);

    if (showDesigner) {
      c = dialog.createViewComponent((byte) 2, "ReportDesigner", 4, 0, 1, 1);
      ((LabelComponent)c).setImage("reportdesigner_b1_lightgray_22.gif");
      ((LabelComponent)c).setToolTip("ReportDesigner");
      ((ButtonComponent)c).setOnAction("actionEvent:reportDesigner");
    }

    // ReportSelection
    c = dialog.createViewComponent((byte) 1, "ReportLabel", 0, 1, 1, 1);
    ((LabelComponent)c).setCaption(application.getCaption("Document", "ReportSelection"));

    c = dialog.createViewComponent((byte) 3, "ReportSelection", 2, 1, 1, 1);

    c = dialog.createViewComponent((byte) 2, "Confirm chart", 4, 1, 1, 1);
    ((LabelComponent)c).setImage("ok_b1_green_22.gif");
    ((LabelComponent)c).setToolTip("Confirm value in this field");
    ((ButtonComponent)c).setOnAction("actionEvent:confirmChart");

    c = dialog.createViewComponent((byte) 2, "Perform", 0, 3, 1, 1);
    ((LabelComponent)c).setCaption(application.getCaption("Perform"));

    // An unknown command leaves the Perform button with no action.
    if (actionEvent.getActionCommand().equals("ReportTimeSheet")) {
      ((ButtonComponent)c).setOnAction("actionEvent:performReport");
    } else if (actionEvent.getActionCommand().equals("ReportTimeSheetInternational")) {
      ((ButtonComponent)c).setOnAction("actionEvent:performReportInternational");
    } else if (actionEvent.getActionCommand().equals("ReportTimeSheetAddTrackedTime")) {
      ((ButtonComponent)c).setOnAction("actionEvent:performReportAddTrackedTime");
    }

    dialog.setCaption(application.getCaption("Application", "TimeSheet"));

    ChartUtils.loadReportSelection(dialog);

    application.showView(dialog);

    // The listener is set after showView; it copies the dialog values into a fresh AssessmentChart
    // document on every action.
    dialog.setActionListener(new ExtendedActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) throws Exception {
        View view = (View)e.getSource();
        Document document = view.getDocument();
        Application application = document.getApplication();

        // wrap parameters in document
        Document parameters = application.createDocument("AssessmentChart");
        parameters.setValue("ChartAction", "ReportTimeSheet");
        parameters.setValue("Display", document.getValue("Display"));
        parameters.setValue("Inputdata", document.getValue("Inputdata"));
        parameters.setValue("ReportSelection", document.getValue("ReportSelection"));
        parameters.setValue("Start", new DateTime());

        if (e.getActionCommand().equals("performReport")) {
          ReportTimeSheet chart = new ReportTimeSheet(application);
          chart.doChart(new DocumentBasedChartParameters(parameters), view);
        }
        // Plain "if" rather than "else if": performReport still falls through these checks, but
        // matches none of them.
        if (e.getActionCommand().equals("performReportInternational")) {
          ReportTimeSheet chart = new ReportTimeSheet(application, true, false);
          chart.doChart(new DocumentBasedChartParameters(parameters), view);
        } else if (e.getActionCommand().equals("performReportAddTrackedTime")) {
          ReportTimeSheet chart = new ReportTimeSheet(application, false, true);
          chart.doChart(new DocumentBasedChartParameters(parameters), view);
        } else if (e.getActionCommand().equals("confirmChart")) {
          ChartUtils.loadReportSelection(view);
          view.redisplay();

        } else if (e.getActionCommand().equals("reportDesigner")) {
          ReportTimeSheet chart = new ReportTimeSheet(application);
          // Sample documents give the designer data to preview the report layout.
          DocumentTemplate[] reportSamples = ((ReportBasedChart)chart).createReportSamples();
          CollectionDocument data = new CollectionDocument(application);
          for (int i = 0; i < reportSamples.length; i++) {
            data.addDocument(reportSamples[i].createQuietly(application, null));
          }

          String chartType = parameters.stringValue("ChartAction");
          if (chartType != null) {
            try {
              if (chart instanceof ReportBasedChart) {
                // get ReportSelection
                ReportBasedChart<DocumentBasedChartParameters> reportBasedChart = chart;
                ReportSelection selection = reportBasedChart.getReportSelection(parameters);
                ReportManager reportManager = application
                    .getComponentOfType(ReportManager.class);
                application.show(reportManager.createReportSelectionView(selection, data));
              }
            } catch (Exception ex) {
              application.log(ex);
              application.show(ex);
            }
          }
        }
      }
    });

  }


  /**
   * Both hooks reload the contact choices so they follow the current customer.
   */
  public void afterViewCreation(ActionEvent actionEvent, View view) {
    Customer.loadContacts(view);
  }


  public void afterToolbarAction(ActionEvent actionEvent, View view) {
    Customer.loadContacts(view);
  }


}
