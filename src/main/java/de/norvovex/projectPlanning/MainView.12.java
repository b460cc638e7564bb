package de.norvovex.projectPlanning;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.SimpleBorderView;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.MultiCache;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.entity.adapter.snapshot.EmployeeSnapshotImpl;
import de.norvovex.entity.entities.EmployeeSnapshot;
import de.norvovex.entity.entities.Employees;
import de.norvovex.entity.entities.Jobs;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.GanttRelevantEntities;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Occupation;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectPlanning.access.ProjectPlanningAcl;
import de.norvovex.projectPlanning.config.EntityUtils;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.job.SplitJobCaller;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MainView extends SimpleBorderView implements ProjectPlanningConstants, ProjectTimingViewListener, SplitJobCaller, ExtendedActionListener, GanttRelevantEntities, ProjectPlanningAcl, ProjectPlanningCaptions {
	private Map<String, Entity> entitiesByRowKey = new HashMap<>();
	// Alle Projekte und deren Jobs in einer flachen Liste
	private List<Entity> flatList;
	// Wollen wir alle Mitarbeiter oder nur die Projekt-Mitarbeiter
	// sehen?
	private boolean showTeamOnly = false;
	// Wollen wir nur Mitarbeiter einer bestimmten Gruppe (Units) sehen?
	private boolean showUnitFilter = false;
	// Zum Abspeichern von Error-Logs
	private MemoryLog currentLog;
	// Merkt sich, welche Daten geändert wurden und speichert sie irgendwann in
	// der Datenbank
	private Set<Entity> changedEntities = new HashSet<>();
	private Map<String, String> suitableEmployees = new HashMap<>();
	private Set<Job> jobsForWorkLoad = new HashSet<>();
	// Die Auslastung je Job und Mitarbeiter
	private MultiCache workLoadsByJobAndEmployee = new MultiCache();
	// Flag dass signalisiert, dass Kalkulation schonmal durchgelaufen ist
	private boolean wasCalculated = false;
	private Map<SimpleCompoundKey, WorkLoadInfo> workloadCache = new HashMap<SimpleCompoundKey, WorkLoadInfo>();

	class SortableHashMap extends TreeMap<Integer, Map<String, Value>> {

		private static final long serialVersionUID = 1L;
		List<Integer> removeQueue = new ArrayList<>();

		public void addRemoveQueue(Integer key) {
			removeQueue.add(key);
		}

		public void clearRemoveQueue() {
			removeQueue.clear();
		}

		/**
		 * Nummeriert die Schlüssel fortlaufend neu und lässt dabei die
		 * Einträge der Remove-Queue weg
		 */
		public void reorderKeys() {

			if (size() == 0) {
				return;
			}

			// The copy is taken before clear() so the entries survive. Being a TreeMap, it is
			// iterated in ascending key order, so the relative order is kept. For keys 0,1,2,3
			// with 1 queued for removal, the result is 0,1,2, holding the former 0,2,3.
			Map<Integer, Map<String, Value>> m = new TreeMap<Integer, Map<String, Value>>(
					this);

			clear();
			int continousIndex = 0;
			Iterator i = m.keySet().iterator();
			while (i.hasNext()) {
				Object key = i.next();
				// The remove queue is not cleared here; callers reset it with clearRemoveQueue().
				if (!removeQueue.contains(key)) {
					this.put(new Integer(continousIndex++), m.get(key));
				}
			}
		}
	}
}
