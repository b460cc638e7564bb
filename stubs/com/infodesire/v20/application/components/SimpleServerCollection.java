// Stand-in for the host framework (com.infodesire), which can't be had: a named value collection
// that registers itself with the server's collection manager.
package com.infodesire.v20.application.components;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.application.components.impl.ReloadableCollection;
import com.infodesire.v20.document.ValueList;

public class SimpleServerCollection extends ValueList implements ReloadableCollection {

	public SimpleServerCollection( ServerCollectionManager manager, String name ) {
		manager.register( name, this );
	}
}
