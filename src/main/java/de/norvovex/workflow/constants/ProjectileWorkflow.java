package de.norvovex.workflow.constants;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.application.components.SimpleServerCollection;
import com.infodesire.v20.document.Value;

import org.picocontainer.Startable;

/**
 * Server collection named "ProjectileWorkflow" that holds the name of every workflow type.
 */
public class ProjectileWorkflow extends SimpleServerCollection implements Startable, ServerComponent {

  /**
   * The constant names are stored as collection values and used as workflow identifiers, for
   * example by CompoundTravelConfirmation, so renaming one changes the stored identifier.
   */
  public enum Type {
    TimetrackingConfirmation, TravelApplication, TravelApplicationNew, TravelApplicationDraft,
    TravelConfirmation, OfficialTravelConfirmation, CompoundTravelConfirmation, TravelHeaderApplication,
    AbsenceApplication, AbsenceApplicationPast, AbsenceRemovalApplication, AdditionalManager, PAC,
    ProjectActivityConfirmation, ProjectTimetrackingConfirmation, OfferConfirmation,
    OfferConfirmation_Secondary, InvoiceConfirmation, TimeEntryInvitation, ForeignInvoiceLineConfirmation,
    TrainingConfirmation, OverTimeConfirmation, ReceiptApplication, TimeShortFallConfirmation,
    NewOverTimeConfirmation,
    SalesPipelineConfirmation, SalesPipelineConfirmationManagementDecision, OfferValidation,
    OrderValidation, ProjectHandoverDecision, ProjectHandoverConfirmation,
    OtherUnitResources, ConfirmationWorkflow
  }

  public static String NAME = "ProjectileWorkflow";

  public ProjectileWorkflow(ServerCollectionManager serverCollectionManager) {
    super(serverCollectionManager, NAME);

    // One entry per constant, in declaration order.
    for (Type type: Type.values()){
      add(new Value(type.name()));
    }

  }

  public void start() {}

  public void stop() {}


}
