/*
 * Traces the network path to a URL's host by running the system ping command with a growing TTL,
 * then reports each hop to a listener and can upload the collected hops to a web endpoint.
 * startTrace checks the URL and passes its host to TraceAsyncTask, whose background thread runs
 * runTrace. runTrace builds one RounteItem per hop, pings each hop's address again through runPing
 * to get a time, and calls onItemFound and then onTraceFinished. The single shared instance holds
 * running and lastTraceTime, which stop a second trace from starting while one runs or within 60
 * seconds of the last one finishing. traceAndReport installs a listener that collects the items
 * and passes them to uploadResult.
 */
package com.gartetor.util;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import com.gartetor.common.JsonParser;

public class LDNetTraceRoute {
	private final String logTag = LDNetTraceRoute.class.getSimpleName();
	/**
	 * Matches the dotted IPv4 address after "From ", the address an intermediate router reports
	 * when the TTL runs out.
	 */
	private static final String ipFromPattern = "(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}";
	private static final String fromHostPattern = "(?<=from ).*(?=: icmp_seq=1 ttl=)";
	/**
	 * Lazy, so "time=12.3 ms" yields "12.3 ms".
	 */
	private static final String timePattern = "(?<=time=).*?ms";

	public static final String methodGet = "get";
	public static final String methodPost = "post";

	/**
	 * Set by startTrace before the task starts and cleared by runTrace or by a task with no host;
	 * while it is true, startTrace returns at once.
	 */
	private boolean running = false;
	
	private long lastTraceTime = 0;

	/**
	 * Only one listener exists; setListener and traceAndReport replace it.
	 */
	TraceListener listener;

	public interface TraceListener {
		void onTraceFinished();

		void onItemFound(RounteItem item);
	}

	private LDNetTraceRoute() {
	}

	/**
	 * The instance is created on the first getInstance call, through class initialization, which
	 * the JVM runs only once.
	 */
	private static class InstanceHolder {
		private static final LDNetTraceRoute instance = new LDNetTraceRoute();
	}

	public static LDNetTraceRoute getInstance() {
		return InstanceHolder.instance;
	}

	public void setListener(TraceListener listener) {
		this.listener = listener;
	}

	public synchronized void startTrace(String url) {
		try {
			if (running) {
				return;
			}
			
			if((System.currentTimeMillis()-lastTraceTime)/1000<60){//避免1分钟内重复traceroute
				return;
			}
			
			URL traceUrl = new URL(url);
			running = true;
			new TraceAsyncTask().execute(traceUrl.getHost());
		} catch (MalformedURLException e) {
			running = false;
			e.printStackTrace();
		}
	}

	/**
	 * Sends one echo request and returns all output lines joined without separators; the result is
	 * empty if the command prints nothing or fails with IOException.
	 */
	private String runPing(AddressExtractor extractor) {
		String str = "";
		Process ping = null;
		BufferedReader reader = null;
		try {
			ping = Runtime.getRuntime().exec("ping -c 1 " + extractor.getAddress());
			reader = new BufferedReader(new InputStreamReader(ping.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				str += line;
			}
			reader.close();
			ping.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (ping != null) {
					ping.destroy();
				}
			} catch (Exception ex) {

			}
		}
		return str;
	}

