package de.norvovex.projectile;

import com.infodesire.v20.application.BsmVersion;

import org.apache.log4j.Logger;

public class ProjectileVersion {

	private static final Logger logger = Logger.getLogger( "bsm" );

	public static final String productName = "Projectile";
	/**
	 * This field is not final, unlike mainRelease, so it can change at runtime and alter
	 * getVersionName().
	 */
	public static int product = 5;

	public static final int mainRelease = 7;
	public static final boolean isNext = true;

	/**
	 * Must equal BsmVersion.getName() exactly, including the trailing "n" suffix. Any mismatch is
	 * only logged; startup is not stopped.
	 */
	public static final String requiredBsmVersion = "5.7.2n";
	static {

		// Runs once when the class is first loaded. It publishes the version and name as system
		// properties, then checks the required library version.
		System.setProperty("application.version",getVersionName());
		System.setProperty("application.name",getProductName());

		if( ! BsmVersion.getName().equals( requiredBsmVersion ) ) {
			logger.fatal(
					"!!! Wrong bsm version found: " + BsmVersion.getName() + " required bsm version is " +
							requiredBsmVersion + " !!!" );
			logger.fatal( "Please use correct bsm version or inform your system administrator." );
			logger.fatal( "Working in this setup is not safe!" );
		}
	}


	public static int getProduct() {
		return product;
	}


	public static int getRelease() {
		return mainRelease;
	}


	/**
	 * Builds "product.mainRelease" and appends "n" when isNext is set. With 5, 7 and true the
	 * result is "5.7n".
	 */
	public static String getVersionName() {
		return product + "." + mainRelease + ( isNext ? "n" : "" );
	}


	public static String getProductName() {
		return productName;
	}
}
