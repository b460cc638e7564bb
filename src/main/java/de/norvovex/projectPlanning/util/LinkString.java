package de.norvovex.projectPlanning.util;

public class LinkString {
}
