package com.talbedor.engine;

import android.content.Intent;

/**
 * An activity that recieves an event from a previously called activity should call to all its listeners
 * and if one of them deals with the event, the event should not be sent to the next listenr.
 *
 */
public interface ActivityResultListener {
	/**
	 * event listener to add in the activity that should listen to the event 
	 * previously called.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
