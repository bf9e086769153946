package com.ValnoZa.session.wrapper;

import android.util.Log;

import com.ValnoZa.comm.data.request.StartRequestBody;
import com.ValnoZa.comm.data.response.GetRecordingAnalysisResponse;
import com.ValnoZa.comm.data.response.StartResponse;
import com.ValnoZa.comm.requests.ApplicationInfo;
import com.ValnoZa.comm.requests.GetToken;
import com.ValnoZa.listener.RecordSummaryListener;
import com.ValnoZa.listener.StartRecordListener;
import com.ValnoZa.listener.StopRecordListener;
import com.ValnoZa.listener.UpdateListListener;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * One recording on the voice-analysis service. Every call returns at once: start, stop and summary
 * run in turn on one worker thread, the audio goes up on its own thread as one chunked POST fed
 * while the recording goes on, and polling has a thread of its own. Listeners are called on
 * those threads.
 */
public class Session {
	private static final String TAG = "Session";
	private static volatile String BASE_URL = "https://apiv3.voiceanalysis.example/v3";

	/**
	 * One value per part of an Analysis.
	 */
	public enum eAnalysisType {
		Temper, Valence, Arousal, Gender, AudioQuality, Composure, Mood
	}

	// This very block, not any empty one, ends the upload.
	private static final byte[] END_OF_AUDIO = new byte[0];

	private final ApplicationInfo applicationInfo;
	private final AnalysisParameters parameters;
	private final Gson gson = new Gson();
	private final LinkedBlockingQueue<byte[]> audio = new LinkedBlockingQueue<byte[]>();
	private final ThreadPoolExecutor calls = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private volatile Header token;
	private volatile String recordingUrl;
	private Thread upload;
	private volatile boolean polling;

	public static String getBASE_URL() {
		return BASE_URL;
	}

	public static void setBASE_URL(String url) {
		BASE_URL = url;
	}

	public Session(ApplicationInfo applicationInfo, AnalysisParameters parameters) {
		this.applicationInfo = applicationInfo;
		this.parameters = parameters;
		calls.allowCoreThreadTimeOut(true);
	}

	/**
	 * Gets a token, asks the service for a recording and, once it is given, starts the upload of
	 * the audio sent so far and from now on.
	 */
	public void startRecording(final StartRecordListener listener) {
		calls.execute(new Runnable() {
			@Override
			public void run() {
				token = GetToken.getInstance(applicationInfo).access_token;
				StartRequestBody body = new StartRequestBody();
				List<String> types = new ArrayList<String>();
				for (eAnalysisType type : parameters.analysisTypes) {
					if (type != null)
						types.add(type.name());
				}
				body.setRequiredAnalysisTypes(types.toArray(new String[types.size()]));
				body.setDataFormat(parameters.dataFormat);
				body.setRecorderInfo(parameters.metadata);

				String base = BASE_URL;
				HttpPost post = new HttpPost(base + "/recording/start");
				post.setEntity(new StringEntity(gson.toJson(body), ContentType.APPLICATION_JSON));
				String answer = call(post);
				if (answer == null) {
					listener.onStartRecordFailed();
					return;
				}
				StartResponse response = gson.fromJson(answer, StartResponse.class);
				recordingUrl = base + "/recording/" + response.recordingId;
				upload = new Thread(new Runnable() {
					@Override
					public void run() {
						HttpPost post = new HttpPost(recordingUrl + "/upstream");
						post.setEntity(new UpStreamEntity());
						if (call(post) == null)
							Log.e(TAG, "audio upload failed");
					}
				}, "Session upload");
				upload.start();
				listener.onRecordStarted(response);
			}
		});
	}

	/**
	 * Blocks given before the start answer wait here and go up after it.
	 */
	public void sendAudio(byte[] data) {
		audio.add(data);
	}

	/**
	 * Asks the analysis every analysisPollingInterval ms until the recording is stopped, the
	 * service no longer records or a request fails (respondFailed, then no more polls).
	 */
	public void startPolling(final UpdateListListener listener) {
		polling = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (polling) {
					try {
						Thread.sleep(parameters.analysisPollingInterval);
					} catch (InterruptedException e) {
						return;
					}
					if (!polling)
						return;
					String answer = call(new HttpGet(recordingUrl));
					if (answer == null) {
						listener.respondFailed();
						return;
					}
					GetRecordingAnalysisResponse response = gson.fromJson(answer, GetRecordingAnalysisResponse.class);
					listener.onAnalysisSampleReceived(response);
					if (!"recording".equals(response.result.sessionStatus))
						return;
				}
			}
		}, "Session polling").start();
	}

	/**
	 * Ends the upload, waits until the service has all the audio, stops polling and stops the
	 * recording.
	 */
	public void stopRecording(final StopRecordListener listener) {
		audio.add(END_OF_AUDIO);
		calls.execute(new Runnable() {
			@Override
			public void run() {
				polling = false;
				if (upload == null) {
					listener.onStopRecordFailed();
					return;
				}
				try {
					upload.join();
				} catch (InterruptedException e) {
				}
				if (call(new HttpPost(recordingUrl + "/stop")) == null)
					listener.onStopRecordFailed();
				else
					listener.onRecordStopped();
			}
		});
	}

	/**
	 * Nothing reaches the listener when the request fails.
	 */
	public void getSummary(final RecordSummaryListener listener) {
		calls.execute(new Runnable() {
			@Override
			public void run() {
				String answer = call(new HttpGet(recordingUrl + "/summary"));
				if (answer != null)
					listener.onRecordSummary(gson.fromJson(answer, GetRecordingAnalysisResponse.class));
			}
		});
	}

	/**
	 * Null until the recording has started.
	 */
	public String getVoteUrl() {
		return recordingUrl == null ? null : recordingUrl + "/vote";
	}

	/**
	 * Sends the request with the token; the answer's text when the service answers 200, else null.
	 */
	private String call(HttpRequestBase request) {
		DefaultHttpClient client = new DefaultHttpClient();
		request.addHeader(token);
		try {
			HttpResponse response = client.execute(request);
			String answer = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == 200)
				return answer;
			Log.e(TAG, request.getURI() + " answered " + response.getStatusLine());
		} catch (IOException e) {
			Log.e(TAG, request.getURI() + " failed: " + e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * The body of the upload: each audio block is written and flushed as it arrives, as one chunk,
	 * until the end block.
	 */
	private class UpStreamEntity extends AbstractHttpEntity {
		UpStreamEntity() {
			setChunked(true);
			setContentType("application/octet-stream");
		}

		@Override
		public boolean isRepeatable() {
			return false;
		}

		@Override
		public long getContentLength() {
			return -1;
		}

		@Override
		public InputStream getContent() {
			throw new UnsupportedOperationException("the audio is written as it arrives");
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			try {
				for (byte[] block = audio.take(); block != END_OF_AUDIO; block = audio.take()) {
					out.write(block);
					out.flush();
				}
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		}

		@Override
		public boolean isStreaming() {
			return true;
		}
	}
}
