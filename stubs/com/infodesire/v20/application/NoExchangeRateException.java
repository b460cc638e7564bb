// Stand-in for the host framework (com.infodesire), which can't be had: no exchange rate between
// two currencies.
package com.infodesire.v20.application;

public class NoExchangeRateException extends ApplicationException {

	public NoExchangeRateException( String message ) {
		super( message );
	}
}
