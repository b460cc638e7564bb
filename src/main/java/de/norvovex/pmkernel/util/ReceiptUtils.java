package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.project.Food;
import de.norvovex.projectile.ClientSettingsDocument;
import de.norvovex.projectile.Projectile;

/**
 * Rules of receipts (documents of template "Receipt") shared by their listeners.
 * <p>
 * The code names no receipt field telling that a hotel bill includes breakfast; the plainest
 * reading is taken: a receipt of a travel whose cost is one of the client's hotel cost types
 * (TravelCostHotel) is a night with breakfast in the hotel. Its breakfast is one meal (Food) of
 * the type "BreakfastHotel" of the receipt's travel, employee and date, linked to the receipt by
 * the meal's field Receipt, so the travel's daily allowance is reduced by it.
 */
public class ReceiptUtils {

	/**
	 * The shared handling of a change of the receipt's Cost: a receipt of the cost type for
	 * restaurant tickets is booked on the project for restaurant tickets (both of the settings).
	 * The view, if one is given, shows the changed receipt.
	 */
	public static void costChanged( Document receipt, Application application, View view ) {
		ProjectileDefault settings = application.getComponentOfType( Projectile.class ).getSettings();
		// All of these must be present, and the receipt's Cost must equal the configured cost
		// type; otherwise Project is left as it is.
		if( settings != null && settings.getCostTypeForRestaurantTickets() != null
				&& settings.getProjectForRestaurantTickets() != null && !receipt.getValue( "Cost" ).isNull()
				&& settings.getCostTypeForRestaurantTickets().equals( receipt.documentLinkValue( "Cost" ) ) ) {
			// The receipt is only changed here, not saved.
			receipt.setValue( "Project", settings.getProjectForRestaurantTickets() );
			if( view != null ) {
				view.redisplay();
			}
		}
	}

	/**
	 * Keeps the receipt's breakfast in step with the receipt (see the class comment): made when the
	 * receipt is a hotel receipt of a travel, its amount computed once as for a meal without
	 * receipt, then its travel, employee and date following the receipt's; deleted once the
	 * receipt is no longer one.
	 */
	public static void insertBreakfast( Document receipt ) throws DatastoreException {
		Application application = receipt.getApplication();
		Query query = Query.create( false, "Food" );
		query.add( Query.exp( "Receipt", "=", new Value( receipt.createDocumentLink() ) ) );
		CollectionDocument foods = application.performQuery( query );
		// Only the first meal linked to the receipt is kept in step; any further ones are not
		// touched.
		Document food = foods.getDocumentCount() == 0 ? null : foods.getDocument( 0 );
		ClientSettingsDocument settings = application.getComponentOfType( Projectile.class ).getClientSettings();
		// No travel, no cost, no client settings, or a cost outside the hotel cost types each
		// remove an existing breakfast.
		if( receipt.getValue( "Travel" ).isNull() || receipt.getValue( "Cost" ).isNull() || settings == null
				|| !settings.getTravelCostHotel().contains( receipt.getValue( "Cost" ) ) ) {
			if( food != null ) {
				food.delete();
			}
			return;
		}
		if( food == null ) {
			food = application.createDocument( "Food" );
			// A new breakfast is one meal of type BreakfastHotel.
			food.setValue( "FoodCost", "BreakfastHotel" );
			food.setValue( "Number", new Value( 1 ) );
		}
		// Travel, employee and date are refreshed on every call, so they follow later changes of
		// the receipt.
		food.setValue( "Travel", new Value( receipt.getValue( "Travel" ) ) );
		food.setValue( "Employee", new Value( receipt.getValue( "Employee" ) ) );
		food.setValue( "Date", new Value( receipt.getValue( "Date" ) ) );
		// An empty Receipt marks a meal not yet calculated. The amount is computed once, so later
		// changes of the travel or its flat rate do not change it.
		if( food.getValue( "Receipt" ).isNull() ) {
			Document travel = application.load( receipt.documentLinkValue( "Travel" ) );
			DocumentLink flatRate = travel.getValue( "FlatRate" ).isNull() ? null : travel.documentLinkValue( "FlatRate" );
			Food.calculateMealAmount( food, flatRate == null ? null : application.load( flatRate ), travel.dateTimeValue( "TimeBegin" ) );
			// Linking the meal last ends the one-time calculation, and lets the query at the top
			// find this meal next time.
			food.setValue( "Receipt", receipt.createDocumentLink() );
		}
		food.save();
	}
}
