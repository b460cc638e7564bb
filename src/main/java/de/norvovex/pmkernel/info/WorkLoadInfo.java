package de.norvovex.pmkernel.info;

public class WorkLoadInfo {
}
