package de.norvovex.templates.application;

import static de.norvovex.templates.application.BackendListener_DriveTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.ContractStatus;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class BackendListener_ContractTest {

	/**
	 * The project goes in through edit, so its customer and contact are taken over; the contract
	 * covers the whole year.
	 */
	static Document contract( Application application, Document project, int year ) throws Exception {
		Document contract = application.createDocument( "Contract" );
		contract.edit( "Project", new Value( project.createDocumentLink() ) );
		contract.setValue( "DateBegin", new Value( new DateTime( year, 1, 1 ) ) );
		contract.setValue( "DateEnd", new Value( new DateTime( year, 12, 31 ) ) );
		return contract;
	}

	/** A contract takes customer and contact from its project and tax and payment from the customer; saved, it sums its periods and passes its invoice period and tax to the project. */
	@Test
	void contractFollowsItsProject() throws Exception {
		Application application = TestServer.application();
		Document tax = stored( application, "ValueAddedTax", "TaxAmount", new Value( 19.0 ) );
		Document customer = stored( application, "Customer", "ValueAddedTax", tax, "PaymentMode", "Transfer" );
		Document contact = stored( application, "Contact" );
		Document project = stored( application, "Project", "Customer", customer, "Contact", contact, "InvoicePeriod", new Value(),
			"ParentProject", stored( application, "Project" ) );
		// The datastore holds Quartal while the in-memory project has no invoice period.
		project.setValue( "InvoicePeriod", new Value( "Quartal" ) );
		application.getDefaultDatastore().store( project );
		project.setValue( "InvoicePeriod", new Value() );

		Document contract = contract( application, project, 2031 );
		assertEquals( customer.createDocumentLink(), contract.documentLinkValue( "Customer" ) );
		assertEquals( contact.createDocumentLink(), contract.documentLinkValue( "Contact" ) );
		assertEquals( tax.createDocumentLink(), contract.documentLinkValue( "ValueAddedTax" ) );
		assertEquals( "Transfer", contract.stringValue( "PaymentMode" ) );
		contract.setValue( "Period", new Value( "Monthly" ) );
		contract.setValue( "Amount", new Value( 100.0 ) );
		contract.setValue( "OverAllAmount", new Value( 0.0 ) );
		contract.collectionValue( "Projects" ).add( project.createDocumentLink() );
		TestServer.save( contract );
		// Monthly 100 from January to December: 12 × 100 = 1200.
		assertEquals( 1200.0, application.getDocument( contract.createDocumentLink() ).doubleValue( "OverAllAmount" ), 1e-9 );
		// 100 plus the customer's 19 percent tax gives 119.
		assertEquals( 119.0, application.getDocument( contract.createDocumentLink() ).doubleValue( "AmountTotal" ), 1e-9 );
		// The contract passes its tax on to the project.
		assertEquals( tax.createDocumentLink(), application.getDocument( project.createDocumentLink() ).documentLinkValue( "ValueAddedTax" ) );
	}

	/** A project has one valid contract at a time: a second one in the same year is refused, one after a closed contract or in another year is not. */
	@Test
	void oneValidContractAProject() throws Exception {
		Application application = TestServer.application();
		Document project = stored( application, "Project" );
		contract( application, project, 2032 ).save();

		Document second = contract( application, project, 2032 );
		// A second contract of the project in the same year is refused and marked on Project.
		assertThrows( DatastoreException.class, second::save );
		assertTrue( second.getValidity().getInvalidFields().containsKey( "Project" ) );
		// The same project in another year is accepted.
		contract( application, project, 2033 ).save();

		Document closed = contract( application, stored( application, "Project" ), 2034 );
		closed.setValue( "ContractStatus", new Value( ContractStatus.CLOSED.toString() ) );
		TestServer.save( closed );
		// After a closed contract, a new one in the same year and project is accepted.
		contract( application, closed.followLink( "Project" ), 2034 ).save();
	}
}
