package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.BorderView;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.accounting.Accounting;
import de.norvovex.accounting.AccountingSystem;
import de.norvovex.accounting.view.AccountingSystemManager;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Handles the account view's commands and the transaction search dialog it opens; that dialog
 * posts Select and Cancel back to this same listener.
 */
public class FrontendListener_Account implements ExtendedActionListener {
	protected AccountingSystem accountingSystem;
	
	@Override
	public void actionPerformed(ActionEvent e) throws Exception
	{
		View view = (View)e.getSource();
		Application application = view.getApplication();
		Document account = view.getDocument();
		
		// Each command checks state 0 first, so actions on an account that has never been saved
		// only show a hint and stop.
		if (e.getActionCommand().equals("NewTransaction")) {
			if (account.getState() == 0) {
				view.showDialog(
						new ViewDialog((byte) 1,
								application.getCaption("System", "Please save" +
										" the Document before performing Actions with it"), null));
				return;
			}
			
			Accounting accounting = new Accounting(application);
			accounting.showTransactionDialog(null, null, null, null,
					null, view);
		}
		
		// The manager is read from application data with no null check, so it must be registered
		// before this command can run.
		if (e.getActionCommand().equals("NewTransaction2")) {
			if (account.getState() == 0) {
				view.showDialog(
						new ViewDialog((byte) 1,
								application.getCaption("System", "Please save" +
										" the Document before performing Actions with it"), null));
				return;
			}
			
			AccountingSystemManager accountingSystemManager =
				(AccountingSystemManager)application.getData("AccountingSystemManager");
			accountingSystemManager.newSimpleTransaction();
		}
		
		if (e.getActionCommand().equals("ShowTransactions")) {
			if (account.getState() == 0) {
				view.showDialog(
						new ViewDialog((byte) 1,
								application.getCaption("System", "Please save" +
										" the Document before performing Actions with it"), null));
				return;
			}

			Projectile projectile = (Projectile)application.getComponentOfType(
					Projectile.class);
			
			// Builds an in-memory filter document whose fields make up the search dialog; it is
			// never saved.
			Document dialogData = new DocumentImpl(application);
			
			try {
				dialogData.addValue("ID", new Value((byte) 1), false);
				dialogData.addValue("Begin", new Value((byte) 5), false);
				dialogData.addValue("End", new Value((byte) 5), false);
				dialogData.addValue("SourceAccount", new Value((byte) 8),
						false);
				dialogData.setProperty("SourceAccount", "Query", new Value("Accounts"));
				dialogData.addValue("TargetAccount", new Value((byte) 8),
						false);
				dialogData.setProperty("TargetAccount", "Query", new Value("Accounts"));
				dialogData.addValue("Currency", new Value((byte) 8), false);
				dialogData.setProperty("Currency", "Query", new Value("Currencies"));
				ConfigDocument config = projectile.getConfig();
				if(config != null){
					DocumentLink link = config.getCurrency();
					if(link != null){
						// Preselect the configured default currency
						dialogData.setValue("Currency", link);
					}
				}
				dialogData.addValue("Amount", new Value((byte) 2), false);
				dialogData.setProperty("Amount", "SubType",
						new Value("MONEY"));
				dialogData.addValue("Purpose", new Value((byte) 0), false);
				ValueList states = new ValueListImpl(application);
				states.add(new Value("VALID"));
				states.add(new Value("AVIS"));
				dialogData.addValue("TransactionState", new Value((byte) 0), false);
				dialogData.setProperty("TransactionState", "Collection", 
						new Value("TransActionStateQuery"));
				// The shared TransActionStateQuery collection is cleared and refilled on every
				// call, so each open dialog offers exactly VALID and AVIS.
				ValueList transActionStateQuery = application.
				getCollectionManager().getCollection("TransActionStateQuery");
				transActionStateQuery.clear();
				for(int i = 0; i < states.size(); i++) {
					transActionStateQuery.add(states.get(i));
				}
			}
			catch (DuplicateValueException ex) {
			}
			
			BorderView view2 = new BorderView(application);
			view2.setDocument(dialogData);
			view2.install((byte) 0, false, false);

			view2.setCaption(application.getCaption("TransactionSelection"));
			ViewComponent vc = view.createViewComponent((byte) 2,
					"Select", 2, 12, 1, 1);
			((LabelComponent)vc).setCaption("Select");
			((ButtonComponent)vc).setOnAction("actionEvent:Select");
			view2.install(vc);
			vc = view.createViewComponent((byte) 2,
					"Cancel", 3, 12, 1, 1);
			((LabelComponent)vc).setCaption("Cancel");
			((ButtonComponent)vc).setOnAction("actionEvent:Cancel");
			view2.install(vc);
			// Registers this listener on the dialog so its Select and Cancel buttons reach the
			// branches below.
			view2.setActionListener(this);
			view2.redisplay();
			application.showView(view2);
		}
		
		// The event source here is the dialog view, so view.getDocument() returns the filter
		// document, not the account.
		if (e.getActionCommand().equals("Select")) {
			Document dialogData = view.getDocument();
			
			Value id = null;
			DateTime begin = null;
			DateTime end = null;
			Value sourceAccount = null;
			Value targetAccount = null;
			Value currency = null;
			Value amount = null;
			Value purpose = null;
			Value state = null;
			boolean searchForSourceORTarget = false;
			
			if (dialogData.getValue("ID") != null &&
					!dialogData.getValue("ID").isNull()) {
				id = dialogData.getValue("ID");
			}
			if (dialogData.getValue("Begin") != null &&
					!dialogData.getValue("Begin").isNull()) {
				begin = dialogData.dateTimeValue("Begin");
			}
			if (dialogData.getValue("End") != null &&
					!dialogData.getValue("End").isNull()) {
				end = dialogData.dateTimeValue("End");
			}
			if (dialogData.getValue("SourceAccount") != null &&
					!dialogData.getValue("SourceAccount").isNull()) {
				sourceAccount = dialogData.getValue("SourceAccount");
			}
			if (dialogData.getValue("TargetAccount") != null &&
					!dialogData.getValue("TargetAccount").isNull()) {
				targetAccount = dialogData.getValue("TargetAccount");
			}
			// When the same account is picked as both source and target, it is matched on either
			// side instead of requiring both sides to equal it.
			if(sourceAccount != null && targetAccount != null && 
					targetAccount.compareTo((byte) 0, sourceAccount))
			{
				searchForSourceORTarget = true;
			}
			if (dialogData.getValue("Currency") != null &&
					!dialogData.getValue("Currency").isNull()) {
				currency = dialogData.getValue("Currency");
			}
			if (dialogData.getValue("Amount") != null &&
					!dialogData.getValue("Amount").isNull()) {
				amount = dialogData.getValue("Amount");
			}
			if (dialogData.getValue("Purpose") != null &&
					!dialogData.getValue("Purpose").isNull()) {
				purpose = dialogData.getValue("Purpose");
			}
			if (dialogData.getValue("TransactionState") != null &&
					!dialogData.getValue("TransactionState").isNull()) {
				state = dialogData.getValue("TransactionState");
			}
			
			// Only filters with a value are added; an empty dialog with LoadAll set returns every
			// transaction, sorted by date.
			Query query = new Query();
			query.setSpecialProperty("SQL_LoadAll", new Value(true));
			query.setDocumentType("Transaction");
			if (id != null) {
				query.addQueryExpression(new QueryExpression("Transaction", (byte) 0, id));
			}
			if (begin != null) {
				// Begin and End use different comparison codes and together bound the date range.
				query.addQueryExpression(new QueryExpression("Date", (byte) 5,
						new Value(begin)));
			}
			if (end != null) {
				query.addQueryExpression(new QueryExpression("Date", (byte) 3,
						new Value(end)));
			}
			if (currency != null) {
				query.addQueryExpression(new QueryExpression("Currency", (byte) 0, currency));
			}
			if (amount != null) {
				query.addQueryExpression(new QueryExpression("Amount", (byte) 0, amount));
			}
			if (purpose != null) {
				query.addQueryExpression(new QueryExpression("Purpose", (byte) 8, purpose));
			}
			if (state != null) {
				query.addQueryExpression(new QueryExpression("State", (byte) 0, state));
			}
			if (!searchForSourceORTarget) {
				if(sourceAccount != null) {
					query.addQueryExpression(new QueryExpression("SourceAccount", (byte) 0, sourceAccount));
				}
				if(targetAccount != null) {
					query.addQueryExpression(new QueryExpression("TargetAccount", (byte) 0, targetAccount));
				}
			}
			else
			{
				QueryExpression[] newQueryExpresions = new QueryExpression[2];
				newQueryExpresions[0] = new QueryExpression("SourceAccount", (byte) 0, sourceAccount); 
				newQueryExpresions[1] = new QueryExpression("TargetAccount", (byte) 0, targetAccount);
				// Passing false joins the two expressions with OR, so a transaction matches if it
				// has the account on either side.
				QueryExpression newQE = new QueryExpression(false, newQueryExpresions);
				query.addQueryExpression(newQE);
			}
			
			Sorting sorting = new Sorting(application);
			sorting.sort("Date", true);
			query.setSorting(sorting);
			
			CollectionDocument result = application.performQuery(query);
			application.showDocument(result);
		}
		// Closes whichever view sent the event, which is the search dialog when its Cancel button
		// is pressed.
		if (e.getActionCommand().equals("Cancel")) {
			view = (View)e.getSource();
			application.close(view);
		}
		// Rebuilds the running balance from every VALID transaction that touches this account,
		// ordered by date and then transaction. Each transaction is stamped with the balance
		// before and after it, and the final total becomes the account Amount.
		if (e.getActionCommand().equals("Correct")) {
			view = (View)e.getSource();
			account = view.getDocument();
			
			double oldAmount = 0;
			Query query = new Query();
			query.setDocumentType("Transaction");
			QueryExpression[] q = new QueryExpression[2];
			q[0] = new QueryExpression("SourceAccount", (byte) 0, new Value(new
					DocumentLink(account)));
			q[1] = new QueryExpression("TargetAccount", (byte) 0, new Value(new
					DocumentLink(account)));
			query.addQueryExpression(new QueryExpression(false, q));
			query.addQueryExpression(new QueryExpression("State", (byte) 0,
					new Value("VALID")));
			Sorting sorting = new Sorting(application);
			sorting.sort("Date", true);
			sorting.sort("Transaction", true);
			query.setSorting(sorting);
			CollectionDocument transactions = application.performQuery(query);
			for(int i = 0; i < transactions.getDocumentCount(); i++) {
				Document transDoc = transactions.getDocument(i);
				double amount =  transDoc.doubleValue("Amount");
				Value source = transDoc.getValue("SourceAccount");
				// Outgoing amounts are negated. For example, +100 in and then 30 out gives
				// balances 0 to 100 and then 100 to 70, and Amount ends at 70.
				if (source.compareTo((byte) 0, new Value(new DocumentLink(account)))) {
					amount = 0 - amount;
					transDoc.setValue("OldAmountSource", oldAmount);
					transDoc.setValue("NewAmountSource", oldAmount+amount);
				}
				else {
					transDoc.setValue("OldAmountTarget", oldAmount);
					transDoc.setValue("NewAmountTarget", oldAmount+amount);
				}
				try {
					transDoc.save(true);
				}
				catch (DatastoreException dsex) {
					view.showDialog(new ViewDialog((byte) 1, dsex.toString(), null));
					return;
				}
				oldAmount = oldAmount + amount;
			}
			try {
				// Runs even when no transactions match, which resets Amount to 0.
				account.setValue("Amount", oldAmount);
				account.save(true);
			}
			catch (DatastoreException dsex) {
				view.showDialog(new ViewDialog((byte) 1, dsex.toString(), null));
			}
		}
	}
}
