package de.norvovex.projectPlanning;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.chart.NiceColors;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.cgi.html.Pane;
import com.infodesire.v20.gui.cgi.html.PaneImpl;
import com.infodesire.v20.gui.cgi.html.Text;
import com.infodesire.v20.gui.cgi.impl.SimpleActionTag;
import com.infodesire.v20.gui.view.ContainerComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.HtmlUtils;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.util.LinkString;
import de.norvovex.views.job.SplitJobCaller;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainView extends SimpleBorderView implements
   ProjectPlanningConstants,
   ProjectTimingViewListener,
   SplitJobCaller,
   ExtendedActionListener,
   GanttRelevantEntities,
   ProjectPlanningAcl,
   ProjectPlanningCaptions {
   private Map<Integer,ProjectTiming> timingsById = new HashMap<>();
   private Map<String,Entity> entitiesByRowKey = new HashMap<>();
   private Map<Entity,List<LinkString>> relatedIdsByEntity = new HashMap<>();
   private Map<Entity,Integer> allEntityIds = new HashMap<>();
   private Document jobTemplateDocument;
   
}
