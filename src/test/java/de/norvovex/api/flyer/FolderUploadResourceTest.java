package de.norvovex.api.flyer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.restlet.Request;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

class FolderUploadResourceTest {

	private static Request upload( String folderId, String fileContent ) {
		// The Comment part comes before the file part. Parts are separated by CRLF and by the
		// boundary b declared in the content type.
		String body = "--b\r\nContent-Disposition: form-data; name=\"Comment\"\r\n\r\nfirst draft\r\n"
			+ "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"flyer.txt\"\r\nContent-Type: text/plain\r\n\r\n"
			+ fileContent + "\r\n--b--\r\n";
		Request request = new Request( "http://localhost/rest", new Representation( body, new MediaType( "multipart/form-data; boundary=b" ) ) );
		request.getAttributes().put( "format", "json" );
		request.getAttributes().put( "id", folderId );
		request.setChallengeResponse( new ChallengeResponse( "uploader", "pw" ) );
		return request;
	}

	/** An uploaded file becomes the next revision in the folder, with the comment sent beside it. */
	@Test
	void uploadStoresRevisions( @TempDir Path base ) throws Exception {
		Application application = TestServer.application();
		Document user = new Document( application, "User" );
		user.setValue( "Login", new Value( "uploader" ) );
		user.setValue( "Password", new Value( "pw" ) );
		application.getDefaultDatastore().store( user );
		// The storage root must be set and the folder F1 must exist before any upload. F2 is never
		// created, which gives the failing case.
		System.setProperty( "flyer.dir", base.toString() );
		Files.createDirectory( base.resolve( "F1" ) );

		// The first upload makes revision 1, so the second one must answer revision 2 and be
		// stored under flyer.txt/2.
		new FolderUploadResource().handle( "POST", upload( "F1", "one" ) );
		FolderUploadResource resource = new FolderUploadResource();
		Representation reply = resource.handle( "POST", upload( "F1", "two" ) );

		assertEquals( Status.SUCCESS_OK, resource.getStatus() );
		assertTrue( reply.getText().contains( "\"revision\":\"2\"" ), reply.getText() );
		assertTrue( reply.getText().contains( "\"comment\":\"first draft\"" ) );
		assertEquals( "two", Files.readString( base.resolve( "F1/flyer.txt/2" ) ) );

		// An upload to an unknown folder answers DATA_NOT_FOUND and must not create that folder on
		// disk.
		Representation missing = new FolderUploadResource().handle( "POST", upload( "F2", "x" ) );
		assertTrue( missing.getText().contains( "DATA_NOT_FOUND" ) );
		assertTrue( !new File( base.toFile(), "F2" ).exists() );
	}
}
