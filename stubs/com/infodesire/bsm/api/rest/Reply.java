// Stand-in for the host framework (com.infodesire), which can't be had: the reply of a REST call: a status, a message and the data.
package com.infodesire.bsm.api.rest;

import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.locale.Translator;

import java.util.ArrayList;
import java.util.List;

public class Reply<T> {

	private StatusCode statusCode = StatusCode.OK;
	private String message;
	private String schemaBaseUrl;
	private final List<T> data = new ArrayList<>();

	public Reply() {
	}

	public Reply( StatusCode statusCode, String message ) {
		this.statusCode = statusCode;
		this.message = message;
	}

	/** A system error carrying the exception's message, translated when it is localizeable. */
	public Reply( Exception exception, Translator translator ) {
		this( StatusCode.SYSTEM_ERROR, exception instanceof LocalizeableObject && translator != null
			? ( (LocalizeableObject) exception ).toString( translator ) : exception.getMessage() );
	}

	public void add( T item ) {
		data.add( item );
	}

	public List<T> getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public String getSchemaBaseUrl() {
		return schemaBaseUrl;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public boolean isError() {
		return statusCode != StatusCode.OK;
	}

	public void setSchemaBaseUrl( String schemaBaseUrl ) {
		this.schemaBaseUrl = schemaBaseUrl;
	}

	public void setStatusCode( StatusCode statusCode ) {
		this.statusCode = statusCode;
	}
}
