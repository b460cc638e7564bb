package de.norvovex.projectile;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.License;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.accounting.view.AccountingSystemManager;
import de.norvovex.calendar.Calendar;
import de.norvovex.calendar.Holiday;
import de.norvovex.config.ProjectileDefault;
import de.norvovex.money.Currency;
import de.norvovex.pmkernel.util.CalendarUtils;
import de.norvovex.multiclient.ProjectileClientData;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.project.Project;
import de.norvovex.project.printing.DefaultPrintingSettings;
import de.norvovex.project.printing.PrintingSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the central component, bound to the application it serves.
 */
public class ProjectileImpl implements Projectile {

	private final Application application;
	private final ProjectileClientData clientData = new ProjectileClientData();
	private final MoneyExchange moneyExchange = new MoneyExchange();
	private volatile DocumentLink config;

	public ProjectileImpl( Application application ) {
		this.application = application;
		// the module views read the component from the application's data under this name
		application.putData( "Projectile", this );
		// the account view reads the accounting the user works in from there
		application.putData( "AccountingSystemManager", new AccountingSystemManager( application ) );
	}

	/**
	 * Each given project followed by its subprojects, every document once by link. A project whose
	 * subprojects cannot be read is logged and kept without them.
	 */
	@Override
	public CollectionDocument addSubProjects( CollectionDocument projects ) {
		CollectionDocument all = new CollectionDocument( application );
		for( Document project : projects ) {
			addOnce( all, project );
			try {
				for( Document sub : new de.norvovex.project.Project( project ).getSubprojects( true, false ) ) {
					addOnce( all, sub );
				}
			} catch( DatastoreException | com.infodesire.v20.access.AccessException ex ) {
				application.log( ex );
			}
		}
		return all;
	}

	/** The component the application holds. */
	public static Projectile getInstance( Application application ) {
		return application.getComponentOfType( Projectile.class );
	}

	/** Links of a query package at most. */
	private static final int QUERY_PACKAGE_SIZE = 500;

	/**
	 * The documents of the query that meet one of the packages: the query is read once, each
	 * package in a query of its own, and those found by both are kept. The query is not changed.
	 */
	@Override
	public CollectionDocument bulkLoad( Query query, List<QueryExpression> packages ) {
		// Ids matched by any package. With no packages nothing matches and the result is empty.
		Set<String> ids = new HashSet<>();
		for( QueryExpression queryPackage : packages ) {
			// Only the document type is taken from the query, so each package is queried without
			// the query's own conditions.
			Query part = Query.create( false, query.getDocumentType() );
			part.add( queryPackage );
			for( Document document : application.performQuery( part ) ) {
				ids.add( document.getId() );
			}
		}
		CollectionDocument result = new CollectionDocument( application );
		// The result keeps the order in which the query returns its documents.
		for( Document document : application.performQuery( query ) ) {
			if( ids.contains( document.getId() ) ) {
				result.addDocument( document );
			}
		}
		return result;
	}

	/**
	 * The periods from start to end, days both included: each the factor of the calendar field
	 * (java.util.Calendar's DAY_OF_MONTH, WEEK_OF_YEAR, MONTH, YEAR) long from the day after the one
	 * before, ending the day before the next; the last ends with end. None when end is before start.
	 */
	public static java.util.Vector<com.infodesire.v20.util.TimePeriod> createPeriodIntervals( DateTime start, DateTime end,
		int field, int factor ) {
		// Example: start on the 1st of one month, end on the 10th of the next, field MONTH, factor
		// 1. This gives the whole first month, then the 1st to the 10th of the next. The factor
		// must be above zero, or from never passes end and the loop does not end.
		java.util.Vector<com.infodesire.v20.util.TimePeriod> periods = new java.util.Vector<>();
		DateTime from = new DateTime( start );
		while( !from.after( end ) ) {
			DateTime next = new DateTime( from );
			next.add( field, factor );
			DateTime to = new DateTime( next );
			to.add( java.util.Calendar.DAY_OF_MONTH, -1 );
			periods.add( new com.infodesire.v20.util.TimePeriod( from, to.after( end ) ? new DateTime( end ) : to ) );
			from = next;
		}
		return periods;
	}

	/** The ids of the project's manager and team groups, created when missing. */
	@Override
	public Integer[] getAccessIDs( Document project ) {
		Project projectUtil = new Project( project );
		AccessManager accessManager = application.getAccessManager();
		String clientId = application.getClientId();
		// The manager group comes first and the team group second; callers rely on this order.
		return new Integer[] {
			AccessUtils.assureGroup( accessManager, clientId, projectUtil.getProjectManagerGroupName() ).getId(),
			AccessUtils.assureGroup( accessManager, clientId, projectUtil.getProjectTeamGroupName() ).getId() };
	}

