package de.norvovex.config;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.components.ServerComponent;
import com.infodesire.v20.common.constants.NotificationType;
import com.infodesire.v20.common.constants.TimeInterval;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.util.NonStandardLinks;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DurationDisplayStyle;

import de.norvovex.pmkernel.ConsumptionMode;
import de.norvovex.pmkernel.PriorityMode;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.pmkernel.WorkingTimeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Central holder of the "Projectile"/"Default" configuration document. Most settings are copied
 * into fields by setDocument, while the getters further down read the document on each call.
 */
public class ProjectileDefault implements ProjectileSettings, ServerComponent, ProjectPlanningStrategy, Serializable {

	private static final long serialVersionUID = 1L;

	private Document document;

	/**
	 * This assumes the server has registered a ProjectileDefault component. The cast fails if it
	 * returns a component of another type.
	 */
	public static ProjectileDefault getInstance() {
		return (ProjectileDefault) Server.getServer().getComponentOfType( ProjectileDefault.class );
	}

	/**
	 * Loads the configuration at once, so a new instance is populated before it is registered.
	 */
	public ProjectileDefault( ConfigDatastore configDatastore ) {
		reload();
	}
	
	/**
	 * If reading fails, the error is logged and not rethrown. The previous document and every
	 * field value stay as they were.
	 */
	public void reload() {
		try {
			Document document = ConfigDatastore.readConfigDocument( "Projectile", "Default" );
			setDocument( document );
		} catch (Exception ex) {
			BsmLogger.logger.fatal( "Error loading Projectile_Default.xml", ex );
		}
	}

