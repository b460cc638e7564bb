package de.norvovex.project;

import com.infodesire.v20.application.Application;

/**
 * The checker of milestones the project planning asks for before a save, as it asks for the
 * JobNumberChecker of jobs. No check of milestones is made through it (the milestones' listener
 * checks them on saving), so it holds nothing of what it is asked with.
 */
public class MilestoneChecker {

    /** A checker for the application's milestones; readAllMilestones when many are saved at once. */
    public static MilestoneChecker getInstance( Application application, boolean readAllMilestones ) {
        // Both arguments are ignored; each call gives a new checker that holds no state and checks
        // nothing.
        return new MilestoneChecker();
    }
}
