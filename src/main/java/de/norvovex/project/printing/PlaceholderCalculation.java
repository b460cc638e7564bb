package de.norvovex.project.printing;

import com.infodesire.v20.util.TemplateReplacer;

/**
 * Fills the placeholders of a printer's template replacer when the printer asks for them, before
 * the office template is filled.
 */
public interface PlaceholderCalculation {

	/**
	 * Implementations add their values to the replacer passed in.
	 */
	void calculate( TemplateReplacer templateReplacer );
}
