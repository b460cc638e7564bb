package de.norvovex.pmkernel.budget;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

/**
 * Utilities of a project's budgets (Budget documents), as their backend listener uses them.
 * <p>
 * Guessed field names: a product (the budget's "Product") is read like an item, with "Cost",
 * "Description", "PurchasePrice" and "SellingPrice". "NumberOrder" is read as the number ordered
 * through the order position (as "NumberItem" and "NumberHours" are numbers), so that the setting
 * UseNumberOrderAsHoursInBudget makes it the budget's "NumberHours". checkModifier adds the
 * modifier to the project team rather than refusing the save: the caller handles no answer.
 */
public final class BudgetUtils {

	private BudgetUtils() {
	}

	/**
	 * The current user's employee (the modifier) is entered in the team (ProjectTeam) of the
	 * budget's project, which is saved then; nothing without a user or a project.
	 */
	public static void checkModifier( Projectile projectile, Document budget ) throws DataNotFoundException, AccessException {
		// Without a current user, nothing is added.
		Document employee = projectile.getUser();
		// The hasValue check keeps followLink off a budget without a project; such a budget leaves
		// any team untouched.
		Document project = budget.hasValue( "Project" ) ? budget.followLink( "Project", false ) : null;
		if( employee != null && project != null ) {
			// The modifier is added rather than the save refused, and the budget's save goes on.
			new Project( project ).addTeamMember( employee.createDocumentLink(), true );
		}
	}

	/**
	 * Prices the budget from its product: BudgetIntern is its amount times the product's purchase
	 * price, BudgetExtern its amount times the budget's own SellingPrice when set, else the
	 * product's. With chosen (the product was just chosen) the budget first takes the product's
	 * cost and description where it has none, and the product's selling price as its own.
	 * Nothing without a product or a positive amount.
	 */
	public static void confirmProduct( Document budget, boolean chosen ) throws DataNotFoundException, AccessException {
		Document product = budget.hasValue( "Product" ) ? budget.followLink( "Product", false ) : null;
		if( product == null ) {
			return;
		}
		if( chosen ) {
			takeOver( budget, product );
			if( budget.hasValue( "SellingPrice" ) ) {
				budget.setValue( "SellingPrice", product.getValue( "SellingPrice" ) );
			}
		}
		// Example: Amount 2, Amount2 3 and Amount3 unset give 6. No positive amount leaves both
		// budgets as they were.
		double amount = amount( budget );
		if( amount > 0 ) {
			// A SellingPrice field that is present but null counts as no own price, and the
			// product's price is used.
			boolean ownPrice = budget.hasValue( "SellingPrice" ) && !budget.getValue( "SellingPrice" ).isNull();
			// The internal budget always uses the purchase price: an amount of 6 at 10 gives 60.
			budget.setValue( "BudgetIntern", amount * product.doubleValue( "PurchasePrice" ) );
			budget.setValue( "BudgetExtern", amount * ( ownPrice ? budget : product ).doubleValue( "SellingPrice" ) );
		}
	}

	/** The budget takes the cost and description of its item where it has none. */
	public static void confirmItem( Document budget ) throws DataNotFoundException, AccessException {
		// Without an item, the budget is left as it is.
		Document item = budget.followLink( "Item", false );
		if( item != null ) {
			takeOver( budget, item );
		}
	}

	/**
	 * The budget's internal budget becomes the amount of its order position (the order line): its
	 * net amount (AmountInternal), or its gross amount (AmountExternal) with the setting
	 * UseOrderGrosAmountInBudget; with UseNumberOrderAsHoursInBudget its hours (NumberHours) become
	 * the number ordered (NumberOrder). Nothing without an order position.
	 */
	public static void recalculateBudget( Document budget ) throws DataNotFoundException, AccessException {
		Document orderLine = budget.hasValue( "OrderPosition" ) ? budget.followLink( "OrderPosition", false ) : null;
		if( orderLine == null ) {
			return;
		}
		ProjectileDefault settings = budget.getApplication().getComponentOfType( Projectile.class ).getSettings();
		// The setting picks gross (AmountExternal) or net (AmountInternal); the value replaces
		// BudgetIntern outright.
		budget.setValue( "BudgetIntern", orderLine.doubleValue( settings.getUseOrderGrosAmountInBudget() ? "AmountExternal" : "AmountInternal" ) );
		if( settings.getUseNumberOrderAsHoursInBudget() ) {
			// Copies NumberOrder as stored, null included.
			budget.setValue( "NumberHours", budget.getValue( "NumberOrder" ) );
		}
	}

	/** Amount times Amount2 and Amount3 where these are set. */
	private static double amount( Document budget ) {
		// A budget without an Amount field counts as 0, so nothing is priced.
		double amount = budget.hasValue( "Amount" ) ? budget.doubleValue( "Amount" ) : 0;
		for( String more : new String[] { "Amount2", "Amount3" } ) {
			// Unset factors are skipped rather than counted as 0, so they do not zero the amount.
			if( budget.hasValue( more ) && !budget.getValue( more ).isNull() ) {
				amount *= budget.doubleValue( more );
			}
		}
		return amount;
	}

	/** The budget takes the source's Cost and Description where it has none. */
	private static void takeOver( Document budget, Document source ) {
		for( String field : new String[] { "Cost", "Description" } ) {
			// Only empty fields are filled; a value already entered is kept.
			if( ( !budget.hasValue( field ) || budget.getValue( field ).isNull() ) && source.hasValue( field ) ) {
				budget.setValue( field, source.getValue( field ) );
			}
		}
	}
}
