/*
 * Tests module pages: openModule from the page must start WebViewActivity, which loads the page
 * path stored for that module code in the greenDAO Module table under the app's files directory,
 * and back must walk WebView history before finishing. Rows are written with the app's database
 * name before MainActivity starts.
 */
package com.torbelor.gzscitechpark;

import com.torbelor.gzscitechpark.activity.MainActivity;
import com.torbelor.gzscitechpark.activity.WebViewActivity;
import com.torbelor.gzscitechpark.db.entity.Module;
import com.torbelor.gzscitechpark.greendao.DaoMaster;
import com.torbelor.gzscitechpark.greendao.ModuleDao;
import com.torbelor.gzscitechpark.utils.GlobalSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends Host {

    private static WebViewActivity open(MainActivity main, String code) {
        callNative(main, "openModule", "{\"module\":\"" + code + "\",\"url\":\"\"}");
        // The Intent MainActivity started is handed to a new WebViewActivity, which is then set
        // up.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void moduleLoadsItsMainAndBackWalksHistory() {
        ModuleDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(),
                GlobalSettings.DB_NAME).getWritableDb()).newSession().getModuleDao();
        dao.insert(new Module(null, "park", "dist/park.html"));
        dao.insert(new Module(null, "news", "dist/news.html"));
        MainActivity main = startMain(STORAGE);
        String runtime = "file://" + main.getFilesDir().getAbsolutePath() + "/";
        assertEquals(runtime + "dist/park.html", web(open(main, "park")).getLastLoadedUrl());
        // A code with no row must load nothing.
        assertNull(web(open(main, "unknown")).getLastLoadedUrl());

        WebViewActivity activity = open(main, "news");
        assertEquals(runtime + "dist/news.html", web(activity).getLastLoadedUrl());
        // Robolectric's WebView keeps no history by itself, so two entries are pushed to give the
        // first back press something to go back to.
        web(activity).pushEntryToHistory(runtime + "dist/news.html");
        web(activity).pushEntryToHistory(runtime + "dist/detail.html");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, web(activity).getGoBackInvocations());
        activity.onBackPressed();
        // After one goBack the second press is expected to finish the activity.
        assertTrue(activity.isFinishing());
    }
}
