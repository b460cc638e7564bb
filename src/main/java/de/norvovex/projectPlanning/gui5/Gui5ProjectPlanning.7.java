package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.background.BackgroundUtils;
import com.infodesire.v20.background.Execution;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.protocol.Reply;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.report.simple.SimpleReport;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.SimpleCompoundComparable;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.MilestoneDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.CalculateTask;
import de.norvovex.projectPlanning.CalculationProtocol;
import de.norvovex.projectPlanning.ConfigurationUtils;
import de.norvovex.projectPlanning.PlanViewConfiguration;
import de.norvovex.projectile.Projectile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Gui5ProjectPlanning extends TreeView {

	private enum MenuOption {

		ShowWorkload("menu", "workload"),
		ShowAbstractEmployees("menu", "loadAbstract"),
		ShowSuitableEmployees("menu", "suitableemployees"),
		ExpandAll("menu", "expandAll"),
		MovePlanning("menu", "movePlanning"),
		ShowProtocol("menu", "showProtocol");

		String category;
		String name;

		MenuOption(String category, String name) {
			this.category = category;
			this.name = name;
		}

		public String getOption() {
			return category + "." + name;
		}

		public static boolean isEmployeeOption(String option) {
			return option != null && (option.equals(ShowAbstractEmployees.getOption()) || option.equals(ShowSuitableEmployees.getOption()) || option.equals(ShowWorkload.getOption()));
		}

	}

	private Map<Gui5Ref, Map<Gui5Ref, Timing>> timings = new HashMap<Gui5Ref, Map<Gui5Ref, Timing>>();
	private Map<Gui5Ref, Map<Gui5Ref, Timing>> removedTimings = new HashMap<Gui5Ref, Map<Gui5Ref, Timing>>();

	private byte saveMode = 0;

	class RemoveEvent extends Undo.Event {

		private Gui5EnabledView parentView;
		private Gui5EnabledView view;

		public RemoveEvent(Gui5EnabledView view, Gui5EnabledView parentView) {
			this.view = view;
			this.parentView = parentView;
		}

		@Override
		void undo() {
			Gui5ProjectPlanning.this.addEntry(parentView, view);
			Gui5ProjectPlanning.this.restoreEntry(view);
			Gui5ProjectPlanning.this.reload(parentView);
		}

		@Override
		void redo() {
			Gui5ProjectPlanning.this.removeEntry(view, parentView);
			Gui5ProjectPlanning.this.reload(parentView);
		}
		
		@Override
		String debug() {
			return "'" + view.getRef() + "' removed from '" + parentView.getRef() + "'";
		}

	}
}
