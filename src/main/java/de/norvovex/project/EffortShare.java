package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.acl.Credential;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Calendar;
import de.norvovex.config.ProjectileSettings;
import de.norvovex.multiclient.ProjectileClientData;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.JobPricing;
import de.norvovex.projectile.Projectile;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Wrapper to access EffortShare
 *
 *
 */
public class EffortShare extends DirectProjectDependant {

	public static String OPEN="open";
	public static String CLOSED="closed";

	/**
	 * Credential to manage effort shares without time restrictions
	 */
	public static final Credential EFFORT_SHARE_MANAGER
		= new Credential( "EffortShareManager",
				new LocalizedString("Access", "Manage effort shares without time restrictions") );


	/**
	 * Main constructor
	 *
	 * @param   bobData
	 */
	public EffortShare( Document bobData ) {
		super( bobData );

	}


	/**
	 * Get the project this effort share belongs to.
	 */
	public Project getProject() {
		try {
			Document project = bobData.followLink( "Project", false );
			return project != null ? new Project( project ) : null;
		} catch( AccessException ex ) {
			// ignore
			return null;
		} catch( DataNotFoundException ex ) {
			throw new RuntimeException( "Broken link from '" + bobData + "' via" +
					" Project " + bobData.getValue( "Project" ) );
		}
	}


	/**
	 * Remove cached items, but do not recalculate.
	 *
	 * @param   recalculateCache    Cache for recalculated items (used to
	 *          prevent recalculation)
	 */
	public void hasChanged( ComputationCache recalculateCache ) throws DatastoreException {
		try {
			Project project = getProject();
			if( project != null ) {
				project.hasChanged( false, recalculateCache, true, false );
			}
		} catch( DataNotFoundException ex ) {
			application.log( ex );
		}
	}

	/**
	 * Check the input of the Effort Share
	 * If the validation period starts on the first day of a month and
	 * ends on the last day of a month
	 *
	 * @param   document with Effort Share
	 * @return 	no error = true
	 */
	public static boolean checkDates( Document document ) {
		// The period is valid only when it starts on day 1 of a month and ends on the last day of
		// a month. Months in between are not checked.
		boolean ok = false;
		DateTime start = null;
		DateTime end = null;
		if ( !document.getValue("StartTime").isNull() ) {
			start = (DateTime)document.dateValue("StartTime");
		}
		if ( !document.getValue("EndTime").isNull() ) {
			end = (DateTime)document.dateValue("EndTime");
		}
		if ( start != null && end != null ) {
			boolean firstOfMonth = false;
			boolean lastOfMonth = false;
			// field 5 = day of month
			if ( start.get( 5 ) == 1 ) {
				firstOfMonth = true;
			}
			// Adding one day to a copy leaves the stored end untouched. If the result falls on day
			// 1, the end was the last day of its month. For example, 31 Jan plus one day gives 1
			// Feb, which passes, while 30 Jan plus one day gives 31 Jan, which fails.
			DateTime endCheck = new DateTime( end );
			endCheck.add( 5, 1 );
			if ( endCheck.get( 5 ) == 1 ) {
				lastOfMonth = true;
			}
			if ( firstOfMonth && lastOfMonth ) {
				ok = true;
			}
			return ok;
		}
		else {
			// A share missing either date passes this check, so only complete periods are held to
			// whole months.
			return true;
		}
	}


