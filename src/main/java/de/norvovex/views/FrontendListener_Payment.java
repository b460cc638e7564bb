package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.background.task.PresentResultAction;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.flyer2.LockException;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.html.URLRewriter;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.openoffice.OOFilters;
import com.infodesire.v20.openoffice.gui.TemplateDesigning;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;
import com.infodesire.v20.openoffice.pool.OOConnectionPool;
import com.infodesire.v20.openoffice.templating.TemplateProcessor;
import com.infodesire.v20.queue.Execution;
import com.infodesire.v20.queue.QueueUtils;
import com.infodesire.v20.queue.SimplePresentResultAction;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;
import com.infodesire.v20.util.file.EasyFile;

import de.norvovex.pmkernel.CreditNoteStatus;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.Payment;
import de.norvovex.project.Project;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.printing.PrintTask;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.SystemDocument;
import de.norvovex.views.invoice.PrintInvoice_Address;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Frontend Listener for Payment Documents.
 */
public class FrontendListener_Payment extends DefaultTemplateActionListener
{
	/**
	 * Prints a payment reminder. With OpenOffice on and more than one matching template, the user
	 * picks one and printing continues in the callback. Otherwise printImpl runs right away, with
	 * the single template or with null, which selects the HTML/RTF path.
	 */
	public void print( ActionEvent e, View view )
		throws LockException
	{
		String actionCommand = e.getActionCommand();

		Application application = view.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		PrintingSettings settings = projectile.getPrintingSettings();
		Document document = view.getDocument();
		
		PrintAction pa = new PrintAction( view, application, projectile, settings, document, actionCommand );
				
		boolean useOpenOffice = settings.getEnableOpenOffice();
		
		List<File> templates = Collections.emptyList();
		
		// Without a reminder template name the OpenOffice path is turned off, so templates stays
		// empty and the plain template path is used.
		String templateName = settings.getOOReminderTemplate();
		if ( templateName == null ) {
			useOpenOffice = false;
		}
		
		if ( useOpenOffice ) {
			templates = PrintOutUtils.findTemplates( new File( Fullname.fullname( settings.getOOTemplateDir() ) ), templateName, document );
		}
				
		// Only reached with a non-empty list when OpenOffice is on, because the empty list is kept
		// otherwise.
		if ( templates.size() > 1 ) {
			PrintOutUtils.selectOfficeTemplate( view, templates, pa );
		} else {
			File f = null;
			if ( templates.size() > 0 ) {
				f = templates.iterator().next();
			}
			pa.call(f);
		}
	}
	
	
	
