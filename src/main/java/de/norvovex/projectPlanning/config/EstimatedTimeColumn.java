package de.norvovex.projectPlanning.config;

public class EstimatedTimeColumn {
}
