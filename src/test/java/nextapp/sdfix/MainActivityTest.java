/*
 * Robolectric tests that open MainActivity through its launcher intent, click through its screens
 * and compare texts with string resources. Before each launch, PhoneSystem.install puts a chosen
 * platform.xml on /system, so each launch starts from a known file state. The check and the change
 * run on a worker thread whose results reach the UI through the main looper. clickAndWait
 * therefore pumps that looper until the progress screen has gone.
 */
package nextapp.sdfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives MainActivity as a user would, on the /system stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static MainActivity launch() {
    // Resolving the launch intent also checks that the manifest declares MainActivity as the
    // launcher entry.
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("nextapp.sdfix");
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    // setup runs create, start and resume, so the views exist before any lookup.
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  /** Clicks the view, then lets the worker thread run until the working screen is gone. */
  private static void clickAndWait(Activity activity, int id) throws InterruptedException {
    activity.findViewById(id).performClick();
    // Polls at most 100 times at 100 ms, about 10 s in total. It stops once progressBar1 is no
    // longer in the hierarchy. On timeout it returns silently, and the next assertion fails.
    for (int i = 0; i < 100 && activity.findViewById(R.id.progressBar1) != null; i++) {
      Thread.sleep(100);
      // Runs the tasks that the worker thread posted to the main looper; without this they never
      // execute under Robolectric.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static void assertText(int stringId, View view) {
    // Compares with the resolved resource text, so the test does not depend on the language of the
    // strings.
    assertEquals(view.getContext().getString(stringId), ((TextView) view).getText().toString());
  }

  @Test
  public void launcherShowsWelcomeAndExitFinishes() {
    MainActivity activity = launch();
    assertText(R.string.welcome_title, activity.findViewById(R.id.title));
    assertText(R.string.welcome_risk, activity.findViewById(R.id.risk));
    activity.findViewById(R.id.action_exit).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void checkShowsReadyCompleteOrError() throws Exception {
    // The unchanged sample lacks media_rw, so the check should end on the ready screen.
    PhoneSystem.install(PhoneSystem.SAMPLE);
    MainActivity activity = launch();
    clickAndWait(activity, R.id.action_continue);
    assertText(R.string.ready_title, activity.findViewById(R.id.title));

    // media_rw is already present, so the check should report that there is nothing to do.
    PhoneSystem.install(PhoneSystem.WITH_MEDIA_RW);
    activity = launch();
    clickAndWait(activity, R.id.action_continue);
    assertText(R.string.complete_no_action_title, activity.findViewById(R.id.title));
    assertText(R.string.complete_no_action_description, activity.findViewById(R.id.description));

    // Without sdcard_rw the check fails, and the error screen shows that specific validation
    // message.
    PhoneSystem.install(PhoneSystem.SAMPLE.replace("\"sdcard_rw\"", "\"sdcard_x\""));
    activity = launch();
    clickAndWait(activity, R.id.action_continue);
    assertText(R.string.error_title, activity.findViewById(R.id.title));
    assertText(R.string.validation_error_wes_missing_sdcard_rw, activity.findViewById(R.id.description));
  }

  @Test
  public void confirmAndApplyEditsSystemFile() throws Exception {
    PhoneSystem.install(PhoneSystem.SAMPLE);
    MainActivity activity = launch();
    clickAndWait(activity, R.id.action_continue);
    View continueButton = activity.findViewById(R.id.action_continue);
    // Continue stays disabled until the confirmation box is ticked.
    assertFalse(continueButton.isEnabled());
    activity.findViewById(R.id.confirm_check).performClick();
    assertTrue(continueButton.isEnabled());
    clickAndWait(activity, R.id.action_continue);

    assertText(R.string.complete_title, activity.findViewById(R.id.title));
    // validate(true) passes only when the saved file now holds the update; otherwise it throws.
    new Editor(activity, new File(Fixer.PLATFORM_XML_PATH)).validate(true);
    // The backup must hold the file exactly as it was before the change.
    assertEquals(PhoneSystem.SAMPLE, PhoneSystem.read(PhoneSystem.BACKUP_PATH));
    // Reads the mount table again so the assertion sees /system's state after the change.
    Mounts.refresh();
    // After writing, /system must be remounted read-only.
    assertTrue(Mounts.get().getDevice("/system").isMountedReadOnly());
  }

  @Test
  public void completeScreenLinksToAppsAndCloses() throws Exception {
    PhoneSystem.install(PhoneSystem.WITH_MEDIA_RW);
    MainActivity activity = launch();
    clickAndWait(activity, R.id.action_continue);
    LinearLayout appList = (LinearLayout) activity.findViewById(R.id.app_list);
    // Expected rows in display order, each pairing a title resource with a package-name resource.
    int[][] apps = {
        {R.string.app_atlas_title, R.string.app_atlas_package},
        {R.string.app_fx_title, R.string.app_fx_package},
        {R.string.app_nak_title, R.string.app_nak_package},
        {R.string.app_sp_title, R.string.app_sp_package},
        {R.string.app_ws_title, R.string.app_ws_package}};
    assertEquals(apps.length, appList.getChildCount());
    for (int i = 0; i < apps.length; i++) {
      View link = appList.getChildAt(i);
      assertText(apps[i][0], link.findViewById(R.id.title));
      link.performClick();
      Intent intent = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      // Each row opens the store details page for its package.
      assertEquals("market://details?id=" + activity.getString(apps[i][1]), intent.getDataString());
    }
    activity.findViewById(R.id.action_close).performClick();
    assertTrue(activity.isFinishing());
  }
}
