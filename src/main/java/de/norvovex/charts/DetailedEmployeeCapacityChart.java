package de.norvovex.charts;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.chart.Cell;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.DocumentWriter;
import com.infodesire.v20.chart.ImageMaker;
import com.infodesire.v20.chart.NiceColors;
import com.infodesire.v20.chart.SpreadSheet;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.TemplateBasedValueFormat;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.cgi.html.Image;
import com.infodesire.v20.gui.cgi.html.Text;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.calendar.Calendar;
import de.norvovex.pmkernel.CapacityDisplayMode;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.project.CapacityChart;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContract;
import de.norvovex.project.PeriodicEmployeeCapacity;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Projectile chart of employees to compute the used capacity of employees.
 * It is possible to configure if the top projects should be shown.
 *
 */
public class DetailedEmployeeCapacityChart extends AbstractProjectileChart{
    private boolean useTopProject;
    private int startX;
    private boolean showPercentageValues;
    private boolean employeeChartSpecialFilter;
    private Hashtable topProjectCache;
    private Document parameters;
    private ValueList relevantProjectActivities;
    private ValueList relevantExternalsTopProject;
    private Value service;
    private CapacityDisplayMode capacityDisplayMode = CapacityDisplayMode.PERCENT;
    private double maxYValue;
    private Double plannedTime;
    private Integer manualMaxScale;

    /**
     * Default constructor.
     */
    public DetailedEmployeeCapacityChart(){
    }

    /**
     * Constructor. This constructor should be used for instantiation.
     *
     * @param application The application context
     */
    public DetailedEmployeeCapacityChart(Application application){
        // Reads the customization once per instance. Top projects are shown only when
        // ShowTopProjectInChart is present and true. Percentage values default to true when
        // ChartsShowPercentageValues is absent. The special filter defaults to off.
        super(application, "DetailedEmployeeCapacityChart");
        Projectile pm = (Projectile) application.getComponentOfType(Projectile.class);
        Document config = pm.getCustomization("Projectile");
        if(config != null && config.hasValue("ShowTopProjectInChart") && config.booleanValue("ShowTopProjectInChart")){
            this.useTopProject = true;
        }
        if (config != null && config.hasValue("ChartsShowPercentageValues")) {
            this.showPercentageValues = config.booleanValue("ChartsShowPercentageValues");
        }
        else {
            this.showPercentageValues = true;
        }
        if(config != null && config.hasValue("EmployeeChartSpecialFilter")){
            this.employeeChartSpecialFilter = config.getValue("EmployeeChartSpecialFilter").booleanValue();
        }else{
            this.employeeChartSpecialFilter = false;
        }
    }

    /**
     * Adds header columns.
     */
    protected void addColumns() {
        // After this runs, startX is the first period data column: 2 without the TopProject column
        // and 3 with it. Every period column i is written at i+startX.
        startX=0;
        addColumn("default", startX++, "Employee",new TemplateBasedValueFormat());
        if (useTopProject){
            addColumn("default",startX++,"TopProject",new TemplateBasedValueFormat());
        }
        addColumn("default",startX++,"Project",new TemplateBasedValueFormat());
    }

