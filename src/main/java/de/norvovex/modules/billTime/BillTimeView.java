package de.norvovex.modules.billTime;

import com.infodesire.bsm.api.document.FieldProperty;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.ajax.extjs.ListLoader;
import com.infodesire.v20.ajax.extjs.ListMaster;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.LoadContext;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueFormat;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.document.template.CollectionField;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.Templates;
import com.infodesire.v20.document.template.impl.DocumentBasedTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.gui.Align;
import com.infodesire.v20.gui.ListStyle;
import com.infodesire.v20.gui.RapidView;
import com.infodesire.v20.gui.Rows;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.cgi.list.ColumnType;
import com.infodesire.v20.gui.cgi.list.CurrentlyOpenedEntry;
import com.infodesire.v20.gui.cgi.list.EditorType;
import com.infodesire.v20.gui.cgi.list.ListColumn;
import com.infodesire.v20.gui.cgi.list.RowDocument;
import com.infodesire.v20.gui.cgi.list.config.SimpleColumnConfig;
import com.infodesire.v20.gui.gui5.GUI5;
import com.infodesire.v20.gui.gui5.Gui5Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.layouts.ListConfig;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Log;
import com.infodesire.v20.util.MathUtils;
import com.infodesire.v20.util.SortOrder;

import de.norvovex.pmkernel.ConfirmationStatus;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BillTimeView
extends View
implements ExtendedActionListener
{
	
	//
	// Fields
	
	public static final Gui5Ref REF = new Gui5Ref( "BillTimeView" );
	
	
	Rows rows;
	

	public static final String TYPE = "BillJobLine";
	
	
	/**
	 * Separator between the parts of a grouping key in jobLineMap and jobTimesMap.
	 */
	private static final String SEP = "###";
	
	/**
	 * Placeholder for the confirmation part of a map key when a job has no confirmation line.
	 */
	private static final String EMPTY = "ZZZ";
	
	private String editorGrid = "RowsTableGridBillTimes";

	private boolean unchanged = false;
	

	/**
	 * Keyed by getMapKey, and sorted, so grid rows come out in key order: by job, then
	 * confirmation, then position.
	 */
	private SortedMap<String, Document> jobLineMap = new TreeMap<String, Document>();
	
	/**
	 * Holds, under the same key as jobLineMap, the time bits summed into that line; saveData
	 * passes them to BillTimeUtils.saveTimes.
	 */
	private Map<String, CollectionDocument> jobTimesMap
			= new HashMap<String, CollectionDocument>();
	
	/**
	 * Running assessable hours per confirmation grouping position during loading. It is passed to
	 * BillTimeUtils.findConfLines so that each time bit's automatic assignment sees the hours
	 * already given to a position by earlier bits.
	 */
	private Map<Value, Double> timeStoreForConfLineMap = new HashMap<Value, Double>();
	
	private DateTime start;
	private DateTime end;
	private Document customer;
	private String basedOn;
	private CollectionDocument projects;
	private CollectionDocument confirmations;
	private boolean includeSubProjects;
	private String assignment;
	private ValueList employeeStates;
	private CollectionDocument employers;
	private CollectionDocument employees;
	private String external;
	private int type;
	private String checked;
	private CollectionDocument salesContacts;
	
	
	
	//
	// Constructors
	
	public BillTimeView(
		Application application,
		DateTime start,
		DateTime end,
		Document	customer,
		String	basedOn,
		CollectionDocument projects,
		CollectionDocument confirmations,
		boolean includeSubProjects,
		String	assignment,
		ValueList	employeeStates,
		CollectionDocument	employers,
		CollectionDocument employees,
		String	external,
		int	type,
		String checked,
		CollectionDocument salesContacts,
		boolean unchanged )
	{
		super( application, REF );
		
		// The session template must exist before lines of type BillJobLine are created in
		// loadTimes.
		createTemplate();
		
		this.unchanged = unchanged;
		
		jobLineMap = new TreeMap<String, Document>();
		
		jobTimesMap = new HashMap<String, CollectionDocument>();
		
		timeStoreForConfLineMap = new HashMap<Value, Double>();
		
		this.start = start;
		this.end = end;
		this.customer = customer;
		this.basedOn = basedOn;
		this.projects = projects;
		this.confirmations = confirmations;
		this.includeSubProjects = includeSubProjects;
		this.assignment = assignment;
		this.employeeStates = employeeStates;
		this.employers = employers;
		this.employees = employees;
		this.external = external;
		this.type = type;
		this.checked = checked;
		this.salesContacts = salesContacts;
		
		// create grid
		rows = new Rows( getRef(), editorGrid, application.gui5() );
		
		// load data
		CollectionDocument jobs = loadTimes( 
			application, 
			start, 
			end, 
			customer, 
			basedOn, 
			projects, 
			confirmations, 
			includeSubProjects, 
			employeeStates, 
			employers, 
			employees, 
			external, 
			type, 
			checked,
			salesContacts
		);
		
		// install grid
		install( jobs );
		
		setActionListener( this );
	}
	

	
	//
	// Methods
	
	
	private void createTemplate()
	{
		Document document = new Document( application );
		document.setType( "BillJobLine" );
		
		// project
		document.addValue( "Project", (byte) 8 );
		document.setProperty( "Project", "AllowedDocumentType", new Value( "Project" ) );
		document.setProperty( "Project", "Caption", new Value( "TopProject" ) );
		
		// project description
		document.addValue( "ProjectDescription", (byte) 0 );
		document.setProperty( "ProjectDescription", "Caption", new Value( "SubProject" ) );
		
		// order number
		document.addValue( "OrderNumber", (byte) 0 );

		// job
		document.addValue( "Job", (byte) 8 );
		document.setProperty( "Job", "AllowedDocumentType", new Value( "Job" ) );
		
		// process
		document.addValue( "Process", (byte) 8 );
		document.setProperty( "Process", "AllowedDocumentType", new Value( "Process" ) );
		
		// actual time
		document.addValue( "ActualTime", (byte) 2 );
		document.setProperty( "ActualTime", "SubType", new Value( "DURATION" ) );
		
		// assessable time old
		document.addValue( "AssessableTimeOld", (byte) 2 );
		
		// assessable smallest time
		document.addValue( "AssessableTimeSmallest", (byte) 2 );
		
		// assessable time
		document.addValue( "AssessableTime", (byte) 2 );
		document.setProperty( "AssessableTime", "SubType", new Value( "DURATION" ) );
		
		// confirmation line load
		document.addValue( "ConfirmationLineLoad", (byte) 8 );
		
		// confirmation line old
		document.addValue( "ConfirmationLineOld", (byte) 8 );
		
		// confirmation line
		document.addValue("ConfirmationLine", (byte) 8 );
		document.setProperty( "ConfirmationLine", "Collection", new Value("bshclass:Collection_BillTimeConfirmationLines.java"));
		document.setProperty( "ConfirmationLine", "OnChange", new Value("actionEvent:OnChange_ConfirmationLine"));
		document.setProperty("ConfirmationLine", FieldProperty.AllowedDocumentType, "ConfirmationLine");
		
		// confirmation grouping position
		document.addValue("ConfirmationGroupingPosition", (byte) 8 );
		document.setProperty("ConfirmationGroupingPosition", FieldProperty.AllowedDocumentType, "ConfirmationGroupingPosition");
		
		// confirmation header
		document.addValue( "ConfirmationHeader", (byte) 8 );
		document.setProperty( "ConfirmationHeader", FieldProperty.AllowedDocumentType, "ConfirmationHeader");
		
		// commissioned time
		document.addValue( "CommissionedTime", (byte) 2 );
		document.setProperty( "CommissionedTime", "SubType", new Value( "DURATION" ));
		
		// remaining time
		document.addValue( "RemainingTime", (byte) 2 );
		document.setProperty( "RemainingTime", "SubType", new Value( "DURATION" ));
		
		// sales contact
		document.addValue( "SalesContact", (byte) 8 );
		document.setProperty( "SalesContact", "AllowedDocumentType", new Value( "Employee" ) );
		
		// project leader
		document.addValue( "ProjectLeader", (byte) 8 );
		document.setProperty( "ProjectLeader", "AllowedDocumentType", new Value( "Employee" ) );
		
		// employee
		document.addValue( "Employee", (byte) 8 );
		document.setProperty( "Employee", "AllowedDocumentType", new Value( "Employee" ) );
		
		// employer
		document.addValue( "Employer", (byte) 8 );
		document.setProperty( "Employer", "AllowedDocumentType", new Value( "Customer" ) );
		
		// customer
		document.addValue( "Customer", (byte) 8 );
		document.setProperty( "Customer", "AllowedDocumentType", new Value( "Customer" ) );		
		
		// checked
		document.addValue( "Checked", (byte) 3 );
		
		// assignment
		document.addValue( "Assignment", (byte) 0 );
		
		// Registered as the session's "Default" template so application.create(TYPE) uses these
		// fields.
		DocumentBasedTemplate t = new DocumentBasedTemplate(document, "Default", true);
		Templates.addSessionTemplate(application, "Default",t );
	}
	

	
	private CollectionDocument loadTimes( 
		Application	application, 
		DateTime	start,
		DateTime	end, 
		Document	customer, 
		String	basedOn, 
		CollectionDocument projects, 
		CollectionDocument confirmations,
		boolean	includeSubProjects,
		ValueList	employeeStates,
		CollectionDocument	employers,
		CollectionDocument employees,
		String	external,
		int	type,
		String checked,
		CollectionDocument	salesContacts )
	{
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		
		CollectionDocument times = new CollectionDocument( application );
		
		Query	query = Query.create( false, DocumentType.TIME_BIT );
		
		// Time period
		
		if (start!=null )
			query.add( "Date", ">=", new Value(start) );
		
		if (end!=null )
			query.add( "Date", "<=", new Value(end ));
		
		// Unbilled only
		
		query.add( "InvoiceHeader", "=", new Value( (byte) 8 ) );
		
		// Projekte ermitteln
		query.add ( DocumentType.TIME_BIT + ".Job", "->", "Job");
		query.add ( "Job.Project", "->", "Project");
			
		// Projects
		if( includeSubProjects ) {
			if( projects != null && projects.getDocumentCount() > 0) {
				projects = projectile.addSubProjects(projects);
			}
		} else {
			// Without sub-projects, only times on top-level projects (no parent project) are kept.
			query.add( "Project.ParentProject", "=", new Value( (byte) 8 ));
		}

		// Filters by customer only when no projects and no confirmations were chosen. projects and
		// confirmations must not be null here, even if customer is null.
		if( customer != null && projects.getDocumentCount() < 1 && confirmations.getDocumentCount() < 1) {
			query.add( "Project.Customer", "=", new Value(customer.createDocumentLink()));
		}
		
		// basedOn must not be null. For "Confirmation" with confirmations chosen, the projects
		// filter comes from the confirmations' projects, not from the projects argument.
		if( basedOn.equals("Confirmation") ) {
			if(confirmations.getDocumentCount() > 0) {
				// Projekte aus Bestätigungen holen:
				CollectionDocument localProjects = new CollectionDocument(application);
				for(int i = 0; i < confirmations.getDocumentCount(); i++) {
					Document conf = confirmations.getDocument(i,true, false);
					if( !conf.getValue("Project").isNull() ) {
						try {
							Document project = conf.followLink("Project", false);
							localProjects.addDocument(project, (byte) 1 );
						}
						catch( Exception ex ) {
							application.log( ex );
						}
					} 
				}
				// Query erzeugen 
				int max = localProjects.getDocumentCount();
				if(max > 0) {
					if( max == 1) {
						query.add( "Job.Project", "=", new Value(localProjects.getDocumentLink(0)));
					} else {
						QueryExpression[] expProjects = new QueryExpression[max];
						for(int p = 0; p < max; p++) {
							expProjects[p] = Query.exp("Job.Project", "=", new Value(localProjects.getDocumentLink(p)));
						}
						// The false flag is taken as joining the alternatives with OR, so a time
						// matches any one of the listed projects.
						query.add( new QueryExpression( false, expProjects));						
					}
				} 
			} else {
				// Projekte als Query anhängen
				int max = projects.getDocumentCount();
				if(max > 0) {
					if( max == 1) {
						query.add( "Job.Project", "=", new Value(projects.getDocumentLink(0)));
					} else {
						QueryExpression[] expProjects = new QueryExpression[max];
						for(int p = 0; p < max; p++) {
							expProjects[p] = Query.exp("Job.Project", "=", new Value(projects.getDocumentLink(p)));
						}
						query.add( new QueryExpression( false, expProjects));						
					}
				} 
			}
		} else if(basedOn.equals("Project") ) {
			// Projekte als Query anhängen
			int max = projects.getDocumentCount();
			if(max > 0) {
				if( max == 1) {
					query.add( "Job.Project", "=", new Value(projects.getDocumentLink(0)));
				} else {
					QueryExpression[] expProjects = new QueryExpression[max];
					for(int p = 0; p < max; p++) {
						expProjects[p] = Query.exp("Job.Project", "=", new Value(projects.getDocumentLink(p)));
					}
					query.add( new QueryExpression( false, expProjects));						
				}
			} 
		}
		
		// Employee states
		int maxStates = employeeStates.size();
		if( maxStates > 0) {
			// employees joinen:
			query.add( "Job.Employee", "->", "Employee");
			if( maxStates == 1) {
				query.add( "Employee.Status", "=", employeeStates.get(0));
			} else {
				QueryExpression[] expStates = new QueryExpression[maxStates];
				for(int s = 0; s < maxStates; s++) {
					expStates[s] = Query.exp("Employee.Status", "=", employeeStates.get(s));
				}
				query.add( new QueryExpression( false, expStates));						
			}
		}
		
		// Employees
		int maxEmployees = employees.getDocumentCount();
		if( maxEmployees > 0) {
			if( maxEmployees == 1) {
				query.add( "Job.Employee", "=", 
					new Value(employees.getDocumentLink(0)));
			} else {
				QueryExpression[] expEmployees = new QueryExpression[maxEmployees];
				for(int e = 0; e < maxEmployees; e++) {
					expEmployees[e] = Query.exp("Job.Employee", "=", 
						new Value(employees.getDocumentLink(e)));
				}
				query.add( new QueryExpression( false, expEmployees));						
			}
		}
		
		// Employers
		int maxEmployers = employers.getDocumentCount();
		if( maxEmployers > 0) {
			// employees joinen:
			query.add( "Job.Employee", "->", "Employee");
			if( maxEmployers == 1) {
				query.add( "Employee.Employer", "=", 
					new Value(employers.getDocumentLink(0)));
			} else {
				QueryExpression[] expEmp = new QueryExpression[maxEmployers];
				for(int e = 0; e < maxEmployers; e++) {
					expEmp[e] = Query.exp("Employee.Employer", "=", 
						new Value(employers.getDocumentLink(e)));
				}
				query.add( new QueryExpression( false, expEmp));						
			}
		}
		
		// External/internal jobs
		if( external.equals("no") ) {
			query.add( "Job.External", "=", new Value(false));
		} else if( external.equals("yes")) {
			query.add( "Job.External", "=", new Value(true));
		}
		
		// Checked
		if( checked.equals("no") ) {
			query.add( "Checked", "=", new Value(false));
		} else if ( checked.equals("yes")) {
			query.add( "Checked", "=", new Value(true));
		}
		
		// Sales contacts:
		int maxSC = salesContacts.getDocumentCount();
		if( maxSC > 0) {
			if( maxSC == 1) {
				query.add( "Project.SalesContact", "=", new Value(salesContacts.getDocumentLink(0)));				
			} else {
				QueryExpression[] expSales = new QueryExpression[maxSC];
				for(int s = 0; s < maxSC; s++) {
					expSales[s] = Query.exp("Project.SalesContact", "=", new Value(salesContacts.getDocumentLink(s)));				
				}
				query.add( new QueryExpression(false, expSales));
			}
		}
		
		// Sort query
		query.sort("ConfirmationLine", false);
		query.sort("AssessableTime", true);
		
		times = application.performQuery( query );
		
		// convert timebits to joblines
		
		CollectionDocument jobs = new CollectionDocument( application );
		
		for ( Document timeBit : times )
		{
			Value jv = timeBit.getValue("Job");
			Document line = null;
			String jobKey = null;
			String mapKey = "";
			Document jobDoc = null;
			
			// Hours of this bit; they seed a new line or add onto an existing one.
			double add = timeBit.doubleValue( "AssessableTime" );
			try
			{
				jobKey = Links.getFirstKey(application, jv.documentLinkValue());
				jobDoc = timeBit.followLink( "Job", false );
			}
			catch ( Exception ex )
			{
				application.log( ex );
			}

			Document confLineOld = null;
			Document confLineAuto = null;
			if ( jobKey != null )
			{
				Value cv = timeBit.getValue("ConfirmationLine");
				Value cgv =new Value( (byte) 8 );
				
				if( !cv.isNull())
				{
					try
					{
						confLineOld = timeBit.followLink("ConfirmationLine",false);
						
						if ( confLineOld != null )
						{
							// Zeit an alter Bestätigungsposition immer zuordnen, wenn abgerechnet,
							// sonst an neuer
							boolean useOldConfirmationLine = true;
							
							ConfirmationStatus confStatus = ConfirmationStatus.NO_CONFIRMATION;
							
							try
							{
								Document confirmationOld = confLineOld.followLink("Confirmation",false);
								if (confirmationOld!=null && !confirmationOld.getValue("ConfirmationStatus").isNull())
								{
									confStatus = ConfirmationStatus.forName(confirmationOld.stringValue("ConfirmationStatus"));
									if( confStatus != ConfirmationStatus.BILLED) {
										// Alte Bestätigungsposition hier nicht einbeziehen
										// da nicht abgerechnet
										useOldConfirmationLine = false;
										// Bestätigungsposition am Timebit zurücksetzen
										timeBit.setValue("ConfirmationLine", new Value( (byte) 8 ));
										// Saved during loading, so the reset persists even if the
										// view is closed without saving.
										timeBit.saveQuietly();
										confLineOld = null;
									}
								} 
							}
							catch ( Exception ex )
							{
								application.log( ex );
								// If the confirmation can't be read, the time is treated as not
								// billed, but it is not reset on the time bit.
								useOldConfirmationLine = false;
							}
							if( useOldConfirmationLine) {
								mapKey = getMapKey(jobKey, confLineOld);
								if (!confLineOld.getValue("ConfirmationGroupingPosition").isNull())
								{
									cgv =confLineOld.getValue("ConfirmationGroupingPosition");
								}
							} else {
								// Stattdessen neue Bestätigungsposition aus Position
								// bestimmen:
								Document confLine = this.getConfirmationLine(
										jobDoc, add);
								confLineAuto = confLine;
								if (confLine != null && !confLine.getValue("ConfirmationGroupingPosition").isNull())
								{
									cgv =confLine.getValue("ConfirmationGroupingPosition");
								}
								// Map Key aus Position bestimmen:
								mapKey = this.getMapKey(jobKey, confLine);
							}
						}
									
					}
					catch ( Exception ex )
					{
						application.log( ex );
					}
					if ( mapKey.length() == 0 )
					{
						mapKey = getMapKey( jobKey, null );
					}
				}
				else
				{
					// find confline automatically
					Document confLine = this.getConfirmationLine(
							jobDoc, add);
					confLineAuto = confLine;
					
					mapKey = this.getMapKey(jobKey, confLine);
							
					if (confLine != null && !confLine.getValue("ConfirmationGroupingPosition").isNull())
					{
						cgv =confLine.getValue("ConfirmationGroupingPosition");
					}
				}
				
				// A grouping position of null type is still a key, so times with no grouping
				// position add up under one shared entry.
				if( cgv != null)
				{
					double time = timeBit.doubleValue( "AssessableTime" );
					double sumTimeForConfLine = 0;
					if( this.timeStoreForConfLineMap.containsKey(cgv ) ) {
						sumTimeForConfLine = timeStoreForConfLineMap.get(cgv).doubleValue();
					}
					// For example, 2.5 h already stored plus a 1.5 h bit stores 4.0 h for this
					// grouping position.
					this.timeStoreForConfLineMap.put(cgv, new Double( sumTimeForConfLine+time ));
				}
				
				if ( !jobLineMap.containsKey( mapKey ) )
				{
					// joblineMap enthält Zuordnung Key <-> JobLine
					try
					{

						if ( jobDoc != null )
						{
							line = application.create( TYPE );
							// New line built from the first time bit with this key; later bits
							// only add their times.
							line.setValue( "Job", jv );
							line.setValue( "Project", jobDoc.getValue("TopProject") );
							line.setValue( "ProjectDescription", jobDoc.getLinked( "Project.Description", false ) );
							line.setValue( "OrderNumber", jobDoc.getLinked( "Project.OrderNumber", false ) );
							line.setValue( "Process", jobDoc.getValue("Process") );
							line.setValue( "ActualTime", timeBit.doubleValue( "Time" ) );
							line.setValue( "AssessableTimeOld", add );
							line.setValue( "AssessableTime", add );
							line.setValue( "SalesContact", jobDoc.getLinked( "Project.SalesContact", false ) );
							line.setValue( "ProjectLeader", jobDoc.getLinked( "Project.ProjectLeader", false ) );
							line.setValue( "Employee", jobDoc.getValue( "Employee" ) );
							line.setValue( "Employer", jobDoc.getValue( "Employer" ) );
							line.setValue( "Assignment", assignment );
							
							Document confLine = null;
							// With no old billed line, the automatic choice that gave the map key
							// is used here.
							if( confLineOld == null) {
								confLine = confLineAuto;
							} else {
								confLine = confLineOld;
								line.setValue( "ConfirmationLineLoad", confLineOld.createDocumentLink() );
							}
							if (confLine != null)
							{
								DocumentLink cl = confLine.createDocumentLink();
								line.setValue( "ConfirmationLineOld", cl );
								line.setValue( "ConfirmationLine", cl );
								setRemainingTime( line );
								Document confHeader = confLine.followLink(  "Confirmation", false);
								if (confHeader != null)
								{
									line.setValue( "ConfirmationHeader", confHeader.createDocumentLink() );
									line.setValue( "Customer", confHeader.getValue( "Customer" ) );
								}
							}
							line.setValue("Checked", timeBit.getValue("Checked"));
							jobLineMap.put( mapKey, line );
							CollectionDocument jobTimes  = new CollectionDocument( application );
							
							jobTimes.addDocument( timeBit );
							jobTimesMap.put( mapKey, jobTimes );
						}

					}
					catch ( Exception ex )
					{
						application.log( ex );
					}
				}
				else
				{
					line = jobLineMap.get( mapKey );
					// A later bit with the same key adds its hours onto the existing line.
					// AssessableTimeOld grows along with AssessableTime, so unsavedData still sees
					// the line as unchanged.
					line.setValue( "ActualTime", line.doubleValue( "ActualTime" ) + timeBit.doubleValue( "Time" ) );
					line.setValue( "AssessableTimeOld", line.doubleValue( "AssessableTimeOld" ) + timeBit.doubleValue( "AssessableTime" ) );
					line.setValue( "AssessableTime", line.doubleValue( "AssessableTime" ) + timeBit.doubleValue( "AssessableTime" ) );
					
					try
					{
						setRemainingTime( line );
					}
					catch ( DataNotFoundException e )
					{
						application.log( e );
					}
					catch ( AccessException e )
					{
						application.log( e );
					}
					
					// Checked can only go from true to false as bits are added, so a line stays
					// checked only if all its bits are.
					if( line.booleanValue("Checked") ) {
						// Checked bleibt nur gesetzt, solange alle Zeiten geprüft sind
						line.setValue("Checked", timeBit.getValue("Checked"));
								
					}
					jobTimesMap.get( mapKey ).addDocument( timeBit );
				}
			}
			
		}
		
		// jobLineMap is a TreeMap, so rows are added in key order, not query order.
		for ( String key : jobLineMap.keySet() )
		{
			Document line = jobLineMap.get( key );
			jobs.addDocument( line );
			rows.addRow( line );
		}
		
		return jobs;
	}
	
	
	
	private void install( CollectionDocument jobs)
	{
		clear();
		// Clearing the document between the two clear() calls is for change tracking only, as the
		// original comment notes.
		document.clear(); // nur wegen changed-support
		clear();
		
		HashSet<String>	readOnlyFields = new HashSet<String>();
		
		ValueList jobsList = jobs.getCollection();
		
		document.addValue( editorGrid, (byte) 7, false );
		document.setValue( editorGrid, jobsList );
		
		ValueList old = new ValueList( jobsList );
		
		if ( application.gui5() )
		{
			document.set( editorGrid, rows.getList() );
			GUI5.updateGrid( (Gui5Application) application, this, editorGrid, old, jobsList, true );
			document.setProperty( "_Height", 75 );
			document.setProperty( editorGrid, "FullWidth", true );
		}
		
		CollectionField collectionField = new CollectionField( document, editorGrid );
		collectionField.setStyle( ListStyle.EditorGrid );
		collectionField.hideAllTools();
		collectionField.setEnabled( true );
		
		RapidView rapidView = null;
		try
		{
			rapidView = new RapidView( application, this, "BillTimes.rav", readOnlyFields );
		}
		catch ( IOException ex )
		{
			application.log( ex );
			throw new RuntimeException( "Cannot load rav file: " + "BillTimes.rav" + ". Reason: " + ex.getMessage() );
		}
		
		rapidView.install( this );
		
		RowDocument row	= new	RowDocument( application );
		
		row.setType( TYPE );
		
		Value	value;
		
		// project
		value = new Value( (byte) 8 );
		row.addValue( "Project", value );
		row.setEnabled( "Project", false );
		
		// project description
		value = new Value( (byte) 0 );
		row.addValue( "ProjectDescription", value );
		row.setEnabled( "ProjectDescription", false );
		
		// order number
		value = new Value( (byte) 0 );
		row.addValue( "OrderNumber", value );
		row.setEnabled( "OrderNumber", false );
		
		// process
		value = new Value( (byte) 8 );
		row.addValue( "Process", value );
		row.setEnabled( "Process", false );
		
		// actual time
		value = new Value( (byte) 2 );
		row.addValue( "ActualTime", value );
		row.setEnabled( "ActualTime", false );
		
		// assessable time
		value = new Value( (byte) 2 );
		row.addValue( "AssessableTime", value );
		row.setEnabled( "AssessableTime", false );
		row.setProperty("AssessableTime", "DurationInList", new Value("HoursPerDay"));
	
		// confirmation line
		value = new Value( (byte) 8 );
		row.addValue("ConfirmationLine", value );
		row.setEnabled( "ConfirmationLine", true );
		row.setProperty ("ConfirmationLine","Collection",new Value("bshclass:Collection_BillTimeConfirmationLines.java"));
		row.setProperty ("ConfirmationLine","OnChange",new Value("actionEvent:OnChange_ConfirmationLine"));
		
		// confirmation grouping position
		value = new Value( (byte) 8 );
		row.addValue("ConfirmationGroupingPosition", value );
		row.setEnabled("ConfirmationGroupingPosition", true );
		
		// confirmation header
		value = new Value( (byte) 8 );
		row.addValue( "ConfirmationHeader", value );
		row.setEnabled( "ConfirmationHeader", true );
		
		// commissioned time
		value = new Value( (byte) 2 );
		row.addValue( "CommissionedTime", value );
		row.setEnabled( "CommissionedTime", false );
		
		// remaining times
		value = new Value( (byte) 2 );
		row.addValue( "RemainingTime", value );
		row.setEnabled( "RemainingTime", false );
		
		// sales contacts
		value = new Value( (byte) 8 );
		row.addValue( "SalesContact", value );
		row.setEnabled( "SalesContact", false );
		
		// project leader
		value = new Value( (byte) 8 );
		row.addValue( "ProjectLeader", value );
		row.setEnabled( "ProjectLeader", false );
		
		// employee
		value = new Value( (byte) 8 );
		row.addValue( "Employee", value );
		row.setEnabled( "Employee", false );
		
		// employer
		value = new Value( (byte) 8 );
		row.addValue( "Employer", value );
		row.setEnabled( "Employer", false );
		
		// customer
		value = new Value( (byte) 8 );
		row.addValue( "Customer", value );
		row.setEnabled( "Customer", false );
			
		// checked
		value = new Value( (byte) 3 );
		row.addValue( "Checked", value );
		row.setEnabled( "Checked", true );
		
		//GridField configurieren:
		FieldComponent gridField = 
				(FieldComponent) getFromTab(null, editorGrid);
		
		ListConfig listConfig = new ListConfig();
		listConfig.setAllowAddRow(false);
		collectionField.setShowSort(true);
		listConfig.setRowsClickable(true);
		listConfig.setOpenAction("actionEvent:OpenJob");
		listConfig.setShowCheckBox(true);
		listConfig.setShowIcon(false);
		listConfig.setShowIndex(true);
		listConfig.setGroupSummary(false);
		listConfig.setShowSum(true);
		listConfig.setShowPagingControls(false);
		listConfig.setShowQuicksearch(false);
		
		// Grid height is 25 px per row plus a margin. For example, 4 rows give 4*25+120 = 220 px
		// and 40 rows give 1070 px. From 100 rows it is fixed at 2200 px.
		if(jobsList.size() < 10 ) {
			listConfig.setHeight(jobsList.size()*25+120);
		} else if( jobsList.size() < 100) {
			listConfig.setHeight(jobsList.size()*25+70);
		} else {
			listConfig.setHeight(2200);
		}
		
		gridField.setListConfig(listConfig);
		
		gridField.setColumnConfig( generateColumnConfig( row, jobs ) );
		
		redisplay();
	}
	
	
	
	// ExtendedActionListener
	
	@Override
	public void actionPerformed( ActionEvent e )
	throws Exception
	{
		String command = e.getActionCommand();
			
		// Close checks for any change; a Yes answer arrives as ReallyCloseYes.
		if ( command.equals( "Close" ) ) {
			if( !unsavedData(true)) {
				application.close( this );
			} else {
				showDialog( 
					new ViewDialog( 
						(byte) 4,
						application.getCaption( "Mail", "There is unsaved data. Really close?" ),
						"actionEvent:ReallyClose",
						ViewDialog.yesNoOptions(),
						ViewDialog.yesNoCaptions( application ) ) );
			}
		} else if( command.equals("ReallyCloseYes")) {
			application.close( this );			
		}
		else if ( command.equals( "Save" ) ) {
			// check billing and save times
			saveData();
		}		
		else if ( command.equals( "OpenJob" ) )
		{
			Value displayDocument = CurrentlyOpenedEntry.getValue( application );
			Document temp = displayDocument.documentLinkValue().checkDocument();
			if(temp.hasValue("Job") ) {
				application.show(temp.followLink("Job", false) );
			}
		} 	else if ( command.equals( "Reload" ) || command.equals( "OnChange_ConfirmationLine" ) )
		{
			for( Document line : jobLineMap.values() ) {
				setRemainingTime(line);
			}
			
			redisplay();
		} 
	
		else if ( command.equals( "Invoice" ) || command.equals( "InvoiceIE" ) ) {
			boolean split = false;
			if( command.equals("InvoiceIE")) {
				split = true;
			}
			if( unsavedData(false) ) {
				// Erst speichern, dann abrechnen:
				String action = "SaveAndBill";
				if( split ) {
					action = "SaveAndBillSplit";
				}
				showDialog( 
					new ViewDialog( 
						(byte) 4,
						application.getCaption( "BillTimes", "Data has to be saved before billing. Save now?" ),
						"actionEvent:" + action,
						ViewDialog.yesNoOptions(),
						ViewDialog.yesNoCaptions( application ) ) );
			} else {
				ValueList vl = document.collectionValue( editorGrid );
				
				CollectionDocument gridLines = new CollectionDocument( application );
				
				for(int i = 0; i < vl.size(); i++) {
					Document line = vl.get(i).documentLinkValue().checkDocument();
					gridLines.addDocument(line);	
				}
				
				CollectionDocument invoices = 
					BillTimeUtils.createInvoices(application, gridLines, this.start, this.end, split);
				
				application.close( this );			
				application.show(new BillTimeInvoiceListView( application, this.start, this.end, invoices));
			}
		}
		else if ( command.equals( "SaveAndBillYes" ) || command.equals("SaveAndBillSplitYes") ) {
			boolean ok = saveData();
			boolean split = false;
			if( command.equals("SaveAndBillSplitYes")) {
				split = true;
			}
			if( ok ) {
				ValueList vl = document.collectionValue( editorGrid );
				
				CollectionDocument gridLines = new CollectionDocument( application );
				
				for(int i = 0; i < vl.size(); i++) {
					Document line = vl.get(i).documentLinkValue().checkDocument();
					gridLines.addDocument(line);	
				}
				
				CollectionDocument invoices = 
					BillTimeUtils.createInvoices(application, gridLines, this.start, this.end, split);
				
				application.close( this );			
				application.show(new BillTimeInvoiceListView( application, this.start, this.end, invoices));
			}
		}
	}
	
	private ColumnConfig generateColumnConfig( RowDocument	row, CollectionDocument	jobs )
	{
		SimpleColumnConfig	scc = new SimpleColumnConfig( application );
		
		reloadColumnConfiguration( editorGrid );
		
		boolean gui5 = application.gui5();
		
		for ( DocumentField field : row.getFields() )
		{
			String name = field.getName();
			
			String	cap = name;
			
			ValueFormat	valueFormat = null;
			
			boolean editField = false;
			
			if ( name.equals( "Project" ) )
			{
				cap = "TopProject";
			}
			else if ( name.equals( "ProjectDescription" ) )
			{
				cap = "SubProject";
			}
			
			LocalizedString caption = new LocalizedString( "BillTimes", cap );
			
			if ( name.equals( "AssessableTime" ) || name.equals("ConfirmationLine") || name.equals("Checked") )
			{
				editField = true;
			}
			
			boolean showSum = false;
			
			if ( name.equals( "ActualTime" ) || name.equals( "AssessableTime" ) )
			{
				showSum = true;
			}
			ListColumn column;
			if ( !name.equals("ConfirmationLine") )
			{
				column =	new ListColumn( name, caption, SortOrder.UNSORTED, valueFormat,
						null, ColumnType.VALUE, null, showSum,
						(gui5 || editField) ? EditorType.forField( field, gui5 ) : null, null );
			}
			else
			{
				row.setProperty ("ConfirmationLine","Collection",new Value("bshclass:Collection_BillTimeConfirmationLines.java"));
				row.setProperty ("ConfirmationLine","OnChange",	new Value("actionEvent:OnChange_ConfirmationLine"));
				// The selection list for ConfirmationLine is loaded per row; CurrentRowContextJob
				// hands the loader that row's job line.
				ListLoader listLoader = ListMaster.createLoader( application, field, new CurrentRowContextJob( TYPE, jobs) );
				column = new ListColumn( name, caption, SortOrder.UNSORTED, valueFormat,
						null, ColumnType.VALUE, null, showSum,EditorType.Selectfield, listLoader);
			}
								
			if ( showSum )
			{
				column.setAlign( Align.Right );
			}
			
			column.setServerSide( true );
			column.setEnabled( editField );
			
			scc.add( column );
		}
		
		return scc;
	}
	
	
	public static class CurrentRowContextJob
	implements LoadContext
	{
		String documentType;
		Application application;
		CollectionDocument jobs;
		
		public CurrentRowContextJob( String	documentType, CollectionDocument jobs)
		{
			this.documentType = documentType;
			application = jobs.getApplication();
			this.jobs = jobs;
		}
		
		/**
		 * Maps a grid row index to the job line at the same index in jobs, so the grid order must
		 * match the jobs order. Negative indexes give null.
		 */
		public Document getContextDocument( int gridRow )
		{
			if ( gridRow >= 0 )
			{
				return jobs.getDocument( gridRow );
			}
			
			return null;
		}
		
		public boolean isNull()
		{
			return false;
		}
	}
	
	/**
	 * Validates every line first. Assessable time must not be negative (0.01 h tolerance) and must
	 * not exceed the grouping position's available effort. Only if all lines pass are the times
	 * written, and the view is then reopened with the same filters. On failure, the errors are
	 * shown in the current view's log. Exceptions while checking a line are logged and do not fail
	 * the check.
	 */
	private boolean saveData() 
	{
	
		ValueList gridLines = document.collectionValue( editorGrid );

		boolean ok = true;
		Log currentLog = new Log();
		
		// sicherstellen, dass Daten ok sind:
		for(int l = 0; l < gridLines.size(); l++) {
			Document gridLine = gridLines.get(l).documentLinkValue().checkDocument();
			if( gridLine != null) {
				if( !gridLine.getValue("ConfirmationLine").isNull() &&
					!gridLine.getValue("Job").isNull()) {
					try {
						Document jobDoc = gridLine.followLink("Job", false);
						Document confLine = gridLine.followLink("ConfirmationLine", false);
						Document confGroupPos = confLine.followLink( "ConfirmationGroupingPosition", false );
						// Figures are recalculated first, so AvailableEffort reflects current
						// bookings before the comparison.
						if( jobDoc != null && confGroupPos != null) {
							confGroupPos.recalculateFigure( "BilledEffort", new FigureAgeDefinition(0.0), 
								false, true, true );
							
							confGroupPos.recalculateFigure( "AvailableEffort", new FigureAgeDefinition(0.0), 
								false, true, true );
						
							double remainingTime = confGroupPos.doubleValue( "AvailableEffort" );
							double assTime = gridLine.doubleValue("AssessableTime");
							if( MathUtils.greater(0.0, assTime, 0.01 ) ) {
								ok = false;
								LocalizedString message = new LocalizedString("BillTimes","Please enter positive number of hours for $0",jobDoc.getDisplayName());
								currentLog.log( LogLevel.ERROR, message );
							}
							
							if( MathUtils.greater(assTime, remainingTime, 0.01) ){
								
								ok = false;
								LocalizedString message = new LocalizedString("BillTimes","Not enough available effort left for $0",jobDoc.getDisplayName());
								currentLog.log( LogLevel.ERROR, message );
							}
						}
					} catch( Exception ex ) { 
						application.log( ex );
					}
				}
				
			}
		}
		if( ok ) {
			for(int l = 0; l < gridLines.size(); l++) {
				Document gridLine = gridLines.get(l).documentLinkValue().checkDocument();
				if( gridLine != null) {
					
					if( !gridLine.getValue("Job").isNull() && !gridLine.getValue("ConfirmationLine").isNull()) {
						Value jv = gridLine.getValue("Job");
						Value confLine = gridLine.getValue("ConfirmationLine");
						
						String jobKey = null;
						String mapKey = "";
						try
						{
							jobKey = Links.getFirstKey(application, jv.documentLinkValue());
						}
						catch ( Exception ex )
						{
							application.log( ex );
						}
						Document confLineOld = null;
						
						if ( jobKey != null )
						{
							if ( !gridLine.getValue("ConfirmationLine").isNull() )
							{
								
								try
								{
									confLineOld = gridLine.followLink("ConfirmationLineOld",false);
									if ( confLineOld == null )
									{
										mapKey = jobKey + SEP + EMPTY;
									}
									
									if ( confLineOld != null )
									{						
										
										// Rebuilds the grouping key from the line as loaded
										// (ConfirmationLineOld), not the current selection, so it
										// matches the key loadTimes used in jobTimesMap. Format is
										// jobKey###confirmationKey###position, the same as
										// getMapKey.
										mapKey = jobKey + SEP + Links.getFirstKey(application, confLineOld.documentLinkValue("Confirmation"))
										+ SEP + confLineOld.stringValue("Position");
		
									}
								}
								catch ( Exception ex )
								{
									application.log( ex );
								}
								
							}
							else
							{
		
								// This branch is reached only if ConfirmationLine became null
								// after the check above, since the enclosing if already requires
								// it to be set.
								mapKey = jobKey + SEP + EMPTY;
		
							}
		
							if ( jobTimesMap.containsKey( mapKey ) )
							{
								
								
								CollectionDocument times = jobTimesMap.get( mapKey );
								double assTimeOld = gridLine.doubleValue( "AssessableTimeOld" );
								double assTime = gridLine.doubleValue( "AssessableTime" );

								BillTimeUtils.saveTimes(application, jv, confLine, this.start, this.end, assTimeOld, assTime, times );
							}
						}
					}
					if( !gridLine.getValue("Job").isNull() && gridLine.getValue("ConfirmationLine").isNull() ) {
						Value jv = gridLine.getValue("Job");
						
						String jobKey = null;
						String mapKey = "";
						try
						{
							jobKey = Links.getFirstKey(application, jv.documentLinkValue());
						}
						catch ( Exception ex )
						{
							application.log( ex );
						}
						// Lines without a confirmation line were grouped under jobKey###ZZZ in
						// loadTimes, so the same key finds their time bits here.
						mapKey = jobKey + SEP + EMPTY;
		
						if ( jobTimesMap.containsKey( mapKey ) )
						{
							
							
							CollectionDocument times = jobTimesMap.get( mapKey );
							double assTimeOld = gridLine.doubleValue( "AssessableTimeOld" );
							double assTime = gridLine.doubleValue( "AssessableTime" );
	
							BillTimeUtils.saveTimes(application, jv, null, this.start, this.end, assTimeOld, assTime, times );
						}
					}
				}
			}
			// Reopening reloads from the database, so the grid shows the saved assignments. It
			// passes unchanged=false.
			application.close( this );
			application.show( new BillTimeView( 
					application,
					this.start,
					this.end,
					this.customer,
					this.basedOn,
					this.projects,
					this.confirmations,
					this.includeSubProjects,
					this.assignment,
					this.employeeStates,
					this.employers,
					this.employees,
					this.external,
					this.type,
					this.checked,
					this.salesContacts,
					false) );
			
		} else if( currentLog != null && currentLog.size() > 0) {
			application.getCurrentView().showLog( currentLog, false);
		}
		
		return ok;
	}
	
	/**
	 * Reports whether any line's assessable time (0.01 h tolerance) or confirmation line differs
	 * from its loaded value. When billing (close=false), a view built with unchanged=true always
	 * counts as unsaved, so billing forces a save first.
	 */
	private boolean unsavedData( boolean close ) {
		
		if( !close && unchanged) {
			return true;
		}
		
		boolean unsaved = false;
		
		ValueList gridLines = document.collectionValue( editorGrid );
		
		for(int l = 0; l < gridLines.size(); l++) {
			Document gridLine = gridLines.get(l).documentLinkValue().checkDocument();
			if( gridLine != null) {
				double oldTime = gridLine.doubleValue("AssessableTimeOld");
				double newTime = gridLine.doubleValue("AssessableTime");
				if( !MathUtils.equal(oldTime, newTime,0.01) ) {
					unsaved = true;
				}
				Value confOld = gridLine.getValue("ConfirmationLineOld");
				Value confNew = gridLine.getValue("ConfirmationLine");
				if( confOld.compareTo( (byte) 1, confNew)) {
					unsaved = true;
				}
			}
		}
				
		return unsaved;
	}
	
	/**
	 * Takes the first confirmation line that BillTimeUtils.findConfLines offers for the job, using
	 * the current date and the running totals per grouping position. Returns null if it offers
	 * none.
	 */
	private Document getConfirmationLine(
		Document jobDoc, 
		double add) {

		
		Document confLine = null;
		
		ValueList confLines = BillTimeUtils.findConfLines(application,
				jobDoc, new DateTime(), 
				add, 
				timeStoreForConfLineMap,
				assignment);
		
		// confline der gewählten Position nehmen(erste)
		if( confLines.size() > 0) {
			confLine = confLines.get(0).documentLinkValue().checkDocument();
		}
		return confLine;
	}
	
	
	/**
	 * Builds the key that groups time bits into one grid line:
	 * jobKey###confirmationKey###position, or jobKey###ZZZ when no confirmation line is known. For
	 * example a job key "J1" with confirmation "C7" at position "3" gives "J1###C7###3". If
	 * reading the confirmation fails, the key stays as the bare job key.
	 */
	private String getMapKey( String jobKey, Document confLineDoc ) {
		String mapKey = jobKey;
		
		if (confLineDoc != null)
		{
			try
			{
				mapKey = mapKey + SEP + Links.getFirstKey(application, confLineDoc.documentLinkValue("Confirmation"))
					+ SEP + confLineDoc.stringValue("Position");
			}
			catch ( Exception ex )
			{
				application.log( ex );
			}
		}
		else
		{
			mapKey = mapKey + SEP + EMPTY;
		}		

		return mapKey;
	}
	
	/**
	 * Remaining time = available effort of the grouping position minus this line's assessable
	 * time. For example, 10 h available and 4 h assessed gives 6 h. If the line has no
	 * confirmation line or no grouping position, nothing changes.
	 */
	private void setRemainingTime( Document line ) throws DataNotFoundException, AccessException {
		
		Document confLine = line.followLink(  "ConfirmationLine", false );
		
		Document confGroupPos = confLine == null ? null : confLine.followLink( "ConfirmationGroupingPosition", false );
		
		if (confGroupPos != null)
		{
			confGroupPos.recalculateFigure( "BilledEffort", new FigureAgeDefinition(0.0), false, true, true );
			
			confGroupPos.recalculateFigure( "AvailableEffort", new FigureAgeDefinition(0.0), false, true, true );

			line.setValue( "ConfirmationGroupingPosition", confGroupPos.createDocumentLink() );
			
			line.setValue("CommissionedTime", confGroupPos.getValue("HoursManual") );
			
			line.setValue( "RemainingTime" , confGroupPos.getValue( "AvailableEffort" ).doubleValue() - line.doubleValue( "AssessableTime" ) );
		}
		
	}
	
}
