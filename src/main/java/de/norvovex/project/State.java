package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.hoai.HOAIStateUtils;

/**
 * The performance states of a project: its States list holds State documents with the level
 * reached (State, in percent) at a ReportDate; a billed one (Billed) has its InvoiceLine.
 */
public class State {

	private final Document bobData;

	/** The state document, for its rights. */
	public State( Document bobData ) {
		this.bobData = bobData;
	}

	/**
	 * A new state of the project at the level, with the project's actual time, listed among the
	 * project's States (the caller saves the project); saved when asked.
	 */
	public static Document createState( Application app, Document project, double level, boolean save ) throws DatastoreException {
		Document state = app.createDocument( "State" );
		state.setValue( "Project", project.createDocumentLink() );
		state.setValue( "State", level );
		// Records the project's ActualTime as it is when the state is created.
		state.setValue( "ActualTimeProject", project.getValue( "ActualTime" ) );
		// This only changes the project's list; the link persists once the project itself is
		// saved.
		project.collectionValue( "States" ).add( state.createDocumentLink() );
		if( save ) {
			// Saving the state does not save the project's States list.
			state.save();
		}
		return state;
	}

	/** Gives the state the access rights of its project, as a document holding its project directly. */
	public boolean createRights( boolean save ) throws DatastoreException, ApplicationException {
		// The rights come from the state's own Project link.
		return new DirectProjectDependant( bobData ).createRights( save );
	}

	/** Records a new state when the project's performance level changed, as HOAIStateUtils.createState does. */
	public static void createStateFromProject( Application app, Document oldProject, Document project ) {
		HOAIStateUtils.createState( app, oldProject, project );
	}

	/**
	 * The project's state still to be billed: its newest state when that is not billed and lies above
	 * the highest billed level; null otherwise or when a state can't be loaded.
	 */
	public static Document getBillableState( Application app, Document project ) {
		try {
			Document newest = getNewestStateDoc( app, project );
			// Example: newest at 60 with 40 already billed gives a delta of 20, so it is billable;
			// at 40 or below it is not.
			if( newest == null || newest.booleanValue( "Billed" ) || getStateDelta( app, newest, true ) <= 0 ) {
				return null;
			}
			return newest;
		} catch( DataNotFoundException ex ) {
			// Load failures are logged rather than handled, and read as nothing billable.
			app.log( ex );
			return null;
		}
	}

	/**
	 * The sum of the field over the invoice lines that billed the states of the project (the
	 * document itself, or the project a state links).
	 */
	public static double getBilledInvoiceLinesAndSumField( Application app, Document document, String field ) throws DataNotFoundException {
		double sum = 0;
		for( Document state : states( app, document ) ) {
			// A billed state without an InvoiceLine adds nothing to the sum.
			if( state.booleanValue( "Billed" ) && !state.getValue( "InvoiceLine" ).isNull() ) {
				sum += app.load( state.documentLinkValue( "InvoiceLine" ) ).doubleValue( field );
			}
		}
		return sum;
	}

	/** The highest level among the billed states of the project; 0 when none is billed. */
	public static double getHighestBilledState( Application app, Document project ) throws DataNotFoundException {
		double highest = 0;
		for( Document state : states( app, project ) ) {
			// Because highest starts at 0, a billed state at 0 or below never raises it.
			if( state.booleanValue( "Billed" ) && highest < state.doubleValue( "State" ) ) {
				highest = state.doubleValue( "State" );
			}
		}
		return highest;
	}

	/** The level of the project's newest state; 0 when it has none. */
	public static double getNewestState( Application app, Document project ) throws DataNotFoundException {
		Document newest = getNewestStateDoc( app, project );
		return newest == null ? 0 : newest.doubleValue( "State" );
	}

	/** The project's state with the latest ReportDate (the later listed on a tie); null when it has none. */
	public static Document getNewestStateDoc( Application app, Document project ) throws DataNotFoundException {
		Document newest = null;
		for( Document state : states( app, project ) ) {
			DateTime date = state.dateTimeValue( "ReportDate" );
			// An undated state is taken only as the first one seen; a dated state replaces an
			// undated newest one; on equal dates the later listed wins.
			if( newest == null || date != null && ( newest.dateTimeValue( "ReportDate" ) == null || !date.before( newest.dateTimeValue( "ReportDate" ) ) ) ) {
				newest = state;
			}
		}
		return newest;
	}

	/**
	 * What the state adds beyond the highest billed state of its project: the percent points, or
	 * (not inPercent) that share of the project's fee with surcharges and discounts (FeeSurcharge1).
	 */
	public static double getStateDelta( Application app, Document state, boolean inPercent ) throws DataNotFoundException {
		Document project = project( app, state );
		// Negative when the state lies below a level that is already billed.
		double delta = state.doubleValue( "State" ) - getHighestBilledState( app, project );
		// Example: FeeSurcharge1 10000 and a delta of 20 give 2000.
		return inPercent ? delta : project.doubleValue( "FeeSurcharge1" ) * delta / 100;
	}

	/** Sets the performance level of the state's project to its newest state (HOAIStateUtils.setNewestState). */
	public static void setNewestState( Application app, Document state ) {
		HOAIStateUtils.setNewestState( app, state );
	}

	private static Document project( Application app, Document document ) throws DataNotFoundException {
		// A Project document is its own project; any other document is resolved through its
		// Project link.
		return "Project".equals( document.getType() ) ? document : app.load( document.documentLinkValue( "Project" ) );
	}

	/** The states of the invoice's project (Project) that no invoice billed yet (Billed), to include in the invoice. */
	public static CollectionDocument showInvoiceableStates( Document invoiceHeader ) {
		Query query = Query.create( false, "State" );
		query.add( Query.exp( "Project", "=", invoiceHeader.getValue( "Project" ) ) );
		query.add( Query.exp( "Billed", "!=", new Value( true ) ) );
		return invoiceHeader.getApplication().performQuery( query );
	}

	private static java.util.List<Document> states( Application app, Document document ) throws DataNotFoundException {
		java.util.List<Document> states = new java.util.ArrayList<>();
		// Every listed state is loaded, so one that fails to load ends the whole call with
		// DataNotFoundException.
		for( Value link : project( app, document ).collectionValue( "States" ) ) {
			states.add( app.load( link.documentLinkValue() ) );
		}
		return states;
	}
}
