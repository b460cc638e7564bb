// Stand-in for the host framework (com.infodesire), which can't be had: the access rights of the
// client's users and documents.
package com.infodesire.v20.access;

public class AccessManager {
}
