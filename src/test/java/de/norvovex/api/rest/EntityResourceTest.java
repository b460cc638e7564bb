package de.norvovex.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.bsm.api.rest.Reply;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.api.ProjectileBackend;
import de.norvovex.projectile.TestServer;

import org.apache.commons.beanutils.LazyDynaBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.restlet.Request;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

class EntityResourceTest {

	/** A resource over the names of "Note" documents. */
	public static class NoteResource extends EntityResource<LazyDynaBean> {

		/**
		 * This is static because each request is handled by a fresh instance. It is set once
		 * before all tests.
		 */
		static Application application;

		@Override
		protected Object createBean() {
			return new LazyDynaBean();
		}

		/**
		 * Each stored Note becomes one bean carrying only its name, so the listing reflects the
		 * datastore, not the instance.
		 */
		@Override
		protected Reply<LazyDynaBean> list( ProjectileBackend backend ) {
			Reply<LazyDynaBean> reply = new Reply<>();
			for( Document note : application.getDefaultDatastore().perform( com.infodesire.v20.datastore.Query.create( false, "Note" ) ) .getDocuments() ) {
				LazyDynaBean bean = new LazyDynaBean();
				bean.set( "name", note.stringValue( "Name" ) );
				reply.add( bean );
			}
			return reply;
		}

		@Override
		protected Reply<LazyDynaBean> create( ProjectileBackend backend, Object bean ) {
			Document note = new Document( application, "Note" );
			note.setValue( "Name", new Value( (String) ( (LazyDynaBean) bean ).get( "name" ) ) );
			application.getDefaultDatastore().store( note );
			return new Reply<>();
		}

		/**
		 * The tests send only GET and POST, so the remaining operations answer null.
		 */
		@Override
		protected Reply<?> meta( ProjectileBackend backend, String id, String field ) {
			return null;
		}

		@Override
		protected Reply<?> local( ProjectileBackend backend, String id, String field ) {
			return null;
		}

		@Override
		protected Reply<LazyDynaBean> get( ProjectileBackend backend, String id ) {
			return null;
		}

		@Override
		protected Reply<LazyDynaBean> update( ProjectileBackend backend, String id, Object bean ) {
			return null;
		}

		@Override
		protected Reply<?> delete( ProjectileBackend backend, String id ) {
			return null;
		}
	}

	@BeforeAll
	static void users() throws Exception {
		NoteResource.application = TestServer.application();
		// The login has to exist before any request, because every request carries credentials and
		// is checked against it.
		Document user = new Document( NoteResource.application, "User" );
		user.setValue( "Login", new Value( "anna" ) );
		user.setValue( "Password", new Value( "secret" ) );
		NoteResource.application.getDefaultDatastore().store( user );
	}

	private static Request request( String password, String body ) {
		// A null body sends the request without an entity, as the GETs here do.
		Request request = new Request( "http://localhost/rest", body == null ? null : new Representation( body, null ) );
		request.getAttributes().put( "format", "json" );
		request.setChallengeResponse( new ChallengeResponse( "anna", password ) );
		return request;
	}

	/** A POST creates the entity from the JSON body, a GET then lists it. */
	@Test
	void postCreatesAndGetLists() {
		// The POST and the GET use separate instances, so the listing can find the note only
		// through the datastore.
		new NoteResource().handle( "POST", request( "secret", "{\"name\": \"first note\"}" ) );
		Representation listed = new NoteResource().handle( "GET", request( "secret", null ) );
		assertTrue( listed.getText().contains( "\"name\":\"first note\"" ), listed.getText() );
		assertTrue( listed.getText().contains( "\"statusCode\":\"OK\"" ) );
	}

	/** A wrong password answers 401 with the failed login as reply. */
	@Test
	void wrongPasswordIsUnauthorized() {
		NoteResource resource = new NoteResource();
		// The credentials are rejected, so the reply must be 401 with LOGIN_FAILED rather than a
		// listing.
		Representation reply = resource.handle( "GET", request( "wrong", null ) );
		assertEquals( Status.CLIENT_ERROR_UNAUTHORIZED, resource.getStatus() );
		assertTrue( reply.getText().contains( "LOGIN_FAILED" ) );
	}
}
