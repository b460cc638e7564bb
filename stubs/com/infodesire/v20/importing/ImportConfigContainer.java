// Stand-in for the host framework (com.infodesire), which can't be had: the installation's import
// configurations (which file columns go to which fields); the stand-in keeps none.
package com.infodesire.v20.importing;

import com.infodesire.v20.application.components.ApplicationComponent;

public class ImportConfigContainer implements ApplicationComponent {
}
