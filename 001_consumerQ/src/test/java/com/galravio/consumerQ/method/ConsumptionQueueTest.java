/*
 * Tests a byte-record queue that keeps records in memory and on disk, and the worker wrappers
 * built on it. A second queue started under the same name must see what the first one left behind.
 * DBWrite is written and reopened directly. QueueAndRun's private state is reached by reflection
 * to drive its thread growth check.
 */
package com.galravio.consumerQ.method;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConsumptionQueueTest {

	/**
	 * Decodes records with the default charset and keeps their order, so lists compare as strings.
	 */
	private static List<String> texts(List<byte[]> records) {
		return records.stream().map(String::new).collect(Collectors.toList());
	}

	@Test
	void readsNewestFirstFromMemoryAndAfterSpillToDisk() {
		String name = "test-" + System.nanoTime();
		ConsumptionQueue queue = new ConsumptionQueue();
		queue.start(name, 1, 3);
		for (String s : new String[] {"a", "bb", "ccc"}) {
			queue.push(s.getBytes());
		}
		// Newest first: ccc then bb come back, and a stays queued.
		assertEquals(List.of("ccc", "bb"), texts(queue.read(2)));
		queue.push("dddd".getBytes());
		queue.stop();

		ConsumptionQueue reloaded = new ConsumptionQueue();
		reloaded.start(name, 1, 3);
		// Size is 1 although two records remain, so size does not count records.
		assertEquals(1, reloaded.size());
		assertEquals(List.of("dddd", "a"), texts(reloaded.read(10)));
		assertEquals(0, reloaded.size());
	}

	@Test
	void fullBlocksOverflowIntoFiles() {
		ConsumptionQueue queue = new ConsumptionQueue();
		queue.start("test-" + System.nanoTime(), 1, 3);
		// Forty records of 100 KiB each, about 4 MB in all.
		byte[] record = new byte[100 * 1024];
		for (int i = 0; i < 40; i++) {
			// The first byte tags each record; clone is needed because the same buffer is reused
			// on every pass.
			record[0] = (byte) i;
			queue.push(record.clone());
		}
		assertEquals(1, queue.size());
		List<byte[]> all = queue.read(100);
		assertEquals(40, all.size());
		List<Integer> firsts = new ArrayList<>();
		all.forEach(r -> firsts.add((int) r[0]));
		Collections.sort(firsts);
		assertEquals(0, firsts.get(0));
		assertEquals(39, firsts.get(39));
	}

	@Test
	void blocksWrittenBackToBackAreAllKept() {
		String name = "test-" + System.nanoTime();
		DBWrite files = new DBWrite(name);
		for (int i = 0; i < 50; i++) {
			files.write(new byte[] {(byte) i});
		}
		// A fresh instance on the same name finds all 50 records and returns them in write order.
		DBWrite reloaded = new DBWrite(name);
		assertEquals(50, reloaded.size());
		for (int i = 0; i < 50; i++) {
			assertEquals(i, reloaded.read()[0]);
		}
	}

	@Test
	void workerSurvivesHandlerErrorAndThreadsStayWithinMax() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<>();
		QueueAndRun run = new QueueAndRun(2, 1, 3);
		run.start("test-" + System.nanoTime(), list -> {
			if (new String(list.get(0)).equals("bad")) {
				throw new IllegalStateException("bad record");
			}
			seen.addAll(texts(list));
		});
		// Both bad records make the handler throw; the worker must still deliver ok afterwards.
		run.push("bad".getBytes());
		run.push("bad".getBytes());
		TimeUnit.MILLISECONDS.sleep(1500);
		run.push("ok".getBytes());
		long end = System.currentTimeMillis() + 5000;
		while (seen.isEmpty() && System.currentTimeMillis() < end) {
			TimeUnit.MILLISECONDS.sleep(50);
		}
		assertEquals(List.of("ok"), seen);

		// the backlog grew by more than 15 files at each of three checks
		Field last = QueueAndRun.class.getDeclaredField("lastFileSize");
		Field threads = QueueAndRun.class.getDeclaredField("threadList");
		Method check = QueueAndRun.class.getDeclaredMethod("checkRunSystem");
		last.setAccessible(true);
		threads.setAccessible(true);
		check.setAccessible(true);
		for (int i = 0; i < 3; i++) {
			// Set before each call so all three checks see the same growth.
			last.setInt(run, -16);
			check.invoke(run);
		}
		run.stop();
		// Three checks leave exactly 3 threads, equal to the constructor's last argument.
		assertEquals(3, ((List<?>) threads.get(run)).size());
	}

	@Test
	void workerThreadsHandRecordsToHandlers() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<>();
		QueueAndRun run = new QueueAndRun(2, 5, 4);
		run.start("test-" + System.nanoTime(), list -> seen.addAll(texts(list)));
		QueueAndRunT<String> runT = new QueueAndRunT<>(2, 5, 4);
		runT.start("t", seen::addAll);
		run.push("x".getBytes());
		runT.push("y");
		// The null must not reach the handler as an element, since seen ends with only x and y.
		runT.push(null);
		long end = System.currentTimeMillis() + 5000;
		while (seen.size() < 2 && System.currentTimeMillis() < end) {
			TimeUnit.MILLISECONDS.sleep(50);
		}
		run.stop();
		runT.stop();
		// Sorted because the two wrappers deliver from separate threads in any order.
		Collections.sort(seen);
		assertEquals(List.of("x", "y"), seen);
	}
}
