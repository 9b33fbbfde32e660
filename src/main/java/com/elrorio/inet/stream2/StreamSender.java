/*
 * Sends an input stream to a remote address as one session, pacing packets and tracking what the
 * receiver acknowledges. start registers the sender, waits in pump until finished is set or the
 * idle deadline passes, configures the timer, starts a StreamReader and then runs writeLoop, which
 * keeps a bounded queue of chunks and sends one packet per pending chunk per pass. Incoming
 * messages arrive through handleData on another thread and are dispatched to the handle methods,
 * which update the volatile ack count, timing values and the finished, stopped and failure flags
 * that the sending loops poll. After the data is out, finish keeps sending an end message until
 * the receiver stops the session or reports failure.
 */
package com.elrorio.inet.stream2;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Timeout;
import com.elrorio.inet.transfer.stream.control.message.model.AckHandler;
import com.elrorio.inet.transfer.stream.control.message.model.TripleIntMessage;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;
import com.elrorio.inet.transfer.stream.control.message.model.EndHandler;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageD;
import com.elrorio.inet.transfer.stream.control.message.model.FailureHandler;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageC;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessage;
import com.elrorio.inet.transfer.stream.control.message.model.StopHandler;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageA;
import com.elrorio.inet.transfer.stream.control.message.model.TimeHandler;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.UpdateHandler;
import com.elrorio.inet.transfer.stream.control.message.model.IntArrayMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamSender implements StreamHandler, AckHandler, UpdateHandler, TimeHandler, EndHandler, FailureHandler, StopHandler {

    private static final Timeout connectTimeout;
    private static final Timeout pollTimeout;
    
    /**
     * Number of first-time packets between progress reports.
     */
    private static final int CHECK_INTERVAL = 100;

    private final int sessionId;
    private final InputStream input;

    /**
     * Replaced by the source of each accepted incoming message, so replies follow a new port on
     * the same host.
     */
    private volatile InetSocketAddress remoteAddress;

    private final MessageSink sender;
    private final SessionRegistry registry;

    private final int readTimeout;
    private final int writeTimeout;
    private final Timeout idleTimeout;

    private final TransferTimer timer;
    private final ChunkQueue pending;
    private final Logger logger;

    private volatile boolean finished;
    private volatile boolean stopped;

    private volatile IOException failure;

    private volatile long lastTime;
    /**
     * Per-packet timing value from the timer, refreshed on each time message and passed to
     * DataChunk.nextPacket.
     */
    private volatile long deadline;
    /**
     * Idle deadline; null means no timeout is armed, and any accepted incoming message sets it
     * back to null.
     */
    private volatile Long nextDeadline;
    private volatile long bytesAcked;

    private ProgressListener callback;

    /**
     * Written only from the thread running start.
     */
    private long chunksSent;
    private long bytesSent;
    private StreamReader reader;

    private DataChunk current;
    private long pauseUntil;

    private boolean done;

    public StreamSender(int sessionId, InputStream input, InetSocketAddress remoteAddress, MessageSink sender, SessionRegistry registry, int queueSize, int readTimeout, int writeTimeout, Timeout idleTimeout, TransferTimer timer, boolean finished) {

        this.sessionId = sessionId;

        Checks.notNull(input);
        this.input = input;

        Checks.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;

        Checks.notNull(sender);
        this.sender = sender;

        Checks.notNull(registry);
        this.registry = registry;

        Checks.checkMin(readTimeout, 0L, strings[6]);
        this.readTimeout = readTimeout;

        Checks.checkMin(writeTimeout, 0L, strings[5]);
        this.writeTimeout = writeTimeout;

        Checks.notNull(idleTimeout);
        this.idleTimeout = idleTimeout;

        Checks.notNull(timer);
        this.timer = timer;

        this.pending = new ChunkQueue(queueSize);
        
        this.finished = !finished;
        this.logger = Logger.getLogger(strings[4]);
    }

    public int getId() {
        return sessionId;
    }

    public void start(ProgressListener callback) throws IOException {

        Checks.notNull(callback);
        this.callback = callback;

        // Registers before anything is sent so replies from the receiver can reach this sender.
        registry.add(sessionId, this);

        try {

            pump();
            initTimers();
            checkIdle();
            startReader();

            writeLoop();
            throwFailure();

            finish();
            throwFailure();

        } catch (Throwable e) {

            // Any error, including the idle timeout, is logged, reported to the receiver with a
            // failure message and rethrown as an IOException.
            logWarning(e);

            sendPacket(new IntMessageC(sessionId));

            throw IoUtils.toIOException(e);

        } finally {

            // Runs on every exit: the stream is closed, the session leaves the registry and the
            // reader thread is asked to stop.
            IoUtils.closeQuietly(input);
            registry.remove(sessionId);

            stopReader();
        }
    }

    public void stop() {
        stopped = true;
    }

    public long getBytesAcked() {
        return bytesAcked;
    }

    public void handleData(Message2 message) {

        // Compares hosts only, not ports, so messages from another host are dropped.
        if (!isSameAddress(message)) {
            return;
        }

        this.remoteAddress = message.source;

        clearTimeout();

        dispatch(message);
    }

    public void handleAck(TripleIntMessage message) {

        // Removing the chunk means a repeated ack finds null and its bytes are not counted twice.
        DataChunk chunk = pending.remove(message.secondValue);
        if (chunk == null) {
            return;
        }

        bytesAcked += chunk.getSize();

        reportProgress();
    }

    public void handleUpdate(IntArrayMessage message) {

        DataChunk chunk = pending.get(message.secondValue);
        if (chunk == null) {
            return;
        }

        chunk.update(message.thirdValue, message.values);
    }

    public void handleTime(IntLongMessageB message) {

        // The timer is fed the time elapsed since the timestamp the message carries, and deadline
        // is refreshed from it.
        lastTime = Clock.elapsedSince(message.longValue);

        timer.update(lastTime);
        deadline = timer.getDelay();
    }

    public void handleEnd(IntMessageD message) {
        finished = true;
    }

    public void handleFailure(IntMessageC message) {
        failure = new IOException(strings[3]);
    }

    public void handleStop(IntMessageA message) {
        stop();
    }

    private boolean isSameAddress(Message2 message) {
        return remoteAddress.getAddress().equals(message.source.getAddress());
    }

    private void dispatch(Message2 message) {

        try {

            // Double dispatch: the message calls back the handle method for its type.
            message.accept(this);

        } catch (Exception e) {

            // Handler errors are logged and swallowed so one bad message does not break the
            // receiving thread.
            logDispatchFailure(message);
        }
    }

    private void pump() throws IOException {
        
        // Arms the idle deadline; if no message clears it before it passes, checkTimeout throws.
        scheduleTimeout();
        
        // Waits in steps of connectTimeout (5000 microseconds) until finished is set or the sender
        // is stopped.
        while (!stopped) {

            if (finished) {
                break;
            }
            checkTimeout();
        }
    }

    private void initTimers() {

        timer.configure(readTimeout);
        deadline = timer.getDelay();

        // Starting delay between end messages in finish, until a time message replaces it.
        lastTime = pollTimeout.toMillis();
    }

    private void startReader() {

        int chunkSize = PacketLayout.payloadSize(readTimeout);

        reader = new StreamReader(sessionId, input, writeTimeout, chunkSize);
        reader.start();
    }

    private void stopReader() {

        if (reader == null) {
            return;
        }

        reader.stop();
    }

    private void writeLoop() throws IOException {

        clearTimeout();

        // Ends early on stop or failure; the existing comment marks the normal exit once the
        // reader is done and no chunk is pending.
        while (!isFinished()) {

            // All chunks have been sent.
            if (hasPendingChunks()) {
                break;
            }

            // Each pass may add one chunk, then sends at most one packet for every pending chunk
            // before the ping and timeout checks.
            fetchChunk();
            flushPending();

            checkIdle();
            tick();

            Thread.yield();
        }
    }

    private void finish() throws IOException {

        // Exits only on stop (sent by the receiver) or a failure; tick can still throw if the idle
        // deadline passes.
        while (!isFinished()) {

            sendPacket(new IntMessageB(sessionId));

            // Waits lastTime milliseconds between end messages.
            Clock.sleep(lastTime);

            tick();
        }
    }

    private boolean isFinished() {

        boolean result = stopped;
        result = result || (failure != null);
        return result;
    }

    private boolean hasPendingChunks() {

        if (!done) {
            return false;
        }

        // Only true after the reader has returned its final null chunk.
        return pending.isEmpty();
    }

    private void checkTimeout() throws IOException {

        Clock.sleep(connectTimeout.toMillis());

        Long nextDeadline = this.nextDeadline;
        if (nextDeadline == null) {
            return;
        }

        if (Clock.isPast(nextDeadline)) {
            throwTimeout();
        }
    }

    private void fetchChunk() throws IOException {

        // At most one chunk is in first transmission at a time: a new one is read only after the
        // current one is fully sent and the queue has room.
        if (!canReadChunk()) {
            return;
        }

        current = reader.nextChunk();
        if (current != null) {

            pending.add(current);
            return;
        }

        done = true;
    }

    private void flushPending() throws IOException {

        for (DataChunk chunk : pending) {

            sendChunk(chunk);
        }
    }

    private void checkIdle() {

        if (!Clock.isPast(pauseUntil)) {
            return;
        }

        // Sends the current clock time, then sets when the next one may go out from the timer's
        // ping interval.
        sendPacket(new IntLongMessage(sessionId, Clock.now()));

        updateAck();
    }

    private void tick() throws IOException {

        Long nextDeadline = this.nextDeadline;
        if (nextDeadline == null) {
            if (pending.isAwaitingAck()) {
                scheduleTimeout();
            } else {
                return;
            }
        }

        if (nextDeadline == null) {
            return;
        }

        if (Clock.isPast(nextDeadline)) {
            throwTimeout();
        }
    }

    private boolean canReadChunk() {

        if (done) {
            return false;
        }

        if (!pending.hasCapacity()) {
            return false;
        }

        DataChunk chunk = current;
        if (chunk == null) {
            return true;
        }

        boolean ended = chunk.isFullySent();
        if (ended) {
            return true;
        }

        return false;
    }

    private void sendChunk(DataChunk chunk) {

        // Captured before nextPacket, so onChunkSent can tell first transmissions from packets of
        // a chunk that was already fully sent.
        boolean ended = chunk.isFullySent();

        Message2 packet = chunk.nextPacket(deadline, lastTime);
        // A null packet means the chunk has nothing to send on this pass.
        if (packet == null) {
            return;
        }

        sendPacket(packet);

        onChunkSent(chunk, packet, ended);
    }

    private void onChunkSent(DataChunk chunk, Message2 message, boolean ended) {
        
        // Packets of a chunk already fully sent are not counted again.
        if (ended) {
            return;
        }

        chunksSent++;
        // The cast requires nextPacket to return data messages for chunks not yet fully sent.
        bytesSent += ((QuadIntBytesMessage) message).data.length;

        // Progress is reported every CHECK_INTERVAL packets or once the chunk is fully sent.
        if ((chunksSent % CHECK_INTERVAL) != 0) {
            if (!(chunk.isFullySent())) {
                return;
            }
        }
        
        reportProgress();
    }

    private void reportProgress() {

        // Averages sent and acknowledged bytes: 4000 sent and 2000 acked reports 3000.
        long progress = bytesSent + bytesAcked;
        progress = progress / 2L;

        callback.onProgress(this, progress);
    }

    private void sendPacket(Message2 message) {

        try {

            // Set on each send so a changed remote address takes effect immediately.
            message.destination = remoteAddress;
            sender.send(message);

        } catch (Exception e) {

            // Send errors are only logged at FINER; the loops keep running and the idle timeout
            // can still end the session.
            logError(e);
        }
    }

    private void updateAck() {
        pauseUntil = Clock.deadlineAfter(timer.getPingInterval());
    }

    private void scheduleTimeout() {
        nextDeadline = Clock.deadlineAfter(idleTimeout.toMillis());
    }

    private void clearTimeout() {
        nextDeadline = null;
    }

    private void throwTimeout() throws IOException {
        // InterruptedIOException is an IOException, so start handles it like any other failure.
        throw new InterruptedIOException(strings[0]);
    }

    private void throwFailure() throws IOException {

        IOException error = failure;
        if (error == null) {
            return;
        }

        // failure is set only by handleFailure when the receiver reports that the transfer failed.
        throw error;
    }

    private void logDispatchFailure(Message2 message) {

        Logger log = logger;
        Level level = Level.FINER;
        if (!log.isLoggable(level)) {
            return;
        }

        log = logger;
        level = Level.FINER;
        log.log(level, strings[1] + message);
    }

    private void logError(Throwable error) {

        Logger log = logger;
        Level level = Level.FINER;
        if (!log.isLoggable(level)) {
            return;
        }

        log = logger;
        level = Level.FINER;
        log.log(level, strings[2], error);
    }

    private void logWarning(Throwable error) {

        Logger log = logger;
        Level level = Level.WARNING;
        if (!log.isLoggable(level)) {
            return;
        }

        log = logger;
        level = Level.WARNING;
        log.log(level, strings[7], error);
    }

    static {
        strings = new String[] {"Timed out waiting for the receiver to acknowledge the data", "Could not handle the message ",
                "Could not send a message", "The receiver reported that the transfer failed",
                "com.elrorio.inet.stream2.StreamSender", "The write timeout must not be negative",
                "The read timeout must not be negative", "The stream transfer failed"};
        // pump sleeps connectTimeout between checks; pollTimeout seeds lastTime before any time
        // message arrives.
        connectTimeout = Timeout.micros(5000L);
        pollTimeout = Timeout.micros(1000L);
    }

    private static final String[] strings;

}
