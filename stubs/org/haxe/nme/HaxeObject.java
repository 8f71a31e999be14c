// Stand-in for the Haxe NME engine's HaxeObject, a handle on a Haxe object that Java calls back into.
// Here no Haxe side runs: a call goes to the listener that the start or a test sets, and is printed
// when none is set.
package org.haxe.nme;

import java.util.Arrays;

public class HaxeObject {
	public interface Listener {
		Object call(HaxeObject target, String fn, Object[] args);
	}

	public static volatile Listener listener;

	public Object call(String fn, Object[] args) {
		Listener l = listener;
		if (l != null) {
			return l.call(this, fn, args);
		}
		System.out.println("HaxeObject." + fn + Arrays.deepToString(args));
		return null;
	}
}
