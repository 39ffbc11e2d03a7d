package com.velreren.report;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velreren.report.file.LogFileHelper;
import com.velreren.report.listener.IFeedbackResultListener;
import com.velreren.report.log.LogManager;
import com.velreren.report.log.logcat.messenger.LogcatMessenger;
import com.velreren.report.log.logcat.process.LogcatRestarter;
import com.velreren.report.upload.UploadResult;
import com.velreren.report.upload.config.TrackerConfig;
import com.velreren.report.upload.config.UploadExtraInfo;
import com.velreren.report.upload.config.UploadOption;
import com.velreren.report.upload.feedback.Feedback;
import com.velreren.report.upload.feedback.FeedbackForm;
import com.velreren.report.upload.feedback.FeedbackSender;
import com.velreren.report.upload.feedback.IFeedbackCallback;
import com.velreren.report.upload.tracker.ITrackerCallback;
import com.velreren.report.upload.tracker.Tracker;
import com.velreren.report.upload.tracker.TrackerForm;
import com.velreren.report.upload.tracker.TrackerSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * This class is mainly dealing upload work.
 * It uploads asynchronously on a single worker thread.
 * */
public class LogRecordSender {

	private static final String TAG = "LogRecord/LogRecordSender";

    /**
     * Created when the class loads, so getInstance() normally returns this object.
     */
    private static LogRecordSender instance = new LogRecordSender();

    
    private UploadExtraInfo uploadInfo;
    private UploadOption uploadOption;
    private Feedback feedback;
    private IFeedbackResultListener listener;
    private ExecutorService executor;
    private ByteArrayOutputStream byteStream;
    private final String trackerSeparator = "&=naja=&";
    private final String logContentTag = "log_content";
    private final String speedTestTag = "speed_test";
    private final String feedbackSeparator = "&=fb=&";

