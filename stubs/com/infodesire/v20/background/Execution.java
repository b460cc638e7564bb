// Stand-in for the host framework (com.infodesire), which can't be had: how a background task is run;
// the stand-in runs each task once, at once (see BackgroundUtils).
package com.infodesire.v20.background;

public class Execution {
}
