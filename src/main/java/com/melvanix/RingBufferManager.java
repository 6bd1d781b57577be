/*
 * Fixed-capacity byte FIFO shared between threads: a writer appends, and a parser peeks with Index
 * or ReadBuffer and then removes the bytes it has consumed with Clear. Every method that touches
 * the state is synchronized on the instance, so a peek followed by a Clear is two separate locked
 * steps.
 */
package com.melvanix;

/**
 * 环形接收缓存区。ReadBuffer 只读取不移除，读过的数据由 Clear(n) 移除。
 */
public class RingBufferManager {
	private final byte[] _Buffer;
	private int _Start = 0;
	private int _Count = 0;

	public RingBufferManager(int capacity) {
		_Buffer = new byte[capacity];
	}

	/** 缓存的字节数 */
	public synchronized int getDataCount() {
		return _Count;
	}

	/** 第 index 个缓存字节 */
	public synchronized byte Index(int index) {
		if (index < 0 || index >= _Count) {
			throw new IndexOutOfBoundsException("index: " + index);
		}
		// Positions wrap around the array: with capacity 8, start 6 and 4 bytes stored, indexes
		// 0..3 map to slots 6, 7, 0 and 1.
		return _Buffer[(_Start + index) % _Buffer.length];
	}

	/** 从头读取 count 个字节到 buffer[offset]，不移除 */
	public synchronized void ReadBuffer(byte[] buffer, int offset, int count) {
		if (count > _Count) {
			throw new IndexOutOfBoundsException("count: " + count);
		}
		for (int i = 0; i < count; i++) {
			buffer[offset + i] = _Buffer[(_Start + i) % _Buffer.length];
		}
	}

	/** 移除头部 count 个字节 */
	public synchronized void Clear(int count) {
		// Clearing more than is stored only empties the buffer.
		count = Math.min(count, _Count);
		_Start = (_Start + count) % _Buffer.length;
		_Count -= count;
	}

	public synchronized void Clear() {
		_Start = 0;
		_Count = 0;
	}

	public void WriteBuffer(byte[] buffer) {
		WriteBuffer(buffer, 0, buffer.length);
	}

	/** 追加数据，超出容量时抛出异常 */
	public synchronized void WriteBuffer(byte[] buffer, int offset, int count) {
		// The check happens before any byte is copied, so a write that does not fit leaves the
		// contents unchanged.
		if (_Count + count > _Buffer.length) {
			throw new IndexOutOfBoundsException("buffer full");
		}
		for (int i = 0; i < count; i++) {
			_Buffer[(_Start + _Count + i) % _Buffer.length] = buffer[offset + i];
		}
		_Count += count;
	}
}
