package de.norvovex.projectile.impl;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import de.norvovex.projectile.TimeTracker;

import java.util.Collection;

/**
 * Typed view over the generic record in data: each field keeps the same four-part pattern of
 * getter, setter, getNull_ and setNull_. Getters never fail on a record that lacks the field and
 * fall back to a default, while setters throw for an absent field, so reading and writing the same
 * field name can behave differently on the same record.
 */
public class TimeTrackerImpl extends AbstractEntityImpl implements TimeTracker {

    /**
     * Like every setter in this class, it writes only when the record declares the field and
     * otherwise throws a RuntimeException that names the entity through getCaption(true). A caller
     * that may hold a record without this field should test getNull_ or catch the exception.
     */
    @Override
    public void setOccupations(boolean value) {
        if ( data.has("Occupations") ) {
            data.setValue("Occupations", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Occupations'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    /**
     * This returns true both when Occupations is stored as null and when the record has no such
     * field.
     */
    @Override
    public boolean getNull_Occupations() {
        if ( data.has( "Occupations" ) ) {
            return (data.getNull("Occupations"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Occupations() {
        data.setNull("Occupations");
    }


    /**
     * A missing field reads as false, the same answer as a stored false. Use
     * getNull_AllSubOccupations to tell the two apart.
     */
    @Override
    public boolean getAllSubOccupations() {
        if ( data.has( "AllSubOccupations" ) ) {
            return (data.booleanValue("AllSubOccupations"));
        } else {
            return false;
        }
    }

    @Override
    public void setAllSubOccupations(boolean value) {
        if ( data.has("AllSubOccupations") ) {
            data.setValue("AllSubOccupations", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'AllSubOccupations'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_AllSubOccupations() {
        if ( data.has( "AllSubOccupations" ) ) {
            return (data.getNull("AllSubOccupations"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_AllSubOccupations() {
        data.setNull("AllSubOccupations");
    }


    /**
     * The Startup…Expanded getters all read a missing field as false.
     */
    @Override
    public boolean getStartupOccupationExpanded() {
        if ( data.has( "StartupOccupationExpanded" ) ) {
            return (data.booleanValue("StartupOccupationExpanded"));
        } else {
            return false;
        }
    }

    @Override
    public void setStartupOccupationExpanded(boolean value) {
        if ( data.has("StartupOccupationExpanded") ) {
            data.setValue("StartupOccupationExpanded", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'StartupOccupationExpanded'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_StartupOccupationExpanded() {
        if ( data.has( "StartupOccupationExpanded" ) ) {
            return (data.getNull("StartupOccupationExpanded"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_StartupOccupationExpanded() {
        data.setNull("StartupOccupationExpanded");
    }


    /**
     * A missing field yields DEFAULT_ShowOccupationIf. A field that exists but holds null is
     * returned as data.stringValue gives it, and is not replaced by the default here.
     */
    @Override
    public String getShowOccupationIf() {
        if ( data.has( "ShowOccupationIf" ) ) {
            return (data.stringValue("ShowOccupationIf"));
        } else {
            return DEFAULT_ShowOccupationIf;
        }
    }

    @Override
    public void setShowOccupationIf(String value) {
        if ( data.has("ShowOccupationIf") ) {
            data.setValue("ShowOccupationIf", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowOccupationIf'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowOccupationIf() {
        if ( data.has( "ShowOccupationIf" ) ) {
            return (data.getNull("ShowOccupationIf"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowOccupationIf() {
        data.setNull("ShowOccupationIf");
    }


    @Override
    public boolean getLocationOnTimeEntries() {
        // A missing field reads as false.
        if ( data.has( "LocationOnTimeEntries" ) ) {
            return (data.booleanValue("LocationOnTimeEntries"));
        } else {
            return false;
        }
    }

    @Override
    public void setLocationOnTimeEntries(boolean value) {
        if ( data.has("LocationOnTimeEntries") ) {
            data.setValue("LocationOnTimeEntries", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'LocationOnTimeEntries'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_LocationOnTimeEntries() {
        if ( data.has( "LocationOnTimeEntries" ) ) {
            return (data.getNull("LocationOnTimeEntries"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_LocationOnTimeEntries() {
        data.setNull("LocationOnTimeEntries");
    }


    @Override
    public boolean getStartupLocationExpanded() {
        if ( data.has( "StartupLocationExpanded" ) ) {
            return (data.booleanValue("StartupLocationExpanded"));
        } else {
            return false;
        }
    }

    @Override
    public void setStartupLocationExpanded(boolean value) {
        if ( data.has("StartupLocationExpanded") ) {
            data.setValue("StartupLocationExpanded", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'StartupLocationExpanded'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_StartupLocationExpanded() {
        if ( data.has( "StartupLocationExpanded" ) ) {
            return (data.getNull("StartupLocationExpanded"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_StartupLocationExpanded() {
        data.setNull("StartupLocationExpanded");
    }


    /**
     * A missing field yields DEFAULT_ShowLocationIf. A present field is returned through
     * data.stringValue unchanged.
     */
    @Override
    public String getShowLocationIf() {
        if ( data.has( "ShowLocationIf" ) ) {
            return (data.stringValue("ShowLocationIf"));
        } else {
            return DEFAULT_ShowLocationIf;
        }
    }

    @Override
    public void setShowLocationIf(String value) {
        if ( data.has("ShowLocationIf") ) {
            data.setValue("ShowLocationIf", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowLocationIf'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowLocationIf() {
        if ( data.has( "ShowLocationIf" ) ) {
            return (data.getNull("ShowLocationIf"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowLocationIf() {
        data.setNull("ShowLocationIf");
    }


    @Override
    public boolean getExtraContract() {
        // A missing field reads as false.
        if ( data.has( "ExtraContract" ) ) {
            return (data.booleanValue("ExtraContract"));
        } else {
            return false;
        }
    }

    @Override
    public void setExtraContract(boolean value) {
        if ( data.has("ExtraContract") ) {
            data.setValue("ExtraContract", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ExtraContract'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ExtraContract() {
        if ( data.has( "ExtraContract" ) ) {
            return (data.getNull("ExtraContract"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ExtraContract() {
        data.setNull("ExtraContract");
    }


    @Override
    public boolean getStartupContractExpanded() {
        if ( data.has( "StartupContractExpanded" ) ) {
            return (data.booleanValue("StartupContractExpanded"));
        } else {
            return false;
        }
    }

    @Override
    public void setStartupContractExpanded(boolean value) {
        if ( data.has("StartupContractExpanded") ) {
            data.setValue("StartupContractExpanded", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'StartupContractExpanded'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_StartupContractExpanded() {
        if ( data.has( "StartupContractExpanded" ) ) {
            return (data.getNull("StartupContractExpanded"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_StartupContractExpanded() {
        data.setNull("StartupContractExpanded");
    }


    /**
     * A missing field yields DEFAULT_ShowContractIf. Only absence of the field triggers the
     * fallback, and a stored value is never replaced.
     */
    @Override
    public String getShowContractIf() {
        if ( data.has( "ShowContractIf" ) ) {
            return (data.stringValue("ShowContractIf"));
        } else {
            return DEFAULT_ShowContractIf;
        }
    }

    @Override
    public void setShowContractIf(String value) {
        if ( data.has("ShowContractIf") ) {
            data.setValue("ShowContractIf", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowContractIf'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowContractIf() {
        if ( data.has( "ShowContractIf" ) ) {
            return (data.getNull("ShowContractIf"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowContractIf() {
        data.setNull("ShowContractIf");
    }


    @Override
    public boolean getCostUnits() {
        // A missing field reads as false.
        if ( data.has( "CostUnits" ) ) {
            return (data.booleanValue("CostUnits"));
        } else {
            return false;
        }
    }

    @Override
    public void setCostUnits(boolean value) {
        if ( data.has("CostUnits") ) {
            data.setValue("CostUnits", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'CostUnits'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_CostUnits() {
        if ( data.has( "CostUnits" ) ) {
            return (data.getNull("CostUnits"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_CostUnits() {
        data.setNull("CostUnits");
    }


    @Override
    public boolean getStartupCostUnitExpanded() {
        if ( data.has( "StartupCostUnitExpanded" ) ) {
            return (data.booleanValue("StartupCostUnitExpanded"));
        } else {
            return false;
        }
    }

    @Override
    public void setStartupCostUnitExpanded(boolean value) {
        if ( data.has("StartupCostUnitExpanded") ) {
            data.setValue("StartupCostUnitExpanded", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'StartupCostUnitExpanded'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_StartupCostUnitExpanded() {
        if ( data.has( "StartupCostUnitExpanded" ) ) {
            return (data.getNull("StartupCostUnitExpanded"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_StartupCostUnitExpanded() {
        data.setNull("StartupCostUnitExpanded");
    }


    /**
     * A missing field yields DEFAULT_ShowCostUnitIf. This follows the same absence-only fallback
     * as the other Show…If fields.
     */
    @Override
    public String getShowCostUnitIf() {
        if ( data.has( "ShowCostUnitIf" ) ) {
            return (data.stringValue("ShowCostUnitIf"));
        } else {
            return DEFAULT_ShowCostUnitIf;
        }
    }

    @Override
    public void setShowCostUnitIf(String value) {
        if ( data.has("ShowCostUnitIf") ) {
            data.setValue("ShowCostUnitIf", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowCostUnitIf'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowCostUnitIf() {
        if ( data.has( "ShowCostUnitIf" ) ) {
            return (data.getNull("ShowCostUnitIf"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowCostUnitIf() {
        data.setNull("ShowCostUnitIf");
    }


    @Override
    public boolean getShowInternalNoteField() {
        // A missing field reads as false.
        if ( data.has( "ShowInternalNoteField" ) ) {
            return (data.booleanValue("ShowInternalNoteField"));
        } else {
            return false;
        }
    }

    @Override
    public void setShowInternalNoteField(boolean value) {
        if ( data.has("ShowInternalNoteField") ) {
            data.setValue("ShowInternalNoteField", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowInternalNoteField'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowInternalNoteField() {
        if ( data.has( "ShowInternalNoteField" ) ) {
            return (data.getNull("ShowInternalNoteField"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowInternalNoteField() {
        data.setNull("ShowInternalNoteField");
    }


    /**
     * A missing field yields DEFAULT_InternalNoteFormat.
     */
    @Override
    public String getInternalNoteFormat() {
        if ( data.has( "InternalNoteFormat" ) ) {
            return (data.stringValue("InternalNoteFormat"));
        } else {
            return DEFAULT_InternalNoteFormat;
        }
    }

    @Override
    public void setInternalNoteFormat(String value) {
        if ( data.has("InternalNoteFormat") ) {
            data.setValue("InternalNoteFormat", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteFormat'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_InternalNoteFormat() {
        if ( data.has( "InternalNoteFormat" ) ) {
            return (data.getNull("InternalNoteFormat"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteFormat() {
        data.setNull("InternalNoteFormat");
    }


    /**
     * The minimum is kept and returned as a String. Nothing here parses it or checks it against
     * InternalNoteMax.
     */
    @Override
    public String getInternalNoteMin() {
        if ( data.has( "InternalNoteMin" ) ) {
            return (data.stringValue("InternalNoteMin"));
        } else {
            return DEFAULT_InternalNoteMin;
        }
    }

    /**
     * The value is stored as given. No numeric parsing or comparison with InternalNoteMax happens
     * here.
     */
    @Override
    public void setInternalNoteMin(String value) {
        if ( data.has("InternalNoteMin") ) {
            data.setValue("InternalNoteMin", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteMin'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_InternalNoteMin() {
        if ( data.has( "InternalNoteMin" ) ) {
            return (data.getNull("InternalNoteMin"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteMin() {
        data.setNull("InternalNoteMin");
    }


    /**
     * The maximum is a String, just like the minimum. No ordering between min and max is enforced
     * in this class.
     */
    @Override
    public String getInternalNoteMax() {
        if ( data.has( "InternalNoteMax" ) ) {
            return (data.stringValue("InternalNoteMax"));
        } else {
            return DEFAULT_InternalNoteMax;
        }
    }

    /**
     * The value is stored as given. A max below the min is not rejected here.
     */
    @Override
    public void setInternalNoteMax(String value) {
        if ( data.has("InternalNoteMax") ) {
            data.setValue("InternalNoteMax", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteMax'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_InternalNoteMax() {
        if ( data.has( "InternalNoteMax" ) ) {
            return (data.getNull("InternalNoteMax"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteMax() {
        data.setNull("InternalNoteMax");
    }


    /**
     * Despite the name, this field is read as a String through stringValue, not as a Collection. A
     * missing field yields DEFAULT_InternalNoteCollection.
     */
    @Override
    public String getInternalNoteCollection() {
        if ( data.has( "InternalNoteCollection" ) ) {
            return (data.stringValue("InternalNoteCollection"));
        } else {
            return DEFAULT_InternalNoteCollection;
        }
    }

    @Override
    public void setInternalNoteCollection(String value) {
        if ( data.has("InternalNoteCollection") ) {
            data.setValue("InternalNoteCollection", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteCollection'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_InternalNoteCollection() {
        if ( data.has( "InternalNoteCollection" ) ) {
            return (data.getNull("InternalNoteCollection"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteCollection() {
        data.setNull("InternalNoteCollection");
    }


    /**
     * The field InternalNoteNull is an ordinary boolean field. It is separate from
     * getNull_InternalNoteNull below, which asks whether that boolean itself is null.
     */
    @Override
    public boolean getInternalNoteNull() {
        if ( data.has( "InternalNoteNull" ) ) {
            return (data.booleanValue("InternalNoteNull"));
        } else {
            return false;
        }
    }

    @Override
    public void setInternalNoteNull(boolean value) {
        if ( data.has("InternalNoteNull") ) {
            data.setValue("InternalNoteNull", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'InternalNoteNull'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    /**
     * This reports whether the InternalNoteNull field is null or absent. It does not report the
     * field's stored boolean value.
     */
    @Override
    public boolean getNull_InternalNoteNull() {
        if ( data.has( "InternalNoteNull" ) ) {
            return (data.getNull("InternalNoteNull"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_InternalNoteNull() {
        data.setNull("InternalNoteNull");
    }


    /**
     * A missing field reads as false, so the combined behaviour is off unless the record stores
     * true.
     */
    @Override
    public boolean getIndependentStateAndTimeToCompletion() {
        if ( data.has( "IndependentStateAndTimeToCompletion" ) ) {
            return (data.booleanValue("IndependentStateAndTimeToCompletion"));
        } else {
            return false;
        }
    }

    @Override
    public void setIndependentStateAndTimeToCompletion(boolean value) {
        if ( data.has("IndependentStateAndTimeToCompletion") ) {
            data.setValue("IndependentStateAndTimeToCompletion", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'IndependentStateAndTimeToCompletion'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_IndependentStateAndTimeToCompletion() {
        if ( data.has( "IndependentStateAndTimeToCompletion" ) ) {
            return (data.getNull("IndependentStateAndTimeToCompletion"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_IndependentStateAndTimeToCompletion() {
        data.setNull("IndependentStateAndTimeToCompletion");
    }


    /**
     * A missing field reads as false.
     */
    @Override
    public boolean getShowCopyButton() {
        if ( data.has( "ShowCopyButton" ) ) {
            return (data.booleanValue("ShowCopyButton"));
        } else {
            return false;
        }
    }

    @Override
    public void setShowCopyButton(boolean value) {
        if ( data.has("ShowCopyButton") ) {
            data.setValue("ShowCopyButton", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowCopyButton'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowCopyButton() {
        if ( data.has( "ShowCopyButton" ) ) {
            return (data.getNull("ShowCopyButton"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowCopyButton() {
        data.setNull("ShowCopyButton");
    }


    /**
     * This is the one boolean here whose fallback is true, not false, so the button counts as on
     * when the record has no Button_NewChart field. Someone copying the boolean pattern from a
     * neighbouring field would silently flip it to off.
     */
    @Override
    public boolean getButton_NewChart() {
        if ( data.has( "Button_NewChart" ) ) {
            return (data.booleanValue("Button_NewChart"));
        } else {
            return true;
        }
    }

    @Override
    public void setButton_NewChart(boolean value) {
        if ( data.has("Button_NewChart") ) {
            data.setValue("Button_NewChart", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Button_NewChart'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    /**
     * Like every getNull_ method here, an absent field reports true, so callers cannot tell "field
     * missing" from "field present but null" through this method alone.
     */
    @Override
    public boolean getNull_Button_NewChart() {
        if ( data.has( "Button_NewChart" ) ) {
            return (data.getNull("Button_NewChart"));
        } else {
            return true;
        }
    }

    /**
     * Unlike the setter, the setNull_ methods call data.setNull without checking data.has first.
     * Their result for an absent field is whatever data.setNull does, and not the RuntimeException
     * the setters throw.
     */
    @Override
    public void setNull_Button_NewChart() {
        data.setNull("Button_NewChart");
    }


    /**
     * When the field is absent, the DEFAULT_Charts object itself is returned and no copy is made
     * here. Changes a caller makes to the returned collection act on that shared default.
     */
    @Override
    public Collection getCharts() {
        if ( data.has( "Charts" ) ) {
            return (data.collectionValue("Charts"));
        } else {
            return DEFAULT_Charts;
        }
    }

    /**
     * The collection passed in goes to data.setValue as is. This method makes no copy of it.
     */
    @Override
    public void setCharts(Collection value) {
        if ( data.has("Charts") ) {
            data.setValue("Charts", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Charts'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_Charts() {
        if ( data.has( "Charts" ) ) {
            return (data.getNull("Charts"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Charts() {
        data.setNull("Charts");
    }


    /**
     * A missing field yields DEFAULT_Chart. The value is a String, while Charts above is a
     * Collection.
     */
    @Override
    public String getChart() {
        if ( data.has( "Chart" ) ) {
            return (data.stringValue("Chart"));
        } else {
            return DEFAULT_Chart;
        }
    }

    @Override
    public void setChart(String value) {
        if ( data.has("Chart") ) {
            data.setValue("Chart", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'Chart'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_Chart() {
        if ( data.has( "Chart" ) ) {
            return (data.getNull("Chart"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_Chart() {
        data.setNull("Chart");
    }


    /**
     * A missing field reads as false.
     */
    @Override
    public boolean getShowYesterday_ChartsEnd() {
        if ( data.has( "ShowYesterday_ChartsEnd" ) ) {
            return (data.booleanValue("ShowYesterday_ChartsEnd"));
        } else {
            return false;
        }
    }

    @Override
    public void setShowYesterday_ChartsEnd(boolean value) {
        if ( data.has("ShowYesterday_ChartsEnd") ) {
            data.setValue("ShowYesterday_ChartsEnd", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ShowYesterday_ChartsEnd'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ShowYesterday_ChartsEnd() {
        if ( data.has( "ShowYesterday_ChartsEnd" ) ) {
            return (data.getNull("ShowYesterday_ChartsEnd"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ShowYesterday_ChartsEnd() {
        data.setNull("ShowYesterday_ChartsEnd");
    }


    /**
     * The same rule as for Charts applies: on an absent field, DEFAULT_JobListOrder is handed out
     * directly. This method does not copy it.
     */
    @Override
    public Collection getJobListOrder() {
        if ( data.has( "JobListOrder" ) ) {
            return (data.collectionValue("JobListOrder"));
        } else {
            return DEFAULT_JobListOrder;
        }
    }

    /**
     * The collection is handed to data.setValue unchanged. This method does not copy it.
     */
    @Override
    public void setJobListOrder(Collection value) {
        if ( data.has("JobListOrder") ) {
            data.setValue("JobListOrder", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'JobListOrder'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_JobListOrder() {
        if ( data.has( "JobListOrder" ) ) {
            return (data.getNull("JobListOrder"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_JobListOrder() {
        data.setNull("JobListOrder");
    }


    /**
     * The fallback is the literal "DueTime_ASC", written here rather than taken from a DEFAULT_
     * constant like the other string fields. Changing the interface constants leaves this default
     * as it is.
     */
    @Override
    public String getDefaultSortingJobListView() {
        if ( data.has( "DefaultSortingJobListView" ) ) {
            return (data.stringValue("DefaultSortingJobListView"));
        } else {
            return "DueTime_ASC";
        }
    }

    /**
     * A value of null or any other string is stored as given. Only the read path falls back to
     * "DueTime_ASC", and only when the field is absent.
     */
    @Override
    public void setDefaultSortingJobListView(String value) {
        if ( data.has("DefaultSortingJobListView") ) {
            data.setValue("DefaultSortingJobListView", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'DefaultSortingJobListView'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_DefaultSortingJobListView() {
        if ( data.has( "DefaultSortingJobListView" ) ) {
            return (data.getNull("DefaultSortingJobListView"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_DefaultSortingJobListView() {
        data.setNull("DefaultSortingJobListView");
    }


    /**
     * A missing field reads as false.
     */
    @Override
    public boolean getProjectNamesFirst() {
        if ( data.has( "ProjectNamesFirst" ) ) {
            return (data.booleanValue("ProjectNamesFirst"));
        } else {
            return false;
        }
    }

    @Override
    public void setProjectNamesFirst(boolean value) {
        if ( data.has("ProjectNamesFirst") ) {
            data.setValue("ProjectNamesFirst", value);
        } else {
            throw new RuntimeException("Cannot set value in field 'ProjectNamesFirst'."
                + "Field does not exist in '" + getCaption( true ) + "'");
        }
    }

    @Override
    public boolean getNull_ProjectNamesFirst() {
        if ( data.has( "ProjectNamesFirst" ) ) {
            return (data.getNull("ProjectNamesFirst"));
        } else {
            return true;
        }
    }

    @Override
    public void setNull_ProjectNamesFirst() {
        data.setNull("ProjectNamesFirst");
    }

}
