/*
 * Starts the compiled SDFixTest main as a separate JVM in a new temporary folder that holds only a
 * platform.xml, then keeps its standard output, error output and exit code for the assertions. A
 * valid sample must exit 0 and print the file with media_rw added. A broken sample must exit
 * non-zero, print nothing and report the reason on standard error.
 */
package nextapp.sdfix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs SDFixTest's main in a folder that holds a platform.xml, as its README command does. */
public class CommandLineTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String out;
  private String err;

  private int run(String xml) throws Exception {
    File dir = folder.newFolder();
    Files.write(new File(dir, "platform.xml").toPath(), xml.getBytes(UTF_8));
    // Uses the running JVM's java binary and target/classes, so main classes must be compiled
    // there before this test runs.
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        new File("target/classes").getAbsolutePath(), "nextapp.sdfix.SDFixTest").directory(dir).start();
    // Reads all standard output first, then all error output, and only then waits for the exit
    // code.
    out = new String(process.getInputStream().readAllBytes(), UTF_8);
    err = new String(process.getErrorStream().readAllBytes(), UTF_8);
    return process.waitFor();
  }

  @Test
  public void printsFileWithMediaRwAdded() throws Exception {
    assertEquals(0, run(PhoneSystem.SAMPLE));
    // Whitespace is stripped so the serializer's indentation and line breaks cannot affect the
    // match; media_rw must follow the existing groups.
    assertTrue(out, out.replaceAll("\\s", "").contains("WRITE_EXTERNAL_STORAGE\">"
        + "<groupgid=\"sdcard_r\"/><groupgid=\"sdcard_rw\"/><groupgid=\"media_rw\"/></permission>"));
  }

  @Test
  public void stopsOnBrokenFileWithoutXml() throws Exception {
    // Renaming sdcard_rw makes the permission fail the check before anything is written.
    assertNotEquals(0, run(PhoneSystem.SAMPLE.replace("\"sdcard_rw\"", "\"sdcard_x\"")));
    assertEquals("", out);
    assertTrue(err, err.contains("WRITE_EXTERNAL_STORAGE does not declare sdcard_rw"));
  }
}
