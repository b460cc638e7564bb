package de.norvovex.entity.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.info.WorkLoadInfo;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.List;

/**
 * The units of an employee at one moment, apart from the document: the ones it belongs to and
 * the one it stands for as representing employee; and its contracts (its "Contracts"). What needs
 * the employee's data beyond these (its name, its work load) the adapter on its document tells.
 */
public abstract class EmployeeSnapshot {

	/**
	 * The lists are stored and returned as given, not copied, so a caller's changes to them show
	 * through.
	 */
	private final List<UnitLink> units;
	private final UnitLink representedUnit;
	private final List<EmployeeContractLink> contracts;

	protected EmployeeSnapshot( List<UnitLink> units, UnitLink representedUnit, List<EmployeeContractLink> contracts ) {
		this.units = units;
		this.representedUnit = representedUnit;
		this.contracts = contracts;
	}

	/** The employee's work load from start to end, both days included. */
	public abstract WorkLoadInfo calculateWorkLoad( Projectile projectile, Date start, Date end, ComputationCache cache );

	/** The employee's name. */
	public abstract String getCaption();

	/** The id of the employee's document. */
	public abstract String getId();

	/**
	 * Of the employee's contracts that can be read, the one beginning last (ContractBegin; one
	 * without a begin before all others, of equal ones the later in the list); null if none.
	 */
	public EmployeeContractLink getLatestEmployeeContract( Application application ) {
		EmployeeContractLink latest = null;
		DateTime latestBegin = null;
		// Example: begins none, 1 March, 1 March, none give the third contract. The first is taken
		// because nothing is chosen yet. The second replaces it because its begin is set. The
		// third wins on an equal begin. The fourth has no begin and never replaces one.
		for( EmployeeContractLink contract : contracts ) {
			try {
				DateTime begin = application.load( contract.link ).dateTimeValue( "ContractBegin" );
				// The first readable contract is taken whatever its begin. After that, !before
				// lets an equal begin replace the current one.
				if( latest == null || begin != null && ( latestBegin == null || !begin.before( latestBegin ) ) ) {
					latest = contract;
					latestBegin = begin;
				}
			}
			catch( DataNotFoundException e ) {
				// A contract that can't be read is logged and skipped, so null comes only when
				// none could be read.
				application.log( e );
			}
		}
		return latest;
	}

	/** The unit the employee represents; null if none. */
	public UnitLink getRepresentedUnit() {
		return representedUnit;
	}

	/** The units of the employee's Unit field. */
	public List<UnitLink> getUnits() {
		return units;
	}

	/**
	 * Counts listed contracts whether readable or not, so this can be true while
	 * getLatestEmployeeContract gives null.
	 */
	public boolean hasEmployeeContracts() {
		return !contracts.isEmpty();
	}

	public boolean representsUnit() {
		return representedUnit != null;
	}
}
