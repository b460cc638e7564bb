package de.norvovex.modules.dayEmployeeCheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DayEmployeeCheckedStatus;
import de.norvovex.projectile.TestServer;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class DayCheckUtilsTest {

	/** Each day of the period takes the status; a later check of a day replaces it; other days stay unchecked. */
	@Test
	void checkedDaysTellTheirStatus() throws Exception {
		Application application = TestServer.application();
		Document employee = application.createDocument( "Employee" );
		employee.saveQuietly();
		DateTime first = new DateTime( 2026, 3, 2 );
		DateTime last = new DateTime( 2026, 3, 4 );
		// The order matters: the second check overrides the first for 4 March only.
		DayCheckUtils.checkDays( first, last, employee, DayEmployeeCheckedStatus.APPROVED );
		DayCheckUtils.checkDays( last, last, employee, DayEmployeeCheckedStatus.REJECTED );

		// A copy, so that first stays 2 March. middle is 3 March.
		DateTime middle = new DateTime( first );
		middle.add( Calendar.DAY_OF_MONTH, 1 );
		assertEquals( "APPROVED", DayCheckUtils.getDayCheckStatus( middle, employee ).toString( application ) );
		assertEquals( "REJECTED", DayCheckUtils.getDayCheckStatus( last, employee ).toString( application ) );
		// 5 March, past the checked period.
		DateTime after = new DateTime( last );
		after.add( Calendar.DAY_OF_MONTH, 1 );
		assertEquals( "Not checked", DayCheckUtils.getDayCheckStatus( after, employee ).toString( application ) );
	}
}
