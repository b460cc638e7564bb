// Stand-in for the host framework (com.infodesire), which can't be had: where a document stands
// between the form and the datastore.
package com.infodesire.v20.document;

public enum ChangeState {

	/** Not stored, nothing entered yet. */
	New,
	/** Not stored, with values entered. */
	NeedInsert,
	/** Stored, with values changed since. */
	NeedUpdate,
	/** Stored as it is. */
	Saved;

	public boolean isPersistent() {
		return this == NeedUpdate || this == Saved;
	}

	public boolean needSave() {
		return this == NeedInsert || this == NeedUpdate;
	}

	public boolean notPersistent() {
		return !isPersistent();
	}
}
