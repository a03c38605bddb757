/*
 * Loads and initialises every compiled class of the com.apptimize package from the build's class
 * folder. Failures are collected, so any failing static initialiser or missing dependency shows up
 * in one assertion that names every failing class.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {
    @Test
    public void everyClassOfTheLibraryLoadsAndInitialises() throws Exception {
        File folder = new File("target/classes/com/apptimize");
        List<String> failed = new ArrayList<>();
        int loaded = 0;
        for (String file : folder.list()) {
            if (!file.endsWith(".class")) {
                continue;
            }
            // Drops the six-character ".class" suffix; for example, "Foo$1.class" becomes
            // "com.apptimize.Foo$1", a name that Class.forName accepts.
            String name = "com.apptimize." + file.substring(0, file.length() - 6);
            try {
                Class.forName(name, true, getClass().getClassLoader());
                loaded++;
            } catch (Throwable e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        // The count must exceed 245, so a class folder that is missing or half-built cannot pass
        // just by failing nothing.
        assertTrue(loaded > 245);
    }
}
