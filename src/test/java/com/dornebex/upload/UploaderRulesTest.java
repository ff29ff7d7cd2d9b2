/*
 * Checks the uploader's two outward behaviours: sending a file larger than one chunk, and turning
 * the server's answer into a table of fields. The first test uploads through startSingleUpload and
 * reads the stored bytes back from the server; the second calls parseUploadResponse directly on
 * three kinds of answer.
 */
package com.dornebex.upload;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.dornebex.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/** The multipart upload: files larger than one 4 KB chunk, and how the server's answers are read. */
public class UploaderRulesTest extends JobTest {

	@Test
	public void aFileOfSeveralChunksArrivesWhole() throws Exception {
		// With 4096-byte chunks, 10000 bytes make two full chunks plus a last one of 1808 bytes,
		// so the chunk loop and its short tail are both exercised.
		byte[] bytes = new byte[10000];
		// A fixed seed makes every run send the same bytes.
		new Random(7).nextBytes(bytes);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
		Files.write(file.toPath(), bytes);
		List<Hashtable<String, String>> results = new ArrayList<Hashtable<String, String>>();
		Uploader.startSingleUpload(SERVER.url() + "v4/upload_file", file, new UploadListener() {
			public void onUploadResponse(String response) { }
			public void onUploadResult(Hashtable<String, String> ht) { results.add(ht); }
			public void onBitmapUploaded(Bitmap bmp, String path) { }
		});
		waitFor("the upload", () -> !results.isEmpty());
		// The result carries the local file name and the id the server gave the stored file, and
		// that id is used to fetch the file back.
		assertEquals("big.jpg", results.get(0).get("fileName"));
		try (InputStream in = new URL(SERVER.url() + "files/" + results.get(0).get("id")).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void answersAreReadByTheirStatus() {
		// A status 200 answer yields an id key even when the answer carries no id.
		assertEquals("", Uploader.parseUploadResponse("{\"status\":200}", "a.jpg", "/x/a.jpg").get("id"));
		Hashtable<String, String> refused = Uploader.parseUploadResponse("{\"msg\":\"Too big\"}", "a.jpg", "/x/a.jpg");
		assertEquals("Too big", refused.get("msg"));
		assertNull(refused.get("id"));
		// An answer that is not JSON yields an empty table rather than an exception.
		assertTrue(Uploader.parseUploadResponse("<html>Server Error</html>", "a.jpg", "/x/a.jpg").isEmpty());
	}
}
