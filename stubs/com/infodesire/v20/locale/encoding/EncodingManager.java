package com.infodesire.v20.locale.encoding;

public class EncodingManager {
}
