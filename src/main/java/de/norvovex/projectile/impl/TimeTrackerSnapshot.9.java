package de.norvovex.projectile.impl;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.UpdateHints;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.gui.View;

import de.norvovex.projectile.TimeTracker;

public class TimeTrackerSnapshot extends AbstractSnapshotEntity implements TimeTracker {

    @Override
    public EntityType getEntityType() {
        return null;
    }

    @Override
    public EntityRealm getRealm() {
        return null;
    }

    @Override
    public DocumentValidity checkValid() {
        return null;
    }

    @Override
    public void save() throws ApplicationException, DatastoreException {
    }

    @Override
    public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
    }

    @Override
    public void remove() throws ApplicationException, DatastoreException {
    }

    @Override
    public boolean getRemoveAllowed() {
        return false;
    }

    @Override
    public boolean getUpdateAllowed() {
        return true;
    }

    @Override
    public String getCaption( boolean includeType ) {
        return null;
    }

    @Override
    public void reload() throws DatastoreException {

    }

    public boolean equals( Entity other ) {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    @Override
    public boolean getReadAllowed() {
        return true;
    }

    @Override
    public View createView( Application application ) {
        return null;
    }

    @Override
    public IndividualAccessRights getIndividualAccessRights() {
        return null;
    }

    @Override
    public void setIndividualAccessRights( IndividualAccessRights individualAccessRights ) {

    }

    @Override
    public boolean rightsHaveChanged() {
        return false;
    }
}
