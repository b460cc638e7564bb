package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * An item sheet: items booked to a project, with the rights of its project.
 */
public class ItemSheet extends DirectProjectDependant {

	public ItemSheet( Document bobData ) {
		super( bobData );
	}
}
