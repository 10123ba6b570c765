/*
 * Checks that a task marked @SecuredRunnable, handed to an executor, runs with the submitting
 * thread's login and leaves no login behind, either on the worker thread or stored in the task.
 * Each test logs in "ann" on the test thread first. Afterwards it stops the worker and clears the
 * context. The tasks do not declare SecuredRunnableWithCredentials themselves, so the casts used
 * to read or set their stored authentication rely on the aspect having added it.
 */
package com.g1.dcg.server.security;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.g1.dcg.server.security.SecuredRunnableAnnotationAspect.SecuredRunnableWithCredentials;
import com.pb.spectrum.api.security.SecuredRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class SecuredRunnableTest {
	/**
	 * One worker thread means a later task always runs on the same thread as the earlier one, and
	 * only after it. That lets onWorker inspect what the task left behind.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	@SecuredRunnable
	static class Who implements Callable<String> {
		public String call() {
			return SecurityHelper.getLoggedInUsername();
		}
	}

	@SecuredRunnable
	static class Record implements Runnable {
		/**
		 * The field is volatile because the worker thread writes it and the test thread reads it.
		 */
		volatile String user;

		public void run() {
			user = SecurityHelper.getLoggedInUsername();
		}
	}

	@SecuredRunnable
	static class Boom implements Callable<String> {
		public String call() {
			throw new IllegalStateException();
		}
	}

	@Before
	public void login() {
		// Only the name matters to the checks, so the credentials are null and there are no
		// authorities.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("ann", null, emptyList()));
	}

	@After
	public void logout() {
		executor.shutdownNow();
		SecurityContextHolder.clearContext();
	}

	/**
	 * The lambda carries no annotation, so it reports whatever authentication is left on the
	 * worker thread; null means the secured task cleaned up. It also queues behind earlier tasks,
	 * so waiting on it waits for them.
	 */
	private Authentication onWorker() throws Exception {
		return executor.submit(() -> SecurityContextHolder.getContext().getAuthentication()).get();
	}

	private static Authentication stored(Object task) {
		return ((SecuredRunnableWithCredentials) task).getSpectrum_Authentication();
	}

	@Test
	public void submittedTaskRunsWithSubmittersLoginWhichIsClearedAfter() throws Exception {
		Who task = new Who();
		assertEquals("ann", executor.submit(task).get());
		// The task's own copy of the login is also dropped once it has run.
		assertNull(stored(task));
		assertNull(onWorker());
	}

	@Test
	public void executedAndInvokedTasksRunWithSubmittersLogin() throws Exception {
		Record record = new Record();
		executor.execute(record);
		// This call is used as a barrier: with one worker, record has finished by the time it
		// returns.
		onWorker();
		assertEquals("ann", record.user);
		// invokeAll goes through the same path as submit and execute.
		assertEquals("ann", executor.invokeAll(asList(new Who())).get(0).get());
	}

	@Test
	public void taskRunOnTheSubmittingThreadLeavesItsLoginInPlace() {
		Record record = new Record();
		((SecuredRunnableWithCredentials) record).setSpectrum_Authentication(SecurityHelper.getAuthentication());
		record.run();
		assertEquals("ann", record.user);
		assertEquals("ann", SecurityHelper.getLoggedInUsername());
	}

	@Test
	public void failingTaskStillClearsTheLogin() throws Exception {
		Boom task = new Boom();
		try {
			// The future wraps the task's IllegalStateException in an ExecutionException, which is
			// caught below.
			executor.submit(task).get();
			fail();
		} catch (ExecutionException expected) {
		}
		// Cleanup happens even though call threw.
		assertNull(stored(task));
		assertNull(onWorker());
	}
}
