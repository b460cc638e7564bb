package de.norvovex.views.occupation;

import com.infodesire.v20.document.Document;

import de.norvovex.modules.editDocumentwiseOccupations.EditDocumentwiseOccupationsView2;

/** The edit of the document's own (customerwise or projectwise) occupation prices, external or internal. */
public class EditDocumentwiseOccupationsView extends EditDocumentwiseOccupationsView2 {

	public EditDocumentwiseOccupationsView( Document document, boolean external ) {
		super( document, external, document.getType() );
	}

	/** The rows are loaded and laid out when the view is made; setup shows them anew. */
	public void setup() {
		// Only redisplays; the rows are not loaded again.
		redisplay();
	}
}
