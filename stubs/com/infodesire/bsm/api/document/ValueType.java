package com.infodesire.bsm.api.document;

public class ValueType {
}
