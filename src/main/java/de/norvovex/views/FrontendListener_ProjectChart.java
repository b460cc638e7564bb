package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.BaseException;

import de.norvovex.charts.AareonReports_ProjectList;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * This is the frontend event listener for the source view.
 */
public class FrontendListener_ProjectChart extends FrontendListener_ChartBase {

  /**
   * Only the first matching branch runs, so order matters: the prefix test for "PerformReport_"
   * further down catches every such command not matched above it. Moving an exact
   * "PerformReport_..." branch below it would add the date check to that command.
   */
  @Override
  public void actionPerformed(ActionEvent e) throws Exception {
    // The base listener handles the event before the command is dispatched here.
    super.actionPerformed(e);

    View view = (View)e.getSource();
    Application application = view.getApplication();

    // Most commands go straight to doChart with "ProjectChart". Only a few pick another chart name
    // or run their own checks first.
    if (e.getActionCommand().equals("PerformChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectStructureChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectOverviewChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectOverview")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformMTAChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformCompletionChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformEmployeeOccupationChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformEmployeeOccupation")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformEmployeeOccupationDetailed")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectControllingExpenseChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectControllingExpenseReport")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformPersonnelPercentageChart_Unit")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformPersonnelPercentageChart_Employee")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformPersonnelPercentageChart_Project")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformSkillMatrix") || e.getActionCommand().equals("PerformReportSkillMatrix") || e.getActionCommand().equals("PerformReportEmployeeMatrix")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("ProjectList")) {
      // The project list is built directly and does not go through doChart.
      AareonReports_ProjectList.createProjectList(application, view);
    } else if (e.getActionCommand().equals("ProjectSectionMatrix")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectControllingExpenseReport")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectControllingExpenseOverview")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectDelta")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformJobDelta")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("ProjectControlling")) {
      doChart("ProjectControlling", e);
    } else if (e.getActionCommand().equals("ProjectControllingOverview")) {
      doChart("ProjectControllingOverview", e);
    } else if (e.getActionCommand().equals("PerformCriticalPathPlanning")) {

      Document document = view.getDocument();
      ValueList inputData = document.collectionValue("Inputdata");

      // Requires exactly one selected entry and that it links to a Project. The type is only read
      // when the size is 1, so get(0) is never called on an empty list.
      if (!(inputData.size()==1) || 
          inputData.size()==1 && 
          !inputData.get(0).documentLinkValue().getType().equals("Project")) { 
        view.showError("Chart", "No project selected");
      } else {
        doChart("ProjectChart", e);
      }

    } else if (e.getActionCommand().equals("PerformOrderbookChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportProjectEmployeeOverview")) {
      Document document = view.getDocument();
      // If the dates are not set, the check returns false and no chart is produced.
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectEffortUnit")
      || e.getActionCommand().equals("PerformProjectEffortProject")
      || e.getActionCommand().equals("PerformProjectEffortUnitSum")
      || e.getActionCommand().equals("PerformProjectEffortProjectSum")) {
      // Of the four effort commands, only the per-unit one needs the dates. The other three chart
      // without that check.
      if (e.getActionCommand().equals("PerformProjectEffortUnit")) {
        Document document = view.getDocument();
        if (!checkDatesSet(application, document, view)) return;
      }
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformRevenuePlanning")
      || e.getActionCommand().equals("PerformRevenuePlanning2")) {

      // the dates are necessary
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;

      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportResourcePlanning")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformHoursCompChart")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportSkillEstimates")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportChangeOrderManagement")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportSAPExport")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportDSKTimeSheet")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportDSKTimeSheet2")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportDSKTimeSheet3")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportDSKTimeSheet4")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReport_CustomerMilestones")) {

      Document document = view.getDocument();
      ValueList inputData = document.collectionValue("Inputdata");

      // Same single-selection rule as the critical path check, but for one Customer, with a
      // localized prompt.
      if ((!(inputData.size()==1)) || 
          inputData.size()==1 && 
          !inputData.get(0).documentLinkValue().getType().equals("Customer")) {
        view.showError(
            Phrase.pleaseSelect(Loc.name("Customer")));
      } else {
        doChart("ProjectChart", e);
      }

    } else if (e.getActionCommand().equals("PerformInvoiceProposalForm")) {

      Document document = view.getDocument();
      ValueList inputData = document.collectionValue("Inputdata");

      // An empty selection counts as invalid. Otherwise every entry must link to a Project, and
      // the first non-Project entry stops the scan.
      boolean onlyProjectsSelected = true;
      if (inputData.size()>=1) {
        for (Value v : inputData) {
          if (!v.documentLinkValue().getType()
              .equals("Project")) {
            onlyProjectsSelected = false;
            break;
          }
        }
      } else {
        onlyProjectsSelected = false;
      }

      if (onlyProjectsSelected==false) {
        view.showError(
            Phrase.pleaseSelect(
                Loc.name(2, "Project")));
      } else {
        // Unlike the other branches, this one renders with the "EmployeeChart" name.
        doChart("EmployeeChart", e);
      }
    } else if (e.getActionCommand().equals("PerformReport_TurnoverProjectDetail")) {
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformServiceReport2")) {

      Document document = view.getDocument();
      // The date check runs before the selection check, so missing dates are reported first.
      if (!checkDatesSet(application, document, view, false)) return;

      ValueList inputData = document.collectionValue("Inputdata");
      // Same rule as the invoice proposal: at least one entry, and all entries must link to a
      // Customer.
      boolean onlyCustomersSelected = true;
      if (inputData.size()>=1) {
        for (Value v : inputData) {
          if (!v.documentLinkValue().getType()
              .equals("Customer")) {
            onlyCustomersSelected = false;
            break;
          }
        }
      } else {
        onlyCustomersSelected = false;
      }

      if (onlyCustomersSelected==false) {
        view.showError(
            Phrase.pleaseSelect(
                Loc.name(2, "Customer")));
      } else {
        doChart("ProjectChart", e);
      }

    } else if (e.getActionCommand().equals("PerformReportFTEChart")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportNegativeFTEChart")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformCustomerProjectGantt")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportFTECost")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportFTESavings")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().startsWith("PerformReport_")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformManagementOverview")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformProjectPlan")) {
      Document document = view.getDocument();
      ValueList inputData = document.collectionValue("Inputdata");

      // Exactly one selected entry, and it must link to a Project.
      if (inputData.size()!=1 || 
          inputData.size()==1 && 
          !inputData.get(0).documentLinkValue().getType().equals("Project")) {

        view.showError(
            Phrase.pleaseSelect(
                Loc.name("Project")));
      } else {
        doChart("ProjectChart", e);
      }
    } else if (e.getActionCommand().equals("PerformReportProjectMonthlyEfforts")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    } else if (e.getActionCommand().equals("PerformReportEmployeeTimesAssignment") ||
               e.getActionCommand().equals("PerformReportSponsorTimesAssignment")) {
      Document document = view.getDocument();
      if (!checkDatesSet(application, document, view)) return;
      doChart("ProjectChart", e);
    }

  }

  /**
   * Checks the selection for the economic evaluation chart. The customization can further restrict
   * it to a single project.
   */
  public void report_EconomicEvaluation(ActionEvent e, View view) throws BaseException {
    Application application = view.getApplication();

    Projectile projectile
    = (Projectile)application.getComponentOfType(
        Projectile.class);

    Document economicEvaluationReportConfig
    = projectile.getCustomization("EconomicEvaluation");

    boolean restrictOneProject = false;

    Document document = view.getDocument();
    ValueList inputData = document.collectionValue("Inputdata");

    // The flag stays false when the customization is absent, lacks the key or holds a null value.
    if (economicEvaluationReportConfig!=null 
        && economicEvaluationReportConfig.hasValue("RestrictOneProject")
        && !economicEvaluationReportConfig.getValue("RestrictOneProject") 
        .isNull()) {
      restrictOneProject
      = economicEvaluationReportConfig.booleanValue("RestrictOneProject");
    }

    // Only the first entry's type is tested. Later entries are not checked here.
    if (inputData.size()==0 || 
        !inputData.get(0).documentLinkValue().getType().equals("Project")) {
      view.showError("Chart", "No projects are selected");
    } else {
      // With the restriction on, any selection other than exactly one entry is rejected, even if
      // all entries are projects.
      if (restrictOneProject &&
          (!(inputData.size()==1) || 
          inputData.size()==1 && 
          !inputData.get(0).documentLinkValue().getType().equals("Project"))) {
        view.showError("Chart", "No project selected");
      } else {
        doChart("ProjectChart", e);
      }
    }
  }
}
