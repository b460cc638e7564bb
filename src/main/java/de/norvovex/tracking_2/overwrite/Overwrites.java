package de.norvovex.tracking_2.overwrite;

public class Overwrites {
}
