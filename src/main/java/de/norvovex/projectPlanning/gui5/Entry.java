package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import de.norvovex.figures.AbstractFigure;
import de.norvovex.pmkernel.Entity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A row of the project planning tree (Gui5ProjectPlanning): a project, a process, a job or a
 * milestone. It shows the document of its entity and holds the values of the row that are not
 * stored (start and end as the chart shows them, the predecessors, the planned time, ...) in a
 * document of its own. Every change of a value is handed to the planning (afterSet), which keeps
 * the tree, the timings and the undo history in step.
 */
public abstract class Entry extends View {

	/** The template of the documents that hold the values of a row which are not stored. */
	static final String ROW_TEMPLATE = "ProjectPlanningEntry";

	/**
	 * Receives every change of the row (afterSet, setPredecessor) and knows whether the row is in
	 * the tree.
	 */
	protected final Gui5ProjectPlanning planning;

	protected Entity entity;

	/** The values of the row which are not stored. */
	private final Document nonPersistentDocument;

	/** Whether a new start moves the end along, so the length stays. */
	private boolean autoMove = true;

	protected Entry( Document document, Gui5ProjectPlanning planning ) {
		super( document );
		this.planning = planning;

		// One such document per row; it is never stored.
		nonPersistentDocument = new Document( document.getApplication(), ROW_TEMPLATE );
		nonPersistentDocument.addValue( "type", Value.STRING );
		nonPersistentDocument.addValue( "link", Value.STRING );
		// Added only when the document lacks Number. getHolder prefers this document, so adding it
		// otherwise would hide the stored number.
		if ( !document.has( "Number" ) ) {
			nonPersistentDocument.addValue( "Number", Value.STRING );
		}
		nonPersistentDocument.addValue( "start", Value.DATE );
		nonPersistentDocument.addValue( "end", Value.DATE );
		nonPersistentDocument.addValue( "duration", Value.INTEGER );
		nonPersistentDocument.addValue( "pre", Value.STRING );
		nonPersistentDocument.addValue( "preIdx", Value.INTEGER );
		nonPersistentDocument.addValue( "planned", Value.NUMBER );
		// The planned time is a number, but it is shown as a duration.
		nonPersistentDocument.setProperty( "planned", "SubType", "DURATION" );
		nonPersistentDocument.addValue( "gantt", Value.STRING );
		nonPersistentDocument.addValue( "periods", Value.STRING );

		// createEntity runs inside this constructor, before the subclass's field initializers. A
		// subclass field with an initializer would overwrite what createEntity set. readValues
		// needs the start and end fields of the subclass.
		entity = createEntity( document );
		readValues();
	}

	/**
	 * Adds a value of the row that is not stored, the value given; an existing one is replaced.
	 */
	public void addSpecialField( String name, Value value ) {
		nonPersistentDocument.addValue( name, value );
		// Adding a field does not count as a change of the row.
		nonPersistentDocument.getValue( name ).setUnchanged();
	}

	/**
	 * Adds an empty value of the row that is not stored, of the type; an existing one is replaced.
	 */
	public void addSpecialField( String name, byte type ) {
		addSpecialField( name, new Value( type ) );
	}

	/** The entity the row shows. */
	public Entity getEntity() {
		return entity;
	}

	/** The end of the row. */
	public Value getEnd() {
		return getFieldValue( "end" );
	}

	/** The field of the document that holds the end of the row. */
	public abstract String getEndField();

	/** The property of the field, from the document that holds the field; null without one. */
	public Value getFieldProperty( String field, String name ) {
		return getHolder( field ).getProperty( field, name );
	}

	/** The fields of the row: those of the document, then those that are not stored. */
	public List<String> getFieldNames() {
		// Fields of the document come first. A name held by both documents is listed once.
		List<String> names = new ArrayList<>( getDocument().names() );
		for ( String name : nonPersistentDocument.names() ) {
			if ( !names.contains( name ) ) {
				names.add( name );
			}
		}
		return names;
	}

