package de.norvovex.workflow.util;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.workflow.Voter;
import com.infodesire.v20.workflow.WorkflowUser;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds the managers of the units a workflow user's employee belongs to (the units' UnitManagers).
 */
public class UnitManagers {

	/**
	 * The managers of the units of the user's employee, as voters; a manager of its own unit is
	 * passed over for the managers of the unit above it (ParentUnit) with skipSelf. None for a
	 * user without employee.
	 */
	public static Set<Voter> getUnitManagers( WorkflowUser user, AccessManager accessManager, DirectoryService directoryService,
			boolean skipSelf ) {
		Set<Voter> managers = new HashSet<Voter>();
		// The user must not be null, because its real user is read here without a check.
		Document employee = directoryService.remapUser( (User) user.getRealUser() );
		if( employee == null ) {
			return managers;
		}
		// The employee is matched against the UnitManagers entries as a link value.
		Value self = new Value( employee.createDocumentLink() );
		for( Value unitLink : employee.collectionValue( "Unit" ) ) {
			Document unit = employee.getApplication().getDocument( unitLink.documentLinkValue() );
			// With skipSelf, the search climbs ParentUnit for as long as the employee manages the
			// unit. For example, a manager of Sales whose parent unit is Board gets Board's
			// managers. A unit with no parent ends the climb, and that unit then contributes no
			// managers.
			while( unit != null && skipSelf && unit.collectionValue( "UnitManagers" ).contains( self ) ) {
				unit = unit.getValue( "ParentUnit" ).isNull() ? null : employee.getApplication().getDocument( unit.documentLinkValue( "ParentUnit" ) );
			}
			if( unit != null ) {
				for( Value manager : unit.collectionValue( "UnitManagers" ) ) {
					User managerUser = directoryService.getUser( employee.getClientId(), manager.documentLinkValue() );
					// Manager links that resolve to no user are skipped.
					if( managerUser != null ) {
						managers.add( new BsmWorkflowUser( managerUser ) );
					}
				}
			}
		}
		return managers;
	}
}
