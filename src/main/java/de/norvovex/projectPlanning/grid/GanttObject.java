package de.norvovex.projectPlanning.grid;

import com.infodesire.v20.ajax.json.JSONArray;
import com.infodesire.v20.ajax.json.JSONException;
import com.infodesire.v20.ajax.json.JSONObject;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.userpref.UserPreferences;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.util.CalendarUtils;
import de.norvovex.projectPlanning.gui5.Config;
import de.norvovex.projectile.Projectile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Base of the grid models behind the Gantt planning table of a project: it holds what every grid
 * needs (the application, the Projectile component, the planning view config, the date format of
 * the client and the order of row numbers) and keeps the grid's settings in the user preferences
 * under its prefix. The subclasses answer the client's requests: rows as JSON, edits, columns,
 * charts.
 */
public abstract class GanttObject {

	protected Application application;
	/** The planning view config of the user (view modes, columns). */
	protected Config config;
	/**
	 * Orders row numbers: runs of digits by their value ("2" before "10"), everything else by its
	 * characters.
	 */
	protected Comparator<String> comparator = GanttObject::compareNumbers;
	/** Dates as the client sends and reads them, "yyyy-MM-dd". */
	protected DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	protected Projectile projectile;

	/**
	 * The grid's project; its Filiale picks the calendar of getWorkingDayHours.
	 */
	private Document document;
	private String userPrefPrefix;

	/**
	 * A grid of the document (a project); its settings are kept in the user preferences under keys
	 * starting with userPrefPrefix.
	 */
	public GanttObject(
		Document document,
		String userPrefPrefix) {
		
		this.document = document;
		this.userPrefPrefix = userPrefPrefix;
		// The application is taken from the document, so the document must not be null.
		this.application = document.getApplication();
		// Looked up once per grid, not per request.
		this.projectile = application.getComponentOfType(Projectile.class);
		this.config = new Config(application);
	}
	
	/** Whether the user may create documents in the field of the grid's document. */
	public abstract boolean allowCreationOf(String fieldName);
	
	/** Keeps an edit of the client (JSON) until the next save. */
	public abstract void cacheChange(String data);
	
	/** Called when the client closes the grid; false keeps it open. */
	public abstract boolean close();
	
	/** The rows and timings of the grid as JSON; reload drops the edits not saved yet. */
	public abstract JSONObject create(boolean reload);
	
	/** The zones (e.g. absences) between the dates (client format) as JSON. */
	public abstract JSONArray createZones(String start, String end);
	
	/**
	 * Whether the user may open the chart of the number.
	 */
	public abstract boolean getAccess(int chart);
	
	/**
	 * Whether the user may perform the named action.
	 */
	public abstract boolean getAccess(String action);
	
	/**
	 * The absences of the employees between start and end as zones of the rows: an absence day of
	 * an employee is a zone of each job row of the employee and of each process row whose only job
	 * is the employee's. A zone holds the row id ("J_" or "E_" and the entity id), the day (client
	 * format), the text and whether only half the day is absent.
	 */
	protected JSONArray fillObjectZone(
		EntityList<Entity> entities,
		List<Employee> employees,
		Date start,
		Date end) throws JSONException {
		
		JSONArray jZones = new JSONArray();
		// Localized once and shared by all zones.
		String text = Loc.name("Away").toString(application);
		for(Employee employee : employees) {
			// Each absence is matched against every row: employees times absences times rows
			// checks.
			for(WorkingTime absence : employee.findAbsences(start, end).values()) {
				for(Entity entity : entities) {
					Job job = null;
					String id = null;
					if(entity.getEntityType() == EntityType.JOB) {
						job = (Job) entity;
						id = "J_" + entity.getId();
					} else if(entity.getEntityType() == EntityType.PROCESS
						&& ((Process) entity).getJobs().size() == 1) {
						job = ((Process) entity).getJobs().get(0);
						id = "E_" + entity.getId();
					}
					// equals is called on the employee, so a job without an employee never
					// matches.
					if(job != null && employee.equals(job.getEmployee())) {
						JSONObject jZone = new JSONObject();
						jZone.put("id", id);
						jZone.put("date", formatter.format(absence.getDate()));
						jZone.put("text", text);
						// True only for a half-day absence; any other mode marks the whole day.
						jZone.put("half", absence.getMode() == WorkingTimeMode.HALF_DAY);
						jZones.put(jZone);
					}
				}
			}
		}
		return jZones;
	}
	
	/** The keys of all columns as a script array. */
	public abstract String getAllColumns();
	
	/** The column definitions of the client as script text. */
	public abstract String getColumns();
	
