// A stand-in for the remote host server, written for this project's tests and manual runs.
// It is not the real server: it only speaks the protocol as the program's own client code
// writes and parses it.
package hoststandin;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The report commands. GETOBSREPORTS reads the control cards the client built (input data sets,
 * description and notes, SECTION cards with their options, SECTDETL for the detail of one line,
 * CONVERT with the format) and builds the reports from the stored request: the activity they show
 * is made up from the request (its modules are the members of the load libraries it names or, when
 * it names none, of its owner's load libraries, then the interface modules of its extractors and
 * SYSTEM; the samples are those it took), in the layouts the client's parsers read: PVML, XML,
 * JSON, PDF and the SQL detail. What it cannot build is answered with the host's print log
 * (descriptor 13), whose last CAZnnnnE line the client shows.
 *
 * A download opens a report stream named by a cookie (the client's token); later downloads of the
 * same request send the cookie instead of the input data sets, until CLOSEOBSREPORTS.
 */
final class Reports {

	static final short DESC_STATUS = 8;
	static final short DESC_ERROR_LOG = 13;
	static final short DESC_TOKENS = 16;
	static final short DESC_SQL = 20;
	/** The cookie of a download that opens a new stream. */
	static final String NO_COOKIE = "00000000";
	/** A section block: first and last line offsets and the 100-character title. */
	static final int BLOCK = 108;
	/** Where the data area would sit in the host's data space; the client adds it to detail offsets. */
	static final int DSPO = 0x1000;
	/** The print log is EBCDIC in this code page, whatever the host's (the client reads it so). */
	static final Charset LOG_CODE_PAGE = Charset.forName("IBM1047");

	/** The interface module each extractor adds to the activity. */
	private static final Map<String, String> STUBS = new LinkedHashMap<>();
	static {
		STUBS.put("CICS", "DFHAIP");
		STUBS.put("IMS", "DFSLI000");
		STUBS.put("DB2", "DSNHLI");
		STUBS.put("MQS", "CSQBSTUB");
		STUBS.put("JAVA", "LIBJVM");
		STUBS.put("WAS", "BBOOCTL");
	}

	/** The report categories' titles, by the first letter of the report id. */
	private static final Map<Character, String> TITLES = new LinkedHashMap<>();
	static {
		TITLES.put('S', "Measurement profile");
		TITLES.put('C', "CPU usage");
		TITLES.put('D', "DASD activity");
		TITLES.put('I', "IMS activity");
		TITLES.put('J', "Java activity");
		TITLES.put('F', "Db2 activity");
		TITLES.put('X', "Multiple address spaces");
		TITLES.put('V', "Variance");
		TITLES.put('P', "Source program mapping");
	}

	private static final String[] VERBS = { "SELECT", "UPDATE", "FETCH" };
	private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

	/** An open report stream: its cookie and request, and its place in the order of opening. */
	static final class Open {
		String cookie;
		String stc;
		int reqnum;
		int seq;
	}

	/** What GETOBSREPORTS sends: the progress (bytes formatted) of each STATUS frame, then the reply. */
	static final class Stream {
		String cookie = NO_COOKIE;
		final List<Integer> progress = new ArrayList<>();
		byte[] reply;
	}

	/** A report line: a name, its samples, its tag (for links and details) and the lines under it. */
	static final class Item {
		String name;
		String tag;
		String module;
		int samples;
		/** The samples its percentage is of, when not those of its report (another observation's). */
		int of;
		final List<Item> children = new ArrayList<>();
	}

	/** A SECTION card: report id and options. */
	static final class Section {
		String id;
		final List<String> options = new ArrayList<>();
	}

	/** The control cards of one GETOBSREPORTS. */
	static final class Cards {
		String base = "";
		final List<String> tagged = new ArrayList<>();
		String description;
		final String[] notes = { "", "", "" };
		final List<Section> sections = new ArrayList<>();
		final List<String> maps = new ArrayList<>();
		String itag = "";
		String dspoff = "";
		String lcmd = "";
		String format = "";
	}

	/** A report as built: id, title, header lines (plain text), activity and related reports. */
	static final class Built {
		String id;
		String title;
		final List<String> header = new ArrayList<>();
		List<Item> items = new ArrayList<>();
		int total;
		final List<String> related = new ArrayList<>();
	}

	/** A report the host cannot build: its print log message. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;

		Failure(String message) {
			super(message);
		}
	}

	private final HostData data;
	private final Requests requests;
	private int lastCookie;

	Reports(HostData data, Requests requests) {
		this.data = data;
		this.requests = requests;
	}

	// ---------------------------------------------------------------- tokens

	/** GETOBSREPTOKNS: one 20-byte entry per open stream: cookie, STC, request number, sequence. */
	byte[] tokens(Map<String, Open> open) {
		List<byte[]> entries = new ArrayList<>();
		for (Open o : open.values()) {
			entries.add(new Replies.Record(20, data.codePage).text(0, 8, o.cookie).text(8, 4, o.stc)
					.text(12, 5, String.format("%05d", o.reqnum)).int32(16, o.seq).bytes);
		}
		return Replies.list(DESC_TOKENS, 20, entries);
	}

	/** CLOSEOBSREPORTS cookie. */
	byte[] close(Map<String, Open> open, String cookie) {
		Open o = open.remove(cookie.trim());
		if (o == null) {
			return Replies.structured(HostStandIn.RC_ERROR, HostStandIn.RSN_STATE, "CLOSEOBSREPORTS: report token " + cookie + " is not open");
		}
		return Replies.structured(0, 0, String.format("reports of request %05d closed", o.reqnum));
	}

	// ---------------------------------------------------------------- GETOBSREPORTS

	/**
	 * GETOBSREPORTS cookie,owner,system,stc,reqnum,,,count,|cards|: the stream to send, or the
	 * print log when the reports cannot be built.
	 */
	Stream get(Map<String, Open> open, List<String> fields, String cardText) throws Requests.BadRequest {
		String cookie = fields.get(0).trim();
		String stc = fields.get(3).trim().toUpperCase(Locale.ROOT);
		String command = "GETOBSREPORTS " + String.join(",", fields.subList(0, 5));
		Stream stream = new Stream();
		int reqnum;
		try {
			reqnum = Integer.parseInt(fields.get(4).trim());
		} catch (NumberFormatException e) {
			throw new Requests.BadRequest("the fifth field is the request number, not " + fields.get(4));
		}
		String[] lines = cardText.split("\r");
		try {
			if (Integer.parseInt(fields.get(7).trim()) != lines.length) {
				throw new Requests.BadRequest("the count says " + fields.get(7).trim() + " control cards, " + lines.length + " were sent");
			}
		} catch (NumberFormatException e) {
			throw new Requests.BadRequest("the eighth field is the control card count, not " + fields.get(7));
		}
		try {
			Cards cards = cards(lines);
			Requests.Request r = requests.request(stc, reqnum);
			if (r == null) {
				throw new Failure(String.format("CAZ0401E REQUEST %05d DOES NOT EXIST FOR STC %s", reqnum, stc));
			}
			Open o = open.get(cookie);
			if (cookie.equals(NO_COOKIE)) {
				if (cards.base.isEmpty()) {
					throw new Failure("CAZ0402E NO INPUT DATA SET WAS GIVEN FOR A NEW REPORT TOKEN");
				}
				if (!cards.base.equalsIgnoreCase(r.sampleFile)) {
					throw new Failure(String.format("CAZ0413E %s IS NOT THE SAMPLE FILE OF REQUEST %05d", cards.base, reqnum));
				}
				o = new Open();
				o.cookie = String.format("C%07d", ++lastCookie);
				o.stc = stc;
				o.reqnum = reqnum;
				o.seq = lastCookie;
			} else if (o == null || o.reqnum != reqnum || !o.stc.equals(stc)) {
				throw new Failure(String.format("CAZ0403E REPORT TOKEN %s IS NOT OPEN FOR REQUEST %05d", cookie, reqnum));
			}
			List<Requests.Request> others = new ArrayList<>();
			for (String dsn : cards.tagged) {
				others.add(sampled(stc, dsn));
			}
			if (!List.of("PVML", "XML", "JSON", "PDF").contains(cards.format)) {
				throw new Failure("CAZ0407E FORMAT " + cards.format + " IS NOT SUPPORTED");
			}
			if (cards.sections.isEmpty()) {
				throw new Failure("CAZ0408E NO REPORT SECTION WAS REQUESTED");
			}
			stream.reply = cards.itag.isEmpty() ? reports(r, others, cards, stream) : detail(r, others, cards, stream);
			open.putIfAbsent(o.cookie, o);
			stream.cookie = o.cookie;
		} catch (Failure f) {
			stream.progress.clear();
			stream.reply = errorLog(command, f.getMessage());
		}
		return stream;
	}

	/** A STATUS frame: the bytes formatted so far and the cookie, as the client reads them. */
	static byte[] status(int bytes, String cookie) {
		byte[] text = new byte[32];
		byte[] status = ("STATUS " + bytes + "," + cookie).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(status, 0, text, 0, status.length);
		return Replies.data(DESC_STATUS, text);
	}

	private Cards cards(String[] lines) throws Failure {
		Cards c = new Cards();
		boolean servant = false;
		for (String line : lines) {
			String card = line.trim();
			if (card.startsWith("PROFILE ")) {
				String dsn = keyword(card, "INPUTDSN");
				if (dsn.isEmpty()) {
					throw new Failure("CAZ0406E CONTROL CARD NOT RECOGNIZED: " + card);
				}
				if (data.dataset(dsn) == null) {
					throw new Failure("CAZ0404E DATA SET " + dsn + " WAS NOT FOUND");
				}
				if (servant) {
					// the WAS servant's samples, read with the base observation's
				} else if (!keyword(card, "TYPE").isEmpty()) {
					c.tagged.add(dsn);
				} else if (c.base.isEmpty()) {
					c.base = dsn;
				} else {
					throw new Failure("CAZ0406E CONTROL CARD NOT RECOGNIZED: " + card);
				}
				servant = false;
			} else if (card.startsWith("TYPE=")) {
				servant = true;
			} else if (card.startsWith("DESC=")) {
				c.description = unquote(card.substring(5));
			} else if (card.matches("NOTES[123]=.*")) {
				c.notes[card.charAt(5) - '1'] = unquote(card.substring(7));
			} else if (card.startsWith("SECTION ")) {
				String[] words = card.split("\\s+", 3);
				Section s = new Section();
				s.id = words[1].toUpperCase(Locale.ROOT);
				if (words.length > 2) {
					s.options.add(words[2].trim());
				}
				c.sections.add(s);
			} else if (card.startsWith("MAP ")) {
				c.maps.add(card);
			} else if (card.startsWith("SETIVAR") || card.startsWith("VAR=(")) {
				// the SPM settings of a source mapping detail; the stand-in maps without them
			} else if (card.startsWith("SECTDETL ")) {
				c.itag = keyword(card, "ITAG");
				c.dspoff = keyword(card, "DSPOFF");
				c.lcmd = keyword(card, "LCMD");
			} else if (card.startsWith("CONVERT ")) {
				c.format = keyword(card, "Format").toUpperCase(Locale.ROOT);
			} else if (card.matches("\\w+=\\S*") && !c.sections.isEmpty()) {
				// an option on a line of its own, or the continuation of a SECTION card
				c.sections.get(c.sections.size() - 1).options.add(card);
			} else {
				throw new Failure("CAZ0406E CONTROL CARD NOT RECOGNIZED: " + card);
			}
		}
		return c;
	}

	/** The value of KEY=value in a card, or "". */
	private static String keyword(String card, String key) {
		for (String word : card.split("\\s+")) {
			if (word.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
				return word.substring(key.length() + 1);
			}
		}
		return "";
	}

	private static String unquote(String value) {
		return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1 ? value.substring(1, value.length() - 1) : value;
	}

	/** The request of the STC whose sample file this data set is. */
	private Requests.Request sampled(String stc, String dsn) throws Failure {
		Requests.Request r = requests.bySampleFile(stc, dsn);
		if (r == null) {
			throw new Failure("CAZ0405E DATA SET " + dsn + " IS NOT THE SAMPLE FILE OF A REQUEST OF STC " + stc);
		}
		return r;
	}

	// ---------------------------------------------------------------- building

	/** The reports of the SECTION cards, in the format of the CONVERT card. */
	private byte[] reports(Requests.Request r, List<Requests.Request> others, Cards cards, Stream stream) throws Failure {
		List<Built> built = new ArrayList<>();
		for (Section s : cards.sections) {
			if (s.id.charAt(0) != 'P') {
				built.add(build(r, s, others, cards));
			} else if (!option(s, "Program").isEmpty()) {
				// a source mapping names its program (a CSECT) and, by a MAP card, its listing
				String csect = option(s, "Program");
				String module = csect;
				for (Item i : activity(r, "", 'C')) {
					for (Item c : i.children) {
						module = c.name.equals(csect) ? i.name : module;
					}
				}
				built.add(spm(r, s, module, csect, cards.maps.isEmpty() ? "" : cards.maps.get(0)));
			}
		}
		if (built.isEmpty()) {
			throw new Failure("CAZ0408E NO REPORT SECTION WAS REQUESTED");
		}
		for (Built b : built) {
			for (Built other : built) {
				if (other != b && (b.id.equals("S02") || other.id.charAt(0) == b.id.charAt(0))) {
					b.related.add(other.id);
				}
			}
		}
		switch (cards.format) {
		case "PVML":
			List<String> titles = new ArrayList<>();
			List<List<String>> sections = new ArrayList<>();
			int bytes = 0;
			for (Built b : built) {
				titles.add(b.id + " " + b.title);
				sections.add(pvml(b));
				bytes += String.join("", sections.get(sections.size() - 1)).length();
				stream.progress.add(bytes);
			}
			return pvmlStream(titles, sections);
		case "XML":
			stream.progress.add(1);
			return pvmlStream(List.of("XML " + r.jobname), List.of(xml(r, built)));
		case "JSON":
			stream.progress.add(1);
			return pvmlStream(List.of("JSN " + r.jobname), List.of(json(r, built)));
		default:
			byte[] pdf = pdf(r, built);
			stream.progress.add(pdf.length);
			byte[] frame = Replies.data(Replies.DESC_DATA, pdf);
			// the byte before the data says where the document starts; the pad byte ends its last line
			frame[Replies.PAYLOAD - 1] = (byte) Replies.PAYLOAD;
			frame[frame.length - 1] = '\n';
			return frame;
		}
	}

	/** One report: its header lines and its activity, sorted and filtered by its options. */
	private Built build(Requests.Request r, Section s, List<Requests.Request> others, Cards cards) throws Failure {
		Built b = new Built();
		b.id = s.id;
		b.title = TITLES.getOrDefault(s.id.charAt(0), "Activity");
		char category = s.id.charAt(0);
		if (category == 'V' && others.isEmpty()) {
			throw new Failure("CAZ0409E REPORT " + s.id + " NEEDS A SECOND OBSERVATION TO COMPARE");
		}
		b.header.add(String.format("Request %05d  Job %s  STC %s  System %s", r.number, r.jobname, r.stc, data.systemName()));
		String description = cards.description != null ? cards.description : r.description;
		if (!description.isEmpty()) {
			b.header.add("Description  " + description);
		}
		for (int i = 0; i < 3; i++) {
			String note = cards.description != null ? cards.notes[i] : r.notes[i];
			if (!note.isEmpty()) {
				b.header.add("Note " + (i + 1) + "  " + note);
			}
		}
		b.header.add("Samples  " + samples(r) + "  Start " + when(r.start) + "  End " + when(r.end));
		if (!s.options.isEmpty()) {
			b.header.add("Options  " + String.join(" ", s.options));
		}
		for (Requests.Request other : others) {
			b.header.add(String.format("Input  %s  request %05d  job %s", other.sampleFile, other.number, other.jobname));
		}
		if (category == 'X') {
			List<Requests.Request> all = new ArrayList<>();
			all.add(r);
			all.addAll(others);
			for (Requests.Request a : all) {
				Item job = item(a.jobname, s.id + String.format("%02d", b.items.size() + 1), a.jobname, samples(a));
				job.children.addAll(activity(a, job.tag, 'C').subList(0, 2));
				b.items.add(job);
			}
		} else {
			b.items = activity(r, s.id, category);
			if (category == 'V') {
				for (Item module : b.items) {
					module.children.clear();
					for (Requests.Request other : others) {
						int theirs = 0;
						for (Item o : activity(other, "", 'C')) {
							theirs += o.name.equals(module.name) ? o.samples : 0;
						}
						Item compared = item(String.format("R%05d", other.number), module.tag + String.format("%02d", module.children.size() + 1), module.name, theirs);
						compared.of = samples(other);
						module.children.add(compared);
					}
				}
			}
		}
		for (Item i : b.items) {
			b.total += i.samples;
		}
		String sequence = option(s, "sequence");
		Comparator<Item> order = sequence.equalsIgnoreCase("NAME") ? Comparator.comparing((Item i) -> i.name)
				: Comparator.comparingInt((Item i) -> -i.samples);
		if (option(s, "FltrCICS").equalsIgnoreCase("Y")) {
			b.items.removeIf(i -> !i.name.startsWith("DFH"));
		}
		sort(b.items, order);
		return b;
	}

	private static void sort(List<Item> items, Comparator<Item> order) {
		items.sort(order);
		for (Item i : items) {
			sort(i.children, order);
		}
	}

	private static String option(Section s, String name) {
		for (String option : s.options) {
			for (String pair : option.split(",")) {
				if (pair.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
					return pair.substring(name.length() + 1).trim();
				}
			}
		}
		return "";
	}

	private static int samples(Requests.Request r) {
		return r.samplesDone > 0 ? r.samplesDone : r.samples;
	}

	private static String when(LocalDateTime time) {
		return time == null ? "-" : WHEN.format(time);
	}

	private static Item item(String name, String tag, String module, int samples) {
		Item i = new Item();
		i.name = name;
		i.tag = tag;
		i.module = module;
		i.samples = samples;
		return i;
	}

	/**
	 * The request's activity: its modules, the first ones weighing most, each with two CSECTs
	 * (the first with its busiest offset); for Db2 reports each module with its SQL statements.
	 * Tags follow the order of the modules, so a detail finds the same line whatever the sort.
	 */
	private List<Item> activity(Requests.Request r, String id, char category) {
		List<String> modules = new ArrayList<>();
		List<String> libs = new ArrayList<>(r.libs);
		if (libs.isEmpty()) {
			for (HostData.Dataset ds : data.datasets.values()) {
				if (ds.load && ds.name.startsWith(r.owner + ".")) {
					libs.add(ds.name);
				}
			}
		}
		for (String lib : libs) {
			HostData.Dataset ds = data.dataset(lib);
			for (String member : ds == null ? List.<String>of() : ds.members) {
				if (!modules.contains(member)) {
					modules.add(member);
				}
			}
		}
		if (modules.isEmpty()) {
			modules.add(r.steps.isEmpty() || r.steps.get(0).program.isEmpty() ? r.jobname.replaceAll("[%*]", "") : r.steps.get(0).program);
		}
		for (Map.Entry<String, String> stub : STUBS.entrySet()) {
			if ((r.features & Requests.FEATURES.get(stub.getKey())) != 0) {
				modules.add(stub.getValue());
			}
		}
		modules.add("SYSTEM");
		int n = modules.size();
		int weights = n * (n + 1) / 2;
		List<Item> items = new ArrayList<>();
		for (int m = 0; m < n; m++) {
			String name = modules.get(m);
			Item module = item(name, id + String.format("%02d", m + 1), name, samples(r) * (n - m) / weights);
			if (category == 'F') {
				for (int v = 0; v < VERBS.length; v++) {
					module.children.add(item(String.format("STMT%04d", 10 * (v + 1)), module.tag + String.format("%02d", v + 1), name,
							module.samples * (VERBS.length - v) / 6));
				}
			} else {
				Item first = item(name + "1", module.tag + "01", name, module.samples * 6 / 10);
				first.children.add(item(String.format("+%06X", 0xA0 * (m + 1)), first.tag + "01", name, first.samples / 2));
				module.children.add(first);
				module.children.add(item(name + "2", module.tag + "02", name, module.samples - first.samples));
			}
			items.add(module);
		}
		return items;
	}

	/** The line with this tag, or null. */
	private static Item find(List<Item> items, String tag) {
		for (Item i : items) {
			Item found = i.tag.equals(tag) ? i : find(i.children, tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- details

	/**
	 * SECTDETL ITAG=tag DSPOFF=offset [LCMD=m|p|++|ex]: the detail of one line of the report
	 * named by the SECTION card: its own breakdown, its module's information (m), its source
	 * mapping (p, ++) or, for an SQL statement, the SQL detail (ex).
	 */
	private byte[] detail(Requests.Request r, List<Requests.Request> others, Cards cards, Stream stream) throws Failure {
		Section s = cards.sections.get(0);
		Built report = build(r, s, others, cards);
		Item line = find(report.items, cards.itag);
		if (line == null) {
			throw new Failure("CAZ0410E NO LINE OF REPORT " + s.id + " HAS THE TAG " + cards.itag);
		}
		stream.progress.add(line.samples);
		if (cards.lcmd.equals("ex")) {
			if (s.id.charAt(0) != 'F' || !line.name.startsWith("STMT")) {
				throw new Failure("CAZ0412E LINE " + line.name + " OF REPORT " + s.id + " IS NOT AN SQL STATEMENT");
			}
			return sql(r, line);
		}
		Built d = new Built();
		d.id = s.id;
		d.total = report.total;
		d.header.addAll(report.header);
		d.header.add("Line  " + line.name + "  tag " + cards.itag + "  offset " + cards.dspoff);
		if (cards.lcmd.equals("m")) {
			d.title = "Module information " + line.module;
			HostData.Dataset lib = library(r, line.module, true);
			d.header.add("Load Module: " + line.module + "  LIB: " + (lib == null ? "-" : lib.name) + " ");
			for (Item module : activity(r, s.id, 'C')) {
				if (module.name.equals(line.module)) {
					d.items.addAll(module.children);
				}
			}
		} else if (cards.lcmd.equals("p") || cards.lcmd.equals("++")) {
			d = spm(r, s, line.module, line.name.startsWith(line.module) && !line.name.equals(line.module) ? line.name : line.module + "1", "");
		} else {
			d.title = "Detail of " + line.name;
			d.items.add(line);
		}
		return pvmlStream(List.of(d.id + " " + d.title), List.of(pvml(d)));
	}

	/**
	 * The source mapping of a CSECT of a module: the header the client reads the module, its load
	 * library, the CSECT and the listing from (Load Module: .. LIB: .., CSECT:, Mapped by: .. (,
	 * Compiler:), and the busiest statements. The listing is the one of the MAP card
	 * (FILE=dsn MEMBER=member) or the SPM files' listing holding the module.
	 */
	private Built spm(Requests.Request r, Section s, String module, String csect, String map) throws Failure {
		HostData.Dataset listing = map.isEmpty() ? library(r, module, false) : data.dataset(keyword(map, "FILE"));
		String member = map.isEmpty() ? module : keyword(map, "MEMBER");
		if (listing == null || !listing.members.contains(member)) {
			throw new Failure("CAZ0411E NO LISTING OF MODULE " + module + " IS IN THE SPM FILES");
		}
		HostData.Dataset lib = library(r, module, true);
		Built b = new Built();
		b.id = "P01";
		b.title = "Source program mapping " + csect;
		b.header.add(String.format("Request %05d  Job %s  STC %s  System %s", r.number, r.jobname, r.stc, data.systemName()));
		b.header.add("Load Module: " + module + "  LIB: " + (lib == null ? "-" : lib.name) + " ");
		b.header.add("CSECT: " + csect);
		b.header.add("Mapped by: " + listing.name + "(" + member + ") (listing)");
		b.header.add("Compiler: as recorded in the listing");
		if (!s.options.isEmpty()) {
			b.header.add("Options  " + String.join(" ", s.options));
		}
		int samples = 0;
		for (Item i : activity(r, "", 'C')) {
			samples += i.name.equals(module) ? i.samples : 0;
		}
		for (int stmt = 1; stmt <= 4; stmt++) {
			b.items.add(item(String.format("%06d", stmt * 100), "P01" + stmt, module, samples * (5 - stmt) / 10));
			b.total += b.items.get(stmt - 1).samples;
		}
		return b;
	}

	/**
	 * The load library (load) or, from the SPM files of list A04 and A05, the listing (not load)
	 * holding the module.
	 */
	private HostData.Dataset library(Requests.Request r, String module, boolean load) {
		List<String> names = new ArrayList<>();
		if (load) {
			names.addAll(r.libs);
			names.addAll(data.datasets.keySet());
		} else {
			for (String list : List.of("A04", "A05")) {
				for (String[] entry : data.spm.get(list)) {
					names.add(entry[2]);
				}
			}
		}
		for (String name : names) {
			HostData.Dataset ds = data.dataset(name);
			if (ds != null && ds.load == load && ds.members.contains(module)) {
				return ds;
			}
		}
		return null;
	}

	/** The SQL detail (descriptor 20) of a statement line of a Db2 report. */
	private byte[] sql(Requests.Request r, Item stmt) {
		int number = Integer.parseInt(stmt.name.substring(4));
		String verb = VERBS[number / 10 - 1];
		String table = r.owner + "." + stmt.module;
		String text = verb.equals("SELECT") ? "SELECT EMPNO, SALARY INTO :H, :H FROM " + table + " WHERE EMPNO = :H QUERYNO " + number
				: verb.equals("UPDATE") ? "UPDATE " + table + " SET SALARY = :H WHERE EMPNO = :H"
				: "FETCH C" + number + " INTO :H, :H";
		String[] strings = { stmt.module, r.owner, r.owner, "SYSIBM,SYSFUN," + r.owner, text };
		int size = 128;
		for (String s : strings) {
			size += 4 + s.getBytes(data.codePage).length;
		}
		int base = 32;
		Replies.Record rec = new Replies.Record(base + size, data.codePage)
				.ebcdic(base + 17, 8, data.systemName())
				.ebcdic(base + 25, 4, r.db2Subsys.isEmpty() ? "DSN1" : r.db2Subsys)
				.ebcdic(base + 29, 3, "131")
				.int8(base + 32, 0x01 | 0x10)
				.ebcdic(base + 33, 1, "N")
				.ebcdic(base + 34, 1, " ")
				.ebcdic(base + 36, 24, r.jobname)
				.int64(base + 60, ((long) stmt.module.hashCode() << 32) | number)
				.int32(base + 68, number)
				.int16(base + 72, number / 10);
		int at = 128;
		for (int i = 0; i < strings.length; i++) {
			byte[] bytes = strings[i].getBytes(data.codePage);
			rec.int32(base + 108 + 4 * i, at).int32(base + at, bytes.length);
			System.arraycopy(bytes, 0, rec.bytes, base + at + 4, bytes.length);
			at += 4 + bytes.length;
		}
		return Replies.data(DESC_SQL, rec.bytes);
	}

	// ---------------------------------------------------------------- layouts

	/**
	 * A report in PVML: the header block ([S] .. [/S]; its second line is blank, its last line
	 * the column heading with a link), one line per item with a link ([I-tag]) that opens or
	 * closes the lines under it, a graphic arrow ([H+] with x'8F') before the name setting their
	 * level, and the links to the related reports ([I.id]). The text right after a link is
	 * underlined ([H..U], U before +): the client takes an underlined text for a link.
	 */
	private static List<String> pvml(Built b) {
		List<String> lines = new ArrayList<>();
		lines.add("[S]");
		lines.add("[HB]" + b.id + "  " + b.title);
		lines.add("[HW] ");
		for (String h : b.header) {
			lines.add("[HW]" + h);
		}
		lines.add("[I-" + b.id + "H][HBU]" + String.format("%-12s %8s %9s", "Name", "Percent", "Samples"));
		lines.add("[/S]");
		addItems(lines, b.items, b.total, 0);
		if (b.items.isEmpty()) {
			lines.add("[HR]No activity was measured for this report");
		}
		StringBuilder links = new StringBuilder();
		for (int i = 0; i < b.related.size(); i++) {
			links.append("[I.").append(b.related.get(i)).append("]").append(b.related.get(i)).append("[HW] ");
			if (i % 8 == 7 || i == b.related.size() - 1) {
				lines.add("[HW]See also  " + links);
				links.setLength(0);
			}
		}
		return lines;
	}

	private static void addItems(List<String> lines, List<Item> items, int total, int level) {
		for (Item i : items) {
			String arrow = level == 0 ? "[HWU]" : "[HU+]" + " ".repeat(2 * level - 1) + "\u00B1[HW] [HW]";
			lines.add("[I-" + i.tag + "]" + arrow + row(i, total));
			addItems(lines, i.children, total, level + 1);
		}
	}

	private static String row(Item i, int total) {
		return String.format(Locale.ROOT, "%-12s %8.2f %9d", i.name, percent(i, total), i.samples);
	}

	private static double percent(Item i, int total) {
		int of = i.of > 0 ? i.of : total;
		return of == 0 ? 0.0 : i.samples * 100.0 / of;
	}

	/**
	 * The report stream: section count, block length and displacement, one block per section
	 * (first and last line offsets from the data area, the title), then the data area: after a
	 * 16-byte prefix, each line's 12-byte header (+4 the next line's offset, 0 at a section's end;
	 * +8 flags; +10 the text length) and its text in the host code page.
	 */
	private byte[] pvmlStream(List<String> titles, List<List<String>> sections) {
		List<byte[]> area = new ArrayList<>();
		int[][] offsets = new int[sections.size()][2];
		int at = 16;
		area.add(new byte[16]);
		for (int s = 0; s < sections.size(); s++) {
			List<String> lines = sections.get(s);
			offsets[s][0] = at;
			for (int l = 0; l < lines.size(); l++) {
				byte[] text = lines.get(l).getBytes(data.codePage);
				ByteBuffer line = ByteBuffer.allocate(12 + text.length);
				offsets[s][1] = at;
				at += line.capacity();
				line.putInt(0, line.capacity());
				line.putInt(4, l + 1 < lines.size() ? at : 0);
				line.putShort(10, (short) text.length);
				line.position(12);
				line.put(text);
				area.add(line.array());
			}
		}
		ByteBuffer payload = ByteBuffer.allocate(20 + BLOCK * sections.size() + at);
		payload.putInt(8, sections.size());
		payload.putInt(12, BLOCK);
		payload.putInt(16, DSPO);
		for (int s = 0; s < sections.size(); s++) {
			int block = 20 + BLOCK * s;
			payload.putInt(block, offsets[s][0]);
			payload.putInt(block + 4, offsets[s][1]);
			payload.position(block + 8);
			payload.put(String.format("%-100.100s", titles.get(s)).getBytes(data.codePage));
		}
		payload.position(20 + BLOCK * sections.size());
		for (byte[] bytes : area) {
			payload.put(bytes);
		}
		return Replies.data(Replies.DESC_DATA, payload.array());
	}

	/** The reports as one XML document, a line per element (the client writes it out as UTF-8). */
	private static List<String> xml(Requests.Request r, List<Built> built) {
		List<String> lines = new ArrayList<>();
		lines.add("<?xml version=\"1.0\" encoding=\"ebcdic-cp-us\"?>");
		lines.add(String.format("<observation request=\"%05d\" stc=\"%s\" job=\"%s\" samples=\"%d\">", r.number, r.stc, escape(r.jobname), samples(r)));
		for (Built b : built) {
			lines.add("<report id=\"" + b.id + "\" title=\"" + b.title + "\">");
			for (String h : b.header) {
				lines.add("<header>" + escape(h) + "</header>");
			}
			xmlItems(lines, b.items, b.total);
			lines.add("</report>");
		}
		lines.add("</observation>");
		return lines;
	}

	private static void xmlItems(List<String> lines, List<Item> items, int total) {
		for (Item i : items) {
			String attributes = String.format(Locale.ROOT, "<item name=\"%s\" percent=\"%.2f\" samples=\"%d\"", escape(i.name),
					percent(i, total), i.samples);
			if (i.children.isEmpty()) {
				lines.add(attributes + "/>");
			} else {
				lines.add(attributes + ">");
				xmlItems(lines, i.children, total);
				lines.add("</item>");
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** The reports as one JSON document, a line per object. */
	private static List<String> json(Requests.Request r, List<Built> built) {
		List<String> lines = new ArrayList<>();
		lines.add(String.format("{\"request\":\"%05d\",\"stc\":\"%s\",\"job\":%s,\"samples\":%d,\"reports\":[", r.number, r.stc, quote(r.jobname), samples(r)));
		for (int b = 0; b < built.size(); b++) {
			Built report = built.get(b);
			List<String> header = new ArrayList<>();
			for (String h : report.header) {
				header.add(quote(h));
			}
			lines.add("{\"id\":\"" + report.id + "\",\"title\":\"" + report.title + "\",\"header\":[" + String.join(",", header) + "],\"items\":[");
			jsonItems(lines, report.items, report.total);
			lines.add(b + 1 < built.size() ? "]}," : "]}");
		}
		lines.add("]}");
		return lines;
	}

	private static void jsonItems(List<String> lines, List<Item> items, int total) {
		for (int n = 0; n < items.size(); n++) {
			Item i = items.get(n);
			lines.add(String.format(Locale.ROOT, "{\"name\":%s,\"percent\":%.2f,\"samples\":%d,\"items\":[", quote(i.name),
					percent(i, total), i.samples));
			jsonItems(lines, i.children, total);
			lines.add(n + 1 < items.size() ? "]}," : "]}");
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The reports as a PDF document: their titles, header lines and lines, 60 to a page. */
	private static byte[] pdf(Requests.Request r, List<Built> built) {
		List<String> text = new ArrayList<>();
		text.add(String.format("Request %05d  Job %s  STC %s", r.number, r.jobname, r.stc));
		for (Built b : built) {
			text.add(b.id + "  " + b.title);
			text.addAll(b.header);
			pdfItems(text, b.items, b.total, "");
			text.add("");
		}
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
		StringBuilder kids = new StringBuilder();
		for (int from = 0; from < text.size(); from += 60) {
			StringBuilder page = new StringBuilder("BT /F1 9 Tf 11 TL 40 800 Td\n");
			for (String line : text.subList(from, Math.min(from + 60, text.size()))) {
				page.append('(').append(line.replaceAll("[^\\x20-\\x7E]", " ").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
			}
			page.append("ET");
			objects.add(String.format("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>",
					objects.size() + 2));
			kids.append(objects.size()).append(" 0 R ");
			objects.add("<< /Length " + page.length() + " >>\nstream\n" + page + "\nendstream");
		}
		objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + (objects.size() - 3) / 2 + " >>");
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> at = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			at.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : at) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void pdfItems(List<String> text, List<Item> items, int total, String indent) {
		for (Item i : items) {
			text.add(indent + row(i, total));
			pdfItems(text, i.children, total, indent + "  ");
		}
	}

	/**
	 * The print log of a failed report request (descriptor 13): EBCDIC lines ending in CR; the
	 * client shows its last CAZnnnnE message.
	 */
	private static byte[] errorLog(String command, String message) {
		String log = "1CAZ REPORT PRINT LOG  " + WHEN.format(LocalDateTime.now()) + "\r"
				+ " " + command + "\r"
				+ " CAZ0400I REPORT REQUEST RECEIVED\r"
				+ " " + message + "\r";
		return Replies.data(DESC_ERROR_LOG, log.getBytes(LOG_CODE_PAGE));
	}
}
