// Stand-in for the host framework (com.infodesire), which can't be had: converts amounts between
// currencies by their print constants. This installation holds no exchange rates, so only an
// amount in its own currency converts.
package com.infodesire.v20.application;

import com.infodesire.v20.util.DateTime;

public class MoneyExchange {

	public double convert( double amount, String fromCurrency, String toCurrency, DateTime date ) throws NoExchangeRateException {
		if( fromCurrency != null && fromCurrency.equals( toCurrency ) ) {
			return amount;
		}
		throw new NoExchangeRateException( "No exchange rate from " + fromCurrency + " to " + toCurrency + " on " + date );
	}
}
