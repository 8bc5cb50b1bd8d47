/*
 * Runs PmUpdater against the config server from HostTestSupport and waits on each update future
 * with get. It covers the first download storing the md5 and url, and a repeat with an unchanged
 * md5 skipping the download. It also covers a changed file being fetched again, and four failures
 * that each give null while the earlier file stays the latest.
 */
package com.cyvirio.phone.host.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cyvirio.phone.constant.Constant;
import com.cyvirio.phone.host.HostTestSupport;
import com.cyvirio.phone.host.http.HttpHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PmUpdaterTest {
    @Rule
    public final HostTestSupport support = new HostTestSupport();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from Robolectric's application for this test, so getLatest starts out null, as the
     * first test asserts.
     */
    private final PmUpdater updater = new PmUpdater(app);

    private static String content(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void firstUpdateDownloadsVerifiesAndKeepsUrlAndMd5() throws Exception {
        assertNull(updater.getLatest());
        support.servePm("manager v1");

        File file = updater.update().get();

        assertEquals("manager v1", content(file));
        assertEquals(file, updater.getLatest());
        // The stored md5 must equal the md5 of the file on disk, and the stored url is the
        // server's /files link for the request_pm key.
        assertEquals(HttpHelper.md5File(file), app.getSharedPreferences("pm_updater", 0).getString(Constant.PM_FILE_MD5, null));
        assertEquals(Constant.REQUEST_HOST + "/files/request_pm",
                app.getSharedPreferences("pm_updater", 0).getString(Constant.PM_FILE_URL, null));
    }

    @Test
    public void sameMd5DownloadsNothing() throws Exception {
        support.servePm("manager v1");
        File first = updater.update().get();
        // Only the download route changes; the config answer still carries the v1 md5, which
        // matches the stored one.
        support.answerDownloads(404, "");

        assertEquals(first, updater.update().get()); // a download would have failed
    }

    @Test
    public void changedFileIsDownloadedAgain() throws Exception {
        support.servePm("manager v1");
        updater.update().get();
        support.servePm("manager v2");

        // The new md5 differs from the stored one, so the file is fetched again and replaces v1 at
        // the same path.
        assertEquals("manager v2", content(updater.update().get()));
        assertEquals("manager v2", content(updater.getLatest()));
    }

    @Test
    public void failuresGiveNullAndKeepTheOldFile() throws Exception {
        support.servePm("manager v1");
        File kept = updater.update().get();
        // Serving v2 changes the md5 in the config answer, so each update below attempts a
        // download or fails before one.
        support.servePm("manager v2");

        support.answerDownloads(200, "tampered"); // md5 doesn't match the served file's
        assertNull(updater.update().get());
        support.answerDownloads(500, "");         // download fails
        assertNull(updater.update().get());
        Files.delete(support.folder.resolve("request_pm")); // server has no manager
        assertNull(updater.update().get());
        support.server.stop(0);                   // request fails
        assertNull(updater.update().get());

        // None of the four failures stored anything or renamed a file over it, so getLatest still
        // gives the v1 file with its v1 content.
        assertEquals(kept, updater.getLatest());
        assertEquals("manager v1", content(kept));
    }
}
