package de.norvovex.projectPlanning;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

/**
 * A column of the table of the project planning view. Its type tells how a row shows it: 1 a button
 * opening the row's entry, 2 a button running the column's action on the row, 3 a field of the
 * entry (a FieldColumn).
 */
public class PlanViewColumn {

	private final byte type;

	private final LocalizedString caption;

	private final String action;

	private boolean visible = true;

	/** A column of the type (1 open, 2 action, 3 field) headed by the caption of the planning. */
	protected PlanViewColumn( byte type, String caption ) {
		// The action defaults to "Open".
		this( type, caption, "Open" );
	}

	/** A button column (type 2) running the action ("Open", "Delete") on the row it is pressed in. */
	public PlanViewColumn( byte type, String caption, String action ) {
		this.type = type;
		// The caption is looked up among the "ProjectPlanning" captions.
		this.caption = new LocalizedString( "ProjectPlanning", caption );
		this.action = action;
	}

	/** Whether the row of the entity shows an empty cell instead of the column; no column is absent. */
	public boolean getAbsent( Entity entity, boolean firstOfGroup ) {
		// FieldColumn overrides this for entries without its field.
		return false;
	}

	/** The action of a button column, sent with the row key before it. */
	public String getAction() {
		return action;
	}

	public LocalizedString getCaption() {
		return caption;
	}

	/** The icon of the button shown in the row of the entity: the icon of the entity's type. */
	public String getImage( Entity entity ) {
		// A new row (null entity) shows the job icon.
		EntityType type = entity == null ? EntityType.JOB : entity.getEntityType();
		if( type == EntityType.PROJECT ) {
			return "project_i1_16.gif";
		}
		if( type == EntityType.MILESTONE ) {
			return "milestone_i1_16.gif";
		}
		if( type == EntityType.PROCESS ) {
			return "process_i1_16.gif";
		}
		return "job_i1_16.gif";
	}

	/** The tooltip of the button: the column's caption. */
	public LocalizedString getToolTip() {
		return caption;
	}

	public byte getType() {
		return type;
	}

	public boolean getVisible() {
		return visible;
	}

	/** Whether the column shows a duration, in the duration format of the configuration. */
	public boolean isTimeColumn() {
		// Columns showing durations override this.
		return false;
	}

	public void setVisible( boolean visible ) {
		this.visible = visible;
	}
}
