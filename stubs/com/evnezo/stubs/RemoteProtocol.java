package com.evnezo.stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the wire side of the app's protocol engines (VNC, RDP, NEAR, the SSH tunnel and the
 * RD gateway), which were its native library and are not to be had here. It opens a TCP connection
 * to a computer's address and speaks the one plain line protocol that RemoteComputer answers: a
 * request is a line of words, the answer one line of words; each word is percent-encoded, so a word
 * may be empty or hold spaces. It moves words and nothing else: what they mean is the app's.
 */
public final class RemoteProtocol implements Closeable {
	private final Socket mSocket;
	private final BufferedReader mIn;
	private final OutputStream mOut;

	private RemoteProtocol(Socket socket) throws IOException {
		mSocket = socket;
		mIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		mOut = socket.getOutputStream();
	}

	/** Connects to host:port; a closed port, an unknown host or a timeout throw as the socket does. */
	public static RemoteProtocol open(String host, int port, int timeoutMillis) throws IOException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), timeoutMillis);
			s.setSoTimeout(0);
			return new RemoteProtocol(s);
		} catch (IOException e) {
			s.close();
			throw e;
		}
	}

	/** Sends the words as one request and returns the answer's words. */
	public synchronized String[] call(String... words) throws IOException {
		writeLine(mOut, words);
		String[] answer = readLine(mIn);
		if (answer == null)
			throw new IOException("closed by the remote computer");
		return answer;
	}

	@Override
	public void close() {
		try {
			mSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}


	static void writeLine(OutputStream out, String... words) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String w : words) {
			if (b.length() > 0)
				b.append(' ');
			b.append(encode(w));
		}
		b.append('\n');
		out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** The words of the next line; null at the end of the stream. */
	static String[] readLine(BufferedReader in) throws IOException {
		String line = in.readLine();
		if (line == null)
			return null;
		String[] words = line.split(" ", -1);
		for (int i = 0; i < words.length; i++)
			words[i] = URLDecoder.decode(words[i], "UTF-8");
		return words;
	}

	private static String encode(String word) throws UnsupportedEncodingException {
		return URLEncoder.encode(word == null ? "" : word, "UTF-8");
	}
}
