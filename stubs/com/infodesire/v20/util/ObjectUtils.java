package com.infodesire.v20.util;

public class ObjectUtils {
}
