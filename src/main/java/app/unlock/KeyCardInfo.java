package app.unlock;

import com.assaabloy.mobilekeys.api.MobileKey;

/**
 * The card shown for one mobile key, read from its additional metadata: organization (13) and details (14) in the
 * charset entry 17 picks, the identifier (15) that tags the card, and the URL of its extra data (18).
 */
public class KeyCardInfo {
    public final String organization;
    public final String details;
    public final String cardId;
    public final String imageUrl;

    public KeyCardInfo(MobileKey key) {
        boolean utf8 = "01".equals(KeyMetadata.toHex(key.getAdditionalMetadata(17)));
        this.organization = KeyMetadata.decodeString(key.getAdditionalMetadata(13), utf8);
        this.details = KeyMetadata.decodeString(key.getAdditionalMetadata(14), utf8);
        this.cardId = KeyMetadata.toHex(key.getAdditionalMetadata(15));
        this.imageUrl = KeyMetadata.decodeString(key.getAdditionalMetadata(18), utf8);
    }

    public String getOrganization() {
        return organization;
    }

    public String getDetails() {
        return details;
    }

    public String getCardId() {
        return cardId;
    }

    /**
     * The tag of the logo request, which names the card it belongs to.
     */
    public String getImageTag() {
        return cardId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
