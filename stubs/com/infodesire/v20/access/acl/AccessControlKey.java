// Stand-in for the host framework (com.infodesire), which can't be had: a right that the access
// control list grants or denies.
package com.infodesire.v20.access.acl;

public interface AccessControlKey {
}
