package de.norvovex.projectPlanning;

public class TimingEditMode {
}
