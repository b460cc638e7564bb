package de.norvovex.api.rest;

import com.infodesire.bsm.api.rest.Reply;
import com.infodesire.bsm.api.rest.StatusCode;
import com.infodesire.v20.J;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.bean.FromJsonBeanHelper;
import com.infodesire.v20.bean.FromXmlBeanHelper;
import com.infodesire.v20.locale.Translator;
import com.infodesire.v20.rest.restlet.AuthenticationInfo;
import com.infodesire.v20.rest.restlet.BsmResource;
import com.infodesire.v20.rest.restlet.RestletUtils;
import com.infodesire.v20.util.html.Html;

import de.norvovex.api.ProjectileBackend;
import de.norvovex.api.backend.BackendPool;
import de.norvovex.api.backend.Login;

import org.restlet.Request;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.Put;

/**
 * Base class for all Projectile REST services
 */
public abstract class ProjectileResource extends BsmResource {

    /**
     * This pool is separate from BackendPool.getInstance(); every resource subclass borrows from
     * and returns to this one.
     */
    private static BackendPool pool = new BackendPool();

    protected FromJsonBeanHelper fromJsonHelper = new FromJsonBeanHelper();
    protected FromXmlBeanHelper fromXmlHelper = new FromXmlBeanHelper();


    /**
     * Each call borrows a backend. The caller must hand the Login to logoff in a finally block, or
     * the backend stays checked out.
     */
    protected Login login() {
        AuthenticationInfo ai = getAuthenticationInfo();
        return pool.getBackend( ai );
    }

    /**
     * The HTTP-level handlers share one pattern: log in, check for errors, delegate to the
     * backend-level method, and always log off.
     */
    @Get
    public Representation doGet( Representation entity ) {
        RestletUtils.makeResponseHeaders(this);
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));
        Login login = login();

        try {

            if ( login.isError() ) {
                if ( login.getStatusCode() == StatusCode.LOGIN_FAILED ) {
                    doError( Status.CLIENT_ERROR_UNAUTHORIZED, login.getMessage() );
                }
                return createRepresentation( format, login );
            }

            ProjectileBackend backend = login.getBackend();
            return doGet( backend, entity );

        } catch ( Exception ex ) {
            BsmLogger.log(ex);
            return createRepresentation( format, new Reply( ex, getTranslator(login) ) );
        } finally {
            logoff( login );
        }
    }

    @Post
    public Representation doPost( Representation entity ) {
        RestletUtils.makeResponseHeaders(this);
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));
        Login login = login();

        try {

            if ( login.isError() ) {
                if ( login.getStatusCode() == StatusCode.LOGIN_FAILED ) {
                    doError( Status.CLIENT_ERROR_UNAUTHORIZED, login.getMessage() );
                }
                return createRepresentation( format, login );
            }

            ProjectileBackend backend = login.getBackend();
            return doPost( backend, entity );

        } catch ( Exception ex ) {
            BsmLogger.log(ex);
            // POST errors are always sent as JSON, unlike the other verbs, which honour the
            // requested format.
            return json( new Reply( ex, getTranslator(login) ) );
        } finally {
            logoff( login );
        }
    }

    @Put
    public Representation doPut( Representation entity ) {
        RestletUtils.makeResponseHeaders(this);
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));
        Login login = login();

        try {

            if ( login.isError() ) {
                if ( login.getStatusCode() == StatusCode.LOGIN_FAILED ) {
                    doError( Status.CLIENT_ERROR_UNAUTHORIZED, login.getMessage() );
                }
                return createRepresentation( format, login );
            }

            ProjectileBackend backend = login.getBackend();
            return doPut( backend, entity );
        } catch ( Exception ex ) {
            BsmLogger.log(ex);
            return createRepresentation( format, new Reply( ex, getTranslator(login)  ) );
        } finally {
            logoff( login );
        }
    }

    /**
     * Returns null when the login failed, so error replies then carry no translator.
     */
    protected Translator getTranslator(Login login) {
        if ( (login != null) && (login.getBackend() != null) ) {
            return login.getBackend().getTranslator();
        } else
            return null;
    }

    /**
     * Every reply sent through here points clients to the XSD documents below the application
     * root.
     */
    public Representation createRepresentation( String format, Reply<?> reply ) {

        String xsdBaseURI = Html.url( getRequest().getRootRef().toString(), "doc/xsd/down" );
        reply.setSchemaBaseUrl( xsdBaseURI );

        return representation( format, reply );
    }

    @Delete
    public Representation doDelete( Representation entity ) {
        RestletUtils.makeResponseHeaders(this);
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));
        Login login = login();

        try {

            if ( login.isError() ) {
                if ( login.getStatusCode() == StatusCode.LOGIN_FAILED ) {
                    doError( Status.CLIENT_ERROR_UNAUTHORIZED, login.getMessage() );
                }
                return createRepresentation( format, login );
            }

            ProjectileBackend backend = login.getBackend();
            return doDelete( backend, entity );
        } catch ( Exception ex ) {
            BsmLogger.log(ex);
            return createRepresentation( format, new Reply( ex, getTranslator(login) ) );
        } finally {
            logoff( login );
        }
    }

    protected void logoff( Login login ) {
        pool.returnBackend( login );
    }

    protected abstract Representation doGet( ProjectileBackend backend, Representation entity );
    protected abstract Representation doPost( ProjectileBackend backend, Representation entity );
    protected abstract Representation doPut( ProjectileBackend backend, Representation entity );
    protected abstract Representation doDelete( ProjectileBackend backend, Representation entity );
}
