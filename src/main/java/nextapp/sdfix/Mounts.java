/*
 * Parses the kernel mount table from /proc/mounts into Device records and answers lookups by exact
 * mount path or by the mount that contains a path. get() builds a process-wide instance lazily and
 * refresh() replaces it; other instances can read from any RetrieveMethod. Each line yields a
 * device, a mount path, a filesystem type and a comma-separated option list. The option list
 * becomes an attribute map, which isMountedReadOnly consults.
 */
package nextapp.sdfix;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class Mounts {

  /**
   * Paths reported by isSystemProtected and used, in insertion order, by
   * getSystemProtectedDevices.
   */
  private static final Set<String> systemProtectedPaths;
  
  static {
    Set<String> s = new LinkedHashSet<String>();
    s.add("/");
    s.add("/system");
    systemProtectedPaths = Collections.unmodifiableSet(s);
  }
  
  private static final File PROC_MOUNTS = new File("/proc/mounts");
  
  public static class Device implements Comparable<Object> {
    
    private String allAttributes;
    private Map<String,String> attributeMap;
    private String device;
    private String fsType;
    private String path;
    
    /**
     * Orders by path, then filesystem type, then hash code; a non-Device argument is ordered by
     * hash code alone. A null path or type skips that step.
     */
    @Override
    public int compareTo(Object o) {
      if (!(o instanceof Device)) {
        return hashCode() - o.hashCode();
      }
      Device that = (Device) o;
      int compare;
      if (path != null) {
        compare = path.compareTo(that.path);
        if (compare != 0) {
          return compare;
        }
      }
      if (fsType != null) {
        compare = fsType.compareTo(that.fsType);
        if (compare != 0) {
          return compare;
        }
      }
      return hashCode() - that.hashCode();
    }
    
    /**
     * Equality compares device, type and path, while hashCode uses only path, so devices that are
     * equal here always share a hash code.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Device)) {
        return false;
      }
      Device that = (Device) obj;
      if (!Util.equal(device, that.device)) {
        return false;
      }
      if (!Util.equal(fsType, that.fsType)) {
        return false;
      }
      if (!Util.equal(path, that.path)) {
        return false;
      }
      return true;
    }
   
    public String getAllAttributes() {
      return allAttributes;
    }
    
    public String getAttribute(String name) {
      return attributeMap == null ? null : attributeMap.get(name);
    }
    
    public boolean hasAttribute(String name) {
      return attributeMap != null && attributeMap.containsKey(name);
    }
    
    public String getDevice() {
      return device;
    }

    public String getFsType() {
      return fsType;
    }

    public String getPath() {
      return path;
    }

    @Override
    public int hashCode() {
      return path == null ? 0 : path.hashCode();
    }
    
    public boolean isMountedReadOnly() {
      return hasAttribute("ro");
    }

    public boolean isSystemProtected() {
      return systemProtectedPaths.contains(path);
    }
    
    public boolean isUserRW() {
      return new File(path).canWrite();
    }
    
    /**
     * Splits options on commas; a bare option maps to null, and key=value splits at the first '='.
     * Example: rw,relatime,mode=755 maps rw and relatime to null and mode to 755, so
     * hasAttribute("rw") is true even though getAttribute("rw") returns null.
     */
    private void setAttributes(String attributes) {
      allAttributes = attributes;
      Map<String,String> m = new HashMap<String,String>();
      StringTokenizer st = new StringTokenizer(allAttributes, ",");
      while (st.hasMoreTokens()) {
        String attribute = st.nextToken();
        int equalIndex = attribute.indexOf("=");
        if (equalIndex == -1) {
          m.put(attribute.trim(), null);
        } else {
          m.put(attribute.substring(0, equalIndex).trim(), attribute.substring(equalIndex + 1).trim());
        }
      }
      attributeMap = Collections.unmodifiableMap(m);
    }
    
    @Override
    public String toString() {
      return new StringBuilder().append(device).append("; ").append(path).append("; ").append(fsType).append("; ").append(allAttributes).toString();
    }
  }
  
  public interface RetrieveMethod {
    
    public Reader readMounts() throws IOException;

  }
  
  private static final RetrieveMethod DEFAULT_RETRIEVE_METHOD = new RetrieveMethod() {
    @Override
    public Reader readMounts() throws IOException {
      return new FileReader(PROC_MOUNTS);
    }
  };
  
  private static Mounts mounts;
  
  /**
   * Builds the shared table on the first call only; later calls return the same snapshot until
   * refresh() replaces it.
   */
  public static synchronized Mounts get() {
    if (mounts == null) {
      refresh();
    }
    return mounts;
  }
  
  public static synchronized void refresh() {
    mounts = new Mounts(DEFAULT_RETRIEVE_METHOD);
  }
  
  private final Map<String,Device> pathToDevice;
  private final List<Device> devices;
  
  public Mounts(RetrieveMethod retrieveMethod) {
    Map<String,Device> ptd = new HashMap<String,Device>();
    List<Device> devs = new ArrayList<Device>();
    BufferedReader in = null;
    try {
      // A reader that is already buffered is used as is instead of being wrapped again.
      Reader reader = retrieveMethod.readMounts();
      if (reader instanceof BufferedReader) {
        in = (BufferedReader) reader;
      } else {
        in = new BufferedReader(reader);
      }
      for (;;) {
        String line = in.readLine();
        if (line == null) {
          break;
        }
        Device device = createDeviceFromLine(line);
        if (device != null) {
          devs.add(device);
        }
      }
      // When two lines share a mount path, the later line overwrites the earlier one in the path
      // map, while the list keeps both.
      for (Device device : devs) {
        ptd.put(device.getPath(), device);
      }
    } catch (IOException ex) {
      // On a read error the path map is emptied, so getDevice returns null, while the list keeps
      // whatever lines were parsed before the error.
      ptd = Collections.emptyMap();
      Log.w(SDFix.LOG_TAG, "Error querying /proc/mounts.", ex);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          Log.w(SDFix.LOG_TAG, "Error querying /proc/stat.", ex);
        }
      }
    }
    pathToDevice = Collections.unmodifiableMap(ptd);
    devices = Collections.unmodifiableList(devs);
  }
  
  /**
   * Reads whitespace-separated fields in the order device, path, type, options. A line with fewer
   * than three fields yields null and is dropped, and any fields after the options are ignored.
   */
  private Device createDeviceFromLine(String line) {
    StringTokenizer st = new StringTokenizer(line);
    Device device = new Device();

    if (!st.hasMoreTokens()) {
      return null;
    }
    device.device = st.nextToken();
    if (!st.hasMoreTokens()) {
      return null;
    }
    device.path = st.nextToken();
    if (!st.hasMoreTokens()) {
      return null;
    }
    device.fsType = st.nextToken();
    if (st.hasMoreTokens()) {
      device.setAttributes(st.nextToken());
    }
    return device;
  }
  
  /**
   * With includeSelf, an exact match on the normalised path is returned first. Otherwise the list
   * is scanned from its end, so a later mount wins over an earlier one that also covers the path.
   * Each mount path gets a trailing slash before the prefix test: /system becomes /system/, so
   * /system/app matches but /systemx does not. Root stays /, so it matches any absolute path.
   */
  public Device findContainingDevice(String path, boolean includeSelf) {
    Device device = null;
    if (includeSelf) {
      device = pathToDevice.get(FileUtil.normalizeAbsolutePath(path, false));
      if (device != null) {
        return device;
      }
    }
    boolean found = false;
    for (int i = devices.size() - 1; i >= 0; --i) {
      device = devices.get(i);
      if (path.startsWith(FileUtil.normalizeAbsolutePath(device.path, true))) {
        found = true;
        break;
      }
    }
    if (!found) {
      return null;
    }
    return device;
  }
  
  /**
   * Exact lookup by mount path as listed in the table, with no normalisation; returns null when
   * nothing is mounted there.
   */
  public Device getDevice(String path) {
    return pathToDevice.get(path);
  }
  
  public Collection<Device> getSystemProtectedDevices() {
    Collection<Device> devices = new LinkedHashSet<Device>();
    for (String path : systemProtectedPaths) {
      Device device = getDevice(path);
      if (device != null) {
        devices.add(device);
      }
    }
    return devices;
  }
  
  public Collection<Device> getDevices() {
    return devices;
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder();
    for (Device device : devices) {
      out.append(device.toString());
      out.append('\n');
    }
    return out.toString();
  }
  
}
