// A stand-in for the remote host server, written for this project's tests and manual runs.
// It is not the real server: it only speaks the protocol as the program's own client code
// writes and parses it.
package hoststandin;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The host's data, read from the user-editable data file (stubs/host-data.txt), and the replies
 * built from it: host properties, STC list and properties, sysplex systems, active jobs, PID
 * information, data sets, HFS directories, the SPM lists and their validation.
 *
 * The file is made of sections, "[name]" or "[name argument]". Sections hold "key=value" lines
 * ([host], [stc ID]) or column lines separated by blanks, where "-" stands for an empty column
 * ([sysplex], [activejobs], [imsjobs], [pids], [datasets], [hfsdirs], [exports], [spm A03/A04/A05]).
 * [requests ID] and [templates] hold observation requests written with the keyword parameters the
 * client sends (see Requests); a line that starts with a blank continues the one before it.
 * "#" starts a comment line.
 */
final class HostData {

	/** One STC: its list fields and its properties. */
	static final class Stc {
		String id;
		final Map<String, String> props = new LinkedHashMap<>();
	}

	/** One data set: organisation (PS, PO or VSAM), load library flag and members. */
	static final class Dataset {
		String name;
		String org;
		boolean load;
		final List<String> members = new ArrayList<>();
	}

	/** An entry of [requests ID] or [templates]: the STC and the parameter text, and its line. */
	static final class RequestLine {
		String stc;
		String text;
		int line;
	}

	final Map<String, String> host = new LinkedHashMap<>();
	final List<Stc> stcs = new ArrayList<>();
	final List<String> sysplex = new ArrayList<>();
	final List<String[]> activeJobs = new ArrayList<>();
	final List<String[]> imsJobs = new ArrayList<>();
	final List<String[]> pids = new ArrayList<>();
	final Map<String, Dataset> datasets = new TreeMap<>();
	final List<String> hfsDirs = new ArrayList<>();
	final List<String[]> exports = new ArrayList<>();
	final List<RequestLine> requests = new ArrayList<>();
	final List<RequestLine> templates = new ArrayList<>();
	/** The three SPM lists, each entry kept in the field order of its UPDSPMLIST line. */
	final Map<String, List<String[]>> spm = new LinkedHashMap<>();

	Charset codePage;

	HostData(Path file) throws IOException {
		spm.put("A03", new ArrayList<>());
		spm.put("A04", new ArrayList<>());
		spm.put("A05", new ArrayList<>());
		parse(Files.readAllLines(file, StandardCharsets.UTF_8));
		codePage = Charset.forName(hostValue("codepage", "IBM1047"));
		if (stcs.isEmpty()) {
			throw new IllegalArgumentException("the data file names no STC ([stc ID] section)");
		}
		// values read only when a reply is built are checked now, so that a slip in the file shows
		// at start and not in the middle of a session
		for (Stc stc : stcs) {
			try {
				Requests.parseDate(stc.props.getOrDefault("started", "2026/01/05@08:00"));
			} catch (java.time.format.DateTimeParseException e) {
				throw new IllegalArgumentException("[stc " + stc.id + "] started is yyyy/MM/dd@HH:mm");
			}
			for (String key : new String[] { "maxsamplerate", "maxsamplesize", "sampledur", "nsamples", "expirydays",
					"expirywarndays", "ussmaxobs", "multijoblimit", "db2imax", "imsimax", "mqimax" }) {
				number(stc, key, 0);
			}
		}
		List<String[]> jobs = new ArrayList<>(activeJobs);
		for (String[] row : imsJobs) {
			jobs.add(Arrays.copyOfRange(row, 1, 11));
		}
		for (String[] row : jobs) {
			try {
				hundredths(row[7], 5);
				hundredths(row[8], 7);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("active job " + row[0] + ": cpu% and sio% are numbers");
			}
		}
	}

