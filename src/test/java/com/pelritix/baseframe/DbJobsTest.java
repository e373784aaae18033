/*
 * Tests transaction validation through ExchangeCommunication and the parameter file sync of
 * ParaFileSynTask against the database pool frdb. loadSchema fills the database once per JVM.
 * Before each test, the cached validation config is dropped by reflection so that the next
 * validate call loads again. req and err build a request carrying a transaction code and a
 * sequence, and turn a validation failure into its error code. q runs one SQL statement on its own
 * connection, so the assertions can read the rows that validation or the sync task wrote. The
 * tests share one database, so each test uses sequence numbers that no other test uses.
 */
package com.pelritix.baseframe;

import static org.junit.Assert.*;

import com.pelritix.baseframe.exchange.ExchangeCommunication;
import com.pelritix.baseframe.exchange.ExchangeManager;
import com.pelritix.baseframe.exchange.ExchangeValidateCfg;
import com.pelritix.baseframe.exchange.ExchangeValidateException;
import com.pelritix.baseframe.task.ParaFileSynTask;
import com.pelritix.baselib.util.BaseFunc;
import com.pelritix.baselib.util.SystemProperties;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlExchange;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * Transaction validation and parameter file sync on the in-memory Derby DB.
 */
public class DbJobsTest {
	/**
	 * Set only after the whole script has run. Because loadSchema is synchronized and the flag is
	 * static, HostExchangeTest and StartupTest, which also call it, share the same single load.
	 */
	private static boolean loaded = false;

	/**
	 * Runs config/schema.sql once per JVM into pool frdb, as the pool's user.
	 */
	public static synchronized void loadSchema() throws Exception {
		if (loaded) {
			return;
		}
		// TestEnv.setUp has to come first: it loads config/system.properties and sets frdb.url,
		// and q needs that before it can open a connection.
		TestEnv.setUp();
		String text = new String(Files.readAllBytes(new File("config/schema.sql").toPath()), "UTF-8");
		// Whole-line -- comments are removed before the split on semicolons. For example, a line
		// such as "-- keys; indexes" disappears instead of leaving a fragment that would be run as
		// a statement.
		String[] parts = text.replaceAll("(?m)^\\s*--.*$", "").split(";");
		for (int i = 0; i < parts.length; i++) {
			// Skips the blank piece after the last semicolon and any piece that comment removal
			// left empty.
			if (parts[i].trim().length() > 0) {
				q(parts[i], new String[0]);
			}
		}
		// Set only after every statement has succeeded. If one statement throws, loaded stays
		// false and the next call runs the whole script again.
		loaded = true;
	}

