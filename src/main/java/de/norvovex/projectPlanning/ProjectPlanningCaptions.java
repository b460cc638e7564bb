package de.norvovex.projectPlanning;

import com.infodesire.v20.locale.LocalizedString;

/**
 * The captions of the project planning view. Classes using them implement this interface.
 */
public interface ProjectPlanningCaptions {

	/**
	 * Shares the "ProjectPlanning" first argument with CALCULATE_FORWARD, so both captions sit in
	 * one group.
	 */
	LocalizedString CALCULATE_BACKWARD = new LocalizedString( "ProjectPlanning", "Calculate backward" );

	LocalizedString CALCULATE_FORWARD = new LocalizedString( "ProjectPlanning", "Calculate forward" );
}
