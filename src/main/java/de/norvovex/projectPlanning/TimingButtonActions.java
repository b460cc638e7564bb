package de.norvovex.projectPlanning;

public class TimingButtonActions {
}
