/*
 * Applies the Editor change to the system platform.xml using root shell commands. The constructor
 * parses the live file, and validate() and update() delegate to that Editor. save() writes the
 * result to a private temp file, revalidates it, then copies it over the system file, backing up
 * the original the first time. validatePostUpdate() rereads the installed file to confirm that
 * media_rw is present.
 */
package nextapp.sdfix;

import android.content.Context;
import android.util.Log;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Fixer {

  public static final String PLATFORM_XML_PATH = "/system/etc/permissions/platform.xml";
  /**
   * Backup kept beside the system file; it is created only when absent, so later runs never
   * overwrite the first saved copy.
   */
  private static final String BACKUP_PATH = PLATFORM_XML_PATH + ".original-pre-sdfix";
  private final Context context;
  private final Editor editor;
  
  public class ModificationException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    private ModificationException(String message, Throwable t) {
      super(message, t);
    }
  }

  public Fixer(Context context) throws Editor.EditorException {
    this.context = context;
    File file = new File(PLATFORM_XML_PATH);
    editor = new Editor(context, file);
  }
  
  public void update() throws Editor.EditorException {
    editor.update();
  }
  
  public void validate() throws Editor.EditorException {
    editor.validate(false);
  }
  
  /**
   * Parses the file on disk afresh rather than the in-memory DOM, so the check reflects what the
   * shell commands actually wrote.
   */
  public void validatePostUpdate() throws ModificationException {
    File file = new File(PLATFORM_XML_PATH);
    try {
      Editor editor = new Editor(context, file);
      editor.validate(true);
    } catch (Editor.EditorException ex) {
      throw new ModificationException(ex.getMessage(), ex);
    }
  }
  
  public synchronized void save() throws ModificationException {
    File backupFile = new File(BACKUP_PATH);
    boolean backupExists = backupFile.exists();
    
    File tempFile = new File(context.getFilesDir(), "platform.xml");
    try {
      FileOutputStream out = new FileOutputStream(tempFile);
      editor.save(out);
    } catch (IOException ex) {
      throw new ModificationException(ex.getMessage(), ex);
    } catch (Editor.EditorException ex) {
      throw new ModificationException(ex.getMessage(), ex);
    }
    
    // The temp copy is reparsed and checked before any root command runs, so output that fails
    // validation never reaches /system.
    try {
      Editor editor = new Editor(context, tempFile);
      editor.validate(true);
    } catch (Editor.EditorException ex) {
      throw new ModificationException(ex.getMessage(), ex);
    }
    
    List<String> commands = new ArrayList<String>();
    Mounts.Device device = Mounts.get().getDevice("/system");
    // The ro mount option decides whether the command list is wrapped in a remount to rw and a
    // remount back to ro.
    boolean mountedReadOnly = device.isMountedReadOnly();
    if (mountedReadOnly) {
      // We have to remount as writeable
      commands.add("mount -o rw,remount -t " + device.getFsType() + " " + 
          device.getDevice() + " /system");
    }

    if (!backupExists) {
      commands.add("cp " + PLATFORM_XML_PATH + " " + BACKUP_PATH);
      commands.add("chmod 644 " + BACKUP_PATH);
    }
    
    commands.add("cp " + tempFile + " " + PLATFORM_XML_PATH);
    commands.add("chmod 644 " + PLATFORM_XML_PATH);
    
    if (mountedReadOnly) {
      // We have to remount again as read-only
      commands.add("mount -o ro,remount -t " + device.getFsType() + " " + 
          device.getDevice() + " /system");
    }
    
    // A null result is treated as failure to obtain root. Any other result, even one with command
    // errors, falls through to the final reparse check.
    List<String> result = Shell.SU.run(commands);
    if (result == null) {
      throw new ModificationException(context.getString(R.string.modification_error_root_access_failure), null);
    }
    Log.d("TEST", "RESULT=" + result);
    validatePostUpdate();
  }
  
}
