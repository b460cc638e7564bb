package de.norvovex.project;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

/**
 * Helpers for header dependants.
 */
public class HeaderUtils {

  /**
   * Gives the line the relatives and friends of its header; with save, a changed line is saved.
   * A line without header keeps its rights.
   */
  public static boolean adoptHeaderRights( HeaderDependant line, boolean save ) throws DatastoreException, ApplicationException{
    Header header = line.getHeader();
    if( header == null || header.getBobData() == null ){
      return false;
    }
    IndividualAccessRights headerRights = AccessManager.getRights( header.getBobData(), true );
    Document document = line.getDocument();
    // A new rights object built from the line's rights, so only relatives and friends change and
    // the rest stays.
    IndividualAccessRights rights = new IndividualAccessRights( AccessManager.getRights( document, true ) );
    // Both already match: returns false and nothing is set or saved.
    if( rights.getRelatives().equals( headerRights.getRelatives() ) && rights.getFriends().equals( headerRights.getFriends() ) ){
      return false;
    }
    rights.setRelatives( headerRights.getRelatives() );
    rights.setFriends( headerRights.getFriends() );
    document.setAccessRights( rights );
    if( save ){
      document.save( true );
    }
    // True once the rights are set, even when save is false and nothing is stored.
    return true;
  }

}
