package de.norvovex.api.flyer;

/**
 * One stored revision of a file of the document archive, as a REST reply carries it.
 */
public class FileRevision {

    private final String folderId;
    private final String name;
    /**
     * The archive's revision number, as FlyerApiUtils takes it from the archive revision.
     */
    private final int revision;
    private final long size;
    private final String comment;
    private final String author;

    /**
     * Folder id and name are copied flat from the id, so the reply carries them without nesting;
     * fileHistory must not be null.
     */
    public FileRevision( FileHistoryId fileHistory, int revision, long size, String comment, String author ) {
        this.folderId = fileHistory.getFolderId();
        this.name = fileHistory.getName();
        this.revision = revision;
        this.size = size;
        this.comment = comment;
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public String getComment() {
        return comment;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
    }

    public int getRevision() {
        return revision;
    }

    public long getSize() {
        return size;
    }
}
