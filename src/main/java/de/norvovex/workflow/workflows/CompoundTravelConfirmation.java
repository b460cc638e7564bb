package de.norvovex.workflow.workflows;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Action;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.impl.SimpleDocumentField;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.Ballot;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.WorkflowProperties;
import com.infodesire.v20.workflow.WorkflowUser;
import com.infodesire.v20.workflow.base.SimpleWorkflowField;
import com.opensymphony.workflow.WorkflowException;

import de.norvovex.charts.monthlyTravelCostSheet.MonthlyTravelCostSheetChart;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.project.Travel;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.osworkflow.function.AbstractProjectileFunction;
import de.norvovex.workflow.util.Voters;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Approval workflow over all of one employee's travels still in CHECKING within a date range.
 * Approval marks them CHECKED_AND_CONFIRMED and rejection marks them CHECKED_BUT_REJECTED,
 * including their headers.
 */
public class CompoundTravelConfirmation extends com.infodesire.v20.workflow.base.AbstractWorkflowClass
    implements ProjectileWorkflowStandards {

  public static final String EMPLOYEE_VAR = "employee";

  final static String SHOW_EMPLOYEE = "ShowEmployee";
  final static String SHOW_EMPLOYEE_TRAVELS = "ShowEmployeeTravels";
  final static String SHOW_TRAVEL_EXPENSES_CHART = "ShowTravelExpenses";


  public CompoundTravelConfirmation(Application application) {
    // The workflow name must equal the enum constant registered in ProjectileWorkflow.
    super((Voters)application.getComponentOfType(Voters.class), application, ProjectileWorkflow.Type.CompoundTravelConfirmation.name());

    Action action1 = new Action(
        SHOW_EMPLOYEE, new LocalizedString("Action", SHOW_EMPLOYEE),
        null, true, true,
        null, null, null, null, null,
        null, (byte) 5);

    extraActions.add(action1);


    Action action2 = new Action(SHOW_EMPLOYEE_TRAVELS, new LocalizedString("Action", SHOW_EMPLOYEE_TRAVELS),
        null, true, true,
        null, null, null, null, null,
        null, (byte) 5);

    extraActions.add(action2);


    Action action5 = new Action(SHOW_TRAVEL_EXPENSES_CHART,
        new LocalizedString("Action", SHOW_TRAVEL_EXPENSES_CHART),
          null, true, true,
          null, null, null, null, null,
          null, (byte) 5);

      extraActions.add(action5);

    //init workflow properties
    SimpleDocumentField docField = new SimpleDocumentField(application.getTemplate("Default", "Receipt").getField("Employee"));
    //set the field not editable:
    docField.getPropertiesMap().put("Enabled", new Value(false));
    SimpleWorkflowField workflowField = new SimpleWorkflowField(EMPLOYEE_VAR, docField);
    workflowField.setShowInBallotView(true);
    workflowField.setShowInShortMessage(true);
    workflowField.setShowInLongMessage(true);
    workflowProperties.addField(workflowField);

    //init workflow properties
    docField = new SimpleDocumentField(application.getTemplate("Default", "Job").getField("BeginDatePlanning"));
    //set the field not editable:
    docField.getPropertiesMap().put("Enabled", new Value(false));
    workflowField = new SimpleWorkflowField("startDate", docField);
    workflowField.setShowInBallotView(true);
    workflowField.setShowInShortMessage(true);
    workflowField.setShowInLongMessage(true);
    workflowProperties.addField(workflowField);

    //init workflow properties
    docField = new SimpleDocumentField(application.getTemplate("Default", "Job").getField("EndDatePlanning"));
    //set the field not editable:
    docField.getPropertiesMap().put("Enabled", new Value(false));
    workflowField = new SimpleWorkflowField("endDate", docField);
    workflowField.setShowInBallotView(true);
    workflowField.setShowInShortMessage(true);
    workflowField.setShowInLongMessage(true);
    workflowProperties.addField(workflowField);

    // The $ names must match the workflow field names employee, startDate and endDate.
    setMessagePattern(new LocalizedString("Workflow", "for $employee from $startDate to $endDate"));

  }

	public List<Action> getActions() {
	  return extraActions;
	}

  /**
   * Runs one of the three extra actions for the initiator's employee. Any exception is logged and
   * not rethrown, so a failed action leaves the ballot unchanged.
   */
  public void performExtraAction(final Action action, final Ballot aBallot,
      final ContextData aContextData) {
    try {
      Application application = aContextData.getApplication();
      DirectoryService directoryService = aContextData.getDirectoryService();

      //START initialize and unpersist relevant infos
      Document userDocument = directoryService.remapUser((User)aContextData.getInitiator().getRealUser());

      //workflow init values
      DateTime value = aContextData.unpersist("startDate").dateValue();
      Value selectedFilerValue = aContextData.unpersist("ReportSelection");

      // get the start date and set the HH:MM:SS parts here to "00:00:00"
      DateTime startDate = new DateTime(value);
      // Assuming setMidnight(false) sets the time to 00:00:00, the result is the second before the
      // start day, for example 23:59:59 on the previous day.
      startDate.setMidnight(false);
      startDate.add(
          java.util.Calendar.SECOND, -1);  // one second before the start day, so travels beginning on that day are included

      DateTime endDate = aContextData.unpersist("endDate").dateValue();
      // set time HH:MM:SS parts to 23:59:59
      endDate.setMidnight(true);
      endDate.add(java.util.Calendar.SECOND, -1);
      //END initialize and unpersist relevant infos

      //bring up employee in an view for further management
      if (action.getCaption().toString().equals(SHOW_EMPLOYEE)) {
        if (userDocument != null) {
          application.show(userDocument);
        }
      }

      //show travels
      if (action.getCaption().toString().equals(SHOW_EMPLOYEE_TRAVELS)) {
        Query query = new Query();
        query.setDocumentType("Travel");
        // Without access control the approver also sees travels they do not own.
        query.setAccessControl(false);//guaranties to see even other travels than own

        //employee
        query.add(Query.exp("Employee", "=", new Value(userDocument.createDocumentLink())));

        //checking
        query.add(Query.exp("TravelChecked", "=", new Value(TravelStatus.CHECKING.toString())));

        //period
        QueryExpression timePeriodQuery = Travel.getTravelIntervalQuery(startDate, endDate);
        if (timePeriodQuery != null) {
          query.add(timePeriodQuery);
        }
        CollectionDocument cd = application.performQuery(query);

        application.show(cd);

      }

      //create and show chart
      if (action.getCaption().toString().equals(SHOW_TRAVEL_EXPENSES_CHART)){
        if (userDocument != null){
          Document chartDoc = application.createDocument("AssessmentChart");

          chartDoc.setValue("ChartAction", "TravelCosts");
          chartDoc.setValue("ReportSelection", selectedFilerValue);
          // The chart is given the raw start date, not the adjusted one.
          chartDoc.setValue("Start", value);
          chartDoc.setValue("End", endDate);
          chartDoc.collectionValue("Inputdata").add(new Value(userDocument.createDocumentLink()));

          final MonthlyTravelCostSheetChart chart = new MonthlyTravelCostSheetChart(application);

          chart.doChart(new DocumentBasedChartParameters(chartDoc), application.getCurrentView());
        }
      }


    }
    catch (Exception ex) {
      BsmLogger.logger.error("Error while performing extra action", ex);
    }

	}

  @Override
  public WorkflowProperties getWorkflowProperties() {
    return workflowProperties;
  }

  @Override
  public boolean hasStarted(Application applic, Map<String, Object> argsMap) {
    return false;
  }


  @Override
  protected String getRelatedDocumentFieldName() {
    return EMPLOYEE_VAR;
  }


  @Override
  public void reloadActionsAndFields(Application application, WorkflowUser delegator) {
    // nothing to reload
  }



  /**
   * Persists the calling user's employee and the transient start and end dates
   * on the first workflow step.
   */
  @Override
  public void initActions(final ContextData contextData, final int workflowStep) throws WorkflowException {

    // Variables are only persisted on step 1. Later steps read them back with unpersist.
    if (workflowStep == 1) {

      try {

        Employee employee = AbstractProjectileFunction.getEmployee(contextData.getContext().getCallingUser(), contextData);

        // START initialisation of further workflow variables
        Date date =
          (Date)contextData.getTransientVars().get("startDate");
        Date endDate =
          (Date)contextData.getTransientVars().get("endDate");

        DocumentLink employeeLink = new DocumentLink("Default", "Employee", new Value(employee.getId()));
        contextData.persist(EMPLOYEE_VAR, new Value(employeeLink));
        // The transient dates must be present, or the DateTime construction fails and is rethrown
        // as WorkflowException.
        contextData.persist("startDate", new Value(new DateTime(date), (byte) 4));
        contextData.persist("endDate", new Value(new DateTime(endDate), (byte) 4));
        //END initialisation of further workflow variables

      } catch (Exception ex) {
        throw new WorkflowException("Error applying for travel confirmation", ex);
      }
    }
  }

  /**
   * lets the related employee travel documents to save as checked and confirmed
   */
  @Override
  public void approvalActions(ContextData aContextData) throws WorkflowException {
    Application application = aContextData.getApplication();
    DirectoryService directoryService = aContextData.getDirectoryService();
    String exceptionMessage = application.getCaption("Workflow", "Cannot approve travel document");
    try {
      Document userDocument = directoryService.remapUser((User)aContextData.getInitiator().getRealUser());

      //START initialize
      DateTime startDate = aContextData.unpersist("startDate").dateValue();
      DateTime endDate = aContextData.unpersist("endDate").dateValue();
      // getTravels normalises the dates again on copies, so this shift affects only this local
      // value.
      startDate.add(Calendar.SECOND, -1);
      //END initialize

      //PROCESS data
      CollectionDocument cd =  getTravels(userDocument.createDocumentLink(), startDate, endDate, application);
      for (int i=0; i<cd.getDocumentCount(); i++){
        Document document = cd.getDocument(i);
        document.setValue("TravelChecked", TravelStatus.CHECKED_AND_CONFIRMED.getName());
        document.save(true);
        TravelUtils.setHeaderStatus(application, document, TravelStatus.CHECKED_AND_CONFIRMED.getName());
      }
      //END PROCESS data

      Employee employee = AbstractProjectileFunction.getEmployee(aContextData.getContext().getCallingUser(), aContextData);
      // The link is computed but not used further.
      DocumentLink employeeLink = null;
      if (employee != null){
        employeeLink = new DocumentLink("Default", "Employee", new Value(employee.getId()));
      }

    }
    catch (Exception ex) {
      throw new WorkflowException(exceptionMessage, ex);
    }
  }

  /**
   * has to set the travel document status to rejected
   */
  @Override
  public void rejectionActions(ContextData aContextData) throws WorkflowException {
    Application application = aContextData.getApplication();
    String exceptionMessage = application.getCaption("Workflow", "Cannot reject travel document");
    try {

      Value employeeValue = aContextData.unpersist(EMPLOYEE_VAR);
      // Without a persisted employee link, rejection does nothing.
      if (employeeValue.isNull() || employeeValue.documentLinkValue() == null) {
        return;
      }
      DocumentLink employeeLink = employeeValue.documentLinkValue();

      DateTime startDate = aContextData.unpersist("startDate").dateTimeValue();
      DateTime endDate = aContextData.unpersist("endDate").dateTimeValue();
      startDate.add(Calendar.SECOND, -1);
      //END initialize

      //PROCESS
      CollectionDocument cd =  getTravels(employeeLink, startDate, endDate, application);
      for (int i=0; i<cd.getDocumentCount(); i++){
        Document document = cd.getDocument(i);
        document.setValue("TravelChecked", TravelStatus.CHECKED_BUT_REJECTED.getName());
        document.save(true);
        TravelUtils.setHeaderStatus(application, document, TravelStatus.CHECKED_BUT_REJECTED.getName());
      }
      //END PROCESS
    }
    catch (Exception ex) {
      throw new WorkflowException(exceptionMessage, ex);
    }
  }

  /**
   * nothing to do
   */
  @Override
  public void cancelActions(ContextData aContextData) throws WorkflowException {
    // Nothing to do
  }



  /**
   * Returns the employee's CHECKING travels in the interval. Both bounds are copied and moved to
   * midnight minus one second, for example a start on day D becomes 23:59:59 on D, so the caller's
   * DateTime objects are left unchanged.
   */
  private CollectionDocument getTravels(DocumentLink employeeLink, DateTime startDate, DateTime endDate, Application application){
    CollectionDocument travelsCDoc;
    travelsCDoc = new CollectionDocument(application);

    Query query = new Query();
    query.setDocumentType("Travel");
    query.setAccessControl(false);//guaranties to see even other travels than own
    query.add(Query.exp("Employee", "=", new Value(employeeLink)));
    query.add(Query.exp("TravelChecked", "=", new Value(TravelStatus.CHECKING.toString())));

    endDate = new DateTime(endDate);
    endDate.setMidnight(true);
    endDate.add(Calendar.SECOND, -1);
    startDate = new DateTime(startDate);
    startDate.setMidnight(true);
    startDate.add(Calendar.SECOND, -1);

    QueryExpression timePeriodQuery = Travel.getTravelIntervalQuery(startDate, endDate);
    if (timePeriodQuery != null) {
      query.add(timePeriodQuery);
    }

    travelsCDoc = application.performQuery(query);

    return travelsCDoc;
  }
}
