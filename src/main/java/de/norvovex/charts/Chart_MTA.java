package de.norvovex.charts;

public class Chart_MTA {
}
