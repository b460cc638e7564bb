package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ValidityListenersTest {

	/** Listeners that only merge the validator's findings let a document without findings be stored. */
	@ParameterizedTest
	@ValueSource( strings = { "ASBDocument", "Bracelet", "EdifactArticle", "CostDistribution", "Driver", "CRMSupplierAction",
		"CRMSupplierAddress", "CRMSupplierContact", "ProjectPlanningConfiguration", "TimeTrackerTable" } )
	void documentWithoutFindingsIsStored( String template ) throws Exception {
		Application application = TestServer.application();
		Document document = application.createDocument( template );
		document.edit( "Name", new Value( "first" ) );
		document.save();
		// Reading back from the datastore shows the save stored the document rather than only
		// accepting it.
		assertEquals( "first", application.getDocument( document.createDocumentLink() ).stringValue( "Name" ) );
	}
}
