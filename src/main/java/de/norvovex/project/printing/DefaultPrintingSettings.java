package de.norvovex.project.printing;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.openoffice.OOFilters;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Default implementation of the PrintingSettings.
 */
public class DefaultPrintingSettings implements PrintingSettings {

    /**
     * Initialises all fields from their declared defaults first, then overlays the document
     * through reload. A null document leaves every default in place.
     */
    public DefaultPrintingSettings(Document settings) {
        reload(settings);
    }

    /**
     * Fields declared with initialisers give the value seen when a key is absent. Fields declared
     * without one read as false, 0 or null.
     */
    private boolean preGroupSubprojects = false;

    public boolean getPreGroupSubprojects() {
        return preGroupSubprojects;
    }

    private void setPreGroupSubprojects(boolean preGroupSubprojects) {
        this.preGroupSubprojects = preGroupSubprojects;
    }

    private boolean showGroupingLinkType = false;

    public boolean getShowGroupingLinkType() {
        return showGroupingLinkType;
    }

    private void setShowGroupingLinkType(boolean showGroupingLinkType) {
        this.showGroupingLinkType = showGroupingLinkType;
    }

    private String taxNumber = "";

    public String getTaxNumber() {
        return taxNumber;
    }

    private void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    private String vatIDNumber = "";
    private String bankName;
    private String bankCode;
    private String bankAccount;

    public String getVatIDNumber() {
        return vatIDNumber;
    }

    private void setVatIDNumber(String vatIDNumber) {
        this.vatIDNumber = vatIDNumber;
    }

    public String getBankName() {
        return bankName;
    }

    private void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    private void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    private void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    private boolean showNetAmountInReport = true;

    public boolean getShowNetAmountInReport() {
        return showNetAmountInReport;
    }

    private void setShowNetAmountInReport(boolean showNetAmountInReport) {
        this.showNetAmountInReport = showNetAmountInReport;
    }

    private boolean showTopProjectLine = false;
    private boolean separateCostPositions;

    public boolean getShowTopProjectLine() {
        return showTopProjectLine;
    }

    private void setShowTopProjectLine(boolean showTopProjectLine) {
        this.showTopProjectLine = showTopProjectLine;
    }

    public boolean getSeparateCostPositions() {
        return separateCostPositions;
    }

    private void setSeparateCostPositions(boolean separateCostPositions) {
        this.separateCostPositions = separateCostPositions;
    }

    private boolean separateRebatePosition = false;

    @Override
    public boolean getSeparateRebatePosition() {
        return separateRebatePosition;
    }

    public void setSeparateRebatePosition(boolean separateRebatePosition) {
        this.separateRebatePosition = separateRebatePosition;
    }

    private boolean groupProjectInTimeSheet = false;

    public boolean getGroupProjectInTimeSheet() {
        return groupProjectInTimeSheet;
    }

    private void setGroupProjectInTimeSheet(boolean groupProjectInTimeSheet) {
        this.groupProjectInTimeSheet = groupProjectInTimeSheet;
    }

    private boolean detailedTravelInReportTimeSheet = false;
    private boolean showOnlyJobDescription;
    private boolean showTravelCostReceiptNumbers;
    private boolean showTravelCostTravelNumber;

    private boolean showPageHeaderInReportTimeSheet;

    public boolean getDetailedTravelInReportTimeSheet() {
        return detailedTravelInReportTimeSheet;
    }

    public void setDetailedTravelInReportTimeSheet(boolean detailedTravelInReportTimeSheet) {
        this.detailedTravelInReportTimeSheet = detailedTravelInReportTimeSheet;
    }

    public boolean getShowOnlyJobDescription() {
        return showOnlyJobDescription;
    }

    private void setShowOnlyJobDescription(boolean showOnlyJobDescription) {
        this.showOnlyJobDescription = showOnlyJobDescription;
    }

    public boolean getShowReceiptNumbersInTravelCost() {
        return showTravelCostReceiptNumbers;
    }

    private void setShowTravelCostReceiptNumbers(boolean showTravelCostReceiptNumbers) {
        this.showTravelCostReceiptNumbers = showTravelCostReceiptNumbers;
    }

    public boolean getShowTravelNumberInTravelCost() {
        return showTravelCostTravelNumber;
    }

    private void setShowTravelCostTravelNumber(boolean showTravelCostTravelNumber) {
        this.showTravelCostTravelNumber = showTravelCostTravelNumber;
    }

    public boolean getShowPageHeaderInReportTimeSheet() {
        return showPageHeaderInReportTimeSheet;
    }

    private void setShowPageHeaderInReportTimeSheet(boolean showPageHeaderInReportTimeSheet) {
        this.showPageHeaderInReportTimeSheet = showPageHeaderInReportTimeSheet;
    }

    private boolean takeKHKField = false;

    public boolean getTakeKHKField() {
        return takeKHKField;
    }

    private void setTakeKHKField(boolean takeKHKField) {
        this.takeKHKField = takeKHKField;
    }

    /**
     * The default precision of 2 is kept unless a non-null PrintingPrecisionTime is loaded.
     */
    private int printingPrecisionTime = 2;
    private boolean groupEmployeesAndPrice;
    public int getPrintingPrecisionTime() {
        return printingPrecisionTime;
    }

    private void setPrintingPrecisionTime(int printingPrecisionTime) {
        this.printingPrecisionTime = printingPrecisionTime;
    }

    public boolean getGroupEmployeesAndPrice() {
        return groupEmployeesAndPrice;
    }

    private void setGroupEmployeesAndPrice(boolean groupEmployeesAndPrice) {
        this.groupEmployeesAndPrice = groupEmployeesAndPrice;
    }

    private boolean printNegativeCancel = false;
    public boolean getPrintNegativeCancel() {
        return printNegativeCancel;
    }

    private void setPrintNegativeCancel(boolean printNegativeCancel) {
        this.printNegativeCancel = printNegativeCancel;
    }

    private String openingTextInvoice = "";

    public String getOpeningTextInvoice() {
        return openingTextInvoice;
    }

    private void setOpeningTextInvoice(String openingTextInvoice) {
        this.openingTextInvoice = openingTextInvoice;
    }

    private String openingTextCancelInvoice = "";

    public String getOpeningTextCancelInvoice() {
        return openingTextCancelInvoice;
    }

    private void setOpeningTextCancelInvoice(String openingTextCancelInvoice) {
        this.openingTextCancelInvoice = openingTextCancelInvoice;
    }

    private String closingTextInvoice = "";

    public String getClosingTextInvoice() {
        return closingTextInvoice;
    }

    private void setClosingTextInvoice(String closingTextInvoice) {
        this.closingTextInvoice = closingTextInvoice;
    }

    private String closingTextCancelInvoice = "";

    private String topicInvoice;
    private String topicCancelInvoice;
    private String signCancelInvoice;

    public String getClosingTextCancelInvoice() {
        return closingTextCancelInvoice;
    }

    private void setClosingTextCancelInvoice(String closingTextCancelInvoice) {
        this.closingTextCancelInvoice = closingTextCancelInvoice;
    }

    public String getTopicInvoice() {
        return topicInvoice;
    }

    private void setTopicInvoice(String topicInvoice) {
        this.topicInvoice = topicInvoice;
    }

    public String getTopicCancelInvoice() {
        return topicCancelInvoice;
    }

    private void setTopicCancelInvoice(String topicCancelInvoice) {
        this.topicCancelInvoice = topicCancelInvoice;
    }

    public String getSignCancelInvoice() {
        return signCancelInvoice;
    }

    private void setSignCancelInvoice(String signCancelInvoice) {
        this.signCancelInvoice = signCancelInvoice;
    }

    private String openingTextOffer = "";

    public String getOpeningTextOffer() {
        return openingTextOffer;
    }

    private void setOpeningTextOffer(String openingTextOffer) {
        this.openingTextOffer = openingTextOffer;
    }

    private String openingTextCancelOffer = "";

    public String getOpeningTextCancelOffer() {
        return openingTextCancelOffer;
    }

    private void setOpeningTextCancelOffer(String openingTextCancelOffer) {
        this.openingTextCancelOffer = openingTextCancelOffer;
    }

    private String closingTextOffer = "";

    public String getClosingTextOffer() {
        return closingTextOffer;
    }

    private void setClosingTextOffer(String closingTextOffer) {
        this.closingTextOffer = closingTextOffer;
    }

    private String closingTextCancelOffer = "";

    public String getClosingTextCancelOffer() {
        return closingTextCancelOffer;
    }

    private void setClosingTextCancelOffer(String closingTextCancelOffer) {
        this.closingTextCancelOffer = closingTextCancelOffer;
    }

    private String openingTextConfirmation = "";

    public String getOpeningTextConfirmation() {
        return openingTextConfirmation;
    }

    private void setOpeningTextConfirmation(String openingTextConfirmation) {
        this.openingTextConfirmation = openingTextConfirmation;
    }

    private String openingTextCancelConfirmation = "";

    public String getOpeningTextCancelConfirmation() {
        return openingTextCancelConfirmation;
    }

    private void setOpeningTextCancelConfirmation(String openingTextCancelConfirmation) {
        this.openingTextCancelConfirmation = openingTextCancelConfirmation;
    }

    private String closingTextConfirmation = "";

    public String getClosingTextConfirmation() {
        return closingTextConfirmation;
    }

    private void setClosingTextConfirmation(String closingTextConfirmation) {
        this.closingTextConfirmation = closingTextConfirmation;
    }

    private String closingTextCancelConfirmation = "";

    public String getClosingTextCancelConfirmation() {
        return closingTextCancelConfirmation;
    }

    private void setClosingTextCancelConfirmation(String closingTextCancelConfirmation) {
        this.closingTextCancelConfirmation = closingTextCancelConfirmation;
    }

    private String invoiceFolder = "";

    public String getInvoiceFolder() {
        return invoiceFolder;
    }

    private void setInvoiceFolder(String invoiceFolder) {
        this.invoiceFolder = invoiceFolder;
    }

    private String offerFolder = "";

    public String getOfferFolder() {
        return offerFolder;
    }

    private void setOfferFolder(String offerFolder) {
        this.offerFolder = offerFolder;
    }

    private String descEffort = "";
    private String chargingServicesEffort = "";
    private String chargingServicesFix = "";
    private String specialWorktimeYes = "";
    private String specialWorktimeNo = "";
    private String travelTimeYes = "";
    private String travelTimeNo = "";
    private String travelCostPerDay = "";
    private String travelCostPerTravel = "";
    private String travelCostVehicle = "";
    private String travelCostFlight = "";
    private String travelCostTrain = "";
    private String travelCostTaxi = "";
    private String travelCostHotel = "";
    private String travelCostExpenses = "";
    private String travelCostNone = "";
    private String letterCover = "";

    public String getDescEffort() {
        return descEffort;
    }

    public String getChargingServicesEffort() {
        return chargingServicesEffort;
    }

    public String getChargingServicesFix() {
        return chargingServicesFix;
    }

    public String getSpecialWorktimeYes() {
        return specialWorktimeYes;
    }

    public String getSpecialWorktimeNo() {
        return specialWorktimeNo;
    }

    public String getTravelTimeYes() {
        return travelTimeYes;
    }

    public String getTravelTimeNo() {
        return travelTimeNo;
    }

    public String getTravelCostPerDay() {
        return travelCostPerDay;
    }

    public String getTravelCostPerTravel() {
        return travelCostPerTravel;
    }

    public String getTravelCostVehicle() {
        return travelCostVehicle;
    }

    public String getTravelCostFlight() {
        return travelCostFlight;
    }

    public String getTravelCostTrain() {
        return travelCostTrain;
    }

    public String getTravelCostTaxi() {
        return travelCostTaxi;
    }

    public String getTravelCostHotel() {
        return travelCostHotel;
    }

    public String getTravelCostExpenses() {
        return travelCostExpenses;
    }

    public String getTravelCostNone() {
        return travelCostNone;
    }

    public String getLetterCover() {
        return letterCover;
    }

    private void setDescEffort(String descEffort) {
        this.descEffort = descEffort;
    }

    private void setChargingServicesEffort(String chargingServicesEffort) {
        this.chargingServicesEffort = chargingServicesEffort;
    }

    private void setChargingServicesFix(String chargingServicesFix) {
        this.chargingServicesFix = chargingServicesFix;
    }

    private void setSpecialWorktimeYes(String chargingServicesFix) {
        this.specialWorktimeYes = chargingServicesFix;
    }

    private void setSpecialWorktimeNo(String specialWorktimeNo) {
        this.specialWorktimeNo = specialWorktimeNo;
    }

    private void setTravelTimeYes(String travelTimeYes) {
        this.travelTimeYes = travelTimeYes;
    }

    private void setTravelTimeNo(String travelTimeNo) {
        this.travelTimeNo = travelTimeNo;
    }

    private void setTravelCostPerDay(String travelCostPerDay) {
        this.travelCostPerDay = travelCostPerDay;
    }

    private void setTravelCostPerTravel(String travelCostPerTravel) {
        this.travelCostPerTravel = travelCostPerTravel;
    }

