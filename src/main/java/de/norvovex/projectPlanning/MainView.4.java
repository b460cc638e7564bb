package de.norvovex.projectPlanning;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;
import de.norvovex.charts.employeeCharts.UtilizationChart;
import de.norvovex.gantt.chart.GanttCache;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.config.ProcessBasedColumn;
import de.norvovex.projectPlanning.util.LinkString;
import de.norvovex.views.job.SplitJobCaller;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class MainView extends SimpleBorderView
  implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener, GanttRelevantEntities,
  ProjectPlanningAcl, ProjectPlanningCaptions {

  private double lowerLimit=80.0;
  private double upperLimit=100.0;

  /**
   * Map that contains the (newly) created timings. A timing is identified by an integer number (which is just an
   * invented integer).
   */
  private Map<Integer,ProjectTiming> timingsById = new HashMap();
  
  /**
   * This map maps row keys to entities. The map contains all table rows of the planning view, even those that are
   * not visible.
   */
  private Map<String,Entity> entitiesByRowKey = new HashMap();

  private Map<Entity,DocumentValidity> validitiesByEntity = new HashMap();
  
  /**
   * The top level project displayed by this view (corresponds to the "Project" field).
   */
  private Project topProject;
  
  /**
   * Entities whose fields were changed in the view.
   */
  private Set<Entity> changedEntities=new HashSet();
  
  /**
   * This map has an entry for each entity that has timings, where timings are displayed in the <code>TimingRelated</code> field
   * of that row.
   * The value of that entry is a list of links describing the timings.
   * This is used to ensure that only those changes to a set of relations are propagated to the model which actually were changed
   * in the user interface.
   * This map is recreated whenever the view is (re)created.
   */
  private Map<Entity,List<LinkString>> relatedIdsByEntity = new HashMap();

  /**
   * This map has an entry for each entity that is displayed in the main view. The value is the ID of the respective entity. This can be
   * used to answer fast which entities are contained in the view. The map is recreated only when the view is recreated.
   */
  private Map<Entity,Integer> allEntityIds = new HashMap();
  private Map<Integer,Entity> allEntitiesById = new HashMap();
  
  /**
   * True if the planning was already calculated. In this case, we do not need to load the timings of the jobs on merely reloading the planning.
   */
  private boolean wasCalculated=false;

  private VisualConfig visual;

  private boolean showLoadLegend=false;

  /**
   * Contains additional properties for the duration field.
   */
  private static Map<String,Value> durationFieldProperties;
    
}
