package de.norvovex.projectCreation;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.views.CompoundSpecFactory;
import com.infodesire.v20.datastore.views.DataViewService;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.base.SimpleMemoryLog;
import com.infodesire.v20.util.StringList;

import de.norvovex.calendar.Calendar;
import de.norvovex.project.Employee;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Creates a new project.
 */
public class ProjectCreator implements ProjectCreationConstants {

	/**
	 * Registries below are keyed by the item's name; each get(parent, name) returns the one entry
	 * per name and only re-parents an existing entry, so a name that appears twice yields a single
	 * object.
	 */
	protected Application application;
	protected Projectile projectile;
	private Datastore targetDatastore;
	protected Hashtable <String, ProjectLet> projects;
	private Hashtable <String, JobLet> jobs;
	private Hashtable <String, MilestoneLet> milestones;
	private Hashtable <String, ProjectTimingLet> timings;
	protected Hashtable <String, BudgetLet> budgets;
	protected Hashtable <String, TodoLet> todos;
	private Hashtable <String, String> occupationTable;
	private Hashtable <String, String> employeeTable;
	
	private Vector <JobLet> jobsInOriginalOrder;
			
	/**
	 * Starts at 2, the same value validityCheck sets for a structural error, so the creator counts
	 * as invalid until a check has run and lowered it.
	 */
	private byte validity = 2;
		
	private ProjectLet topProject;
	private boolean createEmptyProjects = false;
	private boolean onlyParentProject = false;
	
	/**
	 * Set in the constructor: a configured DefaultBeautifyDateOptions wins, else
	 * BeautifyBeginEndDates gives 1 or 0, and with no ProjectCreation customization at all the
	 * mode is 1.
	 */
	private byte beautifyBeginEndDatesMode;

	
	private Calendar calendar;

	private boolean createProcessesFromMsProjectTasks;
	private boolean importNumbers;

	private boolean addCompleteStructure = false;
	
	private boolean appendStructure = false;

	
	/**
	 * Translation lists hold "key=value" strings split at the first '=', so "a=b=c" maps a to
	 * "b=c"; entries without '=' or with a null string are skipped, and a repeated key keeps its
	 * last value.
	 */
	public ProjectCreator (Application application, Datastore targetDatastore, ValueList occupationTranslation, ValueList employeeTranslation) {
		this.application = application;
		this.targetDatastore = targetDatastore;
		projectile = (Projectile)application.getComponentOfType (Projectile.class);
		projects = new Hashtable <String, ProjectLet> ();
		jobs = new Hashtable <String, JobLet> ();
		milestones = new Hashtable <String, MilestoneLet> ();
		timings = new Hashtable <String, ProjectTimingLet> ();
		budgets = new Hashtable <String, BudgetLet> ();
		todos = new Hashtable <String, TodoLet> ();
		
		jobsInOriginalOrder = new Vector <JobLet> ();
		
		occupationTable = new Hashtable <String, String> ();
		if (occupationTranslation != null) {
			for (int i = 0; i < occupationTranslation.size(); i++) {
				String translation = occupationTranslation.get(i).stringValue ();
				if (translation != null && translation.indexOf("=") != -1) {
					String key = translation.substring (0, translation.indexOf("="));
					String value = translation.substring (translation.indexOf("=") + 1);
					occupationTable.put (key, value);
				}
			}
		}
		
		employeeTable = new Hashtable <String, String> ();
		if (employeeTranslation != null) {
			for (int i = 0; i < employeeTranslation.size(); i++) {
				String translation = employeeTranslation.get(i).stringValue ();
				if (translation != null && translation.indexOf("=") != -1) {
					String key = translation.substring (0, translation.indexOf("="));
					String value = translation.substring (translation.indexOf("=") + 1);
					employeeTable.put (key, value);
				}
			}
		}
		
		calendar = new Employee (projectile.getUser()).getCalendar ();
		
		Document config = projectile.getCustomization ("ProjectCreation");
		if (config != null) {
			if (config.hasValue ("DefaultBeautifyDateOptions") && J.notNull (config.getValue ("DefaultBeautifyDateOptions"))) {
				// The option is parsed as a byte, so a non-numeric or out-of-range setting throws
				// NumberFormatException from the constructor.
				beautifyBeginEndDatesMode = new Byte (config.stringValue ("DefaultBeautifyDateOptions")).byteValue ();
			} else { 
				if (config.hasValue  ("BeautifyBeginEndDates") && config.booleanValue ("BeautifyBeginEndDates")) {
					beautifyBeginEndDatesMode = 1;
				
				} else {
					beautifyBeginEndDatesMode = 0;
				}
			}
		} else {
			beautifyBeginEndDatesMode = 1;
		}
		
		if (config != null && config.hasValue ("ImportNumbers")) {
			setImportNumbers (config.booleanValue("ImportNumbers"));
		}

	}

	
	/**
	 * Copies the parent's field when forced or when the own value is null; actions are switched
	 * off around the write so the datastore does not react to the copied value.
	 */
	protected void setValue (Document document, String field, boolean force, Document parent, String parentField) {
		Value value = document.getValue (field);
		if (force || value.isNull ()) {
			disableActions ();
			document.setValue (field, parent.getValue (parentField));
			enableActions ();
		}
	}
	
