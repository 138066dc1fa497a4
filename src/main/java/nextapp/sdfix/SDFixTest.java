/*
 * Reads platform.xml, finds the single WRITE_EXTERNAL_STORAGE permission under the permissions
 * root, checks that its groups include sdcard_rw but not media_rw, appends a media_rw group, and
 * prints the result to standard output. Any failed check throws an Exception before anything is
 * printed.
 */
package nextapp.sdfix;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SDFixTest {
    public static void main(String[] args) throws Exception {
        
        // A relative path, so the file is looked up in the process's working directory.
        File file = new File("platform.xml");
        
        Document dom = DomUtil.getDocumentBuilder().parse(file);
        Element permissionsElement = dom.getDocumentElement();
        // Any other root element aborts before the document is touched.
        if (!"permissions".equals(permissionsElement.getNodeName())) {
            throw new Exception("Invalid document.");
        }
        
        Element[] permissionElements = DomUtil.getChildElementsByTagName(permissionsElement, "permission");
        
        // Marks that a WRITE_EXTERNAL_STORAGE entry was already seen, so a second match throws
        // instead of being changed too.
        boolean found = false;
        for (Element permissionElement : permissionElements) {
            String permissionName = permissionElement.getAttribute("name");
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissionName)) {
                if (found) {
                    throw new Exception("Platform permission file is invalid, it contains multiple entries for WRITE_EXTERNAL_STORAGE.");
                }
                found = true;
                Element[] groupElements = DomUtil.getChildElementsByTagName(permissionElement, "group");
                if (groupElements.length == 0) {
                    throw new Exception("Platform permission file is invalid, no groups specified in WRITE_EXTERNAL_STORAGE.");
                }
                
                boolean sdcardRWfound = false;
                // Every group is scanned rather than stopping at sdcard_rw, so a media_rw listed
                // after it is still caught.
                for (Element element : groupElements) {
                    String gid = element.getAttribute("gid");
                    if (gid.equals("sdcard_rw")) {
                        sdcardRWfound = true;
                    }
                    // An existing media_rw means the group would be duplicated, so the run stops.
                    if (gid.equals("media_rw")) {
                        throw new Exception("Platform permission file already contains media_rw permission for WRITE_EXTERNAL_STORAGE.");
                    }
                }
                if (!sdcardRWfound) {
                    throw new Exception("Platform permission file is invalid, WRITE_EXTERNAL_STORAGE does not declare sdcard_rw permission.");
                }
                // The group is created from the same document so it can be appended there, after
                // the existing groups.
                Element groupElement = dom.createElement("group");
                groupElement.setAttribute("gid", "media_rw");
                permissionElement.appendChild(groupElement);
            }
        }
        // A missing entry is only known once every permission has been scanned.
        if (!found) {
            throw new Exception("Platform permission file is invalid, it contains no entry for WRITE_EXTERNAL_STORAGE.");
        }
        
        // Reached only when all checks pass.
        DomUtil.save(dom, System.out, null);
    }
}
