// Stand-in for the ad-network union SDK (com.norvabex.unionsdk), which fronts the third-party ad
// networks: the slot of one ad request.
package com.norvabex.unionsdk;

public class QiSlot {
    final int adType;
    final String codeId;
    final String token;
    final int count;

    private QiSlot(Builder builder) {
        adType = builder.adType;
        codeId = builder.codeId;
        token = builder.token;
        count = builder.count;
    }

    public static class Builder {
        private int adType;
        private String codeId;
        private String token;
        private int count = 1;

        public Builder adType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder codeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** The ad markup the ad server won for this slot with the network's bidding token. */
        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public QiSlot build() {
            return new QiSlot(this);
        }
    }
}