	/**
	 * Only keys present in the document override a field. If a key is absent, the field keeps its
	 * current value, whether that is the initializer default or a value from an earlier load.
	 * Removing a key therefore does not reset the setting on reload.
	 */
	public void setDocument(Document document) {

		this.document = document;

		if (document.hasValue( "ProjectTimeIsWorkingTime" ))
			setProjectTimeIsWorkingTime( document.booleanValue( "ProjectTimeIsWorkingTime" ));
		
		if (document.hasValue( "UseNotesExport" ))
			setUseNotesExport( document.booleanValue( "UseNotesExport" ) );
		
		if (document.hasValue( "SpecialVacation" ))
			setSpecialVacation( document.stringValue( "SpecialVacation" ) );
		if (document.hasValue( "UnpaidLeave" ))
			setUnpaidLeave( document.stringValue( "UnpaidLeave" ) );
		
		// An unknown style name falls back to DurationDisplayStyle.DEFAULT instead of keeping the
		// previous style.
		if (document.hasValue( "DurationDisplayStyle" )) {
			try {
				setDurationDisplayStyle( DurationDisplayStyle.forName(document.stringValue( "DurationDisplayStyle" )) );
			} catch (ClassNotFoundException ex) {
				setDurationDisplayStyle(DurationDisplayStyle.DEFAULT);
			}	
		}
		
		if (document.hasValue( "AlterMSProjectDocuments" ))
			setAlterMSProjectDocuments( document.booleanValue( "AlterMSProjectDocuments" ) );
		
		if (document.hasValue( "OneJobForProjectTeamMember" ))
			setOneJobForProjectTeamMember( document.booleanValue( "OneJobForProjectTeamMember" ) );
		
		if (document.hasValue( "OneJobForProcessTeamMember" )) 
			setOneJobForProcessTeamMember( document.booleanValue( "OneJobForProcessTeamMember" ) );
		
		if (document.hasValue( "ProjectJobCreation_DefaultOccupation" ))
			setProjectJobCreation_DefaultOccupation( document.booleanValue( "ProjectJobCreation_DefaultOccupation" ) );
		
		if (document.hasValue( "AllowSeveralOffers" ))
			setAllowSeveralOffers( document.booleanValue( "AllowSeveralOffers" ) );
		
		if (document.hasValue( "FilterJoiningLeavingDate" ))
			setFilterJoiningLeavingDate( document.booleanValue( "FilterJoiningLeavingDate" ) );
		
		if (document.hasValue( "DefaultRole" ))
			setDefaultRole( document.documentLinkValue( "DefaultRole" ) );
		
		if (document.hasValue( "AllowInternalOffers" ))
			setAllowInternalOffers( document.booleanValue( "AllowInternalOffers" ) );
		
		if (document.hasValue( "RequiredDatesForExpenseInvoices" )) 
			setRequiredDatesForExpenseInvoices( document.booleanValue( "RequiredDatesForExpenseInvoices" ) );
		
		if (document.hasValue( "MailDeleteAppliedHoliday" ))
			setMailDeleteAppliedHoliday( document.booleanValue( "MailDeleteAppliedHoliday" ) );
		
		if (document.hasValue( "VacationRoundToHalfDay" )) 
			setVacationRoundToHalfDay( document.booleanValue( "VacationRoundToHalfDay" ) );
		
		if (document.hasValue( "UpdateOrderDataIntoProject" ))
			setUpdateOrderDataIntoProject(document.booleanValue( "UpdateOrderDataIntoProject" ));
		
		if (document.hasValue( "BlockAssessableTimesInsideInvoices" ))
			setBlockAssessableTimesInsideInvoices( document.booleanValue( "BlockAssessableTimesInsideInvoices" ) );
		
		if (document.hasValue( "IncludeBudgetsIntoInvoice" ))
			setIncludeBudgetsIntoInvoice(document.booleanValue( "IncludeBudgetsIntoInvoice" ));
		
		if (document.hasValue( "IncludeFixPriceProjects" ))
			setIncludeFixPriceProjectsIntoInvoice( document.booleanValue( "IncludeFixPriceProjects" ) );
		
		if (document.hasValue( "IncludeResources" )) 
			setIncludeResourcesIntoInvoice( document.booleanValue( "IncludeResources" ) );
		
		if (document.hasValue( "IncludeOnlyExpenseProjectJobs" ))
			setIncludeOnlyExpenseProjectJobs(document.booleanValue( "IncludeOnlyExpenseProjectJobs" ));
		
		if (document.hasValue( "IncludeJobsAsPlannedIntoInvoice" ))
			setIncludeJobsAsPlannedIntoInvoice(document.booleanValue( "IncludeJobsAsPlannedIntoInvoice" ));
		
		// String settings also skip an explicit null value, so a null entry never replaces a
		// previously loaded string.
		if (document.hasValue( "UnitManagerAccess" ) && !document.getValue( "UnitManagerAccess" ).isNull())
			setUnitManagerAccess(document.stringValue( "UnitManagerAccess" ));
		if (document.hasValue( "ProjectManagerAccess" ) && !document.getValue( "ProjectManagerAccess" ).isNull())
			setProjectManagerAccess(document.stringValue( "ProjectManagerAccess" ));
		
		if (document.hasValue( "SaveNewFixedPriceOffers" ))
			setSaveNewFixedPriceOffers(document.booleanValue( "SaveNewFixedPriceOffers" ));
		
		if (document.hasValue( "IncludeCostsInNewOffers" ))
			setIncludeCostsInNewOffers( document.booleanValue( "IncludeCostsInNewOffers" ) );
		
		if (document.hasValue( "PresetTargetTimeOfNewJobs" ))
			setPresetTargetTimeOfNewJobs(document.booleanValue( "PresetTargetTimeOfNewJobs" ));
		
		if (document.hasValue( "AllowPartiallyOverlappingInvoices" ))
			setAllowPartiallyOverlappingInvoices(document.booleanValue( "AllowPartiallyOverlappingInvoices" ));
		
		if (document.hasValue( "AllowOverBilling" )) 
			setAllowOverBilling( document.booleanValue( "AllowOverBilling" ) );
		
		if (document.hasValue( "IncludeTravelsWhenBillingAmountLargerNull" )) 
			setIncludeTravelsWhenBillingAmountLargerNull( document.booleanValue( "IncludeTravelsWhenBillingAmountLargerNull" ) );
		
		if (document.hasValue( "IncludeFILWhenCurrentAssessableCostLargerNull" )) 
			setIncludeFILWhenCurrentAssessableCostLargerNull( document.booleanValue( "IncludeFILWhenCurrentAssessableCostLargerNull" ) );
		
		if (document.hasValue( "ProjectTimeToCompletionNegative" )) 
			setProjectTimeToCompletionNegative( document.booleanValue( "ProjectTimeToCompletionNegative" ) );
		
		if (document.hasValue( "PreventZeroAmountPositions" ))
			setPreventZeroAmountPositions(document.booleanValue( "PreventZeroAmountPositions" ));
		
		// The null check keeps the MONTHLY default when the document holds the key with no value.
		if (document.hasValue( "VacationCalculationTimeBasis" ) && !document.getValue( "VacationCalculationTimeBasis" ).isNull()) 
			setVacationCalculationTimeBasis(document.stringValue( "VacationCalculationTimeBasis" ) );
		
		if (document.hasValue( "PresetExternalPriceInJob" ))
			setPresetExternalPriceInJob(document.booleanValue( "PresetExternalPriceInJob" ));				
			
		if (document.hasValue( "VacationEntitlementOnlyFullMonths" ))
			setVacationEntitlementOnlyFullMonths(document.booleanValue( "VacationEntitlementOnlyFullMonths" ));
		
		if (document.hasValue( "FutureLimit" ))
			setFutureLimit(document.intValue( "FutureLimit" ));
		
		if (document.hasValue( "RealtechVersion" ))
			setIsRealtechVersion(document.booleanValue( "RealtechVersion" ));
		
		// Shift times are only taken when set. A null entry leaves the earlier time, which is null
		// on first load.
		if (document.hasValue( "TimeFrame_EarlyShiftBegin" ) && !document.getValue( "TimeFrame_EarlyShiftBegin" ).isNull())
			setBeginEarlyShift(document.dateTimeValue( "TimeFrame_EarlyShiftBegin" ));
		
		if (document.hasValue( "TimeFrame_DayShiftBegin" ) && !document.getValue( "TimeFrame_DayShiftBegin" ).isNull())
			setBeginDayShift(document.dateTimeValue( "TimeFrame_DayShiftBegin" ));
		
		if (document.hasValue( "TimeFrame_LateShiftBegin" ) && !document.getValue( "TimeFrame_LateShiftBegin" ).isNull())
			setBeginLateShift(document.dateTimeValue( "TimeFrame_LateShiftBegin" ));
		
		if (document.hasValue( "TimeFrame_NightShiftBegin" ) && !document.getValue( "TimeFrame_NightShiftBegin" ).isNull())
			setBeginNightShift(document.dateTimeValue( "TimeFrame_NightShiftBegin" ));
		
		if (document.hasValue( "TimeFrame_EarlyShiftEnd" ) && !document.getValue( "TimeFrame_EarlyShiftEnd" ).isNull())
			setEndEarlyShift(document.dateTimeValue( "TimeFrame_EarlyShiftEnd" ));
		
		if (document.hasValue( "TimeFrame_DayShiftEnd" ) && !document.getValue( "TimeFrame_DayShiftEnd" ).isNull())
			setEndDayShift(document.dateTimeValue( "TimeFrame_DayShiftEnd" ));
		
		if (document.hasValue( "TimeFrame_LateShiftEnd" ) && !document.getValue( "TimeFrame_LateShiftEnd" ).isNull())
			setEndLateShift(document.dateTimeValue( "TimeFrame_LateShiftEnd" ));
		
		if (document.hasValue( "TimeFrame_NightShiftEnd" ) && !document.getValue( "TimeFrame_NightShiftEnd" ).isNull())
			setEndNightShift(document.dateTimeValue( "TimeFrame_NightShiftEnd" ));
			
		if (document.hasValue( "ResultChartUseGrosAmount" ))
			setResultChartUseGrosAmount(document.booleanValue( "ResultChartUseGrosAmount" ));
		
		if (document.hasValue( "EffortThirdParty" ) && !document.getValue( "EffortThirdParty" ).isNull()) 
			setEffortThirdParty( document.stringValue( "EffortThirdParty" ) );
		
		if (document.hasValue( "EmployeeHasExternalPrice" ))
			setEmployeeHasExternalPrice(document.booleanValue( "EmployeeHasExternalPrice" ));
		
		if (document.hasValue( "EmployeeExternalPriceLowPriority" ))
			setEmployeeExternalPriceLowPriority(document.booleanValue( "EmployeeExternalPriceLowPriority" ));
		
		if (document.hasValue( "UseCustomerwiseOccupation" ))
			setUseCustomerwiseOccupation(document.booleanValue( "UseCustomerwiseOccupation" )); 
		
		if (document.hasValue( "UseProjectwiseExternalPrice" ))
			setUseProjectwiseExternalPrice(document.booleanValue( "UseProjectwiseExternalPrice" ));
		
		if (document.hasValue( "UseCustomerwiseExternalPrice" ))
			setUseCustomerwiseExternalPrice(document.booleanValue( "UseCustomerwiseExternalPrice" ));
				
		// This is read without a hasValue guard, as are the settings at 231 to 265. The document
		// is expected to always carry these keys.
		setNoAssessableTimeIsZero( document.booleanValue( "NoAssessableTimeIsZero" ) );
		
		if (document.hasValue( "ThresholdPensionInsurance" ))
			setThresholdPensionInsurance(document.doubleValue( "ThresholdPensionInsurance" ));
		
		if (document.hasValue( "ThresholdHealthInsurance" ))
			setThresholdHealthInsurance(document.doubleValue( "ThresholdHealthInsurance" ));
		
		setUseIndustrialMinutes(document.booleanValue( "UseIndustrialMinutes" ));
		setRoundTimesToBeBilled(document.booleanValue( "RoundTimesToBeBilled" ));
		setRoundCostsToBeBilled(document.booleanValue( "RoundCostsToBeBilled" ));
		
		setVacationEntitlementOnlyFirstOfMonth(document.booleanValue( "VacationEntitlementOnlyFirstOfMonth" ));
		setCheckShiftSchedule(document.booleanValue( "CheckShiftSchedule" ));
		setPresenceTrackingPastLimit(document.intValue( "PresenceTrackingPastLimit" ));
		setEarlyShiftMonday(document.booleanValue( "EarlyShiftMonday" ));
		setLateShiftMonday(document.booleanValue( "LateShiftMonday" ));
		setEarlyShiftTuesday(document.booleanValue( "EarlyShiftTuesday" ));
		setLateShiftTuesday(document.booleanValue( "LateShiftTuesday" ));
		setEarlyShiftWednesday(document.booleanValue( "EarlyShiftWednesday" ));
		setLateShiftWednesday(document.booleanValue( "LateShiftWednesday" ));
		setEarlyShiftThursday(document.booleanValue( "EarlyShiftThursday" ));
		setLateShiftThursday(document.booleanValue( "LateShiftThursday" ));
		setEarlyShiftFriday(document.booleanValue( "EarlyShiftFriday" ));
		setLateShiftFriday(document.booleanValue( "LateShiftFriday" ));
		// Replaces the list created by the field initializer with the document's collection.
		setShiftCheckingAdminUnits(document.collectionValue( "ShiftCheckingAdminUnits" ));
		setFridayLateShiftUnits(document.collectionValue( "FridayLateShiftUnits" ));
		
		setCheckExternalAppointments(document.booleanValue( "CheckExternalAppointments" ));
		// Only ThresholdProjectTime is null-checked in this unguarded block. A null value leaves
		// thresholdProjectTime unchanged, and it is null until first set.
		if(!document.getValue( "ThresholdProjectTime" ).isNull()) {
			setThresholdProjectTime(new Double(document.doubleValue( "ThresholdProjectTime" )));
		}
		setExternalWorkPresences(document.collectionValue("ExternalWorkPresences"));
		setNumberChangesWithConfirmationOnly(document.booleanValue( "NumberChangesWithConfirmationOnly" ));
		setAbsenceApplicationNeedsDelegation(document.booleanValue( "AbsenceApplicationNeedsDelegation" ));
		// Starts from the default so that an unknown name falls back to DEFAULT_NOTIFY_DELEGATES.
		// The lookup failure is swallowed on purpose.
		NotificationType notifyDelegates = DEFAULT_NOTIFY_DELEGATES;
		try {
			notifyDelegates = NotificationType.forName( document.stringValue( "NotifyDelegates" ));
		}
		catch( ClassNotFoundException ex ) {}
		setNotifyDelegates(notifyDelegates);
		setUseHalfDayInProjectPlanning(document.booleanValue( "UseHalfDayInProjectPlanning" ));
		setWarnOverwriteProjectPlannings(document.booleanValue( "WarnOverwriteProjectPlannings" ));
		
		if (document.hasValue("RemovePlannedPresencesPast" ))
			setRemovePlannedPresencesPast(document.booleanValue("RemovePlannedPresencesPast"));
		if (document.hasValue( "RestrictionEffortAfterDay" ))
			setRestrictionEffortAfterDay(document.intValue( "RestrictionEffortAfterDay" ));
		if (document.hasValue( "TravelDateRestriction" ))
			setTravelDateRestriction(document.intValue( "TravelDateRestriction" ));
		if (document.hasValue( "ItemSheetDateRestriction" ))
			setItemSheetDateRestriction(document.intValue( "ItemSheetDateRestriction" ));
		if (document.hasValue( "AbstractEmployeesUnlimited" ))
			setuseAbstractEmployeesUnlimited(document.booleanValue( "AbstractEmployeesUnlimited" ));
		if (document.hasValue( "ActionOnClosingMilestone" )) 
			setActionOnclosingMilestone((byte)document.intValue( "ActionOnClosingMilestone" ));
		if (document.hasValue( "SendMailToGroup" ) && !document.getValue( "SendMailToGroup" ).isNull())
			setInformGroup(document.documentLinkValue( "SendMailToGroup" ));
		if(document.hasValue("CombineAbsencesInCharts"))
			setCombineAbsencesInCharts(document.booleanValue("CombineAbsencesInCharts"));
		if (document.hasValue("PresetFreeJobAbstractEmployee"))
			setPresetFreeJobAbstractEmployee(document.booleanValue("PresetFreeJobAbstractEmployee"));
		
		if (document.hasValue("CostTypeForRestaurantTickets"))
			setCostTypeForRestaurantTickets(document.documentLinkValue("CostTypeForRestaurantTickets"));
		if (document.hasValue("CostTypeForDatevCostAccount"))
			setCostTypeForDatevCostAccount(document.documentLinkValue("CostTypeForDatevCostAccount"));
		if (document.hasValue("ProjectForRestaurantTickets"))
			setProjectForRestaurantTickets(document.documentLinkValue("ProjectForRestaurantTickets"));
		
		if (document.hasValue("UseOrderGrosAmountInBudget"))
			setUseOrderGrosAmountInBudget(document.booleanValue("UseOrderGrosAmountInBudget"));
		if (document.hasValue("UseNumberOrderAsHoursInBudget"))
			setUseNumberOrderAsHoursInBudget(document.booleanValue("UseNumberOrderAsHoursInBudget"));
		if(document.hasValue("IncludeJobHoursFromForeignInvoiceLine"))
			setIncludeJobHoursFromForeignInvoiceLine(document.booleanValue("IncludeJobHoursFromForeignInvoiceLine"));
		
		if (document.hasValue( "OverTimeNightBegin" ) && !document.getValue( "OverTimeNightBegin" ).isNull())
			setOverTimeNightBegin(document.dateTimeValue( "OverTimeNightBegin" ));
		if (document.hasValue( "OverTimeNightEnd" ) && !document.getValue( "OverTimeNightEnd" ).isNull())
			setOverTimeNightEnd(document.dateTimeValue( "OverTimeNightEnd" ));
		
		// MealReductOptions takes precedence over the older TravelFoodCostNegative flag. When it
		// is present, TravelFoodCostNegative is ignored completely.
		if (document.hasValue("MealReductOptions")) {
			// A null option yields false. Options 2, 3 and 5 yield true, and any other number (for
			// example 1 or 4) yields false.
			boolean negative =false;
			if(!document.getValue("MealReductOptions").isNull()) {
				int option=document.intValue("MealReductOptions");
				if (option==2||option==3||option==5) {
					negative=true;
				}
			} 
			setTravelFoodCostNegative(negative);
		} else if (document.hasValue("TravelFoodCostNegative"))
			setTravelFoodCostNegative(document.booleanValue("TravelFoodCostNegative"));
		
		if (document.hasValue("AddPassengerCosts"))
			setAddPassengerCosts(document.booleanValue("AddPassengerCosts"));
		if(document.hasValue("IncludeOnlyClosedJobs"))
			setIncludeOnlyClosedJobs(document.booleanValue("IncludeOnlyClosedJobs"));
		if(document.hasValue("MaxFlexibleWorkingHoursZero"))
			setMaxFlexibleWorkingHoursZero(document.booleanValue("MaxFlexibleWorkingHoursZero"));
		
		if(document.hasValue("AllowOverlappingTravels"))
			setAllowOverlappingTravels(document.booleanValue("AllowOverlappingTravels"));
		if(document.hasValue("AdvancePaymentMethod"))
			if(!document.getValue("AdvancePaymentMethod").isNull())
				setAdvancePaymentMethod(document.stringValue("AdvancePaymentMethod"));
		if(document.hasValue("CapFlextimeUsingNextContract"))
			setCapFlextimeUsingNextContract(document.booleanValue("CapFlextimeUsingNextContract"));
		if(document.hasValue("TrackingRestrictionWhenTimesMissing"))
			setTrackingRestrictionWhenTimesMissing(document.intValue("TrackingRestrictionWhenTimesMissing"));
		if(document.hasValue("NormaliseJobsInInvoicePrintout"))
			setNormaliseJobsInInvoicePrintout(document.booleanValue("NormaliseJobsInInvoicePrintout"));
		if(document.hasValue("CostTravel"))
			setTravelCosts(document.collectionValue("CostTravel"));
		if(document.hasValue("CostMaterial"))
			setMaterialCosts(document.collectionValue("CostMaterial"));
		
		if(document.hasValue("CostThirdParty"))
			setThirdPartyCosts(document.collectionValue("CostThirdParty"));
		
		if (document.hasValue("ProjectActivationMailExternal"))
			setProjectActivationMailExternal(document.booleanValue("ProjectActivationMailExternal"));
		if( document.hasValue("ProjectActivationMailRecipient") && !document.getValue("ProjectActivationMailRecipient").isNull())
			setProjectActivationMailRecipient(document.stringValue("ProjectActivationMailRecipient"));
		if( document.hasValue("ProjectFromSalesPipelineMailExternal"))
			setProjectFromSalesPipelineMailExternal(document.booleanValue("ProjectFromSalesPipelineMailExternal"));
		
		if( document.hasValue("TimeTrackerConfirmationPeriod") )
			setTimeTrackerConfirmationPeriod(document.stringValue("TimeTrackerConfirmationPeriod"));
		
		if(document.hasValue("TimeTrackerConfirmationPeriodBegin") && !document.getValue("TimeTrackerConfirmationPeriodBegin").isNull())
			setTimeTrackerConfirmationPeriodBegin(document.intValue("TimeTrackerConfirmationPeriodBegin"));
		if(document.hasValue("SpecialTimeOccupations"))
			setSpecialTimeOccupations(document.collectionValue("SpecialTimeOccupations"));
		
		if(document.hasValue("ActivateParentProjects"))
			setActivateParentProjects(document.booleanValue("ActivateParentProjects"));
		
		if(document.hasValue("ZeroFlextimeAndVacationEntitlementOnContractChange"))
			setZeroFlextimeAndVacationEntitlementOnContractChange(document.booleanValue("ZeroFlextimeAndVacationEntitlementOnContractChange"));
		// This must run after setRoundTimesToBeBilled above. Calculating with man days forces
		// rounding of billed times off, overriding RoundTimesToBeBilled.
		if(document.hasValue("CalculateWithManDays")) {
			setCalculateWithManDays(document.booleanValue("CalculateWithManDays"));
			if ( document.booleanValue("CalculateWithManDays") )
				setRoundTimesToBeBilled(false);
		}
		if (document.hasValue("VacationEntitlementContractBegin")) 
			setVacationEntitlementContractBegin(document.stringValue("VacationEntitlementContractBegin"));
		if(document.hasValue("VacationEntitlementContractEnd")) 
			setVacationEntitlementContractEnd(document.stringValue("VacationEntitlementContractEnd"));
		
		if(document.hasValue("UseOldMethodForVacationEntitlementCalculation")) 
			setUseOldMethodForVacationEntitlementCalculation(document.booleanValue("UseOldMethodForVacationEntitlementCalculation"));
		if(document.hasValue("CloseDateFrameDialog")) 
			setCloseDateFrameDialog(document.booleanValue("CloseDateFrameDialog"));
		if(document.hasValue("ShowTimeToCompletionInProgressTracker"))  
			setShowTimeToCompletionInProgressTracker(document.booleanValue("ShowTimeToCompletionInProgressTracker"));
		if(document.hasValue("ShowProgressInProgressTracker")) 
			setShowProgressInProgressTracker(document.booleanValue("ShowProgressInProgressTracker"));
		if(document.hasValue("JobDetailInProgressTracker")) 
			setJobDetailInProgressTracker(document.booleanValue("JobDetailInProgressTracker"));
		if(document.hasValue("ShowSelectNotStartedInProgressTracker")) 
			setShowSelectNotStartedInProgressTracker(document.booleanValue("ShowSelectNotStartedInProgressTracker"));
		if(document.hasValue("ShowSelectFinishedInProgressTracker")) 
			setShowSelectFinishedInProgressTracker(document.booleanValue("ShowSelectFinishedInProgressTracker"));
		if(document.hasValue("ActionIfNoDelegate"))
			setActionIfNoDelegate(document.stringValue("ActionIfNoDelegate"));
		
		if(document.hasValue("GenerateCompletePayment"))
			setGenerateCompletePayment(document.booleanValue("GenerateCompletePayment"));
		
		if(document.hasValue("SplitTargetTimeByActiveProject"))
			setSplitTargetTimeByActiveProject(document.booleanValue("SplitTargetTimeByActiveProject"));
		if (document.hasValue("PresetUserProjectPlannings"))
			setPresetUserProjectPlannings( document.booleanValue("PresetUserProjectPlannings"));
		if (document.hasValue("TargetTimeExcessMode"))
			setTargetTimeExcessMode( document.intValue("TargetTimeExcessMode"));
		if (document.hasValue("SortProjectActivities"))
			setSortProjectActivities( document.booleanValue("SortProjectActivities"));
		if (document.hasValue("ShowTeamOnlyButtonProjectPlanning"))
			setShowTeamOnlyButtonProjectPlanning(document.booleanValue("ShowTeamOnlyButtonProjectPlanning"));	
		if(document.hasValue("AutoCloseIntroDocuments"))
			setAutoCloseIntroDocuments(document.booleanValue("AutoCloseIntroDocuments"));
		if(document.hasValue("AbsencesImportPath") && !document.getValue("AbsencesImportPath").isNull())
			setAbsencesImportPath(document.stringValue("AbsencesImportPath"));
		if(document.hasValue("AbsencesImportFile") && !document.getValue("AbsencesImportFile").isNull())
			setAbsencesImportFile(document.stringValue("AbsencesImportFile"));
		if(document.hasValue("CheckResponseEstimatedTimeExceeded") && !document.getValue("CheckResponseEstimatedTimeExceeded").isNull())
			setEstimatedTimeCheckResponse(document.intValue("CheckResponseEstimatedTimeExceeded"));
		
		if(document.hasValue("UseProjectItemPrice") && !document.getValue("UseProjectItemPrice").isNull())
			setUseProjectItemPrice(document.booleanValue("UseProjectItemPrice"));
		
		// Only a strictly positive tolerance is stored. Zero, a negative value or null leaves
		// workflowTolerance unchanged, which is null unless set earlier.
		if( document.hasValue("WorkflowTolerance") && !document.getValue("WorkflowTolerance").isNull() ) {
			if( document.doubleValue("WorkflowTolerance")>0 )
				setWorkflowTolerance(document.doubleValue("WorkflowTolerance"));
		} 
		if( document.hasValue("GeneralWriteAccessEmployee")) {
			setGeneralWriteAccessEmployee(document.collectionValue("GeneralWriteAccessEmployee"));
		}
		if( document.hasValue("GeneralWriteAccessExternalEmployee")) {
			setGeneralWriteAccessExternalEmployee(document.collectionValue("GeneralWriteAccessExternalEmployee"));
		}
		if( document.hasValue("ShowButtonUnitFilterProjectPlanning")) {
			setShowButtonUnitFilterProjectPlanning(document.booleanValue("ShowButtonUnitFilterProjectPlanning"));
		}
		if( document.hasValue("PresetCurrentUserInTravelsViewStarter"))
			setPresetCurrentUserInTravelsViewStarter(document.booleanValue("PresetCurrentUserInTravelsViewStarter"));
		if (document.hasValue("TimeCheckedSendInfoToGroup") && !document.getValue("TimeCheckedSendInfoToGroup").isNull())
			setTimeCheckedSendInfoToGroup( document.stringValue("TimeCheckedSendInfoToGroup"));
		if (document.hasValue("ActivitiesRelevantForProjectUtilization")) 
			setActivitiesRelevantForProjectUtilization(document.collectionValue("ActivitiesRelevantForProjectUtilization"));
		
		if (document.hasValue("PresetEstimatedTimeInJobs"))
			setPresetEstimatedTimeInJobs(document.booleanValue("PresetEstimatedTimeInJobs"));
		
		if (document.hasValue("IncludeOnlyCheckedTimes"))
			setIncludeOnlyCheckedTimes(document.booleanValue("IncludeOnlyCheckedTimes"));
		
		if (document.hasValue("IgnoreSingleReceiptsInTravelCostSheet"))
			setIgnoreSingleReceiptsInTravelCostSheet(document.booleanValue("IgnoreSingleReceiptsInTravelCostSheet"));
	}

