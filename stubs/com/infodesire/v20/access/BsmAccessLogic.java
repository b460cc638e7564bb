package com.infodesire.v20.access;

public class BsmAccessLogic {
}
