/*
 * Robolectric tests for the device-info and file helpers the game calls. InfoController answers
 * from Build fields, secure settings and telephony, gated by granted permissions. FileSystem
 * downloads over HTTP into its home directory, checks and removes files, and unzips archives while
 * keeping every entry inside the target folder.
 */
package es.fentavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import es.fentavex.DragonCity.DragonCity;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndFilesTest {
    private Activity game;

    @Before
    public void setUp() {
        // Each test first runs a full game activity setup, then uses its content resolver,
        // telephony service and application to stage device state.
        game = Robolectric.buildActivity(DragonCity.class).setup().get();
    }

    @Test
    public void deviceAndAppInfoReachTheGame() {
        // Build's static fields are overwritten by reflection, and the expected device string is
        // the model alone, without the manufacturer.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Acme");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Acme Phone 5");
        InfoController info = InfoController.instance;
        assertEquals("Acme Phone 5", info.getDeviceString());
        assertEquals("Acme Phone 5", info.getDeviceCustom("ANDROID_OLD_DEVICENAME"));
        // The version code and version name come from the test build's package info.
        assertEquals("1", info.getAppVersion());
        assertEquals("1.0", info.getAppShortVersion());
        assertEquals("es.fentavex.DragonCity", info.getAppId());
        // Unknown custom keys answer with an empty string rather than null.
        assertEquals("", info.getDeviceCustom("unknown"));
    }

    @Test
    public void deviceIdsNeedTheirPermissions() {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        InfoController info = InfoController.instance;
        // Kind 1 reads ANDROID_ID with no permission. Kind 5 and network connectivity answer empty
        // and 0 until READ_PHONE_STATE and ACCESS_NETWORK_STATE are granted.
        assertEquals("a1b2c3", info.getDeviceUid(1));
        assertEquals("", info.getDeviceUid(5));
        assertEquals(0, info.getNetworkConnectivity());

        shadowOf(game.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_NETWORK_STATE");
        assertEquals("356938035643809", info.getDeviceUid(5));
        assertTrue(info.getNetworkConnectivity() > 0);
    }

    @Test
    public void ipAddressIsOneOfTheDevicesOwn() throws Exception {
        String ip = InfoController.instance.getNetworkIpAddress();
        // The address is either empty or bound to one of this host's interfaces, and the assertion
        // message shows the value on failure.
        assertTrue(ip, ip.isEmpty() || NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null);
    }

    @Test
    public void downloadedZipIsUnpackedInsideItsFolderOnly() throws Exception {
        File zip = File.createTempFile("pack", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("island.txt"));
            out.write("level 3".getBytes("UTF-8"));
            // An entry whose path climbs out with .. checks that extraction stays inside the
            // destination.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("outside".getBytes("UTF-8"));
        }
        byte[] body = Files.readAllBytes(zip.toPath());
        // The download fails while external storage is not mounted and nothing answers on port 1.
        assertFalse(FileSystem.downloadToDisk("http://127.0.0.1:1/pack.zip", "pack.zip"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the OS choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip";
            assertTrue(FileSystem.downloadToDisk(url, "pack.zip"));
            // A path the server does not serve must make the download report false.
            assertFalse(FileSystem.downloadToDisk("http://127.0.0.1:" + server.getAddress().getPort() + "/missing", "missing.zip"));
        } finally {
            server.stop(0);
        }
        assertTrue(FileSystem.fileExists("pack.zip"));
        // The leading slash is still taken relative to the home directory, which ends with a
        // separator, as the string joins below rely on.
        assertTrue(FileSystem.createDirectory("/content"));
        String home = FileSystem.homeDirectory();
        assertTrue(FileSystem.unzipFile(home + "pack.zip", home + "content/"));

        assertEquals("level 3", new String(Files.readAllBytes(new File(home, "content/island.txt").toPath()), "UTF-8"));
        // The .. entry must not be written beside the content folder in home.
        assertFalse(new File(home, "escaped.txt").exists());
        // removeFile takes the same home-relative name, and fileExists then reports the file gone.
        assertTrue(FileSystem.removeFile("pack.zip"));
        assertFalse(FileSystem.fileExists("pack.zip"));
    }
}
