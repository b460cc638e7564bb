package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

public class MilestoneDocument {

	public MilestoneDocument( Document document ) {
	}
}
