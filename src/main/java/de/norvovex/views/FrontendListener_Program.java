package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.chart.ChartBackgroundAction;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.charts.earnedValue.ReportEarnedValue;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.ReportMonthlyTimes;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.charts.projectCharts.ReportProjectMonthlyEfforts;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.projectile.Projectile;

public class FrontendListener_Program extends DefaultViewActionListener {

	public void executeEmployeeOccupation(java.awt.event.ActionEvent e, View view) throws Exception {

		// Nothing runs for a document that checkNotNew rejects, so no chart is built from an
		// unsaved program.
		if (!checkNotNew(view)) {
			return;
		}

		Document program = view.getDocument();
		Application application = program.getApplication();

		// The parameter document names the chart action and links the program as its only input.
		// Start and End come from the project range and are left unset when the program has no
		// projects.
		Document parameters = application.createDocument("ProjectChart");
		parameters.setValue("ChartAction", "PerformEmployeeOccupationChart2");
		DocumentLink programLink = program.createDocumentLink();
		parameters.collectionValue("Inputdata").add(new Value(programLink));

		TimePeriod range = getProjectRange(program, application);
		if (range != null) {
			parameters.setValue("Start", range.getStart());
			parameters.setValue("End", range.getEnd());
		}

		boolean showChartDialog = false;
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		Document config = projectile.getCustomization("Projectile");
		// The dialog shows only when the customization exists and holds the flag; otherwise the
		// chart runs directly with the computed range.
		if (config != null && config.hasValue("ShowChartDialogInProjects")) {
			showChartDialog = config.booleanValue("ShowChartDialogInProjects");
		}

		if (showChartDialog) {
			ProjectUtils.showChartDialogue(view, parameters, "EmployeeOccupation", this);
		} else {
			EmployeeOccupation chart = new EmployeeOccupation(application);
			ChartResult result = chart.execute(new DocumentBasedChartParameters(parameters), true);
			// An invalid result shows its error message on the current view rather than opening an
			// empty chart view.
			if (result.getValid()) {
				application.showView(result.getView(), true);
			} else {
				application.getCurrentView().showMessage(result.getErrorMessage().toString(application));
			}
		}

	}


	public void executeProjectOverview(java.awt.event.ActionEvent e, View view) throws Exception {

		if (!checkNotNew(view)) {
			return;
		}

		Document program = view.getDocument();
		Application application = program.getApplication();

		Document parameters = application.createDocument("ProjectChart");
		parameters.setValue("ChartAction", "PerformProjectOverview");
		DocumentLink programLink = program.createDocumentLink();
		parameters.collectionValue("Inputdata").add(new Value(programLink));

		TimePeriod range = getProjectRange(program, application);
		if (range != null) {
			parameters.setValue("Start", range.getStart());
			parameters.setValue("End", range.getEnd());
		}

		boolean showChartDialog = false;
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		Document config = projectile.getCustomization("Projectile");
		if (config != null && config.hasValue("ShowChartDialogInProjects")) {
			showChartDialog = config.booleanValue("ShowChartDialogInProjects");
		}

		if (showChartDialog) {
			ProjectUtils.showChartDialogue(view, parameters, "ProjectOverview", this);
		} else {
			ProjectOverview chart = new ProjectOverview(application);
			ProjectUtils.performChart(chart, parameters, view);
		}

	}


	public void performReportEarnedValue(java.awt.event.ActionEvent e, View view) throws Exception {

		if (!checkNotNew(view)) {
			return;
		}

		Document program = view.getDocument();
		Application application = program.getApplication();

		Document parameters = application.createDocument("EarnedValue");
		parameters.setValue("ChartAction", "PerformReportEarnedValue");
		DocumentLink programLink = program.createDocumentLink();
		parameters.collectionValue("Inputdata").add(new Value(programLink));

		TimePeriod range = getProjectRange(program, application);
		if (range != null) {
			parameters.setValue("Start", range.getStart());
			parameters.setValue("End", range.getEnd());
		}

		boolean showChartDialog = false;
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		Document config = projectile.getCustomization("Projectile");
		if (config != null && config.hasValue("ShowChartDialogInProjects")) {
			showChartDialog = config.booleanValue("ShowChartDialogInProjects");
		}

		if (showChartDialog) {
			ProjectUtils.showChartDialogue(view, parameters, "EarnedValueFinance", this);
		} else {
			ReportEarnedValue chart = new ReportEarnedValue(application);
			ChartResult result = chart.execute(new DocumentBasedChartParameters(parameters), true);
			if (result.getValid()) {
				application.showView(result.getView(), true);
			} else {
				application.getCurrentView().showMessage(result.getErrorMessage().toString(application));
			}
		}

	}

