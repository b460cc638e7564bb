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
	
	private DocumentEntityFactory entityFactory;
	private Map<Entity, DocumentValidity> validitiesByEntity = new HashMap<Entity, DocumentValidity>();
	private Project topProject;
	private PlanViewConfiguration configuration = ConfigurationUtils.createDefaultConfiguration();
	/**
	 * This is an index into the "DateRanges" collection, which holds 1 to 21.
	 */
	private byte dateRangeSelection = 14;
	private Date dateRangeStart, dateRangeEnd;
	private List<TimePeriod> timePlanningIntervals;
	private TimeInterval timePlanningIntervalsType;
	private DateFormat intervalDateFormat;
	private MemoryLog currentLog;
	
	/**
	 * This map is static, so every MainView instance shares it. It maps evaluation action codes to
	 * the access key checked before the action is offered.
	 */
	public static Map<Integer,AccessControlKey> evaluationActions = new HashMap<Integer,AccessControlKey> ();

	private DocumentTemplate projectTemplate;
	private boolean applyEmployeeRestrictions;
	
	/**
	 * Applies timing edits made in the table and returns true when anything was saved, so the
	 * caller knows to reload. Checkbox mode builds the cross product of sources and targets, while
	 * the other modes apply the given added and removed sets.
	 */
	private boolean updateModel_Timings(
			Set<Entity> timingSources, 
			Set<Entity> timingTargets, 
			Set<ProjectTiming> addedTimings,
			Set<ProjectTiming> removedTimings) throws ApplicationException, DatastoreException {
		
		boolean reloadData = false;
		if (configuration.getTimingEditMode() == TimingEditMode.CHECKBOXES) {
			
			String order = document.stringValue("Order");
			// With no order selected, checkbox mode creates no timings at all and returns false.
			if (order != null) {
				// A source that is also a target would produce a timing from an entity to itself.
				// The whole update is rejected before anything is created or saved.
				for (Entity source : timingSources) {
					if (timingTargets.contains(source)) {
						String entityCaption = source.getCaption (true);
						LocalizedString message = new LocalizedString(
								"Error", "Could not create ProjectTimings: entity was set both source and target: '$0'", 
								entityCaption);
						throw new ApplicationException (message);
					}
				}
				
				EntityCache entityCache = ComputationCache.getInstance(application).getEntityCache();
				
				for (Entity sourceEntity : timingSources) {
					Linkable source = null;
					// A job cannot be linked directly: timings connect its process. Any non-job
					// entity is cast to Linkable, so it must already be a process or milestone.
					if (sourceEntity.getEntityType() == EntityType.JOB) {
						source = ((Job) sourceEntity).getProcess();
					} else {
						source = (Linkable) sourceEntity;
					}
					for (Entity targetEntity : timingTargets) {
						Linkable target = null;
						if (targetEntity.getEntityType() == EntityType.JOB) {
							target = ((Job) targetEntity).getProcess();
						} else {
							target = (Linkable) targetEntity;
						}
						
						de.norvovex.pmkernel.ProjectTiming timing;
						timing = (ProjectTiming)entityFactory.create(EntityType.PROJECT_TIMING);
						timing.setSource(source);
						timing.setTarget(target);
						EntityAddress timingAddress = new EntityAddress(timing);
						
						EntityList outgoing = null;
						// Sources that are not processes are treated as milestones, and the cast
						// fails for any other Linkable type.
						if (source.getEntityType() == EntityType.PROCESS) {
							outgoing = ((de.norvovex.pmkernel.Process) source).getOutgoingTimings(entityCache);
						} else {
							outgoing = ((Milestone) source).getOutgoingTimings(entityCache);
						}
						// If a timing with the same address already exists among the source's
						// outgoing timings, that instance is reused instead of the fresh one. This
						// keeps a re-ticked checkbox from creating a duplicate link.
						int index = de.norvovex.pmkernel.util.EntityUtils.find(outgoing, timingAddress);
						if (index != -1) {
							timing = (ProjectTiming) outgoing.getEntity(index);
						}
						
						// Every matched or newly created timing is stamped with the order from the
						// "Order" field, so re-saving an existing timing only moves it to the
						// current order.
						timing.setProjectOrder(order);
						DocumentValidity validity = timing.checkValid();
						// Validity 0 means valid. Any other value is logged and recorded against
						// the entity shown in the table, but only values below 2 still allow
						// saving, so 1 saves with a warning while 2 and above block the save.
						if (validity != null && validity.getValidity() != 0) {
							DocumentTemplate template = application.getTemplate("ProjectTiming");
							currentLog.logAll(validity.createLog(template, application));
							Entity errorEntity = source;
							// In job mode the table shows jobs rather than processes, so the error
							// is attached to the process's first job. The process must have at
							// least one job or getEntity(0) has nothing to return.
							if (errorEntity.getEntityType() == EntityType.PROCESS && configuration.getJobMode()) {
								errorEntity = ((de.norvovex.pmkernel.Process)errorEntity).getJobs().getEntity(0);
							}
							validitiesByEntity.put(errorEntity, validity);
						}
						if (validity == null || validity.getValidity() < 2) {
							timing.save();
							reloadData = true;
						}
					}
				}
			}
		} else {
			for (ProjectTiming projectTiming : removedTimings) {
				// A timing present in both sets was edited rather than removed, so it is kept and
				// re-saved by the loop below.
				if (!addedTimings.contains(projectTiming)) {
					projectTiming.remove();
				}
			}
			for (ProjectTiming projectTiming : addedTimings) {
				DocumentValidity validity = projectTiming.checkValid();
				if (validity != null && validity.getValidity() != 0) {
					DocumentTemplate template = application.getTemplate("ProjectTiming");
					currentLog.logAll(validity.createLog(template, application));
					// In predecessor mode the row being edited is the target of the timing, and in
					// successor mode it is the source. The error is shown on that row.
					Entity errorEntity = 
						configuration.getTimingEditMode() == TimingEditMode.PREDECESSORS ? projectTiming.getTarget() : projectTiming.getSource();
					if (errorEntity.getEntityType() == EntityType.PROCESS && configuration.getJobMode()) {
						errorEntity = ((de.norvovex.pmkernel.Process)errorEntity).getJobs().getEntity(0);
					}
					validitiesByEntity.put(errorEntity, validity);						
				}
				boolean isOk = validity == null || validity.getValidity() < 2;
				if (isOk) {
					try {
						projectTiming.save();
					} catch (DatastoreException ex) {
						de.norvovex.pmkernel.ProjectTiming changedProjectTiming;
						changedProjectTiming = new ProjectTimingDocument(projectTiming.getSource(), projectTiming.getTarget(), application.getDefaultDatastore());	
						changedProjectTiming.setProjectOrder(projectTiming.getProjectOrder());
						changedProjectTiming.setDaysPerWeek(projectTiming.getDaysPerWeek());
						changedProjectTiming.setMaxTime(projectTiming.getMaxTime());
						changedProjectTiming.setMinTime(projectTiming.getMinTime());
						changedProjectTiming.setNote(projectTiming.getNote());
						changedProjectTiming.save();						
					}
					reloadData = true;
				}
			}				
		}
		
		return reloadData;
		
	}
	
	private void installTools_Gantt (TableComponent tools) {
		// Geometry walks cells left to right. The skipped cells put the order caption above the
		// order field on the next line.
		Geometry g = new Geometry (1, 1, -1, 0);

		addLabel(g = g.next(), application.getCaption("ProjectPlanning", "ProjectTimePeriod"), tools);
		g = g.next().next().next();
		addLabel(g = g.next(), application.getCaption("Document", "ProjectOrder"), tools);

		g = g.newLine().move(-1, 0);
		addField(g = g.next(), "Begin", tools);
		addLabel(g = g.next(), " - ", tools);
		addField(g = g.next(), "End", tools);

		addSpace(g = g.next(), tools).setWidth("20");

		addField(g = g.next(), "Order", tools);
		
		addSpace(g = g.next(), tools).setWidth("20");
	}

	private void installTools_TimePlanning (TableComponent tools) {
		Geometry g = new Geometry (1, 1, -1, 0);

		addLabel(g = g.next(), application.getCaption("ProjectPlanning", "DateRange"), tools);
		// The five skipped cells line up the detail-level caption above its field on the next
		// line.
		g = g.next().next().next().next().next();
		addLabel(g = g.next(), application.getCaption("ProjectPlanning", "DetailLevel"), tools);
		
		g = g.newLine().move(-1, 0);
		addField(g = g.next(), "DateRangeSelection", tools);
		addSpace(g = g.next(), tools).setWidth("20");
		addField(g = g.next(), "DateRangeStart", tools);
		addLabel(g = g.next(), " - ", tools);
		addField(g = g.next(), "DateRangeEnd", tools);

		addSpace(g = g.next(), tools).setWidth("20");
		
		addField(g = g.next(), "DetailLevel", tools);
		
	}
	
	public byte getDateRangeSelection() {
		return dateRangeSelection;
	}
	
	public void setDateRangeSelection(byte dateRangeSelection) {
		this.dateRangeSelection = dateRangeSelection;
		// The document value exists only after installToolValues has run in time-planning mode.
		// Before that, only the field is updated.
		if (document.hasValue("DateRangeSelection")) {
			document.setValue("DateRangeSelection", dateRangeSelection);
		}
		
	}
	
	public Date getDateRangeStart() {
		return dateRangeStart;
	}
	
	public void setDateRangeStart(Date dateRangeStart) {
		// This keeps the field and the toolbar value in step. It is skipped when the value was
		// never installed.
		this.dateRangeStart = dateRangeStart;
		if (document.hasValue("DateRangeStart")) {
			document.setValue("DateRangeStart", new Value(dateRangeStart));
		}
		
	}
	
	public Date getDateRangeEnd() {
		return dateRangeEnd;
	}
	
	public void setDateRangeEnd(Date dateRangeEnd) {
		this.dateRangeEnd = dateRangeEnd;
		if (document.hasValue("DateRangeEnd")) {
			document.setValue("DateRangeEnd", new Value(dateRangeEnd));
		}
		
	}
	
	private void setupCollections () {
		String name;
		ValueList collection;
		
		name = "ProjectPlanningViewModes";
		collection = new ValueListImpl ();
		collection.add (Value.create (0));
		collection.add (Value.create (1));
		application.getCollectionManager().put(name, collection);
		
		name = "DateRanges";
		collection = new ValueListImpl ();
		
		collection.add(Value.create(1));
		collection.add(Value.create(2));
		collection.add(Value.create(3));
		collection.add(Value.create(4));
		collection.add(Value.create(5));
		collection.add(Value.create(6));
		collection.add(Value.create(7));
		collection.add(Value.create(8));
		collection.add(Value.create(9));
		collection.add(Value.create(10));
		collection.add(Value.create(11));
		collection.add(Value.create(12));
		collection.add(Value.create(13));
		collection.add(Value.create(14));
		collection.add(Value.create(15));
		collection.add(Value.create(16));
		collection.add(Value.create(17));
		collection.add(Value.create(18));
		collection.add(Value.create(19));
		collection.add(Value.create(20));
		collection.add(Value.create(21));
				
		application.getCollectionManager().put(name, collection);

		name = "DateDetailLevels";
		collection = new ValueListImpl ();
		collection.add (Value.create (1));
		collection.add (Value.create (2));
		collection.add (Value.create (3));
		collection.add (Value.create (4));
		collection.add (Value.create (5));
		application.getCollectionManager().put(name, collection);
		
		name = "ProjectPlanningColumns";
		collection = new ValueListImpl ();
		collection.add (Value.create ("EntityTypeIcon"));
		collection.add (Value.create ("FixedField"));
		collection.add (Value.create ("NumberField"));
		collection.add (Value.create ("DescriptionField"));
		collection.add (Value.create ("EstimatedTimeField"));
		collection.add (Value.create ("BeginDatePlanningField"));
		collection.add (Value.create ("EndDatePlanningField"));
		collection.add (Value.create ("ProjectField"));
		collection.add (Value.create ("EmployeeField"));
		collection.add (Value.create ("PhaseField"));
		collection.add (Value.create ("PriorityField"));
		collection.add (Value.create ("ExternalField"));
		collection.add (Value.create ("AutoReleaseForTTField"));
		collection.add (Value.create ("ResourceField"));
		collection.add (Value.create ("ProbabilityField"));
		collection.add (Value.create ("ProgressCalculationField"));
		application.getCollectionManager().put(name, collection);
		
		name = "ProjectPlanningEntityTypes";
		collection = new ValueListImpl ();
		// This cast requires the top project to be document based. Entity types the project
		// document does not allow to be created are left out of the choice list.
		Document projectDoc = ((ProjectDocument)topProject).getDocument ();
		if (View.allowCreationOf(projectDoc, "Subprojects")) {
			collection.add (Value.create (EntityType.PROJECT.toString()));
		}
		if (View.allowCreationOf(projectDoc, "Processes") || View.allowCreationOf(projectDoc, "Jobs")) {
			collection.add (Value.create (EntityType.JOB.toString()));
		}
		if (View.allowCreationOf(projectDoc, "Milestones")) {
			collection.add (Value.create (EntityType.MILESTONE.toString()));
		}
		application.getCollectionManager().put(name, collection);
		
		name = "TimingEditModes";
		collection = new ValueListImpl ();
		collection.add (Value.create (TimingEditMode.CHECKBOXES.toString()));
		collection.add (Value.create (TimingEditMode.PREDECESSORS.toString()));
		collection.add (Value.create (TimingEditMode.SUCCESSORS.toString()));
		application.getCollectionManager().put(name, collection);
		
		name = "TimingColorModes";
		collection = new ValueListImpl ();
		collection.add (Value.create (TimingColorMode.NONE.toString()));
		collection.add (Value.create (TimingColorMode.MILESTONE_LINKS.toString()));
		collection.add (Value.create (TimingColorMode.JOB_LINKS.toString()));
		collection.add (Value.create (TimingColorMode.ALL.toString()));
		application.getCollectionManager().put(name, collection);

	}

	private void prepareActionCollection() {
		// setup the collection of allowed actions
		CollectionManager collectionManager = application.getCollectionManager();
		ValueList allowedActions = collectionManager.getCollection ("AllowedEvaluationActions");

		// The shared collection is rebuilt from scratch each time, so stale actions from a
		// previous access check never remain.
		allowedActions.clear ();
		Iterator i = evaluationActions.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			AccessControlKey e = evaluationActions.get(key);

			boolean allowed = checkAccess (e);
			// actions 18 to 21 need the template value DateFirstInvoice
			if (!projectTemplate.hasValue("DateFirstInvoice")
			&& (((Integer)key).intValue() == 18
			||  ((Integer)key).intValue() == 19
			||  ((Integer)key).intValue() == 20
			||  ((Integer)key).intValue() == 21)) allowed = false;
			// action 22 needs the template value CountryOfService
			if (!projectTemplate.hasValue("CountryOfService")
			&& (((Integer)key).intValue() == 22)) allowed = false;
			
			if (allowed) {
				int v = ((Integer)key).intValue();
				allowedActions.add (new Value (v));
			}
		}

	}

	private void installToolValues () {
		try {

			// addValue is called with false and a duplicate name throws DuplicateValueException,
			// which is swallowed at the end. When the tool values already exist, everything after
			// the first duplicate is skipped for this call.
			document.addValue ("UserConfiguration", Value.create ((byte) 8), false);
			if (configuration instanceof DocumentBasedConfiguration) {
				document.setValue ("UserConfiguration", ((DocumentBasedConfiguration)configuration).getDocument ().createDocumentLink ());
			}
			document.setProperty ("UserConfiguration", "OnConfirm", Value.create("actionEvent:ConfirmUserConfiguration"));
			document.setProperty ("UserConfiguration", "Collection", Value.create("ProjectPlanning_UserConfigurations"));
			document.setProperty ("UserConfiguration", "ShowPaste", Value.create(false));
			document.setProperty ("UserConfiguration", "ShowRemove", Value.create(false));
			
			// This marks the initial configuration link as unchanged so it is not reported as a
			// user edit.
			document.getValue ("UserConfiguration").setUnchanged();

			document.addValue("ProjectPlanningViewMode", Value.create( (int)getViewMode()), false);
			document.setProperty("ProjectPlanningViewMode", "OnConfirm", Value.create("actionEvent:ConfirmViewMode"));
			document.setProperty("ProjectPlanningViewMode", "Collection", Value.create("ProjectPlanningViewModes"));

			document.addValue("ProjectPlanningDurationFormat", Value.create( (int)configuration.getDurationFormat()), false);
			document.setProperty("ProjectPlanningDurationFormat", "OnConfirm", Value.create("actionEvent:ConfirmDurationFormat"));
			document.setProperty("ProjectPlanningDurationFormat", "Collection", Value.create("DurationFormats"));
			document.setProperty("ProjectPlanningDurationFormat", "CaptionsCategory", Value.create("Value.DurationFormat"));

			document.addValue("ApplyEmployeeRestrictions", new Value (applyEmployeeRestrictions), false);
			
			prepareActionCollection ();
			document.addValue("ProjectPlanningEvaluationAction", new Value ((byte)1), false);
			document.setProperty("ProjectPlanningEvaluationAction", "OnConfirm", Value.create("actionEvent:TriggerEvaluation"));
			document.setProperty("ProjectPlanningEvaluationAction", "Collection", Value.create("AllowedEvaluationActions"));
			document.setProperty("ProjectPlanningEvaluationAction", "CaptionsCategory", Value.create("Value.ProjectPlanningEvaluationActions"));
			document.setProperty("ProjectPlanningEvaluationAction", "ConfirmButton", new Value (true));
			
			if (getViewMode() == 0) {
				document.addValue("Begin", new Value(new DateTime(topProject.getProjectBeginDatePlanning()), (byte) 4), false);
				document.addValue("End", new Value(new DateTime(topProject.getProjectEndDatePlanning()), (byte) 4), false);
				
				document.addValue("Order", new Value(configuration.getOrder ()), false);
				document.setProperty("Order", "Collection", new Value("ProjectOrder"));
				
				document.setProperty("End", "OnConfirm", new Value("actionEvent:SetProjectBeginEnd"));
				
			} else if (getViewMode() == 1) {

				String name;
				name = "DateRangeSelection";
				document.addValue(name, Value.create((int)getDateRangeSelection()), false);
				document.setProperty(name, "Collection", Value.create("DateRanges"));
				document.setProperty(name, "CaptionsCategory", Value.create("DateRanges"));
				document.setProperty(name, "OnConfirm", Value.create("actionEvent:ConfirmDateRangeSelection"));
				
				name = "DetailLevel";
				int detailLevel = configuration.getDetailLevel();
				// The result of this call is discarded. It only tests whether the stored detail
				// level can be converted, and level 3 is the fallback when it cannot.
				try {
					DateUtils.old2newTimeInterval((byte) detailLevel);
				} catch (Exception e) {
					detailLevel = 3;
				}				
				document.addValue(name, Value.create(detailLevel), false);
				document.setProperty(name, "Collection", Value.create("DateDetailLevels"));
				document.setProperty(name, "CaptionsCategory", Value.create("DateIntervals"));
				document.setProperty(name, "OnConfirm", Value.create("actionEvent:ConfirmDetailLevel"));
				
				// On the first time-planning display the range defaults to the project's planned
				// begin and end. The end is set together with the start, so both are filled.
				if (getDateRangeStart() == null) {
					setDateRangeStart(topProject.getProjectBeginDatePlanning());
					setDateRangeEnd(topProject.getProjectEndDatePlanning());
				}
				Value value = new Value (new DateTime (getDateRangeStart ()), (byte) 4);
				document.addValue("DateRangeStart", value, false);
				value = new Value (new DateTime (getDateRangeEnd ()), (byte) 4);
				document.addValue("DateRangeEnd", value, false);
				document.setProperty("DateRangeEnd", "OnConfirm", Value.create("actionEvent:ConfirmDateRange"));
				
			}
			
		} catch (DuplicateValueException ex) {
			
		}
		
	}
	
	private void createTimePlanningIntervals() {
		
		try {
			// A detail level that cannot be converted falls back to monthly intervals, so the
			// intervals and the date format in createIntervalDateFormat stay consistent.
			timePlanningIntervalsType = DateUtils.old2newTimeInterval(configuration.getDetailLevel());
		} catch (Exception ex) {
			application.log(ex);
			timePlanningIntervalsType = TimeInterval.MONTHLY;
		}
		timePlanningIntervals = DateUtils.createIntervals(dateRangeStart, dateRangeEnd, timePlanningIntervalsType);
		
	}

	private void createIntervalDateFormat() {

		TimeInterval interval = TimeInterval.MONTHLY;
		try {
			interval = DateUtils.old2newTimeInterval(configuration.getDetailLevel());
		} catch (Exception ex) {
			application.log(ex);
		}
		intervalDateFormat = DateUtils.createDateFormat(interval, application);
		
	}
	
	public void scrollFirst (ActionEvent actionEvent, View view) throws BsmException {
		// The model is updated before the range moves so that pending edits are saved. The view is
		// flattened only when that update changed data.
		boolean forceRedisplay = updateModel(true);

		// Only the start is reset, so the end of the current range stays.
		setDateRangeStart(topProject.getProjectBeginDatePlanning());
		
		createTimePlanningIntervals();

		if (forceRedisplay) {
			flatten ();
		}
		installAll(null);
	}

	public void scrollLast (ActionEvent actionEvent, View view) throws BsmException {
		boolean forceRedisplay = updateModel(true);

		setDateRangeEnd(topProject.getProjectEndDatePlanning());
		
		createTimePlanningIntervals ();
		
		if (forceRedisplay) {
			flatten ();
		}
		installAll(null);
	}

	public void scrollLeft (ActionEvent actionEvent, View view) throws BsmException {
		boolean forceRedisplay = updateModel(true);

		// This assumes the intervals were built and are non-empty, and it fails with an index
		// error otherwise. The range grows by one interval to the left, and the end stays where it
		// is.
		TimePeriod leftMost = timePlanningIntervals.get(0);

		TimeInterval interval = TimeInterval.MONTHLY;
		try {
			interval = DateUtils.old2newTimeInterval(configuration.getDetailLevel());
		} catch (Exception ex) {
			application.log(ex);
		}
			
		TimePeriod left = DateUtils.findPreviousInterval(leftMost.getStart().getTime(), interval);
		setDateRangeStart(left.getStart().getTime());
		
		createTimePlanningIntervals();
		
		if (forceRedisplay) {
			flatten ();
		}
		installAll(null);
	}

	public void scrollRight (ActionEvent actionEvent, View view) throws BsmException {
		boolean forceRedisplay = updateModel(true);

		// The range extends to the end of the interval after the last one shown, and the start is
		// unchanged.
		TimePeriod rightMost = timePlanningIntervals.get(timePlanningIntervals.size() - 1);

		TimeInterval interval = TimeInterval.MONTHLY;
		try {
			interval = DateUtils.old2newTimeInterval(configuration.getDetailLevel());
		} catch (Exception ex) {
			application.log(ex);
		}
			
		TimePeriod right = DateUtils.findNextInterval(rightMost.getStart().getTime(), interval);
		setDateRangeEnd(right.getEnd().getTime());
		
		createTimePlanningIntervals();
		
		if (forceRedisplay) {
			flatten ();
		}
		installAll(null);
	}

}
