package de.norvovex.tracking_2;

import com.infodesire.v20.J;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.LocalizeableComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Duration;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.cache.ProjectHierarchyCache;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.project.Employee;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.UseAssessableTimeOptions;
import de.norvovex.tracking_2.gui5.DayList;
import de.norvovex.tracking_2.util.TTUtils;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter {

	static class ParsedDuration {

		private String userInput;

		private double duration;

		public void setUserInput( String userInput ) {
			this.userInput = userInput;
		}

		public void setMinutes( int minutes ) {
			this.duration = (double) minutes / 60.0;
		}

		public int getMinutes() {
			return (int) Value.round( duration * 60, 0 );
		}

		public double getDuration() {
			return this.duration;
		}

		public void setDuration( double duration ) {
			this.duration = duration;
		}

		public String getUserInput() {
			return this.userInput;
		}

	}

	/**
	 * Veraenderbarer Wahrheitswert, der eine lokale Aenderung anzeigt.
	 */
	private static class LocalChange {

		boolean changed = false;

		public void setValue( boolean changed ) {
			this.changed = changed;
		}

		public boolean booleanValue() {
			return this.changed;
		}

	}

	/**
	 * Map <Guid, Jobcaption>.
	 */
	protected Map<String, String> jobNames = new HashMap<String, String>();

	/**
	 * Map <Jobcaption, Guid>.
	 */
	protected Map<String, String> jobIds = new HashMap<String, String>();

	/**
	 * These are the number of empty input rows. They change in steps of ADD_NEW_FIELD_COUNT and
	 * never go below 0.
	 */
	private int NEW_FIELD_COUNT = 6;

}