	private void parse(List<String> lines) {
		String section = "";
		String argument = "";
		RequestLine pending = null;
		for (int n = 1; n <= lines.size(); n++) {
			String raw = lines.get(n - 1);
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// a continuation line belongs to the request or template above it
			if (pending != null && Character.isWhitespace(raw.charAt(0))) {
				pending.text = pending.text + " " + line;
				continue;
			}
			pending = null;
			if (line.startsWith("[")) {
				if (!line.endsWith("]")) {
					throw error(n, "a section header ends with ']'");
				}
				String[] head = line.substring(1, line.length() - 1).trim().split("\\s+");
				section = head[0].toLowerCase(Locale.ROOT);
				argument = head.length > 1 ? head[1].toUpperCase(Locale.ROOT) : "";
				if (section.equals("stc")) {
					if (argument.isEmpty()) {
						throw error(n, "[stc] needs the STC id, e.g. [stc CAZ0]");
					}
					Stc stc = new Stc();
					stc.id = argument;
					stcs.add(stc);
				} else if (section.equals("spm") && !spm.containsKey(argument)) {
					throw error(n, "the SPM lists are A03, A04 and A05");
				} else if (section.equals("requests") && argument.isEmpty()) {
					throw error(n, "[requests] needs the STC id, e.g. [requests CAZ0]");
				}
				continue;
			}
			String[] cols = line.split("\\s+");
			switch (section) {
			case "host":
				keyValue(n, line, host);
				break;
			case "stc":
				keyValue(n, line, stcs.get(stcs.size() - 1).props);
				break;
			case "sysplex":
				sysplex.add(cols[0].toUpperCase(Locale.ROOT));
				break;
			case "activejobs":
				activeJobs.add(columns(n, cols, 10));
				break;
			case "imsjobs":
				imsJobs.add(columns(n, cols, 12));
				break;
			case "pids":
				pids.add(columns(n, cols, 7));
				break;
			case "datasets":
				dataset(n, columns(n, cols, 4));
				break;
			case "hfsdirs":
				hfsDirs.add(line);
				break;
			case "exports":
				exports.add(columns(n, cols, 2));
				break;
			case "spm":
				spm.get(argument).add(columns(n, line.split("\\s+", argument.equals("A03") ? 4 : 3),
						argument.equals("A03") ? 4 : 3));
				break;
			case "requests":
			case "templates":
				pending = new RequestLine();
				pending.stc = argument;
				pending.text = line;
				pending.line = n;
				(section.equals("requests") ? requests : templates).add(pending);
				break;
			default:
				throw error(n, "line outside a known section: " + line);
			}
		}
	}

	private static void keyValue(int n, String line, Map<String, String> into) {
		int eq = line.indexOf('=');
		if (eq <= 0) {
			throw error(n, "expected key=value: " + line);
		}
		into.put(line.substring(0, eq).trim().toLowerCase(Locale.ROOT), line.substring(eq + 1).trim());
	}

