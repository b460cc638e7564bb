// Stand-in for the host framework (com.infodesire), which can't be had: the chosen layout of a
// report.
package com.infodesire.v20.report.selection;

public class ReportSelection {
}
