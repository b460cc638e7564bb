package de.norvovex.accounting;

/**
 * The bookkeeping an account belongs to.
 */
public interface AccountingSystem {
}
