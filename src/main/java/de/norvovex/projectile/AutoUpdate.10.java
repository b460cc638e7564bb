package de.norvovex.projectile;

import com.infodesire.bsmcommons.StringList;
import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.acl.migration.AclMigration;
import com.infodesire.v20.access.acl.migration.ExplicitMigration;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.ComponentApplication;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.StopEvents;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.access.DocumentActionAccessManager;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.gui.access.MenuAccessManager;
import com.infodesire.v20.gui.access.ToolAccessManager;
import com.infodesire.v20.intro.access.IntroAccessManager;
import com.infodesire.v20.multiclient.Client;
import com.infodesire.v20.multiclient.ClientManager;
import com.infodesire.v20.multiclient.impl.AllClients;
import com.infodesire.v20.report.access.ReportAccessManager;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.SimpleCompoundKey;

import de.norvovex.access.acl.ExplicitProjectileMigration;
import de.norvovex.intro.access.ClassicIntroAccessManager;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.util.ProcessMigration;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.Drive;
import de.norvovex.project.JobNumberChecker;
import de.norvovex.projectPlanning.access.ProjectPlanningAccessManager;
import de.norvovex.projectWorkflow.access.ProjectWorkflowAccessManager;
import de.norvovex.tracking.access.TrackingAccessManager;
import de.norvovex.workflow.access.WorkflowAccessManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AutoUpdate {

	private boolean actionsMigrated;

	/**
	 * Migration for process tracking.
	 * 
	 */
	public void autoUpdate183() {
		
		boolean before = DataViewServiceImpl.isGloballyActive();
		try {
			ProcessMigration.migrateProcesses( application );
		} finally {
			// The state of the data views is checked in finally, so it is compared even when the
			// migration throws.
			boolean after = DataViewServiceImpl.isGloballyActive();
			if ( before && !after ) {
				// the migration switched data views off, so stop the
				// application here
				System.exit( 0 );
			}
		}
	}

	/**
	 * Fill AccessGroup field for Jobs, Process and Milestones.
	 *
	 */
	public void autoUpdate187() {
		
		ProjectUtils.updateAccessGroups( application, "Job", "Process", "Milestone" );
	}

	/**
	 * Runs at most once per instance. Later calls return at once because actionsMigrated is set
	 * only after migrate() has finished. migrate() runs only after all access-manager plugins have
	 * been registered.
	 */
	private void migrateActions() {
		if ( actionsMigrated ) {
			return;
		}

		AclMigration migration = (AclMigration)
				application.getComponentOfType(
						AclMigration.class );
		ProjectWorkflowAccessManager projectWorkflowAccessManager = (ProjectWorkflowAccessManager)
				application.getComponentOfType(
						ProjectWorkflowAccessManager.class );
		migration.addPlugin( projectWorkflowAccessManager );
		ReportAccessManager reportAccessManager = (ReportAccessManager)
				application.getComponentOfType(
						ReportAccessManager.class );
		migration.addPlugin( reportAccessManager );
		WorkflowAccessManager workflowAccessManager = (WorkflowAccessManager)
                application.getComponentOfType(
                        WorkflowAccessManager.class );
		migration.addPlugin( workflowAccessManager );
		TrackingAccessManager trackingAccessManager = (TrackingAccessManager)
				application.getComponentOfType(
						TrackingAccessManager.class );
		migration.addPlugin( trackingAccessManager );
		ProjectPlanningAccessManager projectPlanningAccessManager = (ProjectPlanningAccessManager)
				application.getComponentOfType(
						ProjectPlanningAccessManager.class );
		migration.addPlugin( projectPlanningAccessManager );
		ExplicitMigration explicitMigration = (ExplicitMigration)
				application.getComponentOfType(
						ExplicitMigration.class );
		migration.addPlugin( explicitMigration );
		ExplicitProjectileMigration explicitProjectileMigration = (ExplicitProjectileMigration)
                application.getComponentOfType(
                        ExplicitProjectileMigration.class );
		migration.addPlugin( explicitProjectileMigration );
		IntroAccessManager introAccessManager = (IntroAccessManager)
				application.getComponentOfType(
						IntroAccessManager.class );
		migration.addPlugin( introAccessManager );
		ClassicIntroAccessManager classicIntroAccessManager = (ClassicIntroAccessManager)
                application.getComponentOfType(
                        ClassicIntroAccessManager.class );
		migration.addPlugin( classicIntroAccessManager );
		ToolAccessManager toolAccessManager =  (ToolAccessManager) 
				application.getComponentOfType(
						ToolAccessManager.class );
		migration.addPlugin( toolAccessManager );
		MenuAccessManager menuAccessManager =  (MenuAccessManager)
				application.getComponentOfType(
						MenuAccessManager.class );
		migration.addPlugin( menuAccessManager );
		DocumentActionAccessManager documentActionAccessManager =  (DocumentActionAccessManager)
				application.getComponentOfType(
						DocumentActionAccessManager.class );
		migration.addPlugin( documentActionAccessManager );
		migration.migrate();
		this.actionsMigrated = true;
	}

	/**
	 * Logs percentage progress for a loop, and only when the whole percentage has risen.
	 */
	private class Progress {

		private Application application;
		private String message;
		private int total;
		/**
		 * index starts at -1, so the first next() reports 0%. With total 200, the 51st call gives
		 * index 50, which is 25%. With total 0 the first call reports 100% once.
		 */
		private int index = -1;
		private int progress;

		public Progress( Application application, String message, int total ) {
			this.application = application;
			this.message = message;
			this.total = total;
		}

		public void next() {
			index++;
			int currentLevel = 100;
			if ( total != 0 ) {
				currentLevel = (int) ( ( 100.0F * index ) / total );
			}
			if ( currentLevel > progress ) {
				progress = currentLevel;
				application.log( message + " " +
						progress + "%" );
			}
		}

	}

}