	@Override
	public int getAmountLicenses() {
		return License.getUsers();
	}

	@Override
	public int getAmountTopProjects() {
		return License.getTopProjects();
	}

	@Override
	public Application getApplication() {
		return application;
	}

	@Override
	public Calendar getCalendar( String filiale ) {
		de.norvovex.pmkernel.Calendar calendar = CalendarUtils.getCalendar( filiale, application, true );
		return calendar == null ? null : new Calendar( calendar.getDocument() );
	}

	@Override
	public ProjectileClientData getClientData() {
		return clientData;
	}

	@Override
	public ClientSettingsDocument getClientSettings() {
		return new ClientSettingsDocument( getCustomization( "ClientSettings" ) );
	}

	@Override
	public ComputationCache getComputationCache() {
		return ComputationCache.getInstance( application );
	}

	/** The first holiday of the branch that covers the day. */
	@Override
	public Holiday getHoliday( String filiale, PureDate day ) {
		// Days are compared without time: each of the holiday's dates is reduced to a PureDate
		// before the test. Null when none of the branch's holidays covers the day.
		Query query = Query.create( false, "Holyday" );
		query.add( Query.exp( "Filiale", "=", new Value( filiale ) ) );
		for( Document document : application.perform( query ) ) {
			Holiday holiday = new Holiday( document );
			for( Iterator<Date> dates = holiday.getAllDates(); dates.hasNext(); ) {
				if( day.equals( new PureDate( dates.next() ) ) ) {
					return holiday;
				}
			}
		}
		return null;
	}

	/** The stored state of the configuration last saved, else the stored one; an empty one while none is stored. */
	@Override
	public ConfigDocument getConfig() {
		// A link set by setConfig wins over the query, so the configuration just saved is read
		// back. It is loaded anew on each call.
		if( config != null ) {
			try {
				return new ConfigDocument( application.getDefaultDatastore().load( config ) );
			} catch( DataNotFoundException ex ) {
				// deleted since: the stored one counts
			}
		}
		// Of several Config documents only the first counts. The empty one made when none exists
		// is not stored.
		CollectionDocument configs = application.performQuery( Query.create( false, "Config" ) );
		return new ConfigDocument( configs.getDocumentCount() == 0 ? new Document( application, "Config" ) : configs.getDocument( 0 ) );
	}

	@Override
	public Currency getCurrencyByLink( DocumentLink link ) {
		// No link means no currency and no lookup. A link that cannot be read is logged and gives
		// null.
		if( link == null ) {
			return null;
		}
		try {
			return new Currency( application.getDocument( link ) );
		} catch( DataNotFoundException | AccessException ex ) {
			application.log( ex );
			return null;
		}
	}

	@Override
	public de.norvovex.pmkernel.Employee getCurrentEmployee() {
		Document employee = getUser();
		return employee == null ? null : new de.norvovex.pmkernel.document.EmployeeDocument( employee );
	}

	@Override
	public ProjectileDefault getDefault() {
		return getSettings();
	}

	/** The default (property Default) of the Job template's Occupation field; null when it has none. */
	@Override
	public DocumentLink getDefaultOccupation() {
		com.infodesire.v20.document.Value value = application.getTemplate( "Job" ).getField( "Occupation" ).getProperty( "Default" );
		return value == null || value.isNull() ? null : value.documentLinkValue();
	}

	/** The configuration document "Default" of the customization's realm. */
	@Override
	public Document getCustomization( String name ) {
		return ConfigDatastore.readConfigDocument( name, "Default" );
	}

	@Override
	public Currency getDefaultCurrency() {
		ConfigDocument config = getConfig();
		// No currency configured, or its document cannot be read, gives null; a read failure is
		// logged.
		if( config == null || config.getCurrency() == null ) {
			return null;
		}
		try {
			return new Currency( application.getDocument( config.getCurrency() ) );
		} catch( DataNotFoundException | AccessException ex ) {
			application.log( ex );
			return null;
		}
	}

	@Override
	public MoneyExchange getMoneyExchange() {
		return moneyExchange;
	}

	@Override
	public String getInvoicePath() {
		// The system property bsm.invoicePath, else "invoices". A relative path is resolved
		// against the working directory of the JVM.
		return new File( System.getProperty( "bsm.invoicePath", "invoices" ) ).getAbsolutePath();
	}

	@Override
	public de.norvovex.modules.KHK.KHK getKHK() {
		Document config = getCustomization( "KHK" );
		return config == null ? null : new de.norvovex.modules.KHK.KHK( config );
	}

	public ProjectileDefault getProjectileDefault() {
		return getSettings();
	}