	/**
	 * Checks if the Effort Shares overlap in StartTime and EndTime
	 *
	 * @param   effortShare   reference document for check
	 * @return  Document[] array of overlapping Effort Shares, first field contains Effort Share from CollectionDocument, second field one merged Document
	 *
	 */
	public static Document[] checkForOverlap( Document effortShare ) {
		Application application = effortShare.getApplication();
		DateTime begin = null;
		DateTime end = null;

		Document overlapEffortShare[] = new Document[2];

		if ( !effortShare.getValue("StartTime").isNull() ) {
			begin = (DateTime)effortShare.dateValue("StartTime");
		}
		if ( !effortShare.getValue("EndTime").isNull() ) {
			end = (DateTime)effortShare.dateValue("EndTime");
		}
		if ( begin != null && end != null ) {
			Query query = new Query();
			query.setAccessControl( false );
			query.setDocumentType( "EffortShare" );
			query.addQueryExpression( new QueryExpression(
					"EffortShare", (byte) 1, (Value)effortShare.getValue("EffortShare")));
			query.addQueryExpression( new QueryExpression(
					"Project", (byte) 0, (Value)effortShare.getValue("Project")));

			// The three groups below are ORed together and each group's two conditions are ANDed,
			// so a share matches if it contains the new begin, contains the new end, or lies
			// wholly inside the new period. This query already excludes this share itself and
			// limits the match to the same project.
			QueryExpression qes1[] = new QueryExpression[2];
			QueryExpression qes2[] = new QueryExpression[2];
			QueryExpression qes3[] = new QueryExpression[2];
			QueryExpression qesCompound[] = new QueryExpression[3];
			qes1[0] = new QueryExpression( "EndTime", (byte) 5, new Value( begin ) );
			qes1[1] = new QueryExpression( "StartTime", (byte) 3, new Value( begin ) );
			qesCompound[0] = new QueryExpression( true, qes1 );
			qes2[0] = new QueryExpression( "EndTime", (byte) 5, new Value( end ) );
			qes2[1] = new QueryExpression( "StartTime", (byte) 3, new Value( end ) );
			qesCompound[1] = new QueryExpression( true, qes2 );
			qes3[0] = new QueryExpression( "EndTime", (byte) 3, new Value( end ) );
			qes3[1] = new QueryExpression( "StartTime", (byte) 5, new Value( begin ) );
			qesCompound[2] = new QueryExpression( true, qes3 );
			query.addQueryExpression( new QueryExpression( false, qesCompound ) );

			CollectionDocument result = application.performQuery( query );
			if ( result.getDocumentCount() > 0 ) {
				overlapEffortShare[0] = result.getDocument( 0 );
				for ( int i = 0; i < result.getDocumentCount(); i++ ) {
					Document currentInvoice = result.getDocument( i );
					// Slot 0 always holds the first match. Slot 1 holds the last match whose
					// StartTime or EndTime compares with the new share's under comparison mode 1,
					// and it stays null when no match qualifies.
					if ( effortShare.getValue("StartTime").compareTo( (byte) 1, currentInvoice.getValue("StartTime") ) ||
							effortShare.getValue("EndTime").compareTo( (byte) 1, currentInvoice.getValue("EndTime") ) ) {
						overlapEffortShare[1] = currentInvoice;
					}
				}
			}
		}
		// Both slots are null when StartTime or EndTime is missing or nothing overlaps, so callers
		// must null-check each slot rather than the array.
		return overlapEffortShare;
	}


	/**
	 * Calculate amounts for this EffortShare (on operator level)
	 *
	 */
	public static void calculateAmounts( Document document ) throws AccessException,
	DatastoreException {

		Application application = document.getApplication();

		Value costCenter = document.getValue( "CostCenter" );
		Document effortShare = document.followLink( "EffortShare", false );
		Document project = document.followLink( "Project", false );
		// With no project or no effort share, the method returns without touching BookedHours or
		// LabourCosts.
		if ( project != null && effortShare != null ) {
			DateTime start = (DateTime)effortShare.dateValue( "StartTime" );
			DateTime end = (DateTime)effortShare.dateValue( "EndTime" );

			ComputationCache recalculateCache = ComputationCache.getInstance( application );

			Project projectUtil = new Project( project );
			CollectionDocument jobs = projectUtil.getJobs( true, false );
			double time = 0;
			double cost = 0;
			for ( int jobIndex = 0; jobIndex < jobs.getDocumentCount(); jobIndex++ ) {
				Document jobDoc = jobs.getDocument( jobIndex );
				if ( jobDoc != null && !jobDoc.getValue( "Employee" ).isNull() ) {
					Document empDoc = jobDoc.followLink( "Employee", false );
					// Only jobs whose employee shares this document's cost center count toward
					// BookedHours and LabourCosts. Jobs without an employee are skipped.
					if ( empDoc.getValue( "CostCenter" ).compareTo(
							(byte) 0, costCenter ) ) {
						// Time trackings are bounded by the parent effort share's StartTime and
						// EndTime, inclusive at both ends, and the same set feeds the salary
						// calculation.
						Query query = new Query();
						query.setAccessControl( false );
						query.setDocumentType( DocumentType.TIME_TRACKING );
						query.add( Query.exp( "Job", "=", new Value( jobDoc.createDocumentLink() ) ) );
						query.add( Query.exp( "Date", ">=", new Value( start ) ) );
						query.add( Query.exp( "Date", "<=", new Value( end ) ) );
						CollectionDocument tts = application.performQuery(query);
						for ( int ttIndex = 0; ttIndex < tts.getDocumentCount(); ttIndex++ ) {
							time = time + tts.getDocument( ttIndex ).
							doubleValue( "Time" );
						}
						JobPricing jobPricing = new JobPricing(jobDoc, recalculateCache, true, start, end, false);
						double salary = jobPricing.getSalary( start, end, tts, recalculateCache );
						cost = cost + salary;
					}
				}
			}
			// Both totals are written as zero when no job matches. Nothing is written when the
			// project or effort share link is empty.
			document.setValue( "BookedHours", time );
			document.setValue( "LabourCosts", cost );
		}
	}


