package de.norvovex.projectPlanning;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.gantt.chart.GanttCache;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.config.CalculatedTimeColumn;
import de.norvovex.projectPlanning.config.EmployeeColumn;
import de.norvovex.projectPlanning.config.ExternalDayRateColumn;
import de.norvovex.projectPlanning.config.ExternalPriceColumn;
import de.norvovex.projectPlanning.config.FixedColumn;
import de.norvovex.projectPlanning.config.HourlyPriceBonusColumn;
import de.norvovex.projectPlanning.config.InternalPriceColumn;
import de.norvovex.projectPlanning.config.OccupationColumn;
import de.norvovex.projectPlanning.config.ProfitabilityColumn;
import de.norvovex.projectPlanning.config.ValidExternalPriceColumn;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainView extends SimpleBorderView
    implements
        ProjectPlanningConstants,
        ProjectTimingViewListener,
        SplitJobCaller,
        ExtendedActionListener,
        GanttRelevantEntities,
        ProjectPlanningAcl,
        ProjectPlanningCaptions
{

    /**
     * A SimpleDateFormat is not thread-safe, so this shared instance can only be used from one
     * thread at a time.
     */
    private static final SimpleDateFormat WEEKDAY_FORMAT = new SimpleDateFormat( "EE" );

    private List<Entity> visibleEntities;
    private Project topProject;
    private List<Entity> flatList;

    private Projectile projectile;
    private boolean showSuitableEmployees = false;
    private boolean showButtonTeamOnly = true;
    private boolean showButtonUnitFilter = true;
    private boolean showButtonTeamSkillLevel = true;

    private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();

    private int listHeaderColor;

    private Date dateRangeStart;
    private Date dateRangeEnd;
    private List<TimePeriod> timePlanningIntervals;
    private TimeInterval timePlanningIntervalsType;
    private DateFormat intervalDateFormat;

    private Set<Project> expandedProjects = new HashSet<Project>();
    private Set<Entity> changedEntities = new HashSet<Entity>();
    private Set<Job> jobsForWorkLoad = new HashSet<Job>();

    private Map<Entity, Integer> allEntityIds = new HashMap<Entity, Integer>();
    private Map<Integer, Entity> allEntitiesById = new HashMap<Integer, Entity>();

    private DocumentTemplate projectTemplate;

    /**
     * Setting a new top project drops all recorded changes and rebuilds the flat list and the
     * whole view.
     */
    protected void setTopProject(Project p) {
        topProject = p;
        changedEntities.clear();

        flatten();

        installAll(null);
    }

    private Geometry installHeader(TableComponent center) {
        Geometry g = new Geometry();

        boolean isFirstColumn = true;
        int presetOccupationEmployeeMode = projectile.getSettings().getPresetOccupationEmployeeMode();

        boolean confirmEmployee = false;
        // The confirm employee button depends only on whether the project template has a
        // TherapyField value.
        if (projectTemplate.hasValue("TherapyField")) confirmEmployee = true;

        // Stepping back once lets every column, including the first, advance with g.next() and
        // land on the start cell.
        g = g.prev();
        for (PlanViewColumn column : configuration.getColumns()) {
            if (!column.getVisible()) continue;
            // gc is the cell for this column; g itself always advances by one, even for the
            // two-wide entity type cell below.
            Geometry gc = g = g.next();

            if (column instanceof EntityTypeColumn) {
                // The entity type column spans two cells starting at the current position, but g
                // is not advanced an extra step.
                gc = new Geometry(2, 1, g.getX(), g.getY());
            }

            String caption = column.getCaption().toString(application);
            if (column.isTimeColumn()) {
                caption += " [" + application.getCaption(
                        "Value.DurationFormat",
                        "" + configuration.getDurationFormat()) + "]";
            }
            if (column instanceof ProfitabilityColumn) {
                caption += " [%]";
            }

            //#MultiCurrency2
            Currency defaultCurrency = projectile.getDefaultCurrency();
            String currencyConstant = defaultCurrency.getPrintConstant();
            // The top project's currency replaces the default currency in price captions only when
            // the MultiCurrency2 module is present and the project has a currency set.
            if (application.hasModule("MultiCurrency2")) {
                if (topProject.getCurrency() != null) {
                    currencyConstant = topProject.getCurrency().getPrintConstant();
                }
            }
            if (column instanceof ExternalPriceColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }
            if (column instanceof ExternalDayRateColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }
            if (column instanceof HourlyPriceBonusColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }
            if (column instanceof InternalPriceColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }
            if (column instanceof ValidExternalPriceColumn) {
                String currencySymbol = currencyConstant;
                caption += " [" + currencySymbol + "]";
            }

            // The occupation header gets a confirm button only when the preset mode is positive;
            // the mode number is appended to the action name so the handler can read it back.
            if (column instanceof OccupationColumn && (presetOccupationEmployeeMode > 0)) {
                TableComponent buttonTable = addTable("OccupationColumnHeaderTable", gc, center);
                buttonTable.setBackgroundColor(listHeaderColor);
                buttonTable.setComponentSpacing(2);
                Geometry gt = new Geometry();
                ViewComponent c = addButton(gt, null, "ok_b1_green_22.gif",
                        application.getCaption("ProjectPlanning", "Confirm occupation"),
                        "actionEvent:ConfirmOccupation_" + presetOccupationEmployeeMode,
                        buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();
                c = addLabel(gt, caption, buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();
            } else if (column instanceof EmployeeColumn) {
                TableComponent buttonTable = addTable("EmployeeColumnHeaderTable", gc, center);
                buttonTable.setBackgroundColor(listHeaderColor);
                buttonTable.setComponentSpacing(2);
                Geometry gt = new Geometry();

                if (confirmEmployee) {
                    ViewComponent c = addButton(gt, null, "ok_b1_green_22.gif",
                            application.getCaption("ProjectPlanning", "Confirm employee"),
                            "actionEvent:ConfirmEmployee",
                            buttonTable);
                    c.setBackgroundColor(listHeaderColor);
                    gt = gt.next();
                }

                ViewComponent c;
                // In suitable employee mode the header shows the toggle back plus the workload
                // buttons; otherwise it shows only the toggle into that mode.
                if (showSuitableEmployees) {
                    c = addButton(gt, null, "group_b1_lightgray_22.gif",
                            application.getCaption("ProjectPlanning", "Show all employees"),
                            "actionEvent:ToggleCapacity",
                            buttonTable);
                    c.setBackgroundColor(listHeaderColor);
                    gt = gt.next();

                    if (showButtonTeamSkillLevel) {
                        c = addButton(gt, null, "person_red_b1_lightgray_22.gif",
                                application.getCaption("ProjectPlanning", "Calculate workload according to skill level"),
                                "actionEvent:CalculateWorkloadsSkill",
                                buttonTable);
                        c.setBackgroundColor(listHeaderColor);
                        gt = gt.next();
                    }

                    c = addButton(gt, null, "workload_b1_lightgray_22.gif",
                            application.getCaption("ProjectPlanning", "Calculate workload"),
                            "actionEvent:CalculateWorkloads",
                            buttonTable);
                    c.setBackgroundColor(listHeaderColor);
                    gt = gt.next();

                    if (showButtonTeamOnly) {
                        c = addButton(gt, null, "person_red_b1_lightgray_22.gif",
                                application.getCaption("ProjectPlanning", "Show project team only"),
                                "actionEvent:ToggleProjectTeamOnly",
                                buttonTable);
                        gt = gt.next();
                    }

                    if (showButtonUnitFilter) {
                        c = addButton(gt, null, "group_i1_16.gif",
                                application.getCaption("ProjectPlanning", "Show unit members only"),
                                "actionEvent:ToggleUnitFilter",
                                buttonTable);
                        gt = gt.next();
                    }

                } else {
                    c = addButton(gt, null, "suitable_employee_b1_lightgray_22.gif",
                            application.getCaption("ProjectPlanning", "Show suitable employees"),
                            "actionEvent:ToggleCapacity",
                            buttonTable);
                    gt = gt.next();
                }
                // Sets the background of the last button added in either branch; in suitable
                // employee mode the team only and unit filter buttons are not given this colour.
                c.setBackgroundColor(listHeaderColor);

                if (showSuitableEmployees) {
                    caption += "<br>" + application.getCaption("ProjectPlanning", "Load | estim. Load (max. Load)");
                }

                c = addLabel(gt, caption, buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();

            } else if (column instanceof FixedColumn) {
                TableComponent fixedTable = addTable("FixedTable", gc, center);
                fixedTable.setComponentPadding(1);
                fixedTable.setBackgroundColor(listHeaderColor);
                Geometry gf = new Geometry();
                ViewComponent c = addLabel(gf.scale(2, 1), caption, fixedTable);
                c.setBackgroundColor(listHeaderColor);
                c.setBackgroundColor(listHeaderColor);
                gf = gf.newLine();
                String tooltip = application.getCaption("System", "Set all");
                c = addButton(gf, null, "invert_b1_lightgray_16.gif",
                        tooltip,
                        "actionEvent:SetAllFixed",
                        fixedTable);
                c.setBackgroundColor(listHeaderColor);
                gf = gf.next();
                tooltip = application.getCaption("System", "Unset all");
                c = addButton(gf, null, "frame_b1_lightgray_16.gif",
                        tooltip,
                        "actionEvent:UnsetAllFixed",
                        fixedTable);
                c.setBackgroundColor(listHeaderColor);

            } else if (column instanceof CalculatedTimeColumn) {
                TableComponent buttonTable = addTable("CalcColumnHeaderTable", gc, center);
                buttonTable.setBackgroundColor(listHeaderColor);
                buttonTable.setComponentSpacing(2);
                Geometry gt = new Geometry();
                ViewComponent c = addButton(gt, null, "ok_b1_green_22.gif",
                        application.getCaption("ProjectPlanning", "Confirm calculated time"),
                        "actionEvent:ConfirmCalculatedTime",
                        buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();
                c = addLabel(gt, caption, buttonTable);
                c.setBackgroundColor(listHeaderColor);
                gt = gt.next();

            } else {
                // The first column that has no special header gets the expand and collapse buttons
                // instead of its caption; every later plain column shows its caption.
                if (isFirstColumn) {
                    installCollapseTreeTable(gc, center);
                    isFirstColumn = false;
                } else {
                    ViewComponent c = addLabel(gc, caption, center);
                    c.setBackgroundColor(listHeaderColor);
                }
            }
        }

        // The time area starts one cell after the last visible column. View mode 0 draws the Gantt
        // header, mode 1 the time planning header, and any other mode adds nothing.
        g = g.next();
        if (getViewMode() == 0) {
            installHeader_Gantt(g, center);
        } else if (getViewMode() == 1) {
            installHeader_TimePlanning(g, center);
        }

        return g;
    }

    private void installCollapseTreeTable(Geometry gc, TableComponent center) {
        TableComponent table = addTable("ExpandTable", gc, center);
        table.setComponentPadding(1);
        table.setBackgroundColor(listHeaderColor);
        Geometry ge = new Geometry();
        ButtonComponent button = addButton(ge, "", "scroll_more_b1_lightgray_16.gif",
                application.getCaption("ProjectPlanning", "Expand Tree"),
                "actionEvent:ExpandTree",
                table);
        button.setBackgroundColor(listHeaderColor);
        ge = ge.next();
        button = addButton(ge, "", "scroll_less_b1_lightgray_16.gif",
                application.getCaption("ProjectPlanning", "Collapse Tree"),
                "actionEvent:CollapseTree",
                table);
        button.setBackgroundColor(listHeaderColor);
    }

    /**
     * Marks every project seen in the last row build as expanded, then rebuilds the flat list and
     * the whole view.
     */
    public void expandTree(ActionEvent actionEvent, View view) {
        expandedProjects.clear();
        Iterator i = allEntitiesById.values().iterator();
        while (i.hasNext()) {
            Object entity = i.next();
            if (entity instanceof Project) {
                expandedProjects.add((Project) entity);
            }
        }

        flatten();

        installAll(null);
    }

    /**
     * Clearing the set collapses every project, including the top one.
     */
    public void collapseTree(ActionEvent actionEvent, View view) {
        expandedProjects.clear();

        flatten();

        installAll(null);
    }

    public void triggerEvaluation(ActionEvent actionEvent, View view) throws BsmException {
        int selection = document.intValue("ProjectPlanningEvaluationAction");
        // selections 11-16 (except 14) and 18-21 are shown through the generic project chart
        if (selection >= 11 && selection <= 16 && selection != 14) {
            showProjectChart(actionEvent, view, selection);
        } else if (selection == 18 || selection == 19 || selection == 20 || selection == 21) {
            showProjectChart(actionEvent, view, selection);
        } else {
            switch (selection) {
                case 1:
                    showStructureChart(actionEvent, view);
                    break;
                case 2:
                    showCriticalPathPlanning(actionEvent, view);
                    break;
                case 3:
                    showProducingChart2(actionEvent, view);
                    break;
                case 4:
                    showCapacityChart2(actionEvent, view);
                    break;
                case 5:
                    showCalendarOverviewChart2(actionEvent, view);
                    break;
                case 6:
                    showGanttDelta(actionEvent, view);
                    break;
                case 7:
                    showEarnedValueChart(actionEvent, view);
                    break;
                case 14:
                    showMTAChart(actionEvent, view);
                    break;
                case 17:
                    showUtilizationChart(actionEvent, view);
                    break;
                case 22:
                    showProjectUtilizationChart(actionEvent, view);
                    break;
                // Unknown selections do nothing.
                default:
                    break;
            }
        }
    }

    public void showProjectChart(ActionEvent actionEvent, View view, int selection) throws BsmException {
        // Any pending model changes are applied first. When updateModel reports that the display
        // must change, the tree is rebuilt before the chart is opened.
        boolean forceRedisplay = updateModel(true);
        if (forceRedisplay) {
            flatten();

            installAll(null);
        }

        Document parameters = application.createDocument("ProjectChart");
        // A placeholder action that is kept only when the selection matches none of the cases
        // below.
        parameters.setValue("ChartAction", "dummy");

        // Always true, so Start and End are always set to the top project's planned dates.
        boolean setDateFrame = true;
        switch (selection) {
            case 11:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformProjectOverview");
                break;

            case 12:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformProjectDelta");
                break;

            case 13:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformJobDelta");
                break;

            case 14:
                parameters.setValue("WithImage", true);
                parameters.setValue("ChartAction", "PerformMTAChart");
                break;

            case 15:
                parameters.setValue("WithImage", true);
                parameters.setValue("ChartAction", "PerformCompletionChart");
                break;

            case 16:
                parameters.setValue("WithImage", true);
                parameters.setValue("ChartAction", "PerformEmployeeOccupationChart2");
                break;

            case 18:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformReportDSKTimeSheet");
                break;

            case 19:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformReportDSKTimeSheet2");
                break;

            case 20:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformReportDSKTimeSheet3");
                break;

            case 21:
                parameters.setValue("WithImage", false);
                parameters.setValue("ChartAction", "PerformReportDSKTimeSheet4");
                break;

            default:
                break;
        }

        ValueList inputData = new ValueListImpl(application);
        inputData.add(new Value(new DocumentLink(
                "Default",
                "Project", new Value(topProject.getId()))));
        // The chart takes the top project as its only input, linked by its id.
        parameters.collectionValue("Inputdata").add(inputData, true);

        if (setDateFrame) {
            parameters.setValue("Start", new DateTime(topProject.getProjectBeginDatePlanning()));
            parameters.setValue("End", new DateTime(topProject.getProjectEndDatePlanning()));
        }

        // The selection is passed on as a byte; the values used here, 11 to 21, fit without loss.
        application.showView(createChartFilterView(parameters, new Integer(selection).byteValue()), true);
    }

    private void installHeader_Gantt(Geometry g2, TableComponent center) {
        // Starts one cell to the left so the first g.next() lands on the cell handed in by
        // installHeader.
        Geometry g = new Geometry(1, 1, g2.getX() - 1, g2.getY());

        if (configuration.getTimingEditMode() == TimingEditMode.CHECKBOXES) {
            addLabel(g = g.next(), application.getCaption("ProjectPlanning", "TimingSource"), center).setBackgroundColor(listHeaderColor);
            addLabel(g = g.next(), application.getCaption("ProjectPlanning", "TimingTarget"), center).setBackgroundColor(listHeaderColor);
            g = g.next();
        } else {
            addLabel(g = g.next(), "#", center).setBackgroundColor(listHeaderColor);
            if (configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS) {
                addLabel(g = g.next(), "# " + application.getCaption("Document", "Predecessors"), center).setBackgroundColor(listHeaderColor);
            } else {
                addLabel(g = g.next(), "# " + application.getCaption("Document", "Successors"), center).setBackgroundColor(listHeaderColor);
            }
            g = g.next();
        }

        // A blank header cell spanning 30 columns sits above the chart area.
        addSpace(new Geometry(30, 1, g.getX(), g.getY()), center).setBackgroundColor(listHeaderColor);
    }

    private void installHeader_TimePlanning(Geometry g2, TableComponent center) {
        Geometry g = new Geometry(1, 1, g2.getX() - 1, g2.getY());
        addButton(g = g.next(), null, "scroll_first_b1_lightgray_22.gif",
                application.getCaption("Tooltip", "Begin"),
                "actionEvent:ScrollFirst", center)
                .setBackgroundColor(listHeaderColor);
        addButton(g = g.next(), null, "scroll_prev_b1_lightgray_22.gif",
                application.getCaption("Tooltip", "More"),
                "actionEvent:ScrollLeft", center)
                .setBackgroundColor(listHeaderColor);

        // Range, intervals and date format are computed lazily on first use. The range defaults to
        // the top project's planned dates, and once set these values are kept on later redraws.
        if (dateRangeStart == null) {
            dateRangeStart = topProject.getProjectBeginDatePlanning();
        }
        if (dateRangeEnd == null) {
            dateRangeEnd = topProject.getProjectEndDatePlanning();
        }
        if (timePlanningIntervals == null) {
            createTimePlanningIntervals();
        }
        if (intervalDateFormat == null) {
            createIntervalDateFormat();
        }

        for (TimePeriod interval : timePlanningIntervals) {
            Date day = interval.getStart().getTime();
            String caption = intervalDateFormat.format(day);
            // Daily intervals also show the weekday on a second line; weekend days are drawn in
            // red for every interval type.
            if (timePlanningIntervalsType == TimeInterval.DAILY) {
                caption += "\n" + WEEKDAY_FORMAT.format(day);
            }
            ViewComponent c = addLabel(g = g.next(), caption, center);
            c.setBackgroundColor(listHeaderColor);
            if (DateUtils.isWeekend(day)) {
                c.setForegroundColor(Color.RED);
            }
        }

        addButton(g = g.next(), null, "scroll_next_b1_lightgray_22.gif",
                application.getCaption("Tooltip", "More"),
                "actionEvent:ScrollRight", center)
                .setBackgroundColor(listHeaderColor);
        addButton(g = g.next(), null, "scroll_last_b1_lightgray_22.gif",
                application.getCaption("Tooltip", "End"),
                "actionEvent:ScrollLast", center)
                .setBackgroundColor(listHeaderColor);
    }

    private Geometry installRows(
            int startX,
            int startY,
            Map depthCache,
            Map<ProjectTiming, Integer> timingIds,
            ComputationCache computationCache,
            GanttCache ganttCache,
            TableComponent center
    ) {
        int topProjectDepth = getProjectDepth(topProject);

        // Cleared before rows are rebuilt so it does not keep jobs from an earlier rendering.
        jobsForWorkLoad.clear();

        Geometry g = new Geometry(1, 1, startX, startY);

        Entity lastEntity = null;

        // Replaced on every call, so callers holding the old list keep a snapshot of the previous
        // rendering.
        visibleEntities = new ArrayList<Entity>();
        int maxDepth = 0;

        // Starts at -1 so the first entity in flatList gets id 0 after the increment below.
        int id = -1;
        Map<String, Value> variables = application.getApplicationValues();
        for (Entity entity : flatList) {
            id++;

            // Only processes, jobs, milestones and projects get an id and a row; any other entity
            // type in flatList is skipped, but still advances id, so ids are positions in flatList
            // and can have gaps.
            if (entity.getEntityType() != EntityType.PROCESS
                    && entity.getEntityType() != EntityType.JOB
                    && entity.getEntityType() != EntityType.MILESTONE
                    && entity.getEntityType() != EntityType.PROJECT) {
                continue;
            }

            allEntityIds.put(entity, id);
            allEntitiesById.put(id, entity);

            if (entity.getEntityType() == EntityType.JOB) {
                de.norvovex.pmkernel.Process process = ((Job) entity).getProcess();
                // A job's process is mapped to the id of its first job only when the process has
                // no id yet, so a process that appears before its jobs keeps its own id; this
                // entry is never written back into allEntitiesById.
                if (!allEntityIds.containsKey(process)) {
                    allEntityIds.put(process, id);
                }
            }

            if (isTreeVisible(entity)) {
                visibleEntities.add(entity);

                int depth = 0;
                try {
                    if (entity.getEntityType() == EntityType.PROCESS) {
                        depth = ((de.norvovex.pmkernel.Process) entity).getGanttDepth(depthCache, this);
                    } else if (entity.getEntityType() == EntityType.JOB) {
                        depth = ((Job) entity).getProcess().getGanttDepth(depthCache, this);
                    } else if (entity.getEntityType() == EntityType.MILESTONE) {
                        depth = ((Milestone) entity).getGanttDepth(depthCache, this);
                    }
                } catch (CircleException ex) {
                    application.log(ex);
                }
                // maxDepth is taken over visible rows only and passed to every installRow call, so
                // all rows share one indentation width.
                if (depth > maxDepth) {
                    maxDepth = depth;
                }
            }
        }

        for (Entity entity : visibleEntities) {
            // A row starts a new group when it is not a job, when it is the first row, when the
            // previous row is not a job, or when this job belongs to a different process than the
            // previous job. The casts to Job are only reached when both rows are jobs, because the
            // earlier conditions short-circuit for every other type.
            boolean firstOfGroup = (entity.getEntityType() == EntityType.PROCESS
                    || entity.getEntityType() == EntityType.MILESTONE
                    || entity.getEntityType() == EntityType.PROJECT
                    || lastEntity == null
                    || ((lastEntity != null) && (lastEntity.getEntityType() != EntityType.JOB
                    || !((Job) entity).getProcess().equals(((Job) lastEntity).getProcess()))));
            lastEntity = entity;
            try {
                installRow(entity, g, depthCache, maxDepth, timingIds, false, 0, firstOfGroup,
                        topProjectDepth, computationCache, visibleEntities, ganttCache,
                        center, variables);
                g = g.newLine();
            } catch (CircleException ex) {
                application.log(ex);
            }
        }

        return g;
    }

}