	protected void setupComplete () {

		Enumeration instances;
		String label;
		
		instances = projects.keys ();
		while (instances.hasMoreElements()) {
			label = (String)instances.nextElement ();
			ProjectLet project = projects.get (label);
			project.prepareDown ();
		}
		
		instances = jobs.keys ();
		while (instances.hasMoreElements()) {
			label = (String)instances.nextElement ();
			JobLet job = jobs.get (label);
			job.prepare ();
		}
		
		instances = milestones.keys ();
		while (instances.hasMoreElements()) {
			label = (String)instances.nextElement ();
			MilestoneLet milestone = milestones.get (label);
			milestone.prepare ();
		}
		
		instances = budgets.keys ();
		while (instances.hasMoreElements()) {
			label = (String)instances.nextElement ();
			BudgetLet budget = budgets.get (label);
			budget.prepare ();
		}
		
		instances = todos.keys ();
		while (instances.hasMoreElements()) {
			label = (String)instances.nextElement ();
			TodoLet todo = todos.get (label);
			todo.prepare ();
		}
		
		instances = projects.keys ();
		while (instances.hasMoreElements()) {
			label = (String)instances.nextElement ();
			ProjectLet project = projects.get (label);
			project.prepareRunComplete ();
		}
	}
	
	/**
	 * The list of changed items is filled only when move is true; otherwise the empty list is
	 * returned.
	 */
	protected ValueList formDataCompleted (boolean move) {
		
		setupComplete ();
		
		ValueList changed = new ValueListImpl (application);
		ProjectLet topProject = getTopProject ();

		if (move) {
			topProject.prepareTime (changed);
		}
		
		return changed;
	}
	
	public ProjectLet getTopProject () {
		return topProject;
	}
	
	public void disableActions () {
		targetDatastore.activateActions (false);
	}
	
	public void enableActions () {
		targetDatastore.activateActions (true);
	}
	
	public JobLet getJob (String jobName) {
		
		if (jobName != null && jobs.containsKey (jobName)) {
			return jobs.get (jobName);
		} else {
			return null;
		}
	}
	
	public ProjectTimingLet getProjectTiming (String name) {
		
		return timings.get (name);
	}
	
	public MilestoneLet getMilestone (String jobName) {
		
		return milestones.get (jobName);
	}
	
	public ProjectLet getProject (String name) {
		
		if (name != null && projects.containsKey (name)) {
			return projects.get (name);
		} else {
			return null;
		}
	}
	
	public BudgetLet getBudget (String jobName) {
		
		return budgets.get (jobName);
	}
	
	public TodoLet getTodo (String todoName) {
		
		return todos.get (todoName);
	}
	
	/**
	 * Looks up a document whose key fields all equal fieldValue and returns the first hit, or null
	 * when none matches or the query throws; the exception is passed to the application instead of
	 * being raised.
	 */
	protected DocumentLink getLink (String documentType, String fieldValue) {
		
		try {
			DocumentTemplate template = application.getTemplate (documentType);
			
			Query q = Query.create (false, documentType);
			q.setSpecialProperty ("SQL_LoadAll", new Value (true));
			
			for (Integer keyIndex : template.getKeyIndexes()) {
				
				String keyName = template.getName (keyIndex);
				
				// Every key field gets the same value converted to that key's type, so this only
				// finds documents with a single key or with keys sharing one value.
				q.addQueryExpression (new QueryExpression (keyName, (byte) 0, new Value (fieldValue, template.getType (keyName))));

			}
			
			CollectionDocument allDocuments = application.performQuery (q);
			
			if (allDocuments.getDocumentCount () == 0) {
				
				return null;
			}
			
			return allDocuments.getDocumentLink (0);
			
		} catch (Exception ex) {
			
			application.handleException (ex);
			return null;
		}
	}
	
