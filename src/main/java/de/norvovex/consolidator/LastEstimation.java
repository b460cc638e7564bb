package de.norvovex.consolidator;

public class LastEstimation {
}
