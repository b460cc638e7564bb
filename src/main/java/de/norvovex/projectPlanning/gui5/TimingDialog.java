package de.norvovex.projectPlanning.gui5;

public class TimingDialog {
}
