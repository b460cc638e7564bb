// Stand-in for the host framework (com.infodesire), which can't be had: one typed field value of a
// document (null, text, number, boolean, date, document link or list).
package com.infodesire.v20.document;

import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import java.io.Serializable;
import java.util.Date;

public class Value implements Serializable, Comparable<Value> {

	public static final byte NUMBER = 0;
	public static final byte INTEGER = 1;
	public static final byte STRING = 2;
	public static final byte BOOLEAN = 3;
	public static final byte DATE = 4;
	public static final byte DURATION = 5;
	public static final byte MONEY = 6;
	/** A time of day (the host's code 6, as the tracker writes its From and To). */
	private static final byte TIME = 6;
	public static final byte COLLECTION = 7;
	public static final byte DOCUMENT_LINK = 8;

	private byte type;
	private Object value;
	private boolean changed;

	/** A null value of the given type. */
	public Value( byte type ) {
		this.type = type;
	}

	public Value() {
		this( STRING );
	}

	public Value( String value ) {
		this( STRING );
		this.value = value;
	}

	/** A value of the type, with the text. */
	public Value( String value, byte type ) {
		this( value );
		this.type = type;
		if( type == TIME ) {
			this.value = time( value );
		} else if( type == DOCUMENT_LINK && value != null && value.indexOf( ':' ) > 0 ) {
			// a link given as its text (Type:Id), as a link's toString gives it
			this.value = new DocumentLink( value.substring( 0, value.indexOf( ':' ) ), value.substring( value.indexOf( ':' ) + 1 ) );
		}
	}

	public Value( double value ) {
		this( NUMBER );
		this.value = value;
	}

	public Value( int value ) {
		this( INTEGER );
		this.value = (double) value;
	}

	/** A whole number stored as the type given. */
	public Value( int value, byte type ) {
		this( value );
		this.type = type;
	}

	public Value( boolean value ) {
		this( BOOLEAN );
		this.value = value;
	}

	public Value( DateTime value ) {
		this( DATE );
		this.value = value == null ? null : new DateTime( value );
	}

	/** A date value of the given type: DATE keeps the day only (midnight), a time of day the time only. */
	public Value( DateTime value, byte type ) {
		this( value );
		this.type = type;
		if( value != null && type == TIME ) {
			this.value = time( value.getTimeString() );
		} else if( value != null && type == DATE ) {
			this.value = value.dateOnly();
		}
	}

	public Value( Date value ) {
		this( DATE );
		this.value = value == null ? null : new DateTime( value.getTime() );
	}

	/** A date value at the start of the day. */
	public Value( PureDate value ) {
		this( value == null ? null : value.getTime() );
	}

	/** A link to the document. */
	public Value( Document document ) {
		this( document.createDocumentLink() );
	}

	public Value( DocumentLink value ) {
		this( DOCUMENT_LINK );
		this.value = value;
	}

	public Value( ValueList value ) {
		this( COLLECTION );
		this.value = value;
	}

	public Value( Value other ) {
		this( other.type );
		this.value = copy( other.value );
	}

	/** A copy of the other value converted to the type (see convertTo). */
	public Value( Value other, byte type ) {
		this( other );
		convertTo( type );
	}

