/*
 * Reads and writes a whole file as text in TextCharsets.DEFAULT; writeText creates the file or
 * replaces its content.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public abstract class FileHelpers {
    public static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), TextCharsets.DEFAULT);
    }

    public static void writeText(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(TextCharsets.DEFAULT));
    }
}
