/*
 * Downloads a batch of images into a local directory off the UI thread, skipping files already on
 * disk, then tells a Handler whether every image is now present. Each image is saved under its own
 * name inside the directory and written as PNG at quality 100.
 */
package net.selmetec.android.appcms.http;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.selmetec.android.appcms.model.Image;

public class BitmapDownloaderTask extends AsyncTask<Image, Void, Boolean> {
	/**
	 * The codes 10 and 11 do not overlap ApiProcessThread's codes 0 to 2.
	 */
	public final static int SUCCESS_TASK = 10;
	public final static int FAILURE_TASK = 11;
	
    private final Handler handler;
    private final File directory;

    public BitmapDownloaderTask(Handler handler, File directory) {
        this.handler = handler;
        this.directory = directory;
    }

    @Override
    protected Boolean doInBackground(Image... params) {
    	int successDownloadCnt = 0;
        for (Image image : params) {
        	File file = new File(directory, image.getName());
        	// Names that resolve outside the directory are skipped and not counted, which makes
        	// the whole batch report failure.
        	if (!isInsideDirectory(directory, file)) {
        		continue;
        	}
        	if (!file.exists()) {
        		Bitmap bitmap = JHttpUtil.downloadBitmap(image.getWebPath());
        		if (bitmap != null) {
        			OutputStream out = null; 
                    try { 
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        	throw new IOException("compress failed");
                        }
                        out.flush();
                        successDownloadCnt++;
                    } catch (Exception e){
                    	file.delete();	// a partial file would count as downloaded next time
                    } finally {
                    	try {
                    		out.close();
                    	} catch (Exception e) {}
                    }
        		}
        	} else {
        		successDownloadCnt++;
        	}
        }
        // Returns true only if every image was either already on disk or freshly written; an empty
        // batch also counts as success.
        return params.length == successDownloadCnt;
    }

    private static boolean isInsideDirectory(File dir, File target) {
        try {
            String dirPath = dir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/img2 from matching /data/img. A
            // name like ../x.png canonicalises to /data/x.png, fails the prefix test and is
            // rejected.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Message msg = Message.obtain(handler, result ? SUCCESS_TASK : FAILURE_TASK);
		handler.sendMessage(msg);
    }
}
