package de.norvovex.access.unitbased;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.Projectile;

/**
 * Access by organisational units: the members of a unit marked Restricted may only work within what
 * has been planned for them; its managers are not held to that.
 */
public class UnitBasedAccess {

	private final Application application;

	/**
	 * Instances come only from getInstance.
	 */
	private UnitBasedAccess( Application application ) {
		this.application = application;
	}

	/**
	 * Each call makes a new instance; it holds nothing but the application, so instances need not
	 * be shared.
	 */
	public static UnitBasedAccess getInstance( Application application ) {
		return new UnitBasedAccess( application );
	}

	/** Whether the job belongs to a unit (its Unit) marked Restricted. */
	public boolean isRestrictedJob( Document job ) {
		DocumentLink unit = job.documentLinkValue( "Unit" );
		// A job without a Unit is never restricted.
		if( unit == null ) {
			return false;
		}
		// A unit that cannot be read counts as not restricted; the error is logged, not passed on.
		try {
			return application.getDocument( unit ).booleanValue( "Restricted" );
		} catch( Exception ex ) {
			application.log( ex );
			return false;
		}
	}

	/** Whether the user's employee is, as member (asMember) or as manager (asManager), in a unit marked Restricted. */
	public boolean isRestrictedUnitMember( boolean asMember, boolean asManager ) {
		Document user = application.getComponentOfType( Projectile.class ).getUser();
		// Without a user nobody counts as restricted, so mayAddJob then answers true.
		if( user == null ) {
			return false;
		}
		// Only units marked Restricted are fetched; unrestricted units never make the user a
		// member here.
		Query query = Query.create( false, "Unit" );
		query.add( Query.exp( "Restricted", "=", new Value( true ) ) );
		for( Document unit : application.performQuery( query ) ) {
			// && binds tighter than ||, so each flag decides alone whether its own collection is
			// searched.
			if( asMember && unit.collectionValue( "UnitMembers" ).contains( new Value( user.createDocumentLink() ) )
					|| asManager && unit.collectionValue( "UnitManagers" ).contains( new Value( user.createDocumentLink() ) ) ) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user may add jobs to the project: not so a member of a restricted unit who does not manage one. */
	public static boolean mayAddJob( Document project ) {
		UnitBasedAccess access = getInstance( project.getApplication() );
		// Managing any restricted unit lifts the limit, even when the user is a plain member of
		// another restricted unit.
		return !access.isRestrictedUnitMember( true, false ) || access.isRestrictedUnitMember( false, true );
	}
}
