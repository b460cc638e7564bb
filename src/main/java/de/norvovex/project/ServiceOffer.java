package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class ServiceOffer extends ProjectDependantImpl{


	public ServiceOffer(Document bobData){
		super(bobData);
	}

	
	@Override
	public Project getProject(){
		Document project;

		try{
			project = bobData.followLinks("OfferHeader.Project",false,false,true,false);

			return project != null ? new Project(project) : null;
		}
		catch(AccessException ex){ //mögliche AccessException occur NULL
			return null;
		}
		catch(DataNotFoundException ex){ //mögliche Exception fatal
			throw new RuntimeException("Broken link from '" + bobData + "' via" + " OfferHeader.Project" );
		}
	}

}
