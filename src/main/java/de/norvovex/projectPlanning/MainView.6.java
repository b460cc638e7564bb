package de.norvovex.projectPlanning;
import com.infodesire.v20.access.acl.AccessControlKey;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueComparator;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.report.access.ReportAcl;
import com.infodesire.v20.util.MultiCache;
import com.infodesire.v20.util.time.PersonDayTime;
import de.norvovex.pmkernel.Budget;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Occupation;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.config.EntityUtils;
import de.norvovex.projectPlanning.config.EstimatedTimeColumn;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Main view of the project planning module.
 */
public class MainView extends SimpleBorderView implements ProjectPlanningConstants,
        ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener,
        GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions
{
    /** Factory for new entities. */
    private DocumentEntityFactory entityFactory;

    /** Validity results by entity. */
    private Map<Entity,DocumentValidity> validitiesByEntity = new HashMap<>();

    /** Project at the top of the planning tree. */
    private Project topProject;

    /** All entities of the plan as flat list. */
    private List<Entity> flatList;

    /** Whether suitable employees are chosen by skill level. */
    private boolean workLoadAccordingToSkillLevel = true;

    /** Configuration. */
    private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();

    /** Log for validation messages. */
    private MemoryLog currentLog;

    /** Names of collections of suitable employees, by job key. */
    private Map<String,String> suitableEmployees = new HashMap<>();

    /** Jobs for which work loads are shown. */
    private Set<Job> jobsForWorkLoad = new HashSet<>();

    /** Cache for work loads by job and employee. */
    private MultiCache workLoadsByJobAndEmployee = new MultiCache();

    /** Cache for new entities that failed validation. */
    private SortableHashMap newEntitiesErrorCache = new SortableHashMap();

    /** Planning columns. */
    private PlanningColumns planningColumns;

    /** Entities by row key. */
    private Map<String,Entity> entitiesByRowKey =
          new HashMap<String,Entity>();
}
