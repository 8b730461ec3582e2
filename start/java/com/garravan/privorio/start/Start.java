/*
 * Starts StartRun under JUnit, passes the calls source to it through the "calls" system property,
 * and turns the outcome into the exit status.
 */
package com.garravan.privorio.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: java Start [calls file | -]. See README. */
public class Start {

    public static void main(String[] args) {
        // With no argument the calls are read from standard input, written "-".
        System.setProperty("calls", args.length > 0 ? args[0] : "-");
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
