package de.norvovex.charts;

public class ProjectCompletionChart {
}