	//Projectile Interface Implementation
	
	public Document getDocument() {
		return this.document;
	}

	/**
	 * With this constructor, document stays null until setDocument or reload is called.
	 */
	public ProjectileDefault() {

	}
	
	/**
	 * Field initializers are the defaults used when the document lacks the key. Fields without an
	 * initializer default to false, 0 or null.
	 */
	private boolean projectTimeIsWorkingTime = false;

	@Override
	public boolean getProjectTimeIsWorkingTime() {
		return projectTimeIsWorkingTime;
	}

	public void setProjectTimeIsWorkingTime(boolean projectTimeIsWorkingTime) {
		this.projectTimeIsWorkingTime = projectTimeIsWorkingTime;
	}

	private boolean useNotesExport = false;

	@Override
	public boolean getUseNotesExport() {
		return useNotesExport;
	}

	public void setUseNotesExport(boolean useNotesExport) {
		this.useNotesExport = useNotesExport;
	}

	private DurationDisplayStyle durationDisplayStyle;

	@Override
	public DurationDisplayStyle getDurationDisplayStyle() {
		return durationDisplayStyle;
	}

	public void setDurationDisplayStyle(DurationDisplayStyle durationDisplayStyle) {
		this.durationDisplayStyle = durationDisplayStyle;
	}

	private String specialVacation;

	@Override
	public String getSpecialVacation() {
		return specialVacation;
	}

	public void setSpecialVacation(String specialVacation) {
		this.specialVacation = specialVacation;
	}

	private String unpaidLeave;

	@Override
	public String getUnpaidLeave() {
		return unpaidLeave;
	}

	public void setUnpaidLeave(String unpaidLeave) {
		this.unpaidLeave = unpaidLeave;
	}
	
	private boolean alterMSProjectDocuments = true;

	@Override
	public boolean getAlterMSProjectDocuments() {
		return alterMSProjectDocuments;
	}

	public void setAlterMSProjectDocuments(boolean alterMSProjectDocuments) {
		this.alterMSProjectDocuments = alterMSProjectDocuments;
	}

	private boolean oneJobForProjectTeamMember = false;

	@Override
	public boolean getOneJobForProjectTeamMember() {
		return oneJobForProjectTeamMember;
	}

	public void setOneJobForProjectTeamMember(boolean oneJobForProjectTeamMember) {
		this.oneJobForProjectTeamMember = oneJobForProjectTeamMember;
	}

	private boolean oneJobForProcessTeamMember = false;

	@Override
	public boolean getOneJobForProcessTeamMember() {
		return oneJobForProcessTeamMember;
	}

	public void setOneJobForProcessTeamMember(boolean oneJobForProcessTeamMember) {
		this.oneJobForProcessTeamMember = oneJobForProcessTeamMember;
	}
	
	private boolean splitTargetTimeByActiveProject = false;
	
	@Override
	public boolean getSplitTargetTimeByActiveProject() {
		return this.splitTargetTimeByActiveProject;
	}
	
	public void setSplitTargetTimeByActiveProject(boolean splitTargetTimeByActiveProject) {
		this.splitTargetTimeByActiveProject = splitTargetTimeByActiveProject;
	}

	private boolean projectJobCreation_DefaultOccupation;

	@Override
	public boolean getProjectJobCreation_DefaultOccupation() {
		return projectJobCreation_DefaultOccupation;
	}

	public void setProjectJobCreation_DefaultOccupation(boolean projectJobCreation_DefaultOccupation) {
		this.projectJobCreation_DefaultOccupation = projectJobCreation_DefaultOccupation;
	}
	
	private boolean allowSeveralOffers = false;
	
	public void setAllowSeveralOffers(boolean allowSeveralOffers) {
		this.allowSeveralOffers = allowSeveralOffers;
	}
	
	@Override
	public boolean getAllowSeveralOffers() {
		return this.allowSeveralOffers;
	}
	
	private boolean filterJoiningLeavingDate = false;

	public void setFilterJoiningLeavingDate(boolean filterJoiningLeavingDate) {
		this.filterJoiningLeavingDate = filterJoiningLeavingDate;
	}
	
	@Override
	public boolean getFilterJoiningLeavingDate() {
		return this.filterJoiningLeavingDate;
	}
	
	private DocumentLink defaultRole;

	@Override
	public DocumentLink getDefaultRole() { return defaultRole; }

	@Override
	public void setDefaultRole(DocumentLink defaultRole) { this.defaultRole = defaultRole; }
	
	private boolean allowInternalOffers = false;
	

	@Override
	public boolean getAllowInternalOffers() {
		return allowInternalOffers;
	}
	
	public void setAllowInternalOffers(boolean allowInternalOffers) {
		this.allowInternalOffers = allowInternalOffers;
	}

	private boolean requiredDatesForExpenseInvoices = false;

	@Override
	public boolean getRequiredDatesForExpenseInvoices() {
		return requiredDatesForExpenseInvoices;
	}
	
	public void setRequiredDatesForExpenseInvoices(boolean requiredDatesForExpenseInvoices) {
		this.requiredDatesForExpenseInvoices = requiredDatesForExpenseInvoices;
	}

	private boolean mailDeleteAppliedHoliday = false;

	private boolean vacationRoundToHalfDay;

	@Override
	public boolean getMailDeleteAppliedHoliday() {
		return mailDeleteAppliedHoliday;
	}

	public void setMailDeleteAppliedHoliday(boolean mailDeleteAppliedHoliday) {
		this.mailDeleteAppliedHoliday = mailDeleteAppliedHoliday;
	}

	@Override
	public boolean getVacationRoundToHalfDay() {
		return vacationRoundToHalfDay;
	}

	public void setVacationRoundToHalfDay(boolean vacationRoundToHalfDay) {
		this.vacationRoundToHalfDay = vacationRoundToHalfDay;
	}
	
	private boolean updateOrderDataIntoProject = false;
	@Override
	public boolean getUpdateOrderDataIntoProject() {
		return updateOrderDataIntoProject;}
	public void setUpdateOrderDataIntoProject(boolean updateOrderDataIntoProject) {
		this.updateOrderDataIntoProject = updateOrderDataIntoProject;}