	/**
	 * One statement with its values: the first column of the first row, or the update count.
	 */
	static String q(String sql, String[] args) throws Exception {
		// Opens a new connection for each call and closes it in finally. JDBC connections start in
		// auto-commit mode, so an update is committed before the next call reads it.
		Connection con = DriverManager.getConnection(SystemProperties.get("frdb.url"),
				SystemProperties.get("frdb.user"), SystemProperties.get("frdb.password"));
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				// Binds every value as a string at index i + 1, because JDBC parameters count from
				// 1.
				ps.setString(i + 1, args[i]);
			}
			// execute returns false for an update or DDL statement, and the update count is
			// returned instead, e.g. "1" after one row changes. For a query the result is the
			// first column of the first row, or null when no row matches; a count(*) therefore
			// gives a string such as "0".
			if (!ps.execute()) {
				return String.valueOf(ps.getUpdateCount());
			}
			ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			con.close();
		}
	}

	static String q(String sql, String arg) throws Exception {
		return q(sql, new String[] {arg});
	}

	/**
	 * Drops the loaded validation config and names the file for the next load.
	 */
	static void reset(String path) throws Exception {
		// Clearing the private static instance field stops a config loaded by an earlier test from
		// staying in use.
		Field f = ExchangeValidateCfg.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		ExchangeCommunication.initialize(path);
	}

	static XmlExchange req(String code, String seq) {
		XmlExchange req = XmlDocument.createXmlExchange();
		// A null code or sequence leaves that field out of the request. errorCodes relies on this
		// to trigger the missing-field errors.
		if (code != null) {
			req.addField("std400trcd", code);
		}
		if (seq != null) {
			req.addField("std400trno", seq);
		}
		return req;
	}

	/**
	 * Returns null when validation passes and the exception's code when it fails. Any other
	 * exception propagates and fails the test.
	 */
	static String err(String code, String seq) {
		try {
			ExchangeCommunication.validate(req(code, seq));
			return null;
		} catch (ExchangeValidateException e) {
			return e.getCode();
		}
	}

	@Before
	public void setUp() throws Exception {
		loadSchema();
		// Each test starts from the shipped config/validate.xml. This undoes loadErrors and
		// validateWritesOneRowInMappedTable, which point validation at other files.
		reset("config/validate.xml");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Leaves the shipped config in force for test classes that run later in the same JVM.
		reset("config/validate.xml");
	}

	@Test
	public void validateWritesOneRowInMappedTable() throws Exception {
		// No file is named here and ExchangeManager.initialize supplies the setup. The test
		// expects the row in TRAN_CTRL2 and none in TRAN_CTRL.
		reset(null);
		ExchangeManager.initialize();
		assertNull(err("T001", "02DBJOBS000001"));
		assertEquals("1", q("select count(*) from TRAN_CTRL2 where TRAN_SEQ = ? and TRAN_CODE = ?",
				new String[] {"02DBJOBS000001", "T001"}));
		assertEquals("0", q("select count(*) from TRAN_CTRL where TRAN_SEQ = ?", "02DBJOBS000001"));
	}

	@Test
	public void communicateGoesOnToHost() throws Exception {
		// The hosts must be running, because communicate goes past validation to the exchange
		// server. The test expects both the host's reply and the TRAN_CTRL row.
		ExchangeComTest.startHosts();
		XmlExchange reply = ExchangeCommunication.communicate(req("T001", "01DBJOBS000006"));
		assertEquals("AAAAAAA", reply.getFieldValue("std400mgid"));
		assertEquals("1", q("select count(*) from TRAN_CTRL where TRAN_SEQ = ?", "01DBJOBS000006"));
	}

	@Test
	public void switchOffPassesWithoutRow() throws Exception {
		// T002 has switch 0 in the transaction data that paraFileSync writes out. It passes
		// validation but leaves no control row.
		assertNull(err("T002", "01DBJOBS000003"));
		assertEquals("0", q("select count(*) from TRAN_CTRL where TRAN_SEQ = ?", "01DBJOBS000003"));
	}

	@Test
	public void errorCodes() throws Exception {
		// The cases, in order: no code, no sequence, a 4-character sequence, a 14-character
		// sequence with a leading space, and a well-formed sequence with prefix 99.
		assertEquals("TRAN_CODE_INVALID_ERR", err(null, "01DBJOBS000004"));
		assertEquals("TRAN_SEQ_INVALID_ERR", err("T001", null));
		// A valid sequence such as "01DBJOBS000004" has 14 characters. "0100" is too short, and "
		// 01DBJOBS00000" has the right length but starts with a space.
		assertEquals("TRAN_SEQ_INVALID_ERR", err("T001", "0100"));
		assertEquals("TRAN_SEQ_INVALID_ERR", err("T001", " 01DBJOBS00000"));
		// A well-formed sequence with prefix 99 passes the format check and then fails while the
		// transaction control is loaded.
		assertEquals("LOAD_TRAN_CTL_ERR", err("T001", "99DBJOBS000001"));
		// The first use of a sequence passes and a repeat of the same sequence is refused with
		// TRAN_CTL_ERR, so these two lines must stay in this order.
		assertNull(err("T001", "01DBJOBS000002"));
		assertEquals("TRAN_CTL_ERR", err("T001", "01DBJOBS000002"));
	}

	@Test
	public void loadErrors() throws Exception {
		// A config path that does not exist gives LOAD_CONFIG_ERR. A config whose tranInfo section
		// names the table NO_TABLE gives LOAD_TRAN_INF_ERR.
		reset("target/testcfg/none.xml");
		assertEquals("LOAD_CONFIG_ERR", err("T001", "01DBJOBS000005"));
		reset(TestEnv.write("badtran.xml",
				"<ini><section name=\"tranInfo\" dbsource=\"frdb\">NO_TABLE</section></ini>"));
		assertEquals("LOAD_TRAN_INF_ERR", err("T001", "01DBJOBS000005"));
	}

	@Test
	public void paraFileSync() throws Exception {
		// Works on a copy under target/testcfg, so the shipped parafile.xml stays unchanged.
		// PUBLIC is emptied first, so the file counts see only what this test writes.
		File sys = new File("target/testcfg/SYSDATA");
		File pub = new File("target/testcfg/PUBLIC");
		sys.mkdirs();
		pub.mkdirs();
		File[] old = pub.listFiles();
		for (int i = 0; i < old.length; i++) {
			old[i].delete();
		}
		File cfg = new File(sys, "parafile.xml");
		Files.copy(new File("config/SYSDATA/parafile.xml").toPath(), cfg.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		ParaFileSynTask task = new ParaFileSynTask();
		task.setCfgFilePath(cfg.getPath());
		// Parallel arrays: ids[i] is the FIL_NUM of the file names[i] in FR_PAM_FIL, and texts[i]
		// is that file's expected content with CRLF line ends.
		String[] ids = {"TRANDESC", "TRANSWITCH", "TRANLIST"};
		String[] names = {"trandesc.properties", "transwitch.ini", "tranlist.ini"};
		String[] texts = {"T001=Transfer\r\nT002=Query\r\n",
				"[SWITCH]\r\nT001=1\r\nT002=0\r\n[DESC]\r\nT001=Transfer\r\nT002=Query\r\n",
				"[TRAN]\r\ncode=T001 ;switch=1 ;desc=Transfer\r\ncode=T002 ;switch=0 ;desc=Query\r\n"};
		// Three passes. Run 0 writes every file. Run 1 finds the same data and must touch nothing.
		// Run 2 comes after T002's description changes to Inquiry, and all three files must be
		// written again.
		for (int run = 0; run < 3; run++) {
			if (run == 2) {
				q("update TRAN_INFO set TRAN_DESP = ? where TRAN_CODE = ?", new String[] {"Inquiry", "T002"});
			}
			task.run();
			assertEquals(3, pub.list().length);
			for (int i = 0; i < 3; i++) {
				File f = new File(pub, names[i]);
				String text = run == 2 ? texts[i].replaceAll("Query", "Inquiry") : texts[i];
				assertEquals(text, new String(Files.readAllBytes(f.toPath()), "UTF-8"));
				// The mark of 100000 set at the end of the previous pass survives, and FIL_DATTIM
				// is still the null put there, which proves nothing was written.
				if (run == 1) {
					// same data: neither the file nor the row was touched
					assertEquals(100000L, f.lastModified());
					assertNull(q("select FIL_DATTIM from FR_PAM_FIL where FIL_NUM = ?", ids[i]));
				} else {
					assertEquals(BaseFunc.getHashBase64(text), q("select FIL_HAS from FR_PAM_FIL where FIL_NUM = ?", ids[i]));
					// The stored length is the character count of the text. For example,
					// "T001=Transfer\r\nT002=Query\r\n" gives 13 + 2 + 10 + 2 = 27.
					assertEquals("" + text.length(), q("select FIL_LEN from FR_PAM_FIL where FIL_NUM = ?", ids[i]));
					assertNotNull(q("select FIL_DATTIM from FR_PAM_FIL where FIL_NUM = ?", ids[i]));
				}
				// Each file and row is marked after every pass, so the next pass shows whether the
				// task wrote again.
				f.setLastModified(100000L);
				q("update FR_PAM_FIL set FIL_DATTIM = null where FIL_NUM = ?", ids[i]);
			}
		}
		// Restores T002's description for later tests such as StartupTest, which expects Query.
		q("update TRAN_INFO set TRAN_DESP = ? where TRAN_CODE = ?", new String[] {"Query", "T002"});
		// the same task object writes only what its config lists now
		TestEnv.write("SYSDATA/parafile.xml", "<ini></ini>");
		for (int i = 0; i < 3; i++) {
			new File(pub, names[i]).delete();
		}
		task.run();
		// The files were deleted just before, so an empty folder means this run wrote nothing.
		assertEquals(0, pub.list().length);
	}
}
