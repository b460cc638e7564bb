// Stand-in for the host framework (com.infodesire), which can't be had: an action offered to the user.
package com.infodesire.v20.application;

public class Action {
}
