package de.norvovex.projectPlanning.gui5;

import com.infodesire.bsm.api.document.SubType;
import com.infodesire.bsm.api.document.ValueType;
import com.infodesire.bsm.api.gui.FieldDescription;
import com.infodesire.v20.J;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.format.ValueBasedFormats;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.cgi.list.ColumnType;
import com.infodesire.v20.gui.cgi.list.EditorType;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.views.Gui5EnabledView;
import com.infodesire.v20.gui.gui5.views.TreeView;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.pojo.Pojos;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.calendar.Holiday;
import de.norvovex.gantt.Gantt;
import de.norvovex.gantt.chart.ProcessTimeLine;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Linkable;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.projectile.Projectile;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Gui5ProjectPlanning extends TreeView
{

	/**
	 * Refs.
	 */
	public static Gui5Ref REF = new Gui5Ref( "ProjectPlanning" );

	/**
	 * Timings, mapped by successor and predecessor ref.
	 */
	private Map<Gui5Ref, Map<Gui5Ref, Timing>> timings =
			new HashMap<Gui5Ref, Map<Gui5Ref, Timing>>();

	/**
	 * Removed timings.
	 */
	private Map<Gui5Ref, Map<Gui5Ref, Timing>> removedTimings =
			new HashMap<Gui5Ref, Map<Gui5Ref, Timing>>();

	/**
	 * Field in value list that can be ignored.
	 */
	private List<String> ignoreFields = new ArrayList<String>();

	/**
	 * Projectile instance.
	 */
	private Projectile projectile;

	/**
	 * Assigned Customization Document, if any
	 */
	private Document oldConfig;

	/**
	 * see setMode( byte )
	 */
	private byte saveMode = 0;

	private Set<String> specialFields = new HashSet<String>();

	/**
	 * Column config of the tree field.
	 */
	private SimpleColumnConfig columnConfig;

	/**
	 * One colored band in the chart; serialized to JSON for the client, with end left null for
	 * single-day zones and entry set only for absences tied to a row.
	 */
	class Zone
	{
		public Value start;
		public Value end;
		public String text;
		public String color;
		public String entry;

		@Override
		public String toString()
		{
			return Pojos.createJson( this ).toString();
		}
	}
}
