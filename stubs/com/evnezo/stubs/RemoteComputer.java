package com.evnezo.stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for a remote computer (another machine, not rebuilt here): plain Java, listening on
 * 127.0.0.1 only, answering RemoteProtocol's line protocol. Its kind is vnc, rdp, near, ssh or rdg.
 * It offers the auth types it was given with accept() and signs in only with their credentials; an
 * rdp computer shows a certificate first; a vnc computer with a user logged in offers to share the
 * display or log in beside; a near computer offers its sessions and shares a folder; ssh and rdg
 * computers, once signed in, relay the connection to the address asked for. Its screen, of fixed
 * size, is drawn here and changes only by what a client sends: its name, the text typed so far, the
 * pointer where it was last put, and a mark where it was last clicked.
 *
 * Run on its own: java -cp target/classes com.evnezo.stubs.RemoteComputer KIND NAME PORT [TYPE:USER:PASSWORD]...
 * [share=FOLDER] [session=ID:USER:DOMAIN:LONGNAME:CONSOLE(0|1)]... [loggedIn=CANASK:CANNEW(0|1)]
 */
public final class RemoteComputer implements Closeable {
	public static final int WIDTH = 800, HEIGHT = 600;

	private final String mKind, mName;
	private final Map<String, String[]> mAccepts = new LinkedHashMap<>();
	private final List<String[]> mSessions = new ArrayList<>();
	private final List<Socket> mClients = new ArrayList<>();
	private String mCertSubject, mCertIssuer;
	private File mShare;
	private boolean mLoggedIn, mCanAsk, mCanNew;
	private Boolean mConfirm;
	private ServerSocket mServer;

	private final StringBuilder mTyped = new StringBuilder();
	private int mPointerX = -1, mPointerY = -1, mClickX = -1, mClickY = -1, mButtons, mWheel;
	private final List<Integer> mHeldKeys = new ArrayList<>();

	public RemoteComputer(String kind, String name) {
		mKind = kind;
		mName = name;
		mCertSubject = name;
		mCertIssuer = name;
	}

	/** Offers auth type (an int of the kind's protocol) and signs in with these credentials for it. */
	public RemoteComputer accept(int type, String user, String password) {
		mAccepts.put(Integer.toString(type), new String[]{user, password});
		return this;
	}

	public RemoteComputer certificate(String subject, String issuer) {
		mCertSubject = subject;
		mCertIssuer = issuer;
		return this;
	}

	/** A near computer's session; the id "__newSession__" stands for a new one. */
	public RemoteComputer session(String id, String user, String domain, String longUser, boolean console) {
		mSessions.add(new String[]{id, user, domain, longUser, console ? "1" : "0"});
		return this;
	}

	/** A vnc computer with a user logged in at its screen. */
	public RemoteComputer loggedIn(boolean canAsk, boolean canNew) {
		mLoggedIn = true;
		mCanAsk = canAsk;
		mCanNew = canNew;
		return this;
	}

	/** The folder a near computer shares; the share is named after it. */
	public RemoteComputer share(File folder) {
		mShare = folder;
		return this;
	}

	/** The person at the computer answers a request for a session (until then the request waits). */
	public synchronized void confirm(boolean accept) {
		mConfirm = accept;
		notifyAll();
	}

