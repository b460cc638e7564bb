package de.norvovex.projectPlanning;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ReportBasedChart;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.DeleteSelectionDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.report.ReportManager;
import com.infodesire.v20.report.selection.ReportSelection;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.charts.CalendarOverviewChart_CombinedAbsences;
import de.norvovex.charts.Chart_MTA;
import de.norvovex.charts.DetailedEmployeeCapacityChart;
import de.norvovex.charts.JobDelta;
import de.norvovex.charts.ProducingChartWithTimes;
import de.norvovex.charts.ProjectCompletionChart;
import de.norvovex.charts.capacityCharts.ProjectUtilizationChart;
import de.norvovex.charts.earnedValue.EarnedValueChart;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.charts.ganttCharts.GanttTable;
import de.norvovex.charts.invoice.ReportTimeSheetDSK;
import de.norvovex.charts.invoice.ReportTimeSheetDSK2;
import de.norvovex.charts.invoice.ReportTimeSheetDSK3;
import de.norvovex.charts.invoice.ReportTimeSheetDSK4;
import de.norvovex.charts.projectCharts.CriticalPathPlanning;
import de.norvovex.charts.projectCharts.ProjectDelta;
import de.norvovex.charts.projectCharts.ProjectOverview;
import de.norvovex.pmkernel.CriticalPathPlan;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJob;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainView extends SimpleBorderView
        implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener,
        GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions {

    private ActionListenerHelper actionHelper;

    /**
     * Validity per entity is cached here, and the cache is cleared on every reload.
     */
    private Map<Entity, DocumentValidity> validitiesByEntity = new HashMap<>();

    /**
     * Contains the projects currently expanded in the view. Membership is toggled by the "Expand"
     * action.
     */
    private Set<Project> expandedProjects = new HashSet<>();

    /**
     * Hours per working day, handed to the critical path calculation.
     */
    private double workingHoursDay = 8.0;

}
