// Stand-in for the voice-analysis web service: issues tokens, keeps each recording's audio, analyses it segment by segment (level, zero crossings, peak) and takes votes.
package analysisserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves under http://127.0.0.1:port/v3 (every call but /token needs "Authorization: Bearer <token>"):
 * POST /token (form productId, apiKey) -> {"access_token"}; POST /recording/start (JSON) -> {"recordingId"};
 * POST /recording/{id}/upstream (16-bit 8000 Hz mono PCM, read as it arrives);
 * GET /recording/{id} -> the analysis so far; POST /recording/{id}/stop; GET /recording/{id}/summary;
 * POST /recording/{id}/vote (form voteScore, subject, offset, verbalVote, duration).
 */
public class AnalysisServer {
	// The mood groups, in the app's order.
	static final String[] GROUPS = {"admiration", "anger", "anxiety", "belief", "creativity", "desire", "disliking",
			"unhappiness", "dominance", "egoism", "excitement", "friendliness", "happiness", "hope", "hostility",
			"inferiority", "loneliness", "love", "motivation", "self esteem", "self control"};
	private static final int BYTES_PER_MILLI = 16;

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final int segmentMillis;
	private volatile int maxMillis = 5 * 60 * 1000;
	private volatile boolean failing;
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, Recording> recordings = new ConcurrentHashMap<String, Recording>();
	private final List<Map<String, String>> votes = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<String> startBodies = new CopyOnWriteArrayList<String>();

	public AnalysisServer(int port, int segmentMillis) {
		this.segmentMillis = segmentMillis;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/v3/", this::handle);
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v3";
	}

	public List<Map<String, String>> votes() {
		return votes;
	}

	public List<String> startBodies() {
		return startBodies;
	}

	/** While failing, every request is answered 500. */
	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	/** A recording whose audio reaches this length ends with the status "timeout". */
	public void setMaxMillis(int maxMillis) {
		this.maxMillis = maxMillis;
	}

	private class Recording {
		final ByteArrayOutputStream audio = new ByteArrayOutputStream();
		boolean stopped;

		synchronized void receive(byte[] data, int length) {
			int room = maxMillis * BYTES_PER_MILLI - audio.size();
			audio.write(data, 0, Math.max(0, Math.min(length, room)));
		}

