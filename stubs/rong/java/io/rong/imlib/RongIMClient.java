// Stand-in for the RongCloud IM client SDK, which no registry serves (see README).
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Message;

/**
 * Stand-in for the RongCloud IM client SDK, which no registry serves. It keeps the registered
 * listeners and reports to them in the calling thread.
 * <p>
 * App side: {@link #init}, {@link #setOnReceiveMessageListener}, {@link #setConnectionStatusListener},
 * {@link #connect} (reports CONNECTED, or TOKEN_INCORRECT before init or with an empty token).
 * <p>
 * Service side (tests and tries play the IM server): {@link #deliver} hands a message to the
 * receive listener and returns its answer, e.g. {@code deliver(new Message(ConversationType.SYSTEM,
 * new TextMessage("text", "{\"message_type\":2}")), 0)}; {@link #kickOff} reports KICKED_OFFLINE_BY_OTHER_CLIENT.
 * Under Robolectric call them on the main thread.
 */
public final class RongIMClient {

    private static String appKey;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;

    private RongIMClient() {
    }

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void connect(String imToken) {
        report(appKey == null || TextUtils.isEmpty(imToken)
                ? ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT
                : ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /** Service side: hands a message to the receive listener; false when none is registered. */
    public static boolean deliver(Message message, int left) {
        return receiveListener != null && receiveListener.onReceived(message, left);
    }

    /** Service side: another client logged in with the same user. */
    public static void kickOff() {
        report(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    private static void report(ConnectionStatusListener.ConnectionStatus status) {
        if (statusListener != null)
            statusListener.onChanged(status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }
    }
}
