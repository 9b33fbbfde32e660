/*
 * Reassembles a stream from incoming data messages and writes its blocks, in index order, to an
 * output stream, answering the peer's block queries along the way. start registers the object with
 * the session registry and, when it was built as a receiver, repeats an announcement until the
 * first message from the remote host arrives. It then writes each block that becomes ready until
 * the object is stopped or a failure is recorded. Incoming messages enter through handleData,
 * which dispatches them to the typed handlers; these fill pendingBlocks and advance nextIndex,
 * handing finished blocks to the loop through readyBlocks.
 */
package com.elrorio.inet.stream2;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Checks;
import com.elrorio.util.Timeout;
import com.elrorio.inet.transfer.stream.control.message.model.DataHandler;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntMessage;
import com.elrorio.inet.transfer.stream.control.message.model.BlockStatusHandler;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessage;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;
import com.elrorio.inet.transfer.stream.control.message.model.DrainHandler;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.FailureHandler;
import com.elrorio.inet.transfer.stream.control.message.model.IntArrayMessage;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageA;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageC;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageD;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.RequestHandler;
import com.elrorio.inet.transfer.stream.control.message.model.TripleIntMessage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stream endpoint that collects data blocks from incoming messages, answers block
 * queries within a window and writes completed blocks, in order, to an output stream.
 */
