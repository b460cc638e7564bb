package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.components.Component;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.calendar.Calendar;
import de.norvovex.calendar.Holiday;
import de.norvovex.config.ProjectileDefault;
import de.norvovex.money.Currency;
import de.norvovex.multiclient.ProjectileClientData;
import de.norvovex.project.EmployeeContractCache;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.printing.PrintingSettings;

import java.util.Collection;
import java.util.List;
import java.util.SortedMap;

/**
 * The central component of the project: views and listeners fetch it with
 * application.getComponentOfType( Projectile.class ).
 */
public interface Projectile extends Component {

	/** The projects with all projects below them, each once. */
	CollectionDocument addSubProjects( CollectionDocument projects );

	/** The documents of the query that meet one of the packages (see getQueryPackages), read package by package. */
	CollectionDocument bulkLoad( Query query, List<QueryExpression> packages );

	/** The ids of the project's access groups: its managers (relatives) first, its team (friends) second. */
	Integer[] getAccessIDs( Document project );

	/** Number of user licences; 0 means the number of users is not checked. */
	int getAmountLicenses();

	/** Number of licensed top projects; 0 means the number is not checked. */
	int getAmountTopProjects();

	/**
	 * The application this component belongs to. Views and listeners reach the component through
	 * getComponentOfType( Projectile.class ) on that application.
	 */
	Application getApplication();

	/** The working calendar of the branch, else the standard one (without branch); null when there is none. */
	Calendar getCalendar( String filiale );

	/** The currency of the linked currency document; null for no link or a link that can't be read. */
	Currency getCurrencyByLink( DocumentLink link );

	/** The employee of the user working in the application (see getEmployee); null where there is none. */
	de.norvovex.pmkernel.Employee getCurrentEmployee();

	/** The "Projectile"/"Default" configuration; the same as getSettings. */
	ProjectileDefault getDefault();

	/** The "Projectile"/"Default" configuration; the same as getSettings. */
	ProjectileDefault getProjectileDefault();

	/** The installation's default currency, the one its configuration names; null without one. */
	Currency getDefaultCurrency();

	/** The occupation a job takes when none is chosen, the Job template's default; null when there is none. */
	DocumentLink getDefaultOccupation();

	/** Converts amounts between currencies. */
	MoneyExchange getMoneyExchange();

	/**
	 * The folder printed files are written to, handed out for download as "$invoices": the setting
	 * bsm.invoicePath, else "invoices" in the working directory.
	 */
	String getInvoicePath();

	/** The accounting export of the customization "KHK"; null when it has none. */
	de.norvovex.modules.KHK.KHK getKHK();

	/** The employee document of the user working in the application, as getUser; null where no user works. */
	Document getEmployee();

	/** The employee of the user (its Login the user's); null for no user or none. */
	de.norvovex.pmkernel.Employee getEmployeeForUser( com.infodesire.v20.access.User user );

	/** The holiday of the branch (Filiale) on the day, null when the day is none. */
	Holiday getHoliday( String filiale, PureDate day );

	/** What the component keeps for the client, e.g. the calendars per branch. */
	ProjectileClientData getClientData();

	/** The client's settings, the customization "ClientSettings". */
	ClientSettingsDocument getClientSettings();

	/** The results of the planning computations kept for reuse, the application's cache. */
	ComputationCache getComputationCache();

	/** The value added tax of the country at the rate (TaxAmount), the one in force at the time; null if there is none. */
	Document getTax( String country, DateTime time, double taxAmount );

	/**
	 * The values of an employee's "Active" field with which the employee is planned (offered as
	 * suitable for a job): active ones, and passive ones too where the settings'
	 * UsePassiveEmployeesForPlanning allows them.
	 */
	java.util.Set<com.infodesire.v20.document.Value> getPlannableEmployeeStates();

	/** The printing settings as configured now. */
	PrintingSettings getPrintingSettings();

	/**
	 * The condition "field operator link" for each link, joined by or into packages of a bounded
	 * size, so that a long list of links is read in several queries; a document stands for its link.
	 */
	List<QueryExpression> getQueryPackages( String field, String operator, Collection<?> links );

	/** The second currency printouts show amounts in, the one the configuration names; null without one. */
	Currency getSecondaryCurrency();

	/** The calendar without a branch; null when there is none. */
	Calendar getStandardCalendar();

	/** The branch (Filiale) of the installation, its configuration's; null while none is set. */
	String getStandardFiliale();

	/** The installation's system document. */
	SystemDocument getSystemDocument();

	/** The top projects of the projects (a project without parent is its own), each once. */
	CollectionDocument getTopProjects( CollectionDocument projects );

	/** The customization settings of the name (realm), e.g. "Projectile". */
	Document getCustomization( String name );
	/** The installation's configuration: the Config document last set, else the stored one (empty while none is stored). */
	ConfigDocument getConfig();
	/** The "Projectile"/"Default" configuration, the component ProjectileDefault. */
	ProjectileDefault getSettings();

	/**
	 * The value added tax of the country valid at the time: of the "ValueAddedTax" documents of the
	 * country, the one valid from the latest day not after it (one without ValidFrom is always
	 * valid); null when there is none. The document is the one the tax is for.
	 */
	DocumentLink getTax( String country, DateTime time, Document document );

	/** The employee of the user working in the application; null where no user works (the server's own). */
	Document getUser();

	/** The English name of the day's weekday, e.g. "Monday", as captions are keyed. */
	String getWeekDay( DateTime day );

	/** 2 when the day is a holiday of the branch (Filiale), whole days all; else 0. */
	byte isHoliday( String filiale, Document employee, PureDate day, EmployeeContractCache contractsCache,
		SortedMap<DateTime, Document> projectsCache );

	/**
	 * 2 when the day is no working day of the calendar (the standard one for none): past its working
	 * days of the week or a holiday of its branch; else 0.
	 */
	byte isWorkingDay( Calendar calendar, Document employee, PureDate day, EmployeeContractCache contractsCache,
		SortedMap<DateTime, Document> projectsCache );

	/** Whether the time tracker shows the employee's occupation chart: the customization's OccupationChartInTimeTracker. */
	boolean occupationChartInTimeTracker();

	/** Removes the user of the employee from the rights store (its "User" documents). */
	void removeUser( Document employee ) throws DatastoreException;

	/** Takes the stored Config document as the installation's configuration. */
	void setConfig( Document config );

	/**
	 * Gives the user of the login the password when it keeps the password rules, else adds the
	 * rules it breaks to the problems; false when it is not set (also for an unknown login).
	 */
	boolean setPassword( String login, String password, List<com.infodesire.v20.access.password.PasswordQuality> problems );

}
