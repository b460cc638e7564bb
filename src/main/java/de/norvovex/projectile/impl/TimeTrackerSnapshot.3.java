package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;

import de.norvovex.projectile.TimeTracker;

/*
 * Time tracker settings stored as snapshot values.
 */
public class TimeTrackerSnapshot extends AbstractSnapshotEntity implements TimeTracker {

    private SnapshotValue overlappingStandby;
    private SnapshotValue jobTimesOverlap;
    private SnapshotValue useAssessableTime;
    private SnapshotValue assessableTimeMode;
    private SnapshotValue button_ShowAll;
    private SnapshotValue button_Close;
    private SnapshotValue button_ShowFreeJobs;
    private SnapshotValue button_DuplicateFreeJob;
    private SnapshotValue button_DirectlyCopyFreeJob;
    private SnapshotValue hideFilter;
    private SnapshotValue hideDaySelection;
    private SnapshotValue scrollWeeks;
    private SnapshotValue hideDayList;
    private SnapshotValue hideJobList;
    private SnapshotValue customerwiseTimeEntries;
    private SnapshotValue startupCustomerExpanded;
    private SnapshotValue showCustomerIf;
    private SnapshotValue occupations;
    private SnapshotValue allSubOccupations;
    private SnapshotValue startupOccupationExpanded;
    private SnapshotValue showOccupationIf;
    private SnapshotValue locationOnTimeEntries;
    private SnapshotValue startupLocationExpanded;
    private SnapshotValue showLocationIf;
    private SnapshotValue extraContract;
    private SnapshotValue startupContractExpanded;
    private SnapshotValue showContractIf;
    private SnapshotValue costUnits;
    private SnapshotValue startupCostUnitExpanded;
    private SnapshotValue showCostUnitIf;
    private SnapshotValue showInternalNoteField;
    private SnapshotValue internalNoteFormat;
    private SnapshotValue internalNoteMin;
    private SnapshotValue internalNoteMax;
    private SnapshotValue internalNoteCollection;
    private SnapshotValue internalNoteNull;

    public boolean getOverlappingStandby() {
        if ( getNull_OverlappingStandby() ) {
            return false;
        }
        else {
            return overlappingStandby.booleanValue();
        }
    }
    
    public void setOverlappingStandby( boolean value ) {
        overlappingStandby = new SnapshotValue( value );
    }
    
    public boolean getNull_OverlappingStandby() {
        return overlappingStandby == null || overlappingStandby.isNull();
    }
    
    public void setNull_OverlappingStandby() {
        this.overlappingStandby = null;
    }
    public boolean getJobTimesOverlap() {
        if ( getNull_JobTimesOverlap() ) {
            return false;
        }
        else {
            return jobTimesOverlap.booleanValue();
        }
    }
    
    public void setJobTimesOverlap( boolean value ) {
        jobTimesOverlap = new SnapshotValue( value );
    }
    
    public boolean getNull_JobTimesOverlap() {
        return jobTimesOverlap == null || jobTimesOverlap.isNull();
    }
    
    public void setNull_JobTimesOverlap() {
        this.jobTimesOverlap = null;
    }
    public String getUseAssessableTime() {
        if ( getNull_UseAssessableTime() ) {
            return DEFAULT_UseAssessableTime;
        }
        else {
            return useAssessableTime.stringValue();
        }
    }
    
    public void setUseAssessableTime( String value ) {
        useAssessableTime = new SnapshotValue( value );
    }
    
    public boolean getNull_UseAssessableTime() {
        return useAssessableTime == null || useAssessableTime.isNull();
    }
    
    public void setNull_UseAssessableTime() {
        this.useAssessableTime = null;
    }
    public String getAssessableTimeMode() {
        if ( getNull_AssessableTimeMode() ) {
            return DEFAULT_AssessableTimeMode;
        }
        else {
            return assessableTimeMode.stringValue();
        }
    }
    
    public void setAssessableTimeMode( String value ) {
        assessableTimeMode = new SnapshotValue( value );
    }
    
    public boolean getNull_AssessableTimeMode() {
        return assessableTimeMode == null || assessableTimeMode.isNull();
    }
    
