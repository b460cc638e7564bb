// Stand-in for the host framework (com.infodesire), which can't be had: a client (tenant) of the
// installation; the stand-in serves one.
package com.infodesire.v20.multiclient;

public class Client {
}
