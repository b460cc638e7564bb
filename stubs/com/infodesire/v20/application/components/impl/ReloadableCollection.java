// Stand-in for the host framework (com.infodesire), which can't be had: a value collection that
// takes new entries.
package com.infodesire.v20.application.components.impl;

import com.infodesire.v20.document.Value;

public interface ReloadableCollection {

	void add( Value value );
}
