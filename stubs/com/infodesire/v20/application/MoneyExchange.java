// Stand-in for the host framework (com.infodesire), which can't be had: converts amounts between
// currencies by their print constants, at the exchange rates the installation holds: its stored
// documents of the host's template "ExchangeRate", each the Rate one unit of FromCurrency buys of
// ToCurrency (print constants) from its Date on (no Date: always).
package com.infodesire.v20.application;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

public class MoneyExchange {

	/**
	 * The amount in the other currency, at the rate valid at the date (the latest from before it; no
	 * date: the latest), else at the inverse of the rate the other way.
	 */
	public double convert( double amount, String fromCurrency, String toCurrency, DateTime date ) throws NoExchangeRateException {
		if( fromCurrency != null && fromCurrency.equals( toCurrency ) ) {
			return amount;
		}
		Document rate = rate( fromCurrency, toCurrency, date );
		if( rate != null ) {
			return amount * rate.doubleValue( "Rate" );
		}
		rate = rate( toCurrency, fromCurrency, date );
		if( rate != null && rate.doubleValue( "Rate" ) != 0 ) {
			return amount / rate.doubleValue( "Rate" );
		}
		throw new NoExchangeRateException( "No exchange rate from " + fromCurrency + " to " + toCurrency + " on " + date );
	}

	/** The installation's exchange rate from the one currency to the other valid at the date; null without one. */
	private static Document rate( String fromCurrency, String toCurrency, DateTime date ) {
		Server server = Server.getServer();
		if( server == null || fromCurrency == null || toCurrency == null ) {
			return null;
		}
		Query query = Query.create( false, "ExchangeRate" );
		query.add( "FromCurrency", "=", new Value( fromCurrency ) );
		query.add( "ToCurrency", "=", new Value( toCurrency ) );
		Document valid = null;
		for( Document rate : server.getApplication().performQuery( query ) ) {
			DateTime since = rate.getValue( "Date" ).isNull() ? null : rate.dateTimeValue( "Date" );
			if( since == null || date == null || !since.after( date ) ) {
				if( valid == null || since != null && ( valid.getValue( "Date" ).isNull() || since.after( valid.dateTimeValue( "Date" ) ) ) ) {
					valid = rate;
				}
			}
		}
		return valid;
	}
}
