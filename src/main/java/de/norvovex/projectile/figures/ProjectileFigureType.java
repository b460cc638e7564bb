package de.norvovex.projectile.figures;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.application.components.ProgrammingConstants;
import com.infodesire.v20.application.components.SimpleServerCollection;
import com.infodesire.v20.application.components.impl.ReloadableCollection;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureType;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Closed set of named figure types in the style of a typesafe enum. Each constant gets an ordinal
 * from its position in the declarations, and that ordinal drives ordering, lookup after
 * deserialization and the index into VALS.
 */
public class ProjectileFigureType implements Comparable, Serializable, ProgrammingConstants, FigureType {

	public static final String COLLECTION_NAME = "ProjectileFigureType";
	private final String name;
	/**
	 * Collection-manager instance: it has a null name and registers the name of every constant in
	 * VALS with a SimpleServerCollection named COLLECTION_NAME. It still takes an ordinal from the
	 * shared counter, after all the constants.
	 */
	public ProjectileFigureType( ServerCollectionManager serverCollectionManager ) {
		this.name = null;
		SimpleServerCollection collection 
			= new SimpleServerCollection(
				serverCollectionManager,
				ProjectileFigureType.COLLECTION_NAME );
		// getAll reads only the static VALS, so the constants are already built by the time this
		// instance exists.
		Iterator i = getAll().iterator();
		while( i.hasNext() ) {
			ProjectileFigureType p = (ProjectileFigureType)i.next();
			((ReloadableCollection)(Object)collection).add( Value.create( p.getName() ) );
		}
	}
	public String getCollectionName() {
		return ProjectileFigureType.COLLECTION_NAME;
	}					

