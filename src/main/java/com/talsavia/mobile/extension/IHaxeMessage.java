/*
 * Implementations return the ordered string fields that become the event's arguments.
 */
package com.talsavia.mobile.extension;

/**
 * A value that travels to Haxe as the argument array of an event.
 */
public interface IHaxeMessage {
	String[] toHaxeMessage();
}