	/** Listens on 127.0.0.1:port (0: a free port); returns the port. */
	public int start(int port) throws IOException {
		mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!mServer.isClosed()) {
				try {
					Socket s = mServer.accept();
					synchronized (this) {
						mClients.add(s);
					}
					new Thread(() -> serve(s), mName + " client").start();
				} catch (IOException e) {
					// closed
				}
			}
		}, mName + " listener");
		t.setDaemon(true);
		t.start();
		return mServer.getLocalPort();
	}

	@Override
	public synchronized void close() throws IOException {
		mServer.close();
		for (Socket s : mClients)
			s.close();
	}

	/** How many clients are connected now. */
	public synchronized int clients() {
		mClients.removeIf(Socket::isClosed);
		return mClients.size();
	}

	public synchronized String typed() {
		return mTyped.toString();
	}

	/** Where the pointer was last put, {x, y}; -1 before. */
	public synchronized int[] pointer() {
		return new int[]{mPointerX, mPointerY};
	}

	/** Where a button last went down, {x, y}; -1 before. */
	public synchronized int[] click() {
		return new int[]{mClickX, mClickY};
	}

	/** The sum of the vertical wheel steps received. */
	public synchronized int wheel() {
		return mWheel;
	}

	private void serve(Socket s) {
		boolean signedIn = false;
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = socket.getOutputStream();
			String[] w;
			while ((w = RemoteProtocol.readLine(in)) != null) {
				String[] answer;
				if (w[0].equals("HELLO"))
					answer = words("HELLO", mKind, mName, WIDTH, HEIGHT);
				else if (w[0].equals("CERT") && mKind.equals("rdp"))
					answer = words("CERT", mCertSubject, mCertIssuer, fingerprint());
				else if (w[0].equals("TYPES"))
					answer = typesAnswer();
				else if (w[0].equals("LOGIN")) {
					signedIn = login(w);
					answer = words(signedIn ? "OK" : "DENIED");
				} else if (!signedIn)
					answer = words("ERR", -8);
				else if (w[0].equals("CONNECT") && (mKind.equals("ssh") || mKind.equals("rdg"))) {
					relay(socket, out, w[1], Integer.parseInt(w[2]));
					return;
				} else
					answer = signedInAnswer(w);
				RemoteProtocol.writeLine(out, answer);
			}
		} catch (IOException | RuntimeException e) {
			// the client went
		}
	}

	private String[] typesAnswer() {
		List<String> t = new ArrayList<>(mAccepts.keySet());
		t.add(0, "TYPES");
		return t.toArray(new String[0]);
	}

	/** LOGIN TYPE USER PASSWORD DOMAIN: the type must be offered and its credentials match. */
	private boolean login(String[] w) {
		String[] c = mAccepts.get(mKind.equals("ssh") || mKind.equals("rdg") || mKind.equals("rdp") ? mAccepts.keySet().iterator().next() : w[1]);
		String user = w.length > 4 && !w[4].isEmpty() ? w[4] + "\\" + w[2] : w[2];
		return c != null && c[0].equals(user) && c[1].equals(w[3]);
	}

	private String[] signedInAnswer(String[] w) throws IOException {
		switch (w[0]) {
			case "SESSIONS":
				return sessions();
			case "SESSION":
				return words(w[1].equals("__newSession__") || w[1].equals("virtual") || isConsole(w[1]) ? "OK" : "WAIT");
			case "CONFIRM":
				return words(awaitConfirm() ? "OK" : "DECLINED");
			case "FRAME":
				return words("FRAME", WIDTH, HEIGHT, Base64.getEncoder().encodeToString(frame()));
			case "POINTER":
				pointer(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
				return words("OK");
			case "WHEEL":
				synchronized (this) {
					mWheel += Integer.parseInt(w[2]);
				}
				return words("OK");
			case "KEY":
				key(Integer.parseInt(w[1]), w[2].equals("1"));
				return words("OK");
			case "TEXT":
				synchronized (this) {
					mTyped.append(w[1]);
				}
				return words("OK");
			case "SHORTCUT":
				synchronized (this) {
					mTyped.append('[').append(w[1]).append(']');
				}
				return words("OK");
			default:
				return mShare != null ? files(w) : words("ERR", -7);
		}
	}

	private String[] sessions() {
		List<String> a = new ArrayList<>();
		a.add("SESSIONS");
		if (mKind.equals("vnc") && mLoggedIn) {
			a.add("apple");
			a.add(mCanAsk ? "1" : "0");
			a.add(mCanNew ? "1" : "0");
		}
		if (mKind.equals("near"))
			for (String[] s : mSessions)
				a.addAll(java.util.Arrays.asList(s));
		return a.toArray(new String[0]);
	}

	private boolean isConsole(String id) {
		for (String[] s : mSessions)
			if (s[0].equals(id))
				return s[4].equals("1");
		return false;
	}

	private synchronized boolean awaitConfirm() {
		try {
			long end = System.currentTimeMillis() + 60000;
			while (mConfirm == null && System.currentTimeMillis() < end)
				wait(end - System.currentTimeMillis());
		} catch (InterruptedException e) {
			return false;
		}
		return Boolean.TRUE.equals(mConfirm);
	}

	/** Signed in to an ssh or rdg computer: the connection goes on to host:port, both ways. */
	private void relay(Socket client, OutputStream out, String host, int port) throws IOException {
		Socket target;
		try {
			target = new Socket(host, port);
		} catch (IOException e) {
			RemoteProtocol.writeLine(out, words("ERR", -104));
			return;
		}
		RemoteProtocol.writeLine(out, words("OK"));
		try (Socket t = target) {
			Thread up = new Thread(() -> pump(client, t));
			up.start();
			pump(t, client);
		}
	}

	private static void pump(Socket from, Socket to) {
		byte[] b = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			for (int n; (n = in.read(b)) > 0; )
				to.getOutputStream().write(b, 0, n);
		} catch (IOException e) {
			// one side went
		}
		try {
			from.close();
			to.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private synchronized void pointer(int mask, int x, int y) {
		mPointerX = x;
		mPointerY = y;
		if ((mask & ~mButtons & 7) != 0) {
			mClickX = x;
			mClickY = y;
		}
		mButtons = mask;
	}

	/** X11 keysyms: Latin-1 and Unicode ones type their character, BackSpace and Return edit. */
	private synchronized void key(int sym, boolean down) {
		if (!down) {
			mHeldKeys.remove(Integer.valueOf(sym));
			return;
		}
		if (sym == 0xff08) {
			if (mTyped.length() > 0)
				mTyped.setLength(mTyped.length() - 1);
		} else if (sym == 0xff0d)
			mTyped.append('\n');
		else if ((sym >= 0x20 && sym <= 0xff) || (sym & 0xff000000) == 0x01000000) {
			String c = new String(Character.toChars(sym & 0xffffff));
			StringBuilder held = new StringBuilder();
			for (int k : mHeldKeys)
				held.append(k == 0xffe3 || k == 0xffe4 ? "Ctrl+" : k == 0xffe9 || k == 0xffea ? "Alt+" : k == 0xffeb || k == 0xffec ? "Super+" : "");
			mTyped.append(held.length() > 0 ? "[" + held + c + "]" : c);
		} else if (!mHeldKeys.contains(sym))
			mHeldKeys.add(sym);
	}

	private synchronized byte[] frame() throws IOException {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x1f3a5f));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		g.drawString(mName, 24, 56);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 22));
		int y = 110;
		for (String line : mTyped.toString().split("\n", -1)) {
			g.drawString(line, 24, y);
			y += 30;
		}
		if (mClickX >= 0) {
			g.setColor(Color.YELLOW);
			g.drawOval(mClickX - 12, mClickY - 12, 24, 24);
		}
		if (mPointerX >= 0) {
			g.setColor(Color.RED);
			g.fillPolygon(new int[]{mPointerX, mPointerX + 14, mPointerX + 5}, new int[]{mPointerY, mPointerY + 10, mPointerY + 16}, 3);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	private String fingerprint() {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((mCertSubject + "/" + mCertIssuer).getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 16; i++)
				b.append(String.format(i == 0 ? "%02X" : ":%02X", d[i]));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The shared folder's requests; paths are "/SHARE/..." and errors NResult codes. */
	private String[] files(String[] w) throws IOException {
		if (w[0].equals("SHARES"))
			return words("SHARES", mShare.getName());
		File f = inShare(w[1]);
		if (f == null)
			return words("ERR", -501);
		switch (w[0]) {
			case "LIST": {
				File[] items = f.listFiles();
				if (items == null)
					return words("ERR", -506);
				List<String> a = new ArrayList<>();
				a.add("LIST");
				for (File i : items)
					a.addAll(java.util.Arrays.asList(i.getName(), i.isDirectory() ? "1" : "2", Long.toString(i.length()), i.getName().startsWith(".") ? "1" : "0"));
				return a.toArray(new String[0]);
			}
			case "STAT":
				return f.exists() ? words("STAT", f.isDirectory() ? 1 : 2, f.length()) : words("ERR", -506);
			case "MKDIR":
				return f.exists() ? words("ERR", -503) : !f.getParentFile().isDirectory() ? words("ERR", -506) : result(f.mkdir());
			case "MOVE": {
				File to = inShare(w[2]);
				return to == null ? words("ERR", -501) : !f.exists() ? words("ERR", -506) : to.exists() ? words("ERR", -503) : result(f.renameTo(to));
			}
			case "DELETE":
				return f.exists() ? result(delete(f)) : words("ERR", -506);
			case "READ": {
				if (!f.isFile())
					return words("ERR", -506);
				try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
					long offset = Long.parseLong(w[2]);
					byte[] b = new byte[(int) Math.max(0, Math.min(Long.parseLong(w[3]), r.length() - offset))];
					r.seek(offset);
					r.readFully(b);
					return words("DATA", Base64.getEncoder().encodeToString(b));
				}
			}
			case "WRITE": {
				if (!f.getParentFile().isDirectory())
					return words("ERR", -506);
				try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
					long offset = Long.parseLong(w[2]);
					if (offset == 0)
						r.setLength(0);
					r.seek(offset);
					r.write(Base64.getDecoder().decode(w[3]));
					return words("OK");
				}
			}
			default:
				return words("ERR", -7);
		}
	}

	/** The file at a "/SHARE/..." path, or null when the path leaves the share. */
	private File inShare(String path) throws IOException {
		String prefix = "/" + mShare.getName();
		if (!path.equals(prefix) && !path.startsWith(prefix + "/"))
			return null;
		File f = new File(mShare, path.substring(prefix.length())).getCanonicalFile();
		File root = mShare.getCanonicalFile();
		return f.equals(root) || f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
	}

	private static boolean delete(File f) throws IOException {
		File[] items = f.isDirectory() && !Files.isSymbolicLink(f.toPath()) ? f.listFiles() : null;
		if (items != null)
			for (File i : items)
				delete(i);
		return f.delete();
	}

	private static String[] result(boolean done) {
		return done ? words("OK") : words("ERR", -500);
	}

	private static String[] words(Object... w) {
		String[] s = new String[w.length];
		for (int i = 0; i < w.length; i++)
			s[i] = String.valueOf(w[i]);
		return s;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		RemoteComputer c = new RemoteComputer(args[0], args[1]);
		for (int i = 3; i < args.length; i++) {
			String[] p = args[i].split("[:=]", -1);
			if (p[0].equals("share"))
				c.share(new File(p[1]));
			else if (p[0].equals("session"))
				c.session(p[1], p[2], p[3], p[4], p[5].equals("1"));
			else if (p[0].equals("loggedIn"))
				c.loggedIn(p[1].equals("1"), p[2].equals("1"));
			else
				c.accept(Integer.parseInt(p[0]), p[1], p[2]);
		}
		System.out.println(args[0] + " computer " + args[1] + " listening on 127.0.0.1:" + c.start(Integer.parseInt(args[2])));
		Thread.currentThread().join(); // serves until stopped (Ctrl-C)
	}
}
