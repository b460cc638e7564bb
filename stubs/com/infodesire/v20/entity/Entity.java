// Stand-in for the host framework (com.infodesire), which can't be had: an object with typed, nullable properties.
package com.infodesire.v20.entity;

public interface Entity {
}
