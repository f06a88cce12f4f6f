// Stand-in for Casty's MediaData (not served by any registry): with no cast device to send it
// to, the media's description is not kept.
package pl.droidsonroids.casty;

public class MediaData {
    public static class Builder {
        public Builder(String url) {
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMediaType(int mediaType) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            return this;
        }

        public MediaData build() {
            return new MediaData();
        }
    }
}
