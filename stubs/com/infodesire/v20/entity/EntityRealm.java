// Stand-in for the host framework (com.infodesire), which can't be had: a realm holding entities.
package com.infodesire.v20.entity;

public interface EntityRealm {
}
