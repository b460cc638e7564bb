package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Calendar;

/**
 * Document based calendar, as the kernel finds the calendars of the branches.
 */
public class CalendarDocument extends Calendar {

    /**
     * Adds nothing to Calendar; the document is handed on unchanged.
     */
    public CalendarDocument(Document document) {
        super(document);
    }
}
