package de.norvovex.projectPlanning;

public class TimingColorMode {
}
