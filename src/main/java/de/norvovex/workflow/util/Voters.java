package de.norvovex.workflow.util;

import com.infodesire.v20.workflow.VoterResolver;

/**
 * Finds the voters of the project's workflow ballots; every workflow type takes it from the
 * application.
 */
public class Voters implements VoterResolver {
}