	/**
	 * selectedTemplate decides the output path: non-null means OpenOffice rendering, null means
	 * the plain template replacer.
	 */
	private void printImpl( View view, Application application, Projectile projectile, PrintingSettings settings, Document document, String actionCommand, File selectedTemplate )
		throws LockException
	{
		boolean useOpenOffice;
		
		// reload payment document
		try
		{
			// The payment is reloaded from its link so the printout uses stored data rather than
			// the view's copy. A missing document is rethrown unchecked.
			document = application.load( 
					new DocumentLink( document ) );

			useOpenOffice = selectedTemplate != null;

		}
		catch ( DataNotFoundException x )
		{
			throw new RuntimeException( x );
		}

		Payment p = new Payment( document);
		Document invoice = p.getInvoiceHeader();
		String invoiceName = invoice.stringValue( "Invoice" );

		SystemDocument systemDocument = projectile.getSystemDocument();

		// decide if output should be html or RTF
		String printFileName = projectile.getInvoicePath();
		String fileServlet = FileUtils.getUrlBase( application, true );
		// Creates the invoice directory before any file name inside it is built.
		new File( printFileName ).mkdirs();

		String url;
		// The display option picks the extension. Both the file path and the download URL use
		// "Reminder_" plus the invoice name, so they must change together.
		if ( systemDocument.getDisplayOption().equals( "RTF" ) ) {
			printFileName += File.separator + "Reminder_" + invoiceName + ".rtf";
			url = fileServlet + "?f=" + "$invoices/Reminder_" + invoiceName + ".rtf";
		} else {
			printFileName += File.separator + "Reminder_" + invoiceName + ".html";
			url = fileServlet + "?f=" + "$invoices/Reminder_" + invoiceName + ".html";
		}

		// Assumes the application also implements URLRewriter, otherwise this throws
		// ClassCastException.
		url = ( (URLRewriter)application ).rewrite( url );

		String linkPrintVersion = " <a href=\"" + url + "\" target=\"_new\">" + application.getCaption( "Printable Version" ) + "</a>";

		// Filename of the reminder template, relative to the current directory
		String templateName = Fullname.fullname( "." ) + File.separatorChar + 
			application.getSystemProperty( "ReminderTemplate" ).stringValue();

		TemplateReplacer tr = null;
		// For OpenOffice the replacer is built from the invoice document. Otherwise it reads the
		// ReminderTemplate file resolved against the working directory.
		if (useOpenOffice) {
			tr = new TemplateReplacer( invoice );
		} else {
			tr = new TemplateReplacer( templateName );
		}
		
		// print the document
		
		printPayment( printFileName, document, invoice, linkPrintVersion, tr, projectile );

		// Starts out with an "rtf" extension. The OpenOffice branch overwrites it with the chosen
		// output format's extension.
		EasyFile output = new EasyFile( new File( projectile.getInvoicePath() ), application.getCaption( "Printing", "Reminder" ), "rtf" );

		if ( useOpenOffice ) {
			OOFilters.Format outputFormat;
			// The invoice-specific output format wins over the general one when it is set.
			if ( settings.getOutputFormatInvoice() != null ) {
				outputFormat = settings.getOutputFormatInvoice();
			} else {
				outputFormat = settings.getOutputFormat();
			}
			output.setExtension( OOFilters.getExtension( outputFormat ) );
			
			// The JVM property bsm.openoffice.queue switches between background rendering and
			// rendering in this request. It defaults to false.
			boolean queued = Value.toBoolean( System.getProperty( "bsm.openoffice.queue", "false" ) );
			
			if ( queued ) {
				// The user's language is captured before switching to the default language. The
				// task is created with the captured language, and the application language is
				// restored once the task has been queued.
				String language = application.getLanguage();
				String defaultLanguage = (String)application.getData( "DefaultLanguage" );
				if ( defaultLanguage != null ) {
					application.setLanguage( defaultLanguage );
				}
				PresentResultAction resultAction = new PresentPrintResult( tr, output );
				PrintTask printTask = new PrintTask( application.getClientId(), 
						  application.getUserId(), 
						  null,
						  resultAction, 
						  tr, 
						  selectedTemplate, 
						  output, 
						  outputFormat, 
						  language, 
						  true );

				try {
					QueueUtils.performTask( (WebBasedApplication) application, printTask, new Execution() );
				} catch (Exception x) {
					application.show( x );
				}
				if ( defaultLanguage != null ) {
					application.setLanguage( language );
				}
			} else {
				OOConnectionPool ool = (OOConnectionPool)application.getComponentOfType( OOConnectionPool.class );
	
				TemplateProcessor t = new TemplateProcessor();
				t.replace(application, ool, tr, selectedTemplate, output, outputFormat);
				
				// On the synchronous path the replacer is finalized here. The queued result calls
				// printFinished with convert=false.
				printFinished( application, tr, output, true );
			}
		} else {
			tr.print( output.getFile().getAbsolutePath(), linkPrintVersion );
			printFinished( application, tr, output, true );
		}
	}
	
	
	/**
	 * convert controls whether the replacer is finalized before the file list is shown.
	 */
	private void printFinished( Application application, TemplateReplacer tr, EasyFile output, boolean convert ) {
		if ( convert ) {
			tr.finalize();
		}
		
		// show file list so the printed document can be downloaded
		DownloadableFileset files = new DownloadableFileset( "$invoices/", application, false );
		files.add( output.getFileName() );
		FilesetView filesView = new FilesetView( application, application.getCaption( "Document", "Payment" ), files, "_new" );
		
		application.show( filesView );
	}
	
	
	
