package de.norvovex.projectPlanning;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.gantt.impl.SimpleGanttConfiguration;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.projectPlanning.config.EntityUtils;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The dialog showing the gantt chart of a planned project: a row for each of its projects,
 * processes and milestones (in the order of its configuration) from its planned begin to its
 * planned end, recorded in the dialog's document as Row_{n}, Row_{n}_Begin and Row_{n}_End, not
 * drawn. It is opened from a planning view, which lays itself out anew when the dialog is closed;
 * the entries changed in the view (changedEntities) are shown as the view holds them.
 */
public class GanttDialog extends View implements de.norvovex.gantt.dialog.GanttDialog {

	private final ProjectTimingViewListener caller;

	private final Project project;

	private final Date start;

	private final Comparator<Entity> comparator;

	/**
	 * The chart of the project from the start (null: all its entries); the caller (null for none)
	 * is the planning view it was opened from. The rows follow the order of a plain configuration
	 * (SimpleGanttConfiguration); whether the timings may be changed in the chart (editable) is the
	 * drawing's, which the dialog leaves to the host.
	 */
	public GanttDialog( Projectile projectile, ProjectTimingViewListener caller, Project project, GanttConfiguration configuration,
		Set<Entity> changedEntities, Date start, boolean editable ) {
		super( projectile.getApplication() );
		this.caller = caller;
		this.project = project;
		this.start = start;
		// Any other configuration leaves the comparator null, and the rows stay in the order
		// flatten gives.
		this.comparator = configuration instanceof SimpleGanttConfiguration ? ( (SimpleGanttConfiguration) configuration ).getComparator() : null;
		setCaption( application.getCaption( "ProjectPlanning", "Gantt" ) + " " + project );
		// The rows are recorded when the dialog is built, so its document holds them before it is
		// first shown.
		updateImage();
	}

	/**
	 * Orders the entries of a chart as the project document lists them in its Subprojects, Jobs and
	 * Milestones (a process by its first job); entries it does not list come last.
	 */
	public static Comparator<Entity> createEntityComparator( Document projectDocument, Application application ) {
		// One list for all three fields, Subprojects first, then Jobs, then Milestones; an entry's
		// rank is its position in it.
		List<DocumentLink> order = new ArrayList<>();
		for( String field : new String[] { "Subprojects", "Jobs", "Milestones" } ) {
			if( projectDocument.hasValue( field ) ) {
				for( Value link : projectDocument.collectionValue( field ) ) {
					order.add( link.documentLinkValue() );
				}
			}
		}
		return Comparator.comparingInt( entity -> {
			// A process with no jobs is looked up as itself.
			Entity listed = entity.getEntityType() == EntityType.PROCESS && ( (Process) entity ).getJobs().size() > 0
				? ( (Process) entity ).getJobs().get( 0 ) : entity;
			int index = listed instanceof DocumentBasedEntity
				? order.indexOf( ( (DocumentBasedEntity) listed ).getDocument().createDocumentLink() ) : -1;
			// Unlisted entries rank last; comparingInt compares without subtracting, so MAX_VALUE
			// does not overflow, and the stable sort keeps unlisted entries in flatten order.
			// Example: with order [A, B], rows C, B, A sort to B, A, C.
			return index < 0 ? Integer.MAX_VALUE : index;
		} );
	}

	/**
	 * A plain chart configuration, once the planning document of the link (a ProjectPlanning
	 * document of the clients) is found; throws when there is none. The chart reads nothing of the
	 * document: its rows' order is the comparator the caller sets.
	 */
	public static SimpleGanttConfiguration createGanttConfig( DocumentLink configLink, Application application ) throws DatastoreException {
		application.load( configLink );
		return new SimpleGanttConfiguration();
	}

	/** Closes the dialog; the planning view it was opened from lays itself out anew. */
	@Override
	public void close() {
		// The dialog closes before the caller lays itself out anew.
		super.close();
		if( caller != null ) {
			caller.installAll( null );
		}
	}

	/** Records the rows of the chart anew: the project's entries by name with their planned begin and end. */
	@Override
	public void updateImage() {
		Document document = getDocument();
		// Cleared first, so rows of an earlier recording do not remain.
		document.clear();
		FlatListConfiguration entries = new FlatListConfiguration();
		entries.addProjects();
		entries.addProcesses();
		entries.addMilestones();
		entries.setIncludeProjects( true );
		entries.setIncludeDeadlines( false );
		List<Entity> rows = new ArrayList<>( project.flatten( entries ) );
		if( comparator != null ) {
			rows.sort( comparator );
		}
		int row = 0;
		for( Entity entity : rows ) {
			// No planning columns are given for reading the planned dates.
			Value begin = EntityUtils.getValue( entity, "BeginDatePlanning", null );
			// A milestone ends where it begins.
			Value end = entity.getEntityType() == EntityType.MILESTONE ? begin : EntityUtils.getValue( entity, "EndDatePlanning", null );
			// Entries ending before the start are skipped; an entry with no end is always kept.
			// The row number advances only for recorded rows, so the numbering has no gaps: three
			// entries with the middle one skipped give Row_0 and Row_1.
			if( start != null && !end.isNull() && end.dateValue().getTime().before( start ) ) {
				continue;
			}
			document.addValue( "Row_" + row, new Value( entity instanceof DocumentBasedEntity
				? ( (DocumentBasedEntity) entity ).getDocument().getDisplayName() : String.valueOf( entity ) ) );
			document.addValue( "Row_" + row + "_Begin", begin );
			document.addValue( "Row_" + row + "_End", end );
			row++;
		}
		redisplay();
	}
}
