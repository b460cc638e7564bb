// Stand-in for the host framework (com.infodesire), which can't be had: a component the host creates
// for an application.
package com.infodesire.v20.application.components;

public interface ApplicationComponent extends Component {
}
