/*
 * Base for toolbar activities that consume socket messages. On create it binds to WebSocketService
 * and registers a receiver for the local "WEBSOCKET_ACTION" broadcast, and it undoes both on
 * destroy. Each broadcast that carries a non-empty "message" extra is passed to the subclass's
 * onMessageReceived.
 */
package cn.alvarel.alvarel2cv3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.alvarel.alvarel2cv3.service.WebSocketService;

public abstract class BaseContactActivity extends BaseToolbarActivity {

    protected WebSocketService webSocketService;
    /**
     * Read from the service's static field when the activity object is constructed, so this
     * reference does not see a client assigned later.
     */
    protected WebSocketService.SocketClient socketClient = WebSocketService.socketClient;

    /**
     * Broadcasts with another action, with no extras, or with a null or empty message are dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    String message = bundle.getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        onMessageReceived(message);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if needed; webSocketService stays null until
        // onServiceConnected runs asynchronously.
        bindService(new Intent(this, WebSocketService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter("WEBSOCKET_ACTION");
        // From Android 14 on, an app targeting 34 must say whether other apps may reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The registerReceiver overload that takes export flags exists only from API 33, so
            // older devices use the two-argument form.
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate; unbinding or unregistering a second time
        // would throw IllegalArgumentException.
        unbindService(serviceConnection);
        unregisterReceiver(receiver);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only for a service running in the same process whose binder is a
            // LocalBinder.
            webSocketService = ((WebSocketService.LocalBinder) service).getService();
        }
    };

    /**
     * Runs on the main thread, where the receiver is dispatched, and always receives a non-empty
     * message.
     */
    protected abstract void onMessageReceived(String message);

}
