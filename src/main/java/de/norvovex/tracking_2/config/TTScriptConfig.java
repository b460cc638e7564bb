package de.norvovex.tracking_2.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;

/**
 * The rules of the time tracker's configuration: the restrictions, tables and colors (links to
 * their definitions), their attributes and how many days back entries may still be changed.
 */
public interface TTScriptConfig {

	ValueList getColors();

	/** The document holding the rules (and their Attributes); null when there is none. */
	Document getConfiguration();

	/** The days before today on which entries may still be added, changed or deleted; -1 for no limit. */
	int getMaxDaysInPast();

	/**
	 * Like getTables and getColors, this is a list of links to definitions, here those of the
	 * restrictions.
	 */
	ValueList getRestrictions();

	ValueList getTables();
}
