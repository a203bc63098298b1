// A stand-in for the remote host server, written for this project's tests and manual runs.
// It is not the real server: it only speaks the protocol as the program's own client code
// writes and parses it.
package hoststandin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The observation requests the stand-in keeps, per STC, and the templates. Requests are created and
 * changed from the keyword parameters the client sends with EXECSTCCMD (NAME=(value),
 * NAME="value", NAME=("value")), and the GETOBSLIST / GETOBSDETAIL records are built from them
 * at the offsets the client's parsers read. The data file's [requests ID] and [templates] lines
 * use the same parameters, plus a few that only the host sets (STATUS, OWNER, DATE, DONE,
 * SAMPLEFILE, START, END, LINK, KEEP, IMPORTED, VARIANT, JOBID; NAME and SCOPE for templates).
 */
final class Requests {

	/** The version of the list records (v5: notes fields, 463-byte overlay shift). */
	static final byte PME_VERSION = 5;
	static final int PME_LENGTH = 1600;
	static final int PMEX_LENGTH = 400;
	static final int DETAIL_LENGTH = 0xA20;
	/** v5 records move the variant overlays by 207 + 256 bytes. */
	static final int OVERLAY = 463;
	/** Filter extensions get numbers of their own above this one, so request numbers have no gaps. */
	static final int EXTENSION_BASE = 90000;

	static final DateTimeFormatter SCHEDULE_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd@HH:mm");

	/** Extractor names as the client sends them in FEATURES, and their bits in the feature word. */
	static final Map<String, Integer> FEATURES = new LinkedHashMap<>();
	static {
		FEATURES.put("CICS", 0x2);
		FEATURES.put("IMS", 0x4);
		FEATURES.put("DB2", 0x8);
		FEATURES.put("MQS", 0x10);
		FEATURES.put("NAT", 0x40);
		FEATURES.put("DB2+", 0x200);
		FEATURES.put("IMS+", 0x400);
		FEATURES.put("JAVA", 0x800);
		FEATURES.put("DB2V", 0x2000);
		FEATURES.put("ADA", 0x4000);
		FEATURES.put("CDB2", 0x8000);
		FEATURES.put("CICS+", 0x20000);
		FEATURES.put("WAS", 0x40000);
		FEATURES.put("DB2X", 0x80000);
		FEATURES.put("SRB", 0x100000);
		FEATURES.put("MQ+", 0x200000);
		FEATURES.put("SYS", 0x400000);
		FEATURES.put("WLP", 0x800000);
	}

	/** One keyword parameter. */
	static final class Param {
		final String name;
		final String value;

