/*
 * Immutable value holding one traffic-sign row, made of a header-section number, a sign number, a
 * title and a description, built positionally from a string array by FACTORY.fromArray. loadImage
 * uses the sign number to find a PNG in the app assets and decode it, so the sign number doubles
 * as the image file name. equals, hashCode and toString all cover the same four fields, so two
 * signs built from the same row compare equal and hash alike.
 */
package com.solraria.drivingtest450.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TrafficSign {
    private final int headerSession;
    private final String signNo;
    private final String signTitle;
    private final String description;

    public static final Factory FACTORY = new Factory(null);

    public final String getDescription() {
        return this.description;
    }

    public final int getHeaderSession() {
        return headerSession;
    }

    public final Bitmap loadImage(final Context paramContext) {
        // A null or empty sign number means no image, and returning early avoids opening a path
        // such as images/signs/.png.
        if (this.signNo == null || this.signNo.length() == 0) return null;
        InputStream inputStream = null;
        try {
            // For sign number 101 the path is images/signs/101.png inside the packaged assets; a
            // missing file throws IOException, which yields null.
            inputStream = paramContext.getAssets().open("images/signs/" + this.signNo + ".png");
            // decodeStream itself returns null when the bytes are not a decodable image, so
            // callers must handle null from either path.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close discards the result
                    return null;
                }
            }
        }
    }

    public final String getSignNo() {
        return signNo;
    }

    public final String getSignTitle() {
        return signTitle;
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-circuits to true; otherwise only another TrafficSign whose four fields
        // match is equal, and Intrinsics.areEqual treats two null strings as equal.
        if (this != other) {
            if(other instanceof TrafficSign) {
                TrafficSign that = (TrafficSign) other;
                return (headerSession == that.headerSession
                        && Intrinsics.areEqual(signNo, that.signNo)
                        && Intrinsics.areEqual(signTitle, that.signTitle)
                        && Intrinsics.areEqual(description, that.description));
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using multiplier 31, with a null string
        // counting as 0, so equal signs always produce equal hashes.
        int result = headerSession;
        result = result * 31 + (signNo != null ? signNo.hashCode() : 0);
        result = result * 31 + (signTitle != null ? signTitle.hashCode() : 0);
        result = result * 31 + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TrafficSign(headerSession=" + headerSession + ", signNo=" + signNo + ", signTitle=" + signTitle + ", description=" + description + ")";
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final TrafficSign fromArray(String[] values) {
            // Expects at least four elements in the order header session, sign number, title,
            // description; a shorter array throws ArrayIndexOutOfBoundsException and a non-numeric
            // first element throws NumberFormatException. For {"3", "101", "Stop", "..."} the
            // header session is 3.
            return new TrafficSign(Integer.parseInt(values[0]), values[1], values[2], values[3]);
        }
    }

    public TrafficSign(int headerSession, String signNo, String signTitle, String description) {
        this.headerSession = headerSession;
        this.signNo = signNo;
        this.signTitle = signTitle;
        this.description = description;
    }
}
