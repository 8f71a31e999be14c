/*
 * Services hold one of these statically to push events, and args is passed through as given.
 */
package com.talsavia.mobile.extension;

/**
 * Sends a named event with its arguments to the Haxe objects registered for it.
 */
public interface IEventDispatcher {
	void dispatchEvent(String eventName, Object[] args);
}
