package de.norvovex.templates.application;

import com.infodesire.v20.BSM;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.multiCurrency.Context;
import de.norvovex.modules.multiCurrency.MultiCurrency;
import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.modules.warehouseManagement.WarehouseManagementUtils;
import de.norvovex.money.Currency;
import de.norvovex.project.Item;
import de.norvovex.project.ItemSheet;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Reacts to the document events of an item sheet, picking the branch by the action command string;
 * an unknown command does nothing.
 */
public class BackendListener_ItemSheet implements ExtendedActionListener {
	
	public void actionPerformed( ActionEvent e )
	throws Exception {
		
		// The event source is always the item sheet document itself; every branch below reads and
		// writes it.
		Document document = (Document)e.getSource();
		
		
		
		/* ******************************************************************************************************************************************

			AfterCreate
		   
		
		****************************************************************************************************************************************** */	
		
		if ( e.getActionCommand().equals("AfterCreate")) {
			
			Application application = document.getApplication();
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			
			// With no current user the Employee field keeps whatever value it had.
			Document user = projectile.getUser();
			if (user != null){
				document.setValue( "Employee", new DocumentLink( user ) );
			}
			
			
			DateTime today = application.now();
			// Date gets a precision code of 5, while ReceiptDate below gets 4, so the two fields
			// are stored at different precisions.
			document.setValue( "Date", new Value( today, (byte) 5 ) );
			
			MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
			// Without multi currency, SellingPrice starts at 0; valid() treats a 0 price in that
			// mode as empty and fills it from the item.
			if ( !multiCurrency.getActive() ) {
				document.set( "SellingPrice", new Value(0) );
				if ( document.has( "NetSellingAmount" ) ) {
					document.set( "NetSellingAmount", new Value(0) );
				}
			}
			
			
			// Each default is only written when the field exists on the template.
			if (document.hasValue("CashUp")) document.setValue("CashUp", new Value(false));
			if (document.hasValue("ReceiptDate")) document.setValue("ReceiptDate", new Value(today, (byte) 4));
			
			if (document.hasValue("Status")) document.setValue("Status", new Value("Not Included"));
		
		}	
		

		
		
		/* ******************************************************************************************************************************************

			OnChange_Item
		   
		
		****************************************************************************************************************************************** */
		
		else if ( e.getActionCommand().equals( "OnChange_Item" ) ) {
			
			// Cost is copied only when the item has a non-null cost, so picking an item with no
			// cost keeps the previous cost.
			if(!document.getValue("Item").isNull()){

				Document itemDoc = document.followLink("Item", false);
				if ((itemDoc != null) && itemDoc.hasValue("Cost") && (!itemDoc.getValue("Cost").isNull())) {
					document.setValue("Cost", itemDoc.getValue("Cost"));
				}
				
			}
		}

		/* ******************************************************************************************************************************************

			OnChange_Project
		   
		
		****************************************************************************************************************************************** */
		
		else if ( e.getActionCommand().equals( "OnChange_Project" ) ) {
			
			// The local currency depends on the project, so it must be set before the
			// recalculations below read it.
			if ( document.has( "LocalCurrency" ) ) {
				document.setValue(
						"LocalCurrency",
						MultiCurrency.getLocalCurrency(
								document.getApplication(),
								document.documentLinkValue( "Project" )
						)
				);
			}
			
			MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
			multiCurrency.recalculate( document );
			
			// The multiCurrency2 recalculation runs after the MultiCurrency one, so it sees the
			// updated amounts.
			MultiCurrencyUtils.recalculate( document );
			
		}	
		
		/* ******************************************************************************************************************************************
	
			OnChange_NetSellingAmount
		   
		
		****************************************************************************************************************************************** */
		
		else if ( e.getActionCommand().equals( "OnChange_NetSellingAmount" ) ) {
			
			// The currency amounts depend on the net amount, currency, date and number, so each of
			// those change events triggers the same recalculation.
			MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
			multiCurrency.recalculate( document );

		}
		/* ******************************************************************************************************************************************

			OnChange_SellingCurrency
		   
		
		****************************************************************************************************************************************** */
		
		else if ( e.getActionCommand().equals( "OnChange_SellingCurrency" ) ) {
			
			MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
			multiCurrency.recalculate( document );
			
		}
		
		/* ******************************************************************************************************************************************

			OnChange_Date
		   
		
		****************************************************************************************************************************************** */
		
		else if ( e.getActionCommand().equals( "OnChange_Date" ) ) {
			
			MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
			multiCurrency.recalculate( document );
			
		}
		
		/* ******************************************************************************************************************************************

			OnChange_Number
		   
		
		****************************************************************************************************************************************** */
		
		else if ( e.getActionCommand().equals( "OnChange_Number" ) ) {
			
			MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
			multiCurrency.recalculate( document );
			
		}
		
		
		
		/* ******************************************************************************************************************************************

			ValidityChecking
		   
		
		****************************************************************************************************************************************** */		
		
		else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
		
			valid(document);
			
		}			
		
		
		/* ******************************************************************************************************************************************

			AcceptChange
		   
		
		****************************************************************************************************************************************** */		
		
