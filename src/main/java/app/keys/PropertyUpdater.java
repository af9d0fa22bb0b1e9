package app.keys;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;

import e.f.c.h_2;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyUpdater implements UpdateAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateService.class);
    private final ApplicationProperty[] applicationProperties;
    private final HttpClient2 client;
    private final MobileKeysCallback callback;
    private final DeviceProfile profile;

    public PropertyUpdater(HttpClient2 httpClient, MobileKeysCallback callback, DeviceProfile profile, ApplicationProperty... properties) {
        this.client = httpClient;
        this.callback = callback;
        this.profile = profile;
        this.applicationProperties = properties;
    }

    // Checksum over all non-empty property values, used to skip unchanged uploads.
    private long computeChecksum(Map<EndpointApiProperty, String> properties) {
        Adler32 adler32 = new Adler32();
        Iterator<String> iterator = properties.values().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (next != null && !next.isEmpty()) {
                adler32.update(next.getBytes(Charset.forName(StringDecoder.unpack("", '\u00ae', '\u0003'))));
            }
        }
        return adler32.getValue();
    }

    private String buildUpdateUrl() {
        return UrlBuilder.buildUrl(this.profile.getCredential().getDirectDownloadURL(), this.profile.getCredential().getSeosId(), this.profile.getStorage().getToken());
    }

    @Override
    public UpdateResult update() {
        Map<EndpointApiProperty, String> properties = PropertyBuilder.buildProperties(this.profile.getCredential(), this.profile.getStorage(), this.profile.getDeviceInfo(), this.applicationProperties);
        long computeChecksum = computeChecksum(properties);
        if (this.profile.getStorage().getChecksum() != computeChecksum) {
            try {
                String body = new h_2().f(new UpdateProperties().withProperties(properties));
                HttpResponse2 httpResponse2 = this.client.execute(buildUpdateUrl(), body, HttpClient2.HttpMethod.POST);
                if (!httpResponse2.isSuccessful()) {
                    return new UpdateResultImpl(this.callback, new ApiException(InternalErrorCode.INTERNAL_ERROR, new StringBuilder(StringDecoder.unpack("", 'S', '\u00c0', '\u0003')).append(httpResponse2.getStatusMessage()).append(StringDecoder.unpack("", '\u0089', '\u0083', '\u0001')).append(httpResponse2.getBody()).toString()));
                }
                this.profile.getStorage().setChecksum(computeChecksum);
                if (this.profile.getCredential().isPersonalized()) {
                    this.profile.getStorage().setLastUpdated(this.profile.getCredential().getSeosId(), System.currentTimeMillis());
                }
            } catch (ServerException e) {
                e.getMessage();
                return new UpdateResultImpl(this.callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
            }
        }
        return new UpdateResultImpl(this.callback);
    }
}
