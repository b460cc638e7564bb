package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.flyer2.LockException;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.openoffice.gui.TemplateDesigning;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.util.CreditNoteHeaderUtils;
import de.norvovex.project.printing.CreditPrintOut;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Dispatches credit note header actions by their action command; every branch works on the
 * document shown in the view that fired the event.
 */
public class FrontendListener_CreditNoteHeader implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		
		View view = (View) e.getSource();
		Application application = view.getApplication();
		Document creditNoteHeader = view.getDocument();
		
		//determine credit status
		String creditStatus = InvoiceStatus.NO_INVOICE.toString();
		if ( !creditNoteHeader.getValue( "CreditStatus" ).isNull() ) {
			creditStatus = creditNoteHeader.stringValue( "CreditStatus" );
		}
		
		String actionCommand = e.getActionCommand();
		
		if ( actionCommand.equals("AfterViewCreation") || actionCommand.equals("AfterTabChange")
						|| actionCommand.equals("OnConfirm_Offer") || actionCommand.equals("OnConfirm_Project") ) {
			
			if ( actionCommand.equals("OnConfirm_Offer") ) {
				if ( !creditNoteHeader.hasValue("ConfirmationHeader") ) {
				}
			}
			
			view.redisplay();
			
		} else if ( actionCommand.equals("IncludeCreditNote") ) {
		
			// Every state-changing branch first requires the header to be saved, so status changes
			// are never mixed with pending edits.
			if ( !isSaved(creditNoteHeader, view, application) ) {
				return;
			}
			
			//check if already included
			if ( creditStatus.equals(InvoiceStatus.BILLED.toString()) ) {
				String msg = application.getCaption( "Warning", "Credit note has already been included" );
				view.showDialog( new ViewDialog( (byte) 1, msg, null ) );
				return;
			}
			
			if ( creditStatus.equals(InvoiceStatus.CANCELLED.toString()) ) {
				String msg = application.getCaption( "Warning", "Credit note has already been cancelled" );
				view.showDialog( new ViewDialog( (byte) 1, msg, null ) );
				return;
			}
			
			//include
			try {
				//calculate description on inclusion
				CreditNoteHeaderUtils.setDescriptionOnInclusion( creditNoteHeader, false );
				
				//set status
				creditNoteHeader.setValue( "CreditStatus", new Value(InvoiceStatus.BILLED.toString()) );
				
				// The status is saved before rightsChanged so that rights are recomputed against
				// the new BILLED state.
				creditNoteHeader.save( true );
				creditNoteHeader.rightsChanged();
				
			} catch ( DatastoreException ex ) {
				application.log( ex );
			}
			
			// Lines only get rights refreshed when the view holds a non-empty edit list under
			// CreditNoteLines; any other layout skips this step silently.
			boolean skipPositions = false;
			if ( view != null ) {
				ViewComponent c;
				c = view.get( "CreditNoteLines" );
				if ( c == null ) {
					skipPositions = true;
				} else {
					if ( c instanceof ParentComponent ) {
						View subView = ((ParentComponent)c).getSubView();
						if ( !(subView instanceof EditListView) ) {
							skipPositions = true;
						} else {
							EditListView listView = (EditListView) subView;
							if ( listView.size() < 1 ) {
								skipPositions = true;
							}
							
							//set all rights changed individually
							if ( !skipPositions ) {
								// One failing line is logged and the loop continues, so the
								// remaining lines still get their rights refreshed.
								for (int i=0; i<listView.size(); i++) {
									try {
										Document line = ((EditListView)subView).getDocument( i );
										
										line.rightsChanged();
										
									} catch ( DatastoreException ex ) {
										application.log( ex );
									} catch ( AccessException ex ) {
										application.log( ex );
									}
								}
								
							}
						}
						
					}
				}
				
			}
			
		} else if ( actionCommand.equals("CancelCreditNote") ) {
			
			if ( !isSaved(creditNoteHeader, view, application) ) {
				return;
			}
			
			//check if included
			if ( creditStatus.equals(InvoiceStatus.NO_INVOICE.toString()) ) {
				String msg = application.getCaption( "Warning", "Only billed credit notes may be cancelled" );
				view.showDialog( new ViewDialog( (byte) 1, msg, null ) );
				return;
			}
			
			//check if already cancelled
			if ( creditStatus.equals(InvoiceStatus.CANCELLED.toString()) ) {
				String msg = application.getCaption( "Warning", "Credit note has already been cancelled" );
				view.showDialog( new ViewDialog( (byte) 1, msg, null ) );
				return;
			}
			
			//cancel
			try {
				//set cancelled
				creditNoteHeader.setValue( "CreditStatus", new Value(InvoiceStatus.CANCELLED.toString()) );
				
				creditNoteHeader.save( true );
				creditNoteHeader.rightsChanged();
				
			} catch ( DatastoreException ex ) {
				application.log( ex );
			}
			
		} else if ( actionCommand.equals("NewFromCancelledCredit") ) {
		
			// A copy can be made only from a cancelled credit note; for any other status this
			// command does nothing.
			if ( creditStatus.equals(InvoiceStatus.CANCELLED.toString()) ) {
				if ( !isSaved(creditNoteHeader, view, application) ) {
					return;
				}
				
				Document newCredit = application.createDocument( "CreditNoteHeader" );
				try {
					
					Value autoNumber = newCredit.getProperty( "Description", "AutoNumber" );
					Value autoNumberOnInclude = newCredit.getProperty( "Description", "AutoNumberOnInclude" );
					
					// The old description is copied only when numbering is not deferred to
					// inclusion, and then it is replaced by a fresh auto number if one is
					// configured.
					if ( autoNumberOnInclude == null || !autoNumberOnInclude.booleanValue() ) {
						newCredit.setValue( "Description", creditNoteHeader.getValue("Description") );
					}
					if ( autoNumber != null ) {
						if ( autoNumberOnInclude == null || !autoNumberOnInclude.booleanValue() ) {
							newCredit.autoNumber( "Description" );
						}
					}
					
					newCredit.setValue( "Project", creditNoteHeader.getValue("Project") );
					
					newCredit.setValue( "DateBegin", creditNoteHeader.getValue("DateBegin") );
					newCredit.setValue( "DateEnd", creditNoteHeader.getValue("DateEnd") );
					
					newCredit.setValue( "CreditAmount", creditNoteHeader.getValue("CreditAmount") );
					if ( creditNoteHeader.hasValue("CreditAmount2") ) {
						newCredit.setValue( "CreditAmount2", creditNoteHeader.getValue("CreditAmount2") );
					}
					newCredit.setValue( "ValueAddedTax", creditNoteHeader.getValue("ValueAddedTax") );
					
					newCredit.setValue( "CreditTotal", creditNoteHeader.getValue("CreditTotal") );
					if ( creditNoteHeader.hasValue("CreditTotal2") ) {
						newCredit.setValue( "CreditTotal2", creditNoteHeader.getValue("CreditTotal2") );
					}
					
					newCredit.setValue( "Offer", creditNoteHeader.getValue("Offer") );
					newCredit.setValue( "Employee", creditNoteHeader.getValue("Employee") );
					
					newCredit.setValue( "CreditDate", creditNoteHeader.getValue("CreditDate") );
					
					newCredit.setValue( "Rate", creditNoteHeader.getValue("Rate") );
					
					newCredit.setValue( "Note", creditNoteHeader.getValue("Note") );
					
					// The copy keeps a link back to the cancelled header it was made from.
					newCredit.setValue( "OriginalCredit", new Value(new DocumentLink(creditNoteHeader)) );
					
					newCredit.setValue( "OriginalInvoice", creditNoteHeader.getValue("OriginalInvoice") );
					
					// The new header is saved before its lines are created, so each line can link
					// to a stored header.
					newCredit.save( true );
					
				} catch ( DataNotFoundException ex ) {
				} catch ( DatastoreException ex ) {
					application.log( ex );
				}
				
				//copy credit lines and set values in credit header
				ValueList creditLines = creditNoteHeader.collectionValue( "CreditNoteLines" );
				// The total is summed from each line's AmountExternal rounded to 2 places, for
				// example 10.005 and 5.004 give 10.01 plus 5.0, which is 15.01.
				double invoiceLineSum = 0;
				for (int i=0; i<creditLines.size(); i++) {
					Document newCreditLine = application.createDocument( "CreditNotesLine" );
					Value oldLineKey = new Value(creditLines.get(i).documentLinkValue()); 
					DocumentLink link = oldLineKey.documentLinkValue();
					// Access control is turned off on the link so old lines can be read even where
					// the user lacks rights to them; a line that still cannot be read is skipped.
					link.setAccessControl( false );
					Document oldLineDoc = null;
					try {
						oldLineDoc = application.getDocument( link );
					} catch ( DatastoreException ex ) {
						application.log( ex );
					} catch ( AccessException ex ) {
						application.log( ex );
					}
					
					if ( oldLineDoc != null ) {
						newCreditLine.setValue( "Credit", new Value(new DocumentLink(newCredit)) );
						newCreditLine.setValue( "Description", new Value(oldLineDoc.getValue("Description")) );
						newCreditLine.setValue( "AmountExternal", new Value(oldLineDoc.getValue("AmountExternal")) );
						// The check is made on the new line, not the old one, so AmountExternal2
						// is copied only when the CreditNotesLine type defines that field.
						if ( newCreditLine.hasValue("AmountExternal2") ) {
							newCreditLine.setValue( "AmountExternal2", new Value(oldLineDoc.getValue("AmountExternal2")) );
						}
						newCreditLine.setValue( "Hours", new Value(oldLineDoc.getValue("Hours")) );
						newCreditLine.setValue( "AmountInternal", new Value(oldLineDoc.getValue("AmountInternal")) );
						newCreditLine.setValue( "Cost", new Value(oldLineDoc.getValue("Cost")) );
						newCreditLine.setValue( "Note", new Value(oldLineDoc.getValue("Note")) );
						if ( oldLineDoc.hasValue("CostCenter") ) {
							newCreditLine.setValue( "CostCenter", new Value(oldLineDoc.getValue("CostCenter")) );
						}
						
						double amount = oldLineDoc.doubleValue( "AmountExternal" );
						Value amountRounded = new Value( amount );
						amountRounded.round( 2 );
						// Only lines that were read are counted, so skipped lines do not add to
						// the new CreditAmount.
						invoiceLineSum += amountRounded.doubleValue();
						
						if ( oldLineDoc.getValue("Source").documentLinkValue() != null ) {
							newCreditLine.setValue( "Source", new Value(oldLineDoc.getValue("Source")) );
						}
						
						try {
							newCreditLine.save( true );
							// The link is added to the header only after the line is saved; a line
							// whose save fails is left out of the collection.
							newCredit.collectionValue( "CreditNoteLines" ).add( new Value(new DocumentLink(newCreditLine)) );
						} catch ( DataNotFoundException ex ) {
						} catch ( DatastoreException ex ) {
							application.log( ex );
						}
					}
				}
				
				//save credit total
				try {
					// The copied CreditAmount is overwritten by the sum of the copied lines and
					// saved a second time.
					newCredit.setValue( "CreditAmount", invoiceLineSum );
					newCredit.save( true );
				} catch ( DataNotFoundException ex ) {
				} catch ( DatastoreException ex ) {
					application.log( ex );
				}
				
				//show new credit note
				application.showDocument( newCredit );
				
			}
				
		} else if ( actionCommand.equals("DeleteCreditNote") &&
				creditStatus.equals(InvoiceStatus.BILLED.toString()) ) {
			
			if ( !isSaved(creditNoteHeader, view, application) ) {
				return;
			}
			
			String message = application.getCaption( "Warning", "Only cancelled credit notes may be deleted" );
			message += ". " + application.getCaption( "Warning", "Cancel this credit note first" );
			view.showDialog( new ViewDialog( (byte) 1, message, null ) );
			
		} else if ( actionCommand.equals("DeleteCreditNote") &&
								( creditStatus.equals(InvoiceStatus.CANCELLED.toString())
								|| InvoiceStatus.isIncludeable(creditStatus) ) ) {
			
			if ( !isSaved(creditNoteHeader, view, application) ) {
				return;
			}
			
			// Deletion is confirmed through a yes/no dialog whose yes answer comes back as the
			// DeleteCreditNoteYes command.
			ViewDialog dialog = new ViewDialog( (byte) 4,
								application.getCaption( "Application", "Really delete the credit note" ),
								"actionEvent:DeleteCreditNote", ViewDialog.yesNoOptions(), ViewDialog.yesNoCaptions(application) );
			view.showDialog( dialog );
			
		} else if ( actionCommand.equals("DeleteCreditNoteYes") ) {
			
			if ( !isSaved(creditNoteHeader, view, application) ) {
				return;
			}
			
			Value oldStatus = new Value( creditNoteHeader.getValue( "CreditStatus" ) );
			try {
				//set status
				creditNoteHeader.setValue( "CreditStatus", new Value(InvoiceStatus.NO_INVOICE.toString()) );
				
				creditNoteHeader.save( true );
				creditNoteHeader.rightsChanged();
				// The header is marked unchanged and the unsaved-data warning is switched off, so
				// closing the view after deletion does not prompt the user to save.
				creditNoteHeader.setUnchanged();
				
				view.setWarnUnsavedData( false );
				
				creditNoteHeader.delete( true, true, ArchiveManagerContainer.DEFAULT );
				
				application.close( view );
				
			} catch ( DatastoreException ex ) {
				application.log( ex );
			} catch ( AccessException ex ) {
				application.log( ex );
				creditNoteHeader.setValue( "CreditStatus", oldStatus );
				try {
					creditNoteHeader.save( true );
					creditNoteHeader.rightsChanged();
				} catch ( Exception sx ) {
					application.log( sx );
				}
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "Warning", "Credit note could not be deleted" ), null ) );
			}
		
		} else if (actionCommand.equals("PrintCreditHeader")) {
		
			Document document = view.getDocument();

			if ( !isSaved(document, view, application) ) {
				return;
			}
			
			// get Projectile component
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			
			// get printing settings
			PrintingSettings settings = projectile.getPrintingSettings();
			PrintAction printAction = new PrintAction(
					view, application, projectile, settings, document, actionCommand);
			
			// define the template user actions
			boolean enableOpenOffice = settings.getEnableOpenOffice();
			// With OpenOffice disabled the list stays empty and printing runs with a null
			// template.
			List<File> templates = Collections.emptyList();
			if(enableOpenOffice) {
				String templateName = settings.getOOCreditHeaderTemplate();
				File templateDirectory = new File(Fullname.fullname(settings.getOOTemplateDir()));
				templates = PrintOutUtils.findTemplates(templateDirectory, templateName, document);
			}
			
			// allow selection of multiple templates
			if(templates.size() > 1) {
				PrintOutUtils.selectOfficeTemplate(view, templates, printAction);
			}
			// user has no choice then perform action
			else {
				File officeTemplate = null;
				if(templates.size() > 0)
					officeTemplate = templates.iterator().next();
				printAction.call(officeTemplate);
			}
		} else if (actionCommand.equals("PrintGroupingDialog")) {
			
			Document document = view.getDocument();
			PrintOutUtils.showGroupingSelection(document, view, false, null);

		} else if (actionCommand.equals("DesignTemplate")) {
			// get Projectile component
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			
			// get printing settings
			PrintingSettings settings = projectile.getPrintingSettings();

			// The template path is built from the configured directory and the credit header
			// template name, whether or not that file exists.
			File sourceFile = new File(Fullname.fullname(
					settings.getOOTemplateDir() + "/" + settings.getOOCreditHeaderTemplate()));
			
			application.show(new TemplateDesigning(application, view,
				"actionEvent:PrintCreditHeader", sourceFile, null, settings.getOOCreditHeaderTemplate()));
		}
	}
	
	/**
	 * Check if the document is saved
	 * @param document document that we want to check
	 * @param view view of the document
	 * @param application reference to the application
	 * @return true if saved false otherwise
	 */
	protected boolean isSaved(Document document, View view, Application application) { 
		// A document counts as saved only when its state equals 1; in every other state a warning
		// is shown and false is returned.
		boolean isSaved = document.getState() == 1;
		if ( !isSaved ) {
			String message = application.getCaption(
					"System", "Please save the Document before performing Actions with it");
			view.showDialog( new ViewDialog( (byte) 1, message, null ) );
		}
		return isSaved;
	}
	
	/**
	 * Print action defines the full print behavior and can
	 * be executed if templates are selected via template selector
	 * @see CreditPrintOut#printCreditImpl(PrintingSettings,
	 *      Document, File, String)
	 */
	class PrintAction implements TemplateSelectedCallback {
		
		private View view;
		private Application application;
		private Projectile projectile;
		private PrintingSettings settings;
		private Document document;
		private String actionCommand;
		
		public PrintAction(View view, Application application, Projectile projectile, PrintingSettings settings,
				Document document, String actionCommand) {
			this.view = view;
			this.application = application;
			this.projectile = projectile;
			this.settings = settings;
			this.document = document;
			this.actionCommand = actionCommand;
		}

		@Override
		public void call(File selectedTemplate) throws LockException {
			// Credit headers are always printed with "No grouping", whatever the view or action
			// command.
			CreditPrintOut.printCreditImpl(settings, document, selectedTemplate, "No grouping");
		}
	}
	
	/**
	 * Design action defines the full design behavior
	 */
	class DesignAction implements TemplateSelectedCallback {
		
		private Application application;
		private View view;
		private TemplateSelectedCallback printAction;
		private String baseTemplateName;

		public DesignAction(Application application, View view, TemplateSelectedCallback printAction, String baseTemplateName) {
			this.application = application;
			this.view = view;
			this.printAction = printAction;
			this.baseTemplateName = baseTemplateName;
		}

		@Override
		public void call(File selectedTemplate) throws Exception {
			String printActionName = "PrintCreditHeader";
			application.show(new TemplateDesigning(application, view,
					"actionEvent:" + printActionName,
					selectedTemplate, printAction, baseTemplateName));
		}
	}
}
