package de.norvovex.charts;

public class ProjectStructureChart {
}
