package de.norvovex.pmkernel.util;

public class EntityCaptionComparator {
}
