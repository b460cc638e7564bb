package de.norvovex.pmkernel.util;

/**
 * By how much added estimated time would pass a project's budget limit: the limit, the project's
 * number and the hours beyond the limit.
 */
public record BudgetLimitExcessInfo( double budgetLimit, String projectNumber, double budgetLimitExcess ) {

}
