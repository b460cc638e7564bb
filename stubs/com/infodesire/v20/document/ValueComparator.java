package com.infodesire.v20.document;

public class ValueComparator {
}
