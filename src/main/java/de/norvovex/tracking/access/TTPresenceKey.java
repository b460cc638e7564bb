package de.norvovex.tracking.access;

public class TTPresenceKey {
}
