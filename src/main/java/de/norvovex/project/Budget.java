package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ComputationCache;

/**
 * Budget of a project.
 *
 */
public class Budget extends DirectProjectDependant {

    // section: file constants

    /**
     * 'CostDistributions' child-link from document to cost distributions
     */
    public static final String COST_DISTRIBUTIONS = "CostDistributions";

    // section: file constructors

    /**
     * Main constructor. Wraps document defined in parameter.
     */
    public Budget(Document document) {
        super(document);
    }

    // section: file methods

    /**
     * Gets project this budget is part of.
     *
     * @return associated project or <tt>null</tt> if cannot be determined.
     */
    @Override
    public Project getProject() {
        Project project;
        try {
            // Without access to the project, null is returned, while a dangling link raises a
            // RuntimeException instead.
            Document projectDocument = bobData.followLink("Project", false);
            project = projectDocument != null ? new Project(projectDocument) : null;
        } catch (AccessException ex) {
            project = null;
        } catch (DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "' via" + " Project " + bobData.getValue("Project"));
        }

        return project;
    }

    /**
     * Update in memory cache
     *
     * @param recalculateCache
     * @throws DatastoreException
     */
    public void hasChanged(ComputationCache recalculateCache) throws DatastoreException {
        try {
            Project project = getProject();
            // A budget without a reachable project triggers no recalculation.
            if (project != null) {
                project.hasChanged(false, recalculateCache, true, false);
            }
        } catch (DataNotFoundException ex) {
            application.log(ex);
        }
    }

    /**
     * Move budget by type and amount as delta.
     *
     * @param type
     * @param amount
     * @throws com.infodesire.v20.datastore.DatastoreException
     * @throws com.infodesire.v20.application.ApplicationException
     */
    public void move(int type, int amount) throws DatastoreException, ApplicationException {
        // type and amount go straight to DateTime.add for both dates, so the period keeps its
        // length; the result is saved at once.
        DateTime begin = bobData.dateTimeValue("DateBegin");
        begin.add(type, amount);
        bobData.setValue("DateBegin", begin);
        DateTime end = bobData.dateTimeValue("DateEnd");
        end.add(type, amount);
        bobData.setValue("DateEnd", end);
        bobData.save(true);
    }

    /**
     * Get overlap by <tt>begin</tt> and <tt>end</tt> period.
     *
     * @param document
     * @param start
     * @param end
     * @return Double
     */
    public static double getOverlap(Document document, DateTime start, DateTime end) {
        // Überlappung der Anzeigeperiode bezogen auf Gesamtlaufzeit
        double overlap = 1.0;
        // With neither bound given the whole budget counts, so the result is 1.0.
        if (start != null || end != null) {
            // end may be null here when only start is given; chartEnd is then checked with isNull
            // before it limits the period.
            DateTime chartEnd = new DateTime(end);
            chartEnd.setMidnight(true);
            DateTime overlapStart = document.dateTimeValue("DateBegin");
            // ...bei Anzeigebeginn starten/enden
            if (start != null && overlapStart.compare(start) < 0) {
                overlapStart = start;
            }
            DateTime overlapEnd = document.dateTimeValue("DateEnd");
            // Setting the time to midnight on both ends makes the day counts compare whole days.
            overlapEnd.setMidnight(true);
            // ...bei Anzeigeende starten/enden
            if (chartEnd != null && !chartEnd.isNull() && overlapEnd.compare(chartEnd) > 0) {
                overlapEnd = chartEnd;
            }
            // The budget lies entirely outside the display period.
            if (overlapStart.compare(overlapEnd) > 0) {
                overlap = 0.0;
            } else {
                // Tage der Anzeigeperiode ins Verhältnis zu den Tagen der Gesamtlaufzeit
                DateTime documentEnd = document.dateTimeValue("DateEnd");
                documentEnd.setMidnight(true);
                double chartSpan = overlapStart.daysTill(overlapEnd);
                // Fraction of the budget's days inside the display period, e.g. 10 of 40 days
                // gives 0.25.
                double totalSpan = document.dateTimeValue("DateBegin").daysTill(documentEnd);
                // A budget that begins and ends on the same day has no span to divide by and
                // counts in full, since it lies within the display period.
                if (totalSpan != 0) {
                    overlap = chartSpan / totalSpan;
                } else {
                    overlap = 1.0;
                }
            }
        }

        // Caps rounding or midnight effects so the share never exceeds the whole budget.
        if (overlap > 1.0) {
            overlap = 1.0;
        }
        return overlap;
    }

}
