package de.norvovex.gantt.dialog;

import com.infodesire.v20.util.BaseIOException;

import java.io.File;

/**
 * The picture of a gantt chart, drawn into a file a dialog shows.
 */
public interface GanttImage {

	/** Draws the chart into the file. */
	void drawGantt() throws BaseIOException;

	/**
	 * The file drawGantt draws into.
	 */
	File getFile();
}
