/*
 * Tests FileUtil.downloadFile against the in-process FileServer on the loopback address. One test
 * checks that the downloaded file matches the served bytes; the other checks that bad settings,
 * unreachable or invalid ports and unknown file ids all end in SDKException.
 */
package kd.sdk.ebg.trd.banks.cib;

import static org.junit.Assert.*;

import fileserver.FileServer;

import java.io.File;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import kd.sdk.ebg.trd.exception.SDKException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The fixed seed gives the same content on every run, and 10000 bytes is more than 8192, so
	 * the file spans at least two blocks.
	 */
	private final byte[] served = new byte[10000];

	private int startServer() throws Exception {
		new Random(7).nextBytes(served);
		File folder = tmp.newFolder();
		Files.write(new File(folder, "id1").toPath(), served);
		// Port 0 binds any free port, so the real port is read back from the bound channel.
		return ((InetSocketAddress) FileServer.start(0, folder.getPath()).localAddress()).getPort();
	}

	private String download(String fileId, int port) throws SDKException {
		// The file is saved as got.bin in the temporary root, apart from the served subfolder.
		return new FileUtil().downloadFile("got.bin", fileId, "127.0.0.1", port, tmp.getRoot().getPath());
	}

	@Test
	public void downloadsFileBlockByBlock() throws Exception {
		String path = download("id1", startServer());
		assertArrayEquals(served, Files.readAllBytes(Paths.get(path)));
	}

	@Test(timeout = 30000)
	public void refusesBadSettingsAndReportsFailures() throws Exception {
		// Each row holds a property, its value and the expected cause; a null cause means an
		// SDKException without a cause whose message carries C004.
		Object[][] cases = {{"file.transfer.blockSize", "1023", null}, {"file.transfer.blockSize", "8193", null},
				{"file.transfer.startBlockId", "0", null},
				{"file.transfer.blockSize", "x", NumberFormatException.class},
				{"netty.connection.outtime.seconds", "x", NumberFormatException.class}};
		for (Object[] c : cases) {
			// Each property is cleared in finally, so no case carries over into the next one or
			// into other tests.
			System.setProperty((String) c[0], (String) c[1]);
			try {
				// No server listens on port 1, and the expected causes (none, or
				// NumberFormatException) require the setting to be refused before any connection.
				download("id1", 1);
				fail(c[0] + "=" + c[1]);
			} catch (SDKException e) {
				assertEquals(c[2], e.getCause() == null ? null : e.getCause().getClass());
				assertTrue(e.getMessage().contains(c[2] == null ? "C004" : "NumberFormat"));
			} finally {
				System.clearProperty((String) c[0]);
			}
		}
		int closedPort;
		// Closing the socket leaves a port that was just free and now has no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		try {
			download("id1", closedPort);
			fail("closed port");
		} catch (SDKException e) {
			assertTrue(e.getCause() instanceof ConnectException);
		}
		try {
			// 70000 exceeds the highest TCP port, 65535, and InetSocketAddress rejects it with
			// IllegalArgumentException.
			download("id1", 70000);
			fail("port 70000");
		} catch (SDKException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
			assertTrue(e.getMessage().contains("IllegalArgumentException"));
		}
		try {
			download("missing", startServer());
			fail("missing id");
		} catch (SDKException expected) {
		}
	}
}
