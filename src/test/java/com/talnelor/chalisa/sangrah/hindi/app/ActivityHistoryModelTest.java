/*
 * Checks that an ActivityHistoryModel ranks share targets by past choices and keeps that ranking
 * on disk. Two fake targets are registered and the second is chosen; a second model loading a copy
 * of the saved history must then rank it first too. The polling loops wait for the model's
 * background save and load.
 */
package com.talnelor.chalisa.sangrah.hindi.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryModelTest {

    /**
     * The activity name is derived from the package, so each target is a distinct component.
     */
    private static ResolveInfo target(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        return info;
    }

    @Test
    public void chosenTargetComesFirstAndStaysFirstAfterReload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, target("com.example.mail"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, target("com.example.chat"));

        ActivityHistoryModel model = ActivityHistoryModel.get(app, "share_history");
        model.setIntent(share);
        assertEquals(2, model.getActivityCount());
        // Before any choice the targets keep the package manager's order, so the first one added
        // is the default.
        assertEquals("com.example.mail", model.getDefaultActivity().activityInfo.packageName);

        // Choosing index 1 returns an intent for that target and records the choice, which moves
        // it to the front.
        Intent chosen = model.chooseActivity(1);
        assertEquals("com.example.chat", chosen.getComponent().getPackageName());
        assertEquals("com.example.chat", model.getDefaultActivity().activityInfo.packageName);

        // The save runs on the model's executor; wait for the file to hold the choice.
        File saved = app.getFileStreamPath("share_history.xml");
        // Gives up after 100 tries of 50 ms, about five seconds; the assertions below then fail if
        // the save never landed.
        for (int i = 0; i < 100 && !(saved.exists() && new String(Files.readAllBytes(saved.toPath())).contains("com.example.chat")); i++) {
            Thread.sleep(50);
        }
        // A new model (one per file name) read from a copy of that file.
        Files.copy(saved.toPath(), app.getFileStreamPath("copy.xml").toPath());
        ActivityHistoryModel reloaded = ActivityHistoryModel.get(app, "copy");
        reloaded.setIntent(share);
        for (int i = 0; i < 100 && !"com.example.chat".equals(reloaded.getDefaultActivity().activityInfo.packageName); i++) {
            Thread.sleep(50);
            // Idling the main looper lets callbacks posted by the background load run, so the
            // reloaded order can show up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.example.chat", reloaded.getDefaultActivity().activityInfo.packageName);
        assertEquals("com.example.mail", reloaded.getActivity(1).activityInfo.packageName);
    }
}
