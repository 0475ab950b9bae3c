/*
 * Checks that ReflectionUtil's package scan finds classes in a class-path directory visible only
 * to the thread's context loader. Also checks that a reflective call on a connection without the
 * named method surfaces as an IOException.
 */
package com.zebra.sdk.util.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zebra.sdk.comm.TcpConnection;

/**
 * The class scan that finds the commands, and the reflective calls' errors.
 */
public class ReflectionUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void classesAreFoundInAClassPathDirectoryWithASpaceInItsPath() throws Exception {
        // The space makes the directory's URL percent-encoded, which the scan must still resolve
        // to the folder.
        File root = tmp.newFolder("class path");
        // Only RegexUtil.class is copied under its package path, so exactly one class should be
        // found.
        FileUtils.copyURLToFile(RegexUtil.class.getResource("RegexUtil.class"), new File(root, "com/zebra/sdk/util/internal/RegexUtil.class"));
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        // The null parent keeps the test's own class path out of the loader, so the result shows
        // what the scan finds through the context loader alone.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {root.toURI().toURL()}, null));
        try {
            assertEquals(Collections.<Class<?>>singleton(RegexUtil.class), ReflectionUtil.getClassesInPackage("com.zebra.sdk.util.internal"));
        } finally {
            // Restored in finally so later tests keep the original loader even after a failure.
            Thread.currentThread().setContextClassLoader(original);
        }
    }

    @Test
    public void aMissingMethodIsAnIOException() {
        try {
            ReflectionUtil.invokeUsbConnection_getConnectionAttributes(new TcpConnection("127.0.0.1", 9100));
            fail();
        } catch (IOException e) {
            // The message must name the method that could not be called.
            assertTrue(e.getMessage(), e.getMessage().contains("getConnectionAttributes"));
        }
    }
}
