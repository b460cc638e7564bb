// Stand-in for the host framework (com.infodesire), which can't be had: the status of a REST reply.
package com.infodesire.bsm.api.rest;

public enum StatusCode {
	OK,
	LOGIN_FAILED,
	DATA_NOT_FOUND,
	SYSTEM_ERROR
}
