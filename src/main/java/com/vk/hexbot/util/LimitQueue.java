package com.vk.hexbot.util;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A queue that keeps only the newest limit elements: offering past the limit drops the oldest.
 */
public class LimitQueue<E> implements Iterable<E> {

	private final int mLimit;
	private final Queue<E> mQueue = new ConcurrentLinkedQueue<E>();

	public LimitQueue(int limit) {
		mLimit = limit;
	}

	public synchronized void offer(E e) {
		mQueue.offer(e);
		while (mQueue.size() > mLimit) {
			mQueue.poll();
		}
	}

	@Override
	public Iterator<E> iterator() {
		return mQueue.iterator();
	}
}