	/**
	 * The value of the field of the row. Start and end are those of the document when it holds
	 * them, each given as a value of its own, so that changing the date read leaves the row as it
	 * is; the duration is counted in working days from start to end while it is not given.
	 */
	@Override
	public Value getFieldValue( String field ) {
		if ( "start".equals( field ) || "end".equals( field ) ) {
			String documentField = "start".equals( field ) ? getStartField() : getEndField();
			return new Value( getDocument().has( documentField ) ? getDocument().getValue( documentField )
					: nonPersistentDocument.getValue( field ) );
		}
		if ( "duration".equals( field ) && nonPersistentDocument.getValue( field ).isNull() ) {
			// Only computed while no duration is set, e.g. Monday to Friday of one week gives 5.
			return new Value( countWorkingDays( getFieldValue( "start" ), getFieldValue( "end" ) ) );
		}
		if ( "planned".equals( field ) && nonPersistentDocument.getValue( field ).isNull() ) {
			// Fills the empty value, so the read below finds it.
			loadPlanned();
		}
		// The colour of the bar is read once the row is in the tree.
		if ( "gantt".equals( field ) && nonPersistentDocument.getValue( field ).isNull() && getRef() != null
				&& planning.getEntryView( getRef() ) == this ) {
			String color = planning.getColor( getRef() );
			if ( color != null ) {
				set( field, new Value( color ) );
			}
		}
		return getHolder( field ).getValue( field );
	}

	/** The values of the row that are not stored. */
	public Document getNonPersistentDocument() {
		return nonPersistentDocument;
	}

	/** Reads the detail plan of the row anew; only jobs are planned in detail. */
	public void getPlannings() {
	}

	/** The start of the row. */
	public Value getStart() {
		return getFieldValue( "start" );
	}

	/** The field of the document that holds the start of the row. */
	public abstract String getStartField();

	/** Whether the row has changes to store: a new row, or a document with changed values. */
	public boolean hasChanged() {
		return getDocument().getChangeState().notPersistent() || getDocument().needSave();
	}

	/** Whether the row has the field, stored or not. */
	public boolean hasField( String field ) {
		return nonPersistentDocument.has( field ) || getDocument().has( field );
	}

	/**
	 * Gives a configured column the row lacks its first value; the value stays empty unless the
	 * kind of row knows better.
	 */
	public void initializeSpecialField( String field, Byte type ) {
		nonPersistentDocument.getValue( field ).setUnchanged();
	}

	/** Whether the field can be edited: by its property "Enabled" in the document holding it. */
	@Override
	public boolean isFieldEnabled( String field ) {
		// Start and end are checked on the document field when the document holds one, else on the
		// row's own value.
		if ( "start".equals( field ) && getDocument().has( getStartField() ) ) {
			field = getStartField();
		}
		else if ( "end".equals( field ) && getDocument().has( getEndField() ) ) {
			field = getEndField();
		}
		else if ( "duration".equals( field ) ) {
			// The duration can only be edited when both of its ends can.
			return isFieldEnabled( "start" ) && isFieldEnabled( "end" );
		}
		Value enabled = getHolder( field ).getProperty( field, "Enabled" );
		// Without a property, or with a null one, the field counts as enabled.
		return enabled == null || enabled.isNull() || enabled.booleanValue();
	}

	/**
	 * Moves the detail plan of the row along with a new start or end; the new end when the plan
	 * needed one, else null. Only jobs are planned in detail.
	 */
	public Value moveWithPlannings( String field, Value oldDate, Value newDate ) {
		return null;
	}

	/** Shows the row anew after the display of the planning changed (periodic or Gantt). */
	public void redisplayEntry() {
		set( "gantt", new Value( Value.STRING ) );
		if ( planning.isPeriodicMode() ) {
			sendPeriods();
		}
		else {
			set( "periods", new Value( Value.STRING ) );
		}
	}

	/** Reads the row anew from its document: the entity and the values derived from it. */
	public void reloadEntry() {
		entity = createEntity( getDocument() );
		readValues();
		redisplayEntry();
	}

	/** Puts the planned time of the row by period into its value "periods"; only jobs have one. */
	public void sendPeriods() {
	}

	/** Whether a new start moves the end along, so that the length of the row stays. */
	public void setAutoMove( boolean autoMove ) {
		this.autoMove = autoMove;
	}

	/** Shows the entity, e.g. the one of a new document that replaced the row's. */
	public void setEntity( Entity entity ) {
		this.entity = entity;
	}

