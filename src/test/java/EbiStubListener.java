import com.sun.net.httpserver.HttpServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.nio.file.Paths;

/** Brings the EBI stand-in (stubs/EbiStub.java) up on 127.0.0.1:80 before the tests, down after them. */
public class EbiStubListener extends RunListener {

	private static HttpServer server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		server = EbiStub.start(Paths.get("stubs/taxonomy.txt"), 80);
	}

	@Override
	public void testRunFinished(Result result) {
		server.stop(0);
	}
}
