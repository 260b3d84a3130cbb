package com.talbedor.engine;

/**
 * The Bluetooth link of a multiplayer game; App.bluethoothDestroy stops it.
 */
public class BluetoothService {
	public void stop() {
		if (App.SHOW_LOG) {
			System.out.println("BluetoothService stop");
		}
	}
}