    /**
     * Executes the chart task.
     *
     * @param parameters The parameters
     * @param result The chart result
     */
    public boolean evaluate(Document parameters, ChartResult result) {
    	this.parameters = parameters;
    	// CapacityDisplayMode handling - if available
    	if (parameters.hasValue("DisplayCapacity")) {
    		try {
    			this.capacityDisplayMode = CapacityDisplayMode.forName(parameters.stringValue("DisplayCapacity"));
    		}
    		catch (Exception ex) {
    			// An unknown or unreadable DisplayCapacity value falls back to PERCENT instead of
    			// failing the chart.
    			this.capacityDisplayMode = CapacityDisplayMode.PERCENT;
    		}
    	}
        ComputationCache cache = ComputationCache.getInstance(application);
        addColumns();
        ValueList inputData = parameters.collectionValue("Inputdata");
        this.topProjectCache = new Hashtable();
        if (parameters.hasValue("RelevantProjectActivities")) {
            relevantProjectActivities = (ValueList) parameters.collectionValue("RelevantProjectActivities");
        }
        // The special job filter dereferences both service and relevantExternalsTopProject. It is
        // therefore switched off unless both parameters are supplied, even when the customization
        // enabled it.
        if(parameters.hasValue("ExternalTopProject") && parameters.hasValue("Service2")){
            this.relevantExternalsTopProject = parameters.collectionValue("ExternalTopProject");
            this.service = parameters.getValue("Service2");
        }else{
            employeeChartSpecialFilter = false;
        }

        // When no activities are passed, all passive, design and active workflow states count as
        // relevant. Closed states are left out.
        if (relevantProjectActivities==null || relevantProjectActivities.size()==0) {
            relevantProjectActivities= new ValueListImpl(application);
            ProjectWorkflowConfig cfg = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
            java.util.Collection passiveStates = cfg.getPassiveStates();
            Collection designedStates = cfg.getDesignStates();
            Collection activeStates = cfg.getActiveStates();

            Iterator passiveStatesIter = passiveStates.iterator();
            while (passiveStatesIter.hasNext()) {
                Value passiveState = (Value) passiveStatesIter.next();
                relevantProjectActivities.add(passiveState);
            }
            Iterator designedStatesIter = designedStates.iterator();
            while (designedStatesIter.hasNext()) {
                Value designedState = (Value) designedStatesIter.next();
                relevantProjectActivities.add(designedState);
            }
            Iterator activeStatesIter = activeStates.iterator();
            while (activeStatesIter.hasNext()) {
                Value activeState = (Value) activeStatesIter.next();
                relevantProjectActivities.add(activeState);
            }
        }

        // determine employees for which the chart should be generated
        ValueList employees = null;

        // determine predefined employees
        if (inputData!=null) {
            for (int i=0;i<inputData.size();i++) {
                Value inputValue = inputData.get(i);
                // Only input values of type 8 whose link points to an Employee document are taken
                // as preselected employees. Other input values, such as Units, are collected
                // further down.
                if (inputValue.getType()==8 && inputValue.documentLinkValue().getType().equals("Employee")) {
                    if (employees==null) {
                        employees = new ValueListImpl(application);
                        // The sorting is set before the first add, so the list keeps its order
                        // while it is filled.
                        employees.sort(application.getDescriptiveSorting());
                    }
                    employees.add(inputValue,(byte) 1);
                }
            }
        }

        // no employees - select all
        if (employees==null) {
            Query query = new Query();
            query.setDocumentType("Employee");
            query.setSpecialProperty("SQL_LoadAll", new Value(true));
            query.setSorting(new DescriptiveSorting(application));
            employees = application.performQuery(query).getCollection();
        }

        // Sorted again so that the list built from the query follows the same descriptive order as
        // a preselected list.
        employees.sort(application.getDescriptiveSorting());

        // Rahmen der Tabelle anzeigen
        spreadSheet.setWorksheetProperty("BORDER","1");

        // TopProjectsOnly defaults to false, so per-project rows are shown.
        boolean topProjectsOnly = false;
        if (parameters.hasValue("TopProjectsOnly")) {
            topProjectsOnly = parameters.booleanValue("TopProjectsOnly");
        }

        boolean useProjectProbability = false;
        if (parameters.hasValue("UseProjectProbability")) {
            useProjectProbability = parameters.booleanValue("UseProjectProbability");
        }

        // units stays null when no Unit is passed. In that case the per-employee unit filter is
        // skipped, and every employee is evaluated.
        ValueList units = null;
        if (inputData!=null) {
            for (int i=0;i<inputData.size();i++) {
                Value inputValue = inputData.get(i);
                if (inputValue.getType()==8 &&
                        inputValue.documentLinkValue().getType().equals("Unit")) {
                    if (units==null) {
                        units = new ValueListImpl(application);
                    }
                    units.add(inputValue,(byte) 1);
                }
            }
        }

        DateTime start = parameters.dateTimeValue("Start");
        DateTime end = parameters.dateTimeValue("End");

        // prüft, ob bestimmte PMitarbeiter bestimmte Produktarten bearbeiten. Wenn nicht, werden die Arbeitsstunden dieses PMitarbeiters nicht angezeigt.

        Map<String, CollectionDocument> jobsForEmployees = new HashMap<String, CollectionDocument>();
        Set<String> allJobs = new HashSet<String>();
        for (int i=0;i<employees.size();i++) {
            try{
                Document employee = application.load(employees.get(i).documentLinkValue());
                CollectionDocument jobs = PeriodicEmployeeCapacity.getAllJobsForEmployee(employee, start, end);
                if(employeeChartSpecialFilter){
                    try{
                        CollectionDocument newJobsList = new CollectionDocument(application);
                        // The filter removes jobs from a copy, because the loop below still
                        // iterates over the original jobs collection.
                        newJobsList.add(jobs, true);
                        boolean serviceNotNull = !this.service.isNull();
                        // The external/internal filter applies only when exactly one
                        // ExternalTopProject value is given. Its first entry is the flag that is
                        // compared.
                        boolean externalNotNull = !this.relevantExternalsTopProject.isNull() && parameters.collectionValue("ExternalTopProject").size() == 1;
                        Document projekt = null;
                        for(Document job : jobs){
                            projekt = job.followLink("Project", false);
                            if(projekt != null && serviceNotNull){
                                // With a service set, a job is dropped when its project has no
                                // Category2 or a Category2 different from the service.
                                if(J.isNull(projekt.getValue("Category2"))){
                                    newJobsList.removeDocument(job);
                                }else if(!this.service.equals(projekt.getValue("Category2"))){
                                    newJobsList.removeDocument(job);
                                }
                            }
                            if(projekt != null && externalNotNull){
                                boolean external = parameters.collectionValue("ExternalTopProject").get(0).booleanValue();
                                Document topProject = null;
                                // The External flag is taken from the linked TopProject when one
                                // exists, otherwise from the project itself.
                                if(J.notNull(projekt.getValue("TopProject"))){
                                    topProject = projekt.followLink("TopProject", false);
                                }else{
                                    topProject = projekt;
                                }
                                if(topProject != null && topProject.getValue("External").booleanValue() != external){
                                    newJobsList.removeDocument(job);
                                }
                            }
                        }
                        // A lookup failure inside the filter is logged, and the unfiltered jobs
                        // are kept for this employee.
                        jobs = newJobsList;
                    }catch(DataNotFoundException e){
                        application.log(e);
                    }catch(AccessException e){
                        application.log(e);
                    }
                }
                // Keyed by the Employee field. The second loop looks employees up again by
                // Links.getFirstKey, so both must yield the same key.
                jobsForEmployees.put(employee.stringValue("Employee"), jobs);

                Iterator<Document> jobsIter = jobs.iterator();
                while(jobsIter.hasNext()){
                    Document job = jobsIter.next();
                    allJobs.add(job.stringValue("Job"));
                }
            }catch(DataNotFoundException ex){
                application.log(ex);
            }
        }

        // determine evaluation periods
        java.lang.String period = parameters.stringValue("Period");
        // With no Period parameter, periods are weekly.
        if (period==null) {
            period = TimeInterval.WEEKLY.toString();
        }

        // generate period vector
        int periodConstant = CapacityChart.periodString2Constant(period);
        int periodFactor = CapacityChart.periodString2Factor(period);

        // One TimePeriod per column. Later code relies on the capacity arrays having one entry per
        // interval in this vector.
        Vector<TimePeriod> periods = ProjectileImpl.createPeriodIntervals(start, end, periodConstant, periodFactor);
        
        // Liesst den Maximum-Wert der Skala, falls vorhanden.
        if (parameters.hasValue("ScaleMax") && !parameters.getValue("ScaleMax").isNull()) {
        	// ScaleMax is taken as an hour value. In PERSON_DAYS mode it is converted to days
        	// further down.
        	manualMaxScale = parameters.intValue("ScaleMax");
        }

        TimeTrackingCache timeCache = TimeTrackingCache.NO_CACHE;

        for (int i=0;i<employees.size();i++) {
            DocumentLink dl = (DocumentLink) employees.get(i).documentLinkValue();
            
            String employeeKey = null;
			try {
				employeeKey = Links.getFirstKey (application, dl);
			} catch (DataNotFoundException ex) {
				application.log (ex);
			}
			// If the key lookup failed, employeeKey is null, and the jobs passed on are whatever
			// the map holds for null.
			CollectionDocument jobs = jobsForEmployees.get(employeeKey);
            evaluate(dl, spreadSheet, start, end, period, topProjectsOnly, units, cache, jobs,
            		periods, timeCache, useProjectProbability);
        }

        /*
         * Falls CapacityDisplayMode nicht PERCENT ist, wird hier berechnet, wie viele
         * Arbeitsstunden der/die Mitarbeiter fuer den gewuenschten
         * Zeitraum haetten arbeiten muessen.
         */
        if ( capacityDisplayMode != CapacityDisplayMode.PERCENT ) {
        	ConfigDocument cnfgDoc = projectile.getConfig();
        	String branch = cnfgDoc.getFiliale();
        	Calendar idcal = projectile.getCalendar(branch);
        	double planned = 0;
        	
        	// nur ein ausgewaehlter Mitarbeiter -> plannedTime anhand des Vertrages
        	if (employees.size() == 1) {
        		try {
        			Document employee = application.getDocument(employees.get(0).documentLinkValue());
                	
                	if (employee != null) {
                		Employee e = new Employee(employee);
                		Document contract = e.getContract(start);
                		
                		if (contract != null)
                		{
                			EmployeeContract em = new EmployeeContract(contract);
                			double[] weekDayTimes = em.plannedTimesForWeekDays();
                			double weekPlan = 0;
                			
                			// Non-positive weekday entries are ignored. For example, 8,8,8,8,6,0,0
                			// gives a weekPlan of 38.
                			for (int j = 0; j < weekDayTimes.length; ++j) {
                				if (weekDayTimes[j] > 0)
                					weekPlan += weekDayTimes[j];
                			}
                			
                			if (period.equals(TimeInterval.DAILY.toString())) {
                				// For a daily period, the last positive weekday value wins. For
                				// example, 8,8,8,8,6,0,0 yields 6, not 8.
                				for (int j = 0; j < weekDayTimes.length; ++j) {
                    				if (weekDayTimes[j] > 0)
                    					planned = weekDayTimes[j];
                				}
                			}
                			else if (period.equals(TimeInterval.WEEKLY.toString())) {
                				planned = weekPlan;
                			}
                			else if (period.equals(TimeInterval.MONTHLY.toString())) {
                				// Zeitraum betraegt 4 Wochen
                				planned = weekPlan * 4.0;
                			}
                			else if (period.equals(TimeInterval.QUARTERLY.toString()) || period.equals("Quartal")) {
                				// Zeitraum betraegt 3 mal den Monatszeitraum.
                				planned = weekPlan * 4.0 * 3.0;
                			}
                			else if (period.equals(TimeInterval.HALFYEARLY.toString())) {
                				// Zeitraum betraegt 6 mal den Monatszeitraum
                				planned = weekPlan * 4.0 * 6.0;
                			}
                			else if (period.equals(TimeInterval.YEARLY.toString())) {
                				// Jahreszeitraum betraegt 12 mal den Monatszeitraum
                				planned = weekPlan * 4.0 * 12.0;
                			}
                		}
                	}
        		}
        		catch (Exception ex) {
        			// Any failure while reading the contract leaves planned at 0.
        			application.log(ex);
        		}
        	}
        	else {
        		// mehrere Mitarbeiter -> plannedTime anhand der Arbeitszeiten des Kalenders
        		if (period.equals(TimeInterval.DAILY.toString()))
                	planned = idcal.getWorkingHoursDay();
                else if (period.equals(TimeInterval.WEEKLY.toString()))
                	planned = idcal.getWorkingHoursWeek();
                else if (period.equals(TimeInterval.MONTHLY.toString())) {
                	planned = idcal.getWorkingHoursWeek() * 4.0;
                }
        	}
        	
            // Falls CapacityDisplayMode = HOURS, wird die Zeit in Stunden angezeigt.
        	if (capacityDisplayMode == CapacityDisplayMode.HOURS) {
        		// plannedTime stays null in PERCENT mode, so no red target line is drawn in that
        		// mode.
        		plannedTime = new Double(planned);
        	}
        	else { // capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS
        		// Person Days -> Zeit soll in Tagen angezeigt werden 
        		double hoursManDay = idcal.getWorkingHoursDay();
        		
        		// A calendar without daily working hours would make the division below
        		// meaningless, so 8 h per person day is assumed.
        		if (hoursManDay <= 0) {
        				hoursManDay = 8.0;
        		}

        		// For example, 152 planned hours at 8 h per day gives 19 person days.
        		plannedTime = new Double(planned / hoursManDay);
        		
        		// Stundenangabe auch in Tage umwandeln
				if (manualMaxScale != null) {
					// ScaleMax is converted from hours to days with truncation. For example, 100 h
					// at 8 h per day gives 12.
					manualMaxScale = new Integer((int)(manualMaxScale.intValue() / hoursManDay));
				}
        	}
        }
        
        // Column headers are generated only after all employee rows exist, so every period column
        // is known.
        finish(spreadSheet);
        return true;
    }

