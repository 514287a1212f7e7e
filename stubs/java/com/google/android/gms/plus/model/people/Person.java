// Stand-in for Google+'s Person.
package com.google.android.gms.plus.model.people;

/**
 * A class here, while Google+'s Person and Person.Image are interfaces.
 */
public class Person {
    private final String mId;
    private final String mDisplayName;
    private final Image mImage;

    public Person(String id, String displayName, String imageUrl) {
        mId = id;
        mDisplayName = displayName;
        mImage = imageUrl == null ? null : new Image(imageUrl);
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** Null for a person without a profile image. */
    public Image getImage() {
        return mImage;
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
