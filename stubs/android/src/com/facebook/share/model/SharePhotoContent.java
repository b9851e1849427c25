// Stand-in for the Facebook SDK share model (plain stand-in, not the served SDK): photos and a
// hashtag to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent {
    private final List<SharePhoto> photos;
    private final ShareHashtag shareHashtag;

    private SharePhotoContent(List<SharePhoto> photos, ShareHashtag shareHashtag) {
        this.photos = Collections.unmodifiableList(photos);
        this.shareHashtag = shareHashtag;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    /**
     * This builder takes only photos, added one at a time, and a hashtag, while the SDK's builder
     * can also set content URLs, people and places.
     */
    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag shareHashtag;

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos), shareHashtag);
        }
    }
}
