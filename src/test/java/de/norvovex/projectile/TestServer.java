package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.Component;
import com.infodesire.v20.application.components.impl.AbstractComponentRepository;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import java.util.Set;

/** Boots the server stand-in once for the tests. */
public final class TestServer {

	/** The classes of ProjectileServerComponents that compile so far, until it compiles as a whole. */
	static final String[] REGISTERED = {
		"de.norvovex.projectile.ProjectileServerImpl",
		"de.norvovex.multiclient.ProjectileClients",
		"de.norvovex.config.ProjectileDefault",
		"de.norvovex.access.defaults.EmployeeRole",
		"de.norvovex.access.defaults.ManagerRole",
		"de.norvovex.access.defaults.ProjectmanagerRole",
		"de.norvovex.access.defaults.AdminRole",
		"de.norvovex.access.defaults.InvoiceRole",
		"de.norvovex.mail.ContactAddressbook",
		"de.norvovex.mail.CustomerAddressbook",
		"de.norvovex.mail.EmployeeInternalAddressbook",
		"de.norvovex.mail.EmployeeExternalAddressbook",
		"de.norvovex.tracking_2.config.UpdateTimeTrackerConfigs",
		"de.norvovex.charts.employeeCharts.DefaultDailyTrackedTimeSettings",
		"de.norvovex.charts.employeeCharts.DefaultMonthlyTravelCostSettings",
		"de.norvovex.util.DefaultTrackAssessableTimeSettings",
		"de.norvovex.area.project.ProjectAreaCharts",
		"de.norvovex.modules.productManagement.ProductManagementConfigRealm",
		"de.norvovex.modules.ticketImport.TicketImportConfigRealm",
		"de.norvovex.workflow.constants.ProjectileWorkflow",
		"de.norvovex.workflow.constants.MetaGroup",
		"de.norvovex.projectWorkflow.constants.ProjectMetaStatus",
		"de.norvovex.workflow.workflows.AbsenceApplication",
		"de.norvovex.workflow.workflows.AbsenceApplicationPast",
		"de.norvovex.workflow.workflows.AbsenceRemovalApplication",
		"de.norvovex.workflow.workflows.AdditionalManager",
		"de.norvovex.workflow.workflows.GenericWorkflow",
		"de.norvovex.workflow.workflows.OfferConfirmation",
		"de.norvovex.workflow.workflows.OfferConfirmationSecondary",
		"de.norvovex.workflow.workflows.ProjectActivityConfirmation",
		"de.norvovex.workflow.workflows.ProjectTimetrackingConfirmation",
		"de.norvovex.workflow.workflows.TimeEntryInvitation",
		"de.norvovex.workflow.workflows.OfficialTravelConfirmation",
		"de.norvovex.workflow.workflows.TravelApplication",
		"de.norvovex.workflow.workflows.TravelApplicationNew",
		"de.norvovex.workflow.workflows.TravelApplicationDraft",
		"de.norvovex.workflow.workflows.ConfirmationWorkflow",
		"de.norvovex.workflow.workflows.CompoundTravelConfirmation",
		"de.norvovex.workflow.workflows.TravelConfirmation",
		"de.norvovex.workflow.workflows.TravelHeaderApplication",
		"de.norvovex.workflow.util.Voters",
		"de.norvovex.workflow.workflows.ForeignInvoiceLineConfirmation",
		"de.norvovex.workflow.workflows.TrainingConfirmation",
		"de.norvovex.workflow.workflows.OverTimeConfirmation",
		"de.norvovex.workflow.workflows.InvoiceConfirmation",
		"de.norvovex.workflow.workflows.ReceiptApplication",
		"de.norvovex.workflow.workflows.TimeShortFallConfirmation",
		"de.norvovex.workflow.workflows.NewOverTimeConfirmation",
		"com.infodesire.v20.stateflow.StateWorkflow",
		"de.norvovex.workflow.workflows.SalesPipelineConfirmation",
		"de.norvovex.workflow.workflows.SalesPipelineConfirmationManagementDecision",
		"de.norvovex.workflow.workflows.OfferValidation",
		"de.norvovex.workflow.workflows.OrderValidation",
		"de.norvovex.workflow.workflows.ProjectHandoverDecision",
		"de.norvovex.workflow.workflows.ProjectHandoverConfirmation",
		"de.norvovex.workflow.workflows.OtherUnitResources",
		"de.norvovex.figures.ProjectileFigures",
		"de.norvovex.projectile.figures.ProjectileFigureSource",
		"de.norvovex.projectile.figures.ProjectileFigureType",
		"de.norvovex.projectPlanning.column.PlanningColumnsImpl",
		"de.norvovex.conditions.SingleJobProcess",
		"de.norvovex.conditions.ProjectDecisionBoard",
		"de.norvovex.conditions.ProjectCurrencyProtect",
		"de.norvovex.conditions.ProjectCustomerDebtorSet",
		"de.norvovex.conditions.JobOrManPosition",
		"de.norvovex.conditions.ProjectStillPassive",
		"de.norvovex.projectile.modules.appointments.CalendarViewMode",
		"de.norvovex.calendar.gui5.TeamCalendarManager",
		"de.norvovex.projectile.CostManager",
		"de.norvovex.money.TaxManager",
		"de.norvovex.delegation.ProjectileDelegationManager",
		"de.norvovex.util.sapexport.SAPExportStatus",
		"de.norvovex.project.VacationEntitlementType",
		"de.norvovex.conditions.CustomerInvoiceAllBilled",
		"de.norvovex.conditions.CustomerInvoiceAllCancelled",
		"de.norvovex.collab.ProjectileBackendManager",
		"de.norvovex.project.AdditionalAbsencesForCapacity",
	};

	public static class InterimRepository extends AbstractComponentRepository {
		@Override
		protected void addClasses( Set<Class<? extends Component>> classes ) {
			for( String name : REGISTERED ) {
				try {
					classes.add( Class.forName( name ).asSubclass( Component.class ) );
				} catch( ClassNotFoundException ex ) {
					throw new IllegalStateException( ex );
				}
			}
		}
	}

	private TestServer() {
	}

	/** The installation's configuration, stored directly: its default currency (EUR), as every installation has one. */
	private static void installationConfig( Application application ) {
		Document euro = new Document( application, "Currency" );
		euro.setId( "EUR" );
		euro.setValue( "PrintConstant", "EUR" );
		euro.saveQuietly();
		Document config = new Document( application, "Config" );
		config.setValue( "Currency", euro.createDocumentLink() );
		config.saveQuietly();
	}

	/** A top project stored directly, behind the checks of the project listener (manager, licence), to hang test projects under. */
	public static Document topProject( Application application ) throws Exception {
		Document project = application.createDocument( "Project" );
		project.saveQuietly();
		return project;
	}

	/**
	 * Saves the document; a project is stored directly, behind the checks of the project listener (manager, licence),
	 * and so is an invoice header, behind its listener, which sums its amounts from its lines and saves its project anew.
	 */
	public static void save( Document document ) throws DatastoreException {
		if( "Project".equals( document.getType() ) || "InvoiceHeader".equals( document.getType() ) ) {
			document.saveQuietly();
		} else {
			document.save();
		}
	}

	public static synchronized Application application() throws ReflectiveOperationException {
		if( Server.getServer() == null ) {
			Server.boot( InterimRepository.class.getName() );
			installationConfig( Server.getServer().getApplication() );
		}
		return Server.getServer().getApplication();
	}
}