	/** The end of the grid's span in the client format. */
	public abstract String getEnd();
	
	/** The job fields a process row takes over, as a script array. */
	public abstract String getInheritJobFields();
	
	/** The keys of the job columns shown in process rows, as a script array. */
	public abstract String getJobColumnsInProcess();
	
	/** The captions of the columns as script text. */
	public abstract String getNames();
	
	/** Whether the grid offers the special feature. */
	public abstract boolean getSpecial(String feature);
	
	/** The start of the grid's span in the client format. */
	public abstract String getStart();
	
	/** The current user's preferences, where the grid keeps its settings. */
	protected UserPreferences getUserPreferences() {
		// Fetched on each call rather than kept in the grid.
		return application.getComponentOfType(UserPreferences.class);
	}
	
	/** The start of the keys the grid's settings have in the user preferences. */
	protected String getUserPrefPrefix() {
		return userPrefPrefix;
	}
	
	/** The menu items of the view modes as script text. */
	public abstract String getViewModes();
	
	/** The look (colours) the grid's messages are shown in. */
	protected VisualConfig getVisual() {
		return VisualConfig.getInstance(application);
	}
	
	/**
	 * The hours of a working day in the calendar of the document's branch; when the branch has no
	 * calendar and useStandard is set, in the standard calendar. 0 when there is no such calendar.
	 */
	protected double getWorkingDayHours(boolean useStandard) {
		// A document without Filiale passes null as the branch.
		String filiale = document.hasValue("Filiale") ? document.stringValue("Filiale") : null;
		Calendar calendar = CalendarUtils.getCalendar(filiale, application, useStandard);
		// With no calendar this is 0, so dividing by it needs a check first.
		return calendar == null ? 0 : calendar.getWorkingHoursDay();
	}
	
	/** Shows the chart of the type over the grid's span. */
	public abstract void performChart(int chartType);
	
	/** Stores the edited rows and timings the client sends (JSON). */
	public abstract void save(String data);
	
	/**
	 * Keeps the client's settings of the grid (JSON: view mode, menu switches) for the user, under
	 * the key "configuration" after the prefix.
	 */
	public void setConfig(String config) {
		// Stored as one string, e.g. prefix "P_" gives the key "P_configuration"; a later call
		// replaces it.
		getUserPreferences().set(userPrefPrefix + "configuration", new Value(config));
	}
	
	/** Whether the grid is shown. */
	public abstract boolean show();
	
	/** Asks for the period of the chart in a dialog of the view, then shows the chart. */
	public abstract void showChartDialogue(View view, int chartID, Application application);
	
	/**
	 * Compares two numbers: runs of digits by their value, other characters one by one; null comes
	 * first.
	 */
	private static int compareNumbers(String one, String other) {
		// Null sorts before any text, and two nulls are equal.
		if(one == null || other == null)
			return one == null ? (other == null ? 0 : -1) : 1;
		// i and j may drift apart, since digit runs of different length ("007" and "7") end at
		// different positions.
		int i = 0;
		int j = 0;
		while(i < one.length() && j < other.length()) {
			char a = one.charAt(i);
			char b = other.charAt(j);
			// Digits compare as numbers only when both sides have one here. A digit against a
			// letter compares by char code, e.g. '1' before 'A'.
			if(Character.isDigit(a) && Character.isDigit(b)) {
				int endOne = i;
				while(endOne < one.length() && Character.isDigit(one.charAt(endOne)))
					endOne++;
				int endOther = j;
				while(endOther < other.length() && Character.isDigit(other.charAt(endOther)))
					endOther++;
				// BigInteger lets runs longer than a long still compare. E.g. "A9" against "A10"
				// compares 9 with 10 and gives -1.
				int order = new java.math.BigInteger(one.substring(i, endOne)).compareTo(
					new java.math.BigInteger(other.substring(j, endOther)));
				if(order != 0)
					return order;
				// Equal values go on after both runs, e.g. "2a" against "02b" reaches 'a' against
				// 'b'.
				i = endOne;
				j = endOther;
			} else {
				// Other characters compare by UTF-16 code, so case matters: "B" comes before "a".
				if(a != b)
					return a < b ? -1 : 1;
				i++;
				j++;
			}
		}
		// One side ran out, and the one with fewer characters left comes first, e.g. "1" before
		// "1.2".
		if(one.length() - i != other.length() - j)
			return (one.length() - i) < (other.length() - j) ? -1 : 1;
		// equal by value ("01" and "1"): the texts decide, so different numbers stay apart
		return one.compareTo(other);
	}
}