	/**
	 * Get document lines.
	 */
	public CollectionDocument getLines() {
		Application application = (Application)bobData.getApplication();
		CollectionDocument lines = new CollectionDocumentImpl(
				application, false );
		ValueList allLines = bobData.collectionValue(
				"EffortShareDetails" );
		for( int i = 0; i < allLines.size(); i++ ) {
			DocumentLink link = allLines.get( i ).documentLinkValue();
			// Access control is turned off on the link so every detail loads regardless of the
			// current user's rights.
			link.setAccessControl( false );
			Document temp=null;
			try {
				temp = application.getDocument( link );
			}
			catch( AccessException ex ) {
			}
			catch( DatastoreException ex ) {
				application.log( ex );
			}

			// A line that cannot be loaded is still added as null, so positions match
			// EffortShareDetails and callers must expect null entries.
			lines.addDocument( temp );
		}
		return lines;
	}


	/**
	 * Get budget excess for an EffortShareDetail.
	 *
	 * <p>The budget excess is calculated from the tracked order confirmations
	 * and the amounts of all effort share details of the project.
	 *
	 * @param   effortDetail
	 * @return budget excessive in project currency
	 */
	public static double sumBudgetsExcess( Document effortDetail ) {

		Application application = (Application) effortDetail.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

		double sum = 0;

		Document projectDoc = null;
		try {
			projectDoc = (Document) effortDetail.followLinks(
					"EffortShare.Project", false, false, true, false );
		}
		catch( AccessException ex ) {
			// no permission to read project
		}
		catch( DatastoreException ex ) {
			application.log( ex );
		}
		if( projectDoc != null ) {

			Project projectUtil = new Project( projectDoc );

			// The figure is recalculated before reading so the sum starts from current order
			// confirmations. A project without this field starts from 0.
			if( projectDoc.hasValue( "OrderConfirmationTracked" ) ) {
				projectDoc.recalculateFigure( "OrderConfirmationTracked",
						new FigureAgeDefinition( 0 ), false, true, true );
				// add order confirmations from OC figure
				sum += projectDoc.doubleValue( "OrderConfirmationTracked" );
			}

			// subtract total effort shares detail amounts (for effort share of this project)
			// without the stored value of this document

			Vector<DocumentLink> effortLinks = new Vector<DocumentLink>();
			CollectionDocument efforts = projectUtil.getActualOfType(
					true, false, "EffortShare" );
			for( int e = 0; e < efforts.getDocumentCount(); e++ ) {
				effortLinks.add( efforts.getDocument( e ).createDocumentLink() );
			}

			Query query = new Query();
			query.setAccessControl( false );
			query.setDocumentType( "EffortShareDetail" );
			CollectionDocument effortDetails = projectile.bulkLoad( query,
					projectile.getQueryPackages( "EffortShare", "=", effortLinks ) );

			for( int d = 0; d < effortDetails.getDocumentCount(); d++ ) {
				Document detail = effortDetails.getDocument( d );
				// The stored copy of this detail is skipped, and its in-memory amount is
				// subtracted below instead. This way unsaved edits count exactly once.
				if( detail.equalKeys( effortDetail ) ) {
					// do not count this detail
					continue;
				}
				else {
					sum -= detail.doubleValue( "EffortAmount" );
				}
			}

			// the current value might be different from that in the database
			sum -= effortDetail.doubleValue( "EffortAmount" );
		}

		return sum;
	}


