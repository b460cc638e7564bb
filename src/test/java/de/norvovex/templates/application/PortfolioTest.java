package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.Set;

import org.junit.jupiter.api.Test;

class PortfolioTest {

	/** A project may stand in one portfolio only; saving that portfolio again is no clash with itself. */
	@Test
	void projectStandsInOnePortfolio() throws Exception {
		Application application = TestServer.application();
		Document project = application.createDocument( "Project" );
		TestServer.save( project );
		Document other = application.createDocument( "Project" );
		TestServer.save( other );
		Document first = application.createDocument( "Portfolio" );
		first.collectionValue( "Projects" ).add( project.createDocumentLink() );
		TestServer.save( first );
		// Saving the same portfolio twice must not count its own project as taken by another.
		TestServer.save( first );
		Document second = application.createDocument( "Portfolio" );
		second.collectionValue( "Projects" ).add( other.createDocumentLink() );
		second.collectionValue( "Projects" ).add( project.createDocumentLink() );
		assertThrows( DatastoreException.class, second::save );
		// Only Projects is flagged, although one of the two projects is free.
		assertEquals( Set.of( "Projects" ), second.getValidity().getInvalidFields().keySet() );
	}

	/** A begin after the end marks the end; equal dates pass. */
	@Test
	void beginAfterEndIsRefused() throws Exception {
		Application application = TestServer.application();
		Document portfolio = application.createDocument( "Portfolio" );
		portfolio.setValue( "DateBegin", new DateTime( 2026, 3, 2 ) );
		portfolio.setValue( "DateEnd", new DateTime( 2026, 3, 1 ) );
		assertThrows( DatastoreException.class, portfolio::save );
		// The end is flagged, not the begin.
		assertEquals( Set.of( "DateEnd" ), portfolio.getValidity().getInvalidFields().keySet() );
		// Equal begin and end pass.
		portfolio.setValue( "DateEnd", new DateTime( 2026, 3, 2 ) );
		TestServer.save( portfolio );
	}
}