	/**
	 * A qualified name such as "Job.Description" is reduced to the part after the first dot before
	 * lookup.
	 */
	protected void setValue (Document document, String field, String newValue) {
		
		int dotIndex = field.indexOf ('.');
		
		if (dotIndex != -1) {
			
			field = field.substring (dotIndex + 1);
		}
		
		if (! document.hasValue (field)) {
			application.handleException (new NullPointerException ("Document doesn't have field " + field + ": " + document.debug (3)));
			return;
		}
		
		Value value = document.getValue (field);
		
		// 8: document link, 7: value list
		if (value.getType() == 8) {
			
			try {
				// The text is first tried as a link string; if it does not parse, it is taken as a
				// key value of the field's allowed document type and resolved by query, which may
				// leave the field null.
				document.setValue (field, new DocumentLink (newValue));
				
			} catch (MalformedDocumentLinkException ex) {
				
				DocumentField documentField = document.getField (field);
				String allowedDocumentType = documentField.getAllowedDocumentType ();
				document.setValue (field, getLink (allowedDocumentType, newValue));
			}

		} else {
			
			// For a list field the value is appended rather than replacing the content, so calling
			// this repeatedly collects several entries.
			if (value.getType() == 7) {
				
				ValueList collection = document.collectionValue (field);
				
				if (collection == null) {
					
					collection = new ValueListImpl ();
					document.setValue (field, collection);
				}
				
				collection.add (Value.create (newValue));
				
			} else {
			
				document.setValue (field, newValue);
			}
		}
	}
	
	/**
	 * The first project created with a null parent becomes the top project; a second one is only
	 * logged and then replaces it, and validityCheck reports this case.
	 */
	public ProjectLet getProject (String parent, String name) {
		
		ProjectLet project = getProject (name);
		
		if (project == null) {
			project = new ProjectLet (this, name, parent);
			projects.put (name, project);

			if (parent == null) {
			
				if (topProject != null) {
					application.log (new NullPointerException ("Already have topproject"));
				}
				
				topProject = project;
			}
		
		} else {
			project.setParent (parent);
		}
		
		return project;
	}
	
	
	
	public ProjectTimingLet getProjectTiming (String name, String jobA, String jobB) {
		
		ProjectTimingLet timing = timings.get (name);
		
		if (timing == null) {
			
			timing = new ProjectTimingLet (this, name, jobA, jobB);
			timings.put (name, timing);			
		
		} else {
			timing.setJobs (jobA, jobB);
		}
		
		return timing;
	}
	
	
	public JobLet getJob (String parent, String name) {
		
		JobLet job = getJob (name);
		
		if (job == null) {
			job = new JobLet (this, name, parent);
			jobs.put (name, job);
			
			// Keeps creation order, which the Hashtable does not; a later call for the same name
			// re-parents only and does not add it twice.
			jobsInOriginalOrder.add (job);
		
		} else {
			job.setParent (parent);
		}
		
		return job;
	}
	
	public MilestoneLet getMilestone (String parent, String name) {
		
		MilestoneLet project = getMilestone (name);
		
		if (project == null) {
			project = new MilestoneLet (this, name, parent);
			milestones.put (name, project);
		
		} else {
			project.setParent (parent);
		}
		
		return project;
	}
	
	public BudgetLet getBudget (String parent, String name) {
		
		BudgetLet project = getBudget (name);
		
		if (project == null) {
			project = new BudgetLet (this, name, parent);
			budgets.put (name, project);
		
		} else {
			project.setParent (parent);
		}
		
		return project;
	}
	
	public TodoLet getTodo (String parent, String name) {
		
		TodoLet todo = getTodo (name);
		
		if (todo == null) {
			todo = new TodoLet (this, name, parent);
			todos.put (name, todo);
		
		} else {
			todo.setParent (parent);
		}
		
		return todo;
	}
	
	

