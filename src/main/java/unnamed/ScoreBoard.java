/*
 * Client for an online leaderboard over HTTP. fetchMidn fetches an identifier into the static
 * midn, which fetchScores and submitScore send with the game id from GameMIDlet.settings.
 * fetchScores reads a '#'-separated list, parseScores splits it into scores and scoreCount, and
 * the first records fill entries; submitScore sets statusMessage from whether the reply contains
 * NO. Each request keeps its connection and stream in shared fields that closeConnection releases,
 * and statusMessage is the static result the score screen reads.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;

import main.GameMIDlet;

public class ScoreBoard {
	public static String statusMessage = "";
	public static String midn = "";

	public static String contactNumber = "910000000000";
	public static boolean enabled = true;
	String lastLog;
	public Slot[] entries;
	GameEngine owner;
	public int scoreCount;
	public int requestState = 0;
	public HttpConnection pendingConnection = null;

	/**
	 * Resets NameEntryScreen.slotCount by the same height rule and fills every entry with an empty
	 * Slot, so fetchScores can assign fields without null checks.
	 */
	public ScoreBoard(GameEngine parent) {
		owner = parent;

		// set slot count based on screen height
		if (GameEngine.screenHeight >= 297)
			NameEntryScreen.slotCount = 10;
		else
			NameEntryScreen.slotCount = 5;

		// create slots
		entries = new Slot[NameEntryScreen.slotCount];
		for (byte i = 0; i < NameEntryScreen.slotCount; i++)
			entries[i] = new Slot();
	}

	String action = null;
	public String[] scores = null;
	public String[] scoreNames = null;
	InputStream responseStream = null;
	HttpConnection connection = null;
	String result = null;

	public void submitScore(String name, String score) {
		this.action = "SubmitScore";
		String gameId = new String();
		String midn = ScoreBoard.midn;
		gameId = GameMIDlet.settings.get("gameid");

		String leaderboardUrl = "";
		leaderboardUrl = GameMIDlet.settings.get("LEADERBOARD-URL");
		String str = leaderboardUrl + "?ac=" + action + "&midn=" + midn
				+ "&gameid=" + gameId + "&name=" + encode(name) + "&score=" + score;

		if (!str.startsWith("http://") && !(str.startsWith("https://"))) {
			str = "http://" + str;
		}
		try {
			connection = ConnectionFactory.open(str,
					Connector.READ);
		} catch (Exception e1) {
			lastLog = e1.getMessage();
			System.out.println(e1);
			e1.printStackTrace();
			return;

		}
		try {

			if (connection.getResponseCode() == 200) {

				responseStream = connection.openInputStream();
				byte[] data = new byte[128];
				int chunk = 0;
				int index = 0;

				// Reads at most 128 bytes, stopping early when read returns -1 at end of stream.
				while ((index < 128)
						&& ((chunk = responseStream.read(data, index,
								(data.length - index))) >= 0)) {
					index += chunk;
				}

				responseStream.close();
				// Any NO in the reply means the score did not place; a non-200 code or an
				// IOException gives a failure message instead.
				if (new String(data, 0, index).indexOf("NO") == -1) {
					statusMessage = "You are among the top 10 Scoreres.";
				} else {
					statusMessage = "You are not among the top 10 Scoreres.";

				}

			} else {
				lastLog = "Response Not ok";
				statusMessage = "Connection failed, Please try again later.";
			}

			connection.close();
		} catch (IOException e) {
			statusMessage = "Connection failed. Please try again later.";
		}

		finally {
			closeConnection();
		}

	}

	/** Closes the response stream and the connection of the last request, if open. */
	private void closeConnection() {
		if (responseStream != null) {
			try {
				responseStream.close();
				responseStream = null;
			} catch (IOException ioe) {
				lastLog = ioe.getMessage();
			}
		}
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	// percent-encodes a value for use in a query string
	private static String encode(String value) {
		if (value == null)
			return null;
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.') {
				out.append((char) c);
			} else {
				out.append('%');
				out.append("0123456789ABCDEF".charAt(c >> 4));
				out.append("0123456789ABCDEF".charAt(c & 0xF));
			}
		}
		return out.toString();
	}

	/**
	 * midn becomes the trimmed text after the first space, or the whole reply when there is none,
	 * so OK 1234 gives 1234. An empty reply sets midn to empty; a failure leaves it unchanged and
	 * sets statusMessage.
	 */
	public void fetchMidn() {
		String url = GameMIDlet.settings.get("MIDN-URL");

		if (!url.startsWith("http://") && !(url.startsWith("https://"))) {
			url = "http://" + url;
		}
		try {
			connection = ConnectionFactory.open(url,
					Connector.READ);
			lastLog = "conn created";

		} catch (Exception e1) {
			statusMessage = "Connection Error.";
			return;
		}

		try {
			connection.getResponseCode();
			responseStream = connection.openInputStream();

			byte[] data = new byte[1024];
			// The first byte is read ahead; each pass stores the pending byte and reads the next,
			// so index counts stored bytes.
			byte count = (byte) responseStream.read();
			data[0] = count;
			int index = 0;

			// read until end of stream or a full buffer (a 0xFF byte also ends the read)
			while (count != -1 && index < data.length) {
				data[index] = count;
				count = (byte) responseStream.read();
				lastLog += count;
				index++;
			}
			responseStream.close();

			String res = new String(data, 0, index);

			if (!res.equals("") && res.length() > 0) {
				midn = res;
				midn = res.substring((res.indexOf(' ') + 1), res.length())
						.trim();

			} else
				midn = "";

		} catch (java.io.IOException e) {

			statusMessage = "Connection Error.";

		} catch (Exception e) {

			statusMessage = "Connection Error.";
		}
		finally {
			closeConnection();
		}

	}

	public void fetchScores() {
		this.action = "ScoreBoard";
		String gameId = new String();
		lastLog = "getting midn n gameid";
		GameMIDlet.settings.get("midn");

		gameId = GameMIDlet.settings.get("gameid");
		lastLog = "midn n gameid set";
		String leaderboardUrl = "";
		leaderboardUrl = GameMIDlet.settings.get("LEADERBOARD-URL");
		String str = leaderboardUrl + "?ac=" + action + "&midn=" + midn
				+ "&gameid=" + gameId;

		if (!str.startsWith("http://") && !(str.startsWith("https://"))) {
			str = "http://" + str;
		}
		try {
			connection = ConnectionFactory.open(str,
					Connector.READ);
			lastLog = "conn created";
		} catch (Exception e1) {
			statusMessage = "Connection Error.";
			return;

		}

		try {

			connection.getResponseCode();
			responseStream = connection.openInputStream();
			byte[] data = new byte[256];
			byte count = (byte) responseStream.read();
			data[0] = count;
			int index = 0;

			// read until end of stream or a full buffer (a 0xFF byte also ends the read)
			while (count != -1 && index < data.length) {
				data[index] = count;
				count = (byte) responseStream.read();
				lastLog += count;
				index++;
			}
			responseStream.close();

			String response = new String(data, 0, index);
			// Cleared, then set to YES or NO by parseScores, or to an error message if parsing
			// throws; result keeps the same value.
			this.statusMessage = "";

			try {
				this.statusMessage = parseScores(response);

			} catch (Exception e) {
				statusMessage = "Connection Error.";
			} finally {
				result = this.statusMessage;
			}

		} catch (IOException e) {

			statusMessage = "Connection Error.";
			System.out.println("Problem in getting Response" + e);

		} catch (Exception e) {

			statusMessage = "Connection Error.";
		}
		finally {
			closeConnection();
		}

		// Records fill entries only after a YES parse, at most slotCount of them, stopping at the
		// first null; each is name, comma, value, so Ann, 120 gives name Ann and value 120. A
		// value that is not an integer throws NumberFormatException out of this method.
		if (scores != null) {
			if (result.equals("YES")) {
				int recordsCount = scores.length;
				if (recordsCount >= NameEntryScreen.slotCount)
					recordsCount = NameEntryScreen.slotCount;
				// parse the scores
				for (int i = 0; i < recordsCount; i++) {
					String rec = scores[i];
					if (rec == null) {
						break;
					}

					entries[i].name = rec.substring(0, rec.indexOf(",")).trim();
					entries[i].value = Integer.parseInt(rec.substring(
							rec.indexOf(",") + 1, rec.length()).trim());

				}

			}

		}

	}

	/**
	 * Text before the first '#' is skipped and each piece between two '#' becomes a trimmed
	 * record, at most 10, counted in scoreCount; text after the last '#' is not stored. For
	 * X#Ann,120#Bob,90# the records are Ann,120 and Bob,90 with scoreCount 2. Any non-empty input
	 * returns YES, even with no '#' and so no records; only an empty string returns NO and leaves
	 * scores null.
	 */
	public String parseScores(String scoreString) {
		result = null;

		String str = scoreString;
		scores = null;
		int index = str.indexOf("#") + 1;
		int i = 0;
		int length = str.length();
		this.scoreCount = 0;
		if (length > 0) {
			scores = new String[10];
			try {
				for (i = 0; i < length && i < scores.length; i++) {
					if (str.indexOf('#', index) != -1) {
						int tempIndex = str.indexOf('#', index);
						scores[i] = str.substring(index, tempIndex).trim();
						str += scores[i];
						index = tempIndex + 1;
						++this.scoreCount;
						continue;
					}

					return "YES";
				}
				return "YES";
			} catch (Exception e) {
			}
			scores[i] = str.substring(index).trim();
			return "YES";
		}
		return "NO";
	}

}
