package de.norvovex.charts.earnedValue;

public class EarnedValueChart {
}
