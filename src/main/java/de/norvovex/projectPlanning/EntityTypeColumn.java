package de.norvovex.projectPlanning;

public class EntityTypeColumn {
}
