package de.norvovex.templates.application;

import static de.norvovex.projectile.TestServer.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Tests of the budget listener: pricing, rights, team and refusals.
 */
class BackendListener_BudgetTest {

	/**
	 * A new, unsaved budget linking the project.
	 */
	private static Document budget( Application application, Document project ) throws Exception {
		Document budget = application.createDocument( "Budget" );
		budget.setValue( "Project", project.createDocumentLink() );
		return budget;
	}

	/**
	 * A new budget, saved by a user, gets its project's rights, its internal budget from its hours
	 * and hourly rate and the difference to the external budget; the user is entered in the
	 * project's team.
	 */
	@Test
	void savedBudgetIsPricedAndItsModifierJoinsTheTeam() throws Exception {
		Application application = TestServer.application();
		// The employee carries the login that asUser runs under, so the saving user can be found
		// as this employee.
		Document employee = stored( application, "Employee", "Login", new Value( "budget.modifier" ) );
		ValueList managers = new ValueList();
		managers.add( new Value( employee.createDocumentLink() ) );
		// A parent project, so the budget's project is not a top project.
		Document parent = stored( application, "Project", "Priority", new Value( "1" ) );
		Document project = stored( application, "Project", "ParentProject", new Value( parent.createDocumentLink() ),
			"Priority", new Value( "1" ), "ProjectManagers", new Value( managers ) );
		Document budget = budget( application, project );
		budget.setValue( "NumberHours", new Value( 12.0 ) );
		budget.setValue( "HourlyRate", new Value( 80.0 ) );
		budget.setValue( "BudgetExtern", new Value( 1500.0 ) );
		// Saved as the user of that login, who is then entered in the project's team.
		TestServer.asUser( application, "budget.modifier", () -> {
			budget.save();
			return null;
		} );

		Document stored = application.getDocument( budget.createDocumentLink() );
		// 12 hours × 80 = 960; 1500 − 960 = 540.
		assertEquals( 960.0, stored.doubleValue( "BudgetIntern" ), 1e-9 );
		assertEquals( 540.0, stored.doubleValue( "BudgetDifference" ), 1e-9 );
		assertEquals( application.getComponentOfType( Projectile.class ).getAccessIDs( project )[0],
			stored.getAccessRights().getRelatives() );
		assertTrue( application.getDocument( project.createDocumentLink() ).collectionValue( "ProjectTeam" )
			.contains( new Value( employee.createDocumentLink() ) ) );
	}

	/**
	 * A chosen item or product prices the budget by its amount and gives it its cost and
	 * description; a selling price set by hand on a product budget is kept when it is saved.
	 */
	@Test
	void itemAndProductPriceTheBudget() throws Exception {
		Application application = TestServer.application();
		// Stored behind the project listener's checks, so no manager or licence is needed.
		Document project = TestServer.topProject( application );
		Document cost = stored( application, "Cost" );
		Document item = stored( application, "Item", "PurchasePrice", new Value( 40.0 ), "SellingPrice", new Value( 60.0 ),
			"Cost", new Value( cost.createDocumentLink() ), "Description", new Value( "Cable" ) );
		Document byItem = budget( application, project );
		byItem.setValue( "Amount", new Value( 3.0 ) );
		byItem.edit( "Item", new Value( item.createDocumentLink() ) );
		// 3 × purchase price 40 = 120 internal; 3 × selling price 60 = 180 external.
		assertEquals( 120.0, byItem.doubleValue( "BudgetIntern" ), 1e-9 );
		assertEquals( 180.0, byItem.doubleValue( "BudgetExtern" ), 1e-9 );
		assertEquals( cost.createDocumentLink(), byItem.documentLinkValue( "Cost" ) );
		assertEquals( "Cable", byItem.stringValue( "Description" ) );

		Document product = stored( application, "Product", "PurchasePrice", new Value( 100.0 ), "SellingPrice",
			new Value( 150.0 ), "Description", new Value( "Server" ) );
		Document byProduct = budget( application, project );
		byProduct.setValue( "Amount", new Value( 2.0 ) );
		byProduct.setValue( "Amount2", new Value( 2.0 ) );
		// Emptied so the product's selling price is taken.
		byProduct.setValue( "SellingPrice", new Value() );
		byProduct.edit( "Product", new Value( product.createDocumentLink() ) );
		// 2 × 100 = 400 internal; 2 × 150 = 600 external.
		assertEquals( 400.0, byProduct.doubleValue( "BudgetIntern" ), 1e-9 );
		assertEquals( 600.0, byProduct.doubleValue( "BudgetExtern" ), 1e-9 );
		assertEquals( "Server", byProduct.stringValue( "Description" ) );
		byProduct.setValue( "SellingPrice", new Value( 120.0 ) );
		byProduct.save();
		// The hand-set price is kept on save: 4 × 120 = 480, and 480 − 400 = 80.
		assertEquals( 480.0, byProduct.doubleValue( "BudgetExtern" ), 1e-9 );
		assertEquals( 80.0, byProduct.doubleValue( "BudgetDifference" ), 1e-9 );
	}

