// Stand-in for the host framework (com.infodesire), which can't be had: a value together with the
// time it was taken.
package com.infodesire.v20.document;

public interface DatedValue {

	Value getValue();
}
