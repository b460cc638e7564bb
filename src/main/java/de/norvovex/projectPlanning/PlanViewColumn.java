package de.norvovex.projectPlanning;

public class PlanViewColumn {
}
