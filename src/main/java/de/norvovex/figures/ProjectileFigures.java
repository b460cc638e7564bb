package de.norvovex.figures;

import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.figures.FiguresManager;

import de.norvovex.figures.budget.BudgetExternalPlannedBudget;
import de.norvovex.figures.budget.BudgetInternalPlannedBudget;
import de.norvovex.figures.budget.CostEstimatedBudget;
import de.norvovex.figures.budget.CostPlannedBudget;
import de.norvovex.figures.budget.CostReceiptTrackedBudget;
import de.norvovex.figures.budget.CostTrackedBudget;
import de.norvovex.figures.budget.NumberTrackedItemBudget;
import de.norvovex.figures.customer.IncomingInvoiceTrackedCustomer;
import de.norvovex.figures.customer.JobTurnoverAccruedCustomer;
import de.norvovex.figures.customer.OfferTrackedCustomer;
import de.norvovex.figures.customer.OrderConfirmationTrackedCustomer;
import de.norvovex.figures.customer.OrderValueTrackedCustomer;
import de.norvovex.figures.customer.OutgoingPaymentPlannedCustomer;
import de.norvovex.figures.customer.ProfitabilityTrackedCustomer;
import de.norvovex.figures.customer.SalesEstimatedCustomer;
import de.norvovex.figures.customer.SalesPlannedCustomer;
import de.norvovex.figures.customer.SupplierBudgetCustomer;
import de.norvovex.figures.customer.SupplierTurnoverCustomer;
import de.norvovex.figures.customer.TimeBilledCustomer;
import de.norvovex.figures.customer.TurnoverTrackedCustomer;
import de.norvovex.figures.customer.TurnoverTrackedInvoiceCustomer;
import de.norvovex.figures.employee.AbsenceTrackedEmployee;
import de.norvovex.figures.employee.CostCenterFromContract;
import de.norvovex.figures.employee.CostCenterFromContract2;
import de.norvovex.figures.employee.CostInternalTrackedEmployee;
import de.norvovex.figures.employee.CostTrackedEmployee;
import de.norvovex.figures.employee.EndTrackedEmployee;
import de.norvovex.figures.employee.FlextimeEntitlementBeginEmployee;
import de.norvovex.figures.employee.FlextimeEntitlementEndEmployee;
import de.norvovex.figures.employee.IncomingInvoiceTrackedEmployee;
import de.norvovex.figures.employee.JobTurnoverAccruedEmployee;
import de.norvovex.figures.employee.JobTurnoverTrackedEmployee;
import de.norvovex.figures.employee.NumberVisitsTrackedEmployee;
import de.norvovex.figures.employee.OrderValueTrackedEmployee;
import de.norvovex.figures.employee.PresencePlannedEmployee;
import de.norvovex.figures.employee.RemainingTimeCalculatedEmployee;
import de.norvovex.figures.employee.StartTrackedEmployee;
import de.norvovex.figures.employee.SupplierBudgetEmployee;
import de.norvovex.figures.employee.SupplierTurnoverEmployee;
import de.norvovex.figures.employee.TenureMonthsTrackedEmployee;
import de.norvovex.figures.employee.TimeAcquisitionTrackedEmployee;
import de.norvovex.figures.employee.TimeBilledEmployee;
import de.norvovex.figures.employee.TimeBilledInvoiceEmployee;
import de.norvovex.figures.employee.TimeChargeableEmployee;
import de.norvovex.figures.employee.TimeContainedTrackedEmployee;
import de.norvovex.figures.employee.TimePlannedActiveEmployee;
import de.norvovex.figures.employee.TimePlannedEmployee;
import de.norvovex.figures.employee.TimePlannedExternalProjectsEmployee;
import de.norvovex.figures.employee.TimeTrackedEmployee;
import de.norvovex.figures.employee.TurnoverChargeableEmployee;
import de.norvovex.figures.employee.TurnoverPlannedEmployee;
import de.norvovex.figures.employee.TurnoverTrackedEmployee;
import de.norvovex.figures.employee.VacationEntitlementBeginEmployee;
import de.norvovex.figures.employee.VacationEntitlementEndEmployee;
import de.norvovex.figures.employee.VacationPaidOffEmployee;
import de.norvovex.figures.employee.ValidContractEmployee;
import de.norvovex.figures.employee.WorkCostPlannedEmployee;
import de.norvovex.figures.employee.WorkCostTrackedEmployee;
import de.norvovex.figures.employee.WorkingDaysPlannedEmployee;
import de.norvovex.figures.invoice.IncomingPaymentTrackedInvoice;
import de.norvovex.figures.item.ItemSheetTrackedItem;
import de.norvovex.figures.item.NumberTrackedItem;
import de.norvovex.figures.job.CompletionCalculatedJob;
import de.norvovex.figures.job.CompletionEmployeeEstimatedJob;
import de.norvovex.figures.job.CompletionPlannedJob;
import de.norvovex.figures.job.CostExternalTrackedJob;
import de.norvovex.figures.job.CostInternalTrackedJob;
import de.norvovex.figures.job.CostNormalizedJob;
import de.norvovex.figures.job.CostPerformanceEstimatedJob;
import de.norvovex.figures.job.CostPlannedJob;
import de.norvovex.figures.job.CostTrackedJob;
import de.norvovex.figures.job.EndTrackedJob;
import de.norvovex.figures.job.JobTurnover2PlannedJob;
import de.norvovex.figures.job.JobTurnoverAccruedJob;
import de.norvovex.figures.job.NumberEmployeesWorkingJob;
import de.norvovex.figures.job.PassedWorkingDaysPlannedJob;
import de.norvovex.figures.job.RemainingCostCalculatedJob;
import de.norvovex.figures.job.RemainingCostEmployeeEstimatedJob;
import de.norvovex.figures.job.RemainingTime2EmployeeEstimatedJob;
import de.norvovex.figures.job.RemainingTimeEmployeeCalculatedJob;
import de.norvovex.figures.job.RemainingTimeEmployeeEstimatedJob;
import de.norvovex.figures.job.RemainingTimePlannedJob;
import de.norvovex.figures.job.RemainingTimeTargetJob;
import de.norvovex.figures.job.StartPurchasedJob;
import de.norvovex.figures.job.StartTrackedJob;
import de.norvovex.figures.job.TimeAcquisitionTrackedJob;
import de.norvovex.figures.job.TimeBilled2Job;
import de.norvovex.figures.job.TimeBilledInvoiceJob;
import de.norvovex.figures.job.TimeBilledJob;
import de.norvovex.figures.job.TimeBudgetJob;
import de.norvovex.figures.job.TimeChargeableJob;
import de.norvovex.figures.job.TimeCheckedJob;
import de.norvovex.figures.job.TimeCommissionedJob;
import de.norvovex.figures.job.TimeContainedTrackedJob;
import de.norvovex.figures.job.TimeFullJob;
import de.norvovex.figures.job.TimeOfferedJob;
import de.norvovex.figures.job.TimePerformanceEstimatedJob;
import de.norvovex.figures.job.TimePlannedActiveJob;
import de.norvovex.figures.job.TimePlannedExternalProjectsJob;
import de.norvovex.figures.job.TimePlannedJob;
import de.norvovex.figures.job.TimePurchasedJob;
import de.norvovex.figures.job.TimeTargetJob;
import de.norvovex.figures.job.TimeTrackedJob;
import de.norvovex.figures.job.TurnoverChargeableExternalJob;
import de.norvovex.figures.job.TurnoverChargeableJob;
import de.norvovex.figures.job.TurnoverCheckedJob;
import de.norvovex.figures.job.TurnoverEmployeeEstimatedJob;
import de.norvovex.figures.job.TurnoverEmployeesWorkingJob;
import de.norvovex.figures.job.TurnoverPlannedJob;
import de.norvovex.figures.job.TurnoverTargetJob;
import de.norvovex.figures.job.TurnoverTracked2Job;
import de.norvovex.figures.job.TurnoverTrackedJob;
import de.norvovex.figures.job.ValidExternalPriceJob;
import de.norvovex.figures.job.ValidExternalPriceJob2;
import de.norvovex.figures.job.ValidInternalPriceJob;
import de.norvovex.figures.job.ValidInternalPriceJob2;
import de.norvovex.figures.job.ValidInternalPricePeriodicJob;
import de.norvovex.figures.job.ValidSourceExternalPriceJob;
import de.norvovex.figures.job.WorkingDaysPlannedJob;
import de.norvovex.figures.job.WorkingDaysTrackedJob;
import de.norvovex.figures.process.RemainingTimeEmployeeEstimatedProcess;
import de.norvovex.figures.process.RemainingTimeTrackedProcess;
import de.norvovex.figures.process.TimeBilledInvoiceProcess;
import de.norvovex.figures.process.TimeCommissionedProcess;
import de.norvovex.figures.process.TimeForecastProcess;
import de.norvovex.figures.process.TimeOfferedProcess;
import de.norvovex.figures.process.TimePlannedProcess;
import de.norvovex.figures.process.TimeTrackedProcess;
import de.norvovex.figures.process.TurnoverForecastProcess;
import de.norvovex.figures.process.TurnoverPlannedProcess;
import de.norvovex.figures.process.TurnoverTargetProcess;
import de.norvovex.figures.process.TurnoverTracked2Process;
import de.norvovex.figures.project.ActualSponsorIncomeTrackedProject;
import de.norvovex.figures.project.AdditionalCostsTrackedProject;
import de.norvovex.figures.project.AdvanceTrackedProject;
import de.norvovex.figures.project.AssetChangesTrackedProject;
import de.norvovex.figures.project.BilledEffortTrackedProject;
import de.norvovex.figures.project.BudgetExternalChargeableProject;
import de.norvovex.figures.project.BudgetExternalTrackedProject;
import de.norvovex.figures.project.BudgetInternalTrackedProject;
import de.norvovex.figures.project.BudgetMaterialTracked;
import de.norvovex.figures.project.BudgetMinTrackedProject;
import de.norvovex.figures.project.BudgetThirdPartyTracked;
import de.norvovex.figures.project.BudgetTravelTracked;
import de.norvovex.figures.project.BudgetValueTracked;
import de.norvovex.figures.project.CalculatedTimeProject;
import de.norvovex.figures.project.Completion2EmployeeEstimated2Project;
import de.norvovex.figures.project.Completion2EmployeeEstimatedProject;
import de.norvovex.figures.project.CompletionCalculatedProject;
import de.norvovex.figures.project.CompletionEmployeeEstimatedProject;
import de.norvovex.figures.project.CompletionManagerEstimatedProject;
import de.norvovex.figures.project.CostAccountTrackedProject;
import de.norvovex.figures.project.CostForecastProject;
import de.norvovex.figures.project.CostInternalTrackedProject;
import de.norvovex.figures.project.CostMaterialTracked;
import de.norvovex.figures.project.CostNormalizedProject;
import de.norvovex.figures.project.CostOtherTracked;
import de.norvovex.figures.project.CostPerformanceEstimatedProject;
import de.norvovex.figures.project.CostPlannedProject;
import de.norvovex.figures.project.CostThirdPartyTracked;
import de.norvovex.figures.project.CostTracked2Project;
import de.norvovex.figures.project.CostTrackedProject;
import de.norvovex.figures.project.CostTravelTracked;
import de.norvovex.figures.project.DistributedRevenuesProject;
import de.norvovex.figures.project.EndTrackedProject;
import de.norvovex.figures.project.ExternalCostsBilledInvoiceProject;
import de.norvovex.figures.project.FeeChSurchargeTrackedProject;
import de.norvovex.figures.project.FeeTrackedProject;
import de.norvovex.figures.project.ForeignInvoiceCostTrackedProject;
import de.norvovex.figures.project.HoaiTotalTrackedProject;
import de.norvovex.figures.project.IncomingInvoiceIncludedProject;
import de.norvovex.figures.project.IncomingInvoiceNetIncludedProject;
import de.norvovex.figures.project.IncomingInvoiceNetOthersProject;
import de.norvovex.figures.project.IncomingInvoiceNetTrackedProject;
import de.norvovex.figures.project.IncomingInvoiceOthersProject;
import de.norvovex.figures.project.IncomingInvoiceTrackedProject;
import de.norvovex.figures.project.IncomingPaymentAccruedProject;
import de.norvovex.figures.project.IncomingPaymentTrackedProject;
import de.norvovex.figures.project.InvoicingTrackedProject;
import de.norvovex.figures.project.ItemSheetTrackedProject;
import de.norvovex.figures.project.JobTurnover2PlannedProject;
import de.norvovex.figures.project.JobTurnoverAccruedProject;
import de.norvovex.figures.project.JobTurnoverChargeableProject;
import de.norvovex.figures.project.JobTurnoverPlanned2Project;
import de.norvovex.figures.project.JobTurnoverPlannedProject;
import de.norvovex.figures.project.JobTurnoverTargetProject;
import de.norvovex.figures.project.JobTurnoverTrackedProject;
import de.norvovex.figures.project.MaintenanceBookedProject;
import de.norvovex.figures.project.MiscCostAccountTrackedProject;
import de.norvovex.figures.project.MiscCostTracked;
import de.norvovex.figures.project.MiscTurnoverAccountChargeableProject;
import de.norvovex.figures.project.MiscTurnoverChargeableProject;
import de.norvovex.figures.project.NumberEmployeesWorkingProject;
import de.norvovex.figures.project.NumberVisitsTrackedProject;
import de.norvovex.figures.project.OfferDistributedProject;
import de.norvovex.figures.project.OfferTrackedProject;
import de.norvovex.figures.project.OrderConfirmationTrackedProject;
import de.norvovex.figures.project.OrderValueBilledProject;
import de.norvovex.figures.project.OrderValueForecastProject;
import de.norvovex.figures.project.OrderValueNetTrackedProject;
import de.norvovex.figures.project.OrderValuePlannedProject;
import de.norvovex.figures.project.OrderValueTracked2Project;
import de.norvovex.figures.project.OrderValueTrackedProject;
import de.norvovex.figures.project.OrderedEffortTrackedProject;
import de.norvovex.figures.project.OutgoingPaymentPlannedProject;
import de.norvovex.figures.project.OutgoingPaymentTrackedProject;
import de.norvovex.figures.project.PassedWorkingDaysPlannedProject;
import de.norvovex.figures.project.PaymentTrackedProject;
import de.norvovex.figures.project.PlannedSponsorIncomeTrackedProject;
import de.norvovex.figures.project.ProfitPercentTracked2Project;
import de.norvovex.figures.project.ProfitTracked2Project;
import de.norvovex.figures.project.ProfitTrackedPercentProject;
import de.norvovex.figures.project.ProfitTrackedProject;
import de.norvovex.figures.project.ProfitabilityTrackedProject;
import de.norvovex.figures.project.ProjectPositionPlannedProject;
import de.norvovex.figures.project.ReceiptTrackedProject;
import de.norvovex.figures.project.RemainingCostCalculatedProject;
import de.norvovex.figures.project.RemainingCostEmployeeEstimatedProject;
import de.norvovex.figures.project.RemainingTimeCalculatedProject;
import de.norvovex.figures.project.RemainingTimeEmployeeEstimated2Project;
import de.norvovex.figures.project.RemainingTimeEmployeeEstimatedProject;
import de.norvovex.figures.project.RemainingTimePlanned2Project;
import de.norvovex.figures.project.RemainingTimePlannedProject;
import de.norvovex.figures.project.RemainingTimeTarget2Project;
import de.norvovex.figures.project.RemainingTimeTargetProject;
import de.norvovex.figures.project.SpecialBenefitTrackedProject;
import de.norvovex.figures.project.StartTracked2Project;
import de.norvovex.figures.project.StartTrackedProject;
import de.norvovex.figures.project.SupplierBudgetProject;
import de.norvovex.figures.project.SupplierTurnoverProject;
import de.norvovex.figures.project.TimeAcquisitionTrackedProject;
import de.norvovex.figures.project.TimeBilled2Project;
import de.norvovex.figures.project.TimeBilledInvoiceProject;
import de.norvovex.figures.project.TimeBilledProject;
import de.norvovex.figures.project.TimeBudgetProject;
import de.norvovex.figures.project.TimeChargeableProject;
import de.norvovex.figures.project.TimeCheckedProject;
import de.norvovex.figures.project.TimeCommissionedProject;
import de.norvovex.figures.project.TimeContainedTrackedProject;
import de.norvovex.figures.project.TimeForecast2Project;
import de.norvovex.figures.project.TimeForecastProject;
import de.norvovex.figures.project.TimeOfferedProject;
import de.norvovex.figures.project.TimePerformanceEstimatedProject;
import de.norvovex.figures.project.TimePlanned2Project;
import de.norvovex.figures.project.TimePlannedActiveProject;
import de.norvovex.figures.project.TimePlannedProject;
import de.norvovex.figures.project.TimePurchasedProject;
import de.norvovex.figures.project.TimeTarget2Project;
import de.norvovex.figures.project.TimeTargetProject;
import de.norvovex.figures.project.TimeTracked2Project;
import de.norvovex.figures.project.TimeTrackedProject;
import de.norvovex.figures.project.TravelCostBilledInvoiceProject;
import de.norvovex.figures.project.TravelCostTrackedGrosProject;
import de.norvovex.figures.project.TravelCostTrackedProject;
import de.norvovex.figures.project.Turnover2Planned2Project;
import de.norvovex.figures.project.Turnover2PlannedProject;
import de.norvovex.figures.project.Turnover2Target2Project;
import de.norvovex.figures.project.Turnover2TargetProject;
import de.norvovex.figures.project.TurnoverAccountTrackedInvoiceProject;
import de.norvovex.figures.project.TurnoverCalculatedProject;
import de.norvovex.figures.project.TurnoverChargeableCappedProject;
import de.norvovex.figures.project.TurnoverChargeableContractProject;
import de.norvovex.figures.project.TurnoverChargeableExternalProject;
import de.norvovex.figures.project.TurnoverChargeableProject;
import de.norvovex.figures.project.TurnoverCheckedProject;
import de.norvovex.figures.project.TurnoverContractTrackedProject;
import de.norvovex.figures.project.TurnoverEmployeeEstimated2Project;
import de.norvovex.figures.project.TurnoverEmployeeEstimatedProject;
import de.norvovex.figures.project.TurnoverEmployeesWorkingProject;
import de.norvovex.figures.project.TurnoverForecast2Project;
import de.norvovex.figures.project.TurnoverForecastProject;
import de.norvovex.figures.project.TurnoverPlannedProject;
import de.norvovex.figures.project.TurnoverTarget2Project;
import de.norvovex.figures.project.TurnoverTargetProject;
import de.norvovex.figures.project.TurnoverTracked2Project;
import de.norvovex.figures.project.TurnoverTracked3Project;
import de.norvovex.figures.project.TurnoverTrackedInvoiceProject;
import de.norvovex.figures.project.TurnoverTrackedPreliminaryProject;
import de.norvovex.figures.project.TurnoverTrackedProdomoProject;
import de.norvovex.figures.project.TurnoverTrackedProformaProject;
import de.norvovex.figures.project.TurnoverTrackedProject;
import de.norvovex.figures.project.TurnoverTrackedValueProject;
import de.norvovex.figures.project.WorkCostExternalTrackedProject;
import de.norvovex.figures.project.WorkCostInternalProject;
import de.norvovex.figures.project.WorkCostTrackedProject;
import de.norvovex.figures.project.WorkingDaysPlannedProject;
import de.norvovex.figures.project.WorkingDaysTrackedProject;
import de.norvovex.figures.solution.TurnoverTrackedSolution;

