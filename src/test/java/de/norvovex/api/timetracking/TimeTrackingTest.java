package de.norvovex.api.timetracking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.timetrackingExporter.TimeTrackingExporterModule;
import de.norvovex.pmkernel.DocumentType;
import de.norvovex.projectile.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimeTrackingTest {

	private static Document timeBit( Application application, String job, double hours ) {
		Document timeBit = new Document( application, DocumentType.TIME_BIT );
		timeBit.setValue( "Job", new DocumentLink( "Job", job ) );
		// All time bits share one day, so sums are formed per job only.
		timeBit.setValue( "Date", new DateTime( 2026, 3, 2 ) );
		timeBit.setValue( "Time", hours );
		return timeBit;
	}

	/** The export gets the change of a day's time bits summed per job: the old sum taken back, the new one added; an unchanged job is not exported. */
	@Test
	void changedSumsOfADayAreExported() throws Exception {
		Application application = TestServer.application();
		File file = File.createTempFile( "export", ".csv" );
		file.deleteOnExit();
		// The file starts empty, so only the lines of this export are compared.
		Files.write( file.toPath(), new byte[0] );
		CollectionDocument before = new CollectionDocument( application );
		before.addDocument( timeBit( application, "A", 1 ) );
		before.addDocument( timeBit( application, "A", 2 ) );
		before.addDocument( timeBit( application, "B", 4 ) );
		CollectionDocument after = new CollectionDocument( application );
		after.addDocument( timeBit( application, "A", 3.5 ) );
		after.addDocument( timeBit( application, "B", 4 ) );

		// Job A goes from 1 + 2 = 3.0 to 3.5, giving a delete of 3.0 and a create of 3.5. Job B
		// stays at 4 and yields no line.
		TimeTracking.aggregateTimeBits( application, new TimeTrackingExporterModule( file.getPath() ), before, after );

		List<String> lines = Files.readAllLines( file.toPath() );
		assertEquals( List.of( "delete;A;" + new DateTime( 2026, 3, 2 ).getDateString() + ";3.0",
				"create;A;" + new DateTime( 2026, 3, 2 ).getDateString() + ";3.5" ), lines );
	}
}