    /**
     * Returns the root of the ParentProject chain for a project, or null when top projects are
     * disabled or the project is null. Results are cached per project link for one evaluate run,
     * because the cache is recreated there.
     */
    protected DocumentLink getTopProject(DocumentLink project) {
        if(this.useTopProject && project != null){
            DocumentLink topProject = (DocumentLink) topProjectCache.get(project);
            if (topProject != null) {
                return topProject;
            }
            else {
                topProject = new DocumentLink(project);
                Document prjDoc = null;
                while(topProject!=null) {
                    // Access control is disabled for each step, so the chain is followed even
                    // through projects the user may not open.
                    topProject.setAccessControl(false);
                    try {
                        prjDoc = application.getDocument(topProject);
                        topProject = (DocumentLink) prjDoc.documentLinkValue("ParentProject");
                    }
                    catch (Exception ex) {
                        // If a step fails, the walk stops. The last successfully loaded project is
                        // then used as the top project.
                        application.handleException(ex);
                        break;
                    }
                }
                if (prjDoc!=null) {
                    // prjDoc is the last document loaded, that is, the one without a
                    // ParentProject. Its link becomes the cached result.
                    topProject = new DocumentLink(prjDoc);
                }
                this.topProjectCache.put(project, topProject);
                return topProject;
            }
        }else{
            return null;
        }
    }

