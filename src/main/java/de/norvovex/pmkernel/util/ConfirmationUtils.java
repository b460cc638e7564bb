package de.norvovex.pmkernel.util;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.common.Comparator;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.persistency.PersistentMail;
import com.infodesire.v20.mail.mail2.recipient.EMailRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedExternalRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.modules.billex.BillexUtils;
import de.norvovex.modules.export.ExportContext;
import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.project.ConfirmationHeader;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.OfferHeader;
import de.norvovex.project.State;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.stateChange.ProjectStateChangeReply;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.CostManager;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ConfirmationUtils {

	/**
	 * Builds an unsaved invoice header from a confirmation header. Returns null only when the
	 * confirmation header is null.
	 */
	public static Document createInvoiceHeaderFromConfirmationHeader(
			Document confirmationHeader) {
		Document invoiceHeader = null;
		if (confirmationHeader != null) {
			Application application = confirmationHeader.getApplication();
			invoiceHeader = application.createDocument("InvoiceHeader");
			try {
                Value generateDescriptionOnBilling = invoiceHeader.getProperty("Description", "GenerateDescriptionOnBilling");
                // The description is copied unless the invoice header generates its own
                // description on billing.
                if (generateDescriptionOnBilling == null || generateDescriptionOnBilling.booleanValue() == false) {
                    invoiceHeader.setValue("Description", confirmationHeader.get("Description"));
                }
				invoiceHeader.setValue("Project", confirmationHeader.get("Project"));
				invoiceHeader.setValue("ValueAddedTax", confirmationHeader.get("ValueAddedTax"));
                if (confirmationHeader.hasValue("Consignee") && confirmationHeader.getValue("Consignee") != null
                        && invoiceHeader.hasValue("Consignee")) {
                    invoiceHeader.setValue("Consignee", confirmationHeader.getValue("Consignee"));
                }
                if (confirmationHeader.hasValue("ConsigneeContact") && confirmationHeader.getValue("ConsigneeContact") != null
                        && invoiceHeader.hasValue("ConsigneeContact")) {
                    invoiceHeader.setValue("ConsigneeContact",
                            confirmationHeader.getValue("ConsigneeContact"));
                }
                // By default the invoice employee is the current user; the
                // "setEmployeeFromConfirmation" property switches to the confirmation's employee.
                Value property = invoiceHeader.getProperty("Employee", "setEmployeeFromConfirmation", new Value(false));
                if (property.booleanValue()) {
                    invoiceHeader.setValue("Employee", confirmationHeader
                            .get("Employee"));
                } else {
                    Projectile projectile = ProjectileImpl.getInstance(application);
                    invoiceHeader.setValue("Employee",
                            new Value(projectile.getUser().createDocumentLink()));
                }
				invoiceHeader.setValue("ConfirmationHeader", confirmationHeader.createDocumentLink());
                if (invoiceHeader.hasValue("ConfirmationHeaderLink")) {
                    invoiceHeader.setValue("ConfirmationHeaderLink", 
                            new Value(new DocumentLink(confirmationHeader)));
                }
				invoiceHeader.setValue("InvoiceDate", new Value(new DateTime()));
				boolean skipRate = false;
				// The rate is copied unless the confirmation header's "Rate" property says
				// "SkipRate"; a missing or null property means copy.
				Value skipRateProp = confirmationHeader.getProperty("Rate", "SkipRate");
				if (skipRateProp != null && !skipRateProp.isNull()) {
					skipRate = skipRateProp.booleanValue();
				}
				if (!skipRate) {
					invoiceHeader.setValue("Rate", confirmationHeader.get("Rate"));
				}
				invoiceHeader.setValue("Note", confirmationHeader.get("Note"));
                
                for (String name : confirmationHeader.names()) {
                    Value copyToInvoiceProperty = confirmationHeader.getProperty(name, "CopyToInvoice");
                    boolean copyToInvoice = copyToInvoiceProperty != null && copyToInvoiceProperty.booleanValue();
                    int index = invoiceHeader.getIndex(name);
                    // A field is copied only when it is marked "CopyToInvoice" on the source,
                    // exists on the target, and is persistent there. Transient target fields are
                    // never written.
                    if (copyToInvoice && invoiceHeader.hasValue(name) && invoiceHeader.isPersistent(index)) {
                        Value figure = confirmationHeader.getProperty(name, "Figure");
                        if (figure != null && !figure.isNull()) {
                            // Figure fields are recalculated with age 0 before copying, so the
                            // invoice receives a current value rather than a cached one.
                            confirmationHeader.recalculateFigure(name, new FigureAgeDefinition(0), false, true, true);
                        }
                        invoiceHeader.setValue(name, confirmationHeader.getValue(name));
                    }
                }
                // Marks the invoice as fixed-price billing derived from a confirmation. Any
                // exception above is only logged, so a partially filled, unsaved header can still
                // be returned.
                invoiceHeader.setValue("BillingPeriod", new Value("Fixed Price based on Confirmationheader"));
            } catch (Exception ex) {
				application.log(ex);
			}
		}
		return invoiceHeader;
	}

	/**
	 * Copies the confirmation's grouping positions and lines into the invoice and returns the
	 * warnings collected for lines whose amount was zeroed. Null arguments yield an empty list.
	 */
	public static List<String> createInvoiceLinesFromConfirmationLines(
			Document confirmationHeader, Document invoiceHeader, boolean stateInvoicing) {
		List<String> warnings = new ArrayList<>();
		if (confirmationHeader != null && invoiceHeader != null) {
			Application application = confirmationHeader.getApplication();
			application.getCurrentView();
            Map<Value, Value> invoiceGroupings = new HashMap<Value, Value>();
            if (confirmationHeader.hasValue("ConfirmationGroupingPositions")) {
                ValueList confGroupingPositions = confirmationHeader.collectionValue("ConfirmationGroupingPositions");
                for (Value confGroupingPositionLink : confGroupingPositions) {
                    try {
                        Document confGroupingPosition = application.load(confGroupingPositionLink.documentLinkValue());
                        Document newInvoiceGroupingPosition = application.createDocument(DocumentType.INVOICE_GROUPING_POSITION);
                        newInvoiceGroupingPosition.setValue("Invoice", new Value(invoiceHeader));
                        for (String name : confGroupingPosition.names()) {
                            Value copyToInvoiceProperty = confGroupingPosition.getProperty(name, "CopyToInvoice");
                            boolean copyToInvoice = copyToInvoiceProperty != null && copyToInvoiceProperty.booleanValue();
                            int index = newInvoiceGroupingPosition.getIndex(name);
                            if (copyToInvoice && newInvoiceGroupingPosition.hasValue(name) && newInvoiceGroupingPosition.isPersistent(index)) {
                                Value figure = confGroupingPosition.getProperty(name, "Figure");
                                if (figure != null && !figure.isNull()) {
                                    confGroupingPosition.recalculateFigure(name, new FigureAgeDefinition(0), false, true, true);
                                }
                                newInvoiceGroupingPosition.setValue(name, confGroupingPosition.getValue(name));
                            }
                        }
                        if (newInvoiceGroupingPosition.hasValue("ConfirmationGroupingPosition")) {
                            newInvoiceGroupingPosition.setValue("ConfirmationGroupingPosition", confGroupingPositionLink);
                        }
                        newInvoiceGroupingPosition.save(true);
                        invoiceGroupings.put(confGroupingPositionLink, new Value(newInvoiceGroupingPosition));
                    }
                    catch (Exception ex) {
                        application.log(ex);
                    }
                }
            }
			ValueList confirmationLines = confirmationHeader.collectionValue("ConfirmationLines");
			ValueList invoiceLines = new ValueList();
			for (int i = 0; i < confirmationLines.size(); i++) {
				Value confirmationLineKey = new Value(confirmationLines.get(i).documentLinkValue());
				DocumentLink link = confirmationLineKey.documentLinkValue();
				Document confirmationLineDoc = null;
				try {
					confirmationLineDoc = application.getDocument(link);
                    double amountExternal = confirmationLineDoc.doubleValue("AmountExternal");
					Document invoiceLine = createInvoiceLine(warnings, invoiceHeader, confirmationLineDoc, amountExternal, stateInvoicing);
                    if (invoiceLine != null) {
                        // Lines that belong to a grouping get their "CopyToInvoice" fields copied
                        // and are attached to the matching invoice grouping position. The position
                        // comes from the map built above, keyed by the confirmation grouping link.
                        // A confirmation line whose grouping was not copied gets null.
                        if (invoiceLine.hasValue(DocumentType.INVOICE_GROUPING_POSITION)) {
                            for (String name : confirmationLineDoc.names()) {
                                Value copyInvoiceProperty = confirmationLineDoc.getProperty(name, "CopyToInvoice");
                                boolean copyToInvoice = copyInvoiceProperty != null && copyInvoiceProperty.booleanValue();
                                int index = invoiceLine.getIndex(name);
                                if (copyToInvoice && invoiceLine.hasValue(name) && invoiceLine.isPersistent(index)) {
                                    Value figure = confirmationLineDoc.getProperty(name, "Figure");
                                    if (figure != null && !figure.isNull()) {
                                        confirmationLineDoc.recalculateFigure(name, new FigureAgeDefinition(0), false, true, true);
                                    }
                                    invoiceLine.setValue(name, confirmationLineDoc.getValue(name));
                                }
                            }
                            invoiceLine.setValue(DocumentType.INVOICE_GROUPING_POSITION,
                                    invoiceGroupings.get(confirmationLineDoc.getValue(
                                    DocumentType.CONFIRMATION_GROUPING_POSITION))
                            );
                            invoiceLine.save(true, false);
                        }
					
						invoiceLines.add(invoiceLine.createDocumentLink());
					}
				} catch (DatastoreException ex) {
					application.handleException(ex);
				} catch (AccessException ex) {
					application.handleException(ex);
				} catch (ApplicationException ex) {
					application.handleException(ex);
				}
				// InvoiceLines is replaced on every iteration with the list gathered so far. The
				// grouping hours are copied again after each line, so later saves of grouping
				// positions overwrite earlier ones.
				invoiceHeader.setValue("InvoiceLines", invoiceLines);
                if (confirmationHeader.hasValue("ConfirmationGroupingPositions")) {
                    
                    for (Map.Entry<Value, Value> entry : invoiceGroupings.entrySet()) {
                        try {
                            Document confGroupingPosition = application.load(entry.getKey().documentLinkValue());
                            Document invoiceGroupingPosition = application.load(entry.getValue().documentLinkValue());
                            Value copyToInvoiceProperty = confGroupingPosition.getProperty("HoursManual", "CopyToInvoice");
                            boolean copyToInvoice = copyToInvoiceProperty != null && copyToInvoiceProperty.booleanValue();
                            if (copyToInvoice) {
                                invoiceGroupingPosition.setValue("HoursManual", confGroupingPosition.getValue("HoursManual"));
                                invoiceGroupingPosition.save(true, false);
                            }
                        }
                        catch (Exception ex) {
                            application.log(ex);
                        }
                    }
                }
			}
		}
		return warnings;
	}

	/**
	 * Creates and saves one invoice line for a confirmation line, or returns null when the line is
	 * skipped. The amount passed in applies only when no billing-period rule overrides it.
	 */
	private static Document createInvoiceLine(List<String> warnings, Document invoiceHeader, Document confirmationLine, double amountExternal, boolean stateInvoicing) {
		Application application = confirmationLine.getApplication();
		if (invoiceHeader != null && confirmationLine != null) {
			Value invoiceLinesFromConfirmation = invoiceHeader.getProperty(
					"BillingPeriod",
					"CreateInvoiceLinesFromConfirmationLinesSpecifiedByBilling");
			// In this mode the query makes the call idempotent per confirmation line: a second run
			// for the same invoice returns null instead of a duplicate line.
			if (invoiceLinesFromConfirmation != null
					&& invoiceLinesFromConfirmation.booleanValue()) {
				// skip confirmation lines that already have an invoice line in this invoice
				Query query = Query.create(false, "InvoiceLine");
				query.add(Query.exp("Invoice", Comparator.Type.Equal,
						new Value(invoiceHeader)));
				query.add(Query.exp(
						"ConfirmationLine",
						Comparator.Type.Equal,
						new Value(confirmationLine)));
				CollectionDocument queryInvoiceLines = application
						.perform(query);
				if (queryInvoiceLines.getDocumentCount() > 0) {
					return null;
				}
			}
			// A confirmation line with a source may be billed through the project's billable state
			// instead of as an ordinary line. If the branches below fall through or throw, the
			// code continues to the ordinary line creation further down.
			if (J.notNull(confirmationLine.getValue("Source"))) {
				try {
					Document project = confirmationLine.followLink("Source",
							false);
					// For HOAI projects without a billable state, a zero-amount line is created
					// only when the HOAI module config enables "CreateZeroPositions"; otherwise
					// the confirmation line yields no invoice line.
					if (stateInvoicing && application.hasModule(HOAIModule.MODULE_NAME)
                            && HOAIUtils.isHOAIProject(application, project)) {
                        Document currentState = State.getBillableState(application, project);
                        if (currentState != null) {
                            InvoiceLine invoiceLineUtils = new InvoiceLine(invoiceHeader, currentState, (byte) 19);
                            Document invoiceLine = invoiceLineUtils.getDocument();
                            invoiceLine.setValue("Description", confirmationLine.getValue("Description"));
                            invoiceLine.setValue("Source", project.createDocumentLink());
                            invoiceLine.save(true, false);
                            return invoiceLine;
                        }
                        ConfigDatastore configDatastore = (ConfigDatastore) application.getComponentOfType(ConfigDatastore.class);
                        Document hoaiModule = configDatastore.getConfigDocument("Module", "Hoai");
                        if (hoaiModule.hasValue("CreateZeroPositions") && hoaiModule.booleanValue("CreateZeroPositions")) {
                            InvoiceLine invoiceLineUtils = new InvoiceLine(invoiceHeader, null, (byte) 19);
                            Document invoiceLine = invoiceLineUtils.getDocument();
                            invoiceLine.setValue("Description", confirmationLine.getValue("Description"));
                            invoiceLine.setValue("AmountExternal", new Value(0.0));
                            invoiceLine.setValue("AmountInternal", new Value(0.0));
                            invoiceLine.setValue("Cost", CostManager.getInstance().getProjectCost(application));
                            invoiceLine.setValue("Source", project.createDocumentLink());
                            invoiceLine.save(true, false);
                            HOAIUtils.createHistoryTab(application, invoiceLine, project);
                            invoiceLine.saveQuietly();
                            return invoiceLine;
                        }
                        return null;
					} else if (stateInvoicing && 
							project != null && 
							project.getType().equals("Project")) {
                        // A non-HOAI project with no billable state also yields null, so the
                        // caller skips this confirmation line.
                        Document state = State.getBillableState(application, project);
                        if (state == null) {
                            return null;
                        }
						InvoiceLine invoiceLineUtils = new InvoiceLine(invoiceHeader, state, (byte) 19);
                        Document invoiceLine = invoiceLineUtils.getDocument();
						invoiceLine.setValue("Description", 
								confirmationLine.getValue(
								"Description"));
						invoiceLine.setValue("Source", project.createDocumentLink());
						invoiceLine.save(true, false);
						return invoiceLine;
					}
				} catch (DataNotFoundException e) {
					application.log(e);
				} catch (AccessException e) {
					application.log(e);
				} catch (Exception e) {
					application.log(e);
				}
			}	
            
			Document invoiceLine = application.createDocument("InvoiceLine");
			invoiceLine.setValue("Invoice", new Value(new DocumentLink(invoiceHeader)));
			invoiceLine.setValue("Description", new Value(confirmationLine.get("Description")));
			invoiceLine.setValue("AmountExternal", new Value(amountExternal));
			if (confirmationLine.hasValue("AdditionalCostPos") && invoiceLine.hasValue("AdditionalCostPos")) {
				invoiceLine.setValue("AdditionalCostPos",
						confirmationLine.getValue("AdditionalCostPos"));
			}
			if (confirmationLine.hasValue("CustomerPosition")
					&& !confirmationLine.getValue("CustomerPosition").isNull()) {
				invoiceLine.setValue("CustomerPosition", new Value(
						confirmationLine.getValue("CustomerPosition")));
			}
			if (invoiceLine.hasValue("ConfirmationLine")) {
				invoiceLine.setValue("ConfirmationLine", 
                        new Value(confirmationLine));
			}
			// The partial and closing rules apply only when the header's "BillingPeriod" property
			// enables creating lines from confirmation lines. In that mode they override the
			// amountExternal passed in.
			if (invoiceLinesFromConfirmation != null
					&& invoiceLinesFromConfirmation.booleanValue()) {
                if (invoiceHeader.stringValue("BillingPeriod").equals("Partial")) {
                    if ((invoiceHeader.getValue("Percent") != null) && invoiceLine.hasValue("Percent")) {
                        // For a partial billing, the line gets the header's percentage of its
                        // agreed amount if that still fits into the open rest. For example, 20% of
                        // 5000.0 is 1000.0, allowed while at least 1000.0 is still open. Otherwise
                        // the line is zeroed and a warning is added.
                        double remainingAmount = confirmationLine.doubleValue("AmountExternal") - confirmationLine.doubleValue("InvoiceAmount");
                        double percent = invoiceHeader.doubleValue("Percent");
                        double partialAmount = confirmationLine.doubleValue("AmountExternal") * percent / 100;
                        if (remainingAmount >= partialAmount) {
                            invoiceLine.setValue("Percent", percent);
                            invoiceLine.setValue("AmountExternal", partialAmount);
                        } else {
                            invoiceLine.setValue("Percent", new Value(0));
                            invoiceLine.setValue("AmountExternal", new Value(0));
                            if (warnings != null) {
                                warnings.add(invoiceLine.getValue("Description") + ": " + application.getCaption("Warning", "invoice line amount exceeds 100%"));
                            }
                        }
                    }
                }
                // A closing bill charges whatever is still open on a "Festpreis" line. Any other
                // commission type gets an amount of 0 plus a warning.
                if (invoiceHeader.stringValue("BillingPeriod").equals("Closing")) {
                    if (confirmationLine.stringValue("TypeCommision").equals("Festpreis")) {
                        // closing of a fixed-price line bills the remaining amount
                        double remainingAmount = confirmationLine.doubleValue("AmountExternal") - confirmationLine.doubleValue("InvoiceAmount");
                        invoiceLine.setValue("AmountExternal", remainingAmount);
                    } else {
                        invoiceLine.setValue("AmountExternal", new Value(0));
                        if (warnings != null) {
                            warnings.add(invoiceLine.getValue("Description") + ": " + application.getCaption("Warning", " confirmation type is effort"));
                        }
                    }
                }
            }
			if (confirmationLine.hasValue("AmountExternal2") && !confirmationLine.getValue("AmountExternal2").isNull()) {
				invoiceLine.setValue("AmountExternal2", new Value(confirmationLine.get("AmountExternal2")));	
			}
			invoiceLine.setValue("Hours", new Value(confirmationLine.get("Hours")));
			invoiceLine.setValue("AmountInternal", new Value(confirmationLine.get("AmountInternal")));		
			invoiceLine.setValue("Cost", new Value(confirmationLine.get("Cost")));
			invoiceLine.setValue("Note", new Value(confirmationLine.get("Note")));
			// A null source is not copied so it cannot overwrite a value the invoice line already
			// has.
			if (!confirmationLine.get("Source").isNull()) {
				invoiceLine.setValue("Source", new Value(confirmationLine.get("Source")));
			}
			try {
				InvoiceLine.calculateUnitPrice(invoiceLine, false);
                ExternalJobPricing.setProjectCurrencyAmount(invoiceLine, true);
                invoiceLine.save(true);
				// The new line is appended to the header's line list and the header is saved
				// without validation flag, making the line visible on the invoice immediately.
				ValueList values = invoiceHeader.collectionValue("InvoiceLines");
				values.add(new Value(new DocumentLink(invoiceLine)), 
                        (byte) 1);
				invoiceHeader.save(false);
			} catch (DataNotFoundException ex) {
				application.log(ex);
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (ApplicationException ex) {
                application.log(ex);
			}
			return invoiceLine;
		}
		return null;
	}

	/**
	 * Opens a dialog asking for a money amount that is then spread over the confirmation's
	 * fixed-price lines.
	 */
	public static void showAmountInvoiceDialog(Document confirmationHeader, Document invoiceHeader) {
		Document dialogData = new Document(confirmationHeader.getApplication());
		dialogData.addValue("ConfirmationHeader", new Value(confirmationHeader.createDocumentLink()), false);
		dialogData.setProperty("ConfirmationHeader", "Visible", new Value(0));
		dialogData.addValue("InvoiceHeader", new Value(invoiceHeader.createDocumentLink()), false);
		dialogData.setProperty("InvoiceHeader", "Visible", new Value(0));
		dialogData.addValue("Amount", new Value((byte) 2), false);
		dialogData.setProperty("Amount", "SubType", new Value("MONEY"));
		SimpleInputDialog dialog = new SimpleInputDialog("BillableAmount", dialogData,
				new ExtendedActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) throws Exception {
						View view = (View) e.getSource();
						Document data = view.getDocument();
						Application application = data.getApplication();
						if (e.getActionCommand().equals(
								"OK")) {
							Document confirmationHeader = application.getDocument(data.documentLinkValue("ConfirmationHeader"));
							Document invoiceHeader = application.getDocument(data.documentLinkValue("InvoiceHeader"));
							double amount = data.doubleValue("Amount");
							// A zero amount leaves the dialog open, so OK does nothing until a
							// non-zero amount is entered; any other command closes it.
							if (amount != 0) {
								distributeAmountAmongPositions(application, confirmationHeader, invoiceHeader, amount);
								application.close(view);
							}
						} else {
							application.close(view);
						}
					}
				});
		confirmationHeader.getApplication().show(dialog);
	}

	/**
	 * Spreads the amount over the confirmation lines in order, creating one invoice line per line
	 * that still has an open fixed-price amount.
	 */
	public static void distributeAmountAmongPositions(Application application,
			Document confirmationHeader, Document invoiceHeader, double amount)
			throws AccessException, DatastoreException, ApplicationException {
        ValueList confirmationLines = confirmationHeader.collectionValue("ConfirmationLines");
        for (int i = 0; i < confirmationLines.size(); i++) {
				Document confirmationLine = application.getDocument(confirmationLines.get(i).documentLinkValue());
                // The remaining amount is what is still open on the line: for example, 5000.0
                // agreed minus 3000.0 already invoiced leaves 2000.0.
                double remainingAmount = confirmationLine.doubleValue("AmountExternal") - 
                        confirmationLine.doubleValue("InvoiceAmount");

                // Only "Festpreis" lines with something still open take a share. The amount is
                // consumed in list order, so earlier lines are filled completely before later
                // ones. For example, 2500.0 over lines open by 2000.0 and 1000.0 gives invoice
                // lines of 2000.0 and 500.0.
                if (confirmationLine.stringValue("TypeCommision").equals("Festpreis") && remainingAmount > 0 && amount > 0) {
                    double amountExternal = 0;
                    if (amount >= remainingAmount) {
                        amountExternal = remainingAmount;
                        amount -= remainingAmount;
                    } else {
                        amountExternal = amount;
                        amount = 0;
                    }
                    // A null warnings list is passed, so no warnings are collected for this
                    // distribution. Any amount left after all lines is discarded silently.
                    createInvoiceLine(null, invoiceHeader, confirmationLine, amountExternal, false);
                } 
            }
	}

	public static QueryExpression billedExpression() {
		return billedExpression("ConfirmationStatus");
	}

	/**
	 * Matches any of the billedStates, so adding a state to that list changes every query built
	 * here.
	 */
	public static QueryExpression billedExpression(String fieldName) {
		Collection<QueryExpression> expressions = new ArrayList<>();
		for (String state : billedStates) {
			expressions.add(Query.exp(
					fieldName, "=", new Value(state)));
		}
		return Query.or(expressions);
	}

	public static boolean isBilledState(String state) {
		if (state != null) {
			return billedStates.contains(state);
		} else {
			return false;
		}
	}

	public static void setCommissionedInSource(Application application,
			ValueList confirmationLines, boolean commissioned) {
		for (Value value : confirmationLines) {
			try {
				Document line = application
						.load(value.documentLinkValue());
				if (line.hasValue("Source")
						&& !line.getValue("Source").isNull()) {
					DocumentLink link = line.documentLinkValue("Source");
					// Only "Job" and "Budget" sources are updated. For budgets, the commissioned
					// amount is the line's hours, or 0 when uncommissioning.
					if (!link.getType().equals("Job") && !link.getType().equals("Budget")) {
						continue;
					}
					Document source = application.load(link);
					if (source.hasValue("Commissioned")) {
						source.setValue("Commissioned", commissioned);
					}
					if (source.hasValue("AmountCommissioned") && link.getType().equals("Budget")) {
						double amount = commissioned ? line
								.doubleValue("Hours") : 0d;
						source.setValue("AmountCommissioned", amount);
					}
					// The source is saved only if something actually changed.
					if (source.needSave()) {
						source.save(true);
					}
				}
			} catch (DataNotFoundException ex) {
				application.log(ex);
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (ApplicationException ex) {
				application.log(ex);
			}
		}
	}
	
	public static boolean checkExistInvoice(Document document) {
		Application application = document.getApplication();
		boolean ret = true;
		// Returns false only when the "ConfirmationWithInvoiceMustExist" property is "1" and at
		// least one invoice header already references this confirmation; in every other case it
		// returns true.
		if (document.getPropertyString("ConfirmationWithInvoiceMustExist", "").equals("1")) {
			Query query = Query.create(false, "InvoiceHeader");
            query.add(Query.exp("ConfirmationHeader", "=", 
                    new Value(document.createDocumentLink())));
            if (application.perform(query).getDocumentCount() > 0) {
                ret = false;
            }
		}
		return ret;
	}
    
    public static void createConfirmation(Document contract,
            DateTime date, int renewalMonths, Document employee) {
        if (contract != null && contract.hasValue("RenewalPeriod")) {
            Application application = contract.getApplication();
            try {
                Document project = contract.followLink("Project", false);
                Document vat = null;
                if (project != null) {
                    // The VAT is taken from the project first, then from the project's customer,
                    // and finally from the contract. The customer VAT is loaded without access
                    // control.
                    if (!project.getValue("ValueAddedTax").isNull()) {
                        vat = project.followLink("ValueAddedTax", false);
                    } else {
                        Value v = project.getLinked("Customer.ValueAddedTax", false);
                        if (v != null && !v.isNull()) {
                            DocumentLink vl = v.documentLinkValue();
                            vl.setAccessControl(false);
                            vat = application.getDocument(vl);
                        }
                    }
                    // Without an explicit employee, the first project manager is used. If none is
                    // found, no confirmation is created at all.
                    if (employee == null) {
						if (!project.getValue("ProjectManagers")
								.isNull()) {
							ValueList managers = project.
                                    collectionValue("ProjectManagers");
							if (managers.size() > 0) {
								Value m = managers.get(0);
								DocumentLink ml = m.documentLinkValue();
								ml.setAccessControl(false);
								employee = application.
                                        getDocument(ml);
							}
						}
					}
                }
                if (vat == null) {
                    vat = contract.followLink("ValueAddedTax", false);
                }
                if (project != null && vat != null && employee != null) {
                    try {
						Document confirmation = application.
								create("ConfirmationHeader");
						confirmation.setValue("Project",
                                project.createDocumentLink());
						confirmation.setValue("ValueAddedTax", 
                                vat.createDocumentLink());
						confirmation.setValue("Employee", 
                                employee.createDocumentLink());
						confirmation.setValue("ConfirmationDate", date);
						if (confirmation.hasValue("Contract")) {
							confirmation.setValue("Contract", 
									contract.createDocumentLink());
						}
						// Confirmations created from contracts are born with status BILLED, so
						// they count for updateBudget immediately.
						confirmation.setValue("ConfirmationStatus",
								ConfirmationStatus.BILLED.toString());
						confirmation.save(true, false);
						CostManager costManager = CostManager.getInstance();
						ValueList contractPositions = contract.collectionValue(
								"Positions");
						if (contractPositions.size() > 0) {
							for (int c = 0; c < contractPositions.size(); c++) {
								try {
									Value vc = contractPositions.get(c);
									DocumentLink pc = vc.documentLinkValue();
									pc.setAccessControl(false);
									Document contractPosDoc = application.getDocument(pc);
									if (contractPosDoc != null) {
										contractPosDoc.rightsChanged();
									Document confirmationLine = application.
											create("ConfirmationLine");
                                    confirmationLine.setValue("Confirmation", 
                                            confirmation.createDocumentLink());
									confirmationLine.setValue("Description",
                                            contractPosDoc.getValue("Description"));
									// A contract position with an item becomes a source-linked
									// line carrying hours. Without an item, the position's amounts
									// are copied directly.
									if (!contractPosDoc.getValue("Item")
											.isNull()) {
										confirmationLine.setValue("Source",
												contractPosDoc.getValue("Item"));
										confirmationLine.setValue("Hours",
												contractPosDoc.doubleValue("Amount"));
									} else {
										confirmationLine.setValue("AmountExternal", 
												contractPosDoc.doubleValue("AmountExternal"));
										confirmationLine.setValue("AmountInternal",
                                                contractPosDoc.doubleValue("AmountInternal"));
									}
									confirmationLine.setValue("Cost",
                                            costManager.getProjectCost(application));
									confirmationLine.save(true, false);
                                    confirmation.collectionValue("ConfirmationLines").add(
                                            new Value(confirmationLine.createDocumentLink()),
                                            (byte) 1);
                                    confirmation.save(true, false);
									}
								} catch (Exception ex) {
                                    application.log(ex);
                                }
							}
						} else {
							Document confirmationLine = application.
									create("ConfirmationLine");
							confirmationLine.setValue("Confirmation",
									confirmation.createDocumentLink());
							confirmationLine.setValue("Description",
									contract.getValue("Description"));
							// With no positions, a single line bills the contract's "CMRR" times
							// the renewal months. For example, 500.0 × 12 gives 6000.0.
							confirmationLine.setValue("AmountExternal", 
									contract.doubleValue("CMRR") * renewalMonths);
							confirmationLine.setValue("Cost",
									costManager.getProjectCost(application));
                            confirmationLine.save(true, false);
							confirmation.collectionValue("ConfirmationLines")
                                    .add(new Value(confirmationLine.createDocumentLink()),
                                            (byte) 1);
							confirmation.save(true, false);
						}
						// The notification mail is sent only when the contract can hold
						// confirmations, after the link has been saved.
						if (contract.hasValue(
								"Confirmations")) {
							ValueList confs = contract.collectionValue("Confirmations");
							confs.add(new Value(confirmation.createDocumentLink()),
									(byte) 1);
							contract.save(true, false);
							sendEmail(confirmation, application);
						}						
                    } catch (Exception ex) {
                        application.log(ex);
                    }
                }
            } catch (Exception ex) {
                    application.log(ex);
            }
        }
    }

    public static void createCompPosition(Document confirmationHeader) {
		if (confirmationHeader.hasValue("NegotiatedAmount")) {

			Application application = confirmationHeader.getApplication();

			// The negotiated amount is rounded to two decimals before comparison; for example
			// 1000.004 becomes 1000.0.
			double sumNegotiated = Value.round(confirmationHeader.doubleValue("NegotiatedAmount"), 2);

			double sumPositions = 0;
			
			Query query = Query.create(false, "ConfirmationLine");
			query.add("Confirmation", "=", new Value(confirmationHeader.createDocumentLink()));
			Document compensationPosition = null;
			CollectionDocument result = application.performQuery(query);
			// Only one compensation line is tracked. If several lines carry
			// "CompConfirmationLine", the last one returned wins, and none of them is added to
			// sumPositions.
			for (int c = 0; c < result.getDocumentCount(); c++) {
				Document line = result.getDocument(c);
				if (line.booleanValue("CompConfirmationLine")) {
					compensationPosition = line;
				} else {
					sumPositions = sumPositions + line.doubleValue("AmountExternal");
				}
			}
			// A null negotiated amount is treated as equal to the line total, so the else branch
			// below removes any existing compensation line.
			if (confirmationHeader.getValue("NegotiatedAmount").isNull()) {
				sumNegotiated = sumPositions;
			}
			boolean actionsActivated = confirmationHeader.getDatastore().actionsActivated();
			// Differences below 0.005 count as equal, so rounding noise from summing doubles never
			// creates, changes or keeps a compensation line.
			if (!MathUtils.equal(sumNegotiated, sumPositions, 0.005)) {
				double diff = sumNegotiated - sumPositions;
				if (compensationPosition != null) {
					compensationPosition.setValue("AmountExternal", diff);
					try {
						compensationPosition.save(true, false);
					} catch (Exception ex) {
						application.log(ex);
					}
					updateConfirmation(confirmationHeader);
				} else {
					CostManager costManager = CostManager.getInstance();
					compensationPosition = application.create("ConfirmationLine");
					compensationPosition.setValue("Confirmation",
                            confirmationHeader.createDocumentLink());
					compensationPosition.setValue("CompConfirmationLine", true);
					compensationPosition.setValue("Hours", 1.0d);
					compensationPosition.setValue("Description",
                            application.getCaption("Application", "Position to compensate for confirmation differences"));
					compensationPosition.setValue("AmountExternal", diff);
					compensationPosition.setValue("AmountInternal", 0d);
					compensationPosition.setValue("Cost", new Value(costManager.getProjectCost(application)));
					// Datastore actions are switched off while the compensation line is saved and
					// linked, and the previous state is restored afterwards. On failure the
					// restore happens twice, in the catch block and after it; both use the same
					// saved flag, so the result is the same.
					confirmationHeader.getDatastore().activateActions(false);
					try {
						compensationPosition.save(true, false);
						// Adding the link only when it is absent keeps the header's line list free
						// of duplicates if the save already registered the line.
						if ( ! confirmationHeader.collectionValue("ConfirmationLines").contains(
								new Value(compensationPosition.createDocumentLink()))) {
							confirmationHeader.collectionValue("ConfirmationLines")
                                    .add(new Value(compensationPosition.createDocumentLink()));
							confirmationHeader.save(true, false);
						}
						updateConfirmation(confirmationHeader);
					} catch (Exception ex) {
                        application.log(ex);
						confirmationHeader.getDatastore().
                                activateActions(actionsActivated);
					}
					confirmationHeader.getDatastore().activateActions(actionsActivated);
				}
			} else { 
				if (compensationPosition != null) {
					
					confirmationHeader.getDatastore().activateActions(false);
					try {
						// The link is removed from the header and the header is saved before the
						// line itself is deleted, so the header never points at a deleted line.
						confirmationHeader.collectionValue("ConfirmationLines").remove(
								new Value(compensationPosition.createDocumentLink()));
						confirmationHeader.save(true, false);
						compensationPosition.delete(true, true, "Shredder");
						updateConfirmation(confirmationHeader);
					} catch (Exception ex) {
                        application.log(ex);
						confirmationHeader.getDatastore().
                                activateActions(actionsActivated);
					}
					confirmationHeader.getDatastore().activateActions(actionsActivated);
				}
			}
		}
	}

	public static void updateConfirmation(Document confirmation) {
		if (confirmation != null) {
			Application application = confirmation.getApplication();
			CollectionDocument lines = new CollectionDocument(application);
			try {
				ConfirmationHeader confUtil = new ConfirmationHeader(confirmation);
				lines = confUtil.getLines();
			} catch (Exception ex) {
				application.log(ex);
				return;
			}
			// The net amount is the plain sum of all lines' "AmountExternal", including any
			// compensation line. If loading the lines fails, nothing is changed or saved.
			double sumNet = 0;
			for (int l = 0; l < lines.getDocumentCount(); l++) {
				Document line = lines.getDocument(l);
				sumNet += line.doubleValue("AmountExternal");
			}
			confirmation.setValue("Amount", sumNet);
			double taxAmountDouble = 0;
			if (!confirmation.getValue("ValueAddedTax").isNull()) {
				
				DocumentLink vatLink = confirmation.documentLinkValue(
						"ValueAddedTax");
				// The VAT document is loaded without access control so the total can be computed
				// even when the user cannot read tax records. When no VAT is set or loading fails,
				// the rate stays 0 and gross equals net.
				vatLink.setAccessControl(false);
				Document vat = null;
                try {
                    vat = application.getDocument(vatLink);
                }
                catch (DatastoreException ex) {
                    application.handleException(ex);
                }
                catch (AccessException ex) {
                    application.handleException(ex);
                }
				if (vat != null) {
					Value taxAmount = vat.getValue("TaxAmount");
					taxAmountDouble = taxAmount.doubleValue();
				}
			}
			// The gross total is the net total times (100 + tax rate) / 100. For example, a net of
			// 1000.0 at a rate of 19 gives 1000.0 × 1.19 = 1190.0, stored rounded to six decimals.
			double sumGros = sumNet * ((100 + taxAmountDouble) / 100);
			confirmation.setValue("ConfirmationTotal", Value.round(sumGros, 6));
            try {
				confirmation.save(true, false);
			} catch (Exception ex) {
				application.log(ex);
			}
		}
	}

	public static void sendEmail(Document document, Application application) {
		Projectile projectile = (Projectile) application.getComponentOfType(
				Projectile.class);
		Document defaultConfig = projectile.getCustomization("Projectile");
		if (defaultConfig != null) {
			String recipient = "ContractEmail";
			// Confirmation headers are mailed to "BillingEmail"; every other document type goes to
			// "ContractEmail". Nothing is sent when the chosen address is unset.
			if (document.getType().equals("ConfirmationHeader")) {
				recipient = "BillingEmail";
			}
			if (defaultConfig.hasValue(recipient) && !defaultConfig.getValue(recipient).isNull()) {
				String address = defaultConfig.stringValue(recipient);
				String subject = application.getCaption("Application", "Contract extended");
				String add = application.getCaption("Application", "Automatically generated mail by timed action:") + "\n";
				String part = new LocalizedString("Application", "Contract $0 has been extended", document.getDisplayName(false)).toString(application);
				if (document.getType().equals("ConfirmationHeader")) {
					subject = application.getCaption("Application", "Confirmation created");
					part = new LocalizedString("Application", "Confirmation $0 has been automatically created", document.getDisplayName(false)).toString(application);
				}
				PersistentMail mail = PersistentMail.createNew(application, (byte) 1, "DRAFTS");
				mail.addRecipient(new EMailRecipient(address));
				mail.setSubject(subject);
				mail.setScheduled(application.getLocalTime().now());
				mail.addPart(new SimpleMailPart(add + part));
				mail.addReference(document.createDocumentLink());

				BsmMailer mailer = (BsmMailer) application.getComponentOfType(BsmMailer.class);
				MemoryLog log = new MemoryLog(application);
				mailer.send(mail, log);
				if (log.hasErrors()) {
					application.log(log.toString(application));
				}

			}
		}
	}

	public static CollectedMessages isIncludeable(Document confirmationHeader) {
		Application application = confirmationHeader.getApplication();
		CollectedMessages collMessages = new CollectedMessages();

		// Checks run in order and return at the first blocking error: the document must be saved,
		// then valid. Later checks only add messages.
		if (confirmationHeader.getChangeState() != ChangeState.Saved) {
			collMessages.addMessage(CollectedMessages.Status.ERROR, new LocalizedString(
					"System",
					"Please save the Document before performing Actions with it"));
			return collMessages;
		}

		confirmationHeader.validate();
		if (!confirmationHeader.isValid()) {
			DocumentValidity validity = confirmationHeader.getValidity();
			collMessages.addMessages(validity.createLog(confirmationHeader));
			return collMessages;
		}

		ValueList confirmationLines = confirmationHeader.collectionValue(
				"ConfirmationLines");
		if (confirmationLines.size() < 1) {
			LocalizedString locMessage = new LocalizedString(
					"Error", "Confirmations without lines cannot be included");
			collMessages.addMessage(CollectedMessages.Status.ERROR, locMessage);
		} else {
			// Side effect during a check: the commission date is written into the original offer.
			// Every offer header is loaded to find that one offer.
			if (confirmationHeader.hasValue("CommissionDate")) {
				DateTime commissionDate = confirmationHeader.getValue("CommissionDate").dateTimeValue();
				Query query = Query.create("OfferHeader");
				CollectionDocument offerHeaders = application.perform(query);

				for (int i = 0; i < offerHeaders.getDocumentCount(); i++) {
					try {
						Document offerHeader = offerHeaders.getDocument(i);
						if (offerHeader.createDocumentLink().equals(confirmationHeader.getValue("OriginalOffer").documentLinkValue())) {
							offerHeader.setValue("CommissionedDate", commissionDate);
							offerHeader.save(false, true);
						}
					} catch (DataNotFoundException ex) {
						application.log(ex);
					} catch (DatastoreException ex) {
						application.log(ex);
					} catch (ApplicationException ex) {
						application.log(ex);
					}
				}
			}
			if (confirmationHeader.hasValue(
					"ResponsibleEmployee1") &&
					confirmationHeader.hasValue("ResponsibleEmployee2") &&
					confirmationHeader.isVisible("ResponsibleEmployee1") && 
					confirmationHeader.isVisible("ResponsibleEmployee2") &&
					(confirmationHeader.getValue("ResponsibleEmployee1").isNull() ||
					confirmationHeader.getValue("ResponsibleEmployee2").isNull())) {
				collMessages.addMessage(CollectedMessages.Status.ERROR, new LocalizedString(
						"System", "Both responsible employees have to be set"));
				return collMessages;
			}
			String status = "";
			if (confirmationHeader.hasValue(
					"ConfirmationStatus")) {
				status = ConfirmationStatus.NO_CONFIRMATION.toString();
				if (!confirmationHeader.getValue(
						"ConfirmationStatus").isNull()) {
					status = confirmationHeader.stringValue(
							"ConfirmationStatus");
				}
				// Billed, cancelled and applied-for confirmations cannot be included again. A
				// missing status counts as NO_CONFIRMATION.
				if (isBilledState(status)) {
					collMessages.addMessage(CollectedMessages.Status.ERROR, new LocalizedString(
							"Warning", "The confirmation " +
							"header has already been included"));
				} else if (status.equals(ConfirmationStatus.CANCELLED.toString())) {
					collMessages.addMessage(CollectedMessages.Status.ERROR, new LocalizedString(
							"Warning", "The confirmation header " +
							"has already been cancelled"));
				} else if (status.equals(ConfirmationStatus.APPLIED_FOR.toString())) {
					collMessages.addMessage(CollectedMessages.Status.ERROR, new LocalizedString(
							"Warning", "The confirmation header " +
							"is in the process of being cleared"));
				}
			}
		}
		return collMessages;
	}

	public static CollectedMessages includeConfirmation(Document confirmationHeader, 
            ConfirmationStatus status) throws ApplicationException, AccessException {
        CollectedMessages colMessages = isIncludeable(confirmationHeader);
		// Any error from isIncludeable stops inclusion before anything is changed.
		if (colMessages.hasErrors()) {
			return colMessages;
		}
		Application application = confirmationHeader.getApplication();
		ValueList confirmationLines = confirmationHeader.collectionValue(
				"ConfirmationLines");
        try {
            String newStatus = status.getName();
            Value billexType = confirmationHeader.getProperty("BillexType");
            if (J.notNull(billexType)) {
                ExportContext context = new ExportContext();
                context.setProperty("newStatus", new Value(newStatus));
                // For BILLED, each comma-separated export type is sent in turn. The first one that
                // reports failures stops the loop and aborts inclusion before the status is
                // changed.
                if (status.equals(ConfirmationStatus.BILLED)) {
                    StringTokenizer billexExports = new StringTokenizer(billexType.stringValue(), ",");
                    new MemoryLog(application);
                    boolean ret = true;
                    while (ret && billexExports.hasMoreTokens()) {
                        String exportType = billexExports.nextToken().trim();
                        Map<Document, List<LocalizeableObject>> failedInvoices = BillexUtils
                                .exportToBillex(
                                confirmationHeader, false, exportType, context);
                        if (failedInvoices != null && failedInvoices.size() > 0) {
                            ret = false;
                            for (List<LocalizeableObject> docs : failedInvoices.values()) {
                                for (LocalizeableObject message : docs) {
                                    colMessages.addMessage(
                                            CollectedMessages.Status.ERROR,
                                            message);
                                }
                            }
                        }
                    }
                    if (ret == false) {
                        return colMessages;
                    }
                }
            }
			// The status is saved first, then rights, offer action and source commission flags
			// follow. The budget and order-data updates run even if these steps threw a
			// DatastoreException.
			confirmationHeader.setValue("ConfirmationStatus", new Value(newStatus));
			confirmationHeader.save(true);
			confirmationHeader.rightsChanged();
            OfferHeader.createConfirmationAction(confirmationHeader);
			if (confirmationLines.size() > 0) {
				setCommissionedInSource(application, confirmationLines, true);
			}
		} catch (DatastoreException ex) {
			application.log(ex);
		}
		updateBudget(confirmationHeader);
		updateOrderData(confirmationHeader, false);
		if (!confirmationHeader.getValue("Project").isNull()) {
			try {
				Document projectDoc = confirmationHeader.followLink("Project", false);
				DirectoryService directoryService = (DirectoryService) application.getComponentOfType(DirectoryService.class);
				if (projectDoc != null && directoryService != null) {
                    if (projectDoc.hasValue("BusinessDevelopmentManager") &&
                            projectDoc.hasValue("ContentManager")) {
						// A copy of the project's manager list is extended with the business
						// development and content managers and mailed internally. Duplicates are
						// added as they are.
						ValueList recipients = new ValueList();
						for (Value projectManager : projectDoc.collectionValue(
								"ProjectManagers")) {
							recipients.add(projectManager, (byte) 1);
						}
						if (!projectDoc.getValue("BusinessDevelopmentManager").isNull()) {
							recipients.add(projectDoc.getValue("BusinessDevelopmentManager"), (byte) 1);
						}
						if (!projectDoc.getValue("ContentManager").isNull()) {
							recipients.add(projectDoc.getValue("ContentManager"), (byte) 1);
						}
						String subject = application.getCaption("Application", "Confirmation has been included");
						String text = "";
						LocalizedString message = new LocalizedString("Application", "Following confirmation has been included: $0. " +
								"It references the project $1 which may now be activated.", confirmationHeader.getDisplayName(), projectDoc.getDisplayName());
						text += message.toString(application);
						DocumentLink link = confirmationHeader.createDocumentLink();
                        for (int i = 0; i < recipients.size(); i++) {
							DocumentLink manager = recipients.get(i).documentLinkValue();
							PersistentMail mail = PersistentMail.createNew(application, (byte) 1, "DRAFTS");
							mail.setScheduled(application.getLocalTime().now());
							MailRecipient recipient = new EntityBasedInternalRecipient(application.getClientId(), directoryService, application.getAccessManager(), manager);
							mail.addRecipient(recipient);
							mail.addReference(link);
							mail.addReference(projectDoc.createDocumentLink());
							mail.setSubject(subject);
							mail.setText(text);
							MemoryLog log = new MemoryLog(application);
							BsmMailer.getInstance().send(mail, log);
							if (log.hasErrors()) {
								application.log(log.toString(application));
							}
						}
					}
                    if (confirmationHeader.hasValue(
							"ResponsibleEmployee1") &&
							confirmationHeader.hasValue("ResponsibleEmployee2") &&
							projectDoc.hasValue("MainProjectLeader")) {
						boolean sendMail = true;
						if (confirmationHeader.hasValue(
								"SendConfirmationMail")) {
							sendMail = confirmationHeader.booleanValue(
									"SendConfirmationMail");
						}
						if (sendMail) {
							ValueList recipients = new ValueList();
							if (J.notNull(confirmationHeader.getValue(
									"ResponsibleEmployee1"))) {
								recipients.add(confirmationHeader.getValue(
										"ResponsibleEmployee1"), (byte) 1);
							}
							if (J.notNull(confirmationHeader.getValue(
									"ResponsibleEmployee2"))) {
								recipients.add(confirmationHeader.getValue(
										"ResponsibleEmployee2"), (byte) 1);
							}
							if (J.notNull(projectDoc.getValue(
									"MainProjectLeader"))) {
								recipients.add(projectDoc.getValue(
										"MainProjectLeader"), (byte) 1);
							}
							String subject = application.getCaption("Application", "Confirmation has been included");
							String innerOrder = "";
							if (projectDoc.hasValue("InnerOrderId") &&
									!projectDoc.getValue("InnerOrderId").isNull()) {
								innerOrder = projectDoc.stringValue("InnerOrderId");
							}
							String customer = "";
							if (!projectDoc.getValue("Customer").isNull()) {
								try {
									Document customerDoc = projectDoc.followLink("Customer", false);
									if (customerDoc != null) {
										customer = customerDoc.getDisplayName(false);
									}
								} catch (Exception ex) {

								}
							}
							String title = "";
							if (confirmationHeader.hasValue(
									"ConfirmationTitle") &&
									!confirmationHeader.getValue(
									"ConfirmationTitle").isNull()) {
								title = confirmationHeader.stringValue(
										"ConfirmationTitle");
							}
							String text = application.getCaption("Application", "Following confirmation has been included:") + "\n";
							text += application.getCaption(
									"Document", "Project") + ": " +
									projectDoc.getDisplayName(false) + "\n";
							text += application.getCaption("Document", "InnerOrderId") + ": " + innerOrder + "\n";
							text += application.getCaption("Chart", "Customer") + ": " + customer + "\n";
							text += application.getCaption("Document", "ConfirmationTitle") + ": " + title + "\n";
							text += application.getCaption("Document", "OrderValue2") + ": EUR " + StringUtils.printPrecision(confirmationHeader.doubleValue("Amount"), 2) + "\n";
							text += "\n";
							text += application.getCaption(
									"Document", "Recipients") + ": " + "\n";
							for (Value recipientValue : recipients) {
								Document recipient = application.load(
										recipientValue.documentLinkValue());
								if (recipient != null && J.notNull(recipient.getValue("Email"))) {
									text += recipient.stringValue("Email") + "\n";
								}
							}
							DocumentLink confirmationLink = confirmationHeader.createDocumentLink();
							DocumentLink projectLink = projectDoc.createDocumentLink();
							// Each recipient gets an internal mail and, if they have an email
							// address, an additional external mail. Only the external send's
							// errors are logged.
							for (Value recipientValue : recipients) {
								DocumentLink recipient = recipientValue.documentLinkValue();
								PersistentMail mail = PersistentMail.createNew(application, (byte) 1, "DRAFTS");
								mail.setScheduled(application.getLocalTime().now());
								MailRecipient mailRecipientInt = new EntityBasedInternalRecipient(application.getClientId(), directoryService, application.getAccessManager(), recipient);
								mail.addRecipient(mailRecipientInt);
								mail.addReference(confirmationLink);
								mail.setSubject(subject);
								mail.setText(text);
								MemoryLog log = new MemoryLog(application);
								BsmMailer.getInstance().send(mail, log);
								PersistentMail mail2 = PersistentMail.createNew(application, (byte) 1, "DRAFTS");
								mail2.setScheduled(application.getLocalTime().now());
								Document recipientDoc = application.load(recipient);
								if (recipientDoc != null && J.notNull(recipientDoc.getValue("Email"))) {
									MailRecipient mailRecipientExt = new EntityBasedExternalRecipient(directoryService, application.getClientId(), recipient);
									mail2.addRecipient(mailRecipientExt);
									mail2.addReference(confirmationLink);
									mail2.addReference(projectLink);
									mail2.setSubject(subject);
									mail2.setText(text);
									MemoryLog log2 = new MemoryLog(application);
									BsmMailer.getInstance().send(mail2, log2);
									if (log2.hasErrors()) {
										application.log(log2.toString(application));
									}
								}
							}
						}
					}
				}

                ProjectActivity custumerConsent = ProjectActivity.CUSTOMER_CONSENT;
                ValueList activities = application.getCollectionManager().getCollection(
                        "Activity");
                // When the customer-consent activity exists, a passive project is moved to that
                // state, and probability is set to 100 even if the state change fails.
                if (activities.contains(new Value(custumerConsent.getName()))) {
                    ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.
                            getComponentOfType(ProjectWorkflowConfig.class);
                    Collection passiveStates = projectWorkflowConfig.getPassiveStates();
                    Value active = new Value(ProjectActivity.PASSIVE.getName());
                    if (!projectDoc.getValue("Active").isNull()) {
                        active = projectDoc.getValue("Active");
                    }
                    if (passiveStates.contains(new Value(active))) {
                        ProjectStateChangeReply pcr = ProjectUtils.changeState(projectDoc, custumerConsent,
                                custumerConsent.getName(), true, true, new Value((byte) 0));
                        if (!pcr.ok) {
                            colMessages.addAll(pcr.getLog());
                        }
                    }
                    projectDoc.setValue("Probability", 100d);
                    projectDoc.save(true, false);
                }
                
                boolean activate = false;
                Value prop = confirmationHeader.getProperty("ActivateProjectOnConfirmation");
                if (prop != null && !prop.isNull()) {
                    activate = prop.booleanValue();
                }
                
                // Activation runs only when the "ActivateProjectOnConfirmation" property is true.
                // Failed state changes are reported in the returned messages, not thrown.
                if (activate) {
                    Value active = new Value(ProjectActivity.PASSIVE.getName());
                    if (!projectDoc.getValue("Active").isNull()) {
                        active = projectDoc.getValue("Active");
                    }
                    if (!active.stringValue().equals(ProjectActivity.ACTIVE.toString())) {
                        ProjectStateChangeReply pcr = ProjectUtils.changeState(projectDoc, ProjectActivity.ACTIVE,
                                ProjectActivity.ACTIVE.getName(), true, true, new Value((byte) 0));
                        if (!pcr.ok) {
                            colMessages.addAll(pcr.getLog());
                        }
                        projectDoc.setValue("Probability", 100d);
                        projectDoc.save(true, false);
                    }
                }
            } catch (DatastoreException ex) {
				application.log(ex);
			} 
        }
		return colMessages;
	}

    public static void updateBudget(Document confirmationHeader) {
        Application application = confirmationHeader.getApplication();
        Value updateBudget = confirmationHeader.getProperty("UpdateBudget");
        // Only an explicit false on the "UpdateBudget" property skips the update; a missing or
        // null property means update.
        if (updateBudget != null && !updateBudget.isNull() && !updateBudget.booleanValue()) {
            return;
        }
        Query query = new Query();
        query.setAccessControl(false);
        query.setDocumentType("ConfirmationHeader");
        query.add("Project",
                "=", 
                confirmationHeader.getValue("Project"));
        query.add(billedExpression());
        CollectionDocument result = application.performQuery(query);

        // The sum covers every confirmation of the same project whose status is in billedStates,
        // not just this one. The query runs without access control, so confirmations the current
        // user cannot see are counted too.
        int confDocumentCount = result.getDocumentCount();
        double sum = 0;
        for (int i = 0; i < confDocumentCount; i++) {
            Document confDoc = result.getDocument(i);
            sum = sum + confDoc.doubleValue("Amount");
        }

        try {
            Document projectDoc = confirmationHeader.followLink("Project", false);
            Value typeCommisionFestpreis = projectDoc != null ? projectDoc.getProperty("FestpreisBudget") : null;
            // The budget is updated when the project exists and either it has no "FestpreisBudget"
            // property, that property is false, or its "TypeCommision" equals "Festpreis". With
            // the property set, only "Festpreis" projects get their budget overwritten from
            // confirmations.
            if (projectDoc != null &&
                    (typeCommisionFestpreis == null || !typeCommisionFestpreis.booleanValue()
                    || ((projectDoc.getValue("TypeCommision") != null)
                    && projectDoc.getValue("TypeCommision").equals(new Value("Festpreis")))
                    ))
            {
                // With no billed confirmation the budget is reset with the typed empty value
                // rather than set to 0.0, so a project with no billed confirmations keeps no stale
                // total.
                if (confDocumentCount == 0) {
                    projectDoc.setValue("Budget", new Value((byte) 2));
                } else {
                    projectDoc.setValue("Budget", sum);
                }
                projectDoc.save(true);
            }
        } catch (AccessException ex) {
        } catch (ApplicationException ex) {
            application.log(ex);
        } catch (DatastoreException ex) {
            application.log(ex);
        }
    }

    public static void updateOrderData(Document confirmationHeader,
                                       boolean cancel) {
        Application application = confirmationHeader.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(
                Projectile.class);
        boolean updateOrderData = projectile.getSettings().getUpdateOrderDataIntoProject();
        if (updateOrderData) {
            try {
                Document projectDoc = confirmationHeader.followLink(
                        "Project", false);
                if (projectDoc != null) {
                    boolean changed = false;
                    // On cancel, order number and date are cleared with typed empty values.
                    // Otherwise only non-null values from the confirmation are copied.
                    if (!cancel) {
                        if (confirmationHeader.hasValue("OrderNumber") &&
                                !confirmationHeader.getValue("OrderNumber").
                                        isNull()) {
                            projectDoc.setValue("OrderNumber",
                                                confirmationHeader.getValue(
                                                        "OrderNumber"));
                            changed = true;
                        }
                        if (confirmationHeader.hasValue("OrderDate") &&
                                !confirmationHeader.getValue("OrderDate").
                                        isNull()) {
                            projectDoc.setValue("OrderDate",
                                                confirmationHeader.getValue(
                                                        "OrderDate"));
                            changed = true;
                        }
                    } else {
                        projectDoc.setValue("OrderNumber", new Value((byte) 0));
                        projectDoc.setValue("OrderDate", new Value((byte) 4));
                        changed = true;
                    }
                    if (changed) {
                        // Datastore actions are switched off for this save and then switched on
                        // unconditionally, even when save throws, not restored to their previous
                        // state.
                        projectDoc.getDatastore().activateActions(false);
                        try {
                            projectDoc.
                                    save(true);
                        } finally {
                            projectDoc.getDatastore().activateActions(true);
                        }
                    }
                }
            } catch (AccessException ex) {
            } catch (ApplicationException ex) {
                application.log(ex);
            } catch (DatastoreException ex) {
                application.log(ex);
            }
        }
    }

    /**
     * This list is mutable and public. Changes affect isBilledState, billedExpression and
     * updateBudget for the whole application.
     */
    public static List<String> billedStates = new ArrayList<>();

    static {
        billedStates.add(ConfirmationStatus.BILLED.getName());
        billedStates.add(ConfirmationStatus.SIGNED.getName());
    }
}
