package de.norvovex.views;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.flyer2.LockException;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.gui5.migration.Migration;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.openoffice.gui.TemplateDesigning;
import com.infodesire.v20.openoffice.gui.TemplateSelectedCallback;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.file.EasyFile;
import com.infodesire.v20.util.poi.XlsTemplate;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.AbstractAfterWorkflowStart;

import de.norvovex.modules.billex.BillexUtils;
import de.norvovex.modules.export.ExportContext;
import de.norvovex.modules.groupingPositions.GroupingPositionsUtils;
import de.norvovex.modules.hoai.HOAIProjectUtils;
import de.norvovex.modules.mailmerge.MailMerge_Offer;
import de.norvovex.modules.projectBaseline.Baseline;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.util.BillingUtils;
import de.norvovex.pmkernel.util.ConfirmationUtils;
import de.norvovex.pmkernel.util.OfferAllIncludeablesDialog;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.InvoiceHeader;
import de.norvovex.project.OfferHeader;
import de.norvovex.project.Project;
import de.norvovex.project.printing.OfferPrintOut;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.project.printing.PrintingContext;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.SystemDocument;
import de.norvovex.templates.application.BackendListener_ConfirmationHeader;
import de.norvovex.util.IncludeProcessesView;
import de.norvovex.views.offer.PrintOffer_IHF;
import de.norvovex.views.offer.PrintOffer_OEW;
import de.norvovex.views.project.ChangeStateDialog;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.WorkflowConfigVerifierImpl;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listener for actions on offer header views. Print actions are routed here; any other command is
 * handed to the default listener, which dispatches by action name.
 */
public class FrontendListener_OfferHeader extends DefaultViewActionListener {

	@Override
	public void actionPerformed( ActionEvent ae ) throws Exception {

		String actionCommand = ae.getActionCommand();
		// Only commands that OfferPrintOut recognises as print actions are handled here; the event
		// source is then expected to be a View.
		if ( OfferPrintOut.isPrintOfferAction( actionCommand ) ) {

			View view = (View) ae.getSource();
			printOffer( view, actionCommand );

		} else {

			super.actionPerformed( ae );

		}

	}

	/**
	 * Prints the offer for a print menu action. Nothing happens unless the view is saved. The
	 * checks for responsible employees and payment plans apply only to "Print1509". With
	 * OpenOffice disabled, or with no template found, printing runs directly with a null template.
	 */
	private void printOffer( View view, String actionCommand ) throws LockException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document document = view.getDocument();

			// allow for forced migration of figures
			if ( document.getProperty( "Action_ForceRecalculateFigures" ) != null ) {
				Migration.recalculateFigures( application, document, true );
			}

			// "Print1509" refuses to print when both employee fields exist but either is empty,
			// and when OfferPrintOut.checkPaymentPlans fails. Both checks return before any file
			// is written.
			if ( actionCommand.equals( "Print1509" ) ) {
				if ( document.hasValue( "ResponsibleEmployee1" )
						&& document.hasValue( "ResponsibleEmployee2" )
						&& ( document.getValue( "ResponsibleEmployee1" ).isNull() || document.getValue( "ResponsibleEmployee2" ).isNull() ) ) {

					view.showDialog( new ViewDialog( (byte) 1,
							application.getCaption( "System", "Both responsible employees have to be set" ), null ) );

					return;
				}

				if ( !OfferPrintOut.checkPaymentPlans( document ) ) {

					view.showDialog( new ViewDialog( (byte) 1,
							application.getCaption( "System", "Fix price projects require payment plans" ), null ) );

					return;
				}
			}

			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			PrintingSettings settings = projectile.getPrintingSettings();

			// if OpenOffice is enabled, the office template has to be selected
			// first
			PrintAction printAction = new PrintAction( view, application, projectile, settings, document, actionCommand );
			// The template list stays empty when OpenOffice is disabled, so the else branch below
			// then prints with a null template.
			boolean enableOpenOffice = settings.getEnableOpenOffice();
			List<File> offerTemplates = Collections.emptyList();
			if ( enableOpenOffice ) {
				String offerTemplateName = settings.getOOOfferTemplate();
				offerTemplates = PrintOutUtils.findTemplates(
						new File( Fullname.fullname( settings.getOOTemplateDir() ) ), offerTemplateName, document );
			}

