package de.norvovex.projectPlanning;

public class ConfigurationUtils {
}
