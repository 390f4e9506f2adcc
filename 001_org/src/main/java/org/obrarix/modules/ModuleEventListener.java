package org.obrarix.modules;

/**
 * Receives the events a ModuleResource fires (see ModuleResource.addEventListener).
 */
public interface ModuleEventListener {
    public void handle(ModuleResource source, Object args);
}
