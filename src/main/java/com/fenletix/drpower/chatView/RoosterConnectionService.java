/*
 * A started service that owns a RoosterConnection and runs its connect and disconnect on a
 * dedicated HandlerThread, in the order they are posted. The connection state is a static field,
 * so getState can be read without binding. The state also guards onStartCommand, so while it reads
 * DISCONNECTED a start queues one connect, and further starts queue none. Within this class the
 * state only moves from DISCONNECTED to CONNECTING; the field is package-visible so other code in
 * the package can update it.
 */
package com.fenletix.drpower.chatView;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public class RoosterConnectionService extends Service {

    static RoosterConnection.ConnectionState sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED;
    private HandlerThread mThread;
    private Handler mTHandler;
    private RoosterConnection mConnection;

    public static RoosterConnection.ConnectionState getState() {
        return sConnectionState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start and
        // stop.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread("RoosterConnection");
        mThread.start();
        mTHandler = new Handler(mThread.getLooper());
        mConnection = new RoosterConnection(this, mTHandler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sConnectionState == RoosterConnection.ConnectionState.DISCONNECTED) {
            // The state is set before the connect is posted, so a second start arriving before
            // connect runs does not queue another one.
            sConnectionState = RoosterConnection.ConnectionState.CONNECTING;
            mTHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnection.connect();
                }
            });
        }
        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // not read here, so a restart with a null intent is handled the same way.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnection.disconnect();
            }
        });
        // quitSafely still runs messages already queued, so the disconnect posted above runs
        // before the thread stops.
        mThread.quitSafely();
    }
}
