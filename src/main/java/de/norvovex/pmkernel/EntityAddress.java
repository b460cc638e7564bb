package de.norvovex.pmkernel;

import java.util.Objects;

/**
 * The address of an entity: its type and its id. Equal addresses name the same entity.
 */
public class EntityAddress {

	private final EntityType type;

	private final String id;

	public EntityAddress( EntityType type, String id ) {
		this.type = type;
		this.id = id;
	}

	/** The address of the entity. */
	public EntityAddress( Entity entity ) {
		this( entity.getEntityType(), entity.getId() );
	}

	@Override
	public boolean equals( Object obj ) {
		// Types are enum constants, so == compares them; ids may be null on both sides.
		return obj instanceof EntityAddress && type == ( (EntityAddress) obj ).type && Objects.equals( id, ( (EntityAddress) obj ).id );
	}

	/** The address written as "type:id", e.g. "JOB:17". */
	public String format() {
		return type + ":" + id;
	}

	public String getId() {
		return id;
	}

	public EntityType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, so addresses work as map keys.
		return Objects.hash( type, id );
	}
}
