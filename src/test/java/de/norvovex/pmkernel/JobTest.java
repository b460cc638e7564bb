package de.norvovex.pmkernel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.config.ProjectileDefault;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TestServer;

import org.junit.jupiter.api.Test;

class JobTest {

	/** The "UseJobPlannings" setting is read once and kept until it is reset. */
	@Test
	void useJobPlanningsIsReadOnceUntilReset() throws Exception {
		Application application = TestServer.application();
		ProjectileDefault settings = application.getComponentOfType( Projectile.class ).getSettings();
		Document config = ConfigDatastore.readConfigDocument( "Projectile", "Default" );
		Job.resetUseJobPlannings();
		assertFalse( Job.getUseJobPlannings( application ) );
		config.setValue( "UseJobPlannings", new Value( true ) );
		settings.reload();
		try {
			// Still false after the reload, because the value read earlier is kept until reset.
			assertFalse( Job.getUseJobPlannings( application ) );
			Job.resetUseJobPlannings();
			assertTrue( Job.getUseJobPlannings( application ) );
		} finally {
			// Restored in finally with an empty value and a reset, so later tests read the setting
			// afresh.
			config.setValue( "UseJobPlannings", new Value() );
			settings.reload();
			Job.resetUseJobPlannings();
		}
	}
}
