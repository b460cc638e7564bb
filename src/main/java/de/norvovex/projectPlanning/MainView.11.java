package de.norvovex.projectPlanning;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.base.SimpleLogMessage;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.HtmlUtils;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.math.Quotient;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.gantt.Gantt;
import de.norvovex.gantt.chart.GanttCache;
import de.norvovex.gantt.chart.ProcessTimeLine;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.config.DocumentBasedConfiguration;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainView extends SimpleBorderView
        implements ProjectPlanningConstants,
        ProjectTimingViewListener,
        SplitJobCaller,
        ExtendedActionListener,
        GanttRelevantEntities,
        ProjectPlanningAcl,
        ProjectPlanningCaptions {

    private double lowerLimit = 80, upperLimit = 100;

    private List<Entity> flatList;
    private boolean showSuitableEmployees = false, showTeamOnly = false,
            showUnitFilter = false, workLoadAccordingToSkillLevel = true;

    /**
     * The current date range choice; it is compared with the configuration's date range to decide
     * whether the range has to be reapplied.
     */
    private byte dateRangeSelection = 14;
    private List<TimePeriod> timePlanningIntervals;
    private Set<Project> expandedProjects = new HashSet<>();
    private Set<Entity> changedEntities = new HashSet<>();
    /**
     * Keys of cells that had planned time on an absence day; they are kept across rebuilds so a
     * later removal of that time can be reported.
     */
    private Set<SimpleCompoundKey> inplausibleDates = new HashSet<>();
    /**
     * halfDayLimit is computed once from the starting workingHoursDay, so changing workingHoursDay
     * later does not move it.
     */
    private double workingHoursDay = 8, nullDayLimit = 1 / 60.0, halfDayLimit = 0.55 * workingHoursDay;
    private VisualConfig visual;
    /**
     * Workloads keyed by employee id, interval start and interval end, shared by all rows so an
     * employee's load is computed once per interval.
     */
    private Map<SimpleCompoundKey, WorkLoadInfo> workloadCache = new HashMap<>();
    private static Map<String, Value> fullHalfDayFieldProperties, durationFieldProperties, durationHoursDecimalFieldProperties;

}
