// Stand-in for the host framework (com.infodesire), which can't be had: who stands in for whom, kept
// as "Delegation" documents (Delegator and Delegate, links to "User" documents; Begin and End, the
// days it holds, an open side holding on).
package com.infodesire.v20.access.delegation;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.User;
import com.infodesire.v20.access.UserId;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.time.PureDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DelegationManager implements ApplicationComponent {

	private final Application application;

	public DelegationManager( Application application ) {
		this.application = application;
	}

	/** The keys of the users the user hands over to on the day. */
	public Collection<UserId> getDelegations( User user, PureDate day ) {
		List<UserId> delegates = new ArrayList<>();
		for( Document delegation : holding( "Delegator", user, day ) ) {
			delegates.add( new UserId( application.getClientId(), Integer.valueOf( delegation.documentLinkValue( "Delegate" ).getId() ) ) );
		}
		return delegates;
	}

	/** The users who hand over to the user on the day. */
	public Collection<User> getDelegators( User user, PureDate day ) {
		List<User> delegators = new ArrayList<>();
		AccessManager accessManager = application.getAccessManager();
		for( Document delegation : holding( "Delegate", user, day ) ) {
			delegators.add( accessManager.getUserById( application.getClientId(), Integer.valueOf( delegation.documentLinkValue( "Delegator" ).getId() ) ) );
		}
		return delegators;
	}

	/** The delegations that name the user in the field and hold on the day. */
	private List<Document> holding( String field, User user, PureDate day ) {
		Query query = Query.create( false, "Delegation" );
		query.add( Query.exp( field, "=", new com.infodesire.v20.document.Value( new DocumentLink( "User", user.getId() ) ) ) );
		List<Document> found = new ArrayList<>();
		for( Document delegation : application.performQuery( query ) ) {
			DateTime begin = delegation.hasValue( "Begin" ) ? delegation.dateValue( "Begin" ) : null;
			DateTime end = delegation.hasValue( "End" ) ? delegation.dateValue( "End" ) : null;
			if( new TimePeriod( begin, end ).isInside( new DateTime( day.getTime() ) ) ) {
				found.add( delegation );
			}
		}
		return found;
	}
}
