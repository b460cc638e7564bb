package de.norvovex.pmkernel.document;

public class MilestoneDocument {
}
