package de.norvovex.projectPlanning;
import com.infodesire.v20.access.acl.AccessControlKey;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.document.ProjectTimingDocument;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.config.DocumentBasedConfiguration;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainView extends SimpleBorderView implements
	ProjectPlanningConstants, 
	ProjectTimingViewListener, 
	SplitJobCaller,
	ExtendedActionListener,
	GanttRelevantEntities, 
	ProjectPlanningAcl, 
	ProjectPlanningCaptions {
	private Map<Entity, DocumentValidity> validitiesByEntity = new HashMap<Entity, DocumentValidity>();
	/**
	 * This is an index into the "DateRanges" collection, which holds 1 to 21.
	 */
	private byte dateRangeSelection = 14;
	private Date dateRangeStart, dateRangeEnd;
	private List<TimePeriod> timePlanningIntervals;
	
	/**
	 * This map is static, so every MainView instance shares it. It maps evaluation action codes to
	 * the access key checked before the action is offered.
	 */
	public static Map<Integer,AccessControlKey> evaluationActions = new HashMap<Integer,AccessControlKey> ();

}
