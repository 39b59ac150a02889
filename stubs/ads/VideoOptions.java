package ads;

/**
 * Stand-in for the mobile-ads SDK's VideoOptions (not served).
 */
public final class VideoOptions {
    public static final class Builder {
        /**
         * The value is ignored in this stub, while the SDK keeps it for video ads.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