    private void setTravelCostVehicle(String travelCostVehicle) {
        this.travelCostVehicle = travelCostVehicle;
    }

    private void setTravelCostFlight(String travelCostFlight) {
        this.travelCostFlight = travelCostFlight;
    }

    private void setTravelCostTrain(String travelCostTrain) {
        this.travelCostTrain = travelCostTrain;
    }

    private void setTravelCostTaxi(String travelCostTaxi) {
        this.travelCostTaxi = travelCostTaxi;
    }

    private void setTravelCostHotel(String travelCostHotel) {
        this.travelCostHotel = travelCostHotel;
    }

    private void setTravelCostExpenses(String travelCostExpenses) {
        this.travelCostExpenses = travelCostExpenses;
    }

    private void setTravelCostNone(String travelCostNone) {
        this.travelCostNone = travelCostNone;
    }

    private void setLetterCover(String letterCover) {
        this.letterCover = letterCover;
    }

    private String descEffortEngl = "";
    private String chargingServicesEffortEngl = "";
    private String chargingServicesFixEngl = "";
    private String specialWorktimeYesEngl = "";
    private String specialWorktimeNoEngl = "";
    private String travelTimeYesEngl = "";
    private String travelTimeNoEngl = "";
    private String travelCostPerDayEngl = "";
    private String travelCostPerTravelEngl = "";
    private String travelCostVehicleEngl = "";
    private String travelCostFlightEngl = "";
    private String travelCostTrainEngl = "";
    private String travelCostTaxiEngl = "";
    private String travelCostHotelEngl = "";
    private String travelCostExpensesEngl = "";
    private String travelCostNoneEngl = "";
    private String letterCoverEngl = "";
    private String host;
    private String port;
    private String ooTemplateDir;

    public String getDescEffortEngl() {
        return descEffortEngl;
    }

    public String getChargingServicesEffortEngl() {
        return chargingServicesEffortEngl;
    }

    public String getChargingServicesFixEngl() {
        return chargingServicesFixEngl;
    }

    public String getSpecialWorktimeYesEngl() {
        return specialWorktimeYesEngl;
    }

    public String getSpecialWorktimeNoEngl() {
        return specialWorktimeNoEngl;
    }

    public String getTravelTimeYesEngl() {
        return travelTimeYesEngl;
    }

    public String getTravelTimeNoEngl() {
        return travelTimeNoEngl;
    }

    public String getTravelCostPerDayEngl() {
        return travelCostPerDayEngl;
    }

    public String getTravelCostPerTravelEngl() {
        return travelCostPerTravelEngl;
    }

    public String getTravelCostVehicleEngl() {
        return travelCostVehicleEngl;
    }

    public String getTravelCostFlightEngl() {
        return travelCostFlightEngl;
    }

    public String getTravelCostTrainEngl() {
        return travelCostTrainEngl;
    }

    public String getTravelCostTaxiEngl() {
        return travelCostTaxiEngl;
    }

    public String getTravelCostHotelEngl() {
        return travelCostHotelEngl;
    }

    public String getTravelCostExpensesEngl() {
        return travelCostExpensesEngl;
    }

    public String getTravelCostNoneEngl() {
        return travelCostNoneEngl;
    }

    public String getLetterCoverEngl() {
        return letterCoverEngl;
    }

    private void setDescEffortEngl(String descEffortEngl) {
        this.descEffortEngl = descEffortEngl;
    }

    private void setChargingServicesEffortEngl(String chargingServicesEffortEngl) {
        this.chargingServicesEffortEngl = chargingServicesEffortEngl;
    }

    private void setChargingServicesFixEngl(String chargingServicesFixEngl) {
        this.chargingServicesFixEngl = chargingServicesFixEngl;
    }

    private void setSpecialWorktimeYesEngl(String chargingServicesFixEngl) {
        this.specialWorktimeYesEngl = chargingServicesFixEngl;
    }

    private void setSpecialWorktimeNoEngl(String specialWorktimeNoEngl) {
        this.specialWorktimeNoEngl = specialWorktimeNoEngl;
    }

    private void setTravelTimeYesEngl(String travelTimeYesEngl) {
        this.travelTimeYesEngl = travelTimeYesEngl;
    }

    private void setTravelTimeNoEngl(String travelTimeNoEngl) {
        this.travelTimeNoEngl = travelTimeNoEngl;
    }

    private void setTravelCostPerDayEngl(String travelCostPerDayEngl) {
        this.travelCostPerDayEngl = travelCostPerDayEngl;
    }

    private void setTravelCostPerTravelEngl(String travelCostPerTravelEngl) {
        this.travelCostPerTravelEngl = travelCostPerTravelEngl;
    }

    private void setTravelCostVehicleEngl(String travelCostVehicleEngl) {
        this.travelCostVehicleEngl = travelCostVehicleEngl;
    }

    private void setTravelCostFlightEngl(String travelCostFlightEngl) {
        this.travelCostFlightEngl = travelCostFlightEngl;
    }

    private void setTravelCostTrainEngl(String travelCostTrainEngl) {
        this.travelCostTrainEngl = travelCostTrainEngl;
    }

    private void setTravelCostTaxiEngl(String travelCostTaxiEngl) {
        this.travelCostTaxiEngl = travelCostTaxiEngl;
    }

    private void setTravelCostHotelEngl(String travelCostHotelEngl) {
        this.travelCostHotelEngl = travelCostHotelEngl;
    }

    private void setTravelCostExpensesEngl(String travelCostExpensesEngl) {
        this.travelCostExpensesEngl = travelCostExpensesEngl;
    }

    private void setTravelCostNoneEngl(String travelCostNoneEngl) {
        this.travelCostNoneEngl = travelCostNoneEngl;
    }

    private void setLetterCoverEngl(String letterCoverEngl) {
        this.letterCoverEngl = letterCoverEngl;
    }

    public String getHost() {
        return host;
    }

    private void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    private void setPort(String port) {
        this.port = port;
    }

    public String getOOTemplateDir() {
        return ooTemplateDir;
    }

    private void setOOTemplateDir(String ooTemplateDir) {
        this.ooTemplateDir = ooTemplateDir;
    }

    /**
     * RTF is the default general format. The specific formats below remain null unless configured.
     */
    private OOFilters.Format outputFormat = OOFilters.Format.RTF;
    private OOFilters.Format outputFormatInvoice = null;
    private OOFilters.Format outputFormatOffer = null;
    private OOFilters.Format outputFormatOrder = null;
    private OOFilters.Format outputFormatLetter = null;
    private OOFilters.Format outputFormatConfirmation = null;
    private OOFilters.Format outputFormatTravel = null;
    private OOFilters.Format outputFormatServiceReport = null;
    private String ooInvoiceTemplate;
    private String ooInvoiceTemplate2;
    private String ooInvoiceTemplate3;
    private String ooInvoiceTemplateEng;
    private String ooInvoiceTemplateSpain;
    private String ooCreditTemplate2;
    private String ooCreditTemplate3;
    private String ooCreditTemplateEng;
    private String ooCreditTemplateSpain;
    private String ooOrderTemplate;
    private String ooReminderTemplate;
    private String ooCreditTemplate;
    private String ooCreditHeaderTemplate;
    private String ooTravelCostTemplate;
    private String ooTravelCostTemplateExt;
    private String ooInvoiceTemplateEmployee;
    private String ooInvoiceTemplateEmployee_NoLogo;
    private String ooInvoiceTemplate_NoLogo;
    private String ooDeliveryTemplate;
    private String ooOfferTemplate;
    private String ooOfferTemplate_NoLogo;
    private String ooReceiptOfGoodsTemplate;
    private String ooConfirmationTemplate;
    private String ooContactLetterTemplate;
    private String ooContactFaxTemplate;
    private String ooEmployeeLetterTemplate;
    private String ooCustomerLetterTemplate;
    private String ooConfirmationSumTemplate;
    private String ooDeliveryNoteSumTemplate;
    private String ooInvoiceClosingSumTemplate;
    private String ooInvoiceClosingTemplate;
    private String ooInvoiceSumTemplate;
    private String ooOfferSumTemplate;
    private boolean mealCostReductionSum;

    public OOFilters.Format getOutputFormat() {
        return outputFormat;
    }

    public OOFilters.Format getOutputFormatInvoice() {
        return outputFormatInvoice;
    }

    public OOFilters.Format getOutputFormatOffer() {
        return outputFormatOffer;
    }

    public OOFilters.Format getOutputFormatOrder() {
        return outputFormatOrder;
    }

    public OOFilters.Format getOutputFormatLetter() {
        return outputFormatLetter;
    }

    public OOFilters.Format getOutputFormatConfirmation() {
        return outputFormatConfirmation;
    }

    public OOFilters.Format getOutputFormatTravel() {
        return outputFormatTravel;
    }

    public OOFilters.Format getOutputFormatServiceReport() {
        return outputFormatServiceReport;
    }

    private void setOutputFormat(OOFilters.Format outputFormat) {
        this.outputFormat = outputFormat;
    }

    private void setOutputFormatInvoice(OOFilters.Format outputFormatInvoice) {
        this.outputFormatInvoice = outputFormatInvoice;
    }

    private void setOutputFormatOffer(OOFilters.Format outputFormatOffer) {
        this.outputFormatOffer = outputFormatOffer;
    }

    private void setOutputFormatOrder(OOFilters.Format outputFormatOrder) {
        this.outputFormatOrder = outputFormatOrder;
    }

    private void setOutputFormatLetter(OOFilters.Format outputFormatLetter) {
        this.outputFormatLetter = outputFormatLetter;
    }

    private void setOutputFormatConfirmation(OOFilters.Format outputFormatConfirmation) {
        this.outputFormatConfirmation = outputFormatConfirmation;
    }

    private void setOutputFormatTravel(OOFilters.Format outputFormatTravel) {
        this.outputFormatTravel = outputFormatTravel;
    }

    private void setOutputFormatServiceReport(OOFilters.Format outputFormatServiceReport) {
        this.outputFormatServiceReport = outputFormatServiceReport;
    }

    public String getOOInvoiceTemplate() {
        return ooInvoiceTemplate;
    }

    private void setOOInvoiceTemplate(String ooInvoiceTemplate) {
        this.ooInvoiceTemplate = ooInvoiceTemplate;
    }

    public String getOOInvoiceTemplate2() {
        return ooInvoiceTemplate2;
    }

    private void setOOInvoiceTemplate2(String ooInvoiceTemplate2) {
        this.ooInvoiceTemplate2 = ooInvoiceTemplate2;
    }

    public String getOOInvoiceTemplate3() {
        return ooInvoiceTemplate3;
    }

    private void setOOInvoiceTemplate3(String ooInvoiceTemplate3) {
        this.ooInvoiceTemplate3 = ooInvoiceTemplate3;
    }

    public String getOOInvoiceTemplateEng() {
        return ooInvoiceTemplateEng;
    }

    private void setOOInvoiceTemplateEng(String ooInvoiceTemplateEng) {
        this.ooInvoiceTemplateEng = ooInvoiceTemplateEng;
    }

    public String getOOInvoiceTemplateSpain() {
        return ooInvoiceTemplateSpain;
    }

    private void setOOInvoiceTemplateSpain(String ooInvoiceTemplateSpain) {
        this.ooInvoiceTemplateSpain = ooInvoiceTemplateSpain;
    }

    public String getOOCreditTemplate2() {
        return ooCreditTemplate2;
    }

    private void setOOCreditTemplate2(String ooCreditTemplate2) {
        this.ooCreditTemplate2 = ooCreditTemplate2;
    }

    public String getOOCreditTemplate3() {
        return ooCreditTemplate3;
    }

    private void setOOCreditTemplate3(String ooCreditTemplate3) {
        this.ooCreditTemplate3 = ooCreditTemplate3;
    }

    public String getOOCreditTemplateEng() {
        return ooCreditTemplateEng;
    }

    private void setOOCreditTemplateEng(String ooCreditTemplateEng) {
        this.ooCreditTemplateEng = ooCreditTemplateEng;
    }

    public String getOOCreditTemplateSpain() {
        return ooCreditTemplateSpain;
    }

    private void setOOCreditTemplateSpain(String ooCreditTemplateSpain) {
        this.ooCreditTemplateSpain = ooCreditTemplateSpain;
    }

    public String getOOOrderTemplate() {
        return ooOrderTemplate;
    }

    private void setOOOrderTemplate(String ooOrderTemplate) {
        this.ooOrderTemplate = ooOrderTemplate;
    }

    public String getOOReminderTemplate() {
        return ooReminderTemplate;
    }

    private void setOOReminderTemplate(String ooReminderTemplate) {
        this.ooReminderTemplate = ooReminderTemplate;
    }

    public String getOOCreditTemplate() {
        return ooCreditTemplate;
    }

    private void setOOCreditTemplate(String ooCreditTemplate) {
        this.ooCreditTemplate = ooCreditTemplate;
    }

    public String getOOCreditHeaderTemplate() {
        return ooCreditHeaderTemplate;
    }

    private void setOOCreditHeaderTemplate(String ooCreditHeaderTemplate) {
        this.ooCreditHeaderTemplate = ooCreditHeaderTemplate;
    }

