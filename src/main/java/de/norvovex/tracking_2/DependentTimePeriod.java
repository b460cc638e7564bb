package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.Duration;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.DocumentType;

import java.util.Objects;

/**
 * One entry of the time tracker on a day: a period from start to end, or only a number of hours
 * (no start), on a job, a presence or a custom entry, with the values the entry carries (notes,
 * customer, occupation, ...). A running entry is open: it has a start and no end yet.
 */
public class DependentTimePeriod extends TimePeriod {

	private DateTime day;
	private Double time;
	private TTType type;
	private String name;
	private String note;
	private String internalNote;
	private Value assessableTime;
	private Value normalizedTime;
	private DocumentLink customer;
	private DocumentLink occupation;
	private String location;
	private DocumentLink contract;
	private DocumentLink costUnit;
	private DocumentLink ticket;
	private String networkSection;
	private String travelType;
	private String travelResource;
	private String clearance;
	private Integer kilometers;
	private Double partPercent;
	private Double percentagePlan;
	private byte mode;
	private Value itsmRecord;
	private Double industrialHours;
	private boolean checked;
	private String diamantExportState;
	private boolean open;
	private byte timeMode;
	private String subType;
	private boolean billed;
	private DocumentLink invoice;
	private DocumentLink invoiceLine;
	private Boolean toBeBilled;
	private String bgColor;
	private String color;

	/**
	 * A period from start to end on the day; with no start, time gives its hours. Mode 1 and 2 are
	 * whole and half day entries of presences, 0 a plain entry.
	 */
	public DependentTimePeriod( DateTime day, DateTime start, DateTime end, Double time, TTType type, String name,
			String note, String internalNote, Value assessableTime, Value normalizedTime, DocumentLink customer,
			DocumentLink occupation, String location, DocumentLink contract, DocumentLink costUnit, DocumentLink ticket,
			String networkSection, String travelType, String travelResource, String clearance, Integer kilometers,
			Double partPercent, Double percentagePlan, byte mode, Value itsmRecord, Double industrialHours,
			boolean checked, String diamantExportState ) {
		super( start == null ? null : new DateTime( start ), end == null ? null : new DateTime( end ) );
		this.day = day == null ? null : new DateTime( day ).dateOnly();
		this.time = time;
		this.type = type;
		this.name = name;
		this.note = note;
		this.internalNote = internalNote;
		this.assessableTime = assessableTime;
		this.normalizedTime = normalizedTime;
		this.customer = customer;
		this.occupation = occupation;
		this.location = location;
		this.contract = contract;
		this.costUnit = costUnit;
		this.ticket = ticket;
		this.networkSection = networkSection;
		this.travelType = travelType;
		this.travelResource = travelResource;
		this.clearance = clearance;
		this.kilometers = kilometers;
		this.partPercent = partPercent;
		this.percentagePlan = percentagePlan;
		this.mode = mode;
		this.itsmRecord = itsmRecord;
		this.industrialHours = industrialHours;
		this.checked = checked;
		this.diamantExportState = diamantExportState;
	}

	/** A period without industrial hours. */
	public DependentTimePeriod( DateTime day, DateTime start, DateTime end, Double time, TTType type, String name,
			String note, String internalNote, Value assessableTime, Value normalizedTime, DocumentLink customer,
			DocumentLink occupation, String location, DocumentLink contract, DocumentLink costUnit, DocumentLink ticket,
			String networkSection, String travelType, String travelResource, String clearance, Integer kilometers,
			Double partPercent, Double percentagePlan, byte mode, Value itsmRecord, boolean checked,
			String diamantExportState ) {
		this( day, start, end, time, type, name, note, internalNote, assessableTime, normalizedTime, customer, occupation,
				location, contract, costUnit, ticket, networkSection, travelType, travelResource, clearance, kilometers,
				partPercent, percentagePlan, mode, itsmRecord, null, checked, diamantExportState );
	}

	/** A copy with all values of the other period. */
	public DependentTimePeriod( DependentTimePeriod other ) {
		this( other.day, other.getStart(), other.getEnd(), other.time, other.type, other.name, other.note,
				other.internalNote, other.assessableTime, other.normalizedTime, other.customer, other.occupation,
				other.location, other.contract, other.costUnit, other.ticket, other.networkSection, other.travelType,
				other.travelResource, other.clearance, other.kilometers, other.partPercent, other.percentagePlan,
				other.mode, other.itsmRecord, other.industrialHours, other.checked, other.diamantExportState );
		open = other.open;
		timeMode = other.timeMode;
		subType = other.subType;
		billed = other.billed;
		invoice = other.invoice;
		invoiceLine = other.invoiceLine;
		toBeBilled = other.toBeBilled;
		bgColor = other.bgColor;
		color = other.color;
	}

