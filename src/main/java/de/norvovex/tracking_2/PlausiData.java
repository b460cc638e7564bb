package de.norvovex.tracking_2;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.time.PureDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a customer's plausibility check gets to judge: the entries of an employee's day (the whole
 * day, or a single entry being saved) and the log its messages go to.
 */
public class PlausiData {

	/** Whether the rows are all entries of the day or the single one being saved. */
	public enum Type { Day, Single }

	/** One entry: the values set on it, by name (Type, Note, InternalNote, Location, What, Minutes, Customer, Occupation, Job). */
	public static class Row {

		/**
		 * One value per name; a setter called twice keeps the last value.
		 */
		private final Map<String, Object> values = new HashMap<String, Object>();

		public Object get( String name ) {
			// Null for a name never set, as for one set to null.
			return values.get( name );
		}

		public void setCustomer( DocumentLink customer ) {
			values.put( "Customer", customer );
		}

		public void setInternalNote( String internalNote ) {
			values.put( "InternalNote", internalNote );
		}

		public void setJob( Document job ) {
			// The job document itself, where Customer and Occupation hold links.
			values.put( "Job", job );
		}

		public void setLocation( String location ) {
			values.put( "Location", location );
		}

		public void setMinutes( int minutes ) {
			// Stored boxed as an Integer.
			values.put( "Minutes", minutes );
		}

		public void setNote( String note ) {
			values.put( "Note", note );
		}

		public void setOccupation( DocumentLink occupation ) {
			values.put( "Occupation", occupation );
		}

		public void setType( TTType type ) {
			values.put( "Type", type );
		}

		public void setWhat( String what ) {
			values.put( "What", what );
		}
	}

	private final MemoryLog log;
	private final Document employee;
	private final PureDate day;
	private final Type type;
	private final List<Row> rows = new ArrayList<Row>();

	public PlausiData( MemoryLog log, Document employee, PureDate day, Type type ) {
		this.log = log;
		this.employee = employee;
		this.day = day;
		this.type = type;
	}

	public PureDate getDay() {
		return day;
	}

	public Document getEmployee() {
		return employee;
	}

	public MemoryLog getLog() {
		return log;
	}

	public List<Row> getRows() {
		// The live list: changes by the caller reach this data.
		return rows;
	}

	public Type getType() {
		return type;
	}

	public Row newRow() {
		Row row = new Row();
		// The row is in the list at once, before its values are set, so values set afterwards are
		// part of the data.
		rows.add( row );
		return row;
	}
}
