/*
 * Drives the GL thread's per-frame work and sets up a 2D OpenGL ES state, sharing everything with
 * App through static fields. On each frame it only clears the screen while App.video is set. While
 * App.needsReloadingImages is set it shows a rotating indicator and reloads images in steps.
 * Otherwise it hides the soft keyboard if requested, sleeps to hold the target frame time, then
 * runs App's update and draw calls under a lock on this renderer. onSurfaceChanged stores the
 * screen size, applies an orthographic projection and fixed blend and texture state, keeps the GL
 * object in gl2 for changeView, and calls App.onInit; onSurfaceCreated requests an image reload
 * for each surface after the first.
 */
package com.talbedor.engine;

import android.content.Context;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 *  DefaultRenderer is class
 *  It used to manage drawing
 */

public class DefaultRenderer implements GLSurfaceView.Renderer{

    /**
     * Static and false by default; while true, the next onSurfaceCreated only clears it instead of
     * requesting an image reload.
     */
    public static boolean firstCreation;

    /**
     * Integer division in milliseconds: 60 gives 16 and 30 gives 33; a rate of 0 throws
     * ArithmeticException.
     */
    public DefaultRenderer(int targetFrameRate){
        //Calculate frame time
        TARGET_TIMEDELTA = 1000/targetFrameRate;
        // Made with App, on the clock that onDrawFrame reads: the first frame's step is the time since.
        App.lastTime = System.currentTimeMillis();
    }
/**
 *  Function is using to draw frame
 *  @param gl (GL) OpenGLES
 */
    @Override
    public void onDrawFrame(GL10 gl) {
        long now = 0;
        // Frame start time, used only to measure the frame's own duration for debugDraw.
        long start = System.currentTimeMillis();
        // While a video is set, no update or draw runs; the frame is just cleared.
        if (App.video != null) {
        	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        } else if (App.needsReloadingImages) {
        	// The first reload frame sets up and starts the indicator, begins the reload and runs
        	// its first step; later frames only continue the steps.
        	if (App.realoadingImagesIndicatorShowed == false) {
        		App.realoadingImagesIndicatorShowed = true;
        		if (App.useCustomReloadIndicatorPosition == false) {
    				// Unless a custom position is used, the indicator is centred with a size of
    				// one sixth of the width; on 1280x800 that is (640, 400) with size 213.
    				App.setIndicatorSizePos(App.screenWidth/2, App.screenHeight/2, App.screenWidth/6);
    			}	
    			App.startRotateIndicator();
				// Holds the same monitor as the update and draw block below, so reloading and
				// App's frame calls never run at the same time on that lock.
				synchronized (this) {	
	        		App.reloadImagesBegin();	
	        		App.reloadImagesInSteps(true);	
				}	
        	} else {
    			
				synchronized (this) {	
		        	// A true result means the last step is done; only then are the flag and the
		        	// indicator cleared and reloadImagesEnd called.
		        	if (App.reloadImagesInSteps(false) == true) {
		        		App.needsReloadingImages = false;
		        		App.reloadImagesEnd();
		        	}
		        	if (App.needsReloadingImages == false) {
		        		App.stopRotateIndicator();
		        		App.realoadingImagesIndicatorShowed = false;
		        	}	
    			}
				// Only the colour buffer is cleared during the reload frames.
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			}
        } else {
	        // The view calls must run on the UI thread, so they are posted there; the flag is
	        // cleared at once on the GL thread so the work is posted only once.
	        if(App.hideKeyboard){
	        	App.activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
	    	            InputMethodManager inputManager = (InputMethodManager) App.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	            inputManager.hideSoftInputFromWindow(App.editText.getWindowToken(), 0);
	    	            // An empty entry falls back to the fixed default text.
	    	            if(App.editText.getText().length() == 0){
	    	        	   App.editText.setText("PLAYER");
	    	            }
	    	            // The text is upper-cased, then every character other than letters,
	    	            // digits, dots, whitespace and underscores is removed; "ab-c d!" becomes
	    	            // "ABC D".
	    	            App.onTextInputEnd(App.editText.getText().toString().toUpperCase().replaceAll("[^a-zA-Z0-9\\.\\s_]", ""));
	    	            App.editText.clearFocus();   
	    	            // The edit group is taken off the screen and focus goes back to the GL
	    	            // view.
	    	            App.viewGroup.removeView(App.editTextGroup);
	    	            App.instance.requestFocus();
					}
	        	});
	        	
