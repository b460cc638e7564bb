package de.norvovex.workflow.workflows;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Action;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.components.impl.ApplicationFactory;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.ChartUtils;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.common.constants.NotificationType;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.document.template.impl.SimpleDocumentField;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.Ballot;
import com.infodesire.v20.workflow.BallotConfig;
import com.infodesire.v20.workflow.CollectedWorkflowMails;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.Voter;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowGroup;
import com.infodesire.v20.workflow.WorkflowProperties;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.WorkflowUser;
import com.infodesire.v20.workflow.base.SimpleWorkflowField;
import com.infodesire.v20.workflow.standard.BallotsAndMail;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.charts.AbstractReportBasedChart;
import de.norvovex.charts.employeeCharts.DailyTrackedTimeSettings;
import de.norvovex.charts.employeeCharts.EmployeeOccupation;
import de.norvovex.charts.employeeCharts.Report_DailyTrackedTime;
import de.norvovex.charts.employeeCharts.Report_DailyTrackedTime_Incl_TravelCost;
import de.norvovex.modules.dayEmployeeCheck.DayCheckUtils;
import de.norvovex.modules.moveTimeTrackings.MoveTimeTrackingViewJobs;
import de.norvovex.modules.moveTimeTrackings.MoveTimeTrackingViewStarter;
import de.norvovex.pmkernel.DayEmployeeCheckedStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.TimeTrackingCache;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.ProjectDocument;
import de.norvovex.pmkernel.util.EmployeeUtils;
import de.norvovex.pmkernel.util.SupplementUtils;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.ClientSettingsDocument;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.TimeTrackerView;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.tracking_2.config.TTScriptConfig;
import de.norvovex.tracking_2.gui5.Gui5TimeTrackerView;
import de.norvovex.util.TimeTrackerUtils;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.osworkflow.function.AbstractProjectileFunction;
import de.norvovex.workflow.util.UnitManagers;
import de.norvovex.workflow.util.Voters;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Workflow class with TimetrackingConfirmation.
 */
