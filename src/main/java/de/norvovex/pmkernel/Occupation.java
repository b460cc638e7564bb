package de.norvovex.pmkernel;

import com.infodesire.v20.document.Value;

import java.util.Date;
import java.util.Set;

/**
 * An occupation (kind of work, with its prices) a job is done in.
 */
public interface Occupation extends Entity {

	/**
	 * The employees holding the occupation whose Active value is one of the states (see
	 * Projectile.getPlannableEmployeeStates; any with none given) and who have a contract on the day
	 * (without a day no contract is asked for).
	 */
	Set<Employee> getSuitableEmployees( Set<Value> states, Date day );
}
