package de.norvovex.views;

import com.infodesire.bsm.api.document.FieldProperty;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.chart.AbstractChart;
import com.infodesire.v20.chart.ChartResult;
import com.infodesire.v20.chart.base.DocumentBasedChartParameters;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.modules.adjustAssessableTime.AdjustUtils;
import de.norvovex.pmkernel.OfferStatus;
import de.norvovex.pmkernel.OrderStatus;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.util.JobUtils;
import de.norvovex.project.Employee;
import de.norvovex.project.Job;
import de.norvovex.project.Project;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.project.pricing.JobPricingChart;
import de.norvovex.project.pricing.PricingInformation;
import de.norvovex.project.printing.OfferPrintOut;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.tracking_2.util.TimeBitHistory;
import de.norvovex.util.EnterTimeTrackingReverseView;
import de.norvovex.views.job.SplitJob;
import de.norvovex.views.project.ChangeStateDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FrontendListener_Job implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		View view = (View)e.getSource();
		Document job = view.getDocument();
		Application application = view.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		if ( e.getActionCommand().equals( "EditProcess_NoCapacity" ) ) {
			if ( !DefaultViewActionListener.checkSaved( view ) )
				return;
			Document config = projectile.getCustomization( "Projectile" );
			// When CheckJobRights is on, users below the required access level get an error
			// instead of the split view.
			if ( config != null && config.hasValue("CheckJobRights") &&
					config.booleanValue("CheckJobRights") && application.getAccessManager().getAccess( job ) < 4 ) {
					
				view.showDialog( new ViewDialog( (byte) 1, 
						application.getCaption( "Error", "Only users with full access rights to document may perform this action" ), null ) );
				return;
			}
			application.showView( new SplitJob( application, job, false, false, null ) );
		}
		if ( e.getActionCommand().equals( "MakeSuggestion" ) ) {
			// Validity level 2 blocks the action and asks the user to save first.
			DocumentValidity validity = valid( job );
			if ( validity != null && validity.getValidity() == 2 ) {
				view.showWarning(  Loc.system( "Please save the Document before performing Actions with it" ) );
				return;
			}
			Document config = projectile.getCustomization( "Projectile" );
			// Documents carrying an MS Project id are only changed here when the
			// AlterMSProjectDocuments setting is on.
			if ( ( config == null || !config.hasValue( "AlterMSProjectDocuments" ) ||
					!config.booleanValue( "AlterMSProjectDocuments" ) ) &&
					job.hasValue( "MSProjectId" ) && !job.getValue( "MSProjectId" ).isNull() ) {
					
				view.showDialog( new ViewDialog( (byte) 1, 
						application.getCaption( "Warning", "Since this document has been imported from MS Project this action cannot be applied on it" ), null ) );
				return;
			}
			Job jobUtil = new Job( job );
			CollectionDocument employees = jobUtil.getSuitableEmployees();
			if ( employees.getDocumentCount() == 0 ) {
				view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "Warning", "No Suitable Employee Found" ), null ) );
				return;
			}
			// Options hold employee link strings sent back through "SelectEmployee_"; captions
			// show name, capacity, optional estimated capacity and maximum capacity.
			java.util.Vector<String> optionsVector = new java.util.Vector<String>();
			java.util.Vector<String> captionsVector = new java.util.Vector<String>();
			for ( int i = 0; i < employees.getDocumentCount(); i++ ) {
				try {
					Document actual = employees.getDocument(i);
					Employee employeeUtil = new Employee( actual );
					DateTime begin = jobUtil.begin();
					DateTime end = jobUtil.end();
					double capacity = employeeUtil.getCapacity( begin, end, false, job );
					double estCapacity = employeeUtil.getEstimatedCapacity(begin, end, job);
					double maxCapacity = employeeUtil.getMaxCapacity( begin );
					String caption = employeeUtil.getName() + ": " + capacity + "% ";
					if ( config != null && config.hasValue( "EmployeeCapacityCaptionWithEstimated" ) &&
							config.booleanValue( "EmployeeCapacityCaptionWithEstimated" ) ) {
						caption += "| " + estCapacity + "% ";
					}
					caption += "(" + maxCapacity + " %)";
					captionsVector.addElement( caption );
					// Options and captions are added together inside the try, so an employee whose
					// capacity lookup throws drops out of both lists and the two stay aligned by
					// index.
					optionsVector.addElement( employees.getDocumentLink(i).toString() );
				}
				catch( Exception ex ) {
					application.handleException( ex );
				}
			}
			String[] options = new String[ optionsVector.size() ];
			String[] captions = new String[ captionsVector.size() ];
			for ( int i = 0; i < optionsVector.size(); i++ ) {
				captions[i] = (String)captionsVector.elementAt(i);
				options[i] = optionsVector.elementAt( i );
			}
			view.showDialog( new ViewDialog( (byte) 3, application.getCaption( "Suitable Employees:" ),
					"actionEvent:SelectEmployee_", options, captions, false ) );
		}
		// This is an if, not else-if, so "SelectEmployee_" commands are tested even after the
		// branches above have run.
		if ( e.getActionCommand().startsWith( "SelectEmployee_" ) ) {
			// An index of -1 means the dialog closed without a choice; the view is redisplayed
			// either way.
			int index = view.getDialog().getIndex();
			if ( index != -1 ) {
				job.setValue( "Employee", new Value( view.getDialog().options[ index ], (byte) 8 ) );
			}
			view.redisplay();
		}
		else if ( e.getActionCommand().equals( "ShowPricing" ) ) {
			ComputationCache recalculateCache = projectile.getComputationCache();
			if ( !DefaultViewActionListener.checkSaved( view ) )
				return;
			JobPricing jobPricing = new JobPricing( job, recalculateCache, true, null, null, false );
			AbstractChart chart = new JobPricingChart( application, jobPricing );
			// A throwaway chart document feeds the pricing chart; its filter and action values are
			// placeholders so the chart parameters are complete.
			Document chartDocument = application.create( "ProjectChart" );
			chartDocument.setValue( "ChartAction", "dummy" );
			chartDocument.addValue( "DummyFilter", "AValue" );
			chartDocument.collectionValue( "Inputdata" ).add( new Value( job.createDocumentLink() ) );
			ChartResult result = chart.execute( new DocumentBasedChartParameters( chartDocument ), true );
			// Optional resource fields are passed as null when the job type lacks them, so jobs
			// without resource fields still price.
			List<PricingInformation> externalPrices = ExternalJobPricing.getHourlyPricesExternal( application, projectile.getSettings(), job,
					job.documentLinkValue( "Project" ), 
					job.documentLinkValue( "Occupation" ), 
					job.documentLinkValue( "Employee" ),
					job.hasValue("ResourceItem") ? job.documentLinkValue( "ResourceItem" ) : null,
					job.hasValue("ResourceItems") ? job.collectionValue( "ResourceItems" ) : null, 
					null,
					null,
					null,
					recalculateCache);
			// all pricing information
			String message = "";
			// for each pricing information
			for ( int i = 0; i < externalPrices.size(); i++ ) {
				PricingInformation externalPrice = externalPrices.get(i);
				message += application.getCaption( "Application", "Job HourlyPrice External") + 
						" = " + StringUtils.printPrecision( externalPrice.getTotalPrice(), 2 );
				int resources = externalPrice.getResourcePricesNumber();
				if ( resources > 0 ) {
					message += "\n";
					message += application.getCaption("Application", "this value consists of") + ":\n"
							+ StringUtils.printPrecision( Value.round( externalPrice.getWorkPrice(), 2 ), 2 ) + " " 
							+ application.getCaption("Workcost")  + application.getCaption("as stated in") 
							+ " " + application.getCaption(externalPrice.getWorkPriceSource(),true)+ "\n";
					message += application.getCaption("Application", "as well as following Resource-Costs:")+":\n";
					
					for (int r=0; r<resources; ++r) {
						PricingInformation.ResourcePricing rp = externalPrice.getResourcePrice(r);
						DocumentLink resourceLink = rp.getResourceItemLink();							
						DocumentLink resourcePriceSource = rp.getpPriceItemLink();
						double resourcePrice = rp.getPrice();
						message += StringUtils.printPrecision( Value.round( resourcePrice, 2 ), 2 )				
								+ " " + application.getCaption("for Resource") + " "
								+ application.getCaption(resourceLink, false) + " " 
								+ application.getCaption("as stated in")+ " " 
								+application.getCaption(resourcePriceSource,true)+"\n";							
					}
					
				} else {
					DocumentLink priceSource = externalPrice.getWorkPriceSource();
					message += " "+ application.getCaption("Application", "as stated in")+ " "+ application.getCaption(priceSource,true);
					DocumentLink rootDocument = externalPrice.getRootDocument();
					// The root document is named only when it differs from the price source, to
					// avoid showing the same caption twice.
					if ( rootDocument != null && !priceSource.equals( rootDocument ) ) {
						message += " ( "+application.getCaption(rootDocument,true)+" )";
					}
					message += "\n";
					// The web interface needs an explicit break, because the newline alone does
					// not render there.
					if(application.gui5()) message+="<br>";
				}
			}
			view.redisplay();
			// The pricing text is appended as a label one row below the chart's current height.
			if ( result.getValid() ) {
				View v = result.getView();
				Geometry g = new Geometry( 1, 1, 0, v.getTotalGeometry().getH() + 1 );
				v.addLabel( g, message );
				application.show( v );
			}
			else {
				view.showError( result.getErrorMessage() );
			}
		}
		else if ( e.getActionCommand().equals( "ShowPricingExternalOnly" ) ) {
			ComputationCache recalculateCache = projectile.getComputationCache();
			List<PricingInformation> externalPrices = ExternalJobPricing.getHourlyPricesExternal( application, projectile.getSettings(), job,
					job.documentLinkValue( "Project" ), 
					job.documentLinkValue( "Occupation" ), 
					job.documentLinkValue( "Employee" ),
					job.hasValue("ResourceItem") ? job.documentLinkValue( "ResourceItem" ) : null,
					job.hasValue("ResourceItems") ? job.collectionValue( "ResourceItems" ) : null, 
					null,
					null,
					null,
					recalculateCache);
			
			// all pricing information
			String message = "";
			// for each pricing information
			for ( int i = 0; i < externalPrices.size(); i++ ) {
				PricingInformation externalPrice = externalPrices.get(i);
				// Unlike ShowPricing, the total is printed unformatted and no chart is built.
				message += application.getCaption("Application", "Job HourlyPrice External")+" = " + externalPrice.getTotalPrice();
				int resources = externalPrice.getResourcePricesNumber();
				if ( resources > 0 ) {
					message += "\n";
					message +=  application.getCaption("Application", "this value consists of") + " "
							+ Value.round( externalPrice.getWorkPrice(), 2 ) + " " 
							+ application.getCaption("Workcost")
							+ application.getCaption("as stated in") + " "
							+ application.getCaption(externalPrice.getWorkPriceSource(),true) +"\n";
					message += application.getCaption("Application", "as well as following Resource-Costs:")+"\n";
					
					for (int r=0; r<resources; ++r) {
						PricingInformation.ResourcePricing rp = externalPrice.getResourcePrice(r);
						DocumentLink 	resourceLink = rp.getResourceItemLink();							
						DocumentLink 	resourcePriceSource = rp.getpPriceItemLink();
						double			resourcePrice = rp.getPrice();
						message += Value.round( resourcePrice, 2 )				
								+ " " + application.getCaption("for Resource") + " "
								+ application.getCaption(resourceLink, false) + " " 
								+ application.getCaption("as stated in") + " "
								+ application.getCaption(resourcePriceSource,true)+"\n";							
					}
					
				} else {				
					message += " "+ application.getCaption("Application", "as stated in")+ " "+ application.getCaption(externalPrice.getWorkPriceSource(),true)+"\n";
				}				
			}			
			view.showDialog( new ViewDialog( (byte) 0, message, null ) );
		}
		else if ( e.getActionCommand().equals( "AfterToolbarAction" ) || e.getActionCommand().equals( "AfterViewCreation" ) ) {
			// Recalculates TimeFull with age 0, so the figure is refreshed on every toolbar action
			// or view creation and never served from an older value.
			if ( job.hasValue( "TimeFull" ) )
				job.recalculateFigure( "TimeFull", new FigureAgeDefinition( 0.0 ), false, true, true );
		}
		else if ( e.getActionCommand().equals( "OnConfirm_Project" ) ) {
			DocumentLink projectLink = job.documentLinkValue( "Project" );
			if ( projectLink != null ) {
				// Access control is switched off so the description and planning dates are copied
				// even when the user cannot read the project.
				projectLink.setAccessControl( false );
				try {
					Document project = application.getDocument( projectLink );
					job.setValue( "Description", project.stringValue( "Description" ) );
					
					// Transfer project planning times to Job
					job.setValue( "BeginDatePlanning", project.getValue( "ProjectBeginDatePlanning" ) );
					job.setValue( "EndDatePlanning", project.getValue( "ProjectEndDatePlanning" ) );
				}
				catch( Exception ex ) {
					// If the project cannot be loaded the description is cleared, not left from a
					// previous project.
					job.setValue( "Description", "" );
					application.handleException( ex );
				}
				
				// Now check configuration, if add the employees' skill to the job description too
				TTConfigAdapter configAdapter = 
						(TTConfigAdapter) application.getComponentOfType( TTConfigAdapter.class );
				TimeTracker ttConfig = configAdapter.getConfig();
				boolean createJob_jobDescriptionIncludesSkill = 
						ttConfig.getCreateJob_JobDescriptionIncludesSkill();
				// Only the employee's first skill is appended, as "Description (Skill)"; an
				// employee without skills leaves the description as it is.
				if ( createJob_jobDescriptionIncludesSkill ) {
					DocumentLink employeeLink = job.documentLinkValue( "Employee" );
					if ( employeeLink != null ) {
						employeeLink.setAccessControl( false );
						Document employee = application.getDocument( employeeLink );
						ValueList skills = employee.collectionValue( "Skills" );
						if ( skills.size() > 0 ) {
							DocumentLink skillLink = skills.get( 0 ).documentLinkValue();
							try {
								skillLink.setAccessControl( false );
								Document skill = application.getDocument( skillLink );
								String description = job.stringValue( "Description" );
								description += " (" + skill.stringValue( "Description" ) + ")";
								job.setValue( "Description", description );
							}
							catch ( Exception ex ) {
								application.log( ex );
							}
						}
					}
				}

				
			}
			else {
				job.setValue( "Description", "" );
			}
		}
		else if ( e.getActionCommand().equals( "OnConfirm_Unit" ) ) {
			// The unit's representing employee is filled in only while the job is in state 0;
			// later states keep their employee.
			if ( job.getState() == 0 ) {
				if ( !job.getValue( "Unit" ).isNull() ) {
					Document unit = job.followLink( "Unit", false );
					if ( unit != null && unit.hasValue( "RepresentingEmployee" ) &&
							!unit.getValue( "RepresentingEmployee" ).isNull() ) {
							
						job.setValue( "Employee", unit.getValue( "RepresentingEmployee" ) );
					}
				}
			}
		}
		else if ( e.getActionCommand().equals( "PrintEffortSheet" ) ) {
			if ( !DefaultViewActionListener.checkSaved( view ) )
				return;
			printEffortSheet( job );
		}
		else if ( e.getActionCommand().equals( "AssignToOrderLine" ) ) {
			if (!DefaultViewActionListener.checkSaved(view)) {
				return;
			}
			if(!job.getValue("Project").isNull()) {
				Query query = new Query();
				query.setDocumentType( "OrderLine" );
				query.add( Query.exp( "Project", "=", job.getValue("Project") ) );
				query.add( Query.exp( "Employee", "=", job.getValue("Employee") ) );
				// The join to OrderHeader lets the query drop lines whose order is cancelled.
				query.add( "OrderLine.Order", "->", "OrderHeader" );
				query.add( "OrderHeader.OrderStatus", "!=", new Value( OrderStatus.CANCELLED.toString() ) );
				
				CollectionDocument lines = application.performQuery( query );
				if(lines.getDocumentCount() < 1) {
					view.showDialog(new ViewDialog((byte) 1, application.getCaption("System", "No matching order lines found for job"), null));
					return;
				} else {
					Document dialogData = new DocumentImpl( application );
					dialogData.addValue( "Job", (byte) 8, false );
					dialogData.setValue( "Job", new Value( job.createDocumentLink() ) );
					// The job link is carried in the dialog document but hidden, so the nested
					// listener can reach the job without showing it.
					dialogData.setProperty( "Job", "Visible", new Value("0") );
					View activeView = application.getViewManager().createView();
					// Each matching order line gets a row at 2+i with a checkbox in column 0 and a
					// link in column 1; the buttons sit at 5+max, below the last row.
					int max = lines.getDocumentCount();
					for(int i=0; i<max; i++) {
						Document lineDoc = lines.getDocument(i);
						dialogData.addValue( "Selected_"+i, (byte) 3, false );
						ViewComponent component = activeView.createViewComponent( (byte) 3, "Selected_"+i, 0, 2+i, 1, 1);
						activeView.install( component );
						dialogData.addValue( "Line_"+i, (byte) 8, false );
						dialogData.setValue( "Line_"+i, new Value( lineDoc.createDocumentLink() ) );
						dialogData.setProperty( "Line_"+i, "ShowPaste", new Value("0") );
						dialogData.setProperty( "Line_"+i, "ShowRemove", new Value("0") );
						component = activeView.createViewComponent( (byte) 3, "Line_"+i, 1, 2+i, 1, 1);
						activeView.install( component );
					}
					activeView.setDocument( dialogData );
					activeView.setCaption(application.getCaption("Application", "Assign job to order line"));
					ViewComponent component = view.createViewComponent( (byte) 2, "OK", 0, 5+max, 1, 1 );
					((LabelComponent)component).setCaption("OK");
					((ButtonComponent)component).setOnAction("actionEvent:OK");
					activeView.install( component );
					component = view.createViewComponent( (byte) 2, "Cancel", 1, 5+max, 1, 1 );
					((LabelComponent)component).setCaption("Cancel");
					((ButtonComponent)component).setOnAction("actionEvent:Cancel");
					activeView.install( component );
					application.showView( activeView );
					activeView.setActionListener( new ExtendedActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) throws Exception {
							View view = (View)e.getSource();
							Document dialogData = view.getDocument();
							Application application = dialogData.getApplication();
							dialogData.getValue("Job");
							Document jobDoc = dialogData.followLink("Job");
							if(e.getActionCommand().equals("OK")) {
								// Only one ticked checkbox is accepted; zero or several ticks keep
								// the dialog open with a message.
								int selected = 0;
								String selectedField = "";
								for (int i=0; i<dialogData.size(); i++) {
									String fieldName = dialogData.getField(i).getName();
									if(fieldName.startsWith("Selected_") && dialogData.booleanValue(fieldName)){
										selected ++;
										// The checkbox name "Selected_3" becomes "Line_3", so the
										// chosen box points at the link field built with the same
										// index.
										selectedField = "Line"+fieldName.substring(fieldName.indexOf("_"));
									}
								}
								if(selected < 1) {
									view.showDialog(new ViewDialog((byte) 1, application.getCaption("System", "No order line has been selected"), null));
									return;
								} else if (selected > 1) {
									view.showDialog(new ViewDialog((byte) 1, application.getCaption("System", "Only one order line can be selected"), null));
									return;
								} else {
									Document orderLine = dialogData.followLink(selectedField, false);
									if(orderLine != null) {
										// Order lines without both a Job and a DiffHours field are
										// left untouched, and the dialog stays open.
										if(orderLine.hasValue("Job") && orderLine.hasValue("DiffHours")) {
											// The job's estimated time must fit into the order
											// line's remaining hours, taken from DiffHours when
											// set and from Hours otherwise.
											double addHours = jobDoc.doubleValue("EstimatedTime");
											double diffHours = orderLine.doubleValue("Hours");
											if(!orderLine.getValue("DiffHours").isNull()) {
												diffHours = orderLine.doubleValue("DiffHours");
											}
											// An order line that already links a job is never
											// overwritten.
											if(!orderLine.getValue("Job").isNull()) {
												view.showDialog(new ViewDialog((byte) 1, application.getCaption("System", "A job has already been assign to order line"), null));
												return;
											}
											if(addHours > diffHours){
												view.showDialog(new ViewDialog((byte) 1, application.getCaption("System", "Job cannot be assigned, hours were not ordered"), null));
												return;
											}
											orderLine.setValue( "Job", jobDoc.createDocumentLink() );
											try {
												// A failed save is only logged; the dialog still
												// closes, so the user gets no error shown.
												orderLine.save(true, false);
											}
											catch(DatastoreException ex) {
												application.log(ex);
											}
											application.close(view);
										}
									}
								}
							} else {
								application.close(view);
							}
						}
					} );
				}
			}
		}
		else if ( e.getActionCommand().equals( "EnterReverseTimeTracking" ) ) {
			// Counter bookings are refused once the job is closed, or once its project's Active
			// value is one of the configured closed states.
			if ( !job.getValue( "Closed" ).isNull() ) {
				view.showDialog( new ViewDialog( (byte) 1, 
						application.getCaption( "Application", "Job has already been closed, counter bookings no longer allowed" ), null ) );
				return;
			}
			if ( !job.getValue( "Project" ).isNull() ) {
				try {
					Document project = job.followLink( "Project", false );
					if ( project != null ) {
						ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig)application.getComponentOfType( ProjectWorkflowConfig.class );
						Collection closedStates = projectWorkflowConfig.getClosedStates();
						if ( closedStates.contains( project.getValue( "Active" ) ) ) {
							view.showDialog( new ViewDialog( (byte) 1, 
									application.getCaption( "Application", "Project has already been closed, counter bookings no longer allowed" ), null ) );
							return;
						}
					}
				} catch ( DatastoreException ex ) {
					application.log( ex );
				}
			}
			EnterTimeTrackingReverseView.showDialogue( application, job );
		}
		else if ( e.getActionCommand().equals( "ToggleFavoriteFlag" ) ) {
			if (job.hasValue("Favorite")) {
				// Toggling saves immediately, so the flag does not wait for the user to save the
				// job.
				job.setValue( "Favorite", !job.booleanValue( "Favorite" ) );
				job.save( true, false );
			}
		}
		else if ( e.getActionCommand().equals( "SetActivity" ) ) {
			
			Document projectDoc = null;
			
			if ( !job.getValue( "Project" ).isNull() ) {
				try {
					projectDoc = job.followLink( "Project", false );
				}
				catch ( AccessException ex ) {
				
				} catch ( DatastoreException ex ) {
					application.log( ex );
				}
			}
			
			if (projectDoc != null) {	
				View projView = null;
				// An open view of the project is reused for the state dialog; a new one is created
				// only when none exists.
				Set<View> views = application.getViewManager().getViewsForDocument( 
						new DocumentLink( projectDoc ) );
				if ( views != null && views.size() > 0 ) {
					projView = views.iterator().next();
				}
				else {
					projView = application.createDocumentView( projectDoc );
				}
				
				ChangeStateDialog changeStateDialog = new ChangeStateDialog( projView );
				application.show( changeStateDialog );					
			}			
		}
		else if(e.getActionCommand().equals("AlterEarningsAccount")) {
			if(job.hasValue("EarningsAccount")) {
				
				Document dialogData = new Document(application);
				try {
					dialogData.addValue("EarningsAccount", job.get("EarningsAccount"), false);
					// The account choices come from a script-defined collection; the hidden
					// Project value is carried along for it.
					dialogData.setProperty("EarningsAccount", "Collection", new Value("bshclass:Collection_yes_EarningsAccounts.java"));
					dialogData.addValue("Project", job.get("Project"), false);
					dialogData.setProperty("Project", "Visible", new Value("0"));
				}
				catch(DuplicateValueException ex) {}
				
				class EarningsAccountListener implements ExtendedActionListener {
					
					private Document job;
					
					public EarningsAccountListener(Document job) {
						this.job = job;
					}

					@Override
					public void actionPerformed(ActionEvent actionEvent)
							throws Exception {
						View view = (View)actionEvent.getSource();
						Application application = view.getApplication();
						if(actionEvent.getActionCommand().equals("OK")) {
							Document dialogData = view.getDocument();
							Value earningsAccount = dialogData.getValue("EarningsAccount");
							// An empty choice leaves the dialog open and the job unchanged.
							if(!earningsAccount.isNull()) {
								this.job.setValue("EarningsAccount", earningsAccount );
								this.job.save(true);
								application.close( view );

								application.getCurrentView().showMessage(
										application.getCaption("Document", "EarningsAccount")
										+ " = " + application.getCaption(earningsAccount.documentLinkValue()));
							}
						} else {
							application.close(view);
						}
					}
				}
				application.show(new SimpleInputDialog(
						application.getCaption("Document","EarningsAccount"),
						dialogData, new EarningsAccountListener(job)));
			}
		} else if ( e.getActionCommand().equals( "CopyEstimatedTimeToTargetTime" ) ) {
			if ( !DefaultViewActionListener.checkSaved( view ) )
				return;
			JobUtils.copyEstimatedTimeToTargetTime( job );
		} else if ( e.getActionCommand().equals( "AdjustAssessableTimeForce" ) ) {
			AdjustUtils.adjustDocumentTimes( job, true );
		} else if (e.getActionCommand().equals( "AddPlanToInterval" ) ) {
			Document dialog = new Document( application );
			dialog.set( "EstimatedTime", job.getValue( "EstimatedTime" ) );
			dialog.setProperty( "EstimatedTime", "SubType", "DURATION" );
			dialog.setProperty( "EstimatedTime", FieldProperty.Enabled, false );
			dialog.set( "Start", job.getValue( "BeginDatePlanning" ) );
			dialog.set( "End", job.getValue( "EndDatePlanning" ) );
			dialog.set( "Time", new Value( (byte) 2 ) );
			dialog.setProperty( "Time", "SubType", "DURATION" );
			dialog.set( "AddDaily", new Value( (byte) 3 ) );

			// The dialog asks for a time to spread between Start and End, which default to the
			// job's planning dates.
			String message = Phrase.add( Loc.name( "Time" ) ).toString( application );
			
			class AddPlanListener implements ExtendedActionListener {
				
				private Document job;
				
				public AddPlanListener(Document job) {
					this.job = job;
				}

				@Override
				public void actionPerformed(ActionEvent actionEvent) throws Exception {
					View view = (View)actionEvent.getSource();
					Application application = view.getApplication();
					
					if ( actionEvent.getActionCommand().equals( "OK" ) ) {
						Document dialog = view.getDocument();
						DateTime start = dialog.dateValue( "Start" );
						DateTime end = dialog.dateValue( "End" );
						double time = dialog.doubleValue( "Time" );
						
						LocalizedString message = null;
						// All problems are collected into one message joined by line breaks, so
						// the user sees every error at once.
						if ( time == 0.0 ) {
							message = Phrase.mustNotBeEmpty( Loc.name( "Time" ) );
						}

						// The interval must stay inside the job's planning dates; a missing Start
						// or End skips its check.
						if ( start != null && start.compare( job.dateValue( "BeginDatePlanning" ) ) < 0 ) {
							LocalizedString subMessage = Phrase.lessThan( Loc.name( "Start" ), Loc.name( "Job" ).append( Loc.name( "BeginDatePlanning" ) ) );
							if ( message == null ) {
								message = subMessage;
							} else {
								message.append( "<br>", subMessage );
							}
						}
						
						if ( end != null && end.compare( job.dateValue( "EndDatePlanning" ) ) > 0 ) {
							LocalizedString subMessage = Phrase.greaterThan( Loc.name( "End" ), Loc.name( "Job" ).append( Loc.name( "EndDatePlanning" ) ) );
							if ( message == null ) {
								message = subMessage;
							} else {
								message.append( "<br>", subMessage );
							}
						}
						
						if ( message != null ) {
							view.showError( message );
						}
						else {
							try {
								// Only when plans were added does the dialog close and the job's
								// plannings open, as JobPlanning or ProjectPlanning depending on
								// configuration.
								if ( JobUtils.addPlanToInterval( this.job, start, end, time, dialog.booleanValue( "AddDaily" ) ) ){

									application.close( view );

									String type = "ProjectPlanning";
									if(de.norvovex.pmkernel.Job.getUseJobPlannings(application)) {
										type = "JobPlanning";
									}
									Query query = Query.create( type );
									query.add( "Job", "=", new Value( this.job ) );
									application.show( query );

								}
							} catch ( Exception ex ) {
								application.show( ex );
							}
						}
					} else {
						application.close( view );
					}
				}
			}

			application.show( new SimpleInputDialog( message, dialog, new AddPlanListener(job) ) );
		} else if ( e.getActionCommand().equals( "ShowTimeBitHistory" ) ) {
			application.show( new TimeBitHistory( job ) );
		}
	}
	
	/**
	 * Combines the validator's result with the validity already stored on the document and stores
	 * the combined result back; returns null only when both are null.
	 */
	protected DocumentValidity valid( Document document ) {
        DocumentValidator validator = new DocumentValidator();
        DocumentValidity validity = validator.validate( document );

        acceptChange( document );
        if ( validity == null ) {
            validity = document.getValidity();
        } else {
            validity.add( document.getValidity() );
        }

        if ( validity != null ) {
            document.setValidity( validity );
            return validity;
        }
        return validity;
    }

	/**
	 * Always returns true and sets nothing.
	 */
	protected boolean acceptChange( Document document ) {
        DocumentValidity validity = null;

        if ( validity != null ) {
            document.setValidity( validity );
            return false;
        }

        return true;
    }
	
	private void printEffortSheet( Document job ) {
		Application application = job.getApplication();
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );

		// Effort sheets are built only in the servlet application, because the result is offered
		// as a download.
		if ( !(application instanceof ServletApplication) ) {
			return;
		}
		String jobNumber = job.stringValue( "Number" );
		// The job number is cleaned before it becomes part of the file name.
		jobNumber = StringUtils.purifyFileName( jobNumber );
		String printFileName = projectile.getInvoicePath();
		String fileServlet = FileUtils.getUrlBase( application, true );
		File dir = new File( printFileName );
		// The output folder is created if missing, so the print does not fail on a fresh
		// installation.
		dir.mkdirs();
		printFileName = printFileName + File.separator + "Leistungsschein_" + jobNumber + ".rtf";
		
		String sheetTemplate = Fullname.fullname( "." ) + File.separatorChar +
				application.getSystemProperty( "JobEffortSheetTemplate" ).stringValue();
		TemplateReplacer template = new TemplateReplacer( sheetTemplate );
		
		String accountManager = ""; 
		String orderNummer = "";
		String orderDate = "";
		String offerNumber = "";
		String offerDate = "";
		String offerDescription = "";
		String occupation = "";
		String price = "";
		String endDate = "";
		String supplement = "";
		
		Document projectDoc = null;
		if ( !job.getValue( "Project" ).isNull() ) {
			try {
				projectDoc = job.followLink( "Project", false );
			} catch ( AccessException ex ) {
			
			} catch ( DatastoreException ex ) {
				application.log( ex );
			}
		}

		if ( projectDoc != null ) {
			if ( !projectDoc.getValue( "OrderNumber" ).isNull() ) {
				orderNummer = projectDoc.stringValue( "OrderNumber" );
			}
			if ( !projectDoc.getValue( "OrderDate" ).isNull() ) {
				orderDate = projectDoc.dateValue( "OrderDate" ).getDateString();
			}
			if ( !projectDoc.getValue( "ContentManager" ).isNull() ) {
				accountManager = application.getCaption( projectDoc.documentLinkValue( "ContentManager" ), false);
			}
			
			Project projectUtil = new Project(projectDoc);
			PrintingSettings settings = projectile.getPrintingSettings();
			boolean useOpenOffice = settings.getEnableOpenOffice();
			// Address placeholders come from the offer printout's address map and are replaced
			// before the fixed fields below.
			Map addressFieldMap = OfferPrintOut.writeAddress(null, projectUtil, application, (byte) 0, useOpenOffice);
			for (Iterator addressFieldIterator = addressFieldMap.keySet().iterator(); addressFieldIterator.hasNext();) {
				String addressFieldKey = (String)addressFieldIterator.next();
				String addressField = (String)addressFieldMap.get(addressFieldKey);
				template.replace(addressFieldKey, addressField);
			}
		}
		
		Document offerDoc = getOffer( job );
		
		if ( offerDoc != null ) {
			offerDate = offerDoc.dateValue( "OfferDate" ).getDateString();
			offerDescription = offerDoc.stringValue( "Description" );
			offerNumber = offerDoc.stringValue( "Offer" );
		}
		
		if ( !job.getValue( "Occupation" ).isNull() ) {
			occupation = application.getCaption( job.documentLinkValue( "Occupation" ), false );
		}
		
		ComputationCache recalculateCache = projectile.getComputationCache();
		DateTime jobBegin = job.dateValue( "BeginDatePlanning" );
		try {
			double hourlyPriceExternal = ExternalJobPricing.getExternalPrice( job, projectile.getSettings(), jobBegin, recalculateCache, true );
			// The price shown is the hourly external price times 8, a day rate; for 95.5 per hour
			// this prints 764.00. On a datastore error the price stays empty.
			price = StringUtils.printPrecision( hourlyPriceExternal * 8, 2 );
		}
		catch ( DatastoreException ex ) {
			application.log( ex );
		}
		
		if ( !job.getValue( "EndDatePlanning" ).isNull() ) {
			endDate = job.dateValue( "EndDatePlanning" ).getDateString();
		}
		
		if ( job.hasValue("Supplement") && !job.getValue("Supplement").isNull() ) {
			supplement = job.stringValue( "Supplement" );
		}
		
		template.replace( "ACM" , accountManager );
		template.replace( "AngebotsDatum" , offerDate );
		template.replace( "AngebotsBezeichnung" , offerDescription );
		template.replace( "AngebotsNummer" , offerNumber );
		template.replace( "Preis" , price );
		template.replace( "Taetigkeit" , occupation );
		template.replace( "BestellNummer" , orderNummer );
		template.replace( "BestellDatum" , orderDate );
		template.replace( "EndeDatum" , endDate );
		template.replace( "Zusatz" , supplement );
		
		
		// The print takes both the file path and the download URL under the $invoices/ prefix,
		// which the fileset below uses too.
		template.print( printFileName, 
				fileServlet + "?f=" + "$invoices/" + "Leistungsschein_" + jobNumber );
		
		template.finalize();
		
		DownloadableFileset fileset = new DownloadableFileset( "$invoices/", (ServletApplication)application, false );
		fileset.add( "Leistungsschein_" + jobNumber + ".rtf"  );
		FilesetView filesetView = new FilesetView( (ServletApplication)application, 
			   application.getCaption( "Application", "Leistungsschein" ), fileset, "_new" );
		application.show( filesetView );			
	}
	
	/**
	 * Finds the offer through offer lines whose Source is this job, with access control off; with
	 * several lines the last offer that can be loaded is returned, and null if none.
	 */
	private Document getOffer( Document job ) {
		Application application = job.getApplication();
		Document offerDoc = null;
		
		Query query = new Query();
		query.setDocumentType( "OfferLine" );
		query.setAccessControl( false );
		query.add( Query.exp( "Source", "=", new Value( job.createDocumentLink() ) ) );
		CollectionDocument result = application.performQuery( query );
		int resultSize = result.getDocumentCount();
		if ( resultSize > 0 ) {
			if ( resultSize == 1 ) {
				Document offerLine = result.getDocument( 0 );
				// Access and datastore errors leave the offer null, so the sheet prints without
				// offer fields.
				try {
					offerDoc = offerLine.followLink( "Offer", false );
				}
				catch ( AccessException ex ) {
				
				} catch ( DatastoreException ex ) {
					
				}
			}
			else {
				for ( int i = 0; i < resultSize; i++ ) {
					Document offerLine = result.getDocument( i );
					try {
						offerDoc = offerLine.followLink( "Offer", false );
						if ( OfferStatus.isIncluded( offerDoc.stringValue( "OfferStatus" ) ) ) {
							
						}
					}
					catch ( AccessException ex ) {
					
					} catch ( DatastoreException ex ) {
						
					}
				}
			}
		}
		
		return offerDoc;
	}
}
