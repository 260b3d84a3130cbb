/*
 * Starts the launcher activity under Robolectric as a device would and prints what it shows.
 * Robolectric never creates a GL surface, so the renderer is driven once by hand with a GL10
 * that records its calls.
 */
package com.talbedor.run;

import android.view.View;
import android.view.ViewGroup;

import com.talbedor.engine.App;
import com.talbedor.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** A GL10 (and GL11) that only records each call, as name(arguments), into the list. */
	public static GL10 recordingGL(final List<String> glCalls) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL11.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						StringBuilder call = new StringBuilder(method.getName()).append('(');
						for (int i = 0; args != null && i < args.length; i++) {
							call.append(i > 0 ? "," : "").append(args[i]);
						}
						glCalls.add(call.append(')').toString());
						return null;
					}
				});
	}

	@Test
	public void start() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Activity: " + activity.getClass().getName() + ", licence accepted: " + App.isLicenseAccepted);
		System.out.println("Content view: " + content.getClass().getName() + " holding "
				+ ((ViewGroup) content).getChildAt(0).getClass().getName());
		List<String> glCalls = new java.util.ArrayList<String>();
		GL10 gl = recordingGL(glCalls);
		App.instance.renderer.onSurfaceCreated(gl, null);
		App.instance.renderer.onSurfaceChanged(gl, 1280, 800);
		App.instance.renderer.onDrawFrame(gl);
		System.out.println("First frame's calls into the game core:");
		for (String call : GameCore.calls) {
			System.out.println("  " + call);
		}
		System.out.println("GL calls: " + glCalls.size());
	}
}
