package de.norvovex.pmkernel;

/**
 * A time bit not (yet) stored: a piece of time on a job, told apart from the others by its id.
 */
public class OldTimeBit {

	private final Job job;

	private String id;

	public OldTimeBit( Job job ) {
		this.job = job;
	}

	/** Time bits of the same id are the same one. */
	@Override
	public boolean equals( Object obj ) {
		// All bits without an id equal each other. Set the id before the bit goes into a hash set
		// or map.
		return obj instanceof OldTimeBit && java.util.Objects.equals( id, ( (OldTimeBit) obj ).id );
	}

	public Job getJob() {
		return job;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode( id );
	}

	public void setId( String id ) {
		this.id = id;
	}
}
