/*
 * Appends text to one of three rolling per-type log files in a "qylogrecord" directory, and reads
 * size-limited slices of them back for upload. Each type's current file path is kept in shared
 * preferences: getLogFile reuses that path while the file exists, and createLogFile otherwise
 * makes a new timestamp-named file and records its path. When appendLog finds the current file at
 * the per-file limit, it creates a new file, seeds it with the old file's tail sized by that
 * type's upload limit, and deletes the old file before writing. readFileContent and readToStream
 * later return either the whole file or a window at its head or tail. appendLog, flushBuffer,
 * readToStream and deleteRecursively share the class lock, so a rollover cannot interleave with
 * another append or stream read.
 */
package com.velreren.report.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.velreren.report.setting.LogRecordSetting;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LogFileHelper {

    /**
     * Maps type 0 to log.txt, type 1 to trace.txt and type 2 to the third name, each with its own
     * preference key, the same mapping getLogFileByType uses. Returns true once the text has been
     * printed, including when cs is null and nothing is written. Returns false when no file could
     * be obtained or the file could not be opened.
     */
    public static synchronized boolean appendLog(Context context, CharSequence cs, int type) {
        File logFile = null;

        String fileNameParam = "";
        String fileNameParamConfig = "";

        switch (type) {
            case 0:
                fileNameParam = "log.txt";
                fileNameParamConfig = "LOG_TXT_FILE_PATH";
                break;
            case 1:
                fileNameParam = "trace.txt";
                fileNameParamConfig = "TRACE_TXT_FILE_PATH";
                break;
            case 2:
                fileNameParam = "iqiyiLog.txt";
                fileNameParamConfig = "IQIYI_TXT_FILE_PATH";
                break;
        }
        logFile = getLogFile(context, fileNameParam, fileNameParamConfig);

        if (logFile != null) {

            // The check runs before the write, so one append can push a file past the limit and
            // the rollover happens on the next call. For example, with the default 10485760-byte
            // limit, a log.txt of exactly 10485760 bytes is rolled over before anything more is
            // added.
            long maxFileSize = LogRecordSetting.getEachRecordMaxSize(context);
            if (logFile.length() >= maxFileSize) {
                //下面退位读取
                File oldFile = logFile;
                // createLogFile stores the new path under the same preference key, so later
                // getLogFile calls find the new file and not the one about to be deleted.
                logFile = createLogFile(fileNameParam,context,fileNameParamConfig);
                long timepadsTemp = System.currentTimeMillis();
                // The copy must run before the delete, because the old file is its source.
                copyOldFile(context, oldFile, logFile, type);
                Log.v("LogRecord/FileHelper", "readFromOldFile cost time = " + (System.currentTimeMillis() - timepadsTemp));

                // For a plain file, listFiles returns null, so deleteRecursively just deletes the
                // file and logs whether that worked.
                Log.v("LogRecord/FileHelper", "logTxtFile is more than requiredSize , and logTXrfile has delete " + deleteRecursively(oldFile));

            }
            PrintStream printStream = null;
            try {
                try {
                    // Append mode keeps both the seeded tail and earlier entries. The 4096-byte
                    // buffer is flushed when the stream is closed in the finally block.
                    printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile, true), 4096), true, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                if (cs != null)
                    printStream.print(cs);

            } catch (FileNotFoundException e) {
                Log.v("LogRecord/FileHelper", "unexpected exception", e);
                return false;
            } finally {
                if (printStream != null) {
                    printStream.close();
                }
            }
            return true;
        } else
            Log.v("LogRecord/FileHelper", "FileHelper.getLogFile is null");
        return false;
    }


    /**
     * Keeps the last N bytes of the old file, where N is that type's upload limit. For example, a
     * 10485760-byte log file with a 2097152 logcat limit starts at 8388608, which copies the last
     * 2 MB. A file shorter than N is copied whole.
     */
    private static void copyOldFile(Context context,File oldFile, File logFile, int type) {
        long length = oldFile.length();
        long newStartPot = 0;
        // Types other than 0 to 2 leave the start at 0, so the whole old file is copied.
        switch (type) {
            case 0:
                //Logcat
                long logcatSize = LogRecordSetting.getLogcatUploadRecordMaxSize(context);
                newStartPot = length - logcatSize;
                break;
            case 1:
                //trace
                long traceSize = LogRecordSetting.getTraceUploadRecordMaxSize(context);
                newStartPot = length - traceSize;
                break;
            case 2:
                //IQIYI
                long iqiyiSize = LogRecordSetting.getIqiyiUploadRecordMaxSize(context);
                newStartPot = length - iqiyiSize;
                break;
        }
        try {
            RandomAccessFile source = new RandomAccessFile(oldFile, "r");
            // The target is the newly created, empty file, and writing starts at offset 0, so the
            // copied tail becomes its entire content.
            RandomAccessFile target = new RandomAccessFile(logFile,"rw");
            source.seek(Math.max(0, newStartPot));
            byte[] readBuf = new byte[100 *1024];//缓冲区
            int read = source.read(readBuf);
            while (!(read == -1)) {
                target.write(readBuf,0,read);
                read = source.read(readBuf);
            }
            source.close();
            target.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole file if it fits in needSize bytes. Otherwise type 1 returns the last
     * needSize bytes and type 0 the first, decoded as UTF-8. A null file, any other type, or an
     * exception gives "EOF". An empty decode gives " ".
     */
    public static String readFileContent(File file, long needSize, int type) {
        StringBuilder fileContent = new StringBuilder();
        fileContent.append("");
        FileInputStream mfis = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        RandomAccessFile randomAccessFile = null;
        CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        if (file != null) {
            long fileSize = file.length();
            Log.v("LogRecord/FileHelper", "sizebyte.length = " + fileSize);
            // This branch rebuilds the text line by line and ends each line with "\n", so "\r\n"
            // endings become "\n" and a last line without a newline gains one. An exception here
            // is only printed, and the method then falls through to the final "EOF" return.
            if (fileSize <= needSize) {
                //少于要读的长度则自己 read
                try {
                    mfis = new FileInputStream(file);
                    reader = new InputStreamReader(mfis,"UTF-8");
                    bufferedReader = new BufferedReader(reader);
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        fileContent.append(line).append("\n");
                    }
                    Log.v("LogRecord/FileHelper", "getAssignFile length = " + fileContent.toString().length());
                    return fileContent.toString();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                String resultStr =" ";
                //多于则需要去定位了
                if (type == 1) {
                    //退位读取
                    try {
                        Log.v("LogRecord/FileHelper", " frontorLast =  1  read  last");
                        // Mapping in READ_WRITE mode needs the file opened "rw". A file that
                        // cannot be opened for writing throws here, and the method returns "EOF".
                        randomAccessFile = new RandomAccessFile(file,"rw");


                        // The window covers the last needSize bytes. For example, a 300000-byte
                        // file with needSize 102400 maps bytes 197600 to 299999. map rejects a
                        // size above Integer.MAX_VALUE, and that exception also returns "EOF".
                        MappedByteBuffer readBuffer = randomAccessFile.getChannel()
                                .map(FileChannel.MapMode.READ_WRITE, fileSize-needSize, needSize);
                        // A mapped buffer stays valid after its file and channel are closed, so
                        // closing here before decoding is allowed. The close in the finally block
                        // then has nothing left to release.
                        randomAccessFile.close();
                        randomAccessFile.getChannel().close();
                        // The decoder replaces malformed input. A window that starts or ends
                        // inside a multibyte character yields replacement characters there.
                        CharBuffer charBuffer = decoder.decode(readBuffer);
                        String decoded = charBuffer.toString();
                        if (decoded == null || decoded.equals("")) {
                            Log.v("LogRecord/FileHelper", " resultStr is null ");
                        } else {
                            Log.v("LogRecord/FileHelper", " resultStr.length = " + decoded.length());
                            resultStr = decoded;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return "EOF";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "EOF";
                    } finally {
                        try {
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return resultStr;

                } else if (type == 0) {
                    //顺位读取
                    try {
                        Log.v("LogRecord/FileHelper", " frontorLast =  0  read  front");
                        randomAccessFile = new RandomAccessFile(file,"rw");
                        MappedByteBuffer readBuffer = randomAccessFile.getChannel()
                                .map(FileChannel.MapMode.READ_WRITE, 0, needSize);
                        randomAccessFile.close();
                        randomAccessFile.getChannel().close();
                        CharBuffer charBuffer = decoder.decode(readBuffer);
                        String decoded = charBuffer.toString();
                        if (decoded == null || decoded.equals("")) {
                            Log.v("LogRecord/FileHelper", " resultStr is null ");
                        } else {
                            Log.v("LogRecord/FileHelper", " resultStr.length = " + decoded.length());
                            resultStr = decoded;
                        }
                        Log.v("LogRecord/FileHelper", " resultStr = " + resultStr);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return "EOF";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "EOF";
                    } finally {
                        try {
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return resultStr;

                }
            }
            // This is reached when an oversized file is asked for with a type other than 0 or 1,
            // or after an exception in the whole-file branch.
            return "EOF";
        }
        return "EOF";
    }

    /**
     * Uses external storage when its state is MEDIA_MOUNTED and the app cache directory otherwise,
     * so the base directory can change between calls. mkdir creates a single level only. The
     * directory path is saved to preferences only when this call created it.
     */
    public static File getLogDir(Context context) {
        File logDir = null;
        if (isSdCardMounted()) {
            logDir = Environment.getExternalStorageDirectory();
        } else {
            logDir = context.getCacheDir();
        }
        File filedir = new File(logDir, "qylogrecord");
        if (!filedir.exists()) {
            filedir.mkdir();
            SharedPreferencesHelper.getInstance(context).setString("qylogrecord", filedir.toString());
        }
        return filedir;
    }

    /**
     * Returns the same directory as getLogDir, and creates it on first use.
     */
    public static File getRecordDir(Context context) {
        File logDir = null;
        logDir = getLogDir(context);
        return logDir;
    }

    /**
     * A stored path is reused only while that file exists. A missing key, or a file deleted since,
     * for example by clearFileDir, leads to a new timestamped file whose path replaces the old
     * entry.
     */
    public static File getLogFile(Context context, String fileNameParam, String fileNameParamConfig) {
        File file = null;
        String fileUrl = SharedPreferencesHelper.getInstance(context).getString(fileNameParamConfig, "");
        file = new File(fileUrl);
        if (file.exists()) {
            return file;
        } else {
            return createLogFile(fileNameParam, context, fileNameParamConfig);
        }
    }

    /**
     * Uses the same type-to-name mapping as appendLog. Keep the two switches in step, or readers
     * will look for a different file than the one appendLog writes.
     */
    public static File getLogFileByType(Context context, int type) {
        String fileNameParam = "";
        String fileNameParamConfig = "";

        switch (type) {
            case 0:
                fileNameParam = "log.txt";
                fileNameParamConfig = "LOG_TXT_FILE_PATH";
                break;
            case 1:
                fileNameParam = "trace.txt";
                fileNameParamConfig = "TRACE_TXT_FILE_PATH";
                break;
            case 2:
                fileNameParam = "iqiyiLog.txt";
                fileNameParamConfig = "IQIYI_TXT_FILE_PATH";
                break;
        }

        return getLogFile(context, fileNameParam, fileNameParamConfig);
    }

    /**
     * If a file with the generated name already exists, because it was created in the same second,
     * it is returned as it is and the stored path is not updated. An IOException, for example when
     * the directory could not be created, gives null, which appendLog treats as a failed append.
     */
    public static File createLogFile(String fileNameParam, Context context, String fileNameParamConfig) {
        File file = null;
        File recordDir = getRecordDir(context);
        File newFile = new File(recordDir, createTimestampName(fileNameParam));
        try {
            if (!newFile.exists()) {
                newFile.createNewFile();
                Log.v("LogRecord/FileHelper", "new createTxtFile.getAbsolutePath() = " + newFile.getAbsolutePath());
                SharedPreferencesHelper.getInstance(context).setString(fileNameParamConfig, newFile.getAbsolutePath());
            }
            file = newFile;
        } catch (java.io.IOException e) {
            Log.v("LogRecord/FileHelper", "couldn't create new file", e);
            file = null;
        }
        return file;
    }

    /**
     * Builds "year-month-day-hour-minute-second-name" in the default time zone, with a four-digit
     * year and two-digit fields. Because the fields are fixed width, the names sort by creation
     * time as plain strings.
     */
    public static String createTimestampName(String fileNameParam) {
        Date date = new Date();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        DecimalFormat decimalFormat = new DecimalFormat("00");
        String year = new DecimalFormat("0000").format(calendar.get(Calendar.YEAR));

        // Calendar.MONTH counts from 0, so 1 is added to give 01 to 12.
        String month = decimalFormat.format(calendar.get(Calendar.MONTH) + 1);
        String day = decimalFormat.format(calendar.get(Calendar.DAY_OF_MONTH));
        String hour = decimalFormat.format(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = decimalFormat.format(calendar.get(Calendar.MINUTE));
        String second = decimalFormat.format(calendar.get(Calendar.SECOND));
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-").append(month).append("-").append(day).append("-").append(hour).append("-").append(minute).append("-").append(second)
                .append("-").append(fileNameParam);
        return sb.toString();
    }

    /**
     * null counts as success. Children are deleted depth-first, and the method stops at the first
     * failure, leaving the remaining entries and the root in place. The root is deleted last,
     * because a directory must be empty before it can be removed.
     */
    public static synchronized boolean deleteRecursively(File oldRecord) {
        if (oldRecord == null) return true;
        try {
            File[] files = oldRecord.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        if (!deleteRecursively(child)) return false;
                    } else {
                        if (!child.delete()) return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return oldRecord.delete();
    }

    /**
     * getRecordDir creates the directory if it is missing, so the exists check is false only when
     * creation failed. The directory itself is deleted too. Stored file paths then point to files
     * that no longer exist, and the next getLogFile call for each type creates a new file.
     */
    public static boolean clearFileDir(Context context) {
        Log.v("LogRecord/FileHelper", "clearFileDir");
        File dir = getRecordDir(context);
        Log.v("LogRecord/FileHelper", dir.getAbsolutePath());
        if (dir.exists()) {
            return deleteRecursively(dir);
        }
        return false;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns the bytes available to the app at that path. Both int values are widened to long
     * before they are multiplied, so large volumes do not overflow.
     */
    public static long getAvailableSize(String dir) {
        StatFs fileStat = new StatFs(dir);
        long blockSize = fileStat.getBlockSize();
        long availableBlocks = fileStat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * startPot acts as a byte count. A file no longer than startPot is copied whole. For a longer
     * file, type 1 copies the last startPot bytes and type 0 the first 1024-byte chunks that end
     * within startPot. Types other than 0 and 1 write nothing for longer files.
     */
    public synchronized static void readToStream(File file, long startPot, int type, OutputStream os) {
        RandomAccessFile mr = null;
        byte[] buffer = new byte[1024];
        if (file != null) {
            long length = file.length();
            Log.v("LogRecord/FileHelper", "sizebyte.length = " + length);
            if (length <= startPot) {
                try {
                    // copyStream closes this input stream. The OutputStream stays open and belongs
                    // to the caller.
                    InputStream mfis = new FileInputStream(file);

                    copyStream(mfis,os);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //多于则需要去定位了
                if (type == 1) {
                    try {
                        //退位读取
                        Log.v("LogRecord/FileHelper", " frontorLast =  1  read  last");
                        mr = new RandomAccessFile(file,"rw");
                        // The start is the file length minus startPot. For example, a 500000-byte
                        // file with startPot 102400 seeks to 397600 and streams the last 102400
                        // bytes.
                        mr.seek(length-startPot);
                        copyRandomAccess(mr,os);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mr != null) {
                            try {
                                mr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (type == 0) {
                    try {
                        //顺位读取
                        Log.v("LogRecord/FileHelper", " frontorLast =  0  read  front");
                        mr = new RandomAccessFile(file,"rw");
                        int read = 0;
                        try {
                            read = mr.read(buffer);
                            // The pointer is checked after each read, so a chunk that crosses
                            // startPot is dropped. For example, with startPot 3000, reads end at
                            // 1024 and 2048 and both are written. The third read ends at 3072,
                            // which is over 3000, so the loop stops after 2048 bytes.
                            while (!(read == -1) && (mr.getFilePointer() <= startPot)) {
                                os.write(buffer, 0, read);
                                read = mr.read(buffer);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mr != null) {
                            try {
                                mr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the UTF-8 bytes of content and returns the same stream for chaining. Write errors are
     * only printed, so the caller cannot tell that the write failed.
     */
    public static OutputStream writeString(final String content,
                                            OutputStream output) {
        try {
            output.write(content.getBytes("UTF-8"));
            return output;
        } catch (IOException e) {
            e.printStackTrace();
            return output;
        }
    }

    // 复制输入流到输出流，完成后关闭输入流
    public static OutputStream copyStream(InputStream input, OutputStream output) {
        try {
            byte[] buf = new byte[1024];
            int bytesRead = input.read(buf);
            while (bytesRead != -1) {
                output.write(buf, 0, bytesRead);
                bytesRead = input.read(buf);
            }
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return output;
    }

    /**
     * Copies from the file's current pointer to its end, which is how readToStream streams a tail
     * after seeking. Neither the file nor the stream is closed here.
     */
    public static void copyRandomAccess(RandomAccessFile targetAccess, OutputStream output) {
        try {
            byte[] buf = new byte[1024];
            int bytesRead = targetAccess.read(buf);
            while (bytesRead != -1) {
                output.write(buf, 0, bytesRead);
                bytesRead = targetAccess.read(buf);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty buffer returns without touching any file. Otherwise the contents are copied
     * and appended, and the buffer is then cleared whatever appendLog returns.
     */
    public static synchronized void flushBuffer(Context context, StringBuffer cacheBuffer, int logType) {
        StringBuffer sb = new StringBuffer();
        if (cacheBuffer != null && cacheBuffer.length() != 0) {
            sb.append(cacheBuffer.toString());
        } else {
            return;
        }
        appendLog(context, sb.toString(), logType);
        cacheBuffer.delete(0, cacheBuffer.length());
    }
}
