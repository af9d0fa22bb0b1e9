package app.keys;

import android.content.Context;
import android.net.Uri;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.R;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanner;
import com.assaabloy.mobilekeys.api.ble.BleSessionReport;
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import h.Unit;
import h.r.a.Function0;
import h.r.b.DefaultConstructorMarker;
import h.r.b.Intrinsics;

import java.util.Arrays;
import java.util.List;

import kotlin.TypeCastException;
import kotlin.text.StringsKt__IndentKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Coordinates BLE reader scanning, opening triggers and the per-reader session reports.
 */
public final class BleReaderConnection implements BleScanner, ReaderConnectionListener, ScanCallback,
        SessionCallbacks, ConnectionEvents, ReaderEvents, SessionEvents {

    private static final String TAG = StringDecoder.unpack("", 'h', '\u00be', '\u0002');

    public static final ConnectionCompanion Companion = new ConnectionCompanion(null);

    private OpeningTriggerAction currentAction;
    public ConnectionDependencies dependencies;
    private boolean reconnecting;
    private long lastEventTime;
    private BleSessionReport sessionReport;
    private Function0<Unit> pendingAction;

    private final TaskRunner dispatcher;
    private final SessionCallbacks sessionCallbacks;
    private final ControllerFactory scanCoordinator;
    private final ReaderRepository readerRepository;
    private final ReconnectPolicy connectionFactory;
    private final CallbackHandler callbackHandler;

    private ReaderModeController.SessionListener sessionListener;

    private final Logger log;

    public BleReaderConnection(
        TaskRunner dispatcher,
        SessionCallbacks sessionCallbacks,
        ControllerFactory scanCoordinator,
        ReaderRepository readerRepository,
        ReconnectPolicy connectionFactory,
        CallbackHandler callbackHandler,
        ReaderModeController.SessionListener sessionListener
    ) {
        Intrinsics.f(dispatcher, StringDecoder.unpack("", '\u0090', 'B', '\0'));
        Intrinsics.f(sessionCallbacks, StringDecoder.unpack("", '\u00d2', '\u0003'));
        Intrinsics.f(scanCoordinator, StringDecoder.unpack("", 'S', '\0'));
        Intrinsics.f(readerRepository, StringDecoder.unpack("", '\u0015', 'U', '\u0001'));
        Intrinsics.f(connectionFactory, StringDecoder.unpack("", '\u00ae', '\u00f0', '\u0001'));
        Intrinsics.f(callbackHandler, StringDecoder.unpack("", ' ', '\u0003'));
        Intrinsics.f(sessionListener, StringDecoder.unpack("", ' ', '\u0001'));

        this.dispatcher = dispatcher;
        this.sessionCallbacks = sessionCallbacks;
        this.scanCoordinator = scanCoordinator;
        this.readerRepository = readerRepository;
        this.connectionFactory = connectionFactory;
        this.callbackHandler = callbackHandler;
        this.sessionListener = sessionListener;
        this.log = LoggerFactory.getLogger(BleReaderConnection.class);
    }

    /**
     * Forwards an event to the application's {@link EventBus}.
     *
     * @param event event object to deliver to registered listeners
     */
    private void postEvent(Object event) {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u0006', '\u0002'));
        }
        EventBus.getInstance(deps.getContext()).post(event);
    }

    public static final Function0 access$getPendingAction$p(BleReaderConnection $this) {
        return $this.pendingAction;
    }

    private boolean isConnectedToReader(Reader reader) {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u009e', '\u0003'));
        }
        ConnectionTarget target = deps.getConnector().getCurrentReader();
        if (!(target instanceof Reader)) {
            target = null;
        }
        if (((Reader) target) == null) {
            return false;
        }

        deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", 'q', '\u0002'));
        }
        return deps.getConnector().isBusy();
    }

    public static final ReaderRepository access$getReaderRepository(BleReaderConnection $this) {
        return $this.readerRepository;
    }

    public static final void access$setSessionListener$p(BleReaderConnection $this, ReaderModeController.SessionListener listener) {
        $this.sessionListener = listener;
    }

    public static final ReaderModeController.SessionListener access$getSessionListener$p(BleReaderConnection $this) {
        return $this.sessionListener;
    }

    public static final void access$setPendingAction$p(BleReaderConnection $this, Function0 action) {
        $this.pendingAction = action;
    }

    public static final ControllerFactory access$getScanCoordinator(BleReaderConnection $this) {
        return $this.scanCoordinator;
    }

    private void restartScan() {
        ConnectionTimer.scheduleDefault(getLorvoTorTokens(), this, 0L, 2, null);
        if (this.reconnecting) {
            scheduleConnectDefault(this, null, 1, null);
            return;
        }
        notifyNoSession();
    }

    public static final TaskRunner access$getDispatcher$p(BleReaderConnection $this) {
        return $this.dispatcher;
    }

    public static void scheduleConnectDefault(BleReaderConnection $this, Function0 action, int mask, Object marker) {
        $this.scheduleConnect((mask & 1) != 0 ? null : action);
    }

    private boolean openViaNetwork(Reader reader) {
        if (reader.isNetworkSupported()) {
            ConnectionDependencies deps = this.dependencies;
            if (deps == null) {
                Intrinsics.m(StringDecoder.unpack("", '\u00fe', 'q', '\u0002'));
            }

            if (NetworkTriggerHelper.isNetworkAvailable(deps.getContext())) {
                MobileKeysApi instance = MobileKeysApi.getInstance();
                Intrinsics.b(instance, StringDecoder.unpack("", '\u00ef', '\u0016', '\u0003'));
                ReaderConnectionController readerConnectionController = instance.getReaderConnectionController();
                if (readerConnectionController == null) {
                    throw new TypeCastException(StringDecoder.unpack("", '\u0094', '\u0004'));
                }

                NetworkReaderController controller = ((ReaderConnectionControllerImpl) readerConnectionController).getNetworkController();
                StringBuilder builder = new StringBuilder();
                deps = this.dependencies;
                if (deps == null) {
                    Intrinsics.m(StringDecoder.unpack("", '{', '\u0004'));
                }

                return controller.openNetworkReaderSynchronous(Uri.parse(builder.append(deps.getContext()
                        .getString(R.string.networkreaderscheme))
                        .append(StringDecoder.unpack("", '\u00a1', 'o', '\0'))
                        .append(reader.networkAddress()).toString()));
            }
        }

        return false;
    }

    public static final long access$getLastEventTime$p(BleReaderConnection $this) {
        return $this.lastEventTime;
    }

    /**
     * Returns the {@link ConnectionTimer} held by the Mobile Keys instance.
     */
    private ConnectionTimer getLorvoTorTokens() {
        MobileKeys keys = this.getLorvoTor();
        if (keys == null) {
            throw new TypeCastException(StringDecoder.unpack("", '\u00ff', '\u008d', '\u0001'));
        }
        ConnectionTimer timer = ((LorvoTorCore) keys).getTokenHolder();
        Intrinsics.b(timer, StringDecoder.unpack("", '\u00e1', '\u0003'));
        return timer;
    }

    public static final void access$setReconnecting$p(BleReaderConnection $this, boolean reconnecting) {
        $this.reconnecting = reconnecting;
    }

    public static final ConnectionTimer access$getTokenTimer(BleReaderConnection $this) {
        return $this.getLorvoTorTokens();
    }

    private void startConnection(OpeningTriggerAction action) {
        new StringBuilder(StringDecoder.unpack("", '\u00d9', '\u0002')).append(action.action())
                .append(StringDecoder.unpack("", 'g', '\u0002'))
                .append(action.openingType());
        if (!getLorvoTorTokens().tryAcquire(this)) {
            onReaderConnectionFailed(action.reader(), action.openingType(), OpeningStatus.BUSY);
            return;
        }
        Reader reader = action.reader();
        Reader actionReader = action.reader();
        Intrinsics.b(actionReader, StringDecoder.unpack("", 'V', '\u00c6', '\u0001'));
        if (isReaderConnectable(actionReader)) {
            ConnectionDependencies deps = this.dependencies;
            if (deps == null) {
                Intrinsics.m(StringDecoder.unpack("", '0', '\u0003'));
            }

            if (deps.getConfiguration().connectingToReaderStopsScanning()) {
                deps = this.dependencies;
                if (deps == null) {
                    Intrinsics.m(StringDecoder.unpack("", '\u00f5', '\u0002'));
                }

                deps.getReaderSourceRef().suspendScanning();
            }

            this.sessionReport = new BleSessionReport(action);
            ConnectionHandle handle = this.connectionFactory.createConnection(
                    getScanConfiguration().getReaderConnectionParams(), this, this.dispatcher, this.callbackHandler);
            deps = this.dependencies;
            if (deps == null) {
                Intrinsics.m(StringDecoder.unpack("", '\u00b1', '\u00a1', '\u0001'));
            }

            ReaderConnector connector = deps.getConnector();
            Intrinsics.b(reader, StringDecoder.unpack("", '\u0012', '\u00fb', '\u0002'));
            Intrinsics.b(handle, StringDecoder.unpack("", '\u0098', '\0'));
            if (connector.connect(reader, handle)) {
                this.currentAction = action;
                deps = this.dependencies;
                if (deps == null) {
                    Intrinsics.m(StringDecoder.unpack("", '`', '\u00e1', '\u0003'));
                }

                deps.getRecorder().start();
                OpeningType opening = action.openingType();
                Intrinsics.b(opening, StringDecoder.unpack("", '\u00aa', '\u0005'));
                this.onReaderConnectionOpened(reader, opening);
                return;
            }
            notifyNoSession();
        }
        ConnectionTimer.scheduleDefault(getLorvoTorTokens(), this, 0L, 2, null);
    }

    public static final boolean access$openViaNetwork(BleReaderConnection $this, Reader reader) {
        return $this.openViaNetwork(reader);
    }

    public static final Logger access$getLog$p(BleReaderConnection $this) {
        return $this.log;
    }

    private boolean isReaderConnectable(Reader reader) {
        return !isConnectedToReader(reader);
    }

    public static final void access$setLastEventTime$p(BleReaderConnection $this, long time) {
        $this.lastEventTime = time;
    }

    public static final void access$startConnectionFor(BleReaderConnection $this, OpeningTriggerAction action) {
        $this.startConnection(action);
    }

    public static final boolean access$isReconnecting$p(BleReaderConnection $this) {
        return $this.reconnecting;
    }

    public final void scheduleConnect(Function0<Unit> onDone) {
        this.dispatcher.post(new ConnectRunnable(this, onDone));
    }

    @Override
    public final void onSessionStateChanged(SessionState state) {
        Intrinsics.f(state, StringDecoder.unpack("", 'f', '\0'));
        if (state == SessionState.CLOSED) {
            BleSessionReport report = this.sessionReport;
            if (report == null) {
                Intrinsics.m(StringDecoder.unpack("", 'W', '>', '\0'));
            }

            report.onClose();
            return;
        }
        BleSessionReport report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u0085', '\u00fe', '\u0002'));
        }

        String format = StringDecoder.unpack("", '\u00e3', '\u0002');
        Object[] args = new Object[1];
        StringBuilder builder = new StringBuilder();
        String name = state.name();
        if (name == null) {
            throw new TypeCastException(StringDecoder.unpack("", '\u00a4', '\u0091', '\u0002'));
        }

        String first = name.substring(0, 1);
        Intrinsics.b(first, StringDecoder.unpack("", '3', '\0'));
        String firstUpper = first.toUpperCase();
        Intrinsics.b(firstUpper, StringDecoder.unpack("", 'c', '\u00f6', '\u0003'));
        StringBuilder capitalized = builder.append(firstUpper);
        String fullName = state.name();
        if (fullName == null) {
            throw new TypeCastException(StringDecoder.unpack("", '4', '\u0002'));
        }

        String lower = fullName.toLowerCase();
        Intrinsics.b(lower, StringDecoder.unpack("", '\u00d4', '\u0001'));
        String rest = lower.substring(1);
        Intrinsics.b(rest, StringDecoder.unpack("", '.', '\u0083', '\u0001'));
        args[0] = capitalized.append(StringsKt__IndentKt.A(rest, StringDecoder.unpack("", 'g', '\u0003'),
                StringDecoder.unpack("", '\u00f9', '\u0005', '\0'), false, 4)).toString();
        String event = String.format(format, Arrays.copyOf(args, 1));
        Intrinsics.b(event, StringDecoder.unpack("", '\u00ba', '\u0003'));
        report.logEvent(event);
    }

    @Override
    public final void onReaderAppeared(ConnectionTarget target) {
        Intrinsics.f(target, StringDecoder.unpack("", '\u00e8', '\0'));
        ReaderVisibilityEvent event = ReaderVisibilityEvent.readerAppeared((Reader) target);
        Intrinsics.b(event, StringDecoder.unpack("", '\u001d', '\u0004'));
        this.postEvent(event);
    }

    public final void notifyNoSession() {
        this.dispatcher.post(new NotifyNoSessionTask(this));
    }

    @Override
    public final void onReaderUpdated(ConnectionTarget target) {
        Intrinsics.f(target, StringDecoder.unpack("", ';', '\u00ca', '\u0002'));
        ReaderVisibilityEvent event = ReaderVisibilityEvent.readerUpdated((Reader) target);
        Intrinsics.b(event, StringDecoder.unpack("", '\u000e', '\u0005'));
        this.postEvent(event);
    }

    @Override
    public final void notifyReadersInRange() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u0002', '\u0002'));
        }

        deps.getMediator().readersInRange();
        deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u009d', '\u0001'));
        }

        deps.getReaderSourceRef().handleReadersInRange();
        this.sessionCallbacks.notifyReadersInRange();
    }

    @Override
    public final void onFragmentReceived(byte[] bytes) {
        Intrinsics.f(bytes, StringDecoder.unpack("", '\u008c', '\u00de', '\u0003'));
        BleSessionReport report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00cf', '\u0004'));
        }

        report.fragmentReceived(bytes);
    }

    @Override
    public final void onScanStarted() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u007f', '!', '\0'));
        }

        deps.getScanner().startReaderDiscovery();
        deps.getMediator().start();
        EventBus.getInstance(deps.getContext()).post(ScanStateEvent.scanningStarted());
    }

    public final boolean isEnhancedTapSupported() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", 'Q', '\0'));
        }

        List<Reader> readers = deps.getScanner().getReaders();
        for (Reader reader : readers) {
            if (reader.isEnhancedTapSupported()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onScanCount(int n) {
    }

    @Override
    public final boolean onReaderConnect(ConnectionTarget target, int flags) {
        Intrinsics.f(target, StringDecoder.unpack("", '$', '\u0002'));
        BleSessionReport report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u009a', '\u0003'));
        }

        report.onConnect(flags);
        return true;
    }

    @Override
    public final void notifySessionOpened() {
        this.sessionCallbacks.notifySessionOpened();
    }

    @Override
    public final void notifySessionClosed() {
        this.sessionCallbacks.notifySessionClosed();
    }

    public final void startScanning(Context context, ScanConfiguration configuration) {
        Intrinsics.f(context, StringDecoder.unpack("", '!', '\u0001'));
        Intrinsics.f(configuration, StringDecoder.unpack("", '\u00e8', '\u0015', '\u0003'));
        this.dispatcher.post(new StartScanningTask(this, context, configuration));
    }

    @Override
    public final void onReaderDisappeared(ConnectionTarget target) {
        Intrinsics.f(target, StringDecoder.unpack("", '\u0099', 'C', '\u0002'));
        ReaderVisibilityEvent event = ReaderVisibilityEvent.readerDisappeared((Reader) target);
        Intrinsics.b(event, StringDecoder.unpack("", 'v', '\u00cc', '\u0001'));
        this.postEvent(event);
    }

    @Override
    public final void onReaderDisconnect(ConnectionTarget target, SessionState state) {
        Intrinsics.f(state, StringDecoder.unpack("", 'Y', '\u000b', '\u0003'));
        String readerName = ReaderFormatter.format(target);
        new StringBuilder(StringDecoder.unpack("", 'X', '\u009e', '\u0001')).append(readerName)
                .append(StringDecoder.unpack("", '\u00c3', 'z', '\u0003')).append(state.name());
        if (target == null) {
            throw new TypeCastException(StringDecoder.unpack("", 'r', '\u00ad', '\u0001'));
        }

        Reader reader = (Reader) target;
        OpeningTriggerAction action = this.currentAction;
        OpeningType type = action != null ? action.openingType() : null;
        OpeningStatus failed = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED;
        onReaderConnectionFailed(reader, type, failed);
        BleSessionReport report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00ad', '\u0003'));
        }

        report.onDisconnect(state);
        report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00e0', '\u0002'));
        }

        report.onClose(failed);
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", 'j', '\u0002'));
        }
        SessionRecorder recorder = deps.getRecorder();
        report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", 'U', '\n', '\u0001'));
        }
        recorder.recordSession(report, this.lastEventTime);
        deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u0084', '\0'));
        }
        OpeningTrigger trigger = deps.getMediator();
        OpeningTriggerAction finishedAction = this.currentAction;
        trigger.sessionFinished(readerName, failed, finishedAction != null ? finishedAction.openingType() : null);
        this.restartScan();
    }

    @Override
    public final BleReaderConnection getReaderConnectionListener() {
        return this;
    }

    @Override
    public final void onEotReceived(byte[] bytes) {
        Intrinsics.f(bytes, StringDecoder.unpack("", '&', 'b', '\u0002'));
        ReaderResponse response = new ReaderResponse(bytes);
        BleSessionReport report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00b7', '8', '\u0001'));
        }

        report.onEotReceived(response);
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '_', '\u0005'));
        }

        deps.getConnector().closeConnection();
        deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", ':', '\0'));
        }

        SessionRecorder recorder = deps.getRecorder();
        report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", 'M', '\u00a9', '\0'));
        }

        recorder.recordSession(report, this.lastEventTime);
        deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00ef', '\u0001'));
        }

        OpeningTrigger mediator = deps.getMediator();
        OpeningTriggerAction action = this.currentAction;
        String readerAddress = action != null ? action.getReaderAddress() : null;
        report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '[', '\0'));
        }

        OpeningStatus openingStatus = report.getOpeningStatus();
        action = this.currentAction;
        mediator.sessionFinished(readerAddress, openingStatus, action != null ? action.openingType() : null);
        if (response.getStatus() == OpeningStatus.SUCCESS) {
            action = this.currentAction;
            Reader reader = action != null ? action.reader() : null;
            OpeningTriggerAction resultAction = this.currentAction;
            this.onReaderConnectionClosed(reader, new OpeningResult(response.getStatus(), response.getDetails(),
                    resultAction != null ? resultAction.openingType() : null));
            return;
        }
        action = this.currentAction;
        Reader reader = action != null ? action.reader() : null;
        action = this.currentAction;
        OpeningType type = action != null ? action.openingType() : null;
        OpeningStatus status = response.getStatus();
        Intrinsics.b(status, StringDecoder.unpack("", '8', '\0'));
        this.onReaderConnectionFailed(reader, type, status);
    }

    @Override
    public final void onScanReceived(ScanSignal signal) {
        Intrinsics.f(signal, StringDecoder.unpack("", '\u0016', '\u0001'));
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '!', 'o', '\u0001'));
        }

        if (!deps.isAutoConnectRef()) {
            deps = this.dependencies;
            if (deps == null) {
                Intrinsics.m(StringDecoder.unpack("", '~', '\u0002'));
            }

            boolean connecting = deps.getConnector().isBusy();
            Reader reader = deps.getScanner().readerFor(signal);
            if (!connecting) {
                ActionOutcome outcome = deps.getMediator().onScanReceivedInternal(deps.getContext(), reader);
                ReaderActionDecision decision = outcome.component1();
                OpeningTriggerAction action = outcome.component2();
                ReaderActionDecision[] networkDecisions = new ReaderActionDecision[] {ReaderActionDecision.NETWORK_REQUIRED, ReaderActionDecision.NETWORK_FALLBACK};
                if (ContractsKt.isIn(decision, networkDecisions)) {
                    OpeningType opening = action.openingType();
                    Intrinsics.b(opening, StringDecoder.unpack("", '\u0015', '\u00e0', '\u0003'));
                    openNetwork(reader, opening, decision == ReaderActionDecision.NETWORK_FALLBACK);
                } else if (decision == ReaderActionDecision.CONNECT) {
                    if (!isConnectedToReader(reader)) {
                        startConnection(action);
                    } else {
                        deps.getMediator().sessionFinished(action.getReaderAddress(), OpeningStatus.BUSY, action.openingType());
                    }
                }
            }
        }
    }

    public final void scheduleOpenNetwork() {
        this.dispatcher.post(new OpenNetworkRetryTask(this));
    }

    @Override
    public final void sendFragment(byte[] bytes) {
        Intrinsics.f(bytes, StringDecoder.unpack("", '\u0081', '\u0001'));
        BleSessionReport report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00f4', '\u0012', '\u0002'));
        }

        report.sendingFragment(bytes);
    }

    public final void setDependencies(ConnectionDependencies dependencies) {
        Intrinsics.f(dependencies, StringDecoder.unpack("", '\u001f', '\u0004'));
        this.dependencies = dependencies;
    }

    /**
     * Forwards the timeout to the current {@link BleSessionReport}, closes the reader
     * connection, reports the failure and resumes scanning.
     */
    @Override
    public final void onTimeout(TimeoutSource source, long flags) {
        Intrinsics.f(source, StringDecoder.unpack("", '\u0087', '\u008d', '\u0001'));

        BleSessionReport report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00aa', '\0'));
        }
        report.onTimeout(source);

        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00dd', '\u0004'));
        }
        deps.getConnector().closeConnection();
        deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00d4', '\0'));
        }
        deps.getConnector().resetConnection();

        OpeningTriggerAction action = this.currentAction;
        Reader reader = action != null ? action.reader() : null;
        OpeningTriggerAction typeAction = this.currentAction;
        OpeningType type = typeAction != null ? typeAction.openingType() : null;
        this.onReaderConnectionFailed(reader, type, OpeningStatus.TIMED_OUT);

        this.restartScan();
    }

    @Override
    public final void onNoReadersInRange() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", 'O', '\u0004'));
        }

        deps.getMediator().noReadersInRange();
        deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00eb', '\u0003'));
        }

        deps.getReaderSourceRef().handleNoReadersInRange();
        this.sessionCallbacks.onNoReadersInRange();
    }

    @Override
    public final void onScanFinished() {
    }

    public final ReaderScanner createScanner(ScanConfiguration configuration, ScannerSettings settings, SignalFilterCreator filter) {
        Intrinsics.f(configuration, StringDecoder.unpack("", '\u00be', '\u0002'));
        Intrinsics.f(settings, StringDecoder.unpack("", 'g', '\u0001'));
        Intrinsics.f(filter, StringDecoder.unpack("", '\u009c', '\u0004'));
        return new ReaderScanner(configuration, settings, this, this, filter);
    }

    public final ConnectionDependencies getDependencies() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", 'n', '\u0004'));
        }

        return deps;
    }

    @Override
    public final void onDisconnect(ConnectionTarget target, SessionState state) {
        Intrinsics.f(state, StringDecoder.unpack("", '\u0003', '\u00c3', '\u0002'));
        String readerName = ReaderFormatter.format(target);
        new StringBuilder(StringDecoder.unpack("", 's', '\u0001')).append(readerName)
                .append(StringDecoder.unpack("", '\u00fe', '\u0097', '\u0001'))
                .append(state.name());
        BleSessionReport report = this.sessionReport;
        if (report == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00d1', '/', '\u0002'));
        }

        report.onDisconnect(state);
        this.restartScan();
    }

    public final boolean isScanRunning() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u00da', '\u0003'));
        }

        return deps.getReaderSourceRef().isScanning();
    }

    public final LorvoTorImplKeyStore getLorvoTorInternal() {
        MobileKeys keys = this.getLorvoTor();
        if (keys == null) {
            throw new TypeCastException(StringDecoder.unpack("", '3', '\u00ec', '\u0002'));
        }
        LorvoTorImplKeyStore keyStore = ((LorvoTorImpl) keys).getKeyStore();
        Intrinsics.b(keyStore, StringDecoder.unpack("", '\u0092', '\u0002'));
        return keyStore;
    }

    public final MobileKeys getLorvoTor() {
        MobileKeysApi instance = MobileKeysApi.getInstance();
        Intrinsics.b(instance, StringDecoder.unpack("", 'L', '\u0004'));
        MobileKeys lorvoTor = instance.getLorvoTor();
        Intrinsics.b(lorvoTor, StringDecoder.unpack("", '\u00d5', '\u0003'));
        return lorvoTor;
    }

    @Override
    public final void stopScanning() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", '\u0006', '\u0001'));
        }

        deps.getScanner().stopReaderDiscovery();
        deps.getMediator().stop();
        EventBus.getInstance(deps.getContext()).post(ScanStateEvent.scanningStopped());
    }

    @Override
    public final ScanConfiguration getScanConfiguration() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", 'E', '\u00a1', '\u0001'));
        }

        return deps.getConfiguration();
    }

    @Override
    public final List<Reader> listReaders() {
        ConnectionDependencies deps = this.dependencies;
        if (deps == null) {
            Intrinsics.m(StringDecoder.unpack("", 'H', 'o', '\u0001'));
        }

        return deps.getScanner().getReaders();
    }

    @Override
    public final void onReaderConnectionClosed(Reader reader, OpeningResult result) {
        Intrinsics.f(result, StringDecoder.unpack("", 'D', '\0'));
        ConnectionEvent event = ConnectionEvent.closed(reader, result);
        Intrinsics.b(event, StringDecoder.unpack("", '\u00cf', '\u0001'));
        postEvent(event);
    }

    @Override
    public final void onReaderConnectionFailed(Reader reader, OpeningType type, OpeningStatus status) {
        Intrinsics.f(status, StringDecoder.unpack("", '\u007f', '*', '\u0001'));
        ConnectionEvent event = ConnectionEvent.failed(reader, type, status);
        Intrinsics.b(event, StringDecoder.unpack("", '\u00de', '\u0002'));
        postEvent(event);
    }

    @Override
    public final void onReaderConnectionOpened(Reader reader, OpeningType type) {
        Intrinsics.f(type, StringDecoder.unpack("", '\u00dc', '\0'));
        ConnectionEvent event = ConnectionEvent.opened(reader, type);
        Intrinsics.b(event, StringDecoder.unpack("", ':', '\0'));
        postEvent(event);
    }

    @Override
    public final void open(Reader reader, OpeningType opening) {
        Intrinsics.f(reader, StringDecoder.unpack("", '_', '\u0001'));
        Intrinsics.f(opening, StringDecoder.unpack("", '\u00e8', '\u00f6', '\u0003'));
        if (isReaderConnectable(reader)) {
            this.dispatcher.post(new OpenTask(this, reader, opening));
        }
    }

    @Override
    public final void openNetwork(Reader reader, OpeningType opening, boolean isRetry) {
        Intrinsics.f(reader, StringDecoder.unpack("", '\u0089', '\u000e', '\u0002'));
        Intrinsics.f(opening, StringDecoder.unpack("", '\u0084', '\u0002'));
        this.dispatcher.post(new OpenNetworkTask(this, isRetry, reader, opening));
    }

    public static final class ConnectionDependencies {
        private final ConnectionSource source;
        private final Context context;
        private final ReaderScanner scanner;
        private final OpeningTriggerMediator mediator;
        private final SessionRecorder sessionRecorder;
        private final ScanConfiguration configuration;
        private final ReaderSource readerSource;
        private final ReaderConnector connector;
        private boolean autoConnect;

        public ConnectionDependencies(ConnectionSource source, Context context, ReaderScanner scanner, OpeningTriggerMediator mediator, SessionRecorder sessionRecorder, ScanConfiguration configuration, ReaderSource readerSource, ReaderConnector connector, boolean autoConnect) {
            Intrinsics.f(source, StringDecoder.unpack("", '\u00a4', '\u0005'));
            Intrinsics.f(context, StringDecoder.unpack("", '\u00cd', '\0'));
            Intrinsics.f(scanner, StringDecoder.unpack("", '\u0084', '\u00d0', '\u0002'));
            Intrinsics.f(mediator, StringDecoder.unpack("", '\u0090', '\u0004'));
            Intrinsics.f(sessionRecorder, StringDecoder.unpack("", '\u009d', '\0'));
            Intrinsics.f(configuration, StringDecoder.unpack("", '7', '\u0001'));
            Intrinsics.f(readerSource, StringDecoder.unpack("", '\u0012', '\u0003'));
            Intrinsics.f(connector, StringDecoder.unpack("", '\u009f', '\u0005'));
            this.source = source;
            this.context = context;
            this.scanner = scanner;
            this.mediator = mediator;
            this.sessionRecorder = sessionRecorder;
            this.configuration = configuration;
            this.readerSource = readerSource;
            this.connector = connector;
            this.autoConnect = autoConnect;
        }

        public ConnectionDependencies(ConnectionSource source, Context context, ReaderScanner scanner, OpeningTriggerMediator mediator, SessionRecorder sessionRecorder, ScanConfiguration configuration, ReaderSource readerSource, ReaderConnector connector, boolean autoConnect, int mask, DefaultConstructorMarker marker) {
            this(source, context, scanner, mediator, sessionRecorder, configuration, readerSource, connector,
                    (mask & 0x100) != 0 ? false : autoConnect);
        }

        public final Context getContext() {
            return this.context;
        }

        public final void setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
        }

        public final SessionRecorder getSessionRecorder() {
            return this.sessionRecorder;
        }

        public final boolean isAutoConnect() {
            return this.autoConnect;
        }

        public final ReaderScanner getScanner() {
            return this.scanner;
        }

        public final ConnectionSource getSource() {
            return this.source;
        }

        public final ConnectionDependencies copy(ConnectionSource source, Context context, ReaderScanner scanner, OpeningTriggerMediator mediator, SessionRecorder sessionRecorder, ScanConfiguration configuration, ReaderSource readerSource, ReaderConnector connector, boolean autoConnect) {
            Intrinsics.f(source, StringDecoder.unpack("", 'S', '%', '\u0002'));
            Intrinsics.f(context, StringDecoder.unpack("", '\u00ef', '\u0005'));
            Intrinsics.f(scanner, StringDecoder.unpack("", '\u00f3', '\0'));
            Intrinsics.f(mediator, StringDecoder.unpack("", 'R', '\u0004'));
            Intrinsics.f(sessionRecorder, StringDecoder.unpack("", '(', 'R', '\0'));
            Intrinsics.f(configuration, StringDecoder.unpack("", '\u0018', '\u00d4', '\0'));
            Intrinsics.f(readerSource, StringDecoder.unpack("", 'z', '\u0005'));
            Intrinsics.f(connector, StringDecoder.unpack("", '\u0082', '\u0004'));
            return new ConnectionDependencies(source, context, scanner, mediator, sessionRecorder, configuration, readerSource, connector, autoConnect);
        }

        public final SessionRecorder getRecorder() {
            return this.sessionRecorder;
        }

        public final ReaderScanner getScannerRef() {
            return this.scanner;
        }

        public final ReaderSource getReaderSource() {
            return this.readerSource;
        }

        public final ReaderConnector getConnector() {
            return this.connector;
        }

        public final ReaderSource getReaderSourceRef() {
            return this.readerSource;
        }

        public final boolean isAutoConnectRef() {
            return this.autoConnect;
        }

        public final OpeningTriggerMediator getMediatorRef() {
            return this.mediator;
        }

        public final ReaderConnector getConnectorRef() {
            return this.connector;
        }

        public final OpeningTriggerMediator getMediator() {
            return this.mediator;
        }

        public final ScanConfiguration getConfiguration() {
            return this.configuration;
        }

        public final Context getContextRef() {
            return this.context;
        }

        public final ScanConfiguration getConfigurationRef() {
            return this.configuration;
        }

        public final ConnectionSource getSourceRef() {
            return this.source;
        }

        public static ConnectionDependencies copyDefault(ConnectionDependencies original, ConnectionSource source, Context context, ReaderScanner scanner, OpeningTriggerMediator mediator, SessionRecorder sessionRecorder, ScanConfiguration configuration, ReaderSource readerSource, ReaderConnector connector, boolean autoConnect, int mask, Object marker) {
            return original.copy((mask & 1) != 0 ? original.source : source,
                    (mask & 2) != 0 ? original.context : context,
                    (mask & 4) != 0 ? original.scanner : scanner,
                    (mask & 8) != 0 ? original.mediator : mediator,
                    (mask & 0x10) != 0 ? original.sessionRecorder : sessionRecorder,
                    (mask & 0x20) != 0 ? original.configuration : configuration,
                    (mask & 0x40) != 0 ? original.readerSource : readerSource,
                    (mask & 0x80) != 0 ? original.connector : connector,
                    (mask & 0x100) != 0 ? original.autoConnect : autoConnect);
        }

        @Override
        public final int hashCode() {
            int result = (this.source != null ? this.source.hashCode() : 0) * 31;
            result = (result + (this.context != null ? this.context.hashCode() : 0)) * 31;
            result = (result + (this.scanner != null ? this.scanner.hashCode() : 0)) * 31;
            result = (result + (this.mediator != null ? this.mediator.hashCode() : 0)) * 31;
            result = (result + (this.sessionRecorder != null ? this.sessionRecorder.hashCode() : 0)) * 31;
            result = (result + (this.configuration != null ? this.configuration.hashCode() : 0)) * 31;
            result = (result + (this.readerSource != null ? this.readerSource.hashCode() : 0)) * 31;
            result = (result + (this.connector != null ? this.connector.hashCode() : 0)) * 31;
            int flag = this.autoConnect ? 1 : 0;
            return result + (flag != 0 ? 1 : flag);
        }

        @Override
        public final String toString() {
            return new StringBuilder(StringDecoder.unpack("", '\u00c5', '\u0001')).append(this.source)
                    .append(StringDecoder.unpack("", '\u00c3', '\u0002')).append(this.context)
                    .append(StringDecoder.unpack("", '\u00e8', '(', '\u0002')).append(this.scanner)
                    .append(StringDecoder.unpack("", '\u00f0', '0', '\u0002')).append(this.mediator)
                    .append(StringDecoder.unpack("", '\u00f7', '\u0004')).append(this.sessionRecorder)
                    .append(StringDecoder.unpack("", '\u0001', '\u0005')).append(this.configuration)
                    .append(StringDecoder.unpack("", '\u0017', '\0')).append(this.readerSource)
                    .append(StringDecoder.unpack("", '\u0081', '@', '\u0001')).append(this.connector)
                    .append(StringDecoder.unpack("", '\u00b7', '\u00f6', '\u0002')).append(this.autoConnect)
                    .append(StringDecoder.unpack("", 'f', '\u0004'))
                    .toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (other instanceof ConnectionDependencies) {
                ConnectionDependencies that = (ConnectionDependencies) other;
                if (Intrinsics.areEqual(this.source, that.source) && Intrinsics.areEqual(this.context, that.context) && Intrinsics.areEqual(this.scanner, that.scanner) && Intrinsics.areEqual(this.mediator, that.mediator) && Intrinsics.areEqual(this.sessionRecorder, that.sessionRecorder) && Intrinsics.areEqual(this.configuration, that.configuration) && Intrinsics.areEqual(this.readerSource, that.readerSource) && Intrinsics.areEqual(this.connector, that.connector) && this.autoConnect == that.autoConnect) {
                    return true;
                }
            }

            return false;
        }
    }

    public static final class ConnectionCompanion {
        private ConnectionCompanion() {
        }

        public ConnectionCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
