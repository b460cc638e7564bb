package de.norvovex.workflow.util;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.Group;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.workflow.ContextData;
import com.infodesire.v20.workflow.ExecutionContext;
import com.infodesire.v20.workflow.Voter;
import com.infodesire.v20.workflow.VoterResolver;
import com.infodesire.v20.workflow.WorkflowGroup;
import com.infodesire.v20.workflow.user.BsmWorkflowUser;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds the voters of the project's workflow ballots; every workflow type takes it from the
 * application.
 */
public class Voters implements VoterResolver {

	/** The voters of the group for the workflow the user started (see below); the context adds none. */
	public Set<Voter> getVoters( WorkflowGroup group, Application application, User initiator, ContextData context ) {
		// The context is ignored here.
		return getVoters( group, application, initiator );
	}

	/** The voters of the group for the workflow the user started (see below); the context adds none. */
	public Set<Voter> getVoters( WorkflowGroup group, Application application, User initiator, ExecutionContext context ) {
		// The context is ignored here too, so both overloads give the same voters.
		return getVoters( group, application, initiator );
	}

	/**
	 * The group "UnitManagers" stands for the managers of the initiator's units, any other for the
	 * users of the access group of its name.
	 */
	private Set<Voter> getVoters( WorkflowGroup group, Application application, User initiator ) {
		AccessManager accessManager = application.getAccessManager();
		// This name is reserved: an access group called "UnitManagers" is never consulted.
		if( "UnitManagers".equals( group.getName() ) ) {
			// skipSelf is always true here, so an initiator who manages their own unit gets the
			// parent unit's managers instead.
			return UnitManagers.getUnitManagers( new BsmWorkflowUser( initiator ), accessManager, new DirectoryService( application ), true );
		}
		Set<Voter> voters = new HashSet<Voter>();
		Group users = accessManager.getGroupByName( application.getClientId(), group.getName() );
		// An unknown group name gives an empty set, not an error.
		if( users != null ) {
			for( Integer id : users.getUsers() ) {
				User user = accessManager.getUserById( application.getClientId(), id );
				// User ids that no longer resolve to a user are skipped.
				if( user != null ) {
					voters.add( new BsmWorkflowUser( user ) );
				}
			}
		}
		return voters;
	}
}
