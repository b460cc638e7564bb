package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.EmployeeContract;

import java.util.Calendar;
import java.util.Date;

/**
 * Document based employee contract.
 */
public class EmployeeContractDocument implements EmployeeContract, DocumentBasedEntity {

    /** The planned hours fields, indexed by java.util.Calendar's day of week (SUNDAY = 1). */
    private static final String[] PLANNED_TIME = {null, "PlannedTimeSunday", "PlannedTimeMonday",
            "PlannedTimeTuesday", "PlannedTimeWednesday", "PlannedTimeThursday", "PlannedTimeFriday",
            "PlannedTimeSaturday"};

    private final Document document;

    public EmployeeContractDocument(Document document) {
        this.document = document;
    }

    @Override
    public Date getBegin() {
        DateTime date = document.dateValue("ContractBegin");
        return date == null ? null : date.getTime();
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.EMPLOYEE_CONTRACT;
    }

    @Override
    public Date getEnd() {
        DateTime date = document.dateValue("ContractEnd");
        return date == null ? null : date.getTime();
    }

    /**
     * True as soon as one weekday has planned hours set.
     */
    @Override
    public boolean getHasWeekdayCapacities() {
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            if (document.hasValue(PLANNED_TIME[day]) && !document.getValue(PLANNED_TIME[day]).isNull()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public double getWeekdayCapacity(int dayOfWeek) {
        return document.doubleValue(PLANNED_TIME[dayOfWeek]);
    }

    @Override
    public double getWorkTime() {
        return document.doubleValue("WorkTime");
    }
}
