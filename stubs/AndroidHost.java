package stubs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Stand-in for an Android device that runs the console programs: runs a main class inside
 * Robolectric, with the remaining arguments and this process's standard input, and exits when
 * that main returns.
 *
 * Run: AndroidHost com.melvanix.MainClass [args...]  (see README)
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidHost {
	private static final String ARGS = "androidhost.args";

	public static void main(String[] args) {
		System.setProperty(ARGS, String.join("\n", args));
		Result result = new JUnitCore().run(AndroidHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void Run() throws Exception {
		String[] args = System.getProperty(ARGS).split("\n", -1);
		Class.forName(args[0]).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}
}
