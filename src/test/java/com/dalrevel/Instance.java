package com.dalrevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A copy of the web application served by Jetty at http://127.0.0.1:port/pinsafe/ from its own folder (a copy
 * of src/main/webapp, classes from the test class path). The program keeps its state in statics, so a second
 * copy runs in a child JVM: {@link #fork} starts <i>mainClass</i> there, which starts its copy, prints
 * "ready" and stops it when its standard input closes.
 */
public class Instance
{
	public final int port;
	private Server server;
	private Process process;

	private Instance(int port)
	{
		this.port = port;
	}

	/** Starts a copy in this JVM on <i>folder</i>. */
	public static Instance start(File folder, int port) throws Exception
	{
		// Walk lists each directory before its contents, so directories exist before files are
		// copied. Files.copy fails on an existing target, so the folder must not already hold a
		// copy.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/webapp")))
			{
				for (Path from : (Iterable<Path>) files::iterator)
					{
						Path to = folder.toPath().resolve(Paths.get("src/main/webapp").relativize(from).toString());
						if (Files.isDirectory(from)) Files.createDirectories(to);
						else Files.copy(from, to);
					}
			}
		Instance instance = new Instance(port);
		instance.server = new Server();
		ServerConnector connector = new ServerConnector(instance.server);
		// Serves on loopback only.
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		instance.server.addConnector(connector);
		WebAppContext context = new WebAppContext(folder.getPath(), "/pinsafe");
		// Classes come from the test class path rather than the copied folder.
		context.setParentLoaderPriority(true);
		// A failing web application makes start() throw instead of leaving the context
		// unavailable.
		context.setThrowUnavailableOnStartupException(true);
		instance.server.setHandler(context);
		instance.server.start();
		return instance;
	}

	/** Runs <i>mainClass</i> with <i>args</i> in a child JVM on the test class path, once it prints "ready". */
	public static Instance fork(int port, Class<?> mainClass, String... args) throws Exception
	{
		// Under Surefire the test class path is in this property; otherwise the JVM's own class
		// path is used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-Djava.awt.headless=true");
		command.add("-cp");
		command.add(classPath);
		command.add(mainClass.getName());
		for (String arg : args) command.add(arg);
		Instance instance = new Instance(port);
		// Merging stderr lets one reader drain all output, so the child never blocks on a full
		// error pipe.
		instance.process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(instance.process.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.equals("ready")) System.out.println("[" + port + "] " + line);
		// End of output before "ready" means the child exited; its exit code is reported.
		if (line == null) throw new IllegalStateException("the child JVM ended: " + instance.process.waitFor());
		// Keeps draining after "ready" so the child cannot block on a full output pipe.
		new Thread(() -> out.lines().forEach(l -> System.out.println("[" + port + "] " + l))).start();
		return instance;
	}

	/** Tells the parent that the copy serves, and stops it when the parent closes standard input. */
	public void serveUntilParentCloses() throws Exception
	{
		System.out.println("ready");
		while (System.in.read() >= 0);
		stop();
		// Ends the child JVM even if other threads are still running.
		System.exit(0);
	}

	public void stop() throws Exception
	{
		if (server != null) server.stop();
		if (process != null)
			{
				// Closing the child's input is its stop signal; waitFor waits until it has exited.
				process.getOutputStream().close();
				process.waitFor();
			}
	}

	/** POSTs <i>xml</i> URL-encoded as the body, as Peer does, and returns the answer. */
	public String post(String servlet, String xml) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) url(servlet).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream())
			{
				// The whole body is the encoded XML with no field name; encoded text is pure
				// ASCII.
				out.write(URLEncoder.encode(xml, "UTF-8").getBytes(StandardCharsets.US_ASCII));
			}
		return read(conn.getInputStream());
	}

	public String get(String pathAndQuery) throws Exception
	{
		return read(url(pathAndQuery).openStream());
	}

	private URL url(String path) throws Exception
	{
		return new URL("http://127.0.0.1:" + port + "/pinsafe/" + path);
	}

	private static String read(InputStream in) throws Exception
	{
		try (InputStream is = in)
			{
				// Always decoded as UTF-8, whatever charset the response declares.
				return new String(is.readAllBytes(), StandardCharsets.UTF_8);
			}
	}

	public static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
			{
				return socket.getLocalPort();
			}
	}
}
