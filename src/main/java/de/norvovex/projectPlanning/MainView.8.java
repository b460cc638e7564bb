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
    private List<Entity> flatList;
    private List<TimePeriod> timePlanningIntervals;

    private Set<Project> expandedProjects = new HashSet<Project>();
    private Set<Entity> changedEntities = new HashSet<Entity>();
    private Set<Job> jobsForWorkLoad = new HashSet<Job>();

    private Map<Entity, Integer> allEntityIds = new HashMap<Entity, Integer>();
    private Map<Integer, Entity> allEntitiesById = new HashMap<Integer, Entity>();

}
