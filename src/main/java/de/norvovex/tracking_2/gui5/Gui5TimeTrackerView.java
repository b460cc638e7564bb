package de.norvovex.tracking_2.gui5;

public class Gui5TimeTrackerView {
}
