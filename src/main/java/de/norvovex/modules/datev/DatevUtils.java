package de.norvovex.modules.datev;

import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

/**
 * Whether the installation hands its bookings to the DATEV export.
 */
public final class DatevUtils {

	private DatevUtils() {
	}

	/** True when the "Projectile" customization has "UseDatev" set. */
	public static boolean useDatev( Projectile projectile ) {
		Document config = projectile.getCustomization( "Projectile" );
		// A missing customization or an unset UseDatev means false.
		return config != null && !config.getValue( "UseDatev" ).isNull() && config.booleanValue( "UseDatev" );
	}
}
