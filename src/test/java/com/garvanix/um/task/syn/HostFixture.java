package com.garvanix.um.task.syn;

import static org.junit.Assert.fail;

import com.garvanix.common.es.EasyServiceHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.sql.DataSource;

/**
 * A host as EasyServiceHost.main makes it, on a temporary configuration root holding the project's conf/*.xml (the
 * mode set by basic) and on a new in-memory H2 database.
 */
public class HostFixture {
	public final File confRoot;
	public final EasyServiceHost host;
	public final DataSource ds;

	/**
	 * The folder must be new and empty for each fixture, because the copy below does not replace a
	 * file that is already there.
	 */
	public HostFixture(File confRoot, boolean basic) throws Exception {
		this.confRoot = confRoot;
		String config = new String(Files.readAllBytes(Paths.get("conf/SynTaskConfig.xml")), StandardCharsets.UTF_8);
		// The mode changes only if the project file holds the exact text basic="false"; otherwise
		// the value of basic has no effect.
		write("SynTaskConfig.xml", config.replace("basic=\"false\"", "basic=\"" + basic + "\""));
		Files.copy(Paths.get("conf/SynSingleTaskConfig.xml"), new File(confRoot, "SynSingleTaskConfig.xml").toPath());
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("conf/host.properties")) {
			settings.load(in);
		}
		// The random name gives each fixture its own database. DB_CLOSE_DELAY=-1 keeps it alive
		// between the short-lived connections of sql and query. H2 runs INIT on every new
		// connection, so the schema script must be able to run again on a filled database.
		settings.setProperty("url", "jdbc:h2:mem:" + UUID.randomUUID()
				+ ";DB_CLOSE_DELAY=-1;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:um-schema.sql'");
		host = EasyServiceHost.withPlatformServices(confRoot, settings);
		ds = host.getService(DataSource.class);
	}

	/** writes the lines under the configuration root, whole: under another name first, then moved */
	public File write(String path, String... lines) throws Exception {
		File file = new File(confRoot, path);
		// Lets callers write nested paths such as syn/T1/in/x.txt.
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		Files.write(part.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		// A task that scans the folder sees either no file or the whole file, never a half-written
		// one.
		Files.move(part.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
		return file;
	}

	public void sql(String... statements) throws Exception {
		try (Connection con = ds.getConnection(); Statement s = con.createStatement()) {
			for (String sql : statements) {
				s.execute(sql);
			}
		}
	}

	/** the first column of each row */
	public List<String> query(String sql, Object... params) throws Exception {
		List<String> rt = new ArrayList<String>();
		try (Connection con = ds.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters count from 1.
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				rt.add(rs.getString(1));
			}
		}
		return rt;
	}

	/** waits up to 30 s for a log row of the task whose status contains the text, and gives it back */
	public String waitForLog(String task, String text) throws Exception {
		// 300 polls of 100 ms give the 30 s. The earliest matching row by rundate is returned.
		for (int i = 0; i < 300; i++) {
			List<String> rows = query("select status from um_syn_task_log where task_id=? and status like ? order by rundate",
					task, "%" + text + "%");
			if (!rows.isEmpty()) {
				return rows.get(0);
			}
			Thread.sleep(100);
		}
		// All statuses are listed so a timeout shows what was logged. fail throws, so the return
		// below is never reached.
		fail("no log row of " + task + " with " + text + " in " + query("select status from um_syn_task_log"));
		return null;
	}
}
