package de.norvovex.modules.dayEmployeeCheck;

public class DayCheckUtils {
}
