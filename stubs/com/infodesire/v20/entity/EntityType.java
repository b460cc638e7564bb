// Stand-in for the host framework (com.infodesire), which can't be had: the type of an entity of a realm.
package com.infodesire.v20.entity;

public interface EntityType {
}
