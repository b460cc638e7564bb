package de.norvovex.pmkernel;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.impl.ApplicationFactory;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.config.TTConfigAdapter;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WorkingTimeType implements Comparable<WorkingTimeType>,
    Serializable {

  private static final long serialVersionUID = 1L;
  private final String name;
  /**
   * Must stay declared above the constants. Placed below them, its "= 0" would run after they were
   * built and reset the counter, so later instances would reuse ordinals.
   */
  private static int nextOrdinal = 0;
  /**
   * Taken from a shared counter at construction, so the constants are numbered in declaration
   * order. Instances built later by forName, getAppliedForType or getDeniedType draw further
   * numbers from the same counter.
   */
  private final int ordinal = nextOrdinal++;
  public static final String APPLIED_FOR = "AppliedFor";
  public static final String DENIED = "Denied";
  public static final String SCHEDULED = "Scheduled";
  public static final String HALF_SCHEDULED = "HalfScheduled";
  public static final String HALF = "Half";
  public static final String EARLY_SHIFT = "EarlyShift";
  public static final String DAY_SHIFT = "DayShift";
  public static final String LATE_SHIFT = "LateShift";
  public static final String NIGHT_SHIFT = "NightShift";

  private WorkingTimeType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return getName();
  }

  /**
   * Orders by creation order, not by name. Ordinals are small and non-negative, so the subtraction
   * cannot overflow.
   */
  public int compareTo(WorkingTimeType object) {
    return ordinal - object.ordinal;
  }

  /**
   * Declaration order fixes each constant's ordinal, so inserting or moving a constant renumbers
   * every one after it.
   */
  public static final WorkingTimeType PRESENT = new WorkingTimeType("Present");
  public static final WorkingTimeType PRESENT_PLANNED = new WorkingTimeType("PresentPlanned");
  public static final WorkingTimeType HOLIDAY = new WorkingTimeType("Holyday");
  public static final WorkingTimeType SICKNESS = new WorkingTimeType("Sickness");
  public static final WorkingTimeType HALF_SICKNESS = new WorkingTimeType("HalfSickness");
  public static final WorkingTimeType APPLIED_FOR_HOLIDAY = new WorkingTimeType("AppliedForHoliday");
  public static final WorkingTimeType DENIED_HOLIDAY = new WorkingTimeType("DeniedHoliday");
  public static final WorkingTimeType SPARE_TIME_COMPENSATION = new WorkingTimeType("SpareTimeCompensation");
  public static final WorkingTimeType HALF_SPARE_TIME_COMPENSATION = new WorkingTimeType("HalfSpareTimeCompensation");
  public static final WorkingTimeType APPLIED_FOR_SPARE_TIME_COMPENSATION = new WorkingTimeType("AppliedForSparetimeCompensation");
  public static final WorkingTimeType DENIED_SPARE_TIME_COMPENSATION = new WorkingTimeType("DeniedSparetimeCompensation");
  public static final WorkingTimeType SPECIAL_TIME = new WorkingTimeType("SpecialTime");
  public static final WorkingTimeType ABSENT = new WorkingTimeType("Absent");
  public static final WorkingTimeType FLEXIBLE_TIME = new WorkingTimeType("FlexibleTime");
  public static final WorkingTimeType FURTHER_EDUCATION = new WorkingTimeType("FurtherEducation");
  public static final WorkingTimeType HALF_VACATION = new WorkingTimeType("HalfVacation");
  public static final WorkingTimeType MISC = new WorkingTimeType("Misc");
  public static final WorkingTimeType OVERTIME = new WorkingTimeType("OverTime");
  public static final WorkingTimeType SPECIAL_VACATION = new WorkingTimeType("SpecialVacation");
  public static final WorkingTimeType TRAVEL = new WorkingTimeType("Travel");
  public static final WorkingTimeType SICKNESS_CHILDREN = new WorkingTimeType("SicknessChildren");
  public static final WorkingTimeType APPLIED_FOR_SPECIAL_VACATION =
    new WorkingTimeType("AppliedForSpecialVacation");
  public static final WorkingTimeType DENIED_SPECIAL_VACATION =
    new WorkingTimeType("DeniedSpecialVacation");
  public static final WorkingTimeType SCHEDULED_VACATION =
    new WorkingTimeType("ScheduledVacation");
  public static final WorkingTimeType HALF_SCHEDULED_VACATION =
    new WorkingTimeType("HalfScheduledVacation");
  public static final WorkingTimeType SPECIAL_VACATION_BIRTH =
    new WorkingTimeType("SpecialVacation_Birth");
  public static final WorkingTimeType SPECIAL_VACATION_DEATH_RELATION =
    new WorkingTimeType("SpecialVacation_DeathRelation");
  public static final WorkingTimeType SPECIAL_VACATION_DEATH_SPOUSE =
    new WorkingTimeType("SpecialVacation_DeathSpouse");
  public static final WorkingTimeType SPECIAL_VACATION_EMPLOYEE_ANNIVERSARY =
    new WorkingTimeType("SpecialVacation_EmployeeAnniversary");
  public static final WorkingTimeType SPECIAL_VACATION_GOLDEN_WEDDING_PARENTS =
    new WorkingTimeType("SpecialVacation_GoldenWeddingParents");
  public static final WorkingTimeType SPECIAL_VACATION_MOVE =
    new WorkingTimeType("SpecialVacation_Move");
  public static final WorkingTimeType SPECIAL_VACATION_MOVE_JOBREASONS =
    new WorkingTimeType("SpecialVacation_MoveJobReasons");
  public static final WorkingTimeType SPECIAL_VACATION_SICKNESS_RELATIONS =
    new WorkingTimeType("SpecialVacation_SicknessRelations");
  public static final WorkingTimeType SPECIAL_VACATION_WEDDING =
    new WorkingTimeType("SpecialVacation_Wedding");
  public static final WorkingTimeType SPECIAL_VACATION_WEDDING_CHILDREN =
    new WorkingTimeType("SpecialVacation_WeddingChildren");
  public static final WorkingTimeType SUMMER_WORKING_TIME =
    new WorkingTimeType("Summer_WorkingTime");
  public static final WorkingTimeType UNPAID_VACATION =
    new WorkingTimeType("Unpaid_Vacation");
  public static final WorkingTimeType TRAINING =
    new WorkingTimeType("Training");
  public static final WorkingTimeType SPECIAL_TIME_COMPENSATION =
    new WorkingTimeType("SpecialTimeCompensation");
  public static final WorkingTimeType HALF_SPECIAL_TIME =
    new WorkingTimeType("HalfSpecialTime");
  public static final WorkingTimeType HALF_SPECIAL_TIME_COMPENSATION =
    new WorkingTimeType("HalfSpecialTimeCompensation");
  public static final WorkingTimeType MILITARY_SERVICE =
    new WorkingTimeType("MilitaryService");
  public static final WorkingTimeType HALF_MILITARY_SERVICE =
    new WorkingTimeType("HalfMilitaryService");
  public static final WorkingTimeType ACCIDENT =
    new WorkingTimeType("Accident");
  public static final WorkingTimeType MATERNITY =
    new WorkingTimeType("Maternity");
  public static final WorkingTimeType PARENTAL_LEAVE =
    new WorkingTimeType("ParentalLeave");
  public static final WorkingTimeType COMPENSATION =
    new WorkingTimeType("Compensation");
  public static final WorkingTimeType MISC_PAID =
    new WorkingTimeType("MiscPaidAbsence");
  public static final WorkingTimeType HALF_MISC_PAID =
    new WorkingTimeType("HalfMiscPaidAbsence");
  public static final WorkingTimeType MISC_SHORT =
    new WorkingTimeType("MiscShortAbsence");
  public static final WorkingTimeType HALF_ACCIDENT =
    new WorkingTimeType("HalfAccident");
  public static final WorkingTimeType VOCATIONAL_SCHOOL =
    new WorkingTimeType("VocationalSchool");
  public static final WorkingTimeType EXEMPTION =
    new WorkingTimeType("Exemption");
  public static final WorkingTimeType COURT_DATE =
    new WorkingTimeType("CourtDate");

  /**
   * Lookup table for forName and readResolve, and the iteration order of every getAll* list. Its
   * order is not the declaration order: SCHEDULED_VACATION sits at index 7, while its ordinal is
   * larger.
   */
  private static final WorkingTimeType[] VALS = {
      PRESENT,
      PRESENT_PLANNED,
      HOLIDAY,
      SICKNESS,
      HALF_SICKNESS,
      APPLIED_FOR_HOLIDAY,
      DENIED_HOLIDAY,
      SCHEDULED_VACATION,
      HALF_SCHEDULED_VACATION,
      SPARE_TIME_COMPENSATION,
      HALF_SPARE_TIME_COMPENSATION,
      APPLIED_FOR_SPARE_TIME_COMPENSATION,
      DENIED_SPARE_TIME_COMPENSATION,
      SPECIAL_TIME,
      ABSENT,
      FLEXIBLE_TIME,
      FURTHER_EDUCATION,
      HALF_VACATION,
      MISC,
      OVERTIME,
      SPECIAL_VACATION,
      TRAVEL,
      SICKNESS_CHILDREN,
      APPLIED_FOR_SPECIAL_VACATION,
      DENIED_SPECIAL_VACATION,
      SUMMER_WORKING_TIME,
      UNPAID_VACATION,
      TRAINING,
      SPECIAL_TIME_COMPENSATION,
      HALF_SPECIAL_TIME,
      HALF_SPECIAL_TIME_COMPENSATION,
      MILITARY_SERVICE,
      HALF_MILITARY_SERVICE,
      ACCIDENT,
      MATERNITY,
      PARENTAL_LEAVE,
      COMPENSATION,
      MISC_PAID,
      HALF_MISC_PAID,
      MISC_SHORT,
      HALF_ACCIDENT,
      VOCATIONAL_SCHOOL,
      EXEMPTION,
      COURT_DATE
  };

  /**
   * Returns the VALS entry with the stored name, in place of the freshly deserialized object.
   * Dynamically built types are kept as deserialized.
   */
  private Object readResolve() throws ObjectStreamException {
    for (int i = 0; i < VALS.length; i++) {
      if (VALS[i].name.equals(name)) {
        return VALS[i];
      }
    }
    return this;
  }

  /**
   * Returns the shared constant when the name is in VALS. Names with a SpecialVacation_,
   * AppliedFor_SpecialVacation_ or Denied_SpecialVacation_ prefix get a new instance on every
   * call. Because equals is not overridden, two such results never compare equal. A null name gets
   * past the loop and fails with a NullPointerException at the first startsWith.
   */
  public static WorkingTimeType forName(String name) throws
      ClassNotFoundException {
    for (int i = 0; i < VALS.length; i++) {
      if (VALS[i].name.equals(name)) {
        return VALS[i];
      }
    }

    // Handle dynamic defined values SpecialVacation_* or AppliedFor_SpecialVacation_* or
    // Denied_SpecialVacation_*
    if (name.startsWith(WorkingTimeType.SPECIAL_VACATION.toString() + "_")) {
      // For example, "SpecialVacation_Wedding" is in VALS and returns above, while
      // "SpecialVacation_Foo" ends up here.
      return new WorkingTimeType(name);
    }

    if (name.startsWith(APPLIED_FOR + "_" +
        WorkingTimeType.SPECIAL_VACATION.toString() + "_")) {
      return new WorkingTimeType(name);
    }

    if (name.startsWith(DENIED + "_" +
        WorkingTimeType.SPECIAL_VACATION.toString() + "_")) {
      return new WorkingTimeType(name);
    }

    // A checked exception is thrown for an unknown name; null is never returned.
    throw new ClassNotFoundException("Invalid working time type name: '" + name +
        "'");
  }

  /**
   * Any name forName accepts counts as valid, including the open-ended SpecialVacation_* family.
   */
  public static boolean isValidName(String name) {
    try {
      WorkingTimeType.forName(name);
      return true;
    } catch (ClassNotFoundException ex) {
      return false;
    }

  }

  public boolean isAppliedFor() {
    // Prefix test, so it matches both "AppliedForHoliday" and built names such as
    // "AppliedFor_Sickness".
    return getName().startsWith(APPLIED_FOR);
  }

  public boolean isDenied() {
    return getName().startsWith(DENIED);
  }

  public boolean isPreliminary() {
    return isAppliedFor() || isDenied();
  }

  public boolean isHalf() {
    // Prefix test: "HalfScheduledVacation" counts as half, but "SpecialVacation_Birth" does not.
    return getName().startsWith(HALF);
  }

  public boolean isScheduled() {
    // "Scheduled" alone does not match "HalfScheduledVacation", so the Half prefix is tested
    // separately.
    if (getName().startsWith(SCHEDULED)
        || getName().startsWith(HALF_SCHEDULED)) {
      return true;
    }
    return false;
  }

  public static List<WorkingTimeType> getAllPreliminary() {
    return getAllPreliminary(true);
  }

  /**
   * The result is in VALS order with half types left out. It holds the preliminary types
   * themselves and, when addScheduledTypes is set, the scheduled ones too, together with the
   * applied-for and denied variants of each type. Deduplication goes by name string, because the
   * built variants are new objects on every call.
   */
  public static List<WorkingTimeType> getAllPreliminary(boolean addScheduledTypes) {
    List<WorkingTimeType> all = Arrays.asList(VALS);
    List<WorkingTimeType> preliminaryTypes = new ArrayList<WorkingTimeType>();
    List<String> duplicates = new ArrayList<String>();

    for (Iterator iterator = all.iterator(); iterator.hasNext(); ) {
      WorkingTimeType type = (WorkingTimeType) iterator.next();

      // Half types map to the same applied-for and denied variants as their full type, so their
      // variants come from the full type instead.
      if (type.isHalf()) { // Half types are skipped
        continue;
      }
      if ((type.isPreliminary() || (addScheduledTypes && type.isScheduled())) &&
          !duplicates.contains(type.toString())) {
        preliminaryTypes.add(type);
        duplicates.add(type.toString());
      }

      // Computed for every non-half type, whatever the outcome of the check above.
      WorkingTimeType denied = getDeniedType(type);
      if (denied != null && !duplicates.contains(denied.toString())) {
        preliminaryTypes.add(denied);
        duplicates.add(denied.toString());
      }

      WorkingTimeType appliedFor = getAppliedForType(type);
      if (appliedFor != null && !duplicates.contains(type.toString())) {
        preliminaryTypes.add(appliedFor);
        duplicates.add(appliedFor.toString());
      }
    }
    return preliminaryTypes;
  }

  public static  List<WorkingTimeType> getAllDenied() {
    List<WorkingTimeType> all = Arrays.asList(VALS);
    List<WorkingTimeType> deniedTypes = new ArrayList<WorkingTimeType>();

    for (Iterator iterator = all.iterator(); iterator.hasNext(); ) {
      WorkingTimeType type = (WorkingTimeType) iterator.next();

      if (type.isDenied()) {
        deniedTypes.add(type);
      }
    }
    return deniedTypes;
  }

  public static List<WorkingTimeType> getConsolidateHolidays() {
    List<WorkingTimeType> all = Arrays.asList(VALS);
    List<WorkingTimeType> ret = new ArrayList<WorkingTimeType>();

    for (WorkingTimeType workingTimeType : all) {
      if (workingTimeType == WorkingTimeType.HOLIDAY ||
          workingTimeType == WorkingTimeType.APPLIED_FOR_HOLIDAY ||
          workingTimeType == WorkingTimeType.DENIED_HOLIDAY ||
          workingTimeType == WorkingTimeType.HALF_VACATION ||
          workingTimeType == WorkingTimeType.SPECIAL_VACATION ||
          workingTimeType == WorkingTimeType.APPLIED_FOR_SPECIAL_VACATION ||
          workingTimeType == WorkingTimeType.DENIED_SPECIAL_VACATION) {
        ret.add(workingTimeType);
      }
    }
    return ret;
  }

  public static List<WorkingTimeType> getAllHalf() {
    List<WorkingTimeType> all = Arrays.asList(VALS);
    List<WorkingTimeType> halfTypes = new ArrayList<WorkingTimeType>();

    for (Iterator iterator = all.iterator(); iterator.hasNext(); ) {
      WorkingTimeType type = (WorkingTimeType) iterator.next();

      if (type.isHalf()) {
        halfTypes.add(type);
      }
    }
    return halfTypes;
  }

  /**
   * Null input throws a NullPointerException from toString, unless it is first matched by
   * identity. The prefix test covers SPECIAL_VACATION itself and every SpecialVacation_* name.
   * SICKNESS_CHILDREN is added explicitly.
   */
  public static boolean isSpecialVacation(WorkingTimeType workingTimeType) {
    if (workingTimeType == SPECIAL_VACATION ||
        workingTimeType == SICKNESS_CHILDREN ||
        workingTimeType.toString().startsWith(SPECIAL_VACATION.toString())) {
      return true;
    }
    return false;
  }

  /**
   * Starts with the matching constants from VALS. Entries of the "ApplyForPresence" collection are
   * then added when they parse as special vacations. contains compares by identity, so a dynamic
   * name forName builds is never found already in the list.
   */
  public static List<WorkingTimeType> getAllSpecialVacations(Application
      application) {
    List<WorkingTimeType> all = Arrays.asList(VALS);
    List<WorkingTimeType> types = new ArrayList<WorkingTimeType> ();

    for (Iterator iterator = all.iterator(); iterator.hasNext(); ) {
      WorkingTimeType type = (WorkingTimeType) iterator.next();
      if (isSpecialVacation(type)) {
        types.add(type);
      }
    }

    CollectionManager collectionManager = application.getCollectionManager();
    ValueList absences = collectionManager.getCollection("ApplyForPresence");

    for (int i=0; i<absences.size();i++) {
      try {
        WorkingTimeType wt = WorkingTimeType.forName(absences.get(i)
            .stringValue());
        if (isSpecialVacation(wt) && !types.contains(wt)) {
          types.add(wt);
        }
      }
      catch(ClassNotFoundException ex) {
        // entries that are no valid working time type are skipped
      }
    }

    return types;
  }

  public static List<WorkingTimeType> getAll() {
    // Fixed-size view backed by VALS; add and remove throw, and set writes through to VALS.
    return Arrays.asList(VALS);
  }

  public static WorkingTimeType[] all() {
    // Hands out the array itself, not a copy.
    return VALS;
  }

  /**
   * Half and full types map to the same applied-for type, e.g. HALF_SICKNESS becomes
   * "AppliedFor_Sickness". Branch order matters: SPECIAL_VACATION must be tested before
   * isSpecialVacation, or it would get a new "AppliedFor_SpecialVacation" instead of the
   * APPLIED_FOR_SPECIAL_VACATION constant. Only the three holiday, spare-time and special-vacation
   * constants are shared. Every other result is a new object on each call, so compare results by
   * name. Null input throws in isSpecialVacation.
   */
  public static WorkingTimeType getAppliedForType(WorkingTimeType workingTimeType) {
    if (workingTimeType == HOLIDAY || workingTimeType == HALF_VACATION) {
      return APPLIED_FOR_HOLIDAY;
    }
    else if (workingTimeType == SPARE_TIME_COMPENSATION || workingTimeType ==
        HALF_SPARE_TIME_COMPENSATION) {
      return APPLIED_FOR_SPARE_TIME_COMPENSATION;
    }
    else if (workingTimeType == SPECIAL_VACATION) {
      return APPLIED_FOR_SPECIAL_VACATION;
    }
    else if (isSpecialVacation(workingTimeType)) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == UNPAID_VACATION) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == TRAINING) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType.toString().contains("SpecialTime")) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == MILITARY_SERVICE || workingTimeType == HALF_MILITARY_SERVICE) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 MILITARY_SERVICE.toString());
    }
    else if (workingTimeType == PARENTAL_LEAVE) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == SICKNESS || workingTimeType == HALF_SICKNESS) {
      return new WorkingTimeType(APPLIED_FOR + "_" + SICKNESS.toString());
    }
    else if (workingTimeType == ACCIDENT || workingTimeType == HALF_ACCIDENT) {
      return new WorkingTimeType(APPLIED_FOR + "_" + ACCIDENT.toString());
    }
    else if (workingTimeType == MATERNITY) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == COMPENSATION) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == MISC_PAID || workingTimeType == HALF_MISC_PAID) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 MISC_PAID.toString());
    }
    else if (workingTimeType == VOCATIONAL_SCHOOL) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == EXEMPTION) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == COURT_DATE) {
      return new WorkingTimeType(APPLIED_FOR + "_" +
                                 workingTimeType.toString());
    }

    // Types without an application step, such as PRESENT or TRAVEL, give null.
    return null;
  }

  /**
   * Inverse of getScheduledType; only the two vacation types map, and anything else gives null.
   */
  public static WorkingTimeType getApprovedType(WorkingTimeType workingTimeType) {
    if (workingTimeType == SCHEDULED_VACATION) {
      return HOLIDAY;
    }
    else if (workingTimeType == HALF_SCHEDULED_VACATION) {
      return HALF_VACATION;
    }
    else return null;
  }

  public static WorkingTimeType getScheduledType(WorkingTimeType workingTimeType) {
    if (workingTimeType == HOLIDAY) {
      return SCHEDULED_VACATION;
    }
    else if (workingTimeType == HALF_VACATION) {
      return HALF_SCHEDULED_VACATION;
    }
    else return null;
  }

  /**
   * Returns null for types that are not half types, including full types, rather than the type
   * itself.
   */
  public static WorkingTimeType getFullType(WorkingTimeType type) {
    if (type == HALF_VACATION) {
      return HOLIDAY;
    }
    if (type == HALF_SICKNESS) {
      return SICKNESS;
    }
    if (type == HALF_SPARE_TIME_COMPENSATION) {
      return SPARE_TIME_COMPENSATION;
    }
    if (type == HALF_ACCIDENT) {
      return ACCIDENT;
    }
    if (type == HALF_MILITARY_SERVICE) {
      return MILITARY_SERVICE;
    }
    if (type == HALF_MISC_PAID) {
      return MISC_PAID;
    }
    if (type == HALF_SCHEDULED_VACATION) {
      return SCHEDULED_VACATION;
    }
    if (type == HALF_SPECIAL_TIME) {
      return SPECIAL_TIME;
    }
    return null;
  }

  /**
   * Mirrors getAppliedForType branch for branch with the Denied prefix, and the same ordering and
   * identity rules apply. For example, HALF_MISC_PAID becomes "Denied_MiscPaidAbsence".
   */
  public static WorkingTimeType getDeniedType(WorkingTimeType workingTimeType) {
    if (workingTimeType == HOLIDAY || workingTimeType == HALF_VACATION) {
      return DENIED_HOLIDAY;
    }
    else if (workingTimeType == SPARE_TIME_COMPENSATION || workingTimeType ==
             HALF_SPARE_TIME_COMPENSATION) {
      return DENIED_SPARE_TIME_COMPENSATION;
    }
    else if (workingTimeType == SPECIAL_VACATION) {
      return DENIED_SPECIAL_VACATION;
    }
    else if (isSpecialVacation(workingTimeType)) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == UNPAID_VACATION) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == TRAINING) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType.toString().contains("SpecialTime")) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == MILITARY_SERVICE || workingTimeType == HALF_MILITARY_SERVICE) {
      return new WorkingTimeType(DENIED + "_" +
                                 MILITARY_SERVICE.toString());
    }
    else if (workingTimeType == PARENTAL_LEAVE) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == SICKNESS || workingTimeType == HALF_SICKNESS) {
      return new WorkingTimeType(DENIED + "_" + SICKNESS.toString());
    }
    else if (workingTimeType == ACCIDENT  || workingTimeType == HALF_ACCIDENT) {
      return new WorkingTimeType(DENIED + "_" +
                                 ACCIDENT.toString());
    }
    else if (workingTimeType == MATERNITY) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == COMPENSATION) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == MISC_PAID || workingTimeType == HALF_MISC_PAID) {
      return new WorkingTimeType(DENIED + "_" +
                                 MISC_PAID.toString());
    }
    else if (workingTimeType == VOCATIONAL_SCHOOL) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == EXEMPTION) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    else if (workingTimeType == COURT_DATE) {
      return new WorkingTimeType(DENIED + "_" +
                                 workingTimeType.toString());
    }
    return null;
  }

  /**
   * HOLIDAY is handled apart because its name is "Holyday", and "HalfHolyday" is not a known name.
   * For other types the half name is built by prefixing, e.g. SICKNESS gives "HalfSickness", which
   * is HALF_SICKNESS. Without a half form, the type itself comes back.
   */
  public static WorkingTimeType getHalfType(WorkingTimeType type) {
    if (type == HOLIDAY) {
      return HALF_VACATION;
    }

    String halfType = HALF + type.name;

    try {
      WorkingTimeType temp = WorkingTimeType.forName(halfType);
      // forName never returns null, so in practice the fallback comes from the catch.
      if (temp == null) {
        return type;
      }
      return temp;
    } catch (Exception ex) {
      return type;
    }
  }

  /**
   * Presence names excluded from flex time. When the employee resolves to a user, the config is
   * read from an application created for that user; otherwise the caller's application is used.
   * Entries from the config are appended unchanged, so the list may hold duplicates.
   */
  public static List<Value> excludedPresencesForFlexTime(Application application,
                                                         Document employee) {
    List<Value> types = new ArrayList<Value>();

    Application employeeApplication = application;
    if (employee != null) {
      DirectoryService directoryService = (DirectoryService) application.getComponentOfType(
          DirectoryService.class);
      User user = directoryService.getUser(employee.getClientId(),
                                           employee.createDocumentLink());
      if (user != null) {
        ApplicationFactory applicationFactory = (ApplicationFactory)
            employeeApplication.getComponentOfType(ApplicationFactory.class);
        employeeApplication = applicationFactory.create(user);
      }
    }

    types.add(new Value(SPARE_TIME_COMPENSATION.toString()));
    types.add(new Value(HALF_SPARE_TIME_COMPENSATION.toString()));
    types.add(new Value(ABSENT.toString()));
    types.add(new Value(PRESENT_PLANNED.toString()));

    TTConfigAdapter configAdapter = (TTConfigAdapter) employeeApplication.getComponentOfType(
        TTConfigAdapter.class);
    TimeTracker ttConfig = configAdapter.getConfig();
    // Unpaid vacation is excluded unless the config says it counts toward flex time.
    if (!ttConfig.getUseUnpaidLeaveFlexTime()) {
      types.add(new Value(UNPAID_VACATION.toString()));
    }
    Collection<Value> excludes = ttConfig.getExcludePresenceFromFlexTime();
    for (Iterator iterator = excludes.iterator(); iterator.hasNext(); ) {
      Value exclude = (Value) iterator.next();
      types.add(exclude);
    }
    return types;
  }


}
