package de.norvovex.projectPlanning;

import java.util.List;

/**
 * The settings of a project planning view; the one handed to the planner is its strategy as well.
 */
public interface PlanViewConfiguration {

	/** The columns of the table, in their order. */
	List<PlanViewColumn> getColumns();

	/** The date range the time planning starts with, an index into the "DateRanges" collection. */
	byte getDateRange();

	/** The length of the intervals of the time planning, as DateUtils.old2newTimeInterval reads it. */
	byte getDetailLevel();

	/** How times are shown: 0 decimal hours, 1 hours, 2 days, 3 days and hours. */
	byte getDurationFormat();

	/** Whether the table lists the jobs (true) or their processes (false). */
	boolean getJobMode();

	/** How many empty rows for new entries the table ends with. */
	int getNewEntityRowsCount();

	/** The project order of a timing typed without one (EndStart, StartStart, ...). */
	String getOrder();

	/** Whether the entries are sorted by their captions instead of their numbers. */
	boolean getSortDescriptive();

	TimingColorMode getTimingColorMode();

	TimingEditMode getTimingEditMode();

	/** What the view shows beside the table: 0 the gantt chart, 1 the time planning. */
	byte getViewMode();

	/**
	 * Of the settings above, only these six can be set through this interface; date range,
	 * sorting, columns and timing modes cannot.
	 */
	void setDetailLevel( byte detailLevel );

	void setDurationFormat( byte durationFormat );

	void setJobMode( boolean jobMode );

	/**
	 * Sets what getNewEntityRowsCount returns.
	 */
	void setNewEntityRows( int newEntityRows );

	void setOrder( String order );

	void setViewMode( byte viewMode );
}
