package de.norvovex.projectPlanning;

import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.gui.ViewComponent;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.column.PlanningColumns;
import de.norvovex.projectPlanning.config.EntityUtils;

/**
 * A column of the planning table showing a field of the entries (type 3), read and written through
 * EntityUtils. A row whose entry has no such field shows an empty cell. A column may be read only,
 * and a date column is locked in the time planning (view mode 1), where the planned times set the
 * dates.
 */
public class FieldColumn extends PlanViewColumn {

	private final String field;

	private boolean readOnly;

	private final boolean lockedInTimePlanning;

	/** The width the field is shown in; null for the layout's own. */
	private String size;

	public FieldColumn( String field ) {
		this( field, false );
	}

	/** A column of the field; lockedInTimePlanning for a date the time planning sets. */
	public FieldColumn( String field, boolean lockedInTimePlanning ) {
		// The field's name is its caption as well.
		this( field, field, lockedInTimePlanning );
	}

	/** A column of the field headed by the caption of the planning. */
	protected FieldColumn( String field, String caption, boolean lockedInTimePlanning ) {
		// Type 3 marks a field column.
		super( (byte) 3, caption );
		this.field = field;
		this.lockedInTimePlanning = lockedInTimePlanning;
	}

	/** Whether the row of the entity has no such field; a new row (no entity) has every field. */
	@Override
	public boolean getAbsent( Entity entity, boolean firstOfGroup ) {
		// A new row (null entity) is never absent, so every field can be typed into it.
		return entity != null && !EntityUtils.isSupported( entity.getEntityType(), this );
	}

	public String getField() {
		return field;
	}

	/** The entity's value as shown in a read only cell: a link by its document's caption. */
	public String getLocalizedValue( Entity entity, PlanningColumns planningColumns ) {
		Value value = getValue( entity, planningColumns );
		// A null value shows as an empty string.
		if( value.isNull() ) {
			return "";
		}
		if( value.getType() == Value.DOCUMENT_LINK ) {
			// A link shows the caption of the linked document, not the link itself.
			return Server.getServer().getApplication().getCaption( value.documentLinkValue() );
		}
		return value.stringValue();
	}

	/**
	 * Whether the field may not be changed in the row: in the time planning (view mode 1) a date of
	 * a job or process, which its planned times set, unless the values are only read back (reading).
	 */
	public boolean getLocked( Entity entity, boolean firstOfGroup, byte viewMode, boolean reading ) {
		// Only jobs and processes lock; projects and milestones stay editable. When reading,
		// nothing locks.
		return lockedInTimePlanning && viewMode == 1 && !reading && entity != null
			&& ( entity.getEntityType() == EntityType.JOB || entity.getEntityType() == EntityType.PROCESS );
	}

	public Value getValue( Entity entity, PlanningColumns planningColumns ) {
		return EntityUtils.getValue( entity, field, planningColumns );
	}

	/** Whether the row of the entity shows the value as text only. */
	public boolean isReadOnly( Entity entity, boolean firstOfGroup ) {
		// The same for every row; entity and firstOfGroup are not consulted.
		return readOnly;
	}

	/** The value a new row starts with: an empty one of the field's type in the jobs. */
	public Value newValue() {
		DocumentTemplate job = Templates.getTemplate( "Job" );
		// With no "Job" template, or no such field in it, the value has no type.
		return job != null && job.hasValue( field ) ? new Value( job.getType( field ) ) : new Value();
	}

	public void setReadOnly( boolean readOnly ) {
		this.readOnly = readOnly;
	}

	public void setSize( String size ) {
		this.size = size;
	}

	public void setValue( DocumentEntityFactory entityFactory, Entity entity, Value value, PlanningColumns planningColumns ) {
		// The entity is taken as stored already.
		setValue( entityFactory, entity, value, planningColumns, false );
	}

	/** Sets the entity's field; newEntity for an entry not stored yet. */
	public void setValue( DocumentEntityFactory entityFactory, Entity entity, Value value, PlanningColumns planningColumns,
		boolean newEntity ) {
		EntityUtils.setValue( entityFactory, entity, field, value, planningColumns, newEntity );
	}

	/** Gives the component showing the field the column's width. */
	public void tuneComponent( ViewComponent component, Document document ) {
		// A null size leaves the component's width untouched.
		if( size != null ) {
			component.setWidth( size );
		}
	}
}
