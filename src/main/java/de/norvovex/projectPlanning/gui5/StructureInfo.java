package de.norvovex.projectPlanning.gui5;

import com.infodesire.v20.gui.gui5.Gui5Ref;

/**
 * One child in the structure of a tree node of the project planning: the reference of the child's
 * row and whether the child is expanded.
 */
public class StructureInfo {

	private final Gui5Ref ref;

	private final boolean expanded;

	public StructureInfo( Gui5Ref ref, boolean expanded ) {
		this.ref = ref;
		this.expanded = expanded;
	}

	/** Equal to the info of the same row. */
	@Override
	public boolean equals( Object other ) {
		return other instanceof StructureInfo && ref.equals( ( (StructureInfo) other ).ref );
	}

	/** Whether the child is expanded, so its own children are shown. */
	public boolean getExpanded() {
		return expanded;
	}

	/** The reference of the child's row. */
	public Gui5Ref getRef() {
		return ref;
	}

	@Override
	public int hashCode() {
		return ref.hashCode();
	}
}
