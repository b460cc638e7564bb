package de.norvovex.modules.employeeContractBonus;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The bonus an employee contract earns: a collective part by the company's achievement and an
 * individual part by the individual goals agreed in it.
 */
public final class EmployeeContractBonus {

	private EmployeeContractBonus() {
	}

	/**
	 * Sets the bonuses the contract has earned: "CollectiveBonusIs", its CollectiveBonus by the
	 * percent of the CollectiveAchievement, and "IndividualBonusIs", its IndividualBonus by the
	 * contract's individual goals ("IndividualGoal" linking it), each counting its Weight in percent
	 * at its Achievement in percent. A bonus not agreed gives 0.
	 */
	public static void bonusCalculation( Application application, Document contract ) {
		// Both factors are percents of the bonus: a CollectiveBonus of 2000 at an achievement of
		// 75 gives 1500.
		contract.setValue( "CollectiveBonusIs", new Value( contract.doubleValue( "CollectiveBonus" ) * contract.doubleValue( "CollectiveAchievement" ) / 100 ) );
		double achieved = 0;
		// A contract without an id has no goals linking it, so its individual bonus is 0.
		if ( contract.getId() != null ) {
			Query query = Query.create( false, "IndividualGoal" );
			query.add( Query.exp( "EmployeeContract", "=", new Value( contract.createDocumentLink() ) ) );
			for ( Document goal : application.performQuery( query ) ) {
				// Weight and Achievement are both percents, hence the division by 10000: a weight
				// of 40 at 50 achieved adds 0.2 of the IndividualBonus.
				achieved += goal.doubleValue( "Weight" ) * goal.doubleValue( "Achievement" ) / 10000;
			}
		}
		contract.setValue( "IndividualBonusIs", new Value( contract.doubleValue( "IndividualBonus" ) * achieved ) );
	}
}
