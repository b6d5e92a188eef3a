/*
 * Downloads one URL on a background thread into a ".download" temp file in the save directory,
 * then renames it to the final name once the transfer ends with no error and no interrupt.
 * download() checks connectivity, reads the content length and rejects short bodies, already
 * complete files and low storage. If a partial temp file exists, it re-requests the URL with an
 * HTTP Range header. copy() then streams the body into a ProgressReportingRandomAccessFile whose
 * writes publish progress, which onProgressUpdate turns into speed and percent for the listener.
 * pause() and delete() set the shared interrupt flag that stops the copy loop and skips the
 * rename.
 */
package com.lt.pms.yl.service;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;

import com.lt.pms.yl.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class SingleDownloadTask extends AsyncTask<Void, Integer, Long> {
    private static final String TAG = SingleDownloadTask.class.getSimpleName();
    private static final String TEMP_SUFFIX = ".download";
    private static final int BUFFER_SIZE = 8192;
    private String mUrl;
    private File mFile;
    private File mTempFile;// 临时下载文件
    private String mSavedPath;
    private long mDownloadSize;
    private long mTotalSize;
    private long mDownloadPercent;
    private long mPreviousFileSize;// 上次的文件大小
    private long mStartTime;
    private Context mContext;
    private DownloadTaskListener mListener;
    private AndroidHttpClient mHttpClient;
    private long mDownloadSpeed;
    /**
     * Volatile because pause() or delete() set it on the caller's thread while the background copy
     * loop reads it between buffers.
     */
    private volatile boolean mInterrupt = false;
    /**
     * Holds whatever download() threw; onPostExecute reads it and passes it to errorDownload, and
     * null means nothing was thrown.
     */
    private Throwable mError = null;
    int i = 0;

    public SingleDownloadTask(Context context, String url, String savedPath, DownloadTaskListener l) {
        mContext = context;
        mUrl = url;
        mListener = l;
        mSavedPath = savedPath;
        try {
            URL u = new URL(url);
            String name = new File(u.getFile()).getName();
            mFile = new File(savedPath, name);
            mTempFile = new File(savedPath, name + TEMP_SUFFIX);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isFileExist() {
        return mFile.exists();
    }

    public boolean isTempFileExist() {
        return mTempFile.exists();
    }

    public long getTempFileSize() {
        return mTempFile.length();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, giving the start point for the speed in
        // onProgressUpdate.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected Long doInBackground(Void... params) {
        // Stays -1 whenever download() throws, which onPostExecute treats as failure.
        long result = -1;
        try {
            try {
                result = download();
            } catch (NetworkErrorException e) {
                mError = e;
            } catch (DownloadException e) {
                mError = e;
            } catch (Exception e) {
                mError = e;
            }
        } finally {
            // copy() normally closes the client and nulls it already; this covers exits that throw
            // before copy() runs.
            if (mHttpClient != null) {
                mHttpClient.close();
                mHttpClient = null;
            }
            // A paused or failed run keeps the temp file, so the next run can resume from its
            // length.
            if (mError == null && !mInterrupt)
                mTempFile.renameTo(mFile);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        // An interrupt reports an error even when mError is null, so the listener may receive a
        // null Throwable.
        if ((result == -1) || mInterrupt || mError != null) {
            if (mListener != null)
                mListener.errorDownload(this, mError);
        } else {
            if (mListener != null)
                mListener.finishDownload(this);
        }

    }

    /**
     * Like delete(), this only sets the interrupt flag through onCancelled; neither cancels the
     * AsyncTask nor touches files.
     */
    public void pause() {
        onCancelled();
    }

    public void delete() {
        onCancelled();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mInterrupt = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Two values come from the initial publishProgress(0, total) and set the total; one value
        // is the running byte count from ProgressReportingRandomAccessFile.
        if (values.length > 1) {
            mTotalSize = values[1];
        } else {
            mDownloadSize = values[0];
            long totalTime = (System.currentTimeMillis() - mStartTime);
            // Adds bytes already in the temp file before this run, so percent reflects the whole
            // file.
            long downloadedSize = mDownloadSize + mPreviousFileSize;
            // Bytes per millisecond over this run only, excluding the resumed part.
            mDownloadSpeed = mDownloadSize / totalTime;
            // Example: previous 500000, this run 250000, total 1000000 gives 750000*100/1000000 =
            // 75.
            long percent = downloadedSize * 100 / mTotalSize;

            // The listener fires only when the whole-number percent changes, not on every buffer.
            if (mDownloadPercent != percent) {
                mDownloadPercent = percent;
                if (mListener != null)
                    mListener.updateProgress(this);
            }
        }
    }

    private long download() throws NetworkErrorException, IOException, DownloadException {
        RandomAccessFile savedFile = null;

        if (!Utils.isConnected(mContext))
            throw new NetworkErrorException();
        mHttpClient = AndroidHttpClient.newInstance(TAG);
        HttpGet httpGet = new HttpGet(mUrl);
        HttpResponse response = mHttpClient.execute(httpGet);
        // Length of the full file from the first, unranged request; it stays the reference total
        // after a resume.
        mTotalSize = response.getEntity().getContentLength();

        // Bodies under 2048 bytes, including an unknown length of -1, are reported as a bad URL.
        if (mTotalSize < 2048) {
            throw new DownloadException(StatusCode.ERROR_URL);
        } else if (mFile.exists() && mFile.length() == mTotalSize) {
            throw new DownloadException(StatusCode.ERROR_FILE_EXIST);
        } else if (mTempFile.exists() && mTempFile.length() > 0) {
            // 从临时文件末尾前一个字节处续传
            mPreviousFileSize = mTempFile.length() - 1;
            // Example: a 4096-byte temp file gives Range "bytes=4095-", and copy() seeks to 4095,
            // so the last stored byte is written again; the first response is dropped by closing
            // its client and executing the ranged request on a new one.
            httpGet.addHeader("Range", "bytes=" + mPreviousFileSize + "-");
            mHttpClient.close();
            mHttpClient = null;
            mHttpClient = AndroidHttpClient.newInstance(TAG);
            response = mHttpClient.execute(httpGet);
        }
        long storage = StorageUtils.getAvailableStorage();
        // Compares the bytes still missing from the temp file against the space StorageUtils
        // reports.
        if ((mTotalSize - mTempFile.length()) > storage) {
            throw new DownloadException(StatusCode.ERROR_NOMEMORY);
        }
        savedFile = new ProgressReportingRandomAccessFile(mTempFile, "rw");

        // Two-argument form that onProgressUpdate treats as setting the total.
        publishProgress(0, (int) mTotalSize);
        InputStream input = response.getEntity().getContent();
        int count = copy(input, savedFile);
        // After a resume, the check requires previous size plus copied bytes to equal the total;
        // an interrupted run skips this check and returns normally.
        if ((mPreviousFileSize + count != mTotalSize) && mTotalSize != 0 && !mInterrupt) {
            throw new DownloadException(StatusCode.ERROR_DOWNLOAD_INTERRUPT);
        }
        // Bytes copied in this run only, not the whole file size.
        return count;
    }

    /**
     * Writes from offset mPreviousFileSize until end of stream or until mInterrupt is set,
     * returning bytes copied, or -1 for a null stream.
     */
    private int copy(InputStream input, RandomAccessFile out) throws IOException {
        if (input == null || out == null) {
            return -1;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            out.seek(mPreviousFileSize);
            while (!mInterrupt) {
                n = input.read(buffer, 0, BUFFER_SIZE);
                if (n == -1) {
                    break;
                }
                out.write(buffer, 0, n);
                count += n;
            }
        } finally {
            // Nulls the client so doInBackground's finally block does not close it a second time.
            mHttpClient.close();
            mHttpClient = null;
            out.close();
            input.close();
            in.close();
        }
        return count;
    }

    /**
     * Counts bytes written through this instance and publishes the running total after each write,
     * which runs on the background thread.
     */
    private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
        private int progress = 0;

        public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            super.write(buffer, byteOffset, byteCount);
            progress += byteCount;
            publishProgress(progress);// 将进度传到SingleDownloadTask
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public long getDownloadPercent() {
        return mDownloadPercent;
    }

    public long getDownloadSpeed() {
        return mDownloadSpeed;
    }

    /**
     * Includes bytes that were already in the temp file before a resume.
     */
    public long getDownloadSize() {
        return mDownloadSize + mPreviousFileSize;
    }

    public long getDownloadFileSize() {
        return mTotalSize;
    }

    public String getDownloadPath() {
        return mSavedPath;
    }

    public String getDownloadFileName() {
        // Text after the last "/" in the URL, query included.
        return mUrl.substring(mUrl.lastIndexOf("/") + 1);
    }

    public File getDownloadFile() {
        return mFile;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean mAutoInstallApk;

    public void setAutoInstallApk(boolean auto) {
        mAutoInstallApk = auto;
    }

    public boolean isAutoInstallApk() {
        return mAutoInstallApk;
    }

    /**
     * The task calls these from onPostExecute and onProgressUpdate, so they run on the UI thread.
     */
    public interface DownloadTaskListener {
        void errorDownload(SingleDownloadTask task, Throwable error);

        void finishDownload(SingleDownloadTask task);

        void updateProgress(SingleDownloadTask task);
    }

}
