/*
 * Drives a screen flow: welcome, a working screen while the system file is checked, a ready screen
 * that needs a confirm tick, a working screen while the file is rewritten, then a complete or
 * error screen. Parsing and writing run on new threads. Every result is posted back through a
 * Handler created on the UI thread in onCreate, because views may only change on that thread. The
 * Fixer built during preparation is kept in a field and reused by the modification step.
 */
package nextapp.sdfix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

  /**
   * Resource ids for one app entry on the complete screen: the package name string used for the
   * store link, plus title, description and icon. An icon id of 0 means no icon is set.
   */
  private static class AppLinkData {
    private final int packageNameId;
    private final int titleId;
    private final int descriptionId;
    private final int iconId;
    
    private AppLinkData(int packageNameId, int titleId, int descriptionId, int iconId) {
      this.packageNameId = packageNameId;
      this.titleId = titleId;
      this.descriptionId = descriptionId;
      this.iconId = iconId;
      
    }
  }

  /**
   * Fixed, unmodifiable list whose order is the order in which rows appear on the complete screen.
   */
  private static final List<AppLinkData> appLinkDataList;
  
  static {
    List<AppLinkData> l = new ArrayList<MainActivity.AppLinkData>();
    l.add(new AppLinkData(R.string.app_atlas_package, R.string.app_atlas_title, 
        R.string.app_atlas_description, R.drawable.ic_app_atlas));
    l.add(new AppLinkData(R.string.app_fx_package, R.string.app_fx_title, 
        R.string.app_fx_description, R.drawable.ic_app_fx));
    l.add(new AppLinkData(R.string.app_nak_package, R.string.app_nak_title, 
        R.string.app_nak_description, R.drawable.ic_app_keyboard));
    l.add(new AppLinkData(R.string.app_sp_package, R.string.app_sp_title, 
        R.string.app_sp_description, R.drawable.ic_app_systempanel));
    l.add(new AppLinkData(R.string.app_ws_package, R.string.app_ws_title, 
        R.string.app_ws_description, R.drawable.ic_app_websharing));
    appLinkDataList = Collections.unmodifiableList(l);
  }

  
  private Fixer fixer;
  private Handler uiHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    uiHandler = new Handler();
    displayWelcome();
  }
  
  /**
   * With actionTaken false, the layout's default title and description are replaced by the
   * no-action texts, as happens when the file already grants media_rw.
   */
  private void displayComplete(boolean actionTaken) {
    LayoutInflater inflater = LayoutInflater.from(this);

    setContentView(R.layout.layout_complete);
    if (!actionTaken) {
      ((TextView) findViewById(R.id.title)).setText(R.string.complete_no_action_title);
      ((TextView) findViewById(R.id.description)).setText(R.string.complete_no_action_description);
    }
    LinearLayout appListLayout = (LinearLayout) findViewById(R.id.app_list);
    
    for (AppLinkData appLinkData : appLinkDataList) {
      // Each row is inflated without a parent and then added to the app_list layout. Tapping a row
      // opens the store listing for its package through a market URI.
      View view = inflater.inflate(R.layout.layout_app_link, null);
      TextView titleView = (TextView) view.findViewById(R.id.title);
      TextView descriptionView = (TextView) view.findViewById(R.id.description);
      ImageView iconView = (ImageView) view.findViewById(R.id.icon);
      
      titleView.setText(appLinkData.titleId);
      descriptionView.setText(appLinkData.descriptionId);
      if (appLinkData.iconId != 0) {
        iconView.setImageResource(appLinkData.iconId);
      }
      final String packageName = getString(appLinkData.packageNameId);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("market://details?id=" + packageName));
          // Open the store listing in a new task without animation.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
              | Intent.FLAG_ACTIVITY_NO_ANIMATION);
          startActivity(intent);
        }
      });
      appListLayout.addView(view);
    }
    
    Button closeButton = (Button) findViewById(R.id.action_close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void displayError(String message) {
    setContentView(R.layout.layout_error);
    Button exitButton = (Button) findViewById(R.id.action_exit);
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    TextView descriptionText = (TextView) findViewById(R.id.description);
    descriptionText.setText(message);
  }
  
  private void displayWelcome() {
    setContentView(R.layout.layout_welcome);
    Button exitButton = (Button) findViewById(R.id.action_exit);
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    Button button = (Button) findViewById(R.id.action_continue);

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doPrepare();
      }
    });

  }

  private void displayWorking() {
    setContentView(R.layout.layout_working);
  }
  
  /**
   * Continue starts disabled and is enabled only while the box is ticked; its click handler checks
   * the box again before starting the modification.
   */
  private void displayReady() {
    setContentView(R.layout.layout_ready);
    Button backButton = (Button) findViewById(R.id.action_back);
    final Button continueButton = (Button) findViewById(R.id.action_continue);
    final CheckBox confirmCheck = (CheckBox) findViewById(R.id.confirm_check);
    
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        displayWelcome();
      }
    });
    continueButton.setEnabled(false);
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (confirmCheck.isChecked()) {
          doModification();
        }
      }
    });
    
    confirmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        continueButton.setEnabled(isChecked);
      }
    });
    
  }
  
  /**
   * Runs validate and then update on a background thread, then shows the ready screen, the
   * no-action complete screen or an error. The Fixer is stored only after both calls succeed, and
   * the work is skipped once a Fixer is stored. Going back and continuing again therefore never
   * calls update() a second time, which would throw.
   */
  private void doPrepare() {
    displayWorking();
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          try {
            // Waits 400 ms before parsing; an interrupt only ends the wait early.
            Thread.sleep(400);
          } catch (InterruptedException ex) {
            // Ignore
          }
          if (fixer == null) {
            Fixer fixer = new Fixer(MainActivity.this);
            fixer.validate();
            fixer.update();
            MainActivity.this.fixer = fixer;
          }
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              displayReady();
            }
          });
        } catch (Editor.AlreadyCompleteException ex) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              displayComplete(false);
            }
          });
        } catch (final Editor.EditorException ex) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              displayError(ex.getMessage());
            }
          });
        }
      }
    }).start();
  }

  /**
   * Reachable only from the ready screen, which appears after fixer has been set, so fixer is
   * non-null here. save() writes the file and rechecks the installed copy, and any failure becomes
   * a ModificationException whose message is shown.
   */
  private void doModification() {
    setContentView(R.layout.layout_working);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          fixer.save();
          fixer.validatePostUpdate();
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              displayComplete(true);
            }
          });
        } catch (final Fixer.ModificationException ex) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              displayError(ex.getMessage());
            }
          });
        }
      }
    }).start();
  }

}