public class WindowedSender implements StreamHandler,
		DataHandler,
		RequestHandler,
		BlockStatusHandler,
		DrainHandler,
		FailureHandler {
	/**
	 * Log and exception texts, used by position: 7 names the logger, 8 is the window-size check
	 * message, and 3 and 6 are format strings filled with the pending map and the next index.
	 */
	private static final java.lang.String[] MESSAGES;

	static {
		MESSAGES = new String[] {
				"Could not handle the message ",
				"The sender reported that the transfer failed",
				"Could not send a message",
				"Block %d is outside the window; pending blocks %s, next block %d",
				"The stream transfer failed",
				"Timed out waiting for data from the sender",
				"Asked to finish with blocks still pending: %s, next block %d",
				"com.elrorio.inet.stream2.WindowedSender",
				"The window size must not be negative"
		};
	}

	/** Reverses the XOR encoding of the message strings. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 100;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 47;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * windowSize may be zero but not negative. A receiver starts unconnected, so start keeps
	 * announcing until data arrives; otherwise the announcement phase is skipped.
	 */
	public WindowedSender(int streamId, OutputStream output, InetSocketAddress remoteAddress, MessageSink sink, SessionRegistry sessionRegistry, int windowSize, Timeout clock, boolean isReceiver) {
		this.streamId = streamId;
		Checks.checkNotNull(output);
		this.output = output;
		Checks.checkNotNull(remoteAddress);
		this.remoteAddress = remoteAddress;
		Checks.checkNotNull(sink);
		this.sink = sink;
		Checks.checkNotNull(sessionRegistry);
		this.sessionRegistry = sessionRegistry;
		Checks.checkLowerBound(windowSize, 0L, MESSAGES[8]);
		this.windowSize = windowSize;
		Checks.checkNotNull(clock);
		this.clock = clock;
		this.pendingBlocks = new HashMap<Integer, DataBlock>();
		this.readyBlocks = new LinkedBlockingQueue<DataBlock>();
		this.connected = !isReceiver;
		this.logger = Logger.getLogger(MESSAGES[7]);
	}

	public int getId() {
		return this.streamId;
	}

	/**
	 * Blocks until the transfer ends. Any throwable from the phases becomes an IOException after a
	 * failure message is sent to the peer, and the registry entry and output are released on every
	 * exit path.
	 */
	public void start(ProgressListener listener)
			throws IOException {
		Checks.checkNotNull(listener);
		this.progressListener = listener;
		this.sessionRegistry.add(this.streamId, this);
		try {
			this.runSendLoop();
			this.drainQueue();
			this.throwFailure();
		} catch (Throwable t) {
			this.logWarning(t);
			this.sendMessage(new IntMessageC(this.streamId));
			throw IoUtils.toIOException(t);
		} finally {
			this.sessionRegistry.remove(this.streamId);
			IoUtils.closeQuietly(this.output);
		}
	}

	public void stop() {
		this.stopRequested = true;
	}

	public long getBytesSent() {
		return this.bytesSent;
	}

	/**
	 * Drops messages whose source host differs from the current remote. Accepted ones also move
	 * remoteAddress to the sender's exact address and push the inactivity deadline back before
	 * dispatching.
	 */
	public void handleData(Message2 message) {
		if (!this.isFromRemote(message)) {
			return;
		}
		this.connected = true;
		this.remoteAddress = message.source;
		this.resetDeadline();
		this.dispatch(message);
	}

	public void handleAck(QuadIntBytesMessage message) {
		DataBlock block = this.getBlock(message.secondValue);
		// addData's result decides whether the piece counts toward progress, so duplicate or
		// rejected pieces are not counted.
		boolean handled = block != null ? block.addData(message.thirdValue, message.data) : false;
		// Blocks not yet known are created unless they lie behind the next expected index
		if (block == null && message.secondValue >= this.nextIndex) {
			block = new DataBlock(message.secondValue, message.fourthValue);
			this.addBlock(block);
			handled = block.addData(message.thirdValue, message.data);
		}
		if (handled) {
			this.recordSent(block, message.data.length);
		}
		// Runs even when nothing was added, so blocks completed earlier still move to the ready
		// queue.
		this.advanceWindow();
	}

	/**
	 * An unknown block is handled by handleNewBlock; a known one is answered according to whether
	 * it is complete and inside the window.
	 */
	public void handleRequest(QuadIntMessage message) {
		DataBlock block = this.getBlock(message.secondValue);
		if (block == null) {
			this.handleNewBlock(message);
			return;
		}
		this.acknowledgeBlock(message, block);
	}

	/**
	 * Echoes the query's long value back to the peer in the reply message type.
	 */
	public void handleBlockStatus(IntLongMessage message) {
		this.sendMessage(new IntLongMessageB(this.streamId, message.longValue));
	}

	/**
	 * The drain is confirmed and the loop stopped only when no partial block remains; otherwise
	 * the request is just logged and the peer must ask again.
	 */
	public void handleDrain(IntMessageB message) {
		if (this.pendingBlocks.isEmpty()) {
			this.sendMessage(new IntMessageA(this.streamId));
			this.stop();
			return;
		}
		this.logWindow();
	}

	/**
	 * Only records the failure; drainQueue sees it and ends, and throwFailure raises it
	 * afterwards.
	 */
	public void handleFailure(IntMessageC message) {
		this.failure = new IOException(MESSAGES[1]);
	}

	/**
	 * An interrupt is treated like an empty poll, so the caller falls back to checking the
	 * deadline.
	 */
	private DataBlock pollReadyBlock() {
		try {
			return this.readyBlocks.poll(pollTimeout.amount, pollTimeout.unit);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * A null block means the 10 ms poll found nothing, which is the only time the inactivity
	 * deadline is checked while draining.
	 */
	private void sendBlock(DataBlock block)
			throws IOException {
		if (block != null) {
			block.writeTo(this.output);
		} else {
			this.checkDeadline();
		}
	}

	private void checkDeadline()
			throws InterruptedIOException {
		if (Clock.isPast(this.deadline)) {
			this.throwTimeout();
		}
	}

	/**
	 * Compares host addresses only, so a sender whose port changes is still accepted.
	 */
	private boolean isFromRemote(Message2 message) {
		return this.remoteAddress.getAddress().equals(message.source.getAddress());
	}

	/**
	 * Exceptions from a handler are logged at FINER and swallowed, so one bad message does not end
	 * the transfer.
	 */
	private void dispatch(Message2 message) {
		try {
			message.accept(this);
		} catch (Exception e) {
			this.logMessage(message);
		}
	}

	private void recordSent(DataBlock block, int size) {
		this.blocksSent++;
		this.bytesSent += size;
		// Progress is reported on every 100th counted piece or whenever a block becomes complete;
		// for example, the 200th piece reports even if its block is still partial.
		if (this.blocksSent % 100L != 0L && !block.isComplete()) {
			;
		} else {
			this.reportProgress();
		}
	}

	private void reportProgress() {
		this.progressListener.onProgress(this, this.bytesSent);
	}

	/**
	 * Moves consecutive complete blocks starting at nextIndex to the ready queue. With nextIndex 3
	 * and blocks 3 and 4 complete but 5 partial, blocks 3 and 4 are queued and nextIndex becomes
	 * 5.
	 */
	private void advanceWindow() {
		DataBlock block;
		while ((block = this.pendingBlocks.get(Integer.valueOf(this.nextIndex))) != null && block.isComplete()) {
			this.removeBlock(block);
			this.readyBlocks.offer(block);
			this.nextIndex++;
		}
	}

	private DataBlock getBlock(int id) {
		return this.pendingBlocks.get(Integer.valueOf(id));
	}

	private void addBlock(DataBlock block) {
		this.pendingBlocks.put(Integer.valueOf(block.getIndex()), block);
	}

	private void removeBlock(DataBlock block) {
		this.pendingBlocks.remove(Integer.valueOf(block.getIndex()));
	}

	private void acknowledgeBlock(QuadIntMessage message, DataBlock block) {
		int id = block.getIndex();
		if (block.isComplete()) {
			// With nextIndex 10 and windowSize 4, a complete block 14 is acknowledged while a
			// complete block 15 is only logged.
			if (id <= this.nextIndex + this.windowSize) {
				this.sendAckRange(id, message.thirdValue);
				return;
			}
		} else {
			this.sendBlockData(message, block);
			return;
		}
		this.logBlockState(id);
	}

	private void handleNewBlock(QuadIntMessage message) {
		// An index below nextIndex was already passed to the ready queue, so it is acknowledged
		// without creating a block again.
		if (message.secondValue < this.nextIndex) {
			this.sendAckRange(message.secondValue, message.thirdValue);
			return;
		}
		DataBlock block = new DataBlock(message.secondValue, message.fourthValue);
		this.addBlock(block);
		this.sendBlockData(message, block);
	}

	private void sendAckRange(int first, int last) {
		this.sendMessage(new TripleIntMessage(this.streamId, first, last));
	}

	private void sendBlockData(QuadIntMessage message, DataBlock block) {
		int[] values = block.getMissingParts();
		int blockId = block.getIndex();
		int receipt = message.thirdValue;
		this.sendMessage(new IntArrayMessage(this.streamId, blockId, receipt, values));
	}

	/**
	 * Sends the announcement every 5 ms until handleData sets connected or stop is called, and
	 * fails with a timeout once the deadline passes.
	 */
	private void runSendLoop()
			throws IOException {
		this.resetDeadline();
		while (!this.stopRequested && !this.connected) {
			this.sendMessage(new IntMessageD(this.streamId));
			this.idleWait();
		}
	}

	private void drainQueue()
			throws IOException {
		// Keeps writing after a stop or failure until the ready queue is empty, so blocks already
		// completed still reach the output before it is flushed.
		while (!this.isFinished() || !this.readyBlocks.isEmpty()) {
			this.sendBlock(this.pollReadyBlock());
		}
		this.output.flush();
	}

	private boolean isFinished() {
		return (this.stopRequested) || (this.failure != null);
	}

	private void throwFailure()
			throws IOException {
		if (this.failure != null) {
			throw this.failure;
		}
	}

	/**
	 * The destination is set at send time, so replies follow the latest remote address. Send
	 * errors are logged and never propagate.
	 */
	private void sendMessage(Message2 message) {
		try {
			message.destination = this.remoteAddress;
			this.sink.send(message);
		} catch (Exception e) {
			this.logFailure(e);
		}
	}

	/**
	 * Called at start and on every accepted message, so the timeout measures silence from the peer
	 * rather than total transfer time.
	 */
	private void resetDeadline() {
		long now = this.clock.toMillis();
		this.deadline = Clock.deadlineAfter(now);
	}

	/**
	 * Sleeps 5 ms between announcements and then checks the deadline.
	 */
	private void idleWait()
			throws IOException {
		Clock.sleep(sleepTime.toMillis());
		if (Clock.isPast(this.deadline)) {
			this.throwTimeout();
		}
	}

	private void throwTimeout()
			throws InterruptedIOException {
		throw new InterruptedIOException(MESSAGES[5]);
	}

	private void logMessage(Message2 message) {
		if (!this.logger.isLoggable(Level.FINER)) {
			;
		} else {
			this.logger.log(Level.FINER, MESSAGES[0] + message);
		}
	}

	private void logBlockState(int blockId) {
		if (!this.logger.isLoggable(Level.FINE)) {
			;
		} else {
			this.logger.log(Level.FINE, String.format(MESSAGES[3], Integer.valueOf(blockId), this.pendingBlocks, Integer.valueOf(this.nextIndex)));
		}
	}

	private void logWindow() {
		if (!this.logger.isLoggable(Level.FINE)) {
			;
		} else {
			this.logger.log(Level.FINE, String.format(MESSAGES[6], this.pendingBlocks, Integer.valueOf(this.nextIndex)));
		}
	}

	private void logFailure(Throwable t) {
		if (!this.logger.isLoggable(Level.FINER)) {
			;
		} else {
			this.logger.log(Level.FINER, MESSAGES[2], t);
		}
	}

	private void logWarning(Throwable t) {
		if (!this.logger.isLoggable(Level.WARNING)) {
			;
		} else {
			this.logger.log(Level.WARNING, MESSAGES[4], t);
		}
	}

	private static final Timeout sleepTime = Timeout.millis(5L);
	private static final Timeout pollTimeout = Timeout.millis(10L);
	private static final int REPORT_INTERVAL = 100;
	private final int streamId;
	private final OutputStream output;
	/**
	 * Replaced by each accepted message's source, so it can change while start is running.
	 */
	private volatile InetSocketAddress remoteAddress;
	private final MessageSink sink;
	private final SessionRegistry sessionRegistry;
	private final int windowSize;
	private final Timeout clock;
	/**
	 * Partial blocks and complete blocks that are not yet consecutive from nextIndex, keyed by
	 * block index.
	 */
	private final Map<Integer, DataBlock> pendingBlocks;
	/**
	 * Hands complete blocks, in index order, from the message handlers to the draining loop in
	 * start.
	 */
	private final BlockingQueue<DataBlock> readyBlocks;
	private final Logger logger;
	private volatile boolean connected;
	private volatile boolean stopRequested;
	private volatile IOException failure;
	private volatile long deadline;
	/**
	 * Index of the next block to be written; every block below it has already been queued or
	 * written.
	 */
	private volatile int nextIndex;
	private volatile long bytesSent;
	private ProgressListener progressListener;
	/**
	 * Counts accepted pieces, not whole blocks, and only drives the progress reporting interval.
	 */
	private long blocksSent;
}
