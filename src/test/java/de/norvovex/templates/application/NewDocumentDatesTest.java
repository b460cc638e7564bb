package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class NewDocumentDatesTest {

	/** A new call or cost unit is dated now; without a user working, nobody is put in charge. */
	@ParameterizedTest
	@CsvSource( { "Call, Date, HandledBy", "CostUnit, DateCreation, Responsible" } )
	void newDocumentIsDatedNow( String template, String dateField, String userField ) throws Exception {
		Application application = TestServer.application();
		Document document = application.createDocument( template );
		assertNotNull( document.dateTimeValue( dateField ) );
		assertFalse( document.hasValue( userField ) );
	}
}
