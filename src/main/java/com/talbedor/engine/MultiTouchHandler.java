/*
 * Turns each pointer of a MotionEvent into an App.onMouse call with state 1 for down, 2 for move
 * and 0 for release. On WUXGA, coordinates are first scaled to a 1280x800 space. A pointer outside
 * the logical screen is clamped to the edge and reported as released, whatever the action.
 */
package com.talbedor.engine;

import android.view.MotionEvent;

public class MultiTouchHandler extends TouchHandler
{	
	@Override
	public void onTouchEvent(MotionEvent event){
		int action = event.getAction();
		// The upper bits hold the index of the pointer that changed; the action is masked
		// afterwards. MOVE does not use the index.
		int pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int id = 0;
		int fingersPosX = 0;
		int fingersPosY = 0;
		action &= MotionEvent.ACTION_MASK;
		for(int i = 0; i < event.getPointerCount(); i++)
		{
			id = event.getPointerId(i);
			if(App.isWUXGA){
				// Raw pixels are scaled to the 1280x800 space; with screenScaleWidth 1920, x = 960
				// becomes 640.
				fingersPosX = (int) ((int)event.getX(i) * (1280.0 / App.screenScaleWidth));
				fingersPosY = (int) ((int)event.getY(i) * (800.0 / App.screenScaleHeight));
			} else {
				fingersPosX = (int)event.getX(i);
				fingersPosY = (int)event.getY(i);
			}
			
			if(fingersPosX >= 0 && fingersPosY >= 0 && fingersPosX < App.screenWidth && fingersPosY < App.screenHeight)
			{
                // MOVE reports every pointer; any other action reports only the pointer at
                // pointerIndex, as 1 for DOWN or POINTER_DOWN and 0 otherwise.
                if (action == MotionEvent.ACTION_MOVE){	
                    App.onMouse(id, 2, fingersPosX, fingersPosY);
                } else if (i == pointerIndex){
                	App.onMouse(id, action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ? 1 : 0, fingersPosX, fingersPosY);
                }
			} else {
				// Out-of-range positions are clamped to the last valid pixel or to 0 and sent as a
				// release, so a finger that slides off the screen ends its touch.
				if(fingersPosX >= App.screenWidth) fingersPosX = App.screenWidth - 1;
				if(fingersPosY >= App.screenHeight) fingersPosY = App.screenHeight - 1;
				if(fingersPosX < 0) fingersPosX = 0;
				if(fingersPosY < 0) fingersPosY = 0;
				App.onMouse(id, 0, fingersPosX, fingersPosY);
			}
		}
	}
	
}
