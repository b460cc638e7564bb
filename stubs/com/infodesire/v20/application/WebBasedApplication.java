// Stand-in for the host framework (com.infodesire), which can't be had: an application working for
// a user of the web front end, which can run tasks in the background queue.
package com.infodesire.v20.application;

public interface WebBasedApplication {
}
