package de.norvovex.tracking_2;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.DocumentLink;

import de.norvovex.pmkernel.OldTimeBit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Normalizes the time of a day's time bits to the hours a day may count. In mode 2 the time is
 * cut only when the bits together exceed the maximum hours; mode 0 never cuts. Normalize mode "1"
 * cuts every bit by the same share; mode "2" first cuts the bits on the preferred occupations and
 * the others only for what remains.
 */
public class AssessableTimeRestrictions {

	/**
	 * Insertion order matters, because normalize mode "2" cuts the preferred bits in the order
	 * they were added.
	 */
	private final Map<OldTimeBit, Double> hours = new LinkedHashMap<OldTimeBit, Double>();
	private final Map<OldTimeBit, Double> result = new LinkedHashMap<OldTimeBit, Double>();
	private double maxHours;
	private byte mode;
	private String normalizeMode = "1";
	private ValueList preferedOccupations;

	public void add( OldTimeBit timeBit, double time ) {
		// Adding a bit again replaces its time.
		hours.put( timeBit, time );
	}

	/** Works out the normalized time of each bit added. */
	public void calculate() {
		result.clear();
		result.putAll( hours );
		double total = 0;
		for( double time : hours.values() ) {
			total += time;
		}
		// Any mode other than 0 may cut. Nothing over the maximum leaves every time as added.
		if( mode == 0 || total <= maxHours ) {
			return;
		}
		double excess = total - maxHours;
		// For example, with max 8, a preferred bit of 3 and another of 7: the excess of 2 comes
		// off the preferred bit, leaving 1 and 7.
		if( "2".equals( normalizeMode ) && preferedOccupations != null ) {
			for( Map.Entry<OldTimeBit, Double> entry : result.entrySet() ) {
				if( excess > 0 && isPreferred( entry.getKey() ) ) {
					double cut = Math.min( excess, entry.getValue() );
					entry.setValue( entry.getValue() - cut );
					excess -= cut;
				}
			}
		}
		double rest = 0;
		for( double time : result.values() ) {
			rest += time;
		}
		// Here share works out to maxHours / rest. For example, with max 8 and bits of 6 and 4 in
		// mode "1", the share is 8/10, giving 4.8 and 3.2.
		if( excess > 0 && rest > 0 ) {
			double share = ( rest - excess ) / rest;
			for( Map.Entry<OldTimeBit, Double> entry : result.entrySet() ) {
				entry.setValue( entry.getValue() * share );
			}
		}
	}

	private boolean isPreferred( OldTimeBit timeBit ) {
		if( timeBit.getJob() == null ) {
			return false;
		}
		// A bit is preferred when its job's Occupation is listed, either by id or by link.
		DocumentLink occupation = timeBit.getJob().getDocument().documentLinkValue( "Occupation" );
		if( occupation == null ) {
			return false;
		}
		for( int i = 0; i < preferedOccupations.size(); i++ ) {
			Value value = preferedOccupations.get( i );
			if( occupation.getId().equals( value.stringValue() ) || occupation.equals( value.documentLinkValue() ) ) {
				return true;
			}
		}
		return false;
	}

	/** The normalized time of the bit after calculate; its own time if it was not cut. */
	public double getAssessableTime( OldTimeBit timeBit ) {
		Double time = result.get( timeBit );
		// Before calculate, this is the time added; a bit never added gives 0.
		return time != null ? time.doubleValue() : hours.containsKey( timeBit ) ? hours.get( timeBit ) : 0;
	}

	public void setMaxHours( double maxHours ) {
		this.maxHours = maxHours;
	}

	public void setMode( byte mode ) {
		this.mode = mode;
	}

	public void setNormalizeMode( String normalizeMode ) {
		this.normalizeMode = normalizeMode;
	}

	public void setPreferedOccupationsForNormalization( ValueList preferedOccupations ) {
		this.preferedOccupations = preferedOccupations;
	}
}
