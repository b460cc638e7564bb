package de.norvovex.projectPlanning;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.time.PersonDayTime;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.JobPlannings;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanning;
import de.norvovex.pmkernel.ProjectPlannings;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.JobNumberChecker;
import de.norvovex.project.MilestoneChecker;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.config.EntityUtils;
import de.norvovex.projectPlanning.config.ProcessBasedColumn;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainView extends SimpleBorderView implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener, GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions {
	private Map<Entity, DocumentValidity> validitiesByEntity = new HashMap<Entity, DocumentValidity>();
	private List<Entity> flatList;
	private List<TimePeriod> timePlanningIntervals;

	private Set<Entity> changedEntities = new HashSet<Entity>();

}