    public String getOOTravelCostTemplate() {
        return ooTravelCostTemplate;
    }

    private void setOOTravelCostTemplate(String ooTravelCostTemplate) {
        this.ooTravelCostTemplate = ooTravelCostTemplate;
    }

    public String getOOTravelCostTemplateExt() {
        return ooTravelCostTemplateExt;
    }

    private void setOOTravelCostTemplateExt(String ooTravelCostTemplateExt) {
        this.ooTravelCostTemplateExt = ooTravelCostTemplateExt;
    }

    public String getOOInvoiceTemplateEmployee() {
        return ooInvoiceTemplateEmployee;
    }

    private void setOOInvoiceTemplateEmployee(String ooInvoiceTemplateEmployee) {
        this.ooInvoiceTemplateEmployee = ooInvoiceTemplateEmployee;
    }

    public String getOOInvoiceTemplateEmployee_NoLogo() {
        return ooInvoiceTemplateEmployee_NoLogo;
    }

    private void setOOInvoiceTemplateEmployee_NoLogo(String ooInvoiceTemplateEmployee_NoLogo) {
        this.ooInvoiceTemplateEmployee_NoLogo = ooInvoiceTemplateEmployee_NoLogo;
    }

    public String getOOInvoiceTemplate_NoLogo() {
        return ooInvoiceTemplate_NoLogo;
    }

    private void setOOInvoiceTemplate_NoLogo(String ooInvoiceTemplate_NoLogo) {
        this.ooInvoiceTemplate_NoLogo = ooInvoiceTemplate_NoLogo;
    }

    public String getOODeliveryTemplate() {
        return ooDeliveryTemplate;
    }

    private void setOODeliveryTemplate(String ooDeliveryTemplate) {
        this.ooDeliveryTemplate = ooDeliveryTemplate;
    }

    public String getOOOfferTemplate() {
        return ooOfferTemplate;
    }

    private void setOOOfferTemplate(String ooOfferTemplate) {
        this.ooOfferTemplate = ooOfferTemplate;
    }

    public String getOOOfferTemplate_NoLogo() {
        return ooOfferTemplate_NoLogo;
    }

    private void setOOOfferTemplate_NoLogo(String ooOfferTemplate_NoLogo) {
        this.ooOfferTemplate_NoLogo = ooOfferTemplate_NoLogo;
    }

    public String getOOReceiptOfGoodsTemplate() {
        return ooReceiptOfGoodsTemplate;
    }

    private void setOOReceiptOfGoodsTemplate(String ooReceiptOfGoodsTemplate) {
        this.ooReceiptOfGoodsTemplate = ooReceiptOfGoodsTemplate;
    }

    public String getOOConfirmationTemplate() {
        return ooConfirmationTemplate;
    }

    private void setOOConfirmationTemplate(String ooConfirmationTemplate) {
        this.ooConfirmationTemplate = ooConfirmationTemplate;
    }

    public String getOOContactLetterTemplate() {
        return ooContactLetterTemplate;
    }

    private void setOOContactLetterTemplate(String ooLetterTemplate) {
        this.ooContactLetterTemplate = ooLetterTemplate;
    }

    public String getOOContactFaxTemplate() {
        return ooContactFaxTemplate;
    }

    private void setOOContactFaxTemplate(String ooFaxTemplate) {
        this.ooContactFaxTemplate = ooFaxTemplate;
    }

    public String getOOEmployeeLetterTemplate() {
        return ooEmployeeLetterTemplate;
    }

    private void setOOEmployeeLetterTemplate(String ooLetterTemplate) {
        this.ooEmployeeLetterTemplate = ooLetterTemplate;
    }

    public String getOOCustomerLetterTemplate() {
        return ooCustomerLetterTemplate;
    }

    private void setOOCustomerLetterTemplate(String ooLetterTemplate) {
        this.ooCustomerLetterTemplate = ooLetterTemplate;
    }

    public String getOOConfirmationSumTemplate() {
        return ooConfirmationSumTemplate;
    }

    private void setOOConfirmationSumTemplate(String ooConfirmationSumTemplate) {
        this.ooConfirmationSumTemplate = ooConfirmationSumTemplate;
    }

    public String getOODeliveryNoteSumTemplate() {
        return ooDeliveryNoteSumTemplate;
    }

    private void setOODeliveryNoteSumTemplate(String ooDeliveryNoteSumTemplate) {
        this.ooDeliveryNoteSumTemplate = ooDeliveryNoteSumTemplate;
    }

    public String getOOInvoiceClosingSumTemplate() {
        return ooInvoiceClosingSumTemplate;
    }

    private void setOOInvoiceClosingSumTemplate(String ooInvoiceClosingSumTemplate) {
        this.ooInvoiceClosingSumTemplate = ooInvoiceClosingSumTemplate;
    }

    public String getOOInvoiceClosingTemplate() {
        return ooInvoiceClosingTemplate;
    }

    private void setOOInvoiceClosingTemplate(String ooInvoiceClosingTemplate) {
        this.ooInvoiceClosingTemplate = ooInvoiceClosingTemplate;
    }

    public String getOOInvoiceSumTemplate() {
        return ooInvoiceSumTemplate;
    }

    private void setOOInvoiceSumTemplate(String ooInvoiceSumTemplate) {
        this.ooInvoiceSumTemplate = ooInvoiceSumTemplate;
    }

    public String getOOOfferSumTemplate() {
        return ooOfferSumTemplate;
    }

    private void setOOOfferSumTemplate(String ooOfferSumTemplate) {
        this.ooOfferSumTemplate = ooOfferSumTemplate;
    }

    public boolean getMealCostReductionSum() {
        return mealCostReductionSum;
    }

    private void setMealCostReductionSum(boolean mealCostReductionSum) {
        this.mealCostReductionSum = mealCostReductionSum;
    }
    private boolean groupingProjectHidePrice = false;
    private String ooInvoiceTemplate_CONS;
    private String ooInvoiceTemplate_VERT;
    private String ooInvoiceTemplate_Contract;
    private String ooInvoiceTemplate_Contract_CONS;
    private String ooInvoiceTemplate_Contract_VERT;
    private String ooInvoiceTemplate_Engl;
    private String ooInvoiceTemplate_Engl_CONS;
    private String ooInvoiceTemplate_Engl_VERT;
    private String ooShortOfferTemplate;
    private String ooShortOfferTemplate_CONS;
    private String ooShortOfferTemplate_VERT;

    public boolean getGroupingProjectHidePrice() { return groupingProjectHidePrice; }
    private void setGroupingProjectHidePrice(boolean groupingProjectHidePrice) { this.groupingProjectHidePrice = groupingProjectHidePrice; }

    public String getOOInvoiceTemplate_CONS() {
        return ooInvoiceTemplate_CONS;
    }
    public String getOOInvoiceTemplate_VERT() {
        return ooInvoiceTemplate_VERT;
    }
    public String getOOInvoiceTemplate_Contract() {
        return ooInvoiceTemplate_Contract;
    }
    public String getOOInvoiceTemplate_Contract_CONS() {
        return ooInvoiceTemplate_Contract_CONS;
    }
    public String getOOInvoiceTemplate_Contract_VERT() {
        return ooInvoiceTemplate_Contract_VERT;
    }
    public String getOOInvoiceTemplate_Engl() {
        return ooInvoiceTemplate_Engl;
    }
    public String getOOInvoiceTemplate_Engl_CONS() {
        return ooInvoiceTemplate_Engl_CONS;
    }
    public String getOOInvoiceTemplate_Engl_VERT() {
        return ooInvoiceTemplate_Engl_VERT;
    }
    public String getOOShortOfferTemplate() {
        return ooShortOfferTemplate;
    }
    public String getOOShortOfferTemplate_CONS() {
        return ooShortOfferTemplate_CONS;
    }
    public String getOOShortOfferTemplate_VERT() {
        return ooShortOfferTemplate_VERT;
    }
    private void setOOInvoiceTemplate_CONS(String ooInvoiceTemplate_CONS) {
        this.ooInvoiceTemplate_CONS = ooInvoiceTemplate_CONS;
    }
    private void setOOInvoiceTemplate_VERT(String ooInvoiceTemplate_VERT) {
        this.ooInvoiceTemplate_VERT = ooInvoiceTemplate_VERT;
    }
    private void setOOInvoiceTemplate_Contract(String ooInvoiceTemplate_Contract) {
        this.ooInvoiceTemplate_Contract = ooInvoiceTemplate_Contract;
    }
    private void setOOInvoiceTemplate_Contract_CONS(String ooInvoiceTemplate_Contract_CONS) {
        this.ooInvoiceTemplate_Contract_CONS = ooInvoiceTemplate_Contract_CONS;
    }
    private void setOOInvoiceTemplate_Contract_VERT(String ooInvoiceTemplate_Contract_VERT) {
        this.ooInvoiceTemplate_Contract_VERT = ooInvoiceTemplate_Contract_VERT;
    }
    private void setOOInvoiceTemplate_Engl(String ooInvoiceTemplate_Engl) {
        this.ooInvoiceTemplate_Engl = ooInvoiceTemplate_Engl;
    }
    private void setOOInvoiceTemplate_Engl_CONS(String ooInvoiceTemplate_Engl_CONS) {
        this.ooInvoiceTemplate_Engl_CONS = ooInvoiceTemplate_Engl_CONS;
    }
    private void setOOInvoiceTemplate_Engl_VERT(String ooInvoiceTemplate_Engl_VERT) {
        this.ooInvoiceTemplate_Engl_VERT = ooInvoiceTemplate_Engl_VERT;
    }
    private void setOOShortOfferTemplate(String ooShortOfferTemplate) {
        this.ooShortOfferTemplate = ooShortOfferTemplate;
    }
    private void setOOShortOfferTemplate_CONS(String ooShortOfferTemplate_CONS) {
        this.ooShortOfferTemplate_CONS = ooShortOfferTemplate_CONS;
    }
    private void setOOShortOfferTemplate_VERT(String ooShortOfferTemplate_VERT) {
        this.ooShortOfferTemplate_VERT = ooShortOfferTemplate_VERT;
    }

    /**
     * null means "use the locale default" in createDecimalFormat. reload never stores a single
     * space here.
     */
    private String groupingSeparator = null;

    private void setGroupingSeparator(String groupingSeparator) {
        this.groupingSeparator = groupingSeparator;
    }

    private String decimalSeparator = null;

