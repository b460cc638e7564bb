package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Occupation;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Document based occupation.
 */
public class OccupationDocument implements Occupation, DocumentBasedEntity {

    private final Document document;

    public OccupationDocument(Document document) {
        this.document = document;
    }

    /**
     * Equal to the occupation of the same stored document.
     */
    @Override
    public boolean equals(Object other) {
        // A document not stored yet has no id, so it equals only itself; hashCode falls back to
        // the identity hash to match.
        return this == other || other instanceof OccupationDocument && document.getId() != null
                && document.getId().equals(((OccupationDocument) other).document.getId());
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.OCCUPATION;
    }

    /**
     * The employees whose Occupations hold this one.
     */
    @Override
    public Set<Employee> getSuitableEmployees(Set<Value> states, Date day) {
        Set<Employee> employees = new HashSet<Employee>();
        for (Document employee : getSuitableEmployeeDocuments(states, day)) {
            employees.add(new EmployeeDocument(employee));
        }
        return employees;
    }

    /**
     * The documents of the suitable employees (see getSuitableEmployees).
     */
    public CollectionDocument getSuitableEmployeeDocuments(Set<Value> states, Date day) {
        Query query = Query.create(false, "Employee");
        query.add(Query.exp("Occupations", "contains", new Value(document.createDocumentLink())));
        CollectionDocument employees = new CollectionDocument(document.getApplication());
        for (Document found : document.getApplication().performQuery(query)) {
            Employee employee = new EmployeeDocument(found);
            // A null or empty states set admits every Active value, and a null day skips the
            // contract check; otherwise the employee needs an ONLY_SUITABLE contract on that day.
            if ((states == null || states.isEmpty() || states.contains(new Value(employee.getActive())))
                    && (day == null || employee.getContract(day, Employee.FindContract.ONLY_SUITABLE) != null)) {
                employees.addDocument(found);
            }
        }
        return employees;
    }

    @Override
    public int hashCode() {
        // Must agree with equals: by the id once stored, by identity before.
        return document.getId() == null ? System.identityHashCode(this) : document.getId().hashCode();
    }
}