	private boolean blockAssessableTimesInsideInvoices;

	@Override
	public boolean getBlockAssessableTimesInsideInvoices() {
		return this.blockAssessableTimesInsideInvoices;
	}
	public void setBlockAssessableTimesInsideInvoices(boolean onOff) {
		this.blockAssessableTimesInsideInvoices = onOff;
	}
	
	private boolean includeBudgetsIntoInvoice = false;
	
	@Override
	public boolean getIncludeBudgetsIntoInvoice() {
		return includeBudgetsIntoInvoice;
	}
	
	public void setIncludeBudgetsIntoInvoice(boolean includeBudgetsIntoInvoice) {
		this.includeBudgetsIntoInvoice = includeBudgetsIntoInvoice;
	}
	
	private boolean includeFixPriceProjectsIntoInvoice = false;
	@Override
	public boolean getIncludeFixPriceProjectsIntoInvoice() {
		return includeFixPriceProjectsIntoInvoice;
	}
	
	public void setIncludeFixPriceProjectsIntoInvoice(boolean includeFixPriceProjectsIntoInvoice) {
		this.includeFixPriceProjectsIntoInvoice = includeFixPriceProjectsIntoInvoice;
	}

	private boolean includeResourcesIntoInvoice = false;
	@Override
	public boolean getIncludeResourcesIntoInvoice() {
		return includeResourcesIntoInvoice;
	}
	public void setIncludeResourcesIntoInvoice(boolean includeResourcesIntoInvoice) {
		this.includeResourcesIntoInvoice = includeResourcesIntoInvoice;
	}
	
	private boolean includeOnlyExpenseProjectJobs = false;
	@Override
	public boolean getIncludeOnlyExpenseProjectJobs() {
		return includeOnlyExpenseProjectJobs;
	}
	public void setIncludeOnlyExpenseProjectJobs(boolean includeOnlyExpenseProjectJobs) {
		this.includeOnlyExpenseProjectJobs = includeOnlyExpenseProjectJobs;
	}
	
	private boolean includeJobsAsPlannedIntoInvoice = false;
	
	@Override
	public boolean getIncludeJobsAsPlannedIntoInvoice() {
		return includeJobsAsPlannedIntoInvoice;
	}
	public void setIncludeJobsAsPlannedIntoInvoice(boolean includeJobsAsPlannedIntoInvoice) {
		this.includeJobsAsPlannedIntoInvoice = includeJobsAsPlannedIntoInvoice;
	}
	
	private String unitManagerAccess = null;

	@Override
	public String getUnitManagerAccess() {
		return unitManagerAccess;
	}

	public void setUnitManagerAccess(String unitManagerAccess) {
		this.unitManagerAccess = unitManagerAccess;
	}
	
	private String projectManagerAccess = null;
	@Override
	public String getProjectManagerAccess() {
		return projectManagerAccess;
	}
	
	public void setProjectManagerAccess(String projectManagerAccess) {
		this.projectManagerAccess = projectManagerAccess;
	}
	
	private boolean saveNewFixedPriceOffers = true;
	@Override
	public boolean getSaveNewFixedPriceOffers() {
		return this.saveNewFixedPriceOffers;
	}
	public void setSaveNewFixedPriceOffers(boolean onOff) {
		this.saveNewFixedPriceOffers = onOff ;
	}
	
	private boolean includeCostsInNewOffers = false;
	private boolean presetTargetTimeOfNewJobs;
	private boolean allowPartiallyOverlappingInvoices;

	@Override
	public boolean getIncludeCostsInNewOffers() {
		return includeCostsInNewOffers;
	}
	public void setIncludeCostsInNewOffers(boolean includeCostsInNewOffers) {
		this.includeCostsInNewOffers = includeCostsInNewOffers;
	}
	
	/**
	 * Read from the document on every call instead of from a field, so changes to the document are
	 * visible without setDocument. Returns false when the key is missing.
	 */
	public boolean getIncludeCostsInNewConfirmations() {
		if (document.hasValue("IncludeCostsInNewConfirmations"))
			return document.booleanValue("IncludeCostsInNewConfirmations");
		else
			return  false;
	}

	@Override
	public boolean getPresetTargetTimeOfNewJobs() {
		return presetTargetTimeOfNewJobs;
	}
	public void setPresetTargetTimeOfNewJobs(boolean presetTargetTimeOfNewJobs) {
		this.presetTargetTimeOfNewJobs = presetTargetTimeOfNewJobs;
	}

	@Override
	public boolean getAllowPartiallyOverlappingInvoices() {
		return allowPartiallyOverlappingInvoices;
	}
	public void setAllowPartiallyOverlappingInvoices(boolean allowPartiallyOverlappingInvoices) {
		this.allowPartiallyOverlappingInvoices = allowPartiallyOverlappingInvoices;
	}
	
	private boolean allowOverBilling = false;
	@Override
	public boolean getAllowOverBilling() {
		return allowOverBilling;
	}
	public void setAllowOverBilling(boolean allowOverBilling) {
		this.allowOverBilling = allowOverBilling;
	}
	
	private boolean includeTravelsWhenBillingAmountLargerNull = false;
	@Override
	public boolean getIncludeTravelsWhenBillingAmountLargerNull() {
		return includeTravelsWhenBillingAmountLargerNull;
	}
	public void setIncludeTravelsWhenBillingAmountLargerNull(boolean onOff) {
		this.includeTravelsWhenBillingAmountLargerNull = onOff;
	}

	private boolean includeFILWhenCurrentAssessableCostLargerNull = false;
	@Override
	public boolean getIncludeFILWhenCurrentAssessableCostLargerNull() {
		return includeFILWhenCurrentAssessableCostLargerNull;
	}
	public void setIncludeFILWhenCurrentAssessableCostLargerNull(boolean onOff) {
		this.includeFILWhenCurrentAssessableCostLargerNull = onOff;
	}
	
	private boolean projectTimeToCompletionNegative = false;
	@Override
	public boolean getProjectTimeToCompletionNegative() {
		return projectTimeToCompletionNegative;
	}
	public void setProjectTimeToCompletionNegative(boolean onOff) {
		this.projectTimeToCompletionNegative = onOff;
	}
	
	private boolean preventZeroAmountPositions = false;
	@Override
	public boolean getPreventZeroAmountPositions() {
		return preventZeroAmountPositions;
	}
	public void setPreventZeroAmountPositions(boolean onOff) {
		this.preventZeroAmountPositions = onOff;
	}
	
	/**
	 * Defaults to the string form of TimeInterval.MONTHLY.
	 */
	private String vacationCalculationTimeBasis = TimeInterval.MONTHLY.toString();
	@Override
	public String getVacationCalculationTimeBasis() {
		return vacationCalculationTimeBasis;
	}
	public void setVacationCalculationTimeBasis(String timeBasis) {
		this.vacationCalculationTimeBasis = timeBasis;
	}
	
	private boolean presetExternalPriceInJob = true;
	@Override
	public boolean getPresetExternalPriceInJob() {
		return presetExternalPriceInJob;
	}
	public void setPresetExternalPriceInJob(boolean preset) {
		this.presetExternalPriceInJob = preset;
	}
	
	private boolean vacationEntitlementOnlyFullMonths = false;
	@Override
	public boolean getVacationEntitlementOnlyFullMonths() {
		return vacationEntitlementOnlyFullMonths;
	}
	public void setVacationEntitlementOnlyFullMonths(boolean onOff) {
		this.vacationEntitlementOnlyFullMonths = onOff;
	}
	
	private int futureLimit = 0;
	public int getFutureLimit() {
		return futureLimit;
	}
	public void setFutureLimit(int futureLimit) {
		this.futureLimit = futureLimit;
	}
	
	private boolean isRealtechVersion = false;
	@Override
	public boolean getIsRealtechVersion() {
		return this.isRealtechVersion;
	}
	public void setIsRealtechVersion(boolean onOff) {
		this.isRealtechVersion = onOff;
	}
	
	private DateTime beginEarlyShift;
	private DateTime beginDayShift;
	private DateTime beginLateShift;
	private DateTime beginNightShift;
	
	@Override
	public DateTime getBeginEarlyShift() {
		return this.beginEarlyShift;
	}
	public void setBeginEarlyShift( DateTime beginFirstShift) {
		this.beginEarlyShift = beginFirstShift;
	}
	
	@Override
	public DateTime getBeginDayShift() {
		return this.beginDayShift;
	}
	public void setBeginDayShift( DateTime beginSecondShift ) {
		this.beginDayShift = beginSecondShift;
	}
	

	@Override
	public DateTime getBeginLateShift() {
		return this.beginLateShift;
	}
	public void setBeginLateShift( DateTime beginThirdShift) {
		this.beginLateShift = beginThirdShift;
	}
	

	@Override
	public DateTime getBeginNightShift() {
		return this.beginNightShift;
	}
	public void setBeginNightShift( DateTime beginFourthShift) {
		this.beginNightShift = beginFourthShift;
	}
	
	
	private DateTime endEarlyShift;
	private DateTime endDayShift;
	private DateTime endLateShift;
	private DateTime endNightShift;
	
	@Override
	public DateTime getEndEarlyShift() {
		return this.endEarlyShift;
	}
	public void setEndEarlyShift( DateTime endFirstShift) {
		this.endEarlyShift = endFirstShift;
	}
	
	@Override
	public DateTime getEndDayShift() {
		return this.endDayShift;
	}
	public void setEndDayShift( DateTime endSecondShift) {
		this.endDayShift = endSecondShift;
	}
	
	@Override
	public DateTime getEndLateShift() {
		return this.endLateShift;
	}
	public void setEndLateShift( DateTime endThirdShift) {
		this.endLateShift = endThirdShift;
	}
	
	@Override
	public DateTime getEndNightShift() {
		return this.endNightShift;
	}
	public void setEndNightShift( DateTime endFourthShift) {
		this.endNightShift = endFourthShift;
	}
	
	private boolean resultChartUseGrosAmount = false;
	@Override
	public boolean getResultChartUseGrosAmount() {
		return resultChartUseGrosAmount;
	}
	public void setResultChartUseGrosAmount(boolean onOff) {
		this.resultChartUseGrosAmount = onOff;
	}
	
	private String effortThirdParty;
	@Override
	public String getEffortThirdParty() {
		return this.effortThirdParty;
	}
	public void setEffortThirdParty(String string) {
		this.effortThirdParty = string;
	}
	

	private boolean employeeHasExternalPrice = false;
	@Override
	public boolean getEmployeeHasExternalPrice() {
		return this.employeeHasExternalPrice;
	}
	public void setEmployeeHasExternalPrice(boolean employeeHasExternalPrice ) {
		this.employeeHasExternalPrice = employeeHasExternalPrice;
	}
	

	private boolean employeeExternalPriceLowPriority = false;
	@Override
	public boolean getEmployeeExternalPriceLowPriority() {
		return this.employeeExternalPriceLowPriority;
	}
	public void setEmployeeExternalPriceLowPriority(boolean employeeExternalPriceLowPriority ) {
		this.employeeExternalPriceLowPriority = employeeExternalPriceLowPriority;
	}
	
	private boolean useCustomerwiseOccupation = false;
	@Override
	public boolean getUseCustomerwiseOccupation() {
		return this.useCustomerwiseOccupation;
	}
	public void setUseCustomerwiseOccupation(boolean onOff) {
		this.useCustomerwiseOccupation = onOff;
	}
	
	private boolean useProjectwiseExternalPrice = false;
	@Override
	public boolean getUseProjectwiseExternalPrice() {
		return this.useProjectwiseExternalPrice;
	}
	public void setUseProjectwiseExternalPrice(boolean onOff) {
		this.useProjectwiseExternalPrice = onOff;
	}
	
	private boolean useCustomerwiseExternalPrice = false;
	@Override
	public boolean getUseCustomerwiseExternalPrice() {
		return this.useCustomerwiseExternalPrice;
	}
	public void setUseCustomerwiseExternalPrice(boolean onOff) {
		this.useCustomerwiseExternalPrice = onOff;
	}
	
