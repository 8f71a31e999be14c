package com.talsavia.mobile.extension;

/**
 * Declares no members or behaviour.
 */
class InputDevice$1 {}
