/*
 * Declares a public class with no members.
 */
package org.obrarix.modules;

public class ModuleSingleton {
}
