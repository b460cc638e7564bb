package de.norvovex.templates.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class JobPriceHeaderTest {

	/** A new price header redraws the open project and job views that show an editable external price. */
	@Test
	void openViewsShowingThePriceAreRedrawn() throws Exception {
		Application application = TestServer.application();
		application.getViews().forEach( application::close ); // views left open by other tests
		View project = view( application, "Project" );
		View locked = view( application, "Job" );
		// With JobPriceExternal not enabled, this view has no editable price and must not be
		// redrawn.
		locked.getDocument().setProperty( "JobPriceExternal", "Enabled", false );
		View closed = view( application, "Job" );
		// A closed view must not be redrawn either.
		closed.close();
		application.createDocument( "JobPriceHeader" ).save();
		// Only the project view counts a redisplay.
		assertEquals( 1, project.getRedisplays() );
		assertEquals( 0, locked.getRedisplays() );
		assertEquals( 0, closed.getRedisplays() );
	}

	private static View view( Application application, String type ) {
		Document document = new Document( application, type );
		// Every view shows an external price, so only Enabled and being open decide the redraw.
		document.setValue( "JobPriceExternal", 80.0 );
		View view = new View( application );
		view.setDocument( document );
		application.showView( view );
		return view;
	}
}
