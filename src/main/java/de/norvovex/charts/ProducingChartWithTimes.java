package de.norvovex.charts;

public class ProducingChartWithTimes {
}
