// Stand-in for the host framework (com.infodesire), which can't be had: turns stored links into the
// standard form of this installation. The stand-in stores links in standard form only, so the result
// is a copy of the list.
package com.infodesire.v20.document.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.ValueList;

public final class NonStandardLinks {

	private NonStandardLinks() {
	}

	public static ValueList getStandardLinks( Application application, ValueList links ) {
		return new ValueList( links );
	}
}