	/** The colour as text "#rrggbb", as colorValue reads it; null holds none. */
	public Value( java.awt.Color color ) {
		this( color == null ? null : String.format( "#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue() ) );
	}

	/** The time of day the text writes ("H:mm"), on today; null for text that writes none. */
	private static DateTime time( String text ) {
		if( text == null || !text.trim().matches( "\\d{1,2}:\\d{2}" ) ) {
			return null;
		}
		DateTime time = new DateTime().dateOnly();
		time.setTime( text, false );
		return time;
	}

	private static Object copy( Object value ) {
		if( value instanceof ValueList ) {
			return new ValueList( (ValueList) value );
		}
		if( value instanceof DateTime ) {
			return new DateTime( (DateTime) value );
		}
		return value;
	}

	/** An empty value of the type (Value.DOCUMENT_LINK, ...). */
	public static Value create( byte type ) {
		return new Value( type );
	}

	public static Value create( boolean value ) {
		return new Value( value );
	}

	public static Value create( double value ) {
		return new Value( value );
	}

	public static Value create( java.awt.Color value ) {
		return new Value( value );
	}

	public static Value create( DateTime value ) {
		return new Value( value );
	}

	public static Value create( DocumentLink value ) {
		return new Value( value );
	}

	public static Value create( String value ) {
		return new Value( value );
	}

	/** Converts the content to the type: a number, a truth value or a text; other types only change the type. */
	public void convertTo( byte type ) {
		if( value != null ) {
			if( type == NUMBER || type == INTEGER || type == MONEY || type == DURATION ) {
				value = doubleValue();
			} else if( type == BOOLEAN ) {
				value = value instanceof String ? toBoolean( (String) value ) : booleanValue();
			} else if( type == STRING ) {
				value = stringValue();
			}
		}
		this.type = type;
	}

	/** Rounds the number held to the digits. */
	public void round( int digits ) {
		if( value instanceof Double ) {
			value = round( (Double) value, digits );
		}
	}

	public static double round( double value, int digits ) {
		double factor = Math.pow( 10, digits );
		return Math.round( value * factor ) / factor;
	}

	public byte getType() {
		return type;
	}

	public boolean isNull() {
		return value == null;
	}

	public Object getValue() {
		return value;
	}

	public void setValue( boolean on ) {
		setValue( new Value( on ) );
	}

	public void setValue( double number ) {
		setValue( new Value( number ) );
	}

	public void setValue( DocumentLink link ) {
		setValue( new Value( link ) );
	}

	public void setValue( String text ) {
		setValue( new Value( text ) );
	}

	/** Takes over type and content of the other value; marks this value changed when it differs. */
	public void setValue( Value other ) {
		Object newValue = other == null ? null : copy( other.value );
		if( other != null ) {
			type = other.type;
		}
		if( !java.util.Objects.equals( value, newValue ) ) {
			changed = true;
		}
		value = newValue;
	}

	public boolean hasChanged() {
		return changed;
	}

	public void setUnchanged() {
		changed = false;
	}

	/** The value as text; an empty text of an empty value, none (null) of an empty number. */
	public String stringValue() {
		if( value == null ) {
			return type == NUMBER || type == INTEGER ? null : "";
		}
		if( value instanceof Double && type != NUMBER && type != MONEY && type != DURATION ) {
			return String.valueOf( ( (Double) value ).longValue() );
		}
		return value.toString();
	}

	public double doubleValue() {
		if( value instanceof Number ) {
			return ( (Number) value ).doubleValue();
		}
		if( value instanceof Boolean ) {
			return (Boolean) value ? 1 : 0;
		}
		if( value instanceof String && !( (String) value ).trim().isEmpty() ) {
			try {
				return Double.parseDouble( ( (String) value ).trim().replace( ',', '.' ) );
			} catch( NumberFormatException ex ) {
				return 0;
			}
		}
		return 0;
	}

	public int intValue() {
		return (int) doubleValue();
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	/** Combines the other value into this one; operation 0 adds it. */
	public void apply( byte operation, Value other ) {
		if( operation != 0 ) {
			throw new IllegalArgumentException( "Unknown operation " + operation );
		}
		if( other != null && !other.isNull() ) {
			value = doubleValue() + other.doubleValue();
			changed = true;
		}
	}

	public boolean booleanValue() {
		if( value instanceof Boolean ) {
			return (Boolean) value;
		}
		if( value instanceof Number ) {
			return ( (Number) value ).doubleValue() != 0;
		}
		return value instanceof String && Boolean.parseBoolean( (String) value );
	}

	/** The number the text writes; 0 when it writes none. */
	public static double toDouble( String text ) {
		return new Value( text ).doubleValue();
	}

	/** "1", "true", "yes" and "on" read as true. */
	public static boolean toBoolean( String text ) {
		return text != null && java.util.Arrays.asList( "1", "true", "yes", "on" ).contains( text.trim().toLowerCase() );
	}

	/** The whole number the text writes; 0 when it writes none. */
	public static int toInt( String text ) {
		return (int) toDouble( text );
	}

	/** The colour's red, green and blue written as six hex digits, as a web page names it after '#'. */
	public static String toHex( java.awt.Color color ) {
		return String.format( "%06X", color.getRGB() & 0xFFFFFF );
	}

	/** A copy of the date held: changing it leaves the value as it is. */
	public DateTime dateTimeValue() {
		return value instanceof DateTime ? new DateTime( (DateTime) value ) : null;
	}

	/** The day of the date held, at midnight, as a date of its own: changing it leaves the value as it is. */
	public DateTime dateValue() {
		return value instanceof DateTime ? ( (DateTime) value ).dateOnly() : null;
	}

	public DocumentLink documentLinkValue() {
		return value instanceof DocumentLink ? (DocumentLink) value : null;
	}

	public ValueList collectionValue() {
		if( !( value instanceof ValueList ) ) {
			value = new ValueList();
			type = COLLECTION;
		}
		return (ValueList) value;
	}

	/** Whether this value stands in the relation to the other; operator codes as QueryExpression's. */
	/** The colour the text names ("#rrggbb" or "r,g,b"); null when empty. */
	public java.awt.Color colorValue() {
		String text = stringValue().trim();
		if( text.isEmpty() ) {
			return null;
		}
		if( text.startsWith( "#" ) ) {
			return java.awt.Color.decode( text );
		}
		String[] parts = text.split( "\\s*,\\s*" );
		return new java.awt.Color( Integer.parseInt( parts[0] ), Integer.parseInt( parts[1] ), Integer.parseInt( parts[2] ) );
	}

	public boolean compareTo( byte operator, Value other ) {
		return new QueryExpression( "Value", operator, other ).holdsFor( this );
	}

	@Override
	public int compareTo( Value other ) {
		if( value == null || other == null || other.value == null ) {
			return value == null ? ( other == null || other.value == null ? 0 : -1 ) : 1;
		}
		if( value instanceof Number || other.value instanceof Number ) {
			return Double.compare( doubleValue(), other.doubleValue() );
		}
		if( value instanceof DateTime && other.value instanceof DateTime ) {
			return ( (DateTime) value ).compareTo( (DateTime) other.value );
		}
		if( value instanceof Boolean && other.value instanceof Boolean ) {
			return Boolean.compare( (Boolean) value, (Boolean) other.value );
		}
		return stringValue().compareTo( other.stringValue() );
	}

	@Override
	public boolean equals( Object other ) {
		if( !( other instanceof Value ) ) {
			return false;
		}
		Value that = (Value) other;
		if( value == null || that.value == null ) {
			return value == that.value;
		}
		if( value instanceof ValueList || that.value instanceof ValueList
			|| value instanceof DocumentLink || that.value instanceof DocumentLink ) {
			return value.equals( that.value );
		}
		return compareTo( that ) == 0;
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value instanceof Number ? Double.hashCode( doubleValue() ) : value.hashCode();
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
