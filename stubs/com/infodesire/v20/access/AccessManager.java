// Stand-in for the host framework (com.infodesire), which can't be had: the user groups of each
// client and the access rights of documents.
package com.infodesire.v20.access;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccessManager {

	private final Map<String, Map<String, Group>> groups = new LinkedHashMap<>();
	private final java.util.Set<String> inactiveUsers = new java.util.HashSet<>();
	private int lastGroupId;

	/** The document's rights; with create, a document without rights gets empty ones. */
	public static IndividualAccessRights getRights( Document document, boolean create ) {
		if( document.getAccessRights() == null && create ) {
			document.setAccessRights( new IndividualAccessRights() );
		}
		return document.getAccessRights();
	}

	/** Creates the group of the client under the next free id. */
	synchronized Group addGroup( String clientId, String name ) {
		Group group = new Group( ++lastGroupId, name );
		groups.computeIfAbsent( clientId, key -> new LinkedHashMap<>() ).put( name, group );
		return group;
	}

	/** The user's access level to the document, as the document tells it. */
	public int getAccess( Document document ) {
		return document.getAccess();
	}

	/** The client's group of the id, null when there is none. */
	public synchronized Group getGroupById( String clientId, Integer id ) {
		for( Group group : groups.getOrDefault( clientId, Map.of() ).values() ) {
			if( group.getId().equals( id ) ) {
				return group;
			}
		}
		return null;
	}

	public synchronized Group getGroupByName( String clientId, String name ) {
		return groups.getOrDefault( clientId, Map.of() ).get( name );
	}

	/** The access manager of the booted server. */
	public static AccessManager getInstance() {
		return Server.getServer().getApplication().getAccessManager();
	}

	/** The client's groups. */
	public synchronized List<Group> getRoleGroups( String clientId ) {
		return new ArrayList<>( groups.getOrDefault( clientId, Map.of() ).values() );
	}

	/** The user of the id (the id of its "User" document), null when there is none. */
	public User getUserById( String clientId, Integer id ) {
		try {
			return new User( Server.getServer().getApplication().getDocument( new DocumentLink( "User", String.valueOf( id ) ) ) );
		} catch( DatastoreException | AccessException ex ) {
			return null;
		}
	}

	/** The user of the login name ("Login" of its "User" document), null when there is none. */
	public User getUserByName( String clientId, String name ) {
		com.infodesire.v20.datastore.Query query = com.infodesire.v20.datastore.Query.create( false, "User" );
		query.add( com.infodesire.v20.datastore.Query.exp( "Login", "=", new com.infodesire.v20.document.Value( name ) ) );
		com.infodesire.v20.document.CollectionDocument users = Server.getServer().getApplication().performQuery( query );
		return users.getDocumentCount() == 0 ? null : new User( users.getDocument( 0 ) );
	}

	/** Whether the user is a member of the group; groups hold no groups here, so recursive changes nothing. */
	public synchronized boolean hasUser( Group group, User user, boolean recursive ) {
		return user.id() != null && group.getUsers().contains( user.id() );
	}

	/** Whether the client's user of the login name is a member of its group of the name. */
	public boolean isUserInGroup( String clientId, String userName, String groupName ) {
		Group group = getGroupByName( clientId, groupName );
		User user = getUserByName( clientId, userName );
		return group != null && user != null && hasUser( group, user, true );
	}

	/** Removes the client's group of the name, if it has one. */
	public synchronized void removeGroup( String clientId, String name ) {
		groups.getOrDefault( clientId, new LinkedHashMap<>() ).remove( name );
	}

	/**
	 * Writes the group to the rights datastore: its "Group" document of the group's id (see
	 * RoleLink) gets the group's name and whether it is a role (IsRole).
	 */
	public synchronized void update( Group group ) throws DatastoreException {
		com.infodesire.v20.application.Application application = Server.getServer().getApplication();
		DocumentLink link = new com.infodesire.v20.access.persistence.RoleLink( group ).getDocumentLink( application );
		Document document = application.getDefaultDatastore().contains( link ) ? application.getDefaultDatastore().load( link )
			: new Document( application, link.getType() );
		document.setId( link.getId() );
		document.setValue( "Name", group.getName() );
		document.setValue( "IsRole", group.isRole );
		application.getDefaultDatastore().store( document );
	}

	/** Lets the user of the client log in or not. */
	public synchronized void setUserActive( String clientId, String userName, boolean active ) throws DatastoreException {
		if( active ) {
			inactiveUsers.remove( clientId + "/" + userName );
		} else {
			inactiveUsers.add( clientId + "/" + userName );
		}
	}
}
