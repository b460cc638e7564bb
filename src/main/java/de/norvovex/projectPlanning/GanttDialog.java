package de.norvovex.projectPlanning;

public class GanttDialog {
}
