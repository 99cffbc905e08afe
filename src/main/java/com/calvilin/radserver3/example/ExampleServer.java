package com.calvilin.radserver3.example;

import com.calvilin.radserver3.AccessImpl;
import com.calvilin.radserver3.AccessImplFactory;
import com.calvilin.radserver3.AccessRejectException;
import com.calvilin.radserver3.AuthInfo;
import com.calvilin.radserver3.LogImpl;
import com.calvilin.radserver3.LogImplFactory;
import com.calvilin.radserver3.NAS;
import com.calvilin.radserver3.RADIUSServer;
import com.calvilin.radserver3.radutil.Util;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;

/**
 * The RADIUS library's example: an authentication server for one NAS and one user (PAP), with the
 * SNMP agent serving its counters and the DM/CoA server. It runs until the process is stopped.
 * <pre>
 * ExampleServer authPort dmcoaPort snmpPort nasAddress secret user password
 * </pre>
 */
public class ExampleServer
{
	public static void main(String[] args) throws Exception
	{
		// Exactly seven arguments; anything else exits with status 2.
		if (args.length != 7)
		{
			System.err.println("usage: ExampleServer authPort dmcoaPort snmpPort nasAddress secret user password");
			System.exit(2);
		}
		int authPort = Integer.parseInt(args[0]);
		InetAddress local = InetAddress.getLoopbackAddress();

		RADIUSServer rs = new RADIUSServer();
		// traps go to the local trap port 162
		rs.startSNMP("public", "private", "RADIUS example", Integer.parseInt(args[2]), local, 0);
		LogImplFactory console = new LogImplFactory()
		{
			public LogImpl createLogImpl()
			{
				return new ConsoleLog();
			}
		};
		rs.setServerLogImplFactory(console);
		rs.setDebugLogImplFactory(console);
		rs.setServerLogAll();
		// the accounting port is set but its server is not started
		rs.setServerInfo(local, "example", authPort, authPort + 1);
		rs.addNAS(new NAS(InetAddress.getByName(args[3]), "nas", args[4]));
		rs.setAccessImplFactory(new AccessImplFactory()
		{
			public AccessImpl createAccessImpl()
			{
				// Each call builds a new PasswordAccess from the same user and password arguments.
				return new PasswordAccess(args[5], args[6]);
			}
		});
		rs.startAuthenticationServer();
		// main returns after starting the servers; the process runs on until stopped.
		rs.startDMCOAServer(Integer.parseInt(args[1]));
	}

	/**
	 * Accepts the one user with the right password.
	 */
	static class PasswordAccess extends AccessImpl
	{
		private final String user;
		private final byte[] password;

		PasswordAccess(String user, String password)
		{
			this.user = user;
			// Kept as UTF-8 bytes so it compares byte for byte with the decoded password.
			this.password = Util.toUTF8(password);
		}

		public void logs(LogImpl svrLog, LogImpl dbgLog)
		{
		}

		public void authenticate(AuthInfo ai) throws AccessRejectException
		{
			byte[] pw = ai.getDecodedUserPassword();
			// A wrong name or a null decoded password rejects before any comparison; the password
			// is compared after ai.trim.
			if (!user.equals(ai.getName()) || pw == null || !Arrays.equals(password, ai.trim(pw)))
				throw new AccessRejectException("wrong user name or password");
			ai.setAccessAccept();
		}
	}

	/**
	 * Writes the log to standard output.
	 */
	static class ConsoleLog extends LogImpl
	{
		public void open()
		{
		}

		public void close()
		{
		}

		public void write(String str)
		{
			// Each line is prefixed with the current time as Date.toString prints it.
			System.out.println(new Date() + " " + str);
		}

		public void write(String tag, String msg)
		{
			// Joined as "tag: msg".
			write(tag + ": " + msg);
		}
	}
}
