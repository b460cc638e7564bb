package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for a unit (department) of the organisation; it lists its units below in "Subunits".
 * Its rights groups are named as a project's are (its field and its id): "UnitManagers_" and
 * "UnitMembers_" with the unit's id; these names are guessed from the project's.
 */
public class Unit {

	private final Document unit;

	public Unit( Document unit ) {
		this.unit = unit;
	}

	/**
	 * Fills the unit's rights groups with the users of its managers (manager group) and of its
	 * members and managers (member group); the groups of the old and the new parent unit are filled
	 * anew from their own managers and members.
	 */
	public static void createRightGroups( Application application, ValueList managers, ValueList team, DocumentLink oldParent,
			DocumentLink newParent, Document unit ) throws DatastoreException {
		AccessManager accessManager = application.getAccessManager();
		String clientId = application.getClientId();
		Set<Integer> managerUsers = AccessUtils.assureGroup( accessManager, clientId, "UnitManagers_" + unit.getId() ).getUsers();
		Set<Integer> memberUsers = AccessUtils.assureGroup( accessManager, clientId, "UnitMembers_" + unit.getId() ).getUsers();
		// Both sets are rebuilt from scratch, cleared and then filled, so the users of removed
		// managers or members drop out.
		managerUsers.clear();
		memberUsers.clear();
		for( Value manager : managers ) {
			Set<Integer> users = users( application, manager );
			// Managers also go into the member group.
			managerUsers.addAll( users );
			memberUsers.addAll( users );
		}
		for( Value member : team ) {
			memberUsers.addAll( users( application, member ) );
		}
		for( DocumentLink parent : new DocumentLink[] { oldParent, newParent } ) {
			if( parent != null ) {
				Document parentUnit = application.load( parent );
				// Parents are refilled with null parents of their own, so only one level up is
				// refilled, not the whole chain.
				createRightGroups( application, parentUnit.collectionValue( "UnitManagers" ), parentUnit.collectionValue( "UnitMembers" ),
					null, null, parentUnit );
			}
		}
	}

	/**
	 * Brings the units (Unit) of the employees up to date with the unit's managers and members: an
	 * employee now among them gets the unit, one only among the old ones loses it; a changed employee
	 * is saved.
	 */
	public static void updateEmployees( Application application, ValueList oldManagers, ValueList managers, ValueList oldMembers,
			ValueList members, DocumentLink unit ) throws DatastoreException, ApplicationException {
		ValueList now = new ValueList( managers );
		now.addAll( members );
		ValueList all = new ValueList( oldManagers );
		all.addAll( oldMembers );
		// The current managers and members are added to the old ones, so all covers everyone who
		// may gain or lose the unit.
		all.add( now, false, (byte) 1 );
		Value link = new Value( unit );
		for( Value employeeLink : all ) {
			Document employee = application.load( employeeLink.documentLinkValue() );
			ValueList units = employee.collectionValue( "Unit" );
			// An employee is changed and saved only when being among the current ones differs from
			// having the unit in their list.
			if( now.contains( employeeLink ) != units.contains( link ) ) {
				if( now.contains( employeeLink ) ) {
					units.add( link );
				} else {
					units.remove( link );
				}
				employee.save( true );
			}
		}
	}

	/**
	 * The unit's members (UnitMembers), with deep also those of the units below it at every level,
	 * each once; a member that can't be read is logged and left out.
	 */
	public CollectionDocument getMembers( boolean deep, boolean accessControl ) {
		Application application = unit.getApplication();
		CollectionDocument members = new CollectionDocument( application );
		List<Document> units = new ArrayList<>();
		units.add( unit );
		if( deep ) {
			for( Document subUnit : getSubUnits( true, accessControl ) ) {
				units.add( subUnit );
			}
		}
		// A member of several units is listed once, taken from the first unit that names it: this
		// one first, then those below.
		Set<DocumentLink> seen = new HashSet<>();
		for( Document each : units ) {
			for( Value member : each.collectionValue( "UnitMembers" ) ) {
				DocumentLink link = member.documentLinkValue();
				if( link != null && seen.add( link ) ) {
					link.setAccessControl( accessControl );
					try {
						members.addDocument( application.getDocument( link ) );
					} catch( DatastoreException | AccessException ex ) {
						application.log( ex );
					}
				}
			}
		}
		return members;
	}

	/** The units below this one, with deep those at every level; one that can't be read is logged and left out. */
	public CollectionDocument getSubUnits( boolean deep, boolean accessControl ) {
		Set<DocumentLink> path = new HashSet<>();
		path.add( unit.createDocumentLink() );
		return getSubUnits( deep, accessControl, path );
	}

	/** As getSubUnits, not going down again into a unit already on the way down (path). */
	private CollectionDocument getSubUnits( boolean deep, boolean accessControl, Set<DocumentLink> path ) {
		CollectionDocument subUnits = new CollectionDocument( unit.getApplication() );
		for( Value sub : unit.collectionValue( "Subunits" ) ) {
			DocumentLink link = sub.documentLinkValue();
			link.setAccessControl( accessControl );
			try {
				Document subUnit = unit.getApplication().getDocument( link );
				subUnits.addDocument( subUnit );
				DocumentLink subLink = subUnit.createDocumentLink();
				// path holds the units on the current way down. A unit met again on it is listed
				// but not descended into, so a cycle in Subunits ends.
				if( deep && path.add( subLink ) ) {
					for( Document below : new Unit( subUnit ).getSubUnits( true, accessControl, path ) ) {
						subUnits.addDocument( below );
					}
					// Removed again on the way back, so a unit reached through two branches is
					// descended into each time.
					path.remove( subLink );
				}
			} catch( DatastoreException | AccessException ex ) {
				unit.getApplication().log( ex );
			}
		}
		return subUnits;
	}

	/**
	 * The unit at the top of this one's hierarchy: going up through the unit that lists each in its
	 * "Subunits", the first one no unit lists; this unit itself when none lists it. Null when the way
	 * up comes round to a unit again, so there is no top.
	 */
	public Document getTopUnit() {
		Document top = unit;
		Set<DocumentLink> seen = new HashSet<>();
		// seen ends the climb when it comes round to a unit it already passed, and the loop then
		// gives null.
		while( seen.add( top.createDocumentLink() ) ) {
			Query query = Query.create( false, "Unit" );
			query.add( Query.exp( "Subunits", "contains", new Value( top.createDocumentLink() ) ) );
			CollectionDocument parents = unit.getApplication().performQuery( query );
			if( parents.getDocumentCount() == 0 ) {
				return top;
			}
			// Where several units list this one, the first one found is taken.
			top = parents.getDocument( 0 );
		}
		return null;
	}

	/** The ids of the employee's users of the rights store ("User" of the Employee). */
	private static Set<Integer> users( Application application, Value employee ) {
		Set<Integer> ids = new HashSet<>();
		Query query = Query.create( false, "User" );
		query.add( Query.exp( "Employee", "=", employee ) );
		for( Document user : application.perform( query ) ) {
			// User ids are turned into numbers here; an id that is not numeric throws
			// NumberFormatException.
			ids.add( Integer.valueOf( user.getId() ) );
		}
		return ids;
	}
}