	/** The running period ends at the given time. */
	public void close( DateTime end ) {
		setEnd( new DateTime( end ) );
		open = false;
	}

	/** Whether both are hours-only entries of the same kind with the same values, so one stands for the other. */
	public boolean compareUnfixed( DependentTimePeriod other ) {
		return isHoursOnly() && other.isHoursOnly() && sameKind( other );
	}

	/**
	 * The time bit of this period on the job: its day (Date), its hours (Time), for a period from-to
	 * its times of day as Times ("08:00-12:00", as a working time holds them), the values of the
	 * entry and the invoice (InvoiceHeader, InvoiceLine) it is billed on.
	 */
	public Document createTimeBit( Application application, DocumentLink jobLink ) {
		Document timeBit = new Document( application, DocumentType.TIME_BIT );
		timeBit.setValue( "Job", jobLink );
		timeBit.setValue( "Date", day );
		timeBit.setValue( "Time", getHours() );
		if( !isHoursOnly() ) {
			java.text.SimpleDateFormat time = new java.text.SimpleDateFormat( "HH:mm" );
			timeBit.setValue( "Times", time.format( getStart().getTime() ) + "-" + time.format( getEnd().getTime() ) );
		}
		for( String field : FIELDS ) {
			Value value = get( field );
			if( !value.isNull() ) {
				timeBit.setValue( field, value );
			}
		}
		if( subType != null ) {
			timeBit.setValue( "SubType", subType );
		}
		if( invoice != null ) {
			timeBit.setValue( "InvoiceHeader", invoice );
		}
		if( invoiceLine != null ) {
			timeBit.setValue( "InvoiceLine", invoiceLine );
		}
		return timeBit;
	}

	private static final String[] FIELDS = { "Note", "InternalNote", "AssessableTime", "NormalizedTime", "Customer",
			"Occupation", "Location", "Contract", "CostUnit", "Ticket", "NetworkSection", "TravelType", "TravelResource",
			"Clearance", "Kilometers", "PartPercent", "PercentagePlan", "IndustrialHours", "Checked",
			"DiamantExportState" };

	/** One line describing the period, for the log. */
	public String debug() {
		return type + " " + name + " " + ( isHoursOnly() ? getHours() + "h" : getStart() + " - " + getEnd() )
				+ ( open ? " (open)" : "" ) + ( note != null ? " '" + note + "'" : "" );
	}

	@Override
	public boolean equals( Object other ) {
		if( !( other instanceof DependentTimePeriod ) ) {
			return false;
		}
		DependentTimePeriod period = (DependentTimePeriod) other;
		return sameKind( period ) && open == period.open && Objects.equals( getStart(), period.getStart() )
				&& Objects.equals( getEnd(), period.getEnd() ) && Objects.equals( time, period.time );
	}

	/** The value of the field of the grid named (Note, Customer, Occupation, ...); a null value if none. */
	public Value get( String field ) {
		Object value;
		switch( field ) {
			case "Note": value = note; break;
			case "InternalNote": value = internalNote; break;
			case "AssessableTime": return getAssessableTime();
			case "NormalizedTime": return getNormalizedTime();
			case "Customer": value = customer; break;
			case "Occupation": value = occupation; break;
			case "Location": value = location; break;
			case "Contract": value = contract; break;
			case "CostUnit": value = costUnit; break;
			case "Ticket": value = ticket; break;
			case "NetworkSection": value = networkSection; break;
			case "TravelType": value = travelType; break;
			case "TravelResource": value = travelResource; break;
			case "Clearance": value = clearance; break;
			case "Kilometers": return kilometers == null ? new Value( Value.INTEGER ) : new Value( kilometers.intValue() );
			case "PartPercent": value = partPercent; break;
			case "PercentagePlan": value = percentagePlan; break;
			case "IndustrialHours": value = industrialHours; break;
			case "Checked": return new Value( checked );
			case "DiamantExportState": value = diamantExportState; break;
			default: value = null;
		}
		if( value instanceof DocumentLink ) {
			return new Value( (DocumentLink) value );
		} else if( value instanceof Double ) {
			return new Value( ( (Double) value ).doubleValue() );
		}
		return value == null ? new Value( Value.STRING ) : new Value( (String) value );
	}

