// Stand-in for the host framework (com.infodesire), which can't be had: a profiler mark that sums the
// time spent between enter and leave.
package com.infodesire.v20.profiler;

public class Marker {

	private final String name;
	private long entered;
	private long total;

	public Marker( String name ) {
		this.name = name;
	}

	public void enter() {
		entered = System.nanoTime();
	}

	public void leave() {
		total += System.nanoTime() - entered;
	}

	@Override
	public String toString() {
		return name + ": " + total / 1000000 + " ms";
	}
}
