package de.norvovex.util;

public class ProjectTemplate {
}
