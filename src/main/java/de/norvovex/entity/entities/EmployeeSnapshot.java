package de.norvovex.entity.entities;

import java.util.List;

/**
 * The units of an employee at one moment, apart from the document: the ones it belongs to and
 * the one it stands for as representing employee.
 */
public class EmployeeSnapshot {

	private final List<UnitLink> units;
	private final UnitLink representedUnit;

	EmployeeSnapshot( List<UnitLink> units, UnitLink representedUnit ) {
		this.units = units;
		this.representedUnit = representedUnit;
	}

	/** The unit the employee represents; null if none. */
	public UnitLink getRepresentedUnit() {
		return representedUnit;
	}

	/** The units of the employee's Unit field. */
	public List<UnitLink> getUnits() {
		return units;
	}

	public boolean representsUnit() {
		return representedUnit != null;
	}
}
