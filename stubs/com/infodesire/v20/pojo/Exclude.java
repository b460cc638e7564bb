package com.infodesire.v20.pojo;

public @interface Exclude {
}
