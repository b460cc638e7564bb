// Stand-in for the host framework (com.infodesire), which can't be had: a component of the server.
package com.infodesire.v20.application.components;

public interface ServerComponent extends Component {

	/** Reads the component's configuration again; nothing to do unless the component keeps some. */
	default void reload() {
	}
}
