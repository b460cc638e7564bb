// Stand-in for the host framework (com.infodesire), which can't be had: the sources (files,
// directories) an import can read from.
package com.infodesire.v20.importing;

import com.infodesire.v20.application.components.ApplicationComponent;

public class ProviderContainer implements ApplicationComponent {
}
