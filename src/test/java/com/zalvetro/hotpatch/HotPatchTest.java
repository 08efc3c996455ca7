/*
 * Tests whether a patch counts as ready and which class it loads, then the update chain: check,
 * wait for Wi-Fi, download with resume, verify. setUp serves a zipped patch from UpdateServer,
 * named by a system property, with a signature entry that does not match. So every download here
 * ends refused at the signature stage, with versions and the extract dir unchanged. Background
 * work is awaited by polling that also drains the main looper through Host.idle.
 */
package com.zalvetro.hotpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.yunos.cmns.CMNSClient;
import com.yunos.cmns.Host;
import com.yunos.cmns.service.CMNSNativeClient;
import com.zalvetro.hotpatch.download.PatchDownloader;
import com.zalvetro.hotpatch.monitor.UpdateInfo;
import com.zalvetro.verify.PatchVerifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

// Loading the patch, and the update chain up to the signature check that stays in force.
@RunWith(RobolectricTestRunner.class)
public class HotPatchTest {

    /**
     * Versions reported to the checkForUpdate listener; every test here expects none.
     */
    final List<String> found = new ArrayList<String>();
    UpdateServer server;
    File patch;

    /**
     * Arguments alternate entry name and content, so an odd count fails at i + 1. ISO-8859-1 maps
     * each char to one byte and back, so a zip held in a String is written out byte for byte.
     */
    static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndContents.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndContents[i]));
            zip.write(namesAndContents[i + 1].getBytes("ISO-8859-1"));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
        CMNSClient.getInstance();
        HotPatch.initWithUpdater(Host.app);
        // A patch as the server ships it: the patch content and a signature that is not the maker's
        String content = new String(zip("cmns_java.jar", "classes"), "ISO-8859-1");
        patch = new File(Host.app.getCacheDir(), "patch.zip");
        Files.write(patch.toPath(), zip("ys_p_1111", content, "sign", "c2lnbmF0dXJl"));
        server = new UpdateServer(patch, "2.3.2.3.20991231", "2");
        // The updater takes its server address from this property, so the chain talks to this
        // test's UpdateServer.
        System.setProperty("hotpatch.update.server", server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) Host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 times, 20 ms apart (about 10 s), draining the main looper each time and
        // once more at the end. A timeout ends quietly and leaves the failure to the asserts that
        // follow.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Host.idle();
            Thread.sleep(20);
        }
        Host.idle();
    }

    static boolean refusedBySignature() {
        // The tests take an extracted sign entry as proof that the signature stage was reached; an
        // MD5 mismatch stops before it, as the last test shows.
        return new File(PatchPaths.getRemotePatchExtractFile("sign")).exists();
    }

    void assertNothingChanged() {
        // Nothing installed: no version reported, stored version and code still the built-in
        // latest, and no cmns_java.jar extracted.
        assertEquals(List.of(), found);
        assertEquals(HotPatch.getLatestVersion(), PatchPrefs.getInstance().getVersion());
        assertEquals(HotPatch.getLatestVersionCode(), PatchPrefs.getInstance().getVersionCode());
        assertFalse(new File(PatchPaths.getPatchExtractFile("cmns_java.jar")).exists());
    }

    @Test
    public void aPatchIsReadyWhenItsJarsStandInTheExtractDirAndNotFromAnAssetThatFailsItsDigest() throws Exception {
        // open throws if the asset is absent, so the asset exists. Still, the patch is not ready
        // and nothing is extracted until Host.layPatch puts the jars in the extract dir.
        Host.app.getAssets().open("ys_p_1111").close();
        assertFalse(HotPatch.isPatchReady());
        assertNull(HotPatch.loadPatchClass());
        assertFalse(new File(PatchPaths.getPatchExtractFile("cmns_java.jar")).exists());
        Host.layPatch();
        assertTrue(HotPatch.isPatchReady());
        assertTrue(HotPatch.loadPatchClass() instanceof CMNSNativeClient);
    }

    @Test
    public void anUpdateWaitsForWifiThenDownloadsAndAPatchThatDoesNotVerifyChangesNothing() throws Exception {
        // On mobile data the check still stores the download URL, but even after the extra 200 ms
        // no patch request has reached the server.
        network(ConnectivityManager.TYPE_MOBILE);
        HotPatch.checkForUpdate(found::add);
        await(() -> PatchPrefs.getInstance().getDownloadUrl() != null);
        Thread.sleep(200);
        Host.idle();
        assertEquals(List.of(), server.ranges);

        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi plus the connectivity broadcast starts the download from byte 0. The temp file
        // then matches the served patch exactly, and the stored URL is cleared.
        Host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(HotPatchTest::refusedBySignature);
        assertEquals(Arrays.asList("bytes=0-"), server.ranges);
        assertArrayEquals(Files.readAllBytes(patch.toPath()), Files.readAllBytes(new File(PatchPaths.getPatchTempPath()).toPath()));
        assertNull(PatchPrefs.getInstance().getDownloadUrl());
        assertTrue(refusedBySignature());
        assertNothingChanged();

        // the next check offers a newer patch: downloaded whole, not appended to the refused one
        Files.write(patch.toPath(), zip("ys_p_1111", "newer", "sign", "c2lnbmF0dXJl"));
        // Removing the sign file makes the await below wait for the new refusal instead of passing
        // on the old one.
        new File(PatchPaths.getRemotePatchExtractFile("sign")).delete();
        PatchPrefs.getInstance().setLastUpdateTime(0);
        HotPatch.checkForUpdate(found::add);
        await(HotPatchTest::refusedBySignature);
        // A second bytes=0- rather than a range from the old file's length shows the refused file
        // is not resumed.
        assertEquals(Arrays.asList("bytes=0-", "bytes=0-"), server.ranges);
        assertArrayEquals(Files.readAllBytes(patch.toPath()), Files.readAllBytes(new File(PatchPaths.getPatchTempPath()).toPath()));
        assertNothingChanged();
    }

    @Test
    public void anInterruptedDownloadResumesWithRange() throws Exception {
        byte[] whole = Files.readAllBytes(patch.toPath());
        // A temp file holding the first 40 bytes and a saved URL on /patch make a download that
        // was cut short. The resume asks for bytes=40-, and the joined file equals the whole
        // patch.
        Files.write(new File(PatchPaths.getPatchTempPath()).toPath(), Arrays.copyOf(whole, 40));
        PatchPrefs.getInstance().setDownloadUrl(server.address().replace("/update", "/patch"));
        network(ConnectivityManager.TYPE_WIFI);
        HotPatch.checkForUpdate(found::add);
        await(HotPatchTest::refusedBySignature);
        assertEquals(Arrays.asList("bytes=40-"), server.ranges);
        assertArrayEquals(whole, Files.readAllBytes(new File(PatchPaths.getPatchTempPath()).toPath()));
        assertNothingChanged();
    }

    @Test
    public void anUnreadableReplyIsRetriedAndADownloadCutByLosingWifiIsNoSuccess() throws Exception {
        // The update check is sent to /patch, so its reply is the patch zip, not update info. Once
        // that request lands, lastUpdateTime staying 0 shows the unreadable check was not recorded
        // as done.
        System.setProperty("hotpatch.update.server", server.address().replace("/update", "/patch"));
        HotPatch.checkForUpdate(found::add);
        await(() -> !server.ranges.isEmpty());
        Thread.sleep(200);
        Host.idle();
        assertEquals(0, PatchPrefs.getInstance().getLastUpdateTime());

        // the patch arrives in two halves, and Wi-Fi is lost in between
        CountDownLatch half = new CountDownLatch(1);
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/patch", exchange -> {
            // Declares 8192 bytes, sends 4096, then blocks until rest is released, so the network
            // can change between the halves. An interrupt is swallowed and the second half is
            // written anyway.
            exchange.sendResponseHeaders(200, 8192);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[4096]);
            out.flush();
            half.countDown();
            try {
                rest.await();
            } catch (InterruptedException e) {
            }
            out.write(new byte[4096]);
            out.close();
        });
        slow.start();
        List<Boolean> results = new ArrayList<Boolean>();
        // The downloader's listener receives one Boolean result per download.
        PatchDownloader.getInstance().setListener(results::add);
        network(ConnectivityManager.TYPE_WIFI);
        // Runs on its own thread because it blocks on the slow server, while the test thread
        // drives the looper.
        new Thread(() -> PatchDownloader.getInstance().download("http://127.0.0.1:" + slow.getAddress().getPort() + "/patch")).start();
        // Bounded at 10 s so a stuck server fails the test instead of hanging it.
        assertTrue(half.await(10, TimeUnit.SECONDS));
        network(ConnectivityManager.TYPE_MOBILE);
        // The network turns mobile with its broadcast while only the first half is in. Even though
        // all 8192 bytes arrive after rest is released, the result is false.
        Host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        rest.countDown();
        await(() -> !results.isEmpty());
        slow.stop(0);
        assertEquals(List.of(false), results);
    }

    @Test
    public void theVerifierRefusesAnMd5MismatchAndAZipEntryOutsideTheExtractDir() throws Exception {
        UpdateInfo info = new UpdateInfo();
        info.setDownloadMd5("00000000000000000000000000000000");
        // An MD5 that is not the patch's fails verification before the signature stage, so no sign
        // file appears.
        assertFalse(PatchVerifier.getInstance().verifyPatch(info, patch.getPath(), PatchPaths.getPatchExtractPath()));
        assertFalse(refusedBySignature());

        File extract = new File(Host.app.getCacheDir(), "extract");
        // An entry named ../evil.jar would land outside extract, in the cache dir. unzip returns
        // false and writes nothing there, while a plain name is extracted.
        assertFalse(HotPatch.unzip(new ByteArrayInputStream(zip("../evil.jar", "x")), extract.getPath()));
        assertFalse(new File(Host.app.getCacheDir(), "evil.jar").exists());
        assertTrue(HotPatch.unzip(new ByteArrayInputStream(zip("good.jar", "x")), extract.getPath()));
        assertTrue(new File(extract, "good.jar").exists());
    }
}
