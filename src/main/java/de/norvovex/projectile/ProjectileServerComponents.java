package de.norvovex.projectile;

import com.infodesire.v20.application.components.Component;
import com.infodesire.v20.application.components.impl.AbstractComponentRepository;
import com.infodesire.v20.stateflow.StateWorkflow;

import de.norvovex.access.defaults.AdminRole;
import de.norvovex.access.defaults.EmployeeRole;
import de.norvovex.access.defaults.InvoiceRole;
import de.norvovex.access.defaults.ManagerRole;
import de.norvovex.access.defaults.ProjectmanagerRole;
import de.norvovex.area.project.ProjectAreaCharts;
import de.norvovex.calendar.gui5.TeamCalendarManager;
import de.norvovex.charts.employeeCharts.DefaultDailyTrackedTimeSettings;
import de.norvovex.charts.employeeCharts.DefaultMonthlyTravelCostSettings;
import de.norvovex.collab.ProjectileBackendManager;
import de.norvovex.conditions.CustomerInvoiceAllBilled;
import de.norvovex.conditions.CustomerInvoiceAllCancelled;
import de.norvovex.conditions.JobOrManPosition;
import de.norvovex.conditions.ProjectCurrencyProtect;
import de.norvovex.conditions.ProjectCustomerDebtorSet;
import de.norvovex.conditions.ProjectDecisionBoard;
import de.norvovex.conditions.ProjectStillPassive;
import de.norvovex.conditions.SingleJobProcess;
import de.norvovex.config.ProjectileDefault;
import de.norvovex.delegation.ProjectileDelegationManager;
import de.norvovex.figures.ProjectileFigures;
import de.norvovex.mail.ContactAddressbook;
import de.norvovex.mail.CustomerAddressbook;
import de.norvovex.mail.EmployeeExternalAddressbook;
import de.norvovex.mail.EmployeeInternalAddressbook;
import de.norvovex.modules.productManagement.ProductManagementConfigRealm;
import de.norvovex.modules.ticketImport.TicketImportConfigRealm;
import de.norvovex.money.TaxManager;
import de.norvovex.multiclient.ProjectileClients;
import de.norvovex.project.AdditionalAbsencesForCapacity;
import de.norvovex.project.VacationEntitlementType;
import de.norvovex.projectPlanning.column.PlanningColumnsImpl;
import de.norvovex.projectWorkflow.constants.ProjectMetaStatus;
import de.norvovex.projectile.figures.ProjectileFigureSource;
import de.norvovex.projectile.figures.ProjectileFigureType;
import de.norvovex.projectile.modules.appointments.CalendarViewMode;
import de.norvovex.tracking_2.config.UpdateTimeTrackerConfigs;
import de.norvovex.util.DefaultTrackAssessableTimeSettings;
import de.norvovex.util.sapexport.SAPExportStatus;
import de.norvovex.workflow.constants.MetaGroup;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.util.Voters;
import de.norvovex.workflow.workflows.AbsenceApplication;
import de.norvovex.workflow.workflows.AbsenceApplicationPast;
import de.norvovex.workflow.workflows.AbsenceRemovalApplication;
import de.norvovex.workflow.workflows.AdditionalManager;
import de.norvovex.workflow.workflows.CompoundTravelConfirmation;
import de.norvovex.workflow.workflows.ConfirmationWorkflow;
import de.norvovex.workflow.workflows.ForeignInvoiceLineConfirmation;
import de.norvovex.workflow.workflows.GenericWorkflow;
import de.norvovex.workflow.workflows.InvoiceConfirmation;
import de.norvovex.workflow.workflows.NewOverTimeConfirmation;
import de.norvovex.workflow.workflows.OfferConfirmation;
import de.norvovex.workflow.workflows.OfferConfirmationSecondary;
import de.norvovex.workflow.workflows.OfferValidation;
import de.norvovex.workflow.workflows.OfficialTravelConfirmation;
import de.norvovex.workflow.workflows.OrderValidation;
import de.norvovex.workflow.workflows.OtherUnitResources;
import de.norvovex.workflow.workflows.OverTimeConfirmation;
import de.norvovex.workflow.workflows.ProjectActivityConfirmation;
import de.norvovex.workflow.workflows.ProjectHandoverConfirmation;
import de.norvovex.workflow.workflows.ProjectHandoverDecision;
import de.norvovex.workflow.workflows.ProjectTimetrackingConfirmation;
import de.norvovex.workflow.workflows.ReceiptApplication;
import de.norvovex.workflow.workflows.SalesPipelineConfirmation;
import de.norvovex.workflow.workflows.SalesPipelineConfirmationManagementDecision;
import de.norvovex.workflow.workflows.TimeEntryInvitation;
import de.norvovex.workflow.workflows.TimeShortFallConfirmation;
import de.norvovex.workflow.workflows.TimetrackingConfirmation;
import de.norvovex.workflow.workflows.TrainingConfirmation;
import de.norvovex.workflow.workflows.TravelApplication;
import de.norvovex.workflow.workflows.TravelApplicationDraft;
import de.norvovex.workflow.workflows.TravelApplicationNew;
import de.norvovex.workflow.workflows.TravelConfirmation;
import de.norvovex.workflow.workflows.TravelHeaderApplication;

import java.util.Set;

/**
 * Server-side component repository. It declares which component classes are registered and marks
 * the repository as server-only through the two context flags below.
 */
public class ProjectileServerComponents extends AbstractComponentRepository {

