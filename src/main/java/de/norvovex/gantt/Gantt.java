package de.norvovex.gantt;

public class Gantt {
}
