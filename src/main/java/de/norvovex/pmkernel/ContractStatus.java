package de.norvovex.pmkernel;

/**
 * Status of a contract ("ContractStatus"). Documents store the status by its name.
 */
public class ContractStatus {

	/**
	 * The name stored in documents. No equals is defined, so statuses compare by instance.
	 */
	private final String	name;


	private ContractStatus( String name ) {
		this.name = name;
	}


	@Override
	public String toString() {
		return name;
	}


	/**
	 * Shared constants; callers compare against these instances or by toString.
	 */
	public static final ContractStatus	ACCEPTED	= new ContractStatus( "Accepted" );
	public static final ContractStatus	CLOSED		= new ContractStatus( "Closed" );
	public static final ContractStatus	NO_CONTRACT	= new ContractStatus( "No Contract" );

}
