/*
 * Empty abstract base type for actions, declaring no members to implement.
 */
package org.dalmetix.automator;

public abstract class Action {

}
