package de.norvovex.pmkernel;

public class ProjectPlannings {
}
