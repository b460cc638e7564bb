package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

/**
 * Listener for Portfolio documents; its validity check adds a date-range rule and a rule that each
 * project appears in at most one portfolio.
 */
public class BackendListener_Portfolio extends DefaultActionListener {


	private boolean acceptChange(Document document) {

		DocumentValidity docValidity = null;

		if (docValidity != null) {
			document.setValidity(docValidity);
			return false;
		}

		return true;
	}


	@Override
	public boolean validityChecking(ActionEvent event, Document document) {
		DocumentValidator docValidator = new DocumentValidator();
		DocumentValidity docValidity = docValidator.validate(document);

		// The return value is ignored here; any validity it sets is picked up through
		// getValidity() just below.
		acceptChange(document);
		if (docValidity == null) {
			docValidity = document.getValidity();
		} else {
			docValidity.add(document.getValidity());
		}

		Application app = document.getApplication();


		if (document.hasValue("DateBegin") && document.hasValue("DateEnd")) {
			// Exactly one of the two dates set is an error; both empty or both set passes this
			// check.
			if ((document.getValue("DateBegin").isNull() && !document.getValue("DateEnd").isNull())
					|| (!document.getValue("DateBegin").isNull() && document.getValue("DateEnd").isNull())) {

				String msg = app.getCaption("Error", "Both begin and end have to set");
				
				if (docValidity == null) {
					docValidity = new DocumentValidity(document, (byte) 2, null);
				} else {
					docValidity.add(document.getValidity());
				}
				// The missing-pair error is always attached to DateBegin, even when it is DateEnd
				// that is empty.
				docValidity.invalidateField("DateBegin", (byte) 2, msg);
			}

			DateTime begin = null;
			if (!document.getValue("DateBegin").isNull()) {
				begin = new DateTime(document.getValue("DateBegin").dateTimeValue());
			}

			DateTime end = null;
			if (!document.getValue("DateEnd").isNull()) {
				end = new DateTime(document.getValue("DateEnd").dateTimeValue());
			}

			if (begin != null && end != null) {
				// Equal dates pass; only a begin strictly after the end is rejected.
				if (begin.compare(end) > 0) {

					if (docValidity == null) {
						docValidity = new DocumentValidity(document, (byte) 2, null);
					} else {
						docValidity.add(document.getValidity());
					}
					docValidity.invalidateField("DateEnd", (byte) 2,
							"Dates of begin and end of portfolio in wrong order");
				}
			}
		}

		ValueList projects = document.collectionValue("Projects");
		int size = projects.size();
		DocumentTemplate projectTemplate = app.getTemplate("Project");
		// With no linked projects no query is run.
		if (size > 0) {
			// pruefen, ob Projekte in nur einem Portfolio enthalten sind bzw. ob es bereits eher ein solches Portfolio gibts
			if (projectTemplate != null && projectTemplate.hasValue("Portfolios") == false) {
				Query query = new Query();
				query.setDocumentType("Portfolio");
				// Access control is off so that portfolios the user cannot see still count as
				// conflicts.
				query.setAccessControl(false);
				// Excludes this portfolio itself, so saving it again does not count as a conflict
				// with itself.
				query.add(Query.exp("Id", "!=", document.getValue("Id")));
				if (size == 1) {
					query.add(Query.exp("Projects", "contains", projects.get(0)));
				}
				else {
					QueryExpression[] expressions = new QueryExpression[size];
					for (int i = 0; i < size; i++) {
						Value projLink = projects.get(i);
						expressions[i] = Query.exp("Projects", "contains", projLink);
					}
					// The expressions are combined with false as the first argument; the size 1
					// branch adds the single condition directly instead.
					query.add(new QueryExpression(false, expressions));
				}
				CollectionDocument cdoc = app.performQuery(query);
				// Any other matching portfolio marks the Projects field invalid; the conflicting
				// portfolio is not named in the message.
				if (cdoc.getDocumentCount() > 0) {
					if (docValidity == null) {
						docValidity = new DocumentValidity(document, (byte) 2, null);
					} else {
						docValidity.add(document.getValidity());
					}
					docValidity.invalidateField("Projects", (byte) 2,
							"Project may on ly be referrenced in one portfolio");					
				}
			}
		}

		if (docValidity != null) {
			document.setValidity(docValidity);
			return false;
		}

		return true;
	}

}
