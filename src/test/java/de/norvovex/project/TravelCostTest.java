package de.norvovex.project;

import static de.norvovex.project.DriveTest.document;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TravelCostTest {

	static DateTime at( int day, int hour ) {
		// Midnight of the day in March 2026 plus the hours in milliseconds. The long literal keeps
		// the product from overflowing int.
		return new DateTime( new DateTime( 2026, 3, day ).getTime().getTime() + hour * 3600000L );
	}

	static Document flatRate( Application application ) throws Exception {
		// Allowances of 6, 12 and 24, and meal shares in percent of the day's allowance.
		return document( application, "FlatRate", "DailyAllowance08Internal", 6, "DailyAllowance14Internal", 12,
			"DailyAllowance24Internal", 24, "PercentageBreakfast", 20, "PercentageBreakfastHotel", 20, "PercentageLunch", 40,
			"PercentageDinner", 40 );
	}

	/** A travel's allowance is that of the hours on its first and last day and of its full days; a meal on a day reduces that day's. */
	@Test
	void dailyAllowancesOfATravel() throws Exception {
		Application application = TestServer.application();
		Document travel = document( application, "Travel", "FlatRate", flatRate( application ) );
		travel.setValue( "TimeBegin", new Value( at( 2, 8 ) ) );
		travel.setValue( "TimeEnd", new Value( at( 4, 18 ) ) );
		travel.save();
		Document lunch = document( application, "Food", "Travel", travel, "FoodCost", "Lunch", "Number", 1 );
		lunch.setValue( "Date", new Value( new DateTime( 2026, 3, 3 ) ) );
		lunch.save();

		// 8:00 on the 2nd to 18:00 on the 4th: 16 hours on the first day, 18 on the last, and one
		// full day between.
		assertArrayEquals( new double[] { 16, 18, 1 }, Travel.getHoursAndFullDays( travel ), 1e-9 );
		DailyAllowances allowances = new DailyAllowances( travel );
		// 16 hours on the first day and 18 on the last each earn 12.
		assertEquals( 12, allowances.getAllowanceHoursFirstDay(), 1e-9 );
		assertEquals( 12, allowances.getAllowanceHoursLastDay(), 1e-9 );
		// The full day's 24, less the lunch's 40 % (9.6), gives 14.4.
		assertEquals( 14.4, allowances.getAllowanceFullDays(), 1e-9 );
		assertEquals( 0.4, allowances.getMealReduction(), 1e-9 );
	}

	/** A meal without receipt is worth its share of the day's allowance, else the configured domestic rate. */
	@Test
	void mealAmounts() throws Exception {
		Application application = TestServer.application();
		CollectionDocument configs = application.performQuery( Query.create( false, "Config" ) );
		// The first stored Config is changed, or a new one is created.
		Document config = configs.getDocumentCount() > 0 ? configs.getDocument( 0 ) : application.createDocument( "Config" );
		config.setValue( "Lunch", new Value( 8.5 ) );
		config.save();
		Document travel = document( application, "Travel" );
		Document meal = document( application, "Food", "Travel", travel, "FoodCost", "Lunch", "Number", 2 );

		Food.calculateMealAmount( meal, flatRate( application ), null );
		// Two lunches at 40 % of the day's 24: 2 × 9.6 = 19.2.
		assertEquals( 19.2, meal.doubleValue( "Amount" ), 1e-9 );

		Food.calculateMealAmount( meal, null, null );
		// Without a flat rate the configured Lunch rate applies: 2 × 8.5 = 17.
		assertEquals( 17, meal.doubleValue( "Amount" ), 1e-9 );
	}
}
