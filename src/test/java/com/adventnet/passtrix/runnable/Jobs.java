/*
 * Posts test jobs through the threads API and turns their asynchronous run into a return value.
 * watched wraps a job so that its outcome completes a future, and each post method waits up to 60
 * seconds for it. postWith swaps the static PAM access while the job runs, and postRepetitive
 * cancels its repeating job after the first run. The rest are row helpers over TestSchema, plus
 * MailSink, a minimal SMTP server on port 25 that queues each received message for to to search.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.pam.PAMAccessInterface;
import com.adventnet.passtrix.pam.PAMConnector;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.Threads.PMPRunnableWrapper;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * For the runnable job tests: posts a job through the program's threads API the way its callers
 * do, waits for its run and gives back what the run threw (null when it ended normally); reads
 * and writes the test's own rows.
 */
public final class Jobs {

	/**
	 * Static helpers only, so there is nothing to construct.
	 */
	private Jobs() {
	}

	/**
	 * Makes the MSPReplicator the replication jobs use: the first MSPReplicator.getInstance() of
	 * the JVM keeps its instance but stops at the licence (OrganizationUtil.getMSPOrgId).
	 */
	public static void replicator() {
		// Only a LinkageError is caught, and it must be the licence refusal; what the call is for
		// is the instance it leaves behind.
		try {
			MSPReplicator.getInstance();
		} catch (LinkageError refused) {
			LicenceRefusal.assertRefusal(refused);
		}
	}

	/** A job's properties from keys and values in turn. */
	public static PMPJSON props(Object... keysAndValues) {
		PMPJSON properties = new PMPJSON();
		// Keys and values alternate: props("A", 1, "B", 2) puts A=1 and B=2. An odd count fails on
		// the missing last value, and a non-String key fails on the cast.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return properties;
	}

	/** As postNewJob(job, 0): the pool of the job's priority. */
	public static Throwable post(PMPRunnable job) throws Exception {
		CompletableFuture<Throwable> done = new CompletableFuture<>();
		PasstrixAPIFactory.getThreadsApi().postNewJob(watched(job, done), 0);
		// Waits at most 60 seconds; a job that has not finished by then ends in a TimeoutException
		// rather than a result.
		return done.get(60, TimeUnit.SECONDS);
	}

	/** As post(job), with the PAM access given standing in for the edition's while the job runs. */
	public static Throwable postWith(PAMAccessInterface access, PMPRunnable job) throws Exception {
		// The edition's access is restored in finally, even when the wait fails, so later jobs see
		// it again.
		PAMAccessInterface edition = PAMConnector.pamAccess;
		PAMConnector.pamAccess = access;
		try {
			return post(job);
		} finally {
			PAMConnector.pamAccess = edition;
		}
	}

	/** As postNewJobWithStrictTime(job, now, key). */
	public static Throwable postWithStrictTime(PMPRunnable job, String key) throws Exception {
		CompletableFuture<Throwable> done = new CompletableFuture<>();
		// new Date() asks for the run at once, under the given key.
		PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(watched(job, done), new Date(), key);
		return done.get(60, TimeUnit.SECONDS);
	}

	/** As postNewRepetitiveJobWithStrictTime(job, 0, an hour, key): its first run; then cancelled. */
	public static Throwable postRepetitive(PMPRunnable job, String key) throws Exception {
		CompletableFuture<Throwable> done = new CompletableFuture<>();
		// The first run comes after a delay of 0 and then every 3600 seconds; only the first run
		// completes the future.
		PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(watched(job, done), 0, 3600, key);
		try {
			return done.get(60, TimeUnit.SECONDS);
		} finally {
			// The repetition is cancelled even after a timeout, so the job cannot run again during
			// later tests.
			PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob(key);
		}
	}

