package com.galravio.consumerQ.method;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConsumptionQueueTest {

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
		assertEquals(List.of("ccc", "bb"), texts(queue.read(2)));
		queue.push("dddd".getBytes());
		queue.stop();

		ConsumptionQueue reloaded = new ConsumptionQueue();
		reloaded.start(name, 1, 3);
		assertEquals(1, reloaded.size());
		assertEquals(List.of("dddd", "a"), texts(reloaded.read(10)));
		assertEquals(0, reloaded.size());
	}

	@Test
	void fullBlocksOverflowIntoFiles() {
		ConsumptionQueue queue = new ConsumptionQueue();
		queue.start("test-" + System.nanoTime(), 1, 3);
		byte[] record = new byte[100 * 1024];
		for (int i = 0; i < 40; i++) {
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
	void workerThreadsHandRecordsToHandlers() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<>();
		QueueAndRun run = new QueueAndRun(2, 5, 4);
		run.start("test-" + System.nanoTime(), list -> seen.addAll(texts(list)));
		QueueAndRunT<String> runT = new QueueAndRunT<>(2, 5, 4);
		runT.start("t", seen::addAll);
		run.push("x".getBytes());
		runT.push("y");
		runT.push(null);
		long end = System.currentTimeMillis() + 5000;
		while (seen.size() < 2 && System.currentTimeMillis() < end) {
			TimeUnit.MILLISECONDS.sleep(50);
		}
		run.stop();
		runT.stop();
		Collections.sort(seen);
		assertEquals(List.of("x", "y"), seen);
	}
}
