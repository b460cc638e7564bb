package de.norvovex.pmkernel;

/**
 * A cost center an employee's costs are booked to.
 */
public interface CostCenter extends Entity {
}
