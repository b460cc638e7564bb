package de.norvovex.projectile;

import com.infodesire.v20.document.Value;

/**
 * Planned and actual cost figures of a document: internal cost, external gross and external net
 * amount.
 */
public class Cost {

	private final Value plannedInternal;
	private final Value internal;
	private final Value plannedExternalBrutto;
	private final Value externalBrutto;
	private final Value plannedExternalNetto;
	private final Value externalNetto;
	private final Projectile projectile;

	/**
	 * Takes the figures in pairs, planned before actual: internal, then external gross, then
	 * external net. All are Value, so a swapped pair still compiles.
	 */
	public Cost( Value plannedInternal, Value internal, Value plannedExternalBrutto, Value externalBrutto,
		Value plannedExternalNetto, Value externalNetto, Projectile projectile ) {
		this.plannedInternal = plannedInternal;
		this.internal = internal;
		this.plannedExternalBrutto = plannedExternalBrutto;
		this.externalBrutto = externalBrutto;
		this.plannedExternalNetto = plannedExternalNetto;
		this.externalNetto = externalNetto;
		this.projectile = projectile;
	}

	/** The actual internal cost. */
	public Value getInternalActual() {
		// Answers the actual figure, not the planned one held beside it.
		return internal;
	}

}
