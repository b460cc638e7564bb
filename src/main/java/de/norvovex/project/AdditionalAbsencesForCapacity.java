package de.norvovex.project;

import com.infodesire.v20.application.components.ServerComponent;

/**
 * The absence types that additionally reduce capacity; registered at the start.
 */
public class AdditionalAbsencesForCapacity implements ServerComponent {
}
