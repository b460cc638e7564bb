package de.norvovex.controlling.drill;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.controlling.drill.DrillInstance;
import com.infodesire.v20.controlling.drill.FigureRequest;
import com.infodesire.v20.controlling.drill.Restriction;
import com.infodesire.v20.controlling.drill.impl.StandardDrilling;
import com.infodesire.v20.controlling.drill.impl.TimePeriodDimension;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentId;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.SimpleDatedValue;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureId;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.figures.base.BasicResult;
import com.infodesire.v20.figures.base.SimpleFigureId;
import com.infodesire.v20.figures.base.SimpleResultId;
import com.infodesire.v20.figures.constants.FigureRange;
import com.infodesire.v20.figures.exceptions.InvalidIdException;
import com.infodesire.v20.util.DateTime;

import de.norvovex.figures.project.AbstractProjectFigure;
import de.norvovex.figures.project.TurnoverTrackedProject;
import de.norvovex.projectile.TestServer;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The documents are stored once for all tests, so each test must leave them unchanged and restrict
 * its own queries.
 */
class ProjectileDrillBackendTest {

	/** A project figure for the test: the project's Budget. */
	static class BudgetFigure extends AbstractProjectFigure {
		/**
		 * This uses the id of the tracked project turnover, so the backend's TURNOVER request
		 * reaches this figure in place of the real one.
		 */
		static final FigureId ID = new SimpleFigureId( ProjectileFigureType.TURNOVER, ProjectileFigureSource.TRACKED, "Project" );

		@Override
		public Result create( String clientId, FigureParam param, FiguresManager manager, FigureAgeDefinition maxAge ) {
			// The value is the project's Budget field, dated now, which lets the tests predict a
			// project's turnover exactly.
			return new BasicResult( new SimpleResultId( ID, param.getId() ),
				new SimpleDatedValue( new Value( param.getDocument().doubleValue( "Budget" ) ), new Date() ) );
		}

		@Override
		public Result createInitialTotal( DocumentId documentId, Document document ) {
			return null;
		}

		@Override
		public FigureId getFigureId() {
			return ID;
		}
	}

	static Application application;
	static ProjectileDrillBackend backend;
	static Document customer1;
	static Document employee2;
	/**
	 * This matches the type and source of BudgetFigure's id.
	 */
	static final FigureRequest TURNOVER = new FigureRequest( ProjectileFigureType.TURNOVER, ProjectileFigureSource.TRACKED );
	/**
	 * JAN to MAR spans three months, so a monthly drilling over it has three periods.
	 */
	static final Date JAN = new DateTime( 2026, 1, 1 ).getTime();
	static final Date MAR = new DateTime( 2026, 3, 31 ).getTime();

	/**
	 * The values come as name, value pairs, and an odd count fails on the last name.
	 */
	static Document save( String type, Object... values ) throws Exception {
		Document document = new Document( application, type );
		for( int i = 0; i < values.length; i += 2 ) {
			Object value = values[i + 1];
			// A Document becomes a link, and a Double or DateTime a value of its kind; any other
			// value must be a String, or the cast fails.
			document.setValue( (String) values[i], value instanceof Document ? new Value( ( (Document) value ).createDocumentLink() )
				: value instanceof Double ? new Value( (Double) value ) : value instanceof DateTime ? new Value( (DateTime) value )
				: new Value( (String) value ) );
		}
		TestServer.save( document );
		return document;
	}

	@BeforeAll
	static void documents() throws Exception {
		application = TestServer.application();
		FiguresManager figures = Server.getServer().getComponentOfType( FiguresManager.class );
		// The test figure replaces the real tracked turnover in the shared manager until
		// realFigure puts the real one back.
		figures.register( new BudgetFigure() );
		backend = new ProjectileDrillBackend( application, figures );
		customer1 = save( "Customer", "Name", "Alpha" );
		Document customer2 = save( "Customer", "Name", "Beta" );
		Document employee1 = save( "Employee", "Name", "Ann", "Employee", "ann.drill", "FirstName", "ann.drill", "Login", "ann.drill" );
		employee2 = save( "Employee", "Name", "Bob", "Employee", "bob.drill", "FirstName", "bob.drill", "Login", "bob.drill" );
		// P1 is Active with budget 100 under Alpha, and P2 is Dormant with budget 50 under Beta,
		// so a sum over the wrong customer shows as 50 or 150.
		Document project1 = save( "Project", "Name", "P1", "Customer", customer1, "Active", "Active", "Budget", 100.0 );
		Document project2 = save( "Project", "Name", "P2", "Customer", customer2, "Active", "Dormant", "Budget", 50.0 );
		// Ann works only on P1 and Bob only on P2, so an employee restriction reaches one project
		// through its job.
		save( "Job", "Name", "J1", "Project", project1, "Employee", employee1 );
		save( "Job", "Name", "J2", "Project", project2, "Employee", employee2 );
	}

