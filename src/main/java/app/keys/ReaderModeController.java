package app.keys;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class ReaderModeController implements ScanSession.Listener, ModeCallbacks, ScreenOnOffReceiver.ScreenOnOffListener {

    private final Context context;
    private final ScanConfiguration scanConfiguration;
    private final TaskRunner taskRunner;
    private final MobileKeys lorvoTor;

    private PeripheralController peripheralController;

    private BleReaderConnection centralController;

    private ScreenOnOffReceiver screenReceiver;

    private ListenerHolder stateHolder;

    public ReaderModeController(Context context, ScanConfiguration scanConfiguration, TaskRunner taskRunner, MobileKeys lorvoTor) {
        Intrinsics.checkNotNullParameter(context, PackedStrings.decode("", 'Z', '\u0001'));
        Intrinsics.checkNotNullParameter(scanConfiguration, PackedStrings.decodeExtended("", '@', 'a', '\u0001'));
        Intrinsics.checkNotNullParameter(taskRunner, PackedStrings.decode("", '\u0004', '\u0004'));
        Intrinsics.checkNotNullParameter(lorvoTor, PackedStrings.decode("", 'Q', '\u0003'));
        this.context = context;
        this.scanConfiguration = scanConfiguration;
        this.taskRunner = taskRunner;
        this.lorvoTor = lorvoTor;
        this.stateHolder = new ListenerHolder(null, 1, null);
    }

    public static final Context access$getContext$p(ReaderModeController readerModeController) {
        return readerModeController.context;
    }

    public static final void access$setCentralController$p(ReaderModeController readerModeController, BleReaderConnection centralController) {
        readerModeController.centralController = centralController;
    }

    public static final BleReaderConnection access$getCentralController$p(ReaderModeController readerModeController) {
        BleReaderConnection bleReaderConnection = readerModeController.centralController;
        if (bleReaderConnection != null) {
            return bleReaderConnection;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decodeExtended("", '<', '\u00ee', '\u0002'));
            throw null;
        }
    }

    public final PeripheralController createPeripheralController(TaskRunner taskRunner, MobileKeys lorvoTor) {
        Intrinsics.checkNotNullParameter(taskRunner, PackedStrings.decode("", '\u0012', '\u0005'));
        Intrinsics.checkNotNullParameter(lorvoTor, PackedStrings.decode("", '\u00cd', '\u0002'));
        PeripheralController peripheralController = new PeripheralController(taskRunner,
                new PeripheralAdvertiser(), new ReconnectPolicy(false),
                new KeysProvider(lorvoTor), this.stateHolder);
        return peripheralController;
    }

    private final BluetoothMode getBluetoothMode() {
        return this.scanConfiguration.bluetoothMode();
    }

    public static void setMode$default(ReaderModeController readerModeController, BluetoothMode mode, boolean scanEnabled, int i, Object unused) {
        if ((i & 1) != 0) {
            mode = readerModeController.getBluetoothMode();
            Intrinsics.checkNotNullExpressionValue(mode, PackedStrings.decode("", '9', '\u0004'));
        }
        readerModeController.setMode(mode, (i & 2) != 0 ? true : scanEnabled);
    }

    public final void setMode(BluetoothMode mode, boolean scanEnabled) {
        Intrinsics.checkNotNullParameter(mode, PackedStrings.decode("", '\u0014', '\u0005'));
        if (scanEnabled) {
            this.scanConfiguration.bззз0437зз(this);
        }
        if (mode.central) {
            BleReaderConnection bleReaderConnection = this.centralController;
            if (bleReaderConnection != null) {
                bleReaderConnection.notifyNoSession();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", '\u00fa', '\u0001'));
                throw null;
            }
        } else {
            PeripheralController peripheralController = this.peripheralController;
            if (peripheralController != null) {
                peripheralController.stop();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", 'l', '\u0000'));
                throw null;
            }
        }
    }

    public final void startMode(BluetoothMode mode) {
        Intrinsics.checkNotNullParameter(mode, PackedStrings.decode("", '-', '\u0001'));
        if (mode.central) {
            BleReaderConnection bleReaderConnection = this.centralController;
            if (bleReaderConnection != null) {
                bleReaderConnection.startScanning(this.context, this.scanConfiguration);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", '\u0018', '\u0003'));
                throw null;
            }
        }
        if (mode.peripheral) {
            if (mode == BluetoothMode.PERIPHERAL) {
                PeripheralController peripheralController = this.peripheralController;
                if (peripheralController != null) {
                    peripheralController.start(this.context, this.scanConfiguration);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", '\"', '\u0001'));
                    throw null;
                }
            } else if (mode == BluetoothMode.DUAL) {
                this.screenReceiver = new ScreenOnOffReceiver(this, this.context);
                screenReceiver.register();
            }
        }
    }

    public final void refreshMode() {
        BluetoothMode bluetoothMode = getBluetoothMode();
        Intrinsics.checkNotNullExpressionValue(bluetoothMode, PackedStrings.decode("", '\\', '\u0002'));
        createControllers(bluetoothMode);
        BluetoothMode bluetoothMode2 = getBluetoothMode();
        Intrinsics.checkNotNullExpressionValue(bluetoothMode2, PackedStrings.decode("", '\u00cf', '\u0001'));
        startMode(bluetoothMode2);
    }

    public final void restartMode() {
        BluetoothMode bluetoothMode = getBluetoothMode();
        Intrinsics.checkNotNullExpressionValue(bluetoothMode, PackedStrings.decodeExtended("", '!', 'R', '\u0000'));
        setMode(bluetoothMode, true);
    }

    public final void resetModeAndWait(BluetoothMode mode, boolean scanEnabled, Function0<Unit> stringProvider) {
        // acquire() throws InterruptedException, which is rethrown without being declared
        try {
            Intrinsics.checkNotNullParameter(mode, PackedStrings.decode("", 'V', '\u0003'));
            ScreenOnOffReceiver screenOnOffReceiver = this.screenReceiver;
            if (screenOnOffReceiver != null) {
                screenOnOffReceiver.unRegister();
            }
            if (scanEnabled) {
                this.scanConfiguration.b0437зз0437зз();
            }
            List boleans = CollectionsKt.listOf(new Boolean[]{mode.peripheral, mode.central});
            // one permit per active side, each released by that side's stop callback
            int mmm = 0;
            if (!(boleans instanceof Collection) || !boleans.isEmpty()) {
                Iterator iterator = boleans.iterator();
                while (iterator.hasNext()) {
                    if ((Boolean) iterator.next() && ++mmm < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            Semaphore semaphore = new Semaphore(mmm);
            if (mode.peripheral) {
                semaphore.acquire();
                PeripheralController peripheralController = this.peripheralController;
                if (peripheralController != null) {
                    peripheralController.shutdown(new SemaphoreCallback(semaphore));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decodeExtended("", '\u00a3', '\b', '\u0003'));
                    throw null;
                }
            }
            if (mode.central) {
                semaphore.acquire();
                BleReaderConnection bleReaderConnection = this.centralController;
                if (bleReaderConnection != null) {
                    bleReaderConnection.scheduleConnect(new CentralSemaphoreCallback(semaphore));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decodeExtended("", '\u0091', '\u00f1', '\u0003'));
                    throw null;
                }
            }
            if (stringProvider != null) {
                BackgroundRunner.run(new SemaphoreGatedAction(this, semaphore, mmm, stringProvider));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void resetModeAndWait$default(ReaderModeController readerModeController, BluetoothMode bluetoothMode, boolean z, Function0 stringProvider, int i, Object unused) {
        if ((i & 1) != 0) {
            bluetoothMode = readerModeController.getBluetoothMode();
            Intrinsics.checkNotNullExpressionValue(bluetoothMode, PackedStrings.decode("", '\u00e7', '\u0000'));
        }
        readerModeController.resetModeAndWait(bluetoothMode, (i & 2) != 0 ? true : z, (i & 4) != 0 ? null : stringProvider);
    }

    @Override
    public final void onEnteredDual() {
        if (getBluetoothMode() == BluetoothMode.DUAL) {
            PeripheralController peripheralController = this.peripheralController;
            if (peripheralController != null) {
                if (!peripheralController.isActive()) {
                    boolean hceSupport = NfcSupportHelper.isNfcHceEnabled(this.context);
                    if (!hceSupport || (hceSupport && !isNfcAttemptPossible() && NfcSupport.isAvailable(this.context))) {
                        PeripheralController peripheralController2 = this.peripheralController;
                        if (peripheralController2 != null) {
                            peripheralController2.start(this.context, this.scanConfiguration);
                            PeripheralController peripheralController3 = this.peripheralController;
                            if (peripheralController3 != null) {
                                peripheralController3.stop();
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", '\u00f6', '\u0000'));
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", '6', '\u0004'));
                            throw null;
                        }
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decodeExtended("", '\u00f7', '\u0088', '\u0001'));
                throw null;
            }
        }
    }

    @Override
    public final void onLeftDual() {
        if (getBluetoothMode() == BluetoothMode.DUAL) {
            PeripheralController peripheralController = this.peripheralController;
            if (peripheralController != null) {
                PeripheralController.stopWithDefaults(peripheralController, null, 1, null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", '\u00e4', '\u0000'));
                throw null;
            }
        }
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onDetached() {
    }

    public final BleReaderConnection createCentralController(TaskRunner taskRunner, MobileKeys lorvoTor) {
        Intrinsics.checkNotNullParameter(taskRunner, PackedStrings.decode("", '3', '\u0004'));
        Intrinsics.checkNotNullParameter(lorvoTor, PackedStrings.decodeExtended("", '\"', '\u00ed', '\u0002'));
        BleReaderConnection bleReaderConnection = new BleReaderConnection(taskRunner, this,
                new ControllerFactory(), new CentralScanner(), new ReconnectPolicy(false),
                new KeysProvider(lorvoTor), this.stateHolder);
        return bleReaderConnection;
    }

    @Override
    public final void onActivate() {
        if (getBluetoothMode().central) {
            BleReaderConnection bleReaderConnection = this.centralController;
            if (bleReaderConnection != null) {
                bleReaderConnection.scheduleOpenNetwork();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decodeExtended("", 'p', '\u00fa', '\u0003'));
                throw null;
            }
        }
        if (getBluetoothMode().peripheral) {
            if (getBluetoothMode() != BluetoothMode.DUAL) {
                PeripheralController peripheralController = this.peripheralController;
                if (peripheralController != null) {
                    peripheralController.restart();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decodeExtended("", '9', 'U', '\u0001'));
                    throw null;
                }
            }
            PeripheralController peripheralController2 = this.peripheralController;
            if (peripheralController2 != null) {
                PeripheralController.stopWithDefaults(peripheralController2, null, 1, null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decodeExtended("", '\u00a7', '}', '\u0002'));
                throw null;
            }
        }
    }

    @Override
    public final void onScreenOff() {
        if (getBluetoothMode() == BluetoothMode.DUAL) {
            PeripheralController peripheralController = this.peripheralController;
            if (peripheralController != null) {
                if (!peripheralController.isActive()) {
                    if (NfcSupportHelper.isNfcHceEnabled(this.context) && isNfcAttemptPossible() && !canAttemptNfcWithScreenOff()) {
                        PeripheralController peripheralController2 = this.peripheralController;
                        if (peripheralController2 != null) {
                            peripheralController2.start(this.context, this.scanConfiguration);
                            PeripheralController peripheralController3 = this.peripheralController;
                            if (peripheralController3 != null) {
                                peripheralController3.stop();
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decodeExtended("", '\u00ea', '\u0012', '\u0000'));
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", '\u009b', '\u0003'));
                            throw null;
                        }
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", 'c', '\u0004'));
                throw null;
            }
        }
    }

    @Override
    public final void onScreenOn() {
        if (getBluetoothMode() == BluetoothMode.DUAL) {
            PeripheralController peripheralController = this.peripheralController;
            if (peripheralController != null) {
                if (peripheralController.isActive()) {
                    if (NfcSupportHelper.isNfcHceEnabled(this.context) && isNfcAttemptPossible()) {
                        PeripheralController peripheralController2 = this.peripheralController;
                        if (peripheralController2 != null) {
                            PeripheralController.stopWithDefaults(peripheralController2, null, 1, null);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", 'g', '\u0004'));
                            throw null;
                        }
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException(PackedStrings.decode("", '}', '\u0004'));
                throw null;
            }
        }
    }

    private final boolean isNfcAttemptPossible() {
        NfcParameters nfcParameters = getNfcParameters();
        return nfcParameters.attemptNfcPredicate().attemptNfc();
    }

    private final boolean canAttemptNfcWithScreenOff() {
        NfcParameters nfcParameters = getNfcParameters();
        return nfcParameters.attemptNfcWithScreenOff();
    }

    public final NfcParameters getNfcParameters() {
        MobileKeysApi lorvoTorApi = MobileKeysApi.getInstance();
        Intrinsics.checkNotNullExpressionValue(lorvoTorApi, PackedStrings.decode("", ',', '\u0003'));
        ReaderConnectionController readerConnectionController = lorvoTorApi.getReaderConnectionController();
        Intrinsics.checkNotNullExpressionValue(readerConnectionController, PackedStrings.decode("", '\u00aa', '\u0001'));
        NfcParameters nfcParameters = readerConnectionController.getNfcParameters();
        Intrinsics.checkNotNullExpressionValue(nfcParameters, PackedStrings.decode("", 'E', '\u0005'));
        return nfcParameters;
    }

    public final void createControllers(BluetoothMode bluetoothMode) {
        Intrinsics.checkNotNullParameter(bluetoothMode, PackedStrings.decode("", '\u001c', '\u0000'));
        if (bluetoothMode.central) {
            this.centralController = createCentralController(this.taskRunner, this.lorvoTor);
        }
        if (bluetoothMode.peripheral) {
            this.peripheralController = createPeripheralController(this.taskRunner, this.lorvoTor);
        }
    }

    @Override
    public final void onModeChanged(BluetoothMode newMode, BluetoothMode oldMode) {
        Intrinsics.checkNotNullParameter(newMode, PackedStrings.decode("", '\u0083', '\u0005'));
        Intrinsics.checkNotNullParameter(oldMode, PackedStrings.decode("", '\u0080', '\u0001'));
        if (newMode == oldMode) {
            return;
        }
        if (newMode == BluetoothMode.DUAL && oldMode == BluetoothMode.CENTRAL) {
            createControllers(BluetoothMode.PERIPHERAL);
            this.taskRunner.post(new ControllerTask(this));
            return;
        }
        if (newMode == BluetoothMode.CENTRAL && oldMode == BluetoothMode.DUAL) {
            resetModeAndWait$default(this, BluetoothMode.PERIPHERAL, false, null, 4, null);
        } else {
            resetModeAndWait$default(this, oldMode, false, null, 6, null);
            refreshMode();
            restartMode();
        }
    }

    public static final TaskRunner access$getTaskRunner$p(ReaderModeController readerModeController) {
        return readerModeController.taskRunner;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class ListenerHolder {

        private ChangeListener listener;

        public ListenerHolder() {
            this(null, 1, null);
        }

        public ListenerHolder(ChangeListener listener) {
            this.listener = listener;
        }

        public ListenerHolder(ChangeListener changeListener, int i, DefaultConstructorMarker markerOBJ) {
            this((i & 1) != 0 ? null : changeListener);
        }

        public static ListenerHolder copyWithDefaults(ListenerHolder _this, ChangeListener changeListener, int i, Object any) {
            if ((i & 1) != 0) {
                changeListener = _this.listener;
            }
            return _this.copy(changeListener);
        }

        public final ListenerHolder copy(ChangeListener changeListener) {
            return new ListenerHolder(changeListener);
        }

        public final void setListener(ChangeListener listener) {
            this.listener = listener;
        }

        public final ChangeListener component1() {
            return this.listener;
        }

        public final ChangeListener getCurrentListener() {
            return this.listener;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof ReaderModeController.ListenerHolder) {
                    if (Intrinsics.areEqual(this.listener, ((ReaderModeController.ListenerHolder) obj).listener)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            ChangeListener changeListener = this.listener;
            return changeListener != null ? changeListener.hashCode() : 0;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder(PackedStrings.decode("", '\u00ed', '\u0001'));
            sb.append(this.listener);
            sb.append(PackedStrings.decode("", '\u0084', '\u0000'));
            return sb.toString();
        }
    }
}
