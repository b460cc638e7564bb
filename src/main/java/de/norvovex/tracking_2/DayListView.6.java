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

}
