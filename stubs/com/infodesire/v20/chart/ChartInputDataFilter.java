// Stand-in for the host framework (com.infodesire), which can't be had: the source data of a chart,
// its input documents (Inputdata) by template. The chart's filter says what an input stands for (a
// unit for its employees, say). A template with nothing in it has no entry. The stand-in reads no
// chart configuration file.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ChartInputDataFilter {

	/** What an input document of a chart stands for. */
	public interface Filter {

		Collection<Document> resolve( Document input );
	}

	private final Application application;
	private final Filter filter;

	public ChartInputDataFilter( Application application, Filter filter, String configurationFile ) {
		this.application = application;
		this.filter = filter;
	}

	/** The documents the input data stands for, by template, each once; an input lost is logged. */
	public Map<String, CollectionDocument> getSourceData( Document parameters ) {
		Map<String, CollectionDocument> sourceData = new LinkedHashMap<>();
		Set<String> seen = new HashSet<>();
		for( Value link : parameters.collectionValue( "Inputdata" ) ) {
			Document input;
			try {
				input = application.getDocument( link.documentLinkValue() );
			} catch( Exception ex ) {
				application.log( ex );
				continue;
			}
			for( Document document : filter.resolve( input ) ) {
				if( seen.add( document.getType() + ":" + document.getId() ) ) {
					sourceData.computeIfAbsent( document.getType(), type -> new CollectionDocument( application ) )
						.addDocument( document );
				}
			}
		}
		return sourceData;
	}
}
