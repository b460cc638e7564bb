package de.norvovex.entity.entities;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * The members and the representing employee of a unit at one moment, apart from the document.
 * Two snapshots of one unit are equal.
 */
public class UnitSnapshot {

	private final DocumentLink unit;
	/**
	 * Stays empty, never null, when the unit has no UnitMembers.
	 */
	private final List<EmployeeLink> members = new ArrayList<EmployeeLink>();
	private final EmployeeLink representingEmployee;

	UnitSnapshot( Document document ) {
		this.unit = document.createDocumentLink();
		if( document.hasValue( "UnitMembers" ) ) {
			for( Value member : document.collectionValue( "UnitMembers" ) ) {
				members.add( new EmployeeLink( member.documentLinkValue() ) );
			}
		}
		// A field that is present but holds a null value counts as no representing employee, the
		// same as a missing field.
		boolean represented = document.hasValue( "RepresentingEmployee" ) && !document.getValue( "RepresentingEmployee" ).isNull();
		this.representingEmployee = represented ? new EmployeeLink( document.documentLinkValue( "RepresentingEmployee" ) ) : null;
	}

	@Override
	public boolean equals( Object other ) {
		// Equality uses the unit link alone, so snapshots taken at different times are equal even
		// when their members differ. hashCode must stay in step.
		return other instanceof UnitSnapshot && unit.equals( ( (UnitSnapshot) other ).unit );
	}

	/** The employees of the unit's UnitMembers. */
	public List<EmployeeLink> getMembers() {
		return members;
	}

	/** The employee planned for the unit as a whole; null if none. */
	public EmployeeLink getRepresentingEmployee() {
		return representingEmployee;
	}

	@Override
	public int hashCode() {
		return unit.hashCode();
	}
}
