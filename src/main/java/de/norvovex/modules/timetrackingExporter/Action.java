package de.norvovex.modules.timetrackingExporter;

public enum Action {
}
