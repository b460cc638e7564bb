package de.norvovex.tracking_2.config;

import static org.junit.jupiter.api.Assertions.*;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

import java.util.List;

class TTConfigAdapterTest {

	/**
	 * The application's configuration is the stored "Default" record; without one the defaults
	 * hold, collections empty. Readers like the flex time exclusions take it from there.
	 */
	@Test
	void configIsTheStoredDefaultRecord() throws Exception {
		Application application = TestServer.application();
		TTConfigAdapter adapter = application.getComponentOfType( TTConfigAdapter.class );
		assertTrue( adapter.getConfig().getUseFeature() );
		assertEquals( "scripts/TimeTrackerConfiguration.js", adapter.getConfig().getConfigurationScript() );
		assertTrue( adapter.getConfig().getCharts().isEmpty() );
		assertTrue( adapter.getConfig().getExcludePresenceFromTracking().isEmpty() );
		// Without a stored Default record the flex time exclusions fall back to five entries.
		assertEquals( 5, WorkingTimeType.excludedPresencesForFlexTime( application, null ).size() );

		Document document = application.createDocument( "TimeTrackerConfig" );
		document.setValue( "Name", new Value( "Default" ) );
		document.setValue( "UseFeature", new Value( false ) );
		document.setValue( "AllowFutureTracking", new Value( true ) );
		document.setValue( "UseUnpaidLeaveFlexTime", new Value( true ) );
		ValueList exclude = new ValueList();
		exclude.add( new Value( "Training" ) );
		document.setValue( "ExcludePresenceFromFlexTime", new Value( exclude ) );
		document.save();

		// The same adapter instance already reflects the record once it is saved.
		assertFalse( adapter.getConfig().getUseFeature() );
		assertTrue( adapter.getConfig().getAllowFutureTracking() );
		List<Value> excluded = WorkingTimeType.excludedPresencesForFlexTime( application, null );
		// The record is deleted before the assertions, so a failing assertion cannot leave a
		// Default record behind for later tests.
		application.getDefaultDatastore().delete( document );
		assertTrue( excluded.contains( new Value( "Training" ) ) );
		// UseUnpaidLeaveFlexTime is set above, so unpaid vacation must not be among the
		// exclusions.
		assertFalse( excluded.contains( new Value( WorkingTimeType.UNPAID_VACATION.toString() ) ) );
	}
}
