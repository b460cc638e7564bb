package de.norvovex.modules.hoai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

/**
 * Copies of additional costs and surcharges down the project tree, and object groups with their
 * projects.
 */
class HOAIListenersTest {

	/** The copies of the document held by sub projects. */
	static CollectionDocument copies( Application application, Document document ) {
		Query query = Query.create( false, document.getType() );
		// A copy links back to its original through "Mother", so this finds every copy whatever
		// project it sits on.
		query.add( Query.exp( "Mother", "=", new Value( document.createDocumentLink() ) ) );
		return application.performQuery( query );
	}

	/** A work stage with a fee budget of 10000, answered with its scope of service. */
	static Document stage( Application application ) throws Exception {
		Document stage = HOAIStateUtilsTest.workStage( application );
		// Every percent asserted in this class is reckoned on this 10000.
		stage.setValue( "Fee2", 10000 );
		TestServer.save( stage );
		return stage;
	}

	/**
	 * Additional costs of a scope of service go down to its work stages, reckoned there on the fee
	 * budget; a change in the view sums them into the stage's fee, deleting the original removes the copies.
	 */
	@Test
	void additionalCostsGoDownAndSumUp() throws Exception {
		Application application = TestServer.application();
		Document stage = stage( application );
		Document costs = application.createDocument( "AdditionalCosts" );
		// The costs are set on the scope of service, the stage's parent, so only the copy reaches
		// the stage.
		costs.setValue( "Project", stage.documentLinkValue( "ParentProject" ) );
		costs.setValue( "AdditionalCostsPercent", 5 );
		TestServer.save( costs );

		CollectionDocument copies = copies( application, costs );
		assertEquals( 1, copies.getDocumentCount() );
		Document copy = copies.getDocument( 0 );
		assertEquals( stage.createDocumentLink(), copy.documentLinkValue( "Project" ) );
		assertEquals( 10000, copy.doubleValue( "Costs" ) );
		// 5 percent of the fee budget 10000 is 500.
		assertEquals( 500, copy.doubleValue( "Amount" ) );

		// The copy is saved while shown in a view; the sum into the stage is checked on this path.
		View view = new View( application );
		view.setDocument( copy );
		application.showView( view );
		try {
			copy.setValue( "Note", "Travel" );
			TestServer.save( copy );
		} finally {
			// Closed in finally so the view does not stay current for later tests.
			view.close();
		}
		assertEquals( 500, application.load( stage.createDocumentLink() ).doubleValue( "AdditionalCostsSum" ) );

		costs.delete();
		// Deleting the original removes its copies and drops the stage's sum back to 0.
		assertEquals( 0, copies( application, costs ).getDocumentCount() );
		assertEquals( 0, application.load( stage.createDocumentLink() ).doubleValue( "AdditionalCostsSum" ) );
	}

	/** In a scope of service, additional costs take a percent or an amount, not both. */
	@Test
	void additionalCostsOfScopeTakePercentOrAmount() throws Exception {
		Application application = TestServer.application();
		Document stage = stage( application );
		Document costs = application.createDocument( "AdditionalCosts" );
		costs.setValue( "Project", stage.documentLinkValue( "ParentProject" ) );
		costs.setValue( "AdditionalCostsPercent", 5 );
		// Both a percent and an amount fail the save, and the amount is the field flagged.
		costs.setValue( "Amount", 300 );
		assertThrows( DatastoreException.class, costs::save );
		assertTrue( costs.getValidity().getInvalidFields().containsKey( "Amount" ) );
	}

	/** A surcharge goes down to the work stages: a percent gives the amount, an amount the percent; the fee takes it in. */
	@Test
	void surchargesGoDownAndCompleteThemselves() throws Exception {
		Application application = TestServer.application();
		Document stage = stage( application );
		Document surcharge = application.createDocument( "SurchargesAndDiscounts" );
		surcharge.setValue( "Project", stage.documentLinkValue( "ParentProject" ) );
		surcharge.setValue( "Percent", 10 );
		TestServer.save( surcharge );
		Document copy = copies( application, surcharge ).getDocument( 0 );
		// 10 percent of 10000 gives an amount of 1000.
		assertEquals( 1000, copy.doubleValue( "Amount" ) );

		Document discount = application.createDocument( "SurchargesAndDiscounts" );
		// The discount sits on the stage itself, not on the scope of service.
		discount.setValue( "Project", stage.createDocumentLink() );
		discount.setValue( "Amount", -2500 );
		TestServer.save( discount );
		// -2500 of the 10000 budget is -25 percent.
		assertEquals( -25, application.load( discount.createDocumentLink() ).doubleValue( "Percent" ) );

		discount.delete();
		// With the discount gone, the budget 10000 and the surcharge 1000 give 11000.
		assertEquals( 11000, application.load( stage.createDocumentLink() ).doubleValue( "FeeSurcharge1" ) );
	}

	/** Projects joined to an object group get its link and their fee budget; a project taken out loses the link. */
	@Test
	void objectGroupJoinsItsProjects() throws Exception {
		Application application = TestServer.application();
		Document first = project( application );
		Document second = project( application );
		Document group = application.createDocument( "ObjectGroup" );
		ValueList projects = new ValueList();
		projects.add( first.createDocumentLink() );
		projects.add( second.createDocumentLink() );
		group.setValue( "ObjectGroupProjects", projects );
		TestServer.save( group );
		TestServer.save( group );
		Document joined = application.load( second.createDocumentLink() );
		assertEquals( group.createDocumentLink(), joined.documentLinkValue( "ObjectGroup" ) );
		// 10 percent of the calculation amount 20000 set by project() is 2000.
		assertEquals( 2000, joined.doubleValue( "Fee2" ) );

		// Removing index 1 takes out only the second project; the first keeps its link to the
		// group.
		group.collectionValue( "ObjectGroupProjects" ).remove( 1 );
		TestServer.save( group );
		assertTrue( application.load( second.createDocumentLink() ).getValue( "ObjectGroup" ).isNull() );
		assertEquals( group.createDocumentLink(), application.load( first.createDocumentLink() ).documentLinkValue( "ObjectGroup" ) );
	}

	/** A surface object group takes only projects reckoned by hectare. */
	@Test
	void surfaceGroupTakesOnlyHectareProjects() throws Exception {
		Application application = TestServer.application();
		Document group = application.createDocument( "ObjectGroup" );
		ValueList projects = new ValueList();
		// project() gives no hectare reckoning, so a surface group must refuse it.
		projects.add( project( application ).createDocumentLink() );
		group.setValue( "ObjectGroupProjects", projects );
		group.setValue( "IsSurface", true );
		assertThrows( DatastoreException.class, group::save );
	}

	/**
	 * A project with a calculation amount of 20000 and a 10 percent share of the service, giving a
	 * fee budget of 2000.
	 */
	static Document project( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		project.setValue( "FeeCalculationAmount", 20000 );
		project.setValue( "ProportionService", 10 );
		TestServer.save( project );
		return project;
	}
}