	private boolean noAssessableTimeIsZero = false;
	
	@Override
	public boolean getNoAssessableTimeIsZero() { return noAssessableTimeIsZero; }
	public void setNoAssessableTimeIsZero( boolean onOff ) { this.noAssessableTimeIsZero = onOff; }
		
	private double thresholdPensionInsurance = 0d;
	@Override
	public double getThresholdPensionInsurance() {
		return this.thresholdPensionInsurance;
	}
	public void setThresholdPensionInsurance(double value) {
		this.thresholdPensionInsurance = value;
	}
	
	private double thresholdHealthInsurance = 0d;
	@Override
	public double getThresholdHealthInsurance() {
		return this.thresholdHealthInsurance;
	}
	public void setThresholdHealthInsurance(double value) {
		this.thresholdHealthInsurance = value;
	}

	private boolean useIndustrialMinutes;
	
	@Override
	public boolean getUseIndustrialMinutes() {return this.useIndustrialMinutes;}
	public void setUseIndustrialMinutes(boolean onOff) {this.useIndustrialMinutes=onOff;}
	
	private boolean roundTimesToBeBilled;
	@Override
	public boolean getRoundTimesToBeBilled() {return this.roundTimesToBeBilled;}
	public void setRoundTimesToBeBilled(boolean onOff) {this.roundTimesToBeBilled=onOff;}
	
	private boolean roundCostsToBeBilled;
	@Override
	public boolean getRoundCostsToBeBilled() {return this.roundCostsToBeBilled;}
	public void setRoundCostsToBeBilled(boolean onOff) {this.roundCostsToBeBilled=onOff;}

	private boolean vacationEntitlementOnlyFirstOfMonth;
	@Override
	public boolean getVacationEntitlementOnlyFirstOfMonth() {return this.vacationEntitlementOnlyFirstOfMonth;}
	public void setVacationEntitlementOnlyFirstOfMonth(boolean onOff) {this.vacationEntitlementOnlyFirstOfMonth=onOff;}

	private boolean checkShiftSchedule = false;
	@Override
	public boolean getCheckShiftSchedule() {return this.checkShiftSchedule;}
	public void setCheckShiftSchedule(boolean onOff) {this.checkShiftSchedule=onOff;}
	
	/**
	 * Default of 10, used when the document does not supply PresenceTrackingPastLimit.
	 */
	private int presenceTrackingPastLimit = 10;
	@Override
	public int getPresenceTrackingPastLimit() {return this.presenceTrackingPastLimit;}
	public void setPresenceTrackingPastLimit(int presenceTrackingPastLimit) {
		this.presenceTrackingPastLimit = presenceTrackingPastLimit;
	}
	
	
	
	private boolean earlyShiftMonday = false;
	@Override
	public boolean getEarlyShiftMonday() {return this.earlyShiftMonday;}
	public void setEarlyShiftMonday(boolean onOff) {this.earlyShiftMonday=onOff;}
	
	private boolean lateShiftMonday = false;
	@Override
	public boolean getLateShiftMonday() {return this.lateShiftMonday;}
	public void setLateShiftMonday(boolean onOff) {this.lateShiftMonday=onOff;}
	
	private boolean earlyShiftTuesday = false;
	@Override
	public boolean getEarlyShiftTuesday() {return this.earlyShiftTuesday;}
	public void setEarlyShiftTuesday(boolean onOff) {this.earlyShiftTuesday=onOff;}
	
	private boolean lateShiftTuesday = false;
	@Override
	public boolean getLateShiftTuesday() {return this.lateShiftTuesday;}
	public void setLateShiftTuesday(boolean onOff) {this.lateShiftTuesday=onOff;}
	
	private boolean earlyShiftWednesday = false;
	@Override
	public boolean getEarlyShiftWednesday() {return this.earlyShiftWednesday;}
	public void setEarlyShiftWednesday(boolean onOff) {this.earlyShiftWednesday=onOff;}
	
	private boolean lateShiftWednesday = false;
	@Override
	public boolean getLateShiftWednesday() {return this.lateShiftWednesday;}
	public void setLateShiftWednesday(boolean onOff) {this.lateShiftWednesday=onOff;}
	
	private boolean earlyShiftThursday = false;
	@Override
	public boolean getEarlyShiftThursday() {return this.earlyShiftThursday;}
	public void setEarlyShiftThursday(boolean onOff) {this.earlyShiftThursday=onOff;}
	
	private boolean lateShiftThursday = false;
	@Override
	public boolean getLateShiftThursday() {return this.lateShiftThursday;}
	public void setLateShiftThursday(boolean onOff) {this.lateShiftThursday=onOff;}
	
	private boolean earlyShiftFriday = false;
	@Override
	public boolean getEarlyShiftFriday() {return this.earlyShiftFriday;}
	public void setEarlyShiftFriday(boolean onOff) {this.earlyShiftFriday=onOff;}
	
	private boolean lateShiftFriday = false;
	@Override
	public boolean getLateShiftFriday() {return this.lateShiftFriday;}
	public void setLateShiftFriday(boolean onOff) {this.lateShiftFriday=onOff;}
		
	/**
	 * Starts as an empty list, so the getter returns an empty list rather than null before
	 * loading.
	 */
	private ValueList shiftCheckingAdminUnits = new ValueListImpl();
	@Override
	public ValueList getShiftCheckingAdminUnits() {return this.shiftCheckingAdminUnits;} 
	public void setShiftCheckingAdminUnits(ValueList adminUnits) {this.shiftCheckingAdminUnits=adminUnits;}
	
	private ValueList fridayLateShiftUnits = new ValueListImpl();
	@Override
	public ValueList getFridayLateShiftUnits() {return this.fridayLateShiftUnits;} 
	public void setFridayLateShiftUnits(ValueList adminUnits) {this.fridayLateShiftUnits=adminUnits;}

	
	private boolean checkExternalAppointments = false;
	@Override
	public boolean getCheckExternalAppointments() {return this.checkExternalAppointments;}
	public void setCheckExternalAppointments(boolean onOff) {this.checkExternalAppointments=onOff;}
	
	/**
	 * A boxed Double, so null can mean "not configured".
	 */
	private Double thresholdProjectTime;
	@Override
	public Double getThresholdProjectTime() {return this.thresholdProjectTime;};
	public void setThresholdProjectTime(Double value) {this.thresholdProjectTime=value;};
	
	/**
	 * There is no initializer, so this returns null until setDocument has run.
	 */
	private ValueList externalWorkPresence;
	@Override
	public ValueList getExternalWorkPresences() {return this.externalWorkPresence;};
	public void setExternalWorkPresences(ValueList ExternalWorkPresence) {this.externalWorkPresence=ExternalWorkPresence;};
	
	private boolean numberChangesWithConfirmationOnly = false;
	@Override
	public boolean getNumberChangesWithConfirmationOnly() {return this.numberChangesWithConfirmationOnly;}
	public void setNumberChangesWithConfirmationOnly(boolean onOff) {this.numberChangesWithConfirmationOnly = onOff;}
	
	private boolean absenceApplicationNeedsDelegation = false;
	@Override
	public boolean getAbsenceApplicationNeedsDelegation() {return this.absenceApplicationNeedsDelegation;}
	public void setAbsenceApplicationNeedsDelegation(boolean needsDelegation) {this.absenceApplicationNeedsDelegation=needsDelegation;}
	
	private NotificationType notifyDelegates = DEFAULT_NOTIFY_DELEGATES;
	@Override
	public NotificationType getNotifyDelegates() {return this.notifyDelegates;}
	public void setNotifyDelegates( NotificationType notifyDelegates) {this.notifyDelegates=notifyDelegates;}
	
	private boolean useHalfDayInProjectPlanning = false;
	@Override
	public boolean getUseHalfDayInProjectPlanning() {return this.useHalfDayInProjectPlanning;}
	public void setUseHalfDayInProjectPlanning( boolean onOff) {this.useHalfDayInProjectPlanning=onOff;}
	
	private boolean warnOverwriteProjectPlannings = false;
	@Override
	public boolean getWarnOverwriteProjectPlannings() {return this.warnOverwriteProjectPlannings;}
	public void setWarnOverwriteProjectPlannings(boolean onOff) {this.warnOverwriteProjectPlannings=onOff;}
	
	private boolean removePlannedPresencesPast = true;
	private int restrictionEffortAfterDay;
	@Override
	public boolean getRemovePlannedPresencesPast() {return this.removePlannedPresencesPast;}
	public void setRemovePlannedPresencesPast(boolean onOff) {this.removePlannedPresencesPast = onOff;}
	@Override
	public int getRestrictionEffortAfterDay() {return this.restrictionEffortAfterDay;}
	public void setRestrictionEffortAfterDay(int restriction) {this.restrictionEffortAfterDay=restriction;}
	
	private int travelDateRestriction = 0;
	private int itemSheetDateRestriction;
	private boolean travelFoodCostNegative;
	@Override
	public int getTravelDateRestriction() {return this.travelDateRestriction;}
	public void setTravelDateRestriction(int travelDateRestriction) {this.travelDateRestriction=travelDateRestriction;}
	@Override
	public int getItemSheetDateRestriction() {return this.itemSheetDateRestriction;}
	public void setItemSheetDateRestriction(int itemSheetDateRestriction) {this.itemSheetDateRestriction=itemSheetDateRestriction;}
	@Override
	public boolean getTravelFoodCostNegative() {return this.travelFoodCostNegative;}
	public void setTravelFoodCostNegative(boolean onOff) {this.travelFoodCostNegative=onOff;}
	
	private boolean addPassengerCosts = true;
	public boolean getAddPassengerCosts() {return this.addPassengerCosts;}
	public void setAddPassengerCosts(boolean onOff) {this.addPassengerCosts = onOff;}
	
	private boolean includeOnlyClosedJobs = false;
	public boolean getIncludeOnlyClosedJobs() {return this.includeOnlyClosedJobs;}
	public void setIncludeOnlyClosedJobs(boolean onOff) {this.includeOnlyClosedJobs = onOff;}
	
	private boolean useAbstractEmployeesUnlimited = false;
	@Override
	public boolean getuseAbstractEmployeesUnlimited() { return this.useAbstractEmployeesUnlimited; }
	public void setuseAbstractEmployeesUnlimited(boolean unlimited) { this.useAbstractEmployeesUnlimited = unlimited; }
	
	/**
	 * Default of 1 when ActionOnClosingMilestone is absent.
	 */
	private byte actionOnclosingMilestone = 1;
	private DocumentLink informGroup;
	@Override
	public byte getActionOnclosingMilestone() {return actionOnclosingMilestone;}
	public void setActionOnclosingMilestone(byte byteValue) {this.actionOnclosingMilestone=byteValue;}
	@Override
	public DocumentLink getInformGroup() {return this.informGroup;}
	public void setInformGroup(DocumentLink informGroup) {this.informGroup=informGroup;}
	
	private boolean combineAbsencesInCharts = false;
	
	public void setCombineAbsencesInCharts(boolean onOff) { this.combineAbsencesInCharts = onOff; }
	@Override
	public boolean getCombineAbsencesInCharts() { return this.combineAbsencesInCharts; }
	
	private boolean presetFreeJobAbstractEmployee = false;
	public void setPresetFreeJobAbstractEmployee(boolean onOff) { presetFreeJobAbstractEmployee = onOff; }
	@Override
	public boolean getPresetFreeJobAbstractEmployee() { return presetFreeJobAbstractEmployee; }
	
	private DocumentLink costTypeForRestaurantTickets = null;
	@Override
	public DocumentLink getCostTypeForRestaurantTickets() { return costTypeForRestaurantTickets; }
	public void setCostTypeForRestaurantTickets( DocumentLink link ) { costTypeForRestaurantTickets = link; }
	
	private DocumentLink costTypeForDatevCostAccount = null;
	@Override
	public DocumentLink getCostTypeForDatevCostAccount() { return costTypeForDatevCostAccount; }
	public void setCostTypeForDatevCostAccount( DocumentLink link ) { costTypeForDatevCostAccount = link; }
	
