package de.norvovex.pmkernel.util;

import com.infodesire.v20.document.Document;

import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

/**
 * Tells the variants of the installation apart. The code shows no field of its own for the Spain
 * variant: it is taken as the Realtech version ("RealtechVersion" of the settings) installed with
 * the country Spain ("ES", the country of the configuration, as the taxes are looked up by it).
 */
public class RealtechUtil {

	/** The country code of Spain. */
	private static final String SPAIN = "ES";

	/** Whether the document lives in the Realtech version installed for Spain. */
	public static boolean isRealtechSpainVersion( Document document ) {
		Projectile projectile = document.getApplication().getComponentOfType( Projectile.class );
		// Without settings, or outside the Realtech version, this is never the Spain variant,
		// whatever the country.
		if( projectile.getSettings() == null || !projectile.getSettings().getIsRealtechVersion() ) {
			return false;
		}
		ConfigDocument config = projectile.getConfig();
		// Without a configuration the answer is false; the country must equal "ES" exactly.
		return config != null && SPAIN.equals( config.getCountry() );
	}
}
