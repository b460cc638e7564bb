package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.document.MilestoneDocument;

/**
 * The row of a milestone in the project planning tree. A milestone is a day: its start is its
 * date, and its end follows the start.
 */
public class MilestoneEntry extends Entry {

	public MilestoneEntry( Document document, Gui5ProjectPlanning planning ) {
		super( document, planning );
	}

	@Override
	public String getEndField() {
		// Start and end read the same Date field, so a milestone always starts and ends on one
		// day.
		return "Date";
	}

	@Override
	public String getStartField() {
		return "Date";
	}

	/** The end follows the start, so it is never edited. */
	@Override
	public boolean isFieldEnabled( String field ) {
		// Only the end is locked here; every other field still needs the base class to allow it.
		return !"end".equals( field ) && super.isFieldEnabled( field );
	}

	/** The end follows the start, so a value for the end is ignored. */
	@Override
	public void setFieldValue( String field, Value value ) {
		if ( !"end".equals( field ) ) {
			super.setFieldValue( field, value );
		}
	}

	@Override
	protected Entity createEntity( Document document ) {
		return new MilestoneDocument( document );
	}
}
