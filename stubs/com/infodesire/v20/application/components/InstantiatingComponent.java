// Stand-in for the host framework (com.infodesire), which can't be had: a component the host creates
// anew each time it is asked for.
package com.infodesire.v20.application.components;

public interface InstantiatingComponent extends Component {
}
