package de.norvovex.tracking.access;

public class TTActionKey {
}
