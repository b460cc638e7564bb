package de.norvovex.projectPlanning.column;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.projectPlanning.FieldColumn;

/**
 * A field column of the planning described by a ProjectPlanningColumn document of the clients:
 * the field it shows, its caption, and for projects, processes, jobs and milestones each whether
 * it is shown (VisibleProject, ...) and may be changed (EditableProject, ...).
 */
public class PlanningColumn extends FieldColumn {

	private final Document column;

	public PlanningColumn( Document column ) {
		super( column.stringValue( "Field" ), caption( column ), false );
		this.column = column;
	}

	/** Absent as any field column, and in the rows of entries it is not shown for. */
	@Override
	public boolean getAbsent( Entity entity, boolean firstOfGroup ) {
		// With a null entity only FieldColumn decides; the type flags are not asked.
		return super.getAbsent( entity, firstOfGroup ) || entity != null && !isVisible( entity.getEntityType() );
	}

	/** Whether entries of the type may change the field. */
	public boolean isEditable( EntityType type ) {
		return flag( "Editable", type );
	}

	/** Read only in the rows of entries that may not change the field. */
	@Override
	public boolean isReadOnly( Entity entity, boolean firstOfGroup ) {
		// With a null entity only FieldColumn decides, as in getAbsent.
		return super.isReadOnly( entity, firstOfGroup ) || entity != null && !isEditable( entity.getEntityType() );
	}

	/** Whether entries of the type show the field. */
	public boolean isVisible( EntityType type ) {
		return flag( "Visible", type );
	}

	/** Gives the field of the view showing the column the column's caption. */
	public void tuneField( Document document, String fieldName ) {
		// The caption is read from the document on each call, so it follows a changed Caption or
		// Name.
		document.setProperty( fieldName, "Caption", new Value( caption( column ) ) );
	}

	private static String caption( Document column ) {
		// A null Caption falls back to Name. E.g. Name "Budget" with no Caption gives "Budget".
		return column.getValue( "Caption" ).isNull() ? column.stringValue( "Name" ) : column.stringValue( "Caption" );
	}

	/** The flag of the prefix for the type (VisibleJob); a process as a job, other types have none. */
	private boolean flag( String prefix, EntityType type ) {
		// Each of the four types reads its own flag, e.g. VisibleProcess for a process.
		String name = type == EntityType.PROJECT ? "Project" : type == EntityType.PROCESS ? "Process"
			: type == EntityType.MILESTONE ? "Milestone" : type == EntityType.JOB ? "Job" : null;
		// Any other type yields false, so such rows neither show nor change the field.
		return name != null && column.booleanValue( prefix + name );
	}
}
