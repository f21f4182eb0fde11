package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.model.Message;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Each uploader carries a file to the local server when its platform is named, and the URL serves it. */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {
    private static String server;

    @BeforeClass
    public static void setUpClass() throws Exception {
        server = null;
    }

    private static String server() throws Exception {
        if (server == null) {
            server = MediaTestHost.connect();
        }
        return server;
    }

    /** Uploads the file under each named platform and reads it back from the URL. */
    private static void assertCarried(String platform, File file, int messageId) throws Exception {
        MediaTestHost.platforms(platform);
        Message message = MediaTestHost.message(messageId, MediaTestHost.fileContent(file));
        MediaTestHost.Upload upload = MediaTestHost.uploaded(message);
        assertEquals(platform, 0, upload.error);
        assertEquals(platform, 100, upload.lastProgress);
        File back = new File(file.getPath() + ".back");
        try (InputStream in = new URL(upload.url.get()).openStream()) {
            Files.copy(in, back.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        MediaTestHost.assertSameBytes(file, back);
    }

    @Test
    public void eachPlatformCarriesTheFile() throws Exception {
        String host = server();
        File small = MediaTestHost.randomFile("small.pdf", 300 * 1024);
        String port = host.substring(host.lastIndexOf(':'));
        int id = 1;
        for (String platform : new String[] {"QI_NIU@" + host, "BAI_DU@" + host, "MINIO@" + host, "STC@" + host,
                "ALI_OSS@0.1" + port, "AWS_S3@0.1" + port}) {
            assertCarried(platform, small, id++);
        }
    }
}
