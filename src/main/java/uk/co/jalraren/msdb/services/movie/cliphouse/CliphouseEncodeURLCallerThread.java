package uk.co.jalraren.msdb.services.movie.cliphouse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Asks the Cliphouse encoder, at the URL of the "cliphouse.encode.url" setting, to encode one
 * video (HTTP GET with the video id as parameter vid_id), and logs its answer.
 */
public class CliphouseEncodeURLCallerThread extends Thread {
	private final Logger LOGGER = Logger.getLogger(CliphouseEncodeURLCallerThread.class.getName());
	private final int videoId;

	public CliphouseEncodeURLCallerThread(int videoId) {
		this.videoId = videoId;
	}

	@Override
	public void run() {
		String urlString = ApplicationProperties.getProperty("cliphouse.encode.url") + "?vid_id=" + videoId;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
			int status = connection.getResponseCode();
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				String answer = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
				LOGGER.info("Encoder answered " + status + " for video " + videoId + ": " + answer);
			}
		} catch (Exception e) {
			LOGGER.error("Unable to ask the encoder to encode video " + videoId + " at " + urlString, e);
		}
	}
}
