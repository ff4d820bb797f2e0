/*
 * Runs BitmapDownloaderTask and JHttpUtil against CmsServer under Robolectric. The download helper
 * receives the task's outcome through a main-looper Handler. It polls up to 1000 times at 10 ms,
 * idling the main looper each time so the message gets handled, and returns the first message's
 * what code.
 */
package net.selmetec.android.appcms.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.selmetec.android.appcms.model.Image;
import net.selmetec.android.appcms.stub.CmsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private File files;

	@Before
	public void startServer() throws Exception {
		CmsServer.start();
		files = RuntimeEnvironment.getApplication().getFilesDir();
	}

	private int download(Image... images) throws InterruptedException {
		List<Integer> results = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		};
		// All the images go to one task, which reports one outcome for the whole batch.
		new BitmapDownloaderTask(handler, files).execute(images);
		for (int i = 0; i < 1000 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no message arrives within about ten seconds, get(0) throws and the test fails.
		return results.get(0);
	}

	@Test
	public void imagesAreSavedUnderTheirNameAndAMissingOneFailsTheTask() throws Exception {
		assertEquals(BitmapDownloaderTask.SUCCESS_TASK, download(new Image("news_basic.png", "/312")));
		// The saved file decodes to an 80-pixel-wide bitmap, which shows the stored bytes are the
		// image itself.
		assertEquals(80, BitmapFactory.decodeStream(new FileInputStream(new File(files, "news_basic.png"))).getWidth());
		// One missing image fails the whole task, and no file is left under its name.
		assertEquals(BitmapDownloaderTask.FAILURE_TASK, download(new Image("shop_bg.png", "/312"), new Image("none.png", "/312")));
		assertFalse(new File(files, "none.png").exists());
	}

	@Test
	public void aNameThatLeavesTheFilesFolderIsRefused() throws Exception {
		// A name with ../ would land beside the files folder. The task refuses it and writes
		// nothing there.
		assertEquals(BitmapDownloaderTask.FAILURE_TASK, download(new Image("../news_bg.png", "/312")));
		assertFalse(new File(files.getParentFile(), "news_bg.png").exists());
	}

	@Test
	public void aPostAnsweredWithAnErrorStatusThrows() throws Exception {
		// doPost returns the body as sent, here URL-encoded, so it starts with %7B, the encoded
		// '{'. An error status makes doPost throw instead.
		assertTrue(JHttpUtil.doPost("http://agency.service.example/api/getAgencyInfo/312/u1", null).startsWith("%7B"));
		try {
			JHttpUtil.doPost("http://agency.service.example/api/getAgencyInfo/999/u1", null);
			fail();
		} catch (Exception expected) {
		}
	}
}
