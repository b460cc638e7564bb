package de.norvovex.pmkernel.util;

import de.norvovex.pmkernel.Entity;

import java.util.Comparator;

/**
 * Orders entities by their captions, ignoring case; an entity without a caption comes first.
 */
public class EntityCaptionComparator implements Comparator<Entity> {

	private final boolean includeType;

	/** With includeType the captions compared are led by the entities' types. */
	public EntityCaptionComparator( boolean includeType ) {
		this.includeType = includeType;
	}

	@Override
	public int compare( Entity a, Entity b ) {
		String captionA = a.getCaption( includeType );
		String captionB = b.getCaption( includeType );
		// Two entities without a caption are equal. One without a caption sorts before one with a
		// caption.
		if( captionA == null || captionB == null ) {
			return captionA == null ? ( captionB == null ? 0 : -1 ) : 1;
		}
		// Captions differing only in case compare as equal.
		return captionA.compareToIgnoreCase( captionB );
	}
}
