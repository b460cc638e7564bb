package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class ProjectTiming extends ProjectDependantImpl{


	public ProjectTiming(Document bobData){
		super(bobData);
	}

	
	@Override
	public Project getProject(){
		Document project;

		if(!bobData.getValue( "Project" ).isNull()){
			try{
				project = bobData.followLink("Project",false);
				return project != null ? new Project(project) : null;
			}
			catch(AccessException ex){ //mögliche AccessException occur NULL
				return null;
			}
			catch(DataNotFoundException ex){ //mögliche Exception fatal
				throw new RuntimeException("Broken link from '" + bobData + "' via" + " Project" );
			}
		}
    else{ //project is not set, derive it from JobA and store the top project
      try{
        // A missing job or project document along this chain yields null, as do
        // BsmException failures.
        Document jobDoc = bobData.followLink("JobA",false);//job-link can be broken
        if(jobDoc == null) return null;
        Job job = new Job(jobDoc);
        Document tmpProjectDoc = job.getProject(false);//job-link can be broken
        if(tmpProjectDoc == null) return null;
        Project tmpProject = new Project(tmpProjectDoc);
        Document topProjectDoc = tmpProject.getTopProject();
        bobData.setValue( "Project", topProjectDoc.createDocumentLink() );
        Project topProject = new Project(topProjectDoc);
        return topProject;
      } catch( BsmException ex ) {
        application.log(ex);
        return null;
      }
    }
	}

}
