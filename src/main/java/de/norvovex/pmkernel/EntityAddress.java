package de.norvovex.pmkernel;

import de.norvovex.pmkernel.document.DocumentBasedEntity;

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

	/** The address of the entity: a process by its process id, a stored one by its document's id. */
	public EntityAddress( Entity entity ) {
		this( entity.getEntityType(), entity instanceof Process ? ( (Process) entity ).getId()
			: entity instanceof DocumentBasedEntity ? ( (DocumentBasedEntity) entity ).getDocument().getId() : null );
	}

	@Override
	public boolean equals( Object obj ) {
		return obj instanceof EntityAddress && type == ( (EntityAddress) obj ).type && Objects.equals( id, ( (EntityAddress) obj ).id );
	}

	/** The address as text, type and id: "PROCESS:12". */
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
		return Objects.hash( type, id );
	}
}
