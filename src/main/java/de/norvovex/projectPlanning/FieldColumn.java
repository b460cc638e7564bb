package de.norvovex.projectPlanning;

public class FieldColumn {
}
