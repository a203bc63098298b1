// A stand-in for the remote host server, written for this project's tests and manual runs.
// It is not the real server: it only speaks the protocol as the program's own client code
// writes and parses it.
package hoststandin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host stand-in: listens on a port of the loopback address, reads the client's frames
 * (system messages HANDSHAKE and START, then command messages), keeps the session state of each
 * connection and answers every command from the data file and from the requests it keeps.
 *
 * Start it with stubs/start.sh, or in a test with new HostStandIn(dataFile, user, password) and
 * start(0).
 */
public class HostStandIn {

	/** Return and reason codes of the structured error replies. */
	static final int RC_ERROR = 8;
	static final int RSN_PARM = 8;
	static final int RSN_STATE = 12;
	static final int RSN_UNSUPPORTED = 16;
	/** START refusal: reason 28 carries the security product's codes. */
	static final int RSN_SECURITY = 28;

	/** The client's own level (HANDSHAKE vvvrrrmmm,fffff) is checked against this pattern. */
	private static final String LEVEL = "\\d{9},\\d{5}";

	private final HostData data;
	private final Requests requests;
	private final Reports reports;
	private final String userid;
	private final String password;
	private final Object lock = new Object();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private ServerSocket server;
	private volatile boolean verbose;

	/**
	 * Reads the data file; the stand-in accepts only the given user id and password on START.
	 *
	 * @throws UncheckedIOException when the file cannot be read
	 * @throws IllegalArgumentException when a line of the file is not understood
	 */
	public HostStandIn(Path dataFile, String userid, String password) {
		try {
			data = new HostData(dataFile);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + dataFile, e);
		}
		requests = new Requests(data);
		reports = new Reports(data, requests);
		this.userid = userid.toUpperCase(Locale.ROOT);
		this.password = password;
	}

	/**
	 * Listens on the port (0 = any free port) of 127.0.0.1 and serves each connection on its own
	 * daemon thread.
	 *
	 * @return the port it listens on
	 */
	public int start(int port) {
		try {
			server = new ServerSocket();
			server.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port));
		} catch (IOException e) {
			throw new UncheckedIOException("cannot listen on port " + port, e);
		}
		Thread acceptor = new Thread(this::accept, "host-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	/** Stops listening and closes every open connection. */
	public void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Socket socket : clients) {
			close(socket);
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				clients.add(socket);
				Thread worker = new Thread(() -> serve(socket), "host-stand-in-" + socket.getPort());
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				// the server socket was closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		try {
			Session session = new Session(socket);
			byte[] frame;
			while (!session.ended && (frame = session.readFrame()) != null) {
				synchronized (lock) {
					answer(session, frame);
				}
			}
		} catch (IOException | UncheckedIOException e) {
			log("connection ended: " + e.getMessage());
		} finally {
			clients.remove(socket);
			close(socket);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void log(String text) {
		if (verbose) {
			System.out.println(text);
		}
	}

	/** One client connection and what it has done so far. */
	final class Session {
		final DataInputStream in;
		final OutputStream out;
		boolean handshaken;
		boolean started;
		String stc = "";
		boolean ended;
		/** The report streams open in this session, by cookie. */
		final Map<String, Reports.Open> open = new LinkedHashMap<>();

		Session(Socket socket) {
			try {
				in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		/** The next whole frame, or null when the client closed the connection. */
		byte[] readFrame() throws IOException {
			byte[] header = new byte[Replies.TCPIP_HEADER];
			try {
				in.readFully(header);
			} catch (EOFException e) {
				return null;
			}
			int length;
			try {
				length = Integer.parseInt(new String(header, 0, 10, StandardCharsets.US_ASCII).trim());
			} catch (NumberFormatException e) {
				throw new IOException("frame without a length: " + new String(header, StandardCharsets.US_ASCII));
			}
			if (length < Replies.TCPIP_HEADER || length > 16 * 1024 * 1024) {
				throw new IOException("frame length out of range: " + length);
			}
			byte[] frame = Arrays.copyOf(header, length);
			in.readFully(frame, Replies.TCPIP_HEADER, length - Replies.TCPIP_HEADER);
			return frame;
		}

		/** Sends one frame in one write, so the client's first read gets the whole header. */
		void send(byte[] frame) throws IOException {
			out.write(frame);
			out.flush();
		}
	}

	// ---------------------------------------------------------------- dispatch

	private void answer(Session session, byte[] frame) throws IOException {
		char encoding = (char) frame[10];
		if (encoding == 'A' || encoding == 'E') {
			session.send(systemMessage(session, frame, encoding));
			return;
		}
		if (frame.length < Replies.PAYLOAD) {
			throw new IOException("command frame shorter than its header");
		}
		Command command = new Command(Arrays.copyOfRange(frame, Replies.PAYLOAD, frame.length));
		log("<- " + command.word + " " + command.args);
		byte[] reply;
		try {
			reply = command(session, command);
		} catch (Requests.BadRequest e) {
			reply = Replies.structured(RC_ERROR, RSN_PARM, command.word + ": " + e.getMessage());
		} catch (RuntimeException e) {
			// a fault of the stand-in itself: the client still gets an answer, and the trace shows
			e.printStackTrace();
			reply = Replies.structured(RC_ERROR, RSN_STATE, command.word + ": the host stand-in failed: " + e);
		}
		session.send(reply);
		if (command.word.equals("SHUTDOWN")) {
			session.ended = true;
		}
	}

	/**
	 * A command message's payload: the command word, the text up to the first x'FD' (or all of it)
	 * and the parts the client set off with x'FD' (the data between '|' of VALIDATE, IMPORT and
	 * UPDSPMLIST, the parameters of EXECSTCCMD).
	 */
	static final class Command {
		final String word;
		final String args;
		final List<String> parts = new ArrayList<>();

		Command(byte[] payload) {
			int from = 0;
			for (int i = 0; i <= payload.length; i++) {
				if (i == payload.length || payload[i] == (byte) 0xFD) {
					parts.add(new String(payload, from, i - from, Charset.defaultCharset()));
					from = i + 1;
				}
			}
			// the trailing NUL (and the pad byte) end the last part
			int last = parts.size() - 1;
			parts.set(last, parts.get(last).replace("\0", ""));
			String head = parts.get(0).trim();
			int blank = head.indexOf(' ');
			word = (blank < 0 ? head : head.substring(0, blank)).toUpperCase(Locale.ROOT);
			args = blank < 0 ? "" : head.substring(blank + 1).trim();
		}

		/** The comma-separated arguments, at least the given number of them. */
		List<String> fields(int count) throws Requests.BadRequest {
			List<String> fields = new ArrayList<>(Arrays.asList(args.split(",", -1)));
			if (fields.size() < count) {
				throw new Requests.BadRequest("expected " + count + " comma-separated fields, found: " + args);
			}
			return fields;
		}

		/** The data the client put between the first two '|' (sent as x'FD'). */
		String data() throws Requests.BadRequest {
			if (parts.size() < 3) {
				throw new Requests.BadRequest("the data between '|' is missing");
			}
			return parts.get(1);
		}
	}

	private byte[] command(Session session, Command cmd) throws Requests.BadRequest {
		if (!session.started) {
			return Replies.structured(RC_ERROR, RSN_STATE, cmd.word + ": no session; HANDSHAKE and START come first");
		}
		switch (cmd.word) {
		case "SIGNON":
			if (!cmd.args.equalsIgnoreCase(userid)) {
				return Replies.structured(RC_ERROR, RSN_PARM, "SIGNON " + cmd.args + " is not the user of START");
			}
			return Replies.structured(0, 0, "user " + userid + " signed on");
		case "PING":
			// the second comma field says whether the user may change the common SPM list
			return Replies.data(Replies.DESC_DATA, ("PING," + data.hostValue("spmadmin", "N").toUpperCase(Locale.ROOT)
					+ "," + userid).getBytes(Charset.defaultCharset()));
		case "SHUTDOWN":
			return Replies.structured(0, 0, "session of " + userid + " ended");
		case "CONNSTC":
			HostData.Stc stc = data.stc(cmd.args);
			if (stc == null) {
				return Replies.structured(RC_ERROR, RSN_STATE, "CONNSTC: STC " + cmd.args + " is not known to the host");
			}
			session.stc = stc.id;
			return Replies.structured(0, 0, "connected to STC " + stc.id);
		case "GETHOSTPROPERTIES":
			return data.hostProperties();
		case "GETSTCLIST":
			return data.stcList();
		case "GETSTCPROPERTIES":
			HostData.Stc props = data.stc(cmd.args);
			if (props == null) {
				return Replies.structured(RC_ERROR, RSN_STATE, "GETSTCPROPERTIES: STC " + cmd.args + " is not known to the host");
			}
			return data.stcProperties(props);
		case "GETSYSPLEXLIST":
			return data.sysplexList();
		case "GETACTIVEJOBLIST":
			List<String> job = cmd.fields(3);
			return data.activeJobList(job.get(0).trim(), job.get(2).trim());
		case "GETACTIVEJOBLISTFORIMS":
			List<String> ims = cmd.fields(4);
			return data.imsJobList(ims.get(0).trim(), ims.get(1).trim(), ims.get(3).trim());
		case "GETPIDINFO":
			List<String> pid = cmd.fields(2);
			byte[] info = data.pidInfo(pid.get(0).trim(), pid.get(1).trim());
			return info != null ? info
					: Replies.structured(RC_ERROR, RSN_STATE, "GETPIDInfo: process " + pid.get(0).trim() + " was not found");
		case "GETDATASETLIST":
			if (cmd.args.isEmpty()) {
				throw new Requests.BadRequest("a data set name or pattern is needed");
			}
			return data.datasetList(cmd.args);
		case "VALIDATE":
			return validate(cmd);
		case "VERIFY":
			List<String> card = cmd.fields(2);
			if (!card.get(0).trim().equalsIgnoreCase("CARDFILE") || card.size() > 3) {
				throw new Requests.BadRequest("VERIFY CARDFILE,dsn[,member] expected");
			}
			return checked(data.verifyCardFile(card.get(1).trim(), card.size() == 3 ? card.get(2).trim() : ""),
					"card file " + card.get(1).trim() + " is valid");
		case "GETSPMLIST":
			if (!data.spm.containsKey(cmd.args)) {
				throw new Requests.BadRequest("the SPM lists are A03, A04 and A05, not " + cmd.args);
			}
			return data.spmList(cmd.args, 5);
		case "UPDSPMLIST":
			List<String> upd = cmd.fields(2);
			if (!data.spm.containsKey(upd.get(0).trim())) {
				throw new Requests.BadRequest("the SPM lists are A03, A04 and A05, not " + upd.get(0));
			}
			return checked(data.updateSpmList(upd.get(0).trim(), upd.get(1), cmd.data()),
					"SPM list " + upd.get(0).trim() + " saved");
		case "GETTEMPLATELIST":
			return requests.templateList(cmd.args.trim().toUpperCase(Locale.ROOT), userid);
		case "GETTEMPLATEDETAIL":
			List<String> template = cmd.fields(2);
			return requests.templateDetail(template.get(0), template.get(1), userid);
		case "GETOBSREPTOKNS":
		case "GETOBSREPORTS":
		case "CLOSEOBSREPORTS":
			return reports(session, cmd);
		default:
			break;
		}
		// the commands below work on the requests of the connected STC
		switch (cmd.word) {
		case "GETOBSLIST":
		case "GETOBSDETAIL":
		case "EXECSTCCMD":
		case "IMPORT":
		case "EXPORT":
			if (session.stc.isEmpty()) {
				return Replies.structured(RC_ERROR, RSN_STATE, cmd.word + ": no STC is connected; CONNSTC comes first");
			}
			break;
		default:
			return Replies.structured(RC_ERROR, RSN_UNSUPPORTED, "unknown command " + cmd.word);
		}
		switch (cmd.word) {
		case "GETOBSLIST":
			List<String> filter = cmd.fields(2);
			return requests.list(session.stc, filter.get(0), filter.get(1));
		case "GETOBSDETAIL":
			return requests.detail(session.stc, cmd.args);
		case "EXECSTCCMD":
			return execStcCmd(session, cmd);
		case "IMPORT":
			List<String> imp = cmd.fields(3);
			if (!imp.get(0).trim().equalsIgnoreCase("SF")) {
				throw new Requests.BadRequest("IMPORT SF,dsn,[DELETE],|description| expected");
			}
			String delete = imp.get(2).trim();
			if (!delete.isEmpty() && !delete.equalsIgnoreCase("DELETE")) {
				throw new Requests.BadRequest("the third field is DELETE or empty, not " + delete);
			}
			int number = requests.importFrom(session.stc, userid, imp.get(1), !delete.isEmpty(), cmd.data().trim());
			// the client reads the new request number (five digits) where the message starts
			return Replies.structured(0, 0, String.format("%05d imported from %s", number, imp.get(1).trim()));
		default:
			List<String> exp = cmd.fields(2);
			String kind = exp.remove(0).trim().toUpperCase(Locale.ROOT);
			String dsn = requests.export(session.stc, userid, kind, exp);
			// the client reads the data set name (44 characters) where the message starts
			return Replies.structured(0, 0, String.format("%-44s written", dsn));
		}
	}

	/** EXECSTCCMD owner,system,ACTION,x'FD'ACTION parameters x'FD'. */
	private byte[] execStcCmd(Session session, Command cmd) throws Requests.BadRequest {
		List<String> head = cmd.fields(3);
		String action = head.get(2).trim().toUpperCase(Locale.ROOT);
		if (cmd.parts.size() < 2) {
			throw new Requests.BadRequest("the action and its parameters are missing");
		}
		String tail = cmd.parts.get(1).trim();
		int blank = tail.indexOf(' ');
		String repeated = blank < 0 ? tail : tail.substring(0, blank);
		if (!repeated.equalsIgnoreCase(action)) {
			throw new Requests.BadRequest("the parameters start with " + repeated + ", not with the action " + action);
		}
		List<Requests.Param> params = Requests.parse(blank < 0 ? "" : tail.substring(blank + 1));
		return Replies.structured(0, 0, requests.exec(session.stc, userid, action, params));
	}

	/**
	 * VALIDATE HFSDIRS|LOADLIBS|SPM,|data|: rc 0 when valid, else rc 8 with what is wrong; a
	 * directory that is not an absolute path gets rc 8 with reason 8 alone, no text.
	 */
	private byte[] validate(Command cmd) throws Requests.BadRequest {
		String what = cmd.args.replace(",", "").trim().toUpperCase(Locale.ROOT);
		String data = cmd.data();
		switch (what) {
		case "HFSDIRS":
			if (Arrays.stream(data.trim().split("\\s+")).anyMatch(dir -> !dir.isEmpty() && !dir.replace("'", "").startsWith("/"))) {
				return Replies.structured(RC_ERROR, RSN_PARM, "");
			}
			return checked(this.data.validateHfsDirs(data), "the directories exist");
		case "LOADLIBS":
			return checked(this.data.validateLoadLibs(data), "the load libraries are valid");
		case "SPM":
			return checked(this.data.validateSpm(data), "the SPM data set is valid");
		default:
			throw new Requests.BadRequest("VALIDATE HFSDIRS, LOADLIBS or SPM expected, not " + cmd.args);
		}
	}

	private static byte[] checked(String problems, String fine) {
		return problems.isEmpty() ? Replies.structured(0, 0, fine) : Replies.structured(RC_ERROR, RSN_STATE, problems);
	}

	/**
	 * GETOBSREPTOKNS, GETOBSREPORTS and CLOSEOBSREPORTS. GETOBSREPORTS sends a descriptor 8 frame
	 * ("STATUS bytes,cookie") for each step of the formatting and reads the client's "OK" before
	 * going on, then the report stream (or, at once, the print log of what it cannot build).
	 */
	private byte[] reports(Session session, Command cmd) throws Requests.BadRequest {
		if (cmd.word.equals("GETOBSREPTOKNS")) {
			return reports.tokens(session.open);
		}
		if (cmd.word.equals("CLOSEOBSREPORTS")) {
			return reports.close(session.open, cmd.args);
		}
		Reports.Stream stream = reports.get(session.open, cmd.fields(9), cmd.data());
		try {
			for (int bytes : stream.progress) {
				session.send(Reports.status(bytes, stream.cookie));
				byte[] ok = session.readFrame();
				if (ok == null || !new Command(Arrays.copyOfRange(ok, Replies.PAYLOAD, ok.length)).word.equals("OK")) {
					throw new IOException("the client did not answer STATUS with OK");
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return stream.reply;
	}

	// ---------------------------------------------------------------- system messages

	private byte[] systemMessage(Session session, byte[] frame, char encoding) {
		Charset charset = encoding == 'E' ? data.codePage : StandardCharsets.ISO_8859_1;
		String text = new String(frame, Replies.TCPIP_HEADER, frame.length - Replies.TCPIP_HEADER, charset)
				.replace("\0", "").trim();
		int blank = text.indexOf(' ');
		String word = (blank < 0 ? text : text.substring(0, blank)).toUpperCase(Locale.ROOT);
		String args = blank < 0 ? "" : text.substring(blank + 1).trim();
		if (word.equals("HANDSHAKE") && encoding == 'A') {
			log("<- HANDSHAKE " + args);
			return handshake(session, args);
		}
		if (word.equals("START") && encoding == 'E') {
			return start(session, args);
		}
		log("<- system message " + word);
		return Replies.system(word, RC_ERROR, RSN_UNSUPPORTED, "unknown system message " + word);
	}

	private byte[] handshake(Session session, String level) {
		if (!level.matches(LEVEL)) {
			return Replies.system("HANDSHAKE", RC_ERROR, RSN_PARM, "HANDSHAKE needs the client level vvvrrrmmm,fffff");
		}
		// the host's level, or the client's when that is newer, so that no feature is held back
		String dlgui = data.hostValue("dlgui", "016001000,00000");
		if (level.compareTo(dlgui) > 0) {
			dlgui = level;
		}
		StringBuilder payload = new StringBuilder();
		payload.append("VER=").append(data.hostValue("ver", "V16R1M0"))
				.append(" COMPATGUI=(").append(data.hostValue("compatgui", "014001000,00000")).append(')')
				.append(" DLGUI=(").append(dlgui).append(')')
				.append(" KCON=").append(data.hostValue("kcon", "300"))
				.append(" MAXOPENOBS=").append(data.hostValue("maxopenobs", "5"));
		String[] keys = { "lstc_version", "lstc_papar", "lstc_mapar", "lstc_4apar", "lstc_jobn", "lstc_jobi" };
		for (String key : keys) {
			// a key without a value would break the client's KEY=VALUE split, so it is left out
			if (!data.hostValue(key, "").isEmpty()) {
				payload.append(' ').append(key.toUpperCase(Locale.ROOT)).append('=').append(data.hostValue(key, ""));
			}
		}
		session.handshaken = true;
		return Replies.system("HANDSHAKE", 0, 0, payload.toString());
	}

	/**
	 * START 0001,WS_FE_ServerSubTask,uid,pwd: uid and pwd are the hexadecimal form of the code
	 * page bytes XORed with the protocol's key (ZosSession.hideString); they are turned back to
	 * compare them with the configured credentials.
	 */
	private byte[] start(Session session, String args) {
		if (!session.handshaken) {
			return Replies.system("START", RC_ERROR, RSN_PARM, "START comes after HANDSHAKE");
		}
		String[] fields = args.split(",");
		if (fields.length != 4 || !fields[1].equals("WS_FE_ServerSubTask")) {
			return Replies.system("START", RC_ERROR, RSN_PARM, "START 0001,WS_FE_ServerSubTask,uid,pwd expected");
		}
		String user = reveal(fields[2]);
		String pwd = reveal(fields[3]);
		if (user == null || pwd == null) {
			return Replies.system("START", RC_ERROR, RSN_PARM, "START user id or password is not in the protocol's form");
		}
		log("<- START " + user);
		// the refusal as the client reads it: SAF return code, RACF return and reason codes, each
		// after a six-character label
		if (!user.equalsIgnoreCase(userid)) {
			return Replies.system("START", RC_ERROR, RSN_SECURITY, "SAF_RC08,RACFRC04,RACFRS00");
		}
		if (!pwd.equals(password)) {
			return Replies.system("START", RC_ERROR, RSN_SECURITY, "SAF_RC08,RACFRC08,RACFRS00");
		}
		session.started = true;
		return Replies.system("START", 0, 0, "server subtask started for " + userid);
	}

	/** The inverse of ZosSession.hideString: hexadecimal text, XOR with the key, code page text. */
	private String reveal(String hex) {
		if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
			return null;
		}
		byte[] key = "(!&*)+-".getBytes(data.codePage);
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ key[i % key.length]);
		}
		return new String(bytes, data.codePage);
	}

	// ---------------------------------------------------------------- command line

	/**
	 * java -cp target/stubs hoststandin.HostStandIn --port P --user U --password W --data FILE
	 */
	public static void main(String[] args) throws InterruptedException {
		int port = 7777;
		String user = "TESTER";
		String pwd = "SECRET";
		Path file = Paths.get("stubs", "host-data.txt");
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port":
				port = Integer.parseInt(args[i + 1]);
				break;
			case "--user":
				user = args[i + 1];
				break;
			case "--password":
				pwd = args[i + 1];
				break;
			case "--data":
				file = Paths.get(args[i + 1]);
				break;
			default:
				System.err.println("usage: HostStandIn --port P --user U --password W --data FILE");
				System.exit(2);
			}
		}
		HostStandIn standIn = new HostStandIn(file, user, pwd);
		standIn.verbose = true;
		System.out.println("listening on port " + standIn.start(port));
		// the listener threads are daemons; this thread keeps the program alive until it is stopped
		while (true) {
			Thread.sleep(Long.MAX_VALUE);
		}
	}
}
