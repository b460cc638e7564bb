package de.norvovex.entity.adapter.snapshot;

public class EmployeeSnapshotImpl {
}
