package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Log;

import de.norvovex.pmkernel2.constants.TravelStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities for travels and their travel headers.
 */
public class TravelUtils {

	/** Billing type (BillingType of projects and travels): travel costs billed as they were spent. */
	public static final String BILLING_ACCORDING_EFFORT = "According to effort";
	/** Billing type of a travel billed as a flat rate per travel day. */
	public static final String BILLING_DAILY_FLAT = "Daily flat rate";

	/** Billing type of a travel billed as one flat rate. */
	public static final String BILLING_FLAT = "Flat rate";

	/** Billing type: travel costs are not billed. */
	/** Billing type of a travel billed individually, by its BillAmount. */
	public static final String BILLING_INDIVIDUAL = "Individual";

	/** Billing type: travel costs are not billed. */
	public static final String BILLING_NONE = "None";

	/**
	 * The faults in the periods of a travel header's travels: a travel that begins before the
	 * header's TimeBegin or ends after its TimeEnd, and two travels that overlap unless one of
	 * them allows overlapping. The travel given, if any, counts with its values as they are now in
	 * place of its stored version. An empty log when all is well.
	 */
	public static Log checkTravelPeriods( Document header, Document travel ) {
		Log log = new Log();
		// The travel given replaces its stored version here, so its unsaved changes are what is
		// checked.
		List<Document> travels = getTravels( header, travel );
		// An empty header bound leaves that side open; no travel can lie outside it.
		DateTime begin = header.getValue( "TimeBegin" ).isNull() ? null : header.dateTimeValue( "TimeBegin" );
		DateTime end = header.getValue( "TimeEnd" ).isNull() ? null : header.dateTimeValue( "TimeEnd" );
		for( int i = 0; i < travels.size(); i++ ) {
			Document one = travels.get( i );
			// A travel without both times is checked neither against the header nor as the first
			// of a pair.
			if( one.getValue( "TimeBegin" ).isNull() || one.getValue( "TimeEnd" ).isNull() ) {
				continue;
			}
			// Touching a bound is allowed: a travel beginning exactly at the header's TimeBegin or
			// ending exactly at its TimeEnd lies inside.
			if( ( begin != null && one.dateTimeValue( "TimeBegin" ).compareTo( begin ) < 0 )
					|| ( end != null && end.compareTo( one.dateTimeValue( "TimeEnd" ) ) < 0 ) ) {
				log.log( LogLevel.ERROR, new LocalizedString( "Validity", "Travel $0 lies outside the period of the travel header", one.getDisplayName() ) );
			}
			// Each pair is compared once, so an overlap is reported once, naming the
			// earlier-listed travel first.
			for( int j = i + 1; j < travels.size(); j++ ) {
				Document other = travels.get( j );
				// The comparisons are strict, so a travel ending at 12:00 and another beginning at
				// 12:00 don't overlap. AllowOverlapping on either travel excuses the pair.
				if( !other.getValue( "TimeBegin" ).isNull() && !other.getValue( "TimeEnd" ).isNull()
						&& !one.getValue( "AllowOverlapping" ).booleanValue() && !other.getValue( "AllowOverlapping" ).booleanValue()
						&& one.dateTimeValue( "TimeBegin" ).compareTo( other.dateTimeValue( "TimeEnd" ) ) < 0
						&& other.dateTimeValue( "TimeBegin" ).compareTo( one.dateTimeValue( "TimeEnd" ) ) < 0 ) {
					log.log( LogLevel.ERROR, new LocalizedString( "Validity", "Travel $0 overlaps travel $1", one.getDisplayName(), other.getDisplayName() ) );
				}
			}
		}
		return log;
	}

	/**
	 * The net and gross costs of a travel by kind: catering expenses, drives' amounts, receipts'
	 * net Amount and receipts' gross AmountTotal (Amount where that is empty). The receipts and
	 * drives are those linked to the travel.
	 */
	private static double[] getCostParts( Document travel, boolean accessControl ) {
		// Index 0 holds catering, 1 drives, 2 net receipts and 3 gross receipts; travelCost and
		// recalculate rely on this order.
		double[] parts = { travel.doubleValue( "CateringExpenses" ), 0, 0, 0 };
		// A travel without an id has no link for drives or receipts to match, so only its catering
		// expenses count.
		if( travel.getId() == null ) {
			return parts;
		}
		Application application = travel.getApplication();
		Query query = Query.create( accessControl, "Drive" );
		query.add( "Drive.Travel", "=", new Value( travel.createDocumentLink() ) );
		for( Document drive : application.performQuery( query ) ) {
			parts[1] += drive.doubleValue( "Amount" );
		}
		query = Query.create( accessControl, "Receipt" );
		query.add( "Receipt.Travel", "=", new Value( travel.createDocumentLink() ) );
		for( Document receipt : application.performQuery( query ) ) {
			parts[2] += receipt.doubleValue( "Amount" );
			// A receipt without AmountTotal counts its net Amount in the gross sum too, e.g.
			// Amount 100 and no total add 100 to both.
			parts[3] += receipt.getValue( "AmountTotal" ).isNull() ? receipt.doubleValue( "Amount" ) : receipt.doubleValue( "AmountTotal" );
		}
		return parts;
	}

