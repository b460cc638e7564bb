// Stand-in for the host framework (com.infodesire), which can't be had: whether a figure value was
// computed or failed.
package com.infodesire.v20.figures.base;

public enum ResultType {

	Value, Error
}