	/** The test figure stands in the shared manager under the id of the real tracked turnover: put that back. */
	@AfterAll
	static void realFigure() {
		Server.getServer().getComponentOfType( FiguresManager.class ).register( new TurnoverTrackedProject() );
	}

	private static StandardDrilling drilling( Date start, Date end ) {
		return new StandardDrilling( application, TimeInterval.MONTHLY, start, end, JAN, MAR, new FigureAgeDefinition( 0 ), null );
	}

	/**
	 * The names are sorted so the assertions do not depend on the order the backend returns.
	 */
	private static List<String> names( Collection<?> instances ) {
		List<String> names = new ArrayList<>();
		for( Object instance : instances ) {
			names.add( instance.toString() );
		}
		names.sort( null );
		return names;
	}

	@Test
	void figureSumsTheProjectsOfTheChosenCustomer() throws Exception {
		Restriction byCustomer = backend.restrict( drilling( JAN, MAR ), null, ProjectileDrillDimension.CUSTOMER,
			Set.of( customer1.createDocumentLink() ) );
		// Only P1 may count: 100, not 150.
		assertEquals( 100.0, backend.getFigure( byCustomer, TURNOVER, FigureRange.PERIOD, TimeInterval.MONTHLY, JAN, MAR, null ).doubleValue() );
	}

	/** The start of a customer's projects is the first day tracked on any of them, not a sum of days. */
	@Test
	void startIsTheFirstDayTrackedOnTheProjects() throws Exception {
		Document customer = save( "Customer", "Name", "Gamma" );
		// Day 20 is saved before day 5, so the first saved is not the earliest. Each day gets its
		// own project under the customer.
		for( int day : new int[] { 20, 5 } ) {
			Document job = save( "Job", "Name", "G" + day, "Project", save( "Project", "Name", "G" + day, "Customer", customer, "Active", "Active" ) );
			save( "TimeBit", "Job", job, "Date", new DateTime( 2026, 2, day ), "Time", 8.0 );
		}
		Restriction byCustomer = backend.restrict( drilling( JAN, MAR ), null, ProjectileDrillDimension.CUSTOMER,
			Set.of( customer.createDocumentLink() ) );
		FigureRequest start = new FigureRequest( ProjectileFigureType.START, ProjectileFigureSource.TRACKED );
		// 5 February is the minimum, not the first saved (20) and not a sum.
		assertEquals( new DateTime( 2026, 2, 5 ),
			backend.getFigure( byCustomer, start, FigureRange.PERIOD, TimeInterval.MONTHLY, JAN, MAR, null ).dateValue() );
	}

	@Test
	void valuesFollowTheRestriction() throws Exception {
		Restriction byEmployee = backend.restrict( drilling( JAN, MAR ), null, ProjectileDrillDimension.EMPLOYEE,
			Set.of( employee2.createDocumentLink() ) );
		// an employee restriction narrows the jobs; projects and customers follow from them
		assertEquals( List.of( "P2" ), names( backend.getAll( application, drilling( JAN, MAR ), byEmployee, ProjectileDrillDimension.PROJECT ) ) );
		assertEquals( List.of( "Beta" ), names( backend.getAll( application, drilling( JAN, MAR ), byEmployee, ProjectileDrillDimension.CUSTOMER ) ) );
		// "Dormant" is P2's Active value, and Bob is the only employee with a job on P2.
		Restriction dormant = backend.restrict( drilling( JAN, MAR ), null, ProjectileDrillDimension.PROJECT_STATE, Set.of( "Dormant" ) );
		assertEquals( List.of( "Bob" ), names( backend.getAll( application, drilling( JAN, MAR ), dormant, ProjectileDrillDimension.EMPLOYEE ) ) );
	}

	@Test
	void openBoundsTakeTheDatesOfTheData() throws Exception {
		// Even with null start and end, three monthly periods are expected, January to March.
		Collection<?> periods = backend.getAll( application, drilling( null, null ), null, TimePeriodDimension.TIME_PERIOD );
		assertEquals( 3, periods.size() );
		assertEquals( TimePeriodDimension.TIME_PERIOD, ( (DrillInstance) periods.iterator().next() ).getDimension() );
	}

	@Test
	void unknownFigureIsRefused() {
		// The backend must refuse this request with InvalidIdException, even with a null
		// restriction.
		FigureRequest unknown = new FigureRequest( ProjectileFigureType.COST, ProjectileFigureSource.CHARGEABLE );
		assertThrows( InvalidIdException.class,
			() -> backend.getFigure( null, unknown, FigureRange.PERIOD, TimeInterval.MONTHLY, JAN, MAR, null ) );
	}
}
