package de.norvovex.pmkernel;

import java.util.Date;
import java.util.Set;

/**
 * An occupation (kind of work, with its prices) a job is done in.
 */
public interface Occupation extends Entity {

	/**
	 * The active employees holding the occupation whose status is one of the states (any with none
	 * given) and who have a contract on the day (without a day no contract is asked for).
	 */
	Set<Employee> getSuitableEmployees( Set<String> states, Date day );
}
