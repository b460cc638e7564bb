package de.norvovex.tracking_2;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.SQLDatastore;
import com.infodesire.v20.datastore.util.UnicodeColumns;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.DurationDisplayStyle;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.SimpleCompoundComparable;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Calendar;
import de.norvovex.modules.timetrackingExporter.Action;
import de.norvovex.modules.timetrackingExporter.TimeTrackingExporterModule;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.TimeBitCheckState;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.pmkernel.util.WorkingTimeUtils;
import de.norvovex.project.Employee;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.project.ExtendedNote;
import de.norvovex.project.Job;
import de.norvovex.project.TimeTracking;
import de.norvovex.project.WorkingTime;
import de.norvovex.projectile.Projectile;
import de.norvovex.tracking_2.breaks.BreaksManager;
import de.norvovex.tracking_2.breaks.DayManager;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.UseAssessableTimeOptions;
import de.norvovex.tracking_2.util.TTUtils;
import de.norvovex.tracking_2.util.TimeBitUtils;
import de.norvovex.util.TimeTrackerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class Day extends DependentTimePeriods implements TimeTrackerConstants, DayManager{

	
	private Tables tables = new Tables();
	private DateTime day;
	private Document employee;
	private Application application;
	private TimeTrackerBase base;
	private Map<String,Value> states,completion;
	private Map<String,Double> actualTimes, processTimes;
	private List<String> times;
	private BreaksManager breaksManager;
	protected static final int PREFER_TIMES_COMBINED = 0;
	protected static final int PREFER_TIMES_SPLIT = 1;
	protected static final int FORCE_TIMES_SPLIT = 2;
	protected static final int FORCE_TIMES_COMBINED = -1;
	protected List<DependentTimePeriod> open;
	protected List<DependentTimePeriod> unfixedPeriods;
	
	public Day(TimeTrackerBase base,DateTime day,BreaksManager breaksManager){
		this.base = base;
		this.day = new DateTime(day);
		this.breaksManager = breaksManager;
		tables.setDay(this);
		this.application = base.getApplication();
		this.employee = base.getEmployee();
		this.day = new DateTime(day);
		dayTypes = new HashMap<DayType,Boolean>();
		for(TableTemplate template:base.getModel().getTemplates()){
			tables.add(new Table(this,template));
		}
		open = new ArrayList<DependentTimePeriod>();
		unfixedPeriods = new ArrayList<DependentTimePeriod>();
		states = new HashMap<String,Value>();
		completion = new HashMap<String,Value>();
		actualTimes = new HashMap<String,Double>();
		processTimes = new HashMap<String,Double>();
		times = new ArrayList<String>();
		load();
	}

	public DateTime getDay(){
		return new DateTime(day);
	}
	
	/**
	 * Opens a running period at the given time. For jobs, the occupation and internal note may be
	 * preset, and assessable time starts at 0 when the assessable mode covers this job or its
	 * external project.
	 */
	public byte start(TTType type, String name, DateTime time, String note, DocumentLink ticket) {

		DependentTimePeriod period = new DependentTimePeriod(day, time, time, null, type, name, note, null, null, null,null, null,
				null, null, null, ticket,null,null,null,null,null,null,null,(byte) 0,null,null,false,null);
		
		if(type == TTType.JOB){
			Document job = base.getJobInternal(base.getJobIndexInternal(name));
			DocumentLink projectLink = job.documentLinkValue("Project");
			if(base.getConfig().getPresetOccupation()){
				period.setOccupation(job.documentLinkValue("Occupation"));
			}
				
			if(getBase().getConfig().getInternalNoteCollection() != null && getBase().getConfig().getInternalNoteCollection().equals("UseResource")){
				if(job != null){
					if(job.hasValue("ResourceItem") && !job.getValue("ResourceItem").isNull()){
						period.setInternalNote("1");
					}
				}
				
			}
			
			AssessableTimeMode mode = getBase().getAssessableTimeMode();
			UseAssessableTimeOptions option = UseAssessableTimeOptions.DEFAULT;
			try {
				option = UseAssessableTimeOptions.forName(getBase().getConfig().getUseAssessableTime());
			} catch (ClassNotFoundException ex) {
				application.log(ex, "Using default: "+UseAssessableTimeOptions.DEFAULT);
			}
			if (option != UseAssessableTimeOptions.NONE && mode != AssessableTimeMode.NONE){
				if (mode == AssessableTimeMode.ALL) {
					period.setAssessableTime(new Value(0.0));
				} else if (mode == AssessableTimeMode.EXTERNAL_PROJECT) {
					if(projectLink != null){
						projectLink.setAccessControl(false);
						try {
							Document project = application.getDocument(projectLink);
							if (project.booleanValue("External")){
								period.setAssessableTime(new Value(0.0));
							}
						} catch (DatastoreException ex) {
							application.log(ex);
						} catch (AccessException ex) {
						}
					}
				} else if (mode == AssessableTimeMode.EXTERNAL_JOB) {
					if (job.booleanValue("External")){
						period.setAssessableTime(new Value(0.0));
					}
				}
			}
		}
		period.open();
		byte result = this.addEntry(period, false, false, false, false);
		return result;
	}
	
	/**
	 * Time bits are loaded before estimations and working times. Only jobs with access 8 or 9 get
	 * their estimation state and completion.
	 */
	private void load(){
				
		for(DependentTimePeriod dependend:loadTimeTrackings()){
			insertLoadedPeriod(dependend);
		}
		
		Map<DocumentLink, Document> estimations = getEstimations();

		for(DocumentLink jobLink:estimations.keySet()){
			String jobId = null;
			try {
				jobId = Links.getFirstKey(application, jobLink);
			} catch (DataNotFoundException ex) {
			}
			int accessMode = base.getJobAccess(jobId);
			
			switch(accessMode){
				case 8:
				case 9:
					Document estimation = estimations.get(jobLink);
					if(estimation != null){
						states.put(jobId, estimation.getValue("State"));
						completion.put(jobId, estimation.getValue("TimeToCompletion"));
					}
			}
		}
		
		for(DependentTimePeriod dependend:loadWorkingTimes()){
				insertLoadedPeriod(dependend);
		}

	}
	
	/**
	 * Used both for loading and for the change check on save. Booked bits are excluded when the
	 * template has that field, and free jobs are excluded unless tracking on them is allowed.
	 */
	private CollectionDocument getTimeBits() {
		Query query = new Query();
		query.setAccessControl(false);
		
		query.setSpecialProperty("SQL_LoadAll", new Value(true));		
		query.setType(DocumentType.TIME_BIT);
		
		query.add("Job.Employee", "=",new Value(new DocumentLink(employee)));
		query.add(Query.exp(DocumentType.TIME_BIT+".Job", "->", "Job"));
		query.add(DocumentType.TIME_BIT+".Date", "=",new Value(day));
		DocumentTemplate timeBitTemplate = application.getTemplate(DocumentType.TIME_BIT);
		if (timeBitTemplate.hasValue("BookedTime")) {
			query.add(DocumentType.TIME_BIT+".BookedTime", "=", new Value(false));
		}
		DocumentTemplate jobTemplate = application.getTemplate("Job");
		if (jobTemplate.hasValue("Free") && ! base.getConfig().getAllowTrackingOnFreeJobs()) {
			query.add(
					Query.or(
							Query.exp("Job.Free", "=", new Value(false)),
							Query.exp("Job.Free", "=", new Value(""))
							)
			);
		}
		
		return application.perform(query);
	}
	
	private List<DependentTimePeriod> loadTimeTrackings(){
		
		CollectionDocument allTrackings = getTimeBits();
		for (Document timeBit : allTrackings) {
			times.add(timeBit.stringValue("Id"));
		}
		Collection<TimeTracking> timeTrackings = TimeTracking.getTimeTrackings(allTrackings);
		List<DependentTimePeriod> periods = new ArrayList<DependentTimePeriod>();
		for(TimeTracking timeTracking:timeTrackings){
			for(int p=0;p<timeTracking.getPeriodCount(); p++){
				DependentTimePeriod dependend = timeTracking.getDependentPeriod(p);
				periods.add(dependend);
			}
		}
		return periods;
	}
	
	private List<DependentTimePeriod> loadWorkingTimes(){
		
		Query workingTimes = new Query();
		
		workingTimes.setAccessControl(false);
		workingTimes.setSpecialProperty("SQL_LoadAll", new Value(true));		
		workingTimes.setDocumentType("WorkingTime");
		workingTimes.add(Query.exp("Date", "=", new Value(day)));
		workingTimes.add(Query.exp("Employee", "=", new Value(new DocumentLink(employee))));
		if (base.getConfig().getSkipDeniedAbsences()) {
			List<WorkingTimeType> deniedAbsences = WorkingTimeType.getAllDenied();
			for (Iterator<WorkingTimeType> iterator = deniedAbsences.iterator(); iterator.hasNext();) {
				WorkingTimeType type = iterator.next();
				workingTimes.add(Query.exp("Presence", "!=", new Value(type.toString())));
			}
		}
		CollectionDocument allWorkingTimes = application.performQuery(workingTimes);
		
		List<DependentTimePeriod> periods = new ArrayList<DependentTimePeriod>();
		for(int i=0;i<allWorkingTimes.getDocumentCount(); i++){
			Document workingtime = allWorkingTimes.getDocument(i);
			WorkingTime workingTimeUtil = new WorkingTime(workingtime);
			for(int p=0;p<workingTimeUtil.getPeriodCount(); p++){
				DependentTimePeriod dependend = workingTimeUtil.getDependentPeriod(p);
				periods.add(dependend);
			}
		}
		return periods;
	}
	
	/**
	 * Access 8 or 9 gives a visible entry; open periods are held back until setupComplete. Access
	 * 7 turns the entry into a CUSTOM "Existence_" marker in every matching table. Any other
	 * access turns it into a CUSTOM "Hidden_" marker, so the time still blocks the slot.
	 */
	private void insertLoadedPeriod(DependentTimePeriod period){
		if (base.getConfig().getExcludePresenceFromTimeTracker() != null && base.getConfig().getExcludePresenceFromTimeTracker().contains(new Value(period.getName()) )) {
			return;
		}
		int access = 9;
		if(period.getType() == TTType.JOB){
			access = base.getJobAccess(period.getName());
		} else {
			access = base.getPresenceAccess();
		}
		if (access == 8 || access == 9){
			if (period.isOpen()){
				open.add(period);
			} else {
				addEntry(period,true,true,true,false);
			}
		} else if(access == 7){
			List<String> tables = base.getModel().findTables(period.getType(), period.getName());
			period.setType(TTType.CUSTOM);
			for(int k=0;k<tables.size();k++){
				String tableName = tables.get(k);
				period.setName("Existence_"+tableName);
				this.addEntry(period,true,true,true,false);
			}
		}else{
			List<String> tables = base.getModel().findTables(period.getType(), period.getName());
			period.setType(TTType.CUSTOM);
			for(int k=0;k<tables.size();k++){
				String tableName = tables.get(k);
				period.setName("Hidden_"+tableName);
				this.addEntry(period,true,true,true,false);
			}
		}
	}
	
	private Map<DocumentLink,Document> getEstimations(){
		Map<DocumentLink,Document> estimations = new HashMap<DocumentLink,Document>();
		Query query = Query.create(false, DocumentType.ESTIMATION);
		query.add(Query.exp("Date","=",new Value(day)));
		CollectionDocument temp = application.performQuery(query);
		for(Document estimation:temp){
			estimations.put(estimation.documentLinkValue("Job"), estimation);
		}
		return estimations;
	}

	public DateTime getFirstTime(){
		if(periodCount(true,-2,true,false)==0){
			return null;
		}
		return getPeriod(0,true,-2,true,false).getStart();
	}
	
	@Override
	public TimePeriods getPeriods(TTType type, String name){
		return getTimePeriodsFor(type,name);
	}
	@Override
	public TimePeriods getPeriods(TTType type){
		Map<TTType,Map<String,List<DependentTimePeriod>>> times = getTimes();
		Map<String,List<DependentTimePeriod>> typeMap = times.get(type);
		if(typeMap==null){
			return new TimePeriods();
		}
		Iterator<String> allNames = typeMap.keySet().iterator();
		TimePeriods periods = new TimePeriods();
		while(allNames.hasNext()){
			String name = allNames.next();
			List<DependentTimePeriod> entries = typeMap.get(name);
			for(int i=0;i<entries.size();i++){
				if (!entries.get(i).isHoursOnly()) {
					periods.add(new TimePeriod(entries.get(i)));
				}
			}
		}
		return periods;
	}
	
	/**
	 * Deletes all of the job's unbooked bits for the day. If an exporter is present, their summed
	 * time is reported as a delete through a temporary bit. Workflow actions are switched off for
	 * the job update and switched back on even when it throws.
	 */
	private void removeJob(String job) throws DatastoreException, ApplicationException{
		Value jobKey = new Value(new DocumentLink("Default", "Job", new Value(job)));
		Query q = new Query();
		q.setSpecialProperty("SQL_LoadAll", new Value(true));
		q.setAccessControl(false);
		q.setDocumentType(DocumentType.TIME_BIT);
		q.add(Query.exp("Job","=",jobKey));
		q.add(Query.exp("Date", "=", new Value(day)));
		DocumentTemplate timeBitTemplate = application.getTemplate(DocumentType.TIME_BIT);
		if (timeBitTemplate.hasValue("BookedTime")) {
			q.add(DocumentType.TIME_BIT+".BookedTime", "=", new Value(false));
		}
		CollectionDocument matches = application.performQuery(q);

		double sapExportSum = 0;
		TimeTrackingExporterModule exportModule = (TimeTrackingExporterModule) Server.getServer().getModule("TimeTrackingExporter");
		for(Document timeBit : matches) {
			if(exportModule != null){
				sapExportSum += timeBit.doubleValue("Time");
			}
			application.getDefaultDatastore().delete(timeBit, "Shredder");
			times.remove(timeBit.stringValue("Id"));
		}
		if(exportModule != null){
			Document tempTimeBit = application.create(DocumentType.TIME_BIT);
			tempTimeBit.setValue("Date", day);
			tempTimeBit.setValue("Job", jobKey);
			tempTimeBit.setValue("Time", sapExportSum);
			if (tempTimeBit.hasValue("EditDate") ) {
				tempTimeBit.setValue("EditDate", new Value(new Date()));
			}
			exportModule.exportTimeTracking(tempTimeBit, Action.delete);
			try {
				tempTimeBit.delete(true, true, "Shredder");
			} catch(Exception ex){}
		}
		
		TimeBitUtils.logTimeBitChange(application,matches,null,"Day.removeJob");
		application.getCurrentDatastore().activateActions(false);
		try {
			Job.updateWorkflowInformation(base.getJobInternal(base.getJobIndexInternal(job)));
		} catch (DatastoreException ex) {
			application.getCurrentDatastore().activateActions(true);
			throw ex;
		} catch (ApplicationException ex) {
			application.getCurrentDatastore().activateActions(true);
			throw ex;
		}
		application.getCurrentDatastore().activateActions(true);
	}
	
	private void removePresence(String presence) throws DatastoreException, ApplicationException {
		
		Query q = new Query();
		q.setSpecialProperty("SQL_LoadAll", new Value(true));		
		q.setDocumentType("WorkingTime");
		q.setAccessControl(false);
		q.add(Query.exp("Employee", "=", new Value(new DocumentLink(employee))));
		q.add(Query.exp("Presence", "=", new Value(presence)));
		q.add(Query.exp("Date", "=", new Value(day)));
		
		CollectionDocument matches = application.performQuery(q);
		
		if (matches.getDocumentCount() != 0) {
			Document doc = matches.getDocument(0);

			try {
				doc.delete(true, true, null);
			}
			catch (AccessException ex) {
			}
		}
	}
	
	public int periodCount(int splitMode, boolean fixed, boolean unfixed){
		return periodCount(true,splitMode,fixed,unfixed);
	}
	
	
	@Override
	public DependentTimePeriod getPeriod(int index, int splitMode, boolean fixed, boolean unfixed){
		return getPeriod(index,true,splitMode,fixed,unfixed);
	}
	
	
	
	
	@Override
	public byte add(TTType type, String name, String note, String internalNote, Value assessableTime,Value normalizedTime, TimePeriod period, Double time, DocumentLink customer,
			DocumentLink occupation, String location, DocumentLink contract,DocumentLink costUnit, DocumentLink ticket, byte mode, boolean useAccess,String subType,Double industrialHours,
			String networkSection,String travelType, String travelResource,String clearance, Integer kilometers, Double partPercent, Double planPercent, String diamantExportState, boolean checked) {
			// Fixed periods copy only hours and minutes onto this day. An end equal to the start's
			// midnight is kept as this day's end of day rather than its start.
			DependentTimePeriod newPeriod = null;
			if (period != null) {
					 DateTime start = new DateTime(day);
					 
					 start.set(10,period.getStart().get(11));
					 start.set(12,period.getStart().get(12));
					 	
					 DateTime end = new DateTime(day);
					 end.set(10,period.getEnd().get(11));
					 end.set(12,period.getEnd().get(12));
					
					 DateTime midnight = new DateTime(period.getStart());
					 midnight.setMidnight(true);
					 if (period.getEnd().equals(midnight)) {
						 end.setMidnight(true);
					 }
					
				
					newPeriod = new DependentTimePeriod(day, start, end, null,
							type, name, note, internalNote, null, null, customer,
							occupation, location, contract, costUnit, ticket,networkSection,travelType,travelResource,clearance,kilometers,partPercent,planPercent,
							(byte) 0, null,industrialHours,checked,diamantExportState);
			} else {
					EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache(application.currentTransaction());
					SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();
					try {
					// Mode 1 gives the full estimate on a working day, 0 on a bank holiday and
					// half otherwise. Mode 2 gives the full estimate on a working day or a half
					// day and 0 on a bank holiday, with planned presence falling back to the
					// calendar's daily hours. Mode 2 becomes mode 1 on a working day. Any other
					// mode returns 31, and a datastore error returns 17.
					switch(mode){
						case 0: break;
						case 1:{
							Employee employee = new Employee(base.getEmployee());
							double estimatedTime =  employee.getEstimatedWorkingTime(day);
							switch(base.getProjectile().isHoliday(employee.getCalendar().getFiliale(), base.getEmployee(), new PureDate(day), contractsCache, projectsCache)){
								case 1: time = new Double(estimatedTime); break;
								case 2: time = new Double(0); break;
								default: time = new Double(estimatedTime / 2); break;
							}
							break;
						}
						case 2:{
							Employee employee = new Employee(base.getEmployee());
							double estimatedTime =  employee.getEstimatedWorkingTime(day);
							if (estimatedTime <= 0 && name.startsWith(WorkingTimeType.PRESENT_PLANNED.toString())) {
								estimatedTime =  employee.getCalendar().getWorkingHoursDay();
							}

							switch(base.getProjectile().isHoliday(employee.getCalendar().getFiliale(), base.getEmployee(), new PureDate(day), contractsCache, projectsCache)) {
								case 1 : {
									time = new Double(estimatedTime); mode = 1;break;
								}
								case 2: time = new Double(0); break;
								default: time = new Double(estimatedTime); break;
								
							}
							break;
						}
						
						default: return 31;
					}
					}
					catch(DatastoreException ex) {
						application.handleException(ex);
						return 17;
					}
					newPeriod = new DependentTimePeriod(day, null, null, time, type, name, note, internalNote, null, null, customer,
							occupation, location, contract, costUnit, ticket,networkSection,travelType,travelResource,clearance,kilometers,partPercent,planPercent,mode,
							null,industrialHours,false,diamantExportState);
			}
			if (assessableTime != null) newPeriod.setAssessableTime(assessableTime);
			if (normalizedTime != null) newPeriod.setNormalizedTime(normalizedTime);
			if (subType != null) {
				newPeriod.setSubType(subType);
			}
			
			 
			// With overlapping enabled, existing entries under the new period are freed and
			// recorded as overwrites before it is added.
			if((base.getConfig().getOverlapping() || base.getConfig().getOverlappingStandby() || base.getConfig().getJobTimesOverlap()) && newPeriod.getType() != TTType.CUSTOM){
				Set<TimePeriod> overwritten = freeAffected(newPeriod, newPeriod);
				base.getOverwrites(true).overwrite(day,newPeriod, overwritten);
			}
			
			newPeriod.setIndustrialHours(industrialHours);
			
			newPeriod.setDay(day.get(1), day.get(6));
			return addEntry(newPeriod, false, !useAccess, false, false);
	}
	
	public void updatePeriod(String note, String internalNote, Value assessableTime,Value normalizedTime,
			TimePeriod period, Double time,DocumentLink customer,
		 DocumentLink occupation, String location, DocumentLink contract, DocumentLink costUnit,  DocumentLink ticket,
		 DependentTimePeriod oldPeriod, Set<TimePeriod> oldPeriodPieces, Double industrialHours, boolean checked,
		 String networkSection, String travelType,String travelResource,String clearance,Integer kilometers, Double partPercent, Double planPercent, String diamantExportState){
		if(period != null){
			period = new DependentTimePeriod(day, period.getStart(), period.getEnd(),
					null, null, null, note, null, null, null, null, null, location, null,
					null, null,null,null,null,null,null,null,null,(byte) 0, null,industrialHours,checked,null);
		} else {
			period = new DependentTimePeriod(day, null,  null, time, null, null, note, null, null, null, null, null, location, null, null, null,null,null,null,null,null,null,null, (byte) 0,
					null,industrialHours,false,null);
		}
		if (!base.getConfig().getShiftPeriods()) {
			period.setDay(day.get(1), day.get(6));
		}
	
		this.updatePeriod(true,note, internalNote,period,time,assessableTime,normalizedTime,customer,occupation,location,contract,costUnit,ticket,
				networkSection,travelType,travelResource,clearance,kilometers, partPercent, planPercent,oldPeriod,oldPeriodPieces, diamantExportState, checked);
	}
	
	public Value getState(String job){
		return states.get(job);
	}
	
	/**
	 * A null state becomes a null Value and the state is clamped to 0..100. Unless state and
	 * completion are independent, time to completion follows as actual*100/state - actual, for
	 * example 6h at 60% gives 4h. A state of 0 or null sets the completion to null.
	 */
	public void setState(String job, Value state, boolean calculateTime){
		if (state == null ) {
			state = new Value((byte)2);
		}
		base.scheduleForSave(day, TTType.JOB, job);
		if (state.doubleValue() > 100) {
			state.setValue(100.0);
		}
		if (state.doubleValue() < 0) {
			state.setValue(0.0);
		}
		states.put(job, new Value(state));
		if(calculateTime && !base.getConfig().getIndependentStateAndTimeToCompletion()){
			if (state.isNull()) {
				this.setTimeToCompletion(job, new Value((byte) 2), false);
			} else {
				double stateDouble = state.doubleValue();
				if (stateDouble == 0d) {
					this.setTimeToCompletion(job, new Value((byte) 2), false);
					return;
				}
				double actualTime = getActualTime(job);
				double completion = (actualTime/stateDouble)*100;
				completion -= actualTime;
				this.setTimeToCompletion(job, new Value(completion), false);
			}
		}
	}
	
	public Value getTimeToCompletion(String job){
		return completion.get(job);
	}
	
	/**
	 * The value is stored before it is clamped at 0, so a negative input is kept as given while
	 * the ratio below uses the clamped value. State follows as actual/(actual+remaining)*100, for
	 * example 6h with 2h remaining gives 75%. With both at 0 the state is left at whatever the
	 * preceding branches set.
	 */
	public void setTimeToCompletion(String job, Value completion, boolean calculateState){
		base.scheduleForSave(day, TTType.JOB, job);
		this.completion.put(job, new Value(completion));
		if (completion != null) {
			if (completion.doubleValue() < 0) {
				completion.setValue(0d);
			}
		}
		if(calculateState && !base.getConfig().getIndependentStateAndTimeToCompletion()){
			if (completion.isNull()) {
				this.setState(job, new Value((byte)2), false);
			} else {
				double completionDouble = completion.doubleValue();
				double actualTime = getActualTime(job);
				if(actualTime == 0){
					this.setState(job, new Value((byte)2), false);
				}
				if (completionDouble == 0d) {
					this.setState(job, new Value(100d), false);
				}
				if (actualTime + completionDouble == 0d) {
					return;
				} else {
					double state = actualTime/(actualTime+completionDouble)*100;
					this.setState(job, new Value(state), false);
				}

			}
		}
	}
	
	public List<DependentTimePeriod> getRunningEntries(){
		List<String> tables = tableNames(false);
		List<DependentTimePeriod> entries = new ArrayList<DependentTimePeriod>();
		for(int i=0;i<tables.size();i++){
			DependentTimePeriod period = getOpenPeriod(tables.get(i));
			if(period!=null){
				entries.add(period);
			}
		}
		return entries;
	}
	
	
	@Override
	public int getPeriodIndex(DependentTimePeriod period) {
		if (period == null) {
			return -1;
		}
		period = new DependentTimePeriod(period);
		if (period.isHoursOnly()) {
			for (int i = 0; i < periodCount(true,-2,true,true); i++) {
				DependentTimePeriod temp = getPeriod(i,true,-2,true,true);
				if (temp.isHoursOnly()){
					if (temp.getType() == period.getType()
							&& temp.getName().equals(period.getName())) {
						if (temp.compareUnfixed(period)) {
							return i;
						}
					}
				}
			}
		}
		if (period.isOpen()) {
			for (int i = 0; i < this.periodCount(true,-2,true,true); i++) {
				DependentTimePeriod temp =  getPeriod(i,true,-2,true,true);
				if (temp.isOpen() && ! temp.isHoursOnly()) {
					if (temp.getType() == period.getType()
							&& temp.getName().equals(period.getName())) {
						if (temp.getStart().compare(period.getStart()) == 0) {
							return i;
						}
					}					
				}
			}
		} else {
			for (int i = 0; i < this.periodCount(true,-2,true,true); i++) {				
				if (period.isUniteAble(getPeriod(i,true,-2,true,true))) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public int findPeriod(boolean isHoursOnly, TTType type, String name, DateTime start) {
		if (isHoursOnly) {
			for (int i = 0; i < this.periodCount(true,-2,true,true); i++) {
				DependentTimePeriod temp = getPeriod(i,true,-2,true,true);
				if (temp.isHoursOnly()) {
					if (temp.getType() == type
							&& temp.getName().equals(name)) {
						return i;
					}
				}
			}
		}
		for (int i = 0; i < this.periodCount(true,-2,true,true); i++) {
			DependentTimePeriod temp = getPeriod(i,true,-2,true,true);
			if ( ! temp.isHoursOnly()) {
				if (temp.getType() == type
						&& temp.getName().equals(name)) {
					if (temp.getStart().compare(start) == 0) {
						return i;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * The sum of other jobs sharing this job's ProcessNumber is cached per job together with its
	 * actual time. This day's periods are added on every call.
	 */
	protected double getProcessCurrentTime(DocumentLink jobLink) {
		String jobKey = null;
		try {
			jobKey = Links.getFirstKey(application, jobLink);
		} catch (DataNotFoundException ex) {
		}
		Double time = processTimes.get(jobKey);
		if (time == null) {
			Document jobDocument = base.getJob(base.getJobIndex(jobKey));
			Query q = Query.create(false, DocumentType.TIME_BIT);
			SQLDatastore.loadAll(q);
			q.add(Query.exp("Job", "->", "Job"));
			q.add(Query.exp("Job.ProcessNumber", "=", jobDocument.getValue("ProcessNumber")));
			q.add(Query.exp("Job", "!=", new Value(jobLink)));
			CollectionDocument timeTrackings = application.perform(q);
			double processTime = 0;
			for (int i = 0;i<timeTrackings.getDocumentCount();i++) {
				processTime+= timeTrackings.getDocument(i).doubleValue("Time");
			}
			getActualTime(jobKey);
			time = actualTimes.get(jobKey);
			time = new Double(processTime + time.doubleValue());
			processTimes.put(jobKey, time);
		}
		TimePeriods periods = getPeriods(TTType.JOB,jobKey);
		return time+periods.getTimeInHours() + getUnfixedTime(TTType.JOB,jobKey);
	}
	
	/**
	 * Earlier tracked time is loaded once per job and cached. This day's fixed and unfixed hours
	 * are added on every call, so edits made during the day are reflected.
	 */
	private double getActualTime(String job){
		Double time = actualTimes.get(job);
		if(time==null){
			Document jobDocument = base.getJob(base.getJobIndex(job));
			Job jobUtil = new Job(jobDocument);
			time = new Double(jobUtil.getWorkingTime(null, true, getDay(),false,null,false));
			actualTimes.put(job, time);
		}
		TimePeriods periods = getPeriods(TTType.JOB,job);
		return time+periods.getTimeInHours()+this.getUnfixedTime(TTType.JOB,job);
	}

	private void setAccessRights(Document document) throws DatastoreException,ApplicationException{
		if(document.getType().equals(DocumentType.TIME_BIT)){
			Document job = base.getJobInternal(base.getJobIndexInternal(Links.getFirstKey(application, document.documentLinkValue("Job"))));
			TimeTracking.createRights(document, job, false);
		} else if(document.getType().equals("WorkingTime")){
			WorkingTime.createRights(document, false);
		} else {
			try {
				DocumentLink sourceLink = document.documentLinkValue("Document");
				sourceLink.setAccessControl(false);
				Document source = application.getDocument(sourceLink);
				document.setAccessRights(source.getAccessRights());
			} catch (AccessException ex){
			}
		}
	}

	/**
	 * Runs every configured check for the day. Errors are queued through base.addMessage and make
	 * the result false; warnings are only emitted when logWarnings is set. Later checks still run
	 * after a failure, so every problem gets reported.
	 */
	protected boolean plausibilityCheck(boolean logWarnings) {
		boolean savingIsAllowed = true;

		boolean useIndustrialMinutes = base.getProjectile().getSettings().getUseIndustrialMinutes();
		
		TimePeriods projectTimePeriods = getPeriods(TTType.JOB);
		double projectTime = projectTimePeriods.getTimeInHours()+getUnfixedTime(TTType.JOB);
		
		TimePeriods workTimePeriods = this.getPeriods(TTType.PRESENCE);
		double workTime = workTimePeriods.getTimeInHours()+getUnfixedTime(TTType.PRESENCE,true);
		
		TimePeriods totalTimePeriods = new TimePeriods(projectTimePeriods);
		totalTimePeriods.add(workTimePeriods);
		
		double totalTime = totalTimePeriods.getTimeInHours()+getUnfixedTime(TTType.PRESENCE,true)+getUnfixedTime(TTType.JOB);
		
		Employee employee = new Employee(base.getEmployee());

		double maxHours = DateUtils.getHours(getDay());
		// Daily hour caps are skipped when periods may be shifted across days.
		if (!base.getConfig().getShiftPeriods()) {
			if (projectTime>maxHours){
				base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+application.getCaption("TimeTracker","Project time")+" > "+maxHours+"h"));
				savingIsAllowed=false;
			}
			
			if (workTime>maxHours){
				base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+application.getCaption("TimeTracker","Working time")+" > "+maxHours+"h"));
				savingIsAllowed=false;
			}
			
			if (totalTime>maxHours){
				base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+application.getCaption("TimeTracker","Total time")+" > "+maxHours+"h"));
				savingIsAllowed=false;
			}
		}
		if (!breaksManager.validate(day, this, application,base.getConfig().getAssessableTimeMode(),true,useIndustrialMinutes)){
			savingIsAllowed=false;
		}		
		
		if (savingIsAllowed && base.getConfig().getCheckJobBreakTimes() && ! breaksManager.validate(day, this, application,base.getConfig().getAssessableTimeMode(),false,useIndustrialMinutes)){
			savingIsAllowed=false;
		}
		
		
		
		// Totals are computed again here because the break validation may have changed the
		// periods.
		projectTimePeriods = getPeriods(TTType.JOB);
		 workTimePeriods = this.getPeriods(TTType.PRESENCE);
		 
		 projectTime = projectTimePeriods.getTimeInHours()+getUnfixedTime(TTType.JOB);
		 workTime = workTimePeriods.getTimeInHours()+getUnfixedTime(TTType.PRESENCE,true);
		  totalTimePeriods = new TimePeriods(projectTimePeriods);
				totalTimePeriods.add(workTimePeriods);
				 totalTime = totalTimePeriods.getTimeInHours()+getUnfixedTime(TTType.PRESENCE,true)+getUnfixedTime(TTType.JOB);
		
		// Advised-time warnings fire only below the hard daily maximum, so a day that is already
		// an error does not also warn.
		if (logWarnings && workTime < maxHours && workTime > base.getConfig().getMaximumAdvisedDailyWorktime()) {
			base.addMessage(day, LogLevel.WARNING, new LocalizedString(null,getDay().getDateString()+", "+application.getCaption("TimeTracker","tracked time exceeds advised daily worktime of $0 h",new Double(base.getConfig().getMaximumAdvisedDailyWorktime()).toString())));
		}
		if (logWarnings && totalTime < maxHours && totalTime > base.getConfig().getMaximumAdvisedDailyTotaltime()) {
			base.addMessage(day, LogLevel.WARNING, new LocalizedString(null,getDay().getDateString()+", "+application.getCaption("TimeTracker","tracked time exceeds advised daily totaltime of $0 h",new Double(base.getConfig().getMaximumAdvisedDailyTotaltime()).toString())));
		}
		if (logWarnings && projectTime < maxHours && projectTime > base.getConfig().getMaximumAdvisedDailyProjecttime()) {
			base.addMessage(day, LogLevel.WARNING, new LocalizedString(null,getDay().getDateString()+", "+application.getCaption("TimeTracker","tracked time exceeds advised daily projecttime of $0 h",new Double(base.getConfig().getMaximumAdvisedDailyProjecttime()).toString())));
		}
	
	
		// The job time limits are parsed once and cached on the base. The defaults are 0.5h break
		// and 8h max, and each ";"-separated "Key=value" token overrides one of them. A token
		// without '=' throws and leaves the map partly filled.
		if(base.getJobTimeLimitConfig() == null){
			try {
				base.setJobTimeLimitConfig(new HashMap<>());
				
				if (base.getConfig().has("JobTimeConfig") && ! base.getConfig().getNull_JobTimeConfig()) {		
					base.getJobTimeLimitConfig().put("BreakTime", new Double(0.5));
					base.getJobTimeLimitConfig().put("MaxTime", new Double(8));

					
					StringTokenizer parameters = new StringTokenizer(base.getConfig().getJobTimeConfig(),";");
					while(parameters.hasMoreTokens()){
						String line = parameters.nextToken();
						String parameter = line.substring(0,line.indexOf('='));
						String value = line.substring(line.indexOf('=')+1);

						if (parameter.equals("BreakTime")) base.getJobTimeLimitConfig().put("BreakTime", new Double(Value.toDouble(value)));
						else if (parameter.equals("MaxTime")) base.getJobTimeLimitConfig().put("MaxTime", new Double(Value.toDouble(value)));

					}
				
		
				} 

			} catch (Exception ex) {
				application.log(ex, "Error parsing job time limits");
			}
		}
		
		TimePeriods jobTimePeriods = getPeriods(TTType.JOB);
		// An empty map means no job time configuration, so the checks are skipped.
		if(base.getJobTimeLimitConfig().size() > 0){


			double configMaxTime = ((Double)base.getJobTimeLimitConfig().get("MaxTime")).doubleValue();
			double configBreakTime = ((Double)base.getJobTimeLimitConfig().get("BreakTime")).doubleValue();


			if(jobTimePeriods.size() == 1){

				TimePeriod originalPeriod = jobTimePeriods.get(0);
				
				double hours = originalPeriod.getHours();
				
				if(hours > configMaxTime){
					String message = new LocalizedString("TimeTracker","Maximum limit of $0 is violated, please insert break of $1 minutes",StringUtils.formatDuration(configMaxTime,2,DurationDisplayStyle.CLASSIC),StringUtils.formatDuration(configBreakTime,2,DurationDisplayStyle.CLASSIC)).toString(application);
					base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
					savingIsAllowed=false;
				}
							
			} else if(jobTimePeriods.size() > 1){
						
				double jobTimeBeforeBreak = 0;
				TimePeriod lastPeriod = null; 
				
				for (int i = 0;i < jobTimePeriods.size();i++){
					
					TimePeriod currentPeriod = jobTimePeriods.get(i);
					double hours = currentPeriod.getHours();
					
					if ((hours > configMaxTime)){

						String  message = new LocalizedString("TimeTracker","Maximum limit of $0 is violated, please insert break of $1 minutes",StringUtils.formatDuration(configMaxTime,2,DurationDisplayStyle.CLASSIC),StringUtils.formatDuration(configBreakTime,2,DurationDisplayStyle.CLASSIC)).toString(application);
						base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
						savingIsAllowed=false;
						
					} else {
						
						if(lastPeriod != null){
							
							double currentBreakTime = (new TimePeriod(lastPeriod.getEnd(),currentPeriod.getStart())).getHours();				
		
							// An exact-equality comparison of doubles: the break rule applies only
							// when the previous stretch was exactly the configured maximum.
							if(jobTimeBeforeBreak == configMaxTime && currentBreakTime < configBreakTime){
							
								String message = new LocalizedString("TimeTracker","Minimum break time of $0 is not met",StringUtils.formatDuration(configBreakTime,2,DurationDisplayStyle.CLASSIC)).toString(application);
								base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
								savingIsAllowed=false;
								continue;
							
							} else {
							
								jobTimeBeforeBreak = hours;
							}				
						} else {
							jobTimeBeforeBreak = hours;
						}
						
						lastPeriod = currentPeriod;
					}
					
				}
				
			}
		}
		
		List<DependentTimePeriod> allTimePeriods = getPeriods(false, true, true);
		for (int j = 0; j < allTimePeriods.size(); j++) {
			DependentTimePeriod period = allTimePeriods.get(j);
			if (period.getType() == TTType.JOB) {
				String jobName = period.getName();
				int jobIndex = base.getJobIndex(jobName);
				if (jobIndex > -1) {
					Document jobDoc = base.getJob(jobIndex);
					if (jobDoc.booleanValue("LimitTrackBegin")) { 
						DateTime dayDate = this.getDay();
						DateTime estBegin = jobDoc.dateValue("BeginDatePlanning");
						if (dayDate.compare(estBegin) < 0) {
							savingIsAllowed = false;
							String message = new LocalizedString("TimeTracker", "Time must not be tracked before estimated begin of job").toString(application)+": "+jobDoc.getDisplayName(false);
							if (!savingIsAllowed) {
								base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
							}
						}
					}
					
					if (jobDoc.booleanValue("LimitTrackEnd")) {
						DateTime dayDate = this.getDay();
						DateTime estEnd = jobDoc.dateValue("EndDatePlanning");
						if (estEnd.compare(dayDate) < 0) {
							savingIsAllowed = false;
							String message = new LocalizedString("TimeTracker", "Time must not be tracked after estimated end of job").toString(application)+": "+jobDoc.getDisplayName(false);
							if (!savingIsAllowed) {
								base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
							}
						}						
					}
				}
			}
		}
		
		if(base.getConfig().getCheckFullDayAbsences()) {
			
			double estimatedTime = 8d;
			try {
				estimatedTime =  employee.getEstimatedWorkingTime(day);
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			
			double hoursJob = 0d;
			double hoursPresent = 0d;
			double hoursAbsent = 0d;
		
			int periodCount = this.periodCount(0,true,true);
			for (int p = 0; p < periodCount; p++) {
				DependentTimePeriod period = this.getPeriod(p,0,true,true);
				TTType ttType = period.getType();
				if (ttType == TTType.JOB) {
					hoursJob += period.getHours();
				} else if (period.getName().equals(WorkingTimeType.PRESENT.toString())) {
					hoursPresent += period.getHours();
				} else {
					try {
						WorkingTimeType workingTimeType = WorkingTimeType.forName(period.getName());
						
						if ((workingTimeType.isPreliminary() == false) && (workingTimeType.isScheduled() == false))
						{
							hoursAbsent += period.getHours();
						}
					} catch (ClassNotFoundException ex) {
						if (!period.getName().equals("Break")) {							
							hoursAbsent += period.getHours();
						}
					}
				}
			}
			
			// A full day is reached when absences cover at least the estimated working time. Any
			// job or present time is then refused, and so is absence beyond that estimate. The
			// estimate falls back to 8h if it cannot be read, and a day with no estimate (0) is
			// never checked.
			if(estimatedTime > 0 && hoursAbsent >= estimatedTime) {
				String message = "";
				if (hoursJob > 0) {
					savingIsAllowed = false;
					message = new LocalizedString("TimeTracker", "A full-day absence has already been recorded for day in question. It is not permitted to track any further job time").toString(application);
				} else if (hoursPresent > 0) {
					savingIsAllowed = false;
					message = new LocalizedString("TimeTracker", "A full-day absence has already been recorded for day in question. It is not permitted to track any further time present").toString(application);
				} else if (hoursAbsent > estimatedTime) {
					savingIsAllowed = false;
					message = new LocalizedString("TimeTracker", "A full-day absence has already been recorded for day in question. It is not permitted to track any further time absent").toString(application);
				}
				if (!savingIsAllowed) {
					base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
				}			
			}
		} else
		if(base.getConfig().getCheckFullDayAbsencesChoice() != null && base.getConfig().getCheckFullDayAbsencesChoice().size() > 0) {
			
			double estimatedTime = 8d;
			try {
				estimatedTime =  employee.getEstimatedWorkingTime(day);
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			
			Collection<?> checkFullDayAbsencesChoice = base.getConfig().getCheckFullDayAbsencesChoice();
			
			double hoursJob = 0d;
			double hoursPresent = 0d;
			double hoursAbsent = 0d;
			double hoursFullDayAbsence = 0d;
		
			int periodCount = this.periodCount(0,true,true);
			for (int p = 0; p < periodCount; p++) {
				DependentTimePeriod period = this.getPeriod(p,0,true,true);
				TTType ttType = period.getType();
				if (ttType == TTType.JOB) {
					hoursJob += period.getHours();
				} else if (ttType == TTType.PRESENCE) {
					String absence = period.getName();
					if (! absence.equals(WorkingTimeType.PRESENT.toString())) {
						if (checkFullDayAbsencesChoice.contains( new Value(absence))) {
							hoursFullDayAbsence += period.getHours();
						}
						hoursAbsent += period.getHours();
					} else {
						hoursPresent += period.getHours();
					}
				}
			}
			
			if(estimatedTime > 0 && hoursFullDayAbsence >= estimatedTime) {
				String message = "";
				if (hoursJob > 0) {
					savingIsAllowed = false;
					message = new LocalizedString("TimeTracker", "A full-day absence has already been recorded for day in question. It is not permitted to track any further job time").toString(application);
				} else if (hoursPresent > 0) {
					savingIsAllowed = false;
					message = new LocalizedString("TimeTracker", "A full-day absence has already been recorded for day in question. It is not permitted to track any further time present").toString(application);
				} else if (hoursAbsent > estimatedTime) {
					savingIsAllowed = false;
					message = new LocalizedString("TimeTracker", "A full-day absence has already been recorded for day in question. It is not permitted to track any further time absent").toString(application);
				}	
				if (!savingIsAllowed) {
					base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
				}
			}	
			
		}
		
		
		if (base.getConfig().getHolidayForEntireDayOnly()) {
			TimePeriods wtPeriods = getPeriods(TTType.PRESENCE);
			if (wtPeriods.size() > 0) {
			List<DependentTimePeriod> periods = getPeriods(false, true, true);
			for (int j = 0; j < periods.size(); j++) {
				DependentTimePeriod period = periods.get(j);
				String name = period.getName();
				if (name.equals(WorkingTimeType.HOLIDAY.toString())) {
					double estimatedTime = 8d;
					try {
						estimatedTime =  employee.getEstimatedWorkingTime(day);
					} catch (DatastoreException ex) {
						application.log(ex);
					}
					double duration = period.getHours();
					if (duration < estimatedTime) {
						savingIsAllowed = false;
						
						String message = new LocalizedString("TimeTracker", "Holiday may only be tracked for the whole of the day").toString(application);
						
						base.addMessage(day, LogLevel.ERROR,new LocalizedString(null,getDay().getDateString()+", "+message));
						
					}
				}
			}
			}
		}
		
		
		if (logWarnings && base.getConfig().getWarnJobTimesOnBankHoliday()) {
			TimePeriods jobPeriods = getPeriods(TTType.JOB);
			if (jobPeriods.size() > 0) {
				EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache(application.currentTransaction());
				SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();
				Employee emp = new Employee(base.getEmployee());		
				byte holidayMode =base.getProjectile().isHoliday(emp.getCalendar().getFiliale(), base.getEmployee(),new PureDate(day), contractsCache, projectsCache);
				if (holidayMode == 2) {
					String message = new LocalizedString("TimeTracker","You have entered job time on a bank holiday").toString(application);
					base.addMessage(day, LogLevel.WARNING,new LocalizedString(null,getDay().getDateString()+", "+message));
				}
			}
		}
		
		if (base.getConfig().getNoTrackingOnHolidays()) {
				TimePeriods jobPeriods = getPeriods(TTType.JOB);
			TimePeriods absentPeriods = getPeriods(TTType.PRESENCE);
			if (jobPeriods.size() > 0 || absentPeriods.size() > 0) {
				EmployeeContractCache contractsCache = EmployeeContractCache.getEmployeeContractsCache(application.currentTransaction());
				SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();
				byte holidayMode =base.getProjectile().isHoliday(employee.getCalendar().getFiliale(), base.getEmployee(),new PureDate(day), contractsCache, projectsCache);
				int weekDay = day.get(7);				
				// Assumes java.util.Calendar day-of-week numbering: 7 is Saturday and 1 is Sunday.
				if (holidayMode == 2 || weekDay==7 || weekDay==1) {
					String message = new LocalizedString("TimeTracker","Tracking of is not allowed on weekends and bank holidays").toString(application);
					base.addMessage(day, LogLevel.ERROR,new LocalizedString(null,getDay().getDateString()+", "+message));
					savingIsAllowed = false;				
				}
			}
		}
		
		if (base.getConfig().getTickets() && application.getTemplate("Job").hasValue("Tickets")) {
			allTimePeriods = getPeriods(false, true, true);
			for (DependentTimePeriod period : allTimePeriods) {
				if (period.getType() == TTType.JOB) {
					DocumentLink ticketLink = period.getTicket();
					if (ticketLink != null) {
						String jobName = period.getName();
						int jobIndex = base.getJobIndexInternal(jobName);
						if (jobIndex > -1) {
							Document jobDoc = base.getJobInternal(jobIndex);
							if (jobDoc != null) {
								if (! jobDoc.collectionValue("Tickets").contains(new Value(ticketLink))) {
									base.addMessage(day, LogLevel.ERROR,Loc.prepend(jobDoc.getDisplayName(false)+": ",new LocalizedString("TimeTracker", "Ticket in the time is not allowed")));
									savingIsAllowed = false;
								}
							}
						}
					}
				}
			}
		}
		
		Calendar calendar = employee.getCalendar();
		if (calendar.getMaxMiscShortAbsenceDuration() != null) {
			int numberMiscShortAbsences=0;
			double sumTrackedTime = 0;
			double estimatedTime = 8d;
			try {
				estimatedTime =  employee.getEstimatedWorkingTime(day);
			} catch (Exception ex) {
				application.log(ex);
			}
			int periodCount = this.periodCount(0,true,true);
			for (int p = 0; p < periodCount; p++) {
				DependentTimePeriod period = this.getPeriod(p,0,true,true);
				if (period.getName().equals(WorkingTimeType.MISC_SHORT.toString())) {
					numberMiscShortAbsences++;
				}
				sumTrackedTime+=period.getHours();
			}
			
			// The miscellaneous short absence may occur at most once per day. When used, total
			// tracked time may exceed the estimate by at most 0.05h.
			if (numberMiscShortAbsences>1) {
				String message = new LocalizedString("TimeTracker", "Miscellaneous short absence must be used once on give day").toString(application);
				base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
				savingIsAllowed = false;
			} else if ( numberMiscShortAbsences==1 && 
					MathUtils.greater(sumTrackedTime, estimatedTime, 0.05)) {
				String message = new LocalizedString("TimeTracker", "Time tracked on days using miscellaneous short absences must not exceed the estimated time of the employee").toString(application);
				base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,getDay().getDateString()+", "+message));
				savingIsAllowed = false;
			}
			

		}	
	
		CustomerPlausiCheck customerPlausi = TTUtils.getCustomerPlausiCheck(base);
		if (customerPlausi != null) {
			MemoryLog log = new MemoryLog();
			PlausiData plausiData = new PlausiData(log, base.getEmployee(), new PureDate(day), PlausiData.Type.Day);
			
			
			allTimePeriods = getPeriods(false, true, true);
			for (DependentTimePeriod period : allTimePeriods) {
				if (period.getType() == TTType.JOB) {
					PlausiData.Row row =  plausiData.newRow();
					row.setType(period.getType());
					row.setNote(period.getNote());
					row.setInternalNote(period.getInternalNote());
					row.setLocation(period.getLocation());
					row.setWhat(period.getName());
					row.setMinutes((int) period.getMinutes());
					row.setCustomer(period.getCustomer());
					row.setOccupation(period.getOccupation());
					String jobName = period.getName();
					int jobIndex = base.getJobIndexInternal(jobName);
					if (jobIndex > -1) {
						Document jobDoc = base.getJobInternal(jobIndex);
						row.setJob(jobDoc);
					}
					
				} else if (period.getType() == TTType.PRESENCE) {
					PlausiData.Row row =  plausiData.newRow();
					row.setType(period.getType());
					row.setNote(period.getNote());
					row.setInternalNote(period.getInternalNote());
					row.setWhat(period.getName());
					row.setMinutes((int) period.getMinutes());
				}
			}
			customerPlausi.check(plausiData);
			for (LogMessage message:log) {
				if (message.getLevel()==LogLevel.ERROR) {
					savingIsAllowed = false;
				}
				base.addMessage(day, message.getLevel(),Loc.prepend(getDay().getDateString()+", ",message.getMessage()));
			}	
		}
		
		// Any time bit stored for this day that was not loaded (or saved) by this Day means the
		// data changed underneath, so saving is blocked to avoid overwriting it.
		if (base.getConfig().getCheckLoadedTimes()) {
			
			
			CollectionDocument allTrackings = getTimeBits();
			
			for(Document timeBit:allTrackings){
				if (!times.contains(timeBit.stringValue("Id")) ) {
					base.addMessage(day, LogLevel.ERROR, new LocalizedString("TimeTracker","Unable to save, time tracking data has changed by underlying actions and would be overwritten, please reload"));
					savingIsAllowed = false;
					break;
				}
			}
		}		
		
		return savingIsAllowed;
	}
	
	/**
	 * For each scheduled name, a job or presence that still has periods is rewritten; one that has
	 * none is deleted. A deleted job's estimation is still written before its time bits are
	 * removed.
	 */
	protected void save(Map<TTType,Set<String>> scheduledEntries) throws DatastoreException,ApplicationException {

		if(scheduledEntries==null){
			return;
		}
		
		
			Map<TTType,Map<String,List<DependentTimePeriod>>> times = getTimes();

			Map<String,List<DependentTimePeriod>> jobs = times.get(TTType.JOB);
			Set<String> jobsToSave = scheduledEntries.get(TTType.JOB);		
			if(jobsToSave!=null){
				for(String jobName:jobsToSave){
					if(jobs!=null && jobs.get(jobName)!=null){
						List<DependentTimePeriod> periods = jobs.get(jobName);
						saveTimeBits(periods);
					} else {
						Value state = states.get(jobName);
						Value time = null;
						time = completion.get(jobName);
						TimeTracking.updateEstimation(application, day, new DocumentLink("Default", "Job", new Value(jobName)), state, time);
						removeJob(jobName);
					}
				}
			}
			
			
			Map<String,List<DependentTimePeriod>> presences = times.get(TTType.PRESENCE);
			Set<String> presencesToSave = scheduledEntries.get(TTType.PRESENCE);		

			if(presencesToSave!=null){
				for(String presenceName:presencesToSave){
					if(presences!=null && presences.get(presenceName)!=null){
						savePresence(presences.get(presenceName));
					} else {
						removePresence(presenceName);
					}
				}
			}

	}
	
	/**
	 * Replaces all of a job's time bits for the day: the old ones are deleted and the new ones
	 * saved. The Id list is kept in step for the load check. A failed save of one bit is logged
	 * and its exception passed on to the caller; otherwise the result is true.
	 */
	private boolean updateTimeBits(CollectionDocument oldTimeBits, CollectionDocument newTimeBits) throws DataNotFoundException, DatastoreException, ApplicationException {
		
		boolean changes = true;

		TimeTrackingExporterModule exportModule = (TimeTrackingExporterModule) Server.getServer().getModule("TimeTrackingExporter");
		// The export module must see the old and new bits before the old ones are deleted.
		if(exportModule!=null)
			de.norvovex.api.timetracking.TimeTracking.aggregateTimeBits(application,exportModule,oldTimeBits,newTimeBits);
		
		for(Document timeBit : oldTimeBits) {
			application.getDefaultDatastore().delete(timeBit, "Shredder");
			times.remove(timeBit.stringValue("Id"));
		}

		for(Document timeBit : newTimeBits) {
			try {
				beforeTimeBitSave(timeBit);
				timeBit.save(true);
				times.add(timeBit.stringValue("Id"));
			} catch (DatastoreException ex){
				application.log(ex,"could not save TimeBit '"+timeBit+"'");
				throw ex;
			} catch (Exception ex){
				application.log(ex,"could not save TimeBit '"+timeBit+"'");
				throw new ApplicationException(ex);
			}
		}
		TimeBitUtils.logTimeBitChange(application,oldTimeBits,newTimeBits,"Day.updateTimeBits");
		return changes;
	}
	
	private void beforeTimeBitSave(Document timeBit) throws DatastoreException,ApplicationException {
		
		setAccessRights(timeBit);
		
		if (timeBit.hasValue("CheckState") ) {
			timeBit.setValue("CheckState", TimeBitCheckState.UNCHECKED.name());
		}
		if (timeBit.hasValue("EditEmployee") ) {
			timeBit.setValue("EditEmployee", base.getProjectile().getUser().createDocumentLink());
		}
		
		if (base.getConfig().getUpdateOccupation()) {
			try {
				Document job = timeBit.followLink("Job", false);
				if (job != null) {
					timeBit.setValue("Occupation", job.getValue("Occupation"));
				}
			} catch (Exception ex) {
				application.log(ex);
			}
		}
		if (timeBit.hasValue("OnCallDuty") ) {
			try {
			Document occupation = timeBit.followLink("Occupation", false);		
			if(occupation != null && occupation.hasValue("OnCallDuty")){
				timeBit.setValue("OnCallDuty", occupation.booleanValue("OnCallDuty"));
			}
			} catch (Exception ex) {
			application.log(ex);
			}
		}
	}

	/**
	 * Uses the first period's name as the job key; every period in the list belongs to that job.
	 * Workflow actions are switched off while the job is reloaded and updated, and switched back
	 * on whether the update succeeds or throws.
	 */
	private void saveTimeBits(List<DependentTimePeriod> periods) throws DatastoreException,ApplicationException {
		
		if(periods.size()==0){
			return;
		}
		
		boolean changes = false;
		String jobKey = periods.get(0).getName();
		DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
		Document jobDocument = base.getJobInternal(base.getJobIndexInternal(jobKey));
		
		Query q = new Query();
		q.setSpecialProperty("SQL_LoadAll", new Value(true));
		q.setAccessControl(false);
		q.setDocumentType(DocumentType.TIME_BIT);
		q.add(Query.exp("Job","=",new Value(jobLink)));
		q.add(Query.exp("Date", "=", new Value(day)));
		DocumentTemplate timeBitTemplate = application.getTemplate(DocumentType.TIME_BIT);
		if (timeBitTemplate.hasValue("BookedTime")) {
			q.add(DocumentType.TIME_BIT+".BookedTime", "=", new Value(false));
		}
		CollectionDocument oldTimeBits = application.performQuery(q);
		CollectionDocument newTimeBits = new CollectionDocument(application);

		for(DependentTimePeriod period:periods){
			if(jobDocument.hasValue("ServiceCostUnit") && !jobDocument.getValue("ServiceCostUnit").isNull()){
				period.setCostUnit(jobDocument.documentLinkValue("ServiceCostUnit"));
			}
			
			newTimeBits.addDocument(period.createTimeBit(application,jobLink));
		}
		changes = this.updateTimeBits(oldTimeBits, newTimeBits);
		
		Value state = states.get(jobKey);
		Value completion = this.completion.get(jobKey);
		TimeTracking.updateEstimation(application, day, jobLink, state,completion);
		
		if (changes) {
			if ( TimeTrackerUtils.capCommissionedTimes(newTimeBits,jobLink) ) {
				base.setFullReloadRequired(true);
			}
			application.getCurrentDatastore().activateActions(false);
			jobDocument.reload();
			DateTime now = application.getLocalTime().now();
			DateTime lastTimeTracking = jobDocument.dateTimeValue("LastTimeTracking");
			// LastTimeTracking only moves forward.
			if (lastTimeTracking == null  || now.compareTo(lastTimeTracking) >0 ) {
				jobDocument.setValue("LastTimeTracking",now);
			}
			try {
				Job.updateWorkflowInformation(jobDocument);
			} catch (DatastoreException ex) {
				application.getCurrentDatastore().activateActions(true);
				throw ex;
			} catch (ApplicationException ex) {
				application.getCurrentDatastore().activateActions(true);
				throw ex;
			} catch (Exception ex) {
		 		application.getCurrentDatastore().activateActions(true);
				throw new ApplicationException(ex);
			}
			application.getCurrentDatastore().activateActions(true);
		}
	}
	
	private int getRoundingPrecision() {
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		int roundingPrecision = 6;
		boolean useIndustrialMinutes = projectile.getSettings().getUseIndustrialMinutes();
		if (useIndustrialMinutes) {
			roundingPrecision = 2;
		}
		return roundingPrecision;
	}
	
	/**
	 * Serializes one presence for the day into a single WorkingTime document. Fixed periods are
	 * joined by ",", unfixed hours follow after ";", and ">" marks the index of each zero-length
	 * period. A full or half day mode (nonzero) ends the scan at the first such period.
	 */
	private void savePresence(List<DependentTimePeriod> periods)throws DatastoreException,ApplicationException {
		
		if(periods.size()==0){
			return;
		}
		
		String presence = periods.get(0).getName();

		Query q = new Query();
		q.setSpecialProperty("SQL_LoadAll", new Value(true));		
		q.setAccessControl(false);
		q.setDocumentType("WorkingTime");
		q.add(Query.exp("Employee", "=", new Value(new DocumentLink(employee))));
		q.add(Query.exp("Presence", "=", new Value(presence)));
		q.add(Query.exp("Date", "=", new Value(day)));
		
		CollectionDocument matches = application.performQuery(q);
		
		Document doc = null;
		if(matches.getDocumentCount()!=0){
			doc = matches.getDocument(0);
		} else {
			doc = application.createDocument("WorkingTime");
			doc.setValue("Date", day);
			doc.setValue("Employee", new DocumentLink(employee));
			doc.setValue("Presence", new Value(presence));
		}
		
		TimePeriods time = new TimePeriods();
		List<Double> unfixed = new ArrayList<Double>();
		double totalUnfixed = 0;
		
		List<TimePeriod> timeStringVector = new ArrayList<TimePeriod>();
		List<String> note = new ArrayList<String>();
		List<String> internalNote = new ArrayList<String>();
		String unfixedNote = "";
		String unfixedInternalNote = "";
		String subType = null;
		List<String> planPercentPeriods = new ArrayList<String>();
		Value planPercent = new Value((byte)2);
		
		byte mode = 0;
		int i = 0;
		loop1:
		for(i=0;i<periods.size();i++){
			DependentTimePeriod period = periods.get(i);
			
			if (period.getSubType() != null) {
				subType = period.getSubType();
			}
			
			if(period.getMode() == 0){
				if(period.isHoursOnly()){
					totalUnfixed += period.getHours();
					unfixed.add(new Double(period.getHours()));
					if (period.getNote() != null) {
						unfixedNote += period.getNote();
					}
					if (period.getInternalNote() != null) {
						unfixedInternalNote += period.getInternalNote();
					}
				} else {
					// empty closed periods are skipped entirely, including their plan percentage
					if(period.getHours()==0 && !period.isOpen()){
						continue;
					}
					time.add(new TimePeriod(period));
					timeStringVector.add(period);
					
					String notePeriod = period.getNote();
					
					if (notePeriod == null) {
						notePeriod = "";
					}
					// Backslashes are escaped before newlines, so a note containing a literal "\n"
					// stays distinct from a real line break once joined with "\n".
					notePeriod = StringUtils.change("\\", "\\\\", notePeriod);
					notePeriod = StringUtils.change("\n", "\\n", notePeriod);
					
					note.add(notePeriod);
					
					String internalNotePeriod = period.getInternalNote();
					
					if (internalNotePeriod == null) {
						internalNotePeriod = "";
					}
					internalNotePeriod = StringUtils.change("\\", "\\\\", internalNotePeriod);
					internalNotePeriod = StringUtils.change("\n", "\\n", internalNotePeriod);
					
					internalNote.add(internalNotePeriod);
				}
				Double planPercentValue = period.getPercentagePlan();
				if (planPercentValue == null) {
					planPercentPeriods.add("");
				} else { 
					double temp = planPercentValue.doubleValue();
					planPercentPeriods.add(new Value(Value.round(temp,this.getRoundingPrecision())).stringValue());
					planPercent.setValue(planPercent.doubleValue() + temp);
				}
			} else {
				mode = period.getMode();
				Double planPercentValue = period.getPercentagePlan();
				if (planPercentValue != null) { 
					double temp = planPercentValue.doubleValue();
					planPercentPeriods.add(new Value(Value.round(temp,this.getRoundingPrecision())).stringValue());
					planPercent.setValue(temp);
				}
				if (period.getNote() != null) {
					unfixedNote += period.getNote();
				}
				if (period.getInternalNote() != null) {
					unfixedInternalNote += period.getInternalNote();
				}
				break loop1;
			}
		}
		
		
		de.norvovex.pmkernel.Employee employeeEnt = new EmployeeDocument(employee);
		// Exceeding the vacation limit aborts the save silently, so the document is left
		// unchanged.
		if(WorkingTimeUtils.vacationLimitExceeded(base.getProjectile(), employeeEnt, presence, day.getTime(), 
											      time.getTimeInHours() + totalUnfixed)) {
			return;
		}
										
		unfixedNote = StringUtils.change("\\", "\\\\", unfixedNote);
		unfixedNote = StringUtils.change("\n", "\\n", unfixedNote);
		note.add(unfixedNote);
		
		unfixedInternalNote = StringUtils.change("\\", "\\\\", unfixedInternalNote);
		unfixedInternalNote = StringUtils.change("\n", "\\n", unfixedInternalNote);
		internalNote.add(unfixedInternalNote);
	
		// Deletes only a stored document. A new one with no time is simply not created.
		if(time.periodCount() == 0 && totalUnfixed == 0 && mode == 0 && doc.getChangeState().isPersistent()){
			try {
				doc.delete(true, true, null);
			} catch (AccessException ex){
			}
		} else {
			String times = "";
			if(mode == 0){
				for(int p=0;p<timeStringVector.size();p++){
					if(p==0){
						times = timeStringVector.get(p).toString();
					}else{
						times = times+","+timeStringVector.get(p).toString();
					}
				}
				
				for(int i1=0;i1<unfixed.size();i1++){
					if(times.length()>0){
						times+=";";
					}
					times+=unfixed.get(i1).toString();
				}
				
				for(int i1=0;i1<time.periodCount();i1++){
					TimePeriod period = time.getPeriod(i1);
					if(period.getHours()==0){
						times+=">"+i1;
					}
				}
				
				doc.setValue("Duration",time.getTimeInHours()+totalUnfixed);
				
				doc.setValue("Times",times);

				doc.setValue("Mode",0);
				
			} else if(mode == 1){
				
				doc.setValue("Mode",mode);
				doc.setValue("Times", new Value((byte)0));
			
				// Mode 1 records the day's whole working time when the calendar answers 1 (a half
				// holiday; 0 is a working day, 2 none), otherwise half of it.
				if(new Employee(base.getEmployee()).getCalendar().isWorkingDay(base.getProjectile(), base.getEmployee(),day) == 1){
					doc.setValue("Duration",base.getWorkingTimeDay(day));
				} else {
					doc.setValue("Duration",(base.getWorkingTimeDay(day)/2.0));
				}
			} else {
				doc.setValue("Mode",2);
	
				double estTime = base.getWorkingTimeDay(day);
				if (estTime <= 0 && presence.startsWith(WorkingTimeType.PRESENT_PLANNED.toString())) {
					estTime = new Employee(base.getEmployee()).getCalendar().getWorkingHoursDay();
				}
				doc.setValue("Duration", estTime);
			}
	
			
			String extendedNoteString = null;
			boolean noteChanged = false;
			
			String noteString = CollectionUtils.toString(note, "\n");
			if (doc.documentLinkValue("FurtherNote") != null) {
				WorkingTime workingTimeTmp = new WorkingTime(doc);
				String oldNote = workingTimeTmp.getNote();
				if (! noteString.equals(oldNote) ) {
					noteChanged = true;
				}
			} else if ( ! noteString.equals(doc.stringValue("Note")) && ( ! noteString.equals("") || ! doc.getValue("Note").isNull())) {
				noteChanged = true; 
			}
			
			
			String extendedInternalNoteString = null;
			boolean internalNoteChanged = false;
			
			String internalNoteString = CollectionUtils.toString(internalNote, "\n");
			if (doc.documentLinkValue("FurtherInternalNote") != null) {
				WorkingTime workingTimeTmp = new WorkingTime(doc);
				String oldInternalNote = workingTimeTmp.getInternalNote();
				if (! internalNoteString.equals(oldInternalNote) ) {
					internalNoteChanged = true;
				}
			} else if ( ! internalNoteString.equals(doc.stringValue("InternalNote")) && ( ! internalNoteString.equals("") || ! doc.getValue("InternalNote").isNull())) {
				internalNoteChanged = true; 
			}
			
			if (noteChanged) {
				int size = 50;
				if(doc.getProperty("Note", "Size") != null){
					size = doc.getProperty("Note", "Size").intValue();
				}
				boolean unicode = UnicodeColumns.isUnicode(doc.getDatastore(), doc.getTemplate(), "Note");
				String preparedNoteString = ExtendedNote.prepareNote(application,noteString,!unicode);
				// A note longer than the column size (default 50) is split. The head is stored in
				// the column and the rest goes to a linked extended note after the save.
				if (preparedNoteString.length() > size) {
					String notePart = preparedNoteString.substring(0, size);
					extendedNoteString = preparedNoteString.substring(size);					
					doc.setValue("Note", notePart);
				} else {
					doc.setValue("Note", noteString);
				}
			} 
			
			if (internalNoteChanged) {
				int size = 50;
				if(doc.getProperty("InternalNote", "Size") != null){
					size = doc.getProperty("InternalNote", "Size").intValue();
				}
				boolean unicode = UnicodeColumns.isUnicode(doc.getDatastore(), doc.getTemplate(), "InternalNote");
				String preparedInternalNoteString = ExtendedNote.prepareNote(application,internalNoteString,!unicode);
				if (preparedInternalNoteString.length() > size) {
					String internalNotePart = preparedInternalNoteString.substring(0, size);
					extendedInternalNoteString = preparedInternalNoteString.substring(size);					
					doc.setValue("InternalNote", internalNotePart);
				} else {
					doc.setValue("InternalNote", internalNoteString);
				}			

			} 
			
			if (subType != null) {
				if(doc.hasValue("SubType")) {
					doc.setValue("SubType", subType);
				}
			}
			
			// Plan percentages are stored per period joined by ";". A null sum means no period had
			// one, and the field is cleared.
			if (doc.hasValue("PlanPercents")){
				if (!planPercent.isNull()) {
					String temp = CollectionUtils.toString(planPercentPeriods, ";");
					if (!temp.equals(doc.stringValue("PlanPercents")))  {
						doc.setValue("PlanPercents", temp);
					}
				} else if (!doc.getValue("PlanPercents").isNull()) {
					doc.setValue("PlanPercents", (String)null);
				}
			}
			
			setAccessRights(doc);
			doc.save(true);
			if (extendedNoteString != null) {
				ExtendedNote.createNote(application, doc, doc.documentLinkValue("FurtherNote"), extendedNoteString , "ExtendedNote", "FurtherNote");
			} else if (noteChanged) {
				DocumentLink extendedNote = doc.documentLinkValue("FurtherNote");
				if (extendedNote != null) {
					extendedNote.setAccessControl(false);
					try {
						application.getDocument(extendedNote).delete(true, true,null);
					} catch (AccessException ex) {
						throw new ApplicationException(ex);
					}
				}
			}
			
			if (extendedInternalNoteString != null) {
				ExtendedNote.createNote(application, doc, doc.documentLinkValue("FurtherInternalNote"), extendedInternalNoteString , "ExtendedInternalNote", "FurtherInternalNote");
			} else if (internalNoteChanged) {
				DocumentLink extendedInternalNote = doc.documentLinkValue("FurtherInternalNote");
				if (extendedInternalNote != null) {
					extendedInternalNote.setAccessControl(false);
					try {
						application.getDocument(extendedInternalNote).delete(true, true,null);
					} catch (AccessException ex) {
						throw new ApplicationException(ex);
					}
				}
			}
		}
	}
	
	/**
	 * Adds the open periods held back by load now that all closed periods are in place, then
	 * clears the list.
	 */
	public void setupComplete() {
		for (int i=0; i<open.size();i++) {
			DependentTimePeriod period = open.get(i);
			period.open();
			addEntry(period,false,false,true, false);
		}
		
		open = new ArrayList<DependentTimePeriod>();
	}
	
	public TimePeriods getTimePeriodsFor(TTType type, String name){
		TimePeriods periods = new TimePeriods();
		Map<TTType,Map<String,List<DependentTimePeriod>>> all = getTimes();
		
		Map<String,List<DependentTimePeriod>> typeTable = all.get(type);
		if(typeTable!=null){
			List<DependentTimePeriod> items = typeTable.get(name);
			if(items!=null){
				for(int i=0;i<items.size();i++){
					DependentTimePeriod tmp = items.get(i);
					if(!tmp.isHoursOnly()){
						TimePeriod period = items.get(i);
						periods.add(new TimePeriod(period));
					}
				}
			}
		}
		return periods;
	}
	
	public double getUnfixedTime(TTType type, String name){
		double time = 0;
		for(int i=0;i<unfixedPeriods.size();i++){
			DependentTimePeriod period = unfixedPeriods.get(i);
			if(period.getType()==type && period.getName().equals(name)){
				time += period.getHours();
			}
		}
		return time;
	}
	
	public double getUnfixedTime(TTType type){
		return getUnfixedTime(type, false);
	}
	
	public double getUnfixedTime(TTType type,boolean skipPreliminary){
		double time = 0;
		for(int i=0;i<unfixedPeriods.size();i++) {
			DependentTimePeriod period = unfixedPeriods.get(i);
			boolean isRelevant = true;
			if(period.getType()==TTType.PRESENCE) {
				String name = period.getName();
				try {
					WorkingTimeType wtt = WorkingTimeType.forName(name);
					if (skipPreliminary && (wtt.isPreliminary() || wtt.isScheduled())) {
						isRelevant = false;
					}
				} catch (ClassNotFoundException ex) {
				}
			}
			
			if( isRelevant && period.getType()==type ){
				time += period.getHours();
			}
		}
		return time;
	}
	
	public Map<TTType,Map<String,List<DependentTimePeriod>>> getTimes(){
		List<DependentTimePeriod> allPeriods = getPeriods(false, true, true);
		Map<TTType,Map<String,List<DependentTimePeriod>>> result = new HashMap<TTType,Map<String,List<DependentTimePeriod>>>();
		for(int i=0;i<allPeriods.size();i++){
			DependentTimePeriod period = allPeriods.get(i);
			Map<String,List<DependentTimePeriod>> names = result.get(period.getType());
			if(names==null){
				names = new HashMap<String,List<DependentTimePeriod>>();
				result.put(period.getType(),names);
			}
			List<DependentTimePeriod> items = names.get(period.getName());
			if(items==null){
				items = new ArrayList<DependentTimePeriod>();
				names.put(period.getName(),items);
			}
			items.add(period);
		}
		return result;
	}
	
	
	/**
	 * Returns the latest entry over all tables; type and name are not used.
	 */
	public DateTime getStartTime(TTType type, String name){
		DateTime latest = null;
		for(Table table: tables.getAll()){
			DateTime actualLates = table.getLatest();
			if(actualLates==null){
				continue;
			}
			if(latest == null){
				latest = actualLates;
			} else if(latest.compare(actualLates)==-1){
				latest = actualLates;
			}
		}
		if(latest==null){
			return latest;
		}
		return new DateTime(latest);
	}
	

	public List<String> tableNames(boolean onlyVisible){
		List<String> names = new ArrayList<String>();
		for(Table table: tables.getAll()){
			if (!onlyVisible || base.getModel().isTableVisible(table.getName())) {
				names.add(table.getName());
			}
		}
		return names;
	}
	
	public boolean isRunning(){
		List<String> tables = tableNames(true);
		for(int i=0;i<tables.size();i++){
			String table = tables.get(i);
			if(this.getOpenPeriod(table)!=null){
				return true;
			}
		}
		return false;
	}
	
	public boolean isRunning(TTType type, String name){
		List<String> tables = base.getModel().findTables(type, name);
		for(int i=0;i<tables.size();i++){
			String table = tables.get(i);
			DependentTimePeriod actualPeriod = this.getOpenPeriod(table);
			if(actualPeriod!=null && actualPeriod.getType()==type && actualPeriod.getName().equals(name)){
				return true;
			}
		}
		return false;
	}
	
	
	public void stop(TTType type, String name, DateTime time){
		time = new DateTime(time);
		List<String> tableTemplates = base.getModel().findTables(type, name);
			for(int i=0;i<tableTemplates.size();i++){
				String tableName = tableTemplates.get(i);
				DependentTimePeriod actualPeriod = getOpenPeriod(tableName);
				byte result;
				if(actualPeriod!=null){
					if(actualPeriod.getType()==type && actualPeriod.getName().equals(name)){
						DependentTimePeriod temp = new DependentTimePeriod(actualPeriod);
						temp.close(time);
						result = addEntry(temp,false,false,true,false);
						if(result!=0){
							LocalizedString reason = TimeTrackerMessages.get(result);
							String message = application.getCaption("TimeTracker", "Error: unable to insert period")+" : "+reason.toString(application);
							application.getCurrentView().showError(message);
							return;
						}
					}
				} else {
					Table table = tables.get(tableName);
					actualPeriod = table.getLastEntryOfTypeBefore(type, name, time);
					if(actualPeriod!=null){
						actualPeriod = new DependentTimePeriod(actualPeriod);
						actualPeriod.setEnd(time);
						this.addEntry(actualPeriod,false,false,true,false);
					}
				}
			}
		
	}
	
	/**
	 * The count has to match what getPeriod can index: open periods count once, and closed periods
	 * count twice when their table splits. When fixed is false no table entries are counted at
	 * all.
	 */
	public int periodCount(boolean visible, int splitMode,boolean fixed,boolean unfixed){
		int periodCount = 0;
		for(Table table: tables.getAll()){
			String tableName = table.getName();
			boolean splitStartEnd = getSplitMode(tableName,splitMode);
			
			boolean isVisible = base.getModel().isTableVisible(tableName);
			if(visible && !isVisible){
				continue;
			}
			if(!fixed){
				continue;
			}
			for (int i=0;i<table.size();i++) {
				DependentTimePeriod period = table.get(i);
				if (period.isOpen()) {
					periodCount++;
				} else {
					if(splitStartEnd){
						periodCount +=2;
					} else {
						periodCount++;
					}
				}
			}
		}
		if(unfixed){
			periodCount += unfixedPeriods.size();
		}
		return periodCount;
	}

	/**
	 * Replaces oldPeriod with the edited values when it is modifiable (0). Assessable time is
	 * recomputed from the new hours, times part percent, when hours changed and the job qualifies
	 * under the assessable mode. The result is then capped by actual time and by the configured
	 * maximum.
	 */
	public void updatePeriod(boolean visible,String note,String internalNote, TimePeriod newPeriod, Double time,
							 Value assessableTime,Value normalizedTime, DocumentLink customer, DocumentLink occupation, String location, DocumentLink contract,
							 DocumentLink costUnit,  DocumentLink ticket,String networkSection,String travelType,String travelResource,
							 String clearance,Integer kilometers, Double partPercent, Double planPercent,
							 DependentTimePeriod oldPeriod,Set<TimePeriod> oldPeriodPieces,
							 String diamantExportState, boolean checked) {
		
		boolean hoursChanged = false;
		boolean assessableTimeChanged = true;
		boolean partPercentChanged = false;
		
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		double newHours = 0;
		if (!projectile.getSettings().getUseIndustrialMinutes()) {
			newHours = newPeriod.getHours();
		} else if (newPeriod.getIndustrialHours() != null) {
			newHours = newPeriod.getIndustrialHours();
		} else {
			newHours = newPeriod.getHours();
		}
		
		oldPeriod = new DependentTimePeriod(oldPeriod);
		if (newHours != oldPeriod.getHours(false)) {
			hoursChanged = true;
		}
		if (assessableTime != null) { 
			double assTimeNow = Value.round(assessableTime.doubleValue(), 5);
			double assTimeThen = 0;
			if (oldPeriod.getAssessableTime() != null && !oldPeriod.getAssessableTime().isNull()) {
				assTimeThen = Value.round(oldPeriod.getAssessableTime().doubleValue(), 5);
			}
			if(MathUtils.equal(assTimeNow, assTimeThen, 0.0001)) {
				assessableTimeChanged = false;
			}
		}
		
		String restrictAssessableTimeOption = getBase().getConfig().getRestrictAssessableTime();

		
		Document job = base.getJobInternal(base.getJobIndexInternal(oldPeriod.getName()));			
		
		// The condition reads (!hoursChanged && !partPercentChanged) || assessableTimeChanged.
		// partPercentChanged is never set to true, so the inner recomputation never runs.
		if ( !hoursChanged && ! partPercentChanged || assessableTimeChanged) {
			if (partPercentChanged && assessableTimeChanged && assessableTime != null && partPercent != null) {
				assessableTime = new Value(newHours * (partPercent.doubleValue()/100));
			}
		} else {
			
			boolean setAssessableTime = false;
			if(! restrictAssessableTimeOption.equals("DO NOT ALTER")) {
				double accoutableTime = newHours;
				if (partPercent != null) {
					accoutableTime = newHours*(partPercent/100);
				}
				
				if (job != null && getBase().getAssessableTimeMode() != AssessableTimeMode.NONE) {
					if(getBase().getAssessableTimeMode()== AssessableTimeMode.EXTERNAL_JOB) {
						if (job != null && job.booleanValue("External")) {
							setAssessableTime = true;
						}
					} else {
						try {
							Document project = job.followLink("Project", false);
							if (project != null) {
								if(getBase().getAssessableTimeMode() == AssessableTimeMode.EXTERNAL_PROJECT) {
									if (project.booleanValue("External")) { 
										setAssessableTime = true;
									}
								} else {
									setAssessableTime = true;
								}
							}
						} catch (Exception ex) {
							application.log(ex);
						}
					}
				}
				
				if (oldPeriod.getITSMRecord() != null && ! oldPeriod.getITSMRecord().isNull()){
					setAssessableTime = false;
				}
				
				if (hoursChanged && setAssessableTime) {
				
					if (restrictAssessableTimeOption.equals("REDUCE ONLY")) {
						if (newHours < assessableTime.doubleValue()) {
							assessableTime = new Value(accoutableTime);
						}
					} else if (restrictAssessableTimeOption.equals("INCREASE ONLY")) {
						if(newHours > assessableTime.doubleValue()) {
							assessableTime = new Value(accoutableTime);
						}
					} else {
						assessableTime = new Value(accoutableTime);
					}
				}
						
				if(job!=null){
					DocumentLink projectLink = job.documentLinkValue("Project");
					if(projectLink!=null){
						projectLink.setAccessControl(false);
						try {
							Document project = application.getDocument(projectLink);
							assessableTime = BillingUtils.roundAssessableTime(assessableTime, project);
						} catch (DatastoreException ex) {
							application.log(ex);
						} catch (AccessException ex) {
						}
					}
				}
			}
		}
		
		if (this.getBase().getConfig().getCapAssessableToActualTime() && assessableTime != null) {
			if (assessableTime.doubleValue() > newHours) {
				base.addMessage(day, LogLevel.ERROR,new LocalizedString(null,getDay().getDateString()+": "+new LocalizedString("TimeTracker", "Assessable time $0 exceeded tracked time $1",StringUtils.formatDuration(assessableTime.doubleValue(),2,DurationDisplayStyle.CLASSIC) + " h",StringUtils.formatDuration(newHours,2,DurationDisplayStyle.CLASSIC)+" h").toString(application)));
				assessableTime = new Value(newHours);
			}
		}

		if (assessableTime != null && ! getBase().getConfig().getNull_MaxAssessableTime()) {
			double max = getBase().getConfig().getMaxAssessableTime();
			if (max<assessableTime.doubleValue()) {
				assessableTime = new Value(max);
			}
		}
		
		if(base.isModifyAble(oldPeriod)==0){
			removeOld(oldPeriod, newPeriod);
			
			if (oldPeriodPieces != null) {
				Iterator<TimePeriod> o = oldPeriodPieces.iterator();
				while( o.hasNext()) {
					TimePeriod oldPiece = o.next();
					
					DependentTimePeriod oldDependentPiece = new DependentTimePeriod(oldPeriod);
					
					oldDependentPiece.setStart(oldPiece.getStart());
					oldDependentPiece.setEnd(oldPiece.getEnd());
					oldDependentPiece.setIndustrialHours(oldPeriod.getIndustrialHours());
					
					removeOld(oldDependentPiece, newPeriod);
					
				}
			}
			
			oldPeriod.setNote(note);
			oldPeriod.setInternalNote(internalNote);
			
			if (oldPeriod.getAssessableTime() != null && ! oldPeriod.getAssessableTime().isNull()) {
				if(assessableTime!=null && assessableTime.stringValue() == null && !oldPeriod.isHoursOnly() && (oldPeriod.getStart().compare(newPeriod.getStart()) != 0 || oldPeriod.getEnd().compare(newPeriod.getEnd())!=0)) {
					oldPeriod.setAssessableTime(new Value(newPeriod.getHours()));
				} else {
					oldPeriod.setAssessableTime(assessableTime);
				}
			} else {
				oldPeriod.setAssessableTime(assessableTime);
			}
			
			
			if (oldPeriod.getNormalizedTime() != null) {
				if (normalizedTime!=null && normalizedTime.stringValue() == null && !oldPeriod.isHoursOnly() && (oldPeriod.getStart().compare(newPeriod.getStart()) != 0 || oldPeriod.getEnd().compare(newPeriod.getEnd())!=0)) {
					oldPeriod.setNormalizedTime(new Value(newPeriod.getHours()));
				} else {
					oldPeriod.setNormalizedTime(normalizedTime);
				}
			} else {
				oldPeriod.setNormalizedTime(normalizedTime);
			}
			
			if(oldPeriod.isHoursOnly()){
				oldPeriod.setTimeInHours(time);
			} else if(oldPeriod.isOpen()){
				oldPeriod.setStart(newPeriod.getStart());
			} else {
				oldPeriod.set(newPeriod.getStart(), newPeriod.getEnd());
			}
			oldPeriod.setCustomer(customer);
			oldPeriod.setOccupation(occupation);
			oldPeriod.setLocation(location);
			oldPeriod.setContract(contract);
			oldPeriod.setCostUnit(costUnit);
			oldPeriod.setIndustrialHours(newPeriod.getIndustrialHours());
			oldPeriod.setTicket(ticket);
			oldPeriod.setNetworkSection(networkSection);
			oldPeriod.setTravelType(travelType);
			oldPeriod.setTravelResource(travelResource);
			oldPeriod.setClearance(clearance);
			oldPeriod.setKilometers(kilometers);
			oldPeriod.setDiamantExportState(diamantExportState);
			oldPeriod.setChecked(checked);
			oldPeriod.setPercentagePlan(planPercent);
			
			addEntry(oldPeriod, false, false, false, false);
		}
	}

	/**
	 * When overlapping is allowed, the old entry's slot is freed using the new times and recorded
	 * as overwrites. The old entry's start, end and industrial hours are then restored, because
	 * callers keep using it.
	 */
	private void removeOld(DependentTimePeriod oldPeriod, TimePeriod newPeriod) {
		if (! base.getConfig().getOverlapping() && ! base.getConfig().getOverlappingStandby() && ! base.getConfig().getJobTimesOverlap()) {
			remove(oldPeriod);
		} 
		else {
			remove(oldPeriod);
			DateTime start,end;
			Double industrialHours;
			start = oldPeriod.getStart();
			end = oldPeriod.getEnd();
			industrialHours = oldPeriod.getIndustrialHours();
			if (! oldPeriod.isHoursOnly()) {
				oldPeriod.setStart(newPeriod.getStart());
				oldPeriod.setEnd(newPeriod.getEnd());
				oldPeriod.setIndustrialHours(newPeriod.getIndustrialHours());
			}
			Set<TimePeriod> overwritten = freeAffected(oldPeriod, oldPeriod);
			base.getOverwrites(true).overwrite(day,oldPeriod, overwritten);
			if (! oldPeriod.isHoursOnly()) {
				oldPeriod.setStart(start);
				oldPeriod.setEnd(end);
				oldPeriod.setIndustrialHours(industrialHours);
			}
		}
	}
	
	
	public void updatePeriod(DependentTimePeriod period){
		if(base.isModifyAble(period)==0){
			if((base.getConfig().getOverlapping() || base.getConfig().getOverlappingStandby() || base.getConfig().getJobTimesOverlap()) && period.getType() != TTType.CUSTOM){
				remove(period);
			}
			freeAffected(period, period);
			addEntry(period, false, false, false, false);
		}
	}
	
	// -2 never splits; the other modes can be overridden by the table's "SplitTimes" attribute
	private boolean getSplitMode( String tableName, int splitMode) {
		boolean splitStartEnd = false;
		int tableSplitMode = 0;
		String splitAttribute = base.getModel().getTableAttribute(tableName,"SplitTimes");
		if(splitAttribute!=null){
			tableSplitMode = new Value(splitAttribute).intValue();
		}
		
		switch(splitMode){
		case -2: splitStartEnd = false;break;
		case -1:  splitStartEnd = false;
			if (tableSplitMode == 2) {
				splitStartEnd = true;
			}
			break;
			
		case 1: splitStartEnd = true;
			if (tableSplitMode == -1) {
				splitStartEnd = false;
			}
			break;
		case 2: splitStartEnd = true;break;
		default:
			splitStartEnd = true;
			if(tableSplitMode == -1 || tableSplitMode==0){
				splitStartEnd = false;
			}
		}
		return splitStartEnd;
	}
	
	public DependentTimePeriod getPeriod(int index,boolean onlyVisible, int splitMode,boolean fixed,boolean unfixed){
		if(!fixed && !unfixed){
			return null;
		}
		int actualIndex = 0;
		// Unfixed (hours-only) periods always take the lowest indexes, ahead of every fixed
		// period, so fixed indexes are offset by unfixedPeriods.size().
		if(unfixed){
			if(index<unfixedPeriods.size()){
				return new DependentTimePeriod(unfixedPeriods.get(index));
			} else {
				if(!fixed){
					return null;
				} else {
					actualIndex = unfixedPeriods.size();
				}
			}
		}
		Map<String,Integer> indexMap = new HashMap<String,Integer>();
		for(Table table: tables.getAll()){
			String tableName =table.getName();
			if(onlyVisible && !base.getModel().isTableVisible(tableName)){
				continue;
			}
			indexMap.put(tableName, new Integer(0));
		}
		Map<String,List<DependentTimePeriod>> splitted = new HashMap<String,List<DependentTimePeriod>>();
		
		for(Table table: tables.getAll()){
			String tableName =table.getName();
			boolean splitStartEnd = getSplitMode(tableName,splitMode);

			Table table2 = tables.get(tableName);
			List<DependentTimePeriod> copy = new ArrayList<DependentTimePeriod>();
			for (int i=0;i<table2.size();i++) {
				DependentTimePeriod period = table2.get(i);
				if (period.isOpen()) {
					period = new DependentTimePeriod(period);
					period.setTimeMode((byte) 2);
					copy.add(period);
				} else {
					// A closed period in a splitting table becomes two zero-length entries: a
					// start marker (time mode 2) and an end marker (time mode 1). Open periods are
					// never split and get time mode 2.
					if(splitStartEnd){
						DependentTimePeriod startPeriod = new DependentTimePeriod(period);
						startPeriod.setEnd(startPeriod.getStart());
						startPeriod.setTimeMode((byte) 2);
						copy.add(startPeriod);
						
						DependentTimePeriod endPeriod = new DependentTimePeriod(period);
						endPeriod.setStart(endPeriod.getEnd());
						endPeriod.setTimeMode((byte) 1);
						endPeriod.setIndustrialHours(period.getIndustrialHours());
						copy.add(endPeriod);
						
					} else {
						copy.add(period);
					}
				}
			}
			splitted.put(tableName,copy);
		}
		DependentTimePeriod period = getEarliest(indexMap,splitted);
		boolean searchEqual = true;
		// Walks the merged, start-ordered stream until the requested index is reached. Passes
		// alternate: one pass takes the single earliest entry, the next collects every table head
		// that starts at that same time and hands them out highest table priority first.
		while(actualIndex<index){
			if(!searchEqual){
				period = getEarliest(indexMap,splitted);
				searchEqual = !searchEqual;
				actualIndex++;
				continue;
			}
			Map<DependentTimePeriod, Integer> priorityMap = new HashMap<DependentTimePeriod, Integer>();
			for(String tableName:indexMap.keySet()){
				List<DependentTimePeriod> table = splitted.get(tableName);
				int localIndex = indexMap.get(tableName).intValue();
				if(localIndex>=table.size()){
					continue;
				}
				DependentTimePeriod actualPeriod = table.get(localIndex);
				// Only table heads whose start equals the current period's start are collected
				// here; heads that start later wait for the next earliest-entry pass.
				if(!((period==null && actualPeriod==null) || (period!=null && period.getStart().compare(actualPeriod.getStart())!=0))){
					indexMap.put(tableName, new Integer(localIndex+1));
					int priority = 0;
				
					String priorityType = "Priority";
					if( actualPeriod.getTimeMode() == 2) {
						priorityType = "PriorityStart";
					}
					if( actualPeriod.getTimeMode() == 1) {
						priorityType = "PriorityEnd";
					} 
					
					String priorityString = base.getModel().getTableAttribute(tableName, priorityType);
					
					if(priorityString != null) {
						priority = new Value(priorityString).intValue();
					}	
				
					
					priorityMap.put(actualPeriod, new Integer(priority));
				}
			}
			while(priorityMap.size()>0 && actualIndex < index){
				Iterator<DependentTimePeriod> periods = priorityMap.keySet().iterator();
				DependentTimePeriod localPeriod = null;
				int localPriority = 0;
				// Among equal starts the highest "Priority", "PriorityStart" or "PriorityEnd"
				// attribute wins; on a tie the first one seen by the hash iteration is kept.
				while(periods.hasNext()){
					DependentTimePeriod actualPeriod = periods.next();
					int actualPriority = priorityMap.get(actualPeriod).intValue();
					if(localPeriod==null){
						localPeriod = actualPeriod;
						localPriority = actualPriority;
					} else if(localPriority<actualPriority){
						localPeriod = actualPeriod;
						localPriority = actualPriority;
					}
				}
				
				period = localPeriod;
				actualIndex++;
				priorityMap.remove(localPeriod);
			}
			searchEqual = !searchEqual;
		}
		if(period==null){
			return null;
		}
		return new DependentTimePeriod(period);
	}
	
	public List<DependentTimePeriod> getPeriods(boolean onlyVisible,boolean fixed,boolean unfixed){
		List<DependentTimePeriod> result = new ArrayList<DependentTimePeriod>();
		SortedMap<SimpleCompoundComparable, DependentTimePeriod> sorted = new TreeMap<SimpleCompoundComparable,DependentTimePeriod>();
		
		if(unfixed){
				result.addAll(unfixedPeriods);
		}
		if(fixed){
			for(Table table: tables.getAll()){
				String tableName =table.getName();
				if(onlyVisible && !base.getModel().isTableVisible(tableName)){
					continue;
				}	        		
				for(int p=0;p<table.size();p++){
					DependentTimePeriod period = table.get(p);
					DateTime start = period.getStartObject();
					Integer priority = base.getModel().getPriorityForTimeMode(tableName, period.getTimeMode());
					SimpleCompoundComparable key = new SimpleCompoundComparable(start, priority, period.getType(), period.getName());
					sorted.put(key, period);
				}
			}
		}
		return (List) CollectionUtils.add(result, sorted.values().iterator());
	}

	
	/**
	 * Returns the entry with the earliest start among all table heads and advances that table's
	 * cursor by one. On equal starts the table with the higher priority attribute wins; a missing
	 * attribute counts as 0.
	 */
	private DependentTimePeriod getEarliest(Map<String,Integer> indexMap,Map<String,List<DependentTimePeriod>> splitted){
		DependentTimePeriod period = null;
		DateTime periodStart = null;
		Iterator<String> tables = indexMap.keySet().iterator();
		String earliestName = null;
		int priority = -1;
		while(tables.hasNext()){
			String tableName = tables.next();
			List<DependentTimePeriod> table = splitted.get(tableName);
			int index = indexMap.get(tableName).intValue();
			if(table.size()>index){
				DependentTimePeriod actual = table.get(index);
				int compare = 0;
				if(period!=null){
					compare = periodStart.compare(actual.getStartObject());
				}
				if(period==null || compare==1){
					period = actual;
					periodStart = actual.getStartObject();
					earliestName = tableName;
					String priorityType = "Priority";
					if( actual.getTimeMode() == 2) {
						priorityType = "PriorityStart";
					}
					if( actual.getTimeMode() == 1) {
						priorityType = "PriorityEnd";
					} 
					
					String priorityString = base.getModel().getTableAttribute(tableName, priorityType);
					if(priorityString != null){
						priority = new Value(priorityString).intValue();
					} else {
						priority = 0;
					}
				} else if(compare == -1){
					continue;
				} else {
					String priorityType = "Priority";
					if( actual.getTimeMode() == 2) {
						priorityType = "PriorityStart";
					}
					if( actual.getTimeMode() == 1) {
						priorityType = "PriorityEnd";
					} 
					
					int actualPriority = 0;
					String priorityString = base.getModel().getTableAttribute(tableName, priorityType);
					if(priorityString!=null){
						actualPriority = new Value(priorityString).intValue();
					}
					
					if(priority<actualPriority){
						period = actual;
						earliestName = tableName;
						priority = actualPriority;
					}
				}
			}
		}
		if(earliestName!=null){
			int index = indexMap.get(earliestName).intValue();
			indexMap.put(earliestName,new Integer(index+1));
		}
		return period;
	}
	
	public DependentTimePeriod getOpenPeriod(String tableName){
		Table table = tables.get(tableName);
		return table.getOpenPeriod();
	}
	
	/**
	 * Maps a split start or end marker back to the full period in its table. Start markers match
	 * on the start and end markers on the end.
	 */
	public DependentTimePeriod getWholePeriod(DependentTimePeriod period){
		if(period.getTimeMode()==0){
			return period;
		}
		if(period.isOpen()){
			return period;
		}
		if(period.isHoursOnly()){
			return period;
		}
		List<String> tableTemplates = base.getModel().findTables(period.getType(), period.getName());
		for(int i=0;i<tableTemplates.size();i++){
			String tableName = tableTemplates.get(i);
			Table table = tables.get(tableName);
			for(int j=0;j<table.size();j++){
				DependentTimePeriod actual = table.get(j);
				if (actual.getType()==period.getType() && actual.getName().equals(period.getName()) && actual.overlaps(period) && (period.getTimeMode()==2 ? actual.getStart().compare(period.getStart())==0 : actual.getEnd().compare(period.getStart())==0)) {
					actual = new DependentTimePeriod(actual);
					if(actual.isOpen()){
						actual.setTimeMode((byte) 2);
					}
					return actual;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns 0 on success or a nonzero reason code. For hours-only periods, 19 means nothing was
	 * left after the restriction step and 41 means a present entry had no note. Fixed periods are
	 * first clipped by the base restrictions and by checkAllowOverwrite, then colorized, and each
	 * resulting piece is added.
	 */
	public byte addEntry(DependentTimePeriod period,boolean force,boolean ignoreRestrictions,boolean allowEmpty, boolean removeRunning) {
		DependentTimePeriod copy = new DependentTimePeriod(period);
		TimePeriods periods = null;
		if (period.isHoursOnly()) {
			
			if (ignoreRestrictions) {
				return addEntryInternal(copy, ignoreRestrictions, removeRunning);
			}
			byte check = base.checkHoursPeriod(copy, this,day);
			if (check != 0) {
				return check;
			} else {
				base.restrictHoursPeriod(copy,this,day);
				if (copy.getHours(false) <= 0) {
					return 19;
				}
				return addEntryInternal(copy, ignoreRestrictions, removeRunning);
			}
		} else {
			
			boolean presentRequiresNote = getBase().getConfig().getPresentEntryRequiresNote();
			if (presentRequiresNote && ! ignoreRestrictions) {
				String name = period.getName();
				if (name.equals(WorkingTimeType.PRESENT.getName().toString())) {
					if(period.getNote()==null) {
						return 41;
					}
				}
			}
						
			if (ignoreRestrictions) {
				periods = new TimePeriods();
				periods.add(new TimePeriod(period));
			} else {
				periods = base.restrictPeriod(copy,this);
			}
			
			int sizeBefore = periods.size();
			checkAllowOverwrite(periods, copy,force);
			int sizeAfter = periods.size();
			
			for (int i = 0; i < periods.periodCount(); i++) {
				TimePeriod timePeriod = periods.getPeriod(i);
				
				DependentTimePeriod localPeriod = new DependentTimePeriod(period);
				localPeriod.setStart(timePeriod.getStart());
				localPeriod.setEnd(timePeriod.getEnd());
				localPeriod.setIndustrialHours(timePeriod.getIndustrialHours());
				
				double localHours = localPeriod.getHours(false);
				// If the overwrite check removed nothing, the assessable time carries over
				// unchanged. If pieces were cut away, a set assessable time is reset to each
				// piece's own length, for example a 4h period clipped to 2.5h gets 2.5h.
				if(sizeBefore == sizeAfter){
					localPeriod.setAssessableTime(period.getAssessableTime());
				} else if(period.getAssessableTime() != null && ! period.getAssessableTime().isNull()){
					localPeriod.setAssessableTime(new Value(localHours));
				} else {
					localPeriod.setAssessableTime(period.getAssessableTime());
				}
				Value normalizedTime = period.getNormalizedTime();
				// The normalized time is capped at the piece's length.
				if (localHours < normalizedTime.doubleValue()) {
					localPeriod.setNormalizedTime(new Value(localHours));
				}

				DependentTimePeriod[] pieces = base.getModel().getColorization().colorize(localPeriod,this,allowEmpty);
				for (int j = 0; j < pieces.length; j++) {
					addEntryInternal(pieces[j], ignoreRestrictions, removeRunning);
				}
				
			}		
				return 0;
		}
	}
	
	/**
	 * Returns the isAddAble code when the entry is refused. Code 2 gets its own "period already
	 * closed" message; other codes report the period and the reason. Without overlapping, affected
	 * entries in the table are freed first, and an identical single match is treated as already
	 * present.
	 */
	private byte addEntryInternal(DependentTimePeriod period, boolean ignoreRestrictions, boolean removeOverlappingRunning) {
		if (! ignoreRestrictions) {
			byte isAddable = base.isAddAble(period);
			if (isAddable != 0) {
				LocalizedString reason = TimeTrackerMessages.get(isAddable);
				Application application = base.getApplication();
				if (isAddable != 2) {
					base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,application.getCaption("TimeTracker","Unable to add period")+" "+period.getName()+" "+application.getCaption("TimeTracker","during period")+" "+new TimePeriod(period).toString()+": "+application.getCaption("TimeTracker","Disallowed add for this entry")+(reason!=null ? " ("+reason.toString(application)+")" : "")));
					return isAddable;
				}
				base.addMessage(day, LogLevel.ERROR, new LocalizedString("TimeTracker","Period is already closed, tracking of time is no longer permitted"));
				return isAddable;
			}
		}
		List<String> tableTemplates = base.getModel().findTables(period.getType(), period.getName());
		for(int i=0;i<tableTemplates.size();i++){
			String tableName = tableTemplates.get(i);
			Table table = tables.get(tableName);
			if(period.isHoursOnly()){
				table.add(new DependentTimePeriod(period), false);
			} else {
				boolean alreadyExists = false;
				if(!base.getConfig().getOverlapping() && !base.getConfig().getOverlappingStandby() && !base.getConfig().getJobTimesOverlap() || period.getType()==TTType.CUSTOM){
					List<DependentTimePeriod> affected = table.getEntriesDuringPeriod(period, removeOverlappingRunning);
					for(int j=0;j<affected.size();j++){
						DependentTimePeriod affectedPeriod = affected.get(j);
						// A single exact duplicate is not inserted again, so reloading or
						// re-adding the same period does not double it.
						if (affectedPeriod.equals(period) && affected.size()==1) {
							alreadyExists = true;
							break;
						} else if(affectedPeriod.isOpen()){
							Set<TimePeriod> set = freeAffected(affectedPeriod, affectedPeriod);
							base.getOverwrites(true).overwrite(day,period, set);
						} else {
							Set<TimePeriod> set = freeAffected(affectedPeriod, period);
							base.getOverwrites(true).overwrite(day,period, set);
						}
					}
				}
				if (! alreadyExists) {
					base.scheduleForSave(day, period.getType(), period.getName());
					tables.get(tableName).add(new DependentTimePeriod(period), false);
				}
			}
		}
		// Hours-only periods are merged into an existing unfixed entry they can unite with;
		// otherwise they are stored as a copy. Zero-hour entries are never kept.
		if (period.isHoursOnly()) {
			if (period.getHours(false) > 0) {
				boolean united = false;
				for (int i=0; i<unfixedPeriods.size();i++) {
					DependentTimePeriod local = unfixedPeriods.get(i);
					if (local.isUniteAble(period)) {
						united = true;
						local.uniteWith(period);
						break;
					}
				}
				
				if (!united) {
					unfixedPeriods.add(new DependentTimePeriod(period));
				}
				
				base.scheduleForSave(this.day, period.getType(), period.getName());					

			}
		}
		return 0;
	}
	
	/**
	 * Frees the space the added period takes in every table of old's type and returns the fixed
	 * time that was removed.
	 */
	public Set<TimePeriod> freeAffected(DependentTimePeriod old, DependentTimePeriod added){
		List<String> tableTemplates = base.getModel().findTables(old.getType(), old.getName());
		Set<TimePeriod> result = new HashSet<TimePeriod>();
		for(int i=0;i<tableTemplates.size();i++){
			String tableName = tableTemplates.get(i);
			Table table = tables.get(tableName);
			if(old.isHoursOnly()){
				table.freeHours(old,added);
			} else if(added.isOpen()){
				table.removeOpen(added);
			} else {
				result.addAll(table.free(added));
			}
		}
		if(old.isHoursOnly()){
			for(int i=0;i<unfixedPeriods.size();i++){
				DependentTimePeriod unfixedPeriod = unfixedPeriods.get(i);
				if(unfixedPeriod.getType()==old.getType() && unfixedPeriod.getName().equals(old.getName())){
					base.scheduleForSave(day, added.getType(), added.getName());
					return result;
				}
			}
		}
		return result;
	}

	@Override
	public void remove(int index) {
		this.remove(getPeriod(index,true,-2,true,true),false);
	}

	public void remove(int index, boolean deleteNoUpdate) {
		this.remove(getPeriod(index,true,-2,true,true),false,deleteNoUpdate);
	}

	public void remove(DependentTimePeriod period){
		this.remove(period,false,false);
	}
	
	public void remove(DependentTimePeriod period, boolean force){
		this.remove(period, force, false);
	}
	
	/**
	 * Fixed periods are removed from their tables. Hours-only or mode periods are freed, then
	 * either removed from the unfixed list or zeroed when deleteNoUpdate is false, so the save
	 * still sees the name.
	 */
	public void remove(DependentTimePeriod period, boolean force, boolean deleteNoUpdate){
		if (force || base.isDeleteAble(period) == 0) {
			List<String> tableTemplates = base.getModel().findTables(period.getType(), period.getName());
			for (int i=0;i<tableTemplates.size();i++) {
				String tableName = tableTemplates.get(i);
				Table table = tables.get(tableName);
				if (period.getMode() == 0 && ! period.isHoursOnly()) {
					int periodIndex = table.find(period);
					if (periodIndex != -1) {
						table.remove(periodIndex);
						base.scheduleForSave(this.day, period.getType(), period.getName());						
					}
				} else {
					table.freeHours(period,period);
				}
			}
			
			if (period.getMode() != 0 || period.isHoursOnly()) {
				for (int i=0;i<unfixedPeriods.size();i++) {
					DependentTimePeriod unfixedPeriod = unfixedPeriods.get(i);
					if (unfixedPeriod.getType()==period.getType() &&
							unfixedPeriod.getName().equals(period.getName())) {
						if(unfixedPeriod.compareUnfixed(period)){
							if (deleteNoUpdate) {
								unfixedPeriods.remove(i);
							} else {
								unfixedPeriod.setTimeInHours(0.0);
							}
						}
						base.scheduleForSave(this.day, period.getType(), period.getName());						
					}
				}
			}
		}
	}
	
	
	private Map<DayType,Boolean> dayTypes;
	
	/**
	 * Results are cached per day type for the lifetime of this Day.
	 */
	public boolean isDayType(DayType dayType) {
		Boolean result = dayTypes.get(dayType);
		
		if (result == null) {
			boolean b = base.isDayType(this.day, dayType);
			dayTypes.put(dayType, new Boolean(b));
			return b;
		}
		
		return result;
	}
	
	/**
	 * With no full-day absence choice configured, each target table's "MaxTime" attribute caps its
	 * total. -1 means the employee's working time for the day and 0 means no limit. Periods that
	 * would exceed the cap are dropped, or cut so they end exactly at it.
	 */
	private void checkAllowOverwrite(TimePeriods periods, DependentTimePeriod period, boolean force){
		List<String> tableTemplates = base.getModel().findTables(period.getType(), period.getName());
		Application application = base.getApplication();
		if(base.getConfig().getNull_CheckFullDayAbsencesChoice()) {
			for (int i=0;i<tableTemplates.size();i++) {
				String table = tableTemplates.get(i);
				Table t = tables.get(table);
				String maxTime =  base.getModel().getTableAttribute(t.getName(),"MaxTime");
				if (maxTime !=null) {
					double hours = new Value(maxTime).doubleValue();
					if (hours != 0) {
						if(hours==-1){
							hours = base.getWorkingTimeDay(day);
						}
						double actual = t.getTotal();
						// If the table is already over its cap, every requested piece is reported
						// and dropped.
						if (hours < actual) {
							while(periods.periodCount()>0){
								TimePeriod restricted = periods.getPeriod(0);
									base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,application.getCaption("TimeTracker","Unable to add period")+" "+application.getCaption("Value.Presence", period.getName())+" "+application.getCaption("TimeTracker","during period")+" "+restricted+": "+application.getCaption("TimeTracker","Time Exceeds Allowed Time")));
								periods.remove(0);
							}
							return;
						}
						double total = periods.getTimeInHours();
						double max = hours;
						if (!(actual+total<=max)) {
	
							// The remaining allowance is filled in order. For example, with max
							// 8h, 6h already tracked and new pieces of 1.5h and 1h, the first
							// piece stays whole and the second is cut after 30 minutes. Everything
							// after the cut is removed.
							hours = max-actual;
							actual = 0;
							TimePeriod addPeriod = null;
							int j=0;
							while(j<periods.periodCount()) {
								TimePeriod localPeriod = periods.getPeriod(j);
								double local = localPeriod.getHours();
								if (actual + local > hours) {
									addPeriod = new TimePeriod(localPeriod);
									DateTime end = new DateTime(addPeriod.getStart());
									end.add(12,(int) ((hours-actual)*60));
									addPeriod.setEnd(end);
									TimePeriods restricted = localPeriod.cutOut(addPeriod);
									for(int x=0;x<restricted.periodCount();x++){
										base.addMessage(day, LogLevel.ERROR, new LocalizedString(null,application.getCaption("TimeTracker","Unable to add period")+" "+application.getCaption("Value.Presence", period.getName())+" "+application.getCaption("TimeTracker","during period")+" "+restricted.getPeriod(x)+": "+application.getCaption("TimeTracker","Time Exceeds Allowed Time")));
									}
									break;
								}
								actual += local;
								j++;
							}
							while(periods.periodCount()>j){
								periods.remove(j);
							}
							if (addPeriod !=null) {
								periods.add(addPeriod);
							}
						}
					}
				}
			}
		}
		// Without any overlap setting, or for CUSTOM entries, the new pieces are cut around
		// existing entries unless the existing entry may be replaced. With force, or with
		// AutoOverwrite explicitly false on a deletable or modifiable non-custom entry, the
		// existing time is freed out of the new pieces instead.
		if (!base.getConfig().getOverlapping() && ! base.getConfig().getOverlappingStandby() && ! base.getConfig().getJobTimesOverlap() || period.getType() == TTType.CUSTOM)
		for (int i=0;i<tableTemplates.size();i++) {
			String tableName = tableTemplates.get(i);
			Table table = tables.get(tableName);
			List<DependentTimePeriod> affected = table.getEntriesDuringPeriod(period, false);
			for (int j=0;j<affected.size();j++) {
				DependentTimePeriod affectedPeriod = affected.get(j);
				Value attribute = base.getAttribute(affectedPeriod, "AutoOverwrite");
				boolean fixed = false;
				if (affectedPeriod.getType() == TTType.CUSTOM) {
					fixed = true;
				}
				// In this branch the new period fully encloses the affected entry.
				if (period.isBefore(affectedPeriod.getStart()) && period.isAfter(affectedPeriod.getEnd())) {				 
					
					if (base.isDeleteAble(affectedPeriod) == 0) {
						if(force) {
							periods.free(affectedPeriod);
						} else if (!fixed) {
							if (attribute != null && !attribute.booleanValue()) {
							    periods.free(affectedPeriod);
							}
						} else {
							periods.free(affectedPeriod);
						}
					} else {
						periods.free(affectedPeriod);
					}
				} else if (base.isModifyAble(affectedPeriod) == 0) {
					if(force) {
						periods.free(affectedPeriod);
					} else if (!fixed) {
						if (attribute != null && !attribute.booleanValue()) {
						    periods.free(affectedPeriod);
						}
					} else {
						periods.free(affectedPeriod);
					}
				} else {
					periods.free(affectedPeriod);
				}
			}
		}
	}
	
	public TimePeriods getPeriodsOfTable(String tableName){
		Table table = tables.get(tableName);
		if(table==null){
			return new TimePeriods();
		}
		TimePeriods periods = new TimePeriods();
		for(int i=0;i<table.size();i++){
			periods.add(new TimePeriod(table.get(i)));
		}
		return periods;
		
	}

	
	@Override
	public String toString() {
		List<String> lines = new ArrayList<String>();
		lines.add("--------------------------");
		lines.add("DependentTimePeriods:");
		lines.add("Day= "+day);
		for(Table table:tables.getAll()){
			lines.add(table.toString());
		}
		lines.add("--------------------------");
		return CollectionUtils.toString(lines, "\n");
	}

	public double getTableTotal(String tableName) {
		Table table = tables.get(tableName);
		if(table==null){
			return 0;
		}
		return table.getTotal();
	}
	
	public TimeTrackerBase getBase(){
		return base;
	}

	/**
	 * Spare time compensation and denied absences are not counted as presence.
	 */
	public double getTotalPresenceTime() {
		double result = getPeriods(TTType.PRESENCE).getTimeInHours()+getUnfixedTime(TTType.PRESENCE);
		
		String spareTimeCompensation = WorkingTimeType.SPARE_TIME_COMPENSATION.toString();
		
		if(spareTimeCompensation!=null){
			result -= getPeriods(TTType.PRESENCE,spareTimeCompensation).getTimeInHours();
			result -= getUnfixedTime(TTType.PRESENCE,spareTimeCompensation);
		}
		List<WorkingTimeType> deniedAbsences = WorkingTimeType.getAllDenied();
		
		for( WorkingTimeType type : deniedAbsences){
			result -= getPeriods(TTType.PRESENCE,type.toString()).getTimeInHours();
			result -= getUnfixedTime(TTType.PRESENCE,type.toString());
		}
		
		return result;
	}
	
	public double getTotalProjectTime(boolean industrial) {
		return getPeriods(TTType.JOB).getTimeInHours(industrial)+getUnfixedTime(TTType.JOB);
	}
	
	@Override
	public void addMessage(DateTime day, LogLevel type, LocalizedString message) {
		base.addMessage(day,type,message);
	}
	
}
