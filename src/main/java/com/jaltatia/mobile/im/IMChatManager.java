/*
 * Runs one process-wide XMPP client on Smack. A lazily built singleton owns a single TCP
 * connection. It also registers Android receivers for connectivity changes, screen unlock and a
 * repeating alarm, and uses them to log back in with the last saved credentials. Register, login,
 * logout, user search, offline-message deletion and file download run as tasks on an internal
 * thread pool and report through IMChatCallback. Incoming packets arrive in processPacket, where
 * messages are acknowledged, saved to history, checked against a duplicate table and rebroadcast
 * as Intents whose actions share one random prefix. init must supply a Context before receivers,
 * alarms and broadcasts can work.
 */
package com.jaltatia.mobile.im;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.jaltatia.beans.DownFileBean;
import com.jaltatia.client.DownFileClient;
import com.jaltatia.mobile.im.db.DBUtil;
import com.jaltatia.mobile.im.db.DuplicateHelper;
import com.jaltatia.mobile.im.db.HistoryHelper;
import com.jaltatia.mobile.im.util.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInfo;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.search.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.xdata.Form;

/**
 * The manager is both the connection listener and the packet listener of whichever connection
 * createNewConnection built last. The callbacks below therefore act on mConnection and ignore the
 * connection argument they are given.
 */