	/**
	 * A budget on an order position takes the line's net amount, or its gross amount when the
	 * settings say so, and then also its number ordered as its hours.
	 */
	@Test
	void orderPositionGivesTheInternalBudget() throws Exception {
		Application application = TestServer.application();
		// These settings are shared with every test on the server and must be reset after.
		ProjectileDefault settings = application.getComponentOfType( Projectile.class ).getSettings();
		Document line = stored( application, "OrderLine", "AmountInternal", new Value( 1000.0 ), "AmountExternal",
			new Value( 1190.0 ) );
		Document budget = budget( application, TestServer.topProject( application ) );
		budget.setValue( "NumberOrder", new Value( 5.0 ) );
		budget.edit( "OrderPosition", new Value( line.createDocumentLink() ) );
		// The net amount; NumberHours stays empty while the settings are off.
		assertEquals( 1000.0, budget.doubleValue( "BudgetIntern" ), 1e-9 );
		assertTrue( budget.getValue( "NumberHours" ).isNull() );

		settings.setUseOrderGrosAmountInBudget( true );
		settings.setUseNumberOrderAsHoursInBudget( true );
		try {
			// edit runs the listener again with both settings on.
			budget.edit( "NumberOrder", new Value( 6.0 ) );
		} finally {
			// Reset even when the edit throws, so later tests see the defaults.
			settings.setUseOrderGrosAmountInBudget( false );
			settings.setUseNumberOrderAsHoursInBudget( false );
		}
		// The gross amount, and the number ordered as its hours.
		assertEquals( 1190.0, budget.doubleValue( "BudgetIntern" ), 1e-9 );
		assertEquals( 6.0, budget.doubleValue( "NumberHours" ), 1e-9 );
	}

	/**
	 * A budget is refused when only one of number ordered and order position, or of amount and
	 * item, is set, when it ends before it begins or when another budget has its number.
	 */
	@Test
	void invalidBudgetsAreRefused() throws Exception {
		Application application = TestServer.application();
		Document project = TestServer.topProject( application );
		Document item = stored( application, "Item" );
		Document first = budget( application, project );
		first.setValue( "Budget", new Value( "first" ) );
		// The number the second budget repeats below.
		first.setValue( "Number", new Value( "B-4711" ) );
		first.save();

		Document invalid = budget( application, project );
		invalid.setValue( "NumberOrder", new Value( 2.0 ) );
		// A number ordered with no order position, an item with no amount, and dates reversed.
		invalid.setValue( "OrderPosition", new Value() );
		invalid.setValue( "Amount", new Value() );
		invalid.setValue( "Item", new Value( item.createDocumentLink() ) );
		invalid.setValue( "DateBegin", new Value( new DateTime( 2030, 2, 1 ) ) );
		invalid.setValue( "DateEnd", new Value( new DateTime( 2030, 1, 1 ) ) );
		assertThrows( DatastoreException.class, invalid::save );
		// Each broken rule marks exactly one field: the order rule marks Number, the item rule
		// marks Amount.
		assertEquals( java.util.Set.of( "Number", "Amount", "DateBegin" ),
			invalid.getValidity().getInvalidFields().keySet() );

		Document sameNumber = budget( application, project );
		sameNumber.setValue( "Budget", new Value( "second" ) );
		sameNumber.setValue( "Number", new Value( "B-4711" ) );
		// Only the repeated number is marked; nothing else about this budget is wrong.
		assertThrows( DatastoreException.class, sameNumber::save );
		assertEquals( java.util.Set.of( "Number" ), sameNumber.getValidity().getInvalidFields().keySet() );
	}
}
