// Stand-in for the host framework (com.infodesire), which can't be had: what the web front end is told
// about a field of a list column: its name and value type, where its choices come from and, for a
// duration, in which units it is shown.
package com.infodesire.bsm.api.gui;

import com.infodesire.bsm.api.document.SubType;
import com.infodesire.bsm.api.document.ValueType;

public class FieldDescription {

	private double hoursPerDay;
	private String name;
	private int precision;
	private boolean showDays;
	private boolean showHours;
	private boolean showMonths;
	private String stateId;
	private SubType subType;
	private ValueType valueType;

	/** The hours a day of a duration counts. */
	public void setHoursPerDay( double hoursPerDay ) {
		this.hoursPerDay = hoursPerDay;
	}

	public void setName( String name ) {
		this.name = name;
	}

	/** The decimals the value is shown with. */
	public void setPrecision( int precision ) {
		this.precision = precision;
	}

	/** Whether a duration is shown in days. */
	public void setShowDays( boolean showDays ) {
		this.showDays = showDays;
	}

	/** Whether a duration is shown in hours. */
	public void setShowHours( boolean showHours ) {
		this.showHours = showHours;
	}

	/** Whether a duration is shown in months. */
	public void setShowMonths( boolean showMonths ) {
		this.showMonths = showMonths;
	}

	/** The name of the front end's store the field's choices are kept in. */
	public void setStateId( String stateId ) {
		this.stateId = stateId;
	}

	public void setSubType( SubType subType ) {
		this.subType = subType;
	}

	public void setValueType( ValueType valueType ) {
		this.valueType = valueType;
	}

	/** Whether a duration is shown in months. */
	public boolean showMonths() {
		return showMonths;
	}
}