		else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
		
			acceptChange(document);
			
		}		
		
		
		
		/* ******************************************************************************************************************************************

			BeforeInsert / BeforeUpdate
		   
		
		****************************************************************************************************************************************** */		
		
		else if ( ( e.getActionCommand().equals( "BeforeInsert" ) ) || ( e.getActionCommand().equals( "BeforeUpdate" ) ) ) {
		
			Application application = document.getApplication();
			
			// Rights are only created when a project is linked. A missing record is ignored, and
			// other datastore errors are only logged, so saving still goes ahead.
			if ( document.getValue( "Project" ).documentLinkValue() != null ) {
				try {
					new ItemSheet( document ).createRights( false );
				}
				catch ( DataNotFoundException ex ) {} catch ( DatastoreException ex ) {
					application.log( ex );
				}
			}	
		}	
			
		
		/* ******************************************************************************************************************************************

			AfterInsert
		   
		
		****************************************************************************************************************************************** */			
		
		else if ( e.getActionCommand().equals( "AfterInsert" ) ) {
		
			// nothing, please			
			
		}		

		
		/* ******************************************************************************************************************************************

			AfterDelete
		   
		
		****************************************************************************************************************************************** */			
		
		else if ( e.getActionCommand().equals( "AfterDelete" ) ) {
		
			// Warehouse references to this sheet are removed after it is deleted.
			WarehouseManagementUtils.removeReferenceOnDelete( document );
			
		}			
	}
	

	

	/**
	 * Checks the sheet, fills in the selling price if needed, works out AmountTotal and collects
	 * all errors. Returns false and stores the validity on the document when anything is invalid.
	 */
	protected boolean valid(Document document) {
		
		Application application = document.getApplication();				
		Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
		
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = null;
		
		double sellingPrice = 0;

		// Test, ob der Sales Preis automatisch gefüllt werden muss
		boolean initializeSellingPrice = false;
		
		// With NetSellingAmount present, only a null net amount counts as "not set"; otherwise a
		// null SellingPrice does, and so does 0 when multi currency is off.
		if ( document.has( "NetSellingAmount" ) ) {
			initializeSellingPrice = document.get( "NetSellingAmount" ).isNull();
		}
		else {
			initializeSellingPrice = document.get( "SellingPrice" ).isNull();
			
			MultiCurrency multiCurrency = MultiCurrency.getInstance( document.getApplication() );
			if ( !multiCurrency.getActive() ) {
				initializeSellingPrice = 
						initializeSellingPrice ||
						( document.doubleValue( "SellingPrice" ) == 0.0 );
			}
		}
		
		// Itemdocument ermitteln (does an error occur when loading?)
		DocumentLink link = document.documentLinkValue("Item");
		Document item = null;
		if(link != null){
			try {
				// A failed load is reported as fatal and leaves item null, so the price is not
				// initialized.
				item = application.load(link);
			}
			catch( Exception ex ) {
				BSM.fatal(ex, "Cannot load item");
			}
		}
		
		// safe the value of a filled sales preis
		Value mySellingPrice = document.get("SellingPrice");
		
		// Sales price is initialized
		if ( initializeSellingPrice && ( item != null ) ) {
			// This may update mySellingPrice in place, and the total below uses it; the returned
			// value is overwritten anyway.
			sellingPrice = initializeSellingPrice( document, item, projectile, mySellingPrice );
		}
		
		// die automatischen Validierungen ausführen
		validity = validator.validate( document );			
		
		
		
		// Rechnungsbetrag füllen
		
		double number = document.doubleValue("Number");
		// Number2 and Number3 act as factors of 1 when hidden or empty, so they never zero the
		// total.
		double number2 = 1;
		double number3 = 1;
		
		if ( ( document.isVisible( document.getIndex( "Number2" ), false, false ) )
				&& ( !document.getValue( "Number2" ).isNull() ) ) {
			number2 = document.doubleValue("Number2");
		}
		
		if ( ( document.isVisible( document.getIndex( "Number3" ), false, false ) )
				&& ( !document.getValue( "Number3" ).isNull() ) ) {
			number3 = document.doubleValue("Number3");
		}			
		
		// Example: price 12.5, Number 4, Number2 2, Number3 hidden gives 12.5 * 4 * 2 * 1 = 100.0.
		sellingPrice = mySellingPrice.doubleValue() * number * number2 * number3;
		
		Value v = new Value(sellingPrice);				
		v.round(6);
		document.getValue("AmountTotal").setValue(v.doubleValue());

		
		// Abprüfen, ob Rechnung schon gestellt wurde
		if(document.getState() != 0){
			
			// For a stored sheet, a fresh copy is reloaded from the datastore so the new total can
			// be compared with the saved one.
			Document original = null;
			original = new DocumentImpl(document);
			try{
				original.cloneFrom(document, true, false);
				original.reload();
			}
			catch(DatastoreException ex){
				application.handleException(ex);
			}
			
			Value originalAmountTotal = new Value(original.doubleValue("AmountTotal"));
			// Both totals are rounded to 2 places, so differences below a cent do not count as a
			// change.
			originalAmountTotal.round(2);
			Value amountTotal = new Value(document.doubleValue("AmountTotal"));
			amountTotal.round(2);

			if(!amountTotal.compareTo((byte) 0, originalAmountTotal)){
				// Test, ob Sheet bereits gecashup wurde
				boolean isBilled = false;
				if(document.getValue("CashUp") != null && !document.getValue("CashUp").isNull()){
					isBilled = document.booleanValue("CashUp");
				}
				// A total may not change once CashUp is set; a null CashUp counts as not invoiced.
				if(isBilled){
					String message = application.getCaption("Error", "This item sheet has already been invoiced and may not be altered");
					if(validity == null)
						validity = new DocumentValidity(document, (byte) 2, null);
					else
						validity.add(document.getValidity());
					validity.invalidateField("AmountTotal", (byte) 2, message);
				}
			}
		}
		
		
		/*
		 * Abprüfen, ob sich das Datum im Rahmen der erlaubten Zeit bewegt
		 * Abprüfung erfolgt nur, wenn die Projectile settings bzgl. der employee restriction werte
		 * gesetzt wurden
		 */
		 
		if(projectile.getSettings().getItemSheetDateRestriction() != 0){
			// Access errors are ignored and datastore errors only logged; either way employee
			// stays null and the date check is skipped.
			Document employee = null;					
			
			try{
				if(!document.getValue("Employee").isNull()){
					employee = document.followLink("Employee", false);	
				} 
			} 
			catch( DatastoreException ex ) {
				application.log( ex );
			}
			catch( AccessException ace ) {}			
				
			if(employee != null){
				DateTime restriction = null;
				// Test, ob und wenn ja welche Restriction auf Zeitdatum gelegt wurde
				if((!employee.getValue("TrackingRestriction").isNull())&&
					(!document.getValue("Date").isNull())){
					restriction = employee.dateValue("TrackingRestriction");
					DateTime date = document.dateTimeValue("Date");
					
					// liegt Tag im Rahmen der Restrictions?
					if(date.compare(restriction)<0){
						// Setting value 1 gives validity level 1; any other nonzero value gives
						// level 2.
						byte type = 2;
						if((projectile.getSettings().getItemSheetDateRestriction() == 1)){
							type = 1;
						}
						String message = "Item sheet date must not occur before restriction date of employee";
						if(validity == null)
							validity = new DocumentValidity(document, type, null);
						else
							validity.add(document.getValidity());
						validity.invalidateField("Date", type, message);
					}
					
				} 
			}
		}
		
		// Budget-Check durchführen
		validity = checkBudget(document, validity);
		
		// Bei einer Änderung die Reaktionen durchführen
		acceptChange(document);
		
		// die Validityinformationen aktualisieren
		if(validity == null){
			// Errors the document already carries are merged in, so nothing set earlier on it is
			// lost.
			validity = document.getValidity();
		}
		else{
			validity.add(document.getValidity());
		}
		
		if(validity != null){
			document.setValidity( validity );
			return false;
		}
		return true;
		
	}
	
	
	/**
	 * Determines the selling price of the item, either from the project budget or from the item price list,
	 * and sets it on the document
	 * 
	 * @param document the ItemSheet document
	 * @param item the selected item
	 * @param projectile the Projectile component
	 * @param mySellingPrice the selling price value that is updated with the determined price
	 */
	private double initializeSellingPrice( Document document, Document item, Projectile projectile, Value mySellingPrice ) {
		
		// Prefers a single matching project budget price when the setting is on; with no budget,
		// or more than one, it uses the item price list at the sheet date, or the current time if
		// the date is empty. Writes SellingPrice and NetSellingAmount and updates mySellingPrice.
		// A price of 0 leaves the document untouched.
		Application application = document.getApplication();
		
		double sellingPrice = 0;
		
		if(item != null){
			
			/* Verify if there is an entry in the budget list for this project
			 * and if there is found an entry in the budget list for this project
			 * then this value should be used the needed selling price
			 * is there no list then the Item Price of the item should be used
			 */
			boolean useProjectItemPrice = projectile.getSettings().useProjectItemPrice();
					
			if ( useProjectItemPrice && !document.getValue( "Project" ).isNull() ) {
				ItemSheet itemSheet = new ItemSheet( document );
				Document project = itemSheet.getProject().getDocument();
				
				Query query = Query.create( false, "Budget" );
				query.add( Query.exp( "Project", "=", new Value( project.createDocumentLink() ) ) );
				query.add( Query.exp( "Item", "=", new Value( item.createDocumentLink() ) ) );

				CollectionDocument budgets = application.perform( query );
				
				// Two or more budgets for the same project and item are ambiguous, so the standard
				// price is used instead.
				if ( budgets.getDocumentCount() == 0 ) {
					useProjectItemPrice = false;
				}
				else if ( budgets.getDocumentCount() > 1 ) {
					
					// there are several project item prices
					// => we'll use the standard item price
					
					// show a warning message
					
					if ( application.hasGui() ) {
						LocalizedString message = new LocalizedString(
								"Warning",
								"There are several project item prices, therefore item standard price is used" );
						// The warning is shown only when a GUI is present; without one the
						// fallback happens silently.
						application.getCurrentView().showWarning( message );
					}
					
					useProjectItemPrice = false;
				}
				else {
					Document budget = budgets.getDocument( 0 );
					sellingPrice = budget.doubleValue( "SellingPrice");
				}								
			}
			
			// This date is also used for the exchange rate below, even when a budget price was
			// used.
			DateTime date = application.getLocalTime().now();
			
			if ( !useProjectItemPrice ) {
				if(!document.getValue("Date").isNull()) date = document.dateValue("Date");
				Item.ItemPriceUtil ipu = Item.getItemPrice(item, date);
				sellingPrice = ipu.getSellingPrice();
			}
			
			if ( sellingPrice != 0.0 ) {
				
				document.setValue( "SellingPrice", new Value( sellingPrice ) );
				
				// Account for an additional value
				// -> account for currencies
				
				if ( document.has( "NetSellingAmount" ) ) {
					Context context = new Context(
							document.getTemplate(),
							projectile
					);
					// The price is treated as being in the internal currency and converted to the
					// foreign one for NetSellingAmount.
					Currency sourceCurrency = context.getInternalCurrency( document );
					Currency targetCurrency = context.getForeignCurrency( document );
					
					MoneyExchange moneyExchange = projectile.getMoneyExchange();
					
					try {
						double netSellingAmount = moneyExchange.convert(
								sellingPrice,
								sourceCurrency.getPrintConstant(),
								targetCurrency.getPrintConstant(),
								date
						);
						document.setValue( "NetSellingAmount",netSellingAmount );
					}
					catch( NoExchangeRateException ex ) {
						// A missing exchange rate marks only NetSellingAmount invalid;
						// SellingPrice is still set.
						document.getValidity( true ).invalidateField(
								"NetSellingAmount",
								(byte) 2,
								ex.getMessage() );
					}
					
				}
				
				
				// Update the actual value, since it is used for the total amount
				mySellingPrice.setValue( sellingPrice );
			}
		}
		
		return sellingPrice;
	}
	
	/**
	 * Currently always returns true and leaves the validity unchanged.
	 */
	protected boolean acceptChange(Document document) {
		
		DocumentValidity validity = null;
		
		if(validity != null){
			document.setValidity(validity);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Runs only when the linked item's CheckBudget property is true. Flags the item at level 1
	 * when no budget exists for the item and project, or when Number exceeds the sum of the budget
	 * Amounts. Example: budgets 3 and 2 allow up to 5.
	 */
	private DocumentValidity checkBudget(Document document, DocumentValidity validity) {

		// prüfen ob beim Item Budgets geprüft werden sollen
		Value checkBudget = document.getProperty("Item", "CheckBudget");
		if(checkBudget != null && checkBudget.booleanValue()){

			Application application = document.getApplication();
			
			if(!document.getValue("Item").isNull()){
				Value itemLink = document.getValue("Item");

				Query query = new Query();
				// Access control is turned off so all budgets count, including ones the user
				// cannot see.
				query.setAccessControl(false);
				query.setDocumentType("Budget");
				query.add( Query.exp("Item", "=", itemLink ) );
				query.add( Query.exp("Project", "=", document.getValue("Project") ) );
				
				CollectionDocument budgets = application.performQuery(query);
				if(budgets.getDocumentCount()<1){
					String message = application.getCaption("Error", "There are no budgets covering this type of item");
					if(validity == null)
						validity = new DocumentValidity(document, (byte) 1, null);
					else
						validity.add(document.getValidity());
					validity.invalidateField("Item", (byte) 1, message);
				}
				else{
					// Anzahl der Items ermitteln
					double numberItem = document.doubleValue("Number");
					// Anzahl der Budgets ermitteln
					double numberBudget = 0;
					for(int i=0;i<budgets.getDocumentCount();i++){
						Document budget = budgets.getDocument(i);
						numberBudget += budget.doubleValue("Amount");
					}
					if(numberItem > numberBudget){
						String message = application.getCaption("Error", "There are not enough budgets covering this type of item");
						if(validity == null)
							validity = new DocumentValidity(document, (byte) 1, null);
						else
							validity.add(document.getValidity());
						validity.invalidateField("Item", (byte) 1, message);
					}
				}
			}
		}
		return validity;
	}		
}
