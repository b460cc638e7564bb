// Stand-in for the host framework (com.infodesire), which can't be had: the connections to the
// office program that converts printed documents. The stand-in needs none: the template processor
// writes the files itself.
package com.infodesire.v20.openoffice.pool;

import com.infodesire.v20.application.components.ApplicationComponent;

public class OOConnectionPool implements ApplicationComponent {
}
