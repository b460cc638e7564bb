// Stand-in for the host framework (com.infodesire), which can't be had: the rights of the reports.
package com.infodesire.v20.report.access;

import com.infodesire.v20.access.acl.AccessControlKey;

public final class ReportAcl implements AccessControlKey {

	/** Designing report layouts. */
	public static final ReportAcl DESIGNER = new ReportAcl();

	private ReportAcl() {
	}
}
