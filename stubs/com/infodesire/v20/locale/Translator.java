// Stand-in for the host framework (com.infodesire), which can't be had: turns caption keys into text.
package com.infodesire.v20.locale;

public interface Translator {

	String getCaption( String group, String text );
}