	/**
	 * Sets the payment date to now and computes the receipt amount from the
	 * invoice total, the payment percentage, the cash discount and the credit notes.
	 */
	public void onConfirm_Receipt( java.awt.event.ActionEvent e, View view )
	{
		Application application = view.getApplication();
		Document document = view.getDocument();

		Payment p = new Payment( document );
		Document invoiceHeader = p.getInvoiceHeader();

		// get current time and date
		DateTime now = application.getLocalTime().now();

		// get invoice value
		double dInvoiceTotal = 0;

		// The date is set even when the payment has no invoice header, in which case the total
		// stays 0.
		document.setValue( "Date", new Value( now ) );

		if ( invoiceHeader != null ) {
			dInvoiceTotal = invoiceHeader.doubleValue( "InvoiceTotal" );
		}

		double dPercentPayment = 100;
		if ( document.hasValue( "PercentPayment" ) ) {
			dPercentPayment = document.doubleValue( "PercentPayment" );
		}

		// Example: total 1000, PercentPayment 50 gives 500.00, which is stored as InvoiceTotals
		// before discount and credit notes apply.
		dInvoiceTotal *= ( dPercentPayment / 100 );
		dInvoiceTotal = Value.round( dInvoiceTotal, 2 );
		document.setValue( "InvoiceTotals", dInvoiceTotal );

		// check whether cash discount is set
		if ( !document.getValue( "CashDiscount" ).isNull() ) {

			double dCashdiscountPercent = document.doubleValue( "CashDiscount" );
			// The discount is applied after InvoiceTotals is stored, so only Receipt reflects it.
			// Example: 500 with 2 gives 490.
			dInvoiceTotal *= ( 100 - dCashdiscountPercent ) / 100;
		}

		// check whether credit notes exist
		if ( invoiceHeader != null && invoiceHeader.hasValue( "CreditNotes" ) ) {

			ValueList creditNotes = invoiceHeader.collectionValue( "CreditNotes" );
			Document creditNote = null;

			// A credit note that fails to load is logged and skipped, so Receipt may still include
			// its amount.
			for ( int loopCredit = 0; loopCredit < creditNotes.size(); loopCredit++ ) {

				DocumentLink documentLinkNote = creditNotes.get( loopCredit ).documentLinkValue();

				// credit notes are read without access control
				documentLinkNote.setAccessControl( false );

				try {
					creditNote = application.getDocument( documentLinkNote );

					// credit note Status: Default is not included
					String sCreditNoteStatus = CreditNoteStatus.NOT_INCLUDED.toString();

					if ( !creditNote.getValue( "CreditNoteStatus" ).isNull() ) {

						sCreditNoteStatus = creditNote.stringValue( "CreditNoteStatus" );
					}

					// cancelled credit notes will be not substracted from
					// invoice total, others will
					if ( !sCreditNoteStatus.equals( CreditNoteStatus.CANCELLED.toString() ) ) {

						dInvoiceTotal -= creditNote.doubleValue( "Amount" );
					}

				} catch ( DatastoreException dse ) {
					application.log( dse );
				} catch ( AccessException ae ) {
					application.log( ae );
				}

			}
		}

		// Receipt is not rounded after discount and credit notes, unlike InvoiceTotals.
		document.setValue( "Receipt", new Value( dInvoiceTotal ) );

	}

	
	
	private void printPayment(String file, Document reminder, Document invoice, String linkPrintVersion, TemplateReplacer tr, Projectile projectile)
	{
		Application application = invoice.getApplication();

		InvoiceHeader ih = new InvoiceHeader( invoice );
		Document d = ih.getProjectDocument();
		
		Project p = new Project( d );
		
		PrintingSettings settings = projectile.getPrintingSettings();
		// The address fields and then the info-line fields are written into the replacer before
		// writeData.
		Map addrFieldList = PrintInvoice_Address.writeAddress( invoice, p, application, (byte)47, settings.getEnableOpenOffice() );

		Iterator i = addrFieldList.keySet().iterator();

		while ( i.hasNext() ) {
			String key = (String)i.next();
			String value = (String)addrFieldList.get( key );

			tr.replace( key, value );
		}

		Map infoFieldList = PrintInvoice_Address.writeInfoLine( invoice );

		Iterator j = infoFieldList.keySet().iterator();

		while ( j.hasNext() ) {
			String key = (String)j.next();
			String value = (String)infoFieldList.get( key );

			tr.replace( key, value );
		}

		writeData( tr, reminder, invoice, projectile );
	}

