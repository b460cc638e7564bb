package de.norvovex.tracking.absence.application;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.AfterWorkflowStart;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.tracking_2.JobAccessProvider;
import de.norvovex.tracking_2.PresenceAccessProvider;

import java.util.Date;

/**
 * Carries one absence application or removal between the check step, the confirmation dialog and
 * the workflow start; it is parked in the view while the user confirms.
 */
public class AbsenceApplicationRequest {
    
    
    
    
    public DateTime start, end;
    public Employee employee;
    public WorkingTimeType absenceType;
    public String comment;
    public double remainingHoliday;
    public double appliedForHoliday;
    public double remainingHolidayNextYear;
    public double appliedForHolidayNextYear;
    public Boolean mandatoryLeave = false;
    public JobAccessProvider jobAccessProvider;
    public PresenceAccessProvider presenceAccessProvider;
    public String extraField1;
    public Date extraDate;
    public String extraField3;
    public AfterWorkflowStart afterStart;
    
    
    
    
    /**
     * Returns whatever intoView stored under this class name for the view; the cast fails if
     * another type was stored under that key.
     */
    public static AbsenceApplicationRequest fromView( View view ) {
        return (AbsenceApplicationRequest)view.getData(
                AbsenceApplicationRequest.class.getName() );
    }

    
    
    
    /**
     * Keyed by class name, so a later request on the same view replaces the earlier one.
     */
    public void intoView( View view ) {
        view.putData( AbsenceApplicationRequest.class.getName(), this );
    }
    
    
    
}
