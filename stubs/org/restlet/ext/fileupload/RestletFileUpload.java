// Stand-in for Restlet (org.restlet), which is not served: parses a multipart request body with
// the served commons-fileupload (held, not extended, so no servlet classes are needed).
package org.restlet.ext.fileupload;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.restlet.Request;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RestletFileUpload {

	private final FileUpload upload;

	public RestletFileUpload( FileItemFactory factory ) {
		upload = new FileUpload( factory );
	}

	/** The parts of the request body, in their order. */
	public List<FileItem> parseRequest( Request request ) throws Exception {
		List<FileItem> items = new ArrayList<>();
		FileItemIterator parts = upload.getItemIterator( new RequestContext() {

			@Override
			public String getCharacterEncoding() {
				// Always UTF-8 here; Restlet takes it from the body's character set.
				return "UTF-8";
			}

			@Override
			public String getContentType() {
				return request.getEntity().getMediaType().getName();
			}

			@Override
			@Deprecated
			public int getContentLength() {
				return -1;
			}

			@Override
			public InputStream getInputStream() {
				return request.getEntity().getStream();
			}
		} );
		while( parts.hasNext() ) {
			FileItemStream part = parts.next();
			FileItem item = upload.getFileItemFactory().createItem( part.getFieldName(), part.getContentType(),
				part.isFormField(), part.getName() );
			try( InputStream in = part.openStream(); OutputStream out = item.getOutputStream() ) {
				in.transferTo( out );
			}
			items.add( item );
		}
		return items;
	}

	public void setHeaderEncoding( String encoding ) {
		upload.setHeaderEncoding( encoding );
	}
}