    public LogRecordSender() {
	// A pool of one thread runs tasks one at a time in submission order. The shared byteStream and
	// the stored upload parameters rely on that ordering.
	executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
	    private AtomicInteger counter = new AtomicInteger(0);

	    @Override
	    public Thread newThread(final Runnable r) {
		// The first thread is named "Tracker1/1". If the pool replaces a dead thread, the counter
		// gives "Tracker2/1".
		String threadName = "Tracker" + counter.incrementAndGet() + "/" + 1;
		return new Thread(r, threadName);
	    }
	});
    }

    public static LogRecordSender getInstance() {
		if (instance == null) {
			instance = new LogRecordSender();
		}
		return instance;
	}

    /**
     * Asynchronously send the Feedback Report (including the log upload) to Report Server by
     * report form
     * 
     * @param info the extra info set by user;
     * @param option what you want to upload
     * @param feedback the Feedback object which holds the feedback report content
     * @param listener callback.
     * */
    public void sendFeedback(final UploadExtraInfo info, final UploadOption option, final Feedback feedback, final IFeedbackResultListener listener) {
	if (executor != null) {
	    executor.execute(new Runnable() {
			@Override
			public void run() {
				// In the second process of a multi-process app nothing is sent here. The
				// parameters are stored and the log is flushed, and retryFeedback later sends with
				// them. Otherwise logcat is paused before the send so the captured log stops
				// growing.
				if (LogManager.getInstance().isSecondProcess() && LogManager.getInstance().isMultiProcess()) {
					setUploadParams(info, option, feedback, listener);
					LogManager.getInstance().flush();
				} else {
					LogManager.getInstance().pauseLogcat();
					doSendFeedback(info, option, feedback, listener);
				}
			}
		});
    	}
    }

    /**
     * Stores the upload parameters so that the feedback can be sent later by retryFeedback.
	 * @param info uploadExtraInfo
	 * @param option which Logs need to be uploaded;
	 * @param feedback the feedback info
	 * @param listener the feedback callback
	 * */
    public void setUploadParams(UploadExtraInfo info, UploadOption option, Feedback feedback, IFeedbackResultListener listener) {
		// Overwrites the previous set; only the latest parameters are kept for retryFeedback.
		this.uploadInfo = info;
		this.uploadOption = option;
		this.feedback = feedback;
		this.listener = listener;
	}

    public void retryFeedback() {
		if (executor != null) {
		    executor.execute(new Runnable() {
				@Override
				public void run() {
					// Reads the fields when the task runs, not when it is queued, so it uses
					// whatever setUploadParams stored last.
					doSendFeedback(uploadInfo, uploadOption, feedback, listener);
				}
		    });
		}
	}

    private void doSendFeedback(UploadExtraInfo info, UploadOption option, final Feedback feedback, final IFeedbackResultListener listener) {

		FeedbackForm formToSend = FeedbackSender.getInstance().getForm(feedback);
		UploadResult res = FeedbackSender.getInstance().sendFeedbackForm(formToSend);

		// "A00000" is the only code treated as a successful form send. Any other code ends the send
		// here without uploading logs.
		if (!res.getCode().equals("A00000")) {
		    if (listener != null) listener.sendReportFailed(res.getCode());
		} else {
		    // The form's report id goes into the log header, which ties the uploaded logs to this
		    // form.
		    uploadFeedbackLog(res, info, option, listener);
		}
    }

    /**
     * Asynchronously send the feedback form without logs.
     * */
    public void sendFeedback(final Feedback feedback, final IFeedbackResultListener listener) {
    		if (executor != null) {
    		    executor.execute(new Runnable() {
					@Override
					public void run() {
						FeedbackForm formToSend = FeedbackSender.getInstance().getForm(feedback);
						UploadResult res = FeedbackSender.getInstance().sendFeedbackForm(formToSend);
						// These callbacks run on the worker thread, unlike the main-thread posts
						// used after a log upload.
						if (listener != null) {
							if (!res.getCode().equals("A00000")) {
							    listener.sendReportFailed(res.getCode());
							} else {
							    listener.sendReportSuccess(res.getReportId(), res.getReportPath());
							}
						}
					}
			    });
    		}
    }

    /**
     * Asynchronously Send Iqiyi buffer, logcat and trace to tracker server.
     * @param info extra info sent with the log.
     * @param option which Logs are needed to be uploaded.
     * @param tracker the content of the log.
     * @param listener it is a kind of feedback listener.
     * */
    public void sendTracker(final UploadExtraInfo info, final UploadOption option, final Tracker tracker, final IFeedbackResultListener listener) {
		if (executor != null) {
		    executor.execute(new Runnable() {
				@Override
				public void run() {
					TrackerForm formToSend = TrackerSender.getInstance().getForm(tracker);
					UploadResult res = TrackerSender.getInstance().sendTrackerForm(formToSend);
					if (!res.getCode().equals("A00000")) {
					    if (listener != null) listener.sendReportFailed(res.getCode());
					} else {
					    uploadTrackerLog(res, info, option, listener);
					}
				}
		    });
		}
    }

    /**
     * Asynchronously send the tracker form without logs.
     * @param tracker the content of the log.
     * @param listener it is a kind of feedback listener.
     * */
    public void sendTracker(Tracker tracker, final IFeedbackResultListener listener) {
		if (executor != null) {
		    executor.execute(new Runnable() {
				@Override
				public void run() {
					TrackerForm formToSend = TrackerSender.getInstance().getForm(tracker);
					UploadResult res = TrackerSender.getInstance().sendTrackerForm(formToSend);
					if (listener != null) {
						if (!res.getCode().equals("A00000")) {
						    listener.sendReportFailed(res.getCode());
						} else {
						    listener.sendReportSuccess(res.getReportId(), res.getReportPath());
						}
					}
				}
		    });
		}
    }

    /**
     * Asynchronously Send a specified file to tracker server.
     * @param tracker tracker content <br />
     * @param file the file to upload.
     * @param info UploadExtraInfo sent with the file.
     * @param option upload option.
     * @param listener feedback listener
     * */
    public void sendTrackerWithFile(Tracker tracker, final File file, final UploadExtraInfo info, final UploadOption option, final IFeedbackResultListener listener) {
		if (executor != null) {
		    executor.execute(new Runnable() {
				@Override
				public void run() {
					TrackerForm formToSend = TrackerSender.getInstance().getForm(tracker);
					UploadResult res = TrackerSender.getInstance().sendTrackerForm(formToSend);
					if (!res.getCode().equals("A00000")) {
					    if (listener != null) listener.sendReportFailed(res.getCode());
					} else {
					    uploadTrackerFile(res, file, info, option, listener);
					}
				}
		    });
		}
    }

    private void uploadTrackerLog(UploadResult res, UploadExtraInfo info, UploadOption option, final IFeedbackResultListener listener) {
		try {

		    StringBuilder content = new StringBuilder();
		    // A fresh buffer is made for each upload, replacing the field's previous value.
		    byteStream = new ByteArrayOutputStream();
		    GZIPOutputStream writeStream = new GZIPOutputStream(byteStream);

		    // Header example: "<BIZTYPE>&=naja=&<reportId>&=naja=&log_content&=naja=&<info>". Log
		    // sections follow it inside the same gzip stream.
		    content.append(TrackerConfig._BIZTYPE).append(trackerSeparator).append(res.getReportId()).append(trackerSeparator).append(logContentTag).append(trackerSeparator)
			    .append(info.toString());
		    LogFileHelper.writeString(content.toString(), writeStream);

		    // Sections are appended in a fixed order: Iqiyi buffer, logcat, then trace.
		    if (option.isUploadIqiyiBuffer())
		    	LogManager.getInstance().writeIqiyiLog(writeStream);
		    if(option.isUploadLogcat())
		    	LogManager.getInstance().writeLogcatLog(writeStream);
		    if(option.isUploadTrace())
		    	LogManager.getInstance().writeTrace(writeStream);
			// 2: tracker upload
			logAndUpload(res, listener, option, writeStream, byteStream, 2);

		} catch (Exception e) {
		    // Any exception ends the upload here and the listener gets a failure callback.
		    e.printStackTrace();
		    reportFailure(e.getMessage(), listener);
		}
    }

    private void uploadTrackerFile(UploadResult res, File file, UploadExtraInfo info, UploadOption option, final IFeedbackResultListener listener) {
	try {
	    StringBuilder content = new StringBuilder();
	    byteStream = new ByteArrayOutputStream();
	    GZIPOutputStream writeStream = new GZIPOutputStream(byteStream);
	    // This header ends with the separator; the info string and then the raw file content
	    // follow as separate writes.
	    content.append(TrackerConfig._BIZTYPE).append(trackerSeparator).append(res.getReportId()).append(trackerSeparator).append(logContentTag).append(trackerSeparator);
	    LogFileHelper.writeString(content.toString(), writeStream);
	    LogFileHelper.writeString(info.toString(), writeStream);
	    LogFileHelper.copyStream(new FileInputStream(file), writeStream);
	    logAndUpload(res, listener, option, writeStream, byteStream, 2);
	} catch (Exception e) {
	    e.printStackTrace();
	    reportFailure(e.getMessage(), listener);
	}
    }

    /**
     * Cancel Report.
     * @param option for tracker and feedback.
     * */
    public void cancelReport(final UploadOption option) {
		//Check whether the service is running.
    	if(!LogcatRestarter.isServiceRunning(LogManager.getInstance().getContext())) {
    		if(LogManager.getInstance().isSecondProcess() && LogManager.getInstance().isMultiProcess()) {
	    		LogcatMessenger.getInstance().stopLogcat();
	    	} else {
	    		LogManager.getInstance().clearLogcatQueue();
	    	}
    	}
    }

    

    /*
     * Sends the logcat content and iqiyi buffer log together with feedback info to the
     * server.
     * */
    private void uploadFeedbackLog(UploadResult res, UploadExtraInfo info, UploadOption option, final IFeedbackResultListener listener) {
		Log.v(TAG, "updateFeedbackContent");

		try {
			// CDN info is filled in only when the caller left it null or empty.
			if (info.getCDNInfo() == null || info.getCDNInfo().isEmpty())
				info.setCDNInfo(FeedbackSender.getInstance().getCDNInfo());
			StringBuilder content = new StringBuilder();
			byteStream = new ByteArrayOutputStream();
			GZIPOutputStream writeStream = new GZIPOutputStream(byteStream);

			// Header example: "<reportId>&=fb=&speed_test&=fb=&<info>".
			content.append(res.getReportId()).append(feedbackSeparator).append(speedTestTag)
					.append(feedbackSeparator).append(info.toString());
			LogFileHelper.writeString(content.toString(), writeStream);

			if (option.isUploadIqiyiBuffer()) {
			    Log.i(TAG, "writeIqiyiLogToOutputStream ");
			    LogManager.getInstance().writeIqiyiLog(writeStream);
			}
			if (option.isUploadLogcat()) {
			    Log.i(TAG, "writeLogcatToOutputStream ");
			    LogManager.getInstance().writeLogcatLog(writeStream);
			}
			if (option.isUploadTrace()) {
			    Log.i(TAG, "writeTraceFileToOutputStream ");
			    LogManager.getInstance().writeTrace(writeStream);
			}
			// Runs only after every log section has been written into the in-memory stream.
			LogFileHelper.clearFileDir(LogManager.getInstance().getContext());
			// 1: feedback upload
			logAndUpload(res, listener, option, writeStream, byteStream, 1);

		} catch (Exception e) {
		    e.printStackTrace();
		    resetValue();
		    reportFailure(e.getMessage(), listener);
		}

    }

    /**
     * record logs and upload
     * */
    private void logAndUpload(UploadResult res, IFeedbackResultListener listener, UploadOption option, OutputStream out, OutputStream src, int type) {
		Log.v("LogRecord/LogcatRecordingService", "Has go into uploadlog");
		uploadStreams(res, out, src, listener, option, type);
    }

    /**
     * Upload streams type;
     * @param type 1 for feedback, 2 for tracker
     * */
    private void uploadStreams(UploadResult res, OutputStream inputStream, OutputStream outputStream, final IFeedbackResultListener listener, final UploadOption option,
	    int type) {
	// Type 2 goes to TrackerSender and type 1 to FeedbackSender; any other value uploads nothing
	// and no callback is made.
	if (type == 2)
	    TrackerSender.getInstance().update(inputStream, outputStream, new ITrackerCallback() {
		@Override
		public void onSuccess(String code) {
		    // Both outcomes mark the feedback complete, but only success stops or clears logcat
		    // through cancelReport.
		    resetValue();
		    Log.v(TAG, " SUCCESS");
		    cancelReport(option);
		    // The code from the upload callback is passed in the report-id position, together with
		    // the path from the form result.
		    reportSuccess(code, res.getReportPath(), listener);
		}
		@Override
		public void onFail(final String code) {
		    resetValue();
		    Log.v(TAG, " Fail and Fail code is " + code);
		    reportFailure(code, listener);
		}
	    });
	else if (type == 1) {
	    FeedbackSender.getInstance().update(inputStream, outputStream, new IFeedbackCallback() {
		@Override
		public void onSuccess(String code) {
		    resetValue();
		    Log.v(TAG, " SUCCESS");
		    cancelReport(option);
		    reportSuccess(code, res.getReportPath(), listener);
		}
		@Override
		public void onFail(final String code) {
		    resetValue();
		    Log.v(TAG, " Fail and Fail code is " + code);
		    reportFailure(code, listener);
		}
	    });
	}
    }

    private void reportSuccess(final String code, final String reportPath, final IFeedbackResultListener listener) {
	postSuccess(code, reportPath, listener);
    }

    private void reportFailure(final String failureCode, final IFeedbackResultListener listener) {
	// A null failure code is replaced with an empty string, so the listener never receives null.
	String code = "";
	if (failureCode != null)
	    code = failureCode;
	postFailure(code, listener);
    }

    private void postSuccess(final String code, final String reportPath, IFeedbackResultListener listener) {
		// Results are delivered on the main thread. The null check on the listener happens when
		// the posted task runs.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.sendReportSuccess(code, reportPath);
			}
		});
    }

    private void postFailure(final String failureCode, final IFeedbackResultListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
				    listener.sendReportFailed(failureCode);
				}
			}
		});
    }

    /* Marks the feedback as complete after an upload finished.
     * */
    public void resetValue() {
    		Log.v(TAG, "resetValue");
    		// Called on both success and failure of the log upload.
    		LogManager.getInstance().setFeedbackComplete(true);
    		
    }
}
