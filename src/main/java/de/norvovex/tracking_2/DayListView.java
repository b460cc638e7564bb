package de.norvovex.tracking_2;
import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.document.DescriptiveSorting;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.SimpleCompoundKey;
import de.norvovex.pmkernel.EntityFactory;
import de.norvovex.pmkernel.EntityFinder;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.velocity.Template;

public class DayListView extends View
		implements TimeTrackerConstants,
		TimeTrackerDayListViewAdapter {


	// the model
	protected TimeTrackerBase model;

	/**
	 * Swaps the model without re-reading its configuration; the settings read in the constructor
	 * from the first model stay in effect.
	 */
	public void changeModel( TimeTrackerBase model ) {
		this.model = model;
	}


	// a cache for the job names
	protected Map<String, String> jobNames
			= new HashMap<String, String>();


	// cache for shown jobs' IDs
	protected Map<String, String> jobIds
			= new HashMap<String, String>();

	
	/**
	 * Holds compound keys of time trackings that are already billed; being a set, a key added
	 * twice is kept once.
	 */
	protected Set<SimpleCompoundKey> billedTimeTrackings 
	    = new HashSet<SimpleCompoundKey>();


	private boolean improvedView;


	/**
	 * Occupation lists are cached by string key in a memory-sensitive cache, so entries may
	 * disappear and have to be rebuilt.
	 */
	private MemorySensitiveCache<String, ValueList> occupationsCache
			= new MemorySensitiveCache<String, ValueList>();

	/**
	 * Templates are cached by name in a plain map that never evicts.
	 */
	private Map<String, Template> tplCache = new HashMap<String, Template>();


	// number of rows with drop down menu
	private int NEW_FIELD_COUNT = 6;

	// number of rows with drop down menu to be added
	// when the button is clicked
	private int ADD_NEW_FIELD_COUNT = 4;


	private int ADD_NEW_JOBS_COUNT = 0;


	// flag whether to show calendar weeks and weekdays
	// in the navigation
	private boolean showDays = false;


	// flag whether the time sum should equal a whole day
	private boolean timeSumEqualsDay = false;



	// flag whether project names rather than job IDs should
	// be shown on the calendar
	private boolean withProjectNames = false;

	// flag whether the project names or the job IDs
	// should be placed first
	private boolean projectNamesFirst = false;


	// flag whether only the top-most project (ignoring the
	// job hierarchy) should be shown (ignored when
	// withProjectNames == false)
	private boolean useNameOfTopProject = false;

	// flag whether jobs (alone) and projects are shown
	private boolean useProjectAndTopProject = false;


	private boolean allowChangeJobs = false;

	private boolean customerExpanded = false;


	private boolean locationExpanded = false;


	private boolean occupationExpanded = false;

	private boolean presetOccupation = false;

	private boolean presetLocation = false;

	private boolean updateOccupation = false;

	private boolean presetDuration = true;


	private boolean onlyOccupationsUsedInProject = true;
	private boolean onlySubOccupationsJob = false;


	private boolean contractExpanded = false;

	private boolean costUnitExpanded = false;


	private int maxDescriptionLength = 50;


	private boolean allSubOccupations = false;


	private boolean jobDescriptionWithoutEmployee = false;
	private boolean jobDescriptionWithoutNumbers = false;
	private boolean jobDescriptionWithoutDescription = false;
	private boolean projectDescriptionWithoutNumber = false;

	private boolean showNoteFirst = false;

	// show internal notes field
	private boolean showInternalNoteField = false;

	// show internal notes first
	private boolean showInternalNoteFirst = false;

	// whether to allow input of from-to times
	private boolean addFromTo = false;


	// format object for internal notes
	private Format internalNoteFormat;

	private String internalNoteFormatString;


	// parsed minimum and maximum values for internal notes
	private Comparable<?> internalNoteMin;
	private Comparable<?> internalNoteMax;


	private boolean internalNoteExpanded = true;


	private EntityFactory entityFactory;

	private EntityFinder entityFinder;

	private Sorting descriptiveSorting;


	// the projectile object
	private Projectile projectile;

	// the template document
	private Document templateDocument;

	// a global list of all jobs for the drop down menu
	private ValueList allJobsDropdown = new ValueListImpl();

	/**
	 * Formats indices as at least two digits, for example 3 as "03" and 12 as "12".
	 */
	private NumberFormat indexFormat = new DecimalFormat( "00" );


	private VisualConfig visual;

	private boolean oldstyle;

	private boolean remainingTimeInput = true;


	private NumberFormat userNumberFormat;

	private boolean useDayEmployeeChecked = false;

	private String jobDescriptionConfig;

	private String internalNoteCollection;


	public DayListView( TimeTrackerBase model ) {
		super( model.getApplication() );

		this.model = model;

		this.setRef( new Gui5Ref( "DayListView", model.getEmployee() ) );
		
		projectile = model.getProjectile();
		// Numbers typed by the user are parsed in the application's locale, not the server
		// default.
		userNumberFormat = NumberFormat.getNumberInstance( application.getLocale() );

		// The improved layout needs both the gui4 client and the global default switch; oldstyle
		// is always its exact opposite.
		improvedView = application.gui4() 
		    && projectile.getDefault().getTimeTracker_ImprovedView();
		
		oldstyle = !improvedView;

		TimeTracker config = model.getConfig();

		descriptiveSorting = new DescriptiveSorting( application );

		visual = VisualConfig.getInstance( application );

		entityFactory    = new DocumentEntityFactory( application.getDatastore( "Default" ) );
		// The finder is the same object as the factory, so this cast relies on
		// DocumentEntityFactory also implementing EntityFinder.
		entityFinder     = (EntityFinder) entityFactory;

		Document projectileConfig = projectile.getCustomization("Projectile");
		// Each customization flag is read only when present, so an absent value keeps the field
		// initializer's default of false.
		if (projectileConfig.hasValue("TimeTracker_ShowDays")) {
			showDays = projectileConfig.booleanValue("TimeTracker_ShowDays");
		}

		if (projectileConfig.hasValue("TimeTracker_TimeSumEqualsDay")) {
			timeSumEqualsDay = projectileConfig.booleanValue("TimeTracker_TimeSumEqualsDay");
		}

		{
			withProjectNames = config.getWithProjectNames();
			projectNamesFirst = config.getProjectNamesFirst();
			useNameOfTopProject = config.getUseNameOfTopProject();
			useProjectAndTopProject = config.getUseProjectAndTopProject();
			allowChangeJobs = config.getAllowChangeJobs();
			// A configured length below 20 is raised to 20; for example 12 becomes 20, while 35
			// stays 35.
			maxDescriptionLength = config.getMaxDescriptionLength();

			// allow max description length in the configuration, however,
			// we never show less than 20 chars
			if( maxDescriptionLength < 20 ) {
				maxDescriptionLength = 20;
			}

			customerExpanded = config.getStartupCustomerExpanded();
			locationExpanded = config.getStartupLocationExpanded();
			occupationExpanded = config.getStartupOccupationExpanded();
			presetOccupation = config.getPresetOccupation();
			presetLocation = config.getPresetLocation();
			updateOccupation = config.getUpdateOccupation();

			contractExpanded = config.getStartupContractExpanded();
			costUnitExpanded = config.getStartupCostUnitExpanded();

			allSubOccupations = config.getAllSubOccupations();

			jobDescriptionConfig = config.getJobDescriptionConfig();
			jobDescriptionWithoutEmployee = config.getJobDescriptionWithoutEmployee();
			jobDescriptionWithoutNumbers = config.getJobDescriptionWithoutNumbers();
			jobDescriptionWithoutDescription = config.getJobDescriptionWithoutDescription();

			projectDescriptionWithoutNumber = config.getProjectDescriptionWithoutNumber();


			showNoteFirst = config.getShowNoteFirst();

			showInternalNoteField = config.getShowInternalNoteField();
			showInternalNoteFirst = config.getShowInternalNoteFirst();

			addFromTo = config.getAddFromTo();


			// internal note format
			if( config.getInternalNoteFormat() != null ) {
				String formatFunction = config.getInternalNoteFormat();
				int colonIndex = formatFunction.indexOf( ':' );
				// A config value without a colon cannot name a class, so construction stops here
				// instead of leaving the internal note format unset.
				if( colonIndex == -1 ) {
					throw new RuntimeException( new LocalizedString( "TimeTracker",
							"Misconfiguration of time tracker: " +
									"'$0' is not a valid format description. " +
									"Syntax: 'FormatClass:FormatString'. " +
									"Example: 'java.text.DecimalFormat:#####0'",
							formatFunction )
							.toString( application ) );
				}

				// in any case save the format string
				internalNoteFormatString = formatFunction.substring( colonIndex + 1 );

				// Only the part before the first colon names the class; the remainder, which may
				// itself contain colons, is handed unchanged to that class's one-String
				// constructor.
				try {
					// get class
					Class<?> clazz = Class.forName(
							formatFunction.substring( 0, colonIndex ) );

					// get constructor
					Constructor<?> constructor
							= clazz.getConstructor( new Class<?>[]
							{ String.class } );

					// now execute constructor
					internalNoteFormat = (Format)
							constructor.newInstance( (Object[]) new String[]
							{ internalNoteFormatString } );
				}
				catch( Exception ex ) {
					// Any reflective failure (unknown class, no String constructor, constructor
					// throwing, result not a Format) ends construction with the same message as a
					// missing colon.
					throw new RuntimeException( new LocalizedString( "TimeTracker",
							"Misconfiguration of time tracker: " +
									"'$0' is not a valid format description. " +
									"Syntax: 'FormatClass:FormatString'. " +
									"Example: 'java.text.DecimalFormat:#####0'",
							formatFunction )
							.toString( application ) );
				}
			} // if getInternalNoteFormat() != null


			// internal note min
			if( (internalNoteFormat != null) && (config.getInternalNoteMin() != null) ) {
				// Bounds are parsed with the configured format, so they only apply once a format
				// was built above; without one, min and max stay null even if configured.
				try {
					// The parsed bound must be Comparable; a format whose parse result is not
					// Comparable fails the cast and is reported as an invalid bound.
					internalNoteMin = (Comparable<?>)
							internalNoteFormat.parseObject( config.getInternalNoteMin() );
				}
				catch( Exception ex ) {
					throw new RuntimeException( new LocalizedString( "TimeTracker",
							"Misconfiguration of time tracker: " +
									"Minimum or Maxmimun value of '$0' is not a valid.",
							config.getInternalNoteMin() )
							.toString( application ) );
				}
			}

			// The null setting is applied between the min and max parsing, independently of
			// whether a format exists.
			setInternalNoteNull( config.getInternalNoteNull() );


			// internal note max
			if( (internalNoteFormat != null) && (config.getInternalNoteMax() != null) ) {
				try {
					internalNoteMax = (Comparable<?>)
							internalNoteFormat.parseObject( config.getInternalNoteMax() );
				}
				catch( Exception ex ) {
					throw new RuntimeException( new LocalizedString( "TimeTracker",
							"Misconfiguration of time tracker: " +
									"Minimum or Maxmimun value of '$0' is not a valid.",
							config.getInternalNoteMax() )
							.toString( application ) );
				}
			}


			// internal note collection
			if( config.getInternalNoteCollection() != null ) {
				setInternalNoteCollection( config.getInternalNoteCollection() );
			}


			// number of rows with drop down menu to be added
			ADD_NEW_FIELD_COUNT = config.getAddNewFieldCount();
			// number of rows with drop down menu
			NEW_FIELD_COUNT = config.getNewFieldCount();

			onlyOccupationsUsedInProject = config.getOnlyOccupationsUsedInProject();
			onlySubOccupationsJob = config.getOnlySubOccupationsJob();

			// whether a "DayEmployeeChecked" template is available
			useDayEmployeeChecked = (application.getTemplate("DayEmployeeChecked") != null);

		}


		// The action listener and install() come last because they receive this view and may rely
		// on every configuration field set above.
		setActionListener( new DayListActions( model, this ) );

		install();
	}

}