public class TimetrackingConfirmation extends com.infodesire.v20.workflow.base.AbstractWorkflowClass
                        implements ProjectileWorkflowStandards {

  public final static String EMPLOYEE_VAR = "employee";
  
  final static String EMPLOYEE_NAME_VAR = "employee_name";

  public final static String BEGIN_VAR = "begin";
  public final static String END_VAR = "end";
  
  public final static String RESTRICT_PERIOD = "RestrictPeriod";
  
  final static String SHOW_EMPLOYEE = "ShowEmployee";
  
  final static String TIME_CHART = "PerformReport_DailyTrackedTime";
  final static String TIME_CHART_TRAVELCOST = "PerformReport_DailyTrackedTime_Incl_TravelCost";
  final static String OCCUPATION_CHART = "PerformEmployeeOccupation";
  
  final static LocalizedString UNIT_MANAGER_BALLOT_MESSAGE = new LocalizedString("Workflow", "Unit manager ballot");

  final static LocalizedString PROJECT_MANAGER_BALLOT_MESSAGE = new LocalizedString("Workflow", "Project manager ballot");

  
  
  
  public TimetrackingConfirmation(Application application) {
    
    this(application, ProjectileWorkflow.Type.TimetrackingConfirmation.name());
    
  }

  
  
  public TimetrackingConfirmation(Application application, String workflowName) {
      
    super((Voters)application.getComponentOfType(Voters.class), application, workflowName);
    
    DocumentTemplate votingTemplate = application.getTemplate(
                                                    "WorkflowConfig", 
                                                    "WorkflowVoting");
    
    // Add the action for displaying a chart
    Action action = new Action(TIME_CHART, 
                              new LocalizedString("Action",  "Chart"),
                              null, true, true, true, null, null, null, null, null, null, (byte)5);
    extraActions.add(action);
    
    if (votingTemplate.hasValue("MoveTimeTrackings")) {
      action = new Action(
                          "MoveTimeTrackings", 
                          new LocalizedString("Action",  "MoveTimeTrackingsTT"),
                          null, true, true, null, null, null, null, null, null, (byte)5);
      extraActions.add(action);

      action = new Action(
                          "MoveTimeTrackings2", 
                          new LocalizedString("Action",  "MoveTimeTrackings2"),
                          null, true, true, null, null, null, null, null, null, (byte)5);
      extraActions.add(action);
    }

    // Define the message pattern
    this.setMessagePattern(new LocalizedString("Workflow", "for $employeeLink to $end"));

    SimpleDocumentField documentField;
    SimpleWorkflowField workflowField;
    
    // Include the employee field from the default job
    documentField = new SimpleDocumentField(
                          application.getTemplate("Default", "Job").getField("Employee"));
    documentField.getPropertiesMap().put("Enabled", new Value(false));
    workflowField = new SimpleWorkflowField("employeeLink", documentField);
    workflowField.setShowInBallotView(true);
    workflowField.setShowInShortMessage(true);
    workflowField.setShowInLongMessage(true);
    workflowProperties.addField(workflowField);
    
    if (this instanceof ProjectTimetrackingConfirmation) {
      documentField = new SimpleDocumentField(
                            application.getTemplate("Default", "Receipt").getField("Project"));
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      workflowField = new SimpleWorkflowField("project", documentField);
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
    }
    
    DocumentBasedTemplate docTemp = (DocumentBasedTemplate)application.getTemplate(
                                                                            "Clients", 
                                                                            "TimeTracker");
    
    // Include the begin field from the default employee document
    if (docTemp != null && docTemp.hasValue("ShowRestrictionBegin")) {
      documentField = new SimpleDocumentField(
                              application.getTemplate("Default", "Employee").getField("TrackingRestrictionPrev"));
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      workflowField = new SimpleWorkflowField("begin", documentField);
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
    }
    
    // Include the end field from the default employee document
    documentField = new SimpleDocumentField(
                            application.getTemplate("Default", "Employee").getField("TrackingRestriction"));
    documentField.getPropertiesMap().put("Enabled", new Value(false));
    workflowField = new SimpleWorkflowField("end", documentField);
    workflowField.setShowInBallotView(true);
    workflowField.setShowInShortMessage(true);
    workflowField.setShowInLongMessage(true);
    workflowProperties.addField(workflowField);
    
    if (votingTemplate.hasValue("ShowDailyTrackedTimeInformation")) {
      
      documentField = new SimpleDocumentField();
      documentField.setType((byte)2);
      documentField.setName("PlannedTime");
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      documentField.getPropertiesMap().put("Unit", new Value("(h)"));
      documentField.setCaption(new LocalizedString("Chart", "Planned time [h]"));
      workflowField = new SimpleWorkflowField("PlannedTime", documentField);
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField();
      documentField.setType((byte)2);
      documentField.setName("TrackedTime");
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      documentField.getPropertiesMap().put("Unit", new Value("(h)"));
      documentField.setCaption(new LocalizedString("Chart", "Tracked time [h]"));
      workflowField = new SimpleWorkflowField("TrackedTime", documentField);
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField();
      documentField.setType((byte)2);
      documentField.setName("Balance");
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      documentField.getPropertiesMap().put("Unit", new Value("(h)"));
      documentField.setCaption(new LocalizedString("Chart", "Balance"));
      workflowField = new SimpleWorkflowField("Balance", documentField);
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField();
      documentField.setType((byte)2);
      documentField.setName("VacationTaken");
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      documentField.getPropertiesMap().put("Unit", new Value("(h)"));
      documentField.setCaption(new LocalizedString("Chart", "Vacation taken"));
      workflowField = new SimpleWorkflowField("VacationTaken", documentField);
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
    }
    
    if (this instanceof ProjectTimetrackingConfirmation) {
      
      if (votingTemplate.hasValue("ShowTrackedTimeForProject")) {
        
        documentField = new SimpleDocumentField();
        documentField.setType((byte)2);
        documentField.setName("TrackedTimeProject");
        documentField.getPropertiesMap().put("Enabled", new Value(false));
        documentField.getPropertiesMap().put("Unit", new Value("(h)"));
        documentField.setCaption(new LocalizedString("Chart", "Tracked time [h]"));
        workflowField = new SimpleWorkflowField("TrackedTimeProject", documentField);
        workflowField.setShowInBallotView(true);
        workflowField.setShowInShortMessage(true);
        workflowField.setShowInLongMessage(true);
        workflowProperties.addField(workflowField);
      }
    }
    
    //
    // We need the fields planned and actual time in some instances.
    //
    boolean showTargetTime;
    boolean showActualTime;

    DocumentTemplate jobTemplate = application.getTemplate("Default",  "Job");
    
    showTargetTime = jobTemplate.getField("TargetTime").
        getProperty("ShowInTimetrackingConfirmation", new Value(false)).booleanValue();
    
    showActualTime = jobTemplate.getField("ActualTime").
    getProperty("ShowInTimetrackingConfirmation", new Value(false)).booleanValue();
    
    if (showTargetTime && showActualTime) {
      addTargetTime(application);
      addActualTime(application);
      this.setMessagePattern(new LocalizedString("Workflow", "for $employeeLink to $end; target $TargetWorkingTime h; actual $ActualWorkingTime h"));
    } else if (showTargetTime) {
      addTargetTime(application);
      this.setMessagePattern(new LocalizedString("Workflow", "for $employeeLink to $end; target $TargetWorkingTime"));
    } else if (showActualTime) {
      addActualTime(application);
      this.setMessagePattern(new LocalizedString("Workflow", "for $employeeLink to $end; actual $ActualWorkingTime"));
    }
    
    DocumentTemplate ect = application.getTemplate("Default", "EmployeeContract");
    if (ect.hasValue("TransferHours") && ect.hasValue("PayOutHours")) {
      addTargetTime(application);
      addActualTime(application);
      
      documentField = new SimpleDocumentField();
      documentField.setType((byte)0);
      documentField.setName(Loc.name("Worksplace").toString(application));
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      documentField.setCaption(Loc.name("Worksplace"));
      workflowField = new SimpleWorkflowField("Worksplace", documentField);
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField(
                                application.getTemplate("Default", "Job")
                                .getField("EstimatedTime"));
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      
      documentField.setCaption(new LocalizedString("Document", "overtime"));
      workflowField = new SimpleWorkflowField("overtime", documentField);
      
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField(
                                application.getTemplate("Default", "Job")
                                .getField("ActualTime"));
      
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      
      documentField.setCaption(new LocalizedString("Document", "overtime sum"));
      workflowField = new SimpleWorkflowField("overtime sum", documentField);
      
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField(
                                application.getTemplate("Default", "Job")
                                .getField("BilledTime"));
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      
      documentField.setCaption(new LocalizedString("Document", "transfer time"));
      workflowField = new SimpleWorkflowField("transfer time", documentField);
      
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField(
                                application.getTemplate("Default", "Job")
                                .getField("AssessableTime"));
      
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      documentField.getPropertiesMap().put("Visible", new Value(true));
      
      documentField.setCaption(new LocalizedString("Document", "payout time"));
      workflowField = new SimpleWorkflowField("payout time", documentField);
      
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField(
                                application.getTemplate("Default", "Job")
                                .getField("TimeToCompletion"));
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      
      documentField.setCaption(new LocalizedString("Document", "forfeit time"));
      workflowField = new SimpleWorkflowField("forfeit time", documentField);
      
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField(
                                application.getTemplate("Default", "Receipt")
                                .getField("Description"));
      
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      
      documentField.setCaption(new LocalizedString("Document", "SupplementType"));
      workflowField = new SimpleWorkflowField("SupplementType", documentField);
      
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
      
      documentField = new SimpleDocumentField();
      documentField.setType((byte)8);
      documentField.setName( application.getCaption("Document", "ProjectSupplement") );
      documentField.getPropertiesMap().put("Enabled", new Value(false));
      documentField.getPropertiesMap().put("AllowedDocumentType", new Value("ProjectSupplement"));
      documentField.setCaption(new LocalizedString("Document", "ProjectSupplement"));
      workflowField = new SimpleWorkflowField("Supplement", documentField);
      
      workflowField.setShowInBallotView(true);
      workflowField.setShowInShortMessage(true);
      workflowField.setShowInLongMessage(true);
      workflowProperties.addField(workflowField);
    }
    
  }
  
  
/**
 * Adds the target time workflow field
 * @param application
 */
private void addTargetTime(Application application) {
  
  SimpleDocumentField documentField = new SimpleDocumentField();
  documentField.setType((byte)2);
  documentField.setName(Loc.name("TargetWorkingTime").toString(application));
  documentField.getPropertiesMap().put("Enabled", new Value(false));
  documentField.getPropertiesMap().put("SubType", new Value("DURATION"));
  documentField.setCaption(Loc.name("TargetWorkingTime"));
  SimpleWorkflowField workflowField = new SimpleWorkflowField("TargetWorkingTime", documentField);
  workflowField.setShowInBallotView(true);
  workflowField.setShowInShortMessage(true);
  workflowField.setShowInLongMessage(true);
  workflowProperties.addField(workflowField);
}
  
/**
 * Adds the actual time workflow field
 * @param application
 */
private void addActualTime(Application application) {
  SimpleDocumentField documentField;
  SimpleWorkflowField workflowField;
  
  documentField = new SimpleDocumentField();
  documentField.setType((byte)2);
  documentField.setName(Loc.name("ActualWorkingTime").toString(application));
  documentField.getPropertiesMap().put("Enabled", new Value(false));
  documentField.getPropertiesMap().put("SubType", new Value("DURATION"));
  documentField.setCaption(Loc.name("ActualWorkingTime"));
  workflowField = new SimpleWorkflowField("ActualWorkingTime", documentField);
  workflowField.setShowInBallotView(true);
  workflowField.setShowInShortMessage(true);
  workflowField.setShowInLongMessage(true);
  workflowProperties.addField(workflowField);
}

	
  
  /**
   * Gets the extra actions of this workflow (chart, moving time trackings)
   * @return a list with actions
   */
  public List<Action> getActions() {
    return extraActions;
  }
  
  
  
  public void performExtraAction(Action action, Ballot ballot, ContextData contextData) {
    
    try {
      extraAction(action, ballot, contextData, true);
    } catch(Exception ex) {
      BsmLogger.logger.error("Error while performing extra action", ex);
    }
    
  }
  
  
  
  public ChartResult performChart(Action action, Ballot ballot, ContextData contextData) {
    
    try {
      return extraAction(action, ballot, contextData, false);
    } catch(Exception ex) {
      BsmLogger.logger.error("Error while performing extra action", ex);
    }
    return null;
    
  }
  
  
  
  /**
   * Gets the properties for this workflow, i.e. the fields 
   * and the message.
   * @return the properties
   */
  public WorkflowProperties getWorkflowProperties() {
    return workflowProperties;
  }
  
  

  /**
   * Stores the workflow values and restricts the time tracking
   * of the employee up to the end of the period.
   * @param contextData the context data
   * @param level the entry level, actions are only performed for level 1
   * @throws WorkflowException
   */
  public void initActions(ContextData contextData, int level) 
  throws WorkflowException {

    // Restriction and value storage run only once, on entry level 1. Other levels do nothing.
    if (level==1 ) {
      
      try {
        
        Application application = contextData.getApplication();
        WorkflowUser user = contextData.getContext().getCallingUser();
        
        // Get the employee from the workflow user
        Employee employee = AbstractProjectileFunction.getEmployee(user, contextData);
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

        // Store the user as employee
        contextData.persist(
            "employeeLink", 
            new Value(new DocumentLink("Default", "Employee", new Value(employee.getId()))));
        
        DocumentLink projectLink = (DocumentLink)contextData.getTransientVars().get("project");
        if(projectLink != null) {
          contextData.persist("project", new Value(projectLink));
        }
        
        DocumentLink callingEmployee = (DocumentLink)contextData.getTransientVars().get("callingEmployeeLink"); 
        if(callingEmployee != null) {
          contextData.persist("callingEmployeeLink", new Value(callingEmployee));
        }
        
        Date end = null;
        String periodName = (String)contextData.getTransientVars().get(RESTRICT_PERIOD);
        TimePeriod period = null;
        
        // A named period from the RestrictPeriod variable takes precedence and may be shifted by
        // client settings. Otherwise begin and end must both be given as transient variables. A
        // missing end then fails with an exception that is wrapped below.
        period = TimeTrackerUtils.getTimePeriodForTTConfirmation(periodName, application);
        if(period !=null) {

          TimePeriod shifted = TimeTrackerUtils.shiftPeriod(period, application);
          if (shifted!=null) {
            period = shifted;
          }
          
          end = period.getEnd().getTime();
          
        } else {

          DateTime storedBegin = (DateTime) contextData.getTransientVars().get(BEGIN_VAR);
          DateTime storedEnd = (DateTime) contextData.getTransientVars().get(END_VAR);
          period = new TimePeriod(storedBegin, storedEnd);
          end = storedEnd.getTime();

        }
        
        // Store begin
        contextData.persist("begin", 
                            new Value(new DateTime(period.getStart()), (byte)4));
        
        // Store end
        contextData.persist("end", 
                            new Value(new DateTime(end), (byte)4));
        
        DocumentTemplate votingTemplate = application.getTemplate(
                                                                "WorkflowConfig", 
                                                                "WorkflowVoting");
        
        if (votingTemplate.hasValue("ShowDailyTrackedTimeInformation")) {
          
        
          // Assumes the employee returned for the user is an EmployeeDocument.
          Document employeeDocument = ((EmployeeDocument)employee).getDocument();
          
          // Find planned working hours
          DateList<Double> dates = employee.findPlannedWorkingTimes(projectile, 
                                                                    period.getStart().getTime(), 
                                                                    period.getEnd().getTime(), 
                                                                    projectile.getComputationCache(),
                                                                    Employee.FindContract.ONLY_SUITABLE);
          
          double plannedTime = CollectionUtils.sumDouble(dates.values());
          contextData.persist("PlannedTime", new Value(plannedTime));
          
          // Find tracked hours
          // Get all jobs of the employee and iterate through them, sum of all job-specific times
          double trackedTime = 0.0;
          
          // Job tracked time and the employee's working times are summed. Balance is tracked minus
          // planned. For example, 152 h tracked with 160 h planned gives -8.
          Set<Job> jobs = employee.getJobs();
          
          TimeTrackingCache timeTrackingCache = new TimeTrackingCache();
          
          for (Iterator<Job> jobIterator = jobs.iterator(); jobIterator.hasNext();) {
            
            Job job = jobIterator.next();
            
            double trackedTimeJob = job.findTrackedTime(period.getStart().getTime(), 
                                                        period.getEnd().getTime(), 
                                                        timeTrackingCache);
            
            trackedTime += trackedTimeJob;
          }
          
          // Now add the working times recorded for this employee
          de.norvovex.project.Employee projectEmployee = 
                                      new de.norvovex.project.Employee(employeeDocument);
          
          trackedTime += projectEmployee.findWorkingTimes(period.getStart(), 
                                                          period.getEnd(), 
                                                          true, 
                                                          true,
                                                          application);
          
          contextData.persist("TrackedTime", new Value(trackedTime)); 
          contextData.persist("Balance", new Value(trackedTime-plannedTime)); 
          
          // Now assign the vacation hours
          Query vacationQuery = Query.create(false, "WorkingTime");
          vacationQuery.add(Query.exp("Employee", "->", new Value(employeeDocument.createDocumentLink())));
          // Only holiday and half-vacation entries with a positive duration inside the period
          // count as vacation.
          vacationQuery.add(Query.exp("Duration", ">", new Value(0.0)));
          vacationQuery.add(Query.exp("Date", ">=", new Value(period.getStart())));
          vacationQuery.add(Query.exp("Date", "<=", new Value(period.getEnd())));
          vacationQuery.add(Query.or(Query.exp("Presence", "=", new Value(WorkingTimeType.HOLIDAY.toString())),
              Query.exp("Presence", "=", new Value(WorkingTimeType.HALF_VACATION.toString()))));
          
          CollectionDocument vacations= application.performQuery(vacationQuery);
          
          double vacationTaken = 0;
          
          for (Document vacation : vacations) {
            vacationTaken += vacation.doubleValue("Duration");
          }
          
          contextData.persist("VacationTaken", new Value(vacationTaken)); 
        }
        
        if (projectLink!=null && votingTemplate.hasValue("ShowTrackedTimeForProject")) {
          
          // With "Deep", which defaults to true, jobs of all sub-projects are included; otherwise
          // only direct jobs count. Only jobs assigned to this employee add up.
          boolean deep = votingTemplate.getField("ShowTrackedTimeForProject")
                  .getProperty("Deep", new Value(true))
                  .booleanValue();
          
          Project project = new ProjectDocument(application.load(projectLink));
          
          EntityList<Job> projectJobs = deep ? project.findAllJobs() : project.getJobs();
          double trackedTime = 0.0;
          TimeTrackingCache timeTrackingCache = new TimeTrackingCache();
          
          for (Job job : projectJobs) {
            // Look for the employee
            
            if (job.getEmployee().getId().equals(employee.getId())) {
              double trackedTimeJob = job.findTrackedTime(period.getStart().getTime(), 
                                                          period.getEnd().getTime(), 
                                                          timeTrackingCache);
              
              trackedTime += trackedTimeJob;
            }
          }
          
          contextData.persist("TrackedTimeProject", new Value(trackedTime)); 
        
        }
        
        // Optional values are copied only when the caller passed them, so fields that are absent
        // stay unset in the workflow.
        if(contextData.getTransientVars().containsKey("TargetWorkingTime")) {
          Value tmp = (Value) contextData.getTransientVars().get("TargetWorkingTime");
          contextData.persist("TargetWorkingTime", tmp);
        }
        
        if(contextData.getTransientVars().containsKey("ActualWorkingTime")) {
          Value tmp = (Value) contextData.getTransientVars().get("ActualWorkingTime");
          contextData.persist("ActualWorkingTime", tmp);
        }

        if(contextData.getTransientVars().containsKey("Worksplace")) {
          Value tmp = (Value) contextData.getTransientVars().get("Worksplace");
          contextData.persist("Worksplace", tmp);
        }
        
        if(contextData.getTransientVars().containsKey("ActualWorkingTimeForCapacity")) {
          Value tmp = (Value) contextData.getTransientVars().get("ActualWorkingTimeForCapacity");
          contextData.persist("ActualWorkingTimeForCapacity", tmp);
        }
        
        if(contextData.getTransientVars().containsKey("Capacity")) {
          Value tmp = (Value) contextData.getTransientVars().get("Capacity");
          contextData.persist("Capacity", tmp);
        }
        
        if(contextData.getTransientVars().containsKey("overtime")) {
          Value overtime = (Value) contextData.getTransientVars().get("overtime");
          contextData.persist("overtime", overtime);          
        }
        
        if(contextData.getTransientVars().containsKey("overtime sum")) {
          Value overtimeSum = (Value) contextData.getTransientVars().get("overtime sum");
          contextData.persist("overtime sum", overtimeSum);
        }
        
        if(contextData.getTransientVars().containsKey("transfer time")) {
          Value transferTime = (Value) contextData.getTransientVars().get("transfer time");
          contextData.persist("transfer time", transferTime);
        }
        
        if(contextData.getTransientVars().containsKey("payout time")) {
          Value payOutTime = (Value) contextData.getTransientVars().get("payout time");
          contextData.persist("payout time", payOutTime);
        }
        
        if(contextData.getTransientVars().containsKey("forfeit time")) {
          Value forfeitTime = (Value) contextData.getTransientVars().get("forfeit time");
          contextData.persist("forfeit time", forfeitTime);
        }
        
        if(contextData.getTransientVars().containsKey("TargetWorkingTime")) {
          Value tmp = (Value) contextData.getTransientVars().get("TargetWorkingTime");
          contextData.persist("TargetWorkingTime", tmp);
        }
        
        if(contextData.getTransientVars().containsKey("ActualWorkingTime")) {
          Value tmp = (Value) contextData.getTransientVars().get("ActualWorkingTime");
          contextData.persist("ActualWorkingTime", tmp);
        }
        
        if(contextData.getTransientVars().containsKey("Worksplace")) {
          Value tmp = (Value) contextData.getTransientVars().get("Worksplace");
          contextData.persist("Worksplace", tmp);
        }
        
        if(contextData.getTransientVars().containsKey("SupplementType")) {
          Value tmp = (Value) contextData.getTransientVars().get("SupplementType");
          contextData.persist("SupplementType", tmp);          
        }
        
        if(contextData.getTransientVars().containsKey("Supplement")) {
          Value tmp = (Value) contextData.getTransientVars().get("Supplement");
          contextData.persist("Supplement", tmp);          
        }

        
        // The restriction is saved only after all values are stored, so that an earlier failure
        // leaves the employee unrestricted.
        employee.restrictTimeTracking(end);
        
        employee.save();
        
        if (projectile.getSettings().getIsRealtechVersion()) {
          ClientSettingsDocument settings = projectile.getClientSettings();
          
          // Open travels up to end are put into CHECKING. Approval moves them to
          // CHECKED_AND_CONFIRMED.
          if (settings.getCheckTravelsInTimesWorkflow()) {
            DocumentLink employeeLink = ((EmployeeDocument)employee).getDocument().createDocumentLink();
            List<TravelStatus> sourceStates = new ArrayList<TravelStatus>();
            sourceStates.add(TravelStatus.UNCHECKED);
            sourceStates.add(TravelStatus.CHECKED_BUT_REJECTED);
            TravelUtils.setStateForAllTravels(
                application, new DateTime(end), sourceStates, TravelStatus.CHECKING, employeeLink);
          }
        }
        
      } catch(Exception ex) {
        throw new WorkflowException("Error restricting time trackings", ex);
      }
      
    }
    
  }
  

  
  /**
   * Called as soon as all votes are casted and the vote was
   * accepted.
   * @param contextData the context data
   * @throws WorkflowException
   */
  public void approvalActions(
                        ContextData contextData)
  throws WorkflowException {
    
    Application application = contextData.getApplication();

    DirectoryService directoryService =
                (DirectoryService)application.getComponentOfType(DirectoryService.class);
    
    try {

      Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);

      WorkflowUser user = contextData.getInitiator();
      // The confirmation date and project checked dates are set before the time accounts are
      // booked. Neither step throws on a save error.
      setConfirmationDate(application, contextData, user, directoryService);
      
      setProjectCheckedDate(application, directoryService, contextData, user);
      
      User user1 = (User) user.getRealUser();
      Document employeeDocument = directoryService.remapUser(user1);
        
      DateTime end = contextData.unpersist("end").dateValue();

      // Store the calling employee as restricting employee
      try {

        // Runs only when a calling employee was stored at start. A missing value is ignored.
        DocumentLink callingEmployee = (DocumentLink) contextData.unpersist("callingEmployeeLink").
                                                                                      documentLinkValue();
        if (callingEmployee != null &&
            employeeDocument != null) {
          
          if (employeeDocument.hasValue("EmployeeRestricting")) {
              
            try {
              
              employeeDocument.setValue("EmployeeRestricting", callingEmployee);
              employeeDocument.save(true, false);
              
            } catch(Exception ex) {
              application.log(ex);
            }
          }
        }
        
      } catch(Exception ex) {
        // ignore
      }
      
      // Book supplement
      DocumentLink supplement = null;
      try {
        // Only a supplement with a PaidOffTime field is booked. The payout and forfeit hours are
        // rounded to two decimals before booking, and the status becomes approved.
        supplement = contextData.unpersist("Supplement").documentLinkValue();
        if (supplement != null) {
          
          try {
            
            supplement.setAccessControl(false);
            
            Document supplementDoc = application.getDocument(supplement);
            
            if (supplementDoc != null) {
              
              if(supplementDoc.hasValue("PaidOffTime")) {
                // Book time
                double paidOffTime = contextData.unpersist("payout time").doubleValue();
                paidOffTime = Value.round(paidOffTime,2);
                supplementDoc.setValue("PaidOffTime", paidOffTime);
                
                double forfeitTime = contextData.unpersist("forfeit time").doubleValue();
                forfeitTime = Value.round(forfeitTime, 2);

                
                if(supplementDoc.hasValue("SupplementStatus")) {
                  
                  // Set status
                  supplementDoc.setValue("SupplementStatus", "approved");
                  
                  Document voter = projectile.getUser();
                  
                  if (voter != null) {
                    supplementDoc.setValue("VotingEmployee", voter.createDocumentLink()); 
                  }
                  
                  // Book times in the employee's contract and the jobs
                  
                  SupplementUtils.bookTimes(application, 
                                            employeeDocument, 
                                            supplementDoc, 
                                            paidOffTime, 
                                            forfeitTime,
                                            end,false);
                  
                  // Set the current time as voting date
                  supplementDoc.setValue("VotingDate", application.getLocalTime().now());
                }
                
                supplementDoc.save(true, false);

              }
            }
            
          } catch (DatastoreException ex) {
            application.log(ex);
          }
        }
      } catch(Exception ex) {
        if (supplement != null) {
          throw new WorkflowException("Cannot book supplement", ex);
        }
        // ignore
      }
      
      // Set DayCheckeds
      if (application.getTemplate("DayEmployeeChecked") != null) {

        // Without a stored begin, checked days start on the first of end's month.
        DateTime begin = contextData.unpersist("begin").dateValue();
        if(begin == null) {
          begin = new DateTime(end);
          begin.set(Calendar.DAY_OF_MONTH, 1);
        }
        
        DayCheckUtils.checkDays (
                            begin, 
                            end, 
                            employeeDocument, 
                            DayEmployeeCheckedStatus.APPROVED);
      }

      
      // Calculate overtime!
      de.norvovex.project.Employee empUtil = new de.norvovex.project.Employee(employeeDocument);
   
      // Transfer special time!
      
      Document contract = empUtil.getContract(new DateTime(end));

      
      if (contract!=null && 
          contract.hasValue("NewAgreement2") && 
          contract.booleanValue("NewAgreement2")) {

        // In this branch the period always starts on the first of end's month, whatever begin was
        // stored.
        DateTime begin = new DateTime(end);
        begin.set(Calendar.DAY_OF_MONTH, 1);
        
        // Find planned working hours
        Employee emp = new EmployeeDocument(employeeDocument);
        
        DateList<Double> dates = emp.findPlannedWorkingTimes(projectile, 
                                                          begin.getTime(), 
                                                          end.getTime(), 
                                                          projectile.getComputationCache(),
                                                          Employee.FindContract.ONLY_SUITABLE);
        
        double plannedWorkingTime = CollectionUtils.sumDouble(dates.values());
        


        // Get the tracked time for this employee between begin and end, all job times
        
        Query query = Query.create(false, DocumentType.TIME_TRACKING);
        query.add(Query.exp("Date", ">=", new Value(begin)));
        query.add(Query.exp("Date", "<=", new Value(end)));
        query.setSpecialProperty("SQL_FieldRequired_1", new Value("Time"));

        //
        // Call of performQuery will use this association
        //
        query.add(Query.exp(DocumentType.TIME_TRACKING + ".Job", "->", "Job"));
        
        // Only jobs of this employee
        query.add(Query.exp("Job.Employee", "=", new Value(employeeDocument.createDocumentLink())));
        
        double allJobTime = 0;

       
        CollectionDocument tts = application.performQuery(query);
             
        for (int t=0; t<tts.getDocumentCount(); t++) {
          Document ttDoc = tts.getDocument(t);
          
          allJobTime += ttDoc.doubleValue("Time");
        }  
        
        double absentTime = empUtil.findWorkingTimes(begin, end, true, false, application);
        
        // Add this time to our overall sums
        double trackedTime = absentTime + allJobTime;

        // round the values 
        trackedTime = Value.round(trackedTime, 2);
        plannedWorkingTime = Value.round(plannedWorkingTime, 2);

        // Is the tracked time above the planned hours? if so, move the excess time to the name 
        // of the special time!
        
        if (trackedTime > plannedWorkingTime) {
          // Get the special time!

          double diff = trackedTime - plannedWorkingTime;
          
          double specialTime = OverTimeConfirmation.getSpecialTime(employeeDocument, end);
          
          specialTime = Value.round(specialTime, 2);
          
          if (specialTime>0) {
            
            // Book at most the excess time into the special time account
            if (specialTime < diff) {
              
              de.norvovex.project.Employee.transferTimes("Flexible Time", "SpecialTime", specialTime, 
                  application.getCaption("SpecialTime") +" " +end.getDateString(), end, empUtil);
            } else {
              de.norvovex.project.Employee.transferTimes("Flexible Time", "SpecialTime", diff, 
                  application.getCaption("SpecialTime") +" " +end.getDateString(), end, empUtil);
            }
          }
        }
        
        
      } else if (contract!=null && 
                  contract.hasValue("NewAgreement") && 
                  contract.booleanValue("NewAgreement")) {
        
        Application workflowApplication = application;
        User initiator = (User)contextData.getInitiator().getRealUser();
        // Follow-up workflows are started under the initiator's own application, so they are owned
        // by the employee and not by the approving voter.
        if (initiator!=null && !initiator.equals(workflowApplication.getUser())) {
          ApplicationFactory applicationFactory = 
            (ApplicationFactory)workflowApplication.getComponentOfType(ApplicationFactory.class);
          workflowApplication = applicationFactory.create(initiator);
        }
        
        DateTime endInclusive = new DateTime(end);
        // The flex time is queried with the day after end, so bookings made on the end date itself
        // are included.
        endInclusive.add(Calendar.DAY_OF_MONTH, 1);
        
        double flexTimeLimit = contract.doubleValue("FlexibleWorkingHoursLimit");
        double flexTime = de.norvovex.project.Employee.getFlexTime(empUtil, endInclusive);
        // Only act if the flex time exceeds the limit
        if (!(Math.abs(flexTime)<=flexTimeLimit)) {
          
          if (flexTime<0) {
            if (Math.abs(flexTime)>flexTimeLimit) {
            // Start 'not enough flextime' workflow
            
              Map<String, Object> args = new HashMap<String, Object>();
              
              args.put("employeeLink", new Value(employeeDocument.createDocumentLink()));
              args.put("end", end);
              args.put("flex time", new Value(flexTime));
          
              // Now start the workflow
              WorkflowStarting workflowStarting = 
                (WorkflowStarting)workflowApplication.getComponentOfType(WorkflowStarting.class);
              WorkflowConfigRealm workflowConfigRealm = 
                (WorkflowConfigRealm)workflowApplication.getComponentOfType(WorkflowConfigRealm.class);
              WorkflowConfig workflowConfig = 
                (WorkflowConfig)workflowConfigRealm.find(
                                                        workflowApplication.getClientId(), 
                                                        WorkflowConfigRealmType.WORKFLOW_CONFIG, 
                                                        ProjectileWorkflow.Type.TimeShortFallConfirmation.name());
              
              workflowStarting.startWorkflowNoDialog(workflowConfig, args, AfterWorkflowStart.NO_ACTION);
            } 
            
            
          } else {
              // The employee's flex time exceed the allowed limit.
              Map<String, Object> args = new HashMap<String, Object>();
                
              args.put("employeeLink", new Value(employeeDocument.createDocumentLink()));
              args.put("end", end);
              args.put("flex time", new Value(flexTime));
             
              // Now start the workflow
              WorkflowStarting workflowStarting = 
                   (WorkflowStarting)workflowApplication.getComponentOfType(WorkflowStarting.class);
              WorkflowConfigRealm workflowConfigRealm = 
                   (WorkflowConfigRealm)workflowApplication.getComponentOfType(WorkflowConfigRealm.class);
              WorkflowConfig workflowConfig = 
                   (WorkflowConfig)workflowConfigRealm.find(
                                                            workflowApplication.getClientId(), 
                                                            WorkflowConfigRealmType.WORKFLOW_CONFIG, 
                                                            ProjectileWorkflow.Type.NewOverTimeConfirmation.name());
             
              workflowStarting.startWorkflowNoDialog(workflowConfig, args, AfterWorkflowStart.NO_ACTION);  
          }
        }  
        
        
        
      }  else {
        
        // Special time calculation runs only when the settings list occupations for it. Errors
        // there are logged, so approval still completes.
        if (projectile.getSettings().getSpecialTimeOccupations().size() > 0) {
          try {
            
            calculateSpecialTimes(employeeDocument, contextData);
          } catch(DatastoreException ex) {
            application.log(ex.getMessage());
          } catch(ApplicationException ex) {
            application.log(ex.getMessage());
          }
        }
      }
      
      if (projectile.getSettings().getIsRealtechVersion()) {
        ClientSettingsDocument settings = projectile.getClientSettings();
        
        if (settings.getCheckTravelsInTimesWorkflow()) {
          DocumentLink employeeLink = employeeDocument.createDocumentLink();
          List<TravelStatus> sourceStates = new ArrayList<TravelStatus>();
          sourceStates.add(TravelStatus.BEING_CHECKED_BY_FINANCE);
          sourceStates.add(TravelStatus.CHECKING);
          TravelUtils.setStateForAllTravels(
              application, end, sourceStates, TravelStatus.CHECKED_AND_CONFIRMED, employeeLink);
        }
      }
      
    } catch(Exception ex) {
      
      throw new WorkflowException("Cannot load workflow user", ex);
    }
      
  }
  
  
  private void calculateSpecialTimes(Document employeeDocument, ContextData contextData) 
                            throws WorkflowException,DatastoreException, ApplicationException {
    
    de.norvovex.project.Employee employee = 
          new de.norvovex.project.Employee(employeeDocument);
    
    Application application = employeeDocument.getApplication();
    
    DateTime end = contextData.unpersist("end").dateValue();
    
    DateTime bookingDate = new DateTime(end);
    
    DateTime endInclusive = new DateTime(end);
    endInclusive.add(Calendar.DAY_OF_MONTH, 1);
    
    
    bookingDate.add(Calendar.DAY_OF_MONTH, 1);
    
    // get the correct contract
    Document contract = employee.getContract(end);
    
    DateTime lastBooking = employeeDocument.dateTimeValue("DateEntryFlexibleTime");

    //
    // If the last booking (DateEntryFlexibleTime) is later than the booking date,
    // book on the day after the last booking instead
    //
    if (lastBooking != null && lastBooking.compare(bookingDate)>0) {

      bookingDate = new DateTime(lastBooking);
      bookingDate.add(Calendar.DAY_OF_MONTH, 1);
      
    }

    
    if (contract!=null && 
        contract.hasValue("FlexibleWorkingHoursLimit") &&
        !contract.getValue("FlexibleWorkingHoursLimit").isNull() &&
        contract.hasValue("NoFlexTime") && 
        contract.hasValue("NoOvertime")) {
      
      boolean noUnionContract = contract.booleanValue("NoFlexTime");
      boolean noOvertime = contract.booleanValue("NoOvertime");

      double flexTimeLimit = contract.doubleValue("FlexibleWorkingHoursLimit");
      
      double flexTime = de.norvovex.project.Employee.getFlexTime(employee, endInclusive);
      
      // When NoFlexTime is false, only time above the limit is handled. With NoOvertime false the
      // overtime workflow is started; otherwise the excess goes into the normal balance. With a
      // limit of 40 and flex time of 46, 6 h are transferred.
      if(!noUnionContract) {
        if(flexTime > flexTimeLimit) {
          // We need to transfer the abundant time into another account.
          if(!noOvertime) {
            
            
          //Start overtimeworkflow
            
            Map<String, Object> args = new HashMap<String, Object>();
              
            args.put("employeeLink", contextData.unpersist("employeeLink"));
            args.put("end", end);
              
            startOverTimeWorkflow(contextData.getApplication(), args, false, 
                              (User)contextData.getInitiator().getRealUser(), contextData, 0d);
          
          } else {
            de.norvovex.project.Employee.transferTimes("Flexible Time", null,
            flexTime - flexTimeLimit, 
            application.getCaption("FlexibleTime Period below threshold") + " " +end.getDateString(), bookingDate, employee);           
          }
        }
      } else {
        // When NoFlexTime is set, the whole flex account is cleared. The excess above the limit
        // goes to OverTime, and voters are only notified. The rest, up to the limit, goes to the
        // normal balance. With a limit of 40 and flex time of 46: 6 h to OverTime, 40 h reset.
        // With flex time of 25: 25 h reset. Zero or negative flex time books nothing.
        double amount = flexTime;
        // "No Union Contract" -> Reset the flextime
        if(flexTime > flexTimeLimit) {
          // We need to transfer the abundant time into another account.
          
          Map<String, Object> args = new HashMap<String, Object>();
          
          args.put("employeeLink", contextData.unpersist("employeeLink"));
          args.put("end", end);
          startOverTimeWorkflow(contextData.getApplication(), args, true ,
                              (User)contextData.getInitiator().getRealUser(), contextData, flexTime-flexTimeLimit);
          
          // The employee is in "No Union" contract. All abundant time is above the flextime limit will be transferred
          // into the overtime account.
          de.norvovex.project.Employee.transferTimes("Flexible Time", "OverTime", 
              flexTime - flexTimeLimit, 
              application.getCaption("OverTime") + " " +end.getDateString(), bookingDate, employee);
          amount = flexTimeLimit;
        }
        if(amount > 0) {
          // Transfer the flextime until the flextimelimit into the normal balance. 
          de.norvovex.project.Employee.transferTimes("Flexible Time", null, 
              amount, 
              application.getCaption("Flexible Time reset") + " " +end.getDateString(), bookingDate, employee);
        }
      }
    }  
    
  }
  
  /**
   * Called as soon as one delegator rejects the vote but
   * BEFORE the users and groups of the next ballot 
   * are initialized or transferred.
   * @param contextData the context data
   * @throws WorkflowException
   */
  public void rejectionActions(
                      ContextData contextData)
  throws WorkflowException {
    
    
    WorkflowUser user = contextData.getInitiator();
    
    // Get the employee from the workflow user
    Employee employee = AbstractProjectileFunction.getEmployee(user, contextData);
    
    try {
      
      // Rejection lifts the restriction first, so the employee can correct entries again.
      employee.unrestrictTimeTracking();
      employee.save();
      
      Application application = contextData.getApplication();
      
      DirectoryService directoryService =
              (DirectoryService) application.getComponentOfType(DirectoryService.class);
      Document employeeDocument = directoryService.remapUser(
                                                    (User) contextData.getInitiator().getRealUser());
      // Set the DayEmployeeChecked
      if (application.getTemplate("DayEmployeeChecked") != null) {
        
        DateTime begin = contextData.unpersist("begin").dateValue();
        DateTime end = contextData.unpersist("end").dateValue();
        
        // As in approval, a missing begin falls back to the first of end's month.
        if(begin == null) {
          begin = new DateTime(end);
          begin.set(Calendar.DAY_OF_MONTH, 1);
        }
        DayCheckUtils.checkDays(begin, end, employeeDocument, DayEmployeeCheckedStatus.REJECTED);
      }
      
      // Set the workflow date to the current date, but only if the workflow date field 
      // is available
      
      DateTime now = application.getLocalTime().now();
      if (employeeDocument.hasValue("WorkflowDate")) {

        employeeDocument.setValue("WorkflowDate", now);
        employeeDocument.save(true);
      }
      
      // Reject the corresponding supplement, if the workflow holds one
      try {
        DocumentLink supplement = contextData.unpersist("Supplement").documentLinkValue();
        if (supplement != null) {
          
          try {
            
            supplement.setAccessControl(false);
            
            Document supplementDoc = application.getDocument(supplement);
            
            // The supplement is only marked rejected when it has all three status fields. Any
            // given comment is stored trimmed as its note.
            if (supplementDoc != null && 
                supplementDoc.hasValue("SupplementStatus") &&
                supplementDoc.hasValue("VotingEmployee") &&
                supplementDoc.hasValue("VotingDate")) {
              
                Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
                
                Document voter = projectile.getUser();
                
                // Set status
                supplementDoc.setValue("SupplementStatus", "rejected");
                
                if(voter != null) {
                  supplementDoc.setValue("VotingEmployee", voter.createDocumentLink());
                }
                
                // Set the current time as voting date
                supplementDoc.setValue("VotingDate", application.getLocalTime().now());
                
                // Check if there was given a reason
                String comment = (String)contextData.getTransientVars().get("comments");
                if (comment != null ) {
                  supplementDoc.setValue("Note", comment.trim());
                }

                supplementDoc.save(true, false);
              }
            }
          catch (DatastoreException ex) {
            application.log(ex);
          }
        }
      } catch(Exception ex) {
        // e.g. no such field value exception
        // ignore - no supplement field found 
      }
      
      
    } catch (ApplicationException ex) {
      
      throw new WorkflowException("Cannot unrestrict time tracking", ex);
      
    } catch (DatastoreException ex) {
      
      throw new WorkflowException("Cannot unrestrict time tracking", ex);
      
    }
    
    Application application = contextData.getApplication();
    DirectoryService directoryService =
            (DirectoryService)application.getComponentOfType(DirectoryService.class);

    // Runs after the unrestrict. When configured, the restriction goes back to the last confirmed
    // period end instead of being lifted completely.
    try {
    Document employeeDocument = directoryService.remapUser(
                                                (User) contextData.getInitiator().getRealUser());
    
    //
    // Reset the tracking restriction to the last confirmed period end if configured
    // 
    if (employeeDocument.hasValue("LastConfirmedPeriodEnd") && 
        J.notNull(employeeDocument.getValue("LastConfirmedPeriodEnd")) &&
        employeeDocument.getProperty("LastConfirmedPeriodEnd", 
                  "SetTrackingRestrictionOnWFRejection", new Value(false)).booleanValue()) {
      
      employeeDocument.setValue("TrackingRestriction", employeeDocument.getValue("LastConfirmedPeriodEnd"));
      employeeDocument.save(true);
    }
    } catch (DatastoreException e) {
      application.log(e);
    } catch (ApplicationException e) {
      application.log(e);
    }
  }
  
  
  
  public void cancelActions(ContextData contextData) 
  throws WorkflowException {
  }
  
  /**
   * Sets the confirmation date
   * @param application the application
   * @param contextData the context data
   * @param user the workflow user
   * @param directoryService the directory service
   */
  private static void setConfirmationDate(Application application, 
                                          ContextData contextData,
                                          WorkflowUser user, 
                                          DirectoryService directoryService) 
  throws WorkflowException {
    
    User user1 = (User) user.getRealUser();
    Document employeeDocument = directoryService.remapUser(user1);

    // Get the end
    DateTime end = contextData.unpersist("end").dateValue();

    setConfirmationDate(application, employeeDocument, end);
    
  }
  
  
  
  public static void setConfirmationDate(Application application, 
                                          Document employeeDocument, DateTime end) {
    
    if(employeeDocument == null) {
      return;
    }
    
    DateTime now = application.getLocalTime().now();
    now.setMidnight(false);
    
    // Each field is written only if the employee document has it, so clients without these fields
    // are skipped silently. Save errors are logged and not thrown.
    if (employeeDocument.hasValue("ConfirmationDate")) {
      Value dateNow = new Value(now);
      Value dateThen = employeeDocument.getValue("ConfirmationDate");
      // ConfirmationDate only moves forward; a stored date already after today is left as it is.
      if (dateThen.compareTo((byte)1, dateNow)) {
        employeeDocument.setValue("ConfirmationDate", now);
      }
    }
    
    if (employeeDocument.hasValue("WorkflowDate")) {
      employeeDocument.setValue("WorkflowDate", now);
    }
    
    if (employeeDocument.hasValue("LastConfirmedPeriodEnd") && end!=null) {
      employeeDocument.setValue("LastConfirmedPeriodEnd", end);
    }
    
    try {
      employeeDocument.save(true);
    } catch (DatastoreException ex) {
      
      application.log(ex);
      
    } catch (ApplicationException ex) {
      
      application.log(ex);
      
    }
  } 
  
  
  
  public static void setProjectCheckedDate( Application application, 
                                            DirectoryService directoryService,
                                            ContextData contextData, 
                                            WorkflowUser user) {
  
         
    // Errors here are logged and swallowed, so a failure never blocks approval.
    try {

      User user1 = (User) user.getRealUser();
      Document employeeDocument = directoryService.remapUser(user1);
  
      // Get the end
      DateTime end = contextData.unpersist("end").dateValue();
      
      setProjectCheckedDate(application, employeeDocument, end);
      
    } catch(Exception ex) {
      // We don't allow this to fail
      BsmLogger.logger.error("Error while setting checked date in project", ex);
    }
    
  }
  
 
  
  public static void setProjectCheckedDate( Application application, 
      Document employeeDocument, DateTime end) {

    
    DateTime begin = null;
    if (end!=null) {

      Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
      
      String ttConfirmPeriodName = projectile.getSettings().getTimeTrackerConfirmationPeriod();
      if( ttConfirmPeriodName == null ) {
        ttConfirmPeriodName = "Monthly";
      }

      // The period is rebuilt from end using the client's confirmation period ("Monthly" when
      // unset), then moved by the client's shift if one applies. Only its start is used as begin.
      NamedPeriod namedPeriod = TimeTrackerUtils.getNamedPeriod("ActualMonth", ttConfirmPeriodName);
      
      TimePeriod period = DateUtils.createPeriod(namedPeriod, end);
      TimePeriod shifted = TimeTrackerUtils.shiftPeriod(period, application);
      if (shifted!=null) {
        period = shifted;
      }
      
      begin = period.getStart();
    }
    
    // Without a document, end or begin there is nothing to mark.
    if (employeeDocument != null && begin!=null && end!=null) {

      // Now find all times that are in [begin, end]
      Set<DocumentLink> jobKeys = new HashSet<DocumentLink>();

      Query query = new Query();
      query.setDocumentType(DocumentType.TIME_BIT);
      // Access control is off because every job of the employee in the period must be found,
      // whatever rights the caller holds.
      query.setAccessControl(false);
      query.add(Query.exp("Date", ">=", new Value(begin)));
      query.add(Query.exp("Date", "<=", new Value(end)));
      query.add(Query.exp("Job", "->", "Job"));
      query.add(Query.exp("Job.Employee", "=", new Value(employeeDocument.createDocumentLink())));
      query.setSpecialProperty("SQL_FieldRequired_1", new Value("Time"));

      CollectionDocument tts = application.performQuery(query);
      
      // Collect the jobs
      for (int t=0; t<tts.getDocumentCount(); t++) {
        Document ttDoc = tts.getDocument(t);
        
        // The set collapses the many time bits of one job into a single key.
        jobKeys.add(ttDoc.documentLinkValue("Job"));
      }
      
      // Get all projects and set their checked date
      Set<Document> checkProjects = new HashSet<Document>();
      
      Iterator<DocumentLink> i = jobKeys.iterator();
      
        
      while (i.hasNext()) {
        
        DocumentLink jobLink = (DocumentLink)i.next();
        Document jobDoc = null; 
        // Jobs the caller may not read are still loaded. An AccessException only skips that job.
        jobLink.setAccessControl(false);

        try {
          jobDoc = application.getDocument(jobLink);
        } catch(AccessException ex) {
          // ignore
        } catch(DatastoreException ex) {
          application.log(ex);
        }
          
        if (jobDoc != null) {
          // Get project
          de.norvovex.project.Job jobUtil = new de.norvovex.project.Job(jobDoc);
          Document projectDoc = jobUtil.getProject(false);
          // Each project is saved at most once, even when several jobs belong to it.
          if (projectDoc!=null && !checkProjects.contains(projectDoc)) {
            checkProjects.add(projectDoc);
          }
        }
      }
  
      DateTime today = application.getLocalTime().now();
      today.setMidnight(false);
      
      Iterator<Document> it = checkProjects.iterator();
      while (it.hasNext()) {
        
        Document project = it.next();
        boolean projectChanged = false;
        
        // CheckedTrackedTime only moves forward to today; projects without this field are left
        // unchanged.
        if (project.hasValue("CheckedTrackedTime")) {
          if (project.getValue("CheckedTrackedTime").isNull()) {
            // If not set, set it
            project.setValue("CheckedTrackedTime", today);
            projectChanged = true;
          } else if (project.dateValue("CheckedTrackedTime").compare(today)<0) {
            // If older, update
            project.setValue("CheckedTrackedTime", today);
            projectChanged = true;
          }
          
          if (projectChanged) {

            try {
              project.save(true);
            } catch (ApplicationException ex) {
              application.log(ex);
            } catch (DatastoreException ex) {
              application.log(ex);
            }
          }
        }
      }
    }
  }
  
  
  
  @Override
  public boolean hasStarted(Application application, 
                            Map<String, Object> argsMap)  {
      
    try {
      
      DateTime end = (DateTime) argsMap.get("end");
      DocumentLink link = (DocumentLink)argsMap.get("employeeLink");
 
      link.setAccessControl(false);
      Document document = application.getDocument(link);
      
      if(document == null) {
        return false;
      }
      
      // Now I have the employee document, I look if the time is the same or after 
      // the one in the employee document
      DateTime restrictionDate = null;
      
      // A workflow counts as already started only if the employee's restriction is set and is not
      // earlier than the requested end. A missing document, missing arguments or any error count
      // as not started.
      if(document.getValue("TrackingRestriction").isNull()) {
        return false;
      }
      
      restrictionDate = document.dateValue("TrackingRestriction");
      // An equal end counts as started, since compare returns 0.
      if (end.compare(restrictionDate)>0) {
        return false;
      }
    
    } catch(Exception ex) {
      application.log(ex);
      return false;
    }
    
    return true;
  }
  
  
  
  protected String getRelatedDocumentFieldName() {
    return "employeeLink";
  }
  
  /**
   * Starts the OT workflow (or sends informal emails, see below)
   * @param workflowApplication
   * @param args
   * @param onlyNotification
   * @param initiator
   * @param context
   * @param amount
   */
  private void startOverTimeWorkflow(
    Application workflowApplication,
    Map<String, Object> args, boolean onlyNotification, 
    User initiator, ContextData context, double amount) {
    
    if (initiator!=null && !initiator.equals(workflowApplication.getUser())) {
      ApplicationFactory applicationFactory = 
        (ApplicationFactory)workflowApplication.getComponentOfType(ApplicationFactory.class);
      workflowApplication = applicationFactory.create(initiator);
    }

    // Now start the OT workflow
    WorkflowStarting workflowStarting = 
      (WorkflowStarting)workflowApplication.getComponentOfType(WorkflowStarting.class);
    WorkflowConfigRealm workflowConfigRealm = 
      (WorkflowConfigRealm)workflowApplication.getComponentOfType(WorkflowConfigRealm.class);
    WorkflowConfig workflowConfig = 
      (WorkflowConfig)workflowConfigRealm.find(
                                               workflowApplication.getClientId(), 
                                               WorkflowConfigRealmType.WORKFLOW_CONFIG, 
                                               ProjectileWorkflow.Type.OverTimeConfirmation.name());
    
      
    
    // In notification mode no workflow is started. Every voter of the first ballots of the
    // overtime config gets an internal mail with the amount. Sets avoid sending the same voter a
    // duplicate mail.
    if(onlyNotification) {
      try {
    	  
    	 // Starting of the workflow is not necessary, only the voters
    	 // of the overtime workflow are notified
    		  
    	  
  	    Set<Voter> allVoters = new HashSet<Voter>();
  	             
        Voters voters = (Voters)workflowApplication.getComponentOfType(Voters.class);
        
	    for (Iterator ballotIterator = workflowConfig.getBallots1().iterator();
	                                            ballotIterator.hasNext(); ) {
	      
          BallotConfig ballotConfig = (BallotConfig) ballotIterator.next();
	        
          WorkflowGroup workflowGroup = ballotConfig.getVoters();
          
	         
	        allVoters.addAll(voters.getVoters(workflowGroup, workflowApplication, initiator, context));
          
	    }
	      
        CollectedWorkflowMails mails = 
          (CollectedWorkflowMails)workflowApplication.getComponentOfType(
                                                        CollectedWorkflowMails.class);
          
        
        String ovt = workflowApplication.getCaption("Document", "OverTime");
        String employee = workflowApplication.getCaption(((Value)args.get("employeeLink")).documentLinkValue());        
        
    	 
        Set<Value> refs = 
          Collections.singleton( (Value)args.get("employeeLink"));  

        
        mails.add(workflowApplication, 
                    allVoters, 
                    refs, 
                    ovt + " "+employee, 
                    Double.toString(amount)+" "+ ovt, 
                    employee, 
                    NotificationType.INTERNAL_MAIL, 
                    false,
                    null,
                    null);
          
          mails.send(workflowApplication.getLocalTime());
          
        
      } catch(Exception ex) {
        workflowApplication.log(ex);
      }
      
    } else {
      workflowStarting.startWorkflowNoDialog(workflowConfig, args, AfterWorkflowStart.NO_ACTION);
    }
  }
  
  
  
  // Special: In case that the tracked or planned time exceeds a given tolerance, send the information to the employee's unit managers
  public static void informUnitManagers(Document employeeDocument, 
                                        DateTime start, 
                                        DateTime end, double plannedTime, 
                                        double trackedTime,
                                        double tolerance) {
    
    Application application = employeeDocument.getApplication();

    // Get the unit managers
    DirectoryService directoryService = (DirectoryService)application.getComponentOfType(DirectoryService.class);

    Employee employee = new EmployeeDocument(employeeDocument);
    User user = directoryService.getUser(employeeDocument.getClientId(), employee);
    BsmWorkflowUser wfUser = new BsmWorkflowUser(user);
    Set<Voter> unitManagers = new HashSet<Voter>();
    
    unitManagers.addAll(UnitManagers.getUnitManagers(wfUser, application.getAccessManager(), directoryService, true));

    CollectedWorkflowMails collectedMails = 
      (CollectedWorkflowMails)application.getComponentOfType(CollectedWorkflowMails.class);
   
    
    Collection<Value> references = new ArrayList<Value>();
    references.add(new Value(employeeDocument.createDocumentLink()));
    
    // The notification goes to the employee's unit managers as a single internal mail. The
    // tolerance appears in the subject block as a percentage.
    String mainSubject = application.getCaption("Workflow", "Tracked time exceeded tolerance threshold") + ": " +
                         employeeDocument.getDisplayName();

    String subSubject = application.getCaption("Workflow", "Monthly time confirmation") + ": \n\n";
    subSubject += application.getCaption("Document", "Start") + ": " + start.getDateString() + "\n";
    subSubject += application.getCaption("Document", "End") + ": " + end.getDateString() + "\n";
    
    subSubject += application.getCaption("Workflow", "Planned time:") + 
                  " " + StringUtils.printPrecision(plannedTime, 2) + " h \n";
    
    subSubject += application.getCaption("Workflow", "Tracked time:") + 
                  " " + StringUtils.printPrecision(trackedTime, 2) + " h \n";
    
    subSubject += application.getCaption("Workflow", "Tolerance:") + 
                  " " + StringUtils.printPrecision(tolerance, 2) + " % \n";

    String message = "";
    
    NotificationType notification = NotificationType.INTERNAL_MAIL;

    collectedMails.add(application, 
                      unitManagers, 
                      references, 
                      mainSubject,
                      subSubject, 
                      message, 
                      notification, 
                      false,
                      null,
                      null);
    
    collectedMails.send(application.getLocalTime());
  
  }
  
  
  public static ChartResult extraAction(Action action, 
                                  Ballot ballot,
                                  ContextData contextData,
                                  boolean showResult) 
  throws WorkflowException, DataNotFoundException, 
         MalformedDocumentLinkException, ApplicationException {

    Application application = contextData.getApplication();

    DirectoryService directoryService = contextData.getDirectoryService();

    Document employeeDocument = directoryService.remapUser((User) contextData.
                                                          getInitiator().getRealUser());
    
    DateTime begin = null;

    // Get the begin
    Value beginTemp = contextData.unpersist("begin");

    if (beginTemp!=null && !beginTemp.isNull()) {
      begin = beginTemp.dateValue();
    }
    
    DateTime end = contextData.unpersist("end").dateValue();
    
    Value reportSelection = contextData.unpersist("ReportSelection");  

    TTConfigAdapter configAdapter = (TTConfigAdapter)application.getComponentOfType(TTConfigAdapter.class);
    TimeTracker config = (TimeTracker)configAdapter.getConfig();
    
    ProjectWorkflowConfig projectWorkflowConfig = 
          (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
    Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
    
    String chart = TIME_CHART;
    
    // Determine the voter group of the ballot
    String voterGroup = null;
    if (ballot!=null) {
      voterGroup = BallotsAndMail.getVoterGroup(application, ballot);
    }
    
    // Then use it to select the correct configuration, so
    if (voterGroup!=null) {
      
      String chart1 = config.getWorkflowChart1();
      String group1 = config.getWorkflowChartGroup1();
      // A configured group chart replaces the default time chart only when the ballot's voter
      // group matches. If both groups match, the second one wins.
      if (group1!=null) {
        DocumentLink groupLink1 = new DocumentLink(group1);
        try {
          String groupKey = Links.getFirstKey(application, groupLink1);
          if (groupKey.equals(voterGroup)) {
            chart = chart1;
          }
        } catch(DataNotFoundException ex) {
          application.log(ex);
        }
      }

      String chart2 = config.getWorkflowChart2();
      String group2 = config.getWorkflowChartGroup2();
      if (group2!=null) {
        DocumentLink groupLink2 = new DocumentLink(group2);
        try {
          String groupKey = Links.getFirstKey(application, groupLink2);
          if (groupKey.equals(voterGroup)) {
            chart = chart2;
          }
        } catch(DataNotFoundException ex) {
          application.log(ex);
        }
      }
    }
    
    // Without a stored end, the employee's current restriction date is used.
    if (employeeDocument != null && end==null) {
      end = employeeDocument.dateValue("TrackingRestriction");  
    }
    
    // If we don't have a begin, set it by means of the end date
    TimePeriod period = null;
    // A missing begin is derived from end, using the same named and shifted period as in
    // setProjectCheckedDate.
    if (begin == null && end!=null) {
      
      String ttConfirmPeriodName = projectile.getSettings().getTimeTrackerConfirmationPeriod();
      if( ttConfirmPeriodName == null ) {
        ttConfirmPeriodName = "Monthly";
      }

      NamedPeriod namedPeriod = TimeTrackerUtils.getNamedPeriod("ActualMonth", ttConfirmPeriodName);
      
      period = DateUtils.createPeriod(namedPeriod, end);

      if (period!=null) {

        TimePeriod shifted = TimeTrackerUtils.shiftPeriod(period, application);
        if (shifted!=null) {
          period = shifted;
        }
        
        begin = period.getStart();
      }
    }
    
    if (action.getCaption().toString().equals(SHOW_EMPLOYEE) && employeeDocument != null) {
      // Show the document itself
      application.show(employeeDocument);
    }
      
    if (action.getCaption().toString().equals("Chart")) {
             
      Document chartDoc = application.create("EmployeeChart");

      chartDoc.setValue("Start", begin);
      chartDoc.setValue("End", end);
      chartDoc.getValue("Inputdata").collectionValue().add(new Value(employeeDocument.createDocumentLink()));
      
      String name = chart;
      
      chartDoc.setValue("ChartAction", "dummy");               
      chartDoc.setValue("ReportSelection", reportSelection);
      chartDoc.addValue("Group", (byte)0, false);
      
      if (voterGroup!=null) {
        chartDoc.setValue("Group", voterGroup);
      } else {
        chartDoc.setValue("Group", "");
      }
      
      View inputDialog = application.getViewManager().createView();

      inputDialog.setComponentSpacing(3);
      inputDialog.setDocument(chartDoc);
      inputDialog.setCaption(application.getCaption("Input"));
      int row = 1;
      ViewComponent component = inputDialog.createViewComponent(
                                (byte)1, "Label_ChartPeriod", 1, row, 1, 1);
      ((LabelComponent)component).setCaption(application.getCaption("Document", "ChartPeriod"));
      inputDialog.install(component);
              
      component = inputDialog.createViewComponent((byte)3, "ChartPeriod", 3, row, 1, 1);
      inputDialog.install(component);
      
      row++;
      component = inputDialog.createViewComponent((byte)1, "Label_Start", 1, row, 1, 1);
      ((LabelComponent)component).setCaption(application.getCaption("Start"));
      inputDialog.install(component);
              
      component = inputDialog.createViewComponent((byte)3, "Start", 3, row, 1, 1);
      inputDialog.install(component);

      row++;
      component = inputDialog.createViewComponent((byte)1, "Label_End", 1, row, 1, 1);
      ((LabelComponent)component).setCaption(application.getCaption("End"));
      inputDialog.install(component);
              
      component = inputDialog.createViewComponent((byte)3, "End", 3, row, 1, 1);
      inputDialog.install(component);

      row++;
      component = inputDialog.createViewComponent((byte)1, "Label_Display", 1, row, 1, 1);
      ((LabelComponent)component).setCaption(application.getCaption("Display"));
      inputDialog.install(component);
              
      component = inputDialog.createViewComponent((byte)3, "Display", 3, row, 1, 1);
      inputDialog.install(component);
      
      row+=2;
      if (name.equals(TIME_CHART) || name.equals(OCCUPATION_CHART)) {
        chartDoc.setValue("ChartAction", name);
        component = inputDialog.createViewComponent((byte)1, "Label_ReportSelection", 1, row, 1, 1);
        ((LabelComponent)component).setCaption(application.getCaption("Document", "ReportSelection"));
        inputDialog.install(component);
          
        component = inputDialog.createViewComponent((byte)3, "ReportSelection", 3, row, 1, 1);
        inputDialog.install(component);

        ChartUtils.loadReportSelection(inputDialog);

        row++;
      }
      
      component = inputDialog.createViewComponent((byte)2, "Button_OK", 3, row, 1, 1);
      ((LabelComponent)component).setCaption(application.getCaption("OK"));

      // The button command carries the chart name, so startChart can choose the chart class from
      // its suffix.
      final String actionCommand = "StartChart_" + name;
      
      ((ButtonComponent)component).setOnAction("actionEvent:" + actionCommand);

      inputDialog.install(component);

      boolean hideParameterDialog = projectWorkflowConfig.getHideChartParameterDialog();
      // Without a dialog the chart is built right away from the defaults, and its result is
      // returned for the caller.
      if (hideParameterDialog || !showResult) {
        return startChart(actionCommand, inputDialog.getDocument(), application.getCurrentView(), false);
      } else {
        
        application.showView(inputDialog);
        
        inputDialog.setActionListener( new ExtendedActionListener() {
  
          @Override
          public void actionPerformed(ActionEvent e) throws Exception {

            String actionCommand = e.getActionCommand();
            Document parameterData = ((View)e.getSource()).getDocument();
            View dateView = (View)e.getSource();
            Application application = parameterData.getApplication();
            
            boolean datesOK = true;
            
            // Both checks always run, so a missing start and end show two dialogs. A period chosen
            // in ChartPeriod fills both fields before the check result is applied.
            if (parameterData.getValue("Start").isNull()) {
              String message = application.getCaption("Chart", "Start and End must be set");
              dateView.showDialog(new ViewDialog((byte)1, message, (String) null));
              datesOK = false;
            }
            if (parameterData.getValue("End").isNull()) {
              String message = application.getCaption("Chart", "Start and End must be set");
              dateView.showDialog(new ViewDialog((byte)1, message, (String) null));
              datesOK = false;
            }
            
            if (actionCommand.equals("OnConfirm_ChartPeriod")) {
              
              String periodName = parameterData.stringValue("ChartPeriod");
              if (periodName!=null) {
                
                TimePeriod period = DateUtils.createPeriod(periodName);
                parameterData.setValue("Start", period.getStart());  
                parameterData.setValue("End", period.getEnd());  
              }
              
              dateView.redisplay();
            }
      
            if (!datesOK) {
              return;
            }
            
            startChart(actionCommand, parameterData, dateView, true);
          }
        });
        application.showView(inputDialog);
      }
    }
    
    if (action.getCaption().toString().equals("MoveTimeTrackingsTT")) {
      boolean useAccessRights = false;
      boolean ignoreTimeRestrictions = true;
      TimeTrackerBase timeTrackerBase = new TimeTrackerBase(
                                         application, 
                                         (Document) employeeDocument,
                                         begin,
                                         end,
                                         useAccessRights,
                                         ((TTConfigAdapter)application.getComponentOfType(TTConfigAdapter.class)).getConfig(),
                                         projectile,
                                         ignoreTimeRestrictions);

      try {
        View timeTrackerView = null;
        if (application.gui5()) {
          timeTrackerView = new Gui5TimeTrackerView(application, timeTrackerBase);
        } else {
          timeTrackerView = new TimeTrackerView(timeTrackerBase, projectile.occupationChartInTimeTracker());
        }
        application.showView(timeTrackerView);
        
      } catch(Exception ex) {
        application.show(ex);
      }
    }
    
    if (action.getCaption().toString().equals("MoveTimeTrackings2")) {

      Document param = new Document(application);
      param.addValue( "Start", new Value(begin, (byte)4), false);
      param.setProperty( "Start", "Caption", new Value( "Start"));
      param.addValue( "End", new Value(end, (byte)4), false);
      param.setProperty( "End", "Caption", new Value( "End"));
      param.addValue( "Projects", new Value( (byte)7), false);
      param.setProperty( "Projects", "Query", new Value( "MoveAssessableTimeProjects"));
      param.setProperty( "Projects", "DefaultType", new Value( "DOCUMENT_LINK"));
      param.setProperty( "Projects", "IsSelectBox", new Value( "1"));
      param.addValue( "Employees", new Value((byte)7), false);
      param.collectionValue("Employees").add(employeeDocument.createDocumentLink());
      
      param.addValue( "Jobs", new Value((byte)7), false);
      param.setProperty( "Jobs", "Query", new Value( "idql: Job: "));
      param.setProperty( "Jobs", "DefaultType", new Value( "DOCUMENT_LINK"));
      param.setProperty( "Jobs", "IsSelectBox", new Value( "1"));
      param.setProperty( "Jobs", "Visible", new Value( "0"));

      param.addValue( "ShowManDays", new Value( false), false);
      param.setProperty( "ShowManDays", "Caption", new Value( "Show as Persondays"));
      param.addValue( "StartWorkFlow", new Value(false), false);
            
      MoveTimeTrackingViewStarter.createTemplate(application);
      
      application.showView(
                      new MoveTimeTrackingViewJobs( application, param, null));
    
    }

    return null;
  }
  

  
  private static ChartResult startChart( String actionCommand,
                                                Document parameterData,
                                                View view, boolean showResult) {
    
    ChartResult result = null;
    Application application = view.getApplication();
    
    // The travel-cost chart's command also starts with the time chart prefix, so both are handled
    // here and told apart by their suffix.
    if (actionCommand.startsWith("StartChart_" + TIME_CHART)) {
      AbstractReportBasedChart chart = null;
      
      if (actionCommand.endsWith(TIME_CHART)) {
        chart = new Report_DailyTrackedTime(application);
      } else if (actionCommand.endsWith(TIME_CHART_TRAVELCOST)) {
        chart = new Report_DailyTrackedTime_Incl_TravelCost(application);
      }
      
      DailyTrackedTimeSettings settingsDailyTrackedTime = 
                (DailyTrackedTimeSettings)application.getComponentOfType(DailyTrackedTimeSettings.class);
      
      // Hide certain projects
      if (settingsDailyTrackedTime!=null && 
          settingsDailyTrackedTime.getFilterProjectsForWorkflowChartDeep()) {
        
        // An empty group yields the source "Workflow_" or "WorkflowDeep_" with nothing after it.
        String voterGroup = "";
        if (parameterData.hasValue("Group") && !parameterData.getValue("Group").isNull()) {
          voterGroup = parameterData.stringValue("Group");
        }

        chart.setPerformingSource("WorkflowDeep_" + voterGroup);
        
      } else if (settingsDailyTrackedTime!=null && 
          settingsDailyTrackedTime.getFilterProjectsForWorkflowChart()) {
       
        String voterGroup = "";
        if (parameterData.hasValue("Group") && !parameterData.getValue("Group").isNull()) {
          voterGroup = parameterData.stringValue("Group");
        }

        chart.setPerformingSource("Workflow_" + voterGroup);
        
      } else if (settingsDailyTrackedTime!=null && 
          settingsDailyTrackedTime.getIgnoreRightsInWorkflowChart()) {
        // Use the same performing source as in the TimeTracker! This will ignore group rights
        chart.setPerformingSource("TimeTracker");
      }
          
      if (!showResult) {
        return chart.doChart(new DocumentBasedChartParameters(parameterData), true);
      } else {
        chart.doChart(new DocumentBasedChartParameters(parameterData), view);
      }
    } else if (actionCommand.equals("StartChart_" + OCCUPATION_CHART)) {
      EmployeeOccupation chart = new EmployeeOccupation(application);
        
      DailyTrackedTimeSettings settingsDailyTrackedTime = 
            (DailyTrackedTimeSettings)application.getComponentOfType(DailyTrackedTimeSettings.class);
      // Hide certain projects
      if (settingsDailyTrackedTime!=null && 
          settingsDailyTrackedTime.getFilterProjectsForWorkflowChartDeep()) {
        
        String voterGroup = "";
        if (parameterData.hasValue("Group") && !parameterData.getValue("Group").isNull()) {
          voterGroup = parameterData.stringValue("Group");
        }

        chart.setPerformingSource("WorkflowDeep_" + voterGroup);
        
      } else if (settingsDailyTrackedTime!=null && 
          settingsDailyTrackedTime.getFilterProjectsForWorkflowChart()) {
          
        String voterGroup = "";
        if (parameterData.hasValue("Group") && !parameterData.getValue("Group").isNull()) {
          voterGroup = parameterData.stringValue("Group");
        }

        chart.setPerformingSource("Workflow_" + voterGroup);
          
      } else {
        // Use the same performing source as in the TimeTracker!
        chart.setPerformingSource("TimeTracker");
      }
      
      if (!showResult) {
        return chart.doChart(new DocumentBasedChartParameters(parameterData), true);
      } else {
        chart.doChart(new DocumentBasedChartParameters(parameterData), view);
      }
    }
     
    // result is never assigned in the display path. With showResult, this always reaches the
    // validity log or closes the dialog.
    if (result != null && showResult) {
      if (result.getValid()) {
        application.show(result.getView());
      } else {
        application.getViewManager().createView().showError(result.getErrorMessage());
      }
    } else if (showResult) {
      if (parameterData.getValidity() != null) {
        try {
          application.getViewManager().createView().showLog(
                                            (MemoryLog)parameterData.getValidity().createLog(
                                                                                  parameterData));
        } catch(Exception ex) {
          application.log(ex);
        }
      } else { // close the dialog if there are no param errors
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        boolean closeDialog = projectile.getSettings().getCloseDateFrameDialog();
        if(closeDialog) {
          application.close(view);
        }
      }
    }
    return result;
  }
  
  public boolean isStillValid(ContextData data) {
    boolean ret = true;
    Application application = data.getApplication();
    DateTime end = null;
    try {
      end = data.unpersist("end").dateValue();
    } catch (WorkflowException e) {
      application.log(e);
    }
    DateTime globalRestriction = getGlobalRestriction(application);  
    // A ballot only becomes invalid when its end lies on or before the global restriction and the
    // time tracker config asks for such ballots to be removed. If end cannot be read it stays
    // null, and the ballot is kept.
    if(end != null && end.compare(globalRestriction)<=0) {
      TTConfigAdapter adapter = 
        (TTConfigAdapter) application.getComponentOfType(TTConfigAdapter.class);
      TimeTracker ttConfig = adapter.getConfig();
      if(ttConfig.getRemoveTTConfirmBallotsBeforeTTRestrictionDate()) {
        ret = false;
      }
    }
    return ret;
  }
  
  private DateTime getGlobalRestriction(Application application) {
    String numberField = "Bonus2";
    TTScriptConfig  ttScriptConfig = (TTScriptConfig) application.getComponentOfType(TTScriptConfig.class) ;
    Document ttScriptConfigDoc = null;
    try {
        ttScriptConfigDoc = ttScriptConfig.getConfiguration();
    } catch (Exception e) {
        application.log(e);
    }      
    Integer number =  null;
    
    if(ttScriptConfigDoc != null
       && ttScriptConfigDoc.hasValue("Attributes")
       && !ttScriptConfigDoc.getValue("Attributes").isNull() ) {
        for (Value value : ttScriptConfigDoc.collectionValue("Attributes")) {
            Document attribute = value.documentLinkValue().checkDocument();
            if( attribute.hasValue("Type") 
                && !attribute.getValue("Type").isNull() 
                && attribute.stringValue("Type").equals("JOBS")
                && attribute.hasValue("ModifyLookUp") ) {
                for (Value modify : attribute.collectionValue("ModifyLookUp")) {
                    Document modifyLookUpDoc = modify.documentLinkValue().checkDocument();
                    if(modifyLookUpDoc.hasValue(numberField) 
                       && !modifyLookUpDoc.getValue(numberField).isNull()) {
                        number = new Integer( modifyLookUpDoc.intValue(numberField));
                    }
                }
            }
        }
    }
    // Set default value
    if(number == null) {
        // Fallback when no JOBS attribute supplies a value in Bonus2: the global restriction then
        // lies 31 days before yesterday. If several ModifyLookUp documents carry Bonus2, the last
        // one visited wins.
        number = 31;
    }
    DateTime globalRestriction = new DateTime();
    globalRestriction.setMidnight(false);
    globalRestriction.add(Calendar.DAY_OF_MONTH, -1);
    // Goes back from midnight today, first by one day and then by the configured number of days.
    // With number 31 and today the 15th of a month, the result is the 14th minus 31 days.
    globalRestriction.add(Calendar.DAY_OF_YEAR, (number.intValue()*-1));
    return globalRestriction;
  }
 
 
 public void reloadActionsAndFields( Application application, WorkflowUser delegator) {
 }


 public static DateTime getLastTrackingRestriction(Document employee) {

   // Falls back first to the calculation begin and then to a fixed start date. If parsing fails,
   // null is returned.
   DateTime date = employee.dateValue("TrackingRestriction");
   if (date == null) {
     // Try to get the calculation begin
     date = new de.norvovex.project.Employee(employee).getCalculationBegin("", true);
     
     if (date == null) {
       try {
         date = new DateTime("01.01.2011",true);
       } catch(Exception ex) {
         // ignore
       }
     }
   }
   return date;
 }
 
 
 public static boolean checkWorkflowTolerance(Projectile projectile, Document employee, DateTime begin, DateTime end) {
   
   boolean startWorkflow = true;
   
   // Compare the tracked time with the planned time and the workflow tolerance;
   // the workflow is only needed if the tracked time is not above the lower threshold
   
   if (projectile.getSettings().getWorkflowTolerance()!=null) {
     Employee emp = new EmployeeDocument(employee);
     double workflowTolerance = projectile.getSettings().getWorkflowTolerance();
     // Find planned working hours
     DateList<Double> dates = emp.findPlannedWorkingTimes(projectile, 
                                                       begin.getTime(), 
                                                       end.getTime(), 
                                                       projectile.getComputationCache(),
                                                       Employee.FindContract.ONLY_SUITABLE);
     
     double plannedWorkingTime = CollectionUtils.sumDouble(dates.values());
     
     double trackedTime = Value.round(
                                     EmployeeUtils.getTrackedTime(employee, begin, end, false),
                                     2
                                     );
     trackedTime += Value.round(EmployeeUtils.getAbsentTimes(employee, begin, end),
                                2);

     // Compare
     // x %
     double thresholdLow = Value.round(
                                      plannedWorkingTime * ((100-workflowTolerance) / 100),
                                      2
                                      );

     double thresholdHigh = Value.round(
                                       plannedWorkingTime * ((100+workflowTolerance) / 100),
                                       2
                                       );
     
     // The workflow is skipped once tracked time exceeds the lower threshold. With a planned time
     // of 160 h and 10 % tolerance, low is 144 and high is 176. If tracked time is 150 h, no
     // workflow is needed. If it is 180 h, the unit managers are also informed.
     if (thresholdLow<trackedTime) {
       startWorkflow = false;
     }

     //
     // Inform the unit managers if the upper threshold was exceeded 
     //
     if (thresholdHigh<trackedTime) {
       informUnitManagers(employee,begin,end,plannedWorkingTime,trackedTime,workflowTolerance);  
     }
   }
   
   return startWorkflow;
   
 }  
 
    public static void performWithoutWorkflow(Document employee, 
                                              DateTime end, 
                                              DirectoryService directoryService,
                                              Application application) {
        // Restrict
        Employee emp = new EmployeeDocument(employee);
        // The same effects as an approval, but without a ballot. Mail errors are only logged.
        emp.restrictTimeTracking(end.getTime());
        setConfirmationDate(application, employee, end);
        setProjectCheckedDate(application, employee, end);
        
        // Carbon copy EMail to the employee
       PersistentMail mail = 
          PersistentMail.createNew(application, (byte)1, 
                                   "DRAFTS");
     
       mail.addRecipient(new EntityBasedInternalRecipient( application.getClientId(), 
                                                  directoryService, 
                                                  application.getAccessManager(), 
                                                  employee.createDocumentLink()));
       String text = 
          application.getCaption("Workflow", "Approved") + "\n" +
          "Workflow: " +
          application.getCaption("Event", "Time tracking confirmation") +
          "\n\n" + application.getCaption("Document", "Employee") + ": " +
                   employee.getDisplayName(false) + "\n" +
          application.getCaption("Document", "TrackingRestriction") + ": " +
          end.getDateString();
       
       mail.setText(text);

       String subject = application.getCaption("Workflow", "Approved") + ": " + 
                        application.getCaption("Event", "Time tracking confirmation") + " " + 
                        application.getCaption("Application", "for") + " " +
                        employee.getDisplayName(false) + " " +
                    application.getCaption("Document", "To") + " " +
                    end.getDateString();


       // Do not set the sender!
       mail.setSubject(subject);
       MemoryLog log = new MemoryLog(application);
       BsmMailer internalMailServer = (BsmMailer)application.getComponentOfType(BsmMailer.class);
       internalMailServer.send(mail, log);
       
       // Did something go wrong?
       if (log.hasErrors()) {
         application.log(log.toString(application));
       }
    }
   
}
