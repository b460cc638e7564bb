package com.infodesire.v20.background;

public class BackgroundUtils {
}
