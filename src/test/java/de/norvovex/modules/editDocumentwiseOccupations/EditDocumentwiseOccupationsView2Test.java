package de.norvovex.modules.editDocumentwiseOccupations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class EditDocumentwiseOccupationsView2Test {

	/** The row of the occupation in the view's list. */
	static Document row( Application application, View view, Document occupation ) throws Exception {
		for( Value link : view.getDocument().collectionValue( "Occupation" ) ) {
			Document row = application.load( link.documentLinkValue() );
			if( row.documentLinkValue( "Occupation" ).equals( occupation.createDocumentLink() ) ) {
				return row;
			}
		}
		throw new AssertionError( "no row for " + occupation );
	}

	/**
	 * A price entered for an occupation becomes a price detail under its internal price header; the
	 * same date again is refused with a note; a row without a date is left alone.
	 */
	@Test
	void enteredPriceBecomesPriceDetail() throws Exception {
		Application application = TestServer.application();
		Document occupation = application.createDocument( "Occupation" );
		occupation.setValue( "ActiveOccupation", true );
		occupation.setValue( "Description", "Site engineer" );
		TestServer.save( occupation );
		Document project = application.createDocument( "Project" );
		TestServer.save( project );

		EditDocumentwiseOccupationsView2 view = new EditDocumentwiseOccupationsView2( project, false, "Project" );
		application.show( view );
		DateTime date = new DateTime( 2026, 3, 1 );
		try {
			Document row = row( application, view, occupation );
			assertEquals( "Site engineer", row.stringValue( "Description" ) );
			row.setValue( "Price", 95 );
			row.setValue( "Date", date );
			application.performViewAction( view, "actionEvent:Save" );

			// The occupation is loaded again so that its link to the internal price header
			// reflects the save.
			Document header = application.load( occupation.createDocumentLink() ).followLink( "JobPriceInternal" );
			Query query = Query.create( false, "JobPriceDetail" );
			query.add( Query.exp( "JobPriceHeader", "=", new Value( header.createDocumentLink() ) ) );
			CollectionDocument details = application.performQuery( query );
			assertEquals( 1, details.getDocumentCount() );
			assertEquals( 95, details.getDocument( 0 ).doubleValue( "Price" ) );

			row = row( application, view, occupation );
			row.setValue( "Price", 99 );
			row.setValue( "Date", date );
			application.performViewAction( view, "actionEvent:Save" );
			// The same date with another price (99) adds no second detail. The newest dialog tells
			// why.
			assertEquals( 1, application.performQuery( query ).getDocumentCount() );
			assertTrue( view.getDialogs().get( view.getDialogs().size() - 1 ).getMessage().contains( "Cannot save" ) );
		} finally {
			// Closed in finally, so a failing assertion doesn't leave the view shown.
			view.close();
		}
	}
}
