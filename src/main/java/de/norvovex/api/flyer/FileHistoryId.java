package de.norvovex.api.flyer;

/**
 * Names one file of a folder of the document archive: the folder's id and the file's name in it.
 */
public class FileHistoryId {

    private final String folderId;
    private final String name;

    /**
     * Neither value is checked; a null folder id or name is kept as given.
     */
    public FileHistoryId( String folderId, String name ) {
        this.folderId = folderId;
        this.name = name;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
    }
}
