package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Unit;

/**
 * Document based unit.
 */
public class UnitDocument implements Unit, DocumentBasedEntity {

    private final Document document;

    public UnitDocument(Document document) {
        this.document = document;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.UNIT;
    }

    /**
     * The employee is among the unit's UnitManagers.
     */
    @Override
    public boolean isManager(Employee employee) {
        return holds("UnitManagers", employee);
    }

    /**
     * The employee is among the unit's UnitMembers.
     */
    @Override
    public boolean isMember(Employee employee) {
        return holds("UnitMembers", employee);
    }

    private boolean holds(String field, Employee employee) {
        return document.has(field) && document.collectionValue(field).contains(new Value(employee.createLink()));
    }
}
