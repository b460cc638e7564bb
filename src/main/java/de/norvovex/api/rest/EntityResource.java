package de.norvovex.api.rest;

import com.infodesire.bsm.api.rest.Reply;
import com.infodesire.bsm.api.rest.StatusCode;
import com.infodesire.v20.J;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.rest.restlet.RestletUtils;

import de.norvovex.api.ProjectileBackend;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.LazyDynaBean;
import org.restlet.Request;
import org.restlet.representation.Representation;
import org.restlet.resource.ServerResource;

/**
 * Base class for REST resources that list, read, create, update and delete entities.
 */
public abstract class EntityResource<T> extends ProjectileResource {


    /**
     * The subCommand values "meta" and "local" are checked first and only apply with an id; an id
     * alone reads one entity, and no id lists all of them.
     */
    @Override
    protected Representation doGet( ProjectileBackend backend, Representation entity ) {
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));

        String id = J.safe(decode(
                (String) request.getAttributes().get("id"),encoding));
        String subCommand = J.safe(decode(
                (String) request.getAttributes().get("subCommand"),encoding));
        String field = J.safe(decode(
                (String) request.getAttributes().get("field"),encoding));

        if ( J.equal( "meta", subCommand ) && J.notEmpty( id ) ) {
            Reply<?> reply = meta( backend, id, field );
            return createRepresentation(format,reply);
        }

        if ( J.equal( "local", subCommand ) && J.notEmpty( id ) ) {
            Reply<?> reply = local( backend, id, field );
            return createRepresentation(format,reply);
        }

        if ( J.notEmpty( id ) ) {
            Reply<T> reply = get( backend, id );
            return createRepresentation(format,reply);

        } else {
            Reply<T> reply = list( backend );
            return createRepresentation(format,reply);
        }
    }

    @Override
    protected Representation doPost( ProjectileBackend backend, Representation entity ) {
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));

        Object requestData;
        // A missing body becomes an empty bean, so create runs with default values instead of
        // failing.
        if ( entity == null ) {
            requestData = new LazyDynaBean();
        } else {
            try {
                requestData = RestletUtils.getData2(entity,encoding);
            } catch ( Exception ex ) {
                throw new RuntimeException( ex );
            }
        }

        Object bean = createBean();

        // Any format starting with "j" in any case, e.g. "json" or "JSON", uses the JSON mapping;
        // everything else, including an empty format, uses XML.
        if ( format.toLowerCase().startsWith( "j" ) ) {
            try {
                fromJsonHelper.copyProperties( bean, requestData );
            } catch ( Exception ex ) {
                throw new RuntimeException(ex);
            }

        } else {

            try {
                fromXmlHelper.copyProperties( bean, requestData );
            } catch ( Exception ex ) {
                throw new RuntimeException(ex);
            }

        }

        // Parse and mapping errors are rethrown unchecked, so the caller's catch turns them into
        // an error Reply.
        Reply<T> reply = create( backend, bean );
        return createRepresentation(format,reply);
    }

    @Override
    protected Representation doPut( ProjectileBackend backend, Representation entity ) {
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));

        Object requestData;
        if ( entity == null ) {
            requestData = new LazyDynaBean();
        } else {
            try {
                requestData = RestletUtils.getData2(entity,encoding);
            } catch ( Exception ex ) {
                throw new RuntimeException( ex );
            }
        }


        String id = J.safe(decode(
                (String) request.getAttributes().get("id"),encoding));

        Object bean = createBean();

        if ( format.toLowerCase().startsWith( "j" ) ) {
            try {
                fromJsonHelper.copyProperties( bean, requestData );
            } catch ( Exception ex ) {
                throw new RuntimeException(ex);
            }

        } else {

            try {
                fromXmlHelper.copyProperties( bean, requestData );
            } catch ( Exception ex ) {
                throw new RuntimeException(ex);
            }

        }

        // With the system property bsm.rest.implicitCreate on, a PUT to an unknown id creates the
        // entity rather than failing; this costs an extra get on every PUT.
        if ( Value.toBoolean( System.getProperty( "bsm.rest.implicitCreate", "0" ) ) ) {
            Reply<T> reply = get( backend, id );
            if ( reply.getStatusCode() == StatusCode.DATA_NOT_FOUND ) {
                // The entity is created from the body alone; the id in the path is not passed to
                // create.
                reply = create( backend, bean );
                return createRepresentation(format,reply);
            }
        }

        Reply<T> reply = update( backend, id, bean );
        return createRepresentation(format,reply);
    }

    @Override
    protected Representation doDelete( ProjectileBackend backend, Representation entity ) {
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));

        // An absent id reaches delete as an empty string, not null, so subclasses must handle the
        // empty case.
        String id = J.safe(decode((String) request.getAttributes().get("id"),encoding));

        Reply<?> reply = delete( backend, id );
        return createRepresentation(format,reply);

    }

    protected abstract Object createBean();

    protected abstract Reply<T> list( ProjectileBackend backend );

    protected abstract Reply<?> meta( ProjectileBackend backend, String id, String field );

    protected abstract Reply<?> local( ProjectileBackend backend, String id, String field );

    protected abstract Reply<T> create( ProjectileBackend backend, Object bean );

    protected abstract Reply<T> get( ProjectileBackend backend, String id );

    protected abstract Reply<T> update( ProjectileBackend backend, String id, Object bean );

    protected abstract Reply<?> delete( ProjectileBackend backend, String id );

    /**
     *
     *  Returns the content of query parameter <code>bsmExtraFields</code> as a list of strings.
     *  The query parameter string is comma separated.
     */
    public List<String> getBsmExtraFields( ServerResource resource ) {
        // Returns an empty list when the parameter is absent. Entries are trimmed, so "a, b" gives
        // ["a", "b"].
        List<String> result = new ArrayList<String>();
        String fields = resource.getQueryValue( "bsmExtraFields" );
        if (J.notNull(fields)) {
            for ( String s : J.tokenize(fields,",") ) {
                result.add( s.trim() );
            }
        }
        return result;
    }

}
