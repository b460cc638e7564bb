package de.norvovex.project;

public class MilestoneChecker {
}
