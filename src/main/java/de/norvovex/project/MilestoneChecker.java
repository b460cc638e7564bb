package de.norvovex.project;

import com.infodesire.v20.application.Application;

/**
 * The checker of milestones a save of the project planning asks for before it stores them, as it
 * does the JobNumberChecker for jobs. With readAllMilestones, as when many milestones are saved at
 * once, they are to be read once rather than one query a milestone.
 */
public class MilestoneChecker {

    private final Application application;
    private final boolean readAllMilestones;

    private MilestoneChecker( Application application, boolean readAllMilestones ) {
        this.application = application;
        this.readAllMilestones = readAllMilestones;
    }

    /** A checker for the application's milestones. */
    public static MilestoneChecker getInstance( Application application, boolean readAllMilestones ) {
        return new MilestoneChecker( application, readAllMilestones );
    }
}
