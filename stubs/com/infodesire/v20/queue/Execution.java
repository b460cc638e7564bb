// Stand-in for the host framework (com.infodesire), which can't be had: how a queued task is run;
// the stand-in's queue runs each task once, at once.
package com.infodesire.v20.queue;

public class Execution {
}
