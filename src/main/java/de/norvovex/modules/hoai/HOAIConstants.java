package de.norvovex.modules.hoai;

/**
 * Constants of the HOAI module, shared by the classes that implement it.
 */
public interface HOAIConstants {
}