public final class IMChatManager implements ConnectionListener,
        PacketListener {
    /**
     * These are the extra keys on the broadcast Intents. Receivers in the app read values back
     * under these same strings.
     */
    public static final String FROM = "from";
    public static final String TYPE = "type";
    /**
     * ERROR carries an IMChatCallback error code, while NOTICE carries a progress code such as
     * RECONNECTION_IN.
     */
    public static final String ERROR = "error";
    public static final String NOTICE = "notice";
    public static final String BODY = "body";
    public static final String AVAILABLE = "available";
    public static final String AWAY = "away";
    public static final String MESSAGE_ID = "message_id";
    /**
     * This key carries the packet id of a message that came back from the server with an error
     * element.
     */
    public static final String FAILED_MESSAGE_ID = "sent_failed_id";
    private static final String TAG = IMChatManager.class.getSimpleName();
    private static Random random = new Random();
    /**
     * The prefix is the simple class name plus a random long, so action strings differ on every
     * process start. init swaps the class-name part for the package name. The get*Action methods
     * read the current value on each call, so anything that registers for them must do so after
     * init.
     */
    private static String PREFIX_NOTIFICATION_ACTION = IMChatManager.class
            .getSimpleName() + "_" + random.nextLong();
    /**
     * The server endpoint comes from system properties, with built-in fallbacks. The static
     * setters overwrite these values, but they are read only when createNewConnection builds a
     * configuration, so a change applies from the next connection on.
     */
    private static String SERVICE_NAME = System.getProperty("mbservice.im.service", "im.example");
    private static String SERVER_IP = System.getProperty("mbservice.im.host", "203.0.113.10");
    private static int SERVER_PORT = Integer.getInteger("mbservice.im.port", 10222);
    /**
     * This is the application context set by init, and it stays null until then. The receiver and
     * alarm setup skip work while it is null, but the broadcast paths dereference it directly.
     */
    private static Context mContext;
    private static IMChatManager instance;
    /**
     * When a message older than two months exists and the history table holds more rows than this,
     * deleteOld prunes the old rows.
     */
    private static final int MAX_COUNT = 100000;
    /**
     * register and login replace this connection each time they run, and forceReleaseResource sets
     * it to null.
     */
    private XMPPConnection mConnection;
    /**
     * Each semaphore has one permit and serves as a lock. login and logout both take mLogSemaphore
     * and then mLogoutSemaphore in that same order, so the two never overlap. register uses its
     * own lock.
     */
    private Semaphore mRegSemaphore = new Semaphore(1);
    private Semaphore mLogSemaphore = new Semaphore(1);
    private Semaphore mLogoutSemaphore = new Semaphore(1);
    private IMChatOptions mOptions = new IMChatOptions();
    private PingFailedListener mPingFailedListener = new PingFailedListener() {

        @Override
        public void pingFailed() {

        }
    };
    /**
     * This is the PingManager of the current connection, rebuilt in createNewConnection.
     * LoginReceiver and PingReceiver use it to probe the server.
     */
    private PingManager mPingManager;
    private ConnectivityReceiver mConnReceiver;
    private LoginReceiver mLoginReceiver;
    private PingReceiver mPingReceiver;
    /**
     * This duplicate-table helper is opened lazily inside processPacket while holding the mContext
     * lock, and destroy closes it.
     */
    private DuplicateHelper mDBHelper;
    /**
     * The flag is set on the caller's thread before the task is queued, so a second call returns
     * at once. The task clears it on every exit path once it has started.
     */
    private boolean isRegistering;
    private boolean isLogging;
    /**
     * These are the credentials of the last successful login. The private login() uses them for
     * automatic re-login, and they are also written to SharedPreferences.
     */
    private String mUsername;
    private String mPassword;
    /**
     * This static list holds every conversation made by getConversation or getConversation2, so
     * reconnectionSuccessful can notify each of them.
     */
    static List<IMConversation> mConversationList = Collections
            .synchronizedList(new ArrayList<IMConversation>());
    /**
     * This list holds received messages that carry a urn:xmpp:delay extension until
     * fetchOfflineMessage rebroadcasts them. Because it is copy-on-write, iterating it while
     * processPacket adds entries does not throw.
     */
    private List<Message> mOfflineMessageList = new CopyOnWriteArrayList<Message>();
    /**
     * The map is keyed by packet id and filled whenever a message is broadcast. getMessage removes
     * the entry, so each id can be fetched once.
     */
    private Map<String, IMMessage> mReceiveMessageList = Collections
            .synchronizedMap(new HashMap<String, IMMessage>());
    /**
     * There are ten core threads and the LinkedBlockingQueue is unbounded, so extra tasks wait in
     * the queue instead of starting more threads. DiscardPolicy comes into play only after
     * shutdown, as after forceReleaseResource. A task submitted then is dropped and its callback
     * never runs.
     */
    private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(10, 1000,
            0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                // This counter numbers the threads in creation order, giving names such as
                // IM-Thread-0 and IM-Thread-1.
                private long count;

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "IM-Thread-" + count++);
                }
            }, new ThreadPoolExecutor.DiscardPolicy());
    /**
     * When this is true, connectionClosedOnError logs in again after a conflict stream error. It
     * is static, so it applies to any instance.
     */
    private static boolean mReloginKicked;
    /**
     * This is computed once when the class loads, from the prefix before init rewrites it. The
     * ping action therefore keeps the class-name form, while the other actions use the
     * package-name form.
     */
    private static final String PING_ACTION = PREFIX_NOTIFICATION_ACTION
            + "_ping";
    /**
     * This is kept so forceReleaseResource can cancel the same alarm that setPingManager
     * scheduled.
     */
    private PendingIntent mPingPendingIntent;

    /**
     * If init has not yet run, registerReceivers and setPingManager do nothing, and init calls
     * them again. createNewConnection leaves an unconnected connection, so mConnection is non-null
     * from the start.
     */
    private IMChatManager() {
        registerReceivers();
        setPingManager();
        createNewConnection();
    }

    /**
     * forceReleaseResource resets instance to null, so the next call here builds a fresh manager
     * with new receivers, semaphores and thread pool.
     */
    public static synchronized IMChatManager getInstance() {
        if (instance == null) {
            instance = new IMChatManager();
        }
        return instance;
    }

    /**
     * Each receiver is created and registered only while its field is null. That makes the call
     * from the constructor and the call from init idempotent.
     */
    private void registerReceivers() {
        if (mContext != null && mConnReceiver == null) {
            mConnReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mConnReceiver, filter);
        }
        if (mContext != null && mLoginReceiver == null) {
            mLoginReceiver = new LoginReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(mLoginReceiver, filter);
        }
        if (mContext != null && mPingReceiver == null) {
            mPingReceiver = new PingReceiver();
            IntentFilter filter = new IntentFilter(PING_ACTION);
            mContext.registerReceiver(mPingReceiver, filter);
        }
    }

    /**
     * Exceptions are swallowed because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered. The fields are left non-null afterwards.
     */
    private void unregisterReceivers() {
        if (mContext != null) {
            if (mConnReceiver != null) {
                try {
                    mContext.unregisterReceiver(mConnReceiver);
                } catch (Exception e) {
                }
            }
            if (mLoginReceiver != null) {
                try {
                    mContext.unregisterReceiver(mLoginReceiver);
                } catch (Exception e) {
                }
            }
            if (mPingReceiver != null) {
                try {
                    mContext.unregisterReceiver(mPingReceiver);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * This schedules an inexact repeating RTC_WAKEUP broadcast of PING_ACTION about every fifteen
     * minutes. The first trigger is an RTC time of fifteen minutes past the epoch, which has
     * already passed, so the alarm first fires soon after it is set. FLAG_UPDATE_CURRENT returns
     * the matching PendingIntent, so a second call replaces the alarm rather than adding another.
     */
    private void setPingManager() {
        if (mContext != null) {
            Intent intent = new Intent(PING_ACTION);
            mPingPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) mContext
                    .getSystemService(Context.ALARM_SERVICE);
            long time = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    time,
                    time, mPingPendingIntent);
        }
    }

    /**
     * Smack's own reconnection is turned off here, so recovery happens only through the receivers
     * and the private login(). SecurityMode.enabled uses TLS when the server offers it.
     */
    private void createNewConnection() {
        ConnectionConfiguration config = new ConnectionConfiguration(
                SERVER_IP, SERVER_PORT, SERVICE_NAME);
        config.setSendPresence(true);
        config.setReconnectionAllowed(false);
        config.setDebuggerEnabled(true);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        config.setCompressionEnabled(true);

        mConnection = new XMPPTCPConnection(config);
        mConnection.addConnectionListener(this);
        OrFilter filter = new OrFilter();
        // PacketTypeFilter(Packet.class) matches every packet, so the OR filter passes all
        // traffic. processPacket then sorts packets by instanceof.
        filter.addFilter(new PacketTypeFilter(Packet.class));
        filter.addFilter(new PacketTypeFilter(Presence.class));
        filter.addFilter(new PacketTypeFilter(ReceiptIQ.class));
        mConnection.addPacketListener(this, filter);
        // A PingManager is bound to each connection, so a new one is taken and given the listener
        // every time a connection is built.
        mPingManager = PingManager.getInstanceFor(mConnection);
        mPingManager.registerPingFailedListener(mPingFailedListener);
    }

    /**
     * Keeping the application context means the static field does not hold on to an Activity.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        PREFIX_NOTIFICATION_ACTION = PREFIX_NOTIFICATION_ACTION.replace(
                getClass().getSimpleName(), mContext.getPackageName());
        registerReceivers();
        setPingManager();
        try {
            // Class.forName loads and initializes ReconnectionManager, running its static
            // initializer. A missing class becomes a RuntimeException.
            Class.forName(ReconnectionManager.class.getName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("it's buggy.");
        }
        // Each provider is added only when none is registered for that element and namespace, so
        // calling init again does not replace providers.
        if (ProviderManager.getIQProvider(ReceiptIQ.getElementName(),
                ReceiptIQ.NAMESPACE) == null) {
            ProviderManager.addIQProvider(ReceiptIQ.getElementName(),
                    ReceiptIQ.NAMESPACE, new ReceiptIQProvider());
        }
        if (ProviderManager.getExtensionProvider(DirectOOB.ELEMENT_NAME,
                DirectOOB.NAMESPACE) == null) {
            ProviderManager.addExtensionProvider(DirectOOB.ELEMENT_NAME,
                    DirectOOB.NAMESPACE, new DirectOOBProvider());
        }
        if (ProviderManager.getExtensionProvider(TimeStamp.ELEMENT_NAME,
                TimeStamp.NAMESPACE) == null) {
            ProviderManager.addExtensionProvider(TimeStamp.ELEMENT_NAME,
                    TimeStamp.NAMESPACE, new TimeStampProvider());
        }
        if (ProviderManager.getExtensionProvider(
                CustomExtension.ELEMENT_NAME,
                CustomExtension.NAMESPACE) == null) {
            ProviderManager.addExtensionProvider(
                    CustomExtension.ELEMENT_NAME,
                    CustomExtension.NAMESPACE,
                    new CustomExtensionProvider());
        }
        SmackAndroid.init(mContext);
    }

    /**
     * The task works on a fresh connection: it disconnects any connected one, builds a new one,
     * connects, and creates the account with a name attribute equal to the username. The resulting
     * connection stays connected but unauthenticated. The callback runs on a pool thread.
     */
    public void register(final String username, final String password,
            final IMChatCallback callback) {
        if (isRegistering) {
            Log.d(TAG, "register process is running already, ignored.");
            return;
        }
        isRegistering = true;
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    mRegSemaphore.acquire();
                } catch (InterruptedException e) {
                    Log.e(TAG, "RegLock is interrupted.", e);
                    isRegistering = false;
                    return;
                }
                // The unavailable presence is sent as the old connection closes. A
                // NotConnectedException here only means it was already gone.
                if (mConnection != null && mConnection.isConnected()) {
                    try {
                        mConnection.disconnect(new Presence(
                                Presence.Type.unavailable));
                    } catch (SmackException.NotConnectedException e) {
                    }
                }
                createNewConnection();
                try {
                    mConnection.connect();
                } catch (Exception e) {
                    LogUtil.log(LogUtil.Level.e, TAG, "connect failed", e);
                    if (callback != null) {
                        callback.onError(IMChatCallback.ERROR_CONNECT_FAILED, e.getMessage());
                    }
                    isRegistering = false;
                    // The semaphore must be released on this early return, or every later register
                    // task would block on acquire.
                    mRegSemaphore.release();
                    return;
                }
                AccountManager am = AccountManager.getInstance(mConnection);
                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put("name", username);
                try {
                    am.createAccount(username, password, attrs);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (XMPPException.XMPPErrorException e) {
                    // A conflict error condition means the username is already taken, and it maps
                    // to ERROR_REGISTER_ACCOUNT_EXISTS. Any other error condition reports code -1.
                    if ("conflict".equals(e.getXMPPError().getCondition())) {
                        if (callback != null) {
                            callback.onError(IMChatCallback.ERROR_REGISTER_ACCOUNT_EXISTS, e.getMessage());
                        }
                    } else if (callback != null) {
                        callback.onError(-1, e.getMessage());
                    }
                } catch (SmackException.NotConnectedException e) {
                    if (callback != null) {
                        callback.onError(IMChatCallback.ERROR_CONNECT_FAILED, e.getMessage());
                    }
                } catch (Exception e) {
                    LogUtil.log(LogUtil.Level.e, TAG, "register failed", e);
                    if (callback != null) {
                        callback.onError(-1, e.getMessage());
                    }
                }
                isRegistering = false;
                mRegSemaphore.release();
            }
        };
        mThreadPool.submit(run);
    }

    /**
     * The task takes both locks and returns early if already authenticated. Otherwise it drops any
     * connected session, builds a new connection, connects and authenticates. On success it keeps
     * and saves the credentials. Every path that ran past the lock acquisition releases both
     * semaphores and clears isLogging. The callback runs on a pool thread.
     */
    public void login(final String username, final String password,
            final IMChatCallback callback) {
        if (isLogging) {
            Log.d(TAG, "login process is running already, ignored.");
            return;
        }
        isLogging = true;
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    mLogSemaphore.acquire();
                } catch (InterruptedException e) {
                    Log.e(TAG, "logRegLock is interrupted.", e);
                    isLogging = false;
                    return;
                }
                try {
                    mLogoutSemaphore.acquire();
                } catch (InterruptedException e) {
                    Log.e(TAG, "logoutLock is interrupted.", e);
                    isLogging = false;
                    return;
                }
                if (isUserLogged()) {
                    Log.d(TAG, "user is logged already, ignored.");
                    isLogging = false;
                    mLogSemaphore.release();
                    mLogoutSemaphore.release();
                    return;
                }
                if (mConnection != null && mConnection.isConnected()) {
                    try {
                        mConnection.disconnect();
                    } catch (SmackException.NotConnectedException e) {
                    }
                }
                try {
                    createNewConnection();
                    mConnection.connect();
                    // The third argument is the resource, so the full JID ends with a slash and
                    // the service name.
                    mConnection.login(username, password, SERVICE_NAME);
                    // The credentials are replaced only after authentication succeeds, so a failed
                    // attempt leaves the previous ones for automatic re-login.
                    mUsername = username;
                    mPassword = password;
                    storeNameAndPwd();
                } catch (SmackException e) {
                    // AlreadyLoggedInException and NotConnectedException are SmackException
                    // subtypes, so they are matched here by instanceof. Every other SmackException
                    // maps to ERROR_LOGIN_FAILED.
                    if (e instanceof SmackException.AlreadyLoggedInException) {
                        LogUtil.log(LogUtil.Level.e, TAG, "already login", e);
                        if (callback != null) {
                            callback.onError(IMChatCallback.ERROR_ALREADY_LOGIN, e.getMessage());
                        }
                    } else if (e instanceof SmackException.NotConnectedException) {
                        if (callback != null) {
                            callback.onError(IMChatCallback.ERROR_CONNECT_FAILED, e.getMessage());
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(IMChatCallback.ERROR_LOGIN_FAILED, e.getMessage());
                        }
                    }
                    isLogging = false;
                    mLogSemaphore.release();
                    mLogoutSemaphore.release();
                    return;
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(IMChatCallback.ERROR_LOGIN_FAILED, e.getMessage());
                    }
                    isLogging = false;
                    mLogSemaphore.release();
                    mLogoutSemaphore.release();
                    return;
                }
                doneAndClearReconnectionManager();
                if (callback != null) {
                    callback.onSuccess();
                }
                isLogging = false;
                mLogSemaphore.release();
                mLogoutSemaphore.release();
            }
        };
        mThreadPool.submit(run);
    }

    /**
     * logout has no in-progress flag and relies only on the two locks it shares with login. An
     * unavailable presence is sent only when authenticated. forceReleaseResource then tears down
     * the whole manager, including the pool this task runs on. shutdown does not interrupt running
     * tasks, so the task still finishes and clears the stored credentials.
     */
    public void logout(final IMChatCallback callback) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    mLogSemaphore.acquire();
                } catch (InterruptedException e) {
                    Log.e(TAG, "logRegLock is interrupted.", e);
                    return;
                }
                try {
                    mLogoutSemaphore.acquire();
                } catch (InterruptedException e) {
                    Log.e(TAG, "logoutLock is interrupted.", e);
                    return;
                }
                try {
                    if (isUserLogged()) {
                        mConnection.disconnect(new Presence(
                                Presence.Type.unavailable));
                    }
                    doneAndClearReconnectionManager();
                    // The locks are released after teardown. A login queued behind this task was
                    // already submitted before shutdown, so it still runs, but on the old
                    // connection-less instance.
                    forceReleaseResource();
                    mLogSemaphore.release();
                    mLogoutSemaphore.release();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (SmackException.NotConnectedException e) {
                    LogUtil.log(LogUtil.Level.e, TAG, "logout error", e);
                    doneAndClearReconnectionManager();
                    forceReleaseResource();
                    mLogSemaphore.release();
                    mLogoutSemaphore.release();
                    if (callback != null) {
                        callback.onError(IMChatCallback.ERROR_CONNECT_FAILED, e.getMessage());
                    }
                }
                // The credentials are cleared both in memory and in preferences. That way neither
                // the receivers nor restoreNameAndPwd can log back in.
                mUsername = mPassword = null;
                clearNameAndPwd();
            }
        };
        mThreadPool.submit(run);
    }

    /**
     * purge drops cancelled queued tasks. shutdown lets queued tasks run but rejects new ones,
     * which DiscardPolicy drops silently.
     */
    private void destroy() {
        mThreadPool.purge();
        mThreadPool.shutdown();
        if (mDBHelper != null) {
            mDBHelper.close();
        }
    }

    /**
     * The singleton reference is cleared first, so getInstance hands out a new manager afterwards.
     * Cancelling the alarm and unregistering receivers dereference mContext, so init must have
     * run.
     */
    public void forceReleaseResource() {
        if (instance == this) {
            instance = null;
        }
        if (mConnection != null && mConnection.isConnected()) {
            try {
                mConnection.disconnect(new Presence(Presence.Type.unavailable));
                try {
                    // This tries to empty a public field named connectionListeners by reflection,
                    // so that this manager stops receiving callbacks. Any failure, including a
                    // missing field, is only logged.
                    Field field = mConnection.getClass().getField(
                            "connectionListeners");
                    @SuppressWarnings("unchecked")
                    Collection<ConnectionListener> listeners = (Collection<ConnectionListener>) field
                            .get(mConnection);
                    listeners.clear();
                    Log.e(TAG,
                            "succeeded to remove connection listener at foreReleaseResource.");
                } catch (Exception e) {
                    Log.e(TAG,
                            "failed to remove connection listener at foreReleaseResource.");
                }
                // The thread sleeps one second after disconnecting before the connection is set to
                // null.
                Thread.sleep(1000);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
            }
        }
        mConnection = null;
        destroy();
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(mPingPendingIntent);
        unregisterReceivers();
    }

    /**
     * The bare JID is the username, an at sign and the connected service name; for example, user1
     * on service im gives user1@im. Each call creates a new Chat with no listener and adds a new
     * list entry, even for a user that already has a conversation.
     */
    public IMConversation getConversation(String username) {
        String jid = username + "@" + mConnection.getServiceName();
        Chat chat = ChatManager.getInstanceFor(mConnection).createChat(jid,
                null);
        IMConversation conversation = new IMConversation1();
        conversation.setChat(chat, mContext);
        mConversationList.add(conversation);
        return conversation;
    }

    /**
     * This matches getConversation except that the chat is bound to an IMConversation2.
     */
    public IMConversation getConversation2(String username) {
        String jid = username + "@" + mConnection.getServiceName();
        Chat chat = ChatManager.getInstanceFor(mConnection).createChat(jid,
                null);
        IMConversation conversation = new IMConversation2();
        conversation.setChat(chat, mContext);
        mConversationList.add(conversation);
        return conversation;
    }

    @Override
    public void connected(XMPPConnection connection) {
    }

    @Override
    public void authenticated(XMPPConnection connection) {
    }

    /**
     * This broadcasts the notice action with ERROR set to ERROR_CONNECTION_CLOSED.
     */
    @Override
    public void connectionClosed() {
        Log.e(TAG, "-----connection closed");
        Intent intent = new Intent(getNoticeAction());
        intent.putExtra(ERROR, IMChatCallback.ERROR_CONNECTION_CLOSED);
        mContext.sendBroadcast(intent);
    }

    /**
     * A stream error whose code is conflict is reported as ERROR_CONNECTION_KICKED, which means
     * the server closed this session for another one. Every other failure is reported as
     * ERROR_CONNECTION_BROKEN.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        Log.e(TAG, "-----connection closed on error failed", e);
        Intent intent = new Intent(getNoticeAction());
        if (e instanceof XMPPException.StreamErrorException) {
            if ("conflict"
                    .equals(((XMPPException.StreamErrorException) e).getStreamError()
                            .getCode())) {
                intent.putExtra(ERROR, IMChatCallback.ERROR_CONNECTION_KICKED);
                if (mReloginKicked) {
                    try {
                        // This callback thread sleeps five seconds before the relogin attempt. The
                        // broadcast is sent only after that wait and after login() has queued its
                        // task.
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    login();
                }
            } else {
                intent.putExtra(ERROR, IMChatCallback.ERROR_CONNECTION_BROKEN);
            }
        } else {
            intent.putExtra(ERROR, IMChatCallback.ERROR_CONNECTION_BROKEN);
        }
        mContext.sendBroadcast(intent);
    }

    @Override
    public void reconnectingIn(int seconds) {
        // This broadcasts the notice action with NOTICE set to RECONNECTION_IN and the delay under
        // the seconds extra.
        Intent intent = new Intent(getNoticeAction());
        intent.putExtra(NOTICE, IMChatCallback.RECONNECTION_IN);
        intent.putExtra("seconds", seconds);
        mContext.sendBroadcast(intent);
    }

    /**
     * Besides its listener role, this runs from the private login() success callback, so it also
     * runs after each automatic re-login, on a pool thread.
     */
    @Override
    public void reconnectionSuccessful() {
        LogUtil.log(LogUtil.Level.d, TAG, "reconnectionSuccessful", null);
        for (IMConversation conversation : mConversationList) {
            try {
                // getDeclaredMethod searches only the conversation's concrete class, not its
                // superclasses. setAccessible lets a private method be called. A missing method is
                // printed and the loop moves on to the next conversation.
                Method method = conversation.getClass().getDeclaredMethod(
                        "reconnectionSuccessful");
                method.setAccessible(true);
                method.invoke(conversation);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(getNoticeAction());
        intent.putExtra(NOTICE, IMChatCallback.RECONNECTION_SUCCESSFUL);
        mContext.sendBroadcast(intent);
    }

    /**
     * This broadcasts the notice action with ERROR set to RECONNECTION_FIALED.
     */
    @Override
    public void reconnectionFailed(Exception e) {
        LogUtil.log(LogUtil.Level.e, TAG, "reconnect failed", e);
        Intent intent = new Intent(getNoticeAction());
        intent.putExtra(ERROR, IMChatCallback.RECONNECTION_FIALED);
        mContext.sendBroadcast(intent);
    }

    /**
     * A message with an error element broadcasts only its packet id under FAILED_MESSAGE_ID.
     * ReceiptIQ and Presence packets become their own broadcasts, and other packet types are
     * ignored.
     */
    @Override
    public void processPacket(Packet packet) throws SmackException.NotConnectedException {
        if (packet instanceof Message) {
            Message msg = (Message) packet;
            XMPPError error = msg.getError();
            if (error != null) {
                Log.e(TAG, "received error message -------> " + error);
                Intent intent = new Intent(getNoticeAction());
                intent.putExtra(FAILED_MESSAGE_ID, msg.getPacketID());
                mContext.sendBroadcast(intent);
            } else {
                // The receipt and the history insert happen before the duplicate check. A resent
                // message is therefore acknowledged again, but it is not broadcast a second time.
                sendReceipt(msg);
                insertDB(msg);
                deleteOld();
                // Locking on the static context makes creating the helper and the
                // check-then-insert atomic across packet threads.
                synchronized (mContext) {
                    if (mDBHelper == null) {
                        mDBHelper = DBUtil.getDBHelper(mContext,
                                DuplicateHelper.class);
                    }
                    long count = mDBHelper.getCount();
                    if (mDBHelper.exists(msg)) {
                        // Old rows are pruned only when a duplicate is seen and the table holds
                        // more than 500 rows. The cutoff is one month before now.
                        if (mDBHelper.getCount() > 500) {
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MONTH, -1);
                            mDBHelper.deleteBefore(cal.getTime());
                        }
                        LogUtil.log(LogUtil.Level.e, TAG, "ignored mesage: " + msg,
                                null);
                        return;
                    }
                    // A failed insert throws out of processPacket, so the message is neither
                    // broadcast nor stored in mReceiveMessageList.
                    if (!mDBHelper.insert(msg)) {
                        throw new RuntimeException(
                                "insert duplication message failed");
                    }
                    PacketExtension delay = msg.getExtension("delay",
                            "urn:xmpp:delay");
                    // A message with a delay extension is still broadcast now. It is also queued
                    // so fetchOfflineMessage can broadcast it again later.
                    if (delay != null) {
                        mOfflineMessageList.add(msg);
                    }
                }
                Intent intent = new Intent(getMessageAction());
                intent.putExtra(MESSAGE_ID, msg.getPacketID());
                intent.putExtra(FROM, msg.getFrom());
                intent.putExtra(BODY, msg.getBody());
                DirectOOB oob = (DirectOOB) msg.getExtension(
                        DirectOOB.ELEMENT_NAME,
                        DirectOOB.NAMESPACE);
                // A message without a DirectOOB extension is typed as MessageType.Text, and one
                // with the extension takes the type it carries.
                intent.putExtra(TYPE, oob == null ? MessageType.Text
                        : oob.getType());
                // The message is stored before the broadcast, so a receiver can call getMessage
                // with the MESSAGE_ID extra.
                mReceiveMessageList.put(msg.getPacketID(), new IMMessage(msg));
                mContext.sendBroadcast(intent);
                messageNotify();
            }
        } else if (packet instanceof ReceiptIQ) {
            ReceiptIQ iq = (ReceiptIQ) packet;
            Intent intent = new Intent(getReceiptAction());
            // The receipt's id is the packet id of the message it acknowledges, and its code is
            // sent under TYPE.
            intent.putExtra(MESSAGE_ID, iq.getId());
            intent.putExtra(TYPE, iq.getCode());
            mContext.sendBroadcast(intent);
        } else if (packet instanceof Presence) {
            Presence presence = (Presence) packet;
            // An error presence is only logged, and no broadcast is sent for it.
            if (presence.getType() == Presence.Type.error) {
                LogUtil.log(LogUtil.Level.e, TAG, "presence in error", null);
            } else {
                Intent intent = new Intent(getPresenceAction());
                intent.putExtra(MESSAGE_ID, presence.getPacketID());
                intent.putExtra(FROM, presence.getFrom());
                intent.putExtra(AVAILABLE, presence.isAvailable());
                intent.putExtra(AWAY, presence.isAway());
                mContext.sendBroadcast(intent);
            }
        }
    }

    private void messageNotify() {
        if (mOptions.isNotificationEnable()) {

        }
    }

    /**
     * The entry is removed on read. A second call with the same id, or a call with an unknown id,
     * returns null.
     */
    public IMMessage getMessage(String messageId) {
        IMMessage message = mReceiveMessageList.get(messageId);
        mReceiveMessageList.remove(messageId);
        return message;
    }

    /**
     * The receipt is a result IQ whose id equals the message's packet id, which is how the sender
     * matches it to the message. A send failure is only logged.
     */
    private void sendReceipt(Message message) {
        ReceiptIQ receipt = new ReceiptIQ();
        receipt.setId(message.getPacketID());
        receipt.setType(IQ.Type.RESULT);
        receipt.setCode(ReceiptIQ.Code.Received);
        try {
            mConnection.sendPacket(receipt);
        } catch (SmackException.NotConnectedException e) {
            LogUtil.log(LogUtil.Level.e, TAG, "send receipt failed", e);
        }
    }

    public void getAllFriends() {
        Roster roster = mConnection.getRoster();
        roster.getEntries();
    }

    /**
     * The task asks the service for its search form and submits an answer form with no fields
     * filled. The callback only learns success or failure: a null or empty row list reports
     * onError(-1), and any row reports onSuccess.
     */
    public void find(final IMChatCallback callback) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    UserSearchManager usm = new UserSearchManager(mConnection);
                    Form searchForm = usm.getSearchForm(mConnection
                            .getServiceName());
                    Form answerForm = searchForm.createAnswerForm();
                    ReportedData result = usm.getSearchResults(answerForm,
                            mConnection.getServiceName());
                    List<ReportedData.Row> rowList = result.getRows();
                    LogUtil.log(LogUtil.Level.d, TAG, "users count: "
                            + (rowList == null ? 0 : rowList.size()), null);
                    if ((rowList == null || rowList.size() == 0) && callback != null) {
                        callback.onError(-1, "search user failed");
                    } else if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    LogUtil.log(LogUtil.Level.e, TAG, "search user failed", e);
                    if (callback != null) {
                        callback.onError(-1, e.getMessage());
                    }
                }
            }
        };
        mThreadPool.submit(run);
    }

    /**
     * The stripped message is wrapped in a new IMMessage that replaces the earlier entry for its
     * packet id. The whole list is cleared afterwards, skipped entries included.
     */
    public void fetchOfflineMessage() {
        for (Message message : mOfflineMessageList) {
            if (!mReceiveMessageList.containsKey(message.getPacketID())) {
                continue; // a receiver already took it with getMessage
            }
            PacketExtension delay = message.getExtension("delay",
                    "urn:xmpp:delay");
            // The delay extension is removed from the stored Message object itself, so code that
            // reads that object afterwards no longer sees it.
            message.removeExtension(delay);
            Intent intent = new Intent(getMessageAction());
            intent.putExtra(MESSAGE_ID, message.getPacketID());
            intent.putExtra(FROM, message.getFrom());
            intent.putExtra(BODY, message.getBody());
            DirectOOB oob = (DirectOOB) message.getExtension(
                    DirectOOB.ELEMENT_NAME, DirectOOB.NAMESPACE);
            intent.putExtra(TYPE, oob == null ? MessageType.Text : oob.getType());
            mReceiveMessageList.put(message.getPacketID(), new IMMessage(message));
            mContext.sendBroadcast(intent);
        }
        mOfflineMessageList.clear();
    }

    /**
     * The task runs on the pool. For every message whose original packet still carries a delay
     * extension, it sends a receipt and adds the delay stamp's string form to the node list for
     * OfflineMessageManager.deleteMessages. Messages without the extension are skipped. Failures
     * are printed, and no callback exists.
     */
    public void deleteOfflineMessages(final List<IMMessage> messageList) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                List<String> nodes = new ArrayList<String>();
                OfflineMessageManager omm = new OfflineMessageManager(
                        mConnection);
                for (IMMessage message : messageList) {
                    Message originalMessage = message.getOrginalMessage();
                    DelayInfo info = (DelayInfo) originalMessage.getExtension("delay",
                            "urn:xmpp:delay");
                    if (info != null) {
                        sendReceipt(originalMessage);
                        nodes.add(info.getStamp().toString());
                    }
                }
                try {
                    omm.deleteMessages(nodes);
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        };
        mThreadPool.submit(run);
    }

    /**
     * parseName reduces both JIDs to their local part; for example, user1@im/res becomes user1.
     * History rows are then deleted in both directions between the two users. This requires a
     * logged-in user for getUser.
     */
    public void clearConversation(String jid) {
        String username = StringUtils.parseName(jid);
        String currentUsername = StringUtils.parseName(getUser());
        HistoryHelper dbHelper = DBUtil.getDBHelper(mContext,
                HistoryHelper.class);
        dbHelper.delete("from_=? and to_=?",
                new String[] { username, currentUsername });
        dbHelper.delete("from_=? and to_=?",
                new String[] { currentUsername, username });
        dbHelper.close();
    }

    /**
     * This returns the live list itself, not a copy.
     */
    List<Message> getOfflineMessageList() {
        return mOfflineMessageList;
    }

    /**
     * Null arguments throw on the caller's thread, before anything is queued. The download then
     * runs on the pool. If the message's attribute has no uri, neither callback is called. A
     * status of HTTP_OK reports success, and any other status reports onError(-1).
     */
    public void downloadFile(final IMMessage message, final File target,
            final IMChatCallback callback) {
        if (message == null || target == null) {
            throw new RuntimeException("message is null or target is null");
        }
        Runnable run = new Runnable() {

            @Override
            public void run() {
                IMMessage.Attribute attr = message.getAttribute();
                String uri = attr.uri;
                if (uri != null) {
                    DownFileBean bean = new DownFileBean();
                    bean.setPath(uri);
                    bean.setSavePath(target.getAbsolutePath());
                    if ((Integer) (DownFileClient.downFile(bean)
                            .get("status")) == HttpURLConnection.HTTP_OK) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(-1, "download failed");
                    }
                }
            }
        };

        mThreadPool.submit(run);
    }

    /**
     * A packet id already in history is only logged. Otherwise the row stores the id, the type
     * taken from DirectOOB, the local parts of the sender and recipient, a timestamp and the full
     * message XML.
     */
    private void insertDB(Message message) {
        HistoryHelper dbHelper = DBUtil.getDBHelper(mContext,
                HistoryHelper.class);
        if (dbHelper.exists(message.getPacketID())) {
            LogUtil.log(LogUtil.Level.e, TAG, "duplicated message", null);
        } else {
            String id = message.getPacketID();
            DirectOOB oob = (DirectOOB) message.getExtension(
                    DirectOOB.ELEMENT_NAME,
                    DirectOOB.NAMESPACE);
            MessageType type;
            if (oob == null) {
                type = MessageType.Text;
            } else {
                type = oob.getType();
            }
            String from;
            // An empty from or to field is filled with the logged-in user's local part, so rows
            // for messages without those fields still match the from_ and to_ filters.
            if (TextUtils.isEmpty(message.getFrom())) {
                from = StringUtils.parseName(getUser());
            } else {
                from = StringUtils.parseName(message.getFrom());
            }
            String to;
            if (TextUtils.isEmpty(message.getTo())) {
                to = StringUtils.parseName(getUser());
            } else {
                to = StringUtils.parseName(message.getTo());
            }
            TimeStamp ts = (TimeStamp) message.getExtension(
                    TimeStamp.ELEMENT_NAME, TimeStamp.NAMESPACE);
            // The TimeStamp extension's time is used when present. Otherwise the time of arrival
            // on this device is stored.
            Date timeStamp = ts == null ? new Date() : ts.getTimeStamp();
            String xml = message.toXML().toString();
            dbHelper.insert(id, type, from, to, timeStamp, xml);
        }
    }

    /**
     * The cutoff is two months ago. Rows older than the cutoff are deleted only when at least one
     * exists and the table holds more than MAX_COUNT rows. For example, with 100001 rows and some
     * older than the cutoff, only those old rows go, even if the total stays above the limit.
     */
    private void deleteOld() {
        HistoryHelper dbHelper = DBUtil.getDBHelper(mContext,
                HistoryHelper.class);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -2);
        // The final argument 1 limits this existence probe to one row, and the cursor is closed at
        // once.
        Cursor cursor = dbHelper.getAllMessages(
                "timestamp<?",
                new String[] { String.valueOf(cal.getTime().getTime()) }, null, 1);
        boolean hasMore = cursor.getCount() > 0;
        cursor.close();
        boolean hasMoreThanMax = hasMore && dbHelper.getCount() > MAX_COUNT;
        if (hasMoreThanMax) {
            dbHelper.delete("timestamp<?",
                    new String[] { String.valueOf(cal.getTime().getTime()) });
        }
    }

    /**
     * This does the same deletion as clearConversation, but with one OR selection covering both
     * directions. It goes through getInstance, so it uses the current singleton's user.
     */
    public void clearAllMessages(String username) {
        HistoryHelper dbHelper = DBUtil.getDBHelper(mContext,
                HistoryHelper.class);
        IMChatManager imm = IMChatManager.getInstance();
        String curName = StringUtils.parseName(imm.getUser());
        String selection = "(%s = ? and %s = ?) or (%s = ? and %s = ?);";
        selection = String.format(selection, "from_", "to_", "from_",
                "to_");
        dbHelper.delete(selection, new String[] { username, curName, curName,
                username });
        dbHelper.close();
    }

    XMPPConnection getConnection() {
        return mConnection;
    }

    /**
     * get current logged user.
     */
    public String getUser() {
        return mConnection.getUser();
    }

    /**
     * This is false both when there is no connection and when the connection is unauthenticated.
     */
    public boolean isUserLogged() {
        return mConnection == null ? false : mConnection.isAuthenticated();
    }

    /**
     * This is true from the moment a public login call is accepted until its task finishes.
     */
    public boolean isLoggin() {
        return isLogging;
    }

    /**
     * This method must be invoked before open service.
     * 
     * @param serviceName
     */
    public static void setServiceName(String serviceName) {
        // The running connection keeps its configuration, and only connections built after this
        // call pick up the value.
        IMChatManager.SERVICE_NAME = serviceName;
    }

    /**
     * This method must be invoked before open service.
     * 
     * @param ip
     */
    public static void setServerIp(String ip) {
        // As with the service name, this takes effect at the next createNewConnection.
        IMChatManager.SERVER_IP = ip;
    }

    /**
     * This method must be invoked before open service.
     * 
     * @param port
     */
    public static void setServerPort(int port) {
        // As with the service name, this takes effect at the next createNewConnection.
        IMChatManager.SERVER_PORT = port;
    }

    String getUsername() {
        return mUsername;
    }

    String getPassword() {
        return mPassword;
    }

    /**
     * When the active network reaches CONNECTED, this calls the private login(). That call returns
     * at once if the user is already authenticated or no credentials are held.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                    .getAction())) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    login();
                }
            }
        }

    }

    /**
     * On device unlock the receiver pings the server. Only a NotConnectedException triggers a
     * re-login, and the ping's result is otherwise ignored.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                try {
                    if (mPingManager != null) {
                        mPingManager.pingMyServer();
                    }
                } catch (SmackException.NotConnectedException e) {
                    login();
                }
            }
        }

    }

    /**
     * Each getter builds its action from the current prefix. For example, after init with package
     * com.example.app and a random part 42, this returns com.example.app_42_message.
     */
    public static String getMessageAction() {
        return PREFIX_NOTIFICATION_ACTION + "_message";
    }

    public static String getNoticeAction() {
        // Connection errors and reconnection notices, as well as failed-message ids, all use this
        // one action and are told apart by their extras.
        return PREFIX_NOTIFICATION_ACTION + "_error";
    }

    public static String getPresenceAction() {
        return PREFIX_NOTIFICATION_ACTION + "_presence";
    }

    public static String getReceiptAction() {
        return PREFIX_NOTIFICATION_ACTION + "_receipt";
    }

    /**
     * The receiver acts only for PING_ACTION and only while a PingManager exists. When the user is
     * logged in and the ping returns false, it drops the connection and logs in again. A
     * NotConnectedException also triggers login().
     */
    private class PingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!PING_ACTION.equals(intent.getAction())) {
                return;
            }
            if (mPingManager == null) {
                return;
            }
            boolean userLogged = isUserLogged();
            try {
                if (userLogged && !mPingManager.pingMyServer(false)) {
                    if (mConnection != null) {
                        try {
                            // Disconnecting first makes isUserLogged return false, so the
                            // following login() is not skipped.
                            mConnection.disconnect();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                    login();
                }
            } catch (SmackException.NotConnectedException e) {
                login();
            }
        }

    }

    /**
     * This is the automatic re-login path used by the receivers and the kicked handler. It needs
     * held credentials and an unauthenticated connection. Errors are ignored, and success runs
     * reconnectionSuccessful. It still passes through the public login's isLogging gate.
     */
    private void login() {
        if (isUserLogged()) {
            return;
        }
        if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
            return;
        }
        login(mUsername, mPassword, new IMChatCallback() {

            @Override
            public void onProgress(int progressCode, String message) {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onSuccess() {
                reconnectionSuccessful();
            }
        });
    }

    /**
     * The preferences file is named after the simple class name. The credentials are written as
     * plain strings, and commit writes synchronously.
     */
    void storeNameAndPwd() {
        SharedPreferences pref = mContext.getSharedPreferences(
                getClass().getSimpleName(), Context.MODE_PRIVATE);
        pref.edit().putString("username", mUsername)
                .putString("password", mPassword).commit();
    }

    /**
     * Missing keys yield null fields, which keeps the private login() from doing anything.
     */
    void restoreNameAndPwd() {
        SharedPreferences pref = mContext.getSharedPreferences(
                getClass().getSimpleName(), Context.MODE_PRIVATE);
        mUsername = pref.getString("username", null);
        mPassword = pref.getString("password", null);
    }

    /**
     * This clears the entire preferences file, not just the two keys.
     */
    void clearNameAndPwd() {
        SharedPreferences pref = mContext.getSharedPreferences(
                getClass().getSimpleName(), Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

    private void doneAndClearReconnectionManager() {
    }

    /**
     * The flag is static, so it applies to whatever instance receives the next conflict error.
     */
    public static void setReloginKicked(boolean relogin) {
        mReloginKicked = relogin;
    }

}