		Param(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/** One STEP entry: a step number, a program name, or a step name with its procedure step. */
	static final class Step {
		int number = -1;
		String program = "";
		String stepname = "";
		String procstep = "";
	}

	/** An observation request (or a template) with every field the client can send. */
	static final class Request implements Cloneable {
		int number;
		int link;
		String stc = "";
		String owner = "";
		char status = 'N';
		char variant = 'P';
		String forcedVariant = "";
		LocalDateTime date;
		int samplesDone;
		String sampleFile = "";
		LocalDateTime start;
		LocalDateTime end;
		boolean keep;
		boolean imported;
		String jobid = "";
		String templateName = "";
		String scope = "";

		String jobname = "";
		String pid = "";
		int duration;
		int samples;
		String description = "";
		int delay;
		boolean toEndOfStep;
		String notify = "";
		boolean active;
		String asid = "";
		List<Step> steps = new ArrayList<>();
		boolean allSteps;
		String systems = "";
		int expdays = -1;
		int ussobs;
		String[] notes = { "", "", "" };
		int features;
		List<String> ctran = new ArrayList<>();
		List<String> cterm = new ArrayList<>();
		List<String> cpgm = new ArrayList<>();
		String sysctran = "";
		boolean noncterm;
		String db2Type = "";
		String db2Subsys = "";
		String db2Schema = "";
		String db2Name = "";
		boolean db2Group;
		boolean ddf;
		String[] ddfValues = { "", "", "" };
		String imsid = "";
		String imsJobnames = "";
		String itran = "";
		String iprog = "";
		String iuser = "";
		int db2imax;
		int imsimax;
		int mqimax;
		String argdsn = "";
		String argmem = "";
		String dirs = "";
		List<String> libs = new ArrayList<>();
		List<LocalDateTime> schedules = new ArrayList<>();
		int schdspan;
		int retryAfter;
		int retryTimes;
		int runAgainMins;
		int runAgainFor;
		int runAgainCtr;
		String tmsel = "";
		int triggeredBy;
		int triggers;

		/** The WAS (type 2) or WLP (type 3) filter extension, with its own request number. */
		int extType;
		int extNumber;
		Map<String, String> ext = new LinkedHashMap<>();

		/**
		 * A request with this one's identity and the fields only the host keeps, and an empty
		 * definition: what a MODIFY carrying a full definition starts from.
		 */
		Request fresh() {
			Request r = new Request();
			r.number = number;
			r.link = link;
			r.stc = stc;
			r.owner = owner;
			r.status = status;
			r.variant = variant;
			r.date = date;
			r.samplesDone = samplesDone;
			r.sampleFile = sampleFile;
			r.start = start;
			r.end = end;
			r.keep = keep;
			r.imported = imported;
			r.jobid = jobid;
			r.triggers = triggers;
			r.triggeredBy = triggeredBy;
			r.extNumber = extNumber;
			return r;
		}

		Request copy() {
			try {
				Request r = (Request) super.clone();
				r.steps = new ArrayList<>(steps);
				r.notes = notes.clone();
				r.ctran = new ArrayList<>(ctran);
				r.cterm = new ArrayList<>(cterm);
				r.cpgm = new ArrayList<>(cpgm);
				r.ddfValues = ddfValues.clone();
				r.libs = new ArrayList<>(libs);
				r.schedules = new ArrayList<>(schedules);
				r.ext = new LinkedHashMap<>(ext);
				return r;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** An error in what the client sent; its message goes back in the structured reply. */
	static final class BadRequest extends Exception {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}

	private final HostData data;
	private final TreeMap<Integer, Request> requests = new TreeMap<>();
	private final List<Request> templates = new ArrayList<>();
	/** Data sets written by EXPORT (or named in [exports]) and the requests they hold. */
	private final Map<String, List<Request>> exported = new TreeMap<>();
	private int lastNumber;
	private int lastExtension = EXTENSION_BASE;

	Requests(HostData data) {
		this.data = data;
		for (HostData.RequestLine line : data.requests) {
			if (data.stc(line.stc) == null) {
				throw HostData.error(line.line, "[requests " + line.stc + "] names no STC of the data file");
			}
			Request r = fromDataFile(line);
			if (r.number <= 0 || requests.containsKey(r.number)) {
				throw HostData.error(line.line, "each request needs its own REQNUM=(n)");
			}
			if (r.number >= EXTENSION_BASE) {
				throw HostData.error(line.line, "request numbers stay below " + EXTENSION_BASE);
			}
			requests.put(r.number, r);
			lastNumber = Math.max(lastNumber, r.number);
		}
		for (HostData.RequestLine line : data.templates) {
			Request t = fromDataFile(line);
			if (t.templateName.isEmpty()) {
				throw HostData.error(line.line, "each template needs NAME=(name)");
			}
			templates.add(t);
		}
		for (Request r : requests.values()) {
			if (r.extType != 0) {
				r.extNumber = ++lastExtension;
			}
			Request threshold = requests.get(r.triggeredBy);
			if (r.triggeredBy > 0 && threshold != null) {
				threshold.triggers = r.number;
			}
		}
		for (String[] row : data.exports) {
			Request r = requests.get(Integer.parseInt(row[1]));
			if (r == null) {
				throw new IllegalArgumentException("[exports] " + row[0] + " names request " + row[1]
						+ ", which the data file does not hold");
			}
			List<Request> held = new ArrayList<>();
			held.add(r.copy());
			exported.put(row[0].toUpperCase(Locale.ROOT), held);
		}
	}

	private Request fromDataFile(HostData.RequestLine line) {
		Request r = new Request();
		r.stc = line.stc;
		r.owner = data.hostValue("owner", "TESTER");
		r.date = LocalDateTime.now().withNano(0);
		try {
			apply(r, parse(line.text), false);
			r.variant = variantOf(r, "");
		} catch (BadRequest e) {
			throw HostData.error(line.line, e.getMessage());
		}
		return r;
	}

	// ---------------------------------------------------------------- parameters

	/**
	 * Splits "NAME=(value) NAME="value" NAME=("value")" into parameters. Parentheses nest, and
	 * text inside single or double quotes is taken as it is.
	 */
	static List<Param> parse(String text) throws BadRequest {
		List<Param> params = new ArrayList<>();
		int i = 0;
		int n = text.length();
		while (true) {
			while (i < n && Character.isWhitespace(text.charAt(i))) {
				i++;
			}
			if (i >= n) {
				return params;
			}
			int eq = text.indexOf('=', i);
			if (eq < 0) {
				throw new BadRequest("parameter without a value: " + text.substring(i));
			}
			String name = text.substring(i, eq).trim().toUpperCase(Locale.ROOT);
			if (name.isEmpty() || !name.matches("[A-Z0-9]+")) {
				throw new BadRequest("bad parameter name: " + text.substring(i, eq));
			}
			i = eq + 1;
			String value;
			if (i < n && text.charAt(i) == '"') {
				int close = text.indexOf('"', i + 1);
				if (close < 0) {
					throw new BadRequest(name + " has no closing quote");
				}
				value = text.substring(i + 1, close);
				i = close + 1;
			} else if (i < n && text.charAt(i) == '(') {
				int depth = 0;
				char quote = 0;
				int j = i;
				for (; j < n; j++) {
					char c = text.charAt(j);
					if (quote != 0) {
						if (c == quote) {
							quote = 0;
						}
					} else if (c == '\'' || c == '"') {
						quote = c;
					} else if (c == '(') {
						depth++;
					} else if (c == ')' && --depth == 0) {
						break;
					}
				}
				if (j >= n) {
					throw new BadRequest(name + " has no closing parenthesis");
				}
				value = text.substring(i + 1, j);
				// DIRS and TMSEL come as ("value")
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				i = j + 1;
			} else {
				int j = i;
				while (j < n && !Character.isWhitespace(text.charAt(j))) {
					j++;
				}
				value = text.substring(i, j);
				i = j;
			}
			params.add(new Param(name, value.trim()));
		}
	}

	/** Parameters only the host sets; the client may not send them. */
	private static final List<String> HOST_ONLY = List.of("STATUS", "OWNER", "DATE", "DONE", "SAMPLEFILE", "START",
			"END", "LINK", "KEEP", "IMPORTED", "VARIANT", "JOBID", "NAME", "SCOPE");

	/**
	 * Applies parameters to a request, in the order they come. A STEP or SCHDDATE list sent again
	 * replaces the one the request had; LIBS and DIRS replace each other.
	 */
	void apply(Request r, List<Param> params, boolean fromClient) throws BadRequest {
		boolean stepsSeen = false;
		boolean schedulesSeen = false;
		for (Param p : params) {
			String v = p.value;
			if (fromClient && HOST_ONLY.contains(p.name)) {
				throw new BadRequest(p.name + " is set by the host, not by a request");
			}
			switch (p.name) {
			case "REQNUM":
				r.number = number(p, 1, 99999);
				break;
			case "TRIGREQLINK":
				r.triggeredBy = number(p, 1, 99999);
				break;
			case "PID":
				r.pid = text(p, 8);
				break;
			case "JOBNAME":
				r.jobname = jobname(v);
				break;
			case "DURATION":
				r.duration = duration(v);
				break;
			case "SAMPLES":
				r.samples = number(p, 1, 99999999);
				break;
			case "DESCR":
				r.description = text(p, 48);
				break;
			case "DELAYSAMPLING":
				r.delay = number(p, 0, 99999);
				break;
			case "RUNTOEOS":
				r.toEndOfStep = yesNo(p);
				break;
			case "NOTIFY":
				r.notify = text(p, 8).toUpperCase(Locale.ROOT);
				break;
			case "ACTIVE":
				r.active = yesNo(p);
				break;
			case "ASID":
				if (!v.trim().matches("[0-9A-Fa-f]{1,4}")) {
					throw new BadRequest("ASID is up to four hexadecimal digits, not " + v);
				}
				r.asid = v.trim().toUpperCase(Locale.ROOT);
				break;
			case "STEP":
				if (!stepsSeen) {
					r.steps.clear();
					stepsSeen = true;
				}
				r.steps.add(step(v));
				break;
			case "ALLSTEPS":
				r.allSteps = v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("Y");
				break;
			case "SYSTEMS":
				r.systems = v.toUpperCase(Locale.ROOT);
				break;
			case "EXPDAYS":
				r.expdays = number(p, 0, 9999);
				break;
			case "USSOBS":
				r.ussobs = number(p, 0, 9999);
				break;
			case "NOTES1":
			case "NOTES2":
			case "NOTES3":
				r.notes[p.name.charAt(5) - '1'] = text(p, 48);
				break;
			case "FEATURES":
				r.features = features(v);
				break;
			case "CTRAN":
				r.ctran = list(p, 4, 16);
				break;
			case "CTERM":
				r.cterm = list(p, 4, 8);
				break;
			case "CPGM":
				r.cpgm = list(p, 8, 8);
				break;
			case "SYSCTRAN":
				if (!v.matches("[YMNymn]")) {
					throw new BadRequest("SYSCTRAN is Y, M or N, not " + v);
				}
				r.sysctran = v.toUpperCase(Locale.ROOT);
				break;
			case "NONCTERM":
				r.noncterm = yesNo(p);
				break;
			case "DB2SP":
				db2sp(r, v);
				break;
			case "DDFFILTERS":
				ddf(r, v);
				break;
			case "WASFILTERS":
				filters(r, 2, v);
				break;
			case "WLPFILTERS":
				filters(r, 3, v);
				break;
			case "IMSID":
				r.imsid = text(p, 4).toUpperCase(Locale.ROOT);
				break;
			case "JOBNAMES":
				r.imsJobnames = v.toUpperCase(Locale.ROOT);
				break;
			case "ITRAN":
				r.itran = text(p, 8).toUpperCase(Locale.ROOT);
				break;
			case "IPROG":
				r.iprog = text(p, 8).toUpperCase(Locale.ROOT);
				break;
			case "IUSER":
				r.iuser = text(p, 8).toUpperCase(Locale.ROOT);
				break;
			case "DB2IMAX":
				r.db2imax = number(p, 0, 32767000) / 1000;
				break;
			case "IMSIMAX":
				r.imsimax = number(p, 0, 32767000) / 1000;
				break;
			case "MQIMAX":
				r.mqimax = number(p, 0, 32767000) / 1000;
				break;
			case "ARGDATA":
				String[] arg = v.replace("'", "").split(",", -1);
				if (arg.length > 2 || arg[0].trim().isEmpty() || arg[0].trim().length() > 44
						|| (arg.length == 2 && arg[1].trim().length() > 8)) {
					throw new BadRequest("ARGDATA is data.set.name[,member], not " + v);
				}
				r.argdsn = arg[0].trim().toUpperCase(Locale.ROOT);
				r.argmem = arg.length == 2 ? arg[1].trim().toUpperCase(Locale.ROOT) : "";
				break;
			case "DIRS":
				r.dirs = text(p, 440);
				r.libs.clear();
				break;
			case "LIBS":
				r.libs.clear();
				for (String lib : v.replace("'", " ").trim().split("\\s+")) {
					if (lib.length() > 44) {
						throw new BadRequest("library name longer than 44 characters: " + lib);
					}
					if (!lib.isEmpty()) {
						r.libs.add(lib.toUpperCase(Locale.ROOT));
					}
				}
				if (r.libs.size() > 10) {
					throw new BadRequest("LIBS names at most 10 libraries");
				}
				r.dirs = "";
				break;
			case "SCHDDATE":
				if (!schedulesSeen) {
					r.schedules.clear();
					schedulesSeen = true;
				}
				r.schedules.add(date(p));
				break;
			case "SCHDSPAN":
				r.schdspan = number(p, 0, 32767);
				break;
			case "RETRYAFTER":
				int[] retry = minutesFor(p);
				r.retryAfter = retry[0];
				r.retryTimes = retry[1];
				break;
			case "RUNAGAIN":
				int[] again = minutesFor(p);
				r.runAgainMins = again[0];
				r.runAgainFor = again[1];
				break;
			case "TMSEL":
				r.tmsel = text(p, 120);
				break;
			// parameters the data file may carry
			case "STATUS":
				if (!v.matches("[ACDFINWXacdfinwx]")) {
					throw new BadRequest("STATUS is one of A C D F I N W X, not " + v);
				}
				r.status = v.toUpperCase(Locale.ROOT).charAt(0);
				break;
			case "OWNER":
				r.owner = text(p, 8).toUpperCase(Locale.ROOT);
				break;
			case "DATE":
				r.date = date(p);
				break;
			case "DONE":
				r.samplesDone = number(p, 0, 99999999);
				break;
			case "SAMPLEFILE":
				r.sampleFile = text(p, 44).toUpperCase(Locale.ROOT);
				break;
			case "START":
				r.start = date(p);
				break;
			case "END":
				r.end = date(p);
				break;
			case "LINK":
				r.link = number(p, 0, 99999);
				break;
			case "KEEP":
				r.keep = yesNo(p);
				break;
			case "IMPORTED":
				r.imported = yesNo(p);
				break;
			case "VARIANT":
				if (!v.matches("[IJMPTUXijmptux]")) {
					throw new BadRequest("VARIANT is one of I J M P T U X, not " + v);
				}
				r.forcedVariant = v.toUpperCase(Locale.ROOT);
				break;
			case "JOBID":
				r.jobid = text(p, 8).toUpperCase(Locale.ROOT);
				break;
			case "NAME":
				r.templateName = text(p, 17).toUpperCase(Locale.ROOT);
				break;
			case "SCOPE":
				if (!v.matches("[CUcu]")) {
					throw new BadRequest("SCOPE is C (common) or U (user), not " + v);
				}
				r.scope = v.toUpperCase(Locale.ROOT);
				break;
			default:
				throw new BadRequest("unknown parameter " + p.name);
			}
		}
		if (r.steps.size() > 20) {
			throw new BadRequest("at most 20 STEP entries");
		}
		if (r.schedules.size() > 50) {
			throw new BadRequest("at most 50 SCHDDATE entries");
		}
	}

	private static int number(Param p, int min, int max) throws BadRequest {
		try {
			int value = Integer.parseInt(p.value.trim());
			if (value < min || value > max) {
				throw new BadRequest(p.name + " must be between " + min + " and " + max + ", not " + p.value);
			}
			return value;
		} catch (NumberFormatException e) {
			throw new BadRequest(p.name + " is not a number: " + p.value);
		}
	}

	private static String text(Param p, int width) throws BadRequest {
		if (p.value.length() > width) {
			throw new BadRequest(p.name + " is longer than " + width + " characters: " + p.value);
		}
		return p.value;
	}

	private static boolean yesNo(Param p) throws BadRequest {
		if (p.value.equalsIgnoreCase("Y") || p.value.equalsIgnoreCase("YES")) {
			return true;
		}
		if (p.value.equalsIgnoreCase("N") || p.value.equalsIgnoreCase("NO")) {
			return false;
		}
		throw new BadRequest(p.name + " is Y or N, not " + p.value);
	}

	private static List<String> list(Param p, int width, int count) throws BadRequest {
		List<String> items = new ArrayList<>();
		for (String item : p.value.split(",")) {
			String value = item.trim().toUpperCase(Locale.ROOT);
			if (value.length() > width) {
				throw new BadRequest(p.name + " entry longer than " + width + " characters: " + value);
			}
			if (!value.isEmpty()) {
				items.add(value);
			}
		}
		if (items.size() > count) {
			throw new BadRequest(p.name + " holds at most " + count + " entries");
		}
		return items;
	}

	/** A job name of up to 8 characters; 9 when the last one is the '%' of a job name pattern. */
	private static String jobname(String value) throws BadRequest {
		String name = value.trim().toUpperCase(Locale.ROOT);
		if (name.length() > 9 || (name.length() == 9 && !name.endsWith("%"))) {
			throw new BadRequest("JOBNAME is longer than 8 characters: " + value);
		}
		return name;
	}

	/** "m:ss" or seconds. */
	private static int duration(String value) throws BadRequest {
		try {
			String v = value.trim();
			int colon = v.indexOf(':');
			if (colon < 0) {
				return Integer.parseInt(v);
			}
			String mins = v.substring(0, colon);
			String secs = v.substring(colon + 1);
			return (mins.isEmpty() ? 0 : Integer.parseInt(mins)) * 60 + (secs.isEmpty() ? 0 : Integer.parseInt(secs));
		} catch (NumberFormatException e) {
			throw new BadRequest("DURATION is minutes:seconds or seconds, not " + value);
		}
	}

	static LocalDateTime parseDate(String value) {
		return LocalDateTime.parse(value.trim(), SCHEDULE_FORMAT);
	}

	private static LocalDateTime date(Param p) throws BadRequest {
		try {
			return parseDate(p.value);
		} catch (DateTimeParseException e) {
			throw new BadRequest(p.name + " is yyyy/MM/dd@HH:mm, not " + p.value);
		}
	}

	/** "min,FOR=times" as RUNAGAIN and RETRYAFTER carry it. */
	private static int[] minutesFor(Param p) throws BadRequest {
		String[] parts = p.value.split(",");
		if (parts.length != 2 || !parts[1].trim().toUpperCase(Locale.ROOT).startsWith("FOR=")) {
			throw new BadRequest(p.name + " is (minutes,FOR=times), not " + p.value);
		}
		try {
			int minutes = Integer.parseInt(parts[0].trim());
			int times = Integer.parseInt(parts[1].trim().substring(4));
			if (minutes < 0 || minutes > 32767 || times < 0 || times > 127) {
				throw new BadRequest(p.name + " minutes 0-32767 and times 0-127, not " + p.value);
			}
			return new int[] { minutes, times };
		} catch (NumberFormatException e) {
			throw new BadRequest(p.name + " is (minutes,FOR=times), not " + p.value);
		}
	}

	/** "3" (step number), ",PROG" (program) or ",,STEP[.PROCSTEP]" (step names). */
	private static Step step(String value) throws BadRequest {
		Step s = new Step();
		String v = value.trim().toUpperCase(Locale.ROOT);
		try {
			if (v.startsWith(",,")) {
				String[] names = v.substring(2).split("\\.", -1);
				if (names.length > 2 || names[0].isEmpty() || names[0].length() > 8
						|| (names.length == 2 && names[1].length() > 8)) {
					throw new BadRequest("STEP ,,stepname[.procstep] expected, not " + value);
				}
				s.stepname = names[0];
				s.procstep = names.length == 2 ? names[1] : "";
			} else if (v.startsWith(",")) {
				s.program = v.substring(1);
				if (s.program.isEmpty() || s.program.length() > 8 || s.program.contains(",")) {
					throw new BadRequest("STEP ,program expected, not " + value);
				}
			} else {
				s.number = Integer.parseInt(v);
				if (s.number < 1 || s.number > 32767) {
					throw new BadRequest("STEP number must be between 1 and 32767, not " + value);
				}
			}
		} catch (NumberFormatException e) {
			throw new BadRequest("STEP is a number, ,program or ,,stepname.procstep, not " + value);
		}
		return s;
	}

	private static int features(String value) throws BadRequest {
		int word = 0;
		for (String name : value.split(",")) {
			String key = name.trim().toUpperCase(Locale.ROOT);
			if (key.isEmpty()) {
				continue;
			}
			Integer bit = FEATURES.get(key);
			if (bit == null) {
				throw new BadRequest("unknown extractor in FEATURES: " + name.trim());
			}
			word |= bit;
		}
		return word;
	}

	/** "T,SUB,SCHEMA,NAME" for a subsystem, "T,,SCHEMA,NAME,GROUP" for a group. */
	private static void db2sp(Request r, String value) throws BadRequest {
		String[] f = value.split(",", -1);
		if ((f.length != 4 && f.length != 5) || !f[0].matches("[PFpf]")) {
			throw new BadRequest("DB2SP is P|F,subsystem,schema,name or P|F,,schema,name,group, not " + value);
		}
		r.db2Type = f[0].toUpperCase(Locale.ROOT);
		r.db2Group = f.length == 5;
		r.db2Subsys = (r.db2Group ? f[4] : f[1]).trim().toUpperCase(Locale.ROOT);
		r.db2Schema = f[2].trim().toUpperCase(Locale.ROOT);
		r.db2Name = f[3].trim().toUpperCase(Locale.ROOT);
		if (r.db2Subsys.length() > 4 || r.db2Schema.length() > 70 || r.db2Name.length() > 70) {
			throw new BadRequest("DB2SP subsystem or group is up to 4 characters: " + value);
		}
	}

	/** "CORRID=(value,[NULL]),EUSERID=(value,[NULL]),WKSTNID=(value,[NULL])". */
	private static void ddf(Request r, String value) throws BadRequest {
		String[] keys = { "CORRID", "EUSERID", "WKSTNID" };
		int[] widths = { 12, 16, 18 };
		Map<String, String> sub = subParams(value);
		r.ddf = true;
		for (int i = 0; i < keys.length; i++) {
			String entry = sub.getOrDefault(keys[i], ",");
			String v = entry.contains(",") ? entry.substring(0, entry.indexOf(',')).trim() : entry.trim();
			if (v.length() > widths[i]) {
				throw new BadRequest("DDFFILTERS " + keys[i] + " is longer than " + widths[i] + " characters");
			}
			r.ddfValues[i] = v;
		}
	}

	/**
	 * WASFILTERS REQNAME='..',APPNAME='..',ORIGIN=(J|H|I,'..'),NOIMAGES=Y|N,FILEEXT='..' and
	 * WLPFILTERS REQNAME='..',ORIGIN=(I|H,'..'): kept as the request's extension record.
	 */
	private static void filters(Request r, int type, String value) throws BadRequest {
		Map<String, String> sub = subParams(value);
		r.extType = type;
		r.ext.clear();
		for (String key : sub.keySet()) {
			String v = sub.get(key);
			switch (key) {
			case "REQNAME":
			case "APPNAME":
			case "FILEEXT":
				r.ext.put(key, unquote(v));
				break;
			case "ORIGIN":
				int comma = v.indexOf(',');
				String kind = comma < 0 ? v.trim() : v.substring(0, comma).trim();
				if (!kind.matches(type == 2 ? "[JHI]" : "[HI]")) {
					throw new BadRequest("ORIGIN type " + kind + " is not valid here");
				}
				r.ext.put("ORIGINTYPE", kind);
				r.ext.put("ORIGIN", comma < 0 ? "" : unquote(v.substring(comma + 1)));
				break;
			case "NOIMAGES":
				r.ext.put(key, v.trim().toUpperCase(Locale.ROOT));
				break;
			default:
				throw new BadRequest("unknown filter " + key + " in " + (type == 2 ? "WASFILTERS" : "WLPFILTERS"));
			}
		}
		for (String v : r.ext.values()) {
			if (v.length() > 79) {
				throw new BadRequest("filter values are at most 79 characters: " + v);
			}
		}
	}

	private static String unquote(String v) {
		String t = v.trim();
		if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
			return t.substring(1, t.length() - 1);
		}
		return t;
	}

	/** KEY=value,KEY=(a,b),KEY='x,y' split at the commas outside parentheses and quotes. */
	private static Map<String, String> subParams(String value) throws BadRequest {
		Map<String, String> sub = new LinkedHashMap<>();
		int depth = 0;
		boolean quoted = false;
		int from = 0;
		for (int i = 0; i <= value.length(); i++) {
			char c = i < value.length() ? value.charAt(i) : ',';
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == ',') {
				String item = value.substring(from, i).trim();
				from = i + 1;
				if (item.isEmpty()) {
					continue;
				}
				int eq = item.indexOf('=');
				if (eq <= 0) {
					throw new BadRequest("expected KEY=value, found " + item);
				}
				String v = item.substring(eq + 1).trim();
				if (v.startsWith("(") && v.endsWith(")")) {
					v = v.substring(1, v.length() - 1);
				}
				sub.put(item.substring(0, eq).trim().toUpperCase(Locale.ROOT), v);
			}
		}
		return sub;
	}

	/**
	 * The variant the list and detail show: T threshold, X triggered, U by process id, I IMS
	 * mass, M steps or schedules, J job name pattern, P a process.
	 */
	private static char variantOf(Request r, String action) {
		if (!r.forcedVariant.isEmpty()) {
			return r.forcedVariant.charAt(0);
		}
		if (action.equals("TNEW") || r.variant == 'T' || !r.tmsel.isEmpty()) {
			return 'T';
		}
		if (r.triggeredBy > 0 || r.variant == 'X') {
			return 'X';
		}
		if (!r.pid.isEmpty()) {
			return 'U';
		}
		if (r.jobname.equals("-") && !r.imsid.isEmpty()) {
			return 'I';
		}
		if (!r.schedules.isEmpty() || r.steps.size() > 1 || r.allSteps) {
			return 'M';
		}
		if (r.jobname.contains("%")) {
			return 'J';
		}
		return 'P';
	}

	/** Job and owner filters: '*' any characters, '%' one character; empty matches all. */
	static boolean matches(String pattern, String value) {
		String p = pattern.trim().toUpperCase(Locale.ROOT);
		if (p.isEmpty()) {
			return true;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : p.toCharArray()) {
			regex.append(c == '*' ? ".*" : c == '%' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return value.toUpperCase(Locale.ROOT).matches(regex.toString());
	}

	// ---------------------------------------------------------------- actions

	/**
	 * EXECSTCCMD owner,system,ACTION,<FD>ACTION parameters<FD>: creates or changes a request of the
	 * connected STC. Returns the text of the structured reply.
	 */
	String exec(String stc, String user, String action, List<Param> params) throws BadRequest {
		switch (action) {
		case "NEW":
		case "TNEW":
		case "MULTINEW":
		case "SUB":
		case "TRIGGER":
			// a new request belongs to the signed-on user, also when it copies another one
			return create(stc, user, action, params);
		case "MODIFY":
		case "TMOD":
		case "TRIGMODIFY":
		case "MODDESC":
			return modify(stc, action, params);
		case "KEEP":
		case "CRAG":
		case "CANCEL":
		case "DELETE":
			return change(stc, action, params);
		default:
			throw new BadRequest("action " + action + " is not one the host carries out");
		}
	}

	private String create(String stc, String owner, String action, List<Param> params) throws BadRequest {
		Request r = new Request();
		r.stc = stc;
		r.owner = owner.toUpperCase(Locale.ROOT);
		r.date = LocalDateTime.now().withNano(0);
		apply(r, params, true);
		if (r.number != 0) {
			throw new BadRequest("REQNUM is assigned by the host; a new request does not carry it");
		}
		r.variant = variantOf(r, action);
		check(r, stc);
		Request threshold = null;
		if (r.triggeredBy > 0) {
			threshold = requests.get(r.triggeredBy);
			if (threshold == null || threshold.variant != 'T' || !threshold.stc.equals(stc)) {
				throw new BadRequest("TRIGREQLINK " + r.triggeredBy + " names no threshold request of STC " + stc);
			}
		}
		r.number = ++lastNumber;
		if (r.extType != 0) {
			r.extNumber = ++lastExtension;
		}
		if (threshold != null) {
			threshold.triggers = r.number;
		}
		requests.put(r.number, r);
		return String.format("request %05d created", r.number);
	}

	private String modify(String stc, String action, List<Param> params) throws BadRequest {
		Request r = existing(stc, params);
		if (action.equals("TMOD") && r.variant != 'T') {
			throw new BadRequest(String.format("request %05d is not a threshold request", r.number));
		}
		if (action.equals("TRIGMODIFY") && r.variant != 'X') {
			throw new BadRequest(String.format("request %05d is not a triggered request", r.number));
		}
		// A full definition (the new-observation dialog always sends ACTIVE) replaces the old one;
		// a partial one (the description dialog's JOBNAME, DESCR and NOTES) changes what it names.
		boolean full = false;
		for (Param p : params) {
			full |= p.name.equals("ACTIVE");
		}
		if (full && r.status != 'N') {
			throw new BadRequest(String.format("request %05d has status %c; only its description and notes can change",
					r.number, r.status));
		}
		Request changed = full ? r.fresh() : r.copy();
		apply(changed, params, true);
		changed.number = r.number;
		changed.variant = variantOf(changed, "");
		check(changed, stc);
		if (changed.extType != 0 && changed.extNumber == 0) {
			changed.extNumber = ++lastExtension;
		}
		requests.put(r.number, changed);
		return String.format("request %05d changed", r.number);
	}

	private String change(String stc, String action, List<Param> params) throws BadRequest {
		Request r = existing(stc, params);
		if (params.size() != 1) {
			throw new BadRequest(action + " takes only REQNUM");
		}
		switch (action) {
		case "KEEP":
			r.keep = true;
			return String.format("request %05d will be kept", r.number);
		case "CRAG":
			if (r.runAgainMins == 0 && r.runAgainFor == 0) {
				throw new BadRequest(String.format("request %05d has no run-again schedule", r.number));
			}
			r.runAgainMins = 0;
			r.runAgainFor = 0;
			return String.format("run-again of request %05d cancelled", r.number);
		case "CANCEL":
			if (r.status != 'N' && r.status != 'A' && r.status != 'W') {
				throw new BadRequest(String.format("request %05d has status %c and cannot be cancelled", r.number, r.status));
			}
			r.status = 'X';
			return String.format("request %05d cancelled", r.number);
		default:
			// the client deletes the linked requests one by one after this; until it does they
			// stand at the top of the list rather than under a parent that is gone
			requests.remove(r.number);
			for (Request other : requests.values()) {
				other.link = other.link == r.number ? 0 : other.link;
				other.triggers = other.triggers == r.number ? 0 : other.triggers;
				other.triggeredBy = other.triggeredBy == r.number ? 0 : other.triggeredBy;
			}
			return String.format("request %05d deleted", r.number);
		}
	}

	private Request existing(String stc, List<Param> params) throws BadRequest {
		int number = 0;
		for (Param p : params) {
			if (p.name.equals("REQNUM")) {
				number = number(p, 1, 99999);
			}
		}
		if (number == 0) {
			throw new BadRequest("REQNUM=(n) names the request");
		}
		Request r = requests.get(number);
		if (r == null || !r.stc.equals(stc)) {
			throw new BadRequest(String.format("request %05d does not exist for STC %s", number, stc));
		}
		return r;
	}

	/** Checks that need the whole request and the STC's limits. */
	private void check(Request r, String stc) throws BadRequest {
		HostData.Stc props = data.stc(stc);
		if (r.jobname.isEmpty() && r.pid.isEmpty()) {
			throw new BadRequest("JOBNAME is required");
		}
		if (r.samples > HostData.number(props, "maxsamplesize", 150000)) {
			throw new BadRequest("SAMPLES " + r.samples + " is more than the STC's maximum of "
					+ HostData.number(props, "maxsamplesize", 150000));
		}
		if (r.description.isEmpty() && HostData.names(props, "options", "DESCREQD")) {
			throw new BadRequest("DESCR is required by the STC's settings");
		}
		if (r.active && r.schedules.size() > 0) {
			throw new BadRequest("an active job cannot be scheduled (SCHDDATE)");
		}
		for (LocalDateTime when : r.schedules) {
			long minutes = ChronoUnit.MINUTES.between(r.date.withSecond(0), when);
			if (minutes < 0 || minutes > 0xFFFFF) {
				throw new BadRequest("SCHDDATE " + when.format(SCHEDULE_FORMAT) + " is not within 728 days after the request");
			}
		}
		if (r.expdays < 0) {
			r.expdays = HostData.number(props, "expirydays", 30);
		}
		if (r.active && !r.asid.isEmpty() && r.jobid.isEmpty()) {
			String[] job = data.activeJob(r.jobname, r.asid);
			r.jobid = job == null ? "" : job[2];
		}
	}

	// ---------------------------------------------------------------- import and export

	/**
	 * EXPORT SF,dsn,reqnum (one request) or EXPORT HOBS,reqnum-level,... (a request tree): keeps
	 * the requests in a new data set and returns its name.
	 */
	String export(String stc, String user, String kind, List<String> args) throws BadRequest {
		List<Request> held = new ArrayList<>();
		String name;
		if (kind.equals("SF")) {
			if (args.size() != 2) {
				throw new BadRequest("EXPORT SF,sample.file.dsn,reqnum expected");
			}
			Request r = owned(stc, args.get(1));
			if (r.sampleFile.isEmpty() || !r.sampleFile.equalsIgnoreCase(args.get(0).trim())) {
				throw new BadRequest(String.format("request %05d has no sample file %s", r.number, args.get(0)));
			}
			held.add(r.copy());
			name = String.format("%s.%s.R%05d.XMIT", user, stc, r.number);
		} else if (kind.equals("HOBS")) {
			if (args.isEmpty()) {
				throw new BadRequest("EXPORT HOBS,reqnum-level,... expected");
			}
			for (String entry : args) {
				held.add(owned(stc, entry.split("-")[0]).copy());
			}
			name = String.format("%s.%s.H%05d.XMIT", user, stc, held.get(0).number);
		} else {
			throw new BadRequest("EXPORT SF or EXPORT HOBS expected, not EXPORT " + kind);
		}
		HostData.Dataset ds = new HostData.Dataset();
		ds.name = name.toUpperCase(Locale.ROOT);
		ds.org = "PS";
		data.datasets.put(ds.name, ds);
		exported.put(ds.name, held);
		return ds.name;
	}

	private Request owned(String stc, String number) throws BadRequest {
		try {
			Request r = requests.get(Integer.parseInt(number.trim()));
			if (r == null || !r.stc.equals(stc)) {
				throw new BadRequest("request " + number + " does not exist for STC " + stc);
			}
			return r;
		} catch (NumberFormatException e) {
			throw new BadRequest("request number expected, not " + number);
		}
	}

	/**
	 * IMPORT SF,dsn,[DELETE],|description|: adds the requests held in an exported data set as new,
	 * imported requests (links inside the set kept) and returns the first new number.
	 */
	int importFrom(String stc, String user, String dsn, boolean delete, String description) throws BadRequest {
		String name = dsn.replace("'", "").trim().toUpperCase(Locale.ROOT);
		if (data.dataset(name) == null) {
			throw new BadRequest("data set " + name + " was not found in the catalogue");
		}
		List<Request> held = exported.get(name);
		if (held == null) {
			throw new BadRequest("data set " + name + " does not hold an exported observation");
		}
		if (description.length() > 48) {
			throw new BadRequest("the description is longer than 48 characters");
		}
		Map<Integer, Integer> renumbered = new LinkedHashMap<>();
		List<Request> added = new ArrayList<>();
		for (Request source : held) {
			Request r = source.copy();
			renumbered.put(source.number, r.number = ++lastNumber);
			if (r.extType != 0) {
				r.extNumber = ++lastExtension;
			}
			r.stc = stc;
			r.owner = user;
			r.imported = true;
			r.keep = false;
			r.date = LocalDateTime.now().withNano(0);
			if (!r.sampleFile.isEmpty()) {
				// the import restores the sample file under the request's new number
				HostData.Dataset sample = new HostData.Dataset();
				sample.name = String.format("%s.R%05d.SF", data.stc(stc).props.getOrDefault("dsnhlq", user), r.number);
				sample.org = "PS";
				data.datasets.put(sample.name, sample);
				r.sampleFile = sample.name;
			}
			if (added.isEmpty() && !description.isEmpty()) {
				r.description = description;
			}
			added.add(r);
		}
		for (Request r : added) {
			r.link = renumbered.getOrDefault(r.link, 0);
			r.triggers = renumbered.getOrDefault(r.triggers, 0);
			r.triggeredBy = renumbered.getOrDefault(r.triggeredBy, 0);
			requests.put(r.number, r);
		}
		if (delete) {
			data.datasets.remove(name);
			exported.remove(name);
		}
		return added.get(0).number;
	}

	// ---------------------------------------------------------------- lists and details

	/** GETOBSLIST owner,job,SORTBYNUM: the STC's requests in number order, filtered. */
	byte[] list(String stc, String owner, String job) {
		List<byte[]> entries = new ArrayList<>();
		for (Request r : requests.values()) {
			if (!r.stc.equals(stc) || !matches(owner, r.owner) || !matches(job, r.jobname)) {
				continue;
			}
			entries.add(Replies.variableEntry(PME_VERSION, r.variant == 'X' ? triggerRecord(r) : pmeRecord(r)));
			if (r.extType != 0) {
				entries.add(Replies.variableEntry(PME_VERSION, extListRecord(r)));
			}
		}
		return Replies.list(Replies.DESC_DATA, 0, entries);
	}

	/** GETOBSDETAIL #####: the request's definition, or the filter extension it points to. */
	byte[] detail(String stc, String number) throws BadRequest {
		int n;
		try {
			n = Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			throw new BadRequest("GETOBSDETAIL needs a request number, not " + number);
		}
		for (Request r : requests.values()) {
			if (r.stc.equals(stc) && r.extType != 0 && r.extNumber == n) {
				return Replies.data(Replies.DESC_DATA, extDetailRecord(r));
			}
		}
		Request r = requests.get(n);
		if (r == null || !r.stc.equals(stc)) {
			throw new BadRequest(String.format("request %05d does not exist for STC %s", n, stc));
		}
		return Replies.data(Replies.DESC_DATA, detailRecord(r));
	}

	/** The request of the STC with this number, or null. */
	Request request(String stc, int number) {
		Request r = requests.get(number);
		return r != null && r.stc.equals(stc) ? r : null;
	}

	/** The request of the STC whose sample file is this data set, or null. */
	Request bySampleFile(String stc, String dsn) {
		for (Request r : requests.values()) {
			if (r.stc.equals(stc) && r.sampleFile.equalsIgnoreCase(dsn.trim())) {
				return r;
			}
		}
		return null;
	}

	/** GETTEMPLATELIST scope: common templates (C), or the user's own (U). */
	byte[] templateList(String scope, String user) throws BadRequest {
		if (!scope.equals("C") && !scope.equals("U")) {
			throw new BadRequest("GETTEMPLATELIST scope is C or U, not " + scope);
		}
		List<byte[]> entries = new ArrayList<>();
		for (Request t : templates) {
			if (t.scope.equals(scope) && (scope.equals("C") || t.owner.equalsIgnoreCase(user))) {
				Replies.Record record = new Replies.Record(PME_LENGTH, data.codePage);
				System.arraycopy(pmeRecord(t), 0, record.bytes, 0, PME_LENGTH);
				record.text(0x17F, 17, t.templateName);
				entries.add(Replies.variableEntry(PME_VERSION, record.bytes));
			}
		}
		return Replies.list(Replies.DESC_DATA, 0, entries);
	}

	/** GETTEMPLATEDETAIL name,scope: the template's definition in the detail layout. */
	byte[] templateDetail(String name, String scope, String user) throws BadRequest {
		for (Request t : templates) {
			if (t.templateName.equalsIgnoreCase(name.trim()) && t.scope.equalsIgnoreCase(scope.trim())
					&& (t.scope.equals("C") || t.owner.equalsIgnoreCase(user))) {
				return Replies.data(Replies.DESC_DATA, detailRecord(t));
			}
		}
		throw new BadRequest("template " + name + " with scope " + scope + " does not exist");
	}

	/** The delete date: request date plus the retention days (none when kept). */
	private static LocalDateTime expiry(Request r) {
		return r.expdays > 0 ? r.date.plusDays(r.expdays) : null;
	}

	private static int selectFlags(Request r) {
		int select = 0;
		if (r.variant != 'M' && r.steps.size() == 1) {
			Step s = r.steps.get(0);
			select |= s.number > 0 ? 0x40 : 0;
			select |= s.stepname.isEmpty() ? 0 : 0x20;
			select |= s.procstep.isEmpty() ? 0 : 0x10;
			select |= s.program.isEmpty() ? 0 : 0x08;
		}
		select |= r.active ? 0x04 : 0;
		select |= r.sysctran.equals("Y") ? 0x02 : 0;
		select |= r.allSteps ? 0x01 : 0;
		return select;
	}

	/** The wall-clock minutes from the request to a schedule, in the 3-byte entry layout. */
	private static void schedule(Replies.Record record, int offset, LocalDateTime from, LocalDateTime when) {
		int minutes = (int) ChronoUnit.MINUTES.between(from.withSecond(0).withNano(0), when);
		int flags = when.isAfter(LocalDateTime.now()) ? 0x80 : 0x40;
		record.int8(offset, flags | ((minutes >> 16) & 0x0F));
		record.int8(offset + 1, minutes >> 8);
		record.int8(offset + 2, minutes);
	}

	/** A step entry of the multi-step array: 22 bytes, the type in the last one. */
	private static void stepEntry(Replies.Record record, int offset, Step s) {
		record.blanks(offset, 21);
		if (s.number > 0) {
			record.int16(offset, s.number).int8(offset + 21, 0x80);
		} else if (!s.program.isEmpty()) {
			record.text(offset, 8, s.program).int8(offset + 21, 0x40);
		} else {
			record.text(offset, 8, s.stepname).text(offset + 8, 8, s.procstep).int8(offset + 21, 0x20);
		}
	}

	/** A GETOBSLIST record for a process request (ObservationsList.parsePME, version 5). */
	private byte[] pmeRecord(Request r) {
		Replies.Record rec = new Replies.Record(PME_LENGTH, data.codePage).blanks(0, PME_LENGTH);
		Step single = r.variant != 'M' && r.steps.size() == 1 ? r.steps.get(0) : new Step();
		boolean mass = r.jobname.equals("-");
		rec.int32(0x00, r.number)
				.int32(0x04, r.link)
				.stamp(0x08, r.date)
				.int32(0x10, r.samplesDone)
				.int8(0x14, PME_VERSION)
				.int8(0x15, 0)
				.int8(0x16, 0)
				.text(0x17, 1, String.valueOf(r.status))
				.text(0x18, 1, String.valueOf(r.variant))
				.int8(0x19, selectFlags(r))
				.text(0x1A, 8, r.owner)
				.text(0x22, 8, r.jobname.length() == 9 ? r.jobname.substring(0, 8) : r.jobname)
				.int32(0x2A, Math.max(single.number, 0))
				.text(0x2E, 8, single.stepname)
				.text(0x36, 8, single.procstep)
				.text(0x3E, 8, single.program)
				.text(0x46, 8, r.systems)
				.int32(0x4E, r.samples > 0 ? r.duration * 1000 / r.samples : 0)
				.int32(0x52, r.samples)
				.int32(0x56, r.duration)
				.int32(0x5A, r.features)
				.stamp(0x5E, expiry(r))
				.text(0x66, 48, r.description)
				.int32(0x96, r.samplesDone);
		if (mass && !r.db2Type.isEmpty()) {
			rec.text(0x9A, 1, r.db2Type)
					.text(0x9B, 4, r.db2Subsys)
					.text(0x9F, 70, r.db2Schema)
					.text(0xE5, 70, r.db2Name)
					.int8(0x17B, r.db2Group ? 0x80 : 0);
		} else {
			rec.text(0x102, 8, r.itran);
		}
		int flags3 = (r.runAgainMins > 0 && r.runAgainFor > 0 ? 0x80 : 0) | (r.imported ? 0x08 : 0)
				| ((r.features & FEATURES.get("CDB2")) != 0 ? 0x02 : 0);
		rec.int16(0x12B, 0)
				.int8(0x12D, r.noncterm ? 0x80 : 0)
				.text(0x12E, 8, "")
				.int8(0x136, r.keep ? 1 : 0)
				.int16(0x137, r.runAgainMins)
				.int8(0x139, r.runAgainFor)
				.int8(0x13A, r.runAgainCtr)
				.text(0x13B, 8, data.systemName())
				.int8(0x143, 0)
				.int8(0x144, flags3)
				.int32(0x145, r.triggers)
				.int32(0x149, r.triggeredBy)
				.int16(0x14D, 0)
				.int16(0x14F, 0)
				.text(0x151, 4, r.imsid)
				.text(0x155, 8, r.itran)
				.text(0x15D, 8, r.iprog)
				.text(0x165, 8, r.iuser)
				.int8(0x16D, 0)
				.int32(0x16E, r.extType != 0 ? r.extNumber : 0)
				.text(0x172, 8, r.jobid)
				.int8(0x17A, 0)
				.int8(0x17E, 0)
				.text(0x17F, 48, r.notes[0])
				.text(0x1AF, 48, r.notes[1])
				.text(0x1DF, 48, r.notes[2]);
		int o = OVERLAY;
		switch (r.variant) {
		case 'M':
			rec.int16(o + 0x151, r.allSteps ? -1 : r.steps.size());
			for (int i = 0; i < r.steps.size(); i++) {
				stepEntry(rec, o + 0x153 + i * 22, r.steps.get(i));
			}
			rec.int16(o + 0x30B, r.schedules.size())
					.int16(o + 0x30D, 0)
					.int8(o + 0x30F, r.retryAfter)
					.int8(o + 0x310, r.retryTimes);
			for (int i = 0; i < r.schedules.size(); i++) {
				schedule(rec, o + 0x311 + i * 3, r.date, r.schedules.get(i));
			}
			break;
		case 'T':
			rec.int16(o + 0x151, r.tmsel.length())
					.text(o + 0x153, r.tmsel.length(), r.tmsel)
					.int8(337 + o + 722, r.allSteps ? 0x40 : 0);
			break;
		case 'I':
			break;
		default:
			rec.stamp(o + 0x151, r.start)
					.stamp(o + 0x159, r.end)
					.text(o + 0x161, 44, r.sampleFile)
					.int16(o + 0x18D, r.asid.isEmpty() ? 0 : Integer.parseInt(r.asid.trim(), 16));
			break;
		}
		return rec.bytes;
	}

	/** A GETOBSLIST record for a triggered request (ObservationsList.parsePMEXType1). */
	private byte[] triggerRecord(Request r) {
		Replies.Record rec = new Replies.Record(PMEX_LENGTH, data.codePage).blanks(0, PMEX_LENGTH);
		Step single = r.steps.size() == 1 ? r.steps.get(0) : new Step();
		int flags3 = (r.imported ? 0x08 : 0) | ((r.features & FEATURES.get("CDB2")) != 0 ? 0x02 : 0);
		rec.int32(0x00, r.number)
				.stamp(0x04, r.date)
				.int8(0x0C, PME_VERSION)
				.int8(0x0D, 1)
				.text(0x0E, 8, data.stc(r.stc).props.getOrDefault("jobname", r.stc))
				.int8(0x16, 0)
				.text(0x17, 1, String.valueOf(r.status))
				.text(0x18, 1, "X")
				.int8(0x19, selectFlags(r))
				.text(0x1A, 8, r.owner)
				.text(0x22, 8, r.jobname)
				.int32(0x2A, Math.max(single.number, 0))
				.text(0x2E, 8, single.stepname)
				.text(0x36, 8, single.procstep)
				.text(0x3E, 8, single.program)
				.text(0x46, 8, r.systems)
				.int32(0x4E, r.samples > 0 ? r.duration * 1000 / r.samples : 0)
				.int32(0x52, r.samples)
				.int32(0x56, r.duration)
				.int32(0x5A, r.features)
				.stamp(0x5E, expiry(r))
				.text(0x66, 48, r.description)
				.int16(0x96, r.samplesDone)
				.text(0x98, 8, "")
				.int8(0xA0, r.keep ? 1 : 0)
				.text(0xA1, 8, data.systemName())
				.int8(0xA9, 0)
				.int8(0xAA, flags3)
				.int32(0xAB, r.triggers)
				.int32(0xAF, r.triggeredBy)
				.int16(0xB3, 0)
				.int16(0xB5, 0)
				.stamp(0xB7, r.start)
				.stamp(0xBF, r.end)
				.text(0xC7, 8, "")
				.int16(0xF3, r.asid.isEmpty() ? 0 : Integer.parseInt(r.asid.trim(), 16))
				.text(0xF5, 48, r.notes[0])
				.text(0x125, 48, r.notes[1])
				.text(0x155, 48, r.notes[2]);
		return rec.bytes;
	}

	/** Value of a WAS/WLP filter without its trailing '*', and whether it had one. */
	private static String filterValue(Request r, String key) {
		String v = r.ext.getOrDefault(key, "");
		return v.endsWith("*") ? v.substring(0, v.length() - 1) : v;
	}

	private static boolean wildcard(Request r, String key) {
		return r.ext.getOrDefault(key, "").endsWith("*");
	}

	private static int originType(Request r) {
		String kind = r.ext.getOrDefault("ORIGINTYPE", r.extType == 2 ? "J" : "I");
		return kind.equals("J") ? 12 : kind.equals("H") ? 8 : 4;
	}

	/** A GETOBSLIST record for a WAS (type 2) or WLP (type 3) filter extension. */
	private byte[] extListRecord(Request r) {
		Replies.Record rec = new Replies.Record(PMEX_LENGTH, data.codePage).blanks(0, PMEX_LENGTH);
		rec.int32(0x00, r.extNumber)
				.stamp(0x04, r.date)
				.int8(0x0C, PME_VERSION)
				.int8(0x0D, r.extType)
				.text(0x18, 1, "X");
		if (r.extType == 2) {
			rec.text(0x19, 1, r.ext.getOrDefault("NOIMAGES", "N").equals("Y") ? "Y" : "N")
					.int8(0x1A, (wildcard(r, "REQNAME") ? 0x80 : 0) | (wildcard(r, "APPNAME") ? 0x40 : 0)
							| (wildcard(r, "ORIGIN") ? 0x20 : 0));
			filterField(rec, 0x1B, filterValue(r, "FILEEXT"));
			filterField(rec, 0x6B, filterValue(r, "REQNAME"));
			filterField(rec, 0xBB, filterValue(r, "APPNAME"));
			rec.int8(0x10B, originType(r));
			filterField(rec, 0x10C, filterValue(r, "ORIGIN"));
		} else {
			rec.int8(0x1A, (wildcard(r, "REQNAME") ? 0x80 : 0) | (wildcard(r, "ORIGIN") ? 0x20 : 0));
			filterField(rec, 0x6D, filterValue(r, "REQNAME"));
			rec.int8(0x10D, originType(r));
			filterField(rec, 0x10E, filterValue(r, "ORIGIN"));
		}
		return rec.bytes;
	}

	/** The GETOBSDETAIL record of a filter extension (ObservationDetail.parsePMEX). */
	private byte[] extDetailRecord(Request r) {
		// as long as a request's detail, so that it reads safely whichever way it is parsed
		Replies.Record rec = new Replies.Record(DETAIL_LENGTH, data.codePage).blanks(0, DETAIL_LENGTH);
		rec.int32(0x08, r.extNumber)
				.stamp(0x10, r.date)
				.int8(0x1C, PME_VERSION)
				.int8(0x1D, r.extType)
				.int8(0x2A, r.ext.getOrDefault("NOIMAGES", "N").equals("Y") ? 0x59 : 0x4E)
				.int8(0x2B, (wildcard(r, "REQNAME") ? 0x80 : 0) | (wildcard(r, "APPNAME") ? 0x40 : 0)
						| (wildcard(r, "ORIGIN") ? 0x20 : 0));
		filterField(rec, 0x2E, filterValue(r, "FILEEXT"));
		filterField(rec, 0x7E, filterValue(r, "REQNAME"));
		filterField(rec, 0xCE, filterValue(r, "APPNAME"));
		rec.int8(0x11E, originType(r));
		filterField(rec, 0x11F, filterValue(r, "ORIGIN"));
		return rec.bytes;
	}

	/** A length byte followed by the text. */
	private static void filterField(Replies.Record rec, int offset, String value) {
		rec.int8(offset, value.length()).text(offset + 1, value.length(), value);
	}

	/** The GETOBSDETAIL record (ObservationDetail.parseObservationDetail). */
	private byte[] detailRecord(Request r) {
		Replies.Record rec = new Replies.Record(DETAIL_LENGTH, data.codePage).blanks(0, DETAIL_LENGTH);
		Step single = r.variant != 'M' && r.steps.size() == 1 ? r.steps.get(0) : new Step();
		boolean mass = r.jobname.equals("-");
		int flags = (r.toEndOfStep ? 0x40 : 0) | (r.dirs.isEmpty() ? 0 : 0x20);
		int select1 = (r.noncterm ? 0x80 : 0) | (r.ddf ? 0x04 : 0);
		rec.int32(0x08, r.number)
				.stamp(0x10, r.date)
				.int8(0x1C, PME_VERSION)
				.text(0x28, 1, String.valueOf(r.status))
				.text(0x29, 1, String.valueOf(r.variant))
				.int8(0x2B, selectFlags(r))
				.text(0x2C, 8, r.owner)
				.text(0x34, 8, r.jobname.length() == 9 ? r.jobname.substring(0, 8) : r.jobname)
				.int32(0x3C, Math.max(single.number, 0))
				.text(0x40, 8, single.stepname)
				.text(0x48, 8, single.procstep)
				.text(0x50, 8, single.program)
				.text(0x68, 8, r.systems)
				.int32(0x94, r.samples)
				.int32(0x98, r.duration)
				.int32(0x9C, r.features)
				.text(0xC0, 48, r.description);
		if (r.dirs.isEmpty()) {
			for (int i = 0; i < r.libs.size(); i++) {
				rec.text(0xF0 + i * 44, 44, r.libs.get(i));
			}
		} else {
			rec.text(0xF0, 440, r.dirs);
		}
		if (mass) {
			rec.text(0x2B0, 1, r.db2Type)
					.text(0x2B1, 4, r.db2Subsys)
					.text(0x2B5, 70, r.db2Schema)
					.text(0x2FB, 70, r.db2Name)
					.int8(0x341, r.db2Group ? 0x80 : 0);
		} else {
			for (int i = 0; i < r.ctran.size(); i++) {
				rec.text(0x2B1 + i * 4, 4, r.ctran.get(i));
			}
			for (int i = 0; i < r.cterm.size(); i++) {
				rec.text(0x2F2 + i * 4, 4, r.cterm.get(i));
			}
		}
		rec.text(0x318, 8, r.itran)
				.text(0x320, 8, r.iprog)
				.text(0x328, 8, r.iuser)
				.text(0x330, 4, r.imsid)
				.int16(0x34A, r.ussobs)
				.int8(0x372, (r.features & FEATURES.get("WAS")) != 0 ? 0x80 : 0)
				.int8(0x373, select1)
				.int8(0x39E, flags)
				.text(0x3A2, 8, r.notify)
				.int32(0x3AA, r.delay)
				.int16(0x3AE, Math.max(r.expdays, 0))
				.int16(0x3EA, r.db2imax)
				.int16(0x3EC, r.imsimax)
				.text(0x3F0, 12, r.ddfValues[0])
				.text(0x3FC, 16, r.ddfValues[1])
				.text(0x40C, 18, r.ddfValues[2])
				.int32(0x41E, r.extType != 0 ? r.extNumber : 0)
				.int16(0x422, r.mqimax);
		if (r.active) {
			rec.int8(0x5FA, r.retryAfter).int8(0x5FB, r.retryTimes);
		} else {
			rec.int16(0x3B0, r.runAgainMins).int8(0x3B2, r.runAgainFor).int16(0x5FA, r.schdspan);
		}
		if (r.variant == 'M') {
			rec.int16(0x434, r.allSteps ? -1 : r.steps.size());
			for (int i = 0; i < r.steps.size(); i++) {
				stepEntry(rec, 0x436 + i * 22, r.steps.get(i));
			}
			rec.int16(0x5EE, r.schedules.size());
			for (int i = 0; i < r.schedules.size(); i++) {
				schedule(rec, 0x5FC + i * 3, r.date, r.schedules.get(i));
			}
		} else {
			rec.int16(0x5EE, 0);
		}
		if (r.variant == 'T') {
			rec.int8(0x42A, r.allSteps ? 0x40 : 0)
					.int16(0x46E, r.tmsel.length())
					.text(0x470, r.tmsel.length(), r.tmsel);
		}
		rec.text(0x900, 44, r.argdsn)
				.text(0x92C, 8, r.argmem)
				.int8(0x940, r.cpgm.size());
		for (int i = 0; i < r.cpgm.size(); i++) {
			rec.ebcdic(0x941 + i * 8, 8, r.cpgm.get(i));
		}
		rec.text(0x981, 48, r.notes[0])
				.text(0x9B1, 48, r.notes[1])
				.text(0x9E1, 48, r.notes[2]);
		return rec.bytes;
	}
}
