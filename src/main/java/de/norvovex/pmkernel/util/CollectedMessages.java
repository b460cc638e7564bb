package de.norvovex.pmkernel.util;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;

import java.util.Iterator;

/**
 * Collects log messages together with the most severe status seen so far, which only ever rises
 * from OK over WARN to ERROR.
 */
public class CollectedMessages {

    // Status
    public enum Status {
        OK,
        WARN,
        ERROR
    }
    // Status
    public Status status = Status.OK;

    // Log, um die Messages zu den stati zu sammeln
    private MemoryLog log;

    public CollectedMessages() {
        log = new MemoryLog();
    }

    // Gibt den Status zurück
    public Status getStatus() {
        return status;
    }

    // Fügt eine Message dem Log hinzu
    public void addMessage(Status status, LocalizeableObject message) {
        if (status == Status.ERROR) {
            log.error(message);
        } else if (status == Status.WARN) {
            log.warn(message);
        } else {
            log.info(message);
        }

        // Relies on the enum's declaration order OK < WARN < ERROR; reordering the constants would
        // change which status wins.
        if (status.compareTo(this.status) > 0) {
            this.status = status;
        }
    }

    // Fügt einen MemoryLog hinzu
    public void addAll(MemoryLog log) {
        // Copies the messages only; the status field stays unchanged, so getStatus can report OK
        // while hasErrors is true.
        this.log.logAll(log);
    }

    // Gibt den Log zurück
    public MemoryLog getLog() {
        return log;
    }

    public boolean hasErrors() {
        return log.hasErrors();
    }

    /**
     * Unlike addAll, maps each entry's level onto a status so the collected status rises too; a
     * null log is ignored and levels other than ERROR and WARNING count as OK.
     */
    public void addMessages(MemoryLog log) {
        if (log != null) {
            Iterator<LogMessage> messages = log.getMessages();
            while (messages.hasNext()) {
                LogMessage entry = messages.next();
                if (entry.getLevel().equals(LogLevel.ERROR)) {
                    this.addMessage(Status.ERROR, entry.getMessage());
                } else if (entry.getLevel().equals(LogLevel.WARNING)) {
                    this.addMessage(Status.WARN, entry.getMessage());
                } else {
                    this.addMessage(Status.OK, entry.getMessage());
                }
            }
        }
    }

}
