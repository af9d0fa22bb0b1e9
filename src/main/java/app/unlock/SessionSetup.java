package app.unlock;

import com.assaabloy.seos.access.Select;
import com.selbevia.origo.api.OrigoApplicationProperty;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;

import java.util.List;

/** Encapsulate SEOS stack settings and configuration. */
public interface SessionSetup {

    /**
     * Interface fields are static, so begin() runs once, when the interface is first initialized.
     */
    boolean started = begin();

    /** Builds SEOS session parameters with the GDF selection; the result is not kept. */
    static boolean begin() {

        new SessionParameters.Builder()
                .setSelection(Select.selectGdf()) // Select command
                .setPrivacyKeyset(new GenesisPrivacyKeyset())
                .build();

        return true;
    }

    void endpointSetup(LorvoTorCallback2 callback, String activationCode, OrigoApplicationProperty... properties);

    EndpointInfo endpointInfo() throws OrigoLorvoTorException;

    List<KeyCardInfo> listKeys() throws OrigoLorvoTorException;
}
