/*
 * Connects on a daemon reader thread, which sends the room-entry object and then posts each
 * received line until the stream ends or fails, closing the client afterwards. Outgoing messages
 * go through a single-thread executor, so they are written in call order off the caller's thread.
 * The volatile socket and the closed flag are shared by the caller, reader and writer threads.
 * After close, the executor is shut down and further sends are dropped.
 */
package com.zaltatro.fanxing.core.common.socket;

import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.socket.entity.SocketMessageEvent;
import com.zaltatro.fanxing.core.common.socket.entity.SocketParams;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * The live room's chat socket: a plain TCP connection carrying one JSON object per line. It enters
 * the room (cmd 201 with the SocketParams), posts every message it then receives as a
 * SocketMessageEvent from its own thread, and sends the viewer's messages off the main thread.
 */
public final class ChatSocketClient {

    /**
     * A single thread keeps sent messages in the order send was called.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    private final String host;

    private final int port;

    private final SocketParams params;

    /**
     * Set on the reader thread and read by the writer thread and by close, hence volatile.
     */
    private volatile Socket socket;

    private volatile boolean closed = false;

    public ChatSocketClient(String host, int port, SocketParams params) {
        this.host = host;
        this.port = port;
        this.params = params;
    }

    public void connect() {
        Thread reader = new Thread("ChatSocket") {
            @Override
            public void run() {
                read();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        // The blocking connect runs here, on the reader thread, never on the caller's thread.
        Socket s = CommonUtils.connectSocket(host, port);
        if (s == null || params == null) {
            AppLogger.error("chat socket not connected");
            return;
        }
        socket = s;
        try {
            // If close ran while connecting, it saw no socket; returning here lets the finally
            // block close the one just opened.
            if (closed) {
                return;
            }
            JSONObject enter = new JSONObject();
            enter.put("cmd", 201);
            enter.put("roomid", params.roomId);
            enter.put("starid", params.starUserId);
            enter.put("token", params.accessToken);
            enter.put("pid", params.pid);
            enter.put("deviceid", params.deviceId);
            enter.put("flag", params.flag);
            enter.put("enter", params.enter);
            enter.put("ext", params.ext);
            // The entry is written synchronously on the reader thread before the first read.
            write(enter.toString());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            // readLine returns null when the server ends the stream. A close from another thread
            // makes it throw instead, which ends the loop through the outer catch.
            while ((line = in.readLine()) != null) {
                try {
                    // A line that is not JSON is caught here, so one bad message does not end the
                    // connection. A JSON line without "cmd" is posted with cmd 0 by optInt.
                    EventBus.getDefault().post(new SocketMessageEvent(new JSONObject(line).optInt("cmd"), line));
                } catch (Exception e) {
                    AppLogger.error("chat socket message dropped: " + e);
                }
            }
        } catch (Exception e) {
            AppLogger.debug("chat socket closed: " + e);
        } finally {
            // Runs on every exit, so closed becomes true and later sends are dropped.
            close();
        }
    }

    /** Sends one message; dropped while not connected. */
    public void send(final String json) {
        // Checked so nothing is submitted to an executor that close has already shut down.
        if (!closed) {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    write(json);
                }
            });
        }
    }

    /**
     * Synchronized so the entry written by the reader thread and the executor's writes never
     * interleave their bytes.
     */
    private synchronized void write(String json) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            // The newline ends each message, so json must be single-line text, as
            // JSONObject.toString produces.
            out.write((json + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            AppLogger.error("chat socket write failed: " + e);
        }
    }

    public void close() {
        // closed is set first to stop new sends. Closing the socket also unblocks the reader
        // thread's readLine.
        closed = true;
        writer.shutdown();
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }
}