    private void setDecimalSeparator(String decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    /**
     * null makes createDecimalFormat use the no-argument DecimalFormat constructor. reload stores
     * only trimmed, non-blank text.
     */
    private String pattern = null;

    private void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Creates a new decimal format for the current settings. Note that we
     * cannot cache it, as it is NOT THREADSAFE!
     */
    public DecimalFormat createDecimalFormat() {
        // Builds a fresh DecimalFormat on every call. DecimalFormat is not thread-safe, so callers
        // must not share the returned instance across threads. The settings fields it reads are
        // only replaced by reload.
        DecimalFormat decimalFormat;
        if (pattern != null) {
            // A stored pattern is never blank, because reload trims it and skips empty values. An
            // invalid pattern string still reaches the DecimalFormat constructor here and fails at
            // this point, not during reload.
            decimalFormat = new DecimalFormat(pattern);
        } else {
            // no pattern specified, just take defaults for current locale
            decimalFormat = new DecimalFormat();
        }

        // A new symbols object starts from the default locale, so any separator that is not
        // overridden below follows the JVM default locale. The symbols are then applied as a
        // whole, replacing whatever the pattern constructor had set up.
        DecimalFormatSymbols newSymbols = new DecimalFormatSymbols();

        if (decimalSeparator != null && !decimalSeparator.isEmpty()) {
            // Only the first character of the configured string is used. For example, a stored
            // ",." gives ',' as the decimal separator and the '.' is ignored. reload never stores
            // a single space, and an empty string is skipped here so the locale default applies.
            newSymbols.setDecimalSeparator(decimalSeparator.charAt(0));
        }

        if (groupingSeparator != null && !groupingSeparator.isEmpty()) {
            // Only the first character is used, as for the decimal separator. The grouping and
            // decimal separators are set independently, so the configuration alone decides whether
            // they collide, for example both set to '.'.
            newSymbols.setGroupingSeparator(groupingSeparator.charAt(0));
        }

        // This must come after both separators are set on newSymbols. DecimalFormat keeps the
        // symbols passed to it, so changing newSymbols after this call would not reliably reach
        // the returned format.
        decimalFormat.setDecimalFormatSymbols(newSymbols);

        return decimalFormat;
    }

    /**
     * Loads the settings from the given document.
     */
    public void reload(Document document) {
        // Every key is optional. A key that is absent or holds a null value leaves the field as it
        // was, so the field initialiser's default applies on first load. A second reload on the
        // same instance merges into the earlier values instead of resetting them.
        if (document != null) {
            // Boolean keys are read without an isNull check, unlike most string keys. What
            // booleanValue returns for a present but null value is decided by Document.
            if (document.hasValue("PreGroupSubprojects")) {
                setPreGroupSubprojects(document.booleanValue("PreGroupSubprojects"));
            }
            if (document.hasValue("ShowGroupingLinkType")) {
                setShowGroupingLinkType(document.booleanValue("ShowGroupingLinkType"));
            }
            if (document.hasValue("TaxNumber")) {
                // A present but null string value is skipped, so fields initialised to "" keep ""
                // and fields without an initialiser stay null.
                if (!document.getValue("TaxNumber").isNull()) {
                    setTaxNumber(document.stringValue("TaxNumber"));
                }
            }
            // The document key "VATId" feeds vatIDNumber. It is separate from "GlobalVATID", which
            // is read further down into globalVATID.
            if (document.hasValue("VATId")) {
                if (!document.getValue("VATId").isNull()) {
                    setVatIDNumber(document.stringValue("VATId"));
                }
            }
            // bankName, bankCode and bankAccount have no initialiser, so their getters return null
            // until a non-null value is loaded. They are separate from the GlobalBank* keys read
            // later.
            if (document.hasValue("BankName")) {
                if (!document.getValue("BankName").isNull()) {
                    setBankName(document.stringValue("BankName"));
                }
            }
            if (document.hasValue("BankCode")) {
                if (!document.getValue("BankCode").isNull()) {
                    setBankCode(document.stringValue("BankCode"));
                }
            }
            if (document.hasValue("BankAccount")) {
                if (!document.getValue("BankAccount").isNull()) {
                    setBankAccount(document.stringValue("BankAccount"));
                }
            }

            // This flag defaults to true and is the only early boolean with a null check. A null
            // value therefore keeps true instead of reaching booleanValue.
            if (document.hasValue("ShowNetAmountInReport")) {
                if (!document.getValue("ShowNetAmountInReport").isNull()) {
                    setShowNetAmountInReport(document.booleanValue("ShowNetAmountInReport"));
                }
            }

            if (document.hasValue("ShowTopProjectLine")) {
                setShowTopProjectLine(document.booleanValue("ShowTopProjectLine"));
            }
            if (document.hasValue("SeparateCostPositions")) {
                setSeparateCostPositions(document.booleanValue("SeparateCostPositions"));
            }
            if (document.hasValue("SeparateRebatePosition")) {
                setSeparateRebatePosition(document.booleanValue("SeparateRebatePosition"));
            }
            if (document.hasValue("GroupProjectInTimeSheet")) {
                setGroupProjectInTimeSheet(document.booleanValue("GroupProjectInTimeSheet"));
            }
            if (document.hasValue("DetailedTravelInReportTimeSheet")) {
                setDetailedTravelInReportTimeSheet(document.booleanValue("DetailedTravelInReportTimeSheet"));
            }
            if (document.hasValue("ShowOnlyJobDescription")) {
                setShowOnlyJobDescription(document.booleanValue("ShowOnlyJobDescription"));
            }
            // The document key "ShowTravelNumberInTravelCost" fills showTravelCostTravelNumber,
            // and the getter uses the document-key wording. Keep the key, setter and getter in
            // step when renaming.
            if (document.hasValue("ShowTravelNumberInTravelCost")) {
                setShowTravelCostTravelNumber(document.booleanValue("ShowTravelNumberInTravelCost"));
            }
            // The key "ShowReceiptNumbersInTravelCost" fills showTravelCostReceiptNumbers. The
            // getter follows the key name, not the field name.
            if (document.hasValue("ShowReceiptNumbersInTravelCost")) {
                setShowTravelCostReceiptNumbers(document.booleanValue("ShowReceiptNumbersInTravelCost"));
            }
            if (document.hasValue("ShowPageHeaderInReportTimeSheet")) {
                setShowPageHeaderInReportTimeSheet(document.booleanValue("ShowPageHeaderInReportTimeSheet"));
            }
            if (document.hasValue("TakeKHKField")) {
                setTakeKHKField(document.booleanValue("TakeKHKField"));
            }
            // The precision defaults to 2 and is replaced only by a non-null value. No range check
            // is made, so zero or negative numbers are stored as given.
            if (document.hasValue("PrintingPrecisionTime")) {
                if (!document.getValue("PrintingPrecisionTime").isNull()) {
                    setPrintingPrecisionTime(document.intValue("PrintingPrecisionTime"));
                }
            }
            // The document key is singular ("GroupEmployeeAndPrice"), while the field and getter
            // use "Employees". The key must stay as written to match stored settings.
            if (document.hasValue("GroupEmployeeAndPrice")) {
                setGroupEmployeesAndPrice(document.booleanValue("GroupEmployeeAndPrice"));
            }
            if (document.hasValue("PrintNegativeCancel")) {
                setPrintNegativeCancel(document.booleanValue("PrintNegativeCancel"));
            }
            if (document.hasValue("OpeningTextInvoice")) {
                if (!document.getValue("OpeningTextInvoice").isNull()) {
                    setOpeningTextInvoice(document.stringValue("OpeningTextInvoice"));
                }
            }
            if (document.hasValue("OpeningTextCancelInvoice")) {
                if (!document.getValue("OpeningTextCancelInvoice").isNull()) {
                    setOpeningTextCancelInvoice(document.stringValue("OpeningTextCancelInvoice"));
                }
            }
            if (document.hasValue("ClosingTextInvoice")) {
                if (!document.getValue("ClosingTextInvoice").isNull()) {
                    setClosingTextInvoice(document.stringValue("ClosingTextInvoice"));
                }
            }
            if (document.hasValue("ClosingTextCancelInvoice")) {
                if (!document.getValue("ClosingTextCancelInvoice").isNull()) {
                    setClosingTextCancelInvoice(document.stringValue("ClosingTextCancelInvoice"));
                }
            }
            if (document.hasValue("OpeningTextOffer")) {
                if (!document.getValue("OpeningTextOffer").isNull()) {
                    setOpeningTextOffer(document.stringValue("OpeningTextOffer"));
                }
            }
            if (document.hasValue("OpeningTextCancelOffer")) {
                if (!document.getValue("OpeningTextCancelOffer").isNull()) {
                    setOpeningTextCancelOffer(document.stringValue("OpeningTextCancelOffer"));
                }
            }
            if (document.hasValue("ClosingTextOffer")) {
                if (!document.getValue("ClosingTextOffer").isNull()) {
                    setClosingTextOffer(document.stringValue("ClosingTextOffer"));
                }
            }
            if (document.hasValue("ClosingTextCancelOffer")) {
                if (!document.getValue("ClosingTextCancelOffer").isNull()) {
                    setClosingTextCancelOffer(document.stringValue("ClosingTextCancelOffer"));
                }
            }
            if (document.hasValue("OpeningTextConfirmation")) {
                if (!document.getValue("OpeningTextConfirmation").isNull()) {
                    setOpeningTextConfirmation(document.stringValue("OpeningTextConfirmation"));
                }
            }
            if (document.hasValue("OpeningTextCancelConfirmation")) {
                if (!document.getValue("OpeningTextCancelConfirmation").isNull()) {
                    setOpeningTextCancelConfirmation(document.stringValue("OpeningTextCancelConfirmation"));
                }
            }
            if (document.hasValue("ClosingTextConfirmation")) {
                if (!document.getValue("ClosingTextConfirmation").isNull()) {
                    setClosingTextConfirmation(document.stringValue("ClosingTextConfirmation"));
                }
            }
            if (document.hasValue("ClosingTextCancelConfirmation")) {
                if (!document.getValue("ClosingTextCancelConfirmation").isNull()) {
                    setClosingTextCancelConfirmation(document.stringValue("ClosingTextCancelConfirmation"));
                }
            }

            // The topic and sign fields have no initialiser, so their getters return null, not "",
            // when the keys are missing or null.
            if (document.hasValue("TopicInvoice")) {
                if (!document.getValue("TopicInvoice").isNull()) {
                    setTopicInvoice(document.stringValue("TopicInvoice"));
                }
            }

            if (document.hasValue("TopicCancelInvoice")) {
                if (!document.getValue("TopicCancelInvoice").isNull()) {
                    setTopicCancelInvoice(document.stringValue("TopicCancelInvoice"));
                }
            }

            if (document.hasValue("SignCancelInvoice")) {
                if (!document.getValue("SignCancelInvoice").isNull()) {
                    setSignCancelInvoice(document.stringValue("SignCancelInvoice"));
                }
            }

            // The document keys are "FolderInvoice" and "FolderOffer", while the getters are
            // getInvoiceFolder and getOfferFolder.
            if (document.hasValue("FolderInvoice")) {
                if (!document.getValue("FolderInvoice").isNull()) {
                    setInvoiceFolder(document.stringValue("FolderInvoice"));
                }
            }

            if (document.hasValue("FolderOffer")) {
                if (!document.getValue("FolderOffer").isNull()) {
                    setOfferFolder(document.stringValue("FolderOffer"));
                }
            }

            // The German-language label block below and the Engl block that follows use parallel
            // keys. Each Engl key has its own field, and there is no fallback from one language to
            // the other.
            if (document.hasValue("DescEffort")) {
                if (!document.getValue("DescEffort").isNull()) {
                    setDescEffort(document.stringValue("DescEffort"));
                }
            }
            if (document.hasValue("ChargingServicesEffort")) {
                if (!document.getValue("ChargingServicesEffort").isNull()) {
                    setChargingServicesEffort(document.stringValue("ChargingServicesEffort"));
                }
            }
            if (document.hasValue("ChargingServicesFix")) {
                if (!document.getValue("ChargingServicesFix").isNull()) {
                    setChargingServicesFix(document.stringValue("ChargingServicesFix"));
                }
            }
            // The SpecialWorktimeYes setter's parameter is named after another field, but it
            // assigns to specialWorktimeYes.
            if (document.hasValue("SpecialWorktimeYes")) {
                if (!document.getValue("SpecialWorktimeYes").isNull()) {
                    setSpecialWorktimeYes(document.stringValue("SpecialWorktimeYes"));
                }
            }
            if (document.hasValue("SpecialWorktimeNo")) {
                if (!document.getValue("SpecialWorktimeNo").isNull()) {
                    setSpecialWorktimeNo(document.stringValue("SpecialWorktimeNo"));
                }
            }
            if (document.hasValue("TravelTimeYes")) {
                if (!document.getValue("TravelTimeYes").isNull()) {
                    setTravelTimeYes(document.stringValue("TravelTimeYes"));
                }
            }
            if (document.hasValue("TravelTimeNo")) {
                if (!document.getValue("TravelTimeNo").isNull()) {
                    setTravelTimeNo(document.stringValue("TravelTimeNo"));
                }
            }
            if (document.hasValue("TravelCostPerDay")) {
                if (!document.getValue("TravelCostPerDay").isNull()) {
                    setTravelCostPerDay(document.stringValue("TravelCostPerDay"));
                }
            }
            if (document.hasValue("TravelCostPerTravel")) {
                if (!document.getValue("TravelCostPerTravel").isNull()) {
                    setTravelCostPerTravel(document.stringValue("TravelCostPerTravel"));
                }
            }
            if (document.hasValue("TravelCostVehicle")) {
                if (!document.getValue("TravelCostVehicle").isNull()) {
                    setTravelCostVehicle(document.stringValue("TravelCostVehicle"));
                }
            }
            if (document.hasValue("TravelCostFlight")) {
                if (!document.getValue("TravelCostFlight").isNull()) {
                    setTravelCostFlight(document.stringValue("TravelCostFlight"));
                }
            }
            if (document.hasValue("TravelCostTrain")) {
                if (!document.getValue("TravelCostTrain").isNull()) {
                    setTravelCostTrain(document.stringValue("TravelCostTrain"));
                }
            }
            if (document.hasValue("TravelCostTaxi")) {
                if (!document.getValue("TravelCostTaxi").isNull()) {
                    setTravelCostTaxi(document.stringValue("TravelCostTaxi"));
                }
            }
            if (document.hasValue("TravelCostHotel")) {
                if (!document.getValue("TravelCostHotel").isNull()) {
                    setTravelCostHotel(document.stringValue("TravelCostHotel"));
                }
            }
            if (document.hasValue("TravelCostExpenses")) {
                if (!document.getValue("TravelCostExpenses").isNull()) {
                    setTravelCostExpenses(document.stringValue("TravelCostExpenses"));
                }
            }
            if (document.hasValue("TravelCostNone")) {
                if (!document.getValue("TravelCostNone").isNull()) {
                    setTravelCostNone(document.stringValue("TravelCostNone"));
                }
            }
            if (document.hasValue("LetterCover")) {
                if (!document.getValue("LetterCover").isNull()) {
                    setLetterCover(document.stringValue("LetterCover"));
                }
            }

            // The English-label keys are the German-label keys with an "Engl" suffix. Each keeps
            // "" when absent.
            if (document.hasValue("DescEffortEngl")) {
                if (!document.getValue("DescEffortEngl").isNull()) {
                    setDescEffortEngl(document.stringValue("DescEffortEngl"));
                }
            }
            if (document.hasValue("ChargingServicesEffortEngl")) {
                if (!document.getValue("ChargingServicesEffortEngl").isNull()) {
                    setChargingServicesEffortEngl(document.stringValue("ChargingServicesEffortEngl"));
                }
            }
            if (document.hasValue("ChargingServicesFixEngl")) {
                if (!document.getValue("ChargingServicesFixEngl").isNull()) {
                    setChargingServicesFixEngl(document.stringValue("ChargingServicesFixEngl"));
                }
            }
            if (document.hasValue("SpecialWorktimeYesEngl")) {
                if (!document.getValue("SpecialWorktimeYesEngl").isNull()) {
                    setSpecialWorktimeYesEngl(document.stringValue("SpecialWorktimeYesEngl"));
                }
            }
            if (document.hasValue("SpecialWorktimeNoEngl")) {
                if (!document.getValue("SpecialWorktimeNoEngl").isNull()) {
                    setSpecialWorktimeNoEngl(document.stringValue("SpecialWorktimeNoEngl"));
                }
            }
            if (document.hasValue("TravelTimeYesEngl")) {
                if (!document.getValue("TravelTimeYesEngl").isNull()) {
                    setTravelTimeYesEngl(document.stringValue("TravelTimeYesEngl"));
                }
            }
            if (document.hasValue("TravelTimeNoEngl")) {
                if (!document.getValue("TravelTimeNoEngl").isNull()) {
                    setTravelTimeNoEngl(document.stringValue("TravelTimeNoEngl"));
                }
            }
            if (document.hasValue("TravelCostPerDayEngl")) {
                if (!document.getValue("TravelCostPerDayEngl").isNull()) {
                    setTravelCostPerDayEngl(document.stringValue("TravelCostPerDayEngl"));
                }
            }
            if (document.hasValue("TravelCostPerTravelEngl")) {
                if (!document.getValue("TravelCostPerTravelEngl").isNull()) {
                    setTravelCostPerTravelEngl(document.stringValue("TravelCostPerTravelEngl"));
                }
            }
            if (document.hasValue("TravelCostVehicleEngl")) {
                if (!document.getValue("TravelCostVehicleEngl").isNull()) {
                    setTravelCostVehicleEngl(document.stringValue("TravelCostVehicleEngl"));
                }
            }
            if (document.hasValue("TravelCostFlightEngl")) {
                if (!document.getValue("TravelCostFlightEngl").isNull()) {
                    setTravelCostFlightEngl(document.stringValue("TravelCostFlightEngl"));
                }
            }
            if (document.hasValue("TravelCostTrainEngl")) {
                if (!document.getValue("TravelCostTrainEngl").isNull()) {
                    setTravelCostTrainEngl(document.stringValue("TravelCostTrainEngl"));
                }
            }
            if (document.hasValue("TravelCostTaxiEngl")) {
                if (!document.getValue("TravelCostTaxiEngl").isNull()) {
                    setTravelCostTaxiEngl(document.stringValue("TravelCostTaxiEngl"));
                }
            }
            if (document.hasValue("TravelCostHotelEngl")) {
                if (!document.getValue("TravelCostHotelEngl").isNull()) {
                    setTravelCostHotelEngl(document.stringValue("TravelCostHotelEngl"));
                }
            }
            if (document.hasValue("TravelCostExpensesEngl")) {
                if (!document.getValue("TravelCostExpensesEngl").isNull()) {
                    setTravelCostExpensesEngl(document.stringValue("TravelCostExpensesEngl"));
                }
            }
            if (document.hasValue("TravelCostNoneEngl")) {
                if (!document.getValue("TravelCostNoneEngl").isNull()) {
                    setTravelCostNoneEngl(document.stringValue("TravelCostNoneEngl"));
                }
            }
            if (document.hasValue("LetterCoverEngl")) {
                if (!document.getValue("LetterCoverEngl").isNull()) {
                    setLetterCoverEngl(document.stringValue("LetterCoverEngl"));
                }
            }

            // The port is kept as a String, not parsed, so any numeric check belongs to whoever
            // uses it. host, port and the template directory default to null.
            if (document.hasValue("Host")) {
                if (!document.getValue("Host").isNull()) {
                    setHost(document.stringValue("Host"));
                }
            }
            if (document.hasValue("Port")) {
                if (!document.getValue("Port").isNull()) {
                    setPort(document.stringValue("Port"));
                }
            }
            // The document key is "TemplatePath", while the field and getter use the OOTemplateDir
            // naming.
            if (document.hasValue("TemplatePath")) {
                if (!document.getValue("TemplatePath").isNull()) {
                    setOOTemplateDir(document.stringValue("TemplatePath"));
                }
            }
            // The template names below are stored as given. They are not checked against the
            // template directory and not trimmed, unlike Pattern and the FilePattern keys.
            if (document.hasValue("OOInvoiceTemplate")) {
                if (!document.getValue("OOInvoiceTemplate").isNull()) {
                    setOOInvoiceTemplate(document.stringValue("OOInvoiceTemplate"));
                }
            }
            if (document.hasValue("OOInvoiceTemplateEmployee")) {
                if (!document.getValue("OOInvoiceTemplateEmployee").isNull()) {
                    setOOInvoiceTemplateEmployee(document.stringValue("OOInvoiceTemplateEmployee"));
                }
            }
            if (document.hasValue("OOInvoiceTemplateEmployee_NoLogo")) {
                if (!document.getValue("OOInvoiceTemplateEmployee_NoLogo").isNull()) {
                    setOOInvoiceTemplateEmployee_NoLogo(document.stringValue("OOInvoiceTemplateEmployee_NoLogo"));
                }
            }
            if (document.hasValue("OOInvoiceTemplate_NoLogo")) {
                if (!document.getValue("OOInvoiceTemplate_NoLogo").isNull()) {
                    setOOInvoiceTemplate_NoLogo(document.stringValue("OOInvoiceTemplate_NoLogo"));
                }
            }
            if (document.hasValue("OODeliveryTemplate")) {
                if (!document.getValue("OODeliveryTemplate").isNull()) {
                    setOODeliveryTemplate(document.stringValue("OODeliveryTemplate"));
                }
            }
            if (document.hasValue("OOOfferTemplate")) {
                if (!document.getValue("OOOfferTemplate").isNull()) {
                    setOOOfferTemplate(document.stringValue("OOOfferTemplate"));
                }
            }
            if (document.hasValue("OOOfferTemplate_NoLogo")) {
                if (!document.getValue("OOOfferTemplate_NoLogo").isNull()) {
                    setOOOfferTemplate_NoLogo(document.stringValue("OOOfferTemplate_NoLogo"));
                }
            }
            if (document.hasValue("OOConfirmationTemplate")) {
                if (!document.getValue("OOConfirmationTemplate").isNull()) {
                    setOOConfirmationTemplate(document.stringValue("OOConfirmationTemplate"));
                }
            }
            if (document.hasValue("OOContactLetterTemplate")) {
                if (!document.getValue("OOContactLetterTemplate").isNull()) {
                    setOOContactLetterTemplate(document.stringValue("OOContactLetterTemplate"));
                }
            }
            if (document.hasValue("OOContactFaxTemplate")) {
                if (!document.getValue("OOContactFaxTemplate").isNull()) {
                    setOOContactFaxTemplate(document.stringValue("OOContactFaxTemplate"));
                }
            }
            if (document.hasValue("OOEmployeeLetterTemplate")) {
                if (!document.getValue("OOEmployeeLetterTemplate").isNull()) {
                    setOOEmployeeLetterTemplate(document.stringValue("OOEmployeeLetterTemplate"));
                }
            }
            if (document.hasValue("OOCustomerLetterTemplate")) {
                if (!document.getValue("OOCustomerLetterTemplate").isNull()) {
                    setOOCustomerLetterTemplate(document.stringValue("OOCustomerLetterTemplate"));
                }
            }
            if (document.hasValue("OOOrderTemplate")) {
                if (!document.getValue("OOOrderTemplate").isNull()) {
                    setOOOrderTemplate(document.stringValue("OOOrderTemplate"));
                }
            }
            if (document.hasValue("OOCreditTemplate")) {
                if (!document.getValue("OOCreditTemplate").isNull()) {
                    setOOCreditTemplate(document.stringValue("OOCreditTemplate"));
                }
            }
            if (document.hasValue("OOCreditHeaderTemplate")) {
                if (!document.getValue("OOCreditHeaderTemplate").isNull()) {
                    setOOCreditHeaderTemplate(document.stringValue("OOCreditHeaderTemplate"));
                }
            }
            if (document.hasValue("OOReminderTemplate")) {
                if (!document.getValue("OOReminderTemplate").isNull()) {
                    setOOReminderTemplate(document.stringValue("OOReminderTemplate"));
                }
            }
            if (document.hasValue("OOTravelCostTemplate")) {
                if (!document.getValue("OOTravelCostTemplate").isNull()) {
                    setOOTravelCostTemplate(document.stringValue("OOTravelCostTemplate"));
                }
            }
            if (document.hasValue("OOTravelCostTemplateExt")) {
                if (!document.getValue("OOTravelCostTemplateExt").isNull()) {
                    setOOTravelCostTemplateExt(document.stringValue("OOTravelCostTemplateExt"));
                }
            }

            if (document.hasValue("OOConfirmationSumTemplate")) {
                if (!document.getValue("OOConfirmationSumTemplate").isNull()) {
                    setOOConfirmationSumTemplate(document.stringValue("OOConfirmationSumTemplate"));
                }
            }

            if (document.hasValue("OODeliveryNoteSumTemplate")) {
                if (!document.getValue("OODeliveryNoteSumTemplate").isNull()) {
                    setOODeliveryNoteSumTemplate(document.stringValue("OODeliveryNoteSumTemplate"));
                }
            }

            if (document.hasValue("OOInvoiceClosingSumTemplate")) {
                if (!document.getValue("OOInvoiceClosingSumTemplate").isNull()) {
                    setOOInvoiceClosingSumTemplate(document.stringValue("OOInvoiceClosingSumTemplate"));
                }
            }

            if (document.hasValue("OOInvoiceClosingTemplate")) {
                if (!document.getValue("OOInvoiceClosingTemplate").isNull()) {
                    setOOInvoiceClosingTemplate(document.stringValue("OOInvoiceClosingTemplate"));
                }
            }

            if (document.hasValue("OOInvoiceSumTemplate")) {
                if (!document.getValue("OOInvoiceSumTemplate").isNull()) {
                    setOOInvoiceSumTemplate(document.stringValue("OOInvoiceSumTemplate"));
                }
            }

            if (document.hasValue("OOOfferSumTemplate")) {
                if (!document.getValue("OOOfferSumTemplate").isNull()) {
                    setOOOfferSumTemplate(document.stringValue("OOOfferSumTemplate"));
                }
            }

            if (document.hasValue("OOReceiptOfGoodsTemplate")) {
                if (!document.getValue("OOReceiptOfGoodsTemplate").isNull()) {
                    setOOReceiptOfGoodsTemplate(document.stringValue("OOReceiptOfGoodsTemplate"));
                }
            }

            // The general output format starts as RTF. It is replaced by whatever
            // OOFilters.getFormatByString returns for the stored name, and that result is not
            // checked here.
            if (document.hasValue("OutputFormat")) {
                if (!document.getValue("OutputFormat").isNull()) {
                    String formatName = document.stringValue("OutputFormat");
                    setOutputFormat(OOFilters.getFormatByString(formatName));
                }
            }

            // The per-document output formats start as null, which marks them as unset. Callers
            // that need a format presumably fall back to getOutputFormat. A format stays null
            // until a non-null name is loaded.
            if (document.hasValue("OutputFormatInvoice")) {
                if (!document.getValue("OutputFormatInvoice").isNull()) {
                    String formatName = document.stringValue("OutputFormatInvoice");
                    setOutputFormatInvoice(OOFilters.getFormatByString(formatName));
                }
            }

            if (document.hasValue("OutputFormatOffer")) {
                if (!document.getValue("OutputFormatOffer").isNull()) {
                    String formatName = document.stringValue("OutputFormatOffer");
                    setOutputFormatOffer(OOFilters.getFormatByString(formatName));
                }
            }

            if (document.hasValue("OutputFormatOrder")) {
                if (!document.getValue("OutputFormatOrder").isNull()) {
                    String formatName = document.stringValue("OutputFormatOrder");
                    setOutputFormatOrder(OOFilters.getFormatByString(formatName));
                }
            }

            if (document.hasValue("OutputFormatLetter")) {
                if (!document.getValue("OutputFormatLetter").isNull()) {
                    String formatName = document.stringValue("OutputFormatLetter");
                    setOutputFormatLetter(OOFilters.getFormatByString(formatName));
                }
            }

            if (document.hasValue("OutputFormatConfirmation")) {
                if (!document.getValue("OutputFormatConfirmation").isNull()) {
                    String formatName = document.stringValue("OutputFormatConfirmation");
                    setOutputFormatConfirmation(OOFilters.getFormatByString(formatName));
                }
            }

            if (document.hasValue("OutputFormatTravel")) {
                if (!document.getValue("OutputFormatTravel").isNull()) {
                    String formatName = document.stringValue("OutputFormatTravel");
                    setOutputFormatTravel(OOFilters.getFormatByString(formatName));
                }
            }

            if (document.hasValue("OutputFormatServiceReport")) {
                if (!document.getValue("OutputFormatServiceReport").isNull()) {
                    String formatName = document.stringValue("OutputFormatServiceReport");
                    setOutputFormatServiceReport(OOFilters.getFormatByString(formatName));
                }
            }

            if (document.hasValue("MealCostReductionSum")) {
                setMealCostReductionSum(document.booleanValue("MealCostReductionSum"));
            }

            // enableOpenOffice defaults to true. It is read here inside the first block even
            // though its field is declared after reload.
            if (document.hasValue("EnableOpenOffice")) {
                setEnableOpenOffice(document.booleanValue("EnableOpenOffice"));
            }

            if (document.hasValue("GroupingProjectHidePrice")) {
                setGroupingProjectHidePrice(document.booleanValue("GroupingProjectHidePrice"));
            }

            if (document.hasValue("OOInvoiceTemplate_CONS")) {
                if (!document.getValue("OOInvoiceTemplate_CONS").isNull()) {
                    setOOInvoiceTemplate_CONS(document.stringValue("OOInvoiceTemplate_CONS"));
                }
            }
            if (document.hasValue("OOInvoiceTemplate_VERT")) {
                if (!document.getValue("OOInvoiceTemplate_VERT").isNull()) {
                    setOOInvoiceTemplate_VERT(document.stringValue("OOInvoiceTemplate_VERT"));
                }
            }

            if (document.hasValue("OOInvoiceTemplate_Contract")) {
                if (!document.getValue("OOInvoiceTemplate_Contract").isNull()) {
                    setOOInvoiceTemplate_Contract(document.stringValue("OOInvoiceTemplate_Contract"));
                }
            }

            if (document.hasValue("OOInvoiceTemplate_Contract_CONS")) {
                if (!document.getValue("OOInvoiceTemplate_Contract_CONS").isNull()) {
                    setOOInvoiceTemplate_Contract_CONS(document.stringValue("OOInvoiceTemplate_Contract_CONS"));
                }
            }
            if (document.hasValue("OOInvoiceTemplate_Contract_VERT")) {
                if (!document.getValue("OOInvoiceTemplate_Contract_VERT").isNull()) {
                    setOOInvoiceTemplate_Contract_VERT(document.stringValue("OOInvoiceTemplate_Contract_VERT"));
                }
            }

            if (document.hasValue("OOInvoiceTemplate_Engl")) {
                if (!document.getValue("OOInvoiceTemplate_Engl").isNull()) {
                    setOOInvoiceTemplate_Engl(document.stringValue("OOInvoiceTemplate_Engl"));
                }
            }

            if (document.hasValue("OOInvoiceTemplate_Engl_CONS")) {
                if (!document.getValue("OOInvoiceTemplate_Engl_CONS").isNull()) {
                    setOOInvoiceTemplate_Engl_CONS(document.stringValue("OOInvoiceTemplate_Engl_CONS"));
                }
            }

            if (document.hasValue("OOInvoiceTemplate_Engl_VERT")) {
                if (!document.getValue("OOInvoiceTemplate_Engl_VERT").isNull()) {
                    setOOInvoiceTemplate_Engl_VERT(document.stringValue("OOInvoiceTemplate_Engl_VERT"));
                }
            }

            if (document.hasValue("OOShortOfferTemplate")) {
                if (!document.getValue("OOShortOfferTemplate").isNull()) {
                    setOOShortOfferTemplate(document.stringValue("OOShortOfferTemplate"));
                }
            }

            if (document.hasValue("OOShortOfferTemplate_CONS")) {
                if (!document.getValue("OOShortOfferTemplate_CONS").isNull()) {
                    setOOShortOfferTemplate_CONS(document.stringValue("OOShortOfferTemplate_CONS"));
                }
            }

            if (document.hasValue("OOShortOfferTemplate_VERT")) {
                if (!document.getValue("OOShortOfferTemplate_VERT").isNull()) {
                    setOOShortOfferTemplate_VERT(document.stringValue("OOShortOfferTemplate_VERT"));
                }
            }

            // Reads the same key as the block just above and stores the same value again, so the
            // result matches a single read.
            if (document.hasValue("OOShortOfferTemplate_VERT")) {
                if (!document.getValue("OOShortOfferTemplate_VERT").isNull()) {
                    setOOShortOfferTemplate_VERT(document.stringValue("OOShortOfferTemplate_VERT"));
                }
            }

            // A value of exactly one space is treated as not set and leaves the grouping separator
            // null, so createDecimalFormat falls back to the locale default. A space therefore
            // cannot be chosen as the separator. Other whitespace, such as two spaces, is stored
            // as given.
            if (document.hasValue("GroupingSeparator")) {
                if (!document.getValue("GroupingSeparator").isNull()) {
                    // The comparison is exact and has no trim, so only a single " " is ignored. An
                    // empty string passes and is stored.
                    if (!document.stringValue("GroupingSeparator").equals(" ")) {
                        setGroupingSeparator(document.stringValue("GroupingSeparator"));
                    }
                }
            }

            // The same single-space rule as for the grouping separator applies. " " keeps
            // decimalSeparator null, so the locale default is used.
            if (document.hasValue("DecimalSeparator")) {
                if (!document.getValue("DecimalSeparator").isNull()) {
                    if (!document.stringValue("DecimalSeparator").equals(" ")) {
                        setDecimalSeparator(document.stringValue("DecimalSeparator"));
                    }
                }
            }

            // The pattern is trimmed before the emptiness test and again before storing. For
            // example, "  #,##0.00 " becomes "#,##0.00", and an all-blank value leaves the pattern
            // null so the locale default format is used.
            if (document.hasValue("Pattern")) {
                if (!document.getValue("Pattern").isNull()) {
                    if (!document.stringValue("Pattern").trim().equals("")) {
                        setPattern(document.stringValue("Pattern").trim());
                    }
                }
            }

        }

        // The first block already does nothing for a null document. This guard lets the keys below
        // sit outside that block, and it must stay ahead of them, since each one dereferences
        // document.
        if (document == null) {
            return;
        }

        if (document.hasValue("CountAllowancesSeparately")) {
            setCountAllowancesSeparately(document.booleanValue("CountAllowancesSeparately"));
        }

        // The FilePattern keys follow the same rule as Pattern: trimmed, and ignored when blank.
        // The getters therefore return either the initial "" or a non-blank trimmed value.
        if (document.hasValue("FilePatternInvoice")) {
            if (!document.getValue("FilePatternInvoice").isNull()) {
                if (!document.stringValue("FilePatternInvoice").trim().equals("")) {
                    setFilePatternInvoice(document.stringValue("FilePatternInvoice").trim());
                }
            }
        }

        if (document.hasValue("FilePatternOffer")) {
            if (!document.getValue("FilePatternOffer").isNull()) {
                if (!document.stringValue("FilePatternOffer").trim().equals("")) {
                    setFilePatternOffer(document.stringValue("FilePatternOffer").trim());
                }
            }
        }

        if (document.hasValue("FilePatternOrder")) {
            if (!document.getValue("FilePatternOrder").isNull()) {
                if (!document.stringValue("FilePatternOrder").trim().equals("")) {
                    setFilePatternOrder(document.stringValue("FilePatternOrder").trim());
                }
            }
        }

        if (document.hasValue("FilePatternConfirmation")) {
            if (!document.getValue("FilePatternConfirmation").isNull()) {
                if (!document.stringValue("FilePatternConfirmation").trim().equals("")) {
                    setFilePatternConfirmation(document.stringValue("FilePatternConfirmation").trim());
                }
            }
        }

        if (document.hasValue("FilePatternCreditHeader")) {
            if (!document.getValue("FilePatternCreditHeader").isNull()) {
                if (!document.stringValue("FilePatternCreditHeader").trim().equals("")) {
                    setFilePatternCreditHeader(document.stringValue("FilePatternCreditHeader").trim());
                }
            }
        }

        // Stays null when the key is missing or null, so callers can tell "not configured" apart
        // from 0.0. The doubleValue result is boxed into a Double.
        if (document.hasValue("SmallestPossibleRoundingAmount")) {
            if (!document.getValue("SmallestPossibleRoundingAmount").isNull()) {
                setSmallestPossibleRoundingAmount(document.doubleValue("SmallestPossibleRoundingAmount"));
            }
        }

        if (document.hasValue("UseReatechLayoutForReportTimeSheet")) {
            setUseReatechLayoutForReportTimeSheet(document.booleanValue("UseReatechLayoutForReportTimeSheet"));
        }

        // These alternate invoice and credit templates are read in this second part of reload.
        // Like the earlier templates, they stay null until a non-null value arrives.
        if (document.hasValue("OOInvoiceTemplate2")) {
            if (!document.getValue("OOInvoiceTemplate2").isNull()) {
                setOOInvoiceTemplate2(document.stringValue("OOInvoiceTemplate2"));
            }
        }

        if (document.hasValue("OOInvoiceTemplate3")) {
            if (!document.getValue("OOInvoiceTemplate3").isNull()) {
                setOOInvoiceTemplate3(document.stringValue("OOInvoiceTemplate3"));
            }
        }

        if (document.hasValue("OOInvoiceTemplateEng")) {
            if (!document.getValue("OOInvoiceTemplateEng").isNull()) {
                setOOInvoiceTemplateEng(document.stringValue("OOInvoiceTemplateEng"));
            }
        }

        if (document.hasValue("OOInvoiceTemplateSpain")) {
            if (!document.getValue("OOInvoiceTemplateSpain").isNull()) {
                setOOInvoiceTemplateSpain(document.stringValue("OOInvoiceTemplateSpain"));
            }
        }

        if (document.hasValue("OOCreditTemplate2")) {
            if (!document.getValue("OOCreditTemplate2").isNull()) {
                setOOCreditTemplate2(document.stringValue("OOCreditTemplate2"));
            }
        }

        if (document.hasValue("OOCreditTemplate3")) {
            if (!document.getValue("OOCreditTemplate3").isNull()) {
                setOOCreditTemplate3(document.stringValue("OOCreditTemplate3"));
            }
        }

        if (document.hasValue("OOCreditTemplateEng")) {
            if (!document.getValue("OOCreditTemplateEng").isNull()) {
                setOOCreditTemplateEng(document.stringValue("OOCreditTemplateEng"));
            }
        }

        if (document.hasValue("OOCreditTemplateSpain")) {
            if (!document.getValue("OOCreditTemplateSpain").isNull()) {
                setOOCreditTemplateSpain(document.stringValue("OOCreditTemplateSpain"));
            }
        }

        if (document.hasValue("OOCreditNoteTemplate")) {
            if (!document.getValue("OOCreditNoteTemplate").isNull()) {
                setOOCreditNoteTemplate(document.stringValue("OOCreditNoteTemplate"));
            }
        }

        if (document.hasValue("PrintOccupationDescription")) {
            setPrintOccupationDescription(document.booleanValue("PrintOccupationDescription"));
        }

        if (document.hasValue("ConsiderSurchProjManagementInOffer")) {
            setConsiderSurchProjManagementInOffer(document.booleanValue("ConsiderSurchProjManagementInOffer"));
        }

        if (document.hasValue("AdditionalSortingForInvoiceLines")) {
            setAdditionalSortingForInvoiceLines(document.booleanValue("AdditionalSortingForInvoiceLines"));
        }

        // Unit values are stored as the raw Value object, with no isNull check. A present but null
        // entry is stored as that Value, not skipped, so the getter returns a non-null Value whose
        // content may be null. The getter comments ask callers not to convert it.
        if (document.hasValue("UnitJob")) {
            setUnitJob(document.getValue("UnitJob"));
        }

        if (document.hasValue("UnitReceipt")) {
            setUnitReceipt(document.getValue("UnitReceipt"));
        }

        if (document.hasValue("UnitDrive")) {
            setUnitDrive(document.getValue("UnitDrive"));
        }

        if (document.hasValue("UnitTravel")) {
            setUnitTravel(document.getValue("UnitTravel"));
        }

        if (document.hasValue("UnitItemSheet")) {
            setUnitItemSheet(document.getValue("UnitItemSheet"));
        }

        if (document.hasValue("UnitForeignInvoiceLine")) {
            setUnitForeignInvoiceLine(document.getValue("UnitForeignInvoiceLine"));
        }

        if (document.hasValue("UnitDirectCost")) {
            setUnitDirectCost(document.getValue("UnitDirectCost"));
        }
        if (document.hasValue("UnitBudget")) {
            setUnitBudget(document.getValue("UnitBudget"));
        }
        if (document.hasValue("UnitResourceUsage")) {
            setUnitResourceUsage(document.getValue("UnitResourceUsage"));
        }

        if (document.hasValue("UnitItem")) {
            setUnitItem(document.getValue("UnitItem"));
        }

        if (document.hasValue("UnitResource")) {
            setUnitResource(document.getValue("UnitResource"));
        }

        if (document.hasValue("UnitProject")) {
            setUnitProject(document.getValue("UnitProject"));
        }

        if (document.hasValue("UnitAnticipatedInvoice")) {
            setUnitAnticipatedInvoice(document.getValue("UnitAnticipatedInvoice"));
        }

        if (document.hasValue("UnitReceiptOfGoodsLine")) {
            setUnitReceiptOfGoodsLine(document.getValue("UnitReceiptOfGoodsLine"));
        }

        if (document.hasValue("UnitPaymentPlan")) {
            setUnitPaymentPlan(document.getValue("UnitPaymentPlan"));
        }

        // Display and selection default to "" and are replaced only by a non-null string, which is
        // stored without trimming.
        if (document.hasValue("ReportTimeSheetDisplay")) {
            if (!document.getValue("ReportTimeSheetDisplay").isNull()) {
                setReportTimeSheetDisplay(document.stringValue("ReportTimeSheetDisplay"));
            }
        }

        if (document.hasValue("ReportSelectionTimeSheet")) {
            if (!document.getValue("ReportSelectionTimeSheet").isNull()) {
                setReportSelectionTimeSheet(document.stringValue("ReportSelectionTimeSheet"));
            }
        }

        if (document.hasValue("PresetOOInvoiceTemplate")) {
            if (!document.getValue("PresetOOInvoiceTemplate").isNull()) {
                setPresetOOInvoiceTemplate(document.stringValue("PresetOOInvoiceTemplate"));
            }
        }

        // Only a positive count replaces the stored value. Zero or a negative number keeps the
        // previous value, which is 0 on first load. intValue is called without an isNull check.
        if (document.hasValue("ReportTimeSheetEmptyLinesFromTop")) {
            if (document.intValue("ReportTimeSheetEmptyLinesFromTop") > 0) {
                setReportTimeSheetEmptyLinesFromTop(document.intValue("ReportTimeSheetEmptyLinesFromTop"));
            }
        }

        if (document.hasValue("ExtendedGroupingProcessEmployee")) {
            setExtendedGroupingProcessEmployee(document.booleanValue("ExtendedGroupingProcessEmployee"));
        }

        if (document.hasValue("PrintProjectReportDialogWithOO")) {
            setPrintProjectReportDialogWithOO(document.booleanValue("PrintProjectReportDialogWithOO"));
        }

        if (document.hasValue("OOServiceReportTemplate")) {
            if (!document.getValue("OOServiceReportTemplate").isNull()) {
                setOOServiceReportTemplate(document.stringValue("OOServiceReportTemplate"));
            }
        }

        // A plain boolean flag with default false. Its key name is used exactly as stored.
        if (document.hasValue("Version2183")) {
            setVersion2183(document.booleanValue("Version2183"));
        }

        // The default is the relative path "data/autoInvoices", which resolves against the process
        // working directory. A non-null document value replaces it without trimming.
        if (document.hasValue("DownloadPathAutoInvoice")) {
            if (!document.getValue("DownloadPathAutoInvoice").isNull()) {
                setDownloadPathAutoInvoice(document.stringValue("DownloadPathAutoInvoice"));
            }
        }

        // The Global company fields all default to null and are replaced only by non-null strings.
        // They are independent of the TaxNumber, VATId and Bank* keys read earlier.
        if (document.hasValue("GlobalFirmLogo")) {
            if (!document.getValue("GlobalFirmLogo").isNull()) {
                setGlobalFirmLogo(document.stringValue("GlobalFirmLogo"));
            }
        }

        if (document.hasValue("GlobalFirmName")) {
            if (!document.getValue("GlobalFirmName").isNull()) {
                setGlobalFirmName(document.stringValue("GlobalFirmName"));
            }
        }

        if (document.hasValue("GlobalAddressStreet")) {
            if (!document.getValue("GlobalAddressStreet").isNull()) {
                setGlobalAddressStreet(document.stringValue("GlobalAddressStreet"));
            }
        }

        if (document.hasValue("GlobalAddressZIP")) {
            if (!document.getValue("GlobalAddressZIP").isNull()) {
                setGlobalAddressZIP(document.stringValue("GlobalAddressZIP"));
            }
        }

        if (document.hasValue("GlobalAddressCity")) {
            if (!document.getValue("GlobalAddressCity").isNull()) {
                setGlobalAddressCity(document.stringValue("GlobalAddressCity"));
            }
        }

        if (document.hasValue("GlobalAddressCountry")) {
            if (!document.getValue("GlobalAddressCountry").isNull()) {
                setGlobalAddressCountry(document.stringValue("GlobalAddressCountry"));
            }
        }

        if (document.hasValue("GlobalPhone")) {
            if (!document.getValue("GlobalPhone").isNull()) {
                setGlobalPhone(document.stringValue("GlobalPhone"));
            }
        }

        if (document.hasValue("GlobalFax")) {
            if (!document.getValue("GlobalFax").isNull()) {
                setGlobalFax(document.stringValue("GlobalFax"));
            }
        }

        if (document.hasValue("GlobalWWW")) {
            if (!document.getValue("GlobalWWW").isNull()) {
                setGlobalWWW(document.stringValue("GlobalWWW"));
            }
        }

        if (document.hasValue("GlobalLegalForm")) {
            if (!document.getValue("GlobalLegalForm").isNull()) {
                setGlobalLegalForm(document.stringValue("GlobalLegalForm"));
            }
        }

        if (document.hasValue("GlobalOffice")) {
            if (!document.getValue("GlobalOffice").isNull()) {
                setGlobalOffice(document.stringValue("GlobalOffice"));
            }
        }

        if (document.hasValue("GlobalCompanyNo")) {
            if (!document.getValue("GlobalCompanyNo").isNull()) {
                setGlobalCompanyNo(document.stringValue("GlobalCompanyNo"));
            }
        }

        if (document.hasValue("GlobalCourt")) {
            if (!document.getValue("GlobalCourt").isNull()) {
                setGlobalCourt(document.stringValue("GlobalCourt"));
            }
        }

        if (document.hasValue("GlobalDUNS")) {
            if (!document.getValue("GlobalDUNS").isNull()) {
                setGlobalDUNS(document.stringValue("GlobalDUNS"));
            }
        }

        if (document.hasValue("GlobalBank")) {
            if (!document.getValue("GlobalBank").isNull()) {
                setGlobalBank(document.stringValue("GlobalBank"));
            }
        }

        if (document.hasValue("GlobalBankAccount")) {
            if (!document.getValue("GlobalBankAccount").isNull()) {
                setGlobalBankAccount(document.stringValue("GlobalBankAccount"));
            }
        }

        if (document.hasValue("GlobalBankCode")) {
            if (!document.getValue("GlobalBankCode").isNull()) {
                setGlobalBankCode(document.stringValue("GlobalBankCode"));
            }
        }

        if (document.hasValue("GlobalBankIBAN")) {
            if (!document.getValue("GlobalBankIBAN").isNull()) {
                setGlobalBankIBAN(document.stringValue("GlobalBankIBAN"));
            }
        }

        if (document.hasValue("GlobalBankSWIFT")) {
            if (!document.getValue("GlobalBankSWIFT").isNull()) {
                setGlobalBankSWIFT(document.stringValue("GlobalBankSWIFT"));
            }
        }

        if (document.hasValue("GlobalVATID")) {
            if (!document.getValue("GlobalVATID").isNull()) {
                setGlobalVATID(document.stringValue("GlobalVATID"));
            }
        }

        if (document.hasValue("GlobalTalkWhen")) {
            if (!document.getValue("GlobalTalkWhen").isNull()) {
                setGlobalTalkWhen(document.stringValue("GlobalTalkWhen"));
            }
        }

        if (document.hasValue("GlobalTalkWhere")) {
            if (!document.getValue("GlobalTalkWhere").isNull()) {
                setGlobalTalkWhere(document.stringValue("GlobalTalkWhere"));
            }
        }

        if (document.hasValue("GlobalWOObligation")) {
            if (!document.getValue("GlobalWOObligation").isNull()) {
                setGlobalWOObligation(document.stringValue("GlobalWOObligation"));
            }
        }

        // Stored as a DocumentLink reference through documentLinkValue, not as a string. It stays
        // null until a non-null value is present.
        if (document.hasValue("CurrencyCZ")) {
            if (!document.getValue("CurrencyCZ").isNull()) {
                setCurrencyCZ(document.documentLinkValue("CurrencyCZ"));
            }
        }
    }

    /**
     * Defaults to true, so OpenOffice output is on unless the document says otherwise.
     */
    private boolean enableOpenOffice = true;

    public boolean getEnableOpenOffice() {
        return enableOpenOffice;
    }

    private void setEnableOpenOffice(boolean enableOpenOffice) {
        this.enableOpenOffice = enableOpenOffice;
    }

    private boolean countAllowancesSeparately = false;

    /**
     * If true, allowances on projects are counted separately.
     */
    @Override
    public boolean getCountAllowancesSeparately() {
        return countAllowancesSeparately;
    }

    public void setCountAllowancesSeparately(boolean countAllowancesSeparately) {
        this.countAllowancesSeparately = countAllowancesSeparately;
    }

    /**
     * Stays "" until a non-blank pattern is loaded, because reload skips blank values. Callers can
     * test for "" to detect "not set".
     */
    private String filePatternInvoice = "";

    /**
     * Gets the file pattern that is used to save invoices
     */
    @Override
    public String getFilePatternInvoice() {
        return filePatternInvoice;
    }

    public void setFilePatternInvoice(String filePatternInvoice) {
        this.filePatternInvoice = filePatternInvoice;
    }

    private String filePatternOffer = "";

    /**
     * Gets the file pattern that is used to save offers
     */
    @Override
    public String getFilePatternOffer() {
        return filePatternOffer;
    }

    public void setFilePatternOffer(String filePatternOffer) {
        this.filePatternOffer = filePatternOffer;
    }

    private String filePatternOrder = "";

    /**
     * Gets the file pattern that is used to save orders
     */
    @Override
    public String getFilePatternOrder() {
        return filePatternOrder;
    }

    public void setFilePatternOrder(String filePatternOrder) {
        this.filePatternOrder = filePatternOrder;
    }

    private String filePatternConfirmation = "";

    /**
     * Gets the file pattern that is used to save confirmations
     */
    @Override
    public String getFilePatternConfirmation() {
        return filePatternConfirmation;
    }

    public void setFilePatternConfirmation(String filePatternConfirmation) {
        this.filePatternConfirmation = filePatternConfirmation;
    }

    private String filePatternCreditHeader = "";

    /**
     * Gets the file pattern that is used to save credit headers
     */
    @Override
    public String getFilePatternCreditHeader() {
        return filePatternCreditHeader;
    }

    public void setFilePatternCreditHeader(String filePatternCreditHeader) {
        this.filePatternCreditHeader = filePatternCreditHeader;
    }

    /**
     * Boxed so that null can mean "not configured". Callers must check for null before unboxing.
     */
    private Double smallestPossibleRoundingAmount = null;
    /**
     * Unlike most fields here this one is package-private, so code in the same package can read or
     * change it directly, bypassing the setter.
     */
    boolean useReatechLayoutForReportTimeSheet = false;
    private String ooCreditNoteTemplate;

    /**
     * Gets the smallest possible rounding amount
     */
    @Override
    public Double getSmallestPossibleRoundingAmount() {
        return smallestPossibleRoundingAmount;
    }

    public void setSmallestPossibleRoundingAmount(Double smallestPossibleRoundingAmmount) {
        this.smallestPossibleRoundingAmount = smallestPossibleRoundingAmmount;
    }

    /**
     * Gets the status, if the report time sheet will be rendered with the special layout
     */
    @Override
    public boolean getUseReatechLayoutForReportTimeSheet() {
        return useReatechLayoutForReportTimeSheet;
    }

    public void setUseReatechLayoutForReportTimeSheet(boolean useReatechLayoutForReportTimeSheet) {
        this.useReatechLayoutForReportTimeSheet = useReatechLayoutForReportTimeSheet;
    }

    /**
     * Credit note template
     */
    @Override
    public String getOOCreditNoteTemplate() {
        return ooCreditNoteTemplate;
    }

    private void setOOCreditNoteTemplate(String ooCreditNoteTemplate) {
        this.ooCreditNoteTemplate = ooCreditNoteTemplate;
    }

    boolean printOccupationDescription = false;

    /**
     * Gets the status, if the occupation description should be printed
     */
    @Override
    public boolean getPrintOccupationDescription() {
        return printOccupationDescription;
    }

    public void setPrintOccupationDescription(boolean printOccupationDescription) {
        this.printOccupationDescription = printOccupationDescription;
    }

    boolean considerSurchProjManagementInOffer = false;

    /**
     * Gets the status, if the project surcharge for project management should be considered in offers
     */
    @Override
    public boolean getConsiderSurchProjManagementInOffer() {
        return considerSurchProjManagementInOffer;
    }

    public void setConsiderSurchProjManagementInOffer(boolean considerSurchProjManagementInOffer) {
        this.considerSurchProjManagementInOffer = considerSurchProjManagementInOffer;
    }

    boolean additionalSortingForInvoiceLines = false;

    /**
     * Gets the status, if additional sorting for invoice lines is active.
     *
     * @return Additional sorting active?
     */
    @Override
    public boolean getAdditionalSortingForInvoiceLines() {
        return additionalSortingForInvoiceLines;
    }

    public void setAdditionalSortingForInvoiceLines(boolean additionalSortingForInvoiceLines) {
        this.additionalSortingForInvoiceLines = additionalSortingForInvoiceLines;
    }


    /**
     * Holds the raw document Value. It is null only when the key never appeared, and the getter
     * comments ask callers not to convert it.
     */
    Value unitAnticipatedInvoice = null;

    /**
     * Unit of advanced billing
     *
     * @return Document value directly - do *not* convert!
     */
    public Value getUnitAnticipatedInvoice() {
        return unitAnticipatedInvoice;
    }

    public void setUnitAnticipatedInvoice(Value unitAnticipatedInvoice) {
        this.unitAnticipatedInvoice = unitAnticipatedInvoice;
    }

    Value unitBudget = null;

    /**
     * The budget unit
     */
    public Value getUnitBudget() {
        return unitBudget;
    }

    public void setUnitBudget(Value unitBudget) {
        this.unitBudget = unitBudget;
    }


    Value unitDirectCost = null;

    /**
     * The direct cost unit
     */
    public Value getUnitDirectCost() {
        return unitDirectCost;
    }

    public void setUnitDirectCost(Value unitDirectCost) {
        this.unitDirectCost = unitDirectCost;
    }

    Value unitDrive = null;

    /**
     * The drive unit
     */
    public Value getUnitDrive() {
        return unitDrive;
    }

    public void setUnitDrive(Value unitDrive) {
        this.unitDrive = unitDrive;
    }

    Value unitForeignInvoiceLine = null;

    /**
     * The foreign cost unit
     */
    public Value getUnitForeignInvoiceLine() {
        return unitForeignInvoiceLine;
    }

    public void setUnitForeignInvoiceLine(Value unitForeignInvoiceLine) {
        this.unitForeignInvoiceLine = unitForeignInvoiceLine;
    }

    Value unitItem = null;

    /**
     * The item unit
     */
    public Value getUnitItem() {
        return unitItem;
    }

    public void setUnitItem(Value unitItem) {
        this.unitItem = unitItem;
    }

    Value unitItemSheet = null;

    /**
     * The item sheet unit
     *
     * @return Document value directly - do *not* convert!
     */
    @Override
    public Value getUnitItemSheet() {
        return unitItemSheet;
    }

    public void setUnitItemSheet(Value unitItemSheet) {
        this.unitItemSheet = unitItemSheet;
    }

    Value unitJob = null;


    /**
     * The job unit
     */
    public Value getUnitJob() {
        return unitJob;
    }

    public void setUnitJob(Value unitJob) {
        this.unitJob = unitJob;
    }

    Value unitPaymentPlan = null;

    /**
     * The payment plan unit
     */
    public Value getUnitPaymentPlan() {
        return unitPaymentPlan;
    }

    public void setUnitPaymentPlan(Value unitPaymentPlan) {
        this.unitPaymentPlan = unitPaymentPlan;
    }

    Value unitProject = null;

    /**
     * The project unit
     */
    public Value getUnitProject() {
        return unitProject;
    }

    public void setUnitProject(Value unitProject) {
        this.unitProject = unitProject;
    }


    Value unitReceipt = null;

    /**
     * The receipt unit
     */
    public Value getUnitReceipt() {
        return unitReceipt;
    }

    public void setUnitReceipt(Value unitReceipt) {
        this.unitReceipt = unitReceipt;
    }

    Value unitReceiptOfGoodsLine = null;

    /**
     * The receipt of goods unit
     */
    @Override
    public Value getUnitReceiptOfGoodsLine() {
        return unitReceiptOfGoodsLine;
    }

    public void setUnitReceiptOfGoodsLine(Value unitReceiptOfGoodsLine) {
        this.unitReceiptOfGoodsLine = unitReceiptOfGoodsLine;
    }

    Value unitResource = null;

    /**
     * The resource unit
     */
    public Value getUnitResource() {
        return unitResource;
    }

    public void setUnitResource(Value unitResource) {
        this.unitResource = unitResource;
    }

    Value unitResourceUsage = null;

    /**
     * The resource usage unit
     */
    public Value getUnitResourceUsage() {
        return unitResourceUsage;
    }

    public void setUnitResourceUsage(Value unitResourceUsage) {
        this.unitResourceUsage = unitResourceUsage;
    }

    Value unitTravel = null;

    /**
     * The travel unit
     */
    public Value getUnitTravel() {
        return unitTravel;
    }

    public void setUnitTravel(Value unitTravel) {
        this.unitTravel = unitTravel;
    }

    private String reportTimeSheetDisplay = "";

    @Override
    public String getReportTimeSheetDisplay() {
        return reportTimeSheetDisplay;
    }

    public void setReportTimeSheetDisplay(String reportTimeSheetDisplay) {
        this.reportTimeSheetDisplay = reportTimeSheetDisplay;
    }

    private String reportSelectionTimeSheet = "";

    @Override
    public String getReportSelectionTimeSheet() {
        return reportSelectionTimeSheet;
    }

    public void setReportSelectionTimeSheet(String reportSelectionTimeSheet) {
        this.reportSelectionTimeSheet = reportSelectionTimeSheet;
    }

    private String presetOOInvoiceTemplate = "";

    public String getPresetOOInvoiceTemplate() {
        return presetOOInvoiceTemplate;
    }

    public void setPresetOOInvoiceTemplate(String presetOOInvoiceTemplate) {
        this.presetOOInvoiceTemplate = presetOOInvoiceTemplate;
    }

    /**
     * Only values greater than zero are ever loaded, so this stays 0 or positive unless the public
     * setter is given something else.
     */
    private int reportTimeSheetEmptyLinesFromTop = 0;

    @Override
    public int getReportTimeSheetEmptyLinesFromTop() {
        return reportTimeSheetEmptyLinesFromTop;
    }

    public void setReportTimeSheetEmptyLinesFromTop(int reportTimeSheetEmptyLinesFromTop) {
        this.reportTimeSheetEmptyLinesFromTop = reportTimeSheetEmptyLinesFromTop;
    }

    private boolean extendedGroupingProcessEmployee = false;

    public boolean getExtendedGroupingProcessEmployee() {
        return extendedGroupingProcessEmployee;
    }

    public void setExtendedGroupingProcessEmployee(boolean extendedGroupingProcessEmployee) {
        this.extendedGroupingProcessEmployee = extendedGroupingProcessEmployee;
    }

    /**
     * Defaults to true, so the project report dialog uses OO unless turned off.
     */
    private boolean printProjectReportDialogWithOO = true;
    private String ooServiceReportTemplate;

    @Override
    public boolean getPrintProjectReportDialogWithOO() {
        return printProjectReportDialogWithOO;
    }

    public void setPrintProjectReportDialogWithOO(boolean printProjectReportDialogWithOO) {
        this.printProjectReportDialogWithOO = printProjectReportDialogWithOO;
    }

    @Override
    public String getOOServiceReportTemplate() {
        return ooServiceReportTemplate;
    }

    private void setOOServiceReportTemplate(String ooServiceReportTemplate) {
        this.ooServiceReportTemplate = ooServiceReportTemplate;
    }

    private boolean version2183 = false;

    @Override
    public boolean getVersion2183() {
        return version2183;
    }

    private void setVersion2183(boolean version2183) {
        this.version2183 = version2183;
    }

    /**
     * A relative default path, used as is when DownloadPathAutoInvoice is missing or null.
     */
    private String downloadPathAutoInvoice = "data/autoInvoices";
    private String globalFirmLogo;
    private String globalFirmName;
    private String globalAddressStreet;
    private String globalAddressZIP;
    private String globalAddressCity;
    private String globalAddressCountry;
    private String globalPhone;
    private String globalFax;
    private String globalWWW;
    private String globalLegalForm;
    private String globalOffice;
    private String globalCompanyNo;
    private String globalCourt;
    private String globalDUNS;
    private String globalBank;
    private String globalBankAccount;
    private String globalBankCode;
    private String globalBankIBAN;
    private String globalBankSWIFT;
    private String globalVATID;
    private String globalTalkWhen;
    private String globalTalkWhere;
    private String globalWOObligation;
    /**
     * A link to a document, loaded with documentLinkValue. It is null when the key is absent.
     */
    private DocumentLink currencyCZ;

    @Override
    public String getDownloadPathAutoInvoice() {
        return downloadPathAutoInvoice;
    }

    public void setDownloadPathAutoInvoice(String path) { downloadPathAutoInvoice = path; }

    @Override
    public String getGlobalFirmLogo() {
        return globalFirmLogo;
    }

    public void setGlobalFirmLogo(String globalFirmLogo) { this.globalFirmLogo = globalFirmLogo; }

    @Override
    public String getGlobalFirmName() {
        return globalFirmName;
    }

    public void setGlobalFirmName(String globalFirmName) {
        this.globalFirmName = globalFirmName;
    }

    @Override
    public String getGlobalAddressStreet() {
        return globalAddressStreet;
    }

    public void setGlobalAddressStreet(String globalAddressStreet) {
        this.globalAddressStreet = globalAddressStreet;
    }

    @Override
    public String getGlobalAddressZIP() {
        return globalAddressZIP;
    }

    public void setGlobalAddressZIP(String globalAddressZIP) {
        this.globalAddressZIP = globalAddressZIP;
    }

    @Override
    public String getGlobalAddressCity() {
        return globalAddressCity;
    }

    public void setGlobalAddressCity(String globalAddressCity) {
        this.globalAddressCity = globalAddressCity;
    }

    @Override
    public String getGlobalAddressCountry() {
        return globalAddressCountry;
    }

    public void setGlobalAddressCountry(String globalAddressCountry) {
        this.globalAddressCountry = globalAddressCountry;
    }

    @Override
    public String getGlobalPhone() {
        return globalPhone;
    }

    public void setGlobalPhone(String globalPhone) {
        this.globalPhone = globalPhone;
    }

    @Override
    public String getGlobalFax() {
        return globalFax;
    }

    public void setGlobalFax(String globalFax) {
        this.globalFax = globalFax;
    }

    @Override
    public String getGlobalWWW() {
        return globalWWW;
    }

    public void setGlobalWWW(String globalWWW) {
        this.globalWWW = globalWWW;
    }

    @Override
    public String getGlobalLegalForm() {
        return globalLegalForm;
    }

    public void setGlobalLegalForm(String globalLegalForm) {
        this.globalLegalForm = globalLegalForm;
    }

    @Override
    public String getGlobalOffice() {
        return globalOffice;
    }

    public void setGlobalOffice(String globalOffice) {
        this.globalOffice = globalOffice;
    }

    @Override
    public String getGlobalCompanyNo() {
        return globalCompanyNo;
    }

    public void setGlobalCompanyNo(String globalCompanyNo) {
        this.globalCompanyNo = globalCompanyNo;
    }

    @Override
    public String getGlobalCourt() {
        return globalCourt;
    }

    public void setGlobalCourt(String globalCourt) {
        this.globalCourt = globalCourt;
    }

    @Override
    public String getGlobalDUNS() {
        return globalDUNS;
    }

    public void setGlobalDUNS(String globalDUNS) {
        this.globalDUNS = globalDUNS;
    }

    @Override
    public String getGlobalBank() {
        return globalBank;
    }

    public void setGlobalBank(String globalBank) {
        this.globalBank = globalBank;
    }

    @Override
    public String getGlobalBankAccount() {
        return globalBankAccount;
    }

    public void setGlobalBankAccount(String globalBankAccount) {
        this.globalBankAccount = globalBankAccount;
    }

    @Override
    public String getGlobalBankCode() {
        return globalBankCode;
    }

    public void setGlobalBankCode(String globalBankCode) {
        this.globalBankCode = globalBankCode;
    }

    @Override
    public String getGlobalBankIBAN() {
        return globalBankIBAN;
    }

    public void setGlobalBankIBAN(String globalBankIBAN) {
        this.globalBankIBAN = globalBankIBAN;
    }

    @Override
    public String getGlobalBankSWIFT() {
        return globalBankSWIFT;
    }

    public void setGlobalBankSWIFT(String globalBankSWIFT) {
        this.globalBankSWIFT = globalBankSWIFT;
    }

    @Override
    public String getGlobalVATID() {
        return globalVATID;
    }

    public void setGlobalVATID(String globalVATID) {
        this.globalVATID = globalVATID;
    }

    @Override
    public String getGlobalTalkWhen() {
        return globalTalkWhen;
    }

    public void setGlobalTalkWhen(String globalTalkWhen) { this.globalTalkWhen = globalTalkWhen; }

    @Override
    public String getGlobalTalkWhere() {
        return globalTalkWhere;
    }

    public void setGlobalTalkWhere(String globalTalkWhere) { this.globalTalkWhere = globalTalkWhere; }

    @Override
    public String getGlobalWOObligation() {
        return globalWOObligation;
    }

    public void setGlobalWOObligation(String globalWOObligation) { this.globalWOObligation = globalWOObligation; }

    @Override
    public DocumentLink getCurrencyCZ() {
        return currencyCZ;
    }

    public void setCurrencyCZ(DocumentLink currencyCZLink) { this.currencyCZ = currencyCZLink; }
}
