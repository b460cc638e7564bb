package de.norvovex.project;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.autonumber.AutoNumberException;
import com.infodesire.v20.util.autonumber.NumberExceededException;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;
import java.util.Hashtable;
import java.util.Vector;

public class InvoiceHeader extends DirectProjectDependant implements Header {

	/**
	 * Splits an invoice or confirmation header among the project's invoice recipients. The header
	 * itself is kept for the first recipient with a customer, and one new header per further
	 * recipient is created and appended to splitDocuments. Returns an empty string on success,
	 * otherwise a message saying why nothing or only part was done.
	 */
	public static String splitInvoice( Document invoiceDocument, Application application,
        Vector<Document> splitDocuments) {

		String message = "";
		ComputationCache computationCache = ComputationCache.getInstance( application);
        View view = application.getViewManager().getViewForDocument(
            new DocumentLink( invoiceDocument));

        Projectile projectile = (Projectile)application.getComponentOfType(
            Projectile.class);

		String collectiveType = "CollectiveInvoice";
		
		if (invoiceDocument.getType().equals("ConfirmationHeader"))
		  collectiveType = "CollectiveConfirmation";
		
		boolean isInvoice = invoiceDocument.getType().equals("InvoiceHeader");
		boolean isConfirmation = invoiceDocument.getType().equals("ConfirmationHeader");
		
		if (!invoiceDocument.hasValue("Customer"))
			message="Version of projectile does not support this feature";
		else {
			if (!invoiceDocument.hasValue(collectiveType)) {
			message = "Version of projectile does not support this feature";
		  } else if (!invoiceDocument.getValue( collectiveType).isNull()) {
				message = "This action has already been performed on this invoice and may not be used twice";
				return message;
			}
			
			// Headers that include time tracked for a specific customer cannot be divided by
			// percentage.
			if (invoiceDocument.hasValue( "TimeBilledForCustomer") && 
				!invoiceDocument.getValue( "TimeBilledForCustomer").isNull()) {
				message = "Times tracked for particular customer have been included, invoice can not be split";
				return message;
			}
		
			// Invoices may only be split while their status still allows inclusion. A null status
			// counts as no invoice.
			if (isInvoice) {
			String invoiceStatus = InvoiceStatus.NO_INVOICE.toString();
			if (!invoiceDocument.getValue("InvoiceStatus").isNull()) {
			invoiceStatus = invoiceDocument.stringValue( "InvoiceStatus");
			}
			if (!InvoiceStatus.isIncludeable( invoiceStatus)) {
			message = "This action can only be performed on documents which have not been included or cancelled";
			return message;
		}
			}
			else {
			  if (isConfirmation) {
				String confStatus = ConfirmationStatus.NO_CONFIRMATION.toString();
				if (!invoiceDocument.getValue("ConfirmationStatus").isNull()) {
				confStatus =invoiceDocument.stringValue( "ConfirmationStatus");
				}
				
			// confStatus is a String, compared here with the enum constant itself.
			if (!confStatus.equals( ConfirmationStatus.NO_CONFIRMATION)) {
			  message = "This action can only be performed on documents which have not been included or cancelled";
			  return message;
			    }
			  }  
		   }
		  
		// Without a project the method returns an empty message and changes nothing.
		if (invoiceDocument.hasValue( "Project") && !invoiceDocument.getValue( "Project").isNull()) {
			Document project = null;
		
			try {
            DocumentLink proLink = invoiceDocument.documentLinkValue(
					"Project");
				// Access control is switched off so that the split works on every linked document,
				// whatever the current user may see.
				proLink.setAccessControl( false);
				project = application.getDocument( proLink);
			} catch (DatastoreException ex){
				application.log( ex);
			} catch (AccessException ex){
				application.log( ex);
			}
			
			if (project != null) {
			ValueList recipients = null;
			if (!project.hasValue( "InvoiceRecipients")) {
				message = "Version of projectile does not support this feature";
				return message;
			}
			if (project.hasValue( "InvoiceRecipients")){
				recipients = project.collectionValue( "InvoiceRecipients");

					Hashtable<DocumentLink, Value> customerPercentages = new Hashtable<DocumentLink, Value>();
					
					if (recipients.size() == 0) {
						message = "There are no invoice recipients associated with the project of this invoice among which the invoice can be split";
						return message;
					} else {
						// The open view of the header is closed before the header is modified. The
						// view is reopened from a fresh load at the end.
						if ( view != null) {
						  application.close( view);
						}
						
						CollectionDocument relevantRecipients = 
							new CollectionDocument( application);
						
						int recipientIndex = 0;
						for (recipientIndex = 0; recipientIndex < recipients.size(); recipientIndex++) {
							DocumentLink recipientLink = 
								recipients.get( recipientIndex).documentLinkValue();
							recipientLink.setAccessControl( false);
							Document recipientDoc = null;
							try {
							  if (recipientLink != null)
								recipientDoc = application.getDocument( recipientLink);
							  if (recipientDoc != null) {
								if (recipientDoc.hasValue( "Percentage") && !recipientDoc.getValue( "Percentage").isNull()) {
								 double perc = recipientDoc.doubleValue( "Percentage");
								 // Recipients with a zero or negative percentage get no share and
								 // are left out completely.
								 if (perc > 0) 
			    				   relevantRecipients.addDocument( recipientDoc);
							    }	  
							  } 
						   } catch (DatastoreException ex) {
								application.handleException( ex);
						   } catch (AccessException ex) {
								application.handleException( ex);
						   }
						}							
						
						int documentIndex = 0;
						
						Document recipientDoc = null;
						for (documentIndex = 0; documentIndex < relevantRecipients.getDocumentCount(); documentIndex++) {
						  recipientDoc = relevantRecipients.getDocument( documentIndex);
						  Value customerValue = null;
						  Value valueAddedTax = null;
						  Value dlvnumberValue = null;
						  
						  if (recipientDoc != null) {
							if  (recipientDoc.hasValue( "Customer") && !recipientDoc.getValue( "Customer").isNull()) {
							   customerValue = recipientDoc.getValue( "Customer");
							  
							  Value percentage = null;
							  
							  if (recipientDoc.hasValue( "Percentage") && !recipientDoc.getValue( "Percentage").isNull()) {
								percentage = recipientDoc.getValue( "Percentage");
									if (percentage != null)
								       customerPercentages.put(customerValue.documentLinkValue(), percentage);
							  }
							  
							  if (recipientDoc.hasValue( "ValueAddedTax") && !recipientDoc.getValue( "ValueAddedTax").isNull())
								 valueAddedTax = recipientDoc.getValue( "ValueAddedTax");
								if (recipientDoc.hasValue( "DLVNumber") && !recipientDoc.getValue( "DLVNumber").isNull())
								  dlvnumberValue = recipientDoc.getValue( "DLVNumber");
							}
						  }
						  if (customerValue != null) {
						   
							// The first relevant recipient takes over the original header. An
							// index counts as first even if that recipient has no customer, in
							// which case the header keeps its old customer.
							if (documentIndex < 1 ) {
								//Customer recipient gets into the original invoice header
								invoiceDocument.setValue( "Customer", customerValue);
							    if (invoiceDocument.hasValue( "ValueAddedTax") && valueAddedTax != null)
								  invoiceDocument.setValue( "ValueAddedTax", valueAddedTax);
								if (invoiceDocument.hasValue( "DLVNumber")) {
								  invoiceDocument.setValue( "DLVNumber", dlvnumberValue);
								}
								
								try {
								 invoiceDocument.save( true);
								} catch (DataNotFoundException ex) {
								} catch (DatastoreException ex) {
										application.log( ex);
								} catch (ApplicationException ex) {
										application.log( ex);
								}
									
							}
							else {
								
							//additional customers get new invoice documents
							try {
								Document nextDocument = null;
								
								if (isInvoice)
								  nextDocument = application.createDocument("InvoiceHeader");
								else 
								 if (isConfirmation)
								   nextDocument = application.createDocument("ConfirmationHeader");
										
								  // When descriptions are generated at billing time, the
								  // description is not copied and no invoice number is drawn.
								  Value generateDescriptionOnBilling = invoiceDocument.getProperty( "Description", "GenerateDescriptionOnBilling");
									if (generateDescriptionOnBilling == null || !generateDescriptionOnBilling.booleanValue())
										nextDocument.setValue( "Description", invoiceDocument.getValue( "Description"));
								// The new header copies the project, period and rate data of the
								// original header, so each part bills the same work.
								nextDocument.setValue( "Project", new Value( new DocumentLink( project)));
								nextDocument.setValue( "Customer", customerValue);
								if (isInvoice)
								 nextDocument.setValue( "InvoiceStatus", invoiceDocument.getValue( "InvoiceStatus"));
								else 
								  if (isConfirmation)
								    nextDocument.setValue( "ConfirmationStatus", invoiceDocument.getValue( "ConfirmationStatus"));
								
								 // The recipient's own VAT takes precedence. Otherwise the VAT of
								 // the original header is copied.
								 if (valueAddedTax == null)
								   nextDocument.setValue( "ValueAddedTax", invoiceDocument.getValue( "ValueAddedTax"));
								 else
									nextDocument.setValue( "ValueAddedTax", valueAddedTax); 
								if (isInvoice)
								  nextDocument.setValue( "InvoiceDate", invoiceDocument.getValue( "InvoiceDate"));
								else
								  if (isConfirmation)
								    nextDocument.setValue( "ConfirmationDate", invoiceDocument.getValue( "ConfirmationDate"));

								nextDocument.setValue( "DateBegin", invoiceDocument.getValue( "DateBegin"));
								nextDocument.setValue( "DateEnd", invoiceDocument.getValue( "DateEnd"));
								if (invoiceDocument.hasValue( "BillingPeriod"))
								   nextDocument.setValue( "BillingPeriod", invoiceDocument.getValue( "BillingPeriod"));
								   nextDocument.setValue( "Employee", invoiceDocument.getValue( "Employee"));
								   nextDocument.setValue( "Rate", invoiceDocument.getValue( "Rate"));
								   nextDocument.setValue( "Percent", invoiceDocument.getValue( "Percent"));
								   
								   if (nextDocument.hasValue( "DLVNumber"))
									 nextDocument.setValue( "DLVNumber", dlvnumberValue);
									
									if (nextDocument.hasValue( "Milestone")) 
									  nextDocument.setValue( "Milestone", invoiceDocument.getValue( "Milestone"));
								 
							     try {
									if (isInvoice)
										if (generateDescriptionOnBilling == null || !generateDescriptionOnBilling.booleanValue()) {
											nextDocument.autoNumber( "Invoice");
											if (nextDocument.getField( "Description").getProperty( "AutoNumber") != null)
												nextDocument.autoNumber( "Description");
									}
								 } catch (NumberExceededException ex) {
								        application.log( ex);
								} catch (AutoNumberException ex) {
										application.log( ex);
								}
							
								nextDocument.save( true);
								splitDocuments.addElement(nextDocument);
							} catch (DataNotFoundException ex) {
							} catch (DatastoreException ex) {
									application.log( ex);
							} catch (ApplicationException ex) {
									application.log( ex);
							}
							
						   }
						  } 
					  } 
					
					  ValueList invoiceLines=invoiceDocument.collectionValue( "InvoiceLines");
					   int headerLineIndex = 0;
					  for (headerLineIndex = 0; headerLineIndex < invoiceLines.size(); headerLineIndex++) {
						  Value oldLineKey = new Value(invoiceLines.get( headerLineIndex).documentLinkValue());
						  DocumentLink link = oldLineKey.documentLinkValue();
						  link.setAccessControl(false);
						  
						  Document oldLineDoc = null;
						  
						  try {
							  oldLineDoc = application.getDocument(link);
						  } catch (DatastoreException ex) {
							  application.log( ex);
						  } catch (AccessException ex) {
							  application.log( ex);
					    }
						  
						  if (oldLineDoc != null) {
							 	 int newHeaderIndex = 0;
							 	 for (newHeaderIndex=0; newHeaderIndex < splitDocuments.size(); newHeaderIndex++) {
								 Document newDocument = splitDocuments.elementAt( newHeaderIndex);
								 Value percentageValue = null;
								 Value customerValue = newDocument.getValue( "Customer");
								 double percentage = 0;
								 // Only customers whose percentage was recorded get lines. If two
								 // recipients share a customer, the later percentage overwrites
								 // the earlier in the table, and both headers of that customer use
								 // it.
								 if (customerPercentages.containsKey( customerValue.documentLinkValue())) {
								   percentageValue = (Value)customerPercentages.get( customerValue.documentLinkValue());
								  if (percentageValue != null) {
									  percentage = percentageValue.doubleValue();
									
									  // Percentages are not checked to sum to 100. Shares of 30
									  // and 50 leave 20 percent of each line unbilled.
									  if (percentage >= 0) {
									    Document newDocumentLine = null;
									
									    if (isInvoice) 
									      newDocumentLine = application.createDocument( "InvoiceLine");
										  
									    else 
									      if (isConfirmation) 
									    newDocumentLine = application.createDocument( "ConfirmationLine");
							
										  if (isInvoice)
									        newDocumentLine.setValue( "Invoice", new Value( new DocumentLink( newDocument)));
										  else 
										    if (isConfirmation)
										  newDocumentLine.setValue( "Confirmation", new Value( new DocumentLink( newDocument)));	
										
										   newDocumentLine.setValue( "Description", new Value( oldLineDoc.getValue( "Description")));
										   double originalExternal = 0;
										   double originalHours = 0;
										   double internal = 0;
										   double external = 0;
										   double hours = 0;
										   // The trade discount is copied unscaled, because it is
										   // a rate and not an amount.
										   double tradeDiscount = oldLineDoc.doubleValue( "TradeDiscount");
										   if (oldLineDoc.hasValue( "AmountExternal") && 
											   !oldLineDoc.getValue( "AmountExternal").isNull()) {
											  originalExternal = oldLineDoc.doubleValue( "AmountExternal");
											   external = originalExternal * (percentage / 100);
											   }
										   if (oldLineDoc.hasValue( "AmountInternal") 
											   && !oldLineDoc.getValue( "AmountInternal").isNull()) {
											   internal = oldLineDoc.doubleValue( "AmountInternal") * (percentage /100);
											   }
										   if (oldLineDoc.hasValue( "Hours") && !oldLineDoc.getValue( "Hours").isNull()) {
											 originalHours = oldLineDoc.doubleValue( "Hours");
											  hours = originalHours * (percentage/ 100);
										   }
								
										 newDocumentLine.setValue( "AmountExternalOriginal", external);
										 newDocumentLine.setValue( "AmountExternal", external);
										 newDocumentLine.setValue( "Hours", hours);			
										 newDocumentLine.setValue( "TradeDiscount", tradeDiscount);			
										 newDocumentLine.setValue( "AmountInternal", internal);
										 newDocumentLine.setValue( "Cost", new Value( oldLineDoc.getValue( "Cost")));
										 newDocumentLine.setValue( "Note", new Value( oldLineDoc.getValue( "Note")));
										 
										 if (newDocumentLine.hasValue( "CostCenter"))
										    newDocumentLine.setValue( "CostCenter", new Value( oldLineDoc.getValue( "CostCenter")));
										 
										 if (newDocumentLine.hasValue( "EarningsAccount"))
			                                newDocumentLine.setValue( "EarningsAccount", new Value( oldLineDoc.getValue( "EarningsAccount")));
										
										 // The source link is copied so the new line stays tied to
										 // the job or item it bills. Job lines get their original
										 // price recomputed below.
										 if (oldLineDoc.getValue( "Source").documentLinkValue() != null) {
											 newDocumentLine.setValue( "Source", new Value( oldLineDoc.getValue( "Source")));
										
										   DocumentLink sourceLink = oldLineDoc.documentLinkValue( "Source");
										   sourceLink.setAccessControl( false);
										   Document sourceDoc = null;
										   try{
										     sourceDoc = application.getDocument( sourceLink);
										   } catch ( AccessException ex) {
									       } catch ( DatastoreException ex) {
										       application.log( ex);
									       }
										
									       if (sourceDoc != null) {
										     if (sourceDoc.getType().equals( "Job")) {
										       try{
										         DateTime invoiceDate = invoiceDocument.dateValue( "InvoiceDate");
												 double hourlyPriceExternal = ExternalJobPricing.getExternalPrice( sourceDoc, projectile.getSettings(), 
												 invoiceDate, computationCache, false);
												 if (hourlyPriceExternal > 0) {
													 // If the original amount matches hours times the
													 // current job price to within 0.02, the line was
													 // priced by the hour. The original price is then
													 // recomputed from the split hours rather than the
													 // split amount, e.g. 10 h at 80 with 800 gives 4 h
													 // times 80, which is 320.
													 double comparePrice = (originalHours * hourlyPriceExternal);
												    if (Math.abs(comparePrice - originalExternal) < 0.02){
												     double positionPrice = (hourlyPriceExternal * hours) ;
												     newDocumentLine.setValue( "AmountExternalOriginal", positionPrice);
												    }
												 }
										       } catch ( DatastoreException ex){
											       application.log( ex);
										       }
									       }
									     }
									   }							
			
										 try {
										   if (isInvoice) {
											 InvoiceLine.calculateTradeDiscount( newDocumentLine);
											 // Confirmation lines are never saved here, and their
											 // trade discount is not recalculated. Only invoice
											 // lines are saved before being linked to the new
											 // header.
											 newDocumentLine.save( true);
											 newDocument.collectionValue( "InvoiceLines").add( new Value( new DocumentLink( newDocumentLine))); 
										   }
										   else {
											 if (isConfirmation)
											   newDocument.collectionValue( "ConfirmationLines").add( new Value( new DocumentLink( newDocumentLine))); 
											 }
										 } catch (DataNotFoundException ex) {
										 } catch (DatastoreException ex){
											 application.log( ex);
										 } catch (ApplicationException ex){
											 application.log( ex);
									     } 
									  }
								    } 
								  }
							    }	
						  } 
					  } 
		
					  int splitCount = 0;
					  for (splitCount = 0; splitCount < splitDocuments.size(); splitCount++) {
						  Document newDocument = splitDocuments.elementAt( splitCount);
				
							try {
							  // The new headers are saved again so that the line links added in
							  // the previous loop are persisted.
							  newDocument.save( true);
							} catch (DataNotFoundException ex) {
							} catch (DatastoreException ex) {
									application.log( ex);
							} catch (ApplicationException ex) {
									application.log( ex);
							}
					  } 
				// Header lines updated
				  
				   for (headerLineIndex = 0; headerLineIndex < invoiceLines.size(); headerLineIndex++) {
						  Value oldLineKey = new Value(invoiceLines.get( headerLineIndex).documentLinkValue());
						  DocumentLink link = oldLineKey.documentLinkValue();
						  link.setAccessControl(false);
						  
						  Document oldLineDoc = null;
						  
						  try {
							  oldLineDoc = application.getDocument(link);
						  } catch (DatastoreException ex) {
							  application.log( ex);
						  } catch (AccessException ex) {
							  application.log( ex);
					    }
						  
						  if (oldLineDoc != null) {
							  		
							Value percentageValue = null;
							// The header's customer has already been replaced by the first
							// recipient's customer, so this looks up that recipient's percentage.
							Value customerValue = (invoiceDocument.hasValue( "Customer") ? invoiceDocument.getValue( "Customer") : null);
							double percentage = 0;
							if (customerValue != null) {
								if (customerPercentages.containsKey( customerValue.documentLinkValue())) {
								  percentageValue = (Value)customerPercentages.get( customerValue.documentLinkValue());
								  if (percentageValue != null) {
								
									percentage = percentageValue.doubleValue();
									
									if (percentage >= 0) {
								   double originalExternal = 0;
								   double originalHours = 0;
								   double internal = 0;
								   double external = 0;
								   double hours = 0;
								   
								   if (oldLineDoc.hasValue( "AmountExternal") && !oldLineDoc.getValue( "AmountExternal").isNull()){
								  
									 originalExternal = oldLineDoc.doubleValue( "AmountExternal");
									 external = originalExternal * (percentage / 100);
								   }
								   if (oldLineDoc.hasValue( "AmountInternal") && !oldLineDoc.getValue( "AmountInternal").isNull()) {
										internal = oldLineDoc.doubleValue( "AmountInternal") * (percentage / 100);
								   }
								   if (oldLineDoc.hasValue( "Hours") && !oldLineDoc.getValue( "Hours").isNull()) {
									 originalHours = oldLineDoc.doubleValue( "Hours");
									 hours = originalHours * (percentage / 100);
								   }
								  
								  // scaled amounts are written with datastore actions switched off
								  application.getDatastore("Default").activateActions( false);
								  // Each line ends up holding only the current header customer's
								  // share. This scaling runs after the new lines have been built
								  // from the same line, because those copies read the original
								  // amounts.
								  oldLineDoc.setValue( "AmountExternalOriginal", external);
								  oldLineDoc.setValue( "AmountExternal", external);
								  oldLineDoc.setValue( "Hours", hours); 	
								  oldLineDoc.setValue( "AmountInternal", internal);
								  application.getDatastore("Default").activateActions( true);
								  
									 if (!oldLineDoc.getValue("Source").isNull()) {
									   DocumentLink sourceLink = oldLineDoc.documentLinkValue( "Source");
									   sourceLink.setAccessControl( false);
									   Document sourceDoc = null;
									   try{
									     sourceDoc = application.getDocument( sourceLink);
									   } catch ( AccessException ex) {
								       } catch ( DatastoreException ex) {
									       application.log( ex);
								       }
								
								       if (sourceDoc != null) {
									     if (sourceDoc.getType().equals( "Job")) {
									       try{
									         DateTime invoiceDate = invoiceDocument.dateValue( "InvoiceDate");
											 double hourlyPriceExternal = ExternalJobPricing.getExternalPrice( sourceDoc, projectile.getSettings(), 
											 invoiceDate, computationCache, false);
											 if (hourlyPriceExternal > 0) {
										       double comparePrice = (originalHours * hourlyPriceExternal);
										     if (Math.abs(comparePrice - originalExternal) < 0.02){
										      double positionPrice = (hourlyPriceExternal * hours) ;
										      oldLineDoc.setValue( "AmountExternalOriginal", positionPrice);
										     }
										   }
									       } catch ( DatastoreException ex){
										       application.log( ex);
									       }
								        }
									  }
								    }
								 
								   try {
									if (isInvoice) // trade discount set according to set percentage
									   InvoiceLine.calculateTradeDiscount( oldLineDoc);
									  oldLineDoc.save( true);
								  } catch (DataNotFoundException ex) {
								  } catch (DatastoreException ex) {
										application.log( ex);
									} catch (ApplicationException ex) {
										application.log( ex);
									}
							      }
								}
							  }
						   }
					    }
				   }
				   
					// One collective document ties the original header and all split headers
					// together. It also serves as the marker checked at the start.
					Document collectiveDocument=application.createDocument(collectiveType);
					Document user = projectile.getUser();
					if (user != null)
						collectiveDocument.setValue( "Employee", new DocumentLink( user));
							collectiveDocument.setValue( "Date", new Value( new DateTime()));
								try {
							  	  collectiveDocument.save( true);
								 } catch( DataNotFoundException ex ) {
								 } catch( DatastoreException ex ) {
						             application.log( ex );
								 } catch( ApplicationException ex ) {
							         application.log( ex );
						         }
								
					// The original header is linked and saved before the split headers are.
					invoiceDocument.setValue( collectiveType, new Value( new DocumentLink( collectiveDocument)));
					
					try {
						  invoiceDocument.save( true);
					 } catch( DataNotFoundException ex ) {
					 } catch( DatastoreException ex ) {
				         application.log( ex );
					 } catch( ApplicationException ex ) {
				         application.log( ex );
			         } 
					
					 for (splitCount = 0; splitCount < splitDocuments.size(); splitCount++) {
					     Document newInvoice = splitDocuments.elementAt( splitCount);
					     newInvoice.setValue( collectiveType, new Value( new DocumentLink( collectiveDocument)));
					  try {
							newInvoice.save( true);
							} catch (DataNotFoundException ex) {
							} catch (DatastoreException ex) {
									application.log( ex);
							} catch (ApplicationException ex) {
									application.log( ex);
					   }
   			        }
				}
			}
		}
	  }
	}
		// The refreshed header is shown only on full success, and only when it was open in a view
		// before.
		if (view!= null)
			if (message.equals("")) {
			    try {
			    invoiceDocument.reload();
				Document temp = application.getDocument( invoiceDocument.createDocumentLink());
				application.show(temp);
			   } catch (Exception ex) {
				   application.log( ex);
			   }

		}
		
		return message;
		
	}
	
	/**
	 * Returns the invoiceable travels of the given invoice header, with deep set to true.
	 */
	public static CollectionDocument showInvoiceableTravels(Document invoiceHeader) {
		return showInvoiceableTravels(invoiceHeader, true);
	}
	
	public static CollectionDocument showInvoiceableTravels(Document invoiceHeader, boolean deep) {
		return showInvoiceableTravels(invoiceHeader, deep, false, false, false);
	}

}
