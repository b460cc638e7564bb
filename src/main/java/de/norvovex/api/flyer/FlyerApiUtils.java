package de.norvovex.api.flyer;

import com.infodesire.bsm.api.rest.Reply;
import com.infodesire.bsm.api.rest.StatusCode;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.flyer.FileHistory;
import com.infodesire.v20.flyer2.base.FlyerReply;

/**
 * Turns the document archive's answers into the beans and replies of the REST interface.
 */
public class FlyerApiUtils {

    /**
     * A failed archive call on the named object, e.g. a folder that is missing or not accessible.
     */
    public static Reply<?> createErrorReply( Application application, FlyerReply flyerReply, String type, String id ) {
        // Every failure is reported as DATA_NOT_FOUND, whatever the archive's reason; the text is
        // the type's caption, the id, then the archive's message.
        return new Reply<Object>( StatusCode.DATA_NOT_FOUND,
                application.getCaption( "Flyer", type ) + " " + id + ": " + flyerReply.getMessage() );
    }

    /**
     * The archive's file name becomes the id's name; the folder id is the one passed in.
     */
    public static FileHistoryId createFileHistoryId( String folderId, FileHistory fileHistory ) {
        return new FileHistoryId( folderId, fileHistory.getName() );
    }

    public static FileRevision createFileRevision( Application application, FileHistoryId fileHistory,
            com.infodesire.v20.flyer.FileRevision revision ) {
        return new FileRevision( fileHistory, revision.getNumber(), revision.getSize(), revision.getComment(),
                revision.getAuthor() );
    }
}
