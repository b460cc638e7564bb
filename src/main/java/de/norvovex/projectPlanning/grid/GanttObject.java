package de.norvovex.projectPlanning.grid;

public class GanttObject {
}
