/*
 * Loads an XML permissions document into a DOM and checks that it holds exactly one
 * android.permission.WRITE_EXTERNAL_STORAGE permission that grants the sdcard_rw group. It can
 * then append a media_rw group to that permission. validate(false) must run before update(),
 * because update() writes into the element that validate records; save() then serialises the
 * changed DOM. Failures surface as EditorException carrying a string resource id, and
 * AlreadyCompleteException marks a file that already grants media_rw.
 */
package nextapp.sdfix;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Editor {

  private final Context context;
  private final Document dom;
  private boolean updated;
  /**
   * Set only by a validate call that finds exactly one matching permission. It stays null until
   * then, which makes update() refuse to run.
   */
  private Element targetPermissionElement;

  public Editor(Context context, File source) throws EditorException {
    this.context = context;
    try {
      dom = DomUtil.getDocumentBuilder().parse(source);
    } catch (SAXException ex) {
      throw new EditorException(R.string.error_cannot_parse_file, ex);
    } catch (IOException ex) {
      throw new EditorException(R.string.error_cannot_read_file, ex);
    }
  }

  public synchronized void save(OutputStream out) throws EditorException {
    try {
      DomUtil.save(dom, out, null);
    } catch (SAXException ex) {
      throw new EditorException(R.string.error_write, ex);
    }
  }

  /**
   * May run only once per instance: a second call throws instead of adding a duplicate group.
   */
  public synchronized void update() throws EditorException {
    if (updated) {
      throw new EditorException(R.string.error_internal_multiple_update);
    }
    
    if (targetPermissionElement == null) {
      throw new EditorException(R.string.error_internal_not_valid);
    }
    
    updated = true;

    // Append a media_rw group to the WRITE_EXTERNAL_STORAGE permission.
    targetPermissionElement.appendChild(dom.createTextNode("    "));
    Element groupElement = dom.createElement("group");
    groupElement.setAttribute("gid", "media_rw");
    targetPermissionElement.appendChild(groupElement);
    // The whitespace text nodes on either side of the new element keep the indentation, so the
    // group sits on its own indented line and the closing tag keeps its indent.
    targetPermissionElement.appendChild(dom.createTextNode("\n    "));
  }
  
  /**
   * With updated false, finding media_rw throws AlreadyCompleteException; with updated true,
   * media_rw is required. In both modes the permission must list at least one group and must
   * include sdcard_rw.
   */
  public void validate(boolean updated) throws EditorException {
    Element permissionsElement = dom.getDocumentElement();
    if (!"permissions".equals(permissionsElement.getNodeName())) {
      throw new EditorException(R.string.validation_error_root_element);
    }
    
    Element[] permissionElements = DomUtil.getChildElementsByTagName(permissionsElement, "permission");
    Element targetPermissionElement = null;
    
    for (Element permissionElement : permissionElements) {
      String permissionName = permissionElement.getAttribute("name");
      if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissionName)) {
        // A second entry with the same permission name is rejected rather than choosing one of
        // them.
        if (targetPermissionElement != null) {
          throw new EditorException(R.string.validation_error_multiple_wes_entries);
        }
        
        Element[] groupElements = DomUtil.getChildElementsByTagName(permissionElement, "group");
        if (groupElements.length == 0) {
          throw new EditorException(R.string.validation_error_wes_declares_nothing);
        }
        boolean sdcardRWFound = false;
        boolean mediaRWFound = false;
        for (Element element : groupElements) {
          String gid = element.getAttribute("gid");
          if (gid.equals("sdcard_rw")) {
            sdcardRWFound = true;
          }
          if (gid.equals("media_rw")) {
            mediaRWFound = true;
            // Thrown as soon as media_rw is seen, before the sdcard_rw check, so a file with
            // media_rw but no sdcard_rw is still reported as already complete.
            if (!updated) {
              throw new AlreadyCompleteException();
            }
          }
        }
        
        if (!sdcardRWFound) {
          throw new EditorException(R.string.validation_error_wes_missing_sdcard_rw);
        }
        
        if (updated && !mediaRWFound) {
          throw new EditorException(R.string.validation_error_wes_update_failed);
        }

        targetPermissionElement = permissionElement;
      }
    }
    
    if (targetPermissionElement == null) {
      throw new EditorException(R.string.validation_error_no_wes_element);
    }

    // Stored on the instance only after the full scan succeeds, so a failed validate leaves any
    // earlier target unchanged.
    this.targetPermissionElement = targetPermissionElement;
  }
  
  /**
   * Inner rather than static, so its constructors can resolve the message text through the
   * enclosing Editor's Context; messageId keeps the raw resource id for callers.
   */
  public class EditorException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    public final int messageId;
    
    private EditorException(int messageId) {
      super(Editor.this.context.getString(messageId));
      this.messageId = messageId;
    }

    private EditorException(int messageId, Throwable cause) {
      super(Editor.this.context.getString(messageId), cause);
      this.messageId = messageId;
    }
    
  }
  
  /**
   * Subclass of EditorException, so a caller that treats it as a normal outcome must catch it
   * before the general type.
   */
  public class AlreadyCompleteException extends EditorException {
    
    private static final long serialVersionUID = 1L;
    
    private AlreadyCompleteException() {
      super(R.string.validation_error_wes_declares_media_rw);
    }
  }
}
