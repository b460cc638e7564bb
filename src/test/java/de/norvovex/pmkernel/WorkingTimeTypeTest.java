package de.norvovex.pmkernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.TestServer;

import java.util.List;

import org.junit.jupiter.api.Test;

class WorkingTimeTypeTest {

	/** Special vacations are the fixed ones plus those the "ApplyForPresence" collection names. */
	@Test
	void specialVacationsIncludeTheConfiguredOnes() throws Exception {
		Application application = TestServer.application();
		ValueList absences = application.getCollectionManager().getCollection( "ApplyForPresence" );
		// The collection mixes a special vacation, a plain presence and a name of no type.
		absences.add( new Value( "SpecialVacation_Jubilee" ) );
		absences.add( new Value( "Present" ) );
		// A name that matches no type must not make the lookup fail.
		absences.add( new Value( "no type" ) );

		List<WorkingTimeType> types = WorkingTimeType.getAllSpecialVacations( application );

		assertTrue( types.contains( WorkingTimeType.SPECIAL_VACATION ) );
		assertTrue( types.stream().anyMatch( type -> type.getName().equals( "SpecialVacation_Jubilee" ) ) );
		// Listed in the collection, but as a plain presence it is still left out.
		assertFalse( types.contains( WorkingTimeType.PRESENT ) );
	}

	/** Half, applied-for and denied forms map as the table says. */
	@Test
	void derivedTypes() {
		assertSame( WorkingTimeType.HALF_SICKNESS, WorkingTimeType.getHalfType( WorkingTimeType.SICKNESS ) );
		assertSame( WorkingTimeType.HALF_VACATION, WorkingTimeType.getHalfType( WorkingTimeType.HOLIDAY ) );
		// A type without a half form maps to itself.
		assertSame( WorkingTimeType.PRESENT, WorkingTimeType.getHalfType( WorkingTimeType.PRESENT ) );
		// A half type leads back to the full applied-for type.
		assertSame( WorkingTimeType.APPLIED_FOR_HOLIDAY, WorkingTimeType.getAppliedForType( WorkingTimeType.HALF_VACATION ) );
		// Types with no constant of their own still get a name by the same pattern.
		assertEquals( "AppliedFor_Sickness", WorkingTimeType.getAppliedForType( WorkingTimeType.HALF_SICKNESS ).getName() );
		assertEquals( "Denied_MiscPaidAbsence", WorkingTimeType.getDeniedType( WorkingTimeType.HALF_MISC_PAID ).getName() );
	}
}
