package de.norvovex.projectPlanning;

import com.infodesire.v20.J;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CircleException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.format.ValueBasedFormat;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.ObjectUtils;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.gantt.chart.GanttCache;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.project.Unit;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.column.PlanningColumn;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainView
extends
SimpleBorderView
implements
ProjectPlanningConstants,
ProjectTimingViewListener,
SplitJobCaller,
ExtendedActionListener,
GanttRelevantEntities,
ProjectPlanningAcl,
ProjectPlanningCaptions
{

	private Map<String, Entity>				entitiesByRowKey				= new HashMap<>();
	private Map<Entity, DocumentValidity>	validitiesByEntity				= new HashMap<>();
	private Set<Project>					expandedProjects				= new HashSet<>();

}
