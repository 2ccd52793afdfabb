package com.adventnet.passtrix;

import com.adventnet.passtrix.server.SecurityServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Runs a main class of the program in a JVM of its own (a main may call System.exit, wait for
 * input or leave threads running), on the class path of the tests, headless, with the given folder
 * as working directory and server.home, and gives back its exit code and everything it wrote
 * (standard output and error together).
 */
public final class ChildJvm {

	private static final long LIMIT_MILLIS = 60_000;

	public final int exitCode;
	/** True when the child was still running once it had written the awaited text. */
	public final boolean stillRunning;
	public final String output;

	private ChildJvm(int exitCode, boolean stillRunning, String output) {
		this.exitCode = exitCode;
		this.stillRunning = stillRunning;
		this.output = output;
	}

	/**
	 * Runs the main class to its end.
	 *
	 * @param home working directory and server.home of the child
	 * @param properties more system properties of the child ({@code name=value}), may be empty
	 * @param env variables added to the child's environment, may be empty
	 * @param input what the child reads on standard input ("" for nothing)
	 */
	public static ChildJvm run(File home, Class<?> mainClass, List<String> properties, Map<String, String> env, String input, String... args) throws Exception {
		return start(home, mainClass, properties, env, input, null, args);
	}

	public static ChildJvm run(File home, Class<?> mainClass, String... args) throws Exception {
		return run(home, mainClass, Collections.emptyList(), Collections.emptyMap(), "", args);
	}

	/** Runs the main class until it has written the given text, then stops it if it still runs. */
	public static ChildJvm runUntil(File home, Class<?> mainClass, String awaited, String... args) throws Exception {
		return start(home, mainClass, Collections.emptyList(), Collections.emptyMap(), "", awaited, args);
	}

	private static ChildJvm start(File home, Class<?> mainClass, List<String> properties, Map<String, String> env, String input, String awaited, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Djava.awt.headless=true");
		command.add("-Dserver.home=" + home.getAbsolutePath());
		// the database of the tests
		for (String key : new String[] {"db.host", "db.port", "db.name", "db.user", "db.password"}) {
			if (System.getProperty(key) != null) {
				command.add("-D" + key + "=" + System.getProperty(key));
			}
		}
		for (String p : properties) {
			command.add("-D" + p);
		}
		command.add(mainClass.getName());
		Collections.addAll(command, args);
		File log = Files.createTempFile("child-jvm", ".log").toFile();
		try {
			ProcessBuilder builder = new ProcessBuilder(command).directory(home).redirectErrorStream(true).redirectOutput(log);
			builder.environment().putAll(env);
			Process process = builder.start();
			try (OutputStream in = process.getOutputStream()) {
				in.write(input.getBytes(StandardCharsets.UTF_8));
			}
			long deadline = System.currentTimeMillis() + LIMIT_MILLIS;
			while (process.isAlive() && System.currentTimeMillis() < deadline && (awaited == null || !read(log).contains(awaited))) {
				Thread.sleep(100);
			}
			boolean stillRunning = process.isAlive();
			if (stillRunning) {
				process.destroyForcibly().waitFor();
				if (awaited == null || !read(log).contains(awaited)) {
					throw new AssertionError(mainClass.getName() + " still running after " + LIMIT_MILLIS + " ms:\n" + read(log));
				}
			}
			return new ChildJvm(process.exitValue(), stillRunning, read(log));
		} finally {
			log.delete();
		}
	}

	/**
	 * A new server home as the start makes it (SecurityServer.settings(): conf/server.xml,
	 * pmped.conf, database_params.conf, scim-config.json, PassTrix/msptables.xml), with the given folders; this JVM's
	 * system properties stay as they were.
	 */
	public static File home(String... folders) throws Exception {
		File home = Files.createTempDirectory("main-home").toFile();
		for (String folder : folders) {
			new File(home, folder).mkdirs();
		}
		Properties saved = (Properties) System.getProperties().clone();
		try {
			System.setProperty("server.home", home.getPath());
			System.clearProperty("server.dir");
			SecurityServer.settings();
		} finally {
			System.setProperties(saved);
		}
		return home;
	}

	private static String read(File log) throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		return (stillRunning ? "still running" : "exit " + exitCode) + ":\n" + output;
	}
}
