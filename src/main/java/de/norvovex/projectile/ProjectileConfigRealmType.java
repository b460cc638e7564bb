package de.norvovex.projectile;

import com.infodesire.v20.entity.EntityType;

/**
 * The entity types of the projectile configuration realm.
 */
public enum ProjectileConfigRealmType implements EntityType {
	/**
	 * The realm has this one entity type only.
	 */
	TIME_TRACKER
}
