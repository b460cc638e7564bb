package de.norvovex.project.printing;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.openoffice.OOFilters;

import java.text.DecimalFormat;

/**
 * Read-only view of printing configuration: grouping switches, bank and company data, German and
 * English text blocks, office output formats and template names, file patterns and item units,
 * each exposed through its own getter.
 */
public interface PrintingSettings {

   public boolean getPreGroupSubprojects();

   public boolean getShowGroupingLinkType();


public boolean getGroupEmployeesAndPrice();

   public String getTaxNumber();

   public String getVatIDNumber();

   public String getBankName();

   public String getBankCode();

   public String getBankAccount();

   public boolean getShowNetAmountInReport();

   public boolean getShowTopProjectLine();

   public boolean getSeparateCostPositions();

   public boolean getSeparateRebatePosition();

   public boolean getGroupProjectInTimeSheet();

   public boolean getDetailedTravelInReportTimeSheet();

   public boolean getShowOnlyJobDescription();

   public boolean getShowReceiptNumbersInTravelCost();

   public boolean getShowTravelNumberInTravelCost();

   public boolean getShowPageHeaderInReportTimeSheet();

   public boolean getTakeKHKField();

   /**
    * Precision used when printing time values; the unit it counts is not fixed by this interface.
    */
   public int getPrintingPrecisionTime();

   public boolean getPrintNegativeCancel();

/************************** text settings ***************************/

   public String getOpeningTextInvoice();

   public String getOpeningTextCancelInvoice();

   public String getClosingTextInvoice();

   public String getClosingTextCancelInvoice();

   public String getTopicInvoice();

   public String getTopicCancelInvoice();

   public String getSignCancelInvoice();

   public String getOpeningTextOffer();

   public String getOpeningTextCancelOffer();

   public String getClosingTextOffer();

   public String getClosingTextCancelOffer();

   public String getOpeningTextConfirmation();

   public String getOpeningTextCancelConfirmation();

   public String getClosingTextConfirmation();

   public String getClosingTextCancelConfirmation();

   public String getInvoiceFolder();

   public String getOfferFolder();

   public String getDescEffort();

   public String getChargingServicesEffort();

   public String getChargingServicesFix();

   public String getSpecialWorktimeYes();

   public String getSpecialWorktimeNo();

   public String getTravelTimeYes();

   public String getTravelTimeNo();

   public String getTravelCostPerDay();

   public String getTravelCostPerTravel();

   public String getTravelCostVehicle();

   public String getTravelCostFlight();

   public String getTravelCostTrain();

   public String getTravelCostTaxi();

   public String getTravelCostHotel();

   public String getTravelCostExpenses();

   public String getTravelCostNone();

   public String getLetterCover();

/************************** english settings *******************************/

   public String getDescEffortEngl();

   public String getChargingServicesEffortEngl();

   public String getChargingServicesFixEngl();

   public String getSpecialWorktimeYesEngl();

   public String getSpecialWorktimeNoEngl();

   public String getTravelTimeYesEngl();

   public String getTravelTimeNoEngl();

   public String getTravelCostPerDayEngl();

   public String getTravelCostPerTravelEngl();

   public String getTravelCostVehicleEngl();

   public String getTravelCostFlightEngl();

   public String getTravelCostTrainEngl();

   public String getTravelCostTaxiEngl();

   public String getTravelCostHotelEngl();

   public String getTravelCostExpensesEngl();

   public String getTravelCostNoneEngl();

   public String getLetterCoverEngl();

   /**
    * Host and port are returned as strings, so a caller that needs a numeric port must parse it
    * itself and handle text that is not a number.
    */
   public String getHost();

   public String getPort();

/*********************** open office settings ***********************/

   public OOFilters.Format getOutputFormat();

   public OOFilters.Format getOutputFormatInvoice();

   public OOFilters.Format getOutputFormatOffer();

   public OOFilters.Format getOutputFormatOrder();

   public OOFilters.Format getOutputFormatLetter();

   public OOFilters.Format getOutputFormatConfirmation();

   public OOFilters.Format getOutputFormatTravel();

   public OOFilters.Format getOutputFormatServiceReport();

   /**
    * Directory for the office templates; the template getters below return names that sit
    * alongside it.
    */
   public String getOOTemplateDir();

   public String getOOInvoiceTemplate();

   public String getOOInvoiceTemplateEmployee();

   /**
    * The _NoLogo, _CONS, _VERT and _Contract endings name variants of the same document template;
    * keep the pairs in step when a new variant is added.
    */
   public String getOOInvoiceTemplate_NoLogo();

   public String getOOInvoiceTemplateEmployee_NoLogo();

   public String getOODeliveryTemplate();

   public String getOOOfferTemplate();

   public String getOOOfferTemplate_NoLogo();

   public String getOOConfirmationTemplate();

   public String getOOContactLetterTemplate();

   public String getOOContactFaxTemplate();

