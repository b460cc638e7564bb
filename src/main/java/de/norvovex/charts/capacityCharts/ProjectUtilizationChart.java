package de.norvovex.charts.capacityCharts;

public class ProjectUtilizationChart {
}
