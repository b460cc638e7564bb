package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class PeriodCostPositionTest {

	/** A new position takes the tax valid now; its gross follows the net, its net a changed gross. */
	@Test
	void amountsFollowTheTax() throws Exception {
		Application application = TestServer.application();
		// The asserts below imply a tax of 19 percent: 100 net gives 119 gross, and 238 gross
		// gives 200 net.
		DocumentLink tax = TaxedDocumentsTest.configuredTax( application, "XP" );
		Document position = application.createDocument( "PeriodCostPosition" );
		assertEquals( tax, position.documentLinkValue( "ValueAddedTax" ) );
		position.setValue( "AmountPart", 100.0 );
		position.save();
		assertEquals( 119.0, stored( position ).doubleValue( "AmountPartTotal" ), 1e-9 );

		// Edited on a freshly read copy, so the save sees only the changed gross.
		Document edited = stored( position );
		edited.setValue( "AmountPartTotal", 238.0 );
		edited.save();
		assertEquals( 200.0, stored( position ).doubleValue( "AmountPart" ), 1e-9 );
	}

	private static Document stored( Document document ) throws Exception {
		return document.getApplication().getDocument( document.createDocumentLink() );
	}
}