	/**
	 * Must stay declared above the first constant. Static initializers run in source order, so the
	 * counter starts at 0 before TIME is created.
	 */
	private static int nextOrdinal = 0;
	/**
	 * Taken from the counter at construction, so the constants get 0, 1, 2, and so on in
	 * declaration order. For example, TIME is 0, REMAINING_TIME is 1 and COMPLETION is 2.
	 */
	private final int ordinal = nextOrdinal++;
	/**
	 * Private so that the only named instances are the constants below.
	 */
	private ProjectileFigureType( String name ) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}

	/**
	 * Returns null for the instance built by the collection-manager constructor.
	 */
	public String toString() {
		return getName();
	}
	/**
	 * Orders by declaration position, not by name. Ordinals are small and non-negative, so the
	 * subtraction cannot overflow. Passing anything other than a ProjectileFigureType throws
	 * ClassCastException.
	 */
	public int compareTo( Object o ) {
		return ordinal - ((ProjectileFigureType)o).ordinal;
	}
	/**
	 * Declaration order is significant. Each new constant must go at the end of the declarations
	 * and also at the end of VALS, so that its ordinal equals its index in VALS.
	 */
	public static final ProjectileFigureType TIME 
		= new ProjectileFigureType( "Time" );

	public static final ProjectileFigureType REMAINING_TIME 
		= new ProjectileFigureType( "RemainingTime" );

	public static final ProjectileFigureType COMPLETION 
		= new ProjectileFigureType( "Completion" );

	public static final ProjectileFigureType COST 
		= new ProjectileFigureType( "Cost" );

	public static final ProjectileFigureType WORK_COST 
		= new ProjectileFigureType( "WorkCost" );

	public static final ProjectileFigureType WORK_COST_EXTERNAL 
		= new ProjectileFigureType( "WorkCostExternal" );

	public static final ProjectileFigureType WORK_COST_INTERNAL 
		= new ProjectileFigureType( "WorkCostInternal" );

	public static final ProjectileFigureType MISC_COST 
		= new ProjectileFigureType( "MiscCost" );

	public static final ProjectileFigureType TRAVEL_COST 
		= new ProjectileFigureType( "TravelCost" );

	public static final ProjectileFigureType TRAVEL_COST_INVOICE 
		= new ProjectileFigureType( "TravelCostInvoice" );

	public static final ProjectileFigureType TRAVEL_COST_GROS 
		= new ProjectileFigureType( "TravelCostGros" );

	public static final ProjectileFigureType COST_EXTERNAL 
		= new ProjectileFigureType( "CostExternal" );

	public static final ProjectileFigureType SCHEDULE 
		= new ProjectileFigureType( "Schedule" );

	public static final ProjectileFigureType TURNOVER 
		= new ProjectileFigureType( "Turnover" );

	public static final ProjectileFigureType TURNOVER_INVOICE 
		= new ProjectileFigureType( "TurnoverInvoice" );

	public static final ProjectileFigureType TURNOVER_CONTRACT 
		= new ProjectileFigureType( "TurnoverContract" );

	public static final ProjectileFigureType TURNOVER_PRELIMINARY 
		= new ProjectileFigureType( "TurnoverPreliminary" );

	public static final ProjectileFigureType TURNOVER_EXTERNAL 
		= new ProjectileFigureType( "TurnoverExternal" );

	public static final ProjectileFigureType MISC_TURNOVER 
		= new ProjectileFigureType( "MiscTurnover" );

	public static final ProjectileFigureType PROJECT_POSITION 
		= new ProjectileFigureType( "ProjectPosition" );

	public static final ProjectileFigureType JOB_TURNOVER 
		= new ProjectileFigureType( "JobTurnover" );

	public static final ProjectileFigureType LOAD 
		= new ProjectileFigureType( "Load" );

	public static final ProjectileFigureType PROFITABILITY
		= new ProjectileFigureType( "Profitability" );

	public static final ProjectileFigureType TIME_PERFORMANCE 
		= new ProjectileFigureType( "TimePerformance" );

	public static final ProjectileFigureType COST_PERFORMANCE 
		= new ProjectileFigureType( "CostPerformance" );

	public static final ProjectileFigureType PRESENCE 
		= new ProjectileFigureType( "Presence" );

	public static final ProjectileFigureType START 
		= new ProjectileFigureType( "Start" );

	public static final ProjectileFigureType END 
		= new ProjectileFigureType( "End" );

	public static final ProjectileFigureType OFFER
		= new ProjectileFigureType( "Offer" );

	public static final ProjectileFigureType ORDER_VALUE
		= new ProjectileFigureType( "OrderValue" );

	public static final ProjectileFigureType ORDER_VALUE_NET
		= new ProjectileFigureType( "OrderValueNet" );

	public static final ProjectileFigureType INCOMING_INVOICE
		= new ProjectileFigureType( "IncomingInvoice" );

	public static final ProjectileFigureType INCOMING_INVOICE_NET
		= new ProjectileFigureType( "IncomingInvoiceNet" );

	public static final ProjectileFigureType EXTERNAL_COSTS_INVOICE
		= new ProjectileFigureType( "ExternalCostsInvoice" );

	public static final ProjectileFigureType SUPPLIER_TURNOVER
		= new ProjectileFigureType( "SupplierTurnover" );

	public static final ProjectileFigureType SUPPLIER_BUDGET
		= new ProjectileFigureType( "SupplierBudget" );

	public static final ProjectileFigureType ORDER_CONFIRMATION
		= new ProjectileFigureType( "OrderConfirmation" );

	public static final ProjectileFigureType WORKING_DAYS
		= new ProjectileFigureType( "WorkingDays" );

	public static final ProjectileFigureType PASSED_WORKING_DAYS
		= new ProjectileFigureType( "PassedWorkingDays" );

	public static final ProjectileFigureType SALES
		= new ProjectileFigureType( "Sales" );

	public static final ProjectileFigureType NUMBER_DISCUSSIONS
		= new ProjectileFigureType( "NumberDiscussions" );

	public static final ProjectileFigureType NUMBER_ENTRIES
		= new ProjectileFigureType( "NumberEntries" );

	public static final ProjectileFigureType PROFIT
		= new ProjectileFigureType( "Profit" );

	public static final ProjectileFigureType PROFIT_PERCENT
		= new ProjectileFigureType( "ProfitPercent" );

	public static final ProjectileFigureType BUDGET_INTERNAL
		= new ProjectileFigureType( "BudgetInternal" );

	public static final ProjectileFigureType BUDGET_EXTERNAL
		= new ProjectileFigureType( "BudgetExternal" );

	public static final ProjectileFigureType BUDGET_TRAVEL
		= new ProjectileFigureType( "BudgetTravel" );

	public static final ProjectileFigureType BUDGET_MATERIAL
		= new ProjectileFigureType( "BudgetMaterial" );

	public static final ProjectileFigureType BUDGET_THIRD_PARTY
		= new ProjectileFigureType( "BudgetThirdParty" );

	public static final ProjectileFigureType BUDGET_OTHER
		= new ProjectileFigureType( "BudgetOther" );

	public static final ProjectileFigureType BUDGET_MIN
		= new ProjectileFigureType( "BudgetMin" );

	public static final ProjectileFigureType COST_TRAVEL
		= new ProjectileFigureType( "CostTravel" );

	public static final ProjectileFigureType COST_MATERIAL
		= new ProjectileFigureType( "CostMaterial" );

	public static final ProjectileFigureType COST_THIRD_PARTY
		= new ProjectileFigureType( "CostThirdParty" );

	public static final ProjectileFigureType COST_OTHER
		= new ProjectileFigureType( "CostOther" );

	public static final ProjectileFigureType COST_RECEIPT
		= new ProjectileFigureType( "CostReceipt" );

	public static final ProjectileFigureType VACATION
		= new ProjectileFigureType( "Vacation" );

	public static final ProjectileFigureType FLEXTIME
		= new ProjectileFigureType( "Flextime" );

	public static final ProjectileFigureType REMAINING_COST
		= new ProjectileFigureType( "RemainingCost" );

	public static final ProjectileFigureType ITEM_SHEET
		= new ProjectileFigureType( "ItemSheet" );

	public static final ProjectileFigureType NUMBER
		= new ProjectileFigureType( "Number" );

	 public static final ProjectileFigureType INCOMING_PAYMENT
	 	= new ProjectileFigureType( "IncomingPayment" );

	public static final ProjectileFigureType OUTGOING_PAYMENT
		= new ProjectileFigureType( "OutgoingPayment" );

	public static final ProjectileFigureType NUMBER_VISITS
		= new ProjectileFigureType( "NumberVisits" );

	public static final ProjectileFigureType TENURE_MONTHS
		= new ProjectileFigureType( "TenureMonths" );

	public static final ProjectileFigureType NUMBER_EMPLOYEES
		= new ProjectileFigureType( "NumberEmployees" );

	public static final ProjectileFigureType COST_INTERNAL
		= new ProjectileFigureType( "CostInternal" );

	/**
	 * Foreign invoice costs.
	 */
	public static final ProjectileFigureType FOREIGN_INVOICE_COST
		= new ProjectileFigureType( "ForeignInvoiceCost" );

	public static final ProjectileFigureType COST_CENTER
		= new ProjectileFigureType( "CostCenter" );

	public static final ProjectileFigureType ABSENCE
		= new ProjectileFigureType( "Absence" );

	public static final ProjectileFigureType TIME_ACQUISITION
		= new ProjectileFigureType( "TimeAcquisition" );

	public static final ProjectileFigureType TIME_CONTAINED
		= new ProjectileFigureType( "TimeContained" );

	public static final ProjectileFigureType TURNOVER_EMPLOYEES
		= new ProjectileFigureType( "TurnoverEmployees" );

	// BeanShell
	public static final ProjectileFigureType BSH
		= new ProjectileFigureType( "bsh" );

	public static final ProjectileFigureType JAVA
		= new ProjectileFigureType( "java" );

	public static final ProjectileFigureType EXTERNAL_PRICE
		= new ProjectileFigureType( "ExternalPrice" );

	public static final ProjectileFigureType EXTERNAL_PRICE2
		= new ProjectileFigureType( "ExternalPrice2" );

	public static final ProjectileFigureType INTERNAL_PRICE
		= new ProjectileFigureType( "InternalPrice" );

	public static final ProjectileFigureType INTERNAL_PRICE2
		= new ProjectileFigureType( "InternalPrice2" );

	public static final ProjectileFigureType TURNOVER2
		= new ProjectileFigureType( "Turnover2" );

	public static final ProjectileFigureType COMPLETION2
		= new ProjectileFigureType( "Completion2" );

	public static final ProjectileFigureType REMAINING_TIME2
		= new ProjectileFigureType( "RemainingTime2" );

	public static final ProjectileFigureType JOB_TURNOVER2
		= new ProjectileFigureType( "JobTurnover2" );

	public static final ProjectileFigureType CONTRACT
		= new ProjectileFigureType( "Contract" );

	public static final ProjectileFigureType ORDERED_EFFORT
		= new ProjectileFigureType( "OrderedEffort" );

	public static final ProjectileFigureType BILLED_EFFORT
		= new ProjectileFigureType( "BilledEffort" );

	public static final ProjectileFigureType INVOICING
		= new ProjectileFigureType( "Invoicing" );

	public static final ProjectileFigureType ASSET_CHANGE
		= new ProjectileFigureType( "AssetChange" );

	// maintenance services
	public static final ProjectileFigureType MAINTENANCE
		= new ProjectileFigureType( "Maintenance" );

	public static final ProjectileFigureType TURNOVER_INVOICE_VALUE
		= new ProjectileFigureType( "TurnoverInvoiceValue" );

	public static final ProjectileFigureType TURNOVER_INVOICE_PRODOMO
		= new ProjectileFigureType( "TurnoverInvoiceProdomo" );

	public static final ProjectileFigureType TURNOVER_INVOICE_PROFORMA
		= new ProjectileFigureType( "TurnoverInvoiceProforma" );

	/**
	 * Actually received sponsor income.
	 */
	public static final ProjectileFigureType ACTUAL_SPONSOR_INCOME
		= new ProjectileFigureType( "ActualSponsorIncome" );

	/**
	 * Planned sponsor income.
	 */
	public static final ProjectileFigureType PLANNED_SPONSOR_INCOME
		= new ProjectileFigureType( "PlannedSponsorIncome" );

	public static final ProjectileFigureType BUDGET_VALUE
		= new ProjectileFigureType( "BudgetValue" );

	public static final ProjectileFigureType RECEIPT
		= new ProjectileFigureType( "Receipt" );

	public static final ProjectileFigureType FEE
		= new ProjectileFigureType( "Fee" );

	public static final ProjectileFigureType SPECIAL_BENEFIT
		= new ProjectileFigureType( "SpecialBenefit" );

	public static final ProjectileFigureType FEE_CH_SURCHARGE
		= new ProjectileFigureType( "FeeChSurcharge" );

	public static final ProjectileFigureType ADDITIONAL_COSTS
		= new ProjectileFigureType( "AdditionalCosts" );

	public static final ProjectileFigureType HOAI_TOTAL
		= new ProjectileFigureType( "HoaiTotal" );

	public static final ProjectileFigureType PAYMENT
		= new ProjectileFigureType( "Payment" );

	public static final ProjectileFigureType ADVANCE
		= new ProjectileFigureType( "Advance" );

	public static final ProjectileFigureType REVENUE
		= new ProjectileFigureType( "Revenue" );

	public static final ProjectileFigureType COST_ACCOUNT
		= new ProjectileFigureType( "CostAccount" );

	public static final ProjectileFigureType MISC_COST_ACCOUNT
		= new ProjectileFigureType( "MiscCostAccount" );

	public static final ProjectileFigureType TURNOVER_INVOICE_ACCOUNT
		= new ProjectileFigureType( "TurnoverInvoiceAccount" );

	public static final ProjectileFigureType MISC_TURNOVER_ACCOUNT
		= new ProjectileFigureType( "MiscTurnoverAccount" );

	/**
	 * The null default is what getDefault returns, so callers must handle null.
	 */
	public static final ProjectileFigureType DEFAULT = null;
	/**
	 * The order must match the order of the declarations above exactly. readResolve and forName
	 * rely on VALS[ordinal] being the constant with that ordinal. Inserting or reordering an entry
	 * maps deserialized objects to the wrong constant.
	 */
	private static final ProjectileFigureType[] VALS
		= { TIME, REMAINING_TIME, COMPLETION, COST, WORK_COST,
				WORK_COST_EXTERNAL, WORK_COST_INTERNAL, MISC_COST, TRAVEL_COST,
				TRAVEL_COST_INVOICE, TRAVEL_COST_GROS, COST_EXTERNAL, SCHEDULE,
				TURNOVER, TURNOVER_INVOICE, TURNOVER_CONTRACT, TURNOVER_PRELIMINARY,
				TURNOVER_EXTERNAL, MISC_TURNOVER, PROJECT_POSITION, JOB_TURNOVER,
				LOAD, PROFITABILITY, TIME_PERFORMANCE, COST_PERFORMANCE, PRESENCE, START, END,
				OFFER, ORDER_VALUE, ORDER_VALUE_NET, INCOMING_INVOICE,
				INCOMING_INVOICE_NET, EXTERNAL_COSTS_INVOICE,
				SUPPLIER_TURNOVER, SUPPLIER_BUDGET, ORDER_CONFIRMATION, WORKING_DAYS,
				PASSED_WORKING_DAYS, SALES, NUMBER_DISCUSSIONS,
				NUMBER_ENTRIES, PROFIT, PROFIT_PERCENT, BUDGET_INTERNAL, BUDGET_EXTERNAL,
				BUDGET_TRAVEL, BUDGET_MATERIAL, BUDGET_THIRD_PARTY, BUDGET_OTHER,
				BUDGET_MIN, COST_TRAVEL, COST_MATERIAL, COST_THIRD_PARTY,
				COST_OTHER, COST_RECEIPT,  VACATION, FLEXTIME, REMAINING_COST,
				ITEM_SHEET, NUMBER, INCOMING_PAYMENT, OUTGOING_PAYMENT,
				NUMBER_VISITS, TENURE_MONTHS, NUMBER_EMPLOYEES,
				COST_INTERNAL, FOREIGN_INVOICE_COST, COST_CENTER, ABSENCE,
				TIME_ACQUISITION, TIME_CONTAINED,
				TURNOVER_EMPLOYEES,
				BSH,
				JAVA,
				EXTERNAL_PRICE, EXTERNAL_PRICE2,
				INTERNAL_PRICE, INTERNAL_PRICE2,
				TURNOVER2, COMPLETION2, REMAINING_TIME2, JOB_TURNOVER2,
				CONTRACT, ORDERED_EFFORT, BILLED_EFFORT, INVOICING, ASSET_CHANGE,
				MAINTENANCE,
				TURNOVER_INVOICE_VALUE, TURNOVER_INVOICE_PRODOMO,
				TURNOVER_INVOICE_PROFORMA, ACTUAL_SPONSOR_INCOME,
				PLANNED_SPONSOR_INCOME, BUDGET_VALUE, RECEIPT, FEE,
				SPECIAL_BENEFIT, FEE_CH_SURCHARGE, ADDITIONAL_COSTS,
				HOAI_TOTAL, PAYMENT, ADVANCE, REVENUE,
				COST_ACCOUNT, MISC_COST_ACCOUNT,
				TURNOVER_INVOICE_ACCOUNT, MISC_TURNOVER_ACCOUNT };
	/**
	 * Swaps a deserialized copy for the canonical constant, so identity comparison with == keeps
	 * working after serialization. An ordinal at or beyond VALS.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Object readResolve() throws ObjectStreamException {
		return VALS[ordinal];
	}
	/**
	 * Linear, case-sensitive lookup by exact name. A null or unknown name matches nothing and ends
	 * in ClassNotFoundException rather than a null return.
	 */
	public static FigureType forName( String name )
		throws ClassNotFoundException {
		for( int i=0; i < VALS.length; i++ ) {
			// VALS[i].name is never null for the constants, so equals is always called on a real
			// string.
			if( VALS[i].name.equals( name ) )
				return VALS[i];
		}
		throw new ClassNotFoundException(
			"Invalid ProjectileFigureType name: '"+name+"'" );
	}
	/**
	 * Ignores this instance and delegates to the static lookup, so every caller gets the same
	 * shared constant.
	 */
	public FigureType create( String name )
		throws ClassNotFoundException {
		return forName( name );
	}
	/**
	 * Nothing to reload, because the set of values is fixed when the class is loaded.
	 */
	public void reload() {}
	/**
	 * A fixed-size list backed by VALS. add and remove throw UnsupportedOperationException, but
	 * set writes through into VALS.
	 */
	public List getAll() {
		return Arrays.asList( VALS );
	}
	/**
	 * Returns the internal array itself, not a copy. Writing into it changes what forName and
	 * readResolve return.
	 */
	public static ProjectileFigureType[] all() {
		return VALS;
	}
	public ProgrammingConstants getDefault() {
		return DEFAULT;
	}
	public void start() {}
	public void stop() {}
	/**
	 * The lowest possible order value, so this collection sorts before any other that compares by
	 * getOrder.
	 */
	public int getOrder() {
		return Integer.MIN_VALUE;
	}
}
