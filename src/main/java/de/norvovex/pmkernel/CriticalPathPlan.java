package de.norvovex.pmkernel;

public class CriticalPathPlan {
}
