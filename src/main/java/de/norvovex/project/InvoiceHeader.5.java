package de.norvovex.project;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringUtils;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.ProjectActivity;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class InvoiceHeader extends DirectProjectDependant implements Header {

	/**
	 * Collects all resourceItems of the jobs of the project of the given
	 * invoiceHeader <br>
	 * The collected Resources will be recalculated: This means for every
	 * collected resource each time track booked for the given job of the the
	 * collected resource will be aggregated.<br>
	 * Also the resource cost will be updated to the current external pricing of
	 * the resource. This will include price overrides in project bindings.
	 */
	public static CollectionDocument showInvoiceableResources(
			Document invoiceHeader) {

		Application application = invoiceHeader.getApplication();

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);

		// get all jobs (recursive) of the project
		Vector queryProjectExpressions = new Vector();
		// Expression type 1 on "Active" against PASSIVE together with the recursive flags decides
		// which subprojects are searched for jobs.
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value(
						// not active projects
						ProjectActivity.PASSIVE.toString()));
		queryProjectExpressions.addElement(queryExpression);
		// Collection jobs recursive
		CollectionDocument jobs = projectUtil.getActualOfType(true, true,
				"Job", queryProjectExpressions, null);

		CollectionDocument selection = new CollectionDocument(application, application.getCaption(
				"Document", "AddInvoiceResources"), false);

		// resourceLink + pair<assessableTime; estimateTime>
		Map<DocumentLink, double[]> resourceMap = new HashMap<DocumentLink, double[]>();

		// for every job
		for (int i = 0; i < jobs.getDocumentCount(); i++) {
			// get the resource item & the working time
			// double[0]: assessableTime of job
			// double[1]: estimatedTime of job (sum of all estimated times of
			// this
			// job)

			DocumentLink jobLink = jobs.getDocumentLink(i);
			// Access control is switched off on the link, but a read can still throw
			// AccessException; such jobs are skipped quietly and only datastore errors are logged.
			jobLink.setAccessControl(false);
			Document job = null;
			try {
				job = application.getDocument(jobLink);
			} catch (DatastoreException ex) {
				application.log(ex);
			} catch (AccessException ax) {
				// this may happen, if user has no rights to read job
			}

			// jobs without resource shall be ignored
			if (job != null && job.hasValue("ResourceItem")
					&& !job.getValue("ResourceItem").isNull()) {
				// get resource item
				DocumentLink resourceLink = job
						.documentLinkValue("ResourceItem");

				// get estimated time of job
				double estimatedTime = job.doubleValue("EstimatedTime");

				// The invoice time frame is read again for every job with a resource although it
				// depends only on the invoice header; either bound may be null and then that side
				// is left open.
				DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
				DateTime start = timeFrame[0];
				DateTime end = timeFrame[1];

				// for this job sum up the working times of all time trackings of
				// the last
				// invoice
				double assessableTime = 0.0;
				Query ttQuery = new Query();
				ttQuery.setAccessControl(false);
				ttQuery
						.setDocumentType(DocumentType.TIME_TRACKING_DONE);

				// Loads the full time tracking documents so that their periods and notes can be
				// read below without further fetches.
				ttQuery.setSpecialProperty("SQL_LoadAll",
						new Value(true));
				ttQuery.add(Query.exp("Job", "=",
						new Value(job.createDocumentLink())));

				// add date selection date boundaries if necessary
				if (start != null) {
					ttQuery.add(Query.exp("Date", ">=",
							new Value(start)));
				}
				if (end != null) {
					ttQuery.add(Query.exp("Date", "<=",
							new Value(end)));
				}

				ttQuery.add(Query.exp("InternalNote", "~",
						new Value("1")));

				CollectionDocument ttResourceQuery = application.performQuery(ttQuery);

				Collection<TimeTracking> timeTrackingUtils = TimeTracking
						.getTimeTrackings(ttResourceQuery);
				for (TimeTracking ttUtil : timeTrackingUtils) {
					for (int period = 0; period < ttUtil.getPeriodCount(); period++) {
						// The query already filters on InternalNote, but each tracking has several
						// periods and only periods whose own note equals "1" add their assessable
						// time.
						if (ttUtil.getInternalNote(period) != null
								&& ttUtil.getInternalNote(period).equals("1")) {
							assessableTime += ttUtil
									.getAssessableTime(period);
						}
					}
				}

				// Fill the resourceMap
				// sum up assessableTime and estimatedTime per resourceLink
				double[] array = new double[2];
				// A resource shared by several jobs accumulates into one array, so its hours are
				// the sum over all its jobs; e.g. jobs with 3.5 h and 2.0 h assessable on the same
				// resource give 5.5 h.
				if (resourceMap.containsKey(resourceLink)) {
					array = (double[]) resourceMap.get(resourceLink);
				}
				// Index 0 holds assessable hours from the time trackings and index 1 holds the
				// estimated hours from the job; the caption below prints both in this order.
				array[0] += assessableTime;
				array[1] += estimatedTime;
				resourceMap.put(resourceLink, array);

			}
		}

		// Check every resourceLink, read corresponding resource item,
		// collect all links of chosen resource items in a collectionDocument

		Iterator i = resourceMap.keySet().iterator();
		while (i.hasNext()) {
			DocumentLink resourceLink = (DocumentLink) i.next();
			resourceLink.setAccessControl(false);
			Document resourceDoc = null;
			try {
				resourceDoc = application.getDocument(resourceLink);
			} catch (AccessException ax) {
				// this may happen, if user has no rights to read resource
			} catch (DatastoreException ex) {
				application.log(ex);
			}
			if (resourceDoc != null) {
				// get assessableTime and estimatedTime from resourceMap
				// and add it to resourceDoc
				double[] array = (double[]) resourceMap.get(resourceLink);
				if (resourceDoc.hasValue("CurrentAssessableTime")) {
					// The recalculated hours are written into the resource document itself, so the
					// selection shows current values rather than stored ones.
					resourceDoc.setValue("CurrentAssessableTime", array[0]);
				}
				if (resourceDoc.hasValue("CurrentAssessableCost")) {
					Projectile projectile = (Projectile) application
							.getComponentOfType(Projectile.class);
					ComputationCache recalculateCache = projectile
							.getComputationCache();					
					// Looks up the project binding for this resource through the computation cache
					// held by the Projectile component.
					Document projectWiseResource = projectUtil
							.getProjectWiseResourceItem(resourceDoc
									.stringValue("Resource"), recalculateCache);
					// The resource's own external price is the default; a project wise resource
					// item with a non null external price overrides it. For example, 5.5 h at an
					// override price of 100 gives a cost of 550.
					double extPrice = resourceDoc.doubleValue("PriceExternal");
					if (projectWiseResource != null
							&& (!projectWiseResource.getValue("PriceExternal")
									.isNull())) {
						extPrice = projectWiseResource
								.doubleValue("PriceExternal");
					}
					resourceDoc.setValue("CurrentAssessableCost", array[0]
							* extPrice);
				}
				// now put document link to collectionDocument
				DocumentLink resLink = new DocumentLink(resourceDoc);
				// The caption shows assessable and estimated hours with two decimals, e.g. "Name
				// 5.50 h | 8.00 h".
				String caption = application.getCaption(resLink, false);
				caption = caption
						+ " "
						+ StringUtils.printPrecision(array[0], 2)
						+ " h | "
						+ StringUtils.printPrecision(array[1], 2)
						+ " h";
				resLink.setCaption(caption);
				selection.addDocumentLink(resLink);
			}
		}

		// The map iterates in hash order, so the selection is sorted before it is returned to give
		// a stable order.
		selection.getCollection().sort(application);
		return selection;
	}

	/**
	 * Collects all tickets with status 3, 5, 6, Ready for Invoicing and no
	 * invoiceheader.
	 */
	public static CollectionDocument showInvoiceableTickets(
			Document invoiceHeader) {

		Application application = invoiceHeader.getApplication();

		CollectionDocument selection = new CollectionDocument(application, application.getCaption(
				"Document", "AddInvoiceTickets"), false);

		Document project = null;
		try {
			// Any failure while following the project link is logged and treated like a missing
			// project.
			project = invoiceHeader.followLink("Project", false);
		} catch (Exception e) {
			application.log(e);
		}

		// Without a project there is no customer to match, so an empty selection is returned.
		if (project == null) {
			return selection;
		}
		else {
			Query query = Query.create(false, "Ticket");
			query.add(Query.exp("Customer", "=", project
					.getValue("Customer")));
			// Ticket has no invoice header
			query.add(Query.exp("InvoiceHeader", "=", new Value(
					(byte) 8)));

			Collection<String> states = new ArrayList<String>();
			states.add("03");
			states.add("05");
			states.add("06");
			states.add("Ready for invoicing");

			Collection<QueryExpression> stateExp = new ArrayList<QueryExpression>();

			for (String state : states) {
				stateExp.add(Query.exp("Status", "=",	new Value(state)));
			}

			// The state expressions are combined with OR, so a ticket matches if it has any one of
			// the listed states.
			query.add(Query.or(stateExp));

			CollectionDocument queryResult = application.perform(query);

			for (Document document : queryResult) {
				selection.addDocument(document);
			}
		}

		return selection;
	}

	/**
	 * Shows all Anticipated Invoices that are open (not CashUp) <br>
	 * The anticipated invoices will be filtered according to the period in which
	 * an invoice is placed
	 */
	public static CollectionDocument showInvoiceableAnticipatedInvoices(
			Document invoiceHeader) {

		// A null header gives null instead of an empty selection; callers have to handle both
		// cases.
		if( invoiceHeader==null ) return null;
		Application application = invoiceHeader.getApplication();

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);

		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
		QueryExpression queryExpression1 = new QueryExpression("CashUp",
				(byte) 0, new Value(false));
		QueryExpression queryExpression3 = null;
		QueryExpression queryExpression4 = null;

		// add date selection date boundaries if necessary
		if (start != null) {
			// Type 5 is used with the start date and type 3 with the end date; either bound is
			// added only when it is set, so a missing bound leaves that side open.
			queryExpression3 = new QueryExpression("Date",
					(byte) 5, new Value(start));
		}
		if (end != null) {
			queryExpression4 = new QueryExpression("Date",
					(byte) 3, new Value(end));
		}

		queryExpressions.addElement(queryExpression1);
		if (queryExpression3 != null) {
			queryExpressions.addElement(queryExpression3);
		}
		if (queryExpression4 != null) {
			queryExpressions.addElement(queryExpression4);
		}

		Vector queryProjectExpressions = new Vector();
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value(
						// not active projects
						ProjectActivity.PASSIVE.toString()));
		queryProjectExpressions.addElement(queryExpression);
		// Collection anticipated invoices recursive

		CollectionDocument anticipatedInvoices = projectUtil
				.getActualOfType(true, true,
						"AnticipatedInvoice", queryProjectExpressions, queryExpressions);

		// sort according to the default sorting of anticipated invoices
		anticipatedInvoices.getCollection().sort(application);

		CollectionDocument showAnticipatedInvoices = new CollectionDocument(
				application, application.getCaption("Document", "AddInvoiceDirectCosts"), false);

		for (int i = 0; i < anticipatedInvoices.getDocumentCount(); i++) {
			DocumentLink link = anticipatedInvoices.getDocumentLink(i);
			link.setAccessControl(false);
			try {
				// Each anticipated invoice is loaded again to read its amount for the caption;
				// unreadable ones are left out of the selection.
				Document ai = application.getDocument(link, false);
				if (ai != null) {
					String amount = StringUtils.printPrecision(ai
							.doubleValue("Amount"), 2);
					String caption = application.getCaption(link, false) + " " + amount;
					link.setCaption(caption);
					showAnticipatedInvoices.addDocumentLink(link);
				}
			}
			catch ( DatastoreException ex ) {
				application.log(ex);
			}
			catch ( AccessException ax ) {
				// this may happen, if user has no rights to read all anticipated invoices
			}
		}

		// show selection
		showAnticipatedInvoices.setProperty("Entries", "Action_IncludeAnticipatedInvoices",
				new Value("actionEvent:IncludeAnticipatedInvoices"));
		showAnticipatedInvoices.setType("AddInvoice");
		return showAnticipatedInvoices;
	}
	
	/**
	 * Collects all Budgets  
	 */
	public static CollectionDocument showInvoiceableBudgets(
			Document invoiceHeader, boolean deep) {

		Application application = invoiceHeader.getApplication();

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project( project );
		
		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		// create the query expressions
		Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
		boolean ignoreTimeFrame = false;
		// if we have CashUp
		DocumentTemplate budgetTemplate = application.getTemplate("Budget");
		// CashUp and InvoiceHeader filters are added only when the budget template defines those
		// fields, so the same code works with templates that lack them.
		if( budgetTemplate.hasValue("CashUp") ) {
			QueryExpression qeCashUp = new QueryExpression("CashUp",
					(byte) 0, new Value(false));
			queryExpressions.addElement(qeCashUp);
			// The CashUp field property may turn off date filtering altogether, and its default is
			// false, meaning dates are filtered.
			ignoreTimeFrame = budgetTemplate.getField("CashUp").getProperty("IgnoreTimeFrameIncludeBudgets", new Value(false)).booleanValue();
		}
		// if we have InvoiceHeader
		if( budgetTemplate.hasValue("InvoiceHeader") ) {
			queryExpressions.add( Query.exp( "InvoiceHeader", "=", new Value("") ) );
		}
		// time frame
		if( ignoreTimeFrame==false ) {
			// A budget is chosen when its period overlaps the invoice frame: it contains the
			// start, contains the end, or lies fully inside the frame. With only one bound set, a
			// single open comparison is used.
			if (start != null && end != null) {
				// (A <= begin AND begin <= B)
				// OR (A <= end AND end <= B)
				// OR (begin <= A AND B <= end)
				QueryExpression[] qes1 = new QueryExpression[2];
				QueryExpression[] qes2 = new QueryExpression[2];
				QueryExpression[] qes3 = new QueryExpression[2];
				QueryExpression[] qesCompound = new QueryExpression[3];
				
				qes1[0] = new QueryExpression("DateEnd",
						(byte) 5, new Value(start));
				qes1[1] = new QueryExpression("DateBegin",
						(byte) 3, new Value(start));
				// The flag true joins the two expressions with AND, and the outer compound with
				// false joins the three cases with OR.
				qesCompound[0] = new QueryExpression( true, qes1 );
				
				qes2[0] = new QueryExpression("DateEnd",
						(byte) 5, new Value(end));
				qes2[1] = new QueryExpression("DateBegin",
						(byte) 3, new Value(end));
				qesCompound[1] = new QueryExpression( true, qes2 );
				
				qes3[0] = new QueryExpression("DateEnd",
						(byte) 3, new Value(end));
				qes3[1] = new QueryExpression("DateBegin",
						(byte) 5, new Value(start));
				qesCompound[2] = new QueryExpression( true, qes3 );

				queryExpressions.addElement( new QueryExpression( false, qesCompound ) );
			} else if (start != null) {
				QueryExpression queryExpression = new QueryExpression("DateEnd",
						(byte) 5, new Value(start));
				queryExpressions.addElement(queryExpression);
			} else if (end != null) {
				QueryExpression queryExpression = new QueryExpression("DateBegin",
						(byte) 3, new Value(end));
				queryExpressions.addElement(queryExpression);
			}
		}
			
		Vector<QueryExpression> queryProjectExpressions = new Vector<QueryExpression>();
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value( ProjectActivity.PASSIVE.toString() ) );
		queryProjectExpressions.addElement(queryExpression);
		
		// Unlike the other lists, the caller's deep flag decides here whether subprojects are
		// searched.
		CollectionDocument budgets = projectUtil.getActualOfType(deep, true, "Budget", queryProjectExpressions, queryExpressions );
		
		// order the budgets by Project and budget nr.
		Sorting s = new Sorting();
		s.sort("Project", true);
		s.sort("Budget", true);
		// Sorting by project and then by budget number groups the budgets by project.
		budgets.sort( s.getComparator(application) );
		
		CollectionDocument selection = new CollectionDocument( application, application.getCaption("Document", "AddInvoiceBudgets"), false );
		
		for( int i=0; i<budgets.getDocumentCount(); i++ ) {
			Document budget = budgets.getDocument(i);
			// The external budget figure is recalculated with age 0, so the caption shows a fresh
			// value rather than a cached one.
			budget.recalculateFigure("BudgetExtern", new FigureAgeDefinition(0.0), false, true, true);
			DocumentLink budgetLink = budgets.getDocumentLink(i);
			budgetLink.setAccessControl(false);
			String caption = application.getCaption(budgetLink, false) + " " + budget.stringValue("BudgetExtern");
			budgetLink.setCaption(caption);
			selection.addDocumentLink(budgetLink);
		}

		selection.setType("AddInvoice");
		return selection;
	}

	/**
	 * Shows all direct costs that are open (not CashUp) <br>
	 * The direct costs will be filtered according to the period in which an
	 * invoice is placed
	 */
	public static CollectionDocument showInvoiceableDirectCosts(
			Document invoiceHeader) {

		if( invoiceHeader == null ) return null;
		Application application = invoiceHeader.getApplication();

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);

		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
		QueryExpression queryExpression1 = new QueryExpression("CashUp",
				(byte) 0, new Value(false));
		QueryExpression queryExpression3 = null;
		QueryExpression queryExpression4 = null;

		// add date selection date boundaries if necessary
		if (start != null) {
			queryExpression3 = new QueryExpression("Date",
					(byte) 5, new Value(start));
		}
		if (end != null) {
			queryExpression4 = new QueryExpression("Date",
					(byte) 3, new Value(end));
		}

		queryExpressions.addElement(queryExpression1);
		if (queryExpression3 != null) {
			queryExpressions.addElement(queryExpression3);
		}
		if (queryExpression4 != null) {
			queryExpressions.addElement(queryExpression4);
		}

		Vector queryProjectExpressions = new Vector();
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value(
						// not active projects
						ProjectActivity.PASSIVE.toString()));
		queryProjectExpressions.addElement(queryExpression);
		// Collection direct costs recursive

		CollectionDocument directCosts = projectUtil.getActualOfType(true, true,
				"DirectCost", queryProjectExpressions, queryExpressions);

		// sort according to the default sorting of direct costs
		directCosts.getCollection().sort(application);

		CollectionDocument showDirectCosts = new CollectionDocument(application, application
				.getCaption("Document", "AddInvoiceDirectCosts"), false);

		for (int i = 0; i < directCosts.getDocumentCount(); i++) {
			// Direct costs are read straight from the query result, without switching off access
			// control and without catching read errors as the other lists do.
			Document directCost = directCosts.getDocument(i);
			DocumentLink directCostLink = directCosts.getDocumentLink(i);
			String amount = StringUtils.printPrecision(directCost
					.doubleValue("Amount"), 2);
			String caption = application.getCaption(directCostLink, false) + " " + amount;
			directCostLink.setCaption(caption);
			showDirectCosts.addDocumentLink(directCostLink);
		}

		// show selection
		showDirectCosts.setProperty("Entries", "Action_IncludeDirectCosts",
				new Value("actionEvent:IncludeDirectCosts"));
		showDirectCosts.setType("AddInvoice");
		return showDirectCosts;
	}

	public static CollectionDocument showInvoiceableDrives(
			Document invoiceHeader) {
		// Searches subprojects by default.
		return showInvoiceableDrives(invoiceHeader, true);
	}

	/**
	 * Shows all drives that are open (not cashUp) and can be invoiced according
	 * to the alternative choice of the drive <br>
	 * The drives will be filtered according to the period in which an invoice is
	 * placed
	 */
	public static CollectionDocument showInvoiceableDrives(
			Document invoiceHeader, boolean deep) {

		if( invoiceHeader == null ) return null;
		Application application = invoiceHeader.getApplication();
		Projectile projectile = (Projectile) application
				.getComponentOfType(Projectile.class);

		InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
		Document project = invUtil.getProjectDocument();
		Project projectUtil = new Project(project);

		DateTime[] timeFrame = getInvoiceDateFrame(invoiceHeader);
		DateTime start = timeFrame[0];
		DateTime end = timeFrame[1];

		Vector<QueryExpression> queryExpressions = new Vector<QueryExpression>();
		QueryExpression queryExpression1 = new QueryExpression("CashUp",
				(byte) 0, new Value(false));
		// Only drives whose Travel link is empty (operator byte 8) are offered, so drives that
		// belong to a travel are excluded.
		QueryExpression queryExpression2 = new QueryExpression("Travel",
				(byte) 0, new Value((byte) 8));
		QueryExpression queryExpression3 = null;

		queryExpressions.addElement(queryExpression1);
		queryExpressions.addElement(queryExpression2);

		// add date selection date boundaries if necessary
		if (start != null && end != null) {
			// (A <= begin AND begin <= B)
			// OR (A <= end AND end <= B)
			// OR (begin <= A AND B <= end)
			QueryExpression[] qes1 = new QueryExpression[2];
			QueryExpression[] qes2 = new QueryExpression[2];
			QueryExpression[] qes3 = new QueryExpression[2];
			QueryExpression[] qesCompound = new QueryExpression[3];

			qes1[0] = new QueryExpression("DriveEnd",
					(byte) 5, new Value(start));
			qes1[1] = new QueryExpression("DriveBegin",
					(byte) 3, new Value(start));
			qesCompound[0] = new QueryExpression(true, qes1);

			qes2[0] = new QueryExpression("DriveEnd",
					(byte) 5, new Value(end));
			qes2[1] = new QueryExpression("DriveBegin",
					(byte) 3, new Value(end));
			qesCompound[1] = new QueryExpression(true, qes2);

			qes3[0] = new QueryExpression("DriveEnd",
					(byte) 3, new Value(end));
			qes3[1] = new QueryExpression("DriveBegin",
					(byte) 5, new Value(start));
			qesCompound[2] = new QueryExpression(true, qes3);

			queryExpressions
					.addElement(new QueryExpression(false, qesCompound));
		} else if (start != null) {
			QueryExpression queryExpression = new QueryExpression("DriveEnd",
					(byte) 5, new Value(start));
			queryExpressions.addElement(queryExpression);
		} else if (end != null) {
			QueryExpression queryExpression = new QueryExpression(
					"DriveBegin", (byte) 3,
					new Value(end));
			queryExpressions.addElement(queryExpression);
		}

		// todo vereinheitlichen
		DocumentTemplate driveTemplate = application.getTemplate("Drive");
		// Templates with a ToBeBilled flag filter on that flag, and all others filter on a billing
		// type of "complete".
		if( driveTemplate.hasValue("ToBeBilled") ) {
			queryExpression3 = new QueryExpression("ToBeBilled", (byte) 0, new Value(true));
		} else {
			queryExpression3 = new QueryExpression("TripBillingType",
					(byte) 0, new Value("complete"));
		}
		if (queryExpression3 != null) {
			queryExpressions.addElement(queryExpression3);
		}
		
		// Drives that already carry an invoice header are excluded only if the template has that
		// field.
		if( driveTemplate.hasValue("InvoiceHeader") ) {
			queryExpressions.add( Query.exp( "InvoiceHeader", "=", new Value("") ) );
		}

		Vector queryProjectExpressions = new Vector();
		QueryExpression queryExpression = new QueryExpression("Active",
				(byte) 1, new Value(
						// not active projects
						ProjectActivity.PASSIVE.toString()));
		queryProjectExpressions.addElement(queryExpression);	
		// Collection drives recursive

		CollectionDocument drives = projectUtil.getActualOfType(deep, true,
				"Drive", queryProjectExpressions, queryExpressions);

		// sort according to the default sorting of drives
		drives.getCollection().sort(application);

		CollectionDocument showDrives = new CollectionDocument(application, application
				.getCaption("Document", "AddInvoiceDrives"), false);

		// get the ProjectControlling preference to find out which costs are not
		// be billed
		// use Collection to make comparison easier with Drive.getCost (which is
		// a
		// collection value as well
		ValueList unproductiveCosts = new ValueListImpl(application);
		// Costs listed as unproductive in the ProjectControlling customization are never offered.
		// Without that customization the list stays empty and no drive is skipped.
		Document projectControllingConfig = projectile
				.getCustomization("ProjectControlling");
		if (projectControllingConfig != null
				&& projectControllingConfig.hasValue("UnproductiveCosts")) {
			unproductiveCosts = projectControllingConfig
					.collectionValue("UnproductiveCosts");
		}

		for (int i = 0; i < drives.getDocumentCount(); i++) {
			Document driveDoc = drives.getDocument(i);
			// The check is only done when both the list and the drive's cost are non empty, so
			// drives without a cost are always kept.
			if (unproductiveCosts.size() > 0 && !driveDoc.getValue("Cost").isNull()) {
				Value costValue = driveDoc.getValue("Cost");
				if (unproductiveCosts.contains(costValue)) {
					continue;
				}
			}

			Drive driveUtil = new Drive(driveDoc);

			// calculate and write the right billing amount into the drive
			// document
			double[] driveCost = driveUtil.driveCost(driveUtil
					.getAlternative());
			driveDoc.setValue("BillingAmount", driveCost[1]);

			// prepare document link for showing as property selection
			DocumentLink driveLink = drives.getDocumentLink(i);
			driveLink.setAccessControl(false);

			String caption = application.getCaption(driveLink, false) + " "
					+ driveDoc.stringValue("BillingAmount");
			driveLink.setCaption(caption);
			showDrives.addDocumentLink(driveLink);
		}

		// show selection
		showDrives.setProperty("Entries", "Action_IncludeDrives", new Value(
				"actionEvent:IncludeDrives"));
		showDrives.setType("AddInvoice");
		return showDrives;
	}

	/**
	 * Calls {@link #showInvoiceableItemSheets(Document, boolean)}
	 * with deep set to true.
	 *
	 * @param invoiceHeader the invoiceHeader
	 */
	public static CollectionDocument showInvoiceableItemSheets(
			Document invoiceHeader) {

		// Searches subprojects by default.
		return showInvoiceableItemSheets(invoiceHeader, true);
	}
}