			// if more templates are available, user has to select the
			// one which shall be used
			if ( offerTemplates.size() > 1 ) {
				// The selection dialog calls printAction later, once a template is picked, so
				// nothing is printed in this call.
				PrintOutUtils.selectOfficeTemplate( view, offerTemplates, printAction );
			} else {
				File officeTemplate = null;
				// Exactly one template is used directly; with none, officeTemplate stays null.
				if ( offerTemplates.size() > 0 ) {
					officeTemplate = offerTemplates.iterator().next();
				}
				printAction.call( officeTemplate );
			}
		}
	}

	/**
	 * The real menu action for printing an offer which is called after a
	 * template has been selected.
	 * 
	 * @param view The current view where the action is performed.
	 * @param application The view's application component.
	 * @param projectile The projectile component.
	 * @param settings The settings for printing managed by the projectile
	 *            component.
	 * @param offerHeader The offer header which has to be printed
	 * @param actionCommand The menu action which has been used to create the
	 *            offer printing.
	 * @param officeTemplate A template file to be used if OpenOffice is
	 *            employed. Set to <i>null</i> if not used.
	 * @throws LockException
	 */
	private void printOfferImpl( View view, Application application, Projectile projectile,
			PrintingSettings settings, Document offerHeader, String actionCommand, File officeTemplate )
			throws LockException {

		// Builds the output file name in the invoice directory from the display option and the
		// action command, runs the print variant picked by the command, and then links and shows
		// the result unless printing was queued.
		SystemDocument system = projectile.getSystemDocument();
		String invoicePath = projectile.getInvoicePath();
		String fileServlet = FileUtils.getUrlBase( application, true );
		// The invoice directory is created up front so the output file can be written. mkdirs is
		// harmless when the directory already exists.
		new File( invoicePath ).mkdirs();
		String name = offerHeader.stringValue( "Offer" );
		name = StringUtils.purifyFileName( name );

		String printFileName = invoicePath;

		// we have to built the output file name
		if ( system.getDisplayOption().equals( "RTF" ) ) {

			if ( actionCommand.equals( "Print174" ) ) {

				printFileName += File.separator + name + "_Angebot.rtf";

			} else if ( actionCommand.equals( "Print1063" ) ) {

				printFileName += File.separator + "Offerte_" + name + ".rtf";

			} else if ( actionCommand.equals( "Print1142" ) ) {

				// "Print1142" names the file after the project number when the project has one,
				// otherwise after the offer.
				OfferHeader offerUtil = new OfferHeader( offerHeader );
				Document project = offerUtil.getProjectDocument();
				if ( project != null && !project.getValue( "Number" ).isNull() ) {
					name = project.stringValue( "Number" );
				}
				String pfn = "Angebot_" + name + ".rtf";
				// fsn is computed but only pfn is used for the file name.
				String fsn = "Angebot_" + name + ".rtf";
				pfn = FileUtils.cleanFileName( pfn );
				fsn = FileUtils.cleanFileName( fsn );

				printFileName += File.separator + pfn;

			} else if ( actionCommand.equals( "Print1509" ) ) {

				// For "Print1509" the name comes from PrintOutUtils.getOutputName with the same
				// variant code 20 that is passed to print below.
				String temp = PrintOutUtils.getOutputName( offerHeader, (byte) 20 );
				printFileName += File.separator + temp + ".rtf";

			} else {

				String outputName = "Offer_" + name;
				String pattern = null;

				PrintingContext.Type type = PrintingContext.Type.Offer;

				// A configured file pattern is only honoured when OpenOffice is enabled.
				// Otherwise, or if the pattern is empty, the name stays "Offer_<name>".
				if ( settings.getEnableOpenOffice() ) {
					pattern = settings.getFilePatternOffer();
				}

				if ( StringUtils.isNotEmpty( pattern ) ) {
					PrintingContext context = new PrintingContext( application, type, offerHeader );

					outputName = PrintOutUtils.getFileName( pattern, context );
				}

				printFileName += File.separator + outputName + ".rtf";

			}

		} else {
			printFileName += File.separator + "Offer_" + name + ".html";
		}

		EasyFile printFile = new EasyFile( new File( printFileName ) );
		// resultFile starts as the planned file, so an action command with no print branch below
		// still links that file.
		EasyFile resultFile = printFile;
		// Passed to the print routines as an out-parameter. When they set it to true the print was
		// queued, and the result is not shown.
		Value queueMode = new Value( false );

		// Each branch passes a byte that selects the print variant inside OfferPrintOut. Codes are
		// shared with other callers, such as 20 for "Print1509" and 22 or 25 for the grouping
		// dialogs.
		if ( actionCommand.equals( "Print" ) ) {

			Document config = projectile.getCustomization( "Projectile" );
			boolean useOpenOffice = settings.getEnableOpenOffice();

			// The ICD print path is only taken without OpenOffice and when the "Projectile"
			// customization sets PrintICD to true.
			if ( !useOpenOffice && ( config != null && config.hasValue( "PrintICD" ) && config.booleanValue( "PrintICD" ) ) ) {

				// Most branches pass a download URL built from the file servlet plus
				// "?f=$invoices/…". Only some of them append the offer name.
				resultFile = OfferPrintOut.printICD( printFile, view.getDocument(), fileServlet
						+ "?f=" + "$invoices/Offer_" + name, queueMode );

			} else {

				resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
						+ "?f=" + "$invoices/Offer_" + name, (byte) 0, officeTemplate,
						queueMode );

			}

		} else if ( actionCommand.equals( "PrintMZ" ) ) {

			resultFile = OfferPrintOut.printMZ( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/Offer_" + name );

		} else if ( actionCommand.equals( "Print957" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 6, officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print766" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 7,
					officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print843" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 8, officeTemplate,
					queueMode );

		} else if ( actionCommand.equals( "Print27" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 9, officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print1104" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 11,
					officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print174" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 13, officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print1063" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 14, officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print1104NoLogo" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 12,
					officeTemplate, queueMode );

		} else if ( actionCommand.equals( "PrintNoLogo" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 23,
					officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print1097" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 10, officeTemplate,
					queueMode );

		} else if ( actionCommand.equals( "Print1142" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 15,
					officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print595" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/Offer_" + name, (byte) 1, officeTemplate,
					queueMode );

		} else if ( actionCommand.equals( "Print1134" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 16, officeTemplate,
					queueMode );

		} else if ( actionCommand.equals( "Print1134Sum" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 17, officeTemplate,
					queueMode );

		} else if ( actionCommand.equals( "Print1192" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 18, officeTemplate,
					queueMode );

		} else if ( actionCommand.equals( "Print1510" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 19,
					officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print1509" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 20,
					officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print1710" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 21,
					officeTemplate, queueMode );

		} else if ( actionCommand.equals( "Print1453" ) ) {

			resultFile = OfferPrintOut.print( printFile, view.getDocument(), fileServlet
					+ "?f=" + "$invoices/offer", (byte) 24,
					officeTemplate, queueMode );

		}

		// When queueMode was set by a print routine, the file is produced later, so there is
		// nothing to link or display yet.
		if ( !queueMode.booleanValue() ) {
			PrintOutUtils.linkAndDisplayResult( application, settings, resultFile, offerHeader );
		}
	}

	/**
	 * Opens a dialog to edit the offer's probability. The value is clamped to 0..100 before it is
	 * saved; for example, an input of 120 is stored as 100 and -5 as 0.
	 */
	private void changeProbability( Document offerHeader ) {

		Application application = offerHeader.getApplication();

		Document dialogData = new Document( application );
		try {
			// DuplicateValueException cannot be expected on a freshly created dialog document, so
			// it is ignored.
			dialogData.addValue( "Probability", offerHeader.get( "Probability" ), false );
		} catch ( DuplicateValueException ex ) {
		}

		// Saves the clamped probability on OK. The message goes to the view that is current after
		// the dialog closes, so the dialog is closed before it is shown.
		class ProbabilityListener implements ExtendedActionListener {

			private Document offerHeader;

			public ProbabilityListener( Document offerHeader ) {
				this.offerHeader = offerHeader;
			}

			@Override
			public void actionPerformed( ActionEvent ae ) throws Exception {
				View view = (View) ae.getSource();

				Application application = view.getApplication();

				if ( ae.getActionCommand().equals( "OK" ) ) {

					Document dialogData = view.getDocument();

					double probability = dialogData.doubleValue( "Probability" );

					if ( probability < 0 )
						probability = 0;
					else if ( probability > 100 )
						probability = 100;

					offerHeader.setValue( "Probability", probability );

					offerHeader.save( true );

					application.close( view );

					application.getCurrentView()
							.showMessage(
									application.getCaption( "Document", "Probability" )
											+ " = "
											+ probability + "%" );

				} else {

					application.close( view );

				}
			}

		}
		application.show( new SimpleInputDialog( application.getCaption( "Document", "Probability" ),
				dialogData, new ProbabilityListener( offerHeader ) ) );
	}

	/**
	 * Switches the linked project to the activity named by state. This does nothing if the offer
	 * has no project or the project cannot be loaded; load errors go to handleException.
	 */
	private void setProjectState( Document offerHeader, Value state, View view )
			throws ApplicationException {

		Application application = offerHeader.getApplication();

		// get linked project

		Document project = null;

		try {
			if ( !offerHeader.get( "Project" ).isNull() ) {

				DocumentLink link = offerHeader.documentLinkValue( "Project" );

				// Access control is switched off on the link so the project can be loaded even
				// when the user cannot access it directly.
				link.setAccessControl( false );

				project = application.getDocument( link, true );
			}
		} catch ( AccessException ex ) {
			application.handleException( ex );
		} catch ( DataNotFoundException ex ) {
			application.handleException( ex );
		}

		if ( project != null ) {

			ProjectUtils.changeState( project, ProjectActivity.forName( state.stringValue() ), view );
		}
	}

	/**
	 * Starts the offer confirmation workflow for a saved "OfferHeader". APPLIED_FOR only informs
	 * the user and runs the follow-up. APPROVED runs the follow-up without a workflow. Any other
	 * status starts the workflow, and the follow-up runs only once the workflow reports that it
	 * has started.
	 */
	private void startOfferWorkflow( Document offerDoc, View view, boolean useSpecialAGB ) {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();

			Map<String, Object> args = new HashMap<>();

			if ( offerDoc.getType().equals( "OfferHeader" ) ) {

				// somebody has forgotten to set the responsible employees -
				// sorry, you can't continue
				if ( offerDoc.hasValue( "ResponsibleEmployee1" )
						&& offerDoc.hasValue( "ResponsibleEmployee2" )
						&& ( offerDoc.getValue( "ResponsibleEmployee1" ).isNull() || offerDoc.getValue(
								"ResponsibleEmployee2" ).isNull() ) ) {

					view.showDialog( new ViewDialog( (byte) 1,
							application.getCaption( "System", "Both responsible employees have to be set" ),
							null ) );

					return; // no need to continue
				}

				args.put( "UseSpecialAGB", new Boolean( useSpecialAGB ) );
				args.put( "offer", offerDoc.createDocumentLink() );

				// we have to follow the offer status and make sure that we
				// don't start twice
				OfferStatus offerStatus = OfferStatus.NO_OFFER;
				// An empty or unknown status is treated as NO_OFFER. ClassNotFoundException from
				// forName is swallowed for the same reason.
				if ( !offerDoc.getValue( "OfferStatus" ).isNull() ) {
					try {
						offerStatus = OfferStatus.forName( offerDoc.stringValue( "OfferStatus" ) );
					} catch ( ClassNotFoundException ex ) {
					}
				}

				if ( offerStatus == OfferStatus.APPLIED_FOR ) {

					view.showInfo(
							application.getCaption( "Workflow", "Offer is in the process of being cleared" ) );

					afterWorkflowStart( application, offerDoc, offerStatus, false, view );

				} else if ( offerStatus != OfferStatus.APPROVED ) {

					// create workflow arguments, and start the workflow
					WorkflowStarting workflowStarting = (WorkflowStarting) application.getComponentOfType(
							WorkflowStarting.class );
					WorkflowConfigRealm workflowConfigRealm = (WorkflowConfigRealm) application.getComponentOfType(
							WorkflowConfigRealm.class );
					WorkflowConfigVerifier verifier = new WorkflowConfigVerifierImpl( offerDoc, args );
					WorkflowConfig workflowConfig = (WorkflowConfig) workflowConfigRealm.find( application.getClientId(),
							WorkflowConfigRealmType.WORKFLOW_CONFIG, ProjectileWorkflow.Type.OfferConfirmation.name(),
							verifier );
					// The status and view are stored on the callback and read back in wasStarted,
					// because the follow-up runs after the start has completed.
					AbstractAfterWorkflowStart afterStart = new AbstractAfterWorkflowStart( application, offerDoc ) {
						@Override
						public void wasStarted() {
							OfferStatus offerStatus = (OfferStatus) get( "offerStatus" );
							View view = (View) get( "view" );
							afterWorkflowStart( application, document, offerStatus, true, view );
						}
					};
					afterStart.set( "offerStatus", offerStatus );
					afterStart.set( "view", view );
					workflowStarting.startWorkflow( application, workflowConfig, args, afterStart );

				} else {
					afterWorkflowStart( application, offerDoc, offerStatus, false, view );
				}
			}
		}
	}

	/**
	 * Runs after a workflow start, or in place of one. For APPROVED and NO_OFFER without a started
	 * workflow, the offer is marked INCLUDED, saved, its line rights are refreshed and its views
	 * are reopened. In every such case the project moves to OFFER_CLEARING or OPEN unless the
	 * project is in a passive state.
	 */
	private void afterWorkflowStart( Application application, Document offerDoc,
			OfferStatus offerStatus, boolean workflowStarted, View view ) {

		// Any status other than APPROVED or NO_OFFER only shows the "already cleared" note. This
		// includes APPLIED_FOR and a freshly started workflow.
		if ( offerStatus != OfferStatus.APPROVED && offerStatus != OfferStatus.NO_OFFER ) {
			view.showInfo(
					application.getCaption( "Workflow", "Offer has already been cleared" ) );
		} else {
			if ( !workflowStarted ) {

				offerDoc.setValue( "OfferStatus", OfferStatus.INCLUDED.getName() );

				try {

					offerDoc.save( true );
					// Rights depend on the status, so they are recomputed after saving the new
					// INCLUDED status, both for the header and for each offer line.
					offerDoc.rightsChanged();

					ValueList offerLines = offerDoc.collectionValue( "OfferLines" );
					for ( int d = 0; d < offerLines.size(); d++ ) {
						DocumentLink linkLine = offerLines.get( d ).documentLinkValue();
						linkLine.setAccessControl( false );

						Document lineDoc = application.getDocument( linkLine );
						if ( lineDoc != null ) {
							lineDoc.rightsChanged();
						}
					}

					// close all views on this document and show it again
					for ( View offerView : (Set<View>) application.getViewManager().getViewsForDocument( new DocumentLink( offerDoc ) ) ) {
						if ( offerView != null ) {
							application.close( offerView );
							application.show( offerDoc );
						}
					}
				} catch ( DatastoreException ex ) {
					application.log( ex );
				} catch ( ApplicationException ex ) {
					application.log( ex );
				} catch ( AccessException ex ) {
				}
			}

			// get linked project
			Document project = null;
			try {
				if ( !offerDoc.get( "Project" ).isNull() ) {

					DocumentLink link = offerDoc.documentLinkValue( "Project" );

					link.setAccessControl( false );

					project = application.getDocument( link, true );
				}
			} catch ( AccessException ex ) {
				application.handleException( ex );
			} catch ( DataNotFoundException ex ) {
				application.handleException( ex );
			}

			if ( project != null ) {

				ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(
						ProjectWorkflowConfig.class );
				Collection passiveStates = projectWorkflowConfig.getPassiveStates();

				Value active = project.getValue( "Active" );
				try {
					// The status is read again because it may have just been set to INCLUDED
					// above. Unknown names keep the previous value.
					offerStatus = OfferStatus.forName( offerDoc.stringValue( "OfferStatus" ) );
				} catch ( ClassNotFoundException ex ) {
				}

				if ( !passiveStates.contains( active ) ) {
					// An INCLUDED offer opens the project; any other status puts it into offer
					// clearing.
					if ( offerStatus != OfferStatus.INCLUDED ) {

						ProjectUtils.changeState( project, ProjectActivity.OFFER_CLEARING, view );

					} else {

						ProjectUtils.changeState( project, ProjectActivity.OPEN, view );

					}
				}
			}
		}
	}

	/**
	 * Starts the workflow. Special terms apply when the linked project's "SpecialAGB" field is
	 * true.
	 */
	public void includeOfferWorkflow( ActionEvent ae, View view ) {

		Document offerHeader = view.getDocument();

		OfferHeader offUtil = new OfferHeader( offerHeader );

		boolean useSpecialAGB = false;
		Document project = offUtil.getProjectDocument();
		if ( project != null && project.hasValue( "SpecialAGB" ) ) {

			useSpecialAGB = project.booleanValue( "SpecialAGB" );

		}

		startOfferWorkflow( offerHeader, view, useSpecialAGB );
	}

	/**
	 * Starts the workflow with special terms always enabled.
	 */
	public void startConfirmationOfferWorkflow( ActionEvent ae, View view ) {

		Document offerHeader = view.getDocument();

		startOfferWorkflow( offerHeader, view, true );
	}

	public void afterToolbarAction( ActionEvent ae, View view ) throws Exception {
	}

	public void afterTabChange( ActionEvent ae, View view ) throws Exception {
	}

	public void afterViewCreation( ActionEvent ae, View view ) {

		Document document = view.getDocument();

		Application application = view.getApplication();

		// allow for forced migration of figures
		if ( document.getProperty( "Action_ForceRecalculateFigures" ) != null ) {
			Migration.recalculateFigures( application, document, true );
		}

	}

	/**
	 * Before the view opens, refreshes derived list values. "OfferHeaderBilled" is true only if
	 * every line has a billing document whose invoice status is "Billed", and it is saved only
	 * when it changes. "InvoicesNetAmount" sums the amounts of billed invoices.
	 */
	public void beforeViewCreation( ActionEvent ae, View view ) {

		Document document = view.getDocument();

		Application application = view.getApplication();

		// calculate values for the offer header list
		if ( document.hasValue( "OfferHeaderBilled" )
				&& J.notNull( document.getValue( "OfferLines" ) ) ) {

			ValueList offerLines = document.collectionValue( "OfferLines" );

			Boolean isBilledOld = document.booleanValue( "OfferHeaderBilled" );

			Boolean isBilled = true;
			Document offerLineDoc = null;

			Document offerLineInvoice = null;

			// A line without a billing document makes the offer unbilled. A line whose invoice
			// line or invoice cannot be loaded leaves the flag unchanged; loading errors are
			// logged and the loop continues.
			for ( int i = 0; i < offerLines.size(); i++ ) {
				try {

					offerLineDoc = application.load( offerLines.get( i ).documentLinkValue() );

					if ( offerLineDoc != null && offerLineDoc.hasValue( "OfferBillingDocument" )
							&& J.notNull( offerLineDoc.getValue( "OfferBillingDocument" ) ) ) {
						Document invoiceLine = application.load( offerLineDoc.getValue( "OfferBillingDocument" ).documentLinkValue() );

						if ( invoiceLine != null ) {

							offerLineInvoice = application.load( invoiceLine.getValue( "Invoice" ).documentLinkValue() );

							if ( offerLineInvoice != null ) {

								String invoiceStatus = offerLineInvoice.stringValue( "InvoiceStatus" );

								if ( !invoiceStatus.equals( "Billed" ) ) {
									isBilled = false;
								}

							}
						}

					} else {
						isBilled = false;
					}

				} catch ( DataNotFoundException e ) {

					application.log( e );

				}

			}

			// Comparison of Boolean objects: the flag is written and saved whenever the autoboxed
			// values are not the same object.
			if ( isBilledOld != isBilled ) {
				try {
					document.setValue( "OfferHeaderBilled", isBilled.booleanValue() );
					document.save( true, false );
				} catch ( DatastoreException e ) {
					application.log( e );
				} catch ( ApplicationException e ) {
					application.log( e );
				}

			}
		}

		// calculate invoices net amount
		if ( document.hasValue( "Invoices" )
				&& document.hasValue( "InvoicesNetAmount" )
				&& J.notNull( document.getValue( "Invoices" ) ) ) {

			ValueList invoices = document.collectionValue( "Invoices" );

			// Only invoices with status "Billed" count, and their amounts are read as decimals. A
			// load error stops the sum at the invoices read so far. The sum is not saved here.
			double invoiceAmount = 0;

			Document invoice = null;
			try {
				for ( Value invoiceValue : invoices ) {
					invoice = application.load( invoiceValue.documentLinkValue() );
					String invoiceStatus = invoice.stringValue( "InvoiceStatus" );
					if ( invoiceStatus.equals( "Billed" ) ) {
						invoiceAmount = invoiceAmount + invoice.doubleValue( "InvoiceAmount" );
					}
				}
			} catch ( DataNotFoundException e ) {

				application.log( e );

			}

			document.setValue( "InvoicesNetAmount", invoiceAmount );
		}
	}

	/**
	 * Dialog to extend validity of offer
	 * 
	 * @param event
	 * @param view
	 */
	public void extendValidity( ActionEvent event, View view ) throws Exception {
		Document offerHeader = view.getDocument();

		changeValidity( offerHeader );

	}

	/**
	 * Dialog to change the partner
	 * 
	 * @param event
	 * @param view
	 */
	public void changePartner( ActionEvent event, View view ) throws Exception {
		Document offerHeader = view.getDocument();

		changePartner( offerHeader );

	}

	/**
	 * Dialog to change certain values of the offer
	 * 
	 * @param event
	 * @param view
	 */
	public void offerEditDialogue( ActionEvent event, View view ) throws Exception {
		Document offerHeader = view.getDocument();

		offerEditDialogue( offerHeader, view );

	}

	/**
	 * Set the offer status to accepted and update the rights of the offer and
	 * its positions
	 * 
	 * @param event
	 * @param view
	 */
	public void acceptOffer( ActionEvent event, View view ) throws Exception {
		Document offerDoc = view.getDocument();
		Application application = view.getApplication();
		offerDoc.setValue( "OfferStatus", OfferStatus.ACCEPTED.getName() );
		try {
			offerDoc.save( true );
			offerDoc.rightsChanged();

			BillingUtils.rightsChangePositions( view, "OfferLines" );

		} catch ( DatastoreException ex ) {
			application.log( ex );
		}
	}

	/**
	 * Opens a dialog to move ValidUntilDate. Only later dates are accepted, and open actions
	 * linked to the offer are moved by the same number of days. For example, moving from the 10th
	 * to the 17th shifts every unchecked action's date by 7 days.
	 */
	private void changeValidity( Document offerHeader ) {

		Application application = offerHeader.getApplication();

		Document dialogData = new Document( application );
		try {
			dialogData.addValue( "ValidUntilDate", offerHeader.get( "ValidUntilDate" ), false );
		} catch ( DuplicateValueException ex ) {
		}

		class ValidUntilDateListener implements ExtendedActionListener {

			private Document offerHeader;

			public ValidUntilDateListener( Document offerHeader ) {
				this.offerHeader = offerHeader;
			}

			@Override
			public void actionPerformed( ActionEvent ae ) throws Exception {
				View view = (View) ae.getSource();

				Application application = view.getApplication();

				if ( ae.getActionCommand().equals( "OK" ) ) {

					Document dialogData = view.getDocument();

					if ( !dialogData.getValue( "ValidUntilDate" ).isNull() ) {

						DateTime validUntilDate = dialogData.dateValue( "ValidUntilDate" );
						DateTime oldValidDate = offerHeader.dateValue( "ValidUntilDate" );
						long diff = oldValidDate.daysTill( validUntilDate );

						// A date on or before the current one (diff <= 0) is ignored, and the
						// dialog stays open.
						if ( diff > 0 ) {

							offerHeader.setValue( "ValidUntilDate", validUntilDate );

							offerHeader.save( true );

							application.close( view );

							application.getCurrentView()
									.showMessage(
											application.getCaption( "Document", "ValidUntilDate" )
													+ " = "
													+ validUntilDate.getDateString() );

							// move the dates of the open actions of this offer by
							// the same number of days
							DocumentTemplate actionTemplate = application.getTemplate( "Action" );
							// Actions are only shifted when the "Action" template has an
							// "OfferHeader" field. Only unchecked actions (Checked = 0) are moved.
							if ( actionTemplate.hasValue( "OfferHeader" ) ) {
								Query query = Query.create( false, "Action" );
								query.add( "OfferHeader", "=", new Value( offerHeader.createDocumentLink() ) );
								query.add( "Checked", "=", new Value( 0 ) );
								CollectionDocument offerAcctions = application.performQuery( query );
								for ( int i = 0; i < offerAcctions.getDocumentCount(); i++ ) {
									Document offAct = offerAcctions.getDocument( i );
									DateTime date = offAct.dateValue( "Date" );
									date.add( 5, (int) diff );
									offAct.setValue( "Date", date );
									offAct.save( true, false );
								}
							}

						}

					} else {

						LocalizedString message = Phrase.pleaseSelect( BSM.name( "Date" ) );

						view.showWarning( message );
					}

				} else {

					application.close( view );

				}

			}

		}
		application.show( new SimpleInputDialog( application.getCaption( "Document", "ValidUntilDate" ),
				dialogData, new ValidUntilDateListener( offerHeader ) ) );
	}

	/**
	 * Opens a dialog to replace the offer's partner. The new partner field uses the same
	 * collection as the offer's Partner field. The OK button requires a selection.
	 */
	private void changePartner( Document offerHeader ) {

		Application application = offerHeader.getApplication();

		Document dialogData = new Document( application );
		try {
			dialogData.addValue( "OldPartner", offerHeader.get( "Partner" ), false );
			dialogData.addValue( "NewPartner", new Value( (byte) 8 ), false );
			dialogData.setProperty( "NewPartner", "Collection",
					offerHeader.getProperty( "Partner", "Collection" ) );
		} catch ( DuplicateValueException ex ) {
		}

		class PartnerListener implements ExtendedActionListener {

			private Document offerHeader;

			public PartnerListener( Document offerHeader ) {
				this.offerHeader = offerHeader;
			}

			@Override
			public void actionPerformed( ActionEvent ae ) throws Exception {
				View view = (View) ae.getSource();

				Application application = view.getApplication();

				if ( ae.getActionCommand().equals( "OK" ) ) {

					Document dialogData = view.getDocument();

					if ( !dialogData.getValue( "NewPartner" ).isNull() ) {

						DocumentLink newPartner = dialogData.documentLinkValue( "NewPartner" );

						offerHeader.setValue( "Partner", newPartner );

						offerHeader.save( true );

						application.close( view );

						application.getCurrentView()
								.showMessage(
										application.getCaption( "Document", "Partner" )
												+ " = "
												+ application.getCaption( newPartner, false ) );

					} else {

						LocalizedString message = Phrase.pleaseSelect( BSM.name( "Partner" ) );

						view.showWarning( message );
					}

				} else {

					application.close( view );

				}

			}

		}
		application.show( new SimpleInputDialog( application.getCaption( "Document", "Partner" ), dialogData,
				new PartnerListener( offerHeader ) ) );
	}

	/**
	 * Edit dialog for selected offer fields. It is refused once a confirmation refers to this
	 * offer as its original offer. Changes are copied back only when service contract, customer
	 * budget and employee are all set.
	 */
	private void offerEditDialogue( Document offerHeader, View view ) {

		Application application = offerHeader.getApplication();
		Query query = Query.create( false, "ConfirmationHeader" );
		query.add( "OriginalOffer", "=", new Value( offerHeader.createDocumentLink() ) );
		CollectionDocument confs = application.performQuery( query );

		// not editable if confirmation to offer already exists
		if ( confs.getDocumentCount() > 0 ) {

			String message = "A confirmation has already been created for offer, it cal no longer be altered";
			view.showDialog(
					new ViewDialog( (byte) 2, application.getCaption( "Error", message ), null ) );

		} else {
			Document dialogData = new Document( application );
			try {

				dialogData.addValue( "Customer", offerHeader.get( "Customer" ), false );
				// Customer is carried in the dialog but hidden. It is still copied back to the
				// offer on OK, like every other dialog field.
				dialogData.setProperty( "Customer", "Visible", new Value( "0" ) );

				dialogData.addValue( "ERPOfferNumber", offerHeader.get( "ERPOfferNumber" ), false );

				dialogData.addValue( "ServiceContract", offerHeader.get( "ServiceContract" ), false );
				dialogData.setProperty( "ServiceContract", "ShowNew", new Value( "0" ) );
				dialogData.setProperty( "ServiceContract", "ShowRemove", new Value( "0" ) );
				dialogData.setProperty( "ServiceContract", "Query",
						offerHeader.getProperty( "ServiceContract", "Query" ) );
				dialogData.setProperty( "ServiceContract", "AllowedDocumentType",
						offerHeader.getProperty( "ServiceContract", "AllowedDocumentType" ) );

				dialogData.addValue( "CustomerBudget", offerHeader.get( "CustomerBudget" ), false );
				dialogData.setProperty( "CustomerBudget", "ShowNew", new Value( "0" ) );
				dialogData.setProperty( "CustomerBudget", "ShowRemove", new Value( "0" ) );
				dialogData.setProperty( "CustomerBudget", "Query",
						offerHeader.getProperty( "CustomerBudget", "Query" ) );
				dialogData.setProperty( "CustomerBudget", "AllowedDocumentType",
						offerHeader.getProperty( "CustomerBudget", "AllowedDocumentType" ) );

				dialogData.addValue( "Note", offerHeader.get( "Note" ), false );
				dialogData.setProperty( "Note", "Size", new Value( 1000 ) );
				dialogData.setProperty( "Note", "Caption", offerHeader.getProperty( "Note", "Caption" ) );
				dialogData.setProperty( "Note", "HtmlEditor", new Value( "0" ) );

				dialogData.addValue( "Employee", offerHeader.get( "Employee" ), false );
				dialogData.setProperty( "Employee", "ShowNew", new Value( "0" ) );
				dialogData.setProperty( "Employee", "ShowRemove", new Value( "0" ) );
				dialogData.setProperty( "Employee", "Query",
						offerHeader.getProperty( "Employee", "Query" ) );
				dialogData.setProperty( "Employee", "AllowedDocumentType",
						offerHeader.getProperty( "Employee", "AllowedDocumentType" ) );
				dialogData.setProperty( "Employee", "Caption",
						offerHeader.getProperty( "Employee", "Caption" ) );

				dialogData.addValue( "OrderNumber", offerHeader.get( "OrderNumber" ), false );

			} catch ( DuplicateValueException ex ) {
			}

			class EditListener implements ExtendedActionListener {

				private Document offerHeader;

				public EditListener( Document offerHeader ) {
					this.offerHeader = offerHeader;
				}

				@Override
				public void actionPerformed( ActionEvent ae ) throws Exception {
					View view = (View) ae.getSource();

					Application application = view.getApplication();

					if ( ae.getActionCommand().equals( "OK" ) ) {

						Document dialogData = view.getDocument();

						// service contract, customer budget and employee must
						// all be set
						if ( !( dialogData.getValue( "ServiceContract" ).isNull() ) && !( dialogData.getValue( "CustomerBudget" ).isNull() )
								&& !( dialogData.getValue( "Employee" ).isNull() ) ) {

							// Every field in the dialog document is written back to the offer by
							// name, so dialog field names must match offer fields.
							for ( int s = 0; s < dialogData.size(); ++s ) {
								DocumentField df = dialogData.getField( s );
								String name = df.getName();

								offerHeader.setValue( name, dialogData.getValue( name ) );
							}

							offerHeader.save( true );

							application.close( view );

						} else {

							// Warns about the first missing field in the order service contract,
							// customer budget, employee.
							LocalizedString message = null;

							if ( dialogData.getValue( "ServiceContract" ).isNull() ) {

								message = Phrase.pleaseSelect( BSM.name( "ServiceContract" ) );

							} else if ( dialogData.getValue( "CustomerBudget" ).isNull() ) {

								message = Phrase.pleaseSelect( BSM.name( "CustomerBudget" ) );

							} else if ( dialogData.getValue( "Employee" ).isNull() ) {

								message = Phrase.pleaseSelect( BSM.name( "Employee" ) );

							}

							if ( message != null ) {
								view.showWarning( message );
							}

						}

					} else {

						application.close( view );

					}

				}

			}
			application.show(
					new SimpleInputDialog( application.getCaption( "Application", "Edit offer" ),
							dialogData, new EditListener( offerHeader ) ) );
		}
	}

	/**
	 * Creates a confirmation from a saved offer. If the confirmation template sets
	 * OneDocumentPerProject, creation is refused when the project already has one. A non-null
	 * state also changes the offer status, so rights are recomputed for the header and its lines.
	 */
	private void createConfirmation( View view, String state )
			throws ApplicationException, DatastoreException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			DocumentTemplate confirmationTemplate = application.getTemplate( "ConfirmationHeader" );
			Value oneConfirmationPerProject = confirmationTemplate.getField( "Confirmation" ).getProperty(
					"OneDocumentPerProject" );
			if ( oneConfirmationPerProject != null && oneConfirmationPerProject.booleanValue() ) {

				// check if there are already other confirmations on this
				// project
				boolean hasOtherConfirmations = BackendListener_ConfirmationHeader.checkForOtherConfirmations( offerHeader );
				if ( hasOtherConfirmations ) {

					String message = application.getCaption( "Validity",
							"There is already one confirmation which belongs to this project" );

					view.showDialog(
							new ViewDialog( (byte) 1, message, null ) );

					return;
				}

			}

			Document newConfirmation = OfferHeader.createConfirmation( offerHeader, state );

			if ( state != null ) {

				offerHeader.rightsChanged();

				BillingUtils.rightsChangePositions( view, "OfferLines" );

			}
			// The new confirmation is reloaded before it is shown.
			newConfirmation.reload();
			application.showDocument( newConfirmation );
		}
	}

	public void documentStructureEditor( ActionEvent ae, View view ) {

		if ( !checkSaved( view ) ) {
			return;
		}

		GroupingPositionsUtils.showStructureEditor( view.getDocument() );

	}

	public void newMilestone( ActionEvent actionEvent, View view )
			throws ApplicationException, DatastoreException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		createNew( application, offerHeader, "Milestones" );
	}

	public void newReferencedDocument( ActionEvent actionEvent, View view )
			throws ApplicationException, DatastoreException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		createNew( application, offerHeader, "ReferencedDocuments" );
	}

	public void newCollaborationDuty( ActionEvent actionEvent, View view )
			throws ApplicationException, DatastoreException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		createNew( application, offerHeader, "CollaborationDuties" );
	}

	public void newEffectedService( ActionEvent actionEvent, View view )
			throws ApplicationException, DatastoreException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		createNew( application, offerHeader, "EffectedServices" );
	}

	/**
	 * Creates a new entry in the given collection field, linked to the same project as the offer,
	 * and shows it unsaved.
	 */
	private void createNew( Application application, Document offerHeader, String fieldName ) {

		Document document = offerHeader.createNew( fieldName );
		document.setValue( "Project", offerHeader.getValue( "Project" ) );
		document.setChangeState( ChangeState.New );
		try {
			application.show( document );
		} catch ( ApplicationException ex ) {
			application.log( ex );
		}
	}

	public void includeProcesses( ActionEvent actionEvent, View view )
			throws ApplicationException, DatastoreException {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			try {
				application.show( new IncludeProcessesView( application, offerHeader ) );
			} catch ( Exception ex ) {
				application.log( ex );
			}

		}
	}

	/**
	 * Asks for the reason the offer was lost or cancelled, saves it on the offer, and then re-runs
	 * the action named by event on the original offer view. Without LostReason, LostReasonText and
	 * Lost fields, nothing happens.
	 */
	private void setReasonLost( View view, String event ) {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		String offerStatus = getOfferStatus( offerHeader );

		if ( !offerHeader.hasValue( "LostReason" ) || !offerHeader.hasValue( "LostReasonText" )
				|| !offerHeader.hasValue( "Lost" ) ) {
			return;
		}

		boolean statusOK = false;
		String messageStatus = "";
		// "LoseOffer" is allowed from INCLUDED, VALID_BUT_NOT_SUBMITTED, CANCELLED and ACCEPTED.
		// Any other event uses canBeCancelled.
		if ( event.equals( "LoseOffer" ) ) {
			statusOK = offerStatus.equals( OfferStatus.INCLUDED.toString() )
					|| offerStatus.equals( OfferStatus.VALID_BUT_NOT_SUBMITTED.toString() )
					|| offerStatus.equals( OfferStatus.CANCELLED.toString() )
					|| offerStatus.equals( OfferStatus.ACCEPTED.toString() );
			messageStatus = application.getCaption( "Warning", "Only billed and cancelled offers can be lost" );
		} else {
			statusOK = OfferStatus.canBeCancelled( offerStatus );
			messageStatus = application.getCaption( "Warning", "Only billed offers may be cancelled" );
		}

		if ( !statusOK ) {
			if ( checkSaved( view ) ) {
				view.showDialog(
						new ViewDialog( (byte) 1, messageStatus, null ) );
			}
		} else if ( offerHeader.booleanValue( "OfferCommissioned" ) ) {

			String message =
					application.getCaption( "Warning", "The confirmation header has already been included" );

			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );

		} else if ( checkSaved( view ) ) {

			Document dialogData = new Document( application );
			try {
				dialogData.addValue( "Event", new Value( event ), false );
				dialogData.setProperty( "Event", "Visble", new Value( "0" ) );

				dialogData.addValue( "Offer", new Value( (byte) 8 ), false );
				dialogData.setValue( "Offer", offerHeader.createDocumentLink() );
				dialogData.setProperty( "Offer", "Visble", new Value( "0" ) );

				dialogData.addValue( "LostReason", offerHeader.getValue( "LostReason" ), false );
				dialogData.setProperty( "LostReason", "Size", new Value( "50" ) );
				dialogData.setProperty( "LostReason", "Collection", new Value( "LostReasons" ) );

				dialogData.addValue( "LostReasonText", offerHeader.getValue( "LostReasonText" ), false );
				dialogData.setProperty( "LostReasonText", "Size", new Value( "255" ) );
				dialogData.setProperty( "LostReasonText", "TextRows", new Value( "5" ) );
				dialogData.setProperty( "LostReasonText", "TextColumns", new Value( "100" ) );

				dialogData.addValue( "Lost", new Value( (byte) 4 ), false );
				// An empty Lost date defaults to today in local time.
				if ( offerHeader.getValue( "Lost" ).isNull() ) {
					dialogData.setValue( "Lost", new Value( application.getLocalTime().today() ) );
				} else {
					dialogData.setValue( "Lost", offerHeader.getValue( "Lost" ) );
				}

			} catch ( DuplicateValueException ex ) {
			}

			// dialog
			View dialogView = application.getViewManager().createView();
			dialogView.setDocument( dialogData );
			dialogView.setCaption( application.getCaption( "Application", "State reason for cancelling" ) );

			ViewComponent component = dialogView.createViewComponent( (byte) 1,
					"Label_Reason", 0, 2, 1, 1 );
			( (LabelComponent) component ).setCaption( application.getCaption( "Document", "LostReason" ) + ": " );
			dialogView.install( component );
			component = dialogView.createViewComponent( (byte) 3, "LostReason", 1, 2, 1, 1 );
			dialogView.install( component );

			component = dialogView.createViewComponent( (byte) 1,
					"Label_ReasonText", 0, 3, 1, 1 );
			( (LabelComponent) component ).setCaption( application.getCaption( "Document", "LostReasonText" ) + ": " );
			dialogView.install( component );
			component = dialogView.createViewComponent( (byte) 3, "LostReasonText", 1, 3, 1, 1 );
			dialogView.install( component );

			component = dialogView.createViewComponent( (byte) 1,
					"Label_Lost", 0, 5, 1, 1 );
			( (LabelComponent) component ).setCaption( application.getCaption( "Document", "Lost" ) + ": " );
			dialogView.install( component );
			component = dialogView.createViewComponent( (byte) 3, "Lost", 1, 5, 1, 1 );
			dialogView.install( component );

			component = dialogView.createViewComponent( (byte) 2, "OK", 1, 7, 1, 1 );
			( (LabelComponent) component ).setCaption( "OK" );
			( (ButtonComponent) component ).setOnAction( "actionEvent:SetReason" );

			dialogView.install( component );

			// show
			application.showView( dialogView, false );
			// The original view is stored under a key built from the offer name. The dialog's
			// listener looks it up there to re-run the action. Two offers with the same name share
			// this key.
			application.putData( "ViewInstance_" + offerHeader.stringValue( "Offer" ), view );

			// All three reason fields must be filled; otherwise a warning is shown and the dialog
			// stays open.
			dialogView.setActionListener( new ExtendedActionListener() {

				@Override
				public void actionPerformed( ActionEvent e ) throws Exception {
					View view = (View) e.getSource();
					Document document = view.getDocument();
					Application application = view.getApplication();

					if ( e.getActionCommand().equals( "SetReason" ) ) {
						Document offer = document.followLink( "Offer", false );

						String lostReason = null;
						String lostReasonText = null;
						DateTime lost = null;

						String event = document.stringValue( "Event" );

						boolean ok = true;
						if ( !document.getValue( "LostReason" ).isNull()
								&& !document.getValue( "LostReasonText" ).isNull()
								&& !document.getValue( "Lost" ).isNull() ) {

							lostReason = document.stringValue( "LostReason" );
							lostReasonText = document.stringValue( "LostReasonText" );
							lost = document.dateValue( "Lost" );
						} else {

							String message =
									application.getCaption( "Warning", "Reason for losing offer has to be stated" );

							view.showDialog(
									new ViewDialog( (byte) 1, message, null ) );

							ok = false; // cancellation did not go through
						}

						if ( ok ) {
							offer.setValue( "LostReason", lostReason );
							offer.setValue( "LostReasonText", lostReasonText );
							offer.setValue( "Lost", lost );

							offer.save( true, false );

							application.close( view );

							// after setting the lost reason/cancellation reason,
							// re-invoke the loseOffer/cancelOffer action
							View offerView = (View) application.getData( "ViewInstance_" + offer.stringValue( "Offer" ) );
							if ( offerView != null ) {
								application.performViewAction( offerView, "actionEvent:" + event );
							}
						}
					}
				}
			} );
		}
	}

	/**
	 * Asks for a cancellation reason, saves it on the offer, and then re-runs "CancelOffer" on the
	 * original view. This does nothing if the offer has no CancelReason field or its status cannot
	 * be cancelled.
	 */
	public void cancelWithReason( ActionEvent ae, View view ) {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		String offerStatus = getOfferStatus( offerHeader );

		if ( !offerHeader.hasValue( "CancelReason" ) ) {
			return;
		}

		if ( !OfferStatus.canBeCancelled( offerStatus ) ) {
			if ( checkSaved( view ) ) {
				String message = application.getCaption( "Warning", "Only billed offers may be cancelled" );
				view.showDialog(
						new ViewDialog( (byte) 1, message, null ) );
			}
		} else if ( checkSaved( view ) ) {

			Document dialogData = new Document( application );
			try {

				dialogData.addValue( "Offer", new Value( (byte) 8 ), false );
				dialogData.setValue( "Offer", offerHeader.createDocumentLink() );
				dialogData.setProperty( "Offer", "Visble", new Value( "0" ) );

				dialogData.addValue( "CancelReason", new Value( (byte) 0 ), false );
				dialogData.setProperty( "CancelReason", "Size", new Value( "255" ) );
				dialogData.setProperty( "CancelReason", "TextRows", new Value( "5" ) );
				dialogData.setProperty( "CancelReason", "TextColumns", new Value( "100" ) );

			} catch ( DuplicateValueException ex ) {
			}

			// dialog
			View dialogView = application.getViewManager().createView();
			dialogView.setDocument( dialogData );
			dialogView.setCaption( application.getCaption( "Application", "State reason for cancelling" ) );

			ViewComponent component = dialogView.createViewComponent( (byte) 1,
					"Label_Reason", 0, 2, 1, 1 );
			( (LabelComponent) component ).setCaption(
					application.getCaption( "Document", "CancelReason" ) + ": " );
			dialogView.install( component );
			component = dialogView.createViewComponent( (byte) 3, "CancelReason", 1, 2, 1, 1 );
			dialogView.install( component );

			component = dialogView.createViewComponent( (byte) 2, "OK", 1, 5, 1, 1 );
			( (LabelComponent) component ).setCaption( "OK" );
			( (ButtonComponent) component ).setOnAction( "actionEvent:SetReason" );

			dialogView.install( component );

			// show
			application.showView( dialogView, false );
			application.putData( "ViewInstance_" + offerHeader.stringValue( "Offer" ), view );

			dialogView.setActionListener( new ExtendedActionListener() {

				@Override
				public void actionPerformed( ActionEvent e ) throws Exception {
					View view = (View) e.getSource();
					Document document = view.getDocument();
					Application application = view.getApplication();

					if ( e.getActionCommand().equals( "SetReason" ) ) {
						Document offer = document.followLink( "Offer", false );

						// The reason is copied even if empty; unlike setReasonLost, there is no
						// required-field check.
						offer.setValue( "CancelReason", document.getValue( "CancelReason" ) );

						offer.save( true, false );

						application.close( view );

						// after setting the cancellation reason,
						// re-invoke the cancelOffer action
						View offerView = (View) application.getData( "ViewInstance_" + offer.stringValue( "Offer" ) );
						if ( offerView != null ) {
							application.performViewAction( offerView, "actionEvent:CancelOffer" );
						}
					}
				}
			} );
		}
	}

	public void createCompPosition( ActionEvent ae, View view ) {

		Document offerHeader = view.getDocument();

		if ( checkSaved( view ) && checkIncludePossible( view ) ) {
			OfferHeader.createCompPosition( offerHeader, view );
		}

	}

	/**
	 * The "yes" answer to the compensation question in includeOffer. After the position is
	 * created, the offer is reloaded and IncludeOffer runs again. IncludeOffer is also re-run when
	 * the checks fail, and it then shows its own messages.
	 */
	public void createCompPositionYes( ActionEvent ae, View view ) throws Exception {

		Document offerHeader = view.getDocument();

		if ( checkSaved( view ) && checkIncludePossible( view ) ) {
			OfferHeader.createCompPosition( offerHeader, view );
			// update view
			offerHeader.reload();
			view.redisplay();
		}

		Application application = view.getApplication();
		application.performViewAction( view, "actionEvent:IncludeOffer" );
	}

	/**
	 * Creates a "Lizenz" document linked to the offer and to the project's customer. This is only
	 * done when that template exists and the new document has an "OfferID" field.
	 */
	public void createLicence( ActionEvent ae, View view ) {

		Document offerHeader = view.getDocument();

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			DocumentTemplate licenceTemplate = application.getTemplate( "Lizenz" );

			if ( licenceTemplate != null ) {

				try {
					Document licence = application.create( "Lizenz" );

					if ( licence != null && licence.hasValue( "OfferID" ) ) {
						licence.setValue( "OfferID", offerHeader.createDocumentLink() );
						licence.setValue( "Enterprise", offerHeader.getLinked( "Project.Customer", false ) );

						application.show( licence );

					}
				} catch ( Exception ex ) {
					application.log( ex );
				}

			} else {

				application.log( "Licence template missing" );
			}
		}
	}

	public void print1142_FAX( ActionEvent ae, View view ) {

		if ( checkSaved( view ) ) {

			Document offerHeader = view.getDocument();
			PrintOffer_IHF.printFAX( offerHeader );

		}

	}

	/**
	 * Only offers in NO_OFFER status may receive the trade discount on all positions.
	 */
	public void addTradeDiscountToAllPositions( ActionEvent ae, View view ) {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			String offerStatus = getOfferStatus( offerHeader );
			if ( !offerStatus.equals( OfferStatus.NO_OFFER.toString() ) ) {

				String message =
						application.getCaption( "Warning", "Included or cancelled offers may not be modified" );
				view.showDialog(
						new ViewDialog( (byte) 1, message, null ) );

			} else {

				// call of static method
				InvoiceHeader.addTradeDiscoutToAllPositions( offerHeader );

			}
		}

	}

	public void changeProbability( ActionEvent ae, View view ) {

		Document offerHeader = view.getDocument();

		changeProbability( offerHeader );

	}

	public void addTradeDiscountPosition( ActionEvent ae, View view ) {

		if ( checkSaved( view ) ) {

			addPosition( "TradeDiscount", view );

		}

	}

	public void addOfferSurchargePosition( ActionEvent ae, View view ) {

		if ( checkSaved( view ) ) {

			addPosition( "OfferSurcharge", view );

		}

	}

	public void addAdditionalCostPosition( ActionEvent ae, View view ) {

		if ( checkSaved( view ) ) {

			addPosition( "AdditionalCost", view );

		}

	}

	/**
	 * Adds a trade discount, surcharge or additional cost position. Only NO_OFFER offers qualify,
	 * and the project must be linked, external and have a customer.
	 */
	private void addPosition( String type, View view ) {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		String offerStatus = getOfferStatus( offerHeader );

		// only allow for no offer
		if ( !offerStatus.equals( OfferStatus.NO_OFFER.toString() ) ) {

			String message =
					application.getCaption( "Warning", "Included or cancelled offers may not be modified" );
			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );

			return;
		}

		// check project link
		boolean ok = true;

		if ( !offerHeader.getValue( "Project" ).isNull() ) {

			Document project = null;

			try {
				DocumentLink link = offerHeader.getValue( "Project" ).documentLinkValue();

				link.setAccessControl( false );

				project = application.getDocument( link );
			} catch ( DataNotFoundException ex ) {
				application.log( ex );
			} catch ( AccessException ex ) {

			}

			// If loading the project failed above, project is null here and this call throws.
			if ( !project.booleanValue( "External" ) ) {

				ok = false;

			}
			if ( project.getValue( "Customer" ).isNull() ) {

				ok = false;
			}
		} else {
			ok = false;
		}

		if ( ok ) {

			if ( type.equals( "TradeDiscount" ) ) {

				InvoiceHeader.createTradeDiscountPosition( offerHeader, true );

			} else if ( type.equals( "OfferSurcharge" ) ) {

				String percentageField = "SumProjectSurcharges";

				if ( offerHeader.hasValue( percentageField ) ) {

					boolean rebate = true;
					double percentage = offerHeader.doubleValue( percentageField );

					// A surcharge percentage of 0 adds nothing. A positive percentage is a
					// surcharge and a negative one is a rebate.
					if ( percentage != 0.0 ) {

						if ( percentage > 0.0 ) {

							rebate = false;

						}

						InvoiceHeader.createTradeDiscountPosition( offerHeader, rebate, true, percentageField );
					}
				}

			} else if ( type.equals( "AdditionalCost" ) ) {

				InvoiceHeader.createAdditionalCostPosition( offerHeader );

			}

		} else {

			String message = application.getCaption( "Error",
					"Discount positions may only be created for when projects are external and a customer exist" );
			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );
		}

	}

	/**
	 * Returns the offer status name, treating a null status as NO_OFFER.
	 */
	private String getOfferStatus( Document offerHeader ) {

		String offerStatus = "";
		offerStatus = offerHeader.stringValue( "OfferStatus" );

		if ( offerStatus == null ) {

			offerStatus = OfferStatus.NO_OFFER.toString();

		}

		return offerStatus;
	}

	public void removeLinkToOriginalOffer( ActionEvent ae, View view )
			throws DatastoreException, ApplicationException {

		Document offerHeader = view.getDocument();

		if ( offerHeader.hasValue( "OriginalOffer" ) ) {

			// Setting an empty link value clears the reference to the original offer.
			offerHeader.setValue( "OriginalOffer", new Value( (byte) 8 ) );
			offerHeader.save( true );

		}

	}

	/**
	 * Grouping print for variant 22. It uses the same employee and payment plan checks as
	 * "Print1509".
	 */
	public void printEffortGroupingDialog( ActionEvent actionEvent, View view ) {

		if ( !checkSaved( view ) ) {
			return;
		}

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		if ( offerHeader.hasValue( "ResponsibleEmployee1" ) && offerHeader.hasValue( "ResponsibleEmployee2" )
				&& ( offerHeader.getValue( "ResponsibleEmployee1" ).isNull() || offerHeader.getValue( "ResponsibleEmployee2" ).isNull() ) ) {

			view.showDialog( new ViewDialog( (byte) 1,
					application.getCaption( "System", "Both responsible employees have to be set" ), null ) );

			return;
		}

		if ( !OfferPrintOut.checkPaymentPlans( offerHeader ) ) {

			view.showDialog( new ViewDialog( (byte) 1,
					application.getCaption( "System", "Fix price projects require payment plans" ), null ) );

			return;
		}

		PrintOutUtils.showGroupingSelection( offerHeader, view, false, (byte) 22, null );
	}

	/**
	 * Grouping print for variant 20, which is the same variant as "Print1509", with the same
	 * checks.
	 */
	public void printGroupingDialog1509( ActionEvent actionEvent, View view ) {

		if ( !checkSaved( view ) ) {
			return;
		}

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		if ( offerHeader.hasValue( "ResponsibleEmployee1" ) && offerHeader.hasValue( "ResponsibleEmployee2" )
				&& ( offerHeader.getValue( "ResponsibleEmployee1" ).isNull()
						|| offerHeader.getValue( "ResponsibleEmployee2" ).isNull() ) ) {

			view.showDialog( new ViewDialog( (byte) 1,
					application.getCaption( "System", "Both responsible employees have to be set" ), null ) );

			return;
		}

		if ( !OfferPrintOut.checkPaymentPlans( offerHeader ) ) {

			view.showDialog( new ViewDialog( (byte) 1,
					application.getCaption( "System", "Fix price projects require payment plans" ), null ) );

			return;
		}

		PrintOutUtils.showGroupingSelection( offerHeader, view, false, (byte) 20, null );
	}

	public void printGroupingDialog( ActionEvent actionEvent, View view ) {

		if ( !checkSaved( view ) ) {
			return;
		}

		Document offerHeader = view.getDocument();

		PrintOutUtils.showGroupingSelection( offerHeader, view, false, null );
	}

	public void printGroupingDialog1667( ActionEvent actionEvent, View view ) {

		if ( !checkSaved( view ) ) {
			return;
		}

		Document offerHeader = view.getDocument();

		PrintOutUtils.showGroupingSelection( offerHeader, view, false, (byte) 25,
				null );
	}

	/**
	 * Fills the XLS template named by the "OfferTemplateXLS" system property with address, info
	 * and data fields. The result is written to the invoice directory and offered for download.
	 */
	public void print957_XLS( ActionEvent actionEvent, View view ) throws FileNotFoundException,
			IOException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();
			OfferHeader offerUtil = new OfferHeader( offerHeader );
			Document project = offerUtil.getProjectDocument();
			Project projectUtil = new Project( project );

			String name = offerHeader.stringValue( "Offer" );
			name = StringUtils.purifyFileName( name );

			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			String printFileName = projectile.getInvoicePath();
			new File( printFileName ).mkdirs();
			printFileName += File.separator + "Offer_" + name + ".xls";
			String filesetName = "Offer_" + name + ".xls";

			// get the template
			String offerTemplate = Fullname.fullname( "." ) + File.separatorChar
					+ application.getSystemProperty( "OfferTemplateXLS" ).stringValue();
			XlsTemplate template = XlsTemplate.load( new FileInputStream( offerTemplate ) );

			Map<String, Object> context = new HashMap<String, Object>();

			// fill in address fields
			PrintingSettings settings = projectile.getPrintingSettings();
			boolean useOpenOffice = settings.getEnableOpenOffice();
			Map addressFieldMap = OfferPrintOut.writeAddress( offerHeader, projectUtil, application,
					(byte) 0, useOpenOffice );

			// add address fields to template context
			Iterator addressFieldIterator = addressFieldMap.keySet().iterator();
			while ( addressFieldIterator.hasNext() ) {
				String addressFieldKey = (String) addressFieldIterator.next();
				String addressField = (String) addressFieldMap.get( addressFieldKey );
				if ( addressField instanceof String ) {

					String fieldString = addressField;
					// RTF paragraph markers from the address text are replaced by spaces, since
					// the spreadsheet cells hold plain text.
					fieldString = StringUtils.change( "\\par ", " ", fieldString );
					context.put( addressFieldKey, fieldString );

				} else {
					context.put( addressFieldKey, addressField );
				}
			}

			// fill in info fields
			Map infosMap = OfferPrintOut.writeInfoLine( offerHeader );

			// add info fields to template context
			Iterator infoFieldIterator = infosMap.keySet().iterator();
			while ( infoFieldIterator.hasNext() ) {
				String infoFieldKey = (String) infoFieldIterator.next();
				String infoField = (String) infosMap.get( infoFieldKey );
				context.put( infoFieldKey, infoField );
			}

			// fill in data
			Map dataMap = PrintOffer_OEW.writeData( null, offerHeader );

			// add data to template context
			Iterator dataIterator = dataMap.keySet().iterator();
			while ( dataIterator.hasNext() ) {
				String key = (String) dataIterator.next();
				Object field = dataMap.get( key );
				context.put( key, field );
			}


			// set the output file
			FileOutputStream outFile = new FileOutputStream( printFileName );
			template.merge( context, outFile );

			// The stream is only closed on success; an exception in merge leaves it open.
			outFile.close();

			// create fileset and show result

			String purpose = "Offer";

			DownloadableFileset fileset = new DownloadableFileset( "$invoices/", (ServletApplication) application,
					false );
			fileset.add( filesetName );
			FilesetView filesetView = new FilesetView( (ServletApplication) application,
					application.getCaption( "Application", purpose ), fileset, "_new" );
			application.show( filesetView );

		}

	}

	public void printCSV( ActionEvent actionEvent, View view ) {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		if ( offerHeader.collectionValue( "OfferLines" ).size() < 1 ) {

			String message = "Offer contains no positions";
			view.showDialog(
					new ViewDialog( (byte) 2, application.getCaption( "Error", message ), null ) );

		} else {

			MailMerge_Offer mailMerge = new MailMerge_Offer( application );
			mailMerge.createLetterSourceCSV( "PrintCSV", offerHeader, view );
		}
	}

	/**
	 * Lets the user pick offer lines for a new invoice. This is only allowed for included offers.
	 * Lines that fail to load are reported and added as null.
	 */
	public void newInvoiceFromOfferSelection( ActionEvent actionEvent, View view )
			throws ApplicationException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();
			String offerStatus = getOfferStatus( offerHeader );

			if ( !offerStatus.equals( "Offer Included" ) ) {
				view.showDialog(
						new ViewDialog( (byte) 2,
								application.getCaption( "System", "Invoices can only be generated for included offers" ),
								null ) );

				return;
			}

			// get all lines of this offer
			ValueList allLines = offerHeader.collectionValue( "OfferLines" );

			// build selection collection
			CollectionDocument selection = new CollectionDocument( application );

			for ( int i = 0; i < allLines.size(); i++ ) {

				DocumentLink link = allLines.get( i ).documentLinkValue();
				link.setAccessControl( false );

				Document temp = null;
				try {
					temp = application.getDocument( link );
				} catch ( AccessException ex ) {
					application.handleException( ex );
				} catch ( DataNotFoundException ex ) {
					application.handleException( ex );
				}

				selection.addDocument( temp );

			}

			Value columnConfig = offerHeader.getProperty( "ColumnConfig_NewInvoiceFromOffer" );

			Map<String, Value> listProperties = null;

			// Column settings are passed only when the offer defines
			// "ColumnConfig_NewInvoiceFromOffer"; otherwise the list uses its defaults.
			if ( J.notNull( columnConfig ) ) {
				listProperties = new HashMap<String, Value>();
				listProperties.put( "AllowedDocumentType", new Value( "OfferLine" ) );
				listProperties.put( "ColumnConfig", columnConfig );
			}

			selection.setType( "CreateInvoice" );
			// The offer view is stored so that the "newInvoiceFromSelection" handler can find the
			// offer later.
			application.putData( "CurrentOfferHeader", view );
			SelectAndCreateUtil.show( application,
					"actionEvent:newInvoiceFromSelection", selection, listProperties );

		}

	}

	public void newInvoiceFromOffer( ActionEvent actionEvent, View view )
			throws ApplicationException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();
			String offerStatus = getOfferStatus( offerHeader );

			if ( !offerStatus.equals( "Offer Included" ) ) {
				view.showDialog(
						new ViewDialog( (byte) 2,
								application.getCaption( "System", "Invoices can only be generated for included offers" ),
								null ) );

				return;
			}

			Document newInvoice = OfferHeader.CreateInvoiceFromOffer( application, offerHeader, null, false );

			// show new Invoice
			application.showDocument( newInvoice );

		}

	}

	public void newStateInvoiceFromOffer( ActionEvent actionEvent, View view )
			throws ApplicationException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			if ( !getOfferStatus( offerHeader ).equals( "Offer Included" ) ) {
				view.showDialog(
						new ViewDialog( (byte) 2,
								application.getCaption( "System", "Invoices can only be generated for included offers" ),
								null ) );

				return;
			}

			// create invoice document

			Document newInvoice = OfferHeader.CreateInvoiceFromOffer( application, offerHeader, null, true );

			// show new Invoice
			application.showDocument( newInvoice );
		}
	}

	/**
	 * Confirmed deletion. The status is reset to NO_OFFER and saved first, so rights are
	 * recomputed before the delete. The unsaved-data warning is switched off so that closing the
	 * view does not prompt.
	 */
	public void deleteOfferYes( ActionEvent actionEvent, View view )
			throws DatastoreException, ApplicationException, AccessException {

		Application application = view.getApplication();

		Document offerHeader = view.getDocument();

		offerHeader.setValue( "OfferStatus", new Value( OfferStatus.NO_OFFER.toString() ) );
		offerHeader.save( true );
		offerHeader.rightsChanged();
		offerHeader.setUnchanged();
		view.setWarnUnsavedData( false );
		offerHeader.delete( true, true, ArchiveManagerContainer.DEFAULT );
		application.close( view );
	}

	public void deleteOffer( ActionEvent actionEvent, View view ) {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		String offerStatus = getOfferStatus( offerHeader );
		// Any other status shows a warning and stops here, before the delete question below.
		if ( !offerStatus.equals( OfferStatus.CANCELLED.toString() )
				&& !offerStatus.equals( OfferStatus.NO_OFFER.toString() ) ) {

			String message = application.getCaption( "Warning", "Only cancelled offers may be deleted" );

			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );
			return;
		}

		// check if offer is not included offer
		if ( !offerStatus.equals( "Offer Included" ) ) {
			// State 0 is treated as unsaved here, and deletion then asks the user to save first.
			if ( offerHeader.getState() == 0 ) {
				view.showDialog( new ViewDialog( (byte) 1,
						application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );
				return;
			}

			String[] options = { "actionEvent:DeleteOfferYes",
					"" };

			view.showDialog(
					new ViewDialog( (byte) 4,
							application.getCaption( "Really delete the offer" ), null,
							options, ViewDialog.yesNoCaptions( application ) ) );
		}
	}

	public void newConfirmation( ActionEvent actionEvent, View view )
			throws ApplicationException, DatastoreException {

		createConfirmation( view, null );

	}

	public void newConfirmationAndState( ActionEvent actionEvent, View view )
			throws ApplicationException, DatastoreException {

		Document offerHeader = view.getDocument();
		// status must not be cancelled
		String offerStatus = getOfferStatus( offerHeader );

		if ( offerStatus.equals( OfferStatus.CANCELLED.toString() ) ) {

			String message = offerHeader.getApplication().getCaption(
					"Warning",
					"Offer has already been cancelled" );

			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );

		} else {

			// status is not cancelled
			// create confirmation
			createConfirmation( view, OfferStatus.ACCEPTED.toString() );

		}
	}

	/**
	 * Copies the offer only when it is CANCELLED, REJECTED or LOST; for other statuses it does
	 * nothing silently.
	 */
	public void newFromCancelledOffer( ActionEvent actionEvent, View view ) throws Exception {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		String offerStatus = getOfferStatus( offerHeader );

		if ( offerStatus.equals( OfferStatus.CANCELLED.toString() )
				|| offerStatus.equals( OfferStatus.REJECTED.toString() )
				|| offerStatus.equals( OfferStatus.LOST.toString() ) ) {

			OfferHeader.duplicateOffer( offerHeader, application );

		}
	}

	public void duplicateOffer( ActionEvent actionEvent, View view ) throws Exception {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		OfferHeader.duplicateOffer( offerHeader, application );

	}

	/**
	 * Rejects an offer that is neither NO_OFFER nor already rejected, and sets the linked project
	 * to LOST.
	 */
	public void rejectOffer( ActionEvent actionEvent, View view )
			throws ApplicationException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			String offerStatus = getOfferStatus( offerHeader );

			// offer must neither be rejected already nor still open
			if ( offerStatus.equals( OfferStatus.REJECTED.toString() ) ) {

				String message = application.getCaption( "Warning", "Offer has already been rejected" );

				view.showDialog(
						new ViewDialog( (byte) 1, message, null ) );

				return;

			} else if ( offerStatus.equals( OfferStatus.NO_OFFER.toString() ) ) {

				String message = application.getCaption(
						"Warning", "Only billed or cancelled offers may be rejected" );

				view.showDialog(
						new ViewDialog( (byte) 1, message, null ) );

				return;

			} else {

				// set offer status to rejected
				offerHeader.setValue( "OfferStatus", new Value( OfferStatus.REJECTED.toString() ) );
				try {

					offerHeader.save( true );
					// set project to lost
					setProjectState( offerHeader, new Value( ProjectActivity.LOST.toString() ), view );

				} catch ( DatastoreException ex ) {

					application.handleException( ex );

				}

			}
		}
	}

	public void setValidButNotSubmitted( ActionEvent actionEvent, View view )
			throws ApplicationException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			String offerStatus = getOfferStatus( offerHeader );

			// status must not be set already
			if ( offerStatus.equals( OfferStatus.VALID_BUT_NOT_SUBMITTED.toString() ) ) {
				String message = application.getCaption( "Warning", "Offer status has already been set" );

				view.showDialog(
						new ViewDialog( (byte) 1, message, null ) );

				return;

			} else {

				offerHeader.setValue( "OfferStatus", new Value( OfferStatus.VALID_BUT_NOT_SUBMITTED.toString() ) );
				offerHeader.rightsChanged();
				try {
					offerHeader.save( true );

				} catch ( DatastoreException ex ) {
					application.handleException( ex );
				}
			}
		}
	}

	// project reset - listener for the yes answer of the question whether the
	// project shall be reset to passive
	public void resetProjectToPassivYes( ActionEvent ae, View view )
			throws ApplicationException {

		Document offerHeader = view.getDocument();

		setProjectState( offerHeader, new Value( ProjectActivity.PASSIVE.toString() ), view );

	}

	/**
	 * Cancels an offer in a cancellable status. In the realtech setup, this is refused when the
	 * project has a billed confirmation or is ACTIVE. A configured Billex export must succeed
	 * before the status changes. Afterwards the project may go back to offer calculation, and the
	 * user may be asked to make it passive.
	 */
	public void cancelOffer( ActionEvent ae, View view )
			throws ApplicationException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		String offerStatus = getOfferStatus( offerHeader );

		// only allow offers to be cancelled which are in a cancellable status
		if ( !OfferStatus.canBeCancelled( offerStatus ) ) {

			if ( checkSaved( view ) ) {

				String message = application.getCaption( "Warning", "Only billed offers may be cancelled" );

				view.showDialog(
						new ViewDialog( (byte) 1, message, null ) );

			}

		} else {

			if ( checkSaved( view ) ) {

				Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

				// if realtech version, do not allow cancelling when a billed
				// confirmation exists or the project is already active
				if ( projectile.getSettings().getIsRealtechVersion() ) {

					// check if some confirmation has already been billed
					Query query = new Query();
					query.setAccessControl( false );
					query.setDocumentType( "ConfirmationHeader" );
					query.add( Query.exp( "Project", "=", offerHeader.getValue( "Project" ) ) );
					query.add( ConfirmationUtils.billedExpression() );

					CollectionDocument result = application.performQuery( query );
					if ( result.getDocumentCount() > 0 ) {
						view.showDialog(
								new ViewDialog( (byte) 1,
										application.getCaption( "Error", "There exists a confirmation for this project which has already been billed" ),
										null ) );

						return;
					}

					// find the project and check for state
					try {
						Document projectDoc = offerHeader.followLink( "Project", false );
						if ( projectDoc != null ) {
							// A project without an "Active" value counts as PASSIVE, so it does
							// not block cancelling.
							String projectStatus = ProjectActivity.PASSIVE.toString();
							if ( !projectDoc.getValue( "Active" ).isNull() ) {
								projectStatus = projectDoc.stringValue( "Active" );
							}
							if ( projectStatus.equals( ProjectActivity.ACTIVE.toString() ) ) {
								view.showDialog(
										new ViewDialog( (byte) 1,
												application.getCaption( "Error",
														"Project is already active, offer cannot be cancelled anymore" ),
												null ) );
								return;
							}

						}

					} catch ( AccessException ex ) {

					} catch ( DatastoreException ex ) {
						application.log( ex );
					}

				}

				// export to billex, when configured
				Value billexType = offerHeader.getProperty( "BillexType" );
				if ( J.notNull( billexType ) ) {

					ExportContext context = new ExportContext();
					context.setProperty( "newStatus", new Value( OfferStatus.CANCELLED.toString() ) );
					// A failed export stops the cancellation before the status is written.
					if ( !BillexUtils.exportToBillex( offerHeader, true, billexType.stringValue(),
							view, context ) ) {
						return;
					}
				}

				offerHeader.setValue( "OfferStatus", new Value( OfferStatus.CANCELLED.toString() ) );

				try {

					offerHeader.save( true );

				} catch ( DatastoreException ex ) {
					application.handleException( ex );
				}

				OfferHeader.alterOfferAction( offerHeader );

				// reset project state to offer calculation, if that state is
				// configured

				ValueList activities = application.getCollectionManager().getCollection( "Activity" );

				String offerCalculationState = ProjectActivity.OFFER_CALCULATION.toString();

				// The project is only reset when the "Activity" collection contains
				// OFFER_CALCULATION.
				if ( activities.contains( new Value( offerCalculationState ) ) ) {

					setProjectState( offerHeader, new Value( ProjectActivity.OFFER_CALCULATION.toString() ), view );

				}

				// if configured, show the change state dialog, otherwise ask
				// whether the project shall be reset to passive
				Value useChangeStateDialog = offerHeader.getProperty( "UseChangeStateDialog" );
				if ( J.notNull( useChangeStateDialog ) && useChangeStateDialog.booleanValue() ) {

					showChangeStateDialog( view );

				} else if ( OfferHeader.findOtherIncludedOffers( offerHeader ) < 1 ) {

					Document projectDoc = null;
					try {
						projectDoc = offerHeader.followLink( "Project", false );

						if ( projectDoc != null && projectDoc.doubleValue( "ActualTime" ) == 0 ) {

							String[] options = {
									"actionEvent:ResetProjectToPassivYes", "" };

							view.showDialog(
									new ViewDialog( (byte) 4,
											application.getCaption( "Application", "You cancelled the last offer of the project. Shall the project be reset to passive?" ),
											null, options, ViewDialog.yesNoCaptions( application ) ) );
						}
					} catch ( AccessException ex ) {

					} catch ( DatastoreException ex ) {
						application.log( ex );
					}

				}

			}

			// Runs in the cancellable branch even when an earlier check returned, except for those
			// early returns themselves.
			view.setWarnUnsavedData( false );

		}
	}

	public void cancelOfferReason( ActionEvent ae, View view )
			throws ApplicationException {

		setReasonLost( view, "CancelOffer" );

	}

	public void loseOfferReason( ActionEvent ae, View view )
			throws ApplicationException {

		setReasonLost( view, "LoseOffer" );

	}

	/**
	 * The "yes" answer from includeOffer. Every other offer of the project, except this one and
	 * those already LOST, is set to CANCELLED.
	 */
	public void cancelOfferYes( ActionEvent ae, View view )
			throws DatastoreException, ApplicationException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		Query query = new Query();
		query.setDocumentType( "OfferHeader" );
		query.addQueryExpression( new QueryExpression( "Project", (byte) 0, offerHeader.get( "Project" ) ) );
		query.addQueryExpression( new QueryExpression( "Offer", (byte) 1, offerHeader.get( "Offer" ) ) );
		query.add( Query.exp( "OfferStatus", "!=", new Value( OfferStatus.LOST.toString() ) ) );
		CollectionDocument result = application.performQuery( query );

		for ( int i = 0; i < result.getDocumentCount(); i++ ) {

			Document oldOffer = result.getDocument( i );

			oldOffer.setValue( "OfferStatus", new Value( OfferStatus.CANCELLED.toString() ) );
			oldOffer.save( true );

		}

	}

	/**
	 * Marks the offer LOST unless it is already lost or commissioned. A commissioned offer shows a
	 * warning; an offer that is already lost is left silently.
	 */
	public void loseOffer( ActionEvent ae, View view )
			throws ApplicationException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			String offerStatus = getOfferStatus( offerHeader );

			// offer must not be lost already or commissioned
			if ( offerStatus.equals( OfferStatus.LOST.toString() )
					|| offerHeader.booleanValue( "OfferCommissioned" ) ) {

				if ( offerHeader.booleanValue( "OfferCommissioned" ) ) {

					String message = application
							.getCaption( "Warning", "The confirmation header has already been included" );

					view.showDialog(
							new ViewDialog( (byte) 1, message, null ) );

				}
				return;

			} else {

				offerHeader.setValue( "OfferStatus", OfferStatus.LOST.toString() );
				offerHeader.rightsChanged();

				if ( offerHeader.hasValue( "Lost" ) ) {

				}
				try {
					offerHeader.save( true );

					// if configured, show the change state dialog
					Value useChangeStateDialog = offerHeader.getProperty( "UseChangeStateDialog" );
					if ( J.notNull( useChangeStateDialog ) && useChangeStateDialog.booleanValue() ) {
						showChangeStateDialog( view );
					}
				} catch ( DatastoreException e ) {
					application.log( e );
				}
			}
		}
	}

	/**
	 * Switches a NO_OFFER offer to CANCELLED_DRAFT. resetCancelOfferDraft switches it back.
	 */
	public void cancelOfferDraft( ActionEvent ae, View view ) throws ApplicationException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		String offerStatus = getOfferStatus( offerHeader );

		// status has to be NO_OFFER, else exit method
		if ( !offerStatus.equals( OfferStatus.NO_OFFER.toString() ) ) {

			String message = application.getCaption( "Warning",
					"Status cancelled draft can only be used as long offer is still open" );

			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );

			return;

		} else {

			offerHeader.setValue( "OfferStatus", OfferStatus.CANCELLED_DRAFT.toString() );
			offerHeader.rightsChanged();
			try {
				offerHeader.save( true );
				Value useChangeStateDialog = offerHeader.getProperty( "UseChangeStateDialog" );
				if ( J.notNull( useChangeStateDialog ) && useChangeStateDialog.booleanValue() ) {
					showChangeStateDialog( view );
				}
			} catch ( DatastoreException e ) {
				application.log( e );
			}
		}

	}

	public void resetCancelOfferDraft( ActionEvent ae, View view ) throws ApplicationException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		String offerStatus = getOfferStatus( offerHeader );

		// status has to be CANCELLED_DRAFT, else exit method
		if ( !offerStatus.equals( OfferStatus.CANCELLED_DRAFT.toString() ) ) {

			String message = application.getCaption( "Warning",
					"Reset status cancelled draft can only be used for offers in status cancelled draft" );

			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );

			return;

		} else {

			offerHeader.setValue( "OfferStatus", OfferStatus.NO_OFFER.toString() );
			offerHeader.rightsChanged();
			try {
				offerHeader.save( true );
				Value useChangeStateDialog = offerHeader.getProperty( "UseChangeStateDialog" );
				if ( J.notNull( useChangeStateDialog ) && useChangeStateDialog.booleanValue() ) {
					showChangeStateDialog( view );
				}
			} catch ( DatastoreException e ) {
				application.log( e );
			}
		}

	}

	/**
	 * Moves an INCLUDED offer back to NO_OFFER, clears ActiveOfferDate, refreshes rights for the
	 * header and its lines, and updates the project's assessment data.
	 */
	public void resetBilledOffer( ActionEvent ae, View view )
			throws ApplicationException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		String offerStatus = getOfferStatus( offerHeader );

		// status has to be INCLUDED, else exit method
		if ( !offerStatus.equals( OfferStatus.INCLUDED.toString() ) ) {

			String message = application.getCaption( "Warning",
					"Reset status can only be used for offers in included status" );

			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );

			return;

		} else {

			offerHeader.setValue( "OfferStatus", OfferStatus.NO_OFFER.toString() );

			if ( offerHeader.hasValue( "ActiveOfferDate" ) ) {
				offerHeader.setValue( "ActiveOfferDate", new Value( (byte) 4 ) );
			}

			offerHeader.rightsChanged();
			try {
				offerHeader.save( true );
				BillingUtils.rightsChangePositions( view, "OfferLines" );

				Value useChangeStateDialog = offerHeader.getProperty( "UseChangeStateDialog" );
				if ( J.notNull( useChangeStateDialog ) && useChangeStateDialog.booleanValue() ) {
					showChangeStateDialog( view );
				}

				try {
					Document project = offerHeader.followLink( "Project", false );
					if ( project != null ) {
						Project.updateAssessmentData( project, application );
					}
				} catch ( Exception ex ) {
					application.log( ex );
				}

			} catch ( DatastoreException e ) {
				application.log( e );
			}
		}

	}

	/**
	 * Opens the project state dialog on an existing view of the project, or on a new one. If the
	 * project cannot be loaded, nothing happens.
	 */
	private void showChangeStateDialog( View view ) throws ApplicationException {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();

		View projectView = null;

		Value projectLink = offerHeader.getValue( "Project" );

		if ( J.notNull( projectLink ) ) {
			Document project = null;
			try {
				project = application.getDocument( projectLink.documentLinkValue() );

			} catch ( DataNotFoundException e ) {

			} catch ( AccessException e ) {

			}
			if ( project != null ) {
				Set<View> views = application.getViewManager().getViewsForDocument( projectLink.documentLinkValue() );
				if ( views != null && views.size() > 0 ) {
					projectView = views.iterator().next();
				} else {
					projectView = application.createDocumentView( project );
				}
				application.show( new ChangeStateDialog( projectView ) );
			}
		}
	}

	/**
	 * Includes an offer. The status must be NO_OFFER, VALID_BUT_NOT_SUBMITTED, ACCEPTED or
	 * APPROVED, and the offer needs lines and both employees. If OfferValue and Amount differ by
	 * 0.005 or more, a compensation position is requested first, and include resumes from
	 * createCompPositionYes.
	 */
	public void includeOffer( ActionEvent ae, View view )
			throws ApplicationException {

		if ( checkSaved( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			String offerStatus = getOfferStatus( offerHeader );

			// status has to be open, valid but not submitted, accepted or
			// approved, else exit method
			if ( !offerStatus.equals( OfferStatus.NO_OFFER.toString() )
					&& !offerStatus.equals( OfferStatus.VALID_BUT_NOT_SUBMITTED.toString() )
					&& !offerStatus.equals( OfferStatus.ACCEPTED.toString() )
					&& !offerStatus.equals( OfferStatus.APPROVED.toString() ) ) {

				String message = application.getCaption( "Warning",
						"Offer cannot be included while offer is in this status" );

				view.showDialog(
						new ViewDialog( (byte) 1, message, null ) );

				return;
			} else {

				// check if Offer is not empty
				ValueList offerLines = offerHeader.collectionValue( "OfferLines" );

				if ( offerLines.size() < 1 ) {

					LocalizedString locMessage = new LocalizedString( "Error",
							"Offers without lines cannot be included" );
					String message = locMessage.toString( application.getLanguage() );

					view.showDialog(
							new ViewDialog( (byte) 2, message, null ) );

				} else {

					// somebody has forgotten to set the responsible employees -
					// sorry, you can't continue
					if ( offerHeader.hasValue( "ResponsibleEmployee1" )
							&& offerHeader.hasValue( "ResponsibleEmployee2" )
							&& ( offerHeader.getValue( "ResponsibleEmployee1" ).isNull()
									|| offerHeader.getValue( "ResponsibleEmployee2" ).isNull() ) ) {

						view.showDialog( new ViewDialog( (byte) 1,
								application.getCaption( "System", "Both responsible employees have to be set" ), null ) );

						return; // no need to continue
					}

					// check if an compensation position has to be created
					boolean forceCompensation = false;
					if ( offerHeader.hasValue( "OfferValue" ) ) {

						double offerValue = offerHeader.doubleValue( "OfferValue" );
						double netAmount = offerHeader.doubleValue( "Amount" );
						// Amounts differing by less than 0.005 count as equal. For example,
						// 100.004 and 100.00 include directly, while 100.01 and 100.00 do not.
						if ( !MathUtils.equal( offerValue, netAmount, 0.005 ) ) {
							forceCompensation = true;
						}

					}
					if ( forceCompensation ) {

						String[] options = { "actionEvent:CreateCompPositionYes",
								"" };

						view.showDialog(
								new ViewDialog( (byte) 4,
										application.getCaption( "Application", "To include offer compensation position is needed. Proceed?" ),
										null, options, ViewDialog.yesNoCaptions( application ) ) );

						return; // when the comp position is created, the program
						// will continue
					}

					// export to billex, when configured
					Value billexType = offerHeader.getProperty( "BillexType" );
					if ( J.notNull( billexType ) ) {

						ExportContext context = new ExportContext();
						context.setProperty( "newStatus", new Value( OfferStatus.INCLUDED.toString() ) );
						// A failed Billex export aborts before the status is changed.
						if ( !BillexUtils.exportToBillex( offerHeader, false, billexType.stringValue(),
								view, context ) ) {
							return;
						}
					}

					// update the offerheader
					offerHeader.setValue( "OfferStatus", new Value( OfferStatus.INCLUDED.toString() ) );
					offerHeader.rightsChanged();
					if ( offerHeader.hasValue( "ActiveOfferDate" ) ) {
						offerHeader.setValue( "ActiveOfferDate", new DateTime() );
					}

					if ( offerHeader.hasValue( "OfferIncludeDate" ) ) {
						offerHeader.setValue( "OfferIncludeDate", new DateTime() );
					}
					try {

						offerHeader.save( true, false );

					} catch ( DatastoreException ex ) {
						application.log( ex );
					}

					BillingUtils.rightsChangePositions( view, "OfferLines" );
					Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

					// if only one offer allowed to be included, ask whether all
					// other included offers shall be cancelled
					if ( !projectile.getSettings().getAllowSeveralOffers() ) {

						Query query = new Query();
						query.setDocumentType( "OfferHeader" );
						query.addQueryExpression( new QueryExpression( "Project", (byte) 0,
								offerHeader.get( "Project" ) ) );
						query.addQueryExpression( new QueryExpression( "OfferStatus", (byte) 0,
								new Value( "Offer Included" ) ) );
						query.addQueryExpression( new QueryExpression( "Offer", (byte) 1,
								offerHeader.get( "Offer" ) ) );
						CollectionDocument result = application.performQuery( query );

						if ( result.getDocumentCount() > 0 ) {
							// ask now if other offers should be cancelled
							String[] options = {
									"actionEvent:CancelOfferYes", "" };

							view.showDialog(
									new ViewDialog( (byte) 4,
											application.getCaption( "Really cancel other included offers to this project" ), null,
											options, ViewDialog.yesNoCaptions( application ) ) );
						}
					}

					// if configured, show the change state dialog, otherwise
					// set the project state directly
					Value useChangeStateDialog = offerHeader.getProperty( "UseChangeStateDialog" );
					if ( J.notNull( useChangeStateDialog ) && useChangeStateDialog.booleanValue() ) {

						showChangeStateDialog( view );

					} else {

						// get linked project
						Document project = null;
						try {
							if ( !offerHeader.get( "Project" ).isNull() ) {

								DocumentLink link = offerHeader.documentLinkValue( "Project" );

								link.setAccessControl( false );

								project = application.getDocument( link, true );
							}
						} catch ( AccessException ex ) {
							application.handleException( ex );
						} catch ( DataNotFoundException ex ) {
							application.handleException( ex );
						}

						if ( project != null ) {
							Value active = project.getValue( "Active" );

							// do not change state if project change
							if ( !project.hasValue( "CompareProjectManagers" )
									|| !active.stringValue().equals( "Project change" ) ) {

								ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(
										ProjectWorkflowConfig.class );
								Collection passiveStates = projectWorkflowConfig.getPassiveStates();
								Collection plannedStates = projectWorkflowConfig.getDesignStates();

								// set project state to open
								if ( passiveStates.contains( active )
										|| plannedStates.contains( active ) ) {

									setProjectState( offerHeader, new Value( ProjectActivity.OPEN.toString() ),
											view );
								}
							}
						}
					}
				}

				// Runs for every allowed status, including the paths that showed the empty-lines
				// message. It does not run on the early returns.
				OfferHeader.createOfferAction( offerHeader );

				Baseline.storeBaseline( offerHeader );
			}
		}
	}

	public void includeJobs( ActionEvent ae, View view ) {

		// Shows open jobs for inclusion into the offer. The selection handler finds the offer
		// through storeCurrentOffer.
		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = OfferHeader.findJobs( offerHeader, application );

			Value columnConfig = offerHeader.getProperty( "ColumnConfig_IncludeJobs" );

			Map<String, Value> listProperties = new HashMap<String, Value>();
			// Column settings are added only when the offer defines them; otherwise the map stays
			// empty.
			if ( columnConfig != null ) {
				listProperties.put( "AllowedDocumentType", new Value( "Job" ) );
				listProperties.put( "ColumnConfig", columnConfig );
			}

			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );

			storeCurrentOffer( view );
			SelectAndIncludeUtil.show( application,
					"actionEvent:IncludeJobs", selection, listProperties );
		}
	}

	public void includeTickets( ActionEvent ae, View view ) {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = OfferHeader.findTickets( offerHeader, application );

			Value columnConfig = offerHeader.getProperty( "ColumnConfig_IncludeTickets" );

			Map<String, Value> listProperties = new HashMap<String, Value>();
			if ( columnConfig != null ) {
				listProperties.put( "AllowedDocumentType", new Value( "Ticket" ) );
				listProperties.put( "ColumnConfig", columnConfig );
			}

			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );

			storeCurrentOffer( view );
			SelectAndIncludeUtil.show( application,
					"actionEvent:IncludeTickets", selection, listProperties );
		}
	}

	public void includeItems( ActionEvent ae, View view ) {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = OfferHeader.findItems( offerHeader, application );
			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );
			SelectAndIncludeUtil.show( application,
					"actionEvent:IncludeItems", selection, null );
		}
	}

	public void includeHOAIProjects( ActionEvent ae, View view ) {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = HOAIProjectUtils.getInvoiceableProjects( offerHeader );
			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );

			SelectAndIncludeUtil.show(
					application, "actionEvent:IncludeHOAIProjects",
					selection, null );
		}
	}

	public void includeProjects( ActionEvent ae, View view ) {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = ProjectUtils.getInvoiceableProjects( offerHeader );
			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );

			SelectAndIncludeUtil.show( application, "actionEvent:IncludeProjects",
					selection, null );
		}
	}

	public void includeContracts( ActionEvent ae, View view ) {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = OfferHeader.findContracts( offerHeader, application );
			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );

			SelectAndIncludeUtil.show( application,
					"actionEvent:IncludeContracts", selection, null );
		}
	}

	public void includeResourceUsages( ActionEvent ae, View view ) {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = OfferHeader.findResourceUsages( offerHeader,
					application );
			selection.setValue( "Name",
					application.getCaption( "Document", "AddOfferResourceUsages" ) );
			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );

			SelectAndIncludeUtil.show( application,
					"actionEvent:IncludeResourceUsages", selection, null );
		}
	}

	public void includeBudgets( ActionEvent ae, View view ) {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = OfferHeader.findBudgets( offerHeader, application );
			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );

			SelectAndIncludeUtil.show( application,
					"actionEvent:IncludeBudgets", selection, null );
		}
	}

	public void includeResources( ActionEvent ae, View view ) {

		if ( checkIncludePossible( view ) ) {

			Application application = view.getApplication();
			Document offerHeader = view.getDocument();

			CollectionDocument selection = OfferHeader.findResourceItems( offerHeader, application );
			selection.setType( "AddOffer" );

			// keep current offer header
			storeCurrentOffer( view );

			SelectAndIncludeUtil.show( application,
					"actionEvent:IncludeResources", selection, null );
		}
	}

	public void showAllIncludeablesDialog( ActionEvent ae, View view ) {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		if ( checkIncludePossible( view ) ) {
			OfferAllIncludeablesDialog.show( application, view, offerHeader, false );
		}
	}

	/**
	 * When the project is confirmed, FakturaFiliale is copied from the project to the offer if the
	 * offer has that field.
	 */
	public void onConfirm_Project( ActionEvent actionEvent, View view ) throws AccessException {

		Document offerHeader = view.getDocument();
		if ( offerHeader.hasValue( "FakturaFiliale" ) ) {
			try {
				Document project = offerHeader.followLink( "Project", false );
				if ( project != null ) {
					offerHeader.setValue( "FakturaFiliale", project.getValue( "FakturaFiliale" ) );
				}
			} catch ( DatastoreException ex ) {
			}
		}
	}

	/**
	 * Check if an include is still possible, e.g. the view has been saved and the offer is not yet
	 * included/cancelled
	 * 
	 * @param view the view
	 * @return true if includes are currently possible
	 */
	private boolean checkIncludePossible( View view ) {

		if ( !checkSaved( view ) ) {
			return false;
		}

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		String offerStatus = getOfferStatus( offerHeader );

		// only allow for no offer
		if ( !offerStatus.equals( OfferStatus.NO_OFFER.toString() ) ) {

			String message =
					application.getCaption( "Warning", "Included or cancelled offers may not be modified" );
			view.showDialog(
					new ViewDialog( (byte) 1, message, null ) );

			return false;
		}

		return true;

	}

	/**
	 * Store current offer header in the application
	 * 
	 * @param view the view which displays the offer header
	 */
	private void storeCurrentOffer( View view ) {

		view.getApplication().putData( "CurrentOffer", view );

	}

	/**
	 * Deferred print callback. It keeps the print arguments until a template is selected, then
	 * prints with that template.
	 */
	class PrintAction implements TemplateSelectedCallback {

		private View view;
		private Application application;
		private Projectile projectile;
		private PrintingSettings settings;
		private Document document;
		private String actionCommand;

		public PrintAction( View view, Application application, Projectile projectile,
				PrintingSettings settings, Document document, String actionCommand ) {
			this.view = view;
			this.application = application;
			this.projectile = projectile;
			this.settings = settings;
			this.document = document;
			this.actionCommand = actionCommand;
		}

		@Override
		public void call( File selectedTemplate ) throws LockException {

			FrontendListener_OfferHeader.this.printOfferImpl( view, application, projectile, settings, document,
					actionCommand, selectedTemplate );

		}

	}

	/**
	 * Callback that opens the template designer for the selected template. The designer can then
	 * print through the standard print action.
	 */
	class DesignAction implements TemplateSelectedCallback {

		private Application application;
		private View view;
		private TemplateSelectedCallback printAction;
		private String baseTemplateName;

		public DesignAction( Application application, View view, TemplateSelectedCallback printAction,
				String baseTemplateName ) {
			this.application = application;
			this.view = view;
			this.printAction = printAction;
			this.baseTemplateName = baseTemplateName;
		}

		@Override
		public void call( File selectedTemplate ) throws Exception {

			String printActionName = OfferPrintOut.getStandardPrintAction( application );

			application.show(
					new TemplateDesigning( application, view, "actionEvent:" + printActionName,
							selectedTemplate, printAction, baseTemplateName ) );

		}

	}

	/**
	 * Opens the designer for the OpenOffice offer template. A single match opens directly, several
	 * ask the user to choose, and none does nothing.
	 */
	public void designTemplate( ActionEvent ae, View view ) throws Exception {

		Document document = view.getDocument();
		Application application = view.getApplication();

		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		PrintingSettings settings = projectile.getPrintingSettings();

		List<File> templates = Collections.emptyList();
		String templateName = settings.getOOOfferTemplate();
		templates = PrintOutUtils.findTemplates(
				new File( Fullname.fullname( settings.getOOTemplateDir() ) ), templateName, document );

		String printActionName = OfferPrintOut.getStandardPrintAction( application );
		PrintAction printAction = new PrintAction( view, application, projectile, settings, document,
				printActionName );

		DesignAction designTemplate = new DesignAction( application, view, printAction,
				templateName );

		if ( templates.size() == 1 ) {

			designTemplate.call( templates.get( 0 ) );

		} else if ( templates.size() > 1 ) {

			PrintOutUtils.selectOfficeTemplate( view, templates, designTemplate );

		}
	}

	public void forceRecalculateFigures( ActionEvent event, View view ) {

		Application application = view.getApplication();
		Document document = view.getDocument();

		Migration.recalculateFigures( application, document, true );

	}

	/**
	 * Resets the status to NO_OFFER without any status check. Save errors are ignored.
	 */
	public void resetOfferStatus( ActionEvent event, View view ) throws ApplicationException {

		Document offerHeader = view.getDocument();

		offerHeader.setValue( "OfferStatus", new Value( OfferStatus.NO_OFFER.toString() ) );
		offerHeader.rightsChanged();
		try {
			offerHeader.save( true );
		} catch ( DatastoreException ex ) {

		}
	}

	public void printCoverRealtech( ActionEvent event, View view ) {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		OfferHeader offUtil = new OfferHeader( offerHeader );
		Document project = offUtil.getProjectDocument();
		Project projectUtil = new Project( project );

		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		PrintingSettings settings = projectile.getPrintingSettings();
		boolean useOpenOffice = settings.getEnableOpenOffice();

		Map addressFieldMap = OfferPrintOut.writeAddress( offerHeader, projectUtil, application,
				(byte) 0, useOpenOffice );

		offUtil.printSheetsRealtech( addressFieldMap, "Cover" );

	}

	public void printLetterRealtech( ActionEvent event, View view ) {

		Application application = view.getApplication();
		Document offerHeader = view.getDocument();
		OfferHeader offUtil = new OfferHeader( offerHeader );
		Document project = offUtil.getProjectDocument();
		Project projectUtil = new Project( project );

		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		PrintingSettings settings = projectile.getPrintingSettings();
		boolean useOpenOffice = settings.getEnableOpenOffice();

		Map addressFieldMap = OfferPrintOut.writeAddress( offerHeader, projectUtil, application,
				(byte) 0, useOpenOffice );

		offUtil.printSheetsRealtech( addressFieldMap, "Letter" );

	}

}