	/**
	 * The cost center distributions of the travel application the document is, or belongs to
	 * through its TravelApplication link, other than the document itself. A distribution that
	 * can't be loaded is logged and left out.
	 */
	private static List<Document> getCostCenterDistributions( Document document, Application application ) {
		List<Document> distributions = new ArrayList<>();
		try {
			// A distribution reaches its travel application through the link; a document without
			// the link is taken as the application itself.
			Document travel = document.getValue( "TravelApplication" ).isNull() ? document
				: application.getDocument( document.documentLinkValue( "TravelApplication" ) );
			for( Value link : travel.collectionValue( "CostCenterDistributions" ) ) {
				// Leaving the document out lets callers add it with its current values instead of
				// its stored ones.
				if( !link.documentLinkValue().equals( new DocumentLink( document ) ) ) {
					distributions.add( application.getDocument( link.documentLinkValue() ) );
				}
			}
		} catch( DatastoreException | AccessException ex ) {
			// A failure stops collecting; the distributions found so far are returned.
			application.log( ex );
		}
		return distributions;
	}

	/** The condition that leaves out travels whose check rejected them (TravelChecked), which are not billed. */
	public static com.infodesire.v20.datastore.QueryExpression getExcludeClearanceStates() {
		return Query.exp( "TravelChecked", "!=", new Value( TravelStatus.CHECKED_BUT_REJECTED.getName() ) );
	}

	/**
	 * The sum of the percentages of the travel's cost center distributions; for a distribution that
	 * of the others of its travel.
	 */
	public static double getSumOfCostCenterDistributions( Document document, Application application ) {
		// A distribution's own percentage is left out, e.g. others at 30 and 50 give 80, to which
		// the caller can add its value.
		double sum = 0;
		for( Document distribution : getCostCenterDistributions( document, application ) ) {
			sum += distribution.doubleValue( "Percentage" );
		}
		return sum;
	}

	/**
	 * The travels of the header; the travel given, if any, in place of its stored version or
	 * added when the header doesn't list it yet. A travel that can't be loaded is logged and left
	 * out.
	 */
	private static List<Document> getTravels( Document header, Document travel ) {
		Application application = header.getApplication();
		List<Document> travels = new ArrayList<>();
		for( Value link : header.collectionValue( "Travels" ) ) {
			try {
				// With no travel given, every stored travel is kept; otherwise its stored version
				// is skipped.
				if( travel == null || !link.documentLinkValue().equals( new DocumentLink( travel ) ) ) {
					travels.add( application.getDocument( link.documentLinkValue() ) );
				}
			} catch( DatastoreException | AccessException ex ) {
				application.log( ex );
			}
		}
		// Added even when the header doesn't list it, so a travel about to join the header is
		// checked too.
		if( travel != null ) {
			travels.add( travel );
		}
		return travels;
	}

