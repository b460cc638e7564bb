package de.norvovex.workflow.access;

import com.infodesire.v20.access.acl.AccessControlKey;

import de.norvovex.tracking.access.TrackingAcl;

/**
 * The rights of the workflows over absences: removing a vacation directly, or only applying for
 * its removal. Classes using them implement this interface.
 */
public interface ProjectileWorkflowAcl {

	/** Applying for the removal of a vacation, which a workflow then decides. */
	AccessControlKey APPLY_REMOVAL_HOLIDAY = new TrackingAcl.Key( "ProjectileWorkflowAcl:ApplyRemovalHoliday" );

	/** Removing a vacation directly, without a workflow. */
	AccessControlKey REMOVE_HOLIDAY = new TrackingAcl.Key( "ProjectileWorkflowAcl:RemoveHoliday" );
}