	private DocumentLink projectForRestaurantTickets = null;
	@Override
	public DocumentLink getProjectForRestaurantTickets() { return projectForRestaurantTickets; }
	public void setProjectForRestaurantTickets( DocumentLink link ) { projectForRestaurantTickets = link; }
	
	private boolean useOrderGrosAmountInBudget = false;
	@Override
	public boolean getUseOrderGrosAmountInBudget() { return useOrderGrosAmountInBudget; }
	public void setUseOrderGrosAmountInBudget( boolean onOff ) { useOrderGrosAmountInBudget = onOff; }
	
	private boolean useNumberOrderAsHoursInBudget;
	@Override
	public boolean getUseNumberOrderAsHoursInBudget() { return this.useNumberOrderAsHoursInBudget; }
	public void setUseNumberOrderAsHoursInBudget(boolean onOff) { this.useNumberOrderAsHoursInBudget = onOff; }
	
	private boolean includeJobHoursFromForeignInvoiceLine;
	@Override
	public boolean getIncludeJobHoursFromForeignInvoiceLine() { return this.includeJobHoursFromForeignInvoiceLine; }
	public void setIncludeJobHoursFromForeignInvoiceLine(boolean onOff) { this.includeJobHoursFromForeignInvoiceLine = onOff; }
	
	private DateTime overTimeNightBegin;
	@Override
	public DateTime getOverTimeNightBegin() {return this.overTimeNightBegin;}
	public void setOverTimeNightBegin( DateTime overTimeNightBegin) { this.overTimeNightBegin = overTimeNightBegin;}
	
	private DateTime overTimeNightEnd;
	@Override
	public DateTime getOverTimeNightEnd() {return this.overTimeNightEnd;}
	public void setOverTimeNightEnd( DateTime overTimeNightEnd) { this.overTimeNightEnd = overTimeNightEnd;}
	
	private boolean maxFlexibleWorkingHoursZero = false;
	@Override
	public boolean getMaxFlexibleWorkingHoursZero() {return this.maxFlexibleWorkingHoursZero;}
	public void setMaxFlexibleWorkingHoursZero( boolean maxFlexibleWorkingHoursZero) { this.maxFlexibleWorkingHoursZero = maxFlexibleWorkingHoursZero;}
	
	private boolean allowOverlappingTravels = false;
	@Override
	public boolean getAllowOverlappingTravels() {return this.allowOverlappingTravels;}
	public void setAllowOverlappingTravels( boolean allowOverlappingTravels) { this.allowOverlappingTravels = allowOverlappingTravels;}
	
	private String advancePaymentMethod = null;
	@Override
	public String getAdvancePaymentMethod() {return this.advancePaymentMethod;}
	public void setAdvancePaymentMethod( String advancePaymentMethod) { this.advancePaymentMethod = advancePaymentMethod;}
	
	private boolean capFlextimeUsingNextContract = true;
	@Override
	public boolean getCapFlextimeUsingNextContract() {return this.capFlextimeUsingNextContract;}
	public void setCapFlextimeUsingNextContract( boolean capFlextimeUsingNextContract) { this.capFlextimeUsingNextContract = capFlextimeUsingNextContract;}
	
	private int trackingRestrictionWhenTimesMissing = 0;
	@Override
	public int getTrackingRestrictionWhenTimesMissing() {return this.trackingRestrictionWhenTimesMissing;}
	public void setTrackingRestrictionWhenTimesMissing( int trackingRestrictionWhenTimesMissing) { this.trackingRestrictionWhenTimesMissing = trackingRestrictionWhenTimesMissing;}
	
	private boolean normaliseJobsInInvoicePrintout = false;
	@Override
	public boolean getNormaliseJobsInInvoicePrintout() {return this.normaliseJobsInInvoicePrintout;}
	public void setNormaliseJobsInInvoicePrintout( boolean normaliseJobs) { this.normaliseJobsInInvoicePrintout = normaliseJobs;}
	
	private ValueList travelCosts = new ValueListImpl();
	@Override
	public ValueList getTravelCosts() { return this.travelCosts; }
	public void setTravelCosts(ValueList travelCosts) { this.travelCosts = travelCosts; }
	
	private ValueList materialCosts = new ValueListImpl();
	@Override
	public ValueList getMaterialCosts() { return this.materialCosts; }
	public void setMaterialCosts(ValueList materialCosts) { this.materialCosts = materialCosts; }
	
	private ValueList thirdPartyCosts = new ValueListImpl();
	@Override
	public ValueList getThirdPartyCosts() { return this.thirdPartyCosts; }
	public void setThirdPartyCosts(ValueList thirdPartyCosts) { this.thirdPartyCosts = thirdPartyCosts; }
	
	private boolean projectActivationMailExternal = false;
	@Override
	public boolean getProjectActivationMailExternal() { return this.projectActivationMailExternal; }
	public void setProjectActivationMailExternal(boolean onOff) { this.projectActivationMailExternal = onOff; }
	private String  projectActivationMailRecipient;
	@Override
	public String   getProjectActivationMailRecipient(){ return this.projectActivationMailRecipient; }
	public void setProjectActivationMailRecipient( String  link){this.projectActivationMailRecipient = link;}
	
	private boolean projectFromSalesPipelineMailExternal = false;
	@Override
	public boolean getProjectFromSalesPipelineMailExternal() { return this.projectFromSalesPipelineMailExternal; }
	public void setProjectFromSalesPipelineMailExternal(boolean onOff) { this.projectFromSalesPipelineMailExternal = onOff; }
	
	private String timeTrackerConfirmationPeriod;
	@Override
	public String getTimeTrackerConfirmationPeriod() { return this.timeTrackerConfirmationPeriod; }
	public void setTimeTrackerConfirmationPeriod(String onOff) { this.timeTrackerConfirmationPeriod = onOff; }
	
	private int timeTrackerConfirmationPeriodBegin = 0;
	@Override
	public int getTimeTrackerConfirmationPeriodBegin() { return this.timeTrackerConfirmationPeriodBegin;}
	public void setTimeTrackerConfirmationPeriodBegin(int value) { this.timeTrackerConfirmationPeriodBegin = value;}

	private ValueList specialTimeOccupations = new ValueListImpl();
	@Override
	public ValueList getSpecialTimeOccupations() { return this.specialTimeOccupations;}
	public void setSpecialTimeOccupations(ValueList occupations) {this.specialTimeOccupations = occupations;}
	
	private boolean activateParentProjects = true;
	@Override
	public boolean getActivateParentProjects() {return this.activateParentProjects;}
	public void setActivateParentProjects(boolean activationFlag) {this.activateParentProjects = activationFlag;}
	
	private boolean zeroFlextimeAndVacationEntitlementOnContractChange = false;
	@Override
	public boolean getZeroFlextimeAndVacationEntitlementOnContractChange() {return this.zeroFlextimeAndVacationEntitlementOnContractChange;}
	public void setZeroFlextimeAndVacationEntitlementOnContractChange(boolean onOff) {zeroFlextimeAndVacationEntitlementOnContractChange = onOff;}
	
	private boolean calculateWithManDays = false;
	@Override
	public boolean getCalculateWithManDays() {return this.calculateWithManDays;}
	public void setCalculateWithManDays(boolean onOff) {calculateWithManDays = onOff;}
	
	private String vacationEntitlementContractBegin = "Yes";
	@Override
	public String getVacationEntitlementContractBegin() {return this.vacationEntitlementContractBegin;}
	public void setVacationEntitlementContractBegin(String string) {
		vacationEntitlementContractBegin=string;
	}
	
	private String vacationEntitlementContractEnd = "Yes";
	@Override
	public String getVacationEntitlementContractEnd() {return this.vacationEntitlementContractEnd;}
	public void setVacationEntitlementContractEnd(String string) {
		vacationEntitlementContractEnd=string;
	}
	
	private boolean useOldMethodForVacationEntitlementCalculation = false;
	
	@Override
	public boolean getUseOldMethodForVacationEntitlementCalculation() {return this.useOldMethodForVacationEntitlementCalculation;}
	public void setUseOldMethodForVacationEntitlementCalculation(boolean onOff) {this.useOldMethodForVacationEntitlementCalculation=onOff;}
	
	private boolean closeDateFrameDialog = false;
	
	@Override
	public boolean getCloseDateFrameDialog() {return this.closeDateFrameDialog;}
	public void setCloseDateFrameDialog(boolean onOff) {this.closeDateFrameDialog=onOff;}
	
	private boolean showTimeToCompletionInProgressTracker = true;
	
	@Override
	public boolean getShowTimeToCompletionInProgressTracker() {return this.showTimeToCompletionInProgressTracker;}
	public void setShowTimeToCompletionInProgressTracker(boolean onOff) { this.showTimeToCompletionInProgressTracker=onOff;}
	
	private boolean showProgressInProgressTracker = true;
	
	@Override
	public boolean getShowProgressInProgressTracker( ) { return showProgressInProgressTracker; }
	public void setShowProgressInProgressTracker( boolean do_show ) { this.showProgressInProgressTracker = do_show; }
	
	private boolean jobDetailInProgressTracker = false;
	
	@Override
	public boolean getJobDetailInProgressTracker( ) { return jobDetailInProgressTracker; }
	public void setJobDetailInProgressTracker( boolean do_show ) { this.jobDetailInProgressTracker = do_show; }
	
	private boolean showSelectNotStartedInProgressTracker = false;
	@Override
	public boolean getShowSelectNotStartedInProgressTracker( ) { return showSelectNotStartedInProgressTracker; }
	public void setShowSelectNotStartedInProgressTracker( boolean do_show ) { this.showSelectNotStartedInProgressTracker = do_show; }
			
	private boolean showSelectFinishedInProgressTracker = false;
	@Override
	public boolean getShowSelectFinishedInProgressTracker( ) { return showSelectFinishedInProgressTracker; }
	public void setShowSelectFinishedInProgressTracker( boolean do_show ) { this.showSelectFinishedInProgressTracker = do_show; }
	
	/**
	 * Default of "Error" when ActionIfNoDelegate is absent.
	 */
	private String actionIfNoDelegate = "Error";

	public void setActionIfNoDelegate(String action) { this.actionIfNoDelegate = action; }
	@Override
	public String getActionIfNoDelegate() { return this.actionIfNoDelegate; }
	
	private boolean generateCompletePayment = true;
	
	@Override
	public boolean getGenerateCompletePayment() {return this.generateCompletePayment;}
	public void setGenerateCompletePayment(boolean onOff) {this.generateCompletePayment=onOff;}
	
	private boolean presetUserProjectPlannings = true;

	@Override
	public boolean getPresetUserProjectPlannings() { return presetUserProjectPlannings; }
	public void setPresetUserProjectPlannings(boolean onOff) { presetUserProjectPlannings=onOff;}

	/**
	 * Default of 1 when TargetTimeExcessMode is absent.
	 */
	private int targetTimeExcessMode = 1;

	@Override
	public int getTargetTimeExcessMode() { return this.targetTimeExcessMode; }
	public void setTargetTimeExcessMode(int mode) { this.targetTimeExcessMode = mode;}
	
private boolean sortProjectActivities = false;
	
	@Override
	public boolean getSortProjectActivities() { return sortProjectActivities;}
	public void setSortProjectActivities(boolean onOff) { sortProjectActivities = onOff;}
	
	private boolean showTeamOnlyButtonProjectPlanning = false;
	
	@Override
	public boolean getShowTeamOnlyButtonProjectPlanning() { return showTeamOnlyButtonProjectPlanning;}
	public void setShowTeamOnlyButtonProjectPlanning(boolean onOff) { showTeamOnlyButtonProjectPlanning = onOff;}
	
	private boolean autoCloseIntroDocuments = true;
	
	@Override
	public boolean getAutoCloseIntroDocuments() { return autoCloseIntroDocuments;}
	public void setAutoCloseIntroDocuments(boolean onOff) { autoCloseIntroDocuments = onOff;}

	private String absencesImportPath = null;

