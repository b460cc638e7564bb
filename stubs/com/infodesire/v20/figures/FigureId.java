// Stand-in for the host framework (com.infodesire), which can't be had: names a figure by type,
// source and document type.
package com.infodesire.v20.figures;

public interface FigureId {
}
