/*
 * Robolectric tests of the rules that the check and the change depend on. The first covers each
 * validation message from Editor, using small hand-written files in a temporary folder. The second
 * covers Editor's call order, which requires validate before update and allows only one update.
 * The last covers Fixer's backup on the real /system path, written through PhoneSystem.
 */
package nextapp.sdfix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the check and the change rest on: Editor's errors and Fixer's backup. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  /**
   * The smallest valid permission: a single sdcard_rw group and no media_rw.
   */
  private static final String WES = "<permission name=\"android.permission.WRITE_EXTERNAL_STORAGE\">"
      + "<group gid=\"sdcard_rw\"/></permission>";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Editor editor(String xml) throws Exception {
    File file = folder.newFile();
    Files.write(file.toPath(), xml.getBytes(UTF_8));
    // Editor parses the file in its constructor, so a parse error surfaces here.
    return new Editor(RuntimeEnvironment.getApplication(), file);
  }

  private int validateError(String xml, boolean updated) throws Exception {
    Editor editor = editor(xml);
    // Returns the messageId of the thrown exception; the test fails if nothing is thrown.
    return assertThrows(Editor.EditorException.class, () -> editor.validate(updated)).messageId;
  }

  @Test
  public void editorRejectsInvalidFiles() throws Exception {
    // The root element must be permissions.
    assertEquals(R.string.validation_error_root_element,
        validateError("<permission>" + WES + "</permission>", false));
    // Two WRITE_EXTERNAL_STORAGE entries are rejected rather than one being picked.
    assertEquals(R.string.validation_error_multiple_wes_entries,
        validateError("<permissions>" + WES + WES + "</permissions>", false));
    // An entry with no group at all is rejected.
    assertEquals(R.string.validation_error_wes_declares_nothing,
        validateError("<permissions>" + WES.replace("<group gid=\"sdcard_rw\"/>", "") + "</permissions>", false));
    assertEquals(R.string.validation_error_no_wes_element,
        validateError("<permissions><permission name=\"x\"/></permissions>", false));
    // validate(true) on a file never updated fails, because media_rw is missing.
    assertEquals(R.string.validation_error_wes_update_failed,
        validateError("<permissions>" + WES + "</permissions>", true));
    assertEquals(R.string.error_cannot_parse_file,
        assertThrows(Editor.EditorException.class, () -> editor("<permissions>")).messageId);
  }

  @Test
  public void editorUpdatesOnceAndOnlyAfterValidate() throws Exception {
    Editor editor = editor("<permissions>" + WES + "</permissions>");
    // update before validate is rejected as an internal error.
    assertEquals(R.string.error_internal_not_valid,
        assertThrows(Editor.EditorException.class, editor::update).messageId);
    editor.validate(false);
    editor.update();
    // A second update is rejected rather than adding media_rw twice.
    assertEquals(R.string.error_internal_multiple_update,
        assertThrows(Editor.EditorException.class, editor::update).messageId);
  }

  @Test
  public void secondSaveKeepsFirstBackup() throws Exception {
    PhoneSystem.install(PhoneSystem.SAMPLE);
    Fixer fixer = new Fixer(RuntimeEnvironment.getApplication());
    fixer.validate();
    fixer.update();
    fixer.save();
    // The second save must not overwrite the backup with the already updated file, so the backup
    // still equals the original sample.
    fixer.save();
    assertEquals(PhoneSystem.SAMPLE, PhoneSystem.read(PhoneSystem.BACKUP_PATH));
  }
}