	/**
	 * True as soon as one project reports no jobs; false when there are no projects.
	 */
	protected boolean hasProjectsWithoutJobs () {
		
		Enumeration elements = projects.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			ProjectLet project = projects.get (label);
			if (! project.hasJobs ()) {
				return true;
			}
		}
		
		return false;
	}	
	
	protected String validityCheck () {
		
		validity = 0;
		
		StringList message = new StringList ("\n");
		
		Enumeration elements = projects.keys ();
		boolean hasTopProject = false;
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			ProjectLet project = projects.get (label);
			project.validate (message);
			
			ProjectLet parent = project.getParentObject ();
			
			if (parent == null) {
				if (hasTopProject) {
					message.add ("System   : " + application.getCaption ("ProjectCreator", "More than 1 TopProject:") + label);
					validity = 2;
				}
				
				hasTopProject = true;
			}
		}
		
		if (! hasTopProject) {
			message.add ("System   : " + application.getCaption ("ProjectCreator", "No TopProject Found"));
			validity = 2;
		}
		
		elements = jobs.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			JobLet job = jobs.get (label);
			job.validate (message);
			
			ProjectLet parent = job.getParentObject ();
			
			if (parent == null) {
				message.add ("System   : " + application.getCaption ("ProjectCreator", "Job without Project:") + label);
				validity = 2;
			}
		}
		
		elements = milestones.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			MilestoneLet milestone = milestones.get (label);
			milestone.validate (message);
			
			ProjectLet parent = milestone.getParentObject ();
			
			if (parent == null) {
				message.add ("System   : " + application.getCaption ("ProjectCreator", "Milestone without Project:") + label);
				validity = 2;
			}
		}
		
		elements = budgets.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			BudgetLet budget = budgets.get (label);
			budget.validate (message);
			
			ProjectLet parent = budget.getParentObject ();
			
			if (parent == null) {
				message.add ("System   : " + application.getCaption ("ProjectCreator", "Budget without Project:") + label);
				validity = 2;
			}
		}
		
		elements = timings.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			ProjectTimingLet timing = timings.get (label);
			timing.validate (message);
		}
		
		return message.toString ();
		
	}

	/**
	 * Runs the full check each time, so the result always reflects the current structure.
	 */
	public byte __getValidity () {
		validityCheck ();
		return validity;
	}
	
	public Hashtable getJobsWithoutOccupation () {
		Hashtable <String, String> data = new Hashtable <String, String> ();
		Enumeration elements = jobs.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			JobLet job = jobs.get (label);
			Document document = job.getDocument ();
			
			// Maps each job label to its Description when its Occupation link is missing.
			if (document.documentLinkValue ("Occupation") == null) {
				data.put (label, document.stringValue ("Description"));
			}
		}
			
		
		return data;
	}
	
	/**
	 * The order of the returned labels follows the Hashtable and is not stable; use
	 * getJobsInOriginalOrder when order matters.
	 */
	protected Vector getAllJobs () {
		Vector <String> allJobs = new Vector ();
		Enumeration elements = jobs.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			allJobs.add (label);
		}
		
		return allJobs;
	}

	protected Vector getJobsInOriginalOrder () {
		return jobsInOriginalOrder;
	}
	
	protected Vector getAllSubProjects () {
		Vector <String> allSubs = new Vector ();
		Enumeration elements = projects.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			allSubs.add (label);
		}
				
		return allSubs;		
	}
	
	/**
	 * Any failure during saving deletes everything this creator wrote and rethrows, so the target
	 * is not left with a half-created structure.
	 */
	protected void save () throws Exception {

		try {
			Document projectDoc = getTopProject().getDocument ();
			Project project = new Project (projectDoc);
			
			// Numbers and timings must be settled before process merging and access groups, and
			// saveAll must precede the change computation on the project.
			prepareSave ();
			
			if (createProcessesFromMsProjectTasks) {
				createProcessesFromMsProjectTasks ();
			}
			
			project.generateAccessGroups (null, projectDoc.documentLinkValue ("ParentProject"), false);
			
			saveAll ();
			
			if (getTopProject().isEmpty) {
				projectDoc.save (true);
				
			} else {
			
				try {
					// A DataNotFoundException from the change computation is only logged and the
					// save goes on; every other exception rolls back.
					project.hasChanged (true, true, projectile.getComputationCache (), true, true);
					
				} catch (Exception e) { 			
					if (! (e instanceof DataNotFoundException)) {
						deleteAll ();
						throw e;
					}
					
					application.log (e);
				}
			}
			
			/* Add childDoc link in parentDoc
			*
			*/
			
			if (projectDoc.documentLinkValue ("ParentProject")!=null) {
				DocumentLink parentProject=projectDoc.documentLinkValue ("ParentProject");
				Document parent = application.getDocument (parentProject, true);
				ValueList parentsChildren = parent.collectionValue ("Subprojects");
				DocumentLink linkHere=new DocumentLink (projectDoc);
				if (!parentsChildren.contains (Value.create(linkHere))) {
					parentsChildren.add (Value.create(linkHere));
					parent.save (true);
				}
			}
		} catch (Exception ex) {
			deleteAll ();
			throw ex;
		}
	}
	

	/**
	 * If another project already uses the top project's Number, a new Number is drawn; for a
	 * stored project its own record is excluded from that check. The Project key is always
	 * renumbered.
	 */
	private void prepareSave () throws Exception {
		
		Document topProject = getTopProject().getDocument();
		
		Value projectNumber = topProject.getValue ("Number");
		
		Query query = new Query ();
		query.setAccessControl (false);
		query.setDocumentType ("Project");
		query.add (Query.exp ("Number", "=", projectNumber));
		if (topProject.getState() != 0) {
			query.add (Query.exp ("Project", "!=", topProject.getValue ("Project")));
		}
		
		if (application.perform (query).getDocumentCount () > 0) {
			topProject.autoNumber ("Number");
		}
		
		topProject.autoNumber ("Project");
		
		getTopProject().prepareSave();

		Enumeration elements = timings.keys ();
		while (elements.hasMoreElements()) {
			String label = (String)elements.nextElement ();
			ProjectTimingLet timing = timings.get (label);
			timing.prepareSave ();
		}
		
	}
		
	private void saveAll () throws Exception {
	
		for (Object projectObject : projects.values()) {
			BobLet bobLet = (BobLet) projectObject;
			bobLet.save ();
		}
		
		for (Object jobObject : jobs.values()) {
			BobLet bobLet = (BobLet) jobObject;
			bobLet.save ();
		}
		
		for (Object milestoneObject : milestones.values()) {
			BobLet bobLet = (BobLet) milestoneObject;
			bobLet.save ();
		}
		
		for (Object budgetObject : budgets.values()) {
			BobLet bobLet = (BobLet) budgetObject;
			bobLet.save ();
		}
		
		for (Object timingObject : timings.values()) {
			BobLet bobLet = (BobLet) timingObject;
			bobLet.save ();
		}
		
		for (Object todoObject : todos.values()) {
			TodoLet bobLet = (TodoLet) todoObject;
			bobLet.save ();
		}
	}
	
	
	protected void deleteAll () {
	
		for (Object projectObject : projects.values()) {
			BobLet bobLet = (BobLet) projectObject;
			bobLet.delete ();
		}
		
		for (Object jobObject : jobs.values()) {
			BobLet bobLet = (BobLet) jobObject;
			bobLet.delete ();
		}
		
		for (Object milestoneObject : milestones.values()) {
			BobLet bobLet = (BobLet) milestoneObject;
			bobLet.delete ();
		}
		
		for (Object budgetObject : budgets.values()) {
			BobLet bobLet = (BobLet) budgetObject;
			bobLet.delete ();
		}
		
		for (Object timingObject : timings.values()) {
			BobLet bobLet = (BobLet) timingObject;
			bobLet.delete ();
		}
		
		for (Object todoObject : todos.values()) {
			BobLet bobLet = (BobLet) todoObject;
			bobLet.delete ();
		}
	}
	
	/**
	 * Draws auto numbers for every field marked AutoNumber, never for CostUnit or ExportId. With
	 * importNumbers set, the imported Number of a non-job and the imported ProcessNumber of a job
	 * are kept.
	 */
	protected void autonumbers (Document document) throws Exception {
		
		try {
			for (int i=0; i < document.size(); i++) {
				
				Value autoNumber = document.getProperty (i, "AutoNumber");
				
				if (autoNumber != null && ! autoNumber.isNull ()) {
					
					String fieldName = document.getName (i);

					if (! (fieldName.equals ("CostUnit") || fieldName.equals ("ExportId"))) {
					
						// when importing numbers, keep the imported Number of non-jobs and ProcessNumber of jobs
						if (! importNumbers || (! (! document.getType ().equals ("Job") && fieldName.equals ("Number")) && ! (document.getType ().equals ("Job") && fieldName.equals ("ProcessNumber")))) {

							document.autoNumber (i);
						}
					}
				
				}
			}
			
			// ProjectLevel is recomputed from the hierarchy so it fits the position of the new
			// project.
			if (document.getType ().equals ("Project") && document.hasValue ("ProjectLevel")) {
				
				Project projectUtil = new Project(document);
				int level = projectUtil.getProjectLevel ();
				document.setValue ("ProjectLevel", level);
			}
			
			if (document.getType().equals("Job") && DataViewServiceImpl.isGloballyActive()) {
				
				DataViewService dataViewService = new DataViewServiceImpl(application, new CompoundSpecFactory(application));
				
				dataViewService.calculateViewFields(document); 
				
			}

				
			
			
		} catch (Exception ex) {
			application.log (ex);
			throw ex;
		}
		
	}
	
	protected void moveStructure (int type, int amount) {
	
		Enumeration elements;
		String label;

		elements = projects.keys ();
		while (elements.hasMoreElements()) {
			label = (String)elements.nextElement ();
			ProjectLet project = projects.get (label);
			project.move (type, amount);
		}
		
		elements = jobs.keys ();
		while (elements.hasMoreElements()) {
			label = (String)elements.nextElement ();
			JobLet job = jobs.get (label);
			job.move (type, amount);
		}
		
		
		elements = milestones.keys ();
		while (elements.hasMoreElements()) {
			label = (String)elements.nextElement ();
			MilestoneLet milestone = milestones.get (label);
			milestone.move (type, amount);
		}
		
		
		elements = budgets.keys ();
		while (elements.hasMoreElements()) {
			label = (String)elements.nextElement ();
			BudgetLet budget = budgets.get (label);
			budget.move (type, amount);	
		}

		elements = todos.keys ();
		while (elements.hasMoreElements()) {
			label = (String)elements.nextElement ();
			TodoLet todo = todos.get (label);
			todo.move (type, amount);
		}
		
		ValueList changed = new ValueListImpl (application);
		ProjectLet topProject = getTopProject ();
		topProject.prepareTime (changed);
		
	}
	
	/**
	 * @return the validity of the default values relative to the sheet design.
	 */
	public Validity getParameterValidity () {
        
		// Validity is reset and then taken from the top document's validation only when that
		// reports a non-zero code.
		validity = 0;
        
        ProjectLet topProject = getTopProject ();
        
        Document topDocument = topProject.getDocument ();
        
        topDocument.validate ();
        
        DocumentValidity topValidity = topDocument.getValidity ();
        
        MemoryLog message = new SimpleMemoryLog (application);
        
        topProject.validateTimes (message);
        
        if (topValidity != null) {
        	topValidity.log (message, topDocument);

        	if (validity == 0) {
        		if (topValidity.getValidity() != 0) {

        			validity = topValidity.getValidity ();
        		}
        	}
        } 

        return new Validity (validity, message.toString ());
	}

    
    /** Couples a validity code and a message.
    */
    public class Validity {
    	public byte validity;
    	public String message;
    	
    	public Validity (byte code, String message) {
    		this.validity = code;
    		this.message = message;
    	}
    }
    
	

	public byte getBeautifyBeginEndDatesMode () {
		return beautifyBeginEndDatesMode;
	}
	
	/**
	 * A null value switches beautifying off (mode 0); any other value is narrowed to a byte, so
	 * 300 becomes 44.
	 */
	public void setBeautifyBeginEndDatesMode (Value value) {
		if (value.isNull ()) {
			beautifyBeginEndDatesMode = 0;
		
		} else {
			beautifyBeginEndDatesMode = (byte) value.intValue ();
		}
	}
	
	
	public Datastore getTargetDatastore () {
		return targetDatastore;
	}
		
	public Application getApplication () {
		return application;
	}
	
	public Projectile getProjectile () {
		return projectile;
	}
	
	public Calendar getCalendar () {
		return calendar;
	}
	
	public String getEmployee (String key) {
		 return employeeTable.get (key);
	}
	
	public String getOccupation (String key) {
		 return occupationTable.get (key);
	}
	
	public byte _getValidity () {
		return validity;
	}
	
	public void setValidity (byte validity) {
		this.validity = validity;
	}
	
	public boolean getCreateEmptyProjects () {
		return createEmptyProjects;
	}
	
	public void setCreateEmptyProjects (boolean createEmptyProjects) {
		this.createEmptyProjects = createEmptyProjects;
	}
	
	public boolean getCreateProcessesFromMsProjectTasks () {
		return createProcessesFromMsProjectTasks;
	}
	
	public void setCreateProcessesFromMsProjectTasks (boolean createProcessesFromMsProjectTasks) {
		this.createProcessesFromMsProjectTasks = createProcessesFromMsProjectTasks;
	}
	
	/**
	 * Groups job documents by MSProjectId. A job joins an existing group only if its Occupation
	 * equals the first member's and no member has the same Employee; otherwise it stays out of
	 * every group. Jobs without an id share the null key and are grouped the same way.
	 */
	private void createProcessesFromMsProjectTasks () {
		
		Map <String, List> jobListsByMsProjectId = new HashMap <String, List> ();
		
		for (Object jobLetObject : jobs.values()) {
			JobLet jobLet = (JobLet) jobLetObject;
			for (int d=0; d < jobLet.getDocumentCount(); d++) {
				Document jobDocument = jobLet.getDocument(d);
				String msProjectId = jobDocument.stringValue ("MSProjectId");
				
				List jobList = jobListsByMsProjectId.get (msProjectId);
				if (jobList != null) {

					boolean testsOk = true;
					Document jobDocument0 = (Document) jobList.get(0);
					if (! jobDocument.getValue ("Occupation").equals (jobDocument0.getValue ("Occupation"))) {
						testsOk = false;
					}
					
					for (int j=0; j < jobList.size(); j++) {
						Document jobDocumentX = (Document) jobList.get(j);
						if (jobDocument.getValue ("Employee").equals (jobDocumentX.getValue ("Employee"))) {
							testsOk = false;
							break;
						}
					}
					
					if (testsOk) {
						jobList.add (jobDocument);
					}
				
				} else {
					
					jobList = new ArrayList ();
					jobListsByMsProjectId.put (msProjectId, jobList);
					jobList.add (jobDocument);
				}
			}
		}
		
		for (Object listObject : jobListsByMsProjectId.values()) {
			/* This list contains 1+ jobs. Those with a common ProcessNumber+ProcessId we define as being
			*  in the same process.
			* */
			List jobList = (List) listObject;
			if (jobList.size () > 1) {
				
				// Every further member takes ProcessNumber and ProcessId from the first member,
				// which joins them into one process.
				Document job0 = (Document) jobList.get(0);
				for (int j=1; j < jobList.size(); j++) {
					Document jobX = (Document) jobList.get(j);
					jobX.setValue ("ProcessNumber", job0.getValue ("ProcessNumber"));
					jobX.setValue ("ProcessId", job0.getValue ("ProcessId"));
				}
			}
		}
	}
	
	public boolean getImportNumbers () {
		return importNumbers;
	}
	
	public void setImportNumbers (boolean importNumbers) {
		this.importNumbers = importNumbers;
	}
	
	/**
	 * Fails with NullPointerException when no top project has been created yet.
	 */
	public String debug () {
		return topProject.debug();
	}
	
	public void setOnlyParentProject (boolean onlyParentProject) {
		this.onlyParentProject = onlyParentProject;
	}
	
	public boolean getOnlyParentProject () {
		return onlyParentProject;
	}
	
	public boolean getAddCompleteStructure () {
		return addCompleteStructure;
	}
	
	public void setAddCompleteStructure (boolean addCompleteStructure) {
		this.addCompleteStructure = addCompleteStructure;
	}
	
	public boolean getAppendStructure () {
		return appendStructure;
	}
	
	public void setAppendStructure (boolean appendStructure) {
		this.appendStructure = appendStructure;
	}

}