	public static ValueList otherEfforts( Document effort ) {
		Application application = effort.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

		ValueList list = new ValueListImpl( application );

		if( !effort.getValue( "Project" ).isNull() ) {

			Document project = null;
			try {
				project = effort.followLink( "Project", false );
			}
			catch( AccessException ex ) {
			}
			catch( DatastoreException ex ) {
				application.log( ex );
			}

			if( project != null ) {
				Project projectUtil = new Project( project );

				CollectionDocument projects = projectUtil.getSubprojects( true, false );
				Vector<DocumentLink> projectLinks = new Vector<DocumentLink>();
				for( int s = 0; s < projects.getDocumentCount(); s++ ) {
					projectLinks.add( projects.getDocument( s ).createDocumentLink() );
				}

				// Effort shares of the subprojects and of every ancestor up to the root are
				// collected. The own project is included only if getSubprojects returns it.
				Document parent = projectUtil.getParent( false );
				while( parent != null ) {
					projectLinks.add( parent.createDocumentLink() );
					Project parentUtil = new Project( parent );
					parent = parentUtil.getParent( false );
				}

				Query query = new Query();
				query.setAccessControl( false );
				query.setDocumentType( "EffortShare" );
				CollectionDocument efforts = projectile.bulkLoad( query,
						projectile.getQueryPackages( "Project", "=", projectLinks ) );

				list.addAll( efforts.getCollection() );
			}
		}

		return list;
	}


	public static boolean isLocked( Document document ) {
		DateTime lockedAfter = getLockedAfterDate( document );
		if ( lockedAfter == null ) {
			return false;
		}

		Application application = document.getApplication();
		DateTime today = application.getLocalTime().today();
		// The share is locked only once today is strictly after the lock date. On the lock date
		// itself, booking is still allowed.
		return today.compare( lockedAfter ) > 0;
	}


	public static DateTime getLockedAfterDate( Document document ) {

		Application application = document.getApplication();

		// A holder of EFFORT_SHARE_MANAGER has no lock date, so isLocked is always false for them.
		if ( application.getAcl().enabled( EFFORT_SHARE_MANAGER, true ) ) {
			// effort share manager can book effort shares from the past
			// at any time
			return null;
		}

		// A detail takes its lock date from its parent effort share's StartTime.
		if ( document.getType().equals( "EffortShareDetail" ) ) {
			try {
				document = application.load( document.documentLinkValue( "EffortShare" ) );
			}
			catch ( DataNotFoundException ex ) {
				application.log( ex );
				return null;
			}
		}

		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		ProjectileClientData clientData = projectile.getClientData();

		// field 5 = day of month, field 2 = month
		DateTime effortMonth = new DateTime( document.dateValue( "StartTime" ) );
		// The lock date is keyed and cached per month, always using day 1 of the effort share's
		// month.
		effortMonth.set( 5, 1 );

		DateTime lockedAfter = clientData.getEffortSharesLockedAfterDate( effortMonth );
		if ( lockedAfter == null ) {
			// The default lock date starts on day 1 of the following month. From there it moves
			// forward until the configured number of working days, clamped to 0..31, has been
			// counted, and the day that completes the count is kept. With 0 days it stays on day
			// 1.
			lockedAfter = new DateTime( effortMonth );
			lockedAfter.add( 2, 1 );
			lockedAfter.set( 5, 1 );

			ProjectileSettings projectileSettings = (ProjectileSettings) application.getComponentOfType(
					ProjectileSettings.class);

			int days = projectileSettings.getRestrictionEffortAfterDay();
			if ( days < 0 ) {
				days = 0;
			}
			if ( days > 31 ) {
				days = 31;
			}

			Calendar calendar = projectile.getStandardCalendar();

			EmployeeContractCache contractsCache =
				EmployeeContractCache.getEmployeeContractsCache(
						application.currentTransaction() );
			SortedMap<DateTime, Document> projectsCache = new TreeMap<DateTime, Document>();

			// count only working days (2 = not a working day)
			while ( days > 0 ) {
				if ( 2 != projectile.isWorkingDay(
						calendar, projectile.getUser(), new PureDate( lockedAfter ), contractsCache, projectsCache ) ) {
					days--;
				}
				// The date advances only while days remain, so it ends on the last counted working
				// day, not the day after it.
				if ( days > 0 ) {
					lockedAfter.add( 5, 1 );
				}
			}

			// The result is cached in client data, so later calls for the same month skip the
			// working-day count.
			clientData.setEffortSharesLockedAfterDate( effortMonth, lockedAfter );

		}

		return lockedAfter;
	}


	public static void checkLocked( Document document ) throws ApplicationException {

		if ( EffortShare.isLocked( document ) ) {
			Application application = document.getApplication();
			DateTime lockedDate = EffortShare.getLockedAfterDate( document );
			// The caption shows the month of the lock date, which is the month after the locked
			// effort month.
			String month = application.getCaption( "Value.Month", "" + lockedDate.get( 2 ) );
			LocalizedString message = new LocalizedString( "Validity",
					"Month $0 is locked since $1 and you do not have the 'EffortShareManager' credential",
					month, lockedDate.getDateString() );
			throw new ApplicationException( message );
		}
	}
}

// end of file
