/*
 * Stand-in for the JDK 8 class sun.misc.Queue, which JDK 9 and later no longer ship. Only the
 * members Trie.acFailure calls: a first-in first-out queue. Compiled into module jdk.unsupported
 * with --patch-module (see pom.xml and README.md).
 */
package sun.misc;

import java.util.ArrayDeque;

public class Queue {
	private final ArrayDeque<Object> items = new ArrayDeque<Object>();

	public void enqueue(Object obj) {
		items.addLast(obj);
	}

	public Object dequeue() throws InterruptedException {
		return items.removeFirst();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
