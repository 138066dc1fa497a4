/*
 * Test data and setup for the /system partition. SAMPLE is read from stubs/platform.xml, relative
 * to the working directory, and WITH_MEDIA_RW is derived from it. install writes a chosen text
 * into the temporary file, then copies it over Fixer's platform.xml through Shell.SU. The stub
 * runs those commands through su on this machine, so the tests need a root shell and a tmpfs
 * mounted on /system.
 */
package nextapp.sdfix;

import static java.nio.charset.StandardCharsets.UTF_8;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Test helper: the sample permissions file and its variants, put on the /system stand-in through
 * a root shell.
 */
final class PhoneSystem {

  /**
   * The tests expect Fixer to leave its backup at this path.
   */
  static final String BACKUP_PATH = Fixer.PLATFORM_XML_PATH + ".original-pre-sdfix";
  static final String SAMPLE = read("stubs/platform.xml");
  /**
   * Relies on the sample spelling the group exactly as `<group gid="sdcard_rw" />`; if the
   * spelling differs, nothing is replaced and the result equals SAMPLE.
   */
  static final String WITH_MEDIA_RW = SAMPLE.replace("<group gid=\"sdcard_rw\" />",
      "<group gid=\"sdcard_rw\" />\n        <group gid=\"media_rw\" />");

  /** Replaces platform.xml on /system, removes its backup and leaves /system read-only. */
  static void install(String xml) throws IOException {
    File file = File.createTempFile("platform", ".xml");
    file.deleteOnExit();
    Files.write(file.toPath(), xml.getBytes(UTF_8));
    // Remounts read-write, copies the file, deletes any earlier backup so Fixer makes a new one,
    // then returns /system to read-only.
    Shell.SU.run(Arrays.asList("mount -o rw,remount -t tmpfs tmpfs /system",
        "cp " + file + " " + Fixer.PLATFORM_XML_PATH, "rm -f " + BACKUP_PATH,
        "mount -o ro,remount -t tmpfs tmpfs /system"));
  }

  static String read(String path) {
    try {
      return new String(Files.readAllBytes(Paths.get(path)), UTF_8);
    } catch (IOException ex) {
      // Unchecked so the static field initialisers above can call it.
      throw new UncheckedIOException(ex);
    }
  }
}