	/** The job itself, run by the threads API in its own pool; what its run throws is kept. */
	private static PMPRunnable watched(PMPRunnable job, CompletableFuture<Throwable> done) {
		// The wrapper passes on the job's properties, priority and wrappers, so the threads API
		// schedules it as it would the job itself.
		return new DefaultPMPRunnable(job.getProperties()) {
			@Override
			public PMPRunnablePriority getPriority() {
				return job.getPriority();
			}

			@Override
			public HashSet<PMPRunnableWrapper> getWrappers() {
				return job.getWrappers();
			}

			@Override
			public void run() {
				try {
					job.run();
					done.complete(null);
				} catch (Throwable thrown) {
					// Throwable is caught, errors included, so any failure reaches the caller as
					// the result instead of staying in the pool.
					done.complete(thrown);
				}
			}
		};
	}

	/** Runs an insert, update or delete; an insert ending in RETURNING gives back the returned key, else how many rows it changed. */
	public static long sql(String statement, Object... values) throws Exception {
		// TestSchema.update gives back a Number: the RETURNING key, or else the row count.
		return ((Number) TestSchema.update(statement, values)).longValue();
	}

	public static long count(String query, Object... values) throws Exception {
		// The query's single value as a long, as from a count(*).
		return ((Number) TestSchema.value(query, values)).longValue();
	}

	/** A user with its login name; gives back its id. */
	public static long user(String name) throws Exception {
		// The user row comes first, because the login row refers to its USER_ID.
		long userId = sql("INSERT INTO AaaUser (FIRST_NAME, CREATEDTIME) VALUES (?, ?) RETURNING USER_ID", name, System.currentTimeMillis());
		sql("INSERT INTO AaaLogin (NAME, USER_ID) VALUES (?, ?)", name, userId);
		return userId;
	}

	/** Removes the users whose login names start with the prefix. */
	public static void dropUsers(String prefix) throws Exception {
		// AaaUser rows are found through AaaLogin, so they are deleted before the logins.
		sql("DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE NAME LIKE ?)", prefix + "%");
		sql("DELETE FROM AaaLogin WHERE NAME LIKE ?", prefix + "%");
	}

	/**
	 * An SMTP server on localhost:25, where the program's mail service sends when no mail server
	 * is configured; keeps each message it receives (headers and body, its soft line breaks joined).
	 */
	public static final class MailSink implements AutoCloseable {
		/**
		 * Port 25 is bound at construction, so construction fails if another server already holds
		 * that port.
		 */
		private final ServerSocket server = new ServerSocket(25);
		/**
		 * Filled by the serving thread and drained by to.
		 */
		private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

		public MailSink() throws IOException {
			Thread thread = new Thread(this::serve, "mail-sink");
			thread.setDaemon(true);
			thread.start();
		}

		/** The first message to the recipient received within 20 seconds, or null. */
		public String to(String recipient) throws InterruptedException {
			// One 20-second deadline covers the whole search. The first poll may wait all of it
			// and each later poll only the time left, and a message that does not match is
			// dropped.
			long end = System.currentTimeMillis() + 20_000;
			for (String message = messages.poll(20, TimeUnit.SECONDS); message != null;
					message = messages.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
				if (message.contains("To: " + recipient)) {
					return message;
				}
			}
			return null;
		}

		private void serve() {
			// Serves one client at a time until close shuts the socket and accept throws.
			while (!server.isClosed()) {
				try (Socket client = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
					OutputStream out = client.getOutputStream();
					out.write("220 sink\r\n".getBytes(StandardCharsets.US_ASCII));
					// Null while commands are being read, and a builder while a message body is
					// being read.
					StringBuilder data = null;
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						String reply = "250 ok";
						if (data != null) {
							// A line holding only a dot ends the body; the message is queued and
							// 250 ok is sent.
							if (!".".equals(line)) {
								// quoted-printable soft line breaks joined
								data.append(line.endsWith("=") ? line.substring(0, line.length() - 1) : line + "\n");
								// Body lines get no reply.
								continue;
							}
							messages.add(data.toString());
							data = null;
						} else if (line.toUpperCase().startsWith("DATA")) {
							data = new StringBuilder();
							reply = "354 go on";
						} else if (line.toUpperCase().startsWith("QUIT")) {
							reply = "221 bye";
						}
						// Every other command, HELO, MAIL and RCPT among them, gets 250 ok.
						out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
					}
				} catch (IOException closed) {
					// the next connection, or the end when the server is closed
				}
			}
		}

		@Override
		public void close() throws IOException {
			server.close();
		}
	}
}
