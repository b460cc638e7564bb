package de.norvovex.projectPlanning;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.pmkernel.ConsumptionMode;
import de.norvovex.pmkernel.PriorityMode;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.projectPlanning.config.CalculatedTimeColumn;
import de.norvovex.projectPlanning.config.DocumentBasedConfiguration;
import de.norvovex.projectPlanning.config.EmployeeColumn;
import de.norvovex.projectPlanning.config.EstimatedTimeColumn;
import de.norvovex.projectPlanning.config.ExternalDayRateColumn;
import de.norvovex.projectPlanning.config.ExternalPriceColumn;
import de.norvovex.projectPlanning.config.FixedColumn;
import de.norvovex.projectPlanning.config.HourlyPriceBonusColumn;
import de.norvovex.projectPlanning.config.InternalPriceColumn;
import de.norvovex.projectPlanning.config.OccupationColumn;
import de.norvovex.projectPlanning.config.ProcessBasedColumn;
import de.norvovex.projectPlanning.config.ProfitabilityColumn;
import de.norvovex.projectPlanning.config.ValidExternalPriceColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The configurations of the project planning view: the one a view starts with, and the
 * ProjectPlanningConfiguration documents (in "Settings") a user keeps and chooses among.
 */
public class ConfigurationUtils {

	/** The columns a default configuration shows, by their numbers in createColumns. */
	private static final List<Integer> DEFAULT_COLUMNS = Arrays.asList( 1, 2, 3, 5, 6, 7, 9, 10, 11 );

	private ConfigurationUtils() {
	}

	/**
	 * All columns a configuration can show, numbered from 1 in this order (a configuration
	 * document names them by these numbers).
	 */
	public static List<PlanViewColumn> createColumns() {
		// A column's number is its position here: inserting a column shifts the numbers of all
		// after it, in DEFAULT_COLUMNS and in stored configuration documents alike. Each call
		// builds new column objects, so visibility set in one configuration leaves the others
		// alone.
		return new ArrayList<>( Arrays.asList(
			new EntityTypeColumn(),
			new FieldColumn( "Number" ),
			new FieldColumn( "Description" ),
			new FieldColumn( "Project" ),
			new EmployeeColumn(),
			new OccupationColumn(),
			new EstimatedTimeColumn(),
			new CalculatedTimeColumn(),
			new ProcessBasedColumn( "BeginDatePlanning", true ),
			new ProcessBasedColumn( "EndDatePlanning", true ),
			new FixedColumn(),
			new FieldColumn( "Priority" ),
			new ExternalPriceColumn(),
			new ExternalDayRateColumn(),
			new HourlyPriceBonusColumn(),
			new InternalPriceColumn(),
			new ValidExternalPriceColumn(),
			new ProfitabilityColumn(),
			new PlanViewColumn( (byte) 2, "Open", "Open" ) ) );
	}

	/** A new configuration document with the settings and columns of the default configuration, not saved yet. */
	public static Document createConfigurationDocument( Application application ) throws DatastoreException {
		return DocumentBasedConfiguration.createConfigurationDocument( application );
	}

	/** The configuration a view starts with, before the user chose one. */
	public static PlanViewConfiguration createDefaultConfiguration() {
		return new DefaultConfiguration();
	}

	/** Whether the column of the number (from 1) is shown by a default configuration. */
	public static boolean isDefaultColumn( int number ) {
		// Numbers outside 1 to 19 are never default columns.
		return DEFAULT_COLUMNS.contains( number );
	}

	/**
	 * The settings of a view kept in the configuration itself, set to the defaults: processes in a
	 * gantt chart, timings typed as predecessors. The planner's strategy is that of the
	 * installation's settings, but for the employee restrictions, which the configuration keeps.
	 */
	public static class DefaultConfiguration implements PlanViewConfiguration, ProjectPlanningStrategy, GanttConfiguration {

		private final List<PlanViewColumn> columns = new ArrayList<>();

		/**
		 * Null until the configuration sets its own; the setter takes a boolean, so once set it
		 * never falls back to the installation's settings.
		 */
		private Boolean applyEmployeeRestrictions;

		/**
		 * An index into the "DateRanges" collection.
		 */
		private byte dateRange = 14;

		private byte detailLevel = 3;

		/**
		 * 0 shows decimal hours.
		 */
		private byte durationFormat = 0;

		/**
		 * False lists processes rather than jobs.
		 */
		private boolean jobMode = false;

		private int newEntityRows = 10;

		/**
		 * Timings typed without an order get EndStart.
		 */
		private String order = "EndStart";

		private boolean sortDescriptive = false;

		private TimingColorMode timingColorMode = TimingColorMode.ALL;

		private TimingEditMode timingEditMode = TimingEditMode.PREDECESSORS;