	@Override
	public String getAbsencesImportPath() {return absencesImportPath;}
	public void setAbsencesImportPath(String absencesImportPath) { this.absencesImportPath = absencesImportPath;}

	private String absencesImportFile;

	@Override
	public String getAbsencesImportFile() {return absencesImportFile;}
	public void setAbsencesImportFile(String absencesImportFile) { this.absencesImportFile = absencesImportFile;}
	
	/**
	 * Default of 2 when CheckResponseEstimatedTimeExceeded is absent or null.
	 */
	private int estimatedTimeCheckResponse = 2;
	@Override
	public int getEstimatedTimeCheckResponse() {return estimatedTimeCheckResponse;}
	public void setEstimatedTimeCheckResponse( int response ) { this.estimatedTimeCheckResponse = response;}
	
	private boolean useProjectItemPrice = true;
	@Override
	public boolean useProjectItemPrice() { return useProjectItemPrice; }
	public void setUseProjectItemPrice( boolean use) { this.useProjectItemPrice= use;}
	
	/**
	 * Null means no positive tolerance has been configured. See the guard in setDocument.
	 */
	private Double workflowTolerance = null;
	@Override
	public Double getWorkflowTolerance(){ return workflowTolerance; }
	public void setWorkflowTolerance( Double tolerance){ this.workflowTolerance = tolerance; }	
	
	private ValueList generalWriteAccessEmployee = new ValueListImpl();
	@Override
	public ValueList getGeneralWriteAccessEmployee() {return generalWriteAccessEmployee;}
	public void setGeneralWriteAccessEmployee(ValueList generalWriteAccessEmployee) { this.generalWriteAccessEmployee = generalWriteAccessEmployee;}
	
	private ValueList generalWriteAccessExternalEmployee = new ValueListImpl();
	@Override
	public ValueList getGeneralWriteAccessExternalEmployee() {return generalWriteAccessExternalEmployee;}
	public void setGeneralWriteAccessExternalEmployee(ValueList generalWriteAccessExternalEmployee) { this.generalWriteAccessExternalEmployee = generalWriteAccessExternalEmployee;}
	
	private boolean showButtonUnitFilterProjectPlanning = false;
	@Override
	public boolean getShowButtonUnitFilterProjectPlanning() { return showButtonUnitFilterProjectPlanning; }
	public void setShowButtonUnitFilterProjectPlanning(boolean onOff) {  showButtonUnitFilterProjectPlanning = onOff; }
	
	private boolean presetCurrentUserInTravelsViewStarter = false;
	@Override
	public boolean getPresetCurrentUserInTravelsViewStarter() { return presetCurrentUserInTravelsViewStarter; }
	public void setPresetCurrentUserInTravelsViewStarter( boolean onOff) {presetCurrentUserInTravelsViewStarter = onOff; }
	
	private String timeCheckedSendInfoToGroup = null;
	@Override
	public String getTimeCheckedSendInfoToGroup() { return timeCheckedSendInfoToGroup; }
	public void setTimeCheckedSendInfoToGroup(String timeCheckedSendInfoToGroup) { this.timeCheckedSendInfoToGroup = timeCheckedSendInfoToGroup; }
	
	private ValueList activitiesRelevantForProjectUtilization = new ValueListImpl();
	@Override
	public ValueList getActivitiesRelevantForProjectUtilization() {return activitiesRelevantForProjectUtilization;}
	public void setActivitiesRelevantForProjectUtilization(ValueList activitiesRelevantForProjectUtilization) { this.activitiesRelevantForProjectUtilization = activitiesRelevantForProjectUtilization;}
	
	private boolean presetEstimatedTimeInJobs = false;
	@Override
	public boolean getPresetEstimatedTimeInJobs() { return presetEstimatedTimeInJobs; }
	public void setPresetEstimatedTimeInJobs(boolean presetEstimatedTimeInJobs) { this.presetEstimatedTimeInJobs = presetEstimatedTimeInJobs; }
	
	private boolean includeOnlyCheckedTimes = false;
	@Override
	public boolean getIncludeOnlyCheckedTimes() { return includeOnlyCheckedTimes; }
	public void setIncludeOnlyCheckedTimes(boolean includeOnlyCheckedTimes) { this.includeOnlyCheckedTimes = includeOnlyCheckedTimes; }
	
	private boolean ignoreSingleReceiptsInTravelCostSheet = false;
	
	@Override
	public boolean getIgnoreSingleReceiptsInTravelCostSheet() { return ignoreSingleReceiptsInTravelCostSheet; }
	public void setIgnoreSingleReceiptsInTravelCostSheet(boolean ignoreSingleReceiptsInTravelCostSheet) { this.ignoreSingleReceiptsInTravelCostSheet = ignoreSingleReceiptsInTravelCostSheet; }
	
	
	/**
	 * A non-empty "ttgrid" system property decides alone: exactly "1" is true, any other value is
	 * false. Otherwise the document key is used, and the result is false when the key is missing.
	 */
	@Override
	public boolean getTimeTracker_ImprovedView() {
		String ttgrid = System.getProperty("ttgrid");
		if (J.notEmpty(ttgrid)) {
			return J.equal(ttgrid, "1");
		}
		if (System.getProperty("ttgrid", "0").equals("1")||document.has("TimeTracker_ImprovedView")) {
			return document.booleanValue("TimeTracker_ImprovedView");
		}
		return false;
	}
	
	public boolean getEmployeeChartRequiresReadingRights() {

		if (document.has("EmployeeChartRequiresReadingRights")) {
			return document.booleanValue("EmployeeChartRequiresReadingRights");
		} else {
			return false;
		}
	}
	
	public boolean getShowForeignInvoiceLineTillIsIncluded() {

		if (document.has("ShowForeignInvoiceLineTillIsIncluded")) {
			return document.booleanValue("ShowForeignInvoiceLineTillIsIncluded");
		} else {
			return false;
		}
	}
	
	/**
	 * Reads live from the document. Returns 0 when MailOnDaysSick is missing.
	 */
	public int getMailOnDaysSick() {
		int ret = 0;
		if (document.has("MailOnDaysSick")) {
			ret = document.intValue("MailOnDaysSick");
		}
		return ret;
	}
	
	/**
	 * Returns null when the key is missing or holds an explicit null.
	 */
	public String getMailSickToGroup() {
		String ret = null;
		if (document.hasValue("MailSickToGroup") && !document.getValue("MailSickToGroup").isNull()) {
			ret = document.stringValue("MailSickToGroup");
		}
		return ret;
	}
	
	public String getMailProjectOffice() {
		String ret = null;
		if (document.hasValue("MailProjectOffice") && !document.getValue("MailProjectOffice").isNull()) {
			ret = document.stringValue("MailProjectOffice");
		}
		return ret;
	}
	
	@Override
	public String getLinkPreferenceConfigurable() {
		if (document.hasValue("LinkPreferenceConfigurable") && !document.getValue("LinkPreferenceConfigurable").isNull()) {
			return document.stringValue("LinkPreferenceConfigurable");
		}
		// Fallback string returned when no value is configured.
		return "http://";		
	}
	
	@Override
	public boolean onlyVacationForEmployeeTimeAccountChanges() {
		boolean onlyVacation = false;
		if (document.hasValue("OnlyVacationForEmployeeTimeAccountChanges")) {
			onlyVacation = document.booleanValue("OnlyVacationForEmployeeTimeAccountChanges"); 
		}
		return onlyVacation;
	}
	
	@Override
	public ValueList getExceptionsTravelCosts() {
		// Returns a new empty list when the key is missing or null, so callers never receive null
		// here.
		ValueList valueList = new ValueList();
		if (document.hasValue("ExceptionsTravelCosts") && !document.getValue("ExceptionsTravelCosts").isNull()) {
			valueList = document.collectionValue("ExceptionsTravelCosts");
		}
		return valueList;
	}
	
	@Override
	public ValueList getRestrictionStatesTravelApplication() {
		ValueList valueList = new ValueList();
		if (document.hasValue("RestrictionStatesTravelApplication") && !document.getValue("RestrictionStatesTravelApplication").isNull()) {
			valueList = document.collectionValue("RestrictionStatesTravelApplication");
		}
		return valueList;
	}
	
	@Override
	public boolean getCompensateForRoundingDifferences() {
		boolean compensate = false;
		if (document.hasValue("CompensateForRoundingDifferences") && !document.getValue("CompensateForRoundingDifferences").isNull() ) {
			compensate = document.booleanValue("CompensateForRoundingDifferences"); 
		}				
		return compensate;
	}

	/**
	 * Does nothing when PriorityModes is absent. The mode is stored by its toString name, which
	 * getPriorityModes reads back through PriorityMode.forName.
	 */
	@Override
	public void addPriorityMode(PriorityMode priorityMode) {
		if (document.hasValue("PriorityModes")) {
			document.collectionValue("PriorityModes").add(new Value(priorityMode.toString()));
		}
	}

	/**
	 * Does nothing when PriorityModes is absent. getPriorityModes only falls back to its default
	 * when the key is missing.
	 */
	@Override
	public void clearPriorityModes() {
		if (document.hasValue("PriorityModes")) {
			document.collectionValue("PriorityModes").clear();
		}
	}

	@Override
	public boolean getApplyEmployeeRestrictions() {
		if(document.hasValue("ApplyEmployeeRestrictions")){
			return document.booleanValue("ApplyEmployeeRestrictions");
		}
		else {
			return true;
		}
	}

	@Override
	public boolean getClosedJobsAsTracked() {
		if(document.hasValue("ClosedJobsAsTracked"))
			return document.booleanValue("ClosedJobsAsTracked");
		else
			return false;
	}

	@Override
	public boolean getConsiderTrackedTime() {
		if(document.hasValue("ConsiderTrackedTime"))
			return document.booleanValue("ConsiderTrackedTime");
		else
			return false;
	}

	/**
	 * Defaults to GREEDY. An unknown name is logged and GREEDY is returned.
	 */
	@Override
	public ConsumptionMode getConsumptionMode() {
		ConsumptionMode ret = ConsumptionMode.GREEDY;
		if(document.hasValue("ConsumptionMode")){
			try {
				ret = ConsumptionMode.forName(document.stringValue("ConsumptionMode"));
			} catch (ClassNotFoundException ex) {
				document.getApplication().log(ex);
			}
		}
		return ret;
	}

	public boolean getShowCalculationProtocol() {
		boolean result = true;
		if(document.hasValue("ShowCalculationProtocol"))
			result = document.booleanValue("ShowCalculationProtocol");
		return result;
	}

	@Override
	public double getCooperativeDecreaseFactor() {

		// Only a strictly positive factor is accepted. Zero or a negative value yields 0.75.
		if(document.hasValue("CooperativeDecreaseFactor") && document.doubleValue("CooperativeDecreaseFactor") > 0d) {
			return document.doubleValue("CooperativeDecreaseFactor");
		}
		else {
			return 0.75d;
		}
	}

	@Override
	public int getMaxJobsPerDay() {
		// Default of 3 jobs per day when unset.
		if (document.hasValue("MaxJobsPerDay")) {
			return document.intValue("MaxJobsPerDay");
		}
		else {
			return 3;
		}
	}

	@Override
	public double getMinHoursPerJob() {
		// Default of 2 hours per job when unset.
		if (document.hasValue("MinHoursPerJob")) {
			return document.doubleValue("MinHoursPerJob");
		}
		else {
			return 2d;
		}
	}

	/**
	 * A missing key yields the single mode MORE_ADVANCED_FIRST. A present but empty list yields an
	 * empty result.
	 */
	@Override
	public Collection<PriorityMode> getPriorityModes() {

		List<PriorityMode> result = new ArrayList<PriorityMode>();

		if(document.hasValue("PriorityModes")) {
			ValueList priorityModes = document.collectionValue("PriorityModes");

			// Unknown names are logged and skipped, so the result can be shorter than the stored
			// list. For example, three entries with one unknown name produce two modes.
			for(int i = 0 ; i < priorityModes.size() ; i++) {
				try {
					result.add(PriorityMode.forName(priorityModes.get(i).stringValue()));
				} catch (ClassNotFoundException ex) {
					document.getApplication().log(ex);
				}
			}
		}
		else {
			result.add(PriorityMode.MORE_ADVANCED_FIRST);
		}

		return result;
	}

