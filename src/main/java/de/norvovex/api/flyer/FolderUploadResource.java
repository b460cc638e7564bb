package de.norvovex.api.flyer;

import com.infodesire.bsm.api.rest.EntityReply;
import com.infodesire.bsm.api.rest.Reply;
import com.infodesire.bsm.api.rest.StatusCode;
import com.infodesire.bsmcommons.io.Bytes;
import com.infodesire.v20.J;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmLogger;
import com.infodesire.v20.application.SystemConfig;
import com.infodesire.v20.flyer2.base.FlyerReply;
import com.infodesire.v20.flyer2.base.FlyerUtils;
import com.infodesire.v20.rest.restlet.RestletUtils;

import de.norvovex.api.ProjectileBackend;
import de.norvovex.api.backend.Login;
import de.norvovex.api.rest.ProjectileResource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;

public class FolderUploadResource extends ProjectileResource {


    @Override
    @Post
    public Representation doPost( Representation entity ) {
        // The reply gathers one FileRevision per uploaded file part.
        EntityReply<FileRevision> reply = new EntityReply<FileRevision>( FileRevision.class );

        Login login = login();
        Request request = getRequest();
        String encoding = RestletUtils.getEncodingFromHeader(request);
        String format = J.safe(decode((String) request.getAttributes().get("format"),encoding));
        try {

            // Only LOGIN_FAILED sets 401; other login errors are still sent as a representation of
            // the failed Login.
            if ( login.isError() ) {
                if ( login.getStatusCode() == StatusCode.LOGIN_FAILED ) {
                    doError( Status.CLIENT_ERROR_UNAUTHORIZED, login.getMessage() );
                }
                return createRepresentation( format, login );
            }

            ProjectileBackend backend = login.getBackend();

            if ( entity != null ) {


                String id = J.safe(decode(
                        (String) request.getAttributes().get("id"),encoding));


                // A missing id or a non-multipart body leaves the reply empty and the status
                // unset; only a null entity gives 400.
                if ( J.notEmpty( id ) && MediaType.MULTIPART_FORM_DATA.equals( entity.getMediaType(), true ) ) {

                    try {

                        // 1. Get the folder
                        Application app = backend.getProjectile().getApplication();
                        // A missing or inaccessible folder stops processing before the upload body
                        // is parsed.
                        FlyerReply flyerReply = FlyerUtils.getFolder(app, id, (byte) 3);
                        if (!flyerReply.isOk()) {
                            return createRepresentation(format, FlyerApiUtils.createErrorReply(app, flyerReply, "Folder", id));
                        }
                        com.infodesire.v20.flyer.Folder folder = flyerReply.getFolder();

                        // 2. Analyze the upload data
                        DiskFileItemFactory factory = new DiskFileItemFactory();
                        // The threshold is the largest request size, so parts up to that size stay
                        // in memory rather than going to temporary files.
                        factory.setSizeThreshold((int) SystemConfig.getInstance().getMaxRequestSize());
                        RestletFileUpload upload = new RestletFileUpload(factory);
                        upload.setHeaderEncoding("UTF-8");
                        List<FileItem> items = upload.parseRequest(request);

                        String srcFile = null;
                        User user = app.getUser();
                        String comment = "";

                        // First get the comment
                        for (FileItem item : items) {
                            // If several Comment fields are sent, the last one wins.
                            if (item.getFieldName().equals("Comment")) {
                                // Store the stream in memory first
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                Bytes.pipe(item.getInputStream(), baos);
                                comment = baos.toString("UTF-8");
                            }
                        }

                        // Process the files
                        for (FileItem item : items) {
                            if (item.getFieldName().equals("Comment")) {
                                continue;
                            }
                            srcFile = item.getName();
                            InputStream is = item.getInputStream();


                            // Each file is added on its own; if one fails, the files added before
                            // it stay, and the error handler below sets 500.
                            FlyerReply flyerReply2 = folder.addFile(srcFile, is, user, comment);
                            if (!flyerReply2.isOk()) {
                                throw new IllegalStateException("Adding file failed: " + srcFile);
                            }
                            FileHistoryId fileHistory = FlyerApiUtils.createFileHistoryId(id, flyerReply2.getFileHistory() );
                            FileRevision revision = FlyerApiUtils.createFileRevision( app, fileHistory, flyerReply2.getFileRevision() );
                            reply.add( revision );
                        }


                        // At this point, the file transfer is done

                        setStatus( Status.SUCCESS_OK );
                        reply.setStatusCode( StatusCode.OK );

                    }

                    catch ( Exception ex ) {
                        BsmLogger.log(ex);
                        setStatus( Status.SERVER_ERROR_INTERNAL, ex );
                    }
                }
            }

            else {
                setStatus( Status.CLIENT_ERROR_BAD_REQUEST );
            }

            return representation( format, reply );
        }

        catch ( Exception ex ) {
            BsmLogger.log(ex);
            return json( new Reply( ex, getTranslator(login) ) );
        }

        finally {
            // Runs on every path, including a failed login, so the borrowed backend always goes
            // back to the pool.
            logoff( login );
        }
    }

    /**
     * Only POST is served by this resource; the backend-level handlers are never used and answer
     * 403.
     */
    @Override
    protected Representation doGet( ProjectileBackend backend, Representation entity ) {
        doError( Status.CLIENT_ERROR_FORBIDDEN );
        return null;
    }

    @Override
    protected Representation doPost( ProjectileBackend backend, Representation entity ) {
        doError( Status.CLIENT_ERROR_FORBIDDEN );
        return null;
    }

    @Override
    protected Representation doPut( ProjectileBackend backend, Representation entity ) {
        doError( Status.CLIENT_ERROR_FORBIDDEN );
        return null;
    }

    @Override
    protected Representation doDelete( ProjectileBackend backend, Representation representation ) {
        doError( Status.CLIENT_ERROR_FORBIDDEN );
        return null;
    }
}
