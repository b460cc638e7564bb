package de.norvovex.projectile.figures;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.application.components.ProgrammingConstants;
import com.infodesire.v20.application.components.SimpleServerCollection;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Closed set of figure sources: where a figure takes its values from (tracked, chargeable, planned,
 * estimated, calculated, ...). The
 * component instance offers their names as the server collection COLLECTION_NAME.
 */
public class ProjectileFigureSource implements ProgrammingConstants, FigureSource {

	public static final String COLLECTION_NAME = "ProjectileFigureSource";
	/** The sources below, in the order they are declared (and offered); each adds itself. */
	private static final List<ProjectileFigureSource> ALL = new ArrayList<>();
	public static final ProjectileFigureSource TRACKED = new ProjectileFigureSource( "Tracked" );
	public static final ProjectileFigureSource CHARGEABLE = new ProjectileFigureSource( "Chargeable" );
	public static final ProjectileFigureSource ACCRUED = new ProjectileFigureSource( "Accrued" );
	public static final ProjectileFigureSource BILLED = new ProjectileFigureSource( "Billed" );
	public static final ProjectileFigureSource BILLED2 = new ProjectileFigureSource( "Billed2" );
	public static final ProjectileFigureSource BILLED_INVOICE = new ProjectileFigureSource( "BilledInvoice" );
	public static final ProjectileFigureSource BOOKED = new ProjectileFigureSource( "Booked" );
	public static final ProjectileFigureSource BUDGET = new ProjectileFigureSource( "Budget" );
	public static final ProjectileFigureSource CALCULATED = new ProjectileFigureSource( "Calculated" );
	public static final ProjectileFigureSource CHARGEABLE_CAPPED = new ProjectileFigureSource( "ChargeableCapped" );
	public static final ProjectileFigureSource CHECKED = new ProjectileFigureSource( "Checked" );
	public static final ProjectileFigureSource COMMISSIONED = new ProjectileFigureSource( "Commissioned" );
	public static final ProjectileFigureSource DISTRIBUTED = new ProjectileFigureSource( "Distributed" );
	public static final ProjectileFigureSource EMPLOYEE_CALCULATED = new ProjectileFigureSource( "EmployeeCalculated" );
	public static final ProjectileFigureSource EMPLOYEE_ESTIMATED = new ProjectileFigureSource( "EmployeeEstimated" );
	public static final ProjectileFigureSource EMPLOYEE_ESTIMATED2 = new ProjectileFigureSource( "EmployeeEstimated2" );
	public static final ProjectileFigureSource ENTITLEMENT_BEGIN = new ProjectileFigureSource( "EntitlementBegin" );
	public static final ProjectileFigureSource ENTITLEMENT_END = new ProjectileFigureSource( "EntitlementEnd" );
	public static final ProjectileFigureSource ESTIMATED = new ProjectileFigureSource( "Estimated" );
	public static final ProjectileFigureSource FORECAST = new ProjectileFigureSource( "Forecast" );
	public static final ProjectileFigureSource FORECAST2 = new ProjectileFigureSource( "Forecast2" );
	public static final ProjectileFigureSource FROM_CONTRACT = new ProjectileFigureSource( "FromContract" );
	public static final ProjectileFigureSource FROM_CONTRACT2 = new ProjectileFigureSource( "FromContract2" );
	public static final ProjectileFigureSource FULL = new ProjectileFigureSource( "Full" );
	public static final ProjectileFigureSource INCLUDED = new ProjectileFigureSource( "Included" );
	public static final ProjectileFigureSource MANAGER_ESTIMATED = new ProjectileFigureSource( "ManagerEstimated" );
	public static final ProjectileFigureSource NORMALIZED = new ProjectileFigureSource( "Normalized" );
	public static final ProjectileFigureSource OFFERED = new ProjectileFigureSource( "Offered" );
	public static final ProjectileFigureSource OTHERS = new ProjectileFigureSource( "Others" );
	public static final ProjectileFigureSource PAID_OFF = new ProjectileFigureSource( "PaidOff" );
	public static final ProjectileFigureSource PLANNED = new ProjectileFigureSource( "Planned" );
	public static final ProjectileFigureSource PLANNED2 = new ProjectileFigureSource( "Planned2" );
	public static final ProjectileFigureSource PLANNED_ACTIVE = new ProjectileFigureSource( "PlannedActive" );
	public static final ProjectileFigureSource PLANNED_EXTERNAL_PROJECTS = new ProjectileFigureSource( "PlannedExternalProjects" );
	public static final ProjectileFigureSource PURCHASED = new ProjectileFigureSource( "Purchased" );
	public static final ProjectileFigureSource TARGET = new ProjectileFigureSource( "Target" );
	public static final ProjectileFigureSource TARGET2 = new ProjectileFigureSource( "Target2" );
	public static final ProjectileFigureSource TRACKED2 = new ProjectileFigureSource( "Tracked2" );
	public static final ProjectileFigureSource TRACKED3 = new ProjectileFigureSource( "Tracked3" );
	public static final ProjectileFigureSource VALID = new ProjectileFigureSource( "Valid" );
	public static final ProjectileFigureSource VALID_PERIODIC = new ProjectileFigureSource( "ValidPeriodic" );
	public static final ProjectileFigureSource VALID_SOURCE = new ProjectileFigureSource( "ValidSource" );
	public static final ProjectileFigureSource WORKING = new ProjectileFigureSource( "Working" );

	/**
	 * No equals is defined, so sources compare by identity; compare them with == against the
	 * constants.
	 */
	private final String name;

	/**
	 * Only for the constants. The name is the value offered in the collection and the one returned
	 * by getName and toString.
	 */
	private ProjectileFigureSource( String name ) {
		this.name = name;
		ALL.add( this );
	}

	/**
	 * The component instance has no name of its own, so getName and toString give null. It fills a
	 * SimpleServerCollection named COLLECTION_NAME with the constants' names, in declaration
	 * order.
	 */
	public ProjectileFigureSource( ServerCollectionManager serverCollectionManager ) {
		this.name = null;
		SimpleServerCollection collection = new SimpleServerCollection( serverCollectionManager, COLLECTION_NAME );
		// This runs after class initialisation, so ALL holds every constant here.
		for( ProjectileFigureSource source : ALL ) {
			collection.add( new Value( source.name ) );
		}
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	/**
	 * No lifecycle work: the collection is filled in the constructor.
	 */
	public void start() {}
	public void stop() {}
}