	public void executeReportProjectMonthlyEfforts(java.awt.event.ActionEvent e, View view) throws Exception {
		if (!checkNotNew(view)) {
			return;
		}

		Document program = view.getDocument();
		Application application = program.getApplication();

		Document parameters = application.createDocument("ProjectChart");
		parameters.setValue("ChartAction", "PerformReportProjectMonthlyEfforts");
		DocumentLink programLink = program.createDocumentLink();
		parameters.collectionValue("Inputdata").add(new Value(programLink));

		TimePeriod range = getProjectRange(program, application);
		if (range != null) {
			parameters.setValue("Start", range.getStart());
			parameters.setValue("End", range.getEnd());
		}

		boolean showChartDialog = false;
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		Document config = projectile.getCustomization("Projectile");
		if (config != null && config.hasValue("ShowChartDialogInProjects")) {
			showChartDialog = config.booleanValue("ShowChartDialogInProjects");
		}

		if (showChartDialog) {
			ProjectUtils.showChartDialogue(view, parameters, "ReportProjectMonthlyEfforts", this);
		} else {
			ReportProjectMonthlyEfforts chart = new ReportProjectMonthlyEfforts(application);
			ProjectUtils.performChart(chart, parameters, view);
		}
	}

	public void executeReportMonthlyTimes(java.awt.event.ActionEvent e, View view) throws Exception {

		if (!checkNotNew(view)) {
			return;
		}

		Document document = view.getDocument();
		Application application = document.getApplication();

		Document parameters = application.createDocument("EmployeeChart");
		parameters.setValue("ChartAction", "PerformReportMonthlyTimes");

		// Unlike the program handlers, this builds the link with the DocumentLink constructor and
		// uses no project range. The period comes from the current month instead.
		DocumentLink projectLink = new DocumentLink(document);
		parameters.collectionValue("Inputdata").add(new Value(projectLink));
		// "ActualMonth" is stored as the period name so the dialog can show it. Start and End are
		// also filled right away so the chart can run without the dialog.
		parameters.setValue("ChartPeriod", "ActualMonth");
		// period type for the current month
		TimePeriod period = DateUtils.createPeriod((byte) 4);
		parameters.setValue("Start", period.getStart());
		parameters.setValue("End", period.getEnd());

		boolean showChartDialog = false;
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		Document config = projectile.getCustomization("Projectile");
		if (config != null && config.hasValue("ShowChartDialogInProjects")) {
			showChartDialog = config.booleanValue("ShowChartDialogInProjects");
		}

		if (showChartDialog) {
			ProjectUtils.showChartDialogue(view, parameters, "MonthlyTimes", this);
		} else {
			ReportMonthlyTimes chart = new ReportMonthlyTimes(application);
			ProjectUtils.performChart(chart, parameters, view);
		}
	}


	public void confirmChartPeriod(java.awt.event.ActionEvent e, View view) throws Exception {

		Document dialog = view.getDocument();
		Application application = dialog.getApplication();

		String periodName = dialog.stringValue("ChartPeriod");
		// With no period name set, Start and End stay as they are, but the view is still
		// redisplayed.
		if (periodName != null) {
			TimePeriod period = DateUtils.createPeriod(periodName);
			dialog.setValue("Start", period.getStart());
			dialog.setValue("End", period.getEnd());

			if (dialog.hasValue("Project")) {
				Document project = dialog.followLink("Project");
				// Chart parameters are looked up by the project's Id under the "CurrentChart_"
				// prefix. Dialog handlers in this class use that key to reach the parameter
				// document of the open chart; if nothing is stored there, only the dialog fields
				// change.
				Document parameters = (Document) application.getData("CurrentChart_" + project.stringValue("Id"));
				if (parameters != null) {
					parameters.setValue("Start", period.getStart());
					parameters.setValue("End", period.getEnd());
				}
			}
		}
		view.redisplay();
	}

