// Stand-in for Restlet (org.restlet), which is not served: a resource answering one request; handle() calls the method annotated for the verb.
package org.restlet.resource;

import org.restlet.Request;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public abstract class ServerResource {

	private Request request;
	private Status status = Status.SUCCESS_OK;
	private String statusDescription;

	protected void doError( Status errorStatus ) {
		setStatus( errorStatus );
	}

	protected void doError( Status errorStatus, String errorMessage ) {
		setStatus( errorStatus );
		statusDescription = errorMessage;
	}

	public Request getRequest() {
		return request;
	}

	public String getQueryValue( String name ) {
		return request.getQuery().get( name );
	}

	public Status getStatus() {
		return status;
	}

	/** Answers the request with the method annotated for the verb (GET, POST, PUT, DELETE). */
	public Representation handle( String verb, Request request ) {
		this.request = request;
		// Any verb but GET, POST or PUT is looked up as DELETE here, unlike Restlet.
		Class<? extends Annotation> annotation = "GET".equals( verb ) ? Get.class : "POST".equals( verb ) ? Post.class
			: "PUT".equals( verb ) ? Put.class : Delete.class;
		for( Class<?> type = getClass(); type != null; type = type.getSuperclass() ) {
			for( Method method : type.getDeclaredMethods() ) {
				if( method.isAnnotationPresent( annotation ) ) {
					try {
						return (Representation) getClass().getMethod( method.getName(), method.getParameterTypes() )
							.invoke( this, request.getEntity() );
					} catch( ReflectiveOperationException ex ) {
						throw new IllegalStateException( ex );
					}
				}
			}
		}
		setStatus( new Status( 405 ) );
		return null;
	}

	public void setStatus( Status status ) {
		this.status = status;
	}

	public void setStatus( Status status, Throwable throwable ) {
		setStatus( status );
		statusDescription = String.valueOf( throwable );
	}
}
