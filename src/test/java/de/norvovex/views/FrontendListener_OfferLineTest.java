package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.BSM;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class FrontendListener_OfferLineTest {

	/** Setting the external amount asks for it, stores it with a fixed unit price and keeps the unit price the line had. */
	@Test
	void settingTheAmountKeepsTheUnitPrice() throws Exception {
		Application application = TestServer.application();
		// The line starts at 100 with a unit price of 12 that is not fixed, so the test can see
		// both the amount change and the fixed flag turn on.
		Document line = saved( application, "OfferLine", "AmountExternal", 100.0, "UnitPrice", 12.0, "UnitPriceFixed", false );

		act( line, "SetAmountExternal" );
		List<BSM.Input> inputs = BSM.getInputs( application );
		// The most recent input is the one the action just opened; entering 240 answers it.
		inputs.get( inputs.size() - 1 ).enter( application, new Value( 240.0 ) );

		Document stored = application.getDocument( line.createDocumentLink() );
		assertEquals( 240.0, stored.doubleValue( "AmountExternal" ), 1e-9 );
		assertEquals( 12.0, stored.doubleValue( "UnitPrice" ), 1e-9 );
		assertTrue( stored.booleanValue( "UnitPriceFixed" ) );
	}
}
