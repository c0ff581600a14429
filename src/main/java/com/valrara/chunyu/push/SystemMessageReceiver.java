/*
 * Handles messages from the Rong IM client while a session token is present. A SYSTEM conversation
 * text with non-empty content is inserted as a new message_notify row and announced by sound and
 * vibration. Every message that passes the null and token checks is followed by a local broadcast
 * carrying its message_type. getInstance lazily creates a shared instance, and setListener stores
 * a callback in a static field.
 */
package com.valrara.chunyu.push;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.data.UserSession;

import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * <p/>
 * Note: 系统消息接收
 */
public final class SystemMessageReceiver implements OnReceiveMessageListener {

	private static SystemMessageReceiver instance;
	private static SystemMessageCallback listener;

	public static SystemMessageReceiver getInstance() {

		if (instance == null) {
			instance = new SystemMessageReceiver();
		}
		return instance;
	}

	public static void setListener(SystemMessageCallback l) {

		listener = l;
	}

	/**
	 * 收到消息的处理。
	 * 
	 * @param message
	 *            收到的消息实体。
	 * @param left
	 *            剩余未拉取消息数目。
	 * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
	 */
	@Override
	public boolean onReceived(Message message, int left) {

		if (message == null) {
			return false;
		}

		// Without a token, nothing is stored or broadcast and the SDK's default handling applies.
		if (TextUtils.isEmpty(UserSession.getToken())) {
			return false;
		}

		String id = String.valueOf(System.currentTimeMillis());
		MessageContent contentMessage = message.getContent();
		ConversationType conversationType = message.getConversationType();

		// This stays 0 when the message is not a SYSTEM text or the extra is not valid JSON. The
		// intent below still carries 0 in that case.
		int messageType = 0;

		/* 文本消息 */
		TextMessage textMessage = contentMessage instanceof TextMessage ? (TextMessage) contentMessage : null;
		String content = textMessage == null ? null : textMessage.getContent();
		if (conversationType == ConversationType.SYSTEM && textMessage != null) {
			String extra = textMessage.getExtra();
			try {
				// A text without an extra is stored like one whose extra has no message_type.
				JSONObject data = extra == null ? new JSONObject() : new JSONObject(extra);
				// optInt returns 0 when message_type is missing or is not a number.
				messageType = data.optInt("message_type");
				if (!TextUtils.isEmpty(content)) {
					// The row gets empty text_content, null data and type_id 0; the message text
					// goes into content.
					saveSystemMessage("", messageType, message, content, null, 0);
				}
			} catch (JSONException e) {
				// Invalid JSON skips storing, but the broadcast below still goes out with type 0.
				e.printStackTrace();
			}

		}

		/* 发送收到新系统消息的本地广播 */
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ChunyuApp.instance);
		// Sent for every message reaching this point, SYSTEM or not, so receivers cannot assume a
		// row was stored.
		Intent intent = new Intent("intent.action.receive.new.system.message");
		intent.putExtra("system_type", messageType);
		broadcastManager.sendBroadcast(intent);

		return true;
	}

	private static void saveSystemMessage(String textContent, int type, Message message, String content,
			String data, int typeId) {

		ContentValues values = new ContentValues();
		values.put(ChunyuContract.MessageNotify.TEXT_CONTENT, textContent);
		values.put(ChunyuContract.MessageNotify.SYSTEM_TYPE, type);
		// update_time is the sender-side timestamp from the SDK, not the local receive time.
		values.put(ChunyuContract.MessageNotify.UPDATE_TIME, message.getSentTime());
		values.put(ChunyuContract.MessageNotify.IS_NEW, 1);
		values.put(ChunyuContract.MessageNotify.CONTENT, content);
		values.put(ChunyuContract.MessageNotify.DATA, data);
		values.put(ChunyuContract.MessageNotify.MESSAGE_ID, message.getMessageId());
		values.put(ChunyuContract.MessageNotify.TYPE_ID, typeId);
		values.put(ChunyuContract.MessageNotify.USERID, UserSession.getUserId());
		ChunyuApp.instance.getContentResolver().insert(ChunyuContract.MessageNotify.CONTENT_URI, values);

		// Runs only after the insert, so the sound and vibration always follow a stored row.
		playNotification();

	}

	private static void playNotification() {

		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			MediaPlayer mp = new MediaPlayer();
			mp.reset();
			// Releasing on completion frees the player; if setDataSource or prepare throws, it is
			// never started or released here, and vibration still follows.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.setDataSource(ChunyuApp.instance, notification);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Vibrator vibrator = (Vibrator) ChunyuApp.instance.getSystemService(Service.VIBRATOR_SERVICE);
		// Standard Android pattern: wait 100 ms, vibrate 150, pause 150, vibrate 150; -1 plays it
		// once without repeating.
		vibrator.vibrate(new long[] { 100, 150, 150, 150 }, -1);
	}

	public interface SystemMessageCallback {

	}

}
