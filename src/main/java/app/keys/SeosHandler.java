package app.keys;

import static app.keys.StringUnpacker.unpackB;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;

import e.f.c.h_2;

import java.util.Collections;

public abstract class SeosHandler extends BaseHandler {
    public final String appId;
    public final String endpointUrl;
    private final KeyStore keyStore;
    private final ApduChannel apduChannel;
    private final EventListener listener;

    public SeosHandler(
            String str, String str2, KeyStore keyStore,
            HttpClient httpClient, ApduChannel apduChannel,
            MobileKeysCallback lorvoTorCallback, EventListener eventListener) {
        super(httpClient, lorvoTorCallback);
        this.appId = str;
        this.endpointUrl = str2;
        this.keyStore = keyStore;
        this.apduChannel = apduChannel;
        this.listener = eventListener;
    }

    public String getAppId() {
        return appId;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }

    public String getCurrentKey() {
        return keyStore.getKey();
    }

    @Override
    public abstract HttpResponse execute(HttpClient httpClient) throws ServerException;

    @Override
    public void recordLastSeen() {
        keyStore.setLastSeen(endpointUrl, System.currentTimeMillis());
    }

    @Override
    public CommandResponse handleCommand(String json) throws CommandException {
        SeosCommand seosCommand = new h_2().b(json, SeosCommand.class);
        reportProgress(ProgressType.fromCommandType(seosCommand.getSeosCommandType()));
        String transformCommandId = transformCommandId(seosCommand.getCommandId());
        if (seosCommand.getSeosCommandType() == SeosCommandType.POLL) {
            sleepQuietly(seosCommand.getPollIntervalMillis());
            SeosAcknowledgement acknowledgement = new SeosAcknowledgement()
                    .withCommandStatus(CommandStatus.OK)
                    .withResponseApdus(Collections.emptyList());
            String ack = new h_2().f(acknowledgement);
            return new CommandResponse(ack, transformCommandId);
        } else {
            ApduCommandList apduCommands = ApduCommandList.fromList(seosCommand.getSnmpApdus());
            ApduResponseList apduResponses = apduChannel.transmit(apduCommands);
            SeosAcknowledgement acknowledgement = new SeosAcknowledgement()
                    .withCommandStatus(CommandStatus.OK)
                    .withResponseApdus(apduResponses.getApdus());
            if (seosCommand.getSeosCommandType() == SeosCommandType.UNINSTALL) {
                SecureElementConnection.UninstallResult uninstallResult = apduChannel.uninstall(
                        new AsynchronousUninstallParameters(
                                transformCommandId, new h_2().f(acknowledgement)));
                if (uninstallResult == SecureElementConnection.UninstallResult.ASYNCHRONOUS) {
                    throw new CommandException(unpackB("", '\b', '\u0000'), null);
                } else if (uninstallResult != SecureElementConnection.UninstallResult.OK) {
                    acknowledgement.setCommandStatus(CommandStatus.FAILED);
                }
            }
            dispatchCommand(seosCommand.getSeosCommandType());
            String ack = new h_2().f(acknowledgement);
            return new CommandResponse(ack, transformCommandId);
        }
    }

    private void dispatchCommand(SeosCommandType seosCommandType) {
        switch (seosCommandType) {
            case ISSUE:
                listener.onItemAdded(new IssueEvent());
                break;
            case REVOKE:
                listener.onItemAdded(new RevokeEvent());
                break;
            case UPDATE:
                listener.onItemAdded(new UpdateEvent());
                break;
        }
    }

    private void sleepQuietly(long millis) {
                try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) { }
    }

    private String transformCommandId(String commandId) {
        return UrlBuilder.build(appId, endpointUrl, commandId, keyStore.getKey());
    }
}