	/**
	 * Writes only when the key already exists. Otherwise the call has no effect and the getter
	 * keeps returning true.
	 */
	@Override
	public void setApplyEmployeeRestrictions(boolean applyEmployeeRestrictions) {
		if(document.hasValue("ApplyEmployeeRestrictions")){
			document.setValue("ApplyEmployeeRestrictions", applyEmployeeRestrictions);
		}		
	}

	@Override
	public boolean showEmployeeDeactivationDialog() {
		if(document.hasValue("ShowEmployeeDeactivationDialog")){
			return document.booleanValue("ShowEmployeeDeactivationDialog");
		}
		else {
			return false;
		}
	}

	public boolean getInfoConfirmationWorkflow() {
		if (document.hasValue("InfoConfirmationWorkflow")){
			return document.booleanValue("InfoConfirmationWorkflow");
		}
		else {
			return false;
		}
	}

	@Override
	public boolean useEditorGridInProgressTracker() {
		if(document.hasValue("UseEditorGridInProgressTracker")){
			return document.booleanValue("UseEditorGridInProgressTracker");
		}
		else {
			return false;
		}
	}

	public boolean invoiceDateEqDateBilled() {
		if(document.hasValue("InvoiceDateEqDateBilled")){
			return document.booleanValue("InvoiceDateEqDateBilled");
		}
		else {
			return false;
		}
	}

	/**
	 * Narrowed to a byte like ActionOnClosingMilestone. Returns 0 when the key is missing.
	 */
	public byte getUnitManagerAccessInvoice() {
		if(document.hasValue("UnitManagerAccessInvoice")){
			return (byte) document.intValue("UnitManagerAccessInvoice");
		}
		else {
			return 0;
		}
	}

	public boolean getUseProjectEndForJobCapacity() {
		if(document.hasValue("UseProjectEndForJobCapacity")){
			return document.booleanValue("UseProjectEndForJobCapacity");
		}
		else {
			return false;
		}
	}

	public boolean getUseExternBudgetForOrder() {
		if(document.hasValue("UseExternBudgetForOrder")){
			return document.booleanValue("UseExternBudgetForOrder");
		}
		else {
			return false;
		}
	}

	public int getPresetOccupationEmployeeMode() {
		if(document.hasValue("PresetOccupationEmployeeMode")){
			return document.intValue("PresetOccupationEmployeeMode");
		}
		else {
			return 0;
		}
	}

	/**
	 * Reads the key "OnlyActiveEmployeesInTeamCalendar". Defaults to true when it is missing.
	 */
	public boolean getOnlyActiveEmployees() {
		if(document.hasValue("OnlyActiveEmployeesInTeamCalendar")){
			return document.booleanValue("OnlyActiveEmployeesInTeamCalendar");
		}
		else {
			return true;
		}
	}

	public boolean getOnlyJobDetailInProgressTracker() {
		if(document.hasValue("OnlyJobDetailInProgressTracker")){
			return document.booleanValue("OnlyJobDetailInProgressTracker");
		}
		else {
			return false;
		}
	}

	/**
	 * Reads the key "MiscellaneousPresences". Returns a new empty list bound to the document's
	 * application when it is missing.
	 */
	public ValueList getMiscellaneousAbsences() {
		ValueList absences = new ValueList( document.getApplication() );
		if(document.hasValue("MiscellaneousPresences")){
			absences = document.collectionValue("MiscellaneousPresences");
		}
		return absences;
	}

	/**
	 * Uses timeValue, unlike the shift times in setDocument, which use dateTimeValue. Returns null
	 * when the value is missing or null.
	 */
	public DateTime getCoreTimeBegin() {
		if(document.hasValue("BeginCoreTime") && !document.getValue("BeginCoreTime").isNull() ){
			return document.timeValue("BeginCoreTime");
		}
		else {
			return null;
		}
	}

	public DateTime getCoreTimeEnd() {
		if(document.hasValue("EndCoreTime") && !document.getValue("EndCoreTime").isNull()){
			return document.timeValue("EndCoreTime");
		}
		else {
			return null;
		}
	}

	public int getActionIfDelegateAbsent() {
		if(document.hasValue("ActionIfDelegateAbsent")){
			return document.intValue("ActionIfDelegateAbsent");
		}
		else {
			return 0;
		}
	}

	public int getActionIfDelegatorAbsent() {
		if(document.hasValue("ActionIfDelegatorAbsent")){
			return document.intValue("ActionIfDelegatorAbsent");
		}
		else {
			return 0;
		}
	}

	public DateTime getOverTimeBonusBegin() {
		if(document.hasValue("OverTimeBonusBegin") && !document.getValue("OverTimeBonusBegin").isNull()){
			return document.timeValue("OverTimeBonusBegin");
		}
		else {
			return null;
		}
	}

	public DateTime getOverTimeBonusEnd() {
		if(document.hasValue("OverTimeBonusEnd") && !document.getValue("OverTimeBonusEnd").isNull()){
			return document.timeValue("OverTimeBonusEnd");
		}
		else {
			return null;
		}
	}

	/**
	 * Returns null, not an empty list, when the key is missing. Callers must check for null.
	 */
	public ValueList getGroupUnfetteredViewOnAbsences(Application application) {
		ValueList groups = null;
		if(document.hasValue("GroupUnfetteredViewOnAbsences")){
			groups = NonStandardLinks.getStandardLinks( application, document.collectionValue("GroupUnfetteredViewOnAbsences") );
		}
		return groups;
	}

	public boolean getIncludeOnlyCheckedReceipts() {
		if(document.hasValue("IncludeOnlyCheckedReceipts")){
			return document.booleanValue("IncludeOnlyCheckedReceipts");
		}
		else {
			return false;
		}
	}

	/**
	 * Defaults to "all" when the key is missing or null.
	 */
	public String getMealReduction() {
		String mealReduction = "all";
		if(document.hasValue("MealReductionOfAllowance") && !document.getValue("MealReductionOfAllowance").isNull()){
			mealReduction = document.stringValue("MealReductionOfAllowance");
		}
		return mealReduction;
	}

	public boolean getCleanUpProjectTeam() {
		if(document.hasValue("CleanUpProjectTeam") ){
			return document.booleanValue("CleanUpProjectTeam");
		}else {
			return false;
		}
	}

	public boolean getBillReceiptsIndependently() {
		if(document.hasValue("BillReceiptsIndependently")){
			return document.booleanValue("BillReceiptsIndependently");
		}
		else {
			return false;
		}
	}

	/**
	 * Defaults to 1 when the key is missing or null.
	 */
	public int getContractMissingResponse() {
		if(document.hasValue("ContractMissingResponse") && !document.getValue("ContractMissingResponse").isNull()){
			return document.intValue("ContractMissingResponse");
		}
		else {
			return 1;
		}
	}

	public boolean getUsePassiveEmployeesForPlanning() {
		if(document.hasValue("UsePassiveEmployeesForPlanning") ){
			return document.booleanValue("UsePassiveEmployeesForPlanning");
		}else {
			return false;
		}
	}

	public boolean getProtectDelegation() {
		if(document.hasValue("ProtectDelegation") ){
			return document.booleanValue("ProtectDelegation");
		}else {
			return false;
		}
	}

	public boolean getUseJobPlannings() {
		if(document.hasValue("UseJobPlannings") ){
			return document.booleanValue("UseJobPlannings");
		}else {
			return false;
		}
	}

	public boolean getOverwriteTurnoverPlannedWithNullForInternalDocuments() {
		if(document.hasValue("OverwriteTurnoverPlannedWithNullForInternalDocuments") ){
			return document.booleanValue("OverwriteTurnoverPlannedWithNullForInternalDocuments");
		}else {
			return false;
		}
	}

	public DocumentLink getTravelCostForForeignInvoicePosition() {
		if(document.hasValue("TravelCostForForeignInvoicePosition") ){
			return document.documentLinkValue("TravelCostForForeignInvoicePosition");
		}else {
			return null;
		}
	}

	public DocumentLink getCostForTradeDiscountPosition() {
		if(document.hasValue("CostForTradeDiscountPosition") ){
			return document.documentLinkValue("CostForTradeDiscountPosition");
		}else {
			return null;
		}
	}

	public boolean filterSuitableAndAvailableEmployees() {
		if(document.hasValue("FilterSuitableAndAvailableEmployees") ){
			return document.booleanValue("FilterSuitableAndAvailableEmployees");
		}else {
			return false;
		}
	}

	public String getChangeStateHierarchy() {
		if(document.hasValue("ChangeStateHierarchy")){
			return document.stringValue("ChangeStateHierarchy");
		}
		else {
			return null;
		}
	}

	public boolean getQueryInputdata() {
		if(document.hasValue("UseQueryResultInputdata")) {
			return document.booleanValue("UseQueryResultInputdata");
		} else {
			return  false;
		}
	}

	public String getDynamicAccessRules() {
		if(document.hasValue("DynamicAccessRules")) {
			return document.stringValue("DynamicAccessRules");
		} else {
			return  null;
		}
	}

	/**
	 * Treats an explicit null value like a missing key and returns null.
	 */
	public String getUnitManagerAccessRule() {
		if(document.hasValue("UnitManagerAccessRule") && J.notNull(document.getValue("UnitManagerAccessRule")) ) {
			return document.stringValue("UnitManagerAccessRule");
		} else {
			return  null;
		}
	}
	
	/**
	 * Defaults to true when the key is missing.
	 */
	@Override
	public boolean getNoPlanningInThePast() {
		if (document.hasValue("NoPlanningInThePast")) {
			return document.booleanValue("NoPlanningInThePast");
		} else {
			return  true;
		}
	}
	
	@Override
	public boolean getFixJobStartsInThePast() {
		if (document.hasValue("FixJobStartsInThePast")) {
			return document.booleanValue("FixJobStartsInThePast");
		} else {
			return  true;
		}
	}

	/**
	 * Defaults to 1. This matches setDocument, where 1 is not among the options 2, 3 and 5 that
	 * make travel food cost negative.
	 */
	public int getMealReductOption() {
		int option=1;
		if(document.hasValue("MealReductOptions") && !document.getValue("MealReductOptions").isNull()) {
			option=document.intValue("MealReductOptions"); 
		}
		return option;
	}

	/**
	 * Null entries and names that cannot be resolved are skipped silently. The result is never
	 * null and is empty when the key is missing.
	 */
	public java.util.List<WorkingTimeType> getAdditionalAbsencesForCapacity() {
		java.util.List<WorkingTimeType> adds = new java.util.ArrayList<WorkingTimeType>();
		if(document.hasValue("AbsencesForCapacities")){
			ValueList list = document.collectionValue("AbsencesForCapacities");
			for(int i = 0; i < list.size(); i++){
				Value v = list.get(i);
				if(!v.isNull() && v.stringValue() != null){
					try {
						WorkingTimeType wt = de.norvovex.pmkernel.WorkingTimeType.forName(v.stringValue());
						if(wt != null) adds.add(wt);
					} catch (Exception e) {}
				}
			}
		}
		return adds;
	}

	public boolean getUseAppliedForAbsencesInCapacity() {
		boolean use = false;
		if(document.hasValue("AppliedForAbsencesInCapacity")){
			use = document.booleanValue("AppliedForAbsencesInCapacity");
		}
		return use;
	}
	
	public boolean getEstimatedRemainingTimeInChart() {
		if(document.hasValue("EstimatedRemainingTimeInChart")) {
			return document.booleanValue("EstimatedRemainingTimeInChart");
		} else {
			return false;
		}
	}
	
	/**
	 * Defaults to "none" when the key is missing.
	 */
	public String getTimeDistributionToJobs() {
		if(document.hasValue("TimeDistributionToJobs")) {
			return document.stringValue("TimeDistributionToJobs");
		} else {
			return "none";
		}
	}
	
}
