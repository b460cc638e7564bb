package de.norvovex.delegation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

/**
 * Manages the delegations of employees; registered at the start.
 */
public class ProjectileDelegationManager implements ServerComponent {

	/**
	 * Whether the delegation may no longer be deleted: with the setting ProtectDelegation on, every
	 * stored delegation is protected; a new one is not.
	 */
	public static boolean protectDelegation( Application application, Document delegation ) {
		Projectile projectile = application.getComponentOfType( Projectile.class );
		// A delegation without an id has not been stored yet. It is never protected, whatever the
		// setting.
		return delegation.getId() != null
			&& projectile.getCustomization( "Projectile" ).booleanValue( "ProtectDelegation" );
	}
}
