package de.norvovex.util;

public class ProjectTimeSpanCheck {
}
