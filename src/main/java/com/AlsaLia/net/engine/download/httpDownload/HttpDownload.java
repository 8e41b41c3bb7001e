/*
 * Downloads one file over HTTP into a local data file, optionally split into byte-range blocks
 * that each get their own thread, and keeps progress in a sidecar ".cfg" JSON file so a stopped
 * task can resume. downLoadFile builds the block list (from the config on resume, or by splitting
 * a known total size), opens the shared random-access file and starts one BlockDownloadThread per
 * block. When no size is known, a single thread requests the whole file, learns the size through
 * FileSizeCallback, splits the blocks and starts the remaining threads itself. Each block is a
 * long[4] of start offset, inclusive end offset, state and bytes done; state 2 means finished and
 * 1 marks a whole-file takeover block. All threads share blockList, downloadInfo and the data
 * file; when a server ignores ranges or the finished flags disagree with the file length,
 * switchToSingleBlock lets one thread take over the whole file while the rest stop.
 */
package com.AlsaLia.net.engine.download.httpDownload;

import android.text.TextUtils;

import com.AlsaLia.net.engine.CallBackInterface;
import com.AlsaLia.net.engine.DownloadListener;
import com.AlsaLia.net.engine.Engine;
import com.AlsaLia.net.engine.EngineConstants;
import com.AlsaLia.net.engine.EngineUtil;
import com.AlsaLia.net.engine.FileUtil;
import com.AlsaLia.net.engine.HttpHelper;
import com.AlsaLia.net.engine.LogUtil;
import com.AlsaLia.net.engine.download.DownloadInfo;
import com.AlsaLia.net.engine.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDownload extends DownloadTask {
    /**
     * Threads of the current attempt; their positions match block indexes because threads are
     * added in block order, which switchToSingleBlock relies on when it stops every thread but
     * one.
     */
    private ArrayList<BlockDownloadThread> blockThreads;
    private String logTag = null;
    /**
     * -1 while no thread has taken over the whole file; otherwise the block index of the one
     * thread that did.
     */
    private int singleBlockIndex = -1;

    /**
     * The destination string is joined to the file name with no separator added, and the config
     * path is the data path plus ".cfg".
     */
    public HttpDownload(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        logTag = "[" + downloadInfo.mFileName + "]";
        blockList = new ArrayList<long[]>();
        dataFile = new File(downloadInfo.mDestination + downloadInfo.mFileName);
        cfgFile = new File(downloadInfo.mDestination + downloadInfo.mFileName + ".cfg");
    }

    @Override
    public void downLoadFile() {
        try {
            LogUtil.debug(EngineConstants.LogTag, "start downLoadFile :" + downloadInfo.mFileName + " url:" + downloadInfo.mUrl);
            // Clears any earlier takeover so one thread of this attempt may switch to single-block
            // mode again.
            switchToSingleBlock(-1);
            prepareBlocks();

            // A new task records its start time; a resumed one adds the paused span to
            // mStopmillis, e.g. stopped at 10000 and resumed at 13000 adds 3000.
            if (downloadInfo.mIsNewTask) {
                downloadInfo.mStopTime = 0;
                downloadInfo.mStartTime = System.currentTimeMillis();
                downloadInfo.mIsNewTask = false;
            } else if (downloadInfo.mStopTime != 0) {
                long tempTime = System.currentTimeMillis();
                // The span is added only if the clock moved forward, so a clock set back never
                // lowers the total.
                if (tempTime > downloadInfo.mStopTime) {
                    downloadInfo.mStopmillis += (tempTime - downloadInfo.mStopTime);
                }
                downloadInfo.mStopTime = 0;
                LogUtil.debug(EngineConstants.LogTag, "downloadInfo.mStopmillis:" + downloadInfo.mStopmillis);
            }

            // The list is emptied rather than replaced so positions restart at 0 and line up with
            // this attempt's blocks.
            if (blockThreads != null) {
                blockThreads.clear();
            } else {
                blockThreads = new ArrayList<BlockDownloadThread>();
            }

            try {
                radomDataFile = new FileUtil.RandomDataFile(dataFile.getAbsolutePath(), 0);
            } catch (Exception e) {
                e.printStackTrace();
                // Keeps the original extension, so "a.mp4" becomes "file" + current millis +
                // ".mp4"; a name with no dot gets no extension.
                int dot = downloadInfo.mFileName.lastIndexOf(".");
                String newName = "file" + System.currentTimeMillis()
                        + (dot < 0 ? "" : downloadInfo.mFileName.substring(dot)); // modify  the  name
                LogUtil.error(EngineConstants.LogTag, "the file name is illegal,modify it:" + downloadInfo.mFileName + " to:" + newName);
                downloadInfo.mFileName = newName;
                dataFile = new File(downloadInfo.mDestination + downloadInfo.mFileName);
                cfgFile = new File(downloadInfo.mDestination + downloadInfo.mFileName + ".cfg");
                // A second failure here is not caught locally; it reaches the outer catch and no
                // thread is started.
                radomDataFile = new FileUtil.RandomDataFile(dataFile.getAbsolutePath(), 0);
            }

            int blockCount = blockList.size();
            BlockDownloadThread downloadThread = null;
            long[] blockinfo = null;
            // No blocks means the total size is unknown, so one thread fetches the whole file
            // without a range and splits the blocks once the size arrives through its callback.
            if (blockCount == 0) {
                downloadThread = new BlockDownloadThread(radomDataFile, 0, downloadInfo.mUrl, true);
                blockThreads.add(downloadThread);
                downloadThread.start();

            } else if (blockCount == 1) {
                downloadThread = new BlockDownloadThread(radomDataFile, 0, downloadInfo.mUrl, false);
                blockThreads.add(downloadThread);
                downloadThread.start();

            } else {
                // All threads share the one open file and write at their own offsets.
                for (int i = 0; i < blockCount; i++) {
                    downloadThread = new BlockDownloadThread(radomDataFile, i, downloadInfo.mUrl, false);
                    blockThreads.add(downloadThread);
                    downloadThread.start();
                    blockinfo = blockList.get(i);
                    LogUtil.debug(EngineConstants.LogTag, "start download block index:" + i + "start" + blockinfo[0] + "end:" + blockinfo[1] + "satte:" + blockinfo[2] + "download:" + blockinfo[3]);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, "unExcept downLoadFile error:" + e.toString());
        }
    }

    /**
     * Leaves blockList empty only when the total size is still unknown, which tells downLoadFile
     * to start a size-probing thread.
     */
    private void prepareBlocks() {
        try {
            if (blockList != null) {
                blockList.clear();
            } else {
                blockList = new ArrayList<long[]>();
            }
            if (downloadInfo.mIsNewTask) {
                if (dataFile.exists()) {
                    LogUtil.debug(EngineConstants.LogTag, "modifyFileName:" + downloadInfo.mFileName);
                    dataFile = new File(downloadInfo.mDestination + downloadInfo.mFileName);
                    cfgFile = new File(downloadInfo.mDestination + downloadInfo.mFileName + ".cfg");
                }

            } else if (dataFile.exists()) {  // break-point
                if (!loadConfig()) {
                    LogUtil.error(EngineConstants.LogTag, "the cfg file is not exist,download as new task.");
                    resetToNewTask();
                }
            } else {
                LogUtil.error(EngineConstants.LogTag, "the data file is not exist,download as new task.");
                resetToNewTask();
            }

            // Passing true gives the size-based split of one to three blocks, not a single block.
            if (blockList.size() == 0 && downloadInfo.mTotalBytes > 0) {
                calculateBlockNum(downloadInfo.mTotalBytes, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, "unExcept splitBlock error:" + e.toString());
        }
    }

    //downlod as newTask
    private void resetToNewTask() {
        blockList.clear();
        downloadInfo.mIsNewTask = true;
        downloadInfo.mPercentage = 0.0;
        downloadInfo.mCurrentBytes = 0L;
    }

    /**
     * Synchronized so only the first caller with a non-negative index wins; a false result tells a
     * caller that another thread already owns the whole file and that it should stop itself.
     */
    private synchronized boolean switchToSingleBlock(int blockIndex) {
        if (blockIndex < 0) {
            singleBlockIndex = blockIndex;
            return true;
        } else if (singleBlockIndex < 0) {
            // stop the other threads and continue with one block covering the whole file
            singleBlockIndex = blockIndex;
            int threadCount = blockThreads.size();
            for (int i = 0; i < threadCount; i++) {
                if (i != blockIndex) {
                    blockThreads.get(i).stopDownload();
                }
            }

            if (this.blockList != null) {
                this.blockList.clear();
            } else {
                this.blockList = new ArrayList<long[]>();
            }
            // For a total of 1000 bytes this single block is {0, 999, 1, 0}: the whole file, state
            // 1, nothing done.
            this.blockList.add(new long[]{0, downloadInfo.mTotalBytes - 1, 1, 0});
            return true;
        }
        return false;
    }

    /**
     * Returns false when the config is missing, unreadable, lacks any key, or has blockNum of 0 or
     * less; on success blockList holds one entry and mp2spAddresses one URL per listed block.
     */
    private boolean loadConfig() {
        boolean loaded = true;
        if (cfgFile.exists()) {
            try {
                String content = FileUtil.readFile(cfgFile);
                JSONObject jsonObject = new JSONObject(content);
                int size = jsonObject.getInt("blockNum");
                if (size <= 0) throw new Exception("analyseCFG blockNum<=0");
                is1000chiRes = jsonObject.getBoolean("is1000chiRes");
                isMp2spRes = jsonObject.getBoolean("isMp2spRes");
                mp2spAddresses = new String[size];
                JSONArray array = jsonObject.getJSONArray("blockInfo");
                if (blockList != null) {
                    blockList.clear();
                } else {
                    blockList = new ArrayList<long[]>();
                }
                // Reads exactly blockNum entries, so a blockInfo array shorter than blockNum
                // throws and the load fails.
                for (int i = 0; i < size; i++) {
                    JSONObject blockJson = array.getJSONObject(i);
                    mp2spAddresses[i] = blockJson.getString("url");
                    long[] block = new long[4];
                    block[0] = blockJson.getLong("blockStart");
                    block[1] = blockJson.getLong("blockEnd");
                    block[2] = blockJson.getLong("blockState");
                    block[3] = blockJson.getLong("blockCurrentBytes");
                    blockList.add(block);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loaded = false;
                LogUtil.error(EngineConstants.LogTag, "analyseCFG error:" + e.toString());
            }
        } else {
            loaded = false;
        }

        return loaded;
    }

    /**
     * Returns the block count; with isBrokenpointResume false the file is always one block and 1
     * is returned.
     */
    public int calculateBlockNum(long nSize, boolean isBrokenpointResume) {
        LogUtil.debug(EngineConstants.LogTag, "calculateBlockNum totalSize:" + nSize);
        if (this.blockList != null) {
            this.blockList.clear();
        } else {
            this.blockList = new ArrayList<long[]>();
        }
        int nCount = 1;
        if (!isBrokenpointResume) {
            this.blockList.add(new long[]{0, nSize - 1, 0, 0});

        } else {

            // Sizes up to exactly 1 MiB give one block, above 5 MiB three, and anything between
            // two.
            if (nSize <= 1024 * 1024) {
                nCount = 1;
            } else if (nSize > 1024 * 1024 * 5) {
                nCount = 3;
            } else {
                nCount = 2;
            }

            if (nCount > 1) {
                // For 10,000,000 bytes in three blocks the size is 3,333,333, giving [0, 3333332]
                // and [3333333, 6666665]; the last block, [6666666, 9999999], takes the 1-byte
                // remainder.
                long nBlockSize = nSize / nCount;
                for (int i = 0; i < nCount - 1; i++) {
                    this.blockList.add(new long[]{i * nBlockSize, (i + 1) * nBlockSize - 1, 0, 0});

                }
                this.blockList.add(new long[]{(nCount - 1) * nBlockSize, nSize - 1, 0, 0});

            } else {
                this.blockList.add(new long[]{0, nSize - 1, 0, 0});

            }
            LogUtil.debug(EngineConstants.LogTag, "After calculateBlockNum, the block number is:" + nCount);

        }
        return nCount;
    }

    @Override
    public void stopTask() {
        try {
            LogUtil.debug(EngineConstants.LogTag, "Stop task:" + downloadInfo.mName + ",id:" + downloadInfo.objectId);
            isTaskStop = true;
            // Only the first stop is timed, so repeated stops do not move the pause start used
            // when the task resumes.
            if (downloadInfo.mStopTime == 0) {
                downloadInfo.mStopTime = System.currentTimeMillis();
            }
            try {
                if (radomDataFile != null) {
                    radomDataFile.close();
                    radomDataFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (blockThreads != null && blockThreads.size() > 0) {
                int blockNum = blockThreads.size();
                for (int i = 0; i < blockNum; i++) {
                    blockThreads.get(i).stopDownload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, "unExcept error when stopTask e:" + e.toString());
        }
    }

    /* wether all block is downloadfinished */
    public boolean isAllBlockFinsh() {

        int blockNum = 0;
        // A null or empty list counts as finished, since the loop then never finds an unfinished
        // block.
        if (blockList != null && (blockNum = blockList.size()) > 0) {
            for (int i = 0; i < blockNum; i++) {
                if (blockList.get(i)[2] != 2) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Sum of the done counts of all blocks, used to cap the overall byte counter.
     */
    public long getAllBlockDownloadSize() {
        long downSize = 0;
        int blockNum = 0;
        if (blockList != null && (blockNum = blockList.size()) > 0) {
            for (int i = 0; i < blockNum; i++) {
                downSize += blockList.get(i)[3];
            }
        }
        return downSize;
    }

    /**
     * One thread per block; it owns blockInfo, which is the same array stored in blockList, so its
     * updates show in the shared list.
     */
    public class BlockDownloadThread extends Thread implements CallBackInterface {
        private int index;
        private String url;
        private long[] blockInfo = null;
        private FileUtil.RandomDataFile randomFile = null;
        private boolean stopped;
        /**
         * True for the size-probing thread: it sends no Range header and receives the size and
         * redirects through the callbacks.
         */
        private boolean needCalculateBlock = false;

        public BlockDownloadThread(FileUtil.RandomDataFile randomFile, int blockIndex, String url, boolean needCalculateBlock) {
            stopped = false;
            index = blockIndex;
            this.url = url;
            this.needCalculateBlock = needCalculateBlock;
            this.randomFile = randomFile;
            // For ranged threads the block check runs here on the caller's thread, so a block
            // already finished may stop this thread or even finish or restart the task before
            // start is called.
            if (!needCalculateBlock) {
                try {
                    initBlockInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            if (!stopped) {
                DefaultHttpClient httpClient = null;
                InputStream inputStream = null;
                try {
                    HttpEntity httpEntity = null;

                    LogUtil.debug(EngineConstants.LogTag, "start downLoadblock :" + index + " mFileName:" + downloadInfo.mFileName);
                    // useSSL picks a client from HttpHelper instead of a plain DefaultHttpClient.
                    if (!downloadInfo.useSSL) {
                        httpClient = new DefaultHttpClient();
                    } else {
                        httpClient = HttpHelper.createSslClient();
                    }
                    HttpGet httpGet;
                    try {
                        // Spaces are escaped first. If HttpGet still rejects the URL, it is
                        // rebuilt from scheme, host, port and the path with each segment
                        // URL-encoded, so any query string is dropped.
                        httpGet = new HttpGet(url.replace(" ", "%20"));
                    } catch (Exception e) {
                        URL parsedUrl = new URL(url);
                        String scheme = parsedUrl.getProtocol();
                        String host = parsedUrl.getHost();
                        int port = parsedUrl.getPort();
                        String urlPath = parsedUrl.getPath();
                        httpGet = new HttpGet(scheme + "://" + host + (port == -1 ? "" : ":" + port) + URLEncoder.encode(urlPath).replace("%2F", "/").replace("+", "%20"));
                        e.printStackTrace();
                        LogUtil.error(EngineConstants.LogTag, "BlockDownloadThread HttpGet url is　illegal ,modify the url to" + url + ",e:" + e.toString());
                    }

                    // The request resumes where the block left off, e.g. block [3333333, 6666665]
                    // with 1000 bytes done asks for bytes=3334333-6666665.
                    long rangeStart = 0;
                    if (!needCalculateBlock) {
                        try {
                            rangeStart = blockInfo[0] + blockInfo[3];
                        } catch (Exception e) {
                            e.printStackTrace();
                            needCalculateBlock = true;
                            LogUtil.error(EngineConstants.LogTag, "Error,When set range in block downloading process ,may be blockInfo is null:" + e.toString());
                        }
                    }
                    if (needCalculateBlock) {
                        // Only the unranged request passes this thread as the callback, so only it
                        // can report the file size or a redirect.
                        httpEntity = HttpHelper.requestEntity(httpClient, httpGet, this);
                        inputStream = HttpHelper.entityToStream(httpEntity);
                    } else {
                        httpGet.setHeader("RANGE", "bytes=" + rangeStart + "-" + blockInfo[1]);
                        httpEntity = HttpHelper.requestEntity(httpClient, httpGet, null);
                        inputStream = HttpHelper.entityToStream(httpEntity);
                    }

                    // A response longer than the bytes this block still wants means the range was
                    // ignored and the full file is coming, e.g. 10,000,000 bytes against the
                    // 3,332,333 asked for above.
                    if (!stopped && httpEntity != null && httpEntity.getContentLength() > ((blockInfo[1] - rangeStart) + 1)) {
                        LogUtil.error(EngineConstants.LogTag, "the server not support breakpoint,fileName:" + downloadInfo.mFileName + " currentByte:" + downloadInfo.mCurrentBytes + " download size:" + blockInfo[3] + "contentLength:" + httpEntity.getContentLength());
                        needCalculateBlock = false;
                        blockInfo[0] = 0;
                        blockInfo[3] = 0;
                        blockInfo[1] = downloadInfo.mTotalBytes - 1;
                        // If another thread already took over the file, this one stops and
                        // returns; the finally that closes the stream is not reached from here.
                        if (!switchToSingleBlock(index)) {
                            stopDownload();
                            return;
                        } else {
                            // The winner carries on as block 0, the new whole-file entry, since
                            // the stream already starts at byte 0.
                            index = 0;
                            blockInfo = blockList.get(0);
                        }

                    }

                    if (!stopped && inputStream != null) {
                        LogUtil.debug(EngineConstants.LogTag, "begin download blockIndex:" + index + "fileName:" + downloadInfo.mFileName + " currentByte:" + downloadInfo.mCurrentBytes + " block start:" + blockInfo[0] + ",end:" + blockInfo[1] + ",download:" + blockInfo[3]);
                        try {
                            // The probing thread keeps block 0 on the stream it already holds and
                            // starts threads for blocks 1 and up, which request downloadInfo.mUrl
                            // and so follow any redirect it recorded.
                            if (needCalculateBlock && blockList.size() > 1) {
                                int num = blockList.size();
                                for (int i = 1; i < num; i++) {
                                    BlockDownloadThread downloadThread = new BlockDownloadThread(randomFile, i, downloadInfo.mUrl, false);
                                    blockThreads.add(downloadThread);
                                    downloadThread.start();
                                }
                            }

                            int byteRead = 0;
                            final int BUFFER_SIZE = 5 * 1024;
                            byte buff[] = new byte[BUFFER_SIZE];
                            LogUtil.debug(EngineConstants.LogTag, "begin to start blockIndex:" + index + "filename:" + downloadInfo.mFileName + " download complete blockInfo[3]：" + blockInfo[3]);
                            // Ends at end of stream or once stopped; a stop is noticed only after
                            // the current read returns.
                            while ((byteRead = inputStream.read(buff, 0, BUFFER_SIZE)) > 0 && !stopped) {
                                // Each write goes to start plus done, so blocks land at their own
                                // places in the shared file.
                                int written = randomFile.write(buff, 0, byteRead, blockInfo[0] + blockInfo[3]);
                                if (written == -1) {
                                    LogUtil.error(EngineConstants.LogTag, logTag + " Failed to write into local file,maybe some issues from storage device.");
                                    // A failed write is reported through the IOException branch
                                    // below, with error code 1.
                                    throw new IOException();
                                }
                                downloadInfo.downloadedInGap += written;
                                blockInfo[3] += written;

                                long allBlockDown = getAllBlockDownloadSize();
                                // The overall counter grows only while it does not exceed the sum
                                // of the block counts, which include this write, so a total
                                // already ahead of the blocks is not pushed further.
                                if (downloadInfo.mCurrentBytes <= allBlockDown) {
                                    downloadInfo.mCurrentBytes += written;
                                }

                                blockList.set(index, blockInfo);
                            }

                            if (!stopped) {
                                // Reaching the block length marks it finished and trims the count
                                // to the exact length.
                                if (blockInfo[3] >= (blockInfo[1] - blockInfo[0] + 1)) {
                                    blockInfo[2] = 2;
                                    blockInfo[3] = blockInfo[1] - blockInfo[0] + 1;
                                }

                            }

                            HttpHelper.closeEntity(httpEntity);

                        } catch (SocketTimeoutException e) {
                            LogUtil.error(EngineConstants.LogTag, logTag + "SocketTimeoutException in HttpDownlod process," + e.toString());
                            if (!stopped) {
                                for (DownloadListener listener : downloadInfo.listeners) {
                                    if (listener != null) {
                                        listener.onError(downloadInfo);
                                    }
                                }
                                notifyDownloadError(downloadInfo, 0);
                                return;
                            } else {
                                e.printStackTrace();
                            }

                        } catch (SocketException e) {
                            LogUtil.error(EngineConstants.LogTag, logTag + "SocketException in HttpDownlod process," + e.toString());
                            LogUtil.error(EngineConstants.LogTag, "stopBlockDownload state is," + stopped);
                            if (!stopped) {
                                for (DownloadListener listener : downloadInfo.listeners) {
                                    if (listener != null) {
                                        listener.onError(downloadInfo);
                                    }
                                }
                                notifyDownloadError(downloadInfo, 0);
                                return;
                            } else {
                                e.printStackTrace();
                            }

                        } catch (IOException e) {
                            LogUtil.error(EngineConstants.LogTag, logTag + "IOException in HttpDownlod process," + e.toString());
                            if (!stopped) {
                                for (DownloadListener listener : downloadInfo.listeners) {
                                    if (listener != null) {
                                        listener.onError(downloadInfo);
                                    }
                                }
                                notifyDownloadError(downloadInfo, 1);
                                return;
                            } else {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            LogUtil.error(EngineConstants.LogTag, logTag + "Exception in HttpDownlod process," + e.toString());
                            if (!stopped) {
                                for (DownloadListener listener : downloadInfo.listeners) {
                                    if (listener != null) {
                                        listener.onError(downloadInfo);
                                    }
                                }
                                notifyDownloadError(downloadInfo, -1);
                                return;
                            } else {
                                e.printStackTrace();
                            }


                        } finally {
                            // Runs on every exit from the read, returns included, closing the
                            // stream and shutting down the client's connections.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                    LogUtil.error(EngineConstants.LogTag, logTag + "Exception in Closing inputstream from server," + e.toString());
                                    e.printStackTrace();
                                }

                            }
                            if (httpClient != null) {
                                try {
                                    httpClient.getConnectionManager().shutdown();
                                } catch (Exception e) {
                                    LogUtil.error(EngineConstants.LogTag, "Exception when close httpClient,e:" + e.toString());
                                    e.printStackTrace();
                                }

                            }
                        }

                    } else {
                        // No stream from the server is reported like a socket failure, with code
                        // 0.
                        LogUtil.error(EngineConstants.LogTag, logTag + "HttpDownload failed!can't get the inputStream from the Server:" + downloadInfo.mUrl);
                        if (!stopped) {
                            for (DownloadListener listener : downloadInfo.listeners) {
                                if (listener != null) {
                                    listener.onError(downloadInfo);
                                }
                            }
                            notifyDownloadError(downloadInfo, 0);
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error(EngineConstants.LogTag, "unExcept BlockDownload error:" + e.toString());
                    if (!stopped) {
                        for (DownloadListener listener : downloadInfo.listeners) {
                            if (listener != null) {
                                listener.onError(downloadInfo);
                            }
                        }
                        notifyDownloadError(downloadInfo, -1);
                        return;
                    }
                }
            }
            // Runs after a normal read; failures returned earlier and never reach it.
            try {
                if (!stopped) {
                    if (blockInfo != null) {
                        // A takeover block that did not finish is stored as an ordinary unfinished
                        // block with state 0.
                        if (blockInfo[2] == 1) {
                            blockInfo[2] = 0;
                        }
                        LogUtil.debug(EngineConstants.LogTag, "after downLoadblock :" + index + " mFileName:" + downloadInfo.mFileName + " blockInfo[3]:" + blockInfo[3]);
                        blockList.set(index, blockInfo);
                    }

                    boolean allFinish = isAllBlockFinsh();
                    // The file counts as done when every block is flagged finished; its length alone
                    // is no sign, as the last block's writes extend it while others still run. If all
                    // flags are set but the file is short, the flags are not trusted: the data file
                    // is deleted and the task starts again.
                    if (allFinish) {
                        LogUtil.debug(EngineConstants.LogTag, logTag + " Finish to download File,path:" + dataFile.getAbsolutePath());
                        if (dataFile.length() >= downloadInfo.mTotalBytes) {
                            LogUtil.debug(EngineConstants.LogTag, "downloadFinish fileName：" + downloadInfo.mFileName + " blockIndex:" + index);
                            downloadFinish(downloadInfo);
                            return;
                        } else {
                            LogUtil.error(EngineConstants.LogTag, "download complete,length is lower than TotalBytes,fileName:" + downloadInfo.mFileName + " length:" + dataFile.length() + " mTotalBytes:" + downloadInfo.mTotalBytes);
                            // If another thread already owns the file, this one stops instead of
                            // restarting the task.
                            if (!switchToSingleBlock(index)) {
                                stopDownload();
                                return;
                            }
                            FileUtil.deleteFile(dataFile.getAbsolutePath());
                            blockList.clear();
                            blockList.add(new long[]{0, downloadInfo.mTotalBytes - 1, 0, 0});
                            writeCfgFile();
                            // Marked stopped before the restart so the save below and any later
                            // stopDownload do not write this thread's stale block over the new
                            // config.
                            stopped = true;
                            // The task is no longer new and the data file is gone, so
                            // prepareBlocks treats it as a new task and splits blocks again from
                            // the total size.
                            downLoadFile();
                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "after block download check is complete error:" + e.toString());
            }
            // Reached when this thread ends without finishing the task; its block progress is
            // written to the config for a later resume.
            try {
                if (!stopped) {
                    if (blockInfo != null) {
                        blockList.set(index, blockInfo);
                        writeCfgFile();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "unExcept stopDownload error:" + e.toString());
            }
        }

        /**
         * Called from the constructor and the size callback. A block whose count covers its
         * length, or whose state is 2, is normalized to state 2 with the exact count. If every
         * block is flagged finished and the file is complete, the task finishes. If all blocks are
         * flagged but the file is short, the task restarts from an empty file. Either way this
         * thread is stopped, so its run does nothing.
         */
        private void initBlockInfo() {
            // Takes the list's own array, so the updates below also change blockList.
            blockInfo = blockList.get(index);
            boolean isBlockFinsh = false;
            if (blockInfo[3] >= (blockInfo[1] - blockInfo[0] + 1) || blockInfo[2] == 2) {
                LogUtil.debug(EngineConstants.LogTag, "initBlockInfo blockIndex:" + index + " is finished");
                isBlockFinsh = true;
            }

            if (isBlockFinsh) {
                if (blockInfo[3] != (blockInfo[1] - blockInfo[0] + 1) || blockInfo[2] != 2) {
                    blockInfo[2] = 2;
                    blockInfo[3] = blockInfo[1] - blockInfo[0] + 1;
                    blockList.set(index, blockInfo);
                }
                boolean allFinish = isAllBlockFinsh();
                if (allFinish) {
                    if (dataFile.length() < downloadInfo.mTotalBytes) {
                        LogUtil.error(EngineConstants.LogTag, "initBlockInfo,length is lower than TotalBytes,fileName:" + downloadInfo.mFileName);
                        if (!switchToSingleBlock(index)) {
                            stopDownload();
                            return;
                        }
                        FileUtil.deleteFile(dataFile.getAbsolutePath());
                        blockList.clear();
                        blockList.add(new long[]{0, downloadInfo.mTotalBytes - 1, 0, 0});
                        writeCfgFile();
                        // Marked stopped first so the stopDownload call that follows does not save
                        // the stale block over the new config.
                        stopped = true;
                        downLoadFile();

                    } else {
                        LogUtil.debug(EngineConstants.LogTag, "initBlockInfo downloadFinish fileName：" + downloadInfo.mFileName + " blockIndex:" + index);
                        downloadFinish(downloadInfo);

                        if (!allFinish) {
                            int num = blockList.size();
                            for (int i = 0; i < num; i++) {
                                blockList.get(i)[2] = 2;
                            }
                        }

                    }

                }
                stopDownload();
            }

        }

        @Override
        public void FileSizeCallback(long fileSize, boolean isBrokenpointResume) {
            // The p2sp lookup runs only when enabled, when the resource is not already from p2sp,
            // and when the URL is outside the filter.
            if (EngineConstants.p2spEnabled && !isMp2spRes && !EngineUtil.checkInFilter(downloadInfo.mUrl)) {
                LogUtil.debug(EngineConstants.LogTag, "target url is not in Filter,prepare to request p2sp url.");

                try {
                    mp2spAddresses = EngineUtil.getFastUrl(downloadInfo.mUrl, 5000);
                    LogUtil.debug(EngineConstants.LogTag, "p2sp getFastUrl:" + mp2spAddresses[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error(EngineConstants.LogTag, "getFastUrl error:" + e.toString());
                }

                // Needs at least two addresses with a non-empty first one; otherwise the download
                // carries on from the original URL.
                if (!isMp2spRes && mp2spAddresses != null && mp2spAddresses.length >= 2 && !TextUtils.isEmpty(mp2spAddresses[0])) {
                    LogUtil.debug(EngineConstants.LogTag, "use  p2sp address to download all tasks");
                    if (!switchToSingleBlock(index)) {
                        stopDownload();
                        return;
                    }

                    try {
                        LogUtil.debug(EngineConstants.LogTag, "begin to redownload, use  p2sp url:" + downloadInfo.mUrl);
                        // The task restarts as new with size 0 and empty blocks, so downLoadFile
                        // starts a fresh probing thread on the first p2sp address; isMp2spRes
                        // keeps the lookup from running again.
                        isMp2spRes = true;
                        downloadInfo.mUrl = mp2spAddresses[0];
                        downloadInfo.mIsNewTask = true;
                        downloadInfo.mTotalBytes = 0;
                        blockList.clear();
                        stopDownload();
                        dataFile.delete();
                        cfgFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.debug(EngineConstants.LogTag, "unExcept error when FileSizeCallback e:" + e.toString());
                    }

                    downLoadFile();
                    return;
                }
            }

            // A size of 0 or less leaves the block list untouched.
            if (fileSize > 0) {
                downloadInfo.mTotalBytes = fileSize;
                Engine.getInstance().appApiInterface.notifyDownloadInfo(downloadInfo);
                for (DownloadListener listener : downloadInfo.listeners) {
                    if (listener != null) {
                        listener.notifyDownloadInfo(downloadInfo);
                    }
                }

                    // After the split, this thread's index 0 is bound to the first block and the
                    // config is saved, so a stop from here on can resume.
                    calculateBlockNum(fileSize, isBrokenpointResume);
                    initBlockInfo();

                    if (blockInfo != null) {
                        blockList.set(index, blockInfo);
                        writeCfgFile();
                    }
            }
        }

        @Override
        public void RedirectUrlCallback(String redirectUrl) {
            downloadInfo.mUrl = redirectUrl;
            if (EngineUtil.getFileName(redirectUrl).lastIndexOf(".") != -1) {
                downloadInfo.mRedirectFileName = EngineUtil.getFileName(redirectUrl);
                LogUtil.error(EngineConstants.LogTag, "downloadInfo.mRedirectFileName has Extension name" + downloadInfo.mRedirectFileName);
            } else {
                downloadInfo.mRedirectFileName = downloadInfo.mFileName;
            }

            LogUtil.error(EngineConstants.LogTag, "fileName:" + downloadInfo.mFileName + " get redirectUrl:" + redirectUrl + ",prepare to set the redirectFileName" + downloadInfo.mRedirectFileName);
        }

        /**
         * Only the first call acts: it sets the flag and saves this block to the config. The
         * stream is not closed here; the read loop ends after its current read.
         */
        public void stopDownload() {
            try {
                if (!stopped) {
                    stopped = true;
                    if (blockInfo != null) {
                        blockList.set(index, blockInfo);
                        writeCfgFile();
                        LogUtil.debug(EngineConstants.LogTag, "stopDownload index:" + index + " block start:" + blockInfo[0] + ",end:" + blockInfo[1] + ",download:" + blockInfo[3] + ",current:" + downloadInfo.mCurrentBytes);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "unExcept stopDownload error:" + e.toString());
            }
        }

    }

}
