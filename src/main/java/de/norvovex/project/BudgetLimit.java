package de.norvovex.project;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

/**
 * A budget limit of a project for the period from DateBegin to DateEnd; it holds its project
 * directly in its "Project" field.
 */
public class BudgetLimit extends DirectProjectDependant {

    public BudgetLimit(Document document) {
        super(document);
    }

    /**
     * Whether another budget limit of the same project covers a day of this one's period; limits
     * without project or without both dates are not compared.
     */
    public boolean checkLimitOverlap() {
        DateTime begin = bobData.dateTimeValue("DateBegin");
        DateTime end = bobData.dateTimeValue("DateEnd");
        // A limit without project or dates never counts as overlapping, whatever the others hold.
        if (bobData.getValue("Project").isNull() || begin == null || end == null) {
            return false;
        }
        Query query = Query.create(false, "BudgetLimit");
        query.add("Project", "=", new Value(bobData.documentLinkValue("Project")));
        for (Document other : bobData.getApplication().getDefaultDatastore().perform(query)) {
            DateTime otherBegin = other.dateTimeValue("DateBegin");
            DateTime otherEnd = other.dateTimeValue("DateEnd");
            // Periods overlap when neither begins after the other ends, both end days counted: a
            // limit ending on the day another begins overlaps it. The own id is skipped, since the
            // query finds this limit too.
            if (!other.getId().equals(bobData.getId()) && otherBegin != null && otherEnd != null
                && !otherBegin.after(end) && !begin.after(otherEnd)) {
                return true;
            }
        }
        return false;
    }

}