   public String getOOEmployeeLetterTemplate();

   public String getOOCustomerLetterTemplate();

   public String getOOOrderTemplate();

   public String getOOCreditTemplate();
   public String getOOCreditHeaderTemplate();

   public String getOOReminderTemplate();

   public String getOOTravelCostTemplate();

   public String getOOTravelCostTemplateExt();

   public String getOOConfirmationSumTemplate();
   public String getOODeliveryNoteSumTemplate();

   public String getOOInvoiceClosingSumTemplate();

   public String getOOInvoiceClosingTemplate();

   public String getOOInvoiceSumTemplate();

   public String getOOOfferSumTemplate();

   public String getOOReceiptOfGoodsTemplate();

   public boolean getMealCostReductionSum();

   public boolean getEnableOpenOffice();

   public boolean getGroupingProjectHidePrice();

   public String getOOInvoiceTemplate_CONS();

   public String getOOInvoiceTemplate_VERT();

   public String getOOInvoiceTemplate_Contract();

   public String getOOInvoiceTemplate_Contract_CONS();

   public String getOOInvoiceTemplate_Contract_VERT();

   public String getOOInvoiceTemplate_Engl();

   public String getOOInvoiceTemplate_Engl_CONS();

   public String getOOInvoiceTemplate_Engl_VERT();

   public String getOOShortOfferTemplate();

   public String getOOShortOfferTemplate_CONS();

   public String getOOShortOfferTemplate_VERT();

   /**
    * Creates a DecimalFormat on each call. DecimalFormat is not thread safe, so a caller that
    * shares one instance across threads must synchronise on it.
    */
   public DecimalFormat createDecimalFormat();

   public boolean getCountAllowancesSeparately();

   public String getFilePatternInvoice();

   public String getFilePatternOffer();

   public String getFilePatternOrder();

   public String getFilePatternConfirmation();

   public String getFilePatternCreditHeader();

   /**
    * Boxed Double, so a caller must be ready for null before unboxing it.
    */
   public Double getSmallestPossibleRoundingAmount();

   public String getOOInvoiceTemplate3();

   public String getOOInvoiceTemplate2();

   public String getOOInvoiceTemplateEng();

   public String getOOInvoiceTemplateSpain();

   public String getOOCreditTemplate3();

   public String getOOCreditTemplate2();

   public String getOOCreditTemplateSpain();

   public String getOOCreditTemplateEng();

   public boolean getUseReatechLayoutForReportTimeSheet();

   public String getOOCreditNoteTemplate();

   public  boolean getPrintOccupationDescription();

   public boolean getConsiderSurchProjManagementInOffer();

   public boolean getAdditionalSortingForInvoiceLines();

   /**
    * Unit values per kind of billed item, returned as document Values rather than plain strings.
    */
   public Value getUnitJob();
   public Value getUnitReceipt();
   public Value getUnitDrive();
   public Value getUnitTravel();

   public Value getUnitItemSheet();
   public Value getUnitForeignInvoiceLine();

   public Value getUnitDirectCost();
   public Value getUnitBudget();
   public Value getUnitResourceUsage();

   public Value getUnitItem();
   public Value getUnitResource();
   public Value getUnitProject();
   public Value getUnitAnticipatedInvoice();
   public Value getUnitReceiptOfGoodsLine();
   public Value getUnitPaymentPlan();


   public String getReportTimeSheetDisplay();

   public String getReportSelectionTimeSheet();

   public String getPresetOOInvoiceTemplate();

   /**
    * Number of blank lines placed at the top of the report time sheet; negative values are not
    * ruled out by this interface.
    */
   public int getReportTimeSheetEmptyLinesFromTop();

   public boolean getExtendedGroupingProcessEmployee();

   public boolean getPrintProjectReportDialogWithOO();

   public String getOOServiceReportTemplate();

   public boolean getVersion2183();

   public String getDownloadPathAutoInvoice();


   /**
    * The Global getters give company letterhead data, apart from the older bank getters near the
    * top of this interface.
    */
   public String getGlobalFirmLogo();

   public String getGlobalFirmName();



   public String getGlobalAddressStreet();

   public String getGlobalAddressZIP();
   public String getGlobalAddressCity();

   public String getGlobalAddressCountry();

   public String getGlobalPhone();
   public String getGlobalFax();


   public String getGlobalWWW();


   public String getGlobalLegalForm();
   public String getGlobalOffice();

   public String getGlobalCompanyNo();
   public String getGlobalCourt();

   public String getGlobalDUNS();



   public String getGlobalBank();
   public String getGlobalBankAccount();

   public String getGlobalBankCode();
   public String getGlobalBankIBAN();


public String getGlobalBankSWIFT();
   public String getGlobalVATID();


   public String getGlobalTalkWhen();


   public String getGlobalTalkWhere();


   public String getGlobalWOObligation();

public DocumentLink getCurrencyCZ();


}
