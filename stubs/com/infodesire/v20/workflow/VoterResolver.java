// Stand-in for the host framework (com.infodesire), which can't be had: finds the voters of a
// workflow's ballots; the plug-in provides it as a component.
package com.infodesire.v20.workflow;

import com.infodesire.v20.application.components.ServerComponent;

public interface VoterResolver extends ServerComponent {
}
