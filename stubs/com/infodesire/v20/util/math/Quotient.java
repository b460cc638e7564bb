package com.infodesire.v20.util.math;

public class Quotient {
}