/**
 * Server component that makes the Projectile figures known to the FiguresManager. It holds no
 * state of its own: its whole effect is the set of register calls made once, in the constructor.
 */
public class ProjectileFigures implements ServerComponent {

  /**
   * Every figure is created and registered here, one new instance per class, each time this
   * component is constructed. Constructing a second ProjectileFigures against the same manager
   * registers a second set of new instances. Whether that replaces, duplicates or rejects the
   * first set is decided by FiguresManager.register, not here. A figure class that is imported but
   * not registered below is not available through this manager.
   */
  public ProjectileFigures(FiguresManager figuresManager) {
    // Project figures come first, grouped loosely by the first letter of the class name and
    // separated by blank lines. The grouping only helps readers find an entry; the code attaches
    // no meaning to it. New project figures can go into the matching letter group.
    figuresManager.register(new AssetChangesTrackedProject());
    figuresManager.register(new ActualSponsorIncomeTrackedProject());
    figuresManager.register(new AdditionalCostsTrackedProject());
    figuresManager.register(new AdvanceTrackedProject());
    
    // Each register call takes a freshly constructed figure with no arguments. A figure class
    // added here therefore needs a public no-argument constructor, or this component will not
    // compile.
    figuresManager.register(new BilledEffortTrackedProject());
    figuresManager.register(new BudgetExternalTrackedProject());
    figuresManager.register(new BudgetExternalChargeableProject());
    figuresManager.register(new BudgetInternalTrackedProject());
    figuresManager.register(new BudgetMaterialTracked());
    figuresManager.register(new BudgetMinTrackedProject());
    figuresManager.register(new BudgetThirdPartyTracked());
    figuresManager.register(new BudgetTravelTracked());
    figuresManager.register(new BudgetValueTracked());
    
    figuresManager.register(new CalculatedTimeProject());
    figuresManager.register(new Completion2EmployeeEstimated2Project());
    figuresManager.register(new Completion2EmployeeEstimatedProject());
    figuresManager.register(new CompletionCalculatedProject());
    figuresManager.register(new CompletionEmployeeEstimatedProject());
    figuresManager.register(new CompletionManagerEstimatedProject());
    figuresManager.register(new CostAccountTrackedProject());
    figuresManager.register(new CostForecastProject());
    figuresManager.register(new CostInternalTrackedProject());
    figuresManager.register(new CostNormalizedProject());
    figuresManager.register(new CostMaterialTracked());
    figuresManager.register(new CostOtherTracked());
    figuresManager.register(new CostPerformanceEstimatedProject());
    figuresManager.register(new CostPlannedProject());
    figuresManager.register(new CostTracked2Project());
    figuresManager.register(new CostTrackedProject());
    figuresManager.register(new CostThirdPartyTracked());
    figuresManager.register(new CostTravelTracked());
    
    figuresManager.register(new DistributedRevenuesProject());
    
    figuresManager.register(new EndTrackedProject());
    figuresManager.register(new ExternalCostsBilledInvoiceProject());
    
    figuresManager.register(new FeeChSurchargeTrackedProject());
    figuresManager.register(new FeeTrackedProject());
    figuresManager.register(new ForeignInvoiceCostTrackedProject());
    
    figuresManager.register(new HoaiTotalTrackedProject());
    
    figuresManager.register(new IncomingInvoiceIncludedProject());
    figuresManager.register(new IncomingInvoiceNetIncludedProject());
    figuresManager.register(new IncomingInvoiceOthersProject());
    figuresManager.register(new IncomingInvoiceNetOthersProject());
    figuresManager.register(new IncomingInvoiceTrackedProject());
    figuresManager.register(new IncomingInvoiceNetTrackedProject());
    figuresManager.register(new IncomingPaymentAccruedProject());
    figuresManager.register(new IncomingPaymentTrackedProject());
    
    figuresManager.register(new ItemSheetTrackedProject());
    figuresManager.register(new InvoicingTrackedProject());
    
    figuresManager.register(new JobTurnoverAccruedProject());
    figuresManager.register(new JobTurnoverChargeableProject());
    figuresManager.register(new JobTurnoverPlanned2Project());
    figuresManager.register(new JobTurnoverPlannedProject());
    figuresManager.register(new JobTurnover2PlannedProject());
    figuresManager.register(new JobTurnoverTargetProject());
    figuresManager.register(new JobTurnoverTrackedProject());
    
    figuresManager.register(new MaintenanceBookedProject());
    figuresManager.register(new MiscCostAccountTrackedProject());
    figuresManager.register(new MiscCostTracked());
    figuresManager.register(new MiscTurnoverAccountChargeableProject());
    figuresManager.register(new MiscTurnoverChargeableProject());
    
    figuresManager.register(new NumberVisitsTrackedProject());
    figuresManager.register(new NumberEmployeesWorkingProject());
    // This project figure sits in the number and employees group rather than with the other
    // turnover figures. Moving the line changes nothing except the order in which register is
    // called.
    figuresManager.register(new TurnoverEmployeesWorkingProject());
    
    figuresManager.register(new OfferTrackedProject());
    figuresManager.register(new OfferDistributedProject());
    figuresManager.register(new OrderConfirmationTrackedProject());
    figuresManager.register(new OrderedEffortTrackedProject());
    figuresManager.register(new OrderValueBilledProject());
    figuresManager.register(new OrderValueForecastProject());
    figuresManager.register(new OrderValueNetTrackedProject());
    figuresManager.register(new OrderValuePlannedProject());
    figuresManager.register(new OrderValueTracked2Project());
    figuresManager.register(new OrderValueTrackedProject());
    figuresManager.register(new OutgoingPaymentTrackedProject());
    figuresManager.register(new OutgoingPaymentPlannedProject());
    
    figuresManager.register(new PassedWorkingDaysPlannedProject());
    figuresManager.register(new PlannedSponsorIncomeTrackedProject());
    figuresManager.register(new PaymentTrackedProject());
    figuresManager.register(new ProfitTrackedProject());
    figuresManager.register(new ProfitTrackedPercentProject());
    figuresManager.register(new ProfitabilityTrackedProject());
    figuresManager.register(new ProfitPercentTracked2Project());
    figuresManager.register(new ProfitTracked2Project());
    figuresManager.register(new ProjectPositionPlannedProject());
    
    figuresManager.register(new ReceiptTrackedProject());
    figuresManager.register(new RemainingCostEmployeeEstimatedProject());
    figuresManager.register(new RemainingTimeCalculatedProject());
    figuresManager.register(new RemainingTimeEmployeeEstimated2Project());
    figuresManager.register(new RemainingTimeEmployeeEstimatedProject());
    figuresManager.register(new RemainingTimePlanned2Project());
    figuresManager.register(new RemainingTimePlannedProject());
    figuresManager.register(new RemainingTimeTarget2Project());
    figuresManager.register(new RemainingTimeTargetProject());
    
    figuresManager.register(new SpecialBenefitTrackedProject());
    figuresManager.register(new StartTrackedProject());
    figuresManager.register(new StartTracked2Project());
    figuresManager.register(new SupplierBudgetProject());
    figuresManager.register(new SupplierTurnoverProject());
    
    figuresManager.register(new TimeAcquisitionTrackedProject());
    figuresManager.register(new TimeBudgetProject());
    figuresManager.register(new TimeBilled2Project());
    figuresManager.register(new TimeBilledInvoiceProject());
    figuresManager.register(new TimeBilledProject());
    figuresManager.register(new TimeChargeableProject());
    figuresManager.register(new TimeCheckedProject());
    figuresManager.register(new TimeOfferedProject());
    figuresManager.register(new TimeCommissionedProject());
    figuresManager.register(new TimeContainedTrackedProject());
    figuresManager.register(new TimeForecast2Project());
    figuresManager.register(new TimeForecastProject());
    figuresManager.register(new TimePerformanceEstimatedProject());
    figuresManager.register(new TimePlanned2Project());
    figuresManager.register(new TimePlannedActiveProject());
    figuresManager.register(new TimePlannedProject());
    figuresManager.register(new TimeTargetProject());
    figuresManager.register(new TimePurchasedProject());
    figuresManager.register(new TimeTarget2Project());
    figuresManager.register(new TimeTrackedProject());
    figuresManager.register(new TimeTracked2Project());
    
    figuresManager.register(new TravelCostTrackedProject());
    figuresManager.register(new TravelCostBilledInvoiceProject());
    figuresManager.register(new TravelCostTrackedGrosProject());
    
    figuresManager.register(new TurnoverAccountTrackedInvoiceProject());
    
    figuresManager.register(new Turnover2Planned2Project());
    figuresManager.register(new Turnover2PlannedProject());
    figuresManager.register(new Turnover2Target2Project());
    figuresManager.register(new Turnover2TargetProject());
    
    figuresManager.register(new TurnoverCalculatedProject());
    figuresManager.register(new TurnoverChargeableCappedProject());
    figuresManager.register(new TurnoverChargeableContractProject());
    figuresManager.register(new TurnoverChargeableProject());
    figuresManager.register(new TurnoverChargeableExternalProject());
    figuresManager.register(new TurnoverCheckedProject());
    figuresManager.register(new TurnoverContractTrackedProject());
    figuresManager.register(new TurnoverEmployeeEstimated2Project());
    figuresManager.register(new TurnoverEmployeeEstimatedProject());
    figuresManager.register(new TurnoverForecast2Project());
    figuresManager.register(new TurnoverForecastProject());
    figuresManager.register(new TurnoverPlannedProject());
    figuresManager.register(new TurnoverTarget2Project());
    figuresManager.register(new TurnoverTargetProject());
    figuresManager.register(new TurnoverTracked2Project());
    figuresManager.register(new TurnoverTracked3Project());
    figuresManager.register(new TurnoverTrackedInvoiceProject());
    figuresManager.register(new TurnoverTrackedPreliminaryProject());
    figuresManager.register(new TurnoverTrackedProdomoProject());
    figuresManager.register(new TurnoverTrackedProformaProject());
    figuresManager.register(new TurnoverTrackedProject());
    figuresManager.register(new TurnoverTrackedValueProject());
    
    figuresManager.register(new WorkCostExternalTrackedProject());
    figuresManager.register(new WorkCostInternalProject());
    figuresManager.register(new WorkCostTrackedProject());
    figuresManager.register(new WorkingDaysPlannedProject());
    figuresManager.register(new WorkingDaysTrackedProject());
    
    // Budget
    figuresManager.register(new BudgetInternalPlannedBudget());
    // Budget figures, registered after all project figures. Like every group below, these calls
    // run in the order written. If FiguresManager depends on registration order, it applies across
    // groups as well as within them.
    figuresManager.register(new BudgetExternalPlannedBudget());
    figuresManager.register(new CostEstimatedBudget());
    figuresManager.register(new CostPlannedBudget());
    figuresManager.register(new CostTrackedBudget());
    figuresManager.register(new CostReceiptTrackedBudget());
    figuresManager.register(new NumberTrackedItemBudget());
    
    // Employee
    figuresManager.register(new AbsenceTrackedEmployee());
    // Employee figures. Two contract-based cost-centre variants are registered side by side. Both
    // are kept, so removing one also removes whatever looks it up.
    figuresManager.register(new CostCenterFromContract());
    figuresManager.register(new CostCenterFromContract2());
    figuresManager.register(new CostInternalTrackedEmployee());
    figuresManager.register(new CostTrackedEmployee());
    figuresManager.register(new JobTurnoverTrackedEmployee());
    figuresManager.register(new PresencePlannedEmployee());
    figuresManager.register(new StartTrackedEmployee());
    figuresManager.register(new EndTrackedEmployee());
    figuresManager.register(new FlextimeEntitlementBeginEmployee());
    figuresManager.register(new FlextimeEntitlementEndEmployee());
    figuresManager.register(new IncomingInvoiceTrackedEmployee());
    figuresManager.register(new JobTurnoverAccruedEmployee());
    figuresManager.register(new NumberVisitsTrackedEmployee());
    figuresManager.register(new OrderValueTrackedEmployee());
    // This is a project figure class registered within the employee group. It is registered
    // nowhere else, so it belongs in this list regardless of which group it sits in.
    figuresManager.register(new RemainingCostCalculatedProject());
    figuresManager.register(new RemainingTimeCalculatedEmployee());
    figuresManager.register(new SupplierBudgetEmployee());
    figuresManager.register(new SupplierTurnoverEmployee());
    figuresManager.register(new TenureMonthsTrackedEmployee());
    figuresManager.register(new TimeAcquisitionTrackedEmployee());
    figuresManager.register(new TimeBilledInvoiceEmployee());
    figuresManager.register(new TimeBilledEmployee());
    figuresManager.register(new TimeChargeableEmployee());
    figuresManager.register(new TimeContainedTrackedEmployee());
    figuresManager.register(new TimePlannedActiveEmployee());
    figuresManager.register(new TimePlannedEmployee());
    figuresManager.register(new TimePlannedExternalProjectsEmployee());
    figuresManager.register(new TimeTrackedEmployee());
    figuresManager.register(new TurnoverChargeableEmployee());
    figuresManager.register(new TurnoverPlannedEmployee());
    figuresManager.register(new TurnoverTrackedEmployee());
    figuresManager.register(new VacationEntitlementBeginEmployee());
    figuresManager.register(new VacationEntitlementEndEmployee());
    figuresManager.register(new VacationPaidOffEmployee());
    figuresManager.register(new WorkCostPlannedEmployee());
    figuresManager.register(new WorkCostTrackedEmployee());
    figuresManager.register(new WorkingDaysPlannedEmployee());
    
    // Registered apart from the alphabetical employee block. It is still part of the same
    // constructor and runs unconditionally.
    figuresManager.register(new ValidContractEmployee());
    
    // Item
    figuresManager.register(new ItemSheetTrackedItem());
    // Item figures.
    figuresManager.register(new NumberTrackedItem());
    
    // Job
    figuresManager.register(new CompletionEmployeeEstimatedJob());
    // Job figures. The numbered variants, such as the 2 suffix, are separate classes and are
    // registered alongside their base classes, not in place of them.
    figuresManager.register(new CompletionCalculatedJob());
    figuresManager.register(new CostNormalizedJob());
    figuresManager.register(new CostPlannedJob());
    figuresManager.register(new CostExternalTrackedJob());
    figuresManager.register(new CostInternalTrackedJob());
    figuresManager.register(new CostPerformanceEstimatedJob());
    figuresManager.register(new CostTrackedJob());
    figuresManager.register(new EndTrackedJob());
    figuresManager.register(new JobTurnover2PlannedJob());
    figuresManager.register(new JobTurnoverAccruedJob());
    figuresManager.register(new NumberEmployeesWorkingJob());
    figuresManager.register(new PassedWorkingDaysPlannedJob());
    figuresManager.register(new RemainingCostCalculatedJob());
    figuresManager.register(new RemainingCostEmployeeEstimatedJob());
    figuresManager.register(new RemainingTime2EmployeeEstimatedJob());
    figuresManager.register(new RemainingTimeEmployeeCalculatedJob());
    figuresManager.register(new RemainingTimeEmployeeEstimatedJob());
    figuresManager.register(new RemainingTimePlannedJob());
    figuresManager.register(new RemainingTimeTargetJob());
    figuresManager.register(new StartPurchasedJob());
    figuresManager.register(new StartTrackedJob());
    
    // This job completion figure opens the time group instead of sitting with the other completion
    // figures. Only its position in the call sequence differs.
    figuresManager.register(new CompletionPlannedJob());
    figuresManager.register(new TimeAcquisitionTrackedJob());
    figuresManager.register(new TimeBilledInvoiceJob());
    figuresManager.register(new TimeBilledJob());
    figuresManager.register(new TimeBilled2Job());
    figuresManager.register(new TimeBudgetJob());
    figuresManager.register(new TimeChargeableJob());
    figuresManager.register(new TimeCheckedJob());
    figuresManager.register(new TimeOfferedJob());
    figuresManager.register(new TimeCommissionedJob());
    figuresManager.register(new TimeContainedTrackedJob());
    figuresManager.register(new TimeFullJob());
    figuresManager.register(new TimePerformanceEstimatedJob());
    figuresManager.register(new TimePlannedActiveJob());
    figuresManager.register(new TimePlannedJob());
    figuresManager.register(new TimePlannedExternalProjectsJob());
    figuresManager.register(new TimePurchasedJob());
    figuresManager.register(new TimeTargetJob());
    figuresManager.register(new TimeTrackedJob());
    
    figuresManager.register(new TurnoverChargeableJob());
    figuresManager.register(new TurnoverChargeableExternalJob());
    figuresManager.register(new TurnoverCheckedJob());
    figuresManager.register(new TurnoverPlannedJob());
    figuresManager.register(new TurnoverTargetJob());
    figuresManager.register(new TurnoverTrackedJob());
    figuresManager.register(new TurnoverTracked2Job());
    figuresManager.register(new TurnoverEmployeeEstimatedJob());
    figuresManager.register(new TurnoverEmployeesWorkingJob());
    
    figuresManager.register(new WorkingDaysPlannedJob());
    figuresManager.register(new WorkingDaysTrackedJob());
    
    // Price-validity job figures, each with its own registration. The numbered variants and the
    // periodic variant are independent classes.
    figuresManager.register(new ValidExternalPriceJob());
    figuresManager.register(new ValidExternalPriceJob2());
    figuresManager.register(new ValidInternalPriceJob());
    figuresManager.register(new ValidInternalPriceJob2());
    figuresManager.register(new ValidInternalPricePeriodicJob());
    figuresManager.register(new ValidSourceExternalPriceJob());
    
    // Process
    figuresManager.register(new RemainingTimeEmployeeEstimatedProcess());
    // Process figures.
    figuresManager.register(new RemainingTimeTrackedProcess());
    figuresManager.register(new TimeForecastProcess());
    figuresManager.register(new TimePlannedProcess());
    figuresManager.register(new TimeBilledInvoiceProcess());
    figuresManager.register(new TimeTrackedProcess());
    figuresManager.register(new TimeOfferedProcess());
    figuresManager.register(new TimeCommissionedProcess());
    figuresManager.register(new TurnoverForecastProcess());
    figuresManager.register(new TurnoverPlannedProcess());
    figuresManager.register(new TurnoverTargetProcess());
    figuresManager.register(new TurnoverTracked2Process());
    
    // Customer
    figuresManager.register(new IncomingInvoiceTrackedCustomer());
    // Customer figures.
    figuresManager.register(new JobTurnoverAccruedCustomer());
    figuresManager.register(new OfferTrackedCustomer());
    figuresManager.register(new OrderValueTrackedCustomer());
    figuresManager.register(new OrderConfirmationTrackedCustomer());
    figuresManager.register(new OutgoingPaymentPlannedCustomer());
    figuresManager.register(new ProfitabilityTrackedCustomer());
    figuresManager.register(new SalesEstimatedCustomer());
    figuresManager.register(new SalesPlannedCustomer());
    figuresManager.register(new SupplierBudgetCustomer());
    figuresManager.register(new SupplierTurnoverCustomer());
    figuresManager.register(new TimeBilledCustomer());
    figuresManager.register(new TurnoverTrackedInvoiceCustomer());
    figuresManager.register(new TurnoverTrackedCustomer());
    
    // Solution
    figuresManager.register(new TurnoverTrackedSolution());
    
    // Invoice
    figuresManager.register(new IncomingPaymentTrackedInvoice());
  }
  
  /**
   * Reload does nothing, so the registrations made in the constructor are the only ones this
   * component ever makes. A changed figure list takes effect only when a new instance is
   * constructed, not when reload is called.
   */
  @Override
  public void reload() {
    // nothing to do
  }
  
}