		/**
		 * 0 shows the gantt chart beside the table.
		 */
		private byte viewMode = 0;

		public DefaultConfiguration() {
			List<PlanViewColumn> all = createColumns();
			for( int i = 0; i < all.size(); i++ ) {
				// Numbers are from 1: index 0, the type column, is number 1 and shown; index 3,
				// "Project", is number 4 and hidden; index 7, the calculated time, is number 8 and
				// hidden.
				all.get( i ).setVisible( isDefaultColumn( i + 1 ) );
			}
			columns.addAll( all );
		}

		@Override
		public void addPriorityMode( PriorityMode priorityMode ) {
			// Priority modes go to the installation's settings, not into this configuration.
			settings().addPriorityMode( priorityMode );
		}

		@Override
		public void clearPriorityModes() {
			settings().clearPriorityModes();
		}

		/** As the installation's settings until the configuration sets its own. */
		@Override
		public boolean getApplyEmployeeRestrictions() {
			return applyEmployeeRestrictions != null ? applyEmployeeRestrictions : settings().getApplyEmployeeRestrictions();
		}

		@Override
		public boolean getClosedJobsAsTracked() {
			return settings().getClosedJobsAsTracked();
		}

		@Override
		public List<PlanViewColumn> getColumns() {
			// The list itself, not a copy: changing it changes the configuration.
			return columns;
		}

		@Override
		public boolean getConsiderTrackedTime() {
			return settings().getConsiderTrackedTime();
		}

		@Override
		public ConsumptionMode getConsumptionMode() {
			return settings().getConsumptionMode();
		}

		@Override
		public double getCooperativeDecreaseFactor() {
			return settings().getCooperativeDecreaseFactor();
		}

		@Override
		public byte getDateRange() {
			return dateRange;
		}

		@Override
		public byte getDetailLevel() {
			return detailLevel;
		}

		@Override
		public byte getDurationFormat() {
			return durationFormat;
		}

		@Override
		public boolean getFixJobStartsInThePast() {
			return settings().getFixJobStartsInThePast();
		}

		@Override
		public boolean getJobMode() {
			return jobMode;
		}

		@Override
		public int getMaxJobsPerDay() {
			return settings().getMaxJobsPerDay();
		}

		@Override
		public double getMinHoursPerJob() {
			return settings().getMinHoursPerJob();
		}

		@Override
		public int getNewEntityRowsCount() {
			return newEntityRows;
		}

		@Override
		public boolean getNoPlanningInThePast() {
			return settings().getNoPlanningInThePast();
		}

		@Override
		public String getOrder() {
			return order;
		}

		@Override
		public Collection<PriorityMode> getPriorityModes() {
			return settings().getPriorityModes();
		}

		@Override
		public boolean getSortDescriptive() {
			return sortDescriptive;
		}

		@Override
		public TimingColorMode getTimingColorMode() {
			return timingColorMode;
		}

		@Override
		public TimingEditMode getTimingEditMode() {
			return timingEditMode;
		}

		@Override
		public byte getViewMode() {
			return viewMode;
		}

		@Override
		public void setApplyEmployeeRestrictions( boolean applyEmployeeRestrictions ) {
			this.applyEmployeeRestrictions = applyEmployeeRestrictions;
		}

		/** The columns in their order, replacing the ones before. */
		protected void setColumns( List<PlanViewColumn> columns ) {
			// Cleared first, so passing the list getColumns returns empties it; pass a copy of it
			// instead.
			this.columns.clear();
			this.columns.addAll( columns );
		}

		protected void setDateRange( byte dateRange ) {
			this.dateRange = dateRange;
		}

		@Override
		public void setDetailLevel( byte detailLevel ) {
			this.detailLevel = detailLevel;
		}

		@Override
		public void setDurationFormat( byte durationFormat ) {
			this.durationFormat = durationFormat;
		}

		@Override
		public void setJobMode( boolean jobMode ) {
			this.jobMode = jobMode;
		}

		@Override
		public void setNewEntityRows( int newEntityRows ) {
			this.newEntityRows = newEntityRows;
		}

		@Override
		public void setOrder( String order ) {
			this.order = order;
		}

		protected void setSortDescriptive( boolean sortDescriptive ) {
			this.sortDescriptive = sortDescriptive;
		}

		protected void setTimingColorMode( TimingColorMode timingColorMode ) {
			this.timingColorMode = timingColorMode;
		}

		protected void setTimingEditMode( TimingEditMode timingEditMode ) {
			this.timingEditMode = timingEditMode;
		}

		@Override
		public void setViewMode( byte viewMode ) {
			this.viewMode = viewMode;
		}

		/**
		 * Read on every call, so a change to the installation's settings shows at once.
		 */
		private static ProjectileDefault settings() {
			return ProjectileDefault.getInstance();
		}
	}
}
