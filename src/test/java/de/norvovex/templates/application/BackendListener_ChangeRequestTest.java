package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ChangeRequestTest {

	/** A new change request is dated; where the template asks for it, a set flag needs its note. */
	@Test
	void setFlagNeedsAReason() throws Exception {
		Application application = TestServer.application();
		Document request = application.createDocument( "ChangeRequest" );
		// The date is set on creation, before any save.
		assertNotNull( request.dateTimeValue( "Date" ) );
		// The note is demanded only while this property is set.
		request.setProperty( "FlagSetRequiresNote", new Value( true ) );
		request.setValue( "BudgetFlag", new Value( true ) );
		assertThrows( DatastoreException.class, request::save );
		assertTrue( request.getValidity().getInvalidFields().containsKey( "BudgetNote" ) );

		request.setValue( "BudgetNote", new Value( "more rooms" ) );
		request.save();
	}

	/** An approved change request names at least one approver. */
	@Test
	void approvalNeedsAnApprover() throws Exception {
		Application application = TestServer.application();
		Document request = application.createDocument( "ChangeRequest" );
		// The approver list is left empty, so the approved status is refused on PersonsToApprove.
		request.collectionValue( "PersonsToApprove" );
		request.setValue( "Status", new Value( "approved" ) );
		assertThrows( DatastoreException.class, request::save );
		assertTrue( request.getValidity().getInvalidFields().containsKey( "PersonsToApprove" ) );
	}
}
