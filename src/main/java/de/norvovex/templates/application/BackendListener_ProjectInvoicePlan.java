package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.ValueList;

import java.awt.event.ActionEvent;

/**
 * Backend hook for invoice plans. On "AfterCreate" it copies the project's planned dates into the
 * plan, and on "ValidityChecking" it checks the plan's dates and its positions.
 */
public class BackendListener_ProjectInvoicePlan implements ExtendedActionListener
{

	// -------------------------------------------------------------------------

	public void actionPerformed(ActionEvent event) throws Exception
	{
		Document invoicePlan = (Document)event.getSource();
		Application application = invoicePlan.getApplication();
		

		if (event.getActionCommand().equals("ValidityChecking"))
		{
			valid(invoicePlan);
		} else
		if (event.getActionCommand().equals("BeforeDelete"))
		{
		} else
		if(event.getActionCommand().equals("AfterCreate")){
			// The accounting period defaults to the project's planned begin and end. Both the
			// creation date and the invoice date default to the planned end.
			if(invoicePlan.documentLinkValue("Project")!=null) {
				DocumentLink link = invoicePlan.documentLinkValue("Project");
				link.setAccessControl(false);
				try {
					Document project = application.getDocument(link);
					invoicePlan.setValue("AccountingBegin", project.dateTimeValue("ProjectBeginDatePlanning"));
					invoicePlan.setValue("AccountingEnd", project.dateTimeValue("ProjectEndDatePlanning"));
					invoicePlan.setValue("CreateInvoiceDate", project.dateTimeValue("ProjectEndDatePlanning"));
					invoicePlan.setValue("InvoiceDate", project.dateTimeValue("ProjectEndDatePlanning"));
				} catch(Exception e) {
					// A project that fails to load is only logged, so the plan is created without
					// the default dates.
					application.log(e);
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	
	protected boolean valid(Document document)
	{
		Application application = document.getApplication();
		
		DocumentValidator validator = new DocumentValidator();
		// Findings from the generic validator and any existing validity are merged before the
		// plan-specific checks add to them.
		DocumentValidity validity = validator.validate(document);

		// fuehrt change-spezifische Loesungen aus
		acceptChange(document);
		
		if (validity == null)
		{
			validity = document.getValidity();
		} else
		{
			validity.add(document.getValidity());
		}
		
		if (!document.getValue("CreateInvoiceDate").isNull() && !document.getValue("InvoiceDate").isNull()) {
			// The check runs only when both dates are set. A creation date equal to the invoice
			// date is allowed.
			if(document.dateValue("CreateInvoiceDate").compare(document.dateValue("InvoiceDate"))>0) {
				if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
				validity.invalidateField("CreateInvoiceDate", (byte) 2, application.getCaption("Validity", "Invoice creation after invoice date is not allowed"));
			}
		}
		
		
		boolean expPosition = false;
		ValueList valuelist = document.collectionValue("ProjectInvoiceData");
		// The loop stops at the first expense position. A position that fails to load is reported
		// but does not stop the scan.
		for(int i=0; i<valuelist.size(); i++) {
			DocumentLink link = valuelist.get(i).documentLinkValue();
			link.setAccessControl(false);
			try {
				Document projectInvoiceData = application.getDocument(link);
				if (!projectInvoiceData.getValue("PositionType").isNull() && projectInvoiceData.stringValue("PositionType").equals("Expense")) {
					expPosition = true;
					break;
				}
			} catch(Exception e) {
				application.log(e);
				if (validity == null) {
					validity = new DocumentValidity(document, (byte) 2, null);
				}
				validity.invalidateField("ProjectInvoiceData", (byte) 2, application.getCaption("Validity", "Could not load Document!"));
			}
		}
		
		// The expense rule applies only when CreateInvoiceDate is set. AccountingEnd is then
		// required, and creation may not come before it.
		if(expPosition && !document.getValue("CreateInvoiceDate").isNull()){
			if(document.getValue("AccountingEnd").isNull()){
				if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
				validity.invalidateField("AccountingEnd", (byte) 2, application.getCaption("Validity", "Invoices with expense-positions require accountingperiod end to be set"));
			} else{
				if(document.dateValue("CreateInvoiceDate").compare(document.dateValue("AccountingEnd"))<0){
					if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
					validity.invalidateField("CreateInvoiceDate", (byte) 2, application.getCaption("Validity", "Invoices with expense-positions cannot be created before accountingperiod end"));
				}
			}
			
		}
		
		// Each position is checked against the plan's BillingPeriod using the same allowed
		// combinations as the position listener. Because this loop does not break, every offending
		// position adds another finding on BillingPeriod.
		for(int i=0; i<valuelist.size(); i++) {
			DocumentLink link = valuelist.get(i).documentLinkValue();
			link.setAccessControl(false);
			
			try{
				Document doc = application.getDocument(link);
				String docType = document.stringValue("BillingPeriod");
				// A position without a PositionType becomes an empty string, so it never matches a
				// restricted type.
				String posType = "";
				if(!doc.getValue("PositionType").isNull())
					posType = doc.stringValue("PositionType");
				if(!docType.equals("Expense")){
					if(docType.equals("Closing")){
						if(posType.equals("Expense")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("BillingPeriod", (byte) 2, application.getCaption("Validity", "Expense positions are only allowed on Invoices of type \"Expense\""));
						}
					} else if(docType.equals("Partial")){
						if(posType.equals("Expense")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("BillingPeriod", (byte) 2, application.getCaption("Validity", "Expense positions are only allowed on Invoices of type \"Expense\""));
						} else if(posType.equals("Closing")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("BillingPeriod", (byte) 2, application.getCaption("Validity", "Closing positions are only allowed on Invoices of types \"Expense\" and \"Closing\""));
						}
					} else if(docType.equals("Fixed")){
						if(posType.equals("Expense")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("BillingPeriod", (byte) 2, application.getCaption("Validity", "Expense positions are only allowed on Invoices of type \"Expense\""));
						} else if(posType.equals("Closing")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("BillingPeriod", (byte) 2, application.getCaption("Validity", "Closing positions are only allowed on Invoices of types \"Expense\" and \"Closing\""));
						} else if(posType.equals("Partial")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("BillingPeriod", (byte) 2, application.getCaption("Validity", "Partial positions are only allowed on Invoices of types \"Expense\", \"Closing\" and \"Partial\""));
						}
					}
				}
			} catch(Exception e){
				application.log(e);
				if (validity == null) {
					validity = new DocumentValidity(document, (byte) 2, null);
				}
				validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Could not load Document!"));
			}
		}
		
		// The XOR flags the case where exactly one of the two dates is set. Both set, or both
		// empty, passes.
		if( (document.dateTimeValue("AccountingBegin")==null) ^ (document.dateTimeValue("AccountingEnd")==null)){
			if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
			validity.invalidateField("AccountingBegin", (byte) 2, application.getCaption("Error", "If the begin of the invoice is set, so has to be the end and vice versa"));
		}
		// Wenn Fehler, markiere das Dokument mit den ermittelten Fehlern und breche ein
		if (validity != null)
		{
			document.setValidity(validity);
			return false;
		}
		
		return true;
	}

	// -------------------------------------------------------------------------

	protected boolean acceptChange(Document document)
	{
		DocumentValidity validity = null;
		
		if (validity != null)
		{
			document.setValidity(validity);
			return false;
		}
		
		return true;
	}
}
