// Stand-in for the host framework (com.infodesire), which can't be had: the component that reads
// imported records into new documents.
package com.infodesire.v20.importing;

import com.infodesire.v20.application.components.ApplicationComponent;

public class Importer implements ApplicationComponent {
}