    /**
     * Writes one block of rows for an employee: one row per active project with capacity, a row
     * for capacity without a project, an optional absences row, and a total row. Employees outside
     * the given units, inactive employees (unless configured) and unreadable employees produce no
     * rows.
     */
    protected void evaluate(DocumentLink employee, SpreadSheet spreadSheet,
                            DateTime start, DateTime end, java.lang.String period,
                            boolean topProjectsOnly, ValueList units, ComputationCache cache, CollectionDocument jobs,
                            Vector<TimePeriod> periods, TimeTrackingCache timeCache, boolean useProjectProbability) {
        Document employeeDocument = null;
        try {
            employeeDocument = application.getDocument(employee);
        } catch (AccessException ex) {
            // An employee the user may not read is silently skipped. Other datastore errors are
            // reported.
            return;
        } catch (DatastoreException ex) {
            application.handleException(ex);
            return;
        }

        if (units!=null) {
            // When units are given, an employee is shown only if at least one of its Units is
            // among them.
            if ((employeeDocument.collectionValue("Unit")==null) || (!employeeDocument.collectionValue("Unit").containsAny(units))) {
                return;
            }
        }

        if (employeeDocument==null) {
            return;
        }
        
		// Inaktive Mitarbeiter nur anzeigen, falls so konfiguriert
		if (!employeeDocument.booleanValue("Active")) {
			Document pmCfgDoc = projectile.getCustomization("Projectile");
            
			// Inactive employees are shown only when ShowInactiveEmployeesInCapacityCharts exists
			// and is true.
			if (pmCfgDoc == null || !pmCfgDoc.hasValue("ShowInactiveEmployeesInCapacityCharts")
				|| !pmCfgDoc.booleanValue("ShowInactiveEmployeesInCapacityCharts")) {
				return;
			}
		}

        // Starts two rows below the last used row, leaving a blank row between employee blocks.
        int x=spreadSheet.getMaxY()+2;

        PeriodicEmployeeCapacity result = null;
        PeriodicEmployeeCapacity cap;
        boolean allProjects;
        try {
            String employeeKey = Links.getFirstKey(application, employee);
            // Stores the chart start in the current transaction under the employee key with the
            // suffix _ChartStart, before the capacity is computed.
            application.currentTransaction().put(employeeKey + "_ChartStart", start);
            result = new PeriodicEmployeeCapacity(employeeDocument,start, end, relevantProjectActivities, cache, jobs, periods,
                    timeCache, useProjectProbability, true, null);
            cap = result;
            allProjects = !topProjectsOnly;
        }
        catch (DataNotFoundException e) {
            application.handleException(e);
            return;
        }

        ValueList values = cap.getProjects(allProjects);
        values.sort(application.getDescriptiveSorting());

        Cell cell = new Cell(employeeDocument.getDisplayName(false));
        setFieldValue("Employee", x, cell);

        // maximale Auslastung der MA für Berechnung des Prozentwertes
        Employee emp = new Employee(employeeDocument);
        // Recomputed per period from the contract valid at that period's start, because the
        // maximum capacity can change between contracts.
        double maxEmployeeCapacity = 1.0;

        for (int i=0;i<values.size();i++) {
            DocumentLink p = (DocumentLink) values.get(i).documentLinkValue();
            // Access control is disabled so that capacity on projects the user may not open is
            // still counted.
            p.setAccessControl(false);

            Document projectDocument = null;
            try {
                projectDocument = application.getDocument(p);
            }
            catch (AccessException ex2) {
                application.handleException(ex2);
            }
            catch (DataNotFoundException ex2) {
                application.handleException(ex2);
            }
            // Projects without an Active value, or in a closed workflow state, get no row.
            if (projectDocument!=null && !projectDocument.getValue("Active").isNull()) {
                // check if project is not closed
                Value state = projectDocument.getValue("Active");

	            ProjectWorkflowConfig cfg = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
	            java.util.Collection closedStates = cfg.getClosedStates();					  				

	            if(!closedStates.contains(state)){
	                x = addProjectData(result, projectDocument, topProjectsOnly, x, spreadSheet, period);
	            }
	        }
        }
        // capacity without project
        x = addProjectData(result, null, topProjectsOnly, x, spreadSheet, period);

        // ImageMaker-Daten
        spreadSheet.selectWorksheet("ImageData");
        // Each employee gets one row in ImageData. Column 0 holds the name, and columns 1..n hold
        // the total per period. Row 0 holds the period labels.
        int y=spreadSheet.getMaxY()+1;
        spreadSheet.set(0,y,new Cell(employeeDocument.getDisplayName(false)));
        spreadSheet.selectWorksheet("default");

        // Absences
        double[] values2=result.getAbsenceCapacity(capacityDisplayMode);
        boolean absences=false;
        for (int i=0;i<values2.length;i++) {
            double v=values2[i];
            if (v!=0) {
                absences=true;
            }
        }
        // The absences row is written only if at least one period has a non-zero absence value.
        if (absences) {
            for (int i = 0; i < values2.length; ++i) {
                if (i == 0) {
                    setFieldValue("Project", x, application.getCaption("Chart","Absences"));
                }

                java.lang.String statement = "";
                TimePeriod timePeriod = result.getPeriodInterval(i);
                DateTime entryStart = timePeriod.getStart();
                DateTime entryEnd = timePeriod.getEnd();
                statement = CapacityChart.getPeriodStatement(period, entryStart, entryEnd);

                double capacity = values2[i];

                if (showPercentageValues && this.capacityDisplayMode == CapacityDisplayMode.PERCENT) {
                    // In PERCENT mode with percentage display, fractions are shown as percent, so
                    // 0.25 becomes 25.
                    capacity *= 100.0d;
                }

                Cell statementCell = new Cell(statement);
                spreadSheet.set(i+startX, 0, statementCell);

                if (maxYValue < capacity) {
                    maxYValue = capacity;
                }


                Cell capacityCell = new Cell(capacity);
                capacityCell.setProperty("PRECISION","2");
                spreadSheet.set(i+startX,x,capacityCell);

                // ImageMaker
                spreadSheet.selectWorksheet("ImageData");
                // Only the first employee (ImageData row 1) writes the period labels into row 0,
                // as "start\nend". createImage splits the labels on that newline.
                if (y==1) {
                    spreadSheet.set(i+1,0,new Cell(entryStart.getDateString()+"\n"+entryEnd.getDateString()));
                }
                // The absences value is written into the same ImageData row as the total, and is
                // overwritten by the total loop below.
                spreadSheet.set(i+1,y,new Cell(capacityCell));
                spreadSheet.selectWorksheet("default");
            }
            x++;
        }

        // Total capacity
        double[] totals = result.getTotalCapacity(capacityDisplayMode);
        for (int i = 0; i < totals.length; ++i) {
            if (i == 0) {
                Cell cell2 = new Cell(application.getCaption("Chart","Total"));
                cell2.setProperty("BGCOLOR","#e5e5e5");
                // The Total caption goes into column 1. The period values start at startX.
                spreadSheet.set(1, x, cell2);
            }

            java.lang.String statement = "";
            TimePeriod timePeriod = (TimePeriod)result.getPeriodInterval(i);
            DateTime entryStart = timePeriod.getStart();
            DateTime entryEnd = timePeriod.getEnd();
            statement = CapacityChart.getPeriodStatement(period, entryStart, entryEnd);

            double capacity = totals[i];
            if (showPercentageValues && this.capacityDisplayMode == CapacityDisplayMode.PERCENT) {
                capacity *= 100.0d;
            }
            double absencesCapacity = values2[i];
            if(showPercentageValues && this.capacityDisplayMode == CapacityDisplayMode.PERCENT){
                absencesCapacity *= 100.0d;
            }

            // Absences abziehen von Total Capacity
            capacity -= absencesCapacity;
            // maximale Auslastung der Mitarbeiter beim Zeitabschnitt holen
            Document contract = emp.getContract(entryStart);
            if(contract!=null){
                // MaxCapability is a percentage, so 50 becomes 0.5. The contract value takes
                // precedence over the value on the employee.
                maxEmployeeCapacity = ((contract.doubleValue("MaxCapability"))/100);
            }else{
                maxEmployeeCapacity = ((employeeDocument.doubleValue("MaxCapability"))/100);
            }
            capacity /= maxEmployeeCapacity;
            // Absences wieder dazurechnen
            capacity += absencesCapacity;

            // maxYValue is kept across all employees. It sets the value axis of the image when no
            // ScaleMax is given.
            if (maxYValue < capacity) {
                maxYValue = capacity;
            }

            Cell statementCell = new Cell(statement);
            statementCell.setProperty("BGCOLOR","#e5e5e5");
            spreadSheet.set(i+startX, 0, statementCell);


            Cell capacityCell = new Cell(capacity);
            capacityCell.setProperty("PRECISION","2");

            capacityCell.setProperty("BGCOLOR","#e5e5e5");
            spreadSheet.set(i+startX,x,capacityCell);

            // ImageMaker
            spreadSheet.selectWorksheet("ImageData");
            if (y==1) {
                spreadSheet.set(i+1,0,new Cell(entryStart.getDateString()+"\n"+entryEnd.getDateString()));
            }
            spreadSheet.set(i+1,y,new Cell(capacityCell));
            spreadSheet.selectWorksheet("default");

        }

    }