	private static String[] columns(int n, String[] cols, int count) {
		if (cols.length != count) {
			throw error(n, "expected " + count + " columns, found " + cols.length);
		}
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = cols[i].equals("-") ? "" : cols[i];
		}
		return values;
	}

	private void dataset(int n, String[] cols) {
		Dataset ds = new Dataset();
		ds.name = cols[0].toUpperCase(Locale.ROOT);
		ds.org = cols[1].toUpperCase(Locale.ROOT);
		if (!ds.org.equals("PS") && !ds.org.equals("PO") && !ds.org.equals("VSAM")) {
			throw error(n, "the organisation is PS, PO or VSAM");
		}
		ds.load = cols[2].equalsIgnoreCase("Y");
		for (String member : cols[3].split(",")) {
			if (!member.isEmpty()) {
				ds.members.add(member.toUpperCase(Locale.ROOT));
			}
		}
		datasets.put(ds.name, ds);
	}

	static IllegalArgumentException error(int line, String message) {
		return new IllegalArgumentException("data file line " + line + ": " + message);
	}

	String hostValue(String key, String fallback) {
		String value = host.get(key);
		return value == null || value.isEmpty() ? fallback : value;
	}

	String systemName() {
		return hostValue("system", "SYS1").toUpperCase(Locale.ROOT);
	}

	Stc stc(String id) {
		for (Stc stc : stcs) {
			if (stc.id.equalsIgnoreCase(id)) {
				return stc;
			}
		}
		return null;
	}

	/** An STC property as a number, or the fallback when it is missing. */
	static int number(Stc stc, String key, int fallback) {
		String value = stc.props.get(key);
		if (value == null || value.isEmpty()) {
			return fallback;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("[stc " + stc.id + "] " + key + " is not a number: " + value);
		}
	}

	/** Whether a comma list property of the STC names the given word. */
	static boolean names(Stc stc, String key, String word) {
		String value = stc.props.get(key);
		if (value == null) {
			return false;
		}
		for (String item : value.split(",")) {
			if (item.trim().equalsIgnoreCase(word)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- replies

	/** GETHOSTPROPERTIES: system, OS name, version, release, modification and GMT offset. */
	byte[] hostProperties() {
		Replies.Record record = new Replies.Record(35, codePage)
				.text(0, 8, systemName())
				.text(8, 16, hostValue("os", "z/OS"))
				.text(24, 2, hostValue("version", "02"))
				.text(26, 2, hostValue("release", "05"))
				.text(28, 2, hostValue("mod", "00"))
				.text(30, 5, hostValue("gmtoffset", "+0000"));
		return Replies.data(Replies.DESC_DATA, record.bytes);
	}

	/** GETSTCLIST: one 61-byte entry per STC (id, version, job name, start, HLQ, sysplex, APAR). */
	byte[] stcList() {
		List<byte[]> entries = new ArrayList<>();
		for (Stc stc : stcs) {
			String started = stc.props.getOrDefault("started", "2026/01/05@08:00");
			LocalDateTime start = Requests.parseDate(started);
			Replies.Record record = new Replies.Record(61, codePage)
					.text(0, 4, stc.id)
					.text(4, 8, stc.props.getOrDefault("version", "16.1"))
					.text(12, 8, stc.props.getOrDefault("jobname", stc.id))
					.int32(20, Integer.parseInt(String.format("%04d%02d%02d", start.getYear(), start.getMonthValue(),
							start.getDayOfMonth()), 16))
					.int32(24, Integer.parseInt(String.format("%02d%02d%02d00", start.getHour(), start.getMinute(),
							start.getSecond()), 16))
					.text(28, 17, stc.props.getOrDefault("dsnhlq", ""))
					.text(45, 8, stc.props.getOrDefault("sysplex", ""))
					.text(53, 8, stc.props.getOrDefault("apar", ""));
			entries.add(record.bytes);
		}
		return Replies.list(Replies.DESC_DATA, 61, entries);
	}

	/**
	 * GETSTCPROPERTIES: the STC's record (limits, defaults, feature switches) at the offsets
	 * StcProperties reads.
	 */
	byte[] stcProperties(Stc stc) {
		// switches: what the STC offers ("enabled") and how it treats a new request ("options")
		int flags = (names(stc, "options", "DEFLOCSYS") ? 16 : 0) | (names(stc, "enabled", "DB2+") ? 8 : 0)
				| (names(stc, "enabled", "IMS+") ? 2 : 0);
		int flags2 = (names(stc, "enabled", "ADA") ? 128 : 0) | (names(stc, "enabled", "USS") ? 4 : 0)
				| (names(stc, "enabled", "NAT") ? 2 : 0);
		int flags3 = (names(stc, "options", "DESCREQD") ? 64 : 0) | (names(stc, "options", "FILLDEFAULTS") ? 32 : 0)
				| (names(stc, "options", "SECIMP") ? 8 : 0) | (names(stc, "options", "DB2IDISP") ? 4 : 0)
				| (names(stc, "options", "IMSIDISP") ? 2 : 0) | (names(stc, "enabled", "CICS+") ? 1 : 0);
		int flags4 = (names(stc, "enabled", "WAS") ? 16 : 0) | (names(stc, "enabled", "DB2X") ? 2 : 0);
		int flags5 = (names(stc, "enabled", "MQ+") ? 128 + 64 : 0) | (names(stc, "options", "MQIDISP") ? 32 : 0)
				| (names(stc, "enabled", "WLP") ? 16 : 0) | (names(stc, "enabled", "SYS") ? 8 : 0);
		// default extractors for a new request, one bit each in three bytes
		String[] first = { "CICS", "DB2", "DB2+", "DB2V", "IMS", "IMS+", "MQS", "JAVA" };
		String[] second = { "ADA", "NAT", "CDB2", "CICS+", "WAS", "DB2X", "SRB", "MQ+" };
		int exton = 0;
		int exton2 = 0;
		for (int i = 0; i < 8; i++) {
			exton |= names(stc, "defaults", first[i]) ? 128 >> i : 0;
			exton2 |= names(stc, "defaults", second[i]) ? 128 >> i : 0;
		}
		int exton3 = names(stc, "defaults", "WLP") ? 128 : 0;
		Replies.Record record = new Replies.Record(0x70, codePage)
				.blanks(0, 0x70)
				.text(0x00, 4, stc.id)
				.text(0x04, 8, stc.props.getOrDefault("jobname", stc.id))
				.text(0x16, 17, stc.props.getOrDefault("dsnhlq", ""))
				.text(0x31, 6, String.format("%06d", number(stc, "maxsamplerate", 99999)))
				.text(0x37, 6, String.format("%06d", number(stc, "maxsamplesize", 150000)))
				.text(0x3D, 4, String.format("%04d", number(stc, "sampledur", 60)))
				.text(0x41, 8, String.format("%08d", number(stc, "nsamples", 6000)))
				.int8(0x4D, flags)
				.int8(0x4E, flags2)
				.int8(0x4F, flags3)
				.int8(0x50, exton)
				.int8(0x51, exton2)
				.int16(0x52, number(stc, "db2imax", 5))
				.int16(0x54, number(stc, "imsimax", 5))
				.text(0x56, 4, String.format("%04d", number(stc, "expirydays", 30)))
				.text(0x5A, 1, stc.props.getOrDefault("expiryprotect", "Y"))
				.text(0x5B, 1, stc.props.getOrDefault("expirysuppress", "N"))
				.int16(0x5C, number(stc, "ussmaxobs", 20))
				.text(0x5E, 2, String.format("%02d", number(stc, "multijoblimit", 20)))
				.int8(0x60, number(stc, "expirywarndays", 5))
				.int8(0x61, 0)
				.int8(0x62, flags4)
				.int8(0x63, flags5)
				.int16(0x64, number(stc, "mqimax", 5))
				.int8(0x66, exton3);
		return Replies.data(Replies.DESC_DATA, record.bytes);
	}

	/** GETSYSPLEXLIST: 8-byte system names. */
	byte[] sysplexList() {
		List<byte[]> entries = new ArrayList<>();
		for (String name : sysplex) {
			entries.add(new Replies.Record(8, codePage).text(0, 8, name).bytes);
		}
		return Replies.list(Replies.DESC_DATA, 8, entries);
	}

	/** GETACTIVEJOBLIST job,,sys: the active jobs whose name and system match. */
	byte[] activeJobList(String job, String system) {
		List<byte[]> entries = new ArrayList<>();
		for (String[] row : activeJobs) {
			if (Requests.matches(job, row[0]) && systemMatches(system, row[9])) {
				entries.add(jobEntry(row, 62).bytes);
			}
		}
		return Replies.list(Replies.DESC_DATA, 62, entries);
	}

	/** GETACTIVEJOBLISTFORIMS ims,tran,,sys: the IMS regions of the subsystem that serve the transaction. */
	byte[] imsJobList(String ims, String tran, String system) {
		List<byte[]> entries = new ArrayList<>();
		for (String[] row : imsJobs) {
			// columns: imsid, then the ten active-job columns, then the transaction codes
			String[] job = new String[10];
			System.arraycopy(row, 1, job, 0, 10);
			boolean serves = tran.isEmpty() || row[11].equals("*");
			for (String code : row[11].split(",")) {
				serves |= Requests.matches(tran, code);
			}
			if (Requests.matches(ims, row[0]) && serves && systemMatches(system, job[9])) {
				entries.add(jobEntry(job, 66).text(0x3E, 4, row[0]).bytes);
			}
		}
		return Replies.list(Replies.DESC_DATA, 66, entries);
	}

	private Replies.Record jobEntry(String[] row, int length) {
		return new Replies.Record(length, codePage)
				.text(0x00, 8, row[0])
				.text(0x08, 1, row[1])
				.text(0x09, 8, row[2])
				.text(0x11, 8, row[3])
				.text(0x19, 8, row[4])
				.text(0x21, 5, row[5])
				.text(0x26, 4, row[6])
				.text(0x2A, 5, hundredths(row[7], 5))
				.text(0x2F, 7, hundredths(row[8], 7))
				.text(0x36, 8, row[9]);
	}

	/** "12.34" (percent) as the digits of hundredths the client divides by 100. */
	private static String hundredths(String percent, int width) {
		long value = Math.round(Double.parseDouble(percent.isEmpty() ? "0" : percent) * 100);
		return String.format("%0" + width + "d", value);
	}

	static boolean systemMatches(String wanted, String system) {
		return wanted.isEmpty() || wanted.equals("*") || wanted.equalsIgnoreCase("ALL")
				|| wanted.equalsIgnoreCase(system);
	}

	/** The active job with this name (and ASID, when one is given), or null. */
	String[] activeJob(String jobname, String asid) {
		for (String[] row : activeJobs) {
			if (row[0].equalsIgnoreCase(jobname) && (asid.isEmpty() || row[5].equalsIgnoreCase(asid))) {
				return row;
			}
		}
		return null;
	}

	/** GETPIDInfo pid,sys: the job that runs the process, or null when no process matches. */
	byte[] pidInfo(String pid, String system) {
		for (String[] row : pids) {
			// columns: pid, jobname, type, asid, asidx, pidx, system
			if (row[0].equalsIgnoreCase(pid) && systemMatches(system, row[6])) {
				Replies.Record record = new Replies.Record(0x2E, codePage)
						.text(0x00, 8, row[1])
						.text(0x08, 1, row[2])
						.text(0x09, 5, row[3])
						.text(0x0E, 8, row[4])
						.text(0x16, 8, row[0])
						.text(0x1E, 8, row[5])
						.text(0x26, 8, row[6]);
				List<byte[]> entries = new ArrayList<>();
				entries.add(record.bytes);
				return Replies.list(Replies.DESC_DATA, 0x2E, entries);
			}
		}
		return null;
	}

	/**
	 * GETDATASETLIST pattern: the catalogued names that match (a name without wildcards also
	 * matches the names below it), each entry with its own length, the type (A = non-VSAM) and the
	 * name in the host code page.
	 */
	byte[] datasetList(String pattern) {
		List<byte[]> entries = new ArrayList<>();
		for (Dataset ds : datasets.values()) {
			if (dsnMatches(pattern, ds.name)) {
				byte[] name = ds.name.getBytes(codePage);
				ByteBuffer entry = ByteBuffer.allocate(4 + name.length);
				entry.putShort((short) (4 + name.length));
				entry.put((ds.org.equals("VSAM") ? "V" : "A").getBytes(codePage));
				entry.put((byte) name.length);
				entry.put(name);
				entries.add(entry.array());
			}
		}
		return Replies.list(Replies.DESC_DATA, 0, entries);
	}

	/** Catalogue search: '*' within a qualifier, '**' across qualifiers, '%' one character. */
	static boolean dsnMatches(String pattern, String name) {
		String p = pattern.toUpperCase(Locale.ROOT).replace("'", "").trim();
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < p.length(); i++) {
			char c = p.charAt(i);
			if (c == '*' && i + 1 < p.length() && p.charAt(i + 1) == '*') {
				regex.append(".*");
				i++;
			} else if (c == '*') {
				regex.append("[^.]*");
			} else if (c == '%') {
				regex.append("[^.]");
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return name.matches(regex + "(\\..*)?");
	}

	Dataset dataset(String name) {
		return datasets.get(name.replace("'", "").trim().toUpperCase(Locale.ROOT));
	}

	// ---------------------------------------------------------------- validation

	/**
	 * VALIDATE LOADLIBS: each library must exist and be a load library. Returns the problems, one
	 * line each; empty when all are valid.
	 */
	String validateLoadLibs(String data) {
		StringBuilder problems = new StringBuilder();
		for (String lib : data.trim().split("\\s+")) {
			if (lib.isEmpty()) {
				continue;
			}
			Dataset ds = dataset(lib);
			if (ds == null) {
				problems.append(lib.replace("'", "")).append(" was not found in the catalogue\n");
			} else if (!ds.load) {
				problems.append(ds.name).append(" is not a load library\n");
			}
		}
		return problems.toString().trim();
	}

	/** VALIDATE HFSDIRS: each directory (blank separated) must be one of [hfsdirs]. */
	String validateHfsDirs(String data) {
		StringBuilder problems = new StringBuilder();
		for (String dir : data.trim().split("\\s+")) {
			if (!dir.isEmpty() && !hfsDirs.contains(dir.replace("'", ""))) {
				problems.append("directory ").append(dir).append(" does not exist\n");
			}
		}
		return problems.toString().trim();
	}

	/**
	 * VALIDATE SPM: " D='DATA.SET' " names a data set that must exist; " V=DATA.SET/PROFILE "
	 * names a profile path whose data set part must exist.
	 */
	String validateSpm(String data) {
		String text = data.trim();
		int eq = text.indexOf('=');
		if (eq != 1 || (text.charAt(0) != 'D' && text.charAt(0) != 'V')) {
			return "expected D='data.set' or V=data.set/profile, found: " + text;
		}
		String name = text.substring(2).replace("'", "");
		if (text.charAt(0) == 'V') {
			int slash = name.indexOf('/');
			if (slash <= 0 || slash == name.length() - 1) {
				return "the profile path " + name + " is not data.set/profile";
			}
			name = name.substring(0, slash);
		}
		return dataset(name) == null ? name + " was not found in the catalogue" : "";
	}

	/**
	 * VERIFY CARDFILE,dsn[,member]: the card file must exist, hold records (not a load library or a
	 * VSAM cluster) and, when partitioned, name an existing member.
	 */
	String verifyCardFile(String dsn, String member) {
		Dataset ds = dataset(dsn);
		if (ds == null) {
			return "card file " + dsn + " was not found in the catalogue";
		}
		if (ds.load || ds.org.equals("VSAM")) {
			return "card file " + ds.name + " does not hold card images";
		}
		if (ds.org.equals("PO") && member.isEmpty()) {
			return "card file " + ds.name + " is partitioned: a member is needed";
		}
		if (ds.org.equals("PS") && !member.isEmpty()) {
			return "card file " + ds.name + " is sequential: it has no member " + member;
		}
		if (!member.isEmpty() && !ds.members.contains(member.toUpperCase(Locale.ROOT))) {
			return "member " + member.toUpperCase(Locale.ROOT) + " was not found in " + ds.name;
		}
		return "";
	}

	// ---------------------------------------------------------------- SPM lists

	/**
	 * GETSPMLIST A03: descriptor 15 entries (request number, search sequence, time, STC id,
	 * path); A04/A05: descriptor 14 entries (sequence, file type, repository, data set). All text
	 * in the host code page.
	 */
	byte[] spmList(String type, int reqWidth) {
		List<byte[]> entries = new ArrayList<>();
		int seq = 0;
		for (String[] item : spm.get(type)) {
			seq++;
			if (type.equals("A03")) {
				// item: stc, request number, sequence, path
				byte[] path = item[3].getBytes(codePage);
				int shift = reqWidth - 4;
				Replies.Record record = new Replies.Record(0x1D + shift + path.length, codePage)
						.int16(0, 0x1D + shift + path.length)
						.ebcdic(2, reqWidth, item[1])
						.ebcdic(6 + shift, 2, item[2])
						.ebcdic(8 + shift, 16, "")
						.ebcdic(0x18 + shift, 4, item[0])
						.int8(0x1C + shift, path.length)
						.ebcdic(0x1D + shift, path.length, item[3]);
				entries.add(record.bytes);
			} else {
				// item: file type, repository, data set
				byte[] dsn = item[2].getBytes(codePage);
				Replies.Record record = new Replies.Record(9 + dsn.length, codePage)
						.int16(0, 9 + dsn.length)
						.ebcdic(2, 4, String.format("%04d", seq))
						.ebcdic(6, 1, item[0])
						.ebcdic(7, 1, item[1])
						.int8(8, dsn.length)
						.ebcdic(9, dsn.length, item[2]);
				entries.add(record.bytes);
			}
		}
		return Replies.list(type.equals("A03") ? Replies.DESC_SPM_DIRS : Replies.DESC_SPM_LIBS, 0, entries);
	}

	/**
	 * UPDSPMLIST type,count,|entries|: replaces the list. Entries end with CR; A03 entries are
	 * "stc,reqnum,seq,path", A04/A05 entries "seq,type,repository,dsn". Returns an error text or
	 * "".
	 */
	String updateSpmList(String type, String count, String data) {
		List<String[]> items = new ArrayList<>();
		int limit = type.equals("A03") ? 99 : type.equals("A04") ? 20 : 50;
		for (String line : data.split("\r")) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] fields = line.split(",", 4);
			if (fields.length != 4) {
				return "entry \"" + line + "\" does not have four fields";
			}
			if (type.equals("A03")) {
				items.add(new String[] { fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim() });
			} else {
				if (!"LASDT".contains(fields[1].trim()) || fields[1].trim().length() != 1) {
					return "file type " + fields[1] + " is not L, A, S, D or T";
				}
				if (!"MTO".contains(fields[2].trim()) || fields[2].trim().length() != 1) {
					return "repository " + fields[2] + " is not M, T or O";
				}
				items.add(new String[] { fields[1].trim(), fields[2].trim(), fields[3].trim() });
			}
		}
		int expected;
		try {
			expected = Integer.parseInt(count.trim());
		} catch (NumberFormatException e) {
			return "entry count " + count + " is not a number";
		}
		if (expected != items.size()) {
			return "entry count " + expected + " does not match the " + items.size() + " entries sent";
		}
		if (items.size() > limit) {
			return "list " + type + " holds at most " + limit + " entries";
		}
		spm.put(type, items);
		return "";
	}
}
