package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class TravelUtilsTest {

	/** A travel's check state is carried to its travel header. */
	@Test
	void headerTakesTheTravelsCheckState() throws Exception {
		Application application = TestServer.application();
		Document header = application.createDocument( "TravelHeader" );
		header.save();
		Document travel = application.createDocument( "Travel" );
		travel.setValue( "TravelHeader", new Value( header.createDocumentLink() ) );
		travel.save();
		TravelUtils.setHeaderStatus( application, travel, TravelStatus.CHECKED_AND_CONFIRMED.getName() );
		assertEquals( "Checked and confirmed", application.getDocument( header.createDocumentLink() ).stringValue( "TravelChecked" ) );
	}
}