		synchronized String status() {
			return audio.size() >= maxMillis * BYTES_PER_MILLI ? "timeout" : stopped ? "stopped" : "recording";
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/v3".length());
			boolean post = "POST".equals(ex.getRequestMethod());
			if (failing) {
				reply(ex, 500, "{\"status\":\"failure\"}");
				return;
			}
			if (post && path.equals("/token")) {
				Map<String, String> form = readForm(ex);
				if (form.get("apiKey") == null || form.get("apiKey").isEmpty()) {
					reply(ex, 401, "{\"status\":\"failure\",\"reason\":\"no api key\"}");
					return;
				}
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				reply(ex, 200, "{\"status\":\"success\",\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}");
				return;
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
				reply(ex, 401, "{\"status\":\"failure\",\"reason\":\"unauthorized\"}");
				return;
			}
			if (post && path.equals("/recording/start")) {
				startBodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String id = UUID.randomUUID().toString();
				recordings.put(id, new Recording());
				reply(ex, 200, "{\"status\":\"success\",\"recordingId\":\"" + id + "\"}");
				return;
			}
			String[] parts = path.split("/");
			Recording rec = parts.length >= 3 && parts[1].equals("recording") ? recordings.get(parts[2]) : null;
			String call = (post ? "POST " : "GET ") + (parts.length == 4 ? parts[3] : parts.length == 3 ? "" : "?");
			if (call.equals("POST vote") && parts[1].equals("recording")) {
				// Saved moods are voted on long after, so a vote needs no recording of this run.
				Map<String, String> vote = readForm(ex);
				vote.put("token", auth);
				vote.put("recordingId", parts[2]);
				votes.add(vote);
				System.out.println("vote: " + vote);
				reply(ex, 200, "{\"status\":\"success\"}");
			} else if (rec == null) {
				reply(ex, 404, "{\"status\":\"failure\",\"reason\":\"no such recording\"}");
			} else if (call.equals("POST upstream")) {
				InputStream in = ex.getRequestBody();
				byte[] buffer = new byte[4096];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer))
					rec.receive(buffer, n);
				reply(ex, 200, "{\"status\":\"success\"}");
			} else if (call.equals("GET ")) {
				reply(ex, 200, analysis(rec, false));
			} else if (call.equals("POST stop")) {
				synchronized (rec) {
					rec.stopped = true;
				}
				reply(ex, 200, "{\"status\":\"success\"}");
			} else if (call.equals("GET summary")) {
				reply(ex, 200, analysis(rec, true));
			} else {
				reply(ex, 404, "{\"status\":\"failure\",\"reason\":\"no such call\"}");
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * The recording's segments of segmentMillis each (while it records, only whole ones) and, for
	 * the summary, its most frequent primary and secondary mood groups.
	 */
	private String analysis(Recording rec, boolean summary) {
		byte[] audio;
		String status;
		synchronized (rec) {
			audio = rec.audio.toByteArray();
			status = rec.status();
		}
		int segmentBytes = segmentMillis * BYTES_PER_MILLI;
		int count = status.equals("recording") ? audio.length / segmentBytes : (audio.length + segmentBytes - 1) / segmentBytes;
		int[] primaries = new int[GROUPS.length];
		int[] secondaries = new int[GROUPS.length];
		StringBuilder segments = new StringBuilder();
		for (int i = 0; i < count; i++) {
			int length = Math.min(segmentBytes, audio.length - i * segmentBytes);
			int[] m = measure(audio, i * segmentBytes, length);
			primaries[m[1]]++;
			secondaries[m[2]]++;
			String group = m[0] < 23 ? "low" : m[0] < 63 ? "medium" : "high";
			segments.append(i == 0 ? "" : ",")
					.append("{\"offset\":").append(i * segmentMillis)
					.append(",\"duration\":\"").append(length / BYTES_PER_MILLI)
					.append("\",\"analysis\":{\"Temper\":{\"Value\":\"").append(m[0]).append("\",\"Group\":\"").append(group)
					.append("\"},\"Mood\":{\"Group21\":").append(pair(m, "", ""))
					.append(",\"Composite\":").append(pair(m, "Feeling ", "A touch of ")).append("}}}");
		}
		String groups = !summary || count == 0 ? "" : ",\"analysisSummary\":{\"MoodGroupSummary\":{\"value\":{\"Primary\":\""
				+ GROUPS[mostFrequent(primaries)] + "\",\"Secondary\":\"" + GROUPS[mostFrequent(secondaries)] + "\"}}}";
		return "{\"status\":\"success\",\"result\":{\"duration\":\"" + audio.length / BYTES_PER_MILLI + "\",\"sessionStatus\":\""
				+ status + "\",\"analysisSegments\":[" + segments + "]" + groups + "}}";
	}

	private static String pair(int[] m, String primaryText, String secondaryText) {
		return "{\"Primary\":{\"Id\":" + m[1] + ",\"Phrase\":\"" + primaryText + GROUPS[m[1]] + "\"},\"Secondary\":{\"Id\":"
				+ m[2] + ",\"Phrase\":\"" + secondaryText + GROUPS[m[2]] + "\"}}";
	}

	/**
	 * {temper value, primary group, secondary group} of little-endian 16-bit samples. The value is
	 * the RMS level from -60 dB (0) to full scale (100); the primary group is one of 7 bands of
	 * zero-crossing rate times the 3 levels (low, medium, high); the secondary moves on from it
	 * by the crest factor (peak / RMS).
	 */
	static int[] measure(byte[] audio, int from, int length) {
		int n = length / 2;
		double sum = 0;
		int peak = 0;
		int crossings = 0;
		int previous = 0;
		for (int i = 0; i < n; i++) {
			int s = (short) ((audio[from + 2 * i] & 0xff) | (audio[from + 2 * i + 1] << 8));
			sum += (double) s * s;
			peak = Math.max(peak, Math.abs(s));
			if (i > 0 && (s < 0) != (previous < 0))
				crossings++;
			previous = s;
		}
		double rms = Math.max(1, Math.sqrt(sum / Math.max(n, 1)));
		int value = (int) Math.max(0, Math.min(100, Math.round((20 * Math.log10(rms / 32768) + 60) * 100 / 60)));
		int level = value < 23 ? 0 : value < 63 ? 1 : 2;
		int band = Math.min(6, crossings * 14 / Math.max(n, 1));
		int primary = band * 3 + level;
		int crest = (int) Math.max(0, Math.min(19, (peak / rms - 1) * 4));
		return new int[] {value, primary, (primary + 1 + crest) % GROUPS.length};
	}

	private static int mostFrequent(int[] counts) {
		int best = 0;
		for (int i = 1; i < counts.length; i++)
			if (counts[i] > counts[best])
				best = i;
		return best;
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String field : body.split("&")) {
			int eq = field.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void reply(HttpExchange ex, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** args: port [segmentMillis, 5000 by default]; prints the base URL and serves until killed. */
	public static void main(String[] args) {
		AnalysisServer server = new AnalysisServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 5000);
		server.start();
		System.out.println(server.baseUrl());
	}
}
