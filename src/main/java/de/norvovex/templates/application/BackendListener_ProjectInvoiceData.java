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
 * Backend hook for invoice positions: on "ValidityChecking" it checks the position against its
 * PositionType and against the invoice it links to through "Document". Any other command does
 * nothing.
 */
public class BackendListener_ProjectInvoiceData implements ExtendedActionListener
{

	// -------------------------------------------------------------------------

	public void actionPerformed(ActionEvent event) throws Exception
	{
		Document data = (Document)event.getSource();

		// A command other than the two named ones falls through without any action. The result of
		// valid() is dropped, so the outcome reaches the framework only through the validity set
		// on the document.
		if (event.getActionCommand().equals("ValidityChecking"))
		{
			valid(data);
		} else
		if (event.getActionCommand().equals("BeforeDelete"))
		{
		}
	}

	// -------------------------------------------------------------------------
	
	protected boolean valid(Document document)
	{
		// Severity 2 marks a field as blocking and severity 1 marks it as a warning that the field
		// will be ignored. A new DocumentValidity takes the severity of the first finding that
		// creates it.
		Application application = document.getApplication();
		
		DocumentValidator validator = new DocumentValidator();
		// Findings from the generic validator and any validity already on the document are merged
		// here, so the checks below add to them and do not replace them.
		DocumentValidity validity = validator.validate(document);

		// fuehrt change-spezifische Loesungen aus
		acceptChange(document);
		
		// When the validator returns null, the document's existing validity, which may itself be
		// null, is used as the accumulator.
		if (validity == null)
		{
			validity = document.getValidity();
		} else
		{
			validity.add(document.getValidity());
		}
		
		// A null PositionType skips every type-specific check and the invoice-type check below, so
		// such a position passes unless the generic validator objects.
		if(document.stringValue("PositionType")!=null){
			// Fixed positions need Amount, Hours and Cost to be filled. Type, Percent and
			// DocumentType only produce warnings, because they are not used here.
			if (document.stringValue("PositionType").equals("Fixed")) {
				if(document.getValue("Amount").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
					validity.invalidateField("Amount", (byte) 2, application.getCaption("Validity", "Feld muß gefüllt werden!"));		
				}
				if(document.getValue("Hours").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
					validity.invalidateField("Hours", (byte) 2, application.getCaption("Validity", "Feld muß gefüllt werden!"));		
				}
				if(document.getValue("Cost").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
					validity.invalidateField("Cost", (byte) 2, application.getCaption("Validity", "Feld muß gefüllt werden!"));		
				}
				if(!document.getValue("Type").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 1, null);
					validity.invalidateField("Type", (byte) 1, application.getCaption("Validity", "Field will be ignored"));		
				}
				if(!document.getValue("Percent").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 1, null);
					validity.invalidateField("Percent", (byte) 1, application.getCaption("Validity", "Field will be ignored"));		
				}
				// An empty DocumentType collection counts as unset, so no warning is raised.
				if(document.collectionValue("DocumentType").size()>0){
					if (validity == null) validity = new DocumentValidity(document, (byte) 1, null);
					validity.invalidateField("DocumentType", (byte) 1, application.getCaption("Validity", "Field will be ignored"));		
				}
			} else
			if (document.stringValue("PositionType").equals("Expense")) {
				if(!document.getValue("Cost").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 1, null);
					validity.invalidateField("Cost", (byte) 1, application.getCaption("Validity", "Field will be ignored"));		
				}
				if(!document.getValue("Percent").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 1, null);
					validity.invalidateField("Percent", (byte) 1, application.getCaption("Validity", "Field will be ignored"));		
				}
				// For expense positions, Amount is required only when Type is set. Without a Type,
				// an Amount is ignored and only produces a warning.
				if(!document.getValue("Type").isNull()){
					if(document.getValue("Amount").isNull()){
						if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
						validity.invalidateField("Amount", (byte) 2, application.getCaption("Validity", "Feld muß gefüllt werden!"));		
					}
				} else{
					if(!document.getValue("Amount").isNull()){
						if (validity == null) validity = new DocumentValidity(document, (byte) 1, null);
						validity.invalidateField("Amount", (byte) 1, application.getCaption("Validity", "Field will be ignored"));		
					}
				}
				// An expense position must name at least one DocumentType, because the duplicate
				// check below matches on it.
				if (document.collectionValue("DocumentType").size() == 0) {
					if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
					validity.invalidateField("DocumentType", (byte) 2, application.getCaption("Validity", "Feld muß gefüllt werden!"));		
				}
				
				// Access control is turned off on the link so that the linked invoice loads even
				// when the current user cannot read it. A failed load is reported on the
				// "Document" field and is not thrown.
				DocumentLink documentLink = document.documentLinkValue("Document");
				documentLink.setAccessControl(false);
				try {
					Document doc = application.getDocument(documentLink);
					// When the link points to a Project, only the BillingOnPeriodBegin flag is
					// checked. Any other target must have AccountingEnd set, and CreateInvoiceDate
					// must not come before it.
					if(doc.getType().equals("Project")){
						if(doc.hasValue("BillingOnPeriodBegin")){
							if(doc.booleanValue("BillingOnPeriodBegin")){
								if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
								validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Invoices with expense-positions cannot be created before accountingperiod end"));			
							}
						}
					}else{
						if(doc.getValue("AccountingEnd").isNull()){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Invoices with expense-positions require accountingperiod end to be set"));			
						} else{
							// A compare() result below zero means CreateInvoiceDate is earlier
							// than AccountingEnd, for example the 10th against the 31st of the
							// same month.
							if(doc.dateValue("CreateInvoiceDate").compare(doc.dateValue("AccountingEnd"))<0){
								if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
								validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Invoices with expense-positions cannot be created before accountingperiod end"));			
							}
						}
					}
				}catch(Exception e){
					application.log(e);
					if (validity == null) {
						validity = new DocumentValidity(document, (byte) 2, null);
					}
					validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Could not load Document!"));	
				}
				
				try {
					// The linked document is loaded again here, so a load failure is reported once
					// by the block above and again by this block.
					Document doc = application.getDocument(documentLink);
					ValueList valuelist = doc.collectionValue("ProjectInvoiceData");
					for(int i=0; i<valuelist.size(); i++) {
						DocumentLink link = valuelist.get(i).documentLinkValue();
						// Sibling positions are compared only when state is not 0, so a document
						// in state 0 skips the duplicate check.
						if(document.getState()!=0){
							// The position itself appears in the invoice's list, so it is skipped
							// to avoid clashing with itself.
							if(!link.equals(new DocumentLink(document))) {
								link.setAccessControl(false);
								try {
									Document projectInvoiceData = application.getDocument(link);
									if (projectInvoiceData.stringValue("PositionType").equals("Expense")) {
										// Two expense positions on one invoice must not share any
										// DocumentType. Overlapping on a single type is enough to
										// block.
										if(document.collectionValue("DocumentType").containsAny(projectInvoiceData.collectionValue("DocumentType"))){
											if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
											validity.invalidateField("DocumentType", (byte) 2, application.getCaption("Validity", "For this DocumentType already exists an expense-position"));		
										}
									}
								} catch(Exception e) {
									application.log(e);
									if (validity == null) {
										validity = new DocumentValidity(document, (byte) 2, null);
									}
									validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Could not load Document!"));
								}
							}
						}
					}
				}catch(Exception e){
					application.log(e);
					if (validity == null) {
						validity = new DocumentValidity(document, (byte) 2, null);
					}
					validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Could not load Document!"));	
				}
			} else
			if (document.stringValue("PositionType").equals("Partial")) {
				if(document.getValue("Percent").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
					validity.invalidateField("Percent", (byte) 2, application.getCaption("Validity", "Feld muß gefüllt werden!"));		
				}
				DocumentLink documentLink = document.documentLinkValue("Document");
				documentLink.setAccessControl(false);
				try {
					Document doc = application.getDocument(documentLink);
					ValueList valuelist = doc.collectionValue("ProjectInvoiceData");
					for (int i = 0; i < valuelist.size(); i++) {
						DocumentLink link = valuelist.get(i).documentLinkValue();
						if(document.getState()!=0){
							if (!link.equals(new DocumentLink(document))) {
								link.setAccessControl(false);
								try {
									Document projectInvoiceData = application.getDocument(link);
									if (projectInvoiceData.stringValue("PositionType").equals("Partial")) {
										if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
										validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "For this Invoice already exists a partial-position"));
									} else if (projectInvoiceData.stringValue("PositionType").equals("Closing")) {
										if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
										validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "For this Invoice already exists a closing-position"));
									}
								} catch (Exception e) {
									application.log(e);
									if (validity == null) {
										validity = new DocumentValidity(document, (byte) 2, null);
									}
									validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Could not load Document!"));
								}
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
			} else
			if (document.stringValue("PositionType").equals("Closing")) {
				if(!document.getValue("Percent").isNull()){
					if (validity == null) validity = new DocumentValidity(document, (byte) 1, null);
					validity.invalidateField("Percent", (byte) 1, application.getCaption("Validity", "Field will be ignored"));		
				}
				DocumentLink documentLink = document.documentLinkValue("Document");
				documentLink.setAccessControl(false);
				try {
					Document doc = application.getDocument(documentLink);
					ValueList valuelist = doc.collectionValue("ProjectInvoiceData");
					for (int i = 0; i < valuelist.size(); i++) {
						DocumentLink link = valuelist.get(i).documentLinkValue();
						if(document.getState()!=0){
							if (!link.equals(new DocumentLink(document))) {
								link.setAccessControl(false);
								try {
									Document projectInvoiceData = application.getDocument(link);
									if (projectInvoiceData.stringValue("PositionType").equals("Partial")) {
										if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
										validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "For this Invoice already exists a partial-position"));
									} else if (projectInvoiceData.stringValue("PositionType").equals("Closing")) {
										if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
										validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "For this Invoice already exists a closing-position"));
									}
								} catch (Exception e) {
									application.log(e);
									if (validity == null) {
										validity = new DocumentValidity(document, (byte) 2, null);
									}
									validity.invalidateField("Document", (byte) 2, application.getCaption("Validity", "Could not load Document!"));
								}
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
			} else{
				// Any PositionType other than the four known values is rejected.
				if (validity == null) {
					validity = new DocumentValidity(document, (byte) 2, null);
				}
				validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "Option not implemented yet"));
			}
			
			// This runs for every non-null PositionType. It checks the position against the
			// invoice's BillingPeriod. Allowed combinations narrow from Expense (any), to Closing
			// (no Expense), to Partial (also no Closing), to Fixed (only Fixed). Other
			// BillingPeriod values are not restricted.
			DocumentLink documentLink = document.documentLinkValue("Document");
			documentLink.setAccessControl(false);
			try{
				Document doc = application.getDocument(documentLink);
				// A null BillingPeriod makes equals() throw, which the catch below reports as a
				// load failure on "Document".
				String docType = doc.stringValue("BillingPeriod");
				String positionType = document.stringValue("PositionType");
				if(!docType.equals("Expense")){
					if(docType.equals("Closing")){
						if(positionType.equals("Expense")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "Expense positions are only allowed on Invoices of type \"Expense\""));
						}
					} else if(docType.equals("Partial")){
						if(positionType.equals("Expense")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "Expense positions are only allowed on Invoices of type \"Expense\""));
						} else if(positionType.equals("Closing")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "Closing positions are only allowed on Invoices of types \"Expense\" and \"Closing\""));
						}
					} else if(docType.equals("Fixed")){
						if(positionType.equals("Expense")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "Expense positions are only allowed on Invoices of type \"Expense\""));
						} else if(positionType.equals("Closing")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "Closing positions are only allowed on Invoices of types \"Expense\" and \"Closing\""));
						} else if(positionType.equals("Partial")){
							if (validity == null) validity = new DocumentValidity(document, (byte) 2, null);
							validity.invalidateField("PositionType", (byte) 2, application.getCaption("Validity", "Partial positions are only allowed on Invoices of types \"Expense\", \"Closing\" and \"Partial\""));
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
