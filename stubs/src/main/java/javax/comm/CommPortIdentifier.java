/*
 * Stand-in for javax.comm.CommPortIdentifier (Java Communications API, not served by any registry):
 * only the members com.dalrevel.transport.GsmTransport calls. It lists the serial ports of this machine,
 * the devices /dev/ttyS*, /dev/ttyUSB* and /dev/ttyACM*, or the paths in system property
 * javax.comm.serialports (separated by the path separator) when it is set.
 */
package javax.comm;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private final String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * Lists the serial ports.
	 */
	public static Enumeration getPortIdentifiers() {
		Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
		String listed = System.getProperty("javax.comm.serialports");
		if (listed != null) {
			for (String path : listed.split(File.pathSeparator)) {
				if (path.length() > 0) {
					ports.add(new CommPortIdentifier(path));
				}
			}
		} else {
			String[] devices = new File("/dev").list();
			if (devices != null) {
				Arrays.sort(devices);
				for (String device : devices) {
					if (device.matches("tty(S|USB|ACM)[0-9]+")) {
						ports.add(new CommPortIdentifier("/dev/" + device));
					}
				}
			}
		}
		return ports.elements();
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	public String getName() {
		return name;
	}
}
