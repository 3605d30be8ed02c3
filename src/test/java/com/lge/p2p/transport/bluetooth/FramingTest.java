package com.lge.p2p.transport.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.google.protobuf.ByteString;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The link's framing on the RFCOMM stream, seen from the watch's end of the socket: each PeerMessage
 * goes after its length as a varint, and the phone reads whole messages whatever each read carries.
 */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final BlockingQueue<PeerMessage> mReceived = new LinkedBlockingQueue<>();
	private final CountDownLatch mClosed = new CountDownLatch(1);
	private BluetoothLink mLink;
	private OutputStream mToPhone;
	private DataInputStream mFromPhone;

	@Before
	public void connect() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		UUID uuid = UUID.randomUUID();
		mLink = BluetoothLink.connect(ADDRESS, uuid);
		// the host's device hands out one socket: this is the watch's end of it
		ShadowBluetoothSocket socket = shadowOf(adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(uuid));
		mToPhone = socket.getInputStreamFeeder();
		mFromPhone = new DataInputStream(socket.getOutputStreamSink());
		mLink.startReading(new BluetoothLink.Listener() {
			@Override
			public void onMessage(BluetoothLink link, PeerMessage message) {
				mReceived.add(message);
			}

			@Override
			public void onClosed(BluetoothLink link) {
				mClosed.countDown();
			}
		});
	}

	private static PeerMessage intent(String action) {
		return PeerMessage.newBuilder().setType(PeerMessage.Type.INTENT)
				.setIntent(PeerIntentProtocol.PeerIntent.newBuilder().setAction(action)).build();
	}

	/** A message of more than 127 bytes, whose length takes two bytes. */
	private static PeerMessage segment() {
		return PeerMessage.newBuilder().setType(PeerMessage.Type.FILE_SEGMENT).setFileSegment(PeerIntentProtocol.FileSegment
				.newBuilder().setReqId(1).setFileUrl("/media/internal/a.jpg").setCurSegmentNum(1).setMaxSegmentNum(1)
				.setData(ByteString.copyFrom(new byte[300]))).build();
	}

	/** The message as the wire carries it: its length (7 bits a byte, low first, high bit: more) and its bytes. */
	private static byte[] frame(PeerMessage message) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size = message.getSerializedSize();
		for (; size >= 0x80; size >>>= 7) {
			out.write(size & 0x7f | 0x80);
		}
		out.write(size);
		out.write(message.toByteArray(), 0, message.getSerializedSize());
		return out.toByteArray();
	}

	private void send(byte[] bytes, int from, int to) throws IOException {
		mToPhone.write(bytes, from, to - from);
		mToPhone.flush();
	}

	@Test
	public void phoneWritesEachMessageAfterItsLength() throws IOException {
		mLink.write(intent("a"));
		mLink.write(segment());

		for (byte[] expected : new byte[][] { frame(intent("a")), frame(segment()) }) {
			byte[] written = new byte[expected.length];
			mFromPhone.readFully(written);
			assertArrayEquals(expected, written);
		}
		assertEquals(0, mFromPhone.available());
	}

	@Test
	public void phoneReadsWholeMessagesWhateverEachReadCarries() throws Exception {
		ByteArrayOutputStream two = new ByteArrayOutputStream();
		two.write(frame(intent("first")));
		two.write(frame(intent("second")));
		byte[] split = frame(segment());
		two.write(split[0]);
		// two messages and the first byte of the third's length in one read
		send(two.toByteArray(), 0, two.size());
		assertEquals(intent("first"), mReceived.poll(5, TimeUnit.SECONDS));
		assertEquals(intent("second"), mReceived.poll(5, TimeUnit.SECONDS));
		assertNull(mReceived.poll(200, TimeUnit.MILLISECONDS));

		send(split, 1, 100);
		assertNull(mReceived.poll(200, TimeUnit.MILLISECONDS));
		send(split, 100, split.length);
		assertEquals(segment(), mReceived.poll(5, TimeUnit.SECONDS));
		assertFalse(mLink.isClosed());
	}

	@Test
	public void badFrameEndsTheLink() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// a frame of three bytes that no message reads as, then a good one
		bytes.write(new byte[] { 3, (byte) 0xff, (byte) 0xff, (byte) 0xff });
		bytes.write(frame(intent("after")));
		send(bytes.toByteArray(), 0, bytes.size());

		assertTrue(mClosed.await(5, TimeUnit.SECONDS));
		assertTrue(mLink.isClosed());
		assertTrue(mReceived.isEmpty());
		try {
			mLink.write(intent("late"));
			fail("written on a closed link");
		} catch (IOException expected) {
			// the writer has stopped
		}
	}
}
