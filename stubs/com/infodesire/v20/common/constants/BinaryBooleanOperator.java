// Stand-in for the host framework (com.infodesire), which can't be had: how the parts of a compound
// condition are joined.
package com.infodesire.v20.common.constants;

public enum BinaryBooleanOperator {
	AND, OR
}
