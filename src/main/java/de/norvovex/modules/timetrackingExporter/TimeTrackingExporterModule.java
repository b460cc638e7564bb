package de.norvovex.modules.timetrackingExporter;

public class TimeTrackingExporterModule {
}
