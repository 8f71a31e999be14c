/*
 * Watches the system's input devices. On each addition or removal it recounts the attached
 * gamepads and sends the count as a string through the common dispatcher.
 */
package com.talsavia.mobile.extension;

import android.content.Context;
import android.hardware.input.InputManager;

/**
 * Counts the connected game controllers and tells Haxe (UpdataGamePad, with the new count) when one
 * comes or goes.
 */
public class InputDevice {
	private final Context context;

	public InputDevice(Context context) {
		this.context = context;
	}

	public void registenerDevices() {
		InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
		// The null Handler makes the callbacks run on the calling thread's looper, so
		// registenerDevices must be called from a thread that has one.
		inputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
			@Override
			public void onInputDeviceAdded(int deviceId) {
				notifyCount();
			}

			@Override
			public void onInputDeviceRemoved(int deviceId) {
				notifyCount();
			}

			// Changes are ignored, so only additions and removals trigger a recount.
			@Override
			public void onInputDeviceChanged(int deviceId) {
			}
		}, null);
	}

	private static void notifyCount() {
		IEventDispatcher dispatcher = Common.getCommonDispatcher();
		// Until the common dispatcher exists, device changes are dropped without any event.
		if (dispatcher != null) {
			dispatcher.dispatchEvent(BaseExtension.EventType.UpdataGamePad.getName(),
					new Object[] { String.valueOf(getDeviceCount()) });
		}
	}

	public static int getDeviceCount() {
		int count = 0;
		for (int id : android.view.InputDevice.getDeviceIds()) {
			android.view.InputDevice device = android.view.InputDevice.getDevice(id);
			// A device counts only when its source mask contains every bit of SOURCE_GAMEPAD, so a
			// keyboard-only device does not count. getDevice can return null for an id that
			// vanished between the two calls.
			if (device != null && (device.getSources() & android.view.InputDevice.SOURCE_GAMEPAD) == android.view.InputDevice.SOURCE_GAMEPAD) {
				count++;
			}
		}
		return count;
	}
}