    /**
     * Adds project data to the spreadsheet.
     *
     * @param result PeriodicEmployeeCapacity result object
     * @param projectDocument Project document
     * @param topProjectsOnly If true only topprojects should be displayed
     * @param x Line number
     * @param spreadSheet Spread sheet to use
     * @param period Period id
     * @return x / line number (incremented by 1 if a line was added)
     */
    private int addProjectData(PeriodicEmployeeCapacity result, Document projectDocument, boolean topProjectsOnly, int x, SpreadSheet spreadSheet, String period) {
        // A null projectDocument means capacity without a project. getCapacity receives a null
        // link for it.
        DocumentLink p = null;
        if (projectDocument != null) {
            p = projectDocument.createDocumentLink();
        }

        double[] values2 = result.getCapacity(p, topProjectsOnly, capacityDisplayMode);
        // easy check if any capacity
        boolean any = false;
        for (int i = 0; i < values2.length; ++i) {
            double v = values2[i];
            if (v != 0) {
                any = true;
            }
        }
        // A project whose capacity is zero in every period gets no row, and x is not advanced.
        if (!any) {
            // if no capacity in any of the slices skip this
            // document!
            return x;
        }
        for (int i = 0; i < values2.length; ++i) {
            // tp is null when top projects are disabled. The TopProject column does not exist in
            // that case.
            DocumentLink tp = getTopProject(p);

            if (p == null) {
                setFieldValue("Project", x, application.getCaption("Chart", "N/A"));
                setFieldValue("TopProject", x, application.getCaption("Chart", "N/A"));
            }
            else {
                // The project label is its caption followed by the caption of its Active state.
                setFieldValue("Project", x, application.getCaption(p, false) + " " + application.getCaption("Value.Active", projectDocument.stringValue("Active")));
                setFieldValue("TopProject", x, application.getCaption(tp, false));
            }

            java.lang.String statement = "";
            TimePeriod pi = (TimePeriod) result.getPeriodInterval(i);
            DateTime s = pi.getStart();
            DateTime e = pi.getEnd();
            statement = CapacityChart.getPeriodStatement(period, s, e);

            double capacity = values2[i];
            if (showPercentageValues && this.capacityDisplayMode == CapacityDisplayMode.PERCENT) {
                capacity *= 100.0d;
            }

            // Einbeziehung von Teilzeit
            Document employee = result.getEmployee();
            Employee emp = new Employee(employee);
            double maxEmployeeCapacity = 1.0;
            Document contract = emp.getContract(s);
            if (contract != null) {
                maxEmployeeCapacity = ((contract.doubleValue("MaxCapability")) / 100);
            }
            else {
                maxEmployeeCapacity = ((employee.doubleValue("MaxCapability")) / 100);
            }
            // Scales to the part-time maximum. For example, 40 % booked with MaxCapability 50 is
            // shown as 80 %.
            capacity /= maxEmployeeCapacity;

            if (maxYValue < capacity) {
                maxYValue = capacity;
            }

            Cell _cell = new Cell(statement);
            spreadSheet.set(i + startX, 0, _cell);


            _cell = new Cell(capacity);
            _cell.setProperty("PRECISION","2");
            spreadSheet.set(i + startX, x, _cell);

        }
        // Exactly one row is consumed per project that has any capacity.
        x++;
        return x;
    }