    public void setNull_AssessableTimeMode() {
        this.assessableTimeMode = null;
    }
    public boolean getButton_ShowAll() {
        if ( getNull_Button_ShowAll() ) {
            return false;
        }
        else {
            return button_ShowAll.booleanValue();
        }
    }
    
    public void setButton_ShowAll( boolean value ) {
        button_ShowAll = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_ShowAll() {
        return button_ShowAll == null || button_ShowAll.isNull();
    }
    
    public void setNull_Button_ShowAll() {
        this.button_ShowAll = null;
    }
    public boolean getButton_Close() {
        if ( getNull_Button_Close() ) {
            return false;
        }
        else {
            return button_Close.booleanValue();
        }
    }
    
    public void setButton_Close( boolean value ) {
        button_Close = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_Close() {
        return button_Close == null || button_Close.isNull();
    }
    
    public void setNull_Button_Close() {
        this.button_Close = null;
    }
    public boolean getButton_ShowFreeJobs() {
        if ( getNull_Button_ShowFreeJobs() ) {
            return false;
        }
        else {
            return button_ShowFreeJobs.booleanValue();
        }
    }
    
    public void setButton_ShowFreeJobs( boolean value ) {
        button_ShowFreeJobs = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_ShowFreeJobs() {
        return button_ShowFreeJobs == null || button_ShowFreeJobs.isNull();
    }
    
    public void setNull_Button_ShowFreeJobs() {
        this.button_ShowFreeJobs = null;
    }
    public boolean getButton_DuplicateFreeJob() {
        if ( getNull_Button_DuplicateFreeJob() ) {
            return false;
        }
        else {
            return button_DuplicateFreeJob.booleanValue();
        }
    }
    
    public void setButton_DuplicateFreeJob( boolean value ) {
        button_DuplicateFreeJob = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_DuplicateFreeJob() {
        return button_DuplicateFreeJob == null || button_DuplicateFreeJob.isNull();
    }
    
    public void setNull_Button_DuplicateFreeJob() {
        this.button_DuplicateFreeJob = null;
    }
    public boolean getButton_DirectlyCopyFreeJob() {
        if ( getNull_Button_DirectlyCopyFreeJob() ) {
            return false;
        }
        else {
            return button_DirectlyCopyFreeJob.booleanValue();
        }
    }
    
    public void setButton_DirectlyCopyFreeJob( boolean value ) {
        button_DirectlyCopyFreeJob = new SnapshotValue( value );
    }
    
    public boolean getNull_Button_DirectlyCopyFreeJob() {
        return button_DirectlyCopyFreeJob == null || button_DirectlyCopyFreeJob.isNull();
    }
    
    public void setNull_Button_DirectlyCopyFreeJob() {
        this.button_DirectlyCopyFreeJob = null;
    }
    public boolean getHideFilter() {
        if ( getNull_HideFilter() ) {
            return false;
        }
        else {
            return hideFilter.booleanValue();
        }
    }
    
    public void setHideFilter( boolean value ) {
        hideFilter = new SnapshotValue( value );
    }
    
    public boolean getNull_HideFilter() {
        return hideFilter == null || hideFilter.isNull();
    }
    
    public void setNull_HideFilter() {
        this.hideFilter = null;
    }
    public boolean getHideDaySelection() {
        if ( getNull_HideDaySelection() ) {
            return false;
        }
        else {
            return hideDaySelection.booleanValue();
        }
    }
    
    public void setHideDaySelection( boolean value ) {
        hideDaySelection = new SnapshotValue( value );
    }
    
    public boolean getNull_HideDaySelection() {
        return hideDaySelection == null || hideDaySelection.isNull();
    }
    
    public void setNull_HideDaySelection() {
        this.hideDaySelection = null;
    }
    public boolean getScrollWeeks() {
        if ( getNull_ScrollWeeks() ) {
            return false;
        }
        else {
            return scrollWeeks.booleanValue();
        }
    }
    
    public void setScrollWeeks( boolean value ) {
        scrollWeeks = new SnapshotValue( value );
    }
    
    public boolean getNull_ScrollWeeks() {
        return scrollWeeks == null || scrollWeeks.isNull();
    }
    
    public void setNull_ScrollWeeks() {
        this.scrollWeeks = null;
    }
    public boolean getHideDayList() {
        if ( getNull_HideDayList() ) {
            return false;
        }
        else {
            return hideDayList.booleanValue();
        }
    }
    
    public void setHideDayList( boolean value ) {
        hideDayList = new SnapshotValue( value );
    }
    
    public boolean getNull_HideDayList() {
        return hideDayList == null || hideDayList.isNull();
    }
    
    public void setNull_HideDayList() {
        this.hideDayList = null;
    }
    public boolean getHideJobList() {
        if ( getNull_HideJobList() ) {
            return false;
        }
        else {
            return hideJobList.booleanValue();
        }
    }
    
    public void setHideJobList( boolean value ) {
        hideJobList = new SnapshotValue( value );
    }
    
    public boolean getNull_HideJobList() {
        return hideJobList == null || hideJobList.isNull();
    }
    
    public void setNull_HideJobList() {
        this.hideJobList = null;
    }
    public boolean getCustomerwiseTimeEntries() {
        if ( getNull_CustomerwiseTimeEntries() ) {
            return false;
        }
        else {
            return customerwiseTimeEntries.booleanValue();
        }
    }
    
    public void setCustomerwiseTimeEntries( boolean value ) {
        customerwiseTimeEntries = new SnapshotValue( value );
    }
    
    public boolean getNull_CustomerwiseTimeEntries() {
        return customerwiseTimeEntries == null || customerwiseTimeEntries.isNull();
    }
    
    public void setNull_CustomerwiseTimeEntries() {
        this.customerwiseTimeEntries = null;
    }
    public boolean getStartupCustomerExpanded() {
        if ( getNull_StartupCustomerExpanded() ) {
            return false;
        }
        else {
            return startupCustomerExpanded.booleanValue();
        }
    }
    
    public void setStartupCustomerExpanded( boolean value ) {
        startupCustomerExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupCustomerExpanded() {
        return startupCustomerExpanded == null || startupCustomerExpanded.isNull();
    }
    
    public void setNull_StartupCustomerExpanded() {
        this.startupCustomerExpanded = null;
    }
    public String getShowCustomerIf() {
        if ( getNull_ShowCustomerIf() ) {
            return DEFAULT_ShowCustomerIf;
        }
        else {
            return showCustomerIf.stringValue();
        }
    }
    
    public void setShowCustomerIf( String value ) {
        showCustomerIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowCustomerIf() {
        return showCustomerIf == null || showCustomerIf.isNull();
    }
    
    public void setNull_ShowCustomerIf() {
        this.showCustomerIf = null;
    }
    public boolean getOccupations() {
        if ( getNull_Occupations() ) {
            return false;
        }
        else {
            return occupations.booleanValue();
        }
    }
    
    public void setOccupations( boolean value ) {
        occupations = new SnapshotValue( value );
    }
    
    public boolean getNull_Occupations() {
        return occupations == null || occupations.isNull();
    }
    
    public void setNull_Occupations() {
        this.occupations = null;
    }
    public boolean getAllSubOccupations() {
        if ( getNull_AllSubOccupations() ) {
            return false;
        }
        else {
            return allSubOccupations.booleanValue();
        }
    }
    
    public void setAllSubOccupations( boolean value ) {
        allSubOccupations = new SnapshotValue( value );
    }
    
    public boolean getNull_AllSubOccupations() {
        return allSubOccupations == null || allSubOccupations.isNull();
    }
    
    public void setNull_AllSubOccupations() {
        this.allSubOccupations = null;
    }
    public boolean getStartupOccupationExpanded() {
        if ( getNull_StartupOccupationExpanded() ) {
            return false;
        }
        else {
            return startupOccupationExpanded.booleanValue();
        }
    }
    
    public void setStartupOccupationExpanded( boolean value ) {
        startupOccupationExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupOccupationExpanded() {
        return startupOccupationExpanded == null || startupOccupationExpanded.isNull();
    }
    
    public void setNull_StartupOccupationExpanded() {
        this.startupOccupationExpanded = null;
    }
    public String getShowOccupationIf() {
        if ( getNull_ShowOccupationIf() ) {
            return DEFAULT_ShowOccupationIf;
        }
        else {
            return showOccupationIf.stringValue();
        }
    }
    
    public void setShowOccupationIf( String value ) {
        showOccupationIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowOccupationIf() {
        return showOccupationIf == null || showOccupationIf.isNull();
    }
    
    public void setNull_ShowOccupationIf() {
        this.showOccupationIf = null;
    }
    public boolean getLocationOnTimeEntries() {
        if ( getNull_LocationOnTimeEntries() ) {
            return false;
        }
        else {
            return locationOnTimeEntries.booleanValue();
        }
    }
    
    public void setLocationOnTimeEntries( boolean value ) {
        locationOnTimeEntries = new SnapshotValue( value );
    }
    
    public boolean getNull_LocationOnTimeEntries() {
        return locationOnTimeEntries == null || locationOnTimeEntries.isNull();
    }
    
    public void setNull_LocationOnTimeEntries() {
        this.locationOnTimeEntries = null;
    }
    public boolean getStartupLocationExpanded() {
        if ( getNull_StartupLocationExpanded() ) {
            return false;
        }
        else {
            return startupLocationExpanded.booleanValue();
        }
    }
    
    public void setStartupLocationExpanded( boolean value ) {
        startupLocationExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupLocationExpanded() {
        return startupLocationExpanded == null || startupLocationExpanded.isNull();
    }
    
    public void setNull_StartupLocationExpanded() {
        this.startupLocationExpanded = null;
    }
    public String getShowLocationIf() {
        if ( getNull_ShowLocationIf() ) {
            return DEFAULT_ShowLocationIf;
        }
        else {
            return showLocationIf.stringValue();
        }
    }
    
    public void setShowLocationIf( String value ) {
        showLocationIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowLocationIf() {
        return showLocationIf == null || showLocationIf.isNull();
    }
    
    public void setNull_ShowLocationIf() {
        this.showLocationIf = null;
    }
    public boolean getExtraContract() {
        if ( getNull_ExtraContract() ) {
            return false;
        }
        else {
            return extraContract.booleanValue();
        }
    }
    
    public void setExtraContract( boolean value ) {
        extraContract = new SnapshotValue( value );
    }
    
    public boolean getNull_ExtraContract() {
        return extraContract == null || extraContract.isNull();
    }
    
    public void setNull_ExtraContract() {
        this.extraContract = null;
    }
    public boolean getStartupContractExpanded() {
        if ( getNull_StartupContractExpanded() ) {
            return false;
        }
        else {
            return startupContractExpanded.booleanValue();
        }
    }
    
    public void setStartupContractExpanded( boolean value ) {
        startupContractExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupContractExpanded() {
        return startupContractExpanded == null || startupContractExpanded.isNull();
    }
    
    public void setNull_StartupContractExpanded() {
        this.startupContractExpanded = null;
    }
    public String getShowContractIf() {
        if ( getNull_ShowContractIf() ) {
            return DEFAULT_ShowContractIf;
        }
        else {
            return showContractIf.stringValue();
        }
    }
    
    public void setShowContractIf( String value ) {
        showContractIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowContractIf() {
        return showContractIf == null || showContractIf.isNull();
    }
    
    public void setNull_ShowContractIf() {
        this.showContractIf = null;
    }
    public boolean getCostUnits() {
        if ( getNull_CostUnits() ) {
            return false;
        }
        else {
            return costUnits.booleanValue();
        }
    }
    
    public void setCostUnits( boolean value ) {
        costUnits = new SnapshotValue( value );
    }
    
    public boolean getNull_CostUnits() {
        return costUnits == null || costUnits.isNull();
    }
    
    public void setNull_CostUnits() {
        this.costUnits = null;
    }
    public boolean getStartupCostUnitExpanded() {
        if ( getNull_StartupCostUnitExpanded() ) {
            return false;
        }
        else {
            return startupCostUnitExpanded.booleanValue();
        }
    }
    
    public void setStartupCostUnitExpanded( boolean value ) {
        startupCostUnitExpanded = new SnapshotValue( value );
    }
    
    public boolean getNull_StartupCostUnitExpanded() {
        return startupCostUnitExpanded == null || startupCostUnitExpanded.isNull();
    }
    
    public void setNull_StartupCostUnitExpanded() {
        this.startupCostUnitExpanded = null;
    }
    public String getShowCostUnitIf() {
        if ( getNull_ShowCostUnitIf() ) {
            return DEFAULT_ShowCostUnitIf;
        }
        else {
            return showCostUnitIf.stringValue();
        }
    }
    
    public void setShowCostUnitIf( String value ) {
        showCostUnitIf = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowCostUnitIf() {
        return showCostUnitIf == null || showCostUnitIf.isNull();
    }
    
    public void setNull_ShowCostUnitIf() {
        this.showCostUnitIf = null;
    }
    public boolean getShowInternalNoteField() {
        if ( getNull_ShowInternalNoteField() ) {
            return false;
        }
        else {
            return showInternalNoteField.booleanValue();
        }
    }
    
    public void setShowInternalNoteField( boolean value ) {
        showInternalNoteField = new SnapshotValue( value );
    }
    
    public boolean getNull_ShowInternalNoteField() {
        return showInternalNoteField == null || showInternalNoteField.isNull();
    }
    
    public void setNull_ShowInternalNoteField() {
        this.showInternalNoteField = null;
    }
    public String getInternalNoteFormat() {
        if ( getNull_InternalNoteFormat() ) {
            return DEFAULT_InternalNoteFormat;
        }
        else {
            return internalNoteFormat.stringValue();
        }
    }
    
    public void setInternalNoteFormat( String value ) {
        internalNoteFormat = new SnapshotValue( value );
    }
    
    public boolean getNull_InternalNoteFormat() {
        return internalNoteFormat == null || internalNoteFormat.isNull();
    }
    
    public void setNull_InternalNoteFormat() {
        this.internalNoteFormat = null;
    }
    public String getInternalNoteMin() {
        if ( getNull_InternalNoteMin() ) {
            return DEFAULT_InternalNoteMin;
        }
        else {
            return internalNoteMin.stringValue();
        }
    }
    
    public void setInternalNoteMin( String value ) {
        internalNoteMin = new SnapshotValue( value );
    }
    
    public boolean getNull_InternalNoteMin() {
        return internalNoteMin == null || internalNoteMin.isNull();
    }
    
    public void setNull_InternalNoteMin() {
        this.internalNoteMin = null;
    }
    public String getInternalNoteMax() {
        if ( getNull_InternalNoteMax() ) {
            return DEFAULT_InternalNoteMax;
        }
        else {
            return internalNoteMax.stringValue();
        }
    }
    
    public void setInternalNoteMax( String value ) {
        internalNoteMax = new SnapshotValue( value );
    }
    
    public boolean getNull_InternalNoteMax() {
        return internalNoteMax == null || internalNoteMax.isNull();
    }
    
    public void setNull_InternalNoteMax() {
        this.internalNoteMax = null;
    }
    public String getInternalNoteCollection() {
        if ( getNull_InternalNoteCollection() ) {
            return DEFAULT_InternalNoteCollection;
        }
        else {
            return internalNoteCollection.stringValue();
        }
    }
    
    public void setInternalNoteCollection( String value ) {
        internalNoteCollection = new SnapshotValue( value );
    }
    
    public boolean getNull_InternalNoteCollection() {
        return internalNoteCollection == null || internalNoteCollection.isNull();
    }
    
    public void setNull_InternalNoteCollection() {
        this.internalNoteCollection = null;
    }
    public boolean getInternalNoteNull() {
        if ( getNull_InternalNoteNull() ) {
            return false;
        }
        else {
            return internalNoteNull.booleanValue();
        }
    }
    
    public void setInternalNoteNull( boolean value ) {
        internalNoteNull = new SnapshotValue( value );
    }
}
