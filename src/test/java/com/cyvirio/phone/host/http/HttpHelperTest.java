/*
 * Checks HttpHelper against the config server that HostTestSupport starts. GET and POST of a
 * config key must give the same body, and convertFileInfo turns that body into a url and md5 pair.
 * downloadFile must report progress ending at 100 and then completion, and md5File must give
 * lower-case hex that keeps leading zeros. Further tests cover a failed download's error text, the
 * bodies convertFileInfo rejects and the empty md5 of a missing file.
 */
package com.cyvirio.phone.host.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.cyvirio.phone.constant.Constant;
import com.cyvirio.phone.host.HostTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    @Rule
    public final HostTestSupport support = new HostTestSupport();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records every callback so a test can check the last progress value, the error text and the
     * completed file after downloadFile returns.
     */
    private static class Recorder implements DownloadCallBack {
        final List<Integer> progress = new ArrayList<>();
        String error;
        File completed;

        @Override public void onProgress(int p) { progress.add(p); }
        @Override public void onError(String info) { error = info; }
        @Override public void onCompleted(File file) { completed = file; }
    }

    @Test
    public void getAndPostConfigThenDownloadTheFile() throws Exception {
        support.servePm("pm-172");
        String viaGet = HttpHelper.doGet(app, Constant.REQUEST_PM_URL);
        // The server reads and discards the POST body, so both requests have to return the same
        // JSON.
        assertEquals(viaGet, HttpHelper.doPost(app, Constant.REQUEST_PM_URL, "{}"));
        Pair<String, String> info = HttpHelper.convertFileInfo(viaGet);

        // The dl folder does not exist yet, so the download only succeeds if its parent directory
        // gets created.
        File target = new File(app.getFilesDir(), "dl/pm.apk");
        Recorder recorder = new Recorder();
        HttpHelper.downloadFile(info.first, target, recorder);

        assertEquals(target, recorder.completed);
        // Only the last progress value is checked; after a complete download it has to be 100.
        assertEquals(Integer.valueOf(100), recorder.progress.get(recorder.progress.size() - 1));
        assertEquals("pm-172", new String(Files.readAllBytes(target.toPath())));
        // its md5 starts with zeros, which md5File keeps
        assertEquals("0099e50dfce16f82ee1e434e694ec9e4", info.second);
        assertEquals(info.second, HttpHelper.md5File(target));
    }

    @Test
    public void failedDownloadReportsTheError() {
        Recorder recorder = new Recorder();
        // Nothing is served at /files/missing, so the server answers 404.
        HttpHelper.downloadFile(Constant.REQUEST_HOST + "/files/missing", new File(app.getFilesDir(), "x"), recorder);
        assertEquals("链接有问题", recorder.error);
        assertNull(recorder.completed);
    }

    @Test
    public void convertFileInfoRejectsAnythingButCode200WithUrlAndMd5() {
        // A non-200 code, an empty url inside msg and a body that is not JSON each give null.
        assertNull(HttpHelper.convertFileInfo("{\"code\":404,\"msg\":\"no file\"}"));
        assertNull(HttpHelper.convertFileInfo("{\"code\":200,\"msg\":\"{\\\"url\\\":\\\"\\\",\\\"md5\\\":\\\"ab\\\"}\"}"));
        assertNull(HttpHelper.convertFileInfo("not json"));
        // msg is itself a JSON string holding url and md5, hence the double escaping.
        Pair<String, String> info = HttpHelper.convertFileInfo("{\"code\":200,\"msg\":\"{\\\"url\\\":\\\"u\\\",\\\"md5\\\":\\\"m\\\"}\"}");
        assertTrue("u".equals(info.first) && "m".equals(info.second));
    }

    @Test
    public void md5FileOfMissingFileIsEmpty() {
        // A missing file gives an empty string rather than null or an exception.
        assertEquals("", HttpHelper.md5File(new File(app.getFilesDir(), "none")));
    }
}
