/*
 * Base class for one download run. It keeps the data file, the cfg file and per-block progress,
 * and ends the run by reporting success or failure. downLoadFile and stopTask are empty here;
 * notifyDownloadError calls stopTask, so a subclass's override runs at that point.
 * notifyDownloadError and downloadFinish are synchronized and both check isTaskStop, so only the
 * first of them to run notifies the engine, listeners and UI. writeCfgFile saves block progress as
 * JSON to cfgFile. downloadFinish deletes that file and sets mState to 1, which stops later writes
 * from creating it again.
 */
package com.AlsaLia.net.engine.download;

import android.text.TextUtils;

import com.AlsaLia.net.engine.DownloadListener;
import com.AlsaLia.net.engine.Engine;
import com.AlsaLia.net.engine.EngineConstants;
import com.AlsaLia.net.engine.EngineUtil;
import com.AlsaLia.net.engine.FileUtil;
import com.AlsaLia.net.engine.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class  DownloadTask { 
         
    public FileUtil.RandomDataFile radomDataFile;
    public File cfgFile;
    public File dataFile;
    public DownloadInfo downloadInfo;
    public double tempRate = 0;
    /**
     * When this or is1000chiRes is true, downloadFinish returns before posting the MD5; this flag
     * also makes writeCfgFile store mp2spAddresses[1] as each block's url.
     */
    public boolean isMp2spRes = false;
    public boolean is1000chiRes = false;
    /**
     * Must hold at least two entries whenever isMp2spRes is true and writeCfgFile runs.
     */
    public String[] mp2spAddresses = null;
    public ArrayList<long[]> blockList = null; 
    public static final String extensionCfg = ".cfg";
    
    public DownloadTask() {
        
    }

           
    public void downLoadFile(){
        
    }
    
    /**
     * Set once, under the task's monitor, by whichever of notifyDownloadError or downloadFinish
     * runs first; after that, both skip their reporting.
     */
    public boolean isTaskStop = false;
    
    public void stopTask(){
        
    }
    
    public synchronized void notifyDownloadError(DownloadInfo downloadInfo, int errorType){
        try {
            if (!isTaskStop){
                isTaskStop = true;
                // The subclass's stop logic and the engine notification both run before mState
                // becomes 2.
                stopTask();
                Engine.getInstance().notifyEngineTaskFinish();
                downloadInfo.mState = 2;
                // Mapping to UI codes: type 0 gives 0. Type 1 gives 1 if mDestination + mFileName
                // no longer exists, else 2 if getAvailableSpace() is 0 or less, else -1. Any other
                // type gives -1. Example: type 1, file present, no free space gives 2.
                switch (errorType) {
                    case 0:
                        LogUtil.error(EngineConstants.LogTag, "net connection error,notify UI.");
                        Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, 0);
                        break;
                    case 1:
                        File fileCheck = new File(downloadInfo.mDestination + downloadInfo.mFileName);
                        if (!fileCheck.exists()){
                            LogUtil.error(EngineConstants.LogTag, "File has been deleted,notify UI.");
                            Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, 1);
                        }else{
                            if (EngineUtil.getAvailableSpace() <= 0){
                                LogUtil.error(EngineConstants.LogTag, "Disk is full,notify UI.");
                                Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, 2);
                            }else{
                                Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, -1);
                            }
                        }
                        break;
                    default:
                        LogUtil.error(EngineConstants.LogTag, "unknowError,notify UI.");
                        Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, -1);
                        break;
                }
            }
        } catch (Exception e) {
            // isTaskStop is already true here, so a failed UI call is only logged and never
            // retried.
            LogUtil.error(EngineConstants.LogTag, "Exception when notifyDownloadError to UI,e:" + e.toString());
            e.printStackTrace();
        }
    }
    
    public synchronized void downloadFinish(final DownloadInfo downloadInfo){
        try {
            try {
                // Runs before the isTaskStop check, so the cfg file is removed even when an
                // earlier error already stopped the task.
                FileUtil.deleteFile(cfgFile.getAbsolutePath());
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, "downloadFinish delete cfgFile error:" + e1.toString());
            }
            if (!isTaskStop){
                isTaskStop = true;
                Engine.getInstance().notifyEngineTaskFinish();
                try {
                    downloadInfo.mState = 1;
                    downloadInfo.mFinishTime = System.currentTimeMillis();
                    downloadInfo.mPercentage = 1;
                    //统计speed
                    downloadInfo.mAverageRate = 1000.0*((double)downloadInfo.mCurrentBytes/(downloadInfo.mFinishTime - downloadInfo.mStartTime - downloadInfo.mStopmillis));
                    if (downloadInfo.mRedirectFileName != null){
                        // Only the last path part of the redirect name is kept; "a/b/movie.mp4"
                        // becomes "movie.mp4".
                        downloadInfo.mFileName = new File(downloadInfo.mRedirectFileName).getName();
                        File redirectFile = new File(downloadInfo.mDestination + downloadInfo.mFileName);
                        // Canonical paths stop a name from resolving outside mDestination. If that
                        // check or the rename fails, the file gets "file" + current millis + the
                        // old extension, if the name has one.
                        boolean result = isInsideFolder(redirectFile, downloadInfo.mDestination)
                                && dataFile.renameTo(redirectFile);
                        if (!result){
                            int dot = downloadInfo.mFileName.lastIndexOf(".");
                            String newName = "file" + System.currentTimeMillis()
                                    + (dot < 0 ? "" : downloadInfo.mFileName.substring(dot, downloadInfo.mFileName.length()));
                            LogUtil.error(EngineConstants.LogTag, "the redirect name is illegal,modify it:" + downloadInfo.mFileName + " to:" + newName );
                            downloadInfo.mFileName = newName;
                            dataFile.renameTo(new File(downloadInfo.mDestination + downloadInfo.mFileName));
                        }
                    }
                    // Null entries are skipped. An exception from a listener or the UI call lands
                    // in the catch below, which skips the rest of this block but not the QDA and
                    // MD5 steps after it.
                    for (DownloadListener l : downloadInfo.listeners) {
                        if (l != null) {
                            l.onFinish(downloadInfo);
                        }
                    }
                    Engine.getInstance().appApiInterface.notifyDownloadFinish(downloadInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error(EngineConstants.LogTag, "Exception when notifyDownloadFinish to UI,e:" + e.toString());
                }
                // Uses mFileName after any rename above, so the loader opens the file under its
                // final name.
                if (EngineUtil.isQdaTask(downloadInfo.mFileName)){
                    EngineUtil.QDALoader qdaLoader = new EngineUtil.QDALoader(downloadInfo.mDestination + downloadInfo.mFileName,
                            downloadInfo.mImageUrl);
                    Engine.getInstance().appApiInterface.notifyQdaTasksToDownload(qdaLoader.downloadInfoList,
                            qdaLoader.selection);
                }
                if (isMp2spRes || is1000chiRes){
                    return;
                }
                // Path, URL and size are fixed in final locals before the thread starts, so later
                // changes to downloadInfo don't affect the posted hash.
                final String filePath = downloadInfo.mDestination + downloadInfo.mFileName;
                final String resUrl = downloadInfo.mUrl;
                final long size = downloadInfo.mTotalBytes;
                // Hashing runs on its own thread after the synchronized method returns, so reading
                // a large file doesn't hold the task's monitor.
                new Thread(){
                    @Override
                    public void run() {
                        String resMD5 = EngineUtil.MD5Manager.getQCMD5(filePath);
                        boolean result = EngineUtil.postMD5(resUrl, resMD5, size);
                        LogUtil.debug(EngineConstants.LogTag, "p2sp postMD5 result:" + result
                                + " resUrl:" + resUrl);
                    }
                }.start();
            }
        } catch (Exception e) {
            LogUtil.error(EngineConstants.LogTag, "Exception when notifyDownloadFinish ,e:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Appending the separator stops a sibling such as "/sdcard/dl2/x" from matching base
     * "/sdcard/dl". Example: folder "/sdcard/dl/" with name ".." resolves to "/sdcard", which does
     * not match, so the result is false.
     */
    private static boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Each block is long[4]: start, end, state, current bytes. A null or empty blockList writes
     * nothing and leaves any earlier cfg file in place. A finished task (state 1) writes none, so
     * a block thread that ends after downloadFinish removed the cfg doesn't make it again.
     */
    public synchronized void writeCfgFile(){
        try {
            if (blockList==null || downloadInfo.mState == 1){
                return;
            }
            int num = blockList.size();
            if (num > 0){
                JSONObject cfgFileJson = new JSONObject();
                JSONArray blockInfoArry = new JSONArray();
                // Every block entry gets the same url, so all blocks are recorded against one
                // address.
                for (int i = 0; i < num; i++){
                    JSONObject blockInfoJson = new JSONObject();
                    if (isMp2spRes){
                        blockInfoJson.put("url", mp2spAddresses[1]);//第二个地址为P2sp地址
                    } else {
                        blockInfoJson.put("url", downloadInfo.mUrl);
                    }
                    long[] block = blockList.get(i);
                    blockInfoJson.put("blockStart", block[0]);
                    blockInfoJson.put("blockEnd", block[1]);
                    blockInfoJson.put("blockState", block[2]);
                    blockInfoJson.put("blockCurrentBytes", block[3]);
                    blockInfoArry.put(blockInfoJson);
                }
                cfgFileJson.put("is1000chiRes", is1000chiRes);
                cfgFileJson.put("isMp2spRes", isMp2spRes);
                // blockNum always equals the length of the blockInfo array written next to it.
                cfgFileJson.put("blockNum", num);
                cfgFileJson.put("blockInfo", blockInfoArry);
                String result = cfgFileJson.toString(); 
                LogUtil.debug(EngineConstants.LogTag, "write blockinfo to cfg:" + result);
                if (!TextUtils.isEmpty(result)){
                    // Called from synchronized code, so concurrent block threads write the file
                    // one at a time rather than interleaving.
                    FileUtil.writeFile(cfgFile, result);
                }
            }else {
                LogUtil.debug(EngineConstants.LogTag, "try to write enpty blockinfo to cfg");
            }
        } catch (Exception e) {
            LogUtil.error(EngineConstants.LogTag, "Error,when write cfgFile, e:" + e.toString());
            e.printStackTrace();
        } 
    }
    
}