	/** The assessable time; a null number when none was set. */
	public Value getAssessableTime() {
		return assessableTime == null ? new Value( Value.NUMBER ) : assessableTime;
	}

	public String getBGColor() {
		return bgColor;
	}

	public boolean getBilled() {
		return billed;
	}

	public boolean getChecked() {
		return checked;
	}

	public String getClearance() {
		return clearance;
	}

	public String getColor() {
		return color;
	}

	public DocumentLink getContract() {
		return contract;
	}

	public DocumentLink getCostUnit() {
		return costUnit;
	}

	public DocumentLink getCustomer() {
		return customer;
	}

	public DateTime getDay() {
		return day == null ? null : new DateTime( day );
	}

	public String getDiamantExportState() {
		return diamantExportState;
	}

	/** The length; with industrial set, the industrial hours where the entry holds them. */
	public Duration getDuration( boolean industrial ) {
		return new Duration( 24.0, getHours( industrial ) );
	}

	/** The hours of the period: the given hours for an hours-only entry, 0 while it runs. */
	@Override
	public double getHours() {
		if( isHoursOnly() ) {
			return time == null ? 0 : time.doubleValue();
		}
		if( open || getEnd() == null ) {
			return 0;
		}
		return super.getHours();
	}

	/** The hours; with industrial set, the industrial hours where the entry holds them. */
	public double getHours( boolean industrial ) {
		return industrial && industrialHours != null ? industrialHours.doubleValue() : getHours();
	}

	public Double getIndustrialHours() {
		return industrialHours;
	}

	public String getInternalNote() {
		return internalNote;
	}

	public DocumentLink getInvoice() {
		return invoice;
	}

	public DocumentLink getInvoiceLine() {
		return invoiceLine;
	}

	public Value getITSMRecord() {
		return itsmRecord;
	}

	public Integer getKilometers() {
		return kilometers;
	}

	public String getLocation() {
		return location;
	}

	/** The minutes of the period, as its hours give them. */
	@Override
	public long getMinutes() {
		return Math.round( getHours() * 60 );
	}

