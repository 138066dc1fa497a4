/*
 * Tests Mounts against a fixed mount table supplied through RetrieveMethod, so the machine's own
 * mounts are never read. Each line has the fields device, path, type, comma-separated options and
 * two numbers. The last line has too few fields and must be dropped, leaving three devices.
 */
package nextapp.sdfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MountsTest {

  private final Mounts mounts = new Mounts(new Mounts.RetrieveMethod() {
    @Override
    public Reader readMounts() {
      // The /system line is read-only with a key=value option, and /system/media is a read-write
      // mount nested under /system.
      return new StringReader("/dev/block/system /system ext4 ro,seclabel,data=ordered 0 0\n"
          + "rootfs / rootfs ro,relatime 0 0\n"
          + "tmpfs /system/media tmpfs rw,relatime,mode=755 0 0\n"
          + "short line\n");
    }
  });

  @Test
  public void findsDevicesByPath() {
    assertEquals("/dev/block/system", mounts.getDevice("/system").getDevice());
    // Lookup is by exact path; a trailing slash is not normalised, so it finds nothing.
    assertNull(mounts.getDevice("/system/"));
    // With true, the path itself counts as its own container; with false, only a strict ancestor
    // does, so /system gives /.
    assertEquals("/system", mounts.findContainingDevice("/system", true).getPath());
    assertEquals("/", mounts.findContainingDevice("/system", false).getPath());
    assertEquals("/system/media", mounts.findContainingDevice("/system/media/a", false).getPath());
    // Matching is by path segment, not by string prefix, so /systemx falls back to /.
    assertEquals("/", mounts.findContainingDevice("/systemx/a", true).getPath());
    assertEquals(3, mounts.getDevices().size());
  }

  @Test
  public void listsSystemProtectedDevicesRootFirst() {
    List<String> paths = new ArrayList<String>();
    for (Mounts.Device device : mounts.getSystemProtectedDevices()) {
      paths.add(device.getPath());
    }
    // Only / and /system qualify, and the root comes first; /system/media is left out.
    assertEquals(List.of("/", "/system"), paths);
  }

  @Test
  public void readsOptions() {
    Mounts.Device system = mounts.getDevice("/system");
    assertTrue(system.isMountedReadOnly());
    // An option of the form key=value is split at the equals sign.
    assertEquals("ordered", system.getAttribute("data"));
    Mounts.Device media = mounts.getDevice("/system/media");
    assertFalse(media.isMountedReadOnly());
    assertTrue(media.hasAttribute("relatime"));
    // A bare option is present but has a null value.
    assertNull(media.getAttribute("relatime"));
    assertEquals("755", media.getAttribute("mode"));
  }
}
