/*
 * A JUnit rule that, for one test, replaces System.err with a stream that adds each
 * println(String) line to this Vector and still prints it. The old stream is restored in finally,
 * even when the test fails.
 */
package com.valsania.pianochordsmaster;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import java.io.PrintStream;
import java.util.Vector;

/** A test's lines that the synth stand-in writes to System.err, e.g. "noteOn ch=1 key=48 vel=127". */
final class SynthLines extends Vector<String> implements TestRule {
    @Override
    public Statement apply(final Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                PrintStream err = System.err;
                System.setErr(new PrintStream(err, true) {
                    @Override
                    public void println(String line) {
                        // Only println(String) lands here; print and the other println overloads
                        // bypass the list.
                        add(line);
                        super.println(line);
                    }
                });
                try {
                    test.evaluate();
                } finally {
                    System.setErr(err);
                }
            }
        };
    }
}
