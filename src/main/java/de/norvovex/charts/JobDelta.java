package de.norvovex.charts;

public class JobDelta {
}
