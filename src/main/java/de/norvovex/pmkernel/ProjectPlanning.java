package de.norvovex.pmkernel;

public class ProjectPlanning {
}
