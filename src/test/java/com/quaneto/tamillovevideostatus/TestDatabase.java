/*
 * Writes a test's JSON to a fresh temporary file, deleted at JVM exit, and names that file in the
 * firebase.database.file system property.
 */
package com.quaneto.tamillovevideostatus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Points the database stand-in (stubs/) at a test's own data. */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static void use(String json) throws IOException {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The property is JVM-wide and stays set, so later tests read this file until the next
        // call.
        System.setProperty("firebase.database.file", file.getAbsolutePath());
    }
}
