package de.norvovex.pmkernel;

/**
 * The system the tracked times are accounted in; handed to the utilization charts along with the
 * jobs, which take no members of it.
 */
public class TimeAccountingSystem {
}