	        	App.hideKeyboard = false;
	        }
	        now = System.currentTimeMillis();
	        // Sleeps the rest of the frame time less 1 ms; with a 16 ms target and 10 ms gone it
	        // sleeps 5 ms. The sleep length is at least 0 because this branch needs the gap to be
	        // below the target, and interruptions are ignored.
	        if(now - App.lastTime < TARGET_TIMEDELTA){
	        	try {
	        		// wait out the rest of the frame time
	        		Thread.sleep(TARGET_TIMEDELTA - (now - App.lastTime) - 1);
				} catch (Exception e) {
					
				}
	        }
	        now = System.currentTimeMillis();
	        // Step in seconds since the previous frame, sleep included; 17 ms gives 0.017.
	        float deltaTime = (float)(now - App.lastTime) / 1000.0f;
	        // lastTime is updated before the stop check, so frames skipped while stopped don't add
	        // up to one large step on restart.
	        App.lastTime = now;
			if (App.isStopped) {
				return;
			}
			// onJavaRun can stop the app, so the flag is checked again before onRun. The
			// accelerometer values are negated and divided by standard gravity; a reading of 9.81
			// passes about -1.0. 3D is drawn before 2D.
			synchronized (this) {		        
		        App.onJavaRun(deltaTime);
				if (App.isStopped) {
					return;
				}
		        App.onRun(deltaTime, 
		        		  -App.acceleration[0] / SensorManager.GRAVITY_EARTH, 
		        		  -App.acceleration[1] / SensorManager.GRAVITY_EARTH, 
		        		  -App.acceleration[2] / SensorManager.GRAVITY_EARTH);

		        App.onDraw3D();
		        App.onDraw2D();
			}
			
			if (App.DEBUG_DRAW && App.isStopped == false) {
		        now = System.currentTimeMillis();
				// Elapsed frame time in seconds, measured from the start of this call, so the
				// limiter's sleep is included.
				float elapsed = (float) (now - start);
				elapsed /= 1000.0f;
				App.debugDraw(elapsed, deltaTime);
			}
        }
    }

/**
 *  Function is called when surface is changed
 *  @param width (int) , height (int)
 */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
		// When stopped, nothing is recorded or set up and onInit is not called.
		if (App.isStopped) {
			return;
		}
    	// On WUXGA, the viewport and scissor use the real surface size, then width and height are
    	// replaced by logical sizes for the projection and App. The width always becomes 1280, and
    	// the height is computed from that new width: a 1920x1200 surface gives
    	// (int)(1280*748.0/1200) = 797.
    	if(App.isWUXGA){

    		gl.glViewport(0, 0, width, height);
    		gl.glScissor(0, 0, width, height);
    		
    		width = (int)(width * 1280.0 / width);
    		height = (int)(width * 748.0 / height);
    	}
        // These logical sizes are what the touch handlers clamp to and what changeView reuses.
        App.screenWidth = width;
        App.screenHeight = height;
        gl2 = gl;

        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();

        // Origin at the bottom-left, one unit per logical pixel, z from -1 to 1.
        gl.glOrthof(0.0f, (float)width, 0.0f, (float)height, -1.0f, 1.0f);

        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
        
        // Without WUXGA the viewport matches the surface, which is also the logical size.
        if(!App.isWUXGA){
            gl.glViewport(0, 0, width, height);
            gl.glScissor(0, 0, width, height);
        }

        // Alpha blending, textures replacing the fragment colour, linear minification; drawing
        // uses vertex and texture-coordinate arrays only, with depth test and dither off.
        gl.glEnable(GL11.GL_BLEND);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);

        gl.glShadeModel(GL11.GL_SMOOTH);		
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glDisable(GL11.GL_DITHER);
        gl.glShadeModel(GL11.GL_SMOOTH);
        
		if (App.SHOW_LOG) {
			Log.e("TAG", "WIDTH: " + width + " HEIGHT: " + height);
			int[] val = new int[1];
			// The maximum texture size is queried only when logging is on.
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, val, 0);
			Log.e("TAG", "MAX TEXTURE SIZE: " + val[0]);
		}

        /**
         *  calling method onInit()
         *  it takes arguments width (Integer), height (Integer) and the files directory path (String)
         */
        App.onInit(width, height, App.activity.getFilesDir().getAbsolutePath());
    }

    /**
     * Reapplies the projection and fixed state from App.screenWidth and screenHeight through gl2,
     * so it needs onSurfaceChanged to have run first and must be called on the GL thread. Unlike
     * onSurfaceChanged, the viewport always uses the logical size, even on WUXGA.
     */
    public void changeView(){
    	gl2.glMatrixMode(GL11.GL_PROJECTION);
        gl2.glLoadIdentity();

        gl2.glOrthof(0.0f, (float)App.screenWidth, 0.0f, (float)App.screenHeight, -1.0f, 1.0f);

        gl2.glMatrixMode(GL11.GL_MODELVIEW);
        gl2.glLoadIdentity();
        
        gl2.glViewport(0, 0, App.screenWidth, App.screenHeight);
        gl2.glScissor(0, 0, App.screenWidth, App.screenHeight);

        gl2.glEnable(GL11.GL_BLEND);
        gl2.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl2.glEnable(GL11.GL_TEXTURE_2D);
        gl2.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
        gl2.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        
        gl2.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl2.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl2.glDisableClientState(GL11.GL_COLOR_ARRAY);
        gl2.glDisableClientState(GL11.GL_NORMAL_ARRAY);

        gl2.glShadeModel(GL11.GL_SMOOTH);		
        gl2.glDisable(GL11.GL_DEPTH_TEST);
        gl2.glDisable(GL11.GL_DITHER);
    	
    }
  
/**
 *  Variables for a DefaultRenderer
 *  private static int TARGET_TIMEDELTA (Integer)  -> target frame time in milliseconds
 */
    private static int TARGET_TIMEDELTA;
    /**
     *  GL context from the last surface change, used by changeView()
     */
    public static GL10 gl2;

    /**
     * Each created surface after the one that clears firstCreation sets needsReloadingImages,
     * which onDrawFrame then handles in steps.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	if(firstCreation){
    		firstCreation = false;
    	} else {
    		App.needsReloadingImages = true;
    	}
    }
}
