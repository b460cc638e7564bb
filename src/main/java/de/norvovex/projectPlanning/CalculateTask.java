package de.norvovex.projectPlanning;

public class CalculateTask {
}
