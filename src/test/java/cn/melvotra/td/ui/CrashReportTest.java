/*
 * Checks that an uncaught exception on a background thread is stored in the local exception table
 * and resets the login flag, and that creating the crash service sends every stored crash and
 * deletes it.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.dao.chat.ExceptionDao;
import cn.melvotra.td.model.ExceptionInfo;
import cn.melvotra.td.service.ExceptionService;

/** J10: uncaught exceptions are stored, and the crash service sends every stored one. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void storedCrashesAreAllSentAndDeleted() throws Exception {
		AppTestSupport.awaitServer();
		PreferenceUtil.saveString("isLogin", "1");
		// Two crashes, each thrown on its own thread and joined, so the handler has stored the
		// first before the second is thrown.
		for (int i = 1; i <= 2; i++) {
			final int n = i;
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("crash " + n);
			});
			crashing.start();
			crashing.join();
			Thread.sleep(1100); // rows are keyed by their second
		}
		final ExceptionDao dao = new ExceptionDao(RuntimeEnvironment.getApplication());
		assertEquals(2, ownCrashes(dao));
		// The flag was set to 1 above, so reading 0 shows the crash handling reset it.
		assertEquals("0", PreferenceUtil.loadString("isLogin", ""));

		Robolectric.buildService(ExceptionService.class).create();
		// Sending is asynchronous, so the table is polled until none of this test's rows remain.
		assertTrue(AppTestSupport.waitFor(() -> ownCrashes(dao) == 0, 15000));
	}

	/** Rows of this test's crashes (timers left by earlier tests may crash into the table too). */
	private static int ownCrashes(ExceptionDao dao) {
		int count = 0;
		for (Object row : dao.findAll()) {
			// Matches the exception class and message prefix that the stored text carries.
			count += ((ExceptionInfo) row).getAbnormalInfo().contains("IllegalStateException: crash") ? 1 : 0;
		}
		return count;
	}
}
