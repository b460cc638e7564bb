package de.norvovex.views;

import static de.norvovex.views.ViewTests.act;
import static de.norvovex.views.ViewTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class FrontendListener_AccountTest {

	private static Document transaction( Application application, Document source, Document target, double amount,
		int day, String state ) throws Exception {
		// All transactions fall in March 2026; only the day varies, so the day alone sets their
		// order by date.
		return saved( application, "Transaction", "SourceAccount", source, "TargetAccount", target,
			"Amount", amount, "Date", new Value( new DateTime( 2026, 3, day ) ), "State", state );
	}

	@Test
	void correctingRebuildsTheRunningBalanceFromValidTransactions() throws Exception {
		Application application = TestServer.application();
		Document bank = saved( application, "Account", "Name", "Bank" );
		Document cash = saved( application, "Account", "Name", "Cash" );
		Document out = transaction( application, bank, cash, 30.0, 5, "VALID" );
		// Created after the day-5 transfer but dated day 1, so a rebuild that follows creation
		// order instead of date would fail the checks below.
		Document in = transaction( application, cash, bank, 100.0, 1, "VALID" );
		// AVIS is not VALID, so these 999 must not count towards the balance.
		transaction( application, cash, bank, 999.0, 3, "AVIS" );

		act( bank, "Correct" );

		// Bank's balance is 100 in from Cash on day 1 minus 30 out on day 5, giving 70; the AVIS
		// transaction is left out.
		assertEquals( 70.0, application.getDocument( bank.createDocumentLink() ).doubleValue( "Amount" ) );
		Document inStored = application.getDocument( in.createDocumentLink() );
		// The day-1 transaction is applied first, so Bank's running balance goes from 0 to 100,
		// and the day-5 one then leaves Bank at 70.
		assertEquals( 0.0, inStored.doubleValue( "OldAmountTarget" ) );
		assertEquals( 100.0, inStored.doubleValue( "NewAmountTarget" ) );
		assertEquals( 70.0, application.getDocument( out.createDocumentLink() ).doubleValue( "NewAmountSource" ) );
	}

	@Test
	void theSearchDialogFindsTransactionsOnEitherSideOfTheAccount() throws Exception {
		Application application = TestServer.application();
		Document giro = saved( application, "Account", "Name", "Giro" );
		Document other = saved( application, "Account", "Name", "Other" );
		Document later = transaction( application, giro, other, 10.0, 20, "VALID" );
		Document earlier = transaction( application, other, giro, 20.0, 10, "VALID" );

		act( giro, "ShowTransactions" );
		View dialog = application.getCurrentView();
		// Giro is put on both sides, and the result should hold one transaction where it is the
		// source and one where it is the target.
		dialog.getDocument().setValue( "SourceAccount", new Value( giro.createDocumentLink() ) );
		dialog.getDocument().setValue( "TargetAccount", new Value( giro.createDocumentLink() ) );
		dialog.fireAction( "Select" );

		CollectionDocument found = (CollectionDocument) application.getCurrentView().getDocument();
		assertEquals( 2, found.getDocumentCount() );
		// The result is in date order: day 10 comes before day 20, even though that transaction
		// was created second.
		assertEquals( earlier.getId(), found.getDocument( 0 ).getId() );
		assertEquals( later.getId(), found.getDocument( 1 ).getId() );

		dialog.fireAction( "Cancel" );
		assertTrue( dialog.isClosed() );
	}

	@Test
	void anUnsavedAccountBooksNothing() throws Exception {
		Application application = TestServer.application();
		Document account = application.createDocument( "Account" );
		int shown = application.getShownViews().size();

		View view = act( account, "NewTransaction" );

		// An unsaved account gets one dialog and no new view; once it is saved, the same action
		// opens a Transaction.
		assertEquals( 1, view.getDialogs().size() );
		assertEquals( shown, application.getShownViews().size() );
		account.save();
		act( account, "NewTransaction" );
		assertEquals( "Transaction", application.getCurrentView().getDocument().getType() );
	}

	@Test
	void aNewTransactionOfTheAccountingIsShownForASavedAccount() throws Exception {
		Application application = TestServer.application();
		Document account = application.createDocument( "Account" );

		// The unsaved account gets exactly one dialog, and saving it makes the same action work.
		assertEquals( 1, act( account, "NewTransaction2" ).getDialogs().size() );
		account.save();
		act( account, "NewTransaction2" );

		assertEquals( "Transaction", application.getCurrentView().getDocument().getType() );
	}
}
