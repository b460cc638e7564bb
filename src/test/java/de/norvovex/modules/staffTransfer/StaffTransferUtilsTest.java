package de.norvovex.modules.staffTransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.TestServer;

import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class StaffTransferUtilsTest {

	/**
	 * The number follows the first day, so each transfer of a test needs its own first day.
	 */
	private static Document transfer( Application application, Document employee, int fromDay, int toDay ) {
		Document project = application.createDocument( "Project" );
		project.setValue( "Number", "T-" + fromDay );
		project.setValue( "Filiale", "Transfer" );
		project.setValue( "TargetBegin", new DateTime( 2030, 1, fromDay ) );
		project.setValue( "TargetEnd", new DateTime( 2030, 1, toDay ) );
		ValueList team = new ValueList();
		team.add( new Value( employee.createDocumentLink() ) );
		project.setValue( "ProjectTeam", team );
		project.saveQuietly();
		return project;
	}

	/** A team member transferred to another project in an overlapping period is reported; apart periods are not. */
	@Test
	void overlappingTransfersOfATeamMemberAreReported() throws Exception {
		Application application = TestServer.application();
		Document employee = application.createDocument( "Employee" );
		employee.saveQuietly();
		Document first = transfer( application, employee, 1, 10 );

		// Days 1 to 10 and 20 to 25 are apart, so no report is made; days 5 to 15 overlap the
		// first transfer, so one report is made.
		assertNull( StaffTransferUtils.checkProjectValidity( first ) );
		transfer( application, employee, 20, 25 );
		assertNull( StaffTransferUtils.checkProjectValidity( first ) );
		transfer( application, employee, 5, 15 );
		assertEquals( 1, StaffTransferUtils.checkProjectValidity( first ).length );
	}

	/** Within a transfer's period the employee works in the transfer project's branch; outside it in none given. */
	@Test
	void transferredEmployeeWorksInTheProjectsBranch() throws Exception {
		Application application = TestServer.application();
		Document employee = application.createDocument( "Employee" );
		employee.saveQuietly();
		transfer( application, employee, 3, 6 );
		SortedMap<DateTime, Document> projects = new TreeMap<>();
		// Day 6, the last day of the period, still counts; day 7 after it and day 2 before it give
		// no branch.
		assertEquals( "Transfer", StaffTransferUtils.getProjectFiliale( employee, new DateTime( 2030, 1, 6 ), null, projects ) );
		assertNull( StaffTransferUtils.getProjectFiliale( employee, new DateTime( 2030, 1, 7 ), null, projects ) );
		assertNull( StaffTransferUtils.getProjectFiliale( employee, new DateTime( 2030, 1, 2 ), null, projects ) );
	}
}
