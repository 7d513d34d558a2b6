// Stand-in for Firebase App Indexing (not served): a name and URL for the on-device index.
package com.google.firebase.appindexing;

public interface Indexable {
    String getName();

    String getUrl();

    class Builder {
        private String name;
        private String url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            final String n = name, u = url;
            return new Indexable() {
                public String getName() { return n; }
                public String getUrl() { return u; }
            };
        }
    }
}
