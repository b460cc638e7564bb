// Stand-in for the host framework (com.infodesire), which can't be had: a component the host creates.
package com.infodesire.v20.application.components;

public interface Component {
}