	public byte getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}

	public String getNetworkSection() {
		return networkSection;
	}

	/** The normalized time; a null number when none was set. */
	public Value getNormalizedTime() {
		return normalizedTime == null ? new Value( Value.NUMBER ) : normalizedTime;
	}

	public String getNote() {
		return note;
	}

	public DocumentLink getOccupation() {
		return occupation;
	}

	public Double getPercentagePlan() {
		return percentagePlan;
	}

	/** Where the entry sorts in the day: its start, the day itself for an hours-only entry. */
	public DateTime getStartObject() {
		return getStart() != null ? getStart() : day;
	}

	public String getSubType() {
		return subType;
	}

	public DocumentLink getTicket() {
		return ticket;
	}

	/** 0 for a whole period, 2 for the start marker of a split period or a running one, 1 for the end marker. */
	public byte getTimeMode() {
		return timeMode;
	}

	public Boolean getToBeBilled() {
		return toBeBilled;
	}

	public String getTravelResource() {
		return travelResource;
	}

	public String getTravelType() {
		return travelType;
	}

	public TTType getType() {
		return type;
	}

	/** Whether the period ends at or after the time. */
	public boolean isAfter( DateTime time ) {
		return getEnd() != null && !getEnd().before( time );
	}

	/** Whether the period starts at or before the time. */
	public boolean isBefore( DateTime time ) {
		return getStart() != null && !getStart().after( time );
	}

	public boolean isHoursOnly() {
		return getStart() == null;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Whether the other entry can be joined with this one: same kind and values, and for hours-only
	 * entries both hours-only, for timed ones the periods touch or overlap.
	 */
	public boolean isUniteAble( DependentTimePeriod other ) {
		if( other == null || !sameKind( other ) || isHoursOnly() != other.isHoursOnly() || open || other.open ) {
			return false;
		}
		if( isHoursOnly() ) {
			return true;
		}
		return getStart().compare( other.getEnd() ) <= 0 && other.getStart().compare( getEnd() ) <= 0;
	}

	/** The entry is running from its start on. */
	public void open() {
		open = true;
		setEnd( getStart() == null ? null : new DateTime( getStart() ) );
	}

	private boolean sameKind( DependentTimePeriod other ) {
		return type == other.type && Objects.equals( name, other.name ) && Objects.equals( note, other.note )
				&& Objects.equals( internalNote, other.internalNote ) && Objects.equals( customer, other.customer )
				&& Objects.equals( occupation, other.occupation ) && Objects.equals( location, other.location )
				&& Objects.equals( contract, other.contract ) && Objects.equals( costUnit, other.costUnit )
				&& Objects.equals( ticket, other.ticket ) && mode == other.mode;
	}

	public void setAssessableTime( Value assessableTime ) {
		this.assessableTime = assessableTime;
	}

	public void setBGColor( String bgColor ) {
		this.bgColor = bgColor;
	}

	public void setChecked( boolean checked ) {
		this.checked = checked;
	}

	public void setClearance( String clearance ) {
		this.clearance = clearance;
	}

	public void setColor( String color ) {
		this.color = color;
	}

	public void setContract( DocumentLink contract ) {
		this.contract = contract;
	}

	public void setCostUnit( DocumentLink costUnit ) {
		this.costUnit = costUnit;
	}

	public void setCustomer( DocumentLink customer ) {
		this.customer = customer;
	}

	public void setDiamantExportState( String diamantExportState ) {
		this.diamantExportState = diamantExportState;
	}

	/** The invoice the entry's time is billed on (a time bit's InvoiceHeader). */
	public void setInvoice( DocumentLink invoice ) {
		this.invoice = invoice;
	}

	/** The invoice line the entry's time is billed on (a time bit's InvoiceLine). */
	public void setInvoiceLine( DocumentLink invoiceLine ) {
		this.invoiceLine = invoiceLine;
	}

	public void setIndustrialHours( Double industrialHours ) {
		this.industrialHours = industrialHours;
	}

	public void setInternalNote( String internalNote ) {
		this.internalNote = internalNote;
	}

	public void setKilometers( Integer kilometers ) {
		this.kilometers = kilometers;
	}

	public void setLocation( String location ) {
		this.location = location;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public void setNetworkSection( String networkSection ) {
		this.networkSection = networkSection;
	}

	public void setNormalizedTime( Value normalizedTime ) {
		this.normalizedTime = normalizedTime;
	}

	public void setNote( String note ) {
		this.note = note;
	}

	public void setOccupation( DocumentLink occupation ) {
		this.occupation = occupation;
	}

	public void setPercentagePlan( Double percentagePlan ) {
		this.percentagePlan = percentagePlan;
	}

	public void setSubType( String subType ) {
		this.subType = subType;
	}

	public void setTicket( DocumentLink ticket ) {
		this.ticket = ticket;
	}

	/** The hours of an hours-only entry; a timed entry ends that many hours after its start. */
	public void setTimeInHours( double hours ) {
		if( isHoursOnly() ) {
			time = hours;
		} else {
			DateTime end = new DateTime( getStart() );
			end.add( java.util.Calendar.MINUTE, (int) Math.round( hours * 60 ) );
			setEnd( end );
		}
	}

	public void setTimeInHours( Double hours ) {
		setTimeInHours( hours == null ? 0 : hours.doubleValue() );
	}

	public void setTimeMode( byte timeMode ) {
		this.timeMode = timeMode;
	}

	public void setTravelResource( String travelResource ) {
		this.travelResource = travelResource;
	}

	public void setTravelType( String travelType ) {
		this.travelType = travelType;
	}

	public void setType( TTType type ) {
		this.type = type;
	}

	/** Moves start and end by the minutes given (negative: earlier). */
	public void shiftByMinutes( int minutes ) {
		if( getStart() != null ) {
			DateTime start = new DateTime( getStart() );
			start.add( java.util.Calendar.MINUTE, minutes );
			setStart( start );
		}
		if( getEnd() != null ) {
			DateTime end = new DateTime( getEnd() );
			end.add( java.util.Calendar.MINUTE, minutes );
			setEnd( end );
		}
	}

	@Override
	public String toString() {
		return isHoursOnly() ? new Duration( 24.0, getHours() ).hoursString() + " h" : super.toString();
	}

	/** Joins the other entry into this one: the hours add up, a timed period spans both. */
	public void uniteWith( DependentTimePeriod other ) {
		if( isHoursOnly() ) {
			if( industrialHours != null || other.industrialHours != null ) {
				industrialHours = getHours( true ) + other.getHours( true );
			}
			time = getHours() + other.getHours();
			return;
		}
		if( other.getStart().before( getStart() ) ) {
			setStart( other.getStart() );
		}
		if( other.getEnd().after( getEnd() ) ) {
			setEnd( other.getEnd() );
		}
	}
}
