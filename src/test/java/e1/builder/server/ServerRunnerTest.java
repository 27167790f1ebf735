/*
 * Runs a live server end to end over its binary socket port and the policy port 843. startServer
 * builds a fresh HOME holding a SQLite database with two projects and small shell build scripts,
 * then starts the server and waits for both ports. Each test talks through Client, which frames
 * packets as a 2-byte total length, a 4-byte command and a payload. Every test shares the one
 * server, so each logs in with ids no other test uses.
 */
package e1.builder.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import e1.builder.server.core.db.DB;
import e1.builder.server.inter.SystemProperty;
import e1.builder.server.module.ProjectInfo;
import e1.builder.server.processor.Command;
import e1.builder.server.utils.DBUtils;
import e1.builder.utils.BufferUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every socket job through ServerRunner, with the test settings of src/test/resources.
 */
public class ServerRunnerTest {

	static final String HOST = "127.0.0.1";
	private static ServerRunner runner;
	private static String home;

	@BeforeClass
	public static void startServer() throws Exception {
		runner = new ServerRunner();
		home = SystemProperty.getProperty("HOME");
		// An empty HOME keeps rows and trace files from an earlier run out of the assertions.
		deleteAll(new File(home));
		new File(home).mkdirs();

		Connection conn = DB.getConnection(home + SystemProperty.getProperty("DB_NAME"));
		InputStream schema = ServerRunnerTest.class.getClassLoader().getResourceAsStream("schema.sql");
		conn.createStatement().executeUpdate(new Scanner(schema, "utf-8").useDelimiter("\\A").next());
		PreparedStatement insert = conn.prepareStatement("insert into t_vb_project (id, pname, pname_en, pvname, pvname_en) values (?, ?, ?, ?, ?)");
		// The Chinese text in the second row makes the list reply carry multi-byte UTF-8 in its
		// fixed-width fields.
		String[][] rows = { { "1", "Alpha", "alpha", "v1.0", "v1" }, { "2", "构建服务器", "beta", "第二版", "v2" } };
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				insert.setString(i + 1, row[i]);
			}
			insert.execute();
		}
		DB.clear(conn, insert, null);

		// This script sleeps a second so isBuilding can be seen set. It then writes 100000 bytes
		// to stderr, more than a pipe commonly buffers, and leaves a trace file beside itself.
		script("alpha/v1/" + SystemProperty.getProperty("BUILD_EXE"), "sleep 1\nhead -c 100000 /dev/zero | tr '\\0' e >&2\necho build > \"$(dirname \"$0\")/trace\"\n");
		// The patch script writes another word to the same trace file, which tells which script
		// ran.
		script("alpha/v1/" + SystemProperty.getProperty("SP_BUILD_EXE"), "echo patch > \"$(dirname \"$0\")/trace\"\n");
		script("beta/v2/" + SystemProperty.getProperty("BUILD_EXE"), "echo build > \"$(dirname \"$0\")/trace\"\n");

		start(runner);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Waiting until both ports refuse connections frees them for the next class that starts a
		// server.
		runner.stop();
		waitPorts(false);
	}

	@Test
	public void listsProjectsAfterLogin() throws Exception {
		ByteBuffer reply = new Client().login(1);
		assertEquals(2, reply.getShort());
		assertEquals(1, reply.getInt());
		assertEquals("Alpha", BufferUtils.getString(reply, Command.NAME_LENGTH));
		assertEquals("v1.0", BufferUtils.getString(reply, Command.NAME_LENGTH));
		assertEquals(2, reply.getInt());
		assertEquals("构建服务器", BufferUtils.getString(reply, Command.NAME_LENGTH));
		assertEquals("第二版", BufferUtils.getString(reply, Command.NAME_LENGTH));
		assertFalse(reply.hasRemaining());

		// Counts this process's open descriptors on Linux. Ten queries leaking one each would
		// reach files + 10, so staying below that shows the query releases what it opens.
		int files = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			DBUtils.queryAllBuildTask();
		}
		assertTrue("the list closes its connection", new File("/proc/self/fd").list().length < files + 10);
	}

	@Test
	public void loginMustComeFirstAndSameIdKicksOutTheFirst() throws Exception {
		Client notLoggedIn = new Client();
		// A command sent before login gets no reply: the stream ends, so read returns -1.
		notLoggedIn.send(Command.CMD_QUERY_LIST, new byte[0]);
		assertEquals(-1, notLoggedIn.in.read());

		Client first = new Client();
		first.login(20);
		Client second = new Client();
		// A second login with id 20 ends the first client's stream, while the new client is still
		// served.
		second.login(20);
		assertEquals(-1, first.in.read());
		second.send(Command.CMD_QUERY_LIST, new byte[0]);
		assertEquals(Command.CMD_QUERY_LIST, second.read().getInt());
	}

	@Test
	public void chatReachesOthersButNotTheSender() throws Exception {
		Client a = new Client();
		a.login(31);
		Client b = new Client();
		b.login(32);

		a.send(Command.CMD_MSG_TALK, "你好".getBytes("utf-8"));
		assertEquals("你好", b.readTalk());
		// Had a received its own message, readTalk would return 你好 here instead of hi, so this
		// also checks that the sender gets no echo.
		b.send(Command.CMD_MSG_TALK, "hi".getBytes("utf-8"));
		assertEquals("hi", a.readTalk());
	}

	@Test
	public void buildRunsTheScriptOrThePatchScript() throws Exception {
		File trace = new File(home + "build/alpha/v1/trace");
		Client c = new Client();
		c.login(40);

		// The first reply is status 1 with found = 1, and status 2 follows when the script ends.
		c.build(1, 0);
		assertBuildStatus(c, 1, 1);
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s while the script sleeps, to catch the flag set during the run.
		while (!DBUtils.queryProject(1).isBuilding()) {
			assertTrue("isBuilding is set while the script runs", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
		assertBuildStatus(c, 2, -1);
		assertFalse(DBUtils.queryProject(1).isBuilding());
		assertEquals("build", read(trace));

		// Patch flag 1 runs SP_BUILD_EXE in the same folder, which overwrites the trace with
		// patch.
		c.build(1, 1);
		assertBuildStatus(c, 1, 1);
		assertBuildStatus(c, 2, -1);
		assertEquals("patch", read(trace));
	}

	@Test
	public void buildAnswersNotFoundAndAlreadyBuilding() throws Exception {
		Client c = new Client();
		c.login(41);
		// Id 99 has no row, so the only reply is status 1 with found = 0.
		c.build(99, 0);
		assertBuildStatus(c, 1, 0);

		ProjectInfo beta = DBUtils.queryProject(2);
		// With beta marked as building, the answer is found 1 and then status 3, and its script
		// never writes a trace.
		beta.setBuilding(true);
		DBUtils.updateProject(beta);
		c.build(2, 0);
		assertBuildStatus(c, 1, 1);
		assertBuildStatus(c, 3, -1);
		assertFalse(new File(home + "build/beta/v2/trace").exists());
	}

	@Test
	public void answersThePolicyRequestOnPort843() throws Exception {
		Socket socket = new Socket(HOST, 843);
		socket.setSoTimeout(10000);
		socket.getOutputStream().write("<policy-file-request/>\0".getBytes("utf-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		// Reads until the server closes, so the answer must be followed by a close.
		while ((b = socket.getInputStream().read()) != -1) {
			out.write(b);
		}
		assertEquals("<cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"*\" /></cross-domain-policy>\0",
				out.toString("utf-8"));
	}

	@Test
	public void stopsAndStartsAgain() throws Exception {
		Client c = new Client();
		c.login(50);
		// Stopping ends the open client's stream, and the ports must go free before the same
		// runner starts again.
		assertEquals(2, runner.stop());
		assertEquals(-1, c.in.read());
		waitPorts(false);

		start(runner);
		assertEquals(2, new Client().login(51).getShort());
	}

	/**
	 * run goes on its own thread, and the caller returns only once both ports accept connections.
	 */
	static void start(final ServerRunner runner) throws Exception {
		new Thread(new Runnable() {
			public void run() {
				runner.run();
			}
		}).start();
		waitPorts(true);
	}

	public static void waitPorts(boolean open) throws InterruptedException {
		int port = Integer.parseInt(SystemProperty.getProperty("SERVER_PORT"));
		long deadline = System.currentTimeMillis() + 15000;
		// Polls every 100 ms for up to 15 s until the server port and 843 both match open.
		while (isOpen(port) != open || isOpen(843) != open) {
			if (System.currentTimeMillis() > deadline)
				fail("ports did not become " + (open ? "open" : "free"));
			Thread.sleep(100);
		}
	}

	private static boolean isOpen(int port) {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(HOST, port), 1000);
			socket.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void assertBuildStatus(Client c, int status, int found) throws IOException {
		ByteBuffer reply = c.read();
		assertEquals(Command.CMD_BUILD, reply.getInt());
		assertEquals(status, reply.getInt());
		// found = -1 means no 2-byte field is expected, as for status 2 and 3; either way nothing
		// may follow.
		if (found != -1)
			assertEquals(found, reply.getShort());
		assertFalse(reply.hasRemaining());
	}

	private static void script(String path, String body) throws IOException {
		File file = new File(home + "build/" + path);
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write("#!/bin/sh\n" + body);
		writer.close();
		file.setExecutable(true);
	}

	private static String read(File file) throws IOException {
		return new Scanner(file, "utf-8").useDelimiter("\\A").next().trim();
	}

	private static void deleteAll(File file) {
		// listFiles is null for a plain file or a missing path, so the first run without HOME
		// passes through.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** A client of the binary protocol: 2-byte length, 4-byte command, payload. */
	static class Client {
		final DataInputStream in;
		final DataOutputStream out;

		Client() throws IOException {
			Socket socket = new Socket(HOST, Integer.parseInt(SystemProperty.getProperty("SERVER_PORT")));
			// A missing reply then fails after 10 s instead of hanging the test.
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		/** Sends the packet in one write, as the server reads a login whole. */
		void send(int cmd, byte[] payload) throws IOException {
			// The length counts itself, so it is 2 + 4 + payload: 6 for an empty list request, 11
			// for a build request.
			out.writeShort(6 + payload.length);
			out.writeInt(cmd);
			out.write(payload);
			out.flush();
		}

		/** Returns the packet after its length. */
		ByteBuffer read() throws IOException {
			// The 2 bytes of the length are already read, so the buffer starts at the command.
			byte[] packet = new byte[in.readShort() - 2];
			in.readFully(packet);
			return ByteBuffer.wrap(packet);
		}

		/** Logs in, then lists the projects, which also tells that the login was taken. */
		ByteBuffer login(int id) throws IOException {
			// No reply to the login is read; the list reply comes first, and it is returned
			// positioned after its command.
			send(Command.CMD_MSG_LOGIN, ByteBuffer.allocate(4).putInt(id).array());
			send(Command.CMD_QUERY_LIST, new byte[0]);
			ByteBuffer reply = read();
			assertEquals(Command.CMD_QUERY_LIST, reply.getInt());
			return reply;
		}

		void build(int id, int patch) throws IOException {
			// The payload is the 4-byte project id, then one byte: 1 for patch, 0 for a normal
			// build.
			send(Command.CMD_BUILD, ByteBuffer.allocate(5).putInt(id).put((byte) patch).array());
		}

		String readTalk() throws IOException {
			ByteBuffer reply = read();
			assertEquals(Command.CMD_MSG_TALK, reply.getInt());
			return new String(reply.array(), reply.position(), reply.remaining(), "utf-8");
		}
	}
}
