package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.CurrencyUtils;
import de.norvovex.pmkernel.util.ForeignInvoiceUtil;
import de.norvovex.pmkernel.util.OrderHeaderUtils;
import de.norvovex.pmkernel.util.TravelUtils;
import de.norvovex.pmkernel2.constants.ForeignInvoiceStatus;
import de.norvovex.project.ForeignInvoice;
import de.norvovex.project.ForeignInvoiceLine;
import de.norvovex.project.Item;
import de.norvovex.project.Project;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.ClientSettingsDocument;
import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class BackendListener_ForeignInvoiceLine implements ExtendedActionListener {
	
	/**
	 * Dispatches on the event name; the event source is the line document itself. Each branch
	 * guards optional fields with hasValue, so one listener serves line layouts that lack some
	 * fields.
	 */
	public void actionPerformed (ActionEvent e) throws Exception {
		
		Document line = (Document) e.getSource();
		
		if (e.getActionCommand().equals("AfterCreate")) {
			
			Application application = line.getApplication();
			
			Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
			ConfigDocument config = projectile.getConfig();
			if (config != null) {
				String country = config.getCountry();
				if (country != null) {
					DocumentLink vat = projectile.getTax(country, application.now(), line);
					if (vat != null) line.setValue("ValueAddedTax", vat);
				}
			}
			
			// A new line starts with CashUp false, the status text and the default foreign invoice
			// status, whatever the layout's field defaults are.
			if (line.hasValue("CashUp")) line.setValue("CashUp", new Value(false));
			
			DateTime today = new DateTime();

			if (line.hasValue("ReceiptDate")) {
				
				// ReceiptDate is set to today only when the layout declares no InitialValue for
				// it, so a configured initial value wins.
				Value initVal = line.getProperty("ReceiptDate", "InitialValue");
				if (initVal == null) {
					line.setValue("ReceiptDate", new Value(today, (byte) 4));
				}
			}
			
			if (line.hasValue("Status")) line.setValue("Status", new Value("Nicht übernommen"));
			if (line.hasValue("ForeignInvoiceStatus")) line.setValue("ForeignInvoiceStatus", new Value(ForeignInvoiceStatus.DEFAULT.toString()));
			
			//Add currency
			if(line.hasValue("Currency")) {
				// Currency is computed as a figure right after creation so that later amount
				// calculations have a currency to work with.
				line.recalculateFigure("Currency", new FigureAgeDefinition(0.0), false, true, true);
			}
			
		} else if (e.getActionCommand().equals("BeforeInsert")) {
		    
		    // The flag differs between insert (true) and update (false).
		    ExternalJobPricing.setProjectCurrencyAmount(line, true);
		    
		    Application application = line.getApplication();
		    
		    // Rights are created only for lines linked to a project. A missing link is ignored and
		    // other datastore errors are logged, so saving is never blocked.
		    try {
		        if (line.getValue("Project").documentLinkValue() != null) {
		        	ForeignInvoiceLine object = new ForeignInvoiceLine(line);
		            object.createRights(false);
		        }
		    } catch (DataNotFoundException ex) {
		    } catch (DatastoreException ex) {
		    	application.log(ex);
		    }
		    
		    // Net and gross are derived from the invoice date of the linked invoice.
		    CurrencyUtils.calculateNetGros(application, line, "AmountInternal", "AmountExternal", "Invoice.InvoiceDate");
		    
		    // On insert, a billable line always gets BillAmount equal to AmountInternal.
		    if (   line.hasValue("BillAmount")
		    	&& line.hasValue("ToBeBilled")
		    	&& line.booleanValue("ToBeBilled"))
		    line.setValue("BillAmount", line.getValue("AmountInternal"));
		    
		} else if (e.getActionCommand().equals("BeforeUpdate")) {

		    ExternalJobPricing.setProjectCurrencyAmount(line, false);
		    
		    Application application = line.getApplication();
		    
		    try {
		        if (line.getValue("Project").documentLinkValue() != null) {
		        	ForeignInvoiceLine object = new ForeignInvoiceLine(line);
		            object.createRights(false);
		        }
		    } catch (DataNotFoundException ex) {
		    } catch (DatastoreException ex) {
		    	application.log(ex);
		    }

		    CurrencyUtils.calculateNetGros(application, line, "AmountInternal", "AmountExternal", "Invoice.InvoiceDate");
		    
		    // On update, a positive BillAmount entered earlier is kept. A non-billable line is
		    // forced to 0.
		    if (line.hasValue("BillAmount") && line.hasValue("ToBeBilled")) {
		    	if (line.booleanValue("ToBeBilled")) {
		    		if (line.doubleValue("BillAmount") <= 0.0) {
		    			line.setValue("BillAmount", line.getValue("AmountInternal"));
		    		}
		    	} else line.setValue("BillAmount", 0.0);
		    }
		    
		} else if (e.getActionCommand().equals("AfterInsert")) {
		    
			// Runs after insert so the new line is included when the order line's remaining budget
			// and cost are recomputed.
			if (line.hasValue("OrderLine") && !line.getValue("OrderLine").isNull()) {
				OrderHeaderUtils.calculateRestBudgetAndCostLine (
						line.getApplication(),
						line.documentLinkValue("OrderLine"),
						true
				);
			}
			
		} else if (e.getActionCommand().equals("ValidityChecking")) {
		
			valid(line);
			
		} else if (e.getActionCommand().equals("AcceptChange")) {
			
			acceptChange(line);
		
		} else if (e.getActionCommand().equals("AfterUpdate")) {
			
			Application application = line.getApplication();
			
			// Saving the parent invoice makes it pick up this line's changed amounts. Access
			// control is switched off so users without invoice rights still trigger the
			// recalculation.
			if (line.getValue("Invoice").documentLinkValue() != null) {
				try {
					DocumentLink link = line.getValue("Invoice").documentLinkValue();
					link.setAccessControl(false);
					Document foreignInvoice = application.getDocument(link, true);
					foreignInvoice.save(true);
				}
				catch (DatastoreException ex) {
					application.handleException(ex);
				}
				catch (AccessException ex) {
					application.handleException(ex);
				}				
			}
			
			if (line.hasValue("Jobs")) {
				
				Document documentBeforeUpdate = line.getDocumentBeforeUpdate();
				
				Value jobsVisible = line.getProperty("Jobs", "Visible");
				if (jobsVisible == null || jobsVisible.booleanValue()) {
					// A price is looked up only when the job selection actually changed and Price
					// is still empty, so a manually set price is never replaced. Only the first
					// job is used.
					if (!documentBeforeUpdate.getValue("Jobs").equals (line.getValue("Jobs"))) {
						ValueList jobsList = line.collectionValue("Jobs");
						if (jobsList.size() > 0) {
							if (line.getValue("Price").isNull()) {
								try {
									DocumentLink jobLink = jobsList.get(0).documentLinkValue();
									jobLink.setAccessControl(false);
									Document jobDocument = application.getDocument(jobLink);
									if (jobDocument != null) {
										Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
										ComputationCache recalculateCache = projectile.getComputationCache();
										double hourlyPriceExternal = ExternalJobPricing.getExternalPrice (
												jobDocument, 
												projectile.getSettings(), 
												new DateTime(), 
												recalculateCache,
												true
										);
										line.setValue("Price", hourlyPriceExternal);
										// This saves the line again from inside AfterUpdate. It
										// does not loop back here, because the Jobs value is then
										// unchanged.
										line.save(true);
									}
								} catch (DatastoreException ex) {
									application.log(ex);
								}
							}
						}
					}
				}
			}
			
			if (line.hasValue("Job")) {
				
				Document documentBeforeUpdate = line.getDocumentBeforeUpdate();
				
				Value jobVisible = line.getProperty("Job", "Visible");
				if (jobVisible == null || jobVisible.booleanValue()) {
					// Same as the Jobs case, but for a single Job link that must not be empty.
					if (   !documentBeforeUpdate.getValue("Job").equals(line.getValue("Job"))
						&& !line.getValue("Job").isNull()) {
						if (line.getValue("Price").isNull()) {
							try {
								DocumentLink jobLink = line.documentLinkValue("Job");
								jobLink.setAccessControl(false);
								Document jobDocument = application.getDocument(jobLink);
								if (jobDocument != null) {
									Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
									ComputationCache recalculateCache = projectile.getComputationCache();
									double hourlyPriceExternal = ExternalJobPricing.getExternalPrice (
											jobDocument, 
											projectile.getSettings(), 
											new DateTime(), 
											recalculateCache,
											true
									);
									line.setValue("Price", hourlyPriceExternal);
									line.save(true);
								}
							} catch (DatastoreException ex) {
								application.log(ex);
							}
						}
					}
				}
			}
			
			if (line.hasValue("OrderLine") && !line.getValue("OrderLine").isNull()) {
				OrderHeaderUtils.calculateRestBudgetAndCostLine (
						line.getApplication(),
						line.documentLinkValue("OrderLine"),
						true
				);
			}
			
			if (application.hasModule(ReceiptOfGoodsModule.MODULE_NAME)) {
				ForeignInvoiceUtil.recalculateDifferenceForTheLine(line, application);
			}
		}
		else if (e.getActionCommand().equals("BeforeDelete")) {
			// nothing to do before delete
		}
		else if (e.getActionCommand().equals("AfterDelete")) {
			
			Application application = line.getApplication();
			try {
				// Reloading and saving the parent invoice after a delete makes it recompute
				// without this line. setDocument(null) forces a fresh fetch instead of a cached
				// document.
				DocumentLink link = line.getValue("Invoice").documentLinkValue();
				if (link != null) {
					link.setDocument(null);
					Document orderHeader = application.getDocument(link);
					orderHeader.reload();
					orderHeader.save(true);
				}
			} catch (DataNotFoundException ex) {
			} catch (DatastoreException ex) {
				application.handleException (ex);
			} catch (AccessException ex) {
				application.handleException (ex);
			}
			

			// Runs after the delete so the order line's budget no longer includes this line.
			if (line.hasValue("OrderLine") && !line.getValue("OrderLine").isNull()) {
				OrderHeaderUtils.calculateRestBudgetAndCostLine (
						line.getApplication(),
						line.documentLinkValue("OrderLine"),
						true
				);
			}
			
		} else if (e.getActionCommand().equals("OnChange_Item") || e.getActionCommand().equals("OnChange_NumberItem")) {

			Application application = line.getApplication();
			if (line.getValue("Item").isNull() == false) {
				DocumentLink itemLink = line.documentLinkValue("Item");
				
				itemLink.setAccessControl(false);
				Document item = application.getDocument(itemLink);
				
				// Item values fill only empty Cost and Description and never overwrite user input.
				if (line.getValue("Cost").isNull()) {
					line.setValue("Cost", item.getValue("Cost"));
				}
				if (line.getValue("Description").isNull()) {
					line.setValue("Description", item.stringValue("Description"));
				}
				
				if ((line.getValue("Item").isNull() == false) && (line.doubleValue("NumberItemDbl") > 0)) {
					
					double number = line.doubleValue("NumberItemDbl");
					
					
					//Calculate cost based on the purchase price at the invoice date, or today
					Document itemDoc = null;
					try {
						itemLink.setAccessControl(false);
						itemDoc = application.getDocument(itemLink);
						
						// Defaults to the local current time. The invoice date is used instead
						// when the linked invoice has one, so the purchase price matches the
						// invoice's point in time.
						DateTime realDate;							
						realDate = application.getLocalTime().now();
						if (!line.getValue("Invoice").isNull()) {
							Document link = line.followLink("Invoice", false);
							if (link != null) {
								if (!link.getValue("InvoiceDate").isNull()) {
									realDate = link.dateValue("InvoiceDate");
								}
							}
						}
						
						
						Item.ItemPriceUtil ipu = Item.getItemPrice(itemDoc, realDate);							
						boolean multiCurrency2 = application.hasModule("MultiCurrency2");
						// Without MultiCurrency2, or without a readable project, the rate stays
						// 1.0. Example: 3 items at 12.50 with a rate of 1.1 give 41.25.
						double conversionRate = 1.0;
						if (multiCurrency2) {
							Document project = null;
							try {
								project = line.followLink ("Project", false);
							}
							catch (Exception ex) {
								application.log(ex);
							}
							if (project != null) {
								conversionRate = MultiCurrencyUtils.getConversionRate(project, item, realDate, false);
							}
						}
						double amountInternal = number * ipu.getPurchasePrice() * conversionRate;	
						line.setValue("AmountInternal", amountInternal);
					}
					catch (AccessException ex) {
					}
					catch (DatastoreException ex) {
						application.log(ex);
					}
				}
			} else {
				// Clearing the item resets AmountInternal to 0.
				line.setValue("AmountInternal", 0.0);
			}
			
		} else if (e.getActionCommand().equals ("OnChange_Price") || e.getActionCommand().equals ("OnChange_Hours")) {
			
			if (line.hasValue("Hours") && line.hasValue("Price")) {
				
				double amount = line.doubleValue("Hours") * line.doubleValue("Price");
				line.setValue("AmountInternal", amount);
				// A zero amount also zeroes AmountExternal. Nonzero amounts leave the gross value
				// to the net/gross calculation.
				if (amount == 0.0) {
					line.setValue("AmountExternal", amount);
				}
			}
		} else if (e.getActionCommand().equals ("OnChange_Cost")) {
			updateToBeBilled(line.getApplication(), line);
		} else if (e.getActionCommand().equals ("OnChange_Project")) {
			updateToBeBilled(line.getApplication(), line);
		} else if (e.getActionCommand().equals ("OnChange_PercentCompleted")) {
			if (!line.getValue("OrderLine").isNull()) {
				Document orderline = line.followLink("OrderLine");
				double amountInternal = orderline.doubleValue("AmountInternal");
				if (!line.getValue("PercentCompleted").isNull()) {
					double percent = line.doubleValue("PercentCompleted");
					// Example: an order line of 2000 at 25 percent gives 500. An empty percentage
					// takes the full order line amount.
					line.setValue("AmountInternal", new Value(amountInternal*percent/100));
				} else {
					line.setValue("AmountInternal", new Value(amountInternal));
				}
			}
		} else if (e.getActionCommand().equals("OnChange_Invoice")) {
			// The supplier's tax is copied only when the Invoice field has InheritSupplierVat set
			// and the supplier actually has a tax.
			Value inheritVat = line.getProperty("Invoice", "InheritSupplierVat");
			if (inheritVat != null && !inheritVat.isNull() && inheritVat.booleanValue()) {
				Value supplierVat = line.getLinked("Invoice.Supplier.ValueAddedTax", false);
				if (supplierVat != null && !supplierVat.isNull()) {
					line.setValue("ValueAddedTax", supplierVat);
				}
			}
		}
	}

	
	
    protected boolean valid (Document line) {
    	
    	Application application = line.getApplication();
    	
    	//Setzt Zugewiesene Stunden und Stundendif.
    	if (line.hasValue("Jobs") && line.hasValue("AssignedHours")) {
    		ValueList jobsList = line.collectionValue("Jobs");
    		double sumHours = 0.0;
    		
			// An unreadable job is skipped, with DatastoreException logged and access errors
			// ignored. AssignedHours then undercounts instead of aborting validation.
			for (int i = 0; i < jobsList.size(); i++) {
				Value v = jobsList.get(i);

				DocumentLink link = v.documentLinkValue();
				link.setAccessControl(false);
				try {
					Document job = application.getDocument(link);
					sumHours+= job.doubleValue("EstimatedTime");
				}
				catch (DatastoreException ex) {
					application.log (ex);
				}
				catch (AccessException ex) {
				}
			}

			line.setValue("AssignedHours", sumHours);
			// DiffHours is Hours minus the summed EstimatedTime. Example: 10 hours against jobs of
			// 4 and 3 gives AssignedHours 7 and DiffHours 3.
			line.setValue("DiffHours", line.doubleValue("Hours") - sumHours);
    	}
    	
    	// An external amount with no internal amount gets "0" as internal, so the net/gross logic
    	// later has both values to work with.
    	if (line.getValue("AmountInternal").isNull() && !line.getValue("AmountExternal").isNull()){
    		line.setValue("AmountInternal", "0");
    	}
    	
    	
		DocumentValidator validator = new DocumentValidator();
		// The validator result may be null. Each later failure either creates a DocumentValidity
		// or merges line.getValidity() into the existing one.
		DocumentValidity validity = validator.validate(line);
		
		// Type byte 8 builds the fallback Employee value for layouts without that field. Every
		// later check then sees a value and never needs a null test.
		Value employee = new Value ((byte) 8);
		if (line.hasValue("Employee")) {
			employee = line.getValue("Employee");
		}
		// employeeOld holds the stored Employee of an already saved line, so the "cannot clear
		// the employee" checks below compare against the persisted value.
		Value employeeOld = new Value ((byte) 8);
		
		try {
			
			// A state other than 0 is treated as an already stored line. A fresh copy is reloaded
			// so calculatePrice can compare against the persisted values.
			if (line.getState() != 0) {
				Document lineOld = new DocumentImpl (line, true, false); 
				lineOld.reload();
				if (lineOld.hasValue("Employee")) employeeOld = lineOld.getValue("Employee");
				
				calculatePrice(line, lineOld);
				
			} else {
				calculatePrice(line, null);
			}
			
		} catch (DatastoreException ex) {
		}
		// acceptChange always returns true because its local validity is never set, so nothing
		// here can fail through it.
		acceptChange(line);
    	
		if (validity == null) {
			validity = line.getValidity();
		} else {
			validity.add(line.getValidity());
		}
		
		//Supplier budget limit check
    	boolean supplierLimitOK = ForeignInvoice.checkSupplierBudgets(line);
		if (!supplierLimitOK){
			String myMsg = application.getCaption ("Validity", "The sum of the amounts of all positions exceeds the limit as set in budget for supplier and project");
			if (validity==null){
				validity = new DocumentValidity (line, (byte) 1, null);
			} else {
				validity.add(line.getValidity());
			}
			validity.invalidateField ("AmountInternal", (byte) 1, myMsg);
		}
		
		//External employee budget limit check
    	boolean externalEmployeeLimitOK = ForeignInvoice.checkExternalEmployeeBudgets(line);
		if (!externalEmployeeLimitOK){
			String myMsg = application.getCaption ("Validity", "The sum of the amounts of all positions exceeds the limit as set in budget for external employee and project");
			if (validity==null){
				validity = new DocumentValidity (line, (byte) 1, null);
			} else {
				validity.add(line.getValidity());
			}
			validity.invalidateField ("AmountInternal", (byte) 1, myMsg);
		}
		
		
		if (line.hasValue("Employee") && line.hasValue("Hours") && line.getProperty("Hours", "CheckHoursDiff") != null) {
			if (!line.getValue("Project").isNull() && !line.getValue("Employee").isNull() && !line.getValue("Hours").isNull()) {
				double hours = line.doubleValue("Hours");
				double hoursActual = 0.0;
				Value e = new Value (line.getValue("Employee"));
				
				try {
					Document project = line.followLink("Project", false);
					if (project != null) {
						
						Project object = new Project (project);
						CollectionDocument jobs = object.getJobs (true, false);
						
						for (int i = 0; i < jobs.getDocumentCount(); i++) {
							Document job = jobs.getDocument(i);
							
							// Only the project's jobs whose Employee matches this line count
							// toward hoursActual.
							if (job.getValue("Employee").compareTo((byte) 0, e)) {
								hoursActual+= job.doubleValue("ActualTime");
							}
						}
					}
				} catch (DatastoreException ex) {
					application.log(ex);
				} catch (AccessException ex) {
				}
				
				// A tolerance of 0.001 hours keeps floating-point sums of ActualTime from raising
				// a false mismatch. The message shows the tracked total to 2 decimals.
				if (!MathUtils.equal(hours, hoursActual, 0.001)) {
					LocalizedString writeerror = new LocalizedString ("Validity", "The number of hours stated here differs from tracked time in jobs: $0", StringUtils.printPrecision(hoursActual, 2));
					String row = writeerror.toString(application);
					if (validity == null) {
						validity = new DocumentValidity (line, (byte) 1, null);
					} else {
						validity.add(line.getValidity());
					}
					validity.invalidateField("Hours", (byte) 1, row);
				}
			}
		}
		
		
		//Kontrola grešaka sa izborom posla i zaposlenika
		if (line.hasValue("Jobs")) {
			Value jobsVisible = line.getProperty("Jobs", "Visible");
			if (jobsVisible == null || jobsVisible.booleanValue()) {
				ValueList jobsList = line.collectionValue("Jobs");
				
				if (employee.isNull() && !employeeOld.isNull() && jobsList.size() > 0) {
					if (validity == null) {
						validity = new DocumentValidity (line, (byte) 2, null);
					} else {
						validity.add(line.getValidity());
					}
					validity.invalidateField ("Employee", (byte) 2, "Jobs have already been associated with order line, you cannot clear the employee now");
				}
				
				if (!employee.isNull() && jobsList.size() > 0) {
					for (int i = 0; i < jobsList.size(); i++) {
						try {
							DocumentLink link = jobsList.get(i).documentLinkValue();
							link.setAccessControl(false);
							Document job = application.getDocument(link);
							if (!job.getValue("Employee").compareTo((byte) 0, employee)) {
								if (validity == null) {
									validity = new DocumentValidity (line, (byte) 2, null);
								} else {
									validity.add(line.getValidity());
								}
								validity.invalidateField ("Employee", (byte) 2, "Employee in order line and in job attached do not match");
							}
						}
						catch (AccessException ex) {
						}
						catch (DatastoreException ex) {
							application.log(ex);
						}
					}
				}
				
				if (line.hasValue("Expenses") && line.booleanValue("Expenses") && jobsList.size() > 0) {
					if (validity == null) {
						validity = new DocumentValidity (line, (byte) 2, null);
					} else {
						validity.add(line.getValidity());
					}
					validity.invalidateField ("Expenses", (byte) 2, "Line cannot be jobs cost and expenses at the same time");
				}
			}
		}
		
		if (line.hasValue("Job")) {
			Value jobVisible = line.getProperty("Job", "Visible");
			if (jobVisible == null || jobVisible.booleanValue()) {
				Value jobValue = line.getValue("Job");
				
				if (employee.isNull() && !employeeOld.isNull() && !jobValue.isNull()) {
					if (validity == null) {
						validity = new DocumentValidity (line, (byte) 2, null);
					} else {
						validity.add(line.getValidity());
					}
					validity.invalidateField ("Employee", (byte) 2, "Jobs have already been associated with order line, you cannot clear the employee now");
				}
				
				if (!employee.isNull() && !jobValue.isNull()) {
					try {
						DocumentLink link = jobValue.documentLinkValue();
						link.setAccessControl(false);
						Document job = application.getDocument(link);
						if (!job.getValue("Employee").compareTo((byte) 0, employee)) {
							if (validity == null) {
								validity = new DocumentValidity (line, (byte) 2, null);
							} else {
								validity.add(line.getValidity());
							}
							validity.invalidateField ("Employee", (byte) 2, "Employee in order line and in job attached do not match");
						}
					}
					catch (AccessException ex) {
					}
					catch (DatastoreException ex) {
						application.log(ex);
					}
				}
				
				if (line.hasValue("Expenses") && line.booleanValue("Expenses") && !jobValue.isNull()) {
					if (validity == null) {
						validity = new DocumentValidity (line, (byte) 2, null);
					} else {
						validity.add(line.getValidity());
					}
					validity.invalidateField ("Expenses", (byte) 2, "Line cannot be jobs cost and expenses at the same time");
				}
			}
		}

	    boolean multiCurrency2 = application.hasModule("MultiCurrency2");
	    if (multiCurrency2) {
	    	// setCurrency returns false when the project currency differs from the context, and
	    	// that is reported on the Project field.
	    	boolean currencyMatch = MultiCurrencyUtils.setCurrency(line);
		    if (!currencyMatch) {
		    	if (validity == null) {
		    		validity = new DocumentValidity (line, (byte) 2, null);
		    	}
		    	else {
		    		validity.add(line.getValidity());
				}
		    	validity.invalidateField("Project", (byte) 2, "Project of line has currency which does not match that of the context");
		    }
	    }
		
		// A SplitVAT tax code turns off the net/gross relation check below. Any failure while
		// loading the tax leaves calculateVAT true.
		boolean calculateVAT = true;
		
		try {
			Document vat = application.getDocument(line.documentLinkValue("ValueAddedTax"));
			if(vat != null) {

				if(vat.hasValue("SplitVAT") && vat.booleanValue("SplitVAT")){
					calculateVAT = false;
				}
			}
		} catch (Exception e) {
			application.log(e);
		}
		
		// With split VAT, net may be at most gross plus 0.001. Example: net 100.0005 and gross 100
		// pass, while net 100.01 fails.
		if (!calculateVAT && !line.getValue("AmountInternal").isNull() && !line.getValue("AmountExternal").isNull()) {
			double net = line.doubleValue("AmountInternal");
			double gros = line.doubleValue("AmountExternal");
			if (MathUtils.greater(net, gros, 0.001)) {
				if (validity == null) {
					validity = new DocumentValidity(line, (byte) 2, null);
				} else {
					validity.add(line.getValidity());
				}
				LocalizedString writeerror = new LocalizedString("Validity", "Net amount must not exceed gros amount");
				String row = writeerror.toString(application);
				validity.invalidateField("AmountInternal", (byte) 2, row);
				line.setValidity(validity);
			}
		}
		
		// The method returns false whenever any check produced a validity, including a non-null
		// one coming straight from the validator.
		if (validity != null) {
			line.setValidity(validity);
			return false;
			
		} else {
			return true;
		}
    }

	
    
    protected boolean acceptChange(Document document) {
    	
    	DocumentValidity validity = null;
    	
		if (validity != null) {
			document.setValidity(validity);
			return false;
		} else {
			return true;
		}
    }
    
    
    
    protected void calculatePrice(Document line, Document lineOld) {
		if (line.hasValue("NumberHours") && line.hasValue("HourlyRate")) {
			boolean recalculate = false;
			if (lineOld == null) {
				recalculate = true; // new
			} else if (line.doubleValue("AmountInternal") == lineOld.doubleValue("AmountInternal")) {
				// Recalculation only happens when AmountInternal is unchanged since the last
				// stored state. This keeps a hand-entered amount from being overwritten by
				// NumberHours times HourlyRate.
				if (line.doubleValue("NumberHours") != lineOld.doubleValue("NumberHours") ||
					line.doubleValue("HourlyRate") != lineOld.doubleValue("HourlyRate")) {
					recalculate = true; // calculate again
				}
			}
			if (recalculate) {
				if (!line.getValue("NumberHours").isNull() && !line.getValue("HourlyRate").isNull()) {
					double internal = line.doubleValue("NumberHours") * line.doubleValue("HourlyRate");
					line.setValue("AmountInternal", internal);
				}
			}
		}
		// ExternalCost is always recomputed as Hours times Price when both are filled. Unlike
		// AmountInternal, it has no protection for manual values.
		if (line.hasValue("Hours") && line.hasValue("Price") && line.hasValue("ExternalCost")) {
			if (!line.getValue("Hours").isNull() && !line.getValue("Price").isNull()) {
				line.setValue("ExternalCost", line.doubleValue("Hours") * line.doubleValue("Price"));
			}
		}
    }

    //Sets ToBeBilled from the project's travel cost settings
	private void updateToBeBilled (Application application, Document line) {
		if (   !line.getValue("Project").isNull()
			&& line.hasValue("Cost")
			&& !line.getValue("Cost").isNull()) {
			Document project = null;
			DocumentLink projectLink = line.documentLinkValue("Project");
			projectLink.setAccessControl(false);
			try {
				project = application.getDocument(projectLink);
			} catch (AccessException ex) {
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			boolean tbb = false;
			Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
			ClientSettingsDocument settings = projectile.getClientSettings();
			if ((project != null) && (settings != null)) {
				// ToBeBilled is touched only for projects billed according to effort that define
				// at least one travel cost flag. Otherwise its current value is kept.
				if (TravelUtils.isBillingTypeX(project, TravelUtils.BILLING_ACCORDING_EFFORT)) {
					if (project.hasValue("TravelCostFlightYes") ||
							project.hasValue("TravelCostHotelYes") ||
							project.hasValue("TravelCostTaxiYes") ||
							project.hasValue("TravelCostTrainYes") ||
							project.hasValue("TravelCostVehicleYes") ) {
						// The checks run in a fixed order and stop at the first category that
						// counts as included. Any single included travel cost category makes the
						// line billable.
						tbb = TravelUtils.isCostIncluded("TravelCostFlightYes", settings.getTravelCostFlight(), project, line, application);
						if (!tbb) {
							tbb = tbb || TravelUtils.isCostIncluded("TravelCostHotelYes", settings.getTravelCostHotel(), project, line, application);
						}
						if (!tbb) {
							tbb = tbb || TravelUtils.isCostIncluded("TravelCostTaxiYes", settings.getTravelCostTaxi(), project, line, application);
						}
						if (!tbb) {
							tbb = tbb || TravelUtils.isCostIncluded("TravelCostTrainYes", settings.getTravelCostTrain(), project, line, application);
						}
						if (!tbb) {
							tbb = tbb || TravelUtils.isCostIncluded("TravelCostVehicleYes", settings.getTravelCostVehicle(), project, line, application);
						}
						
						line.setValue("ToBeBilled", new Value(tbb));
					}
				}
			}
		}
	}
}
