package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.autonumber.AutoNumberException;
import com.infodesire.v20.util.autonumber.NumberExceededException;

import java.awt.event.ActionEvent;

/**
 * Frontend actions for occupations; the copy action duplicates the linked job price headers and
 * their details instead of sharing them.
 */
public class FrontendListener_Occupation extends AbstractFrontendListener
{

    public FrontendListener_Occupation()
    {
    }

    /**
     * Copies the occupation together with fresh copies of both job price headers and all their
     * details, then shows every new document sorted in one list.
     */
    public void createCopyOccupationWithNewDocuments(ActionEvent e, View view)
    {
        Application application = view.getApplication();
        Document occupation = view.getDocument();
        Document copyOccupation = new Document(occupation, false, false);
        try
        {
            // Both headers are assumed to exist; a missing link leaves a null that fails when it
            // is copied.
            Document jobPriceExternal = occupation.followLink("JobPriceExternal", false);
            Document jobPriceInternal = occupation.followLink("JobPriceInternal", false);
            Document newJobPriceExternal = new Document(jobPriceExternal, false, false);
            Document newJobPriceInternal = new Document(jobPriceInternal, false, false);
            ValueList newExternalJobPriceDetails = new ValueList();
            ValueList newInternalJobPriceDetails = new ValueList();
            CollectionDocument showList = new CollectionDocument(application);
            // Each copy gets its own Id, so the copies never collide with the source headers.
            newJobPriceExternal.autoNumber("Id");
            newJobPriceInternal.autoNumber("Id");
            // save the new headers first so the copied details can link to them
            newJobPriceExternal.saveQuietly();
            newJobPriceInternal.saveQuietly();
            for (Value jobPriceDetail : jobPriceExternal.collectionValue("JobPriceDetails"))
            {
                // Each detail is loaded in full and copied, then pointed at the new header instead
                // of the old one.
                Document newJobPriceDetail = new Document(application.load(jobPriceDetail.documentLinkValue()), false, false);
                newJobPriceDetail.autoNumber("Id");
                newJobPriceDetail.setValue("JobPriceHeader", newJobPriceExternal.createDocumentLink());
                newJobPriceDetail.save(true, false);
                newExternalJobPriceDetails.add(newJobPriceDetail.createDocumentLink());
                showList.addDocument(newJobPriceDetail);
            }

            for (Value jobPriceDetail : jobPriceInternal.collectionValue("JobPriceDetails"))
            {
                Document newJobPriceDetail = new Document(application.load(jobPriceDetail.documentLinkValue()), false, false);
                newJobPriceDetail.autoNumber("Id");
                newJobPriceDetail.setValue("JobPriceHeader", newJobPriceInternal.createDocumentLink());
                newJobPriceDetail.save(true, false);
                newInternalJobPriceDetails.add(newJobPriceDetail.createDocumentLink());
                showList.addDocument(newJobPriceDetail);
            }

            // The detail link lists are set and saved only after every detail exists, so the
            // header never links to an unsaved detail.
            newJobPriceExternal.setValue("JobPriceDetails", newExternalJobPriceDetails);
            newJobPriceInternal.setValue("JobPriceDetails", newInternalJobPriceDetails);
            newJobPriceExternal.save(true, false);
            newJobPriceInternal.save(true, false);
            showList.addDocument(newJobPriceExternal);
            showList.addDocument(newJobPriceInternal);
            copyOccupation.autoNumber("Occupation");
            // The copy starts without a parent occupation.
            copyOccupation.setValue("ParentOccupation", new Value((byte)8));
            copyOccupation.setValue("JobPriceExternal", newJobPriceExternal.createDocumentLink());
            copyOccupation.setValue("JobPriceInternal", newJobPriceInternal.createDocumentLink());
            copyOccupation.save(true, false);
            showList.addDocument(copyOccupation);
            showList.sort((new Sorting()).getComparator(application));
            application.show(showList);
        }
        catch(NumberExceededException e1)
        {
            application.log(e1);
        }
        catch(AutoNumberException e1)
        {
            application.log(e1);
        }
        catch(DataNotFoundException e1)
        {
            application.log(e1);
        }
        catch(AccessException e1)
        {
            application.log(e1);
        }
        catch(DatastoreException e1)
        {
            application.log(e1);
        }
        catch(ApplicationException e1)
        {
            application.log(e1);
        }
    }
}
