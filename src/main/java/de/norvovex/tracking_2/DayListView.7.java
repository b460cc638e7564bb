package de.norvovex.tracking_2;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.gui5.DayList;
import java.util.Collection;

public class DayListView extends View implements TimeTrackerConstants, TimeTrackerDayListViewAdapter{

	private boolean showDays=false;
	private boolean customerExpanded=false;
	private boolean locationExpanded=false;
	private boolean occupationExpanded=false;
	private boolean presetOccupation=false;
	private boolean onlyOccupationsUsedInProject=true;
	private boolean contractExpanded=false;
	private boolean costUnitExpanded=false;
	private boolean allSubOccupations=false;
	
	private boolean showNoteFirst=false;
	
	private boolean showInternalNoteField=false;
	private boolean showInternalNoteFirst=false;
	private boolean addFromTo=false;
	
	private boolean internalNoteExpanded=true;

	// Placeholder period without any time, marking an empty entry line
	private class EmptyPeriod extends DependentTimePeriod{
		public EmptyPeriod( DateTime emptyDate ){
			super( emptyDate, null, null, Double.valueOf( 0 ), TTType.JOB, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, Integer.valueOf( 0 ), null, null, (byte) 0, null, Double.valueOf( 0 ), false, null );
		}
	}
}