	/**
	 * Of the country's rates with this amount, the one valid at time: ValidFrom not after time,
	 * and the latest such ValidFrom wins. A rate without ValidFrom counts only while no dated
	 * candidate has been taken; among equal ValidFrom dates the first found stays. Null when none
	 * applies.
	 */
	@Override
	public Document getTax( String country, DateTime time, double taxAmount ) {
		Query query = Query.create( false, "ValueAddedTax" );
		query.add( Query.exp( "Country", "=", new Value( country ) ) );
		query.add( Query.exp( "TaxAmount", "=", new Value( taxAmount ) ) );
		Document tax = null;
		for( Document candidate : application.performQuery( query ).getDocuments() ) {
			DateTime from = candidate.dateTimeValue( "ValidFrom" );
			if( ( from == null || !from.after( time ) )
				&& ( tax == null || from != null && ( tax.dateTimeValue( "ValidFrom" ) == null || from.after( tax.dateTimeValue( "ValidFrom" ) ) ) ) ) {
				tax = candidate;
			}
		}
		return tax;
	}

	@Override
	public Set<Value> getPlannableEmployeeStates() {
		// True is always plannable. False is added only when the settings use passive employees
		// for planning.
		Set<Value> states = new HashSet<>();
		states.add( new Value( true ) );
		if( getSettings().getUsePassiveEmployeesForPlanning() ) {
			states.add( new Value( false ) );
		}
		return states;
	}

	/** Read from the configuration "PrintingSettings"/"Default"; what it does not set keeps its default. */
	@Override
	public PrintingSettings getPrintingSettings() {
		return new DefaultPrintingSettings( ConfigDatastore.getInstance().getConfigDocument( "PrintingSettings", "Default" ) );
	}

	/**
	 * Splits the links into OR expressions of at most QUERY_PACKAGE_SIZE conditions each; for
	 * example, 1203 links give packages of 500, 500 and 203, and no links give none. Each element
	 * must be a Document or a DocumentLink; any other type fails on the cast.
	 */
	@Override
	public List<QueryExpression> getQueryPackages( String field, String operator, Collection<?> links ) {
		List<QueryExpression> packages = new ArrayList<>();
		List<QueryExpression> conditions = new ArrayList<>();
		for( Object link : links ) {
			conditions.add( Query.exp( field, operator, new Value( link instanceof Document ? ( (Document) link ).createDocumentLink() : (DocumentLink) link ) ) );
			// A full package is closed and a new list started, so no package ever exceeds the
			// limit.
			if( conditions.size() == QUERY_PACKAGE_SIZE ) {
				packages.add( Query.or( conditions ) );
				conditions = new ArrayList<>();
			}
		}
		if( !conditions.isEmpty() ) {
			packages.add( Query.or( conditions ) );
		}
		return packages;
	}

	/**
	 * The same choice as the other getTax, but by country alone over all amounts, and returning a
	 * link.
	 */
	@Override
	public DocumentLink getTax( String country, DateTime time, Document document ) {
		Query query = Query.create( false, "ValueAddedTax" );
		query.add( "Country", "=", new Value( country ) );
		Document tax = null;
		for( Document candidate : application.getDefaultDatastore().perform( query ) ) {
			DateTime from = candidate.dateTimeValue( "ValidFrom" );
			if( ( from == null || !from.after( time ) ) && ( tax == null || from != null
				&& ( tax.dateTimeValue( "ValidFrom" ) == null || from.after( tax.dateTimeValue( "ValidFrom" ) ) ) ) ) {
				tax = candidate;
			}
		}
		return tax == null ? null : tax.createDocumentLink();
	}

	@Override
	public Document getEmployee() {
		return getUser();
	}

	@Override
	public de.norvovex.pmkernel.Employee getEmployeeForUser( User user ) {
		Document employee = getEmployeeDocument( user );
		return employee == null ? null : new de.norvovex.pmkernel.document.EmployeeDocument( employee );
	}

	/** The employee whose Login is the application user's login. */
	@Override
	public Document getUser() {
		return getEmployeeDocument( application.getUser() );
	}

	/** The employee whose Login is the user's login; null for no user or none. */
	private Document getEmployeeDocument( User user ) {
		if( user == null ) {
			return null;
		}
		Query query = Query.create( false, "Employee" );
		query.add( "Login", "=", new Value( user.getLogin() ) );
		CollectionDocument employees = application.getDefaultDatastore().perform( query );
		// Of several employees with the same login only the first counts.
		return employees.getDocumentCount() == 0 ? null : employees.getDocument( 0 );
	}

