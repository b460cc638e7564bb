package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Log;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.ProjectileWorkflowStandards;
import de.norvovex.workflow.workflows.WorkflowConfigVerifierImpl;

import org.apache.log4j.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing of jobs: the time bits and foreign invoice lines an invoice takes over, their prices and
 * the billing log.
 */
public class BillingUtils {

	private static final Logger BILLING_LOG = Logger.getLogger( BillingUtils.class );

	private BillingUtils() {
	}

	/**
	 * Rounds the invoice's net amount (InvoiceAmount) to the rounding step of the currency (its
	 * "Rounding", e.g. 0.05; nothing when it has none): the difference goes into a new invoice line
	 * marked "RoundingPosition", and the invoice is saved.
	 */
	public static void addRoundingPosition( Application application, Document invoiceHeader, Document currency ) throws Exception {
		// The step must be positive, since the amount is divided by it. No currency, no Rounding
		// field or a step of 0 leave the invoice untouched.
		if( currency == null || !currency.has( "Rounding" ) || currency.doubleValue( "Rounding" ) <= 0 ) {
			return;
		}
		double step = currency.doubleValue( "Rounding" );
		double amount = invoiceHeader.doubleValue( "InvoiceAmount" );
		// Amount 10.02 with step 0.05: 200.4 rounds to 200, giving 10.00 - 10.02 = -0.02. A half
		// step rounds up: 10.025 gives 201 and a difference of +0.025, kept as 0.03. Rounding to 2
		// places turns float remainders into an exact 0.
		double difference = Value.round( Math.round( amount / step ) * step - amount, 2 );
		if( difference == 0 ) {
			return;
		}
		Document line = application.createDocument( "InvoiceLine" );
		// The line is saved first, then its link is added to the invoice's lines.
		line.setValue( "Invoice", invoiceHeader.createDocumentLink() );
		line.setValue( "RoundingPosition", true );
		line.setValue( "Description", application.getCaption( "Application", "Rounding difference" ) );
		line.setValue( "AmountExternal", difference );
		line.save( true, false );
		invoiceHeader.collectionValue( "InvoiceLines" ).add( line.createDocumentLink() );
		// The amount is now a multiple of the step.
		invoiceHeader.setValue( "InvoiceAmount", Value.round( amount + difference, 2 ) );
		invoiceHeader.save( true );
	}

