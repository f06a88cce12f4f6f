// Stand-in for Casty's MediaData (not served by any registry): holds what would be sent to a
// cast device.
package pl.droidsonroids.casty;

public class MediaData {
    final String url;
    String contentType, title, subtitle;
    int mediaType, streamType;
    boolean autoPlay;

    private MediaData(String url) {
        this.url = url;
    }

    public static class Builder {
        private final MediaData data;

        public Builder(String url) {
            data = new MediaData(url);
        }

        public Builder setContentType(String contentType) {
            data.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            data.mediaType = mediaType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            data.streamType = streamType;
            return this;
        }

        public Builder setTitle(String title) {
            data.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            data.subtitle = subtitle;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            data.autoPlay = autoPlay;
            return this;
        }

        public MediaData build() {
            return data;
        }
    }
}