	/**
	 * Sets the value of the field of the row; an unchanged value is ignored. A new start moves the
	 * end along while auto move is on, new predecessors become the timings of the row, and every
	 * change is handed to the planning.
	 */
	@Override
	public void setFieldValue( String field, Value value ) {
		Value old = new Value( getFieldValue( field ) );
		// An equal value returns before anything is written or reported.
		if ( old.equals( value ) ) {
			return;
		}
		if ( "start".equals( field ) || "end".equals( field ) ) {
			String documentField = "start".equals( field ) ? getStartField() : getEndField();
			getDocument().setValue( documentField, value );
			// Written to both documents. Reads prefer the document field, and rows whose document
			// lacks it keep the value here.
			nonPersistentDocument.setValue( field, value );
			if ( "start".equals( field ) && autoMove && !old.isNull() && !value.isNull()
					&& isFieldEnabled( "end" ) && !getFieldValue( "end" ).isNull() ) {
				DateTime end = getFieldValue( "end" ).dateTimeValue();
				// The end moves by the same days, e.g. start 3rd to 5th moves end 10th to 12th.
				// The planning hears of the end before it hears of the start.
				end.add( Calendar.DATE, (int) old.dateTimeValue().daysUntil( value.dateTimeValue() ) );
				autoMove = false;
				setFieldValue( "end", new Value( end ) );
				autoMove = true;
			}
		}
		else {
			getHolder( field ).setValue( field, value );
		}
		if ( "pre".equals( field ) ) {
			// The predecessors become timings before the planning sees the change.
			planning.setPredecessor( this, value );
		}
		changed( field, value, old );
		// The row's own hook runs first, then the planning.
		planning.afterSet( this, field, value, old );
	}

	/** Marks the detail planned time when it differs from the estimated time; only jobs have one. */
	public void updatePlannedColor( boolean clear ) {
	}

	/** Sums the planned time of the row anew; only jobs are planned in detail. */
	public void updatePlanned( boolean fromEntity, boolean changed ) {
	}

	/** Called after a value of the row changed, before the planning hears of it. */
	protected void changed( String field, Value value, Value old ) {
	}

	/** The entity of the document. */
	protected abstract Entity createEntity( Document document );

	/**
	 * Fills the planned time of the row while it is empty: once the row is in the tree, the sum of
	 * the rows below it; jobs read their detail plan.
	 */
	protected void loadPlanned() {
		// A row outside the tree has no children to sum and stays empty.
		if ( getRef() != null && planning.getEntryView( getRef() ) == this ) {
			set( "planned", planning.sumChildren( getRef(), "planned" ) );
		}
	}

	/** The number shown for the row. */
	protected Value getNumber() {
		return getDocument().getValue( "Number" );
	}

	/** The document that holds the field: the one of the values not stored, else the entity's. */
	private Document getHolder( String field ) {
		// A field held by both documents is read from and written to the one not stored.
		return nonPersistentDocument.has( field ) ? nonPersistentDocument : getDocument();
	}

	/** Takes the values of the row that derive from its document. */
	private void readValues() {
		Document document = getDocument();
		set( "type", new Value( getClass().getSimpleName().replace( "Entry", "" ).toLowerCase() ) );
		set( "link", new Value( document.getId() == null ? "" : document.createDocumentLink().toString() ) );
		if ( nonPersistentDocument.has( "Number" ) ) {
			set( "Number", getNumber() );
		}
		// Start and end are copied only from a document that holds them; otherwise the row keeps
		// its own.
		if ( document.has( getStartField() ) ) {
			set( "start", document.getValue( getStartField() ) );
		}
		if ( document.has( getEndField() ) ) {
			set( "end", document.getValue( getEndField() ) );
		}
	}

	/** Sets a value of the row that is not stored, as it is, not as a change. */
	protected void set( String field, Value value ) {
		nonPersistentDocument.setValue( field, value );
		// Bypasses setFieldValue, so nothing is reported to the planning and the value counts as
		// unchanged.
		nonPersistentDocument.getValue( field ).setUnchanged();
	}

	/** The days from start to end, both included, that are not Saturday or Sunday. */
	static int countWorkingDays( Value start, Value end ) {
		// A missing start or end gives 0.
		return start.isNull() || end.isNull() ? 0
				: AbstractFigure.workingDays( start.dateTimeValue().dateOnly(), end.dateTimeValue().dateOnly(), null, null );
	}
}
