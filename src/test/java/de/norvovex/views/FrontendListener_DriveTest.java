package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.projectile.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FrontendListener_DriveTest {

	@TempDir
	Path exportDirectory;

	/**
	 * The file is read again on every call, so each check sees the latest action.
	 */
	private List<String> bookings() throws Exception {
		return Files.readAllLines( exportDirectory.resolve( "EXTF_Buchungsstapel.csv" ) );
	}

	/**
	 * Switches Datev on or off and points its export directory at the temp folder. The tests call
	 * it with false in finally.
	 */
	private void useDatev( boolean use ) {
		ConfigDatastore.readConfigDocument( "Projectile", "Default" ).setValue( "UseDatev", new Value( use ) );
		ConfigDatastore.readConfigDocument( "Datev", "Default" ).setValue( "ExportDirectory",
			new Value( exportDirectory.toString() ) );
	}

	@Test
	void aDriveIsBookedToTheDatevExportOnceCancelledAndReset() throws Exception {
		Application application = TestServer.application();
		useDatev( true );
		try {
			Document drive = saved( application, "Drive", "Status", "Not Included", "Amount", 42.5, "Description", "Site visit" );

			act( drive, "BookToDatev" );
			// Booking a second time is refused with a dialog and writes no second line.
			View again = act( drive, "BookToDatev" );
			assertEquals( "Included", drive.stringValue( "Status" ) );
			assertEquals( 1, bookings().size() );
			// The amount 42.5 is written as "42,50". S marks the booking and H the cancellation.
			// The line ends with "Drive-", the id and the description.
			assertTrue( bookings().get( 0 ).startsWith( "42,50;S;" ) );
			assertTrue( bookings().get( 0 ).endsWith( ";Drive-" + drive.getId() + ";Site visit" ) );
			assertEquals( 1, again.getDialogs().size() );

			act( drive, "CancelToDatev" );
			assertEquals( "Cancelled", drive.stringValue( "Status" ) );
			assertTrue( bookings().get( 1 ).startsWith( "42,50;H;" ) );

			act( drive, "ResetDatevState" );
			assertEquals( "Not Included", drive.stringValue( "Status" ) );
		} finally {
			useDatev( false );
		}
	}

	@Test
	void aDriveWithoutAmountOrUnsavedIsNotBooked() throws Exception {
		Application application = TestServer.application();
		useDatev( true );
		try {
			Document empty = saved( application, "Drive", "Status", "Not Included", "Amount", 0.0 );
			Document unsaved = application.createDocument( "Drive" );
			unsaved.setValue( "Status", new Value( "Not Included" ) );
			unsaved.setValue( "Amount", 10.0 );

			// A zero amount gives a type 2 dialog, and an unsaved drive gives one dialog. Neither
			// creates the export file.
			assertEquals( 2, act( empty, "BookToDatev" ).getDialogs().get( 0 ).getType() );
			assertEquals( 1, act( unsaved, "BookToDatev" ).getDialogs().size() );
			assertEquals( "Not Included", empty.stringValue( "Status" ) );
			assertFalse( Files.exists( exportDirectory.resolve( "EXTF_Buchungsstapel.csv" ) ) );
		} finally {
			useDatev( false );
		}
	}

	@Test
	void aStaleLocalAmountIsRecalculatedWhenConfirmedUnlessTheDriveIsBilled() throws Exception {
		Application application = TestServer.application();
		Document euro = saved( application, "Currency", "PrintConstant", "EUR" );
		// A Config with EUR as currency is created for this test and deleted in finally.
		Document config = saved( application, "Config", "Currency", euro );
		try {
			Document drive = saved( application, "Drive", "CarCharacteristic", "Van", "Amount", 80.0, "LocalAmount", 70.0,
				"LocalCurrency", euro );
			Document billed = saved( application, "Drive", "CarCharacteristic", "Van", "Amount", 80.0, "LocalAmount", 70.0,
				"LocalCurrency", euro,
				"InvoiceHeader", saved( application, "InvoiceHeader" ) );

			// LocalAmount 70 differs from Amount 80 in the same currency, so a question is asked.
			// The value only becomes 80 after yes. A drive on an invoice header is not asked, and
			// once updated the question is not asked again.
			View view = act( drive, "AfterViewCreation" );
			ViewDialog question = view.getDialogs().get( 0 );
			assertEquals( 70.0, drive.doubleValue( "LocalAmount" ) );
			question.answer( true );
			assertEquals( 80.0, drive.doubleValue( "LocalAmount" ) );
			assertTrue( act( billed, "AfterViewCreation" ).getDialogs().isEmpty() );
			assertTrue( act( drive, "AfterViewCreation" ).getDialogs().isEmpty() );
		} finally {
			config.delete();
		}
	}

	@Test
	void toBeBilledFlipsOnlyWhileTheDriveIsNotOnAnInvoice() throws Exception {
		Application application = TestServer.application();
		Document drive = saved( application, "Drive", "ToBeBilled", true );
		Document billed = saved( application, "Drive", "ToBeBilled", true, "InvoiceHeader", saved( application, "InvoiceHeader" ) );

		// Only the drive without an invoice header flips from true to false. The other is refused
		// with a message.
		act( drive, "ChangeToBeBilled" );
		View refused = act( billed, "ChangeToBeBilled" );

		assertFalse( drive.booleanValue( "ToBeBilled" ) );
		assertTrue( billed.booleanValue( "ToBeBilled" ) );
		assertEquals( "ToBeBilled can't be changed: Drive belongs to InvoiceHeader", refused.getDialogs().get( 0 ).getMessage() );
	}

	@Test
	void anIncludedDriveIsNotDeletedOthersAfterYes() throws Exception {
		Application application = TestServer.application();
		Document included = saved( application, "Drive", "Status", "Included" );
		Document open = saved( application, "Drive", "Status", "Not Included" );

		act( included, "DeleteDocument" );
		View view = act( open, "DeleteDocument" );
		view.answer( "Yes" );

		// The included drive keeps state 1, while the open drive reaches state 0 after Yes and its
		// view closes.
		assertEquals( 1, included.getState() );
		assertEquals( 0, open.getState() );
		assertTrue( view.isClosed() );
	}
}
