package de.norvovex.pmkernel;

public class JobStatus {
}
