package de.norvovex.tracking_2;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.list.RowDocument;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DurationDisplayStyle;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.TimeTracker;
import java.text.NumberFormat;

public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter {

   protected TimeTrackerBase model;

   private boolean showDays = false;

   private boolean timeSumEqualsDay = false;

   private boolean allowChangeJobs = false;

   private boolean occupationExpanded = false;

   private boolean updateOccupation = false;

   private boolean addFromTo = false;

   private boolean oldstyle;

   private NumberFormat userNumberFormat;

   private boolean improvedView;

   /**
    * Placeholder job entry with zero hours. The row builders detect it with instanceof and write
    * fixed placeholder values instead of the real time, per-day and time-to-day cells.
    */
   private class EmptyPeriod extends DependentTimePeriod {
      public EmptyPeriod(final DateTime date) {
         super(date, null, null, Double.valueOf(0.0), TTType.JOB, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, Integer.valueOf(0), null, null, (byte) 0, null, Double.valueOf(0.0), false, null);
      }
   }

   /**
    * Add ticket part.
    *
    * @param entry the entry
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param x0 - x0
    * @param y the y
    * @param whole the whole
    * @param row the row
    */
   private int addTicket(final DependentTimePeriod entry, final boolean modify, final int d, final String key, final int x0,
      final int y, final DependentTimePeriod whole, final RowDocument row) {
      // Each add* method takes the start column and returns the next free column, so the caller
      // can chain the parts of a row. In the improved view this method only fills the row document
      // and never moves x.
      int x = x0;
      if (model.getConfig().getTickets() && model.showTicket()) {
         final String columnName = "Ticket";
         final Document document = getDocument();
         if (improvedView) {
            // Only job entries whose time mode is not 1 can carry a ticket. Any other entry gets a
            // fixed placeholder and a disabled cell.
            if (entry.getType() != TTType.JOB || entry.getTimeMode() == 1) {
               row.addValue(columnName, new Value((byte) 8));
               row.setEnabled(columnName, false);
            } else {
               row.addValue(columnName, entry.get(columnName));
            }
         } else {
            if (entry.getType() == TTType.JOB && entry.getTimeMode() != 1) {
               String fieldName = "";
               fieldName = "Field_Ticket_" + d + "_" + key;
               // The ticket lookup below runs only when the field is first created. Later rebuilds
               // just refresh the value and keep the collection already set on the field.
               if (document.hasValue(fieldName)) {
                  document.setValue(fieldName, entry.getTicket());
               } else {
                  document.addValue(fieldName, new Value(entry.getTicket()), false);
                  final String jobKey = entry.getName();
                  final DocumentLink jobLink = new DocumentLink("Default", "Job", new Value(jobKey));
                  final Query query = Query.create(true, "Ticket");
                  query.add(Query.exp("Jobs", "contains", new Value(jobLink)));
                  final ValueList tickets = application.performQuery(query).getCollection();
                  // A collection is registered only when the job has tickets, so the field then
                  // offers that job's tickets. With no tickets, the field has no collection
                  // property.
                  if (tickets.size() > 0) {
                     final String collectionName = "Tickets_Of_" + jobKey;
                     application.getCollectionManager().setCollection(collectionName, tickets);
                     document.setProperty(fieldName, "Collection", new Value(collectionName));
                  }
               }
               document.setProperty(fieldName, "ShowPaste", new Value(false));
               document.setProperty(fieldName, "ShowRemove", new Value(false));
               document.setProperty(fieldName, "ShowGoto", new Value(false));
               document.setProperty(fieldName, "ShowFind", new Value(false));
               document.setProperty(fieldName, "FilterCombo", false);
               if (isFieldUserEnabled("Ticket") && modify) {
                  final ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  ((FieldComponent) component).setTextColumns(40);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
               } else {
                  final DocumentLink ticketLink = entry.getTicket();
                  String ticket = "";
                  if (ticketLink != null) {
                     ticket = application.getCaption(ticketLink, false);
                  }
                  addLabel(x, y, 1, 1, ticket, whole.getBGColor(), whole.getColor());
               }
            } else {
               addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
            }
            // The ticket column always takes one cell in the old layout, even when it holds an
            // empty label, so later columns stay aligned.
            x++;
         }
      }
      return x;
   }

   /**
    * Add days part.
    *
    * @param entry the entry
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param x0 - x0
    * @param y the y
    * @param whole the whole
    * @param totalTimeDay the total time day
    * @param workingTime true, if working time entry
    * @param e the e
    * @param row the row
    */
   private int addDays(final DependentTimePeriod entry, boolean modify, final int d, final String key, final int x0,
      final int y, final DependentTimePeriod whole, final double totalTimeDay, final boolean workingTime, final int e,
      final Document row) {
      int x = x0;
      final Document document = getDocument();
      if (showDays) {
         double durationPd = 0.0;
         Value displayValue = null;
         // The result is a day fraction: hours divided by the working hours per day, rounded to
         // two places. For example, 6 h with an 8 h day gives 0.75. A zero working-day length
         // gives -1.0 instead of dividing by zero.
         if (workingTime && entry.getMode() == 0) {
            durationPd = whole.getHours(false);
            // When the time sum equals the day, working-time entries keep their raw hours and are
            // not rounded here.
            if (!timeSumEqualsDay) {
               if (model.getWorkingHoursDay() != 0) {
                  durationPd = durationPd / model.getWorkingHoursDay();
               } else {
                  durationPd = -1.0;
               }
               durationPd = Value.round(durationPd, 2);
            }
            displayValue = new Value(durationPd);
         } else if (entry.getType() != TTType.PRESENCE || !entry.getName().equals(WorkingTimeType.PRESENT.toString())) {
            durationPd = whole.getHours(false);
            if (!timeSumEqualsDay) {
               if (model.getWorkingHoursDay() != 0) {
                  durationPd = durationPd / model.getWorkingHoursDay();
               } else {
                  durationPd = -1.0;
               }
            } else if (totalTimeDay != 0) {
               durationPd = durationPd / totalTimeDay;
            } else {
               durationPd = 1;
            }
            durationPd = Value.round(durationPd, 2);
            displayValue = new Value(durationPd);
         }

         if (improvedView) {
            if (entry.getTimeMode() != 2) {
               row.addValue("TimePd", entry instanceof EmptyPeriod ? new Value((byte) 2) : displayValue);
            }
         }
         if (oldstyle) {
            // This field is keyed by the entry index e, not by key as the other fields are.
            String fieldName = "Field_TimePd_" + d + "_" + e;
            // Every branch below takes exactly two columns, value and "Pd" unit, so rows with and
            // without a per-day value stay aligned.
            if (workingTime && entry.getMode() == 0) {
               if (!timeSumEqualsDay) {
                  if (document.hasValue(fieldName)) {
                     document.setValue(fieldName, displayValue);
                  } else {
                     document.addValue(fieldName, displayValue, false);
                  }
                  String text = displayValue.stringValue();
                  if (userNumberFormat != null) {
                     text = userNumberFormat.format(displayValue.doubleValue());
                  }
                  addLabel(x, y, 1, 1, " " + text + " ", whole.getBGColor(), whole.getColor());
                  x++;
                  addLabel(x, y, 1, 1, " " + application.system("Pd") + " ", whole.getBGColor(), whole.getColor());
               } else {
                  // When the time sum equals the day, both columns are skipped with no labels.
                  x++;
               }
               x++;
            } else if (entry.getType() != TTType.PRESENCE || !entry.getName().equals(WorkingTimeType.PRESENT.toString())) {
               if (document.hasValue(fieldName)) {
                  document.setValue(fieldName, displayValue);
               } else {
                  document.addValue(fieldName, displayValue, false);
               }
               String text = displayValue.stringValue();
               if (userNumberFormat != null) {
                  text = userNumberFormat.format(displayValue.doubleValue());
               }
               addLabel(x, y, 1, 1, " " + text + " ", whole.getBGColor(), whole.getColor());
               x++;
               addLabel(x, y, 1, 1, " " + application.system("Pd") + " ", whole.getBGColor(), whole.getColor());
               x++;
            } else {
               x += 2;
            }
         }
      }
      return x;
   }

   /**
    * Add number cell part.
    *
    * @param x0 - x0
    * @param y the y
    * @param show the show
    * @param entry the entry
    * @param forJobsOnly the for jobs only
    * @param row the row
    * @param columnName the column name
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param whole the whole
    * @param columns the columns
    * @param decimalHours the decimal hours
    * @param unit the unit
    */
   private int addNumberCell(final int x0, final int y, boolean show, final DependentTimePeriod entry,
      final boolean forJobsOnly, final RowDocument row, final String columnName, final boolean modify, final int d,
      final String key, final DependentTimePeriod whole, final int columns, final boolean decimalHours, final String unit) {
      int x = x0;
      final Document document = getDocument();
      String fieldName = "";
      String stringValue = "";
      // Only hour-based job entries with a time mode other than 2 have an assessable or normalized
      // time. For all others, stringValue stays empty.
      if (entry.getMode() == 0 && entry.getTimeMode() != 2 && entry.getType() == TTType.JOB) {
         Value fieldValue = whole.getAssessableTime();
         if (columnName.equals("NormalizedTime")) {
            fieldValue = whole.getNormalizedTime();
         }
         if (!fieldValue.isNull()) {
            final TimePeriod temp = new TimePeriod();
            temp.setTimeInHours(fieldValue.doubleValue());
            // The time is shown as hours and minutes, or as industrial (decimal) hours with two
            // places in the user's number format.
            if (!decimalHours) {
               stringValue = temp.getDuration().hoursString();
            } else {
               stringValue = StringUtils.formatDuration(fieldValue.doubleValue(), 2, DurationDisplayStyle.INDUSTRIAL,
                  userNumberFormat);
            }
         }
         if (improvedView) {
            row.addValue(columnName, stringValue);
         }
         if (oldstyle) {
            // fieldName is set only here. The editable component below is created only in this
            // same job branch, so it never gets an empty name.
            fieldName = "Field_" + columnName + "_" + d + "_" + key;
            if (document.hasValue(fieldName)) {
               document.setValue(fieldName, stringValue);
            } else {
               document.addValue(fieldName, new Value(stringValue), false);
            }
         }
      }
      if (oldstyle) {
         if (entry.getMode() == 0 && entry.getTimeMode() != 2 && entry.getType() == TTType.JOB) {
            if (isFieldUserEnabled(columnName) && modify) {
               if (show) {
                  final ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
                  ((FieldComponent) component).setTextColumns(columns);
               }
            } else {
               if (show) {
                  addLabel(x, y, 1, 1, stringValue, whole.getBGColor(), whole.getColor());
               }
            }
         } else {
            if (show) {
               addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
            }
         }
         // The unit label and its extra column are added only when a unit is given. Non-job cells
         // show an empty unit label to keep the width.
         if (show) {
            if (unit != null) {
               x++;
               if (entry.getTimeMode() != 2 && entry.getType() == TTType.JOB) {
                  addLabel(x, y, 1, 1, " " + unit + " ", whole.getBGColor(), whole.getColor());
               } else {
                  addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
               }
               x++;
            }
         }
      }
      return x;
   }

   /**
    * Add Job/what part.
    *
    * @param entry the entry
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param x0 - x0
    * @param y the y
    * @param whole the whole
    * @param config the config
    * @param row the row
    */
   private int addName(final DependentTimePeriod entry, final boolean modify, final int d, final String key, final int x0,
      final int y, final DependentTimePeriod whole, final TimeTracker config, final RowDocument row) {
      final Document document = getDocument();
      // Order matters: the half-day name comes first, then the fixed captions for hidden and
      // come-and-leave entries, and job entries last take the job caption over all of these.
      final String name = checkHalfDayModeName(entry);
      String fieldName = "";
      Value value = new Value(captionTT(name, application));

      if (entry.getType() == TTType.CUSTOM && entry.getName().startsWith("Existence")) {
         value = new Value(captionTT("Hidden", application));
      } else if (entry.getType() == TTType.PRESENCE && entry.getName().equals("Present")) {
         value = new Value(captionTT("ComeAndLeave", application));
      }
      if (entry.getType() == TTType.JOB) {
         value = new Value(getJobCaption(entry.getName()));
      }
      int x = x0;
      if (oldstyle) {
         fieldName = "Field_What_" + d + "_" + key;
         ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
         component.setWidth("" + config.getJobBoxWidth());
         ((FieldComponent) component).setDropDownWidth(config.getJobDropWidth());
         // The field is created empty once and filled below with setValue on every rebuild.
         if (!document.hasValue(fieldName)) {
            document.addValue(fieldName, new Value(""), false);
         }
         if (occupationExpanded && updateOccupation) {
            document.setProperty(fieldName, "OnConfirm", new Value("actionEvent:OnConfirm_" + d + "_" + key));
         }
         // Open entries get a read-only label in place of the field, but still go through the same
         // property and colour setup.
         if (entry.isOpen()) {
            component = createViewComponent((byte) 1, fieldName, x, y, 1, 1);
            final LabelComponent lc = (LabelComponent) component;
            lc.setCaption(value.stringValue());
         }
         document.setProperty(fieldName, "Collection", getSelectionName(d));

         document.setProperty(fieldName, "AutoTranslate", false);
         document.setValue(fieldName, value);
         component.setOpaque(false);
         if (whole.getBGColor() != null) {
            component.setOpaque(true);
            component.setBackgroundColor(Value.create(whole.getBGColor()));
         }
         if (whole.getColor() != null) {
            component.setForegroundColor(Value.create(whole.getColor()));
         }
         // Half-day (mode 1) and full-day (mode 2) entries cannot switch their job. Whenever
         // changing is not allowed, the field is swapped for a label showing its current value.
         final boolean allowChangeOfJob = (entry.getMode() != 1 && entry.getMode() != 2);
         if (!isFieldUserEnabled("Job") || !modify || !allowChangeJobs || !allowChangeOfJob) {
            removeComponent(component, null);
            addLabel(x, y, 1, 1, document.stringValue(fieldName), whole.getBGColor(), whole.getColor());
         }
         x++;
      }
      if (improvedView) {
         row.addValue("What", value);
         if (entry.isOpen()) {
            row.setEnabled("What", false);
         }
      }
      return x;
   }

   /**
    * For half-day entries (mode 1), sickness, accident, holiday and spare-time compensation map to
    * their half-day types. Any other name, or any other mode, is returned unchanged.
    */
   public static String checkHalfDayModeName(final DependentTimePeriod entry) {
      String name = entry.getName();
      if (entry.getMode() == 1) {
         if (name.equals(WorkingTimeType.SICKNESS.toString())) {
            name = WorkingTimeType.HALF_SICKNESS.toString();
         } else if (name.equals(WorkingTimeType.ACCIDENT.toString())) {
            name = WorkingTimeType.HALF_ACCIDENT.toString();
         } else if (name.equals(WorkingTimeType.HOLIDAY.toString())) {
            name = WorkingTimeType.HALF_VACATION.toString();
         } else if (name.equals(WorkingTimeType.SPARE_TIME_COMPENSATION.toString())) {
            name = WorkingTimeType.HALF_SPARE_TIME_COMPENSATION.toString();
         }
      }
      return name;
   }

   /**
    * Add delete button.
    *
    * @param entry the entry
    * @param modify true, if widget is to be editable, else false
    * @param d the d
    * @param key the key
    * @param x0 - x0
    * @param y the y
    * @param whole the whole
    * @param enableDelete the enable delete
    * @param e the e
    * @param row the row
    */
   private int addDeleteButton(final DependentTimePeriod entry, final boolean modify, final int d, final String key,
      final int x0, final int y, final DependentTimePeriod whole, final boolean enableDelete, final int e, final Document row) {
      if (!oldstyle) {
         return x0;
      }
      int x = x0;
      // The button and its action both use the suffix d_e, so the action handler can identify the
      // day and entry. Entries with time mode 1 get no delete button.
      if (isFieldUserEnabled("Delete") && enableDelete && entry.getTimeMode() != 1) {
         final ViewComponent component = createViewComponent((byte) 2, "Button_Delete_" + d + "_" + e, x, y, 1, 1);
         component.setOpaque(false);
         ((LabelComponent) component).setToolTip(captionTT("Delete entry", application));
         if (whole.getBGColor() != null) {
            component.setOpaque(true);
            component.setBackgroundColor(Value.create(whole.getBGColor()));
         }
         if (whole.getColor() != null) {
            component.setForegroundColor(Value.create(whole.getColor()));
         }
         ((LabelComponent) component).setImage("remove_b1_lightgray_22.gif");
         ((ButtonComponent) component).setOnAction("actionEvent:RequestDelete_" + d + "_" + e);
      } else {
         addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
      }
      // The delete column always takes one cell, either as a button or as an empty label.
      x++;
      return x;
   }

   private int addDuration(final DependentTimePeriod entry, final boolean modify, final int d, final String key,
      final int x0, final int y, final DependentTimePeriod whole, final boolean enableDecimalHours, final Document row) {
      final Document document = getDocument();
      String durationString = "";
      int x = x0;
      if (!enableDecimalHours) {
         durationString = whole.getDuration(false).hoursString();
      } else {
         // A missing industrial-hours value is shown as 0.
         final Double hoursDbl = whole.getIndustrialHours();
         double hours = 0.0;
         if (hoursDbl != null) {
            hours = hoursDbl.doubleValue();
         }
         durationString = StringUtils.formatDuration(hours, 2, DurationDisplayStyle.INDUSTRIAL, userNumberFormat);
      }
      if (improvedView) {
         // Only the first entry that writes "Time" to a row sets it. Later entries for the same
         // row leave it as it is.
         if (entry.getTimeMode() != 2 && !row.has("Time")) {
            row.addValue("Time", entry instanceof EmptyPeriod ? new Value((byte) 0) : new Value(durationString));
            row.setProperty("Time", "Enabled", modify);
         }
      }
      if (oldstyle) {
         String fieldName = "";
         if (entry.getTimeMode() != 2) {
            fieldName = "Field_Time_" + d + "_" + key;
            // Only hour-based entries (mode 0) get an editable duration. Mode 1 shows "1/2" and
            // other modes show "1", with the unit "d" instead of "h".
            if (entry.getMode() == 0) {
               if (document.hasValue(fieldName)) {
                  document.setValue(fieldName, durationString);
               } else {
                  document.addValue(fieldName, new Value(durationString), false);
               }
               if (isFieldUserEnabled("Time") && modify) {
                  final ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
                  ((FieldComponent) component).setTextColumns(5);
               } else {
                  addLabel(x, y, 1, 1, durationString, whole.getBGColor(), whole.getColor());
               }
            } else if (entry.getMode() == 1) {
               addLabel(x, y, 1, 1, "1/2", whole.getBGColor(), whole.getColor());
            } else {
               addLabel(x, y, 1, 1, "1", whole.getBGColor(), whole.getColor());
            }
         } else {
            addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
         }
         // The old layout always takes two columns here, duration and unit, whatever the mode.
         x++;
         if (entry.getTimeMode() != 2) {
            if (entry.getMode() == 0) {
               addLabel(x, y, 1, 1, " " + application.system("h") + " ", whole.getBGColor(), whole.getColor());
            } else {
               addLabel(x, y, 1, 1, " " + application.system("d") + " ", whole.getBGColor(), whole.getColor());
            }
         } else {
            addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
         }
         x++;
      }
      return x;
   }

   private int addFromTo(final DependentTimePeriod entry, final boolean modify, final int d, final String key, final int x0,
      final int y, final DependentTimePeriod whole, final TimePeriod period, final Document row) {
      final Document document = getDocument();
      // period.toString() must contain "-". The text before the first "-" is the start and the
      // rest is the end. Without a "-", substring(0, -1) throws.
      final String totalTime = period.toString();
      String endTime = totalTime.substring(totalTime.indexOf("-") + 1);
      String startTime = totalTime.substring(0, totalTime.indexOf("-"));
      int x = x0;
      if (improvedView) {
         // Start and End are seeded once per row, so a later entry in the same row only overwrites
         // the side its time mode allows.
         if (!row.hasValue("Start") && !row.hasValue("End")) {
            row.addValue("Start", new Value((byte) 0));
            row.addValue("End", new Value((byte) 0));
         }
         if (!(entry instanceof EmptyPeriod)) {
            if (!entry.isHoursOnly()) {
               // Time mode 1 leaves the start open and time mode 2 leaves the end open. Hours-only
               // entries disable both cells instead.
               if (entry.getTimeMode() != 1) {
                  row.setValue("Start", new Value(startTime));
               }
               if (entry.getTimeMode() != 2) {
                  row.setValue("End", new Value(endTime));
               }
            } else {
               row.setProperty("Start", "Enabled", false);
               row.setProperty("End", "Enabled", false);
            }
         }
      }
      if (oldstyle) {
         String fieldName = "";
         // The start value is stored in the document even when addFromTo is off. Only the visible
         // widget depends on addFromTo.
         if (!entry.isHoursOnly() && entry.getTimeMode() != 1) {
            fieldName = "Field_Start_" + d + "_" + key;
            if (document.hasValue(fieldName)) {
               document.setValue(fieldName, startTime);
            } else {
               document.addValue(fieldName, new Value(startTime), false);
            }
            if (addFromTo) {
               if (isFieldUserEnabled("Time") && modify) {
                  ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  ((FieldComponent) component).setTextColumns(5);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
               } else {
                  addLabel(x, y, 1, 1, startTime, whole.getBGColor(), whole.getColor());
               }
               x++;
            }
         } else {
            x++;
         }
         if (addFromTo) {
            // The " - " and " = " separators appear only for complete from-to entries (time mode
            // 0, not hours-only).
            if (!entry.isHoursOnly() && entry.getTimeMode() == 0) {
               addLabel(x, y, 1, 1, " - ", whole.getBGColor(), whole.getColor());
            } else {
               addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
            }
            x++;
         }

         if (!entry.isHoursOnly() && entry.getTimeMode() != 2) {
            fieldName = "Field_End_" + d + "_" + key;
            if (document.hasValue(fieldName)) {
               document.setValue(fieldName, endTime);
            } else {
               document.addValue(fieldName, new Value(endTime), false);
            }
            if (addFromTo) {
               if (isFieldUserEnabled("Time") && modify) {
                  final ViewComponent component = createViewComponent((byte) 3, fieldName, x, y, 1, 1);
                  ((FieldComponent) component).setTextColumns(5);
                  component.setOpaque(false);
                  if (whole.getBGColor() != null) {
                     component.setOpaque(true);
                     component.setBackgroundColor(Value.create(whole.getBGColor()));
                  }
                  if (whole.getColor() != null) {
                     component.setForegroundColor(Value.create(whole.getColor()));
                  }
               } else {
                  addLabel(x, y, 1, 1, endTime, whole.getBGColor(), whole.getColor());
               }
            }
         } else {
            addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
         }
         if (addFromTo) {
            x++;
            if (!entry.isHoursOnly() && entry.getTimeMode() == 0) {
               addLabel(x, y, 1, 1, " = ", whole.getBGColor(), whole.getColor());
            } else {
               addLabel(x, y, 1, 1, "", whole.getBGColor(), whole.getColor());
            }
            x++;
         }
      }
      return x;
   }

}
