package de.norvovex.tracking.invoice;

import com.infodesire.v20.access.acl.AccessControlKey;
import com.infodesire.v20.access.acl.Credential;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.CollectionField;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicParam;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.gui.ListStyle;
import com.infodesire.v20.gui.RapidView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.cgi.list.ColumnType;
import com.infodesire.v20.gui.cgi.list.EditorType;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.RowDocument;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.views.NewDocumentLink;
import com.infodesire.v20.gui.layouts.ListConfig;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.SortOrder;

import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.TravelApplicationStatus;
import de.norvovex.project.DirectProjectDependant;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;
import de.norvovex.project.Travel;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class InvoiceForecastDialog extends View implements ExtendedActionListener {

	private DateTime start;
	private DateTime end;
	private Document project;
	private DocumentTemplate forecastTemplate;
	
	private String editorGrid = "RowsTableGridForecast";
	private DateTime startOfCurrentMonth;

	private ValueList forecasts;
	private Map<DateTime, Document> monthlyForecastMap;
	private Map<DateTime, Double> monthlyProbabilityMap;
	
	private double sumInvoices = 0d;
	private double sumConfirmations = 0d;
	
	boolean costCeiling = false;
	boolean hasAssetChange = false;
	boolean keepFCOutsideProjectRange = false;
	
	public InvoiceForecastDialog(Application application, Document data) {
		super(application);

		if(data.hasValue("Start") && !data.getValue("Start").isNull()) {
			start = data.dateValue("Start");
		}
		if(data.hasValue("End") && !data.getValue("End").isNull()) {
			end = data.dateValue("End");
		}
		// Month rows are keyed by their first day, so start is moved to the 1st. Otherwise
		// rangeDate would never equal a stored EstimationDate. Start must be present here, or
		// start stays null.
		start.set(Calendar.DATE, 1);

		// Midnight on the 1st of the current month. Rows dated before this are past months: they
		// are filled from booked figures and mostly read-only. This month and later months stay
		// editable.
		startOfCurrentMonth = application.getLocalTime().now();
		startOfCurrentMonth.setMidnight(false);
		startOfCurrentMonth.set(Calendar.DAY_OF_MONTH, 1);

		try {
			project = data.followLink("Project");
		}
		catch(Exception ex) {
			application.log(ex);
		}

		this.forecasts = new ValueList(application);
		this.monthlyForecastMap = new HashMap<>();
		this.monthlyProbabilityMap = new HashMap<>();

		hasAssetChange = (application.getTemplate("AssetChange") != null ? true : false);

		forecastTemplate = application.getTemplate("InvoiceForecast");
		if (forecastTemplate != null) {
			Value keep = forecastTemplate.getProperty("KeepOutsideProjectRange");
			if (keep != null && !keep.isNull()) {
				keepFCOutsideProjectRange = keep.booleanValue();
			}
		}
		
		install();
		setActionListener(this);
	}

	/**
	 * Rebuilds the whole dialog from stored data. The sums are reset first because fillDocuments
	 * adds to sumInvoices. Running install twice without the reset would double the totals.
	 */
	private void install() {

		clear();

		document.clear();
		clear();

		sumInvoices = 0;
		sumConfirmations = 0;

		// A stored PotConfValue on the project takes precedence. Only when the project has no such
		// field are the billed confirmations summed.
		if (project.hasValue("PotConfValue")) {
			sumConfirmations = project.doubleValue("PotConfValue");
		}
		else {

			Project projectUtil = new Project(project);
			Vector exps = new Vector();

			exps.add(Query.exp("ConfirmationStatus", "=", new Value(ConfirmationStatus.BILLED.toString())));

			CollectionDocument confirmations = projectUtil.getActualOfType(true,false, "ConfirmationHeader", new Vector(), exps);
			for (Document conf : confirmations) {
				sumConfirmations += conf.doubleValue("Amount");
			}

		}

		document.addValue("Note", new Value(""), false);
		document.setProperty("Note", "TextColumns", new Value("220"));
		document.setProperty("Note", "TextRows", new Value("5"));
		document.setProperty("Note", "Size", new Value("5000"));

		// Must run before the grid value is set, because it fills forecasts. It also widens start
		// and end when out-of-range forecasts are kept.
		fillDocuments(start, end);

		document.addValue(editorGrid, (byte) 7, false);
		document.setValue(editorGrid, forecasts);

		CollectionField collectionField = new CollectionField(document, editorGrid);
		collectionField.setStyle(ListStyle.EditorGrid);
		collectionField.hideAllTools();
		collectionField.setEnabled(true);

		if(application.gui5()) {
			GUI5.updateGrid((Gui5Application)application, this, editorGrid, forecasts, forecasts, true);
			document.setProperty("_Height", 75);
			document.setProperty(editorGrid, "FullWidth", true);
		}

		document.setProperty("CurrencySource", "Project.ProjectCurrency");

		// actual document
		document.addValue("Project", new Value( project.createDocumentLink() ), false);
		document.addValue("SumInvoices", new Value(sumInvoices), false);
		document.setProperty("SumInvoices", "SubType", new Value("MONEY") );
		document.setProperty("SumInvoices", "Enabled", new Value("0") );
		document.addValue("SumOffers", new Value(sumConfirmations), false);
		document.setProperty("SumOffers", "SubType", new Value("MONEY") );
		document.setProperty("SumOffers", "Enabled", new Value("0") );
		document.addValue("Difference", new Value(sumInvoices - sumConfirmations), false);
		document.setProperty("Difference", "SubType", new Value("MONEY") );
		document.setProperty("Difference", "Enabled", new Value("0") );

		// actual rav
		Set<String> ravDefinitions = new HashSet<>();
		RapidView rapidView = null;
		
		try {
			if(!project.hasValue("Triage")) {
				ravDefinitions.add("SHOW_SUM_OFFERS");
				ravDefinitions.add("SHOW_DIFFERENCE");
			}
			else {
				ravDefinitions.add("SHOW_NOTE_FIELD");
			}

			rapidView = new RapidView(application, this, 
					"InvoiceForecast.rav", ravDefinitions);

			// When the template carries all five gross-income fields, the second layout replaces
			// the first. It uses the same definitions plus the copy-button flag.
			if (forecastTemplate.hasValue("MaterialACT") && forecastTemplate.hasValue("GrosIncomeACT")
					&& forecastTemplate.hasValue("MaterialFC") && forecastTemplate.hasValue("GrosIncomeDLT")
					&& forecastTemplate.hasValue("GrosIncomeDLT2")) {

				// The copy button shows only when the ACL grants this credential. Either way, one
				// of the two flags is added so the layout can choose.
				AccessControlKey aclKey = new Credential("InvoiceForecastCopyAction", new LocalizedString("Access","Invoice forecast copy action: perform allowed"));
				boolean copyAllowed = application.getAcl().enabledOrNull(aclKey, true);

				if (copyAllowed) {
					ravDefinitions.add("SHOW_BUTTON_COPY_PLAN");
				}
				else {
					ravDefinitions.add("DO_NOT_SHOW_BUTTON_COPY_PLAN");
				}

				rapidView = new RapidView(application, this, "InvoiceForecast2.rav",
						ravDefinitions);

			}
		}
		catch (IOException ex) {
			application.log(ex);
			throw new RuntimeException("Cannot load rav file: InvoiceForecast.rav. Reason: " + ex.getMessage());
		}
		// rapidView is always set when this is reached, because a failed load throws above.
		rapidView.install(this);

		RowDocument row = new RowDocument(application);
		row.setType("InvoiceForecast");

		// Three column layouts: gross-income columns when the template has GrosIncomeACT,
		// otherwise a standard layout, and a Triage layout when the project has a Triage value.
		if (forecastTemplate.hasValue("GrosIncomeACT")) {

			row.addValue("EstimationDate", (byte) 4);
			row.setEnabled("EstimationDate", false);
			row.addValue("Month", (byte) 0);
			row.setEnabled("Month", false);
			row.addValue("Year", (byte) 0);
			row.setEnabled("Year", false);

			row.addValue("GrosIncomeACT", (byte) 2);
			row.setEnabled("GrosIncomeACT", false);

			row.addValue("InvoiceAmountMonth", (byte) 2);
			row.setEnabled("InvoiceAmountMonth", false);

			row.addValue("MaterialACT", (byte) 2);
			row.setEnabled("MaterialACT", false);

			row.addValue("GrosIncomeFC", (byte) 2);
			row.setEnabled("GrosIncomeFC", false);
			row.addValue("ForecastAmount", (byte) 2);
			row.setEnabled("ForecastAmount", true);

			row.addValue("MaterialFC", (byte) 2);
			row.setEnabled("MaterialFC", true);

			row.addValue("GrosIncomeDLT", (byte) 2);
			row.setEnabled("GrosIncomeDLT", false);

			row.addValue("GrosIncomePLAN", (byte) 2);
			row.setEnabled("GrosIncomePLAN", true);
			row.addValue("RevenuePLAN", (byte) 2);
			row.setEnabled("RevenuePLAN", true);
			row.addValue("MaterialPLAN", (byte) 2);
			row.setEnabled("MaterialPLAN", true);

			row.addValue("GrosIncomeDLT2", (byte) 2);
			row.setEnabled("GrosIncomeDLT2", false);

			row.addValue("ForecastNote", (byte) 0);
			row.setEnabled("ForecastNote", false);

		} else if (!project.hasValue("Triage")) {

			row.addValue("Project", (byte) 8);
			row.setEnabled("Project", false);
			row.addValue("EstimationDate", (byte) 4);
			row.setEnabled("EstimationDate", false);
			row.addValue("Month", (byte) 0);
			row.setEnabled("Month", false);
			row.addValue("Year", (byte) 0);
			row.setEnabled("Year", false);

			if (forecastTemplate.getField("Probability").isVisible()) {
				row.addValue("Probability", (byte) 2);
				row.setEnabled("Probability", false);
			}

			row.addValue("ForecastAmount", (byte) 2);
			row.setEnabled("ForecastAmount", true);

			row.addValue("InvoiceAmountMonth", (byte) 2);
			row.setEnabled("InvoiceAmountMonth", false);
			if (forecastTemplate.getField("InvoiceAmount").isVisible()) {
				row.addValue("InvoiceAmount", (byte) 2);
				row.setEnabled("InvoiceAmount", false);
			}
			
			row.addValue("ForecastAmountLast", (byte) 2);
			row.setEnabled("ForecastAmountLast", false);

		} else {

			row.addValue("Year", (byte) 0);
			row.setEnabled("Year", false);
			row.addValue("Month", (byte) 0);
			row.setEnabled("Month", false);

			row.addValue("ForecastAmount", (byte) 2);
			row.setEnabled("ForecastAmount", true);

			if (hasAssetChange) {
				row.addValue("ForecastAmountEst", (byte) 2);
				row.setEnabled("ForecastAmountEst", false);
			}
			
			row.addValue("ProgressForecast", (byte) 2);
			row.setEnabled("ProgressForecast", false);
			row.addValue("RestTimeForecast", (byte) 2);
			row.setEnabled("RestTimeForecast", false);
			row.addValue("RestBudgetTravel", (byte) 2);
			row.setEnabled("RestBudgetTravel", false);
			row.addValue("RestBudgetFI", (byte) 2);
			row.setEnabled("RestBudgetFI", false);

			row.addValue("InvoiceAmountMonth", (byte) 2);
			row.setEnabled("InvoiceAmountMonth", false);
			if (forecastTemplate.getField("InvoiceAmount").isVisible()) {
				row.addValue("InvoiceAmount", (byte) 2);
				row.setEnabled("InvoiceAmount", false);
			}
			if (hasAssetChange) {
				row.addValue("ChargePreliminary", (byte) 2);
				row.setEnabled("ChargePreliminary", false);
				row.addValue("Rebate", (byte) 2);
				row.setEnabled("Rebate", false);
				row.addValue("AssetInvoiceMonth", (byte) 2);
				row.setEnabled("AssetInvoiceMonth", false);
				row.addValue("AssetAmount", (byte) 2);
				row.setEnabled("AssetAmount", false);
			}

			row.addValue("ForecastAmountLast", (byte) 2);
			row.setEnabled("ForecastAmountLast", false);
			if (forecastTemplate.getField("Probability").isVisible()) {
				row.addValue("Probability", (byte) 2);
				row.setEnabled("Probability", false);
			}
			row.addValue("Project", (byte) 8);
			row.setEnabled("Project", false);
			row.addValue("EstimationDate", (byte) 4);
			row.setEnabled("EstimationDate", false);

		}

		FieldComponent gridField = (FieldComponent)getFromTab(null, editorGrid);

		ListConfig listConfig = new ListConfig();

		listConfig.setAllowAddRow(false);
		collectionField.setShowSort(false);
		listConfig.setRowsClickable(false);
		listConfig.setShowCheckBox(false);
		listConfig.setShowIcon(false);
		listConfig.setShowIndex(true);
		listConfig.setGroupSummary(false);
		
		// Grid height grows with the row count, with less per row from 7 rows on. For example, 5
		// rows give 5*30+100 = 250 and 12 rows give 12*25+70 = 370.
		if (forecasts.size() < 7 ) {
			listConfig.setHeight(forecasts.size() * 30 + 100);
		} else {
			listConfig.setHeight(forecasts.size() * 25 + 70);
		}

		listConfig.setSumNewRows(true);
		gridField.setListConfig(listConfig);

		gridField.setColumnConfig(generateColumnConfig(row));

		redisplay();

	}

	/**
	 * Builds one unsaved row per month from start to end inclusive. Stored forecasts are merged in
	 * by EstimationDate. Past months get booked invoice and asset figures, and future months get
	 * the saved editable values.
	 */
	private void fillDocuments(DateTime start, DateTime end) {

		forecasts.clear();

		updateAssetChanges();

		String typeCommission = "";
		String typeCommissionEffort = "";
		
		// TypeCommision is read without a hasValue check, so the project must carry that field. A
		// fixed price or a cost ceiling turns on the cap applied to past months.
		if(!project.getValue("TypeCommision").isNull()) {
			typeCommission = project.stringValue("TypeCommision");
		}
		if (project.hasValue("TypeCommissionEffort") && !project.getValue("TypeCommissionEffort").isNull()) {
			typeCommissionEffort = project.stringValue("TypeCommissionEffort");
		}
		if (typeCommission.equals("Festpreis")) {
			costCeiling = true;
		}
		if (typeCommissionEffort.equals("Kostendach")) {
			costCeiling = true;
		}
		boolean invoicesDeep = false;
		Value deep = forecastTemplate.getProperty("LoadSubProjectInvoices");
		if (deep != null && !deep.isNull()) {
			invoicesDeep = deep.booleanValue();
		}

		// Sorted by DateCreated ascending, so when two forecasts share a month the later-created
		// one wins in the maps below.
		Query query = Query.create(false, "InvoiceForecast");
		query.add("Project", "=", new Value(project.createDocumentLink()));
		query.sort("DateCreated", true);
		
		CollectionDocument fcLoaded = application.performQuery(query);
		for (int i = 0; i < fcLoaded.getDocumentCount(); i++) {

			Document fc = fcLoaded.getDocument(i);
			
			DateTime estDate = fc.dateValue("EstimationDate");
			double probability = fc.doubleValue("Probability");

			// Inclusive on both ends: a forecast dated exactly on start or end is kept.
			if (estDate.compareTo(start) >= 0 && end.compareTo(estDate) >= 0) {
				// start must be before estDate and end after estDate
				monthlyForecastMap.put(estDate, fc);
				monthlyProbabilityMap.put(estDate, new Double(probability) );
			}
			else {

				// A forecast outside the project range is zeroed and saved, so it no longer counts
				// in totals. With KeepOutsideProjectRange set, the range is widened instead and
				// the row is shown.
				if (!keepFCOutsideProjectRange) {
					fc.setValue("ForecastAmount", 0d);
					fc.setValue("AssetAmount", 0d);
					fc.setValue("InvoiceAmountMonth", 0d);
					fc.setValue("ChargePreliminary", 0d);
					fc.setValue("Rebate", 0d);
					fc.setValue("AssetInvoiceMonth", 0d);

					try {
						fc.save(true, false);
					}
					catch(Exception ex) {
						application.log(ex);
					}
				}
				else {

					if (estDate.compareTo(start) < 0) {
						start = estDate;
					}
					if	(end.compareTo(estDate) < 0) { 
						end = estDate; 
					}					

					monthlyForecastMap.put(estDate, fc);
					monthlyProbabilityMap.put(estDate, new Double(probability) );
				}
			}

		}

		double revenueSum = 0.0;
		double costCeilingAmount = 0.0;

		if (costCeiling) {
			costCeilingAmount = AssetChangeDialog.getCostCeiling(application, project);
		}

		double hoursPerDay = application.getUserHoursPerDay();
		int lineIndex = 0;

		// A copy is taken so stepping by months does not move start.
		DateTime rangeDate = new DateTime(start);
		// One row per month, end inclusive. For example, start Jan 1 and end Mar 15 give rows for
		// Jan, Feb and Mar; Apr 1 is after end and stops the loop.
		while (rangeDate.compareTo(end) <= 0) {

			Document nf = application.create("InvoiceForecast");

			nf.setValue("Project", project.createDocumentLink());
			nf.setValue("EstimationDate", new DateTime(rangeDate));
			nf.setValue("Month", application.getCaption("Value.Month", "" + rangeDate.get(Calendar.MONTH)));
			nf.setValue("Year", rangeDate.get(Calendar.YEAR));
			nf.setProperty("EstimationDate", "Enabled",  new Value("0"));
			nf.setValue("Probability", project.getValue("Probability"));

			// The lookup matches only when the saved EstimationDate equals the row's
			// first-of-month date exactly.
			Document fc = monthlyForecastMap.get(rangeDate);

			if (rangeDate.compareTo(startOfCurrentMonth) < 0) {

				// past month -> disable inputs

				nf.setProperty("ForecastAmount", "Enabled",  new Value("0"));

				if (nf.hasValue("ProgressForecast") && nf.hasValue("RestTimeForecast") && nf.hasValue("RestBudgetTravel")
						&& nf.hasValue("RestBudgetFI")) {
					nf.setProperty("ProgressForecast", "Enabled",  new Value("0"));
					nf.setProperty("RestTimeForecast", "Enabled",  new Value("0"));
					nf.setProperty("RestBudgetTravel", "Enabled",  new Value("0"));
					nf.setProperty("RestBudgetFI", "Enabled",  new Value("0"));
				}

				if (monthlyProbabilityMap.containsKey(rangeDate)) {
					nf.setValue("Probability", monthlyProbabilityMap.get(rangeDate).doubleValue());
				}

				// fill fields according to booked assets and invoices

				double assetSum = sumAssetChanges(project, rangeDate);
				double[] temp = sumInvoiceAmounts(project, rangeDate, invoicesDeep);

				double chargePrel = temp[0];
				double rebate = temp[1];
				double invoiceMonth = temp[2];

				nf.setValue("AssetAmount", assetSum);

				nf.setValue("ChargePreliminary", chargePrel);
				nf.setValue("Rebate", rebate);
				nf.setValue("InvoiceAmountMonth", invoiceMonth);
				// chargePrel and rebate are absolute values, while invoiceMonth already holds them
				// signed. For example, a regular line of 1000 and a rebate line of -200 give
				// invoiceMonth 800 and rebate 200, so AssetInvoiceMonth is 1000.
				nf.setValue("AssetInvoiceMonth", invoiceMonth + chargePrel + rebate);

				double costsToBeBilled = costsToBeBilled(project, rangeDate);

				// revenueSum keeps the uncapped running total, so once the ceiling is passed every
				// later month is cut by the whole excess.
				revenueSum += costsToBeBilled;

				// Worked example with a ceiling of 10000: the earlier sum is 9000 and this month
				// adds 3000. That makes 12000, a diff of 2000, so 1000 is billed. A following
				// month of 500 gives 12500, a diff of 2500, so it bills 0.
				if (costCeiling && costCeilingAmount < revenueSum) {
					// cap calculated costs

					double diff = revenueSum - costCeilingAmount;

					// subtract
					if (costsToBeBilled < diff) {
						costsToBeBilled = 0d;
					}
					else {
						costsToBeBilled -= diff;
					}
				}

				// Without the material columns, past months show the computed billable costs. With
				// them, the saved forecast values are shown instead.
				if (!nf.hasValue("MaterialFC")) {
					nf.setValue("ForecastAmount", costsToBeBilled);
				}
				else {

					if (fc != null) {
						nf.setValue("ForecastAmount", fc.doubleValue("ForecastAmount"));
						nf.setValue("MaterialFC", fc.doubleValue("MaterialFC"));
						nf.setValue("RevenuePLAN", fc.doubleValue("RevenuePLAN"));
						nf.setValue("MaterialPLAN", fc.doubleValue("MaterialPLAN"));
						nf.setValue("ForecastNote", fc.getValue("ForecastNote"));
					}

					// Gross income is revenue minus material. For example, ForecastAmount 5000 and
					// MaterialFC 1200 give GrosIncomeFC 3800.
					nf.setValue("GrosIncomeFC", nf.doubleValue("ForecastAmount") - nf.doubleValue("MaterialFC"));
					nf.setValue("GrosIncomePLAN", nf.doubleValue("RevenuePLAN") - nf.doubleValue("MaterialPLAN"));
				}

				// Summe JOB Asset Monat
				if (nf.hasValue("ForecastAmountEst")) {
					nf.setValue("ForecastAmountEst", costsToBeBilled);
				}

				sumInvoices += costsToBeBilled;

			}
			else {
				// enable all inputs

				nf.setProperty("ForecastAmount", "Enabled",  new Value("1"));
				if (nf.hasValue("GrosIncomeFC")) nf.setProperty("GrosIncomeFC", "Enabled",  new Value("1"));
				if (nf.hasValue("MaterialFC")) nf.setProperty("MaterialFC", "Enabled",  new Value("1"));

				if (nf.hasValue("ProgressForecast") && nf.hasValue("RestTimeForecast") && nf.hasValue("RestBudgetTravel")
						&& nf.hasValue("RestBudgetFI")) {

					nf.setProperty("ProgressForecast", "Enabled",  new Value("1"));
					nf.setProperty("RestTimeForecast", "Enabled",  new Value("1"));
					nf.setProperty("RestBudgetTravel", "Enabled",  new Value("1"));
					nf.setProperty("RestBudgetFI", "Enabled",  new Value("1"));

					if (fc != null) {

						nf.setValue("ProgressForecast", fc.doubleValue("ProgressForecast"));

						// rest time is stored in hours and shown in days
						nf.setValue("RestTimeForecast", fc.doubleValue("RestTimeForecast") / hoursPerDay);

						nf.setValue("RestBudgetTravel", fc.doubleValue("RestBudgetTravel"));
						nf.setValue("RestBudgetFI", fc.doubleValue("RestBudgetFI"));

					}
				}

				if (monthlyForecastMap.containsKey(rangeDate)) {

					Double amount = null;

					// A saved forecast with a null amount leaves the row's amount unset rather
					// than 0. This keeps the zero-is-null rule in forecastChanged consistent.
					if (fc != null && !fc.getValue("ForecastAmount").isNull()) {
						amount = fc.doubleValue("ForecastAmount");
					}

					if (amount != null) {

						// Future amounts also feed revenueSum, but the cap is applied only to past
						// months.
						revenueSum += amount;

						nf.setValue("ForecastAmount", amount.doubleValue());
						if (nf.hasValue("MaterialFC")) {
							nf.setValue("MaterialFC", fc.doubleValue("MaterialFC"));
						}

						if (nf.hasValue("GrosIncomePLANEdit")) {
							nf.setValue("GrosIncomePLANEdit", fc.getValue("GrosIncomePLANEdit"));
						}
						if (nf.hasValue("RevenuePLANEdit")) {
							nf.setValue("RevenuePLANEdit", fc.getValue("RevenuePLANEdit"));
						}
						if (nf.hasValue("MaterialPLANEdit")) {
							nf.setValue("MaterialPLANEdit", fc.getValue("MaterialPLANEdit"));
						}

						sumInvoices += amount;

					}

				}

                    if (nf.hasValue("MaterialACT") && nf.hasValue("GrosIncomeACT")) {

						double[] temp = sumInvoiceAmounts(project, rangeDate, invoicesDeep);

						double invoiceMonth = temp[2];

						nf.setValue("InvoiceAmountMonth", invoiceMonth);

					}
				
				double costsToBeBilled = costsToBeBilled(project, rangeDate);
				if (nf.hasValue("ForecastAmountEst")) {
					nf.setValue("ForecastAmountEst", costsToBeBilled);
				}

			}

			// Plan values and the note always come from the saved forecast, for past and future
			// months alike.
			if (fc != null) {

				if (nf.hasValue("GrosIncomePLAN")) {
					nf.setValue("GrosIncomePLAN", fc.getValue("GrosIncomePLAN"));
				}
				if (nf.hasValue("RevenuePLAN")) {
					nf.setValue("RevenuePLAN", fc.getValue("RevenuePLAN"));
				}
				if (nf.hasValue("MaterialPLAN")) {
					nf.setValue("MaterialPLAN", fc.getValue("MaterialPLAN"));
				}

				nf.setValue("ForecastNote", fc.getValue("ForecastNote"));

			}

			if (nf.hasValue("GrosIncomePLAN")) nf.setProperty("GrosIncomePLAN", "Enabled", new Value("1"));
			if (nf.hasValue("RevenuePLAN")) nf.setProperty("RevenuePLAN", "Enabled", new Value("1"));
			if (nf.hasValue("MaterialPLAN")) nf.setProperty("MaterialPLAN", "Enabled", new Value("1"));
			if (nf.hasValue("ForecastNote")) nf.setProperty("ForecastNote", "Enabled", new Value("1"));

			if (fc != null) {
				if (fc.hasValue("ForecastAmountLast")) {
					nf.setValue("ForecastAmountLast", fc.getValue("ForecastAmountLast"));
				}
			}

			// Actual figures and deltas are computed only when the row carries all five
			// gross-income fields.
			if (nf.hasValue("MaterialACT") && nf.hasValue("GrosIncomeACT") && nf.hasValue("MaterialFC")
					&& nf.hasValue("GrosIncomeDLT") && nf.hasValue("GrosIncomeDLT2")) {

				double matCosts = getMaterialCosts(application, project, rangeDate);

				nf.setValue("MaterialACT", matCosts);
				nf.setValue("GrosIncomeACT", nf.doubleValue("InvoiceAmountMonth") - matCosts);

				if (rangeDate.compareTo(startOfCurrentMonth) < 0) {
					// past month: take material forecast from the saved forecast
					if (fc != null) {
						nf.setValue("MaterialFC", fc.doubleValue("MaterialFC"));
					}
					nf.setValue("GrosIncomeFC", nf.doubleValue("ForecastAmount") - nf.doubleValue("MaterialFC"));
					nf.setValue("GrosIncomePLAN", nf.doubleValue("RevenuePLAN") - nf.doubleValue("MaterialPLAN"));
				}
				else {
					nf.setValue("GrosIncomeFC", nf.doubleValue("ForecastAmount") - nf.doubleValue("MaterialFC"));
					nf.setValue("GrosIncomePLAN", nf.doubleValue("RevenuePLAN") - nf.doubleValue("MaterialPLAN"));
				}

				// GrosIncomeDLT is actual minus forecast, and GrosIncomeDLT2 is actual minus plan.
				// For example, an actual of 3000 against a forecast of 3800 gives -800.
				nf.setValue("GrosIncomeDLT", nf.doubleValue("GrosIncomeACT") - nf.doubleValue("GrosIncomeFC"));
				nf.setValue("GrosIncomeDLT2", nf.doubleValue("GrosIncomeACT") - nf.doubleValue("GrosIncomePLAN"));

			}

			// GUI5 rows are kept as unsaved new-document links tied to their grid line index.
			// Other clients get plain document links.
			if(application.gui5()) {
				forecasts.add( new Value( new NewDocumentLink(editorGrid, lineIndex, getRef(), nf) ) );
			}
			else {
				forecasts.add(new Value(nf.createDocumentLink()));
			}

			// Advancing by calendar month keeps the day on the 1st, so each key stays aligned.
			rangeDate.add(Calendar.MONTH, 1);

			lineIndex++;
		}

		// The project's note is shown, overriding the empty default set in install.
		if (project.hasValue("NoteForecast")) {
			document.setValue("Note", project.getValue("NoteForecast"));
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) throws Exception {

		String command = e.getActionCommand();

		// checkUnsavedData returns true when nothing has changed. Only then does the dialog close
		// without asking.
		if (command.equals("Close")) {

			if (checkUnsavedData()) {
				application.close(this);
			}
			else {
				showDialog(
						new ViewDialog((byte) 4, application.getCaption("Mail", "There is unsaved data. Really close?"), "actionEvent:ReallyClose",
								ViewDialog.yesNoOptions(),
								ViewDialog.yesNoCaptions(application) ) );
			}

		}
		else if (command.equals("ReallyCloseYes")) {
			application.close(this);
		}
		else if (command.equals("Save")) {
			saveData();
			install();
		}
		else if (command.equals("Copy")) {
			copyData();
			saveData();
			install();
		}
	}

	/**
	 * Writes every row back. A row whose month already has a saved forecast updates that document;
	 * otherwise a new one is stored. The cap is re-applied to past months, and the project is
	 * updated when it has the forecast fields.
	 */
	private void saveData() {

		double revenueSum = 0.0;
		double costCeilingAmount = 0.0;

		if (costCeiling) {
			costCeilingAmount = AssetChangeDialog.getCostCeiling(application, project);
		}

		double hoursPerDay = application.getUserHoursPerDay();

		Document lastPastForecast = null;
		Document forecastThisMonth = null;

		for (int i = 0; i < forecasts.size(); i++) {

			Document fc = forecasts.get(i).documentLinkValue().getDocument();

			DateTime estDate = fc.dateValue("EstimationDate");
			double amount = fc.doubleValue("ForecastAmount");
			// Probability comes from the project for every row, not from the row itself.
			double probability = project.doubleValue("Probability");

			// The copy is used only for months without a saved forecast. Those months get a fresh
			// DateCreated so they sort last when loaded.
			Document nfc = new Document( fc ); // copy of the row; a new forecast gets the current DateCreated

			// An existing forecast is updated in place, which keeps its original DateCreated.
			if (monthlyForecastMap.containsKey(estDate)) {
				// Forecast already existing => update values
				nfc = monthlyForecastMap.get(estDate);
			}
			else {
				// new forecast
				nfc.setValue("DateCreated", application.getLocalTime().now());
			}

			revenueSum += amount;

			// The cap applies only to past months, using the same running-sum rule as
			// fillDocuments. revenueSum is not reduced by the cut.
			if (estDate.compareTo(startOfCurrentMonth) < 0) {

				if (costCeiling && costCeilingAmount < revenueSum) {
					// cap calculated costs

					double diff = revenueSum - costCeilingAmount;

					// subtract
					if (amount < diff) {
						amount = 0d;
					}
					else {
						amount -= diff;
					}
				}

				// Rows come in date order, so this ends up as the latest past month.
				lastPastForecast = nfc;

			}
			else {
				// Keeps the first non-past row, which is the current month when it is in range.
				// The project's CurrentForecast prefers it over the last past row.
				if (forecastThisMonth == null) {
					forecastThisMonth = nfc;
				}
			}

			nfc.setValue("ForecastAmount", amount);

			if (fc.hasValue("ForecastAmountEst")) {
				nfc.setValue("ForecastAmountEst", fc.getValue("ForecastAmountEst"));
			}

			if (fc.hasValue("ProgressForecast") && fc.hasValue("RestTimeForecast") && fc.hasValue("RestBudgetTravel")
					&& fc.hasValue("RestBudgetFI")) {
				double progress = fc.doubleValue("ProgressForecast");
				// Progress is capped at 100 before storing.
				if (progress > 100.0) {
					progress = 100.0;
				}
				double rest = fc.doubleValue("RestTimeForecast");
				nfc.setValue("ProgressForecast", progress);
				// Rest time is converted from days back to hours, mirroring the division in
				// fillDocuments.
				nfc.setValue("RestTimeForecast", rest * hoursPerDay);
				nfc.setValue("RestBudgetTravel", fc.getValue("RestBudgetTravel"));
				nfc.setValue("RestBudgetFI", fc.getValue("RestBudgetFI"));

			}

			if (fc.hasValue("GrosIncomeACT")) { 
				nfc.setValue("GrosIncomeACT", fc.doubleValue("GrosIncomeACT"));
			}
			if (fc.hasValue("GrosIncomeFC")) {
				// Gross values are recomputed from the row's own edited amounts before copying, so
				// they always match the amount, material and plan shown.
				fc.setValue("GrosIncomeFC", fc.doubleValue("ForecastAmount") - fc.doubleValue("MaterialFC"));
				nfc.setValue("GrosIncomeFC", fc.doubleValue("GrosIncomeFC")); 
			}
			if (fc.hasValue("MaterialACT")) { 
				nfc.setValue("MaterialACT", fc.doubleValue("MaterialACT")); 
			}
			if (fc.hasValue("MaterialFC")) { 
				nfc.setValue("MaterialFC", fc.doubleValue("MaterialFC")); 
			}
			if (fc.hasValue("ForecastNote")) { 
				nfc.setValue("ForecastNote", fc.getValue("ForecastNote")); 
			}
			if (fc.hasValue("GrosIncomePLAN")) {
				fc.setValue("GrosIncomePLAN", fc.doubleValue("RevenuePLAN") - fc.doubleValue("MaterialPLAN"));
				nfc.setValue("GrosIncomePLAN", fc.doubleValue("GrosIncomePLAN")); 
			}
			if (fc.hasValue("GrosIncomeDLT")) {
				fc.setValue("GrosIncomeFC", fc.doubleValue("ForecastAmount") - fc.doubleValue("MaterialFC"));
				fc.setValue("GrosIncomeDLT", fc.doubleValue("GrosIncomeACT") - fc.doubleValue("GrosIncomeFC"));
				nfc.setValue("GrosIncomeDLT", fc.doubleValue("GrosIncomeDLT")); 
			}
			if (fc.hasValue("GrosIncomeDLT2")) {
				fc.setValue("GrosIncomeDLT2", fc.doubleValue("GrosIncomeACT") - fc.doubleValue("GrosIncomePLAN"));
				nfc.setValue("GrosIncomeDLT2", fc.doubleValue("GrosIncomeDLT2")); 
			}

			if (nfc.hasValue("GrosIncomePLANEdit")) {
				nfc.setValue("GrosIncomePLANEdit", fc.booleanValue("GrosIncomePLANEdit"));
			}
			if (fc.hasValue("RevenuePLANEdit")) {
				nfc.setValue("RevenuePLANEdit", fc.booleanValue("RevenuePLANEdit"));
			}
			if (fc.hasValue("MaterialPLANEdit")) {
				nfc.setValue("MaterialPLANEdit", fc.booleanValue("MaterialPLANEdit"));
			}

			// A plan value that differs from the saved one is stored. A value set by copy clears
			// Edit so the next copy may overwrite it. A manual non-null entry sets Edit, which
			// protects it from copying; clearing it to null clears Edit again.
			if (fc.hasValue("GrosIncomePLAN") && fc.hasValue("RevenuePLAN") && fc.hasValue("MaterialPLAN")) {
				if (forecastChanged(estDate, fc.doubleValue("GrosIncomePLAN"), "GrosIncomePLAN", true)) {
					nfc.setValue("GrosIncomePLAN", fc.getValue("GrosIncomePLAN"));
					if (fc.booleanValue("GrosIncomePLANCopy")) {
						nfc.setValue("GrosIncomePLANEdit", false);
					}
					else {
						if (fc.getValue("GrosIncomePLAN").isNull()) {
							nfc.setValue("GrosIncomePLANEdit", false);
						}
						else {
							nfc.setValue("GrosIncomePLANEdit", true);
						}
					}
				}
				if (forecastChanged(estDate, fc.doubleValue("RevenuePLAN"), "RevenuePLAN", true)) {
					nfc.setValue("RevenuePLAN", fc.getValue("RevenuePLAN"));
					if (fc.booleanValue("RevenuePLANCopy")) {
						nfc.setValue("RevenuePLANEdit", false);
					}
					else {
						if (fc.getValue("RevenuePLAN").isNull()) {
							nfc.setValue("RevenuePLANEdit", false);
						}
						else {
							nfc.setValue("RevenuePLANEdit", true);
						}
					}
				}
				if (forecastChanged(estDate, fc.doubleValue("MaterialPLAN"), "MaterialPLAN", true)) {
					nfc.setValue("MaterialPLAN", fc.getValue("MaterialPLAN"));
					if (fc.booleanValue("MaterialPLANCopy")) {
						nfc.setValue("MaterialPLANEdit", false);
					}
					else {
						if (fc.getValue("MaterialPLAN").isNull()) {
							nfc.setValue("MaterialPLANEdit", false);
						}
						else {
							nfc.setValue("MaterialPLANEdit", true);
						}
					}
				}
			}

			nfc.setValue("Probability", probability);
			nfc.setValue("Month", fc.getValue("Month"));
			nfc.setValue("Year", fc.getValue("Year"));

			// Past months keep their booked figures. Current and future months instead record the
			// amount as ForecastAmountLast and stamp LastChanged.
			if (estDate.compareTo(startOfCurrentMonth) < 0) {

				nfc.setValue("AssetAmount", fc.getValue("AssetAmount"));
				nfc.setValue("InvoiceAmount", fc.getValue("InvoiceAmount"));
				nfc.setValue("InvoiceAmountMonth", fc.getValue("InvoiceAmountMonth"));
				nfc.setValue("Rebate", fc.getValue("Rebate"));
				nfc.setValue("ChargePreliminary", fc.getValue("ChargePreliminary"));
				nfc.setValue("AssetInvoiceMonth", fc.getValue("AssetInvoiceMonth"));

			}
			else {

				if (nfc.hasValue("ForecastAmountLast")) {
					nfc.setValue("ForecastAmountLast", amount);
				}

				if (nfc.hasValue("LastChanged")) {
					nfc.setValue("LastChanged", application.getLocalTime().now());
				}
			}

			// The maps are updated to the saved documents, so later change checks compare against
			// what was just stored.
			monthlyForecastMap.put(estDate, nfc);
			monthlyProbabilityMap.put(estDate, new Double(probability) );
			try {
				new DirectProjectDependant(nfc).createRights(true);
				nfc.save(true, false);
			}
			catch(Exception ex) {
				application.log(ex);
			}

		}

		// The project is updated only when it has all four fields. PotConfValue gets the uncapped
		// revenue sum. Failures here are swallowed and do not stop the forecasts already saved.
		if (project != null
				&& project.hasValue("PotConfValue")
				&& project.hasValue("Triage")
				&& project.hasValue("CurrentForecast")
				&& project.hasValue("NoteForecast")) {

			try {

				project.setValue("PotConfValue", revenueSum);
				project.setValue("NoteForecast", document.getValue("Note"));

				if (forecastThisMonth != null) {
					project.setValue("CurrentForecast", forecastThisMonth.createDocumentLink());
				}
				else if (lastPastForecast != null) {
					project.setValue("CurrentForecast", lastPastForecast.createDocumentLink());
				}

				project.recalculateFigure("ForecastSum", new FigureAgeDefinition(0d), false, true, true);
				project.save(true, false);

			}
			catch (Exception ex) {
				// errors updating the project are ignored
			}

		}

	}
	
	/**
	 * Copies forecast values into the plan fields for rows whose plan is unchanged since the last
	 * save and not marked Edit, and sets the matching Copy flag. A plan changed in the grid is
	 * marked Edit instead and is not overwritten.
	 */
	private void copyData() {

		for (int i = 0; i < forecasts.size(); i++) {

			Document fc = forecasts.get(i).documentLinkValue().getDocument();

			if (fc.hasValue("GrosIncomeFC") && fc.hasValue("MaterialFC") && fc.hasValue("GrosIncomePLAN")
					&& fc.hasValue("RevenuePLAN") && fc.hasValue("MaterialPLAN") && fc.hasValue("GrosIncomePLANEdit")
					&& fc.hasValue("RevenuePLANEdit") && fc.hasValue("MaterialPLANEdit")
					&& fc.hasValue("GrosIncomePLANCopy") && fc.hasValue("RevenuePLANCopy")
					&& fc.hasValue("MaterialPLANCopy")) {

				DateTime estDate = fc.dateValue("EstimationDate");

				if (!forecastChanged(estDate, fc.doubleValue("GrosIncomePLAN"), "GrosIncomePLAN", true)) {
					if (!fc.booleanValue("GrosIncomePLANEdit")) {
						fc.setValue("GrosIncomePLAN", fc.doubleValue("GrosIncomeFC"));
						fc.setValue("GrosIncomePLANCopy", true);
					}
				}
				else {
					fc.setValue("GrosIncomePLANEdit", true);
				}
				if (!forecastChanged(estDate, fc.doubleValue("RevenuePLAN"), "RevenuePLAN", true)) {
					if (!fc.booleanValue("RevenuePLANEdit")) {
						fc.setValue("RevenuePLAN", fc.doubleValue("ForecastAmount"));
						fc.setValue("RevenuePLANCopy", true);
					}
				}
				else {
					fc.setValue("RevenuePLANEdit", true);
				}
				if (!forecastChanged(estDate, fc.doubleValue("MaterialPLAN"), "MaterialPLAN", true)) {
					if (!fc.booleanValue("MaterialPLANEdit")) {
						fc.setValue("MaterialPLAN", fc.doubleValue("MaterialFC"));
						fc.setValue("MaterialPLANCopy", true);
					}
				}
				else {
					fc.setValue("MaterialPLANEdit", true);
				}

			}

		}

	}

	/**
	 * Returns false as soon as any current or future row with an amount differs from its saved
	 * forecast. Past rows and rows with a null amount are never reported.
	 */
	private boolean checkUnsavedData() {

		boolean allSaved = true;

		for (int i = 0; i < forecasts.size(); i++) {

			Document fc = forecasts.get(i).documentLinkValue().getDocument();
			DateTime estDate = fc.dateValue("EstimationDate");

			if (startOfCurrentMonth.compareTo(estDate) <= 0) {
				// current month or future month ...
				// check if amount is valued and matches saved one

				if (!fc.getValue("ForecastAmount").isNull()) {
					// not null

					// check change of attributes if saved before
					if (forecastChanged(estDate, fc.doubleValue("ForecastAmount"), "ForecastAmount", true)) {
						return false;
					}

					if (fc.hasValue("GrosIncomeFC")) {
						if (forecastChanged(estDate, fc.doubleValue("GrosIncomeFC"), "GrosIncomeFC", true)) {
							return false;
						}
					}
					if (fc.hasValue("MaterialFC")) {
						if (forecastChanged(estDate, fc.doubleValue("MaterialFC"), "MaterialFC", true)) {
							return false;
						}
					}
					if (fc.hasValue("GrosIncomePLAN")) {
						if (forecastChanged(estDate, fc.doubleValue("GrosIncomePLAN"), "GrosIncomePLAN", true)) {
							return false;
						}
					}
					if (fc.hasValue("RevenuePLAN")) {
						if (forecastChanged(estDate, fc.doubleValue("RevenuePLAN"), "RevenuePLAN", true)) {
							return false;
						}
					}
					if (fc.hasValue("MaterialPLAN")) {
						if (forecastChanged(estDate, fc.doubleValue("MaterialPLAN"), "MaterialPLAN", true)) {
							return false;
						}
					}
				}

			}

		}

		return allSaved;
	}

	/**
	 * Compares a row value with the saved forecast for that month, with a tolerance of 0.001. A
	 * month with no saved forecast counts as changed only when the amount is non-zero. A saved
	 * null counts as equal to 0 only when zeroIsNull is set.
	 */
	private boolean forecastChanged(DateTime date, double amount, String field, boolean zeroIsNull) {

		if (monthlyForecastMap.containsKey(date)) {

			Double oldAmount = null;

			Document fc = monthlyForecastMap.get(date);
			if (fc != null && !fc.getValue(field).isNull()) {
				oldAmount = fc.doubleValue(field);
			}

			if (oldAmount != null) {
				if (MathUtils.equal(oldAmount.doubleValue(), amount, 0.001)) {
					// no change
					return false;
				}
			}
			else if (zeroIsNull && amount == 0d) {
				return false;
			}
		}
		else if (amount == 0d) {
			return false;
		}		
		return true;		
	}

	@Override
	public ExtendedActionListener getActionListener() {
		return actionListener;
	}

	@Override
	public void setActionListener(ExtendedActionListener actionListener) {
		this.actionListener = actionListener;
	}

	private ColumnConfig generateColumnConfig(RowDocument row) {

		boolean gui5 = application.gui5();
		SimpleColumnConfig scc = new SimpleColumnConfig(application);

		reloadColumnConfiguration(editorGrid);

		for (DocumentField field : row.getFields()) {

			String name = field.getName();

			ValueFormat valueFormat = null;

			boolean isAmountField = false;
			boolean isEditField = false;

			LocalizedString caption = new LocalizedString("Document",name);

			if(name.equals("ForecastAmount")) {
				caption = new LocalizedString("InvoiceForecast", "Invoice Forecast");
				isAmountField = true;
			}
			if (name.equals("ForecastAmountEst")) {
				caption = new LocalizedString("InvoiceForecast", "Invoice Forecast Estimated");
				isAmountField = true;
			}
			if(name.equals("ForecastAmountLast")) {
				caption = new LocalizedString("InvoiceForecast", "Last Invoice Forecast");
				isAmountField = true;
			}
			else if(name.equals("EstimationDate")) {
				caption = new LocalizedString("InvoiceForecast", "Date");
			}
			else if(name.equals("Probability")) {
				caption = new LocalizedString("InvoiceForecast", "Ratio %");
			}
			else if(name.equals("AssetAmount")) {
				caption = new LocalizedString("InvoiceForecast", "AssetAmount");
			}
			else if(name.equals("InvoiceAmount")) {
				caption = new LocalizedString("InvoiceForecast", "InvoiceAmount");
			}
			else if(name.equals("ProgressForecast")) {
				caption = new LocalizedString("InvoiceForecast", "ProgressForecast");
				isAmountField = true;
			}
			else if(name.equals("RestTimeForecast")) {
				caption = new LocalizedString("InvoiceForecast", "RestTimeForecast");
				isAmountField = true;
			}
			else if(name.equals("RestBudgetTravel")) {
				caption = new LocalizedString("InvoiceForecast", "RestBudgetTravel");
				isAmountField = true;
			}
			else if(name.equals("RestBudgetFI")) {
				caption = new LocalizedString("InvoiceForecast", "RestBudgetFI");
				isAmountField = true;
			}
			else if(name.equals("InvoiceAmountMonth")) {
				caption = new LocalizedString("InvoiceForecast", "InvoiceAmountMonth");
				isAmountField = true;
			}
			else if(name.equals("Rebate")) {
				caption = new LocalizedString("InvoiceForecast", "Rebate");
				isAmountField = true;
			}
			else if(name.equals("AssetInvoiceMonth")) {
				caption = new LocalizedString("InvoiceForecast", "AssetInvoiceMonth");
				isAmountField = true;
			}
			else if(name.equals("ChargePreliminary")) {
				caption = new LocalizedString("InvoiceForecast", "ChargePreliminary");
				isAmountField = true;
			}
			else if(name.equals("MaterialACT")) {
				isAmountField = true;
			}
			else if(name.equals("GrosIncomeDLT")) {
				isAmountField = true;
			}
			else if(name.equals("GrosIncomeFC")) {
				isAmountField = true;
			}
			else if(name.equals("GrosIncomeACT")) {
				isAmountField = true;
			}
			else if(name.equals("MaterialFC")) {
				isAmountField = true;
			}
			else if(name.equals("GrosIncomePLAN")) {
				isAmountField = true;
			}
			else if(name.equals("RevenuePLAN")) {
				isAmountField = true;
			}
			else if(name.equals("MaterialPLAN")) {
				isAmountField = true;
			}
			else if(name.equals("GrosIncomeDLT2")) {
				isAmountField = true;
			}
			else if(name.equals("ForecastNote")) {
				caption = new LocalizedString("InvoiceForecast", "ForecastNote");
				isEditField = true;
			}

			// Editors are created for every column in GUI5, and otherwise only for amount and note
			// columns.
			ListColumn column = new ListColumn(name, caption, SortOrder.UNSORTED, valueFormat, null, ColumnType.VALUE, null, isAmountField, 
					(gui5 || isAmountField || isEditField) ? EditorType.forField(field, gui5) : null , null);
			scc.add(column);

		}

		return scc;

	}

	/**
	 * Cumulative asset total up to the end of the given month: InitialAssetAmount plus every
	 * AssetChange dated before the 1st of the next month. For example, Mar 1 counts everything
	 * before Apr 1. A null date counts all changes, and a null project gives 0.
	 */
	public static double sumAssetChanges(Document project, DateTime date) {

		double sum = 0.0;

		if (project != null) {

			Application application = project.getApplication();

			if(project.hasValue("InitialAssetAmount")) { 
				sum += project.doubleValue("InitialAssetAmount"); 
			}

			DocumentTemplate assetChange = application.getTemplate("AssetChange");

			if (assetChange != null) {

				Query assetChangesQuery = Query.create(false, "AssetChange");
				assetChangesQuery.add("Project", "=", new Value(project.createDocumentLink() ) );

				if (date != null) {
					DateTime endOfMonth = new DateTime(date);
					endOfMonth.add(Calendar.MONTH, 1);
					endOfMonth.setMidnight(false);
					assetChangesQuery.add("EstimationDate", "<", new Value(endOfMonth));
				}

				CollectionDocument assets = application.performQuery(assetChangesQuery);

				for (int a = 0; a < assets.getDocumentCount(); a++) {
					Document asset = assets.getDocument(a);
					sum += asset.doubleValue("AssetAmount");
				}

			}
		}

		return sum;
	}

	/**
	 * Returns {chargePrel, rebate, extAmount} for billed invoices in [date, 1st of next month).
	 * chargePrel and rebate are absolute sums, while extAmount holds all lines signed.
	 * Preliminary, move and maintenance invoices are excluded; maintenance lines are added by
	 * their position month when BookingDateLimit exists. With deep set, invoices of projects under
	 * this TopProject are included.
	 */
	public static double[] sumInvoiceAmounts(Document project, DateTime date, boolean deep) {

		double chargePrel = 0.0;
		double rebate = 0.0;
		double extAmount = 0.0;

		if (project != null) {

			Application application = project.getApplication();

			Query query = Query.create(false, "InvoiceHeader");
			if (deep) {

				query.add("InvoiceHeader.Project", "->", "Project");
				query.add("Project.TopProject", "=", new Value(project.createDocumentLink()));

			}
			else {
				query.add("Project", "=", new Value(project.createDocumentLink()));
			}			
			query.add("InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString()));
			query.add("BillingPeriod", "!=", new Value("PreliminaryInvoice"));
			query.add("BillingPeriod", "!=", new Value("PreliminaryMove"));
			query.add("BillingPeriod", "!=", new Value("Maintenance"));

			DocumentTemplate bookingDateTemplate = application.getTemplate("BookingDateLimit");

			if (date != null ) {

				// With booking periods configured, invoices are assigned to months by BookingDate
				// instead of InvoiceDate.
				if (bookingDateTemplate != null) {
					query.add("BookingDate", ">=", new Value(date));

					DateTime endOfMonth = new DateTime(date);
					endOfMonth.add(Calendar.MONTH, 1);
					endOfMonth.setMidnight(false);
					query.add("BookingDate", "<", new Value(endOfMonth));
				}
				else {

					query.add("InvoiceDate", ">=", new Value(date));

					DateTime endOfMonth = new DateTime(date);
					endOfMonth.add(Calendar.MONTH, 1);
					endOfMonth.setMidnight(false);
					query.add("InvoiceDate", "<", new Value(endOfMonth));
				}

			}


			CollectionDocument invoices = application.performQuery(query);

			for (int i = 0; i < invoices.getDocumentCount(); i++) {

				Document invoice = invoices.getDocument(i);

				InvoiceHeader invUtil = new InvoiceHeader(invoice);
				CollectionDocument lines = invUtil.getLines();

				for (int l = 0; l < lines.getDocumentCount(); l++) {

					Document line = lines.getDocument(l);

					if (line.hasValue("ChargingPreliminaryInvoice") && line.booleanValue("ChargingPreliminaryInvoice")) {
						chargePrel += Math.abs(line.doubleValue("AmountExternal"));
						extAmount += line.doubleValue("AmountExternal");
					}
					else if (line.hasValue("RebatePosition") && line.booleanValue("RebatePosition")) {
						rebate += Math.abs(line.doubleValue("AmountExternal"));
						extAmount += line.doubleValue("AmountExternal");
					}
					else {
						extAmount += line.doubleValue("AmountExternal");
					}

				}

			}

			if (bookingDateTemplate != null) {

				query = Query.create(false, "InvoiceLine");
				query.add("InvoiceLine.Invoice", "->", "InvoiceHeader");
				query.add("InvoiceHeader.Project", "=", new Value(project.createDocumentLink())); 
				query.add("InvoiceHeader.InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString()));
				query.add("InvoiceHeader.BillingPeriod", "=", new Value("Maintenance"));
				query.add("MaintenancePosMonth", "=", new Value(date));
				query.add("MaintenancePosBooked", "!=", new Value((byte)4));

				CollectionDocument maintenancePositions = application.performQuery(query);

				for (int m = 0; m < maintenancePositions.getDocumentCount(); m++) {
					extAmount += maintenancePositions.getDocument(m).doubleValue("AmountExternal");
				}

			}

		}

		return new double[] { chargePrel, rebate, extAmount };
	}

	/**
	 * Material costs for the month from the 1st through its last day. For example, Feb 1 to Feb 28
	 * in a non-leap year.
	 */
	public static double getMaterialCosts(Application application, Document project, DateTime date) {

		double costs  = 0d;

		DateTime endOfMonth = new DateTime(date);
		endOfMonth.add(Calendar.MONTH, 1);
		endOfMonth.add(Calendar.DATE, -1);
		endOfMonth.setMidnight(false);

		FiguresManager figuresManager = (FiguresManager) application.getComponentOfType(FiguresManager.class);

		FigureAgeDefinition figureAge = new FigureAgeDefinition(0d);
		FigureParam figureParam = new BasicParam(project, FigureRange.PERIOD, TimeInterval.MONTHLY, date.getTime(), endOfMonth.getTime(), false);

		costs = ProjectUtils.getMaterialCosts(application, project, figuresManager, figureAge, figureParam);

		return costs;

	}

	/**
	 * Billable amount for one month, from the 1st through the last day inclusive: chargeable
	 * turnover of all jobs, plus travel amounts to be billed, plus billed foreign invoice lines. A
	 * project in a passive workflow state, a null project or a null date gives 0.
	 */
	public static double costsToBeBilled(Document project, DateTime date) {

		double costs = 0;

		if (project != null) {

			Application application = project.getApplication();

			ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
			Collection passiveStates = projectWorkflowConfig.getPassiveStates();

			Value projectState  = project.getValue("Active");

			if (!passiveStates.contains(projectState)) {

				FiguresManager figuresManager = (FiguresManager) application.getComponentOfType(FiguresManager.class);
				FigureId figureId = new SimpleFigureId(ProjectileFigureType.TURNOVER, ProjectileFigureSource.CHARGEABLE, "Job");
				FigureAgeDefinition figureAgeDefinition = new FigureAgeDefinition(0d);

				if (date != null) {

					DateTime date2 = new DateTime(date);
					date2.add(Calendar.MONTH, 1);
					date2.add(Calendar.DATE, -1);

					Project projectUtil = new Project(project);
					CollectionDocument jobs = projectUtil.getJobs(true, false);

					for (int j = 0; j < jobs.getDocumentCount(); j++) {

						Document job = jobs.getDocument(j);

						FigureParam figureParam = new BasicParam(job, FigureRange.PERIOD, TimeInterval.MONTHLY, date.getTime(), date2.getTime(), false);

						Result figureResult = figuresManager.getFigure(application.getClientId(), figureId, figureParam, figureAgeDefinition, true);
						if (figureResult != null && figureResult.getValue() != null) {
							costs += figureResult.getValue().getValue().doubleValue();
						}

					}

					Vector<QueryExpression> queryExpressions = new Vector<>();

					queryExpressions.add(Query.exp("TimeBegin", ">=", new Value(date)));
					DateTime travelEnd = new DateTime(date);
					travelEnd.add(Calendar.MONTH, 1);
					travelEnd.setMidnight(false);
					queryExpressions.add(Query.exp("TimeBegin", "<", new Value(travelEnd)));
					queryExpressions.add(Query.exp("TravelChecked", "!=", new Value(TravelApplicationStatus.CHECKED_BUT_REJECTED.toString()) ));
					queryExpressions.add(Query.exp("BillingType", "!=", new Value(TravelUtils.BILLING_NONE)));

					CollectionDocument travels = projectUtil.getActualOfType(true, false, "Travel", null, queryExpressions);

					for (int t = 0; t < travels.getDocumentCount(); t++) {

						Document travel = travels.getDocument(t);
						double tc = Travel.getAmountToBeBilled(application, travel, null, false, true, false, false)[0];

						// For individually billed travel, a set BillAmount replaces the computed
						// amount.
						if (travel.stringValue("BillingType").equals(TravelUtils.BILLING_INDIVIDUAL) && travel.hasValue("BillAmount") && !travel.getValue("BillAmount").isNull()) {
							tc = travel.doubleValue("BillAmount");
						}

						costs += tc;

					}

					DocumentTemplate ft = application.getTemplate("ForeignInvoiceLine");

					queryExpressions = new Vector<>();

					queryExpressions.add(Query.exp("ForeignInvoiceLine.Invoice", "->", "ForeignInvoice"));
					queryExpressions.add(Query.exp("ForeignInvoice.InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString())));
					queryExpressions.add(Query.exp("ForeignInvoice.InvoiceDate", ">=", new Value(date)));
					queryExpressions.add(Query.exp("ForeignInvoice.InvoiceDate", "<=", new Value(date2)));

					// The ToBeBilled filter is applied only when the template has that field.
					if (ft.hasValue("ToBeBilled")) {
						queryExpressions.add(Query.exp("ToBeBilled", "=", new Value(true)));
					}

					CollectionDocument forIvLines = projectUtil.getActualOfType(true, false, "ForeignInvoiceLine", null, queryExpressions);

					for (int t = 0; t < forIvLines.getDocumentCount(); t++) {
						Document forInvLine = forIvLines.getDocument(t);
						costs += forInvLine.doubleValue("AmountInternal");
					}

				}
			}
		}

		return costs;
	}

	/**
	 * Gives the asset changes matched here an EstimationDate derived from their CreationDate
	 * through the booking period table. A failed save is logged, and the remaining changes are
	 * still processed.
	 */
	private void updateAssetChanges() {

		Query query = Query.create(false, "AssetChange");
		query.add("Project", "=", new Value(project.createDocumentLink()));
		query.add("EstimationDate", "=", new Value((byte)4));
		query.add("CreationDate", "!=", new Value((byte)4));

		CollectionDocument assetChanges = application.perform(query);

		for (int a = 0; a < assetChanges.getDocumentCount(); a++) {

			Document assetChange = assetChanges.getDocument(a);
			DateTime creationDate = assetChange.dateTimeValue("CreationDate");
			DateTime bookDate = getBookingDate(application, creationDate);
			if (creationDate != null) {

				try {
					assetChange.setValue("EstimationDate", bookDate);
					assetChange.save(true, false);
				}
				catch(Exception ex) {
					application.log(ex);
				}

			}
		}

	}

	/**
	 * Takes the BookingDateLimit with the latest ValidDate on or before the date, and returns the
	 * last day of the month after its BookingDate month. For example, a BookingDate of Mar 15 goes
	 * to Mar 1, then May 1, and returns Apr 30. It returns null when no limit applies.
	 */
	private DateTime getBookingDate(Application application, DateTime date) {

		DateTime bookingDate = null;

		Query q = Query.create(false, "BookingDateLimit");
		q.add(Query.exp("ValidDate", "<=", new Value(date)));

		q.sort("ValidDate", false);

		CollectionDocument bookings = application.perform(q);

		if (bookings.getDocumentCount() > 0) {

			Document booking = bookings.get(0);

			bookingDate = booking.dateValue("BookingDate");
			bookingDate.set(Calendar.DATE, 1);

			// last day of the month following the booking month
			bookingDate.add(Calendar.MONTH, 2);
			bookingDate.add(Calendar.DATE, -1);

		}

		return bookingDate;
	}

}
