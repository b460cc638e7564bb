package de.norvovex.charts.invoice;

public class ReportTimeSheetDSK3 {
}
