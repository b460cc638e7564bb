package de.norvovex.workflow.workflows;

/**
 * Common constants for all workflow definitions
 */

public interface ProjectileWorkflowStandards {

	/**
	 * Names of workflow variables and fields shared by all workflow classes. The values are used
	 * as keys when persisting and unpersisting context variables, so changing one would stop
	 * values stored under the old name from being found.
	 */
	public static final String START_DATE_VAR = "startDate";
	
	public static final String END_DATE_VAR = "endDate";

	public static final String BEGIN_VAR = "begin";
	
	public static final String END_VAR = "end";
	
	public static final String ABSENCE_TYPE_VAR = "absenceType";

	public static final String ABSENCE_NUMBER_VAR = "absenceDays";
	
	public static final String HOLIDAYS_REMAINING = "remainingHoliday";
	
	public static final String EMPLOYEE_LINK_VAR = "employeeLink";

	public static final String CALLING_EMPLOYEE_VAR = "callingEmployeeLink";
	
	public static final String JOB_LINK_VAR = "jobLink";
	
	public static final String OFFICIAL_TRAVEL_LINK_VAR = "officialTravel";
	
	/**
	 * Key for the travel document link; TravelConfirmation uses it both as the field name and as
	 * the variable key.
	 */
	public static final String TRAVEL_LINK_VAR = "travel";
	
	public static final String DOCUMENT_LINK_VAR = "document";
	
	public static final String FOR_INV_LINE_LINK_VAR = "foreignInvoiceLine";
	
	public static final String TRAVEL_APPLICATIONLINK_VAR = "travelApplication";
	
	public static final String TRAVEL_APPLICATIONBEGIN_VAR = "travelApplicationBegin";
	
	public static final String TRAVEL_APPLICATIONEND_VAR = "travelApplicationEnd";

	public static final String PURPOSE_VAR = "Purpose";

	public static final String DESTINATION_VAR = "Destination";

	public static final String TRAVEL_RESOURCE_VAR = "TravelResource";
	
	public static final String TRAVEL_HEADER_VAR = "TravelHeader";

	/**
	 * Name of the gross travel amount field; TravelConfirmation also persists it as a workflow
	 * variable.
	 */
	public static final String TRAVEL_GROS_VAR = "travel gros amount";

	public static final String DOCUMENT_NET_VAR = "document net amount";
	
	public static final String PROJECT_LINK_VAR = "project";

	public static final String TOPPROJECT_LINK_VAR = "top project";

	public static final String TIME_ENTRY_LINK_VAR = "timeEntry";

	public static final String INVITER_LINK_VAR = "inviterLink";
	
	public static final String SOURCE_STATE = "sourceState";

	public static final String TARGET_STATE = "targetState";

	public static final String OFFER_LINK_VAR = "offer";

	public static final String INVOICE_LINK_VAR = "invoice";

	/**
	 * Same string as the related document field name in ConfirmationWorkflow; both must stay
	 * equal.
	 */
	public static final String CONFIRMATION_LINK_VAR = "confirmation";

	public static final String EXTRA_FIELD1 = "EF1";

	public static final String EXTRA_FIELD2 = "EF2";

	public static final String EXTRA_FIELD3 = "EF3";

	public static final String MANDATORY_LEAVE = "mandatory_leave";
	
	public static final String OVERTIME = "overtime";
	
	public static final String OVERTIME_SUM = "overtime sum";
	
	public static final String TRANSFER_TIME = "transfer time";
	
	public static final String PAYOUT_TIME = "payout time";
	
	public static final String FORFEIT_TIME = "forfeit time";
	
	public static final String TARGET_WORKING_TIME = "TargetWorkingTime";
	
	public static final String ACTUAL_WORKING_TIME = "ActualWorkingTime";
	
	public static final String ACTUAL_WORKING_TIME_FOR_CAPACITY = "ActualWorkingTimeForCapacity";

	public static final String CAPACITY = "Capacity";

	public static final String WORKSPLACE = "Worksplace";

	public static final String TYPE = "SupplementType";
	
	public static final String SUPPLEMENT_LINK = "Supplement";
	
	public static final String FLEX_TIME = "flex time";
	
	public static final String USE_SPECIAL_AGB = "UseSpecialAGB";
	
	public static final String CHANGE_SUBS = "ChangeSubs";
	
	public static final String CHANGE_PARENTS = "ChangeParents";
	
	public static final String STATE_ON_REJECTION = "StateOnRejection";
	
	public static final String DOCUMENT_COMMENT = "DocumentComment";
	
}
