package com.infodesire.v20.ajax.json;

public class JSONObject {
}