	public void reportDesigner(java.awt.event.ActionEvent e, View view) throws Exception {
		Document dialog = view.getDocument();
		Application application = dialog.getApplication();

		if (dialog.hasValue("Project")) {
			Document project = dialog.followLink("Project");
			Document parameters = (Document) application.getData("CurrentChart_" + project.stringValue("Id"));
			if (parameters != null) {
				parameters.setValue("ReportSelection", dialog.getValue("ReportSelection"));
				ReportBasedChart chart = null;
				String name = "";
				// An absent or null ChartName leaves name empty, so no chart matches and the
				// method returns without opening the designer.
				if (dialog.hasValue("ChartName") && !dialog.getValue("ChartName").isNull()) {
					name = dialog.stringValue("ChartName");
				}
				// Employee occupation
				if (name.equals("EmployeeOccupation")) {
					chart = new EmployeeOccupation(application);
				}
				else if (name.equals("ProjectOverview")) {
					chart = new ProjectOverview(application);
				}
				// no report designer for other charts
				if (chart == null) {
					return;
				}
				// A template whose quiet creation yields nothing is still passed to addDocument.
				// The collected samples are the example data shown in the report selection view.
				DocumentTemplate[] reportSamples = chart.createReportSamples();
				CollectionDocument temp = new CollectionDocument(application);
				for (int i = 0; i < reportSamples.length; i++) {
					temp.addDocument(reportSamples[i].createQuietly(application, null));
				}
				try {
					// chart is already known to be a non-null ReportBasedChart here, so this test
					// always passes.
					if (chart != null && chart instanceof ReportBasedChart) {
						ReportBasedChart reportBasedChart = chart;
						ReportSelection selection = reportBasedChart.getReportSelection(parameters);
						ReportManager reportManager = (ReportManager) application.getComponentOfType(ReportManager.class);
						application.show(reportManager.createReportSelectionView(selection, temp));
					}
				} catch (Exception ex) {
					application.log(ex);
					application.show(ex);
				}
			}
		}
	}


	public void performChartOK(java.awt.event.ActionEvent e, View view) throws Exception {
		Document dialog = view.getDocument();
		Application application = dialog.getApplication();
		// Runs the chart with the parameters the dialog has collected.
		ProjectUtils.performChartNow(application, view, dialog);
	}

	public void performBackground(java.awt.event.ActionEvent e, View view) throws Exception {

		Document dialog = view.getDocument();
		Application application = dialog.getApplication();

		if (dialog.hasValue("Project")) {
			Document project = dialog.followLink("Project");
			Document parameters = (Document) application.getData("CurrentChart_" + project.stringValue("Id"));
			if (parameters != null) {
				try {
					// The parameters are saved before the background action is queued, so the
					// action works on a stored document. If saving fails, nothing is queued and
					// the error is only logged, with no message to the user.
					parameters.save(true, false);
					// The action is registered as transient with the server's timed action
					// manager, and the confirmation message is shown straight away without waiting
					// for the chart.
					Server.getServer().getTimedActionManager().addTransientAction(new ChartBackgroundAction(parameters));
					view.showMessage(application.getCaption("System", "Your action will be performed in background"));
				} catch (Exception ex) {
					application.log(ex);
				}
			}

		}
	}


	// ------------------------------------------------------------------------------------------------------------------
	// helper methods -------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------


	private TimePeriod getProjectRange(Document program, Application application) {
		TimePeriod range = null;
		ValueList projects = program.collectionValue("Projects");
		if (projects.size() > 0) {
			DateTime earliestBegin = null;
			DateTime latestEnd = null;
			for (int p = 0; p < projects.size(); p++) {
				// A failure on one project is logged and the loop continues, so one broken link
				// does not lose the range of the others.
				try {
					Value pv = projects.get(p);
					if (pv != null && !pv.isNull()) {
						DocumentLink pl = pv.documentLinkValue();
						// Access control is turned off on the link so that the planning dates of
						// every linked project count toward the range, not only those the current
						// user may open.
						pl.setAccessControl(false);
						Document project = application.getDocument(pl);
						DateTime pBegin = project.dateValue("ProjectBeginDatePlanning");
						DateTime pEnd = project.dateValue("ProjectEndDatePlanning");

						// The first usable project seeds both bounds. A later project with a null
						// planning date would make compareTo throw, and that project is logged and
						// skipped by the catch below.
						if (earliestBegin == null) {
							earliestBegin = pBegin;
						} else if (pBegin.compareTo(earliestBegin) < 0) {
							earliestBegin = pBegin;
						}
						if (latestEnd == null) {
							latestEnd = pEnd;
						} else if (latestEnd.compareTo(pEnd) < 0) {
							latestEnd = pEnd;
						}
					}
				} catch (Exception ex) {
					application.log(ex);
				}
				// Runs inside the loop, so the period is rebuilt after every entry, including null
				// entries and entries whose lookup failed. With an empty "Projects" list the
				// method returns null and callers leave Start and End unset.
				range = new TimePeriod(earliestBegin, latestEnd);
			}
		}
		return range;
	}

}
