/*
 * Feeds ByteQueue length-prefixed packets cut at awkward points and checks that they come out
 * whole, in order and then null. It also checks that a length smaller than its own two bytes is
 * refused.
 */
package e1.builder.server.core.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class ByteQueueTest {

	@Test
	public void packetsJoinedAndSplitAcrossReadsComeOutWhole() {
		byte[] a = packet(1101, 4);
		byte[] b = packet(1102, 10);
		byte[] c = packet(1103, 0);
		ByteBuffer stream = ByteBuffer.allocate(a.length + b.length + c.length);
		stream.put(a).put(b).put(c);

		// a whole with one byte of b's length, more of b twice, then the rest of b with c
		int[] cuts = { 0, a.length + 1, a.length + 5, a.length + 9, stream.capacity() };
		// The cuts are 0, 11, 15, 19 and 32. Packet a is 10 bytes, b is 16 and c is 6, so the last
		// piece holds b's final 7 bytes and all of c.
		ByteQueue queue = new ByteQueue(65535);
		for (int i = 1; i < cuts.length; i++) {
			queue.receiveBuff(ByteBuffer.wrap(Arrays.copyOfRange(stream.array(), cuts[i - 1], cuts[i])));
		}

		assertArrayEquals(a, queue.readRecvBuff().array());
		assertArrayEquals(b, queue.readRecvBuff().array());
		assertArrayEquals(c, queue.readRecvBuff().array());
		assertNull(queue.readRecvBuff());
	}

	@Test(timeout = 5000, expected = IllegalArgumentException.class)
	public void aLengthTooShortForItselfIsRefused() {
		// The leading length is 0. The timeout turns a hang on it into a failure.
		new ByteQueue(65535).receiveBuff(ByteBuffer.wrap(new byte[] { 0, 0, 0, 0, 4, 77 }));
	}

	private static byte[] packet(int cmd, int payload) {
		ByteBuffer buffer = ByteBuffer.allocate(6 + payload);
		// As in the protocol, the length counts the whole packet, header included.
		buffer.putShort((short) buffer.capacity());
		buffer.putInt(cmd);
		for (int i = 0; i < payload; i++) {
			buffer.put((byte) (cmd + i));
		}
		return buffer.array();
	}
}
