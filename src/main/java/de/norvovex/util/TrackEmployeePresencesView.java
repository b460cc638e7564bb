package de.norvovex.util;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.MalformedDocumentLinkException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.gui5.UidRef;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.log.Log;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriods;
import com.infodesire.v20.workflow.Voter;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowGroup;
import com.infodesire.v20.workflow.WorkflowUser;
import com.infodesire.v20.workflow.WorkflowUserGroup;
import com.infodesire.v20.workflow.base.SimpleExecutionContext;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;

import de.norvovex.config.ProjectileSettings;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.project.Employee;
import de.norvovex.project.Unit;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.projectile.impl.TimeTrackerImpl;
import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.TimeTrackerConstants;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.workflow.util.Voters;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class TrackEmployeePresencesView extends View implements TimeTrackerConstants
{

  public enum TrackingMode {
    SHIFT_ONLY,
    ABSENCE_ONLY,
    ALL
  }
  private final String FULL_DAY = "Full";  
  private final String HALF_DAY = "Half";
  private final String BLOCKED = "Blocked";
  private final String CLEAR = "Clear";
  private final String CLEAR_END = "Clear End";
  private final String EMPTY = "";
  private final String END = " End";
  
  
  
  private ValueList employees;
  private DateTime begin;
  private DateTime end;
  private Hashtable<DocumentLink, TimeTrackerBase> timeTrackerInstanceMap;
  private Hashtable< DocumentLink, Integer> daysSickMap;  
  private TrackingMode mode;
  private boolean withRepresentative = false;
  private boolean ignoreJobTimes = false;
  private int employeesBetweenDateColumns;
  private Map<DateTime, Integer> dateIndexMap;
  
  public TrackEmployeePresencesView(Document document, TrackingMode mode) throws Exception
  {
    super(document.getApplication(), new UidRef());
    this.mode = mode;
    setName(application.getCaption("TrackEmployeePresencesView", "TrackEmployeePresencesView"));
    setCaption(application.getCaption("TrackEmployeePresencesView", "TrackEmployeePresencesView"));
    redisplay();
    timeTrackerInstanceMap = new Hashtable<DocumentLink, TimeTrackerBase>();    
    daysSickMap = new Hashtable<DocumentLink,Integer>();       
    dateIndexMap = new HashMap<DateTime,Integer>();
    
    Projectile projectile = 
      (Projectile)application.getComponentOfType(Projectile.class);
    Document config = projectile.getCustomization("Projectile");
    Document configRepresentative = 
      projectile.getCustomization("TrackEmployeePresenceView");
    employeesBetweenDateColumns = 6;
    if(config!= null && config.hasValue("TrackEmployeePresences_EmployeesBetweenDateColumns")) {
      employeesBetweenDateColumns = config.intValue("TrackEmployeePresences_EmployeesBetweenDateColumns");
    }
    
    if(config!= null && config.hasValue("IgnoreJobsInPresenceView")) {
      ignoreJobTimes = config.booleanValue("IgnoreJobsInPresenceView");
    }
    if(configRepresentative!= null && 
       configRepresentative.hasValue("ShowRepresentative") &&
       configRepresentative.booleanValue("ShowRepresentative")) {
      withRepresentative = true;
    }
    employees = new ValueListImpl(application);
    if(document.hasValue("Employees")){
      ValueList employeeCollection = document.collectionValue("Employees");
      for(int i = 0; i < employeeCollection.size(); i++) {
        Value empl = employeeCollection.get(i);
        // Employees below access level 2 are dropped silently. If none remain, the view shows "No
        // data found".
        if(!J.isNull(empl) && application.getDocument(empl.documentLinkValue()).getAccess() >= 2){
          employees.add(empl, (byte)1);
        }        
      }
    } else if(document.hasValue("Employee")){
      employees.add(document.getValue("Employee"));
    }
    begin = document.dateTimeValue("Begin");
    end = document.dateTimeValue("End");

    ValueList units = new ValueListImpl(application);
    if(document.hasValue("Units")){ 
      units = document.collectionValue("Units");
      for(int i = 0; i < units.size(); i++) {
        addUnit(units.get(i).documentLinkValue());
      }
    }
       
    if(employees.size() < 1) {
      application.getCurrentView().showMessage(application.getCaption("System", "No data found"));
      return;
    }
    TimeTrackerBase tt = getTimeTracker(employees.get(0).documentLinkValue());
    // The displayed range ends at the first tracker's last day, whatever End was entered. The grid
    // and applyData iterate up to this value.
    end = new DateTime(tt.getStartDay());
    end.add(Calendar.DAY_OF_MONTH, tt.getDayCount()-1);
    install();
    redisplay();
    
  }
  
  
  /**
   * Classifies a day that already holds entries. Returns {absence type, "Full"/"Half", subtype or
   * null}. BLOCKED means the day cannot be edited in this view: it has several periods, has actual
   * presence, has job time (unless jobs are ignored), or does not fit the tracking mode.
   */
  private String[] getTypeOfAbsence(TimeTrackerBase tt, int day, double workingTimeDay) {
    String absenceType = EMPTY;
    String dayMode = FULL_DAY;
    String subType = null;
    TimePeriods jobs = tt.getPeriods(day, TTType.JOB);
    double jobTime = tt.getUnfixedTime(day, TTType.JOB);       
    List<DependentTimePeriod> presences = tt.getDay(day).getPeriods(false, true, true);
    if(ignoreJobTimes) {
      List<DependentTimePeriod> temp = new ArrayList<DependentTimePeriod>();
      for(DependentTimePeriod dtp: presences) {
        if(dtp.getType() != TTType.JOB) {
          temp.add(dtp);
        }
      }
      presences = temp;
    }
    CollectionDocument shifts = getShifts(tt, day);
    
    // The && binds tighter than ||. When job times are ignored, a day with jobs is still
    // classified by its non-job periods.
    if(jobs.periodCount() == 0 && jobTime == 0 || ignoreJobTimes) { 
      if(presences.size() > 1) {
        absenceType = BLOCKED;
      } else if(presences.size() == 1){
        DependentTimePeriod period = presences.get(0);
        String currentPres = period.getName();
        if(period.getName().equals(WorkingTimeType.PRESENT.toString())) {
          absenceType = BLOCKED;
        } else {
          if(mode == TrackingMode.SHIFT_ONLY) {
            if(!currentPres.startsWith(WorkingTimeType.PRESENT_PLANNED.toString())) {
              absenceType = BLOCKED;
            } else {
              absenceType = period.getName();
              
              // This local shadows the tracking-mode field. From here on, mode is the period's
              // byte mode: 1 means half day, 0 means hours-based.
              byte mode = period.getMode();
              if(mode == 1) {
                dayMode = HALF_DAY;                
                if(absenceType.equals(WorkingTimeType.HOLIDAY.toString())) {
                  absenceType = WorkingTimeType.HALF_VACATION.toString();                                                     
                }
                if(absenceType.equals(WorkingTimeType.SICKNESS.toString())) {
                  absenceType = WorkingTimeType.HALF_SICKNESS.toString();                                                     
                }
                if(absenceType.equals(WorkingTimeType.SPARE_TIME_COMPENSATION.toString())) {
                  absenceType = WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString();                                                     
                }
              } else if(mode == 0) {
                // An hours-based period counts as half a day when half its hours fall short of the
                // day's working time. For example, 6h against an 8h day gives 3 < 8, so it is
                // Half.
                if(period.getHours() / 2.0 < workingTimeDay) {
                  dayMode = HALF_DAY;
                }
              } 
              subType = period.getSubType();              
            }
          } else { 
            if(mode == TrackingMode.ABSENCE_ONLY && 
                currentPres.startsWith(WorkingTimeType.PRESENT_PLANNED.toString())) {
              absenceType = BLOCKED;
            } else {
              absenceType = period.getName();
              
              byte mode = period.getMode();
              if(mode == 1) {
                dayMode = HALF_DAY;                
                if(absenceType.equals(WorkingTimeType.HOLIDAY.toString())) {
                  absenceType = WorkingTimeType.HALF_VACATION.toString();                                                     
                }
                if(absenceType.equals(WorkingTimeType.SICKNESS.toString())) {
                  absenceType = WorkingTimeType.HALF_SICKNESS.toString();                                                     
                }
                if(absenceType.equals(WorkingTimeType.SPARE_TIME_COMPENSATION.toString())) {
                  absenceType = WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString();                                                     
                }
              } else if(mode == 0) {
                if(period.getHours() / 2.0 < workingTimeDay) {
                  dayMode = HALF_DAY;
                }
              }

              subType = period.getSubType();      
            }
          }
        }      
      } else if(shifts.getDocumentCount() > 0) { 
        absenceType = WorkingTimeType.PRESENT_PLANNED.toString();
        dayMode = FULL_DAY;
        Document shiftDoc = shifts.getDocument(0);
        if(!shiftDoc.getValue("SubType").isNull()) {
          subType = shiftDoc.stringValue("SubType");
        }
      }
    } else {
      absenceType = BLOCKED;
    }
      
    return new String[]{absenceType, dayMode, subType};
  }

  
 
  /**
   * A day is empty only when it has no presence or job periods, no unfixed time, and no planned
   * shift record.
   */
  private boolean isDayEmpty(TimeTrackerBase tt, int day) {
    TimePeriods presences = tt.getPeriods(day, TTType.PRESENCE);
    double presenceTime = tt.getUnfixedTime(day, TTType.PRESENCE);   
    TimePeriods jobs = tt.getPeriods(day, TTType.JOB);
    double jobTime = tt.getUnfixedTime(day, TTType.JOB);    
    if(jobs.periodCount() == 0 && presences.periodCount() == 0 && presenceTime == 0 && jobTime == 0) {
      CollectionDocument shifts = getShifts(tt, day);
      if(shifts.getDocumentCount() > 0) {
        return false;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Planned-presence WorkingTime records for this employee and tracker day, matched
   * case-insensitively by prefix. Access control is off, so other users' shifts are found too.
   */
  private CollectionDocument getShifts(TimeTrackerBase tt, int day) {
    Query query = new Query();
    query.setDocumentType("WorkingTime");
    query.setAccessControl(false);
    query.add(Query.exp("Employee", "=", new Value(tt.getEmployee().createDocumentLink())));
    query.add(Query.exp("Date", "=", new Value(tt.getDate(day))));
    query.add(Query.exp("Presence", "~*", new Value(WorkingTimeType.PRESENT_PLANNED.toString())));
    return application.performQuery(query);
  }
  
  
  /**
   * Rebuilds the whole grid from the current trackers. Called after Preview, Save and Reset, so
   * any layout state must be recomputed here.
   */
  protected void install()
  {
    setDocument(new Document(application));
    clear();
    setName(application.getCaption("TrackEmployeePresencesView", "TrackEmployeePresencesView"));
    setCaption(application.getCaption("TrackEmployeePresencesView", "TrackEmployeePresencesView"));
    redisplay();
    Projectile projectile = 
      (Projectile)application.getComponentOfType(Projectile.class);
    Document document = getDocument();
    Document user = projectile.getUser();

    String shifts = "TrackShifts";
    String absences = "TrackAbsences";

    DateTime today = application.getLocalTime().now();
    DateTime nextMonthDay = new DateTime(today);
    nextMonthDay.add(Calendar.MONTH, 1);

    ValueList temp = application.
      getCollectionManager().getCollection("TrackPresence");
    ValueList shiftList = new ValueListImpl(application);
    ValueList absenceList = new ValueListImpl(application);
    for(int i = 0; i < temp.size(); i++) {
      Value value = temp.get(i);
      if(value.stringValue().startsWith(WorkingTimeType.PRESENT_PLANNED.toString())) {
        shiftList.add(value);
      } else {
        absenceList.add(value);
      }
    }

    ValueList admins = new ValueListImpl(application);
    ProjectileSettings scheduleConfig = 
      (ProjectileSettings)application.getComponentOfType(ProjectileSettings.class);
    int thresholdShiftsInThePast = scheduleConfig.getPresenceTrackingPastLimit();
    boolean checkShiftSchedule = scheduleConfig.getCheckShiftSchedule();
    if(checkShiftSchedule) {
      admins = scheduleConfig.getShiftCheckingAdminUnits();
    }
    
    // Publishes the split lists under fixed names. The Data_ cells reference these lists by name,
    // so this must happen before the cells are built.
    application.getCollectionManager().put(shifts, shiftList);
    application.getCollectionManager().put(absences, absenceList);
    
    ViewComponent c = null;
    
    c = createViewComponent((byte)2, "Button_Preview", 0, 0, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Preview"));
    ((ButtonComponent)c).setOnAction("actionEvent:Preview");
    
    c = createViewComponent((byte)2, "Button_Reset", 2, 0, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Reset"));
    ((ButtonComponent)c).setOnAction("actionEvent:Reload");

    c = createViewComponent((byte)2, "Button_Save", 4, 0, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Save"));
    ((ButtonComponent)c).setOnAction("actionEvent:Save");

    c = createViewComponent((byte)2, "Button_Cancel", 6, 0, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Close"));
    ((ButtonComponent)c).setOnAction("actionEvent:Cancel");

    if(checkShiftSchedule) {
      c = createViewComponent((byte)2, "Button_CheckSchedule", 8, 0, 2, 1);
      ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "CheckSchedule"));
      ((ButtonComponent)c).setOnAction("actionEvent:CheckSchedule");
    }
    
    c = createViewComponent((byte)1, "Employee_Name", 0, 1, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Employee"));
    c.setBackgroundColor(application.getSystemProperty("ListHeader").intValue());
    if(withRepresentative) {
      c = createViewComponent((byte)1, "Employee_Representative", 0, 2, 2, 1);
      ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Representative"));
    }
    int absX = 0;
    int monthAdds = 0;
    // Each employee takes one column. A date column block of 3 cells (weekday, date, spacer) is
    // inserted before every employeesBetweenDateColumns-th employee. With the default 6, employees
    // 0 and 6 get date columns.
    for(int i = 0; i < employees.size(); i++) {
      if(i!=0) {
        absX++;
      }
      if(i%employeesBetweenDateColumns == 0) {
        int y = 2;
        DateTime day = new DateTime(begin);
        while(day.compare(end) <= 0) {
          int absY = y+1;
          int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
          // On the 15th, a repeat header row is inserted, which shifts every later row down by
          // one. monthAdds counts these rows for the bottom buttons.
          if(dayOfMonth == 15) {
            c = createViewComponent((byte)1, "Day_Label_" + absX + "_" + absY, absX, absY, 1, 1); 
            ((LabelComponent)c).setCaption(" ");            
            c.setForegroundColor(0xff0000);
            c.setBackgroundColor(application.getSystemProperty("ListHeader").intValue());

            c = createViewComponent((byte)1, "Date_Label1_" + (absX+1) + "_" + absY, absX+1, absY, 1, 1); 
            ((LabelComponent)c).setCaption(application.getCaption("Document", "Employee"));            
            c.setForegroundColor(0xff0000);
            c.setBackgroundColor(application.getSystemProperty("ListHeader").intValue());
            
            c = createViewComponent((byte)1, "Date_Label1_" + (absX+2) + "_" + absY, absX+2, absY, 1, 1); 
            ((LabelComponent)c).setCaption(" ");            
            c.setForegroundColor(0xff0000);
            c.setBackgroundColor(application.getSystemProperty("ListHeader").intValue());
            
            absY++;
            y++;
            monthAdds++;
          }
          boolean weekend = false;
          if(day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            weekend = true;
          } 
          if(day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            weekend = true;
          } 

          c = createViewComponent((byte)1, "Day_Label_" + absX + "_" + absY, absX, absY, 1, 1); 
          ((LabelComponent)c).setCaption(application.getCaption("Document", projectile.getWeekDay(day)).substring(0, 2) + " ");
          if(weekend) {
            c.setForegroundColor(0xff0000);
            c.setBackgroundColor(0xdedede);
          }
          
          c = createViewComponent((byte)1, "Date_Label1_" + (absX+1) + "_" + absY, absX+1, absY, 1, 1); 
          ((LabelComponent)c).setCaption(day.getDateString());
          if(weekend) {
            c.setForegroundColor(0xff0000);
            c.setBackgroundColor(0xdedede);
            if(checkShiftSchedule && day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
              ((LabelComponent)c).setCaption(day.getDateString() + " " + 
                  application.getCaption("TrackEmployeePresencesView", "CW")+ " " +
                  day.get(Calendar.WEEK_OF_YEAR));
            }
          }          
          day.add(Calendar.DAY_OF_MONTH, 1);
          y++;
        }
        absX+=3;

      }
      int x = i;
      DocumentLink employee = employees.get(i).documentLinkValue();
      Document employeeDoc = null;
      DocumentLink representative = null; 
      try {
        employeeDoc = application.getDocument(employee);
        if(employeeDoc.hasValue("Representative")) {
          representative = employeeDoc.documentLinkValue("Representative");
        }
      } catch (AccessException ex) {
        application.log(ex);
      } catch (DataNotFoundException ex) {
        application.log(ex);
      }

      if(withRepresentative){
        try {
          // The row key is "Representative_" + i followed by "1", because string concatenation
          // applies: i = 2 gives "Representative_21". applyData must build the same key.
          document.addValue("Representative_" + i+1, new Value((byte)8), false);
        } catch (DuplicateValueException ex) {
        }             
        document.setProperty("Representative_" + i+1, "Query", new Value("Employees"));
        document.setProperty("Representative_" + i+1, "DefaultType", new Value("DOCUMENT_LINK"));
        document.setProperty("Representative_" + i+1, "IsSelectBox", new Value(true));
        document.setProperty("Representative_" + i+1, "AllowDuplicates", new Value(false));
        document.setProperty("Representative_" + i+1, "ShowNavigator", new Value(false));
        document.setProperty("Representative_" + i+1, "ShowNew", new Value(false));
        document.setProperty("Representative_" + i+1, "ShowPaste", new Value(false));
        document.setProperty("Representative_" + i+1, "ShowRemove", new Value(false));
        document.setProperty("Representative_" + i+1, "AutoTranslate", new Value(false));
        document.setProperty("Representative_" + i+1, "AllowedDocumentType", new Value("Employee"));
        document.setValue("Representative_" + i+1, representative);
        c = createViewComponent((byte)3, "Representative_" + i+1, absX, 2, 1, 1);
      }

      c = createViewComponent((byte)1, "Employee_Label1_" + i, absX-1, 1, 1, 1);
      ((LabelComponent)c).setCaption(" ");
      c.setBackgroundColor(application.getSystemProperty("ListHeader").intValue());
      
      c = createViewComponent((byte)1, "Employee_Label_" + i, absX, 1, 1, 1);
      ((LabelComponent)c).setCaption("<b>" + application.getCaption(employee, false) + "</b>");
      c.setBackgroundColor(application.getSystemProperty("ListHeader").intValue());


      c = createViewComponent((byte)1, "Employee_Label1_" + i+1, absX-1, 2, 1, 1);
      ((LabelComponent)c).setCaption(" ");
      
      TimeTrackerBase tt = getTimeTracker(employee);      
      if(tt == null) {
        application.log(1, "could not open timetracker for " + employee);
        absX++;
        continue;
      }
      int listIndex = 2;      
      int dateIndex = 0;
      Document empDoc = null;
      try {
        employee.setAccessControl(false);
        empDoc = application.getDocument(employee);
      } catch (Exception ex) {      
        application.log(ex);
      } 
      DateTime day = new DateTime(begin);
      while(day.compare(end) <= 0) {
        int absY = listIndex+1;
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        // This must mirror the 15th-day header row in the date column, so employee cells stay
        // aligned with their dates.
        if(dayOfMonth == 15) {
          c = createViewComponent((byte)1, "Label1_" + x + "_" + dateIndex, absX, absY, 1, 1); 
          ((LabelComponent)c).setCaption("<b>" + application.getCaption(employee, false) + "</b>");            
          c.setBackgroundColor(application.getSystemProperty("ListHeader").intValue());
          
          if(i < (employees.size()-1)) {
            c = createViewComponent((byte)1, "Label2_" + x + "_" + dateIndex, absX+1, absY, 1, 1); 
            ((LabelComponent)c).setCaption(" ");            
            c.setForegroundColor(0xff0000);
            c.setBackgroundColor(application.getSystemProperty("ListHeader").intValue());
          }
          
          absY++;
          listIndex++;
        }
        double workTimeOnDay = getEstimatedTime(empDoc, day);
                
        if(isDayEmpty(tt, dateIndex)) {
          boolean allowAddAllPresences = false;
          if(workTimeOnDay > 0) {
            // A probe period of a full working day checks whether the tracker would accept a new
            // entry on this day. Only then is the cell editable.
            DependentTimePeriod period = new DependentTimePeriod(day, null, null, new Double(workTimeOnDay), 
              TTType.PRESENCE, WorkingTimeType.HOLIDAY.toString(), null, null, 
              null, null, null, null, null, 
              null, null, null, null, null, 
              null, null, null, null, null, (byte)2, null, null, false, null); 
            tt.restrictHoursPeriod(period);
      
            if(tt.isAddAble(period) == 0 && period.getHours() > 0) {
              allowAddAllPresences = true;
            }
      
            // Users outside the admin units cannot edit the current month at all. They lose the
            // next month once today's day of month passes the configured limit; for example, with
            // a limit of 20, the next month locks on the 21st.
            if(checkShiftSchedule) {
              boolean presentMonth = false;
              boolean nextMonth = false;
              if(day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && 
                  day.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                presentMonth = true;
              }
              if(day.get(Calendar.YEAR) == nextMonthDay.get(Calendar.YEAR) && 
                  day.get(Calendar.MONTH) == nextMonthDay.get(Calendar.MONTH)) {
                nextMonth = true;
              }
      
              ValueList units = user.collectionValue("Unit");
              if(!admins.containsAny(units)) {
                if(presentMonth) {
                  allowAddAllPresences = false;
                }
                if(nextMonth) {            
                  int dayOfWeek = today.get(Calendar.DAY_OF_MONTH);
                  if(dayOfWeek > thresholdShiftsInThePast) {
                    allowAddAllPresences = false;
                  }                  
                }              
              }
            }
          }
          if(allowAddAllPresences) {
            try {
              document.addValue("Data_" + x + "_" + dateIndex, new Value((byte)0), false);              
            } catch (DuplicateValueException ex) {
            }
            if(mode == TrackingMode.ALL) {
              document.setProperty("Data_" + x + "_" + dateIndex, "Collection", new Value("TrackPresence"));
            } else if(mode == TrackingMode.ABSENCE_ONLY) {
              document.setProperty("Data_" + x + "_" + dateIndex, "Collection", new Value(absences));
            } else if(mode == TrackingMode.SHIFT_ONLY) {
              document.setProperty("Data_" + x + "_" + dateIndex, "Collection", new Value(shifts));
            }      
            document.setProperty("Data_" + x + "_" + dateIndex, "CaptionsCategory", new Value("TrackEmployeePresencesView"));
            c = createViewComponent((byte)3, "Data_" + x + "_" + dateIndex, absX, absY, 1, 1);                
          } else {
            c = createViewComponent((byte)1, "Data_" + x + "_" + dateIndex, absX, absY, 1, 1); 
            c.setBackgroundColor(0xdedede);
          }
        } else {
          
          String[] absenceType = getTypeOfAbsence(tt, dateIndex, workTimeOnDay);
          String absence = EMPTY;
          absence += absenceType[0];
          String subType = absenceType[2];
          if(subType != null) {
              absence += subType;
          }
          boolean blockRestricted = false;
          if(checkShiftSchedule) {
            boolean presentMonth = false;
            boolean nextMonth = false;
            if(day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && 
                day.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
              presentMonth = true;
            }
            if(day.get(Calendar.YEAR) == nextMonthDay.get(Calendar.YEAR) && 
                day.get(Calendar.MONTH) == nextMonthDay.get(Calendar.MONTH)) {
              nextMonth = true;
            }
            ValueList units = user.collectionValue("Unit");
            if(!admins.containsAny(units)) {
              if(presentMonth) {
                blockRestricted = true;
              }
              if(nextMonth) {            
                int dayOfWeek = today.get(Calendar.DAY_OF_MONTH);
                if(dayOfWeek > thresholdShiftsInThePast) {
                  blockRestricted = true;
                }                  
              }              
            }
            
          }
          if(!absence.equals(BLOCKED)) {
            
            try {
              document.addValue("Data_" + x + "_" + dateIndex, new Value(absence), false);              
            } catch (DuplicateValueException ex) {
            }            
            if(mode == TrackingMode.ALL) {
              document.setProperty("Data_" + x + "_" + dateIndex, "Collection", new Value("TrackPresence"));
            } else  if(mode == TrackingMode.SHIFT_ONLY) {
              if(workTimeOnDay > 0)
              document.setProperty("Data_" + x + "_" + dateIndex, "Collection", new Value(shifts));
            } else  if(mode == TrackingMode.ABSENCE_ONLY) {
              document.setProperty("Data_" + x + "_" + dateIndex, "Collection", new Value(absences));
            }            
            document.setProperty("Data_" + x + "_" + dateIndex, "CaptionsCategory", new Value("TrackEmployeePresencesView"));
            
            c = createViewComponent((byte)3, "Data_" + x + "_" + dateIndex, absX, absY, 1, 1);              
            
            // A non-shift entry that the tracker refuses to delete is disabled, so it cannot be
            // changed through the grid.
            if(!absence.startsWith(WorkingTimeType.PRESENT_PLANNED.toString()) && 
                tt.isDeleteAble(tt.getPeriod(dateIndex, 0, -2, true, true)) != 0) {
              document.setProperty("Data_" + x + "_" + dateIndex, "Enabled", new Value(false));              
              c.setBackgroundColor(0xdedede);
            }
            if(blockRestricted) {
              document.setProperty("Data_" + x + "_" + dateIndex, "Enabled", new Value("0"));              
              c.setBackgroundColor(0xdedede);
            }            
          } else {
            c = createViewComponent((byte)1, "Data_" + x + "_" + dateIndex, absX, absY, 1, 1); 
            ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView","On this day something else was tracked"));            
            c.setBackgroundColor(0xdedede);
          }            
        }      
        // Maps each date to its row index. applyData and checkData rely on this to find cells by
        // date.
        dateIndexMap.put(new DateTime(day), new Integer(dateIndex));
        dateIndex++;
        day.add(Calendar.DAY_OF_MONTH, 1);
        listIndex++;        
      }
      absX++;      
    }

    // The bottom buttons sit below the last date row. They allow for the extra 15th-day header
    // rows and the 3-row top offset.
    int maxRow = (int)begin.daysTill(end) + monthAdds;
    c = createViewComponent((byte)2, "Button_Preview1", 0, maxRow + 4, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Preview"));
    ((ButtonComponent)c).setOnAction("actionEvent:Preview");
    
    c = createViewComponent((byte)2, "Button_Reset1", 2, maxRow + 4, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Reset"));
    ((ButtonComponent)c).setOnAction("actionEvent:Reload");

    c = createViewComponent((byte)2, "Button_Save1", 4, maxRow + 4, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Save"));
    ((ButtonComponent)c).setOnAction("actionEvent:Save");

    c = createViewComponent((byte)2, "Button_Cancel1", 6, maxRow + 4, 2, 1);
    ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Close"));
    ((ButtonComponent)c).setOnAction("actionEvent:Cancel");

    setActionListener(new ExtendedActionListener()
    {
      public void actionPerformed(ActionEvent e) throws Exception
      {
        View view = (View)e.getSource();

        Projectile projectile =
          (Projectile)application.getComponentOfType(Projectile.class);
        if(e.getActionCommand().equals("Preview")) {
          applyData(projectile);
          install();
          redisplay();          
        } else if(e.getActionCommand().equals("Save")) {
          // The log view from an earlier save is removed, so only this save's messages are shown.
          if(getLogView() != null) { // last log must be removed
            removeLog();
          }
          applyData(projectile);
          for(int i = 0; i < employees.size(); i++) {
            DocumentLink employee = employees.get(i).documentLinkValue();
            TimeTrackerBase tt = getTimeTracker(employee);
            if(tt != null) {
              tt.save(false);
              tt.reload(false, true);
            }
          }          
          shallMailBeSend(application, projectile, view, daysSickMap);          
          install();
          redisplay();
        } else if(e.getActionCommand().equals("Reload")) {
          // Discarding the cached trackers forces a reload from storage, which throws away unsaved
          // grid edits.
          timeTrackerInstanceMap = new Hashtable<DocumentLink, TimeTrackerBase>();
          daysSickMap = new Hashtable<DocumentLink,Integer>();  
          install();
          redisplay();
          
        } else if(e.getActionCommand().equals("Cancel")) {
          application.close(view);
        } else if(e.getActionCommand().equals("CheckSchedule")) {
          checkData();
        } else if(e.getActionCommand().equals("SendMailYes")) {          
          sendMail(application, projectile, employees, daysSickMap);
          daysSickMap.clear();
        }        
      }
    });
  }
  
  /**
   * Scans the column x downward from the day after y up to the end date. Returns true if
   * searchValue appears before any value ending in " End" or any repeat of startValue.
   */
  private boolean isNext(String startValue, String searchValue, int x, int y, DateTime day, TimeTrackerBase tt) {
    Document document = getDocument();
    day = new DateTime(day);
    day.add(Calendar.DAY_OF_MONTH, 1);
    y = y+1;
    while(day.compare(end) <= 0) {              
      if(document.hasValue("Data_" + x + "_" + y)) {
        String value = document.stringValue("Data_" + x + "_" + y);
        if(value != null) {
          if(value.equals(searchValue)){
            return true;
          }
          if(value.endsWith(END)) {
            return false;
          }          
          if(startValue.equals(value)){
            return false;
          }          
        }
      }
      y++;
      day.add(Calendar.DAY_OF_MONTH, 1);
    }    
    return false;    
  }

  /**
   * Writes the grid back into each employee's time tracker, day by day in date order. Runs must be
   * processed in that order, because currentAbsence and clearRun carry state from one day to the
   * next. It also counts full sickness days that were not already stored, and an employee whose
   * count reaches the configured limit is recorded in daysSickMap for the mail prompt.
   */
  private void applyData(Projectile projectile){
    Document document = getDocument();
    int limitDaysSick = projectile.getDefault().getMailOnDaysSick();
    Set<DateTime> daysSickDatesSet = new HashSet<DateTime>();
    for(int i = 0; i < employees.size(); i++) {
      int x = i;
      DocumentLink employee = employees.get(i).documentLinkValue();
      Document employeeDoc = null;
      try {
        employeeDoc = application.getDocument(employee);
      } catch (Exception ex) {      
        application.log(ex);        
      } 
      if(employeeDoc == null) {
        continue;
      }
      if(limitDaysSick > 0) {
        fillSicknessDates(employeeDoc, begin, end, daysSickDatesSet);
      }  
      TimeTrackerBase tt = getTimeTracker(employee);      
      if(tt == null) {
        continue;
      }      
      int daysSick = 0;
      boolean clearRun = false;
      String currentAbsence = EMPTY;
      if(withRepresentative) {
        DocumentLink setRepresentative = null;
        try {
          setRepresentative = document.documentLinkValue("Representative_" + i+1);
          employeeDoc.setValue("Representative", new Value(setRepresentative));
          employeeDoc.save(true);
        } catch (ApplicationException ex) {
          application.log(ex);
        } catch (DataNotFoundException ex) {
          application.log(ex);
        } catch (DatastoreException ex) {
          application.log(ex);
        }
      }
      
      DateTime day = new DateTime(begin);
      while(day.compare(end) <= 0) {
        int y = -1;
        // Days with no grid row get y = -1. No "Data_x_-1" value exists, so those days are
        // skipped.
        if(dateIndexMap.containsKey(day)) {
          y = dateIndexMap.get(day);
        }
        if(document.hasValue("Data_" + x + "_" + y)) {
          String value = document.stringValue("Data_" + x + "_" + y);
          if(value != null) {
            // Inside a clear run, every cell up to "Clear End" is cleared, whatever value it
            // holds.
            if(clearRun && !value.equals("Clear End")) {
              setClear(tt, day);
            } else if(value.equals("Clear")) {
              // "Clear" opens a run only when "Clear End" follows before another end marker or
              // another "Clear". Otherwise it clears just this day.
              if(isNext("Clear", "Clear End", x, y, day, tt)) {
                clearRun = true;
              }
              setClear(tt, day);
            } else if(value.equals("Clear End")) {
              setClear(tt, day);
              clearRun = false;
            } else {
              // An entry ending in " End" that starts with the open run's type closes the run.
              // That day is still written with the run's type.
              boolean currentAbsenceEnds = value.startsWith(currentAbsence) && value.endsWith(END); 
              if(currentAbsenceEnds) {
                if(!currentAbsence.equals(EMPTY)){
                  if(currentAbsence.startsWith(HALF_DAY)) {
                    setAbsence(projectile, tt, day, currentAbsence, (byte)1);
                  } else {
                    setAbsence(projectile, tt, day, currentAbsence, (byte)2);
                    if(currentAbsence.equals(WorkingTimeType.SICKNESS.toString())) {
                      // Sickness days that already exist as WorkingTime records are not counted
                      // again. For example, 5 grid days with 2 already stored adds 3.
                      if(!daysSickDatesSet.contains(day)) {
                        daysSick++;
                      }
                    }              
                  }
                } 
                currentAbsence = EMPTY;
              } else if (!value.equals(EMPTY)){
                String value2;
                // A value whose matching "<value> End" comes later in the column opens a run.
                // Cells left empty until that end marker are then filled with this value.
                if(isNext(value, value + END,x, y, day, tt)) {
                  value2 = currentAbsence = value;
                } else if(currentAbsence.equals(EMPTY)) {
                  value2 = value;
                } else {
                  value2 = currentAbsence;
                }
                if(value.startsWith(HALF_DAY)) {
                  String setAbsence = value2;
                  if(setAbsence.equals(WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString())) {
                    setAbsence = WorkingTimeType.SPARE_TIME_COMPENSATION.toString();                                                     
                  }
                  setAbsence(projectile, tt, day, setAbsence, (byte)1);                
                } else {
                  setAbsence(projectile, tt, day, value2, (byte)2);
                  if(value2.equals(WorkingTimeType.SICKNESS.toString())) {
                    if(!daysSickDatesSet.contains(day)) {
                      daysSick++;
                    }
                  }
                }
              }
            }
          } else {
            // An empty cell: it continues a pending clear run, extends an open absence run, or
            // else clears the day.
            if(clearRun) {
              setClear(tt, day);
            }
            if(!currentAbsence.equals(EMPTY)){              
              if(currentAbsence.startsWith(HALF_DAY)) {
                String setAbsence = currentAbsence;
                if(setAbsence.equals(WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString())) {
                  setAbsence = WorkingTimeType.SPARE_TIME_COMPENSATION.toString();                                                     
                }
                setAbsence(projectile, tt, day, setAbsence, (byte)1);                
              } else {
                setAbsence(projectile, tt, day, currentAbsence, (byte)2);
                if(currentAbsence.equals(WorkingTimeType.SICKNESS.toString())) {
                  if(!daysSickDatesSet.contains(day)) {
                    daysSick++;
                  }
                }              
              }
            }  else {
              setClear(tt, day);
            }            
          }
        }
          
        day.add(Calendar.DAY_OF_MONTH, 1);
      }          
      // Only employees at or above a positive limit are recorded. A limit of 0 disables the
      // sickness mail entirely.
      if(limitDaysSick > 0 && daysSick >= limitDaysSick){
        daysSickMap.put(employee, new Integer(daysSick));
      }
    }
  }

  /**
   * Checks the grid for required early and late shifts per weekday and per calendar week, across
   * all employees together. It also warns about external appointments and project workload over
   * the threshold. All warnings are collected in one log.
   */
  private void checkData() {
    Document document = getDocument();
    SortedMap<String,WeekCorrectness> weeksCorrectMap = new TreeMap<String,WeekCorrectness>();
    ProjectileSettings scheduleConfig = (ProjectileSettings)application.getComponentOfType(ProjectileSettings.class);
    ValueList fridayUnits = scheduleConfig.getFridayLateShiftUnits();    
    ValueList externalPresences = scheduleConfig.getExternalWorkPresences();    
    MemoryLog log = new MemoryLog(application);
    for(int i = 0; i < employees.size(); i++) {
      int x = i;
      DocumentLink employee = employees.get(i).documentLinkValue();
      Document employeeDoc = null;
      try {
        employeeDoc = application.getDocument(employee,false);
      } catch (DatastoreException ex) {
      } catch (AccessException ex) {
      }
      TimeTrackerBase tt = getTimeTracker(employee);      
      if(tt == null) {
        continue;
      }      
      boolean employeehasShiftsOrExternalWork = false;
      DateTime day = new DateTime(begin);
      while(day.compare(end) <= 0) {
        int y = -1;
        if(dateIndexMap.containsKey(day)) {
          y = dateIndexMap.get(day);
        }
        if(document.hasValue("Data_" + x + "_" + y)) {
          boolean earlyShift = false;
          boolean lateShift = false;
          String value = document.stringValue("Data_" + x + "_" + y);
          int weekday = day.get(Calendar.DAY_OF_WEEK);
          if(value != null) {
            if(value.toLowerCase().endsWith("EarlyShift".toLowerCase())) {
              earlyShift = true;
              employeehasShiftsOrExternalWork = true;
            }
            if(value.toLowerCase().endsWith("LateShift".toLowerCase())) {
              employeehasShiftsOrExternalWork = true;
              // A Friday late shift counts only if this employee is in a Friday unit, or any
              // stored Friday late shift belongs to such a unit.
              if(day.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
                lateShift = true;
              } else {
                if(employeeDoc.collectionValue("Unit").containsAny(fridayUnits)) { 
                  lateShift = true;
                } else {
                  lateShift = checkFridayShifts(day, scheduleConfig);
                }
              }              
            }
            if(externalPresences.contains(new Value(value))) {
              employeehasShiftsOrExternalWork = true;
            }
          } else {
            earlyShift = false;
            lateShift = false;
          }
          if(scheduleConfig.getCheckExternalAppointments()){            
            Document appoiment = findExternalAppointments(employee, day);
            if(appoiment != null) {
              String empName = application.getCaption(employee);
              LocalizedString message = 
                new LocalizedString("TrackEmployeePresencesView", 
                    "On $0 $1 has an external appointment: $2",
                    day.getDateString(),empName, appoiment.stringValue("Name"));
              log.log(Log.WARNING, message);
            }
          }
          // Weeks are keyed as year-week. In the last days of December this can join a week number
          // of the next year to the current year.
          String weekKey = "" + day.get(Calendar.YEAR) + "-" + day.get(Calendar.WEEK_OF_YEAR);
          
          WeekCorrectness weekCorrectness = new WeekCorrectness(day);
          if(!weeksCorrectMap.containsKey(weekKey)) {
            weeksCorrectMap.put(weekKey, weekCorrectness);            
          } else {
            weekCorrectness = weeksCorrectMap.get(weekKey);
          }
          
          if(weekCorrectness != null) {
            switch(weekday) {
              case Calendar.MONDAY:
                if(earlyShift){
                  weekCorrectness.earlyShiftMondayFound = earlyShift;
                }
                if(lateShift){
                  weekCorrectness.lateShiftMondayFound = lateShift;
                }                
                break;
              case Calendar.TUESDAY:
                if(earlyShift){
                  weekCorrectness.earlyShiftTuesdayFound = earlyShift;
                }
                if(lateShift){
                  weekCorrectness.lateShiftTuesdayFound = lateShift;
                }                
                break;
              case Calendar.WEDNESDAY:
                if(earlyShift){
                  weekCorrectness.earlyShiftWednesdayFound = earlyShift;
                }
                if(lateShift){
                  weekCorrectness.lateShiftWednesdayFound = lateShift;
                }                
                break;
              case Calendar.THURSDAY:
                if(earlyShift){
                  weekCorrectness.earlyShiftThursdayFound = earlyShift;
                }
                if(lateShift){
                  weekCorrectness.lateShiftThursdayFound = lateShift;
                }                
                break;
              case Calendar.FRIDAY:
                if(earlyShift){
                  weekCorrectness.earlyShiftFridayFound = earlyShift;
                }                
                if(lateShift){
                  weekCorrectness.lateShiftFridayFound = lateShift;
                }                
                break;
              default : break;
            }
              
          }
        }
        day.add(Calendar.DAY_OF_MONTH, 1);
      }
      if(employeehasShiftsOrExternalWork) {
        Double thresholdProjectTime = scheduleConfig.getThresholdProjectTime();
        if(thresholdProjectTime != null) {
          double threshold = thresholdProjectTime;

          DateTime endInclusive = new DateTime(end);
          endInclusive.setMidnight(true);

          double projectWorkload = calculateProjectWorkload(employeeDoc, begin, endInclusive);

          if(projectWorkload > threshold) {
            LocalizedString message = new LocalizedString("TrackEmployeePresencesView", "The workload for employee $0 exceeds the limit: $1", employeeDoc.getDisplayName(false), StringUtils.printPrecision(threshold, 2));
            log.log(Log.WARNING, message);
          }
        }
      }
      
    }    
    ProjectileSettings config = 
      (ProjectileSettings)application.getComponentOfType(ProjectileSettings.class);
    String earlyShift = application.getCaption("Value.SubType", "EarlyShift");
    String lateShift = application.getCaption("Value.SubType", "LateShift");
    Iterator<String> iterator = weeksCorrectMap.keySet().iterator();
    while(iterator.hasNext()) {
      WeekCorrectness wc = weeksCorrectMap.get(iterator.next());
      DateTime weekBegin = wc.weekBegin;
      int calWeek = weekBegin.get(Calendar.WEEK_OF_YEAR);
      if(config.getEarlyShiftMonday() && !wc.earlyShiftMondayFound) {
        String weekDay = application.getCaption("Document", "Monday");
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", earlyShift,weekDay,"KW "+calWeek);
        log.log(Log.WARNING, message);
      }
      if(config.getLateShiftMonday() && !wc.lateShiftMondayFound) {
        String weekDay = application.getCaption("Document", "Monday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", lateShift,weekDay, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }
      if(config.getEarlyShiftTuesday() && !wc.earlyShiftTuesdayFound) {
        String weekDay = application.getCaption("Document", "Tuesday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", earlyShift,weekDay, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }
      if(config.getLateShiftTuesday() && !wc.lateShiftTuesdayFound) {
        String weekDay = application.getCaption("Document", "Tuesday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", lateShift,weekDay, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }
      if(config.getEarlyShiftWednesday() && !wc.earlyShiftWednesdayFound) {
        String weekDay = application.getCaption("Document", "Wednesday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", earlyShift,weekDay, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }
      if(config.getLateShiftWednesday() && !wc.lateShiftWednesdayFound) {
        String weekDay = application.getCaption("Document", "Wednesday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", lateShift,weekDay, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }
      if(config.getEarlyShiftThursday() && !wc.earlyShiftThursdayFound) {
        String weekDay = application.getCaption("Document", "Thursday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", earlyShift,weekDay, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }
      if(config.getLateShiftThursday() && !wc.lateShiftThursdayFound) {
        String weekDay = application.getCaption("Document", "Thursday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", lateShift,weekDay, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }
      if(config.getEarlyShiftFriday() && !wc.earlyShiftFridayFound) {
        String weekDay = application.getCaption("Document", "Friday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 in week: $2", earlyShift,weekDay, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }
      if(config.getLateShiftFriday() && !wc.lateShiftFridayFound) {
        String units = EMPTY;
        for(int i = 0; i < fridayUnits.size();i++) {
          units += application.getCaption(fridayUnits.get(i).documentLinkValue(), false);
          if(i < fridayUnits.size()-1){
            units+="/";
          }
        }
        String weekDay = application.getCaption("Document", "Friday");              
        LocalizedString message = new LocalizedString("TrackEmployeePresencesView", 
            "No $0 found on $1 for units $2 in week: $3", lateShift,weekDay, units, "KW "+calWeek);
        log.log(Log.WARNING, message);        
      }      
    }
    showLog(log, false, false);
    return;
  }

  
  
  /**
   * True if any stored planned late shift on that day belongs to an employee in one of the
   * configured Friday units.
   */
  private boolean checkFridayShifts(DateTime day, ProjectileSettings scheduleConfig) {
    boolean shiftOK = false;
    ValueList units = scheduleConfig.getFridayLateShiftUnits();
    Query query = new Query();
    query.setDocumentType("WorkingTime");
    query.setAccessControl(false);
    query.add(Query.exp("Date", "=", new Value(day)));
    query.add(Query.exp("Presence", "=", new Value(WorkingTimeType.PRESENT_PLANNED.toString())));
    query.add(Query.exp("SubType", "=", new Value("LateShift")));
    CollectionDocument shifts = application.performQuery(query);
    for(int i = 0; i < shifts.getDocumentCount();i++) {
      Document wtDoc = shifts.getDocument(i);
      try {
        Document empDoc = wtDoc.followLink("Employee", false);
        if(empDoc != null) {
          ValueList empUnits = empDoc.collectionValue("Unit");
          if(units.containsAny(empUnits)){
            shiftOK = true;
          }
        }
        
      } catch (DatastoreException ex) {
        application.log(ex);
      } catch (AccessException ex) {
      }      
      
    }
    return shiftOK;
  }
  
  
  private Document findExternalAppointments(DocumentLink employee, DateTime day) {
    Document appointment = null;
    DateTime dayBegin = new DateTime(day);
    dayBegin.setMidnight(false);
    DateTime dayEnd = new DateTime(day);
    dayEnd.setMidnight(true);
    dayEnd.add(Calendar.SECOND, -1);
    
    Query query = new Query();
    query.setAccessControl(false);
    query.setDocumentType("TimeEntry");
    query.add(Query.exp("Users", "contains", new Value(employee)));
    query.add(Query.exp("Category", "=", new Value("Extern")));
    QueryExpression exp = 
      QueryUtils.getIntervalQuery(dayBegin, dayEnd, "Date", "DateEnd");
    if(exp != null) {
      query.add(exp);
    }
    CollectionDocument appointments = application.performQuery(query);
    if(appointments.getDocumentCount() > 0) {      
      appointment = appointments.getDocument(0);
    }    
    return appointment;
  }
  
  private double calculateProjectWorkload(final Document employee, DateTime begin, DateTime end) {
    double workload = 0.0;
    Employee empUtil = new Employee(employee);
    workload = empUtil.getCapacity(begin, end, true, null);
    return workload;
  }
  
  
  
  /**
   * Removes the first tracked period of the day. Job periods stay when job times are ignored. If
   * the day has no period, the stored planned shift record is deleted instead.
   */
  private void setClear(TimeTrackerBase tt, DateTime day) {            
    int dayIndex = (int)tt.getStartDay().daysTill(day);
    if(tt.periodCount(dayIndex, -2, true, true) > 0) {
      DependentTimePeriod tp = tt.getPeriod(dayIndex, 0, -2, true, true);
      if(tp != null) {
        if(tp.getType() != TTType.JOB) {
          tt.removePeriod(dayIndex, 0, true);              
        } else if(!ignoreJobTimes) {
          tt.removePeriod(dayIndex, 0);
        }
      }
    } else {
      CollectionDocument shifts = getShifts(tt, dayIndex);
      if(shifts.getDocumentCount() > 0) {
        try {
          shifts.getDocument(0).remove(true, true, "Shredder");
        } catch(Exception ex) {           
        }
      }
    }
 
  }

  /**
   * Writes one absence or shift into the tracker. A mode of 2 means a full day and 1 means a half
   * day. Half types are mapped to their base type, and a planned-presence value is split into the
   * base type plus its subtype suffix.
   */
  private void setAbsence(Projectile projectile, TimeTrackerBase tt, DateTime day, String absence, byte mode) {
    String subType = null;
    DateTime periodBegin = null;
    DateTime periodEnd = null;
    String plannedPresenceType = WorkingTimeType.PRESENT_PLANNED.toString();
    if(absence.equals(WorkingTimeType.HALF_VACATION.toString())) {
      absence = WorkingTimeType.HOLIDAY.toString();                                                     
    } else
    if(absence.equals(WorkingTimeType.HALF_SICKNESS.toString())) {
      absence = WorkingTimeType.SICKNESS.toString();                                                     
    } else if(absence.startsWith(plannedPresenceType)) {
      String temp = absence;
      // The suffix after the planned-presence prefix is the shift subtype. For example, the prefix
      // followed by "LateShift" gives subtype "LateShift".
      subType = temp.substring(plannedPresenceType.length()); 
      absence = WorkingTimeType.PRESENT_PLANNED.toString();      
      
      DateTime now = application.getLocalTime().now();
      now.setMidnight(false);
      if(projectile.getSettings().getRemovePlannedPresencesPast() &&
         day.compare(now) < 0) {
        String wtCaption = application.getCaption("Document", "WorkingTime") +
                         " " + application.getCaption("Value.Presence", absence) +
                         " " + application.getCaption("Value.SubType", subType) +
                         " " + day.getDateString();
        LocalizedString message = new LocalizedString("System", 
                                                      "Planned presences in the past will automatically be removed: $0", 
                                                      wtCaption);
        MemoryLog log = new MemoryLog(application);
        log.log(Log.WARNING, message);
        showLog(log,false,false);
      }
    }
    
    int dayIndex = (int)tt.getStartDay().daysTill(day);
    try {
      if(mode == 2) {        
        double estTime = TrackEmployeePresencesView.getEstimatedTime(tt.getEmployee(), day);
        if(estTime <= 0 && absence.startsWith(WorkingTimeType.PRESENT_PLANNED.toString())) {
          estTime = new Employee(tt.getEmployee()).getCalendar().getWorkingHoursDay();
        }
        if(absence.startsWith(WorkingTimeType.PRESENT_PLANNED.toString())) {          
          setClear(tt, day);
          tt.addPresence(dayIndex, absence, (byte)2, subType);                  
        } else {         
          DependentTimePeriod period = tt.getPeriod(dayIndex, 0, -2, true, true);
          if(period != null && period.getName().startsWith(WorkingTimeType.PRESENT_PLANNED.toString())){
            LocalizedString message = new LocalizedString("System", 
                                                          "Shift on $0 is being replaced by absence $1", 
                                                          day.getDateString(),
                                                          application.getCaption("Value.Presence", absence));
            MemoryLog log = new MemoryLog(application);
            log.log(Log.WARNING, message);
            showLog(log, false, false);
          }
          // The day is rewritten unless exactly one of "one matching period" and "unfixed time >
          // 0" holds. It is also rewritten when the existing time is at most half the expected
          // day, so an existing full entry of this type is kept.
          if((((tt.getPeriods(dayIndex, TTType.PRESENCE, absence).periodCount() == 1)
              ^
              (tt.getUnfixedTime(dayIndex, TTType.PRESENCE, absence) > 0)) == false) ||
              (tt.getUnfixedTime(dayIndex, TTType.PRESENCE, absence) <= estTime / 2.0)) {            
            setClear(tt, day);
            tt.addPresence(dayIndex, absence, (byte)2, subType);
          }
        }                  
      } else {
        if((((tt.getPeriods(dayIndex, TTType.PRESENCE, absence).periodCount() == 1)
            ^
            (tt.getUnfixedTime(dayIndex, TTType.PRESENCE, absence) > 0)) == false) ||
            (tt.getUnfixedTime(dayIndex, TTType.PRESENCE, absence) > TrackEmployeePresencesView.getEstimatedTime(tt.getEmployee(), day))) {          
          setClear(tt, day);
          tt.addPresence(dayIndex, absence, (byte)1, subType);
          DependentTimePeriod period = tt.getPeriod(dayIndex, 0, -2, true, true);
          // Both bounds are null here, so the half-day period gets no start or end time.
          period.setStart(periodBegin);
          period.setEnd(periodEnd);          
        }                  
      }
    } catch (Exception ex) {      
      // On any failure the day is cleared, so no half-written entry is left behind.
      application.log(ex);
      setClear(tt, day);
    }    
  }

  /**
   * One tracker per employee is cached for the whole view lifetime, so edits survive until Save or
   * Reset. Returns null if the employee cannot be loaded; callers skip such employees.
   */
  private TimeTrackerBase getTimeTracker(DocumentLink employeeLink)
  {
    TimeTrackerBase tt = timeTrackerInstanceMap.get(employeeLink);
    if(tt == null) {
      Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
      TimeTracker standardConfig = ((TTConfigAdapter)application.getComponentOfType(TTConfigAdapter.class)).getConfig();
      // do not change anything in standardConfig, wrap it instead
      TimeTracker modifiedConfig = new TimeTrackerImpl(standardConfig,
          new TimeTrackerImpl(standardConfig.getRealm(), new SimpleNamedDataSupport()));

      employeeLink.setAccessControl(false);
      try {
        Document employee = application.getDocument(employeeLink);
        // Every tracker covers begin..end as set at construction time. The constructor later
        // resets end to the first tracker's last day.
        tt = new TimeTrackerBase(application, employee, begin, end, false, modifiedConfig, projectile);
        tt.setTrackEmployeePresencesView();
        tt.setTime(begin, end);
        timeTrackerInstanceMap.put(employeeLink, tt);
      } catch (Exception ex) {
      
        application.log(ex);
      } 
      
    }
    return tt;
  }

  /**
   * Adds readable managers and members of the unit, then recurses into the subunits. Adding with
   * flag 1 is used throughout, which keeps an employee who appears in several units from being
   * listed twice.
   */
  private void addUnit(DocumentLink unitLink) throws Exception{
    try {
      Document unit = application.getDocument(unitLink);
      ValueList unitManagers = unit.collectionValue("UnitManagers");
      ValueList unitMembers = unit.collectionValue("UnitMembers");
      for(int i=0; i < unitManagers.size(); i++) {
        DocumentLink link = unitManagers.get(i).documentLinkValue();
        Document employeeDoc = null;
        try {
          employeeDoc = application.getDocument(link);
        } catch (DatastoreException ex) {
          application.log(ex);
        } catch (AccessException ex) {
        } 
        if(employeeDoc != null && employeeDoc.getAccess()>= 2){
          employees.add(new Value(link), (byte)1);
        }        
      }
      for(int i=0; i < unitMembers.size(); i++) {
        DocumentLink link = unitMembers.get(i).documentLinkValue();
        Document employeeDoc = null;
        try {
          employeeDoc = application.getDocument(link);
        } catch (DatastoreException ex) {
          application.log(ex);
        } catch (AccessException ex) {
        } 
        if(employeeDoc != null && employeeDoc.getAccess()>= 2){
          employees.add(new Value(link), (byte)1);
        }                
      }
      ValueList subUnits = unit.collectionValue("Subunits");
      for(int i=0; i < subUnits.size(); i++) {
        addUnit(subUnits.get(i).documentLinkValue());
      }        
    } catch (AccessException ex) {
    }
  }

    /**
     * Builds the parameter form. The Start button checks it and opens the tracking view. The
     * default period is the current calendar month; for example, a date in March gives 1 March to
     * 31 March.
     */
    public static void installParameters(View view, boolean single, TrackingMode trackingMode)
    {
      Application application = view.getApplication();
      view.setDocument(new Document(application));
      view.setName(application.getCaption("TrackEmployeePresencesView","TrackEmployeePresencesView Parameter"));
      view.setCaption(application.getCaption("TrackEmployeePresencesView","TrackEmployeePresencesView Parameter"));
      view.redisplay();
      view.clear();
  
      DateTime defaultBegin = new DateTime();
      defaultBegin.setMidnight(false);
      defaultBegin.set(Calendar.DAY_OF_MONTH, 1);
      DateTime defaultEnd = new DateTime(defaultBegin);
      defaultEnd.add(Calendar.MONTH, 1);
      defaultEnd.add(Calendar.DAY_OF_MONTH, -1);

      try {
        Projectile projectile =
          (Projectile)application.getComponentOfType(Projectile.class);
        Document user = projectile.getUser();
        Document document = view.getDocument();
        boolean getAllEmployeesAndUnits = true;
        if(trackingMode.equals(TrackingMode.ALL) && !single) {
          // TrackPresencesGroups holds the default roles that may see all employees
          Document defaultConfig = projectile.getCustomization("Projectile");
          if(defaultConfig.hasValue("TrackPresencesGroups")) {
            getAllEmployeesAndUnits = createTrackPresencesDocUseAccesGroups(application, defaultConfig, document, user);
          }
        }
        if(getAllEmployeesAndUnits) {
          if(single){
            document.addValue("Employee", new Value((byte)8), false);
            document.setProperty("Employee", "Enabled", new Value("0"));
            document.setProperty("Employee", "Query", new Value("Employees"));
            document.setProperty("Employee", "ShowNew", new Value(false));
            document.setProperty("Employee", "AllowedDocumentType", new Value( "Employee"));
            document.setValue("Employee", new Value(new DocumentLink(user)));
          } else {
            document.addValue("Employees", new Value(new ValueListImpl(application)), false);
            Query query = new Query();
            query.setDocumentType("Employee");
            query.add(Query.exp("Active", "=", new Value(true)));
            CollectionDocument employees = application.performQuery(query);
            employees.sort(application.getDescriptiveSorting());
            ValueList readableEmployees = new ValueListImpl(application);
            String collectionName = "Employees_of_" + user.stringValue("Employee");
            for(int i = 0; i < employees.getDocumentCount(); i++){
              Document employeeDoc = employees.getDocument(i);
              if(employeeDoc.getAccess() >= 2) {
                readableEmployees.add(new Value(employeeDoc.createDocumentLink()));
              }
            }
            readableEmployees.sort(application);
            application.getCollectionManager().setCollection(collectionName, readableEmployees);

            document.setProperty("Employees", "Collection", new Value(collectionName));
            document.setProperty("Employees", "DefaultType", new Value("DOCUMENT_LINK"));
            document.setProperty("Employees", "IsSelectBox", new Value(true));
            document.setProperty("Employees", "AllowDuplicates", new Value(false));
            document.setProperty("Employees", "ShowNew", new Value(false));
            document.setProperty("Employees", "ShowPaste", new Value(true));
            document.setProperty("Employees", "AutoTranslate", new Value(false));
            document.setProperty("Employees", "AllowedDocumentType", new Value("Employee"));

            document.addValue("Units", new Value(new ValueListImpl(application)), false);
            document.setProperty("Units","Query", new Value("Units"));
            document.setProperty("Units","DefaultType", new Value("DOCUMENT_LINK"));
            document.setProperty("Units","IsSelectBox", new Value(true));
            document.setProperty("Units","AllowDuplicates", new Value(false));
            document.setProperty("Units","ShowNew", new Value(false));
            document.setProperty("Units","AutoTranslate", new Value(false));
            document.setProperty("Units","AllowedDocumentType", new Value("Unit"));
          }
        }
        document.addValue("Begin", new Value(defaultBegin, (byte)4), false);
        document.addValue("End", new Value(defaultEnd, (byte)4), false);

        String mode = "all";
        if(trackingMode == TrackingMode.SHIFT_ONLY) {
          mode = "shift";
        } else if(trackingMode == TrackingMode.ABSENCE_ONLY) {
          mode = "absent";
        }
  
        document.addValue("Mode", new Value(mode, (byte)0), false);
        document.setProperty("Mode", "Visible", new Value(false));
      } catch (DuplicateValueException ex) {
      }

      Color shaded2 = application.getSystemProperty("Shaded2").colorValue();
      int row = 0;
      ViewComponent c;

      c = view.createViewComponent((byte)1, "HeaderLabel", 0, row, 3, 1);
      ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView",
                                                            "<b>TrackSingleEmployeePresencesView header text</b>"));
      c.setBackgroundColor(shaded2);
      row++;
      row++;
  
      c = view.createViewComponent((byte)1, "Employee_Label", 0, row, 1, 1);
      ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Employee"));
      if(single) {
        c = view.createViewComponent((byte)3, "Employee", 2, row, 1, 1);
        row++;
      } else {
        c = view.createViewComponent((byte)3, "Employees", 2, row, 1, 1);
        row++;

        c = view.createViewComponent((byte)1, "Units_Label", 0, row, 1, 1);
        ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Units"));
        c = view.createViewComponent((byte)3, "Units", 2, row, 1, 1);
        
        row++;
      }
  
      c = view.createViewComponent((byte)1, "Begin_Label", 0, row, 1, 1);
      ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Begin"));
      c = view.createViewComponent((byte)3, "Begin", 2, row, 1, 1);
      row++;
  
      c = view.createViewComponent((byte)1, "End_Label", 0, row, 1, 1);
      ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "End"));
      c = view.createViewComponent((byte)3, "End", 2, row, 1, 1);
      row++;
  
      c = view.createViewComponent((byte)2, "Button_Start", 0, row, 1, 3);
      ((LabelComponent)c).setCaption(application.getCaption("TrackEmployeePresencesView", "Start"));
      ((ButtonComponent)c).setOnAction("actionEvent:Start");
  
      view.setActionListener(new ExtendedActionListener()
        {
          public void actionPerformed(ActionEvent e) throws Exception
          {
            if (e.getActionCommand().equals("Start")) {
              View view = (View)e.getSource();
              Document document = view.getDocument();
              Application application = view.getApplication();
              StringList message = new StringList("\n");
              DateTime begin = document.dateTimeValue("Begin");
              DateTime end = document.dateTimeValue("End");
              if(begin == null) {
                message.add(application.getCaption("TrackEmployeePresencesView", "Begin must be set"));
              }
              if(end == null) {
                message.add(application.getCaption("TrackEmployeePresencesView", "End must be set"));
              }
              if(end != null && begin != null) {
                if(end.compare(begin) < 0) {
                  message.add(application.getCaption("TrackEmployeePresencesView", "End must be after Begin"));
                } else {
                  ProjectWorkflowConfig projectWorkflowConfig =
                    (ProjectWorkflowConfig)application.getComponentOfType(ProjectWorkflowConfig.class);
                  int maxDays = projectWorkflowConfig.getTrackEmployeePresencesMaxDays();
                  // The range is counted inclusively. For example, 1 to 31 March with a maximum of
                  // 30 days exceeds the limit by 1 day.
                  int exceedDays = (int) (begin.daysUntil(end) + 1 - maxDays);
                  if(exceedDays > 0) {
                    LocalizedString limitExceededBy =
                      Phrase.limitExceededBy(Loc.name("TimeFrame"), exceedDays + " " + Loc.name("Days").toString(application));
                    message.add(limitExceededBy.toString(application));
                  }
                }
              }

              boolean employeeSet = false;
              if(document.hasValue("Employees") && document.collectionValue("Employees").size() > 0) {
                employeeSet = true; 
              }
              if(document.hasValue("Units") && document.collectionValue("Units").size() > 0) {
                employeeSet = true; 
              }
              if(document.hasValue("Employee") && !document.getValue("Employee").isNull()) {
                employeeSet = true; 
              }
              if(!employeeSet) {
                message.add(application.getCaption("TrackEmployeePresencesView", "At least one Employee or Unit must be selected"));
              }

              if(message.toString().length() > 0) {
                view.showDialog(new ViewDialog((byte)2, message.toString(), null));
                return;
              }

              String mode = document.stringValue("Mode");
              TrackingMode trackingMode = TrackingMode.ALL;
              if(mode.equals("shift")) {
                trackingMode = TrackingMode.SHIFT_ONLY;
              } else if(mode.equals("absent")) {
                trackingMode = TrackingMode.ABSENCE_ONLY;
              }              
              application.showView(new TrackEmployeePresencesView(
                                     view.getDocument(), 
                                     trackingMode));
              view.redisplay();
            }             
          }
        });       
    }


  /**
   * Helper method of installParameters: fills the Employees and Units selections
   * with the units managed by the user, their subunits and their members.
   * 
   * @param application
   * @param defaultConfig configuration holding "TrackPresencesGroups"
   * @param document document of the calling parameter view
   * @param user the calling user
   * @return true if the user's default role is one of the TrackPresencesGroups
   */
  private static boolean createTrackPresencesDocUseAccesGroups(Application application, Document defaultConfig, Document document, Document user) {
    boolean result = false;

    // Members of a configured group get the full lists, and the early return stops here. Everyone
    // else is limited to the units they manage, plus their subunits and members.
    for(Value trackPresencesGroup: defaultConfig.collectionValue("TrackPresencesGroups")) {
      if(trackPresencesGroup.documentLinkValue().equals(user.documentLinkValue("DefaultRole"))) {
        // the caller then offers all employees and units
        return true;
      }
    }
      ValueList readableEmployees = new ValueList();
      ValueList readableUnits = new ValueList();

      Value userLink = new Value(user.createDocumentLink());
      Query query = Query.create(false, "Unit");
      query.add(Query.exp("UnitManagers", "~", userLink));
      CollectionDocument units = application.performQuery(query);

      // add the user itself
      readableEmployees.add(userLink, (byte)1);

        for(Document unit: units) {
          // Need also all subunits users
          for(Document subUnit: new Unit(unit).getSubUnits(true, false)) {
            for(Value unitMember: subUnit.collectionValue("UnitMembers")) {
              readableEmployees.add(unitMember, (byte)1);
            }
            readableUnits.add(new Value(subUnit.createDocumentLink()), (byte)1);
          }
          for(Value unitMember: unit.collectionValue("UnitMembers")) {
            readableEmployees.add(unitMember, (byte)1);
          }
          readableUnits.add(new Value(unit.createDocumentLink()), (byte)1);
        }

        document.addValue("Employees", new Value((byte)7), false);
        String collectionName = "Employees_of_" + user.stringValue("Employee");
        application.getCollectionManager().setCollection(collectionName, readableEmployees);
        document.setProperty("Employees", "Collection", new Value(collectionName));        
        document.setProperty("Employees", "DefaultType", new Value("DOCUMENT_LINK"));
        document.setProperty("Employees", "IsSelectBox", new Value(true));
        document.setProperty("Employees", "AllowDuplicates", new Value(false));
        document.setProperty("Employees", "ShowNew", new Value(false));
        document.setProperty("Employees", "ShowPaste", new Value(true));
        document.setProperty("Employees", "AutoTranslate", new Value(false));
        document.setProperty("Employees", "AllowedDocumentType", new Value("Employee"));

        document.addValue("Units", new Value(new ValueListImpl(application)), false);
        collectionName = "Units_of_" + user.stringValue("Employee");
        application.getCollectionManager().setCollection(collectionName, readableUnits);
        document.setProperty("Units", "Collection", new Value(collectionName));        
        document.setProperty("Units", "DefaultType", new Value("DOCUMENT_LINK"));
        document.setProperty("Units", "IsSelectBox", new Value(true));
        document.setProperty("Units", "AllowDuplicates", new Value(false));
        document.setProperty("Units", "ShowNew", new Value(false));
        document.setProperty("Units", "AutoTranslate", new Value(false));
        document.setProperty("Units", "AllowedDocumentType", new Value("Unit"));
    return result;
  }

  /**
   * Per calendar week, records which weekday early and late shifts were found in the grid.
   * weekBegin is the first grid date seen in that week and is used only to read the week number.
   */
  public class WeekCorrectness {
    boolean earlyShiftMondayFound = false;
    boolean lateShiftMondayFound = false;
    
    boolean earlyShiftTuesdayFound = false;
    boolean lateShiftTuesdayFound = false;

    boolean earlyShiftWednesdayFound = false;
    boolean lateShiftWednesdayFound = false;

    boolean earlyShiftThursdayFound = false;
    boolean lateShiftThursdayFound = false;

    boolean earlyShiftFridayFound = false;
    boolean lateShiftFridayFound = false;
    DateTime weekBegin;

    public WeekCorrectness(DateTime date) {
      weekBegin = new DateTime(date);
    }
    
  }
  
  /**
   * Collects the dates of sickness WorkingTime records already stored in the range, so that
   * applyData does not count them again.
   */
  private void fillSicknessDates(Document employee, DateTime begin, DateTime end, 
                                 Set<DateTime> daysSickDatesSet) {
     Query query = Query.create(false,"WorkingTime");
     query.add("Employee","=",new Value(employee.createDocumentLink()));
     query.add("Date",">=",new Value(begin));
     query.add("Date","<=",new Value(end));
     query.add("Presence","=",new Value(WorkingTimeType.SICKNESS.toString()));     
     CollectionDocument sicknesses = employee.getApplication().performQuery(query);
     for(int s=0; s<sicknesses.getDocumentCount();s++) {
       daysSickDatesSet.add(sicknesses.getDocument(s).dateValue("Date"));
     }     
    
  }
  
  /**
   * Asks whether to send the sickness mail only when a target group is configured and someone
   * reached the limit. Answering yes arrives as "SendMailYes".
   */
  private static void shallMailBeSend(Application application, 
                                      Projectile projectile, 
                                      View view, 
                                      Hashtable<DocumentLink, Integer> daysSickMap) 
  {
    String sendToGroup = projectile.getDefault().getMailSickToGroup();
    if(sendToGroup != null && daysSickMap.size()>0){  
      LocalizedString ls = new LocalizedString("Application", "Shall mail be send concerning prolonged sickness?");
      view.showDialog(new ViewDialog((byte)4,
                                     ls.toString(application),
                                     "actionEvent:SendMail",
                                     ViewDialog.yesNoOptions(),
                                     ViewDialog.yesNoCaptions(application))); 
    }
  }
  
  /**
   * Sends one internal mail per employee recorded in daysSickMap. The recipients are the employee
   * and the users resolved from the group's voters, with the employee not added twice.
   */
  private static void sendMail(Application application,
                               Projectile projectile, 
                               ValueList employees, 
                               Hashtable<DocumentLink, Integer> daysSickMap)
  {
    String sendToGroup = projectile.getDefault().getMailSickToGroup();
    AccessManager accessManager = application.getAccessManager();
    WorkflowGroup group = null;
    if(sendToGroup != null) {
      try {

        DocumentLink gl =
          new DocumentLink(sendToGroup);
        String key = Links.getFirstKey(application, gl);
          WorkflowConfigRealm workflowConfigRealm =
          (WorkflowConfigRealm)application.getComponentOfType(WorkflowConfigRealm.class);
        group = (WorkflowGroup)workflowConfigRealm.find(application.getClientId(), WorkflowConfigRealmType.WORKFLOW_GROUP, key);
      } catch (MalformedDocumentLinkException ex) {
        application.log(ex);
      } catch (DataNotFoundException ex) {
        application.log(ex);
      }
    }

    for(int e=0; e<employees.size(); e++) {
      DocumentLink empLink = employees.get(e).documentLinkValue();
      empLink.setAccessControl(false);
      Document employeeDoc = null;
      try {
        employeeDoc = application.getDocument(empLink);
      } catch(Exception x) {
        application.log(x);
        continue;
      }
      if(employeeDoc != null) {
        if(daysSickMap.containsKey(empLink)) {
          int daysSick = daysSickMap.get(empLink).intValue();
          PersistentMail mail =
            PersistentMail.createNew(application, (byte)1, "DRAFTS");
          mail.setScheduled(application.getLocalTime().now());
          String subject = new LocalizedString("Application", 
            "Prolonged sickness of employee $0", employeeDoc.getDisplayName(false)).toString(application);
          DateTime today = application.getLocalTime().now();
          String text = new LocalizedString("Application", 
            "On $0 $1 days of sickness have been entered for employee $2", 
            today.getDateString(), ""+daysSick, employeeDoc.getDisplayName(false)).toString(application);
          User projectileUser = 
            accessManager.getUserByName(application.getClientId(), employeeDoc.stringValue("Employee"));
          Voters v = (Voters)application.getComponentOfType(Voters.class);
          Set<Voter> voters = new HashSet<Voter>();
          SimpleExecutionContext executionContext = new SimpleExecutionContext();
          executionContext.setContextItem(employeeDoc);
          try {
            voters.addAll(v.getVoters(group, application, projectileUser, executionContext));
          } catch(Exception ex) {
            application.log(ex);
          }
          if(voters != null) {
            DirectoryService directoryService =
              (DirectoryService)application.getComponentOfType(DirectoryService.class);
            mail.addRecipient(
              new EntityBasedInternalRecipient(
                application.getClientId(), directoryService, application.getAccessManager(), empLink));
            Set<User> singletonUsers = new HashSet<User>();
            for (Voter recipient : voters) {
              if (recipient instanceof BsmWorkflowUser) {
                BsmWorkflowUser workflowUser = (BsmWorkflowUser) recipient;
                User user = (User) workflowUser.getRealUser();
                singletonUsers.add(user);
              } else if (recipient instanceof WorkflowUserGroup) {
                for (WorkflowUser workflowUser : ((WorkflowUserGroup) recipient).getUsers()) {
                  User user = (User) workflowUser.getRealUser();
                  singletonUsers.add(user);
                }
              }
            }
            for (User user : singletonUsers) {
              Document emp = directoryService.remapUser(user);
              if(emp != null && !emp.equalKeys(employeeDoc)) {
                mail.addRecipient(
                  new EntityBasedInternalRecipient(
                    application.getClientId(), directoryService, application.getAccessManager(), emp.createDocumentLink()));
              }
            }
            mail.setText(text);
            mail.setSubject(subject);
            mail.addReference(employeeDoc.createDocumentLink());
            MemoryLog log = new MemoryLog(application);
            BsmMailer internalMailServer =
              (BsmMailer)application.getComponentOfType(BsmMailer.class);
            internalMailServer.send(mail, log);
            if(log.hasErrors()){
              application.log(log.toString(application));
            }
          }
        }
      }
    }
  }
    
    /**
     * Returns 0 when the expected time cannot be computed. Callers treat that as a non-working
     * day.
     */
    public static double getEstimatedTime(Document employee, DateTime date) {
      double estTime = 0.0;
      Employee empUtil = new Employee(employee);
      try {
        estTime = empUtil.getEstimatedWorkingTime(date);
      } catch(Exception ex) {
      }

      return estTime;
    }
}