	private void writeData( TemplateReplacer template, Document reminder, Document invoice, Projectile projectile )
	{
		Application application = invoice.getApplication();

		InvoiceHeader ih = new InvoiceHeader( invoice );

		CollectionDocument lines = ih.getLines();
		int numberOfLines = lines.getDocumentCount();
		
		// Sets the digit width for position numbers. Example: 150 lines gives 150, 15, 1, so lpad
		// is 3. Exactly 10 lines keeps lpad 1, because the loop only runs while the count is above
		// 10.
		int lpad = 1;
		while (numberOfLines > 10) {
			numberOfLines = numberOfLines / 10;
			lpad++;
		}

		int lastPrecision = projectile.getDefaultCurrency().getPrecision();

		String sCurrency = projectile.getDefaultCurrency().getPrintConstant();
		double dTotal = invoice.doubleValue( "InvoiceAmount" );
		double dTotalWithTax = invoice.doubleValue( "InvoiceTotal" );

		template.replace( "Waehrung", sCurrency );

		for ( int i = 0; i < lines.getDocumentCount(); i++ ) {

			template.replacePosition( "Positionen", "Position", StringUtils.writeDigits( i + 1, lpad ) );

			Document document = lines.getDocument( i );

			// With zero hours the division yields infinity or NaN, so the result is replaced by 0
			// below.
			double dUnitPrice = document.doubleValue( "AmountExternal" ) / document.doubleValue( "Hours" );
			if ( document.doubleValue( "Hours" ) == 0 ) {
				dUnitPrice = 0;
			}
			// The rounded value is discarded. printPrecision does the visible rounding.
			Value.round( dUnitPrice, lastPrecision );
			template.replacePosition( "Positionen", "Anzahl", document.stringValue( "Hours" ) );
			template.replacePosition( "Positionen", "Bezeichnung", document.stringValue( "Description" ) );

			template.replacePosition( "Positionen", "Preis/Einheit", StringUtils.printPrecision( dUnitPrice, lastPrecision ) );
			template.replacePosition( "Positionen", "Gesamt-Betrag", StringUtils.printPrecision( document.doubleValue( "AmountExternal" ), lastPrecision ) );

		}

		template.replace( "Nettobetrag", StringUtils.printPrecision( dTotal, lastPrecision ) );

		//
		// MwSt. kommt aus der ValueAddedTax an der Rechnung
		//
		DocumentLink vatDocumentLink = invoice.documentLinkValue( "ValueAddedTax" );
		Document vat = null;

		try {
			vat = application.getDocument( vatDocumentLink );
		} catch ( AccessException e ) {
			application.log( e );
		} catch ( DataNotFoundException e ) {
			application.log( e );
		}

		// If the VAT document cannot be read, the rate prints as 0.
		double dTaxRate = 0.0;

		if ( vat != null ) {
			dTaxRate = vat.doubleValue( "TaxAmount" );
		}

		template.replace( "MwSt", new Value( dTaxRate ).stringValue() );

		//
		// MwSt.-Aufschlag = Gesamtbetrag - Nettobetrag
		//
		dTaxRate = dTotalWithTax - dTotal;

		template.replace( "Mehrwertsteueraufschlag", StringUtils.printPrecision( dTaxRate, lastPrecision ) );

		//
		// Gesamtbetrag = Nettobetrag + MwSt.-Aufschlag
		//
		template.replace( "Gesamtbetrag", StringUtils.printPrecision( dTotalWithTax, lastPrecision ) );

		lastPrecision = projectile.getSecondaryCurrency().getPrecision();
		sCurrency = projectile.getSecondaryCurrency().getPrintConstant();

		Value v = null;
		DateTime exchangeDate = null;

		// Exchange rates use the invoice date, or the current time if it is missing.
		if ( invoice.hasValue( "InvoiceDate" ) )
			v = invoice.getValue( "InvoiceDate" );
		else
			v = null;

		if ( v == null || v.isNull() ) {
			exchangeDate = new DateTime();
		} else {
			exchangeDate = v.dateTimeValue();
		}

		MoneyExchange exchange = projectile.getMoneyExchange();

		double exchangeRateInvertedInsertedByUser = 0;

		// If a conversion fails, the secondary-currency amounts and the rate print as n/a.
		try {
			dTotal = exchange.convert( dTotal, projectile.getDefaultCurrency().getPrintConstant(), sCurrency, exchangeDate );
			dTaxRate = exchange.convert( dTaxRate, projectile.getDefaultCurrency().getPrintConstant(), sCurrency, exchangeDate );
			dTotalWithTax = exchange.convert( dTotalWithTax, projectile.getDefaultCurrency().getPrintConstant(), sCurrency, exchangeDate );

			// The displayed rate is the inverse direction: one unit of secondary currency in
			// default currency.
			exchangeRateInvertedInsertedByUser = exchange.convert( 1.0d, sCurrency, projectile.getDefaultCurrency().getPrintConstant(), exchangeDate );

			template.replace( "Zweitwaehrung", sCurrency );
			template.replace( "Umrechnungskurs", new Value( exchangeRateInvertedInsertedByUser ).stringValue() );
			template.replace( "ZW-Nettobetrag", StringUtils.printPrecision( dTotal, lastPrecision ) );
			template.replace( "ZW-Mehrwertsteueraufschlag", StringUtils.printPrecision( dTaxRate, lastPrecision ) );
			template.replace( "ZW-Gesamtbetrag", StringUtils.printPrecision( dTotalWithTax, lastPrecision ) );

		} catch ( NoExchangeRateException ex ) {
			template.replace( "Zweitwaehrung", sCurrency );
			template.replace( "Umrechnungskurs", "n/a" );
			template.replace( "ZW-Nettobetrag", "n/a" );
			template.replace( "ZW-Mehrwertsteueraufschlag", "n/a" );
			template.replace( "ZW-Gesamtbetrag", "n/a" );

			application.log( ex );
		}

		//
		//  Zahlungsperiode (Inhalt des Feldes "PaymentPeriod")
		//	auswerten 
		//
		
		int paymentPeriod = projectile.getConfig().getPaymentPeriod().intValue();
		
		if ( invoice.hasValue( "Project" ) ) {
			v = invoice.getValue( "Project" );
		} else {
			v = null;
		}
		
		if ( v != null && !v.isNull() ) {
			Document project;
			Document customer;
			try {
				project = 	application.getDocument( v.documentLinkValue() );
				if ( project.hasValue( "Customer" ) ) {
					v = project.getValue( "Customer" );
				} else {
					v = null;
				}
				
				if ( v != null && !v.isNull() ) {
					customer =
						application.getDocument( v.documentLinkValue() );
					if ( customer.hasValue( "PaymentPeriod" ) ) {
						v = customer.getValue( "PaymentPeriod" );
					} else {
						v = null;
					}
					
					if ( v != null && !v.isNull() ) {
						paymentPeriod = v.intValue();
					}
				}
			} catch ( AccessException e ) {
				application.log( e );
			} catch ( DataNotFoundException e ) {
				application.log( e );
			}		
		}
				
		//	Rechnungsnummer (Inhalt des Feldes "Description" 
		//	des Zahlungs- oder Rechnungsdokumentes)
		//	
		if ( !reminder.getValue( "Description" ).isNull() ) {
			template.replace( "RechnungsNummer", reminder.stringValue( "Description" ) );
		} else if ( !invoice.getValue( "Description" ).isNull() ) {
			template.replace( "RechnungsNummer", invoice.stringValue( "Description" ) );
		}
		
		if ( !reminder.getValue( "Date" ).isNull() )
		{
			template.replace( "DatumZahlung", reminder.stringValue( "Date" ) );
		} else if ( !invoice.getValue( "InvoiceDate" ).isNull() ) {
			template.replace( "DatumZahlung", invoice.stringValue( "InvoiceDate" ) );
		} else {
			template.replace( "DatumZahlung", new DateTime().toString() );
		}
		
		DateTime now = application.getLocalTime().now();
		template.replace( "Heute", now.getDateString() );
		
		if ( reminder.hasValue( "AnticipatedReceiptDate" ) && !reminder.getValue( "AnticipatedReceiptDate" ).isNull() ) {
			template.replace( "Faellig", reminder.stringValue( "AnticipatedReceiptDate" ) );
			DateTime daet = reminder.dateValue( "AnticipatedReceiptDate" );
			// FaelligSeit is filled in only when the due date is already past.
			if ( daet.compareTo( now ) < 0 ) {
				long days = daet.daysUntil( now );
				template.replace( "FaelligSeit", "" +  days );
			}
		}
		
		template.replace( "Zahlungsperiode", new Value( paymentPeriod ).stringValue() );
	}

	
	
