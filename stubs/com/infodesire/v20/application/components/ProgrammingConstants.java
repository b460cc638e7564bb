// Stand-in for the host framework (com.infodesire), which can't be had: a closed set of named
// constants, registered as a server component.
package com.infodesire.v20.application.components;

import org.picocontainer.Startable;

public interface ProgrammingConstants extends ServerComponent, Startable {
}
