/*
 * Tests the frontend actions on a payment: printing a reminder and confirming its receipt. Each
 * print test writes a small RTF template into a fresh folder under target and points the template
 * and output system properties at it. It saves the currency and config documents, runs the "Print"
 * action on a saved payment, and reads back the file named by the resulting FilesetView to compare
 * the filled placeholders. The finally blocks delete the config and clear the properties so later
 * tests start without them. The receipt test runs "onConfirm_Receipt" and checks the date and
 * amounts set on the payment.
 */
package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.FilesetView;

import de.norvovex.projectile.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class FrontendListener_PaymentTest {

	/** Printing a reminder fills the reminder template from the payment and its invoice and offers the file. */
	@Test
	void printingWritesTheReminder() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		// A fresh temporary folder per test keeps the template and the printed output apart from
		// other runs.
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "reminder" );
		Path template = folder.resolve( "reminder.rtf" );
		Files.write( template, "{\\rtf $Zahlungsperiode$ $Gesamtbetrag$ $Waehrung$ since $FaelligSeit$}".getBytes( StandardCharsets.ISO_8859_1 ) );
		// The template property is given relative to the current working directory, so the
		// absolute template path is relativized against it.
		System.setProperty( "bsm.ReminderTemplate", Path.of( "" ).toAbsolutePath().relativize( template ).toString() );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		Document euro = saved( application, "Currency", "PrintConstant", "EUR" );
		// Both currencies are EUR, so no exchange rate is needed, and the period of 30 is what
		// $Zahlungsperiode$ prints.
		Document config = saved( application, "Config", "Currency", euro, "SecondaryCurrency", euro, "PaymentPeriod", 30.0 );
		try {
			Document project = saved( application, "Project", "Number", "P-2", "ParentProject", TestServer.topProject( application ) );
			Document invoice = saved( application, "InvoiceHeader", "Description", "R-7", "Project", project, "InvoiceTotal", 119.0,
				"ValueAddedTax", saved( application, "ValueAddedTax", "TaxAmount", 19.0 ) );
			DateTime due = new DateTime();
			// The receipt date lies three days back, so $FaelligSeit$ is expected to print 3.
			due.add( Calendar.DAY_OF_MONTH, -3 );
			Document payment = saved( application, "Payment", "Invoice", invoice, "AnticipatedReceiptDate", new Value( due ) );

			act( payment, "Print" );

			// After printing, the current view must be a FilesetView; only the name after the last
			// slash of its first file is kept and resolved inside the output folder.
			String file = ( (FilesetView) application.getCurrentView() ).getFiles().getFiles().get( 0 );
			// 119.0 prints with two decimals as 119.00.
			assertEquals( "{\\rtf 30 119.00 EUR since 3}",
				Files.readString( folder.resolve( file.substring( file.lastIndexOf( '/' ) + 1 ) ), StandardCharsets.ISO_8859_1 ) );
		} finally {
			config.delete();
			System.clearProperty( "bsm.ReminderTemplate" );
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	/** Without an exchange rate to the secondary currency at the invoice date, its amounts and rate print as n/a. */
	@Test
	void printingWithoutAnExchangeRateShowsTheSecondaryCurrencyAsNotAvailable() throws Exception {
		Application server = TestServer.application();
		ServletApplication application = new ServletApplication( server, new User( new Document( server, "User" ) ) );
		Path folder = Files.createTempDirectory( Path.of( "target" ).toAbsolutePath(), "reminder" );
		Path template = folder.resolve( "Reminder.rtf" );
		Files.write( template, "{\\rtf $Gesamtbetrag$ $Waehrung$ $ZW-Gesamtbetrag$ $Zweitwaehrung$ $Umrechnungskurs$}".getBytes( StandardCharsets.ISO_8859_1 ) );
		System.setProperty( "bsm.ReminderTemplate", Path.of( "" ).toAbsolutePath().relativize( template ).toString() );
		System.setProperty( "bsm.invoicePath", folder.toString() );
		// The default printing settings are redirected to the test folder and template, and their
		// values are removed again in the finally block.
		Document settings = ConfigDatastore.readConfigDocument( "PrintingSettings", "Default" );
		settings.setValue( "TemplatePath", new Value( folder.toString() ) );
		settings.setValue( "OOReminderTemplate", new Value( "Reminder.rtf" ) );
		settings.setValue( "EnableOpenOffice", new Value( true ) );
		Document euro = saved( application, "Currency", "PrintConstant", "EUR" );
		// No exchange rate from EUR to NOK is saved, which is what makes the secondary amount and
		// the rate print as n/a.
		Document config = saved( application, "Config", "Currency", euro, "SecondaryCurrency", saved( application, "Currency", "PrintConstant", "NOK" ) );
		try {
			Document project = saved( application, "Project", "Number", "P-3", "ParentProject", TestServer.topProject( application ) );
			Document invoice = saved( application, "InvoiceHeader", "Description", "R-8", "Project", project, "InvoiceTotal", 119.0 );
			// The payment has no receipt date, unlike the first test, because its template has no
			// $FaelligSeit$ placeholder.
			Document payment = saved( application, "Payment", "Invoice", invoice );

			act( payment, "Print" );

			String file = ( (FilesetView) application.getCurrentView() ).getFiles().getFiles().get( 0 );
			assertEquals( "{\\rtf 119.00 EUR n/a NOK n/a}",
				Files.readString( folder.resolve( file.substring( file.lastIndexOf( '/' ) + 1 ) ), StandardCharsets.ISO_8859_1 ) );
		} finally {
			config.delete();
			settings.removeValue( "TemplatePath" );
			settings.removeValue( "OOReminderTemplate" );
			settings.removeValue( "EnableOpenOffice" );
			System.clearProperty( "bsm.ReminderTemplate" );
			System.clearProperty( "bsm.invoicePath" );
		}
	}

	/**
	 * Confirming the receipt dates the payment and takes its share of the invoice total, less the
	 * cash discount and the credit notes that are not cancelled.
	 */
	@Test
	void confirmingReceiptComputesItFromTheInvoice() throws Exception {
		Application application = TestServer.application();
		Document open = saved( application, "CreditNote", "Amount", 40.0 );
		// The cancelled note's 100 must not count toward the reduction.
		Document cancelled = saved( application, "CreditNote", "Amount", 100.0, "CreditNoteStatus", "Cancelled" );
		ValueList notes = new ValueList();
		notes.add( open );
		notes.add( cancelled );
		Document invoice = saved( application, "InvoiceHeader", "InvoiceTotal", 1000.0, "CreditNotes", new Value( notes ) );
		Document payment = saved( application, "Payment", "Invoice", invoice, "PercentPayment", 50.0, "CashDiscount", 2.0 );

		act( payment, "onConfirm_Receipt" );

		assertFalse( payment.getValue( "Date" ).isNull() );
		// The payment's share is 50 percent of 1000, giving 500.
		assertEquals( 500.0, payment.doubleValue( "InvoiceTotals" ), 0.001 );
		// 500 less the 2 percent discount (10) less the open note's 40 gives 450, with the
		// cancelled 100 left out.
		assertEquals( 450.0, payment.doubleValue( "Receipt" ), 0.001 );
	}
}
