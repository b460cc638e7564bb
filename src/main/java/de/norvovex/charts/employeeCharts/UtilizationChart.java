package de.norvovex.charts.employeeCharts;

public class UtilizationChart {
}
