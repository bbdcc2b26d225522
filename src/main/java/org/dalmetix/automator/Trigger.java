/*
 * Subclasses must supply a type string and decide whether expression arrays match.
 */
package org.dalmetix.automator;

public abstract class Trigger {

    public abstract boolean matches(String[] expressions);

    public abstract String getType();

}
