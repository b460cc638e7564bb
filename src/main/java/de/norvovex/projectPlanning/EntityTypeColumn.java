package de.norvovex.projectPlanning;

/**
 * The first column of the planning table: the entry indented by its depth in the project, the
 * button opening it (its type's icon) and the button deleting it; in a new row the choice of the
 * type of the entry to create.
 */
public class EntityTypeColumn extends PlanViewColumn {

	public EntityTypeColumn() {
		// Type 1, so its action is the default "Open".
		super( (byte) 1, "Type" );
	}
}