    /**
     * Runs after all employee rows are written.
     */
    public void finish(SpreadSheet spreadSheet) {
        generateColumnHeaders();

    }

    public void format(DocumentWriter doc) {
        java.lang.String title = getTitle();
        // Start and End are read as dates here. evaluate read them as date-times.
        title += ":  "+parameters.dateValue("Start").getDateString()+" - "+
        parameters.dateValue("End").getDateString();
        Text titleText=new Text(title);
        titleText.setBold(true);
        doc.add(titleText);
        doc.add(new DocumentWriter.Space());
        if(this.showPercentageValues){
        	if (capacityDisplayMode == CapacityDisplayMode.PERCENT) {
        		doc.add(new Text("("+application.getCaption("Chart","All values in ")+" "+application.getCaption("Value.Unit","%")+")"));	
        	}
        	else if (capacityDisplayMode == CapacityDisplayMode.HOURS) {
        		doc.add(new Text("("+application.getCaption("Chart","All values in ")+" "+application.getCaption("Value.Unit","h")+")"));
        	}
        	else if (capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS) {
        		doc.add(new Text("("+application.getCaption("Chart","All values in ")+" "+application.getCaption("Value.Unit","Pd")+")"));
        	}
        }else{
                // Without percentage display, values are shown as fractions of full capacity,
                // where 1.0 means fully used.
                doc.add(new Text("("+application.getCaption("Chart","All values normalized to full capacity = 1.0")+")"));
        }
        doc.add(new DocumentWriter.Space());
        ChartUtils.addWorksheet(this, doc,"","default");        

        ChartUtils.addDefaultParameterInfo(this, doc);

        // The image is drawn only when WithImage is set. It reads the ImageData worksheet filled
        // by evaluate.
        if (parameters.hasValue("WithImage") && parameters.booleanValue("WithImage")) {
            java.lang.String filename=ChartUtils.getDefaultImageFileName(application, chartParameters);
            setImage(createImage(filename));
            doc.add(new Image(filename));
        }
    }