	/**
	 * The hop starts at 1 and is used as the TTL; the finally block and the steps after it run
	 * even after an exception, so listener callbacks arrive on the background thread.
	 */
	private void runTrace(TraceTask task) {
		Pattern ipPat = Pattern.compile(ipFromPattern);
		Pattern hostPat = Pattern.compile(fromHostPattern);
		Pattern timePat = Pattern.compile(timePattern);
		Process trace = null;
		Matcher m;
		String line = null;
		String cmd;
		boolean toBreak = false;
		BufferedReader reader = null;
		try {
			// At most hops 1 to 29 are probed.
			while (!toBreak && task.getHop() < 30) {
				cmd = "ping -c 1 -t " + task.getHop() + " " + task.getHost();
				trace = Runtime.getRuntime().exec(cmd);
				reader = new BufferedReader(new InputStreamReader(trace.getInputStream()));
				StringBuilder sBuilder = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sBuilder.append(line);
				}
				line = sBuilder.toString();
				Log.e(logTag, "execTrace: " + line);
				reader.close();
				trace.waitFor();
				m = ipPat.matcher(line);

				RounteItem item = new RounteItem();
				item.hop = task.getHop();
				if (m.find()) {
					item.ip = m.group();

					AddressExtractor ipExtractor = new AddressExtractor(item.ip);

					// The TTL-limited reply only supplies the address; a second, unlimited ping to
					// that address supplies the time.
					String pingRes = runPing(ipExtractor);
					// This item is not reported and the hop is not advanced before the loop stops.
					if (pingRes.length() == 0) {
						item.time = "unknown host or network error";
						toBreak = true;
					} else {
						Matcher m2 = timePat.matcher(pingRes);
						if (m2.find()) {
							item.time = m2.group();
						} else {
							item.time = "timeout";
						}

						if (listener != null) {
							listener.onItemFound(item);
						}
						// The hop advances only after an item was reported.
						task.setHop(task.getHop() + 1);
					}
					Log.e(logTag, "execTrace: find" + line);
				} else { // not match
					Matcher m2 = hostPat.matcher(line);
					if (m2.find()) {
						// the target itself answered, so the trace ends here
						item.ip = m2.group();
						Matcher m3 = timePat.matcher(line);
						// A reply with no time is not reported, but the trace still stops.
						if (m3.find()) {
							item.time = m3.group();
							if (listener != null) {
								listener.onItemFound(item);
							}
						}
						toBreak = true;
					} else { // no address in the reply: timeout or unknown host
						// Output with no address counts as a silent hop, e.g. hop 5 is reported as
						// "timeout" and hop 6 follows; empty output stops the trace.
						if (line.length() != 0) {
							item.time = "timeout";
							task.setHop(task.getHop() + 1);
						} else {
							item.time = "unknown host or network error";
							toBreak = true;
						}
						if (listener != null) {
							listener.onItemFound(item);
						}
					}
					Log.e(logTag, "execTrace: not find" + line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (trace != null) {
					trace.destroy();
				}
			} catch (Exception ex) {

			}
		}
		// Set however the loop ended, so the 60-second wait counts from the end of this trace.
		lastTraceTime = System.currentTimeMillis();
		running = false;
		if (listener != null) {
			listener.onTraceFinished();
		}
	}

	/**
	 * One hop result; ip stays null for a silent hop, and time holds either a matched "... ms"
	 * string or one of two fixed messages.
	 */
	public static class RounteItem implements Parcelable {
		public int hop;
		public String ip;
		public String time;

		public RounteItem() {
		}

		/**
		 * Reads in the same order that writeToParcel writes: hop, ip, time.
		 */
		protected RounteItem(Parcel in) {
			hop = in.readInt();
			ip = in.readString();
			time = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(hop);
			dest.writeString(ip);
			dest.writeString(time);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<RounteItem> CREATOR = new Parcelable.Creator<RounteItem>() {
			@Override
			public RounteItem createFromParcel(Parcel in) {
				return new RounteItem(in);
			}

			@Override
			public RounteItem[] newArray(int size) {
				return new RounteItem[size];
			}
		};

		/**
		 * Resets to zero and empty strings rather than null.
		 */
		public void clear() {
			hop = 0;
			time = "";
			ip = "";
		}
	}

	private class TraceAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... urls) {
			// Without this reset, running would stay true and every later startTrace would return
			// at once.
			if (urls == null || urls.length <= 0) {
				running = false;
				return null;
			}
			String url = urls[0];
			TraceTask task = new TraceTask(url, 1);
			runTrace(task);
			return null;
		}
	}

	/**
	 * Holds the traced host and the hop counter that runTrace advances; it is parceled as host,
	 * then hop.
	 */
	private static class TraceTask implements Parcelable {
		private final String host;
		private int hop;

		public TraceTask(String host, int hop) {
			this.host = host;
			this.hop = hop;
		}

		protected TraceTask(Parcel in) {
			host = in.readString();
			hop = in.readInt();
		}

		public String getHost() {
			return host;
		}

		public int getHop() {
			return hop;
		}

		public void setHop(int hop) {
			this.hop = hop;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(host);
			dest.writeInt(hop);
		}

		public static final Parcelable.Creator<TraceTask> CREATOR = new Parcelable.Creator<TraceTask>() {
			@Override
			public TraceTask createFromParcel(Parcel in) {
				return new TraceTask(in);
			}

			@Override
			public TraceTask[] newArray(int size) {
				return new TraceTask[size];
			}
		};
	}

	private class AddressExtractor {

		private static final String parenPattern = "(?<=\\().*?(?=\\))";
		private String address;

		public String getAddress() {
			return address;
		}

		public AddressExtractor(String str) {
			address = str;
			Pattern pattern = Pattern.compile(parenPattern);
			Matcher matcher = pattern.matcher(str);
			if (matcher.find()) {
				address = matcher.group();
			}
		}
	}


	/**
	 * The listener is installed even when startTrace then returns early, so it replaces the
	 * listener that a trace already running would call.
	 */
	public void traceAndReport(final String url, final String method, final String ua, final MultipartEntity param) {
		try {
			final ArrayList<RounteItem> items = new ArrayList<RounteItem>();
			this.setListener(new TraceListener() {
				
				@Override
				public void onTraceFinished() {
					// Nothing is uploaded when no hop was reported.
					if(items.isEmpty()){
						return;
					}
					uploadResult(items, url, method, ua, param);
				}
				
				@Override
				public void onItemFound(RounteItem item) {
					if(item!=null){
						items.add(item);
					}
				}
			});
			startTrace(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadResult(ArrayList<RounteItem> items, String url, String method, String useragent,
			MultipartEntity param) {
		MultipartEntity formEntity = new MultipartEntity();
		try {
			formEntity.addPart("url", new StringBody(url));
			formEntity.addPart("method", new StringBody(method));
			if (param != null) {
				// The encoded multipart body of param is written to memory and sent as a single
				// text field.
				ByteArrayOutputStream baout = new ByteArrayOutputStream();
				param.writeTo(baout);
				String postData = baout.toString();
				formEntity.addPart("param", new StringBody(postData));
			}
			// The whole hop list is sent as JSON in the "tracert" field.
			String traceJson = JsonParser.getInstance().toJson(items);
			formEntity.addPart("tracert", new StringBody(traceJson));
			formEntity.addPart("ua", new StringBody(useragent));
			// Any failure while building or posting the form is caught and only printed.
			FileDownloader.post("http://learn.service.example/apis/user/addUserNetlog?", formEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