	@Override
	public String getWeekDay( DateTime day ) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, matching the indexes of getWeekdays; for example,
		// 2 gives "Monday". The name is English whatever the user's locale.
		return new java.text.DateFormatSymbols( java.util.Locale.ENGLISH ).getWeekdays()[day.get( java.util.Calendar.DAY_OF_WEEK )];
	}

	@Override
	public byte isHoliday( String filiale, Document employee, PureDate day, EmployeeContractCache contractsCache,
		SortedMap<DateTime, Document> projectsCache ) {
		// 2 when the branch has a holiday on the day, else 0. The employee and the caches are not
		// used.
		return getHoliday( filiale, day ) == null ? 0 : (byte) 2;
	}

	@Override
	public byte isWorkingDay( Calendar calendar, Document employee, PureDate day, EmployeeContractCache contractsCache,
		SortedMap<DateTime, Document> projectsCache ) {
		// A null calendar falls back to the standard one. When there is none either, the result is
		// 0.
		if( calendar == null ) {
			calendar = getStandardCalendar();
		}
		// The one-day range from the day to the next day; no working days in it gives 2.
		DateTime next = new DateTime( day.getTime() );
		next.add( java.util.Calendar.DATE, 1 );
		return calendar != null && calendar.getWorkingDays( this, employee, new DateTime( day.getTime() ), next ) == 0 ? (byte) 2 : 0;
	}

	@Override
	public boolean occupationChartInTimeTracker() {
		Document customization = getCustomization( "Projectile" );
		// A missing customization or field counts as false.
		return customization != null && customization.has( "OccupationChartInTimeTracker" ) && customization.booleanValue( "OccupationChartInTimeTracker" );
	}

	/**
	 * Deletes every User document linking the employee; when there are none, nothing happens.
	 */
	@Override
	public void removeUser( Document employee ) throws DatastoreException {
		Query query = Query.create( false, "User" );
		query.add( Query.exp( "Employee", "=", new Value( employee.createDocumentLink() ) ) );
		for( Document user : application.getDefaultDatastore().perform( query ) ) {
			application.getDefaultDatastore().delete( user );
		}
	}

	@Override
	public void setConfig( Document config ) {
		// Only the link is kept. getConfig reloads the document from it on each call.
		this.config = config.createDocumentLink();
	}

	@Override
	public boolean setPassword( String login, String password, List<com.infodesire.v20.access.password.PasswordQuality> problems ) {
		User user = application.getAccessManager().getUserByName( application.getClientId(), login );
		com.infodesire.v20.access.password.PasswordManager passwordManager = com.infodesire.v20.access.password.PasswordManager.getInstance();
		com.infodesire.v20.access.password.PasswordManagerConfig rules = passwordManager.getConfig( user );
		// Quality problems are appended to the caller's list. A list that already holds entries
		// makes the call fail as well, so pass an empty one.
		if( rules.getCheckPasswordQuality() ) {
			problems.addAll( com.infodesire.v20.access.password.PasswordQuality.check( password, rules ) );
		}
		// An unknown login fails only after the quality check, so the caller still gets the
		// password's problems.
		if( user == null || !problems.isEmpty() ) {
			return false;
		}
		try {
			// The change is stamped with the application's local current time.
			passwordManager.setPassword( user, password, new ArrayList<>(), application.getLocalTime().now().getTime() );
		} catch( DatastoreException ex ) {
			application.log( ex );
			return false;
		}
		return true;
	}

	@Override
	public Currency getSecondaryCurrency() {
		ConfigDocument config = getConfig();
		if( config == null || config.getSecondaryCurrency() == null ) {
			return null;
		}
		try {
			return new Currency( application.getDocument( config.getSecondaryCurrency() ) );
		} catch( DataNotFoundException | AccessException ex ) {
			application.log( ex );
			return null;
		}
	}

	public ProjectileDefault getSettings() {
		return application.getComponentOfType( ProjectileDefault.class );
	}

	@Override
	public Calendar getStandardCalendar() {
		// The standard calendar is the one looked up for a null branch.
		return getCalendar( null );
	}

	@Override
	public String getStandardFiliale() {
		return getConfig().getFiliale();
	}

	@Override
	public SystemDocument getSystemDocument() {
		return new SystemDocument();
	}

	/**
	 * Projects without a top project are skipped. A top shared by several projects appears once.
	 */
	@Override
	public CollectionDocument getTopProjects( CollectionDocument projects ) {
		CollectionDocument tops = new CollectionDocument( application );
		for( Document project : projects ) {
			Document top = new de.norvovex.project.Project( project ).getTopProject( false );
			if( top != null ) {
				addOnce( tops, top );
			}
		}
		return tops;
	}

	/**
	 * Compares by link, so two loaded copies of one document count as one. The linear scan makes
	 * collecting n documents take time quadratic in n.
	 */
	private static void addOnce( CollectionDocument documents, Document document ) {
		for( Document kept : documents ) {
			if( kept.createDocumentLink().equals( document.createDocumentLink() ) ) {
				return;
			}
		}
		documents.addDocument( document );
	}
}
