// Stand-in for the host framework (com.infodesire), which can't be had: byte stream helpers.
package com.infodesire.bsmcommons.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Bytes {

	/** Copies the input to the output until the input ends. */
	public static long pipe( InputStream in, OutputStream out ) throws IOException {
		return in.transferTo( out );
	}
}
