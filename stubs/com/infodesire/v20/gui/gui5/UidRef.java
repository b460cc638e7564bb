// Stand-in for the host framework (com.infodesire), which can't be had: the reference of a view of its
// own, with an entity no other view has.
package com.infodesire.v20.gui.gui5;

public class UidRef extends Gui5Ref {

	public UidRef() {
		super( "View", "uid" + java.util.UUID.randomUUID() );
	}
}