	/**
	 * Fills the supplied set with every component class this repository provides. The argument is
	 * a set, so adding a class twice has no effect. Insertion order is only meaningful if the set
	 * passed in keeps it.
	 */
	@Override
	protected void addClasses(
			Set<Class<? extends Component>> classes ) {

		// The server implementation, client handling and defaults come first. Keep them ahead of
		// the feature components if anything iterating this set depends on order.
		classes.add( ProjectileServerImpl.class );
		classes.add( ProjectileClients.class );
		classes.add( ProjectileDefault.class );

		// These are the default access roles. A role removed here is no longer registered as a
		// component.
		classes.add( EmployeeRole.class );
		classes.add( ManagerRole.class );
		classes.add( ProjectmanagerRole.class );
		classes.add( AdminRole.class );
		classes.add( InvoiceRole.class );

		classes.add( ContactAddressbook.class );
		classes.add( CustomerAddressbook.class );
		classes.add( EmployeeInternalAddressbook.class );
		classes.add( EmployeeExternalAddressbook.class );

		classes.add( UpdateTimeTrackerConfigs.class );
		classes.add( DefaultDailyTrackedTimeSettings.class );
		classes.add( DefaultMonthlyTravelCostSettings.class );
		classes.add( DefaultTrackAssessableTimeSettings.class );

		classes.add( ProjectAreaCharts.class );

		classes.add( ProductManagementConfigRealm.class );
		classes.add( TicketImportConfigRealm.class );

		// Workflow constants, meta groups and the individual workflow definitions. Each workflow
		// type must be listed here to be registered as a component.
		classes.add( ProjectileWorkflow.class );
		classes.add( MetaGroup.class );
		classes.add( ProjectMetaStatus.class );
		classes.add( AbsenceApplication.class );
		classes.add( AbsenceApplicationPast.class );
		classes.add( AbsenceRemovalApplication.class );
		classes.add( AdditionalManager.class );
		classes.add( CompoundTravelConfirmation.class );
		classes.add( ConfirmationWorkflow.class );
		classes.add( GenericWorkflow.class );
		classes.add( OfferConfirmation.class );
		classes.add( OfferConfirmationSecondary.class );
		classes.add( ProjectActivityConfirmation.class );
		classes.add( ProjectTimetrackingConfirmation.class );
		classes.add( TimetrackingConfirmation.class );
		classes.add( TimeEntryInvitation.class );
		classes.add( TravelConfirmation.class );
		classes.add( OfficialTravelConfirmation.class );
		classes.add( TravelApplication.class );
		classes.add( TravelApplicationNew.class );
		classes.add( TravelApplicationDraft.class );
		classes.add( TravelHeaderApplication.class );
		classes.add( Voters.class );

		classes.add( ForeignInvoiceLineConfirmation.class );
		classes.add( TrainingConfirmation.class );
		classes.add( OverTimeConfirmation.class );
		classes.add( InvoiceConfirmation.class );
		classes.add( ReceiptApplication.class );
		classes.add( TimeShortFallConfirmation.class );
		classes.add( NewOverTimeConfirmation.class );

		// The generic state workflow is registered next to the sales and validation workflows in
		// this group.
		classes.add(StateWorkflow.class);
		classes.add( SalesPipelineConfirmation.class );
		classes.add( SalesPipelineConfirmationManagementDecision.class );
		classes.add( OfferValidation.class );
		classes.add(OrderValidation.class);

		classes.add( ProjectHandoverDecision.class );
		classes.add( ProjectHandoverConfirmation.class );
		classes.add( OtherUnitResources.class );

		classes.add( ProjectileFigures.class );
		classes.add( ProjectileFigureSource.class );
		classes.add( ProjectileFigureType.class );
		classes.add( PlanningColumnsImpl.class );
		// These conditions are registered as components like the workflows they are listed beside.
		classes.add( SingleJobProcess.class );
		classes.add( ProjectDecisionBoard.class );
		classes.add( ProjectCurrencyProtect.class );
		classes.add( ProjectCustomerDebtorSet.class );
		classes.add( JobOrManPosition.class );
		classes.add( ProjectStillPassive.class );

		classes.add( CalendarViewMode.class );
		classes.add( TeamCalendarManager.class );

		classes.add( CostManager.class );
		classes.add( TaxManager.class );

		classes.add( ProjectileDelegationManager.class );

		// Any failure here leaves the remaining update locations unregistered: if the first lookup
		// throws, the second and third are skipped too. Registration of everything after this
		// block continues regardless, because the exception is swallowed.
		try {
			// Each update location is loaded by name at runtime, so this class compiles and runs
			// even when those classes are not on the classpath.
			classes.add( Class.forName( "de.norvovex.update.StandardDownloadLocation" ).asSubclass( Component.class ) );
			classes.add( Class.forName( "de.norvovex.update.TestDownloadLocation" ).asSubclass( Component.class ) );
			classes.add( Class.forName( "de.norvovex.update.TestRemoteDownloadLocation" ).asSubclass( Component.class ) );
		} catch( Exception e ) {
			// Ignore
		}

		classes.add( SAPExportStatus.class );

		classes.add( VacationEntitlementType.class );

		classes.add( CustomerInvoiceAllBilled.class );
		classes.add( CustomerInvoiceAllCancelled.class );

		classes.add( ProjectileBackendManager.class );

		classes.add( AdditionalAbsencesForCapacity.class );
	}


	/**
	 * Always reports a server context, so this repository is treated as server-side only.
	 */
	@Override
	public boolean isServerContext() {
		return true;
	}


	/**
	 * Always reports no client context; the counterpart of isServerContext.
	 */
	@Override
	public boolean isClientContext() {
		return false;
	}

}
