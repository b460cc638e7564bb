package de.norvovex.workflow.workflows;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.workflow.ContextData;

import de.norvovex.projectile.TestServer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TravelHeaderApplicationTest {

	/** Starts the workflow for a header with two travels; returns the header and the context. */
	static Object[] started( Application application ) throws Exception {
		Document header = application.createDocument( "TravelHeader" );
		header.save();
		// Two travels, so approval and rejection are shown to reach more than one travel of the
		// header.
		for( int i = 0; i < 2; i++ ) {
			Document travel = application.createDocument( "Travel" );
			travel.setValue( "TravelHeader", new Value( header.createDocumentLink() ) );
			travel.save();
		}
		// Keyed by "TravelHeader" with a start and end date, both set to the same moment.
		Map<String, Object> args = new HashMap<>();
		args.put( "TravelHeader", header.createDocumentLink() );
		args.put( "startDate", new Date() );
		args.put( "endDate", new Date() );
		ContextData context = new ContextData( application, args );
		application.getComponentOfType( TravelHeaderApplication.class ).initActions( context, 1 );
		// Callers cast index 0 to Document and index 1 to ContextData, so this order must stay.
		return new Object[] { header, context };
	}

	static void assertChecked( Application application, Document header, String status ) throws Exception {
		// Finds every travel whose "TravelHeader" link is this header. If the query returns none,
		// the loop asserts nothing and only the header's status is checked.
		Query query = Query.create( false, "Travel" );
		query.add( Query.exp( "TravelHeader", "=", new Value( header.createDocumentLink() ) ) );
		for( Document travel : application.performQuery( query ).getDocuments() ) {
			assertEquals( status, travel.stringValue( "TravelChecked" ) );
		}
		// The header is read again through its link, so its stored status is compared.
		assertEquals( status, application.getDocument( header.createDocumentLink() ).stringValue( "TravelChecked" ) );
	}

	/** Approval confirms every travel of the header and the header itself. */
	@Test
	void approvalConfirmsTheHeadersTravels() throws Exception {
		Application application = TestServer.application();
		Object[] started = started( application );
		application.getComponentOfType( TravelHeaderApplication.class ).approvalActions( (ContextData) started[1] );
		assertChecked( application, (Document) started[0], "Checked and confirmed" );
	}

	/** Rejection marks every travel of the header and the header rejected. */
	@Test
	void rejectionRejectsTheHeadersTravels() throws Exception {
		Application application = TestServer.application();
		Object[] started = started( application );
		application.getComponentOfType( TravelHeaderApplication.class ).rejectionActions( (ContextData) started[1] );
		assertChecked( application, (Document) started[0], "Checked but rejected" );
	}
}