	/**
	 * Whether two cost center distributions of the travel name the same cost center; for a
	 * distribution whether another of its travel names its cost center.
	 */
	public static boolean haveDoubleCostCenters( Document document, Application application ) {
		List<Document> distributions = getCostCenterDistributions( document, application );
		// A distribution is added back with its current values; a travel application itself adds
		// nothing.
		if( !document.getValue( "TravelApplication" ).isNull() ) {
			distributions.add( document );
		}
		Set<Value> costCenters = new HashSet<>();
		for( Document distribution : distributions ) {
			// Distributions without a cost center never count as doubles; Set.add returns false on
			// the second same cost center.
			if( !distribution.getValue( "CostCenter" ).isNull() && !costCenters.add( distribution.getValue( "CostCenter" ) ) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the cost of the document (a receipt or supplier invoice line) is billed on the
	 * project: the project bills the travel costs of the flag (e.g. "TravelCostFlightYes") and the
	 * document's Cost is among the cost types the client settings give for them.
	 */
	public static boolean isCostIncluded( String flag, ValueList costs, Document project, Document document, Application application ) {
		// An unset flag counts as not billed, and null costs include nothing.
		return project.hasValue( flag ) && project.booleanValue( flag ) && costs != null && costs.contains( document.getValue( "Cost" ) );
	}

	/** Whether a travel's check state may change to the target: to any state but the current one. */
	public static boolean isTransitionPossible( TravelStatus current, TravelStatus target, Application application ) {
		// Every change of state is allowed; only staying in the same state isn't.
		return target != current;
	}

	/** Whether the document (a project or travel) bills its travel costs by the billing type. */
	public static boolean isBillingTypeX( Document document, String billingType ) {
		// Called on the billing type, so a document without BillingType simply doesn't match; the
		// billing type must not be null.
		return billingType.equals( document.stringValue( "BillingType" ) );
	}

	/**
	 * Sums the costs of the header's travels into it: DistanceAllowances (drives), ReceiptCostNet
	 * and ReceiptCostGros (receipts), TravelCostNet and TravelCostGros (all, as travelCost gives
	 * them) and Total, the gross sum. With the actions switched off, as after the header is
	 * stored, the totals are stored right away; within a check the save that follows stores them.
	 */
	public static void recalculate( Document header ) {
		// Only indexes 1 to 3 are filled; catering counts in the travel cost sums only.
		double[] sums = new double[4];
		double[] total = new double[2];
		for( Document travel : getTravels( header, null ) ) {
			// Access control is off, so the totals cover all drives and receipts, not just those
			// the user may read.
			double[] parts = getCostParts( travel, false );
			for( int i = 1; i < 4; i++ ) {
				sums[i] += parts[i];
			}
			double[] cost = travelCost( travel, false );
			total[0] += cost[0];
			total[1] += cost[1];
		}
		header.setValue( "DistanceAllowances", sums[1] );
		header.setValue( "ReceiptCostNet", sums[2] );
		header.setValue( "ReceiptCostGros", sums[3] );
		header.setValue( "TravelCostNet", total[0] );
		header.setValue( "TravelCostGros", total[1] );
		// Total is the gross travel cost.
		header.setValue( "Total", total[1] );
		// Only a stored header (one with an id) is saved here; a new one takes the values with its
		// first save.
		if( !header.getDatastore().actionsActivated() && header.getId() != null ) {
			try {
				header.save();
			} catch( DatastoreException ex ) {
				header.getApplication().log( ex );
			}
		}
	}

	/**
	 * Gives the travel header of the travel the check state, stored in its TravelChecked field.
	 * A travel without header changes nothing.
	 */
	public static void setHeaderStatus( Application application, Document travel, String status )
			throws DatastoreException, AccessException {
		DocumentLink headerLink = travel.documentLinkValue( "TravelHeader" );
		if( headerLink != null ) {
			Document header = application.getDocument( headerLink );
			// The state name is stored as given, without checking it against TravelStatus.
			header.setValue( "TravelChecked", new Value( status ) );
			header.save();
		}
	}

	/**
	 * Puts the employee's travels ended by the day whose check state (TravelChecked, unchecked
	 * while empty) is one of the states given into the target state, their headers too.
	 */
	public static void setStateForAllTravels( Application application, DateTime end, List<TravelStatus> sourceStates,
			TravelStatus target, DocumentLink employee ) throws DatastoreException, AccessException {
		// Without access control, so every travel of the employee is found, whatever the user may
		// read.
		Query query = Query.create( false, "Travel" );
		query.add( Query.exp( "Employee", "=", new Value( employee ) ) );
		// A travel ending exactly at the end given is included.
		query.add( Query.exp( "TimeEnd", "<=", new Value( end ) ) );
		for( Document travel : application.performQuery( query ) ) {
			String checked = travel.stringValue( "TravelChecked" );
			TravelStatus state = TravelStatus.DEFAULT;
			try {
				// An empty TravelChecked counts as DEFAULT; an unknown name is logged and also
				// counts as DEFAULT, so it moves when DEFAULT is a source state.
				state = checked == null || checked.isEmpty() ? TravelStatus.DEFAULT : TravelStatus.forName( checked );
			} catch( ClassNotFoundException ex ) {
				application.log( ex );
			}
			if( sourceStates.contains( state ) ) {
				travel.setValue( "TravelChecked", new Value( target.getName() ) );
				travel.save();
				// The header follows the travel; among several travels of one header, the last one
				// moved sets it.
				setHeaderStatus( application, travel, target.getName() );
			}
		}
	}

	/**
	 * Unit price and count of an invoice line for a travel: { unitPrice, days }. A travel billed
	 * by daily flat rate counts its calendar days, the amount (unitPrice times days) spread over
	 * them; other travels keep the values given.
	 */
	public static double[] setTravelDays( Document travel, Document line, double unitPrice, double days ) {
		if( isBillingTypeX( travel, BILLING_DAILY_FLAT ) && !travel.getValue( "TimeBegin" ).isNull()
				&& !travel.getValue( "TimeEnd" ).isNull() ) {
			// Both days count: begin and end two days apart give 3 days, and an amount of 2 x 150
			// = 300 over them gives a unit price of 100. Without both times the values stay as
			// given.
			double travelDays = travel.dateTimeValue( "TimeBegin" ).daysTill( travel.dateTimeValue( "TimeEnd" ) ) + 1;
			return new double[] { unitPrice * days / travelDays, travelDays };
		}
		return new double[] { unitPrice, days };
	}

	/** Whether a travel of the check state (TravelChecked) may be billed: once checked and confirmed. */
	public static boolean travelCanBeBilled( String state ) {
		// The constant's name is the receiver, so a null state gives false.
		return TravelStatus.CHECKED_AND_CONFIRMED.getName().equals( state );
	}

	/**
	 * The costs of a travel: { net, gross }, each the catering expenses plus the amounts of its
	 * drives and its receipts (net Amount or gross AmountTotal). Access control applies to the
	 * receipts and drives read when asked for.
	 */
	public static double[] travelCost( Document travel, boolean accessControl ) {
		double[] parts = getCostParts( travel, accessControl );
		// Net uses the receipts' Amount and gross their AmountTotal; catering and drives count the
		// same in both.
		return new double[] { parts[0] + parts[1] + parts[2], parts[0] + parts[1] + parts[3] };
	}
}
