package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The project templates of the installation: text files in config/projectTemplates/ that a
 * ProjectTemplatesCreator builds a project structure from, each led by its top project's section
 * "[Project]:Name".
 */
public class ProjectTemplate {

	/** The folder of the template files. */
	private static final String DIRECTORY = "config/projectTemplates/";

	/**
	 * The name of the template: the name of its first project section; without one, the file's
	 * name without its extension.
	 */
	public static String getTemplateName( Application application, String file ) {
		// The file name is resolved inside the template folder and read with the platform's
		// default charset.
		try( BufferedReader reader = new BufferedReader( new FileReader( new File( Fullname.fullname( DIRECTORY ), file ) ) ) ) {
			for( String line = reader.readLine(); line != null; line = reader.readLine() ) {
				// Leading spaces are allowed, and the first project section found names the
				// template.
				line = line.trim();
				if( line.startsWith( "[Project]:" ) ) {
					// "[Project]:Website" gives "Website"; a bare "[Project]:" gives an empty
					// name.
					return line.substring( "[Project]:".length() );
				}
			}
		} catch( IOException ex ) {
			// An unreadable file is logged, and the name falls back to the file name.
			application.log( ex );
		}
		// The extension is cut at the last dot: "a.b.txt" gives "a.b". A name starting with its
		// only dot, such as ".tpl", stays whole.
		return file.lastIndexOf( '.' ) > 0 ? file.substring( 0, file.lastIndexOf( '.' ) ) : file;
	}

	/**
	 * With "*" the names of all template files; else the full path of the named template file, as
	 * the only element. A missing folder or file is an ApplicationException.
	 */
	public static String[] templateHandling( Application application, String file ) throws IOException, ApplicationException {
		File directory = new File( Fullname.fullname( DIRECTORY ) );
		if( !directory.isDirectory() ) {
			throw new ApplicationException( "There is no folder of project templates: " + directory );
		}
		if( file.equals( "*" ) ) {
			List<String> names = new ArrayList<String>();
			// listFiles gives null when the folder can't be read.
			File[] files = directory.listFiles();
			if( files == null ) {
				throw new IOException( "The folder of project templates can't be read: " + directory );
			}
			for( File template : files ) {
				// Subfolders are skipped. Names come in listFiles order, unsorted.
				if( template.isFile() ) {
					names.add( template.getName() );
				}
			}
			return names.toArray( new String[names.size()] );
		}
		File template = new File( directory, file );
		if( !template.isFile() ) {
			throw new ApplicationException( "There is no project template " + file );
		}
		// Unlike "*", which lists bare names, this gives the full path.
		return new String[] { template.getPath() };
	}
}
