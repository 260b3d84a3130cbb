/*
 * Reports single-pointer touches to App.onMouse as pointer 0, with state 1 for down, 2 for move
 * and 0 for anything else. Coordinates are scaled to 1280x800 on WUXGA, and positions off the
 * screen are clamped and sent as a release.
 */
package com.talbedor.engine;

import android.view.MotionEvent;

public class SingleTouchHandler extends TouchHandler
{	
	@Override
	public void onTouchEvent(MotionEvent event){
		// Events with more than one pointer are ignored entirely, including their up actions.
		if (event.getPointerCount() == 1){
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			int fingersPosX = 0;
			int fingersPosY = 0;
			
			if(App.isWUXGA){
				fingersPosX = (int) ((int)event.getX() * (1280.0 / App.screenScaleWidth));
				fingersPosY = (int) ((int)event.getY() * (800.0 / App.screenScaleHeight));
			} else {
				fingersPosX = (int)event.getX();
				fingersPosY = (int)event.getY();
			}

			if(fingersPosX >= 0 && fingersPosY >= 0 && fingersPosX < App.screenWidth && fingersPosY < App.screenHeight){
				// Actions other than DOWN and MOVE, such as UP or CANCEL, all map to state 0.
				App.onMouse(0, action == MotionEvent.ACTION_DOWN ? 1 : (action == MotionEvent.ACTION_MOVE ? 2 : 0), fingersPosX, fingersPosY);
			} else {
				if(fingersPosX >= App.screenWidth) fingersPosX = App.screenWidth - 1;
				if(fingersPosY >= App.screenHeight) fingersPosY = App.screenHeight - 1;
				if(fingersPosX < 0) fingersPosX = 0;
				if(fingersPosY < 0) fingersPosY = 0;
				// A touch outside the logical screen is clamped to the nearest edge pixel and
				// reported as a release.
				App.onMouse(0, 0, fingersPosX, fingersPosY);
			}
		}
	}
	
}
