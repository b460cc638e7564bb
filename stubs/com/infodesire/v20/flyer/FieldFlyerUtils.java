package com.infodesire.v20.flyer;

public class FieldFlyerUtils {
}
