/*
 * Empty class with no fields or methods, built with the default constructor.
 */
package org.dalmetix.automator;

public class EventManager {

}