	/**
	 * Bills the invoice: the time bits of its lines' jobs are marked billed by it (markUnmarkTimes),
	 * it is set billed (InvoiceStatus) on today (DateBilled, unless set) and saved; the view shows it
	 * again.
	 */
	public static void billInvoice( Application application, Document invoiceHeader, View view ) throws Exception {
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			// Marks each line's bits in the invoice frame, with billing log entries.
			markUnmarkTimes( application.load( link.documentLinkValue() ), invoiceHeader, true, false, false, true );
		}
		// An existing billing date is kept when the invoice is billed again.
		if( invoiceHeader.getValue( "DateBilled" ).isNull() ) {
			invoiceHeader.setValue( "DateBilled", new Value( application.getLocalTime().today() ) );
		}
		invoiceHeader.setValue( "InvoiceStatus", InvoiceStatus.BILLED.toString() );
		invoiceHeader.save( true );
		if( view != null ) {
			view.redisplay();
		}
	}

	/**
	 * The order confirmation of the invoice (Confirmation) takes the net amount billed on it
	 * (BilledAmount): the sum of its billed invoices' InvoiceAmount, this invoice counted only with
	 * include; saved. Nothing for an invoice of no confirmation.
	 */
	public static void calculateInvoiceAmountsForConfirmation( Application application, Document invoiceHeader, boolean include ) throws Exception {
		// The has check keeps invoice types without a Confirmation field out of getValue.
		if( !invoiceHeader.has( "Confirmation" ) || invoiceHeader.getValue( "Confirmation" ).isNull() ) {
			return;
		}
		Document confirmation = application.load( invoiceHeader.documentLinkValue( "Confirmation" ) );
		Query query = Query.create( false, invoiceHeader.getType() );
		query.add( Query.exp( "Confirmation", "=", invoiceHeader.getValue( "Confirmation" ) ) );
		query.add( Query.exp( "InvoiceStatus", "=", new Value( InvoiceStatus.BILLED.toString() ) ) );
		double sum = 0;
		for( Document invoice : application.performQuery( query ) ) {
			// With include false this invoice is left out even when it is billed. With true it
			// counts only if its stored status is already billed, since the query reads stored
			// invoices.
			if( include || !invoice.getId().equals( invoiceHeader.getId() ) ) {
				sum += invoice.doubleValue( "InvoiceAmount" );
			}
		}
		confirmation.setValue( "BilledAmount", Value.round( sum, 2 ) );
		confirmation.save( true, false );
	}

	/**
	 * Whether the invoice's customer (Customer) has its debtor number (Debtor), as the accounting
	 * needs it; when not, a warning goes to the log.
	 */
	public static boolean checkDebtor( Application application, Document invoiceHeader, Log log ) throws Exception {
		// An invoice without a customer has nothing to check and passes.
		if( invoiceHeader.getValue( "Customer" ).isNull() ) {
			return true;
		}
		Document customer = application.load( invoiceHeader.documentLinkValue( "Customer" ) );
		// A customer type without a Debtor field passes. Only an empty field fails.
		if( !customer.has( "Debtor" ) || !customer.getValue( "Debtor" ).isNull() ) {
			return true;
		}
		log.log( Log.WARNING, Phrase.mustNotBeEmpty( customer.getCaption( "Debtor" ) ) );
		return false;
	}

	/**
	 * Whether the invoice may be billed: it has lines and, unless preliminary, an invoice date
	 * (InvoiceDate, where it has that field); the view shows why not.
	 */
	public static boolean checkInvoiceBeforeBilling( Document invoiceHeader, View view, Application application, Projectile projectile,
		boolean preliminary ) {
		// Lines are checked first, so the date error only shows for an invoice with lines.
		if( invoiceHeader.collectionValue( "InvoiceLines" ).isEmpty() ) {
			view.showError( application.getCaption( "Error", "Invoice contains no positions" ) );
			return false;
		}
		if( !preliminary && invoiceHeader.has( "InvoiceDate" ) && invoiceHeader.getValue( "InvoiceDate" ).isNull() ) {
			view.showError( Phrase.mustNotBeEmpty( invoiceHeader.getCaption( "InvoiceDate" ) ) );
			return false;
		}
		return true;
	}

	/**
	 * Evens out the rounding of the invoice's lines: lines whose amount is hours times unit price
	 * rounded to the cent add up to less or more than that product over all of them rounded once
	 * (3 lines of 1 h at 33.333 give 99.99 against 100.00); the last of them takes the
	 * difference, saved without its listener, and the invoice's net amount with it.
	 */
	public static void compensateRoundingDiffs( Document invoiceHeader ) throws Exception {
		Application application = invoiceHeader.getApplication();
		double exact = 0;
		double rounded = 0;
		Document last = null;
		for( Value lineValue : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			Document line = application.load( lineValue.documentLinkValue() );
			double product = line.doubleValue( "Hours" ) * line.doubleValue( "UnitPrice" );
			double amount = line.doubleValue( "AmountExternal" );
			// Only lines whose amount is the product within a cent take part. Lines without a unit
			// price or with changed amounts are left as they are. With 3 lines of 1 h at 33.333,
			// each is stored as 33.33: the rounded sum is 99.99 and the exact 99.999 gives 100.00,
			// so the last line becomes 33.34.
			if( !line.getValue( "UnitPrice" ).isNull() && Math.abs( amount - product ) < 0.01 ) {
				exact += product;
				rounded += amount;
				last = line;
			}
		}
		// The outer rounding makes a difference of float noise exactly 0.
		double difference = Value.round( Value.round( exact, 2 ) - rounded, 2 );
		if( last != null && difference != 0 ) {
			last.setValue( "AmountExternal", Value.round( last.doubleValue( "AmountExternal" ) + difference, 2 ) );
			// Actions are switched off only for this save and put back to their earlier state even
			// when the save throws.
			boolean activated = last.getDatastore().actionsActivated();
			last.getDatastore().activateActions( false );
			try {
				last.save( true, false );
			} finally {
				last.getDatastore().activateActions( activated );
			}
			// The net amount is rounded to 6 places here, not 2.
			invoiceHeader.setValue( "InvoiceAmount", Value.round( invoiceHeader.doubleValue( "InvoiceAmount" ) + difference, 6 ) );
			invoiceHeader.save( true );
		}
	}

	/**
	 * Shows the travels of the invoice's project in its invoice frame on whose first day their
	 * employee tracked no time, to compare travels and times.
	 */
	public static void displayDateCheckView( Document invoiceHeader, View view ) {
		Application application = invoiceHeader.getApplication();
		// Either end of the frame may be null, which leaves that side open.
		DateTime[] frame = InvoiceHeader.getInvoiceDateFrame( invoiceHeader );
		Query travels = Query.create( false, "Travel" );
		travels.add( Query.exp( "Project", "=", invoiceHeader.getValue( "Project" ) ) );
		if( frame[0] != null ) {
			travels.add( Query.exp( "TimeBegin", ">=", new Value( frame[0] ) ) );
		}
		if( frame[1] != null ) {
			travels.add( Query.exp( "TimeBegin", "<=", new Value( frame[1] ) ) );
		}
		CollectionDocument unmatched = new CollectionDocument( application );
		for( Document travel : application.performQuery( travels ) ) {
			DateTime day = new DateTime( travel.dateValue( "TimeBegin" ) );
			// The time bit query covers the travel's day from day to dayEnd, whatever the travel's
			// begin time.
			day.setMidnight( true );
			DateTime dayEnd = new DateTime( day );
			dayEnd.setMidnight( false );
			Query times = Query.create( false, DocumentType.TIME_BIT );
			times.add( Query.exp( "Employee", "=", travel.getValue( "Employee" ) ) );
			times.add( Query.exp( "Date", ">=", new Value( day ) ) );
			times.add( Query.exp( "Date", "<=", new Value( dayEnd ) ) );
			// One count query is run per travel.
			if( application.performQuery( times ).getDocumentCount() == 0 ) {
				unmatched.addDocument( travel );
			}
		}
		application.show( unmatched );
	}

	/** The foreign invoice lines booked on the job, whose hours an invoice may bill. */
	public static CollectionDocument getJobLines( Document header, Document job, boolean accessControl ) {
		Query query = Query.create( accessControl, "ForeignInvoiceLine" );
		query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
		return job.getApplication().perform( query );
	}

	/**
	 * The price of an hour in the occupation for the job: the job's project's own price of it
	 * (ProjectwiseOccupation), else the occupation's HourlyPrice, else the price given. The documents
	 * found are kept in the map, occupation to the one giving its price.
	 */
	public static double getOccupationPrice( Application application, Document job, DocumentLink occupationLink, double price,
			Map<Document, Document> projectwiseOccupations ) {
		try {
			// Access control is switched off on the link, so the price is read whatever the user
			// may see.
			occupationLink.setAccessControl( false );
			Document occupation = application.getDocument( occupationLink );
			// The map is keyed by occupation only, so the first job looked up decides the price
			// document for later calls with the same map.
			if( !projectwiseOccupations.containsKey( occupation ) ) {
				Document priced = occupation;
				if( !job.getValue( "Project" ).isNull() ) {
					Document projectwise = new Project( job.followLink( "Project", false ) )
						.getProjectWiseOccupation( Links.getFirstKey( application, occupationLink ), null );
					// A project-wise occupation only counts with its own HourlyPrice. Otherwise
					// the occupation itself gives the price.
					if( projectwise != null && !projectwise.getValue( "HourlyPrice" ).isNull() ) {
						priced = projectwise;
					}
				}
				projectwiseOccupations.put( occupation, priced );
			}
			Document priced = projectwiseOccupations.get( occupation );
			if( priced != null && !priced.getValue( "HourlyPrice" ).isNull() ) {
				return priced.doubleValue( "HourlyPrice" );
			}
		} catch( Exception ex ) {
			application.log( ex );
		}
		return price;
	}

	/** As getTimeTrackings with the first time mode and no confirmation line. */
	public static CollectionDocument getTimeTrackings( Document job, DocumentLink employee, DateTime start, DateTime end,
			Boolean billed, boolean accessControl, Boolean onlyToBeBilled ) {
		return getTimeTrackings( job, employee, start, end, billed, accessControl, onlyToBeBilled, InvoiceHeader.ALL_TIME, null );
	}

	/**
	 * The job's time bits dated from start to end (either may be null), of the employee if one is
	 * given. With billed false only those no invoice billed yet (InvoiceHeader), with true only
	 * billed ones, with null all; with onlyToBeBilled true only those to be billed (ToBeBilled); with
	 * a confirmation line only those booked on it. The time mode chooses which time of the bits a
	 * caller counts; the bits are the same.
	 */
	public static CollectionDocument getTimeTrackings( Document job, DocumentLink employee, DateTime start, DateTime end,
			Boolean billed, boolean accessControl, Boolean onlyToBeBilled, byte timeMode, DocumentLink confirmationLine ) {
		Query query = Query.create( accessControl, DocumentType.TIME_BIT );
		query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
		if( employee != null ) {
			query.add( Query.exp( "Employee", "=", new Value( employee ) ) );
		}
		if( start != null ) {
			query.add( Query.exp( "Date", ">=", new Value( start ) ) );
		}
		if( end != null ) {
			query.add( Query.exp( "Date", "<=", new Value( end ) ) );
		}
		if( billed != null ) {
			// Billed false takes bits whose InvoiceHeader holds the value markUnmarkTimes writes
			// on unmarking. Billed true takes all others.
			query.add( Query.exp( "InvoiceHeader", billed ? "!=" : "=", new Value( (byte) 8 ) ) );
		}
		if( Boolean.TRUE.equals( onlyToBeBilled ) ) {
			query.add( Query.exp( "ToBeBilled", "=", new Value( true ) ) );
		}
		if( confirmationLine != null ) {
			query.add( Query.exp( "ConfirmationLine", "=", new Value( confirmationLine ) ) );
		}
		// Oldest first.
		query.sort( "Date", true );
		return job.getApplication().perform( query );
	}

	/**
	 * The job's time no invoice billed yet, as getTimeTrackings finds the bits: their assessable time
	 * (AssessableTime), in time mode 1 their tracked time (Time); with onlyChecked only checked bits
	 * (Checked), in time mode 2 only booked ones (BookedTime).
	 */
	public static double getUnbilledTime( Document job, DocumentLink employee, DateTime start, DateTime end, boolean accessControl,
			DocumentLink confirmationLine, boolean onlyChecked, Boolean onlyToBeBilled, byte timeMode ) {
		double time = 0;
		for( Document timeBit : getTimeTrackings( job, employee, start, end, false, accessControl, onlyToBeBilled, timeMode, confirmationLine ) ) {
			// BOOKED_TIME also requires BookedTime. TRACKED_TIME reads Time, and every other mode
			// reads AssessableTime.
			if( ( !onlyChecked || timeBit.booleanValue( "Checked" ) ) && ( timeMode != InvoiceHeader.BOOKED_TIME || timeBit.booleanValue( "BookedTime" ) ) ) {
				time += timeBit.doubleValue( timeMode == InvoiceHeader.TRACKED_TIME ? "Time" : "AssessableTime" );
			}
		}
		return time;
	}

	/**
	 * The job's time still to be billed when billing more than tracked is allowed: its assessable
	 * time from start to end less the hours its lines on other invoices already billed. Negative
	 * when more was billed.
	 */
	public static double getUnbilledTimeUsingOverbilling( Document header, Document job, DateTime start, DateTime end ) {
		double time = 0;
		// All bits count here, billed or not, for any employee and without access control.
		for( Document timeBit : getTimeTrackings( job, null, start, end, null, false, null, InvoiceHeader.ALL_TIME, null ) ) {
			time += timeBit.doubleValue( "AssessableTime" );
		}
		Query query = Query.create( false, "InvoiceLine" );
		query.add( Query.exp( "Source", "=", new Value( job.createDocumentLink() ) ) );
		DocumentLink invoice = header.createDocumentLink();
		for( Document line : job.getApplication().perform( query ) ) {
			// Lines of this invoice are not subtracted, so recalculating it ignores its own hours.
			// 10 h assessable with 6 h on another invoice leaves 4.
			if( !invoice.equals( line.documentLinkValue( "Invoice" ) ) ) {
				time -= line.doubleValue( "Hours" );
			}
		}
		return time;
	}

	/** Writes the message to the billing log. */
	public static void logBilling( Application application, String message ) {
		// Each entry is prefixed with the user id.
		BILLING_LOG.info( application.getUserId() + ": " + message );
	}

	/**
	 * Recalculates the expense lines of the invoice: a line billing a travel or receipt (its Source)
	 * takes the source's AmountExternal again; then the invoice's net amount (InvoiceAmount) is the
	 * sum of its lines. Lines and invoice are saved.
	 */
	public static void manageExpensePositions( Document invoiceHeader ) throws Exception {
		Application application = invoiceHeader.getApplication();
		double sum = 0;
		for( Value link : invoiceHeader.collectionValue( "InvoiceLines" ) ) {
			Document line = application.load( link.documentLinkValue() );
			DocumentLink source = line.documentLinkValue( "Source" );
			// Only lines with a Travel or Receipt source are refreshed, but every line's amount
			// goes into the sum.
			if( source != null && ( source.getType().equals( "Travel" ) || source.getType().equals( "Receipt" ) ) ) {
				line.setValue( "AmountExternal", application.load( source ).getValue( "AmountExternal" ) );
				line.save( true, false );
			}
			sum += line.doubleValue( "AmountExternal" );
		}
		// The sum is rounded to the cent.
		invoiceHeader.setValue( "InvoiceAmount", Value.round( sum, 2 ) );
		invoiceHeader.save( true );
	}

	/**
	 * Lets the lines the view lists in its edit list of the name take up the rights of their header
	 * anew (locked once it is included, unlocked once it is reset), so the edit list shows them so.
	 */
	public static void rightsChangePositions( View view, String field ) {
		ViewComponent component = view.get( field );
		// Any other component under the name leaves everything unchanged.
		if( !( component instanceof ParentComponent ) || !( ( (ParentComponent) component ).getSubView() instanceof EditListView ) ) {
			return;
		}
		EditListView list = (EditListView) ( (ParentComponent) component ).getSubView();
		for( int i = 0; i < list.size(); i++ ) {
			try {
				// A failing line is logged and the remaining lines still take up the rights.
				list.getDocument( i ).rightsChanged();
			} catch( DatastoreException | AccessException ex ) {
				view.getApplication().log( ex );
			}
		}
	}

	/**
	 * The assessable time rounded up by the project's billing rule: to whole multiples of its
	 * AssessableTimeRounding minutes (15: 1.1 h becomes 1.25 h). Unchanged for no time, no project
	 * or a project without the rule.
	 */
	public static Value roundAssessableTime( Value assessableTime, Document project ) {
		// has is tested before getValue, and isNull before intValue.
		if( assessableTime == null || assessableTime.isNull() || project == null || !project.has( "AssessableTimeRounding" )
				|| project.getValue( "AssessableTimeRounding" ).isNull() || project.intValue( "AssessableTimeRounding" ) <= 0 ) {
			return assessableTime;
		}
		double step = project.intValue( "AssessableTimeRounding" ) / 60.0;
		// 15 min is a step of 0.25: 1.1 / 0.25 = 4.4, ceiled to 5, gives 1.25. The 1e-9 keeps a
		// whole multiple whose quotient comes out as 3.0000000000000004 from rising to the next
		// step.
		return new Value( Math.ceil( assessableTime.doubleValue() / step - 1e-9 ) * step );
	}

	/**
	 * As markUnmarkTimes( line, header, mark, whole, onlyChecked, false ) for the periods of the
	 * line's time trackings; a period is a time bit of its own.
	 */
	public static void markUnmarkTimePeriods( Document line, Document header, boolean mark, boolean whole, boolean onlyChecked ) {
		markUnmarkTimes( line, header, mark, whole, onlyChecked, false );
	}

	/**
	 * Marks the time bits of the line's job (its Source) as billed by the header and the line, or
	 * takes the marks away. Marking takes the job's unbilled bits (with onlyChecked only checked
	 * ones) in the header's invoice frame; unmarking takes the bits of this line, with whole all of
	 * the job's bits the header billed (the invoice is cancelled or deleted). Each bit is saved; a
	 * failure is logged and the next goes on. With log each change goes to the billing log.
	 */
	public static void markUnmarkTimes( Document line, Document header, boolean mark, boolean whole, boolean onlyChecked, boolean log ) {
		DocumentLink source = line.documentLinkValue( "Source" );
		// Only lines billing a job touch time bits.
		if( source == null || !"Job".equals( source.getType() ) ) {
			return;
		}
		Application application = line.getApplication();
		Query query = Query.create( false, DocumentType.TIME_BIT );
		query.add( Query.exp( "Job", "=", new Value( source ) ) );
		if( mark ) {
			DateTime[] frame = InvoiceHeader.getInvoiceDateFrame( header );
			if( frame[0] != null ) {
				query.add( Query.exp( "Date", ">=", new Value( frame[0] ) ) );
			}
			if( frame[1] != null ) {
				query.add( Query.exp( "Date", "<=", new Value( frame[1] ) ) );
			}
			// Marking only takes bits holding the unmarked value, so bits billed by another
			// invoice are not taken over.
			query.add( Query.exp( "InvoiceHeader", "=", new Value( (byte) 8 ) ) );
			if( onlyChecked ) {
				query.add( Query.exp( "Checked", "=", new Value( true ) ) );
			}
		} else if( whole ) {
			query.add( Query.exp( "InvoiceHeader", "=", new Value( header.createDocumentLink() ) ) );
		} else {
			query.add( Query.exp( "InvoiceLine", "=", new Value( line.createDocumentLink() ) ) );
		}
		for( Document timeBit : application.perform( query ) ) {
			try {
				timeBit.setValue( "InvoiceHeader", mark ? new Value( header.createDocumentLink() ) : new Value( (byte) 8 ) );
				// Unmarking resets InvoiceLine only where a bit has one. Marking always sets it.
				if( timeBit.hasValue( "InvoiceLine" ) || mark ) {
					timeBit.setValue( "InvoiceLine", mark ? new Value( line.createDocumentLink() ) : new Value( (byte) 8 ) );
				}
				timeBit.save( true, false );
				if( log ) {
					logBilling( application, BillingUtils.class.getSimpleName() + ( mark ? " Marked " : " Unmarked " )
						+ line.getDisplayName() + " / " + timeBit.getDisplayName() );
				}
			} catch( Exception ex ) {
				application.log( ex );
			}
		}
	}

	/** Starts the confirmation workflow of the invoice (InvoiceConfirmation); an error in the view when the client has none. */
	public static void startWorkflow( Document invoiceHeader, View view ) {
		Application application = invoiceHeader.getApplication();
		Map<String, Object> args = new HashMap<>();
		args.put( ProjectileWorkflowStandards.INVOICE_LINK_VAR, invoiceHeader.createDocumentLink() );
		// The workflow is looked up for the current client by its type. The verifier sees the
		// invoice and the arguments.
		WorkflowConfig config = application.getComponentOfType( WorkflowConfigRealm.class ).find( application.getClientId(),
			WorkflowConfigRealmType.WORKFLOW_CONFIG, ProjectileWorkflow.Type.InvoiceConfirmation.name(),
			new WorkflowConfigVerifierImpl( invoiceHeader, args ) );
		if( config == null ) {
			view.showError( application.getCaption( "Error", "No workflow is configured for invoices" ) );
			return;
		}
		// The arguments carry the invoice link under INVOICE_LINK_VAR.
		application.getComponentOfType( WorkflowStarting.class ).startWorkflow( application, config, args, AfterWorkflowStart.NO_ACTION );
	}
}
