package de.norvovex.gantt.dialog;

/**
 * A view showing a gantt chart, told to show its picture anew after a change.
 */
public interface GanttDialog {

	/**
	 * Called by the controller after each commit.
	 */
	void updateImage();
}
