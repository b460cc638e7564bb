// Stand-in for the host framework (com.infodesire), which can't be had: a hash set that refuses null.
package com.infodesire.v20.util.collections;

import java.util.HashSet;

public class StrictHashSet<E> extends HashSet<E> implements StrictSet<E> {

	@Override
	public boolean add( E element ) {
		if( element == null ) {
			throw new NullPointerException( "null element" );
		}
		return super.add( element );
	}
}
