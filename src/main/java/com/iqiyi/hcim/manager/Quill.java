/*
 * Writes timestamped log lines into files under the app's external "Quill" directory, removes
 * files older than seven days, and uploads a chosen date's files over Wi-Fi. write queues each
 * line, and output drains the queue with a single executor task into the FileIo manager that init
 * creates. batchUpload and deleteExpiredLog share fileOperateLock so that uploading and pruning
 * never overlap. Lines written before init's background task builds the manager are dequeued and
 * discarded.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.http.HCHttpActions;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

final class Quill {

    private static final String PREFIX = "hermes";

    /**
     * 2 * 1024 * 1024 = 2,097,152, passed to FileIo when the manager is built.
     */
    private static final long MAX_LENGTH = 2 * 1024 * 1024;
    /**
     * SimpleDateFormat is not thread-safe, so write formats under a lock on this object.
     */
    private static final SimpleDateFormat EVENT_FORMAT = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private static final SimpleDateFormat fileNameFormatter = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
    /**
     * Held by uploadLog (through batchUpload) and deleteExpiredLog.
     */
    private static final Object fileOperateLock = new Object();
    /**
     * Lines waiting to be written; sIsWriting marks that a drain task is running.
     */
    private static final ConcurrentLinkedQueue<String> QUEUE = new ConcurrentLinkedQueue<>();
    private static final int MAX_FILES = 100;

    private static volatile boolean sIsWriting;
    /**
     * Set by init and embedded in every new file name.
     */
    static String deviceId = "";
    static final Quill INSTANCE = new Quill();

    private static FileIo sManager;
    private ExecutorService EXECUTOR;

    /**
     * Fetched from the SDK on first call and cached.
     */
    public ExecutorService getExecutor(){
        if (EXECUTOR == null){
            EXECUTOR = HCSDK.INSTANCE.getExecutor();
        }

        return EXECUTOR;
    }

    /**
     * Returns null on any exception, including calls made before init has built the manager.
     */
    List<File> getFileList() {
        try {
            return sManager.getFileList();
        }catch (Exception e){
            return null;
        }
    }

    final void init(final Context context) {
        // Read synchronously so that it is set before the file factory below can run.
        deviceId = HCSDK.getInstance().getConfig().getUniqueId();

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
            try {
                File rootFile = context.getExternalFilesDir("Quill");
                // The manager is built only once; later init calls find it set and skip setup.
                if (rootFile != null && sManager == null) {
                    if (!rootFile.exists()) {
                        rootFile.mkdirs();
                    }

                    final File parent = rootFile;
                    final String root = rootFile.getAbsolutePath();
                    sManager = new FileIo(root, MAX_LENGTH, new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.startsWith(PREFIX);
                        }
                    }, new FileIo.Function1<Integer, File>() {
                        @Override
                        public File invoke(Integer integer) {
                            // The integer from FileIo is zero-padded to four digits, so 7 becomes
                            // "0007".
                            String suffix = String.format(Locale.getDefault(), "%04d", integer);
                            // Name layout is "hermes-" + 12-digit yyMMddHHmmss timestamp + "-" +
                            // deviceId + "-" + suffix; isExpiredLog depends on this layout.
                            String fileName =
                                    PREFIX + '-' + fileNameFormatter.format(new Date()) +
                                            '-' + deviceId +
                                            '-' + suffix;
                            File newFile = new File(parent, fileName);
                            // Each new file starts with the one-line JSON header.
                            FileIo.appendText(newFile, headerJson(context));

                            return newFile;
                        }
                    });

                    // Pruning runs once the manager exists, because getFileList needs it.
                    deleteExpiredLog();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            }
        });
    }


    //增加文件头信息
    private String headerJson(Context context) {
        try {
            // Header fields: "u" is the stored uid, "s" is today's yyyy-MM-dd date, "b" is the
            // business, and "p" is the constant "2". The line is newline-terminated, and null is
            // returned on failure.
            final JSONObject preference = new JSONObject();
            preference.put("u", HCPrefUtils.getUid(context));
            preference.put("s", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(new Date()));
            preference.put("b", HCSDK.INSTANCE.getConfig().getBusiness());
            preference.put("p", "2");
            return preference.toString() + '\n';
        }catch (org.json.JSONException | NullPointerException e){
            e.printStackTrace();
            return null;
        }
    }

    final void write(final String message) {
        // Each line has the form "pid time message" plus a newline.
        final int processId = android.os.Process.myPid();
        final String now;
        synchronized (EVENT_FORMAT) {
            now = EVENT_FORMAT.format(new Date());
        }
        final String log = String.format("%s %s %s\n", processId, now, message);

        // The queue is unbounded, so offer succeeds and a drain is requested every time.
        if (QUEUE.offer(log)) {
            output();
        }
    }

    final String read(String fileName) {
        // Returns null before the manager exists.
        return sManager != null ? sManager.read(fileName) : null;
    }

    /**
     * The synchronized modifier covers only the scheduling; the upload itself runs on the executor
     * under fileOperateLock.
     */
    final synchronized void batchUpload(final Context context, final String fileDate){
        L.d("QuillHelper batchUpload start");

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> uploadResList;
                synchronized (fileOperateLock){
                    uploadResList = uploadLog(context, fileDate);
                }

                // An upload that finds no matching file returns a single entry, so an empty map is
                // not expected from uploadLog. A null or empty map is still reported as a code
                // exception.
                if (uploadResList == null || uploadResList.isEmpty()) {
                    HCHttpActions.uploadLogError("Upload log date: " + fileDate + ", result: " +
                            UploadResult.code_exception.getMessage());
                } else if (uploadResList.get(fileDate) != null) {
                    HCHttpActions.uploadLogError("Upload log date: " + fileDate + ", result: " +
                            uploadResList.get(fileDate));
                } else {
                    Set<Map.Entry<String, String>> entrySet = uploadResList.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        if (!entry.getValue().equals(UploadResult.success.getMessage())) {
                            //获取日志名称
                            String key = entry.getKey();
                            // Only the last path segment is reported; for example,
                            // ".../Quill/hermes-..." gives "hermes-...".
                            String[] split = key.split("/");
                            String fileName = split[split.length - 1];
                            HCHttpActions.uploadLogError("Upload log: " + fileName + ", result: " + entry.getValue());
                        }
                    }
                }

            }
        });
    }

    /**
     * Deletes each listed file whose name-embedded timestamp is more than seven days old; it holds
     * the lock so an upload cannot be reading files at the same time.
     */
    private void deleteExpiredLog(){
        synchronized (fileOperateLock){
            List<File> fileList = getFileList();
            if (fileList == null || fileList.isEmpty()) {
                return;
            }

            for (File file : fileList) {
                if (file.exists() && isExpiredLog(file.getName())){
                    file.delete();
                }
            }
        }
    }


    /**
     * 上传指定日期的日志文件
     */
    private HashMap<String, String> uploadLog(Context context, String fileDate) {

        // Each file's result text is taken when it is put, so a later failure cannot change it.
        HashMap<String, String> uploadResList = new HashMap<>(); //上传文件的结果集

        // Off Wi-Fi nothing is uploaded, and the result is keyed by the date itself.
        if (!HCTools.isWifiNetwork(context)) {
            L.w("Non-Wifi network, skip upload");
            uploadResList.put(fileDate, UploadResult.no_wifi.getMessage());
            return uploadResList;
        }

        List<File> fileList = getFileList();
        if (fileList != null && !fileList.isEmpty()) {
            for (File file : fileList) {
                String filePath = file.getPath();
                // Plain substring match on the full path: any file whose path contains fileDate is
                // uploaded.
                if (!filePath.contains(fileDate)) {
                    continue;
                }

                Message response = HCHttpActions.uploadLogInfo(file);
                // Only what == 200 counts as success; otherwise response.obj, when present, is
                // taken as the failure text.
                if (response != null && response.what == 200) {
                    uploadResList.put(filePath, UploadResult.success.getMessage());
                }else {
                    UploadResult uploadResult = UploadResult.upload_failed;
                    uploadResult.setMessage(response != null ? (String) response.obj : null);
                    uploadResList.put(filePath, uploadResult.getMessage());
                }
            }

        }
        // No file matched, so a date-keyed entry is added and the map is never empty.
        if (uploadResList.isEmpty()) {
            uploadResList.put(fileDate, UploadResult.file_un_existed.getMessage());
        }
        return uploadResList;
    }


    /**
     * 判断日志是否已经过期
     * @return <ul>
     *     <li>this day: `false`</li>
     *     <li>七天内日志: `false`</li>
     *     <li>七天前日志: `true`</li>
     * </ul>
     */
    private boolean isExpiredLog(String fileName){
        // "hermes-" is 7 characters, so indices 7 to 18 are the 12 timestamp digits.
        String fileDateStr = fileName.substring(7, 19);

        Date fileDate;
        try {
            fileDate = fileNameFormatter.parse(fileDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return  false;
        }
        Calendar before7days = Calendar.getInstance();
        //七天前的日志视为过期
        before7days.add(Calendar.DAY_OF_MONTH, -7);
        return fileDate.before(before7days.getTime());
    }

    /**
     * 获取RequestBody
     */
    private String buildUploadJson(Pair<String, String> uploadData) {
        try {
            // Parses the pair's first string as a JSON object and adds the second under "content";
            // returns null if parsing fails.
            return new org.json.JSONObject(uploadData.first).put("content", uploadData.second).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    private void output() {
        // The flag check and set happen under the queue lock, so at most one drain task runs at a
        // time.
        synchronized (QUEUE) {
            if (sIsWriting) { return; }
            sIsWriting = true;
        }
        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    String log;
                    // Polling and clearing the flag under the same lock means a line offered after
                    // an empty poll makes its writer start a new drain, so no line is left without
                    // a drain task.
                    synchronized (QUEUE) {
                        log = QUEUE.poll();
                        if (log == null) {
                            sIsWriting = false;
                            return;
                        }
                    }
                    // Before the manager exists, polled lines are discarded.
                    if (sManager != null) {
                        sManager.writeToQuill(log);
                    }
                }
            }
        });
    }

    /**
     * Each constant supplies a fixed result text; only upload_failed reads the settable message.
     */
    private enum UploadResult {
        success {
            @Override public String getMessage() {
                return "Upload successfully.";
            }
        },
        no_wifi {
            @Override public String getMessage() {
                return "Failed for no wifi.";
            }
        },
        file_un_existed {
            @Override public String getMessage() {
                return "Failed for un-existed file.";
            }
        },
        compress_error {
            @Override public String getMessage() {
                return "File compress failed.";
            }
        },
        upload_failed {
            @Override public String getMessage() {
                // Falls back to the default text when no server message was set or it is empty.
                if (TextUtils.isEmpty(message)) {
                    return "File upload failed.";
                }
                return message;
            }
        },
        code_exception {
            @Override public String getMessage() {
                return "Code exception: UploadResList is null.";
            }
        };

        String message;
        public void setMessage(String message){
            this.message = message;
        }
        public abstract String getMessage();
    }
}
