package de.norvovex.projectPlanning.access;

import com.infodesire.v20.access.acl.AccessControlKey;

import de.norvovex.tracking.access.TrackingAcl;

/**
 * The rights of the project planning view over its calculations and its gantt chart. Classes
 * using them implement this interface.
 */
public interface ProjectPlanningAcl {

	/** Calculating the planning backward from the project's end. */
	AccessControlKey BACKWARD_CALCULATION = new TrackingAcl.Key( "ProjectPlanningAcl:BackwardCalculation" );

	/** Calculating the planning forward from the project's start. */
	AccessControlKey FORWARD_CALCULATION = new TrackingAcl.Key( "ProjectPlanningAcl:ForwardCalculation" );

	/** Opening the gantt chart of the planned project. */
	AccessControlKey GANTT = new TrackingAcl.Key( "ProjectPlanningAcl:Gantt" );
}
