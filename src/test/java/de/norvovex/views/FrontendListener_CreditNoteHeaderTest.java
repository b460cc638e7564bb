package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.openoffice.gui.TemplateDesigning;

import de.norvovex.projectile.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Credit note header actions: including with a number, cancelling, a new note from a cancelled
 * one, deleting and printing.
 */
class FrontendListener_CreditNoteHeaderTest {

	@TempDir
	Path folder;

	/**
	 * Two lines, 10.005 and 5.004, summing to 15.009.
	 */
	private static Document credit( Application application, Object... values ) throws Exception {
		Document line = saved( application, "CreditNotesLine", "Description", "Consulting", "AmountExternal", 10.005 );
		Document other = saved( application, "CreditNotesLine", "Description", "Travel", "AmountExternal", 5.004 );
		Document credit = saved( application, "CreditNoteHeader", values );
		ValueList lines = new ValueList();
		lines.add( new Value( line.createDocumentLink() ) );
		lines.add( new Value( other.createDocumentLink() ) );
		credit.setValue( "CreditNoteLines", lines );
		credit.save();
		return credit;
	}

	@Test
	void aCreditNoteIsIncludedWithItsNumberOnceThenCancelled() throws Exception {
		Application application = TestServer.application();
		// A header whose Description is already 41.0 exists, so the next number handed out is 42.
		saved( application, "CreditNoteHeader", "Description", 41.0 );
		Document credit = credit( application );
		// AutoNumberOnInclude makes the Description take the next number when the note is
		// included.
		credit.setProperty( "Description", "AutoNumberOnInclude", new Value( true ) );

		act( credit, "IncludeCreditNote" );
		View again = act( credit, "IncludeCreditNote" );

		assertEquals( "Billed", credit.stringValue( "CreditStatus" ) );
		assertEquals( 42, credit.intValue( "Description" ) );
		// The second include only warns: one dialog and no new number.
		assertEquals( 1, again.getDialogs().size() );
		act( credit, "CancelCreditNote" );
		assertEquals( "Cancelled", credit.stringValue( "CreditStatus" ) );
	}

	@Test
	void aNewCreditNoteFromACancelledOneCopiesItsLinesAndSumsThemRounded() throws Exception {
		Application application = TestServer.application();
		Document cancelled = credit( application, "CreditStatus", "Cancelled", "Description", "7", "CreditAmount", 99.0 );

		act( cancelled, "NewFromCancelledCredit" );

		List<View> views = application.getShownViews();
		Document copy = views.get( views.size() - 1 ).getDocument();
		assertEquals( cancelled.createDocumentLink(), copy.documentLinkValue( "OriginalCredit" ) );
		// 10.005 + 5.004 = 15.009, rounded to 15.01; the cancelled note's 99.0 is not copied.
		assertEquals( 15.01, copy.doubleValue( "CreditAmount" ), 1e-9 );
		assertEquals( 2, copy.collectionValue( "CreditNoteLines" ).size() );
		// Index 1 is the Travel line: lines are copied in order and linked to the copy through
		// Credit.
		Document line = application.getDocument( copy.collectionValue( "CreditNoteLines" ).get( 1 ).documentLinkValue() );
		assertEquals( "Travel", line.stringValue( "Description" ) );
		assertEquals( copy.createDocumentLink(), line.documentLinkValue( "Credit" ) );
	}

	@Test
	void onlyAnUnbilledOrCancelledCreditNoteIsDeletedAfterYes() throws Exception {
		Application application = TestServer.application();
		Document billed = saved( application, "CreditNoteHeader", "CreditStatus", "Billed" );
		Document open = saved( application, "CreditNoteHeader" );

		View refused = act( billed, "DeleteCreditNote" );
		View asked = act( open, "DeleteCreditNote" );
		asked.answer( "Yes" );

		// The billed note is refused with a plain message and stays at state 1; the open one ends
		// at 0 after Yes.
		assertEquals( null, refused.getDialogs().get( 0 ).getOptions() );
		assertEquals( 1, billed.getState() );
		assertEquals( 0, open.getState() );
	}

	@Test
	void printingWritesTheCreditNoteThroughThePickedTemplateOrAsText() throws Exception {
		Application application = TestServer.application();
		Document settings = ConfigDatastore.readConfigDocument( "PrintingSettings", "Default" );
		settings.setValue( "FolderInvoice", new Value( folder.toString() ) );
		settings.setValue( "TemplatePath", new Value( folder.toString() ) );
		settings.setValue( "OOCreditHeaderTemplate", new Value( "Credit.vm" ) );
		// Credit.vm is the configured template but its text is never rendered; the English variant
		// picked from the offered list is.
		Files.writeString( folder.resolve( "Credit.vm" ), "unused" );
		Files.writeString( folder.resolve( "Credit_English.vm" ),
			"Credit $credit.stringValue(\"Description\")#foreach( $line in $lines ); $line.stringValue(\"Description\")#end" );
		Document credit = credit( application, "Description", "C-9", "CreditAmount", 15.0 );
		try {
			settings.setValue( "EnableOpenOffice", new Value( false ) );
			act( credit, "PrintCreditHeader" );
			// Without OpenOffice the note prints as tab-separated text carrying the raw 5.004.
			assertTrue( Files.readString( folder.resolve( "Credit_C-9.txt" ) ).contains( "Travel\t5.004" ) );

			settings.setValue( "EnableOpenOffice", new Value( true ) );
			act( credit, "PrintCreditHeader" );
			List<View> views = application.getShownViews();
			// The action name on the shown list is the template file to render with.
			views.get( views.size() - 1 ).fireAction( "Credit_English.vm" );
			assertEquals( "Credit C-9; Consulting; Travel", Files.readString( folder.resolve( "Credit_C-9.vm" ) ) );

			act( credit, "DesignTemplate" );
			views = application.getShownViews();
			assertTrue( views.get( views.size() - 1 ) instanceof TemplateDesigning );
			assertEquals( folder.resolve( "Credit.vm" ).toString(), views.get( views.size() - 1 ).getCaption() );
		} finally {
			settings.removeValue( "EnableOpenOffice" );
		}
	}
}
