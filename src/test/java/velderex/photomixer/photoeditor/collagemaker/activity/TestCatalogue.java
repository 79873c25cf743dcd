package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import net.idik.lib.cipher.so.CipherClient;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.CatalogueServer;

/**
 * A small catalogue for tests, served by the local catalogue server: magazine templates (one
 * picture and five masks, shared by all of them), one sticker pack zip ("hearts" with two
 * stickers) and three apps. CipherClient's addresses point at it while it runs.
 */
final class TestCatalogue {
    static final String PACK = "hearts";

    final CatalogueServer server;

    /** Serves templates t0..t(templates-1) from folder (a fresh temp dir). */
    TestCatalogue(File folder, int templates) throws IOException {
        StringBuilder megazin = new StringBuilder("{\"data\":[");
        for (int i = 0; i < templates; i++) {
            megazin.append(i == 0 ? "" : ",").append("{\"m_id\":\"t").append(i).append("\",\"Thumb\":\"{{base}}/thumb.png\",\"moby_main\":\"{{base}}/moby.png\"");
            for (int m = 0; m < 5; m++) {
                megazin.append(",\"mask").append(m).append("\":\"{{base}}/mask").append(m).append(".png\"");
            }
            megazin.append('}');
        }
        write(new File(folder, "megazin.json"), megazin.append("]}").toString());
        String apps = "{\"data\":[" + app(1) + "," + app(2) + "," + app(3) + "]}";
        write(new File(folder, "service.json"), apps);
        write(new File(folder, "flag.json"), apps);
        write(new File(folder, "sticker.json"), "[{\"id\":\"p1\",\"banner\":\"{{base}}/thumb.png\",\"link\":\"{{base}}/pack.zip\",\"name\":\"" + PACK + "\"}]");
        png(new File(folder, "thumb.png"), 20, 20, Color.GRAY);
        png(new File(folder, "moby.png"), 70, 90, Color.TRANSPARENT);
        for (int m = 0; m < 5; m++) {
            png(new File(folder, "mask" + m + ".png"), 100, 100, Color.BLACK);
        }
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "pack.zip")));
        for (String name : new String[]{"a.png", "b.png"}) {
            zip.putNextEntry(new ZipEntry(PACK + "/" + name));
            zip.write(Files.readAllBytes(new File(folder, "thumb.png").toPath()));
            zip.closeEntry();
        }
        zip.close();
        server = CatalogueServer.start(folder, 0);
        System.setProperty(CipherClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    private static String app(int n) {
        return "{\"id\":\"" + n + "\",\"app_name\":\"App " + n + "\",\"app_icon\":\"{{base}}/thumb.png\",\"app_link\":\"https://example.com/app" + n + "\"}";
    }

    /** Stops serving; the addresses then point at a closed port. */
    void stop() {
        server.stop();
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static void png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Runs the main looper until done holds: network replies arrive from other threads. */
    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        boolean met = done.call();
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            met = done.call();
        }
        assertTrue(what, met);
    }
}
