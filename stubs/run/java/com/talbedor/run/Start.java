/*
 * The start outside the test suite: runs Launch under Robolectric, prints what it shows and exits
 * (Robolectric's main thread would keep the JVM alive).
 */
package com.talbedor.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
