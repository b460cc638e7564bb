package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_ProjectwiseExternalPriceGeneratorTest {

	/** A selected employee opens a projectwise price of the current project with the employee's external price. */
	@Test
	void aSelectedEmployeeOpensAProjectwisePrice() throws Exception {
		Application application = TestServer.application();
		Document project = saved( application, "Project", "Name", "Tower" );
		Document employee = saved( application, "Employee", "Employee", "engineer.projectwise", "FirstName", "engineer.projectwise", "Login", "engineer.projectwise", "ExternalPrice", 110.0, "Function", "Engineer" );
		// The unselected employee has a different price, so using the wrong entry would show up as
		// 90.0.
		Document other = saved( application, "Employee", "Employee", "other.projectwise", "FirstName", "other.projectwise", "Login", "other.projectwise", "ExternalPrice", 90.0 );
		Document generator = application.createDocument( "ProjectwiseExternalPriceGenerator" );
		generator.collectionValue( "Entries" ).add( other.createDocumentLink() );
		generator.collectionValue( "Entries" ).add( employee.createDocumentLink() );
		// Only the second entry, at index 1, is selected.
		generator.collectionValue( "Entries" ).setSelected( 1, true );
		// The project is taken from the application's CurrentProject data, not from the generator.
		application.putData( "CurrentProject", project.createDocumentLink() );
		// The count from before the action proves that exactly one new view is opened.
		int shown = application.getShownViews().size();

		act( generator, "Generate" );

		assertEquals( shown + 1, application.getShownViews().size() );
		Document price = application.getCurrentView().getDocument();
		assertEquals( "ProjectwiseExternalPrice", price.getType() );
		assertEquals( project.createDocumentLink(), price.documentLinkValue( "Project" ) );
		assertEquals( employee.createDocumentLink(), price.documentLinkValue( "Employee" ) );
		// The hourly price comes from the employee's external price, and the function is carried
		// over with it.
		assertEquals( 110.0, price.doubleValue( "HourlyPrice" ), 1e-9 );
		assertEquals( "Engineer", price.stringValue( "Function" ) );
	}
}
