package de.norvovex.projectPlanning;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.background.BackgroundUtils;
import com.infodesire.v20.background.Execution;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;
import de.norvovex.charts.Chart_MTA;
import de.norvovex.charts.ProjectStructureChart;
import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.JobPlannings;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.ProjectPlannings;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MainView extends SimpleBorderView implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener, GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions {

	private PlanViewConfiguration configuration = ConfigurationUtils
			.createDefaultConfiguration();

	private Set<Entity> changedEntities = new HashSet<>();

	private double workingHoursDay = 8.0;
}
