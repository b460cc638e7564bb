package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_EffortShareDetailTest {

	/**
	 * Builds an unsaved EffortShareDetail, links the unit only when one is given, and fires
	 * OnConfirm_Unit on a fresh view. The returned view holds the detail document the listener
	 * changed.
	 */
	private static View confirmUnit( Application application, Document unit ) throws Exception {
		Document detail = application.createDocument( "EffortShareDetail" );
		if( unit != null ) {
			detail.setValue( "Unit", new Value( unit.createDocumentLink() ) );
		}
		View view = new View( application );
		view.setDocument( detail );
		view.fireAction( "OnConfirm_Unit" );
		return view;
	}

	@Test
	void choosingAUnitTakesOverItsCostCenter() throws Exception {
		Application application = TestServer.application();
		Document unit = application.createDocument( "Unit" );
		unit.setValue( "CostCenter", new Value( "CC-4711" ) );
		unit.save();

		assertEquals( "CC-4711", confirmUnit( application, unit ).getDocument().stringValue( "CostCenter" ) );
	}

	@Test
	void noUnitOrNoCostCenterLeavesItUnset() throws Exception {
		Application application = TestServer.application();
		Document unit = application.createDocument( "Unit" );
		unit.save();

		// A missing unit and a unit saved without CostCenter must both leave CostCenter null.
		assertTrue( confirmUnit( application, null ).getDocument().getValue( "CostCenter" ).isNull() );
		assertTrue( confirmUnit( application, unit ).getDocument().getValue( "CostCenter" ).isNull() );
	}
}
