package com.infodesire.v20.log.base;

public class SimpleLogMessage {
}
