// Stand-in for the host framework (com.infodesire), which can't be had: a value shown as its
// template field's format says; the stand-in's columns show values as their text.
package com.infodesire.v20.document;

public class TemplateBasedValueFormat extends ValueFormat {
}
