package de.norvovex.projectPlanning;

public class ProjectTimingViewListener {
}