	class PrintAction implements TemplateSelectedCallback {
		
		private View view;
		private Application application;
		private Projectile projectile;
		private PrintingSettings settings;
		private Document document;
		private String actionCommand;
		
		public PrintAction( View view, Application application, Projectile projectile, PrintingSettings settings, Document document, String actionCommand ) {
			this.view    = view;
			this.application = application;
			this.projectile = projectile;
			this.settings = settings;
			this.document = document;
			this.actionCommand = actionCommand;
		}
		
		@Override
		public void call(File selectedTemplate) throws LockException {
			// Passes the template picked by the user (or null) to printImpl of the enclosing
			// listener.
			FrontendListener_Payment.this.printImpl( view, application, projectile, settings, document, actionCommand, selectedTemplate );
		}
	}

	
	/**
	 * Runs after a queued print finishes. The replacer is not finalized again here.
	 */
	class PresentPrintResult extends SimplePresentResultAction {
		private static final long serialVersionUID = 1L;

		private TemplateReplacer tr;
		private EasyFile output;
		
		public PresentPrintResult( TemplateReplacer tr, EasyFile output ) {
			super( Loc.untranslated( "Print Payment" ) );
			
			this.tr = tr;
			this.output = output;
		}
		
		@Override
		public void perform(Application application) {
			printFinished( application, tr, output, false );
		}
		
	}
	
	
	/**
	 * Design mode does not check whether OpenOffice is enabled. With no templates found, nothing
	 * happens.
	 */
	public void designTemplate( ActionEvent e, View view ) throws Exception {
		Document document = view.getDocument();
		Application application = view.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		PrintingSettings settings = projectile.getPrintingSettings();
		
		List<File> templates = Collections.emptyList();
		
		String templateName = settings.getOOReminderTemplate();

		templates = PrintOutUtils.findTemplates( new File( Fullname.fullname( settings.getOOTemplateDir() ) ), templateName, document );
		
		PrintAction pa = new PrintAction( view, application, projectile, settings, document, "Print" );
		DesignAction da = new DesignAction( application, view, pa, templateName );
		if ( templates.size() == 1 ) {
			da.call( templates.get( 0 ) );
		} else if ( templates.size() > 1 ) {
			PrintOutUtils.selectOfficeTemplate( view, templates, da );
		}	
	}
	
	
	class DesignAction implements TemplateSelectedCallback {
		
		private Application application;
		private View view;
		private TemplateSelectedCallback printAction;
		private String baseTemplateName;
		
		public DesignAction( Application application, View view, TemplateSelectedCallback printAction, String baseTemplateName ) {
			this.application = application;
			this.view = view;
			this.printAction = printAction;
			this.baseTemplateName = baseTemplateName;
		}

		@Override
		public void call(File selectedTemplate) throws Exception {
			// The designer gets the print action so it can print with the edited template.
			application.show( new TemplateDesigning( application, view, "actionEvent:Print", selectedTemplate, printAction, baseTemplateName ) );
		}
		
	}
}