    /**
     * Draws a bar chart from the ImageData worksheet. Each period is a group of bars, with one bar
     * per employee. A legend of employee names is drawn below. The worksheet selection is reset to
     * "default" on the normal path.
     */
    public java.io.File createImage(java.lang.String filename) {
        int width=parameters.intValue("Width");
        // The bar width defaults to 2.5 line heights, for example 16 gives 40. It is clamped to
        // 6..40 below.
        int indent=new Value(2.5*parameters.intValue("LineHeight")).intValue();
        int height=parameters.intValue("LineHeight");

        SpreadSheet ss = spreadSheet;
        ss.selectWorksheet("ImageData");
        int maxY=ss.getMaxY();
        int maxX=ss.getMaxX();

        ImageMaker im = new ImageMaker();
        // With no periods or no employees, the image is a single line of NoImageData text.
        if (maxX==0 || maxY==0) {
            im.createImage(width, 3*height,filename);
            im.setColor(Color.black);
            im.drawString(application.getCaption("Chart","NoImageData"), 0, 2*height);
            try {
                im.save();
            }
            catch (java.io.IOException ex) {
                application.log(ex);
            }
            return new java.io.File(filename);
        }

        // Half of the Width parameter becomes the pixel height of the value axis, clamped to
        // 200..1000.
        width/=2;

        new NiceColors();

        if (height<6) {
            height=6;
        }
        if (height>24) {
            height=24;
        }
        if (width<200) {
            width=200;
        }
        if (width>1000) {
            width=1000;
        }
        if (indent<6) {
            indent=6;
        }
        if (indent>40) {
            indent=40;
        }

        int stdHeight=1*indent;

        // Image width: for example, 4 periods, 3 employees, a bar width of 40 and a height of 16
        // give 40+4*4*40+48 = 728.
        int dx=stdHeight+maxX*(maxY+1)*indent+3*height;
        // Image height: the axis height, room for the date labels, and two line heights per legend
        // entry.
        int dy=width+4*height+2*maxY*height;

        im.createImage(dx, dy, filename);


        im.setColor(Color.black);

        FontMetrics fm = createFontForHeight(height);
        if (fm!=null) {
            Font f = fm.getFont();
            im.setFont(f);
        }

        int originX=(int)(1.5*height);
        int originY=height+width;
        int scaleMax=120;
        int limit=100;
        // pixel height of the 100 % line
        int dp = (width*100)/120;

        im.setColor(Color.black);
        im.fillRect(originX, originY, (int)(dx-originX-1.5*height), 1);
        im.fillRect(originX,height,1,width);
        if (capacityDisplayMode==CapacityDisplayMode.PERCENT) {
            im.drawString(application.getCaption("Value.Unit","%"), height, height);
        }
        else if (capacityDisplayMode == CapacityDisplayMode.HOURS) {
            im.drawString(application.getCaption("Value.Unit","h"), height, height);
        } 
        else if (capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS) {
            im.drawString(application.getCaption("Value.Unit","Pd"), height, height);
        } 
        im.drawString("t", dx-height, originY+(int) (height*0.5));
        im.drawString(application.getCaption("Charts","Begin"), 0, originY+height);
        im.drawString(application.getCaption("Charts","End"), 0, originY+2*height);

        // time axe
        for (int r=1;r<=maxX;r++) {
            int dx2=(r-1)*(maxY+1)*stdHeight+1*stdHeight;
            java.lang.String date=(java.lang.String)ss.get(r,0).getString();
            java.lang.String start=date.substring(0,date.indexOf("\n"));
            java.lang.String end=date.substring(date.indexOf("\n")+1);
            im.drawString(start, originX+dx2, originY+height);
            im.drawString(end, originX+dx2, originY+2*height);
        }

        // value axe

        double dx2=10;
        // The tick step is 10 for hours and 1 for percent and person days. It is only used to
        // round maxHours before being widened below.
        if (capacityDisplayMode == CapacityDisplayMode.HOURS) {
        	dx2=10;
        }
        else {
        	// person_days and percent -> 1 unit per step
        	dx2=1;
        }
        
        // Falls ScaleMax vorhanden,
        // wird maxHours statt des berechneten Wertes verwendet.
        int maxHours;
        if (manualMaxScale != null) {
	        maxHours=(int)manualMaxScale;
        }
        else {
	        // Rounds maxYValue to the step and adds one more step of headroom. For example, 37 h
	        // with step 10 gives round(3.7)=4, so 40+10=50.
	        maxHours=((int)(Value.round(this.maxYValue/dx2,0)*dx2))+(int)dx2;
        }
        
        // The step is widened after maxHours is fixed, so that large scales get fewer ticks and
        // labels.
        if ( (capacityDisplayMode == CapacityDisplayMode.HOURS) && (maxHours > 300) ) {
            dx2=100;
        }
        if ( (capacityDisplayMode == CapacityDisplayMode.PERSON_DAYS) && (maxHours > 30) ) {
            dx2=10;
        }

        if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
        {
            // In percent mode there are nine ticks at 10 % steps up to the 100 % line.
            for (int r=1;r<10;r++) {
                int dx1 = dp*r/10;
                im.fillRect(originX-5, originY-dx1, 10, 1);
            }
        }
        else
        {
        	limit=maxHours;
            // For example, maxHours 50 with step 10 gives 5 ticks, spread evenly up to the
            // reference line at dp.
            int loops = (int)(maxHours/dx2);

            for (int r=1;r<=loops;r++) {	
                int dx1=(int)(dp*dx2*r/maxHours);
                im.fillRect(originX-5, originY-dx1, loops, 1);
            }
        }
        im.fillRect(originX, originY-dp, (int)(dx-originX-1.5*height), 1);

        // Sollzeit als rote Linie
        if (plannedTime!=null) {
            // The planned time uses the same scale as the bars, with maxHours*1.2 mapping to the
            // full axis height.
            int v = (int) ((plannedTime/(maxHours*1.2))*(width));
            im.setColor(Color.red);
            im.fillRect(originX, originY-v, (int)(dx-originX-1.5*height), 1);
            im.setColor(Color.BLACK);
        }

        if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
        {
            im.drawString("100",0, originY-dp+height/2);
            im.drawString("50",0, originY-dp/2+height/2);                
        }
        else
        {
            int loops = (int)(maxHours/dx2);

            for (int r=1;r<=loops;r++) {	
                int dx1=(int)(dp*dx2*r/maxHours);
                im.drawString(""+(int)(dx2*r),0, originY-dx1+height/2);
            }		    
        }

        for (int r=1;r<=maxX;r++) {
            for (int c=1;c<=maxY;c++) {
                // Bar position: the periods are (maxY+1) bar widths apart, so one empty slot
                // separates the groups. Employee c sits at slot c.
                int dx2b=(r-1)*(maxY+1)*stdHeight+c*stdHeight;
                double col1=ss.get(r,c).getNumber();

                int dx1 = 0;
                if ( capacityDisplayMode == CapacityDisplayMode.PERCENT )
                {
                	// Percent bars map 120 % to the full axis height.
                	dx1=(int)(col1/scaleMax*width);
                }
                else
                {
                	dx1 = (int)((col1 / (maxHours * 1.2)) * (width)); 
                }

                // Values above the reference (100 % or maxHours) are drawn as a coloured part up
                // to the reference line and a red part above it. Values beyond maxHours fill the
                // red part to the top of the axis.
                if (col1>limit) {
                    im.setColor(NiceColors.getColor(c));
                    im.fillRect(originX+dx2b, originY-dp, stdHeight, dp);
                    im.setColor(Color.black);
                    im.drawRect(originX+dx2b, originY-dp, stdHeight, dp);
                    if (col1>maxHours) {
                        im.setColor(Color.black);
                        im.drawRect(originX+dx2b, originY-width, stdHeight, width-dp);
                        im.setColor(Color.red);
                        im.fillRect(originX+dx2b+1, originY-width, stdHeight-1, width-dp);
                    }
                    else {
                        im.setColor(Color.black);
                        im.drawRect(originX+dx2b, originY-dx1, stdHeight, dx1-dp);
                        im.setColor(Color.red);
                        im.fillRect(originX+dx2b+1, originY-dx1+1, stdHeight-1, dx1-dp-1);
                    }
                }
                else {
                    im.setColor(NiceColors.getColor(c));
                    im.fillRect(originX+dx2b, originY-dx1, stdHeight, dx1);
                    im.setColor(Color.black);
                    im.drawRect(originX+dx2b, originY-dx1, stdHeight, dx1);

                }
            }
        }

        // Legende
        for (int r=1;r<=maxY;r++) {
            int y=originY+3*height+2*r*height;

            im.setColor(Color.black);
            // The legend text is the employee name from ImageData column 0. The colour matches
            // that employee's bars via the same row index.
            java.lang.String text = (java.lang.String)ss.get(0,r).getString();
            im.drawString(text,2*height, y);

            im.setColor(NiceColors.getColor(r));
            im.fillRect(height, y-height, height, height);
        }

        try {
            im.save();
        }
        catch (java.io.IOException ex) {
            application.log(ex);
        }

        ss.selectWorksheet("default");

        return new java.io.File(filename);
    }

    /**
     * Finds the largest font, of the configured family or Dialog, whose line height fits into
     * height pixels. The size is shrunk one point at a time. Returns null if none fits, in which
     * case the image keeps its default font.
     */
    private FontMetrics createFontForHeight(int height) {
        java.lang.String type=System.getProperty("DefaultGraphicsFont");
        if (type==null) {
            type="Dialog";
        }
        Font f = new Font(type, Font.PLAIN, height);

        for (int r=height;r>0;r--) {
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
            if (fm.getHeight()<=height) {
                return fm;
            }
            else {
                f=new Font(f.getName(),Font.PLAIN,r-1);
            }
        }
        return null;
    }

    @Override
    public void registerChart() {
        // The same chart class is registered under both the CapacityChart and the EmployeeChart
        // group.
        ChartRegistry.registerChart("CapacityChart", "PerformDetailedCapacityChart", getClass());
        ChartRegistry.registerChart("EmployeeChart", "PerformDetailedCapacityChart", getClass());
    }


}
