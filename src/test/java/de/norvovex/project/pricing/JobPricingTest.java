package de.norvovex.project.pricing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JobPricingTest {

	Application application;
	Document occupation;
	Document employee;

	/**
	 * Stores a document from pairs of field name and value. A Document becomes its link, a
	 * DateTime or String is kept, and any other value must be a Number and is stored as a double.
	 * An odd count of fields throws.
	 */
	Document document( String type, Object... fields ) throws Exception {
		Document document = application.createDocument( type );
		for( int i = 0; i < fields.length; i += 2 ) {
			Object value = fields[i + 1];
			document.setValue( (String) fields[i], value instanceof Document ? new Value( ( (Document) value ).createDocumentLink() )
				: value instanceof DateTime ? new Value( (DateTime) value )
				: value instanceof String ? new Value( (String) value ) : new Value( ( (Number) value ).doubleValue() ) );
		}
		document.save();
		return document;
	}

	@BeforeEach
	void staff() throws Exception {
		application = TestServer.application();
		// Same Filiale as the employee below: 8 hours a day, 5 days a week.
		document( "Calendar", "Filiale", "Pricing", "WorkingHoursDay", 8, "WorkingDaysWeek", 5 );
		occupation = document( "Occupation", "HourlyPriceInternal", 30, "HourlyPriceProduction", 45 );
		// Derived from this instance's identity hash, so each test's employee tends to have its
		// own login.
		String key = "pricing-" + System.identityHashCode( this );
		employee = document( "Employee", "Filiale", "Pricing", "Employee", key, "Login", key, "Name", key );
	}

	Document job( String begin, String end, double hours ) throws Exception {
		return document( "Job", "Employee", employee, "Occupation", occupation, "EstimatedTime", hours,
			"BeginDatePlanning", new DateTime( begin, true ), "EndDatePlanning", new DateTime( end, true ) );
	}

	double salary( Document job ) throws Exception {
		// A new cache on each call, so nothing priced earlier is reused.
		return new JobPricing( job, new ComputationCache(), false, null, null, true ).getEstimatedSalary();
	}

	/** Without contracts or own salary the occupation's internal hourly price prices the whole estimate. */
	@Test
	void estimateIsPricedByTheOccupation() throws Exception {
		Document job = job( "2.3.2026", "6.3.2026", 40 );
		// 40 hours × internal 30 = 1200; the full cost at the production price of 45 is 40 × 45 =
		// 1800.
		assertEquals( 40 * 30, salary( job ), 0.001 );
		assertEquals( 40 * 45, new JobPricing( job, new ComputationCache(), false, null, null, true ).getEstimatedFullCost(), 0.001 );
	}

	/** A contract change inside the job splits the estimate by working days: 3 days at 50, 7 at 70. */
	@Test
	void contractChangeSplitsTheEstimateByWorkingDays() throws Exception {
		Document first = document( "EmployeeContract", "Employee", employee, "ContractBegin", new DateTime( "1.1.2026", true ),
			"ContractEnd", new DateTime( "4.3.2026", true ), "Salary", 50 );
		// Open-ended from Thu 5.3. The first contract covers 2.3. to 4.3.: 3 days, 24 hours at 50.
		// Then 7 days, 56 hours at 70.
		Document second = document( "EmployeeContract", "Employee", employee, "ContractBegin", new DateTime( "5.3.2026", true ), "Salary", 70 );
		ValueList contracts = new ValueList();
		contracts.add( new Value( first.createDocumentLink() ) );
		contracts.add( new Value( second.createDocumentLink() ) );
		employee.setValue( "Contracts", new Value( contracts ) );
		employee.save();
		// Mon 2.3. to Fri 13.3.: 10 working days, 80 hours; the week end holds none
		assertEquals( 24 * 50 + 56 * 70, salary( job( "2.3.2026", "13.3.2026", 80 ) ), 0.001 );
	}

	/** A surcharge on internal cost raises prices by its percent on the days of its period only. */
	@Test
	void surchargeAppliesOnItsDays() throws Exception {
		document( "SurchargeInternalCost", "DateBegin", new DateTime( "1.1.2027", true ), "DateEnd", new DateTime( "31.1.2027", true ), "Surcharge", 15 );
		ComputationCache cache = new ComputationCache();
		// The period's last day still carries the 15 % (factor 1.15); the day after gives 1.0.
		assertEquals( 1.15, JobPricing.getSurcharge( application, cache.getSurchargeInternalCostCache(), new DateTime( "31.1.2027", true ) ), 1e-9 );
		assertEquals( 1.0, JobPricing.getSurcharge( application, cache.getSurchargeInternalCostCache(), new DateTime( "1.2.2027", true ) ), 1e-9 );
	}

	/** A tracking outside the job's salary periods, on a day with a surcharge, costs its hours at the price with the surcharge once. */
	@Test
	void aTrackingOutsideThePeriodsTakesTheSurchargeOnce() throws Exception {
		// 10 % in April 2029. The job is planned in March, so the tracking on 10.4. lies outside
		// its periods.
		document( "SurchargeInternalCost", "DateBegin", new DateTime( "1.4.2029", true ), "DateEnd", new DateTime( "30.4.2029", true ), "Surcharge", 10 );
		Document job = job( "5.3.2029", "9.3.2029", 40 );
		document( DocumentType.TIME_TRACKING_DONE, "Job", job, "Date", new DateTime( "10.4.2029", true ), "Time", 2 );
		ComputationCache cache = new ComputationCache();
		// 2 hours × 30 × 1.1 = 66, so the surcharge is applied only once.
		assertEquals( 2 * 30 * 1.1, new JobPricing( job, cache, false, null, null, false ).getSalary( null, null, null, cache ), 0.001 );
	}
}
